/*
 * Serves two read-only REST endpoints over the user management. The first returns a JSON array
 * holding the super user account followed by the options of each custom user. The second returns
 * the LDAP authorities options. On start the task registers both URIs with the web server on one
 * shared connection queue. Its runImpl then drains that queue, wraps each connection in a request
 * coroutine chosen by URI, and drives all pending coroutines. Release preparation removes the URIs
 * again, and the services retained in the constructor are released in onReleaseImpl. On halt,
 * runImpl processes the remaining coroutines and asserts that none is left before halting the
 * task.
 */
package de.galberex.anfe.rest.users;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.CustomUserOptions;
import de.galberex.anfe.user_management.CustomUserTable;
import de.galberex.anfe.user_management.CustomUsers;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.SuperUser;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.user_management.ldap.LdapAuthoritysService;
import de.galberex.base.JsonArray;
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
 * REST service answering GET requests on the users URI with the accounts of the user management
 * (the super user first, then the custom users) and on the LDAP authorities URI with the LDAP
 * authorities. Both need read access to the user management.
 */
public final class UserWebService extends AsyncHaltTaskTemplate {

    private static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, UserWebService.class);

    public static UserWebService newInstance(WebServerRequestQueueRegistrar registrar,
                                             UserManagement userManagement,
                                             BackendsService backendsService,
                                             TraceAnchorFactory anchorFactory) {
        // The reference created here is released in finally, on success and on failure alike.
        // After return, imp lives only through whatever reference the new service holds.
        Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
        try {
            return new UserWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private UserWebService(Imp imp) {
        super(SORT, imp);
    }


    // --------------------------------------------------------------------------------------------------------------
    // Concrete implementation
    // --------------------------------------------------------------------------------------------------------------

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance
                (AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Both endpoints hand these permissions, read access to the user management, to their
         * coroutine together with fixUserManagement.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setUserManagement(ReadWriteAccessPrivilege.READ_ACCESS).build();

        private static final String GET = "/api/users/get";
        private static final String GET_LDAP_AUTHORITIES = "/api/users/ldapAuthorities/get";
        /**
         * The version range given to both coroutines covers only version 0, since minimum and
         * maximum are equal.
         */
        private static final int GET_VERSION_MIN = 0, GET_VERSION_MAX = 0;

        /**
         * The fix* services are retained in the constructor and released in onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Coroutines created in runImpl wait here until they are processed. intQueue receives the
         * connections for both URIs from the registrar.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList
                = PendingNoExceptCoroutineList.newInstance();
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        private Imp(WebServerRequestQueueRegistrar registrar,
                    UserManagement userManagement,
                    BackendsService backendsService,
                    TraceAnchorFactory anchorFactory) {

            // isTrs is used below, after super has run. Each retained service gets its trace
            // anchor completed from this task's parent anchor factory.
            super(SORT, UserWebService.class, anchorFactory);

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
            // Both URIs feed the same queue and accept only GET in the REST API request domain.
            // runImpl tells them apart by URI.
            for (String uri : new String[] { GET, GET_LDAP_AUTHORITIES }) {
                isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", uri);
                fixRegistrar.addRequestQueue(uri, ImmutableSet.of(WebServerHttpMethod.GET),
                        WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
            }
            // Registers the task to be alerted when a connection can be polled, so incoming
            // requests wake it.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            String trsMethod = "onReleasePreparationImpl";
            // The URIs are removed before the super call, so the web server stops handing
            // connections to intQueue while the task winds down.
            for (String uri : new String[] { GET, GET_LDAP_AUTHORITIES }) {
                isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", uri);
                fixRegistrar.removeRequestQueue(uri);
            }
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // The queue and the retained services are released before the base class releases its
            // own state.
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            super.onReleaseImpl();
        }

        @Override
        protected void runImpl() {
            super.runImpl();

            // Each polled reference is released in finally; a coroutine holds its own reference.
            for (; ; ) {
                // poll yields an absent optional once the queue is empty, which ends the loop. The
                // break inside try still runs the finally cleanup. A connection whose URI matches
                // neither constant gets no coroutine and is only released.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (!connection.isPresent()) break;
                    String uri = connection.get().getUri();
                    if (uri.equals(GET)) {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    } else if (uri.equals(GET_LDAP_AUTHORITIES)) {
                        intPendingNoExceptCoroutineList.add(new GetLdapAuthoritiesRequestCoroutine(connection.get()));
                    }
                } finally {
                    References.cleanup(connection);
                }
            }
            // The alertable is registered again after each drain, so that later connections wake
            // the task again.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // While running, pending coroutines are advanced. Once extHalt is set, all of them are
            // processed and the list must be empty before haltTask is called.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * Answers with a JSON array: the super user account, then the options of every custom
         * user. The optional "dateFormat" parameter selects the form of the dates.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            /**
             * Passes the GET URI as the operation name, along with the user management and the
             * read permission for its access check.
             */
            GetRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, GET, fixUserManagement, GET_PERMISSIONS,
                        GET_VERSION_MIN, GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                // Reports to the base class whether the service is halting.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET;
                // When the dateFormat parameter is absent, or fromString does not map it, the
                // default format is used instead of failing the request.
                DateTimeIsoFormat iso = DateTimeIsoFormat.fromString(
                        RestParameterUtils.getOptionalString(fixConnection, "dateFormat")).orElse(DateTimeIsoFormat.getDefault());

                JsonArray.Builder response = JsonArray.Builder.newInstance();
                // The super user reference is released right after its account is serialized, even
                // if toJson throws.
                SuperUser superUser = fixUserManagement.getSuperUser();
                try {
                    response.add(SuperUserAccountRest.toJson(superUser.getOptions().getAccount(), iso));
                } finally {
                    References.cleanup(superUser);
                }
                CustomUserTable customUserOptions;
                // Only the options table is kept from this reference. CustomUsers is released
                // before the loop, which reads customUserOptions alone.
                CustomUsers customUsers = fixUserManagement.getCustomUsers();
                try {
                    customUserOptions = customUsers.getOptions();
                } finally {
                    References.cleanup(customUsers);
                }
                for (CustomUserOptions options : customUserOptions) {
                    // Custom users follow the super user, in the iteration order of the table.
                    response.add(CustomUserOptionsRest.toJson(options, true, iso));
                }
                // Sends the array as a success response; setResult then completes the coroutine.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        response.build());
                setResult();
            }
        }

        private final class GetLdapAuthoritiesRequestCoroutine extends RestRequestCoroutine {

            GetLdapAuthoritiesRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, GET_LDAP_AUTHORITIES, fixUserManagement, GET_PERMISSIONS,
                        GET_VERSION_MIN, GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET_LDAP_AUTHORITIES;
                JsonArray response;
                // Released in finally once its options are converted, so the service reference
                // does not outlive the conversion.
                LdapAuthoritysService ldapAuthoritys = fixUserManagement.getLdapAuthoritys();
                try {
                    response = LdapAuthorityOptionsTableRest.toJsonList(ldapAuthoritys.getOptions());
                } finally {
                    References.cleanup(ldapAuthoritys);
                }
                // Sends the converted authorities list as a success response before completing the
                // coroutine.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        response);
                setResult();
            }
        }
    }
}
