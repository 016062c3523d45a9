/*
 * Empties the base route list of the SIP stack behind the requested node. Unless the request's
 * "removeRoutes" parameter is false, it also deletes the SIP routes objects those routes named,
 * once nothing references them any more. The steps run in order: a permission check, a
 * working-copy lookup, edits on an object-table builder, then submission of a new configuration
 * through the backend's set-config handler, whose callbacks answer the request.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsClearNodeTransportConnectionsFunc implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Stateless failure callback shared by all calls; it turns the handler's exception into the
   * request's error response.
   */
  private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> request.setResponseError(exception);

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    // A PbException thrown anywhere below becomes the error response; before that, the finally
    // blocks release the backend entry and then the web backend.
    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {
          AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

          if (config == null) {
            throw PbException.newInstance("The anynode configuration is unavailable.");
          }

          ConfigStatusObjectTable objectTable = config.getData().getObjects();
          TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
          TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

          // The node's SIP stack is resolved from the unmodified object table, and a node without
          // one is rejected as a bad request.
          PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node, objectTable);

          if (!sipNode.isPresent()) {
            throw IpcxBadRequestException.newInstance("Requested node has no referenced SIP node.");
          }

          ConfigStatusObjectTable.Builder objectsBuilder = objectTable.newBuilder();

          // The old route list is kept here because the stack is rebuilt with an empty list just
          // below, and the loop still needs the route names.
          TelephonyViaSipRouteList routes = sipNode.get().getConfig().getBaseRoutes();

          TelephonyViaSipOptions stackOptions = sipNode.get().getConfig().newBuilder().setBaseRoutes(TelephonyViaSipRouteList.getEmptyInstance()).build();
          TelephonyViaSipStack telSipStack = sipNode.get().newBuilder().setConfig(stackOptions).build();
          // The cleared stack must be written into the builder before the loop, so that it no
          // longer counts as referencing its former routes.
          telSipStack.replaceIn(objectsBuilder);

          // An absent or true value both mean remove; only an explicit false keeps the route
          // objects.
          PbOptional<Boolean> removeRoutes = request.getParams().getValueBool("removeRoutes");

          // Routes are removed by default; only routes no longer referenced by any object are dropped
          if (!removeRoutes.isPresent() || removeRoutes.get()) {
            for (TelephonyViaSipRoute route : routes) {
              // Routes without a SIP routes name, or naming an object missing from the original
              // table, are skipped.
              PbOptional<CsObjectRecordName> routeName = route.getSipRoutesRouteName();
              if (!routeName.isPresent()) {
                continue;
              }

              PbOptional<? extends SipRoutesRoute<?, ?>> routeObject = objectTable.sipRoutesRoutes().get(routeName);
              if (!routeObject.isPresent()) {
                continue;
              }

              // References are checked against a fresh build of the builder on each pass, so the
              // cleared stack and removals from earlier passes are taken into account. A route
              // object still used by another stack stays, while one used only by this stack is
              // removed.
              ConfigStatusObjectTable referencingObjects = routeObject.get().getReferencingObjects(objectsBuilder.build());
              if (!referencingObjects.isEmpty()) {
                continue;
              }

              objectsBuilder.removeGraph(routeName.get(), true);
            }

          }

          ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
          // Only the object table changes; the system identifier is carried over from the loaded
          // configuration.
          AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

          BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> _request.setResponse(PbStore.getEmptyInstance());

          // The response on this path comes from the callbacks passed here: an empty store on
          // success, the exception on failure.
          backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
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
