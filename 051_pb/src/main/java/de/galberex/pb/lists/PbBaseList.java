/*
 * Pairs an unchangeable list value with a mutable Builder. The value wraps an ImmutableList and
 * answers queries by delegating to it, rejecting null elements up front. Anything that yields a
 * new list (subList, sort, reverse) goes through the abstract hooks copyOfImpl and
 * copyToBuilderImpl, which subclasses implement for their concrete types. The Builder wraps a
 * plain mutable List, edits it in place, and turns it into a value with build(). Its hashCode,
 * equals and toString all build a value first and use that value's result. The value caches its
 * hash lazily in a field that equals also reads.
 */
package de.galberex.pb.lists;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIndices;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * L and B are self types: a subclass passes itself and its builder, so subList, sort, reverse and
 * newBuilder return the concrete types.
 */
public abstract class PbBaseList<E, IL extends ImmutableList<E>, B extends PbBaseList.Builder<E, ?, ?, B>, L extends PbBaseList<E, IL, B, L>> implements Iterable<E> {

    /**
     * asList hands this out without copying; being an ImmutableList, it cannot be changed by
     * callers.
     */
    protected final IL list;
    /**
     * Lazily cached list.hashCode, where 0 means not yet computed. A list whose real hash is 0 is
     * simply recomputed on each call.
     */
    protected int hash;

    protected PbBaseList(final IL list) {
        super();
        PbArguments.checkNotNull(list, "list");
        this.list = list;
    }

    // Query Operations

    public final boolean isEmpty() {
        return list.isEmpty();
    }

    public final int size() {
        return list.size();
    }

    /**
     * Nulls are rejected before the lookup because an ImmutableList never holds null elements.
     */
    public final boolean contains(final E element) {
        PbArguments.checkNotNull(element, "element");

        return list.contains(element);
    }

    /**
     * Ignores order and counts: [a] contains all of [a, a].
     */
    public final boolean containsAll(final L list) {
        PbArguments.checkNotNull(list, "list");

        return this.list.containsAll(list.list);
    }

    public final int indexOf(final E element) {
        PbArguments.checkNotNull(element, "element");

        return list.indexOf(element);
    }

    public final int lastIndexOf(final E element) {
        PbArguments.checkNotNull(element, "element");

        return list.lastIndexOf(element);
    }

    /**
     * Unlike Builder.get there is no explicit bounds check; an out-of-range index fails inside
     * ImmutableList with IndexOutOfBoundsException.
     */
    public final E get(final int index) {
        return list.get(index);
    }

    @Override
    public final Iterator<E> iterator() {
        // ImmutableList iterators reject remove, so iterating cannot alter this instance.
        return list.iterator();
    }

    public final ListIterator<E> listIterator() {
        return list.listIterator();
    }

    public final ListIterator<E> listIterator(final int index) {
        return list.listIterator(index);
    }

    public final L subList(final int fromIndex, final int toIndex) {
        // The immutable subList view is turned into a new L by copyOfImpl; subList(1, 3) of [a, b,
        // c, d] yields [b, c].
        return copyOfImpl(list.subList(fromIndex, toIndex));
    }

    /**
     * ImmutableList cannot be sorted in place. The elements are therefore copied into a builder
     * and sorted there with the stable Collections.sort. The builder's mutable list then goes to
     * copyOfImpl, and this instance is left as it was.
     */
    public final L sort(final Comparator<E> comparator) {
        final B builder = copyToBuilderImpl(list);
        builder.sort(comparator);
        return copyOfImpl(builder.list);
    }

    public final L reverse() {
        // ImmutableList.reverse gives a reversed view, which copyOfImpl turns into a new L; [a, b,
        // c] becomes [c, b, a].
        return copyOfImpl(list.reverse());
    }

    // Collection Operations

    public final IL asList() {
        return list;
    }

    public abstract E[] toArray();

    // Builder Operations

    public final B newBuilder() {
        // Uses the same copyToBuilderImpl hook that sort relies on to get a mutable copy of these
        // elements.
        return copyToBuilderImpl(list);
    }

    /**
     * Turns any List into the concrete L; callers pass a subList view, a reversed view or a
     * builder's mutable list.
     */
    protected abstract L copyOfImpl(List<E> list);

