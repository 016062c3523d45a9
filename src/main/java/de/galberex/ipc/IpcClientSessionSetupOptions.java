/*
 * Holds the settings an IPC client session is set up with as an immutable value built through the
 * nested Builder. Present-or-empty fields use PbOptional, while transport and port use
 * PbDefaultable, whose defaults come from IpcClientOptions and, for the port, depend on the
 * transport. store writes the fields into a PbStore, and toString reuses it. equals and hashCode
 * compare every field, including the private key that store leaves out.
 */
package de.galberex.ipc;

import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.client.IpcClientOptions;

/**
 * Options for setting up an IPC client session: the server (host or address, port, transport),
 * the local end to connect from and, for TLS, the certificates and the client private key.
 */
public final class IpcClientSessionSetupOptions {

	/**
	 * Built from an empty builder, so every optional field is empty and transport and port are at
	 * their defaults.
	 */
	private static final IpcClientSessionSetupOptions DEFAULT_INSTANCE =
			new IpcClientSessionSetupOptions(Builder.newInstance());

	public static IpcClientSessionSetupOptions getDefaultInstance () {
		return DEFAULT_INSTANCE;
	}

	/**
	 * The same default as for the IPC client options.
	 */
	public static IpcTransport getTransportDefault () {
		return IpcClientOptions.getTransportDefault();
	}

	/**
	 * The default port depends on the transport, the same as for the IPC client options.
	 */
	public static TcpPort getPortDefault (IpcTransport transport) {
		// The port default can only be looked up once a transport is known. The store method
		// resolves the transport first for that reason.
		PbArguments.checkNotNull(transport, "transport");
		return IpcClientOptions.getPortDefault(transport);
	}

	/**
	 * Keys for the plain values in the store.
	 */
	private enum Values implements PbStoreField {
		HOST("host"),
		ADDRESS("address"),
		TRANSPORT("transport"),
		PORT("port"),
		LOCAL_ADDRESS("localAddress"),
		LOCAL_PORT("localPort");
		private final PbStoreAddress address;
		private Values (String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		@Override
		public PbStoreAddress getAddress () {
			return address;
		}
	}

	/**
	 * Keys for nested stores, since a certificate stores itself as a whole PbStore and not as one
	 * value.
	 */
	private enum Stores implements PbStoreField {
		SERVER_CERTIFICATE("serverCertificate"),
		CLIENT_CERTIFICATE("clientCertificate");
		private final PbStoreAddress address;
		private Stores (String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		@Override
		public PbStoreAddress getAddress () {
			return address;
		}
	}

	private final PbOptional<IdnaDomainName> host;
	private final PbOptional<InAddress> address;
	/**
	 * PbDefaultable and not PbOptional, because a missing transport or port still has a value to
	 * connect with.
	 */
	private final PbDefaultable<IpcTransport> transport;
	private final PbDefaultable<TcpPort> port;
	private final PbOptional<InAddress> localAddress;
	private final PbOptional<TcpPort> localPort;
	private final PbOptional<CryX509Certificate> serverCertificate;
	private final PbOptional<CryX509Certificate> clientCertificate;
	private final PbOptional<CryPkeyPrivate> clientPrivateKey;

	/**
	 * Copies the builder's references. Later builder changes do not reach this instance, since the
	 * builder replaces its fields instead of changing them.
	 */
	private IpcClientSessionSetupOptions (Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		host = builder.host;
		address = builder.address;
		transport = builder.transport;
		port = builder.port;
		localAddress = builder.localAddress;
		localPort = builder.localPort;
		serverCertificate = builder.serverCertificate;
		clientCertificate = builder.clientCertificate;
		clientPrivateKey = builder.clientPrivateKey;
	}

	public PbOptional<IdnaDomainName> getHost () {
		return host;
	}

	public PbOptional<InAddress> getAddress () {
		return address;
	}

	public PbDefaultable<IpcTransport> getTransport () {
		return transport;
	}

	public PbDefaultable<TcpPort> getPort () {
		return port;
	}

	public PbOptional<InAddress> getLocalAddress () {
		return localAddress;
	}

	public PbOptional<TcpPort> getLocalPort () {
		return localPort;
	}

	public PbOptional<CryX509Certificate> getServerCertificate () {
		return serverCertificate;
	}

	public PbOptional<CryX509Certificate> getClientCertificate () {
		return clientCertificate;
	}

	public PbOptional<CryPkeyPrivate> getClientPrivateKey () {
		return clientPrivateKey;
	}

