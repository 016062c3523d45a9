package de.galberex.lod;

import de.galberex.in.InAddress;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

/**
 * Value object encapsulating all LOD specific data contained in the
 * {@code licsvr} {@link PbStore} of a {@link LicLicenceOptions}.
 * <p>
 * Instances of {@code this} should be obtained by calling {@link #fromLicense},
 * from a {@link PbStore} using {@link #restore}, or from a {@link Builder}.
 */
public final class LodLicSvr {

    /**
     * A default instance with all fields being absent.
     */
    private static final LodLicSvr DEFAULT_INSTANCE =
            new LodLicSvr(Builder.newInstance());

    /**
     * Returns a default instance with all fields being absent.
     */
    public static LodLicSvr getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance of {@code this} from the given {@code store}.
     */
    public static LodLicSvr restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Tries to extract an instance of {@code this} from the given
     * {@code license}.
     */
    public static PbOptional<LodLicSvr> fromLicense(LicLicenceOptions license) {
        PbArguments.checkNotNull(license, "license");
        // The LOD data lives in a nested store named "licsvr" inside the licence metadata. A
        // licence without it yields an empty result rather than a default instance.
        PbOptional<PbStore> licSrcStore =
                license.getMetaData().getStore("licsvr");
        if (!licSrcStore.isPresent()) {
            return PbOptional.empty();
        }
        // A present "licsvr" store always gives an instance, even when none of its known fields
        // are set.
        return PbOptional.of(LodLicSvr.restore(licSrcStore.get()));
    }

    private final PbOptional<LodKey> lod;
    private final PbOptional<LodEmailAddress> emailAddress;
    private final PbOptional<String> company;
    private final PbOptional<InAddress> ipAddress;
    private final PbOptional<String> distName;

    private int hash; // cached hash code, 0 until computed

    /**
     * Creates a new instance of {@code this} from the given {@code builder}.
     */
    private LodLicSvr(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // Every field is copied from the builder, whose constructors and setters never leave a
        // field null. Absence is represented by an empty optional.
        this.lod = builder.lod;
        this.emailAddress = builder.emailAddress;
        this.company = builder.company;
        this.ipAddress = builder.ipAddress;
        this.distName = builder.distName;
    }

    /**
     * Returns the LOD.
     */
    public PbOptional<LodKey> getLod() {
        return lod;
    }

    /**
     * Returns the email address.
     */
    public PbOptional<LodEmailAddress> getEmailAddress() {
        return emailAddress;
    }

    /**
     * Returns the company.
     */
    public PbOptional<String> getCompany() {
        return company;
    }

    /**
     * Returns the IP address.
     */
    public PbOptional<InAddress> getIpAddress() {
        return ipAddress;
    }

    /**
     * Returns the distribution name.
     */
    public PbOptional<String> getDistName() {
        return distName;
    }

