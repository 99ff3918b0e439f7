/* Stand-in for the platform's per-thread cache. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {
    private static final ThreadLocal<Map<Object, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    @SuppressWarnings("unchecked")
    public static <T> T get(Object key) {
        return (T) CACHE.get().get(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object key, Supplier<T> supplier) {
        return (T) CACHE.get().computeIfAbsent(key, k -> supplier.get());
    }

    /** As get(key, supplier); the flag (whether the platform keeps a null result) changes nothing here. */
    public static <T> T get(Object key, Supplier<T> supplier, boolean cacheNull) {
        return get(key, supplier);
    }

    public static void put(Object key, Object value) {
        CACHE.get().put(key, value);
    }

    public static void remove(Object key) {
        CACHE.get().remove(key);
    }
}
