/* Stand-in for the platform's availability policy of a distributed cache; one in-memory cache here, so it is only held. */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    private final boolean failover;
    private final boolean rollback;

    public DistributeCacheHAPolicy(boolean failover, boolean rollback) {
        this.failover = failover;
        this.rollback = rollback;
    }
}
