package kd.fi.gl.formplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Form helpers of the period-end (final processing) lists.
 */
public class FPFormUtil {
    private static final String GL_VOUCHER = "gl_voucher";

    /** Opens the voucher list in a new tab, showing only the given vouchers. */
    public static void queryCurPeriodVoucher(IFormView view, List<Object> voucherIds) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(GL_VOUCHER);
        // The list opens in a new main tab rather than inside the current view.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        List<QFilter> filters = new ArrayList<>(1);
        // The list gets this id filter as its only preset filter.
        filters.add(new QFilter("id", "in", voucherIds));
        parameter.getListFilterParameter().setQFilters(filters);
        view.showForm(parameter);
    }
}
