/*
 * Holds a period id together with a booked date and a business date. The full constructor and both
 * setters pass each date through DateUtil.makeDateOnDayStart, so the dates are moved to the start
 * of their day. The no-argument constructor leaves the period id at zero and both dates null until
 * they are set.
 */
package kd.fi.gl.business.vo.voucher;

import java.io.Serializable;
import java.util.Date;

import kd.fi.gl.util.DateUtil;

public class BookedDate implements Serializable {
    private static final long serialVersionUID = 3329068717156932971L;

    private long periodId;

    private Date bookedDate;

    private Date bizDate;

    public BookedDate(){

    }

    public BookedDate(long periodId, Date bookedDate, Date bizDate){
        this.periodId = periodId;
        this.bookedDate = DateUtil.makeDateOnDayStart(bookedDate);
        this.bizDate = DateUtil.makeDateOnDayStart(bizDate);
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(Date bookedDate) {
        // Setters apply the same day-start rule as the constructor, so a date set later is
        // normalized in the same way.
        this.bookedDate = DateUtil.makeDateOnDayStart(bookedDate);
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = DateUtil.makeDateOnDayStart(bizDate);
    }
}
