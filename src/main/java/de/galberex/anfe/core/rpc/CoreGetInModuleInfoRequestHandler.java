/*
 * Answers the core RPC request for IN module information. It first checks that the calling user
 * has user interface access, then asks the backends service for the backend chosen by the
 * selection service. It replies with that backend's IN module info wrapped in
 * CoreGetInModuleInfoResponseData. The user lookup and the backend are reference-counted, and each
 * is released in a finally block after use.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

public final class CoreGetInModuleInfoRequestHandler extends AnynodefeRpcBackendRequestHandler {

  /**
   * The reference-counted object sort passed to the base class constructor.
   */
  public static final ReferenceCountedObjectSort SORT;

  public static final RpcFunction FUNCTION;

  static {
    SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CoreGetInModuleInfoRequestHandler.class);
    FUNCTION = RpcFunction.newInstance("ANYNODEFE_CORE_GET_IN_MODULE_INFO");
  }

  public static CoreGetInModuleInfoRequestHandler newInstance(final UserManagement userManagement, final BackendsService fixBackendsService, final BackendSelectionService fixBackendSelectionService) {
    return new CoreGetInModuleInfoRequestHandler(userManagement, fixBackendsService, fixBackendSelectionService);
  }

  private CoreGetInModuleInfoRequestHandler(final UserManagement userManagement, final BackendsService fixBackendsService, final BackendSelectionService fixBackendSelectionService) {
    super(SORT, userManagement, fixBackendsService, fixBackendSelectionService);
  }

  @Override
  public RpcFunction getFunction() {
    return CoreGetInModuleInfoRequestHandler.FUNCTION;
  }

  @Override
  public void handle(final RpcRequest request) {
    final PbOptional<User> user;
    PbArguments.checkNotNull(request, "request");
    // The lookup result is an optional user. It is released in the finally block below whatever
    // happens.
    user = this.fixUserManagement.lookup(request.initiatingUser());
    try {
      final Permissions permissions;
      permissions = User.getPermissions(user);
      // Any privilege other than ACCESS refuses the request. The trace is marked notable and the
      // request ends with a no-permission error.
      if ((permissions.getUserInterface() != AccessPrivilege.ACCESS)) {
        request.traceStream().setNotable();
        request.traceStream().appendFmt(this.getClass(), "handle", "User has no permission to get the IN module information. User: %s", User.getDisplayNameTrs(user));
        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the IN module information."));
        return;
      }
    } finally {
      // Also runs on the early return above, so the user reference is released before either the
      // error reply or the backend lookup.
      References.cleanup(user);
    }
    final PbOptional<? extends Backend<?, ?>> backend;
    // The backend is looked up by the currently selected value. It is only released once the reply
    // has been sent.
    backend = this.fixBackendsService.getBackend(this.fixBackendSelectionService.getValue());
    try {
      if (backend.isPresent()) {
        // Reads the backend's current IN module info, wraps it in response data and replies with
        // its stored form.
        request.complete(CoreGetInModuleInfoResponseData.Builder.newInstance().setInModuleInfo(backend.get().anynodeInModuleInfo().getValue()).store());
      } else {
        request.traceStream().setNotable();
        request.traceStream().append(this.getClass(), "handle", "No backend selected.");
        // With no backend selected there is nothing to read, so the request ends with a conflict
        // instead of an empty reply.
        request.completeWithConflict();
      }
    } finally {
      References.cleanup(backend);
    }
  }

}
