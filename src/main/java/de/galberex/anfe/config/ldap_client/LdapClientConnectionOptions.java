package de.galberex.anfe.config.ldap_client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ldap.connection.LdapConnectionOptions;
import de.galberex.ldap.LdapEncryptionType;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**
 * LDAP client connection options.
 */
public final class LdapClientConnectionOptions {

    /**
     * Gets the default instance.
     * 
     * @return The default instance.
     */
    public static LdapClientConnectionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the options from the given store.
     * 
     * @param store The store from which to restore the options.
     * @return The restored options.
     * @throws NullPointerException If the given store is {@code null}.
     */
    public static LdapClientConnectionOptions restore(final PbStore store) {
        // Bad or missing values in the store do not make this throw. Each one falls back to the
        // builder default, so only a null store fails.
        return Builder.restore(store).build();
    }

    /**
     * Gets the default port.
     * 
     * @param encryptionType The encryption type.
     * @return The port.
     */
    public static TcpPort getPortDefault(final LdapEncryptionType encryptionType) {
        // The port default is per encryption type, unlike the other defaults here, which take no
        // argument.
        return LdapConnectionOptions.getPortDefault(encryptionType);
    }

    /**
     * Gets the default maximum cache duration.
     * 
     * @return The default maximum cache duration.
     */
    public static PbIntUnsigned getMaxCacheDurationDefault() {
        return LdapConnectionOptions.getMaxCacheDurationDefault();
    }

    /**
     * Gets the default page size.
     * 
     * @return The default page size.
     */
    public static PbIntPositive getPageSizeDefault() {
        return LdapConnectionOptions.getPageSizeDefault();
    }

    /**
     * Gets the default maximum number of entries.
     * 
     * @return The default maximum number of entries.
     */
    public static PbIntUnsigned getMaxEntriesDefault() {
        return LdapConnectionOptions.getMaxEntriesDefault();
    }

    /**
     * Gets the default maximum number of attributes.
     * 
     * @return The default maximum number of attributes.
     */
    public static PbIntPositive getMaxAttributesDefault() {
        return LdapConnectionOptions.getMaxAttributesDefault();
    }

    /**
     * Gets the default encryption type.
     * 
     * @return The default encryption type.
     */
    public static LdapEncryptionType getEncryptionTypeDefault() {
        return LdapConnectionOptions.getEncryptionTypeDefault();
    }

    /**
     * Gets the default heart beat interval.
     * 
     * @return The default heart beat interval.
     */
    public static PbIntPositive getHeartBeatIntervalDefault() {
        return LdapConnectionOptions.getHeartBeatIntervalDefault();
    }

    /**
     * Gets the default maximum reconnect interval.
     * 
     * @return The default maximum reconnect interval.
     */
    public static PbIntPositive getMaxReconnectIntervalDefault() {
        return LdapConnectionOptions.getMaxReconnectIntervalDefault();
    }

    /**
     * Gets the default operation timeout.
     * 
     * @return The default operation timeout.
     */
    public static PbIntUnsigned getOperationTimeoutDefault() {
        return LdapConnectionOptions.getOperationTimeoutDefault();
    }

    private final String hostname;
    private final PbDefaultable<TcpPort> port;
    private final PbDefaultable<PbIntUnsigned> maxCacheDuration;
    private final String userName;
    private final String password;
    private final PbDefaultable<PbIntPositive> pageSize;
    private final PbDefaultable<PbIntUnsigned> maxEntries;
    private final PbDefaultable<PbIntPositive> maxAttributes;
    private final PbDefaultable<LdapEncryptionType> encryptionType;
    private final LdapClientConnectionDigitalIdentityAndTrust digitalIdentityAndTrust;
    private final PbDefaultable<PbIntPositive> heartBeatInterval;
    private final PbDefaultable<PbIntPositive> maxReconnectInterval;
    private final PbDefaultable<PbIntUnsigned> operationTimeout;
    private final PbStore unknownOptions;
    private int hash;

    /**
     * No validation happens here beyond the null check. The builder setters already guarantee
     * non-null values, and range checks belong to the value types.
     */
    private LdapClientConnectionOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.hostname = builder.hostname;
        this.port = builder.port;
        this.maxCacheDuration = builder.maxCacheDuration;
        this.userName = builder.userName;
        this.password = builder.password;
        this.pageSize = builder.pageSize;
        this.maxEntries = builder.maxEntries;
        this.maxAttributes = builder.maxAttributes;
        this.encryptionType = builder.encryptionType;
        this.digitalIdentityAndTrust = builder.digitalIdentityAndTrust;
        this.heartBeatInterval = builder.heartBeatInterval;
        this.maxReconnectInterval = builder.maxReconnectInterval;
        this.operationTimeout = builder.operationTimeout;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Gets the host name.
     * 
     * @return The host name.
     */
    public String getHostname() {
        return this.hostname;
    }

