/* Stand-in for the platform's business data service: whole entities, with entries and references. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return EntitySql.load(entityName, filters, null).toArray(new DynamicObject[0]);
    }
}
