/*
 * Holds the settings for opening an IPCX websocket channel as an immutable value and converts it
 * to and from a PbStore. A Builder starts from defaults and collects the fields, and build copies
 * them into a new instance; newBuilder and copyOf go the other way when a field is to be changed.
 * store writes each field under an address from the Values or Stores enums and skips defaults and
 * empty optionals. Builder.restore reads the same addresses back, so a field left out by store
 * keeps its builder default on restore. hashCode is cached, and equals compares every field.
 */
package de.galberex.ipcx_ws.client;

import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.http.client.HttpClientDomainTlsProtocol;
import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrictFlagSet;
import de.galberex.usr.UsrCredentials;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable options of the IPCX websocket channel establisher: where the IPCX server is reached
 * (host, port, ws or wss), how TLS is set up, and the credentials used in the handshake. A port
 * left at its default is chosen by the scheme when the channel is set up.
 */
public final class IpcxWsClientChannelEstablisherOptions implements IpcxClientChannelEstablisherOptions {

	/**
	 * Delegates to Builder.restore, so a store that lacks the host, or holds a host or port that
	 * does not parse, fails with PbRestorationException before any instance is built.
	 */
	public static IpcxWsClientChannelEstablisherOptions restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	private final InAddressOrDomainNameHost host;
	private final PbDefaultable<TcpPort> port;
	private final boolean secure;
	private final PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> tlsProtocols;
	private final PbOptional<CryX509Certificate> clientCertificate;
	private final PbOptional<CryPkeyPrivate> clientPrivateKey;
	private final CryX509CertificateList serverCertificates;
	private final boolean builtInServerCertificates;
	private final boolean hostnameVerification;
	private final PbOptional<UsrCredentials> credentials;
	private final PbOptional<HttpClientDomainProxyOptions> proxySettings;
	/**
	 * Cached hashCode result, where 0 means not yet computed; writing it once computed does not
	 * change the value the instance represents.
	 */
	private int hash;

