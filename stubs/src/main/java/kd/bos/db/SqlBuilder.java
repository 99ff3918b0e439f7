/* Stand-in for the platform's SQL builder: SQL text with its parameters, as DB runs it. */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        Collections.addAll(params, values);
        return this;
    }

    /** Appends "TEXT IN (?,...)" with the values as parameters. */
    public SqlBuilder appendIn(String text, Object[] values) {
        sql.append(' ').append(text).append(" IN (")
                .append(values.length == 0 ? "NULL" : String.join(",", Collections.nCopies(values.length, "?"))).append(')');
        Collections.addAll(params, values);
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
