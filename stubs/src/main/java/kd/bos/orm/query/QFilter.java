/* Stand-in for the platform's query filter: a condition on an entity field path, with and/or nests. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.ORMHint;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();
    private boolean expressValue;
    private String joinEntity;
    private String joinProperty;
    private QFilter joinFilter;
    private ORMHint.JoinHint joinHint;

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

    /** Puts a nested filter before the others. */
    public QFilter addFirstNest(QFilter filter, String op) {
        nests.add(0, new Object[]{op, filter});
        return this;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    /** A copy of this filter and of its nested filters. */
    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value, expressValue);
        for (Object[] nest : nests) {
            copy.nests.add(new Object[]{nest[0], ((QFilter) nest[1]).copy()});
        }
        copy.joinEntity = joinEntity;
        copy.joinProperty = joinProperty;
        copy.joinFilter = joinFilter == null ? null : joinFilter.copy();
        copy.joinHint = joinHint;
        return copy;
    }

    /**
     * A join of the filtered entity with another: rows whose property equals the other entity's
     * field ("entity.field") on the rows of it that pass joinFilter (fields named "entity.x").
     * INNER keeps only rows that have such a row; LEFT keeps all, and a nested filter on
     * "entity.x" reads the joined row (null when there is none). distinct is not applied: a row
     * comes once for each joined row that passes joinFilter.
     */
    public static QFilter join(String property, String joinPath, QFilter joinFilter, ORMHint.JoinHint hint, boolean distinct) {
        QFilter join = new QFilter(property, "join", null);
        int dot = joinPath.indexOf('.');
        join.joinEntity = joinPath.substring(0, dot);
        join.joinProperty = joinPath.substring(dot + 1);
        join.joinFilter = joinFilter;
        join.joinHint = hint;
        return join;
    }

    public boolean isJoin() {
        return joinEntity != null;
    }

    public String getJoinEntity() {
        return joinEntity;
    }

    public String getJoinProperty() {
        return joinProperty;
    }

    public QFilter getJoinFilter() {
        return joinFilter;
    }

    public ORMHint.JoinHint getJoinHint() {
        return joinHint;
    }

    /** This filter as a one-element array. */
    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ')
                .append(isJoin() ? joinHint + " " + joinEntity + "." + joinProperty + " " + joinFilter : value);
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

        public boolean isAnd() {
            return "and".equalsIgnoreCase(op);
        }
    }
}
