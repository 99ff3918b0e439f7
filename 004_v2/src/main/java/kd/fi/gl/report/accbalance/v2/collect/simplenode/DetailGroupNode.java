/*
 * Tree level for one detail group, built from measure unit, assist group and common assists. Its
 * summary row takes that group as key and the DETAIL_SUMMARY type. Leaf rows are added with
 * CollectUtils.sumTo rather than sumAmtTo.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.util.List;

import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;

public class DetailGroupNode extends AbstractAccBalNode {

    public DetailGroupNode(BalDetailGroup detailGrp) {
        super(detailGrp);
    }
    @Override
    protected BalanceRow enhanceSumData(BalanceRow mySumRow, List<BalanceRow> childRows) {
        // The base method may return null for a dropped row, so the group and type are only set on
        // a kept row.
        mySumRow =  super.enhanceSumData(mySumRow, childRows);
        if (mySumRow != null) {
            mySumRow.setBalDetailGroup((BalDetailGroup) getValue());
            mySumRow.setRowType(RowType.DETAIL_SUMMARY);
        }
        return mySumRow;
    }

    @Override
    protected void setLeafData(IBalanceRow balanceRow) {
        CollectUtils.sumTo(mySumRow, balanceRow, context.getStateChart());
        mySumRow.setDetailRow(true);
    }
   
}
