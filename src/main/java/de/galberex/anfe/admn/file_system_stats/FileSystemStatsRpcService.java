/*
 * Serves one RPC function that returns file system statistics from the selected backend. Incoming
 * calls land in a request queue registered with the registrar, and this task's runImpl drains that
 * queue, checks the caller's permissions and, for allowed callers, starts an asynchronous backend
 * call wrapped in a pending operation. When that backend result ends it signals the task, and a
 * later run processes pending operations and completes the RPC request with the response or an
 * error. A pending operation released before it completes its request answers with service
 * unavailable.
 */
package de.galberex.anfe.admn.file_system_stats;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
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
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsResponseData;

import java.util.HashMap;

final public class FileSystemStatsRpcService extends SyncHaltTaskTemplate {
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FileSystemStatsRpcService.class);

  /**
   * Lists the functions this service handles, each paired with a default duration value; it is
   * built once in the static block and cannot be modified afterwards.
   */
  public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

  private static final RpcFunction GET_FILE_SYSTEM_STATS_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_GET_FILE_SYSTEM_STATS");

  static {
    HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put(GET_FILE_SYSTEM_STATS_FUNCTION, PbDefaultable.getDefault());
    RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
  }

  public static FileSystemStatsRpcService newInstance(
      RpcFunctionRegistrar rpcFunctionRegistrar,
      UserManagement userManagement,
      BackendSelectionService backendSelectionService,
      TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
    // Whether or not the constructor throws, the finally releases the reference this method holds
    // from creating imp.
    try {
      return new FileSystemStatsRpcService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private FileSystemStatsRpcService(Imp imp) {
    super(SORT, imp);
  }

  final static class Imp extends SyncHaltTaskTemplate.Imp {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendSelectionService fixBackendSelectionService;

    /**
     * Owned by Imp: created in the constructor, registered as the target queue for the stats
     * function, and released in onReleaseImpl.
     */
    private final RpcRequestQueue intRequestQueue;
    private final ReferenceCountedPendingOperationList intPendingOperations;

    private Imp(
        RpcFunctionRegistrar rpcFunctionRegistrar,
        UserManagement userManagement,
        BackendSelectionService backendSelectionService,
        TraceAnchorFactory anchorFactory) {

      super(SORT, FileSystemStatsRpcService.class, anchorFactory);

      intRequestQueue = RpcRequestQueue.newInstance();
      intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

      fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
      // Calls can be queued from this point on, but they are only polled once startImpl links the
      // queue to the task.
      fixRpcFunctionRegistrar.addFunction(GET_FILE_SYSTEM_STATS_FUNCTION, intRequestQueue);

      fixUserManagement = References.retain(userManagement);
      fixBackendSelectionService = References.retain(backendSelectionService);
    }

    @Override
    protected void onReleaseImpl() {
      // Unregistering first stops new calls from being queued into a queue that is about to be
      // released.
      fixRpcFunctionRegistrar.removeFunction(GET_FILE_SYSTEM_STATS_FUNCTION);
      intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

      References.cleanup(fixRpcFunctionRegistrar);
      References.cleanup(fixUserManagement);
      References.cleanup(fixBackendSelectionService);
      References.cleanup(intRequestQueue);
      References.cleanup(intPendingOperations);
    }

    @Override
    protected void startImpl() {
      // Makes the queue alert the task when a request can be polled, which leads to runImpl being
      // run.
      intRequestQueue.addCanPollAlertable(isTask.asAlertable());
    }

    @Override
    protected void runImpl() {
      // Drains every queued request; the finally releases each polled optional, including the
      // empty one that ends the loop.
      for (;;) {
        PbOptional<RpcRequest> request = intRequestQueue.poll();
        try {
          if (!request.isPresent()) {
            break;
          }

          // Gives the request an anchor from this task's trace stream before anything else is done
          // with it.
          request.get().completeAnchor(isTrs.childAnchorFactory());

          if (request.get().getFunction().equals(GET_FILE_SYSTEM_STATS_FUNCTION)) {
            processGetFileSystemStats(request.get());
          }
          else {
            // Only the stats function is registered, so any other function is traced as notable
            // and answered with an internal server error.
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "runImpl", "Unexpected request: %s", request.get().getFunction());
            request.get().completeWithInternalServerError();
          }
        }
        finally {
          References.cleanup(request);
        }
      }

      // Re-registers the alertable after the queue is empty, so the next arriving request wakes
      // the task again.
      intRequestQueue.addCanPollAlertable(isTask.asAlertable());

      // Also reached when a backend result ends and wakes the task; operations whose result is
      // still outstanding stay pending.
      intPendingOperations.processAll();
    }

    private void processGetFileSystemStats(RpcRequest request) {
      PbArguments.checkNotNull(request, "request");

      PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
      try {
        Permissions permissions = User.getPermissions(user);
        // Both privileges are required: for example, a user with administration access but no user
        // interface access is rejected here and no backend call is made.
        if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS) && permissions.getAdministration().includes(AccessPrivilege.ACCESS))) {
          isTrs.appendFmtNotable(getClass(), "processGetFileSystemStats", "User has no permission to get file system stats. User: %s", User.getDisplayNameTrs(user));
          request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get file system stats."));
          return;
        }
      }
      finally {
        // The looked-up user is released on every path, including the early return for a rejected
        // user.
        References.cleanup(user);
      }

      // The session is only touched for callers that passed the permission check.
      request.sessionOrCreateSession().refresh();

      Backend<?,?> backend = fixBackendSelectionService.getBackend();

      try {
        // Creating the operation already starts the backend call; the list keeps the operation, so
        // the local reference and the backend reference can be released right after.
        GetFileSystemStatsPendingOperation pendingOperation = new GetFileSystemStatsPendingOperation(this, request, backend.anynodeadBackend());
        try {
          intPendingOperations.add(pendingOperation);
        }
        finally {
          References.cleanup(pendingOperation);
        }
      }
      finally {
        References.cleanup(backend);
      }
    }

    final private static class GetFileSystemStatsPendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

      public static final ReferenceCountedObjectSort SORT =
          ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetFileSystemStatsPendingOperation.class);

      /**
       * Separate trace stream for this operation, released in onRelease.
       */
      final private TraceStream isTrs = Trace.newStream(GetFileSystemStatsPendingOperation.class);

      final private Imp fixImp;
      final private RpcRequest fixRequest;
      final private PbFutureResult<AnaAdminFileSystemStatsResponseData, AnynodeadBackendException> fixResult;

      private GetFileSystemStatsPendingOperation(
          Imp imp,
          RpcRequest request,
          AnynodeadBackend anynodeadBackend) {
        super(SORT);

        PbArguments.checkNotNull(imp, "imp");
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");

        fixImp = imp;
        fixRequest = References.retain(request);
        // Requests stats with default request data; the end signal wakes the owning task so its
        // processAll calls process once the result is ready.
        fixResult = anynodeadBackend.getFileSystemStats(AnaAdminFileSystemStatsRequestData.getDefaultInstance());
        fixResult.addEndSignalable(fixImp.isTask.asSignalable());
      }

      @Override
      public boolean process() {
        // Returning false keeps the operation pending until the backend result has ended.
        if (!fixResult.isEnd()) {
          return false;
        }

        AnaAdminFileSystemStatsResponseData result;
        try {
          result = fixResult.get();
        }
        catch (AnynodeadBackendException e) {
          isTrs.setNotable();
          isTrs.appendBuffer(getClass(), "process", "Getting file system stats failed.", e, false);
          fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Getting file system stats failed."));
          return true;
        }

        // The response data is stored and sent as the reply to the caller.
        fixRequest.complete(result.store());

        return true;
      }

      @Override
      protected void onRelease() {
        // Stops the backend result from waking the task after this operation is gone.
        fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
        // Guarantees the caller always gets an answer: a request not yet completed, for example
        // when the operation is released before the backend result ended, is completed as service
        // unavailable.
        if (!fixRequest.isCompleted()) {
          fixRequest.completeWithServiceUnavailable();
        }
        References.cleanup(fixRequest);
        References.cleanup(isTrs);
      }

    }
  }
}
