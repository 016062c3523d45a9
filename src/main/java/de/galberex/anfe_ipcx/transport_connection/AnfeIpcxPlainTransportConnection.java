/*
 * Holds an immutable description of a plain-type transport connection as a set of optional fields,
 * and converts it to and from a PbStore tree. Instances are made only through the nested Builder:
 * newInstance starts with every optional empty, copyOf seeds a builder from an existing instance,
 * and restore fills one from a store. build then copies the builder's field references into a new
 * instance. store writes each present field under a fixed key from the Values or Stores enum, and
 * Builder.restore reads the same keys back, so the two methods must stay in step. equals, hashCode
 * and toString cover all thirteen state values, and the instance caches its hash after the first
 * computation.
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

/**
 * The type passed to the superclass is always PLAIN. The builder starts with PLAIN and has no
 * setter for it, and copyOf only replaces it with the type of an instance that itself came from a
 * builder.
 */
public class AnfeIpcxPlainTransportConnection extends AnfeIpcxTransportConnection implements PbToStoreConvertible {

    /**
     * The builder never leaves any of these optionals null: each starts as PbOptional.empty(), and
     * every setter path ends in a null check on the optional. store, hashCode and equals rely on
     * this when they call methods on the fields without null checks.
     */
    private final PbOptional<CsObjectRecordName> id;
    private final PbOptional<String> displayName;
    private final PbOptional<SipbnAddress> uri;
    private final PbOptional<SipbnAddress> assertedUri;
    private final PbOptional<AnfeIpcxSiprtPlainFlagSet> properties;
    private final PbOptional<AnfeIpcxSipdiRouteSet> initialRouteSet;
    private final PbOptional<CsObjectRecordName> sipTransport;
    private final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> optionsErrorFlags;
    private final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> timeoutErrorFlags;
    private final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> transportErrorFlags;
    private final PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodesErrorFlags;
    private final PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> authentication;
    /**
     * Cached result of hashCode, where 0 means not yet computed. An object whose real hash is 0
     * therefore recomputes it on every call. The field is not final because it is written lazily
     * after construction.
     */
    private int hash;

    /**
     * Built from a fresh builder, so it has type PLAIN and every optional field empty.
     * getDefaultInstance hands out this one shared object rather than a new one per call.
     */
    private static final AnfeIpcxPlainTransportConnection DEFAULT_INSTANCE = new AnfeIpcxPlainTransportConnection(
            Builder.newInstance()
    );

    public static AnfeIpcxPlainTransportConnection getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build. Any PbRestorationException from a nested
     * restore propagates, and no instance is produced.
     */
    public static AnfeIpcxPlainTransportConnection restore(final PbStore store)
            throws PbRestorationException {
        return Builder.
                restore(store).
                build();
    }

    /**
     * Copies the builder's current field references. Later setter calls on the builder replace the
     * builder's own references, so they do not reach this instance, and the same builder can be
     * reused to build further instances.
     */
    public AnfeIpcxPlainTransportConnection(final Builder builder) {
        super(builder.type);
        PbArguments.checkNotNull(builder, "builder");
        this.id = builder.id;
        this.displayName = builder.displayName;
        this.uri = builder.uri;
        this.assertedUri = builder.assertedUri;
        this.properties = builder.properties;
        this.initialRouteSet = builder.initialRouteSet;
        this.sipTransport = builder.sipTransport;
        this.optionsErrorFlags = builder.optionsErrorFlags;
        this.timeoutErrorFlags = builder.timeoutErrorFlags;
        this.transportErrorFlags = builder.transportErrorFlags;
        this.statusCodesErrorFlags = builder.statusCodesErrorFlags;
        this.authentication = builder.authentication;
    }

    /**
     * Returns the stored optional as it is; by the builder's rules it is never null, only possibly
     * empty.
     */
    @Override
    public PbOptional<CsObjectRecordName> getId() {
        return this.id;
    }

    @Override
    public PbOptional<String> getDisplayName() {
        return this.displayName;
    }

    public PbOptional<SipbnAddress> getUri() {
        return this.uri;
    }

