package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * {@link ImmutableList} wrapper that acts as container for {@link ActiveRouteCounters}.
 */
public final class ActiveRouteCountersList implements Iterable<ActiveRouteCounters> {

    /**
     * Empty {@link ActiveRouteCountersList}.
     */
    private static final ActiveRouteCountersList EMPTY_INSTANCE = new ActiveRouteCountersList(ImmutableList.<ActiveRouteCounters>of());

    /**
     * Returns an empty {@link ActiveRouteCountersList} instance.
     *
     * @return the empty {@link ActiveRouteCountersList} instance
     */
    public static ActiveRouteCountersList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a {@link ActiveRouteCountersList} container for the specified {@link ActiveRouteCounters}.
     * If the argument <i>countersList</i> is empty, the method returns the {@code emptyInstance} of {@link
     * ActiveRouteCountersList}. Otherwise it returns a new {@link ActiveRouteCountersList} instance.
     *
     * @param countersList {@link ActiveRouteCounters} elements
     *
     * @return {@link ActiveRouteCountersList} container for the {@link ActiveRouteCounters} elements.
     *
     * @throws NullPointerException if any element of the specified Collection is {@code null}.
     */
    public static ActiveRouteCountersList copyOf(final List<ActiveRouteCounters> countersList) {
        PbArguments.checkNotNull(countersList, "countersList");
        // The empty case is checked first so that copyOf(new ArrayList()) and getEmptyInstance()
        // return the identical instance.
        return countersList.isEmpty()
               ? getEmptyInstance()
               : new ActiveRouteCountersList(ImmutableList.copyOf(countersList));
    }

    /**
     * Restores instance from specified {@link Store}.
     *
     * @param store the {@link Store}
     *
     * @return the {@link ActiveRouteCountersList} instance
     *
     * @throws NullPointerException if the argument <i>store</i> is {@code null}
     */
    public static ActiveRouteCountersList restore(final PbStore store) {
        // Restoring goes through the Builder, so an empty store yields the shared empty instance,
        // as copyOf does.
        return Builder.restore(store).build();
    }

    /**
     * Immutable {@link List} containing the {@link ActiveRouteCounters}.
     */
    private final ImmutableList<ActiveRouteCounters> countersList;

    /**
     * Hash cache of the {@link ImmutableList} <i>countersList</i>.
     * <p>
     * Calculated on the first invocation of {@link #hashCode()}.
     */
    private int hash;

    /**
     * Instantiates {@link ActiveRouteCountersList}.
     *
     * @param countersList the {@link ImmutableList} with {@link ActiveRouteCounters}s
     *
     * @throws NullPointerException if the argument <i>countersList</i> is {@code null}.
     */
    private ActiveRouteCountersList(final ImmutableList<ActiveRouteCounters> countersList) {
        PbArguments.checkNotNull(countersList, "countersList");
        this.countersList = countersList;
    }

    /**
     * Returns {@code true} if this {@link ActiveRouteCountersList} contains no {@link ActiveRouteCounters}, returns
     * {@code false} otherwise.
     *
     * @return {@code true} if this {@link ActiveRouteCountersList} contains no {@link ActiveRouteCounters},
     * {@code false} otherwise.
     *
     * @see Collection#isEmpty()
     */
    public boolean isEmpty() {
        return countersList.isEmpty();
    }

    /**
     * Returns the number of {@link ActiveRouteCounters} contained in this {@link ActiveRouteCountersList}.
     *
     * @return the number of {@link ActiveRouteCounters} contained in this {@link ActiveRouteCountersList}
     *
     * @see Collection#size()
     */
    public int size() {
        return countersList.size();
    }

    /**
     * Returns {@code true} if this {@link ActiveRouteCountersList} contains the specified {@link ActiveRouteCounters}.
     *
     * @param counters the {@link ActiveRouteCounters}
     *
     * @return {@code true} if this {@link ActiveRouteCountersList} contains the specified {@link ActiveRouteCounters},
     * {@code false} otherwise.
     *
     * @see Collection#contains(Object)
     */
    public boolean contains(final ActiveRouteCounters counters) {
        return countersList.contains(counters);
    }

