/*
 * Sends the configured X.509 certificate to an administrator as PEM text in a stream, along with a
 * store naming the file to save it under. After the permission check it reads the basic config
 * options through the backend's service accessor and looks up the certificate. With no certificate
 * it answers with an empty response. Otherwise the filename is taken from the request's "filename"
 * parameter, or defaults to sba_certificate.pem.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetMsTeamsSbaCertificateFunc implements IpcxInvokeFunc<PbRcObject> {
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
    
                // Get certificate
                
                CryX509Certificate certificate = basicConfig.getCertificate().orElse(null);
                if (certificate == null) {
                    request.setResponse();
                    // Returning here still runs the outer finally, so the backend reference is
                    // released on this path too.
                    return;
                }
    
                // Send result
    
                String targetFilename = request.getParams().getValue("filename").orElse("sba_certificate.pem");
    
                PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                responseBuilder.setValue("filename", targetFilename);
    
                // The PEM text is turned into a buffer and wrapped in a stream, which is passed
                // with the response and cleaned up once setResponse returns or throws.
                IpcxBufferReceiveStream responseStream = IpcxBufferReceiveStream.newInstance(certificate.getPem().toBuffer());
                try {
                    request.setResponse(responseBuilder.build(), responseStream);
                } finally {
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
