package kd.fi.gl.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * General-ledger helpers.
 */
public class GLUtil {
    private static final ObjectMapper JSON = new ObjectMapper();

    /** The first period of the year of the given period, of the same period type. */
    public static DynamicObject getCurYearMinPeriod(long periodId) {
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "id, periodyear, periodtype",
                new QFilter("id", "=", periodId).toArray());
        QFilter filter = new QFilter("periodyear", "=", period.getInt("periodyear"))
                .and("periodtype", "=", period.getLong("periodtype"));
        return QueryServiceHelper.query("bd_period", "id, periodnumber", filter.toArray(), "periodnumber", 1).get(0);
    }

    public static String toJsonStr(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
