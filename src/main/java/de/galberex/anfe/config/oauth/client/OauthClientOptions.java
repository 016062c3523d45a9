/*
 * Keeps an immutable set of OAuth client settings and converts it to and from a persisted PbStore
 * and the xzwo OauthClientOptions type. Values enter through the Builder: restore reads each known
 * key from a store and keeps the remaining keys as unknown options, fromXzwo copies field by
 * field, and newInstance starts with a default grant type and empty optionals. build copies the
 * builder's field references into a new instance. store writes those fields back under the Values
 * keys and merges the unknown options in, and toXzwoBuilder hands the same fields to the xzwo
 * builder. The Builder's store, xzwo, equals, hashCode and toString methods each build a fresh
 * instance and delegate to it.
 */
package de.galberex.anfe.config.oauth.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.oauth.OauthGrantType;

/**
 * Settings of an OAuth client: the grant type, the HTTP client the tokens are requested over, the
 * token endpoint, the client credentials and the requested scope. They mirror the xzwo options
 * ({@link #toXzwo()}, {@link #fromXzwo}); settings not modeled here are kept as unknown options and
 * written back by store. The client secret is private data.
 */
public final class OauthClientOptions {

    /**
     * Each constant is one key in a persisted Store; restore() strips every key listed here before
     * keeping the rest as unknown options.
     */
    public enum Values implements PbStoreField {
        /**
         * The string is the store key, so renaming it changes what restore reads; a value saved
         * under the old key is no longer deleted by restore and ends up among the unknown options.
         */
        GRANT_TYPE("grantType"),
        HTTP_CLIENT_NAME("httpClientName"),
        TOKEN_REQUEST_URI("tokenRequestUri"),
        CLIENT_ID("clientId"),
        CLIENT_SECRET("clientSecret"),
        SCOPE("scope");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from an empty builder, so it has a default-marked grant type, every optional empty and
     * an empty unknown options store.
     */
    private static final OauthClientOptions DEFAULT_INSTANCE = Builder.newInstance().build();

    public static OauthClientOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static OauthClientOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static OauthClientOptions fromXzwo(de.galberex.xzwo.oauth.client.OauthClientOptions options) {
        return Builder.fromXzwo(options).build();
    }

