/*
 * Exposes a REST API that reads, edits, creates and removes transport connections in a backend's
 * working-copy configuration. startImpl registers thirteen paths on one shared connection queue,
 * and runImpl drains that queue, turns each connection into the request coroutine for its URI, and
 * advances all of them through one pending list on the task. Read endpoints fetch the
 * configuration once and answer at once. The nine write endpoints are resumable: all but remove
 * first receive a JSON body, then each takes an exclusive-access token and waits for access, reads
 * configuration and revision, rebuilds the object table and writes it back conditioned on that
 * revision. Every endpoint except the five add endpoints finds its route through
 * getTransportConnection, by record name or else by comment.
 */
package de.galberex.anfe.rest.objects.transport_connections;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ObjectGraphOptions;
import de.galberex.anfe.config.config_status.object.SipRoutesRouteGroup;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonObjectCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.anfe.rest.objects.nodes.SipbnAddressRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.pb.PbRestorationException;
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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * REST service for transport connections. It registers one request queue per endpoint on the web
 * server and runs each request as a coroutine on its own task.
 */
public final class TransportConnectionWebService extends AsyncHaltTaskTemplate {

    /**
     * Identifies the outer wrapper to the reference-counting base. The private constructor passes
     * it to super together with the Imp, so the wrapper is counted under this sort while the Imp
     * is counted under its own SORT.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TransportConnectionWebService.class);

    /**
     * Private, so newInstance is the only way to build a wrapper, and building the Imp and
     * dropping its creation reference stay in one place.
     */
    private TransportConnectionWebService(TransportConnectionWebService.Imp imp) {
        super(SORT, imp);
    }

    /**
     * The service retains its own reference to imp. The reference taken here is dropped in
     * finally, whether or not construction succeeds.
     */
    public static TransportConnectionWebService newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement,
            BackendsService backendsService, TraceAnchorFactory parentAnchorFactory) {
        // The Imp is built before the try. If its constructor throws, for example from
        // checkNotNull on a null argument, no Imp exists, the finally is never entered and there
        // is nothing to release.
        TransportConnectionWebService.Imp imp = new TransportConnectionWebService.Imp(registrar, userManagement, backendsService, parentAnchorFactory);
        try {
            return new TransportConnectionWebService(imp);
        } finally {
            // Runs on both outcomes. On success the Imp lives on through the wrapper's own
            // reference. If the wrapper constructor throws, this cleanup is the only release of
            // the freshly built Imp.
            References.cleanup(imp);
        }
    }

    /**
     * Owns the shared connection queue, the pending coroutine list and retained references to the
     * registrar, user management and backends service. All of them are released in onReleaseImpl.
     */
    static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Sort for the Imp itself, handed to the AsyncHaltTaskTemplate.Imp base in the
         * constructor. The Imp and the wrapper are distinct reference-counted objects, each with
         * its own sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                TransportConnectionWebService.Imp.class);

        /**
         * Configuration-mode read access. The four read endpoints use it: get by id, credentials,
         * asserted URI and address of record. Each coroutine passes its permission set to the
         * RestRequestCoroutine base along with fixUserManagement.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .build();
        /**
         * Configuration-mode read-write access for the three setters. It is built exactly like
         * POST_PERMISSIONS and DELETE_PERMISSIONS, but because each is a separate constant,
         * changing one affects only the endpoints that name it.
         */
        private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();
        /**
         * Used by all five add coroutines, whether the request arrives as PUT or POST. startImpl
         * registers both methods on those paths, and the coroutine is chosen from the path alone.
         */
        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();
        /**
         * Used only by RemoveTransportConnectionCoroutine.
         */
        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        /**
         * Each path string has two roles. It is the key registered and removed on fixRegistrar,
         * and it is the value runImpl compares the incoming URI against with equals, so both uses
         * rely on this one constant. Its coroutine also passes it as the operation name for
         * tracing and responses.
         */
        private static final String GET = "/api/transportConnections/get";
        /**
         * Every endpoint has 0 as both minimum and maximum, so the range handed to
         * RestRequestCoroutine holds the single value 0.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        /**
         * Read path for a route's client authentication policy. A successful answer with a body
         * carries the policy as JSON.
         */
        private static final String GET_CREDENTIALS = "/api/transportConnections/authentication/get";
        private static final int GET_CREDENTIALS_VERSION_MIN = 0;
        private static final int GET_CREDENTIALS_VERSION_MAX = 0;

        /**
         * Write path for credentials. Only PUT is registered for it, with the MAX_BUFFER body
         * size.
         */
        private static final String PUT_SET_CREDENTIALS = "/api/transportConnections/authentication/set";
        private static final int SET_CREDENTIALS_VERSION_MIN = 0;
        private static final int SET_CREDENTIALS_VERSION_MAX = 0;

        /**
         * Read path for the asserted address of standard connections, registrations and plain
         * routes.
         */
        private static final String GET_ASSERTED_URI = "/api/transportConnections/assertedUri/get";
        private static final int GET_ASSERTED_URI_VERSION_MIN = 0;
        private static final int GET_ASSERTED_URI_VERSION_MAX = 0;

        /**
         * Write path for the asserted address. Only PUT is registered for it, and a body that
         * cannot be restored clears the address.
         */
        private static final String PUT_SET_ASSERTED_URI = "/api/transportConnections/assertedUri/set";
        private static final int SET_ASSERTED_URI_VERSION_MIN = 0;
        private static final int SET_ASSERTED_URI_VERSION_MAX = 0;

        /**
         * Read path for the address of record. Only standard connections and registrations can
         * yield one.
         */
        private static final String GET_ADDRESS_OF_RECORD = "/api/transportConnections/addressOfRecord/get";
        private static final int GET_ADDRESS_OF_RECORD_VERSION_MIN = 0;
        private static final int GET_ADDRESS_OF_RECORD_VERSION_MAX = 0;

        /**
         * Write path for the address of record. For a standard connection it writes only when
         * registration is enabled.
         */
        private static final String PUT_SET_ADDRESS_OF_RECORD = "/api/transportConnections/addressOfRecord/set";
        private static final int SET_ADDRESS_OF_RECORD_VERSION_MIN = 0;
        private static final int SET_ADDRESS_OF_RECORD_VERSION_MAX = 0;

        /**
         * Although named POST_, startImpl registers this and the other add paths for both PUT and
         * POST. This one creates a StandardTransportConnection.
         */
        private static final String POST_ADD_STANDARD = "/api/transportConnections/addStandard";
        private static final int ADD_STANDARD_VERSION_MIN = 0;
        private static final int ADD_STANDARD_VERSION_MAX = 0;

        /**
         * Creates a SipRoutesPlainRoute from the body and the displayName parameter.
         */
        private static final String POST_ADD_PLAIN = "/api/transportConnections/addPlain";
        private static final int ADD_PLAIN_VERSION_MIN = 0;
        private static final int ADD_PLAIN_VERSION_MAX = 0;

        /**
         * Creates a SipUserAgentRegistration from the body and the displayName parameter.
         */
        private static final String POST_ADD_SIP_REGISTRAR = "/api/transportConnections/addSipRegistrar";
        private static final int ADD_SIP_REGISTRAR_VERSION_MIN = 0;
        private static final int ADD_SIP_REGISTRAR_VERSION_MAX = 0;

        /**
         * Creates a SipLoadBalancingStack. The credentials and asserted URI setters later refuse
         * to edit stacks of this kind.
         */
        private static final String POST_ADD_SIP_LOAD_BALANCING = "/api/transportConnections/addSipLoadBalancing";
        private static final int ADD_SIP_LOAD_BALANCING_VERSION_MIN = 0;
        private static final int ADD_SIP_LOAD_BALANCING_VERSION_MAX = 0;

        /**
         * Creates a SrvLoadBalancer, read back from the srvLoadBalancers group.
         */
        private static final String POST_ADD_SRV_LOAD_BALANCER = "/api/transportConnections/addSrvLoadBalancer";
        private static final int ADD_SRV_LOAD_BALANCER_VERSION_MIN = 0;
        private static final int ADD_SRV_LOAD_BALANCER_VERSION_MAX = 0;

        /**
         * Registered for DELETE only and without a body buffer, because the target comes from
         * request parameters.
         */
        private static final String DELETE_REMOVE = "/api/transportConnections/remove";
        private static final int DELETE_REMOVE_VERSION_MIN = 0;
        private static final int DELETE_REMOVE_VERSION_MAX = 0;

        /**
         * Request body buffer size passed only to the PUT and POST endpoints. GET and DELETE are
         * registered without it.
         */
        private static final int MAX_BUFFER = 1024;

        /**
         * Holds the request coroutines created in runImpl. A coroutine that returns early while
         * waiting for its body or for exclusive access stays here and is advanced again on a later
         * runImpl. On halt, processAllAndAssertEmpty requires every one of them to finish in that
         * pass.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList.newInstance();
        /**
         * One queue collects connections for all thirteen paths, so a single alertable
         * registration wakes the task for any endpoint, and runImpl tells them apart again by URI.
         * It is created in this initializer and released first in onReleaseImpl.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        /**
         * Retained in the constructor. startImpl uses it to register the paths and
         * onReleasePreparationImpl to remove them.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        /**
         * Passed to every request coroutine's base constructor together with that endpoint's
         * permission set.
         */
        private final UserManagement fixUserManagement;
        /**
         * Source of the backend for every request, through RestParameterUtils.getBackendEntry with
         * the request's own parameters.
         */
        private final BackendsService fixBackendsService;

        private Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService,
                TraceAnchorFactory parentAnchorFactory) {
            super(SORT, TransportConnectionWebService.class, parentAnchorFactory);
            // All three checks run before any retain, so a null argument throws while nothing is
            // retained and nothing needs releasing.
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            // Each dependency is retained here and released in onReleaseImpl. completeAnchor links
            // its tracing to this task's parent anchor.
            fixRegistrar = References.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

//--------------------------------------------------------------------------------------------------------------------//
// Task helper
//--------------------------------------------------------------------------------------------------------------------//

        @Override
        protected void startImpl() {
            // All endpoints share intQueue, so runImpl tells them apart by URI alone. A path added
            // here needs a matching branch in runImpl and a removal in onReleasePreparationImpl.
            String trsMethod = "startImpl";
            // Read paths are registered without a buffer size. Only the paths whose coroutines
            // receive a JSON body pass MAX_BUFFER: the three setters and the five add paths.
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", GET);
            // Each registration binds the path, its allowed HTTP methods, a new domain set holding
            // the REST API request domain, and the shared intQueue.
            fixRegistrar.addRequestQueue(GET, //
                    ImmutableSet.of(WebServerHttpMethod.GET),//
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue);
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", GET_CREDENTIALS);
            fixRegistrar.addRequestQueue(GET_CREDENTIALS,
                    ImmutableSet.of(WebServerHttpMethod.GET),//
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue);
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", PUT_SET_CREDENTIALS);
            // PbIntUnsigned.valueOf(MAX_BUFFER), 1024, is the extra argument that marks a
            // body-carrying registration. It also appears on the other two setters and the five
            // add paths.
            fixRegistrar.addRequestQueue(PUT_SET_CREDENTIALS,
                    ImmutableSet.of(WebServerHttpMethod.PUT),//
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue, PbIntUnsigned.valueOf(MAX_BUFFER));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", GET_ASSERTED_URI);
            fixRegistrar.addRequestQueue(GET_ASSERTED_URI,
                    ImmutableSet.of(WebServerHttpMethod.GET),//
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue);
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", PUT_SET_ASSERTED_URI);
            fixRegistrar.addRequestQueue(PUT_SET_ASSERTED_URI,
                    ImmutableSet.of(WebServerHttpMethod.PUT),//
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue, PbIntUnsigned.valueOf(MAX_BUFFER));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", GET_ADDRESS_OF_RECORD);
            fixRegistrar.addRequestQueue(GET_ADDRESS_OF_RECORD,
                    ImmutableSet.of(WebServerHttpMethod.GET),//
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue);
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", PUT_SET_ADDRESS_OF_RECORD);
            fixRegistrar.addRequestQueue(PUT_SET_ADDRESS_OF_RECORD,
                    ImmutableSet.of(WebServerHttpMethod.PUT),//
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue, PbIntUnsigned.valueOf(MAX_BUFFER));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", POST_ADD_STANDARD);
            // The add endpoints accept both PUT and POST.
            fixRegistrar.addRequestQueue(POST_ADD_STANDARD, //
                    ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), //
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue, PbIntUnsigned.valueOf(MAX_BUFFER));
            // Registered the same way as the standard add path: PUT and POST, the REST domain,
            // intQueue and MAX_BUFFER.
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", POST_ADD_PLAIN);
            fixRegistrar.addRequestQueue(POST_ADD_PLAIN, //
                    ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), //
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue, PbIntUnsigned.valueOf(MAX_BUFFER));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", POST_ADD_SIP_REGISTRAR);
            fixRegistrar.addRequestQueue(POST_ADD_SIP_REGISTRAR, //
                    ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), //
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue, PbIntUnsigned.valueOf(MAX_BUFFER));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", POST_ADD_SIP_LOAD_BALANCING);
            fixRegistrar.addRequestQueue(POST_ADD_SIP_LOAD_BALANCING, //
                    ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), //
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue, PbIntUnsigned.valueOf(MAX_BUFFER));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", POST_ADD_SRV_LOAD_BALANCER);
            fixRegistrar.addRequestQueue(POST_ADD_SRV_LOAD_BALANCER, //
                    ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), //
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue, PbIntUnsigned.valueOf(MAX_BUFFER));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", DELETE_REMOVE);
            // Remove takes its target from parameters and reads no body, so it is registered like
            // the GET paths, without a buffer.
            fixRegistrar.addRequestQueue(DELETE_REMOVE, //
                    ImmutableSet.of(WebServerHttpMethod.DELETE), //
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), //
                    intQueue);
            // Registering the task as alertable makes new connections on the queue wake it up to
            // run runImpl.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            // The queues are removed before the base preparation, so the web server stops handing
            // out new connections while the task winds down.
            String trsMethod = "onReleasePreparationImpl";
            // The thirteen removals use the same constants as the thirteen registrations in
            // startImpl, one for one.
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", GET);
            fixRegistrar.removeRequestQueue(GET);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", GET_CREDENTIALS);
            fixRegistrar.removeRequestQueue(GET_CREDENTIALS);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", PUT_SET_CREDENTIALS);
            fixRegistrar.removeRequestQueue(PUT_SET_CREDENTIALS);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", GET_ASSERTED_URI);
            fixRegistrar.removeRequestQueue(GET_ASSERTED_URI);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", PUT_SET_ASSERTED_URI);
            fixRegistrar.removeRequestQueue(PUT_SET_ASSERTED_URI);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", GET_ADDRESS_OF_RECORD);
            fixRegistrar.removeRequestQueue(GET_ADDRESS_OF_RECORD);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", PUT_SET_ADDRESS_OF_RECORD);
            fixRegistrar.removeRequestQueue(PUT_SET_ADDRESS_OF_RECORD);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", POST_ADD_STANDARD);
            fixRegistrar.removeRequestQueue(POST_ADD_STANDARD);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", POST_ADD_PLAIN);
            fixRegistrar.removeRequestQueue(POST_ADD_PLAIN);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", POST_ADD_SIP_REGISTRAR);
            fixRegistrar.removeRequestQueue(POST_ADD_SIP_REGISTRAR);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", POST_ADD_SIP_LOAD_BALANCING);
            fixRegistrar.removeRequestQueue(POST_ADD_SIP_LOAD_BALANCING);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", POST_ADD_SRV_LOAD_BALANCER);
            fixRegistrar.removeRequestQueue(POST_ADD_SRV_LOAD_BALANCER);
            isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", DELETE_REMOVE);
            fixRegistrar.removeRequestQueue(DELETE_REMOVE);
            super.onReleasePreparationImpl();
        }

        /**
         * Each cleanup balances one creation or retain. intQueue was created by its field
         * initializer, and each of the three fix fields was retained exactly once in the
         * constructor.
         */
        @Override
        protected void onReleaseImpl() {
            // The queue is released before the dependencies. The registrar no longer refers to it
            // after onReleasePreparationImpl.
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            // The base release runs last, after this class has dropped all the references it
            // holds.
            super.onReleaseImpl();
        }

