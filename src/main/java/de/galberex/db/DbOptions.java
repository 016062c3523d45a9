/*
 * Holds an immutable set of database connection settings and converts it to and from a PbStore
 * key-value tree. Builder is the only way to create instances: newInstance starts from SQLite with
 * every other field empty or default, copyOf and newBuilder copy an existing instance, and restore
 * reads a store field by field. store writes the fields back under the addresses in Values,
 * skipping empty and default ones, then merges the keys restore did not recognize, so unknown
 * settings survive a restore-then-store round trip. The password is written only as Base64, and
 * only when private data is requested.
 */
package de.galberex.db;

import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.xzwo.db.DbOptimizeMode;

public final class DbOptions {

	/**
	 * Default database names, exposed through the static getters below. databaseName stays default
	 * until a caller sets one, so this class never substitutes any of these names itself.
	 */
	private static final String DEFAULT_DATABASE_NAME_EVENTLOG = "anynodeEvents";

	private static final String DEFAULT_DATABASE_NAME_CALLHISTORY = "anynodeCallHistory";

	/**
	 * Lower-case variants of the two names above, offered separately for PostgreSQL; callers
	 * choose between the two forms.
	 */
	private static final String DEFAULT_DATABASE_NAME_EVENTLOG_PSSQL = "anynodeevents";

	private static final String DEFAULT_DATABASE_NAME_CALLHISTORY_PSSQL = "anynodecallhistory";

	private static final String DEFAULT_DATABASE_NAME_MESSAGEHISTORY = "anynodeMessages";

	/**
	 * Returned by getReconnectIntervaleDefault. store writes it in place of an unset reconnect
	 * interval when includeDefaults is true.
	 */
	private static final PbDuration NEOTEL_DB_RECONNECT_INTERVAL_DEFAULT = PbDuration.valueOf(30);

	/**
	 * Built during class initialization from an empty Builder, so it has type DB_TYPE_SQLITE and
	 * every other field empty or default. Every caller of getDefaultInstance gets this same
	 * instance.
	 */
	private static final DbOptions NEOTEL_DB_OPTIONS_DEFAULT = Builder.newInstance().build();

	public static PbDuration getReconnectIntervaleDefault() {
		return NEOTEL_DB_RECONNECT_INTERVAL_DEFAULT;
	}

	public static DbOptions getDefaultInstance() {
		return NEOTEL_DB_OPTIONS_DEFAULT;
	}

	public static String getDatabaseNameEventlogDefault() {
		return DEFAULT_DATABASE_NAME_EVENTLOG;
	}

	public static String getDatabaseNameCallhistoryDefault() {
		return DEFAULT_DATABASE_NAME_CALLHISTORY;
	}

	public static String getDatabaseNameEventlogPssqlDefault() {
		return DEFAULT_DATABASE_NAME_EVENTLOG_PSSQL;
	}

	public static String getDatabaseNameCallhistoryPssqlDefault() {
		return DEFAULT_DATABASE_NAME_CALLHISTORY_PSSQL;
	}

	public static String getDefaultDatabaseNameMessageHistory() {
		return DEFAULT_DATABASE_NAME_MESSAGEHISTORY;
	}

	/**
	 * Shorthand for Builder.restore followed by build. See restore for how each key is read and
	 * which keys become unknown options.
	 */
	public static DbOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Addresses of the scalar keys this class reads and writes. restore deletes every constant
	 * here from the copy that becomes unknownOptions, so adding a constant makes its key known and
	 * also removes it from the pass-through set.
	 */
	public enum Values implements PbStoreField {

		DATABASE_TYPE("type"),

		FILE_LOCATION("fileLocation"),

		DATABASE_NAME("databaseName"),

		DRIVER_PATH("driver"),

		SERVER("server"),

		PORT("port"),

		USERNAME("username"),

		PASSWORD_BASE_64("passwordBase64"),

		/**
		 * restore reads this key only when passwordBase64 is absent. store never writes it, so a
		 * plain password from the input is written back as passwordBase64 by the next store that
		 * includes private data.
		 */
		PASSWORD("password"),

		RECONNECT_INTERVAL("reconnectInterval"),

		OPTIMIZE_MODE("optimizeMode"),

		ADDITIONAL_CONNECT_PARAMS("additionalConnectParams");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			// Converted once per constant at enum initialization, so getAddress returns the same
			// address object on every call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Addresses of nested sub-stores. restore deletes each of them from the unknown-options copy,
	 * just as it does for Values.
	 */
	public enum Stores implements PbStoreField {
		;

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

