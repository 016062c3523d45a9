/*
 * Serves three remote calls: reading the IPC server tables of three backend services as one
 * grouped table, writing such a grouped table back, and turning a submitted backend data payload
 * into a text-encoded file download. A public reference-counted wrapper owns an inner
 * implementation object. That object registers the three functions on one request queue and drains
 * the queue on a task whenever it can be polled. Each handler first requires both user interface
 * and administration access, then refreshes the session. Reads and exports answer at once. A write
 * becomes a pending operation, which the task re-runs as its futures end: it acquires exclusive
 * access on the three services, sets each table, gives the access back and completes the request.
 */
package de.galberex.anfe.rpc_server_client.ipc_servers;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.IpcBackendData;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.file_download.IdBasedFileDownloadConnection;
import de.galberex.anfe.file_download.IdBasedFileDownloadRegistration;
import de.galberex.anfe.ipc_servers.IpcServerRecordTable;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemModule;

import java.util.HashMap;

/**
 * A service which provides remote procedure calls for getting and setting the IPC server configuration and for
 * exporting backend data.
 */
public final class IpcServersRpcService extends BaseReferenceCountedObject
{
  /**
   * Sort under which the reference counting tracks wrapper instances; the inner Imp has its own
   * sort.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, IpcServersRpcService.class);

  //----------------------------------------------------------------
  // constants
  //----------------------------------------------------------------

  private static final RpcFunction GET_IPC_SERVERS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_IPC_SERVERS");
  /**
   * These constants are both the names clients call and the keys TaskFunc.run compares each polled
   * request against; Imp registers them on construction and removes them on release, so renaming
   * one changes the remote interface.
   */
  private static final RpcFunction SET_IPC_SERVERS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_IPC_SERVERS");
  private static final RpcFunction EXPORT_BACKEND_DATA_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_EXPORT_BACKEND_DATA");

  /**
   * Every entry maps a function to PbDefaultable.getDefault(), so none of the three functions
   * carries its own duration; copying the HashMap into an ImmutableMap keeps the public field from
   * being modified.
   */
  public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
  static
  {
    HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put(GET_IPC_SERVERS_FUNCTION, PbDefaultable.getDefault());
    rpcFunctionsBuilder.put(SET_IPC_SERVERS_FUNCTION, PbDefaultable.getDefault());
    rpcFunctionsBuilder.put(EXPORT_BACKEND_DATA_FUNCTION, PbDefaultable.getDefault());
    RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
  }

  /**
   * The inner object holds the task, the queue and all retained dependencies; the wrapper only
   * delegates to it and halts it before dropping its reference in onRelease.
   */
  private final Imp imp;

  //----------------------------------------------------------------
  // fix functions
  //----------------------------------------------------------------

