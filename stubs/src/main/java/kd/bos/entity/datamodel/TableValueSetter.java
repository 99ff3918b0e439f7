/* Stand-in for the platform's batch of entry-row values: a value per field and row. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public void set(String field, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new HashMap<>());
        }
        rows.get(row).put(field, value);
    }

    /** The value of the field in the row, null when it was not set. */
    public Object get(String field, int row) {
        return row < rows.size() ? rows.get(row).get(field) : null;
    }

    public int getCount() {
        return rows.size();
    }
}
