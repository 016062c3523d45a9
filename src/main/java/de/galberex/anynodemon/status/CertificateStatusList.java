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

/**
 * {@link ImmutableList} wrapper that acts as container for {@link CertificateStatus}.
 */
public final class CertificateStatusList implements Iterable<CertificateStatus> {

    /**
     * Empty {@link CertificateStatusList}.
     */
    private static final CertificateStatusList EMPTY_INSTANCE = new CertificateStatusList(ImmutableList.<CertificateStatus>of());

    /**
     * Returns an empty {@link CertificateStatusList} instance.
     *
     * @return the empty {@link CertificateStatusList} instance
     */
    public static CertificateStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a {@link CertificateStatusList} container for the specified {@link CertificateStatus}. If the argument
     * <i>statuses</i> is empty, the method returns the {@code emptyInstance} of {@link CertificateStatusList}.
     * Otherwise it returns a new {@link CertificateStatusList} instance.
     *
     * @param statuses {@link CertificateStatus} elements
     *
     * @return {@link CertificateStatusList} container for the {@link CertificateStatus} elements.
     *
     * @throws NullPointerException if any element of the specified Collection is {@code null}
     */
    public static CertificateStatusList copyOf(final List<CertificateStatus> statuses) {
        PbArguments.checkNotNull(statuses, "statuses");
        // The empty check comes first, so every empty input maps to the one shared instance.
        return statuses.isEmpty()
               ? getEmptyInstance()
               : new CertificateStatusList(ImmutableList.copyOf(statuses));
    }

    /**
     * Restores instance from specified {@link Store}.
     *
     * @param store the {@link Store}
     *
     * @return the {@link CertificateStatusList} instance
     *
     * @throws NullPointerException if the argument <i>store</i> is {@code null}
     */
    public static CertificateStatusList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Immutable {@link List} containing the {@link CertificateStatus}.
     */
    private final ImmutableList<CertificateStatus> statuses;

    /**
     * Hash cache of the {@link ImmutableList} <i>statuses</i>.
     * <p>
     * Calculated on the first invocation of {@link #hashCode()}.
     */
    private int hash;

    /**
     * Instantiates {@link CertificateStatusList}.
     *
     * @param statuses the {@link ImmutableList} with {@link CertificateStatus}s
     *
     * @throws NullPointerException if the argument <i>statuses</i> is {@code null}
     */
    private CertificateStatusList(final ImmutableList<CertificateStatus> statuses) {
        PbArguments.checkNotNull(statuses, "statuses");
        this.statuses = statuses;
    }

    /**
     * Returns {@code true} if this {@link CertificateStatusList} contains no {@link CertificateStatus}, returns {@code
     * false} otherwise.
     *
     * @return {@code true} if this {@link CertificateStatusList} contains no {@link CertificateStatus}, {@code false}
     * otherwise.
     *
     * @see Collection#isEmpty()
     */
    public boolean isEmpty() {
        return statuses.isEmpty();
    }

    /**
     * Returns the number of {@link CertificateStatus} contained in this {@link CertificateStatusList}.
     *
     * @return the number of {@link CertificateStatus} contained in this {@link CertificateStatusList}
     *
     * @see Collection#size()
     */
    public int size() {
        return statuses.size();
    }

    /**
     * Returns {@code true} if this {@link CertificateStatusList} contains the specified {@link CertificateStatus}.
     *
     * @param status the {@link CertificateStatus}
     *
     * @return {@code true} if this {@link CertificateStatusList} contains the specified {@link CertificateStatus},
     * {@code false} otherwise.
     *
     * @see Collection#contains(Object)
     */
    public boolean contains(final CertificateStatus status) {
        return statuses.contains(status);
    }

