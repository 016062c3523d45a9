/*
 * Mounts a request queue handler under a Jetty context at the given path and keeps the settings it
 * was built from. The constructor passes the path, domain and connector filters, connection
 * counter and shutdown alert to the base holder, then keeps the methods, buffer size and queue
 * itself. It builds the context handler once. Every getter runs under the inherited monitor after
 * a release check. The holder takes its own reference to the queue and gives it back in onRelease,
 * where it also destroys the context handler it owns.
 */
package de.galberex.web_server.path;

import com.google.common.collect.ImmutableSet;

import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerRequestDomainSet;

import org.eclipse.jetty.server.handler.ContextHandler;

/** A {@link WebServerPathHolder} implementation which defines request queue connection handling. */
public final class WebServerPathRequestQueueHolder extends WebServerPathHolder {

    /**
     * Reference-counting sort passed to the base constructor, tagged with the web server module
     * and this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathRequestQueueHolder.class);

    // -- conservative -------------------------------------------

    private final ImmutableSet<WebServerHttpMethod> fixSupportedMethods;
    private final PbIntUnsigned fixReceiveBufferSize;
    private final WebServerConnectionQueue fixQueue;
    private final ContextHandler fixRequestHandler;

    // -- functional ---------------------------------------------

    public static WebServerPathRequestQueueHolder newInstance(final String pathSpec, final ImmutableSet<WebServerHttpMethod> supportedMethods,
            final PbOptional<WebServerRequestDomainSet> requestDomains, final PbOptional<PbIdentifierSet> connectorIdentifiers,
            final WebServerConnectionQueue queue, final PbIntUnsigned receiveBufferSize, final WebServerConnectionCounter connectionCounter,
            final Alert shutdownAlert) {
        return new WebServerPathRequestQueueHolder(pathSpec, supportedMethods, requestDomains, connectorIdentifiers, queue, receiveBufferSize,
                connectionCounter, shutdownAlert);
    }

    /**
     * Wraps a fresh request queue handler in a context at pathSpec. The handler retains the queue
     * and counter itself, apart from the holder's reference.
     */
    private static ContextHandler createRequestHandler(final String pathSpec, final ImmutableSet<WebServerHttpMethod> supportedMethods,
            final WebServerConnectionQueue queue, final PbIntUnsigned receiveBufferSize, final WebServerConnectionCounter connectionCounter,
            final Alert shutdownAlert) {
        final WebServerPathRequestQueueHandler handler = WebServerPathRequestQueueHandler.newInstance(pathSpec, supportedMethods, queue,
                receiveBufferSize, connectionCounter, shutdownAlert);
        final ContextHandler result = new ContextHandler(pathSpec);
        result.setHandler(handler);
        // Without this, Jetty would redirect a request for the bare context path to the slash
        // form. With it, the request reaches the handler with null path info, which the handler
        // accepts like "/".
        result.setAllowNullPathInfo(true);
        return result;
    }

    private WebServerPathRequestQueueHolder(final String pathSpec, final ImmutableSet<WebServerHttpMethod> supportedMethods,
            final PbOptional<WebServerRequestDomainSet> requestDomains, final PbOptional<PbIdentifierSet> connectorIdentifiers,
            final WebServerConnectionQueue queue, final PbIntUnsigned receiveBufferSize, final WebServerConnectionCounter connectionCounter,
            final Alert shutdownAlert) {
        super(SORT, pathSpec, requestDomains, connectorIdentifiers, connectionCounter, shutdownAlert);

        // These checks run only after the base constructor has taken the remaining arguments.
        PbArguments.checkNotNull(supportedMethods, "supportedMethods");
        PbArguments.checkNotNull(queue, "queue");
        PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");

        fixSupportedMethods = supportedMethods;
        fixQueue = (WebServerConnectionQueue) References.retain(queue);
        fixReceiveBufferSize = receiveBufferSize;
        // Built from the raw parameters rather than fixQueue, so the handler's references are
        // independent of the holder's.
        fixRequestHandler = createRequestHandler(pathSpec, supportedMethods, queue, receiveBufferSize, connectionCounter, shutdownAlert);
    }

    public ImmutableSet<WebServerHttpMethod> getSupportedMethods() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSupportedMethods;
        }
    }

    /**
     * Returns a borrowed reference without retaining it: the caller must not clean it up, and it
     * is only good while this holder lives.
     */
    public WebServerConnectionQueue queue() {
        synchronized (isMonitor) {
            checkReleased();

            return fixQueue;
        }
    }

    /**
     * Unlike queue(), retains the queue first, so the caller owns one reference and must clean it
     * up.
     */
    public WebServerConnectionQueue getQueue() {
        synchronized (isMonitor) {
            checkReleased();

            return (WebServerConnectionQueue) References.retain(fixQueue);
        }
    }

    @Override
    public ContextHandler getRequestHandler() {
        synchronized (isMonitor) {
            checkReleased();

            return fixRequestHandler;
        }
    }

    public PbIntUnsigned getReceiveBufferSize() {
        synchronized (isMonitor) {
            checkReleased();

            return fixReceiveBufferSize;
        }
    }

    /**
     * Gives back the queue reference taken in the constructor and destroys the context handler,
     * then lets the base class release its own parts last.
     */
    @Override
    protected void onRelease() {
        // -- functional ---------------------------------------------

        // (buf)
        References.cleanup(fixQueue);

        // (buf)
        fixRequestHandler.destroy();

        // -- raw ----------------------------------------------------

        // (i)
        super.onRelease();
    }

}
