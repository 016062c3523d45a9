/*
 * Answers a configuration-read request with the network controllers in the anynode configuration
 * working copy of the request's backend. After the permission check, the backend entry is looked
 * up from the request and the config's system data is fetched. Each controller not created by the
 * IPC access tool is converted to an IPC struct together with the current module info. A missing
 * configuration raises a PbException, which the outer catch turns into the error response after
 * both finally blocks release their references.
 */
package de.galberex.anfe_ipcxs.functions.network_controller;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeInModuleInfoService;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.NetworkControllerTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.rest.objects.network_controllers.NetworkControllerRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.network_controller.AnfeIpcxNetworkControllerList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetNetworkControllersFunc implements IpcxInvokeFunc<PbRcObject> {

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();

      try {
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

        try {
          AnynodeConfigSystemData configSystemData = backendEntry.backend()
              .anynodeConfigWorkingCopyService()
              .getConfig()
              .getValue0()
              .orElse(null);

          // getValue0 may hold no value. Mapping it to null and throwing here gives the client a
          // readable error instead of a NullPointerException on getData below.
          if (configSystemData == null) {
            throw PbException.newInstance("The anynode configuration is unavailable.");
          }

          AnynodeInModuleInfoService anynodeInModuleInfo = backendEntry.backend().anynodeInModuleInfo();
          AnfeIpcxNetworkControllerList.Builder responseBuilder = AnfeIpcxNetworkControllerList.Builder.newInstance();

          NetworkControllerTable networkControllers = configSystemData.getData().getObjects().networkControllers();

          for (NetworkController networkController : networkControllers) {
            // Controllers marked as created by the IPC access tool are left out, so the response
            // can hold fewer entries than the table.
            if (networkController.isCreatedByIpcAccessTool()) {
              continue;
            }

            responseBuilder.add(NetworkControllerRest.toIpcxStruct(networkController, anynodeInModuleInfo.getValue()));
          }

          // The cast fixes the argument's static type and, with it, which setResponse overload
          // Java selects.
          request.setResponse((PbToStoreConvertible) responseBuilder.build());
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