    /**
     * Returns {@code true} if this {@link CertificateStatusList} contains all of the {@link CertificateStatus} in the
     * specified {@link CertificateStatusList}.
     *
     * @param list the {@link CertificateStatusList}
     *
     * @return {@code true} if this {@link CertificateStatusList} contains all of the {@link CertificateStatus} in the
     * specified {@link CertificateStatusList}, {@code false} otherwise.
     *
     * @throws NullPointerException if the argument <i>list</i> is {@code null}
     * @see Collection#containsAll(Collection)
     */
    public boolean containsAll(final CertificateStatusList list) {
        PbArguments.checkNotNull(list, "list");
        return statuses.containsAll(list.statuses);
    }

    /**
     * Returns the index of the {@link CertificateStatus} in this {@link CertificateStatusList}. Returns -1 if the
     * {@link CertificateStatus} was not found.
     *
     * @param status the {@link CertificateStatus}
     *
     * @return the index of the {@link CertificateStatus} in this {@link CertificateStatusList}, -1 if not found.
     *
     * @throws NullPointerException if the argument <i>status</i> is {@code null}
     * @see List#indexOf(Object)
     */
    public int indexOf(final CertificateStatus status) {
        PbArguments.checkNotNull(status, "status");
        return statuses.indexOf(status);
    }

    /**
     * Returns the last index of the {@link CertificateStatus} in this {@link CertificateStatusList}. Returns -1 if the
     * {@link CertificateStatus} was not found.
     *
     * @param status the {@link CertificateStatus}
     *
     * @return the last index of the {@link CertificateStatus} in this {@link CertificateStatusList}, -1 if not found.
     *
     * @throws NullPointerException if the argument <i>status</i> is {@code null}
     * @see List#lastIndexOf(Object)
     */
    public int lastIndexOf(final CertificateStatus status) {
        PbArguments.checkNotNull(status, "status");
        return statuses.lastIndexOf(status);
    }

    /**
     * Returns the {@link CertificateStatus} at specified index of this {@link CertificateStatusList}.
     *
     * @param index the index
     *
     * @return the {@link CertificateStatus} at specified index of this {@link CertificateStatusList}
     *
     * @see List#get(int)
     */
    public CertificateStatus get(final int index) {
        return statuses.get(index);
    }

    /**
     * Returns an {@link Iterator} over the elements of this {@link CertificateStatusList}.
     * <p>
     * The {@link Iterator} is an immutable iterator for the elements.
     *
     * @return an {@link Iterator} over the elements of this {@link CertificateStatusList}
     *
     * @see Iterable#iterator()
     */
    @Override
    public Iterator<CertificateStatus> iterator() {
        return statuses.iterator();
    }

    /**
     * Returns a {@link ListIterator} over the elements of this {@link CertificateStatusList}.
     * <p>
     * The {@link ListIterator} is an immutable {@link ListIterator} for the elements.
     *
     * @return a {@link ListIterator} over the elements of this {@link CertificateStatusList}
     *
     * @see List#listIterator()
     */
    public ListIterator<CertificateStatus> listIterator() {
        return statuses.listIterator();
    }

    /**
     * Returns a {@link ListIterator} over the elements of this {@link CertificateStatusList}, starting at specified
     * index.
     * <p>
     * The {@link ListIterator} is an immutable {@link ListIterator} for the elements.
     *
     * @param index the index where to start the {@link ListIterator}
     *
     * @return a {@link ListIterator} over the elements of this {@link CertificateStatusList}
     *
     * @see List#listIterator(int)
     */
    public ListIterator<CertificateStatus> listIterator(final int index) {
        return statuses.listIterator(index);
    }

    /**
     * Returns a reversed copy of this {@link CertificateStatusList}.
     *
     * @return a reversed copy of this {@link CertificateStatusList}
     */
    public CertificateStatusList reverse() {
        return CertificateStatusList.copyOf(statuses.reverse());
    }

