/*
 * Stand-in for the finance base library's voucher query helper. enhanceFilters would add the
 * voucher entry table's redundant header columns to the filters; the entry table here carries no
 * such columns, so it gives the list's filters back without their empty slots.
 */
package kd.fi.bd.service.balance;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

public class VoucherQueryUtils {
    public static QFilter[] enhanceFilters(QFilter[] filters, boolean selectEntry, MainEntityType entityType) {
        return filters == null ? new QFilter[0] : Arrays.stream(filters).filter(Objects::nonNull).toArray(QFilter[]::new);
    }

    /** Whether voucher entries carry the redundant org, book type and period columns to filter on. */
    public static boolean isEntryRedundantFilterEnable() {
        return EntitySql.columns("t_gl_voucherentry").containsAll(java.util.Arrays.asList("forgid", "fbooktypeid", "fperiodid"));
    }
}
