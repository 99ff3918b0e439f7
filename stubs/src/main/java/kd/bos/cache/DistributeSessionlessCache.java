/* Stand-in for the platform's distributed cache without session: values by type and key, in memory. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private final Map<String, Map<String, String>> values = new ConcurrentHashMap<>();

    public String get(String type, String key) {
        Map<String, String> typed = values.get(type);
        return typed == null ? null : typed.get(key);
    }

    public void put(String type, String key, String value) {
        values.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(key, value);
    }
}
