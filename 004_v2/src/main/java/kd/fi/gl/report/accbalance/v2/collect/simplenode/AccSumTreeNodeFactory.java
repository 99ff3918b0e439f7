/*
 * Defines the tree's dimension levels as three parallel lists indexed by level: node class, node
 * creator and grouping-key extractor. Level 0 is the root and level 1 the account. Currency, org
 * and detail-group levels follow, each added only when the state chart asks for it.
 * createChildNode picks the creator for the parent's level plus one and charges the context's row
 * limit for every non-root node. extractChildValue gives the key under which a source row is
 * grouped at the next level, and getNodeType lets nodes look up their child dimension.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.INodeFactory;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

public class AccSumTreeNodeFactory implements INodeFactory<Object, IBalanceRow, List<BalanceRow>> {


    /**
     * All three lists are appended together, so one index always names the same level in each.
     */
    private final List<Class<? extends AbstractAccBalNode>> nodeTypes;
    private final List<Function<IBalanceRow, AbstractAccBalNode>> nodeCreators;
    private final List<Function<IBalanceRow, Object>> valueExtractor;
    private final AccBalQueryContext context;

    public AccSumTreeNodeFactory(AccBalQueryContext context) {
    	this.context = context;
        StateChart stateChart = context.getStateChart();
        nodeTypes = new ArrayList<>();
        nodeCreators = new ArrayList<>();
        valueExtractor = new ArrayList<>();
        // 根节点固定添加
        nodeTypes.add(RootNode.class);
        nodeCreators.add(r -> new RootNode());
        valueExtractor.add(r -> null);
        // 科目节点
        nodeTypes.add(LeafAccountNode.class);
        nodeCreators.add(balRow -> {
            Tuple<Long, String> midAndLongNum = context.getShowAcctMidAndLongNum(balRow.getAccountMid());
            return new LeafAccountNode(midAndLongNum.item1, midAndLongNum.item2);
        });
        // The account key is the displayed long number, or null when needShowAcctNum rejects it.
        valueExtractor.add(balRow ->{
            Tuple<Long, String> midAndLongNum = context.getShowAcctMidAndLongNum(balRow.getAccountMid());
            return context.needShowAcctNum(midAndLongNum.item2) ? midAndLongNum.item2 :null;
        });
        if (stateChart.isShowCurrency()){
            nodeTypes.add(CurrencyNode.class);
            nodeCreators.add(r -> new CurrencyNode(r.getCurrencyId()));
            valueExtractor.add(IBalanceRow::getCurrencyId);
        }
        if (stateChart.isShowOrg()){
            nodeTypes.add(LeafOrgNode.class);
            nodeCreators.add(r -> new LeafOrgNode(r.getOrgId()));
            valueExtractor.add(IBalanceRow::getOrgId);
        }
        // A detail level exists only when quantity, common assist or assist-group data is queried.
        boolean showDetail = stateChart.isShowQty() || stateChart.isShowComAssist() || stateChart.isQueryAssgrp(); //是否有数量辅助或基础核算
        if (showDetail) {
            nodeTypes.add(DetailGroupNode.class);
            nodeCreators.add(r -> {
                // The assist group id is kept only when assist groups are queried and the account
                // needs them; otherwise 0 is used.
                boolean showAssist = stateChart.isQueryAssgrp() && context.needShowAssist(getAcctLongNum(r));
                return new DetailGroupNode(BalDetailGroup.createGrp(context, r.getMeasureUnit(),
                    showAssist? r.getAssgrpId() : 0L, r.getComAssistIds()));
            });
            // Mirrors the creator's logic so that the grouping key equals the created node's
            // value.
            valueExtractor.add(r -> {
                boolean showAssist = stateChart.isQueryAssgrp() && context.needShowAssist(getAcctLongNum(r));
                return BalDetailGroup.createGrp(context, r.getMeasureUnit(),
                    showAssist ? r.getAssgrpId() : 0L, r.getComAssistIds());
            });
        }
    }
    @Override
    public ISumNode<IBalanceRow, List<BalanceRow>> createRoot() {
        return createChildNode(null, null);
    }

    @Override
    public ISumNode<IBalanceRow, List<BalanceRow>> createChildNode(ISumNode<IBalanceRow, List<BalanceRow>> parentNode, IBalanceRow sourceRow) {
        // The root is level 0; any other node sits one below its parent.
        int childLevel = parentNode == null ? 0 : parentNode.getLevel() + 1;
        if(childLevel > valueExtractor.size())
            return null;
        // Each non-root node uses one unit of the row limit. Once the limit is exhausted, no child
        // is created and null is returned.
        if(parentNode != null && !context.getRowLimit().tryDecrement())
            return null;
        // 根据不同维度创建不同的节点
        AbstractAccBalNode childNode = nodeCreators.get(childLevel).apply(sourceRow);
        // Nodes later read their level and factory to find their child type.
        childNode.setLevel(childLevel);
        childNode.setNodeFactory(this);
        return childNode;
    }
    
    private String getAcctLongNum(IBalanceRow sourceRow) { //科目是第二关键字
        // Index 1 is the account level, so this yields the displayed long number or null.
        return (String) this.valueExtractor.get(1).apply(sourceRow);
    }

    @Override
    public Object extractChildValue(ISumNode<IBalanceRow, List<BalanceRow>> parentNode, IBalanceRow sourceRow) {
        int childLayer = parentNode.getLevel() + 1;
        // Past the last level there is no key, so the row stays on this node as leaf data.
        if(childLayer >= this.valueExtractor.size())
            return null;
        else
            return valueExtractor.get(childLayer).apply(sourceRow);
    }

    public Class<? extends AbstractAccBalNode> getNodeType(int layer){
        // Returns null beyond the last level, which AbstractAccBalNode treats as "sum directly".
        return layer < nodeTypes.size() ? nodeTypes.get(layer) : null;
    }

}
