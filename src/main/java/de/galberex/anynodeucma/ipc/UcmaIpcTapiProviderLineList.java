package de.galberex.anynodeucma.ipc;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An immutable repeatable list of {@link UcmaIpcTapiProviderLine} instances.
 * 
 * @see Builder
 */
public final class UcmaIpcTapiProviderLineList implements Iterable<UcmaIpcTapiProviderLine> {

    /**
     * The singleton empty instance of {@link UcmaIpcTapiProviderLineList}.
     */
    private static final UcmaIpcTapiProviderLineList EMPTY_INSTANCE = new UcmaIpcTapiProviderLineList(ImmutableList.of());

    /**
     * The underlying immutable list.
     */
    private final ImmutableList<UcmaIpcTapiProviderLine> lines;

    /**
     * The cached hash code.
     */
    private int hash;

    /**
     * {@link UcmaIpcTapiProviderLineList} builder.
     */
    public static final class Builder {

        /**
         * Creates and returns a new empty {@link Builder} instance.
         * 
         * @return The new builder instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates and returns a new empty {@link Builder} instance.
         * 
         * @param initialCapacity the initial capacity of the builder.
         * @return The new builder instance.
         */
        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Creates and returns a {@link Builder} instance initialized from the specified {@link Collection} of
         * {@link UcmaIpcTapiProviderLine} instances.
         * 
         * @param lines The collection of {@link UcmaIpcTapiProviderLine} instances to initialize the builder from.
         * @return The new builder instance.
         * @throws NullPointerException If the {@code lines} parameter evaluates to {@code null}.
         */
        public static Builder copyOf(final Collection<? extends UcmaIpcTapiProviderLine> lines) {
            return new Builder(lines);
        }

        /**
         * Creates and returns a {@link Builder} instance initialized from the specified
         * {@link UcmaIpcTapiProviderLineList} instance.
         * 
         * @param source The {@link UcmaIpcTapiProviderLineList} instance to initialize the builder from.
         * @return The new builder instance.
         * @throws NullPointerException If the {@code source} parameter evaluates to {@code null}.
         */
        public static Builder copyOf(final UcmaIpcTapiProviderLineList source) {
            return new Builder(source);
        }

        /**
         * Creates and returns a {@link Builder} instance initialized from the specified {@link Store} instance.
         * 
         * @param store The {@link Store} instance to initialize the builder from.
         * @return The new builder instance.
         * @throws NullPointerException If the {@code store} parameter evaluates to {@code null}.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // The capacity is the number of child stores, so the builder never grows while
            // restoring; an empty store yields an empty builder.
            final Builder builder = newInstance(store.stores().size());
            // Children are appended in the order store.stores() yields them, which is the order
            // the list keeps.
            for (final PbStore lineStore : store.stores()) {
                builder.add(UcmaIpcTapiProviderLine.restore(lineStore));
            }
            return builder;
        }

        /**
         * The underlying list builder.
         */
        private final List<UcmaIpcTapiProviderLine> lines;

        /**
         * Creates a new empty {@link Builder} instance.
         */
        private Builder() {
            this.lines = new ArrayList<>();
        }

        /**
         * Creates a new empty {@link Builder} instance.
         * 
         * @param initialCapacity the initial capacity of the builder.
         */
        private Builder(final int initialCapacity) {
            this.lines = new ArrayList<>(initialCapacity);
        }

        /**
         * Creates a new builder initialized from the specified {@link Collection} of {@link UcmaIpcTapiProviderLine}
         * instances.
         * 
         * @param lines The collection of {@link UcmaIpcTapiProviderLine} instances to initialize the builder from.
         * @throws NullPointerException If {@code lines} evaluates to {@code null}.
         */
        private Builder(final Collection<? extends UcmaIpcTapiProviderLine> lines) {
            PbArguments.checkNotNull(lines, "lines");

            // The collection is copied, so later changes to the caller's collection do not reach
            // this builder; its elements are not checked for null here.
            this.lines = new ArrayList<>(lines);
        }

        /**
         * Creates a new {@link Builder} instance initialized from another {@link UcmaIpcTapiProviderLineList} instance.
         * 
         * @param source The {@link UcmaIpcTapiProviderLineList} instance to initialize from.
         * @throws NullPointerException If {@code source} evaluates to {@code null}.
         */
        private Builder(final UcmaIpcTapiProviderLineList source) {
            PbArguments.checkNotNull(source, "source");

            // Copying the immutable list gives the builder its own mutable list, so editing the
            // builder never changes the source list.
            this.lines = new ArrayList<>(source.lines);
        }

