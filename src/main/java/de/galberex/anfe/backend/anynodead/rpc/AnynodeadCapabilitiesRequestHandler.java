/*
 * Serves the RPC function "ANYNODEAD_CAPABILITIES". It first checks the initiating user's
 * permissions and completes the request with a permission error when they fall short. It then
 * resolves the currently selected backend and completes with a conflict when none is found.
 * Otherwise it completes with the anynodead backend's capabilities, serialized as
 * AnynodeadCapabilitiesResponseData. Every reference-counted object it obtains is released in a
 * finally block, in the reverse of the order it was acquired.
 */
package de.galberex.anfe.backend.anynodead.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

public final class AnynodeadCapabilitiesRequestHandler extends AnynodefeRpcBackendRequestHandler {

    /**
     * Passed to the superclass constructor together with the three services.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
        AnynodeadCapabilitiesRequestHandler.class);

    public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEAD_CAPABILITIES");

    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    public static AnynodeadCapabilitiesRequestHandler newInstance(final UserManagement userManagement,
        final BackendsService backendsService,
        final BackendSelectionService backendSelectionService) {
        return new AnynodeadCapabilitiesRequestHandler(userManagement, backendsService, backendSelectionService);
    }

    private AnynodeadCapabilitiesRequestHandler(final UserManagement userManagement,
        final BackendsService backendsService,
        final BackendSelectionService backendSelectionService) {
        super(SORT, userManagement, backendsService, backendSelectionService);
    }

    @Override
    public void handle(final RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        // The lookup result may be an empty optional. The finally below releases it whether the
        // check passes, rejects, or throws, so no user reference is held during the backend work.
        PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
        try {
            Permissions permissions = User.getPermissions(user);
            // Both privileges must be ACCESS. For example, a user with administration ACCESS but
            // any other user-interface value is still refused.
            if ((permissions.getUserInterface() != AccessPrivilege.ACCESS)
                    || (permissions.getAdministration() != AccessPrivilege.ACCESS)) {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(getClass(), "handle",
                    "User has no permission to get the administration capabilities. User: %s", User.getDisplayNameTrs(user));
                // The early return after completing is required, so that the request is not
                // completed a second time by the backend path.
                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the administration capabilities."));
                return;
            }
        } finally {
            References.cleanup(user);
        }

        // The backend is chosen by the selection service's current value. An empty result means no
        // usable backend and leads to the conflict branch.
        PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(this.fixBackendSelectionService.getValue());
        try {
            if (!backend.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(getClass(), "handle", "No backend selected.");
                // The return happens inside the try, so the finally below still releases the empty
                // optional.
                request.completeWithConflict();
                return;
            }

            AnynodeadBackend anynodeadBackend = backend.get().getAnynodeadBackend();
            // The nested finally releases the anynodead backend before the outer finally releases
            // the backend it came from. This holds even if building or completing the response
            // throws.
            try {
                // Builder.store() builds the response data and serializes it in one step. An empty
                // capabilities optional would produce a store without the "capabilities" entry.
                request.complete(AnynodeadCapabilitiesResponseData.Builder
                    .newInstance()
                    .setCapabilities(anynodeadBackend.getCapabilities())
                    .store());
            } finally {
                References.cleanup(anynodeadBackend);
            }
        } finally {
            References.cleanup(backend);
        }
    }
}
