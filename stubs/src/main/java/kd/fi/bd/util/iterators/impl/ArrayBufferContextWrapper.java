/*
 * Stand-in for the finance base library's array buffer of a buffered iterator: the array a batch is
 * gathered in. With copyOut each batch is handed out as a new array of its own; without, a full
 * batch is the buffer itself. A short last batch is always cut to its length.
 */
package kd.fi.bd.util.iterators.impl;

import java.util.Arrays;

public class ArrayBufferContextWrapper<T> {
    private final T[] buffer;
    private final boolean copyOut;

    public ArrayBufferContextWrapper(T[] buffer, boolean copyOut) {
        this.buffer = buffer;
        this.copyOut = copyOut;
    }

    public int capacity() {
        return buffer.length;
    }

    public void set(int index, T value) {
        buffer[index] = value;
    }

    /** The first size values gathered, as one batch. */
    public T[] batch(int size) {
        return copyOut || size < buffer.length ? Arrays.copyOf(buffer, size) : buffer;
    }
}
