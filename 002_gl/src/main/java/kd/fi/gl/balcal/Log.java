package kd.fi.gl.balcal;

/**
 * The change one or more voucher entries bring to a balance: signed amounts and a signed count of
 * entries.
 */
public interface Log {

    /**
     * Signed: negative after negate.
     */
    int getCount();

    /** Adds another change of the same kind to this one. */
    void add(Log other);

    /** Turns the change into its reversal: amounts and count change sign. */
    void negate();

    /** Whether the change holds no amount and no entry. */
    boolean isZero();
}