    protected abstract B copyToBuilderImpl(IL list);

    // Object

    @Override
    public int hashCode() {
        // The cached value is read once into a local and stored after the first computation.
        int result = hash;
        if (result == 0)
        {
            result = list.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        // Any PbBaseList subtype qualifies. An array-backed and a linked-backed wrapper holding
        // the same elements in the same order are therefore equal, because list equality compares
        // elements position by position.
        if (!(obj instanceof PbBaseList))
            return false;

        final PbBaseList<?, ?, ?, ?> other = (PbBaseList<?, ?, ?, ?>) obj;

        // The cached hashes act only as a shortcut when both sides have computed them. Different
        // values prove inequality, while equal values still need the full comparison below.
        if (hash != 0 && other.hash != 0)
            if (hash != other.hash)
                return false;

        if (!list.equals(other.list))
            return false;

        return true;
    }

    @Override
    public abstract String toString();

    /**
     * Mutable side of the pair; B is the concrete builder type, which sort and reverse return so
     * calls can be chained.
     */
    public static abstract class Builder<E, IL extends List<E>, L extends PbBaseList<E, ?, ?, L>, B extends Builder<E, IL, L, B>> implements Iterable<E> {

        /**
         * Owned by the builder and changed in place by every modification method.
         */
        protected final IL list;

        protected Builder(final IL innerList) {
            super();
            PbArguments.checkNotNull(innerList, "innerList");

            list = innerList;
        }

        // Query Operations

        public final boolean isEmpty() {
            return list.isEmpty();
        }

        public final int size() {
            return list.size();
        }

        public final boolean contains(final E element) {
            PbArguments.checkNotNull(element, "element");

            return list.contains(element);
        }

        public final boolean containsAll(final L list) {
            PbArguments.checkNotNull(list, "list");

            return this.list.containsAll(list.list);
        }

        public final boolean containsAll(final B list) {
            PbArguments.checkNotNull(list, "list");

            return this.list.containsAll(list.list);
        }

        public final boolean containsAll(final Collection<E> list) {
            PbArguments.checkNotNull(list, "list");

            return this.list.containsAll(list);
        }

        // Modification Operations

        public boolean add(final E element) {
            // Keeps nulls out of the builder, in line with the null-free ImmutableList that a
            // built value wraps.
            PbArguments.checkNotNull(element, "element");

            return list.add(element);
        }

        /**
         * No index check of its own: the backing List throws IndexOutOfBoundsException for index <
         * 0 or index > size().
         */
        public final void add(final int index, final E element) {
            PbArguments.checkNotNull(element, "element");

            list.add(index, element);
        }

        public final boolean addAll(final L list) {
            PbArguments.checkNotNull(list, "list");

            return this.list.addAll(list.list);
        }

        public final boolean addAll(final B builder) {
            PbArguments.checkNotNull(builder, "builder");

            return list.addAll(builder.list);
        }

        public final boolean addAll(final Collection<E> collection) {
            PbArguments.checkNotNull(collection, "collection");

            return list.addAll(collection);
        }

        public final boolean addAll(final Iterable<E> iterable) {
            PbArguments.checkNotNull(iterable, "iterable");

            boolean modified = false;

            // Adds one element at a time; because List.add reports a change for each element,
            // modified ends true exactly when the iterable is non-empty.
            for (final E element : iterable)
                if (list.add(element))
                    modified = true;

            return modified;
        }

        public final boolean addAll(final int index, final L list) {
            PbArguments.checkNotNull(list, "list");

            return this.list.addAll(index, list.list);
        }

        public final boolean addAll(final int index, final B builder) {
            PbArguments.checkNotNull(builder, "builder");

            return list.addAll(index, builder.list);
        }

        public final boolean addAll(final int index, final Collection<E> collection) {
            PbArguments.checkNotNull(collection, "collection");

            return list.addAll(index, collection);
        }

        public final boolean addAll(int index, final Iterable<E> iterable) {
            PbArguments.checkNotNull(iterable, "iterable");

            boolean modified = false;

            for (final E element : iterable)
            {
                // index advances after each insert so elements keep their iteration order:
                // inserting [x, y] at 1 into [a, b] gives [a, x, y, b].
                list.add(index++, element);
                modified = true;
            }

            return modified;
        }

        /**
         * Removes only the first equal element. On a builder of Integer, a call with an int
         * literal picks remove(int) by index instead, because that overload needs no boxing.
         */
        public final boolean remove(final E element) {
            PbArguments.checkNotNull(element, "element");

            return list.remove(element);
        }

        public final E remove(final int index) {
            // The index is checked against size() first, so an invalid index is reported by
            // PbIndices instead of the backing list.
            PbIndices.checkIndexOutOfBounds(index, "index", size(), "size()");

            return list.remove(index);
        }

        public final boolean removeAll(final L list) {
            PbArguments.checkNotNull(list, "list");

            return this.list.removeAll(list.list);
        }

        public final boolean removeAll(final B builder) {
            PbArguments.checkNotNull(builder, "builder");

            return list.removeAll(builder.list);
        }

        public final boolean removeAll(final Collection<E> collection) {
            PbArguments.checkNotNull(collection, "collection");

            return list.removeAll(collection);
        }

        /**
         * Removes one occurrence per element of iterable, whereas removeAll(Collection) drops
         * every occurrence: removing [a] from [a, a, b] leaves [a, b] here and [b] there.
         */
        public final boolean removeAll(final Iterable<E> iterable) {
            PbArguments.checkNotNull(iterable, "iterable");

            boolean modified = false;

            for (final E element : iterable)
                if (list.remove(element))
                    modified = true;

            return modified;
        }

        public final boolean retainAll(final L list) {
            PbArguments.checkNotNull(list, "list");

            return this.list.retainAll(list.list);
        }

        public final boolean retainAll(final B builder) {
            PbArguments.checkNotNull(builder, "builder");

            return list.retainAll(builder.list);
        }

        public final boolean retainAll(final Collection<E> collection) {
            PbArguments.checkNotNull(collection, "collection");

            return list.retainAll(collection);
        }

        public final void clear() {
            list.clear();
        }

        // List Operations

        public final E get(final int index) {
            PbIndices.checkIndexOutOfBounds(index, "index", size(), "size()");

            return list.get(index);
        }

        public final E set(final int index, final E element) {
            // The element and the index are both validated before the backing list is touched, so
            // a failed call leaves the builder unchanged.
            PbArguments.checkNotNull(element, "element");
            PbIndices.checkIndexOutOfBounds(index, "index", size(), "size()");

            return list.set(index, element);
        }

        public final int indexOf(final E element) {
            PbArguments.checkNotNull(element, "element");

            return list.indexOf(element);
        }

        public final int lastIndexOf(final E element) {
            PbArguments.checkNotNull(element, "element");

            return list.lastIndexOf(element);
        }

        @Override
        public final Iterator<E> iterator() {
            return list.iterator();
        }

        public final ListIterator<E> listIterator() {
            return list.listIterator();
        }

        public final ListIterator<E> listIterator(final int index) {
            return list.listIterator(index);
        }

        public final B subList(final int fromIndex, final int toIndex) {
            // The range is a view of the backing list handed to copyOfImpl; subList(1, 3) of [a,
            // b, c, d] covers [b, c].
            return copyOfImpl(list.subList(fromIndex, toIndex));
        }

        public final B sort(final Comparator<E> comparator) {
            // Sorts in place and returns this builder; PbBaseList.sort depends on this in-place
            // effect.
            Collections.sort(list, comparator);
            return instance();
        }

        public final B reverse() {
            Collections.reverse(list);
            return instance();
        }

        public L build() {
            // Every call produces a new L from the current contents through copyToListImpl.
            return copyToListImpl(list);
        }

        // Object

        @Override
        public int hashCode() {
            // Builds a value on each call, so hashing costs a full build, and the result changes
            // whenever the contents change.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            final Builder<?, ?, ?, ?> other = (Builder<?, ?, ?, ?>) obj;

            // Compares the values both sides build, which costs two builds per call.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        public abstract E[] toArray();

        protected abstract B copyOfImpl(List<E> list);

        protected abstract L copyToListImpl(IL list);

        @SuppressWarnings("unchecked")
        protected B instance() {
            return (B) this;
        }

    }

}
