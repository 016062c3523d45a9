/*
 * Serves three RPC functions (start, stop, and fetch the data of an IPC access data upload) that
 * are registered with one registrar and all routed into a single request queue, which a task
 * drains. The outer class is a reference-counted handle owning an inner Imp; releasing the handle
 * halts Imp's task and then cleans Imp up, and Imp's own release unregisters the functions and
 * drops every retained dependency. A start request creates a file upload connection and a peer
 * stored in a map under the connection's file identifier, which is returned to the caller. Later
 * stop and fetch requests name that identifier to remove or read the peer. All queue processing
 * runs under Imp's monitor.
 */
package de.galberex.anfe.ipc_access_upload;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.ipc.access.IpcAccessData;

import java.util.HashMap;
import java.util.Map;

/**
 * Processes RPC requests regarding IPC access data upload.
 */
public final class IpcAccessDataUploadRpcService extends BaseReferenceCountedObject {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
      .newInstance(AnynodefeModule.INSTANCE, IpcAccessDataUploadRpcService.class);
  /**
   * Public so callers can see which functions this service answers; each function maps to the
   * default, unset duration value.
   */
  public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
  private static final RpcFunction START_IPC_ACCESS_UPLOAD_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_START_IPC_ACCESS_UPLOAD");
  private static final RpcFunction STOP_IPC_ACCESS_UPLOAD_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_STOP_IPC_ACCESS_UPLOAD");
  private static final RpcFunction GET_IPC_ACCESS_DATA_UPLOAD_DATA_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_GET_IPC_ACCESS_DATA_UPLOAD_DATA");

  static {
    // Filled in a mutable HashMap and then copied into an ImmutableMap, so the public field cannot
    // be changed after class initialisation.
    Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put(START_IPC_ACCESS_UPLOAD_FUNCTION, PbDefaultable.<PbDuration> getDefault());
    rpcFunctionsBuilder.put(STOP_IPC_ACCESS_UPLOAD_FUNCTION, PbDefaultable.<PbDuration> getDefault());
    rpcFunctionsBuilder.put(GET_IPC_ACCESS_DATA_UPLOAD_DATA_FUNCTION,
        PbDefaultable.<PbDuration> getDefault());
    RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
  }

  /**
   * Builds the service without a trace anchor by passing an empty optional; the trace stream can
   * still be anchored later through completeAnchor.
   */
  public static IpcAccessDataUploadRpcService newInstance(
      final RpcFunctionRegistrar rpcFunctionRegistrar,
      final IdBasedFileUploadRegistration fileUploadRegistration,
      final UserManagement userManagement) {
    return newInstance(rpcFunctionRegistrar, fileUploadRegistration, userManagement,
        PbOptional.<TraceAnchorFactory> empty());
  }

  /**
   * Wraps the given anchor factory in an optional and delegates, so all overloads reach the same
   * constructor.
   */
  public static IpcAccessDataUploadRpcService newInstance(
      final RpcFunctionRegistrar rpcFunctionRegistrar,
      final IdBasedFileUploadRegistration fileUploadRegistration,
      final UserManagement userManagement, final TraceAnchorFactory anchorFactory) {
    return newInstance(rpcFunctionRegistrar, fileUploadRegistration, userManagement,
        PbOptional.of(anchorFactory));
  }

  public static IpcAccessDataUploadRpcService newInstance(
      final RpcFunctionRegistrar rpcFunctionRegistrar,
      final IdBasedFileUploadRegistration fileUploadRegistration,
      final UserManagement userManagement, final PbOptional<TraceAnchorFactory> anchorFactory) {
    return new IpcAccessDataUploadRpcService(rpcFunctionRegistrar, fileUploadRegistration,
        userManagement, anchorFactory);
  }

  /**
   * Does all the work; it is a separate reference-counted object so that releasing this handle can
   * halt its task before cleaning it up.
   */
  private final Imp imp;

