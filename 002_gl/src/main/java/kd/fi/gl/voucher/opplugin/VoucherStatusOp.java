package kd.fi.gl.voucher.opplugin;

import kd.bos.context.OperationContext;

/**
 * A voucher status operation (submit, antiaudit, antipost, cancel…): its voucher action is the
 * operation's own key, so that the base plug-in keeps the balances in step with the status it sets.
 */
public class VoucherStatusOp extends AbstractVoucherServicePlugIn {

    @Override
    protected String getVoucherAction() {
        // The action is the key of the operation running on this thread, e.g. "submit".
        return OperationContext.get().getOperationKey();
    }
}
