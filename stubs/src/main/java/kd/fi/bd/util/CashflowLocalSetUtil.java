/*
 * Stand-in for the finance base library's cash-flow direction setting: whether an org designates
 * cash-flow amounts in the local direction (the app parameter "cashflowlocalset" in t_bos_sysparam),
 * which turns the sign of the amounts it works out.
 */
package kd.fi.bd.util;

import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class CashflowLocalSetUtil {
    public static boolean isLocalSetThread(long orgId, Date date) {
        String value = DB.query(DBRoute.of("sys"), "SELECT fvalue FROM t_bos_sysparam WHERE forgid = ? AND fkey = ?",
                new Object[]{orgId, "cashflowlocalset"}, rs -> rs.next() ? rs.getString(1) : null);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
