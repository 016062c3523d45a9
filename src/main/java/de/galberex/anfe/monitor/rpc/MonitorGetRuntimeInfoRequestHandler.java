/*
 * Answers the ANYNODEFE_MONITOR_GET_RUNTIME_INFO call with the runtime information of the selected
 * backend. handle first resolves the initiating user and checks the user-interface privilege. It
 * then looks up the backend named by the selection service, takes that backend's monitor backend,
 * and completes the request with a stored MonitorGetRuntimeInfoResponseData. The user, the backend
 * and the monitor backend are each handed to References.cleanup in a finally block, so every exit
 * path releases them, including early returns and exceptions.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

public final class MonitorGetRuntimeInfoRequestHandler extends AnynodefeRpcBackendRequestHandler {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MonitorGetRuntimeInfoRequestHandler.class);

  public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_RUNTIME_INFO");

  public static MonitorGetRuntimeInfoRequestHandler newInstance(final UserManagement userManagement, final BackendsService backendsService, final BackendSelectionService backendSelectionService) {
    return new MonitorGetRuntimeInfoRequestHandler(userManagement, backendsService, backendSelectionService);
  }

  private MonitorGetRuntimeInfoRequestHandler(final UserManagement userManagement, final BackendsService backendsService, final BackendSelectionService backendSelectionService) {
    super(SORT, userManagement, backendsService, backendSelectionService);
  }

  @Override
  public RpcFunction getFunction() {
    return FUNCTION;
  }

  @Override
  public void handle(RpcRequest request) {
    PbArguments.checkNotNull(request, "request");

    // The lookup result may be empty. User.getPermissions and User.getDisplayNameTrs both receive
    // the optional itself, so the check below runs whether or not a user was found.
    PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
    try {
      final Permissions permissions = User.getPermissions(user);
      // Only ACCESS passes. Any other privilege ends the request with a no-permission error, and
      // no backend is looked up.
      if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
        request.traceStream().setNotable();
        request.traceStream().appendFmt(getClass(), "handle", "User has no permission to get the anynodemon runtime information. User: %s", User.getDisplayNameTrs(user));
        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the anynodemon runtime information."));
        return;
      }
    }
    finally {
      // This runs on both the rejecting return and the normal path, so the user is released before
      // the backend lookup begins.
      References.cleanup(user);
    }
    // An empty result gets a conflict completion rather than an error, and no monitor call is
    // made.
    PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
    try {
      if (!backend.isPresent()) {
        request.traceStream().setNotable();
        request.traceStream().append(getClass(), "handle", "No backend selected.");
        request.completeWithConflict();
        return;
      }
      MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
      try {
        request.complete(MonitorGetRuntimeInfoResponseData.Builder.newInstance().setRuntimeInfo(monitorBackend.getRuntimeInfo()).store());
      }
      finally {
        References.cleanup(monitorBackend);
        monitorBackend = null;
      }
    }
    finally {
      // The presence check is needed because this block also runs after the conflict return, when
      // nothing was obtained. Resetting to empty keeps the released backend from being reached
      // again.
      if (backend.isPresent()) {
        References.cleanup((PbRcObject) backend.get());
        backend = PbOptional.empty();
      }
    }
  }

}
