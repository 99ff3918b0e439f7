/*
 * Stand-in for the platform's data entity: values by property name. A reference property holds a
 * DynamicObject (or its id), and "x_id" reads the id of reference x.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.Values;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final BoolDataEntityState dataEntityState = new BoolDataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public Object getPkValue() {
        return get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            if (ref == null && type.getProperty(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
                // An empty base-data field reads its id as 0, as the platform's id property does.
                return 0L;
            }
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        DynamicProperty property = type.getProperty(name);
        if (property instanceof DynamicSimpleProperty) {
            return ((DynamicSimpleProperty) property).getDefaultValue();
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            // A property path such as "org.id" reads through the reference.
            Object ref = values.get(name.substring(0, dot));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).get(name.substring(dot + 1));
            }
            return "id".equals(name.substring(dot + 1)) ? ref : null;
        }
        return null;
    }

    /** The value of the property at this index of the type. */
    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public void set(String name, Object value) {
        // A name the type lacks is added to the type here, so every DynamicObject of that type
        // gains it; the platform's DynamicObject instead throws when set names a property its type
        // does not define.
        type.addProperty(new DynamicProperty(name));
        values.put(name, value);
        dataEntityState.getDirtyFlag().set(type.getProperty(name).getOrdinal());
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        Long l = Values.toLong(v);
        return l == null ? 0L : l;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal v = Values.toBigDecimal(get(name));
        return v == null ? BigDecimal.ZERO : v;
    }

    public boolean getBoolean(String name) {
        Boolean v = Values.toBoolean(get(name));
        return v != null && v;
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v == null) {
            v = new DynamicObjectCollection(new DynamicObjectType(name), this);
            set(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
