/*
 * Holds the HTTP server settings as one immutable value and converts it to and from a PbStore
 * key/value tree. A Builder collects the settings, and build() copies them into an
 * HttpServerOptions. store(includeDefaults) writes the set fields, or every defaultable field,
 * under fixed addresses. Builder.restore reads those addresses back, skipping values it cannot
 * convert, and keeps any keys it does not recognise in unknownOptions. store() merges those keys
 * back in, so settings this class does not know about survive a restore and store round trip.
 */
package de.galberex.xzwo.http.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.MimeTypeExtensionMappingTable;
import de.galberex.xzwo.res.ResName;

/**
 * Every field is final and is assigned once from a Builder, so an instance only changes through
 * newBuilder() and a new build(); the lazily filled hash field is the one mutable member.
 */
public final class HttpServerOptions {

	/**
	 * All fields of this instance are unset or empty: each PbDefaultable is in its default state,
	 * so it does not hold the constants below.
	 */
	public static HttpServerOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Parses the store with Builder.restore and builds it immediately; values that fail to convert
	 * are dropped, not reported.
	 */
	public static HttpServerOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * The default constants are applied only when a PbDefaultable is resolved with orDefault, as
	 * store() does; a caller of getPort() sees an unset value and must resolve it the same way.
	 */
	public static PbIntPositive getPortDefault() {
		return PORT_DEFAULT;
	}

	public static PbIntPositive getTlsPortDefault() {
		return TLS_PORT_DEFAULT;
	}

	public static PbOptional<PbLongUnsigned> getConnectionMaxIdleTimeDefault() {
		return CONNECTION_MAX_IDLE_TIME_DEFAULT;
	}

	public static PbOptional<PbIntUnsigned> getMaxConnectionsDefault() {
		return MAX_CONNECTIONS_DEFAULT;
	}

	public static PbLongPositive getUpdateIntervalDefault() {
		return UPDATE_INTERVAL_DEFAULT;
	}

	public static PbFlagSet<HttpConnectionFlags> getConnectionFlagsDefault() {
		return CONNECTION_FLAGS_DEFAULT;
	}

	public static PbFlagSet<HttpServerAgentFlags> getServerHeaderFlagsDefault() {
		return SERVER_HEADER_FLAGS_DEFAULT;
	}

	/**
	 * Defaults used when a field is still unset: port 80 and TLS port 443.
	 */
	private static final PbIntPositive PORT_DEFAULT = PbIntPositive.valueOf(80);
	private static final PbIntPositive TLS_PORT_DEFAULT = PbIntPositive.valueOf(443);
	/**
	 * A present idle-time default (32000) but an empty max-connections default, so store(true)
	 * writes 32000 for the first and the -1 marker for the second.
	 */
	private static final PbOptional<PbLongUnsigned> CONNECTION_MAX_IDLE_TIME_DEFAULT = PbOptional.of(PbLongUnsigned.valueOf(32000));
	private static final PbOptional<PbIntUnsigned> MAX_CONNECTIONS_DEFAULT = PbOptional.empty();
	/**
	 * Update-interval default is 5000; connections default to both TCP and TLS, and server header
	 * flags default to none.
	 */
	private static final PbLongPositive UPDATE_INTERVAL_DEFAULT = PbLongPositive.valueOf(5000);
	private static final PbFlagSet<HttpConnectionFlags> CONNECTION_FLAGS_DEFAULT = PbFlagSet.of(HttpConnectionFlags.TCP, HttpConnectionFlags.TLS);
	private static final PbFlagSet<HttpServerAgentFlags> SERVER_HEADER_FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();

	/**
	 * Uses an all-unset builder, so storing this instance with includeDefaults false yields an
	 * empty store.
	 */
	private static final HttpServerOptions DEFAULT_INSTANCE = new HttpServerOptions(Builder.newInstance());

	/**
	 * Written to and read from the store only when present; these two have no default and no
	 * PbDefaultable wrapper.
	 */
	private final PbOptional<CsObjectRecordName> inStackName;
	private final PbOptional<CsObjectRecordName> insStackName;

