/*
 * Holds an immutable set of IPC server options and converts it to and from a PbStore. A Builder
 * gathers the values, starting empty, copied from an instance, or restored from a store, and
 * build() hands its fields to the private constructor. store() always writes present optionals,
 * but writes defaultable fields only when they were set explicitly or includeDefaults is true,
 * resolving unset ones through the IpcServerOptions defaults. Entries that restore does not
 * recognise are kept as unknown options and merged into every stored result.
 */
package de.galberex.anfe.ipc_servers;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.server.IpcServerOptions;
import de.galberex.ipc.transport.IpcTransport;

public final class IpcServerXzwoSystemOptions {
	/**
	 * Built from a fresh builder, so all optionals are empty, every defaultable is unset and the
	 * unknown options are empty.
	 */
	private static final IpcServerXzwoSystemOptions DEFAULT_INSTANCE =
		new IpcServerXzwoSystemOptions(Builder.newInstance());

	public static IpcServerXzwoSystemOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static IpcServerXzwoSystemOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static IpcTransport getTransportDefault() {
		return IpcServerOptions.getTransportDefault();
	}

	/**
	 * The default port depends on the transport, so callers must resolve the effective transport
	 * first, as store() does.
	 */
	public static TcpPort getPortDefault(final IpcTransport transport) {
		return IpcServerOptions.getPortDefault(transport);
	}

	public static PbOptional<PbIntUnsigned> getMaxFrameSizeDefault() {
		return IpcServerOptions.getMaxFrameSizeDefault();
	}

	private final PbOptional<CsObjectRecordName> xzwoName;
	private final PbOptional<String> identifier;
	private final PbDefaultable<IpcTransport> transport;
	private final PbOptional<IpcServerNetworkSecurityProfileOptions> networkSecurityProfile;
	private final PbDefaultable<TcpPort> port;
	/**
	 * Has two levels: unset means the IpcServerOptions default applies, while explicitly set to
	 * empty is kept as its own state and stored as -1.
	 */
	private final PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize;
	private final PbStore unknownOptions;
	/**
	 * Lazily cached hash code, where 0 means not yet computed; a set of fields that really hashes
	 * to 0 is simply recomputed on each call.
	 */
	private int hash;

