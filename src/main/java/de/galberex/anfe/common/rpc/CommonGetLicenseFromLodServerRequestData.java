/*
 * Immutable request payload of four non-null values (a LodKey, a LicSystemId, a LodEmailAddress
 * and a company string) that travels as a PbStore. Values are set on the nested Builder, whose
 * setters reject null, and build() copies them into a new instance. store() writes each value
 * under its address from the Values enum, and restore() reads them back the same way, failing at
 * the first address that yields no value. newBuilder() returns a Builder preloaded from an
 * existing instance, so a change produces a new object and leaves the original untouched. The hash
 * code is cached lazily in the only mutable field.
 */
package de.galberex.anfe.common.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.lod.LodEmailAddress;
import de.galberex.lod.LodKey;
import de.galberex.xzwo.lic.system.LicSystemId;

public final class CommonGetLicenseFromLodServerRequestData {

    private final LodKey lodKey;
    private final LicSystemId systemId;
    private final LodEmailAddress emailAddress;
    private final String company;
    /**
     * Cached result of hashCode(); 0 means not yet computed, so a combination that really hashes
     * to 0 is recomputed on every call.
     */
    private int hash;

    /**
     * Delegates to Builder.restore, so a missing or unparsable value surfaces as
     * PbRestorationException before any instance exists.
     */
    public static CommonGetLicenseFromLodServerRequestData restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Only build() calls this, and every Builder path ends with non-null fields, so equals and
     * hashCode can dereference all four fields without checks.
     */
    private CommonGetLicenseFromLodServerRequestData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.lodKey = builder.lodKey;
        this.systemId = builder.systemId;
        this.emailAddress = builder.emailAddress;
        this.company = builder.company;
    }

    public LodKey getLodKey() {
        return lodKey;
    }

    public LicSystemId getSystemID() {
        return systemId;
    }

    public LodEmailAddress getEmail() {
        return emailAddress;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Writes under the same addresses that Builder.restore reads, so changing a Values address
     * affects both directions; toString() also renders this store.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.LOD_KEY.getAddress(), lodKey);
        storeBuilder.setValue(Values.SYSTEM_ID.getAddress(), systemId);
        storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress);
        storeBuilder.setValue(Values.COMPANY.getAddress(), company);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Uses the usual 31-multiplier combination over all four fields, and only while the cache is
     * 0; on the first call result starts at 1, becomes 31 plus the lodKey hash, and is multiplied
     * by 31 again before each further field is added.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + lodKey.hashCode();
            result = prime * result + systemId.hashCode();
            result = prime * result + emailAddress.hashCode();
            result = prime * result + company.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommonGetLicenseFromLodServerRequestData)) {
            return false;
        }
        CommonGetLicenseFromLodServerRequestData other = (CommonGetLicenseFromLodServerRequestData) obj;

        // hashCode computation uses all fields, so if both hashCodes have been computed
        // an inequality proves that the other object is also unequal
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // Fields are compared in declaration order with their own equals, and the first mismatch
        // ends the check.
        if (!lodKey.equals(other.lodKey)) {
            return false;
        }
        if (!systemId.equals(other.systemId)) {
            return false;
        }
        if (!emailAddress.equals(other.emailAddress)) {
            return false;
        }
        if (!company.equals(other.company)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable holder for the four values; every construction path leaves the fields non-null,
     * either through the null-checking setters or by copying an already built instance.
     */
    public static final class Builder {

        public static Builder newInstance(LodKey lodKey,
                LicSystemId systemId,
                LodEmailAddress emailAddress,
                String company) {

            return new Builder(lodKey,
                    systemId,
                    emailAddress,
                    company);
        }

        public static Builder copyOf(CommonGetLicenseFromLodServerRequestData source) {
            return new Builder(source);
        }

        /**
         * Reads and parses each address in the order lodKey, systemId, emailAddress, company; the
         * first absent result throws a missing-address exception naming that address, so later
         * addresses are not examined.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<LodKey> lodKey = LodKey.fromString(store.getValue(Values.LOD_KEY.getAddress()));
            if (!lodKey.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.LOD_KEY.getAddress());
            }
            final PbOptional<LicSystemId> systemId = LicSystemId.fromString(store.getValue(Values.SYSTEM_ID.getAddress()));
            if (!systemId.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_ID.getAddress());
            }
            final PbOptional<LodEmailAddress> emailAddress = LodEmailAddress.fromString(store.getValue(Values.EMAIL_ADDRESS.getAddress()));
            if (!emailAddress.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.EMAIL_ADDRESS.getAddress());
            }
            // Company is a plain string, so the stored value is taken without parsing.
            final PbOptional<String> company = store.getValue(Values.COMPANY.getAddress());
            if (!company.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.COMPANY.getAddress());
            }

            final Builder builder = newInstance(lodKey.get(),
                    systemId.get(),
                    emailAddress.get(),
                    company.get());

            return builder;
        }
        private LodKey lodKey;
        private LicSystemId systemId;
        private LodEmailAddress emailAddress;
        private String company;

        /**
         * Routes through the public setters so the same null checks apply here as for later
         * changes.
         */
        private Builder(LodKey lodKey,
                LicSystemId systemId,
                LodEmailAddress emailAddress,
                String company) {

            this.setLodKey(lodKey);
            this.setSystemId(systemId);
            this.setLodEmailAddress(emailAddress);
            this.setCompany(company);
        }

        /**
         * Copies the fields directly; they come from a built instance and are already non-null.
         */
        private Builder(CommonGetLicenseFromLodServerRequestData source) {
            PbArguments.checkNotNull(source, "source");
            this.lodKey = source.lodKey;
            this.systemId = source.systemId;
            this.emailAddress = source.emailAddress;
            this.company = source.company;
        }

        public LodKey getLodKey() {
            return lodKey;
        }

        public Builder setLodKey(LodKey lodKey) {
            PbArguments.checkNotNull(lodKey, "lodKey");
            this.lodKey = lodKey;
            return this;
        }

        /**
         * The String overloads convert with the type's newInstance and then go through the same
         * null-checking setter.
         */
        public Builder setLodKey(String lodKey) {
            return this.setLodKey(LodKey.newInstance(lodKey));
        }

        public LicSystemId getSystemId() {
            return systemId;
        }

        public Builder setSystemId(LicSystemId systemId) {
            PbArguments.checkNotNull(systemId, "systemId");
            this.systemId = systemId;
            return this;
        }

        public Builder setSystemId(String systemId) {
            return this.setSystemId(LicSystemId.newInstance(systemId));
        }

        public LodEmailAddress getLodEmailAddress() {
            return emailAddress;
        }

        public Builder setLodEmailAddress(LodEmailAddress emailAddress) {
            PbArguments.checkNotNull(emailAddress, "emailAddress");
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder setLodEmailAddress(String emailAddress) {
            return this.setLodEmailAddress(LodEmailAddress.newInstance(emailAddress));
        }

        public String getCompany() {
            return company;
        }

        public Builder setCompany(String company) {
            PbArguments.checkNotNull(company, "company");
            this.company = company;
            return this;
        }

        /**
         * Each call yields a new instance; the builder stays usable, and later setter calls do not
         * alter objects already built.
         */
        public CommonGetLicenseFromLodServerRequestData build() {
            return new CommonGetLicenseFromLodServerRequestData(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Hashing, equality and toString build a snapshot on every call, so two builders are equal
         * exactly when they would build equal objects, and the results change as setters are
         * called.
         */
        @Override
        public int hashCode() {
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each field to the PbStoreAddress key used by both store() and Builder.restore();
     * renaming a string here changes the stored format for both.
     */
    private static enum Values implements PbStoreField {

        LOD_KEY("lodKey"),
        SYSTEM_ID("systemId"),
        EMAIL_ADDRESS("emailAddress"),
        COMPANY("company");

        private final PbStoreAddress address;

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
