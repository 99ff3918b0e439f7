/* Stand-in for the platform's text property: a string field and its maximum length (-1 for none). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TextAreaProp extends DynamicSimpleProperty {
    private final int maxLength;

    public TextAreaProp(String name, int maxLength) {
        super(name, String.class, null);
        this.maxLength = maxLength;
    }

    public int getMaxLenth() {
        return maxLength;
    }
}
