/*
 * Wraps an iterator and forwards hasNext and next to it, while remove always throws
 * UnsupportedOperationException, so callers holding it cannot delete elements from the underlying
 * source.
 */
package de.galberex.pb;

import java.util.Iterator;

public final class PbImmutableIterator<O> implements Iterator<O> {
    public static <O> PbImmutableIterator<O> newInstance(Iterator<O> delegate) {
        return new PbImmutableIterator<O>(delegate);
    }

    private final Iterator<O> delegate;

    private PbImmutableIterator(Iterator<O> delegate) {
        PbArguments.checkNotNull(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public O next() {
        return this.delegate.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
