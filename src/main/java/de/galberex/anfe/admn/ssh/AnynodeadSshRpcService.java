/*
 * Serves four RPC functions that read and change the SSH configuration and SSH service state of
 * the selected backend, all run on one task that drains a shared request queue. The constructor
 * registers every function against that queue, and startImpl makes the queue alert the task. Each
 * run polls queued requests and dispatches them by function. Every handler first requires both
 * user-interface and administration ACCESS privilege and refreshes the session. The two getters
 * answer at once, while the two setters wrap the backend's future result in an
 * SshPendingOperation, which completes its request on a later run once that future has ended.
 * Release unregisters the functions and drops every retained reference.
 */
package de.galberex.anfe.admn.ssh;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.anynodead.ana_admin.AnaAdminSshConfig;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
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
import de.galberex.pb.PbFlagSet;

import java.util.HashMap;

public final class AnynodeadSshRpcService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadSshRpcService.class);

    /**
     * Each of the four functions maps to PbDefaultable.getDefault() for its duration; the map is
     * filled once in the static block below.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    private static final RpcFunction GET_ANYNODEAD_SSH_CONFIG_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_ANYNODEAD_SSH_CONFIG");

    private static final RpcFunction SET_ANYNODEAD_SSH_CONFIG_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_ANYNODEAD_SSH_CONFIG");

    private static final RpcFunction GET_ANYNODEAD_SSH_STATE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_ANYNODEAD_SSH_STATE");

    private static final RpcFunction SET_ANYNODEAD_SSH_STATE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_ANYNODEAD_SSH_STATE");

    static {
        // The mutable map is only a builder; copying it into an ImmutableMap keeps the public
        // RPC_FUNCTIONS from being changed by callers.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(GET_ANYNODEAD_SSH_CONFIG_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_ANYNODEAD_SSH_CONFIG_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_ANYNODEAD_SSH_STATE_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_ANYNODEAD_SSH_STATE_FUNCTION, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * The finally drops this method's own reference to imp whether the constructor returns or
     * throws, so a failed construction does not keep it alive through this local.
     */
    public static AnynodeadSshRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar
            ,final UserManagement userManagement
            ,final BackendSelectionService backendSelectionService
            ,final TraceAnchorFactory anchorFactory
            ) {
        final Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
        try {
            return new AnynodeadSshRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AnynodeadSshRpcService(final Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

        private final UserManagement fixUserManagement;

        private final BackendSelectionService fixBackendSelectionService;

        /**
         * One queue receives all four functions, so the task must tell requests apart by their
         * function in runImpl.
         */
        private final RpcRequestQueue intRequestQueue;

        /**
         * Holds setter requests whose backend future has not yet been turned into an RPC answer;
         * it is drained by processAll at the end of each run.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations;

        Imp(
                final RpcFunctionRegistrar rpcFunctionRegistrar
                ,final UserManagement userManagement
                ,final BackendSelectionService backendSelectionService
                ,final TraceAnchorFactory anchorFactory
                ) {
            super(SORT, AnynodeadSshRpcService.class, anchorFactory);
            intRequestQueue = RpcRequestQueue.newInstance();
            intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // onReleaseImpl removes exactly these four functions, so any function added here must
            // also be removed there.
            fixRpcFunctionRegistrar.addFunction(GET_ANYNODEAD_SSH_CONFIG_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(SET_ANYNODEAD_SSH_CONFIG_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_ANYNODEAD_SSH_STATE_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(SET_ANYNODEAD_SSH_STATE_FUNCTION, intRequestQueue);
            fixUserManagement = References.retain(userManagement);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        @Override
        protected void onReleaseImpl() {
            fixRpcFunctionRegistrar.removeFunction(GET_ANYNODEAD_SSH_CONFIG_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(SET_ANYNODEAD_SSH_CONFIG_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(GET_ANYNODEAD_SSH_STATE_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(SET_ANYNODEAD_SSH_STATE_FUNCTION);
            // The task's alert is taken off the queue before the queue is cleaned up, so the
            // released queue cannot wake a task being torn down.
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(intRequestQueue);
            References.cleanup(intPendingOperations);
        }

        @Override
        protected void startImpl() {
            // From here on, a request arriving in the queue alerts the task, which then calls
            // runImpl.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            for (;;) {
                // An empty result means the queue is drained and ends the loop; the finally below
                // still cleans up that empty optional.
                final PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if(!request.isPresent()) {
                        break;
                    }

                    // Anchors the request's trace under this task's stream before any handler
                    // writes to it.
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    if (request.get().getFunction().equals(GET_ANYNODEAD_SSH_CONFIG_FUNCTION)) {
                        processGetAnynodeadSshConfig(request.get());
                    } else if (request.get().getFunction().equals(SET_ANYNODEAD_SSH_CONFIG_FUNCTION)) {
                        processSetAnynodeadSshConfig(request.get());
                    } else if (request.get().getFunction().equals(GET_ANYNODEAD_SSH_STATE_FUNCTION)) {
                        processGetAnynodeadSshState(request.get());
                    } else if (request.get().getFunction().equals(SET_ANYNODEAD_SSH_STATE_FUNCTION)) {
                        processSetAnynodeadSshState(request.get());
                    } else {
                        // Reached only for a function other than the four registered ones; the
                        // request is still answered, with an internal server error, so it is never
                        // left open.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",
                                request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    References.cleanup(request);
                }
            }
            // The alert is added again once the queue is empty, as in startImpl, so that requests
            // arriving after this run wake the task again.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
            // Runs after the queue loop so that setters queued in this run are checked too; runs
            // are also triggered when a pending future ends, because each SshPendingOperation
            // registers the task's signalable.
            intPendingOperations.processAll();
        }

        private void processGetAnynodeadSshConfig(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            // The lookup may come back empty; the optional itself is passed to
            // User.getPermissions, and the finally cleans it up on both the permitted and the
            // rejected path.
            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);
                // Both privileges are required: lacking either one answers with a no-permission
                // error and returns before the session is refreshed or the backend is touched.
                if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                    isTrs.appendFmtNotable(
                            getClass(),
                            "processGetAnynodeadSshConfig",
                            "User has no permission to get the SSH configuration. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                            "No permission to get the SSH configuration."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // The session is refreshed only for requests that passed the permission check.
            request.sessionOrCreateSession().refresh();

            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();

            try {
                // When the backend has no configuration, the request is completed without a
                // payload instead of with an error.
                final PbOptional<AnaAdminSshConfig> config = backend.anynodeadBackend().getSshConfig();

                if (config.isPresent()) {
                    // The response store holds a single entry, the configuration's own store under
                    // the key "config".
                    final PbStore.Builder responseBuilder = PbStore.Builder.newInstance(1);
                    responseBuilder.setStore("config", config.get().store());

                    request.complete(responseBuilder.build());
                } else {
                    request.complete();
                }
            } finally {
                References.cleanup(backend);
            }
        }

        private void processSetAnynodeadSshConfig(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);
                if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                    isTrs.appendFmtNotable(
                            getClass(),
                            "processSetAnynodeadSshConfig",
                            "User has no permission to set the SSH configuration. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                            "No permission to set the SSH configuration."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            // The payload is restored before the backend is fetched, so a malformed payload fails
            // before a backend reference is taken.
            final AnaAdminSshConfig config = AnaAdminSshConfig.restore(request.getPayload());

            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();

            try {

                // setSshConfig returns a future, and this request is not answered here; the
                // pending operation retains the request and answers it once the future ends.
                final SshPendingOperation pendingOperation
                        = new SshPendingOperation(this, request,
                                                  backend.anynodeadBackend().setSshConfig(config),
                                                  "Setting SSH configuration");
                try {
                    intPendingOperations.add(pendingOperation);
                } finally {
                    // Only this method's reference is dropped; the operation stays reachable
                    // through the pending list until its process() reports it done.
                    References.cleanup(pendingOperation);
                }
            } finally {
                References.cleanup(backend);
            }
        }

        private void processGetAnynodeadSshState(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);
                if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                    isTrs.appendFmtNotable(
                            getClass(),
                            "processGetAnynodeadSshState",
                            "User has no permission to get the SSH state. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                            "No permission to get the SSH state."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();

            try {
                final PbOptional<PbFlagSet<AnaAdminServiceState>> state = backend.anynodeadBackend().getSshState();

                if (state.isPresent()) {
                    final PbStore.Builder responseBuilder = PbStore.Builder.newInstance(1);
                    // The flag set is stored as a single value under the key "state", the same key
                    // that processSetAnynodeadSshState reads.
                    responseBuilder.setValue("state", state.get());

                    request.complete(responseBuilder.build());
                } else {
                    request.complete();
                }
            } finally {
                References.cleanup(backend);
            }
        }

        private void processSetAnynodeadSshState(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);
                if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                    isTrs.appendFmtNotable(
                            getClass(),
                            "processSetAnynodeadSshState",
                            "User has no permission to set the SSH state. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                            "No permission to set the SSH state."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            // The flag set is parsed from the payload's "state" value against all
            // AnaAdminServiceState values; an empty result is answered with a bad request before
            // any backend call.
            final PbOptional<PbFlagSet<AnaAdminServiceState>> state = PbFlagSet.parseOptional(
                    request.getPayload().getValue("state"),
                    AnaAdminServiceState.values(),
                    AnaAdminServiceState.class);
            if (!state.isPresent()) {
                isTrs.setNotable();
                isTrs.append(getClass(), "processSetAnynodeadSshState", "State parameter not found.");
                request.completeWithBadRequest();
                return;
            }

            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();

            try {

                final SshPendingOperation pendingOperation
                        = new SshPendingOperation(this, request,
                                                  backend.anynodeadBackend().setSshState(state.get()),
                                                  "Setting SSH state");
                try {
                    intPendingOperations.add(pendingOperation);
                } finally {
                    References.cleanup(pendingOperation);
                }
            } finally {
                References.cleanup(backend);
            }
        }

        /**
         * Bridges one backend future to one RPC request: process() is called by the pending list
         * on each task run, and the request is answered with success, a failure reason, or an
         * abort on release.
         */
        private static final class SshPendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SshPendingOperation.class);

            /**
             * The operation has its own trace stream, anchored under the creating task's parent
             * anchor factory in the constructor.
             */
            private final TraceStream isTrs = Trace.newStream(SshPendingOperation.class);

            private final Imp fixImp;

            private final RpcRequest fixRequest;

            private final PbFutureResult<PbOptional<Void>, AnynodeadBackendException> fixResult;

            private final String fixOperationStr;

            private SshPendingOperation(
                    final Imp imp, final RpcRequest request,
                    final PbFutureResult<PbOptional<Void>, AnynodeadBackendException> result,
                    final String operationStr
                    ) {
                super(SORT);

                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(result, "result");
                PbArguments.checkNotNull(operationStr, "operationStr");

                fixImp = imp;
                fixImp.isTrs.parentAnchorFactory().createAndComplete(isTrs);
                fixRequest = References.retain(request);
                fixResult = result;
                fixOperationStr = operationStr;

                // Lets the end of the future wake the Imp task so process() gets called; onRelease
                // removes the same signalable.
                fixResult.addEndSignalable(fixImp.isTask.asSignalable());
            }

            @Override
            public boolean process() {
                if(!fixResult.isEnd()) {
                    return false;
                }
                try {
                    // Only the exception is of interest here: for operationStr "Setting SSH
                    // state", a backend failure answers "Setting SSH state failed." and logs the
                    // exception to the trace.
                    fixResult.get();
                } catch (AnynodeadBackendException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "process", fixOperationStr + " failed.", e, false);
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(fixOperationStr + " failed."));
                    return true;
                }

                isTrs.append(getClass(), "process", fixOperationStr + " successful.");

                fixRequest.complete();
                return true;
            }

            @Override
            protected void onRelease() {
                fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
                // If the operation is released before process() answered, for example when Imp
                // cleans up the pending list, the caller still gets an answer: "<operation>
                // aborted."
                if (!fixRequest.isCompleted()) {
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(fixOperationStr + " aborted."));
                }
                References.cleanup(fixRequest);
                References.cleanup(isTrs);
            }
        }
    }
}
