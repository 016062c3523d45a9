/*
 * Handles an IPC request that changes the TLS port of the SIP transport used by one node in the
 * backend's anynode configuration working copy. It checks write permissions, loads the working
 * copy from the request's backend, finds the node and validates the requested port before
 * following the node to its SIP transport. Only the TLS port field is set on a builder started
 * from the current transport options; the SIP options, SIP stack, object table and configuration
 * are then derived anew. The handle service receives the result with callbacks that answer either
 * with the port or with the error.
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
 * Sets the TLS port of the SIP transport referenced by the requested node.
 */
public class AnfeIpcxsSetNodeTlsPortFunc implements IpcxInvokeFunc<PbRcObject> {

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
        // Because this runs before the try block, a failure here is not converted into an error
        // response.
        PbArguments.checkNotNull(request, "request");

        try {
            // The outer finally releases this only after the backend entry has been released.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Write permissions are required before anything else is looked up.
                webBackend.userManagement().checkPermissions(
                        request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS
                );

                // Selected from the request; its own finally releases it on both normal and
                // exceptional exit.
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // get Config
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
                            .getValue0().orElse(null);
                    // Without a working copy there is nothing to edit, so the request stops here.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    ConfigStatusObjectTable objectTable = config.getData().getObjects();
                    TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
                    TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);
                    // The TLS port is read as an integer from the payload value at VALUE_ADDRESS,
                    // the same key the plain port setter reads.
                    PbOptional<SipsnPort> port = SipsnPort.fromInt(request.getPayload().getValueInt(AnfeIpcxsModule.VALUE_ADDRESS));
                    if (!port.isPresent()) { // missing or not a valid port
                        throw IpcxBadRequestException.newInstance("Invalid or missing port.");
                    }

                    // update TLS port in object builder
                    ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();
                    // The transport is found through the node and the loaded object table; the
                    // builder above only holds the copy that will be edited.
                    PbOptional<SipStack> sipStack = NodeUtils.getSipTransport(node, objectTable);
                    if (!sipStack.isPresent()) {
                        throw PbException.newInstance("No SIP Transport is referenced by this node.");
                    }
                    // The builder starts from the current transport options, so the plain port and
                    // every other option not set here are carried over.
                    SipTransportLayerOptions.Builder transportOptionsBuilder =
                            ((SipOptions) sipStack.get().getConfig()).getTransportOptions().newBuilder();
                    // Only the TLS port is changed; the plain port is left as it was.
                    transportOptionsBuilder.setTlsPort(port.get());
                    SipOptions.Builder sipOptionsBuilder = ((SipOptions) sipStack.get().getConfig()).newBuilder();
                    sipOptionsBuilder.setTransportOptions(transportOptionsBuilder.build());
                    // The stack is rebuilt around the new SIP options, which in turn wrap the new
                    // transport options.
                    SipStack newSipStack = sipStack.get().newBuilder().setConfig(sipOptionsBuilder.build()).build();
                    // The rebuilt stack goes into the copied table, leaving the loaded
                    // configuration unchanged until submission.
                    newSipStack.replaceIn(objectsBuilder);
                    ConfigStatusConfiguration newConfigStatusConfiguration =
                            config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
                    // The new configuration is bound to the same system identifier as the loaded
                    // one.
                    AnynodeConfigSystemData newConfig =
                            AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // apply the new config
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                        // return new settings
                        PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                        // The reply echoes the validated requested port rather than reading it
                        // back from the applied configuration.
                        responseBuilder.setValue(
                                "value",
                                port.get().toString());
                        _request.setResponse(responseBuilder.build());
                    };
                    // Submission is left to the handle service together with both callbacks; this
                    // method sets no response of its own on this path.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                // The web backend is released last, after the backend entry, matching the order in
                // which they were taken.
                References.cleanup(webBackend);
            }

        } catch (PbException e) {
            // Any PbException from inside the try block becomes the request's error response.
            request.setResponseError(e);
        }
    }

}
