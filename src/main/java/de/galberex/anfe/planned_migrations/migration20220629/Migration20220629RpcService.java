/*
 * Exposes one RPC function that starts a backend migration, and runs as a task that answers its
 * requests. Requests arrive on a queue registered with the RPC registrar. When woken, the task
 * drains the queue, checks each caller's permissions and reads a required boolean "ignore" flag.
 * For each accepted request it starts the migration on the selected backend, wrapped in a pending
 * operation. When the backend's future ends, the task is signalled again and the operation
 * completes the RPC with success or an error.
 */
package de.galberex.anfe.planned_migrations.migration20220629;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

/**
 * Service which provides an RPC function to start migration 20220629 of Deutsche Telekom CompanyFlex SIP trunks.
 */
public final class Migration20220629RpcService extends SyncHaltTaskTemplate {

  /**
   * Sort key that identifies this service type to the reference-counting base classes.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20220629RpcService.class);

  /**
   * Holds exactly one entry, the start function mapped to the default duration.
   */
  public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
  private static final RpcFunction MIGRATION_20220629_START_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_MIGRATION_20220629_START");

  static {
    // Built in a mutable map and then copied, so the published map cannot be changed afterwards.
    HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put(MIGRATION_20220629_START_FUNCTION, PbDefaultable.getDefault());
    RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
  }

  /**
   * Creates the implementation and wraps it in the service. The local reference to imp is released
   * in finally, whether construction succeeds or throws, and the service keeps whatever reference
   * its superclass takes.
   */
  public static Migration20220629RpcService newInstance(
          RpcFunctionRegistrar rpcFunctionRegistrar,
          UserManagement userManagement,
          BackendSelectionService backendSelectionService,
          TraceAnchorFactory anchorFactory
  ) {
    Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
    try {
      return new Migration20220629RpcService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private Migration20220629RpcService(Imp imp) {
    super(SORT, imp);
  }

  /**
   * Task body that owns the request queue, the retained collaborators and the list of running
   * migrations.
   */
  static final class Imp extends SyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Fields with the fix prefix are retained in the constructor and released in onReleaseImpl.
     */
    private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendSelectionService fixBackendSelectionService;
    private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
    /**
     * Keeps each started MigrationOperation until its process call reports that the request has
     * been answered.
     */
    private final ReferenceCountedPendingOperationList intPendingOperations =
        ReferenceCountedPendingOperationList.newInstance();

    private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
                UserManagement userManagement,
                BackendSelectionService backendSelectionService,
                TraceAnchorFactory anchorFactory) {
      super(SORT, Migration20220629RpcService.class, anchorFactory);
      // Arguments are checked before anything is retained or registered, so a null argument leaves
      // nothing to release.
      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
      this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
      // The function is registered as soon as the object is built. Requests may queue before
      // start, but the task is only woken for them once startImpl attaches the alertable.
      this.fixRpcFunctionRegistrar.addFunction(MIGRATION_20220629_START_FUNCTION, intRequestQueue);
      this.fixUserManagement = References.retain(userManagement);
      this.fixBackendSelectionService = References.retain(backendSelectionService);
    }

    /**
     * Unregisters the function first so that no new requests enter the queue, then detaches the
     * task from the queue, and only then releases the retained objects.
     */
    @Override
    protected void onReleaseImpl() {
      fixRpcFunctionRegistrar.removeFunction(MIGRATION_20220629_START_FUNCTION);
      intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());

      References.cleanup(fixRpcFunctionRegistrar);
      References.cleanup(fixUserManagement);
      References.cleanup(fixBackendSelectionService);
      References.cleanup(intRequestQueue);
      References.cleanup(intPendingOperations);
    }

    @Override
    protected void startImpl() {
      intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
    }

    /**
     * Drains every queued request, then re-arms the queue alert, then advances the pending
     * migrations.
     */
    @Override
    protected void runImpl() {
      while (true) {
        // New requests
        PbOptional<RpcRequest> request = intRequestQueue.poll();
        try {

          if (!request.isPresent()) {
            break;
          }

          // Ties the request's trace anchor to this task's trace before the request is handled.
          request.get().completeAnchor(isTrs.childAnchorFactory());
          if (request.get().getFunction().equals(MIGRATION_20220629_START_FUNCTION)) {
            processMigration20220629Start(request.get());
          } else {
            // Only the start function is registered here, so any other function is answered with
            // an internal server error.
            isTrs.appendFmtNotable(getClass(), "run",
                "Unexpected request: %s", request.get().getFunction());
            request.get().completeWithInternalServerError();
          }
        } finally {
          // Releases the polled optional on every path, including the empty one that ends the
          // loop. A MigrationOperation retains the request itself if it needs it longer.
          References.cleanup(request);
        }
      }

      // Get alerted again on new requests
      intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
      // Execute pending operations
      intPendingOperations.processAll();
    }

