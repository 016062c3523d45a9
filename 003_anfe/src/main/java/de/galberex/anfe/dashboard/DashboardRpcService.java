/*
 * Serves monitoring status of the selected backend to RPC clients through seventeen RPC functions,
 * each gated by the caller's permissions. The outer class is a reference-counted handle around
 * Imp, which registers every function on one request queue. A Task running TaskFunc.run drains
 * that queue under Imp's monitor and sends each request to a handler that checks the user,
 * resolves the backend, reads one status and completes the request. The two refresh functions park
 * the request with the backend's future in a pending list and complete it in a later pass once the
 * future ends. Releasing the handle halts the task before Imp unregisters everything.
 */
package de.galberex.anfe.dashboard;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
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
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
import de.galberex.anfe.monitor.status.MonitorSystemStatus;
import de.galberex.anfe.monitor.status.MonitorUsrdbStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatusList;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Duration;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Store;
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
import java.util.Iterator;

/**
 * de.galberex.anfe.dashboard.DashboardRpcService
 * INSTANCE PUBLIC FINAL CLASS
 * Service, for RPC clients, to retrieve information to display on the dashboard.
 */
public final class DashboardRpcService extends BaseReferenceCountedObject {

    //{{{ SORT

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DashboardRpcService.class);
    //}}}

    //{{{ RPC_FUNCTIONS

    public static final ImmutableMap<RpcFunction, Defaultable<Duration>> RPC_FUNCTIONS;

    /**
     * Every function constant below appears in four places that must stay in step: the
     * RPC_FUNCTIONS static block, Imp.start() which registers it, Imp.onRelease() which removes
     * it, and the dispatch chain in TaskFunc.run(). A constant that is registered but not
     * dispatched reaches the final else branch in run() and is answered with an internal server
     * error.
     */
    private static final RpcFunction GET_NODES_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_NODES_STATUS");

    /**
     * Dispatched to processGetNetworkControllersStatus, which reads the backend's network
     * interface statuses and returns them under the key "networkControllersStatus".
     */
    private static final RpcFunction GET_NETWORK_CONTROLLERS_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_NETWORK_CONTROLLERS_STATUS");

    /**
     * Answered at once from the LDAP status list the backend holds now.
     * REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION differs: it asks the backend to re-check and
     * answers only when that finishes.
     */
    private static final RpcFunction GET_LDAP_CONNECTIONS_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_LDAP_CONNECTIONS_STATUS");

    /**
     * The only LDAP function whose request outlives the run() pass that received it. The request
     * is held in a PendingLdapConnectionsStatusRefresh until the backend's future ends.
     */
    private static final RpcFunction REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_REFRESH_LDAP_CONNECTIONS_STATUS");

    /**
     * Handled by processGetNumvalrtStatus; the reply key is "numvalrtStatus".
     */
    private static final RpcFunction GET_NUMVALRT_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_NUMVALRT_STATUS");

    /**
     * Handled by processGetRestrtStatus; the reply key is "restrtStatus".
     */
    private static final RpcFunction GET_RESTRT_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_RESTRT_STATUS");

    /**
     * Handled by processGetUsrldapStatus; the reply key is "usrldapStatus".
     */
    private static final RpcFunction GET_USRLDAP_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_USRLDAP_STATUS");

    /**
     * Handled by processGetUsrdbStatus; the reply key is "usrdbStatus".
     */
    private static final RpcFunction GET_USRDB_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USRDB_STATUS");

    /**
     * Handled by processGetUsrrtStatus; the reply key is "usrrtStatus".
     */
    private static final RpcFunction GET_USRRT_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USRRT_STATUS");

    /**
     * A synchronous read of the AadStatusList the backend holds, returned under
     * "azureActiveDirectoryStatus".
     */
    private static final RpcFunction GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_AZURE_ACTIVE_DIRECTORY_STATUS");

    /**
     * Asynchronous counterpart of the function above. Its reply uses the same
     * "azureActiveDirectoryStatus" key, so a client can read both answers the same way.
     */
    private static final RpcFunction REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS");

    /**
     * The backend's SystemStatus is wrapped in MonitorSystemStatus before it is stored, while the
     * other status lists supply their own store(). The key is "systemsStatus".
     */
    private static final RpcFunction GET_SYSTEM_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_SYSTEM_STATUS");

    /**
     * Handled by processGetLicensesStatus; the reply key is "licensesStatus".
     */
    private static final RpcFunction GET_LICENSES_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_LICENSES_STATUS");

    /**
     * Handled by processGetCertificatesStatus; the reply key is "certificatesStatus".
     */
    private static final RpcFunction GET_CERTIFICATES_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_CERTIFICATES_STATUS");

    /**
     * Handled by processGetConditionsStatus; the reply key is "conditionsStatus", and the list
     * type comes from the anynodemon status package, not from anfe.monitor.
     */
    private static final RpcFunction GET_CONDITIONS_STATUS_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_CONDITIONS_STATUS");

    /**
     * Unlike the status functions, the reply is the database state's own store, not a store that
     * wraps it under a key.
     */
    private static final RpcFunction GET_CALL_HISTORY_DATABASE_STATE_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_CALL_HISTORY_DATABASE_STATE");

    /**
     * Same reply shape as the call history database state: the state's store is the whole payload.
     */
    private static final RpcFunction GET_EVENTLOG_DATABASE_STATE_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_GET_EVENTLOG_DATABASE_STATE");
    //}}}

    //{{{ Static newInstance()

    public static DashboardRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement, final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        // Overload with no trace anchor. It passes Optional.empty(), so Imp's constructor leaves
        // its trace stream unanchored, and completeAnchor() can anchor it later.
        return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                Optional.empty());
    }

    public static DashboardRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement, final BackendsService backendsService,
            final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
        // Wraps the given factory in Optional.of. Imp's constructor then anchors its trace stream
        // with it before retaining any dependency.
        return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                Optional.of(anchorFactory));
    }

    public static DashboardRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement, final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final Optional<TraceAnchorFactory> anchorFactory) {
        // All three overloads end here. Imp.newInstance also calls start(), so every function is
        // registered and routed to the queue by the time this returns.
        return new DashboardRpcService(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                anchorFactory);
    }
    //}}}

    //{{{ Constructors
    // -------------------------------------------------------------------------

    private DashboardRpcService(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement, final BackendsService backendsService,
            final BackendSelectionService backendSelectionService, final Optional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // The outer object keeps the only Imp reference it creates and gives it back in
        // onRelease(). All state and locking behind the RPC functions live in Imp.
        this.imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                anchorFactory);
    }
    //}}}

    //{{{ completeAnchor()

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Locks the outer object's monitor, so completeAnchor cannot overlap with the release of
        // this handle, and checks the release state before Imp is touched.
        synchronized (isMonitor) {
            checkReleased();

            // Imp repeats the null check and takes its own monitor, so this call holds both locks,
            // the outer one first.
            this.imp.completeAnchor(anchorFactory);
        }
    }
    //}}}

    //{{{ onRelease()

    @Override
    protected void onRelease() {
        // Order matters here. Imp.halt() calls checkReleased on Imp itself, so it must run while
        // this handle still holds its Imp reference. Halting first also stops the task before
        // Imp's onRelease unregisters the functions and drops the queue.
        this.imp.halt();

        // Returns the reference obtained from Imp.newInstance. When Imp's onRelease runs, it
        // removes all seventeen functions and releases the retained services.
        References.cleanup(this.imp);
    }
    //}}}

    //{{{ fix

    private final Imp imp;
    //}}}

    //{{{ RPC_FUNCTIONS <clinit>

    static {
        // Runs after the function constants are assigned, because static initializers execute in
        // source order. If it moved above their declarations, the map would receive null keys and
        // ImmutableMap.copyOf would throw.
        final HashMap<RpcFunction, Defaultable<Duration>> rpcFunctionsBuilder = new HashMap<>();

        // Every entry uses Defaultable.getDefault(), so no function here carries a duration of its
        // own.
        rpcFunctionsBuilder.put(GET_NODES_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_NETWORK_CONTROLLERS_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_LDAP_CONNECTIONS_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_NUMVALRT_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_RESTRT_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_USRLDAP_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_USRDB_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_USRRT_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_SYSTEM_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_LICENSES_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_CERTIFICATES_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_CONDITIONS_STATUS_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_CALL_HISTORY_DATABASE_STATE_FUNCTION, Defaultable.getDefault());

        rpcFunctionsBuilder.put(GET_EVENTLOG_DATABASE_STATE_FUNCTION, Defaultable.getDefault());

        // copyOf freezes the set, so code reading the public RPC_FUNCTIONS cannot change it. The
        // map's iteration order carries no meaning, because the builder is a HashMap.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }
    //}}}

    //{{{ Imp
    // -------------------------------------------------------------------------

    static final class Imp extends BaseReferenceCountedObject {

        //{{{ SORT

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
        //}}}

        //{{{ newInstance()

        public static Imp newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement, final BackendsService backendsService,
                final BackendSelectionService backendSelectionService,
                final Optional<TraceAnchorFactory> anchorFactory) {
            // Construction and start are split. The constructor only checks arguments, anchors the
            // trace and retains dependencies, and start() publishes the functions. The constructor
            // is private, so code outside this file always gets a started Imp from here.
            final Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                    anchorFactory);

            // start() runs only after the constructor has set every final field, so the registrar
            // and task see a fully built Imp.
            instance.start();

            return instance;
        }
        //}}}

        //{{{ completeAnchor()
        // ---------------------------------------------------------------------

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            // The null check comes before the lock, so a bad argument fails without touching
            // isMonitor.
            Arguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                // Anchors Imp's trace stream with the given factory, the same step the constructor
                // performs when it receives a factory.
                anchorFactory.createAndComplete(this.isTrs);
            }
        }
        //}}}

        //{{{ halt()

        //------------------------------------------------------------------------

        public void halt() {
            // Runs under isMonitor, the same lock that TaskFunc.run holds for a whole pass, so
            // halting cannot interleave with a pass that is already processing requests.
            synchronized (isMonitor) {
                checkReleased();

                // Only stops the task. The registrations on the registrar and the pending
                // refreshes stay in place until onRelease.
                this.isTask.halt();

                this.isTrs.append(getClass(), "halt", "Task halt.");
            }
        }
        //}}}

        //{{{ onRelease()
        //------------------------------------------------------------------------

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                // The release is traced first. isTrs is the last thing cleaned up below, so the
                // stream is still held here.
                this.isTrs.append(getClass(), "onRelease", "Release");

                // Unregisters the seventeen functions in the same order start() added them, so the
                // registrar stops routing requests into intRequestQueue before that queue is
                // cleaned up further down.
                this.fixRpcFunctionRegistrar.removeFunction(GET_NODES_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_NETWORK_CONTROLLERS_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_LDAP_CONNECTIONS_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_NUMVALRT_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_RESTRT_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_USRLDAP_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_USRDB_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_USRRT_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_SYSTEM_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_LICENSES_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_CERTIFICATES_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_CONDITIONS_STATUS_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_CALL_HISTORY_DATABASE_STATE_FUNCTION);

                this.fixRpcFunctionRegistrar.removeFunction(GET_EVENTLOG_DATABASE_STATE_FUNCTION);

                // Removes the task's signalable from each refresh future still in the list. This
                // undoes the addEndSignalable call made when the refresh was started, so a future
                // that ends later no longer reaches this task.
                for (PendingLdapConnectionsStatusRefresh pendingRefresh : this.intLdapConnectionsStatusRefreshs) {
                    pendingRefresh.getResult().removeEndSignalable(this.isTask.asSignalable());
                }

                // Same detachment for the pending AAD refreshes.
                for (PendingAzureActiveDirectoryStatusRefresh pendingRefresh : this.intAzureActiveDirectoryStatusRefreshs) {
                    pendingRefresh.getResult().removeEndSignalable(this.isTask.asSignalable());
                }

                // Releases the four services retained in the constructor, in the order they were
                // retained.
                References.cleanup(this.fixRpcFunctionRegistrar);

                References.cleanup(this.fixUserManagement);

                References.cleanup(this.fixBackendsService);

                References.cleanup(this.fixBackendSelectionService);

                // The queue and the two pending lists, with the records they hold, are released
                // only after the functions are unregistered and the signalables detached.
                References.cleanup(this.intRequestQueue);

                References.cleanup(this.intLdapConnectionsStatusRefreshs);

                References.cleanup(this.intAzureActiveDirectoryStatusRefreshs);

                // The trace stream goes last, so every step above can still write to it.
                References.cleanup(this.isTrs);
            }
        }
        //}}}

        //{{{ start()
        // -------------------------------------------------------------------------

        private void start() {
            // Gives the task its closure before anything is registered, so the task is set up by
            // the time the queue can receive a request.
            this.isTask.setClosure(this);

            // All seventeen functions share intRequestQueue, and run() tells them apart only by
            // request.getFunction().
            this.fixRpcFunctionRegistrar.addFunction(GET_NODES_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_NETWORK_CONTROLLERS_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_LDAP_CONNECTIONS_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_NUMVALRT_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_RESTRT_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_USRLDAP_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_USRDB_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_USRRT_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION,
                    this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_SYSTEM_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_LICENSES_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_CERTIFICATES_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_CONDITIONS_STATUS_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_CALL_HISTORY_DATABASE_STATE_FUNCTION, this.intRequestQueue);

            this.fixRpcFunctionRegistrar.addFunction(GET_EVENTLOG_DATABASE_STATE_FUNCTION, this.intRequestQueue);

            // Registered last, after every function is live. run() registers the alertable again
            // after each drain of the queue.
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }
        //}}}

        //{{{ Constructors
        // -------------------------------------------------------------------------

        private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
                final BackendsService backendsService, final BackendSelectionService backendSelectionService,
                final Optional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            // Every argument is checked before anything is anchored or retained, so a null
            // argument leaves no retained reference behind.
            Arguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");

            Arguments.checkNotNull(userManagement, "userManagement");

            Arguments.checkNotNull(backendsService, "backendsService");

            Arguments.checkNotNull(backendSelectionService, "backendSelectionService");

            // The Optional itself must be non-null. An empty Optional is the normal case with no
            // anchor.
            Arguments.checkNotNull(anchorFactory, "anchorFactory");

            // isTrs is already set here, because field initializers run after super(SORT) and
            // before this body, so the stream exists when it is anchored.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }

            // Each service is retained here and released in onRelease. Imp holds these references
            // for its whole life.
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);

            this.fixUserManagement = References.retain(userManagement);

            this.fixBackendsService = References.retain(backendsService);

            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }
        //}}}

        //{{{ fix

        //------------------------------------------------------------------------

        private final TraceStream isTrs = Trace.newStream(DashboardRpcService.class);

        /**
         * TaskFunc is an inner class, so the task's function reaches this Imp's queue, services
         * and monitor through Imp.this.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * Set once in the constructor. start() and onRelease() use it to add and remove the same
         * seventeen functions.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

        /**
         * Consulted on every request to turn request.initiatingUser() into the User whose
         * permissions gate the call.
         */
        private final UserManagement fixUserManagement;

        /**
         * Turns the selection read from fixBackendSelectionService into a Backend, once per
         * request.
         */
        private final BackendsService fixBackendsService;

        /**
         * Read through getValue_2() on every request, so each request goes to whichever backend is
         * selected when it is processed, not when it arrived.
         */
        private final BackendSelectionService fixBackendSelectionService;
        //}}}

        //{{{ int

        //------------------------------------------------------------------------

        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

        /**
         * Refreshes whose request is parked until the backend's future ends.
         * processRefreshLdapConnectionsStatus adds to it,
         * processPendingLdapConnectionsStatusRefreshes removes from it, and both run only under
         * isMonitor.
         */
        private final ReferenceCountedObjectList.Builder<PendingLdapConnectionsStatusRefresh> intLdapConnectionsStatusRefreshs = ReferenceCountedObjectList.Builder
                .newInstance();

        /**
         * The AAD counterpart of the list above. processRefreshAzureActiveDirectoryStatus fills it
         * and processPendingAzureActiveDirectoryStatusRefreshes drains it.
         */
        private final ReferenceCountedObjectList.Builder<PendingAzureActiveDirectoryStatusRefresh> intAzureActiveDirectoryStatusRefreshs = ReferenceCountedObjectList.Builder
                .newInstance();
        //}}}

        //{{{ TaskFunc

        private final class TaskFunc implements Task.TaskFunction {

            //{{{ run()

            @Override
            public void run(final Task task) {
                // One pass holds Imp's monitor throughout, so request handling, the pending lists,
                // halt() and onRelease() never run at the same time.
                synchronized (isMonitor) {
                    // A pass that starts after Imp is released goes through checkReleased before
                    // it touches the queue or either pending list.
                    checkReleased();

                    // Drains every request available now. The loop ends only at the break below,
                    // when poll returns an empty Optional.
                    while (true) {
                        final Optional<RpcRequest> request = Imp.this.intRequestQueue.poll();

                        // The break is inside the try, so the finally also runs for the empty
                        // Optional and cleanup is called on it too.
                        try {
                            if (!request.isPresent()) {
                                break;
                            }

                            // Each request's trace is anchored as a child of Imp's trace stream
                            // before dispatch, so anything a handler writes to
                            // request.traceStream() hangs under this service.
                            request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());

                            // Dispatch compares the function with each constant in turn. For
                            // example, an ANYNODEFE_GET_USRDB_STATUS request fails seven
                            // comparisons and matches the eighth, reaching processGetUsrdbStatus.
                            if (request.get().getFunction().equals(GET_NODES_STATUS_FUNCTION)) {
                                processGetNodesStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_NETWORK_CONTROLLERS_STATUS_FUNCTION)) {
                                processGetNetworkControllersStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_LDAP_CONNECTIONS_STATUS_FUNCTION)) {
                                processGetLdapConnectionsStatus(request.get());

                            } else if (request.get().getFunction().equals(REFRESH_LDAP_CONNECTIONS_STATUS_FUNCTION)) {
                                processRefreshLdapConnectionsStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_NUMVALRT_STATUS_FUNCTION)) {
                                processGetNumvalrtStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_RESTRT_STATUS_FUNCTION)) {
                                processGetRestrtStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_USRLDAP_STATUS_FUNCTION)) {
                                processGetUsrldapStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_USRDB_STATUS_FUNCTION)) {
                                processGetUsrdbStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_USRRT_STATUS_FUNCTION)) {
                                processGetUsrrtStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION)) {
                                processGetAzureActiveDirectoryStatus(request.get());

                            } else if (request.get().getFunction().equals(REFRESH_AZURE_ACTIVE_DIRECTORY_STATUS_FUNCTION)) {
                                processRefreshAzureActiveDirectoryStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_SYSTEM_STATUS_FUNCTION)) {
                                processGetSystemStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_LICENSES_STATUS_FUNCTION)) {
                                processGetLicensesStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_CERTIFICATES_STATUS_FUNCTION)) {
                                processGetCertificatesStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_CONDITIONS_STATUS_FUNCTION)) {
                                processGetConditionsStatus(request.get());

                            } else if (request.get().getFunction().equals(GET_CALL_HISTORY_DATABASE_STATE_FUNCTION)) {
                                processGetCallHistoryDatabaseState(request.get());

                            } else if (request.get().getFunction().equals(GET_EVENTLOG_DATABASE_STATE_FUNCTION)) {
                                processGetEventlogDatabaseState(request.get());

                            } else {
                                // Only a function delivered to this queue but missing from the
                                // chain above reaches this branch. The request is still completed,
                                // with an internal server error, so the client gets an answer.
                                Imp.this.isTrs.setNotable();
                                Imp.this.isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",
                                        request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }

                        } finally {
                            // Drops run()'s reference to the request on every path. A refresh
                            // handler that parks the request has already retained it through its
                            // pending record, so the parked request outlives this cleanup.
                            References.cleanup(request);
                        }
                    }

                    // Registers the task's alertable again once the queue is empty, as start() did
                    // at first, so later requests can wake the task.
                    Imp.this.intRequestQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());

                    // Runs after the queue is drained, so a refresh whose future has already
                    // ended, even one started in this same pass, is completed without waiting for
                    // another signal.
                    processPendingLdapConnectionsStatusRefreshes();

                    // Same for AAD refreshes. Both lists are checked on every pass, whatever woke
                    // the task.
                    processPendingAzureActiveDirectoryStatusRefreshes();
                }
            }
            //}}}

            //{{{ processGetNodesStatus()

            // -------------------------------------------------------------------------

            private void processGetNodesStatus(final RpcRequest request) {
                // This is the pattern every synchronous handler below follows: a permission gate,
                // then the selected backend, then one status read, then completion with or without
                // a payload.
                Arguments.checkNotNull(request, "request");

                // The user is looked up anew for each request, so the gate uses the user
                // management state at processing time.
                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    // Permissions come from User.getPermissions, given the Optional exactly as the
                    // lookup returned it, present or empty.
                    final Permissions permissions = User.getPermissions(user);

                    // Passes only when the user interface privilege is ACCESS and the monitoring
                    // mode is READ_ACCESS or READ_WRITE_ACCESS. For example, ACCESS with
                    // READ_WRITE_ACCESS is allowed, while ACCESS with any other monitoring mode,
                    // or any monitoring mode without ACCESS, is refused.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        // The refusal is traced on the request's own stream and marked notable,
                        // with the user's trace display name.
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetNodesStatus",
                                "User has no permission to get the nodes status. User: %s", User.getDisplayNameTrs(user));
                        // Completes with AnynodefeNoPermissionRpcException naming the nodes
                        // status. The backend is never consulted on this path.
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Nodes\" status."));
                        // Returning inside the try still runs the finally, so the user reference
                        // is released on both paths.
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                // The backend is resolved only after the permission check, so a refused caller
                // causes no backend lookup.
                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                // Declared outside the try so the value is still available after the backend
                // reference is released.
                final Optional<MonitorNodeStatusList> nodesStatus;

                try {
                    // With no backend for the current selection, the request completes with a
                    // conflict. Unlike a refusal, this case is traced on Imp's stream, not the
                    // request's.
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetNodesStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // The only backend call, made while the backend reference is still held.
                    nodesStatus = backend.get().anynodemonBackend().getNodeStatuses();

                } finally {
                    // Released before the reply is built, so only the returned status list is used
                    // afterwards.
                    References.cleanup(backend);
                }

                // An empty result still completes the request, but without a payload. A present
                // one is sent as a Store whose single entry "nodesStatus" holds the list's store.
                if (nodesStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("nodesStatus", nodesStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetNetworkControllersStatus()

            //-----------------------------------------------------------------------

            private void processGetNetworkControllersStatus(final RpcRequest request) {
                // Same shape as processGetNodesStatus. Only the backend call, the payload key and
                // the messages differ.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    // The same read-level gate applies: user interface ACCESS together with read
                    // or read-write monitoring mode.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetNetworkControllersStatus",
                                "User has no permission to get the network controllers status. User: %s",
                                User.getDisplayNameTrs(user));
                        // The refusal names the network controllers status, and processing stops
                        // there.
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Network Controllers\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorNetworkInterfaceStatusList> networkControllersStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetNetworkControllersStatus",
                                "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // The RPC named for network controllers is answered with the backend's network
                    // interface statuses.
                    networkControllersStatus = backend.get().anynodemonBackend().getNetworkInterfaceStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // A present list goes out under "networkControllersStatus". An empty one gives a
                // reply without a payload.
                if (networkControllersStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("networkControllersStatus", networkControllersStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetLdapConnectionsStatus()

            //-----------------------------------------------------------------------

            private void processGetLdapConnectionsStatus(final RpcRequest request) {
                // A synchronous LDAP read. It answers from the LDAP status list the backend holds
                // now and does not ask it to refresh.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    // This gate is the same one the LDAP refresh function uses, so any caller that
                    // may read the status may also trigger a refresh.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetLdapConnectionsStatus",
                                "User has no permission to get the LDAP connections status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"LDAP Connections\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorLdapStatusList> ldapConnectionsStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetLdapConnectionsStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getLdapStatuses returns an Optional. An empty one leads to a completion
                    // without a payload at the end.
                    ldapConnectionsStatus = backend.get().anynodemonBackend().getLdapStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // Uses the same key, "ldapConnectionsStatus", as the refresh reply built in
                // processPendingLdapConnectionsStatusRefreshes.
                if (ldapConnectionsStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("ldapConnectionsStatus", ldapConnectionsStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processRefreshLdapConnectionsStatus()

            //-----------------------------------------------------------------------

            private void processRefreshLdapConnectionsStatus(final RpcRequest request) {
                // Starts an LDAP refresh on the backend and leaves the request open. It is
                // completed in processPendingLdapConnectionsStatusRefreshes once the backend's
                // future ends.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    // A refresh needs only read or read-write monitoring mode, the same as a plain
                    // read.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processRefreshLdapConnectionsStatus",
                                "User has no permission to refresh the LDAP connections status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to refresh the \"LDAP Connections\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                try {
                    // With no backend, the request is completed at once with a conflict, and no
                    // refresh is started or parked.
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processRefreshLdapConnectionsStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // refreshLdapStatuses returns a future that ends with either a
                    // MonitorLdapStatusList or a MonitorBackendException.
                    final FutureResult<MonitorLdapStatusList, MonitorBackendException> result = backend.get()
                            .anynodemonBackend().refreshLdapStatuses();

                    // The record retains the request, which keeps it alive after run() cleans up
                    // its own reference at the end of the pass.
                    final PendingLdapConnectionsStatusRefresh pendingReferesh = new PendingLdapConnectionsStatusRefresh(
                            request, result);

                    try {
                        // The task is signaled when the future ends, which leads to a pass that
                        // calls processPendingLdapConnectionsStatusRefreshes. onRelease removes
                        // this signalable again.
                        pendingReferesh.getResult().addEndSignalable(Imp.this.isTask.asSignalable());

                        // Once added, the record is reachable from the pending list, which
                        // onRelease detaches and cleans up.
                        Imp.this.intLdapConnectionsStatusRefreshs.add(pendingReferesh);

                    } finally {
                        // Drops the reference taken by new. The record stays reachable through the
                        // pending list until the iterator removes it there.
                        References.cleanup(pendingReferesh);
                    }

                } finally {
                    // The backend reference is released while the refresh may still be running.
                    // The future is kept by the pending record, not by the backend reference.
                    References.cleanup(backend);
                }
            }
            //}}}

            //{{{ processGetNumvalrtStatus()

            //-----------------------------------------------------------------------

            private void processGetNumvalrtStatus(final RpcRequest request) {
                // Same flow as the other synchronous reads, applied to the numvalrt status list.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetNumvalrtStatus",
                                "User has no permission to get the numvalrt status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Numvalrt\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorNumvalrtStatusList> restrtStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetNumvalrtStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // The numvalrt list is read while the backend reference is still held, and the
                    // reference is released in the finally right after.
                    restrtStatus = backend.get().anynodemonBackend().getNumvalrtStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // The reply key is "numvalrtStatus". An empty result gives a reply without a
                // payload.
                if (restrtStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("numvalrtStatus", restrtStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetRestrtStatus()

            //-----------------------------------------------------------------------

            private void processGetRestrtStatus(final RpcRequest request) {
                // Same flow as the other synchronous reads, applied to the restrt status list.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetRestrtStatus",
                                "User has no permission to get the restrt status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Restrt\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorRestrtStatusList> restrtStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetRestrtStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getRestrtStatuses is read under the held backend reference. An empty
                    // Optional from it is not an error here.
                    restrtStatus = backend.get().anynodemonBackend().getRestrtStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // A present list is wrapped under "restrtStatus". Otherwise the request completes
                // with no payload.
                if (restrtStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("restrtStatus", restrtStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetUsrldapStatus()

            //-----------------------------------------------------------------------

            private void processGetUsrldapStatus(final RpcRequest request) {
                // Same flow as the other synchronous reads, applied to the usrldap status list. It
                // is separate from the LDAP connection status handled above.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetUsrldapStatus",
                                "User has no permission to get the usrldap status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Usrldap\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorUsrldapStatusList> usrldapStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetUsrldapStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getUsrldapStatuses is read while the backend is held, and the result is used
                    // only after the reference is released.
                    usrldapStatus = backend.get().anynodemonBackend().getUsrldapStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // A present list is sent under "usrldapStatus", and an empty one gives a bare
                // completion.
                if (usrldapStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("usrldapStatus", usrldapStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetUsrdbStatus()

            //-----------------------------------------------------------------------

            private void processGetUsrdbStatus(final RpcRequest request) {
                // Same flow as the other synchronous reads, applied to the usrdb status list.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetUsrdbStatus",
                                "User has no permission to get the usrdb status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Usrdb\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorUsrdbStatusList> usrdbStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetUsrdbStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getUsrdbStatuses is the single backend read for this request.
                    usrdbStatus = backend.get().anynodemonBackend().getUsrdbStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // The reply key is "usrdbStatus". An empty result completes the request without a
                // payload.
                if (usrdbStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("usrdbStatus", usrdbStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetUsrrtStatus()

            //-----------------------------------------------------------------------

            private void processGetUsrrtStatus(final RpcRequest request) {
                // Same flow as the other synchronous reads, applied to the usrrt status list.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetUsrrtStatus",
                                "User has no permission to get the usrrt status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance("No permission to get the \"Usrrt\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorUsrrtStatusList> usrrtStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetUsrrtStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getUsrrtStatuses is read before the backend reference is given back.
                    usrrtStatus = backend.get().anynodemonBackend().getUsrrtStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // A present list goes out under "usrrtStatus". Otherwise there is no payload.
                if (usrrtStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("usrrtStatus", usrrtStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetAzureActiveDirectoryStatus()

            //-----------------------------------------------------------------------

            private void processGetAzureActiveDirectoryStatus(final RpcRequest request) {
                // A synchronous AAD read. It answers from the AadStatusList the backend holds now,
                // unlike processRefreshAzureActiveDirectoryStatus, which waits for a fresh one.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetAzureActiveDirectoryStatus",
                                "User has no permission to get the Azure Active Directory status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Azure Active Directory\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<AadStatusList> azureActiveDirectoryStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetAzureActiveDirectoryStatus",
                                "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getAzureActiveDirectoryStatuses returns an Optional AadStatusList, which is
                    // used after the backend reference is released.
                    azureActiveDirectoryStatus = backend.get().anynodemonBackend().getAzureActiveDirectoryStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // The key "azureActiveDirectoryStatus" matches the one used when a pending AAD
                // refresh completes.
                if (azureActiveDirectoryStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("azureActiveDirectoryStatus", azureActiveDirectoryStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processRefreshAzureActiveDirectoryStatus()

            //-----------------------------------------------------------------------

            private void processRefreshAzureActiveDirectoryStatus(final RpcRequest request) {
                // Starts an AAD refresh and leaves the request open. It is completed by
                // processPendingAzureActiveDirectoryStatusRefreshes once the future ends.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    // The refresh uses the same read-level gate as the plain AAD read, so
                    // read-only monitoring mode is enough.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processRefreshAzureActiveDirectoryStatus",
                                "User has no permission to refresh the Azure Active Directory status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to refresh the \"Azure Active Directory\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                try {
                    // Without a backend, the request completes with a conflict at once, and
                    // nothing is added to the pending list.
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processRefreshAzureActiveDirectoryStatus",
                                "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // refreshAzureActiveDirectoryStatuses returns a future that ends with an
                    // AadStatusList or a MonitorBackendException.
                    final FutureResult<AadStatusList, MonitorBackendException> result = backend.get().anynodemonBackend()
                            .refreshAzureActiveDirectoryStatuses();

                    // The record retains the request, so the request outlives run()'s cleanup at
                    // the end of this pass.
                    final PendingAzureActiveDirectoryStatusRefresh pendingReferesh = new PendingAzureActiveDirectoryStatusRefresh(
                            request, result);

                    try {
                        // Registers the task's signalable on the future. Its end wakes a pass that
                        // calls processPendingAzureActiveDirectoryStatusRefreshes, and onRelease
                        // removes the signalable again.
                        pendingReferesh.getResult().addEndSignalable(Imp.this.isTask.asSignalable());

                        // The list is the only place the record stays reachable from after the
                        // local reference is cleaned up below.
                        Imp.this.intAzureActiveDirectoryStatusRefreshs.add(pendingReferesh);

                    } finally {
                        // Releases the reference taken by new. The pending list keeps the record
                        // until the iterator removes it.
                        References.cleanup(pendingReferesh);
                    }

                } finally {
                    // The backend reference goes back even if the refresh is still running, since
                    // the record holds the future.
                    References.cleanup(backend);
                }
            }
            //}}}

            //{{{ processGetSystemStatus()

            //-----------------------------------------------------------------------

            private void processGetSystemStatus(final RpcRequest request) {
                // Same flow as the other synchronous reads, applied to the backend's SystemStatus.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetSystemStatus",
                                "User has no permission to get the system status. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Licenses in Use\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<SystemStatus> systemsStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetSystemStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getSystemStatus yields a single SystemStatus, not a list, as an Optional.
                    systemsStatus = backend.get().anynodemonBackend().getSystemStatus();

                } finally {
                    References.cleanup(backend);
                }

                // The present value is wrapped with MonitorSystemStatus.newInstance, and that
                // wrapper's store goes under "systemsStatus".
                if (systemsStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("systemsStatus", MonitorSystemStatus.newInstance(systemsStatus.get()).store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetLicensesStatus()

            //-----------------------------------------------------------------------

            private void processGetLicensesStatus(final RpcRequest request) {
                // Same flow as the other synchronous reads, applied to the license status list.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetLicensesStatus",
                                "User has no permission to get the licenses status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Licenses installed\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorLicenseStatusList> licensesStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetLicensesStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getLicenseStatuses is read while the backend is held, and an empty Optional
                    // is a normal outcome.
                    licensesStatus = backend.get().anynodemonBackend().getLicenseStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // A present list is sent under "licensesStatus". Otherwise the request completes
                // with no payload.
                if (licensesStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("licensesStatus", licensesStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetCertificatesStatus()

            //-----------------------------------------------------------------------

            private void processGetCertificatesStatus(final RpcRequest request) {
                // Same flow as the other synchronous reads, applied to the certificate status
                // list.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetCertificatesStatus",
                                "User has no permission to get the certificates status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Certificates\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorCertificateStatusList> certificatesStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetCertificatesStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getCertificateStatuses is the single backend read for this request.
                    certificatesStatus = backend.get().anynodemonBackend().getCertificateStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // The reply key is "certificatesStatus". An empty result yields a completion
                // without a payload.
                if (certificatesStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("certificatesStatus", certificatesStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetConditionsStatus()

            //-----------------------------------------------------------------------

            private void processGetConditionsStatus(final RpcRequest request) {
                // Same flow as the other synchronous reads, applied to the condition status list.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetConditionsStatus",
                                "User has no permission to get the conditions status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the \"Conditions\" status."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<ConditionStatusList> conditionsStatus;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetConditionsStatus", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getConditionStatuses returns a ConditionStatusList from the anynodemon
                    // status package, which also supplies store().
                    conditionsStatus = backend.get().anynodemonBackend().getConditionStatuses();

                } finally {
                    References.cleanup(backend);
                }

                // A present list goes out under "conditionsStatus". Otherwise there is no payload.
                if (conditionsStatus.isPresent()) {
                    final Store.Builder payloadBuilder = Store.Builder.newInstance();
                    payloadBuilder.setStore("conditionsStatus", conditionsStatus.get().store());
                    request.complete(payloadBuilder.build());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetCallHistoryDatabaseState()

            //-----------------------------------------------------------------------

            private void processGetCallHistoryDatabaseState(final RpcRequest request) {
                // Same gate and backend lookup as the status handlers, but it reads the call
                // history database state.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetCallHistoryDatabaseState",
                                "User has no permission to get the call history database status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the call history database status."));
                        return;
                    }

                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                // A single MonitorDatabaseState, not a list, is expected from the backend.
                final Optional<MonitorDatabaseState> databaseState;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetCallHistoryDatabaseState", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getCallHistoryDatabaseState is read while the backend reference is held.
                    databaseState = backend.get().anynodemonBackend().getCallHistoryDatabaseState();

                } finally {
                    References.cleanup(backend);
                }

                // The state's own store is the whole payload, with no wrapping key, unlike every
                // status reply above.
                if (databaseState.isPresent()) {
                    request.complete(databaseState.get().store());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processGetEventlogDatabaseState()

            //-----------------------------------------------------------------------

            private void processGetEventlogDatabaseState(final RpcRequest request) {
                // Mirrors processGetCallHistoryDatabaseState for the eventlog database.
                Arguments.checkNotNull(request, "request");

                final Optional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                            || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS
                                    && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(getClass(), "processGetEventlogDatabaseState",
                                "User has no permission to get the eventlog database status. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the eventlog database status."));
                        return;
                    }

                } finally {
                    References.cleanup(user);
                }

                final Optional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService
                        .getBackend(Imp.this.fixBackendSelectionService.getValue_2());

                final Optional<MonitorDatabaseState> databaseState;

                try {
                    if (!backend.isPresent()) {
                        Imp.this.isTrs.setNotable();

                        Imp.this.isTrs.append(getClass(), "processGetEventlogDatabaseState", "No backend selected.");

                        request.completeWithConflict();
                        return;
                    }

                    // getEventlogDatabaseState is the single backend read, made before the
                    // reference is released.
                    databaseState = backend.get().anynodemonBackend().getEventlogDatabaseState();

                } finally {
                    References.cleanup(backend);
                }

                // As with the call history state, the store is sent unwrapped. An empty state
                // gives a reply without a payload.
                if (databaseState.isPresent()) {
                    request.complete(databaseState.get().store());

                } else {
                    request.complete();
                }
            }
            //}}}

            //{{{ processPendingLdapConnectionsStatusRefreshes()

            //-----------------------------------------------------------------------

            private void processPendingLdapConnectionsStatusRefreshes() {
                // Called on every run() pass. It walks all parked LDAP refreshes and completes
                // those whose future has ended.
                final Iterator<PendingLdapConnectionsStatusRefresh> it = Imp.this.intLdapConnectionsStatusRefreshs
                        .iterator();

                while (it.hasNext()) {
                    final PendingLdapConnectionsStatusRefresh pendingRefresh = it.next();

                    // A future that has not ended leaves its record in the list for a later pass.
                    // For example, with three parked refreshes of which only the second has ended,
                    // only the second is completed and removed.
                    if (!pendingRefresh.getResult().isEnd()) {
                        continue;
                    }

                    try {
                        // Starts empty, so a failed get() leaves it empty and the request is
                        // answered without a payload.
                        Optional<MonitorLdapStatusList> ldapConnectionsStatus = Optional.empty();

                        try {
                            // get() is called only after isEnd() returned true, so it reads a
                            // result that is already there. A failed refresh surfaces here as an
                            // exception.
                            ldapConnectionsStatus = Optional.of(pendingRefresh.getResult().get());

                        } catch (final Exception e) {
                            // Any exception from get() is caught and traced on Imp's stream with
                            // its details, and the loop goes on to the next record.
                            Imp.this.isTrs.setNotable();

                            Imp.this.isTrs.appendBuffer(getClass(), "processPendingLdapConnectionsStatusRefreshes",
                                    "Refreshing LDAP status failed.", e, false);
                        }

                        // Both a failed refresh and an empty result complete the request without a
                        // payload. A successful one uses the "ldapConnectionsStatus" key, like the
                        // synchronous read.
                        if (ldapConnectionsStatus.isPresent()) {
                            final Store.Builder payloadBuilder = Store.Builder.newInstance();
                            payloadBuilder.setStore("ldapConnectionsStatus", ldapConnectionsStatus.get().store());
                            pendingRefresh.getRequest().complete(payloadBuilder.build());

                        } else {
                            pendingRefresh.getRequest().complete();
                        }

                    } finally {
                        // Removal sits in a finally, so an ended record leaves the list even if
                        // completing the request throws, and each parked request is completed at
                        // most once.
                        it.remove();
                    }
                }
            }
            //}}}

            //{{{ processPendingAzureActiveDirectoryStatusRefreshes()

            //-----------------------------------------------------------------------

            private void processPendingAzureActiveDirectoryStatusRefreshes() {
                // The AAD counterpart of processPendingLdapConnectionsStatusRefreshes, called on
                // every run() pass after the queue is drained.
                final Iterator<PendingAzureActiveDirectoryStatusRefresh> it = Imp.this.intAzureActiveDirectoryStatusRefreshs
                        .iterator();

                while (it.hasNext()) {
                    final PendingAzureActiveDirectoryStatusRefresh pendingRefresh = it.next();

                    // Unfinished refreshes are skipped and stay in the list until a pass finds
                    // their future ended.
                    if (!pendingRefresh.getResult().isEnd()) {
                        continue;
                    }

                    try {
                        // Stays empty when get() throws, which turns a failed refresh into a
                        // completion without a payload.
                        Optional<AadStatusList> azureActiveDirectoryStatus = Optional.empty();

                        try {
                            // Reached only for an ended future. An error result from the backend
                            // is raised here and caught below.
                            azureActiveDirectoryStatus = Optional.of(pendingRefresh.getResult().get());

                        } catch (final Exception e) {
                            // The failure is traced on Imp's stream as notable, with the exception
                            // attached, and the request is still completed below.
                            Imp.this.isTrs.setNotable();

                            Imp.this.isTrs.appendBuffer(getClass(), "processPendingAzureActiveDirectoryStatusRefreshes",
                                    "Refreshing Azure Active Durectory status failed.", e, false);
                        }

                        // A successful refresh answers under "azureActiveDirectoryStatus", the
                        // same key as the synchronous AAD read.
                        if (azureActiveDirectoryStatus.isPresent()) {
                            final Store.Builder payloadBuilder = Store.Builder.newInstance();
                            payloadBuilder.setStore("azureActiveDirectoryStatus", azureActiveDirectoryStatus.get().store());
                            pendingRefresh.getRequest().complete(payloadBuilder.build());

                        } else {
                            pendingRefresh.getRequest().complete();
                        }

                    } finally {
                        // Removal in the finally keeps an ended record from being completed again
                        // on a later pass.
                        it.remove();
                    }
                }
            }
            //}}}
        }
        //}}}

        //{{{ PendingLdapConnectionsStatusRefresh

        // -----------------------------------------------------------------------

        private static final class PendingLdapConnectionsStatusRefresh extends BaseReferenceCountedObject {

            //{{{ SORT

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, PendingLdapConnectionsStatusRefresh.class);
            //}}}

            //{{{ Constructors
            // -------------------------------------------------------------------------

            public PendingLdapConnectionsStatusRefresh(final RpcRequest request,
                    final FutureResult<MonitorLdapStatusList, MonitorBackendException> result) {
                // Pairs one parked LDAP refresh request with the future that will complete it.
                super(SORT);

                // Retains the request so that it stays valid after run() cleans up its own
                // reference. onRelease gives this reference back.
                this.fixRequest = References.retain(request);

                // The future is stored as passed in, and onRelease cleans up only the request.
                this.fixResult = result;
            }
            //}}}

            //{{{ getResult()

            // -------------------------------------------------------------------------

            public FutureResult<MonitorLdapStatusList, MonitorBackendException> getResult() {
                // Reads under the record's monitor and checks its release state first. The same
                // holds for getRequest().
                synchronized (isMonitor) {
                    checkReleased();

                    return this.fixResult;
                }
            }
            //}}}

            //{{{ getRequest()

            // -------------------------------------------------------------------------

            public RpcRequest getRequest() {
                // Returns the retained request without a further retain, so callers use it only
                // while the record is alive.
                synchronized (isMonitor) {
                    checkReleased();

                    return this.fixRequest;
                }
            }
            //}}}

            //{{{ onRelease()

            // -------------------------------------------------------------------------

            @Override
            protected void onRelease() {
                // Releases the request retained in the constructor. It runs when the pending list
                // or the iterator's removal drops the last reference.
                References.cleanup(this.fixRequest);
            }
            //}}}

            //{{{ fix

            private final FutureResult<MonitorLdapStatusList, MonitorBackendException> fixResult;

            /**
             * The request that stays open until processPendingLdapConnectionsStatusRefreshes
             * completes it.
             */
            private final RpcRequest fixRequest;
            //}}}
        }
        //}}}

        //{{{ PendingAzureActiveDirectoryStatusRefresh

        //-----------------------------------------------------------------------

        private static final class PendingAzureActiveDirectoryStatusRefresh extends BaseReferenceCountedObject {

            //{{{ SORT

            //-----------------------------------------------------------------------

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                    .newInstance(AnynodefeModule.INSTANCE, PendingAzureActiveDirectoryStatusRefresh.class);
            //}}}

            //{{{ Constructors
            //-----------------------------------------------------------------------

            public PendingAzureActiveDirectoryStatusRefresh(final RpcRequest request,
                    final FutureResult<AadStatusList, MonitorBackendException> result) {
                // Pairs one parked AAD refresh request with the future that will complete it,
                // mirroring PendingLdapConnectionsStatusRefresh.
                super(SORT);

                // The request is retained, so run()'s cleanup at the end of the pass does not end
                // it.
                this.fixRequest = References.retain(request);

                // Kept as given. Only the request is released in onRelease.
                this.fixResult = result;
            }
            //}}}

            //{{{ getResult()

            //-----------------------------------------------------------------------

            public FutureResult<AadStatusList, MonitorBackendException> getResult() {
                // Guarded by the record's monitor and its release check, like getRequest().
                synchronized (isMonitor) {
                    checkReleased();

                    return this.fixResult;
                }
            }
            //}}}

            //{{{ getRequest()

            //-----------------------------------------------------------------------

            public RpcRequest getRequest() {
                // Hands out the retained request as is.
                // processPendingAzureActiveDirectoryStatusRefreshes completes it before the
                // iterator removes the record.
                synchronized (isMonitor) {
                    checkReleased();

                    return this.fixRequest;
                }
            }
            //}}}

            //{{{ onRelease()

            // -------------------------------------------------------------------------

            @Override
            protected void onRelease() {
                // Gives back the request reference taken in the constructor.
                References.cleanup(this.fixRequest);
            }
            //}}}

            //{{{ fix

            private final FutureResult<AadStatusList, MonitorBackendException> fixResult;

            /**
             * The open AAD refresh request, completed with or without a payload once the future
             * ends.
             */
            private final RpcRequest fixRequest;
            //}}}
        }
        //}}}
    }
    //}}}
}
