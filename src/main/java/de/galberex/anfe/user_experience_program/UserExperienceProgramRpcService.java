/*
 * Serves five user experience program RPC functions through one request queue, which a single task
 * drains while holding Imp's monitor. The public wrapper builds Imp and calls start, which sets
 * the task's closure and subscribes the task to the queue so that queued requests wake it. Each
 * handler looks up the initiating user, requires ACCESS on both the user interface and
 * administration permissions, and refreshes the session. Agreement reads, agreement writes and
 * sent information are answered at once from the selected backend. Sample data and send-again
 * become pending operations that wait for a backend future; that future signals the same task,
 * whose run ends with processAll.
 */
package de.galberex.anfe.user_experience_program;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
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
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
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

import java.util.HashMap;

/**
 * The rpc service managing calls on rpc interface related to {@link UserExperienceProgramService}.
 */
public final class UserExperienceProgramRpcService extends BaseReferenceCountedObject {

    /**
     * Passed to super in the constructor as this reference-counted type's sort; Imp and both
     * pending operations declare their own sort the same way.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, UserExperienceProgramRpcService.class);

    /**
     * The RPC functions.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Each of these five constants appears in four places: the RPC_FUNCTIONS map, addFunction in
     * Imp's constructor, removeFunction in Imp.onRelease and the equals chain in TaskFunc.run. A
     * new function needs all four, or requests for it reach the unexpected-request branch or stay
     * registered after release.
     */
    private static final RpcFunction GET_USER_EXPERIENCE_PROGRAM_SENT_INFORMATION_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_USER_EXPERIENCE_PROGRAM_SENT_INFORMATION");
    private static final RpcFunction GET_USER_EXPERIENCE_PROGRAM_SAMPLE_DATA_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_USER_EXPERIENCE_PROGRAM_SAMPLE_DATA");
    private static final RpcFunction SEND_USER_EXPERIENCE_PROGRAM_DATA_AGAIN_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_SEND_USER_EXPERIENCE_PROGRAM_DATA_AGAIN");
    private static final RpcFunction GET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_USER_EXPERIENCE_PROGRAM_AGREEMENT");
    private static final RpcFunction SET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_SET_USER_EXPERIENCE_PROGRAM_AGREEMENT");

    static {
        // Filled as a mutable map and then copied into an ImmutableMap, so RPC_FUNCTIONS cannot be
        // changed after class initialisation. Every function maps to PbDefaultable.getDefault(),
        // so none carries its own duration.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(GET_USER_EXPERIENCE_PROGRAM_SENT_INFORMATION_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_USER_EXPERIENCE_PROGRAM_SAMPLE_DATA_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SEND_USER_EXPERIENCE_PROGRAM_DATA_AGAIN_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Generates a associated {@link UserExperienceProgramRpcService} instance.
     *
     * @param rpcFunctionRegistrar the {@link RpcFunctionRegistrar}.
     * @param userManagement the {@link UserManagement}.
     * @param backendSelectionService the {@link BackendSelectionService}.
     * @param anchorFactory the {@link TraceAnchorFactory}.
     * @return the generated {@link UserExperienceProgramRpcService} instance.
     */
    public static UserExperienceProgramRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement, final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory) {
        // The constructor already registers the functions and starts Imp, so the returned instance
        // serves requests without a further call.
        return new UserExperienceProgramRpcService(rpcFunctionRegistrar, userManagement, backendSelectionService,
                anchorFactory);
    }

    /**
     * All working state lives in Imp; the wrapper only guards calls with its own monitor and
     * forwards them.
     */
    private final Imp imp;

    private UserExperienceProgramRpcService(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement, final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory) {
        super(SORT);

        // Imp's constructor registers the functions on the queue, but the task is only subscribed
        // in start. Any request that arrives between these two lines waits in the queue until
        // start subscribes the task.
        this.imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
        this.imp.start();
    }

