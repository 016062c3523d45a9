/*
 * Serves four RPC functions that let a client session acquire and release exclusive access to the
 * monitor configuration at the currently selected backend, read that configuration, and write it.
 * Requests for all four land in one request queue that runImpl drains. Each handler checks the
 * caller's permissions through UserManagement, then either answers at once or starts a backend
 * call wrapped in a pending operation, which answers the request after its future result ends and
 * the task runs again. One random token per instance is passed to every acquire, release and set
 * call. Each run also follows backend changes, releases the hold when the session user lacks read
 * access, and release undoes registrations, listeners and retained references.
 */
package de.galberex.anfe.anynodemon_config;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcExceptionSeverity;
import de.galberex.anfe.rpc.AnynodefeXzwoIncompatibleRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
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
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

import java.util.HashMap;

/**
 * Public handle around Imp, which holds all state and behaviour; instances come only from
 * newInstance because the constructor is private.
 */
public final class AnynodemonConfigRpcService extends SyncHaltTaskTemplate
{
    /*
        Constants
     */

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodemonConfigRpcService.class);

    /**
     * Filled once in the static initializer with PbDefaultable.getDefault() as the value for each
     * of the four functions, so none of them sets its own duration.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * The string given to RpcFunction.newInstance identifies the function; runImpl tells requests
     * apart only by equals on these four constants.
     */
    private static final RpcFunction ACQUIRE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION = RpcFunction.newInstance(
        "ANYNODEFE_ACQUIRE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS");
    private static final RpcFunction RELEASE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION = RpcFunction.newInstance(
        "ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS");
    private static final RpcFunction GET_ANYNODEMON_CONFIG_FUNCTION = RpcFunction.newInstance(
        "ANYNODEFE_GET_ANYNODEMON_CONFIG");
    private static final RpcFunction SET_ANYNODEMON_CONFIG_FUNCTION = RpcFunction.newInstance(
        "ANYNODEFE_SET_ANYNODEMON_CONFIG");

    /*
        Initialize class
     */

    static
    {
        // Built in a mutable HashMap and then copied into an ImmutableMap, so the public constant
        // cannot be changed after class initialization.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(ACQUIRE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(RELEASE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_ANYNODEMON_CONFIG_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_ANYNODEMON_CONFIG_FUNCTION, PbDefaultable.getDefault());

        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /*
        Construction
     */

    public static AnynodemonConfigRpcService newInstance(
        RpcFunctionRegistrar rpcFunctionRegistrar,
        RpcServerClientSession eventTransferSession,
        UserManagement userManagement,
        BackendSelectionService backendSelectionService,
        TraceAnchorFactory anchorFactory)
    {
        // The Imp constructor already registers the functions and retains its dependencies, so the
        // wrapper only has to hand it to the task template.
        Imp imp = new Imp(
            rpcFunctionRegistrar,
            eventTransferSession,
            userManagement,
            backendSelectionService,
            anchorFactory);

        // The finally block drops the local reference to imp on both the success and the exception
        // path, so a failing constructor leaves no reference held here.
        try
        {
            return new AnynodemonConfigRpcService(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    /*
        Init
     */

    private AnynodemonConfigRpcService(Imp imp)
    {
        // SORT and imp go to SyncHaltTaskTemplate, which drives startImpl, runImpl and
        // onReleaseImpl on the Imp.
        super(SORT, imp);
    }

    /*
        Implementation
     */

    static final class Imp extends SyncHaltTaskTemplate.Imp
    {
        /*
            Constants
         */

        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /*
            Fix
         */

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        /**
         * The client session this service belongs to; its current user decides in runImpl whether
         * the exclusive hold may be kept, and its user updates wake the task.
         */
        private final RpcServerClientSession fixEventTransferSession;
        /**
         * Turns an initiating or session user into a PbOptional<User> whose Permissions every
         * handler checks before acting.
         */
        private final UserManagement fixUserManagement;
        /**
         * Supplies the backend that all config calls go to and signals the task when that
         * selection changes.
         */
        private final BackendSelectionService fixBackendSelectionService;

        /**
         * Created once per instance, so every acquire, release and set from this service uses the
         * same token; releasing with it drops whatever hold an earlier acquire made.
         */
        private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();

        /*
            Int
         */

        private Backend<?, ?> intBackend;

        /**
         * All four functions are routed into this single queue, and it is polled only in runImpl,
         * so requests are handled one at a time on the task.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds acquire and set operations whose backend results are still open; processAll at the
         * end of each run asks each one to finish.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations =
            ReferenceCountedPendingOperationList.newInstance();

        /*
            Constructor
         */

        private Imp(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            RpcServerClientSession eventTransferSession,
            UserManagement userManagement,
            BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory)
        {
            // anchorFactory goes straight to the superclass and is not null-checked here, unlike
            // the four arguments below.
            super(SORT, AnynodemonConfigRpcService.class, anchorFactory);

            // Each argument is checked before anything is retained or registered, so a null
            // argument fails before any side effect.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

            // Retained references are kept until onReleaseImpl cleans them up; userManagement and
            // backendSelectionService are retained further down, after the registrations.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixEventTransferSession = References.retain(eventTransferSession);

            // All four functions share intRequestQueue; the function on each request, not the
            // queue, tells runImpl which handler to call.
            fixRpcFunctionRegistrar.addFunction(
                ACQUIRE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION,
                intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                RELEASE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION,
                intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                GET_ANYNODEMON_CONFIG_FUNCTION,
                intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                SET_ANYNODEMON_CONFIG_FUNCTION,
                intRequestQueue);

            fixUserManagement = References.retain(userManagement);

            fixBackendSelectionService = References.retain(backendSelectionService);

            // This reference becomes intBackend; it is later replaced through References.copy in
            // runImpl or cleaned up in onReleaseImpl.
            intBackend = fixBackendSelectionService.getBackend();
        }

        /*
            Release
         */

        @Override
        protected void onReleaseImpl()
        {
            // The hold is released first, while intBackend is still retained; it is called even if
            // no acquire ever happened.
            intBackend.anynodemonConfigService().releaseConfigExclusiveAccess(fixToken);

            // Undoes the signalable registrations made in checkIfUserCanHaveExclusiveAccess and
            // runImpl, so neither source wakes a task that is going away.
            fixEventTransferSession.removeUserUpdatedSignalable(isTask.asSignalable());
            fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());

            // Unregistering stops the registrar from routing new requests into intRequestQueue
            // before the queue is cleaned up at the end.
            fixRpcFunctionRegistrar.removeFunction(ACQUIRE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(RELEASE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(GET_ANYNODEMON_CONFIG_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(SET_ANYNODEMON_CONFIG_FUNCTION);

            // Matches the addCanPollAlertable calls in startImpl and runImpl.
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

            // Cleaning up the list lets each remaining operation reach onRelease when its last
            // reference goes, and there any request still open is answered with service
            // unavailable instead of staying unanswered.
            References.cleanup(intPendingOperations);

            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixEventTransferSession);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendSelectionService);

            // intBackend is cleaned up only here, after its last use in the release call above.
            References.cleanup(intBackend);

            References.cleanup(intRequestQueue);
        }

        /*
            Start
         */

        @Override
        protected void startImpl()
        {
            // Lets a request arriving in the queue wake the task, so the first runImpl happens
            // once there is work.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /*
            Run
         */

        @Override
        protected void runImpl()
        {
            // Registered on every run, so a change of the selected backend wakes the task and the
            // comparison below sees the new value.
            fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

            // on a backend change, drop the exclusive access held at the old backend
            Backend<?, ?> newBackend = fixBackendSelectionService.getBackend();
            // Example: if the selection moved from backend A to backend B, the hold is released at
            // A with fixToken, and intBackend then refers to B; if A is still selected, nothing
            // changes.
            try
            {
                if (! newBackend.equals(intBackend))
                {
                    intBackend.anynodemonConfigService().releaseConfigExclusiveAccess(fixToken);
                    intBackend = References.copy(intBackend, newBackend);
                }
            }
            finally
            {
                // The local reference from getBackend is dropped on every path, whether or not it
                // was copied into intBackend.
                References.cleanup(newBackend);
            }

            // The hold is dropped when the session user lacks user-interface ACCESS or monitoring
            // READ_ACCESS. Example: a user lowered from read-write to read keeps an existing hold,
            // even though acquiring one needs READ_WRITE_ACCESS; a user with no monitoring access
            // loses it on the next run.
            if (! checkIfUserCanHaveExclusiveAccess())
            {
                // The message is logged just before the release call it describes.
                isTrs.appendFmt(
                    getClass(), "run",
                    "Releasing exclusive monitor configuration access done. User has insufficient permissions. Token: %s",
                    fixToken);
                intBackend.anynodemonConfigService().releaseConfigExclusiveAccess(fixToken);
            }

            // Drains the queue completely on each run; the loop ends only when poll returns an
            // empty optional.
            while (true)
            {
                PbOptional<RpcRequest> request = intRequestQueue.poll();
                try
                {
                    // The break is inside the try, so the finally block still cleans up the empty
                    // optional.
                    if (! request.isPresent()) break;

                    // Each request receives an anchor from isTrs.childAnchorFactory() before its
                    // handler runs.
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    // Dispatch compares the polled function with the four constants by equals;
                    // only one branch runs per request.
                    if (request.get().getFunction().equals(ACQUIRE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION))
                    {
                        processAcquireExclusiveAnynodeConfigAccess(request.get());
                    }
                    else if (request.get().getFunction().equals(RELEASE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS_FUNCTION))
                    {
                        processReleaseExclusiveAnynodeConfigAccess(request.get());
                    }
                    else if (request.get().getFunction().equals(GET_ANYNODEMON_CONFIG_FUNCTION))
                    {
                        processGetAnynodemonConfig(request.get());
                    }
                    else if (request.get().getFunction().equals(SET_ANYNODEMON_CONFIG_FUNCTION))
                    {
                        processSetAnynodemonConfig(request.get());
                    }
                    else
                    {
                        // A function outside the four constants is marked notable and answered
                        // with an internal server error, so the request is still completed.
                        isTrs.setNotable();
                        isTrs.appendFmt(
                            getClass(), "run",
                            "Unexpected request: %s",
                            request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                }
                finally
                {
                    // Every polled optional is cleaned up here, whichever branch ran and even if a
                    // handler throws.
                    References.cleanup(request);
                }
            }

            // Added again after the queue is empty, as in startImpl, so a request arriving later
            // can wake the task.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());

            // Runs after the queue is drained, so operations created by this run's requests are
            // processed in the same pass as those whose backend results ended since the last run.
            intPendingOperations.processAll();
        }

        /*
            Private
         */

        private boolean checkIfUserCanHaveExclusiveAccess()
        {
            // Registered on each check, so a change of the session user wakes the task and the
            // permissions are checked again.
            fixEventTransferSession.addUserUpdatedSignalable(isTask.asSignalable());

            PbOptional<UsrUser> genericUser = fixEventTransferSession.getUser();
            try
            {
                PbOptional<User> user = fixUserManagement.lookup(genericUser);
                try
                {
                    // Both conditions are needed: user-interface ACCESS and at least READ_ACCESS
                    // in monitoring mode. The early return false still runs both finally blocks,
                    // so the user and generic user references are dropped on that path too.
                    Permissions permissions = User.getPermissions(user);
                    if (! permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                        ! permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))
                    {
                        return false;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
            }
            finally
            {
                References.cleanup(genericUser);
            }

            return true;
        }

        /**
         * Needs READ_WRITE_ACCESS. On success the request is not completed here but handed to an
         * AcquireExclusiveAccessOperation, which answers it once the backend result has ended.
         */
        private void processAcquireExclusiveAnynodeConfigAccess(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                if (! permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                    ! permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.appendFmtNotable(
                        getClass(), "processAcquireExclusiveAnynodeConfigAccess",
                        "User has no permission to acquire exclusive monitor configuration access. User: %s",
                        User.getDisplayNameTrs(user));
                    // The request is answered with a permission error and the method returns
                    // before any session refresh or backend call.
                    request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission acquire exclusive monitor configuration access.")
                    );
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            // Runs only after the permission check passes, so a refused request neither creates
            // nor refreshes a session.
            request.sessionOrCreateSession().refresh();

            // The backend acquire call starts inside this constructor, before the operation is in
            // the pending list; the request is wrapped in PbOptional.of because the operation also
            // accepts an empty optional, in which case the outcome is only logged.
            AcquireExclusiveAccessOperation operation = new AcquireExclusiveAccessOperation(
                this,
                PbOptional.of(request),
                intBackend);
            try
            {
                // The list keeps the operation; the local reference is dropped in finally even if
                // add throws.
                intPendingOperations.add(operation);
            }
            finally
            {
                References.cleanup(operation);
            }
        }

        /**
         * Needs the same READ_WRITE_ACCESS as acquiring. The backend release call is not awaited,
         * so the request is completed right after it.
         */
        private void processReleaseExclusiveAnynodeConfigAccess(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                if (! permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                    ! permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.appendFmtNotable(
                        getClass(), "processReleaseExclusiveAnynodeConfigAccess",
                        "User has no permission to release exclusive monitor configuration access. User: %s",
                        User.getDisplayNameTrs(user));
                    request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission release exclusive monitor configuration access.")
                    );
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            isTrs.appendFmt(
                getClass(), "processReleaseExclusiveAnynodeConfigAccess",
                "Releasing exclusive monitor configuration access done. Token: %s",
                fixToken);
            // Uses the shared fixToken, so any hold acquired by this service at intBackend is
            // released, whichever request acquired it.
            intBackend.anynodemonConfigService().releaseConfigExclusiveAccess(fixToken);
            request.complete();
        }

        /**
         * Needs only READ_ACCESS, and unlike the other three handlers it does not refresh the
         * session.
         */
        private void processGetAnynodemonConfig(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                if (! permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                    ! permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))
                {
                    isTrs.appendFmtNotable(
                        getClass(), "processGetAnynodemonConfig",
                        "User has no permission to get the monitor configuration. User: %s",
                        User.getDisplayNameTrs(user));
                    request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission to get the monitor configuration.")
                    );
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            // When the backend has no config, the request is completed without a payload;
            // otherwise the config is stored under the key "config".
            PbOptional<AnynodemonConfigSystemData> config = intBackend.anynodemonConfigService().getConfig();
            if (config.isPresent())
            {
                PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                payloadBuilder.setStore("config", config.get().store(false, true));

                request.complete(payloadBuilder.build());
            }
            else
            {
                request.complete();
            }
        }

        /**
         * Needs READ_WRITE_ACCESS; the payload is parsed before any backend call, and the answer
         * comes later from a SetConfigOperation.
         */
        private void processSetAnynodemonConfig(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                if (! permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                    ! permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.appendFmtNotable(
                        getClass(), "processSetAnynodemonConfig",
                        "User has no permission to set the monitor configuration. User: %s",
                        User.getDisplayNameTrs(user));
                    request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission to set the monitor configuration.")
                    );
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            AnynodemonConfigSystemData config;
            try
            {
                // A payload that AnynodemonConfigSystemData.restore cannot parse throws
                // PbRestorationException, and the request is answered with bad request without
                // reaching the backend.
                config = AnynodemonConfigSystemData.restore(request.getPayload());
            }
            catch (PbRestorationException e)
            {
                isTrs.setNotable();
                isTrs.appendBuffer(getClass(), "processSetAnynodemonConfig", "Invalid monitor configuration.", e, false);
                request.completeWithBadRequest();
                return;
            }

            // The operation's constructor sends the system identifier and data to the backend
            // together with fixToken.
            SetConfigOperation pendingOperation = new SetConfigOperation(
                this,
                request,
                intBackend,
                config);
            try
            {
               intPendingOperations.add(pendingOperation);
            }
            finally
            {
                References.cleanup(pendingOperation);
            }
        }

        /*
            AcquireExclusiveAccessOperation
         */

        private static final class AcquireExclusiveAccessOperation extends BaseReferenceCountedObject
            implements ReferenceCountedPendingOperation
        {
            /*
                Constants
             */

            public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AcquireExclusiveAccessOperation.class);

            /*
                Fix
             */


            private final Imp fixImp;
            /**
             * An empty optional means no request to answer; the outcome is then only written to
             * isTrs.
             */
            private final PbOptional<RpcRequest> fixRequest;

            /*
                Int
             */

            private PbFutureResult<PbOptional<Void>, PbException> intInnerResult;

            /**
             * Set once the backend result has been handled, so later process calls return true
             * without calling get or completing the request again.
             */
            private boolean intEnd;

            /*
                Constructor
             */

            public AcquireExclusiveAccessOperation(
                Imp imp,
                PbOptional<RpcRequest> request,
                Backend<?, ?> backend)
            {
                super(SORT);

                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(backend, "backend");

                // fixImp supplies the token, isTrs and the task signalable; only the request is
                // retained.
                fixImp = imp;
                fixRequest = References.retain(request);

                // Every acquire from this service uses enforce false and STANDARD priority;
                // neither comes from the request.
                boolean enforce = false;
                ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
                fixImp.isTrs.appendFmt(
                    getClass(), "",
                    "Acquiring exclusive monitor configuration access... Token: %s, Enforce: %b, Priority: %s",
                    fixImp.fixToken,
                    enforce,
                    priority);
                // The backend call starts here; the result is checked only in process.
                intInnerResult = backend.anynodemonConfigService().acquireConfigExclusiveAccess(
                    fixImp.fixToken,
                    enforce,
                    priority);
                // The end of the backend call wakes the task, so processAll in runImpl calls
                // process again and sees the ended result.
                intInnerResult.addEndSignalable(fixImp.isTask.asSignalable());
            }

            /*
                Process
             */

            @Override
            public final boolean process()
            {
                // checkReleased comes first under isMonitor, so no state is read after release.
                synchronized (isMonitor)
                {
                    checkReleased();

                    // process returns false while the backend result is open and true once the
                    // outcome has been handled.
                    if (intEnd) return true;

                    if (! intInnerResult.isEnd()) return false;

                    try
                    {
                        // Any PbException from the acquire call gets the same answer, which
                        // reports the access as owned by someone else whatever the cause was.
                        intInnerResult.get();
                    }
                    catch (PbException e)
                    {
                        fixImp.isTrs.setNotable();
                        fixImp.isTrs.appendBuffer(
                            getClass(), "process",
                            "Acquiring exclusive monitor configuration access failed.", e, false);
                        if (fixRequest.isPresent())
                            fixRequest.get().completeWithError(
                                AnynodefeReasonRpcException.newInstance("Acquiring exclusive monitor configuration access failed. Someone else is owning it.")
                            );
                        intEnd = true;
                        return true;
                    }

                    fixImp.isTrs.append(
                        getClass(), "process",
                        "Acquiring exclusive monitor configuration access successful.");
                    if (fixRequest.isPresent())
                        fixRequest.get().complete();
                    intEnd = true;
                    return true;
                }
            }

            /*
                Release
             */

            @Override
            protected void onRelease()
            {
                // Stops the ended result from waking the task for an operation that is gone.
                intInnerResult.removeEndSignalable(fixImp.isTask.asSignalable());

                // A request still open at release is answered with service unavailable, so the
                // caller always gets a reply, including when the service shuts down before the
                // backend answers.
                if (fixRequest.isPresent() && ! fixRequest.get().isCompleted())
                    fixRequest.get().completeWithServiceUnavailable();
                References.cleanup(fixRequest);
            }
        }

        /*
            SetConfigOperation
         */

        private static final class SetConfigOperation extends BaseReferenceCountedObject
            implements ReferenceCountedPendingOperation
        {
            /*
                Constants
             */

            public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SetConfigOperation.class);

            /*
                Fix
             */


            private final Imp fixClosure;
            /**
             * Unlike the acquire operation, the request is required, and its completed state
             * serves as the done flag instead of a separate field.
             */
            private final RpcRequest fixRequest;
            /**
             * Set once in the constructor from the setConfig call and read only in process.
             */
            private final PbFutureResult<AnynodemonConfigSystemData, PbException> fixInnerResult;

            /*
                Constructor
             */

            @SuppressWarnings("Duplicates")
            public SetConfigOperation(
                Imp closure,
                RpcRequest request,
                Backend<?, ?> backend,
                AnynodemonConfigSystemData config)
            {
                super(SORT);

                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(backend, "backend");
                PbArguments.checkNotNull(config, "config");

                fixClosure = closure;
                fixRequest = References.retain(request);

                fixClosure.isTrs.append(
                    getClass(), "",
                    "Setting the monitor configuration...");
                // fixToken goes with the data, tying this set to any exclusive access acquired
                // with the same token.
                fixInnerResult = backend.anynodemonConfigService().setConfig(
                    fixClosure.fixToken,
                    config.getSystemIdentifier(),
                    config.getData());

                // The end of the setConfig call wakes the task so processAll calls process again.
                fixInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            /*
                Process
             */

            public boolean process()
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    // Once the request has been answered, further calls return true at once
                    // without reading the result again.
                    if (fixRequest.isCompleted()) return true;

                    // Returns false while the backend call is still open, so the operation stays
                    // pending.
                    if (! fixInnerResult.isEnd()) return  false;

                    try
                    {
                        // Rethrows the backend failure, if any, as one of the exceptions caught
                        // below.
                        fixInnerResult.get();
                    }
                    catch (XzwoSystemIncompatibleException e)
                    {
                        String errorMsg =
                            "Committing the anynode monitor configuration failed: anynode monitor is incompatible";
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(
                            getClass(), "process",
                            errorMsg, e, false);
                        fixRequest.completeWithError(AnynodefeXzwoIncompatibleRpcException.newInstance(errorMsg));
                        return true;
                    }
                    catch (PbException e)
                    {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(
                            getClass(), "process",
                            "Setting the monitor configuration failed.", e, false);
                        fixRequest.completeWithError(
                            AnynodefeReasonRpcException.newInstance(
                                "Setting the monitor configuration failed.",
                                AnynodefeReasonRpcExceptionSeverity.WARNING)
                        );
                        return true;
                    }

                    fixClosure.isTrs.append(
                        getClass(), "process",
                        "Setting the monitor configuration successful.");
                    // Completing the request also makes the check at the top of process return
                    // true on any later call.
                    fixRequest.complete();

                    return true;
                }
            }

            /*
                Release
             */

            @Override
            protected void onRelease()
            {
                // Stops the ended result from waking the task for an operation that is gone.
                fixInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());

                // An open request is answered with service unavailable before the retained
                // reference is dropped, so it is never left without a reply.
                if (! fixRequest.isCompleted()) fixRequest.completeWithServiceUnavailable();

                References.cleanup(fixRequest);
            }
        }
    }
}
