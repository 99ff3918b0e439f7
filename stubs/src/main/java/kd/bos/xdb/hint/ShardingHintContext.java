/*
 * Stand-in for the platform's sharding hint: the one H2 database is not sharded, so the hint is
 * only held for the block it is set on.
 */
package kd.bos.xdb.hint;

public class ShardingHintContext implements AutoCloseable {
    private final String table;
    private final HintCondition[] conditions;

    private ShardingHintContext(String table, HintCondition[] conditions) {
        this.table = table;
        this.conditions = conditions;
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