    /**
     * Returns the value of {@code this}.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (lod.isPresent()) {
            // Only present fields get an entry in the store. An absent field leaves no address, so
            // restore leaves that field absent again.
            storeBuilder.setValue(Values.LOD.getAddress(), lod.get());
        }
        if (emailAddress.isPresent()) {
            storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(),
                    emailAddress.get());
        }
        if (company.isPresent()) {
            storeBuilder.setValue(Values.COMPANY.getAddress(), company.get());
        }
        if (ipAddress.isPresent()) {
            storeBuilder.setValue(Values.IP_ADDRESS.getAddress(),
                ipAddress.get());
        }
        if (distName.isPresent()) {
            storeBuilder.setValue(Values.DIST_NAME.getAddress(),
                distName.get());
        }
        return storeBuilder.build();
    }

    /**
     * Creates a new builder with the configuration of {@code this}.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines the hash codes of all fields; the result is cached.
     */
    @Override
    public int hashCode() {
        // Reading the field once into a local means the value checked and the value returned are
        // the same read.
        int result = hash;
        // A computed result of exactly 0 cannot be told apart from "not yet computed", so it is
        // recomputed on every call. Every thread computes the same value from final fields, so
        // racing writes to hash only repeat the work.
        if (result == 0) {
            // Example: if all five field hashes are 0, the result is 31^5 = 28629151. Field order
            // matters here, so keep it in step with equals.
            final int prime = 31;
            result = 1;
            result = (prime * result) + lod.hashCode();
            result = (prime * result) + emailAddress.hashCode();
            result = (prime * result) + company.hashCode();
            result = (prime * result) + ipAddress.hashCode();
            result = (prime * result) + distName.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * The {@linkplain #equals equality} of {@code this} determined by comparing
     * all fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LodLicSvr)) {
            return false;
        }
        LodLicSvr other = (LodLicSvr)obj;
        // Equal instances always have equal hash codes, so two hashes that are both cached and
        // differ prove inequality without comparing fields. A zero hash means it is not yet
        // cached, so nothing is concluded from it.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!lod.equals(other.lod)) {
            return false;
        }
        if (!emailAddress.equals(other.emailAddress)) {
            return false;
        }
        if (!company.equals(other.company)) {
            return false;
        }
        if (!ipAddress.equals(other.ipAddress)) {
            return false;
        }
        if (!distName.equals(other.distName)) {
            return false;
        }
        return true;
    }

    /**
     * A string representation of the {@linkplain #store() store} of
     * {@code this}.
     */
    @Override
    public String toString() {
        // The output is built from the store, so absent fields do not appear in it.
        return store().toString();
    }

    /**
     * A builder used to create instances of {@link LodLicSvr}.
     * <p>
     * Instances should be obtained by calling a static factory method from
     * {@link LodLicSvr}.
     */
    public static final class Builder {

        /**
         * Creates a new {@code this} with all fields being absent.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@code this} based on the value of the given
         * {@code source}.
         */
        public static Builder copyOf(LodLicSvr source) {
            return new Builder(source);
        }

        /**
         * Creates a new {@code this} based on the values contained within the
         * {@code store}.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // A field is set only when its parsed value is present. Otherwise it keeps the empty
            // default from newInstance.
            PbOptional<LodKey> lod = LodKey
                    .fromString(store.getValue(Values.LOD.getAddress()));
            if (lod.isPresent()) {
                builder.setLod(lod);
            }

            PbOptional<LodEmailAddress> emailAddress = LodEmailAddress
                    .fromString(
                            store.getValue(Values.EMAIL_ADDRESS.getAddress()));
            if (emailAddress.isPresent()) {
                builder.setEmailAddress(emailAddress);
            }

            // Company and distName are taken as raw strings. Only lod, emailAddress and ipAddress
            // go through a fromString conversion.
            PbOptional<String> company = store
                    .getValue(Values.COMPANY.getAddress());
            if (company.isPresent()) {
                builder.setCompany(company);
            }

            PbOptional<InAddress> ipAddress = InAddress
                    .fromString(store.getValue(Values.IP_ADDRESS.getAddress()));
            if (ipAddress.isPresent()) {
                builder.setIpAddress(ipAddress);
            }

            PbOptional<String> distName = store
                    .getValue(Values.DIST_NAME.getAddress());
            if (distName.isPresent()) {
                builder.setDistName(distName);
            }

            return builder;
        }

        private PbOptional<LodKey> lod;
        private PbOptional<LodEmailAddress> emailAddress;
        private PbOptional<String> company;
        private PbOptional<InAddress> ipAddress;
        private PbOptional<String> distName;

        /**
         * Creates a new {@code this} with all fields being absent.
         */
        private Builder() {
            lod = PbOptional.empty();
            emailAddress = PbOptional.empty();
            company = PbOptional.empty();
            ipAddress = PbOptional.empty();
            distName = PbOptional.empty();
        }

        /**
         * Creates a new {@code this} with the fields of {@code source}.
         */
        private Builder(LodLicSvr source) {
            PbArguments.checkNotNull(source, "source");
            // The builder starts out sharing the source's optional references. Setters replace a
            // reference rather than changing it, so the source instance is unaffected by later
            // builder changes.
            this.lod = source.lod;
            this.emailAddress = source.emailAddress;
            this.company = source.company;
            this.ipAddress = source.ipAddress;
            this.distName = source.distName;
        }

        /**
         * Returns the LOD.
         */
        public PbOptional<LodKey> getLod() {
            return lod;
        }

        /**
         * Sets the LOD.
         */
        public Builder setLod(PbOptional<LodKey> lod) {
            PbArguments.checkNotNull(lod, "lod");
            this.lod = lod;
            return this;
        }

        /**
         * Sets the LOD.
         */
        public Builder setLod(LodKey lod) {
            // The value-typed overloads all forward to the optional-typed setter, so the null
            // check on the optional lives in one place.
            return setLod(PbOptional.of(lod));
        }

        /**
         * Sets the LOD.
         */
        public Builder setLod(String lod) {
            // The string is converted through LodKey.newInstance, so any rules that method applies
            // to the text hold here too.
            return setLod(LodKey.newInstance(lod));
        }

        /**
         * Returns the email address.
         */
        public PbOptional<LodEmailAddress> getEmailAddress() {
            return emailAddress;
        }

        /**
         * Sets the email address.
         */
        public Builder setEmailAddress(
                PbOptional<LodEmailAddress> emailAddress) {
            PbArguments.checkNotNull(emailAddress, "emailAddress");
            this.emailAddress = emailAddress;
            return this;
        }

        /**
         * Sets the email address.
         */
        public Builder setEmailAddress(LodEmailAddress emailAddress) {
            return setEmailAddress(PbOptional.of(emailAddress));
        }

        /**
         * Sets the email address.
         */
        public Builder setEmailAddress(String emailAddress) {
            return setEmailAddress(LodEmailAddress.newInstance(emailAddress));
        }

        /**
         * Gets the company.
         */
        public PbOptional<String> getCompany() {
            return company;
        }

        /**
         * Sets the company.
         */
        public Builder setCompany(PbOptional<String> company) {
            PbArguments.checkNotNull(company, "company");
            this.company = company;
            return this;
        }

        /**
         * Sets the company.
         */
        public Builder setCompany(String company) {
            return setCompany(PbOptional.of(company));
        }

        /**
         * Gets the IP address.
         */
        public PbOptional<InAddress> getIpAddress() {
            return ipAddress;
        }

        /**
         * Sets the IP address.
         */
        public Builder setIpAddress(PbOptional<InAddress> ipAddress) {
            PbArguments.checkNotNull(ipAddress, "ipAddress");
            this.ipAddress = ipAddress;
            return this;
        }

        /**
         * Sets the IP address.
         */
        public Builder setIpAddress(InAddress ipAddress) {
            return setIpAddress(PbOptional.of(ipAddress));
        }

        /**
         * Sets the IP address.
         */
        public Builder setIpAddress(String ipAddress) {
            // The string is converted through InAddress.newInstance before being stored.
            return setIpAddress(InAddress.newInstance(ipAddress));
        }

        /**
         * Gets the distribution name.
         */
        public PbOptional<String> getDistName() {
            return distName;
        }

        /**
         * Sets the distribution name.
         */
        public Builder setDistName(PbOptional<String> distName) {
            PbArguments.checkNotNull(distName, "distName");
            this.distName = distName;
            return this;
        }

        /**
         * Sets the distribution name.
         */
        public Builder setDistName(String distName) {
            return setDistName(PbOptional.of(distName));
        }

        /**
         * Returns a new instance of {@link LodLicSvr} based on the created
         * {@code this}.
         */
        public LodLicSvr build() {
            // Each call returns a new instance. Later builder changes do not affect instances
            // already built.
            return new LodLicSvr(this);
        }

        /**
         * Returns the {@linkplain LodLicSvr#store() store} value of
         * {@code this}.
         */
        public PbStore store() {
            // This builds a full instance each time; the store reflects the builder's state at the
            // moment of the call.
            return build().store();
        }

        /**
         * Uses the {@linkplain #hashCode hash code} of {@link #build()}.
         */
        @Override
        public int hashCode() {
            // The builder is mutable, so this value changes after any setter call. A builder used
            // as a hash key must not be modified while it is stored.
            return build().hashCode();
        }

        /**
         * The {@linkplain #equals equality} of {@code this} determined by
         * comparing their {@linkplain #build() built} objects.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder)obj;
            // Each call builds two fresh instances, so equality follows the current field values
            // of both builders.
            return build().equals(other.build());
        }

        /**
         * A string representation of the {@link #build() built} instance of
         * {@code this}.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Enumeration of all known field addresses.
     */
    private enum Values implements PbStoreField {

        /**
         * The LOD.
         */
        LOD("lod"),

        /**
         * The email address.
         */
        EMAIL_ADDRESS("emailAddress"),

        /**
         * The company.
         */
        COMPANY("company"),

        /**
         * The IP address.
         */
        IP_ADDRESS("ipAddress"),

        /**
         * The distribution name.
         */
        DIST_NAME("distName");

        private final PbStoreAddress address;

        /**
         * Creates a new instance of {@code this} for the given {@code address}.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // These strings are the addresses written to and read from stores. Renaming one makes
            // previously stored values unreadable under the new name.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the address.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
