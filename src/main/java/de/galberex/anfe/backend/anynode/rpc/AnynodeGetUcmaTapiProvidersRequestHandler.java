/*
 * Handles the RPC function that fetches the UCMA TAPI providers through the selected anynode
 * backend, and answers asynchronously. handle first checks that the initiating user includes the
 * ACCESS user-interface privilege. It then restores the request data from the payload and converts
 * its three optional option groups, resolves the selected backend and starts the IPC call, which
 * returns a future. A Task that is signalled when the future ends completes the request, so handle
 * returns before the answer is sent. Each looked-up reference is released in a finally block, and
 * the request is retained until the task completes it.
 */
package de.galberex.anfe.backend.anynode.rpc;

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
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetTapiProviderResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.client.IpcClientOptions;

public final class AnynodeGetUcmaTapiProvidersRequestHandler extends AnynodefeRpcBackendRequestHandler {

    /*
     * Sort
     */

    /**
     * The sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeGetUcmaTapiProvidersRequestHandler.class);

    /*
     * Function
     */

    /**
     * The function.
     */
    public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_GET_UCMA_TAPI_PROVIDERS");

    /*
     * Factory
     */

    /**
     * Creates a new instance.
     *
     * @param userManagement         The user management.
     * @param backendsService        The backends service.
     * @param backendSelectionService The backend selection service.
     * @return The new instance.
     */
    public static AnynodeGetUcmaTapiProvidersRequestHandler newInstance(final UserManagement userManagement, final BackendsService backendsService, final BackendSelectionService backendSelectionService) {
        return new AnynodeGetUcmaTapiProvidersRequestHandler(userManagement, backendsService, backendSelectionService);
    }

    /*
     * Class
     */

    /**
     * Creates a new instance.
     *
     * @param userManagement         The user management.
     * @param backendsService        The backends service.
     * @param backendSelectionService The backend selection service.
     */
    private AnynodeGetUcmaTapiProvidersRequestHandler(final UserManagement userManagement, final BackendsService backendsService, final BackendSelectionService backendSelectionService) {
        super(SORT, userManagement, backendsService, backendSelectionService);
    }

    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(final RpcRequest request) {
        PbArguments.checkNotNull(request, "request");
        /*
         * Check permission.
         */
        final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        // The user optional is released in the finally on the denied path as well as the allowed
        // one, so the early return leaks no reference.
        try {
            // Permission is checked before the payload is parsed, so a caller without permission
            // gets the no-permission error even when its payload is malformed.
            if (!User.getPermissions(user).getUserInterface().includes(AccessPrivilege.ACCESS)) {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(getClass(), "handle", "User has no permission to get the UCMA TAPI providers. User: %s", User.getDisplayNameTrs(user));
                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the UCMA TAPI providers."));
                return;
            }
        } finally {
            References.cleanup(user);
        }
        /*
         * Check request data.
         */
        AnynodeGetUcmaTapiProvidersRequestData requestData;
        try {
            // A payload that cannot be restored ends the request as a bad request; the exception
            // goes to the trace, not to the caller.
            requestData = AnynodeGetUcmaTapiProvidersRequestData.restore(request.getPayload());
        } catch (final PbRestorationException exception) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request.", exception, false);
            request.completeWithBadRequest();
            return;
        }
        // Each option group is converted to its xzwo form only when present; an absent group stays
        // empty and is passed to the IPC call as empty.
        PbOptional<InOptions> inOptions = PbOptional.empty();
        if (requestData.getNetworkControllerOptions().isPresent()) {
            inOptions = PbOptional.of(requestData.getNetworkControllerOptions().get().toXzwo());
        }
        PbOptional<InsStackOptions> insStackOptions = PbOptional.empty();
        if (requestData.getNetworkSecurityProfileOptions().isPresent()) {
            insStackOptions = PbOptional.of(requestData.getNetworkSecurityProfileOptions().get().toXzwo());
        }
        PbOptional<IpcClientOptions> ipcClientOptions = PbOptional.empty();
        if (requestData.getIpcClientOptions().isPresent()) {
            ipcClientOptions = PbOptional.of(requestData.getIpcClientOptions().get().toXzwo());
        }
        /*
         * Process request.
         */
        final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
        // Declared final outside the try blocks so it is assigned once inside them and can be
        // captured by the anonymous task function below.
        final PbFutureResult<UcmaIpcTelucmaGetTapiProviderResult, AnynodeBackendException> telucmaGetTapiProviderResult;
        try {
            if (!backend.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(getClass(), "handle", "No backend selected.");
                request.completeWithConflict();
                return;
            }
            final AnynodeBackend anynodeBackend = backend.get().getAnynodeBackend();
            try {
                // This call starts the IPC request and returns a future, so the anynode backend
                // reference can be released right away; later steps use only the future.
                telucmaGetTapiProviderResult = anynodeBackend.ipcProxyTelucmaGetTapiProvider(inOptions, insStackOptions, ipcClientOptions);
            } finally {
                References.cleanup(anynodeBackend);
            }
        } finally {
            References.cleanup(backend);
        }
        /*
         * Complete request.
         */
        References.retain(request);
        // The retain just above keeps the request usable after handle returns; the task releases
        // that reference in its finally once it has completed the request.
        final Task task = Task.newInstance(request, new Task.TaskFunction() {

            @Override
            public void run(final Task task) {
                PbArguments.checkNotNull(task, "task");
                try {
                    final UcmaIpcTelucmaGetTapiProviderResult result;
                    try {
                        // The task runs after the future has ended, so get yields either the
                        // provider result or the backend exception.
                        result = telucmaGetTapiProviderResult.get();
                    } catch (final AnynodeBackendException exception) {
                        request.traceStream().setNotable();
                        request.traceStream().appendBuffer(getClass(), "run", "Getting TAPI providers failed.", exception, false);
                        // The caller gets only a generic reason; the exception details stay in the
                        // trace.
                        request.completeWithError(AnynodefeReasonRpcException.newInstance("Getting TAPI providers failed."));
                        return;
                    }
                    request.complete(result.store());
                } finally {
                    // Runs on success and on the failure return alike, halting the task and
                    // releasing the retained request.
                    task.halt();
                    References.cleanup(request);
                }
            }
        });
        // Links the task to the future's end; without this the task would never run and the
        // request would stay retained and unanswered.
        telucmaGetTapiProviderResult.addEndSignalable(task.asSignalable());
    }
}
