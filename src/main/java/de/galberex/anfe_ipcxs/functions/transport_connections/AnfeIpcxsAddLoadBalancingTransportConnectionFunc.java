/*
 * Adds one SIP load-balancing stack to the anynode configuration of the system that sent an IPCX
 * request, then answers with the stored object. invoke checks write permissions, resolves the
 * caller's backend entry and reads its working-copy configuration. It then builds a copy of that
 * configuration with the new stack under a fresh UUID name. The copy goes to the backend's request
 * handle service together with a success callback and a failure callback. The response is set by
 * one of those callbacks, or, for a PbException thrown earlier, by the catch at the end; finally
 * blocks pass the web backend and backend entry to References.cleanup on every exit.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.rest.objects.transport_connections.SipLoadBalancingOptionsRest;
import de.galberex.anfe.rest.objects.transport_connections.SipRoutesRouteRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxSipLoadBalancingOptions;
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

public class AnfeIpcxsAddLoadBalancingTransportConnectionFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Shared failure callback: whatever exception the set-config handler reports is put on the
     * request as its error response unchanged.
     */
    @SuppressWarnings("initialization")
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
        (request, exception) -> request.setResponseError(exception);

    /**
     * Request parameter keys; DISPLAY_NAME maps to the key "displayName" read below.
     */
    private enum Params {
        DISPLAY_NAME("displayName");

        private final String name;

        private Params(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // The null check runs outside the try, so it happens before the catch that writes errors
        // onto the request.
        PbArguments.checkNotNull(request, "request");
        try {
            // A PbException thrown anywhere inside this try is caught at the end and becomes the
            // request's error response, so invoke does not pass it on.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                webBackend.userManagement()
                    .checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // Get backend entry of the calling system
                BackendEntry<?> backendEntry =
                    webBackend.backendsService()
                        .getBackendEntry(request)
                        .getOrThrow();

                // The inner finally runs after handleSetAnynodeConfigRequest returns or throws.
                // The backend entry is therefore cleaned up before the outer finally cleans up
                // webBackend, the reverse of the order they were obtained.
                try {
                    // Get current config
                    AnynodeConfigSystemData config = (AnynodeConfigSystemData)((PbOptional<?>)backendEntry.backend()
                            .anynodeConfigWorkingCopyService()
                            .getConfig().getValue0()).orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    // Create new transport connection
                    SipLoadBalancingOptions newTransportConnectionOptions =
                        SipLoadBalancingOptionsRest.fromIpcxStruct(
                            AnfeIpcxSipLoadBalancingOptions.restore(request.getPayload()));
                    // The proposed comment is computed from the existing load-balancing stacks
                    // even when the caller supplies a display name, and is only used as the
                    // fallback.
                    String uniqueComment = config.getData().getObjects()
                        .sipLoadBalancingStacks()
                        .proposeUniqueComment("Load Balancing Transport Connection", false);
                    // Example: params with displayName "Trunk A" give the comment "Trunk A";
                    // without that parameter the proposed unique comment based on "Load Balancing
                    // Transport Connection" is used.
                    String newTransportConnectionComment =
                        request.getParams()
                            .getValue(Params.DISPLAY_NAME.getName())
                            .orElse(uniqueComment);

                    // Changes go to a builder copied from the current object table, so the config
                    // read above is not modified; the new table only takes effect through
                    // handleSetAnynodeConfigRequest.
                    ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();

                    // A new UUID record name is generated on each call, so two identical requests
                    // create two distinct stacks; the success callback relies on this name to find
                    // the object again.
                    SipLoadBalancingStack newTransportConnection =
                        SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setComment(newTransportConnectionComment)
                            .setConfig(newTransportConnectionOptions)
                            .build();
                    objectsBuilder.sipLoadBalancingStacks().add(newTransportConnection);

                    // Create new config including the additional transport connection
                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData()
                        .newBuilder()
                        .setObjects(objectsBuilder.build())
                        .build();
                    // The system identifier is taken from the current config so the rebuilt config
                    // targets the same system.
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(),
                        newConfigStatusConfiguration);

                    // Create response function that returns the newly created transport connection
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                        (_request, _newConfig) -> {
                            // The lookup uses the config passed to the callback, not newConfig, so
                            // the response reflects what was actually set. If the stack is missing
                            // there, an internal server error is returned instead.
                            PbOptional<SipLoadBalancingStack> setObject =
                                _newConfig.getData().getObjects().sipLoadBalancingStacks()
                                    .get(newTransportConnection.getName());
                            if(setObject.isPresent()){
                                _request.setResponse(SipRoutesRouteRest.toIpcxStruct(setObject.get()));
                            }
                            else{
                                _request.setResponseError(IpcxInternalServerException.newInstance(
                                    "Could not set anynode configuration"));
                            }
                    };

                    // Set new config
                    backendEntry.backend()
                        .backendIpcxRequestHandleService()
                        .handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC,
                            successFunc);

                }
                finally {
                    References.cleanup(backendEntry);
                }
            }
            finally {
                References.cleanup(webBackend);
            }
        }
        catch (PbException e) {
            request.setResponseError(e);
        }
    }
}
