/*
 * Holds six optional settings for media negotiation: five record names and one nested set of ICE
 * options. Instances are immutable and come from the nested Builder. The Builder can be filled by
 * hand, from a PbStore written earlier by store(), or from an MnsNetworkOptions. store() and
 * Builder.restore() map the fields to fixed store addresses taken from the Values and Stores
 * enums. restoreUnknownOptions() uses those same enums to keep only the entries this class does
 * not handle. toXzwo() converts the record names back into an MnsNetworkOptions.
 */
package de.galberex.anfe.config.media_negotiation_via_sdp;

import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ice.IceDefaults;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.MnsNetworkOptions;

public final class MediaNegotiationNetworkOptions {

    /**
     * Shared instance built from a fresh Builder, so every field is empty and store() on it yields
     * an empty store.
     */
    private static final MediaNegotiationNetworkOptions DEFAULT_INSTANCE = new MediaNegotiationNetworkOptions(
            MediaNegotiationNetworkOptions.Builder.newInstance());

    public static MediaNegotiationNetworkOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads every known address from the store; addresses that are absent leave their field empty.
     */
    public static MediaNegotiationNetworkOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the given store and deletes every address listed in Values and Stores, so only
     * foreign entries remain. For example, a store holding qosProfileName, iceOptions and an extra
     * key "x" comes back holding only "x". A new field stays in this result until its address is
     * added to one of the two enums.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (final de.galberex.pb.PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (final de.galberex.pb.PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    public static MediaNegotiationNetworkOptions fromXzwo(final MnsNetworkOptions options) {
        return Builder.fromXzwo(options).build();
    }

    /**
     * Picks the ICE defaults that match a negotiation defaults profile and wraps them in fresh
     * IceOptions. The three Teams profiles map to the Teams ICE defaults, the four Lync and Skype
     * for Business profiles map to the Lync ICE defaults, and the other listed profiles use the
     * standard ones.
     */
    public static IceOptions initIceOptions(final MnsDefaults defaults) {
        // The starting value is replaced in each case that does not throw, so it never reaches the
        // build call on its own.
        IceDefaults iceDefaults = IceDefaults.STANDARD;
        switch (defaults) {
            case STANDARD:
            case STANDARD_SECURE:
            case ETSI_TS_103_389:
            case GALBEREX_XCAPI:
            case UNIFY_HIPATH_3000:
            case UNIFY_OPENSCAPE_VOICE:
            case UNIFY_OPENSCAPE_4000:
            case PROVIDER:
            case ZOOM_PHONE:
                iceDefaults = IceDefaults.STANDARD;
                break;
            case MICROSOFT_LYNC:
            case MICROSOFT_LYNC_SECURE:
            case MICROSOFT_SKYPE_FOR_BUSINESS:
            case MICROSOFT_SKYPE_FOR_BUSINESS_SECURE:
                iceDefaults = IceDefaults.MICROSOFT_LYNC;
                break;
            case MICROSOFT_TEAMS:
            case MICROSOFT_TEAMS_PROXY_SBC:
            case MICROSOFT_TEAMS_SITE_SBC:
                iceDefaults = IceDefaults.MICROSOFT_TEAMS;
                break;
            // A profile that has no case here fails with an error instead of quietly falling back
            // to standard ICE, so a new MnsDefaults constant needs a case here.
            default:
                throw new UnimplementedEnumError(defaults);
        }
        return IceOptions.Builder.newInstance().setDefaults(iceDefaults).build();
    }

    /**
     * The builder's PbOptional values are taken over as they are; the Builder setters have already
     * rejected null, so each field holds either a value or an empty optional.
     */
    private MediaNegotiationNetworkOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.networkControllerName = builder.networkControllerName;
        this.qosProfileName = builder.qosProfileName;
        this.networkMappingName = builder.networkMappingName;
        this.networkPeerWhitelistName = builder.networkPeerWhitelistName;
        this.iceOptions = builder.iceOptions;
        this.dtlsNetworkSecurityProfileName = builder.dtlsNetworkSecurityProfileName;
    }

    private final PbOptional<CsObjectRecordName> networkControllerName;

    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
        return this.networkControllerName;
    }

    private final PbOptional<CsObjectRecordName> qosProfileName;

    public PbOptional<CsObjectRecordName> getQosProfileName() {
        return this.qosProfileName;
    }

    private final PbOptional<CsObjectRecordName> networkMappingName;

    public PbOptional<CsObjectRecordName> getNetworkMappingName() {
        return this.networkMappingName;
    }

    private final PbOptional<CsObjectRecordName> networkPeerWhitelistName;

    public PbOptional<CsObjectRecordName> getNetworkPeerWhitelistName() {
        return this.networkPeerWhitelistName;
    }

