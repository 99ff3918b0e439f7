package kd.fi.gl.formplugin.voucher.args;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.formplugin.voucher.VoucherEditView;

/**
 * An entry row being bound to the entry grid: the row's data entity, its currency and the rate
 * date.
 */
public class EntryGridBindDataExRateArg {

    private final VoucherEditView view;

    private final DynamicObject entry;

    private final Long currencyId;

    private final Date exRateDate;

    /**
     * Unlike EntryExRateArg, this carries the entry's data entity and its currency instead of a
     * row index; the currency id may be null.
     */
    public EntryGridBindDataExRateArg(VoucherEditView view, DynamicObject entry, Long currencyId, Date exRateDate) {
        this.view = view;
        this.entry = entry;
        this.currencyId = currencyId;
        this.exRateDate = exRateDate;
    }

    public VoucherEditView getView() {
        return view;
    }

    public DynamicObject getEntry() {
        return entry;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public Date getExRateDate() {
        return exRateDate;
    }
}
