/*
 * Registers one RPC function with a function registrar and answers each call with the backends
 * service's user-friendly system name lookup list, but only when the initiating user's
 * user-interface permissions include ACCESS. Incoming requests land in a queue owned by the
 * private Imp. A Task is alerted when that queue can be polled; it drains every queued request
 * under Imp's monitor and then registers the alert again. The outer object forwards anchor
 * completion only, and on release it halts the task before dropping Imp, whose own release
 * unregisters the function and releases the retained services.
 */
package de.galberex.anfe.system_name;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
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

import java.util.HashMap;

public final class SystemNamesRpcService extends BaseReferenceCountedObject {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, SystemNamesRpcService.class);

  private static final RpcFunction GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_GET_USER_FRIENDLY_SYSTEM_NAMES"); //$NON-NLS-1$

  /**
   * Maps each function this service serves to a default-able duration. The only entry is the one
   * function, with the default value, and copyOf makes the map unmodifiable once class
   * initialisation is done.
   */
  public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

  static {
    final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put(GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION, PbDefaultable.<PbDuration>getDefault());
    RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
  }

  /**
   * All three factory overloads end in the PbOptional variant; this one passes an empty optional,
   * so the trace stream stays unanchored until completeAnchor is called.
   */
  public static SystemNamesRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
      final UserManagement userManagement, final BackendsService backendsService) {
    return newInstance(rpcFunctionRegistrar, userManagement, backendsService, PbOptional.<TraceAnchorFactory>empty());
  }

  public static SystemNamesRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
      final UserManagement userManagement, final BackendsService backendsService,
      final TraceAnchorFactory anchorFactory) {
    return newInstance(rpcFunctionRegistrar, userManagement, backendsService, PbOptional.of(anchorFactory));
  }

  public static SystemNamesRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
      final UserManagement userManagement, final BackendsService backendsService,
      final PbOptional<TraceAnchorFactory> anchorFactory) {
    return new SystemNamesRpcService(rpcFunctionRegistrar, userManagement, backendsService, anchorFactory);
  }

  private final Imp imp;

  /**
   * Imp is built and started here, so the function is already registered and served once the
   * constructor returns.
   */
  private SystemNamesRpcService(final RpcFunctionRegistrar rpcFunctionRegistrar,
      final UserManagement userManagement, final BackendsService backendsService,
      final PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    this.imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, anchorFactory);
  }

  /**
   * checkReleased makes calls after release fail instead of reaching an Imp that may already be
   * cleaned up.
   */
  public void completeAnchor(final TraceAnchorFactory anchorFactory) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.completeAnchor(anchorFactory);
    }
  }

  /**
   * @see de.galberex.pb.rc.PbRcBaseObject#onRelease()
   */
  @Override
  protected void onRelease() {
    // The halt has to come before the cleanup, because Imp.halt calls checkReleased; cleanup then
    // drops this object's reference to Imp.
    this.imp.halt();
    References.cleanup(this.imp);
  }

  private static final class Imp extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

    /**
     * start runs only after the constructor has finished, so the task's closure and the poll alert
     * are attached to a fully built Imp.
     */
    public static Imp newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
        final UserManagement userManagement, final BackendsService backendsService,
        final PbOptional<TraceAnchorFactory> anchorFactory) {
      final Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, anchorFactory);
      instance.start();
      return instance;
    }

    private final TraceStream isTrs = Trace.newStream(SystemNamesRpcService.class);
    private final Task isTask = Task.newInstance(new TaskFunc());
    /**
     * The three fix fields are retained in the constructor and released in onRelease; nothing else
     * replaces them.
     */
    private final RpcFunctionRegistrar fixRpcRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendsService fixBackendsService;
    /**
     * This queue is the target registered for the function. The task is its only consumer.
     */
    private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

    private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
        final BackendsService backendsService, final PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);
      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar"); //$NON-NLS-1$
      PbArguments.checkNotNull(userManagement, "userManagement"); //$NON-NLS-1$
      PbArguments.checkNotNull(backendsService, "backendsService"); //$NON-NLS-1$
      PbArguments.checkNotNull(anchorFactory, "anchorFactory"); //$NON-NLS-1$
      // Each dependency is retained so that it outlives the caller's own hold for as long as Imp
      // lives.
      this.fixRpcRegistrar = References.retain(rpcFunctionRegistrar);
      this.fixUserManagement = References.retain(userManagement);
      this.fixBackendsService = References.retain(backendsService);

      // Without a factory the stream is anchored later through completeAnchor.
      if (anchorFactory.isPresent()) {
        anchorFactory.get().createAndComplete(this.isTrs);
      }

      // Registration comes after all checks and retains. Requests that arrive before start only
      // wait in the queue, because no alert is armed yet.
      this.fixRpcRegistrar.addFunction(GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION, this.intRequestQueue);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory"); //$NON-NLS-1$
      synchronized (this.isMonitor) {
        checkReleased();
        anchorFactory.createAndComplete(this.isTrs);
      }
    }

    /**
     * Halting stops the task but leaves the function registered; unregistering happens only in
     * onRelease.
     */
    public void halt() {
      synchronized (this.isMonitor) {
        checkReleased();
        this.isTask.halt();
        this.isTrs.append(getClass(), "halt", "Task halt."); //$NON-NLS-1$//$NON-NLS-2$
      }
    }

    /**
     * @see de.galberex.pb.rc.PbRcBaseObject#onRelease()
     */
    @Override
    protected void onRelease() {
      // The function is removed before its queue is cleaned up, so the registrar stops routing
      // requests into a released queue. The trace stream is released last because the release
      // message above is written to it.
      synchronized (this.isMonitor) {
        this.isTrs.append(getClass(), "onRelease", "Release"); //$NON-NLS-1$//$NON-NLS-2$
        this.fixRpcRegistrar.removeFunction(GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION);
        References.cleanup(this.fixRpcRegistrar);
        References.cleanup(this.fixUserManagement);
        References.cleanup(this.fixBackendsService);
        References.cleanup(this.intRequestQueue);
        References.cleanup(this.isTrs);
      }
    }

    /**
     * The alertable wakes the task once the queue can be polled. run adds it again after each
     * drain, so the task keeps waking as new requests arrive.
     */
    private void start() {
      this.isTask.setClosure(this);
      this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
    }

    private final class TaskFunc implements Task.TaskFunction {

      /**
       * @see de.galberex.task.Task.TaskFunction#run(de.galberex.task.Task)
       */
      @Override
      public void run(final Task task) {
        // Holding Imp's monitor keeps processing from overlapping with halt, completeAnchor and
        // onRelease. After release, checkReleased stops the run before the queue is touched.
        synchronized (Imp.this.isMonitor) {
          checkReleased();

          rcProcess();

          // Adding the alertable again after the drain makes the next queued request wake the
          // task.
          Imp.this.intRequestQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());
        }
      }

      private void rcProcess() {
        // Polls until the queue is empty. The finally releases each polled optional, including the
        // empty one that ends the loop and any request whose handling throws.
        for (;;) {
          final PbOptional<RpcRequest> request = Imp.this.intRequestQueue.poll();
          try {
            if (request.isPresent() == false) {
              break;
            }

            // Each request's trace is anchored as a child of this service's stream before it is
            // handled, so its entries can be tied to the service.
            request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());

            if (request.get().getFunction().equals(GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION) == true) {
              processGetUserFriendlySystemNames(request.get());
            } else {
              Imp.this.isTrs.setNotable();
              Imp.this.isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", //$NON-NLS-1$ //$NON-NLS-2$
                  request.get().getFunction());
              request.get().completeWithInternalServerError();
            }
          } finally {
            References.cleanup(request);
          }
        }
      }

      private void processGetUserFriendlySystemNames(final RpcRequest request) {
        PbArguments.checkNotNull(request, "request"); //$NON-NLS-1$

        // The lookup may be empty; the optional is passed as it is to User.getPermissions and
        // released in the finally on both the deny and the allow path.
        final PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
        try {
          final Permissions permissions = User.getPermissions(user);
          // A denied user is traced as notable and the request is completed with a no-permission
          // error; the return skips the list lookup below.
          if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false) {
            Imp.this.isTrs.setNotable();
            Imp.this.isTrs.appendFmt(getClass(), "processGetUserFriendlySystemNames", //$NON-NLS-1$
                "User has no permission to get the system names. User: %s", User.getDisplayNameTrs(user)); //$NON-NLS-1$
            request.completeWithError(AnynodefeNoPermissionRpcException
                .newInstance("No permission to get the configured system names.")); //$NON-NLS-1$
            return;
          }
        } finally {
          References.cleanup(user);
        }

        // The list is fetched again for every request, so each reply reflects the backends
        // service's current state.
        final SystemIdentifierNameList userFriendlySystemNameLookupList = Imp.this.fixBackendsService
            .getUserFriendlySystemNamesLookupList();
        request.complete(userFriendlySystemNameLookupList.store());
      }
    }

  }
}
