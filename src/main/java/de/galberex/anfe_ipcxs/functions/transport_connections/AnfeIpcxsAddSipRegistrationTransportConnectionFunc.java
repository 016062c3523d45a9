/*
 * Adds one SIP user-agent registration to the anynode configuration of the calling system and
 * returns the stored registration. invoke checks configuration-write permissions, looks up the
 * backend entry for the request and reads the working-copy config. It then decodes the
 * registration options from the payload and chooses a comment. If the options name a client
 * authentication stack that the object table does not contain, a stack is created in the same
 * copied table and the options are rebuilt to reference it. The registration is then added and the
 * whole table is submitted through handleSetAnynodeConfigRequest, whose callbacks produce the
 * response; PbExceptions end as error responses, and both acquired references are passed to
 * References.cleanup in finally blocks.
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
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.rest.objects.transport_connections.SipRoutesRouteRest;
import de.galberex.anfe.rest.objects.transport_connections.SipUserAgentRegistrationOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxSipUserAgentRegistrationOptions;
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

public class AnfeIpcxsAddSipRegistrationTransportConnectionFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Failure callback used for every request: it forwards the handler's exception unchanged as
     * the error response.
     */
    @SuppressWarnings("initialization")
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
        (request, exception) -> request.setResponseError(exception);

    /**
     * Holds the request parameter keys; the only one is "displayName", which replaces the
     * generated comment.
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
        // Done before the try, so this check is outside the catch that turns PbExceptions into
        // error responses.
        PbArguments.checkNotNull(request, "request");
        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                // Runs before the backend lookup and any config change; any PbException from here
                // on is written to the request by the catch at the end.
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
                    SipUserAgentRegistrationOptions newTransportConnectionOptions =
                        SipUserAgentRegistrationOptionsRest.fromIpcxStruct(AnfeIpcxSipUserAgentRegistrationOptions.restore(request.getPayload()));
                    // The base text "SIP Registration Transport Connection" is made unique against
                    // the existing registrations; the result is used only when no displayName
                    // parameter is supplied.
                    String uniqueComment = config.getData().getObjects()
                        .sipUserAgentRegistrations()
                        .proposeUniqueComment("SIP Registration Transport Connection", false);
                    String newTransportConnectionComment =
                        request.getParams()
                            .getValue(Params.DISPLAY_NAME.getName())
                            .orElse(uniqueComment);

                    // Copy of the current object table; the new registration and any newly created
                    // authentication stack both go into it, so a single config change carries
                    // them.
                    ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();

                    // Create a new authentication stack if required
                    if(newTransportConnectionOptions.getClientAuthenticationPolicy().isPresent()) {
                        SipDialogsClientAuthenticationPolicy authPolicy = newTransportConnectionOptions.getClientAuthenticationPolicy().get();
                        // If the referenced authentication stack is not contained yet, create a new one
                        if(!objectsBuilder.sipAuthenticationStacks().contains(authPolicy.getSipAuthenticationStackName())) {
                            // The created stack shares the registration's comment, so with
                            // displayName "Branch" both objects are labelled "Branch".
                            SipAuthenticationStack authStack = objectsBuilder.sipAuthenticationStacks().createGraph(
                                ObjectGraphOptions.Builder.newInstance()
                                    .setComment(newTransportConnectionComment)
                                    .build());
                            authPolicy = authPolicy.newBuilder()
                                    .setSipAuthenticationStackName(authStack.getName())
                                    .build();
                            // The options are rebuilt with the re-pointed policy before the
                            // registration is built from them. Building from the old options would
                            // leave the registration referring to the stack name that is not in
                            // the table.
                            newTransportConnectionOptions = newTransportConnectionOptions.newBuilder()
                                .setClientAuthenticationPolicy(authPolicy)
                                .build();
                        }
                    }

                    // Create transport connection
                    SipUserAgentRegistration newTransportConnection =
                        SipUserAgentRegistration.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setComment(newTransportConnectionComment)
                            .setConfig(newTransportConnectionOptions)
                            .build();
                    // The UUID name is fresh per call, so identical requests add separate
                    // registrations; the success callback uses this name for its lookup.
                    objectsBuilder.sipUserAgentRegistrations().add(newTransportConnection);

                    // Create new config including the additional transport connection
                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData()
                        .newBuilder()
                        .setObjects(objectsBuilder.build())
                        .build();
                    // Reuses the system identifier of the config that was read, so the update
                    // targets the same system.
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(),
                        newConfigStatusConfiguration);

                    // Create response function that returns the newly created transport connection
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                        (_request, _newConfig) -> {
                            // Looks in the config given to the callback; a missing registration
                            // yields an internal server error, and a found one is serialized with
                            // SipRoutesRouteRest.toIpcxStruct.
                            PbOptional<SipUserAgentRegistration> setObject =
                                _newConfig.getData().getObjects().sipUserAgentRegistrations()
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
                    // Executes after the set-config call returns or throws, and before
                    // webBackend's cleanup in the outer finally.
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
