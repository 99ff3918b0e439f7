/* Stand-in for the platform's entity type: its name and its properties, in order. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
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
}
