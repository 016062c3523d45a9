/*
 * Immutable list of SiptpAddress values backed by a Guava ImmutableList, with a mutable Builder,
 * both extending PbBaseArrayList. store writes each address as a child store under an
 * index-derived address. restore reads every child store back and drops any child that fails to
 * restore instead of failing the whole list. copyOf returns one shared empty instance for every
 * empty collection.
 */
package de.galberex.xzwo.siptp;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SiptpAddressList
        extends PbBaseArrayList<SiptpAddress, SiptpAddressList.Builder,
                SiptpAddressList> {

    public static final class Builder
    extends PbBaseArrayList.Builder<SiptpAddress, SiptpAddressList,
            SiptpAddressList.Builder> {

        public static SiptpAddressList.Builder newInstance() {
            return new SiptpAddressList.Builder();
        }

        public static SiptpAddressList.Builder newInstance(int initialCapacity) {
            return new SiptpAddressList.Builder(initialCapacity);
        }

        public static SiptpAddressList.Builder copyOf(
                Collection<SiptpAddress> collection) {
            return new SiptpAddressList.Builder(collection);
        }

        public static SiptpAddressList.Builder copyOf(SiptpAddressList source) {
            return new SiptpAddressList.Builder(source);
        }

        /**
         * Presizes the builder to the child count. A child whose address restore throws is left
         * out, so the result can be shorter than the store: three children, one of them missing
         * its port, yield two addresses.
         */
        public static SiptpAddressList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            SiptpAddressList.Builder result = newInstance(store.stores()
                    .size());
            for (final PbStore addressStore : store.stores()) {
                try {
                    result.add(SiptpAddress.restore(addressStore));
                } catch (PbRestorationException e) {
                    /* Skip gracefully. */
                }
            }
            return result;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<SiptpAddress> collection) {
            super(collection);
        }

        private Builder(SiptpAddressList source) {
            super(source);
        }

        /**
         * The array is sized from size(), so toArray fills it instead of allocating another.
         */
        @Override
        public SiptpAddress[] toArray() {
            return list.toArray(new SiptpAddress[this.size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected SiptpAddressList.Builder copyOfImpl(
                List<SiptpAddress> list) {
            return SiptpAddressList.Builder.copyOf(list);
        }

        @Override
        protected SiptpAddressList copyToListImpl(ArrayList<SiptpAddress> list) {
            return SiptpAddressList.copyOf(list);
        }

    } /* Builder */

    /**
     * Returned by copyOf and getEmptyInstance for every empty input.
     */
    private static final SiptpAddressList EMPTY_INSTANCE =
            new SiptpAddressList(ImmutableList.<SiptpAddress>of());

    public static SiptpAddressList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static SiptpAddressList copyOf(Collection<SiptpAddress> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf takes a snapshot, so later changes to the collection do not reach
        // the list.
        return new SiptpAddressList(ImmutableList.copyOf(collection));
    }

    public static SiptpAddressList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private SiptpAddressList(ImmutableList<SiptpAddress> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Counts from zero in iteration order; each index is passed to PbStoreAddress.fromIndex
        // together with the total size.
        int index = 0;
        for (final SiptpAddress element : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()),
                    element.store());
        }
        return storeBuilder.build();
    }

    @Override
    public SiptpAddress[] toArray() {
        return list.toArray(new SiptpAddress[this.size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Unlike copyOf, an empty list here gets a fresh instance rather than the shared empty one.
     */
    @Override
    protected SiptpAddressList copyOfImpl(
            List<SiptpAddress> list) {
        return new SiptpAddressList(ImmutableList.copyOf(list));
    }

    @Override
    protected SiptpAddressList.Builder copyToBuilderImpl(
            ImmutableList<SiptpAddress> list) {
        return SiptpAddressList.Builder.copyOf(list);
    }

}
