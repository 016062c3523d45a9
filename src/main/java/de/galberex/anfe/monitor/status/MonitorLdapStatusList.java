package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.LdapStatus;
import de.galberex.anynodemon.status.LdapStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List of LDAP status data.
 */
public final class MonitorLdapStatusList
        extends PbBaseArrayList<MonitorLdapStatus, MonitorLdapStatusList.Builder, MonitorLdapStatusList> {

    /**
     * A comparator that compares {@code MonitorLdapStatus} instances by the comment.
     */
    private static final Comparator<MonitorLdapStatus> COMMENT_COMPARATOR = new Comparator<MonitorLdapStatus>() {
        // Ordering is case-insensitive first, then case-sensitive to settle ties, so "a" and "A"
        // always come out in the same order; this keeps the comparison consistent with equal
        // comments.
        @Override
        public int compare(final MonitorLdapStatus o1, final MonitorLdapStatus o2) {
            PbArguments.checkNotNull(o1, "o1");
            PbArguments.checkNotNull(o2, "o2");
            int result = o1.getComment().compareToIgnoreCase(o2.getComment());
            // Equal comments are then ordered by name, with present names before absent ones.
            if (result == 0) {
                result = o1.getComment().compareTo(o2.getComment());
            }
            if (result == 0) {
                if (o1.getName().isPresent()) {
                    if (o2.getName().isPresent()) {
                        result = o1.getName().get().compareTo(o2.getName().get());
                    } else {
                        result = -1;
                    }
                } else {
                    if (o2.getName().isPresent()) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
            }
            // Two entries with equal comments and no names compare as 0; Collections.sort is
            // stable, so they keep their original order.
            return result;
        }
    };

    /**
     * The empty instance.
     */
    private static final MonitorLdapStatusList EMPTY_INSTANCE =
            new MonitorLdapStatusList(ImmutableList.<MonitorLdapStatus>of());

    /**
     * Returns an empty {@code MonitorLdapStatusList} instance.
     *
     * @return the empty {@code MonitorLdapStatusList} instance
     */
    public static MonitorLdapStatusList getEmptyInstance() {
        // One shared instance serves every empty result, so an empty list is never allocated
        // again.
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new {@code MonitorLdapStatusList} instance from the data of an {@code LdapStatusList}.
     *
     * @param statusList the status list
     * @return the newly created {@code MonitorLdapStatusList} instance
     * @throws IllegalArgumentException if {@code statusList} is {@code null}
     */
    public static MonitorLdapStatusList newInstance(final LdapStatusList statusList) {
        return Builder.newInstance(statusList).build();
    }

    /**
     * Creates a new {@code MonitorLdapStatusList} instance from a collection.
     *
     * @param collection a collection
     * @return the newly created {@code MonitorLdapStatusList} instance
     * @throws IllegalArgumentException if {@code collection} is {@code null}
     */
    public static MonitorLdapStatusList copyOf(final Collection<MonitorLdapStatus> collection) {
        // Empty input returns the shared empty instance instead of a new list.
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf rejects null elements with a NullPointerException, and a later
        // change to the source collection does not reach this list.
        return new MonitorLdapStatusList(ImmutableList.copyOf(collection));
    }

    /**
     * Creates an {@code MonitorLdapStatusList} instance from a {@code Store} instance.
     *
     * @param store a store that contains {@code MonitorLdapStatusList} data
     * @return the newly created {@code MonitorLdapStatusList} instance
     * @throws IllegalArgumentException if {@code store} is {@code null}
     * @see #store()
     */
    public static MonitorLdapStatusList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates an {@code MonitorLdapStatusList} instance from a list.
     *
     * @param list the list
     * @throws IllegalArgumentException if {@code list} is {@code null}
     */
    private MonitorLdapStatusList(final ImmutableList<MonitorLdapStatus> list) {
        super(list);
    }

    /**
     * Returns a store that contains the {@code MonitorLdapStatusList} data.
     *
     * @return a store that contains the {@code MonitorLdapStatusList} data
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final MonitorLdapStatus status : list) {
            // Each entry's sub-store address comes from its position and the total size, so
            // restore gets the elements back in this list's order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
        }
        return storeBuilder.build();
    }

    @Override
    public MonitorLdapStatus[] toArray() {
        // The array is sized exactly, so toArray fills it and returns it as-is; changing the array
        // does not affect the list.
        return list.toArray(new MonitorLdapStatus[size()]);
    }

    /**
     * Returns a string containing all {@code MonitorLdapStatusList} data.
     *
     * @return a string containing all {@code MonitorLdapStatusList} data
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Returns a new {@code MonitorLdapStatusList} with the {@code MonitorLdapStatus} elements of this {@code
     * MonitorLdapStatusList} instance which are sorted by comment.
     *
     * @return a new {@code MonitorLdapStatusList} with the {@code MonitorLdapStatus} elements of this {@code
     * MonitorLdapStatusList} instance which are sorted by comment
     */
    public MonitorLdapStatusList sortByComment() {
        // Works on a builder copy so this immutable list is left unchanged.
        return copyToBuilderImpl(list).sortByComment().build();
    }

    @Override
    protected MonitorLdapStatusList copyOfImpl(final List<MonitorLdapStatus> list) {
        // Unlike copyOf, this always creates a new list even for empty input.
        return new MonitorLdapStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected MonitorLdapStatusList.Builder copyToBuilderImpl(final ImmutableList<MonitorLdapStatus> list) {
        return new MonitorLdapStatusList.Builder(list);
    }

    /**
     * A {@code BaseArrayList.Builder} implementation for creating {@code MonitorLdapStatusList} instances.
     */
    public static final class Builder
            extends PbBaseArrayList.Builder<MonitorLdapStatus, MonitorLdapStatusList, MonitorLdapStatusList.Builder> {
        /**
         * Creates a new, empty {@code MonitorLdapStatusList.Builder} instance.
         *
         * @return the newly created {@code MonitorLdapStatusList.Builder} instance
         */
        public static MonitorLdapStatusList.Builder newInstance() {
            return new MonitorLdapStatusList.Builder();
        }

        /**
         * Creates a new, empty {@code MonitorLdapStatusList.Builder} instance.
         *
         * @param initialCapacity the initial capacity of the list
         * @return the newly created {@code MonitorLdapStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code initialCapacity} is negative
         */
        public static MonitorLdapStatusList.Builder newInstance(final int initialCapacity) {
            return new MonitorLdapStatusList.Builder(initialCapacity);
        }

        /**
         * Creates a {@code MonitorLdapStatusList.Builder} instance from an {@code LdapStatusList} instance.
         *
         * @param statusList the status list
         * @return the newly created {@code MonitorLdapStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code statusList} is {@code null}
         */
        public static MonitorLdapStatusList.Builder newInstance(final LdapStatusList statusList) {
            PbArguments.checkNotNull(statusList, "statusList");
            // Presized to the source size, so the loop does not grow the backing list.
            final MonitorLdapStatusList.Builder builder = newInstance(statusList.size());
            for (final LdapStatus status : statusList) {
                builder.add(MonitorLdapStatus.newInstance(status));
            }
            return builder;
        }

        /**
         * Creates a {@code MonitorLdapStatusList.Builder} instance from a collection.
         *
         * @param collection a collection
         * @return the newly created {@code MonitorLdapStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code collection} is {@code null}
         */
        public static MonitorLdapStatusList.Builder copyOf(final Collection<MonitorLdapStatus> collection) {
            return new MonitorLdapStatusList.Builder(collection);
        }

        /**
         * Creates a {@code MonitorLdapStatusList.Builder} instance from an {@code MonitorLdapStatusList} instance.
         *
         * @param source the source instance
         * @return the newly created {@code MonitorLdapStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code source} is {@code null}
         */
        public static MonitorLdapStatusList.Builder copyOf(final MonitorLdapStatusList source) {
            return new MonitorLdapStatusList.Builder(source);
        }

        /**
         * Restores a {@code MonitorLdapStatusList.Builder} instance from a {@code Store} instance.
         *
         * @param store a store that contains {@code MonitorLdapStatusList} data
         * @return the newly created {@code MonitorLdapStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code store} is {@code null}
         * @see #store()
         */
        public static MonitorLdapStatusList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Each nested store becomes one element in the order the store returns them; top-level
            // values are ignored.
            final MonitorLdapStatusList.Builder builder = newInstance(store.stores().size());
            for (final PbStore statusStore : store.stores()) {
                builder.add(MonitorLdapStatus.restore(statusStore));
            }
            return builder;
        }

        /**
         * Creates a new {@code MonitorLdapStatusList.Builder} instance.
         */
        private Builder() {
            super();
        }

        /**
         * Creates a new {@code MonitorLdapStatusList.Builder} instance.
         *
         * @param initialCapacity the initial capacity of the list
         * @throws IllegalArgumentException if {@code initialCapacity} is negative
         */
        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        /**
         * Creates a {@code MonitorLdapStatusList.Builder} instance from a collection. The new instance will contain the
         * elements of the given collection.
         *
         * @param collection a collection
         * @throws IllegalArgumentException if {@code collection} is {@code null}
         */
        private Builder(final Collection<MonitorLdapStatus> collection) {
            super(collection);
        }

        /**
         * Creates a {@code MonitorLdapStatusList.Builder} instance from an {@code MonitorLdapStatusList} instance. The
         * new
         * instance will contain the elements of the given {@code source} instance.
         *
         * @param source a source instance
         * @throws IllegalArgumentException if {@code source} is {@code null}
         */
        private Builder(final MonitorLdapStatusList source) {
            super(source);
        }

        @Override
        public MonitorLdapStatus[] toArray() {
            return list.toArray(new MonitorLdapStatus[size()]);
        }

        /**
         * Returns a store that contains the {@code MonitorLdapStatusList} data.
         *
         * @return a store that contains the {@code MonitorLdapStatusList} data
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Sorts all {@code MonitorLdapStatus} elements of this instance by comment.
         *
         * @return this instance
         */
        public MonitorLdapStatusList.Builder sortByComment() {
            // Sorts the builder's list in place and returns this builder so more calls can be
            // chained.
            Collections.sort(list, COMMENT_COMPARATOR);
            return this;
        }

        @Override
        protected MonitorLdapStatusList.Builder copyOfImpl(final List<MonitorLdapStatus> list) {
            return copyOf(list);
        }

        @Override
        protected MonitorLdapStatusList copyToListImpl(final ArrayList<MonitorLdapStatus> list) {
            // Reuses copyOf, so an empty builder builds to the shared empty instance.
            return MonitorLdapStatusList.copyOf(list);
        }

    }

}
