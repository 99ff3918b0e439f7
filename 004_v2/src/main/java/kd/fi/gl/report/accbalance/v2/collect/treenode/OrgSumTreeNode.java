/*
 * Places each org's row list under generated summary rows for its ancestor orgs. addData keys the
 * lists by org long number in a TreeMap. getAllData reads each org's ancestors by level from
 * levelTable and builds one row per ancestor, for levels top up to the org's level minus one. It
 * links pids upward and adds the org's summary amounts to each ancestor. Levels are renumbered so
 * that level top shows as 1, and everything is merged into one map sorted by long number and
 * flattened.
 */
package kd.fi.gl.report.accbalance.v2.collect.treenode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.common.collect.Table;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;

/**
 * The org tree: takes one row list per org and gives them under rows of their parent orgs, from
 * the orgs' common parent level down, in long-number order.
 */
public class OrgSumTreeNode {
    private final Map<Long, String> id2LongNum;
    /**
     * Read per org long number as that org's long numbers by level; the org's own level is the row
     * size minus one.
     */
    private final Table<String, Integer, String> levelTable;
    private final Map<String, Long> longNum2Id;
    private final AccBalQueryContext context;
    private final Map<String, BalanceRowList> orgRows = new TreeMap<>();

    OrgSumTreeNode(Map<Long, String> id2LongNum, Table<String, Integer, String> levelTable,
                   Map<String, Long> longNum2Id, AccBalQueryContext context) {
        this.id2LongNum = id2LongNum;
        this.levelTable = levelTable;
        this.longNum2Id = longNum2Id;
        this.context = context;
    }

    public void addData(BalanceRowList rows) {
        long orgId = rows.getSumData().getOrgId();
        // An org with no known long number is keyed by its id as text.
        orgRows.put(id2LongNum.getOrDefault(orgId, String.valueOf(orgId)), rows);
    }

    public BalanceRowList getAllData() {
        Map<String, BalanceRow> parents = new TreeMap<>();
        Map<String, List<BalanceRow>> out = new TreeMap<>();
        // Ancestors above this level get no row; a negative minimum counts as 0.
        int top = Math.max(context.getMinParentLevel(), 0);
        orgRows.forEach((longNum, rows) -> {
            BalanceRow orgSum = rows.getSumData();
            Map<Integer, String> levels = levelTable.row(longNum);
            int level = levels.isEmpty() ? 0 : levels.size() - 1;
            // Example: with top 2, an org at level 4 shows level 3, and its parents at levels 3
            // and 2 show 2 and 1.
            orgSum.setOrgLevel(level - top + 1);
            BalanceRow child = orgSum;
            for (int l = level - 1; l >= top; l--) {
                String parentNum = levels.get(l);
                int parentLevel = l - top + 1;
                BalanceRow parent = parents.computeIfAbsent(parentNum, k -> newParent(k, parentLevel, orgSum));
                child.setPid(parent.getRowId());
                CollectUtils.sumAmtTo(parent, orgSum, context.getStateChart());
                child = parent;
            }
            out.put(longNum, rows.getAllData());
        });
        parents.forEach((num, row) -> {
            // An org that is also a parent keeps its own rows under its parent row, which sums them.
            List<BalanceRow> own = out.remove(num);
            if (own != null) {
                BalanceRow ownSum = own.get(0);
                ownSum.setPid(row.getRowId());
                ownSum.setOrgLevel(row.getOrgLevel() + 1);
                // The loop only adds the orgs below this one, so this org's own sum row is added
                // here.
                CollectUtils.sumAmtTo(row, ownSum, context.getStateChart());
                // The trailing space keeps the org's own rows in the map, sorting right after its
                // parent row.
                out.put(num + " ", own);
            }
            out.put(num, new ArrayList<>(List.of(row)));
        });
        List<BalanceRow> res = new ArrayList<>();
        out.values().forEach(res::addAll);
        return new BalanceRowList(res);
    }

    private BalanceRow newParent(String longNum, int orgLevel, BalanceRow orgSum) {
        BalanceRow parent = BalanceRow.create(context);
        // The org id is 0 when the long number has no id; the account and currency come from the
        // first org that reached this parent.
        parent.setBalSumGroup(BalSumGroup.createGrp(context, longNum2Id.getOrDefault(longNum, 0L),
                orgSum.getAccountMid(), orgSum.getCurrencyId()));
        parent.setBalDetailGroup(BalDetailGroup.EMPTY);
        parent.setOrgLongNum(longNum);
        parent.setOrgLevel(orgLevel);
        parent.setSumRow(true);
        parent.setRowType(RowType.ORG_SUMMARY);
        return parent;
    }
}
