/*
 * Serves two RPC functions for one client session: reading and writing a user-friendly system name
 * on the currently selected backend. The inner Imp task re-runs whenever one of its signals fires.
 * Each run re-subscribes to backend-selection changes, swaps to a new backend only if it differs,
 * re-subscribes to name updates, re-reads the cached name and sends an update event when it
 * changes, then drains the request queue. Get requests are answered at once from the cache; set
 * requests become coroutines that acquire exclusive access, call set and complete the request
 * later. On halt, the task waits until every pending coroutine has finished.
 */
package de.galberex.anfe.system_name;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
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
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Public face of the service; all state and behaviour live in the Imp instance handed to
 * AsyncHaltTaskTemplate.
 */
public final class SystemNameRpcService extends AsyncHaltTaskTemplate {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE,
      SystemNameRpcService.class);

  //***********************************************************************************************
  // RPC constants
  //***********************************************************************************************

  private static final RpcFunction GET_SYSTEM_NAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_SYSTEM_NAME");
  private static final RpcFunction SET_SYSTEM_NAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_SYSTEM_NAME");

  /**
   * Sent to the session whenever the cached name changes, including the first load, when the cache
   * goes from null to a value.
   */
  private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance(
      "ANYNODEFE_SYSTEM_NAME_UPDATED_EVENT");

  /**
   * Both functions are listed with PbDefaultable.getDefault(), so neither carries its own duration
   * value.
   */
  public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
  static {
    // Built in a mutable map and then copied, so the public field cannot be modified.
    Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put(GET_SYSTEM_NAME_FUNCTION, PbDefaultable.getDefault());
    rpcFunctionsBuilder.put(SET_SYSTEM_NAME_FUNCTION, PbDefaultable.getDefault());
    RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
  }

  /**
   * Initiates the server side RPC functions for getting and setting the user friendly system name.
   *
   * @param session the client session
   * @param rpcFunctionRegistrar the server side RPC function registrar for getting and
   *        setting the user friendly system name
   * @param userManagement the user management service for checking the permission of a user to
   *        access and manage the user friendly system name
   * @param backendSelectionService the current selected backend provider
   * @param anchorFactory for creating parent trace anchors
   */
  public static SystemNameRpcService newInstance(RpcServerClientSession session,
      RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
      BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(session, rpcFunctionRegistrar, userManagement, backendSelectionService,
        anchorFactory);
    // The finally releases this method's own reference to imp whether or not construction throws;
    // what keeps imp alive afterwards is whatever reference the constructed service takes.
    try {
      return new SystemNameRpcService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private SystemNameRpcService(Imp imp) {
    super(SORT, imp);
  }

  //***********************************************************************************************
  // Implementation
  //***********************************************************************************************

  private static final class Imp extends AsyncHaltTaskTemplate.Imp {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE,
        Imp.class);

    /**
     * The four fix* collaborators are retained in the constructor and released in onReleaseImpl.
     */
    private final RpcServerClientSession fixSession;
    private final RpcFunctionRegistrar fixRpcRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendSelectionService fixBackendSelectionService;

    /**
     * Requests for both functions land in this one queue; runImpl tells them apart by function.
     */
    private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
    /**
     * Holds set-operation coroutines; processAll drives them on every run and, during halt,
     * reports whether all of them have ended.
     */
    private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

    /**
     * Backend currently followed; null before the first run and replaced only when the selection
     * service returns a non-equal backend.
     */
    private Backend<?, ?> intBackend;
    private Signal intBackendUpdatedSignal;
    /**
     * Null means never loaded; an empty optional means the backend had no name, which makes get
     * requests fail.
     */
    private PbOptional<UserFriendlySystemName> intSystemName;
    /**
     * Reset to null when the backend changes, so the subscription step below subscribes again on
     * the new backend.
     */
    private Signal intSystemNameUpdatedSignal;

    private Imp(RpcServerClientSession session, RpcFunctionRegistrar rpcFunctionRegistrar,
        UserManagement userManagement, BackendSelectionService backendSelectionService,
        TraceAnchorFactory anchorFactory) {
      super(SORT, SystemNameRpcService.class, anchorFactory);

      // anchorFactory is not checked here; it goes straight to the superclass.
      PbArguments.checkNotNull(session, "session");
      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

      fixSession = References.retain(session);
      fixRpcRegistrar = References.retain(rpcFunctionRegistrar);
      fixUserManagement = References.retain(userManagement);
      fixBackendSelectionService = References.retain(backendSelectionService);

      // Requests may queue up from this point on and wait until runImpl first polls.
      fixRpcRegistrar.addFunction(GET_SYSTEM_NAME_FUNCTION, intRequestQueue);
      fixRpcRegistrar.addFunction(SET_SYSTEM_NAME_FUNCTION, intRequestQueue);
    }

    @Override
    protected void startImpl() {
      // The first run performs all initial subscriptions and the first name load.
      runImpl();
    }

    @Override
    protected void runImpl() {
      final String trsMethod = "runImpl";

      // While halting, no new requests are dispatched; the method returns without halting while
      // any coroutine is still pending, and those coroutines end themselves with a halt exception
      // when processed.
      if (extHalt) {
        if (!intPendingCoroutines.processAll()) {
          return;
        }

        haltTask();
        return;
      }

      boolean updateBackend = false;
      boolean updateSystemName = false;

      // On the first run, or after the selection changed, a fresh signal is created that wakes
      // this task, and it is registered with the selection service before the backend is re-read.
      if ((intBackendUpdatedSignal == null) || intBackendUpdatedSignal.isAsserted()) {
        intBackendUpdatedSignal = Signal.newInstance();
        intBackendUpdatedSignal.addSignalable(isTask.asSignalable());
        fixBackendSelectionService.addValueUpdatedSignalable(intBackendUpdatedSignal.asSignalable());

        updateBackend = true;
      }

      if ((intBackend == null) || updateBackend) {
        // The reference returned by getBackend is released in the finally; initOrCopy gives
        // intBackend its own reference.
        Backend<?, ?> newBackend = fixBackendSelectionService.getBackend();
        try {
          // The old name subscription is dropped only on a real backend change. Example: the
          // selection fires but returns an equal backend; the subscription stays, yet
          // updateSystemName is still set, so the name is re-read.
          if ((intBackend == null) || !intBackend.equals(newBackend)) {
            if (intBackend != null) {
              intBackend.anynodeConfigService().userFriendlySystemName().removeUpdatedSignalable(
                  intSystemNameUpdatedSignal.asSignalable());
              intSystemNameUpdatedSignal = null;
            }

            intBackend = References.initOrCopy(intBackend, newBackend);
          }
        } finally {
          References.cleanup(newBackend);
        }

        updateSystemName = true;
      }

      // Subscribes once per assertion: a fired or missing signal is replaced by a new one
      // registered on the current backend.
      if ((intSystemNameUpdatedSignal == null) || intSystemNameUpdatedSignal.isAsserted()) {
        intSystemNameUpdatedSignal = Signal.newInstance();
        intSystemNameUpdatedSignal.addSignalable(isTask.asSignalable());
        intBackend.anynodeConfigService().userFriendlySystemName().addUpdatedSignalable(
            intSystemNameUpdatedSignal.asSignalable());

        updateSystemName = true;
      }

      // Example: on the first run intSystemName is null, so the name is read and the event is
      // sent; a later re-read that yields an equal value sends nothing.
      if ((intSystemName == null) || updateSystemName) {
        PbOptional<UserFriendlySystemName> newSystemNameSystemData = intBackend
            .anynodeConfigService().userFriendlySystemName().get();

        PbOptional<UserFriendlySystemName> newSystemName = PbOptional.empty();
        if (newSystemNameSystemData.isPresent()) {
          newSystemName = PbOptional.of(newSystemNameSystemData.get());
        }

        if ((intSystemName == null) || !intSystemName.equals(newSystemName)) {
          intSystemName = newSystemName;

          if (newSystemName.isPresent()) {
            // toString("{Default}") supplies the trace text used for the default name.
            isTrs.setProperty("systemName", newSystemName.get().getSystemName().toString("{Default}"));
          } else {
            isTrs.delProperty("systemName");
          }

          fixSession.send(UPDATED_EVENT);
        }
      }

      // Drains every queued request; each polled optional is released in the finally, including on
      // the final empty poll that breaks.
      while (true) {
        PbOptional<RpcRequest> request = intRequestQueue.poll();
        try {
          if (!request.isPresent()) {
            break;
          }

          // Attaches the request's trace anchor beneath this task's trace.
          request.get().completeAnchor(isTrs.childAnchorFactory());

          if (request.get().getFunction().equals(GET_SYSTEM_NAME_FUNCTION)) {
            processGetSystemName(request.get());
          } else if (request.get().getFunction().equals(SET_SYSTEM_NAME_FUNCTION)) {
            // Setting waits on futures, so it cannot finish here and is handed to a coroutine.
            intPendingCoroutines.add(new SetSystemNameCoroutine(request.get()));
          } else {
            // Any other function is traced and answered with an internal server error.
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), trsMethod, "Unexpected request: %s", request.get().getFunction());

            request.get().completeWithInternalServerError();
          }
        } finally {
          References.cleanup(request);
        }
      }

      // Re-armed after the queue is empty, so the next incoming request wakes the task again.
      intRequestQueue.addCanPollAlertable(isTask.asAlertable());

      // Coroutines waiting on futures return early and continue when a future's end signal wakes
      // the task.
      intPendingCoroutines.processAll();
    }

    @Override
    protected void onReleaseImpl() {
      // Dereferences the signals and the backend set up by runImpl, so it depends on at least one
      // run having happened.
      intBackendUpdatedSignal.removeSignalable(isTask.asSignalable());
      fixBackendSelectionService.removeValueUpdatedSignalable(intBackendUpdatedSignal.asSignalable());

      intSystemNameUpdatedSignal.removeSignalable(isTask.asSignalable());
      intBackend.anynodeConfigService().userFriendlySystemName().removeUpdatedSignalable(
          intSystemNameUpdatedSignal.asSignalable());

      fixRpcRegistrar.removeFunction(GET_SYSTEM_NAME_FUNCTION);
      fixRpcRegistrar.removeFunction(SET_SYSTEM_NAME_FUNCTION);

      References.cleanup(fixSession);
      References.cleanup(fixRpcRegistrar);
      References.cleanup(fixUserManagement);
      References.cleanup(fixBackendSelectionService);
      References.cleanup(intBackend);
      References.cleanup(intRequestQueue);
    }

    /**
     * Requires user-interface ACCESS and answers from the cached name without contacting the
     * backend.
     */
    private void processGetSystemName(RpcRequest request) {
      final String trsMethod = "processGetSystemName";

      PbArguments.checkNotNull(request, "request");

      // The looked-up user is released in the finally, also on the early return for a denied
      // request.
      PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
      try {
        Permissions permissions = User.getPermissions(user);
        if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
          isTrs.setNotable();
          isTrs.appendFmt(getClass(), trsMethod, "User has no permission to get the system name. User: %s",
              User.getDisplayNameTrs(user));

          request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the system name."));
          return;
        }
      } finally {
        References.cleanup(user);
      }

      // Relies on runImpl having loaded intSystemName before it drains the queue; an empty cache
      // yields a reason error.
      if (intSystemName.isPresent()) {
        request.complete(intSystemName.get().store());
      } else {
        request.completeWithError(AnynodefeReasonRpcException.newInstance("Getting the system name failed."));
      }
    }

    /**
     * Each flag and field records how far the operation got, so every processImpl call resumes at
     * the right step.
     */
    private final class SetSystemNameCoroutine extends PbNoExceptCoroutine<PbVoid> {
      private final RpcRequest fixRequest;

      private boolean intCheckPermissionsDone;
      private boolean intPreparationDone;
      private UserFriendlySystemName intNewSystemName;
      private Backend<?, ?> intBackend;
      private PbFutureResult<PbOptional<Void>, PbException> intAcquireResult;
      private ExclusiveAccessToken intToken;
      private PbFutureResult<UserFriendlySystemName, PbException> intSetSystemNameResult;

      public SetSystemNameCoroutine(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        fixRequest = References.retain(request);
      }

      protected void processImpl() {
        final String trsMethod = "processImpl";

        // Ending with a halt exception hands cleanup to releaseImpl, which answers a still-open
        // request with service unavailable.
        if (extHalt) {
          setHaltException();
          return;
        }

        if (!intCheckPermissionsDone) {
          PbOptional<User> user = fixUserManagement.lookup(fixRequest.initiatingUser());
          try {
            Permissions permissions = User.getPermissions(user);
            // Denied only when the user lacks both user-interface and administration ACCESS, so
            // either one is enough; get accepts only user-interface ACCESS.
            if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                && !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
              isTrs.setNotable();
              isTrs.appendFmt(getClass(), trsMethod, "User has no permission to set the system name. User: %s",
                  User.getDisplayNameTrs(user));

              fixRequest.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to set the system name."));

              setResult(PbVoid.getInstance());
              return;
            }
          } finally {
            References.cleanup(user);
          }

          // Checked once; later resumptions skip the lookup.
          intCheckPermissionsDone = true;
        }

        try {
          if (!intPreparationDone) {
            // The coroutine takes its own backend reference, so a backend switch during the
            // operation does not change its target; it is released in releaseImpl.
            fixRequest.sessionOrCreateSession().refresh();

            intNewSystemName = UserFriendlySystemName.restore(fixRequest.getPayload());

            intBackend = fixBackendSelectionService.getBackend();

            intPreparationDone = true;
          }

          if (intAcquireResult == null) {
            // The random token identifies this coroutine's exclusive hold; it is passed to set and
            // released in releaseImpl.
            intToken = ExclusiveAccessToken.newRandomInstance();
            intAcquireResult = intBackend.anynodeConfigService().userFriendlySystemName().acquireExclusiveAccess(
                intToken, false, ExclusiveAccessPriority.STANDARD);
            intAcquireResult.addEndSignalable(isTask.asSignalable());
          }

          if (intSetSystemNameResult == null) {
            // Returns until acquisition ends; the end signal wakes the task, which calls
            // processImpl again.
            if (!intAcquireResult.isEnd()) {
              return;
            }

            try {
              // get rethrows the acquisition failure, which is wrapped and then handled by the
              // outer catch.
              intAcquireResult.get();
            } catch (PbException e) {
              throw PbException.newInstance("Aquiring system name exclusive access failed.", e);
            }

            // The system identifier (of the anynode configuration) is read only after exclusive
            // access is held, and is passed to set() together with the new name.
            PbOptional<AnynodeConfigSystemData> intSystemName = intBackend.anynodeConfigService()
                .config().get();
            // A missing configuration aborts the operation through the outer catch with a reason
            // error.
            if (!intSystemName.isPresent()) {
              throw PbException.newInstance("Current system name is not available.");
            }

            // Once this result exists, later calls skip straight to waiting for it.
            intSetSystemNameResult = intBackend.anynodeConfigService().userFriendlySystemName().set(PbOptional.of(intToken),
                intSystemName.get().getSystemIdentifier(), intNewSystemName);
            intSetSystemNameResult.addEndSignalable(isTask.asSignalable());
          }

          if (!intSetSystemNameResult.isEnd()) {
            return;
          }

          try {
            intSetSystemNameResult.get();
          } catch (PbException e) {
            throw PbException.newInstance("Setting the system name failed.", e);
          }
        } catch (PbException e) {
          // The detailed cause goes only to the trace; the client receives the same generic
          // message for every failure.
          isTrs.appendExceptionNotable(getClass(), trsMethod, e);

          fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Setting the system name failed."));

          setResult(PbVoid.getInstance());
          return;
        }

        // Success completes the request without a payload.
        fixRequest.complete();

        setResult(PbVoid.getInstance());
      }

      @Override
      protected boolean releaseImpl() {
        // Null checks are needed because the coroutine may end at any step, before the futures
        // exist.
        if (intAcquireResult != null) {
          intAcquireResult.removeEndSignalable(isTask.asSignalable());
        }

        if (intSetSystemNameResult != null) {
          intSetSystemNameResult.removeEndSignalable(isTask.asSignalable());
        }

        // Runs whenever a token was created, whether or not acquisition succeeded.
        if (intToken != null) {
          intBackend.anynodeConfigService().userFriendlySystemName().releaseExclusiveAccess(intToken);
        }

        // Ensures that every request gets an answer even when the coroutine ended early, for
        // example on halt.
        if (!fixRequest.isCompleted()) {
          fixRequest.completeWithServiceUnavailable();
        }

        References.cleanup(fixRequest);
        // The nullable variant is used because the backend is unset if the coroutine ended before
        // preparation.
        References.cleanupNullable(intBackend);

        return true;
      }
    }
  }
}
