/*
 * Reverts configuration changes. After a configuration write permission check it resolves the
 * backend entry the request addresses and passes the whole request to that backend's request
 * handle service. The web backend and entry are released in nested finally blocks in reverse order
 * of acquisition, and a PbException from any step becomes the request's error response.
 */
package de.galberex.anfe_ipcxs.functions.configuration;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

//// ====================================================================================================================
/// Revert configuration changes web socket function.
//
public class AnfeIpcxsRevertConfigurationFunc
    implements IpcxInvokeFunc<PbRcObject>
{
  public void invoke(IpcxRequest _request, PbOptional<PbRcObject> _closure)
  {
    PbArguments.checkNotNull(_request, "request");

    try {
      // Get web_backend.
      WebBackend wb = WebBackend.getInstance().getOrThrow();
      try {
        wb.userManagement().checkPermissions(_request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
        BackendEntry<?> entry = wb.backendsService().getBackendEntry(_request).getOrThrow();
        try {
          // On success nothing here sets a response; the request itself goes to
          // handleRevertConfigurationRequest.
          entry.backend().backendIpcxRequestHandleService().handleRevertConfigurationRequest(_request);
        } finally {
          References.cleanup(entry);
        }
      } finally {
        References.cleanup(wb);
      }
    }
    catch (PbException e) {
      _request.setResponseError(e);
    }
  }


//// ------------------------------------------------------------------------------------------------------------------
}
