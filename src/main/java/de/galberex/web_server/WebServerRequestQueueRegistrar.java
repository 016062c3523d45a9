/*
 * Declares how callers add and remove request queues keyed by a path spec, each call answering
 * with a future that carries no value. Every default addRequestQueue overload funnels into the
 * six-argument abstract form. A bare domain set or connector identifier set is wrapped with
 * PbOptional.of, a missing one becomes PbOptional.empty(), and a missing receive buffer size
 * becomes PbIntUnsigned.valueOf(0). Implementations supply that full form, removeRequestQueue and
 * completeAnchor.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface WebServerRequestQueueRegistrar extends PbRcObject {
	void completeAnchor(TraceAnchorFactory anchorFactory);

	/**
	 * Example: with domains D and no connectors, this forwards (pathSpec, methods,
	 * PbOptional.of(D), PbOptional.empty(), queue, 0).
	 */
	default PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, WebServerRequestDomainSet requestDomains, WebServerConnectionQueue queue) {
		return addRequestQueue(pathSpec, supportedMethods, PbOptional.of(requestDomains), PbOptional.empty(), queue, PbIntUnsigned.valueOf(0));
	}

	/**
	 * This is the only short form that takes an already optional domain set, so a caller that may
	 * have no domains can pass its optional through unchanged.
	 */
	default PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, PbOptional<WebServerRequestDomainSet> requestDomains, WebServerConnectionQueue queue) {
		return addRequestQueue(pathSpec, supportedMethods, requestDomains, PbOptional.empty(), queue, PbIntUnsigned.valueOf(0));
	}

	default PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, WebServerRequestDomainSet requestDomains, WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize) {
		return addRequestQueue(pathSpec, supportedMethods, PbOptional.of(requestDomains), PbOptional.empty(), queue, receiveBufferSize);
	}

	/**
	 * Connectors only: the domain filter becomes empty and the buffer size becomes 0.
	 */
	default PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, PbIdentifierSet connectorIdentifiers, WebServerConnectionQueue queue) {
		return addRequestQueue(pathSpec, supportedMethods, PbOptional.empty(), PbOptional.of(connectorIdentifiers), queue, PbIntUnsigned.valueOf(0));
	}

	default PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, PbIdentifierSet connectorIdentifiers, WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize) {
		return addRequestQueue(pathSpec, supportedMethods, PbOptional.empty(), PbOptional.of(connectorIdentifiers), queue, receiveBufferSize);
	}

	/**
	 * Both filters are given, so each is wrapped in PbOptional.of, and the buffer size passes
	 * through as given.
	 */
	default PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, WebServerRequestDomainSet requestDomains, PbIdentifierSet connectorIdentifiers, WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize) {
		return addRequestQueue(pathSpec, supportedMethods, PbOptional.of(requestDomains), PbOptional.of(connectorIdentifiers), queue, receiveBufferSize);
	}

	default PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, WebServerRequestDomainSet requestDomains, PbIdentifierSet connectorIdentifiers, WebServerConnectionQueue queue) {
		return addRequestQueue(pathSpec, supportedMethods, PbOptional.of(requestDomains), PbOptional.of(connectorIdentifiers), queue, PbIntUnsigned.valueOf(0));
	}

	/**
	 * This is the form implementations must handle. Both filters arrive as PbOptional, where empty
	 * means the caller gave none.
	 */
	PbFutureResultNoThrow<PbVoid> addRequestQueue(String pathSpec, ImmutableSet<WebServerHttpMethod> supportedMethods, PbOptional<WebServerRequestDomainSet> requestDomains, PbOptional<PbIdentifierSet> connectorIdentifiers, WebServerConnectionQueue queue, PbIntUnsigned receiveBufferSize);

	/**
	 * Removal is keyed only by the path spec, with no methods, filters or queue.
	 */
	PbFutureResultNoThrow<PbVoid> removeRequestQueue(String pathSpec);
}
