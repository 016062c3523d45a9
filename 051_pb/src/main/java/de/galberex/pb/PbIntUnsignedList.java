/*
 * An immutable ordered list of `PbIntUnsigned`, backed by a Guava `ImmutableList`, paired with a
 * mutable `Builder` backed by an `ArrayList`. Every empty list made through `copyOf` is one shared
 * instance. `store` writes each element into a `PbStore` under an address derived from its
 * position and the list size. `restore` reads a store's entries back through `Builder.restore` and
 * keeps only non-negative ints. The list's hash is computed lazily and cached in a field, which
 * `equals` uses as a quick mismatch test.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class PbIntUnsignedList implements Iterable<PbIntUnsigned> {

    /**
     * Only `copyOf` with non-empty input creates other instances, so every empty list obtained
     * through the factories is this object.
     */
    private static final PbIntUnsignedList EMPTY_INSTANCE = new PbIntUnsignedList(ImmutableList.of());

    public static PbIntUnsignedList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Guava's `ImmutableList.copyOf` throws NullPointerException if any element is null, so a list
     * can never contain null.
     */
    public static PbIntUnsignedList copyOf(List<PbIntUnsigned> counts) {
        PbArguments.checkNotNull(counts, "counts");

        if (counts.isEmpty()) {
            return getEmptyInstance();
        }

        return new PbIntUnsignedList(ImmutableList.copyOf(counts));
    }

    /**
     * Entries that do not give a non-negative int are skipped during the restore, so the result
     * can be shorter than the store.
     */
    public static PbIntUnsignedList restore(PbStore store) {
        return Builder.restore(store)
                .build();
    }


    /**
     * The argument is already immutable, so it is held as is with no extra wrapping.
     */
    private PbIntUnsignedList(ImmutableList<PbIntUnsigned> counts) {
        PbArguments.checkNotNull(counts, "counts");
        this.counts = counts;
    }


    /********************************************************************************************
     * final fields
     ********************************************************************************************/

    private final ImmutableList<PbIntUnsigned> counts;


    /********************************************************************************************
     * fields
     ********************************************************************************************/

    private int hash;


    /********************************************************************************************
     * methods
     ********************************************************************************************/

    public boolean isEmpty() {
        return counts.isEmpty();
    }

    public int size() {
        return counts.size();
    }

    public boolean contains(PbIntUnsigned count) {
        return counts.contains(count);
    }

    public boolean containsAll(PbIntUnsignedList list) {
        PbArguments.checkNotNull(list, "list");
        return counts.containsAll(list.counts);
    }

    public int indexOf(PbIntUnsigned count) {
        PbArguments.checkNotNull(count, "count");
        return counts.indexOf(count);
    }

    public int lastIndexOf(PbIntUnsigned count) {
        PbArguments.checkNotNull(count, "count");
        return counts.lastIndexOf(count);
    }

    public PbIntUnsigned get(int index) {
        return counts.get(index);
    }

    @Override
    public Iterator<PbIntUnsigned> iterator() {
        return counts.iterator();
    }

    public ListIterator<PbIntUnsigned> listIterator() {
        return counts.listIterator();
    }

    public ListIterator<PbIntUnsigned> listIterator(int index) {
        return counts.listIterator(index);
    }

    /**
     * The reversed list goes through `copyOf`, so reversing an empty list returns the shared empty
     * instance.
     */
    public PbIntUnsignedList reverse() {
        return copyOf(counts.reverse());
    }

    /**
     * Out-of-range bounds throw IndexOutOfBoundsException from the `List` contract. An empty range
     * yields the shared empty instance.
     */
    public PbIntUnsignedList subList(int fromIndex, int toIndex) {
        return copyOf(counts.subList(fromIndex, toIndex));
    }

    /**
     * Each call fills a new array, so writing into it does not change this list.
     */
    public PbIntUnsigned[] toArray() {
        return counts.toArray(new PbIntUnsigned[size()]);
    }

    /**
     * Each element is stored at an address built from its index and the total size. For example,
     * [4, 7] writes 4 at `fromIndex(0, 2)` and 7 at `fromIndex(1, 2)`. `size()` is constant during
     * the loop because the list is immutable.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (PbIntUnsigned count : counts) {
            storeBuilder.setValueInt(PbStoreAddress.fromIndex(index++, size()), count.intValue());
        }

        return storeBuilder.build();
    }

    /**
     * The builder starts with its own copy of the elements, so editing it never changes this list.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /********************************************************************************************
     * overridden methods
     ********************************************************************************************/

    @Override
    public int hashCode() {
        // Computed from the element list on first use and then reused. This is possible because
        // `counts` never changes after construction.
        int result = hash;
        if (result == 0) {
            result = counts.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PbIntUnsignedList)) {
            return false;
        }

        PbIntUnsignedList other = (PbIntUnsignedList) obj;
        // The cached hashes are compared only when both have been computed. Differing hashes prove
        // inequality, but matching hashes still need the full comparison below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!counts.equals(other.counts)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is that of the stored representation, so it follows `PbStore.toString`.
        return store().toString();
    }


    /********************************************************************************************
     * builder
     ********************************************************************************************/

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<? extends PbIntUnsigned> counts) {
            return new Builder(counts);
        }

        public static Builder copyOf(PbIntUnsignedList source) {
            return new Builder(source);
        }

        /**
         * The builder's initial capacity comes from the size of `store.stores()` and only presizes
         * the list. Entries are read in the order `entries()` yields them, and any entry whose int
         * is negative is dropped by `fromInt`.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance(store.stores().size());

            for (PbStore.Entry countEntry : store.entries()) {
                PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(countEntry.getValueAsInt());
                if (count.isPresent()) {
                    builder.add(count.get());
                }
            }

            return builder;
        }


        private Builder() {
            this.counts = new ArrayList<>();
        }

        private Builder(int initialCapacity) {
            this.counts = new ArrayList<>(initialCapacity);
        }

        /**
         * Both copying constructors copy into a new `ArrayList`, so the builder owns its storage
         * and later changes to the source do not reach it.
         */
        private Builder(Collection<? extends PbIntUnsigned> counts) {
            PbArguments.checkNotNull(counts, "counts");
            this.counts = new ArrayList<>(counts);
        }

        private Builder(PbIntUnsignedList source) {
            PbArguments.checkNotNull(source, "source");
            this.counts = new ArrayList<>(source.counts);
        }


        /********************************************************************************************
         * final fields
         ********************************************************************************************/

        private final List<PbIntUnsigned> counts;


        /********************************************************************************************
         * methods
         ********************************************************************************************/

        public int size() {
            return counts.size();
        }

        public boolean isEmpty() {
            return counts.isEmpty();
        }

        public boolean contains(PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            return counts.contains(count);
        }

        public boolean containsAll(PbIntUnsignedList list) {
            PbArguments.checkNotNull(list, "list");
            return counts.containsAll(list.counts);
        }

        /**
         * Each single-element mutator rejects a null element up front.
         */
        public boolean add(PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            return counts.add(count);
        }

        public void add(int index, PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            counts.add(index, count);
        }

        public boolean addAll(PbIntUnsignedList list) {
            PbArguments.checkNotNull(list, "list");
            return counts.addAll(list.counts);
        }

        public boolean addAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return counts.addAll(builder.counts);
        }

        public boolean addAll(Collection<PbIntUnsigned> counts) {
            PbArguments.checkNotNull(counts, "counts");
            return this.counts.addAll(counts);
        }

        public boolean addAll(int index, PbIntUnsignedList list) {
            PbArguments.checkNotNull(list, "list");
            return counts.addAll(index, list.counts);
        }

        public boolean addAll(int index, Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return counts.addAll(index, builder.counts);
        }

        public boolean addAll(int index, Collection<PbIntUnsigned> counts) {
            PbArguments.checkNotNull(counts, "counts");
            return this.counts.addAll(index, counts);
        }

        /**
         * This overload is chosen for a `PbIntUnsigned` argument, while an int argument selects
         * `remove(int)`, which removes by position. It removes only the first equal element.
         */
        public boolean remove(PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            return counts.remove(count);
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside 0 to size()-1. Returns the removed
         * element.
         */
        public PbIntUnsigned remove(int index) {
            return counts.remove(index);
        }

        public boolean removeAll(PbIntUnsignedList list) {
            PbArguments.checkNotNull(list, "list");
            return counts.removeAll(list.counts);
        }

        public boolean removeAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return counts.removeAll(builder.counts);
        }

        public boolean removeAll(Collection<PbIntUnsigned> counts) {
            PbArguments.checkNotNull(counts, "counts");
            return this.counts.removeAll(counts);
        }

        public boolean retainAll(PbIntUnsignedList list) {
            PbArguments.checkNotNull(list, "list");
            return counts.retainAll(list.counts);
        }

        public boolean retainAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return counts.retainAll(builder.counts);
        }

        public boolean retainAll(Collection<PbIntUnsigned> counts) {
            PbArguments.checkNotNull(counts, "counts");
            return this.counts.retainAll(counts);
        }

        public void clear() {
            counts.clear();
        }

        public PbIntUnsigned get(int index) {
            return counts.get(index);
        }

        /**
         * Returns the element that was replaced.
         */
        public PbIntUnsigned set(int index, PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            return counts.set(index, count);
        }

        public int indexOf(PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            return counts.indexOf(count);
        }

        public int lastIndexOf(PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            return counts.lastIndexOf(count);
        }

        /**
         * These are the `ArrayList`'s own iterators, so removals through them change the builder,
         * and other changes made during iteration cause a ConcurrentModificationException.
         */
        public Iterator<PbIntUnsigned> iterator() {
            return counts.iterator();
        }

        public ListIterator<PbIntUnsigned> listIterator() {
            return counts.listIterator();
        }

        public ListIterator<PbIntUnsigned> listIterator(int index) {
            return counts.listIterator(index);
        }

        /**
         * The range view is copied into a new builder by the collection constructor, so edits to
         * the result do not affect this builder.
         */
        public Builder subList(int fromIndex, int toIndex) {
            return new Builder(counts.subList(fromIndex, toIndex));
        }

        public PbIntUnsigned[] toArray() {
            return counts.toArray(new PbIntUnsigned[size()]);
        }

        /**
         * Returns a snapshot: later edits to the builder do not affect it. An empty builder yields
         * the shared empty instance.
         */
        public PbIntUnsignedList build() {
            return PbIntUnsignedList.copyOf(counts);
        }

        public PbStore store() {
            return build().store();
        }


        /********************************************************************************************
         * overridden methods
         ********************************************************************************************/

        @Override
        public int hashCode() {
            // Builds a list on every call, which costs a copy. The value changes whenever the
            // builder is edited, so a builder should not be edited while held in a hash-based
            // collection.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;
            // Two builders are equal when their built lists hold equal elements in the same order.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Uses the same stored text form as a built list.
            return build().toString();
        }

    }

}
