/*
 * Starts a LOD import from the request payload for a caller with write permission. The payload is
 * restored into import options and passed along with the request to the backend's request handle
 * service. This method sets no success response itself, only an error response when a PbException
 * is thrown.
 */
package de.galberex.anfe_ipcxs.functions.licenses;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.licenses.AnfeIpcxLodImportOptions;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsImportLodFunc implements IpcxInvokeFunc<PbRcObject> {

  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {

    PbArguments.checkNotNull(request, "request");

    try {
      final WebBackend configBackend = (WebBackend) WebBackend.getInstance().getOrThrow();
      try {

        configBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

        final BackendEntry<?> entry = configBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {

          // The options are restored before delegating, so a payload that fails to restore with a
          // PbException is answered with an error and never reaches the service.
          final AnfeIpcxLodImportOptions importOptions = AnfeIpcxLodImportOptions.restore(request.getPayload());

          entry.backend().backendIpcxRequestHandleService().handleImportLodRequest(request, importOptions);

        } finally {
          References.cleanup(entry);
        }
      } finally {
        References.cleanup(configBackend);
      }
    } catch (PbException e) {
      request.setResponseError(e);
    }

  }
}
