/*
 * Handles the reset-call-history RPC by refreshing the request's session, checking that the
 * initiating user may use the interface and has read-write monitoring rights, and then asking the
 * selected backend's monitor backend to reset the call history. The request data carries the
 * user's display name and a text built from the caller's remote address. The reply is sent later,
 * from a task that runs when the backend's future result ends. A backend exception or a false
 * success flag becomes an unavailable error, and a true flag becomes a stored response. The user,
 * backend and monitor backend references are released in finally blocks, including on the early
 * returns.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryResponseData;

public final class MonitorResetCallHistoryRequestHandler extends AnynodefeRpcBackendRequestHandler {

    /**
     * Reference-counting sort for this handler kind, handed to the base class constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                                                                                 MonitorResetCallHistoryRequestHandler.class);

    /**
     * RPC function that this handler answers to; getFunction returns this single shared instance.
     */
    public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_RESET_CALL_HISTORY");

    public static MonitorResetCallHistoryRequestHandler newInstance(final UserManagement userManagement,
                                                                    final BackendsService backendsService,
                                                                    final BackendSelectionService backendSelectionService) {
        return new MonitorResetCallHistoryRequestHandler(userManagement, backendsService, backendSelectionService);
    }

    private MonitorResetCallHistoryRequestHandler(final UserManagement userManagement,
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

        // Creates a session if the request has none yet and refreshes it, before any permission
        // check can end the request.
        request.sessionOrCreateSession().refresh();

        // The lookup result may be empty, and it is passed as an optional straight to the User
        // helpers below.
        final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        final String userDisplay;
        try {
            final Permissions permissions = User.getPermissions(user);

            // Both rights are required, so a user with interface access but only read monitoring
            // rights is refused here.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS) {
                request.traceStream().setNotable();
                request
                    .traceStream()
                    .appendFmt(getClass(), "handle", "User has no permission to reset the call history. User: %s",
                               User.getDisplayNameTrs(user));
                // The request is completed with an error and the method returns, but the finally
                // block below still releases the user.
                request.completeWithError(AnynodefeNoPermissionRpcException
                    .newInstance("No permission to reset the call history."));
                return;
            }
            // The name becomes a plain String here, with "-" passed as the fallback text, so it is
            // still usable after the user reference is released in the finally block.
            userDisplay = User.getDisplayName(user).toString("-");
        } finally {
            // The display name has been read above, so nothing uses the user after this release.
            References.cleanup(user);
        }

        // The backend comes from the selection service's current value, and the result is empty
        // when nothing is selected.
        PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService
            .getValue());
        try {
            if (!backend.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(getClass(), "handle", "No backend selected.");
                // With no backend selected the request ends as a conflict, not as an error, and
                // nothing is sent to any monitor.
                request.completeWithConflict();
                return;
            }

            // This text is sent with the display name so the monitor side can record where the
            // reset came from, in the form " (IP address: " + remote address + ")".
            final String host = " (IP address: " + request.getRemoteAddress() + ")";
            // This reference is released in the inner finally block right after the callback is
            // registered.
            MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
            try {
                final PbFutureResult<AnmMonitorResetCallHistoryResponseData, ? extends MonitorBackendException> resetCallHistoryResult =
                    monitorBackend.resetCallHistory(AnmMonitorResetCallHistoryRequestData.newInstance(userDisplay,
                                                                                                      host));
                // Registers a task that runs once the future result ends. The callback holds only
                // the future and the request and not monitorBackend, so releasing monitorBackend
                // below does not affect it.
                resetCallHistoryResult.addEndSignalable(Task.newInstance(request, new Task.TaskFunction() {

                                @Override
                                public void run(final Task task) {
                                    PbArguments.checkNotNull(task, "task");

                                    try {
                                        final AnmMonitorResetCallHistoryResponseData responseData;
                                        try {
                                            // get() either returns the response or throws the
                                            // backend's exception, which is traced and reported to
                                            // the client as an unavailable monitor.
                                            responseData = resetCallHistoryResult.get();
                                        } catch (final MonitorBackendException e) {
                                            request.traceStream().setNotable();
                                            request
                                                .traceStream()
                                                .appendBuffer(getClass(), "run", "Resetting call history failed.", e,
                                                              false);
                                            request.completeWithError(MonitorUnavailableRpcException.newInstance());
                                            return;
                                        }

                                        // Only a true flag completes normally, so the copied flag
                                        // in the reply is always true.
                                        if (responseData.isSucceeded()) {
                                            request.complete(MonitorResetCallHistoryResponseData
                                                .Builder
                                                .newInstance()
                                                .setSucceeded(responseData.isSucceeded())
                                                .build().store());
                                        } else {
                                            request.traceStream().setNotable();
                                            request
                                                .traceStream()
                                                .append(getClass(), "run",
                                                        "Resetting call history failed. Succeeded: false.");
                                            request.completeWithError(MonitorUnavailableRpcException.newInstance());
                                        }
                                    } finally {
                                        // Halting in finally stops the task on every outcome,
                                        // including the early return after a backend exception.
                                        task.halt();
                                    }
                                }
                            })
                                                           .asSignalable());
            } finally {
                References.cleanup(monitorBackend);
                monitorBackend = null;
            }
        } finally {
            // Only a present backend holds a reference to release, and the cast is needed to pass
            // it to References.cleanup.
            if (backend.isPresent()) {
                References.cleanup((PbRcObject) backend.get());
                backend = PbOptional.empty();
            }
        }
    }
}