    /**
     * Gets the port.
     * 
     * @return The port.
     */
    public PbDefaultable<TcpPort> getPort() {
        return this.port;
    }

    /**
     * Gets the maximum cache duration.
     * 
     * @return The maximum cache duration.
     */
    public PbDefaultable<PbIntUnsigned> getMaxCacheDuration() {
        return this.maxCacheDuration;
    }

    /**
     * Gets the user name.
     * 
     * @return The user name.
     */
    public String getUserName() {
        return this.userName;
    }

    /**
     * Gets the password.
     * 
     * @return The password.
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * Gets the page size.
     * 
     * @return The page size.
     */
    public PbDefaultable<PbIntPositive> getPageSize() {
        return this.pageSize;
    }

    /**
     * Gets the maximum number of entries.
     * 
     * @return The maximum number of entries.
     */
    public PbDefaultable<PbIntUnsigned> getMaxEntries() {
        return this.maxEntries;
    }

    /**
     * Gets the maximum number of attributes.
     * 
     * @return The maximum number of attributes.
     */
    public PbDefaultable<PbIntPositive> getMaxAttributes() {
        return this.maxAttributes;
    }

    /**
     * Gets the encryption type.
     * 
     * @return The encryption type.
     */
    public PbDefaultable<LdapEncryptionType> getEncryptionType() {
        return this.encryptionType;
    }

    /**
     * Gets the digital identity and trust settings.
     * 
     * @return The digital identity and trust settings.
     */
    public LdapClientConnectionDigitalIdentityAndTrust getDigitalIdentityAndTrust() {
        return this.digitalIdentityAndTrust;
    }

    /**
     * Gets the heart beat interval.
     * 
     * @return The heart beat interval.
     */
    public PbDefaultable<PbIntPositive> getHeartBeatInterval() {
        return this.heartBeatInterval;
    }

    /**
     * Gets the maximum reconnect interval.
     * 
     * @return The maximum reconnect interval.
     */
    public PbDefaultable<PbIntPositive> getMaxReconnectInterval() {
        return this.maxReconnectInterval;
    }

    /**
     * Gets the operation timeout.
     * 
     * @return The operation timeout.
     */
    public PbDefaultable<PbIntUnsigned> getOperationTimeout() {
        return this.operationTimeout;
    }

