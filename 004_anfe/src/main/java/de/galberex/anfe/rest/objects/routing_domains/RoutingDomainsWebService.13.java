package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Web service that handles removing a single route from a routing domain in the anynode working
 * copy configuration.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Removing a route changes the working copy, so read-write configuration access is
         * required beyond API access.
         */
        private static final Permissions DELETE_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;


        /**
         * Handles one remove request. The route is selected by "index" or by "displayName" in the
         * establishment or pathReplacement list, the change is written under exclusive access, and
         * the remaining routes are returned.
         */
        private class RemoveRouteRequestCoroutine extends RestRequestCoroutine {

            private PbOptional<Integer> oldRouteIndex = PbOptional.empty();
            private PbOptional<String> oldRouteComment = PbOptional.empty();

            private Backend<?,?> intBackend = null;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public RemoveRouteRequestCoroutine(final WebServerConnection connection) {
                // The path is registered for API versions 0 to 1. Configuration mode read-write
                // access is required.
                super(connection, isTrs, "/api/routingDomains/routes/remove", fixUserManagement, DELETE_PERMISSIONS, 0,1);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routes/remove";


                // The parameters are read only on the first pass. On later passes the stored
                // values are kept, so a resumed request acts on the same selection.
                if (!oldRouteIndex.isPresent() && !oldRouteComment.isPresent()) {
                    final PbOptional<Integer> routeIndex = RestParameterUtils.getOptionalInt(fixConnection, "index");
                    final PbOptional<String> routeComment = RestParameterUtils.getOptionalString(fixConnection, "displayName");
                    if (!routeIndex.isPresent() && !routeComment.isPresent()) {
                        final String reason = "Missing parameter: Either the \"index\" or \"displayName\" must be specified.";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    oldRouteIndex = routeIndex;
                    oldRouteComment = routeComment;
                }


                if (intBackend == null) {
                    final BackendEntry<?> backendEntry
                            = RestParameterUtils.getBackendEntry(fixConnection,
                            fixBackendsService,
                            isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    }
                    finally {
                        // The entry is released whether or not getBackend throws. intBackend stays
                        // referenced and is released in releaseRequestImpl.
                        PbRcReferences.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine
                                = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                isTrs, trsMethod, isTask.asSignalable(),
                                fixConnection, intBackend, intToken,
                                intHalt);
                    }
                    // Acquiring exclusive access may need several passes; returning false here
                    // means the request is resumed later, and processRequestImpl is entered again
                    // from the top. Every value that is cached in a field (parameters, backend,
                    // token, sub-coroutine) is therefore fetched only once.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    // getResult is called for its failure signalling before the sub-coroutine is
                    // dropped. After that, cleanupSubCoroutinesOnHalt has nothing left to drive.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set after the sub-coroutine finishes so that a later pass skips the acquisition.
                // This relies on the early return above, because the line is not reached until
                // access is held.
                intExclusiveAccessAcquired = true;

                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision
                        = intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects
                        = configDataAndRevision.getValue0().get().getData().getObjects();

                final RoutingDomain oldRoutingDomain
                        = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

                final PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");

                final boolean establishmentMode;
                if (mode.isPresent()) {
                    switch (mode.get()) {
                        case "establishment":
                            establishmentMode = true;
                            break;
                        case "pathReplacement":
                            establishmentMode = false;
                            break;
                        default:
                            final String reason
                                    = "Unknown value for \"mode\" (establishment | pathReplacement): "
                                    + mode.get();
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                else {
                    // Without a "mode" parameter the establishment route list is edited.
                    establishmentMode = true;
                }

                // The builder is taken from the same list that is written back below. Removing
                // from it and building it again keeps every other route in its order.
                final RoutingDomainRouteList.Builder routeListBuilder;
                if (establishmentMode) {
                    routeListBuilder = oldRoutingDomain.getConfig().getEstablishmentRoutes().newBuilder();
                }
                else {
                    routeListBuilder = oldRoutingDomain.getConfig().getPathReplacementRoutes().newBuilder();
                }

                // When both index and displayName are given, the index wins and displayName is
                // ignored.
                if (oldRouteIndex.isPresent()) {
                    // Only the upper bound is checked. With 3 routes, index 3 is rejected with
                    // "Can't select index 3 from 3 entries."
                    if (oldRouteIndex.get() >= routeListBuilder.size()) {
                        final String reason
                                = String.format("Index out of bounds. Can't select index %d from %d entries.",
                                oldRouteIndex.get(),
                                routeListBuilder.size());
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    routeListBuilder.remove((int) oldRouteIndex.get());
                }
                else {
                    PbOptional<RoutingDomainRoute> toBeRemoved = PbOptional.empty();
                    for (final RoutingDomainRoute route : routeListBuilder.build()) {
                        // route.getComment() is compared as a whole optional against the requested
                        // displayName optional, so a route matches only when its comment is
                        // present and equal.
                        if (!route.getComment().equals(oldRouteComment)) {
                            continue;
                        }
                        // A second match rejects the request rather than picking one, so removal
                        // by displayName acts only when it is unambiguous.
                        if (toBeRemoved.isPresent()) {
                            final String reason = "Multiple entries found for \"" + oldRouteComment.get() + "\"";
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                        toBeRemoved = PbOptional.of(route);
                    }
                    if (!toBeRemoved.isPresent()) {
                        final String reason = "No route found by \"" + oldRouteComment.get() + "\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    routeListBuilder.remove(toBeRemoved.get());
                }

                final RoutingDomain newRoutingDomain;
                if (establishmentMode) {
                    newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(
                            oldRoutingDomain.getConfig().newBuilder().setEstablishmentRoutes(
                                    routeListBuilder.build()
                            ).build()
                    ).build();
                }
                else {
                    newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(
                            oldRoutingDomain.getConfig().newBuilder().setPathReplacementRoutes(
                                    routeListBuilder.build()
                            ).build()
                    ).build();
                }

                // The objects builder starts from the same config snapshot that was read. The
                // modified routing domain is replaced in it, leaving all other objects unchanged.
                final ConfigStatusObjectTable.Builder objectsBuilder
                        = configDataAndRevision.getValue0().get().getData().getObjects().newBuilder();
                newRoutingDomain.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig
                        = configDataAndRevision.getValue0().get().getData().newBuilder()
                        .setObjects(objectsBuilder.build())
                        .build();
                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final PbRevision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData;
                try {
                    // The revision read earlier is passed along with the identifier, so the write
                    // is tied to the config state that the edit was based on. A failure is
                    // reported as a server error.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService()
                            .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig,
                                    PbOverwrite.nothing(), PbOptional.of(revision));
                }
                catch (final PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            "Error while setting anynode configuration.");
                    throw RestRequestCompletedException.newInstance(e);
                }

                // The routes in the response are read back from the config that setConfig
                // returned, not from the locally built domain. The lookup is by the domain's name.
                final PbOptional<RoutingDomain> routingDomain
                        = setConfigData.getData().getObjects().routingDomains().get(newRoutingDomain.getName());
                if (!routingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final RoutingDomainRouteList responseRoutes;
                if (establishmentMode) {
                    responseRoutes = routingDomain.get().getConfig().getEstablishmentRoutes();
                }
                else {
                    responseRoutes = routingDomain.get().getConfig().getPathReplacementRoutes();
                }
                final PbJsonArray response;
                // The response format follows the API version (0 or 1) of the request. No other
                // version is expected to reach this point.
                if (intVersion == 0) {
                    response = RoutingDomainRouteListRestV0.toJsonList(responseRoutes);
                }
                else if (intVersion == 1) {
                    response = RoutingDomainRouteListRest.toJsonList(responseRoutes);
                }
                else {
                    throw new PbUnreachableCodeError();
                }
                // An empty route list is answered as a success with no body instead of an empty
                // array.
                if (response.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                }
                else {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                }
                setResult();
            }

            /**
             * Releases the backend reference obtained in processRequestImpl. It may still be null
             * if the request ended before it was fetched.
             */
            @Override
            protected boolean releaseRequestImpl() {
                PbRcReferences.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    // One more process call lets a half-finished acquisition wind down on halt, so
                    // an exclusive access is not left pending.
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
