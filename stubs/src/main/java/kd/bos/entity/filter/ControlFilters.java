/* Stand-in for the platform's control filters of a list: values by field name that the list query applies. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {
    private final Map<String, List<Object>> filters = new LinkedHashMap<>();

    /** The values of a field, a new empty list when it has none yet. */
    public List<Object> getFilter(String fieldName) {
        return filters.computeIfAbsent(fieldName, k -> new ArrayList<>());
    }

    public Map<String, List<Object>> getFilters() {
        return filters;
    }
}
