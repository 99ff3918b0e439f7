/* Stand-in for the finance base library's index of vouchers whose cash-flow balances are not yet calculated. */
package kd.fi.bd.service.voucher;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class TempVoucherCFService {
    public static void deleteByIds(Long[] voucherIds) {
        SqlBuilder sql = new SqlBuilder().append("DELETE FROM t_gl_tempvoucher_cf_index WHERE").appendIn("fvoucherid", voucherIds);
        DB.execute(DBRoute.of("gl"), sql);
    }
}
