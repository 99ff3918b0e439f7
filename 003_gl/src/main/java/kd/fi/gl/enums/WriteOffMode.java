package kd.fi.gl.enums;

/**
 * How a reciprocal scheme writes off open items: by the account balance, or in voucher order.
 */
public enum WriteOffMode {
    BALANCE,
    ORDER
}
