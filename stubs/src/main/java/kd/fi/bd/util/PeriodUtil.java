/* Stand-in for the finance base library's period helper, on the periods of t_bd_period. */
package kd.fi.bd.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PeriodUtil {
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
