package kd.fi.gl.util;

/**
 * Names of the common-assist columns.
 */
public class CommonAssistUtil {
    /** The column of a common assist, e.g. "comassist1" is "fcomassist1id". */
    public static String getAlias(String key) {
        return "f" + key + "id";
    }

    /** The field of the index-th common assist of a voucher entry, e.g. 1 is "comassist1". */
    public static String getComassistField(int index) {
        return "comassist" + index;
    }
}
