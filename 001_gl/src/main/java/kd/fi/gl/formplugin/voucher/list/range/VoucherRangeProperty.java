/*
 * Identifies one group of vouchers by accounting organisation, period and booked date. Ranges
 * compare these values to decide whether consecutive counted rows belong together, so equality and
 * hashing cover all three fields. Jackson rebuilds instances through the annotated constructor
 * when cached ranges are read back.
 */
package kd.fi.gl.formplugin.voucher.list.range;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Objects;

public class VoucherRangeProperty {

    /** 核算主体 */
    private final long orgId;
    /** 所属期间 */
    private final long periodId;
    /** 记账日期 */
    private final Date bookedDate;

    @JsonCreator
    public VoucherRangeProperty(@JsonProperty("orgId") long orgId,
            @JsonProperty("periodId") long periodId, @JsonProperty("bookedDate") Date bookedDate) {
        this.orgId = orgId;
        this.periodId = periodId;
        this.bookedDate = bookedDate;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VoucherRangeProperty that = (VoucherRangeProperty) o;
        // Booked dates compare null-safely; two rows with equal org and period but different dates
        // start separate ranges.
        return orgId == that.orgId && periodId == that.periodId
                && Objects.equals(bookedDate, that.bookedDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgId, periodId, bookedDate);
    }
}
