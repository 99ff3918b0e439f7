/*
 * Stand-in for the finance base library's accounting-system helper: an accounting system
 * (t_bd_accountingsys) sees its orgs through its view schemes (t_bd_accountingsysviewsch), each an
 * org view whose orgs are the rows of t_bos_org_structure.
 */
package kd.fi.bd.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AccountingSysUtil {
    /** Whether the org is in a view of the accounting system. */
    public static boolean checkOrgInAccountingSys(long accountingSysId, long orgId) {
        return DB.query(DBRoute.of("fi"), "SELECT 1 FROM t_bos_org_structure s JOIN t_bd_accountingsysviewsch v ON v.fid = s.fviewid"
                + " WHERE v.faccountingsysid = ? AND s.forgid = ?", new Object[]{accountingSysId, orgId}, rs -> rs.next());
    }
}
