/*
 * Keeps one Jetty server connector, HTTP or HTTPS with an optional plain HTTP redirect connector,
 * in step with its options, the network interface and its TLS identity, and builds the Jetty
 * connectors on request. Each public method of the outer class locks the monitor, rejects released
 * objects and delegates to the nested Imp. Setters store incoming values in "ext" fields and
 * schedule the task. runImpl then compares each input with its "int" copy, traces what changed,
 * and may set the connector-pair alert, assert the URI signal or publish a new state. Alert
 * listeners call _createConnectorPair, which builds connectors from the int fields, and report
 * bind results back through the port status setters; a bind error starts a 30-second rebind wait.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.crypt.certificate_issuance.CertificateIssuance;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.crypt.digital_identity.DigitalIdentityMode;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.pb.PbAlert;
import de.galberex.pb.PbAlertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchor;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.pkey.CryInvalidPkeyPrivateException;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo_jna.in.JnaInOptions;
import de.galberex.xzwo_jna.in.JnaInStack;
import de.galberex.xzwo_jna.pb.JnaPbSignalable;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Thin facade over Imp: every public method below takes isMonitor, throws if the object is
 * released, and forwards the call to Imp, which does the real work under its own lock.
 */
public final class WebServerConnector
		extends SyncHaltTaskTemplate {

	// ----- Constant -----

	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
			WebServerModule.INSTANCE, WebServerConnector.class);

	// ----- Life cycle -----

	public static WebServerConnector newInstance(
			PbIdentifier identifier,
			// Configuration
			Server server,
			// Dependencies
			CertificateIssuanceTableService certificateIssuanceTableService,
			// External
			WebServerConnectorOptions options,
			boolean openPortDemanded,
			// Tracing
			TraceAnchorFactory anchorFactory) {
		// All argument checks and native setup happen in the Imp constructor, so a bad argument
		// fails here before any wrapper exists.
		final Imp imp =
				new Imp(identifier, server, certificateIssuanceTableService,
						// External
						options, openPortDemanded,
						// Tracing
						anchorFactory);
		try {
			return new WebServerConnector(imp);
		} finally {
			// Runs whether or not the wrapper is built, dropping this method's reference to imp;
			// afterwards the only hold on imp is whatever the superclass constructor keeps.
			PbRcReferences.cleanup(imp);
		}
	}

	private WebServerConnector(
			Imp imp) {
		super(SORT, imp);
	}

	// ----- Public -----

	// Identifier

	/**
	 * Gets the identifier.
	 *
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public PbIdentifier getIdentifier() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getIdentifier();
		}
	}

	// Options

	/**
	 * Gets the options.
	 *
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public WebServerConnectorOptions getOptions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getOptions();
		}
	}

	/**
	 * Updates the options.
	 *
	 * @param options
	 *            The options.
	 * @throws PbNullPointerException
	 *             If the arguments are <code>null</code>.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void setOptions(
			WebServerConnectorOptions options) {
		synchronized (isMonitor) {
			checkReleased();
			// Imp ignores options equal to the current ones; otherwise the new options are only
			// stored and the task is scheduled, so the URL, state and connectors change on the
			// task's next run.
			imp().setOptions(options);
		}
	}

	// URI

	/**
	 * Gets the URI. If this object currently has no internet address, the URI
	 * is absent.
	 *
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public PbOptional<Iri> getUrl() {
		synchronized (isMonitor) {
			checkReleased();
			// The URL is computed in runImpl and is absent unless the interface has an address and
			// is up; right after setOptions it can still reflect the previous options.
			return imp().getUrl();
		}
	}

	/**
	 * Adds a URI updated signalable.
	 *
	 * @param signalable
	 *            The URI updated signalable.
	 * @throws PbNullPointerException
	 *             If the arguments are <code>null</code>.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void addUriUpdatedSignalable(
			PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			// runImpl asserts the current URI signal on a URL change and then replaces it with a
			// new PbSignal, so a registration lives on the retired signal and must be renewed
			// after each notification.
			imp().addUriUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes a URI updated signalable.
	 *
	 * @param signalable
	 *            The URI updated signalable.
	 * @throws PbNullPointerException
	 *             If the arguments are <code>null</code>.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void removeUriUpdatedSignalable(
			PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeUriUpdatedSignalable(signalable);
		}
	}

	// State

	/**
	 * Gets the state.
	 *
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public WebServerConnectorState getState() {
		synchronized (isMonitor) {
			checkReleased();
			// The state is the snapshot built at the end of the last runImpl; it is null until the
			// task has run once.
			return imp().getState();
		}
	}

	/**
	 * Adds a state updated signalable.
	 *
	 * @param signalable
	 *            The state updated signalable.
	 * @throws PbNullPointerException
	 *             If the arguments are <code>null</code>.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void addStateUpdatedSignalable(
			PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			// Same lifetime as the URI signalables: the state signal is asserted once on a state
			// change and then swapped for a new instance.
			imp().addStateUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes a state updated signalable.
	 *
	 * @param signalable
	 *            The state updated signalable.
	 * @throws PbNullPointerException
	 *             If the arguments are <code>null</code>.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void removeStateUpdatedSignalable(
			PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeStateUpdatedSignalable(signalable);
		}
	}

	// Connector

	/**
	 * Creates a connector pair.
	 *
	 * @throws PbException
	 *             If the action fails.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public WebServerJettyConnectorPair _createConnectorPair()
			throws PbException {
		synchronized (isMonitor) {
			checkReleased();
			// Fails when there is no address, the interface is down or the port is held closed on
			// demand; in every case the connector-pair alert is unset first.
			return imp()._createConnectorPair();
		}
	}

	/**
	 * Adds a connector pair updated alertable.
	 *
	 * @param alertable
	 *            The connector pair updated alertable.
	 * @throws PbNullPointerException
	 *             If the arguments are <code>null</code>.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void _addConnectorPairUpdatedAlertable(
			PbAlertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			// Unlike the signals, the alert object is kept for the whole lifetime; runImpl sets it
			// when connectors must be rebuilt and _createConnectorPair unsets it.
			imp()._addConnectorPairUpdatedAlertable(alertable);
		}
	}

	/**
	 * Removes a connector pair updated alertable.
	 *
	 * @param alertable
	 *            The connector pair updated alertable.
	 * @throws PbNullPointerException
	 *             If the arguments are <code>null</code>.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void _removeConnectorPairUpdatedAlertable(
			PbAlertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			imp()._removeConnectorPairUpdatedAlertable(alertable);
		}
	}

	// Context

	/**
	 * Sets the context.
	 *
	 * @param openPortDemanded
	 *            If the port is needed.
	 * @param retryBind
	 *            If the server should try to bind the port again.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void _setContext(
			boolean openPortDemanded,
			boolean retryBind) {
		synchronized (isMonitor) {
			checkReleased();
			// Both flags are stored even if unchanged and the task is always scheduled; retryBind
			// is a one-shot request that the next run consumes.
			imp()._setContext(openPortDemanded, retryBind);
		}
	}

	// Port status

	/**
	 * Sets the port status.
	 *
	 * @throws PbNullPointerException
	 *             If the arguments are <code>null</code>.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void _setPortStatus(
			WebServerConnectorPortStatusOrError portStatus) {
		synchronized (isMonitor) {
			checkReleased();
			// Carries the outcome of binding the main connector; an error of type
			// WebServerConnectorBindException makes runImpl start the rebind wait.
			imp()._setPortStatus(portStatus);
		}
	}

	// Redirect port status

	/**
	 * Sets the redirect port status.
	 *
	 * @throws PbNullPointerException
	 *             If the arguments are <code>null</code>.
	 * @throws PbReleasedStateException
	 *             If the object is released.
	 */
	public void _setRedirectPortStatus(
			WebServerConnectorPortStatusOrError redirectPortStatus) {
		synchronized (isMonitor) {
			checkReleased();
			// Counterpart of _setPortStatus for the redirect connector, driving its own rebind
			// timer.
			imp()._setRedirectPortStatus(redirectPortStatus);
		}
	}

	// ----- Private -----

	private Imp imp() {
		// The private constructor only ever passes an Imp to the superclass, so this cast always
		// holds.
		return (Imp) imp;
	}

	// ----- Implementation -----

	static final class Imp
			extends SyncHaltTaskTemplate.Imp {

		/**
		 * Imp has its own sort, separate from the outer class's SORT.
		 */
		public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
				WebServerModule.INSTANCE, Imp.class);

		/**
		 * The same value protects the key entry in createKeyStore and is given to Jetty as the key
		 * store password in createSslContextFactory, so the two uses must stay equal.
		 */
		private static final String DEFAULT_KEY_STORE_PASSWORT = "pass";

		/**
		 * Wraps the task's signalable for the native interface stack; runImpl registers it with
		 * fixInStack on every run, and onReleaseImpl unregisters it and then releases it.
		 */
		private final JnaPbSignalable isTaskSignalable = JnaPbSignalable.create
				(isTask.asSignalable());

		// ----- Life cycle -----

		private Imp(
				PbIdentifier identifier,
				// Configuration
				Server server,
				// Dependencies
				CertificateIssuanceTableService certificateIssuanceTableService,
				// External
				WebServerConnectorOptions options,
				boolean openPortDemanded,
				// Tracing
				TraceAnchorFactory anchorFactory) {
			// Only identifier, server and options are checked; the int fields stay null until
			// runImpl's first run, which fills them all.
			super(SORT, WebServerConnector.class, anchorFactory);
			PbArguments.checkNotNull(identifier, "identifier");
			PbArguments.checkNotNull(server, "server");
			PbArguments.checkNotNull(options, "options");

			// Fix
			fixIdentifier = identifier;
			fixServer = server;
			// A reference of its own is retained here and released in onReleaseImpl.
			fixCertificateIssuanceTableService = PbRcReferences.retain
					(certificateIssuanceTableService);

			// Ext
			extOptions = options;
			extOpenPortDemanded = openPortDemanded;

			// The tracing configuration follows the options; setOptions refreshes it whenever the
			// options change.
			isTrs.setConfiguration(extOptions.store(PbStoreOptions
					.TRACING_INSTANCE));

			// Int
			intNetwork = extOptions.getNetwork();

			// In
			final JnaInOptions inOptions = JnaInOptions.create();
			// The options object and the trace anchor are only needed while the stack is created;
			// both are released in finally blocks even if creation throws, and only the stack is
			// kept.
			try {
				inOptions
						.setAddressVersion(intNetwork.getAddressVersion())
						.setAddress(intNetwork.getAddress())
						.setInterface(intNetwork.getInterface());
				final TraceAnchor anchor = isTrs.newParentAnchor();
				try {
					fixInStack = JnaInStack.create(inOptions, anchor
							.backingAnchor());
				} finally {
					PbRcReferences.cleanup(anchor);
				}
			} finally {
				PbRcReferences.cleanup(inOptions);
			}
		}

		// ----- Fix -----

		private PbIdentifier fixIdentifier;

		/**
		 * The Jetty server each created ServerConnector is attached to; connectors are created but
		 * never added to it here.
		 */
		private final Server fixServer;

		private final CertificateIssuanceTableService
				fixCertificateIssuanceTableService;

		/**
		 * Source of the interface address and up state; runImpl pushes new options into it
		 * whenever the network options change.
		 */
		private final JnaInStack fixInStack;

		// ----- Int -----

		private String intComment;

		/**
		 * The int fields hold the values last applied by runImpl. A null (or, for optionals, a
		 * null reference) means "never applied", which makes the first run treat every input as
		 * changed.
		 */
		private WebServerConnectorType intType;

		// Network
		private WebServerConnectorNetworkOptions intNetwork;

		/**
		 * Null before the first run; afterwards an optional that is empty when the interface has
		 * no address.
		 */
		private PbOptional<InAddress> intAddress;

		/**
		 * Starts false, so a first run on a down interface sees no change here; the address and
		 * type branches still raise the update flags.
		 */
		private boolean intUp;

		// TLS
		private ImmutableSet<WebServerTlsProtocol> intTlsProtocols;

		/**
		 * Boxed so that null can mark "not read yet"; the TLS getters later unbox it and need a
		 * completed run.
		 */
		private Boolean intTlsHostnameVerification;

		private Boolean intTlsDemandClientCertificate;

		private DigitalIdentityMode intTlsDigitalIdentityMode;

		/**
		 * The effective TLS identity: in FIXED mode built from the configured certificate, extra
		 * certificates and key, in CERTIFICATE_ISSUANCE mode copied from the issuance value.
		 */
		private PbOptional<CryX509CertificateChainAndPrivateKey>
				intTlsCertificateChainAndPrivateKey;

		private PbOptional<CryPkeyPrivate> intTlsPrivateKey;

		private PbOptional<CryX509Certificate> intTlsCertificate;

		private CryX509CertificateList intTlsExtraCertificates;

		private CryX509CertificateList intTlsTrustedCertificates;

		// Certificate issuance
		private PbOptional<CertificateIssuance> intTlsCertificateIssuance =
				PbOptional.empty();

		/**
		 * The issuance key last applied; when it changes the held map entry is swapped and the
		 * task's registration moves with it.
		 */
		private PbOptional<CertificateIssuanceKey>
				intTlsCertificateIssuanceKey;

		/**
		 * Latest value read from the held issuance entry, or empty when no entry is held.
		 */
		private
		PbOptional<CryX509CertificateChainAndPrivateKey>
				intTlsCertificateIssuanceValue;

		/**
		 * Effective port: the configured one, or the default for the connector type.
		 */
		private TcpPort intPort;

		private Boolean intOpenPortOnDemand;

		private Boolean intOpenPortDemanded;

		/**
		 * Derived from intOpenPortOnDemand and intOpenPortDemanded; false makes
		 * _createConnectorPair refuse to build connectors.
		 */
		private Boolean intOpenPort;

		/**
		 * Empty means no redirect connector; a redirector without a port also yields none.
		 */
		private PbOptional<WebServerRedirectConnectorOptions> intRedirector;

		// Port
		private WebServerConnectorPortStatusOrError intPortStatus;

		/**
		 * True only while the latest main-port status is an error of type
		 * WebServerConnectorBindException.
		 */
		private Boolean intPortBindError;

		/**
		 * Non-null from the start of a rebind wait until runImpl sees it expire or the bind error
		 * clears.
		 */
		private Timer intPortRebindTimer;

		// Redirect port
		private WebServerConnectorPortStatusOrError intRedirectPortStatus;

		private Boolean intRedirectPortBindError;

		private Timer intRedirectPortRebindTimer;

		// ----- Ext -----

		// External options
		private WebServerConnectorOptions extOptions;

		// External alert
		private PbAlert extConnectorPairUpdatedAlert = PbAlert.newInstance();

		// Context
		private boolean extOpenPortDemanded;

		/**
		 * One-shot request from _setContext; runImpl clears it on the next run whether or not it
		 * leads to a rebind.
		 */
		private boolean extRetryBind;

		// Port status
		private WebServerConnectorPortStatusOrError extPortStatus =
				WebServerConnectorPortStatusOrError
						.of(WebServerConnectorPortStatus.CLOSED);

		// Redirect port status
		private WebServerConnectorPortStatusOrError extRedirectPortStatus =
				WebServerConnectorPortStatusOrError
						.of(WebServerConnectorPortStatus.CLOSED);

		// URI
		private PbOptional<Iri> extUrl = PbOptional.empty();

		/**
		 * Replaced after each assertion, so every URL change notifies only the registrations made
		 * since the previous change.
		 */
		private PbSignal extUriUpdatedSignal = PbSignal.newInstance();

		// State
		private WebServerConnectorState extState;

		/**
		 * Same replacement scheme as the URI signal, applied when the published state changes.
		 */
		private PbSignal extStateUpdatedSignal = PbSignal.newInstance();

		// ----- Identifier -----

		public PbIdentifier getIdentifier() {
			synchronized (isMonitor) {
				checkReleased();
				return fixIdentifier;
			}
		}

		// ----- Options -----

		public WebServerConnectorOptions getOptions() {
			synchronized (isMonitor) {
				checkReleased();
				return extOptions;
			}
		}

		public void setOptions(
				WebServerConnectorOptions options) {
			PbArguments.checkNotNull(options, "options");
			synchronized (isMonitor) {
				checkReleased();
				// Equal options neither reconfigure tracing nor schedule the task.
				if (extOptions.equals(options))
					return;
				extOptions = options;
				isTrs.setConfiguration(extOptions.store(PbStoreOptions
						.TRACING_INSTANCE));
				isTask.schedule();
			}
		}

		// ----- URI -----

		public PbOptional<Iri> getUrl() {
			synchronized (isMonitor) {
				checkReleased();
				return extUrl;
			}
		}

		public void addUriUpdatedSignalable(
				PbSignalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extUriUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeUriUpdatedSignalable(
				PbSignalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extUriUpdatedSignal.removeSignalable(signalable);
			}
		}

		// ----- State -----

		public WebServerConnectorState getState() {
			synchronized (isMonitor) {
				checkReleased();
				return extState;
			}
		}

		public void addStateUpdatedSignalable(
				PbSignalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStateUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeStateUpdatedSignalable(
				PbSignalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStateUpdatedSignal.removeSignalable(signalable);
			}
		}

		// ----- Task -----

		@Override
		protected void startImpl() {
			// Starting performs one full reconciliation, so the URL, state and alert are set
			// before any external change arrives.
			runImpl();
		}

		/**
		 * Reconciles all inputs with the int fields. Each section sets updateServerConnector when
		 * Jetty connectors must be rebuilt and updateUri when the URL may change; both are acted
		 * on near the end, and the state snapshot is rebuilt and compared on every run.
		 */
		@Override
		protected void runImpl() {
			final String trsMethod = "runImpl";

			// Update the internet interface subsystem options.
			if (!intNetwork.equals(extOptions.getNetwork())) {
				// intNetwork is updated first, so the next run compares against the options just
				// pushed into the stack.
				intNetwork = extOptions.getNetwork();
				final JnaInOptions inOptions = JnaInOptions.create();
				try {
					inOptions
							.setAddressVersion(intNetwork.getAddressVersion())
							.setAddress(intNetwork.getAddress())
							.setInterface(intNetwork.getInterface());
					fixInStack.setOptions(inOptions);
				} finally {
					PbRcReferences.cleanup(inOptions);
				}
			}

			// Registered on every run so address and up changes in the stack schedule this task
			// again.
			fixInStack.updateAddSignalable(isTaskSignalable);

			boolean updateServerConnector = false;
			boolean updateUri = false;

			// Address

			final PbOptional<InAddress> address = fixInStack.address();

			// Address changes alter both where connectors bind and the URL host.
			if (intAddress == null || !address.equals(intAddress)) {
				intAddress = address;
				updateServerConnector = true;
				updateUri = true;
				if (intAddress.isPresent())
					isTrs.setProperty("address", intAddress.get());
				else
					isTrs.delProperty("address");
			}

			// Up

			final boolean up = fixInStack.up();

			if (up != intUp) {
				intUp = up;
				updateServerConnector = true;
				updateUri = true;
				isTrs.setProperty("up", intUp);
			}

			// Comment

			if (intComment == null || !intComment.equals(extOptions
					.getComment())) {
				// Comment changes reach only tracing and the state, never the connectors.
				intComment = extOptions.getComment();
				isTrs.setProperty("comment", intComment);
			}

			// Type

			if (intType == null || !intType.equals(extOptions.getType())) {
				// Switching between HTTP and HTTPS changes both the connector kind and the URL
				// scheme.
				intType = extOptions.getType();
				updateServerConnector = true;
				updateUri = true;
				isTrs.setProperty("type", intType);
			}

			// TLS protocols

			final ImmutableSet<WebServerTlsProtocol> newTlsProtocols =
					extOptions.getTls().getProtocols().orDefault
							(WebServerConnectorTlsOptions
									.getProtocolsDefault());

			// An absent protocol set falls back to the default set, so an explicit default and an
			// omitted one compare equal here.
			if (intTlsProtocols == null || !intTlsProtocols.equals
					(newTlsProtocols)) {
				intTlsProtocols = newTlsProtocols;
				// TLS settings only shape HTTPS connectors; under HTTP they are traced but trigger
				// no rebuild. A later switch to HTTPS is covered by the type branch.
				if (intType == WebServerConnectorType.HTTPS)
					updateServerConnector = true;
				isTrs.setProperty("tlsProtocols", intTlsProtocols);
			}

			// TLS hostname verification

			if (intTlsHostnameVerification == null || !intTlsHostnameVerification
					.equals(extOptions.getTls().isHostnameVerification())) {
				intTlsHostnameVerification = extOptions.getTls()
						.isHostnameVerification();
				if (intType == WebServerConnectorType.HTTPS)
					updateServerConnector = true;
				isTrs.setProperty("tlsHostnameVerification",
						intTlsHostnameVerification.booleanValue());
			}

			// TLS demand client certificate

			if (intTlsDemandClientCertificate == null
					|| !intTlsDemandClientCertificate.equals(extOptions
					.getTls().isDemandClientCertificate())) {
				intTlsDemandClientCertificate =
						extOptions.getTls().isDemandClientCertificate();
				if (intType == WebServerConnectorType.HTTPS)
					updateServerConnector = true;
				isTrs.setProperty("tlsDemandClientCertificate",
						intTlsDemandClientCertificate.booleanValue());
			}

			// TLS certificate source

			boolean updateTlsSourceFixed = false;

			// Digital identity mode

			if (intTlsDigitalIdentityMode == null || !intTlsDigitalIdentityMode
					.equals(extOptions.getTls().getDigitalIdentityMode())) {
				intTlsDigitalIdentityMode = extOptions.getTls()
						.getDigitalIdentityMode();
				// FIXED forces the identity to be rebuilt from the fixed certificate and key;
				// CERTIFICATE_ISSUANCE relies on the value comparison further down.
				switch (intTlsDigitalIdentityMode) {
				case FIXED:
					updateTlsSourceFixed = true;
					break;
				case CERTIFICATE_ISSUANCE:
					break;
				default:
					throw new PbUnimplementedEnumError(intTlsDigitalIdentityMode);
				}
			}

			// Private key

			if (intTlsPrivateKey == null || !intTlsPrivateKey.equals(extOptions
					.getTls().getPrivateKey())) {
				intTlsPrivateKey = extOptions.getTls().getPrivateKey();
				// Any change to the fixed sources recomputes the identity even in
				// CERTIFICATE_ISSUANCE mode, but only the FIXED branch below uses the flag.
				updateTlsSourceFixed = true;
			}

			// Certificate

			if (intTlsCertificate == null || !intTlsCertificate.equals
					(extOptions.getTls().getCertificate())) {
				intTlsCertificate = extOptions.getTls().getCertificate();
				updateTlsSourceFixed = true;
			}

			// Extra certificates

			if (intTlsExtraCertificates == null || !intTlsExtraCertificates
					.equals(extOptions.getTls().getExtraCertificates())) {
				intTlsExtraCertificates = extOptions.getTls()
						.getExtraCertificates();
				updateTlsSourceFixed = true;
			}

			// Update certificate issuance
			// (certificate issuance key).

			// Schedule this task when the certificate issuance map is updated.
			fixCertificateIssuanceTableService.addMapUpdatedSignalable(
					isTask.asSignalable());

			// Runs on the first run and whenever the issuance key in the options changes.
			if (intTlsCertificateIssuanceKey == null ||
					!intTlsCertificateIssuanceKey.equals
							(extOptions.getTls().
									getCertificateIssuanceKey())) {
				intTlsCertificateIssuanceKey =
						extOptions.getTls().getCertificateIssuanceKey();
				if (intTlsCertificateIssuanceKey.isPresent()) {
					// The task is unregistered from the old entry before it is dropped, so a stale
					// entry no longer schedules this task.
					if (intTlsCertificateIssuance.isPresent()) {
						intTlsCertificateIssuance.get()
								.removeValueUpdatedSignalable(
										isTask.asSignalable());
					}
					// The entry for the new key replaces the held one through PbRcReferences.set.
					intTlsCertificateIssuance =
							PbRcReferences.set(intTlsCertificateIssuance,
									fixCertificateIssuanceTableService.
											getMapEntry(
													intTlsCertificateIssuanceKey.get()));
				} else {
					if (intTlsCertificateIssuance.isPresent()) {
						intTlsCertificateIssuance.get().
								removeValueUpdatedSignalable(
										isTask.asSignalable());
					}
					// With no key, the held entry is released and the optional becomes empty.
					intTlsCertificateIssuance =
							PbRcReferences.unset(intTlsCertificateIssuance);
				}
			}

			final PbOptional<CryX509CertificateChainAndPrivateKey>
					newCertificateIssuanceValue;

			// Registration is repeated on every run while an entry is held, so value updates keep
			// scheduling this task.
			if (intTlsCertificateIssuance.isPresent()) {
				// Schedule this task when certificate issuance value is
				// updated.

				intTlsCertificateIssuance.get()
						.addValueUpdatedSignalable(isTask.asSignalable());
				newCertificateIssuanceValue =
						intTlsCertificateIssuance.get().getValue();
			} else {
				newCertificateIssuanceValue = PbOptional.empty();
			}

			// Records the latest issuance value; the CERTIFICATE_ISSUANCE branch compares it with
			// the current identity.
			if (intTlsCertificateIssuanceValue == null ||
					!intTlsCertificateIssuanceValue.
							equals(newCertificateIssuanceValue)) {
				intTlsCertificateIssuanceValue = newCertificateIssuanceValue;
			}

			// Certificate chain and private key

			switch (intTlsDigitalIdentityMode) {
			case FIXED:

				// Example: a certificate without a private key gives an empty value; if an
				// identity was set before, it is cleared and an HTTPS connector is flagged for
				// rebuild.
				if (updateTlsSourceFixed) {
					final PbOptional<CryX509CertificateChainAndPrivateKey>
							newValue;
					if (intTlsCertificate.isPresent() && intTlsPrivateKey
							.isPresent()) {
						newValue =
								PbOptional.of(CryX509CertificateChainAndPrivateKey.
										newInstance(intTlsCertificate.get(),
												intTlsExtraCertificates,
												intTlsPrivateKey.get()));
					} else {
						newValue = PbOptional.empty();
					}
					// An unchanged result, such as re-entering FIXED mode with the same sources,
					// leaves connectors alone but still refreshes the trace property.
					if (!newValue.equals(intTlsCertificateChainAndPrivateKey)) {
						intTlsCertificateChainAndPrivateKey = newValue;
						if (intType == WebServerConnectorType.HTTPS)
							updateServerConnector = true;
					}

					if (intTlsCertificateChainAndPrivateKey.isPresent()) {
						isTrs.setProperty("tlsCertificateChainAndPrivateKey",
								intTlsCertificateChainAndPrivateKey.get());
					} else {
						isTrs.delProperty("tlsCertificateChainAndPrivateKey");
					}
				}
				break;

			case CERTIFICATE_ISSUANCE:

				// Example: when the issuance entry gains a value, it differs from the empty
				// identity, so the identity is adopted and HTTPS connectors are rebuilt.
				if (!intTlsCertificateIssuanceValue.
						equals(intTlsCertificateChainAndPrivateKey)) {
					intTlsCertificateChainAndPrivateKey =
							intTlsCertificateIssuanceValue;
					if (intType == WebServerConnectorType.HTTPS)
						updateServerConnector = true;

					if (intTlsCertificateChainAndPrivateKey.isPresent()) {
						isTrs.setProperty("tlsCertificateChainAndPrivateKey",
								intTlsCertificateChainAndPrivateKey.get());
					} else {
						isTrs.delProperty("tlsCertificateChainAndPrivateKey");
					}
				}
				break;

			default:
				throw new PbUnimplementedEnumError(intTlsDigitalIdentityMode);
			}

			// Trusted certificates

			if (intTlsTrustedCertificates == null ||
					!intTlsTrustedCertificates.equals(
							extOptions.getTls().getTrustedCertificates())) {
				// Trusted certificates are recorded and traced here; they reach Jetty through
				// createTrustStore the next time a connector pair is created.
				intTlsTrustedCertificates = extOptions.getTls()
						.getTrustedCertificates();

				isTrs.setProperty("tlsTrustedCertificates",
						intTlsTrustedCertificates.store());
			}

			// Port

			final TcpPort newPort = extOptions.getPort()
					.orDefault(WebServerConnectorOptions
							.getPortDefault(extOptions
									.getType()));

			// A port change moves the bind target and the URL, so both flags are raised.
			if (intPort == null || !intPort.equals(newPort)) {
				intPort = newPort;
				updateServerConnector = true;
				updateUri = true;
				isTrs.setProperty("port", intPort.intValue());
			}

			// Open port

			boolean updateOpenPort = false;

			// Open port on demand

			if (intOpenPortOnDemand == null || intOpenPortOnDemand
					.booleanValue() != extOptions.isOpenPortOnDemand()) {
				// Comparing by unboxed value keeps a Boolean equal to an identical primitive.
				intOpenPortOnDemand = extOptions.isOpenPortOnDemand();
				updateOpenPort = true;
				isTrs.setProperty("openPortOnDemand",
						intOpenPortOnDemand.booleanValue());
			}

			// Open port demanded

			if (intOpenPortDemanded == null || intOpenPortDemanded
					.booleanValue() != extOpenPortDemanded) {
				// extOpenPortDemanded comes from the constructor and later from _setContext.
				intOpenPortDemanded = extOpenPortDemanded;
				updateOpenPort = true;
				isTrs.setProperty("openPortDemanded",
						intOpenPortDemanded.booleanValue());
			}

			// Recomputed only on the first run or when one of its two inputs changed.
			if (intOpenPort == null || updateOpenPort) {
				// Example: on-demand off gives an open port whatever is demanded; on-demand on
				// with no demand gives a closed port, and _createConnectorPair will then refuse.
				final boolean openPort = !intOpenPortOnDemand ||
						intOpenPortDemanded;
				if (intOpenPort == null || intOpenPort.booleanValue() !=
						openPort) {
					intOpenPort = openPort;
					updateServerConnector = true;
					isTrs.setProperty("openPort", intOpenPort.booleanValue());
				}
			}

			// Redirector

			if (intRedirector == null || !intRedirector.equals(extOptions
					.getRedirector())) {
				// Any redirector change rebuilds the pair, since it decides whether a redirect
				// connector exists and on which port.
				intRedirector = extOptions.getRedirector();
				updateServerConnector = true;
				if (intRedirector.isPresent())
					isTrs.setProperty("redirector", intRedirector.get().store
							(PbStoreOptions.TRACING_INSTANCE));
				else
					isTrs.delProperty("redirector");
			}

			// Choose to rebind or not to rebind.

			// Port

			boolean updatePortBindError = false;
			boolean updateRedirectPortBindError = false;
			boolean retryBind = false;

			// The status reported by _setPortStatus is copied; only a change reevaluates the bind
			// error flag.
			if (intPortStatus == null || !intPortStatus.
					equals(extPortStatus)) {
				intPortStatus = extPortStatus;
				updatePortBindError = true;
			}

			if (intPortBindError == null || updatePortBindError) {
				// A success status or an error of another type counts as no bind error, so no
				// rebind wait is started for it.
				final boolean newPortBindError = !intPortStatus.isPresent()
						&& intPortStatus.getError() instanceof
						WebServerConnectorBindException;
				// Entered on the first run, on a flip, and whenever a changed status still carries
				// a bind error, so a fresh bind error after an expired wait starts a new timer.
				if (intPortBindError == null || intPortBindError
						.booleanValue() != newPortBindError || newPortBindError) {
					intPortBindError = newPortBindError;
					isTrs.setProperty("portBindError", intPortBindError);
					if (intPortBindError) {
						if (intPortRebindTimer == null) {
							// The timer belongs to the task; while one is already running a
							// repeated error does not restart it.
							intPortRebindTimer = isTask.newTimer();
							// Wait 30 seconds before retry.
							intPortRebindTimer.schedule(30, TimeUnit.SECONDS);

							isTrs.append(getClass(), trsMethod,
									"Port rebind timer started. Expiration: "
											+ intPortRebindTimer.
											getScheduledDateTime()
											.toString("-"));
						}
					} else {
						// A cleared bind error cancels any pending wait by releasing the timer.
						if (intPortRebindTimer != null) {
							intPortRebindTimer = PbRcReferences
									.unsetNullable(intPortRebindTimer);
							isTrs.append(getClass(), trsMethod,
									"Port rebind timer stopped.");
						}
					}
				}
			}
			// Checked on every run: once the timer is no longer scheduled the wait is over, so the
			// timer is released and a rebind is requested.
			if (intPortRebindTimer != null && !intPortRebindTimer
					.isScheduled()) {
				intPortRebindTimer = PbRcReferences
						.unsetNullable(intPortRebindTimer);
				isTrs.append(getClass(), trsMethod,
						"Port rebind timer expired.");
				retryBind = true;
			}

			// Redirect port

			if (intRedirectPortStatus == null || !intRedirectPortStatus
					.equals(extRedirectPortStatus)) {
				// The redirect connector follows the same rules as the main port, with its own
				// status, flag and timer; either timer expiring requests a rebind.
				intRedirectPortStatus = extRedirectPortStatus;
				updateRedirectPortBindError = true;
			}

			if (intRedirectPortBindError == null || updateRedirectPortBindError) {
				final boolean newRedirectPortBindError =
						!intRedirectPortStatus.isPresent()
								&& intRedirectPortStatus.getError() instanceof
								WebServerConnectorBindException;
				if (intRedirectPortBindError == null || intRedirectPortBindError
						.booleanValue() != newRedirectPortBindError
						|| newRedirectPortBindError) {
					intRedirectPortBindError = newRedirectPortBindError;
					isTrs.setProperty("redirectPortBindError",
							intRedirectPortBindError);
					if (intRedirectPortBindError) {
						if (intRedirectPortRebindTimer == null) {
							intRedirectPortRebindTimer = isTask.newTimer();
							// Wait 30 seconds before retry.
							intRedirectPortRebindTimer.schedule(30,
									TimeUnit.SECONDS);

							isTrs.append(getClass(), trsMethod,
									"Redirect port rebind timer started. " +
											"Expiration: "
											+ intRedirectPortRebindTimer.
											getScheduledDateTime()
											.toString("-"));
						}
					} else {
						if (intRedirectPortRebindTimer != null) {
							intRedirectPortRebindTimer =
									PbRcReferences
											.unsetNullable
													(intRedirectPortRebindTimer);
							isTrs.append(getClass(), trsMethod,
									"Redirect port rebind timer stopped.");
						}
					}
				}
			}
			if (intRedirectPortRebindTimer != null &&
					!intRedirectPortRebindTimer.isScheduled()) {
				intRedirectPortRebindTimer = PbRcReferences.
						unsetNullable(intRedirectPortRebindTimer);
				isTrs.append(getClass(), trsMethod,
						"Redirect port rebind timer expired.");
				retryBind = true;
			}

			// Retry bind

			if (extRetryBind) {
				// The request is consumed even without a bind error, so a later error does not
				// inherit a stale request.
				extRetryBind = false;
				if (intPortBindError || intRedirectPortBindError) {
					retryBind = true;
				}
			}

			// A rebind is done by rebuilding the connector pair, so only the alert is raised here.
			if (retryBind) {
				if (intPortBindError) {
					isTrs.append(getClass(), trsMethod,
							"Port rebinding has been scheduled.");
				}

				if (intRedirectPortBindError) {
					isTrs.append(getClass(), trsMethod,
							"Redirect port rebinding has been scheduled.");
				}

				updateServerConnector = true;
			}

			if (updateServerConnector) {
				isTrs.append(getClass(), trsMethod,
						"Update alert set.");
				// Listeners then call _createConnectorPair, which unsets the alert again.
				extConnectorPairUpdatedAlert.set();
			}

			// URI

			if (updateUri) {
				PbOptional<Iri> newUrl = PbOptional.empty();

				if (intAddress.isPresent() && intUp) {
					final String scheme;
					switch (intType) {
					case HTTP:
						scheme = "http";
						break;
					case HTTPS:
						scheme = "https";
						break;
					default:
						throw new PbUnimplementedEnumError(intType);
					}
					newUrl = PbOptional.of(Iri.newInstance(scheme + "://" +
							intAddress.get().toHost() + ":" + intPort
							.intValue()));
				}
				// Equal URLs skip the signal, so listeners only hear of real changes.
				if (!extUrl.equals(newUrl)) {
					extUrl = newUrl;
					extUriUpdatedSignal
							.setAsserted();
					// The asserted signal is replaced at once so that the next change asserts a
					// new one.
					extUriUpdatedSignal = PbSignal.newInstance();
					if (extUrl.isPresent())
						isTrs.setProperty("url", extUrl.get());
					else
						isTrs.delProperty("url");
				}
			}

			// The state reports the certificate chain but never the private key, and reads
			// openPortOnDemand straight from the options rather than from intOpenPortOnDemand.
			final WebServerConnectorState newState =
					WebServerConnectorState.Builder.newInstance(
							fixIdentifier, intType, intPort
					)
							.setComment(intComment)
							.setNetwork(WebServerConnectorNetworkState.Builder
									.newInstance()
									.setAddress(intAddress)
									.build())
							.setTls(WebServerConnectorTlsState.Builder
									.newInstance()
									.setProtocols(intTlsProtocols)
									.setHostnameVerification
											(intTlsHostnameVerification)
									.setDemandClientCertificate
											(intTlsDemandClientCertificate)
									.setCertificateChain
											(intTlsCertificateChainAndPrivateKey
													.isPresent()
													? PbOptional.of
													(CryX509CertificateChain
															.newInstance
																	(intTlsCertificateChainAndPrivateKey
																			.get()
																			.
																			getCertificate
																					(),
																			intTlsCertificateChainAndPrivateKey
																					.get().
																			getExtraCertificates
																					())) :
													PbOptional.empty())
									.setTrustedCertificates(
											intTlsTrustedCertificates)
									.build())
							.setPortStatus(intPortStatus)
							.setOpenPortOnDemand(extOptions
									.isOpenPortOnDemand())
							.setUrl(extUrl)
							.setRedirector(intRedirector
									.isPresent() && intRedirector
									.get()
									.getPort()
									.isPresent() ? PbOptional.of
									(WebServerRedirectConnectorState.
											Builder.newInstance()
											.setPort(intRedirector
													.get()
													.getPort()
													.get())
											.setPortStatus(
													intRedirectPortStatus)
											.build())
									: PbOptional.empty())
							.setRequestDomains(extOptions
									.getRequestDomains())
							.build();

			// State equality decides notification; a run that changes nothing visible leaves the
			// signal untouched.
			if (extState == null || !extState.equals(newState)) {
				extState = newState;
				extStateUpdatedSignal.setAsserted();
				extStateUpdatedSignal = PbSignal.newInstance();
				isTrs.setProperty("state", extState);
			}
		}

		/**
		 * Every registration pointing at this task is removed before the references behind it are
		 * released, so no source schedules the released task.
		 */
		@Override
		protected void onReleaseImpl() {
			fixInStack.updateDelSignalable(isTaskSignalable);
			fixCertificateIssuanceTableService.removeMapUpdatedSignalable(
					isTask.asSignalable());
			if (intTlsCertificateIssuance.isPresent()) {
				intTlsCertificateIssuance.get().removeValueUpdatedSignalable(
						isTask.asSignalable());
			}
			PbRcReferences.cleanup(isTaskSignalable);
			PbRcReferences.cleanup(fixInStack);
			PbRcReferences.cleanup(fixCertificateIssuanceTableService);
			PbRcReferences.cleanup(intTlsCertificateIssuance);
			PbRcReferences.cleanupNullable(intPortRebindTimer);
			PbRcReferences.cleanupNullable(intRedirectPortRebindTimer);
		}

		// ----- Connector -----

		private WebServerJettyConnectorPair _createConnectorPair()
				throws PbException {
			// The trace method name differs from the Java method name; traces for this operation
			// appear under it.
			final String trsMethod = "createConnectorPair";

			synchronized (isMonitor) {
				checkReleased();

				isTrs.append(getClass(), trsMethod,
						"Creating connector pair...");

				try {
					isTrs.append(getClass(), trsMethod,
							"Update alert unset.");
					// Unset before any check, so even a failed attempt clears the alert; only a
					// later change in runImpl sets it again.
					extConnectorPairUpdatedAlert.unset();

					// These checks read fields filled by runImpl, so creation needs at least one
					// completed run.
					if (!intAddress.isPresent()) {
						throw PbException.newInstance(
								"IP address is not present.");
					}

					if (!intUp) {
						throw PbException.newInstance(
								"Network interface is down.");
					}

					if (!intOpenPort) {
						throw PbException.newInstance(
								"Connector is closed and will only be " +
										"opened when necessary.");
					}

					// One configuration and connection factory serve both connectors of a pair;
					// the server version and X-Powered-By headers are suppressed on both.
					final HttpConfiguration configuration =
							new HttpConfiguration();
					configuration.setSendServerVersion(false);
					configuration.setSendXPoweredBy(false);
					configuration.addCustomizer(
							new SecureRequestCustomizer());

					final HttpConnectionFactory connectionFactory =
							new HttpConnectionFactory(
									configuration);

					final WebServerJettyConnectorPair connectorPair;

					// Each case assigns connectorPair or throws, so it is always set after the
					// switch.
					switch (intType) {
					case HTTP: {
						final ServerConnector connector =
								new ServerConnector(fixServer,
										connectionFactory);
						connectorPair = new WebServerJettyConnectorPair(
								connector, PbOptional.empty()
						);
						break;
					}

					case HTTPS: {
						final SslContextFactory sslContextFactory;
						try {
							sslContextFactory =
									createSslContextFactory();
						} catch (PbException e) {
							throw PbException.newInstance(
									"Creating SSL socket factory for " +
											"HTTPS failed.", e);
						}
						// TLS is negotiated first and then hands the connection to the HTTP
						// factory named by "http/1.1".
						final SslConnectionFactory sslConnectionFactory =
								new SslConnectionFactory(
										sslContextFactory,
										"http/1.1"
								);
						final ServerConnector connector =
								new ServerConnector(fixServer,
										sslConnectionFactory,
										connectionFactory);

						PbOptional<ServerConnector> redirectConnector
								= PbOptional.empty();
						// The redirect connector is plain HTTP and exists only for HTTPS with a
						// redirector that has a port.
						if (intRedirector.isPresent() &&
								intRedirector.get().getPort().isPresent()) {
							redirectConnector =
									PbOptional.of(new ServerConnector(
											fixServer,
											connectionFactory));
						}

						connectorPair =
								new WebServerJettyConnectorPair(
										connector,
										redirectConnector
								);
						break;
					}

					default:
						throw new PbUnimplementedEnumError(intType);
					}

					// Configure

					final ServerConnector connector =
							connectorPair.getConnector();

					// The redirect flag keeps the names of the two connectors of one identifier
					// apart.
					connector.setName(WebServerConnectorName.newInstance(
							fixIdentifier, false /* redirect */
					).toString());
					// The host is set from the address's toString form, while the URL uses its
					// toHost form.
					connector.setHost(intAddress.get().toString());
					connector.setPort(intPort.intValue());

					isTrs.appendFmt(getClass(), trsMethod,
							"Connector created. Type: %s, " +
									"Name: %s, Host: %s, Port: %d",
							intType, connector.getName(),
							connector.getHost(),
							connector.getPort());

					if (connectorPair.getRedirectConnector().isPresent()) {
						final ServerConnector redirectConnector =
								connectorPair
										.getRedirectConnector()
										.get();

						redirectConnector.setName(
								WebServerConnectorName.newInstance(
										fixIdentifier,
										true /* redirect */
								).toString());
						redirectConnector.setHost(
								intAddress.get().toString());
						// The presence of the port was checked when the redirect connector was
						// created.
						redirectConnector.setPort(intRedirector
								.get()
								.getPort()
								.get()
								.intValue());

						isTrs.appendFmt(getClass(), trsMethod,
								"Redirect connector created. Type: %s, " +
										"Name: %s, Host: %s, Port: %d",
								WebServerConnectorType.HTTP,
								redirectConnector.getName(),
								redirectConnector.getHost(),
								redirectConnector.getPort());
					}

					return connectorPair;
				} catch (PbException e) {
					// Failures are traced as notable, with the cause when there is one, and then
					// rethrown unchanged.
					final Throwable cause = e.getCause();
					if (cause != null)
						isTrs.appendExceptionNotable(getClass(), trsMethod,
								e.getMessage(), cause);
					else
						isTrs.appendNotable(getClass(), trsMethod,
								e.getMessage());
					throw e;
				} finally {
					// Traced on success and on failure alike.
					isTrs.append(getClass(), trsMethod,
							"Creating connector pair done.");
				}
			}
		}

		private void _addConnectorPairUpdatedAlertable(
				PbAlertable alertable) {
			synchronized (isMonitor) {
				checkReleased();
				extConnectorPairUpdatedAlert.addAlertable(alertable);
			}
		}

		private void _removeConnectorPairUpdatedAlertable(
				PbAlertable alertable) {
			synchronized (isMonitor) {
				checkReleased();
				extConnectorPairUpdatedAlert.removeAlertable(alertable);
			}
		}

		// ----- Context -----

		private void _setContext(
				boolean openPortDemanded,
				boolean retryBind) {
			synchronized (isMonitor) {
				checkReleased();
				extOpenPortDemanded = openPortDemanded;
				extRetryBind = retryBind;
				isTask.schedule();
			}
		}

		// ----- Port status -----

		private void _setPortStatus(
				WebServerConnectorPortStatusOrError portStatus) {
			synchronized (isMonitor) {
				checkReleased();
				// An unchanged status does not reschedule the task.
				if (portStatus.equals(extPortStatus))
					return;
				extPortStatus = portStatus;
				isTask.schedule();
			}
		}

		// ----- Redirect port status -----

		private void _setRedirectPortStatus(
				WebServerConnectorPortStatusOrError redirectPortStatus) {
			synchronized (isMonitor) {
				checkReleased();
				// An unchanged redirect status does not reschedule the task.
				if (redirectPortStatus.equals(extRedirectPortStatus))
					return;
				extRedirectPortStatus = redirectPortStatus;
				isTask.schedule();
			}
		}

		// ----- Private -----

		private KeyStore createKeyStore(
				String password) throws PbException {
			// Builds a JKS store holding one entry: the private key plus its chain, leaf
			// certificate first, then the extra certificates in list order.
			PbArguments.checkNotNull(password, "password");

			// Precondition: an identity must be in place, which for HTTPS means runImpl has set
			// one.
			if (!intTlsCertificateChainAndPrivateKey.isPresent()) {
				throw PbException.newInstance(
						"The certificate or private key is missing.");
			}

			final KeyStore result = createAndLoadJksKeyStore();

			// Certificate chain
			final Certificate[] chain = new Certificate
					[intTlsCertificateChainAndPrivateKey.get()
							.getExtraCertificates().size() + 1];
			// Example: two extra certificates give a chain array of length three, with the leaf at
			// index zero and the extras at indexes one and two.
			try {
				chain[0] = intTlsCertificateChainAndPrivateKey.get()
						.getCertificate()
						.toCertificate();
				int i = 1;
				for (final CryX509Certificate extraCertificate :
						intTlsCertificateChainAndPrivateKey.get()
								.getExtraCertificates()) {
					chain[i] = extraCertificate.toCertificate();
					i++;
				}
			} catch (CryInvalidX509CertificateException e) {
				throw PbException.newInstance(
						"Could not convert certificate chain.", e);
			}

			final char[] passwordChars = password.toCharArray();

			// Private key
			final PrivateKey privateKey;
			try {
				privateKey = intTlsCertificateChainAndPrivateKey.get()
						.getPrivateKey()
						.toPrivateKey();
			} catch (CryInvalidPkeyPrivateException e) {
				throw PbException.newInstance("Could not convert private key.",
						e);
			}

			try {
				// The key entry uses one fixed alias and is protected by the password passed in.
				result.setKeyEntry("privateKeyAndCertificate",
						privateKey, passwordChars, chain);
			} catch (KeyStoreException e) {
				throw PbException.newInstance("Could not insert private key " +
						"into key store.", e);
			}

			return result;
		}

		/**
		 * Every trusted certificate becomes a certificate entry in a new JKS store; an empty list
		 * gives an empty store.
		 */
		private KeyStore createTrustStore()
				throws PbException {
			final KeyStore result = createAndLoadJksKeyStore();

			// Trusted certificates
			final List<Certificate> trustedCertificatesJava =
					new ArrayList<>(
							intTlsTrustedCertificates.size());
			for (final CryX509Certificate certificate :
					intTlsTrustedCertificates) {
				try {
					trustedCertificatesJava.add(
							certificate.toCertificate());
				} catch (CryInvalidX509CertificateException e) {
					throw PbException.newInstance(
							"Could not convert trusted certificates.", e);
				}
			}
			// Compute digit count for zero padding.
			final int digitCount;
			// Example: 12 certificates make 11 the last index, so the padding width is the digit
			// count of 11 and aliases run trustedCertificates00 to trustedCertificates11 in list
			// order. With no certificates the width is 1 but the loop below never runs.
			if (trustedCertificatesJava.size() > 0)
				digitCount = PbIntegers
						.getDigitCount(trustedCertificatesJava.size() - 1);
			else
				digitCount = 1;
			// Insert into trust store.
			int i = 0;
			for (final Certificate transformedCertificate :
					trustedCertificatesJava) {
				final String alias = "trustedCertificates" +
						PbIntegers.toString(i, digitCount, '0');
				try {
					result.setCertificateEntry(alias, transformedCertificate);
					// i advances only after a successful insert, so the error message names the
					// index that failed.
					i++;
				} catch (KeyStoreException e) {
					throw PbException.newInstance(
							String.format("Could not insert " +
									"trusted certificate into trust store. Index: %d",
									i), e);
				}
			}

			return result;
		}

		private KeyStore createAndLoadJksKeyStore() throws PbException {
			final KeyStore result;
			try {
				// Fails with a PbException when no provider supplies the JKS type.
				result = KeyStore.getInstance("JKS");
			} catch (KeyStoreException e) {
				throw PbException.newInstance(
						"Getting a JKS key store failed.", e);
			}
			try {
				// A KeyStore must be loaded before use; a null stream creates an empty store.
				result.load(null, null);
			} catch (NoSuchAlgorithmException e) {
				throw PbException.newInstance(
						"Loading the key store failed.", e);
			} catch (CertificateException e) {
				// With a null stream no certificate data or I/O is involved, so these exceptions
				// are treated as impossible.
				throw new AssertionError(e);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			return result;
		}

		/**
		 * Builds the key and trust stores, traces their entries, and configures a Jetty
		 * server-side SslContextFactory from the current TLS fields.
		 */
		private SslContextFactory createSslContextFactory()
				throws PbException {
			final String trsMethod = "createSslContextFactory";

			// Create key store.

			final KeyStore keyStore;
			try {
				keyStore = createKeyStore(DEFAULT_KEY_STORE_PASSWORT);
			} catch (PbException e) {
				// Errors from the store builders are wrapped with the step that failed.
				throw PbException.newInstance(
						"Creating key store failed.", e);
			}

			try {
				final Enumeration<String> aliasEnumeration =
						keyStore.aliases();
				while (aliasEnumeration.hasMoreElements()) {
					final String alias = aliasEnumeration.nextElement();
					final Certificate[] chain =
							keyStore.getCertificateChain(alias);
					if (chain != null) {
						// Entries with a chain trace the chain as a buffer; any others trace only
						// their alias.
						isTrs.appendFmtBuffer(getClass(), trsMethod,
								"Key store entry with alias: %s",
								Arrays.toString(chain), false, alias);
					} else {
						isTrs.appendFmt(getClass(), trsMethod,
								"Key store entry with alias: %s", alias);
					}
				}
			} catch (KeyStoreException e) {
				// aliases() and getCertificateChain throw only for an uninitialized store, and
				// this one was loaded in createAndLoadJksKeyStore.
				throw new AssertionError(e);
			}

			// Create trust store.

			final KeyStore trustStore;
			try {
				trustStore = createTrustStore();
			} catch (PbException e) {
				throw PbException.newInstance(
						"Creating trust store failed.", e);
			}

			try {
				final Enumeration<String> aliasEnumeration =
						trustStore.aliases();
				while (aliasEnumeration.hasMoreElements()) {
					final String alias = aliasEnumeration.nextElement();
					final Certificate certificate =
							trustStore.getCertificate(alias);
					if (certificate != null) {
						// Trusted-certificate entries are traced with the certificate itself.
						isTrs.appendFmtBuffer(getClass(), trsMethod,
								"Trust store entry with alias: %s", certificate,
								false, alias);
					} else {
						isTrs.appendFmt(getClass(), trsMethod,
								"Trust store entry with alias: %s", alias);
					}
				}
			} catch (KeyStoreException e) {
				throw new AssertionError(e);
			}

			// Create SSL context factory

			final SslContextFactory.Server sslContextFactory =
					new SslContextFactory.Server();

			// Configure maximum number of intermediate CA certificates that
			// are allowed to follow the end entity certificate in certificate
			// chains.
			sslContextFactory.setMaxCertPathLength(255);

			// Must match the password used for the key entry in createKeyStore.
			sslContextFactory.setKeyStorePassword(
					DEFAULT_KEY_STORE_PASSWORT);

			sslContextFactory.setKeyStore(keyStore);
			sslContextFactory.setTrustStore(trustStore);
			// Unboxes the Boolean set by runImpl; with true, clients without a certificate are
			// refused.
			sslContextFactory.setNeedClientAuth(
					intTlsDemandClientCertificate);

			// "HTTPS" turns on endpoint identification (hostname checking) in the JSSE engine;
			// null turns it off.
			if (intTlsHostnameVerification) {
				sslContextFactory.setEndpointIdentificationAlgorithm(
						"HTTPS");
			} else {
				sslContextFactory.setEndpointIdentificationAlgorithm(null);
			}

			// Configure re-negotiation feature.
			// Abort after the fifth re-negotiation attempt.
			final int renegotiationLimitMax = 5;
			sslContextFactory.setRenegotiationLimit(
					renegotiationLimitMax);

			// The protocol names are added newest first; a protocol missing from intTlsProtocols
			// is left off the include list.
			final List<String> includeProtocols = new ArrayList<>(6);

			// Configure protocol versions.
			if (intTlsProtocols.contains(
					WebServerTlsProtocol.TLSv1_3)) {
				includeProtocols.add("TLSv1.3");
			}
			if (intTlsProtocols.contains(
					WebServerTlsProtocol.TLSv1_2)) {
				includeProtocols.add("TLSv1.2");
			}
			if (intTlsProtocols.contains(
					WebServerTlsProtocol.TLSv1_1)) {
				includeProtocols.add("TLSv1.1");
			}
			if (intTlsProtocols.contains(
					WebServerTlsProtocol.TLSv1)) {
				includeProtocols.add("TLSv1");
			}
			if (intTlsProtocols.contains(
					WebServerTlsProtocol.SSLv3)) {
				includeProtocols.add("SSLv3");
			}

			// Only the collected protocol names are enabled on the factory.
			sslContextFactory.setIncludeProtocols(
					includeProtocols.toArray(
							new String[includeProtocols.size()]
					)
			);

			return sslContextFactory;
		}
	}
}
