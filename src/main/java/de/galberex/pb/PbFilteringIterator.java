/*
 * Yields only the delegate's elements that the predicate accepts. hasNext and next both fill the
 * field next by pulling ahead through nextImpl, and next hands that element out and clears it.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * Decorative {@link Iterator iterator} which filters iterations on a delegated sequence iterator.
 * <p>
 * Not thread-safe.
 *
 * @param <E> The type of elements returned by this iterator
 */
public final class PbFilteringIterator<E> implements Iterator<E>
{
    public static <E> PbFilteringIterator<E> newInstance(Iterator<E> delegate, Predicate<E> predicate)
    {
        checkNotNull(delegate, "delegate");
        checkNotNull(predicate, "predicate");

        return new PbFilteringIterator<>(delegate, predicate);
    }

    private final Iterator<E> delegate;
    private final Predicate<E> predicate;
    /**
     * Holds an accepted element not yet returned; null means none is held, so an accepted null
     * element reads as the end of iteration.
     */
    private E next;

    private PbFilteringIterator(Iterator<E> delegate, Predicate<E> predicate)
    {
        super();
        this.delegate = delegate;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext()
    {
        // Repeated hasNext calls advance the delegate only once, since the held match stays until
        // next takes it.
        if (next == null)
        {
            next = nextImpl();
        }
        return next != null;
    }

    @Override
    public E next()
    {
        if (next == null)
        {
            next = nextImpl();
        }
        if (next == null)
        {
            throw new NoSuchElementException();
        }
        E result = next;
        // Clearing the held element makes the following call fetch a fresh match.
        next = null;
        return result;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * With delegate 1, 2, 3, 4 and an even-number predicate, the first call consumes 1 and 2 and
     * returns 2; null once the delegate is exhausted.
     */
    private E nextImpl()
    {
        while (delegate.hasNext())
        {
            E next = delegate.next();
            if (predicate.test(next))
            {
                return next;
            }
        }
        return null;
    }
}
