/*
 * Answers two RPC functions, one that reads the host name and one that sets it, by passing each
 * request to the backend selected at the time and replying once the backend's asynchronous result
 * ends. Both functions are registered to one request queue, and a halting task drains it in
 * runImpl, which dispatches on the function. Each request that passes the permission check becomes
 * a pending operation, which starts the backend call and asks for the task to be signalled when
 * the call ends. On each run the task polls new requests first and then processes the pending
 * list, so finished calls are answered. Releasing the Imp unregisters the functions, and any
 * operation released while its request is still open answers it with service unavailable.
 */
package de.galberex.anfe.admn.hostname;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetHostnameResponseData;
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

import java.util.HashMap;
import java.util.Map;

public final class HostnameRpcService extends SyncHaltTaskTemplate {
    
    /**
     * Sort handed to the base constructor so the reference-counting base can identify instances of
     * this wrapper class.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, HostnameRpcService.class);
    
    /**
     * Public table of the functions this service serves, each with the default duration value,
     * copied into an immutable map so callers cannot change it.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    
    /**
     * runImpl dispatches by equals against these constants, so requests only reach a handler
     * through these two registered names.
     */
    private static final RpcFunction GET_HOSTNAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_HOSTNAME");
    private static final RpcFunction SET_HOSTNAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_HOSTNAME");
    
    static {
        // A plain HashMap is filled first and then copied, because the public field must be final
        // and immutable.
        final Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder =
                new HashMap<>();
        
        rpcFunctionsBuilder.put(GET_HOSTNAME_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_HOSTNAME_FUNCTION, PbDefaultable.getDefault());
        
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }
    
    /**
     * The finally drops this method's reference to imp whether or not the wrapper constructor
     * throws, which leaves the Imp's lifetime to the wrapper.
     */
    public static HostnameRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
        try {
            return new HostnameRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }
    
    private HostnameRpcService(final Imp imp) {
        super(SORT, imp);
    }
    
