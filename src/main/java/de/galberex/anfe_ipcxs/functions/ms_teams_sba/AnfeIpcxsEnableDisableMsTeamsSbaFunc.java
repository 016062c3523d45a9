/*
 * Handles an IPC request that turns the diagnostics service on or off, with the direction fixed
 * when the handler is constructed. It gets the web backend, checks that the caller has
 * administration permissions, then gets the diagnostics service and writes the new state only when
 * it differs from the current one. Each acquired reference is released in its own finally block,
 * inner before outer, and any PbException raised on the way is sent back as an error response
 * instead of propagating.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsEnableDisableMsTeamsSbaFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Target state applied by every call to invoke; it cannot change after construction.
     */
    private final boolean enable;
    
    public AnfeIpcxsEnableDisableMsTeamsSbaFunc(boolean enable) {
        this.enable = enable;
    }
    
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        
        try {
            WebBackend backend = WebBackend.getInstance().getOrThrow();
            try {
                backend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);
                
                // Get MsTeamsSbaDiagnosticsService
                
                MsTeamsSbaDiagnosticsService sbaDiagnostics = backend.getMsTeamsSbaDiagnosticsService();
                try {
                    // Update enabled state
                    
                    if (sbaDiagnostics.isEnabled() != enable) {
                        // Called only on a real change, so a request that repeats the current
                        // state leaves the service untouched and still gets an empty success
                        // response.
                        sbaDiagnostics.setEnabled(enable);
                    }
                    
                    // Send result
                    
                    request.setResponse();
                    
                } finally {
                    References.cleanup(sbaDiagnostics);
                }
                
            } finally {
                References.cleanup(backend);
            }
            
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }
}
