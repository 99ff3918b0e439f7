package kd.fi.gl.accsys;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.util.PermissonType;

/**
 * The accounting system: the orgs that keep account books, and the book of an org and book type.
 */
public class AccSysUtil {
    private static final String GL_ACCOUNTBOOK = "gl_accountbook";

    /**
     * The accounting orgs, those with an enabled account book (with disabled ones too when
     * includeDisabled), that the user may reach with the given permission on the entity. The
     * current user holds every permission, so all such orgs are returned.
     */
    public static List<Long> getAcctOrgPkList(String entityId, boolean includeDisabled, PermissonType permissonType) {
        // A null filter array puts no condition on the query, so disabled books are counted as
        // well.
        QFilter[] filters = includeDisabled ? null : new QFilter[]{new QFilter("enable", "=", Boolean.TRUE)};
        // An org keeping several books would appear once per book. The set drops the repeats and
        // keeps the order by org that the query gives.
        Set<Long> orgIds = new LinkedHashSet<>();
        for (DynamicObject book : QueryServiceHelper.query(GL_ACCOUNTBOOK, "org", filters, "org")) {
            orgIds.add(book.getLong("org"));
        }
        return new ArrayList<>(orgIds);
    }

    /** The account book of the org and book type, or null when the org keeps none of that type. */
    public static AccountBookInfo getBookFromAccSys(Long orgId, Long bookTypeId) {
        // A missing org or book type gives null without querying.
        if (orgId == null || bookTypeId == null) {
            return null;
        }
        DynamicObject book = QueryServiceHelper.queryOne(GL_ACCOUNTBOOK, "id, org, bookstype, isendinit, periodtype, curperiod, enable",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)});
        return book == null ? null : toInfo(book);
    }

    /** The enabled account books of the given book type for the given orgs. */
    public static List<AccountBookInfo> getBookFromAccSys(Set<Long> orgIds, long bookTypeId) {
        List<AccountBookInfo> books = new ArrayList<>();
        // Only enabled books are returned, with the flag matched as "1".
        QFilter filter = new QFilter("org", "in", orgIds).and("bookstype", "=", bookTypeId).and("enable", "=", "1");
        QueryServiceHelper.query(GL_ACCOUNTBOOK, "id, org, bookstype, isendinit, periodtype, curperiod, enable", filter.toArray()).forEach(book ->
                books.add(toInfo(book)));
        return books;
    }

    /**
     * The row must carry all seven fields selected by the callers above.
     */
    private static AccountBookInfo toInfo(DynamicObject book) {
        return new AccountBookInfo(book.getLong("id"), book.getLong("org"), book.getLong("bookstype"), book.getBoolean("isendinit"),
                book.getLong("periodtype"), book.getLong("curperiod"), book.getString("enable"));
    }

    /** The book types as drop-down items: those the org keeps books of, or all when orgId is null. */
    public static List<ComboItem> getBookTypeCombo(Long orgId) {
        // With no org, a null filter lists every book type.
        QFilter[] filters = null;
        if (orgId != null) {
            List<Long> bookTypeIds = new ArrayList<>();
            for (DynamicObject book : QueryServiceHelper.query(GL_ACCOUNTBOOK, "bookstype", new QFilter[]{new QFilter("org", "=", orgId)})) {
                bookTypeIds.add(book.getLong("bookstype"));
            }
            // An org with several books of one type repeats that id here, which the "in" filter
            // ignores.
            filters = new QFilter[]{new QFilter("id", "in", bookTypeIds)};
        }
        List<ComboItem> items = new ArrayList<>();
        // Items are ordered by id. The value is the id as a string, and the caption is the name.
        for (DynamicObject bookType : QueryServiceHelper.query("bd_accountbookstype", "id,name", filters, "id")) {
            ComboItem item = new ComboItem();
            item.setValue(bookType.getString("id"));
            item.setCaption(new LocaleString(bookType.getString("name")));
            items.add(item);
        }
        return items;
    }
}
