/*
 * Handles the reset-event-log RPC by refreshing the request's session, checking that the
 * initiating user may use the interface and has read-write monitoring rights, and then asking the
 * selected backend's monitor backend to reset its event log. The request data carries the user's
 * display name and a text built from the caller's remote address. The reply is produced later, in
 * a task that runs when the backend's future result ends. A backend exception or a false success
 * flag becomes an unavailable error, and success becomes a stored
 * MonitorResetEventLogResponseData. The user, backend and monitor backend references are released
 * in finally blocks on each return path.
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
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorResetEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorResetEventLogResponseData;

public final class MonitorResetEventLogRequestHandler extends AnynodefeRpcBackendRequestHandler {

    /**
     * Reference-counting sort for this handler kind, handed to the base class constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                                                                                 MonitorResetEventLogRequestHandler.class);

    /**
     * RPC function that this handler answers to; getFunction returns this single shared instance.
     */
    public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_RESET_EVENT_LOG");

    public static MonitorResetEventLogRequestHandler newInstance(final UserManagement userManagement,
                                                                 final BackendsService backendsService,
                                                                 final BackendSelectionService backendSelectionService) {
        return new MonitorResetEventLogRequestHandler(userManagement, backendsService, backendSelectionService);
    }

    private MonitorResetEventLogRequestHandler(final UserManagement userManagement,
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

        // Creates a session if the request has none yet and refreshes it, before the permission
        // check can end the request.
        request.sessionOrCreateSession().refresh();

        final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        final String userDisplay;
        try {
            final Permissions permissions = User.getPermissions(user);

            // Both rights are required, so interface access with only read monitoring rights is
            // refused.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS) {
                request.traceStream().setNotable();
                request
                    .traceStream()
                    .appendFmt(getClass(), "handle", "User has no permission to reset the event log. User: %s",
                               User.getDisplayNameTrs(user));
                // The request ends with a no-permission error and the method returns, while the
                // finally block still releases the user.
                request.completeWithError(AnynodefeNoPermissionRpcException
                    .newInstance("No permission to reset the event log."));
                return;
            }
            // The name becomes a String, with "-" passed as the fallback text, so it outlives the
            // user reference released just below.
            userDisplay = User.getDisplayName(user).toString("-");
        } finally {
            // The display name has been read above, so nothing uses the user after this release.
            References.cleanup(user);
        }

        // The backend comes from the selection service's current value and is empty when none is
        // selected.
        PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService
            .getValue());
        try {
            if (!backend.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(getClass(), "handle", "No backend selected.");
                // With no backend selected the request ends as a conflict, and no reset is
                // attempted.
                request.completeWithConflict();
                return;
            }

            // The address text goes into the request data next to the display name, in the form "
            // (IP address: " + remote address + ")".
            final String host = " (IP address: " + request.getRemoteAddress() + ")";
            MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
            try {
                final PbFutureResult<AnynodeMonitorResetEventLogResponseData, ? extends MonitorBackendException> resetEventLogResult =
                    monitorBackend.resetEventLog(AnynodeMonitorResetEventLogRequestData.newInstance(userDisplay, host));
                // Runs the callback once the future ends. The callback holds only the future and
                // the request, which is why monitorBackend can be released right after this call.
                resetEventLogResult.addEndSignalable(Task.newInstance(request, new Task.TaskFunction() {

                                @Override
                                public void run(final Task task) {
                                    PbArguments.checkNotNull(task, "task");

                                    try {
                                        final AnynodeMonitorResetEventLogResponseData responseData;
                                        try {
                                            // get() returns the response or throws, and a thrown
                                            // backend exception is reported to the client as an
                                            // unavailable monitor.
                                            responseData = resetEventLogResult.get();
                                        } catch (final MonitorBackendException e) {
                                            request.traceStream().setNotable();
                                            request
                                                .traceStream()
                                                .appendBuffer(getClass(), "run", "Resetting event log failed.", e,
                                                              false);
                                            request.completeWithError(MonitorUnavailableRpcException.newInstance());
                                            return;
                                        }

                                        // Only a true flag completes normally, so the reply always
                                        // carries true.
                                        if (responseData.isSucceeded()) {
                                            request.complete(MonitorResetEventLogResponseData.Builder
                                                .newInstance()
                                                .setSucceeded(responseData.isSucceeded())
                                                .build().store());
                                        } else {
                                            request.traceStream().setNotable();
                                            request
                                                .traceStream()
                                                .append(getClass(), "run",
                                                        "Resetting event log failed. Succeeded: false.");
                                            request.completeWithError(MonitorUnavailableRpcException.newInstance());
                                        }
                                    } finally {
                                        // Halting in finally stops the task on every outcome,
                                        // including the return taken after an exception.
                                        task.halt();
                                    }
                                }
                            })
                                                           .asSignalable());
            } finally {
                // The monitor backend is needed only to start the reset, so it is released as soon
                // as the callback is registered.
                References.cleanup(monitorBackend);
                monitorBackend = null;
            }
        } finally {
            // Only a present backend holds a reference to release, and the cast matches what
            // References.cleanup is given.
            if (backend.isPresent()) {
                References.cleanup((PbRcObject) backend.get());
                backend = PbOptional.empty();
            }
        }
    }
}
