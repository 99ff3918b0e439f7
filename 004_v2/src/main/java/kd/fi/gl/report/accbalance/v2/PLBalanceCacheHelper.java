package kd.fi.gl.report.accbalance.v2;

import kd.bos.cache.CacheFactory;

/**
 * The profit-and-loss adjustments of one query, kept in the distributed cache between its batches.
 */
public class PLBalanceCacheHelper {

    /**
     * The suffix keeps this entry apart from other entries under the same query id.
     */
    static String cacheKey(String queryId) {
        return queryId + "#PLBalance";
    }

    public static void clear(String queryId) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().remove(cacheKey(queryId));
    }
}
