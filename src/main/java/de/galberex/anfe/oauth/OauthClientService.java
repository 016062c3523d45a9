/*
 * Serves the OAuth client probe RPC: one RPC function is registered with the registrar, and a task
 * drains its request queue, checks the caller's user-interface permission, maps the payload's
 * options into probe options and starts an asynchronous probe on the currently selected backend.
 * Each started probe is kept as a pending entry until its future ends, and then the RPC is
 * completed with the stored result or an error. The task runs again when the queue can be polled
 * or when a pending probe's future ends, and all of its work runs under the inner object's
 * monitor. Releasing the outer object halts the task and cleans up the inner one, which
 * unregisters the function and drops every dependency it retained.
 */
package de.galberex.anfe.oauth;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.oauth.probe.OauthProbeOptions;
import de.galberex.xzwo.oauth.probe.OauthProbeResult;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements the OAuth Client service.
 */
public final class OauthClientService extends BaseReferenceCountedObject
{
    /**
     * Passed to the base constructor to tag instances of this class.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, OauthClientService.class );


    // Relevant RPC functions:
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    /**
     * The only function this service registers; it is also compared against in processRequests and
     * removed again in Imp.onRelease.
     */
    private static final RpcFunction PROBE_FUNCTION = RpcFunction.newInstance( "ANYNODEFE_OAUTH_CLIENT_PROBE" );
    static
    {
        // Each entry pairs a function with a duration setting, and the probe uses the default
        // setting.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put( PROBE_FUNCTION, PbDefaultable.getDefault() );

        // Copying into an ImmutableMap keeps the public map from being changed by callers.
        RPC_FUNCTIONS = ImmutableMap.copyOf( rpcFunctionsBuilder );
    }


    /**
     * Builds the service without a trace anchor; the trace stream can still be anchored later
     * through completeAnchor.
     */
    public static OauthClientService newInstance(
        RpcFunctionRegistrar rpcFunctionRegistrar,
        UserManagement userManagement,
        BackendsService backendsService,
        BackendSelectionService backendSelectionService )
    {
        return newInstance( rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.empty() );
    }


    /**
     * Wraps the given factory in an optional; a null factory is rejected by the null check in the
     * Imp constructor.
     */
    public static OauthClientService newInstance(
        RpcFunctionRegistrar rpcFunctionRegistrar,
        UserManagement userManagement,
        BackendsService backendsService,
        BackendSelectionService backendSelectionService,
        TraceAnchorFactory anchorFactory )
    {
        return newInstance( rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.of( anchorFactory ) );
    }


    /**
     * All overloads end here; the optional anchor factory is passed unchanged to Imp.
     */
    public static OauthClientService newInstance(
        RpcFunctionRegistrar rpcFunctionRegistrar,
        UserManagement userManagement,
        BackendsService backendsService,
        BackendSelectionService backendSelectionService,
        PbOptional<TraceAnchorFactory> anchorFactory )
    {
        return new OauthClientService( rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory );
    }


    /**
     * Holds all state, the task and the registration, so this outer object is only the handle
     * whose release stops everything.
     */
    private final Imp imp;


    private OauthClientService(
        RpcFunctionRegistrar rpcFunctionRegistrar,
        UserManagement userManagement,
        BackendsService backendsService,
        BackendSelectionService backendSelectionService,
        PbOptional<TraceAnchorFactory> anchorFactory )
    {
        super( SORT );

        // Imp.newInstance also starts the instance, so the probe function is registered by the
        // time this constructor returns.
        imp = Imp.newInstance( rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory );
    }


    /**
     * Delegates under this object's monitor, and checkReleased keeps a released service from
     * forwarding to its cleaned-up inner object.
     */
    public void completeAnchor( TraceAnchorFactory anchorFactory )
    {
        synchronized ( isMonitor )
        {
            checkReleased();

            imp.completeAnchor( anchorFactory );
        }
    }


    @Override
    protected void onRelease()
    {
        // The task is halted before the inner reference is cleaned up, so the task has stopped
        // running by the time Imp's release unregisters the function and drops its dependencies.
        imp.halt();
        References.cleanup( imp );
    }


