/*
 * Holds an immutable set of reference counted elements and is itself reference counted: building
 * it retains every element once, and onRelease cleans each one up. Every public accessor
 * synchronizes on isMonitor and calls checkReleased before touching the elements. Operations that
 * read another set retain that set for their duration. The nested Builder is a mutable
 * HashSet-backed counterpart that retains elements as they enter and cleans them up as they leave,
 * and its build copies the contents into a new set that takes its own references. ObjectIterator
 * wraps either collection's iterator and retains the owner around each call.
 */
package de.galberex.base.refcount;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.BaseModule;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import de.galberex.pb.rc.PbRcObject;

/**
 * <p>
 * Provides thread safe store of reference counted objects.
 * </p>
 * 
 * @see java.util.Set
 *
 * @param <O> {@link ReferenceCountedObject}
 */
public final class ReferenceCountedObjectSet<O extends PbRcObject> extends BaseReferenceCountedObject implements Iterable<O> {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, ReferenceCountedObjectSet.class);

    @SuppressWarnings("unchecked")
    public static <O extends PbRcObject> ReferenceCountedObjectSet<O> newEmptyInstance() {
        // Creates a new, distinct empty set on each call, and with no elements the constructor
        // retains nothing.
        return new ReferenceCountedObjectSet<>(ImmutableSet.<O>of());
    }

    public static <O extends PbRcObject> ReferenceCountedObjectSet<O> copyOf(Set<O> objects) {
        PbArguments.checkNotNull(objects, "objects");

        if (objects.isEmpty()) {
            return newEmptyInstance();
        }

        // ImmutableSet.copyOf snapshots the elements, so later changes to the caller's set are not
        // seen, and it rejects null elements with a NullPointerException.
        return new ReferenceCountedObjectSet<>(ImmutableSet.copyOf(objects));
    }

    private final ImmutableSet<O> objects;
    /**
     * Lazily cached hash code, where 0 means not yet computed.
     */
    private int hash;

    private ReferenceCountedObjectSet(ImmutableSet<O> objects) {
        super(SORT);

        PbArguments.checkNotNull(objects, "objects");

        this.objects = objects;

        // Each element gets one retain here, matched by one cleanup in onRelease.
        if (!objects.isEmpty()) {
            for (final O object : objects) {
                References.retain(object);
            }
        }
    }

    public boolean isEmpty() {
        synchronized (isMonitor) {
            checkReleased();

            return objects.isEmpty();
        }
    }

    public int size() {
        synchronized (isMonitor) {
            checkReleased();

            return objects.size();
        }
    }

    public boolean contains(O object) {
        synchronized (isMonitor) {
            checkReleased();

            return objects.contains(object);
        }
    }

    public boolean containsAll(ReferenceCountedObjectSet<O> set) {
        PbArguments.checkNotNull(set, "set");

        synchronized (isMonitor) {
            checkReleased();

            // Holds a reference on the argument while its elements are read and drops it in
            // finally, whether or not containsAll throws; only this set's monitor is held, not the
            // argument's.
            set.retainReference();
            try {
                return objects.containsAll(set.objects);
            } finally {
                set.releaseReference();
            }
        }
    }

    @Override
    public Iterator<O> iterator() {
        synchronized (isMonitor) {
            checkReleased();

            // The iterator walks the ImmutableSet directly, so its remove throws
            // UnsupportedOperationException before any cleanup happens.
            return new ObjectIterator<>(this, objects);
        }
    }

    public O[] toArray(O[] a) {
        PbArguments.checkNotNull(a, "a");

        synchronized (isMonitor) {
            checkReleased();

            // Set.toArray fills a when it is large enough and writes null into the slot after the
            // last element; the loop stops at size, so with a of length 5 and 3 elements only
            // slots 0 to 2 are retained, and the caller owns one reference per returned element.
            O[] result = objects.toArray(a);
            for (int i = 0; i < objects.size(); i++) {
                References.retain(result[i]);
            }
            return result;
        }
    }

    public Builder<O> newBuilder() {
        synchronized (isMonitor) {
            checkReleased();

            // Builder.copyOf(Collection) retains every element for the builder, so the builder and
            // this set hold independent references.
            return Builder.copyOf(objects);
        }
    }

    public Builder<O> newBuilderAndReleaseReference() {
        // The builder is made before this set is cleaned up, because after cleanup this set may
        // already be released and its elements cleaned up.
        Builder<O> result = newBuilder();
        References.cleanup(this);
        return result;
    }

    @Override
    public int hashCode() {
        synchronized (isMonitor) {
            checkReleased();

            // Because 0 marks an uncomputed hash, a set whose hash really is 0, such as the empty
            // set (a sum of no element hashes), recomputes it on every call; the value itself
            // never changes because the elements are immutable.
            int result = hash;
            if (result == 0) {
                result = objects.hashCode();
                hash = result;
            }
            return result;
        }
    }

    @Override
    public boolean equals(Object obj) {
        synchronized (isMonitor) {
            checkReleased();

            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ReferenceCountedObjectSet)) {
                return false;
            }
            ReferenceCountedObjectSet<?> other = (ReferenceCountedObjectSet<?>)obj;

            // other is retained for the comparison and released in finally, including on the early
            // false return.
            other.retainReference();
            try {
                // The hash shortcut applies only when both sets have already cached a nonzero
                // hash; otherwise equality falls through to the element comparison.
                if (hash != 0) { // check hash codes for eq
                    final int otherHash = other.hash;
                    if (otherHash != 0) {
                        if (hash != otherHash) {
                            return false;
                        }
                    }
                }
                if (objects.equals(other.objects)) {
                    return true;
                }
                return false;
            } finally {
                other.releaseReference();
            }
        }
    }

    public String toString() {
        synchronized (isMonitor) {
            checkReleased();

            return objects.toString();
        }
    }

    /**
     * Cleans up each element, balancing the one retain per element made in the constructor.
     */
    protected void onRelease() {
        for (final O object : objects) {
            References.cleanup(object);
        }
    }

    /**
     * Mutable, HashSet-backed collection that owns one reference per contained element: methods
     * that insert retain only what is newly added, and methods that remove clean up only what was
     * actually present.
     */
    public static final class Builder<O extends PbRcObject> extends BaseReferenceCountedObject implements Iterable<O> {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, Builder.class);

        public static <O extends PbRcObject> Builder<O> newInstance() {
            return new Builder<>();
        }

        public static <O extends PbRcObject> Builder<O> copyOf(Collection<O> objects) {
            return new Builder<>(objects);
        }

        public static <O extends PbRcObject> Builder<O> copyOf(ReferenceCountedObjectSet<O> source) {
            return new Builder<>(source);
        }

        private final HashSet<O> objects;

        private Builder() {
            super(SORT);

            this.objects = new HashSet<>();
        }

        private Builder(Collection<O> objects) {
            super(SORT);

            PbArguments.checkNotNull(objects, "objects");

            // Copying into a HashSet drops duplicates before the retains, so a collection [a, a]
            // yields one element that is retained once.
            this.objects = new HashSet<>(objects);

            if (!this.objects.isEmpty()) {
                for (final O object : this.objects) {
                    References.retain(object);
                }
            }
        }

        private Builder(ReferenceCountedObjectSet<O> source) {
            super(SORT);

            PbArguments.checkNotNull(source, "source");

            // The source set is retained only while its elements are copied and retained for the
            // builder.
            source.retainReference();
            try {
                this.objects = new HashSet<>(source.objects);

                if (!this.objects.isEmpty()) {
                    for (final O object : this.objects) {
                        References.retain(object);
                    }
                }
            } finally {
                source.releaseReference();
            }
        }

        public int size() {
            synchronized (isMonitor) {
                checkReleased();

                return objects.size();
            }
        }

        public boolean isEmpty() {
            synchronized (isMonitor) {
                checkReleased();

                return objects.isEmpty();
            }
        }

        public boolean contains(O object) {
            PbArguments.checkNotNull(object, "object");

            synchronized (isMonitor) {
                checkReleased();

                return objects.contains(object);
            }
        }

        public boolean containsAll(ReferenceCountedObjectSet<O> set) {
            PbArguments.checkNotNull(set, "set");

            synchronized (isMonitor) {
                checkReleased();

                set.retainReference();
                try {
                    return objects.containsAll(set.objects);
                } finally {
                    set.releaseReference();
                }
            }
        }

        public boolean add(O object) {
            PbArguments.checkNotNull(object, "object");

            synchronized (isMonitor) {
                checkReleased();

                // A duplicate add returns false without a second retain, which keeps exactly one
                // reference per element.
                boolean modified = objects.add(object);
                if (modified) {
                    References.retain(object);
                }
                return modified;
            }
        }

        public boolean addAll(ReferenceCountedObjectSet<O> set) {
            PbArguments.checkNotNull(set, "set");

            synchronized (isMonitor) {
                checkReleased();

                set.retainReference();
                try {
                    boolean modified = false;
                    // Walks the argument through its own ObjectIterator, which retains the
                    // argument on each call, whereas removeAll reads set.objects directly.
                    for (final O object : set) {
                        if (objects.add(object)) {
                            References.retain(object);
                            modified = true;
                        }
                    }
                    return modified;
                } finally {
                    set.releaseReference();
                }
            }
        }

        public boolean remove(O object) {
            PbArguments.checkNotNull(object, "object");

            synchronized (isMonitor) {
                checkReleased();

                // The element is cleaned up only when it was present, so removing an absent object
                // changes no counts.
                boolean modified = objects.remove(object);
                if (modified) {
                    References.cleanup(object);
                }
                return modified;
            }
        }

        public boolean removeAll(ReferenceCountedObjectSet<O> set) {
            PbArguments.checkNotNull(set, "set");

            synchronized (isMonitor) {
                checkReleased();

                set.retainReference();
                try {
                    boolean modified = false;
                    for (final O object : set.objects) {
                        if (objects.remove(object)) { // only remove existing intersection-objects
                            References.cleanup(object);
                            modified = true;
                        }
                    }
                    return modified;
                } finally {
                    set.releaseReference();
                }
            }
        }

        public boolean retainAll(ReferenceCountedObjectSet<O> set) {
            PbArguments.checkNotNull(set, "set");

            synchronized (isMonitor) {
                checkReleased();

                boolean modified = false;
                Iterator<O> it = objects.iterator();
                while (it.hasNext()) {
                    O object = it.next();
                    // set.contains takes the argument's monitor while this builder's monitor is
                    // held, and the argument is not retained here; removing through the HashSet
                    // iterator avoids a ConcurrentModificationException inside the loop.
                    if (!set.contains(object)) {
                        it.remove();

                        References.cleanup(object);
                        modified = true;
                    }
                }
                return modified;
            }
        }

        public void clear() {
            synchronized (isMonitor) {
                checkReleased();

                // Cleans up every element before clearing, because clearing first would leave
                // nothing to clean up.
                for (final O object : objects) {
                    References.cleanup(object);
                }
                objects.clear();
            }
        }

        @Override
        public Iterator<O> iterator() {
            synchronized (isMonitor) {
                checkReleased();

                // The returned iterator walks the live HashSet outside the monitor, so an add or
                // remove on the builder in the meantime may make it throw
                // ConcurrentModificationException.
                return new ObjectIterator<>(this, objects);
            }
        }

        public O[] toArray(O[] a) {
            PbArguments.checkNotNull(a, "a");

            synchronized (isMonitor) {
                checkReleased();

                O[] result = objects.toArray(a);
                for (int i = 0; i < objects.size(); i++) {
                    References.retain(result[i]);
                }
                return result;
            }
        }

        public ReferenceCountedObjectSet<O> build() {
            synchronized (isMonitor) {
                checkReleased();

                // The new set retains each element itself, so the builder keeps its own references
                // and stays usable; an empty builder yields a new empty set.
                return ReferenceCountedObjectSet.copyOf(objects);
            }
        }

        public ReferenceCountedObjectSet<O> buildAndReleaseReference() {
            // Builds before cleanup, since the contents must be read while the builder still holds
            // them.
            ReferenceCountedObjectSet<O> result = build();
            References.cleanup(this);
            return result;
        }

        @Override
        public int hashCode() {
            synchronized (isMonitor) {
                checkReleased();

                // Hashes through a temporary set, so a builder and a built set with the same
                // elements share a hash code; the temporary set is cleaned up in finally.
                final ReferenceCountedObjectSet<O> instance = build();
                try {
                    return instance.hashCode();
                } finally {
                    References.cleanup(instance);
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            final ReferenceCountedObjectSet<O> instance;
            synchronized (isMonitor) {
                checkReleased();

                if (this == obj) {
                    return true;
                }
                // Only another Builder can be equal, so a ReferenceCountedObjectSet with the same
                // elements compares false.
                if (!(obj instanceof Builder)) {
                    return false;
                }

                // This builder's snapshot is taken under its own monitor, but other.build runs
                // after that monitor is left and takes only the other builder's lock; both
                // temporary sets are cleaned up in finally, the other's first.
                instance = build();
            }
            Builder<?> other = (Builder<?>)obj;
            try {
                final ReferenceCountedObjectSet<?> otherInstance = other.build();
                try {
                    return instance.equals(otherInstance);
                } finally {
                    References.cleanup(otherInstance);
                }
            } finally {
                References.cleanup(instance);
            }
        }

        public String toString() {
            synchronized (isMonitor) {
                checkReleased();

                // Formats through a temporary set, giving the same text as a built set with these
                // elements.
                final ReferenceCountedObjectSet<O> instance = build();
                try {
                    return instance.toString();
                } finally {
                    References.cleanup(instance);
                }
            }
        }

        /**
         * Cleans up each remaining element, matching the retains made when it entered.
         */
        protected void onRelease() {
            for (final O object : objects) {
                References.cleanup(object);
            }
        }
    }

    /**
     * Serves both collections; it holds no reference to the owner between calls, only around each
     * one.
     */
    private static final class ObjectIterator<O extends PbRcObject> implements Iterator<O> {
        private final PbRcObject closure; // owning collection, retained during each access
        private final Iterator<O> iterator;
        /**
         * Remembers the last element returned by next so that remove can clean it up after the
         * inner iterator drops it.
         */
        private O lastReturned;

        private ObjectIterator(PbRcObject closure, Set<O> set) {
            PbArguments.checkNotNull(closure, "closure");
            PbArguments.checkNotNull(set, "set");

            this.closure = closure;

            this.iterator = set.iterator();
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
                return lastReturned = iterator.next();
            } finally {
                closure.releaseReference();
            }
        }

        @Override
        public void remove() {
            closure.retainReference();
            try {
                // The inner remove runs first and throws if next was not called or remove already
                // ran, so cleanup happens at most once per returned element; clearing lastReturned
                // afterwards keeps that pairing.
                iterator.remove();

                PbAsserts.assertNotNull(lastReturned, "lastReturned");
                References.cleanup(lastReturned);

                lastReturned = null;
            } finally {
                closure.releaseReference();
            }
        }
    }
}
