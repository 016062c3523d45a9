/*
 * Serves four read-only GET endpoints of the Teams SBA as an asynchronous task. startImpl
 * registers all four URIs on one shared connection queue. Each run drains that queue, wraps each
 * connection with a known URI in a GetRequestCoroutine, and then steps all pending coroutines.
 * Each coroutine is given the administration permission and the version range 0 to 0, and answers
 * with JSON read at request time from the injected SBA services. On release the queues are removed
 * first and then every retained reference is dropped; when halting, the pending coroutines are
 * finished before haltTask.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUserList;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

/**
 * REST service of the Microsoft Teams SBA: answers GET requests with the SBA configuration, its
 * diagnostics status, its users and its logger configuration. All need the administration
 * permission.
 */
public final class MsTeamsSbaWebService extends AsyncHaltTaskTemplate {

    /**
     * Reference-counting sort of the outer service object; Imp has its own sort below.
     */
    private static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MsTeamsSbaWebService.class);

    public static MsTeamsSbaWebService newInstance(WebServerRequestQueueRegistrar registrar,
                                             UserManagement userManagement,
                                             BackendsService backendsService,
                                             MsTeamsSbaBasicConfigService basicConfigService,
                                             MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
                                             MsTeamsSbaDiagnosticsService diagnosticsService,
                                             MsTeamsSbaUsersService usersService,
                                             TraceAnchorFactory anchorFactory) {
        // The factory holds one reference to imp from its creation, and finally releases it on
        // success and failure alike, so afterwards imp lives only through references taken while
        // the service was constructed.
        Imp imp = new Imp(registrar, userManagement, backendsService, basicConfigService,
                secureAndGeneralConfigService, diagnosticsService, usersService, anchorFactory);
        try {
            return new MsTeamsSbaWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private MsTeamsSbaWebService(Imp imp) {
        super(SORT, imp);
    }


    // --------------------------------------------------------------------------------------------------------------
    // Concrete implementation
    // --------------------------------------------------------------------------------------------------------------

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance
                (AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Every endpoint requires administration access, and no other privilege is set on these
         * permissions.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setAdministration(AccessPrivilege.ACCESS).build();

        private static final String GET = "/api/sba/get";
        private static final String GET_STATUS = "/api/sba/status/get";
        private static final String GET_USERS = "/api/sba/users/get";
        private static final String GET_LOG = "/api/sba/log/get";
        /**
         * All four endpoints share one queue and one coroutine type. A URI added here is
         * registered in startImpl, removed on release and routed in runImpl. processRequestImpl
         * must also get a branch for it, since it treats every URI it does not name as GET_LOG.
         */
        private static final String[] URIS = { GET, GET_STATUS, GET_USERS, GET_LOG };
        /**
         * Only API version 0 is accepted; both bounds of the range handed to each coroutine are 0.
         */
        private static final int GET_VERSION_MIN = 0, GET_VERSION_MAX = 0;

        /**
         * Each fix field is set once in the constructor and holds a retained reference that
         * onReleaseImpl releases.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final MsTeamsSbaBasicConfigService fixBasicConfigService;
        private final MsTeamsSbaSecureAndGeneralConfigService fixSecureAndGeneralConfigService;
        private final MsTeamsSbaDiagnosticsService fixDiagnosticsService;
        private final MsTeamsSbaUsersService fixUsersService;

        /**
         * Coroutines created in runImpl that are not yet finished; they are stepped on every run.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList
                = PendingNoExceptCoroutineList.newInstance();
        /**
         * Receives the connections of all four registered URIs; this object releases it in
         * onReleaseImpl.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        private Imp(WebServerRequestQueueRegistrar registrar,
                    UserManagement userManagement,
                    BackendsService backendsService,
                    MsTeamsSbaBasicConfigService basicConfigService,
                    MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
                    MsTeamsSbaDiagnosticsService diagnosticsService,
                    MsTeamsSbaUsersService usersService,
                    TraceAnchorFactory anchorFactory) {

            super(SORT, MsTeamsSbaWebService.class, anchorFactory);

            this.fixRegistrar = References.retain(registrar);
            // The registrar, user management and backends service get their trace anchor completed
            // from this task's parent anchor factory; the four SBA services are only retained.
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            this.fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            this.fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());

            this.fixBasicConfigService = References.retain(basicConfigService);
            this.fixSecureAndGeneralConfigService = References.retain(secureAndGeneralConfigService);
            this.fixDiagnosticsService = References.retain(diagnosticsService);
            this.fixUsersService = References.retain(usersService);
        }

        @Override
        protected void startImpl() {
            super.startImpl();
            String trsMethod = "startImpl";
            // Each URI is registered for GET only, in the REST API request domain, and all of them
            // feed intQueue.
            for (String uri : URIS) {
                isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", uri);
                fixRegistrar.addRequestQueue(uri, ImmutableSet.of(WebServerHttpMethod.GET),
                        WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
            }
            // Registered after the queues so the task is alerted once a connection can be polled;
            // runImpl registers it anew after every drain.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            String trsMethod = "onReleasePreparationImpl";
            // Removing the queues first stops the web server from handing this task further
            // connections before the superclass preparation runs.
            for (String uri : URIS) {
                isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", uri);
                fixRegistrar.removeRequestQueue(uri);
            }
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // Drops the queue and every dependency retained in the constructor, and only then lets
            // the superclass release its own state.
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            References.cleanup(fixBasicConfigService);
            References.cleanup(fixSecureAndGeneralConfigService);
            References.cleanup(fixDiagnosticsService);
            References.cleanup(fixUsersService);
            super.onReleaseImpl();
        }

        @Override
        protected void runImpl() {
            super.runImpl();

            // Each polled reference is released in finally; a coroutine holds its own reference.
            for (; ; ) {
                // poll yields an empty optional once the queue is drained, which ends the loop.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (!connection.isPresent()) break;
                    String uri = connection.get().getUri();
                    // The URIs are distinct, so at most one coroutine is made per connection; a
                    // connection with any other URI gets no coroutine and is only released in
                    // finally.
                    for (String handled : URIS) {
                        if (uri.equals(handled)) {
                            // The constant handled is passed rather than uri; both are equal
                            // strings, and processRequestImpl compares against the constants.
                            intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get(), handled));
                        }
                    }
                } finally {
                    References.cleanup(connection);
                }
            }
            // Registered anew after each drain, so the next incoming connection alerts the task
            // again.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // While the task runs, pending coroutines are stepped. Once extHalt is set, they are
            // all processed, the list is asserted empty and the task halts.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * One coroutine for all four URIs; each answers with the JSON form of what it reads.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            /**
             * The URI this coroutine was created for; it picks the branch in processRequestImpl.
             */
            private final String fixUri;

            GetRequestCoroutine(WebServerConnection connection, String uri) {
                // The base class receives the connection, trace, URI, user management, permissions
                // and version range; fixConnection, used below, comes from it.
                super(connection, isTrs, uri, fixUserManagement, GET_PERMISSIONS,
                        GET_VERSION_MIN, GET_VERSION_MAX);
                fixUri = uri;
            }

            @Override
            protected boolean checkHalted() {
                // Reports the task's halt flag to the base class.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                JsonElement response;
                // The configuration answer combines the secure/general options and the basic
                // options, both read at request time.
                if (fixUri.equals(GET)) {
                    response = MsTeamsSbaConfigRest.toJson(fixSecureAndGeneralConfigService.getOptions(),
                            fixBasicConfigService.getOptions());
                } else if (fixUri.equals(GET_STATUS)) {
                    response = MsTeamsSbaDiagnosticsServiceStatusRest.toJson(fixDiagnosticsService.getStatus());
                } else if (fixUri.equals(GET_USERS)) {
                    // Without the users service, or before its first query, the list is empty.
                    PbOptional<MsTeamsSbaUserList> users = fixUsersService.isEnabled()
                            ? fixUsersService.getUsers() : PbOptional.empty();
                    // getUsers is called only when the service is enabled; an absent result is
                    // answered with a newly built empty JsonArray, without going through
                    // MsTeamsSbaUserListRest.
                    response = users.isPresent() ? MsTeamsSbaUserListRest.toJsonList(users.get())
                            : JsonArray.Builder.newInstance().build();
                } else {
                    // Reached for GET_LOG and for any URI not named above; the logger settings
                    // come from the general part of the secure/general options.
                    MsTeamsSbaSecureAndGeneralConfigServiceOptions options = fixSecureAndGeneralConfigService.getOptions();
                    response = MsTeamsSbaLoggerConfigRest.toJson(options.getGeneralConfig().getLogger());
                }
                // The connection is answered with success and the chosen JSON, and then setResult
                // records the coroutine's result. A PbException from a service read skips both and
                // propagates to the base class.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, fixUri, response);
                setResult();
            }
        }
    }
}
