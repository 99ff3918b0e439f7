/* Stand-in for the platform's string helper. */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** The elements' texts one after another. */
    public static String join(Object[] values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(value);
        }
        return sb.toString();
    }
}
