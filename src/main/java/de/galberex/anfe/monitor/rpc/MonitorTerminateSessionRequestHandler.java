package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionResponseData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;

/**
 * The request handler executing the function
 * {@link #FUNCTION} to terminate a session.
 */
public final class MonitorTerminateSessionRequestHandler extends AnynodefeRpcBackendRequestHandler {

  /**
   * The {@link ReferenceCountedObjectSort} used by the {@link MonitorTerminateSessionRequestHandler}.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
    .newInstance(AnynodefeModule.INSTANCE, MonitorTerminateSessionRequestHandler.class);

  /**
   * The {@link RpcFunction} used by the {@link MonitorTerminateSessionRequestHandler}.
   */
  public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_TERMINATE_SESSION");

  /**
   * Creates a new {@link MonitorTerminateSessionRequestHandler}.
   *
   * @param fixUserManagement the {@link UserManagement} to use.
   * @param fixBackendsService the currently used {@link BackendsService}.
   * @param fixBackendSelectionService the currently used {@link BackendSelectionService}.
   * @return the created {@link MonitorTerminateSessionRequestHandler}.
   */
  public static MonitorTerminateSessionRequestHandler newInstance(
    final UserManagement fixUserManagement, final BackendsService fixBackendsService,
    final BackendSelectionService fixBackendSelectionService) {
    return new MonitorTerminateSessionRequestHandler(fixUserManagement, fixBackendsService, fixBackendSelectionService);
  }

  /*
   * Creates a new {@link MonitorTerminateSessionRequestHandler}.
   */
  private MonitorTerminateSessionRequestHandler(final UserManagement fixUserManagement,
      final BackendsService fixBackendsService, final BackendSelectionService fixBackendSelectionService) {
    super(MonitorTerminateSessionRequestHandler.SORT, fixUserManagement, fixBackendsService,
      fixBackendSelectionService);
  }

  @Override
  public RpcFunction getFunction() {
    return FUNCTION;
  }

  @Override
  public void handle(final RpcRequest request) {
    // Check input
    PbArguments.checkNotNull(request, "request");

    // Refresh the session of the request.
    request.sessionOrCreateSession().refresh();

    // Check permission for functionality:

    // Get the user of the request.
    PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());

    // The user reference is released in the finally block on both the denied and the permitted
    // path.
    try {
      final Permissions permissions = User.getPermissions(user);

      // Terminating needs both user interface access and read-write monitoring access; read-only
      // monitoring is refused.
      if (permissions.getUserInterface() != AccessPrivilege.ACCESS
          || permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS) {
        // The user does not have the correct permission for terminating a session.
        request.traceStream().setNotable();
        request.traceStream().appendFmt(
          this.getClass(),
          "handle",
          "User has no permission to terminate a session. User: %s",
          User.getDisplayNameTrs(user));

        // Complete the request with an error.
        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to terminate a session."));

        return;
      }
    } finally {
      References.cleanup(user);
    }

    // Parse the payload of the request.
    final MonitorTerminateSessionRequestData requestData;
    try {
      // Permission is checked before the payload is parsed, so an unauthorized caller gets a
      // permission error even for a malformed request.
      requestData = MonitorTerminateSessionRequestData.restore(request.getPayload());
    } catch (final PbRestorationException exception) {
      request.traceStream().setNotable();
      request.traceStream().appendBuffer(this.getClass(), "handle", "Invalid request.", exception, false);

      // Complete the request with a bad request.
      request.completeWithBadRequest();

      return;
    }

    // Lookup the backend.

    PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(this.fixBackendSelectionService
      .getValue());

    try {
      // With no backend selected the request completes with a conflict rather than a bad request,
      // since the request itself was valid.
      if (!backend.isPresent()) {
        request.traceStream().setNotable();
        request.traceStream().append(this.getClass(), "handle", "No backend selected.");

        // Complete the request with a conflict.
        request.completeWithConflict();

        return;
      }

      // The Anynodemon backend.
      MonitorBackend anynodemonBackend = backend.get().getAnynodemonBackend();

      // Terminate the session using the backend.
      try {
        final PbFutureResult<AnynodeMonitorTerminateSessionResponseData, ? extends MonitorBackendException> result =

        anynodemonBackend.terminateSession(AnynodeMonitorTerminateSessionRequestData.Builder.newInstance(
          requestData.getSessionId()).build());

        // The request completes asynchronously once the backend result ends, so this method
        // returns before the reply is sent.
        result.addEndSignalable(Task.newInstance(request, new Task.TaskFunction() {
          @Override
          public void run(final Task task) {
            // Check input
            PbArguments.checkNotNull(task, "task");

            try {
              // Complete the request with the terminate session result.
              request.complete(MonitorTerminateSessionResponseData.Builder.newInstance()
                .setTerminateSessionResult(result.get().getTerminateSessionResult()).store());
            } catch (final MonitorBackendException exception) {
              request.traceStream().setNotable();
              request.traceStream().appendBuffer(this.getClass(), "run", "Backend request failed.", exception, false);

              // The backend exception detail goes only into the trace; the caller receives a
              // generic reason error.
              request.completeWithError(AnynodefeReasonRpcException.newInstance());
            } finally {
              // The task is halted whether completion succeeded or failed.
              task.halt();
            }
          }
        }).asSignalable());
      } finally {
        // Free the local reference to the Anynodemon backend.
        References.cleanup(anynodemonBackend);
        // Only the local reference is released here; the pending result keeps its own state, so
        // releasing it does not cancel the termination.
        anynodemonBackend = null;
      }
    } finally {
      // The backend is released only if it was obtained; the empty case returned early without
      // acquiring a reference.
      if (backend.isPresent()) {
        // Free the local reference to the backend.
        References.cleanup(backend.get());
        backend = PbOptional.empty();
      }
    }
  }
}
