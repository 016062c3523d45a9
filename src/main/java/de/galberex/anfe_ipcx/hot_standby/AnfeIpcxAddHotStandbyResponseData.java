/*
 * Carries up to four optional object record names in a value class with final fields and a mutable
 * Builder. Instances come from newInstance, from a Builder, or from restore, which reads a PbStore
 * back through the Builder. The store method writes only the present fields under the addresses in
 * Values, so a later restore gets back each field whose text CsObjectRecordName.fromString
 * accepts. The hash is computed lazily and cached in the instance, and equals uses the cached
 * values to reject quickly. The Builder delegates hashCode, equals and toString to a freshly built
 * instance.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxAddHotStandbyResponseData implements PbToStoreConvertible {
    /**
     * Every argument goes through the PbOptional setter overloads, so each must be a PbOptional,
     * possibly empty, and is checked by PbArguments.checkNotNull; the parameter names end in Name
     * while the fields end in Id, but they map one to one in the order shown.
     */
    public static AnfeIpcxAddHotStandbyResponseData newInstance(PbOptional<CsObjectRecordName> hotStandbyName,
                                                                PbOptional<CsObjectRecordName> ipcClientName,
                                                                PbOptional<CsObjectRecordName> networkControllerName,
                                                                PbOptional<CsObjectRecordName> networkSecurityProfileName) {
        return Builder.newInstance()
                      .setHotStandbyId(hotStandbyName)
                      .setIpcClientId(ipcClientName)
                      .setNetworkControllerId(networkControllerName)
                      .setNetworkSecurityProfileId(networkSecurityProfileName)
                      .build();
    }

    /**
     * Built from an empty Builder, so all four fields are empty and store writes no values; every
     * caller of getDefaultInstance shares this one instance.
     */
    private static final AnfeIpcxAddHotStandbyResponseData DEFAULT_INSTANCE =
            new AnfeIpcxAddHotStandbyResponseData(Builder.newInstance());

    public static AnfeIpcxAddHotStandbyResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore followed by build; fields missing from the store or not parsed
     * stay empty.
     */
    public static AnfeIpcxAddHotStandbyResponseData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Maps each field to its fixed PbStoreAddress key; store and Builder.restore both use these,
     * so changing an address string changes the stored format and stores written with the old key
     * no longer restore that field.
     */
    private enum Values implements PbStoreField {
        HOT_STANDBY_ID("hotStandbyId"),

        IPC_CLIENT_ID("ipcClientId"),

        NETWORK_CONTROLLER_ID("networkControllerId"),

        NETWORK_SECURITY_PROFILE_ID("networkSecurityProfileId");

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

    private final PbOptional<CsObjectRecordName> hotStandbyId;
    private final PbOptional<CsObjectRecordName> ipcClientId;
    private final PbOptional<CsObjectRecordName> networkControllerId;
    private final PbOptional<CsObjectRecordName> networkSecurityProfileId;

    /**
     * Cached hash, 0 meaning not yet computed; if the real hash is 0 it is recomputed on every
     * call, which still gives the same result because the fields are final.
     */
    private int hash;

    /**
     * Copies the builder's four references; later setter calls on the builder replace the
     * builder's own fields, so they do not alter an instance already built.
     */
    public AnfeIpcxAddHotStandbyResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.hotStandbyId = builder.hotStandbyId;
        this.ipcClientId = builder.ipcClientId;
        this.networkControllerId = builder.networkControllerId;
        this.networkSecurityProfileId = builder.networkSecurityProfileId;
    }

    public PbOptional<CsObjectRecordName> getHotStandbyId() {
        return hotStandbyId;
    }

    public PbOptional<CsObjectRecordName> getIpcClientId() {
        return ipcClientId;
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerId() {
        return networkControllerId;
    }

    public PbOptional<CsObjectRecordName> getNetworkSecurityProfileId() {
        return networkSecurityProfileId;
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        // Only present fields are written, as the record name's toString text; absent fields leave
        // no entry, which Builder.restore reads back as empty.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.hotStandbyId.isPresent()) {
            storeBuilder.setValue(Values.HOT_STANDBY_ID.getAddress(), this.hotStandbyId.get().toString());
        }

        if (this.ipcClientId.isPresent()) {
            storeBuilder.setValue(Values.IPC_CLIENT_ID.getAddress(), this.ipcClientId.get().toString());
        }

        if (this.networkControllerId.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_ID.getAddress(), this.networkControllerId.get().toString());
        }

        if (this.networkSecurityProfileId.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_SECURITY_PROFILE_ID.getAddress(), this.networkSecurityProfileId.get().toString());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a Builder preloaded with this instance's four fields, for deriving a changed copy
     * without touching this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        // Combines the fields with base 31 in declaration order, wrapping on int overflow: with
        // field hashes a, b, c, d the result is 923521 + 29791a + 961b + 31c + d, so four field
        // hashes of 0 would give 923521.
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + this.hotStandbyId.hashCode();
            result = prime * result + this.ipcClientId.hashCode();
            result = prime * result + this.networkControllerId.hashCode();
            result = prime * result + this.networkSecurityProfileId.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false without a separate null
        // check.
        if (!(obj instanceof AnfeIpcxAddHotStandbyResponseData)) {
            return false;
        }

        AnfeIpcxAddHotStandbyResponseData other = (AnfeIpcxAddHotStandbyResponseData) obj;

        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            // bereits berechnete, unterschiedliche Hashwerte bedeuten ungleiche Objekte
            return false;
        }

        // Reached when either hash is still 0 or both match; equal hashes do not prove equality,
        // so each field is compared in declaration order and the first mismatch returns false.
        if (!this.hotStandbyId.equals(other.hotStandbyId)) {
            return false;
        }

        if (!this.ipcClientId.equals(other.ipcClientId)) {
            return false;
        }

        if (!this.networkControllerId.equals(other.networkControllerId)) {
            return false;
        }

        if (!this.networkSecurityProfileId.equals(other.networkSecurityProfileId)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the PbStore built with PbStoreOptions.TO_STRING_INSTANCE, so absent
        // fields do not appear in it.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable holder whose four fields start empty; each setter returns this for chaining, and
     * build may be called repeatedly to produce separate instances from the current state.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxAddHotStandbyResponseData src) {
            return new Builder(src);
        }

        /**
         * Reads each of the four addresses and sets a field only when
         * CsObjectRecordName.fromString yields a value, so missing or unparsed entries leave that
         * field empty.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<CsObjectRecordName> hotStandbyId =
                    CsObjectRecordName.fromString(store.getValue(Values.HOT_STANDBY_ID.getAddress()));
            if (hotStandbyId.isPresent()) {
                builder.setHotStandbyId(hotStandbyId.get());
            }

            PbOptional<CsObjectRecordName> ipcClientId =
                    CsObjectRecordName.fromString(store.getValue(Values.IPC_CLIENT_ID.getAddress()));
            if (ipcClientId.isPresent()) {
                builder.setIpcClientId(ipcClientId.get());
            }

            PbOptional<CsObjectRecordName> networkControllerId =
                    CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_ID.getAddress()));
            if (networkControllerId.isPresent()) {
                builder.setNetworkControllerId(networkControllerId.get());
            }

            PbOptional<CsObjectRecordName> networkSecurityProfileId =
                    CsObjectRecordName.fromString(store.getValue(Values.NETWORK_SECURITY_PROFILE_ID.getAddress()));
            if (networkSecurityProfileId.isPresent()) {
                builder.setNetworkSecurityProfileId(networkSecurityProfileId.get());
            }

            return builder;
        }

        private PbOptional<CsObjectRecordName> hotStandbyId = PbOptional.empty();
        private PbOptional<CsObjectRecordName> ipcClientId = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkControllerId = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkSecurityProfileId = PbOptional.empty();

        private Builder() {
        }

        /**
         * Starts from the source's four references; checkNotNull guards src itself and reports it
         * under the name source.
         */
        private Builder(AnfeIpcxAddHotStandbyResponseData src) {
            PbArguments.checkNotNull(src, "source");

            this.hotStandbyId = src.hotStandbyId;
            this.ipcClientId = src.ipcClientId;
            this.networkControllerId = src.networkControllerId;
            this.networkSecurityProfileId = src.networkSecurityProfileId;
        }

        public PbOptional<CsObjectRecordName> getHotStandbyId() {
            return hotStandbyId;
        }

        public Builder setHotStandbyId(PbOptional<CsObjectRecordName> hotStandbyId) {
            PbArguments.checkNotNull(hotStandbyId, "hotStandbyId");
            this.hotStandbyId = hotStandbyId;
            return this;
        }

        /**
         * Wraps the name with PbOptional.of and delegates to the PbOptional overload; the other
         * three single-value setters follow the same pattern.
         */
        public Builder setHotStandbyId(CsObjectRecordName hotStandbyId) {
            return setHotStandbyId(PbOptional.of(hotStandbyId));
        }

        public PbOptional<CsObjectRecordName> getIpcClientId() {
            return ipcClientId;
        }

        public Builder setIpcClientId(PbOptional<CsObjectRecordName> ipcClientId) {
            PbArguments.checkNotNull(ipcClientId, "ipcClientId");
            this.ipcClientId = ipcClientId;
            return this;
        }

        public Builder setIpcClientId(CsObjectRecordName ipcClientId) {
            return setIpcClientId(PbOptional.of(ipcClientId));
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerId() {
            return networkControllerId;
        }

        public Builder setNetworkControllerId(PbOptional<CsObjectRecordName> networkControllerId) {
            PbArguments.checkNotNull(networkControllerId, "networkControllerId");
            this.networkControllerId = networkControllerId;
            return this;
        }

        public Builder setNetworkControllerId(CsObjectRecordName networkControllerId) {
            return setNetworkControllerId(PbOptional.of(networkControllerId));
        }

        public PbOptional<CsObjectRecordName> getNetworkSecurityProfileId() {
            return networkSecurityProfileId;
        }

        public Builder setNetworkSecurityProfileId(PbOptional<CsObjectRecordName> networkSecurityProfileId) {
            PbArguments.checkNotNull(networkSecurityProfileId, "networkSecurityProfileId");
            this.networkSecurityProfileId = networkSecurityProfileId;
            return this;
        }

        public Builder setNetworkSecurityProfileId(CsObjectRecordName networkSecurityProfileId) {
            return setNetworkSecurityProfileId(PbOptional.of(networkSecurityProfileId));
        }

        /**
         * Each call creates a new instance, so the cached hash of the result starts at 0.
         */
        public AnfeIpcxAddHotStandbyResponseData build() {
            return new AnfeIpcxAddHotStandbyResponseData(this);
        }

        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a fresh instance on every call, so no hash is cached here and each call costs a
         * full build plus hash; two builders with equal fields give equal hashes.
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

            // Builders compare by the instances they would build, so two separate builders with
            // the same field values are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
