/*
 * Puts each Jetty request through an ordered chain of authentication queues before the wrapped
 * handler may serve it. addQueue and removeQueue rebuild the chain of forwarders under the
 * monitor. The handler retains the current chain head, forwards the request and blocks until the
 * result future ends. On success it passes the request on; otherwise it hands the request to an
 * optional unauthorized queue, or answers 404 or 503. Each ChainingForwarder offers the request to
 * its queue together with the next forwarder, and the tail UnauthorizedForwarder always yields
 * UNAUTHENTICATED. Retained references are released in onRelease.
 */
package de.galberex.web_server.auth;

import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.base.Barrier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerConnectorNameInvalidException;
import de.galberex.web_server.WebServerModule;

import java.io.IOException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;

public final class WebServerAuthAuthenticator extends BaseReferenceCountedObject {
	static public final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerAuthAuthenticator.class);

	//region Static Factory Methods
	static public WebServerAuthAuthenticator newInstance(WebServerConnectionCounter connectionCounter, Alert shutdownAlert, TraceAnchorFactory anchorFactory) {
		return new WebServerAuthAuthenticator(connectionCounter, shutdownAlert, anchorFactory);
	}
	//endregion

	//region Instance Fields
	private final TraceStream isTrs = Trace.newStream(WebServerAuthAuthenticator.class);
	private final WebServerConnectionCounter fixConnectionCounter;
	private final Alert fixShutdownAlert;
	/**
	 * Kept in insertion order; that order decides which queue sees a request first.
	 */
	private final ReferenceCountedObjectList.Builder<WebServerAuthRequestQueue> intQueues = ReferenceCountedObjectList.Builder.newInstance();	// monitor isMonitor
	/**
	 * Head of the current chain, replaced on every queue change. The handler retains it under the
	 * monitor, so a request already forwarding keeps the chain it started with.
	 */
	private WebServerAuthForwarder intForwarder;		// monitor isMonitor
	private PbOptional<WebServerConnectionQueue> extUnauthorizedRequestQueue = PbOptional.empty();	// monitor isMonitor
	//endregion

	//region Constructor
	private WebServerAuthAuthenticator(WebServerConnectionCounter connectionCounter, Alert shutdownAlert, TraceAnchorFactory anchorFactory) {
		super(SORT);
		PbArguments.checkNotNull(connectionCounter, "connectionCounter");
		PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		// Retained because it is shared with every ChainingForwarder; it is released in onRelease.
		this.fixConnectionCounter = References.retain(connectionCounter);
		this.fixShutdownAlert = shutdownAlert;
		// With no queues yet, the chain is only the UnauthorizedForwarder, so every request comes
		// back UNAUTHENTICATED.
		intForwarder = buildForwarder();
		anchorFactory.createAndComplete(isTrs);
	}
	//endregion

	//region Instance Public Methods
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized(isMonitor) {
			checkReleased();
			anchorFactory.createAndComplete(isTrs);
		}
	}

	public void addQueue(WebServerAuthRequestQueue queue) {
		synchronized(isMonitor) {
			checkReleased();
			intQueues.add(queue);
			// The chain is rebuilt from scratch so the new queue takes its place by insertion
			// order. References.set drops this object's hold on the old chain.
			intForwarder = References.set(intForwarder, buildForwarder());
		}
	}

	public boolean removeQueue(WebServerAuthRequestQueue queue) {
		synchronized(isMonitor) {
			checkReleased();
			boolean result = intQueues.remove(queue);
			// The chain is rebuilt even when nothing was removed; the result still reports whether
			// the queue was present.
			intForwarder = References.set(intForwarder, buildForwarder());
			return result;
		}
	}

	public PbOptional<WebServerConnectionQueue> getUnauthorizedRequestQueue() {
		synchronized(isMonitor) {
			checkReleased();
			return extUnauthorizedRequestQueue;
		}
	}

	public void setUnauthorizedRequestQueue(WebServerConnectionQueue queue) {
		synchronized(isMonitor) {
			checkReleased();
			extUnauthorizedRequestQueue = References.copy(extUnauthorizedRequestQueue, queue);
		}
	}

	public void removeUnauthorizedRequestQueue() {
		synchronized(isMonitor) {
			checkReleased();
			extUnauthorizedRequestQueue = References.copy(extUnauthorizedRequestQueue, PbOptional.empty());
		}
	}

	public HandlerWrapper newAuthenticationHandler() {
		synchronized(isMonitor) {
			checkReleased();
			// The handler retains this authenticator and releases it only in its destroy.
			return new AuthenticationHandler(this);
		}
	}
	//endregion

	//region Implementation PbRcBaseObject
	@Override
	protected void onRelease() {
		References.cleanup(intQueues);
		References.cleanup(extUnauthorizedRequestQueue);
		References.cleanup(intForwarder);
		References.cleanup(fixConnectionCounter);
		References.cleanup(isTrs);
	}
	//endregion

	private WebServerAuthForwarder buildForwarder() {
		// Built from the tail: start with the UnauthorizedForwarder and wrap queues from last to
		// first, so the first-added queue ends up at the head. For queues [Q0, Q1], i=1 gives C1
		// then Unauthorized, and i=0 gives C0 then C1 then Unauthorized.
		WebServerAuthForwarder nextForwarder = new UnauthorizedForwarder();
		for (int i = intQueues.size() - 1; i >= 0; --i) {
			WebServerAuthRequestQueue queue = intQueues.get(i);
			try {
				// The new ChainingForwarder retains the previous forwarder. References.set then
				// replaces the local variable and drops its own hold on the previous one.
				nextForwarder = References.set(nextForwarder, new ChainingForwarder(queue, nextForwarder, fixConnectionCounter, fixShutdownAlert, isTrs.parentAnchorFactory()));
			}
			finally {
				// The reference returned by get is released here; the ChainingForwarder keeps its
				// own retained one.
				References.cleanup(queue);
			}
		}
		return nextForwarder;
	}

	//region Inner Classes
	static private final class UnauthorizedForwarder extends WebServerAuthForwarder {
		@Override
		public void forward(HttpServletRequest request, HttpServletResponse response, WebServerConnectorName connectName, SimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> result) {
			PbArguments.checkNotNull(result, "result");
			// The end of the chain: no queue accepted the user, so the result is set at once and
			// the handler never waits.
			result.set(WebServerAuthForwarderResult.UNAUTHENTICATED);
		}

		@Override
		protected void onRelease() {
		}
	}

	static private final class ChainingForwarder extends WebServerAuthForwarder {
		private final WebServerAuthRequestQueue fixQueue;
		private final WebServerAuthForwarder fixNextForwarder;
		private final WebServerConnectionCounter fixConnectionCounter;
		private final Alert fixShutdownAlert;
		private final TraceAnchorFactory fixAnchorFactory;

		private ChainingForwarder(
			WebServerAuthRequestQueue queue,
			WebServerAuthForwarder nextForwarder,
			WebServerConnectionCounter connectionCounter,
			Alert shutdownAlert,
			TraceAnchorFactory anchorFactory
		) {
			PbArguments.checkNotNull(queue, "queue");
			PbArguments.checkNotNull(nextForwarder, "nextForwarder");
			PbArguments.checkNotNull(connectionCounter, "connectionCounter");
			PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");
			this.fixQueue = References.retain(queue);
			this.fixNextForwarder = References.retain(nextForwarder);
			this.fixConnectionCounter = References.retain(connectionCounter);
			this.fixShutdownAlert = shutdownAlert;
			this.fixAnchorFactory = References.retain(anchorFactory);
		}

		@Override
		public void forward(HttpServletRequest request, HttpServletResponse response, WebServerConnectorName connectName, SimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> result) {
			PbArguments.checkNotNull(result, "result");
			// The auth request carries the result future and the next forwarder, so processing
			// from the queue can complete the result or pass it further down the chain.
			WebServerAuthRequest authRequest = WebServerAuthRequest.newInstance(request, response, connectName, result, fixNextForwarder, fixConnectionCounter, fixShutdownAlert, fixAnchorFactory);
			try {
				// A rejected offer completes the request as unavailable instead of leaving the
				// future unended.
				if (!fixQueue.offer(authRequest)) {
					authRequest.completeWithServiceUnavailable();
				}
			}
			finally {
				// Releases the local reference whether or not the queue accepted the request.
				References.cleanup(authRequest);
			}
		}

		@Override
		protected void onRelease() {
			References.cleanup(fixQueue);
			References.cleanup(fixNextForwarder);
			References.cleanup(fixConnectionCounter);
			References.cleanup(fixAnchorFactory);
		}
	}

	/**
	 * Jetty handler that blocks each request on the authenticator's chain and calls the wrapped
	 * handler only for AUTHENTICATED.
	 */
	static public final class AuthenticationHandler extends HandlerWrapper {
		private final WebServerAuthAuthenticator fixAuthenticator;

		private AuthenticationHandler(WebServerAuthAuthenticator authenticator) {
			this.fixAuthenticator = References.retain(authenticator);
		}

		@Override
		public void destroy() {
			References.cleanup(fixAuthenticator);
			super.destroy();
		}

		@Override
		public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			String trsMethod = "handle";

			// enqueue this request
			SimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> forwardResult = SimpleFutureResult.newInstance();
			WebServerAuthForwarder forwarder;
			synchronized(fixAuthenticator.isMonitor) {
				fixAuthenticator.checkReleased();
				// The chain head is retained under the monitor, so a concurrent addQueue or
				// removeQueue cannot release it while forward runs outside the lock.
				forwarder = References.retain(fixAuthenticator.intForwarder);
			}
			try {
				WebServerConnectorName connectorName;
				try {
					// An invalid connector name is treated as a programming error rather than a
					// client failure.
					connectorName = WebServerConnectorName.fromStringOrFail(baseRequest.getHttpChannel().getConnector().getName());
				} catch (WebServerConnectorNameInvalidException e) {
					throw new AssertionError(e);
				}
				// The result may be set inside this call, as the UnauthorizedForwarder does, or
				// later by whoever processes the queue.
				forwarder.forward(request, response, connectorName, forwardResult);
			}
			finally {
				References.cleanup(forwarder);
			}

			// wait for the result
			if (!forwardResult.isEnd()) {
				Barrier waitBarrier = Barrier.newInstance(true);
				forwardResult.addEndSignalable(waitBarrier.asSignalable());
				try {
					// Blocks this thread until the future signals its end through the registered
					// barrier.
					waitBarrier.pass();
				}
				catch (InterruptedException e) {
					// The interrupt flag is restored and the method returns without marking the
					// request handled, so Jetty treats it as unhandled.
					Thread.currentThread().interrupt();
					synchronized(fixAuthenticator.isMonitor) {
						fixAuthenticator.checkReleased();
						fixAuthenticator.isTrs.setNotable();
						fixAuthenticator.isTrs.appendBuffer(getClass(), trsMethod, "Waiting for authentication forwarder was interrupted.", e, false);
					}
					return;
				}
				finally {
					// Unregistering in finally keeps the future from holding a barrier that nobody
					// waits on any more.
					forwardResult.removeEndSignalable(waitBarrier.asSignalable());
				}
			}
			WebServerAuthForwarderResult result;
			try {
				result = forwardResult.get();
			}
			catch (WebServerAuthForwarderException e) {
				synchronized(fixAuthenticator.isMonitor) {
					fixAuthenticator.checkReleased();
					fixAuthenticator.isTrs.setNotable();
					fixAuthenticator.isTrs.appendBuffer(getClass(), trsMethod, "Forwarding the authentication failed.", e, false);
				}
				// A failed forward is treated like a missing user and follows the unauthenticated
				// path.
				result = WebServerAuthForwarderResult.UNAUTHENTICATED;
			}

			// handle the result
			switch (result) {
				case AUTHENTICATED:
					super.handle(target, baseRequest, request, response);
					break;
				case UNAUTHENTICATED:
					synchronized(fixAuthenticator.isMonitor) {
						fixAuthenticator.checkReleased();
						if (fixAuthenticator.extUnauthorizedRequestQueue.isPresent()) {
							PbOptional<String> pathSpecMatched = PbOptional.empty();
							WebServerConnectorName connectorName;
							try {
								connectorName = WebServerConnectorName.fromStringOrFail(baseRequest.getHttpChannel().getConnector().getName());
							} catch (WebServerConnectorNameInvalidException e) {
								throw new AssertionError(e);
							}
							// Wraps the raw request as a connection with no matched path spec,
							// sharing the authenticator's connection counter and shutdown alert.
							WebServerConnection connection = WebServerConnection.newInstance(pathSpecMatched, request, response, connectorName, PbIntUnsigned.valueOf(0), fixAuthenticator.fixConnectionCounter, fixAuthenticator.fixShutdownAlert, fixAuthenticator.isTrs.parentAnchorFactory());
							// Async usage is started before the offer, so the response stays open
							// for the queue's task after this handler returns.
							connection._startAsyncUsage();
							try {
								if (!fixAuthenticator.extUnauthorizedRequestQueue.get().offer(connection)) {
									// When the unauthorized queue is full, the client gets 401
									// directly.
									connection.setResponseStatus(401);
								}
							}
							finally {
								References.cleanup(connection);
							}
						}
						else {	// unauthorized requests are not handled by this authenticator
							// Without an unauthorized queue the request is answered with 404, not
							// 401.
							response.setStatus(404);
						}
					}
					// Set on both branches so that no later Jetty handler answers the request.
					baseRequest.setHandled(true);
					break;
				// The forwarder has already taken the response; the request is marked handled so
				// that no later handler answers it.
				case UNAUTHENTICATED_AND_HANDLED:
					baseRequest.setHandled(true);
					break;
				case SERVICE_UNAVAILABLE:
					synchronized(fixAuthenticator.isMonitor) {
						fixAuthenticator.checkReleased();
						fixAuthenticator.isTrs.setNotable();
						fixAuthenticator.isTrs.append(getClass(), trsMethod, "No space in the queue of an authenticator.");
					}
					// A full authentication queue is reported to the client as 503.
					response.setStatus(503);
					baseRequest.setHandled(true);
					break;
				default:
					// A new result constant fails here until it gets its own case.
					throw new UnimplementedEnumError(result);
			}
		}
	}
	//endregion
}
