/*
 * Wraps a list QueryBuilder with three things a batched query needs: an ORM bound to the builder's
 * entity, a select string that also carries the order-by fields, and a start/limit pair that can
 * change per batch. The temp start and limit begin as the builder's own values. Callers overwrite
 * them before each batch, so one wrapper serves several paged queries over the same entity and
 * select without changing the builder.
 */
package kd.fi.gl.formplugin.voucher.list.query;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.ORM;

/**
 * queryBuilder包装对象
 *
 */
public class QueryBuilderWrapper {

    private final QueryBuilder queryBuilder;

    private final ORM orm;

    private final String select;

    /**
     * Kept apart from the builder's start and limit so per-batch paging never changes the shared
     * QueryBuilder.
     */
    private int tempStart;

    private int tempLimit;

    public QueryBuilderWrapper(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
        this.orm = ORM.create();
        // Registers the builder's entity name with its entity type so later queryDataSet calls on
        // this ORM can resolve that entity.
        orm.setDataEntityType(queryBuilder.getEntityName(), queryBuilder.getEntityType());
        this.select = buildSelect(queryBuilder);
        this.tempStart = queryBuilder.getStart();
        this.tempLimit = queryBuilder.getLimit();
    }

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public ORM getOrm() {
        return orm;
    }

    public String getSelect() {
        return select;
    }

    public int getTempStart() {
        return tempStart;
    }

    public void setTempStart(int tempStart) {
        this.tempStart = tempStart;
    }

    public int getTempLimit() {
        return tempLimit;
    }

    public void setTempLimit(int tempLimit) {
        this.tempLimit = tempLimit;
    }

    /**
     * Fields are joined in first-seen order and duplicates are dropped. For example, select
     * "id,billno" with order-by "bookedDate desc, billno asc" gives "id,billno,bookeddate". Select
     * fields are kept exactly as split, without trimming or lowercasing, so a duplicate is only
     * dropped when its spelling matches.
     */
    protected static String buildSelect(QueryBuilder queryBuilder) {
        //将查询字段、排序字段都放到select中
        Set<String> selectFieldSet = new LinkedHashSet<>(16);
        selectFieldSet.addAll(Arrays.asList(queryBuilder.getSelectFields().split(",")));
        String orderByStr = queryBuilder.getOrderBys();
        if (StringUtils.isNotBlank(orderByStr)) {
            String[] tempStrs = orderByStr.trim().split(",");
            for (String temp : tempStrs) {
                // Takes the text before the first space of each order-by item, which removes the
                // direction, and lowercases it.
                selectFieldSet.add(temp.trim().split(" ")[0].toLowerCase());
            }
        }
        StringBuilder selectFields = new StringBuilder();
        for (String field : selectFieldSet) {
            selectFields.append(field).append(",");
        }
        // Drops the trailing comma. The set is never empty because split always yields at least
        // one element.
        return selectFields.substring(0, selectFields.length() - 1);
    }
}
