/*
 * Serves one RPC function that returns the anynode service configuration to users allowed to read
 * it. Imp registers the function with the registrar, which puts incoming requests into its own
 * queue. Once started, the task is alerted when requests can be polled, and runImpl drains the
 * queue. Each request is checked against the user's permissions, refreshes the session, and is
 * answered with the configuration store of the currently selected backend. On release, the
 * function is unregistered and the queue is cleared before the held references are cleaned up.
 */
package de.galberex.anfe.anynode_config;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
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
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

public final class AnynodeConfigRpcService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            AnynodeConfigRpcService.class);

    /**
     * Each exposed function mapped to a default-valued duration. It is built once in the static
     * block and cannot be changed afterwards.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    private static final RpcFunction GET_ANYNODE_CONFIG_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_ANYNODE_CONFIG");

    static {
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(GET_ANYNODE_CONFIG_FUNCTION, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    public static AnynodeConfigRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
        // The local Imp reference is cleaned up in finally, including when the wrapper constructor
        // throws.
        try {
            return new AnynodeConfigRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AnynodeConfigRpcService(Imp imp) {
        super(SORT, imp);
    }

    static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;

        private final RpcRequestQueue intRequestQueue;
        private final ReferenceCountedPendingOperationList intPendingOperations;

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
            super(SORT, AnynodeConfigRpcService.class, anchorFactory);

            // Checks run before any reference is retained or the function is registered, so a null
            // argument leaves nothing behind to undo.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

            intRequestQueue = RpcRequestQueue.newInstance();
            intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // From here on, requests for this function land in intRequestQueue. They are only
            // handled after startImpl has attached the alertable.
            fixRpcFunctionRegistrar.addFunction(GET_ANYNODE_CONFIG_FUNCTION, intRequestQueue);

            fixUserManagement = References.retain(userManagement);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        @Override
        protected void onReleaseImpl() {
            // Unregistering comes first, so no new requests arrive while the queue is being
            // detached and cleared.
            fixRpcFunctionRegistrar.removeFunction(GET_ANYNODE_CONFIG_FUNCTION);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            intRequestQueue.clear();

            References.cleanup(intPendingOperations);
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(intRequestQueue);
        }

        @Override
        protected void startImpl() {
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            // Drains the queue completely. An empty poll ends the loop.
            while (true) {
                PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        break;
                    } else {
                        // Completes the request's trace anchor from this task's trace before
                        // dispatching, so the handling is traced under it.
                        request.get().completeAnchor(isTrs.childAnchorFactory());
                        if (request.get().getFunction().equals(GET_ANYNODE_CONFIG_FUNCTION)) {
                            processGetAnynodeConfig(request.get());
                        } else {
                            // Any other function gets an internal server error, and a notable
                            // trace names it.
                            isTrs.setNotable();
                            isTrs.appendFmt(this.getClass(), "runImpl", "Unexpected request: %s",
                                    new Object[] { request.get().getFunction() });

                            request.get().completeWithInternalServerError();
                        }
                    }
                } finally {
                    // Runs for every poll, including the empty result that breaks the loop.
                    References.cleanup(request);
                }
            }

            // The alertable is attached again after draining, so the next request that can be
            // polled alerts the task.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
            intPendingOperations.processAll();
        }

        private void processGetAnynodeConfig(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            // A user that is not found still goes through User.getPermissions. The finally block
            // frees the lookup on every path, including the early return.
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                // Both rights are required: ACCESS to the user interface and READ_ACCESS to
                // configuration mode. Lacking either one answers with a no-permission error.
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)) {
                    isTrs.appendFmtNotable(this.getClass(), "processGetAnynodeConfig",
                            "User has no permission to get the anynode service configuration. User: %s",
                            new Object[] { User.getDisplayNameTrs(user) });
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to get the anynode service configuration."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // Only reached after the permission check passes, so refused requests do not refresh
            // the session.
            request.sessionOrCreateSession().refresh();

            Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
                // Reads the configuration held by the currently selected backend. It can be
                // absent.
                PbOptional<AnynodeConfigSystemData> anynodeConfig = backend.anynodeConfigService().config().get();
                if (anynodeConfig.isPresent()) {
                    PbStore.Builder payload = PbStore.Builder.newInstance();
                    // The configuration goes into the reply under the key "anynodeConfig".
                    payload.setStore("anynodeConfig", anynodeConfig.get().store(false, true, true));
                    request.complete(payload.build());
                } else {
                    // With no configuration, the request is completed without a payload rather
                    // than with an error.
                    request.complete();
                }
            } finally {
                References.cleanup(backend);
            }
        }

    }

}