	private final PbDefaultable<PbIntPositive> port;
	private final PbDefaultable<PbIntPositive> tlsPort;
	private final PbOptional<ResName> rootResource;

	/**
	 * Two levels of absence: the outer PbDefaultable means unset (use the default), while an inner
	 * empty PbOptional is an explicit "no value", stored as -1.
	 */
	private final PbDefaultable<PbOptional<PbLongUnsigned>> connectionMaxIdleTime;
	private final PbDefaultable<PbOptional<PbIntUnsigned>> maxConnections;
	private final PbDefaultable<PbLongPositive> updateInterval;
	private final PbDefaultable<PbFlagSet<HttpConnectionFlags>> connectionFlags;
	private final PbDefaultable<PbFlagSet<HttpServerAgentFlags>> serverHeaderFlags;
	private final PbOptional<String> serverHeader;
	/**
	 * Never null; an empty table means no mapping, and store() leaves it out entirely.
	 */
	private final MimeTypeExtensionMappingTable mimeTypeMapping;

	/**
	 * Entries from a restored store whose addresses match none of Values or Stores; they are
	 * merged back into the output of store().
	 */
	private final PbStore unknownOptions;

	/**
	 * Cached hashCode, where 0 means not yet computed; a hash that really is 0 is recomputed on
	 * each call, which is harmless because the fields never change.
	 */
	private int hash;

	/**
	 * Copies the builder's references, so later setter calls on the same builder do not change
	 * this instance.
	 */
	private HttpServerOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.inStackName = builder.inStackName;
		this.insStackName = builder.insStackName;
		this.port = builder.port;
		this.tlsPort = builder.tlsPort;
		this.rootResource = builder.rootResource;
		this.connectionMaxIdleTime = builder.connectionMaxIdleTime;
		this.maxConnections = builder.maxConnections;
		this.updateInterval = builder.updateInterval;
		this.connectionFlags = builder.connectionFlags;
		this.serverHeaderFlags = builder.serverHeaderFlags;
		this.serverHeader = builder.serverHeader;
		this.mimeTypeMapping = builder.mimeTypeMapping;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbOptional<CsObjectRecordName> getInStackName() {
		return this.inStackName;
	}

	public PbOptional<CsObjectRecordName> getInsStackName() {
		return this.insStackName;
	}

	public PbDefaultable<PbIntPositive> getPort() {
		return this.port;
	}

	public PbDefaultable<PbIntPositive> getTlsPort() {
		return this.tlsPort;
	}

	public PbOptional<ResName> getRootResource() {
		return this.rootResource;
	}

