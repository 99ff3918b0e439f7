/* Stand-in (minimal) for the finance base library's extra-local-currency configuration service. */
package kd.fi.bd.business.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.list.UnmodifiableList;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;

public class LocalCurrencyConfigService {
    /** The enabled extra local currencies, in their order. */
    public static UnmodifiableList<LocalCurrencyConfigVO> queryEnableCurrencies() {
        List<LocalCurrencyConfigVO> list = DB.query(DBRoute.of("bd"),
                "SELECT fid, fseq FROM t_bd_localcurrencyconfig WHERE fenable = ? ORDER BY fseq", new Object[]{"1"}, rs -> {
                    List<LocalCurrencyConfigVO> vos = new ArrayList<>();
                    while (rs.next()) {
                        vos.add(new LocalCurrencyConfigVO(rs.getLong(1), rs.getInt(2)));
                    }
                    return vos;
                });
        return new UnmodifiableList<>(list);
    }

    /** The extra local currencies enabled for a book; every book here uses all enabled ones. */
    public static Collection<LocalCurrencyConfigVO> queryEnableCurrencies(long orgId, long bookTypeId) {
        return queryEnableCurrencies();
    }
}
