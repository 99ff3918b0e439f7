/*
 * Stand-in for the finance base library's account-book helper: a book's multi-local-currency fields
 * (those the enabled local-currency configs add to gl_accountbook), and whether books have business.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;

public class AccountBookUtil {
    private static final String BOOK = "gl_accountbook";

    /** The book's currency and rate-table field of each config, in the configs' order. */
    public static List<String> getCurAndExRateTableFields() {
        List<String> fields = new ArrayList<>();
        for (LocalCurrencyConfigVO config : LocalCurrencyConfigService.getCurrencyConfigByEntityId(BOOK)) {
            fields.add(config.getCurrencyField());
            fields.add(config.getExRateField());
        }
        return fields;
    }

    /** Whether any of the books has vouchers or balances (of its org and book type). */
    public static boolean isHaveBiz(Set<Long> bookIds) {
        for (DynamicObject book : QueryServiceHelper.query(BOOK, "org, bookstype", new QFilter[]{new QFilter("id", "in", bookIds)})) {
            QFilter[] filters = {new QFilter("org", "=", book.getLong("org")), new QFilter("booktype", "=", book.getLong("bookstype"))};
            if (QueryServiceHelper.exists("gl_voucher", filters) || QueryServiceHelper.exists("gl_balance", filters)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the book's multi-local-currency switch or one of its currency and rate-table fields differs from the stored book. */
    public static boolean isChangedMulLocalCurrencyFields(DynamicObject accountBook) {
        List<String> fields = getCurAndExRateTableFields();
        StringBuilder select = new StringBuilder("enablemullocalcur");
        fields.forEach(f -> select.append(", ").append(f));
        DynamicObject stored = QueryServiceHelper.queryOne(BOOK, select.toString(),
                new QFilter[]{new QFilter("id", "=", accountBook.getPkValue())});
        if (stored == null) {
            return false;
        }
        if (stored.getBoolean("enablemullocalcur") != accountBook.getBoolean("enablemullocalcur")) {
            return true;
        }
        for (String field : fields) {
            if (!Objects.equals(stored.getLong(field), accountBook.getLong(field + "_id"))) {
                return true;
            }
        }
        return false;
    }
}
