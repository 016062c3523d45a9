/*
 * Runs an embedded Jetty server as an exclusive task and lets callers reshape it while it runs.
 * The outer WebServer is a thin facade: each public method takes isMonitor, checks that the object
 * is not released and delegates to Imp. Imp's setters only record the wanted state, such as new
 * options or pending path registrations, and unblock fixUpdateBarrier. The task thread in runImpl
 * builds a fixed handler chain, starts Jetty and then loops; each round compares the recorded
 * state with what it last applied, and starts or stops connectors, path handlers and the WAR
 * resource handler to match. Bookkeeping happens under isMonitor, Jetty start and stop calls after
 * the lock is left, and on halt one last round tears everything down before Jetty stops.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.xzwo.iri.Iri;
import de.galberex.originator.Originator;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Barrier;
import de.galberex.pb.PbCollections;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbSimpleFutureResultNoThrow;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.ExclusiveTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TracingUncaughtExceptionHandler;
import de.galberex.web_server.auth.WebServerAuthAuthenticator;
import de.galberex.web_server.auth.WebServerAuthRequestQueue;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenHandler;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenService;
import de.galberex.web_server.path.WebServerPathHolder;
import de.galberex.web_server.path.WebServerPathHolderMap;
import de.galberex.web_server.path.WebServerPathHolderSet;
import de.galberex.web_server.path.WebServerPathModification;
import de.galberex.web_server.path.WebServerPathModificationMap;
import de.galberex.web_server.path.WebServerPathRequestQueueDeregistration;
import de.galberex.web_server.path.WebServerPathRequestQueueHolder;
import de.galberex.web_server.path.WebServerPathRequestQueueRegistration;
import de.galberex.web_server.path.WebServerPathWsSocketHolder;
import de.galberex.web_server.path.WebServerPathWsSocketQueueDeregistration;
import de.galberex.web_server.path.WebServerPathWsSocketQueueRegistration;
import de.galberex.web_server.ws.WebServerWsSocketOptions;
import de.galberex.web_server.ws.WebServerWsSocketQueue;

import jakarta.servlet.http.HttpSessionListener;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.SecurityHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.session.DefaultSessionIdManager;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ThreadPool;

/**
 * Embedded HTTP web server based on Jetty.
 * Connectors are configured with {@link #setOptions}; request and WebSocket queues are registered per path
 * with {@link #addRequestQueue} and {@link #addWsSocketQueue}.
 */
