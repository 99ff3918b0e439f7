/* Stand-in for the platform's filter key and values: e.g. "FieldName" with the field, "Value" with its values. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterKeyValue {
    private String key;
    private List<Object> value = new ArrayList<>();

    public FilterKeyValue() {
    }

    public FilterKeyValue(String key, List<Object> value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public List<Object> getValue() {
        return value;
    }
}
