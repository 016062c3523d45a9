/*
 * Holds an immutable set of options for a SIP registration transport connection and converts it to
 * and from a PbStore. A Builder collects the optional values in one of three ways: starting empty,
 * copying an existing instance, or reading a store. build() then hands the builder to the
 * constructor, which copies the field references. store() writes each present value under a key
 * from the Values or Stores enum, and Builder.restore reads the same keys back. Equality and
 * hashing cover the type plus all eight optional fields. The builder's store, hashCode, equals and
 * toString each build a fresh instance and delegate to it.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Immutable options for a SIP registration transport connection. The type is always
 * SIP_REGISTRATION, set by the builder; every other field is optional and empty by default.
 */
public class AnfeIpcxSipUserAgentRegistrationOptions extends AnfeIpcxTransportConnection implements PbToStoreConvertible {

    /**
     * Built from an empty builder, so every optional field of the default instance is empty.
     */
    private static final AnfeIpcxSipUserAgentRegistrationOptions DEFAULT_INSTANCE = new AnfeIpcxSipUserAgentRegistrationOptions(Builder.newInstance());

    /**
     * Every call returns the same object. To vary it, call newBuilder() on it and build a new
     * instance.
     */
    public static AnfeIpcxSipUserAgentRegistrationOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent or unparsable entries in the store leave the matching field empty; only a nested
     * store that fails to restore throws.
     */
    public static AnfeIpcxSipUserAgentRegistrationOptions restore(final PbStore store)
            throws PbRestorationException
    {
        // Builds at once from the restored builder, so the result equals what
        // Builder.restore(store).build() gives for the same store.
        return Builder.restore(store).build();
    }

    /**
     * Each field mirrors the builder field of the same name. The constructor copies the
     * references, and store writes a key only for those that are present.
     */
    private final PbOptional<CsObjectRecordName> id;
    private final PbOptional<String> displayName;
    private final PbOptional<SipsnIri> registrar;
    private final PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> authentication;
    /**
     * Both addresses are persisted as nested stores through SipbnAddress.store and read back
     * through SipbnAddress.restore, not as plain strings.
     */
    private final PbOptional<SipbnAddress> aorUri;
    private final PbOptional<SipbnAddress> assertedUri;
    /**
     * Like id, both of these are written through toString and parsed back with
     * CsObjectRecordName.fromString, so they round-trip through their text form.
     */
    private final PbOptional<CsObjectRecordName> sipUserAgentStackId;
    private final PbOptional<CsObjectRecordName> innerTransportConnectionId;
    /**
     * Cached hash code. Zero means not yet computed, so a real hash of zero is recomputed on every
     * call. The field is not volatile, but racing threads only repeat the same computation.
     */
    private int hash;

    /**
     * The type is read from the builder before the null check, so a null builder fails with a
     * NullPointerException rather than the checkNotNull message.
     */
    public AnfeIpcxSipUserAgentRegistrationOptions(final Builder builder) {
        // The type passed up is always SIP_REGISTRATION, because the builder's type field is final
        // and initialized to that constant.
        super(builder.type);
        PbArguments.checkNotNull(builder, "builder");
        // The builder's setters replace its PbOptional references rather than altering them.
        // Setting a value on the builder after build therefore does not change an instance already
        // built.
        this.id = builder.id;
        this.displayName = builder.displayName;
        this.registrar = builder.registrar;
        this.authentication = builder.authentication;
        this.aorUri = builder.aorUri;
        this.assertedUri = builder.assertedUri;
        this.sipUserAgentStackId = builder.sipUserAgentStackId;
        this.innerTransportConnectionId = builder.innerTransportConnectionId;
    }

    /**
     * getId and getDisplayName override accessors of the parent class. The remaining getters exist
     * only here.
     */
    @Override
    public PbOptional<CsObjectRecordName> getId() {
        return this.id;
    }

    @Override
    public PbOptional<String> getDisplayName() {
        return this.displayName;
    }

