/*
 * Builds the user list response. After a read permission check, it returns an array store whose
 * first element is the super user's account, followed by one element for each entry of the custom
 * user table, in the table's iteration order. The custom user table is fetched first and its
 * owning service is released at once, so only the table is held while the array is built.
 */
package de.galberex.anfe_ipcxs.functions.users;

import de.galberex.anfe.rest.users.CustomUserOptionsRest;
import de.galberex.anfe.rest.users.SuperUserAccountRest;
import de.galberex.anfe.user_management.CustomUserOptions;
import de.galberex.anfe.user_management.CustomUserTable;
import de.galberex.anfe.user_management.CustomUsers;
import de.galberex.anfe.user_management.SuperUser;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetUsersFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.USERMANAGEMENT_READ_PERMISSIONS);

                // Parses the optional dateFormat parameter; when that yields nothing, the default
                // format is used further down. It affects only the super user entry, because
                // custom user entries are stored without a format argument.
                final PbOptional<AnfeIpcxDateTimeFormat> iso = AnfeIpcxDateTimeFormat.fromString(request.getParams().getValue("dateFormat"));

                CustomUserTable customUserOptions;
                CustomUsers customUsers = webBackend.userManagement().getCustomUsers();
                try {
                    customUserOptions = customUsers.getOptions();
                } finally {
                    References.cleanup(customUsers);
                }

                // Entries in this array are positional, and index 0 is always the super user
                // because it is appended before the loop.
                PbStore.Builder responseBuilder = PbStore.Builder.newArrayInstance();

                {
                    SuperUser superUser = webBackend.userManagement().getSuperUser();
                    try {
                        responseBuilder.appendStore(SuperUserAccountRest.toIpcxStruct(superUser.getOptions().getAccount()).store(PbStoreOptions.SERIALIZATION_INSTANCE, iso.orElse(AnfeIpcxDateTimeFormat.getDefault())));
                    } finally {
                        References.cleanup(superUser);
                    }
                }
                for (CustomUserOptions options : customUserOptions) {
                    responseBuilder.appendStore(CustomUserOptionsRest.toIpcxStruct(options, true).store(PbStoreOptions.SERIALIZATION_INSTANCE));
                }
                // Runs only after every entry is appended. If any conversion throws, no response
                // is set here and the catch reports the error instead.
                request.setResponse(responseBuilder.build());
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException exc) {
            request.setResponseError(exc);
        }
    }
}
