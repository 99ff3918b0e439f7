/* Stand-in for the platform's filter rows of a filter panel. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterKeyValueCollections {
    private List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();

    public List<FilterKeyValueCollection> getFilterValueCollection() {
        return filterValueCollection;
    }
}
