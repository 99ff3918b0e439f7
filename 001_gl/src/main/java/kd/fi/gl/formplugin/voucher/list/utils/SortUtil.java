package kd.fi.gl.formplugin.voucher.list.utils;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.fi.gl.formplugin.voucher.list.enums.SortType;

/**
 * Order-by helpers of the voucher list.
 */
public class SortUtil {

    /**
     * The direction of a field in an order-by such as "org desc,billno": empty when the field is
     * not ordered, ascending when the term names no direction.
     */
    public static Optional<SortType> tryGetSortType(String orderBys, String field) {
        if (orderBys == null) {
            return Optional.empty();
        }
        for (String term : orderBys.split(",")) {
            String[] parts = term.trim().split("\\s+");
            // Field names match ignoring case; only the first term naming the field counts.
            if (parts[0].equalsIgnoreCase(field)) {
                // "org DESC" gives DESC; "org" and "org asc" give ASC.
                return Optional.of(parts.length > 1 && "desc".equals(parts[1].toLowerCase(Locale.ROOT)) ? SortType.DESC : SortType.ASC);
            }
        }
        return Optional.empty();
    }

    /**
     * The ids in the comparator's order; with startAt, only those from startAt on (the ids that
     * sort before it are already paged past).
     */
    public static List<Long> sort(Set<Long> ids, Comparator<Long> comparator, Long startAt) {
        // With DESC and startAt 50, the ids 70, 50 and 30 give 50, 30.
        return ids.stream().sorted(comparator)
                .filter(id -> startAt == null || comparator.compare(id, startAt) >= 0)
                .collect(Collectors.toList());
    }
}
