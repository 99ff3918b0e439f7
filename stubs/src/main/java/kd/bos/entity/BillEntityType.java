/* Stand-in for the platform's bill metadata: its properties as the entity map and tables describe them. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.impl.EntitySql;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }

    /** A reference field as a BasedataProp, an entry as an EntryProp, any other field as a plain property. */
    public DynamicProperty findProperty(String name) {
        String ref = EntitySql.refEntity(getName(), name);
        if (ref != null) {
            // "ENTITY@COLUMN" names the column that holds the reference.
            return new BasedataProp(name, new DynamicObjectType(ref.contains("@") ? ref.substring(0, ref.indexOf('@')) : ref));
        }
        String entryTable = EntitySql.entryTable(getName(), name);
        if (entryTable != null) {
            return new EntryProp(name, EntitySql.entryType(getName() + "." + name, entryTable));
        }
        // Unknown names give a plain property; the platform's findProperty gives null.
        return new DynamicProperty(name);
    }
}