    public PbOptional<SipsnIri> getRegistrar() {
        return this.registrar;
    }

    public PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> getAuthentication() {
        return this.authentication;
    }

    public PbOptional<SipbnAddress> getAorUri() {
        return this.aorUri;
    }

    public PbOptional<SipbnAddress> getAssertedUri() {
        return this.assertedUri;
    }

    public PbOptional<CsObjectRecordName> getSipUserAgentStackId() {
        return this.sipUserAgentStackId;
    }

    public PbOptional<CsObjectRecordName> getInnerTransportConnectionId() {
        return this.innerTransportConnectionId;
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The type key is written unconditionally. Each optional field below is skipped when
        // empty, so the store of the default instance holds only the "type" key.
        storeBuilder.setValue(Values.TYPE.getAddress(), this.type.toString());
        // Identifiers and the registrar are written as their toString text, and restore parses
        // them with fromString. A text form that does not parse back leaves the field empty after
        // restoring.
        if (this.id.isPresent()) {
            storeBuilder.setValue(Values.ID.getAddress(), this.id.get().toString());
        }
        if (this.displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
        }
        if (this.registrar.isPresent()) {
            storeBuilder.setValue(Values.REGISTRAR.getAddress(), this.registrar.get().toString());
        }
        // The authentication policy receives the same storeOptions, so options such as
        // TO_STRING_INSTANCE reach its nested store. The two address stores below are produced
        // without options.
        if (this.authentication.isPresent()) {
            storeBuilder.setStore(Stores.AUTHENTICATION.getAddress(), this.authentication.get().store(storeOptions));
        }
        if (this.aorUri.isPresent()) {
            storeBuilder.setStore(Stores.AOR_URI.getAddress(), this.aorUri.get().store());
        }
        if (this.assertedUri.isPresent()) {
            storeBuilder.setStore(Stores.ASSERTED_URI.getAddress(), this.assertedUri.get().store());
        }
        if (this.sipUserAgentStackId.isPresent()) {
            storeBuilder.setValue(Values.SIP_USER_AGENT_STACK_ID.getAddress(), this.sipUserAgentStackId.get().toString());
        }
        if (this.innerTransportConnectionId.isPresent()) {
            storeBuilder.setValue(Values.INNER_TRANSPORT_CONNECTION_ID.getAddress(), this.innerTransportConnectionId.get().toString());
        }
        // The keys written here must match those read in Builder.restore. A new field needs
        // handling in both places, and also in hashCode and equals.
        return storeBuilder.build();
    }

    /**
     * The builder starts from this instance's field values, so changing it and building yields a
     * new instance while this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Read the cache into a local first, so the value returned is the one this call saw or
        // computed.
        int result = this.hash;
        if (hash == 0) {
            // Starting from 1, each field is folded in as result = 31 * result + fieldHash, and
            // int overflow wraps silently. For example, after the first step result is 31 +
            // type.hashCode(). The order must match equals only in which fields it covers, not in
            // sequence.
            final int prime = 0x1f;
            result = 0x1;
            result = prime * result + this.type.hashCode();
            result = prime * result + this.id.hashCode();
            result = prime * result + this.displayName.hashCode();
            result = prime * result + this.registrar.hashCode();
            result = prime * result + this.authentication.hashCode();
            result = prime * result + this.aorUri.hashCode();
            result = prime * result + this.assertedUri.hashCode();
            result = prime * result + this.sipUserAgentStackId.hashCode();
            result = prime * result + this.innerTransportConnectionId.hashCode();
            // The cache is written only after all nine values are folded in. A thread that reads a
            // nonzero hash therefore reads a complete result, since int writes are atomic.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxSipUserAgentRegistrationOptions)) {
            return false;
        }
        // The instanceof test above guarantees the cast succeeds. An instance of a subclass also
        // passes that test.
        final AnfeIpcxSipUserAgentRegistrationOptions other = (AnfeIpcxSipUserAgentRegistrationOptions)obj;
        // Both hashes being cached and different proves the objects differ, so no field comparison
        // is needed. An uncached hash of zero skips this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // The fields are compared in the same order that hashCode combines them, and the first
        // mismatch returns false without checking the rest.
        if (!this.type.equals(other.type)) {
            return false;
        }
        if (!this.id.equals(other.id)) {
            return false;
        }
        if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (!this.registrar.equals(other.registrar)) {
            return false;
        }
        if (!this.authentication.equals(other.authentication)) {
            return false;
        }
        if (!this.aorUri.equals(other.aorUri)) {
            return false;
        }
        if (!this.assertedUri.equals(other.assertedUri)) {
            return false;
        }
        if (!this.sipUserAgentStackId.equals(other.sipUserAgentStackId)) {
            return false;
        }
        if (!this.innerTransportConnectionId.equals(other.innerTransportConnectionId)) {
            return false;
        }
        // Reaching this point means all nine compared values are equal, which matches the nine
        // values that hashCode combines.
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store rendered with TO_STRING_INSTANCE options, so it contains the
        // same keys as the persisted form.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable builder. Each setter rejects a null PbOptional but accepts an empty one to clear the
     * field; the plain-value overloads wrap the value with PbOptional.of.
     */
    public static final class Builder {

