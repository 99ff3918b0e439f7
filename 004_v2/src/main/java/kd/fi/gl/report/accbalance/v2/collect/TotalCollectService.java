/*
 * Accumulates one grand-total row for an account balance query and turns it into a DataSet with at
 * most one row. The running sums live in a 31-slot BigDecimal array: ten amount slots each for
 * local, foreign and reporting currency, plus one flag slot. create builds an instance seeded from
 * the distributed cache. sum, sumAll and collectEmptyRow add to it, and cache writes the array
 * back so a later create for the same query id resumes from it. getData drops both cache entries
 * and builds the total row from the array, so summing should be finished before it is called.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.util.StringUtils;
import kd.fi.gl.report.CurType;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalActionTracer;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * 即收即汇
 */
public class TotalCollectService {

    /**
     * totalData 中各字段的下标
     */
    private int columnIndex = 0;
    /**
     * Instance field initializers run in textual order, so each post-increment hands out the next
     * slot. The local slots are 0 to 9, foreign 10 to 19, reporting 20 to 29, and count is 30.
     * Inserting or reordering a field shifts every later index, and the array size fixed in create
     * must stay at count + 1.
     */
    private final int yearBeginDebitLocal = columnIndex++;
    private final int yearBeginCreditLocal = columnIndex++;
    private final int beginDebitLocal = columnIndex++;
    private final int beginCreditLocal = columnIndex++;
    private final int debitLocal = columnIndex++;
    private final int creditLocal = columnIndex++;
    private final int yearDebitLocal = columnIndex++;
    private final int yearCreditLocal = columnIndex++;
    private final int endDebitLocal = columnIndex++;
    private final int endCreditLocal = columnIndex++;
    private final int yearBeginDebitFor = columnIndex++;
    private final int yearBeginCreditFor = columnIndex++;
    private final int beginDebitFor = columnIndex++;
    private final int beginCreditFor = columnIndex++;
    private final int debitFor = columnIndex++;
    private final int creditFor = columnIndex++;
    private final int yearDebitFor = columnIndex++;
    private final int yearCreditFor = columnIndex++;
    private final int endDebitFor = columnIndex++;
    private final int endCreditFor = columnIndex++;
    private final int yearBeginDebitRpt = columnIndex++;
    private final int yearBeginCreditRpt = columnIndex++;
    private final int beginDebitRpt = columnIndex++;
    private final int beginCreditRpt = columnIndex++;
    private final int debitRpt = columnIndex++;
    private final int creditRpt = columnIndex++;
    private final int yearDebitRpt = columnIndex++;
    private final int yearCreditRpt = columnIndex++;
    private final int endDebitRpt = columnIndex++;
    private final int endCreditRpt = columnIndex++;
    /**
     * Despite its name this slot is a flag, not a tally: the code only ever stores ZERO or ONE in
     * it, and getData emits a row only when it is ONE.
     */
    private final int count = columnIndex++;

    /**
     * Running totals indexed by the slot fields above, mutated in place by every caller that holds
     * this instance.
     */
    private final BigDecimal[] totalData;
    /**
     * Query id plus a fixed suffix; the same key is used in the thread cache and the distributed
     * cache.
     */
    private final String cacheKey;

    /**
     * Supplies showByDc for splitting balances, and decides whether the foreign and reporting
     * slots are summed and emitted.
     */
    private final StateChart stateChart;

    static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    public TotalCollectService(BigDecimal[] totalData, StateChart stateChart, String cacheKey) {
        this.totalData = totalData;
        this.cacheKey = cacheKey;
        this.stateChart = stateChart;
    }