	private final DbType databaseType;

	private final PbOptional<String> fileLocation;

	/**
	 * PbDefaultable rather than PbOptional: the default state means no name was chosen, and store
	 * then omits the key even when includeDefaults is true.
	 */
	private final PbDefaultable<String> databaseName;

	private final PbOptional<String> driverPath;

	private final PbOptional<String> server;

	private final PbOptional<TcpPort> port;

	private final PbOptional<String> username;

	private final PbOptional<String> password;

	/**
	 * The default state means unset. store writes getReconnectIntervaleDefault in its place only
	 * when includeDefaults is true.
	 */
	private final PbDefaultable<PbDuration> reconnectInterval;

	private final PbOptional<DbOptimizeMode> optimizeMode;

	private final PbOptional<String> additionalConnectParams;

	/**
	 * Keys found by restore that are not addresses in Values or Stores. store merges them in after
	 * the known fields so they are written back.
	 */
	private final PbStore unknownOptions;

	/**
	 * Lazily cached result of hashCode, where 0 means not yet computed, so a real hash of 0 is
	 * recomputed on every call. Concurrent callers can only repeat the same computation, because
	 * every input is final.
	 */
	private int hash;

	/**
	 * Copies the builder's references as they are. The null checks in each Builder setter are what
	 * keep every field here non-null.
	 */
	private DbOptions(final Builder builder) {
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
		this.additionalConnectParams = builder.additionalConnectParams;
		this.unknownOptions = builder.unknownOptions;
	}

