/*
 * Handles the IPCX handover request for one hot standby entry. It checks the caller's permissions,
 * reads the "id" parameter and the optional "handoverNow" parameter, and parses the id into a
 * CsObjectRecordName. The actual handover is passed to the web backend's request handle service.
 * Any input problem or PbException is written onto the request as an error response instead of
 * leaving invoke.
 */
package de.galberex.anfe_ipcxs.functions.hot_standby;

import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Implements the hot standby handover function.
 */
public class AnfeIpcxsHandoverHotStandbyFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * The caller needs read-write access in configuration mode and read access in monitoring mode,
     * built on top of the API access permission set.
     */
    private static final Permissions HANDOVER_RECOVER_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS).build();

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // This runs before any parameter is inspected.
                webBackend.userManagement().checkPermissions(request, HANDOVER_RECOVER_PERMISSIONS);

                PbOptional<String> idStr = request.getParams().getValue(Params.ID.getName());
                // If handoverNow is absent it defaults to false. It is read before the id is
                // checked but is used only once the id is valid.
                Boolean handoverNow = request.getParams().getValueBool(Params.HANDOVER_NOW.getName()).orElse(false);

                if (!idStr.isPresent()) {
                    request.setResponseError(IpcxBadRequestException.newInstance("Parameter \"id\" is missing."));
                    return;
                }

                PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(idStr);
                if (!id.isPresent()) {
                    // idStr is known to be present here, so get() returns the raw text that failed
                    // to parse and it is echoed in the message.
                    request.setResponseError(IpcxBadRequestException.newInstanceFmt("Invalid value \"%s\" for parameter \"id\"", idStr.get()));
                    return;
                }

                webBackend.ipcxRequestHandleService().handleHandoverHotStandbyRequest(request, id.get(), handoverNow);
            } finally {
                // The finally block releases the web backend reference on every exit path,
                // including both early returns and exceptions.
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Any PbException thrown inside the try becomes the error response instead of
            // propagating to the caller.
            request.setResponseError(e);
        }
    }

    /**
     * IPCX parameters accepted by the handover function.
     */
    public enum Params {
        /**
         * The hotstandby unique Record-Name.
         */
        ID("id"),
        
        /**
         * Whether a handover should be done immediately.
         */
        HANDOVER_NOW("handoverNow");

        /**
         * Wire name used to look the parameter up in the request's params.
         */
        private final String name;

        Params(String name) {
            this.name = name;
        }

        /**
         * The name of the parameter.
         */
        public String getName() {
            return name;
        }
    }
}
