/*
 * Handles an IPC request that adds one SRV load balancer object to the working copy of the anynode
 * configuration held by the request's backend. It checks write permission, decodes the options
 * from the request payload, and builds a new configuration that keeps every existing object and
 * adds the new one under a fresh UUID name. The new configuration goes to the backend's request
 * handle service with a failure callback and a success callback, and one of these sets the
 * response. References.cleanup releases the backend entry and then the web backend in finally
 * blocks.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.rest.objects.transport_connections.SipRoutesRouteRest;
import de.galberex.anfe.rest.objects.transport_connections.SrvLoadBalancerOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxSrvLoadBalancerOptions;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsAddSrvLoadBalancerFunc implements IpcxInvokeFunc<PbRcObject>
{
  /**
   * Maps each request parameter to the key it is read under; DISPLAY_NAME is the optional key
   * whose value becomes the new object's comment.
   */
  private enum Params
  {
    DISPLAY_NAME("displayName");

    private final String name;


    Params(String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return this.name;
    }
  }

  /**
   * Failure callback shared by all invocations; it keeps no state and puts the exception from a
   * failed configuration set into the request's error response.
   */
  private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (
    (request, exception) -> {
      request.setResponseError(exception);
    });


  /**
   * Nothing is returned: the request always gets its answer through setResponse or
   * setResponseError, either here on an early failure or later through the callbacks passed below.
   */
  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
  {
    PbArguments.checkNotNull(request, "request");
    try {
      // getOrThrow raises a PbException when no instance is present, and the outer catch turns
      // that into an error response.
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        // Runs before the backend entry is looked up, so the permission check comes before any
        // configuration is read.
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

        final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {
          // An empty working copy is mapped to null here so that the check below can turn it into
          // a PbException.
          final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(
            null);
          if (config == null) {
            throw PbException.newInstance("The anynode configuration is unavailable.");
          }

          final SrvLoadBalancerOptions newTransportConnectionOptions = SrvLoadBalancerOptionsRest.fromIpcxStruct(
            AnfeIpcxSrvLoadBalancerOptions.restore(request.getPayload()));
          // The proposed comment is computed on every call but is used only as the fallback; a
          // request without displayName gets this proposed comment.
          final String uniqueComment = config.getData().getObjects().srvLoadBalancers().proposeUniqueComment("SRV Load Balancer",
                                                                                                             false);
          final String newTransportConnectionComment = request.getParams().getValue(Params.DISPLAY_NAME.getName()).orElse(
            uniqueComment);

          // The builder starts from the current object table, so existing objects are kept and the
          // new one is appended.
          final ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();

          // The UUID name is created once and captured by successFunc, which uses it to find this
          // object in the configuration it is given.
          final SrvLoadBalancer newTransportConnection = SrvLoadBalancer.Builder.newInstance(
              CsObjectRecordName.newUuidInstance())
            .setComment(newTransportConnectionComment)
            .setConfig(newTransportConnectionOptions)
            .build();
          objectsBuilder.srvLoadBalancers().add(newTransportConnection);

          // Only the objects are replaced; the rest of the configuration data and the system
          // identifier are carried over unchanged.
          final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(
            objectsBuilder.build()).build();
          final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(),
                                                                                        newConfigStatusConfiguration);
          // The lambda parameters take an underscore prefix because Java does not allow them to
          // reuse the name of the method parameter request.
          final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = ((_request, _newConfig) -> {
            final PbOptional<SrvLoadBalancer> setObject = _newConfig.getData().getObjects().srvLoadBalancers().get(newTransportConnection.getName());
            if (setObject.isPresent()) {
              _request.setResponse(SipRoutesRouteRest.toIpcxStruct(setObject.get()));
            }
            else {
              _request.setResponseError(IpcxInternalServerException.newInstance("Could not set anynode configuration"));
            }
          });
          // Once this call is made, invoke sets no response itself; one of the two callbacks must
          // answer the request.
          backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig,
            SETTING_CONFIG_FAILED_FUNC, successFunc);
        }
        finally {
          // Runs on every exit from the inner try, including thrown exceptions, and comes before
          // the web backend is released.
          References.cleanup(backendEntry);
        }
      }
      finally {
        References.cleanup(webBackend);
      }
    }
    catch (PbException e) {
      // Any PbException from the steps above ends here after both finally blocks have run, and it
      // becomes the error response.
      request.setResponseError(e);
    }
  }
}
