package kd.fi.gl.formplugin.voucher.list.range;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The rows, counted from zero and both ends included, that share one property (org, period and
 * booked date) in the list's order.
 */
public class VoucherRange {
    private final VoucherRangeProperty property;
    private final int startIndex;
    /**
     * Not final, unlike the start: setEndIndex can move the end.
     */
    private int endIndex;

    /**
     * Made by Jackson from the JSON names property, startIndex and endIndex, so those names must
     * stay; start 3 and end 5 cover three rows.
     */
    @JsonCreator
    public VoucherRange(@JsonProperty("property") VoucherRangeProperty property,
            @JsonProperty("startIndex") int startIndex, @JsonProperty("endIndex") int endIndex) {
        this.property = property;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public VoucherRangeProperty getProperty() {
        return property;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    @Override
    public String toString() {
        return "VoucherRange{" + "property=" + property + ", startIndex=" + startIndex + ", endIndex=" + endIndex + '}';
    }
}
