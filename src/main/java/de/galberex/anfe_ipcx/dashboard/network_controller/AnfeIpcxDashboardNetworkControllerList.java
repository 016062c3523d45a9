/*
 * Immutable list of network-controller entries backed by a Guava ImmutableList, with a nested
 * Builder; both extend PbBaseArrayList and override its copy hooks to create instances of these
 * concrete types. Empty input to of or copyOf returns the one shared empty instance. store writes
 * an array store with one sub-store per element in list order. restore reads each sub-store back
 * through AnfeIpcxDashboardNetworkController.restore and drops any element whose restore throws.
 */
package de.galberex.anfe_ipcx.dashboard.network_controller;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDashboardNetworkControllerList
        extends
        PbBaseArrayList<AnfeIpcxDashboardNetworkController, AnfeIpcxDashboardNetworkControllerList.Builder, AnfeIpcxDashboardNetworkControllerList>
        implements
        PbToStoreConvertible {
    public static AnfeIpcxDashboardNetworkControllerList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxDashboardNetworkControllerList of(AnfeIpcxDashboardNetworkController... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf copies the array, so later writes to the caller's array do not
        // affect the list; a null element makes it throw NullPointerException.
        return new AnfeIpcxDashboardNetworkControllerList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxDashboardNetworkControllerList copyOf(Collection<AnfeIpcxDashboardNetworkController> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // Copied the same way, so the list does not follow later changes to the collection, and
        // null elements throw.
        return new AnfeIpcxDashboardNetworkControllerList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxDashboardNetworkControllerList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Private so instances come only from the factories, which already wrap the elements in an
     * ImmutableList.
     */
    private AnfeIpcxDashboardNetworkControllerList(ImmutableList<AnfeIpcxDashboardNetworkController> list) {
        super(list);
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        // An array store, with elements appended in list order and each element stored with the
        // same options.
        PbStore.Builder builder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxDashboardNetworkController element : list) {
            builder.appendStore(element.store(options));
        }

        return builder.build();
    }

    @Override
    public AnfeIpcxDashboardNetworkController[] toArray() {
        // Passes an array of exactly size() elements, so that array itself is filled and returned
        // with the element type rather than Object.
        return list.toArray(new AnfeIpcxDashboardNetworkController[size()]);
    }

    @Override
    protected AnfeIpcxDashboardNetworkControllerList copyOfImpl(List<AnfeIpcxDashboardNetworkController> list) {
        // Always builds a new instance, even for an empty list, unlike copyOf, which returns the
        // shared empty instance.
        return new AnfeIpcxDashboardNetworkControllerList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxDashboardNetworkController> list) {
        return new Builder(list);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder
            extends
            PbBaseArrayList.Builder<AnfeIpcxDashboardNetworkController, AnfeIpcxDashboardNetworkControllerList, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxDashboardNetworkController> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxDashboardNetworkControllerList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Presized to the number of stored entries; skipped entries just leave that capacity
            // unused.
            final Builder builder = newInstance(store.length());

            for (PbStore subStore : store.stores()) {
                try {
                    // Any exception while restoring one entry drops only that entry, so the result
                    // can be shorter than the store and no error is reported.
                    builder.add(AnfeIpcxDashboardNetworkController.restore(subStore));
                } catch (Exception exception) {
                    // Skip elements that cannot be restored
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

        private Builder(Collection<AnfeIpcxDashboardNetworkController> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxDashboardNetworkControllerList source) {
            super(source);
        }

        @Override
        public AnfeIpcxDashboardNetworkController[] toArray() {
            return list.toArray(new AnfeIpcxDashboardNetworkController[size()]);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxDashboardNetworkController> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxDashboardNetworkControllerList copyToListImpl(ArrayList<AnfeIpcxDashboardNetworkController> list) {
            // Goes through the outer copyOf, so building an empty builder yields the shared empty
            // instance.
            return AnfeIpcxDashboardNetworkControllerList.copyOf(list);
        }
    }

    private static final AnfeIpcxDashboardNetworkControllerList EMPTY_INSTANCE = new AnfeIpcxDashboardNetworkControllerList(ImmutableList
        .of());
}
