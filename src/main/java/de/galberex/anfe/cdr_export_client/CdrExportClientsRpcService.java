/*
 * Serves five RPC functions that read, write and probe the CDR export client table, and that take
 * and give back exclusive access to it. The public class is a thin reference-counted wrapper. The
 * nested Imp registers the functions on start so that their requests land in one queue, and each
 * task run drains that queue. For each request it checks the caller's permissions, then either
 * answers at once or queues a coroutine. A coroutine starts a backend future, makes the task its
 * end signal, and completes the RPC on a later run once the future has ended. Acquire, set and
 * release all pass the one token held by the Imp, and releasing the Imp gives that token back.
 */
package de.galberex.anfe.cdr_export_client;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeOptions;
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeResult;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

import java.util.HashMap;

/**
 * Public handle returned by newInstance; every field and behaviour lives in the Imp handed to the
 * superclass constructor.
 */
public class CdrExportClientsRpcService extends SyncHaltTaskTemplate {
    private static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, CdrExportClientsRpcService.class);

    /**
     * Each string below is the identifier under which the function is added to and removed from
     * the registrar, and against which incoming requests are matched in runImpl.
     */
    private static final RpcFunction GET_CDR_EXPORT_CLIENTS =
            RpcFunction.newInstance("ANYNODEFE_GET_CDR_EXPORT_CLIENTS");
    private static final RpcFunction SET_CDR_EXPORT_CLIENTS =
            RpcFunction.newInstance("ANYNODEFE_SET_CDR_EXPORT_CLIENTS");
    private static final RpcFunction PROBE_CDR_EXPORT_CLIENT =
            RpcFunction.newInstance("ANYNODEFE_PROBE_CDR_EXPORT_CLIENT");
    private static final RpcFunction ACQUIRE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS =
            RpcFunction.newInstance("ANYNODEFE_AQUIRE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS");
    private static final RpcFunction RELEASE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS =
            RpcFunction.newInstance("ANYNODEFE_RELEASE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS");
    /**
     * Every function of this service mapped to a duration setting; all five use
     * PbDefaultable.getDefault(), so none carries its own value.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    static {
        // Filled in a mutable map and then copied, so the published RPC_FUNCTIONS cannot be
        // changed after class initialisation.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(GET_CDR_EXPORT_CLIENTS, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_CDR_EXPORT_CLIENTS, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(PROBE_CDR_EXPORT_CLIENT, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(ACQUIRE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(RELEASE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Builds the Imp, which retains and checks all four dependencies, and wraps it in the public
     * service.
     */
    public static CdrExportClientsRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory
    ) {
        Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
        try {
            return new CdrExportClientsRpcService(imp);
        } finally {
            // Runs on both success and failure, dropping the reference this method got from
            // constructing the Imp. After a successful return the Imp lives on only through what
            // the new service holds, and a throwing constructor does not leave it behind.
            References.cleanup(imp);
        }
    }

    protected CdrExportClientsRpcService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Casts the superclass's imp field back to the Imp type that the constructor receives.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds the retained dependencies, the request queue and the pending coroutines. It runs as a
     * task: startImpl registers, runImpl serves, and the two release hooks tear down in that
     * order.
     */
    private static final class Imp extends SyncHaltTaskTemplate.Imp {
        private static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        /**
         * Fields prefixed fix are set once in the constructor. The three dependencies among them
         * are retained there and cleaned up in onReleaseImpl.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * One random token per Imp, shared by every acquire, set and release call this instance
         * makes. Exclusive access therefore belongs to this service as a whole, not to the session
         * or user that asked for it.
         */
        private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
        /**
         * Target of all five registered functions; startImpl and runImpl attach the task's
         * alertable to it, so a queued request wakes the task.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Coroutines started by set, probe and acquire requests; runImpl drives them all at the
         * end of every run until each sets its result.
         */
        private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

        protected Imp(
                final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final BackendSelectionService backendSelectionService,
                final TraceAnchorFactory anchorFactory
        ) {
            // The superclass is given the factory before the checks below run, and isTrs is
            // available to the rest of the constructor from here on.
            super(SORT, CdrExportClientsRpcService.class, anchorFactory);
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Each dependency is retained and then anchored under this task's trace anchor; the
            // same order is repeated for the other two.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendSelectionService = References.retain(backendSelectionService);
            fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Withdraws the functions from the registrar and detaches the task's alertable before the
         * superclass step. After this, no new request is routed here and the queue no longer wakes
         * the task.
         */
        @Override
        protected void onReleasePreparationImpl() {
            isTrs.append(getClass(), "onRelease", "Release");
            fixRpcFunctionRegistrar.removeFunction(GET_CDR_EXPORT_CLIENTS);
            fixRpcFunctionRegistrar.removeFunction(SET_CDR_EXPORT_CLIENTS);
            fixRpcFunctionRegistrar.removeFunction(PROBE_CDR_EXPORT_CLIENT);
            fixRpcFunctionRegistrar.removeFunction(ACQUIRE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS);
            fixRpcFunctionRegistrar.removeFunction(RELEASE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            super.onReleasePreparationImpl();
        }

        /**
         * Gives the exclusive-access token back on the backend selected now, so a hold taken by an
         * earlier acquire does not outlive the service. Only after that are the retained
         * dependencies dropped.
         */
        @Override
        protected void onReleaseImpl() {
            Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                // Runs whether or not exclusive access was acquired; the backend handle is cleaned
                // up even if the call throws.
                backend.anynodemonConfigService().releaseCdrExportClientsExclusiveAccess(fixToken);
            } finally {
                References.cleanup(backend);
            }

            // The selection service is released only after it has been used above to reach the
            // backend.
            References.cleanup(fixBackendSelectionService);
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(intRequestQueue);

            super.onReleaseImpl();
        }

        /**
         * Registers all five functions on the shared queue first, then arms the alertable, so the
         * queue can wake the task for requests that arrive after registration.
         */
        @Override
        protected void startImpl() {
            fixRpcFunctionRegistrar.addFunction(GET_CDR_EXPORT_CLIENTS, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(SET_CDR_EXPORT_CLIENTS, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(PROBE_CDR_EXPORT_CLIENT, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(ACQUIRE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(RELEASE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS, intRequestQueue);
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * One pass serves every queued request, re-arms the queue's alert, and then advances the
         * pending coroutines, including any added during this pass.
         */
        @Override
        protected void runImpl() {
            super.runImpl();

            while (true) {
                // poll returns an empty optional once the queue is drained, and that ends the
                // loop. The optional is cleaned up in the finally block on every iteration, the
                // last empty one included.
                PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        break;
                    }
                    // Anchors the request's trace under this task before dispatch, so everything
                    // the handler records is tied to the request.
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    // Dispatch is by equality with the registered functions. Get, release and the
                    // permission refusals complete the request synchronously, while set, probe and
                    // acquire complete it later from a coroutine.
                    if (request.get().getFunction().equals(GET_CDR_EXPORT_CLIENTS)) {
                        processGetCdrExportClients(request.get());
                    } else if (request.get().getFunction().equals(SET_CDR_EXPORT_CLIENTS)) {
                        processSetCdrExportClients(request.get());
                    } else if (request.get().getFunction().equals(PROBE_CDR_EXPORT_CLIENT)) {
                        processProbeCdrExportClients(request.get());
                    } else if (request.get().getFunction().equals(ACQUIRE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS)) {
                        processAcquireExclusiveAccess(request.get());
                    } else if (request.get().getFunction().equals(RELEASE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS)) {
                        processReleaseExclusiveAccess(request.get());
                    } else {
                        // Only reachable if the queue holds a function other than the five
                        // registered in startImpl; the caller gets an internal server error and
                        // the trace is marked notable.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    References.cleanup(request);
                }
            }

            // Re-attaches the task's alertable after the drain, as startImpl did once, so a
            // request arriving later triggers another run.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());

            // Placed after the drain so that coroutines queued in this pass start their backend
            // futures straight away. Coroutines whose future ended since the last run finish their
            // request here.
            intPendingCoroutines.processAll();
        }

        /**
         * Reading needs UI access plus at least read access in both monitoring and configuration
         * mode. The table comes back synchronously from the backend's config service.
         */
        private void processGetCdrExportClients(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            final String method = "processGetCdrExportClients";

            // The looked-up user may be absent; permissions are taken from User.getPermissions on
            // the optional itself, and the optional is cleaned up in both branches by the finally
            // block.
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)
                        || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)
                        ) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), method, "User has no permission to get the CDR Event Notification Clients. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to get the CDR Event Notification Clients.")
                    );
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // The session is created or refreshed only after the permission check passes, so
            // refused callers do not keep a session alive.
            request.sessionOrCreateSession().refresh();

            // The backend is fetched per request, not cached, so each call goes to whatever
            // BackendSelectionService currently returns.
            Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                PbOptional<CdrExportClientTableSystemData> cdrExportClientsSystemdata =
                        backend.anynodemonConfigService().getCdrExportClients();

                // An empty optional means the backend has no table to offer; the caller then gets
                // a reason error instead of an empty payload.
                if (cdrExportClientsSystemdata.isPresent()) {
                    request.complete(cdrExportClientsSystemdata.get().store(false, true));
                    return;
                }

                isTrs.setNotable();
                isTrs.append(getClass(), method, "The CDR Event Notification Clients are not available.");
                request.completeWithError(
                        AnynodefeReasonRpcException.newInstance("The CDR Event Notification Clients are not available.")
                );
            } finally {
                References.cleanup(backend);
            }
        }

        /**
         * Writing needs UI access plus read-write access in both monitoring and configuration
         * mode. The payload is decoded here, and the backend write runs in
         * SetCdrExportClientsCoroutine.
         */
        private void processSetCdrExportClients(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            final String method = "processSetCdrExportClients";

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        ) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), method, "User has no permission to modify the CDR Event Notification Clients. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to modify the CDR Event Notification Clients.")
                    );
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            final CdrExportClientTableSystemData newValue;
            try {
                // A payload that cannot be restored is answered with bad request and traced with
                // the exception, before any backend call is made.
                newValue = CdrExportClientTableSystemData.restore(request.getPayload());
            } catch (PbRestorationException e) {
                isTrs.appendBuffer(getClass(), method, "Failed to restore CDR Event Notification client data.", e, false);
                request.completeWithBadRequest();
                return;
            }

            // The coroutine retains its own backend reference, so this method's handle is dropped
            // right after the coroutine is queued.
            Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                intPendingCoroutines.add(new SetCdrExportClientsCoroutine(this, request, backend, newValue));
            } finally {
                References.cleanup(backend);
            }
        }

        /**
         * Same permission rule as a write. The probe options come from the payload and are probed
         * in ProbeCdrExportClientCoroutine, which returns the backend's result.
         */
        private void processProbeCdrExportClients(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            final String method = "processProbeCdrExportClients";

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        ) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), method, "User has no permission to probe the CDR Event Notification Clients. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to probe the CDR Event Notification Clients.")
                    );
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            final CdrhookProbeOptions probeOptions;
            try {
                // Unlike the set path, a restore failure here is answered with bad request without
                // tracing the exception.
                probeOptions = CdrhookProbeOptions.restore(request.getPayload());
            } catch (PbRestorationException e) {
                request.completeWithBadRequest();
                return;
            }
            // Records the decoded options in the trace before the probe starts.
            isTrs.appendBuffer(getClass(), method, "Probing CDR Event Notification client.", probeOptions, false);

            Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                intPendingCoroutines.add(new ProbeCdrExportClientCoroutine(this, request, backend, probeOptions));
            } finally {
                References.cleanup(backend);
            }
        }

        /**
         * Drives one asynchronous table write. processImpl is called once per task run: the first
         * call starts the future, later calls return until it ends, and the final call completes
         * the request and sets the result.
         */
        private static final class SetCdrExportClientsCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final Imp fixImp;
            private final RpcRequest fixRequest;
            private final Backend<?, ?> fixBackend;
            private final CdrExportClientTableSystemData fixNewValue;

            /**
             * Null until the first processImpl call; that null check keeps the backend write from
             * starting more than once.
             */
            private PbFutureResult<CdrExportClientTableSystemData, PbException> intSetValueResult;

            /**
             * Imp, request and backend are retained and later released in releaseImpl, while the
             * new value is only kept as a plain reference.
             */
            public SetCdrExportClientsCoroutine(Imp closure, RpcRequest request, Backend<?, ?> backend, CdrExportClientTableSystemData value) {
                fixImp = References.retain(closure);
                fixRequest = References.retain(request);
                fixBackend = References.retain(backend);
                fixNewValue = value;
            }

            @Override
            protected void processImpl() {
                // Sends the shared token together with the value's system identifier and data, so
                // the write is tied to the same token that acquire used.
                if (intSetValueResult == null) {
                    intSetValueResult = fixBackend.anynodemonConfigService().setCdrExportClients(
                            fixImp.fixToken,
                            fixNewValue.getSystemIdentifier(),
                            fixNewValue.getData()
                    );
                    // Makes the task the future's end signal, so its ending causes a run in which
                    // processAll calls this method again.
                    intSetValueResult.addEndSignalable(fixImp.isTask.asSignalable());
                }

                // Returning without a result leaves the coroutine pending for a later run.
                if (!intSetValueResult.isEnd()) {
                    return;
                }

                // get is called only to surface failure; a successful write returns nothing the
                // request needs.
                try {
                    intSetValueResult.get();
                } catch (XzwoSystemIncompatibleException e) {
                    fixImp.isTrs.appendBuffer(getClass(), "processImpl", "Failed to modify the CDR Event Notification clients.", e, false);
                    fixRequest.completeWithError(
                            AnynodefeReasonRpcException.newInstance("Failed to modify the CDR Event Notification clients. XZWO-System is incompatible.")
                    );
                    // Every exit that completes the request also sets the result, which is what
                    // ends the coroutine.
                    setResult(PbVoid.getInstance());
                    return;
                } catch (PbException e) {
                    fixImp.isTrs.appendBuffer(getClass(), "processImpl", "Failed to modify the CDR Event Notification clients.", e, false);
                    fixRequest.completeWithInternalServerError();
                    setResult(PbVoid.getInstance());
                    return;
                }

                fixImp.isTrs.append(getClass(), "processImpl", "Successfully modified the CDR Event Notification clients.");
                fixRequest.complete();

                setResult(PbVoid.getInstance());
            }

            /**
             * Drops the three references taken in the constructor before the superclass release.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixImp);
                References.cleanup(fixRequest);
                References.cleanup(fixBackend);

                return super.releaseImpl();
            }
        }

        /**
         * Runs one probe through the backend's monitor interface. It passes no exclusive-access
         * token and follows the same start, wait and finish pattern as the set coroutine.
         */
        private static final class ProbeCdrExportClientCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final Imp fixImp;
            private final RpcRequest fixRequest;
            private final Backend<?, ?> fixBackend;
            private final CdrhookProbeOptions fixProbeOptions;
            private PbFutureResult<CdrhookProbeResult, ? extends MonitorBackendException> intProbeResult;

            public ProbeCdrExportClientCoroutine(Imp imp, RpcRequest request, Backend<?, ?> backend, CdrhookProbeOptions probeOptions) {
                fixImp = References.retain(imp);
                fixRequest = References.retain(request);
                fixBackend = References.retain(backend);
                fixProbeOptions = probeOptions;
            }

            @Override
            protected void processImpl() {
                if (intProbeResult == null) {
                    // Starts on the first call only, and the task is registered to be signalled
                    // when the probe ends.
                    intProbeResult = fixBackend.anynodemonBackend().probeCdrhook(fixProbeOptions);
                    intProbeResult.addEndSignalable(fixImp.isTask.asSignalable());
                }

                if (!intProbeResult.isEnd()) {
                    return;
                }

                final CdrhookProbeResult result;
                try {
                    // Any MonitorBackendException is reported to the caller as an internal server
                    // error, after being traced.
                    result = intProbeResult.get();
                } catch (MonitorBackendException e) {
                    fixImp.isTrs.appendBuffer(getClass(), "processImpl", "Error probing CDR Event Notification client.", e, false);
                    fixRequest.completeWithInternalServerError();
                    setResult(PbVoid.getInstance());
                    return;
                }

                fixImp.isTrs.appendBuffer(getClass(), "processImpl", "Successfully probed CDR Event Notification client.", result, false);
                // The probe result is traced and then sent back in stored form as the response
                // payload.
                fixRequest.complete(result.store());

                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixImp);
                References.cleanup(fixRequest);
                References.cleanup(fixBackend);

                return super.releaseImpl();
            }
        }

        /**
         * Needs the same permissions as a write. The acquire itself runs asynchronously in
         * AcquireExclusiveAccessCoroutine under the shared token.
         */
        private void processAcquireExclusiveAccess(final RpcRequest request) {
            final String method = "processAcquireExclusiveAccess";

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        ) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), method, "User has no permission to modify the CDR Event Notification Clients. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to modify the CDR Event Notification Clients.")
                    );
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                intPendingCoroutines.add(new AcquireExclusiveAccessCoroutine(this, request, backend));
            } finally {
                References.cleanup(backend);
            }
        }

        /**
         * Asks the backend's config service for exclusive access under the shared token, waits
         * across task runs for the answer, and reports success or a reason error.
         */
        private static final class AcquireExclusiveAccessCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final Imp fixImp;
            private final RpcRequest fixRequest;
            private final Backend<?, ?> fixBackend;
            private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult = null;

            public AcquireExclusiveAccessCoroutine(final Imp closure, final RpcRequest request, final Backend<?, ?> backend) {
                fixImp = References.retain(closure);
                fixRequest = References.retain(request);
                fixBackend = References.retain(backend);
            }

            @Override
            protected void processImpl() {
                final String method = "processImpl";

                if (intAcquireExclusiveAccessResult == null) {
                    // Passes false and STANDARD priority with the token; the call runs once, on
                    // the first processImpl call.
                    intAcquireExclusiveAccessResult = fixBackend.anynodemonConfigService()
                            .acquireCdrExportClientsExclusiveAccess(fixImp.fixToken, false, ExclusiveAccessPriority.STANDARD);
                    intAcquireExclusiveAccessResult.addEndSignalable(fixImp.isTask.asSignalable());
                }

                if (!intAcquireExclusiveAccessResult.isEnd()) {
                    return;
                }

                // The optional value inside the future is ignored. Only whether get throws decides
                // the answer: success completes the request empty, and any PbException yields the
                // reason error.
                try {
                    intAcquireExclusiveAccessResult.get();
                } catch (PbException e) {
                    fixImp.isTrs.appendBuffer(getClass(), method, "Failed to acquire exclusive CDR Event Notification client access.", e, false);
                    // Every acquire failure, whatever its cause, is shown to the caller as this
                    // one retry hint.
                    fixRequest.completeWithError(
                            AnynodefeReasonRpcException.newInstance(
                                    "Exclusive access to the CDR Event Notification client configuration could not be granted.\n\nAnother session may currently be active, or the previous session was not properly closed (e.g., due to a closed browser tab). Access should be possible again after approximately 3 minutes."
                            )
                    );
                    setResult(PbVoid.getInstance());
                    return;
                }

                fixImp.isTrs.append(getClass(), method, "Successfully acquired CDR Event Notification client exclusive access.");
                fixRequest.complete();
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixImp);
                References.cleanup(fixRequest);
                References.cleanup(fixBackend);

                return super.releaseImpl();
            }
        }

        /**
         * Gives back exclusive access synchronously, under the same permission rule as a write.
         * Because the token is shared, any permitted caller releases the hold taken by any earlier
         * acquire on this Imp.
         */
        private void processReleaseExclusiveAccess(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            final String method = "processReleaseExclusiveAccess";

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        ) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), method, "User has no permission to modify the CDR Event Notification Clients. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to modify the CDR Event Notification Clients.")
                    );
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
               // Uses the same fixToken as acquire and onReleaseImpl; nothing from the call is
               // inspected.
               backend.anynodemonConfigService().releaseCdrExportClientsExclusiveAccess(fixToken);
            } finally {
                References.cleanup(backend);
            }

            // Completed after the backend handle is cleaned up, and only reached if the release
            // call did not throw.
            request.complete();
        }
    }
}
