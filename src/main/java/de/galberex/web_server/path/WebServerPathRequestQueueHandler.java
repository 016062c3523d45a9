package de.galberex.web_server.path;

import com.google.common.collect.ImmutableSet;

import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerConnectorNameInvalidException;
import de.galberex.web_server.WebServerHttpMethod;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/** An {@link AbstractHandler} implementation for web server paths with request queue connection handling. */
public final class WebServerPathRequestQueueHandler extends AbstractHandler {

    /**
     * Trace stream owned by this handler; released last in destroy() because the connection trace
     * anchors are derived from it.
     */
    private final TraceStream isTrs;

    private final String fixPathSpec;
    private final ImmutableSet<WebServerHttpMethod> fixSupportedMethods;

    // -- conservative -------------------------------------------

    private final WebServerConnectionQueue fixQueue;
    private final PbIntUnsigned fixReceiveBufferSize;
    private final WebServerConnectionCounter fixConnectionCounter;
    private final Alert fixShutdownAlert;

    // -- functional ---------------------------------------------

    public static WebServerPathRequestQueueHandler newInstance(final String pathSpec, final ImmutableSet<WebServerHttpMethod> supportedMethods,
            final WebServerConnectionQueue queue, final PbIntUnsigned receiveBufferSize, final WebServerConnectionCounter connectionCounter,
            final Alert shutdownAlert) {
        return new WebServerPathRequestQueueHandler(pathSpec, supportedMethods, queue, receiveBufferSize, connectionCounter, shutdownAlert);
    }

    private WebServerPathRequestQueueHandler(final String pathSpec, final ImmutableSet<WebServerHttpMethod> supportedMethods,
            final WebServerConnectionQueue queue, final PbIntUnsigned receiveBufferSize, final WebServerConnectionCounter connectionCounter,
            final Alert shutdownAlert) {
        PbArguments.checkNotNull(pathSpec, "pathSpec");
        PbArguments.checkNotNull(supportedMethods, "supportedMethods");
        PbArguments.checkNotNull(queue, "queue");
        PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
        PbArguments.checkNotNull(connectionCounter, "connectionCounter");
        PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");

        isTrs = Trace.newStream(WebServerPathRequestQueueHandler.class);

        fixPathSpec = pathSpec;
        fixSupportedMethods = supportedMethods;
        // The handler holds its own reference on the queue and the counter, so they outlive any
        // single holder reference; destroy() must release both exactly once.
        fixQueue = (WebServerConnectionQueue) References.retain(queue);
        fixReceiveBufferSize = receiveBufferSize;
        fixConnectionCounter = (WebServerConnectionCounter) References.retain(connectionCounter);
        fixShutdownAlert = shutdownAlert;
    }

    /**
     * Accepts only requests aimed at the context root, answers method errors directly, and
     * otherwise hands the connection to the queue; every path through the outer try marks the
     * request handled.
     */
    @Override
    public void handle(final String target, final Request baseRequest, final HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServletException {
        final String trsMethod = "handle";

        PbArguments.checkNotNull(baseRequest, "baseRequest");

        // (fix) decline to handle the request if it is not explicitly requested (based on the path info)
        final String pathInfo = baseRequest.getPathInfo();
        // With null path info allowed on the context, both "/ctx" (null) and "/ctx/" ("/") are
        // taken here; any deeper path such as "/ctx/a" is left unhandled for other handlers.
        if (pathInfo != null && !pathInfo.equals("/")) {
            return;
        }

        // (trc)
        isTrs.append(getClass(), trsMethod, "SessionManager: " + baseRequest.getSessionHandler());

        // (fix) obtain (and verify) HTTP method
        final String methodStr = request.getMethod();
        // An empty result means the method string matches no known HTTP method, which is answered
        // with 501 rather than 405.
        final PbOptional<WebServerHttpMethod> method = WebServerHttpMethod.fromString(methodStr);
        try {
            // (fix/err) if HTTP method is unknown
            if (!method.isPresent()) {
                // (rsp) 501 (full)
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, String.format("The HTTP method \"%s\" is not implemented.", methodStr));
                return;
            }

            // (fix/err) if method is not supported (technically)
            if (!fixSupportedMethods.contains(method.get())) {
                // special case: OPTIONS
                if (method.get() == WebServerHttpMethod.OPTIONS) {
                    // (buf) construct comma separated list of supported HTTP methods
                    final StringBuilder sb = new StringBuilder();
                    // Builds the Allow value in the set's iteration order, e.g. {GET, POST} gives
                    // "GET, POST".
                    final Iterator<WebServerHttpMethod> iterator = fixSupportedMethods.iterator();
                    while (iterator.hasNext()) {
                        final WebServerHttpMethod supportedMethod = iterator.next();
                        // if (!first) separator
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        // append supported method
                        sb.append(supportedMethod.toString());
                    }
                    // (rsp) attach list of supported HTTP methods
                    response.setHeader("Allow", sb.length() > 0 ? sb.toString() : null);
                    // An OPTIONS request that is not itself supported still returns the default
                    // status with only the Allow header; with an empty set, the header is set to
                    // null.
                    return;
                }

                // (rsp) 405 (minimum): method not allowed
                response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                return;
            }

            // (fix) obtain connector name (no interrupt expected)
            WebServerConnectorName connectorName;
            try {
                // The connector name is expected to have been validated when the connector was
                // named, so a failure here is treated as a programming error rather than a request
                // error.
                connectorName = WebServerConnectorName.fromStringOrFail(baseRequest.getHttpChannel().getConnector().getName());
            } catch (final WebServerConnectorNameInvalidException e) {
                throw new AssertionError(e); // impossible
            }

            // (fix) create connection
            final PbOptional<String> pathSpecMatched = PbOptional.of(fixPathSpec);
            final WebServerConnection connection = WebServerConnection.newInstance(pathSpecMatched, request, response, connectorName,
                    fixReceiveBufferSize, fixConnectionCounter, fixShutdownAlert, isTrs.parentAnchorFactory());
            // Async usage is started before the connection is offered, so the response stays open
            // after this method returns and a processor thread can complete it.
            connection._startAsyncUsage();
            try {
                // (fix) try to offer the connection to the queue (instant, no interrupt expected)
                if (!fixQueue.offer(connection)) {
                    // (err) no more processor thread available: Service Unavailable
                    connection.setResponseStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                }
            } finally {
                // Drops this method's reference on the connection whether or not the offer
                // succeeded; a queue that accepted it keeps its own reference.
                References.cleanup(connection);
            }
        } finally {
            // (jtty) mark this Handler as handled
            baseRequest.setHandled(true);
        }

        // (sub) Jetty Handler: connection is handled either by the processor or by the response code above
    }

    /**
     * Releases the references retained in the constructor, then lets Jetty finish its own
     * teardown.
     */
    @Override
    public void destroy() {
        final String trsMethod = "destroy";

        // (trc)
        isTrs.append(getClass(), trsMethod, "destroy");

        // (buf)
        References.cleanup(fixQueue);

        // (buf)
        References.cleanup(fixConnectionCounter);

        // (trc)
        References.cleanup(isTrs);

        // (jtty)
        super.destroy();
    }

}
