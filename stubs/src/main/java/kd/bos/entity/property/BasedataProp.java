/* Stand-in for the platform's base-data (reference) property: a field that holds another entity's data. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public BasedataProp(String name) {
        super(name);
    }
}