    /**
     * Returns a copy of the portion of this list between the specified {@code fromIndex}, inclusive, and {@code
     * toIndex}, exclusive.
     *
     * @return a copy of the specified range within this {@link CertificateStatusList}
     *
     * @see List#subList(int, int)
     */
    public CertificateStatusList subList(final int fromIndex, final int toIndex) {
        return CertificateStatusList.copyOf(statuses.subList(fromIndex, toIndex));
    }

    /**
     * Returns an array containing all of the {@link CertificateStatus} of this {@link
     * CertificateStatusList} in the given order.
     *
     * @return an array containing all of the {@link CertificateStatus} of this {@link
     * CertificateStatusList} in the given order.
     */
    public CertificateStatus[] toArray() {
        // Presized to size(), so the given array is filled and returned as a CertificateStatus[].
        return statuses.toArray(new CertificateStatus[size()]);
    }

    /**
     * Returns a {@link Store} representation of this wrapped {@link List} of {@link CertificateStatus}.
     *
     * @return the {@link Store} representation of this wrapped {@link List} of {@link CertificateStatus}
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final CertificateStatus status : statuses) {
            // The post-increment uses the current index and then advances it, so three elements
            // are written at indexes 0, 1 and 2, each with count 3.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a new {@link Builder} containing the {@link CertificateStatus} of this {@link CertificateStatusList} in
     * the given order.
     *
     * @return a new {@link Builder} containing the {@link CertificateStatus} of this {@link CertificateStatusList} in
     * the given order.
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
        // Reads the field once into a local, so a concurrent write cannot change the value
        // returned.
        if (result == 0) {
            result = statuses.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Returns {@code true} if the specified {@link Object} equals this {@link CertificateStatusList}.
     *
     * @param obj the {@link Object}
     *
     * @return {@code true} if the specified {@link Object} equals this {@link CertificateStatusList}, {@code false}
     * otherwise.
     *
     * @see java.util.List#equals(Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertificateStatusList)) {
            return false;
        }
        final CertificateStatusList other = (CertificateStatusList) obj;
        // The shortcut applies only when both hashes are cached. A zero field means "unknown", not
        // "different".
        if (hash != 0 && other.hash != 0) {
            // Different hashes prove inequality. Equal hashes still need the element comparison
            // below.
            if (hash != other.hash) {
                return false;
            }
        }
        // Order-sensitive element comparison, as defined by List.equals.
        if (!statuses.equals(other.statuses)) {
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
     * {@link CertificateStatusList} {@link Builder}.
     */
    public static final class Builder {

        /**
         * {@link List} containing the {@link CertificateStatus}.
         */
        private final List<CertificateStatus> statuses;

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
         * Instantiates a {@link Builder} using the given {@link Collection} of {@link CertificateStatus}es as base.
         *
         * @param statuses the {@link Collection} of {@link CertificateStatus}es
         *
         * @return a {@link Builder} instance
         *
         * @throws NullPointerException if the argument <i>statuses</i> is {@code null}
         */
        public static Builder copyOf(final Collection<? extends CertificateStatus> statuses) {
            return new Builder(statuses);
        }

        /**
         * Instantiates a {@link Builder} using the given {@link CertificateStatusList} as base.
         *
         * @param source the {@link CertificateStatusList} to copy
         *
         * @return a {@link Builder} instance
         */
        public static Builder copyOf(final CertificateStatusList source) {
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
            // Capacity equals the number of sub-stores, which is exactly how many elements the
            // loop adds.
            final Builder builder = newInstance(store.stores().size());
            // Elements are restored in the Store's sub-store order, and that order is kept in the
            // list.
            for (final PbStore statusStore : store.stores()) {
                builder.add(CertificateStatus.restore(statusStore));
            }
            return builder;
        }

        /**
         * Instantiates {@link Builder}.
         */
        private Builder() {
            this.statuses = new ArrayList<>();
        }

        /**
         * Instantiates {@link Builder} using the explicit initial capacity.
         *
         * @param initialCapacity the initial capacity
         *
         * @throws IllegalArgumentException if initialCapacity is negative.
         */
        private Builder(final int initialCapacity) {
            this.statuses = new ArrayList<>(initialCapacity);
        }

