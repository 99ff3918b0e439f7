/* Stand-in for the platform's list query: the entity, the fields, the filters and the order a list page reads. */
package kd.bos.entity.list;

import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private String entityName;
    private String selectFields;
    private QFilter[] filters = new QFilter[0];
    private String orderBys;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }
}
