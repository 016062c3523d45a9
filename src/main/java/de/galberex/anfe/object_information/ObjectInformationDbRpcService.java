/*
 * Exposes three RPC functions for the object information database, all registered on one shared
 * request queue. The task drains that queue in runImpl and dispatches each request by its
 * function. Each handler looks up the initiating user and checks permissions before acting. Get
 * and refresh need user interface access, while apply also needs read-write configuration mode.
 * After the check, each handler works on the services of whichever backend is selected at that
 * moment: get returns the serialized database value, refresh triggers a refresh, and apply starts
 * an application. Release unregisters the functions and frees every retained reference.
 */
package de.galberex.anfe.object_information;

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
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;
import java.util.Map;

public final class ObjectInformationDbRpcService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ObjectInformationDbRpcService.class);

    /**
     * Pairs each of the three functions with the default PbDuration setting.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    private static final RpcFunction GET_OBJECT_INFORMATION_DB_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_OBJECT_INFORMATION_DB");
    private static final RpcFunction REFRESH_OBJECT_INFORMATION_DB_FUNCTION = RpcFunction.newInstance("ANYNODEFE_REFRESH_OBJECT_INFORMATION_DB");
    private static final RpcFunction APPLY_OBJECT_INFORMATION_DB_FUNCTION = RpcFunction.newInstance("ANYNODEFE_APPLY_OBJECT_INFORMATION_DB");

    static {
        // Built in a mutable map and then copied into an immutable one, so the published map
        // cannot be changed.
        Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(GET_OBJECT_INFORMATION_DB_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(REFRESH_OBJECT_INFORMATION_DB_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(APPLY_OBJECT_INFORMATION_DB_FUNCTION, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    private ObjectInformationDbRpcService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Builds the Imp and wraps it, dropping the construction reference in finally whether or not
     * wrapping succeeds.
     */
    public static ObjectInformationDbRpcService newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory
    ) {
        Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
        try {
            return new ObjectInformationDbRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * One queue serves all three functions. Imp owns it and releases it in onReleaseImpl.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

        private Imp(
                RpcFunctionRegistrar rpcFunctionRegistrar,
                UserManagement userManagement,
                BackendSelectionService backendSelectionService,
                TraceAnchorFactory anchorFactory
        ) {
            super(SORT, ObjectInformationDbRpcService.class, anchorFactory);
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // Functions are registered in the constructor, so requests arriving before startImpl
            // wait in the queue until the task is alerted.
            fixRpcFunctionRegistrar.addFunction(GET_OBJECT_INFORMATION_DB_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(REFRESH_OBJECT_INFORMATION_DB_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(APPLY_OBJECT_INFORMATION_DB_FUNCTION, intRequestQueue);
            fixUserManagement = References.retain(userManagement);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        @Override
        protected void startImpl() {
            // Asks the queue to alert the task when a request can be polled; this is what makes
            // runImpl run.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            final String trsMethod = "runImpl";

            // Drains every queued request in one run and stops at the first empty poll.
            while (true) {
                PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        break;
                    }

                    // Attaches the request's trace anchor to this task's trace before dispatching.
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    if (request.get().getFunction().equals(GET_OBJECT_INFORMATION_DB_FUNCTION)) {
                        processGetObjectInformationDb(request.get());
                    } else if (request.get().getFunction().equals(REFRESH_OBJECT_INFORMATION_DB_FUNCTION)) {
                        processRefreshObjectInformationDb(request.get());
                    } else if (request.get().getFunction().equals(APPLY_OBJECT_INFORMATION_DB_FUNCTION)) {
                        processApplyObjectInformationDb(request.get());
                    } else {
                        // Reached only if the queue yields a function other than the three
                        // registered ones. The request still gets a completion, as an internal
                        // server error.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), trsMethod, "Unexpected request: %s", request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    // Runs for the empty poll as well, and also when a handler throws.
                    References.cleanup(request);
                }
            }

            // Re-arming after the drain lets the next queued request start another run.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleaseImpl() {
            // The functions are removed before the queue alert and the references are released, so
            // no further requests are routed to this queue.
            fixRpcFunctionRegistrar.removeFunction(GET_OBJECT_INFORMATION_DB_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(REFRESH_OBJECT_INFORMATION_DB_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(APPLY_OBJECT_INFORMATION_DB_FUNCTION);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(intRequestQueue);
        }

        /**
         * Permission is checked before the backend is touched. The looked-up user is released in
         * finally, including on the early no-permission return.
         */
        private void processGetObjectInformationDb(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            final String trsMethod = "processGetObjectInformationDb";

            // check user permissions to fetch object information database

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                final Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                    isTrs.appendFmtNotable(getClass(), trsMethod, "User has no permission to get object information database. User: %s", User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get object information database."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // fetch object information database

            final ObjectInformationDbWithLoadInformation result;
            // The backend is fetched for each request, so a change of backend selection takes
            // effect with the next request. It is released as soon as the value has been read.
            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                result = backend.objectInformationDbService().getValue();
            } finally {
                References.cleanup(backend);
            }

            // return response

            request.complete(result.store(PbStoreOptions.SERIALIZATION_INSTANCE));
        }

        private void processRefreshObjectInformationDb(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            final String trsMethod = "processRefreshObjectInformationDb";

            // check user permissions to refresh object information database

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                final Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                    isTrs.appendFmtNotable(getClass(), trsMethod, "User has no permission to refresh object information database. User: %s", User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to refresh object information database."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // prolong session

            request.sessionOrCreateSession().refresh();

            // refresh object information database

            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                backend.objectInformationDbService().refresh();
            } finally {
                References.cleanup(backend);
            }

            // Completes without a payload once the backend's refresh call has returned.
            request.complete();
        }

        private void processApplyObjectInformationDb(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            final String trsMethod = "processApplyObjectInformationDb";

            // check user permissions to apply object information database

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                final Permissions permissions = User.getPermissions(user);
                // Both conditions must hold. For example, a user with user interface access but
                // without read-write configuration mode gets the no-permission error, and the
                // backend is not touched.
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
                    isTrs.appendFmtNotable(getClass(), trsMethod, "User has no permission to apply object information database. User: %s", User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to apply object information database."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // prolong session

            request.sessionOrCreateSession().refresh();

            // apply object information database

            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                backend.objectInformationDbApplicationService().applyObjectInformationDb(PbOptional.empty());
            } finally {
                References.cleanup(backend);
            }

            // Completes without a payload once the apply call has returned.
            request.complete();
        }
    }
}
