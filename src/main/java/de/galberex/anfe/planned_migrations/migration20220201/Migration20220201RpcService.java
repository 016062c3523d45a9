/*
 * Exposes one RPC function that starts a backend object migration for a permitted user and answers
 * the call once the backend finishes. The outer class builds an inner Imp, starts it, and on
 * release halts and frees it. Imp registers its request queue with the registrar, and its task
 * drains that queue under the Imp monitor. For each valid request, the task hands a new
 * MigrationOperation to a pending list. Each operation starts the backend migration and has the
 * future's end signal the same task. Every task run then also calls processAll, which completes
 * the RPC for each finished migration.
 */
package de.galberex.anfe.planned_migrations.migration20220201;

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

public final class Migration20220201RpcService extends BaseReferenceCountedObject {

    //-------------------------------------------------------------------------------------------------------
    // fields
    //-------------------------------------------------------------------------------------------------------

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            Migration20220201RpcService.class);
    /**
     * The only function this service registers and accepts; the task answers requests for any
     * other function with an internal server error.
     */
    private static final RpcFunction MIGRATION_20220201_START_FUNCTION = RpcFunction.newInstance("ANYNODEFE_MIGRATION_20220201_START");
    /**
     * Pairs each registered function with a default duration; filled once in the static block
     * below and immutable afterwards.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    private final Imp imp;

    //-------------------------------------------------------------------------------------------------------
    // constants
    //-------------------------------------------------------------------------------------------------------

    static {
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(MIGRATION_20220201_START_FUNCTION, PbDefaultable.getDefault());
        // Copying into an ImmutableMap keeps callers of the public map from changing it.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    //-------------------------------------------------------------------------------------------------------
    // constructor / destructor
    //-------------------------------------------------------------------------------------------------------

    public static Migration20220201RpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                                                          BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        return new Migration20220201RpcService(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
    }

    private Migration20220201RpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                                        BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        super(SORT);
        // The Imp constructor already registers the function with the registrar; start() then
        // connects the queue to the task, so requests can reach the queue before the task is wired
        // to it.
        this.imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
        this.imp.start();
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Runs under the monitor and after checkReleased, so a trace anchor is never completed on
        // a released service.
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    // operations
    //-------------------------------------------------------------------------------------------------------

    @Override
    protected void onRelease() {
        // Halt must come before cleanup because Imp.halt calls checkReleased; releasing the
        // reference first could already have run Imp.onRelease.
        this.imp.halt();
        References.cleanup(this.imp);
    }

    //-------------------------------------------------------------------------------------------------------
    // Imp
    //-------------------------------------------------------------------------------------------------------

    static final class Imp extends BaseReferenceCountedObject {

        //-------------------------------------------------------------------------------------------------------
        // fields
        //-------------------------------------------------------------------------------------------------------

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Anchored in the constructor and again by completeAnchor; request and operation traces
         * hang below it as children.
         */
        private final TraceStream isTrs = Trace.newStream(Migration20220201RpcService.class);
        /**
         * One task serves both queued RPC requests and ended migration futures; its closure is set
         * in start().
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * The three fix fields are retained in the constructor and released in onRelease.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;

        /**
         * Receives the requests for the registered function; only the task polls it.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds started migrations until their process() reports them done.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        //-------------------------------------------------------------------------------------------------------
        // constructor / destructor
        //-------------------------------------------------------------------------------------------------------

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                    BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
            super(SORT);

            // Every argument is checked before anything is retained or registered, so a null
            // argument leaves nothing registered.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            anchorFactory.createAndComplete(this.isTrs);

            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // The registrar puts requests for this function into the queue from now on, before
            // start() links the queue to the task.
            this.fixRpcFunctionRegistrar.addFunction(MIGRATION_20220201_START_FUNCTION, this.intRequestQueue);

            this.fixUserManagement = References.retain(userManagement);

            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public void halt() {
            synchronized (this.isMonitor) {
                checkReleased();

                // Stops the task; the queue and registrar links stay until onRelease.
                this.isTask.halt();

                this.isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        //-------------------------------------------------------------------------------------------------------
        // operations
        //-------------------------------------------------------------------------------------------------------

        @Override
        protected void onRelease() {
            synchronized (this.isMonitor) {
                this.isTrs.append(getClass(), "onRelease", "Release");

                // Unregistering the function first stops new requests from arriving. Removing the
                // alertable then keeps the queue from waking the task before the queue itself is
                // released.
                this.fixRpcFunctionRegistrar.removeFunction(MIGRATION_20220201_START_FUNCTION);
                this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());

                References.cleanup(this.fixRpcFunctionRegistrar);

                References.cleanup(this.fixUserManagement);

                References.cleanup(this.fixBackendSelectionService);

                References.cleanup(this.intRequestQueue);
                // Releasing the pending list also drops its references to any unfinished
                // MigrationOperation. Each such operation then answers its request with an error
                // in its own onRelease.
                References.cleanup(this.intPendingOperations);

                References.cleanup(this.isTrs);
            }
        }

        private void start() {
            this.isTask.setClosure(this);
            // Links the queue to the task, so that a pollable queue wakes the task's run.
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                // The whole run holds the Imp monitor, so request handling, processAll and
                // onRelease never overlap.
                synchronized (Imp.this.isMonitor) {
                    checkReleased();

                    // Drains the queue until poll returns an empty optional; each request is
                    // handled fully before the next is polled.
                    while (true) {
                        PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try {
                            if (!request.isPresent()) {
                                break;
                            }
                            // Attaches the request's trace under this service's stream before any
                            // branch can complete it.
                            request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());

                            if (request.get().getFunction().equals(MIGRATION_20220201_START_FUNCTION)) {
                                processMigration20220201Start(request.get());
                            } else {
                                Imp.this.isTrs.setNotable();
                                Imp.this.isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        } finally {
                            // Releases each polled optional, empty or not, even when handling
                            // throws.
                            References.cleanup(request);
                        }
                    }
                    // The task is linked to the queue again after each drain, so later requests
                    // still wake it.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());

                    // Runs after the drain, so the same wake-up handles both new requests and
                    // migrations whose futures have ended meanwhile.
                    intPendingOperations.processAll();
                }

            }

            /**
             * Checks permission, then reads the two object sets, then queues a MigrationOperation.
             * Each failed step completes the request itself and returns.
             */
            private void processMigration20220201Start(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    Permissions permissions = User.getPermissions(user);

                    // Both rights are needed: interface access and read-write configuration mode.
                    // For example, a user with interface access but only read configuration rights
                    // is rejected.
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processMigration20220201Start", "User has no permission to start migration 20220201. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to update plain transport connection."));
                        return;
                    }
                } finally {
                    // The looked-up user is released on every path, including the early return
                    // after a refusal.
                    References.cleanup(user);
                }

                // The session is refreshed only after the permission check has passed.
                request.sessionOrCreateSession().refresh();

                // Both payload stores are required and checked in this order. A payload missing
                // both is reported as missing migrateObjects, and no migration starts.
                PbOptional<PbStore> sipRoutesPlainRouteToUpdateStore = request.getPayload().getStore("migrateObjects");
                if (!sipRoutesPlainRouteToUpdateStore.isPresent()) {
                    isTrs.appendNotable(getClass(), "processMigration20220201Start", "migrateObjects paratemer not found.");
                    request.completeWithBadRequest();
                    return;
                }
                PbOptional<PbStore> sipRoutesPlainRouteToIgnoreStore = request.getPayload().getStore("ignoreObjects");
                if (!sipRoutesPlainRouteToIgnoreStore.isPresent()) {
                    isTrs.appendNotable(getClass(), "processMigration20220201Start", "ignoreObjects paratemer not found.");
                    request.completeWithBadRequest();
                    return;
                }
                // Both sets are restored only once both stores are known to be present.
                CsObjectRecordNameSet sipRoutesPlainRouteToUpdate = CsObjectRecordNameSet.restore(sipRoutesPlainRouteToUpdateStore.get());
                CsObjectRecordNameSet sipRoutesPlainRouteToIgnore = CsObjectRecordNameSet.restore(sipRoutesPlainRouteToIgnoreStore.get());

                // Building the operation already starts the backend migration.
                MigrationOperation pendingOperation = new MigrationOperation(Imp.this, request, sipRoutesPlainRouteToUpdate, sipRoutesPlainRouteToIgnore);
                try {
                    intPendingOperations.add(pendingOperation);
                } finally {
                    // After add, the local reference is released, which leaves the pending list
                    // holding the operation.
                    References.cleanup(pendingOperation);
                }
            }
        }

        /**
         * Ties one RPC request to one backend migration future. It lives in the Imp's pending list
         * until process() returns true or the list is released.
         */
        private static final class MigrationOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

            //-------------------------------------------------------------------------------------------------------
            // fields
            //-------------------------------------------------------------------------------------------------------

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MigrationOperation.class);

            private final TraceStream isTrs = Trace.newStream(MigrationOperation.class);

            /**
             * Stored without retain; the operation lives only inside this Imp's pending list.
             */
            private final Imp fixImp;
            private final RpcRequest fixRequest;
            private final PbFutureResult<PbVoid, PbException> fixFutureResult;

            //-------------------------------------------------------------------------------------------------------
            // constructor / destructor
            //-------------------------------------------------------------------------------------------------------

            public MigrationOperation(Imp imp, RpcRequest request, CsObjectRecordNameSet sipRoutesPlainRouteToUpdate, CsObjectRecordNameSet sipRoutesPlainRouteToIgnore) {
                super(SORT);

                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(sipRoutesPlainRouteToUpdate, "sipRoutesPlainRouteToUpdate");
                PbArguments.checkNotNull(sipRoutesPlainRouteToIgnore, "sipRoutesPlainRouteToIgnore");


                this.fixImp = imp;
                // The operation's trace is anchored through the Imp stream's parent anchor
                // factory, so it sits beside the Imp trace instead of under it.
                this.fixImp.isTrs.parentAnchorFactory().createAndComplete(this.isTrs);

                this.isTrs.appendFmt(getClass(), "", "Update %d objects.", sipRoutesPlainRouteToUpdate.size());
                this.isTrs.appendFmt(getClass(), "", "Ignore %d objects.", sipRoutesPlainRouteToIgnore.size());

                // Retained so the request can still be answered after
                // processMigration20220201Start has returned and the queue's optional has been
                // released.
                this.fixRequest = References.retain(request);

                // The backend is held only while startMigration is called; the returned future is
                // kept after the backend reference is released.
                Backend<?, ?> backend = this.fixImp.fixBackendSelectionService.getBackend();
                try {
                    this.fixFutureResult = backend.migration20220201Service().startMigration(sipRoutesPlainRouteToUpdate, sipRoutesPlainRouteToIgnore);
                } finally {
                    References.cleanup(backend);
                }

                // When the future ends, the Imp task is signaled, and its run reaches processAll,
                // which calls process() here.
                this.fixFutureResult.addEndSignalable(this.fixImp.isTask.asSignalable());
            }

            //-------------------------------------------------------------------------------------------------------
            // ReferenceCountedPendingOperation
            //-------------------------------------------------------------------------------------------------------

            @Override
            public boolean process() {
                // While the migration is still running, false keeps the operation in the pending
                // list.
                if (!this.fixFutureResult.isEnd()) {
                    return false;
                }
                try {
                    // get() throws the migration's PbException on failure. The request then gets a
                    // generic reason error, and true still removes the operation.
                    this.fixFutureResult.get();
                } catch (PbException e) {
                    this.isTrs.appendExceptionNotable(getClass(), "process", "Error on migration 20220201.", e);
                    this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Objects couldn't be adjusted. Try again later."));
                    return true;
                }

                this.isTrs.append(getClass(), "process", "Migration 20220201 successful.");
                // On success the request completes with no payload.
                this.fixRequest.complete();

                return true;
            }

            //-------------------------------------------------------------------------------------------------------
            // BaseReferenceCountedObject
            //-------------------------------------------------------------------------------------------------------

            @Override
            protected void onRelease() {
                this.isTrs.append(getClass(), "onRelease", "Release");

                // Detaches the task so an ended future no longer signals it for this operation.
                this.fixFutureResult.removeEndSignalable(this.fixImp.isTask.asSignalable());

                // An operation released before its future ended has not answered its request yet,
                // so the client gets an error instead of no reply.
                if (!this.fixRequest.isCompleted()) {
                    this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Objects could not be adjusted. Try again later."));
                }
                References.cleanup(this.fixRequest);

                References.cleanup(this.isTrs);
            }
        }
    }
}
