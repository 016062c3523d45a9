package de.galberex.anfe.community;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.maps.BaseEnumMap;

import java.util.EnumMap;
import java.util.Map;

/**
 * This class represents an immutable typesafe map. You can store all {@link ProductUpdateRecordSubProduct ProductUpdateRecordSubProducts} as keys
 * and {@link ProductUpdateVersion}s of product update record sub product as values. In addition this class is
 * serializable to a {@link Store} object.
 */
public final class ProductUpdateRecordSubProductToVersionMap
        extends BaseEnumMap<ProductUpdateRecordSubProduct, ProductUpdateVersion, ProductUpdateRecordSubProductToVersionMap.Builder,
                ProductUpdateRecordSubProductToVersionMap> {

    // ---- Constants -------------------------------------------------------------------------------------------------

    private final static ProductUpdateRecordSubProductToVersionMap EMPTY_INSTANCE =
            new ProductUpdateRecordSubProductToVersionMap(ImmutableMap.of());

    // ---- Factories ------------------------------------------------------------------------------------------------

    /**
     * Returns an empty {@link ProductUpdateRecordSubProductToVersionMap}. This method will not create new
     * {@link ProductUpdateRecordSubProductToVersionMap} object instances.
     *
     * @return empty {@link ProductUpdateRecordSubProductToVersionMap} object
     */
    public static ProductUpdateRecordSubProductToVersionMap getEmptyInstance() {
        // The same shared instance is returned on every call, so an empty map can be compared by
        // identity with this one.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a {@link ProductUpdateRecordSubProductToVersionMap} containing the specified content.
     *
     * @param map content to which the {@link ProductUpdateRecordSubProductToVersionMap} will be initialized
     *
     * @return {@link ProductUpdateRecordSubProductToVersionMap}
     */
    public static ProductUpdateRecordSubProductToVersionMap copyOf(Map<ProductUpdateRecordSubProduct, ProductUpdateVersion> map) {
        // A null map is rejected before the empty check below.
        PbArguments.checkNotNull(map, "map");

        // An empty input map is never wrapped in a new object; every empty result is the shared
        // empty instance.
        if (map.isEmpty()) {
            return getEmptyInstance();
        }

        // The enum-keyed immutable copy keeps the entries in the declaration order of the sub
        // products.
        return new ProductUpdateRecordSubProductToVersionMap(Maps.immutableEnumMap(map));
    }

    /**
     * Restores a {@link ProductUpdateRecordSubProductToVersionMap} from a {@link Store} object.
     *
     * @param store store object
     *
     * @return {@link ProductUpdateRecordSubProductToVersionMap}
     */
    public static ProductUpdateRecordSubProductToVersionMap restore(PbStore store) {
        // Entries with unknown sub products or unparsable versions are dropped by the builder.
        return Builder.restore(store).build();
    }

    // ---- Object life circle ---------------------------------------------------------------------------------------

    private ProductUpdateRecordSubProductToVersionMap(ImmutableMap<ProductUpdateRecordSubProduct, ProductUpdateVersion> map) {
        // Only the factories and the base class create instances, so every instance holds an
        // immutable copy.
        super(map);
    }

    // ---- Business methods -----------------------------------------------------------------------------------------

    /**
     * Serializes this object to a {@link Store} object. Every entry is stored as a value whose address is the
     * sub product's string.
     *
     * @return {@link Store} object
     */
    public PbStore store() {
        // Enum keys have a fixed string form, so each key can serve as the address directly with
        // no index or sub store.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (Map.Entry<ProductUpdateRecordSubProduct, ProductUpdateVersion> entry : entrySet()) {
            // The key's string form is used as the address, and restore parses it back with
            // fromString, so both must stay matched.
            storeBuilder.setValue(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue());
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

    /**
     * Returns the lowest version over all sub products.
     *
     * @return lowest version, or empty if any sub product has no version
     */
    public PbOptional<ProductUpdateVersion> getLowestVersionOfEverySubProduct() {
        // This stays empty only if there are no enum constants at all.
        PbOptional<ProductUpdateVersion> result = PbOptional.empty();

        // The loop runs over every enum constant, not just the keys present, so any missing sub
        // product makes the whole result empty.
        for (ProductUpdateRecordSubProduct subProduct : ProductUpdateRecordSubProduct.values()) {
            ProductUpdateVersion version = map.get(subProduct);

            // A missing sub product ends the search at once, because a lowest version cannot be
            // known without it.
            if (version == null) {
                return PbOptional.empty();
            } else {
                if (result.isPresent()) {
                    // compareTo orders by major, then minor, then release, with -1 for an
                    // unspecified number, so 5.x (5, -1, -1) counts as lower than 5.0.0.
                    if (result.get().compareTo(version) > 0) {
                        result = PbOptional.of(version);
                    }
                } else {
                    result = PbOptional.of(version);
                }
            }
        }

        return result;
    }

    /**
     * Returns the lowest version over all sub products except the TR and UCMA sub products.
     *
     * @return lowest version, or empty if any of the considered sub products has no version
     */
    public PbOptional<ProductUpdateVersion> getLowestVersionOfEverySubProductWithoutTraceAndUcma() {
        // This stays empty only if none of the four checked sub products exist as constants.
        PbOptional<ProductUpdateVersion> result = PbOptional.empty();

        for (ProductUpdateRecordSubProduct subProduct : ProductUpdateRecordSubProduct.values()) {
            // Every constant must be listed in one of the cases below; a new constant that is not
            // listed causes the error at the default branch.
            switch (subProduct) {
                case ANYNODEAD:
                case ANYNODE:
                case ANYNODEFE:
                case ANYNODEMON:
                    ProductUpdateVersion version = map.get(subProduct);

                    if (version == null) {
                        // Only the four sub products checked here can empty the result; a missing
                        // TR or UCMA version has no effect.
                        return PbOptional.empty();
                    } else {
                        if (result.isPresent()) {
                            if (result.get().compareTo(version) > 0) {
                                result = PbOptional.of(version);
                            }
                        } else {
                            result = PbOptional.of(version);
                        }
                    }
                    break;
                case ANYNODETR:
                case ANYNODEUCMA:
                    // do not check TR- or UCMA-products version
                    break;
                default:
                    // This is reached only when a constant is added to the enum but not listed in
                    // this switch.
                    throw new UnimplementedEnumError(subProduct);
            }
        }

        return result;
    }

    // ---- Abstract methods -----------------------------------------------------------------------------------------

    @Override
    protected ProductUpdateRecordSubProductToVersionMap copyOfImpl(
            ImmutableMap<ProductUpdateRecordSubProduct, ProductUpdateVersion> map) {
        // The base class has already produced an immutable map here, so it is wrapped without a
        // further copy.
        return new ProductUpdateRecordSubProductToVersionMap(map);
    }

    @Override
    protected ProductUpdateRecordSubProductToVersionMap.Builder copyToBuilderImpl(
            ImmutableMap<ProductUpdateRecordSubProduct, ProductUpdateVersion> map) {
        // The builder starts with the current entries and may change them without affecting this
        // map.
        return new ProductUpdateRecordSubProductToVersionMap.Builder(map);
    }

    // ---- Builder --------------------------------------------------------------------------------------------------

    public static final class Builder
            extends BaseEnumMap.Builder<ProductUpdateRecordSubProduct, ProductUpdateVersion, ProductUpdateRecordSubProductToVersionMap,
            ProductUpdateRecordSubProductToVersionMap.Builder> {

        // ---- Factories --------------------------------------------------------------------------------------------

        /**
         * Returns a {@link Builder}, which is initialized with an empty {@link ProductUpdateRecordSubProductToVersionMap}.
         *
         * @return {@link Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a {@link Builder}, which is initialized with the specified map.
         *
         * @param map map to which the {@link Builder} is initialized
         *
         * @return {@link Builder}
         */
        public static Builder copyOf(Map<ProductUpdateRecordSubProduct, ProductUpdateVersion> map) {
            return new Builder(map);
        }

        /**
         * Returns a {@link Builder}, which is initialized with the specified map.
         *
         * @param map map to which the {@link Builder} is initialized
         *
         * @return {@link Builder}
         */
        public static Builder copyOf(ProductUpdateRecordSubProductToVersionMap map) {
            return new Builder(map);
        }

        /**
         * Restores a {@link ProductUpdateRecordSubProductToVersionMap.Builder} from a {@link Store} object.
         *
         * @param store store object
         *
         * @return {@link ProductUpdateRecordSubProductToVersionMap.Builder}
         */
        public static Builder restore(PbStore store) {
            // A null store is rejected; an empty store gives an empty builder.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            for (PbStore.Entry entry : store.entries()) {
                // Sub stores are skipped; only plain values are read, which matches the layout
                // written by store().
                if (!entry.hasValue()) {
                    continue;
                }

                // The address string is read back as a sub product, so an address that is not a
                // known sub product is skipped.
                PbOptional<ProductUpdateRecordSubProduct> subProduct =
                        ProductUpdateRecordSubProduct.fromString(entry.getAddress().toString());
                if (!subProduct.isPresent()) {
                    continue;
                }

                // A value that cannot be parsed as a version causes the entry to be skipped
                // instead of failing the restore.
                PbOptional<ProductUpdateVersion> version = ProductUpdateVersion.fromString(entry.getOptionalValue());
                if (!version.isPresent()) {
                    continue;
                }

                builder.put(subProduct.get(), version.get());
            }

            return builder;
        }

        // ---- Object life circle -----------------------------------------------------------------------------------

        private Builder() {
            // The enum class is passed so the base builder can create an EnumMap even while no
            // entries exist yet.
            super(ProductUpdateRecordSubProduct.class);
        }

        private Builder(Map<ProductUpdateRecordSubProduct, ProductUpdateVersion> map) {
            super(map, ProductUpdateRecordSubProduct.class);
        }

        private Builder(ProductUpdateRecordSubProductToVersionMap map) {
            super(map, ProductUpdateRecordSubProduct.class);
        }

        // ---- Business methods ------------------------------------------------------------------------------------------------------

        /**
         * Serializes the {@link ProductUpdateRecordSubProductToVersionMap} built by this builder to a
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
        protected ProductUpdateRecordSubProductToVersionMap copyOfImpl(
                EnumMap<ProductUpdateRecordSubProduct, ProductUpdateVersion> map) {
            // Going through the public factory means an empty builder result is the shared empty
            // instance.
            return ProductUpdateRecordSubProductToVersionMap.copyOf(map);
        }
    }

    // <---- Builder ------------------------------------------------------------------------------------------------------------------
}