    /**
     * Returns {@code true} if this {@link ActiveRouteCountersList} contains all of the {@link ActiveRouteCounters} in
     * the specified {@link ActiveRouteCountersList}.
     *
     * @param list the {@link ActiveRouteCountersList}
     *
     * @return {@code true} if this {@link ActiveRouteCountersList} contains all of the {@link ActiveRouteCounters} in
     * the specified {@link ActiveRouteCountersList}, {@code false} otherwise.
     *
     * @throws NullPointerException if the argument <i>list</i> is {@code null}
     * @see Collection#containsAll(Collection)
     */
    public boolean containsAll(final ActiveRouteCountersList list) {
        PbArguments.checkNotNull(list, "list");
        return countersList.containsAll(list.countersList);
    }

    /**
     * Returns the index of the {@link ActiveRouteCounters} in this {@link ActiveRouteCountersList}. Returns -1 if the
     * {@link ActiveRouteCounters} was not found.
     *
     * @param counters the {@link ActiveRouteCounters}
     *
     * @return the index of the {@link ActiveRouteCounters} in this {@link ActiveRouteCountersList}, -1 if not found.
     *
     * @throws NullPointerException if the argument <i>counters</i> is {@code null}
     * @see List#indexOf(Object)
     */
    public int indexOf(final ActiveRouteCounters counters) {
        PbArguments.checkNotNull(counters, "counters");
        return countersList.indexOf(counters);
    }

    /**
     * Returns the last index of the {@link ActiveRouteCounters} in this {@link ActiveRouteCountersList}. Returns -1 if
     * the {@link ActiveRouteCounters} was not found.
     *
     * @param counters the {@link ActiveRouteCounters}
     *
     * @return the last index of the {@link ActiveRouteCounters} in this {@link ActiveRouteCountersList}, -1 if not
     * found.
     *
     * @throws NullPointerException if the argument <i>counters</i> is {@code null}
     * @see List#lastIndexOf(Object)
     */
    public int lastIndexOf(final ActiveRouteCounters counters) {
        PbArguments.checkNotNull(counters, "counters");
        return countersList.lastIndexOf(counters);
    }

    /**
     * Returns the {@link ActiveRouteCounters} at specified index of this {@link ActiveRouteCountersList}.
     *
     * @param index the index
     *
     * @return the {@link ActiveRouteCounters} at specified index of this {@link ActiveRouteCountersList}
     *
     * @see List#get(int)
     */
    public ActiveRouteCounters get(final int index) {
        return countersList.get(index);
    }

    /**
     * Returns an {@link Iterator} over the elements of this {@link ActiveRouteCountersList}.
     * <p>
     * The {@link Iterator} is an immutable iterator for the elements.
     *
     * @return an {@link Iterator} over the elements of this {@link ActiveRouteCountersList}
     *
     * @see Iterable#iterator()
     */
    @Override
    public Iterator<ActiveRouteCounters> iterator() {
        return countersList.iterator();
    }

    /**
     * Returns a {@link ListIterator} over the elements of this {@link ActiveRouteCountersList}.
     * <p>
     * The {@link ListIterator} is an immutable {@link ListIterator} for the elements.
     *
     * @return a {@link ListIterator} over the elements of this {@link ActiveRouteCountersList}
     *
     * @see List#listIterator()
     */
    public ListIterator<ActiveRouteCounters> listIterator() {
        return countersList.listIterator();
    }

    /**
     * Returns a {@link ListIterator} over the elements of this {@link ActiveRouteCountersList}, starting at specified
     * index.
     * <p>
     * The {@link ListIterator} is an immutable {@link ListIterator} for the elements.
     *
     * @param index the index where to start the {@link ListIterator}
     *
     * @return a {@link ListIterator} over the elements of this {@link ActiveRouteCountersList}
     *
     * @see List#listIterator(int)
     */
    public ListIterator<ActiveRouteCounters> listIterator(final int index) {
        return countersList.listIterator(index);
    }

    /**
     * Returns a reversed copy of this {@link ActiveRouteCountersList}.
     *
     * @return a reversed copy of this {@link ActiveRouteCountersList}
     */
    public ActiveRouteCountersList reverse() {
        return ActiveRouteCountersList.copyOf(countersList.reverse());
    }

