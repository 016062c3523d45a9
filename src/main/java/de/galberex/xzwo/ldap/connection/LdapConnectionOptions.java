/*
 * Holds the settings for one LDAP connection as an immutable value, built through the nested
 * Builder and converted to and from a key-value PbStore under the addresses listed in Values. Each
 * setting is either optional (absent or present, with no fallback) or defaultable (a default
 * marker or an explicit value). Defaults are applied only when a value is read through orDefault
 * with the matching static getter, so an instance records which settings were set on purpose.
 * Restoring removes every known address from a copy of the store and keeps the rest as unknown
 * options, which store merges back so keys this class does not handle survive a round trip. The
 * hash code is computed lazily and cached in an instance field.
 */
package de.galberex.xzwo.ldap.connection;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.ldap.LdapEncryptionType;

public final class LdapConnectionOptions {

    /**
     * Port to use when the port is left at default, chosen by encryption type: SSL maps to 636,
     * while NONE and START_TLS both map to 389.
     */
    private static final ImmutableMap<LdapEncryptionType, TcpPort> PORT_DEFAULTS = PbEnumMaps
            .<LdapEncryptionType, TcpPort>immutableMapBuilder(LdapEncryptionType.class)
            .put(LdapEncryptionType.NONE, TcpPort.newInstance(389))
            .put(LdapEncryptionType.SSL, TcpPort.newInstance(636))
            .put(LdapEncryptionType.START_TLS, TcpPort.newInstance(389))
            .build();
    /**
     * Fallback that getPortDefault returns when PORT_DEFAULTS has no entry for the given type.
     */
    private static final TcpPort PORT_DEFAULT = TcpPort.newInstance(389);
    private static final PbIntUnsigned MAX_CACHE_DURATION_DEFAULT = PbIntUnsigned.valueOf(300);
    private static final PbIntPositive PAGE_SIZE_DEFAULT = PbIntPositive.valueOf(256);
    /**
     * The largest int value, so it passes through the intValue call in store and back through
     * PbIntUnsigned.fromInt unchanged.
     */
    private static final PbIntUnsigned MAX_ENTRIES_DEFAULT = PbIntUnsigned.valueOf(Integer.MAX_VALUE);
    private static final PbIntPositive MAX_ATTRIBUTES_DEFAULT = PbIntPositive.valueOf(Integer.MAX_VALUE);
    private static final LdapEncryptionType ENCRYPTION_TYPE_DEFAULT = LdapEncryptionType.START_TLS;
    private static final PbIntPositive HEART_BEAT_INTERVAL_DEFAULT = PbIntPositive.valueOf(30);
    private static final PbIntPositive MAX_RECONNECT_INTERVAL_DEFAULT = PbIntPositive.valueOf(60);
    private static final PbIntUnsigned OPERATION_TIMEOUT_DEFAULT = PbIntUnsigned.valueOf(15);
    /**
     * Built from an empty Builder, so every optional setting is absent, every defaultable one is
     * at its default marker and the unknown options are the empty store; store(false, false) on it
     * therefore adds only the empty unknown options.
     */
    private static final LdapConnectionOptions DEFAULT_INSTANCE = new LdapConnectionOptions(
            Builder.newInstance());
    /**
     * Optional settings such as this one have no fallback value and are written by store only when
     * present.
     */
    private final PbOptional<String> hostname;
    /**
     * Defaultable settings such as this one stay at the default marker until set; the value
     * actually used comes from orDefault with the matching static default.
     */
    private final PbDefaultable<TcpPort> port;
    private final PbDefaultable<PbIntUnsigned> maxCacheDuration;
    private final PbOptional<String> userName;
    private final PbOptional<String> password;
    private final PbDefaultable<PbIntPositive> pageSize;
    private final PbDefaultable<PbIntUnsigned> maxEntries;
    private final PbDefaultable<PbIntPositive> maxAttributes;
    private final PbDefaultable<LdapEncryptionType> encryptionType;
    private final PbOptional<CsObjectRecordName> cryX509StackName;
    private final PbDefaultable<PbIntPositive> heartBeatInterval;
    private final PbDefaultable<PbIntPositive> maxReconnectInterval;
    private final PbDefaultable<PbIntUnsigned> operationTimeout;
    /**
     * Store entries whose addresses are not in Values, kept so that restore followed by store does
     * not lose them.
     */
    private final PbStore unknownOptions;
    /**
     * Cached result of hashCode; 0 means not yet computed, so an instance whose real hash is 0
     * recomputes it on every call.
     */
    private int hash;

