/*
 * Carries the state of one voucher list query between the steps that prepare it: the QueryBuilder
 * to run, what kind of query it is, and facts derived from its filters. It is a mutable holder
 * with no logic of its own. Enhancers read and replace the builder's filters, order-bys and start
 * through it, and fill the derived organisation ids and head-only flag. toLog renders a compact
 * view that is logged after each enhancement step.
 */
package kd.fi.gl.formplugin.voucher.list.ctx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.list.QueryBuilder;
import kd.fi.gl.formplugin.voucher.list.enums.QueryType;
import kd.fi.gl.formplugin.voucher.list.utils.LogUtil;

/**
 * 凭证列表查询上下文
 */
public class VoucherListContext {

    /**
     * 查询构建
     */
    private QueryBuilder queryBuilder;

    /**
     * 查询业务类型
     */
    private QueryType queryType;

    /**
     * 实体类型
     */
    private EntityType entityType;

    /**
     * 过滤条件中的组织
     */
    private Set<Long> filterOrgIds;

    /**
     * 是否强制使用SQL查询
     */
    private boolean forceSqlQuery = true;

    /**
     * 是否分录查询
     */
    private boolean selectEntry = false;

    /**
     * 是否只有表头过滤条件
     */
    private boolean onlyHeadFilter = false;

    /**
     * 页码
     */
    private int pageNumber;

    /**
     * 返回的实体类型
     */
    private List<IDataEntityType> dataEntityTypes;

    /**
     * Returns the held builder itself, so changes that enhancers make through it are what the
     * query later runs with.
     */
    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public void setQueryType(QueryType queryType) {
        this.queryType = queryType;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    /**
     * Stays null until CommonFiltersEnhancer sets it, and VoucherRangeEnhancer reads its size in
     * its enable check, so the filter enhancer has to run first.
     */
    public Set<Long> getFilterOrgIds() {
        return filterOrgIds;
    }

    public void setFilterOrgIds(Set<Long> filterOrgIds) {
        this.filterOrgIds = filterOrgIds;
    }

    public boolean isForceSqlQuery() {
        return forceSqlQuery;
    }

    public void setForceSqlQuery(boolean forceSqlQuery) {
        this.forceSqlQuery = forceSqlQuery;
    }

    public boolean isSelectEntry() {
        return selectEntry;
    }

    public void setSelectEntry(boolean selectEntry) {
        this.selectEntry = selectEntry;
    }

    /**
     * Starts as false and is set by CommonFiltersEnhancer from the filters it has just rewritten.
     */
    public boolean isOnlyHeadFilter() {
        return onlyHeadFilter;
    }

    public void setOnlyHeadFilter(boolean onlyHeadFilter) {
        this.onlyHeadFilter = onlyHeadFilter;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public List<IDataEntityType> getDataEntityTypes() {
        return dataEntityTypes;
    }

    public void setDataEntityTypes(List<IDataEntityType> dataEntityTypes) {
        this.dataEntityTypes = dataEntityTypes;
    }

    @Override
    public String toString() {
        // Prints every field, including the full builder and entity type text, and labels
        // pageNumber as pageIndex, as toLog does.
        return "VoucherListContext{" +
                "queryBuilder=" + queryBuilder +
                ", queryType=" + queryType +
                ", entityType=" + entityType +
                ", filterOrgIds=" + filterOrgIds +
                ", forceSqlQuery=" + forceSqlQuery +
                ", selectEntry=" + selectEntry +
                ", onlyHeadFilter=" + onlyHeadFilter +
                ", pageIndex=" + pageNumber +
                ", dataEntityTypes=" + dataEntityTypes +
                '}';
    }

    /**
     * 获取打印日志
     */
    public String toLog() {
        // Collects the context flags and the builder's query parts into a map, which
        // LogUtil.truncatedToLog turns into the final text. The capacity of 8 is only a sizing
        // hint, since the map ends up with 17 entries.
        Map<String, Object> param = new HashMap<>(8);
        param.put("queryType", this.queryType);
        param.put("filterOrgIds", this.filterOrgIds);
        param.put("forceSqlQuery", this.forceSqlQuery);
        param.put("selectEntry", this.selectEntry);
        param.put("onlyHeadFilter", this.onlyHeadFilter);
        param.put("pageIndex", this.pageNumber);
        // From here on the builder is dereferenced, so toLog needs queryBuilder to be set.
        // VoucherListContextEnhancer calls it only after an enhancer has worked on the builder.
        param.put("sumFields", this.queryBuilder.getSumFields());
        param.put("selectFields", this.queryBuilder.getSelectFields());
        param.put("filters", this.queryBuilder.getFilters());
        param.put("orderBys", this.queryBuilder.getOrderBys());
        param.put("start", this.queryBuilder.getStart());
        param.put("limit", this.queryBuilder.getLimit());
        // Takes the name from the builder's entity type rather than from the context's entityType
        // field, so the builder's entity type must be set.
        param.put("entityType", this.queryBuilder.getEntityType().getName());
        param.put("pkFields", this.queryBuilder.getPkFields());
        param.put("seqField", this.queryBuilder.getSeqField());
        param.put("mergeRow", this.queryBuilder.isMergeRow());
        param.put("maxReturnData", this.queryBuilder.getMaxReturnData());
        return LogUtil.truncatedToLog(param);
    }
}
