package kd.fi.gl.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Reads the general ledger's system parameters of an org.
 */
public class SystemParamHelper {
    /** The parameter as a flag ("1" or "true"), or the default when the org has not set it. */
    public static boolean getBooleanParam(String key, long orgId, boolean defaultValue) {
        String value = DB.query(DBRoute.of("sys"), "SELECT fvalue FROM t_bos_sysparam WHERE forgid = ? AND fkey = ?",
                new Object[]{orgId, key}, rs -> rs.next() ? rs.getString(1) : null);
        if (value == null) {
            return defaultValue;
        }
        // "1" or "true" in any case count as set. "0", "yes" or any other text give false, not the
        // default.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
