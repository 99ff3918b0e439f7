/* Stand-in for the platform's ORM object: new data entities of an entity, mapped by the entity map convention. */
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** A new, empty data entity of the entity; saving it gives it its id. */
    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