	/**
	 * Transport and port are written when set or when includeDefaults is true; the other fields
	 * only when present. The client private key is never written, so the store can go to a trace.
	 */
	public PbStore store (boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (host.isPresent()) {
			storeBuilder.setValue(Values.HOST.getAddress(), host.get().toString());
		}
		if (address.isPresent()) {
			storeBuilder.setValue(Values.ADDRESS.getAddress(), address.get().toString());
		}
		if (!transport.isDefault() || includeDefaults) {
			// The transport is resolved again here so the port step below can use the same
			// resolved value.
			storeBuilder.setValue(Values.TRANSPORT.getAddress(), transport.orDefault(getTransportDefault()).toString());
		}
		if (!port.isDefault() || includeDefaults) {
			// Example: an explicit TLS-type transport with a default port and includeDefaults true
			// writes that transport's default port, not the global one. With includeDefaults false
			// and both defaulted, neither key is written.
			storeBuilder.setValueInt(Values.PORT.getAddress(), port.orDefault(getPortDefault(transport.orDefault(getTransportDefault()))).intValue());
		}
		if (localAddress.isPresent()) {
			storeBuilder.setValue(Values.LOCAL_ADDRESS.getAddress(), localAddress.get().toString());
		}
		if (localPort.isPresent()) {
			storeBuilder.setValueInt(Values.LOCAL_PORT.getAddress(), localPort.get().intValue());
		}
		if (serverCertificate.isPresent()) {
			storeBuilder.setStore(Stores.SERVER_CERTIFICATE.getAddress(), serverCertificate.get().store());
		}
		if (clientCertificate.isPresent()) {
			storeBuilder.setStore(Stores.CLIENT_CERTIFICATE.getAddress(), clientCertificate.get().store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder () {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + host.hashCode();
		result = prime * result + address.hashCode();
		result = prime * result + transport.hashCode();
		result = prime * result + port.hashCode();
		result = prime * result + localAddress.hashCode();
		result = prime * result + localPort.hashCode();
		result = prime * result + serverCertificate.hashCode();
		result = prime * result + clientCertificate.hashCode();
		// The key counts for equality even though store never writes it. Two instances can print
		// the same yet not be equal.
		result = prime * result + clientPrivateKey.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpcClientSessionSetupOptions))
			return false;
		IpcClientSessionSetupOptions other = (IpcClientSessionSetupOptions) obj;
		return host.equals(other.host)
			&& address.equals(other.address)
			&& transport.equals(other.transport)
			&& port.equals(other.port)
			&& localAddress.equals(other.localAddress)
			&& localPort.equals(other.localPort)
			&& serverCertificate.equals(other.serverCertificate)
			&& clientCertificate.equals(other.clientCertificate)
			&& clientPrivateKey.equals(other.clientPrivateKey);
	}

	@Override
	public String toString() {
		// Defaults are left out, so a toString of the default instance is an empty store.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance () {
			return new Builder();
		}

		public static Builder copyOf (IpcClientSessionSetupOptions source) {
			return new Builder(source);
		}

		/**
		 * Takes over where the server is and, for TLS, the certificates and the private key; the
		 * local end stays unset.
		 */
		public static Builder fromAccessData (IpcAccessData accessData) {
			PbArguments.checkNotNull(accessData, "accessData");
			// The host, address and certificate setters take PbOptional values, so empty values
			// from the access data stay empty here.
			Builder builder = newInstance()
				.setHost(accessData.getHost())
				.setAddress(accessData.getAddress())
				.setServerCertificate(accessData.getServerCertificate())
				.setClientCertificate(accessData.getClientCertificate())
				.setClientPrivateKey(accessData.getClientPrivateKey());
			// The access data holds transport and port as optionals. A missing one leaves the
			// builder at its default rather than making it empty.
			if (accessData.getTransport().isPresent()) {
				builder.setTransport(accessData.getTransport().get());
			}
			if (accessData.getPort().isPresent()) {
				builder.setPort(accessData.getPort().get());
			}
			return builder;
		}

		private PbOptional<IdnaDomainName> host = PbOptional.empty();
		private PbOptional<InAddress> address = PbOptional.empty();
		/**
		 * Starts at the default marker and not at a value. A build with no setTransport stores no
		 * transport unless includeDefaults is set.
		 */
		private PbDefaultable<IpcTransport> transport = PbDefaultable.getDefault();
		private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();
		private PbOptional<InAddress> localAddress = PbOptional.empty();
		private PbOptional<TcpPort> localPort = PbOptional.empty();
		private PbOptional<CryX509Certificate> serverCertificate = PbOptional.empty();
		private PbOptional<CryX509Certificate> clientCertificate = PbOptional.empty();
		private PbOptional<CryPkeyPrivate> clientPrivateKey = PbOptional.empty();

		private Builder () { }

		/**
		 * Shares the source's references, which is enough because the optional and defaultable
		 * holders are replaced on set and not changed in place.
		 */
		private Builder (IpcClientSessionSetupOptions source) {
			PbArguments.checkNotNull(source, "source");
			host = source.host;
			address = source.address;
			transport = source.transport;
			port = source.port;
			localAddress = source.localAddress;
			localPort = source.localPort;
			serverCertificate = source.serverCertificate;
			clientCertificate = source.clientCertificate;
			clientPrivateKey = source.clientPrivateKey;
		}

		public PbOptional<IdnaDomainName> getHost () {
			return host;
		}

		public Builder setHost (PbOptional<IdnaDomainName> host) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			return this;
		}

