/*
 * Turns per-group lists of detail balance rows into one list that also carries multi-level summary
 * rows, built over either an org tree or an account tree. showMultiLevelNode tells a caller
 * whether a node type needs this step. buildMultiLevelData drops empty lists, feeds the rest into
 * a root node from the matching tree factory, and returns what the root's getAllData yields.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import com.google.common.collect.Table;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.AbstractAccBalNode;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.LeafAccountNode;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.LeafOrgNode;
import kd.fi.gl.report.accbalance.v2.collect.treenode.AccountTreeFactory;
import kd.fi.gl.report.accbalance.v2.collect.treenode.OrgSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.treenode.OrgTreeFactory;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * 构建多层级节点（组织树或科目树）
 */
public class TreeDataCollectService {
    /**
     * @return 传入的节点类型是否显示分层节点数据
     */
    public static boolean showMultiLevelNode(Class<? extends AbstractAccBalNode> accBalNode, StateChart stateChart) {
        // Org nodes need it only when the org tree is shown, and account nodes only when the
        // report is not limited to leaf accounts. Any other node type gets false.
        if (accBalNode.equals(LeafOrgNode.class) && stateChart.isShowOrgTree()) {
            return true;
        }
        return accBalNode.equals(LeafAccountNode.class) && !stateChart.isShowLeafAccount();
    }


    /**
     * Empty lists are removed from detailData in place, so the caller's list must be mutable and
     * is changed. The result is empty when nothing remains or the node type is neither leaf type;
     * otherwise it holds a single list.
     */
    public static List<BalanceRowList> buildMultiLevelData(Class<? extends AbstractAccBalNode> nodeType,
                                                           List<BalanceRowList> detailData, AccBalQueryContext queryContext) {
        //去掉没有数据的
        detailData.removeIf( rows -> CollectionUtils.isEmpty( rows.getAllData() ));
        if ( ! detailData.isEmpty() ){
            if (nodeType.equals(LeafOrgNode.class)) {
                return buildOrgTree(detailData, queryContext);
            }
            if (nodeType.equals(LeafAccountNode.class)) {
                return buildAccountTree(detailData, queryContext);
            }
        }
        return Collections.emptyList();
    }

    private static List<BalanceRowList> buildAccountTree(List<BalanceRowList> detailData, AccBalQueryContext context) {
        AccountTreeFactory treeFactory = new AccountTreeFactory(context);
        ISumNode<BalanceRowList, List<BalanceRow>> root = treeFactory.createRoot();
        detailData.forEach(root::addData);
        return Collections.singletonList(new BalanceRowList(root.getAllData()));
    }

    private static List<BalanceRowList> buildOrgTree(List<BalanceRowList> detailData, AccBalQueryContext context) {
        if(detailData.isEmpty()) {
            return Collections.emptyList();
        }
        // Ancestors are resolved for the orgs that have entity data as well as the orgs chosen in
        // the query.
        Set<Long> allOrgs = new HashSet<>(context.getEntityOrgIds());
        allOrgs.addAll(context.getQueryParam().getOrgs());

        ThreeTuple<Map<Long, String>, Table<String, Integer, String>, Map<String, Long>> orgTree;
        orgTree = TreeNodeUtil.getAllSuperLevelTable(context.getQueryParam().getOrgViewId(), allOrgs);
        context.setOrgLongNum2IdMap(orgTree.item3);
        // The long-number-to-id map and this common level are both stored on the context before
        // the factory creates the root.
        int commonParentLevel = TreeNodeUtil.getCommonParentLevel(new HashSet<>(orgTree.item1.values()));
        context.setMinParentLevel(commonParentLevel);
        OrgSumTreeNode root = new OrgTreeFactory(orgTree.item1, orgTree.item2, orgTree.item3, context).createRoot();
        List<BalanceRow> res = new LinkedList<>();
        detailData.forEach(root::addData);
        res.addAll(0, root.getAllData().getAllData());
        return Collections.singletonList(new BalanceRowList(res));
    }

}
