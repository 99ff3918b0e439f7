/* Stand-in for the platform's cache factory: in-memory distributed caches for the life of the process. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One in-memory cache per name, kept for the process; the policy argument is ignored.
 */
public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final DistributeSessionlessCache sessionlessCache = new DistributeSessionlessCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return sessionlessCache;
    }

    private final Map<String, DistributeSessionlessCache> caches = new ConcurrentHashMap<>();

    public DistributeSessionlessCache getDistributeSessionlessCache(String name, DistributeCacheHAPolicy policy) {
        return caches.computeIfAbsent(name, n -> new DistributeSessionlessCache());
    }
}