        /**
         * @see List#size()
         */
        public int size() {
            return this.lines.size();
        }

        /**
         * @see List#isEmpty()
         */
        public boolean isEmpty() {
            return this.lines.isEmpty();
        }

        /**
         * @see List#contains(Object)
         * @throws NullPointerException If {@code line} evaluates to {@code null}.
         */
        public boolean contains(final UcmaIpcTapiProviderLine line) {
            PbArguments.checkNotNull(line, "line");

            return this.lines.contains(line);
        }

        /**
         * @see List#containsAll(Collection)
         * @throws NullPointerException If {@code list} evaluates to {@code null}.
         */
        public boolean containsAll(final UcmaIpcTapiProviderLineList list) {
            PbArguments.checkNotNull(list, "list");

            return this.lines.containsAll(list.lines);
        }

        /**
         * @see List#add(Object)
         * @throws NullPointerException If {@code line} evaluates to {@code null}.
         */
        public boolean add(final UcmaIpcTapiProviderLine line) {
            PbArguments.checkNotNull(line, "line");

            return this.lines.add(line);
        }

        /**
         * @see List#add(int, Object)
         * @throws NullPointerException If {@code line} evaluates to {@code null}.
         */
        public void add(final int index, final UcmaIpcTapiProviderLine line) {
            PbArguments.checkNotNull(line, "line");

            this.lines.add(index, line);
        }

        /**
         * Adds the specified {@link UcmaIpcTapiProviderLineList} to this builder.
         * 
         * @param list The {@link UcmaIpcTapiProviderLineList} to add.
         * @return {@code true} if this builder changed as a result of the call.
         * @throws NullPointerException If {@code list} evaluates to {@code null}.
         */
        public boolean addAll(final UcmaIpcTapiProviderLineList list) {
            PbArguments.checkNotNull(list, "list");

            // Passing the other list's backing list directly is fine because that list is
            // immutable.
            return this.lines.addAll(list.lines);
        }

        /**
         * Adds the specified {@link Builder} instance to this builder.
         * 
         * @param builder The {@link Builder} instance to add.
         * @return {@code true} if this builder changed as a result of the call.
         * @throws NullPointerException If {@code builder} evaluates to {@code null}.
         */
        public boolean addAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            // If builder is this same builder, the list is appended to itself, doubling its
            // contents.
            return this.lines.addAll(builder.lines);
        }

        /**
         * Adds the specified {@link Collection} of {@link UcmaIpcTapiProviderLine} instances to this builder.
         * 
         * @param lines The collection of {@link UcmaIpcTapiProviderLine} instances to add.
         * @return {@code true} if this builder changed as a result of the call.
         * @throws NullPointerException If {@code lines} evaluates to {@code null}.
         */
        public boolean addAll(final Collection<UcmaIpcTapiProviderLine> lines) {
            PbArguments.checkNotNull(lines, "lines");

            // Elements of the collection are not checked here; a null element is only rejected
            // later, when build() copies into an ImmutableList.
            return this.lines.addAll(lines);
        }

        /**
         * @see List#addAll(int, Collection)
         * @throws NullPointerException If {@code list} evaluates to {@code null}.
         */
        public boolean addAll(final int index, final UcmaIpcTapiProviderLineList list) {
            PbArguments.checkNotNull(list, "list");

            return this.lines.addAll(index, list.lines);
        }

        /**
         * @see List#addAll(int, Collection)
         * @throws NullPointerException If {@code builder} evaluates to {@code null}.
         */
        public boolean addAll(final int index, final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            return this.lines.addAll(index, builder.lines);
        }

        /**
         * @see List#addAll(int, Collection)
         * @throws NullPointerException If {@code lines} evaluates to {@code null}.
         */
        public boolean addAll(final int index, final Collection<UcmaIpcTapiProviderLine> lines) {
            PbArguments.checkNotNull(lines, "lines");

            return this.lines.addAll(index, lines);
        }

        /**
         * @see List#remove(Object)
         * @throws NullPointerException If {@code line} evaluates to {@code null}.
         */
        public boolean remove(final UcmaIpcTapiProviderLine line) {
            PbArguments.checkNotNull(line, "line");

            return this.lines.remove(line);
        }

        /**
         * @see List#remove(int)
         */
        public UcmaIpcTapiProviderLine remove(final int index) {
            return this.lines.remove(index);
        }

