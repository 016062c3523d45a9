/*
 * Handles an IPCX request that adds one route to a routing domain, either to its establishment
 * list or to its path-replacement list, as chosen by the "mode" parameter. After checking write
 * permission, it loads the backend's working copy of the anynode configuration and parses the
 * payload in the format of the request's major version (0 or 1). It turns the payload into a route
 * and rebuilds the domain with that route added. It then writes the domain into the object table
 * and saves the new configuration through the backend request service. On success, the callback
 * checks that the saved domain holds the route and responds with it.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRouteRest;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRouteRestV0;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplateV0;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteReplaceTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRest;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRestV0;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateV0;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRouteTemplate;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteType;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

public class AnfeIpcxsAddRoutingDomainRouteFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Failure callback handed to the save call; it forwards the save exception unchanged as the
     * response error and keeps no state, so one instance serves every invocation.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc
            SETTING_CONFIG_FAILED_FUNC = (request, exception) ->
            request.setResponseError(exception);

    /**
     * Names of the request parameters read by invoke; the single MODE parameter selects which
     * route list of the domain receives the new route.
     */
    public enum Params {
        MODE("mode");

        private final String name;

        Params(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        try {
            // getOrThrow throws when no web backend is available; that PbException reaches the
            // catch at the end and becomes the response error. The obtained reference must be
            // released, hence the nested try/finally.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // The permission check runs before any configuration is read, so a request without
                // write permission changes nothing.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // An absent working copy is turned into null here and then reported as a plain
                    // PbException.
                    AnynodeConfigSystemData config =
                            backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    // One builder over the current object table is shared by the template
                    // conversions, which receive it, and by replaceIn further down. Every object
                    // change therefore lands in the same table that is saved.
                    ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

                    // Only the major version matters. It picks the payload format here and the
                    // response format in the success callback. Any value other than 0 or 1 is
                    // rejected as a bad request.
                    int version = request.getVersion().getMajor().intValue();

                    PbOptional<String> modeStr = request.getParams().getValue(Params.MODE.getName());

                    if (!modeStr.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Missing Parameter \"mode\".");
                    }

                    // fromString gets the raw optional; an unknown mode string yields empty, which
                    // becomes a bad request.
                    AnfeIpcxRoutingDomainRouteType mode = AnfeIpcxRoutingDomainRouteType.fromString(modeStr).orElse(null);
                    if (mode == null) {
                        throw IpcxBadRequestException.newInstance("Invalid value for Parameter \"mode\".");
                    }

                    // The domain is resolved from the request against the current routing domains;
                    // what happens when it does not exist is decided by
                    // AnfeIpcxsRoutingDomainUtils.
                    TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains());

                    TelephonyRouterRoute newRoute;

                    // Version 0 payloads are read directly by RouteTemplateRestV0. Version 1
                    // payloads are first restored as an AnfeIpcxRouteTemplate, and a
                    // PbRestorationException from that step is answered as a bad request in the
                    // catch below.
                    if (version == 0) {

                        RouteTemplateV0 routeTemplate = RouteTemplateRestV0.fromIpcx(request.getPayload());

                        TelephonyRouterRoute.Builder routeBuilder = routeTemplate.toTelephonyRouterRouteBuilder();

                        // Only the options that match the mode are read and must be present;
                        // options for the other mode in the payload are ignored.
                        if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT) {
                            PbOptional<RouteEstablishTemplateV0> establishOptions = routeTemplate.getEstablishOptions();
                            if (!establishOptions.isPresent()) {
                                throw IpcxBadRequestException.newInstance("Payload missing \"establishment\" options.");
                            }
                            // The conversion receives the shared object table builder, so whatever
                            // it does to the table is part of the saved configuration.
                            routeBuilder.setEstablish(establishOptions.get()
                                    .toTelephonyRouterRouteEstablish(objectTableBuilder));
                        } else if (mode == AnfeIpcxRoutingDomainRouteType.PATH_REPLACEMENT) {
                            PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
                            if (!replaceOptions.isPresent()) {
                                throw IpcxBadRequestException.newInstance("Payload missing \"pathReplacement\" options.");
                            }
                            routeBuilder.setReplace(replaceOptions.get()
                                    .toTelrtRouteReplace(objectTableBuilder));
                        }

                        newRoute = routeBuilder.build();

                    } else if (version == 1) {

                        // In this branch the else arm covers every mode other than ESTABLISHMENT
                        // and reads the path-replacement options.
                        RouteTemplate routeTemplate = RouteTemplateRest.fromIpcxStruct(AnfeIpcxRouteTemplate.restore(request.getPayload()));

                        TelephonyRouterRoute.Builder routerRouteBuilder = routeTemplate.toRouteBuilder();

                        if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT) {
                            PbOptional<RouteEstablishTemplate> establishOptions = routeTemplate.getEstablishOptions();
                            if (!establishOptions.isPresent()) {
                                throw IpcxBadRequestException.newInstance("Missing parameter: \"establishment\"");
                            }
                            TelephonyRouterRouteEstablish establish = establishOptions.get().toTelephonyRouterRouteEstablish(objectTableBuilder);
                            routerRouteBuilder.setEstablish(establish);
                        } else {
                            PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
                            if (!replaceOptions.isPresent()) {
                                throw IpcxBadRequestException.newInstance("Missing parameter: \"pathReplacement\"");
                            }
                            TelrtRouteReplace replace = replaceOptions.get().toTelrtRouteReplace(objectTableBuilder);
                            routerRouteBuilder.setReplace(replace);
                        }

                        newRoute = routerRouteBuilder.build();

                    } else {
                        throw IpcxBadRequestException.newInstance("Invalid version : " + version);
                    }

                    // Each level is copied through a builder: the route list, then the domain
                    // options, then the domain, then the object table, and finally the whole
                    // configuration.
                    RoutingDomainOptions.Builder domainOptionsBuilder = routingDomain.getConfig().newBuilder();

                    // Only the list that matches the mode grows. For example, ESTABLISHMENT with
                    // two existing establishment routes yields three, and the path-replacement
                    // list is left as it was.
                    if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT) {
                        RoutingDomainRouteList.Builder establishmentRoutes = domainOptionsBuilder.getEstablishmentRoutes().newBuilder();
                        establishmentRoutes.add(newRoute);
                        domainOptionsBuilder.setEstablishmentRoutes(establishmentRoutes.build());
                    } else {
                        RoutingDomainRouteList.Builder pathReplacementRoutes = domainOptionsBuilder.getPathReplacementRoutes().newBuilder();
                        pathReplacementRoutes.add(newRoute);
                        domainOptionsBuilder.setPathReplacementRoutes(pathReplacementRoutes.build());
                    }

                    TelephonyRouterStack newRoutingDomain = routingDomain.newBuilder().setConfig(domainOptionsBuilder.build()).build();

                    // replaceIn puts the rebuilt domain into the shared table builder, so the
                    // table built next contains the new route.
                    newRoutingDomain.replaceIn(objectTableBuilder);

                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();
                    // The new configuration keeps the loaded system identifier; only its object
                    // table differs from the working copy.
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // Runs after a successful save. It looks up the domain by name in the saved
                    // configuration and uses contains to check that the new route is in the list
                    // chosen by mode. If the route is not there, it sets an internal server error
                    // instead of a response.
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                            (successRequest, savedConfig) -> {
                                PbOptional<TelephonyRouterStack> setObject = savedConfig.getData().getObjects().routingDomains()
                                        .get(newRoutingDomain.getName());

                                if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT) {
                                    if (!setObject.get().getConfig().getEstablishmentRoutes().contains(newRoute)) {
                                        request.setResponseError(IpcxInternalServerException.newInstance("Could not find modified route."));
                                        return;
                                    }
                                } else {
                                    if (!setObject.get().getConfig().getPathReplacementRoutes().contains(newRoute)) {
                                        request.setResponseError(IpcxInternalServerException.newInstance("Could not find modified route."));
                                        return;
                                    }
                                }

                                // A version 0 request gets its route back in the version 0 format
                                // whenever the route can be expressed in it.
                                if (version == 0) {
                                    try {
                                        request.setResponse(RoutingDomainRouteRestV0.toIpcxStruct(newRoute));
                                    } catch (RestVersionIncompatibleException e) {
                                        // The route cannot be expressed in the version 0 format; answer with the current format.
                                        request.setResponse(RoutingDomainRouteRest.toIpcxStruct(newRoute));
                                    }
                                } else {
                                    request.setResponse(RoutingDomainRouteRest.toIpcxStruct(newRoute));
                                }
                            };
                    // Hands the request and both callbacks to the backend service; the response is
                    // set by one of the callbacks, not by invoke itself.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    // Released on every path out of the block, including exceptions thrown before
                    // the save call.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Restoration failures come from parsing the payload, so they are answered as bad
            // requests; any other PbException is set as the response error unchanged.
            if (e instanceof PbRestorationException) {
                request.setResponseError(IpcxBadRequestException.newInstance(e));
            } else {
                request.setResponseError(e);
            }
        }
    }
}
