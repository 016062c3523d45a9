/*
 * Holds the settings of an HTTP event transport as an immutable value, and converts them to and
 * from a PbStore. A Builder collects the settings: restore() reads them from a store, and
 * copyOf()/newBuilder() start from existing options. Defaultable settings stay unset until they
 * are chosen. store() resolves them on output, and the defaults for parameter mode, content type
 * and request type are chosen from the effective profile. Store entries that this class does not
 * know are kept as unknown options and merged back unchanged when the options are stored. Equality
 * and the cached hash code cover every field, the unknown options included.
 */
package de.galberex.xzwo.ev.http;

import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.HttpRequestType;

/**
 * Immutable options of an HTTP event transport: the profile that decides how an event is sent,
 * the HTTP and OAuth clients used, the request URI, type and content, the template the request is
 * built from and the HTTP authentication. The password is private data.
 */
public final class EvHttpOptions {

    /**
     * Built from an empty builder, so every setting is unset or absent. The constructor only
     * copies builder fields, so the static constants declared further down, which are not yet set
     * at this point, are not needed here.
     */
    private static final EvHttpOptions DEFAULT_INSTANCE = new EvHttpOptions(Builder.newInstance());

    public static EvHttpOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Unknown entries in the store are kept and can be written back by store().
     */
    public static EvHttpOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Also the profile used to resolve the other profile-dependent defaults when no profile is
     * set.
     */
    private static final EvHttpProfileType DEFAULT_PROFILE_TYPE = EvHttpProfileType.BODY;

    public static EvHttpProfileType getDefaultProfileType() {
        return DEFAULT_PROFILE_TYPE;
    }

    /*
     * The defaults of the parameter mode, the content type and the request type depend on the
     * profile: the body profile posts a JSON body, the query profile sends the parameters in the
     * query of a GET request, the REST profile posts JSON to a REST resource.
     */

    public static EvHttpParameterMode getDefaultParameterModeBody() {
        return EvHttpParameterMode.BODY;
    }

    public static EvHttpParameterMode getDefaultParameterModeQuery() {
        return EvHttpParameterMode.QUERY;
    }

    public static EvHttpParameterMode getDefaultParameterModeRest() {
        return EvHttpParameterMode.REST;
    }

    public static String getDefaultContentTypeBody() {
        return "application/json";
    }

    public static String getDefaultContentTypeQuery() {
        return "text/plain";
    }

    public static String getDefaultContentTypeRest() {
        return "application/json";
    }

    public static HttpRequestType getDefaultRequestTypeBody() {
        return HttpRequestType.POST;
    }

    public static HttpRequestType getDefaultRequestTypeQuery() {
        return HttpRequestType.GET;
    }

    public static HttpRequestType getDefaultRequestTypeRestStandard() {
        return HttpRequestType.POST;
    }

    /**
     * Used by store() when the max duration is unset and defaults are requested.
     */
    private static final PbIntPositive MAX_DURATION_SECONDS_DEFAULT = PbIntPositive.valueOf(30);

    public static PbIntPositive getMaxDurationSecondsDefault() {
        return MAX_DURATION_SECONDS_DEFAULT;
    }

    /**
     * Any profile other than QUERY or REST, BODY included, falls to the body default. For example,
     * REST gives the REST parameter mode and BODY gives the body mode.
     */
    private static EvHttpParameterMode defaultParameterMode(final EvHttpProfileType profile) {
        switch (profile) {
            case QUERY:
                return getDefaultParameterModeQuery();
            case REST:
                return getDefaultParameterModeRest();
            default:
                return getDefaultParameterModeBody();
        }
    }

    /**
     * Same profile choice as for the parameter mode. QUERY gives the plain text type, and REST and
     * BODY both give the JSON type.
     */
    private static String defaultContentType(final EvHttpProfileType profile) {
        switch (profile) {
            case QUERY:
                return getDefaultContentTypeQuery();
            case REST:
                return getDefaultContentTypeRest();
            default:
                return getDefaultContentTypeBody();
        }
    }

