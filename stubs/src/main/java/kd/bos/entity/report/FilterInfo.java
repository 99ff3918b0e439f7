/* Stand-in for the platform's report filter: the values of the report's filter fields by name. */
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.Values;

public class FilterInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void addFilterItem(String name, Object value) {
        values.put(name, value);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object v = values.get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Long v = Values.toLong(values.get(name));
        return v == null ? 0L : v;
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(Values.toBoolean(values.get(name)));
    }
}
