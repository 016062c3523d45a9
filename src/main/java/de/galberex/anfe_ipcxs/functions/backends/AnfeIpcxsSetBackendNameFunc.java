/*
 * Sets a new system name on the backend that the request selects, after checking backend write
 * permission. The name is read from the request payload under VALUE_ADDRESS, the same key under
 * which the read function returns it. It is parsed into a SystemName, wrapped in a
 * UserFriendlySystemName, and passed to the backend's request-handling service together with the
 * request. This method sets no response on success itself; it leaves that to the handling service.
 * A PbException becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.backends;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.system_name.SystemName;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetBackendNameFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(
            final IpcxRequest request,
            PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Write permission is checked before the payload is read, so an unpermitted caller
                // is refused before its input is validated.
                webBackend.userManagement().checkPermissions(
                        request,
                        AnfeIpcxPermissionsUtils.BACKENDS_WRITE_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {

                    PbOptional<String> systemNameStr = request.getPayload().getValue(AnfeIpcxsModule.VALUE_ADDRESS);

                    // A payload without the value is refused before any parsing is attempted.
                    if (!systemNameStr.isPresent()) {
                        throw IpcxBadRequestException.newInstance("New system name required.");
                    }

                    // fromString receives the optional itself, and an empty result means the
                    // string did not parse. The message below then includes the raw text.
                    PbOptional<SystemName> requestedSystemName = SystemName.fromString(systemNameStr);
                    if (!requestedSystemName.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Invalid system name: " + systemNameStr.get());
                    }

                    // Only the system name is set on the builder, so any other field keeps the
                    // builder's default.
                    UserFriendlySystemName newSystemName = UserFriendlySystemName.Builder.newInstance()
                            .setSystemName(requestedSystemName.get()).build();

                    // The request is handed on with the name, so the handling service decides the
                    // response for the success path.
                    backendEntry.backend().backendIpcxRequestHandleService()
                            .handleSetAnynodeSystemName(request, newSystemName);

                } finally {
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
