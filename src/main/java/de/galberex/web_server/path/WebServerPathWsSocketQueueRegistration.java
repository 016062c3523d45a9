/*
 * Carries the inputs for registering a WebSocket queue at a path spec: optional request domains
 * and connector identifiers, a filter service, the queue and its options. These match the inputs
 * of WebServerPathWsSocketHolder.newInstance, apart from the connection counter and shutdown
 * alert. The constructor checks every argument, stores domains, identifiers and options as given,
 * and takes a reference on both the filter service and the queue. onRelease gives up both
 * references before the base class releases. Every accessor reads under isMonitor after
 * checkReleased.
 */
package de.galberex.web_server.path;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.web_server.WebServerFilterService;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.ws.WebServerWsSocketOptions;
import de.galberex.web_server.ws.WebServerWsSocketQueue;

/**
 * Immutable {@link WebServerPathModification} for registration of a WebSocket queue.
 */
public final class WebServerPathWsSocketQueueRegistration
    extends WebServerPathModification {

    /**
     * Sort passed to the base constructor to identify this reference-counted type.
     */
    public static final ReferenceCountedObjectSort SORT = //
        ReferenceCountedObjectSort.newInstance( WebServerModule.INSTANCE,
            WebServerPathWsSocketQueueRegistration.class );

    /**
     * This is the only way to create an instance. The result owns one reference each on the filter
     * service and the queue.
     */
    public static WebServerPathWsSocketQueueRegistration newInstance(
        final String pathSpec, final PbOptional<WebServerRequestDomainSet> requestDomains,
        final PbOptional<PbIdentifierSet> connectorIdentifiers,
        final WebServerFilterService filterService, final WebServerWsSocketQueue queue,
        final WebServerWsSocketOptions options ) {

        return new WebServerPathWsSocketQueueRegistration( pathSpec, requestDomains,
            connectorIdentifiers, filterService, queue, options );
    }

    /**
     * The PbOptional wrapper itself must be non-null, though it may hold no value.
     */
    private final PbOptional<WebServerRequestDomainSet> fixRequestDomains;
    private final PbOptional<PbIdentifierSet> fixConnectorIdentifiers;
    private final WebServerFilterService fixFilterService;
    private final WebServerWsSocketQueue fixQueue;
    private final WebServerWsSocketOptions fixOptions;

    private WebServerPathWsSocketQueueRegistration( final String pathSpec,
        final PbOptional<WebServerRequestDomainSet> requestDomains,
        final PbOptional<PbIdentifierSet> connectorIdentifiers,
        final WebServerFilterService filterService, final WebServerWsSocketQueue queue,
        final WebServerWsSocketOptions options ) {

        super( SORT, pathSpec );
        // All five checks run before either retain, so a null argument fails without leaving a
        // reference that nothing would release.
        PbArguments.checkNotNull( requestDomains, "requestDomains" );
        PbArguments.checkNotNull( connectorIdentifiers, "connectorIdentifiers" );
        PbArguments.checkNotNull( filterService, "filterService" );
        PbArguments.checkNotNull( queue, "queue" );
        PbArguments.checkNotNull( options, "options" );
        this.fixRequestDomains = requestDomains;
        this.fixConnectorIdentifiers = connectorIdentifiers;
        // Retained here and given up in onRelease, so the filter service outlives this
        // registration at least until release.
        this.fixFilterService = //
            (WebServerFilterService) References.retain( filterService );
        this.fixQueue = (WebServerWsSocketQueue) References.retain( queue );
        // Unlike the filter service and queue, options are stored without taking a reference and
        // are not cleaned up on release.
        this.fixOptions = options;

    }

    public PbOptional<WebServerRequestDomainSet> getRequestDomains() {
        final PbOptional<WebServerRequestDomainSet> result;
        synchronized ( this.isMonitor ) {
            checkReleased();
            result = this.fixRequestDomains;
        }
        return result;
    }

    public PbOptional<PbIdentifierSet> getConnectorIdentifiers() {
        final PbOptional<PbIdentifierSet> result;
        synchronized ( this.isMonitor ) {
            checkReleased();
            result = this.fixConnectorIdentifiers;
        }
        return result;
    }

    /**
     * No {@link PbRcReferences#retain(Object)} callout!
     */
    public WebServerFilterService filterService() {
        // The caller borrows the filter service and must not release it, because the reference
        // belongs to this registration.
        final WebServerFilterService result;
        synchronized ( this.isMonitor ) {
            checkReleased();
            result = this.fixFilterService;
        }
        return result;
    }

    /**
     * {@link PbRcReferences#retain(Object)} callout!
     */
    public WebServerFilterService getFilterService() {
        // The extra reference taken here belongs to the caller, who must release it separately
        // from this registration.
        final WebServerFilterService result;
        synchronized ( this.isMonitor ) {
            checkReleased();
            result = (WebServerFilterService) References
                .retain( this.fixFilterService );
        }
        return result;
    }

    /**
     * No {@link PbRcReferences#retain(Object)} callout!
     */
    public WebServerWsSocketQueue queue() {
        // The caller borrows the queue and must not release it.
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
        // Gives the caller its own reference. This is the form to use when the queue must outlive
        // this registration.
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
    protected void onRelease() {
        // Releases the two references taken in the constructor, in the order they were retained,
        // before base-class release.
        References.cleanup( this.fixFilterService );
        References.cleanup( this.fixQueue );
        super.onRelease();
    }

}
