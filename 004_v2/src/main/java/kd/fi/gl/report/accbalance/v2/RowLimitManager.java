/*
 * Tracks how many more rows one query may still display, keyed by the query id in the distributed
 * sessionless cache. The constructor resumes from the cached remainder, or starts from the
 * configured display limit. Callers call tryDecrement per row, increment to give one back, and
 * cacheResult so a later instance for the same query id continues from that count.
 */
package kd.fi.gl.report.accbalance.v2;

import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.fi.gl.configuration.ReportConfiguration;

public class RowLimitManager {

    private final String cacheKey;

    private final AtomicInteger remainingRowSize;

    public RowLimitManager(String queryId) {
        cacheKey = queryId + "#rowSizeLeft";
        int rowSizeLeft = ReportConfiguration.ACCBAL_DISPLAY_LIMIT.getInt();
        String rowSizeLeftStr = getCache().get(cacheKey);
        if (rowSizeLeftStr != null) {
            rowSizeLeft = Integer.parseInt(rowSizeLeftStr);
        }
        remainingRowSize = new AtomicInteger(rowSizeLeft);
    }

    final DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    public boolean isOutOfRowLimit() {
        return remainingRowSize.get() < 0;
    }

    public void increment() {
        remainingRowSize.incrementAndGet();
    }

    public boolean tryDecrement() {
        // The count may fall to -1 once and then stops moving, because isOutOfRowLimit
        // short-circuits the decrement; with a limit of 1, calls give 1→0 true, 0→-1 false, then
        // false with no change.
        return !isOutOfRowLimit() && remainingRowSize.decrementAndGet() >= 0;
    }

    public void cacheResult() {
        getCache().put(cacheKey, remainingRowSize.toString());
    }

}
