/*
 * Answers a request for the configuration working-copy state. It checks configuration read
 * permissions, resolves the backend entry the request addresses, reads that backend's working-copy
 * state, converts it to the IPCX structure and sets it as the response. The web backend and the
 * entry are held in nested try blocks and released in finally blocks, in reverse order of
 * acquisition. A PbException from any step becomes the request's error response instead of leaving
 * invoke.
 */
package de.galberex.anfe_ipcxs.functions.configuration;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.rest.configuration.AnynodeConfigStateRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.configuration.AnfeIpcxAnynodeConfigState;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

//// ====================================================================================================================
/// Get anynode configuration state web socket function.
//
public class AnfeIpcxsGetConfigurationStatusFunc
    implements IpcxInvokeFunc<PbRcObject>
{
  public void invoke(IpcxRequest _request, PbOptional<PbRcObject> _closure)
  {
    PbArguments.checkNotNull(_request, "request");

    try {
      // Get web_backend.
      WebBackend wb = WebBackend.getInstance().getOrThrow();
      try {
        // This runs before the backend lookup, so a backend is only consulted after the check
        // returns normally.
        wb.userManagement().checkPermissions(_request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);
        BackendEntry<?> entry = wb.backendsService().getBackendEntry(_request).getOrThrow();
        try {
          AnfeIpcxAnynodeConfigState response = AnynodeConfigStateRest.toIpcxStruct(entry.backend().anynodeConfigWorkingCopyService().getState());
          
          // Send response.
          _request.setResponse(response);
        } finally {
          // Released in the inner finally, so the entry is cleaned up before wb on both success
          // and failure.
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