  private IpcAccessDataUploadRpcService(final RpcFunctionRegistrar rpcFunctionRegistrar,
      final IdBasedFileUploadRegistration fileUploadRegistration,
      final UserManagement userManagement, final PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);

    imp = Imp.newInstance(rpcFunctionRegistrar, fileUploadRegistration, userManagement,
        anchorFactory);
  }

  /**
   * Rejects the call once this handle is released, then delegates; Imp repeats the released check
   * under its own monitor.
   */
  public void completeAnchor(final TraceAnchorFactory anchorFactory) {
    synchronized (isMonitor) {
      checkReleased();

      imp.completeAnchor(anchorFactory);
    }
  }

  /**
   * The halt must come before the cleanup, so the task is stopped before Imp unregisters the
   * functions and releases the queue and peers.
   */
  @Override
  protected void onRelease() {
    imp.halt();
    References.cleanup(imp);
  }

  static final class Imp extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        AnynodefeModule.INSTANCE, Imp.class);

    /**
     * start runs only after the constructor has retained every dependency and registered the
     * functions, so the task is hooked to the queue only once the object is complete.
     */
    public static Imp newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
        final IdBasedFileUploadRegistration fileUploadRegistration,
        final UserManagement userManagement, final PbOptional<TraceAnchorFactory> anchorFactory) {
      Imp instance =
          new Imp(rpcFunctionRegistrar, fileUploadRegistration, userManagement, anchorFactory);
      instance.start();
      return instance;
    }

    private final TraceStream isTrs = Trace.newStream(IpcAccessDataUploadRpcService.class);
    /**
     * Runs TaskFunc, which drains intRequestQueue whenever the queue alerts the task.
     */
    private final Task isTask = Task.newInstance(new TaskFunc());
    private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
    private final IdBasedFileUploadRegistration fixFileUploadRegistration;
    private final UserManagement fixUserManagement;
    /**
     * Receives requests for all three functions, so the task must tell them apart by function.
     */
    private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
    /**
     * Active uploads keyed by file identifier: entries are added on start, removed on stop, read
     * on fetch, and cleaned up with the map on release.
     */
    private final ReferenceCountedObjectMap.Builder<Integer, IpcAccessDataUploadPeer> intPeers =
        ReferenceCountedObjectMap.Builder.newInstance();

    private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
        final IdBasedFileUploadRegistration fileUploadRegistration,
        final UserManagement userManagement, final PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);
      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      PbArguments.checkNotNull(fileUploadRegistration, "fileUploadRegistration");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      // Without a factory the trace stream stays unanchored until completeAnchor is called.
      if (anchorFactory.isPresent()) {
        anchorFactory.get().createAndComplete(isTrs);
      }

      // The registrar is retained before use and kept until release, when the same three functions
      // are removed from it.
      fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
      fixRpcFunctionRegistrar.addFunction(START_IPC_ACCESS_UPLOAD_FUNCTION, intRequestQueue);
      fixRpcFunctionRegistrar.addFunction(STOP_IPC_ACCESS_UPLOAD_FUNCTION, intRequestQueue);
      fixRpcFunctionRegistrar.addFunction(GET_IPC_ACCESS_DATA_UPLOAD_DATA_FUNCTION,
          intRequestQueue);

      fixFileUploadRegistration = References.retain(fileUploadRegistration);

      fixUserManagement = References.retain(userManagement);
    }

    /**
     * Anchors the trace stream after construction, typically for a service built without an anchor
     * factory.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {
        checkReleased();

        anchorFactory.createAndComplete(isTrs);
      }
    }

    /**
     * Called by the outer handle's onRelease; it throws if Imp is already released.
     */
    public void halt() {
      synchronized (isMonitor) {
        checkReleased();

        isTrs.append(getClass(), "execute", "Task halt.");

        isTask.halt();
      }
    }

    /**
     * Unregisters the functions first so no new requests are routed to the queue, detaches the
     * task from the queue, and only then cleans up the queue, peers, dependencies and trace
     * stream.
     */
    @Override
    protected void onRelease() {
      synchronized (isMonitor) {
        isTrs.append(getClass(), "onRelease", "Release");

        fixRpcFunctionRegistrar.removeFunction(START_IPC_ACCESS_UPLOAD_FUNCTION);
        fixRpcFunctionRegistrar.removeFunction(STOP_IPC_ACCESS_UPLOAD_FUNCTION);
        fixRpcFunctionRegistrar.removeFunction(GET_IPC_ACCESS_DATA_UPLOAD_DATA_FUNCTION);
        intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
        References.cleanup(fixRpcFunctionRegistrar);
        References.cleanup(fixFileUploadRegistration);
        References.cleanup(fixUserManagement);
        References.cleanup(intRequestQueue);
        References.cleanup(intPeers);
        References.cleanup(isTrs);
      }
    }

    /**
     * The task's closure is this Imp, and the queue alerts the task when a request can be polled.
     */
    private void start() {
      isTask.setClosure(this);
      intRequestQueue.addCanPollAlertable(isTask.asAlertable());
    }

    private final class TaskFunc implements Task.TaskFunction {
      @Override
      public void run(final Task task) {
        // Holding the monitor for the whole drain serialises request handling with completeAnchor,
        // halt and release.
        synchronized (isMonitor) {
          checkReleased();

          // Polls until the queue is empty, so one wake-up handles every request that has queued
          // up.
          for (;;) {
            PbOptional<RpcRequest> request = intRequestQueue.poll();
            try {
              if (!request.isPresent()) {
                break;
              }
              // Anchors each request's trace under this service's stream before it is handled.
              request.get().completeAnchor(isTrs.childAnchorFactory());

              if (request.get().getFunction().equals(START_IPC_ACCESS_UPLOAD_FUNCTION)) {
                processStartIpcAccessDataUpload(request.get());
              } else if (request.get().getFunction().equals(STOP_IPC_ACCESS_UPLOAD_FUNCTION)) {
                processStopIpcAccessDataUpload(request.get());
              } else if (request.get().getFunction()
                  .equals(GET_IPC_ACCESS_DATA_UPLOAD_DATA_FUNCTION)) {
                processGetIpcAccessDataUploadData(request.get());
              } else {
                isTrs.setNotable();
                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",
                    request.get().getFunction());

                request.get().completeWithInternalServerError();
              }
            } finally {
              // Releases each polled request even if its handler throws.
              References.cleanup(request);
            }
          }

          // Registers the task again as the queue's can-poll alertable, as start did, so later
          // requests wake it.
          intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }
      }

      /**
       * Rejects users whose user-interface permissions lack ACCESS; otherwise it refreshes the
       * session, creating one if needed, opens a new upload, and replies with its identifier (for
       * example, file identifier 7 gives the payload identifier = 7, which stop and fetch then
       * send back).
       */
      private void processStartIpcAccessDataUpload(final RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS))) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "processStartIpcAccessDataUpload",
                "User has no permission to start an IPC access data upload. User: %s",
                User.getDisplayNameTrs(user));

            request.completeWithError(
                AnynodefeNoPermissionRpcException.newInstance("No permission to start an IPC access data upload."));
            return;
          }
        } finally {
          // The user lookup result is released on both the rejecting and the passing path.
          References.cleanup(user);
        }

        // Refreshed only after the permission check, so a rejected request does not create or
        // refresh a session.
        request.sessionOrCreateSession().refresh();

        IdBasedFileUploadConnection connection = fixFileUploadRegistration.newUpload();
        try {
          // The peer gets the connection, the request's event transfer session and this stream's
          // parent anchor factory, and it outlives this request through the map entry.
          IpcAccessDataUploadPeer peer = IpcAccessDataUploadPeer.newInstance(connection,
              request.eventTransferSession(), isTrs.parentAnchorFactory());
          try {
            intPeers.put(connection.getFileIdentifier(), peer);
          } finally {
            References.cleanup(peer);
          }

          isTrs.appendFmt(getClass(), "processStartIpcAccessDataUpload",
              "IPC access data upload started. Identifier: %d", connection.getFileIdentifier());

          PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
          payloadBuilder.setValueInt("identifier", connection.getFileIdentifier());

          request.complete(payloadBuilder.build());
        } finally {
          // Only this method's reference to the connection is released here; the peer received the
          // connection when it was created.
          References.cleanup(connection);
        }
      }

      /**
       * Uses the same permission check and session refresh as start, then removes the peer named
       * by the integer identifier in the payload and replies with an empty result.
       */
      private void processStopIpcAccessDataUpload(final RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS))) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "processStopIpcAccessDataUpload",
                "User has no permission to stop an IPC access data upload. User: %s",
                User.getDisplayNameTrs(user));

            request.completeWithError(
                AnynodefeNoPermissionRpcException.newInstance("No permission to stop an IPC access data upload."));
            return;
          }

        } finally {
          References.cleanup(user);
        }

        request.sessionOrCreateSession().refresh();

        // A missing identifier gives a bad request before the map is touched.
        PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
        if (!(identifier.isPresent())) {
          isTrs.setNotable();
          isTrs.append(getClass(), "processStopIpcAccessDataUpload",
              "Identifier parameter not found.");

          request.completeWithBadRequest();
          return;
        }

        // remove returns false for an unknown identifier, so stopping the same upload twice makes
        // the second request a bad request.
        if (!(intPeers.remove(identifier.get()))) {
          isTrs.setNotable();
          isTrs.appendFmt(getClass(), "processStopIpcAccessDataUpload",
              "Invalid identifier. Identifier: %d", identifier.get());

          request.completeWithBadRequest();
          return;
        }

        isTrs.appendFmt(getClass(), "processStopIpcAccessDataUpload",
            "IPC access data upload stopped. Identifier: %d", identifier.get());

        request.complete();
      }

      /**
       * Uses the same permission and identifier checks as stop, but only reads the peer, so the
       * data can be fetched repeatedly until the upload is stopped.
       */
      private void processGetIpcAccessDataUploadData(final RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS))) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "processGetIpcAccessDataUploadData",
                "User has no permission to get the IPC access data upload data. User: %s",
                User.getDisplayNameTrs(user));

            request.completeWithError(AnynodefeNoPermissionRpcException
                .newInstance("No permission to get the IPC access data upload data."));
            return;
          }
        } finally {
          References.cleanup(user);
        }

        request.sessionOrCreateSession().refresh();

        PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
        if (!(identifier.isPresent())) {
          isTrs.setNotable();
          isTrs.append(getClass(), "processGetIpcAccessDataUploadData",
              "Identifier parameter not found.");

          request.completeWithBadRequest();
          return;
        }

        PbOptional<IpcAccessData> ipcAccessData;
        PbOptional<IpcAccessDataUploadPeer> peer = intPeers.get(identifier.get());
        try {
          if (!peer.isPresent()) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "processGetIpcAccessDataUploadData",
                "Invalid identifier. Identifier: %d", identifier.get());

            request.completeWithBadRequest();
            return;
          }
          // The data is read inside the try so that the peer reference can be released before the
          // reply is built.
          ipcAccessData = peer.get().getIpcAccessData();
        } finally {
          References.cleanup(peer);
        }

        isTrs.appendFmt(getClass(), "processGetIpcAccessDataUploadData",
            "IPC access data upload data requested. Identifier: %d", identifier.get());

        PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();

        // When the peer has no access data, the reply payload is empty with no ipcAccessData
        // entry.
        if (ipcAccessData.isPresent()) {
          payloadBuilder.setStore("ipcAccessData", ipcAccessData.get().store());
        }

        request.complete(payloadBuilder.build());
      }
    }
  }
}
