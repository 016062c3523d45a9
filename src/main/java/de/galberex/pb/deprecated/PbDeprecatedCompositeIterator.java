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
        for (int i = 0; i < hasNexts.length; ++i) {
            if (i == lastIndexOfNext ? iterators.get(i).hasNext() : hasNexts[i]) {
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
        if (lastIndexOfNext != -1) {
            Iterator<E> iterator = iterators.get(lastIndexOfNext);
            // The source iterator of the previous element is advanced only now, so its current
            // element stays the one last returned until then.
            hasNexts[lastIndexOfNext] = iterator.hasNext();
            if (hasNexts[lastIndexOfNext]) {
                heads[lastIndexOfNext] = iterator.next();
            }
            lastIndexOfNext = -1;
        }
        int nextIndex = indexOfNext();
        if (nextIndex != -1) {
            E result = (E) heads[nextIndex];
            lastIndexOfNext = nextIndex;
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
        // The source iterator is not advanced until the next call to next(), so its remove()
        // affects the element last returned.
        iterators.get(lastIndexOfNext).remove();
    }
}