        /**
         * Every optional field starts empty, so building at once gives an instance equal to
         * DEFAULT_INSTANCE.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by checkNotNull in the private constructor before any field is
         * read.
         */
        public static Builder copyOf(final AnfeIpcxSipUserAgentRegistrationOptions source) {
            return new Builder(source);
        }

        /**
         * The type key is never read back, because the builder's type is fixed.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            // Rejects a null store before any key is read.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // fromString takes the optional store value directly, so a missing key yields empty
            // without any separate check.
            final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
            if (id.isPresent()) {
                builder.setId(id.get());
            }
            // The display name is stored as raw text, so it is read back without parsing.
            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }
            final PbOptional<SipsnIri> registrar = SipsnIri.fromString(store.getValue(Values.REGISTRAR.getAddress()));
            if (registrar.isPresent()) {
                builder.setRegistrar(registrar.get());
            }
            // Each nested store is restored by its own type's restore. An exception thrown there
            // leaves this method, and the partly filled builder is discarded.
            final PbOptional<PbStore> authenticationStore = store.getStore(Stores.AUTHENTICATION.getAddress());
            if (authenticationStore.isPresent()) {
                builder.setAuthentication(AnfeIpcxSipDialogsClientAuthenticationPolicy.restore(authenticationStore.get()));
            }
            final PbOptional<PbStore> aorUriStore = store.getStore(Stores.AOR_URI.getAddress());
            if (aorUriStore.isPresent()) {
                builder.setAorUri(SipbnAddress.restore(aorUriStore.get()));
            }
            final PbOptional<PbStore> assertedUriStore = store.getStore(Stores.ASSERTED_URI.getAddress());
            if (assertedUriStore.isPresent()) {
                builder.setAssertedUri(SipbnAddress.restore(assertedUriStore.get()));
            }
            final PbOptional<CsObjectRecordName> sipUserAgentStackId = CsObjectRecordName.fromString(store.getValue(
                    Values.SIP_USER_AGENT_STACK_ID.getAddress()));
            if (sipUserAgentStackId.isPresent()) {
                builder.setSipUserAgentStackId(sipUserAgentStackId.get());
            }
            final PbOptional<CsObjectRecordName> innerTransportConnectionId = CsObjectRecordName.fromString(store.getValue(
                    Values.INNER_TRANSPORT_CONNECTION_ID.getAddress()));
            if (innerTransportConnectionId.isPresent()) {
                builder.setInnerTransportConnectionId(innerTransportConnectionId.get());
            }
            // The builder is returned unbuilt, so callers can still adjust fields before calling
            // build.
            return builder;
        }

        /**
         * Fixed for this class and not copied from a source object, so copyOf always keeps
         * SIP_REGISTRATION.
         */
        private final AnfeIpcxTransportConnectionType type = AnfeIpcxTransportConnectionType.SIP_REGISTRATION;
        private PbOptional<CsObjectRecordName> id;
        private PbOptional<String> displayName;
        private PbOptional<SipsnIri> registrar;
        private PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> authentication;
        private PbOptional<SipbnAddress> aorUri;
        private PbOptional<SipbnAddress> assertedUri;
        private PbOptional<CsObjectRecordName> sipUserAgentStackId;
        private PbOptional<CsObjectRecordName> innerTransportConnectionId;

