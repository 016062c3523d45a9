/*
 * Answers an RPC call that takes a hostname and returns its domain, worked out locally from the
 * string. handle goes through a fixed order of steps: refresh or create the session, check the
 * caller's user-interface privilege, restore the payload, then require a selected backend. Each
 * failing step completes the request with its own error kind and returns, so every path completes
 * the request once. The looked-up user, the backend and its anynode backend are reference counted,
 * and each is released in a finally block, innermost first.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

/**
 * Request handler and signature definition for {@link #FUNCTION}.
 */
public final class CoreDetermineDomainRequestHandler
    extends AnynodefeRpcBackendRequestHandler
{
  /**
   * Sort of this request handler.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE, CoreDetermineDomainRequestHandler.class);

  /**
   * RPC-Function definition of this request handler.
   */
  public static final RpcFunction FUNCTION = RpcFunction.newInstance(
      "ANYNODEFE_CORE_DETERMINE_DOMAIN");

  /**
   * Factory method.
   *
   * @param userManagement          User management.
   * @param backendsService         Backends service.
   * @param backendSelectionService Backend selection service.
   *
   * @return The instance.
   */
  public static CoreDetermineDomainRequestHandler newInstance(
      UserManagement userManagement,
      BackendsService backendsService,
      BackendSelectionService backendSelectionService)
  {
    return new CoreDetermineDomainRequestHandler(
        userManagement,
        backendsService,
        backendSelectionService);
  }

  /**
   * Constructor.
   *
   * @param userManagement          User management.
   * @param backendsService         Backends service.
   * @param backendSelectionService Backend selection service.
   */
  private CoreDetermineDomainRequestHandler(
      UserManagement userManagement,
      BackendsService backendsService, BackendSelectionService backendSelectionService)
  {
    super(
        SORT,
        userManagement,
        backendsService, backendSelectionService);
  }

  @Override
  public RpcFunction getFunction()
  {
    return FUNCTION;
  }

  @Override
  public void handle(
      RpcRequest request)
  {
    PbArguments.checkNotNull(
        request,
        "request");

    request.sessionOrCreateSession()
        .refresh();

    // The user reference is held only for the permission check and is released in the finally
    // below, even on the early return for a missing privilege.
    PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
    try {
      Permissions permissions = User.getPermissions(user);
      // Only the ACCESS privilege passes, and the check comes before payload restoration, so a
      // caller without access gets the no-permission error even when the payload is malformed.
      if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
        request.traceStream()
            .setNotable();

        request.traceStream()
            .appendFmt(
                this.getClass(),
                "handle",
                "User has no permission to request the domain of a hostname. User: %s",
                User.getDisplayNameTrs(user));

        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
            "No permission to request the domain of a hostname."));
        return;
      }
    } finally {
      References.cleanup(user);
    }

    CoreDetermineDomainRequestData requestData;
    try {
      // A payload without a hostname field restores to the builder default, an empty string, so
      // getHostname is never null below; only a restoration failure is answered as a bad request.
      requestData = CoreDetermineDomainRequestData.restore(
          request.getPayload());
    } catch (PbRestorationException e) {
      request.traceStream()
          .setNotable();

      request.traceStream()
          .appendBuffer(
              this.getClass(),
              "handle",
              "Invalid request.",
              e,
              false);

      request.completeWithBadRequest();
      return;
    }

    // The selection service's value is looked up among the backends; if it resolves to no backend,
    // the request completes with a conflict instead of a result.
    PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(
        this.fixBackendSelectionService.getValue());
    try {
      if (!backend.isPresent()) {
        request.traceStream()
            .setNotable();

        request.traceStream()
            .append(
                this.getClass(),
                "handle",
                "No backend selected.");

        request.completeWithConflict();
        return;
      }

      AnynodeBackend anynodeBackend = backend.get()
          .getAnynodeBackend();
      try {
        // The domain is everything after the first dot; without a dot the hostname itself is used.
        String hostname = requestData.getHostname();
        // Example: "pbx.example.org" gives index 3 and domain "example.org"; "a.b" gives "b";
        // "host." with a trailing dot gives an empty domain; the empty default hostname has no dot
        // and also yields an empty domain.
        int index = hostname.indexOf(".");
        if (index >= 0) {
          request.complete(
              CoreDetermineDomainResponseData.Builder.newInstance()
                  .setDomain(hostname.substring(index + 1))
                  .store());
        } else {
          request.complete(
              CoreDetermineDomainResponseData.Builder.newInstance()
                  .setDomain(hostname)
                  .store());
        }
      } finally {
        // The anynode backend is released here first, then the backend it came from in the outer
        // finally; both run whether or not complete succeeds.
        References.cleanup(anynodeBackend);
      }
    } finally {
      References.cleanup(backend);
    }
  }
}
