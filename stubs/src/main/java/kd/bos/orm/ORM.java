/* Stand-in for the platform's ORM query object: entity queries as the query service runs them, and new data entities. */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.orm.query.WithEntityEntryDistinctable;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** A new, empty data entity of the entity; saving it gives it its id. */
    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** The stand-in maps every entity by convention and the entity map; the type given is not needed. */
    public void setDataEntityType(String entityName, DynamicObjectType type) {
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys, int top, WithDistinctable distinct) {
        DataSet ds = EntitySql.query(entityName, selectFields, filters, orderBys, 0);
        Set<List<Object>> rows = new LinkedHashSet<>();
        for (Row row : ds) {
            Object[] values = new Object[ds.getRowMeta().getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            if (top <= 0 || rows.size() < top) {
                rows.add(Arrays.asList(values));
            }
        }
        List<Object[]> result = new ArrayList<>();
        rows.forEach(r -> result.add(r.toArray()));
        return new DataSet(ds.getRowMeta(), result);
    }

    /** One page (start, limit) of an entity query; with the distinct option a row repeated by an entry join is kept once. */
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
