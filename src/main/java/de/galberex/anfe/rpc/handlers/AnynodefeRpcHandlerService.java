/*
 * Accepts RPC requests, queues them and dispatches each one to the backend request handler
 * registered for its function. The public class is a reference-counted shell that guards each call
 * with its monitor and a released check, then delegates to the nested Imp. Imp owns a fixed map
 * from RpcFunction to handler, a request queue, a trace stream and a task. Imp.newInstance
 * constructs the object and then calls start, which ties the task to the queue; TaskFunc.run then
 * drains the queue under Imp's monitor and routes each request. Releasing the shell halts the task
 * before releasing Imp, which in turn releases the handlers, the queue and the trace stream, while
 * RPC_FUNCTIONS lists the same functions with a per-function duration setting.
 */
package de.galberex.anfe.rpc.handlers;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.rpc.AnynodeGetActiveSessionsRequestHandler;
import de.galberex.anfe.backend.anynode.rpc.AnynodeGetUcmaTapiProvidersRequestHandler;
import de.galberex.anfe.backend.anynode.rpc.AnynodeIsConnectedRequestHandler;
import de.galberex.anfe.backend.anynodead.rpc.AnynodeadCapabilitiesRequestHandler;
import de.galberex.anfe.backend.anynodead.rpc.AnynodeadRuntimeInfoRequestHandler;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.common.rpc.CommonGetLicenseFromLodServerRequestHandler;
import de.galberex.anfe.common.rpc.CommonIsLodServerAvailableRequestHandler;
import de.galberex.anfe.core.rpc.CoreDetermineDomainRequestHandler;
import de.galberex.anfe.core.rpc.CoreGetAddressAndDomainNamesRequestHandler;
import de.galberex.anfe.core.rpc.CoreGetInModuleInfoRequestHandler;
import de.galberex.anfe.core.rpc.CoreIpcAccessProbeRequestHandler;
import de.galberex.anfe.core.rpc.CoreLdapClientExecuteSearchRequestHandler;
import de.galberex.anfe.core.rpc.CoreLdapClientLocateServersRequestHandler;
import de.galberex.anfe.core.rpc.CoreMaintenanceLocateSipTransportRequestHandler;
import de.galberex.anfe.monitor.rpc.MonitorGetActiveSessionCountsRequestHandler;
import de.galberex.anfe.monitor.rpc.MonitorGetActiveSessionsRequestHandler;
import de.galberex.anfe.monitor.rpc.MonitorGetCoreTimezoneSecondsRequestHandler;
import de.galberex.anfe.monitor.rpc.MonitorGetRuntimeInfoRequestHandler;
import de.galberex.anfe.monitor.rpc.MonitorGetUcmaVersionRequestHandler;
import de.galberex.anfe.monitor.rpc.MonitorTerminateSessionRequestHandler;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

/**
 * Service for RPC function handling.
 */
