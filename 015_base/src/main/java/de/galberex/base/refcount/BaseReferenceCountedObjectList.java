/*
 * Keeps an immutable list of reference-counted objects, plus a mutable builder for it, so that
 * each element's count matches its membership. Building a list or builder retains every element it
 * starts with. Adding or replacing retains the new element, and removing or replacing cleans up
 * the old one. Releasing the container cleans up what it still holds. Accessors lock the
 * container's isMonitor and call checkReleased before touching the elements, and the shared
 * iterator does the same against the container it walks. Lists turn into builders through
 * newBuilder and builders into lists through build, with subclasses supplying the concrete
 * instances through the copy hooks.
 */
package de.galberex.base.refcount;

import com.google.common.collect.ImmutableList;

import de.galberex.base.Arguments;
import de.galberex.base.Asserts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * O is the element type, B the matching builder and L the concrete list type itself, so that
 * reverse, subList and build return the subclass rather than this base type.
 */
public abstract class BaseReferenceCountedObjectList<O extends ReferenceCountedObject, B extends BaseReferenceCountedObjectList.Builder<O, L, B>, L extends BaseReferenceCountedObjectList<O, B, L>>
        extends BaseReferenceCountedObject
        implements Iterable<O> {

    /**
     * Wraps a ListIterator over either a list's ImmutableList or a builder's ArrayList, and guards
     * every step with the owner's monitor and release check. Mutating calls keep element counts
     * balanced. On a list they fail inside Guava's unmodifiable iterator, while on a builder they
     * change the builder's contents.
     */
    private static final class ObjectListIterator<O extends ReferenceCountedObject>
            implements ListIterator<O> {

        /**
         * The list or builder being walked; its monitor serialises each step and its checkReleased
         * runs first, so iteration over a released container fails instead of reading freed
         * elements.
         */
        private final BaseReferenceCountedObject closure;
        private final ListIterator<O>            iterator;

        /**
         * Element most recently returned by next or previous, kept so remove and set know whose
         * reference to clean up; null after add or remove, matching the ListIterator rule that
         * neither may follow them directly.
         */
        private O lastReturned;

        /**
         * The index is passed to listIterator unchanged, so an out-of-range index fails here,
         * during construction, before any element is read.
         */
        private ObjectListIterator(final BaseReferenceCountedObject closure,
                final List<O> list, final int index) {
            Arguments.checkNotNull(closure, "closure");
            Arguments.checkNotNull(list, "list");
            this.closure = closure;
            iterator = list.listIterator(index);
        }

        @Override
        public boolean hasPrevious() {
            synchronized (this.closure.isMonitor) {
                this.closure.checkReleased();

                return iterator.hasPrevious();
            }
        }

        @Override
        public O previous() {
            synchronized (this.closure.isMonitor) {
                this.closure.checkReleased();

                lastReturned = iterator.previous();
                return lastReturned;
            }
        }

        @Override
        public boolean hasNext() {
            synchronized (this.closure.isMonitor) {
                this.closure.checkReleased();

                return iterator.hasNext();
            }
        }

        @Override
        public O next() {
            synchronized (this.closure.isMonitor) {
                this.closure.checkReleased();

                lastReturned = iterator.next();
                return lastReturned;
            }
        }

        @Override
        public int previousIndex() {
            synchronized (this.closure.isMonitor) {
                this.closure.checkReleased();

                return iterator.previousIndex();
            }
        }

        @Override
        public int nextIndex() {
            synchronized (this.closure.isMonitor) {
                this.closure.checkReleased();

                return iterator.nextIndex();
            }
        }

        /**
         * The wrapped iterator removes first, so calling remove without a preceding next or
         * previous fails there before the assert; only after a successful removal is the
         * container's reference to that element cleaned up.
         */
        @Override
        public void remove() {
            synchronized (this.closure.isMonitor) {
                this.closure.checkReleased();

                iterator.remove();

                Asserts.assertNotNull(lastReturned, "lastReturned");

                References.cleanup(lastReturned);

                lastReturned = null;
            }
        }

        /**
         * The replacement is retained before it goes in and the replaced element is cleaned up
         * afterwards. Setting the same element again therefore never lets its count drop in
         * between, and lastReturned becomes the new element so a second set releases it correctly.
         */
        @Override
        public void set(final O e) {
            Arguments.checkNotNull(e, "e");

            synchronized (this.closure.isMonitor) {
                this.closure.checkReleased();

                iterator.set(References.retain(e));

                Asserts.assertNotNull(lastReturned, "lastReturned");

                References.cleanup(lastReturned);

                lastReturned = e;
            }
        }

        /**
         * Retains the inserted element on the container's behalf and clears lastReturned, because
         * ListIterator forbids remove or set right after add.
         */
        @Override
        public void add(final O e) {
            Arguments.checkNotNull(e, "e");

            synchronized (this.closure.isMonitor) {
                this.closure.checkReleased();

                iterator.add(References.retain(e));

                lastReturned = null;
            }
        }
    }

    /**
     * Retained once per position by the constructor and cleaned up once per position in onRelease;
     * an element appearing twice is retained twice.
     */
    protected final ImmutableList<O> objects;

    /**
     * Cached hashCode, where 0 means not yet computed; a list whose element hash really is 0
     * recomputes on every call.
     */
    protected int hash;

    /**
     * Takes the given ImmutableList as is and adds one reference per element, so the caller keeps
     * its own references and must still clean those up.
     */
    protected BaseReferenceCountedObjectList(
            final ReferenceCountedObjectSort sort,
            final ImmutableList<O> objects) {
        super(sort);
        Arguments.checkNotNull(objects, "objects");
        this.objects = objects;

        if (!objects.isEmpty()) {
            for (final O object : objects) {
                References.retain(object);
            }
        }
    }

    public final boolean isEmpty() {
        synchronized (this.isMonitor) {
            checkReleased();

            return objects.isEmpty();
        }
    }

    public final int size() {
        synchronized (this.isMonitor) {
            checkReleased();

            return objects.size();
        }
    }

    /**
     * Unlike indexOf and lastIndexOf, this accepts null and simply passes it to
     * ImmutableList.contains.
     */
    public final boolean contains(final O object) {
        synchronized (this.isMonitor) {
            checkReleased();

            return objects.contains(object);
        }
    }

    /**
     * The argument's own checkReleased runs in the finally block, after this list's monitor has
     * been left, so the two monitors are never held at the same time. This holds even when the
     * comparison throws.
     */
    public final boolean containsAll(final L list) {
        Arguments.checkNotNull(list, "list");

        try {
            synchronized (this.isMonitor) {
                checkReleased();

                return objects.containsAll(list.objects);
            }
        } finally {
            synchronized (list.isMonitor) {
                list.checkReleased();
            }
        }
    }

    public final int indexOf(final O object) {
        Arguments.checkNotNull(object, "object");

        synchronized (this.isMonitor) {
            checkReleased();

            return objects.indexOf(object);
        }
    }

    public final int lastIndexOf(final O object) {
        Arguments.checkNotNull(object, "object");

        synchronized (this.isMonitor) {
            checkReleased();

            return objects.lastIndexOf(object);
        }
    }

    /**
     * Returns the element without retaining it, so the reference is borrowed and stays valid only
     * while this list holds its own.
     */
    public final O entry(final int index) {
        synchronized (this.isMonitor) {
            checkReleased();

            return objects.get(index);
        }
    }

    /**
     * Retains before returning, so the caller owns one reference and must clean it up; compare
     * entry, which does not.
     */
    public final O getEntry(final int index) {
        synchronized (this.isMonitor) {
            checkReleased();

            return References.retain(objects.get(index));
        }
    }

    @Override
    public final Iterator<O> iterator() {
        return listIterator();
    }

    public final ListIterator<O> listIterator() {
        return listIterator(0);
    }

    /**
     * The iterator is created under the monitor, but later steps lock again one call at a time, so
     * another thread may act between steps.
     */
    public final ListIterator<O> listIterator(final int index) {
        synchronized (this.isMonitor) {
            checkReleased();

            return new ObjectListIterator<>(this, objects, index);
        }
    }

    /**
     * ImmutableList.reverse gives a reversed view, and copyOfImpl turns it into a new list of the
     * subclass type; this list and its references are left untouched.
     */
    public final L reverse() {
        synchronized (this.isMonitor) {
            checkReleased();

            return copyOfImpl(objects.reverse());
        }
    }

    /**
     * Indices follow List.subList, so fromIndex is inclusive and toIndex exclusive; for example,
     * subList(1, 3) on [a, b, c, d] yields a new list of [b, c].
     */
    public final L subList(final int fromIndex, final int toIndex) {
        synchronized (this.isMonitor) {
            checkReleased();

            return copyOfImpl(objects.subList(fromIndex, toIndex));
        }
    }

    /**
     * The caller owns the returned array's references. When a is longer than the list, toArray
     * writes a null after the last element; only the list's elements are retained.
     */
    public final O[] toArray(final O[] a) {
        Arguments.checkNotNull(a, "a");

        synchronized (this.isMonitor) {
            checkReleased();

            final O[] objects = this.objects.toArray(a);

            for (int i = 0; i < this.objects.size(); ++i) {
                References.retain(objects[i]);
            }

            return objects;
        }
    }

    /**
     * The subclass hook builds the builder from this list's elements, and the call must happen
     * before this list is released because checkReleased runs first.
     */
    public final B newBuilder() {
        synchronized (this.isMonitor) {
            checkReleased();

            return copyToBuilderImpl(objects);
        }
    }

    /**
     * The builder is created while the caller's reference still keeps this list alive, and only
     * then is that reference cleaned up; reversing the order would hit checkReleased on a possibly
     * released list.
     */
    public final B newBuilderAndReleaseReference() {
        final B builder = newBuilder();

        References.cleanup(this);

        return builder;
    }

    @Override
    public final int hashCode() {
        synchronized (this.isMonitor) {
            checkReleased();

            // Copying the field into a local lets the zero test, the store and the return all use
            // one value.
            int hash = this.hash;

            if (hash == 0) {
                hash = objects.hashCode();
                this.hash = hash;
            }

            return hash;
        }
    }

    /**
     * Compares elements using List.equals against any list subclass, so two different subclasses
     * holding equal elements in the same order are equal; the other list's release check runs in
     * finally, after this monitor is left.
     */
    @Override
    public final boolean equals(final Object obj) {
        BaseReferenceCountedObjectList<?, ?, ?> other = null;
        try {
            synchronized (this.isMonitor) {
                checkReleased();

                if (this == obj) {
                    return true;
                }

                if (!(obj instanceof BaseReferenceCountedObjectList)) {
                    return false;
                }

                other = (BaseReferenceCountedObjectList<?, ?, ?>) obj;

                // Cached hashes act only as a quick rejection. When both are computed, for example
                // 17 against 42, the lists differ without comparing elements; when either is still
                // 0, the element comparison decides.
                if (hash != 0 && other.hash != 0) {
                    if (hash != other.hash) {
                        return false;
                    }
                }

                if (!objects.equals(other.objects)) {
                    return false;
                }

                return true;
            }
        } finally {
            if (other != null) {
                synchronized (other.isMonitor) {
                    other.checkReleased();
                }
            }
        }
    }

    @Override
    public final String toString() {
        synchronized (this.isMonitor) {
            checkReleased();

            return objects.toString();
        }
    }

    /**
     * Releases one reference per position, balancing the constructor's retains; the ImmutableList
     * itself cannot be cleared, so it keeps pointing at the released elements.
     */
    @Override
    protected final void onRelease() {
        for (final O object : objects) {
            References.cleanup(object);
        }
    }

    /**
     * Called with views from reverse and subList, and expected to return a new list of the
     * concrete type holding those elements.
     */
    protected abstract L copyOfImpl(final ImmutableList<O> objects);

    /**
     * Called by newBuilder with this list's elements, and expected to return a builder of the
     * matching type.
     */
    protected abstract B copyToBuilderImpl(final ImmutableList<O> objects);

    /**
     * Mutable counterpart of the list, backed by an ArrayList and held under its own isMonitor. It
     * retains every element it gains and cleans up every element it loses, except in removeAndGet
     * and setAndGet, which hand the removed reference to the caller.
     */
    public abstract static class Builder<
            O extends ReferenceCountedObject,
            L extends BaseReferenceCountedObjectList<O, B, L>,
            B extends Builder<O, L, B>> extends BaseReferenceCountedObject
            implements Iterable<O> {

        /**
         * The builder owns one reference per position in this list; onRelease and clear clean
         * those up.
         */
        protected final ArrayList<O> objects;

        protected Builder(final ReferenceCountedObjectSort sort) {
            super(sort);
            this.objects = new ArrayList<>();
        }

        protected Builder(final ReferenceCountedObjectSort sort, final int initialCapacity) {
            super(sort);
            this.objects = new ArrayList<>(initialCapacity);
        }

        /**
         * Copies the collection before retaining, so later changes to the argument do not affect
         * which elements were retained.
         */
        protected Builder(final ReferenceCountedObjectSort sort, final Collection<? extends O> objects) {
            super(sort);
            Arguments.checkNotNull(objects, "objects");

            this.objects = new ArrayList<>(objects);

            if (!this.objects.isEmpty()) {
                for (final O object : this.objects) {
                    References.retain(object);
                }
            }
        }

        /**
         * Reads the source's elements while holding the source's monitor, so the copy and the
         * retains see one consistent state of a list that is not yet released.
         */
        @SuppressWarnings("resource")
        protected Builder(final ReferenceCountedObjectSort sort, final L source) {
            super(sort);
            Arguments.checkNotNull(source, "source");

            synchronized (source.isMonitor) {
                source.checkReleased();

                this.objects = new ArrayList<>(source.objects);

                if (!this.objects.isEmpty()) {
                    for (final O object : this.objects) {
                        References.retain(object);
                    }
                }
            }
        }

        public final int size() {
            synchronized (this.isMonitor) {
                checkReleased();

                return objects.size();
            }
        }

        public final boolean isEmpty() {
            synchronized (this.isMonitor) {
                checkReleased();

                return objects.isEmpty();
            }
        }

        public final boolean contains(final O object) {
            Arguments.checkNotNull(object, "object");

            synchronized (this.isMonitor) {
                checkReleased();

                return objects.contains(object);
            }
        }

        public final boolean containsAll(final L list) {
            Arguments.checkNotNull(list, "list");

            try {
                synchronized (this.isMonitor) {
                    checkReleased();

                    return objects.containsAll(list.objects);
                }
            } finally {
                synchronized (list.isMonitor) {
                    list.checkReleased();
                }
            }
        }

        /**
         * Always returns true, because ArrayList.add always appends; the assert only restates
         * that.
         */
        public final boolean add(final O object) {
            Arguments.checkNotNull(object, "object");

            synchronized (this.isMonitor) {
                checkReleased();

                final boolean modified = objects.add(object);

                Asserts.assertTrue(modified, "modified");

                References.retain(object);
            }

            return true;
        }

        /**
         * ArrayList.add throws for an index below 0 or above size, and in that case the element is
         * never retained.
         */
        public final void add(final int index, final O object) {
            Arguments.checkNotNull(object, "object");

            synchronized (this.isMonitor) {
                checkReleased();

                objects.add(index, object);

                References.retain(object);
            }
        }

        public final boolean addAll(final L list) {
            Arguments.checkNotNull(list, "list");

            try {
                synchronized (this.isMonitor) {
                    checkReleased();

                    // Adding an empty list, builder or collection makes addAll return false, which
                    // the assert accepts as a quiet no-op.
                    final boolean modified = objects.addAll(list.objects);

                    Asserts.assertTrue(modified || list.objects.isEmpty(), "modified");

                    for (final O object : list.objects) {
                        References.retain(object);
                    }
                }
            } finally {
                synchronized (list.isMonitor) {
                    list.checkReleased();
                }
            }

            return true;
        }

        /**
         * Uses the other builder's objects under this builder's monitor only; the other builder's
         * release check runs afterwards in finally, outside this monitor.
         */
        public final boolean addAll(final B builder) {
            Arguments.checkNotNull(builder, "builder");

            try {
                synchronized (this.isMonitor) {
                    checkReleased();

                    final boolean modified = objects.addAll(builder.objects);

                    Asserts.assertTrue(modified || builder.objects.isEmpty(), "modified");

                    for (final O object : builder.objects) {
                        References.retain(object);
                    }
                }
            } finally {
                synchronized (builder.isMonitor) {
                    builder.checkReleased();
                }
            }

            return true;
        }

        /**
         * Retains each element of the argument as it iterates, so an element that appears twice in
         * the collection is added twice and retained twice.
         */
        public final boolean addAll(final Collection<O> objects) {
            Arguments.checkNotNull(objects, "objects");

            synchronized (this.isMonitor) {
                checkReleased();

                final boolean modified = this.objects.addAll(objects);

                Asserts.assertTrue(modified || objects.isEmpty(), "modified");

                for (final O object : objects) {
                    References.retain(object);
                }
            }

            return true;
        }

        public final boolean addAll(final int index, final L list) {
            Arguments.checkNotNull(list, "list");

            try {
                synchronized (this.isMonitor) {
                    checkReleased();

                    final boolean modified = objects.addAll(index, list.objects);

                    Asserts.assertTrue(modified || list.objects.isEmpty(), "modified");

                    for (final O object : list.objects) {
                        References.retain(object);
                    }
                }
            } finally {
                synchronized (list.isMonitor) {
                    list.checkReleased();
                }
            }

            return true;
        }

        public final boolean addAll(final int index, final B builder) {
            Arguments.checkNotNull(builder, "builder");

            try {
                synchronized (this.isMonitor) {
                    checkReleased();

                    final boolean modified = objects.addAll(index, builder.objects);

                    Asserts.assertTrue(modified || builder.objects.isEmpty(), "modified");

                    for (final O object : builder.objects) {
                        References.retain(object);
                    }
                }
            } finally {
                synchronized (builder.isMonitor) {
                    builder.checkReleased();
                }
            }

            return true;
        }

        public final boolean addAll(final int index, final Collection<O> objects) {
            Arguments.checkNotNull(objects, "objects");

            synchronized (this.isMonitor) {
                checkReleased();

                final boolean modified = this.objects.addAll(index, objects);

                Asserts.assertTrue(modified || objects.isEmpty(), "modified");

                for (final O object : objects) {
                    References.retain(object);
                }
            }

            return true;
        }

        /**
         * Removes only the first element equal to the argument and cleans up that one reference;
         * for example, [a, b, a] becomes [b, a].
         */
        public final boolean remove(final O object) {
            Arguments.checkNotNull(object, "object");

            synchronized (this.isMonitor) {
                checkReleased();

                final int index = objects.indexOf(object);

                if (index == -1) {
                    return false;
                }

                @SuppressWarnings("resource")
                final O removedObject = objects.remove(index);

                References.cleanup(removedObject);

                return true;
            }
        }

        public final void remove(final int index) {
            synchronized (this.isMonitor) {
                checkReleased();

                @SuppressWarnings("resource")
                final O removedObject = objects.remove(index);

                Asserts.assertNotNull(removedObject, "removedObject");

                References.cleanup(removedObject);
            }
        }

        /**
         * Removes without cleaning up, so the builder's reference passes to the caller, who must
         * clean it up.
         */
        public final O removeAndGet(final int index) {
            synchronized (this.isMonitor) {
                checkReleased();

                @SuppressWarnings("resource")
                final O removedObject = objects.remove(index);

                Asserts.assertNotNull(removedObject, "removedObject");

                return removedObject;
            }
        }

        /**
         * Removes one occurrence per element of the argument, not all matches, so [a, a, b] minus
         * [a] leaves [a, b]; each removal cleans up one reference, and the result is true if at
         * least one removal happened.
         */
        public final boolean removeAll(final L list) {
            Arguments.checkNotNull(list, "list");

            try {
                synchronized (this.isMonitor) {
                    checkReleased();

                    boolean modified = false;

                    for (final O object : list.objects) {
                        final int index = objects.indexOf(object);

                        if (index == -1) {
                            continue;
                        }

                        @SuppressWarnings("resource")
                        final O removedObject = objects.remove(index);

                        References.cleanup(removedObject);

                        modified = true;
                    }

                    return modified;
                }
            } finally {
                synchronized (list.isMonitor) {
                    list.checkReleased();
                }
            }
        }

        public final boolean removeAll(final B builder) {
            Arguments.checkNotNull(builder, "builder");

            try {
                synchronized (this.isMonitor) {
                    checkReleased();

                    boolean modified = false;

                    for (final O object : builder.objects) {
                        final int index = objects.indexOf(object);

                        if (index == -1) {
                            continue;
                        }

                        @SuppressWarnings("resource")
                        final O removedObject = objects.remove(index);

                        References.cleanup(removedObject);

                        modified = true;
                    }

                    return modified;
                }
            } finally {
                synchronized (builder.isMonitor) {
                    builder.checkReleased();
                }
            }
        }

        public final boolean removeAll(final Collection<O> objects) {
            Arguments.checkNotNull(objects, "objects");

            synchronized (this.isMonitor) {
                checkReleased();

                boolean modified = false;

                for (final O object : objects) {
                    final int index = this.objects.indexOf(object);

                    if (index == -1) {
                        continue;
                    }

                    @SuppressWarnings("resource")
                    final O removedObject = this.objects.remove(index);

                    References.cleanup(removedObject);

                    modified = true;
                }

                return modified;
            }
        }

        /**
         * Unlike removeAll, this removes every element missing from the argument, including every
         * duplicate. For example, [a, b, a, c] kept against [a] becomes [a, a], and b and c are
         * each cleaned up once.
         */
        public final boolean retainAll(final L list) {
            Arguments.checkNotNull(list, "list");

            try {
                synchronized (this.isMonitor) {
                    checkReleased();

                    boolean modified = false;

                    for (final Iterator<O> it = objects.iterator(); it.hasNext();) {
                        final O object = it.next();

                        if (!list.objects.contains(object)) {
                            it.remove();
                            References.cleanup(object);
                            modified = true;
                        }
                    }

                    return modified;
                }
            } finally {
                synchronized (list.isMonitor) {
                    list.checkReleased();
                }
            }
        }

        public final boolean retainAll(final B builder) {
            Arguments.checkNotNull(builder, "builder");

            try {
                synchronized (this.isMonitor) {
                    checkReleased();

                    boolean modified = false;

                    for (final Iterator<O> it = objects.iterator(); it.hasNext();) {
                        final O object = it.next();

                        if (!builder.objects.contains(object)) {
                            it.remove();
                            References.cleanup(object);
                            modified = true;
                        }
                    }

                    return modified;
                }
            } finally {
                synchronized (builder.isMonitor) {
                    builder.checkReleased();
                }
            }
        }

        public final boolean retainAll(final Collection<O> objects) {
            Arguments.checkNotNull(objects, "objects");

            synchronized (this.isMonitor) {
                checkReleased();

                boolean modified = false;

                for (final Iterator<O> it = this.objects.iterator(); it.hasNext();) {
                    final O object = it.next();

                    if (!objects.contains(object)) {
                        it.remove();
                        References.cleanup(object);
                        modified = true;
                    }
                }

                return modified;
            }
        }

        /**
         * Cleans up each reference before emptying the list, so no element is dropped while still
         * counted.
         */
        public final void clear() {
            synchronized (this.isMonitor) {
                checkReleased();

                for (final O object : objects) {
                    References.cleanup(object);
                }

                objects.clear();
            }
        }

        /**
         * Returns a retained element that the caller owns, unlike the list's entry.
         */
        public final O get(final int index) {
            synchronized (this.isMonitor) {
                checkReleased();

                return References.retain(objects.get(index));
            }
        }

        /**
         * The new element is retained before the old one is cleaned up. When both are the same
         * instance, its count therefore never reaches zero in between.
         */
        public final void set(final int index, final O object) {
            Arguments.checkNotNull(object, "object");

            synchronized (this.isMonitor) {
                checkReleased();

                @SuppressWarnings("resource")
                final O removedObject = objects.set(index, object);

                References.retain(object);
                References.cleanup(removedObject);
            }
        }

        /**
         * The replaced element is returned without cleanup, so the builder's reference passes to
         * the caller.
         */
        public final O setAndGet(final int index, final O object) {
            Arguments.checkNotNull(object, "object");

            synchronized (this.isMonitor) {
                checkReleased();

                @SuppressWarnings("resource")
                final O removedObject = objects.set(index, object);

                References.retain(object);

                return removedObject;
            }
        }

        public final int indexOf(final O object) {
            Arguments.checkNotNull(object, "object");

            synchronized (this.isMonitor) {
                checkReleased();

                return objects.indexOf(object);
            }
        }

        public final int lastIndexOf(final O object) {
            Arguments.checkNotNull(object, "object");

            synchronized (this.isMonitor) {
                checkReleased();

                return objects.lastIndexOf(object);
            }
        }

        @Override
        public final Iterator<O> iterator() {
            return listIterator();
        }

        public final ListIterator<O> listIterator() {
            return listIterator(0);
        }

        public final ListIterator<O> listIterator(final int index) {
            synchronized (this.isMonitor) {
                checkReleased();

                return new ObjectListIterator<>(this, objects, index);
            }
        }

        /**
         * Reverses a copy, so the builder's own order is unchanged; the hook builds a separate
         * builder from it.
         */
        public final B reverse() {
            synchronized (this.isMonitor) {
                checkReleased();

                final ArrayList<O> reverseObjects = new ArrayList<>(objects);
                Collections.reverse(reverseObjects);

                return copyOfImpl(reverseObjects);
            }
        }

        public final B subList(final int fromIndex, final int toIndex) {
            synchronized (this.isMonitor) {
                checkReleased();

                // Passes a live ArrayList.subList view to the hook, which must copy it, because
                // the view has no elements of its own.
                return copyOfImpl(objects.subList(fromIndex, toIndex));
            }
        }

        /**
         * Retains only the first size() slots; for a builder of 3 and an array of length 5, slots
         * 0 to 2 are retained and slot 3 is set to null by ArrayList.toArray.
         */
        public final O[] toArray(final O[] a) {
            Arguments.checkNotNull(a, "a");

            synchronized (this.isMonitor) {
                checkReleased();

                final O[] objects = this.objects.toArray(a);

                for (int i = 0; i < this.objects.size(); ++i) {
                    References.retain(objects[i]);
                }

                return objects;
            }
        }

        /**
         * Passes the live ArrayList to the hook under this builder's monitor; the builder keeps
         * its own references, so the result and the builder are cleaned up separately.
         */
        public final L build() {
            synchronized (this.isMonitor) {
                checkReleased();

                return copyToListImpl(objects);
            }
        }

        /**
         * Builds first and only then cleans up the caller's reference to the builder, because
         * build calls checkReleased.
         */
        public final L buildAndReleaseReference() {
            final L list = build();

            References.cleanup(this);

            return list;
        }

        /**
         * Builds a temporary list so the hash matches the list the builder would produce, and
         * cleans that list up even when hashCode throws.
         */
        @Override
        public final int hashCode() {
            final L instance = build();

            try {
                return instance.hashCode();
            } finally {
                References.cleanup(instance);
            }
        }

        /**
         * Compares snapshots: each side builds a temporary list, the lists are compared with the
         * list's equals, and both are cleaned up in reverse order of creation.
         */
        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder<?, ?, ?> other = (Builder<?, ?, ?>) obj;

            final L instance = this.build();

            try {
                final BaseReferenceCountedObjectList<?, ?, ?> otherInstance = other.build();

                try {
                    return instance.equals(otherInstance);
                } finally {
                    References.cleanup(otherInstance);
                }
            } finally {
                References.cleanup(instance);
            }
        }

        @Override
        public final String toString() {
            final L instance = build();

            try {
                return instance.toString();
            } finally {
                References.cleanup(instance);
            }
        }

        /**
         * Cleans up each held reference and then empties the ArrayList, so the builder no longer
         * points at released elements.
         */
        @Override
        protected final void onRelease() {
            for (final O object : objects) {
                References.cleanup(object);
            }

            objects.clear();
        }

        /**
         * Receives either a reversed copy or a subList view of the builder's elements, and must
         * return a new builder of the concrete type.
         */
        protected abstract B copyOfImpl(final List<O> objects);

        /**
         * Receives the builder's live ArrayList and must return the corresponding list without
         * relying on later changes to that ArrayList.
         */
        protected abstract L copyToListImpl(final ArrayList<O> objects);
    }
}
