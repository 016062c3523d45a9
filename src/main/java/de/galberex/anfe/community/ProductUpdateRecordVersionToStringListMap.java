package de.galberex.anfe.community;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class represents an immutable typesafe sorted map. You can store all records for {@link ProductUpdateVersion}s
 * of product update record sub product as keys and {@link StringList}s of records sorted by {@link String} as values.
 * In addition this class is serializable to a {@link Store} object.
 */
public final class ProductUpdateRecordVersionToStringListMap
        extends PbBaseTreeMap<ProductUpdateVersion, PbStringList, ProductUpdateRecordVersionToStringListMap.Builder, ProductUpdateRecordVersionToStringListMap> {

    // ---- Constants -------------------------------------------------------------------------------------------------

    private static final ProductUpdateRecordVersionToStringListMap EMPTY_INSTANCE =
            new ProductUpdateRecordVersionToStringListMap(ImmutableSortedMap.of());

    // ---- Factories ------------------------------------------------------------------------------------------------

    /**
     * Returns an empty {@link ProductUpdateRecordVersionToStringListMap}. This method will not create new
     * {@link ProductUpdateRecordVersionToStringListMap} object instances.
     *
     * @return empty {@link ProductUpdateRecordVersionToStringListMap} object
     */
    public static ProductUpdateRecordVersionToStringListMap getEmptyInstance() {
        // The same shared instance is returned on every call, so an empty map can be compared by
        // identity with this one.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a {@link ProductUpdateRecordVersionToStringListMap} containing the specified content.
     *
     * @param map content to which the {@link ProductUpdateRecordVersionToStringListMap} will be initialized
     *
     * @return {@link ProductUpdateRecordVersionToStringListMap}
     */
    public static ProductUpdateRecordVersionToStringListMap copyOf(SortedMap<ProductUpdateVersion, PbStringList> map) {
        // A null map is rejected before the empty check below.
        PbArguments.checkNotNull(map, "map");

        // An empty input map is never wrapped in a new object; every empty result is the shared
        // empty instance.
        if (map.isEmpty()) {
            return getEmptyInstance();
        }

        // The copy keeps the source map's comparator as well as its order.
        return new ProductUpdateRecordVersionToStringListMap(ImmutableSortedMap.copyOfSorted(map));
    }

    /**
     * Restores a {@link ProductUpdateRecordVersionToStringListMap} from a {@link Store} object.
     *
     * @param store store object
     *
     * @return {@link ProductUpdateRecordVersionToStringListMap}
     */
    public static ProductUpdateRecordVersionToStringListMap restore(PbStore store) {
        // Entries with unparsable addresses are dropped by the builder.
        return Builder.restore(store).build();
    }

    // ---- Object life circle ---------------------------------------------------------------------------------------

    private ProductUpdateRecordVersionToStringListMap(ImmutableSortedMap<ProductUpdateVersion, PbStringList> map) {
        // Only the factories and the base class create instances, so every instance holds an
        // immutable copy.
        super(map);
    }

    // ---- Business methods -----------------------------------------------------------------------------------------

    /**
     * Serializes this object to a {@link Store} object. The empty version is stored with the address
     * <code>"none"</code>; in all other versions every <code>'.'</code> is replaced by <code>'_'</code>.
     *
     * @return {@link Store} object
     */
    public PbStore store() {
        // Entries are written in ascending version order, so the empty version, whose numbers are
        // all -1, comes first.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (Map.Entry<ProductUpdateVersion, PbStringList> entry : entrySet()) {
            String version = entry.getKey().toString();
            // The empty version has an empty string form, which cannot serve as an address, so it
            // is written under the name "none".
            if (version.isEmpty()) {
                version = "none";
            } else {
                // Dots are replaced here and turned back in restore; for example, 5.2.x is stored
                // under the address 5_2_x.
                version = version.replace('.', '_');
            }

            storeBuilder.setStore(PbStoreAddress.newInstance(version), entry.getValue().store());
        }

        return storeBuilder.build();
    }

    /**
     * Returns the {@link String} representation of the {@link Store} object of this map.
     *
     * @return {@link String} representation of this object
     */
    @Override
    public String toString() {
        // The text form is the same as the stored form.
        return store().toString();
    }

    // ---- Abstract methods -----------------------------------------------------------------------------------------

    @Override
    protected ProductUpdateRecordVersionToStringListMap copyOfImpl(
            ImmutableSortedMap<ProductUpdateVersion, PbStringList> map) {
        // The base class has already produced an immutable sorted map here, so it is wrapped
        // without a further copy.
        return new ProductUpdateRecordVersionToStringListMap(map);
    }

    @Override
    protected ProductUpdateRecordVersionToStringListMap.Builder copyToBuilderImpl(
            ImmutableSortedMap<ProductUpdateVersion, PbStringList> map) {
        // The builder starts with the current entries and may change them without affecting this
        // map.
        return new ProductUpdateRecordVersionToStringListMap.Builder(map);
    }

    // ---- Builder --------------------------------------------------------------------------------------------------

    /**
     * This class represents a mutable typesafe sorted map. You can store all versions of product update record sub
     * product as keys and {@link StringList}s of records sorted by {@link String} as values.
     * In addition this class is serializable to a {@link Store} object.
     */
    public static final class Builder
            extends PbBaseTreeMap.Builder<ProductUpdateVersion, PbStringList, ProductUpdateRecordVersionToStringListMap,
            ProductUpdateRecordVersionToStringListMap.Builder> {

        // ---- Factories --------------------------------------------------------------------------------------------

        /**
         * Returns a {@link Builder}, which is initialized with an empty {@link ProductUpdateRecordVersionToStringListMap}.
         *
         * @return {@link Builder}
         */
        public static ProductUpdateRecordVersionToStringListMap.Builder newInstance() {
            // Each call creates a new builder, so builders are never shared between callers.
            return new ProductUpdateRecordVersionToStringListMap.Builder();
        }

        /**
         * Returns a {@link Builder}, which is initialized with the specified map.
         *
         * @param map map to which the {@link Builder} is initialized
         *
         * @return {@link Builder}
         */
        public static ProductUpdateRecordVersionToStringListMap.Builder copyOf(SortedMap<ProductUpdateVersion, PbStringList> map) {
            return new ProductUpdateRecordVersionToStringListMap.Builder(map);
        }

        /**
         * Returns a {@link Builder}, which is initialized with the specified map.
         *
         * @param map map to which the {@link Builder} is initialized
         *
         * @return {@link Builder}
         */
        public static ProductUpdateRecordVersionToStringListMap.Builder copyOf(ProductUpdateRecordVersionToStringListMap map) {
            return new ProductUpdateRecordVersionToStringListMap.Builder(map);
        }

        /**
         * Restores a {@link ProductUpdateRecordVersionToStringListMap.Builder} from a {@link Store} object.
         *
         * @param store store object
         *
         * @return {@link ProductUpdateRecordVersionToStringListMap.Builder}
         */
        public static ProductUpdateRecordVersionToStringListMap.Builder restore(PbStore store) {
            // A null store is rejected; an empty store gives an empty builder.
            PbArguments.checkNotNull(store, "store");

            ProductUpdateRecordVersionToStringListMap.Builder builder = newInstance();

            for (PbStore.Entry entry : store.entries()) {
                // Plain values are skipped; only sub stores are read, which matches the layout
                // written by store().
                if (!entry.hasStore()) {
                    continue;
                }

                String versionStr = entry.getAddress().toString();
                PbOptional<ProductUpdateVersion> version;
                // "none" is checked before parsing so that it maps back to the shared empty
                // instance.
                if (versionStr.equals("none")) {
                    version = PbOptional.of(ProductUpdateVersion.getEmptyInstance());
                } else {
                    // Underscores are turned back into dots; for example, 5_2_x becomes the
                    // version 5.2.x.
                    version = ProductUpdateVersion.fromString(versionStr.replace('_', '.'));
                }
                if (!version.isPresent()) {
                    continue;
                }

                // If two addresses parse to the same version, the one read later replaces the
                // earlier one.
                builder.put(version.get(), PbStringList.restore(entry.getStore()));
            }

            return builder;
        }

        // ---- Object life circle -----------------------------------------------------------------------------------

        private Builder() {
        }

        private Builder(SortedMap<ProductUpdateVersion, PbStringList> map) {
            super(map);
        }

        private Builder(ProductUpdateRecordVersionToStringListMap map) {
            super(map);
        }

        // ---- Business methods -------------------------------------------------------------------------------------

        /**
         * Serializes the {@link ProductUpdateRecordVersionToStringListMap} built by this builder to a
         * {@link Store} object.
         *
         * @return {@link Store} object
         */
        public PbStore store() {
            // Each call builds a new immutable map first, so later changes to the builder do not
            // affect the returned store.
            return build().store();
        }

        // ---- Abstract methods -------------------------------------------------------------------------------------

        @Override
        protected ProductUpdateRecordVersionToStringListMap copyOfImpl(TreeMap<ProductUpdateVersion, PbStringList> map) {
            // Going through the public factory means an empty builder result is the shared empty
            // instance.
            return ProductUpdateRecordVersionToStringListMap.copyOf(map);
        }
    }

    // <---- Builder -------------------------------------------------------------------------------------------------
}
