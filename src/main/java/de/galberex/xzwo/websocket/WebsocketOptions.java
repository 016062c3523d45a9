/*
 * Holds an immutable set of websocket listener and HTTP authentication settings, created through
 * the nested Builder and converted to and from a PbStore. Many settings are PbDefaultable. While
 * one is left at its default, its effective value comes from a static default picked by the
 * WebsocketDefaults profile (WEBRTC or SIP_OVER_WEBSOCKET), and that value is only resolved when
 * store() writes it. Builder.restore reads each known address from a store and sets only the
 * entries that are present. Every other entry is kept as unknownOptions, which store() merges
 * back, so keys this class does not recognise survive a round trip. The Builder's equals, hashCode
 * and toString build an instance and delegate to it.
 */
package de.galberex.xzwo.websocket;

import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.xzwo.http.HttpAuthenticationFlags;
import de.galberex.xzwo.http.HttpDigestAlgorithmFlags;
import de.galberex.xzwo.http.HttpDigestQopFlags;
import de.galberex.xzwo.http.HttpJsonWebTokenAlgFlag;

/**
 * Immutable value type: every field is final and set once from a Builder, except the lazily cached
 * hash. To change a setting, call newBuilder(), adjust the copy and build() again.
 */
public class WebsocketOptions {

    /**
     * Created during static initialisation before the constants below are assigned. This works
     * only because the private Builder constructor reads none of them. Making Builder() use, for
     * example, TLS_LISTEN_PORT_DEFAULT would copy a null into this instance.
     */
    private static final WebsocketOptions DEFAULT_INSTANCE = new WebsocketOptions(Builder.newInstance());

    /**
     * The listen prefix and TLS port defaults are the same for both profiles, so their getters
     * take no WebsocketDefaults argument.
     */
    private static final String LISTEN_PREFIX_DEFAULT = "";
    private static final TcpPort TLS_LISTEN_PORT_DEFAULT = TcpPort.newInstance(443);

    /**
     * Each pair of constants below holds the WEBRTC and SIP_OVER_WEBSOCKET fallback for one
     * PbDefaultable field. The static getters select one of the pair, and store() writes it when a
     * field is still at its default.
     */
    private static final String AUTHENTICATION_REALM_DEFAULT_WEBRTC = "anynode";
    private static final String AUTHENTICATION_REALM_DEFAULT_SIP_OVER_WEBSOCKET = "";

    /**
     * WEBRTC enables only DIGEST authentication: the empty array passes no further flags to the
     * varargs part of PbFlagSet.of.
     */
    private static final PbFlagSet<HttpAuthenticationFlags> AUTHENTICATION_FLAGS_DEFAULT_WEBRTC = PbFlagSet.of(HttpAuthenticationFlags.DIGEST, new HttpAuthenticationFlags[] {});
    private static final PbFlagSet<HttpAuthenticationFlags> AUTHENTICATION_FLAGS_DEFAULT_SIP_OVER_WEBSOCKET = PbFlagSet.getEmptyInstance();

    /**
     * WEBRTC accepts every digest algorithm and, below, every qop flag, taken as allOf over the
     * enum. SIP_OVER_WEBSOCKET starts with none of them.
     */
    private static final PbFlagSet<HttpDigestAlgorithmFlags> DIGEST_ALGORITHM_FLAGS_DEFAULT_WEBRTC = PbFlagSet.allOf(HttpDigestAlgorithmFlags.class);
    private static final PbFlagSet<HttpDigestAlgorithmFlags> DIGEST_ALGORITHM_FLAGS_DEFAULT_SIP_OVER_WEBSOCKET = PbFlagSet.getEmptyInstance();

    private static final PbFlagSet<HttpDigestQopFlags> DIGEST_QOP_FLAGS_DEFAULT_WEBRTC = PbFlagSet.allOf(HttpDigestQopFlags.class);
    private static final PbFlagSet<HttpDigestQopFlags> DIGEST_QOP_FLAGS_DEFAULT_SIP_OVER_WEBSOCKET = PbFlagSet.getEmptyInstance();

    private static final String QUERY_SESSION_NAME_DEFAULT_WEBRTC = "session";
    private static final String QUERY_SESSION_NAME_DEFAULT_SIP_OVER_WEBSOCKET = "";

    /**
     * Both profiles start with no JSON web token algorithms, so a token is only accepted by
     * algorithm once a flag set is configured explicitly.
     */
    private static final PbFlagSet<HttpJsonWebTokenAlgFlag> JSON_WEB_TOKEN_ALGORITHM_FLAGS_DEFAULT_WEBRTC = PbFlagSet.getEmptyInstance();
    private static final PbFlagSet<HttpJsonWebTokenAlgFlag> JSON_WEB_TOKEN_ALGORITHM_FLAGS_DEFAULT_SIP_OVER_WEBSOCKET = PbFlagSet.getEmptyInstance();

    public static String getListenPrefixDefault() {
        return LISTEN_PREFIX_DEFAULT;
    }

    public static TcpPort getTlsListenPortDefault() {
        return TLS_LISTEN_PORT_DEFAULT;
    }

    /**
     * Each per-profile getter from here on switches on the two known profiles. A WebsocketDefaults
     * constant added later without a case here ends in UnimplementedEnumError. A null argument
     * makes the switch itself throw NullPointerException.
     */
    public static String getAuthenticationRealmDefault(WebsocketDefaults defaults) {
        switch (defaults) {
            case SIP_OVER_WEBSOCKET:
                return AUTHENTICATION_REALM_DEFAULT_SIP_OVER_WEBSOCKET;
            case WEBRTC:
                return AUTHENTICATION_REALM_DEFAULT_WEBRTC;
            default:
                throw new UnimplementedEnumError(defaults);
        }
    }


