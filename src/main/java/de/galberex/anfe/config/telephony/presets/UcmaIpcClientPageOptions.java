/*
 * Holds the UCMA IPC client connection settings: transport, host and port. Transport and port may
 * be left at their defaults, and host may be absent. Defaults come from IpcClientOptions, and the
 * default port depends on the transport in effect. store(includeDefaults) decides whether
 * defaulted fields are written out, and restore() reads the same Values keys back into a Builder.
 * The Builder copies its three fields into the immutable value on build().
 */
package de.galberex.anfe.config.telephony.presets;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ipc.client.IpcClientOptionsHost;
import de.galberex.ipc.transport.IpcTransport;

public final class UcmaIpcClientPageOptions {

	private static final UcmaIpcClientPageOptions DEFAULT_INSTANCE = new UcmaIpcClientPageOptions(Builder.newInstance());

	public static UcmaIpcClientPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static UcmaIpcClientPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * These three lookups pass straight through to IpcClientOptions, so this page uses the same
	 * defaults as the IPC client.
	 */
	public static IpcTransport getTransportDefault() {
		return IpcClientOptions.getTransportDefault();
	}

	public static TcpPort getPortDefault(final IpcTransport transport) {
		return IpcClientOptions.getPortDefault(transport);
	}

	public static PbOptional<PbIntUnsigned> getMaxFrameSizeDefault() {
		return IpcClientOptions.getMaxFrameSizeDefault();
	}

	/**
	 * Keeps "not set" apart from a set value that happens to equal the default, which is why
	 * store(false) can leave it out.
	 */
	private final PbDefaultable<IpcTransport> transport;

	private final PbOptional<IpcClientOptionsHost> host;

	private final PbDefaultable<TcpPort> port;

	private UcmaIpcClientPageOptions(final Builder builder) {
		checkNotNull(builder, "builder");

		this.transport = builder.transport;
		this.host = builder.host;
		this.port = builder.port;
	}

	public PbDefaultable<IpcTransport> getTransport() {
		return transport;
	}

	public PbOptional<IpcClientOptionsHost> getHost() {
		return host;
	}

	public PbDefaultable<TcpPort> getPort() {
		return port;
	}

	/**
	 * With includeDefaults false, only explicitly set transport and port are written. With true,
	 * defaulted ones are written as their resolved values. Host is written only when present,
	 * whatever the flag says.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (!transport.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.TRANSPORT.getAddress(), transport.orDefault(getTransportDefault()));
		}
		if (host.isPresent()) {
			storeBuilder.setValue(Values.HOST.getAddress(), host.get());
		}
		if (!port.isDefault() || includeDefaults) {
			// A defaulted port resolves against the effective transport: the explicit transport if
			// one is set, otherwise the default transport. Changing the transport therefore
			// changes which default port gets written.
			storeBuilder.setValueInt(Values.PORT.getAddress(), port.orDefault(getPortDefault(transport.orDefault(getTransportDefault()))).intValue());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached; 0 means not yet computed. The fields mix as 29791 + 961·h(transport) +
	 * 31·h(host) + h(port).
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + transport.hashCode();
			result = prime * result + host.hashCode();
			result = prime * result + port.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UcmaIpcClientPageOptions)) {
			return false;
		}
		final UcmaIpcClientPageOptions other = (UcmaIpcClientPageOptions) obj;

		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!transport.equals(other.transport)) {
			return false;
		}
		if (!host.equals(other.host)) {
			return false;
		}
		if (!port.equals(other.port)) {
			return false;
		}


		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so the printout shows only the settings that were set explicitly.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final UcmaIpcClientPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Each value found in the store is set through its plain setter and wrapped as a set
		 * value. A store written with includeDefaults true therefore restores those defaults as
		 * explicit settings.
		 */
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<IpcTransport> transport = IpcTransport.fromString(store.getValue(Values.TRANSPORT.getAddress()));
			if (transport.isPresent()) {
				builder.setTransport(transport.get());
			}

			final PbOptional<IpcClientOptionsHost> host = IpcClientOptionsHost.fromString(store.getValue(Values.HOST.getAddress()));
			if (host.isPresent()) {
				// The already-parsed Optional is passed as is, so a host string that does not
				// parse leaves host absent.
				builder.setHost(host);
			}

			final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port.get());
			}

			return builder;
		}

		/**
		 * Transport and port start out as unset defaults, and host starts out absent.
		 */
		private PbDefaultable<IpcTransport> transport = PbDefaultable.getDefault();

		private PbOptional<IpcClientOptionsHost> host = PbOptional.empty();

		private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();

		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {}

		/**
		 * Carries over transport, host and port so that build() gives a value equal to the source.
		 */
		private Builder(final UcmaIpcClientPageOptions source) {
			checkNotNull(source, "source");

			this.transport = source.transport;
			this.host = source.host;
			this.port = source.port;
		}

		public PbDefaultable<IpcTransport> getTransport() {
			return transport;
		}

		public Builder setTransport(final PbDefaultable<IpcTransport> transport) {
			checkNotNull(transport, "transport");

			this.transport = transport;

			return this;
		}

		public Builder setTransport(final IpcTransport transport) {
			return setTransport(PbDefaultable.of(transport));
		}

		public PbOptional<IpcClientOptionsHost> getHost() {
			return host;
		}

		public Builder setHost(final PbOptional<IpcClientOptionsHost> host) {
			checkNotNull(host, "host");

			this.host = host;

			return this;
		}

		public Builder setHost(final IpcClientOptionsHost host) {
			return setHost(PbOptional.of(host));
		}

		public Builder setHost(final String host) {
			return setHost(IpcClientOptionsHost.newInstance(host));
		}

		public PbDefaultable<TcpPort> getPort() {
			return port;
		}

		public Builder setPort(final PbDefaultable<TcpPort> port) {
			checkNotNull(port, "port");

			this.port = port;

			return this;
		}

		public Builder setPort(final TcpPort port) {
			return setPort(PbDefaultable.of(port));
		}

		/**
		 * The int is turned into a TcpPort through newInstance before being wrapped as an explicit
		 * setting.
		 */
		public Builder setPort(final int port) {
			return setPort(TcpPort.newInstance(port));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		public UcmaIpcClientPageOptions build() {
			return new UcmaIpcClientPageOptions(this);
		}

		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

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

	/**
	 * Public, so other code can use the same store addresses. Changing a key string changes the
	 * persisted format.
	 */
	public static enum Values implements PbStoreField {

		TRANSPORT("transport"),

		HOST("host"),

		PORT("port");

		private final PbStoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
