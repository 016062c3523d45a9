package de.galberex.web_server.auth;

import de.galberex.http.auth.HttpAuthBasicAuthorization;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerSessionEntity;
import de.galberex.web_server.WebServerSessionUtils;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Locale;

/**
 * Central instance to handle a single authentication request.
 * 
 */
public final class WebServerAuthRequest extends BaseReferenceCountedObject {
	
	//
	// attributes
	//
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerAuthRequest.class);
	
	private final TraceStream isTrs;
	private final HttpServletRequest fixRequest;
	private final HttpServletResponse fixResponse;
	private final WebServerConnectorName fixConnectorName;
	private final SimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> fixResult;
	private final WebServerAuthForwarder fixForwarder;
	private final WebServerConnectionCounter fixConnectionCounter;
	private final Alert fixShutdownAlert;
	
	private final WebServerHttpMethod fixMethod;
	private PbOptional<WebServerSessionEntity> extSessionEntity;
	
	//
	// construction
	//
	
	static WebServerAuthRequest newInstance(HttpServletRequest request, HttpServletResponse response, WebServerConnectorName connectName,
		SimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> result, WebServerAuthForwarder forwarder,
		WebServerConnectionCounter connectionCounter, Alert shutdownAlert, TraceAnchorFactory anchorFactory) {

		// Only methods known to WebServerHttpMethod are accepted. Any other method is refused with
		// IllegalArgumentException before the request object exists, so nothing is left retained.
		String methodStr = request.getMethod();
		if (!WebServerHttpMethod.fromString(methodStr).isPresent()) {
			throw new IllegalArgumentException("Unsupported request method: " + methodStr);
		}

		return new WebServerAuthRequest(
			request, response, connectName, result, forwarder, connectionCounter, shutdownAlert, anchorFactory);
	}
	
	private WebServerAuthRequest(HttpServletRequest request, HttpServletResponse response, WebServerConnectorName connectName,
		SimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> result, WebServerAuthForwarder forwarder,
		WebServerConnectionCounter connectionCounter, Alert shutdownAlert, TraceAnchorFactory anchorFactory) {

		super(SORT);

		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(response, "response");
		PbArguments.checkNotNull(connectName, "connectName");
		PbArguments.checkNotNull(result, "result");
		PbArguments.checkNotNull(forwarder, "forwarder");
		PbArguments.checkNotNull(connectionCounter, "connectionCounter");
		PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		isTrs = Trace.newStream(WebServerAuthRequest.class);
		// The trace stream is anchored before anything else so that failures later in construction
		// are traced under the caller's anchor.
		anchorFactory.createAndComplete(isTrs);

		fixRequest = request;
		fixResponse = response;
		fixConnectorName = connectName;
		fixResult = result;
		// Retained here and balanced by the cleanup in onRelease; the request and response are
		// stored without retaining.
		fixForwarder = References.retain(forwarder);
		fixConnectionCounter = References.retain(connectionCounter);
		fixShutdownAlert = shutdownAlert;

		// newInstance has refused the methods WebServerHttpMethod does not know.
		this.fixMethod = WebServerHttpMethod.fromString(request.getMethod()).get();
		// Only looks up an existing session entity and never creates one; creation is deferred to
		// the *OrCreate methods.
		this.extSessionEntity = WebServerSessionUtils.getSessionEntity(fixRequest);
	}
	
	//
	// object implementation
	//

	/**
	 * Returns the name of the service connector that accepted the underlying HTTP request.
	 * 
	 * @return The name of the service connector.
	 */
	public WebServerConnectorName getConnectorName() {
		// Every accessor takes the monitor and checks for release first, so no request data is
		// read after onRelease has run.
		synchronized (isMonitor) {
			checkReleased();
			return fixConnectorName;
		}
	}

	/**
	 * Returns the HTTP request method.
	 * 
	 * @return The HTTP request method.
	 */
	public WebServerHttpMethod getMethod() { 
		synchronized (isMonitor) {
			checkReleased();
			return fixMethod;
		}
	}

	/**
	 * Returns the session entity or an empty {@link PbOptional}.
	 * 
	 * <p>
	 * This method <b>does not create</b> a new session entity if there is currently no session entity.
	 * 
	 * <p>
	 * The result must be removed after use. This method uses
	 * {@link PbRcObject#retain()} on the result. Use {@link PbRcObject#release()} to release a
	 * former retained object.
	 * 
	 * @return The session entity or an empty {@link PbOptional}.
	 * @see #sessionEntity()
	 * @see #getSessionEntityOrCreate()
	 */
	public PbOptional<WebServerSessionEntity> getSessionEntity() {
		synchronized (isMonitor) {
			checkReleased();
			// Retains the optional's content, if any, so the caller owns its own reference; an
			// empty optional stays empty.
			return References.retain(extSessionEntity);
		}
	}
	
	/**
	 * Returns a reference to the session entity or an empty {@link PbOptional}.
	 * 
	 * <p>
	 * This method <b>does not create</b> a new session entity if there is currently no session
	 * entity.
	 * 
	 * @return A reference to the session entity or an empty {@link PbOptional}.
	 * @see #getSessionEntity()
	 * @see #getSessionEntityOrCreate()
	 */
	public PbOptional<WebServerSessionEntity> sessionEntity() {
		synchronized (isMonitor) {
			checkReleased();
			// No retain, unlike getSessionEntity; the caller borrows the reference held by this
			// instance.
			return extSessionEntity;
		}
	}

	/**
	 * Returns the session entity of this request after creating it if necessary.
	 * 
	 * <p>
	 * This method <b>does</b> create a new session entity if the currently set session entity is
	 * empty.
	 * 
	 * <p>
	 * The result must be removed after use. This method uses
	 * {@link PbRcObject#retain()} on the result. Use {@link PbRcObject#release()} to release a
	 * former retained object.
	 * 
	 * @return The session entity.
	 * @see #sessionEntityOrCreate()
	 * @see #getSessionEntity()
	 */
	public WebServerSessionEntity getSessionEntityOrCreate() {
		synchronized (isMonitor) {
			checkReleased();
			if(!extSessionEntity.isPresent()) {
				// PbRcReferences.set swaps in the newly created entity. The field is only written
				// while it is empty, so an existing entity is kept for the whole lifetime of this
				// request.
				extSessionEntity = References.set(extSessionEntity, WebServerSessionUtils.getSessionEntityOrCreate(fixRequest));
				// After creation the entity must exist; an empty result here is treated as an
				// internal error and not as "no session".
				PbAsserts.assertPresent(extSessionEntity, "extSession");
			}
			// Retained for the caller, who must release it. The reference held in the field stays
			// owned by this instance until onRelease.
			return References.retain(extSessionEntity.get());
		}
	}
	
	/**
	 * Returns the session entity of this request after creating it if necessary.
	 * 
	 * <p>
	 * This method <b>does</b> create a new session entity if the currently set session entity is
	 * empty.
	 * 
	 * <p>
	 * If the caller is not the final owner the result must be {@link PbRcObject#release() released}
	 * after use.
	 * 
	 * @return The session entity.
	 * @see #getSessionEntityOrCreate()
	 * @see #sessionEntity()
	 */
	public WebServerSessionEntity sessionEntityOrCreate() {
		synchronized (isMonitor) {
			checkReleased();
			if(!extSessionEntity.isPresent()) {
				extSessionEntity = References.set(extSessionEntity, WebServerSessionUtils.getSessionEntityOrCreate(fixRequest));
				PbAsserts.assertPresent(extSessionEntity, "extSession");
			}
			// Returned without retaining; the reference stays valid only while this instance is
			// not released.
			return extSessionEntity.get();
		}
	}
	
	/**
	 * Returns the current session, creating one if there is none.
	 * 
	 * @return The current session.
	 */
	@Deprecated
	public HttpSession getHttpSession() {
		synchronized (isMonitor) {
			checkReleased();
			// Creates a servlet session when none exists, the same as getSession(true).
			return fixRequest.getSession();
		}
	}

	/**
	 * Returns the the current session associated with this request, or if the request does not have
	 * a session and <code>create</code> is true, creates one, and returns it.
	 * 
	 * @param create <code>true</code> to create a new session for this request if necessary; <code>false</code> to return an empty {@link PbOptional}.
	 * @return The session or an empty {@link PbOptional}.
	 */
	public PbOptional<HttpSession> getSession(boolean create) {
		synchronized (isMonitor) {
			checkReleased();
			// With create false the servlet API may return null, which is mapped to an empty
			// optional.
			return PbOptional.ofNullable(fixRequest.getSession(create));
		}
	}

	/**
	 * Returns the current session of this request, creating one if the request has none.
	 * 
	 * @return The session.
	 */
	public HttpSession getSession() {
		synchronized (isMonitor) {
			checkReleased();
			return fixRequest.getSession();
		}
	}

	/**
	 * Returns the preferred Locale that the client will accept content in, based on the
	 * Accept-Language header. If the client request doesn't provide an Accept-Language header, this
	 * method returns the default locale for the server.
	 * 
	 * @return The preferred locale for the client.
	 */
	public Locale getLocale() {
		synchronized (isMonitor) {
			checkReleased();
			return fixRequest.getLocale();
		}
	}

	/**
	 * Returns the MIME type of the body of the request, or an empty {@link PbOptional} if the type is not known.
	 * 
	 * @return The MIME type of the body of the request, or an empty {@link PbOptional} if the type is not known.
	 */
	public PbOptional<String> getContentType() {
		synchronized (isMonitor) {
			checkReleased();
			return PbOptional.ofNullable(fixRequest.getContentType());
		}
	}

	/**
	 * Returns the Internet Protocol (IP) address of the interface on which the request was
	 * received.
	 * 
	 * @return The local address the request was received.
	 */
	public InAddress getLocalAddress() {
		synchronized (isMonitor) {
			checkReleased();
			String localAddr = fixRequest.getLocalAddr();
			PbAsserts.assertNotNull(localAddr, "localAddr");
			// The address is expected to be valid; an unparsable value is treated as an internal
			// error and not returned as empty.
			PbAsserts.assertTrue(InAddress.isOk(localAddr), "InAddress.isOk(localAddr)");
			return InAddress.newInstance(localAddr);
		}
	}

	/**
	 * Returns the TcpPort of the interface on which the request was received.
	 * 
	 * @return The local port the request was received.
	 */
	public TcpPort getLocalPort() {
		synchronized (isMonitor) {
			checkReleased();
			int localPort = fixRequest.getLocalPort();
			// The int is boxed, so this never fails; the range check below is the real guard.
			PbAsserts.assertNotNull(localPort, "localPort");
			// Values outside the TcpPort range, such as -1 for an unknown port, fail the assertion
			// instead of giving an empty result.
			PbAsserts.assertTrue(TcpPort.isOk(localPort), "TcpPort.isOk(localPort)");
			return TcpPort.newInstance(localPort);
		}
	}

	/**
	 * Returns the Internet Protocol (IP) address of the originated request.
	 * 
	 * @return The address the request originated from.
	 */
	public InAddress getRemoteAddress() {
		synchronized (isMonitor) {
			checkReleased();
			String remoteAddr = fixRequest.getRemoteAddr();
			PbAsserts.assertNotNull(remoteAddr, "remoteAddr");
			PbAsserts.assertTrue(InAddress.isOk(remoteAddr), "InAddress.isOk(remoteAddr)");
			return InAddress.newInstance(remoteAddr);
		}
	}

	/**
	 * Returns the TcpPort on which the request originated.
	 * 
	 * @return The port the request originated from.
	 */
	public TcpPort getRemotePort() {
		synchronized (isMonitor) {
			checkReleased();
			int remotePort = fixRequest.getRemotePort();
			PbAsserts.assertNotNull(remotePort, "remotePort");
			PbAsserts.assertTrue(TcpPort.isOk(remotePort), "TcpPort.isOk(remotePort)");
			return TcpPort.newInstance(remotePort);
		}
	}

	/**
	 * Returns the length, in bytes, of the request body and made available by the input stream.
	 * 
	 * @return The length of the body or an empty {@link PbOptional}.
	 */
	public PbOptional<PbLongUnsigned> getContentLength() {
		synchronized (isMonitor) {
			checkReleased();
			long contentLength = fixRequest.getContentLengthLong();
			// The servlet API reports an unknown length as -1, which becomes an empty optional; 0
			// is a real empty body and is returned as present.
			if(contentLength < 0) {
				return PbOptional.empty();
			}
			return PbOptional.of(PbLongUnsigned.valueOf(contentLength));
		}
	}

	/**
	 * Returns the name of the character encoding used in the body of this request.
	 * 
	 * @return The character encoding or an empty {@link PbOptional}.
	 */
	public PbOptional<String> getCharacterEncoding() {
		synchronized (isMonitor) {
			checkReleased();
			return PbOptional.ofNullable(fixRequest.getCharacterEncoding());
		}
	}

	/**
	 * Returns the value of the specified request header as a String.
	 * 
	 * @param name The header name.
	 * @return The header value or an empty {@link PbOptional}.
	 */
	public PbOptional<String> getHeader(String name) {
		// The argument is checked before the lock is taken, so a null name fails even on a
		// released instance.
		PbArguments.checkNotNull(name, "name");
		synchronized (isMonitor) {
			checkReleased();
			return PbOptional.ofNullable(fixRequest.getHeader(name));
		}
	}

	/**
	 * Returns the value of the specified request header as an integer.
	 * 
	 * @param name The header name.
	 * @return The header value or an empty {@link PbOptional}.
	 */
	public PbOptional<Integer> getHeaderAsInt(String name) {
		PbArguments.checkNotNull(name, "name");
		synchronized (isMonitor) {
			checkReleased();
			try {
				// A missing header yields -1 from the servlet API, so -1 is returned as a present
				// value and cannot be told apart from a header that literally holds -1.
				int headerInt = fixRequest.getIntHeader(name);
				return PbOptional.of(headerInt);
			} catch (NumberFormatException e) {
				return PbOptional.empty();
			}
		}
	}

	/**
	 * Returns an array containing all of the Cookie objects the client sent with this request.
	 * 
	 * @return The cookies sent with this request.
	 */
	public Cookie[] getCookies() {
		synchronized (isMonitor) {
			checkReleased();
			Cookie[] result = fixRequest.getCookies();
			if (result == null) {
				// A request without cookies gives an empty array instead of null, so callers can
				// iterate over the result directly.
				result = new Cookie[0];
			}
			return result;
		}
	}

	/**
	 * Returns an array of String objects containing all of the values the given request parameter
	 * has, or an empty array if the parameter does not exist.
	 * 
	 * @param name The parameter name.
	 * @return The values of the given request parameter
	 */
	public String[] getParameterValues(String name) {
		PbArguments.checkNotNull(name, "name");
		synchronized (isMonitor) {
			checkReleased();
			String[] result = fixRequest.getParameterValues(name);
			if (result == null) {
				// A parameter that does not exist gives an empty array instead of null.
				result = new String[0];
			}
			return result;
		}
	}

	/**
	 * Returns the first value of the given request parameter.
	 * 
	 * @param name The parameter name.
	 * @return The value of the parameter or an empty {@link PbOptional}.
	 */
	public PbOptional<String> getParameterValue(String name) {
		PbArguments.checkNotNull(name, "name");
		synchronized (isMonitor) {
			checkReleased();
			return PbOptional.ofNullable(fixRequest.getParameter(name));
		}
	}

	/**
	 * Returns the part of this request's URL from the protocol name up to the query string in the
	 * first line of the HTTP request.
	 * 
	 * @return The request uri.
	 */
	public String getUri() {
		synchronized (isMonitor) {
			checkReleased();
			return fixRequest.getRequestURI();
		}
	}

	/**
	 * Decodes a HTTP Basic Authorization Envelope, from an Authorization header. Returning the
	 * decoded values in an {@link HttpAuthBasicAuthorization} instance.
	 * 
	 * @return The decoded credentials or an empty {@link PbOptional}.
	 * @throws PbParsingException If decoding fails.
	 */
	public PbOptional<HttpAuthBasicAuthorization> decodeBasicAuthorization() throws PbParsingException {
		// Goes through getHeader, so the release check and locking happen there; this method
		// itself takes no lock.
		PbOptional<String> authHeader = getHeader("Authorization");
		if (!authHeader.isPresent()) {
			return PbOptional.empty();
		}

		// A present but malformed Authorization header throws PbParsingException instead of
		// returning empty.
		return PbOptional.of(HttpAuthBasicAuthorization.decode(authHeader.get()));
	}

	/**
	 * Returns the {@link UsrUser} associated with the session.
	 * 
	 * @return A {@link UsrUser} or empty {@link PbOptional}.
	 */
	public PbOptional<UsrUser> getSessionUser() {
		synchronized (isMonitor) {
			checkReleased();
			return WebServerSessionUserUtils.getUser(fixRequest);
		}
	}

	//
	// own implementation
	//

	/**
	 * Sets the {@link UsrUser} associated the session.
	 * 
	 * @param user The new {@link UsrUser} or an empty {@link PbOptional} if resetting the session user.
	 */
	public void setSessionUser(PbOptional<UsrUser> user) {
		synchronized (isMonitor) {
			checkReleased();
			WebServerSessionUserUtils.setUser(fixRequest, user);
		}
	}

	/**
	 * Sets the {@link UsrUser} of the session, may be <code>null</code> to reset the session user.
	 * 
	 * @param user A {@link UsrUser} or <code>null</code>.
	 */
	public void setSessionUser(UsrUser user) {
		synchronized (isMonitor) {
			checkReleased();
			WebServerSessionUserUtils.setUser(fixRequest, user);
		}
	}
	
	/**
	 * Returns if the authentication has been completed.
	 * 
	 * @return <code>true</code> on completed, <code>false</code> otherwise.
	 */
	public boolean isCompleted() {
		synchronized (isMonitor) {
			checkReleased();
			return fixResult.isEnd();
		}
	}

	/**
	 * Completes the authentication and lets the next service in the services chain handle the
	 * request.
	 * 
	 * <p>
	 * Attention: This call completes the underlying {@link PbSimpleFutureResult} so further calls
	 * of {@link PbSimpleFutureResult#set(Object)} will <b>fail</b>.
	 * 
	 * @throws IllegalStateException If authentication request already completed.
	 * @see #completeUnauthenticatedAndHandle()
	 */
	public void completeAuthenticated() {
		synchronized (isMonitor) {
			checkReleased();
			// Every complete* method checks this first, so the result is set at most once; a
			// second completion throws IllegalStateException instead of reaching set.
			checkResultAlreadySet();
			fixResult.set(WebServerAuthForwarderResult.AUTHENTICATED);
		}
	}

	/**
	 * Completes the authentication and handles the request directly in the authentication service.
	 * This method behaves as if invoked with {@link PbIntUnsigned} instance 0.
	 * 
	 * <p>
	 * Attention: This call completes the underlying {@link PbSimpleFutureResult} so further calls
	 * of {@link PbSimpleFutureResult#set(Object)} will <b>fail</b>.
	 * 
	 * @return The unauthenticated web server connection.
	 * @throws IllegalStateException If authentication request already completed.
	 * @see #completeUnauthenticatedAndHandle(PbIntUnsigned)
	 * @see #completeAuthenticated()
	 */
	public WebServerConnection completeUnauthenticatedAndHandle() {
		// A receive buffer size of 0 is passed as the default; how it is interpreted is up to
		// WebServerConnection.
		return completeUnauthenticatedAndHandle(PbIntUnsigned.valueOf(0));
	}

	/**
	 * Completes the authentication and handles the request directly in the authentication service.
	 * 
	 * <p>
	 * Attention: This call completes the underlying {@link PbSimpleFutureResult} so further calls
	 * of {@link PbSimpleFutureResult#set(Object)} will <b>fail</b>.
	 * 
	 * @param receiveBufferSize The size of the receive buffer.
	 * @return The unauthenticated web server connection.
	 * @throws IllegalStateException If authentication request already completed.
	 * @see #completeUnauthenticatedAndHandle()
	 * @see #completeAuthenticated()
	 */
	public WebServerConnection completeUnauthenticatedAndHandle(PbIntUnsigned receiveBufferSize) {
		synchronized (isMonitor) {
			checkReleased();
			checkResultAlreadySet();
			PbOptional<String> pathSpecMatched = PbOptional.empty();
			// The connection gets no matched path spec, because the request is handled by the
			// authentication service itself and not by a service matched through the chain.
			WebServerConnection connection = WebServerConnection.newInstance(pathSpecMatched, fixRequest, fixResponse, fixConnectorName, receiveBufferSize, fixConnectionCounter, fixShutdownAlert, isTrs.parentAnchorFactory());
			// Async usage is started before the result is set, so the connection is already taking
			// over the request when the waiting side sees UNAUTHENTICATED_AND_HANDLED.
			connection._startAsyncUsage();
			// Setting the result last means a failure while building the connection leaves the
			// result open, and onRelease will still forward the request.
			fixResult.set(WebServerAuthForwarderResult.UNAUTHENTICATED_AND_HANDLED);
			return connection;
		}
	}

	/**
	 * Completes the authentication and indicates the service unavailability to the requestor. This
	 * method completes the authentication without error but forces the (authentication) service to
	 * send a {@link HttpServletResponse#SC_SERVICE_UNAVAILABLE} response to the requestor.
	 * 
	 * <p>
	 * Attention: This call completes the underlying {@link PbSimpleFutureResult} so further calls
	 * of {@link PbSimpleFutureResult#set(Object)} will <b>fail</b>.
	 * 
	 * @throws IllegalStateException If authentication request already completed.
	 * @see #completeUnauthenticatedAndHandle()
	 * @see #completeAuthenticated()
	 */
	public void completeWithServiceUnavailable() {
		synchronized (isMonitor) {
			checkReleased();
			checkResultAlreadySet();
			fixResult.set(WebServerAuthForwarderResult.SERVICE_UNAVAILABLE);
		}
	}
	
	/**
	 * On release this instance forwards the underlying request unless it has been completed.
	 * 
	 * @see PbRcObject#onRelease()
	 */
	@Override
	protected void onRelease() {
		synchronized (isMonitor) {
			// Runs under the same monitor as the complete* methods, so a completion cannot slip in
			// between the isEnd check and the forward.
			this.isTrs.append(this.getClass(), "onRelease", "Release");
			
			// Only forward when no complete* method has ended the result, so an explicit decision
			// is never overridden on release. A request released without any completion is still
			// handed on through the forwarder instead of being left hanging.
			if (!fixResult.isEnd()) {
				fixForwarder.forward(fixRequest, fixResponse, fixConnectorName, fixResult);
			}

			// The forwarder and connection counter were retained in the constructor and the
			// session entity may hold a retained reference, so each is cleaned up here exactly
			// once, after the forward call that still needs the forwarder.
			References.cleanup(fixForwarder);
			References.cleanup(fixConnectionCounter);
			References.cleanup(this.extSessionEntity);
			References.cleanup(this.isTrs);
		}
	}
	
	//
	// implementation
	//
	
	private void checkResultAlreadySet() {
		// isEnd is the only completion marker; nothing else in this class records which outcome
		// was chosen.
		if(fixResult.isEnd()) {
			throw new IllegalStateException("Authentication request already completed.");
		}
	}
}
