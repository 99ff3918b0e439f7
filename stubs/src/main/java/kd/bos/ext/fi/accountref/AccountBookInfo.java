/* Stand-in for the platform's account book of an org and book type, read from t_gl_accountbook. */
package kd.bos.ext.fi.accountref;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AccountBookInfo {
    private final long baseCurrencyId;

    public AccountBookInfo(long orgId, long bookTypeId) {
        this.baseCurrencyId = DB.query(DBRoute.of("gl"), "SELECT fbasecurrencyid FROM t_gl_accountbook WHERE forgid = ? AND fbookstypeid = ?",
                new Object[]{orgId, bookTypeId}, rs -> rs.next() ? rs.getLong(1) : 0L);
    }

    public long getBaseCurrencyId() {
        return baseCurrencyId;
    }
}
