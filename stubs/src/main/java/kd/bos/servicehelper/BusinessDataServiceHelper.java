/* Stand-in for the platform's business data service: whole entities loaded through the ORM stand-in. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        List<DynamicObject> list = EntitySql.load(entityName, new QFilter[]{new QFilter("id", "=", pk)}, null);
        return list.isEmpty() ? null : list.get(0);
    }
}
