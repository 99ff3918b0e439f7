package kd.fi.gl.util;

/**
 * Names of the common-assist columns.
 */
public class CommonAssistUtil {
    /** The column of a common assist, e.g. "comassist1" is "fcomassist1id". */
    public static String getAlias(String key) {
        return "f" + key + "id";
    }
}
