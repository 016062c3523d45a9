/*
 * Answers the ANYNODEFE_MONITOR_GET_UCMA_VERSION call with the UCMA version reported by the
 * selected backend's monitor backend. The flow matches the runtime-info handler: a user-interface
 * privilege check, then a backend lookup through the selection service, then completion with a
 * stored MonitorGetUcmaVersionResponseData. The user, the backend and the monitor backend each go
 * to References.cleanup in a finally block, so every exit path releases what was obtained, early
 * returns included.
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

public final class MonitorGetUcmaVersionRequestHandler extends AnynodefeRpcBackendRequestHandler {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MonitorGetUcmaVersionRequestHandler.class);

  public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_UCMA_VERSION");

  public static MonitorGetUcmaVersionRequestHandler newInstance(final UserManagement userManagement, final BackendsService backendsService, final BackendSelectionService backendSelectionService) {
    return new MonitorGetUcmaVersionRequestHandler(userManagement, backendsService, backendSelectionService);
  }

  private MonitorGetUcmaVersionRequestHandler(final UserManagement userManagement, final BackendsService backendsService, final BackendSelectionService backendSelectionService) {
    super(SORT, userManagement, backendsService, backendSelectionService);
  }

  @Override
  public RpcFunction getFunction() {
    return FUNCTION;
  }

  @Override
  public void handle(RpcRequest request) {
    PbArguments.checkNotNull(request, "request");

    PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
    try {
      final Permissions permissions = User.getPermissions(user);
      // Any privilege other than ACCESS is rejected with a no-permission error and a notable trace
      // entry. In that case the backend is never looked up.
      if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
        request.traceStream().setNotable();
        request.traceStream().appendFmt(getClass(), "handle", "User has no permission to get the UCMA version. User: %s", User.getDisplayNameTrs(user));
        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the UCMA version."));
        return;
      }
    }
    finally {
      // Releases the user on both the rejecting return and the normal path, before the backend
      // lookup starts.
      References.cleanup(user);
    }
    PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
    try {
      if (!backend.isPresent()) {
        request.traceStream().setNotable();
        request.traceStream().append(getClass(), "handle", "No backend selected.");
        // A missing backend yields a conflict completion rather than an error, and no monitor call
        // is made.
        request.completeWithConflict();
        return;
      }
      MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
      try {
        // The request is completed while the monitor backend is still held. It is released only
        // after the version has been read and stored.
        request.complete(MonitorGetUcmaVersionResponseData.Builder.newInstance().setUcmaVersion(monitorBackend.getUcmaVersion()).store());
      }
      finally {
        References.cleanup(monitorBackend);
        monitorBackend = null;
      }
    }
    finally {
      // Guarded because this block also runs after the conflict return, when the optional is
      // empty. The backend is released through its PbRcObject type.
      if (backend.isPresent()) {
        References.cleanup((PbRcObject) backend.get());
        backend = PbOptional.empty();
      }
    }
  }

}
