package kd.fi.gl.voucher.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * Base of the voucher operation plug-ins: loads the voucher fields every voucher action needs and
 * names the action (submit, audit, post, delete…) that the operation performs on the vouchers.
 */
public abstract class AbstractVoucherServicePlugIn extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keys = e.getFieldKeys();
        keys.add("billno");
        keys.add("billstatus");
        keys.add("book");
        keys.add("booktype");
        keys.add("period");
        keys.add("sourcetype");
        keys.add("ispost");
    }

    /** The voucher action of the operation, e.g. "post". */
    protected abstract String getVoucherAction();
}
