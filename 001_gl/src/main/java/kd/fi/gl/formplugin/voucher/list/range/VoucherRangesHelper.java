/*
 * Decides which organisations, periods and booked dates a requested voucher list page covers. It
 * rewrites the list filters to just those and makes the page start relative to the narrowed
 * result. Ranges come from the list cache when the caller allows it and a cached value exists,
 * otherwise from VoucherRangeQuery, and fresh results are then cached. The global enhance
 * parameter gates the whole path.
 */
package kd.fi.gl.formplugin.voucher.list.range;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.gl.enums.GLBillParamEnum;
import kd.fi.gl.formplugin.voucher.list.cache.VoucherListCache;

public class VoucherRangesHelper {
    private static final Log LOG =
            ExtLogFactory.getLog(VoucherRangesHelper.class, "VOUCHER_COUNT_RANGES_");

    private static boolean isEnableEnhanceQueryBuilder() {
        return GLBillParamEnum.VOUCHER_QUERY_COUNT_ENHANCE_ENABLE.getBooleanValue();
    }

    /**
     * Narrows the list filters to the organisations, periods and booked dates of the requested
     * page. The start is also made relative to the first row the narrowed filters match. If the
     * feature is off or no ranges are found, the original filters and start are returned
     * unchanged.
     */
    public static VoucherRangeEnhanceResult enhance(VoucherRangeEnhanceParam param) {
        VoucherRangeEnhanceResult result = new VoucherRangeEnhanceResult();
        result.setStart(param.getStart());
        result.setFilters(param.getFilters());
        if (!isEnableEnhanceQueryBuilder()) {
            return result;
        }
        Optional<VoucherRanges> ranges = get(param);
        if (!ranges.isPresent()) {
            return result;
        }
        List<VoucherRange> subRanges =
                ranges.get().getSubRanges(param.getStart(), param.getLimit());
        Set<Long> orgIds;
        Set<Long> periodIds;
        List<Date> dates;
        // An empty subRanges happens when no counted row falls in the page; the filters then
        // become org and period in empty sets with no date bound.
        if (!subRanges.isEmpty()) {
            orgIds = subRanges.stream().map(x -> x.getProperty().getOrgId())
                    .collect(Collectors.toSet());
            periodIds = subRanges.stream().map(x -> x.getProperty().getPeriodId())
                    .collect(Collectors.toSet());
            // Dates are sorted so the first and last entries bound the booked-date filter and the
            // earlier-range check below.
            dates = subRanges.stream().map(x -> x.getProperty().getBookedDate())
                    .sorted(Comparator.naturalOrder()).collect(Collectors.toList());
            // The page start is shifted by the first range's start index, keeping the rows of earlier
            // ranges that the narrowed filters still match. For example, page start 25 with the first
            // range starting at 20 and 3 such earlier rows becomes 8.
            int matchedBefore = ranges.get().getRanges().stream().filter(x -> x.getEndIndex() < subRanges.get(0).getStartIndex()
                    && orgIds.contains(x.getProperty().getOrgId()) && periodIds.contains(x.getProperty().getPeriodId())
                    && !x.getProperty().getBookedDate().before(dates.get(0)) && !x.getProperty().getBookedDate().after(dates.get(dates.size() - 1)))
                    .mapToInt(x -> x.getEndIndex() - x.getStartIndex() + 1).sum();
            // subRanges.get(0) is the earliest range overlapping the page because getSubRanges
            // keeps the builder's order.
            result.setStart(param.getStart() - subRanges.get(0).getStartIndex() + matchedBefore);
        } else {
            orgIds = Collections.emptySet();
            periodIds = Collections.emptySet();
            dates = Collections.emptyList();
        }
        List<QFilter> filters = Arrays.stream(result.getFilters()).collect(Collectors.toList());
        // Any filter on a property beginning with org, period or bookeddate is dropped, including
        // longer names with those prefixes, so the new bounds replace them.
        filters.removeIf(x -> x.getProperty().startsWith("org")
                || x.getProperty().startsWith("period") || x.getProperty().startsWith("bookeddate"));
        // Orgs and periods are matched independently, which is why matchedBefore counts earlier
        // ranges whose org, period and date each fall inside these bounds.
        filters.add(new QFilter("org", "in", orgIds));
        filters.add(new QFilter("period", "in", periodIds));
        if (CollectionUtils.isNotEmpty(dates)) {
            filters.add(new QFilter("bookeddate", ">=", dates.get(0))
                    .and("bookeddate", "<=", dates.get(dates.size() - 1)));
        }
        result.setFilters(filters.toArray(new QFilter[0]));
        return result;
    }

    private static Optional<VoucherRanges> get(VoucherRangeEnhanceParam param) {
        // With the cache allowed, any cached value is returned before querying; otherwise a
        // present query result is stored under the same key for the next call.
        if (param.isUsingListCache()) {
            VoucherRanges cacheValue = getFromListCache();
            if (cacheValue != null) {
                LOG.info("cacheValue: {}", cacheValue);
                return Optional.of(cacheValue);
            }
        }
        Optional<VoucherRanges> query = VoucherRangeQuery.query(param);
        if (param.isUsingListCache()) {
            query.ifPresent(VoucherRangesHelper::putToListCache);
        }
        return query;
    }

    private static VoucherRanges getFromListCache() {
        // Reads the single VOUCHER_COUNT_RANGES entry; a JSON parse failure is rethrown unchecked
        // and is not caught in get or enhance.
        return VoucherListCache.get("VOUCHER_COUNT_RANGES", v -> {
            try {
                return VoucherRanges.deserialization(v);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static void putToListCache(VoucherRanges ranges) {
        // Stores the JSON form that getFromListCache parses back.
        VoucherListCache.put("VOUCHER_COUNT_RANGES", ranges.serialization());
    }
}
