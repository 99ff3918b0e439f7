/*
 * Stand-in for the platform's base-data (reference) property: a field that holds another entity's
 * data, and the entity type it points at.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private final DynamicObjectType complexType;

    public BasedataProp(String name) {
        this(name, null);
    }

    public BasedataProp(String name, DynamicObjectType complexType) {
        super(name);
        this.complexType = complexType;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }
}