	private IpcServerXzwoSystemOptions(final Builder builder) {
		checkNotNull(builder, "builder");
		this.xzwoName = builder.xzwoName;
		this.identifier = builder.identifier;
		this.transport = builder.transport;
		this.networkSecurityProfile = builder.networkSecurityProfile;
		this.port = builder.port;
		this.maxFrameSize = builder.maxFrameSize;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbOptional<CsObjectRecordName> getXzwoName() {
		return xzwoName;
	}

	public PbOptional<String> getIdentifier() {
		return identifier;
	}

	public PbDefaultable<IpcTransport> getTransport() {
		return transport;
	}

	public PbOptional<IpcServerNetworkSecurityProfileOptions> getNetworkSecurityProfile() {
		return networkSecurityProfile;
	}

	public PbDefaultable<TcpPort> getPort() {
		return port;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFrameSize() {
		return maxFrameSize;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * includePrivateData is only passed on to the nested network security profile; the scalar
	 * values here are written regardless of it.
	 */
	public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (xzwoName.isPresent()) {
			storeBuilder.setValue(Values.XZWO_NAME.getAddress(), xzwoName.get());
		}
		if (identifier.isPresent()) {
			storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.get());
		}
		// An unset transport is written only when includeDefaults is true, and then as the
		// resolved default value.
		if (!transport.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.TRANSPORT.getAddress(),
				(transport.orDefault(getTransportDefault())));
		}
		if (networkSecurityProfile.isPresent()) {
			storeBuilder.setStore(Stores.NETWORK_SECURITY_PROFILE.getAddress(),
				networkSecurityProfile.get().store(includeDefaults, includePrivateData));
		}
		// An unset port falls back to the default of the effective transport, so an explicit
		// transport with an unset port stores that transport's default port.
		if (!port.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.PORT.getAddress(),
				(port.orDefault(getPortDefault(transport.orDefault(getTransportDefault()))))
					.intValue());
		}
		if (!maxFrameSize.isDefault() || includeDefaults) {
			// An empty result, whether set explicitly or coming from the default, cannot be
			// written as an int, so it is stored as -1, which restore maps back to an explicit
			// empty.
			final PbOptional<PbIntUnsigned> value = maxFrameSize.orDefault(getMaxFrameSizeDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.MAX_FRAME_SIZE.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.MAX_FRAME_SIZE.getAddress(), -1);
			}
		}
		// Unknown options are merged after the known fields.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// If the cached value is 0 the hash is computed from every field in a fixed order and
		// stored for later calls.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + xzwoName.hashCode();
			result = prime * result + identifier.hashCode();
			result = prime * result + transport.hashCode();
			result = prime * result + networkSecurityProfile.hashCode();
			result = prime * result + port.hashCode();
			result = prime * result + maxFrameSize.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IpcServerXzwoSystemOptions)) {
			return false;
		}
		final IpcServerXzwoSystemOptions other = (IpcServerXzwoSystemOptions) obj;
		// Fast rejection that applies only when both hashes are already cached and differ;
		// otherwise all fields are compared.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!xzwoName.equals(other.xzwoName)) {
			return false;
		}
		if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (!transport.equals(other.transport)) {
			return false;
		}
		if (!networkSecurityProfile.equals(other.networkSecurityProfile)) {
			return false;
		}
		if (!port.equals(other.port)) {
			return false;
		}
		if (!maxFrameSize.equals(other.maxFrameSize)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows only explicitly set values and leaves out private data of the security profile.
		return store(false, false).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final IpcServerXzwoSystemOptions source) {
			return new Builder(source);
		}

		/**
		 * Each known field is parsed separately, and one that is missing or fails to parse leaves
		 * the builder's default for that field in place rather than failing the whole restore.
		 */
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Starts from a copy of the whole input and deletes every known value and store
			// address, so only the unrecognised entries remain as unknown options.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final Values field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			// If fromString yields an empty result, for a missing or unparseable name, the name
			// stays unset.
			final PbOptional<CsObjectRecordName> xzwoName = CsObjectRecordName.fromString(
				store.getValue(Values.XZWO_NAME.getAddress()));
			if (xzwoName.isPresent()) {
				builder.setXzwoName(xzwoName);
			}
			final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
			if (identifier.isPresent()) {
				builder.setIdentifier(identifier);
			}
			final PbOptional<IpcTransport> transport = IpcTransport.fromString(
				store.getValue(Values.TRANSPORT.getAddress()));
			if (transport.isPresent()) {
				builder.setTransport(transport.get());
			}
			final PbOptional<PbStore> networkSecurityProfileStore = store.getStore(
				Stores.NETWORK_SECURITY_PROFILE.getAddress());
			if (networkSecurityProfileStore.isPresent()) {
				builder.setNetworkSecurityProfile(
					IpcServerNetworkSecurityProfileOptions.restore(networkSecurityProfileStore.get()));
			}
			// A stored port that TcpPort.fromInt rejects leaves the port unset, so it later
			// resolves to the transport default.
			final PbOptional<TcpPort> port = TcpPort.fromInt(
				store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port.get());
			}
			final PbOptional<Integer> maxFrameSizeInt = store.getValueInt(
				Values.MAX_FRAME_SIZE.getAddress());
			if (maxFrameSizeInt.isPresent()) {
				// -1 is the marker written by store() for an explicitly empty frame size. For
				// example, 4096 restores as an explicit 4096, -1 as an explicit empty, and an
				// absent key as unset.
				if (maxFrameSizeInt.get().intValue() == -1) {
					builder.setMaxFrameSize(PbOptional.<PbIntUnsigned> empty());
				} else {
					// Values other than -1 are accepted only if PbIntUnsigned.fromInt returns a
					// result; otherwise the field stays unset.
					final PbOptional<PbIntUnsigned> maxFrameSize = PbIntUnsigned.fromInt(maxFrameSizeInt);
					if (maxFrameSize.isPresent()) {
						builder.setMaxFrameSize(maxFrameSize);
					}
				}
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;

		}

		private PbOptional<CsObjectRecordName> xzwoName;
		private PbOptional<String> identifier;
		private PbDefaultable<IpcTransport> transport;
		private PbOptional<IpcServerNetworkSecurityProfileOptions> networkSecurityProfile;
		private PbDefaultable<TcpPort> port;
		private PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize;
		private PbStore unknownOptions;

		/**
		 * Same state as the default instance: every optional empty, every defaultable unset, no
		 * unknown options.
		 */
		private Builder() {
			xzwoName = PbOptional.empty();
			identifier = PbOptional.empty();
			transport = PbDefaultable.getDefault();
			networkSecurityProfile = PbOptional.empty();
			port = PbDefaultable.getDefault();
			maxFrameSize = PbDefaultable.getDefault();
			unknownOptions = PbStore.getEmptyInstance();

		}

		/**
		 * Takes over the source's field values, so building without changes yields an instance
		 * equal to the source.
		 */
		private Builder(final IpcServerXzwoSystemOptions source) {
			checkNotNull(source, "source");
			this.xzwoName = source.xzwoName;
			this.identifier = source.identifier;
			this.transport = source.transport;
			this.networkSecurityProfile = source.networkSecurityProfile;
			this.port = source.port;
			this.maxFrameSize = source.maxFrameSize;
			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<CsObjectRecordName> getXzwoName() {
			return xzwoName;
		}

		public Builder setXzwoName(final PbOptional<CsObjectRecordName> xzwoName) {
			checkNotNull(xzwoName, "xzwoName");
			this.xzwoName = xzwoName;
			return this;
		}

		public Builder setXzwoName(CsObjectRecordName xzwoName) {
			return setXzwoName(PbOptional.of(xzwoName));
		}

		/**
		 * Converts the text with CsObjectRecordName.newInstance and stores it as an explicit
		 * present name.
		 */
		public Builder setXzwoName(String xzwoName) {
			return setXzwoName(CsObjectRecordName.newInstance(xzwoName));
		}

		public PbOptional<String> getIdentifier() {
			return identifier;
		}

		public Builder setIdentifier(final PbOptional<String> identifier) {
			checkNotNull(identifier, "identifier");
			this.identifier = identifier;
			return this;
		}

		public Builder setIdentifier(String identifier) {
			return setIdentifier(PbOptional.of(identifier));
		}

		public PbDefaultable<IpcTransport> getTransport() {
			return transport;
		}

		public Builder setTransport(final PbDefaultable<IpcTransport> transport) {
			checkNotNull(transport, "transport");
			this.transport = transport;
			return this;
		}

		public Builder setTransport(IpcTransport transport) {
			return setTransport(PbDefaultable.of(transport));
		}

		public PbOptional<IpcServerNetworkSecurityProfileOptions> getNetworkSecurityProfile() {
			return networkSecurityProfile;
		}

		public Builder setNetworkSecurityProfile(
			final PbOptional<IpcServerNetworkSecurityProfileOptions> networkSecurityProfile
		) {
			checkNotNull(networkSecurityProfile, "networkSecurityProfile");
			this.networkSecurityProfile = networkSecurityProfile;
			return this;
		}

		public Builder setNetworkSecurityProfile(IpcServerNetworkSecurityProfileOptions networkSecurityProfile) {
			return setNetworkSecurityProfile(PbOptional.of(networkSecurityProfile));
		}

		public PbDefaultable<TcpPort> getPort() {
			return port;
		}

		public Builder setPort(final PbDefaultable<TcpPort> port) {
			checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		public Builder setPort(TcpPort port) {
			return setPort(PbDefaultable.of(port));
		}

		/**
		 * Goes through TcpPort.newInstance, so the checks of that method apply to the raw int.
		 */
		public Builder setPort(int port) {
			return setPort(TcpPort.newInstance(port));
		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFrameSize() {
			return maxFrameSize;
		}

		public Builder setMaxFrameSize(final PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize) {
			checkNotNull(maxFrameSize, "maxFrameSize");
			this.maxFrameSize = maxFrameSize;
			return this;
		}

		/**
		 * Wraps the optional as an explicit value, so passing an empty optional means explicitly
		 * empty, not unset.
		 */
		public Builder setMaxFrameSize(final PbOptional<PbIntUnsigned> maxFrameSize) {
			return setMaxFrameSize(PbDefaultable.of(maxFrameSize));
		}

		public Builder setMaxFrameSize(PbIntUnsigned maxFrameSize) {
			return setMaxFrameSize(PbOptional.of(maxFrameSize));
		}

		/**
		 * Chains through PbIntUnsigned.valueOf, then the optional and defaultable overloads,
		 * ending as an explicit present size.
		 */
		public Builder setMaxFrameSize(int maxFrameSize) {
			return setMaxFrameSize(PbIntUnsigned.valueOf(maxFrameSize));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		/**
		 * Replaces all unknown options at once; store() merges them into every result.
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public IpcServerXzwoSystemOptions build() {
			return new IpcServerXzwoSystemOptions(this);
		}

		/**
		 * Builds a snapshot on each call, so the result reflects the builder's state at that
		 * moment.
		 */
		public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		@Override
		public int hashCode() {
			// Built from the current state, so the value changes whenever a setter is called; a
			// builder used as a hash key must not be changed afterwards.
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
			// Two builders are equal when the instances they currently build are equal, even if
			// they started from different sources.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of the scalar fields; restore also walks all of them to strip known keys from the
	 * unknown options.
	 */
	private static enum Values implements PbStoreField {
		XZWO_NAME("xzwoName"),
		IDENTIFIER("identifier"),
		TRANSPORT("transport"),
		PORT("port"),
		MAX_FRAME_SIZE("maxFrameSize");

		private final PbStoreAddress address;

		Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of nested sub-stores, which are deleted with delStore rather than delValue during
	 * restore.
	 */
	private static enum Stores implements PbStoreField {
		NETWORK_SECURITY_PROFILE("networkSecurityProfile");

		private final PbStoreAddress address;

		Stores(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
