/*
 * Answers a request for the LDAP authority options. After a user-management read permission check,
 * it takes the LDAP authority service from the backend, converts that service's options into the
 * IPC list struct and sets the struct as the response. Two reference-counted objects are held, the
 * backend and the service, and each is released in its own finally, the inner one first.
 */
package de.galberex.anfe_ipcxs.functions.users;

import de.galberex.anfe.rest.users.LdapAuthorityOptionsTableRest;
import de.galberex.anfe.user_management.ldap.LdapAuthoritysService;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.users.AnfeIpcxLdapAuthorityOptionsList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetLdapAuthoritiesFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // The check runs before any data is read. If it throws, nothing is fetched and the
                // catch below sets the error response.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.USERMANAGEMENT_READ_PERMISSIONS);

                LdapAuthoritysService ldapAuthoritys = webBackend.userManagement().getLdapAuthoritys();
                try {
                    AnfeIpcxLdapAuthorityOptionsList response = LdapAuthorityOptionsTableRest.toIpcxStruct(ldapAuthoritys.getOptions());
                    request.setResponse(response);
                } finally {
                    References.cleanup(ldapAuthoritys);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException exc) {
            request.setResponseError(exc);
        }
    }
}
