/*
 * Accepts HTTP requests at one path spec and turns GET requests that pass the filters into Jetty
 * websocket connections. handle counts the request, rejects other sub-paths and methods, runs the
 * request through the filter service, then configures the Jetty container from the socket options
 * and upgrades with a creator that builds one EndpointImpl per connection. On connect, each
 * EndpointImpl wraps the Jetty session in a WebServerWsSocket and offers it to the shared socket
 * queue. After that, its close, error, binary and text callbacks become events in that endpoint's
 * own bounded event queue. The servlet monitor guards the destroyed flag against new connects, and
 * each endpoint's monitor serializes that endpoint's callbacks.
 */
package de.galberex.web_server.path;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.http.ws.HttpWsBinaryMessageEvent;
import de.galberex.http.ws.HttpWsCloseEvent;
import de.galberex.http.ws.HttpWsCloseState;
import de.galberex.http.ws.HttpWsErrorEvent;
import de.galberex.http.ws.HttpWsEvent;
import de.galberex.http.ws.HttpWsEventQueue;
import de.galberex.http.ws.HttpWsStatusCode;
import de.galberex.http.ws.HttpWsTextMessageEvent;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerConnectorNameInvalidException;
import de.galberex.web_server.WebServerFilterService;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerSessionEntity;
import de.galberex.web_server.WebServerSessionUtils;
import de.galberex.web_server.ws.WebServerWsSocket;
import de.galberex.web_server.ws.WebServerWsSocketOptions;
import de.galberex.web_server.ws.WebServerWsSocketQueue;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.time.Duration;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeRequest;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeResponse;
import org.eclipse.jetty.websocket.server.JettyWebSocketCreator;
import org.eclipse.jetty.websocket.server.JettyWebSocketServerContainer;

/**
 * Built only through newInstance, which holds retained references to the filter service, socket
 * queue and connection counter until destroy releases them.
 */
public final class WebServerPathWsSocketServlet extends HttpServlet {

    /**
     * Jetty listener for a single upgraded connection; nothing reaches the event queue until
     * onWebSocketConnect has queued the socket and set intConnected.
     */
    private final class EndpointImpl implements WebSocketListener {

        //@formatter:off

        // Instance state
        private final Object isMonitor = new Object();
        /**
         * Set once, under isMonitor, after the socket has been queued; checkConnected reads it to
         * drop callbacks that arrive before or without a successful connect.
         */
        private boolean intConnected;
        private final JettyServerUpgradeRequest fixUpgradeRequest;
        private final JettyServerUpgradeResponse fixUpgradeResponse;
        /**
         * Taken without creating one, so handle must have created the session before the upgrade.
         */
        private final HttpSession fixSession;
        private final WebServerConnectorName fixConnectorName;
        /**
         * Shared with the WebServerWsSocket built on connect; it is filled here by the callbacks
         * and read through the socket.
         */
        private final HttpWsEventQueue fixEventQueue;

        //@formatter:on

        public EndpointImpl(final JettyServerUpgradeRequest upgradeRequest,
                final JettyServerUpgradeResponse upgradeResponse,
                final WebServerConnectorName connectorName, final PbIntPositive eventQueueSize) {
            PbArguments.checkNotNull(upgradeRequest, "upgradeRequest");
            PbArguments.checkNotNull(upgradeResponse, "upgradeResponse");
            PbArguments.checkNotNull(connectorName, "connectorName");

            this.fixUpgradeRequest = upgradeRequest;
            this.fixUpgradeResponse = upgradeResponse;
            // Passing false only looks up an existing session; handle calls getSession(true)
            // before upgrading, which is what lets the assert below hold.
            this.fixSession = this.fixUpgradeRequest.getHttpServletRequest().getSession(false);
            PbAsserts.assertNotNull(this.fixSession, "fixSession");
            this.fixConnectorName = connectorName;
            // The creator in handle passes a size of 100, so a slow reader blocks callbacks once
            // 100 events are pending.
            this.fixEventQueue = HttpWsEventQueue.newInstance(eventQueueSize);
        }

