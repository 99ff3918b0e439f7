/*
 * Serves the account balance report one batch at a time: each call turns a batch descriptor and
 * the report query parameters into a DataSet of balance rows, with columns defined by
 * getResultFields. Plain batches collect rows through AccBalCollectService. A single undivided
 * batch is split into one batch per first-level account and run in parallel. Batches flagged for
 * sub-batching go through DetailBalanceMerger, whose state passes from the summary batch to later
 * detail batches through a cache keyed by the query id. The row limit manager, row id generator
 * and total collector are rebuilt per call from that query id and cached afterwards, so the final
 * total batch can append the collected totals and record an exceeded row limit.
 */
package kd.fi.gl.report.accbalance.v2;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.logging.LogFactory;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.report.CurType;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamFactory;
import kd.fi.gl.report.accbalance.v2.collect.AccBalCollectService;
import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.collect.TotalCollectService;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.report.batchquery.IQueryService;
import kd.fi.gl.report.subsidiary.v2.core.ResultField;

public class AccBalQueryServiceImpl implements IQueryService<AccBalBatchRow> {
    /**
     * One Algo instance per service object; every DataSet this class builds, empty or filled, is
     * created through it via getAlgo.
     */
    private final Algo algo = Algo.create("AccBal#BatchQuery");
    /**
     * Column name of the flag that marks detail sum rows, shared by getResultFields and code that
     * reads the result.
     */
    static final String DETAIL_SUM_ROW = "detailSumRow";

    public Algo getAlgo() {
        return algo;
    }

    /**
     * Dispatches on the batch kind. The total batch returns only the totals union; every other
     * batch returns its own rows and caches the totals gathered so far. Any failure, including
     * errors, is logged and rethrown as a KDBizException with SYS_ERR.
     */
    @Override
    public DataSet queryByBatch(AccBalBatchRow batchRow, ReportQueryParam queryParam, Object selectObj) {
        ReportBatchQueryInfo batchInfo = (ReportBatchQueryInfo) queryParam.byBatchInfo();
        // The batch dataset cache id serves as the query id that keys all cross-batch state below.
        String queryId = batchInfo.getBatchByDataSetCacheId();
        MulOrgQPRpt param = (MulOrgQPRpt) QueryParamFactory.createOrGetWithThreadCache(queryParam,
                "gl_rpt_accountbalance");

        try (AccBalActionTracer tracer = AccBalActionTracer.get()) {
            DataSet res;
            // These helpers are new objects on every call but are keyed by queryId, so their state
            // carries across batches through the cacheResult and cache calls at the end.
            RowLimitManager rowLimit = new RowLimitManager(queryId);
            RowIdGenerator rowIdGenerator = new RowIdGenerator(queryId);
            TotalCollectService totalCollector = TotalCollectService.create(queryId, new StateChart(param));
            if (!batchRow.isTotalBatch()) {
                if (batchRow.isSingleBatchRow()) {
                    res = doSingleBatchQuery(queryId, param, rowLimit, rowIdGenerator, totalCollector);
                } else {
                    res = doBatchQuery(batchRow, queryId, param, rowLimit, rowIdGenerator, totalCollector);
                }
                // Null comes back only when the split produced no batches; returning here also
                // skips the caching steps below.
                if (res == null) {
                    return null;
                }
                totalCollector.cache();
            } else {
                // The total batch converts an empty iterator, so res has zero rows and is built
                // only to get the exact column layout that the totals must be unioned into.
                try (AccBalQueryContext context = AccBalQueryContext.open(param, batchRow, rowLimit, rowIdGenerator, totalCollector)) {
                    List<ResultField<BalanceRow>> resultFields = getResultFields(param, context);
                    res = toDataSet(resultFields, Collections.emptyIterator(), context);
                }
                DataSet total = totalCollector.getData(param, res.getRowMeta());
                res = res.union(total);
                // The out-of-limit flag is written only on the total batch, after all regular
                // batches have fed the row limit manager.
                if (rowLimit.isOutOfRowLimit()) {
                    setOutOfLimit(queryId);
                }
            }
            // Runs for both branches, so the next batch of the same query resumes the row ids and
            // row count from here.
            rowIdGenerator.cacheResult();
            rowLimit.cacheResult();
            return res;
        } catch (Throwable e) {
            LogFactory.getLog(AccBalQueryServiceImpl.class).error(e);
            throw new KDBizException(e, GLErrorCode.SYS_ERR);
        }
    }

