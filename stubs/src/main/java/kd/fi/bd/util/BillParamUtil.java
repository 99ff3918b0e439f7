/* Stand-in for the finance base library's bill parameters: an application's values by key (t_bos_billparam). */
package kd.fi.bd.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BillParamUtil {
    /** The parameter as a flag ("1" or "true"), or the default when the application has not set it. */
    public static boolean getBooleanValue(String appId, String key, boolean defaultValue) {
        String value = DB.query(DBRoute.of("sys"), "SELECT fvalue FROM t_bos_billparam WHERE fappid = ? AND fkey = ?",
                new Object[]{appId, key}, rs -> rs.next() ? rs.getString(1) : null);
        if (value == null) {
            return defaultValue;
        }
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
