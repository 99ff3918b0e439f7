package kd.fi.gl.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * Voucher helpers for forms.
 */
public class VoucherUtil {

    /** Opens the voucher of the org in the voucher form, in a new tab of the view. */
    public static void hyperVoucher(long orgId, long voucherId, IFormView view) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("gl_voucher");
        parameter.setPkId(voucherId);
        // The org is passed as the custom parameter "org" for the voucher form to read.
        parameter.setCustomParam("org", orgId);
        // Opens in a new tab of the main page rather than in the calling view.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