    public static LdapConnectionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parsing, including the handling of unknown keys and the password keys, happens in
     * Builder.restore.
     */
    public static LdapConnectionOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Example: SSL gives 636 from the map; NONE and START_TLS give 389; a type with no map entry
     * falls back to PORT_DEFAULT, also 389.
     */
    public static TcpPort getPortDefault(final LdapEncryptionType encryptionType) {
        TcpPort result = PORT_DEFAULTS.get(encryptionType);
        if (result == null) {
            result = PORT_DEFAULT;
        }
        return result;
    }

    public static PbIntUnsigned getMaxCacheDurationDefault() {
        return MAX_CACHE_DURATION_DEFAULT;
    }

    public static PbIntPositive getPageSizeDefault() {
        return PAGE_SIZE_DEFAULT;
    }

    public static PbIntUnsigned getMaxEntriesDefault() {
        return MAX_ENTRIES_DEFAULT;
    }

    public static PbIntPositive getMaxAttributesDefault() {
        return MAX_ATTRIBUTES_DEFAULT;
    }

    public static LdapEncryptionType getEncryptionTypeDefault() {
        return ENCRYPTION_TYPE_DEFAULT;
    }

    public static PbIntPositive getHeartBeatIntervalDefault() {
        return HEART_BEAT_INTERVAL_DEFAULT;
    }

    public static PbIntPositive getMaxReconnectIntervalDefault() {
        return MAX_RECONNECT_INTERVAL_DEFAULT;
    }

    public static PbIntUnsigned getOperationTimeoutDefault() {
        return OPERATION_TIMEOUT_DEFAULT;
    }

