package kd.fi.gl.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.impl.EntitySql;
import kd.fi.gl.flex.FlexValueJson;

/**
 * Assist groups: one row of t_gl_assist per distinct set of flex values.
 */
public class FlexUtils {
    private static final DBRoute GL = DBRoute.of("gl");

    /**
     * Saves each distinct value map as an assist group, reusing the row of an equal map already
     * saved, and returns the id of each map. An empty map is no assist group: id 0. With
     * reloadMasterId, a value that is the id of base data with a master id is stored as that
     * master id.
     */
    public static Map<Map<String, Object>, Long> batchSaveFlexData(Collection<Map<String, Object>> valueMaps, boolean reloadMasterId) {
        // Keyed by the caller's maps, so they must not be changed after this call or their lookups
        // fail.
        Map<Map<String, Object>, Long> ids = new HashMap<>();
        for (Map<String, Object> valueMap : valueMaps) {
            // Equal maps are saved once: maps with the same entries share one id, whatever their
            // Map class.
            if (!ids.containsKey(valueMap)) {
                // The id is stored under the caller's map, not the master-id copy, so callers look
                // up with what they passed.
                ids.put(valueMap, saveFlexData(reloadMasterId ? masterValues(valueMap) : valueMap));
            }
        }
        return ids;
    }

    /** Saves one value map as an assist group (reusing an equal one) and returns its id; an empty map gives 0. */
    public static long saveFlexData(Map<String, Object> valueMap) {
        if (valueMap.isEmpty()) {
            return 0L;
        }
        // The JSON text is the identity of a group: two maps share a row only when FlexValueJson
        // writes them to the same text.
        String json = FlexValueJson.toJson(valueMap);
        Long id = DB.query(GL, "select fid from t_gl_assist where fassvals = ?", new Object[]{json},
                rs -> rs.next() ? rs.getLong(1) : null);
        if (id == null) {
            id = DB.genLongId("t_gl_assist");
            DB.execute(GL, "insert into t_gl_assist (fid, fassvals) values (?, ?)", new Object[]{id, json});
        }
        return id;
    }

    private static Map<String, Object> masterValues(Map<String, Object> valueMap) {
        // A TreeMap copy leaves the caller's map unchanged and visits the fields in key order.
        Map<String, Object> result = new TreeMap<>(valueMap);
        for (Map.Entry<String, Object> e : result.entrySet()) {
            String entity = getEntity(e.getKey());
            String table = entity == null ? null : EntitySql.table(entity);
            // Only numeric values of fields whose entity table has an fmasterid column are looked
            // up; every other value is kept as is.
            if (table != null && e.getValue() instanceof Number && EntitySql.columns(table).contains("fmasterid")) {
                Long masterId = DB.query(GL, "select fmasterid from " + table + " where fid = ?", new Object[]{e.getValue()},
                        rs -> rs.next() ? rs.getLong(1) : null);
                // No row, or a master id of 0, keeps the original id.
                if (masterId != null && masterId != 0L) {
                    e.setValue(masterId);
                }
            }
        }
        return result;
    }

    /** The base-data entity whose ids a flex field holds, from t_bas_flex_property; null when none. */
    public static String getEntity(String flexField) {
        // A field with several rows gives the first one read.
        return DB.query(GL, "select fvaluesource from t_bas_flex_property where fflexfield = ?", new Object[]{flexField},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    /** The base-data entity of each flex field that has one. */
    public static Map<String, String> batchGetFlexEntity(String[] flexFields) {
        // Fields without an entity are left out, so the map can hold fewer entries than the array.
        Map<String, String> entities = new HashMap<>(flexFields.length);
        for (String flexField : flexFields) {
            String entity = getEntity(flexField);
            if (entity != null) {
                entities.put(flexField, entity);
            }
        }
        return entities;
    }
}
