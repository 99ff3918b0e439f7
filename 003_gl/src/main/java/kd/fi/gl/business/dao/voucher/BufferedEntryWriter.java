package kd.fi.gl.business.dao.voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes entries through another writer a batch at a time: every bufferSize entries, and the rest
 * on close.
 */
public class BufferedEntryWriter<T> implements IEntryWriter<T> {

    private final IEntryWriter<T> writer;

    private final int bufferSize;

    private final List<T> buffer;

    public BufferedEntryWriter(IEntryWriter<T> writer, int bufferSize) {
        this.writer = writer;
        this.bufferSize = bufferSize;
        // bufferSize must not be negative, since ArrayList rejects a negative capacity. 0 writes
        // every entry at once.
        this.buffer = new ArrayList<>(bufferSize);
    }

    @Override
    public void write(T entry) {
        buffer.add(entry);
        if (buffer.size() >= bufferSize) {
            flush();
        }
    }

    private void flush() {
        if (!buffer.isEmpty()) {
            // Passes a copy, so the writer may keep the list after this buffer is cleared.
            writer.writeAll(new ArrayList<>(buffer));
            buffer.clear();
        }
    }

    @Override
    public void close() {
        flush();
        writer.close();
    }
}
