package kd.fi.gl.enums;

/**
 * Parameters of the general ledger's bills, each with its key and default. A value is set as a
 * system property under the key.
 */
public enum GLBillParamEnum {

    /** Narrow a voucher list page with the ranges of the voucher count tables. */
    VOUCHER_QUERY_COUNT_ENHANCE_ENABLE("gl.voucher.query.count.enhance.enable", "false");

    private final String key;
    private final String defaultValue;

    GLBillParamEnum(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public boolean getBooleanValue() {
        // The property is read on every call, so a change takes effect at once. Any value other
        // than "true" (case ignored) reads false.
        return Boolean.parseBoolean(System.getProperty(key, defaultValue));
    }
}
