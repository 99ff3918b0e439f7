/*
 * Stand-in for the platform's join builder of DataSet.join: equal fields, then the fields kept
 * from each side ("field" or "field alias"), then finish.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> ons = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        ons.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        List<Row> rights = new ArrayList<>();
        right.forEach(rights::add);
        List<String> names = new ArrayList<>();
        for (String f : leftFields) {
            names.add(alias(f));
        }
        for (String f : rightFields) {
            names.add(alias(f));
        }
        List<Object[]> rows = new ArrayList<>();
        for (Row l : left) {
            boolean matched = false;
            for (Row r : rights) {
                if (matches(l, r)) {
                    matched = true;
                    rows.add(values(l, r));
                }
            }
            if (!matched && type == JoinType.LEFT) {
                rows.add(values(l, null));
            }
        }
        return new DataSet(new RowMeta(names), rows);
    }

    private boolean matches(Row l, Row r) {
        for (String[] on : ons) {
            Object a = l.get(on[0]);
            Object b = r.get(on[1]);
            if (a instanceof Number && b instanceof Number) {
                if (((Number) a).longValue() != ((Number) b).longValue()) {
                    return false;
                }
            } else if (!Objects.equals(a, b)) {
                return false;
            }
        }
        return true;
    }

    private Object[] values(Row l, Row r) {
        Object[] values = new Object[leftFields.length + rightFields.length];
        for (int i = 0; i < leftFields.length; i++) {
            values[i] = l.get(field(leftFields[i]));
        }
        for (int i = 0; i < rightFields.length; i++) {
            values[leftFields.length + i] = r == null ? null : r.get(field(rightFields[i]));
        }
        return values;
    }

    private static String field(String item) {
        return item.trim().split("\\s+")[0];
    }

    private static String alias(String item) {
        String[] parts = item.trim().split("\\s+");
        return parts[parts.length - 1];
    }
}
