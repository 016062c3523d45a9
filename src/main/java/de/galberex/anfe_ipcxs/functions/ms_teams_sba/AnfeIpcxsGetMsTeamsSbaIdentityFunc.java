/*
 * Answers an IPC request with the identity stored in the general part of the combined
 * secure-and-general configuration. It follows the same steps as the other handlers here: get the
 * backend, check administration permissions, get the config service and read its options. It then
 * puts the identity under the key "value" in a store when one is present. Both references are
 * released in nested finally blocks, and a PbException is returned to the caller as an error
 * response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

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

public class AnfeIpcxsGetMsTeamsSbaIdentityFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        
        try {
            WebBackend backend = WebBackend.getInstance().getOrThrow();
            try {
                // A caller without administration permissions gets an error response from the
                // catch below, and no configuration is read.
                backend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);
                
                // Get MsTeamsSbaSecureAndGeneralConfigService
                
                MsTeamsSbaSecureAndGeneralConfigService msTeamsSbaSecureAndGeneralConfigService =
                    backend.getMsTeamsSbaSecureAndGeneralConfigService();
                try {
                    // Read general config
                    
                    MsTeamsSbaSecureAndGeneralConfigServiceOptions msTeamsSbaSecureAndGeneralConfig =
                        msTeamsSbaSecureAndGeneralConfigService.getOptions();
                    
                    // Send response
                    
                    PbStore.Builder builder = PbStore.Builder.newInstance();
                    
                    PbOptional<String> identity = msTeamsSbaSecureAndGeneralConfig.getGeneralConfig().getIdentity();
                    // An unset identity leaves the store empty, so the response simply has no
                    // "value" key.
                    if (identity.isPresent()) {
                        builder.setValue("value", identity.get());
                    }
                    
                    request.setResponse(builder.build());
                    
                } finally {
                    References.cleanup(msTeamsSbaSecureAndGeneralConfigService);
                }
            } finally {
                References.cleanup(backend);
            }
            
            
        } catch (PbException e) {
            // Reached after the finally blocks have already released whatever references were
            // acquired.
            request.setResponseError(e);
        }
    }
}
