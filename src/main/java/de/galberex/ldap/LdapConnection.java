/*
 * Opens an LDAP connection on an exclusive task and returns it as a reference-counted handle whose
 * searches each run as their own task. newInstance calls connect, which sets up the UnboundID
 * connection options with a disconnect handler. connect then uses a TLS socket factory or a
 * StartTLS context built by createSSLContext, connects and binds. The live connection is wrapped
 * in Imp, and the public LdapConnection retains Imp. Two signals are shared between the disconnect
 * handler and Imp: the disconnect signal backs isDisconnected and the registered signalables, and
 * the released signal stops disconnect tracing once the connection is given up. search returns a
 * future that a SearchJob fills by running one or more requests and converting the entries.
 */
package de.galberex.ldap;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.DisconnectHandler;
import com.unboundid.ldap.sdk.DisconnectType;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.ldap.sdk.extensions.StartTLSExtendedRequest;
import com.unboundid.util.ssl.AggregateTrustManager;
import com.unboundid.util.ssl.HostNameTrustManager;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStringSet;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.rc.PbRcSimpleFutureResult;
import de.galberex.crypt.TrustManagers;
import de.galberex.crypt.auth.X500Name;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import de.galberex.ldap.LdapConnectionOptions;

// TODO: Create implementation without reference counting and two wrapper classes: Impl, ImplRefCounted

