/*
 * Stand-in for the platform's preset cash-flow items: the item t_gl_presetcashflowitem presets for an
 * org's account table, account, side and item type, one for the entry's assist group before one
 * for any group (fassgrpid 0).
 */
package kd.bos.ext.fi.ai;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.presetcf.PresetCashFlowItemParam;

public class PresetCashItemUtil {
    private static final String SQL = "SELECT fcfitemid FROM t_gl_presetcashflowitem WHERE fcreateorgid = ? AND faccounttableid = ?"
            + " AND faccountid = ? AND fdc = ? AND fitemtype = ? AND fassgrpid IN (?, 0) ORDER BY fassgrpid DESC";

    public static Map<PresetCashFlowItemParam, Long> batchGetCashFlowItemIds(List<PresetCashFlowItemParam> params, long orgId,
            long acctTableId) {
        Map<PresetCashFlowItemParam, Long> ids = new HashMap<>(params.size());
        for (PresetCashFlowItemParam p : params) {
            ids.put(p, DB.query(DBRoute.of("gl"), SQL, new Object[]{orgId, acctTableId, p.getAcctId(), p.getDc(), p.getItemType(),
                    p.getAssgrp()}, rs -> rs.next() ? rs.getLong(1) : 0L));
        }
        return ids;
    }
}
