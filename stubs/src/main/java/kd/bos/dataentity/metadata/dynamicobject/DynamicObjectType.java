/* Stand-in for the platform's entity type: its name and its properties, in order. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Cloneable {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        for (DynamicProperty p : properties) {
            if (p.getName().equalsIgnoreCase(propertyName)) {
                return p;
            }
        }
        return null;
    }

    public void addProperty(DynamicProperty property) {
        if (getProperty(property.getName()) == null) {
            property.setOrdinal(properties.size());
            properties.add(property);
        }
    }

    /** Registers a simple property that holds values of this type only in memory. */
    public DynamicSimpleProperty registerProperty(String name, Class<?> propertyType, Object defaultValue, boolean readOnly) {
        DynamicSimpleProperty property = new DynamicSimpleProperty(name, propertyType, defaultValue);
        addProperty(property);
        return (DynamicSimpleProperty) getProperty(name);
    }

    /** A copy with its own property list, so properties registered on it stay off this type. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = new DynamicObjectType(name);
        properties.forEach(copy::addProperty);
        return copy;
    }
}
