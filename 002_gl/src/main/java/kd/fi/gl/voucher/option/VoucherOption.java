package kd.fi.gl.voucher.option;

/**
 * Voucher settings.
 */
public class VoucherOption {
    /**
     * Whether voucher operations check the balance log (t_gl_balance_log) of the vouchers; the
     * setting "gl.voucher.checkballog", on unless set to false.
     */
    public static boolean checkBalLog() {
        // Read on each call. Any value other than a case-insensitive "true" turns it off.
        return Boolean.parseBoolean(System.getProperty("gl.voucher.checkballog", "true"));
    }
}
