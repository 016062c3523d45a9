/*
 * Replaces only the application id inside the secure config of the secure-and-general options and
 * keeps every other field as loaded. After an administration permission check it reads the current
 * options and rebuilds the secure config with the new id. It then wraps that config back into a
 * new options object and persists it through the service. The response echoes the id under
 * "value", and any PbException from lookup, permission check or persistence becomes an error
 * response instead.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureConfig;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetMsTeamsSbaApplicationIdFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Check arguments
        PbArguments.checkNotNull(request, "request");

        try {
            // getOrThrow turns a missing backend into a PbException, so the outer catch answers
            // the request with an error before anything needs releasing.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // Check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

                // This reference is released in its own finally, nested inside the backend's. Both
                // are therefore cleaned up in reverse order of acquisition, even when reading or
                // persisting options throws.
                MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService = webBackend.getMsTeamsSbaSecureAndGeneralConfigService();
                try {

                    // Get previous ms teams options & secure config
                    MsTeamsSbaSecureAndGeneralConfigServiceOptions secureAndGeneralConfig = secureAndGeneralConfigService.getOptions();

                    // Get new application id
                    String applicationId = (String) request.getPayload().getValue("value").orElse("");

                    // Build new ms teams secure config
                    MsTeamsSbaSecureConfig secureConfig = secureAndGeneralConfig.getSecureConfig().newBuilder()
                            // Set application id
                            .setApplicationId(applicationId)
                            .build();

                    // The new options are built from the ones loaded above, so only the secure
                    // config changes. A request without "value" stores the empty string as the id.
                    secureAndGeneralConfig = secureAndGeneralConfig.newBuilder()
                            .setSecureConfig(secureConfig)
                            .build();

                    // Persist new options (and secure config)
                    secureAndGeneralConfigService.setOptions(secureAndGeneralConfig);

                    // Respond with new application id
                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    // Echoes the value taken from the request rather than re-reading persisted
                    // options; for example, a request without "value" gets "value" set to the
                    // empty string back.
                    responseBuilder.setValue("value", applicationId);

                    request.setResponse(responseBuilder.build());
                } finally {
                    References.cleanup(secureAndGeneralConfigService);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Only PbException is caught here, and by the time this runs both finally blocks have
            // already released the service and the backend.
            request.setResponseError(e);;
        }
    }
}
