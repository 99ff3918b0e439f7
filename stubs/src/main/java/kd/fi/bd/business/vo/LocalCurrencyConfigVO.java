/*
 * Stand-in for the finance base library's multi-local-currency config: one extra local currency
 * kind (t_bd_localcurrencyconfig) and, per org and book type, the currency it is kept in
 * (t_bd_localcurrencybook).
 */
package kd.fi.bd.business.vo;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class LocalCurrencyConfigVO {
    private final long id;
    private final String number;

    public LocalCurrencyConfigVO(long id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /** The currency of this config in the org's book of the book type; 0 when it has none. */
    public long getCurrencyId(long orgId, long bookTypeId) {
        return DB.query(DBRoute.of("bd"), "SELECT fcurrencyid FROM t_bd_localcurrencybook WHERE fconfigid = ? AND forgid = ? AND fbooktypeid = ?",
                new Object[]{id, orgId, bookTypeId}, rs -> rs.next() ? rs.getLong(1) : 0L);
    }
}
