package de.galberex.pb.rc;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Immutable {@link List} implementation for PB reference counted objects.
 * No {@code null} elements are allowed.
 *
 * This implementation is thread-safe; {@link Builder} should be used to
 * construct objects.
 *
 * Every list acts as a parent for every object in it; all objects in the list
 * are {@linkplain #retainReference() retained} when the list is created, and
 * they get released once the list is {@linkplain #releaseReference() released}.
 * This is the same behavior as reference counted object hierarchies.
 *
 * @see PbRcObjectList.Builder
 */
@SuppressWarnings("Since15")
public final class PbRcObjectList <O extends PbRcObject>
    extends PbRcBaseObject
    implements Iterable<O> {
  
    /**
     * Returns an empty instance of {@link PbRcObjectList}.
     *
     * @return an empty {@link PbRcObjectList}
     *         (does not retain the returned object)
     */
    public static <O extends PbRcObject> PbRcObjectList<O> newEmptyInstance() {
        // Each call allocates a new list object rather than sharing one, so every caller releases
        // its own instance independently; the empty list holds no element references.
        return new PbRcObjectList<O>(ImmutableList.<O>of());
    }

    /**
     * Creates a {@link PbRcObjectList} instance which contains all {@code
     * objects} in the exact order returned by the list's iterator.
     *
     * Lists, sets, and multisets yield {@link PbRcObjectList} instances in the
     * iteration order.
     *
     * @param objects
     *            a {@link List} of objects (no {@code null} allowed)
     *
     * @return a {@link PbRcObjectList} instance which contains all objects in
     *         {@code objects} (does not retain the returned object)
     */
    public static <O extends PbRcObject> PbRcObjectList<O> copyOf(
        final List<O> objects) {
        // The list is copied into an ImmutableList, so later changes to the caller's list do not
        // affect the result; ImmutableList also rejects null elements with an exception.
        PbArguments.checkNotNull(objects, "objects");
        if (objects.isEmpty()) {
            // An empty input goes through the same path as newEmptyInstance, so nothing has to be
            // retained.
            return newEmptyInstance();
        }
        // The private constructor retains every element once, so a list holding the same object
        // twice retains it twice and releases it twice in onRelease.
        return new PbRcObjectList<O>(ImmutableList.copyOf(objects));
    }
        
    /**
     * Builds a {@link PbRcObjectList}, using a {@link Builder}
     * internally.
     *
     * All objects inserted are retained by the constructed instance by default,
     * so that their retain counters will be decremented, when the
     * constructed instance gets {@linkplain #releaseReference() released}.
     */
    public static final class Builder <O extends PbRcObject>
        extends PbRcBaseObject
        implements Iterable<O> {

        /**
         * Sort descriptor passed to the base class for every builder; the list class has its own
         * SORT further down.
         */
        public static final PbRcObjectSort SORT =
            PbRcObjectSort.newInstance(
                PbModule.INSTANCE, Builder.class);

        /**
         * Returns a new empty builder instance, using a default capacity of 10
         * for the underlying {@link ArrayList}.
         *
         * @return a new builder instance
         */
        public static <O extends PbRcObject> Builder<O> newInstance() {
            // Only no-argument path; the empty builder owns no element references yet.
            return new Builder<O>();
        }

        /**
         * Returns a new empty builder instance, using given {@code initialCapacity}
         * for the underlying {@link ArrayList}.
         *
         * @param initialCapacity
         *            the initial capacity of the underlying {@link ArrayList}
         *
         * @return a new builder instance
         */
        public static <O extends PbRcObject> Builder<O> newInstance(
            final int initialCapacity) {

            // The capacity is handed to ArrayList unchanged, so a negative value throws
            // IllegalArgumentException there.
            return new Builder<O>(initialCapacity);
        }
        
        /**
         * Returns a new builder instance copied from {@code objects}.
         *
         * All elements of {@code objects} will be iterated and retained during
         * copying by the newly created instance.
         *
         * @param objects
         *            a {@link Collection} of objects (no {@code null} allowed)
         *
         * @return a new builder instance copied from {@code objects}
         */
        public static <O extends PbRcObject> Builder<O> copyOf(
            final Collection<? extends O> objects) {
            // The collection is copied once and each copied element retained, so duplicates are
            // retained once per occurrence.
            return new Builder<O>(objects);
        }
        
        /**
         * Returns a new builder instance copied from {@code source}.
         *
         * {@code source} will be retained during copying, and all objects in
         * {@code source} will be retained by the new builder.
         *
         * @param source
         *            a list instance
         *
         * @return a new builder instance copied from {@code source}
         */
        public static <O extends PbRcObject> Builder<O> copyOf(
            final PbRcObjectList<O> source) {
            // Goes through the constructor that retains the source list for the duration of the
            // copy.
            return new Builder<O>(source);
        }
        
        /**
         * Every entry holds one reference taken by this builder; onRelease and the remove,
         * retainAll, clear and set methods give it back.
         */
        private final List<O> objects;
        
        /**
         * Builders created here own no references until objects are added.
         */
        private Builder() {
            super(SORT);
            objects = new ArrayList<O>();
        }
        
        private Builder(
            final int initialCapacity) {
            super(SORT);
            objects = new ArrayList<O>(initialCapacity);
        }
        
        /**
         * Elements are retained only after the copy succeeds, so a failed copy leaves no stray
         * retains.
         */
        private Builder(
            final Collection<? extends O> objects) {
            super(SORT);
            PbArguments.checkNotNull(objects, "objects");
            this.objects = new ArrayList<O>(objects);
            if (!this.objects.isEmpty()) {
                for (final O object : this.objects) {
                    // One retain per occurrence, matching the per-occurrence cleanup in onRelease.
                    PbRcReferences.retain(object);
                }
            }
        }
        
        private Builder(
            final PbRcObjectList<O> source) {
            super(SORT);
            PbArguments.checkNotNull(source, "source");
            // The source is retained while its elements are read, so a release on another thread
            // cannot run its onRelease in the middle of the copy.
            source.retainReference();
            try {
                objects = new ArrayList<O>(source.objects);
                if (!objects.isEmpty()) {
                    for (final O object : objects) {
                        // The builder takes its own reference per element, independent of the
                        // references the source list holds.
                        PbRcReferences.retain(object);
                    }
                }
            } finally {
                // Runs even if the copy throws, so the temporary retain on the source is always
                // balanced.
                source.releaseReference();
            }
        }

        // --- query operations ------------------------------------------------
        // (Collection, List, Iterable)

        /**
         * @see List#size()
         */
        public int size() {
            final int size;
            // The size is read under the monitor so a concurrent add or remove is seen either
            // fully or not at all.
            synchronized (isMonitor) {
                checkReleased();
                size = objects.size();
            }
            return size;
        }

        /**
         * @see List#isEmpty()
         */
        public boolean isEmpty() {
            final boolean empty;
            synchronized (isMonitor) {
                checkReleased();
                empty = objects.isEmpty();
            }
            return empty;
        }

        /**
         * @see List#contains(Object)
         */
        public boolean contains(final O object) {
            // Null is rejected even though ArrayList.contains would accept it, since no null can
            // ever be stored.
            PbArguments.checkNotNull(object, "object");
            final boolean contains;
            synchronized (isMonitor) {
                checkReleased();
                contains = objects.contains(object);
            }
            return contains;
        }

        /**
         * @see List#containsAll(Collection)
         */
        public boolean containsAll(final PbRcObjectList<O> list) {
            PbArguments.checkNotNull(list, "list");
            final boolean containsAll;
            synchronized (isMonitor) {
                checkReleased();
                // The argument list is kept alive while its elements are compared, so a release on
                // another thread cannot clean it up mid-call.
                list.retainReference();
                try {
                    containsAll = objects.containsAll(list.objects);
                } finally {
                    list.releaseReference();
                }
            }
            return containsAll;
        }

        // --- modification operations -----------------------------------------
        // (Collection, List)

        /**
         * Appends the specified object to the end of this list.
         *
         * The object will be retained.
         *
         * @param object
         *            the object (no {@code null} allowed)
         *
         * @return {@code true} (as specified by {@link List#add(Object)})
         *
         * @see List#add(Object)
         */
        public boolean add(final O object) {
            PbArguments.checkNotNull(object, "object");

            synchronized (isMonitor) {
                checkReleased();
                // ArrayList.add always returns true; the assertion only restates that contract.
                final boolean modified = objects.add(object);
                PbAsserts.assertTrue(modified, "modified");
                // Retained after the add succeeds, so a failed insert does not leak a reference.
                PbRcReferences.retain(object);
            }
            return true;
        }

        /**
         * Inserts the specified object at the specified position in this list.
         * Shifts the object currently at that position (if any) and any
         * subsequent objects to the right (adds one to their indices).
         *
         * The object will be retained.
         *
         * @param index
         *            index at which the specified object is to be inserted
         * @param object
         *            object to be inserted (no {@code null} allowed)
         *
         * @see List#add(int, Object)
         */
        public void add(final int index, final O object) {
            PbArguments.checkNotNull(object, "object");

            synchronized (isMonitor) {
                checkReleased();
                // An out-of-range index throws before the retain, so nothing is retained for a
                // failed insert.
                objects.add(index, object);
                PbRcReferences.retain(object);
            }
        }

        /**
         * Adds all objects in {@code list} to this builder.
         *
         * The objects will be retained.
         *
         * @param list
         *            list which contains 0 or more objects (no {@code null}
         *            allowed)
         *
         * @return {@code true} (as specified by {@link List#addAll(Collection)})
         *
         * @see List#addAll(Collection)
         */
        public boolean addAll(final PbRcObjectList<O> list) {
            PbArguments.checkNotNull(list, "list");

            synchronized (isMonitor) {
                checkReleased();
                // The lock order is this builder's monitor, then the argument's retain, so both
                // objects stay valid together.
                list.retainReference();
                try {
                    final boolean modified = objects.addAll(list.objects);
                    // ArrayList.addAll returns false for an empty argument, which this assertion
                    // accepts, so adding an empty list returns true.
                    PbAsserts.assertTrue(modified || list.objects.isEmpty(), "modified");
                    // Iterates the list's own iterator, which retains and releases the list around
                    // each step; each added occurrence gets one retain.
                    for (final O object : list) {
                        PbRcReferences.retain(object);
                    }
                } finally {
                    list.releaseReference();
                }
            }
            return true;
        }
        
        /**
         * Adds all objects in {@code builder} to this builder.
         *
         * The objects will be retained.
         *
         * @param builder
         *            a builder (no {@code null} allowed)
         *
         * @return {@code true} (as specified by {@link List#addAll(Collection)})
         *
         * @see List#addAll(Collection)
         */
        public boolean addAll(final Builder<O> builder) {
            PbArguments.checkNotNull(builder, "builder");

            synchronized (isMonitor) {
                checkReleased();
                builder.retainReference();
                try {
                    // Adding a builder to itself copies its current contents, and then every
                    // entry, old and new, is retained again.
                    final boolean modified = objects.addAll(builder.objects);
                    PbAsserts.assertTrue(modified || builder.objects.isEmpty(), "modified");
                    for (final O object : builder.objects) {
                        PbRcReferences.retain(object);
                    }
                } finally {
                    builder.releaseReference();
                }
            }
            return true;
        }
        
        /**
         * Adds all objects in {@code objects} to this builder.
         *
         * The objects will be retained.
         *
         * @param objects
         *            a {@link Collection} of objects (no {@code null} allowed)
         *
         * @return {@code true} (as specified by {@link List#addAll(Collection)})
         *
         * @see List#addAll(Collection)
         */
        public boolean addAll(final Collection<O> objects) {
            PbArguments.checkNotNull(objects, "objects");
            synchronized (isMonitor) {
                checkReleased();
                // A collection that changes size while it is being added can make the retain loop
                // below retain a different set than was added.
                final boolean modified = this.objects.addAll(objects);
                // An empty collection passes this assertion, as with the other addAll overloads.
                PbAsserts.assertTrue(modified || objects.isEmpty(), "modified");
                for (final O object : objects) {
                    PbRcReferences.retain(object);
                }
            }
            return true;
        }
        
        /**
         * Inserts all of the objects in {@code list} into this builder,
         * starting at the specified position.
         *
         * The objects will be retained.
         *
         * @param index
         *            index at which to insert the first object from {@code list}
         * @param list
         *            list which contains 0 or more objects (no {@code null}
         *            allowed)
         *
         * @return {@code true} (as specified by
         *         {@link List#addAll(int, Collection)})
         *
         * @see List#addAll(int, Collection)
         */
        public boolean addAll(
            final int index, final PbRcObjectList<O> list) {
            PbArguments.checkNotNull(list, "list");

            synchronized (isMonitor) {
                checkReleased();
                list.retainReference();
                try {
                    // The index must be between 0 and size; otherwise an exception is thrown
                    // before any retain.
                    final boolean modified = objects.addAll(index, list.objects);
                    PbAsserts.assertTrue(modified || list.objects.isEmpty(), "modified");
                    for (final O object : list.objects) {
                        PbRcReferences.retain(object);
                    }
                } finally {
                    list.releaseReference();
                }
            }
            return true;
        }
        
        /**
         * Inserts all of the objects in {@code builder} into this builder,
         * starting at the specified position.
         *
         * The objects will be retained.
         *
         * @param index
         *            index at which to insert the first object from {@code builder}
         * @param builder
         *            a builder which contains 0 or more objects (no {@code null}
         *            allowed)
         *
         * @return {@code true} (as specified by
         *         {@link List#addAll(int, Collection)})
         *
         * @see List#addAll(int, Collection)
         */
        public boolean addAll(
            final int index, final Builder<O> builder) {
            PbArguments.checkNotNull(builder, "builder");

            synchronized (isMonitor) {
                checkReleased();
                builder.retainReference();
                try {
                    // Inserting a builder into itself at an index copies its current contents, and
                    // the retain loop then walks the enlarged list.
                    final boolean modified = objects.addAll(index, builder.objects);
                    PbAsserts.assertTrue(modified || builder.objects.isEmpty(), "modified");
                    for (final O object : builder.objects) {
                        PbRcReferences.retain(object);
                    }
                } finally {
                    builder.releaseReference();
                }
            }
            return true;
        }
        
        /**
         * Inserts all of the objects in {@code objects} into this builder,
         * starting at the specified position.
         *
         * The objects will be retained.
         *
         * @param index
         *            index at which to insert the first object from {@code objects}
         * @param objects
         *            a {@link Collection} of objects (no {@code null} allowed)
         *
         * @return {@code true} (as specified by
         *         {@link List#addAll(int, Collection)})
         *
         * @see List#addAll(int, Collection)
         */
        public boolean addAll(
            final int index, final Collection<O> objects) {
            PbArguments.checkNotNull(objects, "objects");
            synchronized (isMonitor) {
                checkReleased();
                // The index must be between 0 and size; an empty collection passes the assertion
                // below.
                final boolean modified = this.objects.addAll(index, objects);
                PbAsserts.assertTrue(modified || objects.isEmpty(), "modified");
                for (final O object : objects) {
                    PbRcReferences.retain(object);
                }
            }
            return true;
        }

        /**
         * Removes the first occurrence of the specified object from this
         * builder, if it is present.
         *
         * The removed object will be {@linkplain #releaseReference() released}.
         *
         * @param object
         *            object to be removed from this builder, if present (no
         *            {@code null} allowed)
         *
         * @return {@code true} if this builder contained the specified object
         *         (has been modified by the invocation of this method; this
         *         result is as specified by {@link List#remove(Object)}
         *
         * @see List#remove(Object)
         */
        public boolean remove(final O object) {
            PbArguments.checkNotNull(object, "object");
            final boolean modified;
            synchronized (isMonitor) {
                checkReleased();
                // Only the first equal occurrence is removed, so exactly one reference is given
                // back for it.
                modified = objects.remove(object);
                if (modified) {
                    // The reference is dropped only when an entry was actually removed; a missing
                    // object leaves all counts untouched.
                    PbRcReferences.cleanup(object);
                }
            }
            return modified;
        }

        /**
         * Removes the object at the specified position in this builder.
         * Shifts any subsequent objects to the left (subtracts one from their
         * indices).
         *
         * The removed object will be {@linkplain #releaseReference() released}.
         *
         * @param index
         *            the index of the object to be removed
         *
         * @see List#remove(int)
         */
        public void remove(final int index) {
            synchronized (isMonitor) {
                checkReleased();
                final O removedObject = objects.remove(index);
                PbAsserts.assertNotNull(removedObject, "removedObject");
                // The builder's reference to the removed entry is given back after it has left the
                // list.
                PbRcReferences.cleanup(removedObject);
            }
        }

        /**
         * Works equal to {@link #remove(int)}, but does not release the
         * removed object, returning it instead.
         *
         * @param index
         *            the index of the object to be removed
         *
         * @return the object previously at the specified position
         *
         * @see List#remove(int)
         */
        public O removeAndGet(final int index) {
            final O removedObject;
            synchronized (isMonitor) {
                checkReleased();
                // The builder's reference passes to the caller, who becomes responsible for
                // releasing it.
                removedObject = objects.remove(index);
                PbAsserts.assertNotNull(removedObject, "removedObject");
            }
            return removedObject;
        }

        /**
         * Removes all objects in {@code list} from this builder
         * (all occurrences).
         *
         * All removed objects will be {@linkplain #releaseReference() released}.
         *
         * @param list
         *            a list which contains 0 or more objects (no {@code null}
         *            allowed)
         *
         * @return {@code true} if this builder changed as a result of the call
         *         (as specified by {@link List#removeAll(Collection)})
         *
         * @see List#removeAll(Collection)
         */
        public boolean removeAll(final PbRcObjectList<O> list) {
            PbArguments.checkNotNull(list, "list");
            synchronized (isMonitor) {
                checkReleased();
                list.retainReference();
                try {
                    boolean modified = false;
                    // Each occurrence in the argument removes one matching entry, so the argument
                    // [a, a] removes two copies of a, while [a] removes only one.
                    for (final O object : list.objects) {
                        if (objects.remove(object)) {
                            // Cleanup runs on the argument's element, which is equal to, though
                            // not necessarily identical to, the removed entry.
                            PbRcReferences.cleanup(object);
                            modified = true;
                        }
                    }
                    return modified;
                } finally {
                    list.releaseReference();
                }
            }
        }
        
        /**
         * Removes all objects in {@code builder} from this builder
         * (all occurrences).
         *
         * All removed objects will be {@linkplain #releaseReference() released}.
         *
         * @param builder
         *            a builder (no {@code null} allowed)
         *
         * @return {@code true} if this builder changed as a result of the call
         *         (as specified by {@link List#removeAll(Collection)})
         *
         * @see List#removeAll(Collection)
         */
        public boolean removeAll(final Builder<O> builder) {
            PbArguments.checkNotNull(builder, "builder");
            synchronized (isMonitor) {
                checkReleased();
                builder.retainReference();
                try {
                    boolean modified = false;
                    // Removing a builder from itself changes the list being iterated, so
                    // ArrayList's iterator throws ConcurrentModificationException.
                    for (final O object : builder.objects) {
                        if (objects.remove(object)) {
                            PbRcReferences.cleanup(object);
                            modified = true;
                        }
                    }
                    return modified;
                } finally {
                    builder.releaseReference();
                }
            }
        }
        
        /**
         * Removes all objects in {@code objects} from this builder
         * (all occurrences).
         *
         * All removed objects will be {@linkplain #releaseReference() released}.
         *
         * @param objects
         *            a {@link Collection} of objects (no {@code null} allowed)
         *
         * @return {@code true} if this builder changed as a result of the call
         *         (as specified by {@link List#removeAll(Collection)})
         *
         * @see List#removeAll(Collection)
         */
        public boolean removeAll(final Collection<O> objects) {
            PbArguments.checkNotNull(objects, "objects");
            synchronized (isMonitor) {
                checkReleased();
                boolean modified = false;
                // One removal and one cleanup per element of the collection, not per matching
                // entry in this builder.
                for (final O object : objects) {
                    if (this.objects.remove(object)) {
                        PbRcReferences.cleanup(object);
                        modified = true;
                    }
                }
                return modified;
            }
        }

        /**
         * Retains all objects in {@code list} from this builder.
         *
         * All removed objects will be {@linkplain #releaseReference() released}.
         *
         * @param list
         *            a list which contains 0 or more objects (no {@code null}
         *            allowed)
         *
         * @return {@code true} if this builder changed as a result of the call
         *         (as specified by {@link List#retainAll(Collection)})
         *
         * @see List#retainAll(Collection)
         */
        public boolean retainAll(final PbRcObjectList<O> list) {
            PbArguments.checkNotNull(list, "list");
            synchronized (isMonitor) {
                checkReleased();
                boolean modified = false;
                for (final Iterator<O> it =
                     objects.iterator(); it.hasNext(); ) {
                    final O object = it.next();
                    // Each contains call on the list goes through the list's own monitor and
                    // checkReleased, so the list must not have been released.
                    if (!list.contains(object)) {
                        // Removes through the iterator so the loop stays valid; the cleanup
                        // follows the removal from the list.
                        it.remove();
                        PbRcReferences.cleanup(object);
                        modified = true;
                    }
                }
                return modified;
            }
        }
        
        /**
         * Retains all objects in {@code builder} from this builder.
         *
         * All removed objects will be {@linkplain #releaseReference() released}.
         *
         * @param builder
         *            a builder (no {@code null} allowed)
         *
         * @return {@code true} if this builder changed as a result of the call
         *         (as specified by {@link List#retainAll(Collection)})
         *
         * @see List#retainAll(Collection)
         */
        public boolean retainAll(final Builder<O> builder) {
            PbArguments.checkNotNull(builder, "builder");
            synchronized (isMonitor) {
                checkReleased();
                builder.retainReference();
                try {
                    boolean modified = false;
                    for (final Iterator<O> it =
                         objects.iterator(); it.hasNext(); ) {
                        final O object = it.next();
                        // The argument builder's contents are read directly while only this
                        // builder's monitor is held.
                        if (!builder.objects.contains(object)) {
                            it.remove();
                            PbRcReferences.cleanup(object);
                            modified = true;
                        }
                    }
                    return modified;
                } finally {
                    builder.releaseReference();
                }
            }
        }
        
        /**
         * Retains all objects in {@code objects} from this builder.
         *
         * All removed objects will be {@linkplain #releaseReference() released}.
         *
         * @param objects
         *            a {@link Collection} of objects (no {@code null} allowed)
         *
         * @return {@code true} if this builder changed as a result of the call
         *         (as specified by {@link List#retainAll(Collection)})
         *
         * @see List#retainAll(Collection)
         */
        public boolean retainAll(final Collection<O> objects) {
            PbArguments.checkNotNull(objects, "objects");
            synchronized (isMonitor) {
                checkReleased();
                boolean modified = false;
                for (final Iterator<O> it = this.objects.iterator(); it.hasNext(); ) {
                    final O object = it.next();
                    // The collection's own equals semantics decide which entries survive.
                    if (!objects.contains(object)) {
                        it.remove();
                        PbRcReferences.cleanup(object);
                        modified = true;
                    }
                }
                return modified;
            }
        }

        /**
         * Removes all objects from this builder.
         *
         * All removed objects will be {@linkplain #releaseReference() released}.
         *
         * @see List#clear()
         */
        public void clear() {
            synchronized (isMonitor) {
                checkReleased();
                // Cleanup runs on every entry before the list is emptied; if a cleanup throws, the
                // list is not cleared.
                for (final O object : objects) {
                    PbRcReferences.cleanup(object);
                }
                objects.clear();
            }
        }

        /**
         * Returns the object at the specified position in this list.
         *
         * The returned object will be retained.
         *
         * @param index
         *            index of the object to return
         *
         * @return the object at the specified position in this list
         *         (the returned object will be retained)
         *
         * @see List#get(int)
         */
        public O get(final int index) {
            synchronized (isMonitor) {
                checkReleased();
                // The caller receives an extra reference and must release it; the builder keeps
                // its own.
                return PbRcReferences.retain(objects.get(index));
            }
        }

        /**
         * Replaces the object at the specified position in this list with the
         * specified object.
         *
         * The old object will be {@linkplain #releaseReference() released}, and the new
         * object will be retained.
         *
         * @param index
         *            index of the object to replace
         * @param object
         *            object to be stored at the specified position (no
         *            {@code null} allowed)
         *
         * @see List#set(int, Object)
         */
        public void set(final int index, final O object) {
            PbArguments.checkNotNull(object, "object");
            synchronized (isMonitor) {
                checkReleased();
                // Throws on an invalid index before any retain or release, so the counts stay
                // unchanged.
                final O removedObject = objects.set(index, object);
                // The new object is retained before the old one is released, so replacing an
                // object with itself never drops its count to zero in between.
                PbRcReferences.retain(object);
                PbRcReferences.cleanup(removedObject);
            }
        }

        /**
         * Works equal to {@link #set(int, Object)}, but does not release the
         * overwritten object, returning it instead.
         *
         * The new object will be retained.
         *
         * @param index
         *            index of the object to replace
         * @param object
         *            object to be stored at the specified position (no
         *            {@code null} allowed)
         *
         * @return the object previously at the specified position
         *
         * @see List#set(int, Object)
         */
        public O setAndGet(final int index, final O object) {
            PbArguments.checkNotNull(object, "object");
            final O removedObject;
            synchronized (isMonitor) {
                checkReleased();
                // The builder's reference to the replaced object passes to the caller.
                removedObject = objects.set(index, object);
                PbRcReferences.retain(object);
            }
            return removedObject;
        }

        /**
         * Returns the index of the first occurrence of the specified object in this
         * list, or -1 if this list does not contain the object.
         *
         * More formally, returns the lowest index {@code i} such that
         * {@link List#get(int) get(i)}{@code .}{@link Object#equals(Object)
         * equals(object)}, or -1 if there is no such index.
         *
         * @param object
         *            the object to search for (no {@code null} allowed)
         *
         * @return the index of the first occurrence of the specified object in
         *         this list, or -1 if this list does not contain the object
         *
         * @see List#indexOf(Object)
         */
        public int indexOf(final O object) {
            PbArguments.checkNotNull(object, "object");

            synchronized (isMonitor) {
                checkReleased();
                return objects.indexOf(object);
            }
        }

        /**
         * Returns the index of the last occurrence of the specified object in this
         * list, or -1 if this list does not contain the object.
         *
         * More formally, returns the highest index {@code i} such that
         * {@link List#get(int) get(i)}{@code .}{@link Object#equals(Object)
         * equals(object)}, or -1 if there is no such index.
         *
         * @param object
         *            the object to search for (no {@code null} allowed)
         *
         * @return the index of the last occurrence of the specified object in this
         *         list, or -1 if this list does not contain the object
         *
         * @see List#lastIndexOf(Object)
         */
        public int lastIndexOf(final O object) {
            PbArguments.checkNotNull(object, "object");

            synchronized (isMonitor) {
                checkReleased();
                return objects.lastIndexOf(object);
            }
        }

        // --- bulk operations -------------------------------------------------
        // (Iterable, List)
        
        /**
         * @see List#iterator()
         */
        @Override
        public Iterator<O> iterator() {
            // Iterators from this builder return elements without retaining them; the caller only
            // borrows them.
            return listIterator();
        }
        
        /**
         * @see List#listIterator()
         */
        public ListIterator<O> listIterator() {
            return listIterator(0);
        }
        
        /**
         * @see List#listIterator(int)
         */
        public ListIterator<O> listIterator(final int index) {
            synchronized (isMonitor) {
                checkReleased();
                // The iterator works on the live ArrayList, so changing the builder during
                // iteration gives ConcurrentModificationException from the underlying iterator.
                return new ObjectListIterator<O>(this, objects, index);
            }
        }
        
        /**
         * Returns a new {@link Builder} instance with this builder's
         * objects in
         * reverse order.
         *
         * {@linkplain #reverse() Reversing} a builder does not itself safe
         * memory, but the returned builder has the same memory footprint as
         * this instance.
         *
         * All objects of the returned builder will be retained.
         *
         * @return a new {@link Builder} instance with this builder's
         *         objects in
         * reverse order
         */
        public Builder<O> reverse() {
            synchronized (isMonitor) {
                checkReleased();
                // A copy is reversed so this builder's order stays unchanged.
                final List<O> reverseObjects = new ArrayList<O>(objects);
                Collections.reverse(reverseObjects);
                // The new builder retains every element, so it owns its own references.
                return new Builder<O>(reverseObjects);
            }
        }
        
        /**
         * Returns a new {@link Builder} instance with this builder's
         * objects from
         * index {@code fromIndex} (inclusive) to index {@code toIndex} (exclusive).
         *
         * {@linkplain #subList(int, int) Sub-listing} a builder does not itself safe
         * memory, but the returned builder has the same memory footprint as
         * this instance.
         *
         * All objects of the returned builder will be retained.
         *
         * @param fromIndex
         *            low endpoint (inclusive) of the subList
         * @param toIndex
         *            high endpoint (exclusive) of the subList
         *
         * @return a new {@link Builder} instance with this builder's
         *         objects from
         * index {@code fromIndex} (inclusive) to index {@code toIndex} (exclusive)
         *
         * @see List#subList(int, int)
         */
        public Builder<O> subList(
            final int fromIndex, final int toIndex) {
            synchronized (isMonitor) {
                checkReleased();
                // The subList view is copied by the constructor while the monitor is held, so it
                // is never used after this builder changes.
                return new Builder<O>(objects.subList(fromIndex, toIndex));
            }
        }
        
        /**
         * Returns an array containing all of the objects in this builder,
         * in proper sequence (from first to last objects.
         * 
         * All of the objects in the returned array will be retained.
         *
         * @param a
         *            the array into which the objects of this builder are to be
         *            stored, if it is big enough; otherwise, a new array of the
         *            same runtime type is allocated for this purpose.
         *
         * @return an array containing all of the objects in this builder,
         *         in proper sequence (from first to last objects);
         *         the runtime type of the returned array is that of the
         *         specified array.
         *         All objects in the returned array will be retained.
         *
         * @see List#toArray(Object[])
         */
        public O[] toArray(final O[] a) {
            PbArguments.checkNotNull(a, "a");
            
            synchronized (isMonitor) {
                checkReleased();
                // If the array is larger than the contents, ArrayList puts null right after the
                // last element, so only the slots of the contents are retained.
                final O[] result = objects.toArray(a);
                for (int i = 0; i < objects.size(); i++) {
                    // One retain per returned slot; the caller must release each element.
                    PbRcReferences.retain(result[i]);
                }
                return result;
            }
        }
        
        /**
         * Builds the immutable {@link PbRcObjectList} out of this builder.
         *
         * Note that the builder's objects will be retained by
         * {@link PbRcObjectList#copyOf(List)}.  This method returns a
         * {@link PbRcObjectList} with a retain counter of 1 for the caller
         * so that the caller must call
         * {@link PbRcObjectList#releaseReference()} once it is not used
         * anymore.
         *
         * The returned object will be retained.
         *
         * @return the immutable {@link PbRcObjectList} built from the objects
         *         in this builder (the returned object will be retained).
         */
        public PbRcObjectList<O> build() {
            synchronized (isMonitor) {
                checkReleased();
                // copyOf retains each element again, so the new list and this builder own separate
                // references.
                return PbRcObjectList.copyOf(objects);
            }
        }
        
        /**
         * Works equal to {@link #build()}, but it also calls
         * {@link #releaseReference()} on this builder instance afterwards,
         * so that the built instance can be stored in a field after creating
         * it, for example.
         *
         * The returned object will be retained.
         * This object will be released.
         *
         * @return the immutable {@link PbRcObjectList} built from the objects
         *         in this builder (the returned object will be retained).
         *         This object will be released.
         */
        public PbRcObjectList<O> buildAndReleaseReference() {
            // The list is built before this builder is released, so the list already holds its own
            // references when the builder's references are given back.
            final PbRcObjectList<O> result = build();
            // Releases the caller's reference to this builder, so the builder must not be used
            // afterwards.
            PbRcReferences.cleanup(this);
            return result;
        }
        
        @Override
        public int hashCode() {
            synchronized (isMonitor) {
                checkReleased();
                // Builds a temporary list to compute the hash, which costs a full copy plus one
                // retain and release per element on every call.
                final PbRcObjectList<O> instance = build();
                try {
                    return instance.hashCode();
                } finally {
                    // The temporary list is always released, so the element counts return to where
                    // they were.
                    PbRcReferences.cleanup(instance);
                }
            }
        }
        
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public boolean equals(final Object obj) {
            final PbRcObjectList<O> instance;
            synchronized (isMonitor) {
                // The check for a released builder comes first, so even comparing a builder with
                // itself throws if it has already been released.
                checkReleased();
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof Builder)) {
                    return false;
                }
                instance = build();
            }
            final Builder<?> other = (Builder<?>)obj;
            try {
                // The other builder's monitor is taken only after this one is released, so two
                // threads comparing a and b in opposite order cannot deadlock.
                final PbRcObjectList<?> otherInstance = other.build();
                try {
                    return instance.equals(otherInstance);
                } finally {
                    PbRcReferences.cleanup(otherInstance);
                }
            } finally {
                PbRcReferences.cleanup(instance);
            }
        }
        
        @Override
        public String toString() {
            synchronized (isMonitor) {
                checkReleased();
                // Textual form is that of the equivalent list, so builders and lists print alike.
                final PbRcObjectList<O> instance = build();
                try {
                    return instance.toString();
                } finally {
                    PbRcReferences.cleanup(instance);
                }
            }
        }

        /**
         * This method releases all objects in this list and will be called,
         * when the retain counter reaches 0.
         */
        @Override
        protected void onRelease() {
            // Gives back one reference per stored entry; the list itself is not cleared here.
            for (final O object : objects) {
                PbRcReferences.cleanup(object);
            }
        }
    }
    
    /**
     * Wraps a list iterator so that the owning builder or list is kept alive during each step and
     * references stay balanced on remove and set.
     */
    private static final class ObjectListIterator <O extends PbRcObject>
        implements ListIterator<O> {

        /**
         * Owner whose reference is taken for the length of each step.
         */
        private final PbRcObject closure;
        private final ListIterator<O> iterator;
        /**
         * Element last returned by next or previous; remove and set give back its reference, and
         * it is cleared after remove or add.
         */
        private O lastReturned;

        private ObjectListIterator(
            final PbRcObject closure,
            final List<O> list,
            final int index) {
            PbArguments.checkNotNull(closure, "closure");
            PbArguments.checkNotNull(list, "list");
            this.closure = closure;
            // The index is checked by listIterator, which throws IndexOutOfBoundsException when it
            // is outside 0..size.
            iterator = list.listIterator(index);
        }

        @Override
        public boolean hasPrevious() {
            // retainReference presumably fails on an owner that has already been released, so a
            // released owner stops the iteration here.
            closure.retainReference();
            try {
                return iterator.hasPrevious();
            } finally {
                closure.releaseReference();
            }
        }

        @Override
        public O previous() {
            closure.retainReference();
            try {
                lastReturned = iterator.previous();
                return lastReturned;
            } finally {
                closure.releaseReference();
            }
        }

        @Override
        public boolean hasNext() {
            closure.retainReference();
            try {
                return iterator.hasNext();
            } finally {
                closure.releaseReference();
            }
        }

        @Override
        public O next() {
            closure.retainReference();
            try {
                // Returned elements are not retained; they stay valid only while the owner keeps
                // its reference.
                lastReturned = iterator.next();
                return lastReturned;
            } finally {
                closure.releaseReference();
            }
        }

        @Override
        public int previousIndex() {
            closure.retainReference();
            try {
                return iterator.previousIndex();
            } finally {
                closure.releaseReference();
            }
        }

        @Override
        public int nextIndex() {
            closure.retainReference();
            try {
                return iterator.nextIndex();
            } finally {
                closure.releaseReference();
            }
        }

        @Override
        public void remove() {
            closure.retainReference();
            try {
                // The delegate removes first, so an invalid state, or the unsupported remove of an
                // ImmutableList, throws before any release.
                iterator.remove();
                PbAsserts.assertNotNull(lastReturned, "lastReturned");
                PbRcReferences.cleanup(lastReturned);
                // Cleared so a second remove without another next cannot release the same element
                // twice.
                lastReturned = null;
            } finally {
                closure.releaseReference();
            }
        }

        @Override
        public void set(final O e) {
            PbArguments.checkNotNull(e, "e");
            closure.retainReference();
            try {
                // Retained before the store; if set throws, for example on an ImmutableList, that
                // extra reference is not given back.
                iterator.set(PbRcReferences.retain(e));
                PbAsserts.assertNotNull(lastReturned, "lastReturned");
                // Gives back the reference of the replaced element; the replacement now holds the
                // retain taken above.
                PbRcReferences.cleanup(lastReturned);
                lastReturned = e;
            } finally {
                closure.releaseReference();
            }
        }

        @Override
        public void add(final O e) {
            PbArguments.checkNotNull(e, "e");
            closure.retainReference();
            try {
                // The added element is retained, but nothing sets lastReturned to it, so a later
                // remove or set needs another next or previous first.
                iterator.add(PbRcReferences.retain(e));
                lastReturned = null;
            } finally {
                closure.releaseReference();
            }
        }
    }
    
    /**
     * @see PbRcObjectList.Builder#SORT
     */
    public static final PbRcObjectSort SORT =
        PbRcObjectSort.newInstance(
            PbModule.INSTANCE, PbRcObjectList.class);

    /**
     * Every entry holds one reference taken by the constructor, and onRelease gives them back.
     */
    private final ImmutableList<O> objects;
    /**
     * Cached hash code; zero means not yet computed, so a list whose real hash is zero recomputes
     * it on every call.
     */
    private int hash;

    private PbRcObjectList(final ImmutableList<O> objects) {
        super(SORT);
        PbArguments.checkNotNull(objects, "objects");
        this.objects = objects;
        // Each occurrence is retained, so the number of retains per object equals the number of
        // times it appears.
        if (!objects.isEmpty()) {
            for (final O object : objects) {
                PbRcReferences.retain(object);
            }
        }
    }

    // --- query operations ------------------------------------------------
    // (Collection, List, Iterable)

    /**
     * @see List#isEmpty()
     */
    public boolean isEmpty() {
        final boolean empty;
        synchronized (isMonitor) {
            checkReleased();
            empty = objects.isEmpty();
        }
        return empty;
    }

    /**
     * @see List#size()
     */
    public int size() {
        final int size;
        synchronized (isMonitor) {
            checkReleased();
            size = objects.size();
        }
        return size;
    }

    /**
     * @see List#contains(Object)
     */
    public boolean contains(final O object) {
        final boolean contains;
        synchronized (isMonitor) {
            checkReleased();
            // Unlike Builder.contains, null is not rejected here.
            contains = objects.contains(object);
        }
        return contains;
    }

    /**
     * @see List#containsAll(java.util.Collection)
     */
    public boolean containsAll(final PbRcObjectList<O> list) {
        PbArguments.checkNotNull(list, "list");
        final boolean containsAll;
        synchronized (isMonitor) {
            checkReleased();
            // The argument list is kept alive while its elements are read.
            list.retainReference();
            try {
                containsAll = objects.containsAll(list.objects);
            } finally {
                list.releaseReference();
            }
        }
        return containsAll;
    }

    // --- bulk operations -------------------------------------------------
    // (Iterable, List)

    /**
     * Returns the index of the first occurrence of the specified object in this
     * list, or -1 if this list does not contain the object.
     *
     * More formally, returns the lowest index {@code i} such that
     * {@link List#get(int) get(i)}{@code .}{@link Object#equals(Object)
     * equals(object)}, or -1 if there is no such index.
     *
     * @param object
     *            the object to search for (no {@code null} allowed)
     *
     * @return the index of the first occurrence of the specified element in
     *         this list, or -1 if this list does not contain the element
     *
     * @see List#indexOf(java.lang.Object)
     */
    public int indexOf(final O object) {
        PbArguments.checkNotNull(object, "object");

        synchronized (isMonitor) {
            checkReleased();
            return objects.indexOf(object);
        }
    }

    /**
     * Returns the index of the last occurrence of the specified object in this
     * list, or -1 if this list does not contain the object.
     *
     * More formally, returns the highest index {@code i} such that
     * {@link List#get(int) get(i)}{@code .}{@link Object#equals(Object)
     * equals(object)}, or -1 if there is no such index.
     *
     * @param object
     *            the object to search for (no {@code null} allowed)
     *
     * @return the index of the last occurrence of the specified object in this
     *         list, or -1 if this list does not contain the object
     *
     * @see List#lastIndexOf(java.lang.Object)
     */
    public int lastIndexOf(final O object) {
        PbArguments.checkNotNull(object, "object");

        synchronized (isMonitor) {
            checkReleased();
            return objects.lastIndexOf(object);
        }
    }

    /**
     * Returns the object at the specified position in this list.
     *
     * The returned object will be retained.
     *
     * @param index
     *            index of the object to return
     *
     * @return the object at the specified position in this list
     *         (the returned object will be retained)
     *
     * @see List#get(int)
     */
    public O get(final int index) {
        synchronized (isMonitor) {
            checkReleased();
            // The caller receives an extra reference; the list keeps its own.
            return PbRcReferences.retain(objects.get(index));
        }
    }

    /**
     * @see List#iterator()
     */
    @Override
    public Iterator<O> iterator() {
        return listIterator();
    }

    /**
     *
     * @see List#listIterator()
     */
    public ListIterator<O> listIterator() {
        return listIterator(0);
    }

    /**
     *
     * @see List#listIterator(int)
     */
    public ListIterator<O> listIterator(final int index) {
        synchronized (isMonitor) {
            checkReleased();
            // The iterator works on the ImmutableList, so remove, set and add throw
            // UnsupportedOperationException.
            return new ObjectListIterator<O>(this, objects, index);
        }
    }

    /**
     * Returns a new {@link PbRcObjectList} instance with all objects of this
     * list in reverse order.
     *
     * <b>NOTE:</b> reverse order does not itself safe memory
     *              (but has the same memory footprint).
     *
     * The returned object will be retained.
     *
     * @return a new {@link PbRcObjectList} instance with all objects of this
     *         list in reverse order
     *         (the returned object will be retained)
     */
    public PbRcObjectList<O> reverse() {
        synchronized (isMonitor) {
            checkReleased();
            // ImmutableList.reverse is a view, so copyOf copies it; the result's constructor
            // retains every element again.
            return PbRcObjectList.copyOf(objects.reverse());
        }
    }

    /**
     * Returns a new {@link PbRcObjectList} instance with all objects of this
     * list from index {@code fromIndex} (inclusive) to index
     * {@code toIndex} (exclusive).
     *
     * <b>NOTE:</b> sub-listing does not itself safe memory (but has the
     *              same memory footprint).
     *
     * The returned object will be retained.
     *
     * @param fromIndex
     *            low endpoint (inclusive) of the subList
     * @param toIndex
     *            high endpoint (exclusive) of the subList
     *
     * @return a new {@link PbRcObjectList} instance with all objects of this
     *         list from index {@code fromIndex} (inclusive) to index
     *         {@code toIndex} (exclusive)
     *         (the returned object will be retained)
     *
     * @see List#subList(int, int)
     */
    public PbRcObjectList<O> subList(
        final int fromIndex, final int toIndex) {
        synchronized (isMonitor) {
            checkReleased();
            // An invalid range throws here before any retain.
            return PbRcObjectList.copyOf(objects.subList(fromIndex, toIndex));
        }
    }

    /**
     * Returns an array containing all of the objects in this list, in proper
     * sequence (from first to last objects.
     * 
     * All of the objects in the returned array will be retained.
     *
     * @param a
     *            the array into which the objects of this list are to be
     *            stored, if it is big enough; otherwise, a new array of the
     *            same runtime type is allocated for this purpose.
     *
     * @return an array containing all of the objects in this list, in proper
     *         sequence (from first to last objects); the runtime type of
     *         the returned array is that of the specified array.  All
     *         objects in the returned array will be retained.
     *
     * @see List#toArray(Object[])
     */
    public O[] toArray(final O[] a) {
        PbArguments.checkNotNull(a, "a");
        synchronized (isMonitor) {
            checkReleased();
            // As in the builder, only the slots of the contents are retained.
            final O[] result = objects.toArray(a);
            for (int i = 0; i < objects.size(); i++) {
                PbRcReferences.retain(result[i]);
            }
            return result;
        }
    }

    /**
     * Returns a new {@link Builder} containing all objects of this list;
     * the objects will be retained by the builder.
     */
    public Builder<O> newBuilder() {
        synchronized (isMonitor) {
            checkReleased();
            // Goes through the Collection overload, so the builder retains each element itself.
            return Builder.copyOf(objects);
        }
    }

    /**
     * Works equal to {@link #newBuilder()} except that it calls
     * {@link #releaseReference()} on this object.
     *
     * @see #newBuilder()
     */
    public Builder<O> newBuilderAndReleaseReference() {
        final Builder<O> result = newBuilder();
        // Releases the caller's reference to this list only after the builder holds its own
        // references.
        PbRcReferences.cleanup(this);
        return result;
    }
    
    @Override
    public int hashCode() {
        synchronized (isMonitor) {
            checkReleased();
            int result = hash;
            // The hash is computed lazily under the monitor; the list cannot change, so the cached
            // value never goes stale.
            if (result == 0) {
                result = objects.hashCode();
                hash = result;
            }
            return result;
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public boolean equals(final Object obj) {
        synchronized (isMonitor) {
            checkReleased();
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PbRcObjectList)) {
                return false;
            }
            final PbRcObjectList<?> other = (PbRcObjectList)obj;
            // The other list is kept alive while its fields are read; only this list's monitor is
            // held.
            other.retainReference();
            try {
                // Cached hashes let unequal lists be rejected early when both are already known,
                // since zero means a hash has not been computed.
                if (hash != 0 && other.hash != 0 && hash != other.hash) {
                    return false;
                }
                // Element-wise equality in order, as for List.equals.
                if (!objects.equals(other.objects)) {
                    return false;
                }
                return true;
            } finally {
                other.releaseReference();
            }
        }
    }

    @Override
    public String toString() {
        synchronized (isMonitor) {
            checkReleased();
            return objects.toString();
        }
    }

    /**
     * This method releases all objects in this list and will be called,
     * when the retain counter reaches 0.
     */
    @Override
    protected void onRelease() {
        // Gives back one reference per stored entry, the reverse of the constructor's retain loop.
        for (final O object : objects) {
            PbRcReferences.cleanup(object);
        }
    }
}
