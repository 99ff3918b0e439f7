/* Stand-in for the platform's simple (non-reference) property: a named value slot with a type and a default. */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    private final Class<?> propertyType;
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name);
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The value a data entity reads while it holds none of its own. */
    public Object getDefaultValue() {
        return defaultValue;
    }
}
