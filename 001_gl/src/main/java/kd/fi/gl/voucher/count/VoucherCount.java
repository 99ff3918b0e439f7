/*
 * Value key for one voucher counter: equals and hashCode cover all eight fields, so instances work
 * as map keys. VoucherCountHelper relies on this to add stored counter rows with equal keys
 * together.
 */
package kd.fi.gl.voucher.count;

import java.util.Date;
import java.util.Objects;

/**
 * The key of one voucher counter: the vouchers of one org, book type, period and booked date with
 * the same status, check and post flags and source type are counted together.
 */
public class VoucherCount {
    private final long org;
    private final long booktype;
    private final long period;
    /**
     * May be null; equals and hashCode then use null in place of the millisecond value.
     */
    private final Date bookedDate;
    private final String billSatus;
    private final boolean isCheck;
    private final boolean isPost;
    private final String sourceType;

    public VoucherCount(long org, long booktype, long period, Date bookedDate, String billSatus, boolean isCheck,
            boolean isPost, String sourceType) {
        this.org = org;
        this.booktype = booktype;
        this.period = period;
        this.bookedDate = bookedDate;
        this.billSatus = billSatus;
        this.isCheck = isCheck;
        this.isPost = isPost;
        this.sourceType = sourceType;
    }

    public long getOrg() {
        return org;
    }

    public long getBooktype() {
        return booktype;
    }

    public long getPeriod() {
        return period;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public String getBillSatus() {
        return billSatus;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public boolean getIsPost() {
        return isPost;
    }

    public String getSourceType() {
        return sourceType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VoucherCount)) {
            return false;
        }
        VoucherCount other = (VoucherCount) o;
        // Dates compare by getTime() rather than Date.equals, so equal instants match whichever
        // Date subclass holds them. For example, two rows booked at the same millisecond give
        // equal keys.
        return org == other.org && booktype == other.booktype && period == other.period
                && Objects.equals(bookedDate == null ? null : bookedDate.getTime(),
                        other.bookedDate == null ? null : other.bookedDate.getTime())
                && Objects.equals(billSatus, other.billSatus) && isCheck == other.isCheck && isPost == other.isPost
                && Objects.equals(sourceType, other.sourceType);
    }

    @Override
    public int hashCode() {
        // Hashes the same millisecond value that equals compares, so keys that are equal always
        // hash alike.
        return Objects.hash(org, booktype, period, bookedDate == null ? null : bookedDate.getTime(), billSatus,
                isCheck, isPost, sourceType);
    }

    @Override
    public String toString() {
        // The date prints through Date.toString in the JVM's default time zone, while equality
        // uses the instant.
        return "VoucherCount{org=" + org + ", booktype=" + booktype + ", period=" + period + ", bookedDate="
                + bookedDate + ", billStatus=" + billSatus + ", isCheck=" + isCheck + ", isPost=" + isPost
                + ", sourceType=" + sourceType + "}";
    }
}
