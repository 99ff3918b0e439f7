package kd.fi.gl.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Account books: whether a book is in use, and the thread-cache key of a book's change summary.
 */
public class AccountBookHelper {

    /**
     * Whether other general-ledger data refers to the book (its org and book type) without being
     * business of the book itself: a period-end exchange-adjustment scheme or a voucher conversion
     * rule of the org for the book type.
     */
    public static boolean checkAccountBookIsRefered(DynamicObject accountBook) {
        long orgId = accountBook.getLong("org_id");
        long bookTypeId = accountBook.getLong("bookstype_id");
        return QueryServiceHelper.exists("gl_adjustexchangerate",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)})
                || QueryServiceHelper.exists("gl_voucher_rulecondition",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("sourceaccbooktype", "=", bookTypeId)});
    }

    /** Whether the book (its org and book type) has vouchers. */
    public static boolean checkVoucherRef(DynamicObject accountBook) {
        return QueryServiceHelper.exists("gl_voucher", new QFilter[]{new QFilter("org", "=", accountBook.getLong("org_id")),
                new QFilter("booktype", "=", accountBook.getLong("bookstype_id"))});
    }

    /** The thread-cache key under which a book's save keeps its change summary. */
    public static String genCacheKey(Object pk) {
        return "gl_accountbook_updateinfo_" + pk;
    }
}
