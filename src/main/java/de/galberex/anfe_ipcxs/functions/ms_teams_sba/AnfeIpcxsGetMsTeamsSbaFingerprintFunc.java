/*
 * Returns the fingerprint settings from the basic configuration as a typed fingerprint message
 * instead of a plain store. It checks administration permissions, reads the options from the basic
 * config service, and copies three fields into the message builder: the fingerprint source, the
 * node name and the custom fingerprint value. The service reference is released before the backend
 * reference. A PbException from any step becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaBasicFingerprint;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaBasicFingerprintSource;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetMsTeamsSbaFingerprintFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        
        try {
            WebBackend backend = WebBackend.getInstance().getOrThrow();
            try {
                backend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);
                
                // Get MsTeamsSbaBasicConfigService
                
                MsTeamsSbaBasicConfigService msTeamsSbaBasicConfigService = backend.getMsTeamsSbaBasicConfigService();
                try {
                    // Read basic config
                    
                    MsTeamsSbaBasicConfigServiceOptions basicConfig = msTeamsSbaBasicConfigService.getOptions();
                    
                    // Send response
                    
                    AnfeIpcxMsTeamsSbaBasicFingerprint.Builder builder = AnfeIpcxMsTeamsSbaBasicFingerprint.Builder.newInstance();
                    
                    // The source is converted from the config type to the IPC type through its
                    // string form, so the conversion depends on fromString recognising each name
                    // the config side produces.
                    builder.setSource(AnfeIpcxMsTeamsSbaBasicFingerprintSource.fromString(basicConfig.getFingerprintSource().toString()));
                    // The config's node name is sent in the message's node ID field.
                    builder.setMsTeamsNodeId(basicConfig.getMsTeamsNodeName());
                    // The custom fingerprint is set regardless of which source is selected.
                    builder.setValue(basicConfig.getCustomFingerprint());
                    
                    request.setResponse(builder.build());
                    
                } finally {
                    References.cleanup(msTeamsSbaBasicConfigService);
                }
            } finally {
                References.cleanup(backend);
            }
            
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }
}
