package de.galberex.xzwo.cs.object;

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
 * A {@link SortedMap map} between {@link CsObjectRecordName}s and {@link Boolean}s.
 */
public final class CsObjectRecordNameToBooleanMap extends
                                         PbBaseTreeMap<CsObjectRecordName, Boolean, CsObjectRecordNameToBooleanMap.Builder, CsObjectRecordNameToBooleanMap> {
    /**
     * The empty instance.
     */
    private static final CsObjectRecordNameToBooleanMap EMPTY_INSTANCE = new CsObjectRecordNameToBooleanMap(ImmutableSortedMap.of());

    /**
     * Returns the empty instance.
     *
     * @return Empty instance.
     */
    public static CsObjectRecordNameToBooleanMap getEmptyInstance() {
        // Shared by every empty result of copyOf and build.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a new instance.
     *
     * @param map Values.
     * @return New instance.
     */
    public static CsObjectRecordNameToBooleanMap copyOf(final SortedMap<CsObjectRecordName, Boolean> map) {
        PbArguments.checkNotNull(map, "map");

        // An empty input returns the shared empty instance; otherwise the sorted map is copied,
        // keeping its comparator.
        return map.isEmpty() ? getEmptyInstance() : new CsObjectRecordNameToBooleanMap(ImmutableSortedMap.copyOfSorted(map));
    }

    /**
     * Returns a new instance.
     *
     * @param store Store.
     * @return New instance.
     */
    public static CsObjectRecordNameToBooleanMap restore(final PbStore store) {
        // Entries without a readable boolean or name are dropped, so a partly broken store still
        // yields a map.
        return Builder.restore(store).build();
    }

    /**
     * Private constructor for internal use only.
     *
     * @param map Map.
     */
    private CsObjectRecordNameToBooleanMap(final ImmutableSortedMap<CsObjectRecordName, Boolean> map) {
        super(map);
    }

    /**
     * Returns the store representation.
     *
     * @return Store representation.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (final Map.Entry<CsObjectRecordName, Boolean> entry : entrySet()) {
            // The key's string form is the address, matching the fromString call restore uses on
            // addresses.
            storeBuilder.setValueBool(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Uses the store form, so the text shows each name with its boolean value.
        return store().toString();
    }

    @Override
    protected CsObjectRecordNameToBooleanMap copyOfImpl(final ImmutableSortedMap<CsObjectRecordName, Boolean> map) {
        return new CsObjectRecordNameToBooleanMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<CsObjectRecordName, Boolean> map) {
        return new Builder(map);
    }

    public static final class Builder extends
                                      PbBaseTreeMap.Builder<CsObjectRecordName, Boolean, CsObjectRecordNameToBooleanMap, Builder> {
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
        public static Builder copyOf(final SortedMap<CsObjectRecordName, Boolean> map) {
            return new Builder(map);
        }

        /**
         * Returns a new instance.
         *
         * @param source Source.
         * @return New instance.
         */
        public static Builder copyOf(final CsObjectRecordNameToBooleanMap source) {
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

            // Starts empty; an entry is added only when both its boolean and its name parse.
            final Builder builder = newInstance();

            for (final PbStore.Entry entry : store.entries()) {
                // The boolean is checked first, so an entry without a boolean is skipped before
                // its address is parsed.
                final PbOptional<Boolean> booleanOpt = entry.getValueAsBool();

                if (!booleanOpt.isPresent()) {
                    continue;
                }

                // Address parsing may fail for text that is not a valid record name; such entries
                // are skipped, not raised.
                final PbOptional<CsObjectRecordName> nameOpt = CsObjectRecordName.fromString(entry.getAddress().toString());

                if (!nameOpt.isPresent()) {
                    continue;
                }

                // A repeated name keeps the last value read from the store.
                builder.put(nameOpt.get(), booleanOpt.get());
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
        private Builder(final SortedMap<CsObjectRecordName, Boolean> map) {
            super(map);
        }

        /**
         * Private constructor for internal use only.
         *
         * @param source Source,
         */
        private Builder(final CsObjectRecordNameToBooleanMap source) {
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
        protected CsObjectRecordNameToBooleanMap copyOfImpl(final TreeMap<CsObjectRecordName, Boolean> map) {
            // Goes through copyOf so an empty builder yields the shared empty instance.
            return CsObjectRecordNameToBooleanMap.copyOf(map);
        }
    }
}