public final class LdapConnection
	extends BaseReferenceCountedObject
{
	/**
	 * Sort identity handed to the reference-counting base class for this type.
	 */
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(
			LdapModule.INSTANCE, LdapConnection.class);

	/**
	 * Shared implementation that owns the live connection; the constructor retains it and
	 * onRelease cleans it up.
	 */
	private final Imp imp;

	/**
	 * Returns at once with a future; connecting and binding happen later on an exclusive task,
	 * which completes the future with either a new LdapConnection or the LdapException thrown by
	 * connect. Null options are rejected before anything is scheduled.
	 */
	public static ReferenceCountedFutureResult<LdapConnection, LdapException>
		newInstance(final LdapConnectionOptions options)
	{
		PbArguments.checkNotNull(options, "options");

		final PbRcSimpleFutureResult<LdapConnection, LdapException>
			futureResult = PbRcSimpleFutureResult.newInstance();

		Task.scheduleExclusive(
			futureResult,
			new Task.TaskFunction() {
				public void run(final Task task) {
					PbArguments.checkNotNull(task, "task");

					try {
						final TraceStream trs =
							Trace.newStream(LdapConnection.class);

						// Asserted by the disconnect handler installed in connect; Imp later reads
						// it for isDisconnected and notifies signalables registered on it.
						final Signal disconnectSignal =
							Signal.newInstance();

						// Asserted when Imp is released, or below when connecting fails, so the
						// disconnect handler stops tracing once the connection has been given up.
						final Signal releasedSignal =
							Signal.newInstance();

						final LDAPConnection connection;

						// Establish connection.
						try {
							connection =
								connect(
									options,
									disconnectSignal,
									releasedSignal,
									trs);
						} catch(final LdapException e) {
							trs.setNotable();

							trs.appendBuffer(
								getClass(),
								"run",
								"Ldap exception.",
								e,
								false);

							futureResult.setException(e);

							// On failure no Imp exists to assert the released signal later, so it
							// is asserted here and a late disconnect callback skips tracing.
							releasedSignal.setAsserted();

							// On success Imp takes ownership of the trace stream; on failure
							// nothing else does, so it is cleaned up here.
							References.cleanup(trs);
							return;
						}

						// Imp owns the connection and the trace stream from here on; its onRelease
						// closes the one and cleans up the other.
						final Imp imp =
							new Imp(
								connection,
								options,
								disconnectSignal,
								releasedSignal,
								trs);
						// The local references to imp and ldapConnection are cleaned up in finally
						// blocks once handed on; imp stays alive through the reference the
						// LdapConnection constructor retains.
						try {
							final LdapConnection ldapConnection =
								new LdapConnection(imp);
							try {
								futureResult.set(ldapConnection);
							} finally {
								References.cleanup(ldapConnection);
							}
						} finally {
							References.cleanup(imp);
						}
					} finally {
						// The task is halted on every path, including the early return after a
						// failed connect.
						task.halt();
					}
				}
			});

		return futureResult;
	}

	/**
	 * Builds the connection options, creates the connection, optionally upgrades it with StartTLS
	 * and binds. It throws LdapException when the host is missing or any LDAP step fails, and
	 * every failure after the connection object exists closes it before throwing.
	 */
	private static LDAPConnection connect(
		final LdapConnectionOptions options,
		final Signal disconnectSignal,
		final Signal releasedSignal,
		final TraceStream trs)
		throws LdapException
	{
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(disconnectSignal, "disconnectSignal");
		
		if(!options.getHost().isPresent()) {
			throw new LdapException("Host is missing.");
		}

		String principal = null;
		String password = null;

		// For NONE both credentials stay null and the bind below receives them as null; for SIMPLE
		// an absent user name or password also becomes null.
		switch(options.getAuthentication()) {
		case NONE:
			// Nothing to do.
			break;
		case SIMPLE:
			principal = options.getUserName().orElse(null);
			password = options.getPassword().orElse(null);
			break;
		default:
			throw new UnimplementedEnumError(
				options.getAuthentication());
		}

		final LDAPConnectionOptions ldapConnectionOptions =
			new LDAPConnectionOptions();

		// Without a configured value the library's default connect timeout stays in force.
		if(options.getConnectTimeout().isPresent()) {
			ldapConnectionOptions.setConnectTimeoutMillis(
				options.getConnectTimeout().get().intValue());
		}

		// Zero disables the client-side response timeout, so searches are bounded only by the time
		// limit set on each search request.
		ldapConnectionOptions.setResponseTimeoutMillis(0);

		ldapConnectionOptions.setUseKeepAlive(true);

		// DisconnectHandler to catch unexpected disconnections.
		ldapConnectionOptions.setDisconnectHandler(new DisconnectHandler() {
			// Fires on every disconnect, including the close in Imp.onRelease. It always asserts
			// the disconnect signal but traces only while the released signal is still clear.
			public void handleDisconnect(
				final LDAPConnection connection,
				final String host,
				final int port,
				final DisconnectType type,
				final String message,
				final Throwable cause)
			{
				if(!releasedSignal.isAsserted()) {
					trs.appendFmtBuffer(
						getClass(),
						"handleDisconnect",
						"Disconnected from %s:%d, DisconnectType: %s, Message: %s",
						cause,
						false,
						host,
						port,
						type,
						message);
				}

				disconnectSignal.setAsserted();
			}
		});

		final LDAPConnection connection;

		// NONE and START_TLS both start on a plain socket, and START_TLS is upgraded after
		// connecting. SSL uses a socket factory from createSSLContext, so TLS begins with the
		// socket itself.
		switch(options.getEncryptionType()) {
		case NONE:
		case START_TLS:
			connection = new LDAPConnection(ldapConnectionOptions);
			break;
		case SSL:
			connection =
				new LDAPConnection(
					newSocketFactory(
						options.getHost().get(),
						options.isHostnameVerification(),
						options.isValidateServerCertificate(),
						options.getTrustedCertificates(),
						trs),
					ldapConnectionOptions);
			break;
		default:
			throw new UnimplementedEnumError(options.getEncryptionType());
		}

		// Port:
		final TcpPort port =
			options.getPort().orDefault(
				LdapConnectionOptions.getPortDefault(
					options.getEncryptionType()));

		// Establish connection.
		try {
			trs.append(
				LdapConnection.class, "connect", "Establishing connection...");

			// The host is present here because its absence was rejected at the start of the
			// method.
			connection.connect(options.getHost().get(), port.intValue());

			// StartTLS has to run after connect and before bind so that the bind credentials
			// travel over the encrypted channel.
			if(options.getEncryptionType().equals(LdapEncryptionType.START_TLS)) {
				trs.append(
					LdapConnection.class,
					"connect",
					"Perform StartTLS negotiation.");

				final ResultCode resultCode;

				try {
					final SSLContext context =
						createSSLContext(
							options.getHost().get(),
							options.isHostnameVerification(),
							options.isValidateServerCertificate(),
							options.getTrustedCertificates(),
							trs);

					final StartTLSExtendedRequest tlsExtendedRequest =
						new StartTLSExtendedRequest(context);

					final ExtendedResult startTLSResult =
						connection.processExtendedOperation(
							tlsExtendedRequest);

					resultCode = startTLSResult.getResultCode();
				} catch(final LDAPException e) {
					// The caller never receives the connection on this path, so it is closed
					// before the exception is rethrown.
					connection.close();
					throw new LdapException(e);
				}

				// Any result other than SUCCESS counts as failure: the connection is closed and
				// the LdapException carries the result code.
				if(resultCode.equals(ResultCode.SUCCESS)) {
					trs.append(
						LdapConnection.class,
						"connect",
						"StartTLS successful negotiated.");
				} else {
					trs.append(
						LdapConnection.class,
						"connect",
						"An error occurred while attempting to perform " +
							"StartTLS negotiation. The connection can no " +
							"longer be used.");

					connection.close();

					throw new LdapException(
						"StartTLS negotiation failed. Result code: " +
							resultCode);
				}
			}

			// Bind:
			trs.append(
				LdapConnection.class,
				"connect",
				"Trying to bind connection...");
			// With NONE authentication both arguments are null. The result code is only traced,
			// because the library reports an unsuccessful bind as an LDAPException, which the
			// catch below handles.
			final BindResult bindResult = connection.bind(principal, password);
			trs.append(
				LdapConnection.class,
				"connect",
				"Connection bind result code: " +
					bindResult.getResultCode());
		} catch(final LDAPException e) {
			// Covers failures from connect, StartTLS and bind alike; the connection is closed
			// before the exception is wrapped.
			connection.close();
			throw new LdapException(e);
		}

		return connection;
	}

	/**
	 * Builds a TLS context whose trust decision comes from an aggregate of X509 trust managers.
	 * One part is a factory trust manager over an in-memory key store of the supplied
	 * certificates, or a trust-all manager when validation is off. The other is an optional
	 * hostname check. Key managers come from the same store, which holds certificate entries only.
	 */
	private static SSLContext createSSLContext(
		final String host,
		final boolean verifyHostname,
		final boolean validateServerCertificate,
		final CryX509CertificateList trustedCertificates,
		final TraceStream trs)
		throws LdapException
	{
		PbArguments.checkNotNull(host, "host");
		PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
		PbArguments.checkNotNull(trs, "trs");

		// The same value loads the empty key store and initialises the key manager factory below,
		// so the two uses must match.
		final String pass = "dummy";

		final KeyStore ks;
		try {
			ks = KeyStore.getInstance("JKS");
		} catch(final KeyStoreException e) {
			throw new LdapException(e);
		}

		// Loading from a null stream creates an empty store, which must happen before any entry
		// can be added. Certificate and IO errors are treated as impossible for this in-memory
		// load and become assertion errors.
		try {
			// TODO: Check: Why is a password required for accessing trusted certificates?
			ks.load(null, pass.toCharArray());
		} catch(final NoSuchAlgorithmException e) {
			throw new LdapException(e);
		} catch(final CertificateException e) {
			throw new AssertionError(e);
		} catch(final IOException e) {
			throw new AssertionError(e);
		}

		try {
			// Aliases follow list position and count skipped certificates too, so they never
			// collide. For example, if the second of three certificates is invalid, the store
			// holds trustedCertificate0 and trustedCertificate2.
			int index = 0;

			for(final CryX509Certificate certificate : trustedCertificates) {
				try {
					ks.setCertificateEntry(
						"trustedCertificate" + index,
						certificate.toCertificate());
				} catch(final CryInvalidX509CertificateException e) {
					// One invalid certificate is traced and skipped; it does not stop the context
					// from being built.
					trs.setNotable();
					trs.appendBuffer(
						LdapConnection.class,
						"newSocketFactory",
						"Invalid certificate will be ignored. " +
							"Index: " + index,
						e,
						false);
				}

				++index;
			}
		} catch(final KeyStoreException e) {
			throw new LdapException(e);
		}

		// The store holds no private keys, so these key managers have no client certificate to
		// present.
		final KeyManagerFactory kmf;
		try {
			kmf = KeyManagerFactory.getInstance("SunX509");
		} catch(final NoSuchAlgorithmException e) {
			throw new LdapException(e);
		}

		try {
			kmf.init(ks, pass.toCharArray());
		} catch(final UnrecoverableKeyException e) {
			throw new LdapException(e);
		} catch(final KeyStoreException e) {
			throw new LdapException(e);
		} catch(final NoSuchAlgorithmException e) {
			throw new LdapException(e);
		}

		final ArrayList<X509TrustManager> trustManagerList = new ArrayList<>();

		// With validation on, the factory is initialised from the supplied certificates only, not
		// from the platform's default trust store.
		if(validateServerCertificate) {
			final TrustManagerFactory tmf;
			try {
				tmf = TrustManagerFactory.getInstance("SunX509");
			} catch(final NoSuchAlgorithmException e) {
				throw new LdapException(e);
			}

			try {
				tmf.init(ks);
			} catch(final KeyStoreException e) {
				throw new LdapException(e);
			}

			for(final TrustManager trustManager : tmf.getTrustManagers()) {
				// AggregateTrustManager accepts only X509 trust managers, so any other kind aborts
				// with an LdapException.
				if(!(trustManager instanceof X509TrustManager)) {
					throw new LdapException(
						"Trust manager must be a X509 trust manager: " +
							trustManager.getClass().getName());
				}

				trustManagerList.add((X509TrustManager)trustManager);
			}
		} else {
			// Trust all certificates.
			trustManagerList.add(TrustManagers.newTrustAllInstance());
		}

		// Possibly perform hostname verification.
		if(verifyHostname) {
			// The false argument turns off wildcard matching, so the server certificate must name
			// the configured host exactly.
			trustManagerList.add(
				new HostNameTrustManager(
					false,
					host));
		}

		// The true argument requires every contained manager to accept the chain, so certificate
		// validation and the hostname check must both pass.
		final AggregateTrustManager aggregateTrustManager =
			new AggregateTrustManager(
				true, trustManagerList);

		final TrustManager trustManager[] = {
			aggregateTrustManager
		};

		final SSLContext ctx;

		try {
			ctx = SSLContext.getInstance("TLS");
		} catch(final NoSuchAlgorithmException e1) {
			throw new LdapException(e1);
		}

		try {
			// A null SecureRandom lets the TLS provider pick its default source of randomness.
			ctx.init(kmf.getKeyManagers(), trustManager, null);
		} catch(final KeyManagementException e) {
			throw new LdapException(e);
		}

		return ctx;
	}

	/**
	 * Used for SSL mode, where TLS starts with the socket; StartTLS uses createSSLContext directly
	 * instead.
	 */
	private static SocketFactory newSocketFactory(
		final String host,
		final boolean verifyHostname,
		final boolean validateServerCertificate,
		final CryX509CertificateList trustedCertificates,
		final TraceStream trs)
		throws LdapException
	{
		return createSSLContext(
			host,
			verifyHostname,
			validateServerCertificate,
			trustedCertificates,
			trs).getSocketFactory();
	}

	/**
	 * Retains imp so it outlives the local reference that newInstance cleans up right after
	 * construction.
	 */
	private LdapConnection(final Imp imp) {
		super(SORT);

		PbArguments.checkNotNull(imp, "imp");

		this.imp = References.retain(imp);
		this.imp.start();
	}

	/**
	 * Each public method takes the monitor and calls checkReleased before delegating, so a call
	 * after release fails there instead of reaching a closed connection.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		synchronized(isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	public LdapConnectionOptions getOptions() {
		final LdapConnectionOptions options;
		synchronized(isMonitor) {
			checkReleased();
			options = imp.getOptions();
		}

		return options;
	}
	
	/**
	 * Delegates to Imp.search, which schedules a SearchJob and returns its future at once. An
	 * absent timeout means no time limit and an absent maxResults means no size limit. A
	 * maxResults of zero yields an empty result without contacting the server. A pageSize of zero
	 * sends a single request without paging.
	 */
	public PbFutureResult<LdapSearchResult, LdapException> search(
		final X500Name baseDistinguishedName,
		final LdapSearchScope searchScope,
		final String filter,
		final PbOptional<PbIntPositive> timeoutSeconds,
		final PbOptional<PbIntUnsigned> maxResults,
		final PbIntUnsigned pageSize,
		final String... attributeNames)
	{
		final PbFutureResult<LdapSearchResult, LdapException> result;

		synchronized(isMonitor) {
			checkReleased();

			result =
				imp.search(
					baseDistinguishedName,
					searchScope,
					filter,
					timeoutSeconds,
					maxResults,
					pageSize,
					attributeNames);
		}

		return result;
	}

	/**
	 * True once the disconnect handler has fired for this connection; no code here clears the
	 * signal.
	 */
	public boolean isDisconnected() {
		final boolean disconnected;

		synchronized(isMonitor) {
			checkReleased();
			disconnected = imp.isDisconnected();
		}

		return disconnected;
	}

	/**
	 * Signalables registered here are notified through the disconnect signal when the handler
	 * asserts it.
	 */
	public void addDisconnectedSignalable(final Signalable signalable) {
		synchronized(isMonitor) {
			checkReleased();
			imp.addDisconnectedSignalable(signalable);
		}
	}

	public void removeDisconnectedSignalable(final Signalable signalable) {
		synchronized(isMonitor) {
			checkReleased();
			imp.removeDisconnectedSignalable(signalable);
		}
	}

	/**
	 * Halts Imp, then drops this handle's reference. The connection is closed only when Imp's last
	 * reference goes, and a SearchJob that is still running holds one of its own.
	 */
	protected void onRelease() {
		imp.halt();

		References.cleanup(imp);
	}

	/**
	 * Holds the connection, options, signals and trace stream. LdapConnection and every running
	 * SearchJob each hold a reference to it, so the close in onRelease waits for the last holder.
	 */
	static final class Imp
		extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
				LdapModule.INSTANCE, Imp.class);

		/**
		 * Owned by this object and cleaned up in onRelease; SearchJob writes to it directly.
		 */
		private final TraceStream isTrs;
		private final LdapConnectionOptions fixedOptions;
		/**
		 * SearchJob calls search on this field directly, outside the monitor.
		 */
		private final LDAPConnection connection;
		private final Signal fixDisconnectSignal;
		private final Signal fixReleasedSignal;

		private Imp(
			final LDAPConnection connection,
			final LdapConnectionOptions options,
			final Signal disconnectSignal,
			final Signal releasedSignal,
			final TraceStream trs)
		{
			super(SORT);

			PbArguments.checkNotNull(connection, "connection");
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(disconnectSignal, "disconnectSignal");
			PbArguments.checkNotNull(releasedSignal, "releasedSignal");
			PbArguments.checkNotNull(trs, "trs");

			this.connection = connection;
			this.fixedOptions = options;
			this.fixDisconnectSignal = disconnectSignal;
			this.fixReleasedSignal = releasedSignal;
			this.isTrs = trs;
		}

		/**
		 * Completes the anchor on this connection's own trace stream, so callers can link their
		 * traces to it.
		 */
		public void completeAnchor(final TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized(isMonitor) {
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		/**
		 * Returns the options the connection was created with.
		 */
		public LdapConnectionOptions getOptions() {
			final LdapConnectionOptions fixedOptions;
			synchronized(isMonitor) {
				checkReleased();
				fixedOptions = this.fixedOptions;
			}

			return fixedOptions;
		}
		
		public boolean isDisconnected() {
			final boolean asserted;

			synchronized(isMonitor) {
				checkReleased();
				asserted = fixDisconnectSignal.isAsserted();
			}

			return asserted;
		}

		public void addDisconnectedSignalable(final Signalable signalable) {
			synchronized(isMonitor) {
				checkReleased();
				fixDisconnectSignal.addSignalable(signalable);
			}
		}

		public void removeDisconnectedSignalable(final Signalable signalable) {
			synchronized(isMonitor) {
				checkReleased();
				fixDisconnectSignal.removeSignalable(signalable);
			}
		}

		/**
		 * The new SearchJob retains this Imp and runs on its own exclusive task. The returned
		 * future completes when the job sets a result or an exception.
		 */
		public PbFutureResult<LdapSearchResult, LdapException> search(
			final X500Name baseDistinguishedName,
			final LdapSearchScope searchScope,
			final String filter,
			final PbOptional<PbIntPositive> timeoutSeconds,
			final PbOptional<PbIntUnsigned> maxResults,
			final PbIntUnsigned pageSize,
			final String... attributeNames)
		{
			synchronized(isMonitor) {
				checkReleased();

				final SearchJob searchJob =
					new SearchJob(
						this,
						baseDistinguishedName,
						searchScope,
						filter,
						timeoutSeconds,
						maxResults,
						pageSize,
						attributeNames);

				Task.newExclusiveInstance(searchJob).schedule();

				return searchJob.getFutureResult();
			}
		}

		/**
		 * Called from LdapConnection.onRelease before that handle drops its reference, so
		 * checkReleased still passes here.
		 */
		public void halt() {
			synchronized(isMonitor) {
				checkReleased();

				// TODO: Implement.
				isTrs.append(getClass(), "halt", "Halt.");
			}
		}

		/**
		 * Runs when the last reference goes. It closes the connection, then asserts the released
		 * signal so later disconnect callbacks are not traced. The trace stream is cleaned up last
		 * because the steps before it use the stream.
		 */
		protected void onRelease() {
			isTrs.append(getClass(), "onRelease", "Release");

			connection.close();

			fixReleasedSignal.setAsserted();

			References.cleanup(isTrs);
		}

		private void start() {
			// TODO: Perform: Ensure that the connection gets closed after the idle timeout of the server.
			// TODO: Perform: Prevent multiple search tasks at the same time.
		}

		/**
		 * Performs one search on the task it is scheduled on and completes its own future. It
		 * keeps its reference to Imp until run ends.
		 */
		private static final class SearchJob
			implements Task.TaskFunction
		{
			private final Imp imp;
			private final X500Name baseDistinguishedName;
			private final LdapSearchScope searchScope;
			private final String filter;
			private final PbOptional<PbIntPositive> timeoutSeconds;
			private final PbOptional<PbIntUnsigned> maxResults;
			private final PbIntUnsigned pageSize;
			private final String[] attributeNames;

			/**
			 * Every early return in run sets an exception or a value on this future first.
			 */
			private final SimpleFutureResult<LdapSearchResult, LdapException>
				futureResult = SimpleFutureResult.newInstance();

			/**
			 * Every argument must be non-null; the attributeNames array is stored as given.
			 */
			public SearchJob(
				final Imp imp,
				final X500Name baseDistinguishedName,
				final LdapSearchScope searchScope,
				final String filter,
				final PbOptional<PbIntPositive> timeout,
				final PbOptional<PbIntUnsigned> maxResults,
				final PbIntUnsigned pageSize,
				final String... attributeNames)
			{
				PbArguments.checkNotNull(imp, "imp");
				PbArguments.checkNotNull(baseDistinguishedName, "baseDistinguishedName");
				PbArguments.checkNotNull(searchScope, "searchScope");
				PbArguments.checkNotNull(filter, "filter");
				PbArguments.checkNotNull(timeout, "timeoutSeconds");
				PbArguments.checkNotNull(maxResults, "maxResults");
				PbArguments.checkNotNull(pageSize, "pageSize");
				PbArguments.checkNotNull(attributeNames, "attributeNames");

				// The retained reference keeps Imp and its connection alive until run cleans it
				// up, even if the LdapConnection is released while the search is in progress.
				this.imp = References.retain(imp);
				this.baseDistinguishedName = baseDistinguishedName;
				this.searchScope = searchScope;
				this.filter = filter;
				this.timeoutSeconds = timeout;
				this.maxResults = maxResults;
				this.pageSize = pageSize;
				this.attributeNames = attributeNames;
			}

			public PbFutureResult<LdapSearchResult, LdapException> getFutureResult() {
				return futureResult;
			}

			/**
			 * Attributes are keyed by their base name, without attribute options. Values that the
			 * SDK marks as needing Base64 are stored as the Base64 text of their raw bytes, and
			 * the rest are stored as strings. The DN is parsed into an X500Name, and a parse
			 * failure becomes an LdapException.
			 */
			private LdapSearchResultEntry convertEntry(final SearchResultEntry source)
				throws LdapException
			{
				PbArguments.checkNotNull(source, "source");

				final Collection<Attribute> sourceAttributes = source.getAttributes();

				final LdapAttributeTable.Builder attributesBuilder =
					LdapAttributeTable.Builder.newInstance();

				for(final Attribute sourceAttribute : sourceAttributes) {
					// The values set here are replaced in both branches below.
					final LdapAttribute.Builder attributeBuilder =
						LdapAttribute.Builder.newInstance(sourceAttribute.getBaseName())
							.setValues(sourceAttribute.getValues());

					if(sourceAttribute.needsBase64Encoding()) {
						final PbStringSet.Builder decodedValues = PbStringSet.Builder.newInstance();

						for(final ASN1OctetString asn1Str : sourceAttribute.getRawValues()) {
							// For example, raw bytes 0x00 0xFF become the string "AP8=".
							decodedValues.add(new String(Base64.getEncoder().encode(asn1Str.getValue())));
						}

						attributeBuilder.setValues(decodedValues.build());
					} else {
						attributeBuilder.setValues(sourceAttribute.getValues());
					}

					attributesBuilder.add(attributeBuilder.build());
				}

				final X500Name name;

				try {
					name = X500Name.parse(source.getDN());
				} catch(final PbParsingException e) {
					throw new LdapException("Parsing distinguished name (DN) failed.", e);
				}

				return LdapSearchResultEntry.Builder.newInstance()
					.setName(name)
					.setAttributes(attributesBuilder.build())
					.build();
			}

			/**
			 * Runs the request unpaged or paged depending on pageSize and gathers all entries into
			 * one builder. Every failure completes the future with an exception and returns.
			 */
			public void run(final Task task) {
				PbArguments.checkNotNull(task, "task");

				try {
					try {
						// In LDAP a size limit of zero means unlimited, so a requested maximum of
						// zero is answered here with an empty result and no request is sent.
						if(maxResults.isPresent() &&
							(maxResults.get().intValue() == 0))
						{
							futureResult.set(LdapSearchResult.getEmptyInstance());
							return;
						}

						final SearchScope scope;
						switch(searchScope) {
						case BASE:
							scope = SearchScope.BASE;
							break;
						case ONE_LEVEL:
							scope = SearchScope.ONE;
							break;
						case SUBTREE:
							scope = SearchScope.SUB;
							break;
						default:
							throw new UnimplementedEnumError(searchScope);
						}

						// Strips line breaks so that filters written across several lines still
						// parse; for example "(&(a=1)\n(b=2))" becomes "(&(a=1)(b=2))".
						final String filterStr =
							filter
								.replaceAll("\n", "")
								.replaceAll("\r", "");

						final SearchRequest searchRequest;

						try {
							// TODO: Replace with a custom filter class.

							searchRequest =
								new SearchRequest(
									baseDistinguishedName.toRfc2253String(),
									scope,
									filterStr,
									attributeNames);
						} catch(final LDAPException e) {
							futureResult.setException(
								new LdapException(
									"Generating search request failed.",
									e));
							return;
						}

						// Zero asks for no client-side size limit; limits set on the server still
						// apply.
						if(!maxResults.isPresent()) {
							searchRequest.setSizeLimit(0);
						} else {
							searchRequest.setSizeLimit(maxResults.get().intValue());
						}

						// Zero asks for no time limit.
						if(timeoutSeconds.isPresent()) {
							searchRequest.setTimeLimitSeconds(
								timeoutSeconds.get().intValue());
						} else {
							searchRequest.setTimeLimitSeconds(0);
						}

						final LdapSearchResult.Builder resultBuilder =
							LdapSearchResult.Builder.newInstance();

						// A page size of zero means one request with no paged-results control.
						if(pageSize.intValue() == 0) {
							imp.isTrs.append(
								getClass(),
								"run",
								"Search page size: Infinite");

							SearchResult searchResult;
							try {
								// When the size limit is hit, the SDK throws LDAPSearchException
								// carrying the partial result. That result is kept if it holds no
								// more entries than requested; for example, with maxResults 10 and
								// 10 entries returned, 10 <= 10, so the search succeeds.
								searchResult = imp.connection.search(searchRequest);
							} catch(final LDAPSearchException e) {
								// Exception for search size limit exceeded is always thrown.

								if(ResultCode.SIZE_LIMIT_EXCEEDED.equals(e.getResultCode()) &&
									maxResults.isPresent() &&
									(e.getEntryCount() <= maxResults.get().intValue()))
								{
									// Ok: Size limit exceeded error appears, but no further entries than specified in this request.
									searchResult = e.getSearchResult();
								} else {
									// In this unpaged branch a server time limit becomes
									// LdapTimeoutException; the paged branch reports every failure
									// as a plain LdapException.
									if(ResultCode.TIME_LIMIT_EXCEEDED.equals(e.getResultCode())) {
										futureResult.setException(
											LdapTimeoutException.newInstance(
												"Timeout on processing search.", e));
									} else {
										futureResult.setException(
											new LdapException("Search failed.", e));
									}
									return;
								}
							}

							imp.isTrs.append(
								getClass(),
								"run",
								"Search result entry count: " + searchResult.getEntryCount());

							final List<SearchResultEntry> entries = searchResult.getSearchEntries();

							for(final SearchResultEntry entry : entries) {
								try {
									resultBuilder.add(convertEntry(entry));
								} catch(final LdapException e) {
									futureResult.setException(e);
									return;
								}
							}
						} else {
							imp.isTrs.append(
								getClass(),
								"run",
								"Search page size: " + pageSize.intValue());

							{
								// A null cookie asks the server for the first page. Each
								// response's control supplies the cookie for the next page, and
								// the loop stops when the control is missing or its cookie is
								// empty.
								ASN1OctetString cookie = null;
								int pageIndex = 0;

								do {
									// The same request object is reused, and its controls are
									// replaced on every pass so that it carries the current
									// cookie.
									searchRequest.setControls(
										new SimplePagedResultsControl(
											pageSize.intValue(),
											cookie));

									SearchResult searchResult;
									try {
										searchResult = imp.connection.search(searchRequest);
									} catch(final LDAPSearchException e) {
										// Exception for search size limit exceeded is always thrown.

										if(ResultCode.SIZE_LIMIT_EXCEEDED.equals(e.getResultCode()) &&
											maxResults.isPresent() &&
											(e.getEntryCount() <= maxResults.get().intValue()))
										{
											// Ok: Size limit exceeded error appears, but no further entries than specified in this request.
											searchResult = e.getSearchResult();
										} else {
											futureResult.setException(
												new LdapException("Search failed.", e));
											return;
										}
									}

									// pageIndex is post-incremented, so the first page is traced
									// as page 0.
									imp.isTrs.append(
										getClass(),
										"run",
										"Search result entry count: " + searchResult.getEntryCount() +
											" (Page: " + (pageIndex++) + ")");

									final List<SearchResultEntry> entries = searchResult.getSearchEntries();

									// Entries from all pages go into the same builder, so the
									// final result is their concatenation in page order.
									for(final SearchResultEntry entry : entries) {
										try {
											resultBuilder.add(convertEntry(entry));
										} catch(final LdapException e) {
											futureResult.setException(e);
											return;
										}
									}

									// Get cookie for the next page.
									cookie = null;
									final SimplePagedResultsControl control;
									try {
										control = SimplePagedResultsControl.get(searchResult);
									} catch(final LDAPException e) {
										futureResult.setException(
											new LdapException(
												"Decoding paged results control failed.", e));
										return;
									}
									// If the server returned no paged-results control, the cookie
									// stays null and the loop ends after this page.
									if(control != null) {
										cookie = control.getCookie();
									}
								} while((cookie != null) && (cookie.getValueLength() > 0));
							}
						}

						// Reached only after every page has been read and every entry converted.
						futureResult.set(resultBuilder.build());
					} finally {
						// The task is halted before the Imp reference is dropped, and the outer
						// finally still cleans up Imp if halt throws.
						task.halt();
					}
				} finally {
					// Drops the reference taken in the constructor; if the LdapConnection was
					// already released, this may be the last one and closes the connection.
					References.cleanup(imp);
				}
			}
		}
	}
}
