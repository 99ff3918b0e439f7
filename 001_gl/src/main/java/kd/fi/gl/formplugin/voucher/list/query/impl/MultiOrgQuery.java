/*
 * Serves the first five voucher list pages by querying organisations in batches, and later pages
 * through the parent SQL query. getData first strengthens the order-by with booked-date and period
 * ordering. It then sorts the filtered org ids in the order-by's org direction and feeds them in
 * batches to a BatchPageQuery, whose loader calls queryVoucher with an "org in" filter for each
 * batch. Rows are tallied per org in a PageLastOrg, which is cached as JSON under the current page
 * number. The next page reads it to choose where to resume.
 */
package kd.fi.gl.formplugin.voucher.list.query.impl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.util.StringUtils;
import kd.fi.bd.service.balance.OrderEnhanceParam;
import kd.fi.bd.service.balance.VoucherOrderbyEnhancer;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.bd.util.iterators.impl.ArrayBufferContextWrapper;
import kd.fi.bd.util.iterators.impl.BaseBufferedIterator;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;
import kd.fi.gl.formplugin.voucher.VoucherSqlQuery;
import kd.fi.gl.formplugin.voucher.list.cache.VoucherListCache;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enums.SortType;
import kd.fi.gl.formplugin.voucher.list.query.BatchPageQuery;
import kd.fi.gl.formplugin.voucher.list.query.QueryBuilderWrapper;
import kd.fi.gl.formplugin.voucher.list.range.VoucherRangeEnhanceParam;
import kd.fi.gl.formplugin.voucher.list.range.VoucherRangeEnhanceResult;
import kd.fi.gl.formplugin.voucher.list.range.VoucherRangesHelper;
import kd.fi.gl.formplugin.voucher.list.result.VoucherRowsResultBuilder;
import kd.fi.gl.formplugin.voucher.list.utils.QFilterUtil;
import kd.fi.gl.formplugin.voucher.list.utils.SortUtil;

public class MultiOrgQuery extends VoucherSqlQuery {

    private VoucherListContext context;

    public MultiOrgQuery(VoucherListContext context) {
        this.context = context;
    }

    public VoucherListContext getContext() {
        return context;
    }

    public void setContext(VoucherListContext context) {
        this.context = context;
    }

    /**
     * Pages numbered above this value skip batching and use the parent query.
     */
    private int getMaximumApplicablePageIndex() {
        return 5;
    }

    /**
     * 1、页码超过最大值时走普通查询。
     * 2、按照组织排序和上一页最后一个组织确定组织顺序及起始位置。
     * 3、按批取组织查询数据，并缓存当前页最后一个组织。
     */
    @Override
    public DynamicObjectCollection getData(QueryBuilder queryBuilder) {

        OrderEnhanceParam enhanceParam = new OrderEnhanceParam(queryBuilder.getFilters(),
                queryBuilder.getOrderBys(), getContext().isSelectEntry());
        enhanceParam.setForceEnhancers(new VoucherOrderbyEnhancer.OrderEnhancerEnum[]{
                VoucherOrderbyEnhancer.OrderEnhancerEnum.BOOKEDDATE_ORDER,
                VoucherOrderbyEnhancer.OrderEnhancerEnum.PERIOD_ORDER});
        // The enhanced order-by is written back into the builder before the page check, so the
        // fallback path uses it too.
        queryBuilder.setOrderBys(VoucherOrderbyEnhancer.enhanceOrderby(enhanceParam));

        if (getContext().getPageNumber() > getMaximumApplicablePageIndex()) {
            return super.getData(queryBuilder);
        }

        // Org filters are removed because each batch adds its own "org in" filter in queryVoucher.
        QFilterBuilder filters = QFilterUtil.removeOrgIdFilters(Arrays.asList(queryBuilder.getFilters()));

        Set<Long> filterOrgIds = context.getFilterOrgIds();

        // The direction is read from the "org" item of the order-by and defaults to descending
        // when there is none.
        Comparator<Long> comparator = SortUtil.tryGetSortType(queryBuilder.getOrderBys(), "org")
                .orElse(SortType.DESC).getComparator();

        Optional<PageLastOrg> lastPageLastOrg = tryGetLastPageLastOrg();

        List<Long> sortedOrgIdList;
        int start;

        if (lastPageLastOrg.isPresent()) {
            // Continue from the last org of the previous page.
            sortedOrgIdList = SortUtil.sort(filterOrgIds, comparator, lastPageLastOrg.get().getOrgId());
            // The cached row count for the previous page's last org becomes the start offset in
            // place of the builder's start.
            start = lastPageLastOrg.get().count;
        } else {
            sortedOrgIdList = SortUtil.sort(filterOrgIds, comparator, null);
            start = queryBuilder.getStart();
        }

        // Batch size is capped at the huge-in threshold. For example, 3 orgs with a threshold of
        // 1000 gives a buffer of 3.
        int batchSize = Math.min(sortedOrgIdList.size(), HugeInConfig.inThreshold());

        BaseBufferedIterator<Long> bufferedIterator = new BaseBufferedIterator<>(
                sortedOrgIdList.iterator(), new ArrayBufferContextWrapper(new Long[batchSize], true));

        QueryBuilderWrapper queryBuilderWrapper = new QueryBuilderWrapper(queryBuilder);
        VoucherRowsResultBuilder resultBuilder = new VoucherRowsResultBuilder(queryBuilder);
        // Both row callbacks update this one instance, so once the query ends it holds the last
        // org seen and how many of its rows were counted.
        PageLastOrg currentPageLastOrg = new PageLastOrg();

        BatchPageQuery<Long[]> batchPageQuery = new BatchPageQuery<>(bufferedIterator,
                item -> currentPageLastOrg.count(item.getLong("org")),
                item -> {
                    Row persistedRow = RowUtil.persist(item);
                    currentPageLastOrg.count(persistedRow.getLong("org"));
                    resultBuilder.addRow(persistedRow);
                },
                param -> {
                    queryBuilderWrapper.setTempStart(param.getStart());
                    queryBuilderWrapper.setTempLimit(param.getLimit());
                    DataSet dataSet = queryVoucher(queryBuilderWrapper, filters, param.getParam());
                    // Row meta is taken from the first data set returned and reused for all later
                    // batches.
                    if (resultBuilder.getRowMeta() == null) {
                        resultBuilder.setRowMeta(dataSet.getRowMeta());
                    }
                    return dataSet;
                });

        batchPageQuery.query(start, queryBuilder.getLimit());
        // The cache write happens after the batch query, under this page's number, for the next
        // page to read.
        cacheCurrentPageLastOrg(currentPageLastOrg);

        return buildResult(resultBuilder.build(), resultBuilder.getRowMeta(), queryBuilder);
    }

