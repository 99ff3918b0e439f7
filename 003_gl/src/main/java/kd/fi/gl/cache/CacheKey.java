/*
 * Value-equal cache key: two keys match when their prefixes are the same constant and their parts
 * are equal element by element, so two calls getCacheKey(p, 1L, 2L) give equal keys with equal
 * hash codes.
 */
package kd.fi.gl.cache;

import java.util.Arrays;
import java.util.Objects;

/**
 * A local-cache key: a prefix and the values that tell its entries apart.
 */
public class CacheKey {
    private final CacheKeyPrefix prefix;
    private final Object[] parts;

    private CacheKey(CacheKeyPrefix prefix, Object[] parts) {
        this.prefix = prefix;
        this.parts = parts;
    }

    public static CacheKey getCacheKey(CacheKeyPrefix prefix, Object... parts) {
        // A null varargs array becomes empty, so such a key equals one built with no parts.
        return new CacheKey(prefix, parts == null ? new Object[0] : parts);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) o;
        return prefix == other.prefix && Arrays.equals(parts, other.parts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(prefix, Arrays.hashCode(parts));
    }

    @Override
    public String toString() {
        return prefix + Arrays.toString(parts);
    }
}
