package kd.fi.gl.accsys;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * One account book of an org and book type, as the accounting system holds it.
 */
public class AccountBookInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long id;
    private final long orgId;
    private final boolean isendinit;
    private final long periodTypeId;
    /** The book type and account table, read from the book when first asked for. */
    private long[] typeAndTable;

    AccountBookInfo(long id, long orgId, boolean isendinit, long periodTypeId) {
        this.id = id;
        this.orgId = orgId;
        this.isendinit = isendinit;
        this.periodTypeId = periodTypeId;
    }

    /** The stored book of this id (all zero when there is none). */
    public AccountBookInfo(long bookId) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "id, org, isendinit, periodtype, bookstype, accounttable",
                new QFilter[]{new QFilter("id", "=", bookId)});
        this.id = bookId;
        this.orgId = book == null ? 0L : book.getLong("org");
        this.isendinit = book != null && book.getBoolean("isendinit");
        this.periodTypeId = book == null ? 0L : book.getLong("periodtype");
        this.typeAndTable = book == null ? null : new long[]{book.getLong("bookstype"), book.getLong("accounttable")};
    }

    public long getId() {
        return id;
    }

    public long getOrgId() {
        return orgId;
    }

    /** Whether the book has finished its opening balances. */
    public boolean isIsendinit() {
        return isendinit;
    }

    public long getPeriodTypeId() {
        return periodTypeId;
    }

    public long getBookTypeId() {
        return typeAndTable()[0];
    }

    public long getAccountTableId() {
        return typeAndTable()[1];
    }

    private long[] typeAndTable() {
        if (typeAndTable == null) {
            DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "bookstype, accounttable",
                    new QFilter[]{new QFilter("id", "=", id)});
            typeAndTable = book == null ? new long[2] : new long[]{book.getLong("bookstype"), book.getLong("accounttable")};
        }
        return typeAndTable;
    }
}
