/*
 * Blocks the antiaudit, antipost, cancel and delete actions for vouchers whose intercompany
 * notices the counterpart org has already turned into vouchers. NoticeUtils first narrows the
 * batch to the vouchers relevant for the configured action. A SQL join of the notice table with
 * the tracker table then finds which of those vouchers have a notice used as a tracked source
 * bill. Each matching entity gets an error that names the current operation. Any other action, or
 * an empty batch, returns without querying.
 */
package kd.fi.gl.voucher.validate;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.gl.notice.NoticeUtils;
import kd.fi.gl.util.GLApp;

public class VoucherNoticeValidator extends AbstractValidator {
    /**
     * The only action codes this validator checks; the constructor argument is matched against
     * them.
     */
    private static final Set<String> captureActions = ImmutableSet.of(
            "antiaudit",
            "antipost",
            "cancel",
            "delete"
    );
    private final String voucherAction;
    
    public VoucherNoticeValidator(String voucherAction) {
        this.voucherAction = voucherAction;
    }

    @Override
    public void validate() {
        // Exits early, before any database access, for actions not in the set or for an empty
        // batch.
        if (!captureActions.contains(voucherAction) || ArrayUtils.isEmpty(this.dataEntities)) {
            return;
        }
        DynamicObject[] voucherDyns = Arrays.stream(this.dataEntities).map(ExtendedDataEntity::getDataEntity)
                .toArray(DynamicObject[]::new);
        Set<Long> filterVouchersForNotice = NoticeUtils.preFilterVouchersForNotice(voucherDyns, this.voucherAction);
        if (filterVouchersForNotice.isEmpty()) {
            return;
        }
        // The query runs only when the pre-filter leaves at least one voucher.
        Set<Long> voucherIds = this.findVoucherGeneratedVoucherIds(filterVouchersForNotice);
        if (voucherIds.isEmpty()) {
            return;
        }
        for (ExtendedDataEntity dataEntity:this.dataEntities) {
            // Matching uses getBillPkId, which must equal the voucher ids returned by the query.
            if(voucherIds.contains(dataEntity.getBillPkId())){
                // The operation name is inserted into the message, so the text follows whichever
                // action is being validated.
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("存在往来通知单已被对方组织生成凭证，不能%s。",
                        "VoucherNoticeValidator_0",
                        GLApp.instance.oppluginModule()), getOperationName()));
            }
        }
    }

    /**
     * Returns the given voucher ids that have a notice row joined to at least one tracker row
     * whose source bill is that notice. Ids linked through several tracker rows collapse into one
     * set entry.
     */
    public Set<Long> findVoucherGeneratedVoucherIds(Set<Long> voucherIds) {
        Set<Long> result = new HashSet<>(2);
        SqlBuilder sqlBuilder = new SqlBuilder()
                .append("SELECT N.FVOUCHERID AS FVOUCHERID FROM T_GL_ACNOTICE N INNER JOIN T_AI_DAPTRACKER D ON N.FID = D.FSOURCEBILLID ")
                .appendIn("WHERE N.FVOUCHERID", voucherIds.toArray());
        // Queries the "fi" route directly with SQL rather than through the ORM.
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("fi"), sqlBuilder)) {
            for (Row row : dataSet) {
                result.add(row.getLong("FVOUCHERID"));
            }
        }
        return result;
    }
}
