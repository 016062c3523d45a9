package de.galberex.base.deprecated;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the elements of an array, in index order. The array is not copied; remove is not
 * supported.
 */
public class BsArrayIterator<T> implements Iterator<T> {

    private final T[] array;

    private int index;

    public BsArrayIterator(T[] array) {
        if (array == null) {
            throw new IllegalArgumentException("array must not be null");
        }
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.length;
    }

    @Override
    public T next() {
        if (index >= array.length) {
            throw new NoSuchElementException();
        }
        // The post-increment returns the current element and then advances, so hasNext() turns
        // false right after the last one. An empty array throws on the first call.
        return array[index++];
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
