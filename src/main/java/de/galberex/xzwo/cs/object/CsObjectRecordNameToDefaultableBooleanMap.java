package de.galberex.xzwo.cs.object;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Sorted map between {@link CsObjectRecordName}s and {@link PbDefaultable} {@link Boolean}s.
 */
public final class CsObjectRecordNameToDefaultableBooleanMap extends PbBaseTreeMap<CsObjectRecordName, PbDefaultable<Boolean>, CsObjectRecordNameToDefaultableBooleanMap.Builder, CsObjectRecordNameToDefaultableBooleanMap> {
    /**
     * The empty instance.
     */
    private static final CsObjectRecordNameToDefaultableBooleanMap EMPTY_INSTANCE = new CsObjectRecordNameToDefaultableBooleanMap(
        ImmutableSortedMap.of());

    /**
     * Returns the empty instance.
     *
     * @return Empty instance.
     */
    public static CsObjectRecordNameToDefaultableBooleanMap getEmptyInstance() {
        // Shared by every empty result of copyOf and build.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a new instance.
     *
     * @param map Values.
     * @return New instance.
     */
    public static CsObjectRecordNameToDefaultableBooleanMap copyOf(final SortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
        // Check arguments.
        PbArguments.checkNotNull(map, "map");

        // An empty input returns the shared empty instance; otherwise the sorted map is copied,
        // keeping its comparator.
        return (map.isEmpty()) ? getEmptyInstance() : new CsObjectRecordNameToDefaultableBooleanMap(
            ImmutableSortedMap.copyOfSorted(map));
    }

    /**
     * Returns a new instance.
     *
     * @param store Store.
     * @return New instance.
     */
    public static CsObjectRecordNameToDefaultableBooleanMap restore(final PbStore store) {
        // Entries with an unreadable name are dropped; entries with an unreadable boolean are kept
        // as defaults.
        return Builder.restore(store).build();
    }


    /**
     * Private constructor for internal use only.
     *
     * @param map Data.
     */
    private CsObjectRecordNameToDefaultableBooleanMap(final ImmutableSortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
        // Caller passes an immutable map, so no further copy is made here.
        super(map);
    }

    /**
     * Returns the store representation.
     *
     * @return Store representation.
     */
    public PbStore store() {
        // Create store builder.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Iterate over entries.
        for (final Map.Entry<CsObjectRecordName, PbDefaultable<Boolean>> entry : entrySet()) {
            // Check for default.
            if (!entry.getValue().isDefault()) {
                // Set value.
                storeBuilder.setValueBool(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue().get());
            }
        }

        // Return store.
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Uses the store form, so default entries do not appear in the text.
        return store().toString();
    }

    @Override
    protected CsObjectRecordNameToDefaultableBooleanMap copyOfImpl(final ImmutableSortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
        // Caller passes an immutable map, so no further copy is made here.
        return new CsObjectRecordNameToDefaultableBooleanMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
        return new Builder(map);
    }

    /**
     * The builder for building {@link CsObjectRecordNameToDefaultableBooleanMap CsObjectRecordNameToDefaultableBooleanMaps}.
     */
    public static final class Builder extends PbBaseTreeMap.Builder<CsObjectRecordName, PbDefaultable<Boolean>, CsObjectRecordNameToDefaultableBooleanMap, Builder> {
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
        public static Builder copyOf(final SortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
            return new Builder(map);
        }

        /**
         * Returns a new instance.
         *
         * @param source Source.
         * @return New instance.
         */
        public static Builder copyOf(final CsObjectRecordNameToDefaultableBooleanMap source) {
            return new Builder(source);
        }

        /**
         * Returns a builder restored from the store; entries without a boolean value become defaults.
         *
         * @param store Store.
         * @return Data or empty.
         */
        public static Builder restore(final PbStore store) {
            // Check arguments.
            PbArguments.checkNotNull(store, "store");

            // Create map builder.
            final Builder builder = newInstance();

            // Iterate over store entries.
            for (final PbStore.Entry entry : store.entries()) {
                // Not checked here: an absent boolean is kept and becomes a default value below.
                final PbOptional<Boolean> booleanOpt = entry.getValueAsBool();
                // Only the name decides whether an entry is kept; an unreadable address skips it.
                final PbOptional<CsObjectRecordName> nameOpt = CsObjectRecordName.fromString(entry.getAddress().toString());

                // Check if name is present.
                if (!nameOpt.isPresent()) {
                    continue;
                }

                // A default entry is not written back by store, so it does not survive a store and
                // restore round trip.
                builder.put(nameOpt.get(), PbDefaultable.ofOptional(booleanOpt));
            }

            return builder;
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
        private Builder(final SortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
            super(map);
        }

        /**
         * Private constructor for internal use only.
         *
         * @param source Source,
         */
        private Builder(final CsObjectRecordNameToDefaultableBooleanMap source) {
            super(source);
        }

        /**
         * Returns the store representation.
         *
         * @return Store representation.
         */
        public PbStore store() {
            // Builds an immutable copy first, so default entries are dropped from the store form
            // here too.
            return build().store();
        }

        @Override
        protected CsObjectRecordNameToDefaultableBooleanMap copyOfImpl(final TreeMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
            // Goes through copyOf so an empty builder yields the shared empty instance.
            return CsObjectRecordNameToDefaultableBooleanMap.copyOf(map);
        }
    }
}
