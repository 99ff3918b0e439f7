/* Stand-in for the platform's distributed cache without session: string values by key, in memory. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values live in process memory; typed values are kept apart from untyped keys.
 */
public class DistributeSessionlessCache {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    private final Map<String, Map<String, String>> typedValues = new ConcurrentHashMap<>();

    public String get(String type, String key) {
        Map<String, String> typed = typedValues.get(type);
        return typed == null ? null : typed.get(key);
    }

    public void put(String type, String key, String value) {
        typedValues.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(key, value);
    }
}
