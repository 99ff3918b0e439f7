package kd.fi.gl.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The entities of one kind loaded by id with the given fields, each loaded once for the life of
 * the cache.
 */
public class IdDynCache {
    private final Map<Long, DynamicObject> cache;
    private final String entity;
    private final String selectFields;

    public IdDynCache(int initialCapacity, String entity, String selectFields) {
        this.cache = new HashMap<>(initialCapacity);
        this.entity = entity;
        this.selectFields = selectFields;
    }

    /** The entity of the id, or null when there is none. */
    public DynamicObject get(long id) {
        // A null load result is not stored, so an id with no entity is loaded again on each call.
        // Nothing is ever removed.
        return cache.computeIfAbsent(id, k -> BusinessDataServiceHelper.loadSingleFromCache(k, entity, selectFields));
    }
}
