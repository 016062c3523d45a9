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
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Web service task that serves the routing-domain REST operations; request coroutines read its
 * halt flag and its user management and backends service.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate
{

    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {

        /**
         * Cloning changes the configuration, so API access alone is not enough; the caller also
         * needs read-write access to the configuration mode.
         */
        private static final Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance()
            .newBuilder()
            .setConfigurationMode(
                ReadWriteAccessPrivilege.READ_WRITE_ACCESS
            )
            .build();

        private final UserManagement fixUserManagement;

        private final BackendsService fixBackendsService;

        // Clones a route of a routing domain in the anynode configuration working copy.
        private final class CloneRouteRequestCoroutine extends RestRequestCoroutine
        {
            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;

            private boolean intExclusiveAccessAcquired;

            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            private PbOptional<Integer> oldRouteIndex;

            private PbOptional<String> oldRouteComment;

            private PbOptional<PbIdentifier> oldRouteIdentifier;

            CloneRouteRequestCoroutine(
                final WebServerConnection connection
            )
            {
                super(
                    connection,
                    Imp.this.isTrs,
                    "/api/routingDomains/routes/clone",
                    Imp.this.fixUserManagement,
                    POST_PERMISSIONS,
                    0,
                    0
                );

                this.oldRouteIndex = PbOptional.empty();
                this.oldRouteComment = PbOptional.empty();
                this.oldRouteIdentifier = PbOptional.empty();
            }

            @Override
            protected boolean checkHalted()
            {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
                throws PbException
            {
                // The method name and operation are passed to every completion call so responses
                // and traces name this request.
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routes/clone";

                // Request parameters are read and checked only while neither an index nor a
                // comment is stored from an earlier pass.
                if (!this.oldRouteIndex.isPresent() && !this.oldRouteComment.isPresent())
                {
                    final PbOptional<Integer> routeIndex = RestParameterUtils.getOptionalInt(this.fixConnection, "index");
                    final PbOptional<String> routeComment = RestParameterUtils.getOptionalString(this.fixConnection, "displayName");
                    final PbOptional<PbIdentifier> routeIdentifier = PbIdentifier.fromString(
                        RestParameterUtils.getOptionalString(
                            this.fixConnection,
                            "id"
                        )
                    );

                    // At least one selector must be given. If several are given, the index wins,
                    // then displayName, then id.
                    if (!routeIndex.isPresent() && !routeComment.isPresent() && !routeIdentifier.isPresent())
                    {
                        final String reason = "Missing parameter: \"index\", \"displayName\" or \"id\" must be specified.";

                        RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    else
                    {
                        this.oldRouteIndex = routeIndex;
                        this.oldRouteComment = routeComment;
                        this.oldRouteIdentifier = routeIdentifier;
                    }

                }

                // The backend is resolved once and kept across passes. It is released in
                // releaseRequestImpl, not here.
                if (this.intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection, Imp.this.fixBackendsService, Imp.this.isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        this.intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        // Only the entry reference is dropped here; the backend obtained from it
                        // stays in use for the rest of the request.
                        PbRcReferences.cleanup(backendEntry);
                    }
                }

                if (this.intToken == null)
                {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(
                        Imp.this.isTrs,
                        this.fixConnection
                    );
                }

                // Exclusive access to the working copy must be held before it is read, so the read
                // and the later write see the same state.
                if (!this.intExclusiveAccessAcquired)
                {
                    if (this.intAcquireExclusiveAccessCoroutine == null)
                    {
                        this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                            Imp.this.isTrs,
                            trsOperation,
                            Imp.this.isTask.asSignalable(),
                            this.fixConnection,
                            this.intBackend,
                            this.intToken,
                            this.intHalt
                        );
                    }
                    // false means the acquisition is not finished. Return now; the next pass
                    // resumes the same sub-coroutine instead of creating a new one.
                    if (!this.intAcquireExclusiveAccessCoroutine.process())
                    {
                        return;
                    }
                    // The result is fetched before the flag is set, so a failed acquisition never
                    // counts as acquired.
                    this.intAcquireExclusiveAccessCoroutine.getResult();
                    this.intExclusiveAccessAcquired = true;
                }

                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision;
                configDataAndRevision = this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                // An absent working-copy configuration is a server error, not a client error.
                if (!configData.isPresent())
                {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final RoutingDomain oldRoutingDomain = Imp.this.getRoutingDomain(this.fixConnection, trsOperation, objects.routingDomains());

                // mode picks which route list is searched and changed. It is read on every pass
                // because it is not stored.
                final PbOptional<String> mode = RestParameterUtils.getOptionalString(this.fixConnection, "mode");
                final boolean establishmentMode;

                if (mode.isPresent())
                {
                    switch(mode.get())
                    {
                        case "establishment":
                            establishmentMode = true;
                            break;

                        case "pathReplacement":
                            establishmentMode = false;
                            break;

                        default:
                            final String reason = "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get();

                            RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                            throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                else
                {
                    // Default: Establishment
                    establishmentMode = true;
                }

                PbOptional<RoutingDomainRoute> toBeCloned = PbOptional.empty();

                // The builder is a mutable copy of the chosen list; the stored domain is not
                // touched until it is rebuilt below.
                final RoutingDomainRouteList.Builder routeListBuilder;
                if (establishmentMode)
                {
                    routeListBuilder = oldRoutingDomain.getConfig().getEstablishmentRoutes().newBuilder();
                }
                else
                {
                    routeListBuilder = oldRoutingDomain.getConfig().getPathReplacementRoutes().newBuilder();
                }

                if (this.oldRouteIndex.isPresent())
                {
                    // The index is zero-based. With 5 routes, 0 to 4 are accepted and 5 or -1 is
                    // rejected.
                    if (this.oldRouteIndex.get() < 0 || this.oldRouteIndex.get() >= routeListBuilder.size())
                    {
                        final String reason = String.format("Index out of bounds. Can't select index %d from %d entries.", this.oldRouteIndex.get(), routeListBuilder.size());

                        RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                        throw RestRequestCompletedException.newInstance(reason);
                    }

                    toBeCloned = PbOptional.of(routeListBuilder.get(this.oldRouteIndex.get()));
                }
                else if (this.oldRouteComment.isPresent())
                {
                    // Searching by displayName must match exactly one route. Zero matches and two
                    // or more matches are both bad parameters.
                    for (final RoutingDomainRoute route : routeListBuilder.build())
                    {
                        // Both sides are optionals, so a route without a comment never matches a
                        // given displayName.
                        if (!route.getComment().equals(this.oldRouteComment))
                        {
                            continue;
                        }

                        // A second match means the selector is ambiguous, so the request stops at
                        // once instead of choosing one.
                        if (toBeCloned.isPresent())
                        {
                            final String reason = "Multiple entries found for \"" + this.oldRouteComment.get() + "\"";

                            RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                            throw RestRequestCompletedException.newInstance(reason);
                        }

                        toBeCloned = PbOptional.of(route);
                    }

                    if (!toBeCloned.isPresent())
                    {
                        final String reason = "No route found by \"" + this.oldRouteComment.get() + "\"";

                        RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                else if (this.oldRouteIdentifier.isPresent())
                {
                    // Searching by id follows the same rule: exactly one route must match.
                    for (final RoutingDomainRoute route : routeListBuilder.build())
                    {
                        if (!route.getIdentifier().equals(this.oldRouteIdentifier))
                        {
                            continue;
                        }

                        if (toBeCloned.isPresent())
                        {
                            final String reason = "Multiple entries found for \"" + this.oldRouteIdentifier.get() + "\"";

                            RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                            throw RestRequestCompletedException.newInstance(reason);
                        }

                        toBeCloned = PbOptional.of(route);
                    }

                    if (!toBeCloned.isPresent())
                    {
                        final String reason = "No route found by \"" + this.oldRouteIdentifier.get() + "\"";

                        RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                        throw RestRequestCompletedException.newInstance(reason);
                    }

                }

                // Each branch above either sets toBeCloned or ends the request, so an empty value
                // here breaks that rule.
                PbAsserts.assertPresent(toBeCloned, "toBeCloned");

                // The clone's comment is prefixed with "Copy of "; a route without a comment gets
                // just "Copy of ". The clone gets a fresh random identifier so it can later be
                // found by id apart from the original.
                final RoutingDomainRoute clonedRoute = toBeCloned.get().newBuilder().setComment("Copy of " + toBeCloned.get().getComment().orElse("")).setIdentifier(PbIdentifier.newRandomInstance()).build();
                // The clone goes directly after the original. For example, cloning index 2 of 5
                // routes puts the clone at index 3, and the list grows to 6. indexOf returns the
                // first equal entry.
                routeListBuilder.add(routeListBuilder.indexOf(toBeCloned.get()) + 1, clonedRoute);

                // Only the list that was searched is replaced; the other route list keeps its
                // current contents.
                final RoutingDomainOptions.Builder telephonyRouterOptionsBuilder = oldRoutingDomain.getConfig().newBuilder();
                if (establishmentMode)
                {
                    telephonyRouterOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());
                }
                else
                {
                    telephonyRouterOptionsBuilder.setPathReplacementRoutes(routeListBuilder.build());
                }

                // The changed domain is written back into a copy of the object table, and a new
                // configuration is built from that copy.
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                final RoutingDomain newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(telephonyRouterOptionsBuilder.build()).build();
                newRoutingDomain.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final PbRevision revision = configDataAndRevision.getValue1();
                // The system identifier and the revision read together with the configuration are
                // passed back with the write, holding the token acquired above.
                final AnynodeConfigSystemData setConfig = this.intBackend.anynodeConfigWorkingCopyService().setConfig(this.intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(),
                    PbOptional.of(revision));

                // The stored result is checked, not the locally built configuration, so a write
                // that dropped the domain is reported.
                final PbOptional<RoutingDomain> modifiedRoutingDomain = setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());

                if (!modifiedRoutingDomain.isPresent())
                {
                    final String reason = "Could not find modified routing domain.";

                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Either list is accepted as proof, since the clone was added to only one of them.
                final boolean containsEstablishment = modifiedRoutingDomain.get().getConfig().getEstablishmentRoutes().contains(clonedRoute);
                final boolean containsPathReplacement = modifiedRoutingDomain.get().getConfig().getPathReplacementRoutes().contains(clonedRoute);
                if (!containsEstablishment && !containsPathReplacement)
                {
                    final String reason = "Route was not cloned.";

                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The response body is the clone itself, including its new identifier.
                final PbJsonObject response = RoutingDomainRouteRest.toJson(clonedRoute);

                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, response);

                setResult();
            }

            /**
             * The backend kept across passes is released here, on every way the request ends. It
             * may still be null if the request ended before resolving it.
             */
            @Override
            protected boolean releaseRequestImpl()
            {
                PbRcReferences.cleanupNullable(this.intBackend);

                return super.releaseRequestImpl();
            }

            /**
             * On halt, the pending acquisition is driven once more so it can finish or clean up
             * before the base class cleans up.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                if (this.intAcquireExclusiveAccessCoroutine != null)
                {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

    }

}
