/* Stand-in for the platform's string helpers. */
package kd.bos.dataentity.utils;

public class StringUtils {
    /** The elements' texts one after another. */
    public static String join(Object[] values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(value);
        }
        return sb.toString();
    }
}
