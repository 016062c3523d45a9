package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.cry.pkey.CryInvalidPkeyPrivateException;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * A HTTP Client domain.
 */
public final class HttpClientDomain
extends
BaseReferenceCountedObject {

	/**
	 * The sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(HttpModule.INSTANCE, HttpClientDomain.class);


	/**
	 * Create a new instance.
	 * 
	 * @param options
	 *            Options for the module HTTP client, mustn't be {@link Optional#empty()}
	 * @return A new instance, not {@link Optional#empty()}
	 */
	public static HttpClientDomain newInstance(final HttpClientDomainOptions options) {
		// No anchor is created for this variant.
		return newInstance(options, PbOptional.empty());
	}


	/**
	 * Create a new instance.
	 * <p>Additionally create an anchor.</p>
	 * 
	 * @param options
	 *            Options for the module HTTP client, mustn't be {@link Optional#empty()}.
	 * @param anchorFactory
	 *            an anchorFactory, not {@link Optional#empty()}, for a
	 *            {@link de.galberex.trace.TraceAnchor}
	 * @return A new instance, not {@link Optional#empty()}
	 */
	public static HttpClientDomain newInstance(final HttpClientDomainOptions options,
			final TraceAnchorFactory anchorFactory) {

		return newInstance(options, PbOptional.of(anchorFactory));
	}


	/**
	 * Creates a new instance.
	 * <p>Optionally creates an anchor.</p>
	 * 
	 * @param options
	 *            Options for the module HTTP client, mustn't be {@link Optional#empty()}
	 * @param anchorFactory
	 *            the anchor or {@link Optional#empty()}
	 * @return A new instance, not {@link Optional#empty()}
	 */
	public static HttpClientDomain newInstance(final HttpClientDomainOptions options,
			final PbOptional<TraceAnchorFactory> anchorFactory) {

		return new HttpClientDomain(options, anchorFactory);
	}


	/**
	 * Trace stream.
	 */
	private final TraceStream isTrs = Trace.newStream(HttpClientDomain.class);

	/**
	 * The client handle, can be {@link Optional#empty()}.
	 */
	private final PbOptional<CloseableHttpClient> fixHttpClient;

	/**
	 * The options, not {@link Optional#empty()}.
	 */
	private final HttpClientDomainOptions fixOptions;
	
	/**
	 * Not final, because it is assigned only in the proxy branch. It stays empty without a proxy
	 * or when TLS setup failed.
	 */
	private PbOptional<HttpClientContext> fixContext = PbOptional.empty();


	/**
	 * Constructor.
	 * 
	 * @param options
	 *            options for the module HTTP client, mustn't be {@link Optional#empty()}
	 */
	private HttpClientDomain(final HttpClientDomainOptions options,
			final PbOptional<TraceAnchorFactory> anchorFactory) {

		// Must run first, and ties the instance to reference counting under SORT.
		super(SORT);

		// Argument must not be empty.
		PbArguments.checkNotNull(options, "options");

		// Assign.
		fixOptions = options;

		// Trace configuration.
		isTrs.setConfiguration(options.store(false, false));

		// Create an SSL context.
		PbOptional<SSLContext> sslContext;
		try {
			sslContext = createSSLContext();
		} catch (final PbException exc) {
			// A null context, unlike an empty one, marks a failed TLS setup. The client handle is
			// then left empty instead of the constructor throwing, so callers see the failure
			// through getHandle().
			sslContext = null;
		}

		// Create a HTTP client.
		if (sslContext != null) {

			// Create a builder.
			final HttpClientBuilder builder = HttpClientBuilder.create();

			// Was an SSL context created?
			if (sslContext.isPresent()) {

				// If the options name no protocols, the module default applies.
				PbFlagSet<HttpClientDomainTlsProtocol> protocols = fixOptions.getProtocols()
						.orDefault(HttpClientDomainOptions.getProtocolsDefault());

				// Configure TLS protocol versions
				List<String> supportedProtocolsList = new ArrayList<String>(6);
				// Only known flags count, and the list is built newest first. A protocol missing
				// from the set is not offered at all.
				if (protocols.getKnownFlags().contains(HttpClientDomainTlsProtocol.TLSv1_3))
					supportedProtocolsList.add("TLSv1.3");
				if (protocols.getKnownFlags().contains(HttpClientDomainTlsProtocol.TLSv1_2))
					supportedProtocolsList.add("TLSv1.2");
				if (protocols.getKnownFlags().contains(HttpClientDomainTlsProtocol.TLSv1_1))
					supportedProtocolsList.add("TLSv1.1");
				if (protocols.getKnownFlags().contains(HttpClientDomainTlsProtocol.TLSv1))
					supportedProtocolsList.add("TLSv1");
				if (protocols.getKnownFlags().contains(HttpClientDomainTlsProtocol.SSLv3))
					supportedProtocolsList.add("SSLv3");
				String[] supportedProtocols = supportedProtocolsList.toArray(new String[supportedProtocolsList.size()]);

				// Configure cipher suites
				String[] supportedCipherSuites = null; // There, takes default jdk ciphers

				// Configure hostname verification. If disable, takes noopHOstnameVerifier
				HostnameVerifier defaultHostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
				// When verification is off, any host name is accepted. The certificate chain is
				// still checked by the trust managers.
				if (!fixOptions.isHostnameVerification()) {
					defaultHostnameVerifier = NoopHostnameVerifier.INSTANCE;
				}

				// Configure ssl context
				final SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(sslContext.get(),
						supportedProtocols, supportedCipherSuites, defaultHostnameVerifier);
				builder.setSSLSocketFactory(socketFactory);
				
				// The proxy is used only when it is present, activated and valid. In every other
				// case the builder keeps its default connection manager and connects directly
				// through the factory set above.
				if (options.getProxySettings().isPresent() && options.getProxySettings().get().isProxyServerActivated()
						&& options.getProxySettings().get().isConfigValid()) {
					
					HttpClientDomainProxyOptions proxySettings = options.getProxySettings().get();
					
					// Configure for Proxy
					final Registry<ConnectionSocketFactory> registry = RegistryBuilder
							.<ConnectionSocketFactory>create()
							.register("http", new HttpConnectionSocketFactory(proxySettings.getProxyType().type()))
							.register("https", new SslConnectionSocketFactory(sslContext.get(), supportedProtocols,
									supportedCipherSuites, defaultHostnameVerifier, proxySettings.getProxyType().type()))
							.build();

					// Once a connection manager is set, HttpClientBuilder ignores the factory
					// passed to setSSLSocketFactory. The "https" entry in this registry must
					// therefore repeat the same SSL context, protocols, cipher suites and hostname
					// verifier, or proxied HTTPS would use other settings.
					final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
					
					// create proxy socket address for the httpcontext
					InetSocketAddress socksaddr = new InetSocketAddress(proxySettings.getHost().get().toString(), proxySettings.getPort().get().intValue());
					HttpClientContext context = HttpClientContext.create();
					// Both proxy socket factories read this attribute when they create a socket.
					// Requests must be executed with the context from getContext(). Without the
					// attribute the address is null and building the Proxy fails.
					context.setAttribute("socks.address", socksaddr);
					
					// use credentials, if available
					if (proxySettings.getCredentials().isPresent()) {
						
						// Credentials must carry both a username and a password. A failing
						// assertion is not caught and leaves the constructor.
						PbAsserts.assertPresent(proxySettings.getCredentials().get().getUsername(), "username");
						PbAsserts.assertPresent(proxySettings.getCredentials().get().getPassword(), "password");
						String username = proxySettings.getCredentials().get().getUsername().get();
						String password = proxySettings.getCredentials().get().getPassword().get();
						
						final CredentialsProvider credsProvider = new BasicCredentialsProvider();
						// The scope is bound to the proxy host and port, so these credentials are
						// offered only to the proxy.
						credsProvider.setCredentials(
							new AuthScope(proxySettings.getHost().get().toString(), proxySettings.getPort().get().intValue()),
							new UsernamePasswordCredentials(username, password));
						context.setCredentialsProvider(credsProvider);
					}
					
					// The connection manager and this context belong together. The proxied
					// factories depend on the attribute stored in it.
					fixContext = PbOptional.of(context);
					builder.setConnectionManager(connectionManager);
				}
				
			}

			// Create a client.
			fixHttpClient = PbOptional.of(builder.build());
		} else {
			fixHttpClient = PbOptional.empty();
		}

		// Anchor.
		if (anchorFactory.isPresent()) {
			// The anchor is completed after setup, so the trace it captures includes the setup
			// messages.
			anchorFactory.get().createAndComplete(isTrs);
		}
	} //HttpClientDomain


	/**
	 * Return the context
	 * 
	 * @return an optional context if a proxy is configured, else Optional.empty()
	 */
	public PbOptional<HttpClientContext> getContext(){
		return fixContext;
	}
	
	/**
	 * Create a SSL context.
	 * 
	 * @return A new SSL context, not {@link Optional#empty()}
	 * @throws UnexpectedException
	 */
	private PbOptional<SSLContext> createSSLContext()
			throws PbException {

		// Are both a client certificate and the accompanying key missing?
		if (!fixOptions.getClientCertificate().isPresent()
				&& !fixOptions.getClientPrivateKey().isPresent()) {

			// Good to go, nothing to do here.
			PbOptional.empty();
		}

		// Is a client private key given but the client certificate is missing?
		if (!fixOptions.getClientCertificate().isPresent()
				&& fixOptions.getClientPrivateKey().isPresent()) {

			// Report error.
			final String errorMsg = "Client private key is present but client certificate is missing.";
			// The constructor catches this exception, so a key without a certificate leaves the
			// client empty.
			isTrs.setNotable();
			isTrs.append(this.getClass(), "createSSLContext", errorMsg);
			throw PbException.newInstance(errorMsg);
		}

		// Is a client certificate given but the accompanying private key is missing?
		if (fixOptions.getClientCertificate().isPresent()
				&& !fixOptions.getClientPrivateKey().isPresent()) {

			// Report error.
			final String errorMsg = "Client certificate is present but client private key is missing.";
			isTrs.setNotable();
			isTrs.append(this.getClass(), "createSSLContext", errorMsg);
			throw PbException.newInstance(errorMsg);
		}

		// Create the client certificate, if any.
		Certificate clientCertificate = null;
		PrivateKey privateKey = null;
		if (fixOptions.getClientCertificate().isPresent()) {

			// Create a client certificate.
			try {
				clientCertificate = fixOptions.getClientCertificate().get().toCertificate();
			} catch (final CryInvalidX509CertificateException exc) {
				throw PbException.newInstance(exc);
			}

			// Trace.
			isTrs.appendFmtBuffer(this.getClass(), "createSSLContext", "Client certificate: %s",
					clientCertificate, false, clientCertificate.getClass());
		}

		// Create the server certificates, if any.
		ArrayList<Certificate> serverCertificates = new ArrayList<Certificate>(
				fixOptions.getServerCertificates().size());
		// The counter runs on through the proxy certificates, so the trace numbers match the list
		// positions. For example, two server certificates and one proxy certificate are traced as
		// 0, 1 and 2.
		int idx = 0;
		for (final CryX509Certificate cryServerCertificate: fixOptions.getServerCertificates()) {

			// Convert to a server certificate.
			Certificate serverCertificate;
			try {
				serverCertificate = cryServerCertificate.toCertificate();
			} catch (final CryInvalidX509CertificateException exc) {
				throw PbException.newInstance(exc);
			}

			// Add to the list.
			serverCertificates.add(serverCertificate);

			// Trace.
			isTrs.appendFmtBuffer(this.getClass(), "createSSLContext", "Server certificate %d: %s",
					serverCertificate, false, idx++, serverCertificate.getClass());
		}

		// Create the Proxy server certificates, if any.
		if (fixOptions.getProxySettings().isPresent() && fixOptions.getProxySettings().get().isProxyServerActivated()) {
			// Proxy certificates go into the same list as server certificates, so each is trusted
			// for any peer. They are added whenever the proxy is activated, even if the proxy
			// branch in the constructor is skipped because its configuration is invalid.
			for (final CryX509Certificate cryServerCertificate: fixOptions.getProxySettings().get().getTrustedCertificates()) {
	
				// Convert to a proxy server certificate.
				Certificate serverCertificate;
				try {
					serverCertificate = cryServerCertificate.toCertificate();
				} catch (final CryInvalidX509CertificateException exc) {
					throw PbException.newInstance(exc);
				}
	
				// Add to the list.
				serverCertificates.add(serverCertificate);
	
				// Trace.
				isTrs.appendFmtBuffer(this.getClass(), "createSSLContext",
						"Proxy server certificate %d: %s", serverCertificate, false, idx++,
						serverCertificate.getClass());
			}
		}

		// Check client certificate validity.
		if (clientCertificate instanceof X509Certificate) {
			final X509Certificate x509Certificate = (X509Certificate)clientCertificate;
			try {
				// A failed validity check is only traced and does not stop the setup. An expired
				// or not yet valid certificate is still loaded and used.
				x509Certificate.checkValidity();
			} catch (final CertificateExpiredException exc) {
				isTrs.setNotable();
				isTrs.appendBuffer(this.getClass(), "createSSLContext",
						"The preliminary check to see if the client certificate is valid failed.", exc,
						false);
			} catch (final CertificateNotYetValidException exc) {
				isTrs.setNotable();
				isTrs.appendBuffer(this.getClass(), "createSSLContext",
						"The preliminary check to see if the client certificate is valid failed.", exc,
						false);
			}
		}

		// Check server certificate validity.
		for (int i = 0; i < serverCertificates.size(); i++) {

			// Is this a X509 certificate?
			Certificate serverCertificate = serverCertificates.get(i);
			if (serverCertificate instanceof X509Certificate) {
				final X509Certificate x509Certificate = (X509Certificate)serverCertificate;

				// Check validity.
				try {
					// As with the client certificate, an invalid date range here is only traced.
					// The index i matches the number used in the trace made when the certificate
					// was loaded.
					x509Certificate.checkValidity();
				} catch (final CertificateExpiredException exc) {
					isTrs.setNotable();
					isTrs.appendFmtBuffer(this.getClass(), "createSSLContext",
							"The preliminary check to see if the server certificate %d is valid failed.", exc,
							false, i);
				} catch (final CertificateNotYetValidException exc) {
					isTrs.setNotable();
					isTrs.appendFmtBuffer(this.getClass(), "createSSLContext",
							"The preliminary check to see if the server certificate %d is valid failed.", exc,
							false, i);
				}
			}
		}

		// Convert the private key, if any.
		if (fixOptions.getClientPrivateKey().isPresent()) {

			// Convert the private key into a private key.
			try {
				privateKey = fixOptions.getClientPrivateKey().get().toPrivateKey();
			} catch (final CryInvalidPkeyPrivateException exc) {
				throw PbException.newInstance(exc);
			}

			// Trace.
			isTrs.appendFmt(this.getClass(), "createSSLContext",
					"Client Private key (hidden): %s", privateKey.getClass());
		}

		// Create a key store.
		// The key store type is fixed and the password has no purpose.
		final String pass = "dummy";
		// The type and password are fixed, because the store lives only in memory for this setup.
		final KeyStore ks;
		try {
			ks = KeyStore.getInstance("JKS");
		} catch (final KeyStoreException exc) {
			throw PbException.newInstance(exc);
		}
		try {
			// Loading from null creates an empty in-memory store. Nothing is read, so the
			// certificate and I/O failures cannot occur and are treated as assertions.
			ks.load(null, pass.toCharArray());
		} catch (final NoSuchAlgorithmException exc) {
			throw PbException.newInstance(exc);
		} catch (final CertificateException exc) {
			throw new AssertionError(exc);
		} catch (final IOException exc) {
			throw new AssertionError(exc);
		}

		// Added the client certificate to the key store.
		if (clientCertificate != null && privateKey != null) {
			final Certificate[] chain = new Certificate[1];
			chain[0] = clientCertificate;
			try {
				// The password given here must match the one given to kmf.init below, or the key
				// cannot be recovered. The chain holds only the client certificate, so no
				// intermediate certificates are sent to the server.
				ks.setKeyEntry("client", privateKey, pass.toCharArray(), chain);
			} catch (final KeyStoreException exc) {
				throw PbException.newInstance(exc);
			}
		}

		// Add the server certificates to the key store.
		for (int i = 0; i < serverCertificates.size(); i++) {
			Certificate serverCertificate = serverCertificates.get(i);
			try {
				// The index keeps aliases unique. A repeated alias would replace the earlier
				// entry.
				ks.setCertificateEntry("serverCertificate" + i, serverCertificate);
			} catch (final KeyStoreException exc) {
				throw PbException.newInstance(exc);
			}
		}

		// Create a key manager factory.
		final KeyManagerFactory kmf;
		try {
			// Without a key entry in the store, the key manager has no client certificate, and
			// none is offered to the server.
			kmf = KeyManagerFactory.getInstance("SunX509");
		} catch (final NoSuchAlgorithmException exc) {
			throw PbException.newInstance(exc);
		}
		try {
			kmf.init(ks, pass.toCharArray());
		} catch (final UnrecoverableKeyException exc) {
			throw PbException.newInstance(exc);
		} catch (final KeyStoreException exc) {
			throw PbException.newInstance(exc);
		} catch (final NoSuchAlgorithmException exc) {
			throw PbException.newInstance(exc);
		}

		// Trust store
		// Create a trust manager
		ArrayList<X509TrustManager> trustManagers = new ArrayList<>(2);

		
		// Add CA certificate from server/proxy if any
		if (!serverCertificates.isEmpty()) {
			// Try to create an X509 trust manager appropriate for the trust store.
			TrustManagerFactory tmf;
			// A trust manager for the custom store is built only when there are certificates to
			// trust. Otherwise it would accept nothing and only add a failing attempt.
			try {
				tmf = TrustManagerFactory.getInstance("SunX509");
			} catch (final NoSuchAlgorithmException exc) {
				throw PbException.newInstance(exc);
			}
			try {
				tmf.init(ks);
			} catch (final KeyStoreException exc) {
				throw PbException.newInstance(exc);
			}

			// Pick the first X509 trust manager.
			for (final TrustManager trustManager : tmf.getTrustManagers()) {
				// Only the first X509 manager is kept, so each source adds at most one entry.
				if (trustManager instanceof X509TrustManager) {
					trustManagers.add((X509TrustManager)trustManager);
					break;
				}
			}
		}

		
		// Add built in CA certificates
		if (fixOptions.isBuiltInServerCertificates()) {
			// Try to create an X509 trust manager appropriate for built in  trust store.
			TrustManagerFactory tmfBuiltIn;
			try {
				tmfBuiltIn = TrustManagerFactory.getInstance("SunX509");
			} catch (final NoSuchAlgorithmException exc) {
				throw PbException.newInstance(exc);
			}
			try {
				// A null key store makes the factory use the JDK's default trust store.
				tmfBuiltIn.init((KeyStore) null); // load built in store
			} catch (final KeyStoreException exc) {
				throw PbException.newInstance(exc);
			}

			// Pick the first X509 trust manager.
			for (final TrustManager trustManager : tmfBuiltIn.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					trustManagers.add((X509TrustManager) trustManager);
					break;
				}
			}	
		}
		

		// Create a composite trust manager
		X509TrustManager composingTrustManager = new X509TrustManager() {

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				// The issuer lists of all managers are concatenated in order. For example, 2
				// custom and 150 built-in issuers give an array of 152. The assertion guards
				// against int overflow of the total.
				X509Certificate[][] acceptedIssuers = new X509Certificate[trustManagers.size()][];
				int length = 0;
				for (int i = 0; i < trustManagers.size(); i++) {
					X509TrustManager trustManager = trustManagers.get(i);
					acceptedIssuers[i] = trustManager.getAcceptedIssuers();
					PbIntegers.assertAddOk(length, "length", acceptedIssuers[i].length,
							"acceptedIssuers[i].length");
					length += acceptedIssuers[i].length;
				}
				X509Certificate[] allAcceptedIssuers = new X509Certificate[length];
				int k = 0;
				for (int i = 0; i < acceptedIssuers.length; i++) {
					for (int j = 0; j < acceptedIssuers[i].length; j++) {
						allAcceptedIssuers[k++] = acceptedIssuers[i][j];
					}
				}
				return allAcceptedIssuers;
			}

			@Override
			public void checkServerTrusted(final X509Certificate[] chain, final String authType)
					throws CertificateException {
				CertificateException lastException = null;
				// A server is trusted as soon as one manager accepts its chain. The custom store
				// is tried before the built-in one, and the exception rethrown is the one from the
				// last manager tried. With no managers at all, every server is rejected.
				for (final X509TrustManager trustManager: trustManagers) {
					try {
						trustManager.checkServerTrusted(chain, authType);
						return;
					} catch (final CertificateException exc) {
						lastException = exc;
					}
				}
				if (lastException != null) {
					throw lastException;
				}
				// Without any trust manager no server is trusted.
				throw new CertificateException("No trust manager available to check the server certificate.");
			}

			@Override
			public void checkClientTrusted(final X509Certificate[] chain, final String authType)
					throws CertificateException {
				CertificateException lastException = null;
				for (final X509TrustManager trustManager: trustManagers) {
					try {
						trustManager.checkClientTrusted(chain, authType);
					} catch (final CertificateException exc) {
						lastException = exc;
					}
				}
				if (lastException != null) {
					throw lastException;
				}
			}
		};

		
		// Create an SSL context.
		final SSLContext ctx;
		try {
			// The versions actually negotiated are limited by the protocol list given to the
			// socket factories, not by this name.
			ctx = SSLContext.getInstance("TLS");
		} catch (final NoSuchAlgorithmException exc) {
			throw PbException.newInstance(exc);
		}
		try {
			// A null random source makes the context use the default one.
			ctx.init(kmf.getKeyManagers(), new TrustManager[] { composingTrustManager },
					null);
		} catch (final KeyManagementException exc) {
			throw PbException.newInstance(exc);
		}

		// Return the new SSL context.
		return PbOptional.of(ctx);
	} // createSSLContext


	/**
	 * Complete an anchor.
	 * 
	 * @param anchorFactory
	 *            Anchor factory, must not be {@link Optional#empty()}
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {

		// Argument must not be empty.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// Do it.
		synchronized (isMonitor) {
			// Fails on a released instance before the trace stream is used.
			checkReleased();

			// Complete an anchor.
			anchorFactory.createAndComplete(isTrs);
		}
	} // completeAnchor


	/**
	 * Return the options.
	 * 
	 * @return Options, not {@link Optional#empty()}
	 */
	public HttpClientDomainOptions getOptions() {

		final HttpClientDomainOptions result;

		// Do it.
		synchronized (isMonitor) {
			checkReleased();

			// Assign.
			result = fixOptions;
		}

		// Return result.
		return result;
	} // getOptions


	/**
	 * Return a handle to a HTTP client.
	 * 
	 * @return HTTP client, can be {@link Optional#empty()} in case of certain configuration failures, see
	 *         {@link #getOptions()}
	 */
	PbOptional<CloseableHttpClient> getHandle() {

		final PbOptional<CloseableHttpClient> result;

		// Do it.
		synchronized (isMonitor) {
			checkReleased();

			// Assign.
			result = fixHttpClient;
		}

		// Return result.
		return result;
	} // getHandle


	/**
	 * Release (again).
	 */
	@Override
	protected void onRelease() {

		// Close the client, if any.
		if (fixHttpClient.isPresent()) {

			// Close the client.
			try {
				// Closing the client also shuts down its connection manager and pooled
				// connections. A failure is traced and release continues.
				fixHttpClient.get().close();
			} catch (final IOException exc) {
				isTrs.setNotable();
				isTrs.appendBuffer(this.getClass(), "onRelease", "Could not close CloseableHttpClient.",
						exc, false);
			}
		}

		// Cleanup references.
		References.cleanup(isTrs);
	} // onRelease


	private class HttpConnectionSocketFactory extends PlainConnectionSocketFactory {
		private final Proxy.Type proxyType;

		public HttpConnectionSocketFactory(final Proxy.Type proxyType) {
			this.proxyType = proxyType;
		}

		@Override
		public Socket createSocket(final HttpContext context) throws IOException {
			// The attribute is set by the constructor on the context returned from getContext().
			InetSocketAddress socksaddr = (InetSocketAddress) context.getAttribute("socks.address");
			Proxy proxy = new Proxy(this.proxyType, socksaddr);
			return new Socket(proxy);
		}

		@Override
		public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host, final InetSocketAddress remoteAddress,
				final InetSocketAddress localAddress, final HttpContext context) throws IOException {
			try {
				return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
			} catch (Error e) {
				throw new IOException("Invalid proxy configuration");
			}
		}
	}

	private final class SslConnectionSocketFactory extends SSLConnectionSocketFactory {

		private final Proxy.Type proxyType;
		
		public SslConnectionSocketFactory(final SSLContext sslContext, final String[] supportedProtocols,
				final String[] supportedCipherSuites, final HostnameVerifier hostnameVerifier, final Proxy.Type proxyType) {
			// Takes the same settings as the factory given to the builder, so proxied and direct
			// HTTPS behave alike.
			super(sslContext, supportedProtocols, supportedCipherSuites, hostnameVerifier);
			this.proxyType = proxyType;
		}

		@Override
		public Socket createSocket(final HttpContext context) throws IOException {
			InetSocketAddress socksaddr = (InetSocketAddress) context.getAttribute("socks.address");
			Proxy proxy = new Proxy(this.proxyType, socksaddr);
			// This is a plain socket routed through the proxy. The inherited connectSocket
			// connects it and then layers TLS on top, because it is not an SSL socket.
			return new Socket(proxy);
		}

		@Override
		public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host, final InetSocketAddress remoteAddress,
										final InetSocketAddress localAddress, final HttpContext context) throws IOException {
			
			try {
				return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
			} catch (Error e) {
				throw new IOException("Invalid proxy configuration");
			}
		}

}
}
// Class
