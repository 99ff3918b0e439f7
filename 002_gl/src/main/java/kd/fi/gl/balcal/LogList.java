package kd.fi.gl.balcal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Changes merged by key, in the order the keys first came.
 */
public class LogList<K extends Key> {

    /**
     * Linked map, so getData iterates keys in the order they first came.
     */
    private final Map<K, Log> data = new LinkedHashMap<>();

    /** Adds a change under its key; a key already held gets the change added to its own. */
    public void add(K key, Log log) {
        Log old = data.get(key);
        if (old == null) {
            // The first change of a key is stored itself, not copied. Later changes for that key
            // are added into the caller's object.
            data.put(key, log);
        } else {
            old.add(log);
        }
    }

    public Map<K, Log> getData() {
        // The live map: changes made through it affect this list.
        return data;
    }

    public int size() {
        return data.size();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void clear() {
        data.clear();
    }
}
