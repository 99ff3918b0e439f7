/* Stand-in for the platform's save service: writes data entities to their tables. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntitySql;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            EntitySql.save(obj);
        }
        return dataEntities;
    }
}