        /**
         * Removes all elements of the specified list from this list builder.
         * 
         * @param list The list of {@link UcmaIpcTapiProviderLine} instances to remove.
         * @return {@code true} if this builder changed as a result of the call.
         * @throws NullPointerException If {@code list} evaluates to {@code null}.
         */
        public boolean removeAll(final UcmaIpcTapiProviderLineList list) {
            PbArguments.checkNotNull(list, "list");

            return this.lines.removeAll(list.lines);
        }

        /**
         * Removes all elements of the specified builder from this list builder.
         * 
         * @param builder The builder of {@link UcmaIpcTapiProviderLine} instances to remove.
         * @return {@code true} if this builder changed as a result of the call.
         * @throws NullPointerException If {@code builder} evaluates to {@code null}.
         */
        public boolean removeAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            // Every occurrence of each matching line is removed, not just one, since
            // List.removeAll is used.
            return this.lines.removeAll(builder.lines);
        }

        /**
         * @see List#removeAll(Collection)
         * @throws NullPointerException If {@code lines} evaluates to {@code null}.
         */
        public boolean removeAll(final Collection<UcmaIpcTapiProviderLine> lines) {
            PbArguments.checkNotNull(lines, "lines");

            return this.lines.removeAll(lines);
        }

        /**
         * @see List#retainAll(Collection)
         * @throws NullPointerException If {@code list} evaluates to {@code null}.
         */
        public boolean retainAll(final UcmaIpcTapiProviderLineList list) {
            PbArguments.checkNotNull(list, "list");

            return this.lines.retainAll(list.lines);
        }

        /**
         * @see List#retainAll(Collection)
         * @throws NullPointerException If {@code builder} evaluates to {@code null}.
         */
        public boolean retainAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            return this.lines.retainAll(builder.lines);
        }

        /**
         * @see List#retainAll(Collection)
         * @throws NullPointerException If {@code lines} evaluates to {@code null}.
         */
        public boolean retainAll(final Collection<UcmaIpcTapiProviderLine> lines) {
            PbArguments.checkNotNull(lines, "lines");

            return this.lines.retainAll(lines);
        }

        /**
         * @see List#clear()
         */
        public void clear() {
            this.lines.clear();
        }

        /**
         * @see List#get(int)
         */
        public UcmaIpcTapiProviderLine get(final int index) {
            return this.lines.get(index);
        }

        /**
         * Sets the element at the specified index to the specified value.
         * 
         * @see List#set(int, Object)
         * @throws NullPointerException If {@code line} evaluates to {@code null}.
         */
        public UcmaIpcTapiProviderLine set(final int index, final UcmaIpcTapiProviderLine line) {
            PbArguments.checkNotNull(line, "line");

            return this.lines.set(index, line);
        }

        /**
         * @see List#indexOf(Object)
         * @throws NullPointerException If {@code line} evaluates to {@code null}.
         */
        public int indexOf(final UcmaIpcTapiProviderLine line) {
            PbArguments.checkNotNull(line, "line");

            return this.lines.indexOf(line);
        }

        /**
         * @see List#lastIndexOf(Object)
         * @throws NullPointerException If {@code line} evaluates to {@code null}.
         */
        public int lastIndexOf(final UcmaIpcTapiProviderLine line) {
            PbArguments.checkNotNull(line, "line");

            return this.lines.lastIndexOf(line);
        }

        /**
         * @see List#iterator()
         */
        public Iterator<UcmaIpcTapiProviderLine> iterator() {
            return this.lines.iterator();
        }

        /**
         * @see List#listIterator()
         */
        public ListIterator<UcmaIpcTapiProviderLine> listIterator() {
            return this.lines.listIterator();
        }

        /**
         * @see List#listIterator(int)
         */
        public ListIterator<UcmaIpcTapiProviderLine> listIterator(final int index) {
            return this.lines.listIterator(index);
        }

        /**
         * @see List#subList(int, int)
         */
        public Builder subList(final int fromIndex, final int toIndex) {
            // The sub-list view is copied into a new builder, so the result is independent of this
            // builder; index rules follow List.subList.
            return new Builder(this.lines.subList(fromIndex, toIndex));
        }

        /**
         * Returns a new array containing all elements from this list builder in proper sequence.
         * 
         * @see List#toArray()
         */
        public UcmaIpcTapiProviderLine[] toArray() {
            // Sizing the array to size() lets toArray fill it in place and return that same array.
            return this.lines.toArray(new UcmaIpcTapiProviderLine[size()]);
        }

        /**
         * Creates and returns a {@link UcmaIpcTapiProviderLineList} instance initialized from the contents of this list
         * builder.
         * 
         * @return The {@link UcmaIpcTapiProviderLineList} instance initialized from the contents of this list builder.
         */
        public UcmaIpcTapiProviderLineList build() {
            // An empty builder yields the shared empty instance, while a non-empty one yields a
            // fresh immutable copy, so later builder changes never affect it.
            return UcmaIpcTapiProviderLineList.copyOf(this.lines);
        }

        /**
         * Creates and returns a {@link Store} instance initialized from the contents of this {@link Builder} instance.
         * 
         * @return The {@link Store} instance initialized from the contents of this {@link Builder} instance.
         * @see #build()
         */
        public PbStore store() {
            // Builds a full immutable list first, so a null element added through an unchecked
            // path fails here.
            return build().store();
        }

        /**
         * @see UcmaIpcTapiProviderLineList#hashCode()
         */
        @Override
        public int hashCode() {
            // Hashing through build() keeps a builder's hash consistent with its equals, which
            // also compares built lists; the cost is one copy per call.
            return build().hashCode();
        }

        /**
         * @see UcmaIpcTapiProviderLineList#equals(Object)
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when they hold the same lines in the same order; a builder is
            // never equal to a built list.
            return build().equals(other.build());
        }

        /**
         * @see UcmaIpcTapiProviderLineList#toString()
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Returns the singleton empty instance of {@link UcmaIpcTapiProviderLineList}.
     * 
     * @return The singleton empty instance of {@link UcmaIpcTapiProviderLineList}.
     */
    public static UcmaIpcTapiProviderLineList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates and returns a {@link UcmaIpcTapiProviderLineList} instance initialized from the specified collection of
     * {@link UcmaIpcTapiProviderLine} instances.
     * 
     * @param lines The collection of {@link UcmaIpcTapiProviderLine} instances to initialize from.
     * @return The {@link UcmaIpcTapiProviderLineList} instance with the specified settings.
     * @throws NullPointerException If {@code lines} evaluates to {@code null} or contains {@code null} elements.
     */
    public static UcmaIpcTapiProviderLineList copyOf(final List<UcmaIpcTapiProviderLine> lines) {
        // A null element inside the list makes ImmutableList.copyOf throw NullPointerException.
        PbArguments.checkNotNull(lines, "lines");

        // Returning the shared empty instance means every empty list is the same object.
        if (lines.isEmpty()) {
            return getEmptyInstance();
        }
        return new UcmaIpcTapiProviderLineList(ImmutableList.copyOf(lines));
    }

    /**
     * Creates and returns a {@link UcmaIpcTapiProviderLineList} instance initialized from the specified {@link Store}
     * instance.
     * 
     * @param store The {@link Store} instance to restore from.
     * @return The {@link UcmaIpcTapiProviderLineList} instance with the specified settings.
     * @throws NullPointerException If {@code store} evaluates to {@code null}.
     */
    public static UcmaIpcTapiProviderLineList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates a new {@link UcmaIpcTapiProviderLineList} instance.
     * 
     * @param lines The underlying immutable list.
     */
    private UcmaIpcTapiProviderLineList(final ImmutableList<UcmaIpcTapiProviderLine> lines) {
        PbArguments.checkNotNull(lines, "lines");

        this.lines = lines;
    }

    /**
     * @see List#isEmpty()
     */
    public boolean isEmpty() {
        return this.lines.isEmpty();
    }

    /**
     * @see List#size()
     */
    public int size() {
        return this.lines.size();
    }

    /**
     * @see List#contains(Object)
     */
    public boolean contains(final UcmaIpcTapiProviderLine line) {
        // No null check here: a null argument is simply reported as absent.
        return this.lines.contains(line);
    }

    /**
     * @see List#containsAll(Collection)
     * @throws NullPointerException If {@code list} evaluates to {@code null}.
     */
    public boolean containsAll(final UcmaIpcTapiProviderLineList list) {
        PbArguments.checkNotNull(list, "list");

        return this.lines.containsAll(list.lines);
    }

    /**
     * @see List#indexOf(Object)
     * @throws NullPointerException If {@code line} evaluates to {@code null}.
     */
    public int indexOf(final UcmaIpcTapiProviderLine line) {
        PbArguments.checkNotNull(line, "line");

        return this.lines.indexOf(line);
    }

    /**
     * @see List#lastIndexOf(Object)
     * @throws NullPointerException If {@code line} evaluates to {@code null}.
     */
    public int lastIndexOf(final UcmaIpcTapiProviderLine line) {
        PbArguments.checkNotNull(line, "line");

        return this.lines.lastIndexOf(line);
    }

    /**
     * @see List#get(int)
     */
    public UcmaIpcTapiProviderLine get(final int index) {
        return this.lines.get(index);
    }

    /**
     * @see List#iterator()
     */
    @Override
    public Iterator<UcmaIpcTapiProviderLine> iterator() {
        return this.lines.iterator();
    }

    /**
     * @see List#listIterator()
     */
    public ListIterator<UcmaIpcTapiProviderLine> listIterator() {
        return this.lines.listIterator();
    }

    /**
     * @see List#listIterator(int)
     */
    public ListIterator<UcmaIpcTapiProviderLine> listIterator(final int index) {
        return this.lines.listIterator(index);
    }

    /**
     * Returns a {@link UcmaIpcTapiProviderLineList} instance representing the reverse view of the contents of this list.
     * 
     * @return A {@link UcmaIpcTapiProviderLineList} instance representing the reverse view of the contents of this list.
     */
    public UcmaIpcTapiProviderLineList reverse() {
        // The reversed view is copied via copyOf, so an empty list reverses to the shared empty
        // instance.
        return copyOf(this.lines.reverse());
    }

    /**
     * Returns a new list containing a subrange of the original list.
     * 
     * @see List#subList(int, int)
     */
    public UcmaIpcTapiProviderLineList subList(final int fromIndex, final int toIndex) {
        // The range is copied, so an empty range returns the shared empty instance.
        return copyOf(this.lines.subList(fromIndex, toIndex));
    }

    /**
     * Returns a new array containing all elements from this list in proper sequence.
     * 
     * @see List#toArray()
     */
    public UcmaIpcTapiProviderLine[] toArray() {
        return this.lines.toArray(new UcmaIpcTapiProviderLine[size()]);
    }

    /**
     * Creates and returns a {@link Store} instance initialized from the contents of this
     * {@link UcmaIpcTapiProviderLineList} instance.
     * 
     * @return A {@link Store} instance initialized from the contents of this {@link UcmaIpcTapiProviderLineList}
     *         instance.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Each line is stored under an address built from its position and the total size, so
        // restore reads them back in this order.
        int index = 0;
        for (final UcmaIpcTapiProviderLine line : this.lines) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), line.store());
        }
        return storeBuilder.build();
    }

    /**
     * Creates and returns a {@link Builder} instance representing the contents of this
     * {@link UcmaIpcTapiProviderLineList} instance.
     * <p>
     * NOTE: modifying the returned {@link Builder} does <b>not</b> have any effect on the
     * {@link UcmaIpcTapiProviderLineList} instance itself.
     * 
     * @return The {@link Builder} instance representing the contents of this {@link UcmaIpcTapiProviderLineList}
     *         instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Returns the hash code, computing and caching it on first use.
     * 
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        // Zero doubles as "not yet computed"; a list whose real hash is 0, such as the empty
        // list's 1 aside, is simply recomputed each time, which stays correct.
        int result = this.hash;
        if (result == 0) {
            result = this.lines.hashCode();
            // The race on this field is harmless: every thread computes the same value from
            // immutable contents.
            this.hash = result;
        }
        return result;
    }

    /**
     * Checks whether this is equal to another {@link UcmaIpcTapiProviderLineList} instance.
     * 
     * @param obj The other {@link UcmaIpcTapiProviderLineList} instance to compare to.
     * @return {@code true} if the underlying immutable lists are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UcmaIpcTapiProviderLineList)) {
            return false;
        }
        final UcmaIpcTapiProviderLineList other = (UcmaIpcTapiProviderLineList) obj;
        // Both hashes are only compared when both are already cached, as a cheap early reject;
        // unequal cached hashes prove the lists differ.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.lines.equals(other.lines)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a {@link String} representation of this {@link UcmaIpcTapiProviderLineList} instance.
     * 
     * @return A {@link String} representation of this {@link UcmaIpcTapiProviderLineList} instance.
     */
    @Override
    public String toString() {
        // The text form is the store form, so toString is as costly as store().
        return this.store().toString();
    }
}
