/* Stand-in for the platform's SQL builder: SQL text with its parameters. */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        params.addAll(Arrays.asList(values));
        return this;
    }

    /** Appends " COLUMN IN (?,…)" with the values as parameters; no values give a false condition. */
    public SqlBuilder appendIn(String column, Object[] values) {
        if (values.length == 0) {
            sql.append(' ').append(column).append(" IN (NULL)");
            return this;
        }
        sql.append(' ').append(column).append(" IN (").append(String.join(",", Collections.nCopies(values.length, "?"))).append(')');
        params.addAll(Arrays.asList(values));
        return this;
    }

    public SqlBuilder appendIn(String column, java.util.List<?> values) {
        return appendIn(column, values.toArray());
    }

    public String getSQL() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    public SqlBuilder appendIn(String column, java.util.Collection<?> values) {
        return appendIn(column, values.toArray());
    }

}
