/* Stand-in for the platform's entity type: its name and its properties, in order. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

public class DynamicObjectType {
    private final String name;
    private final List<DynamicProperty> properties = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DynamicProperty> getProperties() {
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