    /**
     * QUERY maps to GET. REST and the fallback branch both map to POST.
     */
    private static HttpRequestType defaultRequestType(final EvHttpProfileType profile) {
        switch (profile) {
            case QUERY:
                return getDefaultRequestTypeQuery();
            case REST:
                return getDefaultRequestTypeRestStandard();
            default:
                return getDefaultRequestTypeBody();
        }
    }

    /**
     * Each constant's address is the key of a plain value in the stored form. Renaming an address
     * changes the stored format, and restore() would then treat old entries as unknown options.
     */
    public enum Values implements PbStoreField {
        PROFILE("profile"),
        PARAMETER_MODE("parameterMode"),
        CONTENT_TYPE("contentType"),
        HTTP_CLIENT_NAME("httpClientName"),
        OAUTH_CLIENT_NAME("oauthClientName"),
        REQUEST_URI("requestUri"),
        REQUEST_TYPE("requestType"),
        MAX_DURATION_SECONDS("maxDurationSeconds"),
        HTTP_AUTHENTICATION_USER_NAME("httpAuthenticationUserName"),
        HTTP_AUTHENTICATION_PASSWORD_BASE64("httpAuthenticationPasswordBase64");

        /**
         * Built once per constant from its address string; a null string is rejected.
         */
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
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * The template is held as a nested store, not as a plain value.
         */
        TEMPLATE("template");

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final EvHttpOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Every setting begins unset or absent, so any field missing from the store keeps that
            // state.
            final Builder builder = newInstance();

            // The unknown options start as a full copy of the input store, and the two loops below
            // remove every known address. If the known entries stayed in, the merge at the end of
            // store() would write the old stored values back next to, or over, the builder's
            // current ones.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Each parser gets the optional raw value; an empty result, from an absent or
            // unreadable value, leaves the setting unset.
            final PbOptional<EvHttpProfileType> profile = EvHttpProfileType.fromString(store.getValue(Values.PROFILE.getAddress()));
            if ( profile.isPresent() ) {
                builder.setProfile(profile.get());
            }

            final PbOptional<EvHttpParameterMode> parameterMode = EvHttpParameterMode.fromString(store.getValue(Values.PARAMETER_MODE.getAddress()));
            if ( parameterMode.isPresent() ) {
                builder.setParameterMode(parameterMode.get());
            }

            final PbOptional<String> contentType = store.getValue(Values.CONTENT_TYPE.getAddress());
            if ( contentType.isPresent() ) {
                builder.setContentType(contentType.get());
            }

            final PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if ( httpClientName.isPresent() ) {
                builder.setHttpClientName(httpClientName.get());
            }

            final PbOptional<CsObjectRecordName> oauthClientName = CsObjectRecordName.fromString(store.getValue(Values.OAUTH_CLIENT_NAME.getAddress()));
            if ( oauthClientName.isPresent() ) {
                builder.setOauthClientName(oauthClientName.get());
            }

            final PbOptional<String> requestUri = store.getValue(Values.REQUEST_URI.getAddress());
            if ( requestUri.isPresent() ) {
                builder.setRequestUri(requestUri.get());
            }

            final PbOptional<HttpRequestType> requestType = HttpRequestType.fromString(store.getValue(Values.REQUEST_TYPE.getAddress()));
            if ( requestType.isPresent() ) {
                builder.setRequestType(requestType.get());
            }

            // The stored integer goes through PbIntPositive.fromInt; if that yields no value, the
            // max duration stays unset and store() later falls back to 30 seconds.
            final PbOptional<PbIntPositive> maxDurationSeconds = PbIntPositive.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
            if ( maxDurationSeconds.isPresent() ) {
                builder.setMaxDurationSeconds(maxDurationSeconds.get());
            }

            // The template is read from a nested store and not from a plain value, matching how
            // store() writes it.
            final PbOptional<PbStore> templateStore = store.getStore(Stores.TEMPLATE.getAddress());
            if ( templateStore.isPresent() ) {
                builder.setTemplate(PbStringList.restore(templateStore.get()));
            }

            final PbOptional<String> httpAuthenticationUserName = store.getValue(Values.HTTP_AUTHENTICATION_USER_NAME.getAddress());
            if ( httpAuthenticationUserName.isPresent() ) {
                builder.setHttpAuthenticationUserName(httpAuthenticationUserName.get());
            }

