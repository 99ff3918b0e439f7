package kd.fi.gl.accsys;

import java.io.Serializable;

/**
 * One account book of an org and book type, as the accounting system holds it.
 */
public class AccountBookInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long id;
    private final long orgId;
    private final boolean isendinit;
    private final long periodTypeId;
    private long bookTypeId;
    private long curPeriodId;
    private String enable;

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
        return specifiedPeriodId != 0L ? specifiedPeriodId : curPeriodId;
    }

    /** "1" for an enabled book, "0" for a disabled one. */
    public String getEnable() {
        return enable;
    }
}
