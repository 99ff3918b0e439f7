/* Stand-in for the finance base library's performance monitor: runs a call and logs it when it took longer than the threshold (seconds). */
package kd.fi.bd.util;

import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PerformanceMonitor {
    private static final Log LOG = LogFactory.getLog(PerformanceMonitor.class);

    public static Object watch(Supplier<?> call, int thresholdSeconds, Object subject) {
        long start = System.currentTimeMillis();
        Object result = call.get();
        long cost = System.currentTimeMillis() - start;
        if (cost > thresholdSeconds * 1000L) {
            LOG.warn("slow call: {} ms, {}", cost, subject);
        }
        return result;
    }
}
