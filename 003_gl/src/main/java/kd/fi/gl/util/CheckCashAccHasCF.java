package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Finds vouchers whose cash entries carry a main cash-flow item. Main items belong on the entries
 * opposite the cash, bank and cash-equivalent accounts, never on those accounts themselves.
 */
public class CheckCashAccHasCF {

    /**
     * The vouchers of the orgs and periods with such an entry, each as "org-booktype-period-voucherId".
     * With isRepair true, the main item and its amount are also cleared from those entries.
     */
    public static List<String> checkCashAccHasCF(List<Long> orgIds, List<Long> periodIds, Boolean isRepair) {
        QFilter cashQf = new QFilter("entries.account.iscash", "=", Boolean.TRUE)
                .or("entries.account.isbank", "=", Boolean.TRUE)
                .or("entries.account.iscashequivalent", "=", Boolean.TRUE);
        QFilter[] filters = new QFilter[]{new QFilter("org", "in", orgIds), new QFilter("period", "in", periodIds),
                cashQf, new QFilter("entries.maincfitem", "!=", 0L)};
        Set<String> vouchers = new LinkedHashSet<>();
        List<Object[]> entryIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("gl_voucher", "id,org,booktype,period,entries.id entryid",
                filters, "id")) {
            vouchers.add(row.getLong("org") + "-" + row.getLong("booktype") + "-" + row.getLong("period") + "-"
                    + row.getLong("id"));
            entryIds.add(new Object[]{row.getLong("entryid")});
        }
        if (Boolean.TRUE.equals(isRepair) && !entryIds.isEmpty()) {
            DB.executeBatch(DBRoute.of("gl"),
                    "update t_gl_voucherentry set fmaincfitemid = 0, fmaincfamount = 0 where fentryid = ?", entryIds);
        }
        return new ArrayList<>(vouchers);
    }
}
