package de.galberex.xzwo.cs.object;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A {@link SortedMap map} between {@link CsObjectRecordName}s and {@link CsObjectRecordName}s.
 */
public final class CsObjectRecordNameMap extends
                                         PbBaseTreeMap<CsObjectRecordName, CsObjectRecordName, CsObjectRecordNameMap.Builder, CsObjectRecordNameMap> {
    /**
     * The empty instance.
     */
    private static final CsObjectRecordNameMap EMPTY_INSTANCE = new CsObjectRecordNameMap(ImmutableSortedMap.of());

    /**
     * Returns the empty instance.
     *
     * @return Empty instance.
     */
    public static CsObjectRecordNameMap getEmptyInstance() {
        // Shared by every empty result of copyOf and build, so empty maps never allocate a new
        // instance.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a new instance.
     *
     * @param map Values.
     * @return New instance.
     */
    public static CsObjectRecordNameMap copyOf(final SortedMap<CsObjectRecordName, CsObjectRecordName> map) {
        PbArguments.checkNotNull(map, "map");

        // An empty input returns the shared empty instance; otherwise the sorted map is copied, so
        // later changes to the argument do not reach this map.
        return map.isEmpty() ? getEmptyInstance() : new CsObjectRecordNameMap(ImmutableSortedMap.copyOfSorted(map));
    }

    /**
     * Returns a new instance.
     *
     * @param store Store.
     * @return New instance.
     */
    public static CsObjectRecordNameMap restore(final PbStore store) {
        // Entries whose value is not a readable record name are dropped, so a partly broken store
        // still yields a map.
        return Builder.restore(store).build();
    }

    /**
     * Private constructor for internal use only.
     *
     * @param map Map.
     */
    private CsObjectRecordNameMap(final ImmutableSortedMap<CsObjectRecordName, CsObjectRecordName> map) {
        super(map);
    }

    /**
     * Returns the store representation.
     *
     * @return Store representation.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (final Map.Entry<CsObjectRecordName, CsObjectRecordName> entry : entrySet()) {
            // Each key becomes the store address and its value the stored value, so restore reads
            // keys from addresses and values from values.
            storeBuilder.setValue(entry.getKey().asStoreAddress(), entry.getValue());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Uses the store form, so two maps with the same entries print the same text.
        return store().toString();
    }

    @Override
    protected CsObjectRecordNameMap copyOfImpl(final ImmutableSortedMap<CsObjectRecordName, CsObjectRecordName> map) {
        return new CsObjectRecordNameMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<CsObjectRecordName, CsObjectRecordName> map) {
        return new Builder(map);
    }

    public static final class Builder extends
                                      PbBaseTreeMap.Builder<CsObjectRecordName, CsObjectRecordName, CsObjectRecordNameMap, Builder> {
        /**
         * Returns a new instance.
         *
         * @return New instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new instance.
         *
         * @param map Values.
         * @return New instance.
         */
        public static Builder copyOf(final SortedMap<CsObjectRecordName, CsObjectRecordName> map) {
            return new Builder(map);
        }

        /**
         * Returns a new instance.
         *
         * @param source Source.
         * @return New instance.
         */
        public static Builder copyOf(final CsObjectRecordNameMap source) {
            return new Builder(source);
        }

        /**
         * Returns a builder restored from the store, skipping entries that cannot be read.
         *
         * @param store Store.
         * @return Data or empty.
         */
        public static Builder restore(final PbStore store) {
            // Check arguments.
            PbArguments.checkNotNull(store, "store");

            // Starts empty; only entries that pass the value check below are added.
            final Builder methodsBuilder = newInstance();

            for (final PbStore.Entry entry : store.entries()) {
                // The value is parsed first because an unreadable value skips the whole entry
                // before the address is used.
                final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(entry.getOptionalValue());

                if (!value.isPresent()) {
                    continue;
                }

                // The address is not checked here, unlike the value; a malformed address depends
                // on newInstance to accept or reject it.
                final CsObjectRecordName name = CsObjectRecordName.newInstance(entry.getAddress());

                // Entries come from the store in its own order; the sorted builder orders keys,
                // and a repeated key keeps the last value put.
                methodsBuilder.put(name, value.get());
            }

            return methodsBuilder;
        }

        /**
         * Private constructor for internal use only.
         */
        private Builder() {
        }

        /**
         * Private constructor for internal use only.
         *
         * @param map Data.
         */
        private Builder(final SortedMap<CsObjectRecordName, CsObjectRecordName> map) {
            super(map);
        }

        /**
         * Private constructor for internal use only.
         *
         * @param source Source,
         */
        private Builder(final CsObjectRecordNameMap source) {
            super(source);
        }

        /**
         * Returns the store representation.
         *
         * @return Store representation.
         */
        public PbStore store() {
            // Builds an immutable copy first, so the store reflects the builder's contents at this
            // moment only.
            return build().store();
        }

        @Override
        protected CsObjectRecordNameMap copyOfImpl(final TreeMap<CsObjectRecordName, CsObjectRecordName> map) {
            // Goes through copyOf so an empty builder yields the shared empty instance.
            return CsObjectRecordNameMap.copyOf(map);
        }
    }
}
