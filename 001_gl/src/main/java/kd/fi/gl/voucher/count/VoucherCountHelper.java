package kd.fi.gl.voucher.count;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableSet;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.common.Tuple;

/**
 * The voucher counters kept in gl_vouchercount, and fresh counts of the vouchers they count.
 */
public class VoucherCountHelper {
    private static final String VOUCHER_COUNT = "gl_vouchercount";
    private static final String VOUCHER = "gl_voucher";
    /** The voucher fields the count tables carry, under the same names. */
    private static final Set<String> COUNT_FIELDS = ImmutableSet.of("org", "booktype", "period", "bookeddate",
            "billstatus", "ischeck", "ispost", "sourcetype", "mainstatus", "suppstatus");

    /**
     * The stored counters of one org, book type and period, as {voucher count, entry count} per
     * counter key. Rows that differ only in fields outside the key are added together.
     */
    public static Map<VoucherCount, Tuple<Integer, Integer>> queryVoucherForCount(long org, long booktype, long period) {
        Map<VoucherCount, Tuple<Integer, Integer>> counts = new HashMap<>();
        QFilter[] filters = new QFilter[]{new QFilter("org", "=", org), new QFilter("booktype", "=", booktype),
                new QFilter("period", "=", period)};
        // The data set is closed by try-with-resources even if a row fails.
        try (DataSet ds = QueryServiceHelper.queryDataSet(VoucherCountHelper.class.getName(), VOUCHER_COUNT,
                "org,booktype,period,bookeddate,billstatus,ischeck,ispost,sourcetype,vouchercount,entrycount",
                filters, null)) {
            for (Row row : ds) {
                // mainstatus and suppstatus are not read, so rows that differ only in them merge
                // under one key.
                VoucherCount key = new VoucherCount(row.getLong("org"), row.getLong("booktype"), row.getLong("period"),
                        row.getDate("bookeddate"), row.getString("billstatus"), row.getBoolean("ischeck"),
                        row.getBoolean("ispost"), row.getString("sourcetype"));
                // The tuple is added to in place: item1 is the voucher count, item2 the entry
                // count.
                Tuple<Integer, Integer> count = counts.computeIfAbsent(key, k -> Tuple.create(0, 0));
                count.item1 += row.getInteger("vouchercount");
                count.item2 += row.getInteger("entrycount");
            }
        }
        return counts;
    }

    /** The number of vouchers that pass the filters. */
    public static int queryVoucherCount(List<QFilter> filters) {
        return count("id", filters);
    }

    /** The number of entries of the vouchers that pass the filters. */
    public static int queryEntryCount(List<QFilter> filters) {
        // One row per entry, so a voucher with three entries counts three.
        return count("entries.id", filters);
    }

    private static int count(String idField, List<QFilter> filters) {
        int count = 0;
        try (DataSet ds = QueryServiceHelper.queryDataSet(VoucherCountHelper.class.getName(), VOUCHER, idField,
                filters.toArray(new QFilter[0]), null)) {
            for (Row row : ds) {
                // Rows with a null id add nothing, so a voucher without entries does not raise the
                // entry count.
                if (row.get(0) != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Whether voucher filters can be answered from the count tables: every filter, nested ones
     * included, is on a field the count tables carry (a path such as "org.number" by its first
     * field).
     */
    public static boolean checkFilterOptEnable(QFilter[] filters) {
        if (filters == null) {
            return false;
        }
        for (QFilter filter : filters) {
            // Null filters are skipped, so an array of only nulls, or an empty one, passes.
            if (filter == null) {
                continue;
            }
            // A single filter on a field outside the count tables, even a nested one, rules out
            // the whole set.
            if (!isCountField(filter) || filter.getNests(true).stream().anyMatch(n -> !isCountField(n.getFilter()))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCountField(QFilter filter) {
        // Case and spaces are ignored: " Org.Number" gives "org".
        return COUNT_FIELDS.contains(filter.getProperty().split("\\.")[0].trim().toLowerCase());
    }

    /**
     * Voucher filters as filters of the count tables. The count tables carry the voucher's fields
     * under the same names, so each filter carries over as it is; the list may be added to.
     */
    public static List<QFilter> optimizeVoucherFilters(QFilter[] filters) {
        // filters must not be null. Null elements are dropped, as checkFilterOptEnable skips them.
        // The result is an ArrayList so callers can add to it.
        return Arrays.stream(filters).filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
    }
}
