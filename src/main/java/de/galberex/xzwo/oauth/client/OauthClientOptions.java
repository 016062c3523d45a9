/*
 * Holds the settings an OAuth 2.0 client object is configured with, and converts them to and from
 * a PbStore. Values are collected in the mutable Builder, either through its setters or by
 * Builder.restore reading a store. build() turns them into an immutable OauthClientOptions, and
 * newBuilder() goes the other way for edits. store() writes only the fields that are present or
 * explicitly set, then merges in whatever restore could not assign to a known field, so foreign
 * keys survive a read-write cycle. Both restore and store work from the addresses in the Values
 * enum.
 */
package de.galberex.xzwo.oauth.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.oauth.OauthGrantType;

/**
 * Immutable options of an OAuth 2.0 client object: the grant type it requests tokens with, the
 * HTTP client it reaches the authorization server through, the token endpoint, the client
 * credentials and the requested scope. The client secret is private data.
 */
public final class OauthClientOptions {

    /**
     * store() writes this value when the grant type is still in its default state and
     * includeDefaults is true. getGrantTypeDefault lets callers resolve an unset grant type the
     * same way, through orDefault.
     */
    private static final OauthGrantType GRANT_TYPE_DEFAULT = OauthGrantType.CLIENT_CREDENTIALS;

    /**
     * Built from a fresh Builder, so every optional field is empty, the grant type is in its
     * default state and there are no unknown options. Example: store(false) on it writes no known
     * key at all, while store(true) writes only grantType.
     */
    private static final OauthClientOptions DEFAULT_INSTANCE = new OauthClientOptions(Builder.newInstance());

    public static OauthClientOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(). Callers that want to adjust the restored values
     * before freezing them use Builder.restore directly.
     */
    public static OauthClientOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static OauthGrantType getGrantTypeDefault() {
        return GRANT_TYPE_DEFAULT;
    }

    /**
     * Each constant maps one option to its store address, and restore deletes every address listed
     * here from the unknown options. Adding an option therefore means adding its constant here and
     * handling it in both restore and store. If the constant is added but not handled, its key is
     * dropped on read and never written.
     */
    public enum Values implements PbStoreField {
        GRANT_TYPE("grantType"),
        HTTP_CLIENT_NAME("httpClientName"),
        TOKEN_REQUEST_URI("tokenRequestUri"),
        CLIENT_ID("clientId"),
        CLIENT_SECRET("clientSecret"),
        SCOPE("scope");

        private final PbStoreAddress address;

