/*
 * Serves five backend-configuration RPC functions: reading and writing the local backend's
 * options, reading and replacing the set of remote backends, and asking a remote system whether
 * its backend configuration is empty. The public class only wraps Imp, a task registered with the
 * RPC server whose runImpl drains one shared request queue and dispatches each request by its
 * function to a process method. Each process method first looks up the initiating user and checks
 * permissions, answering with a no-permission error when they fall short. The four config handlers
 * finish at once against BackendsService, while the emptiness query is handed to a coroutine kept
 * in a pending list that the task resumes whenever a session or config result signals it. Release
 * unregisters the functions before dropping the retained server, user management and backends
 * service.
 */
package de.galberex.anfe.rpc.backends;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynode_config.AnynodePartitioningRequiresSystemIdentifierException;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.RemoteBackend;
import de.galberex.anfe.backend.ui.LocalBackendUiOptions;
import de.galberex.anfe.backend.ui.RemoteBackendUiOptions;
import de.galberex.anfe.backend.ui.RemoteBackendUiOptionsMap;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.rpc.server.RpcServer;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo_system.AnynodeSessionEstablisher;
import de.galberex.xzwo_system.MainControlSession;
import de.galberex.xzwo_system.XzwoSystemMainControlSessionEstablisher;
import de.galberex.xzwo_system.XzwoSystemMainControlSessionEstablisherOptions;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptions;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptionsSupplierImpl;
import de.galberex.xzwo_system.ipc_modules.main.MainControlConfigResponseData;

import java.util.Iterator;
import java.util.Map;

/**
 * Provides all methods to handle RPC requests regarding the backends.
 */
