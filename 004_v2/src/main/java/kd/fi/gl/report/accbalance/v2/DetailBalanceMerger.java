/*
 * Keeps one query's summary rows as plain value arrays together with a read position, so that
 * successive detail batches each take the next slice. A merger is built from a DataSet with
 * create(summaryBal, algo), or rebuilt from the cache with create(queryId, algo).
 * nextSumAndDetailRows moves the position only in memory, so cache must be called afterwards for
 * the next batch to resume there. close drops the cached entry. detailRows also works on its own:
 * it sums one group's detail balances into one row per detail group.
 */
package kd.fi.gl.report.accbalance.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.ds.impl.DetailBalanceDS;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;

/**
 * Interleaves the summary rows of one first-level account (made by its summary batch) with the
 * detail rows of each (org, account, currency) group (one detail batch each): every detail batch
 * takes the summary rows up to its group's row, then that group's rows per detail group. The
 * state is kept in the distributed cache under the query id between batches.
 */
public class DetailBalanceMerger {
    private final String[] fieldNames;
    /**
     * Each array holds one summary row's values in the order of fieldNames.
     */
    private final List<Object[]> summaryRows;
    private final Algo algo;
    /**
     * Index of the first summary row not yet handed out; it only grows, and it equals
     * summaryRows.size() once all rows are out.
     */
    private int position;

    private DetailBalanceMerger(String[] fieldNames, List<Object[]> summaryRows, int position, Algo algo) {
        this.fieldNames = fieldNames;
        this.summaryRows = summaryRows;
        this.position = position;
        this.algo = algo;
    }

    static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    static String cacheKey(String queryId) {
        // The suffix keeps this entry apart from the other per-query entries under the same query
        // id, such as "#rowId" and "#PLBalance".
        return queryId + "#DetailBalanceMerger";
    }

    public static void close(String queryId) {
        getCache().remove(cacheKey(queryId));
    }

