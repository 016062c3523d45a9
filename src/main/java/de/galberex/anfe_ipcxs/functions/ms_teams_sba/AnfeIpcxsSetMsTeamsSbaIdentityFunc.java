/*
 * Sets the identity field of the general config inside the secure-and-general options and carries
 * the secure config over unchanged. After an administration permission check it reads the current
 * options and rebuilds the general config with the new identity. It then rebuilds the options
 * object around that config, persists it through the service and echoes the identity under
 * "value". Any PbException from lookup through persistence becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaGeneralConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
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

public class AnfeIpcxsSetMsTeamsSbaIdentityFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Check arguments
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // Check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

                // Released in the inner finally, ahead of the backend, whether or not persisting
                // succeeds.
                MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService = webBackend.getMsTeamsSbaSecureAndGeneralConfigService();
                try {

                    // Get previous ms teams options & general config
                    MsTeamsSbaSecureAndGeneralConfigServiceOptions secureAndGeneralConfig = secureAndGeneralConfigService.getOptions();

                    // Get new identity
                    String identity = (String) request.getPayload().getValue("value").orElse("");

                    // Build new ms teams general config
                    MsTeamsSbaGeneralConfig generalConfig = secureAndGeneralConfig.getGeneralConfig().newBuilder()
                            // Set identity
                            .setIdentity(identity)
                            .build();

                    // Only the general config is swapped; the secure config from the loaded
                    // options is kept.
                    secureAndGeneralConfig = secureAndGeneralConfig.newBuilder()
                            .setGeneralConfig(generalConfig)
                            .build();

                    // Persist new options (and general config)
                    secureAndGeneralConfigService.setOptions(secureAndGeneralConfig);

                    // Respond with new identity
                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    // Echoes the identity taken from the request, not a value read back from the
                    // service.
                    responseBuilder.setValue("value", identity);

                    request.setResponse(responseBuilder.build());
                } finally {
                    References.cleanup(secureAndGeneralConfigService);
                }
            } finally {
                // Released last, after the service, mirroring the order of acquisition.
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);;
        }
    }
}