        /**
         * All eight optional fields start empty rather than null, which the getters and the hash
         * and equality code rely on.
         */
        private Builder() {
            this.id = PbOptional.empty();
            this.displayName = PbOptional.empty();
            this.registrar = PbOptional.empty();
            this.authentication = PbOptional.empty();
            this.aorUri = PbOptional.empty();
            this.assertedUri = PbOptional.empty();
            this.sipUserAgentStackId = PbOptional.empty();
            this.innerTransportConnectionId = PbOptional.empty();
        }

        /**
         * The copy shares the field values rather than cloning them. This is sound only as long as
         * those values are immutable.
         */
        private Builder(final AnfeIpcxSipUserAgentRegistrationOptions source) {
            // After the null check, the source's private fields are read directly, which is
            // possible because Builder is nested in the same class.
            PbArguments.checkNotNull(source, "source");
            this.id = source.id;
            this.displayName = source.displayName;
            this.registrar = source.registrar;
            this.authentication = source.authentication;
            this.aorUri = source.aorUri;
            this.assertedUri = source.assertedUri;
            this.sipUserAgentStackId = source.sipUserAgentStackId;
            this.innerTransportConnectionId = source.innerTransportConnectionId;
        }

        /**
         * The only builder field without a setter, so the type cannot be changed through the
         * builder.
         */
        public AnfeIpcxTransportConnectionType getType() {
            return this.type;
        }

        public PbOptional<CsObjectRecordName> getId() {
            return this.id;
        }

