/*
 * Exposes a single RPC function named ANYNODEFE_PING and answers it on a background task. The
 * public wrapper builds Imp, which registers the function with the registrar so matching requests
 * land in its own request queue. start() hooks the task to that queue, and TaskFunc drains the
 * queue under the monitor, checking the caller's user-interface privilege before refreshing the
 * session and completing the request. Releasing the wrapper halts the task first and then drops
 * Imp, whose own release unregisters the function and frees the retained references.
 */
package de.galberex.anfe.ping;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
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

public final class PingRpcService extends BaseReferenceCountedObject {

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, PingRpcService.class);

  public static PingRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement) {
    // With no anchor factory, the trace stream stays unanchored until completeAnchor is called.
    return newInstance(rpcFunctionRegistrar, userManagement, PbOptional.empty());
  }

  public static PingRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                                           TraceAnchorFactory anchorFactory) {
    return newInstance(rpcFunctionRegistrar, userManagement, PbOptional.of(anchorFactory));
  }

  public static PingRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                                           PbOptional<TraceAnchorFactory> anchorFactory) {
    return new PingRpcService(rpcFunctionRegistrar, userManagement, anchorFactory);
  }

  private PingRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory) {
    // Imp is created, started and registered before this constructor returns, so pings can arrive
    // as soon as newInstance does.
    super(SORT);

    imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, anchorFactory);
  }

  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    // The monitor and checkReleased keep this from running concurrently with release.
    synchronized (isMonitor) {
      checkReleased();

      imp.completeAnchor(anchorFactory);
    }
  }

  @Override
  protected void onRelease() {
    // Halt must come before cleanup, because Imp.halt calls checkReleased and the cleanup may
    // release Imp.
    imp.halt();

    References.cleanup(imp);
  }

  private final Imp imp;

  static final class Imp extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory) {
      final Imp instance = new Imp(rpcFunctionRegistrar, userManagement, anchorFactory);

      // start runs after construction so the task closure and queue registration receive the fully
      // built instance.
      instance.start();

      return instance;
    }

    private static final RpcFunction PING_FUNCTION =
        RpcFunction.newInstance("ANYNODEFE_PING");

    private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);

      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      if (anchorFactory.isPresent()) {
        // An anchor present at construction attaches the trace stream at once; otherwise
        // completeAnchor can do it later.
        anchorFactory.get().createAndComplete(isTrs);
      }

      fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
      // Every call to the ping function is routed into intRequestQueue, which the task drains.
      fixRpcFunctionRegistrar.addFunction(PING_FUNCTION, intRequestQueue);

      fixUserManagement = References.retain(userManagement);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {
        checkReleased();

        anchorFactory.createAndComplete(isTrs);
      }
    }

    public void halt() {
      synchronized (isMonitor) {
        checkReleased();

        isTask.halt();

        isTrs.append(this.getClass(), "halt", "Task halt.");
      }
    }

    @Override
    protected void onRelease() {
      synchronized (isMonitor) {
        isTrs.append(this.getClass(), "onRelease", "Release");

        // The function is unregistered before the registrar reference is cleaned up, so the
        // registrar stops delivering requests into a queue that is about to be freed.
        fixRpcFunctionRegistrar.removeFunction(PING_FUNCTION);

        // Detaching the task's alertable stops the queue from waking a task that belongs to a
        // released object.
        intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

        References.cleanup(fixRpcFunctionRegistrar);
        References.cleanup(fixUserManagement);
        References.cleanup(intRequestQueue);
        References.cleanup(isTrs);
      }
    }

    private final TraceStream isTrs =
        Trace.newStream(PingRpcService.class);

    private final Task isTask = Task.newInstance(new TaskFunc());

    private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
    private final UserManagement fixUserManagement;

    private final RpcRequestQueue intRequestQueue =
        RpcRequestQueue.newInstance();

    private void start() {
      // Registering the alertable lets the queue wake the task whenever a request can be polled.
      isTask.setClosure(this);

      intRequestQueue.addCanPollAlertable(isTask.asAlertable());
    }

    private final class TaskFunc implements Task.TaskFunction {

      @Override
      public void run(Task task) {
        synchronized (isMonitor) {
          checkReleased();

          // Loops until poll returns an empty optional, so one run handles every request queued so
          // far.
          while (true) {
            final PbOptional<RpcRequest> request = intRequestQueue.poll();

            try {
              if (!request.isPresent()) {
                break;
              }

              // Each request's trace becomes a child of this service's stream.
              request.get().completeAnchor(isTrs.childAnchorFactory());

              // Only PING_FUNCTION is registered, yet any other function still receives an
              // internal server error instead of being left pending.
              if (request.get().getFunction().equals(PING_FUNCTION)) {
                processPing(request.get());
              } else {
                isTrs.setNotable();
                isTrs.appendFmt(this.getClass(), "run", "Unexpected request: %s", request.get().getFunction());

                request.get().completeWithInternalServerError();
              }
            } finally {
              // Runs on every path, including the break on an empty poll and any exception thrown
              // while handling.
              References.cleanup(request);
            }
          }

          // finally add again.
          intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }
      }

      private void processPing(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        // The lookup may find no user; User.getPermissions receives the optional as it stands.
        final PbOptional<User> user =
            fixUserManagement.lookup(request.initiatingUser());

        try {
          final Permissions permissions = User.getPermissions(user);

          // Any privilege other than ACCESS, for example a missing user's permissions, ends in the
          // no-permission error.
          if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
            isTrs.setNotable();
            isTrs.appendFmt(this.getClass(), "processPing", "User has no permission to send a ping request. User: %s", User.getDisplayNameTrs(user));

            request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to send a ping request."));

            return;
          }
        } finally {
          // The user reference is released on both the denied and the allowed path.
          References.cleanup(user);
        }

        // Only a permitted ping refreshes the session, creating one when none exists, and then
        // completes without a payload.
        request.sessionOrCreateSession().refresh();

        request.complete();
      }
    }
  }
}
