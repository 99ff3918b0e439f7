/*
 * Splits a voucher list query's filters into org filters and the rest. A filter counts as an org
 * filter only when its property is "org" or "org.id", its compare is "=" or "in", and it has no
 * nests. getFilterOrgIds gathers those filters' ids, and removeOrgIdFilters keeps every other
 * non-null filter.
 */
package kd.fi.gl.formplugin.voucher.list.utils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.fi.bd.util.filter.QFilterBuilder;

/**
 * Helpers for the org filters of a voucher list query: a filter "org" (or "org.id") with "=" or
 * "in".
 */
public class QFilterUtil {

    /** The filters other than the org filters. */
    public static QFilterBuilder removeOrgIdFilters(List<QFilter> filters) {
        QFilterBuilder builder = new QFilterBuilder();
        for (QFilter filter : filters) {
            // Null filters are left out of both results.
            if (filter != null && !isOrgIdFilter(filter)) {
                builder.add(filter);
            }
        }
        return builder;
    }

    /** The org ids the org filters name. */
    public static Set<Long> getFilterOrgIds(List<QFilter> filters) {
        // A linked set keeps first-seen order and holds an id named by two filters once.
        Set<Long> orgIds = new LinkedHashSet<>();
        for (QFilter filter : filters) {
            if (filter != null && isOrgIdFilter(filter)) {
                Object value = filter.getValue();
                // Each value is parsed from its text, so "101" and 101L give the same id, and a
                // non-numeric value throws NumberFormatException.
                if (value instanceof Collection) {
                    ((Collection<?>) value).forEach(v -> orgIds.add(Long.valueOf(String.valueOf(v))));
                } else if (value instanceof Object[]) {
                    for (Object v : (Object[]) value) {
                        orgIds.add(Long.valueOf(String.valueOf(v)));
                    }
                } else if (value != null) {
                    orgIds.add(Long.valueOf(String.valueOf(value)));
                }
            }
        }
        return orgIds;
    }

    private static boolean isOrgIdFilter(QFilter filter) {
        // A filter with nests stays with the other filters, since taking it out would also drop
        // its nested conditions.
        return ("org".equals(filter.getProperty()) || "org.id".equals(filter.getProperty()))
                && ("=".equals(filter.getCP()) || "in".equals(filter.getCP())) && filter.getNests().isEmpty();
    }
}