        /**
         * Every PbOptional setter follows this pattern: check for null, assign, and return this
         * for chaining. Passing PbOptional.empty() clears the field.
         */
        public Builder setId(final PbOptional<CsObjectRecordName> id) {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        /**
         * Each plain-value overload routes through the PbOptional setter, so both paths share the
         * same null check on the wrapper.
         */
        public Builder setId(final CsObjectRecordName id) {
            return this.setId(PbOptional.of(id));
        }

        public PbOptional<String> getDisplayName() {
            return this.displayName;
        }

        public Builder setDisplayName(final PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(final String displayName) {
            return this.setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<SipsnIri> getRegistrar() {
            return this.registrar;
        }

        public Builder setRegistrar(final PbOptional<SipsnIri> registrar) {
            PbArguments.checkNotNull(registrar, "registrar");
            this.registrar = registrar;
            return this;
        }

        public Builder setRegistrar(final SipsnIri registrar) {
            return this.setRegistrar(PbOptional.of(registrar));
        }

        public PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> getAuthentication() {
            return this.authentication;
        }

        public Builder setAuthentication(final PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> authentication) {
            PbArguments.checkNotNull(authentication, "authentication");
            this.authentication = authentication;
            return this;
        }

        public Builder setAuthentication(final AnfeIpcxSipDialogsClientAuthenticationPolicy authentication) {
            return this.setAuthentication(PbOptional.of(authentication));
        }

        public PbOptional<SipbnAddress> getAorUri() {
            return this.aorUri;
        }

        public Builder setAorUri(final PbOptional<SipbnAddress> aorUri) {
            PbArguments.checkNotNull(aorUri, "aorUri");
            this.aorUri = aorUri;
            return this;
        }

        public Builder setAorUri(final SipbnAddress aorUri) {
            return this.setAorUri(PbOptional.of(aorUri));
        }

        public PbOptional<SipbnAddress> getAssertedUri() {
            return this.assertedUri;
        }

        public Builder setAssertedUri(final PbOptional<SipbnAddress> assertedUri) {
            PbArguments.checkNotNull(assertedUri, "assertedUri");
            this.assertedUri = assertedUri;
            return this;
        }

        public Builder setAssertedUri(final SipbnAddress assertedUri) {
            return this.setAssertedUri(PbOptional.of(assertedUri));
        }

        public PbOptional<CsObjectRecordName> getSipUserAgentStackId() {
            return this.sipUserAgentStackId;
        }

        public Builder setSipUserAgentStackId(final PbOptional<CsObjectRecordName> sipUserAgentStackId) {
            PbArguments.checkNotNull(sipUserAgentStackId, "sipUserAgentStackId");
            this.sipUserAgentStackId = sipUserAgentStackId;
            return this;
        }

        public Builder setSipUserAgentStackId(final CsObjectRecordName sipUserAgentStackId) {
            return this.setSipUserAgentStackId(PbOptional.of(sipUserAgentStackId));
        }

        public PbOptional<CsObjectRecordName> getInnerTransportConnectionId() {
            return this.innerTransportConnectionId;
        }

        public Builder setInnerTransportConnectionId(final PbOptional<CsObjectRecordName> innerTransportConnectionId) {
            PbArguments.checkNotNull(innerTransportConnectionId, "innerTransportConnectionId");
            this.innerTransportConnectionId = innerTransportConnectionId;
            return this;
        }

        public Builder setInnerTransportConnectionId(final CsObjectRecordName innerTransportConnectionId) {
            return this.setInnerTransportConnectionId(PbOptional.of(innerTransportConnectionId));
        }

        /**
         * Each call creates a new instance, so setters called later do not affect instances
         * already built.
         */
        public AnfeIpcxSipUserAgentRegistrationOptions build() {
            return new AnfeIpcxSipUserAgentRegistrationOptions(this);
        }

        /**
         * Builds a throwaway instance on each call, so the output always matches what build()
         * would produce right now.
         */
        public PbStore store(final PbStoreOptions options) {
            return this.build().store(options);
        }

        @Override
        public int hashCode() {
            // Hashes a freshly built instance, so nothing is cached between calls. Builders with
            // equal field values produce equal hashes because they build equal instances.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            // Builders compare by the content they would build, so two separately created builders
            // with the same values are equal. Setting a field changes both equality and hash, so a
            // builder held as a hash key must not be changed afterwards.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same text as the built instance, which is its store rendered with
            // TO_STRING_INSTANCE options.
            return this.build().toString();
        }

    }

    /**
     * Keys for flat string values in the store. Renaming an address string breaks restoring data
     * stored earlier.
     */
    private static enum Values implements PbStoreField {

        /**
         * Each address string becomes a store key. These entries are written with setValue and
         * read with getValue.
         */
        ID("id"),
        DISPLAY_NAME("displayName"),
        /**
         * TYPE is written by store but never read by Builder.restore.
         */
        TYPE("type"),
        REGISTRAR("registrar"),
        SIP_USER_AGENT_STACK_ID("sipUserAgentStackId"),
        INNER_TRANSPORT_CONNECTION_ID("innerTransportConnectionId");

        /**
         * Built once per constant when the enum is initialized and then returned unchanged by
         * getAddress.
         */
        private final PbStoreAddress address;

        /**
         * A null address string is rejected before the PbStoreAddress is created.
         */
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
     * Keys for nested stores. These are kept apart from Values because they are read with getStore
     * rather than getValue.
     */
    private static enum Stores implements PbStoreField {

        /**
         * These three keys are written with setStore and read with getStore, each holding a nested
         * store.
         */
        AUTHENTICATION("authentication"),
        AOR_URI("aorUri"),
        ASSERTED_URI("assertedUri");

        /**
         * As in Values, the address is wrapped once per constant and shared by every read.
         */
        private final PbStoreAddress address;

        /**
         * Checks each address string for null before wrapping, as the Values constructor does.
         */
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