    /**
     * The default comes from the xzwo options, so both option types write the same value when
     * defaults are included.
     */
    public static OauthGrantType getGrantTypeDefault() {
        return de.galberex.xzwo.oauth.client.OauthClientOptions.getGrantTypeDefault();
    }

    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(OauthClientOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Whatever remains after deleting the known keys is carried over as unknown options.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Every Values address is removed from the copy, even when the store lacks it, so a
            // key added to Values is excluded from the unknown options without further changes
            // here.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // When fromString yields an empty optional, the grant type stays default-marked; the
            // key has already been deleted from the unknown options, so the stored text is not
            // carried over either.
            PbOptional<OauthGrantType> grantType = OauthGrantType.fromString(store.getValue(Values.GRANT_TYPE.getAddress()));
            // The plain setter wraps the value with PbDefaultable.of, so a restored grant type
            // counts as explicitly set even when it equals the default, and a later store(false,
            // ...) still writes it.
            if (grantType.isPresent()) {
                builder.setGrantType(grantType.get());
            }
            // As with the grant type, a name that fromString does not yield is left empty and is
            // not kept among the unknown options.
            PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if (httpClientName.isPresent()) {
                builder.setHttpClientName(httpClientName);
            }
            // String values are taken exactly as stored, with no parsing or checks.
            PbOptional<String> tokenRequestUri = store.getValue(Values.TOKEN_REQUEST_URI.getAddress());
            if (tokenRequestUri.isPresent()) {
                builder.setTokenRequestUri(tokenRequestUri);
            }
            PbOptional<String> clientId = store.getValue(Values.CLIENT_ID.getAddress());
            if (clientId.isPresent()) {
                builder.setClientId(clientId);
            }
            PbOptional<String> clientSecret = store.getValue(Values.CLIENT_SECRET.getAddress());
            if (clientSecret.isPresent()) {
                builder.setClientSecret(clientSecret);
            }
            PbOptional<String> scope = store.getValue(Values.SCOPE.getAddress());
            if (scope.isPresent()) {
                builder.setScope(scope);
            }
            // Because the known keys were removed above, this store holds none of the GRANT_TYPE
            // to SCOPE entries for a restored builder.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Copies every field including the Defaultable one as it is, so a grant type left at
         * default in the xzwo options stays marked as default here.
         */
        public static Builder fromXzwo(de.galberex.xzwo.oauth.client.OauthClientOptions options) {
            PbArguments.checkNotNull(options, "options");
            return newInstance().setGrantType(options.getGrantType())
                    .setHttpClientName(options.getHttpClientName())
                    .setTokenRequestUri(options.getTokenRequestUri())
                    .setClientId(options.getClientId())
                    .setClientSecret(options.getClientSecret())
                    .setScope(options.getScope())
                    .setUnknownOptions(options.getUnknownOptions());
        }

        /**
         * These starting values are what newInstance produces and what the default instance holds.
         */
        private PbDefaultable<OauthGrantType> grantType = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
        private PbOptional<String> tokenRequestUri = PbOptional.empty();
        private PbOptional<String> clientId = PbOptional.empty();
        private PbOptional<String> clientSecret = PbOptional.empty();
        private PbOptional<String> scope = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes the source's field references as they are, so copyOf followed by build yields an
         * instance equal to the source.
         */
        private Builder(OauthClientOptions source) {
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
         * Taking a PbDefaultable is the way to return the grant type to default, for example with
         * PbDefaultable.getDefault(); null is rejected.
         */
        public Builder setGrantType(PbDefaultable<OauthGrantType> grantType) {
            PbArguments.checkNotNull(grantType, "grantType");
            this.grantType = grantType;
            return this;
        }

        /**
         * Always marks the grant type as explicitly set.
         */
        public Builder setGrantType(OauthGrantType grantType) {
            return this.setGrantType(PbDefaultable.of(grantType));
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return this.httpClientName;
        }

        /**
         * Passing PbOptional.empty() clears a name set earlier; null itself is rejected by the
         * check.
         */
        public Builder setHttpClientName(PbOptional<CsObjectRecordName> httpClientName) {
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(CsObjectRecordName httpClientName) {
            return this.setHttpClientName(PbOptional.of(httpClientName));
        }

        public PbOptional<String> getTokenRequestUri() {
            return this.tokenRequestUri;
        }

        public Builder setTokenRequestUri(PbOptional<String> tokenRequestUri) {
            PbArguments.checkNotNull(tokenRequestUri, "tokenRequestUri");
            this.tokenRequestUri = tokenRequestUri;
            return this;
        }

        public Builder setTokenRequestUri(String tokenRequestUri) {
            return this.setTokenRequestUri(PbOptional.of(tokenRequestUri));
        }

        public PbOptional<String> getClientId() {
            return this.clientId;
        }

        public Builder setClientId(PbOptional<String> clientId) {
            PbArguments.checkNotNull(clientId, "clientId");
            this.clientId = clientId;
            return this;
        }

        public Builder setClientId(String clientId) {
            return this.setClientId(PbOptional.of(clientId));
        }

        public PbOptional<String> getClientSecret() {
            return this.clientSecret;
        }

        public Builder setClientSecret(PbOptional<String> clientSecret) {
            PbArguments.checkNotNull(clientSecret, "clientSecret");
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            return this.setClientSecret(PbOptional.of(clientSecret));
        }

        public PbOptional<String> getScope() {
            return this.scope;
        }

        public Builder setScope(PbOptional<String> scope) {
            PbArguments.checkNotNull(scope, "scope");
            this.scope = scope;
            return this;
        }

        public Builder setScope(String scope) {
            return this.setScope(PbOptional.of(scope));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * The new instance holds the builder's current references; later setter calls reassign the
         * builder's fields and leave already built instances unchanged.
         */
        public OauthClientOptions build() {
            return new OauthClientOptions(this);
        }

        /**
         * Builds a new instance on each call, so nothing is cached on the builder.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            return this.build().store(includeDefaults, includePrivateData);
        }

        public de.galberex.xzwo.oauth.client.OauthClientOptions.Builder toXzwoBuilder() {
            return this.build().toXzwoBuilder();
        }

        public de.galberex.xzwo.oauth.client.OauthClientOptions toXzwo() {
            return this.build().toXzwo();
        }

        /**
         * The value follows the builder's current fields, so a builder that is modified after
         * being put into a hash-based collection hashes differently from then on.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // A Builder never equals an OauthClientOptions, even with the same values; only the
            // values built from two builders are compared.
            if (! (obj instanceof Builder)) {
                return false;
            }
            return this.build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    private final PbDefaultable<OauthGrantType> grantType;
    private final PbOptional<CsObjectRecordName> httpClientName;
    private final PbOptional<String> tokenRequestUri;
    private final PbOptional<String> clientId;
    private final PbOptional<String> clientSecret;
    private final PbOptional<String> scope;
    private final PbStore unknownOptions;
    /**
     * Caches the hash code; zero means not yet computed.
     */
    private int hash;

    /**
     * The builder's checks already rejected null for every field, so every field here is non-null.
     */
    private OauthClientOptions(Builder builder) {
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
     * With includeDefaults false, an unset grant type is left out; the client secret is written
     * only with includePrivateData.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Example: with the grant type still default-marked, store(false, false) writes no
        // grantType key, while store(true, false) writes getGrantTypeDefault() through orDefault;
        // an explicitly set type is written in both cases.
        if (! this.grantType.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.GRANT_TYPE.getAddress(), this.grantType.orDefault(getGrantTypeDefault()));
        }
        // An empty optional is left out whatever includeDefaults says, and restore reads a missing
        // key back as empty, so empty values survive the round trip.
        if (this.httpClientName.isPresent()) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get());
        }
        if (this.tokenRequestUri.isPresent()) {
            storeBuilder.setValue(Values.TOKEN_REQUEST_URI.getAddress(), this.tokenRequestUri.get());
        }
        if (this.clientId.isPresent()) {
            storeBuilder.setValue(Values.CLIENT_ID.getAddress(), this.clientId.get());
        }
        if (this.clientSecret.isPresent() && includePrivateData) {
            storeBuilder.setValue(Values.CLIENT_SECRET.getAddress(), this.clientSecret.get());
        }
        if (this.scope.isPresent()) {
            storeBuilder.setValue(Values.SCOPE.getAddress(), this.scope.get());
        }
        // The unknown options are merged after the known keys; for a restored instance the two
        // sets do not overlap, because restore removed the known keys from the unknown options.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public PbStore store(PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        // Reads only the two flags from the options and then behaves exactly like the two-argument
        // store.
        return store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData());
    }

