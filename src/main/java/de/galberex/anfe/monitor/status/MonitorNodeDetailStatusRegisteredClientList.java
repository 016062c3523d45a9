/*
 * An immutable list of monitor registered-client statuses that can be written to and read back
 * from a PbStore. Lists come from copyOf, the shared empty instance, or the nested Builder. store
 * writes each element's own store at an index-based address, while restore turns each child store
 * back into an element through a Builder. Builder can also wrap every entry of a
 * NodeDetailStatusRegisteredClientList, and the overridden base-class hooks convert between list
 * and builder.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.NodeDetailStatusRegisteredClient;
import de.galberex.anynodemon.status.NodeDetailStatusRegisteredClientList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MonitorNodeDetailStatusRegisteredClientList extends PbBaseArrayList<MonitorNodeDetailStatusRegisteredClient,
        MonitorNodeDetailStatusRegisteredClientList.Builder, MonitorNodeDetailStatusRegisteredClientList> {

    /**
     * Shared by getEmptyInstance and by copyOf on empty input, so empty results do not allocate.
     */
    private static final MonitorNodeDetailStatusRegisteredClientList EMPTY_INSTANCE =
            new MonitorNodeDetailStatusRegisteredClientList(ImmutableList.of());

    public static MonitorNodeDetailStatusRegisteredClientList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static MonitorNodeDetailStatusRegisteredClientList copyOf(Collection<MonitorNodeDetailStatusRegisteredClient> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // An empty collection yields the shared instance. Otherwise ImmutableList.copyOf takes a
        // snapshot, so later changes to the collection don't reach this list, and null elements
        // throw NullPointerException.
        if (collection.isEmpty()) return getEmptyInstance();
        return new MonitorNodeDetailStatusRegisteredClientList(ImmutableList.copyOf(collection));
    }

    public static MonitorNodeDetailStatusRegisteredClientList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private MonitorNodeDetailStatusRegisteredClientList(ImmutableList<MonitorNodeDetailStatusRegisteredClient> list) {
        super(list);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (MonitorNodeDetailStatusRegisteredClient registeredClient : list) {
            // Each address is built from the element's position and the list size. For example, a
            // three-element list uses fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), registeredClient.store());
        }
        return storeBuilder.build();
    }

    @Override
    public MonitorNodeDetailStatusRegisteredClient[] toArray() {
        // Sizing the array to size() lets toArray fill it in place rather than allocating another.
        return list.toArray(new MonitorNodeDetailStatusRegisteredClient[size()]);
    }

    @Override
    public String toString() {
        // Every call serializes the whole list through store(), so the cost grows with the list
        // size.
        return store().toString();
    }

    @Override
    protected MonitorNodeDetailStatusRegisteredClientList copyOfImpl(List<MonitorNodeDetailStatusRegisteredClient> list) {
        // Unlike the static copyOf, this allocates a new instance even for an empty list.
        return new MonitorNodeDetailStatusRegisteredClientList(ImmutableList.copyOf(list));
    }

    @Override
    protected MonitorNodeDetailStatusRegisteredClientList.Builder copyToBuilderImpl(ImmutableList<MonitorNodeDetailStatusRegisteredClient> list) {
        return new MonitorNodeDetailStatusRegisteredClientList.Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<MonitorNodeDetailStatusRegisteredClient,
            MonitorNodeDetailStatusRegisteredClientList, MonitorNodeDetailStatusRegisteredClientList.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder newInstance(NodeDetailStatusRegisteredClientList registeredClientList) {
            PbArguments.checkNotNull(registeredClientList, "registeredClientList");
            // The builder is presized to the source size, and each source element is wrapped by
            // MonitorNodeDetailStatusRegisteredClient.newInstance in iteration order.
            Builder builder = newInstance(registeredClientList.size());
            for (NodeDetailStatusRegisteredClient registeredClient : registeredClientList) {
                builder.add(MonitorNodeDetailStatusRegisteredClient.newInstance(registeredClient));
            }
            return builder;
        }

        public static Builder copyOf(Collection<MonitorNodeDetailStatusRegisteredClient> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(MonitorNodeDetailStatusRegisteredClientList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Capacity matches the number of child stores. Each child is restored and added in the
            // order store.stores() iterates.
            Builder builder = newInstance(store.stores().size());
            for (PbStore statusStore : store.stores()) {
                builder.add(MonitorNodeDetailStatusRegisteredClient.restore(statusStore));
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<MonitorNodeDetailStatusRegisteredClient> collection) {
            super(collection);
        }

        private Builder(MonitorNodeDetailStatusRegisteredClientList source) {
            super(source);
        }

        @Override
        public MonitorNodeDetailStatusRegisteredClient[] toArray() {
            return list.toArray(new MonitorNodeDetailStatusRegisteredClient[size()]);
        }

        public PbStore store() {
            // Builds a fresh immutable list on every call and serializes that snapshot.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<MonitorNodeDetailStatusRegisteredClient> list) {
            // Delegates to copyOf(Collection), which copies the given list into a new builder.
            return copyOf(list);
        }

        @Override
        protected MonitorNodeDetailStatusRegisteredClientList copyToListImpl(ArrayList<MonitorNodeDetailStatusRegisteredClient> list) {
            // Routes through the static copyOf, so an empty builder produces the shared empty
            // instance.
            return MonitorNodeDetailStatusRegisteredClientList.copyOf(list);
        }
    }
}