	public DbType getDatabaseType() {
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

	public PbOptional<TcpPort> getPort() {
		return this.port;
	}

	public PbOptional<String> getUsername() {
		return this.username;
	}

	public PbOptional<String> getPassword() {
		return this.password;
	}

	public PbDefaultable<PbDuration> getReconnectInterval() {
		return this.reconnectInterval;
	}

	public PbOptional<DbOptimizeMode> getOptimizeMode() {
		return this.optimizeMode;
	}

	public PbOptional<String> getAdditionalConnectParams() {
		return this.additionalConnectParams;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * Serializes to a new store. Only the reconnect interval honours includeDefaults; the database
	 * name is left out whenever it is default, and empty optionals are always left out. Example:
	 * store(false, false) on getDefaultInstance gives just the type key, and store(true, false)
	 * adds reconnectInterval with the 30 default.
	 */
	public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The type is always written, even when it equals the builder's SQLite default.
		storeBuilder.setValue(Values.DATABASE_TYPE.getAddress(), this.databaseType);
		if (this.fileLocation.isPresent()) {
			storeBuilder.setValue(Values.FILE_LOCATION.getAddress(), this.fileLocation.get());
		}
		if (!this.databaseName.isDefault()) {
			storeBuilder.setValue(Values.DATABASE_NAME.getAddress(), this.databaseName.get());
		}
		if (this.driverPath.isPresent()) {
			storeBuilder.setValue(Values.DRIVER_PATH.getAddress(), this.driverPath.get());
		}
		if (this.server.isPresent()) {
			storeBuilder.setValue(Values.SERVER.getAddress(), this.server.get());
		}
		if (this.port.isPresent()) {
			// Stored as a plain int, so restore can read it back with getValueInt and
			// TcpPort.fromInt.
			storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.get().intValue());
		}
		if (this.username.isPresent()) {
			storeBuilder.setValue(Values.USERNAME.getAddress(), this.username.get());
		}
		// Both conditions are needed. With includePrivateData false the password is left out
		// entirely, which keeps it out of toString. The text is encoded to UTF-8 and then to
		// Base64, the reverse of the decoding in restore.
		if (this.password.isPresent() && includePrivateData) {
			final String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.password.get())), RfcBaseEncoding.BASE64);
			storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
		}
		if (!this.reconnectInterval.isDefault() || includeDefaults) {
			// orDefault substitutes the 30 default only when the interval is default, and that
			// case reaches this line only because includeDefaults is true.
			storeBuilder.setValue(Values.RECONNECT_INTERVAL.getAddress(), this.reconnectInterval.orDefault(getReconnectIntervaleDefault()));
		}
		if (this.optimizeMode.isPresent()) {
			storeBuilder.setValue(Values.OPTIMIZE_MODE.getAddress(), this.optimizeMode.get());
		}
		if (this.additionalConnectParams.isPresent()) {
			storeBuilder.setValue(Values.ADDITIONAL_CONNECT_PARAMS.getAddress(), this.additionalConnectParams.get());
		}
		// Merged last, after every known key is set. restore removes all Values addresses from
		// unknownOptions, so for a restored instance the two sets of keys do not overlap.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * Returns a Builder preloaded with this instance's field objects. Changing the builder leaves
	 * this instance as it is.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Uses the cached value when it is non-zero. Otherwise it combines every field in
		// declaration order with the usual multiply-by-31 scheme and caches the result.
		int result = this.hash;
		if (result == 0) {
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
			result = prime * result + this.additionalConnectParams.hashCode();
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
		if (!(obj instanceof DbOptions)) {
			return false;
		}
		final DbOptions other = (DbOptions) obj;
		// Early exit: when both hashes are already cached and differ, the objects cannot be equal,
		// so the field comparisons are skipped. An uncached hash of 0 never triggers this.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		// Compares every field, including the password and unknownOptions, so two instances that
		// print the same through toString can still be unequal.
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
	public String toString() {
		// Leaves out defaults and private data, so the password never appears in the text.
		return store(false, false).toString();
	}

	/**
	 * Mutable collector for DbOptions fields. Each setter null-checks its argument and returns
	 * this for chaining. The plain-value overloads wrap their argument in PbOptional.of or
	 * PbDefaultable.of. build can be called any number of times, and each call makes a new
	 * DbOptions from the current fields.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Copies field references only, without null checks. A null source fails with a
		 * NullPointerException at the first field access.
		 */
		public static Builder copyOf(final DbOptions source) {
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
			builder.additionalConnectParams = source.additionalConnectParams;
			builder.unknownOptions = source.unknownOptions;
			return builder;
		}

		/**
		 * Reads each known key on its own. When a key is missing or gives no value, the builder
		 * default stays in place. Example: a store with type DB_TYPE_MSSQL, server db1 and an
		 * extra key foo gives type MSSQL, server db1, every other field default, and
		 * unknownOptions holding only foo.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			// When DbType.fromString gives no value, the SQLite default from newInstance stays.
			// The type key is deleted from the unknown-options copy below in every case, so an
			// unparsed type string is not carried over.
			final PbOptional<DbType> databaseType = DbType.fromString(store.getValue(Values.DATABASE_TYPE.getAddress()));
			if (databaseType.isPresent()) {
				builder.setDatabaseType(databaseType.get());
			}
			final PbOptional<String> fileLocation = store.getValue(Values.FILE_LOCATION.getAddress());
			if (fileLocation.isPresent()) {
				builder.setFileLocation(fileLocation);
			}
			final PbOptional<String> databaseName = store.getValue(Values.DATABASE_NAME.getAddress());
			if (databaseName.isPresent()) {
				builder.setDatabaseName(databaseName.get());
			}
			final PbOptional<String> driverPath = store.getValue(Values.DRIVER_PATH.getAddress());
			if (driverPath.isPresent()) {
				builder.setDriverPath(driverPath);
			}
			final PbOptional<String> server = store.getValue(Values.SERVER.getAddress());
			if (server.isPresent()) {
				builder.setServer(server);
			}
			// The port is set only when TcpPort.fromInt gives a value for the stored int.
			final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port);
			}
			final PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
			if (username.isPresent()) {
				builder.setUsername(username);
			}
			// passwordBase64 takes priority: when it is present, the plain password key is never
			// read, even if decoding fails.
			final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
			if (passwordBase64.isPresent()) {
				try {
					// Decodes the Base64 to bytes and reads them as UTF-8, reversing the encoding
					// done by store.
					final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
					builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
				} catch (@SuppressWarnings("unused") final PbParsingException e) {
					// invalid base64 - password stays unset
				}
			} else {
				final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
				if (password.isPresent()) {
					builder.setPassword(password.get());
				}
			}
			// PbDuration.fromInt is applied to the optional int, and the interval is set only when
			// that gives a value. Otherwise it stays default.
			final PbOptional<Integer> reconnectInterval = store.getValueInt(Values.RECONNECT_INTERVAL.getAddress());
			if (reconnectInterval.isPresent() && PbDuration.fromInt(reconnectInterval).isPresent()) {
				builder.setReconnectInterval(PbDuration.fromInt(reconnectInterval).get());
			}
			final PbOptional<DbOptimizeMode> optimizeMode = DbOptimizeMode.fromString(store.getValue(Values.OPTIMIZE_MODE.getAddress()));
			if (optimizeMode.isPresent()) {
				builder.setOptimizeMode(optimizeMode);
			}
			final PbOptional<String> additionalConnectParams = store.getValue(Values.ADDITIONAL_CONNECT_PARAMS.getAddress());
			if (additionalConnectParams.isPresent()) {
				builder.setAdditionalConnectParams(additionalConnectParams);
			}
			// Starts from a copy of the whole input and deletes every known address, whether or
			// not its value parsed, so what remains are the keys this class does not model.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final Values field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final Stores field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private DbType databaseType;

		private PbOptional<String> fileLocation;

		private PbDefaultable<String> databaseName;

		private PbOptional<String> driverPath;

		private PbOptional<String> server;

		private PbOptional<TcpPort> port;

		private PbOptional<String> username;

		private PbOptional<String> password;

		private PbDefaultable<PbDuration> reconnectInterval;

		private PbOptional<DbOptimizeMode> optimizeMode;

		private PbOptional<String> additionalConnectParams;

		private PbStore unknownOptions;

		/**
		 * Defaults are the SQLite type, every optional empty, name and reconnect interval default,
		 * and an empty unknown-options store. getDefaultInstance is built from this state.
		 */
		private Builder() {
			this.databaseType = DbType.DB_TYPE_SQLITE;
			this.fileLocation = PbOptional.empty();
			this.databaseName = PbDefaultable.getDefault();
			this.driverPath = PbOptional.empty();
			this.server = PbOptional.empty();
			this.port = PbOptional.empty();
			this.username = PbOptional.empty();
			this.password = PbOptional.empty();
			this.reconnectInterval = PbDefaultable.getDefault();
			this.optimizeMode = PbOptional.empty();
			this.additionalConnectParams = PbOptional.empty();
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(final DbOptions source) {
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
			this.additionalConnectParams = source.additionalConnectParams;
			this.unknownOptions = source.unknownOptions;
		}

		public DbType getDatabaseType() {
			return this.databaseType;
		}

		public Builder setDatabaseType(final DbType databaseType) {
			PbArguments.checkNotNull(databaseType, "databaseType");

			this.databaseType = databaseType;
			return this;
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

		public PbOptional<TcpPort> getPort() {
			return this.port;
		}

		public Builder setPort(final PbOptional<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");

			this.port = port;
			return this;
		}

		public Builder setPort(final TcpPort port) {
			return setPort(PbOptional.of(port));
		}

		/**
		 * Passes on whatever optional TcpPort.fromInt returns, so the port can end up empty.
		 */
		public Builder setPort(final int port) {
			return setPort(TcpPort.fromInt(port));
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

		public Builder setReconnectInterval(final PbDefaultable<PbDuration> reconnectInterval) {
			PbArguments.checkNotNull(reconnectInterval, "reconnectInterval");

			this.reconnectInterval = reconnectInterval;
			return this;
		}

		public Builder setReconnectInterval(final PbDuration reconnectInterval) {
			return setReconnectInterval(PbDefaultable.of(reconnectInterval));
		}

		public PbOptional<DbOptimizeMode> getOptimizeMode() {
			return this.optimizeMode;
		}

		public Builder setOptimizeMode(final PbOptional<DbOptimizeMode> optimizeMode) {
			PbArguments.checkNotNull(optimizeMode, "optimizeMode");

			this.optimizeMode = optimizeMode;
			return this;
		}

		public Builder setOptimizeMode(final DbOptimizeMode optimizeMode) {
			return setOptimizeMode(PbOptional.of(optimizeMode));
		}

		public PbOptional<String> getAdditionalConnectParams() {
			return this.additionalConnectParams;
		}

		public Builder setAdditionalConnectParams(final PbOptional<String> additionalConnectParams) {
			PbArguments.checkNotNull(additionalConnectParams, "additionalConnectParams");

			this.additionalConnectParams = additionalConnectParams;
			return this;
		}

		public Builder setAdditionalConnectParams(final String additionalConnectParams) {
			return setAdditionalConnectParams(PbOptional.of(additionalConnectParams));
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;
			return this;
		}

		public DbOptions build() {
			return new DbOptions(this);
		}

		/**
		 * Builds a temporary DbOptions only to serialize it.
		 */
		public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		/**
		 * Hash and equality build a fresh DbOptions from the current fields on every call, so
		 * their results change after any setter. A Builder used as a hash key must not be modified
		 * afterwards.
		 */
		@Override
		public int hashCode() {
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
