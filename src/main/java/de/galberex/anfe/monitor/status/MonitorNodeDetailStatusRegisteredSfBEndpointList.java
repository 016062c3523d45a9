/*
 * Wraps an immutable, ordered list of MonitorNodeDetailStatusRegisteredSfBEndpoint values and
 * converts it to and from a PbStore. Instances come from copyOf, from restore or from a Builder.
 * The Builder is filled either from a NodeDetailStatusRegisteredSfBEndpointList, converting each
 * element, or from stored child stores, and it hands its contents back through copyOf. store
 * writes one child store per element at an index-based address, and restore reads the child stores
 * back in the order the store returns them. Every empty result of copyOf is one shared empty
 * instance.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.NodeDetailStatusRegisteredSfBEndpoint;
import de.galberex.anynodemon.status.NodeDetailStatusRegisteredSfBEndpointList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MonitorNodeDetailStatusRegisteredSfBEndpointList extends PbBaseArrayList<MonitorNodeDetailStatusRegisteredSfBEndpoint, MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder, MonitorNodeDetailStatusRegisteredSfBEndpointList> {

    /**
     * Shared by every empty result of copyOf, so empty lists made that way are the same object.
     */
    private static final MonitorNodeDetailStatusRegisteredSfBEndpointList EMPTY_INSTANCE = new MonitorNodeDetailStatusRegisteredSfBEndpointList(ImmutableList.<MonitorNodeDetailStatusRegisteredSfBEndpoint>of());

    public static MonitorNodeDetailStatusRegisteredSfBEndpointList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Rejects a null collection. An empty one yields the shared empty instance, and anything else
     * is copied into an ImmutableList, so later changes to the caller's collection do not reach
     * this list.
     */
    public static MonitorNodeDetailStatusRegisteredSfBEndpointList copyOf(final Collection<MonitorNodeDetailStatusRegisteredSfBEndpoint> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new MonitorNodeDetailStatusRegisteredSfBEndpointList(ImmutableList.copyOf(collection));
    }

    /**
     * Goes through the Builder so that each child store is restored element by element before the
     * list is fixed.
     */
    public static MonitorNodeDetailStatusRegisteredSfBEndpointList restore(final PbStore store) {
        return MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder.restore(store).build();
    }
    
    private MonitorNodeDetailStatusRegisteredSfBEndpointList(final ImmutableList<MonitorNodeDetailStatusRegisteredSfBEndpoint> list) {
        super(list);
    }

    /**
     * Keeps element order. The element at position i is stored under the address made from i and
     * the list size, with the endpoint's own store as its value. For example, the second of three
     * endpoints goes under fromIndex(1, 3).
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final MonitorNodeDetailStatusRegisteredSfBEndpoint endpoint : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), endpoint.store());
        }
        return storeBuilder.build();
    }
    
    @Override
    public MonitorNodeDetailStatusRegisteredSfBEndpoint[] toArray() {
        // Passing an array of exactly size() lets toArray fill it in place rather than allocate
        // another one.
        return list.toArray(new MonitorNodeDetailStatusRegisteredSfBEndpoint[size()]);
    }

    @Override
    public String toString() {
        // The text form is the text of the stored representation, so it shows the same data that
        // store writes.
        return store().toString();
    }

    @Override
    protected MonitorNodeDetailStatusRegisteredSfBEndpointList copyOfImpl(final List<MonitorNodeDetailStatusRegisteredSfBEndpoint> list) {
        return new MonitorNodeDetailStatusRegisteredSfBEndpointList(ImmutableList.copyOf(list));
    }

    @Override
    protected MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder copyToBuilderImpl(final ImmutableList<MonitorNodeDetailStatusRegisteredSfBEndpoint> list) {
        return new MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<MonitorNodeDetailStatusRegisteredSfBEndpoint, MonitorNodeDetailStatusRegisteredSfBEndpointList, MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder> {

        public static MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder newInstance() {
            return new MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder();
        }
        
        public static MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder newInstance(final int initialCapacity) {
            return new MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder(initialCapacity);
        }
        
        /**
         * Rejects a null source list and converts each source endpoint with
         * MonitorNodeDetailStatusRegisteredSfBEndpoint.newInstance, keeping the source order.
         * Capacity is preset to the source size.
         */
        public static MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder newInstance(final NodeDetailStatusRegisteredSfBEndpointList endpointList) {
            PbArguments.checkNotNull(endpointList, "endpointList");
            final MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder builder = MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder.newInstance(endpointList.size());
            for (final NodeDetailStatusRegisteredSfBEndpoint endpoint : endpointList) {
                builder.add(MonitorNodeDetailStatusRegisteredSfBEndpoint.newInstance(endpoint));
            }
            return builder;
        }
        
        public static MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder copyOf(final Collection<MonitorNodeDetailStatusRegisteredSfBEndpoint> collection) {
            return new MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder(collection);
        }

        public static MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder copyOf(final MonitorNodeDetailStatusRegisteredSfBEndpointList source) {
            return new MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder(source);
        }

        /**
         * Reads every child store of the given store as one endpoint, in iteration order. A store
         * with no children gives an empty builder.
         */
        public static MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder builder = MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder.newInstance(store.stores().size());
            for (final PbStore endpointStore : store.stores()) {
                builder.add(MonitorNodeDetailStatusRegisteredSfBEndpoint.restore(endpointStore));
            }
            return builder;
        }
        
        private Builder() {
        }
        
        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }
        
        private Builder(final Collection<MonitorNodeDetailStatusRegisteredSfBEndpoint> collection) {
            super(collection);
        }

        private Builder(final MonitorNodeDetailStatusRegisteredSfBEndpointList source) {
            super(source);
        }

        @Override
        public MonitorNodeDetailStatusRegisteredSfBEndpoint[] toArray() {
            return list.toArray(new MonitorNodeDetailStatusRegisteredSfBEndpoint[size()]);
        }
        
        /**
         * Builds a snapshot first, so the result reflects the builder's contents at the moment of
         * the call.
         */
        public PbStore store() {
            return build().store();
        }
        
        @Override
        protected MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder copyOfImpl(final List<MonitorNodeDetailStatusRegisteredSfBEndpoint> list) {
            return MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder.copyOf(list);
        }
        
        @Override
        protected MonitorNodeDetailStatusRegisteredSfBEndpointList copyToListImpl(final ArrayList<MonitorNodeDetailStatusRegisteredSfBEndpoint> list) {
            return MonitorNodeDetailStatusRegisteredSfBEndpointList.copyOf(list);
        }
    }
    
}
