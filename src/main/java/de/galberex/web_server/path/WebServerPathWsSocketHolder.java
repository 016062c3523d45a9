/*
 * Builds and keeps the Jetty request handler that serves one WebSocket queue at a context path,
 * along with the queue and its options. The factory hands every argument to the private
 * constructor. The constructor checks them, takes a reference on the queue, and builds a
 * ServletContextHandler whose only servlet is made from the same path, filter service, queue,
 * options, counter and alert. Every accessor reads its field under isMonitor after checkReleased.
 * onRelease gives up the queue reference and destroys the handler before the base class is torn
 * down.
 */
package de.galberex.web_server.path;

import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerFilterService;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.ws.WebServerWsSocketOptions;
import de.galberex.web_server.ws.WebServerWsSocketQueue;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.server.config.JettyWebSocketServletContainerInitializer;

/**
 * Immutable {@link WebServerPathHolder} for WebSocket queues.
 */
public final class WebServerPathWsSocketHolder
    extends WebServerPathHolder {

    /**
     * Sort passed to the base constructor to identify this reference-counted type within the web
     * server module.
     */
    public static final ReferenceCountedObjectSort SORT = //
        ReferenceCountedObjectSort.newInstance( WebServerModule.INSTANCE,
            WebServerPathWsSocketHolder.class );

    /**
     * This is the only way to create an instance. The returned holder already owns one reference
     * on the queue.
     */
    public static WebServerPathWsSocketHolder newInstance( final String path,
        final PbOptional<WebServerRequestDomainSet> requestDomains,
        final PbOptional<PbIdentifierSet> connectorIdentifiers,
        final WebServerFilterService filterService, final WebServerWsSocketQueue queue,
        final WebServerWsSocketOptions options,
        final WebServerConnectionCounter connectionCounter, final Alert shutdownAlert ) {

        return new WebServerPathWsSocketHolder( path, requestDomains, connectorIdentifiers,
            filterService, queue, options, connectionCounter, shutdownAlert );
    }

    /**
     * Called once from the constructor. The handler it returns is kept for the holder's whole life
     * and is destroyed in onRelease.
     */
    private static ContextHandler createRequestHandler( final String path,
        final WebServerFilterService filterService, final WebServerWsSocketQueue queue,
        final WebServerWsSocketOptions options,
        final WebServerConnectionCounter connectionCounter, final Alert shutdownAlert ) {

        final ServletContextHandler result = new ServletContextHandler();
        result.setContextPath( path );
        // Lets a request for the bare context path, for example "/ws" with no trailing slash,
        // reach the servlet instead of being redirected to "/ws/".
        result.setAllowNullPathInfo( true );

        // Installs Jetty's WebSocket server support on this context before the servlet is added.
        // The null argument means no extra configurer is supplied.
        JettyWebSocketServletContainerInitializer.configure( result, null );

        final ServletHolder servletHolder = new ServletHolder(
            WebServerPathWsSocketServlet.newInstance( path, filterService, queue, options,
                connectionCounter, shutdownAlert ) );
        // Maps the servlet to everything below the context path, so both "/ws" and "/ws/a/b" are
        // handled by it.
        result.addServlet( servletHolder, "/*" );

        return result;
    }

    /**
     * Holds the one reference taken in the constructor, which onRelease gives up.
     */
    private final WebServerWsSocketQueue fixQueue;
    private final WebServerWsSocketOptions fixOptions;
    private final ContextHandler fixRequestHandler;

    private WebServerPathWsSocketHolder( final String path,
        final PbOptional<WebServerRequestDomainSet> requestDomains,
        final PbOptional<PbIdentifierSet> connectorIdentifiers,
        final WebServerFilterService filterService, final WebServerWsSocketQueue queue,
        final WebServerWsSocketOptions options,
        final WebServerConnectionCounter connectionCounter, final Alert shutdownAlert ) {

        super( SORT, path, requestDomains, connectorIdentifiers, connectionCounter,
            shutdownAlert );
        // All checks run before the retain below, so a null argument fails before any reference
        // has been taken.
        PbArguments.checkNotNull( filterService, "filterService" );
        PbArguments.checkNotNull( queue, "queue" );
        PbArguments.checkNotNull( options, "options" );
        this.fixQueue = (WebServerWsSocketQueue) References.retain( queue );
        this.fixOptions = options;
        // The servlet gets the same queue object that fixQueue holds.
        this.fixRequestHandler = createRequestHandler( path, filterService, queue,
            this.fixOptions, connectionCounter, shutdownAlert );
    }

    /**
     * No {@link PbRcReferences#retain(Object)} callout!
     */
    public WebServerWsSocketQueue queue() {
        // The caller only borrows this queue. The reference belongs to this holder, so the caller
        // must not release it.
        final WebServerWsSocketQueue result;
        synchronized ( this.isMonitor ) {
            checkReleased();
            result = this.fixQueue;
        }
        return result;
    }

    /**
     * {@link PbRcReferences#retain(Object)} callout!
     */
    public WebServerWsSocketQueue getQueue() {
        // The extra reference taken here belongs to the caller, who must release it separately
        // from this holder.
        final WebServerWsSocketQueue result;
        synchronized ( this.isMonitor ) {
            checkReleased();
            result = (WebServerWsSocketQueue) References.retain( this.fixQueue );
        }
        return result;
    }

    public WebServerWsSocketOptions getOptions() {
        final WebServerWsSocketOptions result;
        synchronized ( this.isMonitor ) {
            checkReleased();
            result = this.fixOptions;
        }
        return result;
    }

    @Override
    public ContextHandler getRequestHandler() {
        // Every call returns the same handler instance, and that instance is destroyed in
        // onRelease.
        final ContextHandler result;
        synchronized ( this.isMonitor ) {
            checkReleased();
            result = this.fixRequestHandler;
        }
        return result;
    }

    @Override
    protected void onRelease() {
        // Drops the constructor's queue reference, then destroys the handler, and only then lets
        // the base class release its own state.
        References.cleanup( this.fixQueue );
        this.fixRequestHandler.destroy();
        super.onRelease();
    }

}
