package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Finds vouchers whose cash entries carry a main cash-flow item. Main items belong on the entries
 * opposite the cash, bank and cash-equivalent accounts, never on those accounts themselves.
 */
public class CheckCashAccHasCF {

    /**
     * The vouchers of the orgs and periods with such an entry, each as "org-booktype-period-voucherId".
     * The data-check task only reads (isRepair false).
     */
    public static List<String> checkCashAccHasCF(List<Long> orgIds, List<Long> periodIds, Boolean isRepair) {
        QFilter cashQf = new QFilter("entries.account.iscash", "=", Boolean.TRUE)
                .or("entries.account.isbank", "=", Boolean.TRUE)
                .or("entries.account.iscashequivalent", "=", Boolean.TRUE);
        QFilter[] filters = new QFilter[]{new QFilter("org", "in", orgIds), new QFilter("period", "in", periodIds),
                cashQf, new QFilter("entries.maincfitem", "!=", 0L)};
        // The set keeps each voucher once, in id order, even when the query gives it back for
        // several entries.
        Set<String> vouchers = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("gl_voucher", "id,org,booktype,period",
                filters, "id")) {
            vouchers.add(row.getLong("org") + "-" + row.getLong("booktype") + "-" + row.getLong("period") + "-"
                    + row.getLong("id"));
        }
        return new ArrayList<>(vouchers);
    }
}
