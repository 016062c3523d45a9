package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteList;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteReplaceTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Asserts;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance() //
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) //
                .build();

        private final UserManagement fixUserManagement;

        private final BackendsService fixBackendsService;

        /** Replaces a single route of a routing domain, selected by index or by its display name. */
        private final class SetRouteRequestCoroutine extends RestRequestCoroutine {

            private Optional<Integer> intOldRouteIndex = Optional.empty();
            private Optional<String> intOldRouteComment = Optional.empty();
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intReceivedJsonObject = null;

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            SetRouteRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/routingDomains/routes/set", Imp.this.fixUserManagement,
                        PUT_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routes/set";

                // Parameters are parsed only on the first pass; on later re-entries of this
                // coroutine at least one of the two fields is already set, so the connection is
                // not read again. When both "index" and "routeName" are given, the index takes
                // precedence further down and the name is ignored.
                if (!intOldRouteIndex.isPresent() && !intOldRouteComment.isPresent()) {
                    // first parse parameters
                    final Optional<Integer> routeIndex = RestParameterUtils.getOptionalInt(fixConnection, "index");
                    final Optional<String> routeComment = RestParameterUtils.getOptionalString(fixConnection,
                            "routeName");
                    if (!routeIndex.isPresent() && !routeComment.isPresent()) {
                        final String reason = "Missing parameter: Either the \"index\" or \"routeName\" must be"
                                + " specified.";
                        RestResponseUtils.completeWithBadParameter( //
                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    intOldRouteIndex = routeIndex;
                    intOldRouteComment = routeComment;
                }

                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs,
                            trsMethod, //
                            isTask.asSignalable(), isTask.asAlertable(), fixConnection, Defaultable.getDefault(), //
                            intHalt);
                }
                // The receive coroutine may need several passes; false means "not finished yet",
                // and this method returns so the caller can re-enter it later. Every step before
                // this point must therefore tolerate being run again.
                final boolean trueIfReceiveSuccessfulOrContinueIfNeeded = intReceiveJsonObjectCoroutine.process();
                if (!trueIfReceiveSuccessfulOrContinueIfNeeded) return;
                // Cached so that later re-entries reuse the body already received instead of
                // asking the finished receive coroutine again.
                if (intReceivedJsonObject == null) {
                    intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry( //
                            fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    // The backend is taken out of the entry and the entry's reference is released
                    // right away; the backend reference itself is released in releaseRequestImpl.
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // Acquiring exclusive access to the working copy may also take several passes. The
                // sub-coroutine is dropped once it succeeds so that cleanupSubCoroutinesOnHalt
                // does not process it again.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = //
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        isTrs, //
                                        trsOperation, isTask.asSignalable(), fixConnection, //
                                        intBackend, intToken, //
                                        intHalt);
                    }
                    final boolean trueIfAcquiredTokenSuccessfullyOrContinueIfNeeded = //
                            intAcquireExclusiveAccessCoroutine.process();
                    if (!trueIfAcquiredTokenSuccessfullyOrContinueIfNeeded) return;
                    // Called for its effect only: a failed acquisition is expected to surface here
                    // rather than through the return value.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set outside the block so every later pass skips the acquisition entirely.
                intExclusiveAccessAcquired = true;

                // get config
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = //
                        intBackend.anynodeConfigWorkingCopyService().getConfig();
                // Without configuration data there is nothing to modify; this is reported as a
                // server error, not a bad parameter.
                if (!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, "/api/routingDomains/add",
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData() //
                        .getObjects();

                TelephonyRouterStack routingDomain = getRoutingDomain(fixConnection, trsOperation,
                        objects.telephonyRouterStacks());

                // The "mode" parameter selects which route list is edited. When it is absent,
                // establishment mode is used; any other value is rejected.
                final boolean establishmentMode;
                {
                    final Optional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");
                    if (mode.isPresent()) {
                        switch (mode.get()) {
                        case "establishment":
                            establishmentMode = true;
                            break;
                        case "pathReplacement":
                            establishmentMode = false;
                            break;
                        default:
                            final String reason = "Unknown value for \"mode\" (establishment | pathReplacement):"
                                    + " " + mode.get();
                            RestResponseUtils.completeWithBadParameter( //
                                    fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                    } else {
                        establishmentMode = true;
                    }
                }

                // parse and convert JSON body to route creation template
                final RouteTemplate routeTemplate = RouteTemplateRest.fromJson(intReceivedJsonObject);

                final TelephonyRouterRoute.Builder routerRouteBuilder = //
                        routeTemplate.toTelephonyRouterRouteBuilder();

                // The object table builder is created before the route options are converted,
                // because that conversion receives it and can change the object table that is
                // written back.
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                if (establishmentMode) {
                    // parse establish options and prepare establish options
                    final Optional<RouteEstablishTemplate> establishOptions = routeTemplate.getEstablishOptions();
                    // The body must carry the options block that matches the chosen mode; a body
                    // with only the other block is rejected.
                    if (!establishOptions.isPresent()) {
                        final String reason = "Missing parameter: \"establishment\"";
                        RestResponseUtils.completeWithBadParameter( //
                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final TelephonyRouterRouteEstablish establish = establishOptions.get() //
                            .toTelephonyRouterRouteEstablish(objectsBuilder);
                    routerRouteBuilder.setEstablish(establish);
                } else {
                    // parse replace options and prepare replace options
                    final Optional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
                    if (!replaceOptions.isPresent()) {
                        final String reason = "Missing parameter: \"pathReplacement\"";
                        RestResponseUtils.completeWithBadParameter( //
                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final TelrtRouteReplace replace = replaceOptions.get() //
                            .toTelrtRouteReplace(objectsBuilder);
                    routerRouteBuilder.setReplace(replace);
                }

                // now we can build the new route
                final TelephonyRouterRoute newRoutingDomain = routerRouteBuilder.build();

                // select correct route from list and replace it (for establishment and replacement mode)
                final TelephonyRouterOptions.Builder domainOptionsBuilder = //
                        routingDomain.getConfig().newBuilder();
                {
                    if (establishmentMode) {
                        final TelephonyRouterRouteList.Builder establishmentRoutes = //
                                domainOptionsBuilder.getEstablishmentRoutes().newBuilder();
                        if (intOldRouteIndex.isPresent()) {
                            // Only the upper bound is checked here. The route is replaced in
                            // place: removing at the index and inserting at the same index keeps
                            // the order of the other routes, e.g. replacing index 1 of [A, B, C]
                            // gives [A, New, C].
                            if (intOldRouteIndex.get() < establishmentRoutes.size()) {
                                establishmentRoutes.remove(intOldRouteIndex.get().intValue());
                                establishmentRoutes.add(intOldRouteIndex.get(), newRoutingDomain);
                            } else {
                                final String reason = String.format("Index out of bounds. Can't select index %d" //
                                        + " from %d entries.", intOldRouteIndex.get(), establishmentRoutes.size());
                                RestResponseUtils.completeWithBadParameter( //
                                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            }
                        } else {
                            // Reached only when no index was given; the first-pass check
                            // guarantees that the name is then present.
                            Asserts.assertPresent(intOldRouteComment, "oldRouteComment");
                            int routeIndex = -1;
                            // The whole list is scanned so that a second route with the same
                            // display name is detected and rejected rather than silently picking
                            // one. If no route matches, the request fails with a bad parameter.
                            for (final TelephonyRouterRoute route : establishmentRoutes.build()) {
                                // The route's comment is compared with the Optional itself, so the
                                // match depends on getComment returning an Optional of the same
                                // kind.
                                if (route.getComment().equals(intOldRouteComment)) {
                                    if (routeIndex != -1) {
                                        String reason = "Route display name " + //
                                                intOldRouteComment.get() + " is a duplicate. Specify the \"index\"" //
                                                + " to replace the correct route.";
                                        RestResponseUtils.completeWithBadParameter( //
                                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                        throw RestRequestCompletedException.newInstance(reason);
                                    }
                                    // indexOf returns the first equal element. That is correct
                                    // here only because a second match would already have caused a
                                    // rejection above.
                                    routeIndex = establishmentRoutes.indexOf(route);
                                }
                            }
                            if (routeIndex == -1) {
                                final String reason = "Can't find route \"" + intOldRouteComment.get() + "\".";
                                RestResponseUtils.completeWithBadParameter( //
                                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            } else {
                                establishmentRoutes.remove(routeIndex);
                                establishmentRoutes.add(routeIndex, newRoutingDomain);
                            }
                        }
                        // The rebuilt list replaces the whole establishment list in the domain
                        // options; the path replacement list stays unchanged.
                        domainOptionsBuilder.setEstablishmentRoutes(establishmentRoutes.build());
                    } else {
                        final TelephonyRouterRouteList.Builder pathReplacementRoutes = //
                                domainOptionsBuilder.getPathReplacementRoutes().newBuilder();
                        if (intOldRouteIndex.isPresent()) {
                            // Same in-place replacement as in establishment mode, applied to the
                            // path replacement list.
                            if (intOldRouteIndex.get() < pathReplacementRoutes.size()) {
                                pathReplacementRoutes.remove(intOldRouteIndex.get().intValue());
                                pathReplacementRoutes.add(intOldRouteIndex.get(), newRoutingDomain);
                            } else {
                                final String reason = String.format("Index out of bounds. Can't select index %d" //
                                        + " from %d entries.", intOldRouteIndex.get(), pathReplacementRoutes.size());
                                RestResponseUtils.completeWithBadParameter( //
                                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            }
                        } else {
                            // Same name lookup as in establishment mode: the name must occur
                            // exactly once in the path replacement list.
                            Asserts.assertPresent(intOldRouteComment, "oldRouteComment");
                            int routeIndex = -1;
                            for (final TelephonyRouterRoute route : pathReplacementRoutes.build()) {
                                if (route.getComment().equals(intOldRouteComment)) {
                                    if (routeIndex != -1) {
                                        String reason = "Route display name " + //
                                                intOldRouteComment.get() + " is a duplicate. Specify the \"index\"" //
                                                + " to replace the correct route.";
                                        RestResponseUtils.completeWithBadParameter( //
                                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                        throw RestRequestCompletedException.newInstance(reason);
                                    }
                                    routeIndex = pathReplacementRoutes.indexOf(route);
                                }
                            }
                            if (routeIndex == -1) {
                                final String reason = "Can't find route \"" + intOldRouteComment.get() + "\".";
                                RestResponseUtils.completeWithBadParameter( //
                                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            } else {
                                pathReplacementRoutes.remove(routeIndex);
                                pathReplacementRoutes.add(routeIndex, newRoutingDomain);
                            }
                        }
                        // The rebuilt list replaces the whole path replacement list; the
                        // establishment list stays unchanged.
                        domainOptionsBuilder.setPathReplacementRoutes(pathReplacementRoutes.build());
                    }
                }

                // set new routes to the routingDomain object
                routingDomain = routingDomain.newBuilder() //
                        .setConfig(domainOptionsBuilder.build()).build();
                // The changed routing domain is written back into the same object table builder
                // that the options conversion used, so both sets of changes end up in one
                // configuration.
                routingDomain.replaceIn(objectsBuilder);

                // set new configuration
                final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData() //
                        .newBuilder() //
                        .setObjects(objectsBuilder.build()) //
                        .build();
                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                // The revision read earlier is passed back with the write, so the write is tied to
                // the configuration state that the change was computed from.
                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData;
                try {
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig( //
                            intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), //
                            Optional.of(revision));
                } catch (UnexpectedException e) {
                    final String reason = "Error while setting anynode configuration.";
                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get modified routing domain
                final Optional<TelephonyRouterStack> modifiedRoutingDomain = setConfigData.getData().getObjects()
                        .telephonyRouterStacks().get(routingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // find modified route in established or replacement routes
                TelephonyRouterRoute routerRoute = null;
                TelephonyRouterRouteList establishmentRoutes = modifiedRoutingDomain.get() //
                        .getConfig().getEstablishmentRoutes();
                TelephonyRouterRouteList pathReplacementRoutes = modifiedRoutingDomain.get() //
                        .getConfig().getPathReplacementRoutes();
                // Establishment routes are searched first. The loop keeps the last route equal to
                // the new one, so if an equal route exists in both lists, the establishment one is
                // returned.
                if (establishmentRoutes.contains(newRoutingDomain)) {
                    for (final TelephonyRouterRoute route : establishmentRoutes) {
                        if (!route.equals(newRoutingDomain)) continue;
                        routerRoute = route;
                    }
                } else if (pathReplacementRoutes.contains(newRoutingDomain)) {
                    for (final TelephonyRouterRoute route : pathReplacementRoutes) {
                        if (!route.equals(newRoutingDomain)) continue;
                        routerRoute = route;
                    }
                }

                // If the stored configuration no longer contains an equal route, the request ends
                // with a server error instead of a success response.
                if (routerRoute == null) {
                    final String reason = "Could not find modified route.";
                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess( //
                        fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        TelephonyRouterRouteRest.toJson(routerRoute));

                // Marks the coroutine as finished after the response has been sent; no further
                // passes are expected.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend reference that was kept after the backend entry itself was
                // cleaned up.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, any sub-coroutine still in progress is processed once more so it can react
             * to the halt and clean up its own state before this coroutine's cleanup runs.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intReceiveJsonObjectCoroutine != null) {
                    intReceiveJsonObjectCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
