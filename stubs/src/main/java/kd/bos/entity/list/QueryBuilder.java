/* Stand-in for the platform's list query: the entity, the fields, the filters and the order a list page reads. */
package kd.bos.entity.list;

import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private String entityName;
    private String selectFields;
    private QFilter[] filters = new QFilter[0];
    private String orderBys;
    private int start;
    private int limit;
    private String sumFields;
    private EntityType entityType;
    private String pkFields;
    private String seqField;
    private boolean mergeRow;
    private int maxReturnData;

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

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getSumFields() {
        return sumFields;
    }

    public void setSumFields(String sumFields) {
        this.sumFields = sumFields;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getPkFields() {
        return pkFields;
    }

    public void setPkFields(String pkFields) {
        this.pkFields = pkFields;
    }

    public String getSeqField() {
        return seqField;
    }

    public void setSeqField(String seqField) {
        this.seqField = seqField;
    }

    public boolean isMergeRow() {
        return mergeRow;
    }

    public void setMergeRow(boolean mergeRow) {
        this.mergeRow = mergeRow;
    }

    public int getMaxReturnData() {
        return maxReturnData;
    }

    public void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }
}
