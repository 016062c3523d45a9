/*
 * Manages one Jetty listening endpoint of a web server: a public wrapper forwards each call, under
 * its monitor and after a released check, to an inner task object that holds all state. The task
 * reconciles the wanted options, the network stack's address and up state, the TLS identity from a
 * fixed key or a certificate issuance table entry, and the reported port statuses. It caches each
 * processed value in a field and raises an alert when the Jetty connectors must be rebuilt. The
 * owner answers that alert by calling the pair factory, which builds an HTTP or HTTPS connector,
 * with an optional plain redirect connector, from the cached values. Each run also derives the URL
 * and a state snapshot and signals listeners when either changes, while a port bind error starts a
 * 30-second timer that forces a rebuild when it expires.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.cert.CryptUtils;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuance;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.crypt.digital_identity.DigitalIdentityMode;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo_jna.in.JnaInOptions;
import de.galberex.xzwo_jna.in.JnaInStack;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.iri.Iri;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchor;
import de.galberex.trace.TraceAnchorFactory;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.io.ManagedSelector;
import org.eclipse.jetty.io.SocketChannelEndPoint;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Public face of the connector. Every method holds the wrapper's monitor, calls checkReleased so a
 * released connector rejects further use, and forwards to Imp, which owns all state. The methods
 * whose names start with an underscore supply open-port demand, retry requests and port results,
 * and build the Jetty connectors.
 */
public final class WebServerConnector extends SyncHaltTaskTemplate {

    /**
     * Reference counting sort for the wrapper, handed to the task template in the constructor; Imp
     * registers a separate sort of its own.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnector.class);

    /**
     * The factory cleans up its own Imp reference after construction, and the wrapper keeps the
     * reference it needs.
     */
    public static WebServerConnector newInstance(PbIdentifier identifier, Server server, CertificateIssuanceTableService certificateIssuanceTableService, WebServerConnectorOptions options, boolean openPortDemanded, TraceAnchorFactory anchorFactory) {
        // The Imp is created first because the wrapper's constructor hands it to the task
        // template. The finally block drops the factory's reference whether building the wrapper
        // returns or throws.
        Imp imp = new Imp(identifier, server, certificateIssuanceTableService, options, openPortDemanded, anchorFactory);
        try {
            return new WebServerConnector(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private WebServerConnector(Imp imp) {
        super(SORT, imp);
    }

    public PbIdentifier getIdentifier() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getIdentifier();
        }
    }

    public WebServerConnectorOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    public void setOptions(WebServerConnectorOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setOptions(options);
        }
    }

