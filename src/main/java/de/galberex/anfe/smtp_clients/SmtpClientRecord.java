/*
 * Holds one SMTP client configuration as an immutable value and converts it to and from a PbStore.
 * A Builder starts from default field values, and build() copies its fields into a new record.
 * restore reads a store into a Builder, and store writes a record back out. Store entries whose
 * addresses match none of the Values or Stores constants are kept as unknownOptions and merged
 * back in by store, so they survive a restore-then-store round trip. Equality, hashing and
 * toString of both the record and its builder all go through the record's fields.
 */
package de.galberex.anfe.smtp_clients;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;
import de.galberex.xzwo.smtp.client.SmtpEncryptionType;

/**
 * A record containing an SMTP client configuration.
 */
public class SmtpClientRecord {
    /**
     * Exposed only through getEncryptionTypeDefault; none of the record's own fields is set from
     * it.
     */
    private static final SmtpEncryptionType DEFAULT_ENCRYPTION_TYPE = SmtpEncryptionType.NONE;
    private static final PbIntUnsigned DEFAULT_SEND_TIMEOUT;
    private static final PbIntUnsigned DEFAULT_MAIL_SERVER_PORT;
    private static final PbIntUnsigned DEFAULT_MAIL_SERVER_TLS_PORT;
    private static final SmtpClientRecord DEFAULT_INSTANCE;

    static {
        DEFAULT_SEND_TIMEOUT = PbIntUnsigned.valueOf(100);
        // Port 25 and port 587 are the standard SMTP and mail submission ports. Like the timeout,
        // these defaults are only handed out by the static getters below and are not applied to
        // any record field here.
        DEFAULT_MAIL_SERVER_PORT = PbIntUnsigned.valueOf(25);
        DEFAULT_MAIL_SERVER_TLS_PORT = PbIntUnsigned.valueOf(587);
    }

    static {
        // Built from a fresh Builder, so it carries the Builder's field defaults: an empty
        // comment, no identifier, no network controller name, the default nested options and an
        // empty unknown-options store.
        DEFAULT_INSTANCE = new SmtpClientRecord(Builder.newInstance());
    }

    public static PbIntUnsigned getSendTimeoutDefault() {
        return SmtpClientRecord.DEFAULT_SEND_TIMEOUT;
    }

    public static PbIntUnsigned getMailServerPortDefault() {
        return SmtpClientRecord.DEFAULT_MAIL_SERVER_PORT;
    }

    public static PbIntUnsigned getMailServerTlsPortDefault() {
        return SmtpClientRecord.DEFAULT_MAIL_SERVER_TLS_PORT;
    }

    public static SmtpEncryptionType getEncryptionTypeDefault() {
        return SmtpClientRecord.DEFAULT_ENCRYPTION_TYPE;
    }

