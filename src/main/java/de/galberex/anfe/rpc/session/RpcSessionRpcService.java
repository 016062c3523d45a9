/*
 * Serves one RPC function that lets a client switch the expiration of its event transfer session
 * on or off. The registrar routes requests for that function into a queue owned by Imp, and a
 * can-poll alert on that queue wakes Imp's task. Each run first checks whether the session's user
 * changed, then drains the queue and answers every request. A request is handled only if it came
 * from the same client as the event transfer session and its initiating user has user-interface
 * access; otherwise it is completed with an error. The outer class forwards calls under its
 * monitor, and releasing it halts the task and then releases Imp, which unregisters the function
 * and its subscriptions.
 */
package de.galberex.anfe.rpc.session;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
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
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;

import java.util.HashMap;

/**
 * The class RpcSessionRpcService.
 */
public final class RpcSessionRpcService extends BaseReferenceCountedObject {

    /** The SORT constant */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, RpcSessionRpcService.class);

    /** The list of RPC functions */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /** The RPC Function to set the event session expiration time out state. */
    private static final RpcFunction SET_RPC_EVENT_TRANSFER_SESSION_EXPIRATION_ENABLED_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_SET_RPC_EVENT_TRANSFER_SESSION_EXPIRATION_ENABLED");

    static {
        // Holds the single function this service registers, paired with the default duration
        // value; it is copied into an immutable map so the published field cannot be changed.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(SET_RPC_EVENT_TRANSFER_SESSION_EXPIRATION_ENABLED_FUNCTION,
                PbDefaultable.getDefault());

        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /** The implementation object. */
    private final Imp imp;

    /**
     * New instance.
     *
     * @param eventTransferSession the event transfer session
     * @param rpcFunctionRegistrar the RPC function registrar
     * @return the RPC server session service
     */

    public static RpcSessionRpcService newInstance(
            final RpcServerClientSession eventTransferSession,
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement) {

        // Without an anchor factory the trace stream stays unanchored until completeAnchor is
        // called.
        return newInstance(eventTransferSession, rpcFunctionRegistrar, userManagement,
                PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * New instance.
     *
     * @param eventTransferSession the event transfer session
     * @param rpcFunctionRegistrar the RPC function registrar
     * @param anchorFactory the anchor factory
     * @return the RPC server session service
     */
    public static RpcSessionRpcService newInstance(
            final RpcServerClientSession eventTransferSession,
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final TraceAnchorFactory anchorFactory) {

        // Wraps the factory in an optional so every overload ends in the optional-based one.
        return newInstance(eventTransferSession, rpcFunctionRegistrar, userManagement,
                PbOptional.of(anchorFactory));
    }

    /**
     * New instance.
     *
     * @param eventTransferSession the event transfer session
     * @param rpcFunctionRegistrar the RPC function registrar
     * @param anchorFactory the anchor factory
     * @return the RPC server session service
     */
    public static RpcSessionRpcService newInstance(
            final RpcServerClientSession eventTransferSession,
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final PbOptional<TraceAnchorFactory> anchorFactory) {

        return new RpcSessionRpcService(eventTransferSession, rpcFunctionRegistrar, userManagement,
                anchorFactory);
    }

    private RpcSessionRpcService(final RpcServerClientSession eventTransferSession,
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final PbOptional<TraceAnchorFactory> anchorFactory) {

        super(SORT);

        // Imp.newInstance both constructs and starts the implementation, so a queued request can
        // wake the task as soon as this returns.
        this.imp = Imp.newInstance(eventTransferSession, rpcFunctionRegistrar, userManagement,
                anchorFactory);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            this.imp.completeAnchor(anchorFactory);
        }
    }

    @Override
    protected void onRelease() {
        // Halts the task before releasing Imp, whose onRelease unregisters the function and
        // removes the alertable and the signalable.
        this.imp.halt();

        References.cleanup(this.imp);
    }

    /**
     * The class Imp imposes the private details of the interface RpcSessionRpcService.
     */
    static final class Imp extends BaseReferenceCountedObject {

        /** The SORT constant */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, Imp.class);

        /**
         * New instance.
         *
         * @param eventTransferSession the Event Transfer Session
         * @param rpcFunctionRegistrar the RPC function registrar
         * @param anchorFactory the anchor factory
         * @return the imp
         */
        public static Imp newInstance(final RpcServerClientSession eventTransferSession,
                final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final PbOptional<TraceAnchorFactory> anchorFactory) {

            final Imp instance =
                    new Imp(eventTransferSession, rpcFunctionRegistrar, userManagement, anchorFactory);

            // start runs only after the constructor has set every field, so the task is attached
            // to the queue only once the object is complete.
            instance.start();

            return instance;
        }

        /** The TRS. */
        private final TraceStream isTrs;
        /** The ISTask. */
        private final Task isTask;
        /** The Event Transfer Session. */
        private final RpcServerClientSession fixEventTransferSession;
        /** The RPC function registrar. */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        /** The user management. */
        private final UserManagement fixUserManagement;
        /** The user according to the event transfer session. */
        private PbOptional<UsrUser> intUser;
        /** The request queue from the RPC function registrator. */
        private final RpcRequestQueue intRequestQueue;

        private Imp(final RpcServerClientSession eventTransferSession,
                final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final PbOptional<TraceAnchorFactory> anchorFactory) {

            super(SORT);

            this.isTrs = Trace.newStream(RpcSessionRpcService.class);
            this.isTask = Task.newInstance(new TaskFunc());
            this.intRequestQueue = RpcRequestQueue.newInstance();

            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            // This checks the optional itself; an empty optional passes and only skips anchoring.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }

            this.fixEventTransferSession = References.retain(eventTransferSession);

            // Records the session's user at construction; the task compares against it to detect a
            // user change.
            this.intUser = this.fixEventTransferSession.getUser();

            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // From here on, requests for the function land in intRequestQueue, but nothing answers
            // them until start adds the task as the queue's alertable.
            this.fixRpcFunctionRegistrar.addFunction(
                    SET_RPC_EVENT_TRANSFER_SESSION_EXPIRATION_ENABLED_FUNCTION, this.intRequestQueue);

            this.fixUserManagement = References.retain(userManagement);
        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public void halt() {
            synchronized (isMonitor) {
                checkReleased();

                this.isTask.halt();
                this.isTrs.append(this.getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                this.isTrs.append(this.getClass(), "onRelease", "Release");

                // Unregisters the function before the queue is cleaned up below.
                this.fixRpcFunctionRegistrar
                        .removeFunction(SET_RPC_EVENT_TRANSFER_SESSION_EXPIRATION_ENABLED_FUNCTION);

                this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());

                // Removes the user signalable, which the task adds only after it has seen a user
                // change.
                this.fixEventTransferSession.removeUserUpdatedSignalable(this.isTask.asSignalable());

                References.cleanup(this.fixEventTransferSession);
                References.cleanup(this.fixRpcFunctionRegistrar);
                References.cleanup(this.fixUserManagement);
                References.cleanup(this.intUser);
                References.cleanup(this.intRequestQueue);

                References.cleanup(this.isTrs);
            }
        }

        private void start() {
            // start adds the task only as the queue's alertable and does not schedule it, so the
            // first run happens when a request can be polled.
            this.isTask.setClosure(this);

            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        /**
         * The class TaskFunc implements the working task body.
         */
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(final Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    // Reads the session's current user as a temporary reference, released in
                    // finally whether or not it was copied.
                    final PbOptional<UsrUser> user = fixEventTransferSession.getUser();

                    try {
                        // When the user changed, expiration is switched back on and the new user
                        // is kept. For example, a session whose expiration was disabled through
                        // this function has it enabled again on the first run after its user
                        // changes.
                        if (!intUser.equals(user)) {
                            isTrs.append(this.getClass(), "run",
                                    "User updated, therefore reset expiration timeout again.");
                            fixEventTransferSession.setExpirationEnabled(true);

                            intUser = References.copy(intUser, user);
                            // Subscribes to further user changes, so the task also runs for them
                            // and not only for incoming requests.
                            fixEventTransferSession.addUserUpdatedSignalable(isTask.asSignalable());
                        }
                    } finally {
                        References.cleanup(user);
                    }

                    // Drains every queued request in one run; the loop ends when poll returns
                    // empty.
                    while (true) {
                        final PbOptional<RpcRequest> request = intRequestQueue.poll();

                        try {
                            if (!request.isPresent()) {
                                break;
                            }

                            // Anchors the request's trace under this service's stream before the
                            // request is answered.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            // A request from a client other than the one owning this event
                            // transfer session gets an internal server error and changes nothing.
                            if (!request.get().eventTransferSession().getClientIdentifier()
                                    .equals(fixEventTransferSession.getClientIdentifier())) {
                                isTrs.setNotable();
                                isTrs.append(this.getClass(), "run", "Wrong Event Transfer Session Identifer.");

                                request.get().completeWithInternalServerError();
                            } else {
                                // Only the one registered function is expected here; any other
                                // function is answered with an internal server error.
                                if (request.get().getFunction()
                                        .equals(SET_RPC_EVENT_TRANSFER_SESSION_EXPIRATION_ENABLED_FUNCTION)) {
                                    processSetRpcEventTransferSessionExpirationEnabled(request.get());
                                } else {
                                    isTrs.setNotable();
                                    isTrs.appendFmt(this.getClass(), "run", "Unexpected request: %s",
                                            request.get().getFunction());

                                    request.get().completeWithInternalServerError();
                                }
                            }
                        } finally {
                            // Each polled optional is released after handling, including the empty
                            // one that ends the loop.
                            References.cleanup(request);
                        }
                    }

                    // Adds the alertable again after draining, so the next request that can be
                    // polled wakes the task.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }

            private void processSetRpcEventTransferSessionExpirationEnabled(
                    final RpcRequest request) {

                PbArguments.checkNotNull(request, "request");

                // Looks up the initiating user; the result is released in finally, both on the
                // permission error path and before processing goes on.
                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

                try {
                    final Permissions permissions = User.getPermissions(user);

                    // Only ACCESS for the user interface permits the change; any other privilege
                    // completes the request with a no-permission error and returns.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                        isTrs.setNotable();
                        isTrs.appendFmt(this.getClass(),
                                "processSetRpcEventTransferSessionExpirationEnabled",
                                "User has no permission to set the RPC session event timeout state. User: %s",
                                User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to set the RPC session event timeout state."));

                        return;
                    }

                } finally {
                    References.cleanup(user);
                }

                // The session is refreshed once permission is granted and before the payload is
                // checked, so a request rejected for a missing parameter still refreshes it.
                request.sessionOrCreateSession().refresh();

                final PbOptional<Boolean> expirationEnabledOptional =
                        request.getPayload().getValueBool("expirationEnabled");

                // A missing or non-boolean-read parameter completes the request with bad request
                // and leaves the expiration state unchanged.
                if (!expirationEnabledOptional.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(this.getClass(), "processSetRpcEventTransferSessionExpirationEnabled",
                            "Expiration state parameter not found.");

                    request.completeWithBadRequest();

                    return;
                }

                // For example, a payload with expirationEnabled false switches expiration off for
                // the event transfer session, and the trace records Disabling.
                fixEventTransferSession.setExpirationEnabled(expirationEnabledOptional.get());

                isTrs.append(this.getClass(), "processSetRpcEventTransferSessionExpirationEnabled",
                        (expirationEnabledOptional.get() ? "Enabling" : "Disabling")
                                + " event transfer session expiration.");

                request.complete();
            }
        }

    }
}
