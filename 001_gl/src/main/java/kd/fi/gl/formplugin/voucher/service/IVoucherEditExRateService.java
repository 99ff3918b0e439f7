/*
 * Declares the exchange-rate operations a voucher edit form delegates: setting the rate type and
 * the rate on a row, setting the rate type during grid binding, and detecting foreign-currency
 * entries.
 */
package kd.fi.gl.formplugin.voucher.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.gl.formplugin.voucher.VoucherEditView;
import kd.fi.gl.formplugin.voucher.args.EntryExRateArg;
import kd.fi.gl.formplugin.voucher.args.EntryGridBindDataExRateArg;

public interface IVoucherEditExRateService {

    void updateExRateType(EntryExRateArg arg);

    void updateExRateType(EntryGridBindDataExRateArg arg);

    void updateExRate(EntryExRateArg arg);

    /**
     * 分录存在单据原币延伸币别
     */
    boolean isExistsForeignCurrencyEntry(VoucherEditView voucherEditView, DynamicObjectCollection entries);
}