    public static SmtpClientRecord getDefaultInstance() {
        return SmtpClientRecord.DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; any unrecognized entries in the store end up
     * in getUnknownOptions.
     */
    public static SmtpClientRecord restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies references from the builder. Later setter calls on the same builder assign new
     * references to the builder's fields, so they leave this record unchanged.
     */
    private SmtpClientRecord(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.comment = builder.comment;
        this.identifier = builder.identifier;
        this.networkControllerName = builder.networkControllerName;
        this.networkStackOptions = builder.networkStackOptions;
        this.networkTlsStackOptions = builder.networkTlsStackOptions;
        this.smtpOptions = builder.smtpOptions;
        this.unknownOptions = builder.unknownOptions;
    }

    public String getComment() {
        return this.comment;
    }

    public PbOptional<CsObjectRecordName> getIdentifier() {
        return this.identifier;
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
        return this.networkControllerName;
    }

    public NetworkControllerOptions getNetworkStackOptions() {
        return this.networkStackOptions;
    }

    public NetworkSecurityProfileOptions getNetworkTlsStackOptions() {
        return this.networkTlsStackOptions;
    }

    public SmtpClientOptions getSmtpOptions() {
        return this.smtpOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * includeDefaults is passed to all three nested option stores, but includePrivateData only to
     * the TLS and SMTP options. The comment is always written, even when it is empty.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);

        // When no identifier is set, a new name from CsObjectRecordName.newUuidInstance is
        // written, so the output always holds an identifier. Each call creates its own name, and
        // the record itself still has none.
        if (this.identifier.isPresent())
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier.get());
        else
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), CsObjectRecordName.newUuidInstance());

        // An absent network controller name writes nothing, so a later restore sees it as absent
        // as well.
        if (this.networkControllerName.isPresent())
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), this.networkControllerName.get());

        storeBuilder.setStore(Stores.NETWORK_STACK_OPTIONS.getAddress(), this.networkStackOptions.store(includeDefaults));
        storeBuilder.setStore(Stores.NETWORK_TLS_STACK_OPTIONS.getAddress(), this.networkTlsStackOptions.store(includeDefaults, includePrivateData));
        storeBuilder.setStore(Stores.SMTP_OPTIONS.getAddress(), this.smtpOptions.store(includeDefaults, includePrivateData));
        // Unrecognized entries captured by restore are merged in last, after all known values and
        // nested stores have been set.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Returns a Builder preloaded with this record's fields, used to derive a modified copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed, so a record whose computed hash is 0
        // recomputes it on every call. All the hashed fields are final, so racing threads compute
        // and store the same number.
        int hash = this.hash;

        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            // Combines the seven field hashes in declaration order: start at 1, then compute 31 *
            // hash + h for each field hash h in turn, with int overflow wrapping.
            hash = prime * hash + this.comment.hashCode();
            hash = prime * hash + this.identifier.hashCode();
            hash = prime * hash + this.networkControllerName.hashCode();
            hash = prime * hash + this.networkStackOptions.hashCode();
            hash = prime * hash + this.networkTlsStackOptions.hashCode();
            hash = prime * hash + this.smtpOptions.hashCode();
            hash = prime * hash + this.unknownOptions.hashCode();
            this.hash = hash;
        }

        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof SmtpClientRecord))
            return false;

        final SmtpClientRecord other = (SmtpClientRecord) obj;

        // Cached hashes only short-circuit when both are already computed. Differing hashes prove
        // the records are unequal, while equal hashes still fall through to the field comparisons.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;

        if (!this.comment.equals(other.comment))
            return false;

        if (!this.identifier.equals(other.identifier))
            return false;

        if (!this.networkControllerName.equals(other.networkControllerName))
            return false;

        if (!this.networkStackOptions.equals(other.networkStackOptions))
            return false;

        if (!this.networkTlsStackOptions.equals(other.networkTlsStackOptions))
            return false;

        if (!this.smtpOptions.equals(other.smtpOptions))
            return false;

        if (!this.unknownOptions.equals(other.unknownOptions))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // Renders the store without defaults or private data. As with store, a record without an
        // identifier shows a newly created one on each call.
        return this.store(false, false).toString();
    }

    private final String comment;
    private final PbOptional<CsObjectRecordName> identifier;
    private final PbOptional<CsObjectRecordName> networkControllerName;
    private final NetworkControllerOptions networkStackOptions;
    private final NetworkSecurityProfileOptions networkTlsStackOptions;
    private final SmtpClientOptions smtpOptions;
    private final PbStore unknownOptions;
    /**
     * Not final because hashCode fills it lazily; 0 means not computed yet.
     */
    private int hash;

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SmtpClientRecord source) {
            return new Builder(source);
        }

        /**
         * Starts from a default Builder, so any field missing from the store keeps its Builder
         * default.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // Copies the whole store and then deletes every known value and nested-store address,
            // so only the unrecognized entries remain.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final PbStoreField field : Values.values())
                unknownOptionsBuilder.delValue(field.getAddress());

            for (final PbStoreField field : Stores.values())
                unknownOptionsBuilder.delStore(field.getAddress());

            PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());

            if (comment.isPresent())
                builder.setComment(comment.get());

            // The identifier is set only when fromString returns a present name; otherwise it
            // stays empty.
            PbOptional<CsObjectRecordName> identifier = CsObjectRecordName.fromString(store.getValue(Values.IDENTIFIER.getAddress()));

            if (identifier.isPresent())
                builder.setIdentifier(identifier.get());

            // Reuses the same local for the network controller name, which is read from the
            // networkControllerName address.
            identifier = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));

            if (identifier.isPresent())
                builder.setNetworkControllerName(identifier);

            // Each nested store is passed to its own option type's restore; a missing nested store
            // leaves the default instance in place.
            PbOptional<PbStore> nestedStore = store.getStore(Stores.NETWORK_STACK_OPTIONS.getAddress());

            if (nestedStore.isPresent())
                builder.setNetworkStackOptions(NetworkControllerOptions.restore(nestedStore.get()));

            nestedStore = store.getStore(Stores.NETWORK_TLS_STACK_OPTIONS.getAddress());

            if (nestedStore.isPresent())
                builder.setNetworkTlsStackOptions(NetworkSecurityProfileOptions.restore(nestedStore.get()));

            nestedStore = store.getStore(Stores.SMTP_OPTIONS.getAddress());

            if (nestedStore.isPresent())
                builder.setSmtpOptions(SmtpClientOptions.restore(nestedStore.get()));

            // The reads above do not touch unknownOptionsBuilder, so it still holds only the
            // entries that survived the deletions.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private Builder() {
        }

        /**
         * Reference copy of all seven fields, used by copyOf and newBuilder.
         */
        private Builder(final SmtpClientRecord source) {
            PbArguments.checkNotNull(source, "source");
            this.comment = source.comment;
            this.identifier = source.identifier;
            this.networkControllerName = source.networkControllerName;
            this.networkStackOptions = source.networkStackOptions;
            this.networkTlsStackOptions = source.networkTlsStackOptions;
            this.smtpOptions = source.smtpOptions;
            this.unknownOptions = source.unknownOptions;
        }

        public SmtpClientRecord build() {
            return new SmtpClientRecord(this);
        }

        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            // Builds a throwaway record, as do hashCode, equals and toString below. These
            // therefore reflect the builder's current contents, cost one record per call, and make
            // builder equality match record equality.
            return this.build().store(includeDefaults, includePrivateData);
        }

        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        public String getComment() {
            return this.comment;
        }

        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getIdentifier() {
            return this.identifier;
        }

        /**
         * Rejects null and returns this for chaining; passing PbOptional.empty() clears a
         * previously set identifier.
         */
        public Builder setIdentifier(final PbOptional<CsObjectRecordName> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public Builder setIdentifier(final CsObjectRecordName identifier) {
            // Wraps the name with PbOptional.of and delegates to the optional-taking setter.
            return this.setIdentifier(PbOptional.of(identifier));
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerName() {
            return this.networkControllerName;
        }

        public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> network) {
            // The error label is networkControllerName rather than the parameter's own name.
            PbArguments.checkNotNull(network, "networkControllerName");
            this.networkControllerName = network;
            return this;
        }

        public Builder setNetworkControllerName(final CsObjectRecordName network) {
            return this.setNetworkControllerName(PbOptional.of(network));
        }

        public NetworkControllerOptions getNetworkStackOptions() {
            return this.networkStackOptions;
        }

        public Builder setNetworkStackOptions(final NetworkControllerOptions options) {
            PbArguments.checkNotNull(options, "networkStackOptions");
            this.networkStackOptions = options;
            return this;
        }

        public NetworkSecurityProfileOptions getNetworkTlsStackOptions() {
            return this.networkTlsStackOptions;
        }

        public Builder setNetworkTlsStackOptions(final NetworkSecurityProfileOptions options) {
            PbArguments.checkNotNull(options, "networkTlsStackOptions");
            this.networkTlsStackOptions = options;
            return this;
        }

        public SmtpClientOptions getSmtpOptions() {
            return this.smtpOptions;
        }

        public Builder setSmtpOptions(final SmtpClientOptions smtpOptions) {
            PbArguments.checkNotNull(smtpOptions, "smtpOptions");
            this.smtpOptions = smtpOptions;
            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

        /**
         * These defaults are used by newInstance, and through it by DEFAULT_INSTANCE and by
         * restore for any entries that are absent.
         */
        private String comment = "";
        private PbOptional<CsObjectRecordName> identifier = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();
        private NetworkControllerOptions networkStackOptions = NetworkControllerOptions.getDefaultInstance();
        private NetworkSecurityProfileOptions networkTlsStackOptions = NetworkSecurityProfileOptions.getDefaultInstance();
        private SmtpClientOptions smtpOptions = SmtpClientOptions.getDefaultInstance();
        private PbStore unknownOptions = PbStore.getEmptyInstance();
    }

    /**
     * Addresses of plain values stored directly in the record's store. restore deletes each of
     * them from the unknown-options copy, so adding a constant here makes that address known.
     */
    private static enum Values implements PbStoreField {
        COMMENT("comment"),
        IDENTIFIER("identifier"),
        NETWORK_CONTROLLER_NAME("networkControllerName");

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    private static enum Stores implements PbStoreField {
        /**
         * These address strings are the persisted keys that store writes and restore reads.
         * Changing one sends entries saved under the old key into unknownOptions instead.
         */
        NETWORK_STACK_OPTIONS("inStackName"),
        NETWORK_TLS_STACK_OPTIONS("inTlsStackName"),
        SMTP_OPTIONS("smtpOptions");

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }
}
