/*
 * Serves the hot standby REST routes. At start it registers ten URL paths on one shared connection
 * queue, and it removes them again before release. runImpl drains that queue, picks a request
 * coroutine for each connection by the end of its URI, and then drives every pending coroutine.
 * Each coroutine re-enters processRequestImpl until it calls setResult, and keeps its progress in
 * fields (backend, exclusive-access token, received JSON body, pending future), so a pass that has
 * to wait simply returns. The add, set, remove and createConditions routes edit the backend's
 * configuration working copy under exclusive access and write it back with the revision they read,
 * while the status, handover, recover and two enable routes work through the backend's per-object
 * hot standby status proxy.
 */
package de.galberex.anfe.rest.hot_standby;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.object_table_status.AnynodeHotStandbyStatusIpcProxy;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyHandOverResult;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyRecoverResult;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.anfe.config.hot_standby.creation_wizard.ConditionsCreationOptions;
import de.galberex.anfe.config.hot_standby.creation_wizard.HotStandbyWizardUtils;
import de.galberex.anfe.config.interprocess_communication.access.InterprocessCommunicationAccessProbeResult;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestOriginator;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.hot_standby.status.HotStandbyStatusRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbVoid;
import de.galberex.base.JsonObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemSession;

/**
 * Thin public wrapper: all behaviour lives in Imp, which the private constructor hands to the
 * async halt task base class.
 */
public final class HotStandbyWebService extends AsyncHaltTaskTemplate {

