/* Stand-in for the platform's list cache: the filter panel's values kept (as JSON) in the page cache. */
package kd.bos.list;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.IPageCache;

public class ListCache {
    private final IPageCache pageCache;
    private final String key;

    public ListCache(IPageCache pageCache, String filterContainerKey) {
        this.pageCache = pageCache;
        this.key = filterContainerKey + "_cachedfiltervalues";
    }

    /** The cached values; empty ones when the panel has cached none. */
    public FilterContainerFilterValues getCachedFilterValues() {
        String json = pageCache.get(key);
        return json == null ? new FilterContainerFilterValues()
                : SerializationUtils.fromJsonString(json, FilterContainerFilterValues.class);
    }

    public void setCachedFilterValues(FilterContainerFilterValues values) {
        pageCache.put(key, SerializationUtils.toJsonString(values));
    }
}
