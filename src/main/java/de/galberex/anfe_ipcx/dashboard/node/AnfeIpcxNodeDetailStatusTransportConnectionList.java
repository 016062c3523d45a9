/*
 * Immutable list of transport connection entries for a node detail status, paired with a mutable
 * Builder that produces it. Instances come from of, copyOf or restore, and empty inputs share one
 * cached instance. store writes each element's own store, in list order, into an array-shaped
 * PbStore. restore reads such a store back through the Builder, one element per sub-store, and
 * toString reuses the store path with the to-string options.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxNodeDetailStatusTransportConnectionList extends PbBaseArrayList<AnfeIpcxNodeDetailStatusTransportConnection, AnfeIpcxNodeDetailStatusTransportConnectionList.Builder, AnfeIpcxNodeDetailStatusTransportConnectionList> implements PbToStoreConvertible {
    /**
     * Shared result for every empty input to of and copyOf, so empty lists are not allocated anew.
     */
    private static final AnfeIpcxNodeDetailStatusTransportConnectionList EMPTY_INSTANCE = new AnfeIpcxNodeDetailStatusTransportConnectionList(ImmutableList.of());

    public static AnfeIpcxNodeDetailStatusTransportConnectionList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null array is rejected by the check, and a zero-length array returns the shared empty
     * instance. Otherwise the elements are copied, so later changes to the caller's array do not
     * reach the list, and ImmutableList.copyOf throws on a null element.
     */
    public static AnfeIpcxNodeDetailStatusTransportConnectionList of(AnfeIpcxNodeDetailStatusTransportConnection... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        return new AnfeIpcxNodeDetailStatusTransportConnectionList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxNodeDetailStatusTransportConnectionList copyOf(Collection<AnfeIpcxNodeDetailStatusTransportConnection> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxNodeDetailStatusTransportConnectionList(ImmutableList.copyOf(collection));
    }

    /**
     * Goes through Builder.restore, so sub-stores that fail to restore are left out rather than
     * failing the whole call.
     */
    public static AnfeIpcxNodeDetailStatusTransportConnectionList restore(PbStore store) {
        return AnfeIpcxNodeDetailStatusTransportConnectionList.Builder.restore(store).build();
    }

    private AnfeIpcxNodeDetailStatusTransportConnectionList(ImmutableList<AnfeIpcxNodeDetailStatusTransportConnection> list) {
        super(list);
    }

    /**
     * Each element stores itself with the same options, giving one sub-store per element in list
     * order, which is the layout Builder.restore reads.
     */
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (AnfeIpcxNodeDetailStatusTransportConnection element : list) {
            storeBuilder.appendStore(element.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxNodeDetailStatusTransportConnection[] toArray() {
        // The array is sized to the list and typed to the element class, so callers get no
        // Object[] back.
        return list.toArray(new AnfeIpcxNodeDetailStatusTransportConnection[size()]);
    }

    @Override
    public String toString() {
        // The text is the store built with the to-string options, so it mirrors the structure that
        // store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxNodeDetailStatusTransportConnectionList copyOfImpl(List<AnfeIpcxNodeDetailStatusTransportConnection> list) {
        return new AnfeIpcxNodeDetailStatusTransportConnectionList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxNodeDetailStatusTransportConnection> list) {
        return new AnfeIpcxNodeDetailStatusTransportConnectionList.Builder(list);
    }

    /**
     * copyToListImpl goes through the outer copyOf, so an empty ArrayList yields the shared empty
     * instance.
     */
    public final static class Builder extends PbBaseArrayList.Builder<AnfeIpcxNodeDetailStatusTransportConnection, AnfeIpcxNodeDetailStatusTransportConnectionList, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxNodeDetailStatusTransportConnection> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxNodeDetailStatusTransportConnectionList source) {
            return new Builder(source);
        }

        /**
         * The builder is sized to the store's length, then one connection is restored per
         * sub-store. A sub-store whose restore throws is skipped, so three sub-stores with one bad
         * entry give a builder of two elements.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance(store.length());
            for (PbStore subStore : store.stores()) {
                try {
                    builder.add(AnfeIpcxNodeDetailStatusTransportConnection.restore(subStore));
                } catch (Exception e) {
                    // not restorable
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxNodeDetailStatusTransportConnection> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxNodeDetailStatusTransportConnectionList source) {
            super(source);
        }

        @Override
        public AnfeIpcxNodeDetailStatusTransportConnection[] toArray() {
            return list.toArray(new AnfeIpcxNodeDetailStatusTransportConnection[size()]);
        }

        public PbStore store(PbStoreOptions options) {
            // Stores an immutable snapshot, so the output matches what the built list would write.
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxNodeDetailStatusTransportConnection> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxNodeDetailStatusTransportConnectionList copyToListImpl(ArrayList<AnfeIpcxNodeDetailStatusTransportConnection> list) {
            return AnfeIpcxNodeDetailStatusTransportConnectionList.copyOf(list);
        }
    }
}