	public PbDefaultable<PbOptional<PbLongUnsigned>> getConnectionMaxIdleTime() {
		return this.connectionMaxIdleTime;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxConnections() {
		return this.maxConnections;
	}

	public PbDefaultable<PbLongPositive> getUpdateInterval() {
		return this.updateInterval;
	}

	public PbDefaultable<PbFlagSet<HttpConnectionFlags>> getConnectionFlags() {
		return this.connectionFlags;
	}

	public PbDefaultable<PbFlagSet<HttpServerAgentFlags>> getServerHeaderFlags() {
		return this.serverHeaderFlags;
	}

	public PbOptional<String> getServerHeader() {
		return this.serverHeader;
	}

	public MimeTypeExtensionMappingTable getMimeTypeMapping() {
		return this.mimeTypeMapping;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * Builds a fresh store on each call; includeDefaults only affects the PbDefaultable fields,
	 * while optional fields and the mime table are written only when they hold something.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.inStackName.isPresent()) {
			storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), this.inStackName.get());
		}
		if (this.insStackName.isPresent()) {
			storeBuilder.setValue(Values.INS_STACK_NAME.getAddress(), this.insStackName.get());
		}

		// A field is written when it was set explicitly, or always when includeDefaults is true;
		// e.g. an unset port with includeDefaults true is written as 80 via orDefault, and with
		// false it is omitted.
		if (!this.port.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.orDefault(getPortDefault()).intValue());
		}
		if (!this.tlsPort.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.TLS_PORT.getAddress(), this.tlsPort.orDefault(getTlsPortDefault()).intValue());
		}
		if (this.rootResource.isPresent()) {
			// The resource name is stored in its encoded string form, which restore reads back
			// with ResName.fromString.
			storeBuilder.setValue(Values.ROOT_RESOURCE.getAddress(), this.rootResource.get()
				.encode());
		}

		if (!this.connectionMaxIdleTime.isDefault() || includeDefaults) {
			// Resolves the outer default first; only then can an explicit empty value be told
			// apart from a present one.
			final PbOptional<PbLongUnsigned> connectionMaxIdleTimeValue = this.connectionMaxIdleTime.orDefault(getConnectionMaxIdleTimeDefault());
			if (connectionMaxIdleTimeValue.isPresent()) {
				storeBuilder.setValueLong(Values.CONNECTION_MAX_IDLE_TIME.getAddress(), connectionMaxIdleTimeValue.get()
					.longValue());
			} else {
				// -1 marks an explicit empty value; restore recognises exactly -1 and maps it back
				// to PbOptional.empty().
				storeBuilder.setValueInt(Values.CONNECTION_MAX_IDLE_TIME.getAddress(), -1);
			}
		}

		if (!this.maxConnections.isDefault() || includeDefaults) {
			final PbOptional<PbIntUnsigned> maxConnectionsValue = this.maxConnections.orDefault(getMaxConnectionsDefault());
			if (maxConnectionsValue.isPresent()) {
				storeBuilder.setValueInt(Values.MAX_CONNECTIONS.getAddress(), maxConnectionsValue.get()
					.intValue());
			} else {
				// Same -1 marker as for the idle time; with the empty default, store(true) writes
				// -1 here even when the field was never set.
				storeBuilder.setValueInt(Values.MAX_CONNECTIONS.getAddress(), -1);
			}
		}

		if (!this.updateInterval.isDefault() || includeDefaults) {
			storeBuilder.setValueLong(Values.UPDATE_INTERVAL.getAddress(), this.updateInterval.orDefault(getUpdateIntervalDefault()).longValue());
		}
		if (!this.connectionFlags.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.CONNECTION_FLAGS.getAddress(), this.connectionFlags.orDefault(getConnectionFlagsDefault()));
		}
		if (!this.serverHeaderFlags.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.SERVER_HEADER_FLAGS.getAddress(), this.serverHeaderFlags.orDefault(getServerHeaderFlagsDefault()));
		}
		if (this.serverHeader.isPresent()) {
			storeBuilder.setValue(Values.SERVER_HEADER.getAddress(), this.serverHeader.get());
		}

		// The mapping goes into a nested store under its own address instead of a single value,
		// matching the delStore and getStore calls in restore.
		if (!this.mimeTypeMapping.isEmpty()) {
			storeBuilder.setStore(Stores.MIME_TYPE_MAPPING.getAddress(), this.mimeTypeMapping.store());
		}
		// Unknown entries are merged last, after all known fields are written.
		storeBuilder.merge(this.unknownOptions, true);

		return storeBuilder.build();
	}

	/**
	 * The builder starts with this instance's current values, so only the changed fields need to
	 * be set.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The local copy means the field is read once per call even when another thread fills it
		// concurrently.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Uses the usual 31-multiplier combination over every field, in the same order and the
			// same fields equals compares.
			result = prime * result + this.inStackName.hashCode();
			result = prime * result + this.insStackName.hashCode();
			result = prime * result + this.port.hashCode();
			result = prime * result + this.tlsPort.hashCode();
			result = prime * result + this.rootResource.hashCode();
			result = prime * result + this.connectionMaxIdleTime.hashCode();
			result = prime * result + this.maxConnections.hashCode();
			result = prime * result + this.updateInterval.hashCode();
			result = prime * result + this.connectionFlags.hashCode();
			result = prime * result + this.serverHeaderFlags.hashCode();
			result = prime * result + this.serverHeader.hashCode();
			result = prime * result + this.mimeTypeMapping.hashCode();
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
		if (!(obj instanceof HttpServerOptions)) {
			return false;
		}
		final HttpServerOptions other = (HttpServerOptions) obj;
		// The cached hashes can only prove inequality, and only when both have already been
		// computed; a match still falls through to the field-by-field comparison.
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		// Compares the PbDefaultable wrappers, not the resolved values, so an unset port and a
		// port explicitly set to 80 are not equal.
		if (!this.inStackName.equals(other.inStackName)) {
			return false;
		}
		if (!this.insStackName.equals(other.insStackName)) {
			return false;
		}
		if (!this.port.equals(other.port)) {
			return false;
		}
		if (!this.tlsPort.equals(other.tlsPort)) {
			return false;
		}
		if (!this.rootResource.equals(other.rootResource)) {
			return false;
		}
		if (!this.connectionMaxIdleTime.equals(other.connectionMaxIdleTime)) {
			return false;
		}
		if (!this.maxConnections.equals(other.maxConnections)) {
			return false;
		}
		if (!this.updateInterval.equals(other.updateInterval)) {
			return false;
		}
		if (!this.connectionFlags.equals(other.connectionFlags)) {
			return false;
		}
		if (!this.serverHeaderFlags.equals(other.serverHeaderFlags)) {
			return false;
		}
		if (!this.serverHeader.equals(other.serverHeader)) {
			return false;
		}
		if (!this.mimeTypeMapping.equals(other.mimeTypeMapping)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so only explicitly set fields, present optionals and unknown entries
		// appear in the text.
		return store(false).toString();
	}

	/**
	 * Maps each scalar field to its store address; changing one of these strings means stores
	 * written under the old key are no longer read as that field and are kept in unknownOptions
	 * instead.
	 */
	private enum Values implements PbStoreField {

		IN_STACK_NAME("inStackName"),
		INS_STACK_NAME("insStackName"),
		PORT("port"),
		TLS_PORT("tlsPort"),
		ROOT_RESOURCE("rootResource"),
		CONNECTION_MAX_IDLE_TIME("connectionMaxIdleTime"),
		MAX_CONNECTIONS("maxConnections"),
		UPDATE_INTERVAL("updateInterval"),
		CONNECTION_FLAGS("connectionFlags"),
		SERVER_HEADER_FLAGS("serverHeaderFlags"),
		SERVER_HEADER("serverHeader");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// Each address is created once when the enum initialises and shared by store() and
			// restore.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * Addresses of nested stores, kept apart from Values because they are removed with delStore
	 * and read with getStore instead of value calls.
	 */
	private enum Stores implements PbStoreField {

		MIME_TYPE_MAPPING("mimeTypeMapping");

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
	 * A mutable, unsynchronized collector of settings; every setter checks for null and returns
	 * this for chaining, and build() may be called any number of times.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final HttpServerOptions source) {
			return new Builder(source);
		}

		/**
		 * Reads each known address independently, so a missing or unconvertible value leaves only
		 * that field at its unset state and does not stop the others from being read.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			// Starts from a full copy of the input; deleting every known address below leaves
			// exactly the unrecognised entries.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// All addresses are deleted whether or not they parse, so a known key holding an
			// unusable value is dropped instead of being kept as unknown.
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// An empty result, whether the key is missing or the name is rejected by fromString,
			// leaves the field empty.
			final PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
			if (inStackName.isPresent()) {
				builder.setInStackName(inStackName);
			}

			final PbOptional<CsObjectRecordName> insStackName = CsObjectRecordName.fromString(store.getValue(Values.INS_STACK_NAME.getAddress()));
			if (insStackName.isPresent()) {
				builder.setInsStackName(insStackName);
			}

			// Sets the port through the plain-value overload, so a restored port counts as
			// explicitly set, even when it equals the default 80.
			final PbOptional<PbIntPositive> port = PbIntPositive.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port.get());
			}
			final PbOptional<PbIntPositive> tlsPort = PbIntPositive.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
			if (tlsPort.isPresent()) {
				builder.setTlsPort(tlsPort.get());
			}
			final PbOptional<ResName> rootResource = ResName.fromString(store.getValue(Values.ROOT_RESOURCE.getAddress()));
			if (rootResource.isPresent()) {
				builder.setRootResource(rootResource);
			}

			// Three outcomes: a value accepted by PbLongUnsigned becomes a present time, exactly
			// -1 becomes an explicit empty value, and any other rejected number leaves the field
			// unset.
			final PbOptional<Long> connectionMaxIdleTimeLong = store.getValueLong(Values.CONNECTION_MAX_IDLE_TIME.getAddress());
			if (connectionMaxIdleTimeLong.isPresent()) {
				final PbOptional<PbLongUnsigned> connectionMaxIdleTime = PbLongUnsigned.fromLong(connectionMaxIdleTimeLong);
				if (connectionMaxIdleTime.isPresent()) {
					builder.setConnectionMaxIdleTime(connectionMaxIdleTime);
				} else if (connectionMaxIdleTimeLong.get()
					.equals(-1L)) {
					builder.setConnectionMaxIdleTime(PbOptional.empty());
				}
			}

			// Same pattern as the idle time: e.g. 10 becomes a present limit, -1 becomes an
			// explicit empty value, and -5 is ignored and leaves the field at its default.
			final PbOptional<Integer> maxConnectionsInt = store.getValueInt(Values.MAX_CONNECTIONS.getAddress());
			if (maxConnectionsInt.isPresent()) {
				final PbOptional<PbIntUnsigned> maxConnections = PbIntUnsigned.fromInt(maxConnectionsInt.get()
					.intValue());
				if (maxConnections.isPresent()) {
					builder.setMaxConnections(maxConnections);
				} else if (maxConnectionsInt.get()
					.equals(-1)) {
					builder.setMaxConnections(PbOptional.empty());
				}
			}

			// Kept only when PbLongPositive accepts the stored number; otherwise the default 5000
			// applies later.
			final PbOptional<PbLongPositive> updateInterval = PbLongPositive.fromLong(store.getValueLong(Values.UPDATE_INTERVAL.getAddress()));
			if (updateInterval.isPresent()) {
				builder.setUpdateInterval(updateInterval.get());
			}
			// parseDefaultable returns the default state when the value cannot be used as a flag
			// set, so only an accepted value replaces the unset state.
			final PbDefaultable<PbFlagSet<HttpConnectionFlags>> connectionFlags = PbFlagSet.parseDefaultable(store.getValue(Values.CONNECTION_FLAGS.getAddress()),
				HttpConnectionFlags.values(), HttpConnectionFlags.class);
			if (!connectionFlags.isDefault()) {
				builder.setConnectionFlags(connectionFlags);
			}
			final PbDefaultable<PbFlagSet<HttpServerAgentFlags>> serverHeaderFlags = PbFlagSet.parseDefaultable(store.getValue(Values.SERVER_HEADER_FLAGS.getAddress()),
				HttpServerAgentFlags.values(), HttpServerAgentFlags.class);
			if (!serverHeaderFlags.isDefault()) {
				builder.setServerHeaderFlags(serverHeaderFlags);
			}
			final PbOptional<String> serverHeader = store.getValue(Values.SERVER_HEADER.getAddress());
			if (serverHeader.isPresent()) {
				builder.setServerHeader(serverHeader);
			}

			// The nested store is passed to the table's own restore; when it is absent, the
			// builder keeps the empty table.
			final PbOptional<PbStore> mimeTypeMappingStore = store.getStore(Stores.MIME_TYPE_MAPPING.getAddress());
			if (mimeTypeMappingStore.isPresent()) {
				builder.setMimeTypeMapping(MimeTypeExtensionMappingTable.restore(mimeTypeMappingStore.get()));
			}

			// Applied last, after the deletions above; this replaces any unknown options the fresh
			// builder had.
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		private PbOptional<CsObjectRecordName> inStackName;
		private PbOptional<CsObjectRecordName> insStackName;

		private PbDefaultable<PbIntPositive> port;
		private PbDefaultable<PbIntPositive> tlsPort;
		private PbOptional<ResName> rootResource;

		private PbDefaultable<PbOptional<PbLongUnsigned>> connectionMaxIdleTime;
		private PbDefaultable<PbOptional<PbIntUnsigned>> maxConnections;
		private PbDefaultable<PbLongPositive> updateInterval;
		private PbDefaultable<PbFlagSet<HttpConnectionFlags>> connectionFlags;
		private PbDefaultable<PbFlagSet<HttpServerAgentFlags>> serverHeaderFlags;
		private PbOptional<String> serverHeader;
		private MimeTypeExtensionMappingTable mimeTypeMapping;

		private PbStore unknownOptions;

		/**
		 * Every field starts unset or empty, never null, which build() and the methods of the
		 * built instance depend on.
		 */
		private Builder() {
			this.inStackName = PbOptional.empty();
			this.insStackName = PbOptional.empty();
			this.port = PbDefaultable.getDefault();
			this.tlsPort = PbDefaultable.getDefault();
			this.rootResource = PbOptional.empty();
			this.connectionMaxIdleTime = PbDefaultable.getDefault();
			this.maxConnections = PbDefaultable.getDefault();
			this.updateInterval = PbDefaultable.getDefault();
			this.connectionFlags = PbDefaultable.getDefault();
			this.serverHeaderFlags = PbDefaultable.getDefault();
			this.serverHeader = PbOptional.empty();
			this.mimeTypeMapping = MimeTypeExtensionMappingTable.getEmptyInstance();
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Takes over the source's field references directly; no field is converted or checked
		 * again.
		 */
		private Builder(final HttpServerOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.inStackName = source.inStackName;
			this.insStackName = source.insStackName;
			this.port = source.port;
			this.tlsPort = source.tlsPort;
			this.rootResource = source.rootResource;
			this.connectionMaxIdleTime = source.connectionMaxIdleTime;
			this.maxConnections = source.maxConnections;
			this.updateInterval = source.updateInterval;
			this.connectionFlags = source.connectionFlags;
			this.serverHeaderFlags = source.serverHeaderFlags;
			this.serverHeader = source.serverHeader;
			this.mimeTypeMapping = source.mimeTypeMapping;
			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<CsObjectRecordName> getInStackName() {
			return this.inStackName;
		}

		public Builder setInStackName(final PbOptional<CsObjectRecordName> inStackName) {
			PbArguments.checkNotNull(inStackName, "inStackName");
			this.inStackName = inStackName;
			return this;
		}

		/**
		 * Wraps the name as present; the String overload below first creates the name with
		 * CsObjectRecordName.newInstance.
		 */
		public Builder setInStackName(final CsObjectRecordName inStackName) {
			return setInStackName(PbOptional.of(inStackName));
		}

		public Builder setInStackName(final String inStackName) {
			return setInStackName(CsObjectRecordName.newInstance(inStackName));
		}

		public PbOptional<CsObjectRecordName> getinsStackName() {
			return this.insStackName;
		}

		public Builder setInsStackName(final PbOptional<CsObjectRecordName> insStackName) {
			PbArguments.checkNotNull(insStackName, "insStackName");
			this.insStackName = insStackName;
			return this;
		}

		public Builder setInsStackName(final CsObjectRecordName insStackName) {
			return setInsStackName(PbOptional.of(insStackName));
		}

		public Builder setInsStackName(final String insStackName) {
			return setInsStackName(CsObjectRecordName.newInstance(insStackName));
		}

		public PbDefaultable<PbIntPositive> getPort() {
			return this.port;
		}

		public Builder setPort(final PbDefaultable<PbIntPositive> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		/**
		 * Wrapping with PbDefaultable.of makes the value explicit, so store(false) writes it even
		 * when it equals the default.
		 */
		public Builder setPort(final PbIntPositive port) {
			return setPort(PbDefaultable.of(port));
		}

		/**
		 * The int is converted by PbIntPositive.valueOf before it is wrapped, so the same
		 * conversion applies to every overload.
		 */
		public Builder setPort(final int port) {
			return setPort(PbIntPositive.valueOf(port));
		}

		public PbDefaultable<PbIntPositive> getTlsPort() {
			return this.tlsPort;
		}

		public Builder setTlsPort(final PbDefaultable<PbIntPositive> tlsPort) {
			PbArguments.checkNotNull(tlsPort, "tlsPort");
			this.tlsPort = tlsPort;
			return this;
		}

		public Builder setTlsPort(final PbIntPositive tlsPort) {
			return setTlsPort(PbDefaultable.of(tlsPort));
		}

		public Builder setTlsPort(final int tlsPort) {
			return setTlsPort(PbIntPositive.valueOf(tlsPort));
		}

		public PbOptional<ResName> getRootResource() {
			return this.rootResource;
		}

		/**
		 * Passing PbOptional.empty() clears a root resource set before; the field then is left out
		 * of the store.
		 */
		public Builder setRootResource(final PbOptional<ResName> rootResource) {
			PbArguments.checkNotNull(rootResource, "rootResource");
			this.rootResource = rootResource;
			return this;
		}

		public Builder setRootResource(final ResName rootResource) {
			return setRootResource(PbOptional.of(rootResource));
		}

		public PbDefaultable<PbOptional<PbLongUnsigned>> getConnectionMaxIdleTime() {
			return this.connectionMaxIdleTime;
		}

		public Builder setConnectionMaxIdleTime(final PbDefaultable<PbOptional<PbLongUnsigned>> connectionMaxIdleTime) {
			PbArguments.checkNotNull(connectionMaxIdleTime, "connectionMaxIdleTime");
			this.connectionMaxIdleTime = connectionMaxIdleTime;
			return this;
		}

		/**
		 * Passing PbOptional.empty() here sets an explicit empty value that is stored as -1, which
		 * is not the same as leaving the field unset.
		 */
		public Builder setConnectionMaxIdleTime(final PbOptional<PbLongUnsigned> connectionMaxIdleTime) {
			return setConnectionMaxIdleTime(PbDefaultable.of(connectionMaxIdleTime));
		}

		public Builder setConnectionMaxIdleTime(final PbLongUnsigned connectionMaxIdleTime) {
			return setConnectionMaxIdleTime(PbOptional.of(connectionMaxIdleTime));
		}

		/**
		 * The int is widened to a long before PbLongUnsigned.valueOf converts it.
		 */
		public Builder setConnectionMaxIdleTime(final int connectionMaxIdleTime) {
			return setConnectionMaxIdleTime(PbLongUnsigned.valueOf(connectionMaxIdleTime));
		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxConnections() {
			return this.maxConnections;
		}

		public Builder setMaxConnections(final PbDefaultable<PbOptional<PbIntUnsigned>> maxConnections) {
			PbArguments.checkNotNull(maxConnections, "maxConnections");
			this.maxConnections = maxConnections;
			return this;
		}

		/**
		 * As with the idle time, an empty optional is an explicit empty value stored as -1, while
		 * the unset state falls back to the empty default.
		 */
		public Builder setMaxConnections(final PbOptional<PbIntUnsigned> maxConnections) {
			return setMaxConnections(PbDefaultable.of(maxConnections));
		}

		public Builder setMaxConnections(final PbIntUnsigned maxConnections) {
			return setMaxConnections(PbOptional.of(maxConnections));
		}

		public Builder setMaxConnections(final int maxConnections) {
			return setMaxConnections(PbIntUnsigned.valueOf(maxConnections));
		}

		public PbDefaultable<PbLongPositive> getUpdateInterval() {
			return this.updateInterval;
		}

		public Builder setUpdateInterval(final PbDefaultable<PbLongPositive> updateInterval) {
			PbArguments.checkNotNull(updateInterval, "updateInterval");
			this.updateInterval = updateInterval;
			return this;
		}

		public Builder setUpdateInterval(final PbLongPositive updateInterval) {
			return setUpdateInterval(PbDefaultable.of(updateInterval));
		}

		/**
		 * The int is widened to a long and converted by PbLongPositive.valueOf.
		 */
		public Builder setUpdateInterval(final int updateInterval) {
			return setUpdateInterval(PbLongPositive.valueOf(updateInterval));
		}

		public PbDefaultable<PbFlagSet<HttpConnectionFlags>> getConnectionFlags() {
			return this.connectionFlags;
		}

		public Builder setConnectionFlags(final PbDefaultable<PbFlagSet<HttpConnectionFlags>> connectionFlags) {
			PbArguments.checkNotNull(connectionFlags, "connectionFlags");
			this.connectionFlags = connectionFlags;
			return this;
		}

		public Builder setConnectionFlags(final PbFlagSet<HttpConnectionFlags> connectionFlags) {
			return setConnectionFlags(PbDefaultable.of(connectionFlags));
		}

		/**
		 * The varargs form needs at least one flag; an explicitly empty set must go through the
		 * PbFlagSet overload.
		 */
		public Builder setConnectionFlags(final HttpConnectionFlags flag0, final HttpConnectionFlags... connectionFlags) {
			return setConnectionFlags(PbFlagSet.of(flag0, connectionFlags));
		}

		public PbDefaultable<PbFlagSet<HttpServerAgentFlags>> getServerHeaderFlags() {
			return this.serverHeaderFlags;
		}

		public Builder setServerHeaderFlags(final PbDefaultable<PbFlagSet<HttpServerAgentFlags>> serverHeaderFlags) {
			PbArguments.checkNotNull(serverHeaderFlags, "serverHeaderFlags");
			this.serverHeaderFlags = serverHeaderFlags;
			return this;
		}

		public Builder setServerHeaderFlags(final PbFlagSet<HttpServerAgentFlags> serverHeaderFlags) {
			return setServerHeaderFlags(PbDefaultable.of(serverHeaderFlags));
		}

		/**
		 * Like the connection-flag overload, this needs at least one flag; the PbFlagSet overload
		 * can set an explicitly empty set.
		 */
		public Builder setServerHeaderFlags(final HttpServerAgentFlags flag0, final HttpServerAgentFlags... connectionFlags) {
			return setServerHeaderFlags(PbFlagSet.of(flag0, connectionFlags));
		}

		public PbOptional<String> getServerHeader() {
			return this.serverHeader;
		}

		public Builder setServerHeader(final PbOptional<String> serverHeader) {
			PbArguments.checkNotNull(serverHeader, "serverHeader");
			this.serverHeader = serverHeader;
			return this;
		}

		public Builder setServerHeader(final String serverHeader) {
			return setServerHeader(PbOptional.of(serverHeader));
		}

		public MimeTypeExtensionMappingTable getMimeTypeMapping() {
			return this.mimeTypeMapping;
		}

		public Builder setMimeTypeMapping(final MimeTypeExtensionMappingTable mimeTypeMapping) {
			PbArguments.checkNotNull(mimeTypeMapping, "mimeTypeMapping");
			this.mimeTypeMapping = mimeTypeMapping;
			return this;
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Each call creates a new instance from the builder's current values; the builder stays
		 * usable afterwards.
		 */
		public HttpServerOptions build() {
			return new HttpServerOptions(this);
		}

		/**
		 * Builds an instance on each call, so the output always reflects the builder's current
		 * values.
		 */
		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Builds an instance on each call, so the hash follows later setter calls, and a builder
		 * used as a map key must not be changed.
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
			// Two builders are equal when the instances built from them are equal, so unset and
			// explicitly set defaults still differ.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
