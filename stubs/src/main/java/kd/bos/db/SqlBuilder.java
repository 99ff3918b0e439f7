/* Stand-in for the platform's SQL builder: SQL text with its parameters, appended piece by piece. */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String part, Object... values) {
        sql.append(part);
        Collections.addAll(params, values);
        return this;
    }

    /** Appends "field IN (?, …)"; with no values the condition is never true. */
    public SqlBuilder appendIn(String field, Object[] values) {
        if (values.length == 0) {
            sql.append(field).append(" IN (NULL)");
            return this;
        }
        sql.append(field).append(" IN (").append(String.join(",", Collections.nCopies(values.length, "?"))).append(")");
        Collections.addAll(params, values);
        return this;
    }

    public String getSQL() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
