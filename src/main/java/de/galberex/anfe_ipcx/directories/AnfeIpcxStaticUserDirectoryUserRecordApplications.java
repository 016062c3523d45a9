/*
 * An immutable value holding up to five typed, optional application sections of a user record,
 * plus a raw PbStore for applications that have no typed model. Instances come from the nested
 * Builder, which can start empty, copy an instance or restore from a PbStore. store() writes each
 * present section under its Stores address, and restore reads the same addresses back, so the
 * enum's address strings are the keys of the stored form. Absent sections are left out of the
 * store and stay empty on restore. The hash code is computed lazily and cached in a mutable field,
 * and equals also uses that cache as a quick mismatch check.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipauthCredentials;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxStaticUserDirectoryUserRecordApplications implements PbToStoreConvertible {
    /**
     * Every section is empty here, because a fresh Builder starts all its fields at
     * PbOptional.empty().
     */
    private static final AnfeIpcxStaticUserDirectoryUserRecordApplications DEFAULT_INSTANCE = new AnfeIpcxStaticUserDirectoryUserRecordApplications(Builder.newInstance());

    public static AnfeIpcxStaticUserDirectoryUserRecordApplications getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so any address missing from the store leaves that section
     * empty, and a failing nested restore propagates its PbRestorationException.
     */
    public static AnfeIpcxStaticUserDirectoryUserRecordApplications restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Constructor that uses all properties of the builder.
     *
     * @param builder The encapsulated properties.
     */
    public AnfeIpcxStaticUserDirectoryUserRecordApplications(Builder builder) {
        // The optionals are taken over by reference. Later setter calls on the builder replace the
        // builder's fields and so do not alter an instance that was already built.
        PbArguments.checkNotNull(builder, "builder");
        this.sipCredentials = builder.sipCredentials;
        this.associatedProvisioningDevices = builder.associatedProvisioningDevices;
        this.policy = builder.policy;
        this.sipRegistrar = builder.sipRegistrar;
        this.webrtc = builder.webrtc;
        this.unkownApplications = builder.unkownApplications;
    }

    public PbOptional<AnfeIpcxSipauthCredentials> getSipCredentials() {
        return this.sipCredentials;
    }

    public PbOptional<AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable> getAssociatedProvisioningDevices() {
        return this.associatedProvisioningDevices;
    }

    public PbOptional<AnfeIpcxTelpolPolicy> getPolicy() {
        return this.policy;
    }

    public PbOptional<AnfeIpcxUsrttelsipregUser> getSipRegistrar() {
        return this.sipRegistrar;
    }

    public PbOptional<AnfeIpcxUsrtwebrtcUser> getWebrtc() {
        return this.webrtc;
    }

    public PbOptional<PbStore> getUnkownApplications() {
        return this.unkownApplications;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        // A section is written only when present, so an all-empty instance yields an empty store.
        // Only the policy section receives the caller's options; the others are stored through
        // their no-argument store().
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (sipCredentials.isPresent()) {
            storeBuilder.setStore(Stores.SIP_CREDENTIALS.getAddress(), sipCredentials.get().store());
        }
        if (associatedProvisioningDevices.isPresent()) {
            storeBuilder.setStore(Stores.ASSOCIATED_PROVISIONING_DEVICES.getAddress(), associatedProvisioningDevices.get().store());
        }
        if (policy.isPresent()) {
            storeBuilder.setStore(Stores.POLICY.getAddress(), policy.get().store(options));
        }
        if (sipRegistrar.isPresent()) {
            storeBuilder.setStore(Stores.SIP_REGISTRAR.getAddress(), sipRegistrar.get().store());
        }
        if (webrtc.isPresent()) {
            storeBuilder.setStore(Stores.WEBRTC.getAddress(), webrtc.get().store());
        }
        if (unkownApplications.isPresent()) {
            // The raw sub-store is inserted unchanged, so application data without a typed field
            // survives a restore-then-store round trip.
            storeBuilder.setStore(Stores.UNKOWN_APPLICATIONS.getAddress(), unkownApplications.get());
        }
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's fields. Changing the builder and calling
     * build gives a new instance and leaves this one as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means the hash has not been computed yet. A combination that truly
        // evaluates to 0 is simply recomputed on each call, which gives the same result.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The usual multiply-by-31 accumulation over all six optionals, in field order, so it
            // agrees with the field-by-field comparison in equals.
            result = prime * result + sipCredentials.hashCode();
            result = prime * result + associatedProvisioningDevices.hashCode();
            result = prime * result + policy.hashCode();
            result = prime * result + sipRegistrar.hashCode();
            result = prime * result + webrtc.hashCode();
            result = prime * result + unkownApplications.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxStaticUserDirectoryUserRecordApplications)) {
            return false;
        }
        final AnfeIpcxStaticUserDirectoryUserRecordApplications other = (AnfeIpcxStaticUserDirectoryUserRecordApplications) obj;
        // The cached hashes are compared only when both have already been computed. Differing
        // hashes prove inequality without comparing fields, while equal hashes still fall through
        // to the full comparison.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!sipCredentials.equals(other.sipCredentials)) {
            return false;
        }
        if (!associatedProvisioningDevices.equals(other.associatedProvisioningDevices)) {
            return false;
        }
        if (!policy.equals(other.policy)) {
            return false;
        }
        if (!sipRegistrar.equals(other.sipRegistrar)) {
            return false;
        }
        if (!webrtc.equals(other.webrtc)) {
            return false;
        }
        if (!unkownApplications.equals(other.unkownApplications)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is the stored form produced with the TO_STRING_INSTANCE options, so it shows
        // exactly the sections that store() writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * The mutable counterpart of the value class. Each setter returns this for chaining, and
     * build() produces an immutable snapshot.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxStaticUserDirectoryUserRecordApplications source) {
            return new Builder(source);
        }

        /**
         * Each of the six addresses is looked up on its own. A missing address leaves that field
         * at its empty default, and the unknown-applications entry is kept as a raw PbStore
         * without being parsed.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            {
                final PbOptional<PbStore> subStore = store.getStore(Stores.SIP_CREDENTIALS.getAddress());
                if (subStore.isPresent()) {
                    builder.setSipCredentials(AnfeIpcxSipauthCredentials.restore(subStore.get()));
                }
            }
            {
                final PbOptional<PbStore> subStore = store.getStore(Stores.ASSOCIATED_PROVISIONING_DEVICES.getAddress());
                if (subStore.isPresent()) {
                    builder.setAssociatedProvisioningDevices(AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.restore(subStore.get()));
                }
            }
            {
                final PbOptional<PbStore> subStore = store.getStore(Stores.POLICY.getAddress());
                if (subStore.isPresent()) {
                    builder.setPolicy(AnfeIpcxTelpolPolicy.restore(subStore.get()));
                }
            }
            {
                final PbOptional<PbStore> subStore = store.getStore(Stores.SIP_REGISTRAR.getAddress());
                if (subStore.isPresent()) {
                    builder.setSipRegistrar(AnfeIpcxUsrttelsipregUser.restore(subStore.get()));
                }
            }
            {
                final PbOptional<PbStore> subStore = store.getStore(Stores.WEBRTC.getAddress());
                if (subStore.isPresent()) {
                    builder.setWebrtc(AnfeIpcxUsrtwebrtcUser.restore(subStore.get()));
                }
            }
            {
                final PbOptional<PbStore> subStore = store.getStore(Stores.UNKOWN_APPLICATIONS.getAddress());
                if (subStore.isPresent()) {
                    builder.setUnkownApplications(subStore.get());
                }
            }
            return builder;
        }

        /**
         * All fields start empty, so newInstance().build() equals the default instance.
         */
        private PbOptional<AnfeIpcxSipauthCredentials> sipCredentials = PbOptional.empty();

        private PbOptional<AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable> associatedProvisioningDevices = PbOptional.empty();

        private PbOptional<AnfeIpcxTelpolPolicy> policy = PbOptional.empty();

        private PbOptional<AnfeIpcxUsrttelsipregUser> sipRegistrar = PbOptional.empty();

        private PbOptional<AnfeIpcxUsrtwebrtcUser> webrtc = PbOptional.empty();

        private PbOptional<PbStore> unkownApplications = PbOptional.empty();

        private Builder() {
            super();
        }

        /**
         * Copies the source's optional references one by one, giving a builder equal to the source
         * until a setter is called.
         */
        private Builder(AnfeIpcxStaticUserDirectoryUserRecordApplications source) {
            PbArguments.checkNotNull(source, "source");
            this.sipCredentials = source.sipCredentials;
            this.associatedProvisioningDevices = source.associatedProvisioningDevices;
            this.policy = source.policy;
            this.sipRegistrar = source.sipRegistrar;
            this.webrtc = source.webrtc;
            this.unkownApplications = source.unkownApplications;
        }

        public PbOptional<AnfeIpcxSipauthCredentials> getSipCredentials() {
            return this.sipCredentials;
        }

        /**
         * A null optional is rejected, with the field name used in the check. Pass
         * PbOptional.empty() to clear the section.
         */
        public Builder setSipCredentials(PbOptional<AnfeIpcxSipauthCredentials> value) {
            PbArguments.checkNotNull(value, "sipCredentials");
            this.sipCredentials = value;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of and delegates to the checked overload above.
         */
        public Builder setSipCredentials(AnfeIpcxSipauthCredentials value) {
            return setSipCredentials(PbOptional.of(value));
        }

        public PbOptional<AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable> getAssociatedProvisioningDevices() {
            return this.associatedProvisioningDevices;
        }

        public Builder setAssociatedProvisioningDevices(PbOptional<AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable> value) {
            PbArguments.checkNotNull(value, "associatedProvisioningDevices");
            this.associatedProvisioningDevices = value;
            return this;
        }

        public Builder setAssociatedProvisioningDevices(AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable value) {
            return setAssociatedProvisioningDevices(PbOptional.of(value));
        }

        public PbOptional<AnfeIpcxTelpolPolicy> getPolicy() {
            return this.policy;
        }

        public Builder setPolicy(PbOptional<AnfeIpcxTelpolPolicy> value) {
            PbArguments.checkNotNull(value, "policy");
            this.policy = value;
            return this;
        }

        public Builder setPolicy(AnfeIpcxTelpolPolicy value) {
            return setPolicy(PbOptional.of(value));
        }

        public PbOptional<AnfeIpcxUsrttelsipregUser> getSipRegistrar() {
            return this.sipRegistrar;
        }

        public Builder setSipRegistrar(PbOptional<AnfeIpcxUsrttelsipregUser> value) {
            PbArguments.checkNotNull(value, "sipRegistrar");
            this.sipRegistrar = value;
            return this;
        }

        public Builder setSipRegistrar(AnfeIpcxUsrttelsipregUser value) {
            return setSipRegistrar(PbOptional.of(value));
        }

        public PbOptional<AnfeIpcxUsrtwebrtcUser> getWebrtc() {
            return this.webrtc;
        }

        public Builder setWebrtc(PbOptional<AnfeIpcxUsrtwebrtcUser> value) {
            PbArguments.checkNotNull(value, "webrtc");
            this.webrtc = value;
            return this;
        }

        public Builder setWebrtc(AnfeIpcxUsrtwebrtcUser value) {
            return setWebrtc(PbOptional.of(value));
        }

        public PbOptional<PbStore> getUnkownApplications() {
            return this.unkownApplications;
        }

        public Builder setUnkownApplications(PbOptional<PbStore> value) {
            PbArguments.checkNotNull(value, "unkownApplications");
            this.unkownApplications = value;
            return this;
        }

        public Builder setUnkownApplications(PbStore value) {
            return setUnkownApplications(PbOptional.of(value));
        }

        /**
         * Each call creates a new instance whose hash cache is unset.
         */
        public AnfeIpcxStaticUserDirectoryUserRecordApplications build() {
            return new AnfeIpcxStaticUserDirectoryUserRecordApplications(this);
        }

        public PbStore store(PbStoreOptions options) {
            return this.build().store(options);
        }

        @Override
        public int hashCode() {
            // hashCode, equals and toString all build a fresh snapshot on each call. Two builders
            // with equal fields are therefore equal, and their hash changes whenever a setter
            // changes a field.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * These strings are the keys under which store() writes and restore reads each section.
     * Changing one means a store written with the old key no longer restores that section.
     */
    private enum Stores implements PbStoreField {
        SIP_CREDENTIALS("sipCredentials"),
        ASSOCIATED_PROVISIONING_DEVICES("associatedProvisioningDevices"),
        POLICY("policy"),
        SIP_REGISTRAR("sipRegistrar"),
        WEBRTC("webrtc"),
        UNKOWN_APPLICATIONS("unkownApplications");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is created once, when the enum constants are initialized, and is reused
            // for every store and restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /* fields */
    private final PbOptional<AnfeIpcxSipauthCredentials> sipCredentials;

    private final PbOptional<AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable> associatedProvisioningDevices;

    private final PbOptional<AnfeIpcxTelpolPolicy> policy;

    private final PbOptional<AnfeIpcxUsrttelsipregUser> sipRegistrar;

    private final PbOptional<AnfeIpcxUsrtwebrtcUser> webrtc;

    /**
     * The raw sub-store for applications without a typed field, carried through store and restore
     * without being interpreted.
     */
    private final PbOptional<PbStore> unkownApplications;

    /* cache */
    private int hash;
}
