/*
 * Serves an IPC request for the logger settings. After an administration permission check it
 * obtains the secure-and-general config service, reads its current options, takes the logger
 * section of the general config and returns the store built by the REST mapper. The backend and
 * the service are reference-counted and released in nested finally blocks, service first, so both
 * are dropped on success and on failure. Any PbException along the way is turned into an error
 * response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLoggerConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaLoggerConfigRest;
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
 * Returns the logger part of the general config as an IPC structure.
 */
public class AnfeIpcxsGetMsTeamsSbaLogFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        
        try {
            // If obtaining the backend throws a PbException, the inner try is never entered, so
            // there is nothing to release and only the error response is sent.
            WebBackend backend = WebBackend.getInstance().getOrThrow();
            try {
                backend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);
                
                // Get MsTeamsSbaSecureAndGeneralConfigService
                
                MsTeamsSbaSecureAndGeneralConfigService msTeamsSbaSecureAndGeneralConfigService =
                    backend.getMsTeamsSbaSecureAndGeneralConfigService();
                // The service reference gets its own try so it is released before the backend,
                // even if reading options fails.
                try {
                    // Read general config
                    
                    MsTeamsSbaSecureAndGeneralConfigServiceOptions msTeamsSbaSecureAndGeneralConfig =
                        msTeamsSbaSecureAndGeneralConfigService.getOptions();
                    
                    // Send response
                    
                    MsTeamsSbaLoggerConfig logger =
                        msTeamsSbaSecureAndGeneralConfig.getGeneralConfig().getLogger();
                    
                    // Conversion is left to the REST mapper so this response has the same shape as
                    // the one from the REST side.
                    request.setResponse(MsTeamsSbaLoggerConfigRest.toIpcxStruct(logger).store());
                    
                } finally {
                    // Released whether the conversion succeeds or throws.
                    References.cleanup(msTeamsSbaSecureAndGeneralConfigService);
                }
            } finally {
                References.cleanup(backend);
            }
            
        } catch (PbException e) {
            // Permission denials arrive here too, so an unauthorized caller gets an error and
            // never sees the logger settings.
            request.setResponseError(e);
        }
    }
}
