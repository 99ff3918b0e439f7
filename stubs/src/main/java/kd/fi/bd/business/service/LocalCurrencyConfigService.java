/*
 * Stand-in for the finance base library's service of extra local currencies: the enabled configs
 * of t_bd_localcurrencyconfig, in their order, each with its fields from t_bd_localcurrencyfield.
 */
package kd.fi.bd.business.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.list.UnmodifiableList;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.business.vo.MetaField;
import kd.fi.bd.consts.MCT;
import kd.fi.bd.enums.ConversionMethod;

/**
 * queryEnableCurrencies() builds configs from two queries: every t_bd_localcurrencyfield row goes
 * into a config-to-entity-to-kind map, with later rows of the same keys replacing earlier ones,
 * then each enabled config row gets its map, or an empty one. An unknown fconversionmethod falls
 * back to ORIGINAL. The two filtered lookups rerun the full query on each call.
 */
public class LocalCurrencyConfigService {
    private static final DBRoute ROUTE = DBRoute.of("fi");

    public static UnmodifiableList<LocalCurrencyConfigVO> queryEnableCurrencies() {
        Map<Long, Map<String, Map<MCT, MetaField>>> fields = new HashMap<>();
        for (Row row : DB.queryDataSet("fi", ROUTE,
                "SELECT fconfigid, fentity, ftype, fmetaid, fdbid FROM t_bd_localcurrencyfield ORDER BY fid")) {
            fields.computeIfAbsent(row.getLong("fconfigid"), k -> new HashMap<>())
                    .computeIfAbsent(row.getString("fentity"), k -> new HashMap<>())
                    .put(MCT.valueOf(row.getString("ftype")), new MetaField(row.getString("fmetaid"), row.getString("fdbid")));
        }
        List<LocalCurrencyConfigVO> configs = new ArrayList<>();
        DataSet ds = DB.queryDataSet("fi", ROUTE, "SELECT fid, fnumber, fname, fconversionmethod"
                + " FROM t_bd_localcurrencyconfig WHERE fenable = ? ORDER BY fseq, fid", new Object[]{"1"});
        for (Row row : ds) {
            long id = row.getLong("fid");
            ConversionMethod method = ConversionMethod.ORIGINAL;
            for (ConversionMethod m : ConversionMethod.values()) {
                if (m.getValue().equals(row.getString("fconversionmethod"))) {
                    method = m;
                }
            }
            configs.add(new LocalCurrencyConfigVO(id, row.getString("fnumber"), new LocaleString(row.getString("fname")),
                    method, fields.getOrDefault(id, new HashMap<>())));
        }
        return new UnmodifiableList<>(configs);
    }

    /** The enabled configs that have a currency in the org's book of the book type. */
    public static Collection<LocalCurrencyConfigVO> queryEnableCurrencies(long orgId, long bookTypeId) {
        List<LocalCurrencyConfigVO> configs = new ArrayList<>();
        for (LocalCurrencyConfigVO config : queryEnableCurrencies()) {
            if (config.getCurrencyId(orgId, bookTypeId) != 0L) {
                configs.add(config);
            }
        }
        return configs;
    }

    /** The enabled configs that add fields to the entity, in their order. */
    public static List<LocalCurrencyConfigVO> getCurrencyConfigByEntityId(String entityId) {
        List<Long> ids = DB.query(ROUTE, "SELECT DISTINCT fconfigid FROM t_bd_localcurrencyfield WHERE fentity = ?",
                new Object[]{entityId}, rs -> {
                    List<Long> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(rs.getLong(1));
                    }
                    return list;
                });
        List<LocalCurrencyConfigVO> configs = new ArrayList<>();
        for (LocalCurrencyConfigVO config : queryEnableCurrencies()) {
            if (ids.contains(config.getId())) {
                configs.add(config);
            }
        }
        return configs;
    }
}