public final class WebServer extends ExclusiveTaskTemplate implements WebServerRequestQueueRegistrar {
    /**
     * Reference-count sort for the facade; Imp declares its own sort, so the two objects are
     * counted separately.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServer.class);

    /**
     * Builds the Imp and wraps it. The finally block releases this method's own reference to imp
     * both after the wrapper is built and when the WebServer constructor throws, so no extra
     * reference is left behind either way.
     */
    public static WebServer newInstance(
            PbRcContextMap contextDb,
            CertificateIssuanceTableService certificateIssuanceTableService,
            WebServerOneTimeTokenService oneTimeTokenService,
            WebServerOptions options,
            WebServerSessionPluginFactoryTable sessionPluginFactories,
            TraceAnchorFactory anchorFactory) {
        WebServer.Imp imp = new WebServer.Imp(
                contextDb, certificateIssuanceTableService, oneTimeTokenService, options, sessionPluginFactories,
                anchorFactory);
        try {
            return new WebServer(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * The form the web backend calls: no contexts, no session plugins and a one-time token
     * service of the server's own.
     */
    public static WebServer newInstance(
            CertificateIssuanceTableService certificateIssuanceTableService,
            WebServerOptions options,
            TraceAnchorFactory anchorFactory) {
        // The three objects made here belong to this method. After the full newInstance has been
        // handed them, the finally block releases them in reverse order of creation, whether or
        // not that call succeeds.
        PbRcContextMap contextDb = PbRcContextMap.newEmptyInstance();
        WebServerOneTimeTokenService oneTimeTokenService = WebServerOneTimeTokenService.newInstance(anchorFactory);
        WebServerSessionPluginFactoryTable sessionPluginFactories = WebServerSessionPluginFactoryTable.newEmptyInstance();
        try {
            return newInstance(contextDb, certificateIssuanceTableService, oneTimeTokenService, options,
                    sessionPluginFactories, anchorFactory);
        } finally {
            References.cleanup(sessionPluginFactories);
            References.cleanup(oneTimeTokenService);
            References.cleanup(contextDb);
        }
    }

    /**
     * Returns the options most recently passed to setOptions. Because the run loop applies them
     * later, they may differ from what Jetty is running at the moment.
     */
    public WebServerOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    /**
     * Sets web server options.
     * <p>
     * The new options are applied asynchronously by the server task.
     *
     * @param options web server options
     */
    public void setOptions(WebServerOptions options) {
        // Same options comparison as the variant with an originator, but the Imp side clears the
        // stored originator, so connector changes caused by these options raise no
        // connector-updated events.
        synchronized (isMonitor) {
            checkReleased();
            imp().setOptions(options);
        }
    }

    /**
     * Keeps the originator along with the options, so that when the run loop adds or removes
     * connectors it offers ADDED and REMOVED events carrying this originator to the registered
     * event queues.
     */
    public void setOptions(WebServerOptions options, PbOptional<Originator> originator) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setOptions(options, originator);
        }
    }

    public WebServerConnectorMap getConnectors() {
        synchronized (isMonitor) {
            checkReleased();
            // Returns a retained reference to a cached map that the run loop invalidates whenever
            // connectors are added or removed; the caller releases it.
            return imp().getConnectors();
        }
    }

    public void addConnectorsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Signalables are notified the next time the set of connectors changes, not for option
            // changes that keep every connector in place.
            imp().addConnectorsUpdatedSignalable(signalable);
        }
    }

    public void removeConnectorsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeConnectorsUpdatedSignalable(signalable);
        }
    }

    public void addConnectorUpdatedEventQueue(WebServerConnectorUpdatedEventQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            // Queues receive events only while an originator is stored, that is, after setOptions
            // with an originator and until the next setOptions without one.
            imp().addConnectorUpdatedEventQueue(queue);
        }
    }

    public void removeConnectorUpdatedEventQueue(WebServerConnectorUpdatedEventQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeConnectorUpdatedEventQueue(queue);
        }
    }

    public <T extends WebServerFilter> PbOptional<T> getFilter(Class<T> filterClass) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getFilter(filterClass);
        }
    }

    public void addFilter(WebServerFilter filter) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addFilter(filter);
        }
    }

    public void removeFilter(WebServerFilter filter) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeFilter(filter);
        }
    }

    /**
     * Add request queue for specified URL path.
     *
     * @param pathSpec         pathSpec HTTP path
     * @param supportedMethods HTTP methods to be handled for this path
     * @param requestDomains   request domains for this request handler
     *                         or {@link PbOptional#empty() absent} if a request handler is available on any connection
     * @param connectorIdentifiers    collection of connector identifiers
     *                         to use it as request handler or {@link PbOptional#empty() absent} if a request handler is available on any connector
     * @param queue            request handler which will be passed the requests with matching path
     * @param receiveBufferSize the size of the buffer used to receive request content
     */
    @Override
    public PbFutureResultNoThrow<PbVoid> addRequestQueue(
            String pathSpec,
            ImmutableSet<WebServerHttpMethod> supportedMethods,
            PbOptional<WebServerRequestDomainSet> requestDomains,
            PbOptional<PbIdentifierSet> connectorIdentifiers,
            WebServerConnectionQueue queue,
            PbIntUnsigned receiveBufferSize) {
        // The future returned here completes on the task thread, once the run loop has started the
        // Jetty handler for pathSpec, not when this call returns.
        synchronized (isMonitor) {
            checkReleased();
            return imp().addRequestQueue(pathSpec, supportedMethods, requestDomains, connectorIdentifiers, queue, receiveBufferSize);
        }
    }

    @Override
    public PbFutureResultNoThrow<PbVoid> removeRequestQueue(String pathSpec) {
        synchronized (isMonitor) {
            checkReleased();
            // The future also completes when no handler was registered under pathSpec, since the
            // run loop sets the result of every deregistration it processes.
            return imp().removeRequestQueue(pathSpec);
        }
    }

    /**
     * Add WebSocket queue for specified {@code pathSpec}.
     *
     * @param pathSpec         pathSpec HTTP path
     * @param requestDomains   request domains for this queue
     *                         or {@link PbOptional#empty()} if a queue is available on any connection
     * @param connectorIdentifiers    collection of connector identifiers
     *                         to use it as a queue or {@link PbOptional#empty()} if a handler is available on any connector
     * @param queue            consumer of a WebSocket events,
     *                         which will be passed the web-socket events with matching path
     * @param options          WebSocket socket queue options
     */
    public PbFutureResultNoThrow<PbVoid> addWsSocketQueue(
            String pathSpec,
            PbOptional<WebServerRequestDomainSet> requestDomains,
            PbOptional<PbIdentifierSet> connectorIdentifiers,
            WebServerWsSocketQueue queue,
            WebServerWsSocketOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            // Unlike addRequestQueue, no input queue is created; the filter service itself goes
            // into the registration and from there to the WebSocket holder.
            return imp().addWsSocketQueue(pathSpec, requestDomains, connectorIdentifiers, queue, options);
        }
    }

    public PbFutureResultNoThrow<PbVoid> removeWsSocketQueue(String pathSpec) {
        synchronized (isMonitor) {
            checkReleased();
            // Queues the same kind of deregistration as removeRequestQueue; the run loop removes
            // whatever holder, HTTP or WebSocket, is registered under pathSpec.
            return imp().removeWsSocketQueue(pathSpec);
        }
    }

    public WebServerSessionEntityMap getSessionEntities() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getSessionEntities();
        }
    }

    /**
     * The sessions of the current session entities, keyed by session id; the caller releases the
     * returned map.
     */
    public ReferenceCountedObjectMap<String, WebServerSession> getSessions() {
        // getSessionEntities takes and leaves isMonitor on its own, so this map is built from that
        // snapshot without holding the lock. Each session reference fetched from an entity is
        // released right after it is put, and the entity map is released in the outer finally,
        // also when building fails.
        final WebServerSessionEntityMap entities = getSessionEntities();
        try {
            final ReferenceCountedObjectMap.Builder<String, WebServerSession> builder = ReferenceCountedObjectMap.Builder.newInstance();
            for (final WebServerSessionEntity entity : entities.values()) {
                final WebServerSession session = entity.getSession();
                try {
                    // Keys are the sessions' own ids, so a lookup through getSession with the same
                    // id should find the same session.
                    builder.put(session.getId(), session);
                } finally {
                    References.cleanup(session);
                }
            }
            return builder.buildAndReleaseReference();
        } finally {
            References.cleanup(entities);
        }
    }

    public void addSessionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addSessionsUpdatedSignalable(signalable);
        }
    }

    public void removeSessionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeSessionsUpdatedSignalable(signalable);
        }
    }

    public PbOptional<WebServerSession> getSession(String sessionId) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getSession(sessionId);
        }
    }

    public void addSessionListener(HttpSessionListener sessionListener) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addSessionListener(sessionListener);
        }
    }

    public void removeSessionListener(HttpSessionListener sessionListener) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeSessionListener(sessionListener);
        }
    }

    public void setGlobalSessionTimeout(PbDefaultable<PbIntPositive> timeout) {
        synchronized (isMonitor) {
            checkReleased();
            // The timeout is applied to the session manager immediately rather than through the
            // run loop.
            imp().setGlobalSessionTimeout(timeout);
        }
    }

    public PbDefaultable<PbIntPositive> getGlobalSessionTimeout() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getGlobalSessionTimeout();
        }
    }

    public void addAuthRequestQueue(WebServerAuthRequestQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            // Authentication queues go straight to the authenticator; they are not path
            // modifications and need no run-loop round.
            imp().addAuthRequestQueue(queue);
        }
    }

    public boolean removeAuthRequestQueue(WebServerAuthRequestQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().removeAuthRequestQueue(queue);
        }
    }

    public PbOptional<WebServerConnectionQueue> getUnauthorizedRequestQueue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getUnauthorizedRequestQueue();
        }
    }

    public void setUnauthorizedRequestQueue(WebServerConnectionQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setUnauthorizedRequestQueue(queue);
        }
    }

    public void removeUnauthorizedRequestQueue() {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeUnauthorizedRequestQueue();
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    private WebServer(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Holds all state and does all the work. Only the run loop on the task thread and the helpers
     * it calls start or stop Jetty components, while the public methods record changes and wake
     * that loop through fixUpdateBarrier.
     */
    static final class Imp extends ExclusiveTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);

        /**
         * Label used for the WAR context's line in the traced virtual-host list.
         */
        private static final String APPLICATION_CONTEXT_WAR_TRS_NAME = "Application-Context-War";

        /**
         * Collaborators fixed at construction. The Jetty handlers among them are linked into one
         * chain at the start of runImpl, unlinked after the server stops and destroyed in
         * onReleaseImpl.
         */
        private final WebServerFilterService fixFilterService;
        private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
        private final WebServerSessionPluginFactoryTable fixSessionPluginFactories;
        private final Server fixServer;
        /**
         * One counter shared by the counting handler, the authenticator and every path holder made
         * in processRequestQueueModifications.
         */
        private final WebServerConnectionCounter fixConnectionCounter = WebServerConnectionCounter.newInstance();
        private final WebServerSessionManager fixSessionManager;
        private final WebServerAuthAuthenticator fixAuthenticator;
        private final ErrorHandlerImpl fixErrorHandler;
        private final HandlerList fixHandlerChainStartHandlers;
        private final ContextHandlerCollection fixRedirectionHandlers;
        private final WebServerConnectionCounterHandler fixConnectionCounterHandler;
        private final WebServerOneTimeTokenHandler fixOneTimeTokenHandler;
        private final SessionHandler fixSessionHandler;
        private final SecurityHandler fixSecurityHandler;
        private final WebServerTracingHandler fixTracingHandler;
        private final HandlerWrapper fixAuthenticationHandler;
        private final HandlerWrapper fixSessionTimeoutHandler;
        private final WebServerCachingHandler fixCachingHandler;
        private final HandlerList fixHandlerChainEndHandlers;
        private final ContextHandlerCollection fixRequestHandlers;
        private final HandlerList fixResourceHandlers;
        /**
         * Unblocked by the setters and, through asSignalable, by connector holders whose connector
         * pair changes; the run loop waits in pass and blocks it again before it reads the state.
         */
        private final Barrier fixUpdateBarrier = Barrier.newInstance(false);
        /**
         * Shared with the authenticator and with every path holder; it is set only while
         * fixServer.stop runs at the end of runImpl.
         */
        private final Alert fixShutdownAlert = Alert.newInstance();

        /**
         * Connector holders and connectors keyed by connector identifier; both maps are changed
         * only in processConnectorsUpdate and are released in onReleaseImpl.
         */
        private final WebServerConnectorHolderMap.Builder intConnectorHolders = WebServerConnectorHolderMap.Builder.newInstance();
        private final WebServerConnectorMap.Builder intConnectors = WebServerConnectorMap.Builder.newInstance();
        /**
         * Last applied WAR path; null until the first round, so that round always applies the
         * option, whether it is present or empty.
         */
        private PbOptional<String> intAppContextWarPath;
        /**
         * Set from the options in the constructor, so unlike the WAR path it is never null and is
         * only compared with later options.
         */
        private PbOptional<WebServerRequestDomainSet> intAppContextRequestDomains;
        /**
         * Both are non-null only while a WAR path is configured and the server has not halted; the
         * resource handler is the single child of the context handler.
         */
        private ResourceHandler intAppContextWarPathResourceHandler;
        private ContextHandler intAppContextWarPathContextHandler;
        /**
         * Last applied welcome page; null before the first round, which makes the first round
         * always apply it.
         */
        private PbOptional<String> intWelcomePage;
        /**
         * Pending registrations and deregistrations keyed by path spec. The public queue methods
         * fill it and each run-loop round drains it.
         */
        private final WebServerPathModificationMap.Builder intPathModifications = WebServerPathModificationMap.Builder.newInstance();
        /**
         * Live path holders keyed by path spec; the request handler of each one has been added to
         * fixRequestHandlers.
         */
        private final WebServerPathHolderMap.Builder intPathHolders = WebServerPathHolderMap.Builder.newInstance();
        /**
         * Connector options the run loop last applied; the two flags after it are reset at the
         * start of each round and describe only that round.
         */
        private WebServerConnectorOptionsTable intConnectorOptionsTable;
        private boolean intConnectorOptionsTableUpdated;
        private boolean intVirtualHostsUpdated;

        /**
         * State written by API callers: the wanted options, the originator of the latest options
         * change, the cached connector map (null when stale), the signal for connector-set changes
         * and the event queues.
         */
        private WebServerOptions extOptions;
        /**
         * Starts empty, so no connector events are raised until setOptions is called with an
         * originator.
         */
        private PbOptional<Originator> extOriginator = PbOptional.empty();
        private WebServerConnectorMap extConnectors;
        private Signal extConnectorsUpdatedSignal = Signal.newInstance();
        private final ReferenceCountedObjectSet.Builder<WebServerConnectorUpdatedEventQueue> extConnectorUpdatedEventQueues = ReferenceCountedObjectSet.Builder.newInstance();

        private Imp(
                PbRcContextMap contextDb,
                CertificateIssuanceTableService certificateIssuanceTableService,
                WebServerOneTimeTokenService oneTimeTokenService,
                WebServerOptions options,
                WebServerSessionPluginFactoryTable sessionPluginFactories,
                TraceAnchorFactory anchorFactory) {
            super(SORT, WebServer.class, anchorFactory);

            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(sessionPluginFactories, "sessionPluginFactories");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Handed to the Server constructor, so every thread Jetty creates goes through
            // newThread and gets the tracing handler.
            ThreadPool threadPool = new QueuedThreadPool() {
                @Override
                public Thread newThread(Runnable job) {
                    // uncaught exceptions in Jetty threads are traced
                    Thread thread = super.newThread(job);
                    thread.setUncaughtExceptionHandler(TracingUncaughtExceptionHandler.getDefaultInstance());
                    return thread;
                }
            };

            // Created here and owned by Imp; it is released near the end of onReleaseImpl, after
            // the handlers have been destroyed.
            fixFilterService = WebServerFilterService.newInstance(isTrs.parentAnchorFactory());

            // Both retained references are released at the end of onReleaseImpl.
            fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);

            fixSessionPluginFactories = References.retain(sessionPluginFactories);

            fixServer = new Server(threadPool);

            // The connector table starts equal to the initial options, so the first round does not
            // count the table as updated, yet it still creates a connector for each entry because
            // no holders exist yet.
            extOptions = options;
            intConnectorOptionsTable = options.getConnectors();
            intAppContextRequestDomains = options.getAppContext().getRequestDomains();

            DefaultSessionIdManager sessionIdManager = new DefaultSessionIdManager(fixServer);
            sessionIdManager.setWorkerName(null);
            fixServer.setSessionIdManager(sessionIdManager);

            // The session manager provides both the session handler and the session-timeout
            // handler that runImpl places in the chain.
            fixSessionManager = WebServerSessionManager.newInstance(
                    contextDb,
                    options.getSessionManager(),
                    fixSessionPluginFactories);

            // The authenticator shares the connection counter and the shutdown alert with the path
            // holders and provides the authentication handler of the chain.
            fixAuthenticator = WebServerAuthAuthenticator.newInstance(
                    fixConnectionCounter,
                    fixShutdownAlert,
                    isTrs.parentAnchorFactory());

            fixErrorHandler = new ErrorHandlerImpl();

            fixHandlerChainStartHandlers = new HandlerList();
            fixRedirectionHandlers = new ContextHandlerCollection();
            fixConnectionCounterHandler = WebServerConnectionCounterHandler.newInstance(fixConnectionCounter, isTrs.parentAnchorFactory());
            fixOneTimeTokenHandler = WebServerOneTimeTokenHandler.newInstance(oneTimeTokenService, isTrs.parentAnchorFactory());
            fixSessionHandler = fixSessionManager.getSessionHandler();
            fixSecurityHandler = new ConstraintSecurityHandler();

            fixTracingHandler = WebServerTracingHandler.newInstance(isTrs);

            fixAuthenticationHandler = fixAuthenticator.newAuthenticationHandler();

            fixSessionTimeoutHandler = fixSessionManager.newSessionTimeoutHandler();

            // Caching options are taken from the initial options when this handler is built.
            fixCachingHandler = WebServerCachingHandler.newInstance(extOptions.getCaching(), isTrs.parentAnchorFactory());

            fixHandlerChainEndHandlers = new HandlerList();

            fixRequestHandlers = new ContextHandlerCollection();

            fixResourceHandlers = new HandlerList();

            // The trace configuration mirrors the options; both setOptions variants refresh it
            // whenever the options change.
            isTrs.setConfiguration(extOptions.store(PbStoreOptions.TRACING_INSTANCE));
        }

        public WebServerOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return extOptions;
            }
        }

        public void setOptions(WebServerOptions options) {
            // Options equal to the current ones are ignored entirely: the originator and trace
            // configuration stay as they are and no round is triggered.
            PbArguments.checkNotNull(options, "options");

            synchronized (isMonitor) {
                checkReleased();

                if (extOptions.equals(options)) {
                    return;
                }

                extOptions = options;
                // With the originator cleared, the round that applies these options offers no
                // connector events.
                extOriginator = References.unset(extOriginator);

                isTrs.setConfiguration(extOptions.store(PbStoreOptions.TRACING_INSTANCE));

                fixUpdateBarrier.unblock();
            }
        }

        public void setOptions(WebServerOptions options, PbOptional<Originator> originator) {
            PbArguments.checkNotNull(options, "options");

            synchronized (isMonitor) {
                checkReleased();

                if (extOptions.equals(options)) {
                    return;
                }

                extOptions = options;
                // Stores the caller's originator in place of the previous one;
                // processConnectorsUpdate attaches it to every ADDED and REMOVED event it offers
                // from then on.
                extOriginator = References.copy(extOriginator, originator);

                isTrs.setConfiguration(extOptions.store(PbStoreOptions.TRACING_INSTANCE));

                fixUpdateBarrier.unblock();
            }
        }

        public WebServerConnectorMap getConnectors() {
            synchronized (isMonitor) {
                checkReleased();

                // Built lazily from intConnectors and cached until processConnectorsUpdate sets it
                // back to null after a change to the connector set; each call returns a retained
                // reference.
                if (extConnectors == null) {
                    extConnectors = intConnectors.build();
                }

                return References.retain(extConnectors);
            }
        }

        public void addConnectorsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                // The signalable joins the current signal, which processConnectorsUpdate asserts
                // once and then replaces with a new one.
                extConnectorsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeConnectorsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extConnectorsUpdatedSignal.removeSignalable(signalable);
            }
        }

        public void addConnectorUpdatedEventQueue(WebServerConnectorUpdatedEventQueue queue) {
            synchronized (isMonitor) {
                checkReleased();
                extConnectorUpdatedEventQueues.add(queue);
            }
        }

        public void removeConnectorUpdatedEventQueue(WebServerConnectorUpdatedEventQueue queue) {
            synchronized (isMonitor) {
                checkReleased();
                extConnectorUpdatedEventQueues.remove(queue);
            }
        }

        public <T extends WebServerFilter> PbOptional<T> getFilter(Class<T> filterClass) {
            synchronized (isMonitor) {
                checkReleased();
                return fixFilterService.getFilter(filterClass);
            }
        }

        public void addFilter(WebServerFilter filter) {
            synchronized (isMonitor) {
                checkReleased();
                fixFilterService.addFilter(filter);
            }
        }

        public void removeFilter(WebServerFilter filter) {
            synchronized (isMonitor) {
                checkReleased();
                fixFilterService.removeFilter(filter);
            }
        }

        public PbFutureResultNoThrow<PbVoid> addRequestQueue(
                String pathSpec,
                ImmutableSet<WebServerHttpMethod> supportedMethods,
                PbOptional<WebServerRequestDomainSet> requestDomains,
                PbOptional<PbIdentifierSet> connectorIdentifiers,
                WebServerConnectionQueue queue,
                PbIntUnsigned receiveBufferSize) {
            synchronized (isMonitor) {
                checkReleased();

                // The filter service receives both this new input queue and the caller's queue,
                // while the registration, and so the Jetty handler built from it, carries the
                // input queue rather than the caller's queue.
                WebServerConnectionQueue inputQueue = WebServerConnectionQueue.newInstance();
                try {
                    fixFilterService.addQueues(pathSpec, inputQueue, queue);
                    WebServerPathRequestQueueRegistration registration = WebServerPathRequestQueueRegistration.newInstance(
                            pathSpec, supportedMethods, requestDomains, connectorIdentifiers, inputQueue, receiveBufferSize);
                    try {
                        // The change is only recorded; the run loop applies it after the unblock.
                        // The local references to the registration and input queue are released in
                        // finally in every case.
                        intPathModifications.put(registration.getPathSpec(), registration);
                        fixUpdateBarrier.unblock();
                        return registration.getResult();
                    } finally {
                        References.cleanup(registration);
                    }
                } finally {
                    References.cleanup(inputQueue);
                }
            }
        }

        public PbFutureResultNoThrow<PbVoid> removeRequestQueue(String pathSpec) {
            synchronized (isMonitor) {
                checkReleased();

                // Filter queues are dropped at once, while the Jetty handler keeps serving until
                // the run loop processes the deregistration.
                fixFilterService.removeQueues(pathSpec);
                WebServerPathRequestQueueDeregistration deregistration = WebServerPathRequestQueueDeregistration.newInstance(pathSpec);
                try {
                    intPathModifications.put(deregistration.getPathSpec(), deregistration);

                    fixUpdateBarrier.unblock();
                    return deregistration.getResult();
                } finally {
                    References.cleanup(deregistration);
                }
            }
        }

        public PbFutureResultNoThrow<PbVoid> addWsSocketQueue(
                String pathSpec,
                PbOptional<WebServerRequestDomainSet> requestDomains,
                PbOptional<PbIdentifierSet> connectorIdentifiers,
                WebServerWsSocketQueue queue,
                WebServerWsSocketOptions options) {

            synchronized (isMonitor) {
                checkReleased();

                WebServerPathWsSocketQueueRegistration registration = WebServerPathWsSocketQueueRegistration.newInstance(
                        pathSpec, requestDomains, connectorIdentifiers, fixFilterService, queue, options);
                try {
                    intPathModifications.put(registration.getPathSpec(), registration);
                    fixUpdateBarrier.unblock();
                    return registration.getResult();
                } finally {
                    References.cleanup(registration);
                }
            }
        }

        public PbFutureResultNoThrow<PbVoid> removeWsSocketQueue(String pathSpec) {

            synchronized (isMonitor) {
                checkReleased();

                WebServerPathRequestQueueDeregistration deregistration = WebServerPathRequestQueueDeregistration.newInstance(pathSpec);
                try {
                    intPathModifications.put(deregistration.getPathSpec(), deregistration);

                    fixUpdateBarrier.unblock();
                    return deregistration.getResult();
                } finally {
                    References.cleanup(deregistration);
                }
            }
        }

        public WebServerSessionEntityMap getSessionEntities() {
            synchronized (isMonitor) {
                checkReleased();
                return fixSessionManager.getSessionEntities();
            }
        }

        public void addSessionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixSessionManager.addSessionsUpdatedSignalable(signalable);
            }
        }

        public void removeSessionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixSessionManager.removeSessionsUpdatedSignalable(signalable);
            }
        }

        public PbOptional<WebServerSession> getSession(String sessionId) {
            synchronized (isMonitor) {
                checkReleased();
                return fixSessionManager.getSession(sessionId);
            }
        }

        public void addSessionListener(HttpSessionListener sessionListener) {
            synchronized (isMonitor) {
                checkReleased();
                fixSessionManager.addSessionListener(sessionListener);
            }
        }

        public void removeSessionListener(HttpSessionListener sessionListener) {
            synchronized (isMonitor) {
                checkReleased();
                fixSessionManager.removeSessionListener(sessionListener);
            }
        }

        public void setGlobalSessionTimeout(PbDefaultable<PbIntPositive> timeout) {
            synchronized (isMonitor) {
                checkReleased();
                // Rebuilds the session manager's options from its current ones with only the
                // timeout replaced, so other session settings stay unchanged.
                fixSessionManager.setOptions(fixSessionManager.getOptions().newBuilder()
                        .setGlobalSessionTimeoutMinutes(timeout)
                        .build());
            }
        }

        public PbDefaultable<PbIntPositive> getGlobalSessionTimeout() {
            synchronized (isMonitor) {
                checkReleased();
                return fixSessionManager.getOptions().getGlobalSessionTimeoutMinutes();
            }
        }

        public void addAuthRequestQueue(WebServerAuthRequestQueue queue) {
            synchronized (isMonitor) {
                checkReleased();
                fixAuthenticator.addQueue(queue);
            }
        }

        public boolean removeAuthRequestQueue(WebServerAuthRequestQueue queue) {
            synchronized (isMonitor) {
                checkReleased();
                return fixAuthenticator.removeQueue(queue);
            }
        }

        public PbOptional<WebServerConnectionQueue> getUnauthorizedRequestQueue() {
            synchronized (isMonitor) {
                checkReleased();
                return fixAuthenticator.getUnauthorizedRequestQueue();
            }
        }

        public void setUnauthorizedRequestQueue(WebServerConnectionQueue queue) {
            synchronized (isMonitor) {
                checkReleased();
                fixAuthenticator.setUnauthorizedRequestQueue(queue);
            }
        }

        public void removeUnauthorizedRequestQueue() {
            synchronized (isMonitor) {
                checkReleased();
                fixAuthenticator.removeUnauthorizedRequestQueue();
            }
        }

        @Override
        protected void runImpl() {
            final String trsMethod = "runImpl";

            // Chain layout: fixHandlerChainStartHandlers, a Jetty HandlerList, offers a request
            // first to the redirection handlers and then to the wrapper chain that begins with the
            // connection counter and runs through tokens, sessions, security, tracing,
            // authentication, session timeout and caching down to fixHandlerChainEndHandlers.
            fixServer.setErrorHandler(fixErrorHandler);

            fixServer.setHandler(fixHandlerChainStartHandlers);

            fixHandlerChainStartHandlers.addHandler(fixRedirectionHandlers);

            fixHandlerChainStartHandlers.addHandler(fixConnectionCounterHandler);
            fixConnectionCounterHandler.setHandler(fixOneTimeTokenHandler);

            fixOneTimeTokenHandler.setHandler(fixSessionHandler);
            fixSessionHandler.setHandler(fixSecurityHandler);
            fixSecurityHandler.setHandler(fixTracingHandler);
            fixTracingHandler.setHandler(fixAuthenticationHandler);
            fixAuthenticationHandler.setHandler(fixSessionTimeoutHandler);
            fixSessionTimeoutHandler.setHandler(fixCachingHandler);
            fixCachingHandler.setHandler(fixHandlerChainEndHandlers);

            // Path request handlers come before the resource handlers in this list, so a
            // registered path is tried before the WAR context mounted at the root.
            fixHandlerChainEndHandlers.addHandler(fixRequestHandlers);

            fixHandlerChainEndHandlers.addHandler(fixResourceHandlers);

            try {
                isTrs.append(getClass(), trsMethod, "Starting Jetty server...");
                try {
                    // Jetty starts with no connectors or path handlers; the loop's first round
                    // adds them, which is why the add helpers assert that the server has already
                    // started.
                    fixServer.start();
                } catch (Exception e) {
                    throw PbException.newInstance("Starting Jetty server failed.", e);
                }
                isTrs.append(getClass(), trsMethod, "Starting Jetty server successful.");

                // halt is read again only when pass is interrupted, so ending the loop depends on
                // interrupting this thread. The round that follows still runs, and with extHalt
                // set each process method tears its own part down.
                boolean halt;
                synchronized (isMonitor) {
                    halt = extHalt;
                }

                while (!halt) {
                    try {
                        fixUpdateBarrier.pass();
                    } catch (InterruptedException ignored) {
                        synchronized (isMonitor) {
                            halt = extHalt;
                        }
                    }

                    // Blocked again before any state is read, so an unblock that arrives while
                    // this round is processing lets the next pass return at once.
                    fixUpdateBarrier.block();

                    synchronized (isMonitor) {
                        // The round's flags are reset and the connector table is copied under the
                        // monitor, so every process method below sees one consistent table.
                        intConnectorOptionsTableUpdated = false;
                        if (!intConnectorOptionsTable.equals(extOptions.getConnectors())) {
                            intConnectorOptionsTable = extOptions.getConnectors();
                            intConnectorOptionsTableUpdated = true;
                        }

                        intVirtualHostsUpdated = false;
                    }

                    // Order matters: the welcome page goes before the web app so a new resource
                    // handler picks up the current page, and queue modifications go before
                    // connectors so isOpenPort sees the new path holders.
                    processWelcomePageUpdate();
                    processWebAppUpdate();
                    processRequestQueueModifications();
                    processConnectorsUpdate();
                    processVirtualHostsUpdate();
                    processVirtualHostsTracing();
                }

                isTrs.append(getClass(), trsMethod, "Stopping Jetty server...");

                // Set for the duration of stop so the authenticator and path holders, which share
                // this alert, can tell that shutdown is under way; it is unset after stop returns.
                fixShutdownAlert.set();

                // Interruption is suppressed around stop, with the end call in finally; any
                // exception from stop other than an interruption becomes a PbException handled by
                // the catch at the bottom.
                isTask.suppressInterruptionStart();
                try {
                    fixServer.stop();
                } catch (InterruptedException e) {
                    new AssertionError("Jetty server stop was unexpectedly interrupted.", e);
                } catch (Exception e) {
                    throw PbException.newInstance("Stopping Jetty server failed.", e);
                } finally {
                    isTask.suppressInterruptionEnd();
                }

                fixShutdownAlert.unset();

                // Undoes exactly the links made at the top of runImpl, leaving each handler
                // standalone for destruction in onReleaseImpl.
                fixServer.setErrorHandler(null);
                fixServer.setHandler(null);
                fixHandlerChainStartHandlers.removeHandler(fixRedirectionHandlers);
                fixHandlerChainStartHandlers.removeHandler(fixConnectionCounterHandler);
                fixConnectionCounterHandler.setHandler(null);
                fixOneTimeTokenHandler.setHandler(null);
                fixSessionHandler.setHandler(null);
                fixSecurityHandler.setHandler(null);
                fixTracingHandler.setHandler(null);
                fixAuthenticationHandler.setHandler(null);
                fixSessionTimeoutHandler.setHandler(null);
                fixCachingHandler.setHandler(null);
                fixHandlerChainEndHandlers.removeHandler(fixRequestHandlers);
                fixHandlerChainEndHandlers.removeHandler(fixResourceHandlers);

                isTask.suppressInterruptionStart();
                try {
                    // join is bracketed by the same interruption suppression as stop.
                    fixServer.join();
                } catch (InterruptedException e) {
                    new AssertionError("Jetty server join was unexpectedly interrupted.", e);
                } finally {
                    isTask.suppressInterruptionEnd();
                }

                isTrs.append(getClass(), trsMethod, "Stopping Jetty server successful.");
            } catch (PbException e) {
                synchronized (isMonitor) {
                    isTrs.setNotable();
                    isTrs.appendException(getClass(), trsMethod, e.getMessage(), e);
                }
            } finally {
                haltTask();
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Reference-counted members are released first, then every Jetty handler and the
            // Server itself are destroyed, and the services retained or created in the constructor
            // are released last.
            References.cleanup(fixSessionManager);
            References.cleanup(fixAuthenticator);
            References.cleanup(fixConnectionCounter);

            References.cleanup(intConnectorHolders);
            References.cleanup(intConnectors);

            References.cleanup(intPathModifications);
            References.cleanup(intPathHolders);

            References.cleanup(extOriginator);
            References.cleanupNullable(extConnectors);
            References.cleanup(extConnectorUpdatedEventQueues);

            // The web app handlers must already have been released by the run loop.
            PbAsserts.assertNull(intAppContextWarPathResourceHandler, "intAppContextWarPathResourceHandler");
            PbAsserts.assertNull(intAppContextWarPathContextHandler, "intAppContextWarPathContextHandler");

            fixHandlerChainStartHandlers.destroy();
            fixRedirectionHandlers.destroy();
            fixConnectionCounterHandler.destroy();
            fixOneTimeTokenHandler.destroy();
            fixSessionHandler.destroy();
            fixSecurityHandler.destroy();
            fixTracingHandler.destroy();
            fixAuthenticationHandler.destroy();
            fixSessionTimeoutHandler.destroy();
            fixCachingHandler.destroy();
            fixHandlerChainEndHandlers.destroy();
            fixRequestHandlers.destroy();
            fixResourceHandlers.destroy();
            fixErrorHandler.destroy();
            fixServer.destroy();

            References.cleanup(fixFilterService);

            References.cleanup(fixCertificateIssuanceTableService);

            References.cleanup(fixSessionPluginFactories);
        }

        private void processWelcomePageUpdate() {
            synchronized (isMonitor) {
                // Applies the page when it differs from the last one or has never been applied.
                // The existing resource handler, if any, gets either that single welcome file or
                // an empty list; after halt nothing is changed.
                if (!extHalt && (intWelcomePage == null || !intWelcomePage.equals(extOptions.getWelcomePage()))) {
                    intWelcomePage = extOptions.getWelcomePage();

                    if (intAppContextWarPathResourceHandler != null) {
                        if (intWelcomePage.isPresent()) {
                            intAppContextWarPathResourceHandler.setWelcomeFiles(new String[]{intWelcomePage.get()});
                        } else {
                            intAppContextWarPathResourceHandler.setWelcomeFiles(new String[0]);
                        }
                    }
                }
            }
        }

        private void processWebAppUpdate() {
            // Handler changes are decided under the monitor but carried out after it is released,
            // because the Jetty stop and start calls may take time.
            ContextHandler appContextWarPathContextHandlerToRemove = null;
            ContextHandler appContextWarPathContextHandlerToAdd = null;

            synchronized (isMonitor) {
                if (!extHalt) {
                    // A change of request domains alone only re-targets the existing context
                    // handler's virtual hosts; the app context is never limited by connector
                    // identifiers, as every call passes an empty set.
                    if (!intAppContextRequestDomains.equals(extOptions.getAppContext().getRequestDomains())) {
                        intAppContextRequestDomains = extOptions.getAppContext().getRequestDomains();

                        if (intAppContextWarPathContextHandler != null) {
                            updateVirtualHosts(intAppContextWarPathContextHandler, intAppContextRequestDomains, PbOptional.empty());
                        }
                    }

                    // A changed WAR path replaces the whole handler pair. Example: the path goes
                    // from present to empty, so the trace property is deleted, the old context
                    // handler is scheduled for removal and nothing new is built.
                    if (intAppContextWarPath == null || !intAppContextWarPath.equals(extOptions.getAppContext().getWarPath())) {
                        intAppContextWarPath = extOptions.getAppContext().getWarPath();

                        if (intAppContextWarPath.isPresent()) {
                            isTrs.setProperty("appContextWarPath", (Object) intAppContextWarPath.get());
                        } else {
                            isTrs.delProperty("appContextWarPath");
                        }

                        if (intAppContextWarPathContextHandler != null) {
                            appContextWarPathContextHandlerToRemove = intAppContextWarPathContextHandler;
                            intAppContextWarPathContextHandler = null;
                            intAppContextWarPathResourceHandler = null;
                        }

                        if (intAppContextWarPath.isPresent()) {
                            intAppContextWarPathResourceHandler = new ResourceHandler();
                            intAppContextWarPathResourceHandler.setResourceBase(intAppContextWarPath.get());
                            // Requests for directories are refused and no directory listings are
                            // produced.
                            intAppContextWarPathResourceHandler.setDirAllowed(false);
                            intAppContextWarPathResourceHandler.setDirectoriesListed(false);
                            // processWelcomePageUpdate has already run in this round, so the new
                            // handler starts with the current welcome page.
                            if (intWelcomePage != null) {
                                if (intWelcomePage.isPresent()) {
                                    intAppContextWarPathResourceHandler.setWelcomeFiles(new String[]{intWelcomePage.get()});
                                } else {
                                    intAppContextWarPathResourceHandler.setWelcomeFiles(new String[0]);
                                }
                            }

                            // Mounted at the root context path, behind every registered path
                            // handler.
                            intAppContextWarPathContextHandler = new ContextHandler("/");
                            intAppContextWarPathContextHandler.setHandler(intAppContextWarPathResourceHandler);
                            // Jetty doc: Allow a null path info after context path so that http://host/contextPath can be handled as http://host/contextPath/
                            intAppContextWarPathContextHandler.setAllowNullPathInfo(true);

                            updateVirtualHosts(intAppContextWarPathContextHandler, intAppContextRequestDomains, PbOptional.empty());

                            appContextWarPathContextHandlerToAdd = intAppContextWarPathContextHandler;
                        }
                    }
                } else {
                    // On halt the current handler pair is dropped, which is what lets the null
                    // assertions in onReleaseImpl hold.
                    if (intAppContextWarPathContextHandler != null) {
                        appContextWarPathContextHandlerToRemove = intAppContextWarPathContextHandler;
                        intAppContextWarPathContextHandler = null;
                        intAppContextWarPathResourceHandler = null;
                    }
                }
            }

            // The removed context handler is stopped, taken out of the list and also destroyed,
            // since it is never reused.
            if (appContextWarPathContextHandlerToRemove != null) {
                removeResourceHandlerFromServer(appContextWarPathContextHandlerToRemove);
                appContextWarPathContextHandlerToRemove.destroy();
            }
            if (appContextWarPathContextHandlerToAdd != null) {
                addResourceHandlerToServer(appContextWarPathContextHandlerToAdd);
            }
        }

        private void processConnectorsUpdate() {
            // Holders to stop and start are gathered under the monitor and handled after it is
            // released; both builders are released in the outer finally.
            WebServerConnectorHolderSet.Builder connectorHoldersToRemove = WebServerConnectorHolderSet.Builder.newInstance();
            WebServerConnectorHolderSet.Builder connectorHoldersToAdd = WebServerConnectorHolderSet.Builder.newInstance();
            boolean connectorsUpdated = false;

            try {
                synchronized (isMonitor) {
                    if (!extHalt) {
                        // First pass: holders whose identifier has left the connector table are
                        // unhooked from the barrier, queued for stopping and dropped from both
                        // maps, and a REMOVED event is offered only when an originator is stored
                        // and the connector has a URL.
                        for (Iterator<PbRcBaseObjectMap.Entry<PbIdentifier, WebServerConnectorHolder>> it = intConnectorHolders.entrySet().iterator(); it.hasNext(); ) {
                            PbRcBaseObjectMap.Entry<PbIdentifier, WebServerConnectorHolder> entry = it.next();
                            PbIdentifier identifier = entry.getKey();
                            WebServerConnectorHolder holder = entry.value();

                            if (!intConnectorOptionsTable.containsKey(identifier)) {
                                holder.removeConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
                                connectorHoldersToRemove.add(holder);

                                if (extOriginator.isPresent()) {
                                    PbOptional<Iri> url = holder.connector().getUrl();
                                    if (url.isPresent()) {
                                        offerConnectorUpdatedEventToQueues(
                                                WebServerConnectorUpdatedEvent.Type.REMOVED, url.get(), extOriginator.get());
                                    }
                                }

                                // Removal goes through the iterator so the entry set is not
                                // changed behind the running loop.
                                it.remove();
                                intConnectors.remove(identifier);

                                connectorsUpdated = true;
                            }
                        }

                        // retryBind is true only in a round where the connector table itself
                        // changed; it goes to each existing connector along with the current
                        // open-port decision.
                        boolean retryBind = intConnectorOptionsTableUpdated;

                        for (WebServerConnectorOptions connectorOptions : intConnectorOptionsTable) {
                            PbOptional<WebServerConnectorHolder> holder = intConnectorHolders.get(connectorOptions.getIdentifier());
                            try {
                                if (holder.isPresent()) {
                                    // An existing connector is updated in place, so intConnectors
                                    // keeps the same object and connectorsUpdated stays false for
                                    // it.
                                    holder.get().connector().setOptions(connectorOptions);

                                    holder.get().connector()._setContext(isOpenPort(connectorOptions), retryBind);

                                    // When the holder reports a changed connector pair, the old
                                    // holder is unhooked and queued for stopping, and a new holder
                                    // for the same connector takes its place under the same
                                    // identifier.
                                    if (holder.get().isConnectorPairUpdated()) {
                                        holder.get().removeConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
                                        connectorHoldersToRemove.add(holder.get());

                                        WebServerConnectorHolder newHolder = WebServerConnectorHolder.newInstance(isTrs, holder.get().connector());
                                        try {
                                            intConnectorHolders.put(connectorOptions.getIdentifier(), newHolder);

                                            newHolder.addConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
                                            connectorHoldersToAdd.add(newHolder);
                                        } finally {
                                            References.cleanup(newHolder);
                                        }
                                    }
                                } else {
                                    // A new identifier gets a new connector, opened or not
                                    // according to isOpenPort, registered in both maps; an ADDED
                                    // event follows when an originator is stored and the connector
                                    // has a URL.
                                    WebServerConnector newConnector = WebServerConnector.newInstance(
                                            connectorOptions.getIdentifier(),
                                            fixServer,
                                            fixCertificateIssuanceTableService,
                                            connectorOptions,
                                            isOpenPort(connectorOptions),
                                            isTrs.parentAnchorFactory());
                                    try {
                                        WebServerConnectorHolder newHolder = WebServerConnectorHolder.newInstance(isTrs, newConnector);
                                        try {
                                            intConnectorHolders.put(newConnector.getIdentifier(), newHolder);
                                            intConnectors.put(newConnector.getIdentifier(), newConnector);

                                            connectorsUpdated = true;

                                            newHolder.addConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
                                            connectorHoldersToAdd.add(newHolder);
                                        } finally {
                                            References.cleanup(newHolder);
                                        }

                                        if (extOriginator.isPresent()) {
                                            PbOptional<Iri> url = newConnector.getUrl();
                                            if (url.isPresent()) {
                                                offerConnectorUpdatedEventToQueues(
                                                        WebServerConnectorUpdatedEvent.Type.ADDED, url.get(), extOriginator.get());
                                            }
                                        }
                                    } finally {
                                        References.cleanup(newConnector);
                                    }
                                }
                            } finally {
                                // The optional holder from get is released for every table entry,
                                // whether it was present or not.
                                References.cleanup(holder);
                            }
                        }
                    } else {
                        // Halt branch: every holder is queued for stopping and both maps are
                        // emptied, so the cached connector map is invalidated too.
                        for (WebServerConnectorHolder holder : intConnectorHolders.values()) {
                            holder.removeConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
                            connectorHoldersToRemove.add(holder);
                        }

                        intConnectorHolders.clear();
                        intConnectors.clear();

                        connectorsUpdated = true;
                    }

                    // The cached map is dropped so getConnectors rebuilds it, and the signal is
                    // asserted once and then replaced; signalables added before this point belong
                    // to the asserted signal and are not carried over.
                    if (connectorsUpdated) {
                        extConnectors = References.unsetNullable(extConnectors);

                        extConnectorsUpdatedSignal.setAsserted();
                        extConnectorsUpdatedSignal = Signal.newInstance();
                    }
                }

                // Stops come before starts, so a replaced holder's connectors are stopped before
                // those of its successor are started.
                for (WebServerConnectorHolder holder : connectorHoldersToRemove) {
                    removeConnectorHolderFromServer(holder);
                }
                for (WebServerConnectorHolder holder : connectorHoldersToAdd) {
                    addConnectorHolderToServer(holder);
                }
            } finally {
                References.cleanup(connectorHoldersToRemove);
                References.cleanup(connectorHoldersToAdd);
            }
        }

        private void processRequestQueueModifications() {
            WebServerPathHolderSet.Builder pathHoldersToRemove = WebServerPathHolderSet.Builder.newInstance();
            WebServerPathHolderSet.Builder pathHoldersToAdd = WebServerPathHolderSet.Builder.newInstance();
            // Futures are collected under the monitor but completed only after the handler changes
            // have reached Jetty.
            ArrayList<PbSimpleFutureResultNoThrow<PbVoid>> resultsToSet = new ArrayList<>(intPathModifications.size());

            try {
                synchronized (isMonitor) {
                    if (!extHalt) {
                        for (WebServerPathModification modification : intPathModifications.values()) {
                            resultsToSet.add(modification.getResult());

                            if (modification instanceof WebServerPathRequestQueueRegistration) {
                                WebServerPathRequestQueueRegistration registration = (WebServerPathRequestQueueRegistration) modification;

                                // The holder wraps the registration; its handler's virtual hosts
                                // are set against the current connector table before the holder is
                                // stored under its path.
                                WebServerPathRequestQueueHolder holder = WebServerPathRequestQueueHolder.newInstance(
                                        registration.getPathSpec(),
                                        registration.getSupportedMethods(),
                                        registration.getRequestDomains(),
                                        registration.getConnectorIdentifiers(),
                                        registration.queue(),
                                        registration.getReceiveBufferSize(),
                                        fixConnectionCounter,
                                        fixShutdownAlert);
                                try {
                                    updateVirtualHosts(holder.getRequestHandler(), holder.getRequestDomains(), holder.getConnectorIdentifiers());

                                    // A holder already stored under the same path is displaced,
                                    // and its handler is scheduled to stop in this round.
                                    PbOptional<WebServerPathHolder> oldPathHolder = intPathHolders.putAndGet(
                                            holder.getPathSpec(), holder);
                                    try {
                                        if (oldPathHolder.isPresent()) {
                                            pathHoldersToRemove.add(oldPathHolder.get());
                                        }
                                    } finally {
                                        References.cleanup(oldPathHolder);
                                    }

                                    pathHoldersToAdd.add(holder);
                                } finally {
                                    References.cleanup(holder);
                                }
                            } else if (modification instanceof WebServerPathRequestQueueDeregistration) {
                                WebServerPathRequestQueueDeregistration deregistration = (WebServerPathRequestQueueDeregistration) modification;

                                // A path with no holder leaves nothing to stop, yet the
                                // deregistration's future is still completed below.
                                PbOptional<WebServerPathHolder> pathHolder = intPathHolders.removeAndGet(deregistration.getPathSpec());
                                try {
                                    if (pathHolder.isPresent()) {
                                        pathHoldersToRemove.add(pathHolder.get());
                                    }
                                } finally {
                                    References.cleanup(pathHolder);
                                }
                            } else if (modification instanceof WebServerPathWsSocketQueueRegistration) {
                                WebServerPathWsSocketQueueRegistration registration = (WebServerPathWsSocketQueueRegistration) modification;

                                // Built like the HTTP holder, but it also carries the filter
                                // service passed along with the registration.
                                WebServerPathWsSocketHolder holder = WebServerPathWsSocketHolder.newInstance(
                                        registration.getPathSpec(),
                                        registration.getRequestDomains(),
                                        registration.getConnectorIdentifiers(),
                                        registration.filterService(),
                                        registration.queue(),
                                        registration.getOptions(),
                                        fixConnectionCounter,
                                        fixShutdownAlert);
                                try {
                                    updateVirtualHosts(holder.getRequestHandler(), holder.getRequestDomains(), holder.getConnectorIdentifiers());

                                    PbOptional<WebServerPathHolder> oldPathHolder = intPathHolders.putAndGet(holder.getPathSpec(), holder);
                                    try {
                                        if (oldPathHolder.isPresent()) {
                                            pathHoldersToRemove.add(oldPathHolder.get());
                                        }
                                    } finally {
                                        References.cleanup(oldPathHolder);
                                    }

                                    pathHoldersToAdd.add(holder);
                                } finally {
                                    References.cleanup(holder);
                                }
                            } else if (modification instanceof WebServerPathWsSocketQueueDeregistration) {
                                WebServerPathWsSocketQueueDeregistration deregistration = (WebServerPathWsSocketQueueDeregistration) modification;

                                PbOptional<WebServerPathHolder> pathHolder = intPathHolders.removeAndGet(deregistration.getPathSpec());
                                try {
                                    if (pathHolder.isPresent()) {
                                        pathHoldersToRemove.add(pathHolder.get());
                                    }
                                } finally {
                                    References.cleanup(pathHolder);
                                }
                            } else {
                                // The four modification kinds are handled above; any other kind is
                                // reported as an error.
                                throw new PbUnreachableCodeError();
                            }
                        }

                        // Every pending modification is consumed in this round.
                        intPathModifications.clear();
                    } else {
                        // Halt branch: every path holder is stopped, none is started and the
                        // pending modifications are discarded.
                        for (WebServerPathHolder pathHolder : intPathHolders.values()) {
                            pathHoldersToRemove.add(pathHolder);
                        }

                        intPathHolders.clear();
                        intPathModifications.clear();
                    }
                }

                // Removals run before additions, so when a path is re-registered the old handler
                // stops before the new one starts.
                for (WebServerPathHolder pathHolder : pathHoldersToRemove) {
                    removeRequestHandlerFromServer(pathHolder.getRequestHandler());
                }
                for (WebServerPathHolder pathHolder : pathHoldersToAdd) {
                    addRequestHandlerToServer(pathHolder.getRequestHandler());
                }

                // Each future is set only after its handler change has reached Jetty.
                for (PbSimpleFutureResultNoThrow<PbVoid> result : resultsToSet) {
                    result.set(PbVoid.getInstance());
                }
            } finally {
                References.cleanup(pathHoldersToRemove);
                References.cleanup(pathHoldersToAdd);
            }
        }

        private void processVirtualHostsUpdate() {
            synchronized (isMonitor) {
                // Virtual hosts name connectors, so they are recomputed for every path holder and
                // for the WAR context only in a round where the connector table changed; at other
                // times they were fixed when each handler was created.
                boolean connectorOptionsTableUpdated = false;
                if (!extHalt) {
                    connectorOptionsTableUpdated = intConnectorOptionsTableUpdated;
                }
                if (connectorOptionsTableUpdated) {
                    for (WebServerPathHolder pathHolder : intPathHolders.values()) {
                        updateVirtualHosts(pathHolder.getRequestHandler(), pathHolder.getRequestDomains(), pathHolder.getConnectorIdentifiers());
                    }
                    if (intAppContextWarPathContextHandler != null) {
                        updateVirtualHosts(intAppContextWarPathContextHandler, intAppContextRequestDomains, PbOptional.empty());
                    }
                }
            }
        }

        private void processVirtualHostsTracing() {
            synchronized (isMonitor) {
                // Publishes one line per path holder plus one for the WAR context, each in the
                // form "path: [virtual hosts] (domains)", only in rounds where some handler's
                // virtual hosts changed.
                if (!extHalt && intVirtualHostsUpdated) {
                    // The extra slot holds the WAR context line.
                    PbStringList.Builder builder = PbStringList.Builder.newInstance(intPathHolders.size() + 1);

                    for (WebServerPathHolder pathHolder : intPathHolders.values()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(pathHolder.getPathSpec());
                        sb.append(": ");
                        sb.append(Arrays.toString(pathHolder.getRequestHandler().getVirtualHosts()));
                        if (pathHolder.getRequestDomains().isPresent()) {
                            sb.append(" (");
                            sb.append(PbCollections.toString(pathHolder.getRequestDomains().get(), ", "));
                            sb.append(")");
                        }

                        builder.add(sb.toString());
                    }

                    if (intAppContextWarPathContextHandler != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(APPLICATION_CONTEXT_WAR_TRS_NAME);
                        sb.append(": ");
                        sb.append(Arrays.toString(intAppContextWarPathContextHandler.getVirtualHosts()));
                        if (intAppContextRequestDomains.isPresent()) {
                            sb.append(" (");
                            sb.append(PbCollections.toString(intAppContextRequestDomains.get(), ", "));
                            sb.append(")");
                        }

                        builder.add(sb.toString());
                    }

                    isTrs.setProperty("virtualHosts", builder.store());
                }
            }
        }

        /**
         * Connectors not set to open on demand are always opened. An on-demand connector is opened
         * only when at least one path holder can be served on it; the WAR context does not count.
         */
        private boolean isOpenPort(WebServerConnectorOptions connectorOptions) {
            PbArguments.checkNotNull(connectorOptions, "connectorOptions");

            if (!connectorOptions.isOpenPortOnDemand()) {
                return true;
            }

            for (WebServerPathHolder pathHolder : intPathHolders.values()) {
                if (isAvailableOnConnector(connectorOptions, pathHolder.getRequestDomains(), pathHolder.getConnectorIdentifiers())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * An identifier filter that does not contain the connector rules it out first. With
         * request domains given, at least one must be accepted, and a connector without a domain
         * set accepts all. Without request domains, only a present but empty domain set refuses.
         * Example: connector domains {a}, requested {b, a}: b fails, a passes, result true.
         */
        private boolean isAvailableOnConnector(
                WebServerConnectorOptions connectorOptions,
                PbOptional<WebServerRequestDomainSet> requestDomains,
                PbOptional<PbIdentifierSet> connectorIdentifiers) {
            PbArguments.checkNotNull(connectorOptions, "connectorOptions");
            PbArguments.checkNotNull(requestDomains, "requestDomains");
            PbArguments.checkNotNull(connectorIdentifiers, "connectorIdentifiers");

            if (connectorIdentifiers.isPresent() && !connectorIdentifiers.get().contains(connectorOptions.getIdentifier())) {
                return false;
            }

            if (requestDomains.isPresent()) {
                for (WebServerRequestDomain requestDomain : requestDomains.get()) {
                    if (!connectorOptions.getRequestDomains().isPresent() || connectorOptions.getRequestDomains().get().contains(requestDomain)) {
                        return true;
                    }
                }
                return false;
            } else if (connectorOptions.getRequestDomains().isPresent() && connectorOptions.getRequestDomains().get().isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        private void offerConnectorUpdatedEventToQueues(WebServerConnectorUpdatedEvent.Type type, Iri url, Originator originator) {
            // No event is created when no queue is registered; otherwise one event object is
            // offered to every queue and then released.
            if (extConnectorUpdatedEventQueues.isEmpty()) {
                return;
            }

            WebServerConnectorUpdatedEvent event = WebServerConnectorUpdatedEvent.newInstance(type, url, originator);
            try {
                for (WebServerConnectorUpdatedEventQueue queue : extConnectorUpdatedEventQueues) {
                    queue.offer(event);
                }
            } finally {
                References.cleanup(event);
            }
        }

        private void addConnectorHolderToServer(WebServerConnectorHolder connectorHolder) {
            final String trsMethod = "addConnectorHolderToServer";

            PbArguments.checkNotNull(connectorHolder, "connectorHolder");
            PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

            // When the holder could not build its connector pair, both port statuses take the
            // holder's stored exception and nothing is added to Jetty.
            if (!connectorHolder.getConnectorPair().isPresent()) {
                connectorHolder.connector()._setPortStatus(
                        WebServerConnectorPortStatusOrError.ofError(connectorHolder.getConnectorPair().getException()));
                connectorHolder.connector()._setRedirectPortStatus(
                        WebServerConnectorPortStatusOrError.ofError(connectorHolder.getConnectorPair().getException()));
                return;
            }

            ServerConnector connector = connectorHolder.getConnectorPair().get().getConnector();
            // The connector joins the Server before it is started and stays registered if the
            // start fails.
            fixServer.addConnector(connector);

            isTrs.appendFmt(getClass(), trsMethod,
                    "Starting connector... Name: %s, Host: %s, Port: %d",
                    connector.getName(), connector.getHost(), connector.getPort());
            // Status goes to OPENING before start and to OPEN only if the connector reports
            // started; a failed start leaves the error status set in the catch.
            connectorHolder.connector()._setPortStatus(
                    WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.OPENING));

            isTask.suppressInterruptionStart();
            try {
                connector.start();
            } catch (Exception e) {
                isTrs.appendExceptionNotable(getClass(), trsMethod, "Starting connector failed.", e);

                PbException exception;
                // Jetty reports a port it cannot bind as an IOException caused by BindException;
                // that case gets its own exception type so it can be told apart from other start
                // failures.
                if (e instanceof IOException && e.getCause() instanceof BindException) {
                    exception = new WebServerConnectorBindException(e);
                } else {
                    exception = PbException.newInstance("Opening connector failed.", e);
                }

                connectorHolder.connector()._setPortStatus(WebServerConnectorPortStatusOrError.ofError(exception));
            } finally {
                isTask.suppressInterruptionEnd();
            }

            if (connector.isStarted()) {
                isTrs.append(getClass(), trsMethod, "Starting connector successful.");
                connectorHolder.connector()._setPortStatus(
                        WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.OPEN));
            }

            // The redirect handler is examined only when a redirect connector exists; it is added
            // to fixRedirectionHandlers, which the chain tries before any other handler, and is
            // started even if the redirect connector failed.
            if (connectorHolder.getConnectorPair().get().getRedirectConnector().isPresent()) {
                ServerConnector redirectConnector = connectorHolder.getConnectorPair().get().getRedirectConnector().get();
                fixServer.addConnector(redirectConnector);

                isTrs.appendFmt(getClass(), trsMethod,
                        "Starting redirect connector... Name: %s, Host: %s, Port: %d",
                        redirectConnector.getName(), redirectConnector.getHost(), redirectConnector.getPort());
                connectorHolder.connector()._setRedirectPortStatus(
                        WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.OPENING));

                isTask.suppressInterruptionStart();
                try {
                    redirectConnector.start();
                } catch (Exception e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, "Starting redirect connector failed.", e);

                    PbException exception;
                    if (e instanceof IOException && e.getCause() instanceof BindException) {
                        exception = new WebServerConnectorBindException(e);
                    } else {
                        exception = PbException.newInstance("Opening redirect connector failed.", e);
                    }

                    connectorHolder.connector()._setRedirectPortStatus(WebServerConnectorPortStatusOrError.ofError(exception));
                } finally {
                    isTask.suppressInterruptionEnd();
                }

                if (redirectConnector.isStarted()) {
                    isTrs.append(getClass(), trsMethod, "Starting redirect connector successful.");
                    connectorHolder.connector()._setRedirectPortStatus(
                            WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.OPEN));
                }

                PbOptional<ContextHandler> redirectHandler = connectorHolder.getRedirectHandler();
                if (redirectHandler.isPresent()) {
                    fixRedirectionHandlers.addHandler(redirectHandler.get());

                    isTrs.appendFmt(getClass(), trsMethod,
                            "Starting redirect handler... Host: %s, From Port:%d, To Port: %d",
                            redirectConnector.getHost(), redirectConnector.getLocalPort(), connector.getLocalPort());
                    isTask.suppressInterruptionStart();
                    try {
                        redirectHandler.get().start();
                    } catch (Exception e) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, "Starting redirect handler failed.", e);
                    } finally {
                        isTask.suppressInterruptionEnd();
                    }

                    if (redirectHandler.get().isStarted()) {
                        isTrs.append(getClass(), trsMethod, "Starting redirect handler successful.");
                    }
                }
            }
        }

        private void removeConnectorHolderFromServer(WebServerConnectorHolder connectorHolder) {
            final String trsMethod = "removeConnectorHolderFromServer";

            PbArguments.checkNotNull(connectorHolder, "connectorHolder");
            PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

            // As in addConnectorHolderToServer, a holder without a connector pair only has both
            // statuses set to the holder's stored exception.
            if (!connectorHolder.getConnectorPair().isPresent()) {
                connectorHolder.connector()._setPortStatus(
                        WebServerConnectorPortStatusOrError.ofError(connectorHolder.getConnectorPair().getException()));
                connectorHolder.connector()._setRedirectPortStatus(
                        WebServerConnectorPortStatusOrError.ofError(connectorHolder.getConnectorPair().getException()));
                return;
            }

            ServerConnector connector = connectorHolder.getConnectorPair().get().getConnector();
            isTrs.appendFmt(getClass(), trsMethod,
                    "Stopping connector... Name: %s, Host: %s, Port: %d",
                    connector.getName(), connector.getHost(), connector.getPort());
            // CLOSING before stop, CLOSED only if the connector reports stopped; a failed stop
            // leaves an error status instead.
            connectorHolder.connector()._setPortStatus(
                    WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSING));

            isTask.suppressInterruptionStart();
            try {
                connector.stop();
            } catch (Exception e) {
                isTrs.appendExceptionNotable(getClass(), trsMethod, "Stopping connector failed.", e);
                connectorHolder.connector()._setPortStatus(
                        WebServerConnectorPortStatusOrError.ofError(PbException.newInstance("Closing connector failed.", e)));
            } finally {
                isTask.suppressInterruptionEnd();
            }

            if (connector.isStopped()) {
                isTrs.append(getClass(), trsMethod, "Stopping connector successful.");
                connectorHolder.connector()._setPortStatus(
                        WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSED));
            }

            // The connector is removed from the Server whatever the stop outcome; the redirect
            // connector and handler below follow the same rule.
            fixServer.removeConnector(connector);

            if (connectorHolder.getConnectorPair().get().getRedirectConnector().isPresent()) {
                ServerConnector redirectConnector = connectorHolder.getConnectorPair().get().getRedirectConnector().get();
                isTrs.appendFmt(getClass(), trsMethod,
                        "Stopping redirect connector... Name: %s, Host: %s, Port: %d",
                        redirectConnector.getName(), redirectConnector.getHost(), redirectConnector.getPort());
                connectorHolder.connector()._setRedirectPortStatus(
                        WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSING));

                isTask.suppressInterruptionStart();
                try {
                    redirectConnector.stop();
                } catch (Exception e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, "Stopping redirect connector failed.", e);
                    connectorHolder.connector()._setRedirectPortStatus(
                            WebServerConnectorPortStatusOrError.ofError(PbException.newInstance("Closing redirect connector failed.", e)));
                } finally {
                    isTask.suppressInterruptionEnd();
                }

                if (redirectConnector.isStopped()) {
                    isTrs.append(getClass(), trsMethod, "Stopping redirect connector successful.");
                    connectorHolder.connector()._setRedirectPortStatus(
                            WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSED));
                }

                fixServer.removeConnector(redirectConnector);

                PbOptional<ContextHandler> redirectHandler = connectorHolder.getRedirectHandler();
                if (redirectHandler.isPresent()) {
                    isTrs.appendFmt(getClass(), trsMethod,
                            "Stopping redirect handler... Host: %s, From Port:%d, To Port: %d",
                            redirectConnector.getHost(), redirectConnector.getLocalPort(), connector.getLocalPort());
                    isTask.suppressInterruptionStart();
                    try {
                        redirectHandler.get().stop();
                    } catch (Exception e) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, "Stopping redirect handler failed.", e);
                    } finally {
                        isTask.suppressInterruptionEnd();
                    }

                    if (redirectHandler.get().isStopped()) {
                        isTrs.append(getClass(), trsMethod, "Stopping redirect handler successful.");
                    }

                    fixRedirectionHandlers.removeHandler(redirectHandler.get());
                }
            }
        }

        private void addRequestHandlerToServer(ContextHandler contextHandler) {
            final String trsMethod = "addContextHandlerToServer";

            PbArguments.checkNotNull(contextHandler, "contextHandler");
            PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

            // The handler joins fixRequestHandlers before it is started; a start failure is only
            // traced and the handler stays in the collection.
            fixRequestHandlers.addHandler(contextHandler);

            isTrs.appendFmt(getClass(), trsMethod,
                    "Starting context handler... Path: %s", contextHandler.getContextPath());
            isTask.suppressInterruptionStart();
            try {
                contextHandler.start();
            } catch (Exception e) {
                isTrs.appendExceptionNotable(getClass(), trsMethod, "Starting context handler failed.", e);
            } finally {
                isTask.suppressInterruptionEnd();
            }

            if (contextHandler.isStarted()) {
                isTrs.append(getClass(), trsMethod, "Starting context handler successful.");
            }
        }

        private void removeRequestHandlerFromServer(ContextHandler contextHandler) {
            final String trsMethod = "addContextHandlerToServer";

            PbArguments.checkNotNull(contextHandler, "contextHandler");
            PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

            // Handlers not in the collection are skipped, so removing the same handler twice does
            // nothing the second time.
            if (!fixRequestHandlers.contains(contextHandler)) {
                return;
            }

            isTrs.appendFmt(getClass(), trsMethod,
                    "Stopping context handler... Path: %s", contextHandler.getContextPath());
            isTask.suppressInterruptionStart();
            try {
                contextHandler.stop();
            } catch (Exception e) {
                isTrs.appendExceptionNotable(getClass(), trsMethod, "Stopping context handler failed.", e);
            } finally {
                isTask.suppressInterruptionEnd();
            }

            if (contextHandler.isStopped()) {
                isTrs.append(getClass(), trsMethod, "Stopping context handler successful.");
            }

            fixRequestHandlers.removeHandler(contextHandler);
        }

        private void updateVirtualHosts(
                ContextHandler contextHandler,
                PbOptional<WebServerRequestDomainSet> requestDomains,
                PbOptional<PbIdentifierSet> connectorIdentifiers) {
            PbArguments.checkNotNull(contextHandler, "contextHandler");
            PbArguments.checkNotNull(requestDomains, "requestDomains");

            String[] newVirtualHosts = null;

            // With neither domains nor identifiers the virtual hosts become null, which Jetty
            // treats as matching every connector. Otherwise each eligible connector becomes "@"
            // plus its identifier, Jetty's form for selecting a connector by name. Example:
            // connectors A with domains {int} and B with no domain set, handler with domains
            // {ext}: only B's entry.
            if (requestDomains.isPresent() || connectorIdentifiers.isPresent()) {
                ArrayList<String> builder = new ArrayList<>(intConnectorOptionsTable.size());

                for (WebServerConnectorOptions connectorOptions : intConnectorOptionsTable) {
                    if (isAvailableOnConnector(connectorOptions, requestDomains, connectorIdentifiers)) {
                        builder.add("@" + connectorOptions.getIdentifier().toString());
                    }
                }

                if (!builder.isEmpty()) {
                    newVirtualHosts = builder.toArray(new String[builder.size()]);
                } else {
                    // This context handler is not allowed on any connections
                    newVirtualHosts = new String[]{"@Not-allowed-on-any-connector"};
                }
            }

            String[] virtualHosts = contextHandler.getVirtualHosts();
            // deepEquals counts two nulls as equal, so a handler that already matches every
            // connector is left alone and intVirtualHostsUpdated stays false.
            if (!Arrays.deepEquals(newVirtualHosts, virtualHosts)) {
                contextHandler.setVirtualHosts(newVirtualHosts);
                intVirtualHostsUpdated = true;
            }
        }

        private void addResourceHandlerToServer(ContextHandler resourceContextHandler) {
            final String trsMethod = "addResourceHandlerToServer";

            PbArguments.checkNotNull(resourceContextHandler, "resourceContextHandler");
            PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

            // Same order as for path handlers: the handler is added to the list before it is
            // started, and a start failure is only traced.
            fixResourceHandlers.addHandler(resourceContextHandler);

            isTrs.appendFmt(getClass(), trsMethod,
                    "Starting resource handler... Resource base: %s", resourceContextHandler.getResourceBase());
            isTask.suppressInterruptionStart();
            try {
                resourceContextHandler.start();
            } catch (Exception e) {
                isTrs.appendExceptionNotable(getClass(), trsMethod, "Starting resource handler failed.", e);
            } finally {
                isTask.suppressInterruptionEnd();
            }

            if (resourceContextHandler.isStarted()) {
                isTrs.append(getClass(), trsMethod, "Starting resource handler successful.");
            }
        }

        private void removeResourceHandlerFromServer(ContextHandler resourceContextHandler) {
            final String trsMethod = "removeResourceHandlerFromServer";

            PbArguments.checkNotNull(resourceContextHandler, "resourceContextHandler");
            PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

            // Handlers not in the list are skipped; a handler that is present is stopped and then
            // removed whatever the stop outcome.
            if (!fixResourceHandlers.contains(resourceContextHandler)) {
                return;
            }

            isTrs.appendFmt(getClass(), trsMethod,
                    "Stopping resource handler... Resource base: %s", resourceContextHandler.getResourceBase());
            isTask.suppressInterruptionStart();
            try {
                resourceContextHandler.stop();
            } catch (Exception e) {
                isTrs.appendExceptionNotable(getClass(), trsMethod, "Stopping resource handler failed.", e);
            } finally {
                isTask.suppressInterruptionEnd();
            }

            if (resourceContextHandler.isStopped()) {
                isTrs.append(getClass(), trsMethod, "Stopping resource handler successful.");
            }

            fixResourceHandlers.removeHandler(resourceContextHandler);
        }

        /**
         * Jetty error pages built by this handler leave out the message in the title, the servlet
         * name and stack traces.
         */
        private static final class ErrorHandlerImpl extends ErrorHandler {
            public ErrorHandlerImpl() {
                setShowMessageInTitle(false);
                setShowServlet(false);
                setShowStacks(false);
            }
        }
    }
}
