/*
 * Tracks the HTTP sessions of an embedded Jetty server and exposes them as a reference-counted map
 * plus change notifications. The outer class runs each call under its monitor and hands it to Imp,
 * which owns the configured Jetty SessionHandler. Jetty reports each session creation and
 * destruction to SessionListener, which updates the internal map, forwards the event to registered
 * HttpSessionListeners and fires the update signal. SessionTimeoutHandler wraps request handling
 * so that time cookies are set before the wrapped handler runs. Options changes take effect when a
 * task copies them over.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectMap;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.SessionTrackingMode;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.server.session.DefaultSessionCache;
import org.eclipse.jetty.server.session.NullSessionDataStore;
import org.eclipse.jetty.server.session.SessionHandler;

public final class WebServerSessionManager
extends PbRcBaseObject
{
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(WebServerModule.INSTANCE, WebServerSessionManager.class);

	public static WebServerSessionManager newInstance(WebServerSessionManagerOptions options) {
		return new WebServerSessionManager(options);
	}

	/**
	 * All state lives in Imp. Releasing this wrapper halts Imp's task and drops this wrapper's
	 * reference, while each handler from newSessionTimeoutHandler holds its own reference to Imp.
	 */
	private final Imp imp;

	private WebServerSessionManager(WebServerSessionManagerOptions options) {
		super(SORT);
		imp = Imp.newInstance(options);
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	public WebServerSessionManagerOptions getOptions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getOptions();
		}
	}

	public void setOptions(WebServerSessionManagerOptions options) {
		synchronized (isMonitor) {
			checkReleased();
			imp.setOptions(options);
		}
	}

	public PbRcObjectMap<String, WebServerSession> getSessions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getSessions();
		}
	}

	public void addSessionsUpdatedSignalable(PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addSessionsUpdatedSignalable(signalable);
		}
	}

	public void removeSessionsUpdatedSignalable(PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeSessionsUpdatedSignalable(signalable);
		}
	}

	public PbOptional<WebServerSession> getSession(String sessionId) {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getSession(sessionId);
		}
	}

	public void addSessionListener(HttpSessionListener sessionListener) {
		PbArguments.checkNotNull(sessionListener, "sessionListener");
		synchronized (isMonitor) {
			checkReleased();
			imp.addSessionListener(sessionListener);
		}
	}

	public void removeSessionListener(HttpSessionListener sessionListener) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeSessionListener(sessionListener);
		}
	}

	SessionHandler getSessionHandler() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getSessionHandler();
		}
	}

	HandlerWrapper newSessionTimeoutHandler() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.newSessionTimeoutHandler();
		}
	}

	@Override
	protected void onRelease() {
		// Imp.halt asserts that the task is not yet halted, so this release path must reach it
		// only once.
		imp.halt();
		PbRcReferences.cleanup(imp);
	}

	/**
	 * Holds the Jetty session objects and mirrors their live sessions; every public instance
	 * method takes the same isMonitor and calls checkReleased first.
	 */
	private static final class Imp
	extends PbRcBaseObject
	{
		public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);

		/**
		 * start is called only after the constructor has finished, so the task gets a fully built
		 * Imp as its closure.
		 */
		public static Imp newInstance(WebServerSessionManagerOptions options) {
			Imp instance = new Imp(options);
			instance.start();
			return instance;
		}

		private final TraceStream isTrs = Trace.newStream("WEBSERVER_SESSION_MANAGER");
		private final Task isTask = Task.newInstance(new TaskFunc());

		/**
		 * The fix* Jetty objects are wired together once in the constructor: sessions live only in
		 * the in-memory cache, backed by a data store that keeps nothing.
		 */
		private final SessionHandler fixSessionHandler = new SessionHandler();
		private final DefaultSessionCache fixSessionCache = new DefaultSessionCache(fixSessionHandler);
		private final NullSessionDataStore fixSessionDataStore = new NullSessionDataStore();
		private final SessionListener fixSessionListener = new SessionListener();

		/**
		 * intSessions is the live map keyed by session ID; extSessions is a snapshot built from it
		 * on demand and dropped on every session change.
		 */
		private final PbRcObjectMap.Builder<String, WebServerSession> intSessions = PbRcObjectMap.Builder.newInstance();
		private WebServerSessionManagerOptions intOptions;
		/**
		 * extOptions is what callers set and read back; intOptions is what the trace stream and
		 * new sessions use, and it catches up only when the task runs.
		 */
		private WebServerSessionManagerOptions extOptions;
		private PbRcObjectMap<String, WebServerSession> extSessions;
		private final HashSet<HttpSessionListener> extSessionListeners = new HashSet<>();
		/**
		 * Replaced after each assertion, so each signal object is asserted at most once.
		 */
		private PbSignal extSessionsUpdatedSignal = PbSignal.newInstance();

		private Imp(WebServerSessionManagerOptions options) {
			super(SORT);
			PbArguments.checkNotNull(options, "options");
			fixSessionCache.setSessionDataStore(fixSessionDataStore);
			fixSessionCache.setInvalidateOnShutdown(true);
			fixSessionHandler.setSessionCache(fixSessionCache);
			fixSessionHandler.setHttpOnly(true);
			// -1 switches off Jetty's own inactivity expiry; each WebServerSession is instead
			// given a timeout taken from the options.
			fixSessionHandler.setMaxInactiveInterval(-1);
			// Cookie-only tracking keeps session IDs out of URLs.
			fixSessionHandler.setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE));
			fixSessionHandler.addEventListener(fixSessionListener);
			extOptions = options;
			intOptions = extOptions;
			// The trace stream is configured from the non-default option fields only.
			isTrs.setConfiguration(intOptions.store(false));
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}

		public WebServerSessionManagerOptions getOptions() {
			synchronized (isMonitor) {
				checkReleased();
				return extOptions;
			}
		}

		public void setOptions(WebServerSessionManagerOptions options) {
			PbArguments.checkNotNull(options, "options");
			synchronized (isMonitor) {
				checkReleased();
				// Equal options return without scheduling. A different value is returned by
				// getOptions at once but takes effect only when the task copies it to intOptions.
				if (extOptions.equals(options)) {
					return;
				}
				extOptions = options;
				isTask.schedule();
			}
		}

		public PbRcObjectMap<String, WebServerSession> getSessions() {
			synchronized (isMonitor) {
				checkReleased();
				if (extSessions == null) {
					extSessions = intSessions.build();
				}
				// Each caller gets its own retained reference to the shared snapshot, which the
				// caller owns; the cached field keeps another.
				return PbRcReferences.retain(extSessions);
			}
		}

		public void addSessionsUpdatedSignalable(PbSignalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extSessionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeSessionsUpdatedSignalable(PbSignalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extSessionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		public PbOptional<WebServerSession> getSession(String sessionId) {
			PbArguments.checkNotNull(sessionId, "sessionId");
			synchronized (isMonitor) {
				checkReleased();
				// Unlike getSessions, this reads the live map directly.
				return intSessions.get(sessionId);
			}
		}

		public void addSessionListener(HttpSessionListener sessionListener) {
			PbArguments.checkNotNull(sessionListener, "sessionListener");
			synchronized (isMonitor) {
				checkReleased();
				// A listener already registered is not replayed. A new one receives sessionCreated
				// for every session that exists now, so it starts in the same state as if it had
				// been registered from the start.
				boolean added = extSessionListeners.add(sessionListener);
				if (!added) {
					return;
				}
				for (WebServerSession session : intSessions.values()) {
					sessionListener.sessionCreated(new HttpSessionEvent(session.getHttpSession()));
				}
			}
		}

		public void removeSessionListener(HttpSessionListener sessionListener) {
			PbArguments.checkNotNull(sessionListener, "sessionListener");
			synchronized (isMonitor) {
				checkReleased();
				// Removal replays sessionDestroyed for each live session, balancing the replay in
				// addSessionListener; an unknown listener gets no calls.
				boolean removed = extSessionListeners.remove(sessionListener);
				if (!removed) {
					return;
				}
				for (WebServerSession session : intSessions.values()) {
					sessionListener.sessionDestroyed(new HttpSessionEvent(session.getHttpSession()));
				}
			}
		}

		SessionHandler getSessionHandler() {
			synchronized (isMonitor) {
				checkReleased();
				return fixSessionHandler;
			}
		}

		HandlerWrapper newSessionTimeoutHandler() {
			synchronized (isMonitor) {
				checkReleased();
				return new SessionTimeoutHandler(this);
			}
		}

		public void halt() {
			synchronized (isMonitor) {
				checkReleased();
				PbAsserts.assertFalse(isTask.isHalted(), "isTask.isHalted()");
				isTask.halt();
				isTrs.append(getClass(), "halt", "Halt.");
			}
		}

		@Override
		protected void onRelease() {
			isTrs.append(getClass(), "onRelease", "Release");
			PbRcReferences.cleanup(intSessions);
			// The snapshot is null if getSessions was never called or a session changed since the
			// last call.
			PbRcReferences.cleanupNullable(extSessions);
			PbRcReferences.cleanup(isTrs);
		}

		private void start() {
			isTask.setClosure(this);
			isTask.schedule();
		}

		private final class TaskFunc
		implements Task.TaskFunction
		{
			@Override
			public void run(Task task) {
				synchronized (isMonitor) {
					checkReleased();
					// A reference comparison is enough because setOptions only stores a non-equal
					// value. If several setOptions calls land before a run, only the latest is
					// applied, and a later run then finds nothing to do.
					if (extOptions != intOptions) {
						intOptions = extOptions;
						isTrs.setConfiguration(intOptions.store(false));
					}
				}
			}
		}

		private final class SessionListener
		implements HttpSessionListener
		{
			@Override
			public void sessionCreated(HttpSessionEvent event) {
				synchronized (isMonitor) {
					// Example: with globalSessionTimeoutMinutes unset the session gets 30 minutes;
					// with it set to 45 it gets 45. Because intOptions is read, a setOptions call
					// whose task has not yet run does not affect this session.
					PbIntPositive timeout = intOptions.getGlobalSessionTimeoutMinutes().orDefault(WebServerSessionManagerOptions.getGlobalSessionTimeoutDefault());
					WebServerSession session = WebServerSession.newInstance(event.getSession(), timeout);
					try {
						isTrs.appendFmt(getClass(), "sessionCreated", "Session created. ID: %s", session.getId());
						intSessions.put(session.getId(), session);
						WebServerSessionUtils.setSession(event.getSession(), session);
					}
					finally {
						// The reference returned by newInstance is released here even if put or
						// setSession throws.
						PbRcReferences.cleanup(session);
					}
					// Listeners run after the session is in the map and attached to the
					// HttpSession, so they can already look it up through getSession.
					for (HttpSessionListener sessionListener : extSessionListeners) {
						sessionListener.sessionCreated(event);
					}
					// Each change drops the snapshot so the next getSessions rebuilds it. It then
					// asserts the current signal, waking the signalables added since the previous
					// change, and replaces it, so later additions go onto the fresh signal.
					extSessions = PbRcReferences.unsetNullable(extSessions);
					extSessionsUpdatedSignal.setAsserted();
					extSessionsUpdatedSignal = PbSignal.newInstance();
				}
			}

			@Override
			public void sessionDestroyed(HttpSessionEvent event) {
				PbArguments.checkNotNull(event, "event");
				String sessionId = event.getSession().getId();
				synchronized (isMonitor) {
					isTrs.appendFmt(getClass(), "sessionDestroyed", "Session destroyed. ID: %s", sessionId);
					// Listeners are notified before the entry is removed, so during their
					// callbacks getSession still returns the session.
					for (HttpSessionListener sessionListener : extSessionListeners) {
						sessionListener.sessionDestroyed(event);
					}
					PbOptional<WebServerSession> session = intSessions.removeAndGet(sessionId);
					try {
						// The removed entry is marked invalid and then its reference is released.
						session.get().setInvalid();
					}
					finally {
						PbRcReferences.cleanup(session);
					}
					// Detaches the WebServerSession from the HttpSession, undoing setSession from
					// sessionCreated.
					WebServerSessionUtils.removeSession(event.getSession());
					extSessions = PbRcReferences.unsetNullable(extSessions);
					extSessionsUpdatedSignal.setAsserted();
					extSessionsUpdatedSignal = PbSignal.newInstance();
				}
			}
		}

		/**
		 * Wraps the next handler: each request gets a frame-options header and two cookies, one
		 * with server time and one with session expiry, then the wrapped handler runs.
		 */
		public static final class SessionTimeoutHandler
		extends HandlerWrapper
		{
			private final Imp fixImp;

			public SessionTimeoutHandler(Imp imp) {
				PbArguments.checkNotNull(imp, "imp");
				// The retained reference keeps Imp alive for as long as this handler exists;
				// destroy releases it.
				fixImp = PbRcReferences.retain(imp);
			}

			@Override
			public void destroy() {
				PbRcReferences.cleanup(fixImp);
				super.destroy();
			}

			@Override
			public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(response, "response");
				// The session lookup runs under Imp's monitor; the wrapped handler runs after the
				// monitor is released.
				boolean prepared = false;
				// Early returns inside the inner try still reach its finally, which adds both
				// cookies and sets prepared, so the wrapped handler runs whether or not there is a
				// session. If checkReleased or anything else before that try throws, prepared
				// stays false and the wrapped handler is skipped.
				try {
				synchronized (fixImp.isMonitor) {
					fixImp.checkReleased();
					response.addHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
					final String requestUri = request.getRequestURI();
					final String remoteAddr = request.getRemoteAddr();

					Cookie serverTimeCookie = new Cookie("serverTime", Long.toString(PbDateTime.newInstanceNow().getTimestamp()));
					// Both cookies use path / so they apply to every URL of the site; max age -1
					// makes this a browser-session cookie.
					serverTimeCookie.setPath("/");
					serverTimeCookie.setMaxAge(-1); // session cookie

					// expired time of session
					Cookie sessionExpiredTimeCookie = new Cookie("sessionExpiredTime", "");
					sessionExpiredTimeCookie.setPath("/");
					// Max age 0 with an empty value tells the browser to delete any earlier
					// sessionExpiredTime cookie; it is sent this way when the request has no
					// session or the session is not in the map.
					sessionExpiredTimeCookie.setMaxAge(0);

    				try {
    					// getSession(false) never creates a session, so a request without one does
    					// not start one here.
    					final HttpSession httpSession = request.getSession(false);
    					if (httpSession == null) {
    						return;
    					}
    					final String sessionId = httpSession.getId();
    					final PbOptional<WebServerSession> session = fixImp.intSessions.get(sessionId);
    					try {
    						if (!session.isPresent()) {
    							return;
    						}
        					fixImp.isTrs.appendFmt(getClass(), "handle", "Session access. ID: %s, From: %s, URL: \"%s\"", sessionId, remoteAddr, requestUri);
        					// A known session replaces the deletion with its expiration timestamp
        					// as a browser-session cookie.
        					sessionExpiredTimeCookie.setValue(Long.toString(session.get().getExpirationDateTime().getTimestamp()));
        					sessionExpiredTimeCookie.setMaxAge(-1); // session cookie
    					}
    					finally {
    						PbRcReferences.cleanup(session);
    					}
    				}
    				finally {
        				response.addCookie(serverTimeCookie);
        				response.addCookie(sessionExpiredTimeCookie);
        				prepared = true;
    				}
				}
				}
				finally {
					if (prepared) {
						super.handle(target, baseRequest, request, response);
					}
				}
			}
		}
	}
}
