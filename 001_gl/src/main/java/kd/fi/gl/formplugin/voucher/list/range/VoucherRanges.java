/*
 * Holds the row ranges that each organisation, period and booked date occupy in the sorted voucher
 * list, and picks those that overlap a page. The Builder turns ordered counts into back-to-back
 * inclusive index ranges starting at 0. The whole set round-trips through JSON so it can be kept
 * in the list cache.
 */
package kd.fi.gl.formplugin.voucher.list.range;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.util.StringUtils;

public class VoucherRanges {
    private final List<VoucherRange> ranges;

    @JsonCreator
    public VoucherRanges(@JsonProperty("ranges") List<VoucherRange> ranges) {
        this.ranges = Collections.unmodifiableList(ranges);
    }

    public List<VoucherRange> getRanges() {
        return ranges;
    }

    @JsonIgnore
    public List<VoucherRange> getSubRanges(int start, int limit) {
        // Inclusive overlap test: start 5 and limit 3 give rows 5 to 7, which picks a range [5, 8]
        // but not [0, 4].
        int endIndex = start + limit - 1;
        return Collections.unmodifiableList(ranges.stream().filter(
                x -> start <= x.getEndIndex() && endIndex >= x.getStartIndex())
                .collect(Collectors.toList()));
    }

    @JsonIgnore
    public String serialization() {
        return SerializationUtils.toJsonString(this);
    }

    @JsonIgnore
    public static VoucherRanges deserialization(String value) throws JsonProcessingException {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        // Dates are read in the pattern yyyy-MM-dd HH:mm:ss, unknown JSON fields are ignored and
        // decimals become BigDecimal.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);
        return mapper.readValue(value, VoucherRanges.class);
    }

    @Override
    public String toString() {
        return "PropertyRanges{" + "ranges=" + ranges + '}';
    }

    public static class Builder {
        private final int start;
        private VoucherRange last;
        private final List<VoucherRange> ranges;

        public Builder() {
            this.start = 0;
            this.ranges = new ArrayList<>(10);
        }

        /**
         * Adding A with 3, A with 2, then B with 4 gives A [0, 4] and B [5, 8]. A count of zero or
         * less adds nothing, and only a property equal to the last one is merged.
         */
        public void add(VoucherRangeProperty property, int count) {
            if (count <= 0) {
                return;
            }
            if (last != null && last.getProperty().equals(property)) {
                last.setEndIndex(last.getEndIndex() + count);
            } else {
                int startIndex = last == null ? start : last.getEndIndex() + 1;
                last = new VoucherRange(property, startIndex, startIndex + count - 1);
                ranges.add(last);
            }
        }

        public VoucherRanges build() {
            return new VoucherRanges(ranges);
        }
    }
}
