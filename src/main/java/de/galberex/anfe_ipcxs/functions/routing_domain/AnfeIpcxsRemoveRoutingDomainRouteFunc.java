/*
 * Removes one route from a routing domain's establishment or path replacement route list in a
 * backend's working-copy configuration, then answers with the resulting list. The handler checks
 * write permission, reads the working copy, and picks the route either by index or by display
 * name. It then rebuilds the route list, the domain options, the routing domain, the object table
 * and the configuration in that order, each from its own builder. The finished configuration goes
 * to the backend's request handle service, and that service's callbacks set the response, so
 * invoke itself never sets a success response.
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
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRouteListRest;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRouteListRestV0;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteType;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Stateless apart from the shared failure callback, so one instance can serve every request.
 */
public class AnfeIpcxsRemoveRoutingDomainRouteFunc implements IpcxInvokeFunc<PbRcObject>
{
    /**
     * Used when applying the new configuration fails: the exception it receives becomes the error
     * response unchanged.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
        (request, exception) -> request.setResponseError(exception);

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure)
    {
        // Fails on a null request before any backend reference is taken, so the finally blocks
        // below never see a half-acquired state.
        PbArguments.checkNotNull(request, "request");

        try
        {
            // get web backend

            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            // The nested try/finally blocks release the backend entry first and the web backend
            // last, the reverse of the order they were obtained in, and this also happens when a
            // parameter check throws.
            try
            {
                // check write permissions

                webBackend.userManagement().checkPermissions(request,
                                                             AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // get backend for given Anynode

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try
                {
                    // get Anynode config

                    final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService()
                                                                       .getConfig().getValue0().orElse(null);
                    // A missing working copy ends the request here, before any parameter is read.
                    if (config == null) throw PbException.newInstance("The anynode configuration is unavailable.");

                    // The builder starts as a copy of the current object table; the rebuilt
                    // routing domain is written into it further down.
                    final ConfigStatusObjectTable.Builder objObjects = config.getData().getObjects().newBuilder();

                    // read and interpret parameters
                    final int version = request.getVersion().getMajor().intValue();

                    // All three parameters are optional at this level; the checks that follow
                    // decide which combinations are accepted.
                    final PbOptional<String> strMode = request.getParams().getValue(Params.MODE.getName());
                    final PbOptional<Integer> index = request.getParams().getValueInt(Params.INDEX.getName());
                    final PbOptional<String> strDisplayName = request.getParams()
                                                                     .getValue(Params.DISPLAY_NAME.getName());

                    // At least one selector is required. When both are given, the index wins and
                    // the display name is ignored.
                    if (!index.isPresent() && !strDisplayName.isPresent())
                    {
                        throw IpcxBadRequestException
                            .newInstanceFmt("Missing parameter: Either the \"%s\" or \"%s\" must be specified.",
                                            Params.INDEX.getName(), Params.DISPLAY_NAME.getName());
                    }

                    if (!strMode.isPresent())
                    {
                        throw IpcxBadRequestException.newInstance("Missing Parameter \"mode\".");
                    }

                    // The mode string must map to an enum constant; fromString yields empty for
                    // anything it does not recognise.
                    final AnfeIpcxRoutingDomainRouteType mode =
                        AnfeIpcxRoutingDomainRouteType.fromString(strMode).orElse(null);
                    if (mode == null)
                    {
                        throw IpcxBadRequestException.newInstance("Invalid value for Parameter \"mode\".");
                    }

                    // collect relevant data

                    final TelephonyRouterStack routingDomain =
                        AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request,
                                                                     config.getData().getObjects().routingDomains());

                    final RoutingDomainRouteList.Builder routeListBuilder;
                    // Only ESTABLISHMENT selects the establishment list; every other mode value
                    // falls through to the path replacement list. The same two-way choice is
                    // repeated when the list is stored back and when the response is built, and
                    // all three must stay in step.
                    if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT)
                    {
                        routeListBuilder = ((RoutingDomainOptions) routingDomain.getConfig()).getEstablishmentRoutes()
                                                                                             .newBuilder();
                    }
                    else
                    {
                        routeListBuilder = ((RoutingDomainOptions) routingDomain.getConfig()).getPathReplacementRoutes()
                                                                                             .newBuilder();
                    }

                    // check parameters for the selected entry

                    if (index.isPresent())
                    {
                        // Rejects negative indexes and indexes at or past the end. With 3 routes,
                        // index 2 is the last one that is accepted and index 3 is refused, and the
                        // message reports "index 3 from 3 entries".
                        if (index.get() >= routeListBuilder.size() || index.get() < 0)
                        {
                            final String reason =
                                String.format("Index out of bounds. Can't select index %d from %d entries.",
                                              index.get(), routeListBuilder.size());
                            throw IpcxBadRequestException.newInstance(reason);
                        }

                        // remove route

                        routeListBuilder.remove(index.get().intValue());
                    }
                    else // (strDisplayName.isPresent())
                    {
                        // Holds the single match found so far; it stays empty until the first
                        // route passes the comment check.
                        PbOptional<TelephonyRouterRoute> toBeRemoved = PbOptional.empty();

                        // Iterates over a built snapshot, so the builder is only changed after the
                        // scan has finished.
                        for (final TelephonyRouterRoute route : routeListBuilder.build())
                        {
                            if (!route.getComment().equals(strDisplayName))
                            {
                                continue;
                            }

                            // A second match aborts the request, so an ambiguous display name
                            // never removes anything.
                            if (toBeRemoved.isPresent())
                            {
                                final String reason = "Multiple entries found for \"" + strDisplayName.get() + "\"";
                                throw IpcxBadRequestException.newInstance(reason);
                            }
                            toBeRemoved = PbOptional.of(route);
                        }

                        // Zero matches is also a bad request; only exactly one match leads to
                        // removal.
                        if (!toBeRemoved.isPresent())
                        {
                            final String reason = "No route found by \"" + strDisplayName.get() + "\"";
                            throw IpcxBadRequestException.newInstance(reason);
                        }
                        else
                        {
                            // remove the route

                            routeListBuilder.remove(toBeRemoved.get());
                        }
                    }

                    // store the modified route list in the routing domain options

                    final RoutingDomainOptions.Builder domainOptionsBuilder =
                        ((RoutingDomainOptions) routingDomain.getConfig()).newBuilder();

                    // The new options start from the domain's current options, so only the list
                    // for the selected mode is replaced and the other list is kept as it was.
                    if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT)
                    {
                        domainOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());
                    }
                    else
                    {
                        domainOptionsBuilder.setPathReplacementRoutes(routeListBuilder.build());
                    }

                    // The new routing domain keeps the original's name, which the success callback
                    // uses to find it again.
                    final TelephonyRouterStack newRoutingDomain = routingDomain.newBuilder()
                                                                        .setConfig(domainOptionsBuilder.build()).build();

                    // Overwrites the existing domain entry in the copied object table.
                    newRoutingDomain.replaceIn(objObjects);

                    // swap configuration

                    final ConfigStatusConfiguration newConfigStatusConfiguration =
                        config.getData().newBuilder().setObjects(objObjects.build()).build();

                    // The system identifier is taken from the old config, so the new config
                    // targets the same system.
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData
                        .newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // set new config

                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                        (_request, _newConfig) ->
                    {
                        // Reads the domain back from the configuration as the service reports it
                        // after applying it, so the response shows what was stored, not what was
                        // sent.
                        final PbOptional<TelephonyRouterStack> setObject =
                            _newConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());
                        if (!setObject.isPresent())
                        {
                            request.setResponseError(IpcxBadRequestException
                                                         .newInstance("Could not find modified routing domain."));
                            return;
                        }

                        final RoutingDomainRouteList responseRoutes;
                        if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT)
                        {
                            responseRoutes = ((RoutingDomainOptions) setObject.get().getConfig())
                                .getEstablishmentRoutes();
                        }
                        else
                        {
                            responseRoutes =
                                ((RoutingDomainOptions) setObject.get().getConfig()).getPathReplacementRoutes();
                        }

                        // Major version 0 clients receive the older response format. Its converter
                        // can reject the route list, and that rejection is turned into a bad
                        // request error instead of a partial response.
                        if (version == 0)
                        {
                            try
                            {
                                request.setResponse(RoutingDomainRouteListRestV0.toIpcxStruct(responseRoutes));
                            }
                            catch (final RestVersionIncompatibleException e1)
                            {
                                request.setResponseError(IpcxBadRequestException.newInstance(e1));
                            }
                        }
                        else
                        {
                            // Every major version other than 0 uses the current format.
                            request.setResponse(RoutingDomainRouteListRest.toIpcxStruct(responseRoutes));
                        }
                    };

                    // Hands over the new config together with both callbacks; exactly which
                    // callback runs, and when, is up to the service.
                    backendEntry.backend().backendIpcxRequestHandleService()
                                .handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC,
                                                               successFunc);
                }
                finally
                {
                    References.cleanup(backendEntry);
                }
            }
            finally
            {
                References.cleanup(webBackend);
            }
        }
        catch (final PbException e)
        {
            // Any PbException raised on the way, including a failed lookup or a permission check,
            // becomes the error response.
            request.setResponseError(e);
        }
    }

    /**
     * Wire names of the request parameters this handler reads; the error messages above use them
     * as well.
     */
    public enum Params
    {
        INDEX("index"), DISPLAY_NAME("displayName"), MODE("mode");

        private final String name;

        Params(final String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }
}
