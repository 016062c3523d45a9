/*
 * List of node status entries built on PbBaseArrayList over a Guava ImmutableList, with a Builder
 * for assembling lists and restore()/store() for converting from and to an array-shaped PbStore.
 * Factories return one shared empty instance for empty input, store() appends each element's store
 * in list order, and restore() rebuilds the elements in the same order through the Builder.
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

public final class AnfeIpcxDashboardNodeStatusList extends PbBaseArrayList<AnfeIpcxDashboardNodeStatus, AnfeIpcxDashboardNodeStatusList.Builder, AnfeIpcxDashboardNodeStatusList> implements PbToStoreConvertible {

    /**
     * Shared empty list returned by of() and copyOf() whenever the input has no elements.
     */
    private static final AnfeIpcxDashboardNodeStatusList EMPTY_INSTANCE = new AnfeIpcxDashboardNodeStatusList(ImmutableList.of());

    public static AnfeIpcxDashboardNodeStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxDashboardNodeStatusList of(AnfeIpcxDashboardNodeStatus... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0)
            return getEmptyInstance();

        // ImmutableList.copyOf rejects null elements with a NullPointerException, so the array
        // must not contain nulls.
        return new AnfeIpcxDashboardNodeStatusList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxDashboardNodeStatusList copyOf(Collection<AnfeIpcxDashboardNodeStatus> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty())
            return getEmptyInstance();

        return new AnfeIpcxDashboardNodeStatusList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxDashboardNodeStatusList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AnfeIpcxDashboardNodeStatusList(ImmutableList<AnfeIpcxDashboardNodeStatus> list) {
        super(list);
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        // Array store, so element order is kept; an empty list produces an array store with no
        // items.
        PbStore.Builder builder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxDashboardNodeStatus element : this.list)
            builder.appendStore(element.store(options));

        return builder.build();
    }

    @Override
    public AnfeIpcxDashboardNodeStatus[] toArray() {
        // The array is sized exactly to size(), so List.toArray fills it and returns that same
        // array.
        return this.list.toArray(new AnfeIpcxDashboardNodeStatus[this.size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxDashboardNodeStatusList copyOfImpl(List<AnfeIpcxDashboardNodeStatus> list) {
        return new AnfeIpcxDashboardNodeStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxDashboardNodeStatus> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxDashboardNodeStatus, AnfeIpcxDashboardNodeStatusList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxDashboardNodeStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxDashboardNodeStatusList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Capacity is set to the stored item count, but the result may hold fewer elements
            // because failed items are dropped; for example five stored items with the third
            // failing give a four-element list whose later items shift down by one.
            Builder builder = newInstance(store.length());

            for (PbStore item : store.stores()) {
                try {
                    builder.add(AnfeIpcxDashboardNodeStatus.restore(item));
                }
                catch (Exception exception) {
                    // skip elements that cannot be restored
                }
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxDashboardNodeStatus> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxDashboardNodeStatusList source) {
            super(source);
        }

        @Override
        public AnfeIpcxDashboardNodeStatus[] toArray() {
            return this.list.toArray(new AnfeIpcxDashboardNodeStatus[this.size()]);
        }

        /**
         * Converts through build(), so a builder stores the same array its built list would.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxDashboardNodeStatus> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxDashboardNodeStatusList copyToListImpl(ArrayList<AnfeIpcxDashboardNodeStatus> list) {
            return AnfeIpcxDashboardNodeStatusList.copyOf(list);
        }
    }
}
