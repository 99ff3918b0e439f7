/*
 * Stand-in for the platform's list data provider: runs the list's query on the entity's tables
 * and returns one page. With no select fields it reads every header field; with no order, by id.
 */
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.impl.EntitySql;

public class ListDataProvider implements IListDataProvider {
    private QueryBuilder queryBuilder = new QueryBuilder();

    @Override
    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    @Override
    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        String entity = queryBuilder.getEntityName();
        String select = queryBuilder.getSelectFields() != null ? queryBuilder.getSelectFields()
                : String.join(",", EntitySql.fields(entity));
        String orderBys = queryBuilder.getOrderBys() != null ? queryBuilder.getOrderBys() : "id";
        DynamicObjectCollection rows = EntitySql.toCollection(entity,
                EntitySql.query(entity, select, queryBuilder.getFilters(), orderBys, limit > 0 ? start + limit : -1));
        rows.subList(0, Math.min(start, rows.size())).clear();
        return rows;
    }
}
