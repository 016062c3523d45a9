/*
 * Serves dashboard status data over RPC: twenty named functions are registered with a registrar,
 * and every one of them is routed into one request queue that a single task drains. The public
 * class is a reference-counted wrapper around Imp, which owns the queue, the task, the trace
 * stream and three lists of parked refresh requests. Creating the wrapper builds Imp and at once
 * registers the functions and arms the queue's alert; releasing it halts the task and drops Imp,
 * whose own release unregisters the functions, detaches pending futures and cleans up. Each
 * request is checked against the initiating user's permissions and then answered from the
 * currently selected backend. Get functions answer at once, while the three refresh functions park
 * the request until the backend's future ends and signals the task. Request handling, the pending
 * sweeps, halt and release all run under Imp's monitor.
 */
package de.galberex.anfe.dashboard;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.monitor.status.MonitorDatabaseState;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
import de.galberex.anfe.monitor.status.MonitorLicenseStatusList;
import de.galberex.anfe.monitor.status.MonitorNetworkInterfaceStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeStatusList;
import de.galberex.anfe.monitor.status.MonitorNumvalrtStatusList;
import de.galberex.anfe.monitor.status.MonitorRequestRouterStatusList;
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
import de.galberex.anfe.monitor.status.MonitorSystemStatus;
import de.galberex.anfe.monitor.status.MonitorUsrdbStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatusList;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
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

import java.util.HashMap;

/**
 * Public face of the service, holding exactly one Imp for its whole life. Its only own work is
 * forwarding completeAnchor and, on release, halting Imp's task and then giving up its reference
 * to Imp. All request handling, registration and state live in Imp, so a maintainer changing
 * behaviour works there, not here.
 */
public final class DashboardRpcService extends BaseReferenceCountedObject
{
    /**
     * Sort value passed to the base class constructor for this wrapper. Imp and each of the three
     * pending-refresh classes create their own sort in the same way, so every kind of
     * reference-counted object in this file is tagged separately.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, DashboardRpcService.class);

    /**
     * One entry per function this service registers, all with a default duration. The map is built
     * in a HashMap and then frozen with an immutable copy, so it cannot change after class
     * initialisation.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Each function object is created once from a fixed name and then used in four places: as a
     * key in RPC_FUNCTIONS, in the registration in start(), in the equals() dispatch in run() and
     * in the removal in onRelease. These four places must name the same constants, or a function
     * would be registered without a handler, or left registered after release.
     */
    private static final RpcFunction GET_NODES_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_NODES_STATUS");
    private static final RpcFunction GET_NETWORK_CONTROLLERS_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_NETWORK_CONTROLLERS_STATUS");
    private static final RpcFunction GET_LDAP_CONNECTIONS_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_LDAP_CONNECTIONS_STATUS");
    /**
     * The refresh functions differ from the get functions in how they answer. Their handler does
     * not complete the request; it parks the request with a backend future, and a later sweep
     * answers it once that future has ended.
     */
    private static final RpcFunction REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_REFRESH_LDAP_CONNECTIONS_STATUS");
    private static final RpcFunction GET_NUMVALRT_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_NUMVALRT_STATUS");
    private static final RpcFunction GET_RESTRT_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_RESTRT_STATUS");
    /**
     * The SIP proxy pair is served by the request router methods in Imp. The backend calls are
     * getSipProxyStatuses and refreshSipProxyStatuses, and both the get answer and the refresh
     * answer use the sipProxyStatus payload key.
     */
    private static final RpcFunction GET_SIP_PROXY_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_SIP_PROXY_STATUS");
    private static final RpcFunction REFRESH_SIP_PROXY_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_REFRESH_SIP_PROXY_STATUS");
    private static final RpcFunction GET_USRLDAP_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USRLDAP_STATUS");
    private static final RpcFunction GET_USRDB_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USRDB_STATUS");
    private static final RpcFunction GET_USRRT_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USRRT_STATUS");
    /**
     * The Azure Active Directory pair follows the same get and refresh split as the LDAP pair,
     * with its own pending list and its own sweep.
     */
    private static final RpcFunction GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_AZURE_ACTIVE_DIRECTORY_STATUS");
    private static final RpcFunction REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS");
    /**
     * The system status function returns a single SystemStatus from the backend, which the handler
     * wraps before storing, unlike the list-valued status functions above it.
     */
    private static final RpcFunction GET_SYSTEM_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_SYSTEM_STATUS");
    private static final RpcFunction GET_LICENSES_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_LICENSES_STATUS");
    private static final RpcFunction GET_CERTIFICATES_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_CERTIFICATES_STATUS");
    private static final RpcFunction GET_CONDITIONS_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_CONDITIONS_STATUS");
    /**
     * The three database-state functions answer with the state's own store as the whole payload,
     * not nested under a key as the status functions do.
     */
    private static final RpcFunction GET_CALL_HISTORY_DATABASE_STATE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_CALL_HISTORY_DATABASE_STATE");
    private static final RpcFunction GET_MESSAGE_HISTORY_DATABASE_STATE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_MESSAGE_HISTORY_DATABASE_STATE");
    private static final RpcFunction GET_EVENTLOG_DATABASE_STATE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_EVENTLOG_DATABASE_STATE");

