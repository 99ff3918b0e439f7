/* Stand-in for the platform's business data service: loads whole entities, with entries and references, from H2. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** The entities that pass the filters, by id; the stand-in has no cache and always reads the tables. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : EntitySql.load(entityName, filters, null)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }
}
