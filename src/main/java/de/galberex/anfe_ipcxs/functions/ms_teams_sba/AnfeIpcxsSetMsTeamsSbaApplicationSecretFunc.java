/*
 * Stores a new application secret in the secure config and keeps the rest of the
 * secure-and-general options unchanged. The flow is a permission check, a read of the current
 * options, a rebuild of the secure config and the options through their builders, and persistence
 * through the service. It answers with an empty success response, so the secret is never sent back
 * to the caller. Any PbException is turned into an error response.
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
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetMsTeamsSbaApplicationSecretFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Check arguments
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // Check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

                // Released in the inner finally, which runs before the backend's, so the service
                // is cleaned up even when reading or persisting options fails.
                MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService = webBackend.getMsTeamsSbaSecureAndGeneralConfigService();
                try {

                    // Get previous ms teams options & secure config
                    MsTeamsSbaSecureAndGeneralConfigServiceOptions secureAndGeneralConfig = secureAndGeneralConfigService.getOptions();

                    // Get new application secret
                    String secret = (String) request.getPayload().getValue("value").orElse("");

                    // Build new ms teams secure config
                    MsTeamsSbaSecureConfig secureConfig = secureAndGeneralConfig.getSecureConfig().newBuilder()
                            // Set application secret
                            .setAppSecret(secret)
                            .build();

                    // Rebuilding from the loaded options carries the general config and other
                    // fields over; only the secure config is swapped.
                    secureAndGeneralConfig = secureAndGeneralConfig.newBuilder()
                            .setSecureConfig(secureConfig)
                            .build();

                    // Persist new options (and secure config)
                    secureAndGeneralConfigService.setOptions(secureAndGeneralConfig);

                    // Respond ok
                    request.setResponse();
                } finally {
                    References.cleanup(secureAndGeneralConfigService);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Reached for failures anywhere inside, including the permission check and
            // persistence, after both finally blocks have run.
            request.setResponseError(e);
        }
    }
}
