/*
 * Answers an IPC request with the application ID from the secure part of the combined
 * secure-and-general configuration. After checking that the caller has administration permissions,
 * it reads the options from the config service and puts the ID into a store under the key "value".
 * The config service reference is released before the backend reference, both in finally blocks. A
 * PbException from any step, including a failed permission check, is returned as an error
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

public class AnfeIpcxsGetMsTeamsSbaApplicationFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        
        try {
            WebBackend backend = WebBackend.getInstance().getOrThrow();
            try {
                // Runs before any configuration is read; if it throws, the inner try is never
                // entered and only the backend reference is released.
                backend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);
                
                // Get MsTeamsSbaSecureAndGeneralConfigService
                
                MsTeamsSbaSecureAndGeneralConfigService msTeamsSbaSecureAndGeneralConfigService =
                    backend.getMsTeamsSbaSecureAndGeneralConfigService();
                try {
                    // Read secure config
                    
                    MsTeamsSbaSecureAndGeneralConfigServiceOptions msTeamsSbaSecureAndGeneralConfig =
                        msTeamsSbaSecureAndGeneralConfigService.getOptions();
                    
                    // Send response
                    
                    PbStore.Builder builder = PbStore.Builder.newInstance();
                    
                    PbOptional<String> applicationId = msTeamsSbaSecureAndGeneralConfig.getSecureConfig().getApplicationId();
                    // When no ID is configured the store stays empty, so the caller gets a
                    // response without a "value" key rather than an error.
                    if (applicationId.isPresent()) {
                        builder.setValue("value", applicationId.get());
                    }
                    
                    request.setResponse(builder.build());
                    
                } finally {
                    // Runs even if building or sending the response throws, so the service
                    // reference is never left held on the error path.
                    References.cleanup(msTeamsSbaSecureAndGeneralConfigService);
                }
            } finally {
                References.cleanup(backend);
            }
            
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }
}
