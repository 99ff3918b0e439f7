/* Stand-in for the platform's data-entity string helper. */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
