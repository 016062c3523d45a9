/*
 * Answers a configuration-read request with the network interfaces reported in the in-module info
 * of the request's backend. The interface table is converted to an IPC struct and set as the
 * response; without module info, an internal-server error is set instead.
 */
package de.galberex.anfe_ipcxs.functions.network_controller;

import de.galberex.anfe.anynode_session.AnynodeInModuleInfoService;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.rest.objects.network_controllers.InNwInterfaceTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.network_controller.AnfeIpcxInNwInterfaceList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.module.InModuleInfo;

public class AnfeIpcxsGetNetworkInterfacesFunc implements IpcxInvokeFunc<PbRcObject> {

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();

      try {
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

        // The backend entry is looked up from the request. When none is found, getOrThrow ends the
        // call before the inner try, so only webBackend needs releasing.
        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

        try {
          AnynodeInModuleInfoService anynodeInModuleInfo = backendEntry.backend().anynodeInModuleInfo();
          PbOptional<InModuleInfo> moduleInfo = anynodeInModuleInfo.getValue();

          // No module info means no interfaces can be read, so an internal-server error is set
          // rather than an empty list.
          if (!moduleInfo.isPresent()) {
            String reason = "Missing IPC connection.";
            request.setResponseError(IpcxInternalServerException.newInstance(reason));
            // The early return still runs both finally blocks, so backendEntry and webBackend are
            // released on this path too.
            return;
          }

          AnfeIpcxInNwInterfaceList interfaces = InNwInterfaceTableRest.toIpcxStruct(moduleInfo.get().getInterfaces());
          request.setResponse(interfaces);
        } finally {
          References.cleanup(backendEntry);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      // return error response directly from exception object
      request.setResponseError(e);
    }
  }
}
