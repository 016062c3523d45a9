package de.galberex.xzwo.res;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A resource directory entry list.
 *
 */
public final class ResDirectoryEntryMap extends PbBaseTreeMap<ResNameComponent, ResDirectoryEntry, ResDirectoryEntryMap.Builder, ResDirectoryEntryMap> {

    /**
     * Shared empty map, also returned by copyOf for any empty input.
     */
    private static final ResDirectoryEntryMap EMPTY_INSTANCE = new ResDirectoryEntryMap(ImmutableSortedMap.of());

    /**
     * Gets an empty {@link ResDirectoryEntryMap} instance.
     *
     * @return an empty {@link ResDirectoryEntryMap} instance
     */
    public static ResDirectoryEntryMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new {@link ResDirectoryEntryMap} instance as a copy of an existing {@link SortedMap} instance.
     *
     * @param map the {@link SortedMap} instance to copy the data from
     * @return the created {@link ResDirectoryEntryMap} instance
     */
    public static ResDirectoryEntryMap copyOf(final SortedMap<ResNameComponent, ResDirectoryEntry> map) {
        PbArguments.checkNotNull(map, "map");

        // Empty input gives the shared empty instance instead of a new object.
        return map.isEmpty() ? getEmptyInstance() : new ResDirectoryEntryMap(ImmutableSortedMap.copyOfSorted(map));
    }

    /**
     * Restores a {@link ResDirectoryEntryMap} instance from a {@link PbStore}.
     *
     * @param store the store
     * @return the restored {@link ResDirectoryEntryMap} instance
     */
    public static ResDirectoryEntryMap restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private ResDirectoryEntryMap(final ImmutableSortedMap<ResNameComponent, ResDirectoryEntry> map) {
        super(map);
    }

    /**
     * Gets a {@link PbStore} instance representing this object.
     *
     * @return a {@link PbStore} instance
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;

        // The map is sorted, so entries get indices in key order and the output is deterministic.
        for (final Map.Entry<ResNameComponent, ResDirectoryEntry> entry : entrySet()) {
            final PbStore.Builder subStoreBuilder = PbStore.Builder.newInstance();
            subStoreBuilder.setValue("nc", entry.getKey());
            subStoreBuilder.setStore("entry", entry.getValue().store());

            // The total size is passed along with the index, presumably so the address can be
            // derived from both; for example, 3 entries get indices 0, 1 and 2.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), subStoreBuilder.build());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected ResDirectoryEntryMap copyOfImpl(final ImmutableSortedMap<ResNameComponent, ResDirectoryEntry> map) {
        return new ResDirectoryEntryMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<ResNameComponent, ResDirectoryEntry> map) {
        return new Builder(map);
    }

    /**
     * A builder class for {@link ResDirectoryEntryMap} instances.
     */
    public static final class Builder extends PbBaseTreeMap.Builder<ResNameComponent, ResDirectoryEntry, ResDirectoryEntryMap, Builder> {

        /**
         * Creates a new/empty {@link ResDirectoryEntryMap.Builder} instance.
         *
         * @return the created/empty {@link ResDirectoryEntryMap.Builder} instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@link ResDirectoryEntryMap.Builder} instance as a copy of an existing {@link SortedMap} instance.
         *
         * @param map the {@link SortedMap} instance to copy the data from
         * @return the created {@link ResDirectoryEntryMap.Builder} instance
         */
        public static Builder copyOf(final SortedMap<ResNameComponent, ResDirectoryEntry> map) {
            return new Builder(map);
        }

        /**
         * Creates a new {@link ResDirectoryEntryMap.Builder} instance as a copy of an existing {@link ResDirectoryEntryMap} instance.
         *
         * @param source the {@link ResDirectoryEntryMap} instance to copy the data from
         * @return the created {@link ResDirectoryEntryMap.Builder} instance
         */
        public static Builder copyOf(final ResDirectoryEntryMap source) {
            return new Builder(source);
        }

        /**
         * Restores a {@link ResDirectoryEntryMap.Builder} instance from a {@link PbStore}.
         *
         * @param store the store
         * @return the restored {@link ResDirectoryEntryMap.Builder} instance
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Sub-store addresses are ignored on restore; only the contents give each key and
            // entry.
            for (final PbStore subStore : store.stores()) {
                final PbOptional<ResNameComponent> resNameComponent = ResNameComponent.fromString(subStore.getValue("nc"));
                if (!resNameComponent.isPresent()) {
                    // Sub-stores without a readable name component are skipped silently.
                    continue;
                }

                final PbOptional<PbStore> resDirectoryEntryStore = subStore.getStore("entry");
                if (!resDirectoryEntryStore.isPresent()) {
                    // Entries without an entry store are skipped as well, so a damaged element is
                    // lost rather than failing the restore.
                    continue;
                }

                // A repeated name component replaces the earlier entry.
                builder.put(resNameComponent.get(), ResDirectoryEntry.restore(resDirectoryEntryStore.get()));
            }

            return builder;
        }

        private Builder() {}

        private Builder(final SortedMap<ResNameComponent, ResDirectoryEntry> map) {
            super(map);
        }

        private Builder(final ResDirectoryEntryMap source) {
            super(source);
        }

        /**
         * Gets a new {@link PbStore} instance representing the {@link ResDirectoryEntryMap} instance with the current properties.
         *
         * @return a new {@link PbStore} instance
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected ResDirectoryEntryMap copyOfImpl(final TreeMap<ResNameComponent, ResDirectoryEntry> map) {
            // Built through copyOf so an empty builder yields the shared empty instance.
            return ResDirectoryEntryMap.copyOf(map);
        }
    }
}
