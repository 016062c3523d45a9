/*
 * Exposes one RPC function that starts migration 20220419 on the currently selected backend and
 * answers the request once the backend finishes. Imp registers the function with an RPC request
 * queue when it is constructed, but the queue only wakes its task for queued requests after
 * startImpl. Each run drains the queue, checks the caller's permissions and the boolean ignore
 * parameter, and wraps each accepted request in a MigrationOperation held in a pending list. When
 * the backend's future result ends it wakes the same task, and processAll then lets each finished
 * operation answer its request with success or an error.
 */
package de.galberex.anfe.planned_migrations.migration20220419;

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
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;
import java.util.Map;

public final class Migration20220419RpcService extends SyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20220419RpcService.class);

    /**
     * Built in the static block below; it maps each offered RPC function to its duration setting,
     * here only the start function with the default.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    private static final RpcFunction MIGRATION_20220419_START_FUNCTION;

    public static Migration20220419RpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement, BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory) {
        // The finally block releases this method's reference to imp after it is handed to the
        // service, also when construction throws.
        final Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);

        try {
            return new Migration20220419RpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private Migration20220419RpcService(Imp imp) {
        super(SORT, imp);
    }

    static final class Imp extends SyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
    
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;
    
        /**
         * Receives the requests for the start function, which is registered against this queue in
         * the constructor.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds migrations started by this service that still wait for the backend result; it is
         * processed at the end of every run.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
            super(SORT, Migration20220419RpcService.class, anchorFactory);

            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // Requests can arrive from here on, but they stay queued until startImpl attaches the
            // task's alertable.
            fixRpcFunctionRegistrar.addFunction(MIGRATION_20220419_START_FUNCTION, intRequestQueue);
            
            fixUserManagement = References.retain(userManagement);

            fixBackendSelectionService = References.retain(backendSelectionService);

        }

        @Override
        protected void onReleaseImpl() {
            // Removes the function before the queue is released, so no new requests are routed to
            // it.
            fixRpcFunctionRegistrar.removeFunction(MIGRATION_20220419_START_FUNCTION);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendSelectionService);

            References.cleanup(intRequestQueue);
            References.cleanup(intPendingOperations);
        }

        @Override
        protected void startImpl() {
            // Makes the task run when the queue has a request to poll.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            while (true) {
                // Takes one request at a time until the queue is empty; the finally block releases
                // every polled optional, including the empty one that ends the loop.
                PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        break;
                    }
    
                    // Ties the request's trace to this task's trace before the request is handled.
                    request.get().completeAnchor(isTrs.childAnchorFactory());
    
                    if (request.get().getFunction().equals(MIGRATION_20220419_START_FUNCTION)) {
                        processMigration20220419Start(request.get());
                    } else {
                        isTrs.setNotable();
                        isTrs.appendFmt(
                            getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                        // Only the start function is registered here, so any other function is
                        // logged and answered with an internal server error.
                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    References.cleanup(request);
                }
            }

            // Re-arms the wakeup after draining, so a request queued from now on runs the task
            // again.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
            // A backend result that ends also wakes this task, so this call is where operations
            // with an ended result answer their requests.
            intPendingOperations.processAll();
        }

        private void processMigration20220419Start(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            // The lookup may return empty; getPermissions gets the optional as is, and the
            // reference is released in the finally block on every path.
            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                final Permissions permissions = User.getPermissions(user);

                // Both access to the user interface and read-write access to configuration mode
                // are required; lacking either ends the request with a no-permission error.
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
                    isTrs.appendFmtNotable(getClass(), "processMigration20220419Start",
                            "User has no permission to start migration 20220419. User: %s", User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                            "No permission to update network peer whitelists."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // Refreshes the caller's session, creating one if needed, once the permission check
            // has passed.
            request.sessionOrCreateSession().refresh();

            // The ignore field is required; a request without a boolean ignore value gets a bad
            // request answer and no migration is started.
            final PbOptional<Boolean> ignore = request.getPayload().getValueBool("ignore");

            if (!ignore.isPresent()) {
                isTrs.appendNotable(Imp.this.getClass(), "processMigration20220419Start", "ignore paratemer not found.");
                request.completeWithBadRequest();
                return;
            }

            // Constructing the operation already starts the migration on the backend.
            final MigrationOperation pendingOperation = new MigrationOperation(Imp.this, request, ignore.get());

            try {
                intPendingOperations.add(pendingOperation);
            } finally {
                // Releases the local reference after the add, whether or not the add throws.
                References.cleanup(pendingOperation);
            }
        }

        private static final class MigrationOperation extends BaseReferenceCountedObject implements
                ReferenceCountedPendingOperation {
            public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MigrationOperation.class);
    
            /**
             * Each operation has its own trace stream, anchored under the service trace and
             * released in onRelease.
             */
            private final TraceStream isTrs = Trace.newStream(MigrationOperation.class);
    
            private final Imp fixImp;
            private final RpcRequest fixRequest;
            private final PbFutureResult<PbVoid, PbException> fixFutureResult;

            public MigrationOperation(Imp imp, RpcRequest request, boolean ignore) {
                super(SORT);

                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");

                // Not retained; the operation refers back to the Imp that owns the pending list.
                fixImp = imp;

                fixImp.isTrs.parentAnchorFactory().createAndComplete(isTrs);
                isTrs.append(getClass(), "", "Ignore: " + ignore);

                fixRequest = References.retain(request);

                // The backend is chosen once, when the operation is created, and its reference is
                // dropped right after the call starts; only the future result is kept.
                Backend<?, ?> backend = fixImp.fixBackendSelectionService.getBackend();

                try {
                    fixFutureResult = backend.migration20220419Service().startMigration(
                            PbOptional.empty(), ignore);
                } finally {
                    References.cleanup(backend);
                }

                // Wakes the service task when the result ends, which leads to process being called
                // through processAll.
                fixFutureResult.addEndSignalable(fixImp.isTask.asSignalable());
            }
    
            @Override
            public boolean process() {
                // Returning false keeps the operation pending, while true means the request has
                // been answered.
                if (!fixFutureResult.isEnd()) {
                    return false;
                } 

                try {
                    fixFutureResult.get();
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), "process", "Error on migration 20220419.", e);
                    fixRequest.completeWithError(
                        AnynodefeReasonRpcException.newInstance("Objects couldn't be adjusted. Try again later."));
                    return true;
                }
                
                isTrs.append(getClass(), "process", "Migration 20220419 successful.");
                fixRequest.complete();

                return true;
            }

            @Override
            protected void onRelease() {
                isTrs.append(getClass(), "onRelease", "Release");
    
                fixFutureResult.removeEndSignalable(fixImp.isTask.asSignalable());
    
                // If the operation is released before it answered, the caller still gets an error
                // answer instead of none.
                if (!fixRequest.isCompleted()) {
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(
                            "Objects could not be adjusted. Try again later."));
                }

                References.cleanup(fixRequest);
                References.cleanup(isTrs);
            }
        }
    }

    static {
        final Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

        MIGRATION_20220419_START_FUNCTION = RpcFunction.newInstance("ANYNODEFE_MIGRATION_20220419_START");

        rpcFunctionsBuilder.put(MIGRATION_20220419_START_FUNCTION, PbDefaultable.getDefault());

        // The public map is an immutable copy, so callers cannot change the registered functions.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }
}