//--------------------------------------------------------------------------------------------------------------------//
// Helper
//--------------------------------------------------------------------------------------------------------------------//

        private PbOptional<? extends SipRoutesRoute<?, ?>> getTransportConnection(ConfigStatusObjectTable objectTable, String sipRoutesRouteName) {
            // Resolves a string from the client to a route in the SIP routes group, first as a
            // record name and, only when it is not one, as a comment. Example: routes commented
            // "Trunk A" and "Trunk B" exist and "Trunk B" does not parse as a record name. The
            // scan finds Trunk B, takes its record name and the final get returns that route. A
            // string that matches nothing returns empty.
            PbArguments.checkNotNull(objectTable, "objectTable");
            // One group yields every kind of route the callers handle. They separate standard
            // connections, registrations, plain routes and load-balancing stacks with instanceof
            // after the lookup.
            SipRoutesRouteGroup sipRoutesRoutes = objectTable.sipRoutesRoutes();
            // An empty result here means the string is not a valid record name, and that empty
            // result is what enables the comment search below.
            PbOptional<CsObjectRecordName> sipRoutesRouteRecordName = CsObjectRecordName.fromString(sipRoutesRouteName);
            // Only a string that does not parse as a record name is looked up by comment, and only
            // when some route carries that exact comment. A string that parses as a record name is
            // never matched against comments, even if a comment equals it.
            if (!sipRoutesRouteRecordName.isPresent() && sipRoutesRoutes.containsComment(sipRoutesRouteName)) {
                // The scan covers the whole group in its iteration order and stops early only when
                // a second match turns up.
                for (SipRoutesRoute<?, ?> sipRoutesRoute : sipRoutesRoutes) {
                    // Comments are compared with exact equals, so a comment differing in case or
                    // whitespace does not match.
                    if (!sipRoutesRoute.getComment().equals(sipRoutesRouteName)) {
                        continue;
                    }
                    // The first route with a matching comment fixes the record name. A second
                    // match only logs the ambiguity and stops the scan, so the first match in
                    // iteration order is returned.
                    if (sipRoutesRouteRecordName.isPresent()) {
                        isTrs.append(getClass(), "getTransportConnection",
                                "Ambiguous call made. Multiple transport connections found by name \"" + sipRoutesRouteName + "\".");
                        break;
                    }
                    // Setting the record name also records that one match has been seen. The
                    // presence test above uses this to detect a second one.
                    sipRoutesRouteRecordName = PbOptional.of(sipRoutesRoute.getName());
                }
            }
            // An empty name here gives an empty result, so "not found" covers an unparseable
            // string, a string with no matching comment, and a record name missing from the group.
            return sipRoutesRoutes.get(sipRoutesRouteRecordName);
        }

