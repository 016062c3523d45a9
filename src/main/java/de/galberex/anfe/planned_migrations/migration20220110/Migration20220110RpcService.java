/*
 * Serves the RPC function ANYNODEFE_MIGRATION_20220110_START, which lets a permitted user start
 * the 20220110 migration on the currently selected backend. The public class only wraps Imp,
 * starting it on construction and halting and releasing it when released. Imp routes the
 * function's requests into its own queue, and its task drains that queue while holding isMonitor.
 * For each request it checks permissions, reads the "migrateObjects" and "ignoreObjects" name
 * sets, and adds a MigrationOperation to the pending list. Each operation starts the backend
 * migration and signals the task when the migration ends. Every task run finishes by processing
 * the pending list, which answers each request whose migration has ended with success or an error.
 */
package de.galberex.anfe.planned_migrations.migration20220110;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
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
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

import java.util.HashMap;

/**
 * All state and work live in Imp, and this object's monitor only guards completeAnchor against use
 * after release.
 */
public final class Migration20220110RpcService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20220110RpcService.class);

    /**
     * Immutable one-entry map that pairs the start function with the default duration setting,
     * published so callers can see which functions this service handles.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    private static final RpcFunction MIGRATION_20220110_START_FUNCTION;
    static {
        MIGRATION_20220110_START_FUNCTION = RpcFunction.newInstance("ANYNODEFE_MIGRATION_20220110_START");

        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(MIGRATION_20220110_START_FUNCTION, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    public static Migration20220110RpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                          UserManagement userManagement,
                                                          BackendSelectionService backendSelectionService,
                                                          TraceAnchorFactory anchorFactory) {
        return new Migration20220110RpcService(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
    }

    private final Migration20220110RpcService.Imp imp;

    private Migration20220110RpcService(RpcFunctionRegistrar rpcFunctionRegistrar,
                                        UserManagement userManagement,
                                        BackendSelectionService backendSelectionService,
                                        TraceAnchorFactory anchorFactory) {
        super(SORT);
        // start is called only after the Imp constructor returns, so the task is bound and the
        // queue alert is added only once every field is set.
        imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
        imp.start();
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    @Override
    protected void onRelease() {
        // Halts the task before releasing Imp, so no task run can start on an Imp that is being
        // torn down.
        imp.halt();
        References.cleanup(imp);
    }

    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20220110RpcService.Imp.class);

        /**
         * The stream is named after the outer class and is anchored both in the constructor and
         * again through completeAnchor.
         */
        private final TraceStream isTrs = Trace.newStream(Migration20220110RpcService.class);
        private final Task isTask;

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;

        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
                    UserManagement userManagement,
                    BackendSelectionService backendSelectionService,
                    TraceAnchorFactory anchorFactory) {
            super(SORT);

            // The task is created here but bound to this Imp only in start.
            isTask = Task.newInstance(new Migration20220110RpcService.Imp.TaskFunc());

            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            anchorFactory.createAndComplete(isTrs);

            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // From here on, requests for the start function go into intRequestQueue. The registrar
            // is retained first, so it stays valid until onRelease removes the function.
            fixRpcFunctionRegistrar.addFunction(Migration20220110RpcService.MIGRATION_20220110_START_FUNCTION, intRequestQueue);
            fixUserManagement = References.retain(userManagement);
            fixBackendSelectionService = References.retain(backendSelectionService);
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
                // Only halts the task; references are released later in onRelease.
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                // Unregisters the function first, so no new requests reach the queue, and unhooks
                // the task from the queue before releasing the retained references and the trace
                // stream.
                fixRpcFunctionRegistrar.removeFunction(Migration20220110RpcService.MIGRATION_20220110_START_FUNCTION);
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(intRequestQueue);
                References.cleanup(intPendingOperations);
                References.cleanup(isTrs);
            }
        }

        private void start() {
            // Binds the task to this Imp and asks the queue to alert the task once a request can
            // be polled.
            isTask.setClosure(this);
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                // Runs entirely under isMonitor, so request handling, pending-operation processing
                // and release are serialized.
                synchronized (isMonitor) {
                    checkReleased();

                    // Drains every queued request in one run and stops at the first empty poll.
                    // The finally block releases each polled optional, the empty one included.
                    for (;;) {
                        PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try {
                            if (!request.isPresent()) {
                                break;
                            }

                            // Anchors the request's trace under this service's stream before it is
                            // handled.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            if (request.get().getFunction().equals(Migration20220110RpcService.MIGRATION_20220110_START_FUNCTION)) {
                                processMigration20220110Start(request.get());
                            } else {
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                                // Any other function is logged as notable and answered with an
                                // internal server error, so the caller is not left waiting.
                                request.get().completeWithInternalServerError();
                            }
                        } finally {
                            References.cleanup(request);
                        }
                    }

                    // The alert is added again after the queue is drained, so a request arriving
                    // later wakes the task for another run.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                    // This is also how migration results are delivered: a future that ends signals
                    // the task, and this call lets each operation whose future has ended complete
                    // its request.
                    intPendingOperations.processAll();
                }
            }

            private void processMigration20220110Start(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                // The lookup may be absent, and getPermissions is given the optional as it is.
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    {
                        Permissions permissions = User.getPermissions(user);
                        // Both conditions are required: ACCESS to the user interface and
                        // READ_WRITE_ACCESS to configuration mode. Lacking either one answers with
                        // a no-permission error and starts nothing.
                        if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "processMigration20220110Start", "User has no permission to start migration 20220110. User: %s", User.getDisplayNameTrs(user));
                            request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to update network peer whitelists."));
                            return;
                        }
                    }
                } finally {
                    // Releases the looked-up user in every case, including the early return on a
                    // denied permission.
                    References.cleanup(user);
                }

                // The session is refreshed only for users who passed the permission check.
                request.sessionOrCreateSession().refresh();

                // Both name sets must be in the payload. If either is missing, the request is
                // answered as a bad request before any backend call is made.
                PbOptional<PbStore> networkPeerWhitelistToUpdateStore = request.getPayload().getStore("migrateObjects");
                if (!networkPeerWhitelistToUpdateStore.isPresent()) {
                    isTrs.appendNotable(getClass(), "processMigration20220110Start", "migrateObjects paratemer not found.");
                    request.completeWithBadRequest();
                    return;
                }

                PbOptional<PbStore> networkPeerWhitelistToIgnoreStore = request.getPayload().getStore("ignoreObjects");
                if (!networkPeerWhitelistToIgnoreStore.isPresent()) {
                    isTrs.appendNotable(getClass(), "processMigration20220110Start", "ignoreObjects paratemer not found.");
                    request.completeWithBadRequest();
                    return;
                }

                CsObjectRecordNameSet networkPeerWhitelistToUpdate = CsObjectRecordNameSet.restore(networkPeerWhitelistToUpdateStore.get());
                CsObjectRecordNameSet networkPeerWhitelistToIgnore = CsObjectRecordNameSet.restore(networkPeerWhitelistToIgnoreStore.get());

                // The constructor already starts the backend migration, so the backend call
                // happens here, inside the task run.
                Migration20220110RpcService.Imp.MigrationOperation pendingOperation = new Migration20220110RpcService.Imp.MigrationOperation(Migration20220110RpcService.Imp.this,
                                                                                                                                               request,
                                                                                                                                               networkPeerWhitelistToUpdate,
                                                                                                                                               networkPeerWhitelistToIgnore);
                try {
                    intPendingOperations.add(pendingOperation);
                } finally {
                    // The local reference is released once the operation has been handed to the
                    // pending list.
                    References.cleanup(pendingOperation);
                }
            }
        }

        /**
         * Pairs one start request with the backend's future result and answers the request when
         * that future ends or when the operation is released.
         */
        private static final class MigrationOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20220110RpcService.Imp.MigrationOperation.class);

            private final TraceStream isTrs = Trace.newStream(Migration20220110RpcService.Imp.MigrationOperation.class);

            private final Imp fixImp;
            private final RpcRequest fixRequest;
            private final PbFutureResult<PbVoid, PbException> fixFutureResult;

            public MigrationOperation(Imp imp, RpcRequest request, CsObjectRecordNameSet networkPeerWhitelistToUpdate, CsObjectRecordNameSet networkPeerWhitelistToIgnore) {
                super(SORT);

                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(networkPeerWhitelistToUpdate, "networkPeerWhitelistToUpdate");
                PbArguments.checkNotNull(networkPeerWhitelistToIgnore, "networkPeerWhitelistToIgnore");

                fixImp = imp;
                // Anchors this operation's trace under the same parent that the service stream
                // uses.
                fixImp.isTrs.parentAnchorFactory().createAndComplete(isTrs);

                isTrs.appendFmt(getClass(), "", "Update %d objects.", networkPeerWhitelistToUpdate.size());
                isTrs.appendFmt(getClass(), "", "Ignore %d objects.", networkPeerWhitelistToIgnore.size());

                fixRequest = References.retain(request);

                // The backend is held only for the startMigration call and released right after,
                // while the returned future is kept.
                Backend<?,?> backend = fixImp.fixBackendSelectionService.getBackend();
                try {
                    fixFutureResult = backend.migration20220110Service().startMigration(networkPeerWhitelistToUpdate, networkPeerWhitelistToIgnore);
                } finally {
                    References.cleanup(backend);
                }

                // When the future ends it signals the service task, whose next run calls
                // processAll and so this process method.
                fixFutureResult.addEndSignalable(fixImp.isTask.asSignalable());
            }

            @Override
            public boolean process() {
                // Returns false while the migration is still running and true once the request has
                // been answered, whether with success or an error.
                if (!fixFutureResult.isEnd()) {
                    return false;
                }

                try {
                    // A failed migration surfaces here as a PbException. It is logged and answered
                    // with a retry-later error, not rethrown.
                    fixFutureResult.get();
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), "process", "Error on migration 20220110.", e);
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Objects couldn't be adjusted. Try again later."));
                    return true;
                }

                isTrs.append(getClass(), "process", "Migration 20220110 successful.");

                fixRequest.complete();
                return true;
            }

            @Override
            protected void onRelease() {
                isTrs.append(getClass(), "onRelease", "Release");
                // Unhooks the task signal, then fails the request if the operation is released
                // before its future ended, so the caller always gets an answer.
                fixFutureResult.removeEndSignalable(fixImp.isTask.asSignalable());
                if (!fixRequest.isCompleted()) {
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Objects could not be adjusted. Try again later."));
                }
                References.cleanup(fixRequest);
                References.cleanup(isTrs);
            }
        }
    }
}
