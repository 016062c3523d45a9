/*
 * Immutable options for a controller domain: a set of controller record names, an optional
 * interprocess communication server name, and a PbStore holding every entry that is not one of
 * those two. restore reads the two known fields from a store and keeps the rest as unknownOptions;
 * store writes the known fields back and then merges the unknown ones in, so entries this class
 * does not understand survive a round trip. Objects are created only through Builder, and the
 * Values and Stores enums supply the store addresses used in both directions. The hash is computed
 * on first use and cached.
 */
package de.galberex.anfe.config.xcapi_controller_domain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

public final class XcapiControllerDomainOptions {
    /**
     * Built from an empty builder: an empty name set, an absent server name and an empty unknown
     * store.
     */
    private static final XcapiControllerDomainOptions DEFAULT_INSTANCE = new XcapiControllerDomainOptions(Builder.newInstance());

    public static XcapiControllerDomainOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static XcapiControllerDomainOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final CsObjectRecordNameSet xcapiControllerNames;
    private final PbOptional<CsObjectRecordName> interprocessCommunicationServerName;
    private final PbStore unknownOptions;

    /**
     * A cached hash of 0 means not yet computed; if the real hash is 0, it is recomputed on every
     * call.
     */
    private int hash;

    /**
     * The builder's references are taken as they are; the Builder setters have already rejected
     * null for each field.
     */
    private XcapiControllerDomainOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.xcapiControllerNames = builder.xcapiControllerNames;
        this.interprocessCommunicationServerName = builder.interprocessCommunicationServerName;
        this.unknownOptions = builder.unknownOptions;
    }

    public CsObjectRecordNameSet getXcapiControllerNames() {
        return this.xcapiControllerNames;
    }

    public PbOptional<CsObjectRecordName> getInterprocessCommunicationServerName() {
        return this.interprocessCommunicationServerName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An empty set is left out of the store, and restore then keeps the Builder's empty
        // default, so the value compares equal after a round trip.
        if (!this.xcapiControllerNames.isEmpty()) {
            storeBuilder.setStore(Stores.XCAPI_CONTROLLER_NAMES.getAddress(), this.xcapiControllerNames.store());
        }

        if (this.interprocessCommunicationServerName.isPresent()) {
            storeBuilder.setValue(Values.INTERPROCESS_COMMUNICATION_SERVER_NAME.getAddress(), this.interprocessCommunicationServerName.get());
        }

        // Unknown options are merged last, after the known fields are set; restore has already
        // removed the known addresses from them.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Concurrent callers may each compute the hash, but they all store the same value.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + this.xcapiControllerNames.hashCode();
            result = prime * result + this.interprocessCommunicationServerName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof XcapiControllerDomainOptions)) {
            return false;
        }

        final XcapiControllerDomainOptions other = (XcapiControllerDomainOptions) obj;

        // This is a quick rejection that works only when both hashes have been cached; if either
        // is still 0, the code falls through to the field comparisons.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.xcapiControllerNames.equals(other.xcapiControllerNames)) {
            return false;
        }

        if (!this.interprocessCommunicationServerName.equals(other.interprocessCommunicationServerName)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text comes from store(), so an empty name set or an absent server name does not
        // appear.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final XcapiControllerDomainOptions source) {
            return new Builder(source);
        }

        /**
         * For example, a store with interprocessCommunicationServerName=x and an extra entry foo
         * gives a builder with the server name x and unknownOptions holding only foo.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Start from a full copy of the input, then delete every address listed in Values and
            // Stores, so that only unrecognised entries remain.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            final PbOptional<PbStore> xcapiControllerNamesStore = store.getStore(Stores.XCAPI_CONTROLLER_NAMES.getAddress());
            if (xcapiControllerNamesStore.isPresent()) {
                builder.setXcapiControllerNames(CsObjectRecordNameSet.restore(xcapiControllerNamesStore.get()));
            }

            // If fromString yields empty, the field keeps its default empty optional; the raw
            // entry has already been deleted from the unknown options above.
            final PbOptional<CsObjectRecordName> interprocessCommunicationServerName = CsObjectRecordName.fromString(store.getValue(Values.INTERPROCESS_COMMUNICATION_SERVER_NAME.getAddress()));
            if (interprocessCommunicationServerName.isPresent()) {
                builder.setInterprocessCommunicationServerName(interprocessCommunicationServerName);
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private CsObjectRecordNameSet xcapiControllerNames;
        private PbOptional<CsObjectRecordName> interprocessCommunicationServerName;
        private PbStore unknownOptions;

        /**
         * These defaults match the default instance, so a fresh Builder builds an object equal to
         * getDefaultInstance().
         */
        private Builder() {
            this.xcapiControllerNames = CsObjectRecordNameSet.getEmptyInstance();
            this.interprocessCommunicationServerName = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * This copies field references only, which works because every field type is itself
         * treated as an immutable value here.
         */
        private Builder(final XcapiControllerDomainOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.xcapiControllerNames = source.xcapiControllerNames;
            this.interprocessCommunicationServerName = source.interprocessCommunicationServerName;
            this.unknownOptions = source.unknownOptions;
        }

        public CsObjectRecordNameSet getXcapiControllerNames() {
            return this.xcapiControllerNames;
        }

        public Builder setXcapiControllerNames(CsObjectRecordNameSet xcapiControllerNames) {
            PbArguments.checkNotNull(xcapiControllerNames, "xcapiControllerNames");

            this.xcapiControllerNames = xcapiControllerNames;

            return this;
        }

        public PbOptional<CsObjectRecordName> getInterprocessCommunicationServerName() {
            return this.interprocessCommunicationServerName;
        }

        public Builder setInterprocessCommunicationServerName(final PbOptional<CsObjectRecordName> interprocessCommunicationServerName) {
            PbArguments.checkNotNull(interprocessCommunicationServerName, "interprocessCommunicationServerName");

            this.interprocessCommunicationServerName = interprocessCommunicationServerName;

            return this;
        }

        public Builder setInterprocessCommunicationServerName(final CsObjectRecordName interprocessCommunicationServerName) {
            return setInterprocessCommunicationServerName(PbOptional.of(interprocessCommunicationServerName));
        }

        /**
         * The string is turned into a record name by CsObjectRecordName.newInstance and then
         * wrapped in a present optional.
         */
        public Builder setInterprocessCommunicationServerName(final String interprocessCommunicationServerName) {
            return setInterprocessCommunicationServerName(CsObjectRecordName.newInstance(interprocessCommunicationServerName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        public XcapiControllerDomainOptions build() {
            return new XcapiControllerDomainOptions(this);
        }

        /**
         * This method, hashCode, equals and toString each build a snapshot first, so two builders
         * are equal exactly when their current contents would build equal options.
         */
        public PbStore store() {
            return build().store();
        }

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

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of scalar values. restore deletes each one from the unknown options, so a new
     * constant also needs matching read and write code in restore and store.
     */
    public enum Values implements PbStoreField {
        INTERPROCESS_COMMUNICATION_SERVER_NAME("interprocessCommunicationServerName");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of nested stores, handled in restore like Values but through delStore and
     * getStore.
     */
    public enum Stores implements PbStoreField {
        XCAPI_CONTROLLER_NAMES("xcapiControllerNames");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