    /**
     * Returns a copy of the portion of this list between the specified {@code fromIndex}, inclusive, and {@code
     * toIndex}, exclusive.
     *
     * @return a copy of the specified range within this {@link ActiveRouteCountersList}
     *
     * @see List#subList(int, int)
     */
    public ActiveRouteCountersList subList(final int fromIndex, final int toIndex) {
        return ActiveRouteCountersList.copyOf(countersList.subList(fromIndex, toIndex));
    }

    /**
     * Returns an array containing all of the {@link ActiveRouteCounters} of this {@link
     * ActiveRouteCountersList} in the given order.
     *
     * @return an array containing all of the {@link ActiveRouteCounters} of this {@link
     * ActiveRouteCountersList} in the given order.
     */
    public ActiveRouteCounters[] toArray() {
        // The array is presized to size(), so toArray fills it directly and returns this same
        // array typed as ActiveRouteCounters[].
        return countersList.toArray(new ActiveRouteCounters[size()]);
    }

    /**
     * Returns a {@link Store} representation of this wrapped {@link List} of {@link ActiveRouteCounters}.
     *
     * @return the {@link Store} representation of this wrapped {@link List} of {@link ActiveRouteCounters}
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final ActiveRouteCounters counters : countersList) {
            // size() is passed on every iteration, so all addresses in one Store are built against
            // the same total count.
            final PbStoreAddress address = PbStoreAddress.fromIndex(index, size());
            storeBuilder.setValue(address, counters.getComment());
            // The false argument is the same for every element. Whatever it selects is what
            // restore must be able to read back.
            storeBuilder.setStore(address, counters.store(false));
            // The index advances only after both writes, so value and sub-store always share one
            // address. For three elements the addresses come from indexes 0, 1 and 2, each with
            // count 3.
            index++;
        }
        return storeBuilder.build();
    }

    /**
     * Returns a new {@link Builder} containing the {@link ActiveRouteCounters} of this {@link
     * ActiveRouteCountersList} in the given order.
     *
     * @return a new {@link Builder} containing the {@link ActiveRouteCounters} of this {@link
     * ActiveRouteCountersList} in the given order.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Returns the hash code.
     *
     * @return the hash code
     *
     * @see List#hashCode()
     */
    @Override
    public int hashCode() {
        int result = hash;
        // A local copy is read once, so a concurrent write to hash cannot change the value
        // returned mid-method.
        if (result == 0) {
            result = countersList.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Returns {@code true} if the specified {@link Object} equals this {@link ActiveRouteCountersList}.
     *
     * @param obj the {@link Object}
     *
     * @return {@code true} if the specified {@link Object} equals this {@link ActiveRouteCountersList}, {@code false}
     * otherwise.
     *
     * @see java.util.List#equals(Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActiveRouteCountersList)) {
            return false;
        }
        final ActiveRouteCountersList other = (ActiveRouteCountersList) obj;
        // The hash shortcut is used only when both hashes were already computed. A zero field just
        // means "unknown" and cannot prove inequality.
        if (hash != 0 && other.hash != 0) {
            // Different hashes prove the lists differ. Equal hashes prove nothing, so the full
            // comparison below still runs.
            if (hash != other.hash) {
                return false;
            }
        }
        // Compares elements in order, so the same elements in a different order are not equal.
        if (!countersList.equals(other.countersList)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a {@code String} representation of this object.
     *
     * @return a {@code String} representation of this object.
     *
     * @see Store#toString()
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * {@link ActiveRouteCountersList} {@link Builder}.
     */
    public static final class Builder {

        /**
         * {@link List} containing the {@link ActiveRouteCounters}.
         */
        private final List<ActiveRouteCounters> countersList;

        /**
         * Instantiates a {@link Builder}.
         *
         * @return a {@link Builder} instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Instantiates a {@link Builder} using the explicit initial capacity.
         *
         * @param initialCapacity the initial capacity
         *
         * @return a {@link Builder} instance
         *
         * @throws IllegalArgumentException if initialCapacity is negative.
         */
        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Instantiates a {@link Builder} using the given {@link Collection} of {@link ActiveRouteCounters}s as base.
         *
         * @param countersList the {@link Collection} of {@link ActiveRouteCounters}s
         *
         * @return a {@link Builder} instance
         *
         * @throws NullPointerException if the argument <i>countersList</i> is {@code null}.
         */
        public static Builder copyOf(final Collection<? extends ActiveRouteCounters> countersList) {
            return new Builder(countersList);
        }

        /**
         * Instantiates a {@link Builder} using the given {@link ActiveRouteCountersList} as base.
         *
         * @param source the {@link ActiveRouteCountersList} to copy
         *
         * @return a {@link Builder} instance
         */
        public static Builder copyOf(final ActiveRouteCountersList source) {
            return new Builder(source);
        }

        /**
         * Instantiates a {@link Builder} using the given {@link Store} as base.
         *
         * @param store the {@link Store}
         *
         * @return a {@link Builder} instance
         *
         * @throws NullPointerException if the argument <i>store</i> is {@code null}
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.stores().size());
            // Entries are visited in the Store's own entry order, and the list keeps that order.
            for (final PbStore.Entry countersEntry : store.entries()) {
                final PbOptional<PbStore> subStore = countersEntry.getOptionalStore();
                // An entry without a sub-store is not an element written by store(). It is
                // skipped, not treated as an error.
                if (subStore.isPresent()) {
                    // The entry's value is passed as an Optional, so an element may be restored
                    // whether or not a comment was stored.
                    builder.add(ActiveRouteCounters.restore(countersEntry.getOptionalValue(), subStore.get()));
                }
            }
            return builder;
        }

        /**
         * Instantiates {@link Builder}.
         */
        private Builder() {
            this.countersList = new ArrayList<>();
        }

        /**
         * Instantiates {@link Builder} using the explicit initial capacity.
         *
         * @param initialCapacity the initial capacity
         *
         * @throws IllegalArgumentException if initialCapacity is negative.
         */
        private Builder(final int initialCapacity) {
            this.countersList = new ArrayList<>(initialCapacity);
        }

        /**
         * Instantiates {@link Builder}.
         *
         * @param countersList the {@link Collection} of {@link ActiveRouteCounters}s
         *
         * @throws NullPointerException if the argument <i>countersList</i> is {@code null}.
         */
        private Builder(final Collection<? extends ActiveRouteCounters> countersList) {
            PbArguments.checkNotNull(countersList, "countersList");
            this.countersList = new ArrayList<>(countersList);
        }

        /**
         * Instantiates {@link Builder}.
         *
         * @param source the {@link ActiveRouteCountersList}
         *
         * @throws NullPointerException if the argument <i>source</i> is {@code null}.
         */
        private Builder(final ActiveRouteCountersList source) {
            PbArguments.checkNotNull(source, "source");
            this.countersList = new ArrayList<>(source.countersList);
        }

        /**
         * Returns the number of {@link ActiveRouteCounters} contained in this {@link Builder}.
         *
         * @return the number of {@link ActiveRouteCounters} contained in this {@link Builder}
         *
         * @see Collection#size()
         */
        public int size() {
            return countersList.size();
        }

        /**
         * Returns {@code true} if this {@link Builder} contains no {@link ActiveRouteCounters}, returns {@code false}
         * otherwise.
         *
         * @return {@code true} if this {@link Builder} contains no {@link ActiveRouteCounters}, {@code false}
         * otherwise.
         *
         * @see Collection#isEmpty()
         */
        public boolean isEmpty() {
            return countersList.isEmpty();
        }

        /**
         * Returns {@code true} if this {@link Builder} contains the specified {@link ActiveRouteCounters}.
         *
         * @param counters the {@link ActiveRouteCounters}
         *
         * @return {@code true} if this {@link Builder} contains the specified {@link ActiveRouteCounters}, {@code
         * false} otherwise.
         *
         * @throws NullPointerException if the argument <i>counters</i> is {@code null}
         * @see Collection#contains(Object)
         */
        public boolean contains(final ActiveRouteCounters counters) {
            PbArguments.checkNotNull(counters, "counters");
            return countersList.contains(counters);
        }

        /**
         * Returns {@code true} if this {@link Builder} contains all of the {@link ActiveRouteCounters} in the specified
         * {@link ActiveRouteCountersList}.
         *
         * @param list the {@link ActiveRouteCountersList}
         *
         * @return {@code true} if this {@link Builder} contains all of the {@link ActiveRouteCounters} in the specified
         * {@link ActiveRouteCountersList}, {@code false} otherwise.
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see Collection#containsAll(Collection)
         */
        public boolean containsAll(final ActiveRouteCountersList list) {
            PbArguments.checkNotNull(list, "list");
            return countersList.containsAll(list.countersList);
        }

        /**
         * Adds the specified {@link ActiveRouteCounters}.
         *
         * @param counters the {@link ActiveRouteCounters}
         *
         * @return {@code true}
         *
         * @throws NullPointerException if the argument <i>counters</i> is {@code null}
         * @see Collection#add(Object)
         */
        public boolean add(final ActiveRouteCounters counters) {
            PbArguments.checkNotNull(counters, "counters");
            return countersList.add(counters);
        }

        /**
         * Adds the specified {@link ActiveRouteCounters} to the specified position.
         *
         * @param index    the position
         * @param counters the {@link ActiveRouteCounters}
         *
         * @throws NullPointerException if the argument <i>counters</i> is {@code null}
         * @see List#add(int, Object)
         */
        public void add(final int index, final ActiveRouteCounters counters) {
            PbArguments.checkNotNull(counters, "counters");
            countersList.add(index, counters);
        }

        /**
         * Adds the {@link ActiveRouteCounters} contained in the specified {@link ActiveRouteCountersList}.
         *
         * @param list the {@link ActiveRouteCountersList}
         *
         * @return {@code true} if the {@link ActiveRouteCountersList} added successfully, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see Collection#addAll(Collection)
         */
        public boolean addAll(final ActiveRouteCountersList list) {
            PbArguments.checkNotNull(list, "list");
            return countersList.addAll(list.countersList);
        }

        /**
         * Adds the {@link ActiveRouteCounters} contained in specified {@link Builder}.
         *
         * @param builder the {@link Builder}
         *
         * @return {@code true} if the {@link ActiveRouteCounters} in the specified {@link Builder} added successfully,
         * {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>builder</i> is {@code null}
         * @see Collection#addAll(Collection)
         */
        public boolean addAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return countersList.addAll(builder.countersList);
        }

        /**
         * Adds the {@link ActiveRouteCounters} contained in specified {@link Collection}.
         *
         * @param countersList the {@link Collection}
         *
         * @return {@code true} if the specified {@link Collection} added successfully, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>countersList</i> is {@code null}
         * @see Collection#addAll(Collection)
         */
        public boolean addAll(final Collection<ActiveRouteCounters> countersList) {
            PbArguments.checkNotNull(countersList, "countersList");
            return this.countersList.addAll(countersList);
        }

        /**
         * Adds the {@link ActiveRouteCounters} contained in specified {@link ActiveRouteCountersList}, at specified
         * position.
         *
         * @param index the position
         * @param list  the {@link ActiveRouteCountersList}
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see List#addAll(int, Collection)
         */
        public boolean addAll(final int index, final ActiveRouteCountersList list) {
            PbArguments.checkNotNull(list, "list");
            return countersList.addAll(index, list.countersList);
        }

        /**
         * Adds the elements contained in specified {@link Builder}, at specified position.
         *
         * @param index   the position
         * @param builder the {@link Builder}
         *
         * @throws NullPointerException if the argument <i>builder</i> is {@code null}
         * @see List#addAll(int, Collection)
         */
        public boolean addAll(final int index, final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return countersList.addAll(index, builder.countersList);

        }

        /**
         * Adds the {@link ActiveRouteCounters} contained in specified {@link Collection}, at specified position.
         *
         * @param index        the position
         * @param countersList the {@link Collection}
         *
         * @throws NullPointerException if the argument <i>countersList</i> is {@code null}
         * @see List#addAll(int, Collection)
         */
        public boolean addAll(final int index, final Collection<ActiveRouteCounters> countersList) {
            PbArguments.checkNotNull(countersList, "countersList");
            return this.countersList.addAll(index, countersList);
        }

        /**
         * Removes the specified {@link ActiveRouteCounters}.
         *
         * @param counters the {@link ActiveRouteCounters}
         *
         * @throws NullPointerException if the argument <i>counters</i> is {@code null}
         * @see Collection#remove(Object)
         */
        public boolean remove(final ActiveRouteCounters counters) {
            PbArguments.checkNotNull(counters, "counters");
            return countersList.remove(counters);
        }

        /**
         * Removes and returns the {@link ActiveRouteCounters} from the specified index.
         *
         * @param index the index
         *
         * @see List#remove(int)
         */
        public ActiveRouteCounters remove(final int index) {
            return countersList.remove(index);
        }

        /**
         * Removes the {@link ActiveRouteCounters} contained in the specified {@link ActiveRouteCountersList}.
         *
         * @param list the {@link ActiveRouteCountersList}
         *
         * @return {@code true} if the {@link ActiveRouteCountersList} removed successfully, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see Collection#removeAll(Collection)
         */
        public boolean removeAll(final ActiveRouteCountersList list) {
            PbArguments.checkNotNull(list, "list");
            return countersList.removeAll(list.countersList);
        }

        /**
         * Removes the {@link ActiveRouteCounters} contained in specified {@link Builder}.
         *
         * @param builder the {@link Builder}
         *
         * @return {@code true} if the {@link ActiveRouteCounters} in the specified {@link Builder} removed
         * successfully, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>builder</i> is {@code null}
         * @see Collection#removeAll(Collection)
         */
        public boolean removeAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return countersList.removeAll(builder.countersList);
        }

        /**
         * Removes the {@link ActiveRouteCounters} contained in specified {@link Collection}.
         *
         * @param countersList the {@link Collection}
         *
         * @return {@code true} if the specified {@link Collection} removed successfully, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>countersList</i> is {@code null}
         * @see Collection#removeAll(Collection)
         */
        public boolean removeAll(final Collection<ActiveRouteCounters> countersList) {
            PbArguments.checkNotNull(countersList, "countersList");
            return this.countersList.removeAll(countersList);
        }

        /**
         * Retains only the elements in this {@link Builder} that are contained in the specified {@link
         * ActiveRouteCountersList}.
         *
         * @param list the {@link ActiveRouteCountersList}
         *
         * @return {@code true} if this {@link Builder} changed, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see Collection#retainAll(Collection)
         */
        public boolean retainAll(final ActiveRouteCountersList list) {
            PbArguments.checkNotNull(list, "list");
            return countersList.retainAll(list.countersList);
        }

        /**
         * Retains only the {@link ActiveRouteCounters} of this {@link Builder} that are contained in specified {@link
         * Builder}.
         *
         * @param builder the {@link Builder}
         *
         * @return {@code true} if this {@link Builder} changed, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>builder</i> is {@code null}
         * @see Collection#retainAll(Collection)
         */
        public boolean retainAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return countersList.retainAll(builder.countersList);
        }

