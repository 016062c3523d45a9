/*
 * Serves a single rpc function that returns the system resource status history of the currently
 * selected backend. The constructor registers the function with the registrar so that incoming
 * requests land in a private request queue. startImpl lets that queue alert the task, and runImpl
 * drains the queue and dispatches each request. A request needs user interface access; the backend
 * history is then cut at the requested start date when the backend still matches, and returned
 * together with the current backend name. Release undoes the registration and the alert before
 * dropping every retained reference.
 */
package de.galberex.anfe.system_resource_status_history;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

/**
 * Handles rpc requests regarding system resource status history.
 */
public final class SystemResourceStatusHistoryRpcService extends SyncHaltTaskTemplate {

    /**
     * Get the sort of this object
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, SystemResourceStatusHistoryRpcService.class);

    /**
     * All the rpc functions handled by this class, each with a defaultable duration.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Name of the rpc function.
     */
    private static final RpcFunction GET_SYSTEM_RESOURCE_STATUS_HISTORY_FUNCTION = RpcFunction.newInstance(
            "ANYNODEFE_GET_SYSTEM_RESOURCE_STATUS_HISTORY");

    static {
        // The one function is paired with the default duration, and copying into an ImmutableMap
        // leaves RPC_FUNCTIONS unmodifiable.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
        rpcFunctionsBuilder.put(GET_SYSTEM_RESOURCE_STATUS_HISTORY_FUNCTION, PbDefaultable.<PbDuration>getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Creates a new instance.
     *
     * @param rpcFunctionRegistrar    The rpc function registrar. Must not be null.
     * @param userManagement          The user management. Must not be null.
     * @param backendSelectionService The backend selection service. Must not be null.
     * @param anchorFactory           The trace anchor factory. Must not be null.
     * @return The new instance.
     */
    public static SystemResourceStatusHistoryRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement, BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory) {
        // The finally cleans up the factory's reference to imp whether the constructor returns or
        // throws, so a failed construction does not leave imp held here.
        Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
        try {
            return new SystemResourceStatusHistoryRpcService(imp);
        }
        finally {
            References.cleanup(imp);
        }
    }

    /**
     * @param imp The internal implementation.
     */
    private SystemResourceStatusHistoryRpcService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * The internal implementation.
     */
    static final class Imp extends SyncHaltTaskTemplate.Imp {

        /**
         * Get the sort of this object
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, Imp.class);

        /**
         * The three collaborators are retained in the constructor and cleaned up in onReleaseImpl.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * Filled by the registrar with requests for the function once addFunction has run; it is
         * created per instance and cleaned up last on release.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

        /**
         * @param rpcFunctionRegistrar    The rpc function registrar. Must not be null.
         * @param userManagement          The user management. Must not be null.
         * @param backendSelectionService The backend selection service. Must not be null.
         * @param anchorFactory           The trace anchor factory. Must not be null.
         */
        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
            super(SORT, SystemResourceStatusHistoryRpcService.class, anchorFactory);
            // The arguments are checked before any of them is retained or registered, so a null
            // argument throws without leaving a registration behind.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // From here on, requests can pile up in the queue, but they are only handled after
            // startImpl has added the alertable.
            this.fixRpcFunctionRegistrar.addFunction(GET_SYSTEM_RESOURCE_STATUS_HISTORY_FUNCTION, this.intRequestQueue);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }

        @Override
        protected void onReleaseImpl() {
            // The function is unregistered first so no new request enters the queue, then alerts
            // are stopped, and only then are the references dropped.
            this.fixRpcFunctionRegistrar.removeFunction(GET_SYSTEM_RESOURCE_STATUS_HISTORY_FUNCTION);
            this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
            References.cleanup(this.fixRpcFunctionRegistrar);
            References.cleanup(this.fixUserManagement);
            References.cleanup(this.fixBackendSelectionService);
            References.cleanup(this.intRequestQueue);
        }

        @Override
        protected void startImpl() {
            // The task's alertable is woken when the queue has a request to poll, which leads to
            // runImpl.
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        @Override
        protected void runImpl() {

            // The loop drains every queued request and leaves only when poll returns an absent
            // value.
            while (true) {
                PbOptional<RpcRequest> request = this.intRequestQueue.poll();

                // The finally cleans up each polled request, also on break and when processing
                // throws.
                try {
                    if (!request.isPresent()) {
                        break;
                    }

                    // The request's trace anchor is completed as a child of this task's trace
                    // before any processing, so the entries it produces are linked here.
                    request.get().completeAnchor(this.isTrs.childAnchorFactory());

                    if (request.get().getFunction().equals(GET_SYSTEM_RESOURCE_STATUS_HISTORY_FUNCTION)) {
                        processGetSystemResourceStatusHistory(request.get());
                    }
                    else {
                        // Only the one function is registered, so any other function is traced as
                        // notable and answered with an internal server error.
                        this.isTrs.setNotable();
                        this.isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",
                                request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                }
                finally {
                    References.cleanup(request);
                }
            }

            // The alertable is added again once the queue is empty, so requests arriving later
            // wake the task again.
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        /**
         * Processes the GET_SYSTEM_RESOURCE_STATUS_HISTORY request.
         *
         * @param request The request. Must not be null.
         */
        private void processGetSystemResourceStatusHistory(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            // The lookup may return an absent user, and getPermissions is given the optional as it
            // is.
            PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());

            try {
                Permissions permissions = User.getPermissions(user);

                // Without ACCESS on the user interface permission, the request fails with a
                // no-permission error and returns before the payload is read.
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                    this.isTrs.appendFmtNotable(getClass(), "processGetSystemResourceStatusHistory",
                            "User has no permission to get system resource status history. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance(
                                    "No permission to get the system resource status history."));
                    return;
                }
            }
            finally {
                // The user is cleaned up on both the early return and the normal path.
                References.cleanup(user);
            }

            // Both payload values are parsed into optionals, and an absent value only turns off
            // the date cut further down.
            PbOptional<DateTime> fromDate = DateTime.fromString(request.getPayload().getValue("fromDate"));

            PbOptional<AnynodefeBackendName> requestBackendName =
                    AnynodefeBackendName.fromString(request.getPayload().getValue("backendName"));

            // The backend entry is cleaned up right after its name and history are read, so
            // nothing below holds it.
            BackendEntry<?> backendEntry = this.fixBackendSelectionService.getBackendEntry();

            PbOptional<AnynodefeBackendName> currentBackendName;
            PbOptional<SystemResourceStatusHistory> systemResourceStatusHistory;

            try {
                currentBackendName = BackendEntry.getName(backendEntry);
                systemResourceStatusHistory = backendEntry.backend().anynodemonBackend()
                        .getSystemResourceStatusHistory();
            }
            finally {
                References.cleanup(backendEntry);
            }

            // The history is cut only when the requested backend name equals the current one, the
            // history exists and fromDate parsed. Example: if the request names backend A while B
            // is current, B's full history is returned with name B.
            if (currentBackendName.equals(requestBackendName) && systemResourceStatusHistory.isPresent() &&
                    fromDate.isPresent()) {

                // The cut history is rebuilt from a builder of the stored history, so only the
                // copy sent in the reply changes.
                SystemResourceStatusHistory.Builder resultBuilder = systemResourceStatusHistory.get().newBuilder();

                resultBuilder.setCpu(resultBuilder.getCpu().tailTable(fromDate.get()));

                // The list builder is sized to the core count, and each core's table is cut
                // separately in the same order.
                HistoryPointTableList.Builder cpuCores =
                        HistoryPointTableList.Builder.newInstance(resultBuilder.getCpuCores().size());
                for (HistoryPointTable cpuCoreTable : resultBuilder.getCpuCores()) {
                    cpuCores.add(cpuCoreTable.tailTable(fromDate.get()));
                }
                resultBuilder.setCpuCores(cpuCores.build());

                // Disk and memory tables are cut at the same date as the CPU tables, so all series
                // start together.
                resultBuilder.setUsedDisk(resultBuilder.getUsedDisk().tailTable(fromDate.get()));

                resultBuilder.setUsedMemory(resultBuilder.getUsedMemory().tailTable(fromDate.get()));

                systemResourceStatusHistory = PbOptional.of(resultBuilder.build());
            }

            // The reply always carries the current backend name, with the history cut, uncut or
            // absent, and store() turns it into the completion payload.
            RpcSystemResourceStatusHistory result = RpcSystemResourceStatusHistory.Builder.newInstance().
                    setBackendName(currentBackendName).
                    setHistory(systemResourceStatusHistory).
                    build();

            request.complete(result.store());
        }
    }

}
