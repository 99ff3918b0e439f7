/* Stand-in for the platform's query service: entity field paths and QFilters run as SQL on H2. */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return EntitySql.toCollection(entityName, EntitySql.query(entityName, selectFields, filters, orderBys, top));
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection col = query(entityName, selectFields, filters, null, 1);
        return col.isEmpty() ? null : col.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
    }

    /**
     * The algoKey argument is ignored in this stub, unlike the platform, which passes it to its
     * ORM as the key of the data set it returns.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return EntitySql.query(entityName, selectFields, filters, orderBys, top);
    }

    /** The primary keys of the rows that pass the filters, at most top of them (all when top is not above 0). */
    public static java.util.List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        java.util.List<Object> keys = new java.util.ArrayList<>();
        EntitySql.query(entityName, "id", filters, orderBys, top).forEach(r -> keys.add(r.get(0)));
        return keys;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !EntitySql.query(entityName, "id", filters, null, 1).isEmpty();
    }
}
