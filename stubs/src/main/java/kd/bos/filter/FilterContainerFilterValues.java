/* Stand-in for the platform's values of a list's filter panel: the common filter rows ("other" filter values). */
package kd.bos.filter;

import kd.bos.entity.filter.FilterKeyValueCollections;

public class FilterContainerFilterValues {
    private FilterKeyValueCollections otherFilterValues;

    public FilterKeyValueCollections getOtherFilterValues() {
        return otherFilterValues;
    }

    public void setOtherFilterValues(FilterKeyValueCollections otherFilterValues) {
        this.otherFilterValues = otherFilterValues;
    }
}
