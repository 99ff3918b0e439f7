/*
 * Builds one level of an account-balance summary tree. Each node keeps a running sum row, adds
 * leaf rows or child summaries into it, and getAllData returns that row followed by its
 * descendants' rows. The context and tracer are read at construction. Subclasses override
 * enhanceChildData, enhanceSumData, setLeafData and sumChildData to stamp group keys and row
 * types. getAllData recurses depth-first into the children, chooses between direct summing and a
 * multi-level rebuild through TreeDataCollectService, and finally closes the node, so it is meant
 * to run once per node.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalActionTracer;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.AbstractSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.collect.TreeDataCollectService;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

public abstract class AbstractAccBalNode extends AbstractSumTreeNode<Object, IBalanceRow, List<BalanceRow>> {
	protected final AccBalQueryContext context;
	private final Object value;
	private final AccBalActionTracer tracer;
	/**
	 * Created in the constructor. It becomes null when enhanceSumData drops the row for failing
	 * the amount check, or when the multi-level branch hands summary rows to the rebuilt levels.
	 */
	protected BalanceRow mySumRow;

	public AbstractAccBalNode(Object value) {
		// A current AccBalQueryContext must already be set before any node is constructed, because
		// the sum row is created from it here.
		this.context = AccBalQueryContext.getCurrent();
		this.tracer = AccBalActionTracer.get();
		this.value = value;
		mySumRow = BalanceRow.create(this.context);
		tracer.logCreatingNode(this);
	}

	protected void enhanceChildData(BalanceRowList childRows) {
		// Sets the child's sum row parent id to this node's row id. Nothing is set once mySumRow
		// is null, for example after the multi-level branch.
		if (mySumRow != null)
			childRows.getSumData().setPid(mySumRow.getRowId());
	}

	/**
	 * With children, the row is flagged as a sum row. Without children, its amounts are checked
	 * with the getters derived from the query parameter. A failing row is dropped (null is
	 * returned) and the row limit is incremented, giving back the slot the factory's tryDecrement
	 * took.
	 */
	protected BalanceRow enhanceSumData(BalanceRow mySumRow, List<BalanceRow> childRows) {
		if (mySumRow != null) {
			StateChart stateChart = context.getStateChart();
			if (!childRows.isEmpty())
				mySumRow.setSumRow(true);
			else {
				MulOrgQPRpt queryParam = context.getQueryParam();
				List<Function<BalanceRow, BigDecimal>> amtGetters = CollectUtils.getCheckAmtGetters(queryParam);
				if (!CollectUtils.checkAmt(mySumRow, amtGetters)) {
					mySumRow = null;
					context.getRowLimit().increment();
				} else if (stateChart.isShowRptCurr())
					CollectUtils.setRptAmt(mySumRow, context.getRptRate());
			}
			if (mySumRow != null) {
				Class<? extends ISumNode> childType = this.getChildType();
				// A row whose children are detail groups is not a link row.
				if (DetailGroupNode.class.equals(childType) && CollectionUtils.isNotEmpty(childRows))
					mySumRow.setLink(false);
			}
		}
		return mySumRow;
	}

	protected void sumChildData(BalanceRow mySumRow, BalanceRowList singleChildData) {
		CollectUtils.sumAmtTo(mySumRow, singleChildData.getSumData(), context.getStateChart());
	}

	@Override
	protected void setLeafData(IBalanceRow balanceRow) {
		CollectUtils.sumAmtTo(mySumRow, balanceRow, context.getStateChart());
		mySumRow.setDetailRow(true);
	}

	@Override
	public List<BalanceRow> getAllData() {
		List<BalanceRow> res = new LinkedList<>();
		Map<Object, ISumNode<IBalanceRow, List<BalanceRow>>> children = getChildren();
		// 若未指定下级类型或显示的下级维度只有一层，直接求和
		Class<? extends AbstractAccBalNode> childType = ((AccSumTreeNodeFactory) this.getNodeFactory())
				.getNodeType(this.getLevel() + 1);
		StateChart stateChart = context.getStateChart();
		// No child level, or a child level that is shown as one layer, means child results are
		// summed straight into this node's row.
		if (childType == null || !TreeDataCollectService.showMultiLevelNode(childType, stateChart))
			children.forEach((value, childNode) -> {
				BalanceRowList childRows = new BalanceRowList(value, childNode.getAllData());
				// Empty child results add nothing and are not linked.
				if (CollectionUtils.isNotEmpty(childRows.getAllData())) {
					enhanceChildData(childRows);
					sumChildData(mySumRow, childRows);
				}
				res.addAll(childRows.getAllData());
			});
		else {
			List<BalanceRowList> data = new LinkedList<>();
			children.forEach((childValue, childNode) -> data.add(new BalanceRowList(childValue, childNode.getAllData())));
			// 多层数据由下级重新构建，本节点不再保留汇总行
			this.mySumRow = null;
			tracer.logBuildingMultiLevelData(this, data); // logging

            // Runs after mySumRow was nulled, so the base enhanceChildData sets no parent id here;
            // subclass overrides still stamp their fields on every rebuilt row.
            List<BalanceRowList> multiLevelData = TreeDataCollectService.buildMultiLevelData(
                    childType,
                    data,
                    context);
            multiLevelData.forEach(rowList -> {
            	this.enhanceChildData(rowList);
            	res.addAll(rowList.getAllData());
            });
		}
		// The root contributes no row of its own.
		if (!(this instanceof RootNode)) {
			mySumRow =  enhanceSumData(mySumRow, res);
			if (mySumRow != null) {
				// Example: a single child row with the EMPTY detail group carries the same data as
				// this row, so the child is dropped and this row becomes the detail row itself.
				if (DetailGroupNode.class.equals(childType) && res.size() == 1 &&
					res.get(0).getBalDetailGroup().equals(BalDetailGroup.EMPTY)) {
						res.clear();
						mySumRow.setSumRow(false);
						mySumRow.setDetailRow(true);
				}
				// The summary row goes first so it precedes the rows it sums.
				res.add(0, mySumRow);
			}
		}
        tracer.logReturnData(this, res); // logging

		close();
		return res;
	}
	@Override
	public Object getValue() {
		return value;
	}

}
