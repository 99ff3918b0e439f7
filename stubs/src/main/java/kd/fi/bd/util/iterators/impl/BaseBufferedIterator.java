/* Stand-in for the finance base library's buffered iterator: the values of an iterator in batches of the buffer's size. */
package kd.fi.bd.util.iterators.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BaseBufferedIterator<T> implements Iterator<T[]> {
    private final Iterator<T> source;
    private final ArrayBufferContextWrapper<T> buffer;

    public BaseBufferedIterator(Iterator<T> source, ArrayBufferContextWrapper<T> buffer) {
        this.source = source;
        this.buffer = buffer;
    }

    @Override
    public boolean hasNext() {
        return buffer.capacity() > 0 && source.hasNext();
    }

    @Override
    public T[] next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int size = 0;
        while (size < buffer.capacity() && source.hasNext()) {
            buffer.set(size++, source.next());
        }
        return buffer.batch(size);
    }
}
