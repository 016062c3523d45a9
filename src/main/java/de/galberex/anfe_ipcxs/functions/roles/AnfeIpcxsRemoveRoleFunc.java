/*
 * Removes a custom role named by the request's "role" parameter and replies with the remaining
 * custom roles. The parameter is first tried as a role ID. If that fails to parse or matches no
 * role, it is compared against each custom role's display name, and more than one match is
 * rejected as ambiguous. A role that disappears between lookup and removal is not an error.
 * Failures reach the caller as error responses, with bad input reported as bad requests.
 */
package de.galberex.anfe_ipcxs.functions.roles;

import de.galberex.anfe.rest.roles.RoleTableRest;
import de.galberex.anfe.user_management.Role;
import de.galberex.anfe.user_management.RoleId;
import de.galberex.anfe.user_management.RoleIdNotFoundException;
import de.galberex.anfe.user_management.RoleOptions;
import de.galberex.anfe.web_backend.WebBackend;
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
 * ipcx function to remove a custom user-management role.
 *
 * Info: The revision counter isn't checked that way.
 */
public class AnfeIpcxsRemoveRoleFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.USERMANAGEMENT_WRITE_PERMISSIONS);

                // A missing parameter is a bad request; the thrown exception is caught below and
                // set as the response error.
                PbOptional<String> roleString = request.getParams().getValue(Params.ROLE.getName());
                if (!roleString.isPresent()) {
                    throw IpcxBadRequestException.newInstanceFmt("Parameter \"%s\" is missing", Params.ROLE.getName());
                }

                // find the role id
                RoleOptions selectedRoleOptions = null;

                // try to parse it as id
                PbOptional<RoleId> roleId = RoleId.fromString(roleString);
                if (roleId.isPresent()) {
                    // The looked-up role is reference-counted, so it is released in finally once
                    // its options have been read.
                    PbOptional<Role> role = webBackend.userManagement().roles().get(roleId.get());
                    try {
                        if (role.isPresent()) {
                            selectedRoleOptions = role.get().getOptions();
                        }
                    } finally {
                        References.cleanup(role);
                    }
                }

                // try to interpret it as name now
                if (selectedRoleOptions == null) {
                    // Name matching runs only when the ID path found nothing, so a string that is
                    // both a valid ID and a display name resolves by ID. Example: two roles both
                    // named "Ops" make the second match throw, asking for the ID instead.
                    for (RoleOptions roleOptions : webBackend.userManagement().roles().getOptions()) {
                        if (roleOptions.getDisplayName().toString().equals(roleString.get())) {
                            if (selectedRoleOptions != null) {
                                throw IpcxBadRequestException.newInstanceFmt("Role name \"%s\" is ambiguous. Use the ID instead.", roleString.get());
                            }

                            selectedRoleOptions = roleOptions;
                        }
                    }
                }

                if (selectedRoleOptions == null) {
                    throw IpcxBadRequestException.newInstanceFmt("Can't find role \"%s\".", roleString.get());
                }

                // remove the role now.
                try {
                    // A RoleIdNotFoundException here means the role vanished after it was found;
                    // it is swallowed so the reply still lists the current roles.
                    webBackend.userManagement().roles().remove(selectedRoleOptions.getId());
                } catch (RoleIdNotFoundException e) {
                    // it doesn't exist anymore. but we just reply
                }

                request.setResponse(RoleTableRest.toIpcxStruct(webBackend.userManagement().roles().getOptions()));
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            if (e instanceof PbRestorationException) {
                request.setResponseError(IpcxBadRequestException.newInstance(e.getMessage()));
            } else {
                request.setResponseError(e);
            }
        }
    }

    /**
     * Names of the request parameters this function reads.
     */
    private enum Params {
        ROLE("role"),
        ;

        private final String name;

        Params(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
