/*
 * Keeps DiskStatus entries in an immutable list built on PbBaseArrayList, with a mutable Builder
 * for assembling one. store writes each entry's own store as an indexed sub-store, and restore
 * reads the sub-stores back in order through the Builder, one DiskStatus per sub-store. Empty
 * results from copyOf share a single empty instance.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DiskStatusList extends PbBaseArrayList<DiskStatus, DiskStatusList.Builder, DiskStatusList> {
    /**
     * Returned by copyOf for every empty collection, so those empty lists are the same object.
     */
    private static final DiskStatusList EMPTY_INSTANCE = new DiskStatusList(ImmutableList.of());

    public static DiskStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableList.copyOf rejects null elements with a NullPointerException, so the collection
     * must hold no nulls; its elements are copied, so later changes to the collection do not show.
     */
    public static DiskStatusList copyOf(final Collection<DiskStatus> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new DiskStatusList(ImmutableList.copyOf(collection));
        }
    }

    public static DiskStatusList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private DiskStatusList(final ImmutableList<DiskStatus> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        // Example: three entries go to fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3); the
        // address depends on both position and size.
        for (DiskStatus status : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()),
                    status.store());
        }
        return storeBuilder.build();
    }

    @Override
    public DiskStatus[] toArray() {
        // Passing a presized DiskStatus array makes the result a DiskStatus[] rather than an
        // Object[].
        return list.toArray(new DiskStatus[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected DiskStatusList copyOfImpl(final List<DiskStatus> list) {
        // Unlike copyOf, this always allocates a new list, even when the input is empty.
        return new DiskStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected de.galberex.anynodemon.status.DiskStatusList.Builder copyToBuilderImpl(ImmutableList<DiskStatus> list) {
        return new Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<DiskStatus, DiskStatusList, DiskStatusList.Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<DiskStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final DiskStatusList source) {
            return new Builder(source);
        }

        /**
         * Each sub-store is handed to DiskStatus.restore unchecked, in the order store.stores()
         * yields them; capacity is presized to their count.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.stores().size());
            for (PbStore pathStore : store.stores()) {
                builder.add(DiskStatus.restore(pathStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<DiskStatus> collection) {
            super(collection);
        }

        private Builder(final DiskStatusList source) {
            super(source);
        }

        @Override
        public DiskStatus[] toArray() {
            return list.toArray(new DiskStatus[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<DiskStatus> list) {
            return copyOf(list);
        }

        @Override
        protected DiskStatusList copyToListImpl(ArrayList<DiskStatus> list) {
            // Routes through copyOf, so an empty list passed here yields the shared empty
            // instance.
            return DiskStatusList.copyOf(list);
        }
    }
}
