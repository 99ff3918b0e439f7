/* Stand-in for the finance base library's multi-local-currency configs, read from their tables. */
package kd.fi.bd.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.list.UnmodifiableList;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.business.vo.MetaField;
import kd.fi.bd.consts.MCT;

public class LocalCurrencyConfigService {
    private static final DBRoute ROUTE = DBRoute.of("bd");

    /** The enabled configs, in id order, each with its balance fields. */
    public static UnmodifiableList<LocalCurrencyConfigVO> queryEnableCurrencies() {
        Map<Long, Map<MCT, MetaField>> fields = new HashMap<>();
        for (Row row : DB.queryDataSet("bd", ROUTE, "SELECT fconfigid, ftype, fmetaid, fdbid FROM t_bd_localcurrencyfield"
                + " WHERE fentity = ?", new Object[]{"gl_balance"})) {
            fields.computeIfAbsent(row.getLong("fconfigid"), k -> new HashMap<>())
                    .put(MCT.valueOf(row.getString("ftype")), new MetaField(row.getString("fmetaid"), row.getString("fdbid")));
        }
        List<LocalCurrencyConfigVO> configs = new ArrayList<>();
        for (Row row : DB.queryDataSet("bd", ROUTE, "SELECT fid FROM t_bd_localcurrencyconfig WHERE fenable = ? ORDER BY fid",
                new Object[]{"1"})) {
            configs.add(new LocalCurrencyConfigVO(row.getLong("fid"), fields.getOrDefault(row.getLong("fid"), new HashMap<>())));
        }
        return new UnmodifiableList<>(configs);
    }
}
