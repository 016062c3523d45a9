/*
 * Holds one device entry of a provisioned directory user as an immutable value: a required device
 * id plus five optional parts, among them SIP auth credentials and a nested store of static
 * variables. Instances are made through the nested Builder, either field by field, by copying an
 * existing instance through newBuilder, or by reading a PbStore in Builder.restore. store() writes
 * the same addresses that restore reads, so a store read back by restore keeps the same fields
 * present and absent. Addresses of plain string entries come from the Values enum and those of
 * nested stores from the Stores enum. equals and hashCode cover all six fields, and the hash is
 * computed on first use and then cached.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipauthCredentials;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxDirectoryProvisioningUserAssociatedDevice {

    /**
     * Shared instance built from a fresh Builder, so it carries the builder's default device id
     * and every optional part is empty.
     */
    private static final AnfeIpcxDirectoryProvisioningUserAssociatedDevice DEFAULT_INSTANCE = new AnfeIpcxDirectoryProvisioningUserAssociatedDevice(Builder.newInstance());

    public static AnfeIpcxDirectoryProvisioningUserAssociatedDevice getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so a store without a device id entry raises
     * PbRestorationException here instead of yielding an instance.
     */
    public static AnfeIpcxDirectoryProvisioningUserAssociatedDevice restore(final PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * The only required field; builders start it as an empty string and setDeviceId refuses null,
     * so store, equals and hashCode use it without null checks.
     */
    private final String deviceId;
    /**
     * Optional parts are held as PbOptional objects that are never null, because every builder
     * setter rejects null; absence is an empty PbOptional.
     */
    private final PbOptional<String> subId;
    private final PbOptional<String> aorUserName;
    private final PbOptional<AnfeIpcxSipauthCredentials> credentials;
    private final PbOptional<String> addressOfRecordIri;
    private final PbOptional<PbStore> staticVariables;

    /**
     * Cached hash code where 0 means not yet computed, so a field combination whose hash really is
     * 0 is recomputed on every call.
     */
    private int hash;

    /**
     * Copies each field reference of the builder as it stands, so later setter calls on that
     * builder do not affect this instance.
     */
    public AnfeIpcxDirectoryProvisioningUserAssociatedDevice(
            final Builder builder) {

        super();

        PbArguments.checkNotNull(builder, "builder");

        this.deviceId = builder.deviceId;
        this.subId = builder.subId;
        this.aorUserName = builder.aorUserName;
        this.credentials = builder.credentials;
        this.addressOfRecordIri = builder.addressOfRecordIri;
        this.staticVariables = builder.staticVariables;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public PbOptional<String> getSubId() {
        return this.subId;
    }

    public PbOptional<String> getAorUserName() {
        return this.aorUserName;
    }

    public PbOptional<AnfeIpcxSipauthCredentials> getCredentials() {
        return this.credentials;
    }

    public PbOptional<String> getAddressOfRecordIri() {
        return this.addressOfRecordIri;
    }

    public PbOptional<PbStore> getStaticVariables() {
        return this.staticVariables;
    }

    /**
     * Serializes into a fresh store: the device id is always written and each optional part only
     * when present, so an empty optional leaves its address out entirely instead of writing a
     * placeholder. Credentials are nested through their own store(), while static variables are
     * embedded as the held store.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.DEVICE_ID.getAddress(), this.deviceId);

        if (this.subId.isPresent()) {
            storeBuilder.setValue(Values.SUB_ID.getAddress(), this.subId.get());
        }

        if (this.aorUserName.isPresent()) {
            storeBuilder.setValue(Values.AOR_USER_NAME.getAddress(), this.aorUserName.get());
        }

        if (this.credentials.isPresent()) {
            storeBuilder.setStore(
                    Stores.CREDENTIALS.getAddress(),
                    this.credentials.get().store());
        }

        if (this.addressOfRecordIri.isPresent()) {
            storeBuilder.setValue(Values.ADDRESS_OF_RECORD_IRI.getAddress(), this.addressOfRecordIri.get());
        }

        if (this.staticVariables.isPresent()) {
            storeBuilder.setStore(Stores.STATIC_VARIABLES.getAddress(), this.staticVariables.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // Combines all six field hashes in declaration order with the usual 31 multiplier;
        // starting from 1, the device id hash d gives 31 + d, and the sub id hash s then gives 31
        // * (31 + d) + s.
        if (this.hash == 0) {

            final int prime = 31;

            int result = 1;

            result = prime * result + this.deviceId.hashCode();
            result = prime * result + this.subId.hashCode();
            result = prime * result + this.aorUserName.hashCode();
            result = prime * result + this.credentials.hashCode();
            result = prime * result + this.addressOfRecordIri.hashCode();
            result = prime * result + this.staticVariables.hashCode();

            this.hash = result;
        }

        return this.hash;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (!(obj instanceof AnfeIpcxDirectoryProvisioningUserAssociatedDevice)) {
            return false;
        }

        final AnfeIpcxDirectoryProvisioningUserAssociatedDevice other = (AnfeIpcxDirectoryProvisioningUserAssociatedDevice)obj;

        // Shortcut only when both sides have already cached a hash: different hashes prove
        // inequality, while equal hashes fall through to the field checks because distinct values
        // can share a hash.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        // Fields are compared in the same order as in hashCode, and the first difference returns
        // false.
        if (!this.deviceId.equals(other.deviceId)) {
            return false;
        }

        if (!this.subId.equals(other.subId)) {
            return false;
        }

        if (!this.aorUserName.equals(other.aorUserName)) {
            return false;
        }

        if (!this.credentials.equals(other.credentials)) {
            return false;
        }

        if (!this.addressOfRecordIri.equals(other.addressOfRecordIri)) {
            return false;
        }

        if (!this.staticVariables.equals(other.staticVariables)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored representation, so it shows exactly the addresses store()
        // writes and omits absent optionals.
        return this.store().toString();
    }

    /**
     * Mutable counterpart of the value: setters return this for chaining, build() captures the
     * current fields, and restore fills a builder from a store.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxDirectoryProvisioningUserAssociatedDevice source) {
            return new Builder(source);
        }

        /**
         * Reads each address in turn: a missing device id throws a missing-address
         * PbRestorationException before any optional part is read, while a missing optional entry
         * just leaves that field empty. Credentials are rebuilt through their own restore, and an
         * exception thrown there leaves this method uncaught.
         */
        public static Builder restore(final PbStore store)
                throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            {
                final PbOptional<String> deviceId = store.getValue(Values.DEVICE_ID.getAddress());

                if (deviceId.isPresent()) {
                    builder.setDeviceId(deviceId.get());
                } else {
                    throw PbRestorationException.newMissingAddressInstance(Values.DEVICE_ID.getAddress());
                }
            }

            {
                final PbOptional<String> subId = store.getValue(Values.SUB_ID.getAddress());

                if (subId.isPresent()) {
                    builder.setSubId(subId.get());
                }
            }

            {
                final PbOptional<String> aorUserName = store.getValue(Values.AOR_USER_NAME.getAddress());

                if (aorUserName.isPresent()) {
                    builder.setAorUserName(aorUserName.get());
                }
            }

            {
                final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());

                if (credentialsStore.isPresent()) {
                    builder.setCredentials(
                            AnfeIpcxSipauthCredentials.restore(credentialsStore.get()));
                }
            }

            {
                final PbOptional<String> addressOfRecordIri = store.getValue(Values.ADDRESS_OF_RECORD_IRI.getAddress());

                if (addressOfRecordIri.isPresent()) {
                    builder.setAddressOfRecordIri(addressOfRecordIri.get());
                }
            }

            {
                final PbOptional<PbStore> staticVariablesStore =
                        store.getStore(Stores.STATIC_VARIABLES.getAddress());

                if (staticVariablesStore.isPresent()) {
                    builder.setStaticVariables(staticVariablesStore.get());
                }
            }

            return builder;
        }

        private String deviceId;
        private PbOptional<String> subId;
        private PbOptional<String> aorUserName;
        private PbOptional<AnfeIpcxSipauthCredentials> credentials;
        private PbOptional<String> addressOfRecordIri;
        private PbOptional<PbStore> staticVariables;

        /**
         * Defaults match the default instance, so build() yields a valid value even before any
         * setter is called.
         */
        private Builder() {

            super();

            this.deviceId = "";
            this.subId = PbOptional.empty();
            this.aorUserName = PbOptional.empty();
            this.credentials = PbOptional.empty();
            this.addressOfRecordIri = PbOptional.empty();
            this.staticVariables = PbOptional.empty();
        }

        /**
         * Takes over the field references of an existing instance; newBuilder uses this so a
         * single field can be changed before building a new instance.
         */
        private Builder(final AnfeIpcxDirectoryProvisioningUserAssociatedDevice source) {

            super();

            PbArguments.checkNotNull(source, "source");

            this.deviceId = source.deviceId;
            this.subId = source.subId;
            this.aorUserName = source.aorUserName;
            this.credentials = source.credentials;
            this.addressOfRecordIri = source.addressOfRecordIri;
            this.staticVariables = source.staticVariables;
        }

        public String getDeviceId() {
            return this.deviceId;
        }

        /**
         * Only null is rejected, so an empty or blank id is accepted as it is.
         */
        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setDeviceId(final String deviceId) {

            PbArguments.checkNotNull(deviceId, "deviceId");

            this.deviceId = deviceId;

            return this;
        }

        public PbOptional<String> getSubId() {
            return this.subId;
        }

        /**
         * Passing an empty PbOptional clears the sub id; the String overload below wraps its
         * argument with PbOptional.of, and the same pair of setters exists for every optional
         * field.
         */
        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setSubId(
                final PbOptional<String> subId) {

            PbArguments.checkNotNull(subId, "subId");

            this.subId = subId;

            return this;
        }

        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setSubId(final String subId) {
            return this.setSubId(PbOptional.of(subId));
        }

        public PbOptional<String> getAorUserName() {
            return this.aorUserName;
        }

        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setAorUserName(
                final PbOptional<String> aorUserName) {

            PbArguments.checkNotNull(aorUserName, "aorUserName");

            this.aorUserName = aorUserName;

            return this;
        }

        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setAorUserName(final String aorUserName) {
            return this.setAorUserName(PbOptional.of(aorUserName));
        }

        public PbOptional<AnfeIpcxSipauthCredentials> getCredentials() {
            return this.credentials;
        }

        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setCredentials(
                final PbOptional<AnfeIpcxSipauthCredentials> credentials) {

            PbArguments.checkNotNull(credentials, "credentials");

            this.credentials = credentials;

            return this;
        }

        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setCredentials(final AnfeIpcxSipauthCredentials credentials) {
            return this.setCredentials(PbOptional.of(credentials));
        }

        public PbOptional<String> getAddressOfRecordIri() {
            return this.addressOfRecordIri;
        }

        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setAddressOfRecordIri(
                final PbOptional<String> addressOfRecordIri) {

            PbArguments.checkNotNull(addressOfRecordIri, "addressOfRecordIri");

            this.addressOfRecordIri = addressOfRecordIri;

            return this;
        }

        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setAddressOfRecordIri(final String addressOfRecordIri) {
            return this.setAddressOfRecordIri(PbOptional.of(addressOfRecordIri));
        }

        public PbOptional<PbStore> getStaticVariables() {
            return this.staticVariables;
        }

        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setStaticVariables(
                final PbOptional<PbStore> staticVariables) {

            PbArguments.checkNotNull(staticVariables, "staticVariables");

            this.staticVariables = staticVariables;

            return this;
        }

        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder setStaticVariables(final PbStore staticVariables) {
            return this.setStaticVariables(PbOptional.of(staticVariables));
        }

        /**
         * Each call yields a new instance holding the builder's current references, so later
         * setter calls do not change instances built earlier.
         */
        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice build() {
            return new AnfeIpcxDirectoryProvisioningUserAssociatedDevice(this);
        }

        /**
         * Builds a temporary instance only to serialize it.
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Hash and equality follow the built value, so two builders with the same contents are
            // equal; each call rebuilds, so the result is never cached and changes whenever a
            // setter changes a field.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj)
                return true;

            if (!(obj instanceof AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder)) {
                return false;
            }

            final AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder other = (AnfeIpcxDirectoryProvisioningUserAssociatedDevice.Builder)obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    } // end of Builder

    /**
     * Addresses of plain string entries, read with getValue and written with setValue; each
     * constant turns its name into a PbStoreAddress once, when the enum is initialized.
     */
    private enum Values implements PbStoreField {

        DEVICE_ID("deviceId"),
        SUB_ID("subId"),
        AOR_USER_NAME("aorUserName"),
        ADDRESS_OF_RECORD_IRI("addressOfRecordIri");

        private final PbStoreAddress address;

        Values(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of nested stores, read with getStore and written with setStore.
     */
    private enum Stores implements PbStoreField {

        CREDENTIALS("credentials"),
        STATIC_VARIABLES("staticVariables");

        private final PbStoreAddress address;

        Stores(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
