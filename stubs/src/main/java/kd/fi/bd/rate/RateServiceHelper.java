/*
 * Stand-in for the finance base library's rate service: rates read from t_bd_exrate, the row of a
 * rate table for a currency pair that is in force on the date (the latest effective date wins),
 * with its quotation (fquotetype, a RateType value) and rate precision.
 */
package kd.fi.bd.rate;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class RateServiceHelper {
    private static final DBRoute ROUTE = DBRoute.of("fi");
    private static final String IN_FORCE = " feffectdate <= ? AND (fexpirydate IS NULL OR fexpirydate >= ?)";

    /** The rows in force on the date, latest first; a null table means any table. */
    private static DataSet rates(Long fromCurId, Long toCurId, Long tableId, Date date) {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT forgcurid, fexrate, fquotetype, fprecision FROM t_bd_exrate WHERE fcurid = ? AND");
        params.add(toCurId);
        if (fromCurId != null) {
            sql.append(" forgcurid = ? AND");
            params.add(fromCurId);
        }
        if (tableId != null) {
            sql.append(" fexratetableid = ? AND");
            params.add(tableId);
        }
        sql.append(IN_FORCE).append(" ORDER BY feffectdate DESC, fid DESC");
        params.add(date);
        params.add(date);
        return DB.queryDataSet("fi", ROUTE, sql.toString(), params.toArray());
    }

    /** The rate of a row at the row's rate precision. */
    private static ExchangeRate exchangeRate(Row row) {
        return new ExchangeRate(row.getBigDecimal("fexrate").setScale(row.getInteger("fprecision"), RoundingMode.HALF_UP),
                rateType(row));
    }

    private static RateType rateType(Row row) {
        for (RateType type : RateType.values()) {
            if (type.getValue().equals(row.getString("fquotetype"))) {
                return type;
            }
        }
        return RateType.DIRECT;
    }

    public static ExchangeRate getExchangeRate(Long fromCurId, Long toCurId, Long tableId, Date date) {
        DataSet ds = rates(fromCurId, toCurId, tableId, date);
        if (!ds.hasNext()) {
            return null;
        }
        return exchangeRate(ds.next());
    }

    /** The rates into one currency, by original currency; null original currencies mean all. */
    public static Map<Long, ExchangeRate> batchGetExchangeRate(Collection<Long> fromCurIds, Long toCurId, Long tableId,
            Date date) {
        Map<Long, ExchangeRate> result = new HashMap<>();
        for (Row row : rates(null, toCurId, tableId, date)) {
            Long from = row.getLong("forgcurid");
            if ((fromCurIds == null || fromCurIds.contains(from)) && !result.containsKey(from)) {
                result.put(from, exchangeRate(row));
            }
        }
        return result;
    }

    /** The quotation of a currency pair on the date, in any rate table; null when none is in force. */
    public static RateType getRateType(Long fromCurId, Long toCurId, Date date) {
        DataSet ds = rates(fromCurId, toCurId, null, date);
        return ds.hasNext() ? rateType(ds.next()) : null;
    }

    public static Integer getRatePrecision(Long fromCurId, Long toCurId, Long tableId, Date date) {
        DataSet ds = rates(fromCurId, toCurId, tableId, date);
        return ds.hasNext() ? ds.next().getInteger("fprecision") : null;
    }
}
