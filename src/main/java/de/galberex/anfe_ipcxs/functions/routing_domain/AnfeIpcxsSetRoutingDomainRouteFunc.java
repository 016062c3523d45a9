/*
 * Replaces one route of a routing domain, either an establishment route or a path replacement
 * route, and asks the backend to store the resulting configuration. The request parameters select
 * the route list (mode) and the entry (index, or routeName matched against route comments). The
 * payload describes the new route, in a format chosen by the request's major version, 0 or 1. The
 * replaced entry keeps its position in the list. Once stored, the success callback checks that the
 * stored list contains the new route and returns it. Failures to restore the payload are reported
 * as bad requests, and any other PbException is passed through as it is.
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
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRouteRest;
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
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;


/**
 * The closure argument of invoke is not used; all input comes from the request's version,
 * parameters and payload.
 */
public class AnfeIpcxsSetRoutingDomainRouteFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Shared failure callback that hands the backend's store exception to the request unchanged as
     * its error response.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
            (request, exception) -> {
                request.setResponseError(exception);
            };

    public AnfeIpcxsSetRoutingDomainRouteFunc() {
        super();
    }

    /**
     * Validation runs in this order: config available, index or routeName present, mode present
     * and valid, routing domain found, payload version supported, payload options matching the
     * mode, and finally the target route located. The first failure ends the request with an
     * error.
     */
    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            // The web backend is required.
            final WebBackend webBackend = WebBackend.getInstance()
                    .getOrThrow();
            try {
                // Check the user permissions
                webBackend.userManagement()
                        .checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService()
                        .getBackendEntry(request)
                        .getOrThrow();
                try {
                    // Get the current anynode config
                    final AnynodeConfigSystemData config = backendEntry.backend()
                            .anynodeConfigWorkingCopyService()
                            .getConfig()
                            .getValue0()
                            .orElse(null);
                    if (null == config) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Retrieve the object table builder
                    final ConfigStatusObjectTable.Builder objectTableBuilder = config
                            .getData()
                            .getObjects()
                            .newBuilder();

                    // The major version picks the payload format below: 0 and 1 are accepted, and
                    // any other value is rejected with a bad request.
                    final int version = request.getVersion()
                            .getMajor().intValue();

                    // Validating Parameters...........................
                    // Mode of Route Dialog (parameter "mode")
                    final PbOptional<String> modeStr = request.getParams()
                            .getValue(Params.MODE.getName());
                    // ID for selecting an existing route (parameter "index")
                    final PbOptional<Integer> routeIndex = request.getParams()
                            .getValueInt(Params.INDEX.getName());
                    final PbOptional<String> routeName = request.getParams()
                            .getValue(Params.ROUTE_NAME.getName());
                    // At least one selector is required. When both are given, index wins and
                    // routeName is ignored.
                    if (!routeIndex.isPresent() && !routeName.isPresent()) {
                        throw IpcxBadRequestException.newInstanceFmt("Missing parameter: Either the \"%s\" or \"%s\" must be specified.",
                                Params.INDEX.getName(),
                                Params.ROUTE_NAME.getName()
                        );
                    }

                    if (!modeStr.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Missing Parameter \"mode\".");
                    }
                    // fromString receives the optional itself, and an unrecognised value yields an
                    // empty result, which becomes a bad request below.
                    final AnfeIpcxRoutingDomainRouteType mode = AnfeIpcxRoutingDomainRouteType.fromString(modeStr)
                            .orElse(null);
                    if (null == mode) {
                        throw IpcxBadRequestException.newInstance("Invalid value for Parameter \"mode\".");
                    }


                    // The routing domain is resolved from the request before the payload is
                    // parsed, so an unknown routing domain is reported even when the payload is
                    // malformed.
                    final TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains());

                    // Check payload version
                    TelephonyRouterRoute newRoute;
                    // Both branches produce newRoute. It is the route inserted into the list and
                    // also the value the success callback searches for in the stored config.
                    if (version == 0) {
                        // Old payload format: restoring it can throw a PbRestorationException,
                        // which the catch at the end turns into a bad request.
                        RouteTemplateV0 routeTemplate = RouteTemplateRestV0.fromIpcx(request.getPayload());

                        // Build route
                        TelephonyRouterRoute.Builder routeBuilder = routeTemplate.toTelephonyRouterRouteBuilder();
                        // In the version 0 branch, a mode that is neither ESTABLISHMENT nor
                        // PATH_REPLACEMENT sets neither option on the route builder.
                        if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT) {
                            PbOptional<RouteEstablishTemplateV0> establischOptions = routeTemplate.getEstablishOptions();
                            if (!establischOptions.isPresent()) {
                                throw IpcxBadRequestException.newInstance("Payload missing \"establishment\" options.");
                            }
                            // The conversion is given the same object table builder that later
                            // becomes the stored object table, so both the conversion and the
                            // final config use this one builder.
                            routeBuilder.setEstablish(establischOptions.get()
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
                        // Parse the ipcx payload
                        RouteTemplate routeTemplate = RouteTemplateRest.fromIpcxStruct(AnfeIpcxRouteTemplate.restore(request.getPayload()));

                        // Build route
                        TelephonyRouterRoute.Builder routerRouteBuilder = routeTemplate.toRouteBuilder();

                        // In the version 1 branch, every mode other than ESTABLISHMENT requires
                        // path replacement options.
                        if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT) {

                            // Transform the payload to a object
                            PbOptional<RouteEstablishTemplate> establishOptions = routeTemplate.getEstablishOptions();
                            if (!establishOptions.isPresent()) {
                                throw IpcxBadRequestException.newInstance("Missing parameter: \"establishment\"");
                            }
                            TelephonyRouterRouteEstablish establish = establishOptions.get()
                                    .toTelephonyRouterRouteEstablish(objectTableBuilder);

                            // put the object into the route builder
                            routerRouteBuilder.setEstablish(establish);
                        } else {
                            // Transform the payload to a object
                            PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
                            if (!replaceOptions.isPresent()) {
                                throw IpcxBadRequestException.newInstance("Missing parameter: \"pathReplacement\"");
                            }

                            TelrtRouteReplace replace = replaceOptions.get()
                                    .toTelrtRouteReplace(objectTableBuilder);
                            // put the object into the route builder
                            routerRouteBuilder.setReplace(replace);
                        }
                        newRoute = routerRouteBuilder.build();
                    } else {
                        // A major version of 2 or higher is rejected here, after the parameters
                        // have already been validated.
                        throw IpcxBadRequestException.newInstance("Invalid version : " + version);
                    }

                    // The options builder is copied from the stored routing domain, so the route
                    // list that is not selected by the mode is kept as it is.
                    final RoutingDomainOptions.Builder domainOptionsBuilder = routingDomain.getConfig()
                            .newBuilder();


                    // Any mode other than ESTABLISHMENT edits the path replacement list in the
                    // else branch.
                    if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT) {
                        final RoutingDomainRouteList.Builder establishmentRoutes = domainOptionsBuilder.getEstablishmentRoutes()
                                .newBuilder();

                        // Selection by position. The index is zero-based and must satisfy 0 <=
                        // index < size.
                        if (routeIndex.isPresent()) {
                            // Example: with 3 establishment routes, index 3 fails with "Can't
                            // select index 3 from 3 entries", and index -1 also fails.
                            if (routeIndex.get() >= establishmentRoutes.size() || routeIndex.get() < 0) {
                                throw IpcxBadRequestException.newInstanceFmt("Index out of bounds. Can't select index %d from %d entries.",
                                        routeIndex.get(),
                                        establishmentRoutes.size()
                                );
                            } else {
                                // Removing and then inserting at the same index replaces the route
                                // in place. For example, with 3 routes and index 1, the list stays
                                // at 3 entries and the new route sits at position 1.
                                establishmentRoutes.remove(routeIndex.get()
                                        .intValue());
                                establishmentRoutes.add(routeIndex.get()
                                                .intValue(),
                                        newRoute
                                );
                            }
                        } else {
                            // use routeName
                            PbAsserts.assertPresent(routeName, "routeName");

                            // -1 marks that no matching route has been seen yet. It is both the
                            // not-found check and the trigger for duplicate detection.
                            int foundRouteIndex = -1;
                            // The loop runs over a built snapshot of the list, so the builder
                            // itself is not modified while it is iterated.
                            for (TelephonyRouterRoute route : establishmentRoutes.build()) {
                                // A route matches when its comment equals the requested routeName,
                                // so the route's comment serves as its display name here.
                                if (route.getComment()
                                        .equals(routeName)) {
                                    // A second match makes the name ambiguous, and the caller is
                                    // told to use the index instead. No route is changed.
                                    if (foundRouteIndex != -1) {
                                        String reason = "Route display name " + routeName.get() + " is a duplicate. " +
                                                "Specify the \"index\" to replace the correct route.";
                                        // Route Name is duplicate, we can't select the route.
                                        throw IpcxBadRequestException.newInstance(reason);
                                    } else {
                                        // The position is looked up in the builder with indexOf on
                                        // the matched route and then used for the remove and
                                        // insert below.
                                        foundRouteIndex = establishmentRoutes.indexOf(route);
                                    }
                                }
                            }

                            // No route whose comment matches the requested name means the request
                            // cannot be served, so it fails as a bad request.
                            if (foundRouteIndex == -1) {
                                String reason = "Can't find route \"" + routeName.get() + "\".";
                                // Route Name couldn't be found in list
                                throw IpcxBadRequestException.newInstance(reason);
                            } else {
                                // The same remove-then-insert replacement as the index path, so
                                // the matched route's position is preserved.
                                establishmentRoutes.remove(foundRouteIndex);
                                establishmentRoutes.add(foundRouteIndex,
                                        newRoute
                                );
                            }
                        }

                        // Write new routes into config
                        domainOptionsBuilder.setEstablishmentRoutes(establishmentRoutes.build());
                    } else {
                        // mode is PATH_REPLACEMENT
                        final RoutingDomainRouteList.Builder pathReplacementRoutes = domainOptionsBuilder.getPathReplacementRoutes()
                                .newBuilder();
                        // Same selection rules as for establishment routes: index takes
                        // precedence, and it must lie within 0 to size - 1.
                        if (routeIndex.isPresent()) {
                            if (routeIndex.get() >= pathReplacementRoutes.size() || routeIndex.get() < 0) {
                                throw IpcxBadRequestException.newInstanceFmt("Index out of bounds. Can't select index %d from %d entries.",
                                        routeIndex.get(),
                                        pathReplacementRoutes.size()
                                );
                            } else {
                                pathReplacementRoutes.remove(routeIndex.get()
                                        .intValue());
                                pathReplacementRoutes.add(routeIndex.get()
                                                .intValue(),
                                        newRoute
                                );
                            }
                        } else {
                            // use routeName
                            PbAsserts.assertPresent(routeName, "routeName");

                            int foundRouteIndex = -1;
                            // Name lookup over a snapshot of the path replacement list. An
                            // ambiguous or missing name fails as in the establishment branch.
                            for (TelephonyRouterRoute route : pathReplacementRoutes.build()) {
                                if (route.getComment()
                                        .equals(routeName)) {
                                    if (foundRouteIndex != -1) {
                                        String reason = "Route display name " + routeName.get() + " is a duplicate. " +
                                                "Specify the \"index\" to replace the correct route.";
                                        throw IpcxBadRequestException.newInstance(reason);
                                    } else {
                                        foundRouteIndex = pathReplacementRoutes.indexOf(route);
                                    }
                                }
                            }

                            if (foundRouteIndex == -1) {
                                String reason = "Can't find route \"" + routeName.get() + "\".";
                                throw IpcxBadRequestException.newInstance(reason);
                            } else {
                                pathReplacementRoutes.remove(foundRouteIndex);
                                pathReplacementRoutes.add(foundRouteIndex,
                                        newRoute
                                );
                            }
                        }

                        // Write new routes into config
                        domainOptionsBuilder.setPathReplacementRoutes(pathReplacementRoutes.build());
                    }

                    // A new routing domain is built from the stored one with only its config
                    // replaced, so its name and other fields carry over.
                    final TelephonyRouterStack newRoutingDomain = routingDomain.newBuilder()
                            .setConfig(domainOptionsBuilder.build())
                            .build();

                    // The rebuilt routing domain takes the place of the old entry in the object
                    // table builder, which may already hold changes made during the route template
                    // conversions.
                    newRoutingDomain.replaceIn(objectTableBuilder);

                    // Create the new ConfigStatusConfiguration
                    final ConfigStatusConfiguration newConfigStatusConfiguration = config
                            .getData()
                            .newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();

                    // Create the new configuration
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData
                            .newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // Runs after the store succeeds. It finds the routing domain by name in the
                    // stored config and confirms that the list matching the mode contains newRoute
                    // before returning that route.
                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                        final PbOptional<TelephonyRouterStack> setObject = _newConfig
                                .getData()
                                .getObjects()
                                .routingDomains()
                                .get(newRoutingDomain.getName());

                        // Check that the stored routing domain contains the new route
                        if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT) {
                            // For establishment mode only the establishment list is checked. If
                            // the new route is missing, an internal server error is set and no
                            // route is returned.
                            if (!setObject.get()
                                    .getConfig()
                                    .getEstablishmentRoutes()
                                    .contains(newRoute)) {
                                request.setResponseError(IpcxInternalServerException.newInstance("Could not find modified route."));
                                return;
                            }
                        } else {
                            if (!setObject.get()
                                    .getConfig()
                                    .getPathReplacementRoutes()
                                    .contains(newRoute)) {
                                request.setResponseError(IpcxInternalServerException.newInstance("Could not find modified route."));
                                return;
                            }
                        }

                        // Send the new Route as Response
                        request.setResponse(RoutingDomainRouteRest.toIpcxStruct(newRoute));
                    };

                    // Ask the backend to handle the set config request
                    backendEntry.backend()
                            .backendIpcxRequestHandleService()
                            .handleSetAnynodeConfigRequest(request,
                                    newConfig,
                                    SETTING_CONFIG_FAILED_FUNC,
                                    successFunc
                            );
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // A payload that could not be restored is the caller's fault and is wrapped as a bad
            // request. Other PbExceptions, such as the bad requests raised above, are sent back
            // unchanged.
            if (e instanceof PbRestorationException) {
                request.setResponseError(IpcxBadRequestException.newInstance(e));
            } else {
                request.setResponseError(e);
            }

        }
    }

    /**
     * Names of the request parameters read by invoke, kept in one place for both the lookups and
     * the error messages.
     */
    public enum Params {
        INDEX("index"),
        MODE("mode"),
        ROUTE_NAME("routeName");

        private final String name;

        Params(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
