/*
 * Serves six license RPC functions for the backend that is currently selected: overall license
 * status, renewing, adding and removing a license, licensing info and system IDs. The public
 * wrapper owns an Imp, which registers every function on one request queue. Its task drains that
 * queue under the monitor, checks the caller's permissions, refreshes the session, resolves the
 * selected backend and dispatches each request. The three read requests are answered at once.
 * Renew, add and remove each become a pending operation that waits on a backend future and answers
 * the request once the future ends; that end signals the task, which runs processAll again.
 * Releasing the wrapper halts the task, then releases Imp, which unregisters the functions and
 * releases everything it retained.
 */
package de.galberex.anfe.licenses;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.base.refcount.References.cleanup;
import static de.galberex.base.refcount.References.retain;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.community_license_updater.CommunityLicenseUpdaterException;
import de.galberex.anfe.community_license_updater.CommunityLicenseUpdaterNoNewLicenseException;
import de.galberex.anfe.community_license_updater.LicenseOverallStatus;
import de.galberex.anfe.community_license_updater.LicenseOverallStatusSystemData;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.system.LicSystemIdInfoList;
import de.galberex.xzwo.lic.system.LicSystemLicencingInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reference-counted facade whose only state is the Imp it creates; callers hold this object, and
 * its release tears down the RPC registrations through Imp.
 */
public final class LicensesRpcService extends BaseReferenceCountedObject {

    /**
     * Sort under which the reference-counting base tracks instances of this wrapper.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LicensesRpcService.class);

    /**
     * Same six functions Imp registers, each mapped to the default duration, built once in the
     * static block below.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Each constant serves three roles: key in RPC_FUNCTIONS, key for addFunction and
     * removeFunction in Imp, and the value compared with equals when the task dispatches a
     * request.
     */
    private static final RpcFunction GET_LICENSE_OVERALL_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_LICENSE_OVERALL_STATUS");
    private static final RpcFunction RENEW_LICENSE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_RENEW_LICENSE");
    private static final RpcFunction ADD_LICENSE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ADD_LICENSE");
    private static final RpcFunction REMOVE_LICENSE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_REMOVE_LICENSE");
    private static final RpcFunction GET_LICENSING_INFO_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_LICENSING_INFO");
    private static final RpcFunction GET_SYSTEM_ID_INFOS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_SYSTEM_ID_INFOS");

    static {

        // Filled as a HashMap and then frozen with ImmutableMap.copyOf, so the iteration order of
        // RPC_FUNCTIONS follows the HashMap and not the order of the put calls.
        final Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();

        rpcFunctionsBuilder.put(GET_LICENSE_OVERALL_STATUS_FUNCTION, PbDefaultable.<PbDuration>getDefault());
        rpcFunctionsBuilder.put(RENEW_LICENSE_FUNCTION, PbDefaultable.<PbDuration>getDefault());
        rpcFunctionsBuilder.put(ADD_LICENSE_FUNCTION, PbDefaultable.<PbDuration>getDefault());
        rpcFunctionsBuilder.put(REMOVE_LICENSE_FUNCTION, PbDefaultable.<PbDuration>getDefault());
        rpcFunctionsBuilder.put(GET_LICENSING_INFO_FUNCTION, PbDefaultable.<PbDuration>getDefault());
        rpcFunctionsBuilder.put(GET_SYSTEM_ID_INFOS_FUNCTION, PbDefaultable.<PbDuration>getDefault());

        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Overload for callers without a trace anchor; it passes an empty optional, so the trace
     * stream stays incomplete until completeAnchor is called.
     */
    public static LicensesRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final LicensesBackendSelectionService licensesService
    ) {
        return newInstance(
                rpcFunctionRegistrar,
                userManagement,
                backendsService,
                backendSelectionService,
                licensesService,
                PbOptional.<TraceAnchorFactory>empty()
        );
    }

