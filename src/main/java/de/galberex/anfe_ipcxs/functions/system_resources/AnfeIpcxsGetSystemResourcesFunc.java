/*
 * Returns the current system resource status of the requested backend, read through its monitor
 * backend. The caller needs monitor read permissions. The status is converted to the Ipcx struct
 * before it is sent. If no status is available, the request fails instead of returning an empty
 * response. The web backend and the backend entry are released in nested finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.system_resources;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.system_resource_status.SystemResourceStatus;
import de.galberex.anfe.system_resource_status.rest.SystemResourceStatusRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourceStatus;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetSystemResourcesFunc implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Gets the current system resource data.
   */

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {

        // check necessary permissions
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.MONITOR_READ_PERMISSIONS);

        // handle request on given host
        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        // This try block ensures the backend entry is released whether or not the status is
        // available.
        try {

          // The optional is unwrapped to null here so that the absent case is handled by the
          // explicit check below.
          SystemResourceStatus systemResourceStatus = backendEntry.backend().anynodemonBackend().getSystemResourceStatus()
              .orElse(null);

          if (systemResourceStatus == null) {
            // Reports a missing status as an internal server error instead of sending an empty
            // struct.
            throw IpcxInternalServerException.newInstance("System resources not available.");
          }

          // SystemResourceStatusRest does the field mapping, so this handler adds no fields of its
          // own.
          AnfeIpcxSystemResourceStatus response = SystemResourceStatusRest.toIpcxStruct(systemResourceStatus);

          request.setResponse(response);

        } finally {
          References.cleanup(backendEntry);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      request.setResponseError(e);
    }
  }
}
