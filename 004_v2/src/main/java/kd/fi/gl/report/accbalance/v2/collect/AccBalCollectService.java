package kd.fi.gl.report.accbalance.v2.collect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.DetailBalanceMerger;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.AccSumTreeNodeFactory;
import kd.fi.gl.report.accbalance.v2.ds.impl.AccBalanceDS;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * Collects the rows of one batch: reads its balances, sums them through the account / currency /
 * org / detail-group tree, and adds the detail rows to the running total.
 */
public class AccBalCollectService {
    /**
     * Holds no state; everything comes from the context.
     */
    private static final AccBalCollectService INSTANCE = new AccBalCollectService();

    public static AccBalCollectService getInstance() {
        return INSTANCE;
    }

    public List<BalanceRow> collectSummaryData(AccBalQueryContext context, boolean withAssist) {
        List<IBalanceRow> source = new ArrayList<>();
        Iterator<IBalanceRow> data = new AccBalanceDS(context).getData();
        // Accounts with rows; the other leaf accounts may get zero rows below.
        Set<Long> usedMids = new HashSet<>();
        while (data.hasNext()) {
            IBalanceRow row = data.next();
            usedMids.add(row.getAccountMid());
            source.add(row);
        }
        // Any hide or no-zero option skips the zero rows, since they would not be shown.
        if (showsUnused(context)) {
            source.addAll(emptyRows(context, usedMids));
        }
        List<BalanceRow> rows = collect(context, source.iterator());
        // Asked with assists while the tree has no assist-group level: each detail-sum row with
        // data is followed by its rows per assist group (already in the totals through it).
        if (withAssist && !context.getStateChart().isQueryAssgrp()) {
            List<BalanceRow> withDetails = new ArrayList<>();
            for (BalanceRow row : rows) {
                withDetails.add(row);
                // Only detail-sum rows built from data get detail rows.
                if (row.isDetailSumRow() && row.getCount() > 0) {
                    List<BalanceRow> details = DetailBalanceMerger.detailRows(context, row.getBalSumGroup(), row.getRowId());
                    // Detail rows do not pass through collect, so they take the direction from
                    // their sum row.
                    details.forEach(r -> r.setAccountDc(row.getAccountDc()));
                    withDetails.addAll(details);
                }
            }
            rows = withDetails;
        }
        return rows;
    }

    /** Zero rows for the batch's accounts that have no data, when the rows list is still empty. */
    public List<BalanceRow> fillNotExistedAcctRow(List<BalanceRow> rows, AccBalQueryContext context) {
        // Only an empty batch gets zero rows; rows already there are returned unchanged.
        if (!rows.isEmpty()) {
            return rows;
        }
        return collect(context, emptyRows(context, new HashSet<>()).iterator());
    }

    private static boolean showsUnused(AccBalQueryContext context) {
        MulOrgQPRpt param = context.getQueryParam();
        return !context.getStateChart().isHideUnused() && !param.isNoZeroAmount() && !param.isNoZeroBalance()
                && !param.isNoZeroYearBal();
    }

    private static List<IBalanceRow> emptyRows(AccBalQueryContext context, Set<Long> usedMids) {
        List<IBalanceRow> rows = new ArrayList<>();
        // Org is 0 when orgs are not shown; the zero rows use the query's currency.
        long org = context.getStateChart().isShowOrg() ? context.getQueryParam().getPorg() : 0L;
        for (Long mid : context.getLeafAcctMids()) {
            if (!usedMids.contains(mid)) {
                BalanceRow row = new BalanceRow();
                row.setBalSumGroup(new BalSumGroup(org, mid, context.getQueryParam().getCurrency()));
                rows.add(row);
            }
        }
        return rows;
    }

    private List<BalanceRow> collect(AccBalQueryContext context, Iterator<IBalanceRow> source) {
        ISumNode<IBalanceRow, List<BalanceRow>> root = new AccSumTreeNodeFactory(context).createRoot();
        source.forEachRemaining(root::addData);
        List<BalanceRow> rows = root.getAllData();
        // The totals split balances by the account's direction, so it is set before they are summed.
        rows.forEach(r -> r.setAccountDc(context.getAcctDcByMid(r.getAccountMid())));
        // Each call adds its rows to the running total, so collecting the same rows twice counts
        // them twice.
        context.getTotalCollector().sumAll(rows);
        return rows;
    }
}
