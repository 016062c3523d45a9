/*
 * Runs an embedded Jetty server as an exclusive task and lets other threads reconfigure it while
 * it runs. WebServer is a facade whose methods lock, check for release and forward to Imp. Imp's
 * setters only record the wanted state (options, pending request queue changes) under its monitor
 * and unblock fixUpdateBarrier. The task thread in runImpl links a fixed handler chain, starts
 * Jetty, then loops: it passes the barrier, blocks it again and applies the pending state in a
 * fixed order of steps. The steps that start or stop Jetty parts decide under the monitor and do
 * the starting and stopping outside it. Once interrupted, one last round tears down the dynamic
 * connectors and handlers; Jetty is then stopped, the chain unlinked, and onReleaseImpl later
 * destroys the handlers and releases held references.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.originator.Originator;
import de.galberex.pb.PbAlert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBarrier;
import de.galberex.pb.PbCollections;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbSimpleFutureResultNoThrow;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcObjectMap;
import de.galberex.pb.rc.PbRcObjectSet;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.ExclusiveTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TracingUncaughtExceptionHandler;
import de.galberex.web_server.auth.WebServerAuthAuthenticator;
import de.galberex.web_server.auth.WebServerAuthRequestQueue;
import de.galberex.xzwo.iri.Iri;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.servlet.http.HttpSessionListener;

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
 * Jetty web server.
 */
public final class WebServer extends ExclusiveTaskTemplate implements WebServerRequestQueueRegistrar {
	/**
	 * Sort of the facade object, handed to the template constructor; Imp declares its own SORT.
	 */
	public static final PbRcObjectSort SORT =
			PbRcObjectSort.newInstance(WebServerModule.INSTANCE, WebServer.class);

	//#Instance
	public static WebServer newInstance(CertificateIssuanceTableService certificateIssuanceTableService,
			WebServerOptions options, TraceAnchorFactory traceAnchorFactory) {
		// The local reference to imp is released in finally on every path, so it never outlives
		// this call, whether or not the WebServer constructor throws.
		Imp imp = new Imp(certificateIssuanceTableService, options, traceAnchorFactory);
		try {
			return new WebServer(imp);
		} finally {
			PbRcReferences.cleanup(imp);
		}
	}

	//#Imp
	private WebServer(Imp imp) {
		super(SORT, imp);
	}
		
	//#WebServer
	public WebServerOptions getOptions() {
		// Each public method below takes isMonitor, fails through checkReleased once the object
		// has been released, and forwards to the Imp method of the same name, which repeats the
		// lock and the release check on its own side.
		synchronized (isMonitor) {
			checkReleased();
			return imp().getOptions();		
		}
	}
	
	public void setOptions(WebServerOptions options) {
		synchronized (isMonitor) {
			checkReleased();
			// Unlike the two-argument overload, an actual change of options here clears any
			// originator the Imp held, so connector add and remove events stop being offered to
			// the event queues until an originator is given again.
			imp().setOptions(options);
		}
	}

	public void setOptions(WebServerOptions options, PbOptional<Originator> originator) {
		synchronized (isMonitor) {
			checkReleased();
			imp().setOptions(options, originator);
		}
	}

	public WebServerConnectorMap getConnectors() {
		synchronized (isMonitor) {
			checkReleased();
			// The map carries a reference retained for the caller; the Imp rebuilds it lazily
			// after each change of the connector set.
			return imp().getConnectors();
		}
	}