    /**
     * Completes a trace anchor factory.
     *
     * @param anchorFactory the trace anchor factory
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // checkReleased runs under the wrapper's monitor before forwarding. Imp.completeAnchor
        // then takes Imp's own monitor, so two locks are held in wrapper-then-Imp order.
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.completeAnchor(anchorFactory);
        }
    }

    @Override
    protected void onRelease() {
        // Halts the task before Imp is cleaned up. As halt's own comment states, halting does not
        // release Imp, which is why the cleanup call follows.
        this.imp.halt();
            References.cleanup(this.imp);
    }

    /**
     * The implementation singleton.
     */
    static final class Imp extends BaseReferenceCountedObject {

        /**
         * The {@link ReferenceCountedObjectSort} instance.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Named after the outer class. Requests get child anchors from it, and pending operations
         * anchor their own streams through its parentAnchorFactory.
         */
        private final TraceStream isTrs = Trace.newStream(UserExperienceProgramRpcService.class);

        /**
         * The one task that does all processing. Its alertable is subscribed to the request queue,
         * and its signalable is subscribed to each pending operation's future, so both a new
         * request and a finished backend call lead to a run.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * These three collaborators are retained in the constructor and cleaned up in onRelease,
         * so Imp holds them for its whole life.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;

        /**
         * All five functions share this queue; run tells requests apart only by comparing their
         * function.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds the sample-data and send-again operations that handlers add; run drives them with
         * processAll after each drain.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations =
                ReferenceCountedPendingOperationList.newInstance();

        private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
                final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
            super(SORT);

            // The checks follow super(SORT) because Java requires the super call first, so a null
            // argument fails only after the base object is built.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Attaches the trace stream before anything in this class appends to it.
            anchorFactory.createAndComplete(this.isTrs);

            // The registrar is retained before it is used, and the same retained reference is
            // later used in onRelease to remove the functions.
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            this.fixRpcFunctionRegistrar.addFunction(GET_USER_EXPERIENCE_PROGRAM_SENT_INFORMATION_FUNCTION,
                    this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(GET_USER_EXPERIENCE_PROGRAM_SAMPLE_DATA_FUNCTION,
                    this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(SEND_USER_EXPERIENCE_PROGRAM_DATA_AGAIN_FUNCTION,
                    this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(GET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION,
                    this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(SET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION,
                    this.intRequestQueue);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }

        /**
         * Completes a trace anchor factory.
         *
         * @param anchorFactory the trace anchor factory
         */
        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            // The argument is checked before the monitor is taken, so a null factory fails without
            // locking.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                this.checkReleased();

