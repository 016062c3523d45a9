/*
 * Answers an ipcx request with every role known to user management. After a read permission check,
 * the full built-in role set and the configured custom roles are each converted to an ipcx role
 * options list. The response is the built-in list extended by the custom one.
 */
package de.galberex.anfe_ipcxs.functions.roles;

import de.galberex.anfe.rest.roles.RoleBuiltInSetRest;
import de.galberex.anfe.rest.roles.RoleTableRest;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.roles.AnfeIpcxRoleOptionsList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * ipcx function to get the list of user roles for the user-management.
 */
public class AnfeIpcxsGetRolesFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.USERMANAGEMENT_READ_PERMISSIONS);

                AnfeIpcxRoleOptionsList builtInRoles = RoleBuiltInSetRest.toIpcxStruct(RoleBuiltInSet.getFullInstance());
                AnfeIpcxRoleOptionsList customRoles = RoleTableRest.toIpcxStruct(webBackend.userManagement().roles().getOptions());

                // The builder starts from the built-in roles, so they come first in the response
                // and the custom roles follow in the order getOptions returns them.
                AnfeIpcxRoleOptionsList.Builder roles = builtInRoles.newBuilder();
                roles.addAll(customRoles);

                request.setResponse(roles.build());
            } finally {
                // Releases the backend reference on every path, including when the permission
                // check throws.
                References.cleanup(webBackend);
            }

        } catch (PbException e) {
            request.setResponseError(e);
        }
    }
}
