/* Stand-in for the platform's business-data writer: saves and deletes entities through the stand-in ORM. */
package kd.bos.data;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.EntitySql;

public class BusinessDataWriter {
    /** Inserts or updates the data entities; a new one gets its id. */
    public static void save(DynamicObjectType type, Object[] dataEntities) {
        for (Object obj : dataEntities) {
            EntitySql.save((DynamicObject) obj);
        }
    }

    /** Deletes the entities of the type with these primary keys. */
    public static void delete(DynamicObjectType type, Object[] pks) {
        EntitySql.delete(type.getName(), Arrays.asList(pks));
    }
}
