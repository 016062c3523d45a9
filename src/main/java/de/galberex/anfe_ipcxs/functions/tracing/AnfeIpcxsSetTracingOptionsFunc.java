/*
 * Applies new tracing options by handing the whole request to the request handle service once the
 * caller's tracing permissions have been checked. Unlike the getters, no backend entry is resolved
 * here, and only the web backend is acquired and released.
 */
package de.galberex.anfe_ipcxs.functions.tracing;

import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetTracingOptionsFunc implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Sets the tracing options for a target.
   */

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {

        // check tracing permission
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.TRACING_PERMISSIONS);

        // handle set trace request. response is handled by service
        webBackend.ipcxRequestHandleService().handleSetTracingOptionsRequest(request);
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      // Exceptions from the permission check or from the service both end here as the request's
      // error.
      request.setResponseError(e);
    }
  }
}