//--------------------------------------------------------------------------------------------------------------------//
// Runnable
//--------------------------------------------------------------------------------------------------------------------//

        @Override
        public void runImpl() {
            // Drains every waiting connection in one pass. Each one is turned into a coroutine, or
            // answered with "unimplemented" when its URI matches no endpoint.
            while (true) {
                // poll returns an empty optional once no connection is waiting, and that ends the
                // drain loop.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    // The break leaves through the finally block, so cleanup also runs on the
                    // empty optional.
                    if (!connection.isPresent()) {
                        break;
                    }
                    // Dispatch is by exact equality with the path constants, tested in order. The
                    // thirteen constants are all different, so at most one branch matches a given
                    // URI.
                    String uri = connection.get().getUri();
                    if (uri.equals(GET)) {
                        // Each branch hands the polled connection to a new coroutine of the
                        // matching class and adds it to the shared pending list.
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    } else if (uri.equals(GET_CREDENTIALS)) {
                        intPendingNoExceptCoroutineList.add(new GetCredentialsRequestCoroutine(connection.get()));
                    } else if (uri.equals(PUT_SET_CREDENTIALS)) {
                        intPendingNoExceptCoroutineList.add(new SetCredentialsRequestCoroutine(connection.get()));
                    } else if (uri.equals(GET_ASSERTED_URI)) {
                        intPendingNoExceptCoroutineList.add(new GetAssertedUriRequestCoroutine(connection.get()));
                    } else if (uri.equals(PUT_SET_ASSERTED_URI)) {
                        intPendingNoExceptCoroutineList.add(new SetAssertedUriRequestCoroutine(connection.get()));
                    } else if (uri.equals(GET_ADDRESS_OF_RECORD)) {
                        intPendingNoExceptCoroutineList.add(new GetAddressOfRecordRequestCoroutine(connection.get()));
                    } else if (uri.equals(PUT_SET_ADDRESS_OF_RECORD)) {
                        intPendingNoExceptCoroutineList.add(new SetAddressOfRecordRequestCoroutine(connection.get()));
                    } else if (uri.equals(POST_ADD_STANDARD)) {
                        intPendingNoExceptCoroutineList.add(new AddStandardRequestCoroutine(connection.get()));
                    } else if (uri.equals(POST_ADD_PLAIN)) {
                        intPendingNoExceptCoroutineList.add(new AddPlainRequestCoroutine(connection.get()));
                    } else if (uri.equals(POST_ADD_SIP_REGISTRAR)) {
                        intPendingNoExceptCoroutineList.add(new AddSipRegistrarRequestCoroutine(connection.get()));
                    } else if (uri.equals(POST_ADD_SIP_LOAD_BALANCING)) {
                        intPendingNoExceptCoroutineList.add(new AddSipLoadBalancingRequestCoroutine(connection.get()));
                    } else if (uri.equals(POST_ADD_SRV_LOAD_BALANCER)) {
                        intPendingNoExceptCoroutineList.add(new AddSrvLoadBalancerRequestCoroutine(connection.get()));
                    } else if (uri.equals(DELETE_REMOVE)) {
                        intPendingNoExceptCoroutineList.add(new RemoveTransportConnectionCoroutine(connection.get()));
                    } else {
                        // A URI that equals none of the thirteen constants is answered at once and
                        // gets no coroutine.
                        RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), "runImpl", uri);
                    }
                } finally {
                    // The polled reference is always released. Coroutines that need the connection
                    // are expected to hold their own reference.
                    References.cleanup(connection);
                }
            }
            // Re-armed after every drain so that later connections wake the task again.
            intQueue.addCanPollAlertable(isTask.asAlertable());
            // While running, pending coroutines are only advanced. On halt they must all finish in
            // this pass, and the task halts afterwards.
            if (!extHalt) {
                // Each pending coroutine gets a pass here. One whose processRequestImpl returned
                // early, waiting for a body or for access, is resumed on a later pass.
                intPendingNoExceptCoroutineList.processAll();
            } else {
                // On halt nothing may stay pending, because the task stops right after this call.
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

//--------------------------------------------------------------------------------------------------------------------//
// GET
//--------------------------------------------------------------------------------------------------------------------//

        private final class GetRequestCoroutine extends RestRequestCoroutine {

            /**
             * The GET path doubles as the operation name given to the base, together with
             * GET_PERMISSIONS and the version range 0 to 0.
             */
            GetRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
            }

            /**
             * Lets the coroutine base stop work once the service is halting.
             */
            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                // trsMethod and trsOperation label every trace entry and response completion this
                // method makes.
                String trsMethod = "processRequestImpl";
                String trsOperation = GET;
                // The name comes from the "id" parameter here, while the other endpoints use
                // "transportConnection".
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "id");
                // This read-only coroutine keeps the backend entry in a local, not a field. It
                // needs the entry for one getConfig call within a single pass, never across
                // passes.
                BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                        trsOperation);
                PbOptional<AnynodeConfigSystemData> configSystemData;
                try {
                    // The backend entry is needed only to read the configuration, so it is
                    // released in finally even if the read throws.
                    configSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0();
                } finally {
                    // Releasing the entry here leaves configSystemData in use afterwards, so later
                    // steps do not touch the backend.
                    References.cleanup(backendEntry);
                }
                // Every early exit in these coroutines has the same two steps. First the response
                // is completed, then RestRequestCompletedException is thrown so no later statement
                // runs on an answered connection.
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);

                }
                // The lookup works on the configuration just read, without exclusive access, so it
                // reflects the working copy as it was at that getConfig call.
                PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = getTransportConnection(configSystemData.get().getData().getObjects(),
                        requestedNameString);
                // An unknown id is not a client error: the request completes with success and no
                // body.
                if (!transportConnection.isPresent()) {
                    String message = "Could not find transport connection with id \"" + requestedNameString + "\"";
                    isTrs.append(getClass(), trsMethod, message);
                    // Completes with success and no body. The exception thrown next carries no
                    // message, unlike the server-error exits, which pass their reason.
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                // SipRoutesRouteRest.toJson serialises whichever kind of route the lookup
                // returned. The add endpoints use the same converter for their answers.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        SipRoutesRouteRest.toJson(transportConnection.get()));
                // setResult is reached only after the success response with a body. Every other
                // path in this method ends by throwing.
                setResult();
            }
        }

