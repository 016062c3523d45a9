/*
 * Holds the listener and authentication settings of a websocket service and converts them to and
 * from a PbStore. A Builder gathers values, build() freezes them into final fields, and store()
 * writes them back out. restore() reads every known address, parses it into typed values, and
 * keeps each remaining entry as unknown options that store() merges back in, so unrecognised
 * settings survive a round trip. Each field is either optional (absent or present) or defaultable
 * (a default marker or an explicit value), and defaults are written only on request. The hash is
 * computed once on first use and cached.
 */
package de.galberex.xzwo.websocket;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.HttpAuthenticationFlags;
import de.galberex.xzwo.http.HttpDigestAlgorithmFlags;
import de.galberex.xzwo.http.HttpDigestQopFlags;
import de.galberex.xzwo.http.HttpJsonWebTokenAlgFlag;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public class WebsocketOptions {
    /**
     * Built from a fresh Builder, so every optional field is empty, every defaultable field is at
     * its default, and the certificate set and unknown options are empty. It is created before the
     * constants below are initialised. That is harmless only because the constructor reads none of
     * them.
     */
    private final static WebsocketOptions DEFAULT_INSTANCE = new WebsocketOptions(Builder.newInstance());

    /**
     * A field still at its default holds only a marker, not one of these values. store()
     * substitutes the matching constant through orDefault when includeDefaults is true.
     */
    private static final String LISTEN_PREFIX_DEFAULT = "";
    /**
     * Written as the integer 443 by setValueInt when the TLS port is stored with defaults.
     */
    private static final TcpPort TLS_LISTEN_PORT_DEFAULT = TcpPort.newInstance(443);
    private static final String AUTHENTICATION_REALM_DEFAULT = "anynode";
    private static final PbFlagSet<HttpAuthenticationFlags> AUTHENTICATION_FLAGS_DEFAULT = PbFlagSet.of(HttpAuthenticationFlags.DIGEST);
    /**
     * allOf sets every constant of the enum, so by default every digest algorithm flag is on.
     */
    private static final PbFlagSet<HttpDigestAlgorithmFlags> DIGEST_ALGORITHM_FLAGS_DEFAULT = PbFlagSet.allOf(HttpDigestAlgorithmFlags.class);
    private static final PbFlagSet<HttpDigestQopFlags> DIGEST_QOP_FLAGS_DEFAULT = PbFlagSet.allOf(HttpDigestQopFlags.class);
    private static final String QUERY_SESSION_NAME_DEFAULT = "session";
    /**
     * The empty flag set, so the default enables no JSON web token algorithm.
     */
    private static final PbFlagSet<HttpJsonWebTokenAlgFlag> JSON_WEB_TOKEN_ALGORITHM_FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();

    /**
     * The public default getters let callers resolve a default-marked PbDefaultable to the same
     * value that store() would write.
     */
    public static String getListenPrefixDefault() {
        return LISTEN_PREFIX_DEFAULT;
    }

    public static TcpPort getTlsListenPortDefault() {
        return TLS_LISTEN_PORT_DEFAULT;
    }

    public static String getAuthenticationRealmDefault() {
        return AUTHENTICATION_REALM_DEFAULT;
    }

    public static PbFlagSet<HttpAuthenticationFlags> getAuthenticationFlagsDefault() {
        return AUTHENTICATION_FLAGS_DEFAULT;
    }

    public static PbFlagSet<HttpDigestAlgorithmFlags> getDigestAlgorithmFlagsDefault() {
        return DIGEST_ALGORITHM_FLAGS_DEFAULT;
    }

    public static PbFlagSet<HttpDigestQopFlags> getDigestQopFlagsDefault() {
        return DIGEST_QOP_FLAGS_DEFAULT;
    }

    public static String getQuerySessionNameDefault() {
        return QUERY_SESSION_NAME_DEFAULT;
    }

    public static PbFlagSet<HttpJsonWebTokenAlgFlag> getJsonWebTokenAlgorithmFlagsDefault() {
        return JSON_WEB_TOKEN_ALGORITHM_FLAGS_DEFAULT;
    }

    public static WebsocketOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Unknown entries in the store are not lost: they end up in getUnknownOptions() of the result.
     */
    public static WebsocketOptions restore(PbStore store) {
        return Builder.restore(store)
                .build();
    }

    /**
     * Addresses of the plain values this class understands. restore() deletes each of these from
     * its copy of the store to leave only unknown options. A newly stored value needs an entry
     * here; otherwise restore also keeps its address among the unknown options.
     */
    private enum Values implements PbStoreField {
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
         * The key is kept at this address as Base64 text of its UTF-8 bytes, not as the raw
         * string.
         */
        JSON_WEB_TOKEN_KEY_BASE_64("jsonWebTokenKeyBase64");


        private final PbStoreAddress address;

        /**
         * Each address is built once, when the enum constant is initialised.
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
     * Addresses of nested stores. They are separate from Values because restore removes them with
     * delStore rather than delValue.
     */
    private enum Stores implements PbStoreField {
        JSON_WEB_TOKEN_CERTIFICATES("jsonWebTokenCertificates");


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
     * Optional fields have no default. store() writes them only when present, whatever
     * includeDefaults says.
     */
    private final PbOptional<CsObjectRecordName> inStackName;
    private final PbOptional<CsObjectRecordName> insStackName;
    /**
     * Defaultable fields are written by store() when isDefault() is false, or when includeDefaults
     * is true.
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
     * Counted as private data. store() writes it only when includePrivateData is true, but equals
     * and hashCode always take it into account.
     */
    private final PbOptional<String> jsonWebTokenKey;
    /**
     * Never null, because the Builder rejects null. It is written as a nested store only when it
     * is non-empty.
     */
    private final CryX509CertificateSet jsonWebTokenCertificates;
    /**
     * Entries of a restored store that match no address in Values or Stores. They are merged back
     * in by store().
     */
    private final PbStore unknownOptions;
    /**
     * Zero means "not yet computed". If the computed hash is itself 0, it is recomputed on every
     * call.
     */
    private int hash;

    /**
     * Copies the builder's references. Builder setters replace their own fields rather than
     * touching this instance, so later builder changes leave it unchanged.
     */
    private WebsocketOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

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
        this.unknownOptions = builder.unknownOptions;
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
        return this.authenticationDirectoryName;
    }

    public PbDefaultable<String> getAuthenticationRealm() {
        return this.authenticationRealm;
    }

    public PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> getAuthenticationFlags() {
        return this.authenticationFlags;
    }

    public PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> getDigestAlgorithmFlags() {
        return this.digestAlgorithmFlags;
    }

    public PbDefaultable<PbFlagSet<HttpDigestQopFlags>> getDigestQopFlags() {
        return this.digestQopFlags;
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

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Writes entries in a fixed order: optionals when present, defaultables under the include
     * rule, the key under the private-data rule, certificates when non-empty, then unknown
     * options. Example: the default instance with store(false, false) produces only its empty
     * unknown options. With store(true, false) it makes eight setValue calls, one per defaultable,
     * such as listenPrefix "" and tlsListenPort 443.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.inStackName.isPresent()) {
            storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), this.inStackName.get());
        }

        if (this.insStackName.isPresent()) {
            storeBuilder.setValue(Values.INS_STACK_NAME.getAddress(), this.insStackName.get());
        }

        // Every defaultable field follows this pattern. orDefault yields the explicit value when
        // set, and otherwise yields the class constant passed in.
        if (!this.listenPrefix.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.LISTEN_PREFIX.getAddress(), this.listenPrefix.orDefault(LISTEN_PREFIX_DEFAULT));
        }

        if (this.tcpListenPort.isPresent()) {
            // Ports are stored as integers. restore reads them back with getValueInt and
            // TcpPort.fromInt.
            storeBuilder.setValueInt(Values.TCP_LISTEN_PORT.getAddress(), this.tcpListenPort.get().intValue());
        }

        if (!this.tlsListenPort.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TLS_LISTEN_PORT.getAddress(), this.tlsListenPort.orDefault(TLS_LISTEN_PORT_DEFAULT).intValue());
        }

        if (this.authenticationDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.AUTHENTICATION_DIRECTORY_NAME.getAddress(), this.authenticationDirectoryName.get());
        }

        if (!this.authenticationRealm.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.AUTHENTICATION_REALM.getAddress(), this.authenticationRealm.orDefault(AUTHENTICATION_REALM_DEFAULT));
        }

        if (!this.authenticationFlags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.AUTHENTICATION_FLAGS.getAddress(), this.authenticationFlags.orDefault(AUTHENTICATION_FLAGS_DEFAULT));
        }

        if (!this.digestAlgorithmFlags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.DIGEST_ALGORITHM_FLAGS.getAddress(), this.digestAlgorithmFlags.orDefault(DIGEST_ALGORITHM_FLAGS_DEFAULT));
        }

        if (!this.digestQopFlags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.DIGEST_QOP_FLAGS.getAddress(), this.digestQopFlags.orDefault(DIGEST_QOP_FLAGS_DEFAULT));
        }

        if (!this.querySessionName.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.QUERY_SESSION_NAME.getAddress(), this.querySessionName.orDefault(QUERY_SESSION_NAME_DEFAULT));
        }

        if (!this.jsonWebTokenAlgorithmFlags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.JSON_WEB_TOKEN_ALGORITHM_FLAGS.getAddress(), this.jsonWebTokenAlgorithmFlags.orDefault(JSON_WEB_TOKEN_ALGORITHM_FLAGS_DEFAULT));
        }

        // The key is encoded as its UTF-8 bytes in Base64. For example, the key "abc" gives the
        // bytes 61 62 63 and the stored text "YWJj". Without includePrivateData the key is left
        // out, so a store written that way restores with no key.
        if (this.jsonWebTokenKey.isPresent() && includePrivateData) {
            final String jsonWebTokenKeyBase64 = RfcBaseEncode.encodeToString(
                    PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.jsonWebTokenKey.get())),
                    RfcBaseEncoding.BASE64);

            storeBuilder.setValue(Values.JSON_WEB_TOKEN_KEY_BASE_64.getAddress(), jsonWebTokenKeyBase64);
        }

        // The certificates are written as a nested store built by the set itself. They are read
        // back with CryX509CertificateSet.restore.
        if (!this.jsonWebTokenCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.JSON_WEB_TOKEN_CERTIFICATES.getAddress(), this.jsonWebTokenCertificates.store());
        }

        // Merged after every known entry. For options produced by restore, these entries never
        // share an address with the known fields, because restore deleted those addresses.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a builder that starts from this instance's current references, so changed copies can
     * be made without touching this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Folds every field, in the same order equals checks them, into 31 * result + fieldHash
     * starting from 1. The result is cached in hash. The key and the unknown options are included,
     * so instances that differ only there hash differently.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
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
            result = prime * result + this.unknownOptions.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof WebsocketOptions)) {
            return false;
        }

        final WebsocketOptions other = (WebsocketOptions) obj;
        // Fast path: when both hashes are already cached and differ, the objects cannot be equal.
        // If either hash is 0 (not yet computed), this check is skipped and the fields are
        // compared instead.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // Compares all fields in declaration order and returns false at the first mismatch.
        // Defaultable fields compare their wrappers, so how a default marker compares with an
        // explicit value depends on PbDefaultable.equals.
        if (!this.inStackName.equals(other.inStackName)) {
            return false;
        } else if (!this.insStackName.equals(other.insStackName)) {
            return false;
        } else if (!this.listenPrefix.equals(other.listenPrefix)) {
            return false;
        } else if (!this.tcpListenPort.equals(other.tcpListenPort)) {
            return false;
        } else if (!this.tlsListenPort.equals(other.tlsListenPort)) {
            return false;
        } else if (!this.authenticationDirectoryName.equals(other.authenticationDirectoryName)) {
            return false;
        } else if (!this.authenticationRealm.equals(other.authenticationRealm)) {
            return false;
        } else if (!this.authenticationFlags.equals(other.authenticationFlags)) {
            return false;
        } else if (!this.digestAlgorithmFlags.equals(other.digestAlgorithmFlags)) {
            return false;
        } else if (!this.digestQopFlags.equals(other.digestQopFlags)) {
            return false;
        } else if (!this.querySessionName.equals(other.querySessionName)) {
            return false;
        } else if (!this.jsonWebTokenAlgorithmFlags.equals(other.jsonWebTokenAlgorithmFlags)) {
            return false;
        } else if (!this.jsonWebTokenKey.equals(other.jsonWebTokenKey)) {
            return false;
        } else if (!this.jsonWebTokenCertificates.equals(other.jsonWebTokenCertificates)) {
            return false;
        } else if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false, false), so defaults are omitted and the key never appears. As a
        // result, two unequal instances can print the same text.
        return this.store(false, false).toString();
    }

    /**
     * A mutable builder. Every setter rejects null and returns this for chaining. Each plain-value
     * overload wraps its argument with PbOptional.of or PbDefaultable.of. To clear a field, pass
     * PbOptional.empty() or PbDefaultable.getDefault() to the wrapper-taking overload.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final WebsocketOptions source) {
            return new Builder(source);
        }

        /**
         * First deletes every known address from a builder of the given store, so that only
         * unknown entries remain. Then each known address is parsed separately. When parsing
         * yields an empty result, the field keeps its initial value, and the stored text is
         * dropped because its address was already deleted from the unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Plain values are removed with delValue. The nested stores listed in Stores are
            // removed separately with delStore.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // getValue returns a PbOptional. The record name is applied only when fromString
            // produces a present result.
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

            // A port is read as an integer and converted by TcpPort.fromInt. Only a present
            // TcpPort is set.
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

            // The flag text is parsed against the enum's values() list. The three other flag sets
            // below follow the same pattern with their own enum.
            final PbOptional<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags = PbFlagSet.parseOptional(
                    store.getValue(Values.AUTHENTICATION_FLAGS.getAddress()),
                    HttpAuthenticationFlags.values(),
                    HttpAuthenticationFlags.class);
            if (authenticationFlags.isPresent()) {
                builder.setAuthenticationFlags(authenticationFlags.get());
            }

            final PbOptional<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags = PbFlagSet.parseOptional(
                    store.getValue(Values.DIGEST_ALGORITHM_FLAGS.getAddress()),
                    HttpDigestAlgorithmFlags.values(),
                    HttpDigestAlgorithmFlags.class);
            if (digestAlgorithmFlags.isPresent()) {
                builder.setDigestAlgorithmFlags(digestAlgorithmFlags.get());
            }

            final PbOptional<PbFlagSet<HttpDigestQopFlags>> digestQopFlags = PbFlagSet.parseOptional(
                    store.getValue(Values.DIGEST_QOP_FLAGS.getAddress()),
                    HttpDigestQopFlags.values(),
                    HttpDigestQopFlags.class);
            if (digestQopFlags.isPresent()) {
                builder.setDigestQopFlags(digestQopFlags.get());
            }

            final PbOptional<String> querySessionName = store.getValue(Values.QUERY_SESSION_NAME.getAddress());
            if (querySessionName.isPresent()) {
                builder.setQuerySessionName(querySessionName.get());
            }

            final PbOptional<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags = PbFlagSet.parseOptional(
                    store.getValue(Values.JSON_WEB_TOKEN_ALGORITHM_FLAGS.getAddress()),
                    HttpJsonWebTokenAlgFlag.values(),
                    HttpJsonWebTokenAlgFlag.class);
            if (jsonWebTokenAlgorithmFlags.isPresent()) {
                builder.setJsonWebTokenAlgorithmFlags(jsonWebTokenAlgorithmFlags.get());
            }

            // The stored text is Base64-decoded and the bytes are read as UTF-8, which reverses
            // store(). A PbParsingException is swallowed, so malformed Base64 leaves the key empty
            // while restore still succeeds.
            final PbOptional<String> jsonWebTokenKeyBase64 = store.getValue(Values.JSON_WEB_TOKEN_KEY_BASE_64.getAddress());
            if (jsonWebTokenKeyBase64.isPresent()) {
                try {
                    final PbBuffer buf = RfcBaseDecode.decodeString_(jsonWebTokenKeyBase64.get(), RfcBaseEncoding.BASE64);

                    builder.setJsonWebTokenKey(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (final PbParsingException ignore) {
                    // ignore
                }
            }

            // A present nested store becomes the certificate set. An absent one leaves the empty
            // set from the constructor.
            final PbOptional<PbStore> jsonWebTokenCertificatesStore = store.getStore(Stores.JSON_WEB_TOKEN_CERTIFICATES.getAddress());
            if (jsonWebTokenCertificatesStore.isPresent()) {
                builder.setJsonWebTokenCertificates(CryX509CertificateSet.restore(jsonWebTokenCertificatesStore.get()));
            }

            // Set last, from the copy whose known addresses were deleted above.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * The builder fields mirror the instance fields. Setters swap these references, and
         * build() copies them as they are at that moment.
         */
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
        private PbStore unknownOptions;

        /**
         * This initial state matches DEFAULT_INSTANCE: optionals empty, defaultables at their
         * default, empty certificates and empty unknown options.
         */
        private Builder() {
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
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's references. Setters then replace them without affecting the source.
         */
        private Builder(final WebsocketOptions source) {
            PbArguments.checkNotNull(source, "source");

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
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getInStackName() {
            return this.inStackName;
        }

        /**
         * Passing PbOptional.empty() clears the stack name, so store() omits it.
         */
        public Builder setInStackName(final PbOptional<CsObjectRecordName> inStackName) {
            PbArguments.checkNotNull(inStackName, "inStackName");

            this.inStackName = inStackName;

            return this;
        }

        /**
         * Wraps the value with PbOptional.of. What a null argument does is decided by
         * PbOptional.of.
         */
        public Builder setInStackName(CsObjectRecordName inStackName) {
            return setInStackName(PbOptional.of(inStackName));
        }

        public PbOptional<CsObjectRecordName> getInsStackName() {
            return this.insStackName;
        }

        public Builder setInsStackName(final PbOptional<CsObjectRecordName> insStackName) {
            PbArguments.checkNotNull(insStackName, "insStackName");

            this.insStackName = insStackName;

            return this;
        }

        public Builder setInsStackName(CsObjectRecordName insStackName) {
            return setInsStackName(PbOptional.of(insStackName));
        }

        public PbDefaultable<String> getListenPrefix() {
            return this.listenPrefix;
        }

        /**
         * Passing PbDefaultable.getDefault() puts the prefix back on its default, so it is stored
         * only with includeDefaults.
         */
        public Builder setListenPrefix(final PbDefaultable<String> listenPrefix) {
            PbArguments.checkNotNull(listenPrefix, "listenPrefix");

            this.listenPrefix = listenPrefix;

            return this;
        }

        /**
         * Wraps the value as explicit, so isDefault() decides whether it is written even when
         * includeDefaults is false.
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

        public Builder setTcpListenPort(TcpPort tcpListenPort) {
            return setTcpListenPort(PbOptional.of(tcpListenPort));
        }

        public PbDefaultable<TcpPort> getTlsListenPort() {
            return this.tlsListenPort;
        }

        /**
         * The TLS port is defaultable: while it is at its default, the option resolves to the
         * constant 443.
         */
        public Builder setTlsListenPort(final PbDefaultable<TcpPort> tlsListenPort) {
            PbArguments.checkNotNull(tlsListenPort, "tlsListenPort");

            this.tlsListenPort = tlsListenPort;

            return this;
        }

        public Builder setTlsListenPort(final TcpPort tlsListenPort) {
            return this.setTlsListenPort(PbDefaultable.of(tlsListenPort));
        }

        public PbOptional<CsObjectRecordName> getAuthenticationDirectoryName() {
            return this.authenticationDirectoryName;
        }

        public Builder setAuthenticationDirectoryName(final PbOptional<CsObjectRecordName> authenticationDirectoryName) {
            PbArguments.checkNotNull(authenticationDirectoryName, "authenticationDirectoryName");

            this.authenticationDirectoryName = authenticationDirectoryName;

            return this;
        }

        public Builder setAuthenticationDirectoryName(CsObjectRecordName authenticationDirectoryName) {
            return setAuthenticationDirectoryName(PbOptional.of(authenticationDirectoryName));
        }

        public PbDefaultable<String> getAuthenticationRealm() {
            return this.authenticationRealm;
        }

        public Builder setAuthenticationRealm(final PbDefaultable<String> authenticationRealm) {
            PbArguments.checkNotNull(authenticationRealm, "authenticationRealm");

            this.authenticationRealm = authenticationRealm;

            return this;
        }

        public Builder setAuthenticationRealm(final String authenticationRealm) {
            return this.setAuthenticationRealm(PbDefaultable.of(authenticationRealm));
        }

        public PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> getAuthenticationFlags() {
            return this.authenticationFlags;
        }

        public Builder setAuthenticationFlags(final PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags) {
            PbArguments.checkNotNull(authenticationFlags, "authenticationFlags");

            this.authenticationFlags = authenticationFlags;

            return this;
        }

        public Builder setAuthenticationFlags(final PbFlagSet<HttpAuthenticationFlags> authenticationFlags) {
            return this.setAuthenticationFlags(PbDefaultable.of(authenticationFlags));
        }

        public PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> getDigestAlgorithmFlags() {
            return this.digestAlgorithmFlags;
        }

        public Builder setDigestAlgorithmFlags(final PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags) {
            PbArguments.checkNotNull(digestAlgorithmFlags, "digestAlgorithmFlags");

            this.digestAlgorithmFlags = digestAlgorithmFlags;

            return this;
        }

        public Builder setDigestAlgorithmFlags(final PbFlagSet<HttpDigestAlgorithmFlags> digestAlgorithmFlags) {
            return this.setDigestAlgorithmFlags(PbDefaultable.of(digestAlgorithmFlags));
        }

        public PbDefaultable<PbFlagSet<HttpDigestQopFlags>> getDigestQopFlags() {
            return this.digestQopFlags;
        }

        public Builder setDigestQopFlags(final PbDefaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags) {
            PbArguments.checkNotNull(digestQopFlags, "digestQopFlags");

            this.digestQopFlags = digestQopFlags;

            return this;
        }

        public Builder setDigestQopFlags(final PbFlagSet<HttpDigestQopFlags> digestQopFlags) {
            return this.setDigestQopFlags(PbDefaultable.of(digestQopFlags));
        }

        public PbDefaultable<String> getQuerySessionName() {
            return this.querySessionName;
        }

        public Builder setQuerySessionName(final PbDefaultable<String> querySessionName) {
            PbArguments.checkNotNull(querySessionName, "querySessionName");

            this.querySessionName = querySessionName;

            return this;
        }

        public Builder setQuerySessionName(final String querySessionName) {
            return this.setQuerySessionName(PbDefaultable.of(querySessionName));
        }

        public PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> getJsonWebTokenAlgorithmFlags() {
            return this.jsonWebTokenAlgorithmFlags;
        }

        public Builder setJsonWebTokenAlgorithmFlags(final PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags) {
            PbArguments.checkNotNull(jsonWebTokenAlgorithmFlags, "jsonWebTokenAlgorithmFlags");

            this.jsonWebTokenAlgorithmFlags = jsonWebTokenAlgorithmFlags;

            return this;
        }

        public Builder setJsonWebTokenAlgorithmFlags(final PbFlagSet<HttpJsonWebTokenAlgFlag> jsonWebTokenAlgorithmFlags) {
            return this.setJsonWebTokenAlgorithmFlags(PbDefaultable.of(jsonWebTokenAlgorithmFlags));
        }

        public PbOptional<String> getJsonWebTokenKey() {
            return this.jsonWebTokenKey;
        }

        /**
         * Passing PbOptional.empty() removes the key, so store() writes nothing for it even with
         * includePrivateData.
         */
        public Builder setJsonWebTokenKey(final PbOptional<String> jsonWebTokenKey) {
            PbArguments.checkNotNull(jsonWebTokenKey, "jsonWebTokenKey");

            this.jsonWebTokenKey = jsonWebTokenKey;

            return this;
        }

        public Builder setJsonWebTokenKey(final String jsonWebTokenKey) {
            return this.setJsonWebTokenKey(PbOptional.of(jsonWebTokenKey));
        }

        public CryX509CertificateSet getJsonWebTokenCertificates() {
            return this.jsonWebTokenCertificates;
        }

        /**
         * Pass CryX509CertificateSet.getEmptyInstance() to drop all certificates, since null is
         * rejected.
         */
        public Builder setJsonWebTokenCertificates(final CryX509CertificateSet jsonWebTokenCertificates) {
            PbArguments.checkNotNull(jsonWebTokenCertificates, "jsonWebTokenCertificates");

            this.jsonWebTokenCertificates = jsonWebTokenCertificates;

            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * These entries are merged in by store() after the known fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Each call creates a new instance from the builder's current references. Building twice
         * without changes gives equal instances.
         */
        public WebsocketOptions build() {
            return new WebsocketOptions(this);
        }

        /**
         * Builds a temporary instance, so the output matches what build().store would give at this
         * moment.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return this.build().store(includeDefaults, includePrivateData);
        }

        /**
         * Delegates to a freshly built instance on every call, so the value is not cached and
         * changes whenever a setter changes a field.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            // Two builders are equal exactly when the options they would build right now are
            // equal.
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        /**
         * Shows the same text as the built options: defaults omitted and the key left out.
         */
        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