                // Same call the constructor makes with its first factory, repeated here under the
                // monitor and only while Imp is not released.
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        /**
         * Halts current operation. Calling this method does not release the implementation's singleton object.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                this.checkReleased();

                // Runs under the same monitor as TaskFunc.run, so halting never interleaves with a
                // run in progress.
                this.isTask.halt();
                this.isTrs.append(this.getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {
            synchronized (this.isMonitor) {
                // Removing the functions first stops the registrar from routing new requests into
                // the queue. Removing the alertable then stops the queue from waking the task.
                // Only after both steps are the held references cleaned up, with the trace stream
                // last.
                this.isTrs.append(this.getClass(), "onRelease", "Release");

                this.fixRpcFunctionRegistrar.removeFunction(GET_USER_EXPERIENCE_PROGRAM_SENT_INFORMATION_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(GET_USER_EXPERIENCE_PROGRAM_SAMPLE_DATA_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(SEND_USER_EXPERIENCE_PROGRAM_DATA_AGAIN_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(GET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(SET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION);
                // Undoes the subscription that start made and that each run renews.
                this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
                References.cleanup(this.fixRpcFunctionRegistrar);
                References.cleanup(this.fixUserManagement);
                References.cleanup(this.fixBackendSelectionService);
                References.cleanup(this.intRequestQueue);
                References.cleanup(this.intPendingOperations);
                References.cleanup(this.isTrs);
            }
        }

        /**
         * The closure is set before the task is subscribed, so the first alert from the queue
         * already finds it in place.
         */
        private void start() {
            this.isTask.setClosure(this);
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        /**
         * Body of isTask. It handles every queued request and then every pending operation in a
         * single locked pass.
         */
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(final Task task) {
                // Holds Imp's monitor for the whole pass, the same lock taken by halt,
                // completeAnchor and onRelease, so none of them can interleave with request
                // handling.
                synchronized (Imp.this.isMonitor) {
                    Imp.this.checkReleased();

                    // Polls until the queue is empty. The finally block cleans up every polled
                    // optional, including the empty one whose break ends the loop, because the
                    // break happens inside the try.
                    for (;;) {
                        final PbOptional<RpcRequest> request = Imp.this.intRequestQueue.poll();
                        try {
                            if (!request.isPresent()) {
                                break;
                            }

                            // Each request gets a child anchor of isTrs before dispatch, so its
                            // trace nests under this service.
                            request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());

                            // Dispatches by equality against the five registered functions;
                            // handler order does not matter because a request matches at most one.
                            if (request.get().getFunction().equals(GET_USER_EXPERIENCE_PROGRAM_SENT_INFORMATION_FUNCTION)) {
                                this.processGetUserExperienceProgramSentInformation(request.get());
                            } else if (request.get().getFunction().equals(GET_USER_EXPERIENCE_PROGRAM_SAMPLE_DATA_FUNCTION)) {
                                this.processGetUserExperienceProgramSampleData(request.get());
                            } else if (request.get().getFunction().equals(SEND_USER_EXPERIENCE_PROGRAM_DATA_AGAIN_FUNCTION)) {
                                this.processSendUserExperienceProgramDataAgain(request.get());
                            } else if (request.get().getFunction().equals(GET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION)) {
                                this.processGetUserExperienceProgramAgreement(request.get());
                            } else if (request.get().getFunction().equals(SET_USER_EXPERIENCE_PROGRAM_AGREEMENT_FUNCTION)) {
                                this.processSetUserExperienceProgramAgreement(request.get());
                            } else {
                                // A function that matches none of the five is traced as notable
                                // and answered with an internal server error instead of being
                                // dropped.
                                Imp.this.isTrs.setNotable();
                                Imp.this.isTrs.appendFmt(this.getClass(), "run", "Unexpected request: %s", request.get()
                                        .getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        } finally {
                            References.cleanup(request);
                        }
                    }
                    // Subscribes the task again once the queue has been drained, as start did the
                    // first time, so the next queued request triggers another run.
                    Imp.this.intRequestQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());

                    // Runs after the request loop, so an operation added in this same pass is
                    // processed at once. Operations whose futures have not ended return false from
                    // process and are tried again on a later run.
                    Imp.this.intPendingOperations.processAll();
                }
            }

            /**
             * The five handlers share one prologue: user lookup, a permission check, cleanup of
             * the user optional in finally (also on the early return), then a session refresh. The
             * refresh comes after the check, so a refused request never creates or refreshes a
             * session.
             */
            private void processGetUserExperienceProgramSentInformation(final RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    // Both permissions must include ACCESS; for example, a user with user
                    // interface ACCESS but no administration ACCESS is refused.
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(this.getClass(), "processGetUserExperienceProgramSentInformation",
                                "User has no permission to get user experience program sent information. User: %s", User
                                        .getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to get user experience program sent information."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                // The backend is fetched for each request and cleaned up in finally right after
                // the call; the result is used only after that reference is released.
                final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
                final UserExperienceProgramSentInformation result;
                try {
                    // A synchronous read, so the request is completed within this run and no
                    // pending operation is created.
                    result = backend.userExperienceProgramService().getValue();
                } finally {
                    References.cleanup(backend);
                }

                // The same store is written to the trace and sent as the response, so the trace
                // shows exactly what the client received.
                final PbStore resultStore = result.store();
                Imp.this.isTrs.appendBuffer(this.getClass(), "processGetUserExperienceProgramSentInformation",
                        "Sent information requested.", resultStore, false);
                request.complete(resultStore);
            }

            /**
             * Unlike the getters, this handler only validates input and creates a pending
             * operation; the request is completed later by GetSampleDataOperation.process or its
             * onRelease.
             */
            private void processGetUserExperienceProgramSampleData(final RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(this.getClass(), "processGetUserExperienceProgramSampleData",
                                "User has no permission to get user experience program sample data. User: %s", User
                                        .getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to get user experience program sample data."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                // The payload int goes through SampleDataDays.fromInt. Any value that fromInt
                // rejects gives an empty optional and a bad request, even though the trace text
                // says the parameter was not found.
                final PbOptional<SampleDataDays> numberOfLastDays =
                        SampleDataDays.fromInt(request.getPayload().getValueInt("numberOfLastDays"));
                if (!numberOfLastDays.isPresent()) {
                    Imp.this.isTrs.appendNotable(this.getClass(), "processGetUserExperienceProgramSampleData",
                            "numberOfLastDays paratemer not found.");
                    request.completeWithBadRequest();
                    return;
                }

                // The constructor already starts the backend call and subscribes the task to its
                // end. The local reference is cleaned up in finally after the operation is handed
                // to the list, whether or not add throws.
                final GetSampleDataOperation pendingOperation = new GetSampleDataOperation(Imp.this, request, numberOfLastDays.get());
                try {
                    Imp.this.intPendingOperations.add(pendingOperation);
                } finally {
                    References.cleanup(pendingOperation);
                }
            }

            /**
             * Same shape as the sample-data handler and the same day parameter, but it starts
             * sendAgainFor through its own operation type, which reports failures differently.
             */
            private void processSendUserExperienceProgramDataAgain(final RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(this.getClass(), "processSendUserExperienceProgramDataAgain",
                                "User has no permission to send user experience program data again. User: %s", User
                                        .getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to send user experience program data again."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                final PbOptional<SampleDataDays> numberOfLastDays =
                        SampleDataDays.fromInt(request.getPayload().getValueInt("numberOfLastDays"));
                if (!numberOfLastDays.isPresent()) {
                    Imp.this.isTrs.appendNotable(this.getClass(), "processSendUserExperienceProgramDataAgain",
                            "numberOfLastDays paratemer not found.");
                    request.completeWithBadRequest();
                    return;
                }

                final SendUserExperienceProgramDataAgainOperation pendingOperation = new SendUserExperienceProgramDataAgainOperation(
                        Imp.this, request, numberOfLastDays.get());
                try {
                    Imp.this.intPendingOperations.add(pendingOperation);
                } finally {
                    References.cleanup(pendingOperation);
                }
            }
            /**
             * Completes with an "agreement" entry only when the backend has one; otherwise it
             * completes with no payload, so clients must treat a missing key as no agreement.
             */
            private void processGetUserExperienceProgramAgreement(final RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(this.getClass(), "processGetUserExperienceProgramAgreement",
                                "User has no permission to get user experience program agreement. User: %s", User
                                        .getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to get user experience program agreement."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                // The backend is released before the optional is inspected; only the agreement
                // value is used afterwards.
                final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
                PbOptional<UserExperienceProgramAgreement> agreement;
                try {
                    agreement = backend.userExperienceProgramService().getAgreement();
                } finally {
                    References.cleanup(backend);
                }

                if (agreement.isPresent()) {
                    // Sized for exactly one entry, the agreement.
                    final PbStore.Builder resultBuilder = PbStore.Builder.newInstance(1);
                    resultBuilder.setValue("agreement", agreement.get());
                    final PbStore resultStore = resultBuilder.build();

                    Imp.this.isTrs.appendBuffer(this.getClass(), "processGetUserExperienceProgramAgreement",
                            "Agreement requested.", resultStore, false);
                    request.complete(resultStore);
                } else {
                    Imp.this.isTrs.append(this.getClass(), "processGetUserExperienceProgramAgreement",
                            "Agreement requested.");
                    request.complete();
                }
            }

            /**
             * The agreement string is parsed before the backend is touched, so a missing or
             * unparsable value is answered with a bad request and nothing is stored.
             */
            private void processSetUserExperienceProgramAgreement(final RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(this.getClass(), "processSetUserExperienceProgramAgreement",
                                "User has no permission to set user experience program agreement. User: %s", User
                                        .getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to set user experience program agreement."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                final PbOptional<UserExperienceProgramAgreement> agreement =
                        UserExperienceProgramAgreement.fromString(request.getPayload().getValue("agreement"));
                if (!agreement.isPresent()) {
                    Imp.this.isTrs.appendNotable(this.getClass(), "processSetUserExperienceProgramAgreement",
                            "agreement paratemer not found.");
                    request.completeWithBadRequest();
                    return;
                }

                // A synchronous write; the request is completed only after setAgreement returns
                // and the backend reference is cleaned up.
                final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
                try {
                    backend.userExperienceProgramService().setAgreement(agreement.get());
                } finally {
                    References.cleanup(backend);
                }

                // A one-entry store is built only for the trace; the client gets a completion
                // without payload.
                Imp.this.isTrs.appendBuffer(this.getClass(), "processSetUserExperienceProgramAgreement",
                        "Agreement set.", PbStore.Builder.newInstance(1).setValue("agreement", agreement.get()).build(), false);
                request.complete();
            }
        }

        /**
         * A pending operation for getting sample data from a user experience program source.
         */
        private static final class GetSampleDataOperation extends BaseReferenceCountedObject implements
                ReferenceCountedPendingOperation {

            /**
             * Sort for this operation type, passed to super in the constructor.
             */
            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetSampleDataOperation.class);

            /**
             * Separate stream for each operation, anchored in the constructor through Imp's parent
             * anchor factory rather than a child anchor.
             */
            private final TraceStream isTrs = Trace.newStream(GetSampleDataOperation.class);

            private final Imp fixImp;
            private final RpcRequest fixRequest;
            /**
             * Assigned once in the constructor. process checks it for an end, and onRelease
             * removes the task's end signal from it.
             */
            private final PbFutureResult<UserExperienceProgramData, PbException> fixFutureResult;

            /**
             * Initial constructor.
             *
             * @param imp the {@link UserExperienceProgramRpcService.Imp}.
             * @param request the {@link RpcRequest}.
             * @param numberOfLastDays the sample data range.
             */
            public GetSampleDataOperation(final Imp imp, final RpcRequest request, final SampleDataDays numberOfLastDays) {
                super(SORT);

                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(numberOfLastDays, "numberOfLastDays");

                this.fixImp = imp;
                // Imp's stream is read directly; this works because the operation is built inside
                // the task's run, while Imp's monitor is held.
                this.fixImp.isTrs.parentAnchorFactory().createAndComplete(this.isTrs);
                // Records the requested day count in the trace configuration, for example 7 for a
                // seven-day range.
                this.isTrs.setConfiguration(PbStore.Builder.newInstance(1).setValueInt("numberOfLastDays",
                        numberOfLastDays.intValue()).build());

                // Retained because the request is completed later, after the handler that created
                // this operation has returned.
                this.fixRequest = References.retain(request);

                // The backend is released right after the call starts; only the returned future is
                // kept, and it outlives the backend reference.
                final Backend<?, ?> backend = this.fixImp.fixBackendSelectionService.getBackend();
                try {
                    this.fixFutureResult = backend.userExperienceProgramService().getSampleData(numberOfLastDays);
                } finally {
                    References.cleanup(backend);
                }
                // Subscribed after the future is assigned; when it ends, the task is signalled and
                // the next run's processAll calls process.
                this.fixFutureResult.addEndSignalable(this.fixImp.isTask.asSignalable());
            }

            @Override
            public boolean process() {
                // Returns false while the backend call is running, leaving the request open; true
                // means the request has been completed.
                if (!this.fixFutureResult.isEnd()) {
                    return false;
                }

                final UserExperienceProgramData result;
                try {
                    result = this.fixFutureResult.get();
                } catch (final PbException e) {
                    // The trace gets the full exception, but the client gets only a fixed error
                    // text with no detail from the exception.
                    this.isTrs.appendExceptionNotable(this.getClass(), "process", "Error on getting sample data.", e);
                    this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(
                            "Error on getting sample data."));
                    return true;
                }

                // Result serialised once and used for both trace and response.
                final PbStore resultStore = result.store();
                this.isTrs.appendBuffer(this.getClass(), "process", "Getting sample data successful.", resultStore, false);
                this.fixRequest.complete(resultStore);
                return true;
            }

            @Override
            protected void onRelease() {
                this.isTrs.append(this.getClass(), "onRelease", "Release");

                // Removes the end signal first, so a future that ends after release cannot wake
                // the task for this operation.
                this.fixFutureResult.removeEndSignalable(this.fixImp.isTask.asSignalable());

                // A request that process never completed, for instance because the operation was
                // released while the future was running, is answered with an abort error, so the
                // client is never left waiting.
                if (!this.fixRequest.isCompleted()) {
                    this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Get sample data aborted."));
                }
                References.cleanup(this.fixRequest);
                References.cleanup(this.isTrs);
            }
        }

        /**
         * A pending operation for sending user experience program data again from a user experience program source.
         */
        private static final class SendUserExperienceProgramDataAgainOperation extends BaseReferenceCountedObject implements
                ReferenceCountedPendingOperation {

            /**
             * Sort for the send-again operation type, passed to super in the constructor.
             */
            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                            SendUserExperienceProgramDataAgainOperation.class);

            private final TraceStream isTrs = Trace.newStream(SendUserExperienceProgramDataAgainOperation.class);

            private final Imp fixImp;
            private final RpcRequest fixRequest;
            /**
             * Future from sendAgainFor; it produces the same data type as the sample-data call.
             */
            private final PbFutureResult<UserExperienceProgramData, PbException> fixFutureResult;

            /**
             * Initial constructor.
             *
             * @param imp the {@link UserExperienceProgramRpcService.Imp}.
             * @param request the {@link RpcRequest}.
             * @param numberOfLastDays the sample data range.
             */
            public SendUserExperienceProgramDataAgainOperation(final Imp imp, final RpcRequest request,
                    final SampleDataDays numberOfLastDays) {
                super(SORT);

                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(numberOfLastDays, "numberOfLastDays");

                this.fixImp = imp;
                // Anchored the same way as GetSampleDataOperation, under Imp's parent anchor
                // factory.
                this.fixImp.isTrs.parentAnchorFactory().createAndComplete(this.isTrs);
                this.isTrs.setConfiguration(PbStore.Builder.newInstance(1).setValueInt("numberOfLastDays",
                        numberOfLastDays.intValue()).build());

                // Retained so the request can still be completed after the creating handler has
                // returned.
                this.fixRequest = References.retain(request);

                final Backend<?, ?> backend = this.fixImp.fixBackendSelectionService.getBackend();
                try {
                    // The backend reference is cleaned up right after sendAgainFor starts; the
                    // future is then the only link to the call.
                    this.fixFutureResult = backend.userExperienceProgramService().sendAgainFor(numberOfLastDays);
                } finally {
                    References.cleanup(backend);
                }
                // When the future ends, the task is woken and the next run calls process through
                // processAll.
                this.fixFutureResult.addEndSignalable(this.fixImp.isTask.asSignalable());
            }

            @Override
            public boolean process() {
                // false keeps the operation pending; the request stays open until the future ends.
                if (!this.fixFutureResult.isEnd()) {
                    return false;
                }

                final UserExperienceProgramData result;
                try {
                    result = this.fixFutureResult.get();
                } catch (final PbException e) {
                    // Unlike the sample-data operation, the client text includes the exception
                    // message: a message of "timeout" gives "Error on sending data again. Reason:
                    // timeout", and a null message leaves the base text. The trace is written
                    // before the reason is appended, so it gets only the base text together with
                    // the exception.
                    String message = "Error on sending data again.";
                    this.isTrs.appendExceptionNotable(this.getClass(), "process", message, e);
                    if (e.getMessage() != null) {
                        message += " Reason: " + e.getMessage();
                    }
                    this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(message));
                    return true;
                }

                final PbStore resultStore = result.store();
                // The store returned to the client is also written to the trace.
                this.isTrs.appendBuffer(this.getClass(), "process", "Sending the data again successfully.", resultStore, false);
                this.fixRequest.complete(resultStore);
                return true;
            }

            @Override
            protected void onRelease() {
                this.isTrs.append(this.getClass(), "onRelease", "Release");

                // Stops the finished or abandoned future from signalling the task on behalf of a
                // released operation.
                this.fixFutureResult.removeEndSignalable(this.fixImp.isTask.asSignalable());

                // Any request still open at release gets an abort error rather than being left
                // unanswered.
                if (!this.fixRequest.isCompleted()) {
                    this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Sending data again aborted."));
                }
                References.cleanup(this.fixRequest);
                References.cleanup(this.isTrs);
            }
        }
    }
}
