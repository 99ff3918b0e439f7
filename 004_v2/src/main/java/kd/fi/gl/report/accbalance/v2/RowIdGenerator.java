package kd.fi.gl.report.accbalance.v2;

import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * Gives the report rows of one query their ids, carried across calls under the query id in the
 * distributed cache, like {@link RowLimitManager}.
 */
public class RowIdGenerator {
    private final String cacheKey;
    private final AtomicInteger lastRowId;

    public RowIdGenerator(String queryId) {
        cacheKey = queryId + "#rowId";
        String last = getCache().get(cacheKey);
        // The first generator of a query starts at 0, so the first id is 1. Later generators
        // resume after the cached last id.
        lastRowId = new AtomicInteger(last == null ? 0 : Integer.parseInt(last));
    }

    final DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    public int next() {
        return lastRowId.incrementAndGet();
    }

    /**
     * Must run before the next generator of the query is made, or that generator repeats the ids
     * given since the last cache.
     */
    public void cacheResult() {
        getCache().put(cacheKey, lastRowId.toString());
    }
}