    /**
     * Copies the builder's references, so changing the builder afterwards reassigns the builder's
     * fields and leaves this instance as it was.
     */
    private LdapConnectionOptions(final Builder builder) {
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
        this.cryX509StackName = builder.cryX509StackName;
        this.heartBeatInterval = builder.heartBeatInterval;
        this.maxReconnectInterval = builder.maxReconnectInterval;
        this.operationTimeout = builder.operationTimeout;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<String> getHostname() {
        return this.hostname;
    }

    public PbDefaultable<TcpPort> getPort() {
        return this.port;
    }

    public PbDefaultable<PbIntUnsigned> getMaxCacheDuration() {
        return this.maxCacheDuration;
    }

    public PbOptional<String> getUserName() {
        return this.userName;
    }

    public PbOptional<String> getPassword() {
        return this.password;
    }

    public PbDefaultable<PbIntPositive> getPageSize() {
        return this.pageSize;
    }

    public PbDefaultable<PbIntUnsigned> getMaxEntries() {
        return this.maxEntries;
    }

    public PbDefaultable<PbIntPositive> getMaxAttributes() {
        return this.maxAttributes;
    }

    public PbDefaultable<LdapEncryptionType> getEncryptionType() {
        return this.encryptionType;
    }

    public PbOptional<CsObjectRecordName> getCryX509StackName() {
        return this.cryX509StackName;
    }

    public PbDefaultable<PbIntPositive> getHeartBeatInterval() {
        return this.heartBeatInterval;
    }

    public PbDefaultable<PbIntPositive> getMaxReconnectInterval() {
        return this.maxReconnectInterval;
    }

    public PbDefaultable<PbIntUnsigned> getOpterationTimeout() {
        return this.operationTimeout;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Builds a store in which optional settings appear only when present and defaultable ones
     * appear when set explicitly or when includeDefaults is true, with the default filled in
     * through orDefault. The password is written only when includePrivateData is true. Unknown
     * options are merged in last, after all known keys.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.hostname.isPresent()) {
            storeBuilder.setValue(Values.HOSTNAME.getAddress(), this.hostname.get());
        }
        // The default port depends on the encryption type, which may itself be at default.
        // Example: port default, encryption type SSL, includeDefaults true gives 636; with both at
        // default the type resolves to START_TLS and the port to 389.
        if ((!this.port.isDefault()) || includeDefaults) {
            storeBuilder.setValueInt(Values.PORT.getAddress(),
                    this.port.orDefault(getPortDefault(this.encryptionType.orDefault(getEncryptionTypeDefault()))).intValue());
        }
        if ((!this.maxCacheDuration.isDefault()) || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_CACHE_DURATION.getAddress(),
                    this.maxCacheDuration.orDefault(getMaxCacheDurationDefault()).intValue());
        }
        if (this.userName.isPresent()) {
            storeBuilder.setValue(Values.USER_NAME.getAddress(), this.userName.get());
        }
        // The password is written as Base64 of its UTF-8 bytes under the passwordBase64 address,
        // never under the plain password address; Builder.restore decodes it the same way.
        if (this.password.isPresent() && includePrivateData) {
            final String passwordBase64 = RfcBaseEncode.encodeToString(
                    PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.password.get())), RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }
        if ((!this.pageSize.isDefault()) || includeDefaults) {
            storeBuilder.setValueInt(Values.PAGE_SIZE.getAddress(), this.pageSize.orDefault(getPageSizeDefault()).intValue());
        }
        if ((!this.maxEntries.isDefault()) || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_ENTRIES.getAddress(), this.maxEntries.orDefault(getMaxEntriesDefault()).intValue());
        }
        if ((!this.maxAttributes.isDefault()) || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_ATTRIBUTES.getAddress(),
                    this.maxAttributes.orDefault(getMaxAttributesDefault()).intValue());
        }
        if ((!this.encryptionType.isDefault()) || includeDefaults) {
            // Builder.restore reads this value back with LdapEncryptionType.fromString.
            storeBuilder.setValue(Values.ENCRYPTION_TYPE.getAddress(), this.encryptionType.orDefault(getEncryptionTypeDefault()));
        }
        if (this.cryX509StackName.isPresent()) {
            storeBuilder.setValue(Values.CRY_X509_STACK_NAME.getAddress(), this.cryX509StackName.get());
        }
        if ((!this.heartBeatInterval.isDefault()) || includeDefaults) {
            storeBuilder.setValueInt(Values.HEART_BEAT_INTERVAL.getAddress(),
                    this.heartBeatInterval.orDefault(getHeartBeatIntervalDefault()).intValue());
        }
        if ((!this.maxReconnectInterval.isDefault()) || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_RECONNECT_INTERVAL.getAddress(),
                    this.maxReconnectInterval.orDefault(getMaxReconnectIntervalDefault()).intValue());
        }
        if ((!this.operationTimeout.isDefault()) || includeDefaults) {
            storeBuilder.setValueInt(Values.OPERATION_TIMEOUT.getAddress(),
                    this.operationTimeout.orDefault(getOperationTimeoutDefault()).intValue());
        }
        // Merged after the known keys; restore has already removed every known address from these
        // options, so they hold only keys outside Values.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the hash of every field, unknown options included, with the usual
        // multiply-by-31 scheme, and stores the result in hash so later calls return it directly.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.hostname.hashCode();
            result = prime * result + this.port.hashCode();
            result = prime * result + this.maxCacheDuration.hashCode();
            result = prime * result + this.userName.hashCode();
            result = prime * result + this.password.hashCode();
            result = prime * result + this.pageSize.hashCode();
            result = prime * result + this.maxEntries.hashCode();
            result = prime * result + this.maxAttributes.hashCode();
            result = prime * result + this.encryptionType.hashCode();
            result = prime * result + this.cryX509StackName.hashCode();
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
        if (!(obj instanceof LdapConnectionOptions)) {
            return false;
        }
        final LdapConnectionOptions other = (LdapConnectionOptions) obj;
        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal,
        // so the field-by-field comparison is skipped; a cached value of 0 means unknown and
        // forces the full comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // Every field counts, so two instances that resolve to the same effective values are
        // unequal when one holds an explicit value and the other the default marker.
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
        if (!this.cryX509StackName.equals(other.cryX509StackName)) {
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
        // Uses store(false, false), so the text shows only settings that were set explicitly, plus
        // unknown options, and never contains the password.
        return store(false, false).toString();
    }

    /**
     * Mutable counterpart of the options. Each setter replaces one field and returns this for
     * chaining. Overloads that take a plain value wrap it with PbDefaultable.of or PbOptional.of,
     * while the overloads that take a PbDefaultable or PbOptional can also put a setting back to
     * its default or empty state.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final LdapConnectionOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known address from the store and sets it on a new builder only when it
         * converts to a present value; a missing value, or one whose conversion yields empty,
         * leaves the builder's initial default or empty state.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Starts from a full copy of the store and deletes every address in Values, so only
            // unknown keys remain. The deletion does not depend on parsing, so a known key whose
            // value fails to convert is dropped rather than kept as an unknown option.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            PbOptional<String> hostname = store.getValue(Values.HOSTNAME.getAddress());
            if (hostname.isPresent()) {
                // Passes the optional itself, which is known to be present here.
                builder.setHostname(hostname);
            }
            // The int read from the store is turned into a TcpPort by TcpPort.fromInt; only a
            // present result replaces the default.
            final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent()) {
                builder.setPort(port.get());
            }
            final PbOptional<PbIntUnsigned> maxCacheDuration = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_CACHE_DURATION
                    .getAddress()));
            if (maxCacheDuration.isPresent()) {
                builder.setMaxCacheDuration(maxCacheDuration.get());
            }
            PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
            if (userName.isPresent()) {
                builder.setUserName(userName);
            }
            // The Base64 form takes priority: when that key exists, the plain password key is not
            // read at all.
            PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
            if (passwordBase64.isPresent()) {
                // A Base64 value that fails to decode raises PbParsingException, which is
                // swallowed, so the password stays empty and the plain password key is still not
                // consulted.
                try {
                    final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (final PbParsingException e) {
                    // ignore
                }
            } else {
                // Only restore reads the plain password key; store never writes it.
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
            // Parses the stored text with LdapEncryptionType.fromString; a value it cannot map
            // leaves the type at default, which also changes the default port that store later
            // reports.
            final PbOptional<LdapEncryptionType> encryptionType = LdapEncryptionType.fromString(store.getValue(Values.ENCRYPTION_TYPE
                    .getAddress()));
            if (encryptionType.isPresent()) {
                builder.setEncryptionType(encryptionType.get());
            }
            // The stored text is converted with CsObjectRecordName.fromString and set only when
            // that yields a present name.
            final PbOptional<CsObjectRecordName> cryX509StackName = CsObjectRecordName.fromString(store
                    .getValue(Values.CRY_X509_STACK_NAME.getAddress()));
            if (cryX509StackName.isPresent()) {
                builder.setCryX509StackName(cryX509StackName);
            }
            final PbOptional<PbIntPositive> heartBeatInterval = PbIntPositive.fromInt(store.getValueInt(Values.HEART_BEAT_INTERVAL
                    .getAddress()));
            if (heartBeatInterval.isPresent()) {
                builder.setHeartBeatInterval(heartBeatInterval.get());
            }
            final PbOptional<PbIntPositive> maxReconnectInterval = PbIntPositive.fromInt(store
                    .getValueInt(Values.MAX_RECONNECT_INTERVAL.getAddress()));
            if (maxReconnectInterval.isPresent()) {
                builder.setMaxReconnectInterval(maxReconnectInterval.get());
            }
            final PbOptional<PbIntUnsigned> operationTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.OPERATION_TIMEOUT
                    .getAddress()));
            if (operationTimeout.isPresent()) {
                builder.setOperationTimeout(operationTimeout.get());
            }
            // Set last, after every known key has been read, using the copy that had all Values
            // addresses removed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbOptional<String> hostname;
        private PbDefaultable<TcpPort> port;
        private PbDefaultable<PbIntUnsigned> maxCacheDuration;
        private PbOptional<String> userName;
        private PbOptional<String> password;
        private PbDefaultable<PbIntPositive> pageSize;
        private PbDefaultable<PbIntUnsigned> maxEntries;
        private PbDefaultable<PbIntPositive> maxAttributes;
        private PbDefaultable<LdapEncryptionType> encryptionType;
        private PbOptional<CsObjectRecordName> cryX509StackName;
        private PbDefaultable<PbIntPositive> heartBeatInterval;
        private PbDefaultable<PbIntPositive> maxReconnectInterval;
        private PbDefaultable<PbIntUnsigned> operationTimeout;
        private PbStore unknownOptions;

        /**
         * Every optional setting starts empty, every defaultable one at the default marker and the
         * unknown options at the empty store, which is the state the default instance is built
         * from.
         */
        private Builder() {
            this.hostname = PbOptional.empty();
            this.port = PbDefaultable.getDefault();
            this.maxCacheDuration = PbDefaultable.getDefault();
            this.userName = PbOptional.empty();
            this.password = PbOptional.empty();
            this.pageSize = PbDefaultable.getDefault();
            this.maxEntries = PbDefaultable.getDefault();
            this.maxAttributes = PbDefaultable.getDefault();
            this.encryptionType = PbDefaultable.getDefault();
            this.cryX509StackName = PbOptional.empty();
            this.heartBeatInterval = PbDefaultable.getDefault();
            this.maxReconnectInterval = PbDefaultable.getDefault();
            this.operationTimeout = PbDefaultable.getDefault();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes over the source's references, so a builder from newBuilder builds an instance
         * equal to the source until a setter is called.
         */
        private Builder(final LdapConnectionOptions source) {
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
            this.cryX509StackName = source.cryX509StackName;
            this.heartBeatInterval = source.heartBeatInterval;
            this.maxReconnectInterval = source.maxReconnectInterval;
            this.operationTimeout = source.operationTimeout;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<String> getHostname() {
            return this.hostname;
        }

        public Builder setHostname(final PbOptional<String> hostname) {
            // Null is rejected; to clear the hostname pass an empty optional instead.
            PbArguments.checkNotNull(hostname, "hostname");
            this.hostname = hostname;
            return this;
        }

        public Builder setHostname(final String hostname) {
            return setHostname(PbOptional.of(hostname));
        }

        public PbDefaultable<TcpPort> getPort() {
            return this.port;
        }

        /**
         * Passing PbDefaultable.getDefault() here puts the port back to default, so store then
         * derives it from the encryption type again.
         */
        public Builder setPort(final PbDefaultable<TcpPort> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(final TcpPort port) {
            return setPort(PbDefaultable.of(port));
        }

        /**
         * Any check on the port number is done by TcpPort.newInstance.
         */
        public Builder setPort(final int port) {
            return setPort(TcpPort.newInstance(port));
        }

        public PbDefaultable<PbIntUnsigned> getMaxCacheDuration() {
            return this.maxCacheDuration;
        }

        public Builder setMaxCacheDuration(final PbDefaultable<PbIntUnsigned> maxCacheDuration) {
            PbArguments.checkNotNull(maxCacheDuration, "maxCacheDuration");
            this.maxCacheDuration = maxCacheDuration;
            return this;
        }

        public Builder setMaxCacheDuration(final PbIntUnsigned maxCacheDuration) {
            return setMaxCacheDuration(PbDefaultable.of(maxCacheDuration));
        }

        /**
         * The int is converted with PbIntUnsigned.valueOf, so any range check on it happens there.
         */
        public Builder setMaxCacheDuration(final int maxCacheDuration) {
            return setMaxCacheDuration(PbIntUnsigned.valueOf(maxCacheDuration));
        }

        public PbOptional<String> getUserName() {
            return this.userName;
        }

        public Builder setUserName(final PbOptional<String> userName) {
            PbArguments.checkNotNull(userName, "userName");
            this.userName = userName;
            return this;
        }

        public Builder setUserName(final String userName) {
            return setUserName(PbOptional.of(userName));
        }

        public PbOptional<String> getPassword() {
            return this.password;
        }

        /**
         * An empty optional clears the password, and store then writes neither password key.
         */
        public Builder setPassword(final PbOptional<String> password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public Builder setPassword(final String password) {
            return setPassword(PbOptional.of(password));
        }

        public PbDefaultable<PbIntPositive> getPageSize() {
            return this.pageSize;
        }

        public Builder setPageSize(final PbDefaultable<PbIntPositive> pageSize) {
            PbArguments.checkNotNull(pageSize, "pageSize");
            this.pageSize = pageSize;
            return this;
        }

        public Builder setPageSize(final PbIntPositive pageSize) {
            return setPageSize(PbDefaultable.of(pageSize));
        }

        /**
         * The int is converted with PbIntPositive.valueOf, so any range check happens there.
         */
        public Builder setPageSize(final int pageSize) {
            return setPageSize(PbIntPositive.valueOf(pageSize));
        }

        public PbDefaultable<PbIntUnsigned> getMaxEntries() {
            return this.maxEntries;
        }

        public Builder setMaxEntries(final PbDefaultable<PbIntUnsigned> maxEntries) {
            PbArguments.checkNotNull(maxEntries, "maxEntries");
            this.maxEntries = maxEntries;
            return this;
        }

        public Builder setMaxEntries(final PbIntUnsigned maxEntries) {
            return setMaxEntries(PbDefaultable.of(maxEntries));
        }

        public Builder setMaxEntries(final int maxEntries) {
            return setMaxEntries(PbIntUnsigned.valueOf(maxEntries));
        }

        public PbDefaultable<PbIntPositive> getMaxAttributes() {
            return this.maxAttributes;
        }

        public Builder setMaxAttributes(final PbDefaultable<PbIntPositive> maxAttributes) {
            PbArguments.checkNotNull(maxAttributes, "maxAttributes");
            this.maxAttributes = maxAttributes;
            return this;
        }

        public Builder setMaxAttributes(final PbIntPositive maxAttributes) {
            return setMaxAttributes(PbDefaultable.of(maxAttributes));
        }

        public Builder setMaxAttributes(final int maxAttributes) {
            return setMaxAttributes(PbIntPositive.valueOf(maxAttributes));
        }

        public PbDefaultable<LdapEncryptionType> getEncryptionType() {
            return this.encryptionType;
        }

        /**
         * Changing only the encryption type also changes the port that store reports while the
         * port is at default, for example from 389 to 636 when switching to SSL.
         */
        public Builder setEncryptionType(final PbDefaultable<LdapEncryptionType> encryptionType) {
            PbArguments.checkNotNull(encryptionType, "encryptionType");
            this.encryptionType = encryptionType;
            return this;
        }

        public Builder setEncryptionType(final LdapEncryptionType encryptionType) {
            return setEncryptionType(PbDefaultable.of(encryptionType));
        }

        public PbOptional<CsObjectRecordName> getCryX509StackName() {
            return this.cryX509StackName;
        }

        public Builder setCryX509StackName(final PbOptional<CsObjectRecordName> cryX509StackName) {
            PbArguments.checkNotNull(cryX509StackName, "cryX509StackName");
            this.cryX509StackName = cryX509StackName;
            return this;
        }

        public Builder setCryX509StackName(final CsObjectRecordName cryX509StackName) {
            return setCryX509StackName(PbOptional.of(cryX509StackName));
        }

        public PbDefaultable<PbIntPositive> getHeartBeatInterval() {
            return this.heartBeatInterval;
        }

        public Builder setHeartBeatInterval(final PbDefaultable<PbIntPositive> heartBeatInterval) {
            PbArguments.checkNotNull(heartBeatInterval, "heartBeatInterval");
            this.heartBeatInterval = heartBeatInterval;
            return this;
        }

        public Builder setHeartBeatInterval(final PbIntPositive heartBeatInterval) {
            return setHeartBeatInterval(PbDefaultable.of(heartBeatInterval));
        }

        /**
         * The int is converted with PbIntPositive.valueOf before being wrapped as an explicit
         * value.
         */
        public Builder setHeartBeatInterval(final int heartBeatInterval) {
            return setHeartBeatInterval(PbIntPositive.valueOf(heartBeatInterval));
        }

        public PbDefaultable<PbIntPositive> getMaxReconnectInterval() {
            return this.maxReconnectInterval;
        }

        public Builder setMaxReconnectInterval(final PbDefaultable<PbIntPositive> maxReconnectInterval) {
            PbArguments.checkNotNull(maxReconnectInterval, "maxReconnectInterval");
            this.maxReconnectInterval = maxReconnectInterval;
            return this;
        }

        public Builder setMaxReconnectInterval(final PbIntPositive maxReconnectInterval) {
            return setMaxReconnectInterval(PbDefaultable.of(maxReconnectInterval));
        }

        public Builder setMaxReconnectInterval(final int maxReconnectInterval) {
            return setMaxReconnectInterval(PbIntPositive.valueOf(maxReconnectInterval));
        }

        public PbDefaultable<PbIntUnsigned> getOperationTimeout() {
            return this.operationTimeout;
        }

        public Builder setOperationTimeout(final PbDefaultable<PbIntUnsigned> operationTimeout) {
            PbArguments.checkNotNull(operationTimeout, "operationTimeout");
            this.operationTimeout = operationTimeout;
            return this;
        }

        public Builder setOperationTimeout(final PbIntUnsigned operationTimeout) {
            return setOperationTimeout(PbDefaultable.of(operationTimeout));
        }

        public Builder setOperationTimeout(final int operationTimeout) {
            return setOperationTimeout(PbIntUnsigned.valueOf(operationTimeout));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * The store is kept as given; store later merges it after the known keys, so entries at
         * known addresses can meet the values written for those keys.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance from the current fields; the builder stays usable and
         * later setter calls do not affect instances already built.
         */
        public LdapConnectionOptions build() {
            return new LdapConnectionOptions(this);
        }

        /**
         * Builds a snapshot first, so the output follows the same rules as
         * LdapConnectionOptions.store.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        @Override
        public int hashCode() {
            // Comes from a freshly built instance, so the value changes after any setter call; a
            // builder kept in a hash-based collection must not be changed while it is there.
            return build().hashCode();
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
            // Two builders are equal when the instances they build now are equal, unknown options
            // included.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses under which each setting is kept in a PbStore; restore removes all of them from
     * the unknown options, so any new key must be added here as well as to store and restore.
     */
    private enum Values implements PbStoreField {
        /**
         * The address text differs in case from the field name; store and restore use it as
         * written, so changing it would stop existing stores from being read.
         */
        HOSTNAME("hostName"),
        PORT("port"),
        MAX_CACHE_DURATION("maxCacheDuration"),
        USER_NAME("userName"),
        /**
         * Read by restore only when passwordBase64 is absent; store never writes it.
         */
        PASSWORD("password"),
        PASSWORD_BASE_64("passwordBase64"),
        PAGE_SIZE("pageSize"),
        MAX_ENTRIES("maxEntries"),
        MAX_ATTRIBUTES("maxAttributes"),
        ENCRYPTION_TYPE("encryptionType"),
        CRY_X509_STACK_NAME("cryX509StackName"),
        HEART_BEAT_INTERVAL("heartBeatInterval"),
        MAX_RECONNECT_INTERVAL("maxReconnectInterval"),
        OPERATION_TIMEOUT("operationTimeout");

        /**
         * Created once per constant from the string passed to the constructor and returned by
         * getAddress.
         */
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

}
