package kd.fi.gl.accsys;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the account books of the accounting system.
 */
public class AccSysUtil {

    /** The enabled account books of the given book type for the given orgs. */
    public static List<AccountBookInfo> getBookFromAccSys(Set<Long> orgIds, long bookTypeId) {
        List<AccountBookInfo> books = new ArrayList<>();
        QFilter filter = new QFilter("org", "in", orgIds).and("bookstype", "=", bookTypeId).and("enable", "=", "1");
        QueryServiceHelper.query("gl_accountbook", "id, org, isendinit", filter.toArray()).forEach(book ->
                books.add(new AccountBookInfo(book.getLong("id"), book.getLong("org"), book.getBoolean("isendinit"))));
        return books;
    }
}
