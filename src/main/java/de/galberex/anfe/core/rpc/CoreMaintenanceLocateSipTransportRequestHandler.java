/*
 * Serves the RPC function that asks the selected anynode backend to locate SIP transport addresses
 * with options taken from the request payload. handle checks the payload is present, refreshes the
 * session, requires the user-interface ACCESS privilege, restores
 * CoreMaintenanceLocateSipTransportRequestData, then starts the backend call with the options
 * converted to the backend form. A Task hooked to the end of the returned future converts the
 * backend result with MaintenanceLocateSipTransportResult and completes the request, or replies
 * with a generic error when the call failed. The request is retained while the task is pending and
 * released by the task.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult;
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
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpResult;

public final class CoreMaintenanceLocateSipTransportRequestHandler
extends AnynodefeRpcBackendRequestHandler {

    /**
     * Sort handed to the base class constructor, shared by every instance of this handler.
     */
    public static final ReferenceCountedObjectSort                              SORT                    = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CoreMaintenanceLocateSipTransportRequestHandler.class);
    public static final RpcFunction                                             FUNCTION                = RpcFunction.newInstance("ANYNODEFE_CORE_MAINTENANCE_LOCATE_SIP_TRANSPORT");

    /**
     * Factory; the private constructor leaves this as the only way to create the handler.
     */
    public static CoreMaintenanceLocateSipTransportRequestHandler newInstance(final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        return new CoreMaintenanceLocateSipTransportRequestHandler(userManagement, backendsService, backendSelectionService);
    }

    private CoreMaintenanceLocateSipTransportRequestHandler(final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        super(SORT, userManagement, backendsService, backendSelectionService);
    }

    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(final RpcRequest request) {
        PbArguments.checkNotNull(request, "request");
        // A missing payload is rejected before the session or user is touched.
        PbArguments.checkNotNull(request.getPayload(), "request.getPayload()");

        // Refreshing first means even callers rejected below get their session refreshed.
        request.sessionOrCreateSession().refresh();
        // The user lookup is released in the finally block on every path, including the early
        // return after a failed check.
        final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
            final Permissions permissions = User.getPermissions(user);
            // Any privilege other than ACCESS ends the call with a no-permission error; the
            // payload is not parsed for such callers.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(getClass(), "handle", "User has no permission to locate SIP transport addresses. User: %s", User.getDisplayNameTrs(user));
                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to locate SIP transport addresses."));
                return;
            }
        } finally {
            References.cleanup(user);
        }
        // @formatter:off
        final CoreMaintenanceLocateSipTransportRequestData requestData;
        // Parsing comes after the permission check, so an unauthorized caller with a malformed
        // payload gets the no-permission reply, not bad request.
        try {                                                           requestData = CoreMaintenanceLocateSipTransportRequestData.restore(request.getPayload());
        } catch (final PbRestorationException e) {
                                                                        request.traceStream().setNotable();
                                                                        request.traceStream().appendBuffer(getClass(), "handle", "Invalid request.", e, false);
                                                                        // A payload that cannot be restored ends the call as
                                                                        // a bad request, before any backend is resolved.
                                                                        request.completeWithBadRequest();
                                                                        return;
        }           // @formatter:on

        final PbFutureResult<MaintLocateSiptpResult, AnynodeBackendException> maintLocateSiptpResult;
        // Resolves the backend currently chosen in the selection service; an empty optional means
        // there is none to call.
        final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
        try {
            if (!backend.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(getClass(), "handle", "No backend selected.");
                // With no backend selected the request ends as a conflict and no task is created.
                request.completeWithConflict();
                return;
            }
            // The backend handles are needed only to start the call; both are released right
            // after, while the returned future stays in use.
            final AnynodeBackend anynodeBackend = backend.get().getAnynodeBackend();
            try {
                // Options are converted with toXzwo into the form the backend call takes.
                maintLocateSiptpResult = anynodeBackend.maintLocateSiptp(requestData.getOptions().toXzwo());
            } finally {
                References.cleanup(anynodeBackend);
            }
        } finally {
            References.cleanup(backend);
        }

        // handle returns before the backend answers, so the request is retained here and released
        // in the task's finally block.
        References.retain(request);
        // @formatter:off
        final Task task = Task.newInstance(request, new Task.TaskFunction() {
            @Override public void run(final Task task) {
                PbArguments.checkNotNull(task, "task");

                try {
                    // @formatter:off
                    final MaintLocateSiptpResult result;
                    // The task is triggered by the end signal registered below, so get reads a
                    // finished result or rethrows the backend failure.
                    try {                                   result = maintLocateSiptpResult.get();
                    } catch (final AnynodeBackendException e) {
                                                            request.traceStream().setNotable();
                                                            request.traceStream().appendBuffer(getClass(), "run", "MaintLocateSiptp failed.", e, false);
                                                            // Failure details go only to the trace stream; the
                                                            // client receives a generic reason error.
                                                            request.completeWithError(AnynodefeReasonRpcException.newInstance());
                                                            return;
                    }                   // @formatter:on
                    // The backend result is converted with fromXzwo and sent as a stored payload.
                    request.complete(MaintenanceLocateSipTransportResult.fromXzwo(result).store());
                } finally {
                    // Halting the task and releasing the request run on success and on error
                    // alike, balancing the retain in handle.
                    task.halt();
                    References.cleanup(request);
                }
            }
        });  // @formatter:on
        // Hooks the task to the end of the backend call so run completes the request.
        maintLocateSiptpResult.addEndSignalable(task.asSignalable());
    }

}
