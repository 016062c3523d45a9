package de.galberex.xzwo.usraad;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This data object represents a list of usraad license info objects.
 *
 */
public final class UsraadLicenseInfoList extends PbBaseArrayList<UsraadLicenseInfo, UsraadLicenseInfoList.Builder, UsraadLicenseInfoList> {

    /**
     * Shared empty instance, so that every empty copy and restore returns the same object.
     */
    private static final UsraadLicenseInfoList EMPTY_INSTANCE = new UsraadLicenseInfoList(ImmutableList.of());

    /**
     * Returns the empty list instance.
     *
     * @return the empty list instance
     */
    public static UsraadLicenseInfoList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns an immutable copy of a license info list.
     * <p>
     * The list will be modified (copied) to construct a new valid instances. The
     * new list will not include <code>null</code> elements.
     * <p>
     * If a list that contains no elements is provided, an already initialized empty
     * list instance will be returned.
     *
     * @param collection the list to copy
     *
     * @return an immutable license info list
     */
    public static UsraadLicenseInfoList copyOf(Collection<UsraadLicenseInfo> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // A sized empty collection still maps to the shared instance rather than a new empty list.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            // ImmutableList.copyOf throws on null elements rather than dropping them.
            return new UsraadLicenseInfoList(ImmutableList.copyOf(collection));
        }
    }

    /**
     * Returns the list of objects represented by the store.
     *
     * @param store the store
     *
     * @return the list of objects
     */
    public static UsraadLicenseInfoList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private UsraadLicenseInfoList(ImmutableList<UsraadLicenseInfo> list) {
        super(list);
    }

    /**
     * Returns the store of this object.
     *
     * @return the store
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (UsraadLicenseInfo value : list) {
            // Each element goes to an address built from its index and the total size, so restore
            // reads the elements back in list order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store());
        }
        return storeBuilder.build();
    }

    @Override
    public UsraadLicenseInfo[] toArray() {
        // The array is sized to the list, so toArray fills it in place and returns it without
        // reallocating.
        return list.toArray(new UsraadLicenseInfo[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected UsraadLicenseInfoList copyOfImpl(List<UsraadLicenseInfo> list) {
        return new UsraadLicenseInfoList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<UsraadLicenseInfo> list) {
        return new Builder(list);
    }

    /**
     * This builder is used to modify and construct
     * {@link UsraadLicenseInfoList} objects.
     */
    public static final class Builder extends PbBaseArrayList.Builder<UsraadLicenseInfo, UsraadLicenseInfoList, Builder> {

        /**
         * Returns a new builder.
         *
         * @return the builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new builder with predefined capacity.
         *
         * @param initialCapacity the initial capacity, must be non-negative
         *
         * @return the builder
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Returns a builder copy of the collection provided.
         *
         * @param collection the list to copy
         *
         * @return the builder
         */
        public static Builder copyOf(Collection<UsraadLicenseInfo> collection) {
            return new Builder(collection);
        }

        /**
         * Returns a builder copy of the data object.
         *
         * @param source the source data object to copy
         *
         * @return the builder
         */
        public static Builder copyOf(UsraadLicenseInfoList source) {
            return new Builder(source);
        }

        /**
         * Returns a builder copy of the list of the objects, represented by the
         * store.
         *
         * @param store the store
         *
         * @return the builder
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The capacity is set to the number of element stores, so adding them never grows the
            // backing list.
            final Builder builder = newInstance(store.stores().size());
            for (PbStore elementStore : store.stores()) {
                // Each element store is restored on its own, so missing fields inside an element
                // fall back to empty optionals.
                builder.add(UsraadLicenseInfo.restore(elementStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<UsraadLicenseInfo> collection) {
            super(collection);
        }

        private Builder(UsraadLicenseInfoList collection) {
            super(collection);
        }

        @Override
        public UsraadLicenseInfo[] toArray() {
            return list.toArray(new UsraadLicenseInfo[size()]);
        }

        /**
         * Returns the store of this object.
         *
         * @return the store
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        protected Builder copyOfImpl(List<UsraadLicenseInfo> list) {
            return copyOf(list);
        }

        @Override
        protected UsraadLicenseInfoList copyToListImpl(ArrayList<UsraadLicenseInfo> list) {
            // Building goes through copyOf, so an empty builder yields the shared empty instance.
            return UsraadLicenseInfoList.copyOf(list);
        }
    }
}
