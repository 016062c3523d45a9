/*
 * Returns the user-friendly system name of the backend that the request selects, as one string
 * value in a PbStore. The web backend is fetched first, then configuration read permission is
 * checked, then the backend entry is resolved. Both references are released in finally blocks, and
 * a PbException becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.backends;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetBackendNameFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(
            final IpcxRequest request,
            PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(
                        request,
                        AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {

                    // The lookup yields an optional, which may be empty when the backend holds no
                    // user-friendly name.
                    PbOptional<UserFriendlySystemName> systemNameSystemData = backendEntry.backend()
                            .anynodeConfigService()
                            .userFriendlySystemName()
                            .get();

                    // One store is built and sent, so the response holds exactly one value under
                    // VALUE_ADDRESS on both branches.
                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();

                    // A name counts only when it is present and not the default. For example, a
                    // present but default name takes the else branch, just as a missing one does.
                    if (systemNameSystemData.isPresent()
                            && !systemNameSystemData.get().getSystemName().isDefault()) {

                        responseBuilder
                                .setValue(AnfeIpcxsModule.VALUE_ADDRESS,
                                        systemNameSystemData.get().getSystemName().get().toString());
                    } else {

                        // The fallback text goes under the same key as a real name, so a caller
                        // cannot tell the two cases apart by the key alone.
                        responseBuilder
                                .setValue(AnfeIpcxsModule.VALUE_ADDRESS,
                                        "No name configured for this backend.");
                    }
                    request.setResponse(responseBuilder.build());

                } finally {
                    // Released in finally so the entry is freed even if building or setting the
                    // response throws.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }

}
