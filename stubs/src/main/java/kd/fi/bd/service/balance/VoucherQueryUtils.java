/*
 * Stand-in for the finance base library's voucher query helper. enhanceFilters would add the
 * voucher entry table's redundant header columns to the filters; the entry table here carries no
 * such columns, so it gives the list's filters back without their empty slots.
 */
package kd.fi.bd.service.balance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class VoucherQueryUtils {
    public static QFilter[] enhanceFilters(QFilter[] filters, boolean selectEntry, MainEntityType entityType) {
        return filters == null ? new QFilter[0] : Arrays.stream(filters).filter(Objects::nonNull).toArray(QFilter[]::new);
    }

    /** Whether voucher entries carry the redundant org, book type and period columns to filter on. */
    public static boolean isEntryRedundantFilterEnable() {
        return EntitySql.columns("t_gl_voucherentry").containsAll(java.util.Arrays.asList("forgid", "fbooktypeid", "fperiodid"));
    }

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

    public static boolean exists(QFilter[] filters) {
        return QueryServiceHelper.exists("gl_voucher", filters);
    }
}
