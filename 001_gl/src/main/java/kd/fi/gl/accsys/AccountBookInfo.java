package kd.fi.gl.accsys;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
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
    /**
     * These three are not final because only the seven-argument constructor sets them. The
     * four-argument one leaves 0, 0 and null.
     */
    private long bookTypeId;
    private long curPeriodId;
    private String enable;
    /** The book's account table, read from the book when first asked for unless known. */
    private Long accountTableId;

    /**
     * The account table stays null here, so it is read from the stored book on first request.
     */
    AccountBookInfo(long id, long orgId, boolean isendinit, long periodTypeId) {
        this.id = id;
        this.orgId = orgId;
        this.isendinit = isendinit;
        this.periodTypeId = periodTypeId;
    }

    AccountBookInfo(long id, long orgId, long bookTypeId, boolean isendinit, long periodTypeId, long curPeriodId, String enable) {
        this(id, orgId, isendinit, periodTypeId);
        this.bookTypeId = bookTypeId;
        this.curPeriodId = curPeriodId;
        this.enable = enable;
    }

    /** The stored book of this id (all zero when there is none). */
    public AccountBookInfo(long bookId) {
        // One query fills every field, including the account table, so getAccountTableId needs no
        // second query.
        this(bookId, book(bookId));
    }

    private AccountBookInfo(long bookId, DynamicObject book) {
        this(bookId, book.getLong("org"), book.getLong("bookstype"), book.getBoolean("isendinit"), book.getLong("periodtype"),
                book.getLong("curperiod"), book.getString("enable"));
        this.accountTableId = book.getLong("accounttable");
    }

    private static DynamicObject book(long bookId) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook",
                "org, bookstype, isendinit, periodtype, curperiod, enable, accounttable", new QFilter[]{new QFilter("id", "=", bookId)});
        // The result is never null, so the delegating constructor can read it without a check.
        return book != null ? book : new DynamicObject(new DynamicObjectType("gl_accountbook"));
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
        return bookTypeId;
    }

    public long getCurPeriodId() {
        return curPeriodId;
    }

    /** The given period, or the book's current period when none is given (0). */
    public long getCurPeriodId(long specifiedPeriodId) {
        // A period id of 0 means none was given.
        return specifiedPeriodId != 0L ? specifiedPeriodId : curPeriodId;
    }

    /** "1" for an enabled book, "0" for a disabled one. */
    public String getEnable() {
        return enable;
    }

    public long getAccountTableId() {
        // The book row is queried only on the first call. The result is kept even when it is 0, so
        // later calls do not query again.
        if (accountTableId == null) {
            accountTableId = book(id).getLong("accounttable");
        }
        return accountTableId;
    }
}