    /**
     * Marks the query in the distributed sessionless cache under queryId plus "#outoflimit" with
     * the value "true", so other code can tell the result was truncated.
     */
    private void setOutOfLimit(String queryId) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().put(queryId + "#outoflimit", "true");
    }

    /**
     * Runs doBatchQuery once per first-level account batch on worker threads and unions the
     * results. The row limit, row id generator and total collector objects are shared by all of
     * these tasks. With no batches the loop never runs and null is returned.
     */
    private DataSet doSingleBatchQuery(
            String queryId,
            MulOrgQPRpt param,
            RowLimitManager rowLimit,
            RowIdGenerator rowIdGenerator,
            TotalCollectService totalCollector
    ) {
        List<AccBalBatchRow> batchRows = getSplitBatches(param);
        List<Future<DataSet>> batchResults = new ArrayList<>(batchRows.size());
        // The request context is taken on the calling thread and handed to each task, so the
        // workers run under the same request context as the caller.
        RequestContext context = RequestContext.getOrCreate();
        batchRows.forEach(batchRow -> {
            Future<DataSet> oneBatchDs = ThreadService.submit(() ->
                            doBatchQuery(batchRow, queryId, param, rowLimit, rowIdGenerator, totalCollector),
                    TaskType.GL_ACCOUNT_BALANCE_QUERY_DATA,
                    context);
            batchResults.add(oneBatchDs);
        });
        DataSet res = null;
        try {
            // get blocks until each task ends; waiting in submission order makes the union follow
            // the sorted account-number order of the batches.
            for (Future<DataSet> batchResult : batchResults) {
                DataSet ds = batchResult.get();
                res = res == null ? ds : res.union(ds);
            }
            return res;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds one batch per first-level account number from the account level tree. Each batch
     * holds that number, the mids of its subordinate accounts, and every entity org of the query.
     */
    private List<AccBalBatchRow> getSplitBatches(MulOrgQPRpt param) {
        List<Map.Entry<String, Set<Long>>> firstLevelNum2ChildrenMid = new ArrayList<>(AcctLevelTree.create(param)
                .getFirstLevelNum2ChildrenMid().entrySet());
        // Sorting by the first-level number fixes the batch order, which doSingleBatchQuery keeps
        // when unioning results.
        firstLevelNum2ChildrenMid.sort(Map.Entry.comparingByKey());
        List<Long> orgs = param.getAllEntityOrgs();
        List<AccBalBatchRow> batchRows = new ArrayList<>();
        // A partition size of 1 gives one entry per batch. For example, entries "1001"→{11,12} and
        // "1002"→{21} become two batches, nums ["1001"] with mids [11,12] and nums ["1002"] with
        // mids [21].
        Lists.partition(firstLevelNum2ChildrenMid, 1).forEach(partition -> {
            // 每个批次对应一个一级科目及其下级科目
            AccBalBatchRow batchRow = new AccBalBatchRow();
            List<String> nums = new ArrayList<>(5);
            List<Long> mids = new ArrayList<>(5);
            partition.forEach(num2Mids -> {
                nums.add(num2Mids.getKey());
                mids.addAll(num2Mids.getValue());
            });
            batchRow.setAcctNums(nums);
            batchRow.setAcctMids(mids);
            // Orgs are not split: the same org list is set on every batch.
            batchRow.setOrgIds(orgs);
            batchRows.add(batchRow);
        });
        AccBalActionTracer.get().logSplitSingleBatch(batchRows);
        return batchRows;
    }

    /**
     * Opens a query context for one batch and closes it when done. Sub-batch mode takes the merger
     * path. A query that has already passed its row limit gets an empty DataSet that still has the
     * full column set. Otherwise summary rows are collected, with assist detail if the state chart
     * shows it.
     */
    DataSet doBatchQuery(
            AccBalBatchRow batchRow,
            String queryId,
            MulOrgQPRpt qpRpt,
            RowLimitManager rowLimit,
            RowIdGenerator rowIdGenerator,
            TotalCollectService totalCollector
    ) {
        try (AccBalQueryContext context = AccBalQueryContext.open(qpRpt, batchRow, rowLimit, rowIdGenerator, totalCollector)) {
            // The query id is set on the context before any collection step can use it.
            context.setQueryId(queryId);
            List<ResultField<BalanceRow>> resultFields = getResultFields(qpRpt, context);
            StateChart stateChart = context.getStateChart();
            DataSet res;
            if (batchRow.isEnableSubBatch()) {
                res = doMultiOrgAndAssistQuery(batchRow, resultFields, queryId, context);
            } else if (context.getRowLimit().isOutOfRowLimit()) {
                res = toDataSet(resultFields, new ArrayList<>(), context);
            } else {
                List<BalanceRow> balanceRows = AccBalCollectService.getInstance()
                        .collectSummaryData(context, stateChart.isShowAssist());
                res = toDataSet(resultFields, balanceRows, context);
            }
            return res;
        }
    }

    /**
     * Delegates to ResultField.toDataSet with a hook that sets each row's account direction from
     * the context by account mid. The balAdjust columns read that direction through getAccountDc
     * to split balances into debit and credit.
     */
    DataSet toDataSet(List<ResultField<BalanceRow>> resultFields,
                      Iterator<BalanceRow> resultRows,
                      AccBalQueryContext context) {
        return ResultField.toDataSet(resultFields, resultRows,
                row -> row.setAccountDc(context.getAcctDcByMid(row.getAccountMid())),
                getAlgo());
    }

    /**
     * List variant: iterates the given rows, so an empty list gives a DataSet with columns and no
     * rows.
     */
    DataSet toDataSet(List<ResultField<BalanceRow>> resultFields,
                      List<BalanceRow> resultRows,
                      AccBalQueryContext context) {
        return toDataSet(resultFields, resultRows.iterator(), context);
    }

    /**
     * Handles the sub-batched multi-org and assist query. The summary batch resets state for the
     * query and either emits zero rows for accounts without data or builds a merger from the
     * summary data. Each later batch restores that merger from the cache and emits its next group
     * of summary and detail rows.
     */
    DataSet doMultiOrgAndAssistQuery(AccBalBatchRow batchRow,
                                     List<ResultField<BalanceRow>> resultFields,
                                     String queryId, AccBalQueryContext context) {
        DetailBalanceMerger merger = null;
        DataSet res;
        // 汇总数据
        if (batchRow.isSummaryBatch()) {
            // Earlier merger and profit-and-loss balance cache entries under this query id are
            // dropped first, so a new summary batch cannot mix with leftovers from an earlier run.
            DetailBalanceMerger.close(queryId);
            PLBalanceCacheHelper.clear(queryId);
            AccBalCollectService collectService = AccBalCollectService.getInstance();
            if (batchRow.isNoDataBatch()) {
                // 未隐藏未使用科目且不过滤零值时，补充不存在科目的0行
                List<BalanceRow> balRows = new ArrayList<>();
                MulOrgQPRpt param = context.getQueryParam();
                StateChart stateChart = context.getStateChart();
                // Zero rows for accounts with no data are added only when unused accounts are
                // shown and none of the three zero-value filters is on; otherwise this batch
                // returns an empty DataSet.
                if (!stateChart.isHideUnused() && !param.isNoZeroYearBal()
                        && !param.isNoZeroBalance() && !param.isNoZeroAmount()) {
                    balRows = collectService.fillNotExistedAcctRow(balRows, context);
                }
                res = toDataSet(resultFields, balRows, context);
            } else {
                List<BalanceRow> balRows = collectService.collectSummaryData(context, false);
                DataSet summaryBal = toDataSet(resultFields, balRows, context);
                // Summary rows are collected without assist detail and held by the merger; the
                // batch itself returns no rows, only the merger's column layout, and the data
                // comes out in later batches.
                merger = DetailBalanceMerger.create(summaryBal, getAlgo());
                res = getAlgo().createDataSetBuilder(merger.getRowMeta()).build();
            }
        } else {
            // The merger is restored from the cache entry that the previous batch saved under
            // queryId.
            merger = DetailBalanceMerger.create(queryId, getAlgo());
            Tuple<DataSet, Iterator<BalanceRow>> sumAndDetailRows = merger.nextSumAndDetailRows(context);
            // A null tuple means the merger has nothing left for this batch, which then returns an
            // empty DataSet with the merger's columns.
            if (sumAndDetailRows != null) {
                DataSet detailBal = toDataSet(resultFields, sumAndDetailRows.item2, context);
                res = sumAndDetailRows.item1.union(detailBal);
            } else {
                res = getAlgo().createDataSetBuilder(merger.getRowMeta()).build();
            }
        }
        // Saving the merger after each batch lets the next batch continue where this one stopped;
        // the no-data path leaves merger null and saves nothing.
        if (merger != null) {
            merger.cache(queryId);
        }
        return res;
    }

    /**
     * Builds the ordered column list; every batch of a query gets the same list from the same
     * parameters, which the DataSet unions across batches depend on. Optional groups depend on the
     * state chart and, for report currency, on qpRpt directly.
     */
    private static List<ResultField<BalanceRow>> getResultFields(MulOrgQPRpt qpRpt,
                                                                 AccBalQueryContext context) {
        boolean isForeignCur = qpRpt.getCurType() == CurType.FOREIGN;
        long currency = qpRpt.getCurrency();
        boolean showByDc = qpRpt.isShowDataByDC();
        long pOrg = qpRpt.getPorg();
        // A fresh StateChart is built from the parameters here rather than read from the context.
        StateChart stateChart = new StateChart(qpRpt);
        List<ResultField<BalanceRow>> res = new LinkedList<>();
        res.add(new ResultField<>("rowtype", DataType.StringType, r -> r.getRowType().name()));
        // Tree columns (row id, parent id, group node, org level, link) are added only when the
        // org tree is shown.
        if (stateChart.isShowOrgTree()) {
            res.add(new ResultField<>("rowid", DataType.IntegerType, BalanceRow::getRowId));
            res.add(new ResultField<>("pid", DataType.IntegerType, BalanceRow::getPid));
            res.add(new ResultField<>("isgroupnode", DataType.BooleanType, BalanceRow::isSumRow));
            res.add(new ResultField<>("orglevel", DataType.IntegerType, BalanceRow::getOrgLevel));
            res.add(new ResultField<>("islink", DataType.BooleanType, BalanceRow::isLink));
        }
        res.add(new ResultField<>(DETAIL_SUM_ROW, DataType.BooleanType, BalanceRow::isDetailSumRow));
        // The org column appears only when orgs are shown. flexorgid below then uses the row's
        // org, falling back to the parent org when that is 0; with orgs hidden it always holds the
        // parent org.
        if (stateChart.isShowOrg()) {
            // 组织核算项
            res.add(new ResultField<>("org", DataType.LongType, BalanceRow::getOrgId));
        }
        // 组织核算维度和组织联动查询维度
        res.add(new ResultField<>("flexorgid", DataType.LongType,
                r -> stateChart.isShowOrg() ? (r.getOrgId() == 0 ? pOrg : r.getOrgId()) : pOrg));
        // 科目
        res.add(new ResultField<>("account", DataType.LongType,
                r -> context.getAcctIdByMid(r.getAccountMid())));
        // The account column above turns the mid into an account id through the context. The
        // assgrp column after this one writes 0 for any id of 0 or below.
        res.add(new ResultField<>("acctmid", DataType.LongType, BalanceRow::getAccountMid));
        // 核算维度
        res.add(new ResultField<>("assgrp", DataType.LongType, r -> r.getAssgrpId() <= 0 ? 0 : r.getAssgrpId()));
        List<String> comAssist = qpRpt.getCommonAssistKeys();
        // Adds one column per common assist key, named key plus "id", read by position from the
        // row's assist id array. With keys [a, b, c] and a row array of length 2, column "cid"
        // gets 0.
        for (int i = 0; i < comAssist.size(); i++) {
            // The loop index is copied into an effectively final local so the lambda can capture
            // it.
            int finalI = i;
            res.add(new ResultField<>(comAssist.get(i) + "id", DataType.LongType, r -> {
                long[] comAssistValues = r.getComAssistIds();
                return finalI < comAssistValues.length ? comAssistValues[finalI] : 0;
            }));
        }
        //本位币
        res.add(new ResultField<>("yearbdebitlocal", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getYearBeginLocal(), row.getAccountDc(), showByDc, true)));
        // Each balance (year begin, period begin, end) is split into a debit and a credit column
        // by balAdjust using the row's direction and the show-by-DC flag, with true for the debit
        // side and false for the credit side.
        res.add(new ResultField<>("yearbcreditlocal", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getYearBeginLocal(), row.getAccountDc(), showByDc, false)));
        res.add(new ResultField<>("begindebitlocal", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getBeginLocal(), row.getAccountDc(), showByDc, true)));
        res.add(new ResultField<>("begincreditlocal", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getBeginLocal(), row.getAccountDc(), showByDc, false)));
        // Period and year-to-date debit and credit amounts are written as the row holds them,
        // without direction adjustment.
        res.add(new ResultField<>("debitlocal", DataType.BigDecimalType, BalanceRow::getDebitLocal));
        res.add(new ResultField<>("creditlocal", DataType.BigDecimalType, BalanceRow::getCreditLocal));
        res.add(new ResultField<>("enddebitlocal", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getEndLocal(), row.getAccountDc(), showByDc, true)));
        res.add(new ResultField<>("endcreditlocal", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getEndLocal(), row.getAccountDc(), showByDc, false)));
        res.add(new ResultField<>("yeardebitlocal", DataType.BigDecimalType, BalanceRow::getYearDebitLocal));
        res.add(new ResultField<>("yearcreditlocal", DataType.BigDecimalType, BalanceRow::getYearCreditLocal));
        // 核算币别
        res.add(new ResultField<>("currency", DataType.LongType,
                r -> isForeignCur ? currency : r.getCurrencyId()));
        // Foreign-currency columns use the same debit and credit split and appear only when the
        // state chart queries currency. The currency column above shows the queried currency on
        // every row in foreign mode and the row's own currency otherwise.
        if (stateChart.isQueryCurrency()) {
            // 外币数据
            res.add(new ResultField<>("yearbdebitfor", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getYearBeginFor(), row.getAccountDc(),
                            showByDc, true)));
            res.add(new ResultField<>("yearbcreditfor", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getYearBeginFor(), row.getAccountDc(),
                            showByDc, false)));
            res.add(new ResultField<>("begindebitfor", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getBeginFor(), row.getAccountDc(),
                            showByDc, true)));
            res.add(new ResultField<>("begincreditfor", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getBeginFor(), row.getAccountDc(),
                            showByDc, false)));
            res.add(new ResultField<>("debitfor", DataType.BigDecimalType, BalanceRow::getDebitFor));
            res.add(new ResultField<>("creditfor", DataType.BigDecimalType, BalanceRow::getCreditFor));
            res.add(new ResultField<>("enddebitfor", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getEndFor(), row.getAccountDc(),
                            showByDc, true)));
            res.add(new ResultField<>("endcreditfor", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getEndFor(), row.getAccountDc(),
                            showByDc, false)));
            res.add(new ResultField<>("yeardebitfor", DataType.BigDecimalType, BalanceRow::getYearDebitFor));
            res.add(new ResultField<>("yearcreditfor", DataType.BigDecimalType, BalanceRow::getYearCreditFor));
        }
        // The measure unit and quantity columns, with the same balance split, appear only when
        // quantities are shown.
        if (stateChart.isShowQty()) {
            // 数量
            res.add(new ResultField<>("measureunit", DataType.LongType, BalanceRow::getMeasureUnit));
            res.add(new ResultField<>("yearbdebitqty", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getYearBeginQty(), row.getAccountDc(),
                            showByDc, true)));
            res.add(new ResultField<>("yearbcreditqty", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getYearBeginQty(), row.getAccountDc(),
                            showByDc, false)));
            res.add(new ResultField<>("begindebitqty", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getBeginQty(), row.getAccountDc(),
                            showByDc, true)));
            res.add(new ResultField<>("begincreditqty", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getBeginQty(), row.getAccountDc(),
                            showByDc, false)));
            res.add(new ResultField<>("debitqty", DataType.BigDecimalType, BalanceRow::getDebitQty));
            res.add(new ResultField<>("creditqty", DataType.BigDecimalType, BalanceRow::getCreditQty));
            res.add(new ResultField<>("enddebitqty", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getEndQty(), row.getAccountDc(),
                            showByDc, true)));
            res.add(new ResultField<>("endcreditqty", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getEndQty(), row.getAccountDc(),
                            showByDc, false)));
            res.add(new ResultField<>("yeardebitqty", DataType.BigDecimalType, BalanceRow::getYearDebitQty));
            res.add(new ResultField<>("yearcreditqty", DataType.BigDecimalType, BalanceRow::getYearCreditQty));
        }
        // 报告币
        if (qpRpt.isShowRpt()) {
            // 核算报告币
            res.add(new ResultField<>("currencyrptid", DataType.LongType, r -> qpRpt.getCurRpt()));
            // 报告币数据
            res.add(new ResultField<>("yearbdebitrpt", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getYearBeginRpt(), row.getAccountDc(),
                            showByDc, true)));
            // Report-currency columns appear only when qpRpt shows report currency. Their
            // currencyrptid column has the same value on every row, taken from qpRpt.getCurRpt.
            res.add(new ResultField<>("yearbcreditrpt", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getYearBeginRpt(), row.getAccountDc(),
                            showByDc, false)));
            res.add(new ResultField<>("begindebitrpt", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getBeginRpt(), row.getAccountDc(),
                            showByDc, true)));
            res.add(new ResultField<>("begincreditrpt", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getBeginRpt(), row.getAccountDc(),
                            showByDc, false)));
            res.add(new ResultField<>("debitrpt", DataType.BigDecimalType, BalanceRow::getDebitRpt));
            res.add(new ResultField<>("creditrpt", DataType.BigDecimalType, BalanceRow::getCreditRpt));
            res.add(new ResultField<>("enddebitrpt", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getEndRpt(), row.getAccountDc(),
                            showByDc, true)));
            res.add(new ResultField<>("endcreditrpt", DataType.BigDecimalType,
                    row -> CollectUtils.balAdjust(row.getEndRpt(), row.getAccountDc(),
                            showByDc, false)));
            res.add(new ResultField<>("yeardebitrpt", DataType.BigDecimalType, BalanceRow::getYearDebitRpt));
            res.add(new ResultField<>("yearcreditrpt", DataType.BigDecimalType, BalanceRow::getYearCreditRpt));
        }
        // Column order here fixes the row meta of every DataSet built from this list.
        return res;
    }

}