    public de.galberex.xzwo.oauth.client.OauthClientOptions.Builder toXzwoBuilder() {
        // Passes every field as is, including the client secret and a default-marked grant type;
        // includePrivateData plays no part in this conversion.
        return de.galberex.xzwo.oauth.client.OauthClientOptions.Builder.newInstance().setGrantType(this.grantType)
                .setHttpClientName(this.httpClientName)
                .setTokenRequestUri(this.tokenRequestUri)
                .setClientId(this.clientId)
                .setClientSecret(this.clientSecret)
                .setScope(this.scope)
                .setUnknownOptions(this.unknownOptions);
    }

    public de.galberex.xzwo.oauth.client.OauthClientOptions toXzwo() {
        return this.toXzwoBuilder().build();
    }

    /**
     * The returned builder starts with this instance's values, so setting one field and building
     * yields a copy that differs only in that field.
     */
    public OauthClientOptions.Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A computed hash of 0 cannot be told apart from the not-yet-computed state, so it is
        // recomputed on each call, with the same result.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Every field that equals compares is mixed in, which keeps equal instances at equal
            // hashes.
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (! (obj instanceof OauthClientOptions)) {
            return false;
        }
        OauthClientOptions other = (OauthClientOptions) obj;
        // Two already cached hashes that differ prove inequality without comparing fields; a zero
        // on either side skips this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        return this.grantType.equals(other.grantType)
                && this.httpClientName.equals(other.httpClientName)
                && this.tokenRequestUri.equals(other.tokenRequestUri)
                && this.clientId.equals(other.clientId)
                && this.clientSecret.equals(other.clientSecret)
                && this.scope.equals(other.scope)
                && this.unknownOptions.equals(other.unknownOptions);
    }

    /**
     * The text leaves the client secret out.
     */
    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

}
