/*
 * Abstract base for RPC request handlers that need the backends service and the backend selection
 * service on top of user management. It retains both services on construction for subclasses to
 * use and releases them on release before the superclass releases its own resources.
 */
package de.galberex.anfe.rpc.handlers;

import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public abstract class AnynodefeRpcBackendRequestHandler extends AnynodefeRpcUserManagementRequestHandler {

    protected BackendsService fixBackendsService;
    protected BackendSelectionService fixBackendSelectionService;

    protected AnynodefeRpcBackendRequestHandler(ReferenceCountedObjectSort sort, UserManagement userManagement,
                                                BackendsService backendsService,
                                                BackendSelectionService backendSelectionService) {
        super(sort, userManagement);
        // Only the backends service is null-checked here; the selection service is retained as
        // given.
        PbArguments.checkNotNull(backendsService, "backendsService");
        this.fixBackendsService = References.retain(backendsService);
        this.fixBackendSelectionService = References.retain(backendSelectionService);
    }

    @Override
    protected void onRelease() {
        // Releases both retained services before delegating, balancing the retains in the
        // constructor.
        References.cleanup(fixBackendsService);
        References.cleanup(fixBackendSelectionService);
        super.onRelease();
    }

}
