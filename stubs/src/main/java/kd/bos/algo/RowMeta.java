/* Stand-in for the platform's row metadata: the field names of a DataSet. */
package kd.bos.algo;

import java.util.List;
import java.util.Locale;

public class RowMeta {
    private final String[] fieldNames;

    public RowMeta(List<String> fieldNames) {
        this.fieldNames = fieldNames.toArray(new String[0]);
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    public int getFieldCount() {
        return fieldNames.length;
    }

    /** Index of a field, any letter case; -1 when absent. */
    public int getFieldIndex(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].toLowerCase(Locale.ROOT).equals(lower)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of a field; when absent, -1 or, if asked, an error. */
    public int getFieldIndex(String name, boolean failIfAbsent) {
        int index = getFieldIndex(name);
        if (index < 0 && failIfAbsent) {
            throw new IllegalArgumentException("no field " + name);
        }
        return index;
    }
}
