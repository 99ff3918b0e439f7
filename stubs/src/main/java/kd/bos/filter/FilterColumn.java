/* Stand-in for the platform's column of a filter panel: the field it filters. */
package kd.bos.filter;

public class FilterColumn {
    private final String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
