/* Stand-in for the finance base library's context: values by key. */
package kd.fi.bd.model;

import java.util.HashMap;
import java.util.Map;

/**
 * copy() gives a new map sharing the same value objects.
 */
public class Context {
    private final Map<String, Object> values;

    public Context() {
        this(new HashMap<>());
    }

    private Context(Map<String, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T query(String key) {
        return (T) values.get(key);
    }

    public void registerContext(String key, Object value) {
        values.put(key, value);
    }

    public Context copy() {
        return new Context(new HashMap<>(values));
    }
}