    /**
     * Overload that wraps the given factory in PbOptional.of, so Imp completes its trace stream
     * during construction.
     */
    public static LicensesRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final LicensesBackendSelectionService licensesService,
            final TraceAnchorFactory anchorFactory
    ) {
        return newInstance(
                rpcFunctionRegistrar,
                userManagement,
                backendsService,
                backendSelectionService,
                licensesService,
                PbOptional.of(anchorFactory)
        );
    }

    /**
     * Target of both other overloads; Imp rejects a null optional through checkNotNull.
     */
    public static LicensesRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final LicensesBackendSelectionService licensesService,
            final PbOptional<TraceAnchorFactory> anchorFactory
    ) {
        return new LicensesRpcService(
                rpcFunctionRegistrar,
                userManagement,
                backendsService,
                backendSelectionService,
                licensesService,
                anchorFactory
        );
    }

    /**
     * Holds all registrations, services and the task; the wrapper only forwards to it and releases
     * it.
     */
    private final Imp imp;

    private LicensesRpcService(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final LicensesBackendSelectionService licensesService,
            final PbOptional<TraceAnchorFactory> anchorFactory
    ) {
        super(SORT);
        // Imp.newInstance also starts Imp, so the functions are registered and the queue can wake
        // the task before this constructor returns.
        imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, licensesService, anchorFactory);
    }

    /**
     * Refuses to run on a released wrapper, then forwards. Imp repeats the null and release checks
     * under its own monitor.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized(isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Halt must come before cleanup because Imp.halt calls checkReleased, and it stops the task
     * before Imp's own release unregisters the functions and frees the queue.
     */
    @Override
    protected void onRelease() {
        imp.halt();
        cleanup(imp);
    }

    /**
     * Holds the working state: the retained services, the request queue, the pending operations
     * and the task that processes both. Every public entry and the task body synchronize on
     * isMonitor, so request handling, operation processing and release never interleave.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Construction and start are split so the queue's alertable is hooked to the task only
         * after every final field is assigned.
         */
        public static Imp newInstance(
                final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final BackendsService backendsService,
                final BackendSelectionService backendSelectionService,
                final LicensesBackendSelectionService licensesService,
                final PbOptional<TraceAnchorFactory> anchorFactory
        ) {
            final Imp instance =
                new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, licensesService, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * Trace stream shared with every pending operation, each of which retains it until its own
         * release.
         */
        private final TraceStream isTrs = Trace.newStream(LicensesRpcService.class);

        /**
         * Task whose body is TaskFunc.run. The request queue alerts it when a request can be
         * polled, and pending-operation futures signal it when they end.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * Each service below is retained in the constructor and released exactly once in
         * onRelease.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;
        private final LicensesBackendSelectionService fixLicensesService;

        /**
         * One queue receives requests for all six functions; intPendingOperations holds renew, add
         * and remove operations until their process call reports them finished.
         */
        private final RpcRequestQueue intRequestQueue;
        private final ReferenceCountedPendingOperationList intPendingOperations;

        private Imp(
                final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final BackendsService backendsService,
                final BackendSelectionService backendSelectionService,
                final LicensesBackendSelectionService licensesService,
                final PbOptional<TraceAnchorFactory> anchorFactory
        ) {
            super(SORT);

            // All arguments are checked before anything is allocated or retained, so a null
            // argument leaves nothing to release.
            checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            checkNotNull(userManagement, "userManagement");
            checkNotNull(backendsService, "backendsService");
            checkNotNull(backendSelectionService, "backendSelectionService");
            checkNotNull(licensesService, "licensesService");
            checkNotNull(anchorFactory, "anchorFactory");

            // The queue must exist before registration, because every addFunction call routes its
            // function to it.
            intRequestQueue = RpcRequestQueue.newInstance();
            intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

            // With no factory the stream stays unanchored until completeAnchor supplies one.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Retained before first use. The six addFunction calls here must stay in step with the
            // six removeFunction calls in onRelease, or a function would stay routed to a released
            // queue.
            fixRpcFunctionRegistrar = retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.addFunction(GET_LICENSE_OVERALL_STATUS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(RENEW_LICENSE_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(ADD_LICENSE_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(REMOVE_LICENSE_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_LICENSING_INFO_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_SYSTEM_ID_INFOS_FUNCTION, intRequestQueue);

            fixUserManagement = retain(userManagement);
            fixBackendsService = retain(backendsService);
            fixBackendSelectionService = retain(backendSelectionService);
            fixLicensesService = retain(licensesService);
        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            // Null is rejected before the monitor is taken; a released Imp is rejected inside it.
            checkNotNull(anchorFactory, "anchorFactory");

            synchronized(isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Stops the task under the monitor, so a run in progress finishes before the halt is
         * recorded. It throws through checkReleased when Imp is already released.
         */
        public void halt() {
            synchronized(isMonitor) {
                checkReleased();
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        /**
         * The order matters. Removing the functions first stops new requests from reaching the
         * queue, and removing the alertable stops the queue from waking the task. Only then are
         * the services, the queue, the pending list and the trace stream released. Pending
         * operations that never finished answer their request with service unavailable in their
         * own onRelease.
         */
        @Override
        protected void onRelease() {
            synchronized(isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                fixRpcFunctionRegistrar.removeFunction(GET_LICENSE_OVERALL_STATUS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(RENEW_LICENSE_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(ADD_LICENSE_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(REMOVE_LICENSE_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_LICENSING_INFO_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_SYSTEM_ID_INFOS_FUNCTION);
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
                cleanup(fixRpcFunctionRegistrar);
                cleanup(fixUserManagement);
                cleanup(fixBackendsService);
                cleanup(fixBackendSelectionService);
                cleanup(fixLicensesService);
                cleanup(intRequestQueue);
                cleanup(intPendingOperations);
                cleanup(isTrs);
            }
        }

        /**
         * Links the task to this Imp and lets the queue alert the task, which is what causes run
         * to be called for incoming requests.
         */
        private void start() {
            isTask.setClosure(this);
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Body of the task. Each run drains every queued request and then gives each pending
         * operation a chance to finish.
         */
        private final class TaskFunc implements Task.TaskFunction {

            public void run(final Task task) {
                // The whole run holds isMonitor and checks the release state first, so requests
                // are never handled after onRelease has started.
                synchronized(isMonitor) {
                    checkReleased();

                    // Polls until the queue is empty. Each request is answered synchronously or
                    // handed to a pending operation before the next poll.
                    while (true) {

                        final PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try {

                            // The break runs inside the try, so the finally still cleans up the
                            // empty optional.
                            if (!request.isPresent()) {
                                break;
                            }

                            // Hooks the request's trace into a child of isTrs before dispatch, so
                            // the handler's traces attach under this service.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            // Dispatch compares with equals against the six constants. Any
                            // function outside them, which only arrives if the registrar routes an
                            // extra one to this queue, gets an internal server error.
                            if (request.get().getFunction().equals(GET_LICENSE_OVERALL_STATUS_FUNCTION)) {

                                processGetLicenseOverallStatus(request.get());
                            } else if (request.get().getFunction().equals(RENEW_LICENSE_FUNCTION)) {

                                processRenewLicense(request.get());
                            } else if (request.get().getFunction().equals(ADD_LICENSE_FUNCTION)) {

                                processAddLicense(request.get());
                            } else if (request.get().getFunction().equals(REMOVE_LICENSE_FUNCTION)) {

                                processRemoveLicense(request.get());
                            } else if (request.get().getFunction().equals(GET_LICENSING_INFO_FUNCTION)) {

                                processGetLicensingInfo(request.get());
                            } else if (request.get().getFunction().equals(GET_SYSTEM_ID_INFOS_FUNCTION)) {

                                processGetSystemIdInfos(request.get());
                            } else {
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        } finally {
                            // Releases this loop's reference to the polled request. Pending
                            // operations that need the request later have retained it themselves.
                            cleanup(request);
                        }
                    }

                    // Registers the alertable again after the queue is drained, so the next
                    // incoming request triggers another run.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());

                    // Runs after the drain, so operations created in this run and operations whose
                    // futures ended since the last run are processed in the same pass.
                    intPendingOperations.processAll();
                }
            }

            /**
             * Needs user interface access equal to ACCESS. It answers 409 conflict when no backend
             * is selected, an empty success when the backend has no status, and otherwise a
             * payload with the status under "licenseOverallStatus".
             */
            private void processGetLicenseOverallStatus(final RpcRequest request) {
                checkNotNull(request, "request");

                // The lookup can yield an empty optional, which still goes through
                // User.getPermissions. The finally releases it on every return path.
                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {

                    final Permissions permissions = User.getPermissions(user);
                    final boolean allowed = permissions.getUserInterface() == AccessPrivilege.ACCESS;

                    if (!allowed) {

                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetLicenseOverallStatus", "User has no permission to get the license overall status. User: %s", User.getDisplayNameTrs(user));

                        request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to get the license overall status.")
                        );

                        return;
                    }

                    // The session is refreshed only after the permission check passes, so denied
                    // callers do not keep a session alive.
                    request.sessionOrCreateSession().refresh();

                    // Resolves whatever backend the selection service currently names. An unknown
                    // or missing selection gives an empty optional, which is answered with
                    // conflict below.
                    final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                    try {

                        if (!backend.isPresent()) {

                            isTrs.setNotable();
                            isTrs.append(getClass(), "processGetLicenseOverallStatus", "No backend selected.");

                            request.completeWithConflict();

                            return;
                        }

                        // The status is read synchronously from the backend's community license
                        // update service, so no pending operation is needed.
                        final PbOptional<LicenseOverallStatusSystemData> licenseOverallStatus =
                            backend.get().communityLicenseUpdateService().getStatus();

                        if (licenseOverallStatus.isPresent()) {

                            final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                            payloadBuilder.setStore("licenseOverallStatus", licenseOverallStatus.get().getData().store());

                            request.complete(payloadBuilder.build());
                        } else {

                            request.complete();
                        }
                    } finally {
                        cleanup(backend);
                    }
                } finally {
                    cleanup(user);
                }
            }

            /**
             * Renew is allowed when either the user interface privilege includes ACCESS or the
             * configuration mode includes READ_WRITE_ACCESS. It uses includes with OR, unlike the
             * exact equality that add and remove require.
             */
            private void processRenewLicense(final RpcRequest request) {
                checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {

                    final Permissions permissions = User.getPermissions(user);
                    final boolean allowed =
                        permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                        permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS);

                    if (!allowed) {

                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processRenewLicense", "User has no permission to renew the license. User: %s", User.getDisplayNameTrs(user));

                        request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to renew the license.")
                        );

                        return;
                    }

                    request.sessionOrCreateSession().refresh();

                    // The name comes from the payload value "licenseName". If that value does not
                    // parse as a record name, the request is answered 400 bad request before any
                    // backend is touched.
                    final PbOptional<CsObjectRecordName> licenseName =
                        CsObjectRecordName.fromString(request.getPayload().getValue("licenseName"));

                    if (!licenseName.isPresent()) {

                        isTrs.setNotable();
                        isTrs.append(getClass(), "processRenewLicense", "License name parameter not found.");

                        request.completeWithBadRequest();

                        return;
                    }

                    final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                    try {

                        if (!backend.isPresent()) {

                            isTrs.setNotable();
                            isTrs.append(getClass(), "processRenewLicense", "No backend selected.");

                            request.completeWithConflict();

                            return;
                        }

                        // The constructor of RenewOperation starts the update itself. The list
                        // keeps the operation alive, and the local reference is released right
                        // after adding it.
                        final RenewOperation pendingOperation =
                                new RenewOperation(isTrs, isTask.asSignalable(), backend.get(), licenseName.get(), request);
                        try {
                            intPendingOperations.add(pendingOperation);
                        } finally {
                            cleanup(pendingOperation);
                        }
                    } finally {
                        cleanup(backend);
                    }
                } finally {
                    cleanup(user);
                }
            }

            /**
             * Add needs user interface exactly ACCESS and configuration mode exactly
             * READ_WRITE_ACCESS. The license comes from the payload store "license"; a missing
             * store or a failed restore gives 400 bad request, and a missing backend gives 409
             * conflict.
             */
            private void processAddLicense(final RpcRequest request) {
                checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {

                    final Permissions permissions = User.getPermissions(user);
                    // The display name is read while the user is still retained, so the pending
                    // operation gets a plain string. An empty name becomes "-" through
                    // toString("-").
                    final PbOptional<String> userDisplayName = User.getDisplayName(user);
                    final boolean allowed = permissions.getUserInterface() == AccessPrivilege.ACCESS && permissions.getConfigurationMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS;

                    if (!allowed) {

                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processAddLicense", "User has no permission to add a license. User: %s", User.getDisplayNameTrs(user));

                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance("No permission to add a license.")
                        );

                        return;
                    }

                    request.sessionOrCreateSession().refresh();

                    final PbOptional<PbStore> licensePayload = request.getPayload().getStore("license");

                    if (!licensePayload.isPresent()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processAddLicense", "Adding a license failed: No license was found");
                        request.completeWithBadRequest();
                        return;
                    }

                    final LicLicenceOptions license;
                    try {
                        // A payload that cannot be restored into license options throws
                        // PbRestorationException, which is traced and answered as a bad request
                        // instead of being propagated out of the task.
                        license = LicLicenceOptions.restore(licensePayload.get());

                    } catch (final PbRestorationException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "processAddLicense", "Adding a license failed: Invalid license", e, false);
                        request.completeWithBadRequest();
                        return;
                    }

                    final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                    try {

                        if (!backend.isPresent()) {

                            isTrs.setNotable();
                            isTrs.append(getClass(), "processAddLicense", "No backend selected.");

                            request.completeWithConflict();

                            return;
                        }

                        // The put is issued here under a freshly generated UUID record name, and
                        // its future is handed to AddOperation, which only waits on it.
                        final PbFutureResult<PbOptional<Void>, PbException> result =
                            backend.get().anynodeLicensesProvider().putLicense(CsObjectRecordName.newUuidInstance(), license, true);

                        // The identifier taken from the restored license becomes the second
                        // event-log parameter once the put succeeds.
                        final AddOperation pendingOperation =
                                new AddOperation(
                                        isTrs, isTask.asSignalable(), backend.get(), userDisplayName.toString("-"),
                                        license.getIdentifier(), request, result, fixLicensesService
                                );
                        try {
                            intPendingOperations.add(pendingOperation);
                        } finally {
                            cleanup(pendingOperation);
                        }

                    } finally {
                        cleanup(backend);
                    }
                } finally {
                    cleanup(user);
                }
            }

            /**
             * Remove uses the same exact-equality permission rule as add. It parses "licenseName"
             * like renew and starts removeLicense here. The future's optional string is the
             * removed license's identifier, which RemoveOperation writes to the event log.
             */
            private void processRemoveLicense(final RpcRequest request) {

                checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {

                    final Permissions permissions = User.getPermissions(user);
                    final PbOptional<String> userDisplayName = User.getDisplayName(user);
                    final boolean allowed = permissions.getUserInterface() == AccessPrivilege.ACCESS && permissions.getConfigurationMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS;

                    if (!allowed) {

                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processRemoveLicense", "User has no permission to remove a license. User: %s", User.getDisplayNameTrs(user));

                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance("No permission to remove a license.")
                        );

                        return;
                    }

                    request.sessionOrCreateSession().refresh();

                    final PbOptional<CsObjectRecordName> licenseName =
                            CsObjectRecordName.fromString(request.getPayload().getValue("licenseName"));

                    if (!licenseName.isPresent()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processRemoveLicense", "Removing a license failed: No license name was found");
                        request.completeWithBadRequest();
                        return;
                    }

                    final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                    try {

                        if (!backend.isPresent()) {

                            isTrs.setNotable();
                            isTrs.append(getClass(), "processRemoveLicense", "No backend selected.");

                            request.completeWithConflict();

                            return;
                        }

                        final PbFutureResult<PbOptional<String>, PbException> result =
                            backend.get().anynodeLicensesProvider().removeLicense(licenseName.get());

                        final RemoveOperation pendingOperation =
                                new RemoveOperation(
                                        isTrs, isTask.asSignalable(), backend.get(), userDisplayName.toString("-"),
                                        request, result, fixLicensesService
                                );
                        try {
                            intPendingOperations.add(pendingOperation);
                        } finally {
                            cleanup(pendingOperation);
                        }

                    } finally {
                        cleanup(backend);
                    }
                } finally {
                    cleanup(user);
                }
            }

            /**
             * Needs user interface access equal to ACCESS. It reads the backend's license module
             * status synchronously; when the status is absent the request completes without a
             * payload, otherwise the licencing info goes under "licensingInfo".
             */
            private void processGetLicensingInfo(final RpcRequest request) {
                checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {

                    final Permissions permissions = User.getPermissions(user);
                    final boolean allowed = permissions.getUserInterface() == AccessPrivilege.ACCESS;

                    if (!allowed) {

                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetLicensingInfo", "User has no permission to get the licensing info. User: %s", User.getDisplayNameTrs(user));

                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance("No permission to get the licensing info.")
                        );

                        return;
                    }

                    request.sessionOrCreateSession().refresh();

                    final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                    try {

                        if (!backend.isPresent()) {

                            isTrs.setNotable();
                            isTrs.append(getClass(), "processGetLicensingInfo", "No backend selected.");

                            request.completeWithConflict();

                            return;
                        }

                        final PbOptional<LicModuleStatus> licModuleStatus =
                                backend.get().anynodeLicModuleStatus().getValue();

                        // An absent module status maps to an empty optional, so both "no status"
                        // and "no backend data yet" give the same empty success.
                        final PbOptional<LicSystemLicencingInfo> licensingInfo =
                                licModuleStatus.isPresent() ? PbOptional.of(licModuleStatus.get().getLicencingInfo()) : PbOptional.<LicSystemLicencingInfo>empty();

                        if (licensingInfo.isPresent()) {
                            final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                            payloadBuilder.setStore("licensingInfo", licensingInfo.get().store());
                            request.complete(payloadBuilder.build());
                        } else {
                            request.complete();
                        }
                    } finally {
                        cleanup(backend);
                    }
                } finally {
                    cleanup(user);
                }
            }

            /**
             * Same permission and backend rules as processGetLicensingInfo, but it answers with
             * the module's system ID list under "systemIdInfos".
             */
            private void processGetSystemIdInfos(final RpcRequest request) {
                checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {

                    final Permissions permissions = User.getPermissions(user);
                    final boolean allowed = permissions.getUserInterface() == AccessPrivilege.ACCESS;

                    if (!allowed) {

                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetSystemIdInfos", "User has no permission to get the system IDs. User: %s", User.getDisplayNameTrs(user));

                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance("No permission to get the system IDs.")
                        );

                        return;
                    }

                    request.sessionOrCreateSession().refresh();

                    final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                    try {

                        if (!backend.isPresent()) {

                            isTrs.setNotable();
                            isTrs.append(getClass(), "processGetSystemIdInfos", "No backend selected.");

                            request.completeWithConflict();

                            return;
                        }

                        final PbOptional<LicModuleStatus> licModuleStatus =
                                backend.get().anynodeLicModuleStatus().getValue();

                        // Only the entries kept by extractMacAddressSystemIds are returned, not
                        // the full system ID list.
                        final PbOptional<LicSystemIdInfoList> systemIdInfos =
                                licModuleStatus.isPresent() ? PbOptional.of(licModuleStatus.get().getSystemIdInfos().extractMacAddressSystemIds()) : PbOptional.<LicSystemIdInfoList>empty();

                        if (systemIdInfos.isPresent()) {
                            final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                            payloadBuilder.setStore("systemIdInfos", systemIdInfos.get().store());
                            request.complete(payloadBuilder.build());
                        } else {
                            request.complete();
                        }
                    } finally {
                        cleanup(backend);
                    }
                } finally {
                    cleanup(user);
                }
            }
        }

        /**
         * Pending operation that renews one license through the community license updater and
         * answers the request when the update future ends.
         */
        private static final class RenewOperation extends BaseReferenceCountedObject
            implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RenewOperation.class);

            private final TraceStream isTrs;
            private final Signalable isTaskSignalable;

            private final Backend<?, ?> fixBackend;
            private final CsObjectRecordName fixLicenseName;
            private final RpcRequest fixRequest;
            /**
             * Created inside the constructor by updateNow, unlike the futures of the add and
             * remove operations, which are passed in.
             */
            private final PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException> fixResult;

            public RenewOperation(
                final TraceStream trs,
                final Signalable taskSignalable,
                final Backend<?, ?> backend,
                final CsObjectRecordName licenseName,
                final RpcRequest request
            ) {
                super(SORT);
                checkNotNull(trs, "trs");
                checkNotNull(taskSignalable, "taskSignalable");
                checkNotNull(backend, "backend");
                checkNotNull(request, "request");

                // The trace stream, backend and request are retained here and released in
                // onRelease; the signalable is held without retaining.
                isTrs = retain(trs);
                isTaskSignalable = taskSignalable;

                fixBackend = retain(backend);
                fixLicenseName = licenseName;
                fixRequest = retain(request);

                // Starts the update immediately and asks the future to signal the task on
                // completion, so the task's next processAll call sees isEnd true.
                fixResult = fixBackend.communityLicenseUpdateService().updateNow(licenseName);
                fixResult.addEndSignalable(isTaskSignalable);
            }

            /**
             * Returns false while the update is still running, which keeps the operation in the
             * list. When it has ended it answers the request once and returns true; the renewed
             * license value itself is not sent back.
             */
            public boolean process() {

                if (!fixResult.isEnd()) {
                    return false;
                }

                try {

                    fixResult.get();
                } catch (CommunityLicenseUpdaterException e) {

                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(getClass(), "process", "Renewing the license failed. Name: %s", e, false, fixLicenseName);

                    // A missing newer license gets its own error type so the client can tell it
                    // apart from a general renewal failure, which gets a generic reason error.
                    if (e instanceof CommunityLicenseUpdaterNoNewLicenseException) {
                        fixRequest.completeWithError(NoNewLicenseRpcException.newInstance());
                    } else {
                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Renewing this license failed."));
                    }

                    return true;
                }

                fixRequest.complete();

                return true;
            }

            /**
             * Detaches from the future first, so a later end does not signal on behalf of a
             * released operation. An operation released before answering, for example during
             * shutdown, completes its request with service unavailable.
             */
            @Override
            protected void onRelease() {
                fixResult.removeEndSignalable(isTaskSignalable);
                if (!fixRequest.isCompleted()) {
                    fixRequest.completeWithServiceUnavailable();
                }
                cleanup(fixBackend);
                cleanup(fixRequest);
                cleanup(isTrs);
            }
        }

        /**
         * Pending operation that waits for a license put to finish. It writes a LICENSE_ADDED
         * event to the monitor event log and then answers the request.
         */
        private static final class AddOperation extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AddOperation.class);

            private final TraceStream isTrs;
            private final Signalable isTaskSignalable;

            private final Backend<?, ?> fixBackend;
            private final String fixUserDisplayName;
            private final String fixLicenseIdentifier;
            private final RpcRequest fixRequest;
            private final PbFutureResult<PbOptional<Void>, PbException> fixResult;
            private final LicensesBackendSelectionService fixLicensesService;

            /**
             * All arguments must be non-null. The backend, request and licenses service are
             * retained, and the future only gets the task's signalable attached.
             */
            public AddOperation(
                    final TraceStream trs,
                    final Signalable taskSignalable,
                    final Backend<?, ?> backend,
                    final String userDisplayName,
                    final String licenseIdentifier,
                    final RpcRequest request,
                    final PbFutureResult<PbOptional<Void>, PbException> result,
                    final LicensesBackendSelectionService licensesService
            ) {
                super(SORT);
                checkNotNull(trs, "trs");
                checkNotNull(taskSignalable, "taskSignalable");
                checkNotNull(backend, "backend");
                checkNotNull(userDisplayName, "userDisplayName");
                checkNotNull(licenseIdentifier, "licenseIdentifier");
                checkNotNull(request, "request");
                checkNotNull(result, "result");
                checkNotNull(licensesService, "licensesService");

                isTrs = retain(trs);
                isTaskSignalable = taskSignalable;

                fixBackend = retain(backend);
                fixUserDisplayName = userDisplayName;
                fixLicenseIdentifier = licenseIdentifier;
                fixRequest = retain(request);
                fixResult = result;
                fixLicensesService = retain(licensesService);

                fixResult.addEndSignalable(taskSignalable);
            }

            /**
             * Returns false until the put future ends. On failure the request gets a reason error
             * and no event is written; on success the event carries the user display name and the
             * license identifier, and then the request completes.
             */
            public boolean process() {

                if (!fixResult.isEnd()) {
                    return false;
                }

                final PbOptional<Integer> count = PbOptional.empty();
                final AnmMonitorEventlogEventIdentifier eventLogEventIdentifier = AnmMonitorEventlogEventIdentifier.LICENSE_ADDED;
                String failedString = "Adding license failed.";

                try {
                    fixResult.get();
                } catch (final PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "process", failedString, e, false);

                    fixRequest.completeWithError(
                        AnynodefeReasonRpcException.newInstance(failedString)
                    );

                    return true;
                }

                final AnynodeMonitorWriteEventLogRequestData.Builder eventLogRequestDataBuilder =
                    AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(eventLogEventIdentifier)
                        .setEventParam1(fixUserDisplayName).setEventParam2(fixLicenseIdentifier);

                if (count.isPresent()) {
                    eventLogRequestDataBuilder.setEventParam3(Integer.toString(count.get()));
                }

                // The event-log write is issued before the RPC is completed; its outcome is not
                // awaited.
                fixBackend.anynodemonBackend().writeEventLog(eventLogRequestDataBuilder.build());

                fixRequest.complete();

                return true;
            }

            /**
             * Mirrors RenewOperation.onRelease and also releases the licenses service retained in
             * the constructor.
             */
            @Override
            protected void onRelease() {
                fixResult.removeEndSignalable(isTaskSignalable);
                if (!fixRequest.isCompleted()) {
                    fixRequest.completeWithServiceUnavailable();
                }
                cleanup(fixBackend);
                cleanup(fixLicensesService);
                cleanup(fixRequest);
                cleanup(isTrs);
            }
        }

        /**
         * Pending operation that waits for a license removal to finish. It logs LICENSE_REMOVED
         * with the identifier the backend returns and then answers the request.
         */
        private static final class RemoveOperation extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RemoveOperation.class);

            private final TraceStream isTrs;
            private final Signalable isTaskSignalable;

            private final Backend<?, ?> fixBackend;
            private final String fixUserDisplayName;
            private final RpcRequest fixRequest;
            private final PbFutureResult<PbOptional<String>, PbException> fixResult;
            private final LicensesBackendSelectionService fixLicensesService;

            public RemoveOperation(
                final TraceStream trs,
                final Signalable taskSignalable,
                final Backend<?, ?> backend,
                final String userDisplayName,
                final RpcRequest request,
                final PbFutureResult<PbOptional<String>, PbException> result,
                final LicensesBackendSelectionService licensesService
            ) {
                super(SORT);
                checkNotNull(trs, "trs");
                checkNotNull(taskSignalable, "taskSignalable");
                checkNotNull(backend, "backend");
                checkNotNull(userDisplayName, "userDisplayName");
                checkNotNull(request, "request");
                checkNotNull(result, "result");
                checkNotNull(licensesService, "licensesService");

                isTrs = retain(trs);
                isTaskSignalable = taskSignalable;

                fixBackend = retain(backend);
                fixUserDisplayName = userDisplayName;
                fixRequest = retain(request);
                fixResult = result;
                fixLicensesService = retain(licensesService);

                fixResult.addEndSignalable(taskSignalable);
            }

            /**
             * Returns false until the removal future ends. On failure the request gets a reason
             * error; on success the request always completes, but the event is written only when
             * the backend reported an identifier.
             */
            public boolean process() {

                if (!fixResult.isEnd()) {
                    return false;
                }

                PbOptional<Integer> count = PbOptional.empty();
                final AnmMonitorEventlogEventIdentifier eventLogEventIdentifier = AnmMonitorEventlogEventIdentifier.LICENSE_REMOVED;
                String failedString = "Removing license failed.";
                PbOptional<String> licenseIdentifier;

                // The license count comes from the licenses service at the moment the removal is
                // processed. For example, a status listing 3 licenses sets the third event
                // parameter to "3", and an absent status leaves that parameter unset.
                final PbOptional<LicenseOverallStatus> status = fixLicensesService.getValue();
                if (status.isPresent()) {
                    count = PbOptional.of(status.get().getLicenses().size());
                }

                try {
                    licenseIdentifier = fixResult.get();
                } catch (final PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "process", failedString, e, false);

                    fixRequest.completeWithError(
                            AnynodefeReasonRpcException.newInstance(failedString)
                    );

                    return true;
                }

                // An empty identifier from removeLicense skips the event log but still counts as
                // success for the caller.
                if (licenseIdentifier.isPresent()) {
                    final AnynodeMonitorWriteEventLogRequestData.Builder eventLogRequestDataBuilder =
                            AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(eventLogEventIdentifier)
                                    .setEventParam1(fixUserDisplayName).setEventParam2(licenseIdentifier.get());

                    if (count.isPresent()) {
                        eventLogRequestDataBuilder.setEventParam3(Integer.toString(count.get()));
                    }

                    fixBackend.anynodemonBackend().writeEventLog(eventLogRequestDataBuilder.build());
                }

                fixRequest.complete();

                return true;
            }

            /**
             * Same release order as the other operations: detach from the future, answer an
             * unfinished request with service unavailable, then release the retained objects.
             */
            @Override
            protected void onRelease() {
                fixResult.removeEndSignalable(isTaskSignalable);
                if (!fixRequest.isCompleted()) {
                    fixRequest.completeWithServiceUnavailable();
                }
                cleanup(fixBackend);
                cleanup(fixLicensesService);
                cleanup(fixRequest);
                cleanup(isTrs);
            }
        }
    }
}
