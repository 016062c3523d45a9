/*
 * Handles an IPC request that replaces the base route list of the SIP telephony stack referenced
 * by one node in the backend's anynode configuration working copy. It checks write permissions,
 * loads the working copy from the request's backend, finds the node and restores the whole payload
 * as an IPC route list, converting it to the configuration's route type. The SIP stack reached
 * from the node is rebuilt with the new routes, written into a copied object table and wrapped in
 * a new configuration for the same system. Unlike a plain echo of the input, the success callback
 * reads the routes back from the applied configuration by stack name and returns them in the
 * request's own format.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.objects.nodes.TelephonyViaSipRouteListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipNodeRouteList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Sets the base routes of the SIP node referenced by the requested node. Value format is {@link AnfeIpcxSipNodeRouteList}.
 */
public class AnfeIpcxsSetNodeTransportConnectionsFunc implements IpcxInvokeFunc<PbRcObject> {

    //==================================================================================================================
    // CONSTANTS
    //------------------------------------------------------------------------------------------------------------------

    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
            (request, exception) ->
                    request.setResponseError(exception);


    //==================================================================================================================
    // INHERITED INSTANCE METHODS OF IpcxInvokeFunc
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Checked outside the try block, so a failure here does not become an error response.
        PbArguments.checkNotNull(request, "request");

        try {
            // The web backend is held for the whole request and released by the outer finally.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Write permissions are checked before the backend or the configuration is
                // touched.
                webBackend.userManagement().checkPermissions(
                        request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS
                );

                // The backend entry is picked from the request; its nested finally releases it
                // before the web backend.
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // get Config
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
                            .getValue0().orElse(null);
                    // No working copy means nothing to edit, so the request ends with an error
                    // here.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    ConfigStatusObjectTable objectTable = config.getData().getObjects();
                    TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
                    TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);
                    // Declared outside the inner try so the converted list stays in scope after
                    // restoration succeeds.
                    TelephonyViaSipRouteList newRoutes;
                    try {
                        // The entire payload must restore as an AnfeIpcxSipNodeRouteList; the
                        // result is converted into the configuration's route list in one step.
                        newRoutes = TelephonyViaSipRouteListRest.fromIpcxStruct(
                                AnfeIpcxSipNodeRouteList.restore(request.getPayload())
                        );
                    } catch (PbRestorationException e) {
                        // Every restoration failure leads to this same fixed message, whichever
                        // field was at fault.
                        throw RestRequestCompletedException.newInstance(
                                "Missing parameter: \"transportConnectionId\"");
                    }

                    // Get Sip Stack, update Config
                    PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node, objectTable);
                    if (!sipNode.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Requested node has no referenced SIP node.");
                    }
                    // The builder is copied from the same table used for the lookups, so changes
                    // stay in the copy.
                    ConfigStatusObjectTable.Builder objectsBuilder = objectTable.newBuilder();
                    // Only the base routes in the options change, and the new list replaces the
                    // old one whole rather than being merged with it.
                    TelephonyViaSipStack telSipStack =
                            sipNode.get().newBuilder()
                                    .setConfig(
                                            ((TelephonyViaSipOptions) sipNode.get().getConfig()).newBuilder()
                                                    .setBaseRoutes(newRoutes)
                                                    .build()
                                    )
                                    .build();
                    // The rebuilt stack is written into the copied table, not into the loaded
                    // configuration.
                    telSipStack.replaceIn(objectsBuilder);
                    ConfigStatusConfiguration newConfigStatusConfiguration =
                            config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
                    // The system identifier of the loaded configuration is carried over.
                    AnynodeConfigSystemData newConfig =
                            AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // apply the new config
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                        // return new settings
                        PbOptional<TelephonyViaSipStack> modifiedTelSipStack =
                                _newConfig.getData().getObjects().telephonyViaSipStacks().get(telSipStack.getName());
                        // The stack is looked up by name in the configuration handed to the
                        // callback, so the response shows what was stored; if that name is absent
                        // there, the request gets a bad-request error and no route list.
                        if (!modifiedTelSipStack.isPresent()) {
                            String reason = "Could not find modified SIP node.";
                            _request.setResponseError(IpcxBadRequestException.newInstance(reason));
                            return;
                        }
                        // The stored base routes are converted back into the same IPC struct that
                        // the request carried.
                        AnfeIpcxSipNodeRouteList response = TelephonyViaSipRouteListRest.toIpcxStruct(
                                ((TelephonyViaSipOptions) modifiedTelSipStack.get().getConfig()).getBaseRoutes());
                        _request.setResponse(response);
                    };
                    // Both callbacks are handed to the handle service; this method sets no
                    // response of its own on this path.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                // The web backend is released last, after the backend entry.
                References.cleanup(webBackend);
            }

        } catch (PbException e) {
            // Any PbException raised inside the try, including those from lookups and building, is
            // sent back as the request's error.
            request.setResponseError(e);
        }
    }

}
