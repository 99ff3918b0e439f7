/* Stand-in for the finance extension's string helper. */
package kd.bos.ext.fi.util;

public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