    private final PbOptional<IceOptions> iceOptions;

    public PbOptional<IceOptions> getIceOptions() {
        return this.iceOptions;
    }

    private final PbOptional<CsObjectRecordName> dtlsNetworkSecurityProfileName;

    public PbOptional<CsObjectRecordName> getDtlsNetworkSecurityProfileName() {
        return this.dtlsNetworkSecurityProfileName;
    }

    /**
     * Writes only the fields that are present, so an empty field leaves no address at all rather
     * than an empty value. The five names go in as plain values at their Values addresses. The ICE
     * options go in as a nested store at Stores.ICE_OPTIONS, and storeOptions is passed down only
     * to that nested store.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (networkControllerName.isPresent())
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), networkControllerName.get());
        if (qosProfileName.isPresent())
            storeBuilder.setValue(Values.QOS_PROFILE_NAME.getAddress(), qosProfileName.get());
        if (networkMappingName.isPresent())
            storeBuilder.setValue(Values.NETWORK_MAPPING_NAME.getAddress(), networkMappingName.get());
        if (networkPeerWhitelistName.isPresent())
            storeBuilder.setValue(Values.NETWORK_PEER_WHITELIST_NAME.getAddress(), networkPeerWhitelistName.get());
        if (iceOptions.isPresent())
            storeBuilder.setStore(Stores.ICE_OPTIONS.getAddress(), iceOptions.get().store(storeOptions));
        if (dtlsNetworkSecurityProfileName.isPresent())
            storeBuilder.setValue(Values.DTLS_NETWORK_SECURITY_PROFILE_NAME.getAddress(), dtlsNetworkSecurityProfileName.get());
        return storeBuilder.build();
    }

    /**
     * Copies the five record-name optionals one to one into the MnsNetworkOptions builder, empty
     * ones included. The ICE options are not part of this conversion.
     */
    public MnsNetworkOptions.Builder toXzwoBuilder() {
        return MnsNetworkOptions.Builder.newInstance()
                .setInStackName(networkControllerName)
                .setInQosStackName(qosProfileName)
                .setInMapStackName(networkMappingName)
                .setInFilterName(networkPeerWhitelistName)
                .setDtlsInsStackName(dtlsNetworkSecurityProfileName);
    }

    public MnsNetworkOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Starts a builder that already holds this instance's values, so a caller can change single
     * fields and build a new instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Addresses of the fields stored as plain values. The strings are the store keys, so renaming
     * one breaks restoring stores written under the old key.
     */
    public enum Values implements de.galberex.pb.PbStoreField {
        NETWORK_CONTROLLER_NAME("networkControllerName"),
        QOS_PROFILE_NAME("qosProfileName"),
        NETWORK_MAPPING_NAME("networkMappingName"),
        NETWORK_PEER_WHITELIST_NAME("networkPeerWhitelistName"),
        DTLS_NETWORK_SECURITY_PROFILE_NAME("dtlsNetworkSecurityProfileName");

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
     * Addresses of the fields stored as nested stores; only the ICE options use this form.
     */
    public enum Stores implements PbStoreField {
        ICE_OPTIONS("iceOptions");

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