        /**
         * The address text is the literal key under which the value appears in the store, for
         * example "clientSecret". It is converted once per constant when the enum is initialised.
         */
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
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * Declares no constants, so the delStore loop in restore runs zero times and no nested
         * store is removed from the unknown options.
         */
        ;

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
     * Mutable counterpart of OauthClientOptions. Setters return this so calls can be chained, and
     * build() may be called any number of times, each call giving a new immutable snapshot of the
     * current fields.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from every value of source, including its unknown options; source.newBuilder()
         * leads here.
         */
        public static Builder copyOf(final OauthClientOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The unknown options start as a builder seeded with the whole input store, and the
            // known addresses are then deleted from it. Example: from {grantType, clientId, foo}
            // only foo remains.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Deletion is by address, whether or not the value later parses. A grantType text that
            // fromString does not accept is neither applied nor kept as unknown, so store() will
            // not write it back.
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Every field is read from the original store rather than from unknownOptionsBuilder,
            // so the deletions above do not hide it. The setter runs only when the conversion
            // result is present.
            final PbOptional<OauthGrantType> grantType = OauthGrantType.fromString(store.getValue(Values.GRANT_TYPE.getAddress()));
            if ( grantType.isPresent() ) {
                builder.setGrantType(grantType.get());
            }

            final PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if ( httpClientName.isPresent() ) {
                builder.setHttpClientName(httpClientName.get());
            }

            // String fields are taken as stored with no parsing, so any text present at the
            // address is accepted as the value.
            final PbOptional<String> tokenRequestUri = store.getValue(Values.TOKEN_REQUEST_URI.getAddress());
            if ( tokenRequestUri.isPresent() ) {
                builder.setTokenRequestUri(tokenRequestUri.get());
            }

            final PbOptional<String> clientId = store.getValue(Values.CLIENT_ID.getAddress());
            if ( clientId.isPresent() ) {
                builder.setClientId(clientId.get());
            }

            // The secret is read whenever it is present, but store(includeDefaults) never writes
            // it. A store produced that way restores with an empty client secret.
            final PbOptional<String> clientSecret = store.getValue(Values.CLIENT_SECRET.getAddress());
            if ( clientSecret.isPresent() ) {
                builder.setClientSecret(clientSecret.get());
            }

            final PbOptional<String> scope = store.getValue(Values.SCOPE.getAddress());
            if ( scope.isPresent() ) {
                builder.setScope(scope.get());
            }

            // Assigned once, after all known keys are handled. A later setUnknownOptions call
            // replaces this remainder as a whole.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Starts in the default state rather than at GRANT_TYPE_DEFAULT itself. That lets store()
         * tell an unset grant type from an explicitly set one through isDefault(), not by
         * comparing values.
         */
        private PbDefaultable<OauthGrantType> grantType = PbDefaultable.getDefault();
        /**
         * Optional fields start empty. An empty field is left out by store() and stays empty
         * through restore unless its key is in the store.
         */
        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
        private PbOptional<String> tokenRequestUri = PbOptional.empty();
        private PbOptional<String> clientId = PbOptional.empty();
        private PbOptional<String> clientSecret = PbOptional.empty();
        private PbOptional<String> scope = PbOptional.empty();
        /**
         * Holds the keys restore found at no Values address. It starts empty, so a new builder
         * adds no extra keys to store().
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over the references to source's field objects. Later setter calls replace the
         * builder's fields without touching source, whose fields are final.
         */
        private Builder(final OauthClientOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.grantType = source.grantType;
            this.httpClientName = source.httpClientName;
            this.tokenRequestUri = source.tokenRequestUri;
            this.clientId = source.clientId;
            this.clientSecret = source.clientSecret;
            this.scope = source.scope;
            this.unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<OauthGrantType> getGrantType() {
            return this.grantType;
        }

        /**
         * Takes the wrapped form, so a caller can pass PbDefaultable.getDefault() to put the grant
         * type back into its default state. The plain overload below cannot do that.
         */
        public Builder setGrantType(final PbDefaultable<OauthGrantType> grantType) {
            PbArguments.checkNotNull(grantType, "grantType");
            this.grantType = grantType;
            return this;
        }

        public Builder setGrantType(final OauthGrantType grantType) {
            return setGrantType(PbDefaultable.of(grantType));
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return this.httpClientName;
        }

        /**
         * Passing PbOptional.empty() clears the name. The plain overload wraps its argument with
         * PbOptional.of and so cannot clear it; the same holds for the other optional fields.
         */
        public Builder setHttpClientName(final PbOptional<CsObjectRecordName> httpClientName) {
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(final CsObjectRecordName httpClientName) {
            return setHttpClientName(PbOptional.of(httpClientName));
        }

        public PbOptional<String> getTokenRequestUri() {
            return this.tokenRequestUri;
        }

        public Builder setTokenRequestUri(final PbOptional<String> tokenRequestUri) {
            PbArguments.checkNotNull(tokenRequestUri, "tokenRequestUri");
            this.tokenRequestUri = tokenRequestUri;
            return this;
        }

        public Builder setTokenRequestUri(final String tokenRequestUri) {
            return setTokenRequestUri(PbOptional.of(tokenRequestUri));
        }

        public PbOptional<String> getClientId() {
            return this.clientId;
        }

        public Builder setClientId(final PbOptional<String> clientId) {
            PbArguments.checkNotNull(clientId, "clientId");
            this.clientId = clientId;
            return this;
        }

        public Builder setClientId(final String clientId) {
            return setClientId(PbOptional.of(clientId));
        }

        public PbOptional<String> getClientSecret() {
            return this.clientSecret;
        }

        /**
         * A secret set here appears neither in toString nor in store(includeDefaults). Only
         * store(includeDefaults, true) writes it.
         */
        public Builder setClientSecret(final PbOptional<String> clientSecret) {
            PbArguments.checkNotNull(clientSecret, "clientSecret");
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setClientSecret(final String clientSecret) {
            return setClientSecret(PbOptional.of(clientSecret));
        }

        public PbOptional<String> getScope() {
            return this.scope;
        }

        public Builder setScope(final PbOptional<String> scope) {
            PbArguments.checkNotNull(scope, "scope");
            this.scope = scope;
            return this;
        }

        public Builder setScope(final String scope) {
            return setScope(PbOptional.of(scope));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces rather than merges. The store passed here becomes the whole set of extra keys
         * that store() merges in after the known fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new options object from the current field values. The builder stays
         * usable, and later changes do not affect objects already built.
         */
        public OauthClientOptions build() {
            return new OauthClientOptions(this);
        }

        /**
         * Builds a snapshot first, so the result reflects the builder's state at the moment of the
         * call.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            // A Builder is compared only with another Builder. It never equals an
            // OauthClientOptions that holds the same values.
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Both sides are rebuilt on each call, so two distinct builders with the same current
            // values are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * These fields mirror the Builder's one to one. The constructor and Builder(source) must
     * assign the same seven, or a value would be lost when converting between the two classes.
     */
    private final PbDefaultable<OauthGrantType> grantType;
    private final PbOptional<CsObjectRecordName> httpClientName;
    private final PbOptional<String> tokenRequestUri;
    private final PbOptional<String> clientId;
    private final PbOptional<String> clientSecret;
    private final PbOptional<String> scope;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Private, so instances come only from Builder.build(). The builder's starting values are
     * non-null, and its wrapped setters reject null.
     */
    private OauthClientOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.grantType = builder.grantType;
        this.httpClientName = builder.httpClientName;
        this.tokenRequestUri = builder.tokenRequestUri;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
        this.scope = builder.scope;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<OauthGrantType> getGrantType() {
        return this.grantType;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
        return this.httpClientName;
    }

    public PbOptional<String> getTokenRequestUri() {
        return this.tokenRequestUri;
    }

    public PbOptional<String> getClientId() {
        return this.clientId;
    }

    public PbOptional<String> getClientSecret() {
        return this.clientSecret;
    }

    public PbOptional<String> getScope() {
        return this.scope;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        // A new store is built on each call; unlike the hash code, nothing is cached.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Example: an untouched grant type with includeDefaults false writes nothing here. With
        // includeDefaults true, orDefault supplies GRANT_TYPE_DEFAULT and its toString text is
        // written. A grant type whose state is not default is written in both cases.
        if ( ( !this.grantType.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.GRANT_TYPE.getAddress(), this.grantType.orDefault(getGrantTypeDefault()).toString());
        }

        // The record name is written through toString and read back in restore through
        // CsObjectRecordName.fromString. The two forms must stay compatible for a round trip.
        if ( this.httpClientName.isPresent() ) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get().toString());
        }

        if ( this.tokenRequestUri.isPresent() ) {
            storeBuilder.setValue(Values.TOKEN_REQUEST_URI.getAddress(), this.tokenRequestUri.get());
        }

        if ( this.clientId.isPresent() ) {
            storeBuilder.setValue(Values.CLIENT_ID.getAddress(), this.clientId.get());
        }

        if ( this.clientSecret.isPresent() && includePrivateData ) {
            storeBuilder.setValue(Values.CLIENT_SECRET.getAddress(), this.clientSecret.get());
        }

        if ( this.scope.isPresent() ) {
            storeBuilder.setValue(Values.SCOPE.getAddress(), this.scope.get());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Passes false for includePrivateData, so the client secret is left out even when it is set.
     */
    public PbStore store(final boolean includeDefaults) {
        return store(includeDefaults, false);
    }

    /**
     * Same as Builder.copyOf(this). Building the returned builder unchanged gives an object equal
     * to this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed on the first call and kept in hash; later calls return the cached value. A
        // combined result of 0 cannot be told apart from not-yet-computed, so it is recomputed on
        // every call.
        int result = this.hash;
        if ( result == 0 ) {
            // A 31-multiplier chain over all seven fields in declaration order, with wrapping int
            // arithmetic: result = 31^7 + 31^6*h(grantType) + … + h(unknownOptions). A field added
            // to equals must be added here too.
            final int prime = 31;
            result = 1;
            result = prime * result + this.grantType.hashCode();
            result = prime * result + this.httpClientName.hashCode();
            result = prime * result + this.tokenRequestUri.hashCode();
            result = prime * result + this.clientId.hashCode();
            result = prime * result + this.clientSecret.hashCode();
            result = prime * result + this.scope.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof OauthClientOptions) ) {
            return false;
        }
        final OauthClientOptions other = (OauthClientOptions) obj;
        // Equal objects have equal hash codes, so two cached hashes that differ prove inequality.
        // If either hash is still 0, the full comparison runs.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // Fields are compared in the same order in which hashCode combines them. A grant type in
        // the default state and one explicitly set are compared as PbDefaultable objects, not
        // through their resolved values.
        if ( !this.grantType.equals(other.grantType) ) {
            return false;
        }
        if ( !this.httpClientName.equals(other.httpClientName) ) {
            return false;
        }
        if ( !this.tokenRequestUri.equals(other.tokenRequestUri) ) {
            return false;
        }
        if ( !this.clientId.equals(other.clientId) ) {
            return false;
        }
        if ( !this.clientSecret.equals(other.clientSecret) ) {
            return false;
        }
        if ( !this.scope.equals(other.scope) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    /**
     * The secret takes part in equals but not in this text. Two options that differ only in their
     * secret therefore print the same text and are still unequal.
     */
    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}
