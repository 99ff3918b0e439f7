/*
 * Stand-in for the platform's list page-row cache keys: the key of the list page being queried and
 * of its list control, set by the list (here the Host) on the querying thread.
 */
package kd.bos.list.query;

public class PageRowCacheUtils {
    private static final ThreadLocal<String[]> KEYS = ThreadLocal.withInitial(() -> new String[]{"", ""});

    /** The list page and control whose rows the following queries read. */
    public static void setKeys(String cacheKey, String controlKey) {
        KEYS.set(new String[]{cacheKey, controlKey});
    }

    public static String getCacheKey() {
        return KEYS.get()[0];
    }

    public static String getControlKey() {
        return KEYS.get()[1];
    }
}
