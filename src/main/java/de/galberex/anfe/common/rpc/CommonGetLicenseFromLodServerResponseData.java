/*
 * Converts the license options returned by the LOD server to and from a PbStore. The request
 * handler wraps a LicLicenceOptions with Builder.newInstance(...).build().store() to produce the
 * reply, and a receiver calls restore to rebuild it from the nested "license" sub-store. The
 * Builder's equals, hashCode and toString build a fresh instance and delegate to it. The immutable
 * instance caches its hash lazily.
 */
package de.galberex.anfe.common.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

/**
 * Response payload wrapping the license options returned from the LOD server; license is never
 * null.
 */
public class CommonGetLicenseFromLodServerResponseData {

    private final LicLicenceOptions license;

    /**
     * Cached hash; 0 means "not computed", the same scheme as the request data.
     */
    private int hash;

    /**
     * Goes through Builder.restore, so a missing "license" sub-store throws before any instance
     * exists.
     */
    public static CommonGetLicenseFromLodServerResponseData restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * The license reference comes straight from the builder, which only ever holds a non-null
     * value because setLicense and the copy constructor guarantee it.
     */
    private CommonGetLicenseFromLodServerResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.license = builder.license;
    }

    public LicLicenceOptions getLicense() {
        return license;
    }

    /**
     * The license is nested as a sub-store under "license", matching what Builder.restore reads.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // setStore nests the license's own store rather than flattening its fields. The
        // dereference has no null check and relies on the non-null invariant.
        storeBuilder.setStore(Stores.LICENSE.getAddress(), license.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The field is read once into a local because another thread may write it concurrently.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // With a single field the result is 31 + license.hashCode(). For example, a license
            // hash of 5 gives 36. The cached value is 0, and so recomputed on every call, only
            // when the license hash is -31.
            result = prime * result + license.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommonGetLicenseFromLodServerResponseData)) {
            return false;
        }
        CommonGetLicenseFromLodServerResponseData other = (CommonGetLicenseFromLodServerResponseData) obj;

        // hashCode computation uses all fields, so if both hashCodes have been computed
        // an inequality proves that the other object is also unequal
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // Equality rests entirely on LicLicenceOptions.equals.
        if (!license.equals(other.license)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text matches the store form that is sent to the client.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance(LicLicenceOptions license) {
            return new Builder(license);
        }

        public static Builder copyOf(CommonGetLicenseFromLodServerResponseData source) {
            return new Builder(source);
        }

        /**
         * Throws when the nested license store is missing; errors inside the nested store come
         * from LicLicenceOptions.restore.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbStore> license = store.getStore(Stores.LICENSE.getAddress());
            if (!license.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.LICENSE.getAddress());
            }
            // Any PbRestorationException from parsing the nested store propagates unchanged. The
            // parsed result still passes through the setLicense null check.
            final Builder builder = newInstance(LicLicenceOptions.restore(license.get()));

            return builder;
        }
        
        private LicLicenceOptions license;

        private Builder(LicLicenceOptions license) {
            this.setLicense(license);
        }

        /**
         * The setter is skipped because the source instance already holds a non-null license.
         */
        private Builder(CommonGetLicenseFromLodServerResponseData source) {
            PbArguments.checkNotNull(source, "source");
            this.license = source.license;
        }

        public LicLicenceOptions getLicense() {
            return license;
        }

        public Builder setLicense(LicLicenceOptions license) {
            PbArguments.checkNotNull(license, "license");
            this.license = license;
            return this;
        }

        public CommonGetLicenseFromLodServerResponseData build() {
            return new CommonGetLicenseFromLodServerResponseData(this);
        }

        /**
         * Each call builds a new immutable instance from the builder's current state.
         */
        public final PbStore store() {
            return build().store();
        }

        @Override
        public final int hashCode() {
            // A new instance is built on every call, so no hash is cached on the builder. The
            // value changes after setLicense.
            return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Two builders are equal when their current licenses are equal. The result can change
            // after either builder is modified.
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }

    private static enum Stores implements PbStoreField {

        /**
         * "license" is the wire key read by restore. Renaming it breaks compatibility with stores
         * that were written earlier.
         */
        LICENSE("license");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
