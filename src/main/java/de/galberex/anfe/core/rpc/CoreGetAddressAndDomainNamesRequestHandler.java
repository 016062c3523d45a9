/*
 * Resolves network-controller options into an address and a list of domain names by asking the
 * selected anynode backend, then answers the RPC asynchronously. handle runs the same session,
 * permission, payload and backend checks in order, and each failure completes the request and
 * returns. The backend call only yields a future result, and the backend references are released
 * right after it. A task that holds the request waits for that result's end signal, then completes
 * the request with the response or a reason error.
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
import de.galberex.xzwo.maint.MaintInStackConfig;

/**
 * Request handler and signature definition for {@link #FUNCTION}.
 */
public final class CoreGetAddressAndDomainNamesRequestHandler
    extends AnynodefeRpcBackendRequestHandler
{
  /**
   * Sort of this request handler.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE, CoreGetAddressAndDomainNamesRequestHandler.class);

  /**
   * RPC-Function definition of this request handler.
   */
  public static final RpcFunction FUNCTION = RpcFunction.newInstance(
      "ANYNODEFE_CORE_GET_ADDRESS_AND_DOMAIN_NAMES");

  /**
   * Factory method.
   *
   * @param userManagement          User management.
   * @param backendsService         Backends service.
   * @param backendSelectionService Backend selection service.
   *
   * @return The instance.
   */
  public static CoreGetAddressAndDomainNamesRequestHandler newInstance(
      UserManagement userManagement,
      BackendsService backendsService, BackendSelectionService backendSelectionService)
  {
    return new CoreGetAddressAndDomainNamesRequestHandler(
        userManagement,
        backendsService, backendSelectionService);
  }

  /**
   * Constructor.
   *
   * @param userManagement          User management.
   * @param backendsService         Backends service.
   * @param backendSelectionService Backend selection service.
   */
  private CoreGetAddressAndDomainNamesRequestHandler(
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

    PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
    try {
      Permissions permissions = User.getPermissions(user);
      // Only ACCESS passes, and the check comes before payload restoration, so unauthorized
      // callers get the no-permission error whatever the payload contains.
      if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
        request.traceStream()
            .setNotable();

        request.traceStream()
            .appendFmt(
                this.getClass(),
                "handle",
                "User has no permission to resolve network settings by anynode into an address and domain names. User: %s",
                User.getDisplayNameTrs(user));

        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
            "No permission to resolve network settings by anynode into an address and domain names."));
        return;
      }
    } finally {
      References.cleanup(user);
    }

    CoreGetAddressAndDomainNamesRequestData requestData;
    try {
      // If the payload has no options store, restoration keeps the builder's default
      // NetworkControllerOptions instance, so getOptions is never null afterwards.
      requestData = CoreGetAddressAndDomainNamesRequestData.restore(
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

    PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(
        this.fixBackendSelectionService.getValue());
    // Declared outside the try so it outlives the backend scope. It is assigned once and so is
    // effectively final, which the anonymous task function needs in order to capture it. The only
    // path that leaves it unassigned returns at the conflict branch.
    PbFutureResult<MaintInStackConfig, AnynodeBackendException> maintInStackConfigByOptionsResult;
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
        // The options are converted with toXzwo and passed to the backend, which returns a pending
        // result rather than the config itself; both backend references are released before that
        // result is awaited.
        maintInStackConfigByOptionsResult = anynodeBackend.maintInStackConfigByOptions(
            requestData.getOptions()
                .toXzwo());
      } finally {
        References.cleanup(anynodeBackend);
      }
    } finally {
      References.cleanup(backend);
    }

    // The request is kept alive until the task has completed it.
    References.retain(request);
    // The task is created for this request, and its function runs later, on the backend result's
    // end signal, after handle has already returned.
    Task task = Task.newInstance(
        request,
        new Task.TaskFunction()
        {
          @Override
          public void run(
              Task task)
          {
            PbArguments.checkNotNull(
                task,
                "task");
            try {
              MaintInStackConfig result;
              try {
                // A failure reported as AnynodeBackendException is traced and answered with a
                // generic reason error instead of the response.
                result = maintInStackConfigByOptionsResult.get();
              } catch (AnynodeBackendException e) {
                request.traceStream()
                    .setNotable();

                // Here this.getClass() is the anonymous task function's class, so the trace entry
                // names that class and the method run, not the handler.
                request.traceStream()
                    .appendBuffer(
                        this.getClass(),
                        "run",
                        "MaintInStackConfigByOptions failed.",
                        e,
                        false);

                request.completeWithError(AnynodefeReasonRpcException.newInstance());
                return;
              }

              // The address and domain names are copied straight from the resolved config into the
              // response store.
              request.complete(
                  CoreGetAddressAndDomainNamesResponseData.Builder.newInstance()
                      .setAddress(result.getAddress())
                      .setDomainNames(result.getDomainNames())
                      .store());
            } finally {
              // Runs on every path, including the error return and any exception from complete:
              // the task is halted and the reference retained before the task was created is
              // released, balancing that retain once.
              task.halt();
              References.cleanup(request);
            }
          }
        });

    // Registering the task as an end signalable ties its run to the end of the backend result;
    // nothing else in handle completes the request on the success path.
    maintInStackConfigByOptionsResult.addEndSignalable(
        task.asSignalable());
  }
}
