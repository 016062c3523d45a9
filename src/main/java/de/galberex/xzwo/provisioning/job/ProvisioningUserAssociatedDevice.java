/*
 * Holds one device tied to a user: a required device identifier plus an optional sub id, AOR user
 * name, SIP credentials, address-of-record IRI and static variable table, together with a PbStore
 * of entries this type does not recognise. Instances are made only through the Builder, which
 * restore and fromJson fill from a PbStore or a JSON object and which newBuilder seeds from an
 * existing instance. store writes the known fields and then merges the unrecognised entries back
 * in, so a store read by restore can be written again without losing fields this type does not
 * model. The Values and Stores enums name the store addresses this type owns, and both restore and
 * restoreUnknownOptions strip exactly those addresses to find what is left over.
 */
package de.galberex.xzwo.provisioning.job;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.in.InEui48Address;
import de.galberex.xzwo.provisioning.ProvisioningStaticVariableTable;
import de.galberex.xzwo.sipauth.SipauthCredentials;

public final class ProvisioningUserAssociatedDevice {
    /**
     * Addresses of plain string values; restore and restoreUnknownOptions delete each constant's
     * address from the leftover copy, so a new constant needs matching read and write code or its
     * value is dropped from the leftovers and never restored.
     */
    private enum Values implements PbStoreField {
        DEVICE_ID("deviceId"),
        SUB_ID("subId"),
        AOR_USER_NAME("aorUserName"),
        ADDRESS_OF_RECORD_IRI("addressOfRecordIri");
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    /**
     * Addresses of nested stores, stripped from the leftovers with delStore just as the Values
     * addresses are stripped with delValue.
     */
    private enum Stores implements PbStoreField {
        CREDENTIALS("credentials"),
        STATIC_VARIABLES("staticVariables");

        private final PbStoreAddress address;
        
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    private final InEui48Address deviceId;
    private final PbOptional<String> subId;
    private final PbOptional<String> aorUserName;
    private final PbOptional<SipauthCredentials> credentials;
    private final PbOptional<String> addressOfRecordIri;
    private final PbOptional<ProvisioningStaticVariableTable> staticVariables;
    /**
     * Entries of the source store not claimed by Values or Stores, kept so store can write them
     * back; empty when the instance comes from JSON or a fresh builder.
     */
    private final PbStore unknownOptions;

    /**
     * Cached hashCode; zero means not yet computed.
     */
    private int hash;

    public static final class Builder {
        public static Builder newInstance(final InEui48Address deviceId) {
            return new Builder(deviceId);
        }
        
        public static Builder copyOf(final ProvisioningUserAssociatedDevice source) {
            return new Builder(source);
        }

        /**
         * The device id is read first and must parse, otherwise the restore fails before any other
         * field is read. Optional fields are set only when present, so absent ones keep the
         * builder's empty defaults.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            
            final PbOptional<InEui48Address> deviceId = InEui48Address.fromXzwoString(store.getValue(Values.DEVICE_ID.getAddress()));
            if (!deviceId.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.DEVICE_ID.getAddress());
            }
            
            final Builder builder = newInstance(deviceId.get());

            // Starts from a full copy of the source store and removes every known address, leaving
            // only the entries this type does not model.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            
            final PbOptional<String> subId = store.getValue(Values.SUB_ID.getAddress());
            if (subId.isPresent()) {
                builder.setSubId(subId);
            }

            final PbOptional<String> aorUserName = store.getValue(Values.AOR_USER_NAME.getAddress());
            if (aorUserName.isPresent()) {
                builder.setAorUserName(aorUserName);
            }

            final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
            if (credentialsStore.isPresent()) {
                // If SipauthCredentials.restore throws PbRestorationException, the whole restore
                // ends, unlike bad static variable entries, which are skipped.
                builder.setCredentials(SipauthCredentials.restore(credentialsStore.get()));

                // The whole credentials store was stripped above, so the credentials' own
                // unrecognised entries are put back under the same address; an empty leftover is
                // not written, so no empty credentials store appears among the unknown options.
                final PbStore credentialsUnknownOptionsStore = SipauthCredentials.restoreUnknownOptions(credentialsStore.get());
                if (!credentialsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentialsUnknownOptionsStore);
                }
            }
            
            final PbOptional<String> addressOfRecordIri = store.getValue(Values.ADDRESS_OF_RECORD_IRI.getAddress());
            if (addressOfRecordIri.isPresent()) {
                builder.setAddressOfRecordIri(addressOfRecordIri);
            }
            
            final PbOptional<PbStore> staticVariablesStore = store.getStore(Stores.STATIC_VARIABLES.getAddress());
            if (staticVariablesStore.isPresent()) {
                // Static variables that fail to restore are left out of the table instead of
                // failing this method.
                builder.setStaticVariables(ProvisioningStaticVariableTable.restore(staticVariablesStore.get()));
            }

            // Set last, once the leftovers are complete, including any credentials remainder.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            
            return builder;
        }
        
        /**
         * Mirrors restore, using each address's string form as the JSON key, but keeps no unknown
         * options, so JSON input loses unrecognised members where a store round-trip keeps them.
         */
        public static Builder fromJson(final JsonObject object) throws PbRestorationException {
            final PbOptional<InEui48Address> deviceId = InEui48Address.fromXzwoString(object.getString(Values.DEVICE_ID.getAddress().toString()));
            if (!deviceId.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.DEVICE_ID.getAddress());
            }
            
