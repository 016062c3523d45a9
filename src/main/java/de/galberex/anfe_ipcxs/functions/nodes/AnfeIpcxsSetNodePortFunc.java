/*
 * Handles an IPC request that changes the plain port of the SIP transport used by one node in the
 * backend's anynode configuration working copy. After a write-permission check it loads the
 * working copy, finds the node, validates the requested port and follows the node to its SIP
 * transport. It then derives new transport options, SIP options, SIP stack, object table and
 * configuration through builders, leaving the loaded objects untouched. The new configuration goes
 * to the backend's request handle service together with a success callback that answers with the
 * port and a failure callback that answers with the error.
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
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Sets the port of the SIP transport referenced by the requested node.
 */
public class AnfeIpcxsSetNodePortFunc implements IpcxInvokeFunc<PbRcObject> {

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
        // This check sits outside the try block, so a failure here is not turned into an error
        // response on the request.
        PbArguments.checkNotNull(request, "request");

        try {
            // The web backend is taken first and released last by the outer finally, so it
            // outlives the backend entry taken inside it.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Write permissions are checked before the backend entry or the configuration is
                // touched.
                webBackend.userManagement().checkPermissions(
                        request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS
                );

                // The backend entry is selected from the request and has its own finally inside
                // the web backend's, so it is cleaned up first on every exit path.
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // get Config
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
                            .getValue0().orElse(null);
                    // An absent working copy stops the request here instead of failing later on a
                    // null dereference.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    ConfigStatusObjectTable objectTable = config.getData().getObjects();
                    TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
                    TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);
                    // The port is read as an integer from the payload value at VALUE_ADDRESS and
                    // converted before the transport lookup, so a bad port is reported as a bad
                    // request even for a node without a SIP transport.
                    PbOptional<SipsnPort> port = SipsnPort.fromInt(request.getPayload().getValueInt(AnfeIpcxsModule.VALUE_ADDRESS));
                    if (!port.isPresent()) { // missing or not a valid port
                        throw IpcxBadRequestException.newInstance("Invalid or missing port.");
                    }

                    // update port in object builder
                    ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();
                    // The lookup uses the loaded object table, not the builder copied from it
                    // above.
                    PbOptional<SipStack> sipStack = NodeUtils.getSipTransport(node, objectTable);
                    if (!sipStack.isPresent()) {
                        throw PbException.newInstance("No SIP Transport is referenced by this node.");
                    }
                    // The layers are rebuilt from the inside out: a builder started from the
                    // current transport options gets the new port, the SIP options take those
                    // transport options, and the SIP stack takes the SIP options.
                    SipTransportLayerOptions.Builder transportOptionsBuilder =
                            ((SipOptions) sipStack.get().getConfig()).getTransportOptions().newBuilder();
                    transportOptionsBuilder.setPort(port.get());
                    SipOptions.Builder sipOptionsBuilder = ((SipOptions) sipStack.get().getConfig()).newBuilder();
                    sipOptionsBuilder.setTransportOptions(transportOptionsBuilder.build());
                    SipStack newSipStack = sipStack.get().newBuilder().setConfig(sipOptionsBuilder.build()).build();
                    // The rebuilt stack is written into the copied object table, so the loaded
                    // configuration stays as it was until the new one is submitted.
                    newSipStack.replaceIn(objectsBuilder);
                    ConfigStatusConfiguration newConfigStatusConfiguration =
                            config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
                    // The new configuration keeps the system identifier of the loaded one, so it
                    // is aimed at the same system.
                    AnynodeConfigSystemData newConfig =
                            AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // apply the new config
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                        // return new settings
                        PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                        // The response echoes the validated port captured from the request, not a
                        // value read back from the stored configuration.
                        responseBuilder.setValue(
                                "value",
                                port.get().toString());
                        _request.setResponse(responseBuilder.build());
                    };
                    // Both callbacks are handed over here, and this method sets no response of its
                    // own on this path.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }

        } catch (PbException e) {
            // Any PbException thrown inside, whether from lookups, validation or building, ends up
            // as the request's error response.
            request.setResponseError(e);
        }
    }

}