        @Override
        public void onWebSocketConnect(final Session session) {
            final String trsMethod = "onWebSocketConnect";

            PbArguments.checkNotNull(session, "session");

            // Held for the whole construction so destroy cannot release the queue and counter
            // while a socket is being built and offered.
            synchronized (WebServerPathWsSocketServlet.this.isMonitor) {
                // After destroy the servlet's resources are released, so the peer is closed with
                // GOING_AWAY and intConnected stays false.
                if (WebServerPathWsSocketServlet.this.intDestroyed) {
                    session.close(HttpWsStatusCode.GOING_AWAY.intValue(), null);
                    return;
                }

                try {
                    // Construct endpoint
                    final PbOptional<String> pathSpecMatched =
                            PbOptional.of(WebServerPathWsSocketServlet.this.fixPathSpec);
                    // The session entity and the socket are released in nested finally blocks, in
                    // reverse order of acquisition, on every path, including the full-queue throw.
                    final WebServerSessionEntity sessionEntity =
                            WebServerSessionUtils.getSessionEntity(this.fixSession);
                    try {
                        // The socket gets the same connection counter and shutdown alert as plain
                        // HTTP connections, plus this endpoint's event queue and the matched path
                        // spec.
                        final WebServerWsSocket socket = WebServerWsSocket.newInstance(
                                pathSpecMatched, this.fixUpgradeRequest, this.fixUpgradeResponse,
                                sessionEntity, session, this.fixEventQueue, this.fixConnectorName,
                                WebServerPathWsSocketServlet.this.fixConnectionCounter,
                                WebServerPathWsSocketServlet.this.fixShutdownAlert,
                                WebServerPathWsSocketServlet.this.isTrs.parentAnchorFactory());
                        try {
                            // Queue socket
                            if (!WebServerPathWsSocketServlet.this.fixQueue.offer(socket)) {
                                // Records TRY_AGAIN_LATER as the close state before the throw, so
                                // the socket carries that status once this method releases it.
                                socket.setCloseStateToSend(HttpWsCloseState
                                        .newInstance(HttpWsStatusCode.TRY_AGAIN_LATER));
                                // Caught below and only traced; intConnected is then never set, so
                                // every later callback for this connection is dropped by
                                // checkConnected.
                                throw PbException.newInstance(
                                        "Maximum number of incoming connections reached. Queue is full.");
                            }
                        } finally {
                            // Releases this method's reference whether or not the queue accepted
                            // the socket.
                            References.cleanup(socket);
                        }
                    } finally {
                        References.cleanup(sessionEntity);
                    }

                    // Mark connection as established
                    synchronized (this.isMonitor) {
                        // Taken inside the servlet monitor, so the lock order is servlet monitor
                        // then endpoint monitor; the other callbacks take only the endpoint
                        // monitor.
                        this.intConnected = true;
                    }

                } catch (final PbException e) {
                    // Only PbException is caught here; other exceptions leave this callback, and
                    // intConnected remains false as well.
                    WebServerPathWsSocketServlet.this.isTrs.appendExceptionNotable(this.getClass(),
                            trsMethod, "Creating websocket failed.", e);
                }
            } // synchronized (WebServerPathWsSocketServlet.this.isMonitor)
        }