    /**
     * Does the actual work: it owns the queue, the pending operations and the retained
     * collaborators, and each is released in onReleaseImpl.
     */
    static final class Imp extends SyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, HostnameRpcService.Imp.class);
        
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;
        
        /**
         * One queue serves both functions, and runImpl tells requests apart by their function.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds backend calls still in flight, each tied to the request it must answer.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations =
                ReferenceCountedPendingOperationList.newInstance();
        
        private Imp(
                final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final BackendSelectionService backendSelectionService,
                final TraceAnchorFactory anchorFactory) {
            super(SORT, HostnameRpcService.class, anchorFactory);
            
            // Arguments are checked before anything is retained or registered, so a null argument
            // leaves no registration behind.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            
            // The registrar is retained before use because onReleaseImpl needs it again to remove
            // both functions.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.addFunction(GET_HOSTNAME_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(SET_HOSTNAME_FUNCTION, intRequestQueue);
            fixUserManagement = References.retain(userManagement);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }
        
        @Override
        protected void onReleaseImpl() {
            // Functions are removed first so the registrar stops routing new requests into a queue
            // that is about to be released.
            fixRpcFunctionRegistrar.removeFunction(GET_HOSTNAME_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(SET_HOSTNAME_FUNCTION);
            
            // Detaches the task so the queue no longer alerts it while it is being torn down.
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(intRequestQueue);
            // Released last; if this also releases the operations, their onRelease answers every
            // request still open with service unavailable.
            References.cleanup(intPendingOperations);
        }
        
        @Override
        protected void startImpl() {
            // Ties the queue to the task so that a request that can be polled wakes the task and
            // leads to runImpl.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }
        
        protected void runImpl() {
            // Drains every queued request in one run; the loop only ends when poll returns an
            // empty optional.
            while (true) {
                final PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        break;
                    }
                    // Links the request's trace to this task's trace stream before any handler
                    // writes to it.
                    request.get().completeAnchor(isTrs.childAnchorFactory());
                    if (request.get().getFunction().equals(GET_HOSTNAME_FUNCTION)) {
                        processGetHostname(request.get());
                    } else if (request.get().getFunction().equals(SET_HOSTNAME_FUNCTION)) {
                        processSetHostname(request.get());
                    } else {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "runImpl", "Unexpected request: %s", request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    // Runs on each iteration, including the final empty poll that breaks the loop
                    // and any exception from a handler.
                    References.cleanup(request);
                }
            }
            // Adds the alert again after draining, so the next request that can be polled wakes
            // the task again.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
            
            // Runs after the new requests have been added, so both operations created in this run
            // and older ones whose futures have ended get a chance to answer their requests.
            intPendingOperations.processAll();
        }
        
        /**
         * Requires ACCESS on both the user interface and administration permissions; for example a
         * user with administration access but no user interface access is refused with a
         * no-permission error.
         */
        private void processGetHostname(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            
            // The looked-up user is released in the finally on both the refused and the allowed
            // path, before the backend is touched.
            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                final Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                    isTrs.appendFmtNotable(
                            getClass(), "processGetHostname", "User has no permission to get hostname. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to get hostname."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }
            
            // Reached only after the permission check passes, so a refused request does not
            // refresh the session.
            request.sessionOrCreateSession().refresh();
            
            // The backend is looked up for each request so the one selected at that moment is
            // used; only its future result outlives this method.
            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                final GetHostnamePendingOperation pendingOperation =
                        new GetHostnamePendingOperation(this, request, backend.anynodeadBackend());
                try {
                    intPendingOperations.add(pendingOperation);
                } finally {
                    // Drops this method's reference once the list holds the operation.
                    References.cleanup(pendingOperation);
                }
            } finally {
                References.cleanup(backend);
            }
        }
        
        /**
         * Same permission rule and session handling as processGetHostname; it additionally
         * requires a payload value.
         */
        private void processSetHostname(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            
            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                final Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
                    isTrs.appendFmtNotable(
                            getClass(), "processSetHostname", "User has no permission to set hostname. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to set hostname."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }
            
            request.sessionOrCreateSession().refresh();
            
            // A request without a "hostname" value is answered with bad request before any backend
            // call; the value is not checked here and goes to the backend as sent.
            final PbOptional<String> hostname = request.getPayload().getValue("hostname");
            if (!hostname.isPresent()) {
                isTrs.appendNotable(getClass(), "processSetHostname", "hostname parameter not found.");
                request.completeWithBadRequest();
                return;
            }
            
            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                final SetHostnamePendingOperation pendingOperation =
                        new SetHostnamePendingOperation(this, request, backend.anynodeadBackend(), hostname.get());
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
         * Reads the host name: the backend call starts in the constructor, and process is called
         * on each task run until it reports the request answered.
         */
        private static final class GetHostnamePendingOperation extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {
            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                            GetHostnamePendingOperation.class);
            
            /**
             * Owned by this operation and released in onRelease.
             */
            private final TraceStream isTrs = Trace.newStream(GetHostnamePendingOperation.class);
            
            /**
             * Not retained; it is used only to reach the task's signalable.
             */
            private final Imp fixImp;
            private final RpcRequest fixRequest;
            private final PbFutureResult<PbOptional<AnaAdminHostname>, AnynodeadBackendException> fixResult;
            
            private GetHostnamePendingOperation(
                    final Imp imp,
                    final RpcRequest request,
                    final AnynodeadBackend anynodeadBackend) {
                super(SORT);
                
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");
                
                fixImp = imp;
                fixRequest = References.retain(request);
                // Starting the call here means it is already running by the time the operation
                // joins the pending list.
                fixResult = anynodeadBackend.getHostname();
                // The end of the future signals the task, and the task's next run processes the
                // pending list.
                fixResult.addEndSignalable(fixImp.isTask.asSignalable());
            }
            
            /**
             * Returns false while the call is running so the operation stays pending; otherwise it
             * answers with an error on a backend exception, with a one-entry store holding
             * "hostname" on a value, or with no payload on an empty result, and returns true.
             */
            public boolean process() {
                if (!fixResult.isEnd()) {
                    return false;
                }
                
                final PbOptional<AnaAdminHostname> result;
                try {
                    result = fixResult.get();
                } catch (final AnynodeadBackendException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "process", "Getting hostname failed.", e, false);
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Getting hostname failed."));
                    return true;
                }
                if (result.isPresent()) {
                    // Capacity 1 fits the single "hostname" entry.
                    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
                    storeBuilder.setValue("hostname", result.get());
                    fixRequest.complete(storeBuilder.build());
                } else {
                    fixRequest.complete();
                }
                return true;
            }
            
            @Override
            protected void onRelease() {
                // Removes the signal so a finished or abandoned call no longer wakes the task once
                // the operation is gone.
                fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
                // Answers a request left open, for example when the service is released while the
                // backend call is still running, so the caller still gets a reply.
                if (!fixRequest.isCompleted()) {
                    fixRequest.completeWithServiceUnavailable();
                }
                References.cleanup(fixRequest);
                
                References.cleanup(isTrs);
            }
        }
        
        /**
         * Sets the host name following the same pattern as the get operation, but answers with the
         * backend's response data as the payload.
         */
        private static final class SetHostnamePendingOperation extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {
            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                            SetHostnamePendingOperation.class);
            
            private final TraceStream isTrs = Trace.newStream(SetHostnamePendingOperation.class);
            
            private final Imp fixImp;
            private final RpcRequest fixRequest;
            private final PbFutureResult<AnaAdminSetHostnameResponseData, AnynodeadBackendException> fixResult;
            
            private SetHostnamePendingOperation(
                    final Imp imp,
                    final RpcRequest request,
                    final AnynodeadBackend anynodeadBackend,
                    final String hostname) {
                super(SORT);
                
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");
                PbArguments.checkNotNull(hostname, "hostname");
                
                // Records the requested host name in this operation's trace before the backend
                // call is started.
                isTrs.appendBuffer(getClass(), "", "Setting hostname...", hostname, false);
                
                fixImp = imp;
                fixRequest = References.retain(request);
                fixResult = anynodeadBackend.setHostname(hostname);
                fixResult.addEndSignalable(fixImp.isTask.asSignalable());
            }
            
            public boolean process() {
                if (!fixResult.isEnd()) {
                    return false;
                }
                
                final AnaAdminSetHostnameResponseData result;
                try {
                    result = fixResult.get();
                } catch (final AnynodeadBackendException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "process", "Setting hostname failed.", e, false);
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Setting hostname failed."));
                    return true;
                }
                // The backend's response data is passed on to the caller unchanged as a store.
                fixRequest.complete(result.store());
                return true;
            }
            
            @Override
            protected void onRelease() {
                // Same release order as the get operation: the signal is removed first, then an
                // open request is answered with service unavailable before it is released.
                fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
                if (!fixRequest.isCompleted()) {
                    fixRequest.completeWithServiceUnavailable();
                }
                References.cleanup(fixRequest);
                
                References.cleanup(isTrs);
            }
        }
    }
}
