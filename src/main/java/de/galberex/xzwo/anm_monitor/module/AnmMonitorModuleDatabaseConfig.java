/*
 * Holds the options of one monitor database as an immutable object, made and changed through
 * Builder and written to or read from a PbStore under the keys listed in Values. restore() reads
 * each known key into a fresh builder and keeps every other entry of the store as unknown options,
 * which store() merges in after the known fields. Most fields are optional and written only when
 * present; databaseName and reconnectInterval are defaultable, and only reconnectInterval is
 * written at its default, when includeDefaults is set. The password is written only when private
 * data is asked for, yet it takes part in equals and hashCode.
 */
package de.galberex.xzwo.anm_monitor.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable options of a database the monitor module writes its call history or event log to:
 * the engine, where a file database lies or which server, database and credentials a server
 * database is reached with, how often a lost connection is retried and how the database is
 * maintained. The password is private data.
 */
public final class AnmMonitorModuleDatabaseConfig {

    /**
     * Made from a fresh builder, so every optional field is empty, databaseName and
     * reconnectInterval hold the default marker and unknown options are the empty store. Static
     * fields initialize in textual order and this one is declared first, so its construction must
     * keep from reading the constants declared below it.
     */
    private static final AnmMonitorModuleDatabaseConfig DEFAULT_INSTANCE = new AnmMonitorModuleDatabaseConfig(Builder.newInstance());

    /**
     * Every caller gets this same object; newBuilder() on it starts a builder from all defaults.
     */
    public static AnmMonitorModuleDatabaseConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore followed by build.
     */
    public static AnmMonitorModuleDatabaseConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The database name depends on what the database holds, so there is one default per use.
     */
    private static final String DATABASE_NAME_CALLHISTORY_DEFAULT = "callhistory";

    /**
     * Neither database name default is written by store(); the getters below are the only way
     * these constants leave this class.
     */
    private static final String DATABASE_NAME_EVENTLOG_DEFAULT = "eventlog";

    /**
     * The interval, in seconds, after which a lost database connection is tried again.
     */
    private static final PbDuration RECONNECT_INTERVALE_DEFAULT = PbDuration.valueOf(60);

    public static String getDatabaseNameCallhistoryDefault() {
        return DATABASE_NAME_CALLHISTORY_DEFAULT;
    }

    public static String getDatabaseNameEventlogDefault() {
        return DATABASE_NAME_EVENTLOG_DEFAULT;
    }

    /**
     * store() falls back to this value when includeDefaults is set and no interval was chosen.
     */
    public static PbDuration getReconnectIntervaleDefault() {
        return RECONNECT_INTERVALE_DEFAULT;
    }

