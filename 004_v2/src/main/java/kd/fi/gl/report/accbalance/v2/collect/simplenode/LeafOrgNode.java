/*
 * Org level of the tree. It stamps its org id into the sum group of every descendant row, with
 * account and currency set to 0, and marks those rows as detail-org rows with their org long
 * number. Its own summary row becomes an ORG_SUMMARY detail sum row.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.util.List;

import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;

public class LeafOrgNode extends AbstractAccBalNode {

    public LeafOrgNode(Long org) {
        super(org);
    }

    @Override
    protected void enhanceChildData(BalanceRowList childRows) {
        super.enhanceChildData(childRows);
        childRows.getAllData().forEach(r -> {    
            // The node's org replaces whatever org the descendant row carried in its sum group.
            r.setBalSumGroup(BalSumGroup.createGrp(super.context, (Long) getValue(), 0L, 0L));
            r.setOrgLongNum(context.getEntityOrgLongNum(r.getOrgId()));
            r.setDetailOrg(true);
        });
    }

    @Override
    protected BalanceRow enhanceSumData(BalanceRow mySumRow, List<BalanceRow> childRows) {
        mySumRow = super.enhanceSumData(mySumRow, childRows);
        // Skipped when the base method dropped the row for failing the amount check.
        if (mySumRow != null) {
            Long orgId = (Long) getValue();
            mySumRow.setBalSumGroup(BalSumGroup.createGrp(super.context, orgId, 0L, 0L));
            mySumRow.setBalDetailGroup(BalDetailGroup.EMPTY);
            mySumRow.setOrgLongNum(context.getEntityOrgLongNum(orgId));
            mySumRow.setDetailOrg(true);
            mySumRow.setRowType(RowType.ORG_SUMMARY);
            mySumRow.setDetailSumRow(true);
        }
        return mySumRow;
    }
}
