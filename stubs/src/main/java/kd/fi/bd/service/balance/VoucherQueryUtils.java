/* Stand-in for the finance base library's voucher query helpers. */
package kd.fi.bd.service.balance;

import kd.bos.orm.impl.EntitySql;

public class VoucherQueryUtils {
    /** Whether voucher entries carry the redundant org, book type and period columns to filter on. */
    public static boolean isEntryRedundantFilterEnable() {
        return EntitySql.columns("t_gl_voucherentry").containsAll(java.util.Arrays.asList("forgid", "fbooktypeid", "fperiodid"));
    }
}