    /**
     * Returns the URL computed by the last run. It is empty before any run, and whenever that run
     * found no address or a down interface.
     */
    public PbOptional<Iri> getUrl() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getUrl();
        }
    }

    /**
     * The signalable is attached to the signal object that is current now. runImpl asserts and
     * replaces that object on each URL change, so one registration covers one change.
     */
    public void addUriUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addUriUpdatedSignalable(signalable);
        }
    }

    public void removeUriUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeUriUpdatedSignalable(signalable);
        }
    }

    /**
     * Returns null until the first run, which startImpl triggers, has published a state.
     */
    public WebServerConnectorState getState() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getState();
        }
    }

    public void addStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addStateUpdatedSignalable(signalable);
        }
    }

    public void removeStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeStateUpdatedSignalable(signalable);
        }
    }

    /**
     * Also clears the rebuild alert. Throws PbException when there is no address, the interface is
     * down, the port is closed for lack of demand, or the HTTPS key or trust material cannot be
     * built.
     */
    public WebServerJettyConnectorPair _createConnectorPair() throws PbException {
        synchronized (isMonitor) {
            checkReleased();
            return imp()._createConnectorPair();
        }
    }

    /**
     * The registered alertable is told when runImpl raises the rebuild alert. The alert stays
     * raised until the next _createConnectorPair call.
     */
    public void _addConnectorPairUpdatedAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp()._addConnectorPairUpdatedAlertable(alertable);
        }
    }

    public void _removeConnectorPairUpdatedAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp()._removeConnectorPairUpdatedAlertable(alertable);
        }
    }

    /**
     * Example: with open-on-demand enabled, _setContext(true, false) makes the next run compute an
     * open port and raise the rebuild alert, and _setContext(false, false) closes it again the
     * same way.
     */
    public void _setContext(boolean openPortDemanded, boolean retryBind) {
        synchronized (isMonitor) {
            checkReleased();
            imp()._setContext(openPortDemanded, retryBind);
        }
    }

    /**
     * Reports the outcome of binding the main connector. A status that differs from the last one
     * schedules a run, and a bind error in it starts the 30-second rebind timer there.
     */
    public void _setPortStatus(WebServerConnectorPortStatusOrError portStatus) {
        synchronized (isMonitor) {
            checkReleased();
            imp()._setPortStatus(portStatus);
        }
    }

    /**
     * Same as _setPortStatus, but for the plain redirect connector, which exists only for HTTPS
     * with a redirector port.
     */
    public void _setRedirectPortStatus(WebServerConnectorPortStatusOrError redirectPortStatus) {
        synchronized (isMonitor) {
            checkReleased();
            imp()._setRedirectPortStatus(redirectPortStatus);
        }
    }

    /**
     * The only constructor takes an Imp, so this cast always holds for the template's imp field.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Jetty reads a connection's addresses from its socket, which gives none once it is closed.
     * Stopping a connector closes its connections while their requests may still wait for
     * authentication, and the web server connection made for such a request then reads them, so
     * each connection keeps the addresses it was accepted with.
     */
    private static final class AddressKeepingServerConnector extends ServerConnector {

        /**
         * Takes the connection factories in the order Jetty chains them. For HTTPS the TLS factory
         * comes first and hands decrypted bytes to the HTTP factory after it.
         */
        AddressKeepingServerConnector(Server server, ConnectionFactory... factories) {
            super(server, factories);
        }

        /**
         * Replaces the stock endpoint creation. Both addresses are read here, while the freshly
         * accepted channel is still open, and captured by the anonymous endpoint. If reading them
         * fails, the IOException propagates out of this method.
         */
        @Override
        protected SocketChannelEndPoint newEndPoint(SocketChannel channel, ManagedSelector selectSet, SelectionKey key) throws IOException {
            SocketAddress localAddress = channel.getLocalAddress();
            SocketAddress remoteAddress = channel.getRemoteAddress();
            // Only the two address getters are overridden. All I/O still goes through the stock
            // socket channel endpoint on the same selector, key and scheduler.
            SocketChannelEndPoint endPoint = new SocketChannelEndPoint(channel, selectSet, key, getScheduler()) {
                @Override
                public SocketAddress getLocalSocketAddress() {
                    return localAddress;
                }

                @Override
                public SocketAddress getRemoteSocketAddress() {
                    return remoteAddress;
                }
            };
            // Because the endpoint is built here rather than by the superclass, the connector's
            // idle timeout is applied explicitly, so accepted connections still time out as
            // configured.
            endPoint.setIdleTimeout(getIdleTimeout());
            return endPoint;
        }
    }

    /**
     * All int* fields cache the last processed option or status values. A null field means "not
     * yet processed" and forces handling on the first run.
     */
    static final class Imp extends SyncHaltTaskTemplate.Imp {

        /**
         * Reference counting sort for Imp. runImpl runs on start and whenever isTask is scheduled,
         * whether by a setter, a registered signal, the network stack or a rebind timer.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnector.Imp.class);

        private static final String DEFAULT_KEY_STORE_PASSWORT = "pass";

        /**
         * Wraps the task's signalable for the native network stack. The same instance is
         * registered on every run and removed in onReleaseImpl before its own reference is
         * dropped.
         */
        private final PbJnaSignalable isTaskSignalable = PbJnaSignalable.create(isTask.asSignalable());

        /**
         * Set once in the constructor. The constructor retains the issuance table service and
         * creates the network stack, and onReleaseImpl releases both.
         */
        private PbIdentifier fixIdentifier;
        private final Server fixServer;
        private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
        private final JnaInStack fixInStack;

        private String intComment;
        private WebServerConnectorType intType;
        private WebServerConnectorNetworkOptions intNetwork;
        private PbOptional<InAddress> intAddress;
        /**
         * Primitive, so it starts false rather than null. A first run with the interface down
         * therefore changes nothing through this field, but the null intAddress still forces the
         * connector and URL updates.
         */
        private boolean intUp;
        private ImmutableSet<WebServerTlsProtocol> intTlsProtocols;
        private Boolean intTlsHostnameVerification;
        private Boolean intTlsDemandClientCertificate;
        private Boolean intSniHostCheck;
        private DigitalIdentityMode intTlsDigitalIdentityMode;
        /**
         * Active TLS identity, chosen in runImpl from the fixed key and certificate or from the
         * issuance value. The SSL context factory and the published state both read it.
         */
        private PbOptional<CryX509CertificateChainAndPrivateKey> intTlsCertificateChainAndPrivateKey;
        private PbOptional<CryPkeyPrivate> intTlsPrivateKey;
        private PbOptional<CryX509Certificate> intTlsCertificate;
        private CryX509CertificateList intTlsExtraCertificates;
        private CryX509CertificateList intTlsTrustedCertificates;
        /**
         * Starts empty rather than null because runImpl calls isPresent on it before the first key
         * is processed, and onReleaseImpl cleans it up even if no key was ever set.
         */
        private PbOptional<CertificateIssuance> intTlsCertificateIssuance = PbOptional.empty();
        private PbOptional<CertificateIssuanceKey> intTlsCertificateIssuanceKey;
        private PbOptional<CryX509CertificateChainAndPrivateKey> intTlsCertificateIssuanceValue;
        private TcpPort intPort;
        private Boolean intOpenPortOnDemand;
        private Boolean intOpenPortDemanded;
        private Boolean intOpenPort;
        private PbOptional<WebServerRedirectConnectorOptions> intRedirector;
        private WebServerConnectorPortStatusOrError intPortStatus;
        private Boolean intPortBindError;
        /**
         * Null while no rebind is pending. A non-null timer that is no longer scheduled has fired
         * and rescheduled this task; runImpl then releases it and requests a rebind.
         */
        private Timer intPortRebindTimer;
        private WebServerConnectorPortStatusOrError intRedirectPortStatus;
        private Boolean intRedirectPortBindError;
        private Timer intRedirectPortRebindTimer;

        /**
         * Inputs from _setContext, picked up by the next run; extRetryBind is reset to false
         * there.
         */
        private boolean extOpenPortDemanded;
        private boolean extRetryBind;

        /**
         * Both port statuses start as CLOSED, so any state published before the owner's first
         * report shows closed ports.
         */
        private WebServerConnectorPortStatusOrError extPortStatus = WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSED);
        private WebServerConnectorPortStatusOrError extRedirectPortStatus = WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSED);
        private PbOptional<Iri> extUrl = PbOptional.empty();
        private Signal extUriUpdatedSignal = Signal.newInstance();
        private WebServerConnectorOptions extOptions;
        /**
         * Unlike the two signals, this alert object is never replaced: runImpl sets it and
         * _createConnectorPair unsets it.
         */
        private Alert extConnectorPairUpdatedAlert = Alert.newInstance();
        /**
         * Null until the first run publishes a state.
         */
        private WebServerConnectorState extState;
        private Signal extStateUpdatedSignal = Signal.newInstance();

        private Imp(PbIdentifier identifier, Server server, CertificateIssuanceTableService certificateIssuanceTableService, WebServerConnectorOptions options, boolean openPortDemanded, TraceAnchorFactory anchorFactory) {
            super(SORT, WebServerConnector.class, anchorFactory);
            PbArguments.checkNotNull(identifier, "identifier");
            PbArguments.checkNotNull(server, "server");
            PbArguments.checkNotNull(options, "options");
            fixIdentifier = identifier;
            fixServer = server;
            fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);
            extOptions = options;
            extOpenPortDemanded = openPortDemanded;
            // The options' tracing form becomes the trace configuration here and again on every
            // setOptions call that changes the options.
            isTrs.setConfiguration(extOptions.store(PbStoreOptions.TRACING_INSTANCE));
            // Seeding intNetwork from the same options means the first run finds no network change
            // and pushes no options to the freshly created stack.
            intNetwork = extOptions.getNetwork();
            JnaInOptions inOptions = JnaInOptions.create();
            try {
                inOptions.setFlags(intNetwork.getFlags());
                inOptions.setInterface(intNetwork.getInterface());
                inOptions.setNetwork(intNetwork.getNetwork());
                inOptions.setAddressVersion(intNetwork.getAddressVersion());
                inOptions.setAddress(intNetwork.getAddress());
                // The anchor is only needed while the stack is created. The finally block drops
                // the local reference whether creation succeeds or fails.
                TraceAnchor anchor = isTrs.newParentAnchor();
                try {
                    fixInStack = JnaInStack.create(inOptions, anchor.backingAnchor());
                } finally {
                    References.cleanup(anchor);
                }
            } finally {
                References.cleanup(inOptions);
            }
        }

        public PbIdentifier getIdentifier() {
            synchronized (isMonitor) {
                checkReleased();
                return fixIdentifier;
            }
        }

        public WebServerConnectorOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return extOptions;
            }
        }

        public void setOptions(WebServerConnectorOptions options) {
            PbArguments.checkNotNull(options, "options");
            synchronized (isMonitor) {
                checkReleased();
                // Options that are equal to the current ones are ignored, so the task is not
                // rescheduled needlessly.
                if (extOptions.equals(options)) {
                    return;
                }
                extOptions = options;
                // Tracing switches at once. All other options take effect when the scheduled run
                // compares them with the cached int* values.
                isTrs.setConfiguration(extOptions.store(PbStoreOptions.TRACING_INSTANCE));
                isTask.schedule();
            }
        }

        public PbOptional<Iri> getUrl() {
            synchronized (isMonitor) {
                checkReleased();
                return extUrl;
            }
        }

        public void addUriUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUriUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeUriUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUriUpdatedSignal.removeSignalable(signalable);
            }
        }

        public WebServerConnectorState getState() {
            synchronized (isMonitor) {
                checkReleased();
                return extState;
            }
        }

        public void addStateUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStateUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStateUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStateUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Starting runs the same reconciliation as a scheduled run. All int* fields begin as null
         * and are filled on the first pass.
         */
        @Override
        protected void startImpl() {
            runImpl();
        }

        @Override
        @SuppressWarnings("null")
        protected void runImpl() {
            String trsMethod = "runImpl";

            // Only the address version, address and interface are pushed on a network change.
            // Flags and network are applied only when the stack is created in the constructor.
            if (!intNetwork.equals(extOptions.getNetwork())) {
                // Example: an options change that only alters the address version pushes a new
                // address version, address and interface to the existing stack; the stack itself
                // is not recreated.
                intNetwork = extOptions.getNetwork();
                JnaInOptions inOptions = JnaInOptions.create();
                try {
                    inOptions.setAddressVersion(intNetwork.getAddressVersion());
                    inOptions.setAddress(intNetwork.getAddress());
                    inOptions.setInterface(intNetwork.getInterface());
                    fixInStack.setOptions(inOptions);
                } finally {
                    References.cleanup(inOptions);
                }
            }
            // The stack signals this task on address or up/down changes, so network events cause a
            // new reconciliation.
            fixInStack.updateAddSignalable(isTaskSignalable);
            // The address and up state are read after the registration above, so a change that
            // happens after registering still reaches this task as a new run.
            PbOptional<InAddress> address = fixInStack.address();
            boolean up = fixInStack.up();

            // These flags are collected across all comparisons below and acted on near the end.
            // One decides whether the rebuild alert is raised, the other whether the URL is
            // recomputed.
            boolean updateServerConnector = false;
            boolean updateUri = false;

            // intAddress is null only before the first run. The null check makes the first run
            // always record the address and request a connector and URL update.
            if (intAddress == null || !address.equals(intAddress)) {
                intAddress = address;
                updateServerConnector = true;
                updateUri = true;
                if (intAddress.isPresent()) {
                    isTrs.setProperty("address", intAddress.get());
                } else {
                    isTrs.delProperty("address");
                }
            }

            // Example: the interface goes down while the address stays the same. intUp becomes
            // false, a rebuild is requested and the URL recomputes to empty.
            if (up != intUp) {
                intUp = up;
                updateServerConnector = true;
                updateUri = true;
                isTrs.setProperty("up", intUp);
            }

            // The comment feeds only tracing and the published state, so it never requests a
            // rebuild or a URL change.
            if (intComment == null || !intComment.equals(extOptions.getComment())) {
                intComment = extOptions.getComment();
                isTrs.setProperty("comment", intComment);
            }

            // The type is settled before the TLS comparisons so that their HTTPS checks see the
            // current type. Example: TLS settings changed while the type was HTTP request nothing,
            // but a later switch to HTTPS requests a rebuild here, and that rebuild reads the
            // cached TLS values.
            if (intType == null || !intType.equals(extOptions.getType())) {
                intType = extOptions.getType();
                updateServerConnector = true;
                updateUri = true;
                isTrs.setProperty("type", intType);
            }

            // An unset protocol set or SNI check falls back to the defaults from
            // WebServerConnectorTlsOptions before comparison. Switching between "unset" and an
            // explicit default value therefore triggers no update.
            ImmutableSet<WebServerTlsProtocol> newTlsProtocols = extOptions.getTls().getProtocols().orDefault(WebServerConnectorTlsOptions.getProtocolsDefault());
            if (intTlsProtocols == null || !intTlsProtocols.equals(newTlsProtocols)) {
                intTlsProtocols = newTlsProtocols;
                // TLS-only settings force a connector rebuild only when the connector is HTTPS.
                // For HTTP they are traced but otherwise have no effect.
                if (intType == WebServerConnectorType.HTTPS) {
                    updateServerConnector = true;
                }
                isTrs.setProperty("tlsProtocols", intTlsProtocols);
            }

            // Same pattern as the protocols: the value is always cached and traced, and a rebuild
            // is requested only for HTTPS.
            if (intTlsHostnameVerification == null || !intTlsHostnameVerification.equals(extOptions.getTls().isHostnameVerification())) {
                intTlsHostnameVerification = extOptions.getTls().isHostnameVerification();
                if (intType == WebServerConnectorType.HTTPS) {
                    updateServerConnector = true;
                }
                isTrs.setProperty("tlsHostnameVerification", intTlsHostnameVerification.booleanValue());
            }

            if (intTlsDemandClientCertificate == null || !intTlsDemandClientCertificate.equals(extOptions.getTls().isDemandClientCertificate())) {
                intTlsDemandClientCertificate = extOptions.getTls().isDemandClientCertificate();
                if (intType == WebServerConnectorType.HTTPS) {
                    updateServerConnector = true;
                }
                isTrs.setProperty("tlsDemandClientCertificate", intTlsDemandClientCertificate.booleanValue());
            }

            // Unboxed after defaulting and boxed again into the cache, whose null value still
            // marks the first run.
            boolean newSniHostCheck = extOptions.getTls().getSniHostCheck().orDefault(WebServerConnectorTlsOptions.getSniHostCheckDefault());
            if (intSniHostCheck == null || !intSniHostCheck.equals(newSniHostCheck)) {
                intSniHostCheck = newSniHostCheck;
                if (intType == WebServerConnectorType.HTTPS) {
                    updateServerConnector = true;
                }
                isTrs.setProperty("sniHostCheck", intSniHostCheck.booleanValue());
            }

            // This flag is set when the mode switches to FIXED or when any fixed key or
            // certificate input changes. Only then is the fixed chain rebuilt below.
            boolean updateTlsSourceFixed = false;

            // No flag is set for a switch to CERTIFICATE_ISSUANCE because the issuance branch
            // below compares the issued value on every run anyway.
            if (intTlsDigitalIdentityMode == null || !intTlsDigitalIdentityMode.equals(extOptions.getTls().getDigitalIdentityMode())) {
                intTlsDigitalIdentityMode = extOptions.getTls().getDigitalIdentityMode();
                switch (intTlsDigitalIdentityMode) {
                    case FIXED: {
                        updateTlsSourceFixed = true;
                        break;
                    }
                    case CERTIFICATE_ISSUANCE:
                        break;
                    // A mode outside the two handled values stops the run with an error instead of
                    // being ignored.
                    default:
                        throw new UnimplementedEnumError(intTlsDigitalIdentityMode);
                }
            }

            // The fixed key and certificates are cached even in issuance mode, so a later switch
            // back to FIXED builds the chain from the current values.
            if (intTlsPrivateKey == null || !intTlsPrivateKey.equals(extOptions.getTls().getPrivateKey())) {
                intTlsPrivateKey = extOptions.getTls().getPrivateKey();
                updateTlsSourceFixed = true;
            }

            if (intTlsCertificate == null || !intTlsCertificate.equals(extOptions.getTls().getCertificate())) {
                intTlsCertificate = extOptions.getTls().getCertificate();
                updateTlsSourceFixed = true;
            }

            if (intTlsExtraCertificates == null || !intTlsExtraCertificates.equals(extOptions.getTls().getExtraCertificates())) {
                intTlsExtraCertificates = extOptions.getTls().getExtraCertificates();
                updateTlsSourceFixed = true;
            }

            // Re-registering on every run keeps this task woken by table map changes. Registration
            // is repeated each run, so the signal library is expected to tolerate duplicates.
            fixCertificateIssuanceTableService.addMapUpdatedSignalable(isTask.asSignalable());

            // When the issuance key changes, the listener on the old table entry is removed before
            // the reference is replaced. Otherwise the old entry would keep scheduling this task.
            if (intTlsCertificateIssuanceKey == null || !intTlsCertificateIssuanceKey.equals(extOptions.getTls().getCertificateIssuanceKey())) {
                intTlsCertificateIssuanceKey = extOptions.getTls().getCertificateIssuanceKey();
                if (intTlsCertificateIssuanceKey.isPresent()) {
                    if (intTlsCertificateIssuance.isPresent()) {
                        intTlsCertificateIssuance.get().removeValueUpdatedSignalable(isTask.asSignalable());
                    }
                    // The entry looked up for the new key replaces the held one through
                    // References.set. Its value listener is added below on every run.
                    intTlsCertificateIssuance = References.set(intTlsCertificateIssuance, fixCertificateIssuanceTableService.getMapEntry(intTlsCertificateIssuanceKey.get()));
                } else {
                    if (intTlsCertificateIssuance.isPresent()) {
                        intTlsCertificateIssuance.get().removeValueUpdatedSignalable(isTask.asSignalable());
                    }
                    // With no key, no entry is held, so the issuance value below becomes empty,
                    // which in issuance mode clears the identity.
                    intTlsCertificateIssuance = References.unset(intTlsCertificateIssuance);
                }
            }

            PbOptional<CryX509CertificateChainAndPrivateKey> newCertificateIssuanceValue;
            if (intTlsCertificateIssuance.isPresent()) {
                // The value listener is re-added each run. This is needed because PbSignal
                // instances are swapped after firing, so a listener registered once would miss
                // later updates.
                intTlsCertificateIssuance.get().addValueUpdatedSignalable(isTask.asSignalable());
                newCertificateIssuanceValue = intTlsCertificateIssuance.get().getValue();
            } else {
                newCertificateIssuanceValue = PbOptional.empty();
            }
            // Only the cache is refreshed here. The issuance branch of the mode switch decides
            // whether the identity and the connector change.
            if (intTlsCertificateIssuanceValue == null || !intTlsCertificateIssuanceValue.equals(newCertificateIssuanceValue)) {
                intTlsCertificateIssuanceValue = newCertificateIssuanceValue;
            }

            // Entered on every run, not only after a mode change, because each branch decides on
            // its own whether the active identity changes.
            switch (intTlsDigitalIdentityMode) {
                case FIXED: {
                    if (updateTlsSourceFixed) {
                        PbOptional<CryX509CertificateChainAndPrivateKey> newValue;
                        // A fixed identity exists only when both the certificate and the private
                        // key are present. The extra certificates alone yield an empty value.
                        if (intTlsCertificate.isPresent() && intTlsPrivateKey.isPresent()) {
                            newValue = PbOptional.of(CryX509CertificateChainAndPrivateKey.newInstance(intTlsCertificate.get(), intTlsExtraCertificates, intTlsPrivateKey.get()));
                        } else {
                            newValue = PbOptional.empty();
                        }
                        // The new value is compared with the identity in use. On the first run
                        // that field is null, so the value is always taken. Example: the extra
                        // certificates change while the private key is still missing. The value is
                        // empty on both sides, so no rebuild is requested, though tracing is
                        // refreshed below.
                        if (!newValue.equals(intTlsCertificateChainAndPrivateKey)) {
                            intTlsCertificateChainAndPrivateKey = newValue;
                            if (intType == WebServerConnectorType.HTTPS) {
                                updateServerConnector = true;
                            }
                        }
                        if (intTlsCertificateChainAndPrivateKey.isPresent()) {
                            isTrs.setProperty("tlsCertificateChainAndPrivateKey", intTlsCertificateChainAndPrivateKey.get());
                        } else {
                            isTrs.delProperty("tlsCertificateChainAndPrivateKey");
                        }
                    }
                    break;
                }
                case CERTIFICATE_ISSUANCE: {
                    // In issuance mode the chain follows the issued value on every run. It is not
                    // limited to mode changes, so renewals by the issuance service reach the
                    // connector.
                    if (!intTlsCertificateIssuanceValue.equals(intTlsCertificateChainAndPrivateKey)) {
                        intTlsCertificateChainAndPrivateKey = intTlsCertificateIssuanceValue;
                        if (intType == WebServerConnectorType.HTTPS) {
                            updateServerConnector = true;
                        }
                        if (intTlsCertificateChainAndPrivateKey.isPresent()) {
                            isTrs.setProperty("tlsCertificateChainAndPrivateKey", intTlsCertificateChainAndPrivateKey.get());
                        } else {
                            isTrs.delProperty("tlsCertificateChainAndPrivateKey");
                        }
                    }
                    break;
                }

                default:
                    throw new UnimplementedEnumError(intTlsDigitalIdentityMode);
            }

            if (intTlsTrustedCertificates == null || !intTlsTrustedCertificates.equals(extOptions.getTls().getTrustedCertificates())) {
                intTlsTrustedCertificates = extOptions.getTls().getTrustedCertificates();
                isTrs.setProperty("tlsTrustedCertificates", intTlsTrustedCertificates.store());
            }

            // The port default depends on the connector type. Changing the type with no explicit
            // port therefore also changes the port and rebuilds the connector.
            TcpPort newPort = extOptions.getPort().orDefault(WebServerConnectorOptions.getPortDefault(extOptions.getType()));
            // A port change moves both the Jetty connector and the URL.
            if (intPort == null || !intPort.equals(newPort)) {
                intPort = newPort;
                updateServerConnector = true;
                updateUri = true;
                isTrs.setProperty("port", intPort.intValue());
            }

            boolean updateOpenPort = false;
            // The cached Boolean is compared with a primitive, so it is unboxed and values, not
            // object identities, are compared; the same holds for the demand check below.
            if (intOpenPortOnDemand == null || intOpenPortOnDemand != extOptions.isOpenPortOnDemand()) {
                intOpenPortOnDemand = extOptions.isOpenPortOnDemand();
                updateOpenPort = true;
                isTrs.setProperty("openPortOnDemand", intOpenPortOnDemand.booleanValue());
            }

            if (intOpenPortDemanded == null || intOpenPortDemanded != extOpenPortDemanded) {
                intOpenPortDemanded = extOpenPortDemanded;
                updateOpenPort = true;
                isTrs.setProperty("openPortDemanded", intOpenPortDemanded.booleanValue());
            }

            if (intOpenPort == null || updateOpenPort) {
                // The port is open unless open-on-demand is enabled and no demand is present. For
                // example, onDemand=true with demanded=false gives a closed port, while
                // onDemand=false always gives an open one.
                boolean openPort = !intOpenPortOnDemand || intOpenPortDemanded;
                if (intOpenPort == null || intOpenPort != openPort) {
                    intOpenPort = openPort;
                    updateServerConnector = true;
                    isTrs.setProperty("openPort", intOpenPort.booleanValue());
                }
            }

            // The redirector affects only the connectors and the published state; the URL always
            // names the main port.
            if (intRedirector == null || !intRedirector.equals(extOptions.getRedirector())) {
                intRedirector = extOptions.getRedirector();
                updateServerConnector = true;
                if (intRedirector.isPresent()) {
                    isTrs.setProperty("redirector", intRedirector.get().store(PbStoreOptions.TRACING_INSTANCE));
                } else {
                    isTrs.delProperty("redirector");
                }
            }

            // Per-run flags: whether each port status changed since the last run, and whether a
            // rebind is due from an expired timer or a caller request.
            boolean updatePortBindError = false;
            boolean updateRedirectPortBindError = false;
            boolean retryBind = false;

            // The status is the one last passed to _setPortStatus. When it is unchanged, the bind
            // error flag and its timer are left as they are.
            if (intPortStatus == null || !intPortStatus.equals(extPortStatus)) {
                intPortStatus = extPortStatus;
                updatePortBindError = true;
            }
            if (intPortBindError == null || updatePortBindError) {
                // Only an error that is a WebServerConnectorBindException counts as a bind error.
                // Any other error, or a present status, clears the flag and stops a pending rebind
                // timer.
                boolean newPortBindError = !intPortStatus.isPresent() && intPortStatus.getError() instanceof WebServerConnectorBindException;
                // The trailing newPortBindError term re-enters this block for every new bind error
                // status, even when the flag is already true. Example: a timer expires and the
                // rebuilt connector fails again with a different bind error status. The flag stays
                // true and the timer field is null, so another 30-second timer starts.
                if (intPortBindError == null || intPortBindError != newPortBindError || newPortBindError) {
                    intPortBindError = newPortBindError;
                    isTrs.setProperty("portBindError", intPortBindError);
                    if (intPortBindError) {
                        // A running timer is not restarted, so repeated bind failures inside the
                        // 30-second window do not push the retry further out.
                        if (intPortRebindTimer == null) {
                            int portRebindSeconds = 30;
                            intPortRebindTimer = isTask.newTimer();
                            intPortRebindTimer.schedule(portRebindSeconds, TimeUnit.SECONDS);
                            isTrs.appendFmt(getClass(), trsMethod, "Port rebind timer started. Expiration: %ds", portRebindSeconds);
                        }
                    } else {
                        // A recovered port, or an error that is not a bind error, drops a pending
                        // timer, so no rebind fires for a port that no longer needs one.
                        if (intPortRebindTimer != null) {
                            intPortRebindTimer = References.unsetNullable(intPortRebindTimer);
                            isTrs.append(getClass(), trsMethod, "Port rebind timer stopped.");
                        }
                    }
                }
            }
            // An expired timer is detected here because it rescheduled this task and is no longer
            // scheduled. It is released and turns into a single rebind attempt, so a persistent
            // bind error retries roughly every 30 seconds. Each failure that arrives through
            // _setPortStatus starts a new timer.
            if (intPortRebindTimer != null && !intPortRebindTimer.isScheduled()) {
                intPortRebindTimer = References.unsetNullable(intPortRebindTimer);
                isTrs.append(getClass(), trsMethod, "Port rebind timer expired.");
                retryBind = true;
            }

            // The redirect port follows the same rules with its own status, flag and timer. Either
            // timer expiring sets the shared retryBind.
            if (intRedirectPortStatus == null || !intRedirectPortStatus.equals(extRedirectPortStatus)) {
                intRedirectPortStatus = extRedirectPortStatus;
                updateRedirectPortBindError = true;
            }
            if (intRedirectPortBindError == null || updateRedirectPortBindError) {
                boolean newRedirectPortBindError = !intRedirectPortStatus.isPresent() && intRedirectPortStatus.getError() instanceof WebServerConnectorBindException;
                if (intRedirectPortBindError == null || intRedirectPortBindError != newRedirectPortBindError || newRedirectPortBindError) {
                    intRedirectPortBindError = newRedirectPortBindError;
                    isTrs.setProperty("redirectPortBindError", intRedirectPortBindError);
                    if (intRedirectPortBindError) {
                        if (intRedirectPortRebindTimer == null) {
                            int redirectPortRebindSeconds = 30;
                            intRedirectPortRebindTimer = isTask.newTimer();
                            intRedirectPortRebindTimer.schedule(redirectPortRebindSeconds, TimeUnit.SECONDS);
                            isTrs.appendFmt(getClass(), trsMethod, "Redirect port rebind timer started. Expiration: %ds", redirectPortRebindSeconds);
                        }
                    } else {
                        if (intRedirectPortRebindTimer != null) {
                            intRedirectPortRebindTimer = References.unsetNullable(intRedirectPortRebindTimer);
                            isTrs.append(getClass(), trsMethod, "Redirect port rebind timer stopped.");
                        }
                    }
                }
            }
            if (intRedirectPortRebindTimer != null && !intRedirectPortRebindTimer.isScheduled()) {
                intRedirectPortRebindTimer = References.unsetNullable(intRedirectPortRebindTimer);
                isTrs.append(getClass(), trsMethod, "Redirect port rebind timer expired.");
                retryBind = true;
            }

            // An external retry request is consumed even if no bind error exists. It only forces a
            // connector update when the port or the redirect port currently has a bind error.
            if (extRetryBind) {
                extRetryBind = false;
                if (intPortBindError || intRedirectPortBindError) {
                    retryBind = true;
                }
            }

            // The trace lines name the affected ports; both can have bind errors at once, and one
            // rebuild retries both.
            if (retryBind) {
                if (intPortBindError) {
                    isTrs.append(getClass(), trsMethod, "Port rebinding has been scheduled.");
                }
                if (intRedirectPortBindError) {
                    isTrs.append(getClass(), trsMethod, "Redirect port rebinding has been scheduled.");
                }
                // A rebind is carried out by raising the connector-pair alert, so the owner builds
                // a fresh pair through _createConnectorPair.
                updateServerConnector = true;
            }

            // The alert stays set until _createConnectorPair unsets it. Several changes in one run
            // therefore cause a single rebuild.
            if (updateServerConnector) {
                isTrs.append(getClass(), trsMethod, "Update alert set.");
                extConnectorPairUpdatedAlert.set();
            }

            if (updateUri) {
                // A URL exists only while an address is present and the interface is up. Otherwise
                // it becomes empty and subscribers are signalled.
                PbOptional<Iri> newUrl = PbOptional.empty();
                if (intAddress.isPresent() && intUp) {
                    String scheme;
                    switch (intType) {
                        case HTTP:
                            scheme = "http";
                            break;
                        case HTTPS:
                            scheme = "https";
                            break;
                        default:
                            throw new UnimplementedEnumError(intType);
                    }
                    newUrl = PbOptional.of(Iri.newInstance(scheme + "://" + intAddress.get().toHost() + ":" + intPort.intValue()));
                }
                // Example: a port change while the interface is down recomputes an empty URL,
                // which equals the current empty one, so no signal fires.
                if (!extUrl.equals(newUrl)) {
                    extUrl = newUrl;
                    // The asserted signal is replaced by a fresh one. Listeners fire once per
                    // change and must re-register to hear later changes.
                    extUriUpdatedSignal.setAsserted();
                    extUriUpdatedSignal = Signal.newInstance();
                    if (extUrl.isPresent()) {
                        isTrs.setProperty("url", extUrl.get());
                    } else {
                        isTrs.delProperty("url");
                    }
                }
            }

            // The state is rebuilt on every run but published only when it differs by equals from
            // the previous state. Its certificate chain deliberately omits the private key.
            WebServerConnectorState newState = WebServerConnectorState.Builder.newInstance(fixIdentifier, intType, intPort)
                    .setComment(intComment)
                    .setNetwork(WebServerConnectorNetworkState.Builder.newInstance()
                            .setAddress(intAddress)
                            .build())
                    .setTls(WebServerConnectorTlsState.Builder.newInstance()
                            .setProtocols(intTlsProtocols)
                            .setHostnameVerification(intTlsHostnameVerification)
                            .setDemandClientCertificate(intTlsDemandClientCertificate)
                            .setCertificateChain(intTlsCertificateChainAndPrivateKey.isPresent()
                                    ? PbOptional.of(CryX509CertificateChain.newInstance(intTlsCertificateChainAndPrivateKey.get().getCertificate(), intTlsCertificateChainAndPrivateKey.get().getExtraCertificates()))
                                    : PbOptional.empty())
                            .setTrustedCertificates(intTlsTrustedCertificates)
                            .build())
                    .setPortStatus(intPortStatus)
                    .setOpenPortOnDemand(extOptions.isOpenPortOnDemand())
                    .setUrl(extUrl)
                    .setRedirector(intRedirector.isPresent() && intRedirector.get().getPort().isPresent()
                            ? PbOptional.of(WebServerRedirectConnectorState.Builder.newInstance()
                                    .setPort(intRedirector.get().getPort().get())
                                    .setPortStatus(intRedirectPortStatus)
                                    .build())
                            : PbOptional.empty())
                    .setRequestDomains(extOptions.getRequestDomains())
                    .build();
            // extState is null until the first run, so startImpl always publishes an initial
            // state.
            if (extState == null || !extState.equals(newState)) {
                // As with the URL, the signal is asserted and then replaced, so a state listener
                // registration covers one change.
                extState = newState;
                extStateUpdatedSignal.setAsserted();
                extStateUpdatedSignal = Signal.newInstance();
                isTrs.setProperty("state", extState);
            }
        }

        /**
         * Removes every listener this task registered, on the stack, the table service and the
         * issuance entry, before dropping the references it holds, so none of those sources keeps
         * a registration for a released task. The timers are cleaned only if present.
         */
        @Override
        protected void onReleaseImpl() {
            fixInStack.updateDelSignalable(isTaskSignalable);
            fixCertificateIssuanceTableService.removeMapUpdatedSignalable(isTask.asSignalable());
            if (intTlsCertificateIssuance.isPresent()) {
                intTlsCertificateIssuance.get().removeValueUpdatedSignalable(isTask.asSignalable());
            }
            References.cleanup(isTaskSignalable);
            References.cleanup(fixInStack);
            References.cleanup(fixCertificateIssuanceTableService);
            References.cleanup(intTlsCertificateIssuance);
            References.cleanupNullable(intPortRebindTimer);
            References.cleanupNullable(intRedirectPortRebindTimer);
        }

        /**
         * Builds the connectors only from the values cached by the last run. Options set since
         * then have no effect here until a run has processed them.
         */
        private WebServerJettyConnectorPair _createConnectorPair() throws PbException {
            String trsMethod = "createConnectorPair";
            synchronized (isMonitor) {
                checkReleased();
                isTrs.append(getClass(), trsMethod, "Creating connector pair...");
                try {
                    isTrs.append(getClass(), trsMethod, "Update alert unset.");
                    // The alert is unset before the checks below. A failing precondition therefore
                    // does not leave the alert raised, and the next relevant change in runImpl
                    // sets it again.
                    extConnectorPairUpdatedAlert.unset();

                    // These preconditions mirror the fields runImpl maintains. They throw instead
                    // of returning an empty pair, so the caller gets a traceable reason.
                    if (!intAddress.isPresent()) {
                        throw PbException.newInstance("IP address is not present.");
                    }
                    if (!intUp) {
                        throw PbException.newInstance("Network interface is down.");
                    }
                    if (!intOpenPort) {
                        throw PbException.newInstance("Connector is closed and will only be opened when necessary.");
                    }

                    // Both settings are turned off, so responses carry neither the server version
                    // nor an X-Powered-By header.
                    HttpConfiguration configuration = new HttpConfiguration();
                    configuration.setSendServerVersion(false);
                    configuration.setSendXPoweredBy(false);

                    // The customizer is attached for both types. Its SNI host check uses the flag
                    // cached by runImpl.
                    SecureRequestCustomizer secureRequestCustomizer = new SecureRequestCustomizer();
                    secureRequestCustomizer.setSniHostCheck(intSniHostCheck);
                    configuration.addCustomizer(secureRequestCustomizer);

                    HttpConnectionFactory connectionFactory = new HttpConnectionFactory(configuration);

                    WebServerJettyConnectorPair connectorPair;

                    switch (intType) {

                        // Plain HTTP gets a single connector and never a redirect connector.
                        case HTTP: {
                            ServerConnector connector = new AddressKeepingServerConnector(fixServer, connectionFactory);
                            connectorPair = new WebServerJettyConnectorPair(connector, PbOptional.empty());
                            break;
                        }

                        case HTTPS: {
                            SslContextFactory.Server sslContextFactory;
                            try {
                                sslContextFactory = createSslContextFactory();
                            } catch (PbException e) {
                                throw PbException.newInstance("Creating SSL socket factory for HTTPS failed.", e);
                            }

                            // The TLS factory names http/1.1 as the next protocol, so after the
                            // handshake Jetty hands the decrypted stream to the HTTP connection
                            // factory listed after it.
                            SslConnectionFactory sslConnectionFactory = new SslConnectionFactory(sslContextFactory, "http/1.1");
                            ServerConnector connector = new AddressKeepingServerConnector(fixServer, sslConnectionFactory, connectionFactory);

                            PbOptional<ServerConnector> redirectConnector = PbOptional.empty();
                            // The redirect connector is plain HTTP over the same connection
                            // factory. It exists only for HTTPS with a redirector port.
                            if (intRedirector.isPresent() && intRedirector.get().getPort().isPresent()) {
                                redirectConnector = PbOptional.of(new AddressKeepingServerConnector(fixServer, connectionFactory));
                            }

                            connectorPair = new WebServerJettyConnectorPair(connector, redirectConnector);
                            break;
                        }

                        default:
                            throw new UnimplementedEnumError(intType);
                    }

                    // Name, host and port are set after the switch so that both types share this
                    // code. The host is taken from the address's string form.
                    ServerConnector connector = connectorPair.getConnector();
                    // The boolean distinguishes the main connector name from the redirect
                    // connector name for the same identifier.
                    connector.setName(WebServerConnectorName.newInstance(fixIdentifier, false).toString());
                    connector.setHost(intAddress.get().toString());
                    connector.setPort(intPort.intValue());
                    isTrs.appendFmt(getClass(), trsMethod, "Connector created. Type: %s, Name: %s, Host: %s, Port: %d", intType, connector.getName(), connector.getHost(), connector.getPort());

                    // The redirect connector listens on the same address but on the redirector's
                    // port. The HTTPS case above created it only after checking that this port is
                    // present.
                    if (connectorPair.getRedirectConnector().isPresent()) {
                        ServerConnector redirectConnector = connectorPair.getRedirectConnector().get();
                        redirectConnector.setName(WebServerConnectorName.newInstance(fixIdentifier, true).toString());
                        redirectConnector.setHost(intAddress.get().toString());
                        redirectConnector.setPort(intRedirector.get().getPort().get().intValue());
                        isTrs.appendFmt(getClass(), trsMethod, "Redirect connector created. Type: %s, Name: %s, Host: %s, Port: %d", WebServerConnectorType.HTTP, redirectConnector.getName(), redirectConnector.getHost(), redirectConnector.getPort());
                    }

                    return connectorPair;
                } catch (PbException e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, e.getMessage(), cause);
                    } else {
                        isTrs.appendNotable(getClass(), trsMethod, e.getMessage());
                    }
                    throw e;
                } finally {
                    isTrs.append(getClass(), trsMethod, "Creating connector pair done.");
                }
            }
        }

        private void _addConnectorPairUpdatedAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extConnectorPairUpdatedAlert.addAlertable(alertable);
            }
        }

        private void _removeConnectorPairUpdatedAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extConnectorPairUpdatedAlert.removeAlertable(alertable);
            }
        }

        /**
         * Demand and retry are applied on the next run. The retry flag is consumed there.
         */
        private void _setContext(boolean openPortDemanded, boolean retryBind) {
            // Both values are overwritten, not merged. A second call before the run replaces a
            // pending retry request with the new flag.
            synchronized (isMonitor) {
                checkReleased();
                extOpenPortDemanded = openPortDemanded;
                extRetryBind = retryBind;
                isTask.schedule();
            }
        }

        private void _setPortStatus(WebServerConnectorPortStatusOrError portStatus) {
            synchronized (isMonitor) {
                checkReleased();
                // Unchanged status is ignored. Otherwise the run is rescheduled to re-evaluate
                // bind errors and state.
                if (portStatus.equals(extPortStatus)) {
                    return;
                }
                extPortStatus = portStatus;
                isTask.schedule();
            }
        }

        private void _setRedirectPortStatus(WebServerConnectorPortStatusOrError redirectPortStatus) {
            synchronized (isMonitor) {
                checkReleased();
                if (redirectPortStatus.equals(extRedirectPortStatus)) {
                    return;
                }
                extRedirectPortStatus = redirectPortStatus;
                isTask.schedule();
            }
        }

        /**
         * Called only from _createConnectorPair for HTTPS, inside its monitor block. Every failure
         * is a PbException, which the caller wraps with its own message.
         */
        private SslContextFactory.Server createSslContextFactory() throws PbException {
            String trsMethod = "createSslContextFactory";

            // HTTPS cannot start without an identity. For example, FIXED mode with a missing key,
            // or issuance with no value yet, fails here.
            if (!intTlsCertificateChainAndPrivateKey.isPresent()) {
                throw PbException.newInstance("The certificate or private key is missing.");
            }

            // The key store holds the active chain and its private key. The trust store below
            // holds the trusted certificates used to verify client certificates.
            KeyStore keyStore;
            try {
                // The same password protects the key store and is given to Jetty, so the two must
                // stay in step.
                keyStore = CryptUtils.createKeyStore(intTlsCertificateChainAndPrivateKey.get(), DEFAULT_KEY_STORE_PASSWORT);
            } catch (PbException e) {
                throw PbException.newInstance("Creating key store failed.", e);
            }
            // Each store is traced once built, before it is handed to Jetty.
            CryptUtils.traceKeyStore(isTrs, keyStore);

            KeyStore trustStore;
            try {
                trustStore = CryptUtils.createTrustStore(intTlsTrustedCertificates);
            } catch (PbException e) {
                throw PbException.newInstance("Creating trust store failed.", e);
            }
            CryptUtils.traceTrustStore(isTrs, trustStore);

            SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
            // 255 is the maximum certification path length accepted for client certificate chains.
            sslContextFactory.setMaxCertPathLength(255);
            sslContextFactory.setKeyStorePassword(DEFAULT_KEY_STORE_PASSWORT);
            sslContextFactory.setKeyStore(keyStore);

            sslContextFactory.setTrustStore(trustStore);

            // When true, Jetty requires a client certificate during the handshake, verified
            // against the trust store; when false, this setting demands none.
            sslContextFactory.setNeedClientAuth(intTlsDemandClientCertificate);
            // Passing null disables endpoint identification. "HTTPS" enables the standard hostname
            // check.
            if (intTlsHostnameVerification) {
                sslContextFactory.setEndpointIdentificationAlgorithm("HTTPS");
            } else {
                sslContextFactory.setEndpointIdentificationAlgorithm(null);
            }

            // Allows at most five TLS renegotiations per connection.
            sslContextFactory.setRenegotiationLimit(5);

            // Protocols are listed from newest to oldest, and only the ones enabled in
            // intTlsProtocols are included. An empty set results in an empty include list.
            List<String> includeProtocols = new ArrayList<>(7);
            // Example: a protocol set of TLSv1_2 and TLSv1_3 gives the include list TLSv1.3,
            // TLSv1.2; any other enum value in the set adds nothing.
            if (intTlsProtocols.contains(WebServerTlsProtocol.TLSv1_3)) {
                includeProtocols.add("TLSv1.3");
            }
            if (intTlsProtocols.contains(WebServerTlsProtocol.TLSv1_2)) {
                includeProtocols.add("TLSv1.2");
            }
            if (intTlsProtocols.contains(WebServerTlsProtocol.TLSv1_1)) {
                includeProtocols.add("TLSv1.1");
            }
            if (intTlsProtocols.contains(WebServerTlsProtocol.TLSv1)) {
                includeProtocols.add("TLSv1");
            }
            if (intTlsProtocols.contains(WebServerTlsProtocol.SSLv3)) {
                includeProtocols.add("SSLv3");
            }
            sslContextFactory.setIncludeProtocols(includeProtocols.toArray(new String[includeProtocols.size()]));

            return sslContextFactory;
        }
    }
}
