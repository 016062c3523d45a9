/*
 * Connects IPCX server channels to a web server. Each REST function record whose function is also
 * a known IPCX function is bound to its path spec, as an HTTP request queue or a WebSocket queue.
 * Each run then drains both queues, resolves the session, channel and function for every item, and
 * starts an invoker for it. The outer class is a thin facade: it locks its monitor, checks for
 * release and delegates to Imp, which owns all state. Imp's lifecycle runs in this order:
 * startImpl registers handlers, runImpl serves and tracks channels, onReleasePreparationImpl
 * unregisters paths and onReleaseImpl drops references.
 */
package de.galberex.ipcx_rest.server;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxFunctionRecordMap;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.server.IpcxServerChannelServer;
import de.galberex.ipcx.server.IpcxServerClientChannel;
import de.galberex.ipcx.server.IpcxServerClientChannelQueue;
import de.galberex.ipcx.server.IpcxServerClientChannelQueueSet;
import de.galberex.ipcx.server.IpcxServerClientChannelSet;
import de.galberex.ipcx.server.IpcxServerClientChannelTable;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.ipcx_rest.IpcxRestChannelProperties;
import de.galberex.ipcx_rest.IpcxRestFunctionRecord;
import de.galberex.ipcx_rest.IpcxRestFunctionRecordTable;
import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestErrorUtils;
import de.galberex.ipcx_rest.IpcxRestMappingOptions;
import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.ipcx_rest.IpcxRestWsMappingOptions;
import de.galberex.ipcx_rest.IpcxRestWsSocketErrorUtils;
import de.galberex.ipcx_rest.http_session.IpcxRestHttpSessionPlugin;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbOptOut;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStringToStringListMap;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionParamUtils;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerSessionEntity;
import de.galberex.web_server.csrf.WebServerCsrfWebFilter;
import de.galberex.web_server.csrf.WebServerCsrfWebFilterOptions;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenService;
import de.galberex.web_server.ws.WebServerWsSocket;
import de.galberex.web_server.ws.WebServerWsSocketQueue;

import java.util.HashMap;
import java.util.Iterator;

