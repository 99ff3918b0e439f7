/*
 * Turns leaf-account row lists into one flat list in which every ancestor account of a leaf gets a
 * generated summary row. The root node from createRoot collects lists by long number through
 * addData. Its getAllData then walks each leaf up its levels and creates each ancestor row once
 * through newParent. It points each row's pid at the row one level up and adds the leaf's amounts
 * to every ancestor. Leaf lists and parent rows are merged into one map sorted by long number and
 * flattened in that order.
 */
package kd.fi.gl.report.accbalance.v2.collect.treenode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.collect.TreeNodeUtil;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;

/**
 * Builds the parent-account rows above the leaf-account row lists, from the "_"-separated long
 * numbers: each parent sums its children and comes before them, in long-number order.
 */
public class AccountTreeFactory {
    private final AccBalQueryContext context;

    public AccountTreeFactory(AccBalQueryContext context) {
        this.context = context;
    }

    public ISumNode<BalanceRowList, List<BalanceRow>> createRoot() {
        return new ISumNode<BalanceRowList, List<BalanceRow>>() {
            // Sorted by long number; a second list with the same long number replaces the first.
            private final Map<String, BalanceRowList> leaves = new TreeMap<>();

            @Override
            public int getLevel() {
                return 0;
            }

            @Override
            public void addData(BalanceRowList rows) {
                leaves.put(rows.getSumData().getAcctLongNum(), rows);
            }

            @Override
            public List<BalanceRow> getAllData() {
                // Parent rows by long number, made on first use, summing every leaf below them.
                Map<String, BalanceRow> parents = new LinkedHashMap<>();
                // Holds leaf lists and parent rows in one key space, so a single sorted pass
                // orders them together.
                Map<String, List<BalanceRow>> out = new TreeMap<>();
                leaves.forEach((longNum, rows) -> {
                    BalanceRow leafSum = rows.getSumData();
                    int level = TreeNodeUtil.getLongNumLevel(longNum, TreeNodeUtil.ACCT_LONG_NUM_SPLIT);
                    leafSum.setAccountLevel(level);
                    BalanceRow child = leafSum;
                    // Example: a level-3 leaf makes or reuses parents at levels 2 and 1; a level-1
                    // leaf gets none.
                    for (int l = level - 1; l >= 1; l--) {
                        String parentNum = TreeNodeUtil.getSubLongNumByLevel(longNum, l, TreeNodeUtil.ACCT_LONG_NUM_SPLIT);
                        int parentLevel = l;
                        // The first leaf to reach a parent fixes that parent's org and currency.
                        // parentLevel copies l because the lambda needs an effectively final
                        // value.
                        BalanceRow parent = parents.computeIfAbsent(parentNum, k -> newParent(k, parentLevel, leafSum));
                        child.setPid(parent.getRowId());
                        // Adds the leaf, not the child, so each ancestor takes every leaf's
                        // amounts once instead of also re-adding the sums of the parents below it.
                        CollectUtils.sumAmtTo(parent, leafSum, context.getStateChart());
                        child = parent;
                    }
                    out.put(longNum, rows.getAllData());
                });
                parents.forEach((num, row) -> out.put(num, new ArrayList<>(List.of(row))));
                List<BalanceRow> res = new ArrayList<>();
                out.values().forEach(res::addAll);
                return res;
            }
        };
    }

    private BalanceRow newParent(String longNum, int level, BalanceRow leafSum) {
        BalanceRow parent = BalanceRow.create(context);
        List<Long> mids = context.getEOrgAcctMidsByLongNum(longNum);
        // The master id is the first one the context has for this long number, or 0 when it has
        // none.
        long mid = mids.isEmpty() ? 0L : mids.get(0);
        parent.setBalSumGroup(BalSumGroup.createGrp(context, leafSum.getOrgId() == 0L ? 0L : leafSum.getOrgId(), mid,
                leafSum.getCurrencyId()));
        parent.setBalDetailGroup(BalDetailGroup.EMPTY);
        parent.setAcctLongNum(longNum);
        parent.setAccountLevel(level);
        parent.setSumRow(true);
        parent.setRowType(RowType.ACCT_SUMMARY);
        return parent;
    }
}
