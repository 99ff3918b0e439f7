package kd.fi.gl.accsys;

/**
 * An account book of the accounting system: the book of one org and book type.
 */
public class AccountBookInfo {
    private final long periodTypeId;

    AccountBookInfo(long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    public long getPeriodTypeId() {
        return periodTypeId;
    }
}
