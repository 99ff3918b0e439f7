/* Stand-in for the platform's entity metadata: an entity type described by the entity map convention. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType implements IDataEntityType {
    public EntityType(String name) {
        super(name);
    }
}
