/*
 * Opens a TLS WebSocket client connection as a one-shot task. runImpl builds a key store from an
 * optional client certificate and private key, and a trust store from the configured server
 * certificates. From these it builds a Jetty SSL context with the chosen protocols and hostname
 * checks, starts the client, sends an upgrade request and waits for the session. It then tunes the
 * session limits and stores either the socket or a wrapped exception. The outer class delegates
 * each call to its Imp under the monitor after a release check. haltInterruptImpl cancels the
 * pending connect future so a halt ends the blocking wait.
 */
package de.galberex.http.ws.client;

import com.google.common.collect.ImmutableList;

import de.galberex.cert.CryptUtils;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.http.HttpModule;
import de.galberex.http.HttpUtils;
import de.galberex.http.auth.HttpAuthBasicAuthorization;
import de.galberex.http.auth.HttpAuthBasicCredentials;
import de.galberex.http.client.HttpClientDomainTlsProtocol;
import de.galberex.ins.tls.Tls;
import de.galberex.ins.tls.TlsNoopHostnameVerifier;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrictFlagSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.task.ExclusiveTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.dynamic.HttpClientTransportDynamic;
import org.eclipse.jetty.io.ClientConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public final class HttpWsClientSocketSetup extends ExclusiveTaskTemplate {

	//
	// CLASS METHODS
	//
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, HttpWsClientSocketSetup.class);

	/**
	 * References.cleanup runs in finally, so the local reference to imp is dropped whether the
	 * wrapper constructor returns or throws.
	 */
	public static HttpWsClientSocketSetup newInstance(HttpWsClientSocketSetupOptions options, PbRcOptional<UsrUser> initiatingUser, TraceAnchorFactory parentAnchorFactory){
		Imp imp = new Imp(options, initiatingUser, parentAnchorFactory);
		try{
			return new HttpWsClientSocketSetup(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private HttpWsClientSocketSetup(Imp imp) {
		super(SORT, imp);
	}




	//
	// EXT
	//
	public HttpWsClientSocketSetupOptions getOptions(){
		// Options are fixed at construction, so the same instance is returned for the task's whole
		// life.
		synchronized(isMonitor){
			checkReleased();
			return imp().getOptions();
		}
	}

	/**
	 * Throws IllegalStateException until runImpl has stored an outcome; callers should first wait
	 * for isEnd or the end signal, which are set in the same monitor block as the result.
	 */
	public PbExpected<HttpWsClientSocket> getResult(){
		synchronized(isMonitor){
			checkReleased();
			return imp().getResult();
		}
	}

	/**
	 * True once runImpl has stored its outcome, whether success or failure.
	 */
	public boolean isEnd(){
		synchronized(isMonitor){
			checkReleased();
			return imp().isEnd();
		}
	}

	/**
	 * The signalable is notified when runImpl asserts the end signal after storing the result.
	 */
	public void addEndSignalable(Signalable signalable){
		synchronized(isMonitor){
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}

	public void removeEndSignalable(Signalable signalable){
		synchronized(isMonitor){
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}





	//
	// IMP
	//
	private Imp imp(){
		// The cast holds because the only constructor receives an Imp from newInstance.
		return (Imp)imp;
	}

	private static final class Imp extends ExclusiveTaskTemplate.Imp {

		//
		// CLASS METHODS
		//
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, Imp.class);

		//
		// CONST
		//
		private static final String KEY_STORE_PASSWORT_DEFAULT = "pass";


		//
		// INST - FIX
		//
		private final HttpWsClientSocketSetupOptions fixOptions;
		/**
		 * Retained in the constructor, released in onReleaseImpl, and also handed to the created
		 * socket.
		 */
		private final PbRcOptional<UsrUser> fixInitiatingUser;


		//
		// INST - INT
		//
		private CompletableFuture<Session> intConnectResult;


		//
		// INST - EXT
		//
		private PbExpected<HttpWsClientSocket> extResult;
		/**
		 * Asserted exactly once, at the end of runImpl, in the same monitor block that sets
		 * extResult.
		 */
		private final Signal extEndSignal = Signal.newInstance();







		//
		// CONSTRUCTORS
		//
		private Imp(HttpWsClientSocketSetupOptions options, PbRcOptional<UsrUser> initiatingUser, TraceAnchorFactory parentAnchorFactory){
			// Both arguments must be non-null; PbArguments rejects null before any field is set.
			super(SORT, HttpWsClientSocketSetup.class, parentAnchorFactory);

			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(initiatingUser, "initiatingUser");

			fixOptions = options;
			// Retained because onReleaseImpl cleans it up; without the retain, that cleanup would
			// release a reference this object never took.
			fixInitiatingUser = References.retain(initiatingUser);

			// Tracing configuration comes from the options themselves, so each setup traces
			// according to its own options.
			isTrs.setConfiguration(fixOptions.store(PbStoreOptions.TRACING_INSTANCE));
		}




		//
		// EXT
		//
		public HttpWsClientSocketSetupOptions getOptions() {
			synchronized(isMonitor){
				checkReleased();
				return fixOptions;
			}
		}

		public PbExpected<HttpWsClientSocket> getResult() {
			synchronized(isMonitor){
				checkReleased();
				// extResult stays null until runImpl finishes, so this guards against reading an
				// unfinished task.
				if(extResult == null){
					throw new IllegalStateException("Setup is not completed.");
				}
				// The caller receives its own retained reference and is responsible for cleaning
				// it up.
				return References.retain(extResult);
			}
		}

		public boolean isEnd(){
			synchronized(isMonitor){
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable){
			synchronized(isMonitor){
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable){
			synchronized(isMonitor){
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}





		//
		// INT
		//
		@Override
		protected void haltInterruptImpl() {
			// Null while runImpl has not yet published the future; in that window there is nothing
			// to cancel, and runImpl's extHalt check catches the halt instead.
			if(intConnectResult != null){

				// fail on cancellation request
				intConnectResult.cancel(false);

			}
		}

		/**
		 * Any PbException raised along the way ends up as a failed PbExpected rather than
		 * escaping, and every path then stores the result, asserts the end signal and calls
		 * haltTask.
		 */
		@Override
		protected void runImpl() {
			final String trsMethod = "runImpl";

			// create result
			PbExpected<HttpWsClientSocket> result = null;

			// Declared outside the try so the catch block can stop a client that was already
			// started.
			WebSocketClient wsClient = null;
			try{

				//
				// build jks
				//
				KeyStore keyStore;
				// The certificate and private key must be given together; either one without the
				// other throws a PbException.
				if(fixOptions.getClientCertificate().isPresent()){

					// check if private key is present
					if(!fixOptions.getClientPrivateKey().isPresent()){
						throw PbException.newInstance("The client private key is missing.");
					}

					// build certificate chain with only one certificate (the client certificate)
					CryX509CertificateChainAndPrivateKey clientCertificateChainAndPrivateKey = CryX509CertificateChainAndPrivateKey.newInstance(
							fixOptions.getClientCertificate().get(),
							CryX509CertificateList.getEmptyInstance(),
							fixOptions.getClientPrivateKey().get()
					);

					// create jks containing only the client certificate and private key
					try {
						// The same fixed password is later passed to Tls.createKeyManagers to
						// unlock the key.
						keyStore = CryptUtils.createKeyStore(clientCertificateChainAndPrivateKey, KEY_STORE_PASSWORT_DEFAULT);
					} catch (PbException e) {
						throw PbException.newInstance("Creating key store failed.", e);
					}

				} else {

					// check if private key is present
					if(fixOptions.getClientPrivateKey().isPresent()){
						throw PbException.newInstance("The client certificate is missing.");
					}

					// use default (empty) key store
					keyStore = CryptUtils.createAndLoadJksKeyStore();

				}

				// trace keystore
				CryptUtils.traceKeyStore(isTrs, keyStore);


				//
				// create trust store
				//
				KeyStore trustStore;
				try {
					// An empty server certificate list is still turned into a trust store; whether
					// it is used depends on the branch below.
					trustStore = CryptUtils.createTrustStore(fixOptions.getServerCertificates());
				} catch (PbException e) {
					throw PbException.newInstance("Creating trust store failed.", e);
				}


				//
				// trace trust store
				//
				CryptUtils.traceTrustStore(isTrs, trustStore);




				//
				// BUILD SSL CONTEXT
				//
				SslContextFactory.Client sslContextFactory = new SslContextFactory.Client();

				// build key managers
				ImmutableList<KeyManager> keyManagers = Tls.createKeyManagers(keyStore, KEY_STORE_PASSWORT_DEFAULT);

				// build trust managers
				ImmutableList<X509TrustManager> trustManagers = ImmutableList.of();
				// Four cases: custom plus built-in certificates gives one combined manager; custom
				// only gives custom managers; built-in only gives the built-in managers; neither
				// leaves the list empty.
				if(!fixOptions.getServerCertificates().isEmpty()){

					if(fixOptions.isBuiltInServerCertificates()){
						trustManagers = ImmutableList.of(Tls.newBuiltInAndCustomTrustManager(trustStore));
					} else {
						trustManagers = Tls.newCustomTrustManagers(trustStore);
					}

				} else if(fixOptions.isBuiltInServerCertificates()){
					trustManagers = Tls.newBuiltInTrustManagers();
				}

				// create ssl context
				sslContextFactory.setSslContext(Tls.createSslContext(keyManagers, trustManagers));


				//
				// ENABLE HOSTNAME VERIFICATION
				//
				if(fixOptions.isHostnameVerification()){
					// The "HTTPS" identification algorithm makes the TLS engine match the server
					// certificate against the host name during the handshake.
					sslContextFactory.setEndpointIdentificationAlgorithm("HTTPS");
				} else {
					sslContextFactory.setEndpointIdentificationAlgorithm(null); // disables hostname verifications
				}





				//
				// ENABLED PROTOCOLS
				//
				PbStrictFlagSet<HttpClientDomainTlsProtocol> tlsProtocols = fixOptions.getTlsProtocols().orDefault(HttpWsClientSocketSetupOptions.getTlsProtocolsDefault());

				// Protocols are added newest first, and only those flagged in the set, falling
				// back to the options' default set when none is configured.
				List<String> includeProtocols = new ArrayList<>(7);
				if(tlsProtocols.contains(HttpClientDomainTlsProtocol.TLSv1_3)){
					includeProtocols.add("TLSv1.3");
				}
				if(tlsProtocols.contains(HttpClientDomainTlsProtocol.TLSv1_2)){
					includeProtocols.add("TLSv1.2");
				}
				if(tlsProtocols.contains(HttpClientDomainTlsProtocol.TLSv1_1)){
					includeProtocols.add("TLSv1.1");
				}
				if(tlsProtocols.contains(HttpClientDomainTlsProtocol.TLSv1)){
					includeProtocols.add("TLSv1");
				}
				if(tlsProtocols.contains(HttpClientDomainTlsProtocol.SSLv3)){
					includeProtocols.add("SSLv3");
				}

				// Only the protocols collected above are offered in the handshake.
				sslContextFactory.setIncludeProtocols(includeProtocols.toArray(new String[includeProtocols.size()]));




				// The same isHostnameVerification flag drives this verifier, so the two hostname
				// checks are always on or off together.
				@SuppressWarnings({ "deprecation", "removal" })
				HostnameVerifier hostnameVerifier;
				if(fixOptions.isHostnameVerification()){
					hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
				} else {
					hostnameVerifier = TlsNoopHostnameVerifier.getInstance();
				}
				sslContextFactory.setHostnameVerifier(hostnameVerifier);


				//
				// PROXY SETTINGS
				//
				if(fixOptions.getProxySettings().isPresent()){
					// Any configured proxy aborts the setup, because no proxy path is built here.
					throw PbException.newInstance("Using proxy settings is not yet supprted.");
				}


				//
				// CREATE WEBSOCKET CLIENT
				//
				ClientConnector clientConnector = new ClientConnector();
				// The connector carries the SSL context into the HTTP transport, and through it
				// into the WebSocket client.
				clientConnector.setSslContextFactory(sslContextFactory);

				// convert server IRI to URI
				URI serverUri;
				try {
					// A malformed result of the IRI conversion is wrapped as a PbException so it
					// takes the common failure path.
					serverUri = new URI(fixOptions.getIri().convertToUri());
				} catch (URISyntaxException e) {
					throw PbException.newInstance("Converting IRI to URI failed.", e);
				}

				HttpClient httpClient;
				// The dynamic transport wraps the connector that already holds the SSL settings.
				httpClient = new HttpClient(new HttpClientTransportDynamic(clientConnector));


				// create jetty client
				wsClient = new WebSocketClient(httpClient);


				//
				// START JETTY
				//
				isTrs.append(this.getClass(), trsMethod, "Starting jetty websocket client...");
				try {
					// wsClient is assigned before start, so if start fails the catch block still
					// sees it and stops it only when isStarted reports true.
					wsClient.start();
				} catch (Exception e) {
					throw PbException.newInstance("Starting jetty websocket client failed.", e);
				}
				isTrs.append(this.getClass(), trsMethod, "Starting jetty websocket client successful.");

				// The endpoint's event queue is handed to the resulting socket, so received events
				// flow from this endpoint to the socket's consumer.
				HttpWsClientEventQueueEndpoint endpoint = HttpWsClientEventQueueEndpoint.newInstance(PbIntPositive.valueOf(100));

				// create upgrade request
				ClientUpgradeRequest customRequest = new ClientUpgradeRequest();

				// add user agent header
				customRequest.setHeader("User-Agent", HttpUtils.generateUserAgent());

				// create HTTP Basic-Authentication
				PbOptional<HttpAuthBasicCredentials> basicCredentials = fixOptions.getBasicCredentials();
				// The Authorization header is added only when credentials are configured;
				// otherwise the upgrade request carries just the User-Agent header and the
				// subprotocols.
				if(basicCredentials.isPresent()){
					HttpAuthBasicAuthorization basicAuthorization = HttpAuthBasicAuthorization.newInstance(
							basicCredentials.get().getUserName(),
							basicCredentials.get().getPassword()
					);
					customRequest.setHeader("Authorization", basicAuthorization.encode());
				}

				// add subprotocols (sec-websocket)
				customRequest.setSubProtocols(fixOptions.getProtocols().asList());


				//
				// CONNECT
				//
				isTrs.append(this.getClass(), trsMethod, "Connecting to remote websocket endpoint...");
				CompletableFuture<Session> connectResult;
				try {
					// Returns a future at once; the handshake finishes asynchronously and is
					// awaited below.
					connectResult = wsClient.connect(endpoint, serverUri, customRequest);
				} catch (IOException e) {
					throw PbException.newInstance("Connecting to remote websocket endpoint failed.", e);
				}

				// store connect result (can be cancelled - FAIL if task is already halted)
				synchronized(isMonitor){
					// If a halt arrived before the future was published, haltInterruptImpl had
					// nothing to cancel, so the halt is honoured here instead of blocking on a
					// connect that no one can cancel.
					if(extHalt){
						throw PbHaltException.newInstance();
					}
					intConnectResult = connectResult;
				}

				// wait for connect results
				Session session;
				try {
					// Blocks until the handshake completes; a cancel(false) from haltInterruptImpl
					// surfaces as CancellationException and becomes a "cancelled" PbException.
					session = connectResult.get();
				} catch (InterruptedException e) {
					throw new AssertionError("Unexpected interruption.", e);
				} catch (CancellationException e) {
					throw PbException.newInstance("Connecting to remote websocket endpoint cancelled.", e);
				} catch (ExecutionException e) {
					throw PbException.newInstance("Connecting to remote websocket endpoint failed.", e);
				}

				isTrs.append(this.getClass(), trsMethod, "Connecting to remote websocket endpoint successful.");


				//
				// CONFIGURE SESSION
				//
				PbOptional<PbIntUnsigned> idleTimeout = fixOptions.getIdleTimeout().orDefault(HttpWsClientSocketSetupOptions.getIdleTimeoutDefault());
				// Configured or default milliseconds are used as given, for example 30000 gives 30
				// seconds; an absent value sets -1 ms.
				if(idleTimeout.isPresent()){
					session.setIdleTimeout(Duration.ofMillis(idleTimeout.get().intValue()));
				} else {
					session.setIdleTimeout(Duration.ofMillis(-1));
				}

				// Buffer sizes fall back to the options' defaults when they are not configured.
				session.setInputBufferSize(fixOptions.getInputBufferSize().orDefault(HttpWsClientSocketSetupOptions.getInputBufferSizeDefault()).intValue());
				session.setOutputBufferSize(fixOptions.getOutputBufferSize().orDefault(HttpWsClientSocketSetupOptions.getOutputBufferSizeDefault()).intValue());

				int maxTextMessageSize = fixOptions.getMaxTextMessageSize().orDefault(HttpWsClientSocketSetupOptions.getMaxTextMessageSizeDefault()).intValue();
				int maxBinaryMessageSize = fixOptions.getMaxBinaryMessageSize().orDefault(HttpWsClientSocketSetupOptions.getMaxBinaryMessageSizeDefault()).intValue();

				session.setMaxTextMessageSize(maxTextMessageSize);
				session.setMaxBinaryMessageSize(maxBinaryMessageSize);

				// The frame limit takes the larger of the two message limits, for example text
				// 65536 and binary 1048576 give 1048576, so a single frame holding a whole message
				// of either kind is accepted.
				int maxFrameSize = Math.max(maxTextMessageSize, maxBinaryMessageSize);
				session.setMaxFrameSize(maxFrameSize);



				//
				// BUILD RESULT
				//
				result = PbExpected.of(HttpWsClientSocket._newInstance(fixOptions, wsClient, session, endpoint.getEventQueue(), fixInitiatingUser, isTrs.parentAnchorFactory()));


			} catch(PbException e){
				// Every PbException from the steps above ends here, is traced, and is wrapped into
				// the failed result.
				isTrs.appendExceptionNotable(this.getClass(), trsMethod, e);

				// create result
				result = PbExpected.ofException(PbException.newInstance("Cient websocket setup failed.", e));

				// stop jetty websocket-client (if started) to free resources
				if(wsClient != null && wsClient.isStarted()){
					// A failure to stop is only traced, so the failed result is still stored and
					// the end signal still fires.
					try {
						wsClient.stop();
					} catch (Exception stopException) {
						isTrs.appendExceptionNotable(this.getClass(), trsMethod, "Stopping jetty websocket client failed.", stopException);
						// continue processing
					}
				}

			}

			// should never happen
			PbAsserts.assertNotNull(result, "result");

			// set task result and end signal
			synchronized(isMonitor){

				// set task result
				extResult = References.retain(result);

				// signal task ended
				extEndSignal.setAsserted();

			}

			// cleanup references on stack
			References.cleanup(result);

			// notify manager that task has ended
			haltTask();

		}

		/**
		 * extResult may be null if the task never finished, hence cleanupNullable; the user
		 * reference was always retained, so it is always cleaned up.
		 */
		@Override
		protected void onReleaseImpl() {

			// cleanup referenced objects
			References.cleanup(fixInitiatingUser);
			References.cleanupNullable(extResult);

		}

	}

}
