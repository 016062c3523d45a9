/*
 * Adds one plain SIP route to the anynode configuration of the calling system and answers with the
 * stored route. After the permission check and backend lookup, invoke decodes the route options
 * from the payload and picks a comment. If the options carry a client authentication policy whose
 * stack name is not yet in the object table, it creates an authentication stack and re-points the
 * policy to it. The route and any new stack are added to one copied object table, wrapped in a new
 * config for the same system and handed to the backend's request handle service, whose success or
 * failure callback sets the response. PbExceptions become error responses, and the backend entry
 * and web backend go through References.cleanup in finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ObjectGraphOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.rest.objects.transport_connections.SipRoutesPlainOptionsRest;
import de.galberex.anfe.rest.objects.transport_connections.SipRoutesRouteRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxPlainTransportConnection;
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

public class AnfeIpcxsAddPlainTransportConnectionFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Failure callback shared by all calls: the exception reported by the set-config handler
     * becomes the request's error response as is.
     */
    @SuppressWarnings("initialization")
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
        (request, exception) -> request.setResponseError(exception);

    /**
     * DISPLAY_NAME names the "displayName" request parameter that overrides the generated comment.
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
        // Checked outside the try, so this check happens before any error could be written to the
        // request as a response.
        PbArguments.checkNotNull(request, "request");
        try {
            // Any PbException from here on is caught at the end and written to the request as an
            // error, including the one thrown for a missing config.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                webBackend.userManagement()
                    .checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // Get backend entry of the calling system
                BackendEntry<?> backendEntry =
                    webBackend.backendsService()
                        .getBackendEntry(request)
                        .getOrThrow();

                try {
                    // Get current config
                    AnynodeConfigSystemData config = (AnynodeConfigSystemData)((PbOptional<?>)backendEntry.backend()
                            .anynodeConfigWorkingCopyService()
                            .getConfig().getValue0()).orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    // Create new transport connection
                    SipRoutesPlainOptions newTransportConnectionOptions =
                        SipRoutesPlainOptionsRest.fromIpcxStruct(AnfeIpcxPlainTransportConnection.restore(request.getPayload()));
                    // Made unique against the existing plain routes using the base text "Plain
                    // Transport Connection"; it is only the fallback when no displayName parameter
                    // is given.
                    String uniqueComment = config.getData().getObjects()
                        .sipRoutesPlainRoutes()
                        .proposeUniqueComment("Plain Transport Connection", false);
                    String newTransportConnectionComment =
                        request.getParams()
                            .getValue(Params.DISPLAY_NAME.getName())
                            .orElse(uniqueComment);

                    // All additions, the route and a possible authentication stack, go into this
                    // one builder so they are committed together in a single config.
                    ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();

                    // Create a new authentication stack if required
                    if(newTransportConnectionOptions.getClientAuthenticationPolicy().isPresent()) {
                        SipDialogsClientAuthenticationPolicy authPolicy = newTransportConnectionOptions.getClientAuthenticationPolicy().get();
                        // If the referenced authentication stack is not contained yet, create a new one
                        if(!objectsBuilder.sipAuthenticationStacks().contains(authPolicy.getSipAuthenticationStackName())) {
                            // The new stack gets the same comment as the route, e.g. "Office" for
                            // both when displayName is "Office".
                            SipAuthenticationStack authStack = objectsBuilder.sipAuthenticationStacks().createGraph(
                                ObjectGraphOptions.Builder.newInstance()
                                    .setComment(newTransportConnectionComment)
                                    .build());
                            // The policy and options are rebuilt through newBuilder rather than
                            // changed in place. The route below must be built from the reassigned
                            // options so that it references the new stack name.
                            authPolicy = authPolicy.newBuilder()
                                    .setSipAuthenticationStackName(authStack.getName())
                                    .build();
                            newTransportConnectionOptions = newTransportConnectionOptions.newBuilder()
                                .setClientAuthenticationPolicy(authPolicy)
                                .build();
                        }
                    }


                    // Each call gets a fresh UUID name, so repeated requests add separate routes;
                    // the success callback finds the route again by this name.
                    SipRoutesPlainRoute newTransportConnection =
                        SipRoutesPlainRoute.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setComment(newTransportConnectionComment)
                            .setConfig(newTransportConnectionOptions)
                            .build();
                    objectsBuilder.sipRoutesPlainRoutes().add(newTransportConnection);

                    // Create new config including the additional transport connection
                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData()
                        .newBuilder()
                        .setObjects(objectsBuilder.build())
                        .build();
                    // Keeps the current system identifier so the config is set for the same system
                    // it was read from.
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(),
                        newConfigStatusConfiguration);

                    // Create response function that returns the newly created transport connection
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                        (_request, _newConfig) -> {
                            // Searches the config handed to the callback; if the route is not
                            // there, the client gets an internal server error instead of the
                            // route.
                            PbOptional<SipRoutesPlainRoute> setObject =
                                _newConfig.getData().getObjects().sipRoutesPlainRoutes()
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
                    // Runs whether setting the config returned normally or threw, and before
                    // webBackend is cleaned up in the outer finally.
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
