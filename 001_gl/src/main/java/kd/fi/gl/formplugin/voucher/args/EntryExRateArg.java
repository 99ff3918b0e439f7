package kd.fi.gl.formplugin.voucher.args;

import java.util.Date;

import kd.fi.gl.formplugin.voucher.VoucherEditView;

/**
 * An entry row of the voucher edit form whose exchange-rate type or rate is to be set, with the
 * date the rate is taken on.
 */
public class EntryExRateArg {

    private final VoucherEditView view;

    private final int rowIndex;

    /**
     * The date the rate is looked up on, given by the caller rather than read from the voucher
     * here.
     */
    private final Date exRateDate;

    public EntryExRateArg(VoucherEditView view, int rowIndex, Date exRateDate) {
        this.view = view;
        this.rowIndex = rowIndex;
        this.exRateDate = exRateDate;
    }

    public VoucherEditView getView() {
        return view;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Date getExRateDate() {
        return exRateDate;
    }
}