    /**
     * Runs once during class initialisation. Static initialisers run in the order they appear, so
     * the twenty function constants above are already assigned here; moving this block above them
     * would hand null keys to ImmutableMap.copyOf, which rejects null keys and would make class
     * initialisation fail.
     */
    static
    {
        // A mutable HashMap collects the entries before freezing. Putting the same function twice
        // would only overwrite the earlier value, so the final map holds one entry per distinct
        // constant, twenty in all with the list below.
        final var rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();

        // Every function is paired with PbDefaultable.getDefault(), so none of them carries its
        // own duration here; anyone reading RPC_FUNCTIONS sees the default value for all twenty
        // entries.
        rpcFunctionsBuilder.put(GET_NODES_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_NETWORK_CONTROLLERS_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_LDAP_CONNECTIONS_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_NUMVALRT_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_RESTRT_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_SIP_PROXY_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(REFRESH_SIP_PROXY_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_USRLDAP_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_USRDB_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_USRRT_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_SYSTEM_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_LICENSES_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_CERTIFICATES_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_CONDITIONS_STATUS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_CALL_HISTORY_DATABASE_STATE_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_MESSAGE_HISTORY_DATABASE_STATE_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_EVENTLOG_DATABASE_STATE_FUNCTION, PbDefaultable.getDefault());

        // The copy is a snapshot of the builder, and the HashMap is not referenced afterwards, so
        // RPC_FUNCTIONS is the only view left. Iteration order of the copy follows the HashMap's
        // iteration order, not the order of the puts above, so no caller should rely on it.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * With no anchor factory, the trace stream stays unanchored until completeAnchor is called.
     */
    public static DashboardRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
                                                  final UserManagement userManagement,
                                                  final BackendsService backendsService,
                                                  final BackendSelectionService backendSelectionService)
    {
        // The explicit type argument makes the empty optional a PbOptional<TraceAnchorFactory>, so
        // this call goes to the overload that takes the optional and ends in the private
        // constructor.
        return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Overload for callers that already have an anchor factory at creation time. The factory is
     * wrapped in a present optional, so Imp's constructor anchors the trace stream before start()
     * registers any function.
     */
    public static DashboardRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
                                                  final UserManagement userManagement,
                                                  final BackendsService backendsService,
                                                  final BackendSelectionService backendSelectionService,
                                                  final TraceAnchorFactory anchorFactory)
    {
        return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    /**
     * All overloads end here; the service starts handling requests as soon as it is built, because
     * Imp.newInstance starts the task.
     */
    public static DashboardRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
                                                  final UserManagement userManagement,
                                                  final BackendsService backendsService,
                                                  final BackendSelectionService backendSelectionService,
                                                  final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new DashboardRpcService(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
    }

    /**
     * The wrapper's only state. It is final, assigned once in the constructor, and given up in
     * onRelease after Imp's task has been halted; completeAnchor reaches Imp only through it.
     */
    private final Imp imp;

    /**
     * Private, so instances come only from the newInstance overloads. Java requires the super call
     * first; after it, Imp.newInstance both builds Imp and registers every function, so by the
     * time the wrapper is returned the service is already live.
     */
    private DashboardRpcService(final RpcFunctionRegistrar rpcFunctionRegistrar,
                                final UserManagement userManagement,
                                final BackendsService backendsService,
                                final BackendSelectionService backendSelectionService,
                                final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);

        // Any exception from Imp.newInstance, such as a failed null check on an argument,
        // propagates out of the newInstance overloads, so no wrapper is handed to the caller in
        // that case.
        imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
    }

    /**
     * Forwards to Imp under this object's monitor. It throws once this service is released.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        // The wrapper checks its own released state under its own monitor, and Imp.completeAnchor
        // then takes Imp's monitor and checks Imp. The locks are therefore taken in the order
        // wrapper first, then Imp; other code that locks both should keep that order.
        synchronized (isMonitor)
        {
            checkReleased();

            // The factory itself is null-checked only inside Imp.completeAnchor, after the wrapper
            // has already passed its own released check.
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Imp.halt takes Imp's monitor, which run() holds for a whole task run, so if a run is in
     * progress when the wrapper is released, halt waits until that run has finished draining the
     * queue and sweeping the pending lists.
     */
    @Override
    protected void onRelease()
    {
        // Halts the task before releasing Imp, so no further run starts against released state.
        imp.halt();

        // Drops this wrapper's reference to Imp. Imp's own onRelease unregisters the functions
        // once Imp is released.
        References.cleanup(imp);
    }

    // ----------------------------------------------------------------------------------------------------------------

    static final class Imp extends BaseReferenceCountedObject
    {
        /**
         * Separate sort for Imp, so Imp objects are tagged apart from the wrapper that holds them.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        /**
         * The only way to create Imp. Construction and start() are split so that start() runs on a
         * fully built instance.
         */
        public static Imp newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
                                      final UserManagement userManagement,
                                      final BackendsService backendsService,
                                      final BackendSelectionService backendSelectionService,
                                      final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            // The constructor only checks arguments, anchors and retains; registration is left to
            // start(), so every final field is assigned before any function can route a request
            // into the queue.
            final var instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
            // After start() returns, all twenty functions point at intRequestQueue and the queue's
            // alert is armed, so a request arriving from this point on can start the task.
            instance.start();
            // The instance returned here is the reference the wrapper keeps in its imp field and
            // later gives up in its onRelease.
            return instance;
        }

        /**
         * Service-level trace stream. Each request's own stream is anchored as a child of it in
         * run(); missing-backend cases, unexpected functions, refresh failures, halt and release
         * are traced here rather than on a request's stream.
         */
        private final TraceStream isTrs = Trace.newStream(DashboardRpcService.class);
        /**
         * TaskFunc is an inner class, so it is created here with a link to this Imp, but it reads
         * Imp's fields only when run() is invoked, which cannot happen before start() has armed
         * the queue alert.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        /**
         * The fix-prefixed fields hold the four services passed in. Each is set once in the
         * constructor through References.retain and released in onRelease after the registrar has
         * been used to remove every function.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * One queue serves all twenty functions; the registrar puts requests here and run() tells
         * them apart only by getFunction().
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Pending list for LDAP refreshes. Each entry pairs a parked request with its backend
         * future. Entries are added only by the refresh handler and removed only by the matching
         * sweep once the future has ended; whatever is left at release is detached from the task
         * and then cleaned up with the list.
         */
        private final ReferenceCountedObjectList.Builder<PendingLdapConnectionsStatusRefresh> intLdapConnectionsStatusRefreshs = ReferenceCountedObjectList.Builder.newInstance();
        private final ReferenceCountedObjectList.Builder<PendingAzureActiveDirectoryStatusRefresh> intAzureActiveDirectoryStatusRefreshs = ReferenceCountedObjectList.Builder.newInstance();
        /**
         * Pending list for the request router refreshes that the SIP proxy refresh function
         * starts; it follows the same add, sweep and release rules as the LDAP list.
         */
        private final ReferenceCountedObjectList.Builder<PendingRequestRouterStatusRefresh> intRequestRouterStatusRefreshs = ReferenceCountedObjectList.Builder.newInstance();

        /**
         * Retains the four services for Imp's lifetime; onRelease cleans them up. A present anchor
         * factory anchors the trace stream before anything is traced.
         */
        private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
                    final UserManagement userManagement,
                    final BackendsService backendsService,
                    final BackendSelectionService backendSelectionService,
                    final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            // By the time the argument checks below run, Java has already run the field
            // initialisers, so isTrs, isTask, the queue and the three lists exist; the four
            // services are retained only after every check has passed.
            super(SORT);

            // The checks run before anything is retained, so a null argument throws while no
            // service has been retained by this Imp.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            // anchorFactory itself must not be null; an empty optional means no anchor.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Anchoring happens before the retains, so if createAndComplete throws, none of the
            // four services has yet been retained by this Imp.
            if (anchorFactory.isPresent())
            {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Each retain here pairs with one References.cleanup in onRelease, so Imp keeps each
            // service for its own life, independently of the caller's own references.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixUserManagement = References.retain(userManagement);
            fixBackendsService = References.retain(backendsService);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        /**
         * Lets the trace stream be anchored after construction, when no factory was given at
         * creation. It throws after release.
         */
        public void completeAnchor(final TraceAnchorFactory anchorFactory)
        {
            // The argument is checked before the monitor is taken, so a null factory throws
            // without locking and before the released check.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor)
            {
                checkReleased();

                // Anchoring under the monitor keeps it from running at the same time as a task
                // run, which holds the same monitor and traces to isTrs and anchors request
                // streams under it.
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Stops the task. It throws if Imp is already released, so the outer onRelease calls it
         * before releasing Imp.
         */
        public void halt()
        {
            // Taking the monitor makes halt wait for any task run in progress, since run() holds
            // this monitor from start to finish.
            synchronized (isMonitor)
            {
                checkReleased();

                // Halting the task is what the wrapper relies on before it gives up Imp, so that
                // no new run starts against state that onRelease is about to clean up.
                isTask.halt();

                // The halt is traced before release; onRelease adds its own entry to the same
                // stream and then cleans the stream up last.
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        /**
         * Runs on Imp's release, which in this file is reached through the wrapper's
         * References.cleanup(imp) after halt. Unlike the public methods it does not call
         * checkReleased, since it is itself the release path.
         */
        @Override
        protected void onRelease()
        {
            // Holds the monitor so release cannot run while a task run is working on the queue or
            // the pending lists.
            synchronized (isMonitor)
            {
                // Traced first, while isTrs is still live; the stream is the last thing cleaned up
                // at the end of this block.
                isTrs.append(getClass(), "onRelease", "Release");

                // Unregisters every function added in start(), so the registrar stops routing
                // requests into a queue that is about to be released. This list must stay in step
                // with start() and RPC_FUNCTIONS.
                fixRpcFunctionRegistrar.removeFunction(GET_NODES_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_NETWORK_CONTROLLERS_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_LDAP_CONNECTIONS_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_NUMVALRT_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_RESTRT_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_SIP_PROXY_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(REFRESH_SIP_PROXY_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_USRLDAP_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_USRDB_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_USRRT_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_SYSTEM_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_LICENSES_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_CERTIFICATES_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_CONDITIONS_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_CALL_HISTORY_DATABASE_STATE_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_MESSAGE_HISTORY_DATABASE_STATE_FUNCTION);
                // Removal affects only the routing of future requests. Refresh requests already
                // parked in the pending lists are dealt with by the detach loops below, which run
                // while the lists are still live.
                fixRpcFunctionRegistrar.removeFunction(GET_EVENTLOG_DATABASE_STATE_FUNCTION);

                // Detaches the task from futures that are still pending, so a refresh ending after
                // release does not signal this released task.
                for (final var pendingRefresh : intLdapConnectionsStatusRefreshs)
                {
                    // The value passed here is the same isTask.asSignalable() that the refresh
                    // handlers gave to addEndSignalable. getResult does not throw at this point
                    // because each entry is still held by the list and has not been released.
                    pendingRefresh.getResult().removeEndSignalable(isTask.asSignalable());
                }

                // Same detach for the Azure Active Directory refreshes that are still parked.
                for (final var pendingRefresh : intAzureActiveDirectoryStatusRefreshs)
                {
                    pendingRefresh.getResult().removeEndSignalable(isTask.asSignalable());
                }

                // Same detach for the request router refreshes started by the SIP proxy refresh
                // function.
                for (final var pendingRefresh : intRequestRouterStatusRefreshs)
                {
                    pendingRefresh.getResult().removeEndSignalable(isTask.asSignalable());
                }

                // Cleanup comes last, after the registrar has been used for removal and the
                // futures have been detached.
                References.cleanup(fixRpcFunctionRegistrar);
                // The other three services are released after the registrar; none of them is used
                // again in this method, so their order among themselves does not matter here.
                References.cleanup(fixUserManagement);
                References.cleanup(fixBackendsService);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(intRequestQueue);
                // The pending lists are cleaned up only after the detach loops above have iterated
                // them; cleaning them up first would leave those loops iterating released lists.
                References.cleanup(intLdapConnectionsStatusRefreshs);
                References.cleanup(intAzureActiveDirectoryStatusRefreshs);
                References.cleanup(intRequestRouterStatusRefreshs);
                // isTrs goes last so every earlier step in this method, and the halt traced before
                // release, could still write to it.
                References.cleanup(isTrs);
            }
        }

        /**
         * Called from newInstance right after construction, not from the constructor. The closure
         * is set before any function is registered, so a request that arrives at once finds the
         * task ready.
         */
        private void start()
        {
            // The closure is set before the first addFunction call, so the task already has it
            // when the first request can be routed to the queue.
            isTask.setClosure(this);
            // Every function goes to the single queue, and run() dispatches on the function. Each
            // entry here needs a branch in run(), a removal in onRelease and an entry in
            // RPC_FUNCTIONS.
            fixRpcFunctionRegistrar.addFunction(GET_NODES_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_NETWORK_CONTROLLERS_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_LDAP_CONNECTIONS_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_NUMVALRT_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_RESTRT_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_SIP_PROXY_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(REFRESH_SIP_PROXY_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_USRLDAP_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_USRDB_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_USRRT_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_SYSTEM_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_LICENSES_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_CERTIFICATES_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_CONDITIONS_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_CALL_HISTORY_DATABASE_STATE_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_MESSAGE_HISTORY_DATABASE_STATE_FUNCTION, intRequestQueue);
            // This is the last of the twenty registrations; the alert below is armed only after
            // all of them, so the first run sees a queue that every function already routes into.
            fixRpcFunctionRegistrar.addFunction(GET_EVENTLOG_DATABASE_STATE_FUNCTION, intRequestQueue);

            // Arms the first wake-up. The task re-arms it after each drain.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Inner, not static, so run() and the handlers read Imp's fields and isMonitor directly;
         * its single instance is created in Imp's field initialiser for isTask.
         */
        private final class TaskFunc implements Task.TaskFunction
        {
            /**
             * Entered when the task is triggered: by the queue alert armed in start() or re-armed
             * at the end of each run, or by the end signal of a pending refresh future. Both
             * triggers run this same method. Example: a get and an LDAP refresh are queued
             * together; the loop completes the get, parks the refresh, polls empty and re-arms,
             * then the LDAP sweep checks the new entry. If its future has already ended it is
             * answered in this run; otherwise its end signal brings the task back later.
             */
            @Override
            public void run(final Task task)
            {
                // The whole run holds the monitor, so requests are handled one at a time. Pending
                // refreshes are only checked after the queue is empty.
                synchronized (isMonitor)
                {
                    // A run that starts after release fails here instead of touching fields that
                    // were already cleaned up.
                    checkReleased();

                    // The loop ends only on an empty poll, and each pass handles one request, so a
                    // burst of three queued requests is handled in one run with four polls, the
                    // last one empty.
                    while (true)
                    {
                        // Declared before the try so the finally block can clean up the polled
                        // optional on every path, including the break on an empty poll.
                        final PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try
                        {
                            if (!request.isPresent())
                            {
                                break;
                            }

                            // Anchors the request's trace under this service's stream before
                            // dispatch, so every handler traces into a request stream that is
                            // already attached.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            // Dispatch is a chain of equals() tests, so the first matching branch
                            // wins and each request reaches one handler. A function registered in
                            // start() without a branch here falls through to the final else and
                            // gets an internal server error.
                            if (request.get().getFunction().equals(GET_NODES_STATUS_FUNCTION))
                            {
                                processGetNodesStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_NETWORK_CONTROLLERS_STATUS_FUNCTION))
                            {
                                processGetNetworkControllersStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_LDAP_CONNECTIONS_STATUS_FUNCTION))
                            {
                                processGetLdapConnectionsStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION))
                            {
                                // Refresh handlers return without completing the request when a
                                // backend is present; the answer comes later from
                                // processPendingLdapConnectionsStatusRefreshs, after this loop.
                                processRefreshLdapConnectionsStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_NUMVALRT_STATUS_FUNCTION))
                            {
                                processGetNumvalrtStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_RESTRT_STATUS_FUNCTION))
                            {
                                processGetRestrtStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_SIP_PROXY_STATUS_FUNCTION))
                            {
                                // The SIP proxy get function is served by
                                // processGetRequestRouterStatus, whose payload key is
                                // sipProxyStatus.
                                processGetRequestRouterStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(REFRESH_SIP_PROXY_STATUS_FUNCTION))
                            {
                                processRefreshRequestRouterStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_USRLDAP_STATUS_FUNCTION))
                            {
                                processGetUsrldapStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_USRDB_STATUS_FUNCTION))
                            {
                                processGetUsrdbStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_USRRT_STATUS_FUNCTION))
                            {
                                processGetUsrrtStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION))
                            {
                                processGetAzureActiveDirectoryStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION))
                            {
                                processRefreshAzureActiveDirectoryStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_SYSTEM_STATUS_FUNCTION))
                            {
                                // The system status handler differs only in wrapping the backend's
                                // single value in MonitorSystemStatus before storing it.
                                processGetSystemStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_LICENSES_STATUS_FUNCTION))
                            {
                                processGetLicensesStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_CERTIFICATES_STATUS_FUNCTION))
                            {
                                processGetCertificatesStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_CONDITIONS_STATUS_FUNCTION))
                            {
                                processGetConditionsStatus(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_CALL_HISTORY_DATABASE_STATE_FUNCTION))
                            {
                                // The three database-state handlers send the state's store as the
                                // whole payload, not nested under a key.
                                processGetCallHistoryDatabaseState(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_MESSAGE_HISTORY_DATABASE_STATE_FUNCTION))
                            {
                                processGetMessageHistoryDatabaseState(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_EVENTLOG_DATABASE_STATE_FUNCTION))
                            {
                                processGetEventlogDatabaseState(request.get());
                            }
                            else
                            {
                                // Only functions registered in start() should reach the queue.
                                // Anything else is traced as notable and answered with an internal
                                // server error rather than dropped.
                                isTrs.setNotable();
                                // The function is written into the service stream, not the
                                // request's stream, and the stream is marked notable so the case
                                // stands out.
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());

                                // Even this branch answers the request, so every present request
                                // polled in the loop is either completed or parked by one of the
                                // three refresh handlers.
                                request.get().completeWithInternalServerError();
                            }
                        }
                        finally
                        {
                            // Releases the polled optional on every path, including the empty poll
                            // that ends the loop and any exception thrown by a handler.
                            References.cleanup(request);
                        }
                    }

                    // Re-arms the queue's wake-up once the queue is drained. Without this,
                    // requests queued after this run would not start the task again. The first
                    // arming happens in start().
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());

                    // Pending refreshes are checked after the queue is drained, so refreshes
                    // queued during this run are checked in the same run. Any whose future already
                    // ended are completed at once.
                    processPendingLdapConnectionsStatusRefreshs();
                    processPendingAzureActiveDirectoryStatusRefreshs();
                    processPendingRequestRouterStatusRefreshs();
                }
            }

            /**
             * Each get handler follows the same pattern. First it checks permission, then it
             * resolves the selected backend, then it reads the status synchronously and completes
             * the request. A missing status gives an empty completion.
             */
            private void processGetNodesStatus(final RpcRequest request)
            {
                // run() only calls handlers with a present request, so this check guards against
                // other callers rather than the dispatch path.
                PbArguments.checkNotNull(request, "request");

                // The lookup may be empty. getPermissions accepts the optional, so an unknown user
                // still gets a permission set and is refused or allowed by the same rule.
                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                // The try opens right after the lookup, so the user optional is released on every
                // path out of the permission check, including a throw from getPermissions.
                try
                {
                    // Read inside the try, so if getPermissions or the comparisons below throw,
                    // finally still releases the user before the exception leaves the handler.
                    final var permissions = User.getPermissions(user);
                    // Access needs both user-interface access and monitoring mode of read or
                    // read-write. Any other monitoring value, or no UI access, is refused.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        // A refusal is traced on the request's own stream and marked notable,
                        // while the missing-backend case below is traced on the service stream
                        // isTrs.
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetNodesStatus", "User has no permission to get the nodes status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        // completeWithError answers the request with a no-permission error. The
                        // return then skips the backend lookup, but finally runs first and
                        // releases the user.
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Nodes\" status."));

                        return;
                    }
                }
                finally
                {
                    // The user is released in finally on both the refused and the allowed paths.
                    References.cleanup(user);
                }

                // The backend is resolved per request from the current selection, so a change of
                // selection applies to the next request. With no backend selected, the request is
                // answered with a conflict.
                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                // Declared final outside the try and assigned only inside it; the conflict path
                // returns before the assignment, so Java accepts reading it after the try, where
                // it is always assigned.
                final PbOptional<MonitorNodeStatusList> nodesStatus;
                try
                {
                    // getValue() is read on every request, and getBackend may return empty for it;
                    // the empty case is the only one answered with a conflict.
                    if (!backend.isPresent())
                    {
                        // No backend selected is a service-level condition, so it is traced on
                        // isTrs; the request itself is answered with a conflict rather than an
                        // error.
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetNodesStatus", "No backend selected.");
                        // completeWithConflict answers the request before return, and finally
                        // still releases the empty backend optional.
                        request.completeWithConflict();

                        return;
                    }

                    // The status is read synchronously while the backend reference is still held;
                    // only the resulting optional is used after the finally below.
                    nodesStatus = backend.get().anynodemonBackend().getNodeStatuses();
                }
                finally
                {
                    // The backend reference is released even on the conflict return. The status
                    // was already read out before this point.
                    References.cleanup(backend);
                }

                // Two successful outcomes are possible: a present status is sent under a key, and
                // an empty one completes with no payload.
                if (nodesStatus.isPresent())
                {
                    // A new builder is made for each request; the list's own store is nested under
                    // a single key, so the payload has exactly one entry.
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("nodesStatus", nodesStatus.get().store());

                    // build() freezes the builder into the payload; complete with a payload is the
                    // success path, and the request is not touched again after this.
                    request.complete(payloadBuilder.build());
                }
                else
                {
                    // An empty status is not an error; the request completes without a payload.
                    request.complete();
                }
            }

            /**
             * Same steps as processGetNodesStatus: permission check, backend lookup, synchronous
             * read, then completion. Here the backend call is getNetworkInterfaceStatuses and the
             * payload key is networkControllersStatus.
             */
            private void processGetNetworkControllersStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetNetworkControllersStatus", "User has no permission to get the network controllers status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Network Controllers\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorNetworkInterfaceStatusList> networkControllersStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetNetworkControllersStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    // The network interface statuses are what the network controllers function
                    // reports; the result type is MonitorNetworkInterfaceStatusList.
                    networkControllersStatus = backend.get().anynodemonBackend().getNetworkInterfaceStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (networkControllersStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("networkControllersStatus", networkControllersStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Synchronous LDAP read with the same permission and backend steps as the other get
             * handlers. It returns the backend's current LDAP status list and does not start a
             * refresh.
             */
            private void processGetLdapConnectionsStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetLdapConnectionsStatus", "User has no permission to get the LDAP connections status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"LDAP Connections\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorLdapStatusList> ldapConnectionsStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetLdapConnectionsStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    // getLdapStatuses returns what the backend already has; the refresh handler
                    // below calls refreshLdapStatuses instead and waits for a future.
                    ldapConnectionsStatus = backend.get().anynodemonBackend().getLdapStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (ldapConnectionsStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    // The payload key ldapConnectionsStatus is also used by the LDAP sweep, so a
                    // get answer and a refresh answer have the same shape.
                    payloadBuilder.setStore("ldapConnectionsStatus", ldapConnectionsStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same permission and backend checks as the get handlers, then it parks the request
             * instead of completing it. A refused user or a missing backend is still answered at
             * once; only the success path leaves the request open.
             */
            private void processRefreshLdapConnectionsStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    // Refresh uses the same read-level check as get; monitoring read access is
                    // enough to start a refresh.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processRefreshLdapConnectionsStatus", "User has no permission to refresh the LDAP connections status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to refresh the \"LDAP Connections\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processRefreshLdapConnectionsStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    // The refresh is asynchronous, so this request is not completed here. It is
                    // answered later by processPendingLdapConnectionsStatusRefreshs.
                    final var result = backend.get().anynodemonBackend().refreshLdapStatuses();

                    // The new entry retains the request, so the request stays alive after run()
                    // cleans up the polled optional in its finally block.
                    final var pendingReferesh = new PendingLdapConnectionsStatusRefresh(request, result);
                    try
                    {
                        // The end signal is attached before the entry joins the list, so the task
                        // runs again when the refresh ends and then finds the entry in the list.
                        pendingReferesh.getResult().addEndSignalable(isTask.asSignalable());

                        // If add throws, the finally below still drops the local reference, and
                        // the request is neither parked nor completed by this handler.
                        intLdapConnectionsStatusRefreshs.add(pendingReferesh);
                    }
                    finally
                    {
                        // Drops the local reference whether or not add succeeded. From here on,
                        // the entry is reached only through the list.
                        References.cleanup(pendingReferesh);
                    }
                }
                finally
                {
                    // The pending entry keeps the future, not the backend, so releasing the
                    // backend here leaves the later sweep with everything it needs.
                    References.cleanup(backend);
                }
            }

            /**
             * Same get pattern as the other status handlers; the backend call is
             * getNumvalrtStatuses and the list is stored under the numvalrtStatus key.
             */
            private void processGetNumvalrtStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetNumvalrtStatus", "User has no permission to get the numvalrt status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Numvalrt\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorNumvalrtStatusList> restrtStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetNumvalrtStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    restrtStatus = backend.get().anynodemonBackend().getNumvalrtStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (restrtStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("numvalrtStatus", restrtStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same get pattern; the backend call is getRestrtStatuses and the list is stored under
             * the restrtStatus key.
             */
            private void processGetRestrtStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetRestrtStatus", "User has no permission to get the restrt status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Restrt\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorRestrtStatusList> restrtStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetRestrtStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    restrtStatus = backend.get().anynodemonBackend().getRestrtStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (restrtStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("restrtStatus", restrtStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Serves the SIP proxy get function. It reads getSipProxyStatuses, whose result type
             * is MonitorRequestRouterStatusList, and stores the list under sipProxyStatus, the key
             * the request router sweep also uses.
             */
            private void processGetRequestRouterStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetRequestRouterStatus", "User has no permission to get the RequestRouter status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"RequestRouter\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorRequestRouterStatusList> sipProxyStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetSipProxyStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    // Synchronous read of the current list; the refresh handler below uses
                    // refreshSipProxyStatuses and a future instead.
                    sipProxyStatus = backend.get().anynodemonBackend().getSipProxyStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (sipProxyStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    // Keeping the key equal to the one in
                    // processPendingRequestRouterStatusRefreshs means a client reads get and
                    // refresh answers the same way.
                    payloadBuilder.setStore("sipProxyStatus", sipProxyStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Serves the SIP proxy refresh function with the same permission and backend checks as
             * the get handlers. On success the request is parked in intRequestRouterStatusRefreshs
             * and answered by processPendingRequestRouterStatusRefreshs.
             */
            private void processRefreshRequestRouterStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processRefreshRequestRouterStatus", "User has no permission to refresh the RequestRouter status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to refresh the \"RequestRouter\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processRefreshRequestRouterStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    // Asynchronous like the LDAP refresh; the request is answered later by
                    // processPendingRequestRouterStatusRefreshs.
                    final var result = backend.get().anynodemonBackend().refreshSipProxyStatuses();

                    // The entry retains the request, so releasing the polled optional in run()
                    // does not release the request while it waits.
                    final var pendingReferesh = new PendingRequestRouterStatusRefresh(request, result);
                    try
                    {
                        // The signal is attached before the entry is added, so the end of the
                        // refresh wakes the task.
                        pendingReferesh.getResult().addEndSignalable(isTask.asSignalable());

                        intRequestRouterStatusRefreshs.add(pendingReferesh);
                    }
                    finally
                    {
                        // The local reference is released on every path once the entry has been
                        // handed to the list.
                        References.cleanup(pendingReferesh);
                    }
                }
                finally
                {
                    References.cleanup(backend);
                }
            }

            /**
             * Same get pattern; the backend call is getUsrldapStatuses and the list goes under the
             * usrldapStatus key.
             */
            private void processGetUsrldapStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetUsrldapStatus", "User has no permission to get the usrldap status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Usrldap\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorUsrldapStatusList> usrldapStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetUsrldapStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    usrldapStatus = backend.get().anynodemonBackend().getUsrldapStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (usrldapStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("usrldapStatus", usrldapStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same get pattern; the backend call is getUsrdbStatuses and the list goes under the
             * usrdbStatus key.
             */
            private void processGetUsrdbStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetUsrdbStatus", "User has no permission to get the usrdb status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Usrdb\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorUsrdbStatusList> usrdbStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetUsrdbStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    usrdbStatus = backend.get().anynodemonBackend().getUsrdbStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (usrdbStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("usrdbStatus", usrdbStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same get pattern; the backend call is getUsrrtStatuses and the list goes under the
             * usrrtStatus key.
             */
            private void processGetUsrrtStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetUsrrtStatus", "User has no permission to get the usrrt status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Usrrt\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorUsrrtStatusList> usrrtStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetUsrrtStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    usrrtStatus = backend.get().anynodemonBackend().getUsrrtStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (usrrtStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("usrrtStatus", usrrtStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Synchronous Azure Active Directory read with the same permission and backend steps.
             * The result type AadStatusList comes from the monitor's aad_status package rather
             * than the anfe status package.
             */
            private void processGetAzureActiveDirectoryStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetAzureActiveDirectoryStatus", "User has no permission to get the Azure Active Directory status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Azure Active Directory\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<AadStatusList> azureActiveDirectoryStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetAzureActiveDirectoryStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    azureActiveDirectoryStatus = backend.get().anynodemonBackend().getAzureActiveDirectoryStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (azureActiveDirectoryStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    // The key azureActiveDirectoryStatus is shared with the Azure Active Directory
                    // sweep, so both answers have the same shape.
                    payloadBuilder.setStore("azureActiveDirectoryStatus", azureActiveDirectoryStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same checks as the get handlers; on success the request is parked with the future
             * from refreshAzureActiveDirectoryStatuses and answered by
             * processPendingAzureActiveDirectoryStatusRefreshs.
             */
            private void processRefreshAzureActiveDirectoryStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processRefreshAzureActiveDirectoryStatus", "User has no permission to refresh the Azure Active Directory status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to refresh the \"Azure Active Directory\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processRefreshAzureActiveDirectoryStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    // Asynchronous; the request is answered later by
                    // processPendingAzureActiveDirectoryStatusRefreshs.
                    final var result = backend.get().anynodemonBackend().refreshAzureActiveDirectoryStatuses();

                    // The entry retains the request, which keeps it alive after run() releases the
                    // polled optional.
                    final var pendingReferesh = new PendingAzureActiveDirectoryStatusRefresh(request, result);
                    try
                    {
                        // The signal is attached before the entry is added, so the end of the
                        // refresh wakes the task.
                        pendingReferesh.getResult().addEndSignalable(isTask.asSignalable());

                        intAzureActiveDirectoryStatusRefreshs.add(pendingReferesh);
                    }
                    finally
                    {
                        // The local reference is released on every path once the entry has been
                        // handed to the list.
                        References.cleanup(pendingReferesh);
                    }
                }
                finally
                {
                    References.cleanup(backend);
                }
            }

            /**
             * Same permission and backend steps as the other get handlers. The backend returns a
             * single SystemStatus rather than a list, and the payload key is systemsStatus.
             */
            private void processGetSystemStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetSystemStatus", "User has no permission to get the system status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Licenses in Use\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<SystemStatus> systemsStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetSystemStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    // Only the SystemStatus value is kept past the finally; the
                    // MonitorSystemStatus wrapper is built after the backend has been released.
                    systemsStatus = backend.get().anynodemonBackend().getSystemStatus();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (systemsStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    // The system status is wrapped in MonitorSystemStatus before it is stored,
                    // unlike the other statuses, which store their own list.
                    payloadBuilder.setStore("systemsStatus", MonitorSystemStatus.newInstance(systemsStatus.get()).store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same get pattern; the backend call is getLicenseStatuses and the list goes under the
             * licensesStatus key.
             */
            private void processGetLicensesStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetLicensesStatus", "User has no permission to get the licenses status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Licenses installed\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorLicenseStatusList> licensesStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetLicensesStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    licensesStatus = backend.get().anynodemonBackend().getLicenseStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (licensesStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("licensesStatus", licensesStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same get pattern; the backend call is getCertificateStatuses and the list goes under
             * the certificatesStatus key.
             */
            private void processGetCertificatesStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetCertificatesStatus", "User has no permission to get the certificates status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Certificates\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorCertificateStatusList> certificatesStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetCertificatesStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    certificatesStatus = backend.get().anynodemonBackend().getCertificateStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (certificatesStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("certificatesStatus", certificatesStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same get pattern; the backend call is getConditionStatuses, whose
             * ConditionStatusList comes from the monitor's status package, stored under the
             * conditionsStatus key.
             */
            private void processGetConditionsStatus(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetConditionsStatus", "User has no permission to get the conditions status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Conditions\" status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<ConditionStatusList> conditionsStatus;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetConditionsStatus", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    // The list is stored directly with its own store(), with no wrapper, like the
                    // Monitor list types.
                    conditionsStatus = backend.get().anynodemonBackend().getConditionStatuses();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (conditionsStatus.isPresent())
                {
                    final var payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setStore("conditionsStatus", conditionsStatus.get().store());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same permission and backend steps as the status getters; only the payload shape
             * differs, handled at the end.
             */
            private void processGetCallHistoryDatabaseState(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetCallHistoryDatabaseState", "User has no permission to get the call history database status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the call history database status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorDatabaseState> databaseState;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetCallHistoryDatabaseState", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    // Call history, message history and eventlog each have their own backend call
                    // but share the MonitorDatabaseState result type.
                    databaseState = backend.get().anynodemonBackend().getCallHistoryDatabaseState();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (databaseState.isPresent())
                {
                    // The database state is the whole payload here, not nested under a key as the
                    // status handlers do.
                    request.complete(databaseState.get().store());
                }
                else
                {
                    // An empty state still completes without a payload, as every other get handler
                    // does.
                    request.complete();
                }
            }

            /**
             * Same steps as processGetCallHistoryDatabaseState; the backend call is
             * getMessageHistoryDatabaseState.
             */
            private void processGetMessageHistoryDatabaseState(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetMessageHistoryDatabaseState", "User has no permission to get the message history database status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the message history database status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorDatabaseState> databaseState;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetMessageHistoryDatabaseState", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    databaseState = backend.get().anynodemonBackend().getMessageHistoryDatabaseState();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (databaseState.isPresent())
                {
                    // The database state is sent as the payload itself, the same as call history.
                    request.complete(databaseState.get().store());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Same steps as processGetCallHistoryDatabaseState; the backend call is
             * getEventlogDatabaseState.
             */
            private void processGetEventlogDatabaseState(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final var permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                        (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetEventlogDatabaseState", "User has no permission to get the eventlog database status. User: %s",
                                                        User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the eventlog database status."));

                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                final PbOptional<MonitorDatabaseState> databaseState;
                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetEventlogDatabaseState", "No backend selected.");
                        request.completeWithConflict();

                        return;
                    }

                    databaseState = backend.get().anynodemonBackend().getEventlogDatabaseState();
                }
                finally
                {
                    References.cleanup(backend);
                }

                if (databaseState.isPresent())
                {
                    // The database state is sent as the payload itself, the same as call history.
                    request.complete(databaseState.get().store());
                }
                else
                {
                    request.complete();
                }
            }

            /**
             * Called at the end of every run(), under Imp's monitor, after the queue is drained.
             * Example: with three entries where only the second has ended, the loop skips the
             * first, completes and removes the second, and skips the third, leaving two entries
             * for a later run.
             */
            private void processPendingLdapConnectionsStatusRefreshs()
            {
                // Walks the pending LDAP refreshes each time the task runs. An entry whose future
                // has not ended stays in the list. Its end signal, registered when the refresh was
                // queued, runs the task again later so the entry is checked once more.
                for (final var it = intLdapConnectionsStatusRefreshs.iterator(); it.hasNext(); /* no action */)
                {
                    // Removal during this loop goes only through it.remove(), never directly
                    // through the list, so the iteration stays consistent.
                    final var pendingRefresh = it.next();

                    // The list is checked on every task run, including runs caused only by new
                    // requests, so unfinished entries must be skipped here rather than assumed
                    // ended.
                    if (!pendingRefresh.getResult().isEnd())
                    {
                        continue;
                    }

                    // The outer try exists only for its finally; the inner try below catches
                    // failures of get() alone, so a throw from complete() still leaves the entry
                    // removed.
                    try
                    {
                        // Starts empty so that, if get() throws, the request falls through to the
                        // plain complete() below.
                        PbOptional<MonitorLdapStatusList> ldapConnectionsStatus = PbOptional.empty();
                        try
                        {
                            // get() may throw once the future has ended with a failure. The
                            // failure is traced and the request is still answered, with an empty
                            // completion rather than an error, so the client never waits forever.
                            ldapConnectionsStatus = PbOptional.of(pendingRefresh.getResult().get());
                        }
                        catch (final Exception ex)
                        {
                            isTrs.setNotable();
                            // The failure is written to isTrs with the exception, not to the
                            // request's stream, and the stream is marked notable.
                            isTrs.appendBuffer(getClass(), "processPendingLdapConnectionsStatusRefreshes", "Refreshing LDAP status failed.", ex, false);
                        }

                        if (ldapConnectionsStatus.isPresent())
                        {
                            final var payloadBuilder = PbStore.Builder.newInstance();

                            payloadBuilder.setStore("ldapConnectionsStatus", ldapConnectionsStatus.get().store());

                            // The payload key matches processGetLdapConnectionsStatus, so a
                            // refresh answer has the same shape as a get answer.
                            pendingRefresh.getRequest().complete(payloadBuilder.build());
                        }
                        else
                        {
                            // Reached when get() threw; the caller then gets an empty completion
                            // instead of an error.
                            pendingRefresh.getRequest().complete();
                        }
                    }
                    finally
                    {
                        // Removal sits in finally so an ended entry leaves the list even if
                        // completing the request throws. Otherwise the same request would be
                        // completed again on the next run.
                        it.remove();
                    }
                }
            }

            /**
             * Same sweep as the LDAP one, for Azure Active Directory entries. The payload key
             * matches processGetAzureActiveDirectoryStatus, and it also runs at the end of every
             * run() under Imp's monitor.
             */
            private void processPendingAzureActiveDirectoryStatusRefreshs()
            {
                for (final var it = intAzureActiveDirectoryStatusRefreshs.iterator(); it.hasNext(); /* no action */)
                {
                    final var pendingRefresh = it.next();

                    // Same rule as the LDAP list: only ended futures are handled, and the rest
                    // wait for their end signal.
                    if (!pendingRefresh.getResult().isEnd())
                    {
                        continue;
                    }

                    try
                    {
                        // Empty by default, so a failed get() leads to a completion without
                        // payload below.
                        PbOptional<AadStatusList> azureActiveDirectoryStatus = PbOptional.empty();
                        try
                        {
                            // A failed refresh is traced and answered with an empty completion,
                            // the same as a missing status.
                            azureActiveDirectoryStatus = PbOptional.of(pendingRefresh.getResult().get());
                        }
                        catch (final Exception ex)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), "processPendingAzureActiveDirectoryStatusRefreshes", "Refreshing Azure Active Durectory status failed.", ex, false);
                        }

                        if (azureActiveDirectoryStatus.isPresent())
                        {
                            final var payloadBuilder = PbStore.Builder.newInstance();

                            // Same key as the synchronous Azure Active Directory get.
                            payloadBuilder.setStore("azureActiveDirectoryStatus", azureActiveDirectoryStatus.get().store());

                            pendingRefresh.getRequest().complete(payloadBuilder.build());
                        }
                        else
                        {
                            pendingRefresh.getRequest().complete();
                        }
                    }
                    finally
                    {
                        // The entry is removed in every case so an ended future is handled exactly
                        // once.
                        it.remove();
                    }
                }
            }

            /**
             * Same sweep for request router entries parked by the SIP proxy refresh function; the
             * payload key sipProxyStatus matches processGetRequestRouterStatus.
             */
            private void processPendingRequestRouterStatusRefreshs()
            {
                for (final var it = intRequestRouterStatusRefreshs.iterator(); it.hasNext(); /* no action */)
                {
                    final var pendingRefresh = it.next();

                    // Same rule as the other pending lists: only ended futures are handled here.
                    if (!pendingRefresh.getResult().isEnd())
                    {
                        continue;
                    }

                    try
                    {
                        // Empty by default, so a failed get() leads to a completion without
                        // payload below.
                        PbOptional<MonitorRequestRouterStatusList> sipProxyStatus = PbOptional.empty();
                        try
                        {
                            // A failed refresh ends in an empty completion, not an error response.
                            sipProxyStatus = PbOptional.of(pendingRefresh.getResult().get());
                        }
                        catch (final Exception ex)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), "processPendingSipProxyStatusRefreshes", "Refreshing Request Router status failed.", ex, false);
                        }

                        if (sipProxyStatus.isPresent())
                        {
                            final var payloadBuilder = PbStore.Builder.newInstance();

                            // Same key as the synchronous SIP proxy get answer.
                            payloadBuilder.setStore("sipProxyStatus", sipProxyStatus.get().store());

                            pendingRefresh.getRequest().complete(payloadBuilder.build());
                        }
                        else
                        {
                            pendingRefresh.getRequest().complete();
                        }
                    }
                    finally
                    {
                        // The entry is always removed, so a request is never completed twice.
                        it.remove();
                    }
                }
            }
        }

        /**
         * Pairs a waiting request with its refresh future until the task completes it. The request
         * is retained and released in onRelease; the future is held as given.
         */
        private static final class PendingLdapConnectionsStatusRefresh extends BaseReferenceCountedObject
        {
            /**
             * Separate sort for LDAP pending entries, apart from the other two pending-entry
             * classes.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, PendingLdapConnectionsStatusRefresh.class);

            /**
             * Both fields are final and set once. The future is stored as given, while the request
             * is retained, so only the request is released in onRelease.
             */
            private final PbFutureResult<MonitorLdapStatusList, MonitorBackendException> fixResult;
            private final RpcRequest fixRequest;

            /**
             * Created only by processRefreshLdapConnectionsStatus, under Imp's monitor, right
             * after the backend returns the future.
             */
            public PendingLdapConnectionsStatusRefresh(final RpcRequest request,
                                                       final PbFutureResult<MonitorLdapStatusList, MonitorBackendException> result)
            {
                super(SORT);

                // Retaining the request lets the entry outlive the polled optional that run()
                // cleans up in its finally block; onRelease balances this retain.
                fixRequest = References.retain(request);
                // The future is not retained here, so onRelease does not clean it up.
                fixResult = result;
            }

            /**
             * Throws once the entry is released, so an entry must not be used after it leaves the
             * list.
             */
            public PbFutureResult<MonitorLdapStatusList, MonitorBackendException> getResult()
            {
                // The monitor here is the entry's own, not Imp's. The sweep and onRelease already
                // hold Imp's monitor when they call this, so locks are taken Imp first, then
                // entry.
                synchronized (isMonitor)
                {
                    checkReleased();

                    return fixResult;
                }
            }

            /**
             * Same released check as getResult; the sweep calls it before it.remove(), while the
             * list still holds the entry.
             */
            public RpcRequest getRequest()
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    return fixRequest;
                }
            }

            /**
             * Releases only the request, matching the constructor, which retained the request but
             * not the future.
             */
            @Override
            protected void onRelease()
            {
                References.cleanup(fixRequest);
            }
        }

        /**
         * Same pairing for Azure Active Directory refreshes; only the request is retained.
         */
        private static final class PendingAzureActiveDirectoryStatusRefresh extends BaseReferenceCountedObject
        {
            /**
             * Separate sort for Azure Active Directory pending entries.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, PendingAzureActiveDirectoryStatusRefresh.class);

            private final PbFutureResult<AadStatusList, MonitorBackendException> fixResult;
            private final RpcRequest fixRequest;

            /**
             * Created only by processRefreshAzureActiveDirectoryStatus, under Imp's monitor.
             */
            public PendingAzureActiveDirectoryStatusRefresh(final RpcRequest request,
                                                            final PbFutureResult<AadStatusList, MonitorBackendException> result)
            {
                super(SORT);

                // Retained so the request outlives run()'s cleanup of the polled optional;
                // released in onRelease.
                fixRequest = References.retain(request);
                fixResult = result;
            }

            public PbFutureResult<AadStatusList, MonitorBackendException> getResult()
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    return fixResult;
                }
            }

            public RpcRequest getRequest()
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    return fixRequest;
                }
            }

            /**
             * Releases only the request, since the future was stored without a retain.
             */
            @Override
            protected void onRelease()
            {
                References.cleanup(fixRequest);
            }
        }

        /**
         * Same pairing for the request router refresh started by the SIP proxy refresh function.
         */
        private static final class PendingRequestRouterStatusRefresh extends BaseReferenceCountedObject
        {
            /**
             * Separate sort for request router pending entries.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, PendingRequestRouterStatusRefresh.class);

            private final PbFutureResult<MonitorRequestRouterStatusList, MonitorBackendException> fixResult;
            private final RpcRequest fixRequest;

            /**
             * Created only by processRefreshRequestRouterStatus, under Imp's monitor.
             */
            public PendingRequestRouterStatusRefresh(final RpcRequest request,
                                                     final PbFutureResult<MonitorRequestRouterStatusList, MonitorBackendException> result)
            {
                super(SORT);

                // Retained so the request survives until the request router sweep completes it;
                // released in onRelease.
                fixRequest = References.retain(request);
                fixResult = result;
            }

            public PbFutureResult<MonitorRequestRouterStatusList, MonitorBackendException> getResult()
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    return fixResult;
                }
            }

            public RpcRequest getRequest()
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    return fixRequest;
                }
            }

            /**
             * Releases only the retained request; the future field is left as the constructor
             * stored it.
             */
            @Override
            protected void onRelease()
            {
                References.cleanup(fixRequest);
            }
        }
    }
}
