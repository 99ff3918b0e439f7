/*
 * Stand-in for the finance base library's period helpers, computed from t_bd_period. Balance rows
 * end at a period id or at MAX_PERIOD (open-ended).
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PeriodUtil {
    public static final long MAX_PERIOD = 99999999L;
    private static final List<String> OPS = Arrays.asList("=", ">", ">=", "<", "<=", "<>");

    /**
     * The end-period ids a balance row may carry for the periods compared with the given one (e.g.
     * ">=": this period, every later one of its period type, and MAX_PERIOD).
     */
    public static List<Long> getAcctBalEndPeriodIdsInRealTime(String op, long periodId, Long[] orgIds) {
        return endPeriodIds(op, periodId);
    }

    public static List<Long> getAcctBalEndPeriodIds(String op, long periodId, Long[] orgIds) {
        return endPeriodIds(op, periodId);
    }

    public static List<Long> getCashflowAvailableEndPeriodIds(String op, long periodId, Long[] orgIds) {
        return endPeriodIds(op, periodId);
    }

    private static List<Long> endPeriodIds(String op, long periodId) {
        if (!OPS.contains(op.trim())) {
            throw new IllegalArgumentException("operator " + op);
        }
        List<Long> ids = DB.query(DBRoute.of("bd"), "SELECT fid FROM t_bd_period WHERE fperiodtypeid = "
                + "(SELECT fperiodtypeid FROM t_bd_period WHERE fid = ?) AND fid " + op.trim() + " ? ORDER BY fid",
                new Object[]{periodId, periodId}, rs -> {
                    List<Long> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(rs.getLong(1));
                    }
                    return list;
                });
        if (op.contains(">") || "<>".equals(op.trim())) {
            ids.add(MAX_PERIOD);
        }
        return ids;
    }

    private static final String FIELDS = "id,number,name,periodyear,periodnumber,begindate,enddate,periodtype,isadjustperiod";

    /** The period of a period type that holds the date (adjustment periods left out), or null. */
    public static DynamicObject getPeriodByDate(Date date, long periodTypeId) {
        return QueryServiceHelper.queryOne("bd_period", FIELDS, new QFilter[]{new QFilter("periodtype", "=", periodTypeId),
                new QFilter("begindate", "<=", date), new QFilter("enddate", ">=", date),
                new QFilter("isadjustperiod", "=", Boolean.FALSE)});
    }

    /**
     * The period after this one in its period type, or null; adjustment periods are skipped unless
     * containAdjust.
     */
    public static DynamicObject getNextPeriod(long periodId, boolean containAdjust) {
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", FIELDS, new QFilter[]{new QFilter("id", "=", periodId)});
        if (period == null) {
            return null;
        }
        QFilter after = new QFilter("periodyear", ">", period.getInt("periodyear"))
                .or(new QFilter("periodyear", "=", period.getInt("periodyear"))
                        .and(new QFilter("periodnumber", ">", period.getInt("periodnumber"))));
        QFilter type = new QFilter("periodtype", "=", period.getLong("periodtype"));
        QFilter adjust = containAdjust ? null : new QFilter("isadjustperiod", "=", Boolean.FALSE);
        DynamicObjectCollection next = QueryServiceHelper.query("bd_period", FIELDS, new QFilter[]{type, after, adjust},
                "periodyear,periodnumber", 1);
        return next.isEmpty() ? null : next.get(0);
    }
}
