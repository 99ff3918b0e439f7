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

    AccountBookInfo(long id, long orgId, boolean isendinit, long periodTypeId) {
        this.id = id;
        this.orgId = orgId;
        this.isendinit = isendinit;
        this.periodTypeId = periodTypeId;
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
}
