/*
 * Stand-in for the finance base library's period helpers, computed from t_bd_period. Balance rows
 * end at a period id or at MAX_PERIOD (open-ended).
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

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
}
