/* Stand-in for the finance base library's collection helpers. */
package kd.fi.bd.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * popFromMap needs an entry iterator supporting remove and keeps iteration order; extractToSet
 * merges equal results.
 */
public class BDUtil {
    /** Removes the entries that match from the map and returns them. */
    public static <K, V> Map<K, V> popFromMap(Map<K, V> map, Predicate<Map.Entry<K, V>> predicate) {
        Map<K, V> popped = new LinkedHashMap<>();
        for (Iterator<Map.Entry<K, V>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<K, V> entry = it.next();
            if (predicate.test(entry)) {
                popped.put(entry.getKey(), entry.getValue());
                it.remove();
            }
        }
        return popped;
    }

    public static <T, R> Set<R> extractToSet(Collection<T> items, Function<T, R> extractor) {
        Set<R> result = new HashSet<>();
        for (T item : items) {
            result.add(extractor.apply(item));
        }
        return result;
    }
}
