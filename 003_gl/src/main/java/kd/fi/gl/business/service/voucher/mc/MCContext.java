package kd.fi.gl.business.service.voucher.mc;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Values kept per multi-local-currency config and key.
 */
public class MCContext<K> {

    private final Map<MulLocalConfig, Map<K, Object>> values = new HashMap<>(4);

    /**
     * Creates the config's map on first use; get does not.
     */
    private Map<K, Object> of(MulLocalConfig config) {
        return values.computeIfAbsent(config, c -> new HashMap<>(8));
    }

    /**
     * The value for the key, computed and kept on the first call; a null result is not kept.
     */
    @SuppressWarnings("unchecked")
    public <T> T computeIfAbsent(MulLocalConfig config, K key, Function<K, T> function) {
        // Unchecked: a stored value of another type fails with ClassCastException where the caller
        // uses it.
        return (T) of(config).computeIfAbsent(key, function);
    }

    public void put(MulLocalConfig config, K key, Object value) {
        of(config).put(key, value);
    }

    public void putAll(MulLocalConfig config, Map<? extends K, ?> map) {
        of(config).putAll(map);
    }

    public Object get(MulLocalConfig config, K key) {
        Map<K, Object> map = values.get(config);
        // Null for an unknown config or key, and also for a key stored with null.
        return map == null ? null : map.get(key);
    }

    public void clear() {
        // Drops the values of every config.
        values.clear();
    }
}
