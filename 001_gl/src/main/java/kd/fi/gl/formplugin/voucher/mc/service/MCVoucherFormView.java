package kd.fi.gl.formplugin.voucher.mc.service;

import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.formplugin.voucher.VoucherEditView;

/**
 * What the voucher edit form shows of the extra local currencies.
 */
public class MCVoucherFormView {

    private final VoucherEditView view;

    public MCVoucherFormView(VoucherEditView view) {
        this.view = view;
    }

    /**
     * Shows or hides the config's entry columns: debit, credit, exchange rate and rate type.
     */
    public void setMCEntryColumnVisible(MulLocalConfig config, boolean visible) {
        // The debit, credit, rate and rate-type columns of one config are always shown or hidden
        // together.
        view.getView().setVisible(visible, config.getDebitField(), config.getCreditField(), config.getExRateField(),
                config.getExRateTypeField());
    }
}
