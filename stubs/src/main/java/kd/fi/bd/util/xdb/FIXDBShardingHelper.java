/*
 * Stand-in for the finance base library's sharding helper: runs an operation on an entity's table
 * under a sharding hint made from the filters on its sharding field (org). One unsharded database
 * here, so the hint routes nothing.
 */
package kd.fi.bd.util.xdb;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.fi.bd.util.filter.QFilterBuilder;

public class FIXDBShardingHelper {
    public static <T> T doSharingTableOperation(String entityName, QFilterBuilder filters,
            BiFunction<ShardingHintContext, HintCondition[], T> operation) {
        List<HintCondition> hints = new ArrayList<>();
        for (QFilter filter : filters) {
            if ("org".equals(filter.getProperty()) && ("in".equals(filter.getCP()) || "=".equals(filter.getCP()))) {
                hints.add(new HintCondition("forgid", FilterType.in_range, filter.getValue()));
            }
        }
        HintCondition[] conditions = hints.toArray(new HintCondition[0]);
        try (ShardingHintContext ctx = ShardingHintContext.create(EntitySql.table(entityName), conditions)) {
            return operation.apply(ctx, conditions);
        }
    }
}