	public void addConnectorsUpdatedSignalable(PbSignalable updatedSignalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addConnectorsUpdatedSignalable(updatedSignalable);		
		}
	}

	public void removeConnectorsUpdatedSignalable(PbSignalable updatedSignalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeConnectorsUpdatedSignalable(updatedSignalable);		
		}
	}

	public void addConnectorUpdatedEventQueue(WebServerConnectorUpdatedEventQueue updatedEventQueue) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addConnectorUpdatedEventQueue(updatedEventQueue);		
		}
	}
	
	public void removeConnectorUpdatedEventQueue(WebServerConnectorUpdatedEventQueue updatedEventQueue) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeConnectorUpdatedEventQueue(updatedEventQueue);		
		}
	}

	@Override
	public PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods,
			PbOptional<WebServerRequestDomainSet> requestDomains, PbOptional<PbIdentifierSet> connectorIdentifiers,
			WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize) {
		synchronized (isMonitor) {
			checkReleased();
			 // The call only queues the change; the returned future is completed by the task
			 // thread after the registration's context handler has been added to Jetty and its
			 // start attempted.
			 return imp().addRequestQueue(pathSpec, supportedMethods, requestDomains,
						connectorIdentifiers, queue, receiveBufferSize);		
		}
	}

	@Override
	public PbFutureResultNoThrow<PbVoid> removeRequestQueue(String pathSpec) {
		synchronized (isMonitor) {
			checkReleased();
			// Same deferral as addRequestQueue: the future completes after the task thread has
			// stopped and removed the context registered for pathSpec, or found none.
			return imp().removeRequestQueue(pathSpec);		
		}
	}

	public PbRcObjectMap<String, WebServerSession> getSessions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSessions();
		}
	}

	public void addSessionsUpdatedSignalable(PbSignalable updatedSignalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSessionsUpdatedSignalable(updatedSignalable);		
		}
	}

	public void removeSessionsUpdatedSignalable(PbSignalable updatedSignalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSessionsUpdatedSignalable(updatedSignalable);		
		}
	}

	public PbOptional<WebServerSession> getSession(String id) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSession(id);		
		}
	}

	public void addSessionListener(HttpSessionListener httpSessionListener) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSessionListener(httpSessionListener);		
		}
	}

	public void removeSessionListener(HttpSessionListener httpSessionListener) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSessionListener(httpSessionListener);		
		}
	}

	public void setGlobalSessionTimeout(PbDefaultable<PbIntPositive> globalSessionTimeoutMinutes) {
		synchronized (isMonitor) {
			checkReleased();
			// Only the global timeout in the session manager's options changes; the Imp rebuilds
			// the rest from the current options.
			imp().setGlobalSessionTimeout(globalSessionTimeoutMinutes);		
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

	/**
	 * The template stores the implementation under its base type; the constructor always passes an
	 * Imp, so the cast matches.
	 */
	private Imp imp() {
		return (Imp)imp;
	}	
	
	//#Imp
	static final class Imp extends ExclusiveTaskTemplate.Imp {
		/**
		 * Fields are grouped by prefix: fix fields are assigned once in the constructor, int
		 * fields hold pending changes and the state the task loop has applied, ext fields hold
		 * what callers set or read.
		 */
		public static final PbRcObjectSort SORT =
				PbRcObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);

		//===Fix
		private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
		/**
		 * Jetty server built on the tracing thread pool below; only runImpl starts and stops it,
		 * and each helper that attaches or detaches parts asserts that it is started.
		 */
		private final Server fixServer;
		/**
		 * Connection counter shared by the counting handler, the authenticator and each request
		 * queue record.
		 */
		private final WebServerConnectionCounter fixConnectionCounter;
		private final WebServerSessionManager fixSessionManager;
		private final WebServerAuthAuthenticator fixAuthenticator;

		//These handlers have to be destroyed.
		private final ErrorHandlerImpl fixErrorHandler;
		/**
		 * Root handler of Jetty. A Jetty HandlerList hands a request to its children in order
		 * until one marks it handled, so redirect contexts are tried before the main chain.
		 */
		private final HandlerList fixHandlerChainStartHandlers;
		/**
		 * Holds one redirect context per connector record that has one; filled and emptied by the
		 * connector helpers.
		 */
		private final ContextHandlerCollection fixRedirectionHandlers;
		private final WebServerConnectionCounterHandler fixConnectionCounterHandler;
		private final SessionHandler fixSessionHandler;
		private final SecurityHandler fixSecurityHandler;
		private final WebServerTracingHandler fixTracingHandler;
		private final HandlerWrapper fixAuthenticationHandler;
		private final HandlerWrapper fixSessionTimeoutHandler;
		private final WebServerCachingHandler fixCachingHandler;
		/**
		 * End of the chain: the request queue contexts come first, so a registered path spec is
		 * offered a request before the WAR resources.
		 */
		private final HandlerList fixHandlerChainEndHandlers;
		/**
		 * One context handler per registered path spec, added and removed by
		 * processRequestQueueModifications.
		 */
		private final ContextHandlerCollection fixRequestHandlers;
		/**
		 * Holds the WAR context handler; processWebAppUpdate removes the old one before adding a
		 * new one, so it holds at most one.
		 */
		private final HandlerList fixResourceHandlers;

		/**
		 * Wakes the task loop. Setters unblock it; the loop passes it and blocks it again before
		 * reading any pending state, so a change made while a round runs unblocks it anew and
		 * causes one more round rather than being lost. Connector records also signal it when
		 * their connector pair changes.
		 */
		private final PbBarrier fixUpdateBarrier;

		/**
		 * Set while Jetty is stopping and unset afterwards; the authenticator and each request
		 * queue record receive it.
		 */
		private final PbAlert fixShutdownAlert;
		
		//===Int
		private final WebServerConnectorRecordMap.Builder intConnectorRecords;
		/**
		 * The same connectors by identifier, as handed to callers through getConnectors; left
		 * alone when a record is only swapped for a new pair.
		 */
		private final WebServerConnectorMap.Builder intConnectors;

		/**
		 * null means not yet applied, which makes the first round apply the WAR path even when it
		 * is absent; afterwards it holds the last applied value. intWelcomePage follows the same
		 * rule.
		 */
		private PbOptional<String> intAppContextWarPath;
		private PbOptional<WebServerRequestDomainSet> intAppContextRequestDomains;
		/**
		 * Both are non-null only while a WAR path is applied and are cleared together;
		 * onReleaseImpl asserts that the final round left them null.
		 */
		private ResourceHandler intAppContextWarPathResourceHandler;
		private ContextHandler intAppContextWarPathContextHandler;
		private PbOptional<String> intWelcomePage;

		/**
		 * Pending registrations and deregistrations keyed by path spec, so a newer call for a path
		 * takes the place of an older one not yet applied. Emptied by each
		 * processRequestQueueModifications round.
		 */
		private final WebServerRequestQueueModificationMap.Builder intRequestQueueModifications;
		private final WebServerRequestQueueRecordMap.Builder intRequestQueueRecords;

		/**
		 * The connector options table the loop last applied, compared each round against
		 * extOptions.
		 */
		private WebServerConnectorOptionsTable intConnectorOptionsTable;
		/**
		 * True only during a round in which the connector table changed; it sets retryBind and
		 * enables processVirtualHostsUpdate.
		 */
		private boolean intConnectorOptionsTableUpdated;
		/**
		 * Reset at the start of each round and set by updateVirtualHosts when any handler's
		 * virtual hosts change, which makes processVirtualHostsTracing rewrite the trace property.
		 */
		private boolean intVirtualHostsUpdated;
		
		//===Ext
		private WebServerOptions extOptions;
		/**
		 * Present only after setOptions with an originator; connector events carry it, so they are
		 * offered only while it is present.
		 */
		private PbOptional<Originator> extOriginator;
		/**
		 * Snapshot built lazily by getConnectors from intConnectors; set back to null whenever the
		 * connector set changes so the next call builds a fresh one.
		 */
		private WebServerConnectorMap extConnectors;
		/**
		 * Asserted once per connector set change and then replaced with a fresh signal.
		 */
		private PbSignal extConnectorsUpdatedSignal;
		/**
		 * Queues that receive connector added and removed events.
		 */
		private final PbRcObjectSet.Builder<WebServerConnectorUpdatedEventQueue> extConnectorUpdatedEventQueues;

		//#IMPLEMENTATION
		// Name of the application context in the virtual hosts trace.
		private static final String APPLICATION_CONTEXT_WAR_TRS_NAME = "Application" + "-" + "Context" + "-" + "War";

		//#Imp
		private Imp(CertificateIssuanceTableService certificateIssuanceTableService, WebServerOptions options,
				TraceAnchorFactory anchorFactory) {
			super(SORT, WebServer.class, anchorFactory);

			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			fixUpdateBarrier = PbBarrier.newInstance(false);
			fixShutdownAlert = PbAlert.newInstance();

			intConnectorRecords = WebServerConnectorRecordMap.Builder.newInstance();
			intConnectors = WebServerConnectorMap.Builder.newInstance();

			intRequestQueueModifications = WebServerRequestQueueModificationMap.Builder.newInstance();
			intRequestQueueRecords = WebServerRequestQueueRecordMap.Builder.newInstance();

			extOriginator = PbOptional.empty();

			extConnectorsUpdatedSignal = PbSignal.newInstance();
			extConnectorUpdatedEventQueues = PbRcObjectSet.Builder.newInstance();

			// Every Jetty worker thread reports uncaught exceptions through the tracing handler
			// instead of the JVM default.
			ThreadPool threadPool = new QueuedThreadPool() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = super.newThread(runnable);
					thread.setUncaughtExceptionHandler(TracingUncaughtExceptionHandler.getDefaultInstance());
					return thread;
				}
			};

			// Retained for the Imp's lifetime and released last in onReleaseImpl; each connector
			// created later receives it.
			fixCertificateIssuanceTableService = PbRcReferences.retain(certificateIssuanceTableService);
			
			fixServer = new Server(threadPool);
			extOptions = options;
			// Seeded from the initial options so the first round finds the table unchanged:
			// intConnectorOptionsTableUpdated stays false, retryBind is false and
			// processVirtualHostsUpdate does nothing, yet connectors are still created because
			// intConnectorRecords starts empty.
			intConnectorOptionsTable = options.getConnectors();
			intAppContextRequestDomains = options.getAppContext().getRequestDomains();

			// Jetty takes its session ids from this manager, installed on the server before start.
			DefaultSessionIdManager sessionIdManager = new DefaultSessionIdManager(fixServer);
			
			sessionIdManager.setWorkerName(null);
			
			fixServer.setSessionIdManager(sessionIdManager);
			
			fixConnectionCounter = WebServerConnectionCounter.newInstance();

			fixSessionManager = WebServerSessionManager.newInstance(options.getSessionManager());
			
			fixAuthenticator = WebServerAuthAuthenticator.newInstance(fixConnectionCounter, fixShutdownAlert,
					isTrs.parentAnchorFactory());
			
			fixErrorHandler = new ErrorHandlerImpl();
			
			fixHandlerChainStartHandlers = new HandlerList();
			fixRedirectionHandlers = new ContextHandlerCollection();
			fixConnectionCounterHandler = WebServerConnectionCounterHandler.newInstance(
					fixConnectionCounter, isTrs.parentAnchorFactory());
			
			// Taken from the session manager, which also serves getSessions and the session
			// listeners; the wrappers below come from their owners as well, and runImpl links them
			// all.
			fixSessionHandler = fixSessionManager.getSessionHandler();
			fixSecurityHandler = new ConstraintSecurityHandler();
			fixTracingHandler = WebServerTracingHandler.newInstance(isTrs);
			fixAuthenticationHandler = fixAuthenticator.newAuthenticationHandler();
			fixSessionTimeoutHandler = fixSessionManager.newSessionTimeoutHandler();
			fixCachingHandler = WebServerCachingHandler.newInstance(extOptions.getCaching(),
					isTrs.parentAnchorFactory());
			fixHandlerChainEndHandlers = new HandlerList();
			fixRequestHandlers = new ContextHandlerCollection();
			fixResourceHandlers = new HandlerList();

			// Tracing configuration mirrors the options; every setOptions call that changes them
			// updates it again.
			isTrs.setConfiguration(extOptions.store(PbStoreOptions.TRACING_INSTANCE));
		}

	
		//#WebServer
	
		public WebServerOptions getOptions() {
			synchronized (isMonitor) {
				checkReleased();
				return extOptions;
			}
		}
		
		public void setOptions(WebServerOptions options) {
			PbArguments.checkNotNull(options, "options");
			synchronized (isMonitor) {
				checkReleased();

				// Equal options are a no-op: the barrier stays as it is and the current originator
				// is kept.
				if (extOptions.equals(options) == true) {
					return;
				}
				extOptions = options;
				// Options given without an originator drop the held one, so later connector events
				// are not offered.
				extOriginator = PbRcReferences.unset(extOriginator);

				isTrs.setConfiguration(extOptions.store(PbStoreOptions.TRACING_INSTANCE));

				fixUpdateBarrier.unblock();
			}
		}

		public void setOptions(WebServerOptions options, PbOptional<Originator> originator) {
			PbArguments.checkNotNull(options, "options");
			synchronized (isMonitor) {
				checkReleased();

				if (extOptions.equals(options) == true) {
					return;
				}
				extOptions = options;
				// Replaces the held originator with the given one, which may be empty.
				extOriginator = PbRcReferences.copy(extOriginator, originator);

				isTrs.setConfiguration(extOptions.store(PbStoreOptions.TRACING_INSTANCE));

				fixUpdateBarrier.unblock();
			}
		}

		public WebServerConnectorMap getConnectors() {
			synchronized (isMonitor) {
				checkReleased();
				// Built at most once per connector set change; processConnectorsUpdate nulls it
				// when the set changes.
				if (extConnectors == null) {
					extConnectors = intConnectors.build();
				}
				// A separate reference for the caller, apart from the one this field holds and
				// releases in onReleaseImpl.
				return PbRcReferences.retain(extConnectors);
			}
		}

		public void addConnectorsUpdatedSignalable(PbSignalable updatedSignalable) {
			synchronized (isMonitor) {
				checkReleased();
				extConnectorsUpdatedSignal.addSignalable(updatedSignalable);
			}
		}

		public void removeConnectorsUpdatedSignalable(PbSignalable updatedSignalable) {
			synchronized (isMonitor) {
				checkReleased();
				extConnectorsUpdatedSignal.removeSignalable(updatedSignalable);
			}
		}

		public void addConnectorUpdatedEventQueue(WebServerConnectorUpdatedEventQueue updatedEventQueue) {
			synchronized (isMonitor) {
				checkReleased();
				extConnectorUpdatedEventQueues.add(updatedEventQueue);
			}
		}
		
		public void removeConnectorUpdatedEventQueue(WebServerConnectorUpdatedEventQueue updatedEventQueue) {
			synchronized (isMonitor) {
				checkReleased();
				extConnectorUpdatedEventQueues.remove(updatedEventQueue);
			}
		}

		public PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods,
				PbOptional<WebServerRequestDomainSet> requestDomains, PbOptional<PbIdentifierSet> connectorIdentifiers,
				WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize) {
			synchronized (isMonitor) {
				checkReleased();

				WebServerRequestQueueRegistration registration = WebServerRequestQueueRegistration.newInstance(
						pathSpec, supportedMethods, requestDomains, connectorIdentifiers, queue, receiveBufferSize);
				try {
					// Only recorded here; the Jetty context is built on the task thread. An older
					// pending change for the same path spec is replaced.
					intRequestQueueModifications.put(registration.getPathSpec(), registration);

					// Wakes the loop; the future returned below completes in
					// processRequestQueueModifications.
					fixUpdateBarrier.unblock();

					return registration.getResult();
				} finally {
					// The local reference is released on every path, including when put throws.
					PbRcReferences.cleanup(registration);
				}
			}
		}

		public PbFutureResultNoThrow<PbVoid> removeRequestQueue(String pathSpec) {
			synchronized (isMonitor) {
				checkReleased();

				WebServerRequestQueueDeregistration deregistration = WebServerRequestQueueDeregistration.newInstance(
						pathSpec);
				try {
					// A deregistration takes the same slot as a pending registration for that
					// path, so registering and then deregistering one path before a round runs
					// leaves only the deregistration.
					intRequestQueueModifications.put(deregistration.getPathSpec(), deregistration);

					fixUpdateBarrier.unblock();

					return deregistration.getResult();
				} finally {
					PbRcReferences.cleanup(deregistration);
				}
			}
		}

		public PbRcObjectMap<String, WebServerSession> getSessions() {
			synchronized (isMonitor) {
				checkReleased();
				return fixSessionManager.getSessions();
			}
		}

		public void addSessionsUpdatedSignalable(PbSignalable updatedSignalable) {
			synchronized (isMonitor) {
				checkReleased();
				fixSessionManager.addSessionsUpdatedSignalable(updatedSignalable);
			}
		}

		public void removeSessionsUpdatedSignalable(PbSignalable updatedSignalable) {
			synchronized (isMonitor) {
				checkReleased();
				fixSessionManager.removeSessionsUpdatedSignalable(updatedSignalable);
			}
		}

		public PbOptional<WebServerSession> getSession(String id) {
			synchronized (isMonitor) {
				checkReleased();
				return fixSessionManager.getSession(id);
			}
		}

		public void addSessionListener(HttpSessionListener httpSessionListener) {
			synchronized (isMonitor) {
				checkReleased();
				fixSessionManager.addSessionListener(httpSessionListener);
			}
		}

		public void removeSessionListener(HttpSessionListener httpSessionListener) {
			synchronized (isMonitor) {
				checkReleased();
				fixSessionManager.removeSessionListener(httpSessionListener);
			}
		}

		public void setGlobalSessionTimeout(PbDefaultable<PbIntPositive> globalSessionTimeoutMinutes) {
			synchronized (isMonitor) {
				checkReleased();
				// Rebuilds the session manager's options from the current ones with only the
				// timeout changed.
				fixSessionManager.setOptions(
						fixSessionManager.getOptions().newBuilder()
							.setGlobalSessionTimeoutMinutes(globalSessionTimeoutMinutes)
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
		
		//#Task
		@SuppressWarnings("checkstyle:IllegalCatch")
		@Override
		protected void runImpl() {
			// Task body on its own thread. Links the fixed chain: redirect contexts, then the
			// connection counter, session, security, tracing, authentication, session timeout and
			// caching wrappers, ending in the request queue contexts followed by the WAR
			// resources. The loop's steps later attach connectors and contexts to this chain.
			final String TRS_METHOD = "runImpl";
			fixServer.setErrorHandler(fixErrorHandler);
			fixServer.setHandler(fixHandlerChainStartHandlers);

			fixHandlerChainStartHandlers.addHandler(fixRedirectionHandlers);
			fixHandlerChainStartHandlers.addHandler(fixConnectionCounterHandler);
			fixConnectionCounterHandler.setHandler(fixSessionHandler);
			fixSessionHandler.setHandler(fixSecurityHandler);
			fixSecurityHandler.setHandler(fixTracingHandler);
			fixTracingHandler.setHandler(fixAuthenticationHandler);
			fixAuthenticationHandler.setHandler(fixSessionTimeoutHandler);
			fixSessionTimeoutHandler.setHandler(fixCachingHandler);
			fixCachingHandler.setHandler(fixHandlerChainEndHandlers);
			fixHandlerChainEndHandlers.addHandler(fixRequestHandlers);
			fixHandlerChainEndHandlers.addHandler(fixResourceHandlers);
			
			try {
				isTrs.append(getClass(), TRS_METHOD, "Starting Jetty server...");

				try {
					fixServer.start();
				} catch (Exception e) {
					throw PbException.newInstance("Starting Jetty server failed.", e);
				}
				isTrs.append(getClass(), TRS_METHOD, "Starting Jetty server successful.");
				
				// If the thread is already interrupted, the loop body never runs, so Jetty is
				// started and stopped with no connectors.
				boolean halt = Thread.currentThread().isInterrupted();
				while (halt == false) {
					try {
						fixUpdateBarrier.pass();
					} catch (InterruptedException e) {
						// The interrupt is restored so that one last round sees the task as
						// interrupted and tears down the handlers and connectors.
						Thread.currentThread().interrupt();
						halt = true;
					}
					// Blocked again before any state is read: a setter that runs from here on
					// unblocks it, so its change is applied by this round or the next.
					fixUpdateBarrier.block();

					synchronized (isMonitor) {
						// The table is copied out here so every step of the round sees the same
						// table, even if extOptions changes during the round.
						intConnectorOptionsTableUpdated = false;
						if (intConnectorOptionsTable.equals(extOptions.getConnectors()) == false) {
							intConnectorOptionsTable = extOptions.getConnectors();
							intConnectorOptionsTableUpdated = true;
						}
						
						intVirtualHostsUpdated = false;
					}

					// Order matters. The welcome page runs before the WAR update so a new resource
					// handler gets the current page; request queues run before connectors because
					// isOpenPort reads intRequestQueueRecords; virtual hosts are recomputed after
					// connectors; tracing runs last and reads intVirtualHostsUpdated, which any
					// earlier step may set. In the interrupted round the steps holding connectors
					// and handlers take their teardown branch.
					processWelcomePageUpdate();
					processWebAppUpdate();
					processRequestQueueModifications();
					processConnectorsUpdate();
					processVirtualHostsUpdate();
					processVirtualHostsTracing();
				}

				isTrs.append(getClass(), TRS_METHOD, "Stopping Jetty server...");

				// Set for the duration of fixServer.stop so the parts sharing the alert can tell
				// that a shutdown is under way.
				fixShutdownAlert.set();

				// The task is interrupted by this point, so stop and join are bracketed by
				// suppressInterruptionStart and suppressInterruptionEnd, as are all blocking Jetty
				// calls in this class.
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

				// The chain is unlinked in step with the linking above, leaving the handlers
				// detached for onReleaseImpl to destroy.
				fixServer.setErrorHandler(null);
				fixServer.setHandler(null);

				fixHandlerChainStartHandlers.removeHandler(fixRedirectionHandlers);
				fixHandlerChainStartHandlers.removeHandler(fixConnectionCounterHandler);
				fixConnectionCounterHandler.setHandler(null);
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
					fixServer.join();
				} catch (InterruptedException e) {
					new AssertionError("Jetty server join was unexpectedly interrupted.", e);
				} finally {
					isTask.suppressInterruptionEnd();
				}
				
				isTrs.append(getClass(), TRS_METHOD, "Stopping Jetty server successful.");
			} catch (PbException e) {
				synchronized (isMonitor) {
					isTrs.setNotable();
					isTrs.appendException(getClass(), TRS_METHOD, e.getMessage(), e);
				}
			} finally {
				haltTask();
			}
		}
		
		//#ClosingEverything
		@Override
		protected void onReleaseImpl() {
			// Releases held references, asserts that the final round cleared the WAR handlers,
			// destroys each handler and then the server, and releases the certificate service
			// last.
			PbRcReferences.cleanup(fixSessionManager);
			PbRcReferences.cleanup(fixAuthenticator);
			PbRcReferences.cleanup(fixConnectionCounter);
			PbRcReferences.cleanup(intConnectorRecords);
			PbRcReferences.cleanup(intConnectors);
			PbRcReferences.cleanup(intRequestQueueModifications);
			PbRcReferences.cleanup(intRequestQueueRecords);
			PbRcReferences.cleanup(extOriginator);
			PbRcReferences.cleanupNullable(extConnectors);
			PbRcReferences.cleanup(extConnectorUpdatedEventQueues);
			PbAsserts.assertNull(intAppContextWarPathResourceHandler, "intAppContextWarPathResourceHandler");
			PbAsserts.assertNull(intAppContextWarPathContextHandler, "intAppContextWarPathContextHandler");
			fixHandlerChainStartHandlers.destroy();
			fixRedirectionHandlers.destroy();
			fixConnectionCounterHandler.destroy();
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
			
			PbRcReferences.cleanup(fixCertificateIssuanceTableService);
		}
	
		//#IMPLEMENTATION
		private void processWelcomePageUpdate() {
			// Applies the welcome page only on the first round or when it differs from the last
			// applied value; if no WAR handler exists yet, processWebAppUpdate uses intWelcomePage
			// when it creates one.
			synchronized (isMonitor) {
				if (isTask.isInterrupted() == false
						&& (intWelcomePage == null || intWelcomePage.equals(extOptions.getWelcomePage()) == false)) {
					intWelcomePage = extOptions.getWelcomePage();
					
					if (intAppContextWarPathResourceHandler != null) {
						if (intWelcomePage.isPresent() == true) {
							// A single-entry array when present, an empty array when absent, so a
							// removed welcome page also clears Jetty's list.
							intAppContextWarPathResourceHandler.setWelcomeFiles(new String[] {intWelcomePage.get() });
						} else {
							intAppContextWarPathResourceHandler.setWelcomeFiles(new String[0]);
						}
					}
				}
			}
		}

		/**
		 * Decides under the monitor what to remove and add, then stops and starts the WAR context
		 * outside it. A WAR path change always replaces the context, first removing and destroying
		 * the old one; in the interrupted round the current context is removed and nothing is
		 * added.
		 */
		private void processWebAppUpdate() {
			ContextHandler appContextWarPathContextHandlerToRemove = null;
			ContextHandler appContextWarPathContextHandlerToAdd = null;

			synchronized (isMonitor) {
				if (isTask.isInterrupted() == false) {
					// A changed domain set alone only recomputes the virtual hosts of the existing
					// context.
					if (intAppContextRequestDomains.equals(extOptions.getAppContext().getRequestDomains()) == false) {
						intAppContextRequestDomains = extOptions.getAppContext().getRequestDomains();

						if (intAppContextWarPathContextHandler != null) {
							updateVirtualHosts(intAppContextWarPathContextHandler, intAppContextRequestDomains,
									PbOptional.empty());
						}
					}
	
					// Also taken on the first round, while intAppContextWarPath is still null.
					if (intAppContextWarPath == null || intAppContextWarPath.equals(extOptions.getAppContext().getWarPath())
							== false) {
						intAppContextWarPath = extOptions.getAppContext().getWarPath();
			
						if (intAppContextWarPath.isPresent() == true) {
							isTrs.setProperty("appContextWarPath", intAppContextWarPath.get());
						} else {
							isTrs.delProperty("appContextWarPath");
						}
			
						if (intAppContextWarPathContextHandler != null) {
							appContextWarPathContextHandlerToRemove = intAppContextWarPathContextHandler;
							intAppContextWarPathContextHandler = null;
							intAppContextWarPathResourceHandler = null;
						}
						
						if (intAppContextWarPath.isPresent() == true) {
							// Serves files from the WAR path with directory access and listings
							// turned off.
							intAppContextWarPathResourceHandler = new ResourceHandler();
							intAppContextWarPathResourceHandler.setResourceBase(intAppContextWarPath.get());
							intAppContextWarPathResourceHandler.setDirAllowed(false);
							intAppContextWarPathResourceHandler.setDirectoriesListed(false);
	
							if (intWelcomePage != null) {
								if (intWelcomePage.isPresent() == true) {
									intAppContextWarPathResourceHandler.setWelcomeFiles(new String[] {intWelcomePage.get() });
								} else {
									intAppContextWarPathResourceHandler.setWelcomeFiles(new String[0]);
								}
							}
	
							// Mounted at the root path; its virtual hosts come from the app
							// context domains only, with no connector identifier restriction.
							intAppContextWarPathContextHandler = new ContextHandler("/");
							intAppContextWarPathContextHandler.setHandler(intAppContextWarPathResourceHandler);
	
							updateVirtualHosts(intAppContextWarPathContextHandler, intAppContextRequestDomains,
									PbOptional.empty());
							
							appContextWarPathContextHandlerToAdd = intAppContextWarPathContextHandler;
						}
					}
				} else {
					if (intAppContextWarPathContextHandler != null) {
						appContextWarPathContextHandlerToRemove = intAppContextWarPathContextHandler;
						intAppContextWarPathContextHandler = null;
						intAppContextWarPathResourceHandler = null;
					}
				}
			}

			// The old context is removed before the new one is added and started.
			if (appContextWarPathContextHandlerToRemove != null) {
				removeResourceHandlerFromServer(appContextWarPathContextHandlerToRemove);
				appContextWarPathContextHandlerToRemove.destroy();
			}
			if (appContextWarPathContextHandlerToAdd != null) {
				addResourceHandlerToServer(appContextWarPathContextHandlerToAdd);
			}
		}

		/**
		 * Two phases. Under the monitor it retires records whose identifier left the table,
		 * applies options to the remaining connectors, creates connectors for new identifiers, and
		 * collects records to detach and to attach. Outside the monitor it detaches first and then
		 * attaches, so old pairs are stopped before new ones are started.
		 */
		@SuppressWarnings("checkstyle:MethodLength")
		private void processConnectorsUpdate() {
			WebServerConnectorRecordSet.Builder connectorRecordsToRemove = WebServerConnectorRecordSet.Builder.newInstance();
			WebServerConnectorRecordSet.Builder connectorRecordsToAdd = WebServerConnectorRecordSet.Builder.newInstance();
			boolean connectorsUpdated = false;
			try {
				synchronized (isMonitor) {
					if (isTask.isInterrupted() == false) {
						Iterator<PbRcBaseObjectMap.Entry<PbIdentifier, WebServerConnectorRecord>> it =
								intConnectorRecords.entrySet().iterator();
						while (it.hasNext() == true) {
							PbRcBaseObjectMap.Entry<PbIdentifier, WebServerConnectorRecord> entry = it.next();
							
							PbIdentifier identifier = entry.getKey();
							WebServerConnectorRecord record = entry.value();
							
							// Identifier no longer configured: the record stops waking the loop,
							// its connector leaves intConnectors, and a REMOVED event goes out if
							// an originator is set and the connector has a URL.
							if (intConnectorOptionsTable.containsKey(identifier) == false) {
								record.removeConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
								connectorRecordsToRemove.add(record);
	
								if (extOriginator.isPresent() == true) {
									PbOptional<Iri> url = record.connector().getUrl();
									if (url.isPresent() == true) {
										offerConnectorUpdatedEventToQueues(WebServerConnectorUpdatedEvent.Type.REMOVED,
												url.get(), extOriginator.get());
									}
								}
			
								// Removal goes through the iterator because the map is being
								// iterated.
								it.remove();
								intConnectors.remove(identifier);
								connectorsUpdated = true;
							}
						}
						
						// Binding is retried only in rounds where the connector table changed.
						boolean retryBind = intConnectorOptionsTableUpdated;
						
						for (WebServerConnectorOptions connectorOptions : intConnectorOptionsTable) {
							PbOptional<WebServerConnectorRecord> recordOrNone = intConnectorRecords.get(
									connectorOptions.getIdentifier());
							try {
								if (recordOrNone.isPresent() == true) {
									recordOrNone.get().connector().setOptions(connectorOptions);
									// isOpenPort decides whether the port should be open now:
									// always for connectors not opened on demand, otherwise only
									// if a registered queue is available through this connector.
									recordOrNone.get().connector()._setContext(isOpenPort(connectorOptions), retryBind);

									// A changed connector pair is swapped: the old record is
									// queued for detaching and a new record for the same connector
									// is queued for attaching. The connector itself stays, so
									// connectorsUpdated is not set and the callers' snapshot stays
									// valid.
									if (recordOrNone.get().isConnectorPairUpdated() == true) {
										recordOrNone.get().removeConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
										connectorRecordsToRemove.add(recordOrNone.get());
										
										WebServerConnectorRecord newRecord = WebServerConnectorRecord.newInstance(isTrs,
												recordOrNone.get().connector());
										try {
											intConnectorRecords.put(connectorOptions.getIdentifier(), newRecord);
											newRecord.addConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
											connectorRecordsToAdd.add(newRecord);
										} finally {
											PbRcReferences.cleanup(newRecord);
										}
									}
								} else {
									// Unknown identifier: a new connector and record are created;
									// the ADDED event uses the connector's URL when it has one.
									WebServerConnector newConnector = WebServerConnector.newInstance(
											connectorOptions.getIdentifier(), fixServer, fixCertificateIssuanceTableService,
											connectorOptions, isOpenPort(connectorOptions), isTrs.parentAnchorFactory());
									try {
										WebServerConnectorRecord newRecord = WebServerConnectorRecord.newInstance(isTrs,
												newConnector);
										try {
											intConnectorRecords.put(newConnector.getIdentifier(), newRecord);
											intConnectors.put(newConnector.getIdentifier(), newConnector);
											connectorsUpdated = true;
											newRecord.addConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
											connectorRecordsToAdd.add(newRecord);
										} finally {
											PbRcReferences.cleanup(newRecord);
										}
										
										if (extOriginator.isPresent() == true) {
											PbOptional<Iri> url = newConnector.getUrl();
											if (url.isPresent() == true) {
												offerConnectorUpdatedEventToQueues(WebServerConnectorUpdatedEvent.Type.ADDED,
														url.get(), extOriginator.get());
											}						
										}
									} finally {
										PbRcReferences.cleanup(newConnector);
									}
								}
							} finally {
								// recordOrNone holds a reference from get, released after each
								// entry.
								PbRcReferences.cleanup(recordOrNone);
							}
						}
					} else {
						// Interrupted round: every record is queued for detaching and
						// intConnectors is emptied, so the final connector snapshot is empty.
						for (WebServerConnectorRecord record : intConnectorRecords.values()) {
							record.removeConnectorPairUpdatedSignalable(fixUpdateBarrier.asSignalable());
							connectorRecordsToRemove.add(record);
						}
						intConnectors.clear();
						connectorsUpdated = true;
					}

					// The callers' snapshot is dropped and the signal fires once; listeners added
					// later attach to the new signal.
					if (connectorsUpdated == true) {
						extConnectors = PbRcReferences.unsetNullable(extConnectors);
			
						extConnectorsUpdatedSignal.setAsserted();
						extConnectorsUpdatedSignal = PbSignal.newInstance();
					}
				}

				// Detaching before attaching, outside the monitor, since starting and stopping
				// connectors can block.
				for (WebServerConnectorRecord record : connectorRecordsToRemove) {
					removeConnectorRecordFromServer(record);
				}
				for (WebServerConnectorRecord record : connectorRecordsToAdd) {
					addConnectorRecordToServer(record);
				}
			} finally {
				PbRcReferences.cleanup(connectorRecordsToRemove);
				PbRcReferences.cleanup(connectorRecordsToAdd);
			}
		}
		
		/**
		 * Applies pending request queue changes. Under the monitor each registration becomes a
		 * record with its virtual hosts set and replaces any record for its path; each
		 * deregistration removes one. Outside the monitor it stops old contexts, starts new ones,
		 * then completes the futures. Example: a path registered in one round and again in a later
		 * round yields, in the later round, the stop of the first context and then the start of
		 * the second.
		 */
		private void processRequestQueueModifications() {
			WebServerRequestQueueRecordSet.Builder requestQueueRecordsToRemove = WebServerRequestQueueRecordSet.Builder.newInstance();
			WebServerRequestQueueRecordSet.Builder requestQueueRecordsToAdd = WebServerRequestQueueRecordSet.Builder.newInstance();
			// Sized for the pending count; each future is collected before its change is applied.
			ArrayList<PbSimpleFutureResultNoThrow<PbVoid>> resultsToSet = new ArrayList<>(intRequestQueueModifications.size());
			try {
				synchronized (isMonitor) {
					if (isTask.isInterrupted() == false) {
						for (WebServerRequestQueueModification modification : intRequestQueueModifications.values()) {
							resultsToSet.add(modification.getResult());
			
							if (modification instanceof WebServerRequestQueueRegistration) {
								WebServerRequestQueueRegistration registration = (WebServerRequestQueueRegistration)modification;
		
								WebServerRequestQueueRecord record = WebServerRequestQueueRecord.newInstance(
										registration.getPathSpec(), registration.getSupportedMethods(), registration.getRequestDomains(),
										registration.getConnectorIdentifiers(), registration.queue(),
										registration.getReceiveBufferSize(), fixConnectionCounter, fixShutdownAlert);
								try {
									updateVirtualHosts(record.getRequestHandler(), record.getRequestDomains(),
											record.getConnectorIdentifiers());
									
									// putAndGet hands back the replaced record, if any, so its
									// context can be stopped.
									PbOptional<WebServerRequestQueueRecord> oldRecord = intRequestQueueRecords.putAndGet(record.getPathSpec(), record);
									try {
										if (oldRecord.isPresent() == true) {
											requestQueueRecordsToRemove.add(oldRecord.get());
										}
									} finally {
										PbRcReferences.cleanup(oldRecord);						
									}
		
									requestQueueRecordsToAdd.add(record);
								} finally {
									PbRcReferences.cleanup(record);
								}
							} else if (modification instanceof WebServerRequestQueueDeregistration) {
								WebServerRequestQueueDeregistration deregistration =
										(WebServerRequestQueueDeregistration)modification;
		
								PbOptional<WebServerRequestQueueRecord> record = intRequestQueueRecords.removeAndGet(
										deregistration.getPathSpec());
								try {
									if (record.isPresent() == true) {
										requestQueueRecordsToRemove.add(record.get());
									}
								} finally {
									PbRcReferences.cleanup(record);
								}
							} else {
								// Only registrations and deregistrations are ever put into the
								// pending map.
								throw new PbUnreachableCodeError();
							}
						}
						// Emptied while still holding the monitor, so a change queued after this
						// point waits for the next round.
						intRequestQueueModifications.clear();
					} else {
						// Interrupted round: every registered context is queued for stopping and
						// pending changes are dropped.
						for (WebServerRequestQueueRecord record : intRequestQueueRecords.values()) {
							requestQueueRecordsToRemove.add(record);
						}

						intRequestQueueRecords.clear();
						intRequestQueueModifications.clear();
					}
				}
	
				// Removal runs first, so a replaced path's old context leaves the collection
				// before the new one joins.
				for (WebServerRequestQueueRecord record : requestQueueRecordsToRemove) {
					removeRequestHandlerFromServer(record.getRequestHandler());
				}
				for (WebServerRequestQueueRecord record : requestQueueRecordsToAdd) {
					addRequestHandlerToServer(record.getRequestHandler());
				}
	
				// Futures complete only after the Jetty changes, so a caller waiting on one finds
				// the context in place; a failed start is only traced.
				for (PbSimpleFutureResultNoThrow<PbVoid> result : resultsToSet) {
					result.set(PbVoid.getInstance());
				}
			} finally {
				PbRcReferences.cleanup(requestQueueRecordsToRemove);
				PbRcReferences.cleanup(requestQueueRecordsToAdd);
			}
		}

		/**
		 * Runs only in a round where the connector table changed, since the connectors a context
		 * can be reached through depend on that table; it recomputes virtual hosts for every
		 * request queue context and the WAR context.
		 */
		private void processVirtualHostsUpdate() {
			synchronized (isMonitor) {
				if (isTask.isInterrupted() == false
						&& intConnectorOptionsTableUpdated == true) {
					for (WebServerRequestQueueRecord record : intRequestQueueRecords.values()) {
						updateVirtualHosts(record.getRequestHandler(), record.getRequestDomains(),
								record.getConnectorIdentifiers());
					}

					if (intAppContextWarPathContextHandler != null) {
						updateVirtualHosts(intAppContextWarPathContextHandler, intAppContextRequestDomains,
								PbOptional.empty());
					}
				}				
			}
		}

		private void processVirtualHostsTracing() {
			synchronized (isMonitor) {
				if (isTask.isInterrupted() == false
						&& intVirtualHostsUpdated == true) {
					PbStringList.Builder builder = PbStringList.Builder.newInstance(intRequestQueueRecords.size() + 1);

					for (WebServerRequestQueueRecord record : intRequestQueueRecords.values()) {
			             StringBuilder sb = new StringBuilder();
			             sb.append(record.getPathSpec());
			             sb.append(": ");
			             sb.append(Arrays.toString(record.getRequestHandler().getVirtualHosts()));
			             if (record.getRequestDomains().isPresent() == true) {
			            	 sb.append(" (");
			            	 sb.append(PbCollections.toString(record.getRequestDomains().get(), ", "));
			            	 sb.append(")");
			             }
			             builder.add(sb.toString());
					}

					if (intAppContextWarPathContextHandler != null) {
			             StringBuilder sb = new StringBuilder();
			             sb.append(APPLICATION_CONTEXT_WAR_TRS_NAME);
			             sb.append(": ");
			             sb.append(Arrays.toString(intAppContextWarPathContextHandler.getVirtualHosts()));
			             if (intAppContextRequestDomains.isPresent() == true) {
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
		 * With open-port-on-demand off the port is always open. With it on, the port opens only if
		 * some registered request queue is available on this connector. Example: an on-demand
		 * connector with no registered queues gives false; once a queue with no domains and no
		 * connector identifiers is registered, it gives true unless the connector's domain set is
		 * present and empty.
		 */
		private boolean isOpenPort(WebServerConnectorOptions connectorOptions) {
			PbArguments.checkNotNull(connectorOptions, "connectorOptions");

			if (connectorOptions.isOpenPortOnDemand() == false) {
				return true;
			}
			
			for (WebServerRequestQueueRecord requestQueueRecord : intRequestQueueRecords.values()) {
				if (isAvailableOnConnector(
						connectorOptions,
						requestQueueRecord.getRequestDomains(),
						requestQueueRecord.getConnectorIdentifiers())) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Decides whether a handler with these domains and connector identifiers is reachable on
		 * one connector. An identifier set lacking this connector rules it out. With domains, the
		 * result is true if at least one domain is accepted by the connector, a connector without
		 * a domain set accepting any; an empty domain set gives false. Without domains, only a
		 * connector whose domain set is present and empty rules it out. Example: domains {a, b} on
		 * a connector with {b} gives true, on one with {c} false.
		 */
		private boolean isAvailableOnConnector(WebServerConnectorOptions connectorOptions,
				PbOptional<WebServerRequestDomainSet> requestDomains, PbOptional<PbIdentifierSet> connectorIdentifiers) {
			PbArguments.checkNotNull(connectorOptions, "connectorOptions");
			PbArguments.checkNotNull(requestDomains, "requestDomains");
			PbArguments.checkNotNull(connectorIdentifiers, "connectorIdentifiers");

			if (connectorIdentifiers.isPresent() == true
					&& connectorIdentifiers.get()
							.contains(connectorOptions.getIdentifier()) == false) {
				return false;
			}
			
			if (requestDomains.isPresent() == true) {
				for (WebServerRequestDomain requestDomain : requestDomains.get()) {
					if (connectorOptions.getRequestDomains().isPresent() == true
							&& connectorOptions.getRequestDomains()
									.get()
									.contains(requestDomain) == false) {
						continue;
					}
					return true;
				}
				
				return false;
			} else {
				if (connectorOptions.getRequestDomains().isPresent() == true
						&& connectorOptions.getRequestDomains().get().isEmpty() == true) {
					return false;
				}
				return true;
			}
		}

		private void offerConnectorUpdatedEventToQueues(WebServerConnectorUpdatedEvent.Type type, Iri url,
				Originator originator) {
			// No event is built when no queue is registered.
			if (extConnectorUpdatedEventQueues.isEmpty() == true) {
				return;
			}

			// One event instance is offered to every queue; the local reference is released
			// afterwards.
			WebServerConnectorUpdatedEvent event = WebServerConnectorUpdatedEvent.newInstance(type, url, originator);
			try {
				for (WebServerConnectorUpdatedEventQueue queue : extConnectorUpdatedEventQueues) {
					queue.offer(event);
				}
			} finally {
				PbRcReferences.cleanup(event);
			}
		}

		//#Helper
		@SuppressWarnings("checkstyle:MethodLength")
		private void addConnectorRecordToServer(WebServerConnectorRecord connectorRecord) {
			// Attaches a record's connectors to the running server and tracks their status:
			// OPENING before start, OPEN only if the connector reports started, an error status if
			// start threw. A redirect connector is handled the same way, followed by its redirect
			// context in fixRedirectionHandlers.
			final String TRS_METHOD = "addConnectorRecordToServer";

			PbArguments.checkNotNull(connectorRecord, "connectorRecord");

			PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

			// Record without a pair: the pair's exception becomes the status of both ports and
			// nothing is attached.
			if (connectorRecord.getConnectorPair().isPresent() == false) {
				connectorRecord.connector()._setPortStatus(
						WebServerConnectorPortStatusOrError.ofError(connectorRecord.getConnectorPair().getException()));
				connectorRecord.connector()._setRedirectPortStatus(
						WebServerConnectorPortStatusOrError.ofError(connectorRecord.getConnectorPair().getException()));
				return;
			}
			
			ServerConnector connector =
					((WebServerJettyConnectorPair)connectorRecord.getConnectorPair().get()).getConnector();
			
			fixServer.addConnector(connector);
			isTrs.appendFmt(getClass(), TRS_METHOD, "Starting connector... Name: %s, Host: %s, Port: %d",
					connector.getName(), connector.getHost(), connector.getPort());
			connectorRecord.connector()._setPortStatus(WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.OPENING));
			isTask.suppressInterruptionStart();
			try {
				connector.start();
			} catch (Exception e) {
				isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Starting connector failed.", e);
				PbException exception;
				// An IOException caused by a BindException becomes
				// WebServerConnectorBindException, so a port already in use can be told apart from
				// other start failures.
				if (e instanceof IOException && e.getCause() instanceof BindException) {
					exception = new WebServerConnectorBindException(e);
				} else {
					exception = PbException.newInstance("Opening connector failed.", e);
				}
				connectorRecord.connector()._setPortStatus(WebServerConnectorPortStatusOrError.ofError(exception));
			} finally {
				isTask.suppressInterruptionEnd();
			}
			// Checked after the try, so OPEN is set only when start succeeded.
			if (connector.isStarted() == true) {
				isTrs.append(getClass(), TRS_METHOD, "Starting connector successful.");
				connectorRecord.connector()._setPortStatus(WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.OPEN));
			}

			if (((WebServerJettyConnectorPair)connectorRecord.getConnectorPair().get()).getRedirectConnector().isPresent()
					== true) {
				ServerConnector redirectConnector = 
					((WebServerJettyConnectorPair)connectorRecord.getConnectorPair().get()).getRedirectConnector().get();

				fixServer.addConnector(redirectConnector);
				isTrs.appendFmt(getClass(), TRS_METHOD, "Starting redirect connector... Name: %s, Host: %s, Port: %d",
						redirectConnector.getName(), redirectConnector.getHost(), redirectConnector.getPort());
				connectorRecord.connector()._setRedirectPortStatus(
						WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.OPENING));
				isTask.suppressInterruptionStart();
				try {
					redirectConnector.start();
				} catch (Exception e) {
					isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Starting redirect connector failed.", e);
					PbException exception;
					if (e instanceof IOException && e.getCause() instanceof BindException) {
						exception = new WebServerConnectorBindException(e);
					} else {
						exception = PbException.newInstance("Opening redirect connector failed.", e);
					}
					connectorRecord.connector()._setRedirectPortStatus(WebServerConnectorPortStatusOrError.ofError(exception));
				} finally {
					isTask.suppressInterruptionEnd();
				}
				if (redirectConnector.isStarted() == true) {
					isTrs.append(getClass(), TRS_METHOD, "Starting redirect connector successful.");
					connectorRecord.connector()._setRedirectPortStatus(WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.OPEN));
				}

				PbOptional<ContextHandler> redirectHandler = connectorRecord.getRedirectHandler();
				if (redirectHandler.isPresent() == true) {
					fixRedirectionHandlers.addHandler(redirectHandler.get());
					// The trace shows the local ports the redirect goes from and to.
					isTrs.appendFmt(getClass(), TRS_METHOD, "Starting redirect handler... Host: %s, From Port:%d, To Port: %d",
							redirectConnector.getHost(), redirectConnector.getLocalPort(), connector.getLocalPort());
					isTask.suppressInterruptionStart();
					try {
						redirectHandler.get().start();
					} catch (Exception e) {
						isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Starting redirect handler failed.", e);
					} finally {
						isTask.suppressInterruptionEnd();
					}
					if (redirectHandler.get().isStarted() == true) {
						isTrs.append(getClass(), TRS_METHOD, "Starting redirect handler successful.");
					}
				}
			}
		}

		/**
		 * Counterpart of addConnectorRecordToServer: CLOSING before stop, CLOSED only if the
		 * connector reports stopped, an error status if stop threw, and the connector leaves the
		 * server in every case; then the same for the redirect connector and its context.
		 */
		private void removeConnectorRecordFromServer(WebServerConnectorRecord connectorRecord) {
			final String TRS_METHOD = "removeConnectorRecordFromServer";

			PbArguments.checkNotNull(connectorRecord, "connectorRecord");

			PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

			// Such a record was never attached, so only its statuses are refreshed.
			if (connectorRecord.getConnectorPair().isPresent() == false) {
				connectorRecord.connector()._setPortStatus(
						WebServerConnectorPortStatusOrError.ofError(connectorRecord.getConnectorPair().getException()));
				connectorRecord.connector()._setRedirectPortStatus(
						WebServerConnectorPortStatusOrError.ofError(connectorRecord.getConnectorPair().getException()));
				return;
			}
			
			ServerConnector connector =
					((WebServerJettyConnectorPair)connectorRecord.getConnectorPair().get()).getConnector();

			isTrs.appendFmt(getClass(), TRS_METHOD, "Stopping connector... Name: %s, Host: %s, Port: %d",
					connector.getName(), connector.getHost(), connector.getPort());
			connectorRecord.connector()._setPortStatus(WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSING));
			isTask.suppressInterruptionStart();
			try {
				connector.stop();
			} catch (Exception e) {
				isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Stopping connector failed.", e);
				connectorRecord.connector()._setPortStatus(
						WebServerConnectorPortStatusOrError.ofError(
								PbException.newInstance("Closing connector failed.", e)));
			} finally {
				isTask.suppressInterruptionEnd();
			}
			if (connector.isStopped() == true) {
				isTrs.append(getClass(), TRS_METHOD, "Stopping connector successful.");
				connectorRecord.connector()._setPortStatus(WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSED));
			}
			fixServer.removeConnector(connector);

			if (((WebServerJettyConnectorPair)connectorRecord.getConnectorPair().get()).getRedirectConnector().isPresent()
					== true) {
				ServerConnector redirectConnector = 
						((WebServerJettyConnectorPair)connectorRecord.getConnectorPair().get()).getRedirectConnector().get();

				isTrs.appendFmt(getClass(), TRS_METHOD, "Stopping redirect connector... Name: %s, Host: %s, Port: %d",
						redirectConnector.getName(), redirectConnector.getHost(), redirectConnector.getPort());
				connectorRecord.connector()._setRedirectPortStatus(
						WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSING));
				isTask.suppressInterruptionStart();
				try {
					redirectConnector.stop();
				} catch (Exception e) {
					isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Stopping redirect connector failed.", e);
					connectorRecord.connector()._setRedirectPortStatus(
							WebServerConnectorPortStatusOrError.ofError(
									PbException.newInstance("Closing redirect connector failed.", e)));
				} finally {
					isTask.suppressInterruptionEnd();
				}
				if (redirectConnector.isStopped() == true) {
					isTrs.append(getClass(), TRS_METHOD, "Stopping redirect connector successful.");
					connectorRecord.connector()._setRedirectPortStatus(WebServerConnectorPortStatusOrError.of(WebServerConnectorPortStatus.CLOSED));
				}

				fixServer.removeConnector(redirectConnector);

				PbOptional<ContextHandler> redirectHandler = connectorRecord.getRedirectHandler();
				if (redirectHandler.isPresent() == true) {
					isTrs.appendFmt(getClass(), TRS_METHOD, "Stopping redirect handler... Host: %s, From Port:%d, To Port: %d",
							redirectConnector.getHost(), redirectConnector.getLocalPort(), connector.getLocalPort());
					isTask.suppressInterruptionStart();
					try {
						redirectHandler.get().stop();
					} catch (Exception e) {
						isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Stopping redirect handler failed.", e);
					} finally {
						isTask.suppressInterruptionEnd();
					}
					if (redirectHandler.get().isStopped() == true) {
						isTrs.append(getClass(), TRS_METHOD, "Stopping redirect handler successful.");
					}

					fixRedirectionHandlers.removeHandler(redirectHandler.get());
				}
			}
		}

		/**
		 * Adds the context to fixRequestHandlers before starting it; a failed start is traced as
		 * notable and not reported further.
		 */
		private void addRequestHandlerToServer(ContextHandler contextHandler) {
			final String TRS_METHOD = "addContextHandlerToServer";

			PbArguments.checkNotNull(contextHandler, "contextHandler");

			PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

			fixRequestHandlers.addHandler(contextHandler);
			isTrs.appendFmt(getClass(), TRS_METHOD, "Starting context handler... Path: %s", contextHandler.getContextPath());
			isTask.suppressInterruptionStart();
			try {
				contextHandler.start();
			} catch (Exception e) {
				isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Starting context handler failed.", e);
			} finally {
				isTask.suppressInterruptionEnd();
			}
			if (contextHandler.isStarted() == true) {
				isTrs.append(getClass(), TRS_METHOD, "Starting context handler successful.");
			}
		}

		private void removeRequestHandlerFromServer(ContextHandler contextHandler) {
			final String TRS_METHOD = "addContextHandlerToServer";

			PbArguments.checkNotNull(contextHandler, "contextHandler");

			PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");
			
			// Contexts not in the collection are skipped, so removing a record whose context was
			// never added does nothing.
			if (fixRequestHandlers.contains(contextHandler) == false) {
				return;
			}

			isTrs.appendFmt(getClass(), TRS_METHOD, "Stopping context handler... Path: %s",
					contextHandler.getContextPath());
			isTask.suppressInterruptionStart();
			try {
				contextHandler.stop();
			} catch (Exception e) {
				isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Stopping context handler failed.", e);
			} finally {
				isTask.suppressInterruptionEnd();
			}
			if (contextHandler.isStopped() == true) {
				isTrs.append(getClass(), TRS_METHOD, "Stopping context handler successful.");
			}
			fixRequestHandlers.removeHandler(contextHandler);
		}

		private void updateVirtualHosts(ContextHandler contextHandler,
				PbOptional<WebServerRequestDomainSet> requestDomains, PbOptional<PbIdentifierSet> connectorIdentifiers) {
			PbArguments.checkNotNull(contextHandler, "contextHandler");
			PbArguments.checkNotNull(requestDomains, "requestDomains");

			String[] newVirtualHosts = null;
			if (requestDomains.isPresent() == true
					|| connectorIdentifiers.isPresent() == true) {
				ArrayList<String> builder = new ArrayList<String>(intConnectorOptionsTable.size());
				for (WebServerConnectorOptions connectorOptions : intConnectorOptionsTable) {
					if (isAvailableOnConnector(connectorOptions, requestDomains, connectorIdentifiers) == true) {
						builder.add("@" + connectorOptions.getIdentifier().toString());
					}
				}
				if (builder.isEmpty() == false) {
					newVirtualHosts = builder.toArray(new String[builder.size()]);
				} else {
					// Handler is not available on any connector, assign something non-resolvable.
					newVirtualHosts = new String[] { "@Not-allowed-on-any-connector" };
				}
			}
			
			String[] virtualHosts = contextHandler.getVirtualHosts();
			// deepEquals handles null on either side; hosts are set and intVirtualHostsUpdated
			// raised only on a real change, leaving the trace untouched otherwise.
			if (Arrays.deepEquals(newVirtualHosts, virtualHosts) == false) {
				contextHandler.setVirtualHosts(newVirtualHosts);
				intVirtualHostsUpdated = true;
			}
		}

		/**
		 * Adds the WAR context to fixResourceHandlers and starts it; a start failure is only
		 * traced.
		 */
		private void addResourceHandlerToServer(ContextHandler resourceContextHandler) {
			final String TRS_METHOD = "addResourceHandlerToServer";

			PbArguments.checkNotNull(resourceContextHandler, "resourceContextHandler");

			PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");

			fixResourceHandlers.addHandler(resourceContextHandler);
			isTrs.appendFmt(getClass(), TRS_METHOD, "Starting resource handler... Resource base: %s",
					resourceContextHandler.getResourceBase());
			isTask.suppressInterruptionStart();
			try {
				resourceContextHandler.start();
			} catch (Exception e) {
				isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Starting resource handler failed.", e);
			} finally {
				isTask.suppressInterruptionEnd();
			}
			if (resourceContextHandler.isStarted() == true) {
				isTrs.append(getClass(), TRS_METHOD, "Starting resource handler successful.");
			}
		}

		private void removeResourceHandlerFromServer(ContextHandler resourceContextHandler) {
			final String TRS_METHOD = "removeResourceHandlerFromServer";

			PbArguments.checkNotNull(resourceContextHandler, "resourceContextHandler");

			PbAsserts.assertTrue(fixServer.isStarted(), "fixServer.isStarted()");
			
			// Skips a context not in the collection.
			if (fixResourceHandlers.contains(resourceContextHandler) == false) {
				return;
			}

			isTrs.appendFmt(getClass(), TRS_METHOD, "Stopping resource handler... Resource base: %s",
					resourceContextHandler.getResourceBase());
			isTask.suppressInterruptionStart();
			try {
				resourceContextHandler.stop();
			} catch (Exception e) {
				isTrs.appendExceptionNotable(getClass(), TRS_METHOD, "Stopping resource handler failed.", e);
			} finally {
				isTask.suppressInterruptionEnd();
			}
			if (resourceContextHandler.isStopped() == true) {
				isTrs.append(getClass(), TRS_METHOD, "Stopping resource handler successful.");
			}
			fixResourceHandlers.removeHandler(resourceContextHandler);
		}

		/**
		 * Error pages built by this handler show no message in the title, no servlet name and no
		 * stack traces.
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