        /**
         * Instantiates {@link Builder}.
         *
         * @param statuses the {@link Collection} of {@link CertificateStatus}es
         *
         * @throws NullPointerException if the argument <i>statuses</i> is {@code null}
         */
        private Builder(final Collection<? extends CertificateStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            this.statuses = new ArrayList<>(statuses);
        }

        /**
         * Instantiates {@link Builder}.
         *
         * @param source the {@link CertificateStatusList}
         *
         * @throws NullPointerException if the argument <i>source</i> is {@code null}
         */
        private Builder(final CertificateStatusList source) {
            PbArguments.checkNotNull(source, "source");
            this.statuses = new ArrayList<>(source.statuses);
        }

        /**
         * Returns the number of {@link CertificateStatus} contained in this {@link Builder}.
         *
         * @return the number of {@link CertificateStatus} contained in this {@link Builder}
         *
         * @see Collection#size()
         */
        public int size() {
            return statuses.size();
        }

        /**
         * Returns {@code true} if this {@link Builder} contains no {@link CertificateStatus}, returns {@code false}
         * otherwise.
         *
         * @return {@code true} if this {@link Builder} contains no {@link CertificateStatus}, {@code false} otherwise.
         *
         * @see Collection#isEmpty()
         */
        public boolean isEmpty() {
            return statuses.isEmpty();
        }

        /**
         * Returns {@code true} if this {@link Builder} contains the specified {@link CertificateStatus}.
         *
         * @param status the {@link CertificateStatus}
         *
         * @return {@code true} if this {@link Builder} contains the specified {@link CertificateStatus}, {@code false}
         * otherwise.
         *
         * @throws NullPointerException if the argument <i>status</i> is {@code null}
         * @see Collection#contains(Object)
         */
        public boolean contains(final CertificateStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.contains(status);
        }

        /**
         * Returns {@code true} if this {@link Builder} contains all of the {@link CertificateStatus} in the specified
         * {@link CertificateStatusList}.
         *
         * @param list the {@link CertificateStatusList}
         *
         * @return {@code true} if this {@link Builder} contains all of the {@link CertificateStatus} in the specified
         * {@link CertificateStatusList}, {@code false} otherwise.
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see Collection#containsAll(Collection)
         */
        public boolean containsAll(final CertificateStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.containsAll(list.statuses);
        }

        /**
         * Adds the specified {@link CertificateStatus}.
         *
         * @param status the {@link CertificateStatus}
         *
         * @return {@code true}
         *
         * @throws NullPointerException if the argument <i>status</i> is {@code null}
         * @see Collection#add(Object)
         */
        public boolean add(final CertificateStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.add(status);
        }

        /**
         * Adds the specified {@link CertificateStatus} to the specified position.
         *
         * @param index  the position
         * @param status the {@link CertificateStatus}
         *
         * @throws NullPointerException if the argument <i>status</i> is {@code null}
         * @see List#add(int, Object)
         */
        public void add(final int index, final CertificateStatus status) {
            PbArguments.checkNotNull(status, "status");
            statuses.add(index, status);
        }

        /**
         * Adds the {@link CertificateStatus} contained in the specified {@link CertificateStatusList}.
         *
         * @param list the {@link CertificateStatusList}
         *
         * @return {@code true} if the {@link CertificateStatusList} added successfully, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see Collection#addAll(Collection)
         */
        public boolean addAll(final CertificateStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.addAll(list.statuses);
        }

        /**
         * Adds the {@link CertificateStatus} contained in specified {@link Builder}.
         *
         * @param builder the {@link Builder}
         *
         * @return {@code true} if the {@link CertificateStatus} in the specified {@link Builder} added successfully,
         * {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>builder</i> is {@code null}
         * @see Collection#addAll(Collection)
         */
        public boolean addAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return statuses.addAll(builder.statuses);
        }

