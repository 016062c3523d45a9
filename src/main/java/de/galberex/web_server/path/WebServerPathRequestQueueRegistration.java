/*
 * Holds the settings for registering a request queue path: supported methods, optional request
 * domain and connector filters, the queue and the receive buffer size. The base modification gets
 * only the path. The constructor retains the queue, and onRelease gives that reference back. Each
 * getter checks release state under the inherited monitor before returning a field. It carries the
 * same data as the holder's factory except the connection counter and shutdown alert.
 */
package de.galberex.web_server.path;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerRequestDomainSet;

/**
 * Immutable after construction; only the queue is reference-counted, and the other fields are
 * returned as stored.
 */
public final class WebServerPathRequestQueueRegistration extends WebServerPathModification {

    /**
     * Reference-counting sort for this type, given to the base constructor together with the path.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathRequestQueueRegistration.class);

    // -- conservative -------------------------------------------

    private final ImmutableSet<WebServerHttpMethod> fixSupportedMethods;
    private final PbOptional<WebServerRequestDomainSet> fixRequestDomains;
    private final PbOptional<PbIdentifierSet> fixConnectorIdentifiers;
    private final WebServerConnectionQueue fixQueue;
    private final PbIntUnsigned fixReceiveBufferSize;

    // -- functional ---------------------------------------------

    public static WebServerPathRequestQueueRegistration newInstance(final String pathSpec, final ImmutableSet<WebServerHttpMethod> supportedMethods,
            final PbOptional<WebServerRequestDomainSet> requestDomains, final PbOptional<PbIdentifierSet> connectorIdentifiers,
            final WebServerConnectionQueue queue, final PbIntUnsigned receiveBufferSize) {
        return new WebServerPathRequestQueueRegistration(pathSpec, supportedMethods, requestDomains, connectorIdentifiers, queue, receiveBufferSize);
    }

    private WebServerPathRequestQueueRegistration(final String pathSpec, final ImmutableSet<WebServerHttpMethod> supportedMethods,
            final PbOptional<WebServerRequestDomainSet> requestDomains, final PbOptional<PbIdentifierSet> connectorIdentifiers,
            final WebServerConnectionQueue queue, final PbIntUnsigned receiveBufferSize) {
        super(SORT, pathSpec);

        PbArguments.checkNotNull(supportedMethods, "supportedMethods");
        // The optionals themselves must be non-null; an absent filter is passed as an empty
        // optional rather than null.
        PbArguments.checkNotNull(requestDomains, "requestDomains");
        PbArguments.checkNotNull(connectorIdentifiers, "connectorIdentifiers");
        PbArguments.checkNotNull(queue, "queue");
        PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");

        fixSupportedMethods = supportedMethods;
        fixRequestDomains = requestDomains;
        fixConnectorIdentifiers = connectorIdentifiers;
        // The registration owns one reference to the queue from here until onRelease cleans it up.
        fixQueue = (WebServerConnectionQueue) References.retain(queue);
        fixReceiveBufferSize = receiveBufferSize;
    }

    public ImmutableSet<WebServerHttpMethod> getSupportedMethods() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSupportedMethods;
        }
    }

    public PbOptional<WebServerRequestDomainSet> getRequestDomains() {
        synchronized (isMonitor) {
            checkReleased();

            return fixRequestDomains;
        }
    }

    public PbOptional<PbIdentifierSet> getConnectorIdentifiers() {
        synchronized (isMonitor) {
            checkReleased();

            return fixConnectorIdentifiers;
        }
    }

    /**
     * Borrowed access with no retain; the result must not be cleaned up by the caller and is valid
     * only while this registration lives.
     */
    public WebServerConnectionQueue queue() {
        synchronized (isMonitor) {
            checkReleased();

            return fixQueue;
        }
    }

    /**
     * Retains before returning, so each call hands the caller one reference that it must clean up.
     */
    public WebServerConnectionQueue getQueue() {
        synchronized (isMonitor) {
            checkReleased();

            return (WebServerConnectionQueue) References.retain(fixQueue);
        }
    }

    public PbIntUnsigned getReceiveBufferSize() {
        synchronized (isMonitor) {
            checkReleased();

            return fixReceiveBufferSize;
        }
    }

    /**
     * Gives back the queue reference taken in the constructor before the base class runs its own
     * release.
     */
    @Override
    protected void onRelease() {
        // -- functional ---------------------------------------------

        // (buf)
        References.cleanup(fixQueue);

        // -- raw ----------------------------------------------------

        // (i)
        super.onRelease();
    }

}
