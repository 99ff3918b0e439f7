/* Stand-in for the platform's sharding hint: one unsharded database here, so a hint routes nothing. */
package kd.bos.xdb.hint;

/**
 * Both factories only store table and conditions; prepareShardingIndex and close do nothing here.
 */
public class ShardingHintContext implements AutoCloseable {
    private final String table;
    private final HintCondition[] conditions;

    private ShardingHintContext(String table, HintCondition[] conditions) {
        this.table = table;
        this.conditions = conditions;
    }

    public static ShardingHintContext create(String table, HintCondition... conditions) {
        return new ShardingHintContext(table, conditions);
    }

    public static ShardingHintContext createAndSet(String table, HintCondition... conditions) {
        return new ShardingHintContext(table, conditions);
    }

    public ShardingHintContext prepareShardingIndex() {
        return this;
    }

    @Override
    public void close() {
    }
}