    /**
     * Gets the unknown options.
     * 
     * @return The unknown options.
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Stores the options into a store.
     * 
     * @param includeDefaults Whether to store default values.
     * @param includePrivateData Whether to include private data.
     * @return The store.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The host name is written unconditionally, even when it is the empty-string default, so a
        // stored result always carries this key.
        storeBuilder.setValue(Values.HOSTNAME.getAddress(), this.hostname);
        // Each Defaultable field is written only when explicitly set, or when includeDefaults asks
        // for resolved defaults. An unset field with includeDefaults false leaves no key, and
        // restore then leaves that field unset as well.
        if (!this.port.isDefault() || includeDefaults) {
            // The default port depends on the encryption type, so the encryption type is resolved
            // to its own default first. With includeDefaults and no explicit port, the port
            // written is the default for whichever encryption type is in effect.
            storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.orDefault(getPortDefault(this.encryptionType
                    .orDefault(getEncryptionTypeDefault()))).intValue());
        }
        if (!this.maxCacheDuration.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_CACHE_DURATION.getAddress(), this.maxCacheDuration
                    .orDefault(getMaxCacheDurationDefault()).intValue());
        }
        // The user name is written unconditionally, like the host name, even when empty.
        storeBuilder.setValue(Values.USER_NAME.getAddress(), this.userName);
        // The password goes out only under the passwordBase64 key, as Base64 of its UTF-8 bytes,
        // and only when includePrivateData is true. The plain password key is never written here,
        // so a store/restore round trip always ends with the Base64 form.
        if (includePrivateData) {
            final String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.password)),
                    RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }
        if (!this.pageSize.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.PAGE_SIZE.getAddress(), this.pageSize.orDefault(getPageSizeDefault()).intValue());
        }
        if (!this.maxEntries.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_ENTRIES.getAddress(), this.maxEntries.orDefault(getMaxEntriesDefault()).intValue());
        }
        if (!this.maxAttributes.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_ATTRIBUTES.getAddress(), this.maxAttributes
                    .orDefault(getMaxAttributesDefault()).intValue());
        }
        if (!this.encryptionType.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.ENCRYPTION_TYPE.getAddress(), this.encryptionType
                    .orDefault(getEncryptionTypeDefault()).toString());
        }
        // The nested identity-and-trust section is always written. The same includeDefaults and
        // includePrivateData choices are passed down so that it follows the caller's rules for
        // defaults and private data.
        storeBuilder
                .setStore(Stores.DIGITAL_IDENTITY_AND_TRUST.getAddress(),
                        this.digitalIdentityAndTrust.store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));
        if (!this.heartBeatInterval.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.HEART_BEAT_INTERVAL.getAddress(), this.heartBeatInterval
                    .orDefault(getHeartBeatIntervalDefault()).intValue());
        }
        if (!this.maxReconnectInterval.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_RECONNECT_INTERVAL.getAddress(), this.maxReconnectInterval
                    .orDefault(getMaxReconnectIntervalDefault()).intValue());
        }
        if (!this.operationTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.OPERATION_TIMEOUT.getAddress(), this.operationTimeout
                    .orDefault(getOperationTimeoutDefault()).intValue());
        }
        // Unknown options are merged last. restore strips every known value and store address from
        // them, so in a round trip they hold only keys this class does not handle, and they cannot
        // replace the known fields written above.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Creates a new builder whose initial content is copied from the current
     * instance.
     * 
     * @return The created builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-final field, with 0 meaning "not yet
        // computed". If the real hash is 0, it is simply recomputed on each call. Concurrent first
        // calls compute the same value from final fields, so a repeated write stores the same int.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Every field is dereferenced here. This relies on the builder setters rejecting null,
            // so no field of a built instance is ever null.
            result = prime * result + this.hostname.hashCode();
            result = prime * result + this.port.hashCode();
            result = prime * result + this.maxCacheDuration.hashCode();
            result = prime * result + this.userName.hashCode();
            // The password takes part in hashing and equality. Two options that differ only in
            // password are therefore unequal, even though their toString output is the same.
            result = prime * result + this.password.hashCode();
            result = prime * result + this.pageSize.hashCode();
            result = prime * result + this.maxEntries.hashCode();
            result = prime * result + this.maxAttributes.hashCode();
            result = prime * result + this.encryptionType.hashCode();
            result = prime * result + this.digitalIdentityAndTrust.hashCode();
            result = prime * result + this.heartBeatInterval.hashCode();
            result = prime * result + this.maxReconnectInterval.hashCode();
            result = prime * result + this.operationTimeout.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapClientConnectionOptions)) {
            return false;
        }
        final LdapClientConnectionOptions other = (LdapClientConnectionOptions) obj;
        // Differing cached hashes prove inequality, but only when both sides have already computed
        // theirs. A 0 on either side means "unknown", and the full field comparison runs.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // This compares every field, in the same set hashCode uses. A field added to one method
        // must be added to the other to keep equal instances hashing alike.
        if (!this.hostname.equals(other.hostname)) {
            return false;
        }
        if (!this.port.equals(other.port)) {
            return false;
        }
        if (!this.maxCacheDuration.equals(other.maxCacheDuration)) {
            return false;
        }
        if (!this.userName.equals(other.userName)) {
            return false;
        }
        if (!this.password.equals(other.password)) {
            return false;
        }
        if (!this.pageSize.equals(other.pageSize)) {
            return false;
        }
        if (!this.maxEntries.equals(other.maxEntries)) {
            return false;
        }
        if (!this.maxAttributes.equals(other.maxAttributes)) {
            return false;
        }
        if (!this.encryptionType.equals(other.encryptionType)) {
            return false;
        }
        if (!this.digitalIdentityAndTrust.equals(other.digitalIdentityAndTrust)) {
            return false;
        }
        if (!this.heartBeatInterval.equals(other.heartBeatInterval)) {
            return false;
        }
        if (!this.maxReconnectInterval.equals(other.maxReconnectInterval)) {
            return false;
        }
        if (!this.operationTimeout.equals(other.operationTimeout)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Defaults and private data are left out, so the text form never carries the password.
        return this.store(false, false).toString();
    }

    /**
     * The default instance is built from an untouched builder. That gives empty host name, user
     * name and password, all Defaultable fields unset, no identity/trust, and no unknown options.
     * It is declared after the static accessors, but class initialisation completes before any of
     * them can run.
     */
    private static final LdapClientConnectionOptions DEFAULT_INSTANCE = new LdapClientConnectionOptions(Builder.newInstance());

    /**
     * LDAP client connection options builder.
     */
    public static final class Builder {

        /**
         * Creates and returns a new builder.
         * 
         * @return The created builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder by copying values from the given LDAP client
         * connection options.
         * 
         * @param source The LDAP client connection options to copy.
         * @return The created builder.
         * @throws NullPointerException If the given LDAP client connection
         * options are {@code null}.
         */
        public static Builder copyOf(final LdapClientConnectionOptions source) {
            return new Builder(source);
        }

