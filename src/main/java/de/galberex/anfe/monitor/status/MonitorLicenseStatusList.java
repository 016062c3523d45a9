package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.LicenseStatus;
import de.galberex.anynodemon.status.LicenseStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List of license status data.
 */
public final class MonitorLicenseStatusList
        extends PbBaseArrayList<MonitorLicenseStatus, MonitorLicenseStatusList.Builder, MonitorLicenseStatusList> {

    /**
     * The empty instance.
     */
    private static final MonitorLicenseStatusList EMPTY_INSTANCE =
            new MonitorLicenseStatusList(ImmutableList.<MonitorLicenseStatus>of());

    /**
     * Returns an empty {@code MonitorLicenseStatusList} instance.
     *
     * @return the empty {@code MonitorLicenseStatusList} instance
     */
    public static MonitorLicenseStatusList getEmptyInstance() {
        // One shared instance serves every empty result, so an empty list is never allocated
        // again.
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new {@code MonitorLicenseStatusList} instance from the data of an {@code LicenseStatusList}.
     *
     * @param statusList the status list
     * @return the newly created {@code MonitorLicenseStatusList} instance
     * @throws IllegalArgumentException if {@code statusList} is {@code null}
     */
    public static MonitorLicenseStatusList newInstance(final LicenseStatusList statusList) {
        return Builder.newInstance(statusList).build();
    }

    /**
     * Creates a new {@code MonitorLicenseStatusList} instance from a collection.
     *
     * @param collection a collection
     * @return the newly created {@code MonitorLicenseStatusList} instance
     * @throws IllegalArgumentException if {@code collection} is {@code null}
     */
    public static MonitorLicenseStatusList copyOf(final Collection<MonitorLicenseStatus> collection) {
        // Empty input returns the shared empty instance instead of a new list.
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf rejects null elements with a NullPointerException, and a later
        // change to the source collection does not reach this list.
        return new MonitorLicenseStatusList(ImmutableList.copyOf(collection));
    }

    /**
     * Creates an {@code MonitorLicenseStatusList} instance from a {@code Store} instance.
     *
     * @param store a store that contains {@code MonitorLicenseStatusList} data
     * @return the newly created {@code MonitorLicenseStatusList} instance
     * @throws IllegalArgumentException if {@code store} is {@code null}
     * @see #store()
     */
    public static MonitorLicenseStatusList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates an {@code MonitorLicenseStatusList} instance from a list.
     *
     * @param list the list
     * @throws IllegalArgumentException if {@code list} is {@code null}
     */
    private MonitorLicenseStatusList(final ImmutableList<MonitorLicenseStatus> list) {
        super(list);
    }

    /**
     * Returns a store that contains the {@code MonitorLicenseStatusList} data.
     *
     * @return a store that contains the {@code MonitorLicenseStatusList} data
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final MonitorLicenseStatus status : list) {
            // Each entry's sub-store address comes from its position and the total size, so
            // restore gets the elements back in this list's order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
        }
        return storeBuilder.build();
    }

    @Override
    public MonitorLicenseStatus[] toArray() {
        // The array is sized exactly, so toArray fills it and returns it as-is; changing the array
        // does not affect the list.
        return list.toArray(new MonitorLicenseStatus[size()]);
    }

    /**
     * Returns a string containing all {@code MonitorLicenseStatusList} data.
     *
     * @return a string containing all {@code MonitorLicenseStatusList} data
     */
    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected MonitorLicenseStatusList copyOfImpl(final List<MonitorLicenseStatus> list) {
        // Unlike copyOf, this always creates a new list even for empty input.
        return new MonitorLicenseStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected MonitorLicenseStatusList.Builder copyToBuilderImpl(final ImmutableList<MonitorLicenseStatus> list) {
        return new MonitorLicenseStatusList.Builder(list);
    }

    /**
     * A {@code BaseArrayList.Builder} implementation for creating {@code MonitorLicenseStatusList} instances.
     */
    public static final class Builder
            extends PbBaseArrayList.Builder<MonitorLicenseStatus, MonitorLicenseStatusList,
            MonitorLicenseStatusList.Builder> {

        /**
         * Creates a new, empty {@code MonitorLicenseStatusList.Builder} instance.
         *
         * @return the newly created {@code MonitorLicenseStatusList.Builder} instance
         */
        public static MonitorLicenseStatusList.Builder newInstance() {
            return new MonitorLicenseStatusList.Builder();
        }

        /**
         * Creates a new, empty {@code MonitorLicenseStatusList.Builder} instance.
         *
         * @param initialCapacity the initial capacity of the list
         * @return the newly created {@code MonitorLicenseStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code initialCapacity} is negative
         */
        public static MonitorLicenseStatusList.Builder newInstance(final int initialCapacity) {
            return new MonitorLicenseStatusList.Builder(initialCapacity);
        }

        /**
         * Creates a {@code MonitorLicenseStatusList.Builder} instance from an {@code LicenseStatusList} instance.
         *
         * @param statusList the status list
         * @return the newly created {@code MonitorLicenseStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code statusList} is {@code null}
         */
        public static MonitorLicenseStatusList.Builder newInstance(final LicenseStatusList statusList) {
            PbArguments.checkNotNull(statusList, "statusList");
            // Presized to the source size, so the loop does not grow the backing list.
            final MonitorLicenseStatusList.Builder builder = newInstance(statusList.size());
            for (final LicenseStatus status : statusList) {
                builder.add(MonitorLicenseStatus.newInstance(status));
            }
            return builder;
        }

        /**
         * Creates a {@code MonitorLicenseStatusList.Builder} instance from a collection.
         *
         * @param collection a collection
         * @return the newly created {@code MonitorLicenseStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code collection} is {@code null}
         */
        public static MonitorLicenseStatusList.Builder copyOf(final Collection<MonitorLicenseStatus> collection) {
            return new MonitorLicenseStatusList.Builder(collection);
        }

        /**
         * Creates a {@code MonitorLicenseStatusList.Builder} instance from an {@code MonitorLicenseStatusList} instance.
         *
         * @param source the source instance
         * @return the newly created {@code MonitorLicenseStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code source} is {@code null}
         */
        public static MonitorLicenseStatusList.Builder copyOf(final MonitorLicenseStatusList source) {
            return new MonitorLicenseStatusList.Builder(source);
        }

        /**
         * Restores a {@code MonitorLicenseStatusList.Builder} instance from a {@code Store} instance.
         *
         * @param store a store that contains {@code MonitorLicenseStatusList} data
         * @return the newly created {@code MonitorLicenseStatusList.Builder} instance
         * @throws IllegalArgumentException if {@code store} is {@code null}
         * @see #store()
         */
        public static MonitorLicenseStatusList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Each nested store becomes one element in the order the store returns them; top-level
            // values are ignored.
            final MonitorLicenseStatusList.Builder builder = newInstance(store.stores().size());
            for (final PbStore statusStore : store.stores()) {
                builder.add(MonitorLicenseStatus.restore(statusStore));
            }
            return builder;
        }

        /**
         * Creates a new {@code MonitorLicenseStatusList.Builder} instance.
         */
        private Builder() {
            super();
        }

        /**
         * Creates a new {@code MonitorLicenseStatusList.Builder} instance.
         *
         * @param initialCapacity the initial capacity of the list
         * @throws IllegalArgumentException if {@code initialCapacity} is negative
         */
        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        /**
         * Creates a {@code MonitorLicenseStatusList.Builder} instance from a collection. The new instance will contain
         * the
         * elements of the given collection.
         *
         * @param collection a collection
         * @throws IllegalArgumentException if {@code collection} is {@code null}
         */
        private Builder(final Collection<MonitorLicenseStatus> collection) {
            super(collection);
        }

        /**
         * Creates a {@code MonitorLicenseStatusList.Builder} instance from an {@code MonitorLicenseStatusList}
         * instance.
         * The
         * new
         * instance will contain the elements of the given {@code source} instance.
         *
         * @param source a source instance
         * @throws IllegalArgumentException if {@code source} is {@code null}
         */
        private Builder(final MonitorLicenseStatusList source) {
            super(source);
        }

        @Override
        public MonitorLicenseStatus[] toArray() {
            return list.toArray(new MonitorLicenseStatus[size()]);
        }

        /**
         * Returns a store that contains the {@code MonitorLicenseStatusList} data.
         *
         * @return a store that contains the {@code MonitorLicenseStatusList} data
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected MonitorLicenseStatusList.Builder copyOfImpl(final List<MonitorLicenseStatus> list) {
            return copyOf(list);
        }

        @Override
        protected MonitorLicenseStatusList copyToListImpl(final ArrayList<MonitorLicenseStatus> list) {
            // Reuses copyOf, so an empty builder builds to the shared empty instance.
            return MonitorLicenseStatusList.copyOf(list);
        }

    }

}
