/*
 * Immutable ordered list of per-host adaption options built on PbBaseArrayList, with its own
 * Builder, and converted to and from a PbStore. Each element is stored as a nested store at an
 * address derived from its position, and restore decodes every nested store of the given store
 * into an element. Empty lists made through copyOf share one empty instance. The protected copy
 * hooks let the base class create this concrete list and builder type.
 */
package de.galberex.anfe.network_peer_whitelist_adaption.gwt;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class NetworkPeerWhitelistHostAdaptionOptionsList
        extends PbBaseArrayList<NetworkPeerWhitelistHostAdaptionOptions, NetworkPeerWhitelistHostAdaptionOptionsList.Builder, NetworkPeerWhitelistHostAdaptionOptionsList> {

    /**
     * Shared empty list, also returned by copyOf for any empty collection, so empty results need
     * no new allocation.
     */
    private final static NetworkPeerWhitelistHostAdaptionOptionsList EMPTY_INSTANCE = new NetworkPeerWhitelistHostAdaptionOptionsList(ImmutableList.<NetworkPeerWhitelistHostAdaptionOptions>of());

    public static NetworkPeerWhitelistHostAdaptionOptionsList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null collection is rejected, an empty one returns the shared empty instance, and any other
     * is copied into an ImmutableList, so later changes to the argument do not show in the list.
     */
    public static NetworkPeerWhitelistHostAdaptionOptionsList copyOf(final Collection<NetworkPeerWhitelistHostAdaptionOptions> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new NetworkPeerWhitelistHostAdaptionOptionsList(ImmutableList.copyOf(collection));
    }

    public static NetworkPeerWhitelistHostAdaptionOptionsList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private NetworkPeerWhitelistHostAdaptionOptionsList(final ImmutableList<NetworkPeerWhitelistHostAdaptionOptions> list) {
        super(list);
    }

    /**
     * Each element's own store is nested at an address made from its index and the list size; for
     * a list of three, indexes 0, 1 and 2 are used with size 3.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final NetworkPeerWhitelistHostAdaptionOptions target : this.list) {
            // The index is incremented after use, so the first element goes to index 0.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), target.store());
        }
        return storeBuilder.build();
    }

    @Override
    public NetworkPeerWhitelistHostAdaptionOptions[] toArray() {
        // The array is allocated at exactly size() elements, so the typed toArray fills it rather
        // than allocating another.
        return this.list.toArray(new NetworkPeerWhitelistHostAdaptionOptions[this.size()]);
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    @Override
    protected NetworkPeerWhitelistHostAdaptionOptionsList copyOfImpl(final List<NetworkPeerWhitelistHostAdaptionOptions> list) {
        return new NetworkPeerWhitelistHostAdaptionOptionsList(ImmutableList.copyOf(list));
    }

    @Override
    protected NetworkPeerWhitelistHostAdaptionOptionsList.Builder copyToBuilderImpl(final ImmutableList<NetworkPeerWhitelistHostAdaptionOptions> list) {
        return new NetworkPeerWhitelistHostAdaptionOptionsList.Builder(list);
    }

    public final static class Builder
            extends PbBaseArrayList.Builder<NetworkPeerWhitelistHostAdaptionOptions, NetworkPeerWhitelistHostAdaptionOptionsList, NetworkPeerWhitelistHostAdaptionOptionsList.Builder> {

        public static NetworkPeerWhitelistHostAdaptionOptionsList.Builder newInstance() {
            return new NetworkPeerWhitelistHostAdaptionOptionsList.Builder();
        }

        public static NetworkPeerWhitelistHostAdaptionOptionsList.Builder newInstance(final int initialCapacity) {
            return new NetworkPeerWhitelistHostAdaptionOptionsList.Builder(initialCapacity);
        }

        public static NetworkPeerWhitelistHostAdaptionOptionsList.Builder copyOf(final Collection<NetworkPeerWhitelistHostAdaptionOptions> collection) {
            return new NetworkPeerWhitelistHostAdaptionOptionsList.Builder(collection);
        }

        public static NetworkPeerWhitelistHostAdaptionOptionsList.Builder copyOf(final NetworkPeerWhitelistHostAdaptionOptionsList source) {
            return new NetworkPeerWhitelistHostAdaptionOptionsList.Builder(source);
        }

        /**
         * Every nested store is read as one element in the order store.stores() returns them; the
         * capacity is preset to that count, so no resizing happens while adding.
         */
        public static NetworkPeerWhitelistHostAdaptionOptionsList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final NetworkPeerWhitelistHostAdaptionOptionsList.Builder builder = newInstance(store.stores().size());
            for (final PbStore targetStore : store.stores()) {
                builder.add(NetworkPeerWhitelistHostAdaptionOptions.restore(targetStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<NetworkPeerWhitelistHostAdaptionOptions> collection) {
            super(collection);
        }

        private Builder(final NetworkPeerWhitelistHostAdaptionOptionsList source) {
            super(source);
        }

        @Override
        public NetworkPeerWhitelistHostAdaptionOptions[] toArray() {
            // Same sizing as the list's toArray, applied to the builder's current contents.
            return this.list.toArray(new NetworkPeerWhitelistHostAdaptionOptions[this.size()]);
        }

        /**
         * Builds a list first, so the stored form is exactly what the built list would write.
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        protected NetworkPeerWhitelistHostAdaptionOptionsList.Builder copyOfImpl(final List<NetworkPeerWhitelistHostAdaptionOptions> list) {
            return copyOf(list);
        }

        @Override
        protected NetworkPeerWhitelistHostAdaptionOptionsList copyToListImpl(final ArrayList<NetworkPeerWhitelistHostAdaptionOptions> list) {
            return NetworkPeerWhitelistHostAdaptionOptionsList.copyOf(list);
        }
    }
}