public final class AnynodefeRpcHandlerService
        extends BaseReferenceCountedObject
{
    /**
     * Sort handed to the base class constructor, created from the module instance and this class;
     * Imp builds its own sort the same way.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    AnynodefeRpcHandlerService.class );

    /** RPC functions implemented by any rpc handler service. */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Fills a mutable HashMap and then freezes it with ImmutableMap.copyOf, so RPC_FUNCTIONS
     * cannot change after class initialisation. Every entry uses PbDefaultable.getDefault except
     * the license-from-LOD-server function, which carries an explicit duration. The functions
     * listed here are the same ones whose handlers Imp registers in its constructor, so adding or
     * removing a function means changing both places to keep them in step.
     */
    static
    {
        // Keys are the FUNCTION constants of the handler classes; a duplicate key would overwrite
        // the earlier value in the HashMap rather than fail.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder =
                new HashMap<> ();
        rpcFunctionsBuilder.put (
                AnynodeGetActiveSessionsRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                AnynodeGetUcmaTapiProvidersRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                AnynodeIsConnectedRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                AnynodeadCapabilitiesRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                AnynodeadRuntimeInfoRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        // Only entry with a non-default duration: 120 * 1000 evaluates to 120000, which the inline
        // note equates to 120 seconds, so the argument to PbDuration.valueOf is in milliseconds
        // here; a five-minute value would be 300 * 1000 = 300000.
        rpcFunctionsBuilder.put (
                CommonGetLicenseFromLodServerRequestHandler.FUNCTION,
                PbDefaultable.of (
                        PbDuration
                            .valueOf (
                                    120 * 1000 /* 120 seconds */ ) ) );
        rpcFunctionsBuilder.put (
                CommonIsLodServerAvailableRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                CoreDetermineDomainRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                CoreGetAddressAndDomainNamesRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                CoreGetInModuleInfoRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                CoreIpcAccessProbeRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                CoreLdapClientExecuteSearchRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                CoreLdapClientLocateServersRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                CoreMaintenanceLocateSipTransportRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                MonitorGetActiveSessionCountsRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                MonitorGetActiveSessionsRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                MonitorGetCoreTimezoneSecondsRequestHandler.FUNCTION,
                PbDefaultable.getDefault() );
        rpcFunctionsBuilder.put (
                MonitorGetRuntimeInfoRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                MonitorGetUcmaVersionRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        rpcFunctionsBuilder.put (
                MonitorTerminateSessionRequestHandler.FUNCTION,
                PbDefaultable.getDefault () );
        // copyOf snapshots the builder, and the HashMap stays local to this block, so the
        // published map has no mutable backing reference.
        RPC_FUNCTIONS =
                ImmutableMap
                    .copyOf (
                            rpcFunctionsBuilder );
    }

    /**
     * Creates a new instance of {@code AnynodefeRpcHandlerService} service
     * without TraceAnchor.
     * 
     * @param userManagement User management.
     * @param backendsService Backends service.
     * @param backendSelectionService Backend selection service.
     * @return New instance of {@code AnynodefeRpcHandlerService} service.
     */
    public static AnynodefeRpcHandlerService newInstance (
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService )
    {
        // Overload with no trace anchor: passes PbOptional.empty, so Imp skips completing an
        // anchor during construction and one can still be completed later through completeAnchor.
        return
            newInstance (
                    userManagement,
                    backendsService,
                    backendSelectionService,
                    PbOptional.empty () );
    }

    /**
     * Creates a new instance of {@code AnynodefeRpcHandlerService} service
     * with a TraceAnchor.
     * 
     * @param userManagement User management.
     * @param backendsService Backends service.
     * @param backendSelectionService Backend selection service.
     * @param anchorFactory Creation anchor factory.
     * @return New instance of {@code AnynodefeRpcHandlerService} service.
     */
    public static AnynodefeRpcHandlerService newInstance (
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory )
    {
        // Wraps the given factory in PbOptional.of so that Imp completes the anchor against its
        // trace stream during construction, instead of needing a later completeAnchor call.
        return
            newInstance (
                    userManagement,
                    backendsService,
                    backendSelectionService,
                    PbOptional
                        .of (
                                anchorFactory ) );
    }

    /**
     * Common target of the two other factories; passes the optional unchanged to the private
     * constructor, which hands it on to Imp.newInstance, where each argument is checked against
     * null.
     */
    public static AnynodefeRpcHandlerService newInstance (
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory )
    {
        return
            new AnynodefeRpcHandlerService (
                    userManagement,
                    backendsService,
                    backendSelectionService,
                    anchorFactory );
    }

    /** Implementation detail. */
    private final Imp imp;

    /**
     * Constructor.
     * 
     * @param userManagement User management, non-{@code null}.
     * @param backendsService Backends service, non-{@code null}.
     * @param backendSelectionService Backend selection service, non-{@code null}.
     * @param anchorFactory TraceAnchor factory, non-{@code null}.
     */
    private AnynodefeRpcHandlerService (
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory )
    {
        // The base class is initialised with SORT before Imp is built; Imp.newInstance both
        // constructs and starts the implementation, so the returned shell can accept requests as
        // soon as it exists.
        super (
                SORT );

        //
        // Create implementation structure.
        this
            .imp =
                Imp
                    .newInstance (
                            userManagement,
                            backendsService,
                            backendSelectionService,
                            anchorFactory );
    }

    /**
     * Completes an TraceAnchor.
     * 
     * @param anchorFactory The TraceAnchor factory of the anchor to be completed.
     * @pre {@code anchorFactory != null}
     * @par Thread-safety
     *   Safe
     */
    public void completeAnchor (
            final TraceAnchorFactory anchorFactory )
    {
        // Locks the shell's own monitor, so the released check and the delegation cannot
        // interleave with onRelease or another call on this shell; Imp then takes its own monitor
        // as well.
        synchronized ( this.isMonitor )
        {
            // Checks that the shell has not been released before touching imp, which onRelease
            // halts and cleans up.
            checkReleased ();

            this
                .imp
                .completeAnchor (
                        anchorFactory );
        }
    }

    /**
     * Transfers a request onto the processing queue.
     * 
     * @param _rpcRequest Request to transfer.
     */
    public void transferRequest (
            final RpcRequest _rpcRequest )
    {
        // The null check runs before the lock is taken, so a null request fails without contending
        // for the monitor; Imp repeats the same check.
        PbArguments.checkNotNull ( _rpcRequest, "request" );

        synchronized ( this.isMonitor )
        {
            checkReleased ();

            // Imp only queues the request instead of handling it on the caller's thread; if the
            // queue refuses it, Imp completes it as service unavailable, so this method returns
            // normally in that case too.
            this
                .imp
                .transferRequest (
                        _rpcRequest );
        }
    }

    // CHECKSTYLE.OFF: VisibilityModifier
    /** @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease() */
    @Override
    protected void onRelease ()
    {
        // The task is halted while imp is still unreleased, because Imp.halt calls checkReleased
        // itself; only afterwards is the shell's reference to imp cleaned up, which can lead to
        // Imp.onRelease releasing the handlers, queue and trace stream.
        this
            .imp
            .halt ();

        References
            .cleanup (
                    this
                        .imp );
    }

    // CHECKSTYLE.ON: VisibilityModifier

    /** Implementation detail. */
    static final class Imp
            extends BaseReferenceCountedObject
    {
        /**
         * Separate sort for the implementation object, built from the module and Imp.class just as
         * the outer SORT is.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance (
                        AnynodefeModule.INSTANCE,
                        Imp.class );

        /**
         * Creates a new instance.
         * 
         * @param userManagement User management, non-{@code null}.
         * @param backendsService Backends service, non-{@code null}.
         * @param backendSelectionService Backend selection service, non-{@code null}.
         * @param anchorFactory TraceAnchor factory, non-{@code null}.
         * @return The new instance.
         */
        public static Imp newInstance (
                final UserManagement userManagement,
                final BackendsService backendsService,
                final BackendSelectionService backendSelectionService,
                final PbOptional<TraceAnchorFactory> anchorFactory )
        {
            // Construction and start are separate steps: the constructor only builds state, and
            // start links the task to the queue, so an Imp created without newInstance would have
            // a queue with no task registered to poll it.
            final Imp instance =
                    new Imp (
                            userManagement,
                            backendsService,
                            backendSelectionService,
                            anchorFactory );

            // start runs after the constructor has finished, so the task closure and the alert
            // registration refer to a fully built Imp whose handler map is already in place.
            instance
                .start ();

            return
                instance;
        }

        /** TraceStream. */
        private final TraceStream isTrs =
                Trace.newStream (
                        AnynodefeRpcHandlerService.class );

        /** Our fix task. */
        private final Task isTask =
                Task.newInstance (
                        new TaskFunc () );

        /** Fixed RPC backend request handlers. */
        private final ReferenceCountedObjectMap<RpcFunction, AnynodefeRpcBackendRequestHandler> fixHandlers;

        /** The internal queue for requests to be processed by the service. */
        private final RpcRequestQueue intRequestQueue =
                RpcRequestQueue
                    .newInstance ();

        /**
         * Constructor.
         * 
         * @param userManagement User management, non-{@code null}.
         * @param backendsService Backends service, non-{@code null}.
         * @param backendSelectionService Backend selection service, non-{@code null}.
         * @param anchorFactory TraceAnchor factory, non-{@code null}.
         */
        private Imp (
                final UserManagement userManagement,
                final BackendsService backendsService,
                final BackendSelectionService backendSelectionService,
                final PbOptional<TraceAnchorFactory> anchorFactory )
        {
            // The field initialisers for isTrs, isTask and intRequestQueue run right after this
            // super call and before the argument checks. As a result, the trace stream already
            // exists when an anchor is completed below, and TaskFunc, as an inner class, is bound
            // to this Imp.
            super (
                    SORT );

            // Each dependency is checked for null before any handler is built; anchorFactory is
            // checked as an optional, so an empty optional passes and only a null one fails.
            PbArguments
                .checkNotNull (
                        userManagement,
                        "userManagement" );
            PbArguments
                .checkNotNull (
                        backendsService,
                        "backendsService" );
            PbArguments
                .checkNotNull (
                        backendSelectionService,
                        "backendSelectionService" );
            PbArguments
                .checkNotNull (
                        anchorFactory,
                        "anchorFactory" );

            // When a factory was supplied, the anchor is completed against this object's trace
            // stream at once; with an empty optional the anchor can still be completed later
            // through completeAnchor.
            if ( anchorFactory.isPresent () )
            {
                anchorFactory
                    .get ()
                    .createAndComplete (
                            this
                                .isTrs );
            }

            /** RPC function handler builder */
            final ReferenceCountedObjectMap.Builder<RpcFunction, AnynodefeRpcBackendRequestHandler> builder =
                    ReferenceCountedObjectMap
                        .Builder
                        .newInstance ();

            // Every handler below is created with the same three dependencies and registered under
            // the function it reports through getFunction, so each map key comes from the handler
            // object itself rather than from the FUNCTION constants used in RPC_FUNCTIONS.
            AnynodefeRpcBackendRequestHandler handler =
                    AnynodeGetActiveSessionsRequestHandler
                        .newInstance (
                                userManagement,
                                backendsService,
                                backendSelectionService );
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            // One local variable is reused for all handlers: References.set receives the previous
            // handler and the newly created one, and its result becomes the current handler, after
            // the put above has already given the previous handler to the builder.
            handler =
                References
                    .set (handler, AnynodeGetUcmaTapiProvidersRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (
                            handler,
                            AnynodeIsConnectedRequestHandler
                                .newInstance (
                                        userManagement,
                                        backendsService,
                                        backendSelectionService ) );
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (handler, AnynodeadCapabilitiesRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (handler, AnynodeadRuntimeInfoRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            // The license handler is built exactly like the others; its longer duration appears
            // only in RPC_FUNCTIONS, not in how the handler is constructed or registered.
            handler =
                References
                    .set (handler, CommonGetLicenseFromLodServerRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                    References
                        .set (
                                handler,
                                CommonIsLodServerAvailableRequestHandler.newInstance (
                                        userManagement,
                                        backendsService,
                                        backendSelectionService ) );
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (handler, CoreDetermineDomainRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (handler, CoreGetAddressAndDomainNamesRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (
                            handler,
                            CoreGetInModuleInfoRequestHandler
                                .newInstance (
                                        userManagement,
                                        backendsService,
                                        backendSelectionService ) );
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (
                            handler,
                            CoreIpcAccessProbeRequestHandler
                                .newInstance (
                                        userManagement,
                                        backendsService,
                                        backendSelectionService ) );
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (handler, CoreLdapClientExecuteSearchRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (handler, CoreLdapClientLocateServersRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (handler, CoreMaintenanceLocateSipTransportRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (
                            handler,
                            MonitorGetActiveSessionCountsRequestHandler
                                .newInstance (
                                        userManagement,
                                        backendsService,
                                        backendSelectionService ) );
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (
                            handler,
                            MonitorGetActiveSessionsRequestHandler
                                .newInstance (
                                        userManagement,
                                        backendsService,
                                        backendSelectionService ) );
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (handler, MonitorGetCoreTimezoneSecondsRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (
                            handler,
                            MonitorGetRuntimeInfoRequestHandler
                                .newInstance (
                                        userManagement,
                                        backendsService,
                                        backendSelectionService ) );
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            handler =
                References
                    .set (
                            handler,
                            MonitorGetUcmaVersionRequestHandler
                                .newInstance (
                                        userManagement,
                                        backendsService,
                                        backendSelectionService ) );
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            // Last handler in the sequence; this is the value that the References.cleanup call
            // below receives.
            handler =
                References
                    .set (handler, MonitorTerminateSessionRequestHandler
                                    .newInstance (userManagement,
                                            backendsService,
                                            backendSelectionService));
            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            builder
                .put (
                        handler
                            .getFunction (),
                        handler );

            // Cleans up the local reference to the final handler after it has been put into the
            // builder, whereas each earlier handler was passed on through References.set.
            References
                .cleanup (
                        handler );

            // buildAndReleaseReference produces the map used for dispatch, and the builder is not
            // used afterwards; fixHandlers is final and assigned only here, so the set of handlers
            // stays fixed for the life of Imp.
            this
                .fixHandlers =
                    builder
                        .buildAndReleaseReference ();
        }

        /**
         * Completes an TraceAnchor.
         * 
         * @param anchorFactory The TraceAnchor factory of the anchor to be completed.
         * @pre {@code anchorFactory != null}
         */
        public void completeAnchor (
                final TraceAnchorFactory anchorFactory )
        {
            // Unlike the outer completeAnchor, this method checks the factory for null itself
            // before taking Imp's monitor.
            PbArguments.checkNotNull ( anchorFactory, "anchorFactory" );

            synchronized ( this.isMonitor )
            {
                checkReleased ();

                // Completes the anchor against the same isTrs stream for which the constructor may
                // already have completed one; each call completes one more anchor against it.
                anchorFactory
                    .createAndComplete (
                            this
                                .isTrs );
            }
        }

        // CHECKSTYLE.OFF: VisibilityModifier
        /**
         * Transfers a request onto the processing queue.
         * 
         * @param _rpcRequest Request to transfer.
         */
        public void transferRequest (
                final RpcRequest _rpcRequest )
        {
            PbArguments.checkNotNull ( _rpcRequest, "request" );

            // TaskFunc.run holds this same monitor for its whole drain, so a transfer waits while
            // requests are being handled, and offers and polls never interleave.
            synchronized ( this.isMonitor )
            {
                // The released check runs before the queue is used, because onRelease cleans up
                // the queue while holding this same monitor.
                checkReleased ();

                // When offer returns false, the request is completed as service unavailable at
                // once, so it still gets an answer instead of being left pending.
                if ( !this
                         .intRequestQueue
                         .offer (
                                 _rpcRequest ) )
                {
                    _rpcRequest
                        .completeWithServiceUnavailable ();
                }
            }
        }

        // CHECKSTYLE.ON: VisibilityModifier

        // CHECKSTYLE.OFF: VisibilityModifier
        public void halt ()
        {
            // Halting happens under the monitor, so it cannot run while TaskFunc.run is inside its
            // drain loop, which holds the same monitor.
            synchronized ( this.isMonitor )
            {
                checkReleased ();

                this
                    .isTask
                    .halt ();

                // Trace entry written after the halt call, recording that the task was stopped.
                this
                    .isTrs
                    .append (
                            getClass (),
                            "halt",
                            "Task halt." );
            }
        }

        // CHECKSTYLE.ON: VisibilityModifier

        // CHECKSTYLE.OFF: VisibilityModifier
        /** @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease() */
        @Override
        protected void onRelease ()
        {
            // Releases the owned objects in order: handlers first, then the queue, and the trace
            // stream last, so the Release entry above is written while the stream is still held.
            synchronized ( this.isMonitor )
            {
                this
                    .isTrs
                    .append (
                            getClass (),
                            "onRelease",
                            "Release" );

                References
                    .cleanup (
                            this
                                .fixHandlers );

                References
                    .cleanup (
                            this
                                .intRequestQueue );

                References
                    .cleanup (
                            this
                                .isTrs );
            }
        }

        // CHECKSTYLE.ON: VisibilityModifier

        /**
         * Starts processing.
         */
        private void start ()
        {
            // The task closure is set to this Imp before the alertable is registered, so the task
            // already has its closure when the queue can first alert it.
            this
                .isTask
                .setClosure (
                        this );

            // Registers the task to be alerted once the queue can be polled; TaskFunc.run renews
            // this registration after every drain.
            this
                .intRequestQueue
                .addCanPollAlertable (
                        this
                            .isTask
                            .asAlertable () );
        }

        /** Function implementation of {@link #isTask}. */
        private final class TaskFunc
                implements Task.TaskFunction
        {
            /**
             * Runs when the queue alerts the task. It holds Imp's monitor for the whole drain,
             * polls until the queue is empty, dispatches each request by its function and then
             * registers again for the next alert.
             */
            @Override
            @SuppressWarnings ( {
                    "synthetic-access", "unchecked" } )
            public void run (
                    final Task taskClosure )
            {
                synchronized ( Imp.this.isMonitor )
                {
                    // Because onRelease also holds this monitor while cleaning up, a run either
                    // finishes before cleanup starts or reaches this check afterwards, before it
                    // touches the queue or the handlers.
                    checkReleased ();

                    while ( true )
                    {
                        // poll yields an empty optional once the queue has no request left, and
                        // that empty optional is still passed to cleanup in the outer finally.
                        final PbOptional<RpcRequest> optRpcRequest =
                                Imp
                                    .this
                                    .intRequestQueue
                                    .poll ();
                        try
                        {
                            // An empty poll ends the loop; the break passes through both finally
                            // blocks, so the optionals are cleaned up on this path too.
                            if ( !optRpcRequest.isPresent () )
                            {
                                break;
                            }

                            // The lookup key is the request's function; since fixHandlers is fixed
                            // at construction, a function with no registered handler takes the
                            // else branch every time it arrives.
                            final PbOptional<AnynodefeRpcBackendRequestHandler> optRpcBackendRequestHandler =
                                    Imp
                                        .this
                                        .fixHandlers
                                        .get (
                                                optRpcRequest
                                                    .get ()
                                                    .getFunction () );
                            try
                            {
                                // The handler runs on the task's thread while Imp's monitor is
                                // held, so a slow handle call delays both further dispatch and
                                // every transferRequest.
                                if ( optRpcBackendRequestHandler.isPresent () )
                                {
                                    optRpcBackendRequestHandler
                                        .get ()
                                        .handle (
                                                optRpcRequest
                                                    .get () );
                                }
                                else
                                {
                                    // unexpected RPC Request --> don't handle it just complete!
                                    Imp.this.isTrs.setNotable ();
                                    // The trace is marked notable before the function is logged,
                                    // and the request is then completed with an internal server
                                    // error, so the caller still receives an answer.
                                    Imp.this.isTrs.appendFmt (
                                            getClass (),
                                            "run",
                                            "Unexpected request: %s",
                                            optRpcRequest.get ().getFunction () );
                                    optRpcRequest
                                        .get ()
                                        .completeWithInternalServerError ();
                                }
                            }
                            finally
                            {
                                // The handler optional from the lookup is cleaned up after each
                                // request, whether handle returns normally or throws.
                                References
                                    .cleanup (
                                            optRpcBackendRequestHandler );
                            }
                        }
                        finally
                        {
                            // The polled request optional is cleaned up in every case, including
                            // the empty poll that ends the loop and any exception thrown from the
                            // inner block.
                            References
                                .cleanup (
                                        optRpcRequest );
                        }
                    }

                    // Once the queue is empty, the task's alertable is registered again, as start
                    // did at first, so that a later offer can alert the task for another drain.
                    Imp
                        .this
                        .intRequestQueue
                        .addCanPollAlertable (
                                Imp
                                    .this
                                    .isTask
                                    .asAlertable () );
                }
            }
        }
    }
}