    public static PbFlagSet<HttpAuthenticationFlags> getAuthenticationFlagsDefault(WebsocketDefaults defaults) {
        switch (defaults) {
            case SIP_OVER_WEBSOCKET:
                return AUTHENTICATION_FLAGS_DEFAULT_SIP_OVER_WEBSOCKET;
            case WEBRTC:
                return AUTHENTICATION_FLAGS_DEFAULT_WEBRTC;
            default:
                throw new UnimplementedEnumError(defaults);
        }
    }


    public static PbFlagSet<HttpDigestAlgorithmFlags> getDigestAlgorithmFlagsDefault(WebsocketDefaults defaults) {
        switch (defaults) {
            case SIP_OVER_WEBSOCKET:
                return DIGEST_ALGORITHM_FLAGS_DEFAULT_SIP_OVER_WEBSOCKET;
            case WEBRTC:
                return DIGEST_ALGORITHM_FLAGS_DEFAULT_WEBRTC;
            default:
                throw new UnimplementedEnumError(defaults);
        }
    }


    public static PbFlagSet<HttpDigestQopFlags> getDigestQopFlagsDefault(WebsocketDefaults defaults) {
        switch (defaults) {
            case SIP_OVER_WEBSOCKET:
                return DIGEST_QOP_FLAGS_DEFAULT_SIP_OVER_WEBSOCKET;
            case WEBRTC:
                return DIGEST_QOP_FLAGS_DEFAULT_WEBRTC;
            default:
                throw new UnimplementedEnumError(defaults);
        }
    }


    public static String getQuerySessionNameDefault(WebsocketDefaults defaults) {
        switch (defaults) {
            case SIP_OVER_WEBSOCKET:
                return QUERY_SESSION_NAME_DEFAULT_SIP_OVER_WEBSOCKET;
            case WEBRTC:
                return QUERY_SESSION_NAME_DEFAULT_WEBRTC;
            default:
                throw new UnimplementedEnumError(defaults);
        }
    }


    public static PbFlagSet<HttpJsonWebTokenAlgFlag> getJsonWebTokenAlgorithmFlagsDefault(WebsocketDefaults defaults) {
        switch (defaults) {
            case SIP_OVER_WEBSOCKET:
                return JSON_WEB_TOKEN_ALGORITHM_FLAGS_DEFAULT_SIP_OVER_WEBSOCKET;
            case WEBRTC:
                return JSON_WEB_TOKEN_ALGORITHM_FLAGS_DEFAULT_WEBRTC;
            default:
                throw new UnimplementedEnumError(defaults);
        }
    }


    /**
     * Returns a boxed Boolean so store() can call orDefault on the PbDefaultable<Boolean> field
     * and then booleanValue(). Example: a WEBRTC instance left at default stores true, a
     * SIP_OVER_WEBSOCKET one stores false.
     */
    public static Boolean getRechallengeInvalidAuthorizationDefault(WebsocketDefaults defaults) {
        switch (defaults) {
            case SIP_OVER_WEBSOCKET:
                return false;
            case WEBRTC:
                return true;
            default:
                throw new UnimplementedEnumError(defaults);
        }
    }