    public PbOptional<SipbnAddress> getAssertedUri() {
        return this.assertedUri;
    }

    public PbOptional<AnfeIpcxSiprtPlainFlagSet> getProperties() {
        return this.properties;
    }

    public PbOptional<AnfeIpcxSipdiRouteSet> getInitialRouteSet() {
        return this.initialRouteSet;
    }

    public PbOptional<CsObjectRecordName> getSipTransport() {
        return this.sipTransport;
    }

    public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getOptionsErrorFlags() {
        return this.optionsErrorFlags;
    }

    public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getTimeoutErrorFlags() {
        return this.timeoutErrorFlags;
    }

    public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getTransportErrorFlags() {
        return this.transportErrorFlags;
    }

    public PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodesErrorFlags() {
        return this.statusCodesErrorFlags;
    }

    public PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> getAuthentication() {
        return this.authentication;
    }

    /**
     * Writes scalar fields as string values and nested objects as sub-stores, each only when
     * present. An absent field leaves no key behind, and Builder.restore then keeps that field
     * empty. The type key is always written, but restore never reads it back and relies on the
     * builder's PLAIN default instead.
     */
    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.TYPE.getAddress(), this.type.toString());
        // id and sipTransport are CsObjectRecordName values written in their string form;
        // Builder.restore converts them back with CsObjectRecordName.fromString.
        if (this.id.isPresent()) {
            storeBuilder.setValue(Values.ID.getAddress(), this.id.get().
                toString());
        }
        if (this.displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
        }
        // The address, flag-set, route-set, error-flag and status-code values each serialize
        // themselves through their no-argument store, and the result is nested under this object's
        // key.
        if (this.uri.isPresent()) {
            storeBuilder.setStore(Stores.URI.getAddress(), this.uri.get().
                    store());
        }
        if (this.assertedUri.isPresent()) {
            storeBuilder.setStore(Stores.ASSERTED_URI.getAddress(), this.assertedUri.get().
                    store());
        }
        if (this.properties.isPresent()) {
            storeBuilder.setStore(Stores.PROPERTIES.getAddress(), this.properties.get().
                    store());
        }
        if (this.initialRouteSet.isPresent()) {
            storeBuilder.setStore(Stores.INITIAL_ROUTE_SET.getAddress(),
                    this.initialRouteSet.get().
                            store());
        }
        if (this.sipTransport.isPresent()) {
            storeBuilder.setValue(Values.SIP_TRANSPORT.getAddress(),
                    this.sipTransport.get().
                            toString());
        }
        if (this.optionsErrorFlags.isPresent()) {
            storeBuilder.setStore(Stores.OPTIONS_ERROR_FLAGS.getAddress(),
                    this.optionsErrorFlags.get().
                            store());
        }
        if (this.timeoutErrorFlags.isPresent()) {
            storeBuilder.setStore(Stores.TIMEOUT_ERROR_FLAGS.getAddress(),
                    this.timeoutErrorFlags.get().
                            store());
        }
        if (this.transportErrorFlags.isPresent()) {
            storeBuilder.setStore(Stores.TRANSPORT_ERROR_FLAGS.getAddress(),
                    this.transportErrorFlags.get().
                            store());
        }
        if (this.statusCodesErrorFlags.isPresent()) {
            storeBuilder.setStore(Stores.STATUS_CODES_ERROR_FLAGS.getAddress(),
                    this.statusCodesErrorFlags.get().
                            store());
        }
        // Only the authentication policy receives the caller's storeOptions. Every other nested
        // value is stored without options, so options such as those used by toString affect this
        // sub-store alone.
        if (this.authentication.isPresent()) {
            storeBuilder.setStore(Stores.AUTHENTICATION.getAddress(),
                    this.authentication.get().
                            store(storeOptions));
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's values. Use it to produce a modified copy;
     * this instance itself cannot change.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines the type and the twelve optionals in declaration order with the multiply-by-31
     * scheme, wrapping on int overflow. For example, with only two values of hash a and b, the
     * result would be (1*31 + a)*31 + b. It hashes the same thirteen values that equals compares,
     * so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = result * prime + this.type.hashCode();
            result = result * prime + this.id.hashCode();
            result = result * prime + this.displayName.hashCode();
            result = result * prime + this.uri.hashCode();
            result = result * prime + this.assertedUri.hashCode();
            result = result * prime + this.properties.hashCode();
            result = result * prime + this.initialRouteSet.hashCode();
            result = result * prime + this.sipTransport.hashCode();
            result = result * prime + this.optionsErrorFlags.hashCode();
            result = result * prime + this.timeoutErrorFlags.hashCode();
            result = result * prime + this.transportErrorFlags.hashCode();
            result = result * prime + this.statusCodesErrorFlags.hashCode();
            result = result * prime + this.authentication.hashCode();
            // Later calls return this cached value at once, and equals reads it for its fast
            // rejection.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof AnfeIpcxPlainTransportConnection)) {
            return false;
        }
        final AnfeIpcxPlainTransportConnection other = (AnfeIpcxPlainTransportConnection) obj;
        // If both hashes are already cached and differ, some field must differ, because equal
        // objects yield equal hashes from the same fields. This lets equals fail fast; when either
        // hash is still 0, the check is skipped and the field comparisons decide.
        if ((this.hash != 0)
                && (other.hash != 0)
                && (this.hash != other.hash)) {
            return false;
        }
        else if (!this.type.equals(other.type)) {
            return false;
        }
        else if (!this.id.equals(other.id)) {
            return false;
        }
        else if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        else if (!this.uri.equals(other.uri)) {
            return false;
        }
        else if (!this.assertedUri.equals(other.assertedUri)) {
            return false;
        }
        else if (!this.properties.equals(other.properties)) {
            return false;
        }
        else if (!this.initialRouteSet.equals(other.initialRouteSet)) {
            return false;
        }
        else if (!this.sipTransport.equals(other.sipTransport)) {
            return false;
        }
        else if (!this.optionsErrorFlags.equals(other.optionsErrorFlags)) {
            return false;
        }
        else if (!this.timeoutErrorFlags.equals(other.timeoutErrorFlags)) {
            return false;
        }
        else if (!this.transportErrorFlags.equals(other.transportErrorFlags)) {
            return false;
        }
        else if (!this.statusCodesErrorFlags.equals(other.statusCodesErrorFlags)) {
            return false;
        }
        else if (!this.authentication.equals(other.authentication)) {
            return false;
        }
        return true;
    }

    /**
     * Renders the store produced with PbStoreOptions.TO_STRING_INSTANCE, so the text shows the
     * same keys that store writes. A field that store does not write will not appear here either.
     */
    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).
                toString();
    }

    /**
     * Mutable companion that collects field values before build. Each field has two setters: one
     * takes a PbOptional, which may be empty to clear the field, and one takes a plain value that
     * is wrapped with PbOptional.of. Setters return this so calls can be chained.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The source must not be null; the private constructor checks this before copying.
         */
        public static Builder copyOf(final AnfeIpcxPlainTransportConnection source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and sets only the fields whose key is present in the store,
         * so absent keys leave fields empty. Nested values are rebuilt by their own restore
         * methods, which may throw PbRestorationException. The exception then leaves this method,
         * and the partly filled builder is dropped. The type key is not read, so the builder keeps
         * PLAIN.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // fromString receives the optional raw string from store.getValue and yields an
            // optional name; the id is set only when that result is present.
            final PbOptional<CsObjectRecordName> id = CsObjectRecordName.
                    fromString(store.getValue(Values.ID.
                            getAddress()));
            if (id.isPresent()) {
                builder.setId(id.get());
            }
            // displayName is the only plain string field, so it is taken as stored, without any
            // conversion.
            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }
            // Each sub-store key is looked up with getStore, and a present sub-store is handed to
            // the matching type's restore.
            final PbOptional<PbStore> uriStore = store.getStore(Stores.URI.
                    getAddress());
            if (uriStore.isPresent()) {
                builder.setUri(SipbnAddress.restore(uriStore.get()));
            }
            final PbOptional<PbStore> assertedUriStore = store.
                    getStore(Stores.ASSERTED_URI.getAddress());
            if (assertedUriStore.isPresent()) {
                builder.setAssertedUri(SipbnAddress.restore(assertedUriStore.
                        get()));
            }
            final PbOptional<PbStore> propertiesStore = store.
                    getStore(Stores.PROPERTIES.getAddress());
            if (propertiesStore.isPresent()) {
                builder.setProperties(AnfeIpcxSiprtPlainFlagSet.
                        restore(propertiesStore.get()));
            }
            final PbOptional<PbStore> initialRouteSetStore = store.
                    getStore(Stores.INITIAL_ROUTE_SET.getAddress());
            if (initialRouteSetStore.isPresent()) {
                builder.setInitialRouteSet(AnfeIpcxSipdiRouteSet.
                        restore(initialRouteSetStore.get()));
            }
            // sipTransport follows the same string path as id: read as a value, then converted
            // with fromString.
            final PbOptional<CsObjectRecordName> sipTransport = CsObjectRecordName.
                    fromString(store.getValue(Values.SIP_TRANSPORT.getAddress()));
            if (sipTransport.isPresent()) {
                builder.setSipTransport(sipTransport.get());
            }
            final PbOptional<PbStore> optionsErrorFlagsStore = store.
                    getStore(Stores.OPTIONS_ERROR_FLAGS.getAddress());
            if (optionsErrorFlagsStore.isPresent()) {
                builder.setOptionsErrorFlags(AnfeIpcxSiprtPlainErrorFlagSet.
                        restore(optionsErrorFlagsStore.get()));
            }
            final PbOptional<PbStore> timeoutErrorFlagsStore = store.
                    getStore(Stores.TIMEOUT_ERROR_FLAGS.getAddress());
            if (timeoutErrorFlagsStore.isPresent()) {
                builder.setTimeoutErrorFlags(AnfeIpcxSiprtPlainErrorFlagSet.
                        restore(timeoutErrorFlagsStore.get()));
            }
            final PbOptional<PbStore> transportErrorFlagsStore = store.
                    getStore(Stores.TRANSPORT_ERROR_FLAGS.getAddress());
            if (transportErrorFlagsStore.isPresent()) {
                builder.setTransportErrorFlags(AnfeIpcxSiprtPlainErrorFlagSet.
                        restore(transportErrorFlagsStore.get()));
            }
            final PbOptional<PbStore> statusCodesErrorFlagsStore = store.
                    getStore(Stores.STATUS_CODES_ERROR_FLAGS.getAddress());
            if (statusCodesErrorFlagsStore.isPresent()) {
                builder.setStatusCodesErrorFlags(AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.
                        restore(statusCodesErrorFlagsStore.get()));
            }
            // Restored with the single-argument restore; unlike store, no options are involved on
            // the way back.
            final PbOptional<PbStore> authenticationStore = store.
                    getStore(Stores.AUTHENTICATION.getAddress());
            if (authenticationStore.isPresent()) {
                builder.setAuthentication(AnfeIpcxSipDialogsClientAuthenticationPolicy.
                        restore(authenticationStore.get()));
            }
            // Returned unbuilt so callers can adjust fields first; the outer static restore builds
            // it immediately.
            return builder;
        }

        /**
         * Starts as PLAIN and has no setter; only the copying constructor overwrites it.
         */
        private AnfeIpcxTransportConnectionType type = AnfeIpcxTransportConnectionType.PLAIN;
        private PbOptional<CsObjectRecordName> id = PbOptional.empty();
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<SipbnAddress> uri = PbOptional.empty();
        private PbOptional<SipbnAddress> assertedUri = PbOptional.empty();
        private PbOptional<AnfeIpcxSiprtPlainFlagSet> properties = PbOptional.empty();
        private PbOptional<AnfeIpcxSipdiRouteSet> initialRouteSet = PbOptional.empty();
        private PbOptional<CsObjectRecordName> sipTransport = PbOptional.empty();
        private PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> optionsErrorFlags = PbOptional.empty();
        private PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> timeoutErrorFlags = PbOptional.empty();
        private PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> transportErrorFlags = PbOptional.empty();
        private PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodesErrorFlags = PbOptional.empty();
        private PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> authentication = PbOptional.empty();

        private Builder() {
        }

        /**
         * Takes over the source's field references as they are. The builder can then change any
         * field without affecting the source, whose fields are final.
         */
        private Builder(final AnfeIpcxPlainTransportConnection source) {
            PbArguments.checkNotNull(source, "source");
            this.type = source.type;
            this.id = source.id;
            this.displayName = source.displayName;
            this.uri = source.uri;
            this.assertedUri = source.assertedUri;
            this.properties = source.properties;
            this.initialRouteSet = source.initialRouteSet;
            this.sipTransport = source.sipTransport;
            this.optionsErrorFlags = source.optionsErrorFlags;
            this.timeoutErrorFlags = source.timeoutErrorFlags;
            this.transportErrorFlags = source.transportErrorFlags;
            this.statusCodesErrorFlags = source.statusCodesErrorFlags;
            this.authentication = source.authentication;
        }

        public AnfeIpcxTransportConnectionType getType() {
            return this.type;
        }

        public PbOptional<CsObjectRecordName> getId() {
            return this.id;
        }

        /**
         * Rejects a null optional but accepts an empty one, which clears the id. All other
         * optional setters in this builder follow the same rule.
         */
        public Builder setId(final PbOptional<CsObjectRecordName> id) {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of and delegates to the optional setter, so both forms
         * end in the same null check and assignment.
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

        public PbOptional<SipbnAddress> getUri() {
            return this.uri;
        }

        public Builder setUri(final PbOptional<SipbnAddress> uri) {
            PbArguments.checkNotNull(uri, "uri");
            this.uri = uri;
            return this;
        }

        public Builder setUri(final SipbnAddress uri) {
            return this.setUri(PbOptional.of(uri));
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

        public PbOptional<AnfeIpcxSiprtPlainFlagSet> getProperties() {
            return this.properties;
        }

        public Builder setProperties(final PbOptional<AnfeIpcxSiprtPlainFlagSet> properties) {
            PbArguments.checkNotNull(properties, "properties");
            this.properties = properties;
            return this;
        }

        public Builder setProperties(final AnfeIpcxSiprtPlainFlagSet properties) {
            return this.setProperties(PbOptional.of(properties));
        }

        public PbOptional<AnfeIpcxSipdiRouteSet> getInitialRouteSet() {
            return this.initialRouteSet;
        }

        public Builder setInitialRouteSet(final PbOptional<AnfeIpcxSipdiRouteSet> initialRouteSet) {
            PbArguments.checkNotNull(initialRouteSet, "initialRouteSet");
            this.initialRouteSet = initialRouteSet;
            return this;
        }

        public Builder setInitialRouteSet(final AnfeIpcxSipdiRouteSet initialRouteSet) {
            return this.setInitialRouteSet(PbOptional.of(initialRouteSet));
        }

        public PbOptional<CsObjectRecordName> getSipTransport() {
            return this.sipTransport;
        }

        public Builder setSipTransport(final PbOptional<CsObjectRecordName> sipTransport) {
            PbArguments.checkNotNull(sipTransport, "sipTransport");
            this.sipTransport = sipTransport;
            return this;
        }

        public Builder setSipTransport(final CsObjectRecordName sipTransport) {
            return this.setSipTransport(PbOptional.of(sipTransport));
        }

        public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getOptionsErrorFlags() {
            return this.optionsErrorFlags;
        }

        public Builder setOptionsErrorFlags(final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> optionsErrorFlags) {
            PbArguments.checkNotNull(optionsErrorFlags, "optionsErrorFlags");
            this.optionsErrorFlags = optionsErrorFlags;
            return this;
        }

        public Builder setOptionsErrorFlags(final AnfeIpcxSiprtPlainErrorFlagSet optionsErrorFlags) {
            return this.setOptionsErrorFlags(PbOptional.of(optionsErrorFlags));
        }

        public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getTimeoutErrorFlags() {
            return this.timeoutErrorFlags;
        }

        public Builder setTimeoutErrorFlags(final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> timeoutErrorFlags) {
            PbArguments.checkNotNull(timeoutErrorFlags, "timeoutErrorFlags");
            this.timeoutErrorFlags = timeoutErrorFlags;
            return this;
        }

        public Builder setTimeoutErrorFlags(final AnfeIpcxSiprtPlainErrorFlagSet timeoutErrorFlags) {
            return this.setTimeoutErrorFlags(PbOptional.of(timeoutErrorFlags));
        }

        public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getTransportErrorFlags() {
            return this.transportErrorFlags;
        }

        public Builder setTransportErrorFlags(final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> transportErrorFlags) {
            PbArguments.checkNotNull(transportErrorFlags, "transportErrorFlags");
            this.transportErrorFlags = transportErrorFlags;
            return this;
        }

        public Builder setTransportErrorFlags(final AnfeIpcxSiprtPlainErrorFlagSet transportErrorFlags) {
            return this.setTransportErrorFlags(PbOptional.of(transportErrorFlags));
        }

        public PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodesErrorFlags() {
            return this.statusCodesErrorFlags;
        }

        public Builder setStatusCodesErrorFlags(final PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodesErrorFlags) {
            PbArguments.checkNotNull(statusCodesErrorFlags, "statusCodesErrorFlags");
            this.statusCodesErrorFlags = statusCodesErrorFlags;
            return this;
        }

        public Builder setStatusCodesErrorFlags(final AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap statusCodesErrorFlags) {
            return this.setStatusCodesErrorFlags(PbOptional.of(statusCodesErrorFlags));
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

        /**
         * Each call yields a new instance from the builder's current values. Two calls in a row
         * give equal but separate objects, each with its own hash cache.
         */
        public AnfeIpcxPlainTransportConnection build() {
            return new AnfeIpcxPlainTransportConnection(this);
        }

        /**
         * Builds a throwaway instance and stores it, so the output matches what
         * build().store(options) would give at this moment.
         */
        public PbStore store(final PbStoreOptions options) {
            return this.build().
                    store(options);
        }

        /**
         * hashCode, equals and toString on the builder each build a fresh instance per call and
         * delegate to it. Two builders holding the same values are therefore equal and hash alike,
         * but nothing is cached, and every call pays for a full build.
         */
        @Override
        public int hashCode() {
            return this.build().
                    hashCode();
        }

        /**
         * Equality is by the built value, not by identity, so it changes as either builder is
         * mutated. A builder placed in a hash-based collection must not be changed while it is
         * there.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            else if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().
                    equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().
                    toString();
        }
    }

    /**
     * Keys for fields written with setValue as plain strings. Each key string must match between
     * store and Builder.restore; changing one makes stores written under the old key restore with
     * that field empty.
     */
    private static enum Values implements PbStoreField {
        ID("id"),
        DISPLAY_NAME("displayName"),
        TYPE("type"),
        SIP_TRANSPORT("sipTransport");

        private final PbStoreAddress address;

        /**
         * Each constant creates its PbStoreAddress once during enum initialization and reuses it
         * in every store and restore call.
         */
        private  Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Keys for fields kept as nested sub-stores, written with setStore and read with getStore. A
     * field has to use the same enum and key on both sides for its value to survive a
     * store-and-restore round trip.
     */
    private static enum Stores implements PbStoreField {
        URI("uri"),
        ASSERTED_URI("assertedUri"),
        PROPERTIES("properties"),
        INITIAL_ROUTE_SET("initialRouteSet"),
        OPTIONS_ERROR_FLAGS("optionsErrorFlags"),
        TIMEOUT_ERROR_FLAGS("timeoutErrorFlags"),
        TRANSPORT_ERROR_FLAGS("transportErrorFlags"),
        STATUS_CODES_ERROR_FLAGS("statusCodesErrorFlags"),
        AUTHENTICATION("authentication");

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
