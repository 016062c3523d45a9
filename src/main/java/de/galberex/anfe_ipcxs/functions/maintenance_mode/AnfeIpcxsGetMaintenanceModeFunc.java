/*
 * Answers a request for the current maintenance mode state. It checks that the caller has API
 * access, looks up the backend entry for the request and reads the maintenance mode from the
 * backend's anynode configuration. It then sends that state back as an AnfeIpcxMaintenanceMode.
 * Both the web backend and the backend entry are released in finally blocks, inner first, and a
 * PbException becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.maintenance_mode;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.maintenance_mode.AnfeIpcxMaintenanceMode;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_system.BooleanSystemData;

public class AnfeIpcxsGetMaintenanceModeFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(final IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            // Acquired before the inner try, so if getOrThrow fails there is nothing to release
            // and control goes straight to the catch.
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                
                // check permissions
                webBackend.userManagement().checkPermissions(request, Permissions.getApiAccessInstance());


                /*
                 * Handle maintenance mode retrieval request.
                 */

                // access the backend directly
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // prepare response data containing the current maintenance mode state
                    AnfeIpcxMaintenanceMode.Builder responseBuilder = AnfeIpcxMaintenanceMode.Builder.newInstance();

                    // retrieve the current maintenance mode
                    PbOptional<BooleanSystemData> maintenanceModeData = backendEntry.backend().anynodeConfigService().maintenanceMode().get();
                    // When no maintenance mode value is present, the mode-active field is left
                    // unset and the response is still sent rather than failing the request.
                    if (maintenanceModeData.isPresent()) {
                        responseBuilder.setModeActive(maintenanceModeData.get().getData());
                    }
                    
                    request.setResponse(responseBuilder.build());
                    
                } finally {
                    // Released here, before the web backend is released in the outer finally,
                    // which is the reverse of the order they were acquired.
                    References.cleanup(backendEntry);
                }

            } finally {
                References.cleanup(webBackend);
            }

        } catch (PbException e) {
            request.setResponseError(e);
        }
        
    }
}
