package kd.fi.gl.enums.synbook;

/**
 * When a voucher conversion rule that runs in real time (exeway "ontime") copies a voucher into
 * its target books: the voucher operation named in the rule's strikeopre.
 */
public enum TriggerTiming {

    /**
     * The value must equal the operation named in strikeopre.
     */
    POST("post");

    private final String value;

    TriggerTiming(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
