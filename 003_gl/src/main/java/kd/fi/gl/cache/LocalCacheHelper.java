package kd.fi.gl.cache;

import java.util.concurrent.TimeUnit;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * The general ledger's in-process cache; an entry lives a minute after it was put.
 */
public class LocalCacheHelper {
    /**
     * Expiry counts from the last put, not the last read; no size limit is set.
     */
    private static final Cache<CacheKey, Object> CACHE = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.MINUTES).build();

    /** The value under the key, or null when there is none. */
    public static <T> T get(CacheKey key, Class<T> type) {
        // A value of another type throws ClassCastException; an absent or expired key gives null.
        return type.cast(CACHE.getIfPresent(key));
    }

    public static void put(CacheKey key, Object value) {
        CACHE.put(key, value);
    }
}
