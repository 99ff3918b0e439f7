package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.IFormView;
import kd.bos.list.ListCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Small helpers shared across the general ledger.
 */
public class GLUtil {

    /** The end period of a balance row that stays open: later than every period id. */
    public static final Long MAX_PERIOD = 99999999L;

    /** Period ids carry the year above this (20260001 is 2026's first period): id / it = year. */
    public static final Long YEAR_PERIOD_L = 10000L;

    /**
     * The ids of the periods from the start period to the end period, both included, in period
     * order and of the start period's period type. Equal ids give that one id; an unknown period
     * or a start after the end gives none.
     */
    public static List<Long> getPeriodIds(long startPeriodId, long endPeriodId) {
        List<Long> periodIds = new ArrayList<>();
        // Equal ids return at once without a query, so even an unknown id comes back as itself.
        if (startPeriodId == endPeriodId) {
            periodIds.add(startPeriodId);
            return periodIds;
        }
        String sel = "periodtype,periodyear,periodnumber";
        DynamicObject start = QueryServiceHelper.queryOne("bd_period", sel, new QFilter[]{new QFilter("id", "=", startPeriodId)});
        DynamicObject end = QueryServiceHelper.queryOne("bd_period", sel, new QFilter[]{new QFilter("id", "=", endPeriodId)});
        if (start == null || end == null) {
            return periodIds;
        }
        int startYear = start.getInt("periodyear");
        int endYear = end.getInt("periodyear");
        // From the start: a later year, or the start year from the start period's number on.
        QFilter fromStart = new QFilter("periodyear", ">", startYear)
                .or(new QFilter("periodyear", "=", startYear).and("periodnumber", ">=", start.getInt("periodnumber")));
        // Up to the end: an earlier year, or the end year up to the end period's number. With
        // monthly periods, 2025 period 11 to 2026 period 2 gives 2025/11, 2025/12, 2026/1 and
        // 2026/2.
        QFilter toEnd = new QFilter("periodyear", "<", endYear)
                .or(new QFilter("periodyear", "=", endYear).and("periodnumber", "<=", end.getInt("periodnumber")));
        // Only periods of the start period's type count; the end period's type is not compared.
        QFilter typeQf = new QFilter("periodtype", "=", start.getLong("periodtype"));
        // Sorted by year and then number, so the ids come in period order.
        for (DynamicObject period : QueryServiceHelper.query("bd_period", "id", new QFilter[]{typeQf, fromStart, toEnd},
                "periodyear,periodnumber")) {
            periodIds.add(period.getLong("id"));
        }
        return periodIds;
    }

    /**
     * The id chosen for a field (e.g. "org.id") in the filter panel of a list view, as the panel
     * has cached its values: the first value of the field's row, or null when the field has no
     * row or no value.
     */
    public static Long getCustomFilterId(IFormView view, String fieldName) {
        FilterContainerFilterValues values = new ListCache(view.getPageCache(), "filtercontainerap").getCachedFilterValues();
        if (values.getOtherFilterValues() == null) {
            return null;
        }
        for (FilterKeyValueCollection row : values.getOtherFilterValues().getFilterValueCollection()) {
            List<FilterKeyValue> keyValues = row.getFilterKeyValues();
            // Each cached row holds the field name as its first value and the chosen values as its
            // second. Only the first row for the field is read.
            if (fieldName.equals(keyValues.get(0).getValue().get(0))) {
                List<Object> ids = keyValues.get(1).getValue();
                // A blank or missing first value counts as no choice.
                if (ids.isEmpty() || ids.get(0) == null || ids.get(0).toString().trim().isEmpty()) {
                    return null;
                }
                // A value that is not a number makes Long.valueOf throw NumberFormatException.
                return Long.valueOf(ids.get(0).toString());
            }
        }
        return null;
    }

    /**
     * The start (启用) periods of the org's account book of the book type: the periods a voucher
     * may be in while the book's current period has moved past them.
     */
    public static List<Long> getOpenPeriod(long orgId, long bookTypeId) {
        // Every matching book adds its start period; with no book, the list is empty.
        List<Long> periods = new ArrayList<>(1);
        for (DynamicObject book : QueryServiceHelper.query("gl_accountbook", "startperiod",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)})) {
            periods.add(book.getLong("startperiod"));
        }
        return periods;
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    /** The first period of the year of the given period, of the same period type. */
    public static DynamicObject getCurYearMinPeriod(long periodId) {
        // periodId must be an existing period, since the result is used without a null check.
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "id, periodyear, periodtype",
                new QFilter("id", "=", periodId).toArray());
        QFilter filter = new QFilter("periodyear", "=", period.getInt("periodyear"))
                .and("periodtype", "=", period.getLong("periodtype"));
        // Sorted by period number and limited to one row, which gives the year's lowest period.
        // The result is never empty, because the given period passes the filter itself.
        return QueryServiceHelper.query("bd_period", "id, periodnumber", filter.toArray(), "periodnumber", 1).get(0);
    }

    public static String toJsonStr(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // Rethrown unchecked, so callers need not handle JsonProcessingException.
            throw new IllegalStateException(e);
        }
    }

    /** The field names of a data set, in a list the caller may change. */
    public static List<String> getDataSetCols(DataSet ds) {
        List<String> cols = new ArrayList<>();
        for (String name : ds.getRowMeta().getFieldNames()) {
            cols.add(name);
        }
        return cols;
    }

    /** Whether an account (bd_accountview) is a cash, bank or cash-equivalent account. */
    public static boolean isCashAcct(DynamicObject account) {
        return account.getBoolean("iscash") || account.getBoolean("isbank") || account.getBoolean("iscashequivalent");
    }

    /** Whether an account is a profit-and-loss account: its profit-and-loss type is set (not "0"). */
    public static boolean isPLAcct(DynamicObject account) {
        // A null account, or a blank or "0" type, counts as not profit-and-loss.
        String plType = account == null ? null : account.getString("pltype");
        return plType != null && !plType.isEmpty() && !"0".equals(plType);
    }
}
