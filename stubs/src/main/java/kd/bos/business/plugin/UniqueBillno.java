/*
 * Stand-in for the platform's bill-number uniqueness check that CodeRuleOp runs: a batch check of the
 * numbers of the bills in hand and a check of one number, both against the stored bills.
 */
package kd.bos.business.plugin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UniqueBillno {
    /** The bills of the map (by number) whose number a stored bill passing the filters already has. */
    public Map<String, DynamicObject> checkRepeatDateInDB(String entityNum, String billNoKey, Map<String, DynamicObject> billNoDynMap,
                                                          QFilter[] qFilters) {
        Set<Object> ownIds = new HashSet<>();
        for (DynamicObject obj : billNoDynMap.values()) {
            ownIds.add(obj.getPkValue());
        }
        Map<String, DynamicObject> repeated = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(entityNum, "id," + billNoKey, qFilters)) {
            String number = row.getString(billNoKey);
            if (!ownIds.contains(row.get("id")) && billNoDynMap.containsKey(number)) {
                repeated.put(number, billNoDynMap.get(number));
            }
        }
        return repeated;
    }

    /** Whether a stored bill passes the filters (the number is taken). */
    public boolean checkReatedInDB(String entityNum, QFilter[] qFilters) {
        return QueryServiceHelper.exists(entityNum, qFilters);
    }
}
