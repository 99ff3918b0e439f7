package kd.fi.gl.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Account-book look-ups shared by the general ledger's lists and operations.
 */
public class AccountBookHelper {
    private static final AccountBookHelper INSTANCE = new AccountBookHelper();

    public static AccountBookHelper get() {
        return INSTANCE;
    }

    /**
     * The account books of the given orgs and book types, with the given properties besides org and
     * bookstype, by org and book type. The two lists need not line up; every book of one of the orgs
     * and one of the book types is returned.
     */
    public Map<Key, DynamicObject> queryAcctBooks(List<Long> orgIds, List<Long> bookTypeIds, String props) {
        Map<Key, DynamicObject> books = new HashMap<>();
        // props goes into the select list as given, after org and bookstype, so it must be a
        // comma-separated list of fields.
        for (DynamicObject book : QueryServiceHelper.query("gl_accountbook", "org, bookstype, " + props,
                new QFilter[]{new QFilter("org", "in", orgIds), new QFilter("bookstype", "in", bookTypeIds)})) {
            // If two books match one org and book type, the one read last is returned.
            books.put(new Key(book.getLong("org"), book.getLong("bookstype")), book);
        }
        return books;
    }

    /** An account book's key: its org and book type. */
    public static class Key {
        /**
         * Boxed, so keys with null parts still compare and hash through Objects.
         */
        private final Long org;
        private final Long bookType;

        public Key(Long org, Long bookType) {
            this.org = org;
            this.bookType = bookType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Key key = (Key) o;
            return Objects.equals(org, key.org) && Objects.equals(bookType, key.bookType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(org, bookType);
        }
    }

    /**
     * Whether other general-ledger data refers to the book (its org and book type) without being
     * business of the book itself: a period-end exchange-adjustment scheme or a voucher conversion
     * rule of the org for the book type.
     */
    public static boolean checkAccountBookIsRefered(DynamicObject accountBook) {
        // Reads the reference ids (org_id, bookstype_id), so the book object must carry org and
        // bookstype as references.
        long orgId = accountBook.getLong("org_id");
        long bookTypeId = accountBook.getLong("bookstype_id");
        // Exchange-adjustment schemes are checked first. Conversion rules are queried only when no
        // scheme refers to the book.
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
        // The pk is joined by its string form, e.g. pk 100 gives gl_accountbook_updateinfo_100.
        return "gl_accountbook_updateinfo_" + pk;
    }
}