        /**
         * Restores the builder.
         * 
         * @param store The store from which to restore the builder.
         * @return The restored builder.
         * @throws NullPointerException If the given store is {@code null}.
         */
        public static Builder restore(final PbStore store) {
            // The store is checked first, because it is dereferenced immediately to seed the
            // unknown-options copy.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // The unknown options start as a full copy of the store. Every address this class
            // knows is then deleted, including the legacy plain password key and the nested
            // section. Without this, known keys would come back through merge in store and could
            // shadow the values written there.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            Values[] valueFields = Values.values();
            // Deleting by iterating the whole enum means a newly added Values or Stores constant
            // is excluded from unknown options automatically.
            for (final Values field : valueFields) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            Stores[] storeFields = Stores.values();
            for (final Stores field : storeFields) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            final PbOptional<String> hostname = store.getValue(Values.HOSTNAME.getAddress());
            if (hostname.isPresent()) {
                builder.setHostname(hostname.get());
            }
            // An absent key or a number the target type rejects yields an empty Optional. That
            // field then keeps its unset default rather than failing the whole restore. The same
            // pattern applies to every numeric field below.
            final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent()) {
                builder.setPort(port.get());
            }
            final PbOptional<PbIntUnsigned> maxCacheDuration = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_CACHE_DURATION.getAddress()));
            if (maxCacheDuration.isPresent()) {
                builder.setMaxCacheDuration(maxCacheDuration.get());
            }
            final PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
            if (userName.isPresent()) {
                builder.setUserName(userName.get());
            }
            // The Base64 form takes precedence. The plain password key is read only when
            // passwordBase64 is absent. If the Base64 value is present but cannot be decoded, the
            // plain key is not consulted and the password stays empty.
            final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
            if (passwordBase64.isPresent()) {
                try {
                    // This decodes the Base64 text to raw bytes. These are then read as UTF-8,
                    // mirroring how store encodes the password.
                    final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (final PbParsingException e) {
                    // an undecodable password leaves the default in place
                }
            } else {
                final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
                if (password.isPresent()) {
                    builder.setPassword(password.get());
                }
            }
            final PbOptional<PbIntPositive> pageSize = PbIntPositive.fromInt(store.getValueInt(Values.PAGE_SIZE.getAddress()));
            if (pageSize.isPresent()) {
                builder.setPageSize(pageSize.get());
            }
            final PbOptional<PbIntUnsigned> maxEntries = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_ENTRIES.getAddress()));
            if (maxEntries.isPresent()) {
                builder.setMaxEntries(maxEntries.get());
            }
            final PbOptional<PbIntPositive> maxAttributes = PbIntPositive.fromInt(store.getValueInt(Values.MAX_ATTRIBUTES.getAddress()));
            if (maxAttributes.isPresent()) {
                builder.setMaxAttributes(maxAttributes.get());
            }
            // An unrecognised encryption type string, like a missing one, leaves the encryption
            // type unset. The port default then follows the default encryption type.
            final PbOptional<LdapEncryptionType> encryptionType = LdapEncryptionType.fromString(store.getValue(Values.ENCRYPTION_TYPE
                    .getAddress()));
            if (encryptionType.isPresent()) {
                builder.setEncryptionType(encryptionType.get());
            }
            // The nested section is restored with default restore options. Failure to restore it
            // keeps the no-identity default rather than aborting the whole restore.
            final PbOptional<PbStore> digitalIdentityAndTrustStore = store.getStore(Stores.DIGITAL_IDENTITY_AND_TRUST.getAddress());
            if (digitalIdentityAndTrustStore.isPresent()) {
                try {
                    builder.setDigitalIdentityAndTrust(LdapClientConnectionDigitalIdentityAndTrust.restore(digitalIdentityAndTrustStore
                            .get(), PbRestoreOptions.getDefaultInstance()));
                } catch (final PbRestorationException e) {
                    // an unrestorable section leaves the default in place
                }
            }
            final PbOptional<PbIntPositive> heartBeatInterval = PbIntPositive.fromInt(store.getValueInt(Values.HEART_BEAT_INTERVAL.getAddress()));
            if (heartBeatInterval.isPresent()) {
                builder.setHeartBeatInterval(heartBeatInterval.get());
            }
            final PbOptional<PbIntPositive> maxReconnectInterval = PbIntPositive.fromInt(store.getValueInt(Values.MAX_RECONNECT_INTERVAL.getAddress()));
            if (maxReconnectInterval.isPresent()) {
                builder.setMaxReconnectInterval(maxReconnectInterval.get());
            }
            final PbOptional<PbIntUnsigned> operationTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.OPERATION_TIMEOUT.getAddress()));
            if (operationTimeout.isPresent()) {
                builder.setOperationTimeout(operationTimeout.get());
            }
            // This is set last, after all known fields have been read. Its content depends only on
            // the deletions above, not on which known fields parsed successfully.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * These initial values define the default instance. Strings start empty rather than null,
         * and the Defaultable fields start unset, so store omits them unless includeDefaults is
         * set.
         */
        private String hostname = "";
        private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> maxCacheDuration = PbDefaultable.getDefault();
        private String userName = "";
        private String password = "";
        private PbDefaultable<PbIntPositive> pageSize = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> maxEntries = PbDefaultable.getDefault();
        private PbDefaultable<PbIntPositive> maxAttributes = PbDefaultable.getDefault();
        private PbDefaultable<LdapEncryptionType> encryptionType = PbDefaultable.getDefault();
        /**
         * The default identity/trust value is the "none" variant, so a built instance always has a
         * non-null section to store.
         */
        private LdapClientConnectionDigitalIdentityAndTrust digitalIdentityAndTrust = LdapClientConnectionDigitalIdentityAndTrustNone
                .getDefaultInstance();
        private PbDefaultable<PbIntPositive> heartBeatInterval = PbDefaultable.getDefault();
        private PbDefaultable<PbIntPositive> maxReconnectInterval = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> operationTimeout = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Field references are copied one to one from the source. A field added to the options
         * class must be added here too, or copies will silently revert it to the builder default.
         */
        private Builder(final LdapClientConnectionOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.hostname = source.hostname;
            this.port = source.port;
            this.maxCacheDuration = source.maxCacheDuration;
            this.userName = source.userName;
            this.password = source.password;
            this.pageSize = source.pageSize;
            this.maxEntries = source.maxEntries;
            this.maxAttributes = source.maxAttributes;
            this.encryptionType = source.encryptionType;
            this.digitalIdentityAndTrust = source.digitalIdentityAndTrust;
            this.heartBeatInterval = source.heartBeatInterval;
            this.maxReconnectInterval = source.maxReconnectInterval;
            this.operationTimeout = source.operationTimeout;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Gets the {@code hostname}.
         * 
         * @return The {@code hostname}.
         */
        public String getHostname() {
            return this.hostname;
        }

        /**
         * Sets the {@code hostname}.
         * 
         * @param hostname The {@code hostname}.
         * @return This instance.
         * @throws NullPointerException If the given {@code hostname} is
         * {@code null}.
         */
        public Builder setHostname(final String hostname) {
            PbArguments.checkNotNull(hostname, "hostname");
            this.hostname = hostname;
            return this;
        }

        /**
         * Gets the {@code port}.
         * 
         * @return The {@code port}.
         */
        public PbDefaultable<TcpPort> getPort() {
            return this.port;
        }

        /**
         * Sets the {@code port}.
         * 
         * @param port The {@code port}.
         * @return This instance.
         * @throws NullPointerException If the given {@code port} is
         * {@code null}.
         */
        public Builder setPort(final PbDefaultable<TcpPort> port) {
            // A Defaultable is accepted as is. Passing the unset value resets the port to "use
            // default", which the overloads taking a plain value cannot do.
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        /**
         * Sets the {@code port}.
         * 
         * @param port The {@code port}.
         * @return This instance.
         * @throws NullPointerException If the given {@code port} is
         * {@code null}.
         */
        public Builder setPort(final TcpPort port) {
            // Wrapping with Defaultable.of marks the port as explicitly set. store then writes it
            // even when includeDefaults is false, whether or not it matches the default.
            return this.setPort(PbDefaultable.of(port));
        }

        /**
         * Sets the {@code port}.
         * 
         * @param port The {@code port}.
         * @return This instance.
         */
        public Builder setPort(final int port) {
            // The int is converted through TcpPort.newInstance. Any range checking or rejection of
            // the number happens there.
            return this.setPort(TcpPort.newInstance(port));
        }

        /**
         * Gets the {@code maxCacheDuration}.
         * 
         * @return The {@code maxCacheDuration}.
         */
        public PbDefaultable<PbIntUnsigned> getMaxCacheDuration() {
            return this.maxCacheDuration;
        }

        /**
         * Sets the {@code maxCacheDuration}.
         * 
         * @param maxCacheDuration The {@code maxCacheDuration}.
         * @return This instance.
         * @throws NullPointerException If the given {@code maxCacheDuration} is
         * {@code null}.
         */
        public Builder setMaxCacheDuration(final PbDefaultable<PbIntUnsigned> maxCacheDuration) {
            PbArguments.checkNotNull(maxCacheDuration, "maxCacheDuration");
            this.maxCacheDuration = maxCacheDuration;
            return this;
        }

        /**
         * Sets the {@code maxCacheDuration}.
         * 
         * @param maxCacheDuration The {@code maxCacheDuration}.
         * @return This instance.
         * @throws NullPointerException If the given {@code maxCacheDuration} is
         * {@code null}.
         */
        public Builder setMaxCacheDuration(final PbIntUnsigned maxCacheDuration) {
            return this.setMaxCacheDuration(PbDefaultable.of(maxCacheDuration));
        }

        /**
         * Sets the {@code maxCacheDuration}.
         * 
         * @param maxCacheDuration The {@code maxCacheDuration}.
         * @return This instance.
         */
        public Builder setMaxCacheDuration(final int maxCacheDuration) {
            // The int goes through Count.valueOf, so limits on allowed values are those of Count.
            return this.setMaxCacheDuration(PbIntUnsigned.valueOf(maxCacheDuration));
        }

        /**
         * Gets the {@code userName}.
         * 
         * @return The {@code userName}.
         */
        public String getUserName() {
            return this.userName;
        }

        /**
         * Sets the {@code userName}.
         * 
         * @param userName The {@code userName}.
         * @return This instance.
         * @throws NullPointerException If the given {@code userName} is
         * {@code null}.
         */
        public Builder setUserName(final String userName) {
            PbArguments.checkNotNull(userName, "userName");
            this.userName = userName;
            return this;
        }

        /**
         * Gets the {@code password}.
         * 
         * @return The {@code password}.
         */
        public String getPassword() {
            return this.password;
        }

        /**
         * Sets the {@code password}.
         * 
         * @param password The {@code password}.
         * @return This instance.
         * @throws NullPointerException If the given {@code password} is
         * {@code null}.
         */
        public Builder setPassword(final String password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        /**
         * Gets the {@code pageSize}.
         * 
         * @return The {@code pageSize}.
         */
        public PbDefaultable<PbIntPositive> getPageSize() {
            return this.pageSize;
        }

        /**
         * Sets the {@code pageSize}.
         * 
         * @param pageSize The {@code pageSize}.
         * @return This instance.
         * @throws NullPointerException If the given {@code pageSize} is
         * {@code null}.
         */
        public Builder setPageSize(final PbDefaultable<PbIntPositive> pageSize) {
            PbArguments.checkNotNull(pageSize, "pageSize");
            this.pageSize = pageSize;
            return this;
        }

        /**
         * Sets the {@code pageSize}.
         * 
         * @param pageSize The {@code pageSize}.
         * @return This instance.
         * @throws NullPointerException If the given {@code pageSize} is
         * {@code null}.
         */
        public Builder setPageSize(final PbIntPositive pageSize) {
            return this.setPageSize(PbDefaultable.of(pageSize));
        }

        /**
         * Sets the {@code pageSize}.
         * 
         * @param pageSize The {@code pageSize}.
         * @return This instance.
         */
        public Builder setPageSize(final int pageSize) {
            // The int goes through Increment.valueOf, so limits on allowed values are those of
            // Increment. The same holds for the other int setters taking an Increment.
            return this.setPageSize(PbIntPositive.valueOf(pageSize));
        }

        /**
         * Gets the {@code maxEntries}.
         * 
         * @return The {@code maxEntries}.
         */
        public PbDefaultable<PbIntUnsigned> getMaxEntries() {
            return this.maxEntries;
        }

        /**
         * Sets the {@code maxEntries}.
         * 
         * @param maxEntries The {@code maxEntries}.
         * @return This instance.
         * @throws NullPointerException If the given {@code maxEntries} is
         * {@code null}.
         */
        public Builder setMaxEntries(final PbDefaultable<PbIntUnsigned> maxEntries) {
            PbArguments.checkNotNull(maxEntries, "maxEntries");
            this.maxEntries = maxEntries;
            return this;
        }

        /**
         * Sets the {@code maxEntries}.
         * 
         * @param maxEntries The {@code maxEntries}.
         * @return This instance.
         * @throws NullPointerException If the given {@code maxEntries} is
         * {@code null}.
         */
        public Builder setMaxEntries(final PbIntUnsigned maxEntries) {
            return this.setMaxEntries(PbDefaultable.of(maxEntries));
        }

        /**
         * Sets the {@code maxEntries}.
         * 
         * @param maxEntries The {@code maxEntries}.
         * @return This instance.
         */
        public Builder setMaxEntries(final int maxEntries) {
            return this.setMaxEntries(PbIntUnsigned.valueOf(maxEntries));
        }

        /**
         * Gets the {@code maxAttributes}.
         * 
         * @return The {@code maxAttributes}.
         */
        public PbDefaultable<PbIntPositive> getMaxAttributes() {
            return this.maxAttributes;
        }

        /**
         * Sets the {@code maxAttributes}.
         * 
         * @param maxAttributes The {@code maxAttributes}.
         * @return This instance.
         * @throws NullPointerException If the given {@code maxAttributes} is
         * {@code null}.
         */
        public Builder setMaxAttributes(final PbDefaultable<PbIntPositive> maxAttributes) {
            PbArguments.checkNotNull(maxAttributes, "maxAttributes");
            this.maxAttributes = maxAttributes;
            return this;
        }

        /**
         * Sets the {@code maxAttributes}.
         * 
         * @param maxAttributes The {@code maxAttributes}.
         * @return This instance.
         * @throws NullPointerException If the given {@code maxAttributes} is
         * {@code null}.
         */
        public Builder setMaxAttributes(final PbIntPositive maxAttributes) {
            return this.setMaxAttributes(PbDefaultable.of(maxAttributes));
        }

        /**
         * Sets the {@code maxAttributes}.
         * 
         * @param maxAttributes The {@code maxAttributes}.
         * @return This instance.
         */
        public Builder setMaxAttributes(final int maxAttributes) {
            return this.setMaxAttributes(PbIntPositive.valueOf(maxAttributes));
        }

        /**
         * Gets the {@code encryptionType}.
         * 
         * @return The {@code encryptionType}.
         */
        public PbDefaultable<LdapEncryptionType> getEncryptionType() {
            return this.encryptionType;
        }

        /**
         * Sets the {@code encryptionType}.
         * 
         * @param encryptionType The {@code encryptionType}.
         * @return This instance.
         * @throws NullPointerException If the given {@code encryptionType} is
         * {@code null}.
         */
        public Builder setEncryptionType(final PbDefaultable<LdapEncryptionType> encryptionType) {
            PbArguments.checkNotNull(encryptionType, "encryptionType");
            this.encryptionType = encryptionType;
            return this;
        }

        /**
         * Sets the {@code encryptionType}.
         * 
         * @param encryptionType The {@code encryptionType}.
         * @return This instance.
         * @throws NullPointerException If the given {@code encryptionType} is
         * {@code null}.
         */
        public Builder setEncryptionType(final LdapEncryptionType encryptionType) {
            return this.setEncryptionType(PbDefaultable.of(encryptionType));
        }

        /**
         * Gets the {@code digitalIdentityAndTrust}.
         * 
         * @return The {@code digitalIdentityAndTrust}.
         */
        public LdapClientConnectionDigitalIdentityAndTrust getDigitalIdentityAndTrust() {
            return this.digitalIdentityAndTrust;
        }

        /**
         * Sets the {@code digitalIdentityAndTrust}.
         * 
         * @param digitalIdentityAndTrust The {@code digitalIdentityAndTrust}.
         * @return This instance.
         * @throws NullPointerException If the given
         * {@code digitalIdentityAndTrust} is {@code null}.
         */
        public Builder setDigitalIdentityAndTrust(
                final LdapClientConnectionDigitalIdentityAndTrust digitalIdentityAndTrust) {
            PbArguments.checkNotNull(digitalIdentityAndTrust, "digitalIdentityAndTrust");
            this.digitalIdentityAndTrust = digitalIdentityAndTrust;
            return this;
        }

        /**
         * Gets the {@code heartBeatInterval}.
         * 
         * @return The {@code heartBeatInterval}.
         */
        public PbDefaultable<PbIntPositive> getHeartBeatInterval() {
            return this.heartBeatInterval;
        }

        /**
         * Sets the {@code heartBeatInterval}.
         * 
         * @param heartBeatInterval The {@code heartBeatInterval}.
         * @return This instance.
         * @throws NullPointerException If the given {@code heartBeatInterval} is
         * {@code null}.
         */
        public Builder setHeartBeatInterval(final PbDefaultable<PbIntPositive> heartBeatInterval) {
            PbArguments.checkNotNull(heartBeatInterval, "heartBeatInterval");
            this.heartBeatInterval = heartBeatInterval;
            return this;
        }

        /**
         * Sets the {@code heartBeatInterval}.
         * 
         * @param heartBeatInterval The {@code heartBeatInterval}.
         * @return This instance.
         * @throws NullPointerException If the given {@code heartBeatInterval} is
         * {@code null}.
         */
        public Builder setHeartBeatInterval(final PbIntPositive heartBeatInterval) {
            return this.setHeartBeatInterval(PbDefaultable.of(heartBeatInterval));
        }

        /**
         * Sets the {@code heartBeatInterval}.
         * 
         * @param heartBeatInterval The {@code heartBeatInterval}.
         * @return This instance.
         */
        public Builder setHeartBeatInterval(final int heartBeatInterval) {
            return this.setHeartBeatInterval(PbIntPositive.valueOf(heartBeatInterval));
        }

        /**
         * Gets the {@code maxReconnectInterval}.
         * 
         * @return The {@code maxReconnectInterval}.
         */
        public PbDefaultable<PbIntPositive> getMaxReconnectInterval() {
            return this.maxReconnectInterval;
        }

        /**
         * Sets the {@code maxReconnectInterval}.
         * 
         * @param maxReconnectInterval The {@code maxReconnectInterval}.
         * @return This instance.
         * @throws NullPointerException If the given {@code maxReconnectInterval}
         * is {@code null}.
         */
        public Builder setMaxReconnectInterval(final PbDefaultable<PbIntPositive> maxReconnectInterval) {
            PbArguments.checkNotNull(maxReconnectInterval, "maxReconnectInterval");
            this.maxReconnectInterval = maxReconnectInterval;
            return this;
        }

        /**
         * Sets the {@code maxReconnectInterval}.
         * 
         * @param maxReconnectInterval The {@code maxReconnectInterval}.
         * @return This instance.
         * @throws NullPointerException If the given {@code maxReconnectInterval}
         * is {@code null}.
         */
        public Builder setMaxReconnectInterval(final PbIntPositive maxReconnectInterval) {
            return this.setMaxReconnectInterval(PbDefaultable.of(maxReconnectInterval));
        }

        /**
         * Sets the {@code maxReconnectInterval}.
         * 
         * @param maxReconnectInterval The {@code maxReconnectInterval}.
         * @return This instance.
         */
        public Builder setMaxReconnectInterval(final int maxReconnectInterval) {
            return this.setMaxReconnectInterval(PbIntPositive.valueOf(maxReconnectInterval));
        }

        /**
         * Gets the {@code operationTimeout}.
         * 
         * @return The {@code operationTimeout}.
         */
        public PbDefaultable<PbIntUnsigned> getOperationTimeout() {
            return this.operationTimeout;
        }

        /**
         * Sets the {@code operationTimeout}.
         * 
         * @param operationTimeout The {@code operationTimeout}.
         * @return This instance.
         * @throws NullPointerException If the given {@code operationTimeout} is
         * {@code null}.
         */
        public Builder setOperationTimeout(final PbDefaultable<PbIntUnsigned> operationTimeout) {
            PbArguments.checkNotNull(operationTimeout, "operationTimeout");
            this.operationTimeout = operationTimeout;
            return this;
        }

        /**
         * Sets the {@code operationTimeout}.
         * 
         * @param operationTimeout The {@code operationTimeout}.
         * @return This instance.
         * @throws NullPointerException If the given {@code operationTimeout} is
         * {@code null}.
         */
        public Builder setOperationTimeout(final PbIntUnsigned operationTimeout) {
            return this.setOperationTimeout(PbDefaultable.of(operationTimeout));
        }

        /**
         * Sets the {@code operationTimeout}.
         * 
         * @param operationTimeout The {@code operationTimeout}.
         * @return This instance.
         */
        public Builder setOperationTimeout(final int operationTimeout) {
            return this.setOperationTimeout(PbIntUnsigned.valueOf(operationTimeout));
        }

        /**
         * Gets the {@code unknownOptions}.
         * 
         * @return The {@code unknownOptions}.
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Sets the {@code unknownOptions}.
         * 
         * @param unknownOptions The {@code unknownOptions}.
         * @return This instance.
         * @throws NullPointerException If the given {@code unknownOptions} is
         * {@code null}.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Whatever store is given here is merged verbatim by store. This setter does not strip
            // known addresses, unlike restore.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Creates and returns a new LDAP client connection options instance
         * which contains the values of this builder.
         * 
         * @return The created LDAP client connection options instance.
         */
        public LdapClientConnectionOptions build() {
            // Each call creates a new instance holding the builder's current field references.
            // Later builder changes do not affect instances already built.
            return new LdapClientConnectionOptions(this);
        }

        /**
         * Stores the options into a store.
         * 
         * @param includeDefaults Whether to store default values.
         * @param includePrivateData Whether to store private data.
         * @return The store.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            // A snapshot is built for every call, so the output reflects the builder state at that
            // moment.
            return this.build().store(includeDefaults, includePrivateData);
        }

        @Override
        public int hashCode() {
            // The hash is taken from a fresh snapshot and follows later setter calls. A builder
            // used as a hash key changes its hash when modified.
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
            final Builder other = (Builder) obj;
            // Two builders are equal when the options they would build are equal, not when they
            // are the same object.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * These are the value keys used in stored data. The strings are the persisted names, so
     * changing one breaks reading previously stored options. Note that the host name key is
     * spelled "hostName".
     */
    private static enum Values implements PbStoreField {

        /**
         * Section: hostname.
         */
        HOSTNAME("hostName"),
        /**
         * Section: port.
         */
        PORT("port"),
        /**
         * Section: maxCacheDuration.
         */
        MAX_CACHE_DURATION("maxCacheDuration"),
        /**
         * Section: userName.
         */
        USER_NAME("userName"),
        /**
         * Section: password.
         */
        PASSWORD("password"),
        /**
         * Section: password.
         */
        PASSWORD_BASE_64("passwordBase64"),
        /**
         * Section: pageSize.
         */
        PAGE_SIZE("pageSize"),
        /**
         * Section: maxEntries.
         */
        MAX_ENTRIES("maxEntries"),
        /**
         * Section: maxAttributes.
         */
        MAX_ATTRIBUTES("maxAttributes"),
        /**
         * Section: encryptionType.
         */
        ENCRYPTION_TYPE("encryptionType"),
        /**
         * Section: heartBeatInterval.
         */
        HEART_BEAT_INTERVAL("heartBeatInterval"),
        /**
         * Section: maxReconnectInterval.
         */
        MAX_RECONNECT_INTERVAL("maxReconnectInterval"),
        /**
         * Section: operationTimeout.
         */
        OPERATION_TIMEOUT("operationTimeout");

        private final PbStoreAddress address;

        /**
         * The key text is wrapped once per constant, so getAddress returns the same StoreAddress
         * on every call.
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
     * Store fields for the LDAP client connection options.
     */
    public static enum Stores implements PbStoreField {

        /**
         * Section: digitalIdentityAndTrust.
         */
        DIGITAL_IDENTITY_AND_TRUST("digitalIdentityAndTrust");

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