        /**
         * Retains only the {@link ActiveRouteCounters} in this {@link Builder} that are contained in specified {@link
         * Collection}.
         *
         * @param countersList the {@link Collection}
         *
         * @return {@code true} if this {@link Builder} changed, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>countersList</i> is {@code null}
         * @see Collection#retainAll(Collection)
         */
        public boolean retainAll(final Collection<ActiveRouteCounters> countersList) {
            PbArguments.checkNotNull(countersList, "countersList");
            return this.countersList.retainAll(countersList);
        }

        /**
         * Removes all of the {@link ActiveRouteCounters} from this {@link Builder}. The {@link Builder} will be empty
         * after this call returns.
         *
         * @see Collection#clear()
         */
        public void clear() {
            countersList.clear();
        }

        /**
         * Returns the {@link ActiveRouteCounters} at specified index of this {@link Builder}.
         *
         * @param index the index
         *
         * @return the {@link ActiveRouteCounters} at specified index of this {@link Builder}
         *
         * @see List#get(int)
         */
        public ActiveRouteCounters get(final int index) {
            return countersList.get(index);
        }

        /**
         * Replaces the {@link ActiveRouteCounters} at the specified position in this {@link Builder} with the specified
         * element.
         *
         * @param index    index of the {@link ActiveRouteCounters} to replace
         * @param counters {@link ActiveRouteCounters} to be stored at the specified position
         *
         * @return the {@link ActiveRouteCounters} previously at the specified position
         */
        public ActiveRouteCounters set(final int index, final ActiveRouteCounters counters) {
            PbArguments.checkNotNull(counters, "counters");
            return countersList.set(index, counters);
        }

