/*
 * Stand-in for the platform's event of a filter panel's search: the values by kind ("customfilter",
 * "schemefilter"), each a list of rows {"FieldName": [field], "Value": [values]}.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.Map;

public class FilterContainerSearchClickArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Map<String, Object> filterValues;

    public FilterContainerSearchClickArgs(Object source, Map<String, Object> filterValues) {
        super(source);
        this.filterValues = filterValues;
    }

    public Map<String, Object> getFilterValues() {
        return filterValues;
    }
}
