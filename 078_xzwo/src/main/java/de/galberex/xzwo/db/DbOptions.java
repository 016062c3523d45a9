/*
 * Holds an immutable set of database connection settings and converts it to and from a PbStore.
 * Builder collects values and build() copies them into a DbOptions, while newBuilder() or copyOf()
 * turns an instance back into a builder for edits. Builder.restore reads each known key from a
 * store, converts the text into typed values, and keeps every other entry as unknown options.
 * store() writes the known fields and then merges those unknown entries back, so a restore/store
 * round trip carries them along. Plain settings are PbOptional; the database name and reconnect
 * interval are PbDefaultable, which lets store() tell a value that was set from one left at its
 * default.
 */
package de.galberex.xzwo.db;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class DbOptions {
    private final static String DEFAULT_DATABASE_NAME_EVENTLOG =
        "anynodeEvents";
    /**
     * @return  a {@link String} object.
     */
    public static
    String getDatabaseNameEventlogDefault(
    ) {
        return DEFAULT_DATABASE_NAME_EVENTLOG;
    }

    private final static String DEFAULT_DATABASE_NAME_CALLHISTORY =
        "anynodeCallHistory";
    /**
     * @return  a {@link String} object.
     */
    public static
    String getDatabaseNameCallhistoryDefault(
    ) {
        return DEFAULT_DATABASE_NAME_CALLHISTORY;
    }

    /**
     * Lower-case variants of the two names above, each with its own getter; nothing in this class
     * chooses between the two sets.
     */
    private final static String DEFAULT_DATABASE_NAME_EVENTLOG_PSSQL =
        "anynodeevents";
    /**
     * @return  a {@link String} object.
     */
    public static
    String getDatabaseNameEventlogPssqlDefault(
    ) {
        return DEFAULT_DATABASE_NAME_EVENTLOG_PSSQL;
    }

    private final static String DEFAULT_DATABASE_NAME_CALLHISTORY_PSSQL =
        "anynodecallhistory";
    /**
     * @return  a {@link String} object.
     */
    public static
    String getDatabaseNameCallhistoryPssqlDefault(
    ) {
        return DEFAULT_DATABASE_NAME_CALLHISTORY_PSSQL;
    }

    /**
     * Written by store() when storeDefaults is true and the interval is still at its default; the
     * unit is whatever PbDuration.valueOf uses.
     */
    private final static
    PbDuration DEFAULT_RECONNECT_INTERVAL = PbDuration.valueOf(30);
    /**
     * @return  a {@link PbDuration} object.
     */
    public static
    PbDuration getReconnectIntervaleDefault(
    ) {
        return DEFAULT_RECONNECT_INTERVAL;
    }

    /**
     * Built from an empty Builder, so every optional field is empty, both defaultable fields are
     * at their default and unknownOptions is the empty store.
     */
    private final static DbOptions DEFAULT_INSTANCE =
        DbOptions.Builder.newInstance().build();
    /**
     * @return  a {@link DbOptions} object.
     */
    public static
    DbOptions getDefaultInstance(
    ) {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(); that method describes how each key is parsed
     * and what happens to values that do not parse.
     */
    public static
    DbOptions restore(
        final PbStore           store
    ) {
        return DbOptions.Builder.restore(store).build();
    }

    private final
    PbOptional<DbType>          databaseType;
    private final
    PbOptional<String>          fileLocation;
    private final
    PbDefaultable<String>       databaseName;
    private final
    PbOptional<String>          driverPath;
    private final
    PbOptional<String>          server;
    private final
    PbOptional<PbIntUnsigned>   port;
    private final
    PbOptional<String>          username;
    private final
    PbOptional<String>          password;
    private final
    PbDefaultable<PbDuration>   reconnectInterval;
    private final
    PbOptional<DbOptimizeMode>  optimizeMode;
    private final
    PbOptional<String>          additionalConnectParams;
    /**
     * Every entry of a restored store whose address is not one of the Values or Stores addresses;
     * store() writes these back after the known fields.
     */
    private final
    PbStore                     unknownOptions;

    /**
     * Copies the builder's references field by field; the fields are final and the builder's
     * setters only replace references, so later builder changes do not reach this instance.
     */
    private
    DbOptions(
        final Builder           builder
    ) {
        PbArguments.checkNotNull(builder, "builder");

        this.databaseType           = builder.databaseType;
        this.fileLocation           = builder.fileLocation;
        this.databaseName           = builder.databaseName;
        this.driverPath             = builder.driverPath;
        this.server                 = builder.server;
        this.port                   = builder.port;
        this.username               = builder.username;
        this.password               = builder.password;
        this.reconnectInterval      = builder.reconnectInterval;
        this.optimizeMode           = builder.optimizeMode;
        this.additionalConnectParams = builder.additionalConnectParams;
        this.unknownOptions         = builder.unknownOptions;
    }

    public
    PbOptional<DbType> getDatabaseType(
    ) {
        return this.databaseType;
    }

    public
    PbOptional<String> getFileLocation(
    ) {
        return this.fileLocation;
    }

    public
    PbDefaultable<String> getDatabaseName(
    ) {
        return this.databaseName;
    }

    public
    PbOptional<String> getDriverPath(
    ) {
        return this.driverPath;
    }

    public
    PbOptional<String> getServer(
    ) {
        return this.server;
    }

    public
    PbOptional<PbIntUnsigned> getPort(
    ) {
        return this.port;
    }

    public
    PbOptional<String> getUsername(
    ) {
        return this.username;
    }

    public
    PbOptional<String> getPassword(
    ) {
        return this.password;
    }

    public
    PbDefaultable<PbDuration> getReconnectInterval(
    ) {
        return this.reconnectInterval;
    }

    public
    PbOptional<DbOptimizeMode> getOptimizeMode(
    ) {
        return this.optimizeMode;
    }

    public
    PbOptional<String> getAdditionalConnectParams(
    ) {
        return this.additionalConnectParams;
    }

    public
    PbStore getUnknownOptions(
    ) {
        return this.unknownOptions;
    }

    /**
     * Builds a fresh store holding only fields that carry information: empty optionals are
     * skipped, the database name is written only when it was set explicitly, and the reconnect
     * interval is written when set or when storeDefaults asks for defaults.
     */
    public
    PbStore store(
        final boolean           storeDefaults,
        final boolean           showPrivateData
    ) {
        final PbStore.Builder   storeBuilder =
            PbStore.Builder.newInstance();

        if (this.databaseType.isPresent()) {
            storeBuilder
                .setValue(Values.DATABASE_TYPE.getAddress(),
                          this.databaseType.get());
        }

        if (this.fileLocation.isPresent()) {
            storeBuilder
                .setValue(Values.FILE_LOCATION.getAddress(),
                          this.fileLocation.get());
        }

        // storeDefaults is not consulted here, so a database name left at its default never
        // appears in the output.
        if (!this.databaseName.isDefault()) {
            storeBuilder
                .setValue(Values.DATABASE_NAME.getAddress(),
                          this.databaseName.get());
        }

        if (this.driverPath.isPresent()) {
            storeBuilder
                .setValue(Values.DRIVER_PATH.getAddress(),
                          this.driverPath.get());
        }

        if (this.server.isPresent()) {
            storeBuilder
                .setValue(Values.SERVER.getAddress(),
                          this.server.get());
        }

        if (this.port.isPresent()) {
            // The port is written as a plain int; restore() reads it back with getValueInt and
            // converts it again through PbIntUnsigned.fromInt.
            storeBuilder
                .setValueInt(Values.PORT.getAddress(),
                             this.port.get().intValue());
        }

        if (this.username.isPresent()) {
            storeBuilder
                .setValue(Values.USERNAME.getAddress(),
                          this.username.get());
        }

        // The password is written only when showPrivateData is true, and then only under the
        // passwordBase64 key as Base64 of its UTF-8 bytes. The plain password key is never
        // written, although restore() still reads it. Example: the text ab becomes the bytes 0x61
        // 0x62 and is stored as YWI=.
        if (this.password.isPresent() && showPrivateData) {
            final String        passwordBase64 =
                RfcBaseEncode.encodeToString(
                    PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(
                        this.password.get())),
                    RfcBaseEncoding.BASE64);

            storeBuilder
                .setValue(Values.PASSWORD_BASE_64.getAddress(),
                          passwordBase64);
        }

        // When storeDefaults is true and the interval is still at its default, orDefault supplies
        // DEFAULT_RECONNECT_INTERVAL, so this branch always writes a concrete duration.
        if (!this.reconnectInterval.isDefault() || storeDefaults) {
            storeBuilder
                .setValue(Values.RECONNECT_INTERVAL.getAddress(),
                          this.reconnectInterval.orDefault(
                              getReconnectIntervaleDefault()));
        }

        if (this.optimizeMode.isPresent()) {
            storeBuilder
                .setValue(Values.OPTIMIZE_MODE.getAddress(),
                          this.optimizeMode.get());
        }

        if (this.additionalConnectParams.isPresent()) {
            storeBuilder
                .setValue(Values.ADDITIONAL_CONNECT_PARAMS.getAddress(),
                          this.additionalConnectParams.get());
        }

        // Unknown entries kept by restore() are merged last, after all known keys have been set.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's values, so a copy with one field changed is
     * newBuilder() followed by one setter and build().
     */
    public
    Builder newBuilder(
    ) {
        return Builder.copyOf(this);
    }

    /**
     * Cache for hashCode(); 0 means not yet computed. The fields are final, so a cached value
     * stays valid, and a real hash that happens to be 0 is simply recomputed on every call.
     */
    private
    int hash;

    @Override
    public
    int hashCode(
    ) {
        int                     result = this.hash;

        if (result == 0) {
            final int           prime = 31;

            // 31-based combination over all twelve fields in declaration order, including password
            // and unknownOptions; equals compares the same twelve fields.
            result = 1;
            result =
                prime * result +
                this.databaseType.hashCode();
            result =
                prime * result +
                this.fileLocation.hashCode();
            result =
                prime * result +
                this.databaseName.hashCode();
            result =
                prime * result +
                this.driverPath.hashCode();
            result =
                prime * result +
                this.server.hashCode();
            result =
                prime * result +
                this.port.hashCode();
            result =
                prime * result +
                this.username.hashCode();
            result =
                prime * result +
                this.password.hashCode();
            result =
                prime * result +
                this.reconnectInterval.hashCode();
            result =
                prime * result +
                this.optimizeMode.hashCode();
            result =
                prime * result +
                this.additionalConnectParams.hashCode();
            result =
                prime * result +
                this.unknownOptions.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public
    boolean equals(
        final Object            obj
    ) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DbOptions)) {
            return false;
        }

        final DbOptions         other = (DbOptions)obj;

        // Quick rejection: when both hashes are cached and they differ, the objects cannot be
        // equal. A zero on either side means that hash was not computed, so the field-by-field
        // check runs.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.databaseType.equals(other.databaseType)) {
            return false;
        }
        if (!this.fileLocation.equals(other.fileLocation)) {
            return false;
        }
        if (!this.databaseName.equals(other.databaseName)) {
            return false;
        }
        if (!this.driverPath.equals(other.driverPath)) {
            return false;
        }
        if (!this.server.equals(other.server)) {
            return false;
        }
        if (!this.port.equals(other.port)) {
            return false;
        }
        if (!this.username.equals(other.username)) {
            return false;
        }
        if (!this.password.equals(other.password)) {
            return false;
        }
        if (!this.reconnectInterval.equals(other.reconnectInterval)) {
            return false;
        }
        if (!this.optimizeMode.equals(other.optimizeMode)) {
            return false;
        }
        if (!this.additionalConnectParams.equals(other.additionalConnectParams)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public
    String toString(
    ) {
        // Uses store(false, false), so the text leaves out the password and a default reconnect
        // interval; two instances that differ only in password print the same.
        return store(false, false).toString();
    }

    /**
     * Mutable collector for DbOptions values. It starts with every optional empty, both
     * defaultable fields at their default and no unknown options, and it can be built any number
     * of times.
     */
    public static final
    class Builder {
        public static
        Builder newInstance(
        ) {
            return new Builder();
        }

        /**
         * Copies references field by field from source into a new empty builder, so the result
         * starts equal to source.
         */
        public static
        Builder copyOf(
            final DbOptions     source
        ) {
            final Builder       builder = newInstance();

            builder.databaseType            = source.databaseType;
            builder.fileLocation            = source.fileLocation;
            builder.databaseName            = source.databaseName;
            builder.driverPath              = source.driverPath;
            builder.server                  = source.server;
            builder.port                    = source.port;
            builder.username                = source.username;
            builder.password                = source.password;
            builder.reconnectInterval       = source.reconnectInterval;
            builder.optimizeMode            = source.optimizeMode;
            builder.additionalConnectParams = source.additionalConnectParams;
            builder.unknownOptions          = source.unknownOptions;

            return builder;
        }

        /**
         * Reads every known key from store and sets only the values that parse. A missing or
         * unparseable value leaves the builder's initial empty or default value in place instead
         * of failing. All other entries of the store are then kept as unknown options.
         */
        public static
        Builder restore(
            final PbStore       store
        ) {
            PbArguments.checkNotNull(store, "store");

            final Builder       builder = newInstance();
            // DbType.fromString receives the raw optional text; when it yields empty, the type
            // stays unset.
            final PbOptional<DbType> databaseType =
                DbType.fromString(
                    store.getValue(Values.DATABASE_TYPE.getAddress()));

            if (databaseType.isPresent()) {
                builder.setDatabaseType(databaseType);
            }

            final PbOptional<String> fileLocation =
                store.getValue(Values.FILE_LOCATION.getAddress());

            if (fileLocation.isPresent()) {
                builder.setFileLocation(fileLocation);
            }
            final PbOptional<String> databaseName =
                store.getValue(Values.DATABASE_NAME.getAddress());

            // Any present name, even one equal to a default constant, is set through
            // PbDefaultable.of and is therefore written back by store().
            if (databaseName.isPresent()) {
                builder.setDatabaseName(databaseName.get());
            }
            final PbOptional<String> driverPath =
                store.getValue(Values.DRIVER_PATH.getAddress());

            if (driverPath.isPresent()) {
                builder.setDriverPath(driverPath);
            }
            final PbOptional<String> server =
                store.getValue(Values.SERVER.getAddress());

            if (server.isPresent()) {
                builder.setServer(server);
            }

            // The optional int goes through PbIntUnsigned.fromInt; when that yields empty, the
            // port stays unset.
            final PbOptional<PbIntUnsigned> port =
                PbIntUnsigned.fromInt(
                    store.getValueInt(Values.PORT.getAddress()));

            if (port.isPresent()) {
                builder.setPort(port);
            }
            final PbOptional<String> username =
                store.getValue(Values.USERNAME.getAddress());

            if (username.isPresent()) {
                builder.setUsername(username);
            }

            final PbOptional<String> passwordBase64 =
                store.getValue(Values.PASSWORD_BASE_64.getAddress());

            // passwordBase64 takes priority: when that key is present, the plain password key is
            // not read at all, even if decoding fails and leaves the password unset.
            if (passwordBase64.isPresent()) {
                try {
                    final PbBuffer buf =
                        RfcBaseDecode.decodeString_(passwordBase64.get(),
                            RfcBaseEncoding.BASE64);

                    // The decoded bytes are read as UTF-8, mirroring store(). Example: YWI=
                    // decodes to 0x61 0x62 and yields ab.
                    builder.setPassword(
                        PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (final PbParsingException e) {
                    // invalid encoding: the password stays unset
                }
            } else {
                // Plain-text key, read only when passwordBase64 is absent; a later store() writes
                // this value under passwordBase64 instead.
                final PbOptional<String> password =
                    store.getValue(Values.PASSWORD.getAddress());

                if (password.isPresent()) {
                    builder.setPassword(password.get());
                }
            }

            final PbOptional<Integer> reconnectInterval =
                store.getValueInt(Values.RECONNECT_INTERVAL.getAddress());

            // Both the stored int and its conversion to PbDuration must be present; fromInt is
            // called a second time to obtain the value that is set.
            if (reconnectInterval.isPresent() && PbDuration
                .fromInt(reconnectInterval).isPresent()) {
                builder.setReconnectInterval(PbDuration
                    .fromInt(reconnectInterval)
                    .get());
            }
            final PbOptional<DbOptimizeMode> optimizeMode =
                DbOptimizeMode.fromString(
                    store.getValue(Values.OPTIMIZE_MODE.getAddress()));

            if (optimizeMode.isPresent()) {
                builder.setOptimizeMode(optimizeMode);
            }
            final PbOptional<String> additionalConnectParams =
                store.getValue(Values.ADDITIONAL_CONNECT_PARAMS.getAddress());

            if (additionalConnectParams.isPresent()) {
                builder.setAdditionalConnectParams(additionalConnectParams);
            }

            // Starts from a full copy of the input store, then deletes every known value address,
            // including both password keys, and every known sub-store address, leaving only
            // entries this class does not handle.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Stores declares no constants, so this loop removes nothing.
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * These initial values match DEFAULT_INSTANCE: every optional is empty, both defaultable
         * fields are at their default and there are no unknown options.
         */
        private
        PbOptional<DbType> databaseType = PbOptional.empty();
        private
        PbOptional<String> fileLocation = PbOptional.empty();
        private
        PbDefaultable<String> databaseName =  PbDefaultable.getDefault();
        private
        PbOptional<String> driverPath   = PbOptional.empty();
        private
        PbOptional<String> server       = PbOptional.empty();
        private
        PbOptional<PbIntUnsigned> port  = PbOptional.empty();
        private
        PbOptional<String> username     = PbOptional.empty();
        private
        PbOptional<String> password     = PbOptional.empty();
        private
        PbDefaultable<PbDuration> reconnectInterval = PbDefaultable.getDefault();
        private
        PbOptional<DbOptimizeMode> optimizeMode = PbOptional.empty();
        private
        PbOptional<String> additionalConnectParams = PbOptional.empty();
        private
        PbStore         unknownOptions  = PbStore.getEmptyInstance();

        private
        Builder(
        ) {
            // Empty
        }

        /**
         * Copies the same fields as copyOf, after checking source for null.
         */
        private
        Builder(
            final DbOptions     source
        ) {
            PbArguments.checkNotNull(source, "source");

            this.databaseType            = source.databaseType;
            this.fileLocation            = source.fileLocation;
            this.databaseName            = source.databaseName;
            this.driverPath              = source.driverPath;
            this.server                  = source.server;
            this.port                    = source.port;
            this.username                = source.username;
            this.password                = source.password;
            this.reconnectInterval       = source.reconnectInterval;
            this.optimizeMode            = source.optimizeMode;
            this.additionalConnectParams = source.additionalConnectParams;
            this.unknownOptions          = source.unknownOptions;
        }

        public
        PbOptional<DbType> getDatabaseType(
        ) {
            return this.databaseType;
        }

        /**
         * Takes an optional so a caller can clear the field with PbOptional.empty(); the optional
         * object itself must not be null. The other optional setters below follow the same
         * pattern.
         */
        public
        Builder setDatabaseType(
            final PbOptional<DbType> databaseType
        ) {
            PbArguments.checkNotNull(databaseType, "databaseType");

            this.databaseType = databaseType;

            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of; each single-value setter
         * below does the same for its own field.
         */
        public
        Builder setDatabaseType(
            final DbType            databaseType
        ) {
            return setDatabaseType(PbOptional.of(databaseType));
        }

        public
        PbOptional<String> getFileLocation(
        ) {
            return this.fileLocation;
        }

        public
        Builder setFileLocation(
            final PbOptional<String> fileLocation
        ) {
            PbArguments.checkNotNull(fileLocation, "fileLocation");

            this.fileLocation = fileLocation;

            return this;
        }

        public
        Builder setFileLocation(
            final String            fileLocation
        ) {
            return setFileLocation(PbOptional.of(fileLocation));
        }

        public
        PbDefaultable<String> getDatabaseName(
        ) {
            return this.databaseName;
        }

        /**
         * Passing PbDefaultable.getDefault() resets the name to its default, which makes store()
         * omit it.
         */
        public
        Builder setDatabaseName(
            final PbDefaultable<String> databaseName
        ) {
            PbArguments.checkNotNull(databaseName, "databaseName");

            this.databaseName = databaseName;

            return this;
        }

        public
        Builder setDatabaseName(
            final String            databaseName
        ) {
            return setDatabaseName(PbDefaultable.of(databaseName));
        }

        public
        PbOptional<String> getDriverPath(
        ) {
            return this.driverPath;
        }

        public
        Builder setDriverPath(
            final PbOptional<String> driverPath
        ) {
            PbArguments.checkNotNull(driverPath, "driverPath");

            this.driverPath = driverPath;

            return this;
        }

        public
        Builder setDriverPath(
            final String            driverPath
        ) {
            return setDriverPath(PbOptional.of(driverPath));
        }

        public
        PbOptional<String> getServer(
        ) {
            return this.server;
        }

        public
        Builder setServer(
            final PbOptional<String> server
        ) {
            PbArguments.checkNotNull(server, "server");

            this.server = server;

            return this;
        }

        public
        Builder setServer(
            final String            server
        ) {
            return setServer(PbOptional.of(server));
        }

        public
        PbOptional<PbIntUnsigned> getPort(
        ) {
            return this.port;
        }

        public
        Builder setPort(
            final PbOptional<PbIntUnsigned> port
        ) {
            PbArguments.checkNotNull(port, "port");

            this.port = port;

            return this;
        }

        public
        Builder setPort(
            final PbIntUnsigned     port
        ) {
            return setPort(PbOptional.of(port));
        }

        /**
         * The int goes through PbIntUnsigned.fromInt, the same conversion restore() applies to
         * stored ports.
         */
        public
        Builder setPort(
            final int               port
        ) {
            return setPort(PbIntUnsigned.fromInt(port));
        }

        public
        PbOptional<String> getUsername(
        ) {
            return this.username;
        }

        public
        Builder setUsername(
            final PbOptional<String> username
        ) {
            PbArguments.checkNotNull(username, "username");

            this.username = username;

            return this;
        }

        public
        Builder setUsername(
            final String            username
        ) {
            return setUsername(PbOptional.of(username));
        }

        public
        PbOptional<String> getPassword(
        ) {
            return this.password;
        }

        public
        Builder setPassword(
            final PbOptional<String> password
        ) {
            PbArguments.checkNotNull(password, "password");

            this.password = password;

            return this;
        }

        public
        Builder setPassword(
            final String            password
        ) {
            return setPassword(PbOptional.of(password));
        }

        public
        PbDefaultable<PbDuration> getReconnectInterval(
        ) {
            return this.reconnectInterval;
        }

        /**
         * Passing PbDefaultable.getDefault() resets the interval, so store() writes it only when
         * storeDefaults is true.
         */
        public
        Builder setReconnectInterval(
            final PbDefaultable<PbDuration> reconnectInterval
        ) {
            PbArguments.checkNotNull(reconnectInterval, "reconnectInterval");

            this.reconnectInterval = reconnectInterval;

            return this;
        }

        public
        Builder setReconnectInterval(
            final PbDuration        reconnectInterval
        ) {
            return setReconnectInterval(PbDefaultable.of(reconnectInterval));
        }

        public
        PbOptional<DbOptimizeMode> getOptimizeMode(
        ) {
            return this.optimizeMode;
        }

        public
        Builder setOptimizeMode(
            final PbOptional<DbOptimizeMode> optimizeMode
        ) {
            PbArguments.checkNotNull(optimizeMode, "optimizeMode");

            this.optimizeMode = optimizeMode;

            return this;
        }

        public
        Builder setOptimizeMode(
            final DbOptimizeMode    optimizeMode
        ) {
            return setOptimizeMode(PbOptional.of(optimizeMode));
        }

        public
        PbOptional<String> getAdditionalConnectParams(
        ) {
            return this.additionalConnectParams;
        }

        public
        Builder setAdditionalConnectParams(
            final PbOptional<String> additionalConnectParams
        ) {
            PbArguments.checkNotNull(additionalConnectParams,
                "additionalConnectParams");

            this.additionalConnectParams = additionalConnectParams;

            return this;
        }

        public
        Builder setAdditionalConnectParams(
            final String            additionalConnectParams
        ) {
            return setAdditionalConnectParams(PbOptional.of(additionalConnectParams));
        }

        public
        PbStore getUnknownOptions(
        ) {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole store of leftover entries; restore() fills it with everything the
         * known addresses did not claim.
         */
        public
        Builder setUnknownOptions(
            final PbStore           unknownOptions
        ) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Creates a new DbOptions on each call; the builder stays usable, and later changes do not
         * affect instances that were already built.
         */
        public
        DbOptions build(
        ) {
            return new DbOptions(this);
        }

        /**
         * Builds a temporary DbOptions and stores it, so the output follows the same rules as
         * DbOptions.store.
         */
        public
        PbStore store(
            final boolean       storeDefaults,
            final boolean       showPrivateData
        ) {
            return build().store(storeDefaults, showPrivateData);
        }

        /**
         * hashCode, equals and toString each build a new DbOptions, so they reflect the builder's
         * current values and nothing is cached here.
         */
        @Override
        public
        int hashCode(
        ) {
            return build().hashCode();
        }

        /**
         * Two builders are equal exactly when the instances they build are equal.
         */
        @Override
        public
        boolean equals(
            final Object        obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder       other = (Builder)obj;

            return build().equals(other.build());
        }

        @Override
        public
        String toString(
        ) {
            return build().toString();
        }

    }

    /**
     * Fields for {@link DbOptions} (part 1/2).
     */
    public static
    enum Values implements PbStoreField {
        /**
         * Store keys for the scalar fields. restore() reads each one and deletes all of them from
         * the unknown-options copy; store() writes every key except PASSWORD, using
         * PASSWORD_BASE_64 for the password.
         */
        DATABASE_TYPE           ("type"),
        FILE_LOCATION           ("fileLocation"),

        DATABASE_NAME           ("databaseName"),

        DRIVER_PATH             ("driver"),

        SERVER                  ("server"),
        PORT                    ("port"),
        USERNAME                ("username"),
        PASSWORD_BASE_64        ("passwordBase64"),
        PASSWORD                ("password"),

        RECONNECT_INTERVAL      ("reconnectInterval"),
        OPTIMIZE_MODE           ("optimizeMode"),
        ADDITIONAL_CONNECT_PARAMS ("additionalConnectParams");


        /**
         * Built once per constant from its key string.
         */
        private final
        PbStoreAddress          address;

        private
        Values(
            final String        address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public
        PbStoreAddress getAddress(
        ) {
            return this.address;
        }
    }

    /**
     * Fields for {@link DbOptions} (part 2/2).
     */
    public static
    enum Stores implements PbStoreField {
        // EMPTY
        ;

        private final
        PbStoreAddress          address;

        /**
         * Never invoked, since Stores declares no constants.
         */
        private
        Stores(
            final String        address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public
        PbStoreAddress getAddress(
        ) {
            return this.address;
        }
    }

}
