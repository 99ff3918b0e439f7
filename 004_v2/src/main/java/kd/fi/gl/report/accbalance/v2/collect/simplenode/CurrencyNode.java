/*
 * Sums the balances of one currency in the account-balance tree, with the currency id as the node
 * value. Rows coming up from children keep their org but have their account set to 0. The node's
 * own sum row becomes a currency summary with no org, account or detail group.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.util.List;

import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;

/**
 * Node for one currency; every row beneath it is regrouped under this currency.
 */
public class CurrencyNode extends AbstractAccBalNode {

    public CurrencyNode(long currencyId) {
        super(currencyId);
    }

    @Override
    protected void enhanceChildData(BalanceRowList childRows) {
        super.enhanceChildData(childRows);
        childRows.getAllData().forEach(r -> r.setBalSumGroup(BalSumGroup.createGrp(context,
                r.getBalSumGroup().getOrgId(), 0L, (Long) getValue())));
    }

    @Override
    protected BalanceRow enhanceSumData(BalanceRow mySumRow, List<BalanceRow> childRows) {
        mySumRow = super.enhanceSumData(mySumRow, childRows);
        if (mySumRow != null) {
            mySumRow.setBalSumGroup(BalSumGroup.createGrp(context, 0L, 0L, (Long) getValue()));
            mySumRow.setBalDetailGroup(BalDetailGroup.EMPTY);
            mySumRow.setRowType(RowType.CURRENCY_SUMMARY);
            // It counts as a detail-sum row when nothing sits below it or when its children are
            // detail-group nodes; getChildType checks only the first child.
            mySumRow.setDetailSumRow(childRows.isEmpty() || getChildType() == DetailGroupNode.class);
        }
        return mySumRow;
    }
}