    /**
     * Computes the hash on first use and keeps it in hash, where 0 means "not yet computed". If
     * the combined result happens to be 0, it is recomputed on each call.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.networkControllerName.hashCode();
            result = prime * result + this.qosProfileName.hashCode();
            result = prime * result + this.networkMappingName.hashCode();
            result = prime * result + this.networkPeerWhitelistName.hashCode();
            result = prime * result + this.iceOptions.hashCode();
            result = prime * result + this.dtlsNetworkSecurityProfileName.hashCode();
            this.hash = result;
        }
        return result;
    }

    private int hash;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof MediaNegotiationNetworkOptions))
            return false;
        final MediaNegotiationNetworkOptions other = (MediaNegotiationNetworkOptions) obj;
        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal,
        // so the field comparisons are skipped.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;
        if (!this.networkControllerName.equals(other.networkControllerName))
            return false;
        if (!this.qosProfileName.equals(other.qosProfileName))
            return false;
        if (!this.networkMappingName.equals(other.networkMappingName))
            return false;
        if (!this.networkPeerWhitelistName.equals(other.networkPeerWhitelistName))
            return false;
        if (!this.iceOptions.equals(other.iceOptions))
            return false;
        if (!this.dtlsNetworkSecurityProfileName.equals(other.dtlsNetworkSecurityProfileName))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Reuses the store form so the text shows the same addresses and values that persistence
        // would write.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MediaNegotiationNetworkOptions source) {
            return new Builder(source);
        }

        /**
         * Each name is read with store.getValue at its Values address and parsed by
         * CsObjectRecordName.fromString. The builder field is set only when that parse yields a
         * value, so a missing entry keeps the empty default. The ICE entry is read as a nested
         * store and turned into IceOptions by IceOptions.restore. Addresses not named in the enums
         * are ignored here; restoreUnknownOptions returns them.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName
                    .fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
            if (networkControllerName.isPresent())
                builder.setNetworkControllerName(networkControllerName);
            final PbOptional<CsObjectRecordName> qosProfileName = CsObjectRecordName
                    .fromString(store.getValue(Values.QOS_PROFILE_NAME.getAddress()));
            if (qosProfileName.isPresent())
                builder.setQosProfileName(qosProfileName);
            final PbOptional<CsObjectRecordName> networkMappingName = CsObjectRecordName
                    .fromString(store.getValue(Values.NETWORK_MAPPING_NAME.getAddress()));
            if (networkMappingName.isPresent())
                builder.setNetworkMappingName(networkMappingName);
            final PbOptional<CsObjectRecordName> networkPeerWhitelistName = CsObjectRecordName
                    .fromString(store.getValue(Values.NETWORK_PEER_WHITELIST_NAME.getAddress()));
            if (networkPeerWhitelistName.isPresent())
                builder.setNetworkPeerWhitelistName(networkPeerWhitelistName);
            final PbOptional<PbStore> iceOptionsStore = store
                    .getStore(Stores.ICE_OPTIONS.getAddress());
            if (iceOptionsStore.isPresent())
                builder.setIceOptions(IceOptions.restore(iceOptionsStore.get()));
            final PbOptional<CsObjectRecordName> dtlsNetworkSecurityProfileName = CsObjectRecordName
                    .fromString(store.getValue(Values.DTLS_NETWORK_SECURITY_PROFILE_NAME.getAddress()));
            if (dtlsNetworkSecurityProfileName.isPresent())
                builder.setDtlsNetworkSecurityProfileName(dtlsNetworkSecurityProfileName);
            return builder;
        }

        /**
         * Maps the MnsNetworkOptions names onto the five record-name fields; the input must not be
         * null, since its getters are called at once. ICE options are not set here and stay empty.
         */
        public static Builder fromXzwo(final MnsNetworkOptions options) {
            return newInstance()
                    .setNetworkControllerName(options.getInStackName())
                    .setQosProfileName(options.getInQosStackName())
                    .setNetworkMappingName(options.getInMapStackName())
                    .setNetworkPeerWhitelistName(options.getInFilterName())
                    .setDtlsNetworkSecurityProfileName(options.getDtlsInsStackName());
        }

        private PbOptional<CsObjectRecordName> networkControllerName;

        public PbOptional<CsObjectRecordName> getNetworkControllerName() {
            return this.networkControllerName;
        }

        /**
         * The PbOptional overload rejects null but accepts an empty optional, which is how a field
         * is cleared after being set.
         */
        public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> networkControllerName) {
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            this.networkControllerName = networkControllerName;
            return this;
        }

        /**
         * Wraps the name in PbOptional.of; the String overload below first builds the record name
         * with CsObjectRecordName.newInstance and then comes here.
         */
        public Builder setNetworkControllerName(final CsObjectRecordName networkControllerName) {
            return setNetworkControllerName(PbOptional.of(networkControllerName));
        }

        public Builder setNetworkControllerName(final String networkControllerName) {
            return setNetworkControllerName(CsObjectRecordName.newInstance(networkControllerName));
        }

        private PbOptional<CsObjectRecordName> qosProfileName;

        public PbOptional<CsObjectRecordName> getQosProfileName() {
            return this.qosProfileName;
        }

        public Builder setQosProfileName(final PbOptional<CsObjectRecordName> qosProfileName) {
            PbArguments.checkNotNull(qosProfileName, "qosProfileName");
            this.qosProfileName = qosProfileName;
            return this;
        }

        public Builder setQosProfileName(final CsObjectRecordName qosProfileName) {
            return setQosProfileName(PbOptional.of(qosProfileName));
        }

        public Builder setQosProfileName(final String qosProfileName) {
            return setQosProfileName(CsObjectRecordName.newInstance(qosProfileName));
        }

        private PbOptional<CsObjectRecordName> networkMappingName;

        public PbOptional<CsObjectRecordName> getNetworkMappingName() {
            return this.networkMappingName;
        }

        public Builder setNetworkMappingName(final PbOptional<CsObjectRecordName> networkMappingName) {
            PbArguments.checkNotNull(networkMappingName, "networkMappingName");
            this.networkMappingName = networkMappingName;
            return this;
        }

