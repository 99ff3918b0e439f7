package kd.fi.gl.report.accbalance.v2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.collect.TreeNodeUtil;

/**
 * The account hierarchy of the query's account table, from the accounts' long numbers.
 */
public class AcctLevelTree {
    /**
     * Linked maps keep the long-number order of the query.
     */
    private final Map<String, Set<Long>> firstLevelNum2ChildrenMid = new LinkedHashMap<>();
    private final Map<String, List<Long>> leafLongNum2Mid = new LinkedHashMap<>();

    public static AcctLevelTree create(MulOrgQPRpt param) {
        AcctLevelTree tree = new AcctLevelTree();
        // Accounts visible to the query's org, limited to the query's account table.
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", param.getPorg())
                .and(new QFilter("accounttable", "=", param.getAccountTable()));
        // Sorted by long number, so first levels and leaves come out in account order.
        QueryServiceHelper.query("bd_accountview", "masterid, longnumber, isleaf", filter.toArray(), "longnumber")
                .forEach(acct -> {
                    String longNum = acct.getString("longnumber");
                    long mid = acct.getLong("masterid");
                    // Every account, leaf or not, goes under its first-level number, including the
                    // first-level account itself.
                    String first = TreeNodeUtil.getSubLongNumByLevel(longNum, 1, TreeNodeUtil.ACCT_LONG_NUM_SPLIT);
                    tree.firstLevelNum2ChildrenMid.computeIfAbsent(first, k -> new HashSet<>()).add(mid);
                    if (acct.getBoolean("isleaf")) {
                        // Several rows may share one long number; the master id of each is kept.
                        tree.leafLongNum2Mid.computeIfAbsent(longNum, k -> new ArrayList<>()).add(mid);
                    }
                });
        return tree;
    }

    /** First-level account number to the master ids of it and all accounts under it. */
    public Map<String, Set<Long>> getFirstLevelNum2ChildrenMid() {
        return firstLevelNum2ChildrenMid;
    }

    /** Leaf account long number to its master ids; the lists may be changed by the caller. */
    public Map<String, List<Long>> getLeafLongNum2Mid() {
        return leafLongNum2Mid;
    }
}
