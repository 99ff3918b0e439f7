/* Stand-in for the finance base library's filter builder: a list of QFilters joined by "and". */
package kd.fi.bd.util.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.orm.query.QFilter;

public class QFilterBuilder extends ArrayList<QFilter> {
    private static final long serialVersionUID = 1L;

    public QFilterBuilder() {
    }

    /** A builder holding the given filters, empty slots left out. */
    public QFilterBuilder(QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    add(filter);
                }
            }
        }
    }

    public static QFilterBuilder create(String property, String cp, Object value) {
        QFilterBuilder builder = new QFilterBuilder();
        builder.add(new QFilter(property, cp, value));
        return builder;
    }

    public List<QFilter> getFilters() {
        return new ArrayList<>(this);
    }

    /**
     * The filters with each one the matcher accepts replaced by what the modifier makes of it;
     * deep also replaces accepted filters nested in others (in copies of those, so the given
     * filters stay as they are).
     */
    public static QFilterBuilder modifyFilters(List<QFilter> filters, boolean deep, Function<QFilter, QFilter> modifier, Matcher matcher) {
        QFilterBuilder builder = new QFilterBuilder();
        for (QFilter filter : filters) {
            builder.add(modify(filter, deep, modifier, matcher));
        }
        return builder;
    }

    private static QFilter modify(QFilter filter, boolean deep, Function<QFilter, QFilter> modifier, Matcher matcher) {
        if (filter == null) {
            return null;
        }
        if (matcher.match(filter)) {
            return modifier.apply(filter);
        }
        if (!deep || filter.getNests().isEmpty()) {
            return filter;
        }
        QFilter copy = filter.copy();
        for (Object[] nest : copy.getNests()) {
            nest[1] = modify((QFilter) nest[1], true, modifier, matcher);
        }
        return copy;
    }

    /** Tells which filters to modify. */
    public interface Matcher {
        boolean match(QFilter filter);
    }

    /** Accepts the filters on one field. */
    public static class SimpleFilterNameMatcher implements Matcher {
        private final String name;

        public SimpleFilterNameMatcher(String name) {
            this.name = name;
        }

        @Override
        public boolean match(QFilter filter) {
            return name.equals(filter.getProperty());
        }
    }
}
