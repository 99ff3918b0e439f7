package kd.fi.gl.business.dao.voucher;

import java.util.List;

/**
 * Writes voucher entries; closing it writes what it still holds.
 */
public interface IEntryWriter<T> extends AutoCloseable {

    void write(T entry);

    default void writeAll(List<T> entries) {
        for (T entry : entries) {
            write(entry);
        }
    }

    /**
     * Does nothing, for writers that hold nothing back.
     */
    @Override
    default void close() {
    }
}
