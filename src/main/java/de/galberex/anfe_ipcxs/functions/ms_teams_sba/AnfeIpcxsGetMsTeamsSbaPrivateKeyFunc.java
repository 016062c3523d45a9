/*
 * Sends the configured private key to an administrator as PEM text in a stream, together with a
 * store giving the filename to save it under. After the permission check it reads the basic config
 * options through the backend's service accessor. With no key configured it answers with an empty
 * response. Otherwise the filename comes from the request's "filename" parameter, defaulting to
 * sba_key.pem, and the PEM is streamed back with it.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetMsTeamsSbaPrivateKeyFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        
        try {
            WebBackend backend = WebBackend.getInstance().getOrThrow();
            try {
                backend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);
    
                // Get MsTeamsSbaBasicConfigService
                
                MsTeamsSbaBasicConfigServiceOptions basicConfig =
                    backend.msTeamsSbaBasicConfigService().getOptions();
    
                // Get private key
                
                CryPkeyPrivate privateKey = basicConfig.getPrivateKey().orElse(null);
                if (privateKey == null) {
                    request.setResponse();
                    // The early return still passes through the outer finally, so the backend
                    // reference is released here as well.
                    return;
                }
    
                // Send result
    
                String targetFilename = request.getParams().getValue("filename").orElse("sba_key.pem");
    
                // The store carries only the filename; the key itself travels in the stream.
                PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                responseBuilder.setValue("filename", targetFilename);
    
                IpcxBufferReceiveStream responseStream = IpcxBufferReceiveStream.newInstance(privateKey.getPem().toBuffer());
                try {
                    request.setResponse(responseBuilder.build(), responseStream);
                } finally {
                    // Cleans up the stream whether or not setResponse succeeds.
                    References.cleanup(responseStream);
                }
            } finally {
                References.cleanup(backend);
            }
    
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }
}
