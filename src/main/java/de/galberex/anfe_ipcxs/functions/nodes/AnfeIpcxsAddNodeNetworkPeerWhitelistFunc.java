/*
 * Handles a request that adds one entry to the network peer whitelist of a SIP-based node. If the
 * node's SIP transport names no whitelist, the method creates one under a fresh UUID name and
 * links it from the transport options. Both changes go into one objects builder, so the new
 * whitelist and the link to it reach the backend in the same configuration. On success the
 * response is the whitelist's full entry list, read back from the configuration the backend
 * reports as set. The permission check, reference handling and error flow match the sibling
 * functions.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.InFilterEntryListRest;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.InFilterEntryRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntry;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsAddNodeNetworkPeerWhitelistFunc implements IpcxInvokeFunc<PbRcObject> {

  // Setting of the configuration has failed.
  private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc
      SETTING_CONFIG_FAILED_FUNC = (request, exception) -> {

        // The backend's exception is returned to the caller unchanged as the error response.
        request.setResponseError(exception);
      };

  @Override
  public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {

    // A null request is rejected before any backend reference is taken.
    PbArguments.checkNotNull(request, "request");

    try {

      // Get the web backend.
      @SuppressWarnings("resource") final var webBackend = WebBackend.getInstance().getOrThrow();

      // This finally releases the web backend even when the permission check or any later step
      // throws.
      try {

        // Check permissions of user who issued this request.
        webBackend
            .userManagement()
            .checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

        // Get the backend entry for this request.
        @SuppressWarnings("resource") final var backendEntry =
            webBackend.backendsService().getBackendEntry(request).getOrThrow();

        // The backend entry is released before the web backend, in reverse order of acquisition.
        try {

          // Get the anynode configuration.
          final var config =
              backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0()
                  .orElse(null);

          // Without a working-copy configuration there is nothing to add the entry to.
          if (config == null) {

            throw PbException.newInstance("The anynode configuration is unavailable.");
          }

          final var objectTable = config.getData().getObjects();

          final var telephonyStacks = objectTable.telephonyStacks();

          final var node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

          final var referencedSipStack = NodeUtils.getSipTransport(node, objectTable);

          // Check if the node's telephony stack is SIP based.
          if (!referencedSipStack.isPresent()) {

            // Invalid node for this request.
            throw IpcxBadRequestException.newInstance("Invalid node for this request.");
          }

          final var inFilterName =
              referencedSipStack.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName();

          final var lookupInFilter =
              objectTable
                  .networkPeerWhitelists()
                  .get(referencedSipStack.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName());

          // Three cases follow: a named whitelist that is found gets extended, a name that points
          // at nothing is an inconsistent configuration and fails, and no name at all leads to a
          // new whitelist.
          if (inFilterName.isPresent() && !lookupInFilter.isPresent()) {

            final var reason =
                "Could not find node's network peer whitelist even though it should be there.";

            throw IpcxInternalServerException.newInstance(reason);
          }

          // A new whitelist gets a freshly generated UUID name, so it cannot collide with an
          // existing record name.
          final var inFilterBuilder =
              lookupInFilter
                  .orElse(NetworkPeerWhitelist.newInstance(CsObjectRecordName.newUuidInstance()))
                  .newBuilder();

          final var objectsBuilder = config.getData().getObjects().newBuilder();

          // Create a new network peer whitelist for this node and add it to the SIP stack config.
          if (!lookupInFilter.isPresent()) {

            // Copy the SIP stack's comment to easily find the SIP stack for this whitelist.
            inFilterBuilder.setComment(referencedSipStack.get().getComment());

            // The SIP stack is rebuilt with transport options that name the new whitelist, and
            // every other setting of the stack is copied.
            final var newSipStack =
                referencedSipStack
                    .get()
                    .newBuilder()
                    .setConfig(
                        referencedSipStack
                            .get()
                            .getConfig()
                            .newBuilder()
                            .setTransportOptions(
                                referencedSipStack
                                    .get()
                                    .getConfig()
                                    .getTransportOptions()
                                    .newBuilder()
                                    .setNetworkPeerWhitelistName(inFilterBuilder.getName())
                                    .build())
                            .build())
                    .build();

            // The rebuilt stack goes into the same objects builder as the whitelist, so both
            // changes are applied together or not at all.
            newSipStack.replaceIn(objectsBuilder);
          }

          // The entry is parsed only after the builders are prepared, but nothing has reached the
          // backend yet, so a rejected entry leaves the configuration untouched.
          final var networkPeerWhitelistEntry =
              InFilterEntryRest.fromIpcxStruct(AnfeIpcxInFilterEntry.restore(request.getPayload()));
          if (!networkPeerWhitelistEntry.isPresent()) {
            throw IpcxBadRequestException.newInstance("Invalid network peer whitelist entry.");
          }

          // The existing entries are kept and the new entry is added to them.
          final var whitelistBuilder = inFilterBuilder.getConfig().getEntries().newBuilder();

          whitelistBuilder.add(networkPeerWhitelistEntry.get());

          final var newInFilter =
              inFilterBuilder
                  .setConfig(
                      inFilterBuilder
                          .getConfig()
                          .newBuilder()
                          .setEntries(whitelistBuilder.build())
                          .build())
                  .build();

          // The same replace call covers both the existing whitelist and one created above.
          objectsBuilder.replace(newInFilter);

          final var newConfigStatusConfiguration =
              config
                  .getData()
                  .newBuilder()
                  .setObjects(objectsBuilder.build())
                  .build();

          final var newConfig =
              AnynodeConfigSystemData.newInstance(
                  config.getSystemIdentifier(), newConfigStatusConfiguration);

          // Function for a successful invocation.
          final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc
              successFunc = (_request, _newConfig) -> {

            // The whitelist is read back by name from the configuration the backend reports as
            // set, so the response shows the stored entries.
            final var modifiedInFilter =
                _newConfig
                    .getData()
                    .getObjects()
                    .networkPeerWhitelists()
                    .get(newInFilter.getName());

            if (!modifiedInFilter.isPresent()) {

              final var reason = "Could not find updated network peer whitelist.";

              // A successful set without the whitelist is answered as an internal server error
              // rather than an empty list.
              request.setResponseError(IpcxInternalServerException.newInstance(reason));

            } else {

              request.setResponse(
                  InFilterEntryListRest.toIpcxStruct(modifiedInFilter.get().getConfig().getEntries()));
            }
          };

          // Call the backend to set the new configuration.
          backendEntry
              .backend()
              .backendIpcxRequestHandleService()
              .handleSetAnynodeConfigRequest(
                  request,
                  newConfig,
                  SETTING_CONFIG_FAILED_FUNC,
                  successFunc);

        } finally {

          // Released after the backend call returns; the callbacks passed to that call set the
          // response.
          References.cleanup(backendEntry);
        }

      } finally {

        References.cleanup(webBackend);
      }
    } catch (final PbException exception) {

      // Errors thrown before the backend was called, such as a missing configuration, a non-SIP
      // node or a bad entry, become the error response here.
      request.setResponseError(exception);
    }
  }
}