    /**
     * Each constant's text is the store key of one field. restore() deletes every one of these
     * keys from the unknown options, so if a text is changed, stores written under the old key
     * keep that value as an unknown option and write it back unread.
     */
    public enum Values implements PbStoreField {
        DATABASE_TYPE("databaseType"),
        FILE_LOCATION("fileLocation"),
        DATABASE_NAME("databaseName"),
        DRIVER_PATH("driverPath"),
        SERVER("server"),
        PORT("port"),
        USERNAME("username"),
        PASSWORD("password"),
        RECONNECT_INTERVAL("reconnectInterval"),
        OPTIMIZE_MODE("optimizeMode");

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
         * Stores declares no constants, so the loop over it in restore() deletes nothing and this
         * constructor never runs.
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
     * Mutable counterpart of the config; each setter checks its argument for null, replaces one
     * field and returns this so calls can be chained, and build() may be called any number of
     * times.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The new builder starts with the source's field values; since the source's fields are
         * final, later setter calls on the builder leave the source unchanged.
         */
        public static Builder copyOf(final AnmMonitorModuleDatabaseConfig source) {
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

            // A builder over the whole input store; the loops below delete the known addresses,
            // leaving only entries this class does not read.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Deletion happens for every known key whether or not its value parses: a databaseType
            // of bogus is removed here, left empty by the parse below, and so is neither kept as
            // an unknown option nor written back by store().
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            final PbOptional<AnmMonitorModuleDatabaseType> databaseType = AnmMonitorModuleDatabaseType.fromString(store.getValue(Values.DATABASE_TYPE.getAddress()));
            if ( databaseType.isPresent() ) {
                builder.setDatabaseType(databaseType.get());
            }

            final PbOptional<String> fileLocation = store.getValue(Values.FILE_LOCATION.getAddress());
            if ( fileLocation.isPresent() ) {
                builder.setFileLocation(fileLocation.get());
            }

            final PbOptional<String> databaseName = store.getValue(Values.DATABASE_NAME.getAddress());
            if ( databaseName.isPresent() ) {
                builder.setDatabaseName(databaseName.get());
            }

            final PbOptional<String> driverPath = store.getValue(Values.DRIVER_PATH.getAddress());
            if ( driverPath.isPresent() ) {
                builder.setDriverPath(driverPath.get());
            }

            final PbOptional<String> server = store.getValue(Values.SERVER.getAddress());
            if ( server.isPresent() ) {
                builder.setServer(server.get());
            }

            final PbOptional<Integer> port = store.getValueInt(Values.PORT.getAddress());
            if ( port.isPresent() ) {
                builder.setPort(port.get());
            }

            final PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
            if ( username.isPresent() ) {
                builder.setUsername(username.get());
            }

            final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
            if ( password.isPresent() ) {
                builder.setPassword(password.get());
            }

            // A stored interval is set through setReconnectInterval(PbDuration), which wraps it
            // with PbDefaultable.of in place of the PbDefaultable.getDefault() marker the builder
            // starts with, even when the stored number is 60.
            final PbOptional<PbDuration> reconnectInterval = PbDuration.fromInt(store.getValueInt(Values.RECONNECT_INTERVAL.getAddress()));
            if ( reconnectInterval.isPresent() ) {
                builder.setReconnectInterval(reconnectInterval.get());
            }

            final PbOptional<AnmMonitorModuleDatabaseOptimizeMode> optimizeMode = AnmMonitorModuleDatabaseOptimizeMode.fromString(store.getValue(Values.OPTIMIZE_MODE.getAddress()));
            if ( optimizeMode.isPresent() ) {
                builder.setOptimizeMode(optimizeMode.get());
            }

            // Set after the known fields, from the store with the known keys deleted; it replaces
            // the builder's empty unknown options.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Initial values: every optional field empty and both defaultable fields at the default
         * marker, the state getDefaultInstance() is built from.
         */
        private PbOptional<AnmMonitorModuleDatabaseType> databaseType = PbOptional.empty();
        private PbOptional<String> fileLocation = PbOptional.empty();
        /**
         * databaseName and reconnectInterval use PbDefaultable so store() can tell, through
         * isDefault, a field never set from one set explicitly.
         */
        private PbDefaultable<String> databaseName = PbDefaultable.getDefault();
        private PbOptional<String> driverPath = PbOptional.empty();
        private PbOptional<String> server = PbOptional.empty();
        private PbOptional<Integer> port = PbOptional.empty();
        private PbOptional<String> username = PbOptional.empty();
        private PbOptional<String> password = PbOptional.empty();
        private PbDefaultable<PbDuration> reconnectInterval = PbDefaultable.getDefault();
        private PbOptional<AnmMonitorModuleDatabaseOptimizeMode> optimizeMode = PbOptional.empty();
        /**
         * Entries of a restored store that no known field claimed; the empty store for a builder
         * that was not restored.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final AnmMonitorModuleDatabaseConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.databaseType = source.databaseType;
            this.fileLocation = source.fileLocation;
            this.databaseName = source.databaseName;
            this.driverPath = source.driverPath;
            this.server = source.server;
            this.port = source.port;
            this.username = source.username;
            this.password = source.password;
            this.reconnectInterval = source.reconnectInterval;
            this.optimizeMode = source.optimizeMode;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<AnmMonitorModuleDatabaseType> getDatabaseType() {
            return this.databaseType;
        }

        /**
         * Takes the wrapper itself, so PbOptional.empty() clears the database type; a null wrapper
         * is rejected by checkNotNull.
         */
        public Builder setDatabaseType(final PbOptional<AnmMonitorModuleDatabaseType> databaseType) {
            PbArguments.checkNotNull(databaseType, "databaseType");
            this.databaseType = databaseType;
            return this;
        }

        /**
         * Convenience form that wraps the value with PbOptional.of; the other plain-value setters
         * below follow the same pattern.
         */
        public Builder setDatabaseType(final AnmMonitorModuleDatabaseType databaseType) {
            return setDatabaseType(PbOptional.of(databaseType));
        }

        public PbOptional<String> getFileLocation() {
            return this.fileLocation;
        }

        public Builder setFileLocation(final PbOptional<String> fileLocation) {
            PbArguments.checkNotNull(fileLocation, "fileLocation");
            this.fileLocation = fileLocation;
            return this;
        }

        public Builder setFileLocation(final String fileLocation) {
            return setFileLocation(PbOptional.of(fileLocation));
        }

        public PbDefaultable<String> getDatabaseName() {
            return this.databaseName;
        }

        /**
         * Passing PbDefaultable.getDefault() returns the name to the default marker, so store()
         * stops writing it.
         */
        public Builder setDatabaseName(final PbDefaultable<String> databaseName) {
            PbArguments.checkNotNull(databaseName, "databaseName");
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseName(final String databaseName) {
            return setDatabaseName(PbDefaultable.of(databaseName));
        }

        public PbOptional<String> getDriverPath() {
            return this.driverPath;
        }

        public Builder setDriverPath(final PbOptional<String> driverPath) {
            PbArguments.checkNotNull(driverPath, "driverPath");
            this.driverPath = driverPath;
            return this;
        }

        public Builder setDriverPath(final String driverPath) {
            return setDriverPath(PbOptional.of(driverPath));
        }

        public PbOptional<String> getServer() {
            return this.server;
        }

        public Builder setServer(final PbOptional<String> server) {
            PbArguments.checkNotNull(server, "server");
            this.server = server;
            return this;
        }

        public Builder setServer(final String server) {
            return setServer(PbOptional.of(server));
        }

        public PbOptional<Integer> getPort() {
            return this.port;
        }

        public Builder setPort(final PbOptional<Integer> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(final Integer port) {
            return setPort(PbOptional.of(port));
        }

        /**
         * The int form boxes the value and goes through the other overloads, so setPort(1000) ends
         * as PbOptional.of of the Integer 1000.
         */
        public Builder setPort(final int port) {
            return setPort(Integer.valueOf(port));
        }

        public PbOptional<String> getUsername() {
            return this.username;
        }

        public Builder setUsername(final PbOptional<String> username) {
            PbArguments.checkNotNull(username, "username");
            this.username = username;
            return this;
        }

        public Builder setUsername(final String username) {
            return setUsername(PbOptional.of(username));
        }

        public PbOptional<String> getPassword() {
            return this.password;
        }

        /**
         * store() writes whatever is set here only when called with includePrivateData true;
         * PbOptional.empty() removes the password.
         */
        public Builder setPassword(final PbOptional<String> password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public Builder setPassword(final String password) {
            return setPassword(PbOptional.of(password));
        }

        public PbDefaultable<PbDuration> getReconnectInterval() {
            return this.reconnectInterval;
        }

        /**
         * PbDefaultable.getDefault() resets the interval so that store() writes it only with
         * includeDefaults, using the default.
         */
        public Builder setReconnectInterval(final PbDefaultable<PbDuration> reconnectInterval) {
            PbArguments.checkNotNull(reconnectInterval, "reconnectInterval");
            this.reconnectInterval = reconnectInterval;
            return this;
        }

        public Builder setReconnectInterval(final PbDuration reconnectInterval) {
            return setReconnectInterval(PbDefaultable.of(reconnectInterval));
        }

        public PbOptional<AnmMonitorModuleDatabaseOptimizeMode> getOptimizeMode() {
            return this.optimizeMode;
        }

        public Builder setOptimizeMode(final PbOptional<AnmMonitorModuleDatabaseOptimizeMode> optimizeMode) {
            PbArguments.checkNotNull(optimizeMode, "optimizeMode");
            this.optimizeMode = optimizeMode;
            return this;
        }

        public Builder setOptimizeMode(final AnmMonitorModuleDatabaseOptimizeMode optimizeMode) {
            return setOptimizeMode(PbOptional.of(optimizeMode));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the unknown options as a whole; store() merges them in after the known fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new immutable config from the current fields; setter calls made
         * afterwards do not change configs already built.
         */
        public AnmMonitorModuleDatabaseConfig build() {
            return new AnmMonitorModuleDatabaseConfig(this);
        }

        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * Leaves out private data, as store(boolean) on the config does.
         */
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

        /**
         * Two distinct builders are equal when the configs they build are equal; a builder is
         * never equal to a config, only to another Builder.
         */
        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * These option fields are final and set once by the constructor, so a config's options do not
     * change after build().
     */
    private final PbOptional<AnmMonitorModuleDatabaseType> databaseType;
    private final PbOptional<String> fileLocation;
    private final PbDefaultable<String> databaseName;
    private final PbOptional<String> driverPath;
    private final PbOptional<String> server;
    private final PbOptional<Integer> port;
    private final PbOptional<String> username;
    private final PbOptional<String> password;
    private final PbDefaultable<PbDuration> reconnectInterval;
    private final PbOptional<AnmMonitorModuleDatabaseOptimizeMode> optimizeMode;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Copies the builder's current field values; the builder stays usable and later changes to it
     * do not reach this config.
     */
    private AnmMonitorModuleDatabaseConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.databaseType = builder.databaseType;
        this.fileLocation = builder.fileLocation;
        this.databaseName = builder.databaseName;
        this.driverPath = builder.driverPath;
        this.server = builder.server;
        this.port = builder.port;
        this.username = builder.username;
        this.password = builder.password;
        this.reconnectInterval = builder.reconnectInterval;
        this.optimizeMode = builder.optimizeMode;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<AnmMonitorModuleDatabaseType> getDatabaseType() {
        return this.databaseType;
    }

    public PbOptional<String> getFileLocation() {
        return this.fileLocation;
    }

    public PbDefaultable<String> getDatabaseName() {
        return this.databaseName;
    }

    public PbOptional<String> getDriverPath() {
        return this.driverPath;
    }

    public PbOptional<String> getServer() {
        return this.server;
    }

    public PbOptional<Integer> getPort() {
        return this.port;
    }

    public PbOptional<String> getUsername() {
        return this.username;
    }

    /**
     * The getter returns the password even though store(boolean) and toString leave it out.
     */
    public PbOptional<String> getPassword() {
        return this.password;
    }

    public PbDefaultable<PbDuration> getReconnectInterval() {
        return this.reconnectInterval;
    }

    public PbOptional<AnmMonitorModuleDatabaseOptimizeMode> getOptimizeMode() {
        return this.optimizeMode;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        // Starts from an empty store; known fields are written first and the unknown options
        // merged in afterwards.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The type is written as its toString text, the text fromString matches when the store is
        // restored.
        if ( this.databaseType.isPresent() ) {
            storeBuilder.setValue(Values.DATABASE_TYPE.getAddress(), this.databaseType.get().toString());
        }

        if ( this.fileLocation.isPresent() ) {
            storeBuilder.setValue(Values.FILE_LOCATION.getAddress(), this.fileLocation.get());
        }

        // includeDefaults has no effect here, unlike for reconnectInterval: a name at the default
        // marker is never written, so restoring that store leaves it at default again.
        if ( !this.databaseName.isDefault() ) {
            storeBuilder.setValue(Values.DATABASE_NAME.getAddress(), this.databaseName.get());
        }

        if ( this.driverPath.isPresent() ) {
            storeBuilder.setValue(Values.DRIVER_PATH.getAddress(), this.driverPath.get());
        }

        if ( this.server.isPresent() ) {
            storeBuilder.setValue(Values.SERVER.getAddress(), this.server.get());
        }

        // Written with setValueInt, matching the getValueInt used by restore().
        if ( this.port.isPresent() ) {
            storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.get().intValue());
        }

        if ( this.username.isPresent() ) {
            storeBuilder.setValue(Values.USERNAME.getAddress(), this.username.get());
        }

        // Both conditions must hold; with includePrivateData false a set password is left out and
        // a later restore of that store has no password.
        if ( this.password.isPresent() && includePrivateData ) {
            storeBuilder.setValue(Values.PASSWORD.getAddress(), this.password.get());
        }

        // Written when set explicitly or when includeDefaults asks for defaults, with orDefault
        // supplying the 60-second default in the second case. At the default marker, store(true)
        // writes 60 and store(false) writes nothing; a set value of 30 is written by both.
        if ( ( !this.reconnectInterval.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.RECONNECT_INTERVAL.getAddress(), this.reconnectInterval.orDefault(getReconnectIntervaleDefault()).intValue());
        }

        if ( this.optimizeMode.isPresent() ) {
            storeBuilder.setValue(Values.OPTIMIZE_MODE.getAddress(), this.optimizeMode.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Private data is left out, so the password is never written by this form.
     */
    public PbStore store(final boolean includeDefaults) {
        return store(includeDefaults, false);
    }

    /**
     * Starts a builder from this config's values; build() on it without changes gives a config
     * equal to this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The hash combines every field, password and unknown options included, with the prime 31 in
     * declaration order, starting from 1: after the first step result is 31 * 1 plus the
     * databaseType hash. It is cached in hash after the first computation.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        // A computed value of 0 cannot be told from not computed, so such a config recomputes its
        // hash on every call; the result is the same each time.
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.databaseType.hashCode();
            result = prime * result + this.fileLocation.hashCode();
            result = prime * result + this.databaseName.hashCode();
            result = prime * result + this.driverPath.hashCode();
            result = prime * result + this.server.hashCode();
            result = prime * result + this.port.hashCode();
            result = prime * result + this.username.hashCode();
            result = prime * result + this.password.hashCode();
            result = prime * result + this.reconnectInterval.hashCode();
            result = prime * result + this.optimizeMode.hashCode();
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
        if ( !(obj instanceof AnmMonitorModuleDatabaseConfig) ) {
            return false;
        }
        final AnmMonitorModuleDatabaseConfig other = (AnmMonitorModuleDatabaseConfig) obj;
        // A quick exit: equal configs have equal hashes, so two cached, different hashes prove
        // inequality. The check is skipped while either hash is still 0.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // The fields are then compared one by one in the order hashCode uses.
        if ( !this.databaseType.equals(other.databaseType) ) {
            return false;
        }
        if ( !this.fileLocation.equals(other.fileLocation) ) {
            return false;
        }
        if ( !this.databaseName.equals(other.databaseName) ) {
            return false;
        }
        if ( !this.driverPath.equals(other.driverPath) ) {
            return false;
        }
        if ( !this.server.equals(other.server) ) {
            return false;
        }
        if ( !this.port.equals(other.port) ) {
            return false;
        }
        if ( !this.username.equals(other.username) ) {
            return false;
        }
        // The password takes part in equality although the default text form leaves it out, so two
        // configs can print the same and still be unequal.
        if ( !this.password.equals(other.password) ) {
            return false;
        }
        if ( !this.reconnectInterval.equals(other.reconnectInterval) ) {
            return false;
        }
        if ( !this.optimizeMode.equals(other.optimizeMode) ) {
            return false;
        }
        // Unknown options count too, so two configs with the same known fields but different
        // unread store entries are unequal.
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
