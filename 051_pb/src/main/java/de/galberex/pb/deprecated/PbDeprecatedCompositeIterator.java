package de.galberex.pb.deprecated;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A composite iterator which combines multiple iterators that should already be ordered
 * so that this iterator retains ordering property too.
 */
public class PbDeprecatedCompositeIterator<T extends Comparable<T>, E extends T> implements Iterator<E> {
    /**
     * The list of iterators to be combined into this one.
     */
    private List<Iterator<E>>  iterators;
    /**
     * Whether each iterator still has a buffered head element.
     */
    private boolean[] hasNexts;
    /**
     * The heads of the iterators to efficiently find the next lowest element.
     */
    private Object[] heads;

    /**
     * Index of the iterator that supplied the element last returned by {@link #next()}, or -1.
     */
    private int lastIndexOfNext = -1;

    /**
     * Each iterator is advanced once here to fill heads, so the iterators must not be used
     * directly afterwards.
     */
    public PbDeprecatedCompositeIterator(List<Iterator<E>> iterators) {
        if (iterators == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("iterators"));
        }
        this.iterators = iterators;
        hasNexts = new boolean[iterators.size()];
        heads = new Object[iterators.size()];
        int i = 0;
        for (Iterator<E> iterator: iterators) {
            hasNexts[i] = iterator.hasNext();
            if (hasNexts[i]) {
                heads[i] = iterator.next();
            }
            ++i;
        }
    }

    public boolean hasNext() {
        for (boolean hasNext: hasNexts) {
            if (hasNext) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the index of the iterator whose head is the smallest, or -1 if all are exhausted.
     */
    private int indexOfNext() {
        int nextIndex = -1;
        E next = null;
        for (int i = 0; i < heads.length; ++i) {
            if (hasNexts[i]) {
                if (nextIndex == -1) {
                    @SuppressWarnings("unchecked")
                    E tempCastingNext = (E) heads[i];
                    next = tempCastingNext;
                    nextIndex = i;
                }
                else {
                    @SuppressWarnings("unchecked")
                    E other = (E) heads[i];
                    // A null head never replaces the current minimum, and nothing replaces a null
                    // current minimum, so null elements break the ordering.
                    if (next != null && other != null && next.compareTo(other) > 0) {
                        @SuppressWarnings("unchecked")
                        E tempCastingNext = (E) heads[i];
                        next = tempCastingNext;
                        nextIndex = i;
                    }
                }
            }
        }
        return nextIndex;
    }

    @SuppressWarnings("unchecked")
    public E next() {
        int nextIndex = indexOfNext();
        if (nextIndex != -1) {
            E result = (E) heads[nextIndex];
            lastIndexOfNext = nextIndex;
            Iterator<E> iterator = iterators.get(nextIndex);
            // The source iterator is advanced before returning, so its current element is already
            // the new head.
            hasNexts[nextIndex] = iterator.hasNext();
            if (hasNexts[nextIndex]) {
                heads[nextIndex] = iterator.next();
            }
            return result;
        }
        throw new NoSuchElementException();
    }

    /**
     * Delegates removal to the iterator that supplied the element last returned by {@link #next()}.
     */
    @Override
    public void remove() {
        if (lastIndexOfNext == -1) {
            throw new IllegalStateException();
        }
        // By now the source iterator has already moved on to refill its head, so its remove() may
        // affect that head rather than the element last returned.
        iterators.get(lastIndexOfNext).remove();
    }
}