//--------------------------------------------------------------------------------------------------------------------//
// GET CREDENTIALS
//--------------------------------------------------------------------------------------------------------------------//

        private final class GetCredentialsRequestCoroutine extends RestRequestCoroutine {

            GetCredentialsRequestCoroutine(WebServerConnection connection) {
                // Same read permissions as the GET endpoint, with this path as the operation name.
                super(connection, isTrs, GET_CREDENTIALS, fixUserManagement, GET_PERMISSIONS, GET_CREDENTIALS_VERSION_MIN,
                        GET_CREDENTIALS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET_CREDENTIALS;
                // Unlike the GET endpoint, this one fetches the backend and the configuration
                // before reading its name parameter.
                BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                        trsOperation);
                PbOptional<AnynodeConfigSystemData> configSystemData;
                try {
                    configSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0();
                } finally {
                    References.cleanup(backendEntry);
                }
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The name comes from the "transportConnection" parameter and may be a record name
                // or a comment, as getTransportConnection allows.
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        "transportConnection");
                PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = getTransportConnection(configSystemData.get().getData().getObjects(),
                        requestedNameString);
                if (!transportConnection.isPresent()) {
                    String message = "Could not find transport connection \"" + requestedNameString + "\"";
                    isTrs.append(getClass(), trsMethod, message);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                // Load balancers and other kinds have no client policy, so they fall through to
                // the no-body success below.
                PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicy = PbOptional.empty();
                // Standard connections keep their policy under getAuthenticationPolicy, while
                // registrations and plain routes use getClientAuthenticationPolicy. The branches
                // differ only in the cast and that getter.
                if (transportConnection.get() instanceof StandardTransportConnection) {
                    StandardTransportConnection route = (StandardTransportConnection) transportConnection.get();
                    authenticationPolicy = route.getConfig().getAuthenticationPolicy();
                } else if (transportConnection.get() instanceof SipUserAgentRegistration) {
                    SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnection.get();
                    authenticationPolicy = route.getConfig().getClientAuthenticationPolicy();
                } else if (transportConnection.get() instanceof SipRoutesPlainRoute) {
                    SipRoutesPlainRoute route = (SipRoutesPlainRoute) transportConnection.get();
                    authenticationPolicy = route.getConfig().getClientAuthenticationPolicy();
                }
                // Two cases end here with success and no body: a handled route that has no policy,
                // and a route of any other kind.
                if (!authenticationPolicy.isPresent()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                // Serialised with SipDialogsClientAuthenticationPolicyRest, the converter
                // SetCredentials also uses for its answer.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        SipDialogsClientAuthenticationPolicyRest.toJson(authenticationPolicy.get()));
                setResult();
            }

        }

//--------------------------------------------------------------------------------------------------------------------//
// SET CREDENTIALS
//--------------------------------------------------------------------------------------------------------------------//

        private final class SetCredentialsRequestCoroutine extends RestRequestCoroutine {

            /**
             * Created on the first pass and kept, so a body arriving over several passes is
             * received by one coroutine instead of a new one each time.
             */
            private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            /**
             * The parsed body, taken once from the receive coroutine and reused on every later
             * pass.
             */
            private JsonObject intJsonObject;
            /**
             * Set on the first pass after the body has arrived and kept until releaseRequestImpl.
             * The acquire coroutine, getConfig and setConfig all go through its backend.
             */
            private BackendEntry<?> intBackendEntry;
            /**
             * Read once from the connection. The same token goes to the acquire coroutine and to
             * setConfig.
             */
            private ExclusiveAccessToken intToken;
            /**
             * Keeps later passes from creating a second acquire coroutine once access has been
             * obtained.
             */
            private boolean intExclusiveAccessAcquired;
            /**
             * Non-null only while acquisition is in progress. That is the window in which
             * cleanupSubCoroutinesOnHalt drives it.
             */
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intConfigExclusiveAccessCoroutine;

            SetCredentialsRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, PUT_SET_CREDENTIALS, fixUserManagement, PUT_PERMISSIONS, SET_CREDENTIALS_VERSION_MIN,
                        SET_CREDENTIALS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = PUT_SET_CREDENTIALS;

                if (intReceiveJsonObjectCoroutine == null) {
                    // The receive coroutine is bound to this task's signalable and alertable, to
                    // the connection and to intHalt. Creating it only when the field is null keeps
                    // one receive per request across passes.
                    intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), //
                            isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // process() returns false while the body is still arriving. The coroutine is then
                // called again and resumes here, which is why every step below is guarded by a
                // null or flag check and done only once.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    // The null check makes getResult run once, on the first pass after the receive
                    // completes.
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackendEntry == null) {
                    // The backend lookup waits until the whole body has arrived, so a request
                    // naming an unknown backend still uploads its body first. SetAssertedUri does
                    // these two steps in the opposite order.
                    intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                            trsOperation);
                }

                if (intToken == null) {
                    // Fetched before the acquire coroutine is built, because that coroutine needs
                    // the token as an argument.
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intConfigExclusiveAccessCoroutine == null) {
                        // The acquire coroutine needs intBackendEntry's backend, so the entry has
                        // to be set, which the step above ensures on the same pass.
                        intConfigExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance( //
                                isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackendEntry.backend(), intToken, intHalt);
                    }
                    if (!intConfigExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    // The return value is discarded. Reaching this line means process() reported
                    // completion on this pass.
                    intConfigExclusiveAccessCoroutine.getResult();
                    // Clearing the field stops cleanupSubCoroutinesOnHalt from driving a coroutine
                    // that has already finished.
                    intConfigExclusiveAccessCoroutine = null;

                }
                // This line is reached only after the acquire coroutine has returned its result,
                // so the flag stays false on every earlier call that returned early. Once it is
                // true, later passes skip the acquire block.
                intExclusiveAccessAcquired = true;
                // The configuration and its revision are read only after exclusive access is held.
                // The revision is passed back to setConfig, so a write made by someone else
                // between the read and the write is not silently overwritten.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackendEntry.backend()
                        .anynodeConfigWorkingCopyService().getConfig();
                // getValue0 is the configuration, which may be empty. The revision in getValue1
                // stays in configDataAndRevision until it is passed to setConfig.
                PbOptional<AnynodeConfigSystemData> configSystemData = configDataAndRevision.getValue0();
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The target is resolved only now, after the body and the access step. Any failure
                // to read the parameter therefore happens after both.
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        "transportConnection");
                PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = getTransportConnection(configSystemData.get().getData().getObjects(),
                        requestedNameString);
                // A load-balancing stack is reported like a missing connection: the request
                // completes as a success with no body rather than as an error.
                if (!transportConnection.isPresent() || transportConnection.get() instanceof SipLoadBalancingStack) {
                    String message = "Could not find transport connection \"" + requestedNameString + "\"";
                    isTrs.append(getClass(), trsMethod, message);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                // Guaranteed by the check above. It documents that the casts below rely on
                // presence.
                PbAsserts.assertPresent(transportConnection, "transportConnection");
                // No catch surrounds this parse, unlike in the asserted URI and address of record
                // setters. An exception from fromJson leaves processRequestImpl instead of
                // clearing the credentials.
                SipauthCredentials sipauthCredentialsFromJson = SipauthCredentialsRest.fromJson(intJsonObject);
                // A builder copy of the current object table. The branches below replace one route
                // in it, and the stored configuration stays as it was until setConfig.
                ConfigStatusObjectTable.Builder objectTableBuilder = configSystemData.get().getData().getObjects().newBuilder();
                if (transportConnection.get() instanceof StandardTransportConnection) {
                    StandardTransportConnection route = (StandardTransportConnection) transportConnection.get();
                    // An existing policy keeps its other settings, and a missing one starts from
                    // the default instance. The user reference is always cleared, so the
                    // credentials from the body are the only ones in effect.
                    SipDialogsClientAuthenticationPolicy authenticationPolicy = route.getConfig().getAuthenticationPolicy()
                            .orElse(SipDialogsClientAuthenticationPolicy.getDefaultInstance()).newBuilder()
                            .setSipauthCredentials(sipauthCredentialsFromJson).setUsrReference(PbOptional.empty()).build();
                    // Example: a standard route whose policy names stack S and carries a user
                    // reference ends up with stack S, the credentials from the body and no user
                    // reference. A route without a policy gets the default policy plus those
                    // credentials.
                    StandardTransportConnectionOptions config = route.getConfig().newBuilder().setAuthenticationPolicy(authenticationPolicy).build();
                    // The rebuilt route comes from route.newBuilder() and keeps the original
                    // record name. replaceIn therefore swaps it in place, and the read-back by
                    // getName after setConfig finds it.
                    route.newBuilder().setConfig(config).build().replaceIn(objectTableBuilder);
                } else if (transportConnection.get() instanceof SipUserAgentRegistration) {
                    SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnection.get();
                    SipDialogsClientAuthenticationPolicy authenticationPolicy = route.getConfig().getClientAuthenticationPolicy() //
                            .orElse(SipDialogsClientAuthenticationPolicy.getDefaultInstance()).newBuilder() //
                            .setSipauthCredentials(sipauthCredentialsFromJson).setUsrReference(PbOptional.empty()) //
                            .build();
                    // Same rebuild as for the standard connection, but a registration keeps the
                    // policy under setClientAuthenticationPolicy.
                    SipUserAgentRegistrationOptions config = route.getConfig().newBuilder() //
                            .setClientAuthenticationPolicy(authenticationPolicy).build();
                    route.newBuilder().setConfig(config).build().replaceIn(objectTableBuilder);
                } else if (transportConnection.get() instanceof SipRoutesPlainRoute) {
                    SipRoutesPlainRoute route = (SipRoutesPlainRoute) transportConnection.get();
                    SipDialogsClientAuthenticationPolicy authenticationPolicy = route.getConfig().getClientAuthenticationPolicy() //
                            .orElse(SipDialogsClientAuthenticationPolicy.getDefaultInstance()).newBuilder() //
                            .setSipauthCredentials(sipauthCredentialsFromJson).setUsrReference(PbOptional.empty()) //
                            .build();
                    // Same rebuild again for a plain route, also under
                    // setClientAuthenticationPolicy.
                    SipRoutesPlainOptions config = route.getConfig().newBuilder() //
                            .setClientAuthenticationPolicy(authenticationPolicy).build();
                    route.newBuilder().setConfig(config).build().replaceIn(objectTableBuilder);
                } else {
                    // Reached for a route kind that is neither a load-balancing stack, since those
                    // were answered above, nor one of the three handled kinds. This exit is a
                    // server error, not the success without body used for a missing route.
                    String reason = "Could not set credentials.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Only the objects table is replaced. All other configuration data is carried over
                // unchanged from the read.
                ConfigStatusConfiguration newConfig = configSystemData.get().getData().newBuilder()//
                        .setObjects(objectTableBuilder.build()).build();

                // Overwrite.nothing together with the revision read above makes the write
                // conditional on the working copy being unchanged since that read.
                AnynodeConfigSystemData setConfigData = intBackendEntry.backend().anynodeConfigWorkingCopyService().setConfig(//
                        intToken, //
                        PbOptional.of(configSystemData.get().getSystemIdentifier()), //
                        newConfig, //
                        Overwrite.nothing(), //
                        PbOptional.of(configDataAndRevision.getValue1()));
                // The response is built from the configuration returned by setConfig, not from the
                // locally built one, so it shows what the backend actually stored.
                PbOptional<ConfigStatusObjectRecord<?, ?>> transportConnectionObject = setConfigData.getData().getObjects()
                        .getObject(transportConnection.get().getName());
                // An empty result after setConfig returned means the stored table holds no object
                // under the route's record name. This is answered as a server error.
                if (!transportConnectionObject.isPresent()) {
                    String reason = "Could not find modified transport connection.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // If the stored object is of none of the three kinds, the policy stays empty and
                // the answer carries the default JsonObject.
                PbOptional<SipDialogsClientAuthenticationPolicy> modifiedAuthenticationPolicy = PbOptional.empty();
                if (transportConnectionObject.get() instanceof StandardTransportConnection) {
                    StandardTransportConnection route = (StandardTransportConnection) transportConnectionObject.get();
                    modifiedAuthenticationPolicy = route.getConfig().getAuthenticationPolicy();
                } else if (transportConnectionObject.get() instanceof SipUserAgentRegistration) {
                    SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnectionObject.get();
                    modifiedAuthenticationPolicy = route.getConfig().getClientAuthenticationPolicy();
                } else if (transportConnectionObject.get() instanceof SipRoutesPlainRoute) {
                    SipRoutesPlainRoute route = (SipRoutesPlainRoute) transportConnectionObject.get();
                    modifiedAuthenticationPolicy = route.getConfig().getClientAuthenticationPolicy();
                }
                JsonElement result;
                // A route whose stored policy is absent yields an empty JSON object instead of no
                // body, unlike the GET endpoint, which sends no body.
                if (modifiedAuthenticationPolicy.isPresent()) {
                    result = SipDialogsClientAuthenticationPolicyRest.toJson(modifiedAuthenticationPolicy.get());
                } else {
                    result = JsonObject.getDefaultInstance();
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
                setResult();
            }

            /**
             * Only the backend entry is owned here. The token and the sub coroutines are not
             * released in this method.
             */
            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackendEntry);
                return super.releaseRequestImpl();
            }

            /**
             * Each unfinished sub coroutine is processed once more on halt, so that it can observe
             * intHalt and wind down before the request is released.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intReceiveJsonObjectCoroutine != null) {
                    intReceiveJsonObjectCoroutine.process();
                }
                if (intConfigExclusiveAccessCoroutine != null) {
                    intConfigExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }

        }

//--------------------------------------------------------------------------------------------------------------------//
// GET ASSERTED URI
//--------------------------------------------------------------------------------------------------------------------//

        private final class GetAssertedUriRequestCoroutine extends RestRequestCoroutine {

            GetAssertedUriRequestCoroutine(WebServerConnection connection) {
                // Read permissions and the asserted URI path as operation name.
                super(connection, isTrs, GET_ASSERTED_URI, fixUserManagement, GET_PERMISSIONS, GET_ASSERTED_URI_VERSION_MIN,
                        GET_ASSERTED_URI_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET_ASSERTED_URI;
                // Same read-only pattern as GetCredentials: one backend entry, released right
                // after getConfig, and no exclusive access.
                BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                        trsOperation);
                PbOptional<AnynodeConfigSystemData> configSystemData;
                try {
                    configSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0();
                } finally {
                    References.cleanup(backendEntry);
                }
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        "transportConnection");
                PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = getTransportConnection(configSystemData.get().getData().getObjects(),
                        requestedNameString);
                if (!transportConnection.isPresent()) {
                    String message = "Could not find transport connection \"" + requestedNameString + "\"";
                    isTrs.append(getClass(), trsMethod, message);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    // Unlike the other read endpoints' not-found exits, this one passes its
                    // message to the exception. The client still gets a success without body.
                    throw RestRequestCompletedException.newInstance(message);
                }
                // Other route kinds keep the empty default and get a success with no body.
                PbOptional<SipbnAddress> assertedUri = PbOptional.empty();
                if (transportConnection.get() instanceof StandardTransportConnection) {
                    StandardTransportConnection route = (StandardTransportConnection) transportConnection.get();
                    // All three handled kinds keep the asserted address under getAssertedAddress,
                    // so the branches differ only in the cast.
                    assertedUri = route.getConfig().getAssertedAddress();
                } else if (transportConnection.get() instanceof SipUserAgentRegistration) {
                    SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnection.get();
                    assertedUri = route.getConfig().getAssertedAddress();
                } else if (transportConnection.get() instanceof SipRoutesPlainRoute) {
                    SipRoutesPlainRoute route = (SipRoutesPlainRoute) transportConnection.get();
                    assertedUri = route.getConfig().getAssertedAddress();
                }
                // An absent address, whether none is stored or the route is of another kind, is
                // answered as a success with no body.
                if (!assertedUri.isPresent()) {
                    String message = "No asserted URI.";
                    isTrs.append(getClass(), trsMethod, message);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance(message);
                }
                // Serialised with SipbnAddressRest, the same converter the asserted URI setter
                // uses to parse its body.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        SipbnAddressRest.toJson(assertedUri.get()));
                setResult();
            }
        }

//--------------------------------------------------------------------------------------------------------------------//
// SET ASSERTED URI
//--------------------------------------------------------------------------------------------------------------------//

        private final class SetAssertedUriRequestCoroutine extends RestRequestCoroutine {

            /**
             * Receive coroutine for the body, created on the first pass after the backend entry.
             */
            private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            /**
             * Taken first, even before the body, and released in releaseRequestImpl.
             */
            private BackendEntry<?> intBackendEntry;
            /**
             * Read once from the connection and shared by the acquire coroutine and setConfig.
             */
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            /**
             * Non-null only while acquisition is in progress, so cleanupSubCoroutinesOnHalt drives
             * it only in that window.
             */
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intConfigExclusiveAccessCoroutine;

            SetAssertedUriRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, PUT_SET_ASSERTED_URI, fixUserManagement, PUT_PERMISSIONS, SET_ASSERTED_URI_VERSION_MIN,
                        SET_ASSERTED_URI_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = PUT_SET_ASSERTED_URI;

                // Unlike the other setters, this one gets the backend entry before receiving the
                // body. The entry is then held for as long as the upload takes.
                if (intBackendEntry == null) {
                    intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                            trsOperation);
                }
                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), //
                            isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // While the body is incomplete this returns with intBackendEntry already set. The
                // next pass skips the lookup because the field is no longer null.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intToken == null) {
                    // Fetched before the acquire coroutine is built, because it is one of that
                    // coroutine's arguments.
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                if (!intExclusiveAccessAcquired) {
                    if (intConfigExclusiveAccessCoroutine == null) {
                        intConfigExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance( //
                                isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackendEntry.backend(), intToken, intHalt);
                    }
                    // Returning here keeps the flag false, so the next pass resumes the same
                    // acquire coroutine.
                    if (!intConfigExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intConfigExclusiveAccessCoroutine.getResult();
                    intConfigExclusiveAccessCoroutine = null;

                }
                // From this point on, every pass goes straight to reading the configuration.
                intExclusiveAccessAcquired = true;
                // Configuration and revision are read after access is held. The revision is handed
                // back to setConfig below.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> localConfigAndRevision = intBackendEntry.backend()
                        .anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configSystemData = localConfigAndRevision.getValue0();
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        "transportConnection");
                PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = getTransportConnection(configSystemData.get().getData().getObjects(),
                        requestedNameString);
                // Same filter as SetCredentials: a missing route or a load-balancing stack ends
                // with success and no body before the body is interpreted.
                if (!transportConnection.isPresent() || transportConnection.get() instanceof SipLoadBalancingStack) {
                    String message = "Could not find transport connection \"" + requestedNameString + "\"";
                    isTrs.append(getClass(), trsMethod, message);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }

                // A body that cannot be restored as an address is not an error: it clears the
                // asserted address on the route.
                PbOptional<SipbnAddress> assertedUri;
                try {
                    assertedUri = PbOptional.of(SipbnAddressRest.fromJson(intJsonObject));
                } catch (PbRestorationException e) {
                    // Example: a body with no restorable address yields an empty optional, and
                    // setAssertedAddress(empty) then removes the address stored on the route.
                    assertedUri = PbOptional.empty();
                }
                // Edits go into a builder copy, and the read configuration stays unchanged until
                // setConfig.
                ConfigStatusObjectTable.Builder objectTableBuilder = configSystemData.get().getData().getObjects().newBuilder();
                if (transportConnection.get() instanceof StandardTransportConnection) {
                    StandardTransportConnection route = (StandardTransportConnection) transportConnection.get();
                    // setAssertedAddress takes the optional as it is: a present value replaces the
                    // stored address, and an empty one clears it.
                    StandardTransportConnectionOptions config = route.getConfig().newBuilder().setAssertedAddress(assertedUri).build();
                    route.newBuilder().setConfig(config).build().replaceIn(objectTableBuilder);
                } else if (transportConnection.get() instanceof SipUserAgentRegistration) {
                    SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnection.get();
                    SipUserAgentRegistrationOptions config = route.getConfig().newBuilder().setAssertedAddress(assertedUri).build();
                    route.newBuilder().setConfig(config).build().replaceIn(objectTableBuilder);
                } else if (transportConnection.get() instanceof SipRoutesPlainRoute) {
                    SipRoutesPlainRoute route = (SipRoutesPlainRoute) transportConnection.get();
                    SipRoutesPlainOptions config = route.getConfig().newBuilder().setAssertedAddress(assertedUri).build();
                    route.newBuilder().setConfig(config).build().replaceIn(objectTableBuilder);
                }
                ConfigStatusConfiguration newConfig = configSystemData.get().getData().newBuilder() //
                        .setObjects(objectTableBuilder.build()).build();

                // Same conditional write as the other setters: Overwrite.nothing together with the
                // revision read after acquisition.
                AnynodeConfigSystemData setConfigData = intBackendEntry.backend().anynodeConfigWorkingCopyService().setConfig(//
                        intToken, //
                        PbOptional.of(configSystemData.get().getSystemIdentifier()), //
                        newConfig, //
                        Overwrite.nothing(), //
                        PbOptional.of(localConfigAndRevision.getValue1()));
                // Looked up by the original record name, which the rebuilt route kept.
                PbOptional<ConfigStatusObjectRecord<?, ?>> transportConnectionObject = setConfigData.getData().getObjects()
                        .getObject(transportConnection.get().getName());
                if (!transportConnectionObject.isPresent()) {
                    String reason = "Could not find modified transport connection.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The answer is taken from the stored route, so it shows what the backend kept,
                // not what was sent.
                PbOptional<SipbnAddress> modifiedAssertedUri = PbOptional.empty();
                if (transportConnectionObject.get() instanceof StandardTransportConnection) {
                    StandardTransportConnection route = (StandardTransportConnection) transportConnectionObject.get();
                    modifiedAssertedUri = route.getConfig().getAssertedAddress();
                } else if (transportConnectionObject.get() instanceof SipUserAgentRegistration) {
                    SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnectionObject.get();
                    modifiedAssertedUri = route.getConfig().getAssertedAddress();
                } else if (transportConnectionObject.get() instanceof SipRoutesPlainRoute) {
                    SipRoutesPlainRoute route = (SipRoutesPlainRoute) transportConnectionObject.get();
                    modifiedAssertedUri = route.getConfig().getAssertedAddress();
                }
                JsonElement result;
                // The default JsonObject marks a route whose stored asserted address is empty, for
                // example after a clearing request.
                if (modifiedAssertedUri.isPresent()) {
                    result = SipbnAddressRest.toJson(modifiedAssertedUri.get());
                } else {
                    result = JsonObject.getDefaultInstance();
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The entry may be set even when the request ends before the body is complete,
                // since it is taken first. The nullable cleanup covers the case where it was never
                // set.
                References.cleanupNullable(intBackendEntry);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intReceiveJsonObjectCoroutine != null) {
                    intReceiveJsonObjectCoroutine.process();
                }
                if (intConfigExclusiveAccessCoroutine != null) {
                    intConfigExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }

        }

