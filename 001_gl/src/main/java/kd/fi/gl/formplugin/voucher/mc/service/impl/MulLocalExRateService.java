/*
 * Adapts the general voucher-edit exchange-rate service to multi-local currency by forwarding each
 * call to the form service bound to the argument's view, where the handlers do the work.
 */
package kd.fi.gl.formplugin.voucher.mc.service.impl;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.gl.formplugin.voucher.VoucherEditView;
import kd.fi.gl.formplugin.voucher.args.EntryExRateArg;
import kd.fi.gl.formplugin.voucher.args.EntryGridBindDataExRateArg;
import kd.fi.gl.formplugin.voucher.mc.service.MCVoucherFormService;
import kd.fi.gl.formplugin.voucher.service.IVoucherEditExRateService;

public class MulLocalExRateService implements IVoucherEditExRateService {

    @Override
    public void updateExRateType(EntryExRateArg arg) {
        // The form service is looked up from the argument's view on each call rather than held in
        // a field.
        MCVoucherFormService.get(arg.getView()).setExRateType(arg);
    }

    @Override
    public void updateExRateType(EntryGridBindDataExRateArg arg) {
        MCVoucherFormService.get(arg.getView()).setExRateType(arg);
    }

    @Override
    public void updateExRate(EntryExRateArg arg) {
        MCVoucherFormService.get(arg.getView()).setExRate(arg);
    }

    @Override
    public boolean isExistsForeignCurrencyEntry(VoucherEditView voucherEditView, DynamicObjectCollection entries) {
        return MCVoucherFormService.get(voucherEditView).isExistsForeignCurrencyEntry(entries);
    }
}
