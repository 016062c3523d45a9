/*
 * Reads the working-copy anynode configuration, finds the requested node, parses a record name
 * from the payload and writes it as the network security profile name into the node's SIP
 * transport options or, without a SIP transport, into its websocket stack configuration. The
 * changed stack replaces the old one in a builder copy of the object table, which becomes a new
 * configuration with the same system identifier that is handed to the backend's request handle
 * service together with a failure and a success callback. The permission check comes first, both
 * acquired references are released in finally blocks, and a PbException thrown inside the try
 * becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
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

/**
 * Handles a request that sets the network security profile name on a node's SIP transport or,
 * failing that, on its websocket stack.
 */
public class AnfeIpcxsSetNodeNetworkSecurityProfileNameFunc
  implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Passes the failure of applying the configuration to the caller unchanged as the error
   * response; it holds no state, so one instance serves every request.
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

    try {
      final WebBackend webBackend = WebBackend
        .getInstance()
        .getOrThrow();

      try {
        // The permission check comes before any backend lookup, so a caller without configuration
        // write permission is rejected before the configuration is read.
        webBackend
          .userManagement()
          .checkPermissions(request, AnfeIpcxPermissionsUtils
            .CONFIGURATION_WRITE_PERMISSIONS);

        // The backend entry is picked from the request and released in the inner finally block,
        // even when a later step throws.
        final BackendEntry<?> backendEntry = webBackend.backendsService()
          .getBackendEntry(request)
          .getOrThrow();
        try {

          // Only the working copy is edited; when it is absent the request fails instead of
          // building on empty data.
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

          // The value is parsed as a record name. A missing or malformed value is rejected before
          // any configuration is built.
          final PbOptional<String> newNetworkControllerNameStr =
            request.getPayload().getValue(AnfeIpcxsModule.VALUE_ADDRESS);
          final PbOptional<CsObjectRecordName> newNetworkControllerName =
            CsObjectRecordName.fromString(newNetworkControllerNameStr);

          if (!newNetworkControllerName.isPresent()) {
            // For example, a request without a value fails with the message "Invalid network
            // security profile name: " and nothing after it.
            throw IpcxBadRequestException
              .newInstance("Invalid network security profile name: "
                + newNetworkControllerNameStr.orElse(""));
          }

          // The builder is created before the stack lookup, but it is only used once one of the
          // two branches has matched.
          final ConfigStatusObjectTable.Builder objectsBuilder =
            config.getData().getObjects().newBuilder();

          final PbOptional<SipStack> sipStack = NodeUtils
            .getSipTransport(node, objectTable);
          final PbOptional<WebsocketStack> websocketStack = NodeUtils
            .getWebsocket(node, objectTable);

          // SIP wins when a node resolves to both a SIP transport and a websocket stack. Only one
          // stack is changed per request.
          if (sipStack.isPresent()) {
            // The SIP stack is rebuilt at three levels, transport options inside SIP options
            // inside the stack, each level copying the old values except the profile name.
            final SipStack newSipStack = sipStack.get().newBuilder()
              .setConfig(sipStack.get().getConfig().newBuilder()
                .setTransportOptions(
                  sipStack.get().getConfig().getTransportOptions()
                    .newBuilder()
                    .setNetworkSecurityProfileName(newNetworkControllerName)
                    .build())
                .build()).build();
            // The changed stack goes into objectsBuilder; objectTable, which the lookups above
            // read, is not written here.
            newSipStack.replaceIn(objectsBuilder);
          } else if (websocketStack.isPresent()) {
            // A websocket stack keeps the profile name directly in its configuration, with no
            // transport options level in between.
            final WebsocketStack newWebsocketStack =
              websocketStack.get().newBuilder()
                .setConfig(websocketStack.get().getConfig().newBuilder()
                  .setNetworkSecurityProfileName(newNetworkControllerName)
                  .build())
                .build();
            newWebsocketStack.replaceIn(objectsBuilder);
          } else {
            // A node with neither stack type ends here, and the outer catch turns this into the
            // error response.
            throw PbException.newInstance("Invalid node for this request.");
          }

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

          // On success the reply is an empty store, so the caller gets no echo of the new name.
          final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc
            successFunc = (_request, _newConfig) -> {
            _request.setResponse(PbStore
              .getEmptyInstance());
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
        // The web backend is released after the backend entry, the reverse of the order they were
        // acquired in.
        References.cleanup(webBackend);
      }

    } catch (final PbException e) {
      // Permission, lookup, validation and unavailable-configuration failures all reach the caller
      // through this one path.
      request.setResponseError(e);
    }
  }
}
