/* Stand-in for the platform's properties of a data entity type, in order and by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<DynamicProperty> {
    private static final long serialVersionUID = 1L;

    /** The property of this name (case ignored), null when the type has none. */
    public DynamicProperty get(String name) {
        for (DynamicProperty p : this) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}