        /**
         * Adds the {@link CertificateStatus} contained in specified {@link Collection}.
         *
         * @param statuses the {@link Collection}
         *
         * @return {@code true} if the specified {@link Collection} added successfully, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>statuses</i> is {@code null}
         * @see Collection#addAll(Collection)
         */
        public boolean addAll(final Collection<CertificateStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.addAll(statuses);
        }

        /**
         * Adds the {@link CertificateStatus} contained in specified {@link CertificateStatusList}, at specified
         * position.
         *
         * @param index the position
         * @param list  the {@link CertificateStatusList}
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see List#addAll(int, Collection)
         */
        public boolean addAll(final int index, final CertificateStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.addAll(index, list.statuses);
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
            return statuses.addAll(index, builder.statuses);

        }

        /**
         * Adds the {@link CertificateStatus} contained in specified {@link Collection}, at specified position.
         *
         * @param index    the position
         * @param statuses the {@link Collection}
         *
         * @throws NullPointerException if the argument <i>statuses</i> is {@code null}
         * @see List#addAll(int, Collection)
         */
        public boolean addAll(final int index, final Collection<CertificateStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.addAll(index, statuses);
        }

        /**
         * Removes the specified {@link CertificateStatus}.
         *
         * @param status the {@link CertificateStatus}
         *
         * @throws NullPointerException if the argument <i>status</i> is {@code null}
         * @see Collection#remove(Object)
         */
        public boolean remove(final CertificateStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.remove(status);
        }

        /**
         * Removes and returns the {@link CertificateStatus} from the specified index.
         *
         * @param index the index
         *
         * @see List#remove(int)
         */
        public CertificateStatus remove(final int index) {
            return statuses.remove(index);
        }

        /**
         * Removes the {@link CertificateStatus} contained in the specified {@link CertificateStatusList}.
         *
         * @param list the {@link CertificateStatusList}
         *
         * @return {@code true} if the {@link CertificateStatusList} removed successfully, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see Collection#removeAll(Collection)
         */
        public boolean removeAll(final CertificateStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.removeAll(list.statuses);
        }

