/*
 * Serves five RPC functions for the hot standby object of the anynode configuration object the
 * client has selected: reading its status, and handing over, recovering, or enabling the master or
 * slave side through that object's IPC proxy. The outer class is a thin reference-counted handle
 * built by newInstance, and all state lives in the inner Imp task. Each run of runImpl re-reads
 * the permissions, the selected object name, the backend and the proxy. It registers the task as
 * signalable on each of them, so any change reschedules it. It then publishes status changes as an
 * RPC event and drains the shared request queue. Status reads complete inline, while the four
 * state-changing functions become coroutines that wait on the proxy's future results and are
 * advanced by processAll on every run.
 */
package de.galberex.anfe.rpc_server_client.anynode.object_table_status;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynode.object_table_status.AnynodeConfigObjectTableStatusService;
import de.galberex.anfe.backend.anynode.object_table_status.AnynodeHotStandbyStatusIpcProxy;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.hot_standby.HotStandbyHandOverResult;
import de.galberex.anfe.config.hot_standby.HotStandbyRecoverResult;
import de.galberex.anfe.config.hot_standby.HotStandbyStatus;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.RpcParameterUtils;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.rpc_server_client.anynode.object_selection.AnynodeObjectSelectionRpcService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcOriginator;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.HashMap;

/**
 * This service provides a RPC function to fetch the hot standby object status.
 */
