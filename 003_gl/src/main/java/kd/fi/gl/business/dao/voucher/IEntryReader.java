package kd.fi.gl.business.dao.voucher;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads voucher entries by entry id.
 */
public interface IEntryReader<T> extends AutoCloseable {

    /**
     * The entry of this id, or null when there is none.
     */
    T read(Long entryId);

    /**
     * The entries of these ids by entry id; ids with no entry are left out.
     */
    default Map<Long, T> readAll(List<Long> entryIds) {
        // Keeps the order of entryIds. A duplicate id is read again but kept once.
        Map<Long, T> entries = new LinkedHashMap<>(entryIds.size());
        for (Long entryId : entryIds) {
            T entry = read(entryId);
            if (entry != null) {
                entries.put(entryId, entry);
            }
        }
        return entries;
    }

    @Override
    default void close() {
    }
}
