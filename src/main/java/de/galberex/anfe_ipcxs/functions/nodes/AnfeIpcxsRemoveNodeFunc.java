package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Remove a node if no objects of the telephony stack are referenced between multiple nodes.
 *
 */
public class AnfeIpcxsRemoveNodeFunc implements IpcxInvokeFunc<PbRcObject> {

   /**
    * Passes a failure from applying the new configuration back to the caller as the response
    * error.
    */
   private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> {
      request.setResponseError(exception);
   };

   /**
    * Entry point for this Anynode Function implementation.
    *
    * @param request The Anynode Function request, which is associated with this call. The request contains the parameters and information needed about the call.
    * @param closure Closure entry requested with the request or if there is no such request set {@link PbOptional#empty() PbOptional.empty}.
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
            final BackendEntry<?> entry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
            try {
               final AnynodeConfigSystemData config = entry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
               if (config == null) {
                  throw PbException.newInstance("The anynode configuration is unavailable.");
               }

               // Without "force", the removal is refused unless the node looks unshared.
               final Boolean force = request.getParams().getValueBool("force").orElse(false);

               final ConfigStatusObjectTable objectTable = config.getData().getObjects();

               final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, objectTable.telephonyStacks());
               final ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();

               // A shared object is detected by its comment. Any object in the node's clone graph
               // whose comment differs from the node's own is treated as possibly referenced by
               // another node, and the whole removal is rejected.
               if (!force) {
                  // Every object in the node's graph must carry the node's comment
                  boolean singleReference = true;
                  final ConfigStatusObjectTable cloneGraph = objectTable.getCloneGraph(node.getName(), CsObjectRecordNameSet.getEmptyInstance(), CsObjectRecordNameSet.getEmptyInstance());
                  for (ConfigStatusObjectRecord<?, ?> record : cloneGraph) {
                     if (!record.getComment().equals(node.getComment())) {
                        singleReference = false;
                        break;
                     }
                  }

                  if (!singleReference) {
                     throw IpcxBadRequestException.newInstance("Did not remove node due to possible reference complications.");
                  }
               }

               // Removes the node together with its whole object graph. With "force", this also
               // removes objects that other nodes may still reference.
               objectsBuilder.removeGraph(node.getName());


               final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
               final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

               // Handling success and finishing processing and setting the response settings with setResponse[...]
               final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                  // Checks the applied configuration. If a stack with the node's name survived,
                  // the request reports an internal error instead of success.
                  final PbOptional<TelephonyStack> removedNode = _newConfig.getData().getObjects().telephonyStacks().get(node.getName());
                  if (removedNode.isPresent()) {
                     String reason = "Node was not removed.";
                     _request.setResponseError(IpcxInternalServerException.newInstance(reason));
                  } else {
                     _request.setResponse(PbStore.getEmptyInstance());
                  }
               };

               // Check, apply and handle new anynode config
               entry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
            } finally {
               References.cleanup(entry);
            }
         } finally {
            References.cleanup(webBackend);
         }
      } catch (final PbException e) {
         request.setResponseError(e);
      }
   }


}
