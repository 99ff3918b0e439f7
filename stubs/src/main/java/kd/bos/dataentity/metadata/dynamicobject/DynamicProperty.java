/* Stand-in for the platform's entity property: a named value slot of a DynamicObjectType. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private int ordinal;

    public DynamicProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The index of this property in its type. */
    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }
}
