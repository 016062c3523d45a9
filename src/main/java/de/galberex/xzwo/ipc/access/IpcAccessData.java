/*
 * Holds the optional connection target (comment, transport, host, address, port) and the TLS
 * material (two certificates and a client private key) for reaching an IPC server. Builder.restore
 * reads each field from a PbStore on its own, and catches restoration failures of the nested
 * certificate and key stores so that they leave only their own field empty. build copies the
 * builder's current field references into an immutable instance. store() writes only the fields
 * that are present, and equals and hashCode compare all eight fields. Unlike the options classes,
 * no unknown entries are kept, so entries under other addresses are lost on a restore-then-store
 * round trip.
 */
package de.galberex.xzwo.ipc.access;

import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * The data needed to reach an IPC server: where it is (host or address, port, transport) and, for
 * TLS, the certificates and the client private key. It is what an ".xzaccess" file holds.
 * Every field is optional; a missing transport or port falls back to the defaults of the IPC
 * client at connect time.
 * This class is immutable.
 */
public final class IpcAccessData {

	/**
	 * Built from an empty builder, so all eight fields are empty and store() gives an empty store.
	 */
	private static final IpcAccessData DEFAULT_INSTANCE = new IpcAccessData(Builder.newInstance());

	public static IpcAccessData getDefaultInstance () {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Entries that are missing or cannot be parsed are skipped and leave the field empty, so a
	 * damaged entry does not make the whole access data unreadable.
	 */
	public static IpcAccessData restore (PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Private, so only store and Builder.restore use these addresses; each one names a plain value
	 * entry.
	 */
	private enum Values implements PbStoreField {
		COMMENT("comment"),
		TRANSPORT("transport"),
		HOST("host"),
		ADDRESS("address"),
		PORT("port");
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
	 * Addresses of whole nested stores, each produced by the object's own store() and read back
	 * with its restore.
	 */
	private enum Stores implements PbStoreField {
		SERVER_CERTIFICATE("serverCertificate"),
		CLIENT_CERTIFICATE("clientCertificate"),
		CLIENT_PRIVATE_KEY("clientPrivateKey");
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

	/**
	 * Free text, written and read back without any parsing.
	 */
	private final PbOptional<String> comment;
	private final PbOptional<IpcTransport> transport;
	private final PbOptional<IdnaDomainName> host;
	/**
	 * Host and address are independent fields; both may be present at once, and store() writes
	 * both.
	 */
	private final PbOptional<InAddress> address;
	private final PbOptional<TcpPort> port;
	private final PbOptional<CryX509Certificate> serverCertificate;
	private final PbOptional<CryX509Certificate> clientCertificate;
	private final PbOptional<CryPkeyPrivate> clientPrivateKey;

	private IpcAccessData (Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		comment = builder.comment;
		transport = builder.transport;
		host = builder.host;
		address = builder.address;
		port = builder.port;
		serverCertificate = builder.serverCertificate;
		clientCertificate = builder.clientCertificate;
		clientPrivateKey = builder.clientPrivateKey;
	}

	public PbOptional<String> getComment () {
		return comment;
	}

	public PbOptional<IpcTransport> getTransport () {
		return transport;
	}

	public PbOptional<IdnaDomainName> getHost () {
		return host;
	}

	public PbOptional<InAddress> getAddress () {
		return address;
	}

	public PbOptional<TcpPort> getPort () {
		return port;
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
	 * Only present fields are written; restore reads an absent entry back as an empty field.
	 */
	public PbStore store () {
		// A fresh store; since only present fields are added, data with every field empty stores
		// as an empty store.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (comment.isPresent()) {
			storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
		}
		if (transport.isPresent()) {
			// Transport, host and address are written as text through toString and read back
			// through the matching fromString, so a round trip keeps a value only if its text form
			// parses back to it.
			storeBuilder.setValue(Values.TRANSPORT.getAddress(), transport.get().toString());
		}
		if (host.isPresent()) {
			storeBuilder.setValue(Values.HOST.getAddress(), host.get().toString());
		}
		if (address.isPresent()) {
			storeBuilder.setValue(Values.ADDRESS.getAddress(), address.get().toString());
		}
		if (port.isPresent()) {
			// The port is the only integer entry: it is written with setValueInt and read back
			// with getValueInt and TcpPort.fromInt.
			storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
		}
		if (serverCertificate.isPresent()) {
			// Each TLS item becomes a nested store of its own, which lets restore skip a damaged
			// certificate without losing the other two items.
			storeBuilder.setStore(Stores.SERVER_CERTIFICATE.getAddress(), serverCertificate.get().store());
		}
		if (clientCertificate.isPresent()) {
			storeBuilder.setStore(Stores.CLIENT_CERTIFICATE.getAddress(), clientCertificate.get().store());
		}
		if (clientPrivateKey.isPresent()) {
			storeBuilder.setStore(Stores.CLIENT_PRIVATE_KEY.getAddress(), clientPrivateKey.get().store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder () {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Not cached, unlike the options classes: the hash is recomputed from all eight fields on
		// each call.
		final int prime = 31;
		int result = 1;
		result = prime * result + comment.hashCode();
		result = prime * result + transport.hashCode();
		result = prime * result + host.hashCode();
		result = prime * result + address.hashCode();
		result = prime * result + port.hashCode();
		result = prime * result + serverCertificate.hashCode();
		result = prime * result + clientCertificate.hashCode();
		result = prime * result + clientPrivateKey.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpcAccessData))
			return false;
		IpcAccessData other = (IpcAccessData) obj;
		// Compares the same eight fields as hashCode, in declaration order, and stops at the first
		// difference.
		return comment.equals(other.comment)
			&& transport.equals(other.transport)
			&& host.equals(other.host)
			&& address.equals(other.address)
			&& port.equals(other.port)
			&& serverCertificate.equals(other.serverCertificate)
			&& clientCertificate.equals(other.clientCertificate)
			&& clientPrivateKey.equals(other.clientPrivateKey);
	}

	@Override
	public String toString() {
		// The text form is the same store that store() writes, so it includes the nested
		// certificate and key stores when they are present.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance () {
			return new Builder();
		}

		public static Builder copyOf (IpcAccessData source) {
			return new Builder(source);
		}

		/**
		 * Only the eight known addresses are read, so any other entries in the store are dropped.
		 * Each field is restored independently, so a damaged entry affects only that field.
		 */
		public static Builder restore (PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			builder.setComment(store.getValue(Values.COMMENT.getAddress()));
			builder.setTransport(IpcTransport.fromString(store.getValue(Values.TRANSPORT.getAddress())));
			builder.setHost(IdnaDomainName.fromString(store.getValue(Values.HOST.getAddress())));
			builder.setAddress(InAddress.fromString(store.getValue(Values.ADDRESS.getAddress())));
			// The port is read as an integer and converted by TcpPort.fromInt, mirroring
			// setValueInt in store().
			builder.setPort(TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress())));
			{
				// The block scopes certificateStore so the next block can reuse the name. A
				// certificate is restored only when its nested store exists, and a
				// PbRestorationException from it is caught here, so restore never fails because of
				// it.
				PbOptional<PbStore> certificateStore = store.getStore(Stores.SERVER_CERTIFICATE.getAddress());
				if (certificateStore.isPresent()) {
					try {
						builder.setServerCertificate(CryX509Certificate.restore(certificateStore.get()));
					} catch (PbRestorationException ignored) {
						// an unreadable certificate leaves the field empty
					}
				}
			}
			{
				PbOptional<PbStore> certificateStore = store.getStore(Stores.CLIENT_CERTIFICATE.getAddress());
				if (certificateStore.isPresent()) {
					try {
						builder.setClientCertificate(CryX509Certificate.restore(certificateStore.get()));
					} catch (PbRestorationException ignored) {
						// an unreadable certificate leaves the field empty
					}
				}
			}
			{
				// The private key follows the same pattern. Because each TLS block catches its own
				// exception, a bad server certificate still leaves the client certificate and key
				// restored.
				PbOptional<PbStore> privateKeyStore = store.getStore(Stores.CLIENT_PRIVATE_KEY.getAddress());
				if (privateKeyStore.isPresent()) {
					try {
						builder.setClientPrivateKey(CryPkeyPrivate.restore(privateKeyStore.get()));
					} catch (PbRestorationException ignored) {
						// an unreadable private key leaves the field empty
					}
				}
			}
			return builder;
		}

		/**
		 * Every field starts empty. Setters replace these references rather than changing them, so
		 * data already built stays as it was when later setters run.
		 */
		private PbOptional<String> comment = PbOptional.empty();
		private PbOptional<IpcTransport> transport = PbOptional.empty();
		private PbOptional<IdnaDomainName> host = PbOptional.empty();
		private PbOptional<InAddress> address = PbOptional.empty();
		private PbOptional<TcpPort> port = PbOptional.empty();
		private PbOptional<CryX509Certificate> serverCertificate = PbOptional.empty();
		private PbOptional<CryX509Certificate> clientCertificate = PbOptional.empty();
		private PbOptional<CryPkeyPrivate> clientPrivateKey = PbOptional.empty();

		private Builder () { }

		/**
		 * copyOf shares the source's field values; since the source is immutable, setters on the
		 * copy affect only this builder.
		 */
		private Builder (IpcAccessData source) {
			PbArguments.checkNotNull(source, "source");
			comment = source.comment;
			transport = source.transport;
			host = source.host;
			address = source.address;
			port = source.port;
			serverCertificate = source.serverCertificate;
			clientCertificate = source.clientCertificate;
			clientPrivateKey = source.clientPrivateKey;
		}

		public PbOptional<String> getComment () {
			return comment;
		}

		/**
		 * Passing PbOptional.empty() clears the field; a null optional is refused by checkNotNull.
		 */
		public Builder setComment (PbOptional<String> comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public Builder setComment (String comment) {
			return setComment(PbOptional.of(comment));
		}

		public PbOptional<IpcTransport> getTransport () {
			return transport;
		}

		public Builder setTransport (PbOptional<IpcTransport> transport) {
			PbArguments.checkNotNull(transport, "transport");
			this.transport = transport;
			return this;
		}

		public Builder setTransport (IpcTransport transport) {
			return setTransport(PbOptional.of(transport));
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

		public PbOptional<TcpPort> getPort () {
			return port;
		}

		public Builder setPort (PbOptional<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		public Builder setPort (TcpPort port) {
			return setPort(PbOptional.of(port));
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

		/**
		 * Each call creates a new instance from the builder's current fields, so repeated builds
		 * between setter calls give independent snapshots.
		 */
		public IpcAccessData build () {
			return new IpcAccessData(this);
		}

		public PbStore store () {
			return build().store();
		}

		@Override
		public int hashCode() {
			// hashCode, equals and toString build a fresh IpcAccessData on every call. Two
			// builders are therefore equal whenever their current field values are, and the
			// results change as setters are called.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			return build().equals(((Builder) obj).build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
