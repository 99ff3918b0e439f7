package kd.fi.gl.formplugin.voucher;

import kd.bos.form.IFormView;

/**
 * The voucher edit form as its services see it: the form view, and the voucher model over the
 * form's data. A voucher template (form gl_vouchertemplate) is edited on the same form.
 */
public class VoucherEditView {

    public static final String TEMPLATE_FORM = "gl_vouchertemplate";

    private final IFormView view;

    private final VoucherEditModel voucherEditModel;

    public VoucherEditView(IFormView view) {
        this.view = view;
        // isTemplate reads only the form show parameter, so it can run before the model exists;
        // the model is told once, at construction, whether it is a template.
        this.voucherEditModel = new VoucherEditModel(view.getModel(), isTemplate());
    }

    public IFormView getView() {
        return view;
    }

    public VoucherEditModel getVoucherEditModel() {
        return voucherEditModel;
    }

    /**
     * 是否模板凭证
     */
    public boolean isTemplate() {
        // Only the form id decides; a voucher opened on any other form is not a template.
        return TEMPLATE_FORM.equals(view.getFormShowParameter().getFormId());
    }
}
