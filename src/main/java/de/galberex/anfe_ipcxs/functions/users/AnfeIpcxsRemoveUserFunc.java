/*
 * Handles a remove-user call. It fetches the shared web backend, requires the request to carry
 * user-management write permissions, and then lets the backend's request handler perform the
 * removal using the request itself. The backend reference is released in a finally, and any
 * PbException is reported on the request as an error response.
 */
package de.galberex.anfe_ipcxs.functions.users;

import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsRemoveUserFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.USERMANAGEMENT_WRITE_PERMISSIONS);

                webBackend.ipcxRequestHandleService().handleRemoveUser(request);
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException exc) {
            request.setResponseError(exc);
        }
    }
}
