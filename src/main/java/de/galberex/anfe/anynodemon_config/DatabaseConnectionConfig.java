package de.galberex.anfe.anynodemon_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleDatabaseConfig;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleDatabaseOptimizeMode;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleDatabaseType;
import de.galberex.db.DbOptions;
import de.galberex.db.DbType;
import de.galberex.db.OdbcDriverName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class DatabaseConnectionConfig {
    /**
     * Default instance:
     * <ul>
     * <li>databaseType = DB_TYPE_SQLITE</li>
     * <li>fileLocation = (empty)</li>
     * <li>databaseName = (default)</li>
     * <li>driverPath = (empty)</li>
     * <li>server = (empty)</li>
     * <li>port = (empty)</li>
     * <li>username = (empty)</li>
     * <li>password = (empty)</li>
     * <li>reconnectInterval = (default)</li>
     * <li>optimizeMode = (empty)</li>
     * <li>unknownOptions = (empty)</li>
     * </ul>
     */
    private static final DatabaseConnectionConfig DEFAULT_INSTANCE;
    /**
     * Default directory instance:
     * <ul>
     * <li>databaseType = DB_TYPE_MARIASQL</li>
     * <li>fileLocation = (empty)</li>
     * <li>databaseName = (default)</li>
     * <li>driverPath = (empty)</li>
     * <li>server = (empty)</li>
     * <li>port = (empty)</li>
     * <li>username = (empty)</li>
     * <li>password = (empty)</li>
     * <li>reconnectInterval = (default)</li>
     * <li>optimizeMode = (empty)</li>
     * <li>unknownOptions = (empty)</li>
     * </ul>
     */
    private static final DatabaseConnectionConfig DEFAULT_DIRECTORY_INSTANCE;

    static {
        // Both defaults come from the same builder defaults. The directory instance differs only
        // in using MariaDB as its type.
        DEFAULT_INSTANCE = Builder.newInstance().build();
        DEFAULT_DIRECTORY_INSTANCE = Builder.newInstance().setDatabaseType(AnmMonitorModuleDatabaseType.DB_TYPE_MARIASQL)
                .build();
    }

    public static DatabaseConnectionConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DatabaseConnectionConfig getDefaultDirectoryInstance() {
        return DEFAULT_DIRECTORY_INSTANCE;
    }

    /**
     * This is the inverse of toXzwo(), but only the fields that toXzwo() writes for the given type
     * survive a round trip.
     */
    public static DatabaseConnectionConfig fromXzwo(AnmMonitorModuleDatabaseConfig config) {
        return Builder.fromXzwo(config).build();
    }

    /**
     * Only the fields that apply to the database type are transferred, see the switch. The type
     * and optimize mode are always set. unknownOptions are not passed on.
     */
    public AnmMonitorModuleDatabaseConfig toXzwo() {
        AnmMonitorModuleDatabaseConfig.Builder builder = AnmMonitorModuleDatabaseConfig.Builder.newInstance()
                .setDatabaseType(databaseType).setOptimizeMode(optimizeMode);
        switch (databaseType) {
        // No break here: MSSQL falls through on purpose, so after its driver name is set it also
        // receives all the server fields that MariaDB and PostgreSQL get. Adding a break would
        // drop the server, credentials, port and reconnect interval for MSSQL.
        case DB_TYPE_MSSQL:
            if (driverPath.isPresent()) {
                builder.setDriverPath(driverPath.get().getName());
            }
        case DB_TYPE_MARIASQL:
        case DB_TYPE_POSTGRESQL:
            builder.setDatabaseName(databaseName).setPassword(password).setReconnectInterval(reconnectInterval)
                    .setServer(server).setUsername(username);
            if (port.isPresent()) {
                builder.setPort(port.get().intValue());
            }
            break;
        // SQLite is handed only the file location and database name. Server, port, credentials,
        // reconnect interval and driver are left off even when they are set.
        case DB_TYPE_SQLITE:
            builder.setFileLocation(fileLocation);
            // 'databaseName' is passed on for SQLite as well, to stay compatible with the xzwo part.
            builder.setDatabaseName(databaseName);
            break;
        // Reached only for a type value that is not handled above.
        default:
            // Reached only if a database type is added without updating this class.
            throw new UnimplementedEnumError(databaseType);
        }
        return builder.build();
    }

    /**
     * Creates the configuration from the database options the anynodemon module configuration
     * holds. The optimize modes of the two types have nothing in common and are not carried over.
     */
    public static DatabaseConnectionConfig fromDbOptions(DbOptions options) {
        return Builder.fromDbOptions(options).build();
    }

    /**
     * The database options the anynodemon module configuration holds, with the same fields per
     * database type as {@link #toXzwo()}. The optimize mode is not carried over, see
     * {@link #fromDbOptions(DbOptions)}.
     */
    public DbOptions toDbOptions() {
        DbOptions.Builder builder = DbOptions.Builder.newInstance()
                .setDatabaseType(DbType.valueOf(databaseType.name()));
        switch (databaseType) {
        // As in toXzwo(), MSSQL falls through to receive the server fields as well.
        case DB_TYPE_MSSQL:
            if (driverPath.isPresent()) {
                builder.setDriverPath(driverPath.get().getName());
            }
        case DB_TYPE_MARIASQL:
        case DB_TYPE_POSTGRESQL:
            builder.setDatabaseName(databaseName).setPassword(password).setReconnectInterval(reconnectInterval)
                    .setServer(server).setUsername(username).setPort(port);
            break;
        case DB_TYPE_SQLITE:
            builder.setFileLocation(fileLocation);
            builder.setDatabaseName(databaseName);
            break;
        default:
            throw new UnimplementedEnumError(databaseType);
        }
        return builder.build();
    }

    /**
     * Restore values from a {@link Store} object constructed manually or read from file. Values that can not be restored
     * from {@code store} will be set to default.
     */
    public static DatabaseConnectionConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final AnmMonitorModuleDatabaseType databaseType;

    /**
     * 'Field <b>fileLocation</b> is only used when {@link #databaseType} is set to {@code DB_TYPE_SQLITE}.<br>
     * The value is a path to where the database file is located.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code fileLocation}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     */
    private final PbOptional<String> fileLocation;

    /**
     * 'Field <b>databaseName</b> is mainly used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is the actual database name in e.g. mariaDB or sql.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code databaseName}</li>
     * <li>stored only if not default</li>
     * </ul>
     * </p>
     */
    private final PbDefaultable<String> databaseName;

    /**
     * 'Field <b>driverPath</b> is only used when {@link #databaseType} is set to {@code DB_TYPE_MSSQL}.<br>
     * The value names the ODBC driver used for MSSQL.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code driver}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     */
    private final PbOptional<OdbcDriverName> driverPath;

    /**
     * 'Field <b>server</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is either an ip address or a dns name pointing to the host server to which the
     * database server connection should be established.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code server}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     */
    private final PbOptional<String> server;

    /**
     * 'Field <b>port</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is used for the server port.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code port}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     */
    private final PbOptional<TcpPort> port;

    /**
     * 'Field <b>username</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is used for the login to the database server.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code username}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     */
    private final PbOptional<String> username;

    /**
     * 'Field <b>password</b> is optional, sensitive user data and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is used for the login to the database server.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code passwordBase64} (Base64 encoded); a plain {@code password} is still read on restore</li>
     * <li>stored only if present and private data is included</li>
     * </ul>
     * </p>
     */
    private final PbOptional<String> password;

    /**
     * 'Field <b>reconnectInterval</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is the interval in which we try to reconnect after losing connection.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code reconnectInterval}</li>
     * <li>stored if not default or if defaults are included</li>
     * </ul>
     * </p>
     */
    private final PbDefaultable<PbDuration> reconnectInterval;

    private final PbOptional<AnmMonitorModuleDatabaseOptimizeMode> optimizeMode;

    /**
     * 'Field <b>unknownOptions</b> is a sub-tree to save all key-value pairs that are unknown to us.
     */
    private final PbStore unknownOptions;

    /**
     * The address strings are the keys in the persisted store. Renaming one breaks reading of
     * stores that were already written, unless the old key is also kept and read.
     */
    public enum Values implements PbStoreField {
        /**
         * See {@link DatabaseConnectionConfig#getDatabaseType()}
         */
        DATABASE_TYPE("type"),
        /**
         * See {@link DatabaseConnectionConfig#getFileLocation()}
         */
        FILE_LOCATION("fileLocation"),
        /**
         * See {@link DatabaseConnectionConfig#getDatabaseName()}
         */
        DATABASE_NAME("databaseName"),
        /**
         * See {@link DatabaseConnectionConfig#getDriverPath()}
         */
        DRIVER_PATH("driver"),
        /**
         * See {@link DatabaseConnectionConfig#getServer()}
         */
        SERVER("server"),
        /**
         * See {@link DatabaseConnectionConfig#getPort()}
         */
        PORT("port"),
        /**
         * See {@link DatabaseConnectionConfig#getUsername()}
         */
        USERNAME("username"),
        /**
         * See {@link DatabaseConnectionConfig#getPassword()}
         */
        PASSWORD_BASE_64("passwordBase64"),
        /**
         * Plain password, only read on restore if no Base64 password is present.
         */
        PASSWORD("password"),
        /**
         * See {@link DatabaseConnectionConfig#getReconnectInterval()}
         */
        RECONNECT_INTERVAL("reconnectInterval"),
        /**
         * See {@link DatabaseConnectionConfig#getOptimizeMode()}
         */
        OPTIMIZE_MODE("optimizeMode");

        private final PbStoreAddress address;

        /**
         * Converts the address string to a {@link StoreAddress} once only.
         *
         * @param addressString The address string.
         */
        Values(String addressString) {
            PbArguments.checkNotNull(addressString, "address");
            address = PbStoreAddress.newInstance(addressString);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * There are no sub-stores yet. restore() still deletes every entry listed here from the
     * unknown options, so a sub-store added later is kept out of them automatically.
     */
    public enum Stores implements PbStoreField {
        /**
         * The enum is empty, so this constructor is not called yet. It is kept so that entries can
         * be added the same way as in Values.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Converts the address string to a {@link StoreAddress} once only.
         *
         * @param addressString The address string.
         */
        Stores(String addressString) {
            PbArguments.checkNotNull(addressString, "address");
            address = PbStoreAddress.newInstance(addressString);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Constructor.
     * <p>
     * <b>Note:</b> It is recommended to use {@link Builder} to create instances of this class rather than using the constructor directly.
     * </p>
     *
     * @param builder The builder containing all necessary information to build a new {@code DatabaseConnectionConfig} object.
     * @throws ArgumentNullException if {@code builder} is {@code null}.
     */
    private DatabaseConnectionConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        databaseType = builder.getDatabaseType();

        fileLocation = builder.getFileLocation();

        databaseName = builder.getDatabaseName();

        driverPath = builder.getDriverPath();

        server = builder.getServer();

        port = builder.getPort();

        username = builder.getUsername();

        password = builder.getPassword();

        reconnectInterval = builder.getReconnectInterval();

        optimizeMode = builder.getOptimizeMode();

        unknownOptions = builder.getUnknownOptions();
    }

    /**
     * 'Field <b>databaseType</b> specifies the database type used.<br>
     * The value is the type of database that is used, for storing and reading data.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code type}</li>
     * <li>always stored</li>
     * </ul>
     * </p>
     *
     * @return the database type.
     */
    public AnmMonitorModuleDatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * 'Field <b>fileLocation</b> is only used when {@link #databaseType} is set to {@code DB_TYPE_SQLITE}.<br>
     * The value is a path to where the database file is located.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code fileLocation}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     *
     * @return the file location. An empty return value means no file location has been provided.
     */
    public PbOptional<String> getFileLocation() {
        return fileLocation;
    }

    /**
     * 'Field <b>databaseName</b> is mainly used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is the actual database name in e.g. mariaDB or sql.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code databaseName}</li>
     * <li>stored only if not default</li>
     * </ul>
     * </p>
     *
     * @return The database name. A default return value means no database name has been provided.
     */
    public PbDefaultable<String> getDatabaseName() {
        return databaseName;
    }

    /**
     * 'Field <b>driverPath</b> is only used when {@link #databaseType} is set to {@code DB_TYPE_MSSQL}.<br>
     * The value names the ODBC driver used for MSSQL.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code driver}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     *
     * @return The driver path. An empty return value means no driver path has been provided.
     */
    public PbOptional<OdbcDriverName> getDriverPath() {
        return driverPath;
    }

    /**
     * 'Field <b>server</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is either an ip address or a dns name pointing to the host server to which the
     * database server connection should be established.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code server}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     *
     * @return The server. An empty return value means no server has been provided.
     */
    public PbOptional<String> getServer() {
        return server;
    }

    /**
     * 'Field <b>port</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is used for the server port.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code port}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     *
     * @return The server port. An empty return value means no port has been provided.
     */
    public PbOptional<TcpPort> getPort() {
        return port;
    }

    /**
     * 'Field <b>username</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is used for the login to the database server.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code username}</li>
     * <li>stored only if present</li>
     * </ul>
     * </p>
     *
     * @return The username. An empty return value means no username has been provided.
     */
    public PbOptional<String> getUsername() {
        return username;
    }

    /**
     * 'Field <b>password</b> is optional, sensitive user data and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is used for the login to the database server.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code passwordBase64} (Base64 encoded); a plain {@code password} is still read on restore</li>
     * <li>stored only if present and private data is included</li>
     * </ul>
     * </p>
     *
     * @return The password. An empty return value means no password has been provided.
     */
    public PbOptional<String> getPassword() {
        return password;
    }

    /**
     * 'Field <b>reconnectInterval</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
     * The value is the interval in which we try to reconnect after losing connection.<br>
     * <b>Storing rules:</b>
     * <ul>
     * <li>stored at: {@code reconnectInterval}</li>
     * <li>stored if not default or if defaults are included</li>
     * </ul>
     * </p>
     *
     * @return The reconnectInterval. A default return value means no reconnectInterval has been provided.
     */
    public PbDefaultable<PbDuration> getReconnectInterval() {
        return reconnectInterval;
    }

    /**
     * The database optimize mode.
     *
     * @return The optimizeMode. An empty return value means no optimizeMode has been provided.
     */
    public PbOptional<AnmMonitorModuleDatabaseOptimizeMode> getOptimizeMode() {
        return optimizeMode;
    }

    /**
     * 'Field <b>unknownOptions</b> is a sub-tree to save all key-value pairs that are unknown to us.
     *
     * @return Store containing all unknown properties as StoreLeaves.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Store all values of this {@link DatabaseConnectionConfig} instance in a {@link Store}.
     * <p>
     * All values of {@link #getUnknownOptions()} are always included. This ensures to not discard values which could
     * become known when updating the {@link DatabaseConnectionConfig} implementation.
     * </p>
     *
     * @param includeDefaults whether to include the reconnect interval even if it is set to default.
     * @param includePrivateData whether to include private data, i.e. the password.
     * @return A store containing values that resemble the state of {@code this} {@link DatabaseConnectionConfig} instance.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The type is always written, unlike the other fields. On restore a missing or
        // unrecognised type falls back to the builder default, DB_TYPE_SQLITE.
        storeBuilder.setValue(Values.DATABASE_TYPE.getAddress(), databaseType);

        if (fileLocation.isPresent()) {
            storeBuilder.setValue(Values.FILE_LOCATION.getAddress(), fileLocation.get());
        }

        if (!databaseName.isDefault()) {
            storeBuilder.setValue(Values.DATABASE_NAME.getAddress(), databaseName.get());
        }

        if (driverPath.isPresent()) {
            storeBuilder.setValue(Values.DRIVER_PATH.getAddress(), driverPath.get().getName());
        }

        if (server.isPresent()) {
            storeBuilder.setValue(Values.SERVER.getAddress(), server.get());
        }

        if (port.isPresent()) {
            storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
        }

        if (username.isPresent()) {
            storeBuilder.setValue(Values.USERNAME.getAddress(), username.get());
        }

        // The password is written only under the Base64 key, never under the plain key. Restore
        // still accepts the plain key, so old stores remain readable.
        if (password.isPresent() && includePrivateData) {
            // Base64 is only an encoding, not a protection; this value needs to be treated carefully.
            final String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password.get())),
                    RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }

        // With includeDefaults, a default interval is written as the concrete default value from
        // the xzwo config. After a restore it then reads back as explicitly set, no longer as
        // default.
        if (!(reconnectInterval.isDefault()) || includeDefaults) {
            storeBuilder.setValue(Values.RECONNECT_INTERVAL.getAddress(),
                    reconnectInterval.orDefault(AnmMonitorModuleDatabaseConfig.getReconnectIntervaleDefault()));
        }

        if (optimizeMode.isPresent()) {
            storeBuilder.setValue(Values.OPTIMIZE_MODE.getAddress(), optimizeMode.get());
        }

        // Unknown options are merged last, with overwrite set to true. A key that is both known
        // and present in unknownOptions ends up with the unknown value. restore() keeps this from
        // happening by stripping all known keys.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Create a new builder, which has been initialized with this object's values.
     *
     * @return The new instance of {@link Builder}.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    private int hash;

    /**
     * The fields combined here must match the fields compared in equals(); the cached-hash
     * shortcut in equals() depends on that.
     */
    @Override
    public int hashCode() {
        int result = hash;

        // Zero marks "not yet computed", so the hash is cached lazily. A config whose real hash is
        // 0 is recomputed on every call, which costs time but still gives the same result. The
        // fields are final and the result depends only on them, so a concurrent recomputation
        // writes the same value.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + databaseType.hashCode();
            result = prime * result + fileLocation.hashCode();
            result = prime * result + databaseName.hashCode();
            result = prime * result + driverPath.hashCode();
            result = prime * result + server.hashCode();
            result = prime * result + port.hashCode();
            result = prime * result + username.hashCode();
            result = prime * result + password.hashCode();
            result = prime * result + reconnectInterval.hashCode();
            result = prime * result + optimizeMode.hashCode();
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DatabaseConnectionConfig)) {
            return false;
        }

        final DatabaseConnectionConfig other = (DatabaseConnectionConfig) obj;
        // Compare hashs if both are already set
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!databaseType.equals(other.databaseType)) {
            return false;
        }
        if (!fileLocation.equals(other.fileLocation)) {
            return false;
        }
        if (!databaseName.equals(other.databaseName)) {
            return false;
        }
        if (!driverPath.equals(other.driverPath)) {
            return false;
        }
        if (!server.equals(other.server)) {
            return false;
        }
        if (!port.equals(other.port)) {
            return false;
        }
        if (!username.equals(other.username)) {
            return false;
        }
        if (!password.equals(other.password)) {
            return false;
        }
        if (!reconnectInterval.equals(other.reconnectInterval)) {
            return false;
        }
        if (!optimizeMode.equals(other.optimizeMode)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Including private data seems a very bad idea.
        return store(false, false).toString();
    }

    /**
     * Builder class for {@link DatabaseConnectionConfig}
     */
    public static final class Builder {
        /**
         * Creates a new instance of {@link Builder}.
         *
         * @return The new instance of {@link Builder}.
         */
        public static Builder newInstance() {
            // The new builder holds the defaults listed at DEFAULT_INSTANCE.
            return new Builder();
        }

        /**
         * Creates a new instance of {@link Builder} which has been initialized with all data of {@code source} previously.
         *
         * @param source The object to copy from. Will not be changed in any way.
         * @return The new instance of {@link Builder}.
         */
        public static Builder copyOf(DatabaseConnectionConfig source) {
            // Field references are shared with the source and not copied. The source is immutable,
            // so sharing them is enough.
            final Builder builder = newInstance();

            builder.databaseType = source.databaseType;
            builder.fileLocation = source.fileLocation;
            builder.databaseName = source.databaseName;
            builder.driverPath = source.driverPath;
            builder.server = source.server;
            builder.port = source.port;
            builder.username = source.username;
            builder.password = source.password;
            builder.reconnectInterval = source.reconnectInterval;
            builder.optimizeMode = source.optimizeMode;
            builder.unknownOptions = source.unknownOptions;

            return builder;
        }

        /**
         * restore() never fails because of bad values. Each unreadable field keeps its builder
         * default, and everything not recognised goes to unknownOptions. Only a null store throws.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // DATABASE_TYPE
            final PbOptional<AnmMonitorModuleDatabaseType> databaseType = AnmMonitorModuleDatabaseType
                    .fromString(store.getValue(Values.DATABASE_TYPE.getAddress()));
            // An unrecognised type string is ignored, and the builder default SQLITE is kept.
            if (databaseType.isPresent()) {
                builder.setDatabaseType(databaseType.get());
            }

            // FILE_LOCATION
            final PbOptional<String> fileLocation = store.getValue(Values.FILE_LOCATION.getAddress());
            // A field that is absent from the store is left at the value set by the builder
            // constructor: empty, or default.
            if (fileLocation.isPresent()) {
                builder.setFileLocation(fileLocation);
            }

            // DATABASE_NAME
            final PbOptional<String> databaseName = store.getValue(Values.DATABASE_NAME.getAddress());
            if (databaseName.isPresent()) {
                builder.setDatabaseName(databaseName.get());
            }

            // DRIVER_PATH
            final PbOptional<String> driverPath = store.getValue(Values.DRIVER_PATH.getAddress());
            if (driverPath.isPresent()) {
                // The raw string is handed on as an Optional. OdbcDriverName decides which names
                // it accepts.
                builder.setDriverPath(OdbcDriverName.fromString(driverPath));
            }

            // SERVER
            final PbOptional<String> server = store.getValue(Values.SERVER.getAddress());
            if (server.isPresent()) {
                builder.setServer(server);
            }

            // USERNAME
            final PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
            if (username.isPresent()) {
                builder.setUsername(username);
            }

            // PORT
            final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent()) {
                builder.setPort(port);
            }

            // PASSWORD
            final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
            // The Base64 key takes precedence. The plain key is read only when no Base64 value
            // exists, so a store holding both uses the encoded one.
            if (passwordBase64.isPresent()) {
                try {
                    final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (PbParsingException e) {
                    // A password that can not be decoded is ignored.
                }
            } else {
                // Fall back to the plain password of the older format.
                final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
                if (password.isPresent()) {
                    builder.setPassword(password.get());
                }
            }

            // RECONNECT_INTERVAL
            final PbOptional<Integer> reconnectInterval = store.getValueInt(Values.RECONNECT_INTERVAL.getAddress());
            // The stored integer is kept only if Duration accepts it. A missing or rejected value
            // leaves the interval at default rather than failing the restore.
            if (reconnectInterval.isPresent() && PbDuration.fromInt(reconnectInterval).isPresent()) {
                builder.setReconnectInterval(PbDuration.fromInt(reconnectInterval).get());
            }

            // OPTIMIZE_MODE
            final PbOptional<AnmMonitorModuleDatabaseOptimizeMode> optimizeMode = AnmMonitorModuleDatabaseOptimizeMode
                    .fromString(store.getValue(Values.OPTIMIZE_MODE.getAddress()));
            if (optimizeMode.isPresent()) {
                builder.setOptimizeMode(optimizeMode);
            }

            // unknown_options
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Both the plain PASSWORD key and PASSWORD_BASE_64 are removed. The old plain password
            // is therefore never carried along in unknownOptions and re-written by store().
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        public static Builder fromXzwo(AnmMonitorModuleDatabaseConfig config) {
            final Builder builder = newInstance();

            // A missing type in the xzwo config keeps the builder default, SQLITE.
            if (config.getDatabaseType().isPresent()) {
                builder.setDatabaseType(config.getDatabaseType().get());
            }
            // The xzwo port is converted through TcpPort.fromInt, so a value TcpPort rejects
            // becomes an empty port rather than an error.
            if (config.getPort().isPresent()) {
                builder.setPort(TcpPort.fromInt(config.getPort().get().intValue()));
            }
            // These setters take the xzwo getters' values as they are. Each one checks its
            // argument for null, so a null from the xzwo side throws here.
            return builder.setFileLocation(config.getFileLocation()).setDatabaseName(config.getDatabaseName())
                    .setDriverPath(OdbcDriverName.fromString(config.getDriverPath())).setServer(config.getServer())
                    .setUsername(config.getUsername()).setPassword(config.getPassword())
                    .setReconnectInterval(config.getReconnectInterval()).setOptimizeMode(config.getOptimizeMode())
                    .setUnknownOptions(config.getUnknownOptions());

        }

        public static Builder fromDbOptions(DbOptions options) {
            PbArguments.checkNotNull(options, "options");
            return newInstance().setDatabaseType(AnmMonitorModuleDatabaseType.valueOf(options.getDatabaseType().name()))
                    .setFileLocation(options.getFileLocation()).setDatabaseName(options.getDatabaseName())
                    .setDriverPath(OdbcDriverName.fromString(options.getDriverPath())).setServer(options.getServer())
                    .setPort(options.getPort()).setUsername(options.getUsername()).setPassword(options.getPassword())
                    .setReconnectInterval(options.getReconnectInterval());
        }

        private AnmMonitorModuleDatabaseType databaseType;
        private PbOptional<String> fileLocation;
        private PbDefaultable<String> databaseName;
        private PbOptional<OdbcDriverName> driverPath;
        private PbOptional<String> server;
        private PbOptional<TcpPort> port;
        private PbOptional<String> username;
        private PbOptional<String> password;
        private PbDefaultable<PbDuration> reconnectInterval;
        private PbOptional<AnmMonitorModuleDatabaseOptimizeMode> optimizeMode;
        private PbStore unknownOptions;

        /**
         * Constructor.
         */
        private Builder() {
            databaseType = AnmMonitorModuleDatabaseType.DB_TYPE_SQLITE;
            fileLocation = PbOptional.empty();
            databaseName = PbDefaultable.getDefault();
            driverPath = PbOptional.empty();
            server = PbOptional.empty();
            port = PbOptional.empty();
            username = PbOptional.empty();
            password = PbOptional.empty();
            reconnectInterval = PbDefaultable.getDefault();
            optimizeMode = PbOptional.empty();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Constructor which copies from a existing {@code source}.
         *
         * @param source The object to copy from. Will not be changed in any way.
         * @throws ArgumentNullException if {@code source} is {@code null}.
         */
        private Builder(DatabaseConnectionConfig source) {
            PbArguments.checkNotNull(source, "source");

            unknownOptions = source.unknownOptions;

            databaseType = source.databaseType;
            fileLocation = source.fileLocation;
            databaseName = source.databaseName;
            driverPath = source.driverPath;
            server = source.server;
            username = source.username;
            password = source.password;
            reconnectInterval = source.reconnectInterval;
            optimizeMode = source.optimizeMode;
        }

        /**
         * 'Field <b>databaseType</b> specifies the database type used.<br>
         * The value is the type of database that is used, for storing and reading data.<br>
         * <b>Storing rules:</b>
         * <ul>
         * <li>stored at: {@code type}</li>
         * <li>always stored</li>
         * </ul>
         * </p>
         *
         * @return the database type.
         */
        public AnmMonitorModuleDatabaseType getDatabaseType() {
            return databaseType;
        }

        /**
         * Sets {@link #getDatabaseType()}.
         * </p>
         *
         * @param value the database type.
         * @return {@code this}
         */
        public Builder setDatabaseType(AnmMonitorModuleDatabaseType value) {
            PbArguments.checkNotNull(value, "databaseType");

            databaseType = value;
            return this;
        }



        /**
         * 'Field <b>fileLocation</b> is only used when {@link #databaseType} is set to {@code DB_TYPE_SQLITE}.<br>
         * The value is a path to where the database file is located.<br>
         * <b>Storing rules:</b>
         * <ul>
         * <li>stored at: {@code fileLocation}</li>
         * <li>stored only if present</li>
         * </ul>
         * </p>
         *
         * @return the file location. An empty return value means no file location has been provided.
         */
        public PbOptional<String> getFileLocation() {
            return fileLocation;
        }

        /**
         * Sets {@link #getFileLocation()}.
         * </p>
         *
         * @param value the file location. An empty value means no file location should be provided.
         * @return {@code this}
         */
        public Builder setFileLocation(PbOptional<String> value) {
            // An empty Optional clears the value. The String overload wraps it with Optional.of.
            PbArguments.checkNotNull(value, "fileLocation");

            fileLocation = value;
            return this;
        }

        /**
         * Sets {@link #getFileLocation()}.
         * </p>
         *
         * @param value the file location.
         * @return {@code this}
         */
        public Builder setFileLocation(String value) {
            return setFileLocation(PbOptional.of(value));
        }

        /**
         * 'Field <b>databaseName</b> is mainly used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
         * The value is the actual database name in e.g. mariaDB or sql.<br>
         * <b>Storing rules:</b>
         * <ul>
         * <li>stored at: {@code databaseName}</li>
         * <li>stored only if not default</li>
         * </ul>
         * </p>
         *
         * @return the database name.
         */
        public PbDefaultable<String> getDatabaseName() {
            return databaseName;
        }

        /**
         * Sets {@link #getDatabaseName()}.
         * </p>
         *
         * @param value the database name.
         * @return {@code this}
         */
        public Builder setDatabaseName(PbDefaultable<String> value) {
            PbArguments.checkNotNull(value, "databaseName");

            databaseName = value;
            return this;
        }

        /**
         * Sets {@link #getDatabaseName()}.
         * </p>
         *
         * @param value the database name.
         * @return {@code this}
         */
        public Builder setDatabaseName(String value) {
            // Any explicit name, even one equal to the default, marks the field as not default.
            // store() then writes it.
            return setDatabaseName(PbDefaultable.of(value));
        }

        /**
         * 'Field <b>driverPath</b> is only used when {@link #databaseType} is set to {@code DB_TYPE_MSSQL}.<br>
         * The value names the ODBC driver used for MSSQL.<br>
         * <b>Storing rules:</b>
         * <ul>
         * <li>stored at: {@code driver}</li>
         * <li>stored only if present</li>
         * </ul>
         * </p>
         *
         * @return The driver path. An empty return value means no driver path has been provided.
         */
        public PbOptional<OdbcDriverName> getDriverPath() {
            return driverPath;
        }

        /**
         * Sets {@link #getDriverPath()}.
         * </p>
         *
         * @param value the driver path.
         * @return {@code this}
         */
        public Builder setDriverPath(PbOptional<OdbcDriverName> value) {
            PbArguments.checkNotNull(value, "driverPath");

            driverPath = value;
            return this;
        }

        /**
         * Sets {@link #getDriverPath()}.
         * </p>
         *
         * @param value the driver path.
         * @return {@code this}
         */
        public Builder setDriverPath(OdbcDriverName value) {
            return setDriverPath(PbOptional.of(value));
        }

        /**
         * 'Field <b>server</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
         * The value is either an ip address or a dns name pointing to the host server to which the
         * database server connection should be established.<br>
         * <b>Storing rules:</b>
         * <ul>
         * <li>stored at: {@code server}</li>
         * <li>stored only if present</li>
         * </ul>
         * </p>
         *
         * @return The server. An empty return value means no server has been provided.
         */
        public PbOptional<String> getServer() {
            return server;
        }

        /**
         * Sets {@link #getServer()}.
         * </p>
         *
         * @param value the server.
         * @return {@code this}
         */
        public Builder setServer(PbOptional<String> value) {
            PbArguments.checkNotNull(value, "server");

            server = value;
            return this;
        }

        /**
         * Sets {@link #getServer()}.
         * </p>
         *
         * @param value the server.
         * @return {@code this}
         */
        public Builder setServer(String value) {
            return setServer(PbOptional.of(value));
        }

        /**
         * 'Field <b>port</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
         * The value is used for the server port.<br>
         * <b>Storing rules:</b>
         * <ul>
         * <li>stored at: {@code port}</li>
         * <li>stored only if present</li>
         * </ul>
         * </p>
         *
         * @return The server port. An empty return value means no port has been provided.
         */
        public PbOptional<TcpPort> getPort() {
            return port;
        }

        /**
         * Sets {@link #getPort()}.
         * </p>
         *
         * @param value the server port.
         * @return {@code this}
         */
        public Builder setPort(PbOptional<TcpPort> value) {
            PbArguments.checkNotNull(value, "port");

            port = value;
            return this;
        }

        /**
         * Sets {@link #getPort()}.
         * </p>
         *
         * @param value the server port.
         * @return {@code this}
         */
        public Builder setPort(TcpPort value) {
            return setPort(PbOptional.of(value));
        }

        /**
         * 'Field <b>username</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
         * The value is used for the login to the database server.<br>
         * <b>Storing rules:</b>
         * <ul>
         * <li>stored at: {@code username}</li>
         * <li>stored only if present</li>
         * </ul>
         * </p>
         *
         * @return The username. An empty return value means no username has been provided.
         */
        public PbOptional<String> getUsername() {
            return username;
        }

        /**
         * Sets {@link #getUsername()}.
         * </p>
         *
         * @param value the username.
         * @return {@code this}
         */
        public Builder setUsername(PbOptional<String> value) {
            PbArguments.checkNotNull(value, "username");

            username = value;
            return this;
        }

        /**
         * Sets {@link #getUsername()}.
         * </p>
         *
         * @param value the username.
         * @return {@code this}
         */
        public Builder setUsername(String value) {
            return setUsername(PbOptional.of(value));
        }

        /**
         * 'Field <b>password</b> is optional, sensitive user data and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
         * The value is used for the login to the database server.<br>
         * <b>Storing rules:</b>
         * <ul>
         * <li>stored at: {@code passwordBase64} (Base64 encoded); a plain {@code password} is still read on restore</li>
         * <li>stored only if present and private data is included</li>
         * </ul>
         * </p>
         *
         * @return The password. An empty return value means no password has been provided.
         */
        public PbOptional<String> getPassword() {
            return password;
        }

        /**
         * Sets {@link #getPassword()}.
         * </p>
         *
         * @param value the password.
         * @return {@code this}
         */
        public Builder setPassword(PbOptional<String> value) {
            PbArguments.checkNotNull(value, "password");

            password = value;
            return this;
        }

        /**
         * Sets {@link #getPassword()}.
         * </p>
         *
         * @param value the password.
         * @return {@code this}
         */
        public Builder setPassword(String value) {
            return setPassword(PbOptional.of(value));
        }

        /**
         * 'Field <b>reconnectInterval</b> is optional and only used when {@link #databaseType} is different from {@code DB_TYPE_SQLITE}.<br>
         * The value is the interval in which we try to reconnect after losing connection.<br>
         * <b>Storing rules:</b>
         * <ul>
         * <li>stored at: {@code reconnectInterval}</li>
         * <li>stored if not default or if defaults are included</li>
         * </ul>
         * </p>
         *
         * @return The reconnectInterval. A default return value means no reconnectInterval has been provided.
         */
        public PbDefaultable<PbDuration> getReconnectInterval() {
            return reconnectInterval;
        }

        /**
         * Sets {@link #getReconnectInterval()}.
         * </p>
         *
         * @param value the reconnectInterval.
         * @return {@code this}
         */
        public Builder setReconnectInterval(PbDefaultable<PbDuration> value) {
            PbArguments.checkNotNull(value, "reconnectInterval");

            reconnectInterval = value;
            return this;
        }

        /**
         * Sets {@link #getReconnectInterval()}.
         * </p>
         *
         * @param value the reconnectInterval.
         * @return {@code this}
         */
        public Builder setReconnectInterval(PbDuration value) {
            return setReconnectInterval(PbDefaultable.of(value));
        }

        /**
         * The database optimize mode.
         *
         * @return The optimizeMode. An empty return value means no optimizeMode has been provided.
         */
        public PbOptional<AnmMonitorModuleDatabaseOptimizeMode> getOptimizeMode() {
            return optimizeMode;
        }

        /**
         * Sets {@link #getOptimizeMode()}.
         * </p>
         *
         * @param value the optimizeMode.
         * @return {@code this}
         */
        public Builder setOptimizeMode(PbOptional<AnmMonitorModuleDatabaseOptimizeMode> value) {
            PbArguments.checkNotNull(value, "optimizeMode");

            optimizeMode = value;
            return this;
        }

        /**
         * Sets {@link #getOptimizeMode()}.
         * </p>
         *
         * @param value the optimizeMode.
         * @return {@code this}
         */
        public Builder setOptimizeMode(AnmMonitorModuleDatabaseOptimizeMode value) {
            return setOptimizeMode(PbOptional.of(value));
        }

        /**
         * 'Field <b>unknownOptions</b> is a sub-tree to save all key-value pairs that are unknown to us.
         *
         * @return Store containing all unknown properties as StoreLeaves.
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets {@link #getUnknownOptions()}.
         * </p>
         *
         * @param value the unknown config values.
         * @return {@code this}
         * @throws ArgumentNullException if {@code value} is {@code null}.
         */
        public Builder setUnknownOptions(PbStore value) {
            PbArguments.checkNotNull(value, "unknownOptions");

            unknownOptions = value;
            return this;
        }

        /**
         * Builds a new {@link DatabaseConnectionConfig} object, containing all values that have previously been set.
         *
         * @return The new {@link DatabaseConnectionConfig} object, never {@code null}.
         */
        public DatabaseConnectionConfig build() {
            // build() does no cross-field validation. Fields that do not apply to the chosen type
            // are kept and stored as well.
            return new DatabaseConnectionConfig(this);
        }


        /**
         * Store all values of this builder in a {@link Store}, see {@link DatabaseConnectionConfig#store(boolean, boolean)}.
         *
         * @param includeDefaults whether to include the reconnect interval even if it is set to default.
         * @param includePrivateData whether to include private data, i.e. the password.
         * @return A store containing values that resemble the state of the {@link DatabaseConnectionConfig} built from {@code this}.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            // A fresh config is built on each call. The builder's store, hashCode, equals and
            // toString therefore always reflect the current setter state.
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

            final Builder other = (Builder) obj;
            // Equality is decided by comparing the configs built from each builder, so two
            // builders are equal exactly when their built configs are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
