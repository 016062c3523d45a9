/*
 * Handles a password change. It fetches the shared backend and checks the request against the
 * general API permissions, not the user-management write set used by add and remove. It then
 * passes the request to the backend's change-password handler. The backend is released in a
 * finally, and any PbException becomes the request's error response.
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

public class AnfeIpcxsUsersChangePasswordFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.API_PERMISSIONS);

                webBackend.ipcxRequestHandleService().handleChangePassword(request);
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException exc) {
            request.setResponseError(exc);
        }
    }
}
