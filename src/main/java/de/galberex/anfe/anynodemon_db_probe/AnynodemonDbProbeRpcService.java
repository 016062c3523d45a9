/*
 * Exposes a database probe as an RPC function. The constructor registers the function with a
 * registrar, so matching requests land in a private request queue that a task drains in runImpl.
 * For each request the task checks user-interface access, refreshes the session and turns the
 * payload into DbProbeOptions. It then starts the probe asynchronously on the session of the
 * currently selected backend. The outstanding future is wrapped in a DbProbeOperation held in a
 * pending list; when the future ends it signals the task, whose next run stores the result into
 * the reply or reports an error.
 */
package de.galberex.anfe.anynodemon_db_probe;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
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
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.db.probe.DbProbeOptions;
import de.galberex.xzwo.db.probe.DbProbeResult;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;

/**
 * Public handle around Imp. Callers obtain it only through newInstance, and the task behaviour
 * (start, run, release) lives entirely in the nested Imp.
 */
public final class
AnynodemonDbProbeRpcService
        extends
        SyncHaltTaskTemplate{

    // SORT
    public static final
    ReferenceCountedObjectSort
            SORT
            =
            ReferenceCountedObjectSort
                    .newInstance( AnynodefeModule.INSTANCE, AnynodemonDbProbeRpcService.class);


    // RPC_FUNCTIONS
    public static final
    ImmutableMap< RpcFunction, PbDefaultable< PbDuration > >
            RPC_FUNCTIONS;

    // DB_PROBE_FUNCTION
    private static final
    RpcFunction
            DB_PROBE_FUNCTION
            =
            RpcFunction.newInstance( "ANYNODEFE_DB_PROBE" );


    /**
     * Builds the Imp, which already registers DB_PROBE_FUNCTION with the registrar, and then wraps
     * it. Incoming requests therefore queue up from this point on, but they are only polled after
     * the task has been started.
     */
    public static
    AnynodemonDbProbeRpcService
    newInstance(
        final
        RpcFunctionRegistrar
                rpcFunctionRegistrar,
        final
        UserManagement
                userManagement,
        final
        BackendSelectionService
                backendSelectionService,
        final
        TraceAnchorFactory
                anchorFactory )
    {
        // All argument checks happen inside the Imp constructor. A null argument throws there,
        // before any wrapper exists.
        final
        AnynodemonDbProbeRpcService.Imp
                imp
            =
            new
            AnynodemonDbProbeRpcService
                    .Imp(
                        rpcFunctionRegistrar,
                        userManagement,
                        backendSelectionService,
                        anchorFactory );

        try
        {
            return
                new
                AnynodemonDbProbeRpcService( imp );
        }
        finally
        {
            // Runs on both the success and the failure path. If the wrapper constructor throws,
            // the freshly built Imp's local reference is still cleaned up rather than leaked.
            References.cleanup( imp );
        }
    }


    /**
     * Private so that construction always goes through newInstance, which handles cleanup of the
     * Imp reference.
     */
    private
    AnynodemonDbProbeRpcService(
        final
        AnynodemonDbProbeRpcService.Imp
                imp )
    {
        super( SORT, imp );
    }


    /**
     * Holds the retained collaborators, the request queue bound to DB_PROBE_FUNCTION and the
     * pending probe operations. The inherited isTask and isTrs provide the alert and signal hooks
     * and the trace stream used throughout.
     */
    static final
    class Imp
            extends
            SyncHaltTaskTemplate.Imp
    {
        // SORT
        public static final
        ReferenceCountedObjectSort
                SORT
                =
                ReferenceCountedObjectSort
                        .newInstance( AnynodefeModule.INSTANCE,
                                      AnynodemonDbProbeRpcService.Imp.class);


        // fixRpcFunctionRegistrar
        private final
        RpcFunctionRegistrar
                fixRpcFunctionRegistrar;

        // fixUserManagement
        private final
        UserManagement
                fixUserManagement;

        // fixBackendSelectionService
        private final
        BackendSelectionService
                fixBackendSelectionService;


        // intRequestQueue
        private final
        RpcRequestQueue
                intRequestQueue
                =
                RpcRequestQueue.newInstance();

        // intPendingOperations
        /*
        * Threading-Constraints:
        *   #run()
        */
        private final
        ReferenceCountedPendingOperationList
                intPendingOperations
                =
                ReferenceCountedPendingOperationList.newInstance();


        /**
         * Validates every argument before retaining any of them. A null therefore fails without
         * leaving a retained reference or a registered function behind.
         */
        private
        Imp(
            final
            RpcFunctionRegistrar
                    rpcFunctionRegistrar,
            final
            UserManagement
                    userManagement,
            final
            BackendSelectionService
                    backendSelectionService,
            final
            TraceAnchorFactory
                    anchorFactory )
        {
            // Passes the outer class rather than Imp, presumably as the identity used for the task
            // and its tracing.
            super(  SORT,
                    AnynodemonDbProbeRpcService.class,
                    anchorFactory );

            PbArguments
                .checkNotNull( rpcFunctionRegistrar, "rpcFunctionRegistrar");

            PbArguments
                .checkNotNull( userManagement, "userManagement");

            PbArguments
                .checkNotNull(
                    backendSelectionService,
                    "backendSelectionService");


            // The registrar is retained before addFunction is called on it, because onReleaseImpl
            // later calls removeFunction on this same stored reference.
            this
                .fixRpcFunctionRegistrar
                    =
                    References
                        .retain( rpcFunctionRegistrar );

            // Binds the function to this Imp's own queue. From here on the registrar places each
            // ANYNODEFE_DB_PROBE request into intRequestQueue.
            this
                .fixRpcFunctionRegistrar
                    .addFunction(
                        DB_PROBE_FUNCTION,
                        this
                            .intRequestQueue );


            this
                .fixUserManagement
                    =
                    References
                        .retain( userManagement );


            this
                .fixBackendSelectionService
                    =
                    References
                        .retain( backendSelectionService );
        }


        /**
         * Undoes the constructor and the starts in reverse direction. The function is unregistered
         * first so no new request reaches the queue, then the task's alertable is detached, and
         * only then are the retained collaborators, the queue and the pending list cleaned up.
         */
        @Override
        protected
        void
        onReleaseImpl()
        {
            this
                .fixRpcFunctionRegistrar
                    .removeFunction(
                        DB_PROBE_FUNCTION );

            // Pairs with the addCanPollAlertable calls in startImpl and runImpl. Without it a
            // later request could still alert a released task.
            this
                .intRequestQueue
                    .removeCanPollAlertable(
                        this
                            .isTask
                            .asAlertable());


            References
                .cleanup( this.fixRpcFunctionRegistrar);

            References
                .cleanup( this.fixUserManagement);

            References
                .cleanup(
                    this
                        .fixBackendSelectionService );

            References
                .cleanup( this.intRequestQueue);

            // Cleaning the pending list is what lets still-running DbProbeOperations reach
            // onRelease, where their unanswered requests get a service-unavailable reply.
            References
                .cleanup( this.intPendingOperations);
        }


        /**
         * Arms the queue so that a request arriving after start alerts the task, which makes the
         * task execute runImpl.
         */
        @Override
        protected
        void
        startImpl()
        {
            this
                .intRequestQueue
                    .addCanPollAlertable(
                        this
                            .isTask
                            .asAlertable());
        }


        /**
         * Drains every queued request in one pass, then re-arms the queue and finally gives each
         * pending probe a chance to finish. A single run therefore handles both new requests and
         * futures that have signalled their end.
         */
        @Override
        protected
        void
        runImpl()
        {
            // Terminates only through the break on an empty poll. Each iteration consumes exactly
            // one request.
            for(;;)
            {
                final
                PbOptional
                        < RpcRequest >
                            request
                        =
                        this
                            .intRequestQueue
                                .poll();

                try
                {
                    // The break sits inside the try so the finally still cleans up the empty
                    // PbOptional.
                    if( !request.isPresent())
                    {
                        break;
                    }


                    // Attaches the request's trace anchor under this task's trace stream before
                    // any handling, so later trace lines of the request hang under it.
                    request
                        .get()
                            .completeAnchor(
                                this
                                    .isTrs
                                        .childAnchorFactory());


                    // Only DB_PROBE_FUNCTION is registered on this queue, so the else branch
                    // covers a request for any other function that somehow arrives here.
                    if( request
                            .get()
                                .getFunction()
                                    .equals(
                                        DB_PROBE_FUNCTION))
                    {
                        this
                            .processDbProbe(
                                request
                                    .get());
                    }
                    else
                    {
                        this
                            .isTrs
                                .setNotable();

                        this
                            .isTrs
                                .appendFmt(
                                    this
                                        .getClass(),
                                    "run",
                                    "Unexpected request: %s",
                                    request
                                        .get()
                                            .getFunction());


                        // The request is answered even in this case, so its caller does not wait
                        // without a reply.
                        request
                            .get()
                                .completeWithInternalServerError();
                    }
                }
                finally
                {
                    // Runs for every polled optional, present or not, after the request has either
                    // been answered or handed on. processDbProbe retains what it needs through
                    // DbProbeOperation.
                    References
                        .cleanup( request);
                }
            }


            // Re-arms the queue once it has been found empty, so the next incoming request
            // triggers another run.
            this
                .intRequestQueue
                    .addCanPollAlertable(
                        this
                            .isTask
                            .asAlertable());


            // Called after the drain, so probes started in this same run are already in the list.
            // Each DbProbeOperation.process returns false while its future has not ended and true
            // once it has answered its request.
            this
                .intPendingOperations
                    .processAll();
        }


        /**
         * Answers the request directly on permission failure or a missing session. Otherwise it
         * leaves a DbProbeOperation in intPendingOperations that answers it later. Every early
         * return still passes through the finally blocks that clean up user, session and backend.
         */
        private
        void
        processDbProbe(
            final
            RpcRequest
                    request )
        {
            PbArguments
                .checkNotNull(
                    request,
                    "request");

            // permission check
            {
                // The lookup may yield an empty optional. User.getPermissions takes the optional
                // itself, so an unknown user is handled there rather than here.
                final
                PbOptional
                    < User >
                    user
                        =
                        this
                            .fixUserManagement
                                .lookup(
                                    request
                                        .initiatingUser());

                try
                {
                    final
                    Permissions
                        permissions
                        =
                        User
                            .getPermissions( user );

                    // The empty then-branch means access is granted and execution falls through to
                    // the probe. Only a user lacking ACCESS on the user interface is rejected.
                    if( permissions
                            .getUserInterface()
                            .includes(
                                AccessPrivilege
                                    .ACCESS ))
                    {
                    }
                    else
                    {
                        this
                            .isTrs
                                .appendFmtNotable(
                                    this
                                        .getClass(),
                                    "processDbProbe",
                                    "User has no permission to Probe Database. User: %s",
                                    User
                                        .getDisplayNameTrs(
                                            user));

                        // Rejection happens before the session refresh below, so a denied request
                        // never refreshes or creates a session.
                        request
                            .completeWithError(
                                AnynodefeNoPermissionRpcException
                                    .newInstance(
                                        "No permission to Probe Database."));

                        return;
                    }
                }
                finally
                {
                    References
                        .cleanup( user );
                }
            }


            // Reached only by permitted users. It creates a session when the request has none,
            // then refreshes it.
            request
                .sessionOrCreateSession()
                    .refresh();


            // Options come from the raw request payload. The success path in DbProbeOperation
            // answers with result.store(), the matching stored form of the result.
            final
            DbProbeOptions
                    options
                =
                DbProbeOptions
                    .restore(
                        request
                            .getPayload());


            this
                .isTrs
                    .append(
                        this
                            .getClass(),
                        "processDbProbe",
                        "Probing Database..." );


            // The backend is looked up per request, so each probe uses whatever backend is
            // selected at that moment. It is cleaned up in the outer finally after the session.
            final
            Backend
                < ?, ? >
                    backend
                =
                this
                    .fixBackendSelectionService
                        .getBackend();

            try
            {
                // The establisher may have no session. The empty case is answered with a reason
                // error, and the optional is still cleaned up in the inner finally.
                final
                PbOptional
                    < XzwoSystemSession >
                        session
                    =
                    backend
                        .anynodemonSessionEstablisher()
                            .getSession();

                try
                {
                    if( !session
                            .isPresent())
                    {
                        final
                        String
                            failedString
                            =
                            "Probing Database failed: There is no connection to anynode.";

                        this
                            .isTrs
                                .setNotable();

                        this
                            .isTrs
                                .append(
                                    this
                                        .getClass(),
                                    "processDbProbe",
                                    failedString);

                        // The same text is both traced and sent to the caller as the reason.
                        request
                            .completeWithError(
                                AnynodefeReasonRpcException
                                    .newInstance(
                                        failedString));

                        return;
                    }


                    // Only starts the probe and returns its future without waiting for it. The
                    // task thread is never blocked by the database.
                    final
                    PbFutureResult
                        < DbProbeResult, PbException >
                            result
                        =
                        session
                            .get()
                                .db()
                                    .probe(
                                        options);

                    // The operation registers the task as end signalable on this future. Its
                    // completion therefore schedules another run, whose processAll answers the
                    // request.
                    final
                    DbProbeOperation
                            pendingOperation
                        =
                        new
                        DbProbeOperation(
                                this,
                                request,
                                result );

                    try
                    {
                        // Allowed here because processDbProbe is only called from runImpl,
                        // matching the list's threading constraint of being used by the run only.
                        this
                            .intPendingOperations
                                .add(
                                    pendingOperation );
                    }
                    finally
                    {
                        // Cleans up the local reference whether add succeeds or throws. From here
                        // on the pending list is the only place the operation is stored.
                        References
                            .cleanup( pendingOperation );
                    }
                }
                finally
                {
                    References
                        .cleanup( session );
                }
            }
            finally
            {
                References
                    .cleanup( backend );
            }
        }


        /**
         * One outstanding probe. It ties an unanswered request to its future, and it makes sure
         * the request gets exactly one reply: a result, an error, or service unavailable if it is
         * released first.
         */
        private static final
        class DbProbeOperation
                extends
                BaseReferenceCountedObject
                implements
                ReferenceCountedPendingOperation
        {
            // SORT
            public static final
            ReferenceCountedObjectSort
                    SORT
                    =
                    ReferenceCountedObjectSort
                            .newInstance( AnynodefeModule.INSTANCE,
                                          DbProbeOperation.class);


            // isTrs
            private final
            TraceStream
                    isTrs
                    =
                    Trace
                        .newStream(
                            DbProbeOperation.class);


            // fixImp
            private final
            AnynodemonDbProbeRpcService.Imp
                    fixImp;

            // fixRequest
            private final
            RpcRequest
                    fixRequest;

            // fixResult
            private final
            PbFutureResult
                < DbProbeResult, PbException >
                    fixResult;


            /**
             * The request is retained because it must outlive processDbProbe's cleanup. The imp
             * and the future are stored as given.
             */
            public
            DbProbeOperation(
                final
                AnynodemonDbProbeRpcService.Imp
                        imp,
                final
                RpcRequest
                        request,
                final
                PbFutureResult
                    < DbProbeResult, PbException >
                            result )
            {
                super( SORT );

                PbArguments
                    .checkNotNull( imp, "imp");

                PbArguments
                    .checkNotNull( request, "request");

                PbArguments
                    .checkNotNull( result, "result");


                this
                    .fixImp
                        =
                        imp;


                this
                    .fixRequest
                        =
                        References
                            .retain( request );


                this
                    .fixResult
                        =
                        result;


                // When the future ends, the task is signalled, so its next run reaches process
                // through intPendingOperations.processAll.
                this
                    .fixResult
                        .addEndSignalable(
                            this
                                .fixImp
                                    .isTask
                                        .asSignalable());
            }


            /**
             * Returns false while the future is still running, leaving the operation pending.
             * Returns true once the request has been answered with either the result or an error.
             */
            @Override
            public
            boolean
            process()
            {
                if( !this
                        .fixResult
                            .isEnd())
                {
                    return
                        false;
                }


                final
                DbProbeResult
                        result;

                try
                {
                    // get is only called after isEnd was true. It either yields the result or
                    // throws the PbException carried by the future.
                    result
                        =
                        this
                            .fixResult
                                .get();
                }
                catch( final PbException e)
                {
                    final
                    String
                        failedString
                        =
                        "Probing the database failed.";

                    this
                        .isTrs
                            .setNotable();

                    // The exception is written only to the trace. The caller receives just the
                    // generic failedString as the reason.
                    this
                        .isTrs
                            .appendBuffer(
                                this
                                    .getClass(),
                                "process",
                                failedString,
                                e,
                                false );

                    this
                        .fixRequest
                            .completeWithError(
                                AnynodefeReasonRpcException
                                    .newInstance(
                                        failedString));

                    return
                        true;
                }


                // Logs under the name processDbProbe even though this is process.
                this
                    .isTrs
                    .append(
                        this
                            .getClass(),
                        "processDbProbe",
                        "Probing Database successful." );

                // Replies with the stored form of the probe result, mirroring how the options were
                // restored from the payload.
                this
                    .fixRequest.complete(
                        result.store());


                return
                    true;
            }


            /**
             * Detaches the task's signalable that the constructor added, so an ending future no
             * longer signals through a released operation.
             */
            @Override
            protected
            void
            onRelease()
            {
                this
                    .fixResult
                        .removeEndSignalable(
                            this
                                .fixImp
                                    .isTask
                                        .asSignalable());

                // True when the operation is released before process answered, for example when
                // the service's pending list is cleaned up on release. The caller then still gets
                // a service-unavailable reply instead of none.
                if( !this
                        .fixRequest
                            .isCompleted())
                {
                    this
                        .fixRequest
                            .completeWithServiceUnavailable();
                }


                References
                    .cleanup( this.fixRequest );

                References
                    .cleanup( this.isTrs );
            }
        }
    }


    /**
     * Runs after DB_PROBE_FUNCTION is initialised, because static initialisers execute in textual
     * order and that field is declared above. The map key is therefore never null.
     */
    static
    {
        final
        HashMap
                <
                RpcFunction,
                PbDefaultable< PbDuration >
                >
            rpcFunctionsBuilder
            =
            new
            HashMap<>();


        // The single exposed function is paired with the default duration, not an explicit one.
        rpcFunctionsBuilder
            .put(
                DB_PROBE_FUNCTION,
                PbDefaultable
                    .getDefault());


        // RPC_FUNCTIONS
        RPC_FUNCTIONS
            =
            ImmutableMap
                .copyOf(
                    rpcFunctionsBuilder);
    }
}
