package kd.fi.gl.constant;

/**
 * Field names of the voucher (gl_voucher); the id helpers are GLField's.
 */
public class Voucher extends GLField {
}
