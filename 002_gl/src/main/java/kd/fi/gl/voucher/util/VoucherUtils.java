package kd.fi.gl.voucher.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Voucher lookups shared by the voucher operations.
 */
public class VoucherUtils {
    /** Stored billstatus by voucher id; a voucher missing from the map is not (or no longer) in the database. */
    public static Map<Long, String> getStatusFromDB(ExtendedDataEntity[] dataEntities) {
        List<Long> ids = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity entity : dataEntities) {
            ids.add(entity.getDataEntity().getLong("id"));
        }
        Map<Long, String> status = new HashMap<>(ids.size());
        // A deleted or never-stored voucher has no row, so callers must treat a missing key as
        // absent.
        for (DynamicObject row : QueryServiceHelper.query("gl_voucher", "id,billstatus", new QFilter[]{new QFilter("id", "in", ids)})) {
            status.put(row.getLong("id"), row.getString("billstatus"));
        }
        return status;
    }

    /** The vouchers whose balance log still adds up to a balance effect (a count other than zero). */
    public static Set<Long> hasSubmittedVchId(List<Long> voucherIds) {
        // Log rows carry +1 or -1 counts. A voucher submitted and then unsubmitted sums to 0 and
        // is left out.
        return voucherIdSet("SELECT fvoucherid FROM t_gl_balance_log WHERE fvoucherid IN (%s) GROUP BY fvoucherid HAVING SUM(fcount) <> 0",
                voucherIds);
    }

    /** The vouchers with reciprocal rows that have been written off, wholly or in part. */
    public static Set<Long> isReciprocal(List<Long> voucherIds) {
        // A row whose remaining balance differs from its amount, in local or foreign currency, has
        // been written off at least in part.
        return voucherIdSet("SELECT DISTINCT fvoucherid FROM t_gl_acccurrent WHERE fvoucherid IN (%s) "
                + "AND (famountbal <> famount OR famountbalfor <> famountfor)", voucherIds);
    }

    private static Set<Long> voucherIdSet(String sql, List<Long> voucherIds) {
        // An empty IN list would be invalid SQL, so no query runs.
        if (voucherIds.isEmpty()) {
            return new HashSet<>();
        }
        // One placeholder per id: three ids give "IN (?,?,?)".
        return DB.query(DBRoute.of("gl"), String.format(sql, String.join(",", Collections.nCopies(voucherIds.size(), "?"))),
                voucherIds.toArray(), rs -> {
                    Set<Long> ids = new HashSet<>();
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                    return ids;
                });
    }
}