//--------------------------------------------------------------------------------------------------------------------//
// GET ADDRESS OF RECORD
//--------------------------------------------------------------------------------------------------------------------//

        private final class GetAddressOfRecordRequestCoroutine extends RestRequestCoroutine {

            GetAddressOfRecordRequestCoroutine(WebServerConnection connection) {
                // Read permissions and the address of record path as operation name.
                super(connection, isTrs, GET_ADDRESS_OF_RECORD, fixUserManagement, GET_PERMISSIONS, GET_ADDRESS_OF_RECORD_VERSION_MIN,
                        GET_ADDRESS_OF_RECORD_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET_ADDRESS_OF_RECORD;
                // Same read-only pattern: one entry, released right after getConfig.
                BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                        trsOperation);
                PbOptional<AnynodeConfigSystemData> configSystemData;
                try {
                    configSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0();
                } finally {
                    References.cleanup(backendEntry);
                }
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        "transportConnection");
                // The "transportConnection" parameter is resolved by record name or comment.
                PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = getTransportConnection(configSystemData.get().getData().getObjects(),
                        requestedNameString);
                if (!transportConnection.isPresent()) {
                    String message = "Could not find transport connection \"" + requestedNameString + "\"";
                    isTrs.append(getClass(), "handleGetAddressOfRecordRequest", message);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance(message);
                }
                // Only standard connections and registrar routes have an address of record. For a
                // standard connection it is rebuilt from the registration IRI.
                PbOptional<SipbnAddress> addressOfRecord = PbOptional.empty();
                if (transportConnection.get() instanceof StandardTransportConnection) {
                    StandardTransportConnection route = (StandardTransportConnection) transportConnection.get();
                    // A standard connection stores only a registration IRI. Wrapping it with
                    // SipbnAddress.newInstance gives both handled kinds the same JSON shape in the
                    // answer.
                    PbOptional<SipsnIri> sipsnIri = route.getConfig().getRegistrationAorIri();
                    if (sipsnIri.isPresent()) {
                        addressOfRecord = PbOptional.of(SipbnAddress.newInstance(sipsnIri.get()));
                    }
                } else if (transportConnection.get() instanceof SipUserAgentRegistration) {
                    SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnection.get();
                    // A registration stores a full address, which is returned as it is.
                    addressOfRecord = route.getConfig().getAddressOfRecordAddress();
                }
                // Plain routes and other kinds never set addressOfRecord, so they end here with
                // success and no body, as do handled routes without a stored value.
                if (!addressOfRecord.isPresent()) {
                    String message = "No address of record.";
                    isTrs.append(getClass(), "handleGetAddressOfRecordRequest", message);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        SipbnAddressRest.toJson(addressOfRecord.get()));
                setResult();
            }
        }

