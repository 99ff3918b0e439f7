/* Stand-in for the platform's query filter: a condition on an entity field path, with and/or nests. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();
    private boolean expressValue;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** With isExpressValue the value is a field path compared with, e.g. ("id", "=", "masterid", true). */
    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this(property, cp, value);
        this.expressValue = isExpressValue;
    }

    public boolean isExpressValue() {
        return expressValue;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The nested filters, each as {"and" or "or", QFilter}. */
    public List<Object[]> getNests() {
        return nests;
    }

    /** The nested filters as QFilterNest; with deep, the nests of the nested filters too. */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> result = new ArrayList<>();
        for (Object[] nest : nests) {
            QFilter filter = (QFilter) nest[1];
            result.add(new QFilterNest((String) nest[0], filter));
            if (deep) {
                result.addAll(filter.getNests(true));
            }
        }
        return result;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** This filter as a one-element array. */
    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.append(')').toString();
    }

    /** One nested filter and how it joins ("and" or "or"). */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
