/*
 * Handles an IPCX request that replaces the SIP authentication credentials of one transport
 * connection in a backend's anynode working configuration, and answers with the route's
 * authentication policy as stored afterwards. invoke checks write permissions, resolves the
 * backend entry, reads the "transportConnection" parameter and the credentials payload, merges the
 * credentials into the route's existing or default policy, and rebuilds the object table. The new
 * configuration goes to the backend's request handle service with a failure callback and a success
 * callback that reads the stored route back by name. Problems are reported as response errors, and
 * the web backend and backend entry references are released in finally blocks once acquired.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.anfe.rest.objects.transport_connections.SipDialogsClientAuthenticationPolicyRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipauthCredentials;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.sipauth.SipauthCredentials;

/**
 * Keeps no per-request state: invoke works only on locals and the shared static failure callback.
 */
public class AnfeIpcxsSetTransportConnectionCredentialsFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Captures nothing and forwards the failure exception unchanged as the response error.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc
            SETTING_CONFIG_FAILED_FUNC = (request, exception) -> request.setResponseError(exception);

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Checked first because every outcome, success or error, is reported through the request.
        PbArguments.checkNotNull(request, "request");
        try {
            // Any PbException from here on, including the explicit one for a missing
            // configuration, becomes a response error in the outer catch.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Write permissions are checked before any configuration is read or changed.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // orElse(null) maps an empty working copy to the null case handled next.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        // Thrown so both finally blocks release their references before the outer
                        // catch reports it.
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    // get params
                    PbOptional<String> idOrName = request.getParams().getValue(Params.ID.getName());
                    // A missing parameter is a client error; returning still runs both finally
                    // blocks.
                    if (idOrName.isPresent() == false) {
                        request.setResponseError(IpcxBadRequestException
                                .newInstance("Parameter \"transportConnection\" is missing."));
                        return;
                    }
                    // get transport connection to modify
                    PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = AnfeIpcxsTransportConnectionsUtils.getRoute(request, config.getData().getObjects().sipRoutesRoutes(),
                            idOrName.get());
                    // Only the sipRoutesRoutes of the current object table are searched; no match
                    // gives a bad request echoing the given value.
                    if (!transportConnection.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt("No transport connection found for \"%s\".", idOrName.get()));
                        return;
                    }
                    // get new credentials from payload
                    SipauthCredentials sipauthCredentialsFromJson = SipauthCredentialsRest.fromIpcxStruct(AnfeIpcxSipauthCredentials.restore(request.getPayload()));
                    // set new credentials - this may vary depending on the transport connection type
                    ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();
                    // Each branch starts from the route's current policy, or the default policy
                    // when none is set, replaces its credentials and clears its usr reference, so
                    // an earlier reference does not stay next to the new credentials; the rest of
                    // the policy is kept.
                    if (transportConnection.get() instanceof StandardTransportConnection) {
                        StandardTransportConnection route = (StandardTransportConnection) transportConnection.get();
                        // For this route kind the policy is read and written through
                        // getAuthenticationPolicy and setAuthenticationPolicy; the other two kinds
                        // use the client authentication policy accessors.
                        SipDialogsClientAuthenticationPolicy authenticationPolicy = route.getConfig().getAuthenticationPolicy()
                                .orElse(SipDialogsClientAuthenticationPolicy.getDefaultInstance()).newBuilder().setSipauthCredentials(sipauthCredentialsFromJson)
                                .setUsrReference(PbOptional.empty()).build();
                        StandardTransportConnectionOptions transportConnectiopConfig =
                                route.getConfig().newBuilder().setAuthenticationPolicy(authenticationPolicy).build();
                        // replaceIn swaps the rebuilt route into the table builder; the original
                        // configuration object is not changed.
                        route.newBuilder().setConfig(transportConnectiopConfig).build().replaceIn(objectTableBuilder);
                    } else if (transportConnection.get() instanceof SipUserAgentRegistration) {
                        SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnection.get();
                        SipDialogsClientAuthenticationPolicy authenticationPolicy = route.getConfig().getClientAuthenticationPolicy()
                                .orElse(SipDialogsClientAuthenticationPolicy.getDefaultInstance()).newBuilder().setSipauthCredentials(sipauthCredentialsFromJson)
                                .setUsrReference(PbOptional.empty()).build();
                        SipUserAgentRegistrationOptions transportConnectiopConfig =
                                route.getConfig().newBuilder().setClientAuthenticationPolicy(authenticationPolicy).build();
                        route.newBuilder().setConfig(transportConnectiopConfig).build().replaceIn(objectTableBuilder);
                    } else if (transportConnection.get() instanceof SipRoutesPlainRoute) {
                        SipRoutesPlainRoute route = (SipRoutesPlainRoute) transportConnection.get();
                        SipDialogsClientAuthenticationPolicy authenticationPolicy = route.getConfig().getClientAuthenticationPolicy()
                                .orElse(SipDialogsClientAuthenticationPolicy.getDefaultInstance()).newBuilder().setSipauthCredentials(sipauthCredentialsFromJson)
                                .setUsrReference(PbOptional.empty()).build();
                        SipRoutesPlainOptions transportConnectiopConfig =
                                route.getConfig().newBuilder().setClientAuthenticationPolicy(authenticationPolicy).build();
                        route.newBuilder().setConfig(transportConnectiopConfig).build().replaceIn(objectTableBuilder);
                    } else {
                        // Any other route kind is rejected before a new configuration is built, so
                        // nothing reaches the backend.
                        request.setResponseError(IpcxBadRequestException.newInstance("Can't set credentials for this transport connection."));
                        return;
                    }
                    // create new config
                    ConfigStatusConfiguration newConfigStatusConfiguration =
                            config.getData().newBuilder().setObjects(objectTableBuilder.build()).build();
                    // The new configuration keeps the old system identifier; only the object table
                    // differs.
                    AnynodeConfigSystemData newConfig =
                            AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);
                    // On failure the shared callback sets the error; on success the lambda answers
                    // from the configuration that was actually set.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, (_request, _config) -> {
                        /**
                         * We try to find the modified transport connection in the newly set config.
                         * That way, we can supply the new credentials as result.
                         */
                        PbOptional<ConfigStatusObjectRecord<?, ?>> transportConnectionObject =
                                _config.getData().getObjects().getObject(transportConnection.get().getName());
                        // The route is found again by the name captured before the change, which
                        // still matches since only its options were replaced.
                        if (!transportConnectionObject.isPresent()) {
                            String reason = "Could not find modified transport connection.";
                            request.setResponseError(IpcxInternalServerException.newInstance(reason));
                            return;
                        }

                        // Starts empty, so a stored record of none of the three kinds yields an
                        // empty response rather than an error.
                        PbOptional<SipDialogsClientAuthenticationPolicy> modifiedAuthenticationPolicy = PbOptional.empty();
                        // The same accessor split as above applies when reading back: the standard
                        // connection uses getAuthenticationPolicy, the others
                        // getClientAuthenticationPolicy.
                        if (transportConnectionObject.get() instanceof StandardTransportConnection) {
                            StandardTransportConnection route = (StandardTransportConnection) transportConnectionObject.get();
                            modifiedAuthenticationPolicy = route.getConfig().getAuthenticationPolicy();
                        } else if (transportConnectionObject.get() instanceof SipUserAgentRegistration) {
                            SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnectionObject.get();
                            modifiedAuthenticationPolicy = route.getConfig().getClientAuthenticationPolicy();
                        } else if (transportConnectionObject.get() instanceof SipRoutesPlainRoute) {
                            SipRoutesPlainRoute route = (SipRoutesPlainRoute) transportConnectionObject.get();
                            modifiedAuthenticationPolicy = route.getConfig().getClientAuthenticationPolicy();
                        }

                        PbStore result;
                        // The whole stored policy is returned, not just the credentials, so the
                        // caller also sees the settings that were kept from the old policy.
                        if (modifiedAuthenticationPolicy.isPresent()) {
                            result =
                                    SipDialogsClientAuthenticationPolicyRest.toIpcxStruct(modifiedAuthenticationPolicy.get()).store(PbStoreOptions.SERIALIZATION_INSTANCE);
                        } else {
                            result = PbStore.getEmptyInstance();
                        }
                        request.setResponse(result);
                    });
                } finally {
                    // The backend entry is released before the web backend, the reverse of the
                    // order they were obtained.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Covers the missing configuration, a failed payload restore and any other PbException
            // raised in the block, after both references have been released.
            request.setResponseError(e);
        }
    }

    /**
     * Helper enum to hold parameter names
     */
    public enum Params {
        // @formatter:off
        ID("transportConnection"),
		;
		// @formatter:on

        private final String name;

        Params(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }
}