        @Override
        public void onWebSocketClose(final int statusCode, String reason) {
            // The endpoint monitor keeps callbacks for one connection in arrival order and covers
            // the intConnected read inside checkConnected.
            synchronized (this.isMonitor) {
                // A null reason becomes an empty string so both event variants below and the
                // invalid-code message always have text.
                if (reason == null) {
                    reason = "";
                }

                // A code that fromInt does not map, such as 1234, yields a PROTOCOL_ERROR event
                // whose reason text includes 1234 and the original reason.
                final PbOptional<HttpWsStatusCode> statusCodeObj = HttpWsStatusCode.fromInt(statusCode);
                final HttpWsCloseEvent event;
                if (statusCodeObj.isPresent()) {
                    event = HttpWsCloseEvent.newInstance(statusCodeObj.get(), reason);
                } else {
                    event = HttpWsCloseEvent.newInstance(HttpWsStatusCode.PROTOCOL_ERROR,
                            "Close status code is invalid. Status code: " + statusCode + ", Reason: \""
                                    + reason + "\"");
                }

                // The event is built first because checkConnected logs its type when the
                // connection was never marked as established.
                if (!this.checkConnected(event)) {
                    return;
                }

                try {
                    // Blocks while the queue is full and keeps the monitor, so this endpoint's
                    // other callbacks wait too; on interrupt the event is dropped and the flag
                    // restored.
                    this.fixEventQueue.offerWait(event);
                } catch (final InterruptedException e) {
                    // Do not care. Just restore interrupt state.
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void onWebSocketError(final Throwable cause) {
            synchronized (this.isMonitor) {
                // The Jetty cause is kept as the cause of a PbException so the consumer and the
                // trace both see it.
                final HttpWsErrorEvent event = HttpWsErrorEvent
                        .newInstance(PbException.newInstance("Websocket connection failed.", cause));

                // A failure before connect completes is traced with its cause here instead of
                // being queued.
                if (!this.checkConnected(event)) {
                    return;
                }

                try {
                    this.fixEventQueue.offerWait(event);
                } catch (final InterruptedException e) {
                    // Do not care. Just restore interrupt state.
                    Thread.currentThread().interrupt();
                    // On interrupt the error event is lost; only the thread's interrupt flag is
                    // restored.
                    return;
                }
            }
        }

        @Override
        public void onWebSocketBinary(final byte[] payload, final int offset, final int len) {
            synchronized (this.isMonitor) {
                // Wraps the len bytes of payload starting at offset, not the whole array.
                final HttpWsBinaryMessageEvent event =
                        HttpWsBinaryMessageEvent.newInstance(PbBuffer.copyOf(payload, offset, len));

                if (!this.checkConnected(event)) {
                    return;
                }

                try {
                    this.fixEventQueue.offerWait(event);
                } catch (final InterruptedException e) {
                    // Do not care. Just restore interrupt state.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        @Override
        public void onWebSocketText(final String message) {
            synchronized (this.isMonitor) {
                // The message string goes into the event unchanged; dropping and blocking follow
                // the same rules as the binary callback.
                final HttpWsTextMessageEvent event = HttpWsTextMessageEvent.newInstance(message);

                if (!this.checkConnected(event)) {
                    return;
                }

                try {
                    this.fixEventQueue.offerWait(event);
                } catch (final InterruptedException e) {
                    // Do not care. Just restore interrupt state.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        /**
         * Callers must hold isMonitor. Returns true only after a successful connect; otherwise
         * traces the event, with the error's cause for error events and the type for all others,
         * and the caller drops it.
         */
        private boolean checkConnected(final HttpWsEvent event) {
            final String trsMethod = "checkConnected";

            PbArguments.checkNotNull(event, "event");

            if (!this.intConnected) {
                if (event instanceof final HttpWsErrorEvent errorEvent) {
                    WebServerPathWsSocketServlet.this.isTrs.appendExceptionNotable(this.getClass(),
                            trsMethod, "The websocket connection establishment failed with an error.",
                            errorEvent.getError());
                } else {
                    WebServerPathWsSocketServlet.this.isTrs.appendFmtNotable(this.getClass(), trsMethod,
                            "A websocket message was received even though the connection has not yet been fully established. Event: %s",
                            event.getType());
                }

                // Returning false makes the caller skip the queue, so events before or without a
                // connect never reach a consumer.
                return false;
            }

            return true;
        }
    }

    //@formatter:off

    // Instance state
    private final Object isMonitor = new Object();
    /**
     * Released in destroy together with the retained services.
     */
    private final TraceStream isTrs;
    private final String fixPathSpec;
    private final WebServerFilterService fixFilterService;
    /**
     * Shared with whatever consumes new sockets; when offer returns false the connect is refused
     * with TRY_AGAIN_LATER.
     */
    private final WebServerWsSocketQueue fixQueue;
    private final WebServerWsSocketOptions fixOptions;
    /**
     * Counts requests in progress; handle raises and lowers it around each call.
     */
    private final WebServerConnectionCounter fixConnectionCounter;
    private final Alert fixShutdownAlert;
    /**
     * Written by destroy and read by onWebSocketConnect, both under isMonitor; once true, new
     * websocket connects are closed immediately.
     */
    private boolean intDestroyed;

    //@formatter:on

    public static WebServerPathWsSocketServlet newInstance(final String pathSpec,
            final WebServerFilterService filterService, final WebServerWsSocketQueue queue,
            final WebServerWsSocketOptions options,
            final WebServerConnectionCounter connectionCounter, final Alert shutdownAlert) {
        // Nulls are rejected by the constructor, which throws from PbArguments before any
        // reference is retained.
        return new WebServerPathWsSocketServlet(pathSpec, filterService, queue, options,
                connectionCounter, shutdownAlert);
    }

    private WebServerPathWsSocketServlet(final String pathSpec, final WebServerFilterService filterService,
            final WebServerWsSocketQueue queue, final WebServerWsSocketOptions options,
            final WebServerConnectionCounter connectionCounter, final Alert shutdownAlert) {
        PbArguments.checkNotNull(pathSpec, "pathSpec");
        PbArguments.checkNotNull(filterService, "filterService");
        PbArguments.checkNotNull(queue, "queue");
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(connectionCounter, "connectionCounter");
        PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");

        this.isTrs = Trace.newStream(WebServerPathWsSocketServlet.class);
        this.fixPathSpec = pathSpec;
        // These three are reference-counted, so each retain here is paired with a cleanup in
        // destroy; options and shutdown alert are stored without retaining.
        this.fixFilterService = References.retain(filterService);
        this.fixQueue = References.retain(queue);
        this.fixOptions = options;
        this.fixConnectionCounter = References.retain(connectionCounter);
        this.fixShutdownAlert = shutdownAlert;
    }

    @Override
    public void destroy() {
        // Taken so no onWebSocketConnect can be midway through using the queue or counter while
        // they are released.
        synchronized (this.isMonitor) {
            References.cleanup(this.isTrs);
            References.cleanup(this.fixFilterService);
            References.cleanup(this.fixQueue);
            References.cleanup(this.fixConnectionCounter);

            // Set after the releases but inside the same lock, so any connect that later gets the
            // lock sees the flag before touching released objects.
            this.intDestroyed = true;
        }

        // Called outside the lock so the base servlet's teardown does not hold up websocket
        // connects waiting on the monitor.
        super.destroy();
    }

    /**
     * Every HTTP method funnels into handle with its enum value; only GET can lead to an upgrade.
     */
    @Override
    protected void doHead(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        this.handle(WebServerHttpMethod.HEAD, request, response);
    }

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        this.handle(WebServerHttpMethod.GET, request, response);
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        this.handle(WebServerHttpMethod.POST, request, response);
    }

    @Override
    protected void doPut(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        this.handle(WebServerHttpMethod.PUT, request, response);
    }

    @Override
    protected void doDelete(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        this.handle(WebServerHttpMethod.DELETE, request, response);
    }

    @Override
    protected void doOptions(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        this.handle(WebServerHttpMethod.OPTIONS, request, response);
    }

    @Override
    protected void doTrace(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        this.handle(WebServerHttpMethod.TRACE, request, response);
    }

    /**
     * Any PbException from filtering, method or header checks or the upgrade is traced, not
     * rethrown; the counter is lowered in the finally on every path.
     */
    private void handle(final WebServerHttpMethod method, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, ServletException {
        final String trsMethod = "handle";

        PbArguments.checkNotNull(method, "method");
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(response, "response");

        // Paired with the decrement in the outer finally, so early returns, traced failures and
        // AssertionErrors all lower it again.
        this.fixConnectionCounter.increment();
        try {
            final Request baseRequest = Request.getBaseRequest(request);
            final String pathInfo = baseRequest.getPathInfo();
            // Only the bare path spec is served: a null path info or "/" continues, while "/x"
            // returns at once without touching the response.
            if (pathInfo != null && !pathInfo.equals("/")) {
                // This is not for this endpoint path
                return;
            }

            try {

                // Process HTTP methods
                if (method != WebServerHttpMethod.GET) {
                    if (method == WebServerHttpMethod.OPTIONS) {
                        // OPTIONS is answered with 204 and Allow set to GET and is not traced as a
                        // failure.
                        response.setHeader("Allow", WebServerHttpMethod.GET.toString());
                        response.setStatus(HttpStatusCode.NO_CONTENT.intValue());
                        return;
                    }
                    final String msg = "HTTP method is not allowed. Method: " + method;
                    // HEAD, POST, PUT, DELETE and TRACE get 405 here; the throw that follows only
                    // sends the message to the trace in the catch below.
                    response.sendError(405, msg);
                    throw PbException.newInstance(msg);
                }

                // Get connector name
                final WebServerConnectorName connectorName;
                try {
                    // The connector name comes from the Jetty channel of the underlying base
                    // request.
                    connectorName = WebServerConnectorName
                            .fromStringOrFail(baseRequest.getHttpChannel().getConnector().getName());
                } catch (final WebServerConnectorNameInvalidException e) {
                    // A connector name that fails parsing is treated as a broken invariant; the
                    // AssertionError escapes the PbException catch and leaves handle.
                    throw new AssertionError(e);
                }

                // Create connection for filtering
                final PbOptional<String> pathSpecMatched = PbOptional.of(this.fixPathSpec);
                // A receive buffer size of 0 is used because this connection is built only for
                // filtering, not for reading a body.
                final PbIntUnsigned receiveBufferSize = PbIntUnsigned.valueOf(0);
                // The abort signal is registered with the shutdown alert only for the duration of
                // passWait, letting a shutdown cut a waiting filter short.
                final Signal abortSignal = Signal.newInstance();
                // This connection shares the connection counter and shutdown alert with regular
                // requests.
                final WebServerConnection connection = WebServerConnection.newInstance(pathSpecMatched, request,
                        response, connectorName, receiveBufferSize, this.fixConnectionCounter,
                        this.fixShutdownAlert, this.isTrs.parentAnchorFactory());
                try {
                    // Filter request
                    {
                        final boolean filtersPassed;
                        this.fixShutdownAlert.addSignal(abortSignal);
                        try {
                            // Blocks until the filters decide; removeSignal in the finally runs on
                            // pass, fail and exception alike.
                            filtersPassed = this.fixFilterService.passWait(connection,
                                    PbOptional.of(abortSignal));
                        } catch (final InterruptedException e) {
                            // Interruption is turned into a traced PbException, so no upgrade
                            // happens and the thread's interrupt flag is not restored.
                            throw PbException.newInstance("Unexpected thread interruption.", e);
                        } finally {
                            this.fixShutdownAlert.removeSignal(abortSignal);
                        }

                        // Add filtersPassed to trace
                        this.isTrs.setProperty("filtersPassed", filtersPassed);

                        // Declined request because filters did not pass
                        if (!filtersPassed) {
                            // Mark this as async, so the connection is not
                            // closed too early.
                            connection._startAsyncUsage();
                            // Returning from inside the inner try still runs the connection
                            // cleanup and the counter decrement.
                            return;
                        }

                    }
                } finally {
                    // The filter connection is released before the upgrade, whether or not the
                    // filters passed.
                    References.cleanup(connection);
                }

                // Perform upgrade to websocket
                {

                    // Check whether request actually wants a ws upgrade
                    final String upgradeHeader = request.getHeader("Upgrade");
                    // The header check is case-insensitive, so "WebSocket" passes while a missing
                    // header or "h2c" gets 400.
                    if (!"websocket".equalsIgnoreCase(upgradeHeader)) {
                        final String msg = "Request is not a valid websocket upgrade request.";
                        response.sendError(HttpStatusCode.BAD_REQUEST.intValue(), msg);
                        throw PbException.newInstance(msg);
                    }

                    // Creates the HTTP session if it is missing; EndpointImpl later only looks it
                    // up and asserts that it exists.
                    request.getSession(true);

                    // Declare WebSocketCreator
                    final JettyWebSocketCreator creator = (upgradeReq,
                            upgradeResp) -> new EndpointImpl(upgradeReq,
                                    upgradeResp, connectorName, PbIntPositive.valueOf(100));

                    // Configure websocket container
                    final JettyWebSocketServerContainer container = JettyWebSocketServerContainer
                            .getContainer(this.getServletContext());

                    // Input buffer size
                    {
                        // Each option falls back to its class default when unset; the values are
                        // set on the container shared by the servlet context, not per request.
                        final int bufferSize = this.fixOptions.getInputBufferSize()
                                .orDefault(WebServerWsSocketOptions.getInputBufferSizeDefault())
                                .intValue();
                        container.setInputBufferSize(bufferSize);
                    }

                    // Output buffer size
                    {
                        final int bufferSize = this.fixOptions.getOutputBufferSize()
                                .orDefault(WebServerWsSocketOptions.getOutputBufferSizeDefault())
                                .intValue();
                        container.setOutputBufferSize(bufferSize);
                    }

                    // Max message sizes
                    {
                        final int maxTextMessageSize = this.fixOptions.getMaxTextMessageSize()
                                .orDefault(WebServerWsSocketOptions.getMaxTextMessageSizeDefault())
                                .intValue();

                        final int maxBinaryMessageSize = this.fixOptions.getMaxBinaryMessageSize()
                                .orDefault(WebServerWsSocketOptions.getMaxBinaryMessageSizeDefault())
                                .intValue();

                        container.setMaxTextMessageSize(maxTextMessageSize);
                        container.setMaxBinaryMessageSize(maxBinaryMessageSize);

                        // The frame limit is the larger of the two message limits, e.g. 65536 for
                        // text and 1048576 for binary gives 1048576.
                        final int maxFrameSize = Math.max(maxTextMessageSize, maxBinaryMessageSize);
                        container.setMaxFrameSize(maxFrameSize);
                    }

                    // Idle timeout
                    {
                        // Even after the default is applied the timeout is still optional; a
                        // present value is read as milliseconds, e.g. 30000 gives 30 seconds.
                        final PbOptional<PbIntUnsigned> idleTimeout = this.fixOptions.getIdleTimeout()
                                .orDefault(WebServerWsSocketOptions.getIdleTimeoutDefault());

                        if (idleTimeout.isPresent()) {
                            container.setIdleTimeout(Duration.ofMillis(idleTimeout.get().intValue()));
                        } else {
                            // An absent timeout is passed to Jetty as a duration of -1
                            // milliseconds.
                            container.setIdleTimeout(Duration.ofMillis(-1));
                        }
                    }

                    final boolean upgradeSuccess;
                    try {
                        // On success Jetty calls the creator, building the EndpointImpl whose
                        // connect callback queues the socket.
                        upgradeSuccess = container.upgrade(creator, request, response);
                    } catch (final IOException e) {
                        throw PbException.newInstance("IO exception while upgrading to websocket.", e);
                    }

                    // A false result turns into a traced PbException rather than an exception that
                    // leaves the servlet.
                    if (!upgradeSuccess) {
                        throw PbException.newInstance("Websocket upgrade was not successful.");
                    }
                }
            } catch (final PbException e) {
                // All refusals above end here, after any error status has already been written to
                // the response.
                this.isTrs.appendExceptionNotable(this.getClass(), trsMethod,
                        "Upgrading to a websocket connection failed.", e);
            }
        } finally {
            // Runs on every exit from handle, keeping the counter balanced with the increment at
            // its start.
            this.fixConnectionCounter.decrement();
        }
    }

}
