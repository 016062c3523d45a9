/*
 * Handles an add-user call over the IPC layer. It fetches the shared web backend, requires
 * user-management write permissions on the request, and then passes the whole request to the
 * backend's request handler, which fills the response. Any PbException from these steps becomes an
 * error response on the request instead of propagating.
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

public class AnfeIpcxsAddUserFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.USERMANAGEMENT_WRITE_PERMISSIONS);

                webBackend.ipcxRequestHandleService().handleAddUser(request);
            } finally {
                // Runs in a finally so the backend reference is released whether the handler
                // returns or throws.
                References.cleanup(webBackend);
            }
        } catch (PbException exc) {
            request.setResponseError(exc);
        }
    }
}