//--------------------------------------------------------------------------------------------------------------------//
// SET ADDRESS OF RECORD
//--------------------------------------------------------------------------------------------------------------------//

        private final class SetAddressOfRecordRequestCoroutine extends RestRequestCoroutine {

            private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            private BackendEntry<?> intBackendEntry;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            /**
             * Used exactly like the acquire fields of the other setters, under a different name.
             */
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            SetAddressOfRecordRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, PUT_SET_ADDRESS_OF_RECORD, fixUserManagement, PUT_PERMISSIONS, SET_ADDRESS_OF_RECORD_VERSION_MIN,
                        SET_ADDRESS_OF_RECORD_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = PUT_SET_ADDRESS_OF_RECORD;
                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), //
                            isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);

                }
                // Returning here leaves all later fields unset, so every step below waits for the
                // complete body.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                // As in SetCredentials, the backend entry is taken only after the body has
                // arrived.
                if (intBackendEntry == null) {
                    intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                            trsOperation);
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                // The flag skips this block on any pass after access has been acquired.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackendEntry.backend(), intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;

                }
                intExclusiveAccessAcquired = true;
                // Configuration and revision are read only once access is held.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> localConfigAndRevision = intBackendEntry.backend()
                        .anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configSystemData = localConfigAndRevision.getValue0();
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The name is read after the lock, so a request without it still goes through
                // receive and acquisition first.
                String transportConnectionRequestString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        "transportConnection");
                PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = getTransportConnection(configSystemData.get().getData().getObjects(),
                        transportConnectionRequestString);
                // A missing connection here is a client error, unlike the GET endpoints and the
                // other setters, which complete with success and no body.
                if (!transportConnection.isPresent()) {
                    String message = "Could not find transport connection \"" + transportConnectionRequestString + "\"";
                    isTrs.append(getClass(), trsMethod, message);
                    // completeWithClientError with the message. RemoveTransportConnectionCoroutine
                    // answers a missing route the same way.
                    RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }
                PbOptional<SipbnAddress> addressOfRecord;
                try {
                    // An unparseable body clears the address of record, the same way the asserted
                    // URI setter clears its address.
                    addressOfRecord = PbOptional.of(SipbnAddressRest.fromJson(intJsonObject));
                } catch (PbRestorationException e) {
                    // Example: a body that is not an address leaves addressOfRecord empty. For a
                    // registration this clears the stored address of record, and for a standard
                    // route with registration enabled it clears the IRI.
                    addressOfRecord = PbOptional.empty();

                }
                ConfigStatusObjectTable.Builder objectTableBuilder = configSystemData.get().getData().getObjects().newBuilder();
                if (transportConnection.get() instanceof StandardTransportConnection) {
                    StandardTransportConnection route = (StandardTransportConnection) transportConnection.get();
                    // Without registration enabled, the request ends successfully with no body and
                    // nothing is written, even when the body holds a valid address.
                    if (!route.getConfig().isRegistration()) {
                        String message = "Registration is not activated on this transport connection, therefore the Address-Of-Record will not be set.";
                        isTrs.append(getClass(), "run", message);
                        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                        throw RestRequestCompletedException.newInstance(message);
                    }
                    // An empty address maps to an empty IRI, which removes the stored address of
                    // record.
                    PbOptional<SipsnIri> registrationAorIri = PbOptional.empty();
                    if (addressOfRecord.isPresent()) {
                        // Only the IRI of the parsed address is written for a standard connection.
                        // Any other part of the address is not stored, so the answer, rebuilt from
                        // the IRI, can differ from the body.
                        registrationAorIri = PbOptional.of(addressOfRecord.get().getIri());
                    }
                    StandardTransportConnectionOptions config = route.getConfig()//
                            .newBuilder().setRegistrationAorIri(registrationAorIri).build();
                    route.newBuilder().setConfig(config).build().replaceIn(objectTableBuilder);
                } else if (transportConnection.get() instanceof SipUserAgentRegistration) {
                    SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnection.get();
                    // A registration stores the whole optional address, and an empty one clears
                    // it.
                    SipUserAgentRegistrationOptions config = route.getConfig()//
                            .newBuilder().setAddressOfRecordAddress(addressOfRecord).build();
                    route.newBuilder().setConfig(config).build().replaceIn(objectTableBuilder);
                }
                // The new configuration is built inline rather than in a local, but the write is
                // the same conditional setConfig as in the other setters.
                AnynodeConfigSystemData setSystemData = intBackendEntry.backend().anynodeConfigWorkingCopyService().setConfig( //
                        intToken, //
                        PbOptional.of(configSystemData.get().getSystemIdentifier()), //
                        configSystemData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build(), //
                        Overwrite.nothing(), //
                        PbOptional.of(localConfigAndRevision.getValue1()));
                PbOptional<ConfigStatusObjectRecord<?, ?>> transportConnectionObject = setSystemData.getData().getObjects()
                        .getObject(transportConnection.get().getName());
                // The stored table is searched by the route's unchanged record name.
                if (!transportConnectionObject.isPresent()) {
                    String reason = "Could not find modified transport connection.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                PbOptional<SipbnAddress> modifiedAddressOfRecord = PbOptional.empty();
                // A standard connection stores only an IRI, so it is wrapped into an address again
                // for the response, matching what the GET endpoint returns.
                if (transportConnectionObject.get() instanceof StandardTransportConnection) {
                    StandardTransportConnection route = (StandardTransportConnection) transportConnectionObject.get();
                    PbOptional<SipsnIri> registrationAorIri = route.getConfig().getRegistrationAorIri();
                    if (registrationAorIri.isPresent()) {
                        SipbnAddress address = SipbnAddress.newInstance(registrationAorIri.get());
                        modifiedAddressOfRecord = PbOptional.of(address);
                    }
                } else if (transportConnectionObject.get() instanceof SipUserAgentRegistration) {
                    SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnectionObject.get();
                    modifiedAddressOfRecord = route.getConfig().getAddressOfRecordAddress();
                }
                JsonElement result;
                // The default JsonObject marks a stored address of record that is empty after the
                // write.
                if (modifiedAddressOfRecord.isPresent()) {
                    result = SipbnAddressRest.toJson(modifiedAddressOfRecord.get());
                } else {
                    result = JsonObject.getDefaultInstance();
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackendEntry);
                return super.releaseRequestImpl();
            }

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

