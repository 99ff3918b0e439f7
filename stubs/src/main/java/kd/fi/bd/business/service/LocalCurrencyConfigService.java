/* Stand-in for the finance base library's multi-local-currency configs, read from their tables. */
package kd.fi.bd.business.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;

public class LocalCurrencyConfigService {
    /** The enabled configs that have a currency in the org's book of the book type. */
    public static Collection<LocalCurrencyConfigVO> queryEnableCurrencies(long orgId, long bookTypeId) {
        return DB.query(DBRoute.of("bd"), "SELECT c.fid, c.fnumber FROM t_bd_localcurrencyconfig c WHERE c.fenable = '1' AND EXISTS "
                + "(SELECT 1 FROM t_bd_localcurrencybook b WHERE b.fconfigid = c.fid AND b.forgid = ? AND b.fbooktypeid = ? AND b.fcurrencyid <> 0) "
                + "ORDER BY c.fid", new Object[]{orgId, bookTypeId}, rs -> {
                    List<LocalCurrencyConfigVO> configs = new ArrayList<>();
                    while (rs.next()) {
                        configs.add(new LocalCurrencyConfigVO(rs.getLong(1), rs.getString(2)));
                    }
                    return configs;
                });
    }
}
