/*
 * Holds one servlet request and response while an authentication step decides what happens to
 * them, and reports that decision through a shared future result. Accessors read the request under
 * the object's monitor and fail once the object is released; servlet values that are null or
 * negative come back as empty optionals or empty arrays. At most one of the three complete methods
 * can set the result, because a second call throws. When the object is released with no result
 * set, the forwarder receives the request together with the still-open result. The retained
 * forwarder, connection counter and trace stream are then cleaned up.
 */
package de.galberex.web_server.auth;

import de.galberex.http.auth.HttpAuthBasicAuthorization;
import de.galberex.pb.PbAlert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbSimpleFutureResult;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerModule;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class WebServerAuthRequest extends PbRcBaseObject {

    /**
     * Sort shared by every instance and passed to the reference-counting base class.
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(WebServerModule.INSTANCE, WebServerAuthRequest.class);
    /**
     * Trace stream for this request. It is linked to the caller's anchor factory in the
     * constructor and cleaned up in onRelease.
     */
    private final TraceStream isTrs;
    private final HttpServletRequest fixRequest;
    private final HttpServletResponse fixResponse;
    private final WebServerConnectorName fixConnectorName;
    /**
     * Future shared with the caller. Its end state tells whether authentication has finished,
     * either through a complete method here or later through the forwarder.
     */
    private final PbSimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> fixResult;
    private final WebServerAuthForwarder fixForwarder;
    private final WebServerConnectionCounter fixConnectionCounter;
    private final PbAlert fixShutdownAlert;
    private final WebServerHttpMethod fixMethod;

    /* package */ static WebServerAuthRequest newInstance(
        final HttpServletRequest request,
        final HttpServletResponse response,
        final WebServerConnectorName connectName,
        final PbSimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> result,
        final WebServerAuthForwarder forwarder,
        final WebServerConnectionCounter connectionCounter,
        final PbAlert shutdownAlert,
        final TraceAnchorFactory anchorFactory) {
        // An HTTP method that WebServerHttpMethod cannot parse rejects the whole request with
        // IllegalArgumentException, before the request object exists, so nothing is left retained.
        final String methodStr = request.getMethod();
        if (!WebServerHttpMethod.fromString(methodStr).isPresent()) {
            throw new IllegalArgumentException("Unsupported request method: " + methodStr);
        }
        return new WebServerAuthRequest(request, response, connectName, result, forwarder, connectionCounter, shutdownAlert, anchorFactory);
    }

    private WebServerAuthRequest(
        final HttpServletRequest request,
        final HttpServletResponse response,
        final WebServerConnectorName connectName,
        final PbSimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> result,
        final WebServerAuthForwarder forwarder,
        final WebServerConnectionCounter connectionCounter,
        final PbAlert shutdownAlert,
        final TraceAnchorFactory anchorFactory) {
        // Every argument is checked before any reference is retained. A null argument therefore
        // throws without leaving the forwarder or counter retained.
        super(SORT);
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(response, "response");
        PbArguments.checkNotNull(connectName, "connectName");
        PbArguments.checkNotNull(result, "result");
        PbArguments.checkNotNull(forwarder, "forwarder");
        PbArguments.checkNotNull(connectionCounter, "connectionCounter");
        PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        this.isTrs = Trace.newStream(WebServerAuthRequest.class);
        anchorFactory.createAndComplete(this.isTrs);
        this.fixRequest = request;
        this.fixResponse = response;
        this.fixConnectorName = connectName;
        this.fixResult = result;
        // The forwarder and counter are retained here and released in onRelease, so they stay
        // usable for the whole lifetime of this object.
        this.fixForwarder = PbRcReferences.retain(forwarder);
        this.fixConnectionCounter = PbRcReferences.retain(connectionCounter);
        this.fixShutdownAlert = shutdownAlert;
        // newInstance has refused the methods WebServerHttpMethod cannot parse.
        this.fixMethod = WebServerHttpMethod.fromString(request.getMethod()).get();
    }

    public WebServerConnectorName getConnectorName() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.fixConnectorName;
        }
    }

    public WebServerHttpMethod getMethod() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.fixMethod;
        }
    }

    public HttpSession getSession() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.fixRequest.getSession();
        }
    }

    public PbOptional<HttpSession> getSession(final boolean create) {
        synchronized (this.isMonitor) {
            checkReleased();
            return PbOptional.ofNullable(this.fixRequest.getSession(create));
        }
    }

    public Locale getLocale() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.fixRequest.getLocale();
        }
    }

    public PbOptional<String> getContentType() {
        synchronized (this.isMonitor) {
            checkReleased();
            return PbOptional.ofNullable(this.fixRequest.getContentType());
        }
    }

    /**
     * The servlet container is expected to report a parseable local address. The assertions fail
     * loudly instead of building an invalid InAddress.
     */
    public InAddress getLocalAddress() {
        synchronized (this.isMonitor) {
            checkReleased();
            final String localAddr = this.fixRequest.getLocalAddr();
            PbAsserts.assertNotNull(localAddr, "localAddr");
            PbAsserts.assertTrue(InAddress.isOk(localAddr), "InAddress.isOk(localAddr)");
            return InAddress.newInstance(localAddr);
        }
    }

    /**
     * The port must pass TcpPort.isOk before it is wrapped.
     */
    public TcpPort getLocalPort() {
        synchronized (this.isMonitor) {
            checkReleased();
            final int localPort = this.fixRequest.getLocalPort();
            PbAsserts.assertNotNull(localPort, "localPort");
            PbAsserts.assertTrue(TcpPort.isOk(localPort), "TcpPort.isOk(localPort)");
            return TcpPort.newInstance(localPort);
        }
    }

    /**
     * The remote peer's address and port follow the same assertion pattern as the local ones.
     */
    public InAddress getRemoteAddress() {
        synchronized (this.isMonitor) {
            checkReleased();
            final String remoteAddr = this.fixRequest.getRemoteAddr();
            PbAsserts.assertNotNull(remoteAddr, "remoteAddr");
            PbAsserts.assertTrue(InAddress.isOk(remoteAddr), "InAddress.isOk(remoteAddr)");
            return InAddress.newInstance(remoteAddr);
        }
    }

    public TcpPort getRemotePort() {
        synchronized (this.isMonitor) {
            checkReleased();
            final int remotePort = this.fixRequest.getRemotePort();
            PbAsserts.assertNotNull(remotePort, "remotePort");
            PbAsserts.assertTrue(TcpPort.isOk(remotePort), "TcpPort.isOk(remotePort)");
            return TcpPort.newInstance(remotePort);
        }
    }

    /**
     * The servlet API returns -1 when the length is unknown, so any negative value becomes empty.
     * For example, -1 gives empty and 512 gives 512.
     */
    public PbOptional<PbLongUnsigned> getContentLength() {
        synchronized (this.isMonitor) {
            checkReleased();
            final long contentLength = this.fixRequest.getContentLengthLong();
            if (contentLength < 0L) {
                return PbOptional.empty();
            } else {
                return PbOptional.of(PbLongUnsigned.valueOf(contentLength));
            }
        }
    }

    public PbOptional<String> getCharacterEncoding() {
        synchronized (this.isMonitor) {
            checkReleased();
            return PbOptional.ofNullable(this.fixRequest.getCharacterEncoding());
        }
    }

    public PbOptional<String> getHeader(final String name) {
        PbArguments.checkNotNull(name, "name");
        synchronized (this.isMonitor) {
            checkReleased();
            return PbOptional.ofNullable(this.fixRequest.getHeader(name));
        }
    }

    /**
     * A header value that cannot be parsed as an int gives empty. Under the servlet API a missing
     * header yields -1, and that value is returned as present.
     */
    public PbOptional<Integer> getHeaderAsInt(final String name) {
        PbArguments.checkNotNull(name, "name");
        synchronized (this.isMonitor) {
            checkReleased();
            final int headerInt;
            try {
                headerInt = this.fixRequest.getIntHeader(name);
            } catch (final NumberFormatException e) {
                return PbOptional.empty();
            }
            return PbOptional.of(headerInt);
        }
    }

    /**
     * The servlet API returns null when no cookies were sent. This is mapped to a zero-length
     * array, so callers can loop without a null check.
     */
    public Cookie[] getCookies() {
        synchronized (this.isMonitor) {
            checkReleased();
            final Cookie[] result = this.fixRequest.getCookies();
            return result != null ? result : new Cookie[0];
        }
    }

    /**
     * A parameter that was not sent gives a zero-length array instead of null.
     */
    public String[] getParameterValues(final String name) {
        PbArguments.checkNotNull(name, "name");
        synchronized (this.isMonitor) {
            checkReleased();
            final String[] result = this.fixRequest.getParameterValues(name);
            return result != null ? result : new String[0];
        }
    }

    public PbOptional<String> getParameterValue(final String name) {
        PbArguments.checkNotNull(name, "name");
        synchronized (this.isMonitor) {
            checkReleased();
            return PbOptional.ofNullable(this.fixRequest.getParameter(name));
        }
    }

    public String getUri() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.fixRequest.getRequestURI();
        }
    }

    /**
     * Decodes a basic HTTP authorization header, if provided.
     *
     * @return Empty, in case the HTTP "Authorization" header is not provided.
     * Otherwise, basic authorization data extracted from the HTTP "Authorization" header.
     * @throws PbParsingException In case the HTTP "Authorization" header has been provided but is malformed.
     */
    public PbOptional<HttpAuthBasicAuthorization> decodeBasicAuthorization() throws PbParsingException {
        // getHeader takes the monitor and checks for release, so this method needs no lock of its
        // own. Any Authorization header that is present, whatever its scheme, is passed whole to
        // the decoder.
        final PbOptional<String> authHeader = getHeader("Authorization");
        if (!authHeader.isPresent()) {
            return PbOptional.empty();
        }
        return PbOptional.of(HttpAuthBasicAuthorization.decode(authHeader.get()));
    }

    /**
     * Returns the user provided from the session.
     *
     * @return a user provided from the session. Returns empty if user is not in session
     */
    public PbOptional<UsrUser> getSessionUser() {
        synchronized (this.isMonitor) {
            checkReleased();
            // The user is read through getSession(false), so calling this never creates a session.
            return WebServerSessionUserUtils.getUser(this.fixRequest);
        }
    }

    /**
     * Sets the user.
     *
     * @param user The user
     */
    public void setSessionUser(final PbOptional<UsrUser> user) {
        synchronized (this.isMonitor) {
            checkReleased();
            // An empty user removes the user without creating a session. A present user creates a
            // session if none exists.
            WebServerSessionUserUtils.setUser(fixRequest, user);
        }
    }

    /**
     * Sets the user.
     *
     * @param user The user
     */
    public void setSessionUser(final UsrUser user) {
        synchronized (this.isMonitor) {
            checkReleased();
            // This variant always goes through request.getSession(), which creates a session when
            // none exists.
            WebServerSessionUserUtils.setUser(fixRequest, user);
        }
    }

    public boolean isCompleted() {
        synchronized (this.isMonitor) {
            checkReleased();
            // This is true once the result has ended, whether one of the complete methods here set
            // it or something else did.
            return this.fixResult.isEnd();
        }
    }

    public void completeAuthenticated() {
        synchronized (this.isMonitor) {
            checkReleased();
            checkResultAlreadySet();
            fixResult.set(WebServerAuthForwarderResult.AUTHENTICATED);
        }
    }

    public WebServerConnection completeUnauthenticatedAndHandle() {
        return completeUnauthenticatedAndHandle(PbIntUnsigned.valueOf(0));
    }

    public WebServerConnection completeUnauthenticatedAndHandle(final PbIntUnsigned receiveBufferSize) {
        synchronized (this.isMonitor) {
            checkReleased();
            checkResultAlreadySet();
            // No path spec is matched on this path, so the connection is built with an empty one.
            final PbOptional<String> pathSpecMatched = PbOptional.empty();
            // The connection is built before the result is set. If construction throws, the result
            // stays open and onRelease still hands the request to the forwarder.
            final WebServerConnection connection = WebServerConnection.newInstance(
                pathSpecMatched,
                fixRequest,
                fixResponse,
                fixConnectorName,
                receiveBufferSize,
                fixConnectionCounter,
                fixShutdownAlert,
                isTrs.parentAnchorFactory());
            // The caller now owns the returned connection and must handle the response through it.
            fixResult.set(WebServerAuthForwarderResult.UNAUTHENTICATED_AND_HANDLED);
            return connection;
        }
    }

    /**
     * This marks the request so the forwarder is not invoked for it on release.
     */
    public void completeWithServiceUnavailable() {
        synchronized (this.isMonitor) {
            checkReleased();
            checkResultAlreadySet();
            fixResult.set(WebServerAuthForwarderResult.SERVICE_UNAVAILABLE);
        }
    }

    @Override
    protected void onRelease() {
        synchronized (this.isMonitor) {
            isTrs.append(getClass(), "onRelease", "Release");
            // If no complete method ran before the last release, the forwarder takes over the
            // request. It receives the open result so it can set the outcome itself.
            if (!this.fixResult.isEnd()) {
                this.fixForwarder.forward(
                    fixRequest,
                    fixResponse,
                    this.fixConnectorName,
                    this.fixResult);
            }
            // These cleanups balance the retains from the constructor and the trace stream created
            // there. They run whether or not the request was forwarded.
            PbRcReferences.cleanup(this.fixForwarder);
            PbRcReferences.cleanup(this.fixConnectionCounter);
            PbRcReferences.cleanup(this.isTrs);
        }
    }

    /**
     * Callers invoke this only while holding the monitor, so the check and the following set
     * cannot interleave with another completion.
     */
    private void checkResultAlreadySet() {
        if (this.fixResult.isEnd()) {
            throw new IllegalStateException("Authentication request already completed.");
        }
    }

}
