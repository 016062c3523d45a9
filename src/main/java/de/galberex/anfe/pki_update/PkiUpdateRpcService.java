/*
 * Serves two RPC functions, both registered into a single request queue. A task woken by that
 * queue takes each request, checks the caller's permissions, and then reads or writes the read
 * agreement through the selected backend's PKI update service. The outer class builds Imp and then
 * starts it. On release it halts the task before dropping Imp, whose onRelease unregisters the
 * functions and frees every retained reference. All request handling happens inside the task run,
 * under Imp's monitor, so it never overlaps completeAnchor, halt or release.
 */
package de.galberex.anfe.pki_update;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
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
 * Serves the get and set RPCs for the PKI update read agreement, checking the caller's permissions
 * and delegating to the currently selected backend.
 */
public final class PkiUpdateRpcService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, PkiUpdateRpcService.class);

    /**
     * Both functions use the default timeout.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * The dispatch loop in TaskFunc matches incoming requests against these same constants with
     * equals, so the string here is what ties the wire name to its handler.
     */
    private static final RpcFunction GET_PKI_UPDATE_READ_AGREEMENT_FUNCTION
            = RpcFunction.newInstance("ANYNODEFE_GET_PKI_UPDATE_READ_AGREEMENT");

    private static final RpcFunction SET_PKI_UPDATE_READ_AGREEMENT_FUNCTION
            = RpcFunction.newInstance("ANYNODEFE_SET_PKI_UPDATE_READ_AGREEMENT");

    static {
        // The map is filled in a mutable HashMap and then copied into a Guava ImmutableMap, so
        // RPC_FUNCTIONS cannot be changed after class initialisation.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

        rpcFunctionsBuilder.put(GET_PKI_UPDATE_READ_AGREEMENT_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_PKI_UPDATE_READ_AGREEMENT_FUNCTION, PbDefaultable.getDefault());

        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Unlike a retain-and-cleanup factory, this one needs no reference juggling, because the
     * constructor creates and owns Imp directly.
     */
    public static PkiUpdateRpcService newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory) {

        return new PkiUpdateRpcService(
                rpcFunctionRegistrar,
                userManagement,
                backendSelectionService,
                anchorFactory);
    }

    /**
     * Imp is created only by the constructor and released only in onRelease, so the outer object
     * holds its only reference.
     */
    private final Imp imp;

    private PkiUpdateRpcService(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory) {

        super(SORT);

        this.imp = new Imp(
                rpcFunctionRegistrar,
                userManagement,
                backendSelectionService,
                anchorFactory);

        // Starting is kept out of Imp's constructor so the task closure and queue alertable are
        // set only on a fully built object.
        this.imp.start();
    }

    /**
     * Passes a new trace anchor factory through to Imp. checkReleased guards the call, so it
     * cannot reach an Imp that was already cleaned up.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Halt first so no task run processes requests while resources are being released.
     */
    @Override
    protected void onRelease() {
        this.imp.halt();

        // Drops the outer object's reference to imp. The unregistering and resource cleanup are
        // done by Imp's own onRelease.
        References.cleanup(this.imp);
    }

    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, PkiUpdateRpcService.Imp.class);

        /**
         * The stream is named after the outer class and is anchored first in the constructor.
         * completeAnchor can anchor it again later.
         */
        private final TraceStream isTrs = Trace.newStream(PkiUpdateRpcService.class);
        /**
         * The task has its function from the start, but it gets no closure and no queue alertable
         * until start() runs.
         */
        private final Task isTask = Task.newInstance(new PkiUpdateRpcService.Imp.TaskFunc());

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;

        /**
         * Both functions share this one queue. The task tells the requests apart only by the
         * function each one carries.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Processed once after every drain in the task run, and cleaned up on release.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        private Imp(
                RpcFunctionRegistrar rpcFunctionRegistrar,
                UserManagement userManagement,
                BackendSelectionService backendSelectionService,
                TraceAnchorFactory anchorFactory) {

            super(SORT);

            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The trace anchor is completed before registration, so the stream is anchored before
            // any request can reach the queue.
            anchorFactory.createAndComplete(this.isTrs);

            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // Requests can be queued as soon as a function is registered. Nothing polls them until
            // start() adds the task's alertable to the queue.
            this.fixRpcFunctionRegistrar.addFunction(GET_PKI_UPDATE_READ_AGREEMENT_FUNCTION, this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(SET_PKI_UPDATE_READ_AGREEMENT_FUNCTION, this.intRequestQueue);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                this.checkReleased();

                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        /**
         * Called by the outer onRelease before the final cleanup, so no task run is still handling
         * requests while references are dropped.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                this.checkReleased();

                this.isTask.halt();

                this.isTrs.append(this.getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {
            synchronized (this.isMonitor) {
                this.isTrs.append(this.getClass(), "onRelease", "Release");

                // Unregister the functions before cleaning up the queue so the registrar routes no
                // more requests into it.
                this.fixRpcFunctionRegistrar.removeFunction(GET_PKI_UPDATE_READ_AGREEMENT_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(SET_PKI_UPDATE_READ_AGREEMENT_FUNCTION);
                // Detaching the task's alertable stops the queue from waking a task whose Imp is
                // being released.
                this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());

                References.cleanup(this.fixRpcFunctionRegistrar);
                References.cleanup(this.fixUserManagement);
                References.cleanup(this.fixBackendSelectionService);
                References.cleanup(this.intRequestQueue);

                References.cleanup(this.intPendingOperations);

                // The trace stream is cleaned up last, after every resource it might describe.
                References.cleanup(this.isTrs);
            }
        }

        /**
         * The task gets this object as closure and is woken whenever the request queue can be
         * polled.
         */
        private void start() {
            // Sets the closure before the alertable is added, so it is in place by the first
            // wakeup.
            this.isTask.setClosure(this);

            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                // The whole drain holds Imp's monitor, so completeAnchor, halt and onRelease wait
                // until the run finishes.
                synchronized (Imp.this.isMonitor) {
                    Imp.this.checkReleased();

                    // Drains every queued request in one run; the loop ends at the first empty
                    // poll.
                    for (;;) {
                        // An empty result means the queue has been drained. It takes the break
                        // below, and that empty optional is still passed to cleanup in the
                        // finally.
                        PbOptional<RpcRequest> request = Imp.this.intRequestQueue.poll();

                        try {
                            if (request.isPresent()) {
                                // Anchors each request's trace under this service's stream, so its
                                // entries nest beneath the service's own.
                                request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());

                                if (request.get().getFunction().equals(GET_PKI_UPDATE_READ_AGREEMENT_FUNCTION)) {
                                    this.processGetPkiUpdateReadAgreement(request.get());
                                } else if (request.get().getFunction().equals(SET_PKI_UPDATE_READ_AGREEMENT_FUNCTION)) {
                                    this.processSetPkiUpdateReadAgreement(request.get());
                                } else {
                                    // A request with any other function is traced as notable and
                                    // answered with an internal server error. The loop then
                                    // carries on with the next request.
                                    Imp.this.isTrs.setNotable();
                                    Imp.this.isTrs.appendFmt(this.getClass(), "run", "Unexpected request: %s", request.get().getFunction());

                                    request.get().completeWithInternalServerError();
                                }
                            } else {
                                break;
                            }
                        } finally {
                            // Each polled request is released whether it completed normally or an
                            // exception escaped.
                            References.cleanup(request);
                        }
                    }

                    // The alertable is re-armed after draining, so registration appears to be
                    // one-shot per wakeup.
                    Imp.this.intRequestQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());

                    // Runs after the queue is drained and the alertable re-armed, once per task
                    // run.
                    Imp.this.intPendingOperations.processAll();
                }
            }

            /**
             * The get path. It checks permissions, refreshes the session, asks the current backend
             * for the agreement and answers with it when one is present.
             */
            private void processGetPkiUpdateReadAgreement(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                // An unknown user yields an empty optional; permissions are still derived from it.
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    // Reading requires UI access and at least read access to configuration mode.
                    Permissions permissions = User.getPermissions(user);
                    // Both privileges are needed. For example, a user with UI access but no read
                    // access to configuration mode fails the second test and is denied.
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)) {

                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(
                                this.getClass(),
                                "processGetPkiUpdateReadAgreement",
                                "User has no permission to get pki update read agreement. User: %s",
                                User.getDisplayNameTrs(user));

                        // Returning here still runs the finally below, so the user lookup result
                        // is cleaned up on the denied path too.
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get pki update read agreement."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                // Only permitted requests refresh the session, so a denied call does not keep it
                // alive.
                request.sessionOrCreateSession().refresh();

                // The backend is fetched per request, so a backend switch takes effect on the next
                // call.
                Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();

                PbOptional<PkiUpdateReadAgreement> agreement;
                try {
                    // The backend reference is released in the finally even if getAgreement
                    // throws.
                    agreement = backend.pkiUpdateService().getAgreement();
                } finally {
                    References.cleanup(backend);
                }

                // No agreement yet is answered with an empty success result, not an error; the
                // client checks for the "agreement" key.
                if (agreement.isPresent()) {
                    // For an agreement of READ the result store holds "agreement" = "READ",
                    // because toString returns the exact string given to the constant.
                    PbStore.Builder resultBuilder = PbStore.Builder.newInstance();
                    resultBuilder.setValue("agreement", agreement.get().toString());
                    PbStore resultStore = resultBuilder.build();

                    Imp.this.isTrs.appendBuffer(this.getClass(), "processGetPkiUpdateReadAgreement", "Agreement requested.", resultStore, false);

                    request.complete(resultStore);
                } else {
                    Imp.this.isTrs.append(this.getClass(), "processGetPkiUpdateReadAgreement", "Agreement requested.");

                    request.complete();
                }
            }

            /**
             * The set path. It checks permissions, refreshes the session, parses the payload,
             * writes the agreement through the current backend and answers with an empty success.
             */
            private void processSetPkiUpdateReadAgreement(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

                try {
                    // Setting needs UI and administration access, which is stricter than the get
                    // path.
                    Permissions permissions = User.getPermissions(user);
                    // For example, a user with UI access and write access to configuration mode
                    // but no administration access is still denied.
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {

                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(
                                this.getClass(),
                                "processSetPkiUpdateReadAgreement",
                                "User has no permission to set pki update read agreement. User: %s",
                                User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to set pki update read agreement."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                // A missing or unknown "agreement" value both map to empty and are rejected as a
                // bad request.
                PbOptional<PkiUpdateReadAgreement> agreement = PkiUpdateReadAgreement.fromString(request.getPayload().getValue("agreement"));

                // Parsing and rejection both happen before any backend is fetched, so a bad
                // request never touches the backend.
                if (!agreement.isPresent()) {
                    Imp.this.isTrs.appendNotable(this.getClass(), "processSetPkiUpdateReadAgreement", "agreement paratemer not found.");
                    request.completeWithBadRequest();
                    return;
                }

                Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
                try {
                    // The request is completed only after setAgreement returns. If it throws, the
                    // exception leaves this method before complete is called.
                    backend.pkiUpdateService().setAgreement(agreement.get());
                } finally {
                    References.cleanup(backend);
                }

                // The trace records the value that was actually written, in the same store form
                // the get path returns.
                Imp.this.isTrs.appendBuffer(
                        this.getClass(),
                        "processSetPkiUpdateReadAgreement",
                        "Agreement set.",
                        PbStore.Builder.newInstance()
                                .setValue("agreement", agreement.get().toString()).build(),
                        false);

                // A successful set answers with an empty result. The client can call the get
                // function to read the stored value back.
                request.complete();
            }
        }
    }
}
