package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * End periods a book's balances were carried to outside the regular period list.
 */
public class CarryPeriodUtil {

    /**
     * The end-period ids of the book's detail balance rows that are neither a period of the period
     * table nor MAX_PERIOD, so that balance reads by end period still find those rows.
     */
    public static List<Long> loadCarryPeriod(long orgId, long bookTypeId) {
        // Distinct gives each end period once however many rows carry it. There is no order by, so
        // the order of the ids is not fixed.
        return DB.query(DBRoute.of("gl"), "select distinct fendperiodid from t_gl_balance where forgid = ? and fbooktypeid = ?"
                + " and fendperiodid <> ? and fendperiodid not in (select fid from t_bd_period)",
                new Object[] {orgId, bookTypeId, GLUtil.MAX_PERIOD}, rs -> {
                    List<Long> ids = new ArrayList<>();
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                    return ids;
                });
    }
}
