/*
 * Removes one entry from the network peer whitelist that a node's SIP transport references, picked
 * either by index or by host text. It reads the working-copy configuration and follows the path
 * from node to SIP stack, then to the whitelist name and the whitelist object. It edits a builder
 * of the whitelist entries and replaces the whitelist in a rebuilt object table. The new
 * configuration is passed to the backend request handle service. Its success callback looks the
 * whitelist up again by name in the applied configuration and answers with its entries, or with an
 * error if the whitelist is gone.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.InFilterEntryListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Removes an entry, selected by index or hostname, from the network peer whitelist of a node.
 */
public class AnfeIpcxsRemoveNodeNetworkPeerWhitelistFunc implements IpcxInvokeFunc<PbRcObject> {

   /**
    * Used by every invocation to turn a failed configuration apply into the request's error
    * response.
    */
   private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> {
      request.setResponseError(exception);
   };

   /**
    * Validates the parameters and the node before anything is built, so a rejected request leaves
    * the configuration untouched.
    */
   @Override
   public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
      PbArguments.checkNotNull(request, "request");
      try {
         final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

         try {
            // Check permissions
            webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

            // Retrieve the AnfeBackendEntry on which we shall operate
            final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
            try {
               final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
               if (config == null) {
                  throw PbException.newInstance("The anynode configuration is unavailable.");
               }

               final ConfigStatusObjectTable objectTable = config.getData().getObjects();
               final TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();

               // Param
               PbOptional<String> removeHostname = request.getParams().getValue("hostname");
               // -1 marks a missing index, and any negative value counts as missing. If both
               // parameters are given, the index is used because it is tested first.
               Integer removeIndex = request.getParams().getValueInt("index").orElse(-1);
               if ((removeIndex < 0) && (!removeHostname.isPresent())) {
                  String reason = "No filter argument given. Requires either index or hostname.";
                  throw IpcxBadRequestException.newInstance(reason);
               }

               final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

               // A node without a SIP transport cannot carry a whitelist and is rejected as a bad
               // request.
               final PbOptional<SipStack> referencedSipStack = NodeUtils.getSipTransport(node, objectTable);
               if (!referencedSipStack.isPresent()) {
                  String reason = "Invalid node for this request.";
                  throw IpcxBadRequestException.newInstance(reason);
               }

               final PbOptional<CsObjectRecordName> inFilterName = referencedSipStack.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName();
               final PbOptional<NetworkPeerWhitelist> lookupInFilter = objectTable.networkPeerWhitelists().get(referencedSipStack.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName());
               // A name that points to no object means the configuration is inconsistent, which is
               // reported as a server error. A node with no whitelist name at all falls through to
               // the bad-request check below.
               if (inFilterName.isPresent() && !lookupInFilter.isPresent()) {
                  String reason = "Could not find node's network peer whitelist even though it should be there.";
                  throw IpcxInternalServerException.newInstance(reason);
               }

               if (!lookupInFilter.isPresent()) {
                  throw IpcxBadRequestException.newInstance("This node does not have a network peer whitelist.");
               }
               final NetworkPeerWhitelist.Builder inFilterBuilder = lookupInFilter.get().newBuilder();

               final ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();
               // Entries are edited on a builder taken from the whitelist's current entry list.
               final InFilterEntryList.Builder entriesBuilder = inFilterBuilder.getConfig().getEntries().newBuilder();

               // An empty whitelist is rejected before any index or hostname check, so the
               // out-of-bounds message never reports 0 entries.
               if (entriesBuilder.isEmpty()) {
                  throw PbException.newInstance("The requested whitelist is already empty.");
               }

               if (removeIndex >= 0) {
                  // For example, with 2 entries index 5 is rejected. Only indexes 0 and 1 are
                  // valid.
                  if (removeIndex >= entriesBuilder.size()) {
                     throw IpcxBadRequestException.newInstance(String.format("Index out of bounds. Can't select index %d from %d entries.", removeIndex, entriesBuilder.size()));
                  }
                  entriesBuilder.remove(removeIndex.intValue());
               } else {
                  // The hostname is present here because a negative index passed the first check
                  // only when a hostname was supplied.
                  PbAsserts.assertPresent(removeHostname, "removeHostname");
                  PbOptional<InFilterEntry> toBeRemoved = PbOptional.empty();
                  // The host's text form must equal the parameter exactly. The loop does not stop
                  // at the first match, so a second match is detected and the request is rejected
                  // instead of picking one arbitrarily.
                  for (final InFilterEntry entry : entriesBuilder) {
                     if (!entry.getHost().toString().equals(removeHostname.get())) {
                        continue;
                     }
                     if (toBeRemoved.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Multiple entries for hostname found. \"" + removeHostname.get() + "\"");
                     }
                     toBeRemoved = PbOptional.of(entry);
                  }
                  if (!toBeRemoved.isPresent()) {
                     throw IpcxBadRequestException.newInstance("Could not find entry by hostname: \"" + removeHostname.get() + "\"");
                  }
                  // Exactly one entry matched at this point, and it is removed by value.
                  entriesBuilder.remove(toBeRemoved.get());
               }

               // The whitelist's config is rebuilt with the reduced entry list before the
               // whitelist itself is built.
               inFilterBuilder.setConfig(inFilterBuilder.getConfig().newBuilder().setEntries(entriesBuilder.build()).build());
               final NetworkPeerWhitelist newInFilter = inFilterBuilder.build();
               // The rebuilt whitelist takes the place of the old one in the object table.
               objectsBuilder.replace(newInFilter);


               final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
               final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

               // Handling success and finishing processing and setting the response settings with setResponse[...]
               final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                  // Looks up the whitelist by name in the configuration that was actually applied,
                  // so the response shows the stored entries.
                  final PbOptional<NetworkPeerWhitelist> modifiedInFilter = _newConfig.getData().getObjects().networkPeerWhitelists().get(newInFilter.getName());
                  if (!modifiedInFilter.isPresent()) {
                     String reason = "Could not find updated network peer whitelist.";
                     request.setResponseError(IpcxInternalServerException.newInstance(reason));
                  } else {
                     // Create response
                     request.setResponse(InFilterEntryListRest.toIpcxStruct(modifiedInFilter.get().getConfig().getEntries()));
                  }
               };

               // Check, apply and handle new anynode config
               backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
            } finally {
               // The backend entry is released after the new configuration has been handed over.
               // The success callback captures only the new whitelist and the request.
               References.cleanup(backendEntry);
            }
         } finally {
            References.cleanup(webBackend);
         }
      } catch (final PbException e) {
         // Validation and lookup failures thrown as PbException end up here as the error response.
         request.setResponseError(e);
      }
   }
}