public final class BackendsRpcService
    extends AsyncHaltTaskTemplate
{
    //
    // Properties
    //

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendsRpcService.class);


    //
    // Methods
    //

    public static BackendsRpcService newInstance(RpcServer rpcServer,
                                                 UserManagement userManagement,
                                                 BackendsService backendsService,
                                                 TraceAnchorFactory anchorFactory)
    {
        // Imp.newInstance has already called start, so the task closure is set before the wrapper
        // exists.
        Imp imp = Imp.newInstance(rpcServer, userManagement, backendsService, anchorFactory);
        try
        {
            return new BackendsRpcService(imp);
        }
        finally
        {
            // The local reference to imp is released in finally, both after the wrapper is built
            // and when its constructor throws.
            References.cleanup(imp);
        }
    }

    /**
     * Private so that instances come only from newInstance, which builds and starts the Imp first.
     */
    private BackendsRpcService(Imp imp)
    {
        super(SORT, imp);
    }

    /**
     * Holds the task's real work and all state; the outer class only passes it to
     * AsyncHaltTaskTemplate together with SORT.
     */
    private static final class Imp
        extends AsyncHaltTaskTemplate.Imp
    {
        //
        // Methods
        //

        public static Imp newInstance(RpcServer rpcServer,
                                      UserManagement userManagement,
                                      BackendsService backendsService,
                                      TraceAnchorFactory anchorFactory)
        {
            // Construction and start are split so the constructor finishes before the instance
            // hands itself to isTask as its closure.
            Imp imp = new Imp(rpcServer, userManagement, backendsService, anchorFactory);
            imp.start();
            return imp;
        }

        private Imp(RpcServer rpcServer,
                    UserManagement userManagement,
                    BackendsService backendsService,
                    TraceAnchorFactory anchorFactory)
        {
            // The superclass is initialised before the null checks, so a null argument throws only
            // after the base task state exists.
            super(SORT, BackendsRpcService.class, anchorFactory);
            PbArguments.checkNotNull(rpcServer, "rpcServer");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            {
                // Each dependency is retained as it is stored; onReleaseImpl drops exactly these
                // three references plus the request queue.
                fixRpcServer = rpcServer;
                References.retain(fixRpcServer);
                fixUserManagement = userManagement;
                References.retain(fixUserManagement);
                fixBackendsService = backendsService;
                References.retain(fixBackendsService);

                // All five functions feed the same intRequestQueue, so runImpl has to tell
                // requests apart by comparing getFunction against these constants.
                fixRpcServer.addFunction(GET_LOCAL_BACKEND_CONFIG_FUNCTION, intRequestQueue);
                fixRpcServer.addFunction(SET_LOCAL_BACKEND_CONFIG_FUNCTION, intRequestQueue);
                fixRpcServer.addFunction(GET_BACKENDS_CONFIG_FUNCTION, intRequestQueue);
                fixRpcServer.addFunction(SET_BACKENDS_CONFIG_FUNCTION, intRequestQueue);
                fixRpcServer.addFunction(IS_BACKEND__ANYNODE_CONFIG_EMPTY_FUNCTION, intRequestQueue);
            }
        }

        /**
         * Registers the task as the queue's "can poll" alertable, so the first request that
         * arrives wakes runImpl.
         */
        @Override
        protected void startImpl()
        {
            // Register "can poll" alertable at request queue
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Runs whenever the task is woken, either by the request queue or by a pending coroutine's
         * signal.
         */
        @Override
        protected void runImpl()
        {
            // During halt no new requests are taken from the queue; only the coroutines already
            // pending are driven on.
            if(extHalt)
            {
                // A false result means some pending coroutine has not finished, so the halt is put
                // off until a later wake-up drives them further.
                if(!intPendingRequests.processAll())
                {
                    return;
                }

                // Reached only after every pending coroutine has finished, so no emptiness query
                // is left hanging when the task halts.
                haltTask();
            }
            else
            {
                // Loop will terminate when poll() returns empty
                while(true)
                {
                    // Poll next request and process
                    {
                        // Poll next request
                        PbOptional<RpcRequest> request = intRequestQueue.poll();
                        // The finally releases each polled optional, including the empty one that
                        // ends the loop.
                        try
                        {
                            // Success / Empty?
                            if(request.isPresent())
                            {
                                // Gives the request a trace anchor below this task's trace before
                                // any handler logs against it.
                                request.get().completeAnchor(isTrs.childAnchorFactory());

                                // Process request
                                if(request.get().getFunction().equals(GET_LOCAL_BACKEND_CONFIG_FUNCTION))
                                {
                                    processGetLocalBackendConfig(request.get());
                                }
                                else if(request.get().getFunction().equals(SET_LOCAL_BACKEND_CONFIG_FUNCTION))
                                {
                                    processSetLocalBackendConfig(request.get());
                                }
                                else if(request.get().getFunction().equals(GET_BACKENDS_CONFIG_FUNCTION))
                                {
                                    processGetBackendsConfig(request.get());
                                }
                                else if(request.get().getFunction().equals(SET_BACKENDS_CONFIG_FUNCTION))
                                {
                                    processSetBackendsConfig(request.get());
                                }
                                else if(request.get().getFunction().equals(IS_BACKEND__ANYNODE_CONFIG_EMPTY_FUNCTION))
                                {
                                    processIsBackendAnynodeConfigEmpty(request.get());
                                }
                                else
                                {
                                    // Only a function registered in the constructor can reach this
                                    // queue, so this branch is a guard that logs and fails the
                                    // request rather than leaving it unanswered.
                                    isTrs.appendFmtNotable(
                                        getClass(), "runImpl", "Unexpected request: %s",
                                        request.get().getFunction());
                                    request.get().completeWithInternalServerError();
                                }
                            }
                            else
                            {
                                // An empty poll means the queue is drained; this is the only exit
                                // from the loop.
                                break;
                            }
                        }
                        finally
                        {
                            References.cleanup(request);
                        }
                    }
                }

                // Fire alertable again when the request queue can provide next RPC request
                intRequestQueue.addCanPollAlertable(isTask.asAlertable());

                // Process pending requests as well
                intPendingRequests.processAll();
            }
        }

        /**
         * The functions are removed from the server before the superclass prepares release, so no
         * more requests land on a queue that is about to go away.
         */
        @Override
        protected void onReleasePreparationImpl()
        {
            fixRpcServer.removeFunction(GET_LOCAL_BACKEND_CONFIG_FUNCTION);
            fixRpcServer.removeFunction(SET_LOCAL_BACKEND_CONFIG_FUNCTION);
            fixRpcServer.removeFunction(GET_BACKENDS_CONFIG_FUNCTION);
            fixRpcServer.removeFunction(SET_BACKENDS_CONFIG_FUNCTION);
            fixRpcServer.removeFunction(IS_BACKEND__ANYNODE_CONFIG_EMPTY_FUNCTION);

            super.onReleasePreparationImpl();
        }

        /**
         * Drops the references retained in the constructor and the queue created with the field,
         * then lets the superclass finish.
         */
        @Override
        protected void onReleaseImpl()
        {
            References.cleanup(fixRpcServer);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            References.cleanup(intRequestQueue);

            // Call parent
            super.onReleaseImpl();
        }

        /**
         * Called only from newInstance; isTask needs this closure before it can run startImpl and
         * runImpl.
         */
        private void start()
        {
            // Assign the implementation to its holder
            isTask.setClosure(this);
        }

        /**
         * Answers with the local backend's options in their UI form; reads only, so the session is
         * not refreshed.
         */
        private void processGetLocalBackendConfig(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            //
            //  Permissions
            //

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                // Both checks test for exact enum values: the user interface must be exactly
                // ACCESS and backends either READ_ACCESS or READ_WRITE_ACCESS, so any other
                // backends value is refused.
                if(permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                    (permissions.getBackends() != ReadWriteAccessPrivilege.READ_ACCESS &&
                        permissions.getBackends() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.appendFmtNotable(
                        getClass(), "processGetLocalBackend",
                        "User has no permission to get the local backend. User: %s",
                        User.getDisplayNameTrs(user));
                    // The early return still goes through the finally below, so the looked-up user
                    // optional is released on refusal as well.
                    request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission to get the local backend."));
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            //
            //  Return local backend config
            //

            LocalBackendUiOptions localBackend = LocalBackendUiOptions.fromBackendOptions(
                fixBackendsService.localBackend().getOptions());

            // Respond result
            request.complete(localBackend.store(false));
        }

        /**
         * Replaces the local backend's options from the request payload after checking for exact
         * READ_WRITE_ACCESS to backends.
         */
        private void processSetLocalBackendConfig(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            //
            //  Permissions
            //

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                // Unlike the getter, only READ_WRITE_ACCESS passes here, so a read-only user is
                // refused with the no-permission error.
                if(permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                    permissions.getBackends() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                {
                    isTrs.appendFmtNotable(
                        getClass(), "processSetLocalBackend",
                        "User has no permission to set the local backend. User: %s",
                        User.getDisplayNameTrs(user));
                    request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission to set the local backend."));
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            // Refresh the related session
            request.sessionOrCreateSession().refresh();

            //
            //  Set local backend config
            //

            LocalBackendUiOptions localBackend = LocalBackendUiOptions.restore(request.getPayload());
            // The restored UI options are applied on top of the current options instead of
            // replacing them, so settings the UI form does not carry are kept as they were.
            fixBackendsService.localBackend().setOptions(
                localBackend.applyTo(fixBackendsService.localBackend().getOptions()));

            //
            //  Respond that it has been set
            //

            request.complete();
        }

        /**
         * Returns every configured remote backend record; unlike the local getter it also needs
         * administration access.
         */
        private void processGetBackendsConfig(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            //
            //  Permissions
            //

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                // Checks here use includes() instead of equality, so any privilege that includes
                // the needed one passes, for example READ_WRITE_ACCESS for the READ_ACCESS
                // requirement.
                if(
                    !permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                        !permissions.getBackends().includes(ReadWriteAccessPrivilege.READ_ACCESS) ||
                        !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
                {
                    isTrs.appendFmtNotable(
                        getClass(), "processGetBackends",
                        "User has no permission to get the configured backends. User: %s",
                        User.getDisplayNameTrs(user));
                    request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission to get the configured backends."));
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            //
            //  Return backends config
            //

            RemoteBackendUiOptionsMap backends = fixBackendsService.getBackendRecords();

            // Respond result
            request.complete(backends.store(false));
        }

        /**
         * Makes the set of remote backends match the payload map: first removes backends missing
         * from it, then creates or updates each one it names.
         */
        private void processSetBackendsConfig(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            //
            //  Permissions
            //

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                // Needs a backends privilege that includes READ_WRITE_ACCESS, plus user-interface
                // and administration access.
                if(
                    !permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                        !permissions.getBackends().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
                {
                    isTrs.appendFmtNotable(
                        getClass(), "processSetBackends",
                        "User has no permission to set the configured backends. User: %s",
                        User.getDisplayNameTrs(user));
                    request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission to set the configured backends."));
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            // Refresh the related session
            request.sessionOrCreateSession().refresh();

            //
            //  Set backends config
            //

            RemoteBackendUiOptionsMap backendsRecord = RemoteBackendUiOptionsMap.restore(request.getPayload());

            // Remove not configured but existing backends
            ReferenceCountedObjectMap<AnynodefeBackendName, RemoteBackend> backendObjects =
                fixBackendsService.getBackends();
            // Removal runs before the configure loop, so a name in the payload is never removed
            // and then created again in the same request.
            try
            {
                for(Iterator<AnynodefeBackendName> it = backendObjects.keySet().iterator(); it.hasNext();)
                {
                    AnynodefeBackendName backendName = it.next();

                    // Not configured?
                    if(!backendsRecord.containsKey(backendName))
                    {
                        // Remove it
                        fixBackendsService.remove(backendName);
                    }
                }
            }
            finally
            {
                // The map returned by getBackends is released here, before any backend is created
                // in the loop below.
                References.cleanup(backendObjects);
            }

            // Configure backends
            for(Map.Entry<AnynodefeBackendName, RemoteBackendUiOptions> entry : backendsRecord.entrySet())
            {
                // getOrCreate returns an existing backend by name or makes a new one; either way
                // the reference is released in the finally after its options are set.
                RemoteBackend backend = fixBackendsService.getOrCreate(entry.getKey());
                try
                {
                    // As with the local backend, the UI options are layered onto the backend's
                    // current options, so fields the UI form lacks are kept.
                    backend.setOptions(entry.getValue().applyTo(backend.getOptions()));
                }
                finally
                {
                    References.cleanup(backend);
                }
            }

            //
            //  Respond that it has been set
            //

            request.complete();
        }

        /**
         * Checks permissions at once but hands the remote inquiry to a coroutine, so runImpl is
         * not blocked while a session is established.
         */
        private void processIsBackendAnynodeConfigEmpty(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            //
            //  Permissions
            //

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                // Same exact-value test as setting the local backend; administration access is not
                // checked here.
                if(permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                    permissions.getBackends() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                {
                    isTrs.appendFmtNotable(
                        getClass(), "processIsReplicaConfigEmpty",
                        "User has no permission to inquire whether the replica config is empty. User: %s",
                        User.getDisplayNameTrs(user));
                    request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance(
                            "No permission to inquire whether the replica config is empty."));
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            // Refresh the related session
            request.sessionOrCreateSession().refresh();

            //
            //  Inquire whether the replica config is empty
            //

            intPendingRequests.add(new IsBackendAnynodeConfigEmptyCoroutine(request));
        }

        /**
         * The string given to each RpcFunction is the name registered with the server, so renaming
         * one changes what callers must send.
         */
        private static final RpcFunction GET_LOCAL_BACKEND_CONFIG_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_LOCAL_BACKEND_CONFIG");
        private static final RpcFunction SET_LOCAL_BACKEND_CONFIG_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_SET_LOCAL_BACKEND_CONFIG");

        private static final RpcFunction GET_BACKENDS_CONFIG_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_BACKENDS_CONFIG");
        private static final RpcFunction SET_BACKENDS_CONFIG_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_SET_BACKENDS_CONFIG");

        private static final RpcFunction IS_BACKEND__ANYNODE_CONFIG_EMPTY_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_IS_BACKEND_ANYNODE_CONFIG_EMPTY");

        /**
         * Reference-counting sort for Imp, passed to the superclass together with Imp.class.
         */
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        private final RpcServer fixRpcServer;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        /**
         * Created here rather than passed in, so this task owns it and releases it in
         * onReleaseImpl.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds IsBackendAnynodeConfigEmptyCoroutine instances; processAll drives them in runImpl
         * and, during halt, decides when the task may stop.
         */
        private final PendingNoExceptCoroutineList intPendingRequests = PendingNoExceptCoroutineList.newInstance();

        /**
         * A step-wise state machine: each processImpl call moves as far as it can and returns, to
         * be called again after a signal on isTask; progress is kept in the int fields.
         */
        private final class IsBackendAnynodeConfigEmptyCoroutine
            extends PbNoExceptCoroutine<PbVoid>
        {
            //
            // Methods
            //

            private IsBackendAnynodeConfigEmptyCoroutine(RpcRequest request)
            {
                super();

                PbArguments.checkNotNull(request, "request");
                fixRequest = request;
                // Retained so the request stays valid across the many processImpl calls;
                // releaseImpl drops it.
                References.retain(fixRequest);
            }

            @Override
            protected void processImpl()
            {
                //
                //  Handle halt
                //

                if(extHalt)
                {
                    // After halt is seen no response is sent here; releaseImpl then finds the
                    // request uncompleted and answers it with service unavailable.
                    isTrs.appendNotable(
                        getClass(), "processImpl", "Inquiring whether the backend config is empty failed: Halted.");
                    setHaltException();
                    return;
                }

                //
                //  Startup
                //

                if(!intStartupCompleted)
                {
                    // This block runs once, on the first call; intStartupCompleted keeps later
                    // calls from building the establishers again.
                    isTrs.append(getClass(), "processImpl", "Inquiring whether the backend config is empty...");

                    // Get parameters
                    PbOptional<PbStore> accessDataStore = fixRequest.getPayload().getStore("accessData");
                    // Without an "accessData" store there is no target to reach, so the request
                    // ends with bad request and the coroutine finishes without opening any
                    // session.
                    if(!accessDataStore.isPresent())
                    {
                        isTrs.appendNotable(
                            getClass(), "processImpl",
                            "Inquiring whether the backend config is empty failed:" +
                                " The parameter \"accessData\" was not found.");

                        // Respond with bad request
                        fixRequest.completeWithBadRequest();

                        // Complete
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    IpcAccessData accessData = IpcAccessData.restore(accessDataStore.get());

                    // Build options
                    XzwoSystemSessionEstablisherOptions sessionEstablisherOptions =
                        XzwoSystemSessionEstablisherOptions.Builder.newInstance().
                            setAccessData(accessData).
                            build();
                    // The supplier is released right after the session establisher is created from
                    // it, whether or not that creation succeeds.
                    XzwoSystemSessionEstablisherOptionsSupplierImpl optionsSupplier =
                        XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(sessionEstablisherOptions);

                    // Session establishers
                    try
                    {
                        intAnynodeSessionEstablisher = AnynodeSessionEstablisher.newInstance(
                            optionsSupplier, isTrs.parentAnchorFactory());
                    }
                    finally
                    {
                        References.cleanup(optionsSupplier);
                    }
                    // Exclusive access is switched off, so this inquiry opens the main-control
                    // session without asking for exclusive access.
                    XzwoSystemMainControlSessionEstablisherOptions csConfigSessionEstablisherOptions =
                        XzwoSystemMainControlSessionEstablisherOptions.Builder.newInstance().
                            setExclusiveAccessAllowed(false).
                            build();
                    intAnynodeMainControlSessionEstablisher = XzwoSystemMainControlSessionEstablisher.newInstance(
                        XzwoProduct.ANYNODE, intAnynodeSessionEstablisher, PbFlagSet.getEmptyInstance(),
                        csConfigSessionEstablisherOptions, isTrs.parentAnchorFactory());
                    // The establisher signals the task when its startup completes, and the
                    // resulting wake-up lets processImpl go past the wait below.
                    intAnynodeMainControlSessionEstablisher.addStartupCompletedSignalable(isTask.asSignalable());
                    // Set last, after both establishers exist, so a throw in the block above
                    // leaves the flag false.
                    intStartupCompleted = true;
                }
                // Returns here on every call until the establisher reports startup completed; the
                // signal set up above brings the next call.
                if(!intAnynodeMainControlSessionEstablisher.isStartupCompleted())
                {
                    return;
                }

                // A null field means the session was not fetched yet; once fetched, the optional
                // is kept and released in releaseImpl.
                if(intAnynodeMainControlSession == null)
                {
                    intAnynodeMainControlSession = intAnynodeMainControlSessionEstablisher.getSession();

                    // An absent session ends the inquiry: the request is completed with no
                    // payload, so the caller receives no "value" entry.
                    if(!intAnynodeMainControlSession.isPresent())
                    {
                        isTrs.appendNotable(
                            getClass(), "processImpl",
                            "Inquiring whether the backend config is empty failed:" +
                                " Session is not available.");

                        // Respond
                        completeWithValueUnavailable();

                        // Finished
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                //
                //  Get config
                //

                if(intConfigResult == null)
                {
                    // The config call is started only once; later calls find intConfigResult set
                    // and only check whether it has ended.
                    intConfigResult = intAnynodeMainControlSession.get().config();
                    // The end signal wakes the task when the result arrives, so this coroutine
                    // runs again and reads it.
                    intConfigResult.addEndSignalable(isTask.asSignalable());
                }
                if(!intConfigResult.isEnd())
                {
                    return;
                }

                MainControlConfigResponseData configResponseData;
                // get() rethrows the failure held by the future; any PbException is answered as
                // value unavailable, not as an error.
                try
                {
                    // Get result (rethrow any exception)
                    configResponseData = intConfigResult.get();
                }
                catch(PbException e)
                {
                    isTrs.appendNotable(
                        getClass(), "processImpl",
                        "Inquiring whether the backend config is empty failed:" +
                            " Configuration is not available.");

                    // Respond
                    completeWithValueUnavailable();

                    // Finished
                    setResult(PbVoid.getInstance());
                    return;
                }
                CsConfiguration config = CsConfiguration.restore(configResponseData.getConfigStore());
                AnynodePartitioning partitioning;
                try
                {
                    // The supplier passed here throws
                    // AnynodePartitioningRequiresSystemIdentifierException if the conversion asks
                    // for a system identifier, since none is known here.
                    partitioning = AnynodePartitioning.fromCsConfiguration(
                        config,
                        () -> { throw new AnynodePartitioningRequiresSystemIdentifierException(); });
                }
                catch(PbConversionException e)
                {
                    // A configuration that cannot be turned into a partitioning is logged with its
                    // exception and answered with an empty response, like the other failure paths.
                    isTrs.appendExceptionNotable(
                        getClass(), "processImpl",
                        "Inquiring whether the backend config is empty failed.", e);

                    // Respond
                    completeWithValueUnavailable();

                    // Finished
                    setResult(PbVoid.getInstance());
                    return;
                }

                //
                //  Done
                //

                // Success
                boolean value = partitioning.getConfig().getObjects().isEmpty();
                // The answer is true exactly when the partitioning's config holds no objects.
                isTrs.appendFmt(
                    getClass(), "processImpl",
                    "Inquiring whether the backend config is empty successful. Value: %b.",
                    value);
                // The request is answered before setResult, so releaseImpl finds it completed and
                // sends no service-unavailable reply.
                complete(value);

                // Finished
                setResult(PbVoid.getInstance());
            }

            /**
             * Runs when the coroutine is released, finished or not; returning true reports that
             * releasing is done.
             */
            @Override
            protected boolean releaseImpl()
            {
                //
                //  Complete with service unavailable if request was not completed yet
                //

                if(!fixRequest.isCompleted())
                {
                    // Covers halt and any path that stops before answering, so every request
                    // handed to this coroutine receives a reply.
                    fixRequest.completeWithServiceUnavailable();
                }

                //
                //  Cleanup
                //

                References.cleanup(fixRequest);

                // The establishers stay null when startup returned early or failed, hence the
                // nullable cleanup.
                References.cleanupNullable(intAnynodeSessionEstablisher);
                References.cleanupNullable(intAnynodeMainControlSessionEstablisher);
                if(intAnynodeMainControlSession != null)
                {
                    References.cleanup(intAnynodeMainControlSession);
                }
                // Only the end signalable is removed from the config result so a late end no
                // longer wakes the task.
                if(intConfigResult != null)
                {
                    intConfigResult.removeEndSignalable(isTask.asSignalable());
                }

                // Finished to release
                return true;
            }

            /**
             * Sends the result as a payload store with a single boolean under the key "value".
             */
            private void complete(boolean backendConfigEmpty)
            {
                // Build response payload
                PbStore.Builder payload = PbStore.Builder.newInstance();
                payload.setValueBool("value", backendConfigEmpty);

                // Respond
                fixRequest.complete(payload.build());
            }

            /**
             * Completes the request without a payload; callers have to treat a missing "value" as
             * "unknown".
             */
            private void completeWithValueUnavailable()
            {
                fixRequest.complete();
            }

            //
            // Properties
            //

            private final RpcRequest fixRequest;
            /**
             * Set once setup has built both establishers; processImpl then never repeats the setup
             * block.
             */
            private boolean intStartupCompleted;
            private XzwoSystemSessionEstablisher intAnynodeSessionEstablisher;
            private XzwoSystemMainControlSessionEstablisher intAnynodeMainControlSessionEstablisher;
            /**
             * Null until the session is fetched, then an optional that may be empty; both states
             * are checked in processImpl and releaseImpl.
             */
            private PbOptional<MainControlSession> intAnynodeMainControlSession;
            /**
             * Null until config() is called; once set it is polled through isEnd and read with
             * get.
             */
            private PbFutureResult<MainControlConfigResponseData, PbException> intConfigResult;
        }
    }
}
