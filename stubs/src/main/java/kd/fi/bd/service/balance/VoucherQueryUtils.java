/* Stand-in for the finance base library's voucher queries: reads gl_voucher through the stand-in ORM. */
package kd.fi.bd.service.balance;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class VoucherQueryUtils {
    private static final String GL_VOUCHER = "gl_voucher";

    /** The ids of the vouchers that pass the filters, in the order given; top 0 or less for all. */
    public static List<Object> queryPrimaryKeys(QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        try (DataSet ds = queryDataSet("id", filters, orderBy, top)) {
            for (Row row : ds) {
                ids.add(row.get("id"));
            }
        }
        return ids;
    }

    public static DataSet queryDataSet(String selectFields, QFilter[] filters, String orderBy, int top) {
        return QueryServiceHelper.queryDataSet(VoucherQueryUtils.class.getName(), GL_VOUCHER, selectFields, filters, orderBy, top);
    }
}
