/*
 * Handles a clean configuration request. It checks configuration write permission, resolves the
 * backend entry for the request and hands the request to the backend's request handle service,
 * which produces the response.
 */
package de.galberex.anfe_ipcxs.functions.configuration;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/** Clean configuration IPCx function. */
public class AnfeIpcxsCleanConfigurationFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
    {
        PbArguments.checkNotNull(request, "request");
        try  {
            // get backend
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
                // get backend entry
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                // No configuration work happens in this class; the entry is cleaned up in finally
                // whether the delegation succeeds or throws.
                try {
                    // delegate to backend request handle service
                    backendEntry.backend().backendIpcxRequestHandleService()
                        .handleCleanConfigurationRequest(request);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException exception) {
            // A PbException from obtaining the backend, the permission check, the entry lookup or
            // the delegated handler is sent back as the response error.
            request.setResponseError(exception);
        }
    }
}
