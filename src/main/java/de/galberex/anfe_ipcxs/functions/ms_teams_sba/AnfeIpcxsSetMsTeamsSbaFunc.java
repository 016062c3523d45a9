/*
 * Replaces both the secure-and-general options and the basic config options from one JSON payload.
 * For major version 0 it converts the payload store to JSON and parses each options object from
 * that same JSON. It then persists the secure-and-general options first and the basic options
 * second. It answers with a struct built from the two parsed objects.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaBasicConfigServiceOptionsRest;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaConfigRest;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaSecureAndGeneralConfigServiceOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonObject;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetMsTeamsSbaFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Check arguments
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // Check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

                // Only the major part of the request version selects the payload format; the rest
                // of the version is not inspected.
                int version = request.getVersion().getMajor().intValue();

                if (version == 0) {
                    // This one JSON object feeds both parsers, so a single payload carries the
                    // fields for both option sets.
                    JsonObject jsonPayload = JsonObject.fromStore(request.getPayload());

                    // Both objects are parsed before anything is persisted, so a parse that throws
                    // leaves the stored settings unchanged.
                    MsTeamsSbaSecureAndGeneralConfigServiceOptions secureAndGeneralConfigServiceOptions = MsTeamsSbaSecureAndGeneralConfigServiceOptionsRest.fromJson(jsonPayload);
                    MsTeamsSbaBasicConfigServiceOptions basicConfigServiceOptions = MsTeamsSbaBasicConfigServiceOptionsRest.fromJson(jsonPayload);

                    // Persist given settings
                    webBackend.msTeamsSbaSecureAndGeneralConfigService().setOptions(secureAndGeneralConfigServiceOptions);
                    // Runs after the secure-and-general options are stored; if this call fails,
                    // that first set stays stored and the request gets an error.
                    webBackend.msTeamsSbaBasicConfigService().setOptions(basicConfigServiceOptions);

                    // Respond with Ipcx Struct from applied options ( -> No new loading of persisted options)
                    request.setResponse(MsTeamsSbaConfigRest.toIpcxStruct(secureAndGeneralConfigServiceOptions, basicConfigServiceOptions));
                }

            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Reached after the finally block has released the backend.
            request.setResponseError(e);
        }
    }
}
