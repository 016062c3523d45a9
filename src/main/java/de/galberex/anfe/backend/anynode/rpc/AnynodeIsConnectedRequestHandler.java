/*
 * Handles the RPC function that reports whether the selected anynode backend is connected, and
 * answers synchronously within handle. It checks the initiating user's user-interface privilege,
 * resolves the selected backend, and completes the request with an AnynodeIsConnectedResponseData
 * that holds the connected flag. Each looked-up reference is released in a finally block, so the
 * early returns for a denied user or a missing backend leak none.
 */
package de.galberex.anfe.backend.anynode.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

public final class AnynodeIsConnectedRequestHandler extends AnynodefeRpcBackendRequestHandler {

    /*
     * Sort
     */

    /**
     * The sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeIsConnectedRequestHandler.class);

    /*
     * Function
     */

    /**
     * The function.
     */
    public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_IS_CONNECTED");

    /*
     * Factory
     */

    /**
     * Creates a new instance.
     *
     * @param userManagement         The user management.
     * @param backendsService        The backends service.
     * @param backendSelectionService The backend selection service.
     * @return The new instance.
     */
    public static AnynodeIsConnectedRequestHandler newInstance(final UserManagement userManagement, final BackendsService backendsService, final BackendSelectionService backendSelectionService) {
        return new AnynodeIsConnectedRequestHandler(userManagement, backendsService, backendSelectionService);
    }

    /*
     * Class
     */

    /**
     * Creates a new instance.
     *
     * @param userManagement         The user management.
     * @param backendsService        The backends service.
     * @param backendSelectionService The backend selection service.
     */
    private AnynodeIsConnectedRequestHandler(final UserManagement userManagement, final BackendsService backendsService, final BackendSelectionService backendSelectionService) {
        super(SORT, userManagement, backendsService, backendSelectionService);
    }

    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(final RpcRequest request) {
        PbArguments.checkNotNull(request, "request");
        final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
            // The check passes only when the user-interface privilege is exactly ACCESS; any other
            // value ends the request with a no-permission error, and the user's display name is
            // traced.
            if (User.getPermissions(user).getUserInterface() != AccessPrivilege.ACCESS) {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(getClass(), "handle", "User has no permission to get the connected state. User: %s", User.getDisplayNameTrs(user));
                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the connected state."));
                return;
            }
        } finally {
            // Released on both the denied and the allowed path.
            References.cleanup(user);
        }
        // The backend is looked up only after the permission check, so a denied user never
        // triggers the lookup; an empty result is answered with conflict.
        final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
        try {
            if (!backend.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(getClass(), "handle", "No backend selected.");
                request.completeWithConflict();
                return;
            }
            final AnynodeBackend anynodeBackend = backend.get().getAnynodeBackend();
            try {
                // isConnected is read once and sent at once, so the response reflects the state at
                // that moment; the flag is stored under the connected field of the response store.
                request.complete(AnynodeIsConnectedResponseData.Builder.newInstance().setConnected(anynodeBackend.isConnected()).store());
            } finally {
                // The anynode backend reference is released after the response is built and before
                // the outer backend reference.
                References.cleanup(anynodeBackend);
            }
        } finally {
            References.cleanup(backend);
        }
    }
}
