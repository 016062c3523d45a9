/*
 * Holds one set of LDAP connection settings in final fields: host, port, encryption, certificate
 * checks, authentication, credentials and connect timeout. Instances are made only through the
 * nested Builder, which also reads settings from a PbStore. Builder.restore reads each key and
 * sets only the fields that are present, so absent keys keep the builder defaults. store writes
 * the fields back, leaving out unset optionals, a defaulted port unless asked for, and the
 * password unless private data is asked for. The Values and Stores enums give the store key of
 * each field, and both directions use them.
 */
package de.galberex.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class LdapConnectionOptions {
    /**
     * Well-known LDAP ports: 389 for plain connections and 636 for LDAP over SSL.
     */
    private static final TcpPort PORT_DEFAULT_NONE = TcpPort.newInstance(389);
    private static final TcpPort PORT_DEFAULT_SSL = TcpPort.newInstance(636);
    /**
     * StartTLS upgrades a connection opened on the plain port, so it shares 389 with NONE.
     */
    private static final TcpPort PORT_DEFAULT_STARTTLS = PORT_DEFAULT_NONE;

    /**
     * Built from a fresh Builder, so it carries every builder default: no host, a defaulted port,
     * NONE encryption, both certificate checks on, an empty certificate list, NONE authentication,
     * no credentials and no timeout.
     */
    private static final LdapConnectionOptions DEFAULT_INSTANCE = new LdapConnectionOptions(Builder.newInstance());

    public static LdapConnectionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(); keys missing from the store fall back to
     * builder defaults.
     */
    public static LdapConnectionOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Resolves the port used when none was set explicitly, e.g. SSL gives 636 and START_TLS gives
     * 389; an enum constant without a case here throws UnimplementedEnumError.
     */
    public static TcpPort getPortDefault(LdapEncryptionType encryptionType) {
        PbArguments.checkNotNull(encryptionType, "encryptionType");
        switch (encryptionType) {
            case NONE:
                return PORT_DEFAULT_NONE;
            case SSL:
                return PORT_DEFAULT_SSL;
            case START_TLS:
                return PORT_DEFAULT_STARTTLS;
            default:
                throw new UnimplementedEnumError(encryptionType);
        }
    }

    private final PbOptional<String> host;
    /**
     * PbDefaultable tells an explicitly set port apart from "use the default", and the actual
     * default is only resolved from encryptionType in store, so changing the encryption type also
     * moves a defaulted port.
     */
    private final PbDefaultable<TcpPort> port;

    private final LdapEncryptionType encryptionType;
    private final boolean hostnameVerification;
    private final boolean validateServerCertificate;
    private final CryX509CertificateList trustedCertificates;

    private final LdapConnectionAuthentication authentication;
    private final PbOptional<String> userName;
    private final PbOptional<String> password;

    private final PbOptional<PbIntUnsigned> connectTimeout;

    /**
     * Lazily cached hashCode result; 0 means not yet computed, so a real hash of 0 is recomputed
     * on each call, and threads racing on it just store the same value.
     */
    private int hash;

    /**
     * Copies the builder's current field references; the builder setters already reject nulls, so
     * no further checks are made here.
     */
    private LdapConnectionOptions(Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");

        host = builder.host;
        port = builder.port;

        encryptionType = builder.encryptionType;
        validateServerCertificate = builder.validateServerCertificate;
        hostnameVerification = builder.hostnameVerification;
        trustedCertificates = builder.trustedCertificates;

        authentication = builder.authentication;
        userName = builder.userName;
        password = builder.password;

        connectTimeout = builder.connectTimeout;
    }

    public PbOptional<String> getHost() {
        return host;
    }

    public PbDefaultable<TcpPort> getPort() {
        return port;
    }

    public LdapEncryptionType getEncryptionType() {
        return encryptionType;
    }

    public boolean isValidateServerCertificate() {
        return validateServerCertificate;
    }

    public boolean isHostnameVerification() {
        return hostnameVerification;
    }

    public CryX509CertificateList getTrustedCertificates() {
        return trustedCertificates;
    }

    public LdapConnectionAuthentication getAuthentication() {
        return authentication;
    }

    public PbOptional<String> getUserName() {
        return userName;
    }

    public PbOptional<String> getPassword() {
        return password;
    }

    public PbOptional<PbIntUnsigned> getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * includeDefaults adds the resolved port even when it is only defaulted; includePrivateData is
     * the only way the password gets written. Encryption type, authentication and both certificate
     * flags are always written.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (host.isPresent()) {
            storeBuilder.setValue(Values.HOST.getAddress(), host.get());
        }
        // Example: a defaulted port with SSL encryption writes 636 when includeDefaults is true
        // and nothing when false; restoring the first store then yields an explicit port 636, not
        // a defaulted one.
        if (!port.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.PORT.getAddress(), port.orDefault(getPortDefault(encryptionType)));
        }
        storeBuilder.setValue(Values.ENCRYPTION_TYPE.getAddress(), encryptionType);
        storeBuilder.setValueBool(Values.VALIDATE_SERVER_CERTIFICATE.getAddress(), validateServerCertificate);
        storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(), hostnameVerification);
        // An empty list is left out, and restore then keeps the builder's empty instance, so the
        // round trip gives the same result.
        if (!trustedCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), trustedCertificates.store());
        }
        storeBuilder.setValue(Values.AUTHENTICATION.getAddress(), authentication);
        if (userName.isPresent()) {
            storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.get());
        }
        // The password is written only under the passwordBase64 key, as Base64 of its UTF-8 bytes,
        // e.g. "pw" becomes "cHc="; the plain password key is never written here.
        if (password.isPresent() && includePrivateData) {
            String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password.get())),
                    RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }
        if (connectTimeout.isPresent()) {
            // The unsigned timeout is stored through its intValue.
            storeBuilder.setValueInt(Values.CONNECT_TIMEOUT.getAddress(), connectTimeout.get().intValue());
        }
        return storeBuilder.build();
    }

    /**
     * The returned builder starts from this instance's values; changing it never alters this
     * object, whose fields are final.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines every field, the password included, in the same order as equals compares them,
        // and caches the result in hash.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + host.hashCode();
            result = prime * result + port.hashCode();
            result = prime * result + encryptionType.hashCode();
            result = prime * result + Booleans.hashCode(validateServerCertificate);
            result = prime * result + Booleans.hashCode(hostnameVerification);
            result = prime * result + trustedCertificates.hashCode();
            result = prime * result + authentication.hashCode();
            result = prime * result + userName.hashCode();
            result = prime * result + password.hashCode();
            result = prime * result + connectTimeout.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapConnectionOptions)) {
            return false;
        }
        LdapConnectionOptions other = (LdapConnectionOptions) obj;
        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal,
        // because the hash comes from the same fields equals compares.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!host.equals(other.host)) {
            return false;
        }
        if (!port.equals(other.port)) {
            return false;
        }
        if (!encryptionType.equals(other.encryptionType)) {
            return false;
        }
        if (validateServerCertificate != other.validateServerCertificate) {
            return false;
        }
        if (hostnameVerification != other.hostnameVerification) {
            return false;
        }
        if (!trustedCertificates.equals(other.trustedCertificates)) {
            return false;
        }
        if (!authentication.equals(other.authentication)) {
            return false;
        }
        if (!userName.equals(other.userName)) {
            return false;
        }
        if (!password.equals(other.password)) {
            return false;
        }
        if (!connectTimeout.equals(other.connectTimeout)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false, false), so the text never contains the password and leaves out a
        // defaulted port.
        return store(false, false).toString();
    }

    /**
     * Mutable builder whose field initializers are the defaults for every option; hashCode, equals
     * and toString each build a new options object, so two builders are equal exactly when they
     * would build equal options.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(LdapConnectionOptions source) {
            return new Builder(source);
        }

        /**
         * Each block reads one key and only calls the setter when a usable value came back, so
         * missing or unparseable entries leave that field at its default instead of failing.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            {
                PbOptional<String> host = store.getValue(Values.HOST.getAddress());
                if (host.isPresent()) {
                    builder.setHost(host);
                }
            }
            {
                // Sets an explicit port only when the stored int is present and TcpPort.fromInt
                // yields a port; otherwise the port stays defaulted.
                PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
                if (port.isPresent()) {
                    builder.setPort(port.get());
                }
            }
            {
                // The stored string is matched against the enum names; an unknown name leaves the
                // encryption type at NONE.
                PbOptional<LdapEncryptionType> encryptionType = LdapEncryptionType
                        .fromString(store.getValue(Values.ENCRYPTION_TYPE.getAddress()));
                if (encryptionType.isPresent()) {
                    builder.setEncryptionType(encryptionType.get());
                }
            }
            {
                PbOptional<Boolean> validateServerCertificate = store
                        .getValueBool(Values.VALIDATE_SERVER_CERTIFICATE.getAddress());
                if (validateServerCertificate.isPresent()) {
                    builder.setValidateServerCertificate(validateServerCertificate.get());
                }
            }
            {
                PbOptional<Boolean> hostnameVerification = store
                        .getValueBool(Values.HOSTNAME_VERIFICATION.getAddress());
                if (hostnameVerification.isPresent()) {
                    builder.setHostnameVerification(hostnameVerification.get());
                }
            }
            {
                PbOptional<PbStore> trustedCertificatesStore = store
                        .getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
                if (trustedCertificatesStore.isPresent()) {
                    builder.setTrustedCertificates(
                            CryX509CertificateList.restore(trustedCertificatesStore.get()));
                }
            }
            {
                PbOptional<LdapConnectionAuthentication> authentication = LdapConnectionAuthentication
                        .fromString(store.getValue(Values.AUTHENTICATION.getAddress()));
                if (authentication.isPresent()) {
                    builder.setAuthentication(authentication.get());
                }
            }
            {
                PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
                if (userName.isPresent()) {
                    builder.setUserName(userName);
                }
            }
            {
                // passwordBase64 takes precedence: when that key is present but fails to decode,
                // the password stays empty and the plain password key is not consulted at all.
                PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
                if (passwordBase64.isPresent()) {
                    try {
                        PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                        // The decoded bytes are read back as UTF-8, reversing the encoding in
                        // store.
                        builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                    } catch (PbParsingException e) {
                        // an undecodable password is ignored
                    }
                } else {
                    // fall back to the plain password entry
                    PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
                    if (password.isPresent()) {
                        builder.setPassword(password.get());
                    }
                }
            }
            {
                PbOptional<PbIntUnsigned> connectTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.CONNECT_TIMEOUT.getAddress()));
                if (connectTimeout.isPresent()) {
                    builder.setConnectTimeout(connectTimeout);
                }
            }
            return builder;
        }

        private PbOptional<String> host = PbOptional.empty();
        private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();

        private LdapEncryptionType encryptionType = LdapEncryptionType.NONE;
        /**
         * Both certificate checks default to on and must be switched off explicitly.
         */
        private boolean validateServerCertificate = true;
        private boolean hostnameVerification = true;
        private CryX509CertificateList trustedCertificates = CryX509CertificateList.getEmptyInstance();

        private LdapConnectionAuthentication authentication = LdapConnectionAuthentication.NONE;
        private PbOptional<String> userName = PbOptional.empty();
        private PbOptional<String> password = PbOptional.empty();

        private PbOptional<PbIntUnsigned> connectTimeout = PbOptional.empty();

        private Builder() {
            // nothing to do
        }

        /**
         * Copies references only; the copied values are reused as they are.
         */
        private Builder(LdapConnectionOptions source) {
            PbArguments.checkNotNull(source, "source");
            host = source.host;
            port = source.port;
            encryptionType = source.encryptionType;
            validateServerCertificate = source.validateServerCertificate;
            hostnameVerification = source.hostnameVerification;
            trustedCertificates = source.trustedCertificates;
            authentication = source.authentication;
            userName = source.userName;
            password = source.password;
            connectTimeout = source.connectTimeout;
        }

        public PbOptional<String> getHost() {
            return host;
        }

        public Builder setHost(PbOptional<String> host) {
            PbArguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        public Builder setHost(String host) {
            return setHost(PbOptional.of(host));
        }

        public PbDefaultable<TcpPort> getPort() {
            return port;
        }

        public Builder setPort(PbDefaultable<TcpPort> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(TcpPort port) {
            return setPort(PbDefaultable.of(port));
        }

        /**
         * Convenience overload that wraps the raw number with TcpPort.newInstance and marks it as
         * explicitly set.
         */
        public Builder setPort(int port) {
            return setPort(TcpPort.newInstance(port));
        }

        public LdapEncryptionType getEncryptionType() {
            return encryptionType;
        }

        public Builder setEncryptionType(LdapEncryptionType encryptionType) {
            PbArguments.checkNotNull(encryptionType, "encryptionType");
            this.encryptionType = encryptionType;
            return this;
        }

        public boolean isValidateServerCertificate() {
            return validateServerCertificate;
        }

        public Builder setValidateServerCertificate(boolean validateServerCertificate) {
            this.validateServerCertificate = validateServerCertificate;
            return this;
        }

        public boolean isHostnameVerification() {
            return hostnameVerification;
        }

        public Builder setHostnameVerification(boolean hostnameVerification) {
            this.hostnameVerification = hostnameVerification;
            return this;
        }

        public CryX509CertificateList getTrustedCertificates() {
            return trustedCertificates;
        }

        public Builder setTrustedCertificates(CryX509CertificateList trustedCertificates) {
            PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
            this.trustedCertificates = trustedCertificates;
            return this;
        }

        public LdapConnectionAuthentication getAuthentication() {
            return authentication;
        }

        public Builder setAuthentication(LdapConnectionAuthentication authentication) {
            PbArguments.checkNotNull(authentication, "authentication");
            this.authentication = authentication;
            return this;
        }

        public PbOptional<String> getUserName() {
            return userName;
        }

        public Builder setUserName(PbOptional<String> userName) {
            PbArguments.checkNotNull(userName, "userName");
            this.userName = userName;
            return this;
        }

        public Builder setUserName(String userName) {
            return setUserName(PbOptional.of(userName));
        }

        public PbOptional<String> getPassword() {
            return password;
        }

        public Builder setPassword(PbOptional<String> password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public Builder setPassword(String password) {
            return setPassword(PbOptional.of(password));
        }

        public PbOptional<PbIntUnsigned> getConnectTimeout() {
            return connectTimeout;
        }

        public Builder setConnectTimeout(PbOptional<PbIntUnsigned> connectTimeout) {
            PbArguments.checkNotNull(connectTimeout, "connectTimeout");
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setConnectTimeout(PbIntUnsigned connectTimeout) {
            return setConnectTimeout(PbOptional.of(connectTimeout));
        }

        /**
         * Converts the raw int with PbIntUnsigned.valueOf and stores it as present.
         */
        public Builder setConnectTimeout(int connectTimeout) {
            return setConnectTimeout(PbIntUnsigned.valueOf(connectTimeout));
        }

        /**
         * Each call makes a new snapshot, so later setter calls do not affect options that were
         * already built.
         */
        public LdapConnectionOptions build() {
            return new LdapConnectionOptions(this);
        }

        /**
         * Builds first, so output matches that of the options this builder would produce.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store keys for plain values; the strings are the persisted names, so changing one stops
     * existing stores from being read. PASSWORD is only read by restore and never written by
     * store.
     */
    private static enum Values implements PbStoreField {
        HOST("host"),
        PORT("port"),

        ENCRYPTION_TYPE("encryptionType"),
        VALIDATE_SERVER_CERTIFICATE("validateServerCertificate"),
        HOSTNAME_VERIFICATION("hostnameVerification"),

        AUTHENTICATION("authentication"),
        USER_NAME("userName"),
        PASSWORD("password"),
        PASSWORD_BASE_64("passwordBase64"),

        CONNECT_TIMEOUT("connectTimeout");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Store keys for nested stores rather than plain values; the certificate list is saved as its
     * own sub-store.
     */
    private static enum Stores implements PbStoreField {
        TRUSTED_CERTIFICATES("trustedCertificates");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