            // The password is read whenever it is present. The private data flag only matters when
            // writing.
            final PbOptional<String> httpAuthenticationPasswordBase64 = store.getValue(Values.HTTP_AUTHENTICATION_PASSWORD_BASE64.getAddress());
            if ( httpAuthenticationPasswordBase64.isPresent() ) {
                builder.setHttpAuthenticationPasswordBase64(httpAuthenticationPasswordBase64.get());
            }

            // Set last, after the known addresses were removed from it.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Defaultable fields stay at getDefault() until a value is chosen, and store() resolves
         * them. Optional fields stay empty until set, and store() never writes an empty one,
         * whatever the includeDefaults flag.
         */
        private PbDefaultable<EvHttpProfileType> profile = PbDefaultable.getDefault();
        private PbDefaultable<EvHttpParameterMode> parameterMode = PbDefaultable.getDefault();
        private PbDefaultable<String> contentType = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> oauthClientName = PbOptional.empty();
        private PbOptional<String> requestUri = PbOptional.empty();
        private PbDefaultable<HttpRequestType> requestType = PbDefaultable.getDefault();
        private PbDefaultable<PbIntPositive> maxDurationSeconds = PbDefaultable.getDefault();
        private PbDefaultable<PbStringList> template = PbDefaultable.getDefault();
        private PbOptional<String> httpAuthenticationUserName = PbOptional.empty();
        private PbOptional<String> httpAuthenticationPasswordBase64 = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies the field references of the source, so a builder made by newBuilder() starts with
         * the same settings, unknown options included, and builds options equal to the source.
         */
        private Builder(final EvHttpOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.profile = source.profile;
            this.parameterMode = source.parameterMode;
            this.contentType = source.contentType;
            this.httpClientName = source.httpClientName;
            this.oauthClientName = source.oauthClientName;
            this.requestUri = source.requestUri;
            this.requestType = source.requestType;
            this.maxDurationSeconds = source.maxDurationSeconds;
            this.template = source.template;
            this.httpAuthenticationUserName = source.httpAuthenticationUserName;
            this.httpAuthenticationPasswordBase64 = source.httpAuthenticationPasswordBase64;
            this.unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<EvHttpProfileType> getProfile() {
            return this.profile;
        }

        /**
         * Changing the profile also changes the defaults resolved later for any unset parameter
         * mode, content type and request type. Values already set explicitly stay as they are.
         */
        public Builder setProfile(final PbDefaultable<EvHttpProfileType> profile) {
            PbArguments.checkNotNull(profile, "profile");
            this.profile = profile;
            return this;
        }

        /**
         * Wraps the plain value as an explicitly chosen setting, so store() writes it even when
         * includeDefaults is false.
         */
        public Builder setProfile(final EvHttpProfileType profile) {
            return setProfile(PbDefaultable.of(profile));
        }

        public PbDefaultable<EvHttpParameterMode> getParameterMode() {
            return this.parameterMode;
        }

        public Builder setParameterMode(final PbDefaultable<EvHttpParameterMode> parameterMode) {
            PbArguments.checkNotNull(parameterMode, "parameterMode");
            this.parameterMode = parameterMode;
            return this;
        }

        public Builder setParameterMode(final EvHttpParameterMode parameterMode) {
            return setParameterMode(PbDefaultable.of(parameterMode));
        }

        public PbDefaultable<String> getContentType() {
            return this.contentType;
        }

        public Builder setContentType(final PbDefaultable<String> contentType) {
            PbArguments.checkNotNull(contentType, "contentType");
            this.contentType = contentType;
            return this;
        }

        public Builder setContentType(final String contentType) {
            return setContentType(PbDefaultable.of(contentType));
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return this.httpClientName;
        }

        /**
         * Passing an empty optional clears the name, which store() then omits.
         */
        public Builder setHttpClientName(final PbOptional<CsObjectRecordName> httpClientName) {
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(final CsObjectRecordName httpClientName) {
            return setHttpClientName(PbOptional.of(httpClientName));
        }

        public PbOptional<CsObjectRecordName> getOauthClientName() {
            return this.oauthClientName;
        }

        public Builder setOauthClientName(final PbOptional<CsObjectRecordName> oauthClientName) {
            PbArguments.checkNotNull(oauthClientName, "oauthClientName");
            this.oauthClientName = oauthClientName;
            return this;
        }

        public Builder setOauthClientName(final CsObjectRecordName oauthClientName) {
            return setOauthClientName(PbOptional.of(oauthClientName));
        }

        public PbOptional<String> getRequestUri() {
            return this.requestUri;
        }

        public Builder setRequestUri(final PbOptional<String> requestUri) {
            PbArguments.checkNotNull(requestUri, "requestUri");
            this.requestUri = requestUri;
            return this;
        }

        public Builder setRequestUri(final String requestUri) {
            return setRequestUri(PbOptional.of(requestUri));
        }

        public PbDefaultable<HttpRequestType> getRequestType() {
            return this.requestType;
        }

        public Builder setRequestType(final PbDefaultable<HttpRequestType> requestType) {
            PbArguments.checkNotNull(requestType, "requestType");
            this.requestType = requestType;
            return this;
        }

        public Builder setRequestType(final HttpRequestType requestType) {
            return setRequestType(PbDefaultable.of(requestType));
        }

        public PbDefaultable<PbIntPositive> getMaxDurationSeconds() {
            return this.maxDurationSeconds;
        }

        public Builder setMaxDurationSeconds(final PbDefaultable<PbIntPositive> maxDurationSeconds) {
            PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
            this.maxDurationSeconds = maxDurationSeconds;
            return this;
        }

        public Builder setMaxDurationSeconds(final PbIntPositive maxDurationSeconds) {
            return setMaxDurationSeconds(PbDefaultable.of(maxDurationSeconds));
        }

        public PbDefaultable<PbStringList> getTemplate() {
            return this.template;
        }

        /**
         * PbDefaultable.getDefault() can be passed here to make the template unset again, so it is
         * treated as an empty list when defaults are stored.
         */
        public Builder setTemplate(final PbDefaultable<PbStringList> template) {
            PbArguments.checkNotNull(template, "template");
            this.template = template;
            return this;
        }

        public Builder setTemplate(final PbStringList template) {
            return setTemplate(PbDefaultable.of(template));
        }

        public PbOptional<String> getHttpAuthenticationUserName() {
            return this.httpAuthenticationUserName;
        }

        public Builder setHttpAuthenticationUserName(final PbOptional<String> httpAuthenticationUserName) {
            PbArguments.checkNotNull(httpAuthenticationUserName, "httpAuthenticationUserName");
            this.httpAuthenticationUserName = httpAuthenticationUserName;
            return this;
        }

        public Builder setHttpAuthenticationUserName(final String httpAuthenticationUserName) {
            return setHttpAuthenticationUserName(PbOptional.of(httpAuthenticationUserName));
        }

        public PbOptional<String> getHttpAuthenticationPasswordBase64() {
            return this.httpAuthenticationPasswordBase64;
        }

        /**
         * The value is kept exactly as given; no encoding or check happens here.
         */
        public Builder setHttpAuthenticationPasswordBase64(final PbOptional<String> httpAuthenticationPasswordBase64) {
            PbArguments.checkNotNull(httpAuthenticationPasswordBase64, "httpAuthenticationPasswordBase64");
            this.httpAuthenticationPasswordBase64 = httpAuthenticationPasswordBase64;
            return this;
        }

        public Builder setHttpAuthenticationPasswordBase64(final String httpAuthenticationPasswordBase64) {
            return setHttpAuthenticationPasswordBase64(PbOptional.of(httpAuthenticationPasswordBase64));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * A store passed here is merged into every stored form, so it should hold no addresses
         * that the known fields use.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * The options take the builder's current field references. The builder can be changed and
         * built again afterwards without changing options already built.
         */
        public EvHttpOptions build() {
            return new EvHttpOptions(this);
        }

        /**
         * Builds a snapshot first, so the output matches what build() would return at this moment.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            // Two builders with the same settings give the same hash, which keeps this consistent
            // with equals below.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            // Builders are compared by the options they build, not by identity, so two separately
            // filled builders with the same settings are equal.
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbDefaultable<EvHttpProfileType> profile;
    private final PbDefaultable<EvHttpParameterMode> parameterMode;
    private final PbDefaultable<String> contentType;
    private final PbOptional<CsObjectRecordName> httpClientName;
    private final PbOptional<CsObjectRecordName> oauthClientName;
    private final PbOptional<String> requestUri;
    private final PbDefaultable<HttpRequestType> requestType;
    private final PbDefaultable<PbIntPositive> maxDurationSeconds;
    private final PbDefaultable<PbStringList> template;
    private final PbOptional<String> httpAuthenticationUserName;
    private final PbOptional<String> httpAuthenticationPasswordBase64;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * The builder's field references are copied as they stand; the null checks were already done
     * by the builder's setters.
     */
    private EvHttpOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.profile = builder.profile;
        this.parameterMode = builder.parameterMode;
        this.contentType = builder.contentType;
        this.httpClientName = builder.httpClientName;
        this.oauthClientName = builder.oauthClientName;
        this.requestUri = builder.requestUri;
        this.requestType = builder.requestType;
        this.maxDurationSeconds = builder.maxDurationSeconds;
        this.template = builder.template;
        this.httpAuthenticationUserName = builder.httpAuthenticationUserName;
        this.httpAuthenticationPasswordBase64 = builder.httpAuthenticationPasswordBase64;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<EvHttpProfileType> getProfile() {
        return this.profile;
    }

    public PbDefaultable<EvHttpParameterMode> getParameterMode() {
        return this.parameterMode;
    }

    public PbDefaultable<String> getContentType() {
        return this.contentType;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
        return this.httpClientName;
    }

    public PbOptional<CsObjectRecordName> getOauthClientName() {
        return this.oauthClientName;
    }

    public PbOptional<String> getRequestUri() {
        return this.requestUri;
    }

    public PbDefaultable<HttpRequestType> getRequestType() {
        return this.requestType;
    }

    public PbDefaultable<PbIntPositive> getMaxDurationSeconds() {
        return this.maxDurationSeconds;
    }

    public PbDefaultable<PbStringList> getTemplate() {
        return this.template;
    }

    public PbOptional<String> getHttpAuthenticationUserName() {
        return this.httpAuthenticationUserName;
    }

    public PbOptional<String> getHttpAuthenticationPasswordBase64() {
        return this.httpAuthenticationPasswordBase64;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The value written is the resolved one: with includeDefaults true and no profile set, the
        // body profile is written.
        if ( ( !this.profile.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.PROFILE.getAddress(), this.profile.orDefault(getDefaultProfileType()).toString());
        }

        if ( ( !this.parameterMode.isDefault() || includeDefaults ) ) {
            // An unset parameter mode resolves against the effective profile. For example, with
            // the profile set to REST and the mode unset, includeDefaults true writes the REST
            // mode, while false writes only the profile.
            storeBuilder.setValue(Values.PARAMETER_MODE.getAddress(), this.parameterMode.orDefault(defaultParameterMode(this.profile.orDefault(getDefaultProfileType()))).toString());
        }

        if ( ( !this.contentType.isDefault() || includeDefaults ) ) {
            // An unset content type follows the effective profile: a QUERY profile gives the plain
            // text type, the others the JSON type.
            storeBuilder.setValue(Values.CONTENT_TYPE.getAddress(), this.contentType.orDefault(defaultContentType(this.profile.orDefault(getDefaultProfileType()))));
        }

        // Optional names are written only when present; includeDefaults has no effect on them.
        if ( this.httpClientName.isPresent() ) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get().toString());
        }

        if ( this.oauthClientName.isPresent() ) {
            storeBuilder.setValue(Values.OAUTH_CLIENT_NAME.getAddress(), this.oauthClientName.get().toString());
        }

        if ( this.requestUri.isPresent() ) {
            storeBuilder.setValue(Values.REQUEST_URI.getAddress(), this.requestUri.get());
        }

        if ( ( !this.requestType.isDefault() || includeDefaults ) ) {
            // With the profile set to QUERY and the request type unset, includeDefaults true
            // writes GET; with no profile set, POST is written.
            storeBuilder.setValue(Values.REQUEST_TYPE.getAddress(), this.requestType.orDefault(defaultRequestType(this.profile.orDefault(getDefaultProfileType()))).toString());
        }

        if ( ( !this.maxDurationSeconds.isDefault() || includeDefaults ) ) {
            // An unset max duration is written as 30 only when defaults are requested.
            storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), this.maxDurationSeconds.orDefault(getMaxDurationSecondsDefault()).intValue());
        }

