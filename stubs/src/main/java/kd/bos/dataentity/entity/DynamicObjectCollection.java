/* Stand-in for the platform's collection of data entities (entry rows or query results). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType itemType;
    private final transient DynamicObject parent;

    public DynamicObjectCollection() {
        this(new DynamicObjectType("item"), null);
    }

    public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject item = new DynamicObject(itemType);
        add(item);
        return item;
    }
}
