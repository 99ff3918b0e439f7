/*
 * Account level of the tree, keyed by the displayed long number while also holding the account
 * master id. It restamps every descendant row's sum group with this account, using the queried
 * currency under a foreign-currency query. Its own summary row becomes an ACCT_SUMMARY
 * leaf-account row. Amounts are added by its private sumTo, which selects the local, foreign and
 * report amount families from the state chart.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.util.List;

import kd.fi.gl.report.CurType;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.collect.TreeDataCollectService;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

public class LeafAccountNode extends AbstractAccBalNode{
    private final Long acctMid;
    private final StateChart stateChart;
    /**
     * Holds the queried currency when the currency type is FOREIGN, otherwise 0, which means each
     * row keeps its own currency.
     */
    private final Long foreignCurrency;

    public LeafAccountNode(Long acctMid, String acctLongNum) {
        super(acctLongNum);
        this.acctMid = acctMid;
        AccBalQueryContext context = AccBalQueryContext.getCurrent();
        MulOrgQPRpt queryParam = context.getQueryParam();
        foreignCurrency = queryParam.getCurType() == CurType.FOREIGN ?
            queryParam.getCurrency() : 0L;
        stateChart = context.getStateChart();
    }

    @Override
    protected void setLeafData(IBalanceRow balanceRow) {
        sumTo(mySumRow, balanceRow, stateChart);
        mySumRow.setDetailRow(true);
    }

    @Override
    protected void enhanceChildData(BalanceRowList childRows) {
        super.enhanceChildData(childRows);
        // When both currency and org tree are shown, the parent id the base class just set is
        // overwritten with 0.
        if (stateChart.isShowCurrency() && stateChart.isShowOrgTree())
            childRows.getSumData().setPid(0);
        childRows.getAllData().forEach(r -> {    
            BalSumGroup oriGrp = r.getBalSumGroup();
            // Example: foreignCurrency 0 keeps the row's own currency and org, with the account
            // replaced. A nonzero value forces that currency onto every row.
            r.setBalSumGroup(BalSumGroup.createGrp(context, oriGrp.getOrgId(), this.acctMid,
                foreignCurrency != 0 ? foreignCurrency : oriGrp.getCurrencyId()));
            r.setAcctLongNum((String) getValue());
        });
        
        Class<? extends AbstractAccBalNode> childType = ((AccSumTreeNodeFactory) this.getNodeFactory()).
                getNodeType(this.getLevel() + 1);
        // A child level shown as multiple layers marks the child's sum row as a leaf-account row.
        if (childType != null && TreeDataCollectService.showMultiLevelNode(childType, context.getStateChart()))
            childRows.getSumData().setLeafAcctRow(true);
    }

    @Override
    protected BalanceRow enhanceSumData(BalanceRow mySumRow, List<BalanceRow> childRows) {
        mySumRow = super.enhanceSumData(mySumRow, childRows);
        if (mySumRow != null) {
            BalSumGroup grp;
            // In currency-plus-org-tree mode the row is not a sum row and is keyed under the
            // query's porg. Otherwise the org part of the key is 0.
            if (stateChart.isShowCurrency() && stateChart.isShowOrgTree()) {
                mySumRow.setSumRow(false);
                long pOrg = AccBalQueryContext.getCurrent().getQueryParam().getPorg();
                grp = BalSumGroup.createGrp(context, pOrg, acctMid, foreignCurrency);
            } else {
                grp = BalSumGroup.createGrp(context, 0L, acctMid, foreignCurrency);
            }
            mySumRow.setBalSumGroup(grp);
            mySumRow.setBalDetailGroup(BalDetailGroup.EMPTY);
            mySumRow.setAcctLongNum((String) getValue());
            mySumRow.setLeafAcctRow(true);
            mySumRow.setRowType(RowType.ACCT_SUMMARY);
            Class<? extends ISumNode> childType = this.getChildType();
            // Counts as a detail sum row when there is no child level or the child level is detail
            // groups.
            mySumRow.setDetailSumRow(childType == null || childType.equals(DetailGroupNode.class));
        }
        return mySumRow;
    }

    @Override
    protected void sumChildData(BalanceRow sumData, BalanceRowList singleChildData) {
        sumTo(sumData, singleChildData.getSumData(), stateChart);
    }

    private static void sumTo(BalanceRow sumData, IBalanceRow sourceData, StateChart stateChart) {
        // The count is always added. Each currency family is added only when the state chart
        // enables it.
        sumData.addCount(sourceData.getCount());
        if (stateChart.isQueryLocalCurrency()) {
            sumData.addBeginLocal(sourceData.getBeginLocal());
            sumData.addCreditLocal(sourceData.getCreditLocal());
            sumData.addDebitLocal(sourceData.getDebitLocal());
            sumData.addYearCreditLocal(sourceData.getYearCreditLocal());
            sumData.addYearDebitLocal(sourceData.getYearDebitLocal());
            sumData.addEndLocal(sourceData.getEndLocal());
        }
        if (stateChart.isForeignCurr()) {
            sumData.addBeginFor(sourceData.getBeginFor());
            sumData.addCreditFor(sourceData.getCreditFor());
            sumData.addDebitFor(sourceData.getDebitFor());
            sumData.addYearCreditFor(sourceData.getYearCreditFor());
            sumData.addYearDebitFor(sourceData.getYearDebitFor());
            sumData.addEndFor(sourceData.getEndFor());
        }
        // Report amounts are read through a cast, so sources that are not BalanceRow contribute
        // none.
        if (stateChart.isShowRptCurr() && sourceData instanceof BalanceRow) {
            sumData.addBeginRpt(((BalanceRow) sourceData).getBeginRpt());
            sumData.addCreditRpt(((BalanceRow) sourceData).getCreditRpt());
            sumData.addDebitRpt(((BalanceRow) sourceData).getDebitRpt());
            sumData.addYearCreditRpt(((BalanceRow) sourceData).getYearCreditRpt());
            sumData.addYearDebitRpt(((BalanceRow) sourceData).getYearDebitRpt());
            sumData.addEndRpt(((BalanceRow) sourceData).getEndRpt());
        }
    }
}
