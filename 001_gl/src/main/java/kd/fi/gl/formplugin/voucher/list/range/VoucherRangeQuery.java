/*
 * Counts vouchers per organisation, period and booked date from a count table plus its change log,
 * and turns the totals into consecutive row ranges. The list sort order is cut to its leading
 * prefix of columns the count tables hold. That prefix must include an organisation column and a
 * period or booked date column, or nothing is returned. Rows from both tables are grouped, summed
 * and fed in sort order to VoucherRanges.Builder.
 */
package kd.fi.gl.formplugin.voucher.list.range;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.gl.voucher.count.VoucherCountHelper;

public class VoucherRangeQuery {
    private static final Log LOG = ExtLogFactory.getLog(VoucherRangeQuery.class);

    /**
     * Columns the count tables can group and sort by; sort keys are compared lower-cased against
     * these.
     */
    private static final Set<String> VOUCHER_COUNT_KEYS =
            ImmutableSet.of("org", "booktype", "period", "bookeddate", "billstatus", "ischeck",
                    "ispost", "sourcetype", "mainstatus", "suppstatus");

    /**
     * Returns empty when the helper rejects the filters, when the sort order gives no usable
     * prefix, or on any exception, which is logged.
     */
    public static Optional<VoucherRanges> query(VoucherRangeEnhanceParam param) {
        try {
            if (!VoucherCountHelper.checkFilterOptEnable(param.getFilters())) {
                return Optional.empty();
            }
            /*
             * 凭证排序的前几位为核算主体、核算主体有效期间、核算主体记账日期，并且排序后才能使用 gl_vouchercount, gl_vouchercount_log 表
             */
            List<String> countOrderByList = null;
            String countOrderBy = null;
            String voucherOrderBy = param.getOrderBy();
            if (StringUtils.isNotEmpty(voucherOrderBy)) {
                List<String> voucherOrderByList =
                        Arrays.stream(voucherOrderBy.split(",")).collect(Collectors.toList());
                countOrderByList = new ArrayList<>(voucherOrderByList.size());
                // Only the leading run of matching keys is kept: for "org asc,period
                // desc,billno,bookeddate" the loop stops at billno, leaving "org asc,period desc".
                for (String order : voucherOrderByList) {
                    if (VOUCHER_COUNT_KEYS.contains(order.split(" ")[0].toLowerCase())) {
                        countOrderByList.add(order);
                    } else {
                        break;
                    }
                }
                countOrderBy = String.join(",", countOrderByList);
            }
            LOG.info("orderBy voucherOrderBy: {}, countOrderBy: {}", voucherOrderBy, countOrderBy);
            if (countOrderBy == null || CollectionUtils.isEmpty(countOrderByList)
                    || !countOrderBy.contains("org") || !countOrderBy.contains("period") && !countOrderBy.contains("bookeddate")) {
                return Optional.empty();
            }
            boolean isEntryCounted = param.isEntryCounted();
            List<QFilter> filters = VoucherCountHelper.optimizeVoucherFilters(param.getFilters());
            List<String> groupBys = Lists.newArrayList("org", "period", "bookeddate");
            // Sort keys beyond the three base columns join the grouping with their direction
            // stripped, so the summed rows can be ordered by them.
            groupBys.addAll(countOrderByList.stream().map(x -> x.split(" ")[0])
                    .filter(x -> !groupBys.contains(x)).collect(Collectors.toSet()));
            List<String> countSelects = new ArrayList<>(groupBys);
            List<String> logSelects = new ArrayList<>(groupBys);
            List<String> unionSelects = new ArrayList<>(groupBys);
            if (isEntryCounted) {
                countSelects.add("entrycount cnt");
                logSelects.add("count cnt");
            } else {
                countSelects.add("vouchercount cnt");
                // Without entry counting each log row counts as one voucher added when its count
                // is positive and one removed otherwise.
                logSelects.add("case when count > 0 then 1 else -1 end as cnt");
            }
            unionSelects.add("cnt");

            VoucherRanges.Builder rangesBuilder = new VoucherRanges.Builder();
            try (DataSet countSet = QueryServiceHelper.queryDataSet(VoucherRangeQuery.class.getName(), "gl_vouchercount",
                    String.join(",", countSelects), filters.toArray(new QFilter[0]), countOrderBy)) {
                // These two conditions apply to the log query only, since the count query's filter
                // array was copied before they were added.
                filters.add(new QFilter("calculated", "=", false));
                filters.add(new QFilter("count", "!=", 0));
                try (DataSet log = QueryServiceHelper.queryDataSet(VoucherRangeQuery.class.getName(), "gl_vouchercount_log",
                        String.join(",", logSelects), filters.toArray(new QFilter[0]), countOrderBy);
                        DataSet all = log.select(unionSelects.toArray(new String[0])).union(countSet)
                                .groupBy(groupBys.toArray(new String[0])).sum("cnt").finish()
                                .orderBy(countOrderByList.toArray(new String[0]))) {
                    // Grouped rows hold the group columns in order and then the summed cnt, so
                    // org, period and booked date sit at 0, 1 and 2 and the sum right after the
                    // last group column.
                    int cntIndex = groupBys.size();
                    for (Row row : all) {
                        rangesBuilder.add(new VoucherRangeProperty(row.getLong(0), row.getLong(1), row.getDate(2)), row.getInteger(cntIndex));
                    }
                }
            }
            return Optional.of(rangesBuilder.build());
        } catch (Exception e) {
            LOG.error("error", e);
            return Optional.empty();
        }
    }
}
