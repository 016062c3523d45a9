/*
 * Immutable list of SIP headers that can be written to a PbStore and read back from one. Each list
 * wraps a Guava ImmutableList, and the nested Builder collects headers in a mutable list that
 * build copies into a new list through copyToListImpl. store writes each header's own store under
 * an address made from its position and the list size. restore walks the sub-stores in order and
 * drops any header that fails to restore.
 */
package de.galberex.xzwo.telfw;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TelfwSipHeaderList
    extends PbBaseArrayList<TelfwSipHeader, TelfwSipHeaderList.Builder, TelfwSipHeaderList> {
    /**
     * Returned by copyOf for every empty input, so empty lists share one object.
     */
    private static final TelfwSipHeaderList EMPTY_INSTANCE =
        new TelfwSipHeaderList(ImmutableList.<TelfwSipHeader> of());

    public static TelfwSipHeaderList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * The collection is copied into an ImmutableList, so later changes to the caller's collection
     * do not show in the result; a null collection is rejected.
     */
    public static TelfwSipHeaderList copyOf(Collection<TelfwSipHeader> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new TelfwSipHeaderList(ImmutableList.copyOf(collection));
        }
    }

    /**
     * Never fails on a bad header, because Builder.restore skips such entries; the result can be
     * shorter than the number of sub-stores.
     */
    public static TelfwSipHeaderList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private TelfwSipHeaderList(ImmutableList<TelfwSipHeader> list) {
        super(list);
    }

    @Override
    public TelfwSipHeader[] toArray() {
        // The array is sized to size(), so toArray fills it instead of allocating a second array.
        return list.toArray(new TelfwSipHeader[size()]);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;

        for (TelfwSipHeader header : list) {
            // Addresses take both the zero-based position and the total size. For a list of three
            // the calls are fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3), and the
            // post-increment keeps index equal to each header's position.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), header.store());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // The text form is the store form, so it shows the headers as store() writes them.
        return store().toString();
    }

    @Override
    protected TelfwSipHeaderList copyOfImpl(List<TelfwSipHeader> list) {
        // Unlike copyOf, this always allocates, even for an empty list.
        return new TelfwSipHeaderList(ImmutableList.<TelfwSipHeader> copyOf(list));
    }

    @Override
    protected TelfwSipHeaderList.Builder copyToBuilderImpl(ImmutableList<TelfwSipHeader> list) {
        return Builder.copyOf(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<TelfwSipHeader, TelfwSipHeaderList, TelfwSipHeaderList.Builder> {
        public static TelfwSipHeaderList.Builder newInstance() {
            return new TelfwSipHeaderList.Builder();
        }

        public static TelfwSipHeaderList.Builder newInstance(int initialCapacity) {
            return new TelfwSipHeaderList.Builder(initialCapacity);
        }

        public static TelfwSipHeaderList.Builder copyOf(Collection<TelfwSipHeader> collection) {
            return new TelfwSipHeaderList.Builder(collection);
        }

        public static TelfwSipHeaderList.Builder copyOf(TelfwSipHeaderList source) {
            return new TelfwSipHeaderList.Builder(source);
        }

        public static TelfwSipHeaderList.Builder restore(PbStore store) {
            // The builder is presized to the number of sub-stores, and each sub-store is restored
            // as one header in iteration order. A PbRestorationException drops only that entry, so
            // five sub-stores with one malformed header give four headers.
            PbArguments.checkNotNull(store, "store");

            TelfwSipHeaderList.Builder telfwSipHeaderListBuilder =
                TelfwSipHeaderList.Builder.newInstance(store.stores().size());

            for (PbStore careLegDestinationStore : store.stores()) {
                try {
                    telfwSipHeaderListBuilder.add(TelfwSipHeader.restore(careLegDestinationStore));
                } catch (PbRestorationException e) {
                    // Headers that cannot be restored are skipped
                }
            }

            return telfwSipHeaderListBuilder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<TelfwSipHeader> collection) {
            super(collection);
        }

        private Builder(TelfwSipHeaderList source) {
            super(source);
        }

        @Override
        public TelfwSipHeader[] toArray() {
            return list.toArray(new TelfwSipHeader[size()]);
        }

        public PbStore store() {
            // A list is built first, so the store reflects the builder's contents at the moment of
            // the call.
            return build().store();
        }

        @Override
        protected TelfwSipHeaderList.Builder copyOfImpl(List<TelfwSipHeader> list) {
            return copyOf(list);
        }

        @Override
        protected TelfwSipHeaderList copyToListImpl(ArrayList<TelfwSipHeader> list) {
            // Building goes through TelfwSipHeaderList.copyOf, so an empty builder yields the
            // shared empty instance.
            return TelfwSipHeaderList.copyOf(list);
        }
    }
}