        /**
         * Returns the index of the {@link ActiveRouteCounters} in this {@link Builder}. Returns -1 if the {@link
         * ActiveRouteCounters} was not found.
         *
         * @param counters the {@link ActiveRouteCounters}
         *
         * @return the index of the {@link ActiveRouteCounters} in this {@link Builder}, -1 if not found.
         *
         * @throws NullPointerException if the argument <i>counters</i> is {@code null}
         * @see List#indexOf(Object)
         */
        public int indexOf(final ActiveRouteCounters counters) {
            PbArguments.checkNotNull(counters, "counters");
            return countersList.indexOf(counters);
        }

        /**
         * Returns the last index of the {@link ActiveRouteCounters} in this {@link Builder}. Returns -1 if the {@link
         * ActiveRouteCounters} was not found.
         *
         * @param counters the {@link ActiveRouteCounters}
         *
         * @return the last index of the {@link ActiveRouteCounters} in this {@link Builder}, -1 if not found.
         *
         * @throws NullPointerException if the argument <i>counters</i> is {@code null}
         * @see List#lastIndexOf(Object)
         */
        public int lastIndexOf(final ActiveRouteCounters counters) {
            PbArguments.checkNotNull(counters, "counters");
            return countersList.lastIndexOf(counters);
        }

        /**
         * Returns an {@link Iterator} over the elements of this {@link Builder}.
         *
         * @return an {@link Iterator} over the elements of this {@link Builder}
         *
         * @see Iterable#iterator()
         */
        public Iterator<ActiveRouteCounters> iterator() {
            return countersList.iterator();
        }