        /**
         * Removes the {@link CertificateStatus} contained in specified {@link Builder}.
         *
         * @param builder the {@link Builder}
         *
         * @return {@code true} if the {@link CertificateStatus} in the specified {@link Builder} removed successfully,
         * {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>builder</i> is {@code null}
         * @see Collection#removeAll(Collection)
         */
        public boolean removeAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return statuses.removeAll(builder.statuses);
        }

        /**
         * Removes the {@link CertificateStatus} contained in specified {@link Collection}.
         *
         * @param statuses the {@link Collection}
         *
         * @return {@code true} if the specified {@link Collection} removed successfully, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>statuses</i> is {@code null}
         * @see Collection#removeAll(Collection)
         */
        public boolean removeAll(final Collection<CertificateStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.removeAll(statuses);
        }

        /**
         * Retains only the elements in this {@link Builder} that are contained in the specified {@link
         * CertificateStatusList}.
         *
         * @param list the {@link CertificateStatusList}
         *
         * @return {@code true} if this {@link Builder} changed, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>list</i> is {@code null}
         * @see Collection#retainAll(Collection)
         */
        public boolean retainAll(final CertificateStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.retainAll(list.statuses);
        }

        /**
         * Retains only the {@link CertificateStatus} of this {@link Builder} that are contained in specified {@link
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
            return statuses.retainAll(builder.statuses);
        }

        /**
         * Retains only the {@link CertificateStatus} in this {@link Builder} that are contained in specified {@link
         * Collection}.
         *
         * @param statuses the {@link Collection}
         *
         * @return {@code true} if this {@link Builder} changed, {@code false} otherwise
         *
         * @throws NullPointerException if the argument <i>statuses</i> is {@code null}
         * @see Collection#retainAll(Collection)
         */
        public boolean retainAll(final Collection<CertificateStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.retainAll(statuses);
        }

        /**
         * Removes all of the {@link CertificateStatus} from this {@link Builder}. The {@link Builder} will be empty
         * after this call returns.
         *
         * @see Collection#clear()
         */
        public void clear() {
            statuses.clear();
        }

        /**
         * Returns the {@link CertificateStatus} at specified index of this {@link Builder}.
         *
         * @param index the index
         *
         * @return the {@link CertificateStatus} at specified index of this {@link Builder}
         *
         * @see List#get(int)
         */
        public CertificateStatus get(final int index) {
            return statuses.get(index);
        }

        /**
         * Replaces the {@link CertificateStatus} at the specified position in this {@link Builder} with the specified
         * element.
         *
         * @param index  index of the {@link CertificateStatus} to replace
         * @param status {@link CertificateStatus} to be stored at the specified position
         *
         * @return the {@link CertificateStatus} previously at the specified position
         */
        public CertificateStatus set(final int index, final CertificateStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.set(index, status);
        }

        /**
         * Returns the index of the {@link CertificateStatus} in this {@link Builder}. Returns -1 if the {@link
         * CertificateStatus} was not found.
         *
         * @param status the {@link CertificateStatus}
         *
         * @return the index of the {@link CertificateStatus} in this {@link Builder}, -1 if not found.
         *
         * @throws NullPointerException if the argument <i>status</i> is {@code null}
         * @see List#indexOf(Object)
         */
        public int indexOf(final CertificateStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.indexOf(status);
        }

        /**
         * Returns the last index of the {@link CertificateStatus} in this {@link Builder}. Returns -1 if the {@link
         * CertificateStatus} was not found.
         *
         * @param status the {@link CertificateStatus}
         *
         * @return the last index of the {@link CertificateStatus} in this {@link Builder}, -1 if not found.
         *
         * @throws NullPointerException if the argument <i>status</i> is {@code null}
         * @see List#lastIndexOf(Object)
         */
        public int lastIndexOf(final CertificateStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.lastIndexOf(status);
        }

        /**
         * Returns an {@link Iterator} over the elements of this {@link Builder}.
         *
         * @return an {@link Iterator} over the elements of this {@link Builder}
         *
         * @see Iterable#iterator()
         */
        public Iterator<CertificateStatus> iterator() {
            return statuses.iterator();
        }

        /**
         * Returns a {@link ListIterator} over the elements of this {@link Builder}.
         *
         * @return a {@link ListIterator} over the elements of this {@link Builder}
         *
         * @see List#listIterator()
         */
        public ListIterator<CertificateStatus> listIterator() {
            return statuses.listIterator();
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
        public ListIterator<CertificateStatus> listIterator(final int index) {
            return statuses.listIterator(index);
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
            return new Builder(statuses.subList(fromIndex, toIndex));
        }

        /**
         * Returns an array containing all of the {@link CertificateStatus} of this {@link Builder} in the given
         * order.
         *
         * @return an array containing all of the {@link CertificateStatus} of this {@link Builder} in the given
         * order.
         *
         * @see Collection#toArray(Object[])
         */
        public CertificateStatus[] toArray() {
            return statuses.toArray(new CertificateStatus[size()]);
        }

        /**
         * Builds a new {@link CertificateStatusList} instance.
         *
         * @return a new {@link CertificateStatusList} instance.
         */
        public CertificateStatusList build() {
            return CertificateStatusList.copyOf(statuses);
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
         * @return {@code true} if the specified {@link Object} equals this {@link Builder}, {@code false} otherwise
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
         * Returns a {@code String} representation of the {@link CertificateStatusList} instance this {@link Builder}
         * represents.
         *
         * @return a {@code String} representation of the {@link CertificateStatusList} instance this {@link Builder}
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