		public Builder setHost (IdnaDomainName host) {
			// Wraps the plain value. Clearing the host takes the PbOptional overload with an empty
			// value.
			return setHost(PbOptional.of(host));
		}

		public PbOptional<InAddress> getAddress () {
			return address;
		}

		public Builder setAddress (PbOptional<InAddress> address) {
			PbArguments.checkNotNull(address, "address");
			this.address = address;
			return this;
		}

		public Builder setAddress (InAddress address) {
			return setAddress(PbOptional.of(address));
		}

		public PbDefaultable<IpcTransport> getTransport () {
			return transport;
		}

		public Builder setTransport (PbDefaultable<IpcTransport> transport) {
			PbArguments.checkNotNull(transport, "transport");
			this.transport = transport;
			return this;
		}

		public Builder setTransport (IpcTransport transport) {
			// A plain value always counts as non-default, even if it equals the default. store
			// then writes it without includeDefaults.
			return setTransport(PbDefaultable.of(transport));
		}

		public PbDefaultable<TcpPort> getPort () {
			return port;
		}

		public Builder setPort (PbDefaultable<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		public Builder setPort (TcpPort port) {
			return setPort(PbDefaultable.of(port));
		}

		public PbOptional<InAddress> getLocalAddress () {
			return localAddress;
		}

		public Builder setLocalAddress (PbOptional<InAddress> localAddress) {
			PbArguments.checkNotNull(localAddress, "localAddress");
			this.localAddress = localAddress;
			return this;
		}

		public Builder setLocalAddress (InAddress localAddress) {
			return setLocalAddress(PbOptional.of(localAddress));
		}

		public PbOptional<TcpPort> getLocalPort () {
			return localPort;
		}

		public Builder setLocalPort (PbOptional<TcpPort> localPort) {
			PbArguments.checkNotNull(localPort, "localPort");
			this.localPort = localPort;
			return this;
		}

		public Builder setLocalPort (TcpPort localPort) {
			return setLocalPort(PbOptional.of(localPort));
		}

		public PbOptional<CryX509Certificate> getServerCertificate () {
			return serverCertificate;
		}

		public Builder setServerCertificate (PbOptional<CryX509Certificate> serverCertificate) {
			PbArguments.checkNotNull(serverCertificate, "serverCertificate");
			this.serverCertificate = serverCertificate;
			return this;
		}

		public Builder setServerCertificate (CryX509Certificate serverCertificate) {
			return setServerCertificate(PbOptional.of(serverCertificate));
		}

		public PbOptional<CryX509Certificate> getClientCertificate () {
			return clientCertificate;
		}

		public Builder setClientCertificate (PbOptional<CryX509Certificate> clientCertificate) {
			PbArguments.checkNotNull(clientCertificate, "clientCertificate");
			this.clientCertificate = clientCertificate;
			return this;
		}

		public Builder setClientCertificate (CryX509Certificate clientCertificate) {
			return setClientCertificate(PbOptional.of(clientCertificate));
		}

		public PbOptional<CryPkeyPrivate> getClientPrivateKey () {
			return clientPrivateKey;
		}

		public Builder setClientPrivateKey (PbOptional<CryPkeyPrivate> clientPrivateKey) {
			PbArguments.checkNotNull(clientPrivateKey, "clientPrivateKey");
			this.clientPrivateKey = clientPrivateKey;
			return this;
		}

		public Builder setClientPrivateKey (CryPkeyPrivate clientPrivateKey) {
			return setClientPrivateKey(PbOptional.of(clientPrivateKey));
		}

		public IpcClientSessionSetupOptions build () {
			return new IpcClientSessionSetupOptions(this);
		}

		/**
		 * Builds a snapshot and stores that, so the result reflects the builder's fields at the
		 * time of the call.
		 */
		public PbStore store (boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
			// Hashes a fresh snapshot on each call, so the hash changes whenever a setter changes
			// a field.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			// Builders are equal when the options they would build are equal, field for field.
			return build().equals(((Builder) obj).build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
