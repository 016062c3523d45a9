package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteList;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private class RemoveRouteRequestCoroutine extends RestRequestCoroutine {

            private Optional<Integer> oldRouteIndex = Optional.empty();
            private Optional<String> oldRouteComment = Optional.empty();
            private Backend<?, ?> intBackend = null;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public RemoveRouteRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/routes/remove", fixUserManagement, DELETE_PERMISSIONS,
                        0, 0);
            }

            @Override
            protected boolean checkHalted() {
                // Only the outer halt flag is checked. intHalt is handed to the acquisition
                // sub-coroutine instead.
                return extHalt;
            }

            /**
             * processRequestImpl can run several times for one request: it returns early while
             * exclusive access is still pending and resumes later. Every step before the config
             * read therefore caches its result in a field and is skipped on re-entry.
             */
            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routes/remove";
                Optional<Integer> routeIndex;
                Optional<String> routeComment;
                // Request parameters are read only on the first pass. If neither "index" nor
                // "displayName" is present, the request ends with a bad-parameter response. When
                // both are given, index wins and displayName is ignored.
                if (!oldRouteIndex.isPresent() && !oldRouteComment.isPresent()) {
                    routeIndex = RestParameterUtils.getOptionalInt(fixConnection, "index");
                    routeComment = RestParameterUtils.getOptionalString(fixConnection, "displayName");
                    if (!routeIndex.isPresent() && !routeComment.isPresent()) {
                        final String reason = "Missing parameter: Either the \"index\" or \"displayName\" "
                                + "must be specified.";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod,
                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    oldRouteIndex = routeIndex;
                    oldRouteComment = routeComment;
                }
                /* Get Backend to access anynode configuration. */
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                            fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        // The entry reference is released whether or not getBackend succeeds. The
                        // backend itself is held in intBackend until releaseRequestImpl.
                        References.cleanupNullable(backendEntry);
                    }
                }
                /* Get anynode configuration token. */
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                /* Acquire exclusive access to working copy of anynode configuration. */
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken,
                                        intHalt);
                    }
                    // A false result means acquisition is still in progress. Returning leaves the
                    // fields intact, so the next call continues from here without repeating the
                    // backend lookup or token fetch.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    // The finished sub-coroutine is dropped so cleanupSubCoroutinesOnHalt has
                    // nothing left to drive.
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                // The revision read together with the config is passed back to setConfig, so the
                // write is tied to the revision this removal was based on.
                configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation,
                        objects.telephonyRouterStacks());
                // Without a "mode" parameter, establishment routes are edited. Any value other
                // than the two listed ends the request with a bad-parameter response.
                final Optional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");
                boolean establishmentMode;
                if (mode.isPresent()) {
                    switch (mode.get()) {
                    case "establishment":
                        establishmentMode = true;
                        break;
                    case "pathReplacement":
                        establishmentMode = false;
                        break;
                    default:
                        final String reason = "Unknown value for \"mode\" (establishment | pathReplacement): "
                                + mode.get();
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod,
                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                } else {
                    establishmentMode = true;
                }
                final TelephonyRouterRouteList.Builder routeListBuilder;
                if (establishmentMode) {
                    routeListBuilder = oldRoutingDomain.getConfig().getEstablishmentRoutes().newBuilder();
                } else { // pathReplacementMode
                    routeListBuilder = oldRoutingDomain.getConfig().getPathReplacementRoutes().newBuilder();
                }
                if (oldRouteIndex.isPresent()) { // remove by index
                    // Only the upper bound is checked here. For example, index 3 against 3 entries
                    // is rejected, while index 2 removes the last entry.
                    if (oldRouteIndex.get() >= routeListBuilder.size()) {
                        final String reason = String.format("Index out of bounds. Can't select index %d from %d "
                                + "entries.", oldRouteIndex.get(), routeListBuilder.size());
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod,
                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    routeListBuilder.remove(oldRouteIndex.get().intValue());

                } else { // remove by comment
                    Optional<TelephonyRouterRoute> toBeRemoved = Optional.empty();
                    // The scan covers the whole list so that a displayName matching two or more
                    // routes is refused rather than removing just the first match. Because
                    // oldRouteComment is always present in this branch, the comparison is Optional
                    // against Optional.
                    for (final TelephonyRouterRoute route : routeListBuilder.build()) {
                        if (!route.getComment().equals(oldRouteComment)) {
                            continue;
                        }
                        if (toBeRemoved.isPresent()) {
                            final String reason = "Multiple entries found for \"" + oldRouteComment.get() + "\"";
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod,
                                    trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                        toBeRemoved = Optional.of(route);
                    }
                    if (!toBeRemoved.isPresent()) {
                        final String reason = "No route found by \"" + oldRouteComment.get() + "\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod,
                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // The route is removed by value, after the loop has confirmed it is the only
                    // one with that comment.
                    routeListBuilder.remove(toBeRemoved.get());
                }
                // Only the list chosen by mode is replaced. The other route list and the rest of
                // the stack config are carried over from oldRoutingDomain.
                final TelephonyRouterStack newRoutingDomain;
                if (establishmentMode) {
                    newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(
                            oldRoutingDomain.getConfig().newBuilder().setEstablishmentRoutes(routeListBuilder.build())
                                    .build()).build();
                } else { // pathReplacementMode
                    newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(
                            oldRoutingDomain.getConfig().newBuilder().setPathReplacementRoutes(routeListBuilder.build())
                                    .build()).build();
                }
                final ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData()
                        .getObjects().newBuilder();
                // The rebuilt stack goes into a copy of the object table, so all other objects in
                // the working copy stay as they were read.
                newRoutingDomain.replaceIn(objectsBuilder);
                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                        .setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData;
                try {
                    // This write still runs under the exclusive access acquired above. Any
                    // UnexpectedException becomes a server error response after being recorded in
                    // the trace.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                            Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
                } catch (final UnexpectedException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
                            trsOperation, "Error while setting anynode configuration.");
                    throw RestRequestCompletedException.newInstance(e);
                }
                // The response is built from the config returned by setConfig, not from the
                // locally built list, so the client sees the stored result. The stack is looked up
                // again by name.
                final Optional<TelephonyRouterStack> routingDomain = setConfigData.getData().getObjects()
                        .telephonyRouterStacks().get(newRoutingDomain.getName());
                if (!routingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final TelephonyRouterRouteList responseRoutes;
                if (establishmentMode) {
                    responseRoutes = routingDomain.get().getConfig().getEstablishmentRoutes();
                } else { // pathReplacementMode
                    responseRoutes = routingDomain.get().getConfig().getPathReplacementRoutes();
                }
                final JsonArray response = TelephonyRouterRouteListRest.toJsonList(responseRoutes);
                // If no routes remain in the list, the success response is sent without a body.
                if (response.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod,
                            trsOperation);
                } else {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod,
                            trsOperation, response);
                }
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // intBackend may still be null if the request ended before the backend was
                // fetched, so the nullable cleanup is used.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // One more process() call on halt lets a still-pending acquisition finish or stop
                // its own work before the parent cleanup runs.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