//--------------------------------------------------------------------------------------------------------------------//
// ADD PLAIN
//--------------------------------------------------------------------------------------------------------------------//

        private final class AddPlainRequestCoroutine extends RestRequestCoroutine {

            /**
             * State kept across re-entries of processRequestImpl while the body is received and
             * exclusive access is acquired.
             */
            private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            /**
             * Unlike the setters, the add coroutines keep the backend itself instead of the entry.
             * releaseRequestImpl releases it.
             */
            private Backend<?, ?> intBackend;
            /**
             * Read once from the connection and shared by the acquire coroutine and setConfig.
             */
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            /**
             * Non-null only while acquisition is in progress.
             */
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            AddPlainRequestCoroutine(WebServerConnection connection) {
                // Uses POST_PERMISSIONS even when the request arrives as PUT.
                super(connection, isTrs, POST_ADD_PLAIN, fixUserManagement, POST_PERMISSIONS, ADD_PLAIN_VERSION_MIN, ADD_PLAIN_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = POST_ADD_PLAIN;

                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), //
                            isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // Every later step waits for the complete body.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackend == null) {
                    // The backend lookup happens after the body has arrived, as in the other add
                    // coroutines.
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                            trsOperation);
                    try {
                        // Only the backend is kept. The entry is released right away, and the
                        // backend reference stays owned by this coroutine until
                        // releaseRequestImpl.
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
                        // The acquire coroutine is handed intBackend directly, not an entry's
                        // backend.
                        intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // The read happens after access is held, and the revision goes to setConfig
                // unchanged.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> localConfigAndRevision = intBackend //
                        .anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configSystemData = localConfigAndRevision.getValue0();
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // displayName becomes the comment of the new route and of any stack created below.
                // getTransportConnection can later match that comment when a client addresses the
                // route by name.
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "displayName");

                // Parsing happens only after the lock is held. A parse exception therefore ends
                // the request after the lock has been acquired.
                SipRoutesPlainOptions transportConnectionOptions = SipRoutesPlainOptionsRest.fromJson(intJsonObject);

                // Add authentication stack if absent.
                ConfigStatusObjectTable.Builder localObjectsBuilder = configSystemData.get().getData().getObjects().newBuilder();
                // A body without a client policy creates no stack and stores its options as
                // parsed.
                if (transportConnectionOptions.getClientAuthenticationPolicy().isPresent()) {
                    SipDialogsClientAuthenticationPolicy authPolicy = transportConnectionOptions.getClientAuthenticationPolicy().get();
                    // A new stack is created only when the name given in the body does not refer
                    // to an existing stack. The policy is then pointed at the new stack, so a
                    // dangling stack name from the client is replaced.
                    if (!localObjectsBuilder.sipAuthenticationStacks().contains(authPolicy.getSipAuthenticationStackName())) {
                        // createGraph builds the stack inside the same table builder, commented
                        // with the display name, so stack and route are written by one setConfig.
                        SipAuthenticationStack authStack = localObjectsBuilder.sipAuthenticationStacks().createGraph( //
                                ObjectGraphOptions.Builder.newInstance() //
                                        .setComment(requestedNameString) //
                                        .build());
                        // Example: a policy naming stack X, while the table has no X, is rewritten
                        // to name the new stack. A policy naming an existing stack Y keeps Y, and
                        // no stack is created.
                        authPolicy = authPolicy.newBuilder().setSipAuthenticationStackName(authStack.getName()).build();
                        transportConnectionOptions = transportConnectionOptions.newBuilder().setClientAuthenticationPolicy(authPolicy).build();
                    }
                }

                // Add new transport connection.
                SipRoutesPlainRoute newTransportConnection = SipRoutesPlainRoute.Builder //
                        .newInstance(CsObjectRecordName.newUuidInstance()) //
                        .setComment(requestedNameString) //
                        .setConfig(transportConnectionOptions) //
                        .build();
                // Nothing here checks whether another route already has this comment. For
                // duplicate comments, getTransportConnection returns the first match in iteration
                // order.
                localObjectsBuilder.sipRoutesPlainRoutes().add(newTransportConnection);

                ConfigStatusConfiguration newConfig = configSystemData.get().getData().newBuilder()//
                        .setObjects(localObjectsBuilder.build()).build();

                // Route and any new stack go into one conditional write, checked against the
                // revision read after acquisition.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(//
                        intToken, //
                        PbOptional.of(configSystemData.get().getSystemIdentifier()), //
                        newConfig, //
                        Overwrite.nothing(), //
                        PbOptional.of(localConfigAndRevision.getValue1()));
                // Read back by the generated name, so a missing result means the backend did not
                // keep the new object.
                PbOptional<SipRoutesPlainRoute> transportConnection = setConfigData.getData()//
                        .getObjects().sipRoutesPlainRoutes().get(newTransportConnection.getName());
                // The stored table is searched by the generated record name in the plain routes
                // group.
                if (!transportConnection.isPresent()) {
                    String reason = "Could not find newly created transport connection.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Answered with the same converter the GET endpoint uses, so the answer has the
                // shape of a get for the new route.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        SipRoutesRouteRest.toJson(transportConnection.get()));
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // intBackend is null when the request ended before the backend was fetched, so the
                // nullable cleanup is used.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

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

//--------------------------------------------------------------------------------------------------------------------//
// ADD SIP REGISTRAR
//--------------------------------------------------------------------------------------------------------------------//

        private final class AddSipRegistrarRequestCoroutine extends RestRequestCoroutine {

            private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            AddSipRegistrarRequestCoroutine(WebServerConnection connection) {
                // Uses POST_PERMISSIONS and the registrar path as operation name.
                super(connection, isTrs, POST_ADD_SIP_REGISTRAR, fixUserManagement, POST_PERMISSIONS, ADD_SIP_REGISTRAR_VERSION_MIN,
                        ADD_SIP_REGISTRAR_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = POST_ADD_SIP_REGISTRAR;

                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), //
                            isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // Every later step waits for the complete body.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                            trsOperation);
                    try {
                        // As in the other add coroutines, the entry is released at once and only
                        // its backend is kept.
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
                        intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    // Returning keeps the flag false so the same acquire coroutine is resumed next
                    // pass.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // Read only after access is held.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> localConfigAndRevision = intBackend //
                        .anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configSystemData = localConfigAndRevision.getValue0();
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The display name is a request parameter, separate from the body that holds the
                // options.
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "displayName");
                // The registration options come from the whole body, and any exception from
                // fromJson ends the request after access was acquired.
                SipUserAgentRegistrationOptions transportConnectionOptions = SipUserAgentRegistrationOptionsRest.fromJson(intJsonObject);

                // Add authentication stack if absent.
                ConfigStatusObjectTable.Builder localObjectsBuilder = configSystemData.get().getData().getObjects().newBuilder();
                if (transportConnectionOptions.getClientAuthenticationPolicy().isPresent()) {
                    SipDialogsClientAuthenticationPolicy authPolicy = transportConnectionOptions.getClientAuthenticationPolicy().get();
                    // Same stack rule as the plain route add: a named stack missing from the table
                    // is replaced by a new one. The standard add instead creates one only when the
                    // policy names no stack.
                    if (!localObjectsBuilder.sipAuthenticationStacks().contains(authPolicy.getSipAuthenticationStackName())) {
                        SipAuthenticationStack authStack = localObjectsBuilder.sipAuthenticationStacks().createGraph( //
                                ObjectGraphOptions.Builder.newInstance() //
                                        .setComment(requestedNameString) //
                                        .build());
                        authPolicy = authPolicy.newBuilder().setSipAuthenticationStackName(authStack.getName()).build();
                        transportConnectionOptions = transportConnectionOptions.newBuilder().setClientAuthenticationPolicy(authPolicy).build();
                    }
                }

                // Add new transport connection.
                SipUserAgentRegistration newTransportConnection = SipUserAgentRegistration.Builder //
                        .newInstance(CsObjectRecordName.newUuidInstance()) //
                        .setComment(requestedNameString)//
                        .setConfig(transportConnectionOptions) //
                        .build();
                // Added to the registrations group, where the read-back below looks for it.
                localObjectsBuilder.sipUserAgentRegistrations().add(newTransportConnection);

                // Put new objects into config and apply.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(//
                        intToken, //
                        PbOptional.of(configSystemData.get().getSystemIdentifier()), //
                        configSystemData.get().getData().newBuilder()//
                                .setObjects(localObjectsBuilder.build()).build(), //
                        Overwrite.nothing(), //
                        PbOptional.of(localConfigAndRevision.getValue1()));
                // Looked up by the generated record name in the registrations group of the stored
                // table.
                PbOptional<SipUserAgentRegistration> transportConnection = setConfigData.getData().getObjects() //
                        .sipUserAgentRegistrations().get(newTransportConnection.getName());
                if (!transportConnection.isPresent()) {
                    String reason = "Could not find newly created transport connection.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Answered with SipRoutesRouteRest, the same converter the GET endpoint uses.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        SipRoutesRouteRest.toJson(transportConnection.get()));
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend kept in intBackend, if it was fetched.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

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

//--------------------------------------------------------------------------------------------------------------------//
// ADD SIP LOAD BALANCING
//--------------------------------------------------------------------------------------------------------------------//

        private final class AddSipLoadBalancingRequestCoroutine extends RestRequestCoroutine {

            private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            AddSipLoadBalancingRequestCoroutine(WebServerConnection connection) {
                // Uses POST_PERMISSIONS and the load-balancing path as operation name.
                super(connection, isTrs, POST_ADD_SIP_LOAD_BALANCING, fixUserManagement, POST_PERMISSIONS, ADD_SIP_LOAD_BALANCING_VERSION_MIN,
                        ADD_SIP_LOAD_BALANCING_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = POST_ADD_SIP_LOAD_BALANCING;

                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), //
                            isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // Every later step waits for the complete body.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                            trsOperation);
                    try {
                        // Only the backend is kept. The entry is released at once.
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
                        intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    // Returning keeps the flag false, so the same acquire coroutine is resumed
                    // next pass.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // Read only after access is held.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> localConfigAndRevision = intBackend //
                        .anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configSystemData = localConfigAndRevision.getValue0();
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "displayName");
                // Load balancers get no authentication stack handling. The options from the body
                // are stored as they are.
                SipLoadBalancingOptions transportConnectionOptions = SipLoadBalancingOptionsRest.fromJson(intJsonObject);

                // The builder gains only the new stack. No other object is added or changed.
                ConfigStatusObjectTable.Builder localObjectsBuilder = configSystemData.get().getData().getObjects().newBuilder();

                // Add new transport connection.
                SipLoadBalancingStack newTransportConnection = SipLoadBalancingStack.Builder //
                        .newInstance(CsObjectRecordName.newUuidInstance()) //
                        .setComment(requestedNameString) //
                        .setConfig(transportConnectionOptions) //
                        .build();
                // A stack added here is later refused by the credentials and asserted URI setters,
                // which treat load-balancing stacks like missing routes.
                localObjectsBuilder.sipLoadBalancingStacks().add(newTransportConnection);

                ConfigStatusConfiguration newConfig = configSystemData.get().getData().newBuilder()//
                        .setObjects(localObjectsBuilder.build()) //
                        .build();

                // Conditional on the revision read after acquisition, like every other write in
                // this class.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(//
                        intToken, //
                        PbOptional.of(configSystemData.get().getSystemIdentifier()), //
                        newConfig, //
                        Overwrite.nothing(), //
                        PbOptional.of(localConfigAndRevision.getValue1()));

                // Looked up by the generated record name in the load-balancing stacks group.
                PbOptional<SipLoadBalancingStack> transportConnection = setConfigData.getData() //
                        .getObjects().sipLoadBalancingStacks().get(newTransportConnection.getName());
                if (!transportConnection.isPresent()) {
                    String reason = "Could not find newly created transport connection.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Answered with SipRoutesRouteRest, the same converter the GET endpoint uses.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        SipRoutesRouteRest.toJson(transportConnection.get()));
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend kept in intBackend, if it was fetched.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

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

//--------------------------------------------------------------------------------------------------------------------//
// ADD SRV LOAD BALANCER
//--------------------------------------------------------------------------------------------------------------------//

        private final class AddSrvLoadBalancerRequestCoroutine extends RestRequestCoroutine {

            private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            AddSrvLoadBalancerRequestCoroutine(WebServerConnection connection) {
                // Uses POST_PERMISSIONS and the SRV load balancer path as operation name.
                super(connection, isTrs, POST_ADD_SRV_LOAD_BALANCER, fixUserManagement, POST_PERMISSIONS, ADD_SRV_LOAD_BALANCER_VERSION_MIN,
                        ADD_SRV_LOAD_BALANCER_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = POST_ADD_SRV_LOAD_BALANCER;

                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), //
                            isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // Every later step waits for the complete body.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                            trsOperation);
                    try {
                        // Only the backend is kept. The entry is released at once.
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
                        intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    // Returning keeps the flag false, so the same acquire coroutine is resumed
                    // next pass.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // Read only after access is held.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> localConfigAndRevision = intBackend //
                        .anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configSystemData = localConfigAndRevision.getValue0();
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "displayName");
                // Stored as parsed, with no authentication stack handling.
                SrvLoadBalancerOptions transportConnectionOptions = SrvLoadBalancerOptionsRest.fromJson(intJsonObject);

                // The builder gains only the new load balancer.
                ConfigStatusObjectTable.Builder localObjectsBuilder = configSystemData.get().getData().getObjects().newBuilder();

                // Add new transport connection.
                SrvLoadBalancer newTransportConnection = SrvLoadBalancer.Builder //
                        .newInstance(CsObjectRecordName.newUuidInstance()) //
                        .setComment(requestedNameString) //
                        .setConfig(transportConnectionOptions) //
                        .build();
                // Added to the srvLoadBalancers group, which the read-back below searches.
                localObjectsBuilder.srvLoadBalancers().add(newTransportConnection);

                ConfigStatusConfiguration newConfig = configSystemData.get().getData().newBuilder()//
                        .setObjects(localObjectsBuilder.build()) //
                        .build();

                // Conditional on the revision read after acquisition.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(//
                        intToken, //
                        PbOptional.of(configSystemData.get().getSystemIdentifier()), //
                        newConfig, //
                        Overwrite.nothing(), //
                        PbOptional.of(localConfigAndRevision.getValue1()));
                // Looked up by the generated record name.
                PbOptional<SrvLoadBalancer> transportConnection = setConfigData.getData() //
                        .getObjects().srvLoadBalancers().get(newTransportConnection.getName());
                if (!transportConnection.isPresent()) {
                    String reason = "Could not find newly created transport connection.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Answered with SipRoutesRouteRest like every add endpoint.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        SipRoutesRouteRest.toJson(transportConnection.get()));
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend kept in intBackend, if it was fetched.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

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

//--------------------------------------------------------------------------------------------------------------------//
// ADD STANDARD
//--------------------------------------------------------------------------------------------------------------------//

        private final class AddStandardRequestCoroutine extends RestRequestCoroutine {

            private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            AddStandardRequestCoroutine(WebServerConnection connection) {
                // Uses POST_PERMISSIONS and the standard add path as operation name.
                super(connection, isTrs, POST_ADD_STANDARD, fixUserManagement, POST_PERMISSIONS, ADD_STANDARD_VERSION_MIN, ADD_STANDARD_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = POST_ADD_STANDARD;

                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), //
                            isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // Every later step waits for the complete body.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                            trsOperation);
                    try {
                        // Only the backend is kept. The entry is released at once.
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
                        intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    // Returning keeps the flag false, so the same acquire coroutine is resumed
                    // next pass.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // Read only after access is held, so the telephony lookup below sees the same
                // table that is written.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> localConfigAndRevision = intBackend //
                        .anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configSystemData = localConfigAndRevision.getValue0();
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The display name becomes the comment of the new connection and of any stack
                // created for it.
                String requestedNameString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "displayName");
                // Parsed after access is held. An exception here ends the request with access
                // already acquired.
                StandardTransportConnectionOptions transportConnectionOptions = StandardTransportConnectionOptionsRest.fromJson(intJsonObject);
                // A standard connection given a telephony stack name is redirected to that stack's
                // backend stack. A missing object, or one of another sort, leaves the name as it
                // was sent.
                PbOptional<CsObjectRecordName> sipNodeRecordName = transportConnectionOptions.getTelephonyViaSipStackName();
                if (sipNodeRecordName.isPresent()) {
                    PbOptional<ConfigStatusObjectRecord<?, ?>> sipNode = configSystemData.get().getData().getObjects()
                            .getObject(sipNodeRecordName.get());
                    // The sort is checked before the cast, so the cast to TelephonyOptions cannot
                    // fail for other object kinds.
                    if (sipNode.isPresent() && sipNode.get().getSort() == TelephonyStack.SORT) {
                        // Example: options naming telephony stack T, whose config names backend
                        // stack B, end up naming B. If T names no backend stack, the options keep
                        // T.
                        TelephonyOptions config = (TelephonyOptions) sipNode.get().getConfig();
                        PbOptional<CsObjectRecordName> backendStackName = config.getBackendStackName();
                        if (backendStackName.isPresent()) {
                            transportConnectionOptions = transportConnectionOptions.newBuilder() //
                                    .setTelephonyViaSipStackName(backendStackName.get()) //
                                    .build();
                        }
                    }
                }
                // The table builder is made only after the telephony rewrite, which reads from the
                // unchanged table.
                ConfigStatusObjectTable.Builder localObjectsBuilder = configSystemData.get().getData().getObjects().newBuilder();
                // Add authentication stack if absent.
                PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicy = transportConnectionOptions.getAuthenticationPolicy();
                // Unlike addPlain and addSipRegistrar, a stack is created only when the policy
                // names none. A name that is present but refers to no stack is kept as given.
                if (authenticationPolicy.isPresent() && !authenticationPolicy.get().getSipAuthenticationStackName().isPresent()) {
                    // The stack is built directly with its own generated record name and added
                    // through the builder's generic add, not through createGraph as in the plain
                    // route add.
                    SipAuthenticationStack sipAuthenticationStack = SipAuthenticationStack.Builder//
                            .newInstance(CsObjectRecordName.newUuidInstance()) //
                            .setComment(requestedNameString) //
                            .build();
                    // The stack is added to the same table builder as the connection, so both land
                    // in a single setConfig call and share its revision check.
                    localObjectsBuilder.add(sipAuthenticationStack);
                    // The policy is copied with the new stack's name. Its other settings are kept
                    // as sent.
                    authenticationPolicy = PbOptional.of(authenticationPolicy.get().newBuilder()
                            .setSipAuthenticationStackName(sipAuthenticationStack.getName()).build());
                    // The rebuilt options replace the parsed ones before the connection is built
                    // from them.
                    transportConnectionOptions = transportConnectionOptions.newBuilder() //
                            .setAuthenticationPolicy(authenticationPolicy) //
                            .build();
                }

                // Add new transport connection.
                StandardTransportConnection newTransportConnection = StandardTransportConnection.Builder.newInstance(//
                        CsObjectRecordName.newUuidInstance()) //
                        .setComment(requestedNameString) //
                        .setConfig(transportConnectionOptions) //
                        .build();
                // Added to the standard connections group, which the read-back below searches.
                localObjectsBuilder.standardTransportConnections().add(newTransportConnection);

                // Put new objects into config and apply.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(//
                        intToken, //
                        PbOptional.of(configSystemData.get().getSystemIdentifier()), //
                        configSystemData.get().getData().newBuilder()//
                                .setObjects(localObjectsBuilder.build()).build(), //
                        Overwrite.nothing(), //
                        PbOptional.of(localConfigAndRevision.getValue1()));
                // Looked up by the generated record name in the stored table.
                PbOptional<StandardTransportConnection> transportConnection = setConfigData.getData().getObjects()//
                        .standardTransportConnections().get(newTransportConnection.getName());
                if (!transportConnection.isPresent()) {
                    String reason = "Could not find newly created transport connection.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Answered with SipRoutesRouteRest like the other add endpoints.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        SipRoutesRouteRest.toJson(transportConnection.get()));
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend kept in intBackend, if it was fetched.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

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

//--------------------------------------------------------------------------------------------------------------------//
// REMOVE TRANSPORT CONNECTION
//--------------------------------------------------------------------------------------------------------------------//

        private final class RemoveTransportConnectionCoroutine extends RestRequestCoroutine {

            /**
             * Taken on the first pass. Its backend serves the acquire coroutine, getConfig and
             * setConfig.
             */
            private BackendEntry<?> intBackendEntry;
            /**
             * Read once from the connection and shared by acquisition and setConfig.
             */
            private ExclusiveAccessToken intToken;
            /**
             * Set once acquisition has completed, so later passes skip the acquire block.
             */
            private boolean intExclusiveAccessAcquired;
            /**
             * Non-null only while acquisition is in progress.
             */
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            /**
             * This endpoint reads no body: the connection comes from the "transportConnection"
             * parameter and the lock is all it waits for.
             */
            protected RemoveTransportConnectionCoroutine(WebServerConnection connection) {
                super(connection, isTrs, DELETE_REMOVE, fixUserManagement, DELETE_PERMISSIONS, DELETE_REMOVE_VERSION_MIN, DELETE_REMOVE_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The nullable cleanup covers a request that ended before the entry was fetched.
                References.cleanupNullable(intBackendEntry);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // There is no receive coroutine here, so only an unfinished acquisition is driven
                // on halt.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = DELETE_REMOVE;

                // The entry is held across calls until releaseRequestImpl, because the acquire
                // coroutine below may suspend.
                if (intBackendEntry == null) {
                    intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                            trsOperation);
                }

                // Fetched before the acquire coroutine is built, because it is one of its
                // arguments.
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance( //
                                isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackendEntry.backend(), intToken, intHalt);
                    }
                    // Returning keeps the flag false, so the same acquire coroutine is resumed
                    // next pass.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;

                }
                intExclusiveAccessAcquired = true;
                // Read after access is held. The revision makes the removal conditional.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> localConfigAndRevision = intBackendEntry.backend() //
                        .anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configSystemData = localConfigAndRevision.getValue0();
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The target is read after the lock and resolved by record name or comment.
                String transportConnectionRequestString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        "transportConnection");
                PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = getTransportConnection(configSystemData.get().getData().getObjects(),
                        transportConnectionRequestString);
                if (!transportConnection.isPresent()) {
                    String message = "Could not find transport connection \"" + transportConnectionRequestString + "\"";
                    isTrs.append(getClass(), trsMethod, message);
                    // A missing route is a client error, as in SetAddressOfRecord, so a name that
                    // resolves to nothing is never answered with success here.
                    RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }

                // An absent "force" parameter counts as false.
                PbOptional<Boolean> forceRemove = RestParameterUtils.getOptionalBool(fixConnection, "force");

                // The same table is used for the reference check and as the base of the builder,
                // so both see one state.
                ConfigStatusObjectTable objectTable = configSystemData.get().getData().getObjects();
                // Only the emptiness and size of the returned table are used.
                ConfigStatusObjectTable referencingObjects = transportConnection.get().getReferencingObjects(objectTable);
                // Without force, a connection that other objects reference is refused as a client
                // error. For example, 3 referencing objects give "referenced by 3 objects".
                if (!forceRemove.orElse(false) && !referencingObjects.isEmpty()) {
                    // Example: a route commented "Trunk A" with 2 referencing objects gives "Can't
                    // remove Trunk A since it is referenced by 2 objects." With force=true the
                    // check is skipped and removal goes ahead.
                    String message = String.format("Can't remove %s since it is referenced by %s objects.", //
                            transportConnection.get().getComment(), referencingObjects.size());
                    isTrs.append(getClass(), trsMethod, message);
                    RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }

                // The removal is made on a builder copy, so objectTable itself stays unchanged.
                ConfigStatusObjectTable.Builder tableBuilder = objectTable.newBuilder();
                // The whole graph rooted at the connection is removed. The true flag is passed to
                // the builder, and its meaning is defined there.
                tableBuilder.removeGraph(transportConnection.get().getName(), true);

                // The result is not read back: success is reported as soon as setConfig returns
                // without throwing.
                intBackendEntry.backend().anynodeConfigWorkingCopyService().setConfig(//
                        intToken, //
                        PbOptional.of(configSystemData.get().getSystemIdentifier()), //
                        configSystemData.get().getData().newBuilder()//
                                .setObjects(tableBuilder.build()) //
                                .build(), //
                        Overwrite.nothing(), //
                        PbOptional.of(localConfigAndRevision.getValue1()));
                // Success carries no body, unlike the setters and add endpoints.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                setResult();
            }

        }
    }
}
