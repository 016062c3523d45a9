/*
 * Adds a role from an ipcx request. After a user-management write permission check, role options
 * are restored from the payload and handed, in REST form, to the backend's request handling
 * service, which receives the request as well. Failures end as error responses on the request
 * rather than propagating.
 */
package de.galberex.anfe_ipcxs.functions.roles;

import de.galberex.anfe.rest.roles.RoleOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.roles.AnfeIpcxRoleOptions;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * ipcx function to add a new role.
 *
 * Info: The revision counter isn't checked that way.
 */
public class AnfeIpcxsAddRoleFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.USERMANAGEMENT_WRITE_PERMISSIONS);

                AnfeIpcxRoleOptions newRoleOptions = AnfeIpcxRoleOptions.restore(request.getPayload());
                // This method sets no success response of its own; the request is passed along
                // with the converted options.
                webBackend.ipcxRequestHandleService().handleAddRole(RoleOptionsRest.fromIpcxStruct(newRoleOptions), request);
            } finally {
                References.cleanup(webBackend);
            }

        } catch (PbException e) {
            // A payload that can't be restored into role options is the caller's fault, so it is
            // reported as a bad request carrying the restoration message. Other failures are
            // forwarded unchanged.
            if (e instanceof PbRestorationException) {
                request.setResponseError(IpcxBadRequestException.newInstance(e.getMessage()));
            } else {
                request.setResponseError(e);
            }
        }
    }
}
