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

    /** Groups the rows not yet read by the given fields. */
    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** A new DataSet with one more column, null in every row. */
    public DataSet addNullField(String field) {
        List<String> names = new ArrayList<>(java.util.Arrays.asList(rowMeta.getFieldNames()));
        names.add(field);
        List<Object[]> widened = new ArrayList<>();
        for (Object[] values : rows) {
            widened.add(java.util.Arrays.copyOf(values, values.length + 1));
        }
        return new DataSet(new RowMeta(names), widened);
    }

    /**
     * The rows not yet read that pass a condition such as "id!=masterid"; H2 evaluates it over the
     * rows, each field a column named as the RowMeta names it.
     */
    public DataSet filter(String expr) {
        List<Object[]> rest = rows.subList(cursor, rows.size());
        List<Object[]> kept = new ArrayList<>();
        if (rest.isEmpty()) {
            return new DataSet(rowMeta, kept);
        }
        String[] names = rowMeta.getFieldNames();
        StringBuilder values = new StringBuilder();
        for (int r = 0; r < rest.size(); r++) {
            values.append(r == 0 ? "(" : ",(").append(r);
            for (Object v : rest.get(r)) {
                values.append(',').append(literal(v));
            }
            values.append(')');
        }
        StringBuilder cols = new StringBuilder("\"ROW_INDEX\"");
        for (String name : names) {
            cols.append(",\"").append(name.toUpperCase(java.util.Locale.ROOT)).append('"');
        }
        String sql = "SELECT \"ROW_INDEX\" FROM (VALUES " + values + ") T(" + cols + ") WHERE " + expr
                + " ORDER BY \"ROW_INDEX\"";
        DB.query(kd.bos.db.DBRoute.of("algo"), sql, rs -> {
            while (rs.next()) {
                kept.add(rest.get(rs.getInt(1)));
            }
            return null;
        });
        return new DataSet(rowMeta, kept);
    }

    /**
     * As filter(expr), with the named parameters of the map put into the condition as values; as in
     * the platform's expressions, "!= null" and "= null" test for a value.
     */
    public DataSet filter(String expr, java.util.Map<String, Object> params) {
        String sql = expr.replaceAll("(?i)!=\\s*null\\b", " IS NOT NULL").replaceAll("(?i)(?<![!<>])=\\s*null\\b", " IS NULL");
        for (java.util.Map.Entry<String, Object> param : params.entrySet()) {
            sql = sql.replaceAll("\\b" + java.util.regex.Pattern.quote(param.getKey()) + "\\b",
                    java.util.regex.Matcher.quoteReplacement(literal(param.getValue())));
        }
        return filter(sql);
    }

    private static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof java.util.Date) {
            return "TIMESTAMP '" + new java.sql.Timestamp(((java.util.Date) v).getTime()) + "'";
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "TRUE" : "FALSE";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    /** A new DataSet: the rows not yet read of this one, then those of the other (same fields). */
    /** The rows not yet read, with only the named fields, in that order. */
    public DataSet select(String[] fields) {
        List<Object[]> picked = new ArrayList<>();
        int[] index = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            index[i] = rowMeta.getFieldIndex(fields[i]);
            if (index[i] < 0) {
                throw new IllegalArgumentException("no field " + fields[i]);
            }
        }
        for (Object[] values : rows.subList(cursor, rows.size())) {
            Object[] row = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                row[i] = values[index[i]];
            }
            picked.add(row);
        }
        return new DataSet(new RowMeta(java.util.Arrays.asList(fields)), picked);
    }

    /** The rows not yet read of this set, then those of the other, field by field in position. */
    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows.subList(cursor, rows.size()));
        all.addAll(other.rows.subList(other.cursor, other.rows.size()));
        return new DataSet(rowMeta, all);
    }

    /** A new DataSet with one more field, the expression worked out by H2 on each row not yet read. */
    public DataSet addField(String expression, String alias) {
        String[] names = rowMeta.getFieldNames();
        List<Object[]> added = new ArrayList<>();
        for (Object[] values : rows.subList(cursor, rows.size())) {
            StringBuilder from = new StringBuilder("1 AS X");
            for (int i = 0; i < names.length; i++) {
                from.append(", CAST(? AS ").append(sqlType(values[i])).append(") AS \"")
                        .append(names[i].toUpperCase(java.util.Locale.ROOT)).append('"');
            }
            String sql = "SELECT " + expression + " FROM (SELECT " + from + ") T";
            Object[] row = java.util.Arrays.copyOf(values, values.length + 1);
            row[values.length] = DB.query(kd.bos.db.DBRoute.of("algo"), sql, values, rs -> rs.next() ? rs.getObject(1) : null);
            added.add(row);
        }
        List<String> fields = new ArrayList<>(java.util.Arrays.asList(names));
        fields.add(alias);
        return new DataSet(new RowMeta(fields), added);
    }

    private static String sqlType(Object value) {
        if (value instanceof Long || value instanceof Integer) {
            return "BIGINT";
        }
        if (value instanceof java.math.BigDecimal) {
            return "DECIMAL(38,10)";
        }
        return value instanceof Boolean ? "BOOLEAN" : "VARCHAR";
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
