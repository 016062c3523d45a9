package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplateV0;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteReplaceTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRest;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRestV0;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateV0;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Web service for routing domains, run as an asynchronous task that can be halted.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate
{
    // ========================================
    // IMP
    // ========================================
    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        private static final Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Handles POST /api/routingDomains/routes/add. It adds one route to a routing domain in
         * the anynode configuration working copy and answers with the stored route as JSON. The
         * caller needs write access to the configuration mode. The request can be resumed, so
         * every step after a suspension must be safe to run again.
         */
        private class AddRouteRequestCoroutine extends RestRequestCoroutine
        {
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private PbJsonObject intReceivedJsonObject = null;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public AddRouteRequestCoroutine(WebServerConnection connection)
            {
                // The two numbers are passed to the base class as 0 and 1; processRequestImpl
                // builds the route only for intVersion 0 or 1.
                super(connection, isTrs, "/api/routingDomains/routes/add", fixUserManagement, POST_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted()
            {
                // Halting follows the outer task's halt flag, so stopping the service stops
                // pending requests.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException
            {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/routingDomains/routes/add";
                // Each step keeps its state in fields so the request can resume after a sub-coroutine yields.
                if (intReceiveJsonObjectCoroutine == null)
                {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // False means the body is not fully received yet; return and resume on the next
                // call.
                if (!intReceiveJsonObjectCoroutine.process())
                {
                    return;
                }
                // Fetch the result only once so a resumed call keeps the same parsed body.
                if (intReceivedJsonObject == null)
                {
                    intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }
                if (intBackend == null)
                {
                    // The entry holds a counted reference and is released in the finally block.
                    // intBackend keeps its own reference until releaseRequestImpl.
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        PbRcReferences.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null)
                {
                    // The token is fetched once and reused for the exclusive access and for
                    // setConfig, so both calls act under the same access.
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired)
                {
                    if (intAcquireExclusiveAccessCoroutine == null)
                    {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    // False means exclusive access is still pending; return and try again on the
                    // next call.
                    if (!intAcquireExclusiveAccessCoroutine.process())
                    {
                        return;
                    }
                    // getResult is called for its effect; the value itself is not used.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    // Dropping the finished coroutine keeps cleanupSubCoroutinesOnHalt from
                    // processing it again.
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set after acquisition so that a resumed call skips this step.
                intExclusiveAccessAcquired = true;
                // The revision read here is later passed to setConfig, which ties the write to the
                // configuration that was read.
                PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent())
                {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    // The response is already complete, so the exception only ends processing and
                    // sends nothing more.
                    throw RestRequestCompletedException.newInstance(reason);
                }
                ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
                // Selects the domain named in the request. Any error response for a missing domain
                // is sent inside getRoutingDomain.
                RoutingDomain oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
                PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");
                final boolean establishmentMode;
                // When "mode" is missing, the route is added as an establishment route.
                if (mode.isPresent())
                {
                    switch (mode.get())
                    {
                        case "establishment":
                            establishmentMode = true;
                            break;
                        case "pathReplacement":
                            establishmentMode = false;
                            break;
                        default:
                        {
                            String reason = "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get();
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                    }
                }
                else
                {
                    establishmentMode = true;
                }
                // The builder is created before the route is built because the templates may add
                // or change objects in it. The domain is later put into this same builder, so both
                // sets of changes are written together.
                ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                final RoutingDomainRoute newRouterRoute;
                // Version 0 and version 1 use different JSON templates, but the mode checks are
                // the same. Change both branches together.
                if (intVersion == 0)
                {
                    RouteTemplateV0 routeTemplateV0 = RouteTemplateRestV0.fromJson(intReceivedJsonObject);
                    RoutingDomainRoute.Builder telephonyRouterRoute = routeTemplateV0.toTelephonyRouterRouteBuilder();
                    if (establishmentMode)
                    {
                        PbOptional<RouteEstablishTemplateV0> establishOptions = routeTemplateV0.getEstablishOptions();
                        // The chosen mode needs its matching section in the body, for example
                        // mode=establishment needs "establishment".
                        if (!establishOptions.isPresent())
                        {
                            String reason = "Missing parameter: \"establishment\"";
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                        // This may write related objects into objectsBuilder.
                        RoutingDomainRouteEstablish establish = establishOptions.get().toTelephonyRouterRouteEstablish(objectsBuilder);
                        telephonyRouterRoute.setEstablish(establish);
                    }
                    else
                    {
                        PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplateV0.getReplaceOptions();
                        if (!replaceOptions.isPresent())
                        {
                            String reason = "Missing parameter: \"pathReplacement\"";
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                        TelrtRouteReplace replace = replaceOptions.get().toTelrtRouteReplace(objectsBuilder);
                        telephonyRouterRoute.setReplace(replace);
                    }
                    newRouterRoute = telephonyRouterRoute.build();
                }
                else if (intVersion == 1)
                {
                    RouteTemplate routeTemplate = RouteTemplateRest.fromJson(intReceivedJsonObject);
                    RoutingDomainRoute.Builder routeBuilder = routeTemplate.toRouteBuilder();
                    if (establishmentMode)
                    {
                        PbOptional<RouteEstablishTemplate> establishOptions = routeTemplate.getEstablishOptions();
                        if (!establishOptions.isPresent())
                        {
                            String reason = "Missing parameter: \"establishment\"";
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                        RoutingDomainRouteEstablish establish = establishOptions.get().toTelephonyRouterRouteEstablish(objectsBuilder);
                        routeBuilder.setEstablish(establish);
                    }
                    else
                    {
                        PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
                        if (!replaceOptions.isPresent())
                        {
                            String reason = "Missing parameter: \"pathReplacement\"";
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                        TelrtRouteReplace replace = replaceOptions.get().toTelrtRouteReplace(objectsBuilder);
                        routeBuilder.setReplace(replace);
                    }
                    newRouterRoute = routeBuilder.build();
                }
                else
                {
                    throw new PbUnreachableCodeError();
                }
                // Only the list for the chosen mode changes; the other list is copied unchanged.
                RoutingDomainOptions.Builder domainOptionsBuilder = oldRoutingDomain.getConfig().newBuilder();
                if (establishmentMode)
                {
                    RoutingDomainRouteList.Builder establishmentRoutes = domainOptionsBuilder.getEstablishmentRoutes().newBuilder();
                    // The route is appended to a copy of the list and the copy is put back. The
                    // stored RoutingDomainOptions is never changed in place.
                    establishmentRoutes.add(newRouterRoute);
                    domainOptionsBuilder.setEstablishmentRoutes(establishmentRoutes.build());
                }
                else
                {
                    RoutingDomainRouteList.Builder pathReplacementRoutes = domainOptionsBuilder.getPathReplacementRoutes().newBuilder();
                    pathReplacementRoutes.add(newRouterRoute);
                    domainOptionsBuilder.setPathReplacementRoutes(pathReplacementRoutes.build());
                }
                oldRoutingDomain = oldRoutingDomain.newBuilder().setConfig(domainOptionsBuilder.build()).build();
                // This must come after the template calls so that the domain replaces its old
                // entry in the builder that already holds their objects.
                oldRoutingDomain.replaceIn(objectsBuilder);
                ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                PbRevision revision = configDataAndRevision.getValue1();
                AnynodeConfigSystemData setConfigData;
                try
                {
                    // PbOverwrite.nothing() and the expected revision are passed through. Any
                    // PbException becomes a generic server error, and the details of e are not
                    // sent to the client.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
                }
                catch (PbException e)
                {
                    String reason = "Error while setting anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The route is read back from what setConfig returned, so the response shows the
                // stored state, not the local copy.
                PbOptional<RoutingDomain> routingDomain = setConfigData.getData().getObjects().routingDomains().get(oldRoutingDomain.getName());
                if (!routingDomain.isPresent())
                {
                    String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                RoutingDomainRoute routerRoute = null;
                RoutingDomainRouteList establishmentRoutes = routingDomain.get().getConfig().getEstablishmentRoutes();
                RoutingDomainRouteList pathReplacementRoutes = routingDomain.get().getConfig().getPathReplacementRoutes();
                // The search matches with equals. If several stored routes are equal, the last one
                // wins. Establishment routes are checked before path replacement routes.
                if (establishmentRoutes.contains(newRouterRoute))
                {
                    for (RoutingDomainRoute route : establishmentRoutes)
                    {
                        if (route.equals(newRouterRoute))
                        {
                            routerRoute = route;
                        }
                    }
                }
                else if (pathReplacementRoutes.contains(newRouterRoute))
                {
                    for (RoutingDomainRoute route : pathReplacementRoutes)
                    {
                        if (route.equals(newRouterRoute))
                        {
                            routerRoute = route;
                        }
                    }
                }
                if (routerRoute == null)
                {
                    String reason = "Could not find added route.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The response body is built from the stored route, not from newRouterRoute.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, RoutingDomainRouteRest.toJson(routerRoute));
                // Marks the request done so it is not processed again.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                // Releases the backend reference taken in processRequestImpl. If that step never
                // ran, intBackend is null.
                PbRcReferences.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                // On halt, each sub-coroutine that still exists gets one more process call so it
                // can clean up its own state before the base class cleans up.
                if (intReceiveJsonObjectCoroutine != null)
                {
                    intReceiveJsonObjectCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null)
                {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