    /**
     * Equal to Builder.newInstance().build(): the WEBRTC profile with every field empty or at its
     * default. store(false, false) on it therefore writes no known keys.
     */
    public static WebsocketOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); see Builder.restore for how missing or
     * unparsable entries are handled.
     */
    public static WebsocketOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Profile that decides which static default each PbDefaultable field falls back to. It is
     * never null, because the Builder starts with WEBRTC and setDefaults rejects null.
     */
    private final WebsocketDefaults defaults;
    /**
     * The two stack names, the TCP port and the directory name are plain optionals with no
     * default. store() writes them only when they are present.
     */
    private final PbOptional<CsObjectRecordName> inStackName;
    private final PbOptional<CsObjectRecordName> insStackName;
    /**
     * The PbDefaultable fields record whether a value was set explicitly. The effective value is
     * computed only in store(), through orDefault with the profile default.
     */
    private final PbDefaultable<String> listenPrefix;
    private final PbOptional<TcpPort> tcpListenPort;
    private final PbDefaultable<TcpPort> tlsListenPort;
    private final PbOptional<CsObjectRecordName> authenticationDirectoryName;
    private final PbDefaultable<String> authenticationRealm;
    private final PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags;
    private final PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags;
    private final PbDefaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags;
    private final PbDefaultable<String> querySessionName;
    private final PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags;
    /**
     * Key material kept as a String. store() writes it only when includePrivateData is true, which
     * is why toString never shows it.
     */
    private final PbOptional<String> jsonWebTokenKey;
    /**
     * Not wrapped in an optional: an empty certificate set means none configured, and store() then
     * omits its nested store.
     */
    private final CryX509CertificateSet jsonWebTokenCertificates;
    private final PbOptional<WebsocketPermittedOriginList> permittedOrigins;
    private final PbDefaultable<Boolean> rechallengeInvalidAuthorization;
    /**
     * Entries from a restored store whose addresses match no Values or Stores constant. store()
     * merges them back so they are not lost.
     */
    private final PbStore unknownOptions;

    /**
     * Cached result of hashCode(); 0 means not yet computed. It is not volatile, but concurrent
     * first calls only compute the same value from final fields.
     */
    private int hash;

    /**
     * Copies references from the builder, so later builder changes do not affect this instance.
     * The builder's setters guarantee none of the copied fields is null.
     */
    private WebsocketOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.defaults = builder.defaults;
        this.inStackName = builder.inStackName;
        this.insStackName = builder.insStackName;
        this.listenPrefix = builder.listenPrefix;
        this.tcpListenPort = builder.tcpListenPort;
        this.tlsListenPort = builder.tlsListenPort;
        this.authenticationDirectoryName = builder.authenticationDirectoryName;
        this.authenticationRealm = builder.authenticationRealm;
        this.authenticationFlags = builder.authenticationFlags;
        this.digestAlgorithmFlags = builder.digestAlgorithmFlags;
        this.digestQopFlags = builder.digestQopFlags;
        this.querySessionName = builder.querySessionName;
        this.jsonWebTokenAlgorithmFlags = builder.jsonWebTokenAlgorithmFlags;
        this.jsonWebTokenKey = builder.jsonWebTokenKey;
        this.jsonWebTokenCertificates = builder.jsonWebTokenCertificates;
        this.permittedOrigins = builder.permittedOrigins;
        this.rechallengeInvalidAuthorization = builder.rechallengeInvalidAuthorization;
        this.unknownOptions = builder.unknownOptions;
    }

    public WebsocketDefaults getDefaults() {
        return this.defaults;
    }

    public PbOptional<CsObjectRecordName> getInStackName() {
        return this.inStackName;
    }

    public PbOptional<CsObjectRecordName> getInsStackName() {
        return this.insStackName;
    }

    public PbDefaultable<String> getListenPrefix() {
        return this.listenPrefix;
    }

    public PbOptional<TcpPort> getTcpListenPort() {
        return this.tcpListenPort;
    }

    public PbDefaultable<TcpPort> getTlsListenPort() {
        return this.tlsListenPort;
    }

    public PbOptional<CsObjectRecordName> getAuthenticationDirectoryName() {
        return authenticationDirectoryName;
    }

    public PbDefaultable<String> getAuthenticationRealm() {
        return authenticationRealm;
    }

    public PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> getAuthenticationFlags() {
        return authenticationFlags;
    }

    public PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> getDigestAlgorithmFlags() {
        return digestAlgorithmFlags;
    }

    public PbDefaultable<PbFlagSet<HttpDigestQopFlags>> getDigestQopFlags() {
        return digestQopFlags;
    }

    public PbDefaultable<String> getQuerySessionName() {
        return this.querySessionName;
    }

    public PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> getJsonWebTokenAlgorithmFlags() {
        return this.jsonWebTokenAlgorithmFlags;
    }

    public PbOptional<String> getJsonWebTokenKey() {
        return this.jsonWebTokenKey;
    }

    public CryX509CertificateSet getJsonWebTokenCertificates() {
        return this.jsonWebTokenCertificates;
    }

    public PbOptional<WebsocketPermittedOriginList> getPermittedOrigins() {
        return this.permittedOrigins;
    }

    public PbDefaultable<Boolean> getRechallengeInvalidAuthorization() {
        return this.rechallengeInvalidAuthorization;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Serialises the options into a new PbStore. includeDefaults also writes PbDefaultable fields
     * that are still at their default, using their resolved profile values. includePrivateData
     * controls whether the token key is written. Optional fields are written only when present,
     * whatever includeDefaults says. Example: for the default instance, store(true, false) writes
     * the listen prefix, TLS port 443, realm, flag sets, query session name "session" and
     * rechallenge true. store(false, false) writes none of them.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // WEBRTC is the builder's starting profile, so it is never written. A store without this
        // key restores as WEBRTC, and that keeps the round trip exact.
        if (this.defaults != WebsocketDefaults.WEBRTC) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults.toString());
        }
        if (this.inStackName.isPresent()) {
            storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), (Object) this.inStackName.get());
        }
        if (this.insStackName.isPresent()) {
            storeBuilder.setValue(Values.INS_STACK_NAME.getAddress(), (Object) this.insStackName.get());
        }
        // Writing a default-valued field with includeDefaults stores it as a plain value. After
        // restore it becomes an explicit setting that no longer follows a later profile change.
        if (!this.listenPrefix.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.LISTEN_PREFIX.getAddress(), this.listenPrefix.orDefault(getListenPrefixDefault()));
        }
        if (this.tcpListenPort.isPresent()) {
            storeBuilder.setValueInt(Values.TCP_LISTEN_PORT.getAddress(), this.tcpListenPort.get().intValue());
        }
        if (!this.tlsListenPort.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TLS_LISTEN_PORT.getAddress(), this.tlsListenPort.orDefault(getTlsListenPortDefault()).intValue());
        }
        if (this.authenticationDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.AUTHENTICATION_DIRECTORY_NAME.getAddress(), (Object) this.authenticationDirectoryName.get());
        }
        if (!this.authenticationRealm.isDefault() || includeDefaults) {
            // The fallback is taken from this.defaults, so the same unset realm is written
            // differently for the two profiles.
            storeBuilder.setValue(Values.AUTHENTICATION_REALM.getAddress(), this.authenticationRealm.orDefault(getAuthenticationRealmDefault(this.defaults)));
        }
        if (!this.authenticationFlags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.AUTHENTICATION_FLAGS.getAddress(), (Object) this.authenticationFlags.orDefault(getAuthenticationFlagsDefault(this.defaults)));
        }
        if (!this.digestAlgorithmFlags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.DIGEST_ALGORITHM_FLAGS.getAddress(), (Object) this.digestAlgorithmFlags.orDefault(getDigestAlgorithmFlagsDefault(this.defaults)));
        }
        if (!this.digestQopFlags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.DIGEST_QOP_FLAGS.getAddress(), (Object) this.digestQopFlags.orDefault(getDigestQopFlagsDefault(this.defaults)));
        }
        if (!this.querySessionName.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.QUERY_SESSION_NAME.getAddress(), this.querySessionName.orDefault(getQuerySessionNameDefault(this.defaults)));
        }
        if (!this.jsonWebTokenAlgorithmFlags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.JSON_WEB_TOKEN_ALGORITHM_FLAGS.getAddress(), (Object) this.jsonWebTokenAlgorithmFlags.orDefault(getJsonWebTokenAlgorithmFlagsDefault(this.defaults)));
        }
        // The key is turned into UTF-8 bytes and written as Base64 text under
        // jsonWebTokenKeyBase64. Builder.restore reverses both steps.
        if (this.jsonWebTokenKey.isPresent() && includePrivateData) {
            final String jsonWebTokenKeyBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.jsonWebTokenKey.get())), RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.JSON_WEB_TOKEN_KEY_BASE_64.getAddress(), jsonWebTokenKeyBase64);
        }
        // Certificates and permitted origins go into nested stores under the Stores addresses, not
        // into values. That is why restore strips them with delStore.
        if (!this.jsonWebTokenCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.JSON_WEB_TOKEN_CERTIFICATES.getAddress(), this.jsonWebTokenCertificates.store());
        }
        if (this.permittedOrigins.isPresent()) {
            storeBuilder.setStore(Stores.PERMITTED_ORIGINS.getAddress(), this.permittedOrigins.get().store());
        }
        // setValueBool needs a primitive, so the resolved Boolean is unboxed. It cannot be null
        // here, because either the explicit value or the boxed profile default is used.
        if (!this.rechallengeInvalidAuthorization.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.RECHALLENGE_INVALID_AUTHORIZATION.getAddress(), this
                    .rechallengeInvalidAuthorization
                    .orDefault(getRechallengeInvalidAuthorizationDefault(this.defaults))
                    .booleanValue());
        }
        // Unknown options are merged after all known fields are set. After a restore they hold no
        // known address, because Builder.restore deleted those addresses before keeping the rest.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Starts a Builder holding this instance's current values, so a modified copy keeps every
     * setting it does not change.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines all eighteen setting fields, in declaration order, with the usual multiply-by-31
     * scheme, and caches the result in hash. If the combined value happens to be 0 it is
     * recomputed on every call, because 0 means not yet computed.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.defaults.hashCode();
            result = prime * result + this.inStackName.hashCode();
            result = prime * result + this.insStackName.hashCode();
            result = prime * result + this.listenPrefix.hashCode();
            result = prime * result + this.tcpListenPort.hashCode();
            result = prime * result + this.tlsListenPort.hashCode();
            result = prime * result + this.authenticationDirectoryName.hashCode();
            result = prime * result + this.authenticationRealm.hashCode();
            result = prime * result + this.authenticationFlags.hashCode();
            result = prime * result + this.digestAlgorithmFlags.hashCode();
            result = prime * result + this.digestQopFlags.hashCode();
            result = prime * result + this.querySessionName.hashCode();
            result = prime * result + this.jsonWebTokenAlgorithmFlags.hashCode();
            result = prime * result + this.jsonWebTokenKey.hashCode();
            result = prime * result + this.jsonWebTokenCertificates.hashCode();
            result = prime * result + this.permittedOrigins.hashCode();
            result = prime * result + this.rechallengeInvalidAuthorization.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    /**
     * Compares every setting field, including unknownOptions. A field left at its default and one
     * set explicitly to the same effective value are compared as the PbDefaultable objects
     * themselves, not by resolved value.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebsocketOptions)) {
            return false;
        }
        final WebsocketOptions other = (WebsocketOptions) obj;
        // Shortcut that only fires when both hashes are already cached and differ; equal objects
        // always produce the same hash, so this never rejects a real match.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.defaults.equals(other.defaults)) {
            return false;
        }
        if (!this.inStackName.equals(other.inStackName)) {
            return false;
        }
        if (!this.insStackName.equals(other.insStackName)) {
            return false;
        }
        if (!this.listenPrefix.equals(other.listenPrefix)) {
            return false;
        }
        if (!this.tcpListenPort.equals(other.tcpListenPort)) {
            return false;
        }
        if (!this.tlsListenPort.equals(other.tlsListenPort)) {
            return false;
        }
        if (!this.authenticationDirectoryName.equals(other.authenticationDirectoryName)) {
            return false;
        }
        if (!this.authenticationRealm.equals(other.authenticationRealm)) {
            return false;
        }
        if (!this.authenticationFlags.equals(other.authenticationFlags)) {
            return false;
        }
        if (!this.digestAlgorithmFlags.equals(other.digestAlgorithmFlags)) {
            return false;
        }
        if (!this.digestQopFlags.equals(other.digestQopFlags)) {
            return false;
        }
        if (!this.querySessionName.equals(other.querySessionName)) {
            return false;
        }
        if (!this.jsonWebTokenAlgorithmFlags.equals(other.jsonWebTokenAlgorithmFlags)) {
            return false;
        }
        if (!this.jsonWebTokenKey.equals(other.jsonWebTokenKey)) {
            return false;
        }
        if (!this.jsonWebTokenCertificates.equals(other.jsonWebTokenCertificates)) {
            return false;
        }
        if (!this.permittedOrigins.equals(other.permittedOrigins)) {
            return false;
        }
        if (!this.rechallengeInvalidAuthorization.equals(other.rechallengeInvalidAuthorization)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /**
     * Uses store(false, false), so only non-default settings and unknown options appear, and the
     * token key is always left out.
     */
    @Override
    public String toString() {
        return this.store(false, false).toString();
    }

    /**
     * Store addresses of the scalar settings. These strings are the persisted keys, so renaming
     * one makes existing stores restore without that setting and keeps the old entry in
     * unknownOptions. A new scalar field needs a constant here, or restore will not strip it from
     * unknownOptions.
     */
    private enum Values
    implements PbStoreField {
        DEFAULTS("defaults"),
        IN_STACK_NAME("inStackName"),
        INS_STACK_NAME("insStackName"),
        LISTEN_PREFIX("listenPrefix"),
        TCP_LISTEN_PORT("tcpListenPort"),
        TLS_LISTEN_PORT("tlsListenPort"),
        AUTHENTICATION_DIRECTORY_NAME("authenticationDirectoryName"),
        AUTHENTICATION_REALM("authenticationRealm"),
        AUTHENTICATION_FLAGS("authenticationFlags"),
        DIGEST_ALGORITHM_FLAGS("digestAlgorithmFlags"),
        DIGEST_QOP_FLAGS("digestQopFlags"),
        QUERY_SESSION_NAME("querySessionName"),
        JSON_WEB_TOKEN_ALGORITHM_FLAGS("jsonWebTokenAlgorithmFlags"),
        /**
         * The token key's address names its Base64 form, matching what store() writes and restore
         * decodes.
         */
        JSON_WEB_TOKEN_KEY_BASE_64("jsonWebTokenKeyBase64"),
        RECHALLENGE_INVALID_AUTHORIZATION("rechallengeInvalidAuthorization");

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
     * Addresses of the settings serialised as nested stores. Builder.restore removes them with
     * delStore rather than delValue.
     */
    private enum Stores
    implements PbStoreField {
        JSON_WEB_TOKEN_CERTIFICATES("jsonWebTokenCertificates"),
        PERMITTED_ORIGINS("permittedOrigins");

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

    /**
     * Mutable counterpart used to assemble or edit options. Every setter rejects null and returns
     * this for chaining. The plain-value overloads wrap their argument in PbOptional.of or
     * PbDefaultable.of.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Rejects a null source and copies all its field references. See the private copy
         * constructor.
         */
        public static Builder copyOf(final WebsocketOptions source) {
            return new Builder(source);
        }

        /**
         * Rebuilds a Builder from a stored form. Each known entry is read and set only when
         * present and parsable, otherwise the builder keeps its starting value. An empty store
         * therefore gives the same settings as newInstance(). Known addresses are removed from a
         * copy of the input, and what is left becomes unknownOptions.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            // A builder copy of the whole input. Deleting known addresses from it leaves the input
            // store itself untouched.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // strip all known fields so that only unknown options remain
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Absent or unrecognised profile text leaves WEBRTC in place, matching store(), which
            // omits the key for WEBRTC.
            final PbOptional<WebsocketDefaults> defaults = WebsocketDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }

            // fromString already yields a PbOptional, so the optional overload of the setter is
            // used directly once presence is checked.
            final PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
            if (inStackName.isPresent()) {
                builder.setInStackName(inStackName);
            }

            final PbOptional<CsObjectRecordName> insStackName = CsObjectRecordName.fromString(store.getValue(Values.INS_STACK_NAME.getAddress()));
            if (insStackName.isPresent()) {
                builder.setInsStackName(insStackName);
            }

            final PbOptional<String> listenPrefix = store.getValue(Values.LISTEN_PREFIX.getAddress());
            if (listenPrefix.isPresent()) {
                builder.setListenPrefix(listenPrefix.get());
            }

            // The integer is converted through TcpPort.fromInt. When the result is empty, the TCP
            // port stays unset and the TLS port stays at its default.
            final PbOptional<TcpPort> tcpListenPort = TcpPort.fromInt(store.getValueInt(Values.TCP_LISTEN_PORT.getAddress()));
            if (tcpListenPort.isPresent()) {
                builder.setTcpListenPort(tcpListenPort.get());
            }

            final PbOptional<TcpPort> tlsListenPort = TcpPort.fromInt(store.getValueInt(Values.TLS_LISTEN_PORT.getAddress()));
            if (tlsListenPort.isPresent()) {
                builder.setTlsListenPort(tlsListenPort.get());
            }

            final PbOptional<CsObjectRecordName> authenticationDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.AUTHENTICATION_DIRECTORY_NAME.getAddress()));
            if (authenticationDirectoryName.isPresent()) {
                builder.setAuthenticationDirectoryName(authenticationDirectoryName);
            }

            final PbOptional<String> authenticationRealm = store.getValue(Values.AUTHENTICATION_REALM.getAddress());
            if (authenticationRealm.isPresent()) {
                builder.setAuthenticationRealm(authenticationRealm.get());
            }

            // A flag set that is missing or that parseOptional cannot turn into a value leaves the
            // field at its profile default. The same holds for the three other flag sets below.
            final PbOptional<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags = PbFlagSet.parseOptional(store.getValue(Values.AUTHENTICATION_FLAGS.getAddress()), HttpAuthenticationFlags.values(), HttpAuthenticationFlags.class);
            if (authenticationFlags.isPresent()) {
                builder.setAuthenticationFlags(authenticationFlags.get());
            }

            final PbOptional<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags = PbFlagSet.parseOptional(store.getValue(Values.DIGEST_ALGORITHM_FLAGS.getAddress()), HttpDigestAlgorithmFlags.values(), HttpDigestAlgorithmFlags.class);
            if (digestAlgorithmFlags.isPresent()) {
                builder.setDigestAlgorithmFlags(digestAlgorithmFlags.get());
            }

            final PbOptional<PbFlagSet<HttpDigestQopFlags>> digestQopFlags = PbFlagSet.parseOptional(store.getValue(Values.DIGEST_QOP_FLAGS.getAddress()), HttpDigestQopFlags.values(), HttpDigestQopFlags.class);
            if (digestQopFlags.isPresent()) {
                builder.setDigestQopFlags(digestQopFlags.get());
            }

            final PbOptional<String> querySessionName = store.getValue(Values.QUERY_SESSION_NAME.getAddress());
            if (querySessionName.isPresent()) {
                builder.setQuerySessionName(querySessionName.get());
            }

            final PbOptional<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags = PbFlagSet.parseOptional(store.getValue(Values.JSON_WEB_TOKEN_ALGORITHM_FLAGS.getAddress()), HttpJsonWebTokenAlgFlag.values(), HttpJsonWebTokenAlgFlag.class);
            if (jsonWebTokenAlgorithmFlags.isPresent()) {
                builder.setJsonWebTokenAlgorithmFlags(jsonWebTokenAlgorithmFlags.get());
            }

            // The Base64 text is decoded back to bytes and read as UTF-8, which reverses the
            // encoding in store().
            final PbOptional<String> jsonWebTokenKeyBase64 = store.getValue(Values.JSON_WEB_TOKEN_KEY_BASE_64.getAddress());
            if (jsonWebTokenKeyBase64.isPresent()) {
                try {
                    // A PbParsingException from decoding is swallowed, so malformed key text
                    // leaves the key unset without failing the restore. The entry is still not
                    // kept in unknownOptions, because its address was deleted above.
                    final PbBuffer buf = RfcBaseDecode.decodeString_(jsonWebTokenKeyBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setJsonWebTokenKey(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (final PbParsingException e) {
                    // ignore
                }
            }

            // Nested stores are handed to the restore methods of their own types. A missing store
            // keeps the empty certificate set and an empty permittedOrigins.
            final PbOptional<PbStore> jsonWebTokenCertificatesStore = store.getStore(Stores.JSON_WEB_TOKEN_CERTIFICATES.getAddress());
            if (jsonWebTokenCertificatesStore.isPresent()) {
                builder.setJsonWebTokenCertificates(CryX509CertificateSet.restore(jsonWebTokenCertificatesStore.get()));
            }

            final PbOptional<PbStore> permittedOriginsStore = store.getStore(Stores.PERMITTED_ORIGINS.getAddress());
            if (permittedOriginsStore.isPresent()) {
                builder.setPermittedOrigins(WebsocketPermittedOriginList.restore(permittedOriginsStore.get()));
            }

            final PbOptional<Boolean> rechallengeInvalidAuthorization = store.getValueBool(Values.RECHALLENGE_INVALID_AUTHORIZATION.getAddress());
            if (rechallengeInvalidAuthorization.isPresent()) {
                builder.setRechallengeInvalidAuthorization(rechallengeInvalidAuthorization.get());
            }

            // Set last, after every known address has been removed from unknownOptionsBuilder.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Mirror of the outer class's fields. Unlike those, these are mutable, but every setter
         * still rejects null, so build() always receives non-null values.
         */
        private WebsocketDefaults defaults;
        private PbOptional<CsObjectRecordName> inStackName;
        private PbOptional<CsObjectRecordName> insStackName;
        private PbDefaultable<String> listenPrefix;
        private PbOptional<TcpPort> tcpListenPort;
        private PbDefaultable<TcpPort> tlsListenPort;

        private PbOptional<CsObjectRecordName> authenticationDirectoryName;
        private PbDefaultable<String> authenticationRealm;
        private PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags;

        private PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags;
        private PbDefaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags;

        private PbDefaultable<String> querySessionName;

        private PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags;
        private PbOptional<String> jsonWebTokenKey;
        private CryX509CertificateSet jsonWebTokenCertificates;

        private PbOptional<WebsocketPermittedOriginList> permittedOrigins;
        private PbDefaultable<Boolean> rechallengeInvalidAuthorization;

        private PbStore unknownOptions;

        /**
         * Starting state used by newInstance() and DEFAULT_INSTANCE: WEBRTC profile, empty
         * optionals, default PbDefaultables, an empty certificate set and an empty unknown store.
         */
        private Builder() {
            this.defaults = WebsocketDefaults.WEBRTC;
            this.inStackName = PbOptional.empty();
            this.insStackName = PbOptional.empty();
            this.listenPrefix = PbDefaultable.getDefault();
            this.tcpListenPort = PbOptional.empty();
            this.tlsListenPort = PbDefaultable.getDefault();
            this.authenticationDirectoryName = PbOptional.empty();
            this.authenticationRealm = PbDefaultable.getDefault();
            this.authenticationFlags = PbDefaultable.getDefault();
            this.digestAlgorithmFlags = PbDefaultable.getDefault();
            this.digestQopFlags = PbDefaultable.getDefault();
            this.querySessionName = PbDefaultable.getDefault();
            this.jsonWebTokenAlgorithmFlags = PbDefaultable.getDefault();
            this.jsonWebTokenKey = PbOptional.empty();
            this.jsonWebTokenCertificates = CryX509CertificateSet.getEmptyInstance();
            this.permittedOrigins = PbOptional.empty();
            this.rechallengeInvalidAuthorization = PbDefaultable.getDefault();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies references, not contents. The builder and the source then share the same field
         * objects until a setter replaces one.
         */
        private Builder(final WebsocketOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.defaults = source.defaults;
            this.inStackName = source.inStackName;
            this.insStackName = source.insStackName;
            this.listenPrefix = source.listenPrefix;
            this.tcpListenPort = source.tcpListenPort;
            this.tlsListenPort = source.tlsListenPort;
            this.authenticationDirectoryName = source.authenticationDirectoryName;
            this.authenticationRealm = source.authenticationRealm;
            this.authenticationFlags = source.authenticationFlags;
            this.digestAlgorithmFlags = source.digestAlgorithmFlags;
            this.digestQopFlags = source.digestQopFlags;
            this.querySessionName = source.querySessionName;
            this.jsonWebTokenAlgorithmFlags = source.jsonWebTokenAlgorithmFlags;
            this.jsonWebTokenKey = source.jsonWebTokenKey;
            this.jsonWebTokenCertificates = source.jsonWebTokenCertificates;
            this.permittedOrigins = source.permittedOrigins;
            this.rechallengeInvalidAuthorization = source.rechallengeInvalidAuthorization;
            this.unknownOptions = source.unknownOptions;
        }

        public WebsocketDefaults getDefaults() {
            return this.defaults;
        }

        /**
         * Changing the profile also changes the effective value of every PbDefaultable field still
         * at default, without touching the fields themselves.
         */
        public Builder setDefaults(final WebsocketDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        public PbOptional<CsObjectRecordName> getInStackName() {
            return this.inStackName;
        }

        /**
         * The optional overload is how to clear a setting again: passing PbOptional.empty() unsets
         * it. A null wrapper is rejected.
         */
        public Builder setInStackName(final PbOptional<CsObjectRecordName> inStackName) {
            PbArguments.checkNotNull(inStackName, "inStackName");
            this.inStackName = inStackName;
            return this;
        }

        /**
         * Wraps a concrete name with PbOptional.of; to clear the name, use the optional overload
         * instead.
         */
        public Builder setInStackName(final CsObjectRecordName inStackName) {
            return this.setInStackName(PbOptional.of(inStackName));
        }

        public PbOptional<CsObjectRecordName> getInsStackName() {
            return this.insStackName;
        }

        public Builder setInsStackName(final PbOptional<CsObjectRecordName> insStackName) {
            PbArguments.checkNotNull(insStackName, "insStackName");
            this.insStackName = insStackName;
            return this;
        }

        public Builder setInsStackName(final CsObjectRecordName insStackName) {
            return this.setInsStackName(PbOptional.of(insStackName));
        }

        public PbDefaultable<String> getListenPrefix() {
            return this.listenPrefix;
        }

        /**
         * Passing PbDefaultable.getDefault() returns the field to its profile default; the String
         * overload below always makes it explicit.
         */
        public Builder setListenPrefix(final PbDefaultable<String> listenPrefix) {
            PbArguments.checkNotNull(listenPrefix, "listenPrefix");
            this.listenPrefix = listenPrefix;
            return this;
        }

        /**
         * An explicit value, even one equal to the default prefix, marks the field as non-default.
         * store(false, ...) then writes it.
         */
        public Builder setListenPrefix(final String listenPrefix) {
            return this.setListenPrefix(PbDefaultable.of(listenPrefix));
        }

        public PbOptional<TcpPort> getTcpListenPort() {
            return this.tcpListenPort;
        }

        public Builder setTcpListenPort(final PbOptional<TcpPort> tcpListenPort) {
            PbArguments.checkNotNull(tcpListenPort, "tcpListenPort");
            this.tcpListenPort = tcpListenPort;
            return this;
        }

        public Builder setTcpListenPort(final TcpPort tcpListenPort) {
            return this.setTcpListenPort(PbOptional.of(tcpListenPort));
        }

        public PbDefaultable<TcpPort> getTlsListenPort() {
            return this.tlsListenPort;
        }

        public Builder setTlsListenPort(final PbDefaultable<TcpPort> tlsListenPort) {
            PbArguments.checkNotNull(tlsListenPort, "tlsListenPort");
            this.tlsListenPort = tlsListenPort;
            return this;
        }

        public Builder setTlsListenPort(final TcpPort tlsListenPort) {
            return this.setTlsListenPort(PbDefaultable.of(tlsListenPort));
        }

        public PbOptional<CsObjectRecordName> getAuthenticationDirectoryName() {
            return authenticationDirectoryName;
        }

        public Builder setAuthenticationDirectoryName(PbOptional<CsObjectRecordName> authenticationDirectoryName) {
            PbArguments.checkNotNull(authenticationDirectoryName, "authenticationDirectoryName");
            this.authenticationDirectoryName = authenticationDirectoryName;
            return this;
        }

        public Builder setAuthenticationDirectoryName(CsObjectRecordName authenticationDirectoryName) {
            return this.setAuthenticationDirectoryName(PbOptional.of(authenticationDirectoryName));
        }

        public PbDefaultable<String> getAuthenticationRealm() {
            return authenticationRealm;
        }

        public Builder setAuthenticationRealm(PbDefaultable<String> authenticationRealm) {
            PbArguments.checkNotNull(authenticationRealm, "authenticationRealm");
            this.authenticationRealm = authenticationRealm;
            return this;
        }

        public Builder setAuthenticationRealm(String authenticationRealm) {
            return this.setAuthenticationRealm(PbDefaultable.of(authenticationRealm));
        }

        public PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> getAuthenticationFlags() {
            return authenticationFlags;
        }

        public Builder setAuthenticationFlags(PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags) {
            PbArguments.checkNotNull(authenticationFlags, "authenticationFlags");
            this.authenticationFlags = authenticationFlags;
            return this;
        }

        public Builder setAuthenticationFlags(PbFlagSet<HttpAuthenticationFlags> authenticationFlags) {
            return this.setAuthenticationFlags(PbDefaultable.of(authenticationFlags));
        }

        public PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> getDigestAlgorithmFlags() {
            return digestAlgorithmFlags;
        }

        public Builder setDigestAlgorithmFlags(PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags) {
            PbArguments.checkNotNull(digestAlgorithmFlags, "digestAlgorithmFlags");
            this.digestAlgorithmFlags = digestAlgorithmFlags;
            return this;
        }

        public Builder setDigestAlgorithmFlags(PbFlagSet<HttpDigestAlgorithmFlags> digestAlgorithmFlags) {
            return this.setDigestAlgorithmFlags(PbDefaultable.of(digestAlgorithmFlags));
        }

        public PbDefaultable<PbFlagSet<HttpDigestQopFlags>> getDigestQopFlags() {
            return digestQopFlags;
        }

        public Builder setDigestQopFlags(PbDefaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags) {
            PbArguments.checkNotNull(digestQopFlags, "digestQopFlags");
            this.digestQopFlags = digestQopFlags;
            return this;
        }

        public Builder setDigestQopFlags(PbFlagSet<HttpDigestQopFlags> digestQopFlags) {
            return this.setDigestQopFlags(PbDefaultable.of(digestQopFlags));
        }

        public PbDefaultable<String> getQuerySessionName() {
            return this.querySessionName;
        }

        public Builder setQuerySessionName(PbDefaultable<String> querySessionName) {
            PbArguments.checkNotNull(querySessionName, "querySessionName");
            this.querySessionName = querySessionName;
            return this;
        }

        public Builder setQuerySessionName(String querySessionName) {
            return this.setQuerySessionName(PbDefaultable.of(querySessionName));
        }

        public PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> getJsonWebTokenAlgorithmFlags() {
            return jsonWebTokenAlgorithmFlags;
        }

        public Builder setJsonWebTokenAlgorithmFlags(PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags) {
            PbArguments.checkNotNull(jsonWebTokenAlgorithmFlags, "jsonWebTokenAlgorithmFlags");
            this.jsonWebTokenAlgorithmFlags = jsonWebTokenAlgorithmFlags;
            return this;
        }

        public Builder setJsonWebTokenAlgorithmFlags(PbFlagSet<HttpJsonWebTokenAlgFlag> jsonWebTokenAlgorithmFlags) {
            return this.setJsonWebTokenAlgorithmFlags(PbDefaultable.of(jsonWebTokenAlgorithmFlags));
        }

        public PbOptional<String> getJsonWebTokenKey() {
            return jsonWebTokenKey;
        }

        public Builder setJsonWebTokenKey(PbOptional<String> jsonWebTokenKey) {
            PbArguments.checkNotNull(jsonWebTokenKey, "jsonWebTokenKey");
            this.jsonWebTokenKey = jsonWebTokenKey;
            return this;
        }

        public Builder setJsonWebTokenKey(String jsonWebTokenKey) {
            return this.setJsonWebTokenKey(PbOptional.of(jsonWebTokenKey));
        }

        public CryX509CertificateSet getJsonWebTokenCertificates() {
            return jsonWebTokenCertificates;
        }

        /**
         * Takes the set itself rather than an optional; pass an empty set to clear it.
         */
        public Builder setJsonWebTokenCertificates(CryX509CertificateSet jsonWebTokenCertificates) {
            PbArguments.checkNotNull(jsonWebTokenCertificates, "jsonWebTokenCertificates");
            this.jsonWebTokenCertificates = jsonWebTokenCertificates;
            return this;
        }

        public PbOptional<WebsocketPermittedOriginList> getPermittedOrigins() {
            return permittedOrigins;
        }

        public Builder setPermittedOrigins(PbOptional<WebsocketPermittedOriginList> permittedOrigins) {
            PbArguments.checkNotNull(permittedOrigins, "permittedOrigins");
            this.permittedOrigins = permittedOrigins;
            return this;
        }

        public Builder setPermittedOrigins(WebsocketPermittedOriginList permittedOrigins) {
            return this.setPermittedOrigins(PbOptional.of(permittedOrigins));
        }

        public PbDefaultable<Boolean> getRechallengeInvalidAuthorization() {
            return rechallengeInvalidAuthorization;
        }

        public Builder setRechallengeInvalidAuthorization(PbDefaultable<Boolean> rechallengeInvalidAuthorization) {
            PbArguments.checkNotNull(rechallengeInvalidAuthorization, "rechallengeInvalidAuthorization");
            this.rechallengeInvalidAuthorization = rechallengeInvalidAuthorization;
            return this;
        }

        public Builder setRechallengeInvalidAuthorization(Boolean rechallengeInvalidAuthorization) {
            return this.setRechallengeInvalidAuthorization(PbDefaultable.of(rechallengeInvalidAuthorization));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole unknown store. restore() fills it from the entries left after
         * stripping the known addresses.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new immutable instance from the current builder state; later setter
         * calls do not affect instances already built.
         */
        public WebsocketOptions build() {
            return new WebsocketOptions(this);
        }

        /**
         * Convenience that builds a temporary instance just to serialise it; see
         * WebsocketOptions.store for how the two flags are applied.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return this.build().store(includeDefaults, includePrivateData);
        }

        /**
         * Builds a new instance on every call, so the result tracks the builder's current state
         * and is never cached.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when the instances they currently build are equal, so equality
         * changes as setters are called.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        /**
         * Same text as toString() of the built instance: non-default settings only, with the token
         * key left out.
         */
        @Override
        public String toString() {
            return this.build().toString();
        }

    }
}
