package kd.fi.gl.accsys;

/**
 * An account book of the accounting system: the book of one org and book type.
 */
public class AccountBookInfo {
    private final long id;
    private final long periodTypeId;

    AccountBookInfo(long id, long periodTypeId) {
        this.id = id;
        this.periodTypeId = periodTypeId;
    }

    public long getId() {
        return id;
    }

    public long getPeriodTypeId() {
        return periodTypeId;
    }
}