        /**
         * Returns a {@link ListIterator} over the elements of this {@link Builder}.
         *
         * @return a {@link ListIterator} over the elements of this {@link Builder}
         *
         * @see List#listIterator()
         */
        public ListIterator<ActiveRouteCounters> listIterator() {
            return countersList.listIterator();
        }

        /**
         * Returns a {@link ListIterator} over the elements of this {@link Builder}, starting at specified index.
         *
         * @param index the index where to start the {@link ListIterator}
         *
         * @return a {@link ListIterator} over the elements of this {@link Builder}
         *
         * @see List#listIterator(int)
         */
        public ListIterator<ActiveRouteCounters> listIterator(final int index) {
            return countersList.listIterator(index);
        }

        /**
         * Returns a new {@link Builder} with a copy of the portion of this {@link Builder} between the specified
         * {@code fromIndex}, inclusive, and {@code toIndex}, exclusive.
         *
         * @param fromIndex low endpoint (inclusive) of the subList
         * @param toIndex   high endpoint (exclusive) of the subList
         *
         * @return a new {@link Builder} with the specified range within this list
         */
        public Builder subList(final int fromIndex, final int toIndex) {
            return new Builder(countersList.subList(fromIndex, toIndex));
        }

        /**
         * Returns an array containing all of the {@link ActiveRouteCounters} of this {@link Builder} in the given
         * order.
         *
         * @return an array containing all of the {@link ActiveRouteCounters} of this {@link Builder} in the given
         * order.
         *
         * @see Collection#toArray(Object[])
         */
        public ActiveRouteCounters[] toArray() {
            return countersList.toArray(new ActiveRouteCounters[size()]);
        }

        /**
         * Builds a new {@link ActiveRouteCountersList} instance.
         *
         * @return a new {@link ActiveRouteCountersList} instance.
         */
        public ActiveRouteCountersList build() {
            return ActiveRouteCountersList.copyOf(countersList);
        }

        /**
         * Returns a new {@link Store} containing this {@link Builder}.
         *
         * @return a new {@link Store} containing this {@link Builder}.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Returns the hash code.
         *
         * @return the hash code
         *
         * @see List#hashCode()
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Returns {@code true} if the specified {@link Object} equals this {@link Builder}.
         *
         * @param obj the {@link Object}
         *
         * @return {@code true} if the specified {@link Object} equals this {@link Builder}, {@code false} otherwise.
         *
         * @see List#equals(Object)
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
            return build().equals(other.build());
        }

        /**
         * Returns a {@code String} representation of the {@link ActiveRouteCountersList} instance this {@link Builder}
         * represents.
         *
         * @return a {@code String} representation of the {@link ActiveRouteCountersList} instance this {@link Builder}
         * represents.
         *
         * @see #build()
         * @see Object#toString()
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
