/*
 * Answers HTTP GET on /api/authenticationProfiles/get with the SIP authentication stacks of a
 * backend's anynode configuration, as JSON. The public class only wraps Imp. On start, Imp
 * registers a connection queue with the web server and asks to be alerted when that queue can be
 * polled. Each run drains the queue into GetRequestCoroutine objects and advances all pending
 * coroutines. Once a halt is requested, a run processes the pending coroutines, asserts none
 * remain and halts the task. Release first removes the queue registration, then frees the retained
 * references.
 */
package de.galberex.anfe.rest.objects.authentication_profiles;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.SipAuthenticationStackTable;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class AuthenticationProfileWebService extends AsyncHaltTaskTemplate {

    private static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AuthenticationProfileWebService.class);

    public static AuthenticationProfileWebService newInstance(WebServerRequestQueueRegistrar registrar,
                                                              UserManagement userManagement,
                                                              BackendsService backendsService,
                                                              TraceAnchorFactory anchorFactory) {
        // imp is released in the finally block on both the success and the exception path. The
        // wrapper must therefore hold its own reference for imp to outlive this call.
        Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
        try {
            return new AuthenticationProfileWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AuthenticationProfileWebService(Imp imp) {
        super(SORT, imp);
    }


    // --------------------------------------------------------------------------------------------------------------
    // Concrete implementation
    // --------------------------------------------------------------------------------------------------------------

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance
                (AnynodefeModule.INSTANCE, Imp.class);

        /**
         * A caller needs only read access in configuration mode to use GET.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();

        private static final String GET = "/api/authenticationProfiles/get";
        /**
         * Both bounds are 0, so each request coroutine is given a version range of 0 to 0.
         */
        private static final int GET_VERSION_MIN = 0, GET_VERSION_MAX = 0;


        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Holds request coroutines that have started but not yet finished; runImpl advances them
         * on every run.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList
                = PendingNoExceptCoroutineList.newInstance();
        /**
         * Receives the connections the web server routes to the GET path; runImpl drains it.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        private Imp(WebServerRequestQueueRegistrar registrar,
                    UserManagement userManagement,
                    BackendsService backendsService,
                    TraceAnchorFactory anchorFactory) {

            super(SORT, AuthenticationProfileWebService.class, anchorFactory);

            // Each collaborator is retained for Imp's lifetime and released in onReleaseImpl. Its
            // trace anchor is completed with this task's parent anchor factory.
            this.fixRegistrar = References.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            this.fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            this.fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());

        }

        @Override
        protected void startImpl() {
            super.startImpl();
            String trsMethod = "startImpl";
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.",
                    GET);
            // Only the HTTP GET method on the exact GET path, within the REST API request domain,
            // is routed into intQueue.
            fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
            // Arms the task to be alerted when intQueue has a connection to poll; that alert is
            // what drives runImpl.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            String trsMethod = "onReleasePreparationImpl";
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.",
                    GET);
            // The registration is removed before the superclass release preparation, so no new
            // connections reach intQueue while the task winds down.
            fixRegistrar.removeRequestQueue(GET);
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // Frees the queue and the three collaborators retained in the constructor before the
            // superclass release runs.
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            super.onReleaseImpl();
        }

        @Override
        protected void runImpl() {
            super.runImpl();

            // Takes every waiting connection; the loop ends when poll returns empty.
            for (; ; ) {
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (!connection.isPresent()) break;
                    String uri = connection.get().getUri();
                    // A connection with any other URI gets no coroutine and is only released. A
                    // matched connection is released here too, so it stays alive only through the
                    // coroutine's own reference.
                    if (uri.equals(GET)) {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    }
                } finally {
                    References.cleanup(connection);
                }
            }
            intQueue.addCanPollAlertable(isTask.asAlertable()); // re-enable can-poll alert

            // extHalt marks a requested halt.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                // On halt, pending coroutines are processed and the list is asserted empty before
                // haltTask stops the task.
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * Serves one GET connection. It passes the permission and version limits to
         * RestRequestCoroutine, then responds with the configured authentication profiles.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            GetRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, GET, fixUserManagement, GET_PERMISSIONS,
                        GET_VERSION_MIN, GET_VERSION_MAX);
            }

            /**
             * Lets the base coroutine see whether the owning task has been asked to halt.
             */
            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET;
                // The backend is chosen from the request's parameters. Its entry is released
                // immediately after getConfig, so it is not held while the response is built. Only
                // the configuration half of the returned pair is used.
                BackendEntry<?> backendEntry
                        = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                        trsOperation);
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configAndRevision;
                try {
                    configAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    References.cleanup(backendEntry);
                }
                PbOptional<AnynodeConfigSystemData> configSystemData = configAndRevision.getValue0();
                // If the configuration is missing, the connection is completed with a server
                // error. RestRequestCompletedException is then thrown to signal that a response
                // has already been sent.
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                ConfigStatusConfiguration intConfig = configSystemData.get().getData();
                SipAuthenticationStackTable sipAuthenticationStacks = intConfig.getObjects().sipAuthenticationStacks();
                // An empty table completes with success and no response body, rather than an empty
                // JSON array.
                if (sipAuthenticationStacks.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                } else {
                    JsonArray response = SipAuthenticationStackTableRest.toJsonList(sipAuthenticationStacks);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            response);
                }
                // setResult is reached only on the success paths; the error path exits through the
                // exception.
                setResult();
            }

        }

    }

}
