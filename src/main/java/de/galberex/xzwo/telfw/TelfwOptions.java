/*
 * Holds a set of telfw options as an immutable value built through a nested Builder, and converts
 * it to and from a PbStore. Builder.restore reads each known address from a store and leaves
 * missing fields at the Builder defaults. Every entry not named by the Values or Stores enums is
 * kept as unknown options. store writes the known fields back and merges those unknown options in,
 * so unrecognized entries survive a restore-and-store round trip. Instances come from the private
 * constructor, called by Builder.build and for the default instance, and newBuilder copies an
 * instance back into a Builder for edits.
 */
package de.galberex.xzwo.telfw;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.sipsn.SipsnMessageHeaderName;

public final class TelfwOptions {

    /**
     * Returns the shared instance built from an untouched Builder: default master-slave flow
     * options, no slave-master flow options, empty domain names and additional headers, no request
     * IRI header and no unknown options.
     */
    public static TelfwOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; see Builder.restore for how missing and
     * unrecognized entries are handled.
     */
    public static TelfwOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the Builder's current field values as they are; the Builder initializes every field to
     * a non-null value and each setter rejects null, so hashCode and equals dereference the fields
     * without checks.
     */
    private TelfwOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.masterSlaveFlowOptions = builder.masterSlaveFlowOptions;
        this.slaveMasterFlowOptions = builder.slaveMasterFlowOptions;
        this.domainNames = builder.domainNames;
        this.sipInitialInviteRequestIriToHeader = builder.sipInitialInviteRequestIriToHeader;
        this.sipInitialInviteAdditionalHeaders = builder.sipInitialInviteAdditionalHeaders;
        this.unknownOptions = builder.unknownOptions;
    }

    public TelfwFlowOptions getMasterSlaveFlowOptions() {
        return masterSlaveFlowOptions;
    }

    public PbOptional<TelfwFlowOptions> getSlaveMasterFlowOptions() {
        return slaveMasterFlowOptions;
    }

    public CsObjectRecordNameSet getDomainNames() {
        return domainNames;
    }

    public PbOptional<SipsnMessageHeaderName> getSipInitialInviteRequestIriToHeader() {
        return sipInitialInviteRequestIriToHeader;
    }

    public TelfwSipHeaderList getSipInitialInviteAdditionalHeaders() {
        return sipInitialInviteAdditionalHeaders;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Serializes into a new store. The master-slave flow options are always written. The
     * slave-master flow options and the request IRI header are written only when present, and the
     * domain names and additional headers only when non-empty. A default instance therefore stores
     * just the master-slave entry plus any unknown options. includeDefaults is passed on to the
     * flow options only.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress(), masterSlaveFlowOptions.store(includeDefaults));
        if (slaveMasterFlowOptions.isPresent()) {
            storeBuilder.setStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress(), slaveMasterFlowOptions.get().store(includeDefaults));
        }
        if (!domainNames.isEmpty()) {
            storeBuilder.setStore(Stores.DOMAIN_NAMES.getAddress(), domainNames.store());
        }
        if (sipInitialInviteRequestIriToHeader.isPresent()) {
            storeBuilder.setValue(Values.SIP_INITIAL_INVITE_REQUEST_IRI_TO_HEADER.getAddress(), sipInitialInviteRequestIriToHeader.get());
        }
        if (!sipInitialInviteAdditionalHeaders.isEmpty()) {
            storeBuilder.setStore(Stores.SIP_INITIAL_INVITE_ADDITIONAL_HEADERS.getAddress(), sipInitialInviteAdditionalHeaders.store());
        }
        // Unknown options go in last; after a restore they hold no known address, so they add
        // entries rather than collide with the ones written above.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Caches the hash in the hash field, with 0 meaning not yet computed; a combination that
     * happens to equal 0 is recomputed on each call. The fields are final, so the cached value
     * stays valid for the object's life.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + masterSlaveFlowOptions.hashCode();
            result = prime * result + slaveMasterFlowOptions.hashCode();
            result = prime * result + domainNames.hashCode();
            result = prime * result + sipInitialInviteRequestIriToHeader.hashCode();
            result = prime * result + sipInitialInviteAdditionalHeaders.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelfwOptions)) {
            return false;
        }
        final TelfwOptions other = (TelfwOptions) obj;
        // If both hashes are already cached and differ, the objects cannot be equal, since equal
        // objects yield equal hashes; a hash still at 0 skips this test.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!masterSlaveFlowOptions.equals(other.masterSlaveFlowOptions)) {
            return false;
        }
        if (!slaveMasterFlowOptions.equals(other.slaveMasterFlowOptions)) {
            return false;
        }
        if (!domainNames.equals(other.domainNames)) {
            return false;
        }
        if (!sipInitialInviteRequestIriToHeader.equals(other.sipInitialInviteRequestIriToHeader)) {
            return false;
        }
        if (!sipInitialInviteAdditionalHeaders.equals(other.sipInitialInviteAdditionalHeaders)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /**
     * Prints the store(false) form, so absent optional fields and empty domain names or headers do
     * not appear in the text.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    private final TelfwFlowOptions masterSlaveFlowOptions;
    private final PbOptional<TelfwFlowOptions> slaveMasterFlowOptions;
    private final CsObjectRecordNameSet domainNames;
    private final PbOptional<SipsnMessageHeaderName> sipInitialInviteRequestIriToHeader;
    private final TelfwSipHeaderList sipInitialInviteAdditionalHeaders;
    /**
     * Entries from a restored store whose addresses are in neither Values nor Stores, kept so
     * store can write them back.
     */
    private final PbStore unknownOptions;
    private int hash;

    /**
     * Built through the private constructor from a fresh Builder, so its contents are exactly the
     * Builder field initializers.
     */
    private static final TelfwOptions DEFAULT_INSTANCE = new TelfwOptions(Builder.newInstance());

    /**
     * Mutable counterpart of TelfwOptions; every setter checks for null and returns this for
     * chaining, and each build call produces a new instance from the current state.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelfwOptions source) {
            return new Builder(source);
        }

        /**
         * Works in two passes over the same store: first a copy has every known address removed to
         * become the unknown options, then each known address is read on its own. A missing store
         * entry, or a header value that fromString does not turn into a name, leaves the Builder
         * default in place. For example, a store holding only domainNames yields default
         * master-slave flow options, no slave-master options and the restored domain-name set.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Both enums are looped because Values lists plain value addresses, removed with
            // delValue, and Stores lists nested store addresses, removed with delStore; an option
            // with no constant in either would stay among the unknown options.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            final PbOptional<PbStore> masterSlaveFlowOptionsStore = store.getStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress());
            if (masterSlaveFlowOptionsStore.isPresent()) {
                builder.setMasterSlaveFlowOptions(TelfwFlowOptions.restore(masterSlaveFlowOptionsStore.get()));
            }
            final PbOptional<PbStore> slaveMasterFlowOptionsStore = store.getStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress());
            if (slaveMasterFlowOptionsStore.isPresent()) {
                builder.setSlaveMasterFlowOptions(TelfwFlowOptions.restore(slaveMasterFlowOptionsStore.get()));
            }
            final PbOptional<PbStore> domainNamesStore = store.getStore(Stores.DOMAIN_NAMES.getAddress());
            if (domainNamesStore.isPresent()) {
                builder.setDomainNames(CsObjectRecordNameSet.restore(domainNamesStore.get()));
            }
            // Goes through the optional setter, so the parsed name is normalized the same way as
            // names set by callers.
            final PbOptional<SipsnMessageHeaderName> sipInitialInviteRequestIriToHeader = SipsnMessageHeaderName.fromString(store.getValue(Values.SIP_INITIAL_INVITE_REQUEST_IRI_TO_HEADER.getAddress()));
            if (sipInitialInviteRequestIriToHeader.isPresent()) {
                builder.setSipInitialInviteRequestIriToHeader(sipInitialInviteRequestIriToHeader);
            }
            final PbOptional<PbStore> sipInitialInviteAdditionalHeadersStore = store.getStore(Stores.SIP_INITIAL_INVITE_ADDITIONAL_HEADERS.getAddress());
            if (sipInitialInviteAdditionalHeadersStore.isPresent()) {
                builder.setSipInitialInviteAdditionalHeaders(TelfwSipHeaderList.restore(sipInitialInviteAdditionalHeadersStore.get()));
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        public TelfwFlowOptions getMasterSlaveFlowOptions() {
            return masterSlaveFlowOptions;
        }

        public Builder setMasterSlaveFlowOptions(TelfwFlowOptions masterSlaveFlowOptions) {
            PbArguments.checkNotNull(masterSlaveFlowOptions, "masterSlaveFlowOptions");
            this.masterSlaveFlowOptions = masterSlaveFlowOptions;
            return this;
        }

        public PbOptional<TelfwFlowOptions> getSlaveMasterFlowOptions() {
            return slaveMasterFlowOptions;
        }

        /**
         * Accepts an empty optional to clear the slave-master flow options, which store then
         * omits.
         */
        public Builder setSlaveMasterFlowOptions(PbOptional<TelfwFlowOptions> slaveMasterFlowOptions) {
            PbArguments.checkNotNull(slaveMasterFlowOptions, "slaveMasterFlowOptions");
            this.slaveMasterFlowOptions = slaveMasterFlowOptions;
            return this;
        }

        public Builder setSlaveMasterFlowOptions(TelfwFlowOptions slaveMasterFlowOptions) {
            return setSlaveMasterFlowOptions(PbOptional.of(slaveMasterFlowOptions));
        }

        public CsObjectRecordNameSet getDomainNames() {
            return domainNames;
        }

        public Builder setDomainNames(CsObjectRecordNameSet domainNames) {
            PbArguments.checkNotNull(domainNames, "domainNames");
            this.domainNames = domainNames;
            return this;
        }

        public PbOptional<SipsnMessageHeaderName> getSipInitialInviteRequestIriToHeader() {
            return sipInitialInviteRequestIriToHeader;
        }

        /**
         * Normalizes a present name before keeping it; the normalized value replaces the argument
         * only when it differs, so an already normalized optional is kept as given. An empty
         * optional clears the field.
         */
        public Builder setSipInitialInviteRequestIriToHeader(PbOptional<SipsnMessageHeaderName> sipInitialInviteRequestIriToHeader) {
            PbArguments.checkNotNull(sipInitialInviteRequestIriToHeader, "sipInitialInviteRequestIriToHeader");
            if (sipInitialInviteRequestIriToHeader.isPresent()) {
                final SipsnMessageHeaderName normalized = sipInitialInviteRequestIriToHeader.get().normalize();
                if (!normalized.equals(sipInitialInviteRequestIriToHeader.get())) {
                    sipInitialInviteRequestIriToHeader = PbOptional.of(normalized);
                }
            }
            this.sipInitialInviteRequestIriToHeader = sipInitialInviteRequestIriToHeader;
            return this;
        }

        public Builder setSipInitialInviteRequestIriToHeader(SipsnMessageHeaderName sipInitialInviteRequestIriToHeader) {
            return setSipInitialInviteRequestIriToHeader(PbOptional.of(sipInitialInviteRequestIriToHeader));
        }

        /**
         * When fromString yields an empty optional for the text, this clears the header rather
         * than failing.
         */
        public Builder setSipInitialInviteRequestIriToHeader(String sipInitialInviteRequestIriToHeader) {
            return setSipInitialInviteRequestIriToHeader(SipsnMessageHeaderName.fromString(sipInitialInviteRequestIriToHeader));
        }

        public TelfwSipHeaderList getSipInitialInviteAdditionalHeaders() {
            return sipInitialInviteAdditionalHeaders;
        }

        public Builder setSipInitialInviteAdditionalHeaders(TelfwSipHeaderList sipInitialInviteAdditionalHeaders) {
            PbArguments.checkNotNull(sipInitialInviteAdditionalHeaders, "sipInitialInviteAdditionalHeaders");
            this.sipInitialInviteAdditionalHeaders = sipInitialInviteAdditionalHeaders;
            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelfwOptions build() {
            return new TelfwOptions(this);
        }

        /**
         * Builds a new instance to serialize, so the result matches build().store at this moment.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Equality and hashing follow the built value, so they change whenever a setter is called;
         * a Builder kept in a hash-based collection can no longer be found after edits.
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * Defaults used by newInstance and kept by restore for every missing entry.
         */
        private TelfwFlowOptions masterSlaveFlowOptions = TelfwFlowOptions.getDefaultInstance();
        private PbOptional<TelfwFlowOptions> slaveMasterFlowOptions = PbOptional.empty();
        private CsObjectRecordNameSet domainNames = CsObjectRecordNameSet.getEmptyInstance();
        private PbOptional<SipsnMessageHeaderName> sipInitialInviteRequestIriToHeader = PbOptional.empty();
        private TelfwSipHeaderList sipInitialInviteAdditionalHeaders = TelfwSipHeaderList.getEmptyInstance();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {}

        /**
         * Copies the references held by the source, including its unknown options, so build on an
         * unchanged copy yields an instance equal to the source.
         */
        private Builder(TelfwOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.masterSlaveFlowOptions = source.masterSlaveFlowOptions;
            this.slaveMasterFlowOptions = source.slaveMasterFlowOptions;
            this.domainNames = source.domainNames;
            this.sipInitialInviteRequestIriToHeader = source.sipInitialInviteRequestIriToHeader;
            this.sipInitialInviteAdditionalHeaders = source.sipInitialInviteAdditionalHeaders;
            this.unknownOptions = source.unknownOptions;
        }

    }

    /**
     * Addresses of options stored as single values; restore removes each with delValue when
     * collecting unknown options.
     */
    private enum Values implements PbStoreField {

        SIP_INITIAL_INVITE_REQUEST_IRI_TO_HEADER("sipInitialInviteRequestIriToHeader");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

    }

    /**
     * Addresses of options stored as nested stores; store and restore use the same constants, so
     * changing an address string changes the stored format.
     */
    private enum Stores implements PbStoreField {

        MASTER_SLAVE_FLOW_OPTIONS("masterSlaveFlowOptions"),
        SLAVE_MASTER_FLOW_OPTIONS("slaveMasterFlowOptions"),
        DOMAIN_NAMES("domainNames"),
        SIP_INITIAL_INVITE_ADDITIONAL_HEADERS("sipInitialInviteAdditionalHeaders");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

    }

}
