/*
 * Replaces the whole network peer whitelist of one node's SIP transport in the backend's
 * working-copy anynode configuration, using the entry list sent in the request payload. After a
 * write-permission check, the node is resolved to its SIP stack. The stack's existing whitelist is
 * reused, or a new one with a random UUID name is created and the stack is rewired to point at it.
 * A new configuration holding the changed objects is handed to the backend's request handle
 * service, which answers the request through one of two callbacks. The web backend and backend
 * entry references are held for the whole call and released in nested finally blocks, innermost
 * first.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.InFilterEntryListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntryList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetNodeNetworkPeerWhitelistFunc
  implements IpcxInvokeFunc<PbRcObject> {

  /**
   * The failure callback captures nothing, so one shared instance just forwards the exception as
   * the request's error response.
   */
  private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc
    SETTING_CONFIG_FAILED_FUNC =
    (request, exception) -> request.setResponseError(exception);

  @Override
  public void invoke(
    final IpcxRequest request,
    final PbOptional<PbRcObject> closure) {

    // Every later error is reported through the request, so a null request is rejected before
    // anything else.
    PbArguments.checkNotNull(request, "request");

    try {
      final WebBackend webBackend = WebBackend
        .getInstance()
        .getOrThrow();

      try {
        webBackend
          .userManagement()
          .checkPermissions(request, AnfeIpcxPermissionsUtils
            .CONFIGURATION_WRITE_PERMISSIONS);

        // The backend entry is selected from the request itself, so the edited configuration
        // belongs to the backend that request addresses.
        final BackendEntry<?> backendEntry = webBackend.backendsService()
          .getBackendEntry(request)
          .getOrThrow();
        try {

          // An empty optional means there is no working copy; it becomes a PbException, which the
          // outer catch turns into the error response.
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

          // Only a node whose transport resolves to a SIP stack can carry a whitelist; any other
          // node is a bad request.
          final PbOptional<SipStack> referencedSipStack = NodeUtils
            .getSipTransport(node, objectTable);
          if (!referencedSipStack.isPresent()) {
            throw IpcxBadRequestException
              .newInstance("Invalid node for this request.");
          }

          // It does not matter if we reuse the existing whitelist or create a
          // new one here. Since we are replacing all entries, we only need any
          // CsObjectRecordName to construct the new Builder.
          final PbOptional<CsObjectRecordName> inFilterName =
            referencedSipStack.get().getConfig().getTransportOptions()
              .getNetworkPeerWhitelistName();

          // This looks up the same whitelist name held in inFilterName, so the check below can
          // compare the two optionals.
          final PbOptional<NetworkPeerWhitelist> lookupInFilter =
            objectTable.networkPeerWhitelists()
              .get(referencedSipStack.get().getConfig()
                .getTransportOptions().getNetworkPeerWhitelistName());
          // There are three cases. With no name, a new whitelist is created. A name that is found
          // is reused. A name that is not found means the configuration is inconsistent and is
          // reported as an internal error.
          if (inFilterName.isPresent() && !lookupInFilter.isPresent()) {
            final String reason =
              "Could not find node's network peer whitelist "
                + "even though it should be there.";
            throw IpcxInternalServerException.newInstance(reason);
          }

          // orElse builds the UUID-named fallback even when an existing whitelist is found; only
          // the builder of the chosen one is used.
          final NetworkPeerWhitelist.Builder inFilterBuilder =
            lookupInFilter
              .orElse(NetworkPeerWhitelist
                .newInstance(CsObjectRecordName.newUuidInstance()))
              .newBuilder();

          // All object changes, the SIP stack and the whitelist, are collected in this one
          // builder, so they land together in the new configuration.
          final ConfigStatusObjectTable.Builder objectsBuilder =
            config.getData().getObjects().newBuilder();

          if (!lookupInFilter.isPresent()) {
            // If we have just created a new whitelist, we need to make the
            // configured SIP transport reference it

            inFilterBuilder
              .setComment(referencedSipStack.get().getComment());

            final SipStack newSipStack = referencedSipStack.get().newBuilder()
              .setConfig(referencedSipStack.get().getConfig().newBuilder()
                .setTransportOptions(
                  referencedSipStack.get().getConfig().getTransportOptions()
                    .newBuilder()
                    .setNetworkPeerWhitelistName(
                      inFilterBuilder.getName())
                    .build())
                .build())
              .build();
            // The rebuilt stack differs only in its whitelist name, which is the new UUID name
            // taken from inFilterBuilder.
            newSipStack.replaceIn(objectsBuilder);
          }

          // set new whitelist entries
          final InFilterEntryList networkPeerWhitelist =
            InFilterEntryListRest.fromIpcxStruct(
              AnfeIpcxInFilterEntryList.restore(request.getPayload()));
          // Only the entries are replaced wholesale; comment, name and other whitelist settings
          // come unchanged from the builder.
          final NetworkPeerWhitelist newInFilter = inFilterBuilder
            .setConfig(inFilterBuilder.getConfig().newBuilder()
              .setEntries(networkPeerWhitelist)
              .build())
            .build();

          objectsBuilder.replace(newInFilter);

          final ConfigStatusConfiguration
            newConfigStatusConfiguration =
            config.getData().newBuilder()
              .setObjects(objectsBuilder.build())
              .build();
          // The system identifier is carried over, so only the configuration data changes.
          final AnynodeConfigSystemData newConfig =
            AnynodeConfigSystemData.newInstance(
              config.getSystemIdentifier(),
              newConfigStatusConfiguration);

          // The callback reads the whitelist back by name from the configuration actually applied
          // and answers with those stored entries, not the ones sent. It responds on the outer
          // request, not on its _request parameter.
          final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc
            successFunc = (_request, _newConfig) -> {

            final PbOptional<NetworkPeerWhitelist> modifiedInFilter =
              _newConfig.getData().getObjects().networkPeerWhitelists()
                .get(newInFilter.getName());

            if (!modifiedInFilter.isPresent()) {
              final String reason =
                "Could not find updated network peer whitelist.";
              request.setResponseError(
                IpcxInternalServerException.newInstance(reason));
            } else {
              request.setResponse(
                InFilterEntryListRest
                  .toIpcxStruct(modifiedInFilter.get().getConfig()
                  .getEntries()));
            }
          };

          // On this path no response is set here; the outcome arrives only through the failure or
          // success callback.
          backendEntry.backend().backendIpcxRequestHandleService()
            .handleSetAnynodeConfigRequest(
              request,
              newConfig,
              SETTING_CONFIG_FAILED_FUNC,
              successFunc);
        } finally {
          // Released even when an exception is thrown, before the outer web backend reference is
          // released.
          References.cleanup(backendEntry);
        }
      } finally {
        References.cleanup(webBackend);
      }

    } catch (final PbException e) {
      // A PbException from any step above, such as the missing configuration, becomes the response
      // error once both finally blocks have run.
      request.setResponseError(e);
    }
  }
}