            final Builder builder = newInstance(deviceId.get());

            final PbOptional<String> subId = object.getString(Values.SUB_ID.getAddress().toString());
            if (subId.isPresent()) {
                builder.setSubId(subId);
            }

            final PbOptional<String> aorUserName = object.getString(Values.AOR_USER_NAME.getAddress().toString());
            if (aorUserName.isPresent()) {
                builder.setAorUserName(aorUserName);
            }

            final PbOptional<JsonObject> credentialsObject = object.getObject(Stores.CREDENTIALS.getAddress().toString());
            if (credentialsObject.isPresent()) {
                builder.setCredentials(SipauthCredentials.fromJson(credentialsObject.get()));
            }
            
            final PbOptional<String> addressOfRecordIri = object.getString(Values.ADDRESS_OF_RECORD_IRI.getAddress().toString());
            if (addressOfRecordIri.isPresent()) {
                builder.setAddressOfRecordIri(addressOfRecordIri);
            }
            
            final PbOptional<JsonArray> staticVariablesArray = object.getArray(Stores.STATIC_VARIABLES.getAddress().toString());
            if (staticVariablesArray.isPresent()) {
                builder.setStaticVariables(ProvisioningStaticVariableTable.fromJson(staticVariablesArray.get()));
            }

            return builder;
        }

        private InEui48Address deviceId;
        private PbOptional<String> subId = PbOptional.empty();
        private PbOptional<String> aorUserName = PbOptional.empty();
        private PbOptional<SipauthCredentials> credentials = PbOptional.empty();
        private PbOptional<String> addressOfRecordIri = PbOptional.empty();
        private PbOptional<ProvisioningStaticVariableTable> staticVariables = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Goes through setDeviceId so a null id is rejected at creation; every builder therefore
         * holds a device id.
         */
        private Builder(final InEui48Address deviceId) {
            setDeviceId(deviceId);
        }

        /**
         * Copies the field references of the instance, so a builder from newBuilder starts out
         * equal to its source.
         */
        private Builder(final ProvisioningUserAssociatedDevice source) {
            PbArguments.checkNotNull(source, "source");
            deviceId = source.deviceId;
            subId = source.subId;
            aorUserName = source.aorUserName;
            credentials = source.credentials;
            addressOfRecordIri = source.addressOfRecordIri;
            staticVariables = source.staticVariables;
            unknownOptions = source.unknownOptions;
        }

        public InEui48Address getDeviceId() {
            return deviceId;
        }

        public Builder setDeviceId(final InEui48Address deviceId) {
            PbArguments.checkNotNull(deviceId, "deviceId");
            
            this.deviceId = deviceId;
            return this;
        }

        public PbOptional<String> getSubId() {
            return subId;
        }

        /**
         * Passing PbOptional.empty() clears the field so that store leaves it out; a null optional
         * is rejected.
         */
        public Builder setSubId(final PbOptional<String> subId) {
            PbArguments.checkNotNull(subId, "subId");
            
            this.subId = subId;
            return this;
        }

        public Builder setSubId(final String subId) {
            return setSubId(PbOptional.of(subId));
        }

        public PbOptional<String> getAorUserName() {
            return aorUserName;
        }
        
        public Builder setAorUserName(final PbOptional<String> aorUserName) {
            PbArguments.checkNotNull(aorUserName, "aorUserName");
            
            this.aorUserName = aorUserName;
            return this;
        }

        public Builder setAorUserName(final String aorUserName) {
            return setAorUserName(PbOptional.of(aorUserName));
        }

        public PbOptional<SipauthCredentials> getCredentials() {
            return credentials;
        }

        public Builder setCredentials(final PbOptional<SipauthCredentials> credentials) {
            PbArguments.checkNotNull(credentials, "credentials");
            
            this.credentials = credentials;
            return this;
        }
        
        public Builder setCredentials(final SipauthCredentials credentials) {
            return setCredentials(PbOptional.of(credentials));
        }

        public PbOptional<String> getAddressOfRecordIri() {
            return addressOfRecordIri;
        }
        
        public Builder setAddressOfRecordIri(final PbOptional<String> addressOfRecordIri) {
            PbArguments.checkNotNull(addressOfRecordIri, "addressOfRecordIri");
            
            this.addressOfRecordIri = addressOfRecordIri;
            return this;
        }
        
        public Builder setAddressOfRecordIri(final String addressOfRecordIri) {
            return setAddressOfRecordIri(PbOptional.of(addressOfRecordIri));
        }
        
