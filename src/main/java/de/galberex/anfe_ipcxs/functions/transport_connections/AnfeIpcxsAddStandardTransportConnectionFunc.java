/*
 * Handles an IPC request that adds a standard transport connection to the working copy of the
 * anynode configuration held by the request's backend. It follows the same flow as adding an SRV
 * load balancer: write permission, payload decoding, comment fallback, a new configuration, and a
 * set request with callbacks. Before the object is built, the decoded options are rewritten up to
 * two times. A telephony stack named as SIP stack is swapped for its backend stack, and an
 * authentication policy with no stack name gets a new SipAuthenticationStack object. That object
 * is added to the same object table as the connection.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.objects.transport_connections.SipRoutesRouteRest;
import de.galberex.anfe.rest.objects.transport_connections.StandardTransportConnectionOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxStandardTransportConnection;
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

public class AnfeIpcxsAddStandardTransportConnectionFunc implements IpcxInvokeFunc<PbRcObject>
{
  /**
   * Maps each request parameter to its key; DISPLAY_NAME supplies the comment used by the new
   * connection and by any authentication stack created for it.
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


  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
  {
    // A null request is rejected before the try block, so the catch below never sees it.
    PbArguments.checkNotNull(request, "request");
    try {
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

        final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {
          final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(
            null);
          if (config == null) {
            throw PbException.newInstance("The anynode configuration is unavailable.");
          }

          // This is not final because the two rewrite steps below may replace it with rebuilt
          // options.
          StandardTransportConnectionOptions newTransportConnectionOptions = StandardTransportConnectionOptionsRest.fromIpcxStruct(
            AnfeIpcxStandardTransportConnection.restore(request.getPayload()));
          final String uniqueComment = config.getData().getObjects().standardTransportConnections().proposeUniqueComment(
            "Standard Transport Connection", false);
          // An explicit displayName wins; without one, the proposed unique comment is used for the
          // connection and for any new authentication stack.
          final String newTransportConnectionComment = request.getParams().getValue(Params.DISPLAY_NAME.getName()).orElse(
            uniqueComment);

          // It is created before the rewrites because the authentication step adds its new stack
          // to this builder.
          final ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();

          // A telephony stack given as SIP stack is replaced by its backend stack
          final PbOptional<CsObjectRecordName> sipNodeRecordName = newTransportConnectionOptions.getTelephonyViaSipStackName();
          // If no SIP stack name is given, or the name matches no object, the options keep
          // whatever they named.
          if (sipNodeRecordName.isPresent()) {
            final PbOptional<ConfigStatusObjectRecord<?, ?>> sipNode = config.getData().getObjects().getObject(
              sipNodeRecordName.get());
            // The sort check guards the cast below; an object of any other sort leaves the options
            // unchanged.
            if (sipNode.isPresent() && sipNode.get().getSort() == TelephonyStack.SORT) {
              final TelephonyOptions telephonyOptions = (TelephonyOptions) sipNode.get().getConfig();
              final PbOptional<CsObjectRecordName> backendStackName = telephonyOptions.getBackendStackName();
              // For example, options naming telephony stack T whose options name backend stack B
              // end up naming B, while a T without a backend stack name stays as T.
              if (backendStackName.isPresent()) {
                newTransportConnectionOptions = newTransportConnectionOptions.newBuilder()
                  .setTelephonyViaSipStackName(backendStackName.get())
                  .build();
              }
            }
          }

          // An authentication policy without a stack gets a newly created authentication stack
          PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicy = newTransportConnectionOptions.getAuthenticationPolicy();
          // A policy that already names a stack is left as it is, so no second stack is created
          // for it.
          if (authenticationPolicy.isPresent() && !authenticationPolicy.get().getSipAuthenticationStackName().isPresent()) {
            final SipAuthenticationStack sipAuthenticationStack = SipAuthenticationStack.Builder.newInstance(
                CsObjectRecordName.newUuidInstance())
              .setComment(newTransportConnectionComment)
              .build();
            // Adding the stack to this builder places it in the same new configuration that is
            // handed to the set request.
            objectsBuilder.add(sipAuthenticationStack);
            // The rebuilt policy is written back into the options, so the connection built below
            // refers to the new stack's UUID name.
            authenticationPolicy = PbOptional.of(authenticationPolicy.get()
                                                   .newBuilder()
                                                   .setSipAuthenticationStackName(sipAuthenticationStack.getName())
                                                   .build());
            newTransportConnectionOptions = newTransportConnectionOptions.newBuilder()
              .setAuthenticationPolicy(authenticationPolicy)
              .build();
          }

          // It is built only after both rewrites, so it carries the final options.
          final StandardTransportConnection newTransportConnection = StandardTransportConnection.Builder.newInstance(
              CsObjectRecordName.newUuidInstance())
            .setComment(newTransportConnectionComment)
            .setConfig(newTransportConnectionOptions)
            .build();
          objectsBuilder.standardTransportConnections().add(newTransportConnection);

          final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(
            objectsBuilder.build()).build();
          final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(),
                                                                                        newConfigStatusConfiguration);
          final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = ((_request, _newConfig) -> {
            // Only the connection is looked up; a created authentication stack is not checked
            // here.
            final PbOptional<StandardTransportConnection> setObject = _newConfig.getData().getObjects().standardTransportConnections().get(newTransportConnection.getName());
            if (setObject.isPresent()) {
              // On success the answer is the connection as the configuration that was set holds
              // it, not the options from the request.
              _request.setResponse(SipRoutesRouteRest.toIpcxStruct(setObject.get()));
            }
            else {
              _request.setResponseError(IpcxInternalServerException.newInstance("Could not set anynode configuration"));
            }
          });
          // After this call, invoke sets no response itself; the failure or success callback
          // answers the request.
          backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig,
                                                                                                 SETTING_CONFIG_FAILED_FUNC,
                                                                                                 successFunc);
        }
        finally {
          // Releases the backend entry on every exit, before the web backend is released.
          References.cleanup(backendEntry);
        }
      }
      finally {
        References.cleanup(webBackend);
      }
    }
    catch (PbException e) {
      // Any PbException raised after the null check becomes the error response once both finally
      // blocks have run.
      request.setResponseError(e);
    }
  }
}
