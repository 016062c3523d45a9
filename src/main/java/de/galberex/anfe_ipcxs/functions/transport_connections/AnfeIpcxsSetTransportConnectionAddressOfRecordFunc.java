/*
 * Replaces the Address-Of-Record of one transport connection in the working copy and reports the
 * value that ends up stored. The route is found by id or name, and the request payload is restored
 * into a SIP address. The route is then rebuilt with the new value through its option and route
 * builders and replaced in a builder of the objects table. Only standard transport connections
 * with registration activated and SIP user agent registrations are handled; other route types get
 * a bad-request error. The new configuration goes to the backend's set-configuration handling,
 * whose success callback reads the route back from the configuration it receives to build the
 * response.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.rest.objects.nodes.SipbnAddressRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipbnAddress;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Sets the transport connection Address-Of-Record.
 */
public class AnfeIpcxsSetTransportConnectionAddressOfRecordFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Failure callback for setting the configuration, which sends the exception as the error
     * response. It is stateless, so one static instance serves every request.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
            (request, exception) -> request.setResponseError(exception);

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                // Needs write permissions, because a successful request submits a changed
                // configuration.
                webBackend.userManagement().checkPermissions(request,
                        AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    final AnynodeConfigSystemData config =
                            backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // The value may be an id or a name; getRoute resolves it against all routes.
                    final PbOptional<String> idOrName = request.getParams().getValue(Params.ID.getName());
                    if (!idOrName.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstance("Parameter \"transportConnection\" is missing."));
                        return;
                    }

                    final PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection =
                            AnfeIpcxsTransportConnectionsUtils.getRoute(request,
                                    config.getData().getObjects().sipRoutesRoutes(), idOrName.get());
                    if (!transportConnection.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt(
                                "No transport connection found for \"%s\".", idOrName.get()));
                        return;
                    }

                    // Kept as an optional because the registration setter takes one, although the
                    // shown code always fills it through PbOptional.of.
                    final PbOptional<SipbnAddress> addressOfRecord;
                    // The payload is parsed before the route type is checked. A malformed payload
                    // therefore reports the restoration error even for route types that would be
                    // refused later.
                    try {
                        addressOfRecord = PbOptional.of(SipbnAddressRest.fromIpcxStruct(
                                AnfeIpcxSipbnAddress.restore(request.getPayload())));
                    } catch (PbRestorationException e) {
                        // Only restoration failures become a bad request carrying the exception.
                        // Other PbExceptions go to the outer catch.
                        request.setResponseError(IpcxBadRequestException.newInstance(e));
                        return;
                    }

                    // Created once from the current table; whichever branch matches replaces its
                    // rebuilt route in it.
                    final ConfigStatusObjectTable.Builder objectTableBuilder =
                            config.getData().getObjects().newBuilder();

                    if (transportConnection.get() instanceof StandardTransportConnection) {
                        final StandardTransportConnection route =
                                (StandardTransportConnection) transportConnection.get();

                        // A standard connection only accepts an Address-Of-Record while
                        // registration is activated. Otherwise the request fails before any
                        // configuration is submitted.
                        if (!route.getConfig().isRegistration()) {
                            final String message = "Registration is not activated on this transport connection, " +
                                    "therefore the Address-Of-Record will not be set.";
                            request.setResponseError(IpcxBadRequestException.newInstance(message));
                            return;
                        }

                        // Standard connections store only the IRI of the address, so any other
                        // parts of the sent address are not kept for them.
                        PbOptional<SipsnIri> registrationAorIri = PbOptional.empty();
                        if (addressOfRecord.isPresent()) {
                            registrationAorIri = PbOptional.of(addressOfRecord.get().getIri());
                        }

                        // The new value is set on a builder of the current options. A new route is
                        // then built with those options and put into the table builder in place of
                        // the old one.
                        final StandardTransportConnectionOptions transportConnectionOptions =
                                route.getConfig().newBuilder().setRegistrationAorIri(registrationAorIri).build();

                        final StandardTransportConnection newRoute =
                                route.newBuilder().setConfig(transportConnectionOptions).build();
                        newRoute.replaceIn(objectTableBuilder);
                    } else if (transportConnection.get() instanceof SipUserAgentRegistration) {
                        final SipUserAgentRegistration route =
                                (SipUserAgentRegistration) transportConnection.get();

                        // Registrations take the whole address optional as sent, not just its IRI.
                        final SipUserAgentRegistrationOptions transportConnectionOptions = route.getConfig()
                                .newBuilder().setAddressOfRecordAddress(addressOfRecord).build();

                        final SipUserAgentRegistration newRoute =
                                route.newBuilder().setConfig(transportConnectionOptions).build();
                        newRoute.replaceIn(objectTableBuilder);
                    } else {
                        // Plain routes and any other route types end here, before anything is
                        // submitted.
                        request.setResponseError(IpcxBadRequestException.newInstance(
                                "Can't set Address Of Record for this transport connection."));
                        return;
                    }

                    // Only the objects table changes. The system identifier is reused for the new
                    // configuration.
                    final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(
                            config.getSystemIdentifier(), newConfigStatusConfiguration);
                    // The success callback works on _config, the configuration handed to it,
                    // rather than on the working copy read at the start.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, (_request, _config) -> {
                                // The route is looked up again by the original route's name. If
                                // nothing is found, the request is answered with an internal
                                // server error instead of a response.
                                final PbOptional<ConfigStatusObjectRecord<?, ?>> transportConnectionObject =
                                        _config.getData().getObjects().getObject(transportConnection.get().getName());
                                if (!transportConnectionObject.isPresent()) {
                                    final String reason = "Could not find modified transport connection.";
                                    request.setResponseError(IpcxInternalServerException.newInstance(reason));
                                    return;
                                }

                                // Stays empty when the route holds no Address-Of-Record or matches
                                // neither type below.
                                PbOptional<SipbnAddress> modifiedAddressOfRecord = PbOptional.empty();

                                if (transportConnectionObject.get() instanceof StandardTransportConnection) {
                                    final StandardTransportConnection route = (StandardTransportConnection)
                                            transportConnectionObject.get();

                                    final PbOptional<SipsnIri> registrationAorIri =
                                            route.getConfig().getRegistrationAorIri();
                                    if (registrationAorIri.isPresent()) {
                                        // The stored IRI is wrapped into a new address, so the
                                        // response carries only what the IRI holds, even if the
                                        // request sent a fuller address.
                                        final SipbnAddress address = SipbnAddress.newInstance(registrationAorIri.get());
                                        modifiedAddressOfRecord = PbOptional.of(address);
                                    }
                                } else if (transportConnectionObject.get() instanceof SipUserAgentRegistration) {
                                    final SipUserAgentRegistration route = (SipUserAgentRegistration)
                                            transportConnectionObject.get();

                                    // For registrations, the stored address optional is returned
                                    // as it is.
                                    modifiedAddressOfRecord = route.getConfig().getAddressOfRecordAddress();
                                }

                                final PbStore result;
                                // The stored address is converted and stored with the
                                // serialization options. Without one, the response is an empty
                                // store rather than an error.
                                if (modifiedAddressOfRecord.isPresent()) {
                                    result = SipbnAddressRest.toIpcxStruct(modifiedAddressOfRecord.get())
                                            .store(PbStoreOptions.SERIALIZATION_INSTANCE);
                                } else {
                                    result = PbStore.getEmptyInstance();
                                }

                                request.setResponse(result);
                            });
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }

    /**
     * Request parameter keys. The address itself comes from the request payload, not from a
     * parameter.
     */
    public enum Params {
        ID("transportConnection");

        private final String name;

        Params(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