        public PbOptional<ProvisioningStaticVariableTable> getStaticVariables() {
            return staticVariables;
        }
        
        public Builder setStaticVariables(final PbOptional<ProvisioningStaticVariableTable> staticVariables) {
            PbArguments.checkNotNull(staticVariables, "staticVariables");
            
            this.staticVariables = staticVariables;
            return this;
        }
        
        public Builder setStaticVariables(final ProvisioningStaticVariableTable staticVariables) {
            return setStaticVariables(PbOptional.of(staticVariables));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new instance from the current field values; later setter calls do not
         * affect instances already built.
         */
        public ProvisioningUserAssociatedDevice build() {
            return new ProvisioningUserAssociatedDevice(this);
        }
        
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a fresh instance on every call, so a builder hashes and compares as the instance
         * it would build at that moment; the result changes as setters run, which matters if a
         * builder is kept in a hash-based collection.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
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

    public static ProvisioningUserAssociatedDevice restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }
    
    public static ProvisioningUserAssociatedDevice fromJson(final JsonObject object) throws PbRestorationException {
        return Builder.fromJson(object).build();
    }
    
    /**
     * Does the same stripping as restore but does not put back the credentials' own leftovers, so
     * the result lacks any unknown entries nested under credentials. With a store holding only
     * deviceId and one unrecognised value, the result holds just that value.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");
        
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        
        for (final PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        
        for (final PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }
    
    private ProvisioningUserAssociatedDevice(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        deviceId = builder.deviceId;
        subId = builder.subId;
        aorUserName = builder.aorUserName;
        credentials = builder.credentials;
        addressOfRecordIri = builder.addressOfRecordIri;
        staticVariables = builder.staticVariables;
        unknownOptions = builder.unknownOptions;
    }

    public InEui48Address getDeviceId() {
        return deviceId;
    }
    
    public PbOptional<String> getSubId() {
        return subId;
    }
    
    public PbOptional<String> getAorUserName() {
        return aorUserName;
    }
    
    public PbOptional<SipauthCredentials> getCredentials() {
        return credentials;
    }

    public PbOptional<String> getAddressOfRecordIri() {
        return addressOfRecordIri;
    }
    
    public PbOptional<ProvisioningStaticVariableTable> getStaticVariables() {
        return staticVariables;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // The device id is always written, in its toStringShrink form; the optional fields below
        // are written only when present.
        storeBuilder.setValue(Values.DEVICE_ID.getAddress(), deviceId.toStringShrink());
        
        if (subId.isPresent()) {
            storeBuilder.setValue(Values.SUB_ID.getAddress(), subId.get());
        }
        
        if (aorUserName.isPresent()) {
            storeBuilder.setValue(Values.AOR_USER_NAME.getAddress(), aorUserName.get());
        }
        
        // Credentials are written only when the options ask for private data, so a store made
        // without that option cannot restore them.
        if (credentials.isPresent() && storeOptions.isIncludePrivateData()) {
            storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.get().store(storeOptions));
        }
        
        if (addressOfRecordIri.isPresent()) {
            storeBuilder.setValue(Values.ADDRESS_OF_RECORD_IRI.getAddress(), addressOfRecordIri.get());
        }
        
        if (staticVariables.isPresent()) {
            // Written through the table's own store, which lays entries out by index in name
            // order.
            storeBuilder.setStore(Stores.STATIC_VARIABLES.getAddress(), staticVariables.get().store());
        }
        
        // Merged after the known fields, so leftovers from restore, including the credentials
        // remainder, come back alongside them.
        storeBuilder.merge(unknownOptions, true);
        
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed once and cached in hash; a result of exactly 0 cannot be told apart from not
        // yet computed, so it is recomputed on each call. Two threads may both compute it, and
        // they get the same value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + deviceId.hashCode();
            result = prime * result + subId.hashCode();
            result = prime * result + aorUserName.hashCode();
            result = prime * result + credentials.hashCode();
            result = prime * result + addressOfRecordIri.hashCode();
            result = prime * result + staticVariables.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ProvisioningUserAssociatedDevice)) {
            return false;
        }

        ProvisioningUserAssociatedDevice other = (ProvisioningUserAssociatedDevice) obj;
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field checks are skipped; a zero on either side means uncached, and this shortcut is not
        // taken.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!deviceId.equals(other.deviceId)) {
            return false;
        }

        if (!subId.equals(other.subId)) {
            return false;
        }

        if (!aorUserName.equals(other.aorUserName)) {
            return false;
        }

        if (!credentials.equals(other.credentials)) {
            return false;
        }

        if (!addressOfRecordIri.equals(other.addressOfRecordIri)) {
            return false;
        }

        if (!staticVariables.equals(other.staticVariables)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses PbStoreOptions.TO_STRING_INSTANCE, so whether credentials appear depends on that
        // instance's private-data setting.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
