/*
 * Tracks live HTTP sessions on a Jetty SessionHandler and keeps one session entity per session ID.
 * The public wrapper checks the release state under its monitor and then delegates to the private
 * Imp. Jetty calls into Imp's SessionListener when a session is created or destroyed. That
 * listener updates the entity builder and forwards the event to registered listeners. It then
 * drops the cached entity snapshot and fires a one-shot update signal. Option changes are recorded
 * at once and applied later by a scheduled task. A request handler reads the same entity builder
 * to publish expiry cookies.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.jna.runtime.PbJnaRuntimeVersion;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import jakarta.servlet.ServletException;
import jakarta.servlet.SessionTrackingMode;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashSet;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.server.session.DefaultSessionCache;
import org.eclipse.jetty.server.session.NullSessionDataStore;
import org.eclipse.jetty.server.session.SessionHandler;

/**
 * Manages HTTP sessions, session entities and session plugins.
 *
 * Thread-Safety: Yes.
 */
public final class WebServerSessionManager extends BaseReferenceCountedObject {

    // constants.
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,WebServerSessionManager.class);

    // static functions.
    public static WebServerSessionManager newInstance(PbRcContextMap contextDb, WebServerSessionManagerOptions options, WebServerSessionPluginFactoryTable pluginFactories) {
        return new WebServerSessionManager(contextDb,options,pluginFactories);
    }

    // pimpl.
    private final Imp imp;

    private WebServerSessionManager(PbRcContextMap contextDb, WebServerSessionManagerOptions options, WebServerSessionPluginFactoryTable pluginFactories) {
        super(SORT);
        this.imp = Imp.newInstance(contextDb,options,pluginFactories);
    }

    /**
     * Each wrapper method first rejects calls after release and then forwards to Imp, which checks
     * its own state again under its own monitor.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    public WebServerSessionManagerOptions getOptions() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getOptions();
        }
    }

    public void setOptions(WebServerSessionManagerOptions options) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.setOptions(options);
        }
    }

    public WebServerSessionEntityMap getSessionEntities() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getSessionEntities();
        }
    }

    public void addSessionsUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addSessionsUpdatedSignalable(signalable);
        }
    }

    public void removeSessionsUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeSessionsUpdatedSignalable(signalable);
        }
    }

    public PbOptional<WebServerSessionEntity> getSessionEntity(String sessionId) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getSessionEntity(sessionId);
        }
    }

    public PbOptional<WebServerSession> getSession(String sessionId) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getSession(sessionId);
        }
    }

    public void addSessionListener(HttpSessionListener sessionListener) {
        PbArguments.checkNotNull(sessionListener,"sessionListener");
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addSessionListener(sessionListener);
        }
    }

    public void removeSessionListener(HttpSessionListener sessionListener) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeSessionListener(sessionListener);
        }
    }

    // friend functions.
    SessionHandler getSessionHandler() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getSessionHandler();
        }
    }

    HandlerWrapper newSessionTimeoutHandler() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.newSessionTimeoutHandler();
        }
    }

    // RC implementation.
    @Override
    protected void onRelease() {
        this.imp.halt();
        References.cleanup(this.imp);
    }

    /**
     * Private implementation.
     */
    private static final class Imp extends BaseReferenceCountedObject {

        // static constants.
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,Imp.class);

        // static functions.
        public static Imp newInstance(PbRcContextMap contextDb, WebServerSessionManagerOptions options, WebServerSessionPluginFactoryTable pluginFactories) {
            Imp instance = new Imp(contextDb, options, pluginFactories);
            instance.start();
            return instance;
        }

        // members.
        private final TraceStream isTrs = Trace.newStream(WebServerSessionManager.class);

        /**
         * This task is the only place where a requested options value becomes the applied one.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        private final PbRcContextMap fixContextDb;

        private final WebServerSessionPluginFactoryTable fixPluginFactories;

        /**
         * The handler, cache and data store are configured once in the constructor and are never
         * replaced.
         */
        private final SessionHandler fixSessionHandler = new SessionHandler();

        private final DefaultSessionCache fixSessionCache = new DefaultSessionCache(this.fixSessionHandler);

        private final NullSessionDataStore fixSessionDataStore = new NullSessionDataStore();

        private final SessionListener fixSessionListener = new SessionListener();

        /**
         * This builder is the live registry of session entities, keyed by session ID; every lookup
         * and update goes through it.
         */
        private final WebServerSessionEntityMap.Builder intSessionEntities = WebServerSessionEntityMap.Builder.newInstance();

        /**
         * The applied options are read when sessions are created. extOptions holds the most
         * recently requested value, and the task copies it here.
         */
        private WebServerSessionManagerOptions intOptions;

        private WebServerSessionManagerOptions extOptions;

        /**
         * A lazily built snapshot of intSessionEntities; it is null whenever it must be rebuilt.
         */
        private WebServerSessionEntityMap extSessionEntities;

        private final HashSet<HttpSessionListener> extSessionListeners = new HashSet<>();

        /**
         * Replaced after each assertion, so a registration made on the old signal object does not
         * carry over to the new one.
         */
        private Signal extSessionsUpdatedSignal = Signal.newInstance();

        // constructors.
        private Imp(PbRcContextMap contextDb, WebServerSessionManagerOptions options, WebServerSessionPluginFactoryTable pluginFactories) {
            super(SORT);
            PbArguments.checkNotNull(options,"options");
            PbArguments.checkNotNull(pluginFactories,"pluginFactories");

            // Both references are retained here and released in onRelease.
            this.fixContextDb = References.retain(contextDb);
            this.fixPluginFactories = References.retain(pluginFactories);

            // NullSessionDataStore keeps session data only in the in-memory cache. Invalidating on
            // shutdown makes Jetty report remaining sessions as destroyed, which runs
            // sessionDestroyed below.
            this.fixSessionCache.setSessionDataStore(this.fixSessionDataStore);
            this.fixSessionCache.setInvalidateOnShutdown(true);

            this.fixSessionHandler.setSessionCache(this.fixSessionCache);
            this.fixSessionHandler.getSessionCookieConfig().setPath("/");
            this.fixSessionHandler.setHttpOnly(true);
            // Under the servlet API a negative interval means Jetty never expires a session for
            // inactivity.
            this.fixSessionHandler.setMaxInactiveInterval(-1);
            // Only cookies carry the session ID, never URL rewriting. The cookie name is the
            // upper-cased product name followed by "_SESSION_ID".
            this.fixSessionHandler.setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE));
            this.fixSessionHandler.addEventListener(this.fixSessionListener);
            this.fixSessionHandler.setSessionCookie(PbJnaRuntimeVersion.productName().toUpperCase()+"_SESSION_ID");

            // Both fields start with the same reference. The task's first run, triggered by start,
            // therefore finds them identical and does nothing.
            this.extOptions = options;
            this.intOptions = options;

            // The trace stream is configured here directly because the task skips reconfiguration
            // until the options actually change.
            this.isTrs.setConfiguration(this.intOptions.store(false));
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory,"anchorFactory");
            synchronized (this.isMonitor) {
                this.checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public WebServerSessionManagerOptions getOptions() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extOptions;
            }
        }

        /**
         * Passing an equal value does nothing. Otherwise only the requested value changes, and
         * intOptions and the trace configuration are updated later when the task runs.
         */
        public void setOptions(WebServerSessionManagerOptions options) {
            PbArguments.checkNotNull(options,"options");
            synchronized (this.isMonitor) {
                this.checkReleased();

                if(this.extOptions.equals(options)) {
                    return;
                }
                this.extOptions = options;
                this.isTask.schedule();
            }
        }

        /**
         * The snapshot is built at most once between session changes. Each caller gets an extra
         * retained reference to the same cached object.
         */
        public WebServerSessionEntityMap getSessionEntities() {
            synchronized (this.isMonitor) {
                this.checkReleased();

                if(this.extSessionEntities == null) {
                    this.extSessionEntities = this.intSessionEntities.build();
                }
                return References.retain(this.extSessionEntities);
            }
        }

        public void addSessionsUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extSessionsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeSessionsUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extSessionsUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the live builder, not the cached snapshot, so the result reflects the current
         * state even when the snapshot is stale.
         */
        public PbOptional<WebServerSessionEntity> getSessionEntity(String sessionId) {
            PbArguments.checkNotNull(sessionId,"sessionId");
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.intSessionEntities.get(sessionId);
            }
        }

        public PbOptional<WebServerSession> getSession(String sessionId) {
            PbArguments.checkNotNull(sessionId,"sessionId");
            synchronized (this.isMonitor) {
                this.checkReleased();

                // The entity reference from the lookup is released in the finally block whether or
                // not a session is returned.
                PbOptional<WebServerSessionEntity> sessionEntity = this.intSessionEntities.get(sessionId);
                try {
                    if(!sessionEntity.isPresent()) {
                        return PbOptional.empty();
                    }
                    return PbOptional.of(sessionEntity.get().getSession());
                } finally {
                    References.cleanup(sessionEntity);
                }
            }
        }

        /**
         * Adding a listener already present does nothing. A new listener gets sessionCreated
         * replayed for every current session, so it starts with the same view as listeners added
         * earlier.
         */
        public void addSessionListener(HttpSessionListener sessionListener) {
            PbArguments.checkNotNull(sessionListener,"sessionListener");
            synchronized (this.isMonitor) {
                this.checkReleased();
                if(!this.extSessionListeners.add(sessionListener)) {
                    return;
                }
                for(WebServerSessionEntity sessionEntity : this.intSessionEntities.values()) {
                    sessionListener.sessionCreated(new HttpSessionEvent(sessionEntity.session().getHttpSession()));
                }
            }
        }

        /**
         * Mirrors addSessionListener: a removed listener receives sessionDestroyed for every
         * session still live, and removing an unknown listener does nothing.
         */
        public void removeSessionListener(HttpSessionListener sessionListener) {
            PbArguments.checkNotNull(sessionListener,"sessionListener");
            synchronized (this.isMonitor) {
                this.checkReleased();
                if(!this.extSessionListeners.remove(sessionListener)) {
                    return;
                }
                for(WebServerSessionEntity sessionEntity : this.intSessionEntities.values()) {
                    sessionListener.sessionDestroyed(new HttpSessionEvent(sessionEntity.session().getHttpSession()));
                }
            }
        }

        // friend functions.
        SessionHandler getSessionHandler() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixSessionHandler;
            }
        }

        /**
         * Each call creates a new handler, which holds its own retained reference to this Imp.
         */
        HandlerWrapper newSessionTimeoutHandler() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return new SessionTimeoutHandler(this);
            }
        }

        /**
         * The assertion rejects a second halt, so halt must run exactly once, from the wrapper's
         * onRelease.
         */
        public void halt() {
            final String FUNC_NAME = "halt";
            synchronized (this.isMonitor) {
                this.checkReleased();
                PbAsserts.assertFalse(this.isTask.isHalted(),"isTask.isHalted()");
                this.isTask.halt();
                this.isTrs.append(this.getClass(),FUNC_NAME,"Halt.");
            }
        }

        // RC implementation.
        @Override
        protected void onRelease() {
            final String FUNC_NAME = "onRelease";
            this.isTrs.append(this.getClass(),FUNC_NAME,"Release");
            References.cleanup(this.fixContextDb);
            References.cleanup(this.fixPluginFactories);
            References.cleanup(this.intSessionEntities);
            References.cleanupNullable(this.extSessionEntities);
            References.cleanup(this.isTrs);
        }

        /**
         * Called once by newInstance after construction, so the task sees a fully built instance.
         */
        private void start() {
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }

        /**
         * Task function implementation.
         */
        private final class TaskFunc implements Task.TaskFunction{

            /**
             * Reference identity is compared here, while setOptions compares with equals. Setting
             * an equal options value therefore never reaches this point.
             */
            public void run(Task task) {
                synchronized (Imp.this.isMonitor) {
                    Imp.this.checkReleased();

                    if(Imp.this.extOptions == Imp.this.intOptions) {
                        return;
                    }
                    Imp.this.intOptions = Imp.this.extOptions;
                    Imp.this.isTrs.setConfiguration(Imp.this.intOptions.store(false));
                }
            }

        }

        /**
         * Session listener (delegate to external session listeners).
         */
        private final class SessionListener implements HttpSessionListener {

            /**
             * Runs from Jetty when a native session is created. The entity is registered and
             * attached to the native session before listeners are called, so a listener can
             * already look it up by ID.
             */
            @Override
            public void sessionCreated(HttpSessionEvent event) {
                final String FUNC_NAME = "sessionCreated";
                synchronized (Imp.this.isMonitor) {

                    // create session entity.
                    PbIntPositive timeout = Imp.this.intOptions.getGlobalSessionTimeoutMinutes().orDefault(WebServerSessionManagerOptions.getGlobalSessionTimeoutDefault());
                    // The local session and entity references are released in the finally blocks
                    // after the builder has taken the entity. The entity stays reachable through
                    // the map.
                    WebServerSession session = WebServerSession.newInstance(event.getSession(),timeout,Imp.this.fixPluginFactories);
                    try {

                        Imp.this.isTrs.appendFmt(this.getClass(),FUNC_NAME,"Session created. ID: %s",session.getId());
                        WebServerSessionEntity sessionEntity = WebServerSessionEntity.newInstance(Imp.this.fixContextDb,session,Imp.this.fixPluginFactories,Imp.this.isTrs.parentAnchorFactory());
                        try {

                            // store session entity.
                            Imp.this.intSessionEntities.put(session.getId(),sessionEntity);

                            // set session entity into native session.
                            WebServerSessionUtils.setSessionEntity(event.getSession(),sessionEntity);

                        } finally {
                            References.cleanup(sessionEntity);
                        }

                    } finally {
                        References.cleanup(session);
                    }

                    // call session listeners.
                    for(HttpSessionListener sessionListener : Imp.this.extSessionListeners) {
                        sessionListener.sessionCreated(event);
                    }

                    // invalidate session entities.
                    Imp.this.extSessionEntities = References.unsetNullable(Imp.this.extSessionEntities);

                    // assert updated signal and reset.
                    Imp.this.extSessionsUpdatedSignal.setAsserted();
                    Imp.this.extSessionsUpdatedSignal = Signal.newInstance();
                }
            }

            /**
             * Listeners hear of the destruction while the entity is still registered. After that
             * the entity is removed, marked invalid and detached from the native session.
             */
            @Override
            public void sessionDestroyed(HttpSessionEvent event) {
                final String FUNC_NAME = "sessionDestroyed";
                PbArguments.checkNotNull(event,"event");
                // The ID is read before taking the monitor and is used for both the trace and the
                // removal.
                String sessionId = event.getSession().getId();
                synchronized (Imp.this.isMonitor) {

                    Imp.this.isTrs.appendFmt(this.getClass(),FUNC_NAME,"Session destroyed. ID: %s",sessionId);

                    // call session listeners.
                    for(HttpSessionListener sessionListener : Imp.this.extSessionListeners) {
                        sessionListener.sessionDestroyed(event);
                    }

                    // remove session entity.
                    PbOptional<WebServerSessionEntity> sessionEntity = Imp.this.intSessionEntities.removeAndGet(sessionId);
                    try {

                        // set session entity as invalid.
                        sessionEntity.get().session().setInvalid();

                    } finally {
                        References.cleanup(sessionEntity);
                    }

                    // remove session entity from native session.
                    WebServerSessionUtils.removeSessionEntity(event.getSession());

                    // invalidate session entities.
                    Imp.this.extSessionEntities = References.unsetNullable(Imp.this.extSessionEntities);

                    // assert updated signal and reset.
                    Imp.this.extSessionsUpdatedSignal.setAsserted();
                    Imp.this.extSessionsUpdatedSignal = Signal.newInstance();
                }
            }


        }

        /**
         * Handler that publishes the server time and the session expiration time as cookies.
         */
        public static final class SessionTimeoutHandler extends HandlerWrapper {

            // members.
            private final Imp fixImp;

            // constructors.
            public SessionTimeoutHandler(Imp imp) {
                PbArguments.checkNotNull(imp,"imp");

                // The retained Imp reference keeps the session registry usable for as long as the
                // handler lives. It is released in destroy.
                this.fixImp = References.retain(imp);
            }

            // Jetty implementation.
            @Override
            public void destroy() {
                References.cleanup(this.fixImp);
                super.destroy();
            }

            @Override
            public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
                final String FUNC_NAME = "handle";
                PbArguments.checkNotNull(request,"request");
                PbArguments.checkNotNull(response,"response");

                response.addHeader("X-FRAME-OPTIONS","SAMEORIGIN");

                // prepare cookies.
                final String requestUri = request.getRequestURI();
                final String remoteAddr = request.getRemoteAddr();
                // A max age of -1 makes this a browser-session cookie that the browser drops when
                // it closes.
                Cookie serverTimeCookie = new Cookie("serverTime",Long.toString(PbTimestamp.now()));
                serverTimeCookie.setPath("/");
                serverTimeCookie.setMaxAge(-1);
                // The default is an empty value with max age 0, which tells the browser to delete
                // the cookie. A request without a known session therefore clears any stale expiry
                // value.
                Cookie sessionExpiredTimeCookie = new Cookie("sessionExpiredTime","");
                sessionExpiredTimeCookie.setPath("/");
                sessionExpiredTimeCookie.setMaxAge(0);

                // populate session cookies.
                HttpSession httpSession = request.getSession(false);
                if(httpSession != null) {

                    // find details for given session ID.
                    final String sessionId = httpSession.getId();
                    synchronized (this.fixImp.isMonitor) {
                        this.fixImp.checkReleased();

                        PbOptional<WebServerSessionEntity> sessionEntity = this.fixImp.intSessionEntities.get(sessionId);
                        try {

                            // Only when the builder knows the session does the cookie get the
                            // entity's expiration timestamp and become a browser-session cookie.
                            // For example, a session Jetty still reports but that has already been
                            // removed here keeps the deleting cookie.
                            if(sessionEntity.isPresent()) {
                                fixImp.isTrs.appendFmt(this.getClass(),FUNC_NAME,"Session access. ID: %s, From: %s, URL: \"%s\"",sessionId,remoteAddr,requestUri);

                                // set valid session cookies.
                                sessionExpiredTimeCookie.setValue(Long.toString(sessionEntity.get().session().getExpirationTimestamp().getValue()));
                                sessionExpiredTimeCookie.setMaxAge(-1);
                            }

                        } finally {
                            References.cleanup(sessionEntity);
                        }
                    }
                }

                // add cookies and call next implementation.
                response.addCookie(serverTimeCookie);
                response.addCookie(sessionExpiredTimeCookie);
                super.handle(target,baseRequest,request,response);
            }

        }

    }

}
