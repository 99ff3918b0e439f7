package kd.fi.gl.comassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.CommonAssistUtil;

/**
 * The common-assist values met in a batch of voucher entries, per account table, turned into
 * master ids where the assist's value source has one, so that balances are keyed by master.
 */
public class ComassistContext {

    /** Account table -> assist index (1-based) -> value id -> master id. */
    private final Map<Long, Map<Integer, Map<Long, Long>>> tables = new HashMap<>();

    /**
     * @param values account table -> assist index (1-based) -> the value ids met
     */
    public void init(Map<Long, Map<Integer, Set<Long>>> values) {
        // Cleared first so that no table of an earlier batch is left.
        tables.clear();
        for (Map.Entry<Long, Map<Integer, Set<Long>>> table : values.entrySet()) {
            List<CommonAssist> assists = ComAssistTable.get(table.getKey()).getCommonAssists();
            // The TreeMap keeps the indexes ascending, so getComassistValues gives the values in
            // index order.
            Map<Integer, Map<Long, Long>> indexMap = new TreeMap<>();
            for (Map.Entry<Integer, Set<Long>> index : table.getValue().entrySet()) {
                Map<Long, Long> masterIds = new HashMap<>();
                int i = index.getKey();
                // An index past the table's assists, or one whose value source has no masterid,
                // gets an empty map, and its values are then kept as they are.
                if (i <= assists.size() && CommonAssistUtil.hasMasteridProp(assists.get(i - 1).valueSource)) {
                    for (DynamicObject value : QueryServiceHelper.query(assists.get(i - 1).valueSource, "id,masterid",
                            new QFilter[] {new QFilter("id", "in", index.getValue())})) {
                        masterIds.put(value.getLong("id"), value.getLong("masterid"));
                    }
                }
                // The index is put even with an empty map so that getComassistValues still gives a
                // value for it.
                indexMap.put(i, masterIds);
            }
            tables.put(table.getKey(), indexMap);
        }
    }

    /** Assist index (1-based) -> value id -> master id, for one account table; empty when none met. */
    public Map<Integer, Map<Long, Long>> getComassistTable(long acctTableId) {
        // With an empty table, getComassistValues gives an empty list.
        return tables.getOrDefault(acctTableId, Collections.emptyMap());
    }

    /**
     * The values of a row's "comassistN" fields for each index of the table, as master ids where
     * the table maps them.
     */
    public static List<Long> getComassistValues(Row row, Map<Integer, Map<Long, Long>> comassistTable) {
        List<Long> values = new ArrayList<>(comassistTable.size());
        for (Map.Entry<Integer, Map<Long, Long>> index : comassistTable.entrySet()) {
            Long id = row.getLong("comassist" + index.getKey());
            // A null field counts as 0.
            id = id == null ? 0L : id;
            // An id without a master stands for itself, so 0 stays 0.
            values.add(index.getValue().getOrDefault(id, id));
        }
        return values;
    }
}
