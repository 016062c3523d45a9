/*
 * Serves the RPC function that probes IPC access data on the selected backend. handle first
 * refreshes the session, then requires user-interface ACCESS permission, then decodes the payload,
 * then resolves the backend. Each rejection completes the request and returns at once. The backend
 * call returns a future, and an anonymous Task completes the request once that future ends.
 * Reference-counted objects are released in finally blocks along every path. The request is
 * retained explicitly so that it stays valid for the Task after handle has returned.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;

public final class CoreIpcAccessProbeRequestHandler extends AnynodefeRpcBackendRequestHandler {


    /**
     * Passed to the superclass together with the three services, which the superclass exposes as
     * the fix-prefixed fields used below.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CoreIpcAccessProbeRequestHandler.class);

    public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_CORE_IPC_ACCESS_PROBE");


    public static CoreIpcAccessProbeRequestHandler newInstance(UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService) {
        return new CoreIpcAccessProbeRequestHandler(userManagement, backendsService, backendSelectionService);
    }


    private CoreIpcAccessProbeRequestHandler(UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService) {
        super(SORT, userManagement, backendsService, backendSelectionService);
    }


    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(final RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        // The session is refreshed before the permission check, so it is refreshed even for
        // rejected requests.
        request.sessionOrCreateSession().refresh();

        // The looked-up optional is reference counted and is released in the finally block,
        // including on the early return for missing permission.
        PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());

        try {
            Permissions permissions = User.getPermissions(user);

            // Only exactly ACCESS passes. Any other privilege value is rejected with a
            // no-permission error and a notable trace entry.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(getClass(), "handle", "User has no permission to probe IPC access data. User: %s", User.getDisplayNameTrs(user));

                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to probe IPC access data."));
                return;
            }
        } finally {
            References.cleanup(user);
        }

        CoreIpcAccessProbeRequestData requestData;

        try {
            // A payload that cannot be restored ends the request as a bad request. A payload
            // without the accessData field is still accepted and probes the default access data.
            requestData = CoreIpcAccessProbeRequestData.restore(request.getPayload());
        } catch (PbRestorationException ex) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request.", ex, false);
            request.completeWithBadRequest();
            return;
        }

        // The backend is looked up by the current selection value. An empty result means no
        // backend is selected, and the request ends with a conflict.
        PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(this.fixBackendSelectionService.getValue());

        // Declared final so the anonymous TaskFunction below can capture it. It is always assigned
        // before the code reaches the Task, because every other path returns.
        final PbFutureResult<PbOptional<IpcAccessProbeResult>, AnynodeBackendException> ipcAccessProbeResult;

        try {
            if (!backend.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(getClass(), "handle", "No backend selected.");
                request.completeWithConflict();
                return;
            }

            AnynodeBackend anynodeBackend = backend.get().getAnynodeBackend();

            try {
                // Only the future is kept. The AnynodeBackend and the backend optional are
                // released as soon as the call has been issued.
                ipcAccessProbeResult = anynodeBackend.ipcAccessProbe(requestData.getAccessData());
            } finally {
                References.cleanup(anynodeBackend);
            }
        } finally {
            References.cleanup(backend);
        }

        // Balanced by the cleanup in the task's finally block. Without it, the request could be
        // released before the asynchronous completion runs.
        References.retain(request);
        Task task = Task.newInstance(request, new Task.TaskFunction() {

            @Override
            public void run(Task task) {
                PbArguments.checkNotNull(task, "task");

                try {
                    final PbOptional<IpcAccessProbeResult> result;

                    try {
                        // Backend failures surface here as AnynodeBackendException. They are
                        // traced and reported to the client as a generic reason error.
                        result = ipcAccessProbeResult.get();
                    } catch (AnynodeBackendException ex) {
                        request.traceStream().setNotable();
                        request.traceStream().appendBuffer(getClass(), "run", "IpcAccessProbe failed.", ex, false);
                        request.completeWithError(AnynodefeReasonRpcException.newInstance());
                        return;
                    }

                    // An empty result is reported as a no-connection error. A present result is
                    // returned as its store, written with CsConfigurationVariant.ANYNODE and the
                    // given flags.
                    if (result.isPresent()) {
                        request.complete(result.get().store(false, true, CsConfigurationVariant.ANYNODE));
                    } else {
                        request.completeWithError(CoreIpcAccessProbeNoConnectionRpcException.newInstance());
                    }
                } finally {
                    // Runs on every exit from run, including the failure return, so the task is
                    // always halted and the retained request always released.
                    task.halt();
                    References.cleanup(request);
                }
            }

        });
        // The task is created first and then attached to the future's end signal, which ties its
        // run to the probe finishing.
        ipcAccessProbeResult.addEndSignalable(task.asSignalable());
    }
}
