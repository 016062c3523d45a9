/*
 * Immutable value made of optional IPC client options, a host and a TCP port that can override the
 * client's, and optional network controller and network security profile options. Instances come
 * from the Builder, which can be filled by setters, restored from a PbStore, or converted from an
 * IpcAccessProbeResult. Data leaves either through store, which keeps the host and port overrides
 * apart from the client options, or through toXzwoBuilder, which merges them into the client
 * options. Builder fields mirror the outer fields one for one, and build hands them over as they
 * are.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ipc.client.IpcClientOptionsHost;

public final class ProbeIpcPageOptions {
	public static final ProbeIpcPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Reads a store in the layout that store writes. Any entry missing from the store leaves that
	 * field at its default.
	 */
	public static final ProbeIpcPageOptions restore(final PbStore store) {
		return ProbeIpcPageOptions.Builder.restore(store).build();
	}

	/**
	 * The custom address and port always come out not overwritten, because the result carries host
	 * and port only inside its client options.
	 */
	public static final ProbeIpcPageOptions fromXzwo(final IpcAccessProbeResult result) {
		return ProbeIpcPageOptions.Builder.fromXzwo(result).build();
	}

	private final PbOptional<InterprocessCommunicationClientOptions> clientOptions;
	/**
	 * Override for the host in clientOptions. It is saved to the store on its own, but
	 * toXzwoBuilder applies it only when clientOptions is present.
	 */
	private final Overwrite<IpcClientOptionsHost> customRemoteAddress;
	private final Overwrite<TcpPort> customRemotePort;
	private final PbOptional<NetworkControllerOptions> networkControllerOptions;
	private final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;

	/**
	 * Cached hashCode, where 0 means not yet computed, so a state whose hash really is 0 is
	 * recomputed on every call. Every other field is final, so a cached value never goes stale.
	 */
	private int hash;

	private ProbeIpcPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		clientOptions = builder.clientOptions;
		customRemoteAddress = builder.customRemoteAddress;
		customRemotePort = builder.customRemotePort;
		networkControllerOptions = builder.networkControllerOptions;
		networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
	}

	public PbOptional<InterprocessCommunicationClientOptions> getClientOptions() {
		return clientOptions;
	}

	public Overwrite<IpcClientOptionsHost> getCustomRemoteAddress() {
		return customRemoteAddress;
	}

	public Overwrite<TcpPort> getCustomRemotePort() {
		return customRemotePort;
	}

	public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
		return networkControllerOptions;
	}

	public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
		return networkSecurityProfileOptions;
	}

	/**
	 * Writes only fields that are present or overwritten, so the default instance gives an empty
	 * store. includeDefaults is passed to every nested options call, but includePrivateData
	 * reaches only the network security profile options. The port is written as a plain int, which
	 * restore reads back through getValueInt and TcpPort.fromInt.
	 */
	public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (clientOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.CLIENT_OPTIONS.getAddress(),
					clientOptions.get().store(includeDefaults));
		}
		if (customRemoteAddress.isOverwritten()) {
			storeBuilder.setValue(
					Values.CUSTOM_REMOTE_ADDRESS.getAddress(),
					customRemoteAddress.get());
		}
		if (customRemotePort.isOverwritten()) {
			storeBuilder.setValueInt(
					Values.CUSTOM_REMOTE_PORT.getAddress(),
					customRemotePort.get().intValue());
		}
		if (networkControllerOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(),
					networkControllerOptions.get().store(includeDefaults));
		}
		if (networkSecurityProfileOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(),
					networkSecurityProfileOptions.get().store(
							includeDefaults,
							includePrivateData));
		}
		return storeBuilder.build();
	}

	/**
	 * When clientOptions is present, a copy of it takes the custom host and port wherever they are
	 * overwritten. For example, client options with port 5000 and a custom port of 6000 yield
	 * client options with port 6000. Without clientOptions the custom host and port are dropped.
	 * Every absent option is set to empty explicitly, and the builder is returned so callers can
	 * add more before building.
	 */
	public IpcAccessProbeResult.Builder toXzwoBuilder() {
		final IpcAccessProbeResult.Builder builder = IpcAccessProbeResult.Builder.newInstance();
		if (clientOptions.isPresent()) {
			// The qualified name is needed because inside this class the simple name Builder means
			// ProbeIpcPageOptions.Builder.
			final de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions.Builder clientOptionsBuilder = clientOptions
					.get()
					.newBuilder();
			if (customRemoteAddress.isOverwritten()) {
				clientOptionsBuilder.setHost(customRemoteAddress.get());
			}
			if (customRemotePort.isOverwritten()) {
				clientOptionsBuilder.setPort(customRemotePort.get());
			}
			builder.setClientOptions(clientOptionsBuilder.build().toXzwo());
		}
		else {
			builder.setClientOptions(PbOptional.<IpcClientOptions>empty());
		}
		if (networkControllerOptions.isPresent()) {
			builder.setInOptions(networkControllerOptions.get().toXzwo());
		}
		else {
			builder.setInOptions(PbOptional.<InOptions>empty());
		}
		if (networkSecurityProfileOptions.isPresent()) {
			builder.setInsStackOptions(networkSecurityProfileOptions.get().toXzwo());
		}
		else {
			builder.setInsStackOptions(PbOptional.<InsStackOptions>empty());
		}
		return builder;
	}

	public IpcAccessProbeResult toXzwo() {
		return toXzwoBuilder().build();
	}

	/**
	 * The new builder starts out holding the same field values as this instance; later setter
	 * calls replace them on the builder only.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + clientOptions.hashCode();
			result = prime * result + customRemoteAddress.hashCode();
			result = prime * result + customRemotePort.hashCode();
			result = prime * result + networkControllerOptions.hashCode();
			result = prime * result + networkSecurityProfileOptions.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ProbeIpcPageOptions)) {
			return false;
		}
		final ProbeIpcPageOptions other = (ProbeIpcPageOptions) obj;
		// When both hashes are cached and nonzero, different hashes prove inequality without
		// comparing any fields. In every other case the fields are compared one by one.
		if (((hash != 0) && (other.hash != 0)) && (hash != other.hash)) {
			return false;
		}
		if (!clientOptions.equals(other.clientOptions)) {
			return false;
		}
		if (!customRemoteAddress.equals(other.customRemoteAddress)) {
			return false;
		}
		if (!customRemotePort.equals(other.customRemotePort)) {
			return false;
		}
		if (!networkControllerOptions.equals(other.networkControllerOptions)) {
			return false;
		}
		if (!networkSecurityProfileOptions.equals(other.networkSecurityProfileOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form without defaults, and with includePrivateData false passed to
		// the network security profile options.
		return store(false, false).toString();
	}

	/**
	 * Built from a fresh builder, so every option is empty and neither override is set. It is
	 * equal to Builder.newInstance().build().
	 */
	private static final ProbeIpcPageOptions DEFAULT_INSTANCE = new ProbeIpcPageOptions(Builder.newInstance());

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final ProbeIpcPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Each block restores one group. A missing nested store leaves the builder's empty default
		 * in place.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			{
				final PbOptional<PbStore> clientOptionsStore = store.getStore(Stores.CLIENT_OPTIONS.getAddress());
				if (clientOptionsStore.isPresent()) {
					builder.setClientOptions(InterprocessCommunicationClientOptions.restore(
							clientOptionsStore.get()));
				}
			}
			{
				// The host is set only when IpcClientOptionsHost.fromString yields a value, and
				// the port only when TcpPort.fromInt does. Otherwise each stays not overwritten.
				final PbOptional<IpcClientOptionsHost> customRemoteAddress = IpcClientOptionsHost.fromString(
						store.getValue(Values.CUSTOM_REMOTE_ADDRESS.getAddress()));
				if (customRemoteAddress.isPresent()) {
					builder.setCustomRemoteAddress(customRemoteAddress.get());
				}
				final PbOptional<TcpPort> customRemotePort = TcpPort.fromInt(
						store.getValueInt(Values.CUSTOM_REMOTE_PORT.getAddress()));
				if (customRemotePort.isPresent()) {
					builder.setCustomRemotePort(customRemotePort.get());
				}
			}
			{
				final PbOptional<PbStore> internetworkingOptionsStore = store.getStore(
						Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());
				if (internetworkingOptionsStore.isPresent()) {
					builder.setNetworkControllerOptions(NetworkControllerOptions.restore(
							internetworkingOptionsStore.get()));
				}
			}
			{
				final PbOptional<PbStore> networkSecurityProfileOptionsStore = store.getStore(
						Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress());
				if (networkSecurityProfileOptionsStore.isPresent()) {
					builder.setNetworkSecurityProfileOptions(NetworkSecurityProfileOptions.restore(
							networkSecurityProfileOptionsStore.get()));
				}
			}
			return builder;
		}

		/**
		 * Only the three option groups are read from the result. Absent groups are set to empty
		 * explicitly, which matches a new builder's defaults.
		 */
		public static Builder fromXzwo(final IpcAccessProbeResult result) {
			PbArguments.checkNotNull(result, "result");
			final Builder builder = newInstance();
			if (result.getClientOptions().isPresent()) {
				builder.setClientOptions(InterprocessCommunicationClientOptions.fromXzwo(
						result.getClientOptions().get()));
			}
			else {
				builder.setClientOptions(PbOptional.<InterprocessCommunicationClientOptions>empty());
			}
			if (result.getInOptions().isPresent()) {
				builder.setNetworkControllerOptions(NetworkControllerOptions.fromXzwo(
						result.getInOptions().get()));
			}
			else {
				builder.setNetworkControllerOptions(PbOptional.<NetworkControllerOptions>empty());
			}
			if (result.getInsStackOptions().isPresent()) {
				// The security profile is built from the INS stack options together with the
				// result's CryX509 stack options, with an empty value for the third argument.
				builder.setNetworkSecurityProfileOptions(NetworkSecurityProfileOptions.fromXzwoOptions(
						result.getInsStackOptions().get(),
						result.getCryX509StackOptions(),
						PbOptional.empty()));
			}
			else {
				builder.setNetworkSecurityProfileOptions(PbOptional.<NetworkSecurityProfileOptions>empty());
			}
			return builder;
		}

		/**
		 * These defaults (empty options, nothing overwritten) are what DEFAULT_INSTANCE holds.
		 */
		private PbOptional<InterprocessCommunicationClientOptions> clientOptions = PbOptional.empty();
		private Overwrite<IpcClientOptionsHost> customRemoteAddress = Overwrite.nothing();
		private Overwrite<TcpPort> customRemotePort = Overwrite.nothing();
		private PbOptional<NetworkControllerOptions> networkControllerOptions = PbOptional.empty();
		private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions = PbOptional.empty();

		private Builder() {
		}

		/**
		 * Takes over the source's field values. Setters only reassign this builder's fields, so
		 * the source instance is never changed.
		 */
		private Builder(final ProbeIpcPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			clientOptions = source.clientOptions;
			customRemoteAddress = source.customRemoteAddress;
			customRemotePort = source.customRemotePort;
			networkControllerOptions = source.networkControllerOptions;
			networkSecurityProfileOptions = source.networkSecurityProfileOptions;
		}

		public PbOptional<InterprocessCommunicationClientOptions> getClientOptions() {
			return clientOptions;
		}

		public Builder setClientOptions(final PbOptional<InterprocessCommunicationClientOptions> clientOptions) {
			PbArguments.checkNotNull(clientOptions, "clientOptions");
			this.clientOptions = clientOptions;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of. To clear the field, pass an empty PbOptional to the
		 * other overload.
		 */
		public Builder setClientOptions(final InterprocessCommunicationClientOptions clientOptions) {
			return setClientOptions(PbOptional.of(clientOptions));
		}

		public Overwrite<IpcClientOptionsHost> getCustomRemoteAddress() {
			return customRemoteAddress;
		}

		public Builder setCustomRemoteAddress(final Overwrite<IpcClientOptionsHost> customRemoteAddress) {
			PbArguments.checkNotNull(customRemoteAddress, "customRemoteAddress");
			this.customRemoteAddress = customRemoteAddress;
			return this;
		}

		/**
		 * Wraps the value with Overwrite.with. To remove the override, pass Overwrite.nothing() to
		 * the other overload.
		 */
		public Builder setCustomRemoteAddress(final IpcClientOptionsHost customRemoteAddress) {
			return setCustomRemoteAddress(Overwrite.with(customRemoteAddress));
		}

		public Overwrite<TcpPort> getCustomRemotePort() {
			return customRemotePort;
		}

		public Builder setCustomRemotePort(final Overwrite<TcpPort> customRemotePort) {
			PbArguments.checkNotNull(customRemotePort, "customRemotePort");
			this.customRemotePort = customRemotePort;
			return this;
		}

		public Builder setCustomRemotePort(final TcpPort customRemotePort) {
			return setCustomRemotePort(Overwrite.with(customRemotePort));
		}

		public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
			return networkControllerOptions;
		}

		public Builder setNetworkControllerOptions(final PbOptional<NetworkControllerOptions> networkControllerOptions) {
			PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");
			this.networkControllerOptions = networkControllerOptions;
			return this;
		}

		public Builder setNetworkControllerOptions(final NetworkControllerOptions networkControllerOptions) {
			return setNetworkControllerOptions(PbOptional.of(networkControllerOptions));
		}

		public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
			return networkSecurityProfileOptions;
		}

		public Builder setNetworkSecurityProfileOptions(
				final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions) {
			PbArguments.checkNotNull(networkSecurityProfileOptions, "networkSecurityProfileOptions");
			this.networkSecurityProfileOptions = networkSecurityProfileOptions;
			return this;
		}

		public Builder setNetworkSecurityProfileOptions(final NetworkSecurityProfileOptions networkSecurityProfileOptions) {
			return setNetworkSecurityProfileOptions(PbOptional.of(networkSecurityProfileOptions));
		}

		public ProbeIpcPageOptions build() {
			return new ProbeIpcPageOptions(this);
		}

		/**
		 * These delegates build a new instance on every call, so each reflects the builder's
		 * current fields.
		 */
		public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		public IpcAccessProbeResult.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public IpcAccessProbeResult toXzwo() {
			return build().toXzwo();
		}

		/**
		 * Computed on a freshly built instance, so the value changes whenever a setter changes a
		 * field, and nothing is cached between calls.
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
			// Builders are equal when they would build equal instances, even if they were filled
			// through different routes.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of the nested stores that store writes and restore reads. Changing one of these
	 * strings changes the stored layout, so earlier stores would no longer restore that group.
	 */
	private static enum Stores implements PbStoreField {
		CLIENT_OPTIONS("clientOptions"),
		NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"),
		NETWORK_SECURITY_PROFILE_OPTIONS("networkSecurityProfileOptions");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of plain values kept in the same store as the nested stores, each keyed by its
	 * string.
	 */
	private static enum Values implements PbStoreField {
		CUSTOM_REMOTE_ADDRESS("customRemoteAddress"),
		CUSTOM_REMOTE_PORT("customRemotePort"),
		USE_CUSTOM_REMOTE_ADDRESS_AND_PORT("useCustomRemoteAddressAndPort");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
