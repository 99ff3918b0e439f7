/*
 * Loads VoucherEntryStore objects by entry id with one SQL query. The constructor builds, once,
 * three things: a map from each annotated getter's column alias to its setter, a map from
 * multi-local-currency columns to field keys, and the primary-key column. readAll selects both
 * column sets from the annotated table and fills each row through the setters and through set by
 * field key. The maps are fixed at construction, so configs enabled later are not read by an
 * existing reader.
 */
package kd.fi.gl.business.dao.voucher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.VoucherEntryStore;

/**
 * Reads voucher entries from the table VoucherEntryStore is mapped to: the columns its annotated
 * getters name, and the rate, rate type and amount fields of every enabled multi-local-currency
 * config, kept under their field keys.
 */
public class VoucherEntryStoreReader implements IEntryReader<VoucherEntryStore> {

    private final DataEntityTypeAttribute entityType = VoucherEntryStore.class.getAnnotation(DataEntityTypeAttribute.class);

    /**
     * Column -> setter of the annotated properties.
     */
    private final Map<String, Method> setters = new LinkedHashMap<>(8);

    /**
     * Column -> field key of the multi-local-currency fields.
     */
    private final Map<String, String> mcFields = new LinkedHashMap<>(8);

    private String keyColumn;

    public VoucherEntryStoreReader() {
        try {
            for (Method getter : VoucherEntryStore.class.getDeclaredMethods()) {
                SimplePropertyAttribute property = getter.getAnnotation(SimplePropertyAttribute.class);
                if (property == null) {
                    continue;
                }
                // The setter name swaps the getter's first three letters for "set" (getEntryId
                // gives setEntryId) and must take the getter's return type; a missing setter
                // surfaces as IllegalStateException.
                setters.put(property.alias(), VoucherEntryStore.class.getMethod("set" + getter.getName().substring(3),
                        getter.getReturnType()));
                if (property.isPrimaryKey()) {
                    keyColumn = property.alias();
                }
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        // Each enabled config adds four columns: rate, rate type, debit and credit. A repeated
        // column keeps its first position and takes the later field key.
        for (MulLocalConfig config : MulLocalConfig.enabledConfigs()) {
            mcFields.put(config.getExRateDbId(), config.getExRateField());
            mcFields.put(config.getConfig().getVoucherField(MCT.EX_RATE_TYPE).getDbId(), config.getExRateTypeField());
            mcFields.put(config.getDebitDbId(), config.getDebitField());
            mcFields.put(config.getCreditDbId(), config.getCreditField());
        }
    }

    @Override
    public VoucherEntryStore read(Long entryId) {
        // Null when no row has the id.
        return readAll(Collections.singletonList(entryId)).get(entryId);
    }

    @Override
    public Map<Long, VoucherEntryStore> readAll(List<Long> entryIds) {
        Map<Long, VoucherEntryStore> entries = new LinkedHashMap<>(entryIds.size());
        // Returns before building an IN clause with no placeholders.
        if (entryIds.isEmpty()) {
            return entries;
        }
        List<String> columns = new ArrayList<>(setters.keySet());
        columns.addAll(mcFields.keySet());
        // One ? per id, bound in list order; three ids give IN (?,?,?).
        String sql = "SELECT " + String.join(", ", columns) + " FROM " + entityType.tableName() + " WHERE " + keyColumn
                + " IN (" + String.join(",", Collections.nCopies(entryIds.size(), "?")) + ")";
        DataSet ds = DB.queryDataSet(getClass().getName(), DBRoute.of(entityType.dbRouteKey()), sql, entryIds.toArray());
        try {
            for (Row row : ds) {
                VoucherEntryStore entry = new VoucherEntryStore();
                for (Map.Entry<String, Method> setter : setters.entrySet()) {
                    Object value = row.get(setter.getKey());
                    // A null column is skipped when the setter takes a primitive, since invoking
                    // with null would throw; the field keeps its default.
                    if (value != null || !setter.getValue().getParameterTypes()[0].isPrimitive()) {
                        setter.getValue().invoke(entry, value);
                    }
                }
                for (Map.Entry<String, String> field : mcFields.entrySet()) {
                    entry.set(field.getValue(), row.get(field.getKey()));
                }
                // Keyed by the entry id the setters filled, so repeated request ids give one
                // entry, ordered as the rows come back rather than as requested.
                entries.put(entry.getEntryId(), entry);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return entries;
    }
}