    /**
     * The returned data set uses the filters and start produced by VoucherRangesHelper.enhance,
     * but the limit comes from the wrapper. The query runs through the sharding helper on the
     * "gl_voucher" table.
     */
    private DataSet queryVoucher(QueryBuilderWrapper queryBuilderWrapper, QFilterBuilder filterBuilder, Long[] ids) {
        VoucherRangeEnhanceParam param = new VoucherRangeEnhanceParam(
                queryBuilderWrapper.getTempStart(), queryBuilderWrapper.getTempLimit());
        param.setFilters(ArrayUtils.add(filterBuilder.toArray(new QFilter[0]), new QFilter("org", "in", ids)));
        param.setOrderBy(queryBuilderWrapper.getQueryBuilder().getOrderBys());
        param.setEntryCounted(getContext().isSelectEntry());
        // 不使用查询缓存
        param.setUsingListCache(false);
        VoucherRangeEnhanceResult result = VoucherRangesHelper.enhance(param);
        return FIXDBShardingHelper.doSharingTableOperation("gl_voucher", new QFilterBuilder(result.getFilters()),
                (ctx, hints) -> queryBuilderWrapper.getOrm().queryDataSet(this.getClass().getName(),
                        queryBuilderWrapper.getQueryBuilder().getEntityName(), queryBuilderWrapper.getSelect(),
                        result.getFilters(), queryBuilderWrapper.getQueryBuilder().getOrderBys(),
                        result.getStart(), queryBuilderWrapper.getTempLimit(), WithEntityEntryDistinctable.get()));
    }

    private Optional<PageLastOrg> tryGetLastPageLastOrg() {
        // Page N reads the entry written by page N-1, so page 3 reads "page_last_org_2".
        return VoucherListCache.get("page_last_org_" + (getContext().getPageNumber() -1), value -> {
            // A missing or empty cache value yields an empty Optional, and so does JSON that
            // parses to null.
            if (StringUtils.isEmpty(value)) {
                return Optional.empty();
            }

            return Optional.ofNullable(SerializationUtils.fromJsonString(value, PageLastOrg.class));
        });
    }

    private void cacheCurrentPageLastOrg(PageLastOrg pageLastOrg) {
        VoucherListCache.put("page_last_org_" + getContext().getPageNumber(),
                SerializationUtils.toJsonString(pageLastOrg));
    }

    /**
     * Holds an org id and a count of consecutive rows from that org. The count restarts whenever a
     * row from a different org arrives. For example, orgs 10, 10, 20 leave orgId 20 with count 1,
     * and one more row of org 20 makes the count 2.
     */
    public static class PageLastOrg {

        private long orgId;
        private int count;

        public long getOrgId() {
            return orgId;
        }

        public void setOrgId(long orgId) {
            this.orgId = orgId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        private void refresh(long orgId) {
            setOrgId(orgId);
            setCount(0);
        }

        /**
         * On a new org the count is first reset to 0 and then incremented, so the first row of an
         * org gives a count of 1.
         */
        public void count(long orgId) {
            if (getOrgId() != orgId) {
                refresh(orgId);
            }
            setCount(getCount() + 1);
        }
    }
}
