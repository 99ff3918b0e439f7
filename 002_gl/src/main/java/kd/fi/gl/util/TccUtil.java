package kd.fi.gl.util;

/**
 * Whether the general ledger runs with distributed transactions; the setting "gl.dtx.enable",
 * on unless set to false.
 */
public class TccUtil {
    public static boolean isDtxEnable() {
        // Read on each call. Any value other than a case-insensitive "true" turns it off.
        return Boolean.parseBoolean(System.getProperty("gl.dtx.enable", "true"));
    }
}