    /**
     * Owns the task, the request queue and the pending probes; the outer class keeps one reference
     * to it and drops that reference on release.
     */
    final static class Imp extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, Imp.class );


        public static Imp newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService,
            PbOptional<TraceAnchorFactory> anchorFactory )
        {
            // start runs only after the constructor has finished, because it gives this object to
            // the task and to the registrar and must not do so while the object is half built.
            Imp instance = new Imp( rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory );
            instance.start();
            return instance;
        }


        /**
         * Trace output for this service; it is anchored in the constructor or later through
         * completeAnchor.
         */
        private final TraceStream isTrs = Trace.newStream( OauthClientService.class );
        /**
         * TaskFunc.run is the single entry point for all request and probe processing.
         */
        private final Task isTask = Task.newInstance( new TaskFunc() );

        /**
         * Each of these dependencies is retained in the constructor and cleaned up in onRelease.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;

        /**
         * Receives the calls for PROBE_FUNCTION once start has registered it with the registrar.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Probes whose backend future has not yet been handled; processProbe adds entries and
         * processPendingProbeRequests removes each one once its future has ended.
         */
        private final ReferenceCountedObjectList.Builder<ProbeRequest> intProbeRequests = ReferenceCountedObjectList.Builder.newInstance();


        private Imp(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService,
            PbOptional<TraceAnchorFactory> anchorFactory )
        {
            super( SORT );

            // All arguments are checked before any retain, so a failing check leaves no reference
            // held.
            PbArguments.checkNotNull( rpcFunctionRegistrar, "rpcFunctionRegistrar" );
            PbArguments.checkNotNull( userManagement, "userManagement" );
            PbArguments.checkNotNull( backendsService, "backendsService" );
            PbArguments.checkNotNull( backendSelectionService, "backendSelectionService" );
            PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

            // Without a factory the stream stays unanchored until completeAnchor is called.
            if ( anchorFactory.isPresent() )
                anchorFactory.get().createAndComplete( isTrs );

            this.fixRpcFunctionRegistrar = References.retain( rpcFunctionRegistrar );
            this.fixUserManagement = References.retain( userManagement );
            this.fixBackendsService = References.retain( backendsService );
            this.fixBackendSelectionService = References.retain( backendSelectionService );
        }


        /**
         * Anchors the trace stream after construction, for the overloads that were given no
         * factory.
         */
        public void completeAnchor( TraceAnchorFactory anchorFactory )
        {
            PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

            synchronized ( isMonitor )
            {
                checkReleased();

                anchorFactory.createAndComplete( isTrs );
            }
        }


        public void halt()
        {
            synchronized ( isMonitor )
            {
                checkReleased();

                // Only the task is stopped here; references are dropped later in onRelease.
                isTask.halt();
                isTrs.append( getClass(), "halt", "Task halt." );
            }
        }


        @Override
        protected void onRelease()
        {
            synchronized ( isMonitor )
            {
                isTrs.append( getClass(), "onRelease", "Release" );

                // Unregistering first means no new calls can reach the queue that is cleaned up
                // below.
                fixRpcFunctionRegistrar.removeFunction( PROBE_FUNCTION );

                // Detaches the task from every pending probe's future, so a future that ends later
                // does not signal a released task.
                for ( ProbeRequest probeRequest : intProbeRequests )
                    probeRequest.removeEndSignalable( isTask.asSignalable() );

                References.cleanup( fixRpcFunctionRegistrar );
                References.cleanup( fixUserManagement );
                References.cleanup( fixBackendsService );
                References.cleanup( fixBackendSelectionService );
                References.cleanup( intRequestQueue );
                References.cleanup( intProbeRequests );
                // The trace stream is cleaned up last because the release message above is written
                // to it.
                References.cleanup( isTrs );
            }
        }


        private void start()
        {
            // The task is given this object as its closure before anything can alert it.
            isTask.setClosure( this );

            // Registers the queue and then arms the task on it; processRequests arms it again
            // after every drain.
            fixRpcFunctionRegistrar.addFunction( PROBE_FUNCTION, intRequestQueue );
            intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
        }


        private final class TaskFunc implements Task.TaskFunction
        {
            @Override
            public void run( Task task )
            {
                // Requests are handled before pending probes, so a probe started in this run is
                // checked in the same run and gets the end signal attached if it has not ended
                // yet.
                synchronized ( isMonitor )
                {
                    checkReleased();

                    processRequests();

                    processPendingProbeRequests();
                }
            }


            /**
             * Drains the queue until poll returns empty, handling one request per pass.
             */
            private void processRequests()
            {
                while ( true )
                {
                    // The finally block below cleans up the polled optional on every pass,
                    // including the empty one that ends the loop.
                    PbOptional<RpcRequest> request = intRequestQueue.poll();

                    try
                    {
                        if ( !request.isPresent() )
                            break;

                        // Attaches the request's trace under this service's stream.
                        request.get().completeAnchor( isTrs.childAnchorFactory() );

                        // Only PROBE_FUNCTION is registered, so any other function is unexpected
                        // and is answered with an internal server error.
                        if ( request.get().getFunction().equals( PROBE_FUNCTION ) )
                            processProbe( request.get() );

                        else
                        {
                            isTrs.setNotable();
                            isTrs.appendFmt( getClass(), "processRequests", "Unexpected request: %s", request.get().getFunction() );

                            request.get().completeWithInternalServerError();
                        }

                    }
                    finally
                    {
                        // Drops the reference returned by poll; processProbe keeps a request past
                        // this point only through the ProbeRequest that retains it.
                        References.cleanup( request );
                    }
                }

                // Arms the task for the next time the queue can be polled, since the drain above
                // has emptied it.
                intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
            }


            /**
             * Checks permission, requires a selected backend, maps the payload options and starts
             * the probe; each failed check completes the request at once and returns.
             */
            private void processProbe( RpcRequest request )
            {
                PbArguments.checkNotNull( request, "request" );

                // The lookup may return empty, and that optional is passed as is to
                // User.getPermissions.
                PbOptional<User> user = fixUserManagement.lookup( request.initiatingUser() );

                try
                {
                    Permissions permissions = User.getPermissions( user );
                    // Any privilege other than ACCESS is treated as no permission.
                    if ( permissions.getUserInterface() != AccessPrivilege.ACCESS )
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(
                            getClass(),
                            "processProbe",
                            "User has no permission to probe the OAuth Client. User: %s",
                            User.getDisplayNameTrs( user ) );

                        request.completeWithError( AnynodefeNoPermissionRpcException.newInstance( "No permission to probe the OAuth Client." ) );

                        return;
                    }
                }
                finally
                {
                    // The user is cleaned up on both the denied and the permitted path.
                    References.cleanup( user );
                }

                // Refreshes the caller's session, creating one if none exists yet.
                request.sessionOrCreateSession().refresh();

                // Get options:
                ProbeOptions options = ProbeOptions.restore( request.getPayload() );

                // Get the current backend:
                PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend( fixBackendSelectionService.getValue() );

                try
                {
                    // With no backend for the selected value, the request is completed with a
                    // conflict.
                    if ( !backend.isPresent() )
                    {
                        isTrs.setNotable();
                        isTrs.append( getClass(), "processProbe", "No backend selected." );

                        request.completeWithConflict();

                        return;
                    }

                    // Map options to xzwo options:
                    OauthProbeOptions.Builder xzwoOptionsBuilder = OauthProbeOptions.Builder.newInstance();

                    // Map oauth client:
                    if ( options.getOauthClientOptions().isPresent() )
                        xzwoOptionsBuilder.setOauthClientOptions( options.getOauthClientOptions().get().toXzwo() );
                    else
                        xzwoOptionsBuilder.setOauthClientOptions( PbOptional.empty() );

                    // Map http client:
                    if ( options.getHttpClientOptions().isPresent() )
                        xzwoOptionsBuilder.setHttpClientOptions( options.getHttpClientOptions().get().toXzwo() );
                    else
                        xzwoOptionsBuilder.setHttpClientOptions( PbOptional.empty() );

                    // Map network controller:
                    if ( options.getNetworkControllerOptions().isPresent() )
                        xzwoOptionsBuilder.setInStackOptions( options.getNetworkControllerOptions().get().toXzwo() );
                    else
                        xzwoOptionsBuilder.setInStackOptions( PbOptional.empty() );

                    // Map network security profile:
                    if ( options.getNetworkSecurityProfileOptions().isPresent() )
                        xzwoOptionsBuilder.setInsStackOptions( options.getNetworkSecurityProfileOptions().get().toXzwo() );
                    else
                        xzwoOptionsBuilder.setInsStackOptions( PbOptional.empty() );

                    // Map digital identity and trust:
                    if ( options.getDigitalIdentityAndTrustOptions().isPresent() )
                        xzwoOptionsBuilder.setCryX509StackOptions( options.getDigitalIdentityAndTrustOptions().get().toXzwo() );

                    // Digital identity and trust is set only when present; when it is absent, the
                    // builder is left as is for that option, unlike the options above, which are
                    // set to empty.
                    OauthProbeOptions xzwoOptions = xzwoOptionsBuilder.build();
                    // The built options are written to the trace before the probe is started.
                    isTrs.appendBuffer( getClass(), "processProbe", "Probing OAuth Client...", xzwoOptions, false );

                    // Store request and invoke probe method:
                    ProbeRequest probeRequest = new ProbeRequest( request, backend.get().anynodeBackend().oauthProbe( xzwoOptions ) );
                    // The probe is stored so that processPendingProbeRequests can complete the RPC
                    // once the backend's future ends.
                    try
                    {
                        intProbeRequests.add( probeRequest );
                    }
                    finally
                    {
                        // The reference from construction is cleaned up whether or not add
                        // succeeds.
                        References.cleanup( probeRequest );
                    }
                }
                finally
                {
                    // The backend optional is cleaned up on every path, including the conflict
                    // return.
                    References.cleanup( backend );
                }
            }


            /**
             * Completes every pending probe whose future has ended and arms the task on those
             * still running.
             */
            private void processPendingProbeRequests()
            {
                Iterator<ProbeRequest> it = intProbeRequests.iterator();
                while ( it.hasNext() )
                {
                    ProbeRequest probeRequest = it.next();

                    // A running probe gets the task's signalable, so the probe's ending runs the
                    // task again.
                    if ( !probeRequest.isEnd() )
                        probeRequest.addEndSignalable( isTask.asSignalable() );

                    else
                    {
                        try
                        {
                            OauthProbeResult result;

                            try
                            {
                                // A failed probe shows up here as an AnynodeBackendException
                                // rather than as a result.
                                result = probeRequest.getResult();
                            }
                            catch ( AnynodeBackendException e )
                            {
                                // Probing failed:
                                isTrs.appendBuffer( getClass(), "processPendingProbeRequests", "Probing failed.", e, false );
                                // The backend error is traced, but the caller receives only a
                                // generic reason error.
                                probeRequest.request().completeWithError( AnynodefeReasonRpcException.newInstance( "Probing the OAuth Client failed." ) );

                                // continue still runs the finally block, so failed probes are
                                // removed as well.
                                continue;
                            }

                            // The result is stored into the response payload.
                            probeRequest.request().complete( result.store() );
                            isTrs.appendBuffer( getClass(), "processPendingProbeRequests", "Probing successful.", result, false );
                        }
                        finally
                        {
                            // Every ended probe is removed, whether it succeeded or failed.
                            it.remove();
                        }
                    }
                }
            }
        }


        /**
         * Pairs an RPC request with the backend future that will answer it.
         */
        private static final class ProbeRequest extends BaseReferenceCountedObject
        {
            public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, ProbeRequest.class );


            /**
             * Retained in the constructor and cleaned up in onRelease.
             */
            private final RpcRequest fixRequest;
            /**
             * Stored without a retain and not cleaned up in onRelease.
             */
            private final PbFutureResult<OauthProbeResult, AnynodeBackendException> fixResult;


            public ProbeRequest(
                RpcRequest request,
                PbFutureResult<OauthProbeResult, AnynodeBackendException> result )
            {
                super( SORT );

                PbArguments.checkNotNull( request, "request" );
                PbArguments.checkNotNull( result, "result" );

                this.fixRequest = References.retain( request );
                this.fixResult = result;
            }


            /**
             * Returns the request without retaining it, so the caller must not clean it up and may
             * use it only while this object is alive.
             */
            public RpcRequest request()
            {
                synchronized ( isMonitor )
                {
                    checkReleased();

                    return fixRequest;
                }
            }


            /**
             * Returns a retained reference that the caller owns and must clean up.
             */
            public RpcRequest getRequest()
            {
                synchronized ( isMonitor )
                {
                    checkReleased();

                    return References.retain( fixRequest );
                }
            }


            /**
             * Forwards to the future; the task uses this to be signalled when the probe ends.
             */
            public void addEndSignalable( Signalable signalable )
            {
                synchronized ( isMonitor )
                {
                    checkReleased();

                    fixResult.addEndSignalable( signalable );
                }
            }


            /**
             * Forwards to the future; Imp.onRelease uses this to detach the task.
             */
            public void removeEndSignalable( Signalable signalable )
            {
                synchronized ( isMonitor )
                {
                    checkReleased();

                    fixResult.removeEndSignalable( signalable );
                }
            }


            public boolean isEnd()
            {
                synchronized ( isMonitor )
                {
                    checkReleased();

                    return fixResult.isEnd();
                }
            }


            /**
             * Called only after isEnd has returned true; returns the future's result or throws its
             * backend exception.
             */
            public OauthProbeResult getResult() throws AnynodeBackendException
            {
                synchronized ( isMonitor )
                {
                    checkReleased();

                    return fixResult.get();
                }
            }


            @Override
            protected void onRelease()
            {
                // Drops the request retained in the constructor.
                References.cleanup( fixRequest );
            }
        }
    }
}
