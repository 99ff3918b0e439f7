/* Stand-in for the platform's property collection of an entity type: the properties in order, and by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<DynamicProperty> {
    private static final long serialVersionUID = 1L;

    /** The property of this name (case ignored), or null. */
    public DynamicProperty get(String name) {
        for (DynamicProperty p : this) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}
