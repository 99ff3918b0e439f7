/*
 * Stand-in for the platform's ORM query interface: runs an entity query through EntitySql and cuts
 * one page (start, limit) from its rows; with the distinct option a row repeated by an entry join
 * is kept once.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.EntityType;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** The entity metadata the queries of this entity use; the tables come from the entity map here. */
    public void setDataEntityType(String entityName, EntityType entityType) {
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int start, int limit, WithEntityEntryDistinctable distinctable) {
        DataSet all = EntitySql.query(entityName, selectFields, filters, orderBys,
                distinctable == null && limit > 0 ? start + limit : -1);
        Set<List<Object>> seen = new LinkedHashSet<>();
        List<Object[]> rows = new ArrayList<>();
        int skipped = 0;
        for (Row row : all) {
            Object[] values = new Object[all.getRowMeta().getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            if (distinctable != null && !seen.add(Arrays.asList(values))) {
                continue;
            }
            if (skipped < start) {
                skipped++;
            } else if (limit <= 0 || rows.size() < limit) {
                rows.add(values);
            }
        }
        return new DataSet(all.getRowMeta(), rows);
    }
}
