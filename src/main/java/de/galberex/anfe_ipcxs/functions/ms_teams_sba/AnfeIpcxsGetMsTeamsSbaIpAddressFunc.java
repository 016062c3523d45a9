/*
 * Answers an IPC request with the local SIP address from the basic configuration. After the
 * administration permission check it gets the basic config service, reads its options, and puts
 * the address under the key "value" in a store when one is set. The service reference is released
 * before the backend reference. A PbException from any step is reported back as an error response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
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

public class AnfeIpcxsGetMsTeamsSbaIpAddressFunc implements IpcxInvokeFunc<PbRcObject> {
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
                    
                    PbStore.Builder builder = PbStore.Builder.newInstance();
                    
                    PbOptional<String> ipAddress = basicConfig.getLocalSipAddress();
                    // With no address configured the response carries an empty store rather than
                    // an error, so callers must treat a missing "value" key as unset.
                    if (ipAddress.isPresent()) {
                        builder.setValue("value", ipAddress.get());
                    }
                    
                    request.setResponse(builder.build());
                    
                } finally {
                    // Released inside the backend's try, so the service is cleaned up before the
                    // backend it came from.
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