    /**
     * The supplier builds the instance that ThreadCache holds under the key. It starts from 31
     * zero slots, or from the array last stored by cache for this query id when the distributed
     * cache returns a non-empty string.
     */
    public static TotalCollectService create(String queryId, StateChart stateChart) {
        String cacheKey = queryId + "#TotalSummary";
        return ThreadCache.get(cacheKey, () -> {
            String summaryRowStr = getCache().get(cacheKey);
            // Zero-filling is needed because sum adds onto every slot it touches, and a null slot
            // would throw.
            BigDecimal[] totalData = new BigDecimal[31];
            Arrays.fill(totalData, BigDecimal.ZERO);
            if (StringUtils.isNotEmpty(summaryRowStr)) {
                // A stored array replaces the zeros entirely, so accumulation continues from the
                // totals saved by an earlier cache call.
                totalData = SerializationUtils.deSerializeFromBase64(summaryRowStr);
            }
            return new TotalCollectService(totalData, stateChart, cacheKey);
        }, true);
    }

    /**
     * 加锁汇总所有明细行
     *
     * @param balRows
     */
    public synchronized void sumAll(List<BalanceRow> balRows) {
        // Rows for which isDetailRow is false are skipped. This method locks the instance, but the
        // single-row sum below does not, so callers mixing both across threads must serialize them
        // themselves.
        balRows.stream().filter(BalanceRow::isDetailRow).forEach(this::sum);
    }


    /**
     * 累加单行数据，不加锁
     */
    public void sum(BalanceRow balRow) {
        sum(totalData, balRow);
    }

    /**
     * Turns on the flag without adding any amount, so getData still emits a total row; its amounts
     * are all zero if nothing else was summed.
     */
    public void collectEmptyRow(){
        totalData[count] = BigDecimal.ONE;
    }

    /**
     * Year-begin, begin and end balances go through CollectUtils.balAdjust twice, with true for
     * the debit part and false for the credit part, using the row's account direction and
     * showByDc. Period and year occurrence amounts are added to their own debit or credit slot
     * unchanged.
     */
    private void sum(BigDecimal[] totalData, BalanceRow row) {
        // Any summed row turns on the flag, even one whose amounts are all zero.
        totalData[count] = BigDecimal.ONE;
        boolean showByDc = stateChart.isShowByDc();
        totalData[yearBeginDebitLocal] = totalData[yearBeginDebitLocal].add(CollectUtils.balAdjust(row.getYearBeginLocal(), row.getAccountDc(), showByDc, true));
        totalData[yearBeginCreditLocal] = totalData[yearBeginCreditLocal].add(CollectUtils.balAdjust(row.getYearBeginLocal(), row.getAccountDc(), showByDc, false));
        totalData[beginDebitLocal] = totalData[beginDebitLocal].add(CollectUtils.balAdjust(row.getBeginLocal(), row.getAccountDc(), showByDc, true));
        totalData[beginCreditLocal] = totalData[beginCreditLocal].add(CollectUtils.balAdjust(row.getBeginLocal(), row.getAccountDc(), showByDc, false));
        totalData[debitLocal] = totalData[debitLocal].add(row.getDebitLocal());
        totalData[creditLocal] = totalData[creditLocal].add(row.getCreditLocal());
        totalData[yearDebitLocal] = totalData[yearDebitLocal].add(row.getYearDebitLocal());
        totalData[yearCreditLocal] = totalData[yearCreditLocal].add(row.getYearCreditLocal());
        totalData[endDebitLocal] = totalData[endDebitLocal].add(CollectUtils.balAdjust(row.getEndLocal(), row.getAccountDc(), showByDc, true));
        totalData[endCreditLocal] = totalData[endCreditLocal].add(CollectUtils.balAdjust(row.getEndLocal(), row.getAccountDc(), showByDc, false));
        // When foreign currency is off, these ten slots keep whatever they held, either zero or
        // cached values. getData reads them under the same condition.
        if (stateChart.isForeignCurr()) {
            totalData[yearBeginDebitFor] = totalData[yearBeginDebitFor].add(CollectUtils.balAdjust(row.getYearBeginFor(), row.getAccountDc(), showByDc, true));
            totalData[yearBeginCreditFor] = totalData[yearBeginCreditFor].add(CollectUtils.balAdjust(row.getYearBeginFor(), row.getAccountDc(), showByDc, false));
            totalData[beginDebitFor] = totalData[beginDebitFor].add(CollectUtils.balAdjust(row.getBeginFor(), row.getAccountDc(), showByDc, true));
            totalData[beginCreditFor] = totalData[beginCreditFor].add(CollectUtils.balAdjust(row.getBeginFor(), row.getAccountDc(), showByDc, false));
            totalData[debitFor] = totalData[debitFor].add(row.getDebitFor());
            totalData[creditFor] = totalData[creditFor].add(row.getCreditFor());
            totalData[yearDebitFor] = totalData[yearDebitFor].add(row.getYearDebitFor());
            totalData[yearCreditFor] = totalData[yearCreditFor].add(row.getYearCreditFor());
            totalData[endDebitFor] = totalData[endDebitFor].add(CollectUtils.balAdjust(row.getEndFor(), row.getAccountDc(), showByDc, true));
            totalData[endCreditFor] = totalData[endCreditFor].add(CollectUtils.balAdjust(row.getEndFor(), row.getAccountDc(), showByDc, false));
        }
        if (stateChart.isShowRptCurr()) {
            totalData[yearBeginDebitRpt] = totalData[yearBeginDebitRpt].add(CollectUtils.balAdjust(row.getYearBeginRpt(), row.getAccountDc(), showByDc, true));
            totalData[yearBeginCreditRpt] = totalData[yearBeginCreditRpt].add(CollectUtils.balAdjust(row.getYearBeginRpt(), row.getAccountDc(), showByDc, false));
            totalData[beginDebitRpt] = totalData[beginDebitRpt].add(CollectUtils.balAdjust(row.getBeginRpt(), row.getAccountDc(), showByDc, true));
            totalData[beginCreditRpt] = totalData[beginCreditRpt].add(CollectUtils.balAdjust(row.getBeginRpt(), row.getAccountDc(), showByDc, false));
            totalData[debitRpt] = totalData[debitRpt].add(row.getDebitRpt());
            totalData[creditRpt] = totalData[creditRpt].add(row.getCreditRpt());
            totalData[yearDebitRpt] = totalData[yearDebitRpt].add(row.getYearDebitRpt());
            totalData[yearCreditRpt] = totalData[yearCreditRpt].add(row.getYearCreditRpt());
            totalData[endDebitRpt] = totalData[endDebitRpt].add(CollectUtils.balAdjust(row.getEndRpt(), row.getAccountDc(), showByDc, true));
            totalData[endCreditRpt] = totalData[endCreditRpt].add(CollectUtils.balAdjust(row.getEndRpt(), row.getAccountDc(), showByDc, false));
        }
    }

