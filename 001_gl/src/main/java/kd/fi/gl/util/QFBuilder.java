package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Collects filters, one condition at a time, for a query that joins them with "and".
 */
public class QFBuilder {
    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder add(String property, String cp, Object value) {
        filters.add(new QFilter(property, cp, value));
        return this;
    }

    public QFBuilder add(QFilter filter) {
        filters.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
