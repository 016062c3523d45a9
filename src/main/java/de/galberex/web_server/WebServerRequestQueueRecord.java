/*
 * Holds the settings of one request queue bound to a path spec, together with the Jetty
 * ContextHandler built from them, as a reference-counted object. The constructor null-checks every
 * argument, retains the connection queue and the connection counter, and builds the handler once.
 * Each getter takes the monitor and calls checkReleased before returning a field. getQueue and
 * getConnectionCounter hand out an extra retained reference, while queue() returns the stored one
 * without retaining. On release, the two retained references are cleaned up and the handler is
 * destroyed before the base class finishes.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import org.eclipse.jetty.server.handler.ContextHandler;

public final class WebServerRequestQueueRecord extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerRequestQueueRecord.class);
		
	public static WebServerRequestQueueRecord newInstance(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, PbOptional<WebServerRequestDomainSet> requestDomains, PbOptional<PbIdentifierSet> connectorIdentifiers, WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize, WebServerConnectionCounter connectionCounter, Alert shutdownAlert) {
		return new WebServerRequestQueueRecord(pathSpec, supportedMethods, requestDomains, connectorIdentifiers, queue, receiveBufferSize, connectionCounter, shutdownAlert);
	}

	/**
	 * Wraps a WebServerRequestQueueHandler in a ContextHandler rooted at pathSpec, so Jetty sends
	 * only requests under that path to it. Allowing null path info lets a request for the bare
	 * context path reach the handler instead of being redirected: for pathSpec "/api", a request
	 * to "/api" is handled rather than redirected to "/api/".
	 */
	private static ContextHandler createRequestHandler(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize, WebServerConnectionCounter connectionCounter, Alert shutdownAlert) {
		WebServerRequestQueueHandler handler = WebServerRequestQueueHandler.newInstance(pathSpec, supportedMethods, queue, receiveBufferSize, connectionCounter, shutdownAlert);
		ContextHandler result = new ContextHandler(pathSpec);
		result.setHandler(handler);
		result.setAllowNullPathInfo(true);
		return result;
	}

	private final String fixPathSpec;

	private final ImmutableSet<WebServerHttpMethod> fixSupportedMethods;

	private final PbOptional<WebServerRequestDomainSet> fixRequestDomains;

	private final PbOptional<PbIdentifierSet> fixConnectorIdentifiers;

	private final WebServerConnectionQueue fixQueue;

	private final PbIntUnsigned fixReceiveBufferSize;

	private final WebServerConnectionCounter fixConnectionCounter;

	private final Alert fixShutdownAlert;

	private final ContextHandler fixRequestHandler;

	private WebServerRequestQueueRecord(
		String pathSpec,
		ImmutableSet<WebServerHttpMethod> supportedMethods,
		PbOptional<WebServerRequestDomainSet> requestDomains,
		PbOptional<PbIdentifierSet> connectorIdentifiers,
		WebServerConnectionQueue queue,
		PbIntUnsigned receiveBufferSize,
		WebServerConnectionCounter connectionCounter,
		Alert shutdownAlert) {
		super(SORT);
		// Every null check runs before anything is retained, so a null argument fails without
		// taking a reference on the queue or the counter.
		PbArguments.checkNotNull(pathSpec, "pathSpec");
		PbArguments.checkNotNull(supportedMethods, "supportedMethods");
		PbArguments.checkNotNull(requestDomains, "requestDomains");
		PbArguments.checkNotNull(connectorIdentifiers, "connectorIdentifiers");
		PbArguments.checkNotNull(queue, "queue");
		PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
		PbArguments.checkNotNull(connectionCounter, "connectionCounter");
		PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");
		this.fixPathSpec = pathSpec;
		this.fixSupportedMethods = supportedMethods;
		this.fixRequestDomains = requestDomains;
		this.fixConnectorIdentifiers = connectorIdentifiers;
		// Retained here because onRelease cleans this reference up, so the record holds its own
		// share of the queue for as long as it lives.
		this.fixQueue = (WebServerConnectionQueue) References.retain(queue);
		this.fixReceiveBufferSize = receiveBufferSize;
		// Retained for the same reason as the queue; the second cleanup in onRelease balances it.
		this.fixConnectionCounter = (WebServerConnectionCounter) References.retain(connectionCounter);
		this.fixShutdownAlert = shutdownAlert;
		// The handler is built from the caller's arguments rather than the fields, but these are
		// the same queue and counter objects that were just retained.
		this.fixRequestHandler = createRequestHandler(pathSpec, supportedMethods, queue, receiveBufferSize, connectionCounter, shutdownAlert);
	}

	public final String getPathSpec() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixPathSpec;
		}
	}

	public ImmutableSet<WebServerHttpMethod> getSupportedMethods() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixSupportedMethods;
		}
	}

	public PbOptional<WebServerRequestDomainSet> getRequestDomains() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixRequestDomains;
		}
	}

	public PbOptional<PbIdentifierSet> getConnectorIdentifiers() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixConnectorIdentifiers;
		}
	}

	/**
	 * Returns the reference this record holds without retaining it, so the caller must not clean
	 * it up.
	 */
	public WebServerConnectionQueue queue() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixQueue;
		}
	}

	/**
	 * Retains before returning, so every call gives the caller one reference of its own to clean
	 * up, unlike queue().
	 */
	public WebServerConnectionQueue getQueue() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return (WebServerConnectionQueue) References.retain(this.fixQueue);
		}
	}

	public PbIntUnsigned getReceiveBufferSize() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixReceiveBufferSize;
		}
	}

	/**
	 * Like getQueue, each call retains, and the caller owns and must clean up the returned counter
	 * reference.
	 */
	public WebServerConnectionCounter getConnectionCounter() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return (WebServerConnectionCounter) References.retain(this.fixConnectionCounter);
		}
	}

	public Alert getShutdownAlert() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixShutdownAlert;
		}
	}

	public ContextHandler getRequestHandler() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixRequestHandler;
		}
	}

	@Override
	protected void onRelease() {
		// These two cleanups mirror the two retains in the constructor. The handler is destroyed
		// after them, and super.onRelease runs last.
		References.cleanup(this.fixQueue);
		References.cleanup(this.fixConnectionCounter);
		this.fixRequestHandler.destroy();
		super.onRelease();
	}
}
