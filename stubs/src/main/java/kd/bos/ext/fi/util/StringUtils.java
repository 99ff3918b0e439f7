/* Stand-in for the platform's string helpers of the finance extension. */
package kd.bos.ext.fi.util;

import java.util.Set;
import java.util.stream.Collectors;

public class StringUtils {
    /** The elements of a set joined by commas. */
    public static String setToString(Set<?> set) {
        return set.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
