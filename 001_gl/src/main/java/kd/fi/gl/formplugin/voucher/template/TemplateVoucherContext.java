package kd.fi.gl.formplugin.voucher.template;

import kd.bos.entity.datamodel.TableValueSetter;
import kd.fi.gl.formplugin.voucher.VoucherEditView;

/**
 * Rows being filled from a template: the form they go to and their values so far, by row.
 */
public class TemplateVoucherContext {

    private final VoucherEditView voucherEditView;

    /**
     * Holds the values set so far, by row. The builders read it and add to it before the rows
     * reach the form.
     */
    private final TableValueSetter valueSetter;

    public TemplateVoucherContext(VoucherEditView voucherEditView, TableValueSetter valueSetter) {
        this.voucherEditView = voucherEditView;
        this.valueSetter = valueSetter;
    }

    public VoucherEditView getVoucherEditView() {
        return voucherEditView;
    }

    public TableValueSetter getValueSetter() {
        return valueSetter;
    }
}
