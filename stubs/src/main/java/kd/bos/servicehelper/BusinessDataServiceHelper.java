/* Stand-in for the platform's business-data service: entities read through the query service, keyed by id. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> res = new LinkedHashMap<>();
        QueryServiceHelper.query(entityName, "id, " + selectProperties, filters).forEach(obj -> res.put(obj.get("id"), obj));
        return res;
    }
}
