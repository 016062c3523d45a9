/*
 * Describes a request to register a request queue under a path spec, as a reference-counted
 * modification whose path spec is kept by the WebServerRequestQueueModification base. It carries
 * the same settings as WebServerRequestQueueRecord except the connection counter, the shutdown
 * alert and the Jetty handler. The constructor null-checks its arguments and retains the queue.
 * Getters lock the monitor and call checkReleased. onRelease cleans up the queue before the base
 * class releases.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class WebServerRequestQueueRegistration extends WebServerRequestQueueModification {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerRequestQueueRegistration.class);
		
	public static WebServerRequestQueueRegistration newInstance(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, PbOptional<WebServerRequestDomainSet> requestDomains, PbOptional<PbIdentifierSet> connectorIdentifiers, WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize) {
		return new WebServerRequestQueueRegistration(pathSpec, supportedMethods, requestDomains, connectorIdentifiers, queue, receiveBufferSize);
	}

	private final ImmutableSet<WebServerHttpMethod> fixSupportedMethods;

	private final PbOptional<WebServerRequestDomainSet> fixRequestDomains;

	private final PbOptional<PbIdentifierSet> fixConnectorIdentifiers;

	private final WebServerConnectionQueue fixQueue;

	private final PbIntUnsigned fixReceiveBufferSize;

	private WebServerRequestQueueRegistration(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, PbOptional<WebServerRequestDomainSet> requestDomains, PbOptional<PbIdentifierSet> connectorIdentifiers, WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize) {
		// The path spec goes to the base first. The remaining null checks then run before the
		// queue is retained, so a null argument leaves no reference taken.
		super(SORT, pathSpec);
		PbArguments.checkNotNull(supportedMethods, "supportedMethods");
		PbArguments.checkNotNull(requestDomains, "requestDomains");
		PbArguments.checkNotNull(connectorIdentifiers, "connectorIdentifiers");
		PbArguments.checkNotNull(queue, "queue");
		PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
		this.fixSupportedMethods = supportedMethods;
		this.fixRequestDomains = requestDomains;
		this.fixConnectorIdentifiers = connectorIdentifiers;
		// This is the only retained field; onRelease cleans it up.
		this.fixQueue = (WebServerConnectionQueue) References.retain(queue);
		this.fixReceiveBufferSize = receiveBufferSize;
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
	 * Hands out the held reference without retaining it, so the caller must not clean it up.
	 */
	public WebServerConnectionQueue queue() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixQueue;
		}
	}

	/**
	 * Retains first, so each call gives the caller its own reference to clean up.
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

	@Override
	protected void onRelease() {
		// Matches the single retain in the constructor. super.onRelease runs afterwards, so
		// base-class cleanup comes last.
		References.cleanup(this.fixQueue);
		super.onRelease();
	}
}
