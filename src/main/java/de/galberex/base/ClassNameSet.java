/*
 * Holds an immutable, sorted set of class names and a mutable Builder that gathers names in a
 * TreeSet before freezing them. Both the public factories and Builder.build route through copyOf,
 * so an empty result is always the shared empty instance. Sets can be written to a PbStore with
 * store() and read back with restore(), which goes through a Builder. Iteration, first, last,
 * toArray and store all follow the ordering of PbClassName, and toString on both types renders
 * that same store.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbClassName;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

public final class ClassNameSet implements Iterable<PbClassName> {

    /**
     * Shared by every empty result from copyOf, so empty sets cost no new allocation.
     */
    private static final ClassNameSet EMPTY_INSTANCE = new ClassNameSet(
            ImmutableSortedSet.<PbClassName>of());

    public static ClassNameSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static ClassNameSet copyOf(final Collection<PbClassName> classNames) {
        PbArguments.checkNotNull(classNames, "classNames");
        // Returning the shared instance here means empty subSet, build or copyOf results all
        // return this same object.
        if (classNames.isEmpty()) {
            return getEmptyInstance();
        }
        return new ClassNameSet(ImmutableSortedSet.copyOf(classNames));
    }

    /**
     * Values in the store that PbClassName.isOk rejects are dropped silently, so restoring never
     * fails on a bad entry.
     */
    public static ClassNameSet restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Kept in sorted order, which decides the iteration order, first, last and the store layout.
     */
    private final ImmutableSortedSet<PbClassName> classNames;

    private ClassNameSet(final ImmutableSortedSet<PbClassName> classNames) {
        PbArguments.checkNotNull(classNames, "classNames");
        this.classNames = classNames;
    }

    public boolean isEmpty() {
        return classNames.isEmpty();
    }

    public int size() {
        return classNames.size();
    }

    public boolean contains(final PbClassName className) {
        return classNames.contains(className);
    }

    public boolean containsAll(final ClassNameSet set) {
        PbArguments.checkNotNull(set, "set");
        return classNames.containsAll(set.classNames);
    }

    /**
     * Throws NoSuchElementException when the set is empty, as SortedSet requires; last does the
     * same.
     */
    public PbClassName first() {
        return classNames.first();
    }

    public PbClassName last() {
        return classNames.last();
    }

    @Override
    public Iterator<PbClassName> iterator() {
        return classNames.iterator();
    }

    /**
     * Follows SortedSet rules: fromElement is included and toElement is not, so from {A, B, C} the
     * call subSet(A, C) gives {A, B}.
     */
    public ClassNameSet subSet(final PbClassName fromElement,
            final PbClassName toElement) {
        return copyOf(classNames.subSet(fromElement, toElement));
    }

    public PbClassName[] toArray() {
        return classNames.toArray(new PbClassName[size()]);
    }

    /**
     * Names are written in sorted order at consecutive indexes, so three names land at indexes 0,
     * 1 and 2, each address built with the total size 3.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (PbClassName className : classNames) {
            storeBuilder.setValue(
                    PbStoreAddress.fromIndex(index++, size()),
                    className);
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        return classNames.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClassNameSet)) {
            return false;
        }
        ClassNameSet other = (ClassNameSet) obj;
        // Equality depends only on the contained names, matching hashCode, which also delegates to
        // the set.
        if (!classNames.equals(other.classNames)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Not thread-safe; each Builder owns its own TreeSet, copied from any source, so changing the
     * builder never touches the source set or collection.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<? extends PbClassName> classNames) {
            return new Builder(classNames);
        }

        public static Builder copyOf(final ClassNameSet source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The order of the stored values does not matter because the TreeSet re-sorts them,
            // and duplicate names collapse to one entry.
            for (String value : store.values()) {
                if (PbClassName.isOk(value)) {
                    builder.add(PbClassName.newInstance(value));
                }
            }
            return builder;
        }

        /**
         * Mutable and sorted; every mutator rejects a null argument before it reaches the TreeSet.
         */
        private final SortedSet<PbClassName> classNames;

        private Builder() {
            this.classNames = new TreeSet<>();
        }

        private Builder(final Collection<? extends PbClassName> classNames) {
            PbArguments.checkNotNull(classNames, "classNames");
            this.classNames = new TreeSet<>(classNames);
        }

        private Builder(final ClassNameSet source) {
            PbArguments.checkNotNull(source, "source");
            this.classNames = new TreeSet<>(source.classNames);
        }

        public int size() {
            return classNames.size();
        }

        public boolean isEmpty() {
            return classNames.isEmpty();
        }

        public boolean contains(final PbClassName className) {
            PbArguments.checkNotNull(className, "className");
            return classNames.contains(className);
        }

        public boolean containsAll(final ClassNameSet set) {
            PbArguments.checkNotNull(set, "set");
            return classNames.containsAll(set.classNames);
        }

        public boolean add(final PbClassName className) {
            PbArguments.checkNotNull(className, "className");
            return classNames.add(className);
        }

        public boolean addAll(final ClassNameSet set) {
            PbArguments.checkNotNull(set, "set");
            return classNames.addAll(set.classNames);
        }

        public boolean remove(final PbClassName className) {
            PbArguments.checkNotNull(className, "className");
            return classNames.remove(className);
        }

        /**
         * Like the other bulk methods, returns true only if the builder's contents changed.
         */
        public boolean removeAll(final ClassNameSet set) {
            PbArguments.checkNotNull(set, "set");
            return classNames.removeAll(set.classNames);
        }

        public boolean retainAll(final ClassNameSet set) {
            PbArguments.checkNotNull(set, "set");
            return classNames.retainAll(set.classNames);
        }

        public void clear() {
            classNames.clear();
        }

        public PbClassName first() {
            return classNames.first();
        }

        public PbClassName last() {
            return classNames.last();
        }

        public Iterator<PbClassName> iterator() {
            return classNames.iterator();
        }

        public PbClassName[] toArray() {
            return classNames.toArray(new PbClassName[size()]);
        }

        /**
         * Takes a snapshot, so later changes to the builder do not affect sets built earlier.
         */
        public ClassNameSet build() {
            return ClassNameSet.copyOf(classNames);
        }

        @Override
        public String toString() {
            // Builds a new set on each call, so the text matches what build would return at that
            // moment.
            return build().toString();
        }
    }
}