    /**
     * Reads the DataSet through once and copies each row into an array by field index, so that the
     * rows can be serialized into the cache; the position starts at 0.
     */
    public static DetailBalanceMerger create(DataSet summaryBal, Algo algo) {
        String[] names = summaryBal.getRowMeta().getFieldNames();
        List<Object[]> rows = new ArrayList<>();
        for (Row row : summaryBal) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            rows.add(values);
        }
        return new DetailBalanceMerger(names, rows, 0, algo);
    }

    /**
     * Restores the field names, rows and position saved by cache under the same query id; algo is
     * not stored and must be passed in again.
     */
    public static DetailBalanceMerger create(String queryId, Algo algo) {
        State state = SerializationUtils.deSerializeFromBase64(getCache().get(cacheKey(queryId)));
        return new DetailBalanceMerger(state.fieldNames, state.summaryRows, state.position, algo);
    }

    /**
     * Saves a snapshot of the current position; further calls to nextSumAndDetailRows are lost
     * unless cache is called again.
     */
    public void cache(String queryId) {
        getCache().put(cacheKey(queryId), SerializationUtils.serializeToBase64(new State(fieldNames, summaryRows, position)));
    }

    public RowMeta getRowMeta() {
        return new RowMeta(Arrays.asList(fieldNames));
    }

    /**
     * The summary rows up to the row of the batch's group (all the rest when no later group row
     * has amounts) and the detail rows of that group; null when no summary row is left.
     */
    public Tuple<DataSet, Iterator<BalanceRow>> nextSumAndDetailRows(AccBalQueryContext context) {
        if (position >= summaryRows.size()) {
            return null;
        }
        RowMeta rowMeta = getRowMeta();
        AccBalBatchRow batch = context.getBatchRow();
        // Only the first org, account and currency of the batch are used; a batch without currency
        // ids gives 0, which isGroupRow treats as any currency.
        long org = batch.getOrgIds().get(0);
        long acctMid = batch.getAcctMids().get(0);
        long currency = batch.getCurrencyIds().isEmpty() ? 0L : batch.getCurrencyIds().get(0);
        int match = -1;
        // The search starts at the current position, because rows before it went out with earlier
        // batches.
        for (int i = position; i < summaryRows.size() && match < 0; i++) {
            if (isGroupRow(rowMeta, summaryRows.get(i), org, acctMid, currency)) {
                match = i;
            }
        }
        // No group row is left for this batch: null is returned and the position stays put, so the
        // remaining rows stay for a later call.
        if (match < 0) {
            return null;
        }
        int end = match + 1;
        // Example: with summary rows 0 to 9, position 2 and the group row at 4, rows 2 to 4 are
        // returned and the position becomes 5. If no detail-sum row among 5 to 9 has a non-zero
        // BigDecimal value, rows 2 to 9 are returned and the position becomes 10.
        if (!hasLaterDataRow(rowMeta, end)) {
            end = summaryRows.size();
        }
        DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
        // Each stored array is copied value by value into a new row with the same meta.
        for (int i = position; i < end; i++) {
            SettableArrayRow row = new SettableArrayRow(rowMeta);
            Object[] values = summaryRows.get(i);
            for (int j = 0; j < values.length; j++) {
                row.setValue(j, values[j]);
            }
            builder.append(row);
        }
        Object[] groupRow = summaryRows.get(match);
        // The group row's rowid becomes the parent id of its detail rows; without a rowid field
        // the parent is 0.
        int pid = rowMeta.getFieldIndex("rowid") >= 0 ? ((Number) groupRow[rowMeta.getFieldIndex("rowid")]).intValue() : 0;
        // The position moves only after the slice is built.
        position = end;
        // The detail rows are grouped by the batch's own org, account and currency, not by the
        // values on the matched summary row.
        return new Tuple<>(builder.build(), detailRows(context, new BalSumGroup(org, acctMid, currency), pid).iterator());
    }

    /**
     * A row matches only when it is flagged as a detail-sum row and its acctmid equals the batch
     * account. The org is compared only if the meta has an org field, and the currency only if the
     * batch has one.
     */
    private boolean isGroupRow(RowMeta rowMeta, Object[] row, long org, long acctMid, long currency) {
        int orgIndex = rowMeta.getFieldIndex("org");
        int curIndex = rowMeta.getFieldIndex("currency");
        return Boolean.TRUE.equals(row[rowMeta.getFieldIndex(AccBalQueryServiceImpl.DETAIL_SUM_ROW)])
                && ((Number) row[rowMeta.getFieldIndex("acctmid")]).longValue() == acctMid
                && (orgIndex < 0 || ((Number) row[orgIndex]).longValue() == org)
                && (currency == 0L || ((Number) row[curIndex]).longValue() == currency);
    }

    /**
     * Only detail-sum rows from index from onward are checked, and only their BigDecimal values
     * count; values of other types are ignored.
     */
    private boolean hasLaterDataRow(RowMeta rowMeta, int from) {
        for (int i = from; i < summaryRows.size(); i++) {
            Object[] row = summaryRows.get(i);
            if (Boolean.TRUE.equals(row[rowMeta.getFieldIndex(AccBalQueryServiceImpl.DETAIL_SUM_ROW)])) {
                for (Object value : row) {
                    if (value instanceof java.math.BigDecimal && ((java.math.BigDecimal) value).signum() != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One row per detail group (assist group, measure unit, common assists) of the group's
     * balances, under the row pid; none when the only group is empty, as it adds nothing.
     */
    public static List<BalanceRow> detailRows(AccBalQueryContext context, BalSumGroup group, int pid) {
        // The LinkedHashMap keeps detail groups in the order their first balance arrives, and
        // balances with equal BalDetailGroup keys merge into one row.
        Map<BalDetailGroup, BalanceRow> rows = new LinkedHashMap<>();
        Iterator<IBalanceRow> data = new DetailBalanceDS(group, context).getData();
        while (data.hasNext()) {
            IBalanceRow src = data.next();
            BalDetailGroup detailGroup = BalDetailGroup.createGrp(context, src.getMeasureUnit(), src.getAssgrpId(),
                    src.getComAssistIds());
            // A group's row is made on its first balance and marked as a detail row under pid;
            // sumTo then adds each balance of the group to it, quantities included.
            BalanceRow row = rows.computeIfAbsent(detailGroup, g -> {
                BalanceRow r = BalanceRow.create(context);
                r.setBalSumGroup(group);
                r.setBalDetailGroup(g);
                r.setPid(pid);
                r.setDetailRow(true);
                return r;
            });
            CollectUtils.sumTo(row, src, context.getStateChart());
        }
        List<BalanceRow> res = new ArrayList<>(rows.values());
        // The no-zero filter runs before the empty-group check, so the list is also cleared when
        // the empty group is the only row left after filtering.
        res.removeIf(r -> !CollectUtils.checkAmt(r, CollectUtils.getCheckAmtGetters(context.getQueryParam())));
        if (res.size() == 1 && res.get(0).getBalDetailGroup().equals(BalDetailGroup.EMPTY)) {
            res.clear();
        }
        return res;
    }

    private static class State implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String[] fieldNames;
        private final List<Object[]> summaryRows;
        private final int position;

        /**
         * The outer list is copied into a new ArrayList; the row arrays themselves are shared, not
         * copied.
         */
        State(String[] fieldNames, List<Object[]> summaryRows, int position) {
            this.fieldNames = fieldNames;
            this.summaryRows = new ArrayList<>(summaryRows);
            this.position = position;
        }
    }
}