public final class IpcxRestServerChannelServer
    extends AsyncHaltTaskTemplate
    implements IpcxServerChannelServer {

    /**
     * Builds the Imp first and wraps it. The finally block releases this factory's own reference
     * to Imp whether or not construction succeeds, so a failing constructor leaves nothing
     * referenced from here.
     */
    public static IpcxRestServerChannelServer newInstance(
        WebServer webServer,
        WebServerOneTimeTokenService oneTimeTokenService,
        TraceAnchorFactory anchorFactory ) {

        Imp thisImp = new Imp( webServer, oneTimeTokenService, anchorFactory );

        try {
            return new IpcxRestServerChannelServer( thisImp );

        } finally {
            References.cleanup( thisImp );
        }
    }

    private IpcxRestServerChannelServer(
        Imp imp ) {

        // Passes the outer class's SORT; Imp is constructed with its own SORT.
        super( SORT, imp );
    }

    @Override
    public void addChannelQueue(
        IpcxServerClientChannelQueue channelQueue ) {

        // Every facade method follows the same steps: lock the wrapper's monitor, reject calls
        // after release, then delegate. Imp repeats the lock and release check on its own monitor.
        synchronized ( isMonitor ) {
            checkReleased();
            imp().addChannelQueue( channelQueue );
        }
    }

    @Override
    public void removeChannelQueue(
        IpcxServerClientChannelQueue channelQueue ) {

        synchronized ( isMonitor ) {
            checkReleased();
            imp().removeChannelQueue( channelQueue );
        }
    }

    /**
     * Returns the optional lookup result from Imp's channel table; it is empty when no current
     * channel has that identifier.
     */
    @Override
    public PbOptional<IpcxServerClientChannel> findChannel(
        PbIdentifier channelIdentifier ) {

        synchronized ( isMonitor ) {
            checkReleased();
            return imp().findChannel( channelIdentifier );
        }
    }

    /**
     * The returned set is retained for the caller, so the caller must release it. Between channel
     * changes, repeated calls share one snapshot.
     */
    @Override
    public IpcxServerClientChannelSet getChannels() {
        synchronized ( isMonitor ) {
            checkReleased();
            return imp().getChannels();
        }
    }

    @Override
    public void addChannelsUpdatedSignalable(
        Signalable signalable ) {

        synchronized ( isMonitor ) {
            checkReleased();
            imp().addChannelsUpdatedSignalable( signalable );
        }
    }

    @Override
    public void removeChannelsUpdatedSignalable(
        Signalable signalable ) {

        synchronized ( isMonitor ) {
            checkReleased();
            imp().removeChannelsUpdatedSignalable( signalable );
        }
    }

    /**
     * Narrows the template's generic imp field to this Imp type; it is valid because the only
     * constructor receives an Imp.
     */
    private Imp imp() {
        return (Imp)imp;
    }

    /**
     * Holds the web server bindings, the per-path function map, both incoming queues, the live
     * channel table, the registered channel queues and the running invokers. Public methods read
     * and change this state under isMonitor.
     */
    private static final class Imp
        extends AsyncHaltTaskTemplate.Imp
        implements IpcxServerChannelServer {

        private Imp(
            WebServer webServer,
            WebServerOneTimeTokenService oneTimeTokenService,
            TraceAnchorFactory anchorFactory ) {

            super( SORT, IpcxRestServerChannelServer.class, anchorFactory );

            // Only webServer is null-checked here; the later calls on oneTimeTokenService rely on
            // it being non-null.
            PbArguments.checkNotNull( webServer, "webServer" );
            // Retained here and paired with the cleanup in onReleaseImpl. The anchor completion
            // ties the server's tracing to this task's parent anchor factory.
            fixWebServer = (WebServer)References.retain( webServer );
            fixWebServer.completeAnchor( isTrs.parentAnchorFactory() );
            // Empty when the web server has no CSRF filter. In that case startImpl sets no
            // per-path CSRF options and release removes none.
            fixCsrfWebFilter = fixWebServer.getFilter( WebServerCsrfWebFilter.class );
            fixOneTimeTokenService =
                (WebServerOneTimeTokenService)References.retain( oneTimeTokenService );
            fixOneTimeTokenService.completeAnchor( isTrs.parentAnchorFactory() );
            // Both record collections are read once. startImpl maps only the REST records whose
            // function also appears among the IPCX records.
            fixFunctionRecords = Ipcx.getFunctionRecords();
            fixRestFunctionRecords = IpcxRest.getFunctionRecords();
        }

        @Override
        public void addChannelQueue(
            IpcxServerClientChannelQueue channelQueue ) {

            synchronized ( isMonitor ) {
                checkReleased();
                // A queue added here is offered only channels created after it joins; channels
                // that already exist are not replayed to it.
                intChannelQueues.add( channelQueue );
            }
        }

        @Override
        public void removeChannelQueue(
            IpcxServerClientChannelQueue channelQueue ) {

            synchronized ( isMonitor ) {
                checkReleased();
                intChannelQueues.remove( channelQueue );
            }
        }

        @Override
        public PbOptional<IpcxServerClientChannel> findChannel(
            PbIdentifier channelIdentifier ) {

            synchronized ( isMonitor ) {
                checkReleased();
                return intChannels.get( channelIdentifier );
            }
        }

        @Override
        public IpcxServerClientChannelSet getChannels() {
            IpcxServerClientChannelSet retResult;

            synchronized ( isMonitor ) {
                checkReleased();

                // A null snapshot means it is stale or was never built. It is rebuilt from the
                // current table on demand. For example, two calls with no change in between return
                // the same set, each retained once more.
                if ( extChannels == null ) {
                    extChannels = IpcxServerClientChannelSet.copyOf( intChannels.values() );
                }

                retResult = (IpcxServerClientChannelSet)References.retain( extChannels );
            }

            return retResult;
        }

        @Override
        public void addChannelsUpdatedSignalable(
            Signalable signalable ) {

            synchronized ( isMonitor ) {
                checkReleased();
                // The signalable attaches to the current signal object. runImpl asserts that
                // signal and then replaces it, so one registration covers only the next channel
                // change, and a removal after that change targets the new signal.
                extChannelsUpdatedSignal.addSignalable( signalable );
            }
        }

        @Override
        public void removeChannelsUpdatedSignalable(
            Signalable signalable ) {

            synchronized ( isMonitor ) {
                checkReleased();
                extChannelsUpdatedSignal.removeSignalable( signalable );
            }
        }

        @Override
        protected void startImpl() {
            String trsMethod = "startImpl";

            // For example, a REST record whose function is missing from the IPCX record map is
            // skipped entirely: it gets no path, no CSRF option and no queue.
            fixRestFunctionRecords.forEach( functionRecord -> {

                if ( fixFunctionRecords.containsKey( functionRecord.getFunction() ) ) {
                    IpcxRestMappingOptions mappingOptions = functionRecord.getMappingOptions();

                    String pathSpec = mappingOptions.getPathSpec();
                    // The map is the only route from a matched path back to a function in runImpl.
                    // A path spec seen twice keeps the later function.
                    intPathSpecFunctionMap.put( pathSpec, functionRecord.getFunction() );
                    isTrs.appendFmt(
                        getClass(),
                        trsMethod,
                        "Adding request handler for URL \"%s\".",
                        pathSpec );

                    // CSRF checking is switched off per path only when the mapping asks for that
                    // and a filter exists; other paths keep the filter's defaults.
                    if ( (
                        !mappingOptions.isCsrfFilterEnabled() ) && fixCsrfWebFilter.isPresent() ) {

                        fixCsrfWebFilter.get().putOptions(
                            pathSpec,
                            WebServerCsrfWebFilterOptions.Builder.newInstance()
                                .setEnabled( false )
                                .build() );
                    }

                    // Every HTTP path feeds the single intRequestQueue, and every WebSocket path
                    // feeds the single intSocketQueue. runImpl tells mappings apart afterwards by
                    // the matched path spec.
                    switch ( mappingOptions.getType() ) {
                        case HTTP:
                            IpcxRestHttpMappingOptions httpMappingOptions =
                                (IpcxRestHttpMappingOptions)mappingOptions;

                            // Registers the allowed HTTP methods, the mapping's request domains
                            // and its receive buffer size for this path.
                            fixWebServer.addRequestQueue(
                                pathSpec,
                                httpMappingOptions.getSupportedMethods().asSet(),
                                mappingOptions.getRequestDomains(),
                                intRequestQueue,
                                httpMappingOptions.getReceiveBufferSize() );
                            break;

                        case WS:
                            IpcxRestWsMappingOptions wsMappingOptions =
                                (IpcxRestWsMappingOptions)mappingOptions;

                            // TODO Use domains?
                            PbOptional<PbIdentifierSet> connectorIdentifiers = PbOptional.empty();

                            // For sockets, the domains are passed as a present optional and the
                            // connector identifiers as empty.
                            fixWebServer.addWsSocketQueue(
                                pathSpec,
                                PbOptional.of( mappingOptions.getRequestDomains() ),
                                connectorIdentifiers,
                                intSocketQueue,
                                wsMappingOptions.getSocketOptions() );
                            break;

                        default:
                            // Any mapping type besides HTTP and WS stops startup with an error
                            // instead of being ignored.
                            throw new UnimplementedEnumError( mappingOptions.getType() );
                    }
                }
            } );

            // Registered only after all paths are bound. A queue that has something to poll then
            // alerts the task, which leads to runImpl.
            intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
            intSocketQueue.addCanPollAlertable( isTask.asAlertable() );
        }

        @Override
        protected void onReleasePreparationImpl() {
            String trsMethod = "onReleasePreparationImpl";

            // Walks the same REST records but acts only on paths present in
            // intPathSpecFunctionMap, so only what startImpl registered is undone.
            fixRestFunctionRecords.forEach( functionRecord -> {

                if ( intPathSpecFunctionMap.containsKey( functionRecord
                    .getMappingOptions()
                    .getPathSpec() ) ) {

                    IpcxRestMappingOptions mappingOptions = functionRecord.getMappingOptions();

                    isTrs.appendFmt(
                        getClass(),
                        trsMethod,
                        "Removing request handler for URL \"%s\".",
                        mappingOptions.getPathSpec() );

                    // Mirrors the startup condition, so only the CSRF options set in startImpl are
                    // removed.
                    if ( (
                        !mappingOptions.isCsrfFilterEnabled() ) && fixCsrfWebFilter.isPresent() ) {

                        fixCsrfWebFilter.get().removeOptions( mappingOptions.getPathSpec() );
                    }

                    // HTTP and WS paths are unregistered from their matching queue kind. Unknown
                    // types fail as they do in startImpl.
                    switch ( mappingOptions.getType() ) {
                        case HTTP:
                            fixWebServer.removeRequestQueue( mappingOptions.getPathSpec() );
                            break;

                        case WS:
                            fixWebServer.removeWsSocketQueue( mappingOptions.getPathSpec() );
                            break;

                        default:
                            throw new UnimplementedEnumError( mappingOptions.getType() );
                    }
                }
            } );
        }

        @Override
        protected void onReleaseImpl() {

            // The task is detached from the queues and from every invoker before those objects are
            // cleaned up, so they cannot alert or signal a released task.
            intRequestQueue.removeCanPollAlertable( isTask.asAlertable() );
            intSocketQueue.removeCanPollAlertable( isTask.asAlertable() );

            for ( IpcxRestServerInvoker invoker : intInvokers ) {
                invoker.removeEndSignalable( isTask.asSignalable() );
            }

            // Releases the web server reference retained in the constructor, together with the
            // other owned fields. extChannels may already be null, hence the nullable variant.
            References.cleanup( fixWebServer );
            References.cleanup( fixCsrfWebFilter );
            References.cleanup( fixFunctionRecords );
            References.cleanup( fixOneTimeTokenService );
            References.cleanup( intRequestQueue );
            References.cleanup( intSocketQueue );
            References.cleanup( intChannels );
            References.cleanup( intChannelQueues );
            References.cleanup( intInvokers );
            References.cleanupNullable( extChannels );
        }

        @Override
        protected void runImpl() {
            String trsMethod = "runImpl";

            // The halt branch detaches from every channel and empties the table. It drops the
            // snapshot before haltTask ends the task; incoming queues are not drained on this
            // path.
            if ( extHalt ) {

                for ( IpcxServerClientChannel channel : intChannels ) {
                    channel.removeEndSignalable( isTask.asSignalable() );
                }

                intChannels.clear();
                // Replaces the snapshot with the result of unsetting it, so a later getChannels
                // builds a fresh set from the now empty table.
                extChannels = (IpcxServerClientChannelSet)References.unsetNullable( extChannels );

                haltTask();

            } else {
                // Collects changes from both the drain loop and the ended-channel sweep, so one
                // run asserts the update signal at most once.
                boolean channelsUpdated = false;

                // HTTP requests take priority: the socket queue is polled only when no request is
                // waiting, and the loop ends when both are empty. With two requests and one socket
                // queued, the loop handles request, request, socket, then breaks.
                for ( ;; ) {
                    WebServerConnection httpRequest =
                        intRequestQueue.poll().orElse( null );

                    try {
                        WebServerWsSocket socket;

                        if ( httpRequest != null ) {
                            // In the loop body exactly one of httpRequest and socket is non-null.
                            // The error handling and cleanup below depend on that.
                            socket = null;

                        } else {
                            socket =
                                intSocketQueue.poll().orElse( null );

                            if ( socket == null ) {
                                break;
                            }
                        }

                        try {
                            WebServerSessionEntity sessionEntity;
                            PbOptional<String> pathSpecMatched;
                            PbStringToStringListMap parameters;
                            InAddress remoteAddress;
                            TcpPort remotePort;

                            // Gathers the same five values from either source. An HTTP request
                            // creates a session entity when needed; a socket only offers the one
                            // it already has from its upgrade request.
                            if ( httpRequest != null ) {
                                sessionEntity = httpRequest.sessionEntityOrCreate();
                                pathSpecMatched = httpRequest.getPathSpecMatched();
                                parameters = httpRequest.getRequestParameters();
                                remoteAddress = httpRequest.getRequestRemoteAddress();
                                remotePort = httpRequest.getRequestRemotePort();

                            } else {
                                sessionEntity = socket.sessionEntity();
                                pathSpecMatched = socket.getPathSpecMatched();
                                parameters = socket.getUpgradeRequestParameters();
                                remoteAddress = socket.getUpgradeRequestRemoteAddress();
                                remotePort = socket.getUpgradeRequestRemotePort();
                            }

                            // A PbException thrown here is caught below and sent back over the
                            // same transport.
                            if ( !pathSpecMatched.isPresent() ) {
                                throw PbException.newInstance(
                                    "No path is assigned to the request." );
                            }

                            // Without a session there is nowhere to keep channels, so the request
                            // is rejected before any parameter is read.
                            if ( sessionEntity == null ) {
                                throw IpcxBadRequestException.newInstance(
                                    "The request must contain a session identifier (cookie) or "
                                        + "one-time token." );
                            }

                            PbOptional<Boolean> keepSession =
                                WebServerConnectionParamUtils.getOptionalBool(
                                    parameters,
                                    "keepSession" );

                            // Note: Refresh the session only on demand.
                            if ( keepSession.isPresent() && keepSession.get().booleanValue() ) {
                                sessionEntity.session().refresh();

                            } else {
                                // Reached when keepSession is missing or false, so a request
                                // without the parameter invalidates its session. The same session
                                // is still handed to a newly created channel below.
                                sessionEntity.session().invalidate();
                            }

                            // Null when the matched path was not registered through startImpl's
                            // map; that is reported as an internal server error.
                            IpcxFunction function =
                                intPathSpecFunctionMap.get( pathSpecMatched.get() );

                            if ( function == null ) {
                                throw IpcxInternalServerException.newInstanceFmt(
                                    "No associated function could be found for the path. "
                                        + "Path: %s",
                                    pathSpecMatched.get() );
                            }

                            // Starts as null so the finally block can release it even when
                            // getPlugin throws before the assignment.
                            IpcxRestHttpSessionPlugin sessionPlugin = null;
                            try {
                                sessionPlugin = (IpcxRestHttpSessionPlugin)sessionEntity.getPlugin(
                                    IpcxRestHttpSessionPlugin.class ).orElse( null );

                                if ( sessionPlugin == null ) {
                                    throw IpcxInternalServerException.newInstanceFmt(
                                        "Channels cannot be managed in the session because the "
                                            + "necessary plugin is not installed. Plugin: %s",
                                        IpcxRestHttpSessionPlugin.class.getSimpleName() );
                                }

                                // The optional ipcxChannel parameter selects an existing channel.
                                // An absent value leaves the identifier empty, and an invalid
                                // string is rejected as a bad request before any channel is
                                // touched.
                                PbOptional<String> ipcxIdentifierStr =
                                    WebServerConnectionParamUtils.getOptionalString(
                                        parameters,
                                        "ipcxChannel" );

                                PbOptional<PbIdentifier> ipcxIdentifier = PbOptional.empty();

                                if ( ipcxIdentifierStr.isPresent() ) {
                                    if ( !PbIdentifier.isOk( ipcxIdentifierStr.get() ) ) {
                                        throw IpcxBadRequestException.newInstanceFmt(
                                            "The specified IPCX channel identifier is invalid. "
                                                + "IpcxIdentifier: %s",
                                            ipcxIdentifierStr.get() );
                                    }

                                    ipcxIdentifier = PbOptional.of( PbIdentifier.newInstance(
                                        ipcxIdentifierStr.get() ) );
                                }

                                // A final copy is needed because sessionEntity is assigned in two
                                // branches and so cannot be captured by the supplier lambda.
                                final WebServerSessionEntity sessionEntityFixed = sessionEntity;
                                // Out parameter filled by getChannelOrCreate. It is read right
                                // after the call to choose between the new-channel and the
                                // existing-channel path.
                                PbOptOut<Boolean> channelCreated = PbOptOut.newInstance();

                                // Reuses the session's channel for the given identifier, or
                                // creates one through the supplier when there is none;
                                // channelCreated tells whether a new channel was made.
                                IpcxRestServerClientChannel channel =
                                    sessionPlugin.activeChannels().getChannelOrCreate(
                                        ipcxIdentifier,
                                        () -> IpcxRestServerClientChannel.newInstance(
                                            sessionEntityFixed.session(),
                                            IpcxRestChannelProperties.Builder.newInstance(
                                                DateTime.newInstanceNow(),
                                                remoteAddress,
                                                remotePort )
                                                .build(),
                                            isTrs.parentAnchorFactory() ),
                                        channelCreated );

                                try {
                                    // A new channel enters the table, signals this task when it
                                    // ends, marks the channel set as changed and is offered to
                                    // every registered channel queue.
                                    if ( channelCreated.get() ) {
                                        isTrs.appendFmt(
                                            this.getClass(),
                                            "runImpl",
                                            "Channel added. Identifier: %s",
                                            channel.getIdentifier() );

                                        intChannels.add( channel );
                                        channel.addEndSignalable( isTask.asSignalable() );
                                        channelsUpdated = true;

                                        for ( IpcxServerClientChannelQueue channelQueue :
                                            intChannelQueues ) {

                                            channelQueue.offer( channel );
                                        }

                                    } else {
                                        // A reused channel keeps its properties except the remote
                                        // address and port, which are replaced with the values
                                        // from this request or upgrade.
                                        IpcxRestChannelProperties properties =
                                            (IpcxRestChannelProperties)channel.getProperties();

                                        properties = properties
                                            .newBuilder()
                                            .setRemoteAddress( remoteAddress )
                                            .setRemotePort( remotePort )
                                            .build();

                                        channel.setProperties( properties );
                                    }

                                    // The function came from the path map, which was built from
                                    // these same records, so the record is expected to exist. The
                                    // assertion guards that invariant.
                                    PbOptional<IpcxRestFunctionRecord> record =
                                        fixRestFunctionRecords.get( function );

                                    PbAsserts.assertPresent(
                                        record,
                                        "record" );

                                    IpcxRestMappingOptions mappingOptions =
                                        record.get().getMappingOptions();

                                    IpcxRestServerInvoker invoker;

                                    // The invoker gets the same channel, function, mapping options
                                    // and IPCX records either way; only the transport object
                                    // differs.
                                    if ( httpRequest != null ) {
                                        invoker = IpcxRestServerInvoker.newInstance(
                                            channel,
                                            function,
                                            mappingOptions,
                                            httpRequest,
                                            fixFunctionRecords,
                                            isTrs.parentAnchorFactory() );

                                    } else {
                                        invoker = IpcxRestServerInvoker.newInstance(
                                            channel,
                                            function,
                                            mappingOptions,
                                            socket,
                                            fixFunctionRecords,
                                            isTrs.parentAnchorFactory() );
                                    }

                                    // The end signal wakes the task, so the invoker sweep at the
                                    // end of a run can drop finished invokers. The finally block
                                    // releases this method's own reference either way.
                                    try {
                                        invoker.addEndSignalable( isTask.asSignalable() );
                                        intInvokers.add( invoker );

                                    } finally {
                                        References.cleanup( invoker );
                                    }

                                } finally {
                                    // Releases the reference obtained from getChannelOrCreate
                                    // after all uses in this iteration.
                                    References.cleanup( channel );
                                }

                            } finally {
                                References.cleanupNullable( sessionPlugin );
                            }

                        } catch ( PbException thr ) {
                            // A PbException from any step for this item is traced and answered
                            // with an error response. The loop then continues with the next queued
                            // item.
                            isTrs.appendExceptionNotable(
                                getClass(),
                                "runImpl",
                                "Invoking IPCX function failed.",
                                thr );

                            if ( httpRequest != null ) {
                                IpcxRestHttpRequestErrorUtils.sendResponse( httpRequest, thr );

                            } else {
                                // Reaching this branch means the item came from the socket queue,
                                // so socket must be set.
                                PbAsserts.assertNotNull(
                                    socket,
                                    "socket" );

                                IpcxRestWsSocketErrorUtils.sendResponse( socket, thr );
                            }

                        } finally {
                            // The polled socket and request are released on every iteration, on
                            // success, on a handled failure and on the break path.
                            References.cleanupNullable( socket );
                        }

                    } finally {
                        References.cleanupNullable( httpRequest );
                    }
                }

                // Registers the task with both queues again once they are drained, as startImpl
                // did, so that later arrivals trigger another run.
                intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
                intSocketQueue.addCanPollAlertable( isTask.asAlertable() );

                // Removes channels that have ended, whether a channel's end signal triggered this
                // run or it was found during a request run.
                Iterator<IpcxServerClientChannel> channelIt = intChannels.iterator();

                while ( channelIt.hasNext() ) {
                    IpcxServerClientChannel channel = channelIt.next();

                    if ( channel.isEnd() ) {
                        isTrs.appendFmt(
                            this.getClass(),
                            "runImpl",
                            "Channel removed. Identifier: %s",
                            channel.getIdentifier() );

                        channelIt.remove();
                        channelsUpdated = true;
                    }
                }

                // Drops the snapshot so that getChannels rebuilds it. The current signal is
                // asserted and then replaced, so only listeners registered before this point are
                // notified.
                if ( channelsUpdated ) {
                    extChannels = (IpcxServerClientChannelSet)References.unsetNullable( extChannels );

                    extChannelsUpdatedSignal.setAsserted();
                    extChannelsUpdatedSignal = Signal.newInstance();
                }

                // Finished invokers leave the set here; invokers that are still running stay and
                // continue to signal this task.
                Iterator<IpcxRestServerInvoker> invokerIt = intInvokers.iterator();

                while ( invokerIt.hasNext() ) {
                    IpcxRestServerInvoker invoker = invokerIt.next();

                    if ( invoker.isEnd() ) {
                        invokerIt.remove();
                    }
                }
            }
        }

        /**
         * Sort used when constructing Imp, separate from the outer class's SORT.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            IpcxRestModule.INSTANCE,
            Imp.class );

        private final WebServer fixWebServer;
        private final PbOptional<WebServerCsrfWebFilter> fixCsrfWebFilter;
        private final IpcxFunctionRecordMap fixFunctionRecords;
        private final IpcxRestFunctionRecordTable fixRestFunctionRecords;
        private final WebServerOneTimeTokenService fixOneTimeTokenService;
        /**
         * Filled in startImpl, read in runImpl to resolve functions, and consulted in
         * onReleasePreparationImpl to decide which paths to unregister.
         */
        private final HashMap<String,IpcxFunction> intPathSpecFunctionMap = new HashMap<>();
        /**
         * One queue shared by all HTTP paths; its items are released after each iteration of the
         * run loop.
         */
        private final WebServerConnectionQueue intRequestQueue =
            WebServerConnectionQueue.newInstance();

        private final WebServerWsSocketQueue intSocketQueue = WebServerWsSocketQueue.newInstance();

        /**
         * Live channels keyed by identifier. Channels join when created in runImpl and leave when
         * they end or the task halts.
         */
        private final IpcxServerClientChannelTable.Builder intChannels =
            IpcxServerClientChannelTable.Builder.newInstance();

        private final IpcxServerClientChannelQueueSet.Builder intChannelQueues =
            IpcxServerClientChannelQueueSet.Builder.newInstance();

        private final IpcxRestServerInvokerSet.Builder intInvokers =
            IpcxRestServerInvokerSet.Builder.newInstance();

        /**
         * Null until getChannels first builds it and again after each channel change; otherwise it
         * holds the shared snapshot.
         */
        private IpcxServerClientChannelSet extChannels;
        /**
         * Replaced after each assertion, so every signal object fires at most once.
         */
        private Signal extChannelsUpdatedSignal = Signal.newInstance();
    }

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        IpcxRestModule.INSTANCE,
        IpcxRestServerChannelServer.class );

    /**
     * Request domain instance created once with the name IPCX_REST and exposed as a shared
     * constant.
     */
    public static final WebServerRequestDomain WEB_SERVER_REQUEST_DOMAIN =
        WebServerRequestDomain.newInstance( "IPCX_REST" );
}