        if ( ( !this.template.isDefault() || includeDefaults ) ) {
            // An unset template is written as the store of an empty list, and only when defaults
            // are requested.
            storeBuilder.setStore(Stores.TEMPLATE.getAddress(), this.template.orDefault(PbStringList.getEmptyInstance()).store());
        }

        // The user name is not private data and is written whenever present; only the password
        // depends on includePrivateData.
        if ( this.httpAuthenticationUserName.isPresent() ) {
            storeBuilder.setValue(Values.HTTP_AUTHENTICATION_USER_NAME.getAddress(), this.httpAuthenticationUserName.get());
        }

        // Both conditions must hold, so the password is left out of the text form produced by
        // toString() and out of any store written without private data.
        if ( this.httpAuthenticationPasswordBase64.isPresent() && includePrivateData ) {
            storeBuilder.setValue(Values.HTTP_AUTHENTICATION_PASSWORD_BASE64.getAddress(), this.httpAuthenticationPasswordBase64.get());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        // Output with includeDefaults false can be read back by restore() to options equal to
        // these, because restore() keeps unset fields unset.
        return storeBuilder.build();
    }

    /**
     * The returned builder starts equal to these options; changing it leaves this object
     * unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed once and cached. If the combined value is itself 0, it is computed
        // again on every call, because 0 means not yet computed.
        int result = this.hash;
        if ( result == 0 ) {
            // Each field's hash is folded in with the usual multiplier of 31, in declaration
            // order, so every field, the unknown options included, affects the result.
            final int prime = 31;
            result = 1;
            result = prime * result + this.profile.hashCode();
            result = prime * result + this.parameterMode.hashCode();
            result = prime * result + this.contentType.hashCode();
            result = prime * result + this.httpClientName.hashCode();
            result = prime * result + this.oauthClientName.hashCode();
            result = prime * result + this.requestUri.hashCode();
            result = prime * result + this.requestType.hashCode();
            result = prime * result + this.maxDurationSeconds.hashCode();
            result = prime * result + this.template.hashCode();
            result = prime * result + this.httpAuthenticationUserName.hashCode();
            result = prime * result + this.httpAuthenticationPasswordBase64.hashCode();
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
        if ( !(obj instanceof EvHttpOptions) ) {
            return false;
        }
        final EvHttpOptions other = (EvHttpOptions) obj;
        // Equal options always have equal hashes, so two hashes that are both cached and differ
        // prove inequality without comparing the fields. A hash of 0 is skipped because it may not
        // be computed yet.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // Defaultable fields are compared as stored, so an unset field and a field set explicitly
        // to its default value are not equal.
        if ( !this.profile.equals(other.profile) ) {
            return false;
        }
        if ( !this.parameterMode.equals(other.parameterMode) ) {
            return false;
        }
        if ( !this.contentType.equals(other.contentType) ) {
            return false;
        }
        if ( !this.httpClientName.equals(other.httpClientName) ) {
            return false;
        }
        if ( !this.oauthClientName.equals(other.oauthClientName) ) {
            return false;
        }
        if ( !this.requestUri.equals(other.requestUri) ) {
            return false;
        }
        if ( !this.requestType.equals(other.requestType) ) {
            return false;
        }
        if ( !this.maxDurationSeconds.equals(other.maxDurationSeconds) ) {
            return false;
        }
        if ( !this.template.equals(other.template) ) {
            return false;
        }
        if ( !this.httpAuthenticationUserName.equals(other.httpAuthenticationUserName) ) {
            return false;
        }
        if ( !this.httpAuthenticationPasswordBase64.equals(other.httpAuthenticationPasswordBase64) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}
