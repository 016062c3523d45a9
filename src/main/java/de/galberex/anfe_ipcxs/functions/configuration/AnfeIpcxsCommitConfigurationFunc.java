/*
 * Handles a commit configuration request. Once configuration write permission is confirmed and the
 * backend entry is resolved, the working copy's state is checked for commit protection. Only when
 * protection is off is the request passed to the backend's commit handler, which produces the
 * response; otherwise the caller gets a bad request error.
 */
package de.galberex.anfe_ipcxs.functions.configuration;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/** Commit configuration IPCx function. */
public class AnfeIpcxsCommitConfigurationFunc implements IpcxInvokeFunc<PbRcObject>{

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
                // The protection check must come before delegation: when protection is active, the
                // commit handler is never called.
                try {
                    // check for commit protection
                    if (backendEntry.backend()
                        .anynodeConfigWorkingCopyService()
                        .getState()
                        .isCommitProtection()) 
                    {
                        // Thrown inside the inner try, so both finally blocks still clean up the
                        // backend entry and the web backend before the error leaves.
                        throw IpcxBadRequestException.newInstance("Configuration commit protection is active. Could not commit.");
                    }
                    // delegate to backend request handle service
                    backendEntry.backend().backendIpcxRequestHandleService()
                        .handleCommitConfigurationRequest(request);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException exception) {
            // Permission failures, a missing backend or entry, and handler errors all end here as
            // the response error.
            request.setResponseError(exception);
        }
    }
}
