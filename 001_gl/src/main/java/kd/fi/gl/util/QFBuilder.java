package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Collects query filters one by one and hands them over as the array the query services take.
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder add(QFilter filter) {
        filters.add(filter);
        return this;
    }

    /**
     * cp is the comparison, such as "=", "in" or "not in", and is passed to QFilter as given.
     */
    public QFBuilder add(String property, String cp, Object value) {
        return add(new QFilter(property, cp, value));
    }

    /**
     * Returns a new array on each call. The builder keeps its filters until clear is called.
     */
    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }

    public void clear() {
        filters.clear();
    }
}
