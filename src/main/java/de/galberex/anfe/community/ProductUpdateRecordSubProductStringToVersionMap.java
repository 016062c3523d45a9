package de.galberex.anfe.community;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.maps.PbBaseHashMap;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents an immutable typesafe map. You can store {@link String}s of product update record sub product as keys and
 * {@link ProductUpdateVersion}s of product update record sub product as values. In addition this class is serializable to a
 * {@link Store} object.
 */
public final class ProductUpdateRecordSubProductStringToVersionMap
        extends PbBaseHashMap<String, ProductUpdateVersion, ProductUpdateRecordSubProductStringToVersionMap.Builder, ProductUpdateRecordSubProductStringToVersionMap> {

    // ---- Constants ------------------------------------------------------------------------------------------------->

    private static final ProductUpdateRecordSubProductStringToVersionMap EMPTY_INSTANCE =
            new ProductUpdateRecordSubProductStringToVersionMap(ImmutableMap.of());

    // ---- Factories ------------------------------------------------------------------------------------------------->

    /**
     * Returns an empty {@link ProductUpdateRecordSubProductStringToVersionMap}. This method will not create new
     * {@link ProductUpdateRecordSubProductStringToVersionMap} object instances.
     *
     * @return empty {@link ProductUpdateRecordSubProductStringToVersionMap} object
     */
    public static ProductUpdateRecordSubProductStringToVersionMap getEmptyInstance() {
        // The same shared instance is returned on every call, so an empty map can be compared by
        // identity with this one.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a {@link ProductUpdateRecordSubProductStringToVersionMap} containing the specified content.
     *
     * @param map content to which the {@link ProductUpdateRecordSubProductStringToVersionMap} will be initialized
     *
     * @return {@link ProductUpdateRecordSubProductStringToVersionMap}
     */
    public static ProductUpdateRecordSubProductStringToVersionMap copyOf(Map<String, ProductUpdateVersion> map) {
        PbArguments.checkNotNull(map, "map");

        // An empty input map is never wrapped in a new object; every empty result is the shared
        // empty instance.
        if (map.isEmpty()) {
            return getEmptyInstance();
        }

        // The input is copied, so later changes to the caller's map do not reach this object.
        return new ProductUpdateRecordSubProductStringToVersionMap(ImmutableMap.copyOf(map));
    }

    /**
     * Restores a {@link ProductUpdateRecordSubProductStringToVersionMap} from a {@link Store} object.
     *
     * @param store store object
     *
     * @return {@link ProductUpdateRecordSubProductStringToVersionMap}
     */
    public static ProductUpdateRecordSubProductStringToVersionMap restore(PbStore store) {
        // Entries that cannot be read are dropped by the builder, so a damaged store yields a
        // smaller map instead of an exception.
        return Builder.restore(store).build();
    }

    // ---- Object life circle ---------------------------------------------------------------------------------------->

    private ProductUpdateRecordSubProductStringToVersionMap(ImmutableMap<String, ProductUpdateVersion> map) {
        // Only the factories and the base class create instances, so every instance holds an
        // immutable copy.
        super(map);
    }

    // ---- Business methods ------------------------------------------------------------------------------------------>

    /**
     * Serializes this object to a {@link Store} object. Every entry is stored as an indexed sub store holding the
     * values <code>"key"</code> and <code>"value"</code>.
     *
     * @return {@link Store} object
     */
    public PbStore store() {
        // Keys are arbitrary strings and may not be valid addresses, so each entry becomes a sub
        // store with separate "key" and "value" fields instead of using the key as the address.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (Map.Entry<String, ProductUpdateVersion> entry : entrySet()) {
            // The map size is passed with the index, so every address is built knowing how many
            // entries exist; for three entries the indices run 0, 1 and 2.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, map.size()),
                                  PbStore.Builder.newInstance(2).setValue("key", entry.getKey()).setValue("value", entry.getValue())
                                             .build());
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
        // The text form is the same as the stored form, so two maps with equal content print the
        // same way.
        return store().toString();
    }

    // ---- Abstract methods ------------------------------------------------------------------------------------------>

    @Override
    protected ProductUpdateRecordSubProductStringToVersionMap copyOfImpl(ImmutableMap<String, ProductUpdateVersion> map) {
        // The base class has already produced an immutable map here, so it is wrapped without a
        // further copy.
        return new ProductUpdateRecordSubProductStringToVersionMap(map);
    }

    @Override
    protected ProductUpdateRecordSubProductStringToVersionMap.Builder copyToBuilderImpl(
            ImmutableMap<String, ProductUpdateVersion> map) {
        // The builder starts with the current entries and may change them without affecting this
        // map.
        return new ProductUpdateRecordSubProductStringToVersionMap.Builder(map);
    }

    // ---- Builder --------------------------------------------------------------------------------------------------->

    /**
     * This class represents a mutable typesafe hash map. You can store {@link String}s of product update record sub
     * product as keys and {@link ProductUpdateVersion}s of product update record sub product as values.
     * In addition this class is serializable to a {@link Store} object.
     */
    public static final class Builder
            extends PbBaseHashMap.Builder<String, ProductUpdateVersion, ProductUpdateRecordSubProductStringToVersionMap,
            ProductUpdateRecordSubProductStringToVersionMap.Builder> {

        // ---- Factories --------------------------------------------------------------------------------------------

        /**
         * Returns a {@link Builder}, which is initialized with an empty {@link ProductUpdateRecordSubProductStringToVersionMap}.
         *
         * @return {@link Builder}
         */
        public static ProductUpdateRecordSubProductStringToVersionMap.Builder newInstance() {
            // Each call creates a new builder, so builders are never shared between callers.
            return new ProductUpdateRecordSubProductStringToVersionMap.Builder();
        }

        /**
         * Returns a {@link Builder}, which is initialized with the specified map.
         *
         * @param map map to which the {@link Builder} is initialized
         *
         * @return {@link Builder}
         */
        public static ProductUpdateRecordSubProductStringToVersionMap.Builder copyOf(Map<String, ProductUpdateVersion> map) {
            return new ProductUpdateRecordSubProductStringToVersionMap.Builder(map);
        }

        /**
         * Returns a {@link Builder}, which is initialized with the specified map.
         *
         * @param map map to which the {@link Builder} is initialized
         *
         * @return {@link Builder}
         */
        public static ProductUpdateRecordSubProductStringToVersionMap.Builder copyOf(ProductUpdateRecordSubProductStringToVersionMap map) {
            return new ProductUpdateRecordSubProductStringToVersionMap.Builder(map);
        }

        /**
         * Restores a {@link ProductUpdateRecordSubProductStringToVersionMap.Builder} from a {@link Store} object.
         *
         * @param store store object
         *
         * @return {@link ProductUpdateRecordSubProductStringToVersionMap.Builder}
         */
        public static ProductUpdateRecordSubProductStringToVersionMap.Builder restore(PbStore store) {
            // A null store is rejected; an empty store gives an empty builder.
            PbArguments.checkNotNull(store, "store");

            ProductUpdateRecordSubProductStringToVersionMap.Builder builder = newInstance();

            // Only sub stores are read; plain values at the top level are ignored.
            for (PbStore subStore : store.stores()) {
                PbOptional<String> subProductString = subStore.getValue("key");
                // A sub store without a "key" value is skipped instead of failing the whole
                // restore.
                if (!subProductString.isPresent()) {
                    continue;
                }

                // A missing or unparsable "value" gives an empty result, and the entry is skipped.
                PbOptional<ProductUpdateVersion> version = ProductUpdateVersion.fromString(subStore.getValue("value"));
                if (!version.isPresent()) {
                    continue;
                }

                // If two sub stores carry the same key, the one read later replaces the earlier
                // one.
                builder.put(subProductString.get(), version.get());
            }

            return builder;
        }

        // ---- Object life circle ------------------------------------------------------------------------------------

        private Builder() {
            super();
        }

        private Builder(Map<String, ProductUpdateVersion> map) {
            super(map);
        }

        private Builder(ProductUpdateRecordSubProductStringToVersionMap map) {
            super(map);
        }

        // ---- Business methods -------------------------------------------------------------------------------------

        /**
         * Serializes the {@link ProductUpdateRecordSubProductStringToVersionMap} built by this builder to a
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
        protected ProductUpdateRecordSubProductStringToVersionMap copyOfImpl(HashMap<String, ProductUpdateVersion> map) {
            // Going through the public factory means an empty builder result is the shared empty
            // instance.
            return ProductUpdateRecordSubProductStringToVersionMap.copyOf(map);
        }
    }

    // <---- Builder -------------------------------------------------------------------------------------------------
}
