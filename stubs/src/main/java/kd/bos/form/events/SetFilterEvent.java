/*
 * Stand-in for the platform's event that sets a list's filters (or a filter column's item filters):
 * the list the plug-in may change, the merged filters of the whole list, and the field of a column.
 */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient List<QFilter> qFilters;
    private final transient List<QFilter> mergeQFilters;
    private final String fieldName;

    public SetFilterEvent(Object source, List<QFilter> qFilters, String fieldName) {
        super(source);
        this.qFilters = qFilters;
        this.mergeQFilters = new ArrayList<>(qFilters);
        this.fieldName = fieldName;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getMergeQFilters() {
        return mergeQFilters;
    }

    public String getFieldName() {
        return fieldName;
    }
}