	/**
	 * Copies the builder fields without further checks, since every builder setter already rejects
	 * null; later setter calls on the builder do not reach this instance because the fields are
	 * copied here.
	 */
	private IpcxWsClientChannelEstablisherOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.host = builder.host;
		this.port = builder.port;
		this.secure = builder.secure;
		this.tlsProtocols = builder.tlsProtocols;
		this.clientCertificate = builder.clientCertificate;
		this.clientPrivateKey = builder.clientPrivateKey;
		this.serverCertificates = builder.serverCertificates;
		this.builtInServerCertificates = builder.builtInServerCertificates;
		this.hostnameVerification = builder.hostnameVerification;
		this.credentials = builder.credentials;
		this.proxySettings = builder.proxySettings;
	}

	public InAddressOrDomainNameHost getHost() {
		return this.host;
	}

	public PbDefaultable<TcpPort> getPort() {
		return this.port;
	}

	public boolean isSecure() {
		return this.secure;
	}

	public PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> getTlsProtocols() {
		return this.tlsProtocols;
	}

	public PbOptional<CryX509Certificate> getClientCertificate() {
		return this.clientCertificate;
	}

	public PbOptional<CryPkeyPrivate> getClientPrivateKey() {
		return this.clientPrivateKey;
	}

	public CryX509CertificateList getServerCertificates() {
		return this.serverCertificates;
	}

	public boolean isBuiltInServerCertificates() {
		return this.builtInServerCertificates;
	}

	public boolean isHostnameVerification() {
		return this.hostnameVerification;
	}

	public PbOptional<UsrCredentials> getCredentials() {
		return this.credentials;
	}

	public PbOptional<HttpClientDomainProxyOptions> getProxySettings() {
		return this.proxySettings;
	}

	/**
	 * The client private key is written only when the options ask for private data; the
	 * credentials decide that for their password themselves.
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");

		// The host and the three booleans are always written, and the rest only when set, so a
		// store of default options holds just host, secure, builtInServerCertificates and
		// hostnameVerification.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.HOST.getAddress(), this.host.toString());
		// A default port is left out rather than written, so restore leaves it at
		// PbDefaultable.getDefault().
		if (!this.port.isDefault()) {
			storeBuilder.setValue(Values.PORT.getAddress(), this.port.get().toString());
		}
		storeBuilder.setValueBool(Values.SECURE.getAddress(), this.secure);
		if (!this.tlsProtocols.isDefault()) {
			storeBuilder.setValue(Values.TLS_PROTOCOLS.getAddress(), this.tlsProtocols.get().toString());
		}
		if (this.clientCertificate.isPresent()) {
			storeBuilder.setStore(Stores.CLIENT_CERTIFICATE.getAddress(), this.clientCertificate.get().store());
		}
		// Without private data the key is dropped; restoring such a store then yields an empty key
		// and an instance that is not equal to this one if a key was set.
		if (this.clientPrivateKey.isPresent() && options.isIncludePrivateData()) {
			storeBuilder.setStore(Stores.CLIENT_PRIVATE_KEY.getAddress(), this.clientPrivateKey.get().store());
		}
		if (!this.serverCertificates.isEmpty()) {
			storeBuilder.setStore(Stores.SERVER_CERTIFICATES.getAddress(), this.serverCertificates.store());
		}
		storeBuilder.setValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress(), this.builtInServerCertificates);
		storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(), this.hostnameVerification);
		if (this.credentials.isPresent()) {
			storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), this.credentials.get().store(options));
		}
		if (this.proxySettings.isPresent()) {
			// The proxy options get only the private-data flag, not the whole options.
			storeBuilder.setStore(Stores.PROXY_SETTINGS.getAddress(), this.proxySettings.get().store(options.isIncludePrivateData()));
		}
		return storeBuilder.build();
	}

	/**
	 * Returns a builder preset with every field of this instance; changing the builder leaves this
	 * instance untouched.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Folds the eleven field hashes in declaration order, multiplying by 31 from a start of 1;
		// after the host step, for example, result is 31 + host.hashCode(). A final value of 0
		// cannot be told apart from not computed, so it is recomputed on every call.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.host.hashCode();
			result = (prime * result) + this.port.hashCode();
			result = (prime * result) + Boolean.hashCode(this.secure);
			result = (prime * result) + this.tlsProtocols.hashCode();
			result = (prime * result) + this.clientCertificate.hashCode();
			result = (prime * result) + this.clientPrivateKey.hashCode();
			result = (prime * result) + this.serverCertificates.hashCode();
			result = (prime * result) + Boolean.hashCode(this.builtInServerCertificates);
			result = (prime * result) + Boolean.hashCode(this.hostnameVerification);
			result = (prime * result) + this.credentials.hashCode();
			result = (prime * result) + this.proxySettings.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IpcxWsClientChannelEstablisherOptions)) {
			return false;
		}
		final IpcxWsClientChannelEstablisherOptions other = (IpcxWsClientChannelEstablisherOptions) obj;
		// Equal instances have equal hashes, so two cached hashes that differ prove inequality
		// without comparing fields; a 0 on either side means not cached and skips this shortcut.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		// Must compare the same fields that hashCode mixes in, or equal instances could get
		// different hashes.
		return this.host.equals(other.host)
			&& this.port.equals(other.port)
			&& (this.secure == other.secure)
			&& this.tlsProtocols.equals(other.tlsProtocols)
			&& this.clientCertificate.equals(other.clientCertificate)
			&& this.clientPrivateKey.equals(other.clientPrivateKey)
			&& this.serverCertificates.equals(other.serverCertificates)
			&& (this.builtInServerCertificates == other.builtInServerCertificates)
			&& (this.hostnameVerification == other.hostnameVerification)
			&& this.credentials.equals(other.credentials)
			&& this.proxySettings.equals(other.proxySettings);
	}

	@Override
	public String toString() {
		// Renders the store form, so the text leaves out whatever store leaves out under these
		// options.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		/**
		 * Starts with all defaults; the host must not be null, since the constructor goes through
		 * setHost.
		 */
		public static Builder newInstance(final InAddressOrDomainNameHost host) {
			return new Builder(host);
		}

		public static Builder copyOf(final IpcxWsClientChannelEstablisherOptions source) {
			PbArguments.checkNotNull(source, "source");

			// Each setter gets the source field as it is, so defaultable and optional fields keep
			// their default or empty state instead of being resolved.
			return new Builder(source.host)
				.setPort(source.port)
				.setSecure(source.secure)
				.setTlsProtocols(source.tlsProtocols)
				.setClientCertificate(source.clientCertificate)
				.setClientPrivateKey(source.clientPrivateKey)
				.setServerCertificates(source.serverCertificates)
				.setBuiltInServerCertificates(source.builtInServerCertificates)
				.setHostnameVerification(source.hostnameVerification)
				.setCredentials(source.credentials)
				.setProxySettings(source.proxySettings);
		}

		/**
		 * The host is required; every other field that is absent keeps the builder default.
		 */
		public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// A missing host fails with the missing-address error; a host that is present but
			// rejected by fromString fails with the invalid-value error carrying the raw text.
			final PbOptional<String> hostValue = store.getValue(Values.HOST.getAddress());
			if (!hostValue.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.HOST.getAddress());
			}
			final PbOptional<InAddressOrDomainNameHost> host = InAddressOrDomainNameHost.fromString(hostValue.get());
			if (!host.isPresent()) {
				throw PbRestorationException.newInvalidValueInstance(hostValue.get(), Values.HOST.getAddress());
			}
			final Builder builder = newInstance(host.get());

			// The port is parsed only when present; for example, a stored port text such as "abc"
			// that TcpPort.fromString rejects raises the invalid-value error for the port address.
			final PbOptional<String> portValue = store.getValue(Values.PORT.getAddress());
			if (portValue.isPresent()) {
				final PbOptional<TcpPort> port = TcpPort.fromString(portValue.get());
				if (!port.isPresent()) {
					throw PbRestorationException.newInvalidValueInstance(portValue.get(), Values.PORT.getAddress());
				}
				builder.setPort(port.get());
			}
			// Absent booleans keep the builder defaults: secure false, builtInServerCertificates
			// and hostnameVerification true.
			final PbOptional<Boolean> secure = store.getValueBool(Values.SECURE.getAddress());
			if (secure.isPresent()) {
				builder.setSecure(secure.get());
			}
			// The TLS value is passed as an optional even when absent, so parseDefaultable decides
			// both the absent case and how the stored flag text is read back.
			builder.setTlsProtocols(PbStrictFlagSet.parseDefaultable(store.getValue(Values.TLS_PROTOCOLS.getAddress()),
				HttpClientDomainTlsProtocol.values(), HttpClientDomainTlsProtocol.class));
			// Nested stores are restored by their own types; an exception thrown by any of them
			// ends this restore with no builder returned.
			final PbOptional<PbStore> clientCertificate = store.getStore(Stores.CLIENT_CERTIFICATE.getAddress());
			if (clientCertificate.isPresent()) {
				builder.setClientCertificate(PbOptional.of(CryX509Certificate.restore(clientCertificate.get())));
			}
			final PbOptional<PbStore> clientPrivateKey = store.getStore(Stores.CLIENT_PRIVATE_KEY.getAddress());
			if (clientPrivateKey.isPresent()) {
				builder.setClientPrivateKey(PbOptional.of(CryPkeyPrivate.restore(clientPrivateKey.get())));
			}
			final PbOptional<PbStore> serverCertificates = store.getStore(Stores.SERVER_CERTIFICATES.getAddress());
			if (serverCertificates.isPresent()) {
				builder.setServerCertificates(CryX509CertificateList.restore(serverCertificates.get()));
			}
			final PbOptional<Boolean> builtInServerCertificates = store.getValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress());
			if (builtInServerCertificates.isPresent()) {
				builder.setBuiltInServerCertificates(builtInServerCertificates.get());
			}
			final PbOptional<Boolean> hostnameVerification = store.getValueBool(Values.HOSTNAME_VERIFICATION.getAddress());
			if (hostnameVerification.isPresent()) {
				builder.setHostnameVerification(hostnameVerification.get());
			}
			final PbOptional<PbStore> credentials = store.getStore(Stores.CREDENTIALS.getAddress());
			if (credentials.isPresent()) {
				builder.setCredentials(PbOptional.of(UsrCredentials.restore(credentials.get())));
			}
			final PbOptional<PbStore> proxySettings = store.getStore(Stores.PROXY_SETTINGS.getAddress());
			if (proxySettings.isPresent()) {
				builder.setProxySettings(PbOptional.of(HttpClientDomainProxyOptions.restore(proxySettings.get())));
			}
			return builder;
		}

		private InAddressOrDomainNameHost host;
		/**
		 * These defaults apply to every field that is not set, and on restore to every address
		 * that is absent.
		 */
		private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();
		private boolean secure = false;
		private PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> tlsProtocols = PbDefaultable.getDefault();
		private PbOptional<CryX509Certificate> clientCertificate = PbOptional.empty();
		private PbOptional<CryPkeyPrivate> clientPrivateKey = PbOptional.empty();
		/**
		 * An empty list means no extra server certificates; store writes the list only when it is
		 * not empty.
		 */
		private CryX509CertificateList serverCertificates = CryX509CertificateList.getEmptyInstance();
		private boolean builtInServerCertificates = true;
		private boolean hostnameVerification = true;
		private PbOptional<UsrCredentials> credentials = PbOptional.empty();
		private PbOptional<HttpClientDomainProxyOptions> proxySettings = PbOptional.empty();

		private Builder(final InAddressOrDomainNameHost host) {
			this.setHost(host);
		}

		public InAddressOrDomainNameHost getHost() {
			return this.host;
		}

		/**
		 * Rejects null, so the host, the only required field, is always set in a builder.
		 */
		public Builder setHost(final InAddressOrDomainNameHost host) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			return this;
		}

		public PbDefaultable<TcpPort> getPort() {
			return this.port;
		}

		public Builder setPort(final PbDefaultable<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		/**
		 * Wraps a concrete port, which marks it as not default, so store writes it.
		 */
		public Builder setPort(final TcpPort port) {
			return this.setPort(PbDefaultable.of(port));
		}

		public boolean isSecure() {
			return this.secure;
		}

		public Builder setSecure(final boolean secure) {
			this.secure = secure;
			return this;
		}

		public PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> getTlsProtocols() {
			return this.tlsProtocols;
		}

		/**
		 * Passing PbDefaultable.getDefault() returns the field to the default, which store then
		 * omits.
		 */
		public Builder setTlsProtocols(final PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> tlsProtocols) {
			PbArguments.checkNotNull(tlsProtocols, "tlsProtocols");
			this.tlsProtocols = tlsProtocols;
			return this;
		}

		public PbOptional<CryX509Certificate> getClientCertificate() {
			return this.clientCertificate;
		}

		/**
		 * Pass PbOptional.empty() to clear the certificate; null is rejected.
		 */
		public Builder setClientCertificate(final PbOptional<CryX509Certificate> clientCertificate) {
			PbArguments.checkNotNull(clientCertificate, "clientCertificate");
			this.clientCertificate = clientCertificate;
			return this;
		}

		public PbOptional<CryPkeyPrivate> getClientPrivateKey() {
			return this.clientPrivateKey;
		}

		public Builder setClientPrivateKey(final PbOptional<CryPkeyPrivate> clientPrivateKey) {
			PbArguments.checkNotNull(clientPrivateKey, "clientPrivateKey");
			this.clientPrivateKey = clientPrivateKey;
			return this;
		}

		public CryX509CertificateList getServerCertificates() {
			return this.serverCertificates;
		}

		public Builder setServerCertificates(final CryX509CertificateList serverCertificates) {
			PbArguments.checkNotNull(serverCertificates, "serverCertificates");
			this.serverCertificates = serverCertificates;
			return this;
		}

		public boolean isBuiltInServerCertificates() {
			return this.builtInServerCertificates;
		}

		public Builder setBuiltInServerCertificates(final boolean builtInServerCertificates) {
			this.builtInServerCertificates = builtInServerCertificates;
			return this;
		}

		public boolean isHostnameVerification() {
			return this.hostnameVerification;
		}

		public Builder setHostnameVerification(final boolean hostnameVerification) {
			this.hostnameVerification = hostnameVerification;
			return this;
		}

		public PbOptional<UsrCredentials> getCredentials() {
			return this.credentials;
		}

		public Builder setCredentials(final PbOptional<UsrCredentials> credentials) {
			PbArguments.checkNotNull(credentials, "credentials");
			this.credentials = credentials;
			return this;
		}

		public PbOptional<HttpClientDomainProxyOptions> getProxySettings() {
			return this.proxySettings;
		}

		public Builder setProxySettings(final PbOptional<HttpClientDomainProxyOptions> proxySettings) {
			PbArguments.checkNotNull(proxySettings, "proxySettings");
			this.proxySettings = proxySettings;
			return this;
		}

		/**
		 * Each call builds a new instance from the current fields, so one builder can produce
		 * several options.
		 */
		public IpcxWsClientChannelEstablisherOptions build() {
			return new IpcxWsClientChannelEstablisherOptions(this);
		}
	}

	/**
	 * The addresses are the persisted field names and must stay stable.
	 */
	private enum Values implements PbStoreField {
		HOST("host"),
		PORT("port"),
		SECURE("secure"),
		TLS_PROTOCOLS("tlsProtocols"),
		BUILT_IN_SERVER_CERTIFICATES("builtInServerCertificates"),
		HOSTNAME_VERIFICATION("hostnameVerification");

		private final PbStoreAddress address;

		private Values(final String address) {
			// Each address is built once per constant when the enum is initialized, and every
			// store and restore call reuses it.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Addresses of fields saved as nested stores through setStore and read with getStore, unlike
	 * the plain values in Values; these are persisted names too.
	 */
	private enum Stores implements PbStoreField {
		CLIENT_CERTIFICATE("clientCertificate"),
		CLIENT_PRIVATE_KEY("clientPrivateKey"),
		SERVER_CERTIFICATES("serverCertificates"),
		CREDENTIALS("credentials"),
		PROXY_SETTINGS("proxySettings");

		private final PbStoreAddress address;

		private Stores(final String address) {
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
