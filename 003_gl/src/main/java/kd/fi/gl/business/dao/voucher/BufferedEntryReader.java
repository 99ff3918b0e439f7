package kd.fi.gl.business.dao.voucher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads entries through another reader a batch at a time: the ids are known up front, and a read
 * that misses the batch in hand loads the next bufferSize ids from that id on.
 */
public class BufferedEntryReader<T> implements IEntryReader<T> {

    private final IEntryReader<? extends T> reader;

    private final List<Long> entryIds;

    private final int bufferSize;

    /**
     * Position of each id in entryIds.
     */
    private final Map<Long, Integer> positions;

    private Map<Long, ? extends T> buffer = new HashMap<>(0);

    public BufferedEntryReader(IEntryReader<? extends T> reader, List<Long> entryIds, int bufferSize) {
        this.reader = reader;
        this.entryIds = entryIds;
        this.bufferSize = bufferSize;
        this.positions = new HashMap<>(entryIds.size());
        // Walking backwards lets the first position of a duplicate id win.
        for (int i = entryIds.size() - 1; i >= 0; i--) {
            positions.put(entryIds.get(i), i);
        }
    }

    @Override
    public T read(Long entryId) {
        if (!buffer.containsKey(entryId)) {
            Integer from = positions.get(entryId);
            if (from == null) {
                // An id not given up front is read on its own and leaves the batch in hand
                // unchanged.
                return reader.read(entryId);
            }
            // The new batch replaces the old one. Example: with 10 ids and bufferSize 4, a miss at
            // position 8 loads positions 8 and 9.
            buffer = reader.readAll(entryIds.subList(from, Math.min(from + bufferSize, entryIds.size())));
        }
        return buffer.get(entryId);
    }

    @Override
    public void close() {
        buffer = new HashMap<>(0);
        reader.close();
    }
}
