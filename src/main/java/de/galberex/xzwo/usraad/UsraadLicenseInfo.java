package de.galberex.xzwo.usraad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This data object represents license data.
 *
 */
public class UsraadLicenseInfo {

    private static final UsraadLicenseInfo DEFAULT_INSTANCE = new UsraadLicenseInfo(Builder.newInstance());

    /**
     * Returns the default instance.
     *
     * @return the default instance
     */
    public static UsraadLicenseInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the data object represented by the store.
     *
     * @param store the store
     *
     * @return the data object
     */
    public static UsraadLicenseInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<String> productName;
    private final PbOptional<String> skuPartNumber;
    private final PbOptional<String> skuId;
    /**
     * The hash is cached lazily; zero means not yet computed, so a real hash of zero is recomputed
     * on every call.
     */
    private int hash;

    /**
     * The fields are taken from the builder as they are, so later changes to the builder do not
     * affect this object.
     */
    private UsraadLicenseInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.productName = builder.productName;
        this.skuPartNumber = builder.skuPartNumber;
        this.skuId = builder.skuId;
    }

    /**
     * Returns the optional product name that represents the license.
     *
     * @return the optional product name
     */
    public PbOptional<String> getProductName() {
        return productName;
    }

    /**
     * Returns the optional SKU part number that represents the license.
     *
     * @return the optional SKU part number
     */
    public PbOptional<String> getSkuPartNumber() {
        return skuPartNumber;
    }

    /**
     * Returns the optional SKU identifier that represents the license.
     *
     * @return the optional SKU identifier
     */
    public PbOptional<String> getSkuId() {
        return skuId;
    }

    /**
     * Returns the store of this object.
     *
     * @return the store
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Empty optionals are left out of the store, so restore sees them as absent and rebuilds
        // an equal object.
        if (productName.isPresent()) {
            storeBuilder.setValue(Values.PRODUCT_NAME.getAddress(), productName.get());
        }
        if (skuPartNumber.isPresent()) {
            storeBuilder.setValue(Values.SKU_PART_NUMBER.getAddress(), skuPartNumber.get());
        }
        if (skuId.isPresent()) {
            storeBuilder.setValue(Values.SKU_ID.getAddress(), skuId.get());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a new builder, initialized with values of this object.
     *
     * @return a new builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reading into a local first means a racing write of the cache can only store the same
        // value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + productName.hashCode();
            result = prime * result + skuPartNumber.hashCode();
            result = prime * result + skuId.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsraadLicenseInfo)) {
            return false;
        }
        final UsraadLicenseInfo other = (UsraadLicenseInfo)obj;
        // Cached hashes are compared only when both are set, because zero means not yet computed.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!productName.equals(other.productName)) {
            return false;
        }
        if (!skuPartNumber.equals(other.skuPartNumber)) {
            return false;
        }
        if (!skuId.equals(other.skuId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * This builder is used to modify and construct {@link UsraadLicenseInfo}
     * objects.
     */
    public static final class Builder {

        /**
         * Returns a new builder.
         *
         * @return the builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a builder copy of the data object.
         *
         * @param source the source object
         *
         * @return the builder
         */
        public static Builder copyOf(UsraadLicenseInfo source) {
            return new Builder(source);
        }

        private PbOptional<String> productName;
        private PbOptional<String> skuPartNumber;
        private PbOptional<String> skuId;

        /**
         * Returns a builder copy of the data object, represented by the store.
         *
         * @param store the store
         *
         * @return the builder
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // A missing address leaves the builder's empty default in place.
            final PbOptional<String> productName = store.getValue(Values.PRODUCT_NAME.getAddress());
            if (productName.isPresent()) {
                builder.setProductName(productName);
            }
            final PbOptional<String> skuPartNumber = store.getValue(Values.SKU_PART_NUMBER.getAddress());
            if (skuPartNumber.isPresent()) {
                builder.setSkuPartNumber(skuPartNumber);
            }
            final PbOptional<String> skuId = store.getValue(Values.SKU_ID.getAddress());
            if (skuId.isPresent()) {
                builder.setSkuId(skuId);
            }
            return builder;
        }

        private Builder() {
            this.productName = PbOptional.empty();
            this.skuPartNumber = PbOptional.empty();
            this.skuId = PbOptional.empty();
        }

        private Builder(UsraadLicenseInfo source) {
            PbArguments.checkNotNull(source, "source");
            // The builder copy shares the optionals, and that is fine because fields are only ever
            // replaced, never changed.
            this.productName = source.productName;
            this.skuPartNumber = source.skuPartNumber;
            this.skuId = source.skuId;
        }

        /**
         * Returns a new
         * <code>UsraadLicenseInfo</code> object.
         *
         * @return a new
         * <code>UsraadLicenseInfo</code> object
         */
        public UsraadLicenseInfo build() {
            return new UsraadLicenseInfo(this);
        }

        /**
         * Returns the optional product name that represents the license.
         *
         * @return the optional product name
         */
        public PbOptional<String> getProductName() {
            return this.productName;
        }

        /**
         * Sets the optional product name that represents the license.
         *
         * @param productName the optional product name
         *
         * @return the builder
         */
        public Builder setProductName(PbOptional<String> productName) {
            PbArguments.checkNotNull(productName, "productName");
            this.productName = productName;
            return this;
        }

        /**
         * Sets the product name that represents the license.
         *
         * @param productName the product name
         *
         * @return the builder
         */
        public Builder setProductName(String productName) {
            // PbOptional.of decides what happens on null; the optional overload itself rejects
            // only a null optional.
            return setProductName(PbOptional.of(productName));
        }

        /**
         * Returns the optional SKU part number that represents the license.
         *
         * @return the optional SKU part number
         */
        public PbOptional<String> getSkuPartNumber() {
            return this.skuPartNumber;
        }

        /**
         * Sets the optional SKU part number that represents the license.
         *
         * @param skuPartNumber the optional SKU part number
         *
         * @return the builder
         */
        public Builder setSkuPartNumber(PbOptional<String> skuPartNumber) {
            PbArguments.checkNotNull(skuPartNumber, "skuPartNumber");
            this.skuPartNumber = skuPartNumber;
            return this;
        }

        /**
         * Sets the SKU part number that represents the license.
         *
         * @param skuPartNumber the SKU part number
         *
         * @return the builder
         */
        public Builder setSkuPartNumber(String skuPartNumber) {
            return setSkuPartNumber(PbOptional.of(skuPartNumber));
        }

        /**
         * Returns the optional SKU identifier that represents the license.
         *
         * @return the optional SKU identifier
         */
        public PbOptional<String> getSkuId() {
            return this.skuId;
        }

        /**
         * Sets the optional SKU identifier that represents the license.
         *
         * @param skuId the optional SKU identifier
         *
         * @return the builder
         */
        public Builder setSkuId(PbOptional<String> skuId) {
            PbArguments.checkNotNull(skuId, "skuId");
            this.skuId = skuId;
            return this;
        }

        /**
         * Sets the SKU identifier that represents the license.
         *
         * @param skuId the SKU identifier
         *
         * @return the builder
         */
        public Builder setSkuId(String skuId) {
            return setSkuId(PbOptional.of(skuId));
        }

        /**
         * Returns the store of this object.
         *
         * @return the store
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A throwaway object is built on each call, so builders compare and hash by their
            // current field values.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Values implements PbStoreField {

        PRODUCT_NAME("productName"),
        SKU_PART_NUMBER("skuPartNumber"),
        SKU_ID("skuId"),
        ;

        private final PbStoreAddress address;

        /**
         * These address strings are the keys written to the store; renaming one means stores
         * written before no longer restore that field.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
