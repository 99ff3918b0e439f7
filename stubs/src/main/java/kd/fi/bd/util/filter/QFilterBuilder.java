/* Stand-in for the finance base library's filter builder: a list of QFilters joined by "and". */
package kd.fi.bd.util.filter;

import java.util.ArrayList;
import java.util.List;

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
}