public final class AnynodeHotStandbyStatusRpcService
        extends AsyncHaltTaskTemplate
{
  /** The reference-counted-object sort. */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                                                                               AnynodeHotStandbyStatusRpcService.class);

  /** The RPC functions. */
  public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

  /** The RPC function. */
  private static final RpcFunction ANYNODE_HOT_STANDBY_GET_STATUS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_HOT_STANDBY_GET_STATUS");

  /** The required permissions. */
  private static final Permissions ANYNODE_HOT_STANDBY_GET_STATUS_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
                                                                                                          .setUserInterface(AccessPrivilege.ACCESS)
                                                                                                          .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                                                                                                          .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                                                                                                          .build();

  /** The RPC function. */
  private static final RpcFunction ANYNODE_HOT_STANDBY_HAND_OVER_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_HOT_STANDBY_HAND_OVER");

  /** The required permissions. */
  private static final Permissions ANYNODE_HOT_STANDBY_HAND_OVER_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
                                                                                                         .setUserInterface(AccessPrivilege.ACCESS)
                                                                                                         .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                                                                                                         .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                                                                                                         .build();

  /** The RPC function. */
  private static final RpcFunction ANYNODE_HOT_STANDBY_RECOVER_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_HOT_STANDBY_RECOVER");

  /** The required permissions. */
  private static final Permissions ANYNODE_HOT_STANDBY_RECOVER_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
                                                                                                         .setUserInterface(AccessPrivilege.ACCESS)
                                                                                                         .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                                                                                                         .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                                                                                                         .build();

  /** The RPC function. */
  private static final RpcFunction ANYNODE_HOT_STANDBY_SET_MASTER_ENABLED_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_HOT_STANDBY_SET_MASTER_ENABLED");

  /** The required permissions. */
  private static final Permissions ANYNODE_HOT_STANDBY_SET_MASTER_ENABLED_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
                                                                                                                   .setUserInterface(AccessPrivilege.ACCESS)
                                                                                                                   .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                                                                                                                   .build();

  /** The RPC function. */
  private static final RpcFunction ANYNODE_HOT_STANDBY_SET_SLAVE_ENABLED_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_HOT_STANDBY_SET_SLAVE_ENABLED");

  /** The required permissions. */
  private static final Permissions ANYNODE_HOT_STANDBY_SET_SLAVE_ENABLED_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
                                                                                                                  .setUserInterface(AccessPrivilege.ACCESS)
                                                                                                                  .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                                                                                                                  .build();

  /** The RPC event. */
  private static final RpcEventName ANYNODE_HOT_STANDBY_STATUS_UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_ANYNODE_HOT_STANDBY_STATUS_UPDATED");

  /**
   * Initialisiert die statischen Membervariablen.
   */
  static {
    // initialize RPC functions
    HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    // Each of the five functions gets the default duration value. This map lists the same five
    // functions that Imp registers in its constructor, dispatches in runImpl and removes in
    // onReleaseImpl, so a new function has to be added in all four places.
    rpcFunctionsBuilder.put(ANYNODE_HOT_STANDBY_GET_STATUS_FUNCTION,
                            PbDefaultable.getDefault());
    rpcFunctionsBuilder.put(ANYNODE_HOT_STANDBY_HAND_OVER_FUNCTION,
                            PbDefaultable.getDefault());
    rpcFunctionsBuilder.put(ANYNODE_HOT_STANDBY_RECOVER_FUNCTION,
                            PbDefaultable.getDefault());
    rpcFunctionsBuilder.put(ANYNODE_HOT_STANDBY_SET_MASTER_ENABLED_FUNCTION,
                            PbDefaultable.getDefault());
    rpcFunctionsBuilder.put(ANYNODE_HOT_STANDBY_SET_SLAVE_ENABLED_FUNCTION,
                            PbDefaultable.getDefault());
    // Copying into an ImmutableMap keeps the public constant from being changed by callers after
    // class initialisation.
    RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
  }

  /**
   * Erzeugt eine neue Instanz.
   *
   * @param rpcFunctionRegistrar                      the RPC function registrar
   * @param rpcServerClientUserPermissionsService     the RPC server client user permissions service
   * @param userManagement                            the user management
   * @param backendSelectionService                   the backend selection service
   * @param anynodeObjectSelectionRpcService          the anynode object selection RPC service
   * @param anchorFactory                             the anchor factory
   * @return the new instance
   */
  public static AnynodeHotStandbyStatusRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                              UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
                                                              UserManagement userManagement,
                                                              BackendSelectionService backendSelectionService,
                                                              AnynodeObjectSelectionRpcService anynodeObjectSelectionRpcService,
                                                              TraceAnchorFactory anchorFactory)
  {
    // The Imp is built first with all injected services. The outer instance is then created around
    // it, and only the outer instance is returned.
    Imp imp = new Imp(rpcFunctionRegistrar,
                      rpcServerClientUserPermissionsService,
                      userManagement,
                      backendSelectionService,
                      anynodeObjectSelectionRpcService,
                      anchorFactory);
    try {
      return new AnynodeHotStandbyStatusRpcService(imp);
    }
    finally {
      // Drops this method's own reference to imp in every case, including when the constructor
      // throws. After this, only references held elsewhere keep the Imp alive.
      References.cleanup(imp);
    }
  }

  /**
   * Privater Konstruktor.
   *
   * @param imp the implementation object
   */
  private AnynodeHotStandbyStatusRpcService(Imp imp) {
    // Passes the Imp to the task template. imp() later casts the template's imp field back to this
    // concrete type.
    super(SORT, imp);
  }

  /**
   * Returns the implementation object.
   *
   * @return the implementation object
   */
  private Imp imp() { return (Imp) imp; }

  /**
   * This inner class provides the implementation of the {@link AnynodeHotStandbyStatusRpcService}.
   */
  private static final class Imp
          extends AsyncHaltTaskTemplate.Imp
  {
    /** The reference-counted-object sort. */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                                                                                 Imp.class);

    /** Fix: the RPC function registrar. */
    private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

    /** Fix: the RPC server client user permissions service. */
    private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;

    /** Fix: the user manangement. */
    private final UserManagement fixUserManagement;

    /** Fix: the backend selection service. */
    private final BackendSelectionService fixBackendSelectionService;

    /** Fix: the anynode object selection RPC service. */
    private final AnynodeObjectSelectionRpcService fixAnynodeObjectSelectionRpcService;

    /** Int: the selected anynode configuration object name. */
    private PbOptional<CsObjectRecordName> intObjectName = PbOptional.empty();

    /** Int: the anynode configuration table status service. */
    private AnynodeConfigObjectTableStatusService intObjectTableStatusService;

    /** Int: the hot standby IPC proxy. */
    private PbOptional<AnynodeHotStandbyStatusIpcProxy> intProxy = PbOptional.empty();

    /** Int: the hot standby status. */
    private PbOptional<HotStandbyStatus> intStatus = PbOptional.empty();

    /** Int: the RPC call queue. */
    private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

    /** Int: the pending coroutines. */
    private PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

    /**
     * Privater Konstruktor.
     *
     * @param rpcFunctionRegistrar                      the RPC function registrar
     * @param rpcServerClientUserPermissionsService     the RPC server client user permissions service
     * @param userManagement                            the user management
     * @param backendSelectionService                   the backend selection service
     * @param anynodeObjectSelectionRpcService          the anynode object selection RPC service
     * @param anchorFactory                             the anchor factory
     */
    private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
                UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
                UserManagement userManagement,
                BackendSelectionService backendSelectionService,
                AnynodeObjectSelectionRpcService anynodeObjectSelectionRpcService,
                TraceAnchorFactory anchorFactory)
    {
      // Sets up the task template and its trace. The isTrs and isTask members used throughout this
      // class come from the template.
      super(SORT, AnynodeHotStandbyStatusRpcService.class, anchorFactory);

      // Rejects null for these three arguments before any reference is retained.
      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

      // set RPC function registrar & add functions
      fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
      // Places the registrar's trace anchor under this task's trace. Each retained service below
      // gets the same treatment right after it is retained.
      fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
      // All five functions feed one request queue, so requests are handled in arrival order inside
      // runImpl whatever function they name.
      fixRpcFunctionRegistrar.addFunction(ANYNODE_HOT_STANDBY_GET_STATUS_FUNCTION, intRequestQueue);
      fixRpcFunctionRegistrar.addFunction(ANYNODE_HOT_STANDBY_HAND_OVER_FUNCTION, intRequestQueue);
      fixRpcFunctionRegistrar.addFunction(ANYNODE_HOT_STANDBY_RECOVER_FUNCTION, intRequestQueue);
      fixRpcFunctionRegistrar.addFunction(ANYNODE_HOT_STANDBY_SET_MASTER_ENABLED_FUNCTION, intRequestQueue);
      fixRpcFunctionRegistrar.addFunction(ANYNODE_HOT_STANDBY_SET_SLAVE_ENABLED_FUNCTION, intRequestQueue);

      // set RPC server client user permissions service
      fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
      fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());

      // set user management
      fixUserManagement = References.retain(userManagement);
      fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

      // set backend selection service
      fixBackendSelectionService = References.retain(backendSelectionService);
      fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());

      // set anynode object selection RPC service
      fixAnynodeObjectSelectionRpcService = References.retain(anynodeObjectSelectionRpcService);
      fixAnynodeObjectSelectionRpcService.completeAnchor(isTrs.parentAnchorFactory());

      // set initial anynode configuration object table status service
      Backend<?, ?> backend = fixBackendSelectionService.getBackend();
      try {
        // Stores the backend's current object table status service as the starting value, which
        // onReleaseImpl releases. runImpl compares the selected backend's service against this
        // field and replaces it through References.set when they differ. The backend itself is
        // only borrowed here and is released in the finally block.
        intObjectTableStatusService = backend.getAnynodeConfigObjectTableStatusService();
      }
      finally {
        References.cleanup(backend);
      }
    }

    /* (non-Javadoc)
     * @see de.galberex.task.AsyncHaltTaskTemplate.Imp#startImpl()
     */
    @Override
    protected void startImpl() {
      // Starting only schedules the task. All signal registration, status tracking and request
      // processing happen in the first and later runs of runImpl.
      isTask.schedule();
    }

    /* (non-Javadoc)
     * @see de.galberex.task.AsyncHaltTaskTemplate.Imp#runImpl()
     */
    @Override
    protected void runImpl() {
      // Method name handed to the permission, parameter and response helpers for tracing.
      final String trsMethod = "runImpl";

      // Once a halt is requested, the status is no longer refreshed and the queue is no longer
      // drained. Pending coroutines are processed again, and haltTask is called only when
      // processAll returns true. Otherwise runImpl returns and waits for a later run, for example
      // one triggered when a coroutine's future ends.
      if (extHalt) {
        if (!intPendingCoroutines.processAll()) {
          return;
        }
        haltTask();
        return;
      }

      // Starts empty, so a session without the read permissions, no selected object and no proxy
      // all end in an absent status below.
      PbOptional<HotStandbyStatus> status = PbOptional.empty();

      // get permissions

      fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(isTask.asSignalable());
      // The permissions signalable is registered before the permissions are read. A change made
      // after this read therefore still reschedules the task, and the status is recomputed with
      // the new rights.
      Permissions permissions = fixRpcServerClientUserPermissionsService.getPermissions();

      // Status is tracked only while the session holds the get-status permissions: user interface
      // access plus read access to configuration and monitoring. Without them the status becomes
      // empty, but intProxy is not touched, so it keeps whatever proxy it held before.
      if (permissions.includes(ANYNODE_HOT_STANDBY_GET_STATUS_MINIMUM_PERMISSIONS)) {
        // get object name

        fixAnynodeObjectSelectionRpcService.addObjectNameUpdatedSignalable(isTask.asSignalable());
        // Re-read on every run after subscribing to name updates, so selecting another object
        // reschedules the task and switches proxy.
        intObjectName = fixAnynodeObjectSelectionRpcService.getObjectName();

        // get proxy

        PbOptional<AnynodeHotStandbyStatusIpcProxy> proxy = PbOptional.empty();
        // proxy is a local reference that the finally block releases. intProxy only takes the
        // value when it differs from the held one.
        try {
          // Without a selected object, the local proxy stays empty, and the comparison below then
          // drops the held proxy.
          if (intObjectName.isPresent()) {
            // get object table status service

            fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
            // The backend is borrowed just for the comparison and released in the inner finally
            // block.
            Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
              // When the selected backend exposes a different object table status service, the
              // task stops listening for proxy changes on the old service and replaces it. Updates
              // from a backend that is no longer selected then no longer wake this task.
              if (!(backend.anynodeConfigObjectTableStatusService().equals(intObjectTableStatusService))) {
                intObjectTableStatusService.removeHotStandbyProxiesUpdatedSignalable(isTask.asSignalable());
                intObjectTableStatusService = References.set(intObjectTableStatusService,
                                                             backend.getAnynodeConfigObjectTableStatusService());
              }
            }
            finally {
              References.cleanup(backend);
            }

            // get HSB object proxy

            intObjectTableStatusService.addHotStandbyProxiesUpdatedSignalable(isTask.asSignalable());
            // Subscribes to proxy-set changes before looking up the proxy for the selected name. A
            // proxy that appears or disappears later therefore triggers another run.
            proxy = References.set(proxy, intObjectTableStatusService.getHotStandbyProxy(intObjectName.get()));
          }

          // update proxy

          if (!(proxy.equals(intProxy))) {
            // Unsubscribes from the old proxy's status updates before switching, so only the
            // current proxy signals status changes to this task.
            if (intProxy.isPresent()) {
              intProxy.get().removeStatusUpdatedSignalable(isTask.asSignalable());
            }
            // intProxy is assigned through References.copy, separately from the local proxy that
            // the finally block releases.
            intProxy = References.copy(intProxy, proxy);
          }
        }
        finally {
          References.cleanup(proxy);
        }

        // Subscribes before reading the status, so a status change that arrives after the read
        // still reschedules the task. getStatus is wrapped into a present optional, so a present
        // proxy always yields a present status here.
        if (intProxy.isPresent()) {
          intProxy.get().addStatusUpdatedSignalable(isTask.asSignalable());
          status = PbOptional.of(intProxy.get().getStatus());
        }
      }

      // update status

      if (!status.equals(intStatus)) {
        // Only a real change updates the trace and sends the event, and that includes switching
        // between present and absent. For example, a run caused by a permission update that leaves
        // the status unchanged sends nothing.
        intStatus = status;
        if (intStatus.isPresent()) {
          // Keeps the current status visible as a trace property, and removes the property when
          // the status becomes absent.
          isTrs.setProperty("status", intStatus.get().store());
        }
        else {
          isTrs.delProperty("status");
        }

        // The event carries no status data. A client that receives it calls the get-status
        // function, which answers from intStatus.
        fixRpcServerClientUserPermissionsService.session().send(ANYNODE_HOT_STANDBY_STATUS_UPDATED_EVENT);
      }

      // process RPC functions

      while (true) {
        // Polls until the queue is empty. Every polled value, including the empty one that ends
        // the loop, is released in the finally block.
        PbOptional<RpcRequest> request = intRequestQueue.poll();
        try {
          if (!request.isPresent()) {
            break;
          }

          // Places the request's trace under this task's trace before dispatching it.
          request.get().completeAnchor(isTrs.childAnchorFactory());

          if (request.get().getFunction().equals(ANYNODE_HOT_STANDBY_GET_STATUS_FUNCTION)) {
            // Reading the status completes within this run, because intStatus was already brought
            // up to date above.
            processGetAnynodeHotStandbyStatus(request.get());
          }
          else if (request.get().getFunction().equals(ANYNODE_HOT_STANDBY_HAND_OVER_FUNCTION)) {
            // The state-changing functions become coroutines that retain the request until the
            // proxy's future ends. Their first step runs in the processAll call at the end of this
            // run.
            intPendingCoroutines.add(new HandOverCoroutine(request.get()));
          }
          else if (request.get().getFunction().equals(ANYNODE_HOT_STANDBY_RECOVER_FUNCTION)) {
            intPendingCoroutines.add(new RecoverCoroutine(request.get()));
          }
          else if (request.get().getFunction().equals(ANYNODE_HOT_STANDBY_SET_MASTER_ENABLED_FUNCTION)) {
            intPendingCoroutines.add(new SetMasterEnabledCoroutine(request.get()));
          }
          else if (request.get().getFunction().equals(ANYNODE_HOT_STANDBY_SET_SLAVE_ENABLED_FUNCTION)) {
            intPendingCoroutines.add(new SetSlaveEnabledCoroutine(request.get()));
          }
          else {
            // A function on this queue that matches none of the five is answered with an
            // unknown-function response.
            RpcResponseUtils.completeWithUnknownFunction(request.get(),
                                                         isTrs,
                                                         getClass(),
                                                         trsMethod);
          }
        }
        finally {
          References.cleanup(request);
        }
      }
      // Registered only after the queue has been drained, so any request queued from now on alerts
      // the task into another run.
      intRequestQueue.addCanPollAlertable(isTask.asAlertable());

      // Drives every pending coroutine, including those added just above. A new coroutine
      // therefore checks permissions and starts its proxy call in the same run that dequeued its
      // request.
      intPendingCoroutines.processAll();
    }

    /**
     * Processes the get hot standby status function.
     *
     * @param request the request
     */
    private void processGetAnynodeHotStandbyStatus(RpcRequest request) {
      final String trsMethod = "processGetAnynodeHotStandbyStatus";

      // Rejects a null request before any permission check.
      PbArguments.checkNotNull(request, "request");

      // check permissions

      try {
        // Permissions are checked per request against user management, separately from the session
        // permissions that govern whether the status is tracked at all. On failure the helper
        // answers the request and throws RpcRequestCompletedException, so the catch only returns.
        RpcPermissionsUtils.checkPermissions(request,
                                             isTrs,
                                             getClass(),
                                             trsMethod,
                                             fixUserManagement,
                                             ANYNODE_HOT_STANDBY_GET_STATUS_MINIMUM_PERMISSIONS,
                                             "get the hot standby object status");
      }
      catch (RpcRequestCompletedException e) {
        return;
      }

      // create response

      if (intStatus.isPresent()) {
        // A present status goes into a store under the key status. An absent status, whether from
        // missing session permissions, no selection or no proxy, completes the request with an
        // empty response rather than an error.
        PbStore.Builder result = PbStore.Builder.newInstance();
        result.setStore("status",
                        intStatus.get().store());
        request.complete(result.build());
      }
      else {
        request.complete();
      }
    }

    /* (non-Javadoc)
     * @see de.galberex.task.AsyncHaltTaskTemplate.Imp#onReleaseImpl()
     */
    @Override
    protected void onReleaseImpl() {
      // RPC functions
      fixRpcFunctionRegistrar.removeFunction(ANYNODE_HOT_STANDBY_GET_STATUS_FUNCTION);
      // Removing all five functions from the registrar stops new requests from reaching the queue
      // before it is cleared below.
      fixRpcFunctionRegistrar.removeFunction(ANYNODE_HOT_STANDBY_HAND_OVER_FUNCTION);
      fixRpcFunctionRegistrar.removeFunction(ANYNODE_HOT_STANDBY_RECOVER_FUNCTION);
      fixRpcFunctionRegistrar.removeFunction(ANYNODE_HOT_STANDBY_SET_MASTER_ENABLED_FUNCTION);
      fixRpcFunctionRegistrar.removeFunction(ANYNODE_HOT_STANDBY_SET_SLAVE_ENABLED_FUNCTION);
      // The alert is removed before clearing the queue, so the task is not alerted for requests
      // that are being discarded.
      intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
      intRequestQueue.clear();

      // externals
      References.cleanup(fixRpcFunctionRegistrar);
      // Releases the references retained in the constructor and those taken over in runImpl,
      // namely the table status service, proxy and queue. This comes before the template's own
      // release.
      References.cleanup(fixRpcServerClientUserPermissionsService);
      References.cleanup(fixUserManagement);
      References.cleanup(fixBackendSelectionService);
      References.cleanup(fixAnynodeObjectSelectionRpcService);
      References.cleanup(intObjectTableStatusService);
      References.cleanup(intProxy);
      References.cleanup(intRequestQueue);

      // super
      super.onReleaseImpl();
    }

    /**
     * This inner final class implements the handover function.
     */
    private final class HandOverCoroutine
            extends PbNoExceptCoroutine<PbVoid>
    {
      /** Fix: the request. */
      private final RpcRequest fixRequest;

      /** Int: the result. */
      private PbFutureResult<HotStandbyHandOverResult, PbException> intResult;

      /**
       * Privater Konstruktor.
       *
       * @param request the request
       */
      private HandOverCoroutine(RpcRequest request) {
        // The request is retained because the coroutine may outlive the runImpl call that dequeued
        // it. releaseImpl releases it again.
        PbArguments.checkNotNull(request, "request");

        this.fixRequest = References.retain(request);
      }

      /**
       * Processes the handover request.
       */
      protected void processImpl() {
        final String trsMethod = "processImpl";

        // A null intResult marks the first step. Permission, proxy and parameter checks and the
        // proxy call run once, and later calls go straight to checking the future.
        if (intResult == null) {
          // check permissions

          try {
            // Handover needs read-write configuration access in addition to read access to
            // monitoring and user interface access.
            RpcPermissionsUtils.checkPermissions(fixRequest,
                                                 isTrs,
                                                 getClass(),
                                                 trsMethod,
                                                 fixUserManagement,
                                                 ANYNODE_HOT_STANDBY_HAND_OVER_MINIMUM_PERMISSIONS,
                                                 "execute the hot standby handover");
          }
          catch (RpcRequestCompletedException e) {
            // setResult ends the coroutine. The request has already been answered by the
            // permission helper.
            setResult(PbVoid.getInstance());
            return;
          }

          // refresh session

          fixRequest.sessionOrCreateSession().refresh();

          // check proxy

          if (!intProxy.isPresent()) {
            // Without a proxy, the handover is refused immediately instead of waiting for the
            // proxy to appear.
            fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The handover could not be carried out. At the time of execution, the hot standby object is not yet known to anynode."));
            setResult(PbVoid.getInstance());
            return;
          }

          // get parameters

          boolean force;
          try {
            // If force cannot be read, the helper answers the request and throws
            // RpcRequestCompletedException, so the coroutine just ends. The same applies to
            // immediately below.
            force = RpcParameterUtils.getBool(fixRequest,
                                              isTrs,
                                              getClass(),
                                              trsMethod,
                                              "force");
          }
          catch (RpcRequestCompletedException e) {
            setResult(PbVoid.getInstance());
            return;
          }

          boolean immediately;
          try {
            immediately = RpcParameterUtils.getBool(fixRequest,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    "immediately");
          }
          catch (RpcRequestCompletedException e) {
            setResult(PbVoid.getInstance());
            return;
          }

          // initiate handover

          RpcOriginator originator = RpcOriginator.newInstance(fixRequest.getRemoteAddress(),
                                                               fixRequest.initiatingUser());
          // The originator carries the caller's remote address and initiating user into the proxy
          // call. Its local reference is released once the call has returned the future.
          try {
            intResult = intProxy.get().handOver(force,
                                                immediately,
                                                originator);
          }
          finally {
            References.cleanup(originator);
          }
          // When the future ends, the task is signalled. The next runImpl calls processAll, which
          // resumes this coroutine at the result check.
          intResult.addEndSignalable(isTask.asSignalable());
        }

        // process result

        if (!intResult.isEnd()) {
          // While the future is still open, a halt request ends the coroutine through
          // setHaltException. releaseImpl then answers the still-open request with service
          // unavailable.
          if (extHalt) {
            setHaltException();
          }
          return;
        }

        HotStandbyHandOverResult result;
        try {
          // A failed future turns into a generic error response, and the exception detail does not
          // reach the client.
          result = intResult.get();
        }
        catch (PbException e) {
          fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The handover could not be carried out."));
          setResult(PbVoid.getInstance());
          return;
        }

        PbStore.Builder resultStore = PbStore.Builder.newInstance();
        // On success, the handover result is returned under the key result.
        resultStore.setValue("result",
                             result);
        fixRequest.complete(resultStore.build());

        setResult(PbVoid.getInstance());
      }

      /* (non-Javadoc)
       * @see de.galberex.base.NoExceptCoroutine#releaseImpl()
       */
      @Override
      protected boolean releaseImpl() {
        // Any request still open when the coroutine is released, for example after a halt, is
        // answered with service unavailable, so the client always gets a reply before the request
        // reference is dropped.
        if (!fixRequest.isCompleted()) {
          fixRequest.completeWithServiceUnavailable();
        }
        References.cleanup(fixRequest);
        return true;
      }
    }

    /**
     * This inner final class implements the recover function.
     */
    private final class RecoverCoroutine
            extends PbNoExceptCoroutine<PbVoid>
    {
      /** Fix: the request. */
      private final RpcRequest fixRequest;

      /** Int: the result. */
      private PbFutureResult<HotStandbyRecoverResult, PbException> intResult;

      /**
       * Privater Konstruktor.
       *
       * @param request the request
       */
      private RecoverCoroutine(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        this.fixRequest = References.retain(request);
      }

      /**
       * Processes the recover request.
       */
      protected void processImpl() {
        final String trsMethod = "processImpl";

        // Same two-phase flow as the handover coroutine, but it calls recover on the proxy and
        // reports recovery-specific messages.
        if (intResult == null) {
          // check permissions

          try {
            // Recovery requires the same permissions as handover.
            RpcPermissionsUtils.checkPermissions(fixRequest,
                                                 isTrs,
                                                 getClass(),
                                                 trsMethod,
                                                 fixUserManagement,
                                                 ANYNODE_HOT_STANDBY_RECOVER_MINIMUM_PERMISSIONS,
                                                 "execute the hot standby recovery");
          }
          catch (RpcRequestCompletedException e) {
            setResult(PbVoid.getInstance());
            return;
          }

          // refresh session

          fixRequest.sessionOrCreateSession().refresh();

          // check proxy

          if (!intProxy.isPresent()) {
            // Without a proxy, the recovery is refused at once and no proxy call is made.
            fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The recovery could not be carried out. At the time of execution, the hot standby object is not yet known to anynode."));
            setResult(PbVoid.getInstance());
            return;
          }

          // get parameters

          boolean force;
          try {
            // force and immediately are read exactly as for handover, and a failure to read either
            // ends the coroutine with the request already answered.
            force = RpcParameterUtils.getBool(fixRequest,
                                              isTrs,
                                              getClass(),
                                              trsMethod,
                                              "force");
          }
          catch (RpcRequestCompletedException e) {
            setResult(PbVoid.getInstance());
            return;
          }

          boolean immediately;
          try {
            immediately = RpcParameterUtils.getBool(fixRequest,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    "immediately");
          }
          catch (RpcRequestCompletedException e) {
            setResult(PbVoid.getInstance());
            return;
          }

          // initiate recovery

          RpcOriginator originator = RpcOriginator.newInstance(fixRequest.getRemoteAddress(),
                                                               fixRequest.initiatingUser());
          try {
            // The originator identifies the caller to the proxy and is released right after the
            // call returns the future.
            intResult = intProxy.get().recover(force,
                                               immediately,
                                               originator);
          }
          finally {
            References.cleanup(originator);
          }
          // Resumes this coroutine through the task's next run once the recover future ends.
          intResult.addEndSignalable(isTask.asSignalable());
        }

        // process result

        if (!intResult.isEnd()) {
          // A halt while waiting ends the coroutine, and releaseImpl then answers the request with
          // service unavailable.
          if (extHalt) {
            setHaltException();
          }
          return;
        }

        HotStandbyRecoverResult result;
        try {
          result = intResult.get();
        }
        catch (PbException e) {
          // A failed recovery future is reported as a generic error without the exception detail.
          fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The recovery could not be carried out."));
          setResult(PbVoid.getInstance());
          return;
        }

        PbStore.Builder resultStore = PbStore.Builder.newInstance();
        resultStore.setValue("result",
                             result);
        fixRequest.complete(resultStore.build());

        setResult(PbVoid.getInstance());
      }

      /* (non-Javadoc)
       * @see de.galberex.base.NoExceptCoroutine#releaseImpl()
       */
      @Override
      protected boolean releaseImpl() {
        // Answers a request left open at release with service unavailable.
        if (!fixRequest.isCompleted()) {
          fixRequest.completeWithServiceUnavailable();
        }
        References.cleanup(fixRequest);
        return true;
      }
    }

    /**
     * This inner final class implements the set-master-enabled function.
     */
    private final class SetMasterEnabledCoroutine
            extends PbNoExceptCoroutine<PbVoid>
    {
      /** Fix: the request. */
      private final RpcRequest fixRequest;

      /** Int: the result. */
      private PbFutureResult<PbVoid, PbException> intResult;

      /**
       * Privater Konstruktor.
       *
       * @param request the request
       */
      private SetMasterEnabledCoroutine(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        // Retained until releaseImpl, because the request outlives the run that dequeued it.
        this.fixRequest = References.retain(request);
      }

      /**
       * Processes the set-master-enabled request.
       */
      protected void processImpl() {
        final String trsMethod = "processImpl";

        // Requires user interface access and read-write configuration access but, unlike handover
        // and recover, no monitoring access. The enabled parameter is read with
        // getDefaultableBool, which has no failure path here, so permissions and a missing proxy
        // are the only early exits.
        if (intResult == null) {
          // check permissions

          try {
            RpcPermissionsUtils.checkPermissions(fixRequest,
                                                 isTrs,
                                                 getClass(),
                                                 trsMethod,
                                                 fixUserManagement,
                                                 ANYNODE_HOT_STANDBY_SET_MASTER_ENABLED_MINIMUM_PERMISSIONS,
                                                 "set the main system service state");
          }
          catch (RpcRequestCompletedException e) {
            setResult(PbVoid.getInstance());
            return;
          }

          // refresh session

          fixRequest.sessionOrCreateSession().refresh();

          // check proxy

          if (!intProxy.isPresent()) {
            // Without a proxy, the state change is refused with an error.
            fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The main system service state could not be changed. At the time of execution, the hot standby object is not yet known to anynode."));
            setResult(PbVoid.getInstance());
            return;
          }

          // get parameter

          PbDefaultable<Boolean> enabled = RpcParameterUtils.getDefaultableBool(fixRequest,
                                                                              "enabled");

          // initiate setting

          intResult = intProxy.get().setMasterEnabled(enabled);
          // Resumes this coroutine on the task's next run once the set-master future ends. No
          // originator is passed for this call.
          intResult.addEndSignalable(isTask.asSignalable());
        }

        // process result

        if (!intResult.isEnd()) {
          // A halt while waiting ends the coroutine, and releaseImpl answers the open request.
          if (extHalt) {
            setHaltException();
          }
          return;
        }
        try {
          // Only success or failure matters here, because the future's value is void.
          intResult.get();
        }
        catch (PbException e) {
          fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The main system service state could not be changed."));
          setResult(PbVoid.getInstance());
          return;
        }
        // Success completes the request with an empty response.
        fixRequest.complete();
        setResult(PbVoid.getInstance());
      }

      /* (non-Javadoc)
       * @see de.galberex.base.NoExceptCoroutine#releaseImpl()
       */
      @Override
      protected boolean releaseImpl() {
        // Answers a request left open at release with service unavailable.
        if (!fixRequest.isCompleted()) {
          fixRequest.completeWithServiceUnavailable();
        }
        References.cleanup(fixRequest);
        return true;
      }
    }

    /**
     * This inner final class implements the set-slave-enabled function.
     */
    private final class SetSlaveEnabledCoroutine
            extends PbNoExceptCoroutine<PbVoid>
    {
      /** Fix: the request. */
      private final RpcRequest fixRequest;

      /** Int: the result. */
      private PbFutureResult<PbVoid, PbException> intResult;

      /**
       * Privater Konstruktor.
       *
       * @param request the request
       */
      private SetSlaveEnabledCoroutine(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        this.fixRequest = References.retain(request);
      }

      /**
       * Processes the set-slave-enabled request.
       */
      protected void processImpl() {
        final String trsMethod = "processImpl";

        // Mirrors the set-master coroutine step for step, calling setSlaveEnabled on the proxy
        // with the same permissions and parameter handling.
        if (intResult == null) {
          // check permissions

          try {
            RpcPermissionsUtils.checkPermissions(fixRequest,
                                                 isTrs,
                                                 getClass(),
                                                 trsMethod,
                                                 fixUserManagement,
                                                 ANYNODE_HOT_STANDBY_SET_SLAVE_ENABLED_MINIMUM_PERMISSIONS,
                                                 "set the standby system service state");
          }
          catch (RpcRequestCompletedException e) {
            setResult(PbVoid.getInstance());
            return;
          }

          // refresh session

          fixRequest.sessionOrCreateSession().refresh();

          // check proxy

          if (!intProxy.isPresent()) {
            // Without a proxy, the standby state change is refused with an error.
            fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The standby system service state could not be changed. At the time of execution, the hot standby object is not yet known to anynode."));
            setResult(PbVoid.getInstance());
            return;
          }

          // get parameter

          PbDefaultable<Boolean> enabled = RpcParameterUtils.getDefaultableBool(fixRequest,
                                                                              "enabled");

          // initiate setting

          intResult = intProxy.get().setSlaveEnabled(enabled);
          // Resumes this coroutine on the task's next run once the set-slave future ends.
          intResult.addEndSignalable(isTask.asSignalable());
        }

        // process result

        if (!intResult.isEnd()) {
          // A halt while waiting ends the coroutine, and releaseImpl answers the open request.
          if (extHalt) {
            setHaltException();
          }
          return;
        }

        try {
          // A failed future is answered with a generic error, and a successful one with an empty
          // response.
          intResult.get();
        }
        catch (PbException e) {
          fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The standby system service state could not be changed."));
          setResult(PbVoid.getInstance());
          return;
        }
        fixRequest.complete();

        setResult(PbVoid.getInstance());
      }

      /* (non-Javadoc)
       * @see de.galberex.base.NoExceptCoroutine#releaseImpl()
       */
      @Override
      protected boolean releaseImpl() {
        // Answers a request left open at release with service unavailable before releasing it.
        if (!fixRequest.isCompleted()) {
          fixRequest.completeWithServiceUnavailable();
        }
        References.cleanup(fixRequest);
        return true;
      }
    }
  }
}