  /**
   * Creates a new {@link IpcServersRpcService} instance.
   *
   * @param rpcFunctionRegistrar The RPC function registrar that handles the registration for the IPC servers RPC
   *        functions. {@link IpcServersRpcService} will release the RPC function registrar object upon destruction.
   * @param backendDataExportDownloadRegistration An object that provides a connection registration for file downloads.
   *        The registration is used to distribute the generated exports to the respective downloads.
   * @param userManagement The user management for verifying user permissions. {@link IpcServersRpcService} will release
   *        the user management object upon destruction.
   * @param backendSelectionService The backend selection service for accessing the currently active backend. {@link
   *        IpcServersRpcService} will release the backend selection service object upon destruction.
   */
  public static IpcServersRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                 IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
                                                 UserManagement userManagement,
                                                 BackendSelectionService backendSelectionService)
  {
    // Passes an empty anchor factory, so no trace anchor is completed during construction; one can
    // still be attached later through completeAnchor.
    return newInstance(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement,
                       backendSelectionService, PbOptional.empty());
  }

  /**
   * Creates a new {@link IpcServersRpcService} instance.
   *
   * @param rpcFunctionRegistrar The RPC function registrar that handles the registration for the IPC servers RPC
   *        functions. {@link IpcServersRpcService} will release the RPC function registrar object upon destruction.
   * @param backendDataExportDownloadRegistration An object that provides a connection registration for file downloads.
   *        The registration is used to distribute the generated exports to the respective downloads.
   * @param userManagement The user management for verifying user permissions. {@link IpcServersRpcService} will release
   *        the user management object upon destruction.
   * @param backendSelectionService The backend selection service for accessing the currently active backend. {@link
   *        IpcServersRpcService} will release the backend selection service object upon destruction.
   * @param anchorFactory A trace anchor factory for creating the trace element for the trace anchor.
   */
  public static IpcServersRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                 IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
                                                 UserManagement userManagement,
                                                 BackendSelectionService backendSelectionService,
                                                 TraceAnchorFactory anchorFactory)
  {
    // Same as the previous overload, except that the trace stream is anchored with the given
    // factory while the inner object is constructed.
    return newInstance(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement,
                       backendSelectionService, PbOptional.of(anchorFactory));
  }

  /**
   * Both other overloads end here; Imp rejects a null optional, while an empty one only skips the
   * initial trace anchoring.
   */
  public static IpcServersRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                 IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
                                                 UserManagement userManagement,
                                                 BackendSelectionService backendSelectionService,
                                                 PbOptional<TraceAnchorFactory> anchorFactory)
  {
    return new IpcServersRpcService(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement,
                                    backendSelectionService, anchorFactory);
  }

  /**
   * The inner object is created and started here, so the three functions are registered and the
   * queue is watched by the time newInstance returns.
   */
  private IpcServersRpcService(RpcFunctionRegistrar rpcFunctionRegistrar,
                               IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
                               UserManagement userManagement, BackendSelectionService backendSelectionService,
                               PbOptional<TraceAnchorFactory> anchorFactory)
  {
    super(SORT);

    // Imp.newInstance retains each dependency; the wrapper keeps no reference of its own to them
    // and relies on Imp to release them.
    imp = Imp.newInstance(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement,
                          backendSelectionService, anchorFactory);
  }

  /**
   * Runs under the wrapper's monitor, and checkReleased rejects the call once the wrapper has been
   * released; the factory is then handed to the inner trace stream.
   */
  public void completeAnchor(TraceAnchorFactory anchorFactory)
  {
    synchronized (isMonitor)
    {
      checkReleased();

      imp.completeAnchor(anchorFactory);
    }
  }

  //----------------------------------------------------------------
  // implemented reference counted object
  //----------------------------------------------------------------

  @Override
  protected void onRelease()
  {
    // Halting the task before the reference is dropped stops it before Imp releases the queue, the
    // registrar and the other objects its run uses.
    imp.halt();

    // Drops the wrapper's reference to imp; Imp.onRelease then unregisters the functions and
    // releases everything Imp retained once no other reference remains.
    References.cleanup(imp);
  }

  //----------------------------------------------------------------
  // class
  //----------------------------------------------------------------

  static final class Imp extends BaseReferenceCountedObject
  {
    /**
     * Sort for the inner implementation object, separate from the wrapper's so the two are tracked
     * apart.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Construction and start are split so the task is attached to the queue only after the
     * constructor has retained every dependency and registered the functions.
     */
    public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                  IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
                                  UserManagement userManagement, BackendSelectionService backendSelectionService,
                                  PbOptional<TraceAnchorFactory> anchorFactory)
    {
      Imp instance = new Imp(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement,
                             backendSelectionService, anchorFactory);
      instance.start();
      return instance;
    }

    /**
     * Trace stream shared by the handlers and by every pending set operation through fixClosure;
     * it is the last object released in onRelease because the release itself still traces at its
     * start.
     */
    private final TraceStream isTrs = Trace.newStream(IpcServersRpcService.class);
    /**
     * The task runs TaskFunc; it is woken when the queue can be polled and when any future of a
     * pending set operation ends.
     */
    private final Task isTask = Task.newInstance(new TaskFunc());

    /**
     * Each of the four dependencies below is retained in the constructor and released in
     * onRelease, so they stay usable for the whole life of Imp.
     */
    private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
    private final IdBasedFileDownloadRegistration fixBackendDataExportDownloadRegistration;
    private final UserManagement fixUserManagement;
    private final BackendSelectionService fixBackendSelectionService;

    /**
     * All three registered functions feed this one queue, so a single task serves every kind of
     * request in the order they are polled.
     */
    private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
    /**
     * Holds set operations that cannot finish at once; each run of the task drives them through
     * processAll after the queue has been drained.
     */
    private final ReferenceCountedPendingOperationList intPendingOperations =
        ReferenceCountedPendingOperationList.newInstance();

    private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
                IdBasedFileDownloadRegistration backendDataExportDownloadRegistration, UserManagement userManagement,
                BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
    {
      super(SORT);

      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      PbArguments.checkNotNull(backendDataExportDownloadRegistration, "backendDataExportDownloadRegistration");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
      // The optional itself must be non-null even though it may be empty; only a present factory
      // anchors the trace stream here.
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      //----------------------------------------------------------------
      // trace
      //----------------------------------------------------------------

      if (anchorFactory.isPresent())
        anchorFactory.get().createAndComplete(isTrs);

      //----------------------------------------------------------------
      // fix
      //----------------------------------------------------------------

      fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
      // All three functions are bound to the same queue; telling them apart happens later by
      // comparing each request's function in TaskFunc.run.
      fixRpcFunctionRegistrar.addFunction(GET_IPC_SERVERS_FUNCTION, intRequestQueue);
      fixRpcFunctionRegistrar.addFunction(SET_IPC_SERVERS_FUNCTION, intRequestQueue);
      fixRpcFunctionRegistrar.addFunction(EXPORT_BACKEND_DATA_FUNCTION, intRequestQueue);

      fixBackendDataExportDownloadRegistration = References.retain(backendDataExportDownloadRegistration);
      // Links the download registration's trace to this service's stream so download activity is
      // traced under it.
      fixBackendDataExportDownloadRegistration.completeAnchor(isTrs.parentAnchorFactory());

      fixUserManagement = References.retain(userManagement);

      // The backend is looked up on this service for each request rather than once, so every
      // request works on whatever backend getBackend returns at that moment.
      fixBackendSelectionService = References.retain(backendSelectionService);
    }

    /**
     * Unlike the wrapper's method, this one also rejects a null factory; it runs under Imp's own
     * monitor and fails once Imp has been released.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor)
      {
        checkReleased();

        anchorFactory.createAndComplete(isTrs);
      }
    }

    /**
     * Because of checkReleased this must be called before Imp is released, which the wrapper's
     * onRelease does by halting before cleanup.
     */
    public void halt()
    {
      synchronized (isMonitor)
      {
        checkReleased();

        isTask.halt();

        isTrs.append(getClass(), "halt", "Task halt.");
      }
    }

    //----------------------------------------------------------------
    // implemented reference counted object
    //----------------------------------------------------------------

    @Override
    protected void onRelease()
    {
      // Order matters: the functions are unregistered first so no new requests arrive, then the
      // task is detached and the queue emptied, then pending operations are released, and only
      // after that the dependencies, the queue and the trace stream.
      synchronized (isMonitor)
      {
        isTrs.append(getClass(), "onRelease", "Release");

        // Removing the functions before clearing the queue keeps the registrar from adding
        // requests to the queue while it is being torn down.
        fixRpcFunctionRegistrar.removeFunction(GET_IPC_SERVERS_FUNCTION);
        fixRpcFunctionRegistrar.removeFunction(SET_IPC_SERVERS_FUNCTION);
        fixRpcFunctionRegistrar.removeFunction(EXPORT_BACKEND_DATA_FUNCTION);

        // Detaching the task keeps the queue from alerting a task that has already been halted.
        intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
        // Drops any requests still waiting that were never polled.
        intRequestQueue.clear();
        // Set operations hold Imp through fixClosure without retaining it, so they must be
        // released here while Imp's trace stream and task are still valid; their own onRelease
        // detaches the task signalable and releases their backend and request.
        References.cleanup(intPendingOperations);

        References.cleanup(fixRpcFunctionRegistrar);
        References.cleanup(fixBackendDataExportDownloadRegistration);
        References.cleanup(fixUserManagement);
        References.cleanup(fixBackendSelectionService);

        References.cleanup(intRequestQueue);

        References.cleanup(isTrs);
      }
    }

    //----------------------------------------------------------------
    // functions
    //----------------------------------------------------------------

    private void start()
    {
      // The closure is set before the alertable is attached, so the task is fully configured
      // before the queue can wake it.
      isTask.setClosure(this);

      // From here on, the queue alerts the task whenever a request can be polled.
      intRequestQueue.addCanPollAlertable(isTask.asAlertable());
    }

    /**
     * Runs with Imp's monitor held for the whole pass: first every queued request is handled, then
     * every pending set operation is driven, so a single run can both start a new write and
     * advance older ones.
     */
    private final class TaskFunc implements Task.TaskFunction
    {
      @Override
      public void run(Task task)
      {
        synchronized (isMonitor)
        {
          checkReleased();

          //----------------------------------------------------------------
          // process pending requests
          //----------------------------------------------------------------

          for (; ; )
          {
            // An empty result means the queue is drained and ends the loop.
            PbOptional<RpcRequest> request = intRequestQueue.poll();
            // The finally runs for every polled optional, including the empty one that ends the
            // loop, and also when a handler throws, so no request reference is leaked.
            try
            {
              if (!request.isPresent())
                break;

              // The request's trace is anchored as a child of the service stream before the
              // handler traces anything for it.
              request.get().completeAnchor(isTrs.childAnchorFactory());

              // Dispatch is by equality with the three registered constants; a handler may
              // complete the request itself or, for a set, leave it to a pending operation.
              if (request.get().getFunction().equals(GET_IPC_SERVERS_FUNCTION))
              {
                processGetIpcServers(request.get());
              }
              else if (request.get().getFunction().equals(SET_IPC_SERVERS_FUNCTION))
              {
                processSetIpcServers(request.get());
              }
              else if (request.get().getFunction().equals(EXPORT_BACKEND_DATA_FUNCTION))
              {
                processExportBackendData(request.get());
              }
              else
              {
                // Only the three constants are registered on this queue; any other function is
                // traced and answered with an internal server error so the request does not stay
                // open.
                isTrs.appendFmtNotable(getClass(), "run", "Unexpected request: %s", request.get().getFunction());

                request.get().completeWithInternalServerError();
              }
            }
            finally
            {
              References.cleanup(request);
            }
          }
          // The alertable is attached again after the queue has been drained so that requests
          // arriving later wake the task again; the pending operations are driven right after,
          // under the same monitor.
          intRequestQueue.addCanPollAlertable(isTask.asAlertable());

          //----------------------------------------------------------------
          // process pending operations
          //----------------------------------------------------------------

          intPendingOperations.processAll();
        }
      }

      /**
       * Reads the three services' IPC server tables, combines them with an empty fourth table into
       * one group table, and returns it along with each service's system identifier and a fresh
       * random identifier.
       */
      private void processGetIpcServers(RpcRequest request)
      {
        PbArguments.checkNotNull(request, "request");

        //----------------------------------------------------------------
        // check user permission
        //----------------------------------------------------------------

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        // The user optional is released on every path, including the early return after a failed
        // permission check.
        try
        {
          // The optional itself is passed to User.getPermissions, so the check runs even when
          // lookup finds no user.
          Permissions permissions = User.getPermissions(user);

          // Both privileges are required: for example, a user who has administration access but no
          // user interface access is rejected with a no-permission error.
          if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
              !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
          {
            isTrs.appendFmtNotable(getClass(), "processGetIpcServers", "User has no permission to get the " +
                                                                       "IPC servers. User: %s", User
                                       .getDisplayNameTrs(user));

            // The error completes the request; the return below ends the handler, and the finally
            // still releases the user.
            request.completeWithError(
                AnynodefeNoPermissionRpcException
                    .newInstance("No permission to get the IPC servers."));
            return;
          }
        }
        finally
        {
          References.cleanup(user);
        }
        //----------------------------------------------------------------
        // ok
        //----------------------------------------------------------------

        request.sessionOrCreateSession().refresh();

        // The session is refreshed only after the permission check passes. The backend reference
        // returned here is released in the finally on every path, including each early error
        // return.
        Backend<?, ?> backend = fixBackendSelectionService.getBackend();
        try
        {
          // The three services are checked in the fixed order anynode, monitor, administration;
          // the first missing table is traced and ends the request with a reason error that names
          // that service.
          PbOptional<IpcServerRecordTableSystemData> anynodeIpcServers = backend.anynodeConfigService().ipcServers().get();
          if (!anynodeIpcServers.isPresent())
          {
            isTrs.appendNotable(getClass(), "processGetIpcServers", "The anynode service IPC servers are not " +
                                                                    "available.");

            request.completeWithError(
                AnynodefeReasonRpcException
                    .newInstance("The anynode service IPC servers are not available."));
            return;
          }

          PbOptional<IpcServerRecordTableSystemData> anynodemonIpcServers =
              backend.anynodemonConfigService().getIpcServers();
          if (!anynodemonIpcServers.isPresent())
          {
            isTrs.appendNotable(getClass(), "processGetIpcServers", "The anynode monitor service IPC servers are " +
                                                                    "not available.");

            request.completeWithError(
                AnynodefeReasonRpcException
                    .newInstance("The anynode monitor service IPC servers are not available."));
            return;
          }

          PbOptional<IpcServerRecordTableSystemData> anynodeadIpcServers = backend.anynodeadConfigService().getIpcServers();
          if (!anynodeadIpcServers.isPresent())
          {
            isTrs.appendNotable(getClass(), "processGetIpcServers", "The anynode administration service IPC servers " +
                                                                    "are not available.");

            request.completeWithError(
                AnynodefeReasonRpcException
                    .newInstance("The anynode administration service IPC servers are not available."));
            return;
          }

          // The fourth source table is always empty in this call; the group table is built only
          // after all three tables are known to be present.
          IpcServerGroupTable groups = IpcServerGroupTable
              .fromIpcServerRecordTables(anynodeIpcServers.get().getData(),
                                         anynodemonIpcServers.get().getData(),
                                         anynodeadIpcServers.get().getData(),
                                         IpcServerRecordTable.getEmptyInstance());

          // The system identifiers read here travel to the client inside the result, and a later
          // set request hands them back to each service's set call; the fourth identifier is newly
          // random on every call.
          IpcServerGroupTableSystemData groupsSystemData = IpcServerGroupTableSystemData
              .newInstance(anynodeIpcServers
                               .get()
                               .getSystemIdentifier(),
                           anynodemonIpcServers
                               .get()
                               .getSystemIdentifier(),
                           anynodeadIpcServers
                               .get()
                               .getSystemIdentifier(),
                           PbIdentifier.newRandomInstance(),
                           groups);

          // The stored group system data becomes the whole response payload.
          request.complete(groupsSystemData.store(false, true));
        }
        finally
        {
          References.cleanup(backend);
        }
      }

      /**
       * Validates the request and the payload, then queues a set operation; on success the request
       * is completed later by that operation, not here.
       */
      private void processSetIpcServers(RpcRequest request)
      {
        PbArguments.checkNotNull(request, "request");

        //----------------------------------------------------------------
        // check user permission
        //----------------------------------------------------------------

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try
        {
          Permissions permissions = User.getPermissions(user);

          if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
              !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
          {
            isTrs.appendFmtNotable(getClass(), "processSetIpcServers", "User has no permission to set the " +
                                                                       "IPC servers. User: %s", User
                                       .getDisplayNameTrs(user));

            request.completeWithError(
                AnynodefeNoPermissionRpcException
                    .newInstance("No permission to set the IPC servers."));
            return;
          }
        }
        finally
        {
          References.cleanup(user);
        }
        //----------------------------------------------------------------
        // ok
        //----------------------------------------------------------------

        request.sessionOrCreateSession().refresh();

        // A missing "ipcServers" entry or one that cannot be restored ends the request with a bad
        // request before any backend is touched.
        PbOptional<PbStore> groupsSystemDataStore = request.getPayload().getStore("ipcServers");
        if (!groupsSystemDataStore.isPresent())
        {
          isTrs.appendNotable(getClass(), "processSetIpcServers", "The parameter \"ipcServers\" was not found.");

          request.completeWithBadRequest();
          return;
        }

        IpcServerGroupTableSystemData groupsSystemData;
        try
        {
          groupsSystemData = IpcServerGroupTableSystemData.restore(groupsSystemDataStore.get());
        }
        catch (PbRestorationException ex)
        {
          isTrs.appendBufferNotable(getClass(), "processSetIpcServers", "Invalid \"ipcServers\" payload.", ex, false);

          request.completeWithBadRequest();
          return;
        }

        Backend<?, ?> backend = fixBackendSelectionService.getBackend();
        try
        {
          // Each service's table is checked before any exclusive access is requested, in the same
          // order as the read; the first missing one ends the request with a reason error.
          if (!backend.anynodeConfigService().ipcServers().get().isPresent())
          {
            isTrs.appendNotable(getClass(), "processSetIpcServers", "The anynode service IPC servers cannot be set.");

            request.completeWithError(
                AnynodefeReasonRpcException
                    .newInstance("The anynode service IPC servers cannot be set."));
            return;
          }

          if (!backend.anynodemonConfigService().getIpcServers().isPresent())
          {
            isTrs.appendNotable(getClass(), "processSetIpcServers", "The anynode monitor service IPC servers cannot " +
                                                                    "be set.");

            request.completeWithError(
                AnynodefeReasonRpcException
                    .newInstance("The anynode monitor service IPC servers cannot be set."));
            return;
          }

          if (!backend.anynodeadConfigService().getIpcServers().isPresent())
          {
            isTrs.appendNotable(getClass(), "processSetIpcServers", "The anynode administration service IPC servers " +
                                                                    "cannot be set.");

            request.completeWithError(
                AnynodefeReasonRpcException
                    .newInstance("The anynode administration service IPC servers cannot be set."));
            return;
          }

          // Constructing the operation already starts the three exclusive-access acquisitions; the
          // list keeps it after the local reference is released in the finally below, until
          // processAll finds it finished.
          SetIpcServerGroupsOperation operation =
              new SetIpcServerGroupsOperation(Imp.this, request, backend, groupsSystemData);
          try
          {
            intPendingOperations.add(operation);
          }
          finally
          {
            References.cleanup(operation);
          }
        }
        finally
        {
          // Releasing the backend here is fine because the operation retained its own reference in
          // its constructor.
          References.cleanup(backend);
        }
      }

      /**
       * Reads the payload as backend data, sends its textual encoding through a new download, and
       * answers with the download's file identifier.
       */
      private void processExportBackendData(RpcRequest request)
      {
        PbArguments.checkNotNull(request, "request");

        //----------------------------------------------------------------
        // check user permission
        //----------------------------------------------------------------

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try
        {
          Permissions permissions = User.getPermissions(user);

          if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
              !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
          {
            isTrs.appendFmtNotable(getClass(), "processExportBackendData", "User has no permission to export " +
                                                                           "backend data. User: %s", User
                                       .getDisplayNameTrs(user));

            request.completeWithError(
                AnynodefeNoPermissionRpcException
                    .newInstance("No permission to export backend data."));
            return;
          }
        }
        finally
        {
          References.cleanup(user);
        }
        //----------------------------------------------------------------
        // ok
        //----------------------------------------------------------------

        request.sessionOrCreateSession().refresh();

        // The whole payload is read as backend data, not a named entry as in the set request.
        IpcBackendData backendData = IpcBackendData.restore(request.getPayload());

        // Declared outside the try so the identifier is still available after the connection has
        // been released.
        int fileIdentifier;
        IdBasedFileDownloadConnection downloadConnection = fixBackendDataExportDownloadRegistration.newDownload();
        try
        {
          // The connection is anchored and its identifier taken before any data is produced; name
          // and size are set before send, so the download knows both before its content arrives.
          downloadConnection.completeAnchor(isTrs.parentAnchorFactory());

          fileIdentifier = downloadConnection.getFileIdentifier();

          PbBuffer buffer = backendData.store().encodeToImmutableBuffer(PbStore.EncodingType.TEXTUAL_ENCODING);

          downloadConnection.setFileName(generateFilenameFromComment(backendData.getComment()));
          downloadConnection.setFileSize(buffer.size());
          downloadConnection.send(buffer);
        }
        finally
        {
          // The connection reference is released even if encoding or sending throws; in that case
          // the request is not completed here.
          References.cleanup(downloadConnection);
        }

        // The response carries only the download identifier; the file content goes through the
        // download connection.
        PbStore.Builder payload = PbStore.Builder.newInstance();
        payload.setValue("downloadIdentifier", fileIdentifier);
        request.complete(payload.build());
      }

      /**
       * Keeps only ASCII letters, digits, '_' and '-' from the comment and appends ".xzbackend";
       * for example "My backup 2.1!" gives "Mybackup21.xzbackend". If nothing survives, such as
       * for an empty comment or one of only spaces and dots, the name becomes "export.xzbackend".
       * The comment must be non-null, as its length is read at once.
       */
      private String generateFilenameFromComment(String comment)
      {
        String ext = ".xzbackend";
        // Capacity is an upper bound: the result is at most the comment's length plus the
        // extension.
        StringBuilder sb = new StringBuilder(comment.length() + ext.length());

        for (int i = 0; i < comment.length(); i++)
        {
          char ch = comment.charAt(i);
          // Only ASCII ranges are tested, so non-ASCII letters such as 'é' are dropped along with
          // spaces, dots and slashes.
          if (ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch == '_' || ch == '-')
            sb.append(ch);
        }

        if (sb.length() == 0)
          sb.append("export");

        sb.append(ext);

        return sb.toString();
      }
    }

    /**
     * A two-phase operation re-run by the task: it waits for all three exclusive-access
     * acquisitions, then starts the three sets once, waits for all of them, checks the results in
     * fixed order and gives the access back. Each future signals the task when it ends, which is
     * what brings process around again.
     */
    private static final class SetIpcServerGroupsOperation extends BaseReferenceCountedObject
        implements ReferenceCountedPendingOperation
    {
      /**
       * This sort is created under XzwoSystemModule, unlike the Anynodefe sorts of the two classes
       * above.
       */
      public static final ReferenceCountedObjectSort SORT =
          ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SetIpcServerGroupsOperation.class);

      /**
       * Not retained; the operation relies on Imp releasing the pending list before its own trace
       * stream and task go away.
       */
      private final Imp fixClosure;
      /**
       * The request and the backend are retained here and released in onRelease; the group data is
       * kept as given.
       */
      private final RpcRequest fixRequest;
      private final Backend<?, ?> fixBackend;
      private final IpcServerGroupTableSystemData fixGroupsSystemData;

      /**
       * One random token is used to acquire, set and release on all three services, so the sets
       * run under exactly the access acquired by this operation.
       */
      private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
      /**
       * Started in the constructor, so acquisition is already under way before the operation is
       * added to the pending list.
       */
      private final PbFutureResult<PbOptional<Void>, PbException> fixAcquireAnynodeExclusiveAccess;
      private final PbFutureResult<PbOptional<Void>, PbException> fixAcquireAnynodemonExclusiveAccess;
      private final PbFutureResult<PbOptional<Void>, PbException> fixAcquireAnynodeadExclusiveAccess;

      /**
       * Becomes true only after all three acquisitions succeeded, so later passes skip straight to
       * writing.
       */
      private boolean intExclusiveAccess;
      /**
       * These stay null until the pass that starts the sets; a non-null value means the sets were
       * already sent and must not be issued again.
       */
      private PbFutureResult<IpcServerRecordTableSystemData, PbException> intSetAnynodeIpcServerResult;
      private PbFutureResult<IpcServerRecordTableSystemData, PbException> intSetAnynodemonIpcServerResult;
      private PbFutureResult<IpcServerRecordTableSystemData, PbException> intSetAnynodeadIpcServerResult;

      public SetIpcServerGroupsOperation(Imp closure, RpcRequest request, Backend<?, ?> backend,
                                         IpcServerGroupTableSystemData groupsSystemData)
      {
        super(SORT);

        PbArguments.checkNotNull(closure, "closure");
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(backend, "backend");
        PbArguments.checkNotNull(groupsSystemData, "groupsSystemData");

        fixClosure = closure;
        fixRequest = References.retain(request);
        fixBackend = References.retain(backend);
        fixGroupsSystemData = groupsSystemData;

        // Each config service is anchored to the service's trace stream before the acquisitions
        // are traced.
        fixBackend.anynodeConfigService().completeAnchor(fixClosure.isTrs.parentAnchorFactory());
        fixBackend.anynodemonConfigService().completeAnchor(fixClosure.isTrs.parentAnchorFactory());
        fixBackend.anynodeadConfigService().completeAnchor(fixClosure.isTrs.parentAnchorFactory());

        fixClosure.isTrs.append(
            getClass(),
            "",
            "Acquiring exclusive access for anynode service IPC servers..."
                                );

        // The three acquisitions are started together rather than one after another; each gets the
        // same token, the same flag and STANDARD priority.
        fixAcquireAnynodeExclusiveAccess = fixBackend
            .anynodeConfigService()
            .ipcServers()
            .acquireExclusiveAccess(
                fixToken,
                true,
                ExclusiveAccessPriority.STANDARD
                                   );
        // Signalling the task when the future ends lets process run again; onRelease removes this
        // signalable.
        fixAcquireAnynodeExclusiveAccess.addEndSignalable(fixClosure.isTask.asSignalable());

        fixClosure.isTrs.append(
            getClass(),
            "",
            "Acquiring exclusive access for anynode monitor service IPC servers..."
                                );

        fixAcquireAnynodemonExclusiveAccess = fixBackend
            .anynodemonConfigService()
            .acquireIpcServersExclusiveAccess(
                fixToken,
                true,
                ExclusiveAccessPriority.STANDARD
                                             );
        fixAcquireAnynodemonExclusiveAccess.addEndSignalable(fixClosure.isTask.asSignalable());

        fixClosure.isTrs.append(
            getClass(),
            "",
            "Acquiring exclusive access for anynode administration service IPC servers..."
                                );

        fixAcquireAnynodeadExclusiveAccess = fixBackend
            .anynodeadConfigService()
            .acquireIpcServersExclusiveAccess(
                fixToken,
                true,
                ExclusiveAccessPriority.STANDARD
                                             );
        fixAcquireAnynodeadExclusiveAccess.addEndSignalable(fixClosure.isTask.asSignalable());
      }

      @Override
      public boolean process()
      {
        // Runs under the operation's own monitor while the task already holds Imp's monitor.
        synchronized (isMonitor)
        {
          checkReleased();

          // An already completed request ends the operation at once with no further backend calls.
          if (fixRequest.isCompleted())
            return true;

          //----------------------------------------------------------------
          // acquire exclusive access
          //----------------------------------------------------------------

          if (!intExclusiveAccess)
          {
            // Waits until all three acquisitions have ended; returning false keeps the operation
            // pending until another signal re-runs it.
            if (!fixAcquireAnynodeExclusiveAccess.isEnd() || !fixAcquireAnynodemonExclusiveAccess.isEnd() ||
                !fixAcquireAnynodeadExclusiveAccess.isEnd())
              return false;

            // The results are checked in a fixed order and the first failure completes the request
            // with that service's message. The access of all three services is then released, as
            // any of them may have been granted.
            try
            {
              fixAcquireAnynodeExclusiveAccess.get();
            }
            catch (PbException ex)
            {
              String errorMsg = "Acquiring exclusive access for anynode service IPC servers failed.";
              fixClosure.isTrs.appendBufferNotable(getClass(), "process", errorMsg, ex, false);
              releaseAllExclusiveAccess();

              fixRequest.completeWithError(
                  AnynodefeReasonRpcException.newInstance(errorMsg));
              return true;
            }
            fixClosure.isTrs.append(
                getClass(),
                "process",
                "Acquiring exclusive access for anynode service IPC servers successful."
                                   );

            try
            {
              fixAcquireAnynodemonExclusiveAccess.get();
            }
            catch (PbException ex)
            {
              String errorMsg = "Acquiring exclusive access for anynode monitor service IPC servers failed.";
              fixClosure.isTrs.appendBufferNotable(getClass(), "process", errorMsg, ex, false);
              releaseAllExclusiveAccess();

              fixRequest.completeWithError(
                  AnynodefeReasonRpcException.newInstance(errorMsg));
              return true;
            }
            fixClosure.isTrs.append(
                getClass(),
                "process",
                "Acquiring exclusive access for anynode monitor service IPC servers successful."
                                   );

            try
            {
              fixAcquireAnynodeadExclusiveAccess.get();
            }
            catch (PbException ex)
            {
              String errorMsg = "Acquiring exclusive access for anynode administration service IPC servers failed.";
              fixClosure.isTrs.appendBufferNotable(getClass(), "process", errorMsg, ex, false);
              releaseAllExclusiveAccess();

              fixRequest.completeWithError(
                  AnynodefeReasonRpcException.newInstance(errorMsg));
              return true;
            }
            fixClosure.isTrs.append(
                getClass(),
                "process",
                "Acquiring exclusive access for anynode administration service IPC servers successful."
                                   );

            // Recorded so the acquisition results are not checked again on later passes while the
            // sets are in progress.
            intExclusiveAccess = true;
          }

          //----------------------------------------------------------------
          // write configuration
          //----------------------------------------------------------------

          IpcServerRecordTable anynodeIpcServers = fixGroupsSystemData.getData().toAnynodeIpcServers();
          // The group table is split into one table per service; these are used only on the pass
          // that starts the sets.
          IpcServerRecordTable anynodemonIpcServers = fixGroupsSystemData.getData().toAnynodemonIpcServers();
          IpcServerRecordTable anynodeadIpcServers = fixGroupsSystemData.getData().toAnynodeadIpcServers();

          // The three results are always started together, which the asserts check, so testing the
          // first is enough to know the sets were sent.
          if (intSetAnynodeIpcServerResult == null)
          {
            PbAsserts.assertNull(intSetAnynodemonIpcServerResult, "intSetAnynodemonIpcServerResult");
            PbAsserts.assertNull(intSetAnynodeadIpcServerResult, "intSetAnynodeadIpcServerResult");

            fixClosure.isTrs.append(
                getClass(),
                "",
                "Setting the anynode service IPC servers..."
                                   );
            // Each set gets the shared token and the system identifier that came back with the
            // client's payload.
            intSetAnynodeIpcServerResult = fixBackend
                .anynodeConfigService()
                .ipcServers()
                .set(
                    fixToken,
                    fixGroupsSystemData.getAnynodeSystemIdentifier(),
                    anynodeIpcServers
                    );
            intSetAnynodeIpcServerResult.addEndSignalable(fixClosure.isTask.asSignalable());

            fixClosure.isTrs.append(
                getClass(),
                "",
                "Setting the anynode monitor service IPC servers..."
                                   );
            intSetAnynodemonIpcServerResult = fixBackend
                .anynodemonConfigService()
                .setIpcServers(
                    fixToken,
                    fixGroupsSystemData.getAnynodemonSystemIdentifier(),
                    anynodemonIpcServers
                              );
            intSetAnynodemonIpcServerResult.addEndSignalable(fixClosure.isTask.asSignalable());

            fixClosure.isTrs.append(
                getClass(),
                "",
                "Setting the anynode administration service IPC servers..."
                                   );
            intSetAnynodeadIpcServerResult = fixBackend
                .anynodeadConfigService()
                .setIpcServers(
                    fixToken,
                    fixGroupsSystemData.getAnynodeadSystemIdentifier(),
                    anynodeadIpcServers
                              );
            intSetAnynodeadIpcServerResult.addEndSignalable(fixClosure.isTask.asSignalable());
          }

          // As with acquisition, nothing is checked until all three sets have ended.
          if (!intSetAnynodeIpcServerResult.isEnd() || !intSetAnynodemonIpcServerResult.isEnd() ||
              !intSetAnynodeadIpcServerResult.isEnd())
            return false;

          // Results are checked in the order anynode, monitor, administration; the first failure
          // gives all access back and completes the request with that service's message, and the
          // later results are not checked.
          try
          {
            intSetAnynodeIpcServerResult.get();
          }
          catch (PbException ex)
          {
            String errorMsg = "Setting the anynode service IPC servers failed.";
            fixClosure.isTrs.appendBufferNotable(getClass(), "process", errorMsg, ex, false);
            releaseAllExclusiveAccess();

            fixRequest.completeWithError(
                AnynodefeReasonRpcException.newInstance(errorMsg));
            return true;
          }

          fixClosure.isTrs.append(
              getClass(),
              "process",
              "Setting the anynode service IPC servers was successful."
                                 );

          try
          {
            intSetAnynodemonIpcServerResult.get();
          }
          catch (PbException ex)
          {
            String errorMsg = "Setting the anynode monitor service IPC servers failed.";
            fixClosure.isTrs.appendBufferNotable(getClass(), "process", errorMsg, ex, false);
            releaseAllExclusiveAccess();

            fixRequest.completeWithError(
                AnynodefeReasonRpcException.newInstance(errorMsg));
            return true;
          }

          fixClosure.isTrs.append(
              getClass(),
              "process",
              "Setting the anynode monitor service IPC servers was successful."
                                 );

          try
          {
            intSetAnynodeadIpcServerResult.get();
          }
          catch (PbException ex)
          {
            String errorMsg = "Setting the anynode administration service IPC servers failed.";
            fixClosure.isTrs.appendBufferNotable(getClass(), "process", errorMsg, ex, false);
            releaseAllExclusiveAccess();

            fixRequest.completeWithError(
                AnynodefeReasonRpcException.newInstance(errorMsg));
            return true;
          }

          fixClosure.isTrs.append(
              getClass(),
              "process",
              "Setting the anynode administration service IPC servers was successful."
                                 );

          //----------------------------------------------------------------
          // release exclusive access
          //----------------------------------------------------------------

          fixBackend.anynodeConfigService().ipcServers().releaseExclusiveAccess(fixToken);
          // On success all three accesses are given back before the request completes, just as on
          // each failure path.
          fixBackend.anynodemonConfigService().releaseIpcServersExclusiveAccess(fixToken);
          fixBackend.anynodeadConfigService().releaseIpcServersExclusiveAccess(fixToken);

          //----------------------------------------------------------------
          // finished
          //----------------------------------------------------------------

          fixRequest.complete();
          // Returning true tells the pending list the operation is finished.
          return true;
        }
      }

      /**
       * Releases on all three services with the shared token, even when only some acquisitions
       * succeeded.
       */
      private void releaseAllExclusiveAccess()
      {
        fixBackend.anynodeConfigService().ipcServers().releaseExclusiveAccess(fixToken);
        fixBackend.anynodemonConfigService().releaseIpcServersExclusiveAccess(fixToken);
        fixBackend.anynodeadConfigService().releaseIpcServersExclusiveAccess(fixToken);
      }

      //----------------------------------------------------------------
      // implemented reference counted object
      //----------------------------------------------------------------

      @Override
      protected void onRelease()
      {
        // Removes the task signalable from every future so a released operation no longer wakes
        // the task; set results are touched only if they were started.
        fixAcquireAnynodeExclusiveAccess.removeEndSignalable(fixClosure.isTask.asSignalable());
        fixAcquireAnynodemonExclusiveAccess.removeEndSignalable(fixClosure.isTask.asSignalable());
        fixAcquireAnynodeadExclusiveAccess.removeEndSignalable(fixClosure.isTask.asSignalable());

        if (intSetAnynodeIpcServerResult != null)
          intSetAnynodeIpcServerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
        if (intSetAnynodemonIpcServerResult != null)
          intSetAnynodemonIpcServerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
        if (intSetAnynodeadIpcServerResult != null)
          intSetAnynodeadIpcServerResult.removeEndSignalable(fixClosure.isTask.asSignalable());

        // Only the retained references are released here; exclusive access is given back only on
        // the finishing paths of process.
        References.cleanup(fixBackend);
        References.cleanup(fixRequest);
      }
    }
  }
}