    /**
     * Call this after summing. A later create for the same query id can then rebuild the
     * accumulator from these sums, and anything summed afterwards is not stored until this is
     * called again.
     */
    public void cache() {
        AccBalActionTracer.get().logTotalData(totalData);
        getCache().put(cacheKey, SerializationUtils.serializeToBase64(totalData));
    }

    /**
     * Both cache entries are dropped before the row is built, so a later create for this query id
     * starts from zeros again; the array already held by this instance is still used below.
     */
    public DataSet getData(MulOrgQPRpt param, RowMeta rowMeta) {
        AccBalActionTracer.get().logTotalData(totalData);
        ThreadCache.remove(cacheKey);
        getCache().remove(cacheKey);
        DataSetBuilder builder = Algo.create("TotalCollectService").createDataSetBuilder(rowMeta);
        // Nothing was summed and collectEmptyRow was not called, so an empty DataSet with the same
        // row meta is returned instead of a zero row.
        if (totalData[this.count].signum() == 0) {
            return builder.build();
        }
        SettableArrayRow data = new SettableArrayRow(rowMeta);
        // Currency is set only for a foreign-currency query; for other currency types the field is
        // left unset.
        if (param.getCurType() == CurType.FOREIGN) {
            data.setValue(rowMeta.getFieldIndex("currency"), param.getCurrency());
        }
        data.setValue(rowMeta.getFieldIndex("rowtype"), RowType.TOTAL.name());
        // With the org tree shown, the total row is marked as a non-group node under parent id 0,
        // with the largest int value as its row id.
        if (param.isShowOrgTree()) {
            data.setValue(rowMeta.getFieldIndex("isgroupnode"), false);
            data.setValue(rowMeta.getFieldIndex("rowid"), Integer.MAX_VALUE);
            data.setValue(rowMeta.getFieldIndex("pid"), 0);
        }

        data.setValue(rowMeta.getFieldIndex("yearbdebitlocal"), totalData[this.yearBeginDebitLocal]);
        data.setValue(rowMeta.getFieldIndex("yearbcreditlocal"), totalData[this.yearBeginCreditLocal]);
        data.setValue(rowMeta.getFieldIndex("begindebitlocal"), totalData[this.beginDebitLocal]);
        data.setValue(rowMeta.getFieldIndex("begincreditlocal"), totalData[this.beginCreditLocal]);
        data.setValue(rowMeta.getFieldIndex("debitlocal"), totalData[this.debitLocal]);
        data.setValue(rowMeta.getFieldIndex("creditlocal"), totalData[this.creditLocal]);
        data.setValue(rowMeta.getFieldIndex("yeardebitlocal"), totalData[this.yearDebitLocal]);
        data.setValue(rowMeta.getFieldIndex("yearcreditlocal"), totalData[this.yearCreditLocal]);
        data.setValue(rowMeta.getFieldIndex("enddebitlocal"), totalData[this.endDebitLocal]);
        data.setValue(rowMeta.getFieldIndex("endcreditlocal"), totalData[this.endCreditLocal]);
        // These guards match the ones in sum, so slots that were never accumulated are not written
        // into the row.
        if (stateChart.isForeignCurr()) {
            data.setValue(rowMeta.getFieldIndex("yearbdebitfor"), totalData[this.yearBeginDebitFor]);
            data.setValue(rowMeta.getFieldIndex("yearbcreditfor"), totalData[this.yearBeginCreditFor]);
            data.setValue(rowMeta.getFieldIndex("begindebitfor"), totalData[this.beginDebitFor]);
            data.setValue(rowMeta.getFieldIndex("begincreditfor"), totalData[this.beginCreditFor]);
            data.setValue(rowMeta.getFieldIndex("debitfor"), totalData[this.debitFor]);
            data.setValue(rowMeta.getFieldIndex("creditfor"), totalData[this.creditFor]);
            data.setValue(rowMeta.getFieldIndex("yeardebitfor"), totalData[this.yearDebitFor]);
            data.setValue(rowMeta.getFieldIndex("yearcreditfor"), totalData[this.yearCreditFor]);
            data.setValue(rowMeta.getFieldIndex("enddebitfor"), totalData[this.endDebitFor]);
            data.setValue(rowMeta.getFieldIndex("endcreditfor"), totalData[this.endCreditFor]);
        }
        if (stateChart.isShowRptCurr()) {
            data.setValue(rowMeta.getFieldIndex("currencyrptid"), param.getCurRpt());
            data.setValue(rowMeta.getFieldIndex("yearbdebitrpt"), totalData[this.yearBeginDebitRpt]);
            data.setValue(rowMeta.getFieldIndex("yearbcreditrpt"), totalData[this.yearBeginCreditRpt]);
            data.setValue(rowMeta.getFieldIndex("begindebitrpt"), totalData[this.beginDebitRpt]);
            data.setValue(rowMeta.getFieldIndex("begincreditrpt"), totalData[this.beginCreditRpt]);
            data.setValue(rowMeta.getFieldIndex("debitrpt"), totalData[this.debitRpt]);
            data.setValue(rowMeta.getFieldIndex("creditrpt"), totalData[this.creditRpt]);
            data.setValue(rowMeta.getFieldIndex("yeardebitrpt"), totalData[this.yearDebitRpt]);
            data.setValue(rowMeta.getFieldIndex("yearcreditrpt"), totalData[this.yearCreditRpt]);
            data.setValue(rowMeta.getFieldIndex("enddebitrpt"), totalData[this.endDebitRpt]);
            data.setValue(rowMeta.getFieldIndex("endcreditrpt"), totalData[this.endCreditRpt]);
        }
        builder.append(data);

        return builder.build();
    }
}
