/*
 * Handles a request to change the maintenance mode. After checking administration permissions, it
 * looks up the backend entry for the request and restores an AnfeIpcxMaintenanceMode from the
 * request payload. It then hands the request and the decoded mode to the backend's request
 * handling service. It sets no response itself on success, and a PbException raised along the way
 * is set as the response error.
 */
package de.galberex.anfe_ipcxs.functions.maintenance_mode;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.maintenance_mode.AnfeIpcxMaintenanceMode;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetMaintenanceModeFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(final IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {

                // check administration permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

                /*
                 * Handle maintenance mode change request.
                 */

                // access the backend directly
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // Decoding happens inside the inner try, so a payload that fails to restore
                    // still releases the backend entry before the error reaches the catch.
                    AnfeIpcxMaintenanceMode receivedMaintenanceMode = AnfeIpcxMaintenanceMode.restore(request.getPayload());

                    // call the matching service method of the backend which takes further actions which are required
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetMaintenanceModeRequest(request, receivedMaintenanceMode);

                } finally {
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
