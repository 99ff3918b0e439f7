/* Stand-in for the platform's entity property: a named value slot of a DynamicObjectType. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private int ordinal;
    private boolean dbIgnore;

    public DynamicProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The name the user sees; the stand-in has no captions, so it is the property's name. */
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    /** The index of this property in its type. */
    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** The value of this property in the data entity. */
    public Object getValueFast(DynamicObject dataEntity) {
        return dataEntity.get(name);
    }

    public void setValueFast(DynamicObject dataEntity, Object value) {
        dataEntity.set(name, value);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }

    /** A property kept off the tables when its entity is saved. */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }
}