    /**
     * Rejects the caller unless they have ACCESS to the user interface and READ_WRITE_ACCESS to
     * configuration mode. For example, a user with read-only configuration mode gets a
     * no-permission error.
     */
    private void processMigration20220629Start(RpcRequest request) {
      PbArguments.checkNotNull(request, "request");
      PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
      try {
        // Check permission
        Permissions permissions = User.getPermissions(user);
        if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
            || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

          isTrs.appendFmtNotable(getClass(), "processMigration20220629Start",
              "User has no permission to start migration 20220629. User: %s", User.getDisplayNameTrs(user));

          request.completeWithError(
              AnynodefeNoPermissionRpcException.newInstance(
                  "No permission to update Deutsche Telekom CompanyFlex SIP-Trunks."));
          return;
        }
      } finally {
        // The looked-up user is released whether the check rejects the caller or passes.
        References.cleanup(user);
      }

      request.sessionOrCreateSession().refresh();

      // Get ignore parameter
      PbOptional<Boolean> ignore = request.getPayload().getValueBool("ignore");
      if (!ignore.isPresent()) {
        isTrs.appendNotable(getClass(), "processMigration20220629Start",
            "ignore paratemer not found.");
        request.completeWithBadRequest();
        return;
      }

      // Add pending operation to continue asynchronously
      MigrationOperation pendingOperation = new MigrationOperation(this, request, ignore.get());
      try {
        this.intPendingOperations.add(pendingOperation);
      } finally {
        References.cleanup(pendingOperation);
      }
    }

    /**
     * Pending operation to continue request processing.
     */
    private static final class MigrationOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

      public static final ReferenceCountedObjectSort SORT =
          ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MigrationOperation.class);

      /**
       * Own trace stream, anchored below the Imp's trace so that each migration's entries are
       * grouped under the service.
       */
      private final TraceStream isTrs = Trace.newStream(MigrationOperation.class);

      private final Imp fixImp;
      private final RpcRequest fixRequest;
      private final PbFutureResult<PbVoid, PbException> fixFutureResult;

      /**
       * Obtains the backend, starts the migration with an empty optional and the ignore flag, and
       * arranges for the task to be signalled when the future ends.
       */
      public MigrationOperation(Imp imp, RpcRequest request, boolean ignore) {
        super(SORT);
        PbArguments.checkNotNull(imp, "imp");
        PbArguments.checkNotNull(request, "request");

        this.fixImp = imp;

        this.fixImp.isTrs.parentAnchorFactory().createAndComplete(this.isTrs);
        this.isTrs.append(getClass(), "", "Ignore: " + ignore);

        this.fixRequest = References.retain(request);

        // The backend is needed only to start the call, so it is released straight after.
        Backend<?, ?> backend = this.fixImp.fixBackendSelectionService.getBackend();
        try {
          this.fixFutureResult =
              backend.migration20220629Service().startMigration(
                  PbOptional.empty(),
                  ignore
              );
        } finally {
          References.cleanup(backend);
        }

        // Without this signal, runImpl would not run again to notice that the migration has
        // finished.
        this.fixFutureResult.addEndSignalable(this.fixImp.isTask.asSignalable());
      }

      /**
       * Returns false while the future is still running, so the operation is checked again on a
       * later run. Returns true once the request has been answered with success or an error.
       */
      @Override
      public boolean process() {
        if (!this.fixFutureResult.isEnd()) {
          return false;
        }

        try {
          // Rethrows a backend failure as PbException; the caller then gets a generic retry
          // message rather than the failure's details.
          this.fixFutureResult.get();
        } catch (PbException e) {
          this.isTrs.appendExceptionNotable(getClass(), "process", "Error on migration 20220629.", e);

          this.fixRequest.completeWithError(
              AnynodefeReasonRpcException.newInstance(
                  "Objects couldn't be adjusted. Try again later."));

          return true;
        }

        // Success
        this.isTrs.append(getClass(), "process", "Migration 20220629 successful.");
        this.fixRequest.complete();
        return true;
      }

      /**
       * Detaches the signal, and answers the request with an error if it was never completed, for
       * example when the service is released before the migration ends. This way the caller is not
       * left waiting.
       */
      @Override
      protected void onRelease() {
        this.isTrs.append(getClass(), "onRelease", "Release");
        this.fixFutureResult.removeEndSignalable(this.fixImp.isTask.asSignalable());

        if (!this.fixRequest.isCompleted()) {
          this.fixRequest.completeWithError(
              AnynodefeReasonRpcException.newInstance("Objects could not be adjusted. Try again later."));
        }

        References.cleanup(fixRequest);
        References.cleanup(this.isTrs);
      }

    }

  }
}