    /**
     * Reference-count sort for the wrapper object; Imp registers a separate sort of its own below.
     */
    private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, HotStandbyWebService.class);

    /**
     * Task implementation behind the wrapper. The request coroutines are inner classes, so they
     * read its services, its trace object isTrs, its task handle isTask and the halt flags extHalt
     * and intHalt directly instead of through parameters.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, HotStandbyWebService.Imp.class);

        /**
         * Permission set for the read route: API access with read access to configuration mode,
         * and no monitoring right.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .build();
        /**
         * Required by add, set, remove and createConditions, which all write the configuration
         * working copy, so configuration mode must be read-write.
         */
        private static final Permissions MODIFY_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();
        /**
         * Status asks for read access in both configuration mode and monitoring mode, one right
         * more than the plain read route.
         */
        private static final Permissions STATUS_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .build();
        /**
         * Handover and recover ask for read-write configuration access plus read monitoring
         * access, the widest set in this class.
         */
        private static final Permissions HANDOVER_RECOVER_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .build();
        /**
         * Used by the two enable routes. Its content matches MODIFY_PERMISSIONS, but it is a
         * separate instance, so the enable routes can be given other rights without touching the
         * configuration-editing routes.
         */
        private static final Permissions SET_ENABLED_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .build();

        /**
         * Each route path is paired with the lowest and highest API version its coroutine accepts;
         * with both bounds at 0 every route accepts version 0 only. The same path string is used
         * for registration, for removal and for the suffix match in runImpl, so editing one
         * constant changes all three places together.
         */
        private static final String GET = "/api/hotStandby/get";
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;
        /**
         * Add route; its version range is handed to AddRequestCoroutine.
         */
        private static final String ADD = "/api/hotStandby/add";
        private static final int ADD_VERSION_MIN = 0;
        private static final int ADD_VERSION_MAX = 0;
        /**
         * Set route; its version range is handed to SetRequestCoroutine.
         */
        private static final String SET = "/api/hotStandby/set";
        private static final int SET_VERSION_MIN = 0;
        private static final int SET_VERSION_MAX = 0;
        /**
         * Remove route; its version range is handed to RemoveRequestCoroutine.
         */
        private static final String REMOVE = "/api/hotStandby/remove";
        private static final int REMOVE_VERSION_MIN = 0;
        private static final int REMOVE_VERSION_MAX = 0;
        /**
         * Route that adds condition objects for an existing hot standby object.
         */
        private static final String CREATE_CONDITIONS = "/api/hotStandby/createConditions";
        private static final int CREATE_CONDITIONS_VERSION_MIN = 0;
        private static final int CREATE_CONDITIONS_VERSION_MAX = 0;
        /**
         * Read-only live status route.
         */
        private static final String STATUS = "/api/hotStandby/status";
        private static final int STATUS_VERSION_MIN = 0;
        private static final int STATUS_VERSION_MAX = 0;
        /**
         * Route that requests a handover through the status proxy.
         */
        private static final String HANDOVER = "/api/hotStandby/handover";
        private static final int HANDOVER_VERSION_MIN = 0;
        private static final int HANDOVER_VERSION_MAX = 0;
        /**
         * Route that requests a recovery through the status proxy.
         */
        private static final String RECOVER = "/api/hotStandby/recover";
        private static final int RECOVER_VERSION_MIN = 0;
        private static final int RECOVER_VERSION_MAX = 0;
        /**
         * Route that passes an optional enabled flag to setMasterEnabled on the status proxy.
         */
        private static final String ENABLE_MASTER_SYSTEM = "/api/hotStandby/enableMainSystem";
        private static final int ENABLE_MASTER_SYSTEM_VERSION_MIN = 0;
        private static final int ENABLE_MASTER_SYSTEM_VERSION_MAX = 0;
        /**
         * Route that passes an optional enabled flag to setSlaveEnabled on the status proxy.
         */
        private static final String ENABLE_SLAVE_SYSTEM = "/api/hotStandby/enableStandbySystem";
        private static final int ENABLE_SLAVE_SYSTEM_VERSION_MIN = 0;
        private static final int ENABLE_SLAVE_SYSTEM_VERSION_MAX = 0;

        /**
         * Retained in the constructor and released in onReleaseImpl; these three fields are
         * assigned once and never reassigned.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Coroutines created by runImpl wait here until they finish. Each runImpl pass processes
         * the list once, so a coroutine still waiting for a body, for exclusive access or for a
         * future stays in it.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList.newInstance();
        /**
         * The single queue shared by all ten routes. The queue does not tell the routes apart, so
         * runImpl has to do that from the request URI.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();





        /**
         * The base class is set up first with the trace anchor factory. The three services are
         * then checked for null before any of them is retained, so a null argument fails before a
         * reference is taken.
         */
        private Imp(final WebServerRequestQueueRegistrar registrar,
                    final UserManagement userManagement,
                    final BackendsService backendsService,
                    final TraceAnchorFactory anchorFactory) {
            super(SORT, HotStandbyWebService.class, anchorFactory);

            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");

            // Each service is retained for the lifetime of Imp and then linked into this task's
            // trace tree through the parent anchor factory of isTrs.
            fixRegistrar = References.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Runs the base start, registers every route with the shared queue, and only then arms the
         * queue's poll alert, so the task is alerted once a connection for any route can be
         * polled.
         */
        @Override
        protected void startImpl() {
            super.startImpl();

            // Each registration is traced with its path, and each removal in
            // onReleasePreparationImpl is traced the same way, which makes the route set visible
            // in the trace.
            isTrs.appendFmt(
                    this.getClass(),
                    "start",
                    "Adding request handler for URL \"%s\".",
                    GET);
            // The read route accepts POST as well as GET. Both reach GetRequestCoroutine, which
            // only reads URL parameters and ignores any body.
            fixRegistrar.addRequestQueue(
                    GET,
                    ImmutableSet.of(WebServerHttpMethod.GET, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue);

            isTrs.appendFmt(
                    this.getClass(),
                    "start",
                    "Adding request handler for URL \"%s\".",
                    ADD);
            // Add, set and createConditions take a JSON body, accept POST and PUT, and are the
            // only routes registered with the extra argument 1024.
            fixRegistrar.addRequestQueue(
                    ADD,
                    ImmutableSet.of(
                            WebServerHttpMethod.POST,
                            WebServerHttpMethod.PUT),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(1024));

            isTrs.appendFmt(
                    this.getClass(),
                    "start",
                    "Adding request handler for URL \"%s\".",
                    SET);
            fixRegistrar.addRequestQueue(
                    SET,
                    ImmutableSet.of(
                            WebServerHttpMethod.POST,
                            WebServerHttpMethod.PUT),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(1024));

            isTrs.appendFmt(
                    this.getClass(),
                    "start",
                    "Adding request handler for URL \"%s\".",
                    REMOVE);
            // Remove is reachable only through DELETE.
            fixRegistrar.addRequestQueue(
                    REMOVE,
                    ImmutableSet.of(
                            WebServerHttpMethod.DELETE),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue);

            isTrs.appendFmt(
                    this.getClass(),
                    "start",
                    "Adding request handler for URL \"%s\".",
                    CREATE_CONDITIONS);
            fixRegistrar.addRequestQueue(
                    CREATE_CONDITIONS,
                    ImmutableSet.of(
                            WebServerHttpMethod.POST,
                            WebServerHttpMethod.PUT),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(1024));

            isTrs.appendFmt(
                    this.getClass(),
                    "start",
                    "Adding request handler for URL \"%s\".",
                    STATUS);
            // Status and every route after it accept GET only; their input comes entirely from URL
            // parameters, since none of their coroutines reads a body.
            fixRegistrar.addRequestQueue(
                    STATUS,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue);

            isTrs.appendFmt(
                    this.getClass(),
                    "start",
                    "Adding request handler for URL \"%s\".",
                    HANDOVER);
            fixRegistrar.addRequestQueue(
                    HANDOVER,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue);

            isTrs.appendFmt(
                    this.getClass(),
                    "start",
                    "Adding request handler for URL \"%s\".",
                    RECOVER);
            fixRegistrar.addRequestQueue(
                    RECOVER,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue);

            isTrs.appendFmt(
                this.getClass(),
                "start",
                "Adding request handler for URL \"%s\".",
                    ENABLE_MASTER_SYSTEM);
            fixRegistrar.addRequestQueue(
                ENABLE_MASTER_SYSTEM,
                ImmutableSet.of(WebServerHttpMethod.GET),
                WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                intQueue);

            isTrs.appendFmt(
                this.getClass(),
                    "start",
                "Adding request handler for URL \"%s\".",
                    ENABLE_SLAVE_SYSTEM);
            fixRegistrar.addRequestQueue(
                ENABLE_SLAVE_SYSTEM,
                ImmutableSet.of(WebServerHttpMethod.GET),
                WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                intQueue);


            // Arms the queue so the task is alerted once a connection can be polled. runImpl arms
            // it again after every drain.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Unregisters all ten paths before the base release preparation, so the registrar stops
         * feeding intQueue before the queue is cleaned up in onReleaseImpl. Each route added in
         * startImpl needs a matching removal here, or the registrar keeps a handler for it.
         */
        @Override
        protected void onReleasePreparationImpl() {
            isTrs.appendFmt(
                    this.getClass(),
                    "onRelease",
                    "Removing request handler for URL \"%s\".",
                    GET);
            fixRegistrar.removeRequestQueue(GET);

            isTrs.appendFmt(
                    this.getClass(),
                    "onRelease",
                    "Removing request handler for URL \"%s\".",
                    ADD);
            fixRegistrar.removeRequestQueue(ADD);

            isTrs.appendFmt(
                    this.getClass(),
                    "onRelease",
                    "Removing request handler for URL \"%s\".",
                    SET);
            fixRegistrar.removeRequestQueue(SET);

            isTrs.appendFmt(
                    this.getClass(),
                    "onRelease",
                    "Removing request handler for URL \"%s\".",
                    REMOVE);
            fixRegistrar.removeRequestQueue(REMOVE);

            isTrs.appendFmt(
                    this.getClass(),
                    "onRelease",
                    "Removing request handler for URL \"%s\".",
                    CREATE_CONDITIONS);
            fixRegistrar.removeRequestQueue(CREATE_CONDITIONS);

            isTrs.appendFmt(
                    this.getClass(),
                    "onRelease",
                    "Removing request handler for URL \"%s\".",
                    STATUS);
            fixRegistrar.removeRequestQueue(STATUS);

            isTrs.appendFmt(
                    this.getClass(),
                    "onRelease",
                    "Removing request handler for URL \"%s\".",
                    HANDOVER);
            fixRegistrar.removeRequestQueue(HANDOVER);

            isTrs.appendFmt(
                    this.getClass(),
                    "onRelease",
                    "Removing request handler for URL \"%s\".",
                    RECOVER);
            fixRegistrar.removeRequestQueue(RECOVER);

            isTrs.appendFmt(
                    this.getClass(),
                "onRelease",
                "Removing request handler for URL \"%s\".",
                    ENABLE_MASTER_SYSTEM);
            fixRegistrar.removeRequestQueue(ENABLE_MASTER_SYSTEM);

            isTrs.appendFmt(
                    this.getClass(),
                "onRelease",
                "Removing request handler for URL \"%s\".",
                    ENABLE_SLAVE_SYSTEM);
            fixRegistrar.removeRequestQueue(ENABLE_SLAVE_SYSTEM);

            // The base preparation runs last, after every route has been taken off the registrar.
            super.onReleasePreparationImpl();
        }

        /**
         * Drops the queue and the three service references taken in the constructor. It runs after
         * onReleasePreparationImpl, so the registrar no longer refers to the queue at this point.
         */
        @Override
        protected void onReleaseImpl() {
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);

            super.onReleaseImpl();
        }

        /**
         * One task pass. It first moves every waiting connection into a new coroutine, then arms
         * the queue alert again, then advances the pending coroutines. Connections that arrive
         * while the coroutines are processed trigger the armed alert and are picked up on the next
         * pass.
         */
        @Override
        public void runImpl() {
            while (true) {
                // poll yields an empty optional once the queue is drained, and that is the only
                // way out of the loop.
                final PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    // The break still passes through finally, so the empty optional is cleaned up
                    // as well.
                    if (!connection.isPresent()) break;

                    // Only the URI decides the route; the HTTP method was already restricted when
                    // the route was registered.
                    final String uri = connection.get().getUri();

                    // Dispatch goes by the end of the request URI. Every constant holds the full
                    // path with the same prefix, so no constant ends another and the order of the
                    // branches never decides between routes. The coroutine receives the
                    // connection; the loop's own optional is cleaned up in finally.
                    if (uri.endsWith(GET)) {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(ADD)) {
                        intPendingNoExceptCoroutineList.add(new AddRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(SET)) {
                        intPendingNoExceptCoroutineList.add(new SetRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(REMOVE)) {
                        intPendingNoExceptCoroutineList.add(new RemoveRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(CREATE_CONDITIONS)) {
                        intPendingNoExceptCoroutineList.add(new CreateConditionsRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(STATUS)) {
                        intPendingNoExceptCoroutineList.add(new StatusRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(HANDOVER)) {
                        intPendingNoExceptCoroutineList.add(new HandoverRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(RECOVER)) {
                        intPendingNoExceptCoroutineList.add(new RecoverRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(ENABLE_MASTER_SYSTEM)) {
                        intPendingNoExceptCoroutineList.add(new EnableMasterSystemRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(ENABLE_SLAVE_SYSTEM)) {
                        intPendingNoExceptCoroutineList.add(new EnableSlaveSystemRequestCoroutine(connection.get()));
                    } else {
                        // A URI that reached this queue but matches no route is completed at once
                        // with an unimplemented-function response, and no coroutine is created for
                        // it.
                        RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), "runImpl", uri);
                    }
                } finally {
                    References.cleanup(connection);
                }
            }

            // Arming the alert again after the drain lets a connection that arrives later wake the
            // task for another pass.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // A set extHalt means a halt was requested. The pending coroutines see it through
            // checkHalted. Once halting, the list is processed one more time, asserted empty, and
            // only then is the task halted. Without a halt, unfinished coroutines simply stay
            // listed.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }


        /**
         * Serves the read route. With an id it answers with one hot standby object's options;
         * without one, with the whole hot standby table. It reads the configuration working copy
         * without taking exclusive access.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            /**
             * Taken on the first pass and released in releaseRequestImpl; the null check in
             * processRequestImpl keeps it from being taken twice.
             */
            private Backend<?, ?> intBackend = null;

            GetRequestCoroutine(WebServerConnection connection) {
                super(connection, HotStandbyWebService.Imp.this.isTrs, GET, HotStandbyWebService.Imp.this.fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
            }

            /**
             * Lets the coroutine base class see the service's halt request. Every coroutine below
             * overrides it the same way.
             */
            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Finishes in one pass, since nothing here waits, and every branch that returns
             * normally ends in setResult.
             */
            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET;


                // The backend entry named by the request parameters is needed only long enough to
                // take the backend from it. The entry is released in finally even if getBackend
                // throws.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);

                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }

                }

                // getConfig returns the configuration, if any, paired with its revision; this
                // read-only route uses only the configuration.
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configSystemData = intBackend.anynodeConfigWorkingCopyService()
                        .getConfig();

                PbOptional<AnynodeConfigSystemData> configData = configSystemData.getValue0();
                // A backend without a readable configuration is reported as a server error, not as
                // a bad parameter.
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }

                // The id parameter is optional here. When fromString yields no name, for example
                // because id is absent, the list branch answers instead of an error.
                PbOptional<CsObjectRecordName> hotStandbyId = CsObjectRecordName
                        .fromString(RestParameterUtils.getOptionalString(fixConnection, "id"));

                if (hotStandbyId.isPresent()) {
                    PbOptional<HotStandby> hotStandby = configData.get().getData().getObjects().hotStandbys().get(hotStandbyId);

                    if (hotStandby.isPresent()) {
                        // A single object is rendered with empty name and comment, unlike set and
                        // remove, which echo both.
                        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                                HotStandbyOptionsRest.toJson(hotStandby.get().getConfig(), PbOptional.empty(), PbOptional.empty()));
                    } else {
                        final String reason = "No object found for id: " + hotStandbyId.get();
                        // A well-formed id that is not in the table counts as a bad parameter.
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    }
                } else {
                    // Without an id, the whole hot standby table is serialised by
                    // HotStandbyOptionsListRest.
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            HotStandbyOptionsListRest.tableToJson(configData.get().getData().getObjects().hotStandbys()));
                }
                setResult();
            }

            /**
             * Releases the backend taken in processRequestImpl, if any: a request refused by the
             * permission or version check never took one. The base class releases the connection.
             */
            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }


        /**
         * Serves the add route. The mode URL parameter chooses the work. One mode creates the
         * main-system objects: network controller, network security profile, IPC client and a hot
         * standby object linked to them. Another also puts standby-side settings into that hot
         * standby object. The third creates only a standby-side hot standby object. The work
         * spreads over several passes, and the fields below record how far earlier passes got.
         */
        private final class AddRequestCoroutine extends RestRequestCoroutine {

            /**
             * Backend named by the request, taken on the first pass and reused by every later one.
             */
            private Backend<?, ?> intBackend = null;
            /**
             * Token for exclusive access to the configuration working copy. It is read from the
             * connection and used both to acquire access and for the final setConfig, so the write
             * happens under the access that was acquired.
             */
            private ExclusiveAccessToken intToken = null;

            /**
             * Set once acquisition has completed, so later passes skip it.
             */
            private boolean intExclusiveAccessAcquired;
            /**
             * Non-null only while acquisition is still in progress across passes.
             */
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            /**
             * Parsed mode; null until the mode parameter has been read and accepted.
             */
            private AddHotStandbyMode intMode;

            /**
             * Body reader, created once. Its result is kept in intReceivedJsonObject, so a later
             * pass never reads the body twice.
             */
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectRoutine;
            private JsonObject intReceivedJsonObject;

            /**
             * Pending IPC access probe from this backend towards the standby backend. It stays
             * null until the probe starts and is used only by the two main-system modes.
             */
            private PbFutureResult<PbOptional<IpcAccessProbeResult>, PbException> intIpcAccessProbeResult;
            /**
             * Display name of the standby backend for error messages; it stays empty until the
             * standby entry has been found.
             */
            private String backendComment = "";
            /**
             * Standby system's identifier. It is captured before the probe starts, so after the
             * probe ends the both-systems mode can limit the slave replication to it.
             */
            private PbIdentifier slaveSystemIdentifier;


            AddRequestCoroutine(WebServerConnection connection) {
                super(connection, HotStandbyWebService.Imp.this.isTrs, ADD, HotStandbyWebService.Imp.this.fixUserManagement, MODIFY_PERMISSIONS, ADD_VERSION_MIN, ADD_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Steps run in a fixed order: backend, token, exclusive access, mode, body, then the
             * mode-specific work. Each earlier step is guarded by its own field, so a pass that
             * had to return resumes at the first step that has not finished.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = ADD;


                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                    intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }

                }

                // The token comes from the connection and is read once, before acquisition,
                // because the acquisition coroutine and setConfig must use the same token.
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // Acquiring exclusive access can take several passes. While process returns false,
                // this pass returns and the task is signalled to run again later.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(
                                        isTrs,
                                        trsMethod,
                                        isTask.asSignalable(),
                                        fixConnection,
                                        intBackend,
                                        intToken,
                                        intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }

                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Also runs on passes where access was already held, so the flag stays true from
                // here on.
                intExclusiveAccessAcquired = true;

                // mode is a required URL parameter. A value that fromString does not accept ends
                // the request with a bad-parameter response before the body is read.
                if(intMode == null) {
                    String modeString = RestParameterUtils.getString(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "mode");

                    PbOptional<AddHotStandbyMode> optMode = AddHotStandbyMode.fromString(modeString);
                    if (!optMode.isPresent()) {
                        final String msg = "Invalid mode: " + modeString;
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, msg);
                        setResult();
                        return;
                    }
                    intMode = optMode.get();
                }


                // Created only once mode is known. Passes that return while the body is still
                // being read come back here and skip the creation.
                if(intReceiveJsonObjectRoutine == null) {
                    intReceiveJsonObjectRoutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
                            isTrs,
                            trsMethod,
                            isTask.asSignalable(),
                            isTask.asAlertable(),
                            fixConnection,
                            PbDefaultable.getDefault(),
                            intHalt);
                }
                // The body is read as an object. The handlers read named fields from it, so a
                // top-level JSON array is not accepted input.
                if(intReceivedJsonObject == null) {
                    if (!intReceiveJsonObjectRoutine.process()) {
                        return;
                    }

                    intReceivedJsonObject = intReceiveJsonObjectRoutine.getResult();
                }


                // Both main-system modes share the probe and the creation of the link objects.
                // Only the both-systems mode adds slave settings to the hot standby object.
                if(intMode == AddHotStandbyMode.ADD_MAIN_SYSTEM_HOT_STANDBY_OBJECTS || intMode == AddHotStandbyMode.ADD_MAIN_AND_STANDBY_SYSTEM_HOT_STANDY_OBJECTS) {
                    // Runs once. After the probe has started, later passes skip straight to
                    // checking whether it has ended.
                    if(intIpcAccessProbeResult == null) {
                        // The standby backend is named in the JSON body, not in the URL.
                        PbOptional<String> standbySystemBackendName = intReceivedJsonObject.getString("standbySystemBackendName");
                        if (!standbySystemBackendName.isPresent()) {
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Missing value: \"standbySystemBackendName\"");
                            setResult();
                            return;
                        }

                        // The body value is parsed as a backend name and looked up in the backends
                        // service. When no entry comes back, the request ends as a bad parameter
                        // naming the given value.
                        PbOptional<AnynodefeBackendName> standbyBackendName = AnynodefeBackendName.fromString(standbySystemBackendName);
                        PbOptional<? extends BackendEntry<?>> standbySystemBackendEntry = fixBackendsService.getBackendEntry(standbyBackendName);
                        // The outer finally releases the standby entry on every exit from this
                        // block, the early error returns included.
                        try {
                        if (!standbySystemBackendEntry.isPresent()) {
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
                                    PbStrings.format("Backend %s not found.", standbySystemBackendName.get()));
                            setResult();
                            return;
                        }

                        // Session of the backend that handles the request. The probe runs over it,
                        // while the identifier, display name and access data all come from the
                        // standby backend.
                        PbOptional<XzwoSystemSession> session = intBackend.anynodeSessionEstablisher().getSession();
                        backendComment = standbySystemBackendEntry.get().backend().getDisplayName();

                        // Without the standby's system identifier the request fails as a server
                        // error before any probe is started.
                        PbOptional<PbIdentifierSystemData> systemIdentifierData = standbySystemBackendEntry.get().backend().anynodeConfigService().systemIdentifier().get();
                        if (!systemIdentifierData.isPresent()) {
                            String msg = "Unable to retrieve system identifier for standby system";

                            RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, PbException.newInstance(msg));
                            setResult();
                            return;
                        }
                        // Kept for after the probe, when it becomes the only system identifier in
                        // the slave replication options.
                        this.slaveSystemIdentifier = systemIdentifierData.get().getData();

                        // IPC access data describes how to reach the standby. If it is missing,
                        // the request ends as a server error that names the standby by display
                        // name.
                        PbOptional<IpcAccessData> accessData = standbySystemBackendEntry.get().backend().anynodeSessionEstablisher().getIpcAccessData();

                        if (!accessData.isPresent()) {
                            String msg = String.format("There is no IPC access data available for the backend (\"%s\").", backendComment);
                            RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, msg);
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        // The session reference is released as soon as the probe has been started;
                        // only the future is kept, in the field.
                        try {
                            intIpcAccessProbeResult = session.get().ipc().accessProbe(accessData.get());
                            // Registering the task as end signalable lets a later pass run once
                            // the probe finishes.
                            intIpcAccessProbeResult.addEndSignalable(isTask.asSignalable());
                        } finally {
                            References.cleanup(session);
                        }
                        } finally {
                            References.cleanup(standbySystemBackendEntry);
                        }
                    }

                    // The probe is still running: this pass returns, and everything needed later
                    // is already in fields.
                    if(!intIpcAccessProbeResult.isEnd()) {
                        return;
                    }

                    // A probe that ended without a result gets the same message as missing access
                    // data.
                    PbOptional<IpcAccessProbeResult> probeResultXzwo = intIpcAccessProbeResult.get();
                    if(!probeResultXzwo.isPresent()) {
                        String msg = String.format("There is no IPC access data available for the backend (\"%s\").", backendComment);
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, msg);
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Converts the probe result, so its network controller, security profile and
                    // client options can seed the new objects.
                    InterprocessCommunicationAccessProbeResult probeResult = InterprocessCommunicationAccessProbeResult.fromXzwo(probeResultXzwo.get());

                    // Options come from the body. Their master and slave parts may be absent and
                    // are replaced by defaults below.
                    HotStandbyOptions hotStandbyOptions = HotStandbyOptionsRest.fromJson(intReceivedJsonObject);

                // Get config
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configSystemData = intBackend.anynodeConfigWorkingCopyService().getConfig();
                // The config and its revision are read only now, after all waiting is over, so the
                // revision sent with the write is the one the new table was built from.
                PbOptional<AnynodeConfigSystemData> configData = configSystemData.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }

                // Replication for the three link objects and the master part starts from the
                // master options in the body, or from the defaults when the body has no master
                // part.
                ReplicationOptions replicationOptions = hotStandbyOptions.getMaster().orElse(HotStandbyMasterOptions.getDefaultInstance()).getReplication();

                // Example: master replication in the body listing identifiers A and B keeps that
                // set. One listing no identifiers gets a set holding only this system's
                // identifier, with identifier filtering enabled.
                if (replicationOptions.getSystemIdentifiers().isEmpty()) {
                    // overwrite options to activate replication for this system using its current identifier
                    replicationOptions = replicationOptions.newBuilder()
                        .setSystemIdentifiersEnabled(true)
                        .setSystemIdentifiers(PbIdentifierSet.newInstance(configData.get().getSystemIdentifier()))
                        .build();
                }

                    // get object table and add desired objects
                    ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData().getObjects().newBuilder();

                    // The JSON name, if given, becomes the comment of every object created here.
                    // Otherwise a unique comment based on "Hot Standby" is proposed from the hot
                    // standby table.
                    final String comment = intReceivedJsonObject.getString("name").orElse(objectsBuilder.hotStandbys().proposeUniqueComment("Hot Standby", true));

                    // NetworkController
                    final NetworkControllerOptions networkControllerOptions = probeResult.getNetworkControllerOptions().orElse(NetworkControllerOptions.getDefaultInstance());
                    // Each new object gets a fresh UUID record name. These names link the objects
                    // to each other and are returned to the client.
                    final NetworkController networkController = NetworkController.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setConfig(networkControllerOptions)
                        .setReplication(replicationOptions)
                        .setComment(comment)
                        .build();
                    objectsBuilder.networkControllers().add(networkController);
                

                    // NetworkSecurityProfile
                    final NetworkSecurityProfileOptions networkSecurityProfileOptions = probeResult.getNetworkSecurityProfileOptions().orElse(NetworkSecurityProfileOptions.getDefaultInstance());
                    final NetworkSecurityProfile networkSecurityProfile = NetworkSecurityProfile.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setConfig(networkSecurityProfileOptions)
                        .setReplication(replicationOptions)
                        .setComment(comment)
                        .build();
                    objectsBuilder.networkSecurityProfiles().add(networkSecurityProfile);

                    // Interprocess communication client
                    InterprocessCommunicationClientOptions ipcClientOptions = probeResult.getClientOptions().orElse(InterprocessCommunicationClientOptions.getDefaultInstance());
                    // The probed client options are pointed at the controller and profile just
                    // created, so the three link objects refer to each other.
                    ipcClientOptions = ipcClientOptions.newBuilder()
                        .setNetworkControllerName(networkController.getName())
                        .setNetworkSecurityProfileName(networkSecurityProfile.getName())
                        .build();
                    final InterprocessCommunicationClient ipcClient = InterprocessCommunicationClient.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setConfig(ipcClientOptions)
                        .setReplication(replicationOptions)
                        .setComment(comment)
                        .build();
                    objectsBuilder.interprocessCommunicationClients().add(ipcClient);


                // Hot standby
                HotStandbyMasterOptions masterOptions = hotStandbyOptions.getMaster().orElse(HotStandbyMasterOptions.getDefaultInstance());
                // Master options link to the new IPC client, are enabled on this system and carry
                // the same replication as the link objects, whatever the body said for these three
                // fields.
                masterOptions = masterOptions.newBuilder()
                    .setLinkIpcClientName(ipcClient.getName())
                    .setDisabledHere(false) // object enabled
                    .setReplication(replicationOptions)
                    .build();

                    // The both-systems mode adds slave options to the same object: replication
                    // limited to the standby's identifier with the filter enabled, and
                    // disabledHere set, so the slave part is off on this system.
                    if(intMode == AddHotStandbyMode.ADD_MAIN_AND_STANDBY_SYSTEM_HOT_STANDY_OBJECTS) {
                        HotStandbySlaveOptions slaveOptions = hotStandbyOptions.getSlave().orElse(HotStandbySlaveOptions.getDefaultInstance());
                        ReplicationOptions slaveReplicationOptions = slaveOptions.getReplication().newBuilder().setSystemIdentifiers(PbIdentifierSet
                            .newInstance(this.slaveSystemIdentifier)).setSystemIdentifiersEnabled(true).build();
                        slaveOptions = slaveOptions.newBuilder().setReplication(slaveReplicationOptions).setDisabledHere(true).build(); //disable object per default
                        hotStandbyOptions = hotStandbyOptions.newBuilder().setSlave(slaveOptions).build();
                    }
                    // The master options built above replace the body's master part. A random link
                    // identifier replaces any link identifier the body gave.
                    hotStandbyOptions = hotStandbyOptions.newBuilder()
                            .setMaster(masterOptions)
                            .setLinkIdentifier(PbIdentifier.newRandomInstance()).build(); // random link identifier
                    // The hot standby object is built last because its options name the IPC client
                    // created above.
                    final HotStandby hotStandby = HotStandby.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setConfig(hotStandbyOptions)
                            .setComment(comment)
                            .build();
                    objectsBuilder.hotStandbys().add(hotStandby);


                    // update and write config
                    final ConfigStatusConfiguration newConfig = configSystemData.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                    // The write targets the system identifier and the revision returned by the
                    // same getConfig call as the table.
                    final PbIdentifier systemIdentifier = configSystemData.getValue0().get().getSystemIdentifier();

                    final Revision revision = configSystemData.getValue1();

                    // set config and make sure no one touched it meanwhile by using the revision acquired earlier
                    intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                    // The response lists the ids of all four created objects.
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, createAddHotStandbyResponse(PbOptional.of(hotStandby.getName()), PbOptional.of(ipcClient.getName()),
                        PbOptional.of(networkController.getName()), PbOptional.of(networkSecurityProfile.getName())));
                } else if(intMode == AddHotStandbyMode.ADD_STANDBY_SYSTEM_HOT_STANDBY_OBJECTS) {

                    // Get config
                    final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configSystemData = intBackend.anynodeConfigWorkingCopyService().getConfig();
                    // The standby-only mode needs no probe, so it reads the configuration right
                    // away in the same pass as the body.
                    PbOptional<AnynodeConfigSystemData> configData = configSystemData.getValue0();
                    if (!configData.isPresent()) {
                        final String reason = "Could not get anynode configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        setResult();
                        return;
                    }

                    ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData().getObjects().newBuilder();
                    HotStandbyOptions hotStandbyOptions = HotStandbyOptionsRest.fromJson(intReceivedJsonObject);
                    // Any master part in the body is cleared, so the object holds only
                    // standby-side settings, and no link objects are created.
                    hotStandbyOptions = hotStandbyOptions.newBuilder().setMaster(PbOptional.empty()).build();
                    final String comment = intReceivedJsonObject.getString("name").orElse(objectsBuilder.hotStandbys().proposeUniqueComment("Hot Standby", true));

                    // Unlike the main-system branch, neither the link identifier nor the
                    // replication is touched here; both stay as the body gave them.
                    final HotStandby hotStandby = HotStandby.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setConfig(hotStandbyOptions)
                        .setComment(comment)
                        .build();
                    objectsBuilder.hotStandbys().add(hotStandby);

                    final ConfigStatusConfiguration newConfig = configSystemData.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                    final PbIdentifier systemIdentifier = configSystemData.getValue0().get().getSystemIdentifier();

                    final Revision revision = configSystemData.getValue1();

                    // set config and make sure no one touched it meanwhile by using the revision acquired earlier
                    intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                    // Only the hot standby id is returned; the three link-object keys are left out
                    // of the JSON.
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, createAddHotStandbyResponse(PbOptional.of(hotStandby.getName()),
                        PbOptional.empty(), PbOptional.empty(), PbOptional.empty()));
                }
                // Reached after either branch has completed the connection.
                setResult();
            }

            /**
             * Releases the backend taken in processRequestImpl, the same way as the read route.
             */
            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Builds the add response. Each id goes in under its key only when present, so the
         * standby-only mode yields an object holding just hotStandbyId.
         */
        private JsonObject createAddHotStandbyResponse(PbOptional<CsObjectRecordName> hotStandbyName, PbOptional<CsObjectRecordName> ipcClientName, PbOptional<CsObjectRecordName> networkControllerName, PbOptional<CsObjectRecordName> networkSecurityProfileName) {
            final JsonObject.Builder builder = JsonObject.Builder.newInstance();
            if (hotStandbyName.isPresent()) {
                builder.putString("hotStandbyId", hotStandbyName.get().toString());
            }
            if (ipcClientName.isPresent()) {
                builder.putString("ipcClientId", ipcClientName.get().toString());
            }
            if (networkControllerName.isPresent()) {
                builder.putString("networkControllerId", networkControllerName.get().toString());
            }
            if (networkSecurityProfileName.isPresent()) {
                builder.putString("networkSecurityProfileId", networkSecurityProfileName.get().toString());
            }
            return builder.build();
        }


        /**
         * Serves the set route. It merges JSON fields into an existing hot standby object's
         * options under exclusive access and writes the configuration back.
         */
        private final class SetRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;
            private ExclusiveAccessToken intToken = null;

            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectRoutine;
            private JsonObject intReceivedJsonObject;


            /**
             * The permission check and version range are given to the base class, which applies
             * them before processRequestImpl is entered.
             */
            SetRequestCoroutine(WebServerConnection connection) {
                super(connection, HotStandbyWebService.Imp.this.isTrs, SET, HotStandbyWebService.Imp.this.fixUserManagement, MODIFY_PERMISSIONS, SET_VERSION_MIN, SET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Follows the same resumable order as add: backend, token, exclusive access, body.
             * After that a single pass reads, edits and writes the configuration.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = SET;


                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                    intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // The same token is used for acquisition and for setConfig at the end.
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // Acquisition may span passes; a false return from process leaves the pass, and
                // the next pass resumes here.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(
                                        isTrs,
                                        trsMethod,
                                        isTask.asSignalable(),
                                        fixConnection,
                                        intBackend,
                                        intToken,
                                        intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }

                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;


                if(intReceiveJsonObjectRoutine == null) {
                    intReceiveJsonObjectRoutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
                            isTrs,
                            trsMethod,
                            isTask.asSignalable(),
                            isTask.asAlertable(),
                            fixConnection,
                            PbDefaultable.getDefault(),
                            intHalt);
                }
                // The body is read before the configuration, so the configuration and its revision
                // are fetched only after all waiting.
                if(intReceivedJsonObject == null) {
                    if (!intReceiveJsonObjectRoutine.process()) {
                        return;
                    }

                    intReceivedJsonObject = intReceiveJsonObjectRoutine.getResult();
                }

                // Get config
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configSystemData = intBackend.anynodeConfigWorkingCopyService().getConfig();
                // A backend without a readable configuration is a server error.
                PbOptional<AnynodeConfigSystemData> configData = configSystemData.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }

                // id is required here, unlike in the read route, and must parse as a record name.
                final String idString = RestParameterUtils.getString(fixConnection, HotStandbyWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "id");
                final PbOptional<CsObjectRecordName> id = CsObjectRecordName
                        .fromString(idString);
                if (!id.isPresent()) {
                    final String reason = "Invalid id: " + idString;
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }
                PbOptional<HotStandby> hotStandby = configData.get().getData().getObjects().hotStandbys().get(id);

                // A parsed id that is not in the table counts as a bad parameter.
                if (!hotStandby.isPresent()) {
                    final String reason = "No Hot standby object found for id:" + id.get();
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }

                // overwrite hot standby config
                HotStandbyOptions hotStandbyOptions = hotStandby.get().getConfig();
                // copyWithJson starts from the stored options, so fields missing from the body
                // keep their stored values.
                hotStandbyOptions = HotStandbyOptionsRest.copyWithJson(hotStandbyOptions, intReceivedJsonObject);

                // get object table
                ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData().getObjects().newBuilder();

                // replace with new object containing all the needed data
                objectsBuilder.hotStandbys().replace(hotStandby.get().newBuilder().setConfig(hotStandbyOptions).build());

                // update and write config
                final ConfigStatusConfiguration newConfig = configSystemData.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                // System identifier and revision come from the same read as the edited table.
                final PbIdentifier systemIdentifier = configSystemData.getValue0().get().getSystemIdentifier();

                final Revision revision = configSystemData.getValue1();

                // set config and make sure no one touched it meanwhile by using the revision acquired earlier
                intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                // The response echoes the merged options together with the object's name and
                // comment, which this route does not change.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
                        HotStandbyOptionsRest.toJson(hotStandbyOptions, PbOptional.of(hotStandby.get().getName()), PbOptional.of(hotStandby.get().getComment())));

                setResult();
            }

            /**
             * Releases the backend reference; the exclusive-access token is not touched here.
             */
            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Serves the remove route. It deletes one hot standby object from the configuration
         * working copy under exclusive access, and reads no body.
         */
        private final class RemoveRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;
            private ExclusiveAccessToken intToken = null;

            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            RemoveRequestCoroutine(WebServerConnection connection) {
                super(connection, HotStandbyWebService.Imp.this.isTrs, REMOVE, HotStandbyWebService.Imp.this.fixUserManagement, MODIFY_PERMISSIONS, REMOVE_VERSION_MIN, REMOVE_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Passes repeat only while exclusive access is pending. After that, one pass checks
             * the id, removes the object and writes the configuration.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = REMOVE;


                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                    intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }

                }

                // The token is taken before acquisition and is reused for the write below.
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(
                                        isTrs,
                                        trsMethod,
                                        isTask.asSignalable(),
                                        fixConnection,
                                        intBackend,
                                        intToken,
                                        intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }

                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;


                // Get config
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configSystemData = intBackend.anynodeConfigWorkingCopyService().getConfig();
                // A missing configuration ends the request as a server error before the id is even
                // read.
                PbOptional<AnynodeConfigSystemData> configData = configSystemData.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }

                // id is required and must parse as a record name; otherwise the answer is a bad
                // parameter.
                final String idString = RestParameterUtils.getString(fixConnection, HotStandbyWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "id");
                final PbOptional<CsObjectRecordName> id = CsObjectRecordName
                        .fromString(idString);
                if (!id.isPresent()) {
                    final String reason = "Invalid id: " + idString;
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }
                PbOptional<HotStandby> hotStandby = configData.get().getData().getObjects().hotStandbys().get(id);

                if (!hotStandby.isPresent()) {
                    final String reason = "No Hot standby object found for id:" + id.get();
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }

                // The options are kept before removal, so the response can echo what was deleted.
                HotStandbyOptions hotStandbyOptions = hotStandby.get().getConfig();

                // remove object and write config
                ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData().getObjects().newBuilder();
                // Only the hot standby object is removed; objects that add created with it, such
                // as the IPC client, network controller and security profile, stay in the table.
                objectsBuilder.hotStandbys().remove(id.get());

                final ConfigStatusConfiguration newConfig = configSystemData.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configSystemData.getValue0().get().getSystemIdentifier();

                // The revision read together with the table is sent with the write.
                final Revision revision = configSystemData.getValue1();

                // set config and make sure no one touched it meanwhile by using the revision acquired earlier
                intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
                        HotStandbyOptionsRest.toJson(hotStandbyOptions, PbOptional.of(hotStandby.get().getName()), PbOptional.of(hotStandby.get().getComment())));

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Serves the createConditions route. For an existing hot standby object, it adds the
         * condition objects described by the JSON body to the configuration working copy under
         * exclusive access.
         */
        private final class CreateConditionsRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;
            private ExclusiveAccessToken intToken = null;

            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectRoutine;
            private JsonObject intReceivedJsonObject;


            /**
             * Uses the configuration-editing permission set, like add, set and remove.
             */
            CreateConditionsRequestCoroutine(WebServerConnection connection) {
                super(connection, HotStandbyWebService.Imp.this.isTrs, CREATE_CONDITIONS, HotStandbyWebService.Imp.this.fixUserManagement, MODIFY_PERMISSIONS, CREATE_CONDITIONS_VERSION_MIN, CREATE_CONDITIONS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = CREATE_CONDITIONS;


                // Backend, token and exclusive access are taken in the same order as in the other
                // modifying routes.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(
                                        isTrs,
                                        trsMethod,
                                        isTask.asSignalable(),
                                        fixConnection,
                                        intBackend,
                                        intToken,
                                        intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }

                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;


                // Body reading starts only after exclusive access is held, and may also take
                // several passes.
                if(intReceiveJsonObjectRoutine == null) {
                    intReceiveJsonObjectRoutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
                            isTrs,
                            trsMethod,
                            isTask.asSignalable(),
                            isTask.asAlertable(),
                            fixConnection,
                            PbDefaultable.getDefault(),
                            intHalt);
                }
                if(intReceivedJsonObject == null) {
                    if (!intReceiveJsonObjectRoutine.process()) {
                        return;
                    }

                    intReceivedJsonObject = intReceiveJsonObjectRoutine.getResult();
                }

                // Get config
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configSystemData = intBackend.anynodeConfigWorkingCopyService().getConfig();
                // The configuration is read after the body, so its revision is current at the time
                // of the write.
                PbOptional<AnynodeConfigSystemData> configData = configSystemData.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }

                // id names the hot standby object the conditions are built for; it is required.
                final String idString = RestParameterUtils.getString(fixConnection, HotStandbyWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "id");
                final PbOptional<CsObjectRecordName> id = CsObjectRecordName
                        .fromString(idString);
                if (!id.isPresent()) {
                    final String reason = "Invalid id: " + idString;
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }
                // The object must exist in the configuration; otherwise the request ends as a bad
                // parameter.
                PbOptional<HotStandby> hotStandby = configData.get().getData().getObjects().hotStandbys().get(id);

                if (!hotStandby.isPresent()) {
                    final String reason = "No Hot standby object found for id:" + id.get();
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    setResult();
                    return;
                }

                // The body becomes the creation options; the hot standby object itself is not
                // changed here.
                ConditionsCreationOptions conditionsCreationOptions = ConditionsCreationOptionsRest.fromJson(intReceivedJsonObject);

                // get object table and add desired objects
                ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData().getObjects().newBuilder();

                // The wizard utility adds objects to the table builder, using the hot standby
                // object and the configuration's sorts. The builder is then written back as in the
                // other modifying routes.
                HotStandbyWizardUtils.createConditions(objectsBuilder, hotStandby.get(), conditionsCreationOptions, configData.get().getData().getSorts());

                // update and write config
                final ConfigStatusConfiguration newConfig = configSystemData.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configSystemData.getValue0().get().getSystemIdentifier();

                final Revision revision = configSystemData.getValue1();

                // set config and make sure no one touched it meanwhile by using the revision acquired earlier
                intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                // Success is answered with a fixed message; the ids of the created objects are not
                // returned.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Conditions successfully created");

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Serves the status route. It answers with the live status of one hot standby object from
         * the backend's object table status service, reads no configuration and takes no exclusive
         * access.
         */
        private final class StatusRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;

            StatusRequestCoroutine(WebServerConnection connection) {
                // Needs read rights in configuration and monitoring mode.
                super(connection, HotStandbyWebService.Imp.this.isTrs, STATUS, HotStandbyWebService.Imp.this.fixUserManagement, STATUS_PERMISSIONS, STATUS_VERSION_MIN, STATUS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Everything happens in one pass, since no future is awaited.
             */
            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                final String trsOperation = STATUS;


                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                    intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                    // id is required and must parse as a record name.
                    final String idString = RestParameterUtils.getString(fixConnection, HotStandbyWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "id");

                    final PbOptional<CsObjectRecordName> hotStandbyId = CsObjectRecordName.fromString(idString);

                    if (!hotStandbyId.isPresent()) {
                        final String reason = "Invalid id: " + idString;
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        setResult();
                        return;
                    }

                // A proxy is returned only for objects the status service knows; an id without one
                // ends as a bad parameter.
                final PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy = intBackend.anynodeConfigObjectTableStatusService().getHotStandbyProxy(hotStandbyId.get());
                // The proxy reference is released in finally, the early return included.
                try {
                    if (!statusProxy.isPresent()) {
                        final String reason = PbStrings.format("Status for Hot standby with id %s not available", hotStandbyId.get());
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs,  getClass(), trsMethod, trsOperation, reason);
                        setResult();
                        return;
                    }

                    // The status is read from the proxy synchronously and serialised by
                    // HotStandbyStatusRest.
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, HotStandbyStatusRest.toJson(statusProxy.get().getStatus()));
                } finally {
                    References.cleanup(statusProxy);
                }
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Serves the handover route. It asks the hot standby status proxy for a handover and, once
         * the future ends, answers with the result as text.
         */
        private final class HandoverRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;

            /**
             * Null until the handover has been requested. Once set, later passes only wait for the
             * result and report it.
             */
            private PbFutureResult<HotStandbyHandOverResult,PbException> handoverResult;

            HandoverRequestCoroutine(WebServerConnection connection) {
                super(connection, HotStandbyWebService.Imp.this.isTrs, HANDOVER, HotStandbyWebService.Imp.this.fixUserManagement, HANDOVER_RECOVER_PERMISSIONS, HANDOVER_VERSION_MIN, HANDOVER_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Two phases: the first pass validates input and starts the handover, and a later pass
             * reports the ended future.
             */
            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                final String trsOperation = HANDOVER;


                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                    intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // This block runs on the first pass only, so the handover is requested at most
                // once per request.
                if(handoverResult == null) {
                    final String idString = RestParameterUtils.getString(fixConnection, HotStandbyWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "id");
                    // handoverNow is optional and counts as false when absent; it is passed
                    // straight to handOver.
                    final boolean handoverNow = RestParameterUtils.getOptionalBool(fixConnection, "handoverNow").orElse(false);

                    final PbOptional<CsObjectRecordName> hotStandbyId = CsObjectRecordName.fromString(idString);

                    if (!hotStandbyId.isPresent()) {
                        final String reason = "Invalid id: " + idString;
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        setResult();
                        return;
                    }

                    // A missing proxy means the status service does not know the object, which is
                    // answered as a bad parameter.
                    final PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy = intBackend.anynodeConfigObjectTableStatusService().getHotStandbyProxy(hotStandbyId.get());
                    try {
                        if (!statusProxy.isPresent()) {
                            final String reason = PbStrings.format("Hot standby not known to anynode.");
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            setResult();
                            return;
                        }

                        // User and originator are released in nested finally blocks right after
                        // handOver returns; handOver receives the originator while it is still
                        // held.
                        final PbOptional<UsrUser> user = fixConnection.getUser();
                        try {
                            final RestOriginator originator = RestOriginator.newInstance(fixConnection.getRequestRemoteAddress(), user);
                            try {
                                handoverResult = statusProxy.get().handOver(false, handoverNow, originator);
                                // The end signal brings the task back, so a later pass finds the
                                // future ended.
                                handoverResult.addEndSignalable(isTask.asSignalable());
                            } finally {
                                References.cleanup(originator);
                            }
                        } finally {
                            References.cleanup(user);
                        }
                    } finally {
                        References.cleanup(statusProxy);
                    }
                }

                // Still running: this pass returns, and the next one skips straight to this check.
                if(!handoverResult.isEnd()) {
                    return;
                }

                // A PbException from the future becomes a server-error response. Either way,
                // setResult then ends the request.
                try {
                    final HotStandbyHandOverResult result = handoverResult.get();



                    // The result is rendered as a string by HotStandbyHandOverResultRest.
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, HotStandbyHandOverResultRest.resultToString(result));

                } catch (PbException e) {
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, e);
                }

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Serves the recover route. Its structure matches handover, but it calls recover with the
         * optional recoverNow flag.
         */
        private final class RecoverRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;

            /**
             * Recovery future; null until recover has been called, which marks the first phase as
             * done.
             */
            private PbFutureResult<HotStandbyRecoverResult,PbException> revocerResult;

            RecoverRequestCoroutine(WebServerConnection connection) {
                super(connection, HotStandbyWebService.Imp.this.isTrs, RECOVER, HotStandbyWebService.Imp.this.fixUserManagement, HANDOVER_RECOVER_PERMISSIONS, RECOVER_VERSION_MIN, RECOVER_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                final String trsOperation = RECOVER;


                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                    intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // Runs on the first pass only, so recover is requested at most once per request.
                if(revocerResult == null) {
                    final String idString = RestParameterUtils.getString(fixConnection, HotStandbyWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "id");
                    // recoverNow counts as false when the parameter is absent.
                    final boolean recoverNow = RestParameterUtils.getOptionalBool(fixConnection, "recoverNow").orElse(false);

                    final PbOptional<CsObjectRecordName> hotStandbyId = CsObjectRecordName.fromString(idString);

                    if (!hotStandbyId.isPresent()) {
                        final String reason = "Invalid id: " + idString;
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        setResult();
                        return;
                    }

                    final PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy = intBackend.anynodeConfigObjectTableStatusService().getHotStandbyProxy(hotStandbyId.get());
                    try {
                        if (!statusProxy.isPresent()) {
                            final String reason = PbStrings.format("Hot standby not known to anynode.");
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            setResult();
                            return;
                        }

                        final PbOptional<UsrUser> user = fixConnection.getUser();
                        try {
                            final RestOriginator originator = RestOriginator.newInstance(fixConnection.getRequestRemoteAddress(), user);
                            try {
                                // The originator built from the remote address and the user goes
                                // into the recover call.
                                revocerResult = statusProxy.get().recover(false, recoverNow, originator);
                                revocerResult.addEndSignalable(isTask.asSignalable());
                            } finally {
                                References.cleanup(originator);
                            }
                        } finally {
                            References.cleanup(user);
                        }
                    } finally {
                        References.cleanup(statusProxy);
                    }
                }

                // Waits across passes until the future has ended.
                if(!revocerResult.isEnd()) {
                    return;
                }

                try {
                    final HotStandbyRecoverResult result = revocerResult.get();

                    // The result is rendered as a string by HotStandbyRecoverResultRest; a failure
                    // is answered as a server error in the catch below.
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, HotStandbyRecoverResultRest.resultToString(result));

                } catch (PbException e) {
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs,  getClass(), trsMethod, trsOperation, e);
                }

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Serves the enableMainSystem route. It passes the optional enabled flag to
         * setMasterEnabled on the status proxy and answers with a success without payload once the
         * future ends.
         */
        private final class EnableMasterSystemRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;

            /**
             * Future of the enable call. PbVoid carries no value, only completion or failure.
             */
            private PbFutureResult<PbVoid,PbException> enableResult;

            EnableMasterSystemRequestCoroutine(WebServerConnection connection) {
                // Uses SET_ENABLED_PERMISSIONS, which needs no monitoring right, unlike handover
                // and recover.
                super(
                    connection,
                    HotStandbyWebService.Imp.this.isTrs,
                    ENABLE_MASTER_SYSTEM,
                    HotStandbyWebService.Imp.this.fixUserManagement,
                    SET_ENABLED_PERMISSIONS,
                    ENABLE_MASTER_SYSTEM_VERSION_MIN,
                    ENABLE_MASTER_SYSTEM_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                final String trsOperation = ENABLE_MASTER_SYSTEM;


                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // Runs on the first pass only; later passes just wait on enableResult.
                if(enableResult == null) {
                    final String idString = RestParameterUtils.getString(fixConnection, HotStandbyWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "id");
                    // enabled stays optional: an absent flag is not rejected but passed on as the
                    // default through PbDefaultable.ofOptional.
                    final PbOptional<Boolean> enabled = RestParameterUtils.getOptionalBool(fixConnection, "enabled");

                    final PbOptional<CsObjectRecordName> hotStandbyId = CsObjectRecordName.fromString(idString);

                    if (!hotStandbyId.isPresent()) {
                        final String reason = "Invalid id: " + idString;
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        setResult();
                        return;
                    }

                    // Missing proxy: the object is unknown to the status service, and the request
                    // ends as a bad parameter.
                    final PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy = intBackend.anynodeConfigObjectTableStatusService().getHotStandbyProxy(hotStandbyId.get());
                    try {
                        if (!statusProxy.isPresent()) {
                            final String reason = PbStrings.format("Hot standby not known to anynode.");
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            setResult();
                            return;
                        }

                        final PbOptional<UsrUser> user = fixConnection.getUser();
                        try {
                            final RestOriginator originator = RestOriginator.newInstance(fixConnection.getRequestRemoteAddress(), user);
                            try {
                                enableResult = statusProxy.get().setMasterEnabled(PbDefaultable.ofOptional(enabled));
                                enableResult.addEndSignalable(isTask.asSignalable());
                            } finally {
                                References.cleanup(originator);
                            }
                        } finally {
                            References.cleanup(user);
                        }
                    } finally {
                        References.cleanup(statusProxy);
                    }
                }

                // The enable call is still pending: return and wait for the end signal.
                if(!enableResult.isEnd()) {
                    return;
                }

                try {
                    // get is called only so that a failure surfaces as PbException; on success the
                    // response is sent without payload.
                    enableResult.get();

                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation);

                } catch (PbException e) {
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs,  getClass(), trsMethod, trsOperation, e);
                }

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Serves the enableStandbySystem route, the counterpart of the enableMainSystem route that
         * calls setSlaveEnabled instead.
         */
        private final class EnableSlaveSystemRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;

            private PbFutureResult<PbVoid,PbException> enableResult;

            EnableSlaveSystemRequestCoroutine(WebServerConnection connection) {
                super(
                    connection,
                    HotStandbyWebService.Imp.this.isTrs,
                    ENABLE_SLAVE_SYSTEM,
                    HotStandbyWebService.Imp.this.fixUserManagement,
                    SET_ENABLED_PERMISSIONS,
                    ENABLE_SLAVE_SYSTEM_VERSION_MIN,
                    ENABLE_SLAVE_SYSTEM_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                final String trsOperation = ENABLE_SLAVE_SYSTEM;


                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            HotStandbyWebService.Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if(enableResult == null) {
                    final String idString = RestParameterUtils.getString(fixConnection, HotStandbyWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "id");
                    // As in the main-system route, an absent enabled flag is passed on as the
                    // default.
                    final PbOptional<Boolean> enabled = RestParameterUtils.getOptionalBool(fixConnection, "enabled");

                    final PbOptional<CsObjectRecordName> hotStandbyId = CsObjectRecordName.fromString(idString);

                    if (!hotStandbyId.isPresent()) {
                        final String reason = "Invalid id: " + idString;
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        setResult();
                        return;
                    }

                    final PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy = intBackend.anynodeConfigObjectTableStatusService().getHotStandbyProxy(hotStandbyId.get());
                    try {
                        if (!statusProxy.isPresent()) {
                            final String reason = PbStrings.format("Hot standby not known to anynode.");
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            setResult();
                            return;
                        }

                        final PbOptional<UsrUser> user = fixConnection.getUser();
                        try {
                            final RestOriginator originator = RestOriginator.newInstance(fixConnection.getRequestRemoteAddress(), user);
                            try {
                                // Registering the end signal brings the task back to report the
                                // result on a later pass.
                                enableResult = statusProxy.get().setSlaveEnabled(PbDefaultable.ofOptional(enabled));
                                enableResult.addEndSignalable(isTask.asSignalable());
                            } finally {
                                References.cleanup(originator);
                            }
                        } finally {
                            References.cleanup(user);
                        }
                    } finally {
                        References.cleanup(statusProxy);
                    }
                }

                if(!enableResult.isEnd()) {
                    return;
                }

                try {
                    // Only success or a PbException matters; the PbVoid value is discarded.
                    enableResult.get();

                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation);

                } catch (PbException e) {
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs,  getClass(), trsMethod, trsOperation, e);
                }

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

    }


    /**
     * Creates the service. The Imp constructor checks and retains the three services, and the
     * wrapper is built around that Imp.
     */
    public static HotStandbyWebService newInstance(
            final WebServerRequestQueueRegistrar registrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final TraceAnchorFactory anchorFactory) {

        final HotStandbyWebService.Imp imp = new HotStandbyWebService.Imp(
                registrar,
                userManagement,
                backendsService,
                anchorFactory);

        try {
            return new HotStandbyWebService(imp);
        } finally {
            // Releases the reference from constructing Imp on success and on failure alike;
            // afterwards Imp lives on only through whatever reference the wrapper's base class
            // holds.
            References.cleanup(imp);
        }
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private HotStandbyWebService(final HotStandbyWebService.Imp imp) {
        super(SORT, imp);
    }
}
