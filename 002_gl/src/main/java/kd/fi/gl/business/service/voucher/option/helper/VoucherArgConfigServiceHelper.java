package kd.fi.gl.business.service.voucher.option.helper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.gl.business.service.voucher.option.key.ArgKey;

/**
 * Reads the voucher options of t_gl_voucherargconfig: the user's own value for the org, else the
 * org's value for all users (user 0), else the option's default.
 */
public class VoucherArgConfigServiceHelper {

    public static Object getArgValue(long orgId, long userId, ArgKey key) {
        // ORDER BY fuserid DESC puts the user's own row before the org-wide row (user 0) when
        // userId is positive. Only the first row is read.
        String value = DB.query(DBRoute.of("gl"), "SELECT fvalue FROM t_gl_voucherargconfig WHERE forgid = ? AND fkey = ?"
                        + " AND fuserid IN (?, 0) ORDER BY fuserid DESC", new Object[]{orgId, key.name(), userId},
                rs -> rs.next() ? rs.getString(1) : null);
        if (value == null) {
            return key.getDefaultValue();
        }
        // A Boolean option reads true for stored "1" or "true" in any case; any other stored text
        // reads false.
        if (key.getDefaultValue() instanceof Boolean) {
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }
        // Other options return the stored text unchanged.
        return value;
    }
}
