package kd.fi.gl.configuration;

/**
 * Report settings; each can be set as the system property "gl.report." + its key.
 */
public enum ReportConfiguration {
    /** How many rows the account-balance report shows at most. */
    ACCBAL_DISPLAY_LIMIT("accbal.displaylimit", "100000"),
    /** How many batches the account-balance report makes at most. */
    ACCBAL_BATCHES_LIMIT("accbal.batcheslimit", "1000"),
    /** Comma-separated indexes of the account-balance batch strategies that are not used. */
    ACCBAL_DISABLE_BATCH_STRATEGY("accbal.disablebatchstrategy", "");

    private final String key;
    private final String defaultValue;

    ReportConfiguration(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getString() {
        // Read on each call, so a system property set at runtime is used from the next read on.
        return System.getProperty("gl.report." + key, defaultValue);
    }

    public int getInt() {
        // A value that is not an integer throws NumberFormatException, as the empty default of
        // ACCBAL_DISABLE_BATCH_STRATEGY would.
        return Integer.parseInt(getString());
    }
}