        public Builder setNetworkMappingName(final CsObjectRecordName networkMappingName) {
            return setNetworkMappingName(PbOptional.of(networkMappingName));
        }

        public Builder setNetworkMappingName(final String networkMappingName) {
            return setNetworkMappingName(CsObjectRecordName.newInstance(networkMappingName));
        }

        private PbOptional<CsObjectRecordName> networkPeerWhitelistName;

        public PbOptional<CsObjectRecordName> getNetworkPeerWhitelistName() {
            return this.networkPeerWhitelistName;
        }

        public Builder setNetworkPeerWhitelistName(final PbOptional<CsObjectRecordName> networkPeerWhitelistName) {
            PbArguments.checkNotNull(networkPeerWhitelistName, "networkPeerWhitelistName");
            this.networkPeerWhitelistName = networkPeerWhitelistName;
            return this;
        }

        public Builder setNetworkPeerWhitelistName(final CsObjectRecordName networkPeerWhitelistName) {
            return setNetworkPeerWhitelistName(PbOptional.of(networkPeerWhitelistName));
        }

        public Builder setNetworkPeerWhitelistName(final String networkPeerWhitelistName) {
            return setNetworkPeerWhitelistName(CsObjectRecordName.newInstance(networkPeerWhitelistName));
        }

        private PbOptional<IceOptions> iceOptions;

        public PbOptional<IceOptions> getIceOptions() {
            return this.iceOptions;
        }

        /**
         * Like the name setters, null is rejected and an empty optional clears the ICE options.
         */
        public Builder setIceOptions(final PbOptional<IceOptions> iceOptions) {
            PbArguments.checkNotNull(iceOptions, "iceOptions");
            this.iceOptions = iceOptions;
            return this;
        }

        /**
         * Single-value shortcut that wraps the options in PbOptional.of.
         */
        public Builder setIceOptions(final IceOptions iceOptions) {
            return setIceOptions(PbOptional.of(iceOptions));
        }

        private PbOptional<CsObjectRecordName> dtlsNetworkSecurityProfileName;

        public PbOptional<CsObjectRecordName> getDtlsNetworkSecurityProfileName() {
            return this.dtlsNetworkSecurityProfileName;
        }

        public Builder setDtlsNetworkSecurityProfileName(final PbOptional<CsObjectRecordName> dtlsNetworkSecurityProfileName) {
            PbArguments.checkNotNull(dtlsNetworkSecurityProfileName, "dtlsNetworkSecurityProfileName");
            this.dtlsNetworkSecurityProfileName = dtlsNetworkSecurityProfileName;
            return this;
        }

        public Builder setDtlsNetworkSecurityProfileName(final CsObjectRecordName dtlsNetworkSecurityProfileName) {
            return setDtlsNetworkSecurityProfileName(PbOptional.of(dtlsNetworkSecurityProfileName));
        }

        public Builder setDtlsNetworkSecurityProfileName(final String dtlsNetworkSecurityProfileName) {
            return setDtlsNetworkSecurityProfileName(CsObjectRecordName.newInstance(dtlsNetworkSecurityProfileName));
        }

        /**
         * Builds a new immutable instance from the values present at the time of the call. Later
         * setter calls on this builder do not change instances built earlier.
         */
        public MediaNegotiationNetworkOptions build() {
            return new MediaNegotiationNetworkOptions(this);
        }

        /**
         * This and the following conversions build a throwaway instance first, so they match the
         * built object's output exactly.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        public MnsNetworkOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        public MnsNetworkOptions toXzwo() {
            return build().toXzwo();
        }

        /**
         * Builder equality and hash follow the values the builder would build. Each call builds a
         * new instance, so no hash is cached between calls.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            // Two builders are equal when the instances they build are equal, even if they are
            // distinct objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * Starts with every field empty rather than null, which is what the instance's hashCode,
         * equals and store rely on.
         */
        private Builder() {
            this.networkControllerName = PbOptional.empty();
            this.qosProfileName = PbOptional.empty();
            this.networkMappingName = PbOptional.empty();
            this.networkPeerWhitelistName = PbOptional.empty();
            this.iceOptions = PbOptional.empty();
            this.dtlsNetworkSecurityProfileName = PbOptional.empty();
        }

        /**
         * Takes over the source's field values as they are; assigning new values to this builder
         * later does not affect the source.
         */
        private Builder(final MediaNegotiationNetworkOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.networkControllerName = source.networkControllerName;
            this.qosProfileName = source.qosProfileName;
            this.networkMappingName = source.networkMappingName;
            this.networkPeerWhitelistName = source.networkPeerWhitelistName;
            this.iceOptions = source.iceOptions;
            this.dtlsNetworkSecurityProfileName = source.dtlsNetworkSecurityProfileName;
        }
    }
}
