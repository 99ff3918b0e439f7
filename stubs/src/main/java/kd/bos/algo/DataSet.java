/* Stand-in for the platform's DataSet: rows held in memory with their RowMeta. */
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.db.DB;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public static DataSet of(ResultSet rs) throws SQLException {
        List<String> names = DB.labels(rs);
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = rs.getObject(i + 1);
            }
            rows.add(values);
        }
        return new DataSet(new RowMeta(names), rows);
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return row(rows.get(cursor++));
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /** A new DataSet over the rows not yet read. */
    public DataSet copy() {
        return new DataSet(rowMeta, new ArrayList<>(rows.subList(cursor, rows.size())));
    }

    /** Joins the rows not yet read with another DataSet; the builder names the fields and the kept fields. */
    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(copy(), other, type);
    }

    /** The rows not yet read, sorted by the fields ("field" or "field desc"), nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] fields) {
        List<Object[]> sorted = new ArrayList<>(rows.subList(cursor, rows.size()));
        java.util.Comparator<Object[]> order = (a, b) -> 0;
        for (String item : fields) {
            String[] parts = item.trim().split("\\s+");
            int index = rowMeta.getFieldIndex(parts[0]);
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            java.util.Comparator<Object[]> one = (a, b) -> {
                Comparable x = (Comparable) a[index];
                Comparable y = (Comparable) b[index];
                int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return desc ? -c : c;
            };
            order = order.thenComparing(one);
        }
        sorted.sort(order);
        return new DataSet(rowMeta, sorted);
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    @Override
    public void close() {
        cursor = rows.size();
    }

    private Row row(Object[] values) {
        return new Row() {
            @Override
            public Object get(int index) {
                return values[index];
            }

            @Override
            public Object get(String field) {
                int index = rowMeta.getFieldIndex(field);
                if (index < 0) {
                    throw new IllegalArgumentException("no field " + field);
                }
                return values[index];
            }
        };
    }
}
