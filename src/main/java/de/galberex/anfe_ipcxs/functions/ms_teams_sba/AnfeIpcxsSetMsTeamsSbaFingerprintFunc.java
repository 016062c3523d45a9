/*
 * Sets how the fingerprint in the basic config is sourced: a custom value, a node id, or none. The
 * payload is restored into a fingerprint object, and its source must be present. A switch then
 * copies only the field that belongs to that source into a builder started from the current
 * options. The options are persisted, and the restored fingerprint object itself is sent back as
 * the response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicFingerprintSource;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaBasicFingerprint;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaBasicFingerprintSource;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetMsTeamsSbaFingerprintFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Check arguments
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // Check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

                // Released in the inner finally, which also runs on the early return for a missing
                // source.
                MsTeamsSbaBasicConfigService basicConfigService = webBackend.getMsTeamsSbaBasicConfigService();
                try {
                    // Get the previous options
                    MsTeamsSbaBasicConfigServiceOptions basicOptions = basicConfigService.getOptions();

                    // Restore the new settings from ipcx
                    AnfeIpcxMsTeamsSbaBasicFingerprint fingerprint = AnfeIpcxMsTeamsSbaBasicFingerprint.restore(request.getPayload());

                    // Check if a source was set
                    if (!fingerprint.getSource().isPresent()) {
                        // Returning here skips persistence, while both finally blocks still
                        // release the service and the backend.
                        request.setResponseError(IpcxBadRequestException.newInstance("Invalid or missing value \"source\"."));
                        return;
                    }

                    // Prepare the settings builder
                    MsTeamsSbaBasicConfigServiceOptions.Builder configBuilder = basicOptions.newBuilder();


                    AnfeIpcxMsTeamsSbaBasicFingerprintSource source = fingerprint.getSource().get();
                    switch (source) {
                        case CUSTOM:
                            // Set the source and the custom fingerprint
                            configBuilder.setFingerprintSource(MsTeamsSbaBasicFingerprintSource.CUSTOM).setCustomFingerprint(fingerprint.getValue());

                            break;
                        case MS_TEAMS_NODE:
                            // Set the source and the Ms Teams node id
                            configBuilder.setFingerprintSource(MsTeamsSbaBasicFingerprintSource.MS_TEAMS_NODE).setMsTeamsNodeName(fingerprint.getMsTeamsNodeId());

                            break;
                        case NONE:
                            // Set the source (no fingerprint)
                            configBuilder.setFingerprintSource(MsTeamsSbaBasicFingerprintSource.NONE);

                            break;
                        default:
                            // Reached only for a source constant with no case above, so a new
                            // constant needs its own case before it can be stored.
                            throw new UnimplementedEnumError(source);
                    }

                    // Persist the new options
                    basicConfigService.setOptions(configBuilder.build());

                    // Respond with the new fingerprint
                    request.setResponse(fingerprint);

                } finally {
                    References.cleanup(basicConfigService);
                }

            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);;
        }
    }
}
