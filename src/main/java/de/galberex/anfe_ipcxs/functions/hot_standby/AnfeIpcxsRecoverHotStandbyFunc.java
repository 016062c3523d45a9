/*
 * Handles the IPCX recover request for one hot standby entry. It uses the same checks and
 * parameter handling as the handover function, but calls the request handle service's recover
 * method. The caller's permissions are checked first. Then the "id" parameter and the optional
 * "recoverNow" flag are read, and the id is parsed before delegating. Missing or unparsable ids
 * and any PbException become error responses on the request.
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
 * Implements the hot standby recover function.
 */
public class AnfeIpcxsRecoverHotStandbyFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * The required rights are identical to the handover function's: read-write in configuration
     * mode and read in monitoring mode.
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
                // The permission check comes before any parameter is read.
                webBackend.userManagement().checkPermissions(request, HANDOVER_RECOVER_PERMISSIONS);

                PbOptional<String> idStr = request.getParams().getValue(Params.ID.getName());
                // The constant here is named HANDOVER_NOW but carries the wire name recoverNow, so
                // this reads the recoverNow parameter. If it is absent the value is false.
                Boolean recoverNow = request.getParams().getValueBool(Params.HANDOVER_NOW.getName()).orElse(false);

                if (!idStr.isPresent()) {
                    request.setResponseError(IpcxBadRequestException.newInstance("Parameter \"id\" is missing."));
                    return;
                }

                PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(idStr);
                if (!id.isPresent()) {
                    // Reaching here means the text was supplied but did not parse, and that text
                    // is echoed in the message.
                    request.setResponseError(IpcxBadRequestException.newInstanceFmt("Invalid value \"%s\" for parameter \"id\"", idStr.get()));
                    return;
                }

                // The flag is passed through unchanged along with the parsed id.
                webBackend.ipcxRequestHandleService().handleRecoverHotStandbyRequest(request, id.get(), recoverNow);
            } finally {
                // Releases the backend reference on both early returns, on exceptions and on
                // normal completion.
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Any PbException from inside the try becomes the error response.
            request.setResponseError(e);
        }
    }

    /**
     * IPCX parameters accepted by the recover function.
     */
    public enum Params {
         /**
         * The hotstandby unique Record-Name.
         */
        ID("id"),
        
        /**
         * Whether a recover should be done immediately.
         */
        HANDOVER_NOW("recoverNow");

        /**
         * Wire name read from the request's params, for example "recoverNow" for HANDOVER_NOW.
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
