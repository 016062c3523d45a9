/*
 * Holds an immutable, ordered sequence of LdapStatus values, plus a mutable Builder for assembling
 * one. The list wraps a Guava ImmutableList and the Builder wraps an ArrayList. build, copyOf and
 * newBuilder copy between the two, so neither side sees the other's later changes. store turns
 * each element into a child PbStore addressed by its position. restore walks the children of a
 * PbStore through LdapStatus.restore into a Builder. Equality and hashing follow element order and
 * element equality, and the list's hash is cached after first use.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class LdapStatusList implements Iterable<LdapStatus> {

    /**
     * Shared by every empty result of copyOf. Empty lists produced through copyOf, reverse,
     * subList, restore or a Builder's build are therefore all this one instance.
     */
    private static final LdapStatusList EMPTY_INSTANCE = new LdapStatusList(ImmutableList.of(    ));

    public static LdapStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns the shared empty instance for an empty input and an ImmutableList copy otherwise, so
     * later changes to the caller's list don't reach the result. Guava's copy throws
     * NullPointerException if any element is null.
     */
    public static LdapStatusList copyOf(List<LdapStatus> statuses) {
        PbArguments.checkNotNull(statuses, "statuses");

        if (statuses.isEmpty()) {
            return getEmptyInstance();
        }

        return new LdapStatusList(ImmutableList.copyOf(statuses));
    }

    /**
     * Goes through Builder.restore and build. The result holds one element per child of the given
     * store, or is the shared empty instance when there are no children.
     */
    public static LdapStatusList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Set once in the constructor and never modified; every read method below delegates to it.
     */
    private final ImmutableList<LdapStatus> statuses;
    /**
     * Lazily cached hashCode, where zero means not computed yet. A list whose real hash is zero
     * simply recomputes it on each call.
     */
    private int hash;

    /**
     * Keeps the given ImmutableList without copying it; callers pass either a fresh copy or the
     * empty list.
     */
    private LdapStatusList(ImmutableList<LdapStatus> statuses) {
        PbArguments.checkNotNull(statuses, "statuses");
        this.statuses = statuses;
    }

    public boolean isEmpty() {
        return this.statuses.isEmpty();
    }

    public int size() {
        return this.statuses.size();
    }

    public boolean contains(LdapStatus status) {
        return this.statuses.contains(status);
    }

    /**
     * True when each element of list occurs here at least once. Counts are not compared, so [a]
     * contains all of [a, a].
     */
    public boolean containsAll(LdapStatusList list) {
        PbArguments.checkNotNull(list, "list");
        return this.statuses.containsAll(list.statuses);
    }

    /**
     * Checks status with PbArguments.checkNotNull, then returns the position of the first equal
     * element, or -1 if there is none.
     */
    public int indexOf(LdapStatus status) {
        PbArguments.checkNotNull(status, "status");
        return this.statuses.indexOf(status);
    }

    public int lastIndexOf(LdapStatus status) {
        PbArguments.checkNotNull(status, "status");
        return this.statuses.lastIndexOf(status);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
     */
    public LdapStatus get(int index) {
        return this.statuses.get(index);
    }

    /**
     * The iterator comes from the ImmutableList, so its remove throws
     * UnsupportedOperationException and the list can't be changed through it.
     */
    @Override
    public Iterator<LdapStatus> iterator() {
        return this.statuses.iterator();
    }

    /**
     * add, set and remove on this iterator throw UnsupportedOperationException, as with the plain
     * iterator.
     */
    public ListIterator<LdapStatus> listIterator() {
        return this.statuses.listIterator();
    }

    public ListIterator<LdapStatus> listIterator(int index) {
        return this.statuses.listIterator(index);
    }

    /**
     * Produces a new list in reverse order: [a, b, c] gives [c, b, a], and an empty list gives the
     * shared empty instance.
     */
    public LdapStatusList reverse() {
        return copyOf(this.statuses.reverse());
    }

    /**
     * fromIndex is inclusive and toIndex exclusive. On a list of five, subList(1, 3) holds the
     * elements at 1 and 2, and subList(2, 2) yields the shared empty instance. Bounds outside 0 to
     * size(), or fromIndex greater than toIndex, throw IndexOutOfBoundsException.
     */
    public LdapStatusList subList(int fromIndex, int toIndex) {
        return copyOf(this.statuses.subList(fromIndex, toIndex));
    }

    /**
     * An array of exactly size() slots lets toArray fill it instead of allocating another one. The
     * caller gets a fresh array it may change freely.
     */
    public LdapStatus[] toArray() {
        return this.statuses.toArray(new LdapStatus[size()]);
    }

    /**
     * Writes each element's own store as a child, in list order, under an address built from its
     * index and the total count. For three elements the addresses come from (0, 3), (1, 3) and (2,
     * 3).
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (LdapStatus status : this.statuses) {
            storeBuilder.setStore(
                    PbStoreAddress.fromIndex(index++, size()),
                    status.store());
        }

        return storeBuilder.build();
    }

    /**
     * The Builder holds its own copy of the elements, so editing it leaves this list unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Races between threads only repeat the work: the list never changes, so each thread computes
     * and stores the same int.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            result = this.statuses.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof LdapStatusList)) return false;

        LdapStatusList other = (LdapStatusList)obj;


        // Equal lists have equal hashes, so two cached hashes that differ prove inequality without
        // walking the elements. A zero on either side means not cached yet, and the shortcut is
        // skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }


        // Compares elements pairwise in order, so the same statuses in a different order are not
        // equal.
        if (!this.statuses.equals(other.statuses)) return false;

        return true;
    }

    /**
     * Renders the PbStore form, which rebuilds the whole store on each call.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    // =================================================================
    // Builder
    // =================================================================

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * initialCapacity only pre-sizes the ArrayList. The builder still starts empty and grows
         * past that size when needed.
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Copies the collection, so later changes to either side don't affect the other.
         */
        public static Builder copyOf(Collection<? extends LdapStatus> statuses) {
            return new Builder(statuses);
        }

        public static Builder copyOf(LdapStatusList source) {
            return new Builder(source);
        }

        /**
         * Pre-sizes to the number of child stores, then restores and appends each child in the
         * order store.stores() yields them. A store without children gives an empty builder.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance(store.stores().size());
            for (PbStore statusStore : store.stores()) {
                builder.add(LdapStatus.restore(statusStore));
            }

            return builder;
        }

        /**
         * Mutable and unsynchronized, so a builder must not be changed from several threads at
         * once. add and set pass each element through PbArguments.checkNotNull.
         */
        private final List<LdapStatus> statuses;

        private Builder() {
            this.statuses = new ArrayList<>();
        }

        private Builder(int initialCapacity) {
            this.statuses = new ArrayList<>(initialCapacity);
        }

        private Builder(Collection<? extends LdapStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            this.statuses = new ArrayList<>(statuses);
        }

        private Builder(LdapStatusList source) {
            PbArguments.checkNotNull(source, "source");
            this.statuses = new ArrayList<>(source.statuses);
        }

        public int size() {
            return this.statuses.size();
        }

        public boolean isEmpty() {
            return this.statuses.isEmpty();
        }

        public boolean contains(LdapStatus status) {
            PbArguments.checkNotNull(status, "status");
            return this.statuses.contains(status);
        }

        public boolean containsAll(LdapStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return this.statuses.containsAll(list.statuses);
        }

        public boolean add(LdapStatus status) {
            PbArguments.checkNotNull(status, "status");
            return this.statuses.add(status);
        }

        /**
         * index may range from 0 to size(); elements from index onward shift one place right.
         */
        public void add(int index, LdapStatus status) {
            PbArguments.checkNotNull(status, "status");
            this.statuses.add(index, status);
        }

        /**
         * Appends list's elements in order and returns true only if list was not empty.
         */
        public boolean addAll(LdapStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return this.statuses.addAll(list.statuses);
        }

        public boolean addAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return this.statuses.addAll(builder.statuses);
        }

        public boolean addAll(Collection<LdapStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.addAll(statuses);
        }

        /**
         * Inserts list's elements starting at index and shifts the existing ones right: inserting
         * [x, y] at 1 into [a, b] gives [a, x, y, b].
         */
        public boolean addAll(int index, LdapStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return this.statuses.addAll(index, list.statuses);
        }

        public boolean addAll(int index, Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return this.statuses.addAll(index, builder.statuses);
        }

        public boolean addAll(int index, Collection<LdapStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.addAll(index, statuses);
        }

        /**
         * Removes only the first equal element and reports whether one was found. The remove(int)
         * overload below removes by position instead.
         */
        public boolean remove(LdapStatus status) {
            PbArguments.checkNotNull(status, "status");
            return this.statuses.remove(status);
        }

        /**
         * Returns the removed element; later elements shift one place left.
         */
        public LdapStatus remove(int index) {
            return this.statuses.remove(index);
        }

        /**
         * Removes every occurrence of each status in list, not one per entry: removing [a] from
         * [a, b, a] leaves [b].
         */
        public boolean removeAll(LdapStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return this.statuses.removeAll(list.statuses);
        }

        public boolean removeAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return this.statuses.removeAll(builder.statuses);
        }

        public boolean removeAll(Collection<LdapStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.removeAll(statuses);
        }

        /**
         * Keeps only elements that occur in list, duplicates included: retaining [a] in [a, b, a]
         * leaves [a, a].
         */
        public boolean retainAll(LdapStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return this.statuses.retainAll(list.statuses);
        }

        public boolean retainAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return this.statuses.retainAll(builder.statuses);
        }

        public boolean retainAll(Collection<LdapStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.retainAll(statuses);
        }

        public void clear() {
            this.statuses.clear();
        }

        public LdapStatus get(int index) {
            return this.statuses.get(index);
        }

        /**
         * Replaces the element at index and returns the one it replaced; the size stays the same.
         */
        public LdapStatus set(int index, LdapStatus status) {
            PbArguments.checkNotNull(status, "status");
            return this.statuses.set(index, status);
        }

        public int indexOf(LdapStatus status) {
            PbArguments.checkNotNull(status, "status");
            return this.statuses.indexOf(status);
        }

        public int lastIndexOf(LdapStatus status) {
            PbArguments.checkNotNull(status, "status");
            return this.statuses.lastIndexOf(status);
        }

        /**
         * Unlike the list's iterator, this one writes through: its remove changes the builder.
         * Changing the builder any other way while iterating makes the next iterator call throw
         * ConcurrentModificationException.
         */
        public Iterator<LdapStatus> iterator() {
            return this.statuses.iterator();
        }

        public ListIterator<LdapStatus> listIterator() {
            return this.statuses.listIterator();
        }

        public ListIterator<LdapStatus> listIterator(int index) {
            return this.statuses.listIterator(index);
        }

        /**
         * Copies the range into a new Builder, so unlike ArrayList.subList the result is
         * independent of this builder. Bounds follow the same half-open rule as the list's
         * subList.
         */
        public Builder subList(int fromIndex, int toIndex) {
            return new Builder(this.statuses.subList(fromIndex, toIndex));
        }

        public LdapStatus[] toArray() {
            return this.statuses.toArray(new LdapStatus[size()]);
        }

        /**
         * Copies the current contents, so the builder can keep being changed and reused after
         * build. An empty builder yields the shared empty instance.
         */
        public LdapStatusList build() {
            return LdapStatusList.copyOf(this.statuses);
        }

        /**
         * Builds a full list first, so each call copies every element before storing.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh list on each call, so the value changes with the contents. A builder
         * changed while it serves as a hash key can no longer be found.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        /**
         * A Builder equals only another Builder with the same elements in the same order, never an
         * LdapStatusList with the same contents.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (!(obj instanceof Builder)) return false;

            Builder other = (Builder)obj;


            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
