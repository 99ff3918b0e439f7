/*
 * Stand-in for the platform's distributed-transaction check: the business ids of a business type
 * whose transaction is still unfinished, read from T_KDTX_UNFINISHED.
 */
package kd.bos.kdtx.sdk.check;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class TxCheckUtil {
    public static List<String> loadUnfinishedTx(String businessType, List<String> businessIds) {
        if (businessIds.isEmpty()) {
            return new ArrayList<>();
        }
        List<Object> params = new ArrayList<>();
        params.add(businessType);
        params.addAll(businessIds);
        return DB.query(DBRoute.of("kdtx"), "SELECT DISTINCT fbusinessid FROM t_kdtx_unfinished WHERE fbusinesstype = ? AND fbusinessid IN ("
                + String.join(",", Collections.nCopies(businessIds.size(), "?")) + ")", params.toArray(), rs -> {
                    List<String> ids = new ArrayList<>();
                    while (rs.next()) {
                        ids.add(rs.getString(1));
                    }
                    return ids;
                });
    }
}
