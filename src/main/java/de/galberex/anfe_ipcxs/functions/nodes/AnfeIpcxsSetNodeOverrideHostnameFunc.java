/*
 * Reads the working-copy anynode configuration, finds the requested node, parses a host from the
 * payload and stores it as the override host in the transport options of the node's SIP transport.
 * The changed SIP stack replaces the old one in a builder copy of the object table, and the result
 * is wrapped in a new configuration with the same system identifier. That configuration goes to
 * the backend's request handle service, whose callbacks answer either with the error or with the
 * parsed host. The permission check comes first, and both acquired references are released in
 * finally blocks in reverse order.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.sipsn.SipsnHost;

/**
 * Handles a request that sets the override host on the SIP transport of a node and answers with
 * the parsed host.
 */
public class AnfeIpcxsSetNodeOverrideHostnameFunc
  implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Passes the failure of applying the configuration to the caller unchanged as the error
   * response; it holds no state and is shared by all requests.
   */
  private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc
    SETTING_CONFIG_FAILED_FUNC =
    (request, exception) -> request.setResponseError(exception);

  @Override
  public void invoke(
    final IpcxRequest request,
    final PbOptional<PbRcObject> closure) {

    // This runs outside the try, so whatever it throws for a null request goes to the caller
    // instead of becoming an error response.
    PbArguments.checkNotNull(request, "request");

    // Any PbException thrown below, including permission and validation errors, becomes the error
    // response of this request.
    try {
      final WebBackend webBackend = WebBackend
        .getInstance()
        .getOrThrow();

      try {
        // Permissions are checked before anything is read, so a caller without configuration write
        // permission never reaches the backend lookup.
        webBackend
          .userManagement()
          .checkPermissions(request, AnfeIpcxPermissionsUtils
            .CONFIGURATION_WRITE_PERMISSIONS);

        // The backend entry is picked from the request and released in the inner finally block.
        final BackendEntry<?> backendEntry = webBackend.backendsService()
          .getBackendEntry(request)
          .getOrThrow();
        try {

          // Only the working copy is edited; without one the request fails instead of building on
          // empty data.
          final AnynodeConfigSystemData config =
            backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
              .getValue0().orElse(null);
          if (config == null) {
            throw PbException.newInstance(
              "The anynode configuration is unavailable.");
          }

          final ConfigStatusObjectTable objectTable =
            config.getData().getObjects();
          final TelephonyStackTable telephonyStacks =
            objectTable.telephonyStacks();
          final TelephonyStack node =
            AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

          // The host is read from the same payload key as the address value and must parse as a
          // SipsnHost. Otherwise the request fails as a bad request.
          final PbOptional<String> overrideHostnameStr =
            request.getPayload().getValue(AnfeIpcxsModule.VALUE_ADDRESS);
          final PbOptional<SipsnHost> overrideHostname =
            SipsnHost.fromString(overrideHostnameStr);

          if (!overrideHostname.isPresent()) {
            // For example, a request without a value fails with the message "Invalid host name: "
            // and nothing after it.
            throw IpcxBadRequestException
              .newInstance("Invalid host name: " + overrideHostnameStr.orElse(""));
          }

          final ConfigStatusObjectTable.Builder objectsBuilder =
            config.getData().getObjects().newBuilder();

          final PbOptional<SipStack> sipStack = NodeUtils
            .getSipTransport(node, objectTable);

          // Only SIP transports carry an override host, so nodes without one are rejected.
          if (!sipStack.isPresent()) {
            // This is a plain PbException rather than a bad request error, and the outer catch
            // turns it into the error response.
            throw PbException.newInstance(
              "No SIP Transport is referenced by this node.");
          }

          final SipTransportLayerOptions transportOptions = sipStack.get()
            .getConfig().getTransportOptions();

          // Every other transport option is kept, and only the override host is replaced.
          final SipTransportLayerOptions.Builder transportOptionsBuilder =
            transportOptions.newBuilder().setOverrideHost(overrideHostname.get());

          // The SIP options are copied with only the new transport options swapped in, and the
          // stack is then rebuilt around them.
          final SipOptions sipOptions = sipStack.get().getConfig().newBuilder()
            .setTransportOptions(transportOptionsBuilder.build()).build();
          final SipStack newSipStack = sipStack.get().newBuilder()
            .setConfig(sipOptions).build();

          // The changed stack goes into objectsBuilder, while objectTable, which the lookups above
          // read, is not written here.
          newSipStack.replaceIn(objectsBuilder);

          final ConfigStatusConfiguration
            newConfigStatusConfiguration =
            config.getData().newBuilder()
              .setObjects(objectsBuilder.build())
              .build();
          // The system identifier is copied from the working copy, so the new configuration is
          // built for the same system.
          final AnynodeConfigSystemData newConfig =
            AnynodeConfigSystemData.newInstance(
              config.getSystemIdentifier(),
              newConfigStatusConfiguration);

          // The response is built from the host parsed before the apply, not read back from the
          // applied configuration.
          final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc
            successFunc = (_request, _newConfig) -> {

            final PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
            // The reply holds the parsed host's string form, which may differ from the raw input
            // string.
            responseBuilder.setValue("value", overrideHostname.get().toString());

            _request.setResponse(responseBuilder.build());
          };

          // No response is set in this method; the caller gets its answer from whichever callback
          // the service invokes.
          backendEntry.backend().backendIpcxRequestHandleService()
            .handleSetAnynodeConfigRequest(
              request,
              newConfig,
              SETTING_CONFIG_FAILED_FUNC,
              successFunc);
        } finally {
          // This runs on every exit from the inner block, including exceptions thrown before the
          // configuration is handed off.
          References.cleanup(backendEntry);
        }
      } finally {
        // The web backend is released last, the reverse of the order the two references were
        // acquired in.
        References.cleanup(webBackend);
      }

    } catch (final PbException e) {
      request.setResponseError(e);
    }
  }
}
