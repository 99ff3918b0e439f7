/* Stand-in for the finance base library's voucher queries: whether a stored voucher passes filters. */
package kd.fi.bd.service.balance;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class VoucherQueryUtils {
    public static boolean exists(QFilter[] filters) {
        return QueryServiceHelper.exists("gl_voucher", filters);
    }
}
