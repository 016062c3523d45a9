/*
 * Answers an IPC request for the full configuration. It checks administration permissions, reads
 * the basic options and the secure-and-general options from the backend, and passes both to a REST
 * mapper that builds the response; any PbException becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaConfigRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Returns the whole configuration by merging the basic and the secure-and-general options into one
 * structure.
 */
public class AnfeIpcxsGetMsTeamsSbaFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        
        try {
            WebBackend backend = WebBackend.getInstance().getOrThrow();
            try {
                // The permission check runs before any config is read, so a failing check goes
                // straight to the catch and nothing is returned.
                backend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);
            
                // Get config services

                MsTeamsSbaBasicConfigServiceOptions basicConfig =
                    backend.msTeamsSbaBasicConfigService().getOptions();
                // Both option sets are read before the response is built, so a failure reading
                // either one sends only an error response.
                MsTeamsSbaSecureAndGeneralConfigServiceOptions msTeamsSbaSecureAndGeneralConfig =
                    backend.msTeamsSbaSecureAndGeneralConfigService().getOptions();
                
                // Send response
                
                request.setResponse(MsTeamsSbaConfigRest.toIpcxStruct(
                    msTeamsSbaSecureAndGeneralConfig,
                    basicConfig));
            } finally {
                // Released on every path, including after a failed permission check or read.
                References.cleanup(backend);
            }
            
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }
}
