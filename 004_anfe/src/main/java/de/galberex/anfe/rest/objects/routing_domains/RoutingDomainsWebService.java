/*
 * Serves the routing-domain part of the REST API, which reads and changes routing domains in a
 * backend's anynode configuration working copy: the domains themselves, their routes, their source
 * telephony stacks, the proceeding flag and the maintenance flag. On start, Imp registers every
 * URL on the registrar, and all of them feed one shared connection queue. runImpl drains that
 * queue, reads the version parameter, picks a request coroutine by URL suffix and version, and
 * runs the pending coroutines. Read-only coroutines fetch the configuration once and answer.
 * Changing ones may first receive a JSON body, then acquire exclusive access, re-read the
 * configuration with its revision, and write a rebuilt object table back through setConfig.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbPendingNoExceptCoroutineList;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.RoutingDomainTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import com.google.common.collect.ImmutableList;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAcceptList;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilter;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.telrt.TelrtFlag;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplateV0;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteReplaceTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRest;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRestV0;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateV0;
import de.galberex.pb.PbAsserts;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

/**
 * @brief Routing domains REST API.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {
    /**
     * Creates the Imp that holds all state and hands it to the private constructor. Imp is
     * reference counted through PbRcReferences. The finally drops the reference this method
     * created, whether the constructor returns or throws, so the factory keeps no count of its own
     * on the Imp.
     */
    public static RoutingDomainsWebService newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
        try {
            return new RoutingDomainsWebService(imp);
        } finally {
            PbRcReferences.cleanup(imp);
        }
    }

    /**
     * 1 << 20 = 1,048,576. startImpl passes it as the buffer size for the URLs that take a request
     * body or may take one: set, add, remove, and the route and source-node changes. GET URLs are
     * registered without a buffer argument. The enable, disable and clone URLs get 0, because
     * their coroutines read only query parameters.
     */
    private static final int BUFFER_SIZE = 1 << 20;

    /**
     * Object sort of the outer service, handed to the AsyncHaltTaskTemplate constructor. Imp
     * declares a separate sort for itself.
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, RoutingDomainsWebService.class);

    /**
     * Private, so instances come only from newInstance, which builds the Imp and releases its own
     * reference afterwards.
     */
    private RoutingDomainsWebService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Holds the dependencies, the connection queue and all request coroutine classes. The
     * coroutines are inner, non-static classes, so they read isTrs, isTask, extHalt and the fix
     * fields of their one Imp instance directly. Most of them use getRoutingDomain to resolve the
     * target domain.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * Sort of Imp itself, passed together with the outer class to the
         * AsyncHaltTaskTemplate.Imp constructor.
         */
        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        /**
         * Retains the registrar, the user management and the backends service. onReleaseImpl
         * releases each retained reference again, so the two methods must change together when a
         * dependency is added or removed.
         */
        public Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
            // isTrs, which the following lines use, belongs to the superclass set up by this call,
            // so the call has to come first.
            super(SORT, RoutingDomainsWebService.class, anchorFactory);

            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");

            fixRegistrar = (WebServerRequestQueueRegistrar) PbRcReferences.retain(registrar);
            // completeAnchor links the dependency's trace anchor to this task's parent anchor
            // factory. The same step follows each retain below.
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = (UserManagement) PbRcReferences.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendsService = (BackendsService) PbRcReferences.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Runs when the task starts. super.startImpl comes first, then every URL gets a request
         * queue. All of them feed the same intQueue, so runImpl finds connections for every
         * endpoint in one place and tells them apart only by URI and version.
         */
        @Override
        protected void startImpl() {
            final String trsMethod = "startImpl";

            super.startImpl();

            final WebServerHttpMethod get = WebServerHttpMethod.GET;
            final WebServerHttpMethod put = WebServerHttpMethod.PUT;
            final WebServerHttpMethod post = WebServerHttpMethod.POST;
            final WebServerHttpMethod delete = WebServerHttpMethod.DELETE;

            // Zero buffer size, for URLs whose coroutines read only query parameters.
            final PbIntUnsigned emptyBuffer = PbIntUnsigned.valueOf(0);
            final PbIntUnsigned defaultBuffer = PbIntUnsigned.valueOf(BUFFER_SIZE);

            // One domain set, built from RestApi.WEB_SERVER_REQUEST_DOMAIN, is shared by all
            // registrations below.
            final WebServerRequestDomainSet webServerRequestDomainSet = WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN);

            // Trace text for each registration; %s receives the URL being registered.
            final String formatText = "Adding request handler for URL \"%s\".";

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET);
            // GET URLs use the overload without a buffer size.
            fixRegistrar.addRequestQueue(GET, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

            // PUT, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET);
            // set accepts both PUT and POST on the same queue. runImpl never looks at the HTTP
            // method, only at the URI and the version.
            fixRegistrar.addRequestQueue(PUT_POST_SET, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD);
            fixRegistrar.addRequestQueue(POST_ADD, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, defaultBuffer);

            // DELETE
            isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE);
            fixRegistrar.addRequestQueue(DELETE_REMOVE, ImmutableSet.of(delete), webServerRequestDomainSet, intQueue, defaultBuffer);

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET_PROCEEDING_SIGNAL);
            fixRegistrar.addRequestQueue(GET_PROCEEDING_SIGNAL, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_PROCEEDING_SIGNAL_ENABLE);
            // The enable and disable URLs carry everything in query parameters (routingDomain), so
            // they get the zero buffer.
            fixRegistrar.addRequestQueue(POST_PROCEEDING_SIGNAL_ENABLE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_PROCEEDING_SIGNAL_DISABLE);
            fixRegistrar.addRequestQueue(POST_PROCEEDING_SIGNAL_DISABLE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET_ROUTE_IN_MAINTENANCE);
            fixRegistrar.addRequestQueue(GET_ROUTE_IN_MAINTENANCE, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ROUTE_IN_MAINTENANCE_ENABLE);
            fixRegistrar.addRequestQueue(POST_ROUTE_IN_MAINTENANCE_ENABLE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ROUTE_IN_MAINTENANCE_DISABLE);
            fixRegistrar.addRequestQueue(POST_ROUTE_IN_MAINTENANCE_DISABLE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET_ROUTES);
            fixRegistrar.addRequestQueue(GET_ROUTES, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_CLONE_ROUTE);
            // clone selects the route by the index, displayName or id query parameters plus mode,
            // so no body buffer is given.
            fixRegistrar.addRequestQueue(POST_CLONE_ROUTE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD_ROUTE);
            fixRegistrar.addRequestQueue(POST_ADD_ROUTE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, defaultBuffer);

            // PUT, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET_ROUTE);
            fixRegistrar.addRequestQueue(PUT_POST_SET_ROUTE, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

            // DELETE
            isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_ROUTE);
            fixRegistrar.addRequestQueue(DELETE_REMOVE_ROUTE, ImmutableSet.of(delete), webServerRequestDomainSet, intQueue, defaultBuffer);

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET_SOURCE_NODES);
            fixRegistrar.addRequestQueue(GET_SOURCE_NODES, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

            // PUT, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET_SOURCE_NODES);
            fixRegistrar.addRequestQueue(PUT_POST_SET_SOURCE_NODES, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

            // PUT, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD_SOURCE_NODES);
            // Source-node add takes a JSON array body in both versions, hence the default buffer.
            fixRegistrar.addRequestQueue(POST_ADD_SOURCE_NODES, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

            // DELETE, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_SOURCE_NODES);
            // Source-node remove accepts DELETE and POST. Version 0 reads a single nodeId query
            // parameter, while versions 1 and 2 read a JSON array body, so the default buffer is
            // needed.
            fixRegistrar.addRequestQueue(DELETE_REMOVE_SOURCE_NODES, ImmutableSet.of(delete, post), webServerRequestDomainSet, intQueue, defaultBuffer);

            // Registering the task's alertable lets the queue wake the task once a connection can
            // be polled. runImpl registers it again after each drain.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Removes the same URLs that startImpl registered, before super.onReleasePreparationImpl
         * runs. A URL added to startImpl but left out here would never be removed by this task.
         */
        @Override
        protected void onReleasePreparationImpl() {
            final String trsMethod = "onReleasePreparationImpl";

            final String formatText = "Removing request handler for URL \"%s\".";

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET);
            fixRegistrar.removeRequestQueue(GET);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD);
            fixRegistrar.removeRequestQueue(POST_ADD);

            // PUT, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET);
            fixRegistrar.removeRequestQueue(PUT_POST_SET);

            // DELETE
            isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE);
            fixRegistrar.removeRequestQueue(DELETE_REMOVE);

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET_PROCEEDING_SIGNAL);
            fixRegistrar.removeRequestQueue(GET_PROCEEDING_SIGNAL);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_PROCEEDING_SIGNAL_ENABLE);
            fixRegistrar.removeRequestQueue(POST_PROCEEDING_SIGNAL_ENABLE);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_PROCEEDING_SIGNAL_DISABLE);
            fixRegistrar.removeRequestQueue(POST_PROCEEDING_SIGNAL_DISABLE);

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET_ROUTE_IN_MAINTENANCE);
            fixRegistrar.removeRequestQueue(GET_ROUTE_IN_MAINTENANCE);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ROUTE_IN_MAINTENANCE_ENABLE);
            fixRegistrar.removeRequestQueue(POST_ROUTE_IN_MAINTENANCE_ENABLE);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ROUTE_IN_MAINTENANCE_DISABLE);
            fixRegistrar.removeRequestQueue(POST_ROUTE_IN_MAINTENANCE_DISABLE);

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET_ROUTES);
            fixRegistrar.removeRequestQueue(GET_ROUTES);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_CLONE_ROUTE);
            fixRegistrar.removeRequestQueue(POST_CLONE_ROUTE);

            // POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD_ROUTE);
            fixRegistrar.removeRequestQueue(POST_ADD_ROUTE);

            // PUT, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET_ROUTE);
            fixRegistrar.removeRequestQueue(PUT_POST_SET_ROUTE);

            // DELETE
            isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_ROUTE);
            fixRegistrar.removeRequestQueue(DELETE_REMOVE_ROUTE);

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET_SOURCE_NODES);
            fixRegistrar.removeRequestQueue(GET_SOURCE_NODES);

            // PUT, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET_SOURCE_NODES);
            fixRegistrar.removeRequestQueue(PUT_POST_SET_SOURCE_NODES);

            // PUT, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD_SOURCE_NODES);
            fixRegistrar.removeRequestQueue(POST_ADD_SOURCE_NODES);

            // DELETE, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_SOURCE_NODES);
            fixRegistrar.removeRequestQueue(DELETE_REMOVE_SOURCE_NODES);

            // The superclass step runs last, after every URL has been removed from the registrar.
            super.onReleasePreparationImpl();
        }

        /**
         * Releases the three references retained in the constructor and the queue created as a
         * field initializer, then lets the superclass finish.
         */
        @Override
        protected void onReleaseImpl() {
            PbRcReferences.cleanup(fixRegistrar);
            PbRcReferences.cleanup(fixUserManagement);
            PbRcReferences.cleanup(fixBackendsService);
            PbRcReferences.cleanup(intQueue);

            super.onReleaseImpl();
        }

        /**
         * GET URLs need API access with read access to the configuration mode. The PUT, POST and
         * DELETE sets below are built the same way with read-write access and are equal in
         * content. Which one a coroutine passes to RestRequestCoroutine decides the rights checked
         * for that request.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
        private static final Permissions PUT_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final Permissions DELETE_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        /**
         * Each URL comes with a pair of version bounds. For example, add allows 0 to 1. runImpl
         * uses the version parameter to choose among the coroutine classes of a URL, and the
         * coroutine constructors receive their bounds as literal numbers.
         */
        private static final String GET = "/api/routingDomains/get";
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;
        private static final String POST_ADD = "/api/routingDomains/add";
        private static final int ADD_VERSION_MIN = 0;
        /**
         * Two versions of add: 0 creates a domain linking two stacks with two routes, and 1
         * creates a domain from displayName and sourceNodes.
         */
        private static final int ADD_VERSION_MAX = 1;
        private static final String PUT_POST_SET = "/api/routingDomains/set";
        private static final int SET_VERSION_MIN = 0;
        private static final int SET_VERSION_MAX = 1;
        private static final String DELETE_REMOVE = "/api/routingDomains/remove";
        private static final int REMOVE_VERSION_MIN = 0;
        private static final int REMOVE_VERSION_MAX = 0;
        private static final String GET_PROCEEDING_SIGNAL = "/api/routingDomains/proceedingSignal/get";
        private static final int PROCEEDING_SIGNAL_VERSION_MIN = 0;
        private static final int PROCEEDING_SIGNAL_VERSION_MAX = 0;
        private static final String POST_PROCEEDING_SIGNAL_ENABLE = "/api/routingDomains/proceedingSignal/enable";
        private static final int PROCEEDING_SIGNAL_ENABLE_VERSION_MIN = 0;
        private static final int PROCEEDING_SIGNAL_ENABLE_VERSION_MAX = 0;
        private static final String POST_PROCEEDING_SIGNAL_DISABLE = "/api/routingDomains/proceedingSignal/disable";
        private static final int PROCEEDING_SIGNAL_DISABLE_VERSION_MIN = 0;
        private static final int PROCEEDING_SIGNAL_DISABLE_VERSION_MAX = 0;
        private static final String GET_ROUTE_IN_MAINTENANCE = "/api/routingDomains/routeInMaintenance/get";
        private static final int ROUTE_IN_MAINTENANCE_VERSION_MIN = 0;
        private static final int ROUTE_IN_MAINTENANCE_VERSION_MAX = 0;
        private static final String POST_ROUTE_IN_MAINTENANCE_ENABLE = "/api/routingDomains/routeInMaintenance/enable";
        private static final int ROUTE_IN_MAINTENANCE_ENABLE_VERSION_MIN = 0;
        private static final int ROUTE_IN_MAINTENANCE_ENABLE_VERSION_MAX = 0;
        private static final String POST_ROUTE_IN_MAINTENANCE_DISABLE = "/api/routingDomains/routeInMaintenance/disable";
        private static final int ROUTE_IN_MAINTENANCE_DISABLE_VERSION_MIN = 0;
        private static final int ROUTE_IN_MAINTENANCE_DISABLE_VERSION_MAX = 0;
        private static final String GET_ROUTES = "/api/routingDomains/routes/get";
        private static final int GET_ROUTES_VERSION_MIN = 0;
        private static final int GET_ROUTES_VERSION_MAX = 1;
        private static final String POST_CLONE_ROUTE = "/api/routingDomains/routes/clone";
        private static final int CLONE_ROUTE_VERSION_MIN = 0;
        private static final int CLONE_ROUTE_VERSION_MAX = 0;
        private static final String POST_ADD_ROUTE = "/api/routingDomains/routes/add";
        private static final int ADD_ROUTE_VERSION_MIN = 0;
        private static final int ADD_ROUTE_VERSION_MAX = 1;
        private static final String PUT_POST_SET_ROUTE = "/api/routingDomains/routes/set";
        private static final int SET_ROUTE_VERSION_MIN = 0;
        private static final int SET_ROUTE_VERSION_MAX = 1;
        private static final String DELETE_REMOVE_ROUTE = "/api/routingDomains/routes/remove";
        private static final int REMOVE_ROUTE_VERSION_MIN = 0;
        private static final int REMOVE_ROUTE_VERSION_MAX = 1;
        private static final String GET_SOURCE_NODES = "/api/routingDomains/sourceNodes/get";
        private static final int GET_SOURCE_NODES_VERSION_MIN = 0;
        private static final int GET_SOURCE_NODES_VERSION_MAX = 0;
        private static final String PUT_POST_SET_SOURCE_NODES = "/api/routingDomains/sourceNodes/set";
        private static final int SET_SOURCE_NODES_VERSION_MIN = 0;
        private static final int SET_SOURCE_NODES_VERSION_MAX = 1;
        private static final String POST_ADD_SOURCE_NODES = "/api/routingDomains/sourceNodes/add";
        private static final int ADD_SOURCE_NODES_VERSION_MIN = 0;
        private static final int ADD_SOURCE_NODES_VERSION_MAX = 1;
        private static final String DELETE_REMOVE_SOURCE_NODES = "/api/routingDomains/sourceNodes/remove";
        private static final int REMOVE_SOURCE_NODES_VERSION_MIN = 0;
        /**
         * The widest range. 0 selects RemoveSourceNodesCoroutineV0 (one nodeId query parameter), 1
         * selects ModifySourceNodesRequestCoroutineV0 in REMOVE mode, and 2 selects
         * RemoveSourceNodesRequestCoroutine.
         */
        private static final int REMOVE_SOURCE_NODES_VERSION_MAX = 2;

        /**
         * Retained in the constructor and released in onReleaseImpl; the inner coroutines use them
         * for permission checks and backend lookups.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Coroutines created for a connection that have not finished yet. runImpl adds new ones
         * and then runs the list. A coroutine whose processRequestImpl returned early, waiting on
         * a sub-coroutine, is resumed on a later run.
         */
        private final PbPendingNoExceptCoroutineList intPendingCoroutines = PbPendingNoExceptCoroutineList.newInstance();
        /**
         * The single queue fed by every registered URL. It is created here and released in
         * onReleaseImpl.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        /**
         * Drains every waiting connection, turns each into a coroutine, re-arms the wake-up, then
         * runs the pending coroutines. super.runImpl runs before any of this.
         */
        @Override
        protected void runImpl() {
            super.runImpl();

            final String trsMethod = "runImpl";

            while (true) {
                // poll returns an empty optional once the queue is drained, which ends the loop at
                // the break below.
                final PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (connection.isPresent() == false) {
                        break; // Done for the moment.
                    }

                    final String uri = connection.get().getUri();
                    final int version;
                    try {
                        // The version query parameter is read for every URL, including GETs,
                        // before the URI is matched. A request that getInt rejects never gets a
                        // coroutine, and the finally still releases its connection.
                        version = RestParameterUtils.getInt(connection.get(), isTrs, getClass(), trsMethod, uri, "version");
                    }
                    catch (RestRequestCompletedException exc) {
                        // Do not do anything. Request is already processed.
                        continue;
                    }

                    {
                        final RestRequestCoroutine source;
                        // Matching uses endsWith, so whatever precedes the path in the URI is
                        // ignored. No path here ends with another path, so the order of the checks
                        // does not change which coroutine is chosen.
                        if (uri.endsWith("/api/routingDomains/get")) {
                            source = new GetRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/add")) {
                            // Version 0 selects the legacy coroutine. Every other value goes to
                            // the current one, so version=1 and version=5 both reach
                            // AddRequestCoroutine at this point.
                            if (version == 0) {
                                source = new AddRequestCoroutineV0(connection.get());
                            }
                            else {
                                source = new AddRequestCoroutine(connection.get());
                            }
                        }
                        else if (uri.endsWith("/api/routingDomains/set")) {
                            if (version == 0) {
                                source = new SetRequestCoroutineV0(connection.get());
                            }
                            else {
                                source = new SetRequestCoroutine(connection.get());
                            }
                        }
                        else if (uri.endsWith("/api/routingDomains/remove")) {
                            source = new RemoveRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/proceedingSignal/get")) {
                            source = new GetProceedingSignalRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/proceedingSignal/enable")) {
                            source = new EnableProceedingSignalRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/proceedingSignal/disable")) {
                            source = new DisableProceedingSignalRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routeInMaintenance/get")) {
                            source = new GetRouteInMaintenanceRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routeInMaintenance/enable")) {
                            source = new EnableRouteInMaintenanceRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routeInMaintenance/disable")) {
                            source = new DisableRouteInMaintenanceRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/get")) {
                            source = new GetRoutesRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/clone")) {
                            source = new CloneRouteRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/add")) {
                            source = new AddRouteRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/set")) {
                            source = new SetRouteRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/remove")) {
                            source = new RemoveRouteRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/sourceNodes/get")) {
                            source = new GetSourceNodesRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/sourceNodes/set")) {
                            // Source-node set: version 0 uses the shared legacy coroutine in SET
                            // mode, and any other version uses SetSourceNodesRequestCoroutine.
                            if (version == 0) {
                                source = new ModifySourceNodesRequestCoroutineV0(connection.get(), ModifiySourceNodesMode.SET);
                            }
                            else {
                                source = new SetSourceNodesRequestCoroutine(connection.get());
                            }
                        }
                        else if (uri.endsWith("/api/routingDomains/sourceNodes/add")) {
                            if (version == 0) {
                                source = new ModifySourceNodesRequestCoroutineV0(connection.get(), ModifiySourceNodesMode.ADD);
                            }
                            else {
                                source = new AddSourceNodesRequestCoroutine(connection.get());
                            }
                        }
                        else if (uri.endsWith("/api/routingDomains/sourceNodes/remove")) {
                            // Three-way choice for source-node remove: 0, then 1, then everything
                            // else.
                            if (version == 0) {
                                source = new RemoveSourceNodesCoroutineV0(connection.get());
                            }
                            else if (version == 1) {
                                // Version 1 of remove is served by the JSON-array legacy
                                // coroutine, not by RemoveSourceNodesCoroutineV0.
                                source = new ModifySourceNodesRequestCoroutineV0(connection.get(), ModifiySourceNodesMode.REMOVE);
                            }
                            else {
                                source = new RemoveSourceNodesRequestCoroutine(connection.get());
                            }
                        }
                        else {
                            // An unknown path is answered here as an unimplemented function, and
                            // continue skips creating a coroutine. The finally still releases the
                            // connection.
                            RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), trsMethod, uri);
                            continue;
                        }

                        // The coroutine is only queued here. It first runs in the processAll call
                        // after the loop, within the same runImpl.
                        intPendingCoroutines.add(source);
                    }
                }
                finally {
                    // Runs for every poll, including the empty optional that ends the loop and
                    // both continue paths.
                    PbRcReferences.cleanup(connection);
                }
            }

            // Re-arms the wake-up after draining, so a connection that arrives after the last poll
            // triggers another runImpl.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // While not halting, the pending coroutines are simply run. Once extHalt is set, the
            // coroutines see it through checkHalted. The list is then run once more and asserted
            // empty, and only after that does the task halt.
            if (extHalt == false) {
                // Process all pending coroutines.
                intPendingCoroutines.processAll();
            }
            else {
                // Process all pending coroutines.
                // Then expect the pending coroutines to be empty.
                intPendingCoroutines.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * Chooses what ModifySourceNodesRequestCoroutineV0 does with the received names: ADD for
         * add version 0, SET for set version 0, REMOVE for remove version 1.
         */
        private enum ModifiySourceNodesMode {
            ADD,
            REMOVE,
            SET;
        }

        /**
         * Look for a routing domain within the provided routingDomains table, first by record name, then by comment.
         * @param connection The connection from which the request is being processed.
         * @param trsOperation The call origin of this function.
         * @param routingDomains The routing domain table.
         * @return The found routing domain.
         * @throws RestRequestCompletedException If the routing domain could not be found or the argument was invalid.
         */
        private RoutingDomain getRoutingDomain(WebServerConnection connection, String trsOperation, RoutingDomainTable routingDomains)
        throws RestRequestCompletedException{
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(trsOperation, "trsOperation");
            PbArguments.checkNotNull(routingDomains, "routingDomains");

            final String trsMethod = "getRoutingDomain";

            // The domain comes from the routingDomain query parameter, never from a request body.
            // Endpoints that take a JSON body therefore also need it in the URL.
            final PbOptional<String> requestDomainName = RestParameterUtils.getOptionalString(connection, "routingDomain");
            if (requestDomainName.isPresent() == false) {
                final String message = "Missing parameter: \"routingDomain\".";
                RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), trsMethod, trsOperation, message);
                throw RestRequestCompletedException.newInstance(message);
            }
            final String domainName = requestDomainName.get();

            // The first attempt takes the parameter as a record name of a routing domain.
            PbOptional<RoutingDomain> domainRecord = routingDomains.get(CsObjectRecordName.fromString(domainName));
            // The comment search runs only when the record-name lookup failed and some domain's
            // comment equals the text exactly. equals is case sensitive, so "main" does not match
            // a domain commented "Main".
            if (domainRecord.isPresent() == false && routingDomains.containsComment(domainName)) {
                for (RoutingDomain domainStack: routingDomains) {
                    if (domainStack.getComment().equals(domainName) == false) {
                        continue;
                    }
                    // A second domain with the same comment is only traced as ambiguous. The loop
                    // stops and the first match in table order is used, so with two domains
                    // commented "Trunk" the request acts on whichever comes first.
                    if (domainRecord.isPresent()) {
                        isTrs.append(getClass(), trsMethod, "Ambiguous call made. Routing Domain \"" + domainName +
                                "\" exists more than once.");
                        break;
                    }

                    domainRecord = PbOptional.of(domainStack);
                }
            }

            // Neither lookup matched. The response is sent here as a bad parameter, and the
            // exception tells the caller that the request is already answered.
            if (domainRecord.isPresent() == false) {
                final String reason = "No routing domain with name \"" + domainName + "\" found.";
                RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), trsMethod, trsOperation, reason);
                throw RestRequestCompletedException.newInstance(reason);
            }
            return domainRecord.get();
        }

        /**
         * Answers with the whole routing domain table. It reads the working copy without exclusive
         * access and finishes in one call, so it keeps no resumable state.
         */
        private final class GetRequestCoroutine
        extends RestRequestCoroutine {

            GetRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            /**
             * Every coroutine reports halting through the outer extHalt flag, the same flag
             * runImpl checks before halting the task.
             */
            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl()
            throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/get";
                final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision;
                try {
                    // getConfig returns the pair of optional configuration data and revision. The
                    // backend entry is released in the finally straight after, so only the
                    // returned pair is used afterwards.
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                }
                finally {
                    PbRcReferences.cleanup(backendEntry);
                }

                // Read-only endpoints use the data only; the revision matters only when a
                // coroutine writes back.
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (configData.isPresent() == false) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Only the object table of the configuration data is needed to answer.
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final RoutingDomainTable routerStacks = objects.routingDomains();

                // The response body is the JSON list built by RoutingDomainTableRest from all
                // domains in the table.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, RoutingDomainTableRest.toJsonList(routerStacks));
                // Ends the coroutine after the success response. The error paths end it by
                // throwing RestRequestCompletedException instead.
                setResult();
            }
        }

        /**
         * Creates an empty routing domain from a JSON object body, optionally with displayName and
         * sourceNodes. processRequestImpl may be called many times. Each step stores its outcome
         * in a field and checks that field on entry, so an early return while a sub-coroutine is
         * still busy resumes at the same step on the next call.
         */
        private final class AddRequestCoroutine
        extends RestRequestCoroutine {
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            /**
             * The parsed body, kept so later calls do not ask the receive coroutine again.
             */
            private PbJsonObject intJsonObject;
            /**
             * The backend, held across calls and released in releaseRequestImpl.
             */
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            /**
             * Set once exclusive access has been granted, so later calls skip acquisition.
             */
            private boolean intExclusiveAccessAcquired;
            /**
             * Non-null only while acquisition is under way; cleared after success.
             */
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public AddRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/add", fixUserManagement, POST_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl()
            throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/add";

                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // false means the body has not fully arrived. Returning lets the task resume this
                // coroutine later from the top, where the existing receive coroutine is reused.
                if (intReceiveJsonObjectCoroutine.process() == false) {
                    return;
                }
                if (intJsonObject == null) {
                    // The receive coroutine's result is cast to PbJsonObject; the V0 class assigns
                    // it without a cast.
                    intJsonObject = (PbJsonObject) intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackend == null) {
                    // The backend is taken from its entry once and kept in intBackend. The entry
                    // itself is released immediately in the finally.
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    }
                    finally {
                        PbRcReferences.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    // The token comes from the connection. It is needed both to acquire exclusive
                    // access and for the setConfig call at the end.
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (intExclusiveAccessAcquired == false) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    // While acquisition is pending, the method returns and retries on the next
                    // call. The same coroutine object continues the attempt.
                    if (intAcquireExclusiveAccessCoroutine.process() == false) {
                        return;
                    }
                    // The result is read once process has finished. The sub-coroutine is then
                    // dropped, so cleanupSubCoroutinesOnHalt no longer drives it.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }

                intExclusiveAccessAcquired = true;

                // The configuration is read only after exclusive access is held, and its revision
                // is handed back to setConfig below.
                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (configData.isPresent() == false) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // A new UUID-based record name identifies the domain. The same name is used below
                // to find the domain in the stored result.
                final CsObjectRecordName recordName = CsObjectRecordName.newUuidInstance();
                final RoutingDomain.Builder routingDomainBuilder = RoutingDomain.Builder.newInstance(recordName);

                // displayName is optional and becomes the domain's comment.
                final PbOptional<String> comment = intJsonObject.getString("displayName");
                if (comment.isPresent()) {
                    routingDomainBuilder.setComment(comment.get());
                }
                else {
                    // Without displayName, the comment counts the existing domains: with 3
                    // domains, the new one is commented "Routing Domain 4".
                    routingDomainBuilder.setComment("Routing Domain " + (objects.routingDomains().size() + 1));
                }

                // Options start from the builder's current config, so only the source stacks are
                // set explicitly and every other option keeps that starting value.
                final RoutingDomainOptions.Builder domainOptionsBuilder = routingDomainBuilder.getConfig().newBuilder();
                // sourceNodes is optional. Without it, the starting source stack set stays as it
                // is.
                final PbOptional<PbJsonArray> sourceNodes = intJsonObject.tryGetArray("sourceNodes");
                if (sourceNodes.isPresent()) {
                    domainOptionsBuilder.setSourceTelephonyStackNames(sourceNodesFromJson(objects.telephonyStacks(), sourceNodes.get()));
                }
                // The edited options are written back into the domain builder before the domain is
                // built.
                routingDomainBuilder.setConfig(domainOptionsBuilder.build());

                final RoutingDomain newRoutingDomain = routingDomainBuilder.build();
                final ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                // The new domain goes into a builder copy of the object table; the table that was
                // read stays as it is.
                objectTableBuilder.routingDomains().add(newRoutingDomain);
                // The new configuration keeps everything of the read data except the object table,
                // which now holds the extra domain.
                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
                final AnynodeConfigSystemData setConfigData;
                try {
                    // Writes the new configuration with the token, the system identifier it was
                    // read from, no overwrite, and the revision read above.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
                            intToken,
                            PbOptional.of(configData.get().getSystemIdentifier()),
                            newConfig,
                            PbOverwrite.nothing(),
                            PbOptional.of(configDataAndRevision.getValue1()));
                }
                catch (PbException exc) {
                    // Any PbException from setConfig becomes a server error response, and the
                    // thrown completion exception ends the coroutine.
                    final String reason = "Error while setting the configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The data returned by setConfig is searched for the generated name, to confirm
                // the domain was actually stored.
                final PbOptional<RoutingDomain> addedRoutingDomain = setConfigData.getData().getObjects().routingDomains().get(newRoutingDomain.getName());

                if (addedRoutingDomain.isPresent() == false) {
                    final String reason = "Routing domain was not added.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Responds with the domain as stored, not as built, in RoutingDomainRest JSON.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, RoutingDomainRest.toJson(addedRoutingDomain.get()));
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // cleanupNullable accepts null, which is the value when the request ended before
                // the backend was fetched.
                PbRcReferences.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt, sub-coroutines still held get one more process call before the
                // superclass cleanup. The acquisition coroutine is already null once access was
                // granted, so it is skipped in that case.
                if (intReceiveJsonObjectCoroutine != null) {
                    intReceiveJsonObjectCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }

            /**
             * Turns a JSON array of strings into stack record names. Each entry is first tried as
             * the record name of an existing stack, then matched against stack comments ignoring
             * case. Non-string entries and names that match nothing are dropped without an error.
             * Example: ["Trunk", 7] with two stacks commented "TRUNK" adds both stack names and
             * ignores 7.
             */
            private CsObjectRecordNameSet sourceNodesFromJson(TelephonyStackTable nodes, PbJsonArray json) {
                PbArguments.checkNotNull(nodes, "nodes");
                PbArguments.checkNotNull(json, "json");

                final CsObjectRecordNameSet.Builder builder = CsObjectRecordNameSet.Builder.newInstance();
                for (int i = 0; i < json.size(); ++i) {
                    final PbOptional<String> value = json.getString(i);
                    if (value.isPresent() == false) {
                        continue;
                    }

                    final PbOptional<CsObjectRecordName> recordName = CsObjectRecordName.fromString(value);
                    // A parsed name counts only when a stack with that name exists. A valid but
                    // unknown name still falls through to the comment search.
                    if (recordName.isPresent() && nodes.contains(recordName.get())) {
                        builder.add(recordName.get());
                        continue;
                    }

                    // Pre-check, so the loop below runs only when some stack carries this comment.
                    if (nodes.containsCommentIgnoreCase(value.get()) == false) {
                        continue;
                    }

                    // Unlike getRoutingDomain, every stack whose comment matches is added, not
                    // just the first one.
                    for (TelephonyStack node: nodes) {
                        if (node.getComment().equalsIgnoreCase(value.get()) == false) {
                            continue;
                        }

                        builder.add(node.getName());
                    }
                }

                return builder.build();
            }
        }

        /**
         * Legacy add. It builds a domain that connects two existing telephony stacks, node1 and
         * node2, with one establishment route in each direction. The body may also carry
         * displayName, prefixTo1, prefixTo2 and routingForwardProfile. Success is answered without
         * a body.
         */
        private final class AddRequestCoroutineV0 extends RestRequestCoroutine {
        	private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private PbJsonObject intJsonObject;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public AddRequestCoroutineV0(WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/routingDomains/add", Imp.this.fixUserManagement, POST_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                // The operation name carries ?version=0 so traces and responses show which variant
                // ran. The backend lookup below still passes the plain path.
                String trsOperation = "/api/routingDomains/add?version=0";

                // fetch json object
                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(Imp.this.isTrs, trsMethod, Imp.this.isTask.asSignalable(), Imp.this.isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }

                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackend == null) {
                    // fetch backend
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, Imp.this.isTrs, getClass(), trsMethod, "/api/routingDomains/add");
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        PbRcReferences.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, fixConnection);
                }

                // fetch exclusive access
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(Imp.this.isTrs, trsMethod, Imp.this.isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;

                // fetch configuration data
                PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision
                        = intBackend.anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // get and validate node1
                PbOptional<String> requestedNode1String = intJsonObject.getString("node1");
                // node1 must be a string, parse as a record name and name an existing telephony
                // stack. Each failure has its own bad-parameter message, and comments are not
                // accepted here.
                if (!requestedNode1String.isPresent()) {
                    String reason = "Missing parameter: \"node1\"";

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }
                PbOptional<CsObjectRecordName> requestedNode1Name
                        = CsObjectRecordName.fromString(requestedNode1String);
                if (!requestedNode1Name.isPresent()) {
                    String reason = "Invalid parameter \"node1\": " + requestedNode1String.get();

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                PbOptional<TelephonyStack> requestedNode1
                        = objects.telephonyStacks().get(requestedNode1Name.get());
                if (!requestedNode1.isPresent()) {
                    String reason = "Could not find Node \"" + requestedNode1String.get() + "\"";

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get and validate node2
                PbOptional<String> requestedNode2String = intJsonObject.getString("node2");
                // node2 goes through the same three checks as node1.
                if (!requestedNode2String.isPresent()) {
                    String reason = "Missing parameter: \"node2\"";

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }
                PbOptional<CsObjectRecordName> requestedNode2Name
                        = CsObjectRecordName.fromString(requestedNode2String);
                if (!requestedNode2Name.isPresent()) {
                    String reason = "Invalid parameter \"node2\": " + requestedNode2String.get();

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                PbOptional<TelephonyStack> requestedNode2
                        = objects.telephonyStacks().get(requestedNode2Name.get());
                if (!requestedNode2.isPresent()) {
                    String reason = "Could not find Node \"" + requestedNode2String.get() + "\"";

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get other parameters
                PbOptional<String> requestedComment = intJsonObject.getString("displayName");
                // The two prefixes are optional; each one becomes the destination filter of the
                // route that leads towards that node.
                PbOptional<String> requestedPrefixTo1 = intJsonObject.getString("prefixTo1");
                PbOptional<String> requestedPrefixTo2 = intJsonObject.getString("prefixTo2");
                // The JSON key is routingForwardProfile. It may name the forwarder domain either
                // by record name or by comment.
                PbOptional<String> routingForwardingProfile = intJsonObject.getString("routingForwardProfile");

                // attempt to find profile by name. If missing, we attempt to find profile by comment
                PbOptional<CsObjectRecordName> requestedRoutingForwardingProfileName = CsObjectRecordName.fromString(routingForwardingProfile);
                // The profile is first looked up by record name among objects of every sort. After
                // the comment search, a profile that is missing or of a sort other than
                // TelephonyRouterForwarderDomain clears the name, so the routes carry no forwarder
                // and no error is reported. For example, a value naming a telephony stack gives
                // routes without a forwarder.
                PbOptional<ConfigStatusObjectRecord<?, ?>> requestedRoutingForwardProfile = objects.getObject(requestedRoutingForwardingProfileName);

                // we attempt to find profile by comment
                if (routingForwardingProfile.isPresent() && !requestedRoutingForwardingProfileName.isPresent()){

                    // Reached only when the value did not parse as a record name. The first
                    // forwarder domain whose comment equals the value exactly is taken. A value
                    // that parses but names no object gets no comment search.
                    for (TelephonyRouterForwarderDomain telephonyRouterForwarderDomain : objects.telephonyRouterForwarderDomains()) {
                        if (telephonyRouterForwarderDomain.getComment().equals(routingForwardingProfile.get())){
                            requestedRoutingForwardProfile = PbOptional.of(telephonyRouterForwarderDomain);
                            requestedRoutingForwardingProfileName = PbOptional.of(telephonyRouterForwarderDomain.getName());
                            break;
                        }
                    }
                }

                // we only allow profiles of the TelephonyRouterForwarderDomain sort
                if (!requestedRoutingForwardProfile.isPresent() ||
                        !requestedRoutingForwardProfile.get().getSort().equals(TelephonyRouterForwarderDomain.SORT)){
                    //invalidate profile name
                    requestedRoutingForwardingProfileName = PbOptional.empty();
                }

                String comment;
                // An absent or empty displayName builds the comment from both stack comments, for
                // example "PBX and Trunk direct connection".
                if (!requestedComment.isPresent() || requestedComment.get().isEmpty()) {
                    comment = requestedNode1.get().getComment() + " and " + requestedNode2.get().getComment() + " direct connection";
                } else {
                    comment = requestedComment.get();
                }

                // A new UUID-based record name, as in the current add.
                RoutingDomain.Builder routerBuilder = RoutingDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance());
                routerBuilder.setComment(comment);

                // Unlike the current add, the options start from a new builder rather than from
                // the domain builder's config.
                RoutingDomainOptions.Builder routerOptionsBuilder = RoutingDomainOptions.Builder.newInstance();

                // Both stacks become source stacks of the new domain.
                CsObjectRecordNameSet.Builder nameSetBuilder = CsObjectRecordNameSet.Builder.newInstance();
                nameSetBuilder.add(requestedNode1.get().getName());
                nameSetBuilder.add(requestedNode2.get().getName());
                routerOptionsBuilder.setSourceTelephonyStackNames(nameSetBuilder.build());

                // The first route carries calls from node1 to node2 and filters on prefixTo2. The
                // second goes the other way and filters on prefixTo1. They are added in that
                // order.
                RoutingDomainRouteList.Builder routeListBuilder = RoutingDomainRouteList.Builder.newInstance();

                // create first route
                RoutingDomainRoute toNode2Route = createRoute(requestedNode1.get(), requestedNode2.get(), requestedPrefixTo2, requestedRoutingForwardingProfileName);
                routeListBuilder.add(toNode2Route);

                // create second route
                RoutingDomainRoute toNode1Route = createRoute(requestedNode2.get(), requestedNode1.get(), requestedPrefixTo1, requestedRoutingForwardingProfileName);
                routeListBuilder.add(toNode1Route);

                routerOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());

                routerBuilder.setConfig(routerOptionsBuilder.build());

                RoutingDomain resultingRoutingDomain = routerBuilder.build();

                // upload config
                ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                objectTableBuilder.routingDomains().add(resultingRoutingDomain);

                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();

                try {
                    // The data returned by setConfig is not inspected. Success is sent as soon as
                    // the call returns.
                    intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(configData.get().getSystemIdentifier()), newConfig, PbOverwrite.nothing(), PbOptional.of(configDataAndRevision.getValue1()));
                } catch (PbException e) {
                    // The exception is traced as notable before the server error is sent.
                    Imp.this.isTrs.appendExceptionNotable(getClass(), trsMethod, e);

                    String reason = "Error while setting the configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The success response has no body; the new domain's name is not returned.
                RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                PbRcReferences.cleanupNullable(intBackend);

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

            /**
             * Creates a RoutingDomainRoute from source to destination with optional prefix filter and forwarding profile.
             *
             * @param source the source TelephonyStack
             * @param destination the destination TelephonyStack
             * @param prefixFilter the optional prefix filter
             * @param routingForwardProfileName the optional routing forward profile name
             * @return the created RoutingDomainRoute
             */
			private RoutingDomainRoute createRoute(TelephonyStack source, TelephonyStack destination, PbOptional<String> prefixFilter, PbOptional<CsObjectRecordName> routingForwardProfileName) {
                // Builds one route. Its comment is "To " plus the destination's comment, its
                // single filter holds the source stack and the optional destination prefix, and
                // its ACCEPT establishment accepts on the destination stack, optionally through
                // the forwarder domain.
                PbArguments.checkNotNull(source, "source");
                PbArguments.checkNotNull(destination, "destination");

                RoutingDomainRoute.Builder routeBuilder = RoutingDomainRoute.Builder.newInstance();

				// A destination commented "Trunk" gives the route comment "To Trunk".
				routeBuilder.setComment("To " + destination.getComment());

                RoutingDomainRouteFilter.Builder filterBuilder = RoutingDomainRouteFilter.Builder.newInstance();
                filterBuilder.setSourceTelephonyStackNames(CsObjectRecordNameSet.copyOf(ImmutableList.of(source.getName())));

				if (prefixFilter.isPresent()) {
                    TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                    // setPrefix takes the optional itself; the branch has already made sure it is
                    // present.
                    telMatchPlainBuilder.setPrefix(prefixFilter);
					// The prefix becomes a plain destination match. Without a prefix, the filter
					// has no destination match at all.
					filterBuilder.setDestinationMatch(TelMatch.Builder.newInstance().setPlain(telMatchPlainBuilder.build()).build());
				}

                // The filter list holds exactly this one filter.
                RoutingDomainRouteFilterList filterList = RoutingDomainRouteFilterList.copyOf(ImmutableList.of(filterBuilder.build()));
                routeBuilder.setFilters(filterList);

                RoutingDomainRouteEstablish.Builder establishBuilder = RoutingDomainRouteEstablish.Builder.newInstance();
				// ACCEPT is the only establish type this builder produces.
				establishBuilder.setType(TelrtRouteEstablishType.ACCEPT);

                RoutingDomainRouteEstablishAcceptList.Builder acceptsBuilder = RoutingDomainRouteEstablishAcceptList.Builder.newInstance();
                RoutingDomainRouteEstablishAccept.Builder acceptBuilder = RoutingDomainRouteEstablishAccept.Builder.newInstance();

					acceptBuilder.setTelephonyStackName(destination.getName());

				if (routingForwardProfileName.isPresent()) {
					// Set only when the profile survived the sort check in processRequestImpl.
					acceptBuilder.setForwarderDomainName(routingForwardProfileName.get());
				}
				acceptsBuilder.add(acceptBuilder.build());
				establishBuilder.setAccepts(acceptsBuilder.build());
				routeBuilder.setEstablish(establishBuilder.build());

                return routeBuilder.build();
            }
        }

		/**
		 * Changes an existing domain from a JSON object body. The domain named by the
		 * routingDomain query parameter is combined with the body by
		 * RoutingDomainRest.copyWithJson, replaced in the object table, written back, and returned
		 * as stored.
		 */
		private class SetRequestCoroutine extends RestRequestCoroutine
		{
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private PbJsonObject intJsonObject;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			
			
			public SetRequestCoroutine(WebServerConnection connection) { super(connection, isTrs, "/api/routingDomains/set", fixUserManagement, PUT_PERMISSIONS, 0, 1); }
			
			
			@Override
			protected boolean checkHalted() { return extHalt; }

			@Override
			protected void processRequestImpl() throws PbException
			{
				var trsMethod = "processRequestImpl";
				var trsOperation = "/api/routingDomains/set";
				
				if (intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt); }
				if (!intReceiveJsonObjectCoroutine.process()) {
					return; }
				// The same resumable steps as AddRequestCoroutine: receive the body, fetch the
				// backend, get the token, acquire exclusive access.
				if (intJsonObject == null) {
					intJsonObject = intReceiveJsonObjectCoroutine.getResult();	}
				if (intBackend == null) {
					var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try { intBackend = backendEntry.getBackend(); }
					finally { PbRcReferences.cleanup(backendEntry); }	}
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection); }
				if (!intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt); }
					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return; }
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null; }
				// No step after this point returns early to wait; each later failure answers the
				// request and throws.
				intExclusiveAccessAcquired = true;
				
				var configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				if (!configDataAndRevision.getValue0().isPresent())
				{
					var reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				var objects = configDataAndRevision.getValue0().get().getData().getObjects();
				
				// The target domain is resolved only after exclusive access is held, against the
				// configuration just read.
				var oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
				// copyWithJson builds the requested domain from the old one and the body; which
				// fields the body may change is defined there.
				var requestedRoutingDomain = RoutingDomainRest.copyWithJson(oldRoutingDomain, intJsonObject);
				var objectsBuilder = objects.newBuilder();
				// replaceIn swaps the domain inside the table copy, while all other objects come
				// unchanged from objects.newBuilder().
				requestedRoutingDomain.replaceIn(objectsBuilder);
				
				// Only the object table differs from the configuration that was read.
				var newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				var systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				var revision = configDataAndRevision.getValue1();
				AnynodeConfigSystemData setConfigData;
				try { setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision)); }
				catch (PbException e)
				{
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					var reason = "Error while setting the configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				// The stored result is searched under the requested domain's name.
				var newRoutingDomain = setConfigData.getData().getObjects().routingDomains().get(requestedRoutingDomain.getName());
				if (!newRoutingDomain.isPresent())
				{
					var reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				// The answer is built from the stored domain, so it reflects what the backend
				// kept.
				var response = RoutingDomainRest.toJson(newRoutingDomain.get());
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				if (intReceiveJsonObjectCoroutine != null) { intReceiveJsonObjectCoroutine.process(); }
				if (intAcquireExclusiveAccessCoroutine != null) { intAcquireExclusiveAccessCoroutine.process(); }
				super.cleanupSubCoroutinesOnHalt();
			}
			
		}

		/**
		 * Legacy set. It takes no body, only the routingDomain and displayName query parameters,
		 * and changes at most the domain's comment. Without displayName, the domain is written
		 * back unchanged and success is still reported.
		 */
		private class SetRequestCoroutineV0 extends RestRequestCoroutine
		{
			/**
			 * Assigned lazily on the first call and released in releaseRequestImpl.
			 */
			private Backend<?, ?> fixBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			
			
			public SetRequestCoroutineV0(WebServerConnection connection) { super(connection, isTrs, "/api/routingDomains/set", fixUserManagement, POST_PERMISSIONS, 0, 1); }
			
			
			@Override
			protected boolean checkHalted() { return extHalt; }

			@Override
			protected void processRequestImpl() throws PbException
			{
				var trsMethod = "processRequestImpl";
				var trsOperation = "/api/routingDomains/set?version=0";
				
				// No body is received, so fetching the backend is the first step.
				if (fixBackend == null) {
					var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try { fixBackend = backendEntry.getBackend(); }
					finally { PbRcReferences.cleanup(backendEntry); }	}
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection); }
				if (!intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, fixBackend, intToken, intHalt); }
					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return; }
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null; }
				
				intExclusiveAccessAcquired = true;
				
				var configDataAndRevision = fixBackend.anynodeConfigWorkingCopyService().getConfig();
				var configData = configDataAndRevision.getValue0();
				
				if (!configData.isPresent())
				{
					var reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				var objects = configData.get().getData().getObjects();
				
				// The lookup below repeats getRoutingDomain's rules inline: record name first,
				// then exact comment, with the first match winning when the comment is ambiguous.
				var optDomainName = RestParameterUtils.getOptionalString(fixConnection, "routingDomain");
				if (!optDomainName.isPresent())
				{
					var reason = "Missing parameter: \"routingDomain\".";
					RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				var displayName = RestParameterUtils.getOptionalString(fixConnection, "displayName");				
				var domainName = optDomainName.get();
				
				var domainStacks = objects.routingDomains();
				
				var domainRecord = domainStacks.get(CsObjectRecordName.fromString(domainName));
				
				// Fall back to looking the domain up by its comment (display name)
				if (!domainRecord.isPresent() &&  domainStacks.containsComment(domainName))
				{
					for (var domainStack : domainStacks)
					{
						if (domainStack.getComment().equals(domainName))
						{ 
							if (domainRecord.isPresent())
							{
								isTrs.append(getClass(), trsMethod, "Ambiguous call made. Routing Domain \"" + domainName + "\" exists more than once.");
								break; }
							domainRecord = PbOptional.of(domainStack); }}}
				
				if (!domainRecord.isPresent())
				{
					var reason = "No routing domain with name \"" + domainName + "\" found.";
					RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				var newDomain = domainRecord.get();
				
				if (displayName.isPresent())
				{
					// Only the comment is rebuilt. The record name stays, so replace below finds
					// the existing entry.
					newDomain = domainRecord.get().newBuilder().setComment(displayName.get()).build(); }
					
				var objectTableBuilder = objects.newBuilder();
				
				// The table builder's routing domains get newDomain in place of the stored one.
				objectTableBuilder.routingDomains().replace(newDomain);
				
				var newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
				
				// No check of the result follows; success is sent once setConfig returns.
				try { fixBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(configData.get().getSystemIdentifier()), newConfig, PbOverwrite.nothing(), PbOptional.of(configDataAndRevision.getValue1())); }
				catch (PbException e)
				{
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					var reason = "Error while setting the configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
				
				setResult();
				
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				PbRcReferences.cleanupNullable(fixBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				if (intAcquireExclusiveAccessCoroutine != null) { intAcquireExclusiveAccessCoroutine.process(); }
				super.cleanupSubCoroutinesOnHalt();
			}
			
		}

		/**
		 * Deletes the domain named by routingDomain (record name or comment) and confirms that the
		 * stored result no longer contains it.
		 */
		private class RemoveRequestCoroutine extends RestRequestCoroutine
		{
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			public RemoveRequestCoroutine(WebServerConnection connection) { super(connection, isTrs, "/api/routingDomains/remove", fixUserManagement, DELETE_PERMISSIONS, 0, 0); }

			
			@Override
			protected boolean checkHalted() { return extHalt; }


			@Override
			protected void processRequestImpl() throws PbException
			{
				var trsMethod = "processRequestImpl";
				var trsOperation = "/api/routingDomains/remove";
				
				if (intBackend == null) {
					var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try { intBackend = backendEntry.getBackend(); }
					finally { PbRcReferences.cleanupNullable(backendEntry); }	}
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection); }
				if (!intExclusiveAccessAcquired) { 
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt); }
					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return; }
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;	}
				intExclusiveAccessAcquired = true;
				
				var configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				var configData = configDataAndRevision.getValue0();
				
				if (!configData.isPresent())
				{
					var reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				var objects = configData.get().getData().getObjects();
				
				RoutingDomain lookupRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
					
				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				// Removal goes by the resolved record name, so a comment lookup deletes exactly
				// the one domain it resolved to.
				objectsBuilder.routingDomains().remove(lookupRoutingDomain.getName());
				ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				PbRevision revision = configDataAndRevision.getValue1();
				AnynodeConfigSystemData setConfigData;
				try { setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision)); }
				catch (PbException e)
				{
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					var reason = "Error while setting the configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				PbOptional<RoutingDomain> removedRoutingDomain = setConfigData.getData().getObjects().routingDomains().get(lookupRoutingDomain.getName());
				// Here, presence is the failure case: the domain must be absent from the data
				// setConfig returned.
				if (removedRoutingDomain.isPresent())
				{
					var reason = "Routing domain was not removed.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); 
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				if (intAcquireExclusiveAccessCoroutine != null) { intAcquireExclusiveAccessCoroutine.process(); }
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		/**
		 * Returns the source stack names of one domain as a JSON array. The backend entry is held
		 * for the whole call and released in the finally, on the error paths too.
		 */
		private final class GetSourceNodesRequestCoroutine extends RestRequestCoroutine {
			GetSourceNodesRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/sourceNodes/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod		= "processRequestImpl";
				final String trsOperation	= "/api/routingDomains/sourceNodes/get";

				final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
				try {
					final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
					final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
					if(!configData.isPresent()) {
						final String reason = "Could not get anynode configuration.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}

					final ConfigStatusObjectTable objects		= configData.get().getData().getObjects();
					final RoutingDomain routingDomain			= getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
					// The response lists the names held in the domain's config; they are not
					// checked against existing telephony stacks.
					final PbJsonArray response					= CsObjectRecordNameSetRest.toJsonList(routingDomain.getConfig().getSourceTelephonyStackNames());

					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

					setResult();
				} finally {
					PbRcReferences.cleanupNullable(backendEntry);
				}
			}
		}

		/**
		 * Version 1 of source-node add. The body is a JSON array of stack record names, which are
		 * added to the domain's current set. Names that match no telephony stack are traced but
		 * still added.
		 */
		private final class AddSourceNodesRequestCoroutine extends RestRequestCoroutine {
			AddSourceNodesRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/sourceNodes/add", fixUserManagement, POST_PERMISSIONS, 0, 1);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			/**
			 * Fields are declared after the methods here; they hold the same resumable state as in
			 * the other changing coroutines.
			 */
			private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine	= null;
			private PbJsonArray intReceivedJsonArray						= null;
			private Backend<?, ?> intBackend								= null;
			private ExclusiveAccessToken intToken							= null;
			private boolean intExclusiveAccessAcquired						= false;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine	= null;

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod		= "processRequestImpl";
				final String trsOperation	= "/api/routingDomains/sourceNodes/add";

				/* Receive JSON (array of strings of source nodes to add) */
				if(intReceiveJsonArrayCoroutine == null)
					intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				if(!intReceiveJsonArrayCoroutine.process())
					return;
				if(intReceivedJsonArray == null)
					intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

				if(intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						PbRcReferences.cleanupNullable(backendEntry);
					}
				}

				if(intToken == null)
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

				/* Acquire exclusive access to config */
				if(!intExclusiveAccessAcquired) {
					if(intAcquireExclusiveAccessCoroutine == null)
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					if(!intAcquireExclusiveAccessCoroutine.process())
						return;
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				intExclusiveAccessAcquired = true;

				// The configuration is read only now, under exclusive access; its revision goes to
				// setConfig below.
				final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				if(!configDataAndRevision.getValue0().isPresent()) {
					final String reason = "Could not find local config.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final PbOptional<AnynodeConfigSystemData> configData	= configDataAndRevision.getValue0();
				final ConfigStatusObjectTable objects						= configData.get().getData().getObjects();
				RoutingDomain oldRoutingDomain						= getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
				// CsObjectRecordNameSetRest.fromJson converts the received array into record
				// names.
				final CsObjectRecordNameSet sourceNodeNames					= CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

				// This existence check only traces and never rejects. Posting one known and one
				// unknown stack name adds both and writes one trace line.
				for(final CsObjectRecordName sourceNodeName : sourceNodeNames) {
					if(objects.telephonyStacks().contains(sourceNodeName))
						continue;
					isTrs.appendFmt(getClass(), trsMethod, "Tried to add source node that does not exist: %s", sourceNodeName.toString());
				}

				// The builder starts from the current set, so existing source stacks are kept and
				// addAll adds the received ones.
				final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder		= oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
				sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
				final RoutingDomainOptions routingDomainOptions						= oldRoutingDomain.getConfig().newBuilder()
																					.setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
																					.build();
				// The rebuilt domain keeps its record name, which both replaceIn and the later
				// lookup depend on.
				oldRoutingDomain															= oldRoutingDomain.newBuilder()
																					.setConfig(routingDomainOptions)
																					.build();

				final ConfigStatusObjectTable.Builder intObjectsBuilder				= objects.newBuilder();
				oldRoutingDomain.replaceIn(intObjectsBuilder);

				final ConfigStatusConfiguration newConfig		= configData.get().getData().newBuilder()
																					.setObjects(intObjectsBuilder.build())
																					.build();
				final PbIdentifier systemIdentifier				= configData.get().getSystemIdentifier();
				final PbRevision revision						= configDataAndRevision.getValue1();
				final AnynodeConfigSystemData setConfigData;
				try {
					setConfigData	= intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
				} catch(final PbException e) {
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
					// Here the completion exception wraps the original PbException rather than a
					// reason text.
					throw RestRequestCompletedException.newInstance(e);
				}

				final PbOptional<RoutingDomain> newRoutingDomain	= setConfigData.getData().getObjects().routingDomains().get(oldRoutingDomain.getName());
				if(newRoutingDomain.isPresent() == false) {
					final String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				// The response is the source set as stored, read back from setConfig's result.
				final PbJsonArray response	= CsObjectRecordNameSetRest.toJsonList(newRoutingDomain.get().getConfig().getSourceTelephonyStackNames());
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if(intReceiveJsonArrayCoroutine != null)
					intReceiveJsonArrayCoroutine.process();
				if(intAcquireExclusiveAccessCoroutine != null)
					intAcquireExclusiveAccessCoroutine.process();

				super.cleanupSubCoroutinesOnHalt();
			}
		}

		/**
		 * Version 1 of source-node set. It replaces the domain's whole source set with the
		 * received names. Unknown names are traced as notable but still written.
		 */
		private final class SetSourceNodesRequestCoroutine extends RestRequestCoroutine {
			SetSourceNodesRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/sourceNodes/set", fixUserManagement, PUT_PERMISSIONS, 0, 1);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine	= null;
			private PbJsonArray intReceivedJsonArray						= null;
			private Backend<?, ?> intBackend								= null;
			private ExclusiveAccessToken intToken							= null;
			private boolean intExclusiveAccessAcquired						= false;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine	= null;

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod		= "processRequestImpl";
				final String trsOperation	= "/api/routingDomains/sourceNodes/set";

				/* Receive JSON (array of strings of source nodes to set) */
				if(intReceiveJsonArrayCoroutine == null)
					intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				if(!intReceiveJsonArrayCoroutine.process())
					return;
				if(intReceivedJsonArray == null)
					intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

				if(intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						PbRcReferences.cleanupNullable(backendEntry);
					}
				}

				if(intToken == null)
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

				/* Acquire exclusive access to config */
				if(!intExclusiveAccessAcquired) {
					if(intAcquireExclusiveAccessCoroutine == null)
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					if(!intAcquireExclusiveAccessCoroutine.process())
						return;
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				intExclusiveAccessAcquired = true;

				final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				if(!configDataAndRevision.getValue0().isPresent()) {
					final String reason = "Could not find local config.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final PbOptional<AnynodeConfigSystemData> configData	= configDataAndRevision.getValue0();
				final ConfigStatusObjectTable objects						= configData.get().getData().getObjects();
				RoutingDomain oldRoutingDomain						= getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
				final CsObjectRecordNameSet sourceNodeNames					= CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

				for(final CsObjectRecordName sourceNodeName : sourceNodeNames) {
					if(objects.telephonyStacks().contains(sourceNodeName))
						continue;
					// Traced as notable, whereas add traces the same case at normal level.
					isTrs.appendFmtNotable(getClass(), trsMethod, "Tried to add source node that does not exist: %s", sourceNodeName.toString());
				}

				// A new, empty builder, so the previous source stacks are not carried over and the
				// result holds only the received names.
				final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder		= CsObjectRecordNameSet.Builder.newInstance();
				sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
				final RoutingDomainOptions routingDomainOptions						= oldRoutingDomain.getConfig().newBuilder()
																					.setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
																					.build();
				oldRoutingDomain															= oldRoutingDomain.newBuilder()
																					.setConfig(routingDomainOptions)
																					.build();

				final ConfigStatusObjectTable.Builder objectsBuilder				= objects.newBuilder();
				oldRoutingDomain.replaceIn(objectsBuilder);

				final ConfigStatusConfiguration newConfig		= configData.get().getData().newBuilder()
																					.setObjects(objectsBuilder.build())
																					.build();
				final PbIdentifier systemIdentifier				= configData.get().getSystemIdentifier();
				final PbRevision revision						= configDataAndRevision.getValue1();
				final AnynodeConfigSystemData setConfigData;
				try {
					setConfigData	= intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
				} catch(final PbException e) {
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
					throw RestRequestCompletedException.newInstance(e);
				}

				final PbOptional<RoutingDomain> newRoutingDomain	= setConfigData.getData().getObjects().routingDomains().get(oldRoutingDomain.getName());
				if(newRoutingDomain.isPresent() == false) {
					final String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final PbJsonArray response	= CsObjectRecordNameSetRest.toJsonList(newRoutingDomain.get().getConfig().getSourceTelephonyStackNames());
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if(intReceiveJsonArrayCoroutine != null)
					intReceiveJsonArrayCoroutine.process();
				if(intAcquireExclusiveAccessCoroutine != null)
					intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		/** Removes the posted source node names from a routing domain in the anynode configuration working copy. */
		private final class RemoveSourceNodesRequestCoroutine extends RestRequestCoroutine {
			private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
			private PbJsonArray intReceivedJsonArray;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			RemoveSourceNodesRequestCoroutine(final WebServerConnection connection) {
				super(connection, Imp.this.isTrs, "/api/routingDomains/sourceNodes/remove", Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 2);
			}

			@Override
			protected boolean checkHalted() {
				return Imp.this.extHalt;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/sourceNodes/remove";
				if (intReceiveJsonArrayCoroutine == null)
					intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				
				if(! intReceiveJsonArrayCoroutine.process()) return;
				// The result is fetched on every call that gets past the receive step; the
				// remaining steps are guarded as in the other coroutines.
				intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						PbRcReferences.cleanupNullable(backendEntry);
					}
				}

				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null)
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					if(! intAcquireExclusiveAccessCoroutine.process()) return;
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				intExclusiveAccessAcquired = true;

				PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				if (!configDataAndRevision.getValue0().isPresent()) {
					String reason = "Could not find local config.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				RoutingDomain oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
				// The names to remove are not checked against existing telephony stacks.
				final CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);
				CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder = oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
				// removeAll on a builder seeded with the current set drops the received names and
				// keeps all others.
				sourceTelephonyStackNamesBuilder.removeAll(sourceNodeNames);

				RoutingDomainOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build()).build();
				oldRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				oldRoutingDomain.replaceIn(objectsBuilder);
				ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

				PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				PbRevision revision = configDataAndRevision.getValue1();
				AnynodeConfigSystemData setConfigData;
				try {
					setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
				} catch (PbException e) {
					isTrs.appendExceptionNotable(this.getClass(), trsMethod, e);
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
					throw RestRequestCompletedException.newInstance(e);
				}
				
				PbOptional<RoutingDomain> removedRoutingDomain = setConfigData.getData().getObjects().routingDomains().get(oldRoutingDomain.getName());
				if (!removedRoutingDomain.isPresent()) {
					String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				// Answers with the remaining source names as stored.
				final PbJsonArray response = CsObjectRecordNameSetRest.toJsonList(removedRoutingDomain.get().getConfig().getSourceTelephonyStackNames());
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if(intReceiveJsonArrayCoroutine != null)
					intReceiveJsonArrayCoroutine.process();

				if(intAcquireExclusiveAccessCoroutine != null)
					intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}

    /**
     * Legacy source-node change, shared by add version 0, set version 0 and remove version 1. The
     * mode selects the path, permissions and version bounds in the constructor. It also decides
     * whether names must exist, how the set is changed and which success text is sent. Unlike the
     * current classes, it answers with a text message rather than with the resulting set.
     */
    private class ModifySourceNodesRequestCoroutineV0 extends RestRequestCoroutine {

      /**
       * Fixed for the coroutine's lifetime and read throughout processRequestImpl.
       */
      private final ModifiySourceNodesMode extMode;
      private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
      private PbJsonArray intReceivedJsonArray = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;


      public ModifySourceNodesRequestCoroutineV0(
          WebServerConnection connection, ModifiySourceNodesMode mode) {
        // Derived from mode. ADD gives the add path, POST permissions and bounds 0 to 1. REMOVE
        // gives the remove path, DELETE permissions and 0 to 2. SET gives the set path, POST
        // permissions and 0 to 1.
        super(
            connection,
            isTrs,
            mode.equals(ModifiySourceNodesMode.ADD)
                ? "/api/routingDomains/sourceNodes/add"
                : mode.equals(ModifiySourceNodesMode.REMOVE)
                    ? "/api/routingDomains/sourceNodes/remove"
                    : mode.equals(ModifiySourceNodesMode.SET)
                        ? "/api/routingDomains/sourceNodes/set"
                        : "",
            fixUserManagement,
            mode.equals(ModifiySourceNodesMode.REMOVE) ? DELETE_PERMISSIONS : POST_PERMISSIONS,
            mode.equals(ModifiySourceNodesMode.ADD)
                ? 0
                : mode.equals(ModifiySourceNodesMode.REMOVE)
                    ? 0
                    : mode.equals(ModifiySourceNodesMode.SET) ? 0 : -1,
            mode.equals(ModifiySourceNodesMode.ADD)
                ? 1
                : mode.equals(ModifiySourceNodesMode.REMOVE)
                    ? 2
                    : mode.equals(ModifiySourceNodesMode.SET) ? 1 : -1);

        PbArguments.checkNotNull(mode, "mode");
        extMode = mode;
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";

        // The operation name is the connection's URI plus "?version=0". For a URI of
        // /api/routingDomains/sourceNodes/add it reads
        // /api/routingDomains/sourceNodes/add?version=0.
        final String trsOperation = fixConnection.getUri() + "?version=0";

        if (intReceiveJsonArrayCoroutine == null) {
          intReceiveJsonArrayCoroutine =
              RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(
                  isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
        }

        if (!intReceiveJsonArrayCoroutine.process()) {
          return;
        }

        // A completion exception from getResult is passed on untouched, because that request is
        // already answered. Any other PbException becomes the client error "No source node IDs
        // detected."
        if (intReceivedJsonArray == null) {
          try {
            intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
          } catch (RestRequestCompletedException e) {
            throw e;
          } catch (PbException e) {
            final String reason = "No source node IDs detected.";
            RestResponseUtils.completeWithClientError(
                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }
        }

        if (intBackend == null) {
          final BackendEntry<?> backendEntry =
              RestParameterUtils.getBackendEntry(
                  fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);

          try {
            intBackend = backendEntry.getBackend();
          } finally {
            PbRcReferences.cleanupNullable(backendEntry);
          }
        }

        if (intToken == null) {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if (!intExclusiveAccessAcquired) {

          if (intAcquireExclusiveAccessCoroutine == null) {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                    isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
          }

          if (!intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }

          intAcquireExclusiveAccessCoroutine.getResult();

          intAcquireExclusiveAccessCoroutine = null;
        }

        intExclusiveAccessAcquired = true;

        final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
            intBackend.anynodeConfigWorkingCopyService().getConfig();

        if (!configDataAndRevision.getValue0().isPresent()) {
          final String reason = "Could not find local config.";

          RestResponseUtils.completeWithServerError(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        final PbOptional<String> requestedDomainName =
            RestParameterUtils.getOptionalString(fixConnection, "routingDomain");

        // A missing routingDomain is handled differently from getRoutingDomain: the bad-parameter
        // response is traced as notable, and the coroutine ends through setResult(PbVoid) instead
        // of throwing.
        if (!requestedDomainName.isPresent()) {
          final String message = "Missing parameter: \"routingDomain\".";

          // setNotable and delNotable bracket only the response, so only that trace output is
          // marked.
          isTrs.setNotable();

          RestResponseUtils.completeWithBadParameter(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, message);

          isTrs.delNotable();

          setResult(PbVoid.getInstance());

          return;
        }

        final String domainName = requestedDomainName.get();

        final RoutingDomainTable domainStacks = objects.routingDomains();

        PbOptional<RoutingDomain> domainRecord =
            domainStacks.get(CsObjectRecordName.fromString(domainName));

        // The same comment fallback and first-match rule as getRoutingDomain.
        if (!domainRecord.isPresent() && domainStacks.containsComment(domainName)) {
          for (final RoutingDomain domainStack : domainStacks) {
            if (domainStack.getComment().equals(domainName)) {
              if (domainRecord.isPresent()) {
                isTrs.append(
                    getClass(),
                    trsMethod,
                    "Ambiguous call made. Routing Domain \"" + domainName + "\" exists more than once.");

                break;
              }

              domainRecord = PbOptional.of(domainStack);
            }
          }
        }

        if (!domainRecord.isPresent()) {
          final String reason = "No routing domain with name \"" + domainName + "\" found.";
          RestResponseUtils.completeWithBadParameter(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final RoutingDomain oldRoutingDomain = domainRecord.get();

        // Converts the received array into record names for the switch below.
        final CsObjectRecordNameSet sourceNodeNames =
            CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

        // check whether the IDs send by the user actually exist in the backend
        if (extMode != ModifiySourceNodesMode.REMOVE) {
          for (final CsObjectRecordName sourceNodeName : sourceNodeNames) {
            if (objects.telephonyStacks().contains(sourceNodeName)) {
              continue;
            }

            final String reason = "No node by found by id: " + sourceNodeName.toString();
            RestResponseUtils.completeWithBadParameter(
                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }
        }

        // get builder for source node names list
        CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder =
            oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();

        // add / remove / set source node names from list
        switch (extMode) {
          // ADD merges the received names into the current set.
          case ADD:
            sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
            break;

          // REMOVE drops the received names from the current set.
          case REMOVE:
            sourceTelephonyStackNamesBuilder.removeAll(sourceNodeNames);
            break;

          case SET:
            // SET discards the builder seeded with the current set and starts from the received
            // set, so current {A, B} and received {C} give {C}.
            sourceTelephonyStackNamesBuilder = sourceNodeNames.newBuilder();
            break;

          default:
            // Not reached with the three current modes. A new mode needs a case here and in the
            // response switch below.
            throw new PbUnimplementedEnumError(extMode);
        }

        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

        // rebuild routing domain with edited source node ids list
        final RoutingDomainOptions routingDomainOptions =
            oldRoutingDomain
                .getConfig()
                .newBuilder()
                .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
                .build();

        // The table copy's routing domains get the rebuilt domain in place of the old one with the
        // same record name.
        objectsBuilder
            .routingDomains()
            .replace(oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build());

        final ConfigStatusConfiguration newConfig =
            configData
                .get()
                .getData()
                .newBuilder()
                .setObjects(objectsBuilder.build())
                .build();

        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final PbRevision revision = configDataAndRevision.getValue1();

        try {
          intBackend
              .anynodeConfigWorkingCopyService()
              .setConfig(
                  intToken,
                  PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));

          // The success response is sent inside the try, straight after setConfig, with one text
          // per mode. The stored result is not read back.
          switch (extMode) {
            case ADD:
              RestResponseUtils.completeWithSuccess(
                  fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Added source nodes.");
              break;

            case REMOVE:
              RestResponseUtils.completeWithSuccess(
                  fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Removed source node.");
              break;

            case SET:
              RestResponseUtils.completeWithSuccess(
                  fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Set source nodes.");
              break;

            default:
              throw new PbUnimplementedEnumError(extMode);
          }
        } catch (PbException e) {
          isTrs.appendExceptionNotable(getClass(), trsMethod, e);

          RestResponseUtils.completeWithServerError(
              fixConnection,
              isTrs,
              getClass(),
              trsMethod,
              trsOperation,
              "Error while setting the configuration.");
          // The completion exception wraps the original PbException.
          throw RestRequestCompletedException.newInstance(e);
        }

        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        PbRcReferences.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        if (intReceiveJsonArrayCoroutine != null) {
          intReceiveJsonArrayCoroutine.process();
        }

        if (intAcquireExclusiveAccessCoroutine != null) {
          intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Legacy single-node removal for remove version 0. The stack to drop comes from the nodeId
     * query parameter, so there is no body and no receive coroutine.
     */
    private class RemoveSourceNodesCoroutineV0 extends RestRequestCoroutine {
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;

      public RemoveSourceNodesCoroutineV0(WebServerConnection connection) {
        super(
            connection,
            isTrs,
            "/api/routingDomains/sourceNodes/remove",
            fixUserManagement,
            DELETE_PERMISSIONS,
            0,
            1);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";

        final String trsOperation = "/api/routingDomains/sourceNodes/remove?version=0";

        if (intBackend == null) {
          final BackendEntry<?> backendEntry =
              RestParameterUtils.getBackendEntry(
                  fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);

          try {
            intBackend = backendEntry.getBackend();
          } finally {
            PbRcReferences.cleanupNullable(backendEntry);
          }
        }

        if (intToken == null) {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if (!intExclusiveAccessAcquired) {

          if (intAcquireExclusiveAccessCoroutine == null) {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                    isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
          }

          if (!intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }

          intAcquireExclusiveAccessCoroutine.getResult();

          intAcquireExclusiveAccessCoroutine = null;
        }

        intExclusiveAccessAcquired = true;

        final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
            intBackend.anynodeConfigWorkingCopyService().getConfig();

        if (!configDataAndRevision.getValue0().isPresent()) {
          final String reason = "Could not get anynode configuration.";

          RestResponseUtils.completeWithServerError(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        final RoutingDomain oldRoutingDomain =
            getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

        // A missing nodeId and one that is not a record name both end in the same bad-parameter
        // response.
        final PbOptional<CsObjectRecordName> sourceNodeName =
            CsObjectRecordName.fromString(
                RestParameterUtils.getOptionalString(fixConnection, "nodeId"));

        if (!sourceNodeName.isPresent()) {
          final String reason = "Invalid or missing parameter: \"nodeId\".";
          RestResponseUtils.completeWithBadParameter(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder =
            oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();

        // Only this one name is removed, and it is not checked against existing stacks.
        sourceTelephonyStackNamesBuilder.remove(sourceNodeName.get());

        final ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();

        final RoutingDomainOptions routingDomainOptions =
            oldRoutingDomain
                .getConfig()
                .newBuilder()
                .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
                .build();

        objectTableBuilder
            .routingDomains()
            .replace(oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build());

        final ConfigStatusConfiguration newConfig =
            configData
                .get()
                .getData()
                .newBuilder()
                .setObjects(objectTableBuilder.build())
                .build();

        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final PbRevision revision = configDataAndRevision.getValue1();

        try {
          intBackend
              .anynodeConfigWorkingCopyService()
              .setConfig(
                  intToken,
                  PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
        } catch (PbException e) {
          isTrs.appendExceptionNotable(getClass(), trsMethod, e);

          final String reason = "Error while setting anynode configuration.";
          RestResponseUtils.completeWithServerError(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(e);
        }

        // Answers with a fixed text; the stored result is not read back.
        RestResponseUtils.completeWithSuccess(
            fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Removed source node.");

        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        PbRcReferences.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        if (intAcquireExclusiveAccessCoroutine != null) {
          intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

        /**
         * Reports whether proceeding is set in the domain's config, as the plain text "enabled" or
         * "disabled". Read-only and finishes in a single pass.
         */
        private final class GetProceedingSignalRequestCoroutine extends RestRequestCoroutine {

            GetProceedingSignalRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/proceedingSignal/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/get";

                final var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                        isTrs, getClass(), trsMethod, trsOperation);
                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision;
                try {
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    PbRcReferences.cleanup(backendEntry);
                }
                final var configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final var objects = configData.get().getData().getObjects();
                final var routingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

                // isProceeding is read from the working copy as it was just read, without
                // exclusive access.
                final boolean proceeding = routingDomain.getConfig().isProceeding();

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        proceeding ? "enabled" : "disabled");

                setResult();
            }
        }

        /**
         * Sets the proceeding flag of one domain. When it is already set, the request succeeds
         * without writing. Otherwise the flag is written and then checked in the stored result.
         */
        private final class EnableProceedingSignalRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?>                                                  intBackend;
            private ExclusiveAccessToken                                           intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                    intAcquireExclusiveAccessCoroutine;
            private boolean                                                        intExclusiveAccessAcquired;

            EnableProceedingSignalRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/proceedingSignal/enable", fixUserManagement, POST_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/enable";

                if (intBackend == null) {
                    final var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                            isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        PbRcReferences.cleanup(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();

                    intExclusiveAccessAcquired = true;
                }

                final var configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final var configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final var objects = configData.get().getData().getObjects();
                final var oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

                final boolean proceeding = oldRoutingDomain.getConfig().isProceeding();
                // Already proceeding: success without a write, so repeating the request gives the
                // same outcome.
                if (proceeding) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                    setResult();
                    return;
                }

                final var objectsBuilder = objects.newBuilder();
                // Only proceeding changes in the rebuilt options; every other option is copied
                // from the old config.
                final var routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().setProceeding(true).build();
                final var newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

                newRoutingDomain.replaceIn(objectsBuilder);

                final var newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final var revision = configDataAndRevision.getValue1();

                final var systemIdentifier = configData.get().getSystemIdentifier();
                // setConfig is not wrapped in a try here, so a PbException propagates out of
                // processRequestImpl as declared.
                final var setConfig = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));

                final var modifiedRoutingDomain = setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The stored domain must show the flag set; if it does not, the write is answered
                // as a server error.
                if (!modifiedRoutingDomain.get().getConfig().isProceeding()) {
                    final String reason = "Did not enable proceeding state for routing domain \""
                            + modifiedRoutingDomain.get().getName() + "\".";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                PbRcReferences.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Mirror of the enable coroutine. It clears proceeding, succeeds without writing when the
         * flag is already clear, and checks the stored result otherwise.
         */
        private final class DisableProceedingSignalRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?>                                                  intBackend;
            private ExclusiveAccessToken                                           intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                    intAcquireExclusiveAccessCoroutine;
            private boolean                                                        intExclusiveAccessAcquired;

            DisableProceedingSignalRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/proceedingSignal/disable", fixUserManagement, POST_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/disable";

                if (intBackend == null) {
                    final var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                            isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        PbRcReferences.cleanup(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();

                    intExclusiveAccessAcquired = true;
                }

                final var configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final var configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final var objects = configData.get().getData().getObjects();
                final var oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

                final boolean proceeding = oldRoutingDomain.getConfig().isProceeding();
                // Already clear, so nothing is written.
                if (!proceeding) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                    setResult();
                    return;
                }

                final var objectsBuilder = objects.newBuilder();
                // Only proceeding changes in the rebuilt options.
                final var routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().setProceeding(false).build();
                final var newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

                newRoutingDomain.replaceIn(objectsBuilder);

                final var newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final var revision = configDataAndRevision.getValue1();

                final var systemIdentifier = configData.get().getSystemIdentifier();
                // As in enable, a PbException from setConfig propagates.
                final var setConfig = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));

                final var modifiedRoutingDomain = setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                if (modifiedRoutingDomain.get().getConfig().isProceeding()) {
                    final String reason = "Did not disable proceeding state for routing domain \""
                            + modifiedRoutingDomain.get().getName() + "\".";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                PbRcReferences.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Reports "enabled" when MAINTENANCE_ROUTE is among the known flags of the domain's
         * config, and "disabled" otherwise.
         */
        private final class GetRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine {

            GetRouteInMaintenanceRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/routeInMaintenance/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routeInMaintenance/get";

                final var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                        isTrs, getClass(), trsMethod, trsOperation);
                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision;
                try {
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    PbRcReferences.cleanup(backendEntry);
                }

                final var configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final var objects = configData.get().getData().getObjects();
                final var routingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

                // Only known flags are consulted for MAINTENANCE_ROUTE.
                final boolean isRouteInMaintenance = routingDomain.getConfig().getFlags().getKnownFlags().contains(TelrtFlag.MAINTENANCE_ROUTE);

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        isRouteInMaintenance ? "enabled" : "disabled");

                setResult();
            }
        }

    /**
     * Processes the "/api/routingDomains/routeInMaintenance/enable" request.
     */
    private final class EnableRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine
    {
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;

      EnableRouteInMaintenanceRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              "/api/routingDomains/routeInMaintenance/enable",
              fixUserManagement,
              POST_PERMISSIONS,
              0,
              0);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException
      {
        String trsMethod = "processRequestImpl";
        String trsOperation = "/api/routingDomains/routeInMaintenance/enable";

        if(intBackend == null)
        {
          /* ** Create a backend entry for the parameters. ** */
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                            fixBackendsService,
                                                                            isTrs,
                                                                            getClass(),
                                                                            trsMethod,
                                                                            trsOperation);
          /* ** Get the backend from the entry. ** */
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            PbRcReferences.cleanup(backendEntry);
          }
        }

        if(intToken == null)
        {
          /* ** Get the token to access anynode configuration. ** */
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if(intExclusiveAccessAcquired == false)
        {
          /* ** Create the coroutine to acquire exclusive access. ** */
          if(intAcquireExclusiveAccessCoroutine == null)
          {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs,
                                             trsOperation,
                                             isTask.asSignalable(),
                                             fixConnection,
                                             intBackend,
                                             intToken,
                                             intHalt);
          }

          /* ** Try to acquire exclusive access. ** */
          if(intAcquireExclusiveAccessCoroutine.process() == false)
          {
            return;
          }

          /* ** Exclusive access could be acquired. ** */
          intAcquireExclusiveAccessCoroutine.getResult();

          intExclusiveAccessAcquired = true;
        }
        else
        {
          /* ** Acquiring exclusive access was completed before. ** */
        }

        /* ** Get the stored configuration. ** */
        PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
            intBackend.anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

        if(configData.isPresent() == false)
        {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        /* ** Get the routing domain. ** */
        RoutingDomain oldRoutingDomain =
            getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

        /* ** Check if the routing domain is already in maintenance mode. ** */
        ImmutableSet<TelrtFlag> oldKnownFlags = oldRoutingDomain.getConfig().getFlags()
                                                                .getKnownFlags();

        boolean isRouteInMaintenance = oldKnownFlags.contains(TelrtFlag.MAINTENANCE_ROUTE);

        if(isRouteInMaintenance == true)
        {
          // We are already in maintenance mode
          // This is a success
          RestResponseUtils.completeWithSuccess(fixConnection,
                                                isTrs,
                                                getClass(),
                                                trsMethod,
                                                trsOperation);
          setResult();
          return;
        }

        // The new flag set is the old known flags plus MAINTENANCE_ROUTE. ImmutableSet's builder
        // would ignore a duplicate, but the early return above already rules one out.
        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

        /* ** Create a new known flags including the MAINTENANCE flag. ** */
        ImmutableSet<TelrtFlag> newKnownFlags =
            ImmutableSet.<TelrtFlag> builder().addAll(oldKnownFlags)
                        .add(TelrtFlag.MAINTENANCE_ROUTE)
                        .build();

        /* ** Create new routing domain options including the MAINTENANCE flag. ** */
        RoutingDomainOptions routingDomainOptions =
            oldRoutingDomain.getConfig().newBuilder()
                            .setFlags(newKnownFlags)
                            .build();

        /* ** Create the new routing domain. ** */
        RoutingDomain newRoutingDomain =
            oldRoutingDomain.newBuilder()
                            .setConfig(routingDomainOptions)
                            .build();

        /* ** Replace the old routing domain by the new one. ** */
        newRoutingDomain.replaceIn(objectsBuilder);

        /* ** Create the new configuration. ** */
        ConfigStatusConfiguration newConfig =
            configData.get().getData().newBuilder()
                      .setObjects(objectsBuilder.build())
                      .build();

        /* ** Store the new configuration. ** */
        PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        PbRevision revision = configDataAndRevision.getValue1();

        // setConfig is not wrapped in a try; a PbException propagates out of processRequestImpl.
        AnynodeConfigSystemData setConfig =
            intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                   PbOptional.of(systemIdentifier),
                                                                   newConfig,
                                                                   PbOverwrite.nothing(),
                                                                   PbOptional.of(revision));

        /* ** Check if the modified routing domain is in the configuration. ** */
        PbOptional<RoutingDomain> modifiedRoutingDomain =
            setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());

        if(modifiedRoutingDomain.isPresent() == false)
        {
          String reason = "Could not find modified routing domain.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        /* ** Check if the modified routing domain is enabled for maintenance mode. ** */
        isRouteInMaintenance =
            modifiedRoutingDomain.get().getConfig().getFlags().getKnownFlags()
                                 .contains(TelrtFlag.MAINTENANCE_ROUTE);

        if(isRouteInMaintenance == false)
        {
          String reason = "Did not enable routing domain \"" +
                          modifiedRoutingDomain.get().getName() + "\" for maintenance mode.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        /* ** Return success. ** */
        RestResponseUtils.completeWithSuccess(fixConnection,
                                              isTrs,
                                              getClass(),
                                              trsMethod,
                                              trsOperation);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        PbRcReferences.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if(intAcquireExclusiveAccessCoroutine != null)
        {
          // Execute sub-coroutine so that it can release any allocated resources
          // Make sure to not leave this method without executing the sub-coroutine
          intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Processes the "/api/routingDomains/routeInMaintenance/disable" request.
     */
    private final class DisableRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine
    {
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;

      DisableRouteInMaintenanceRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              "/api/routingDomains/routeInMaintenance/disable",
              fixUserManagement,
              POST_PERMISSIONS,
              0,
              0);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException
      {
        String trsMethod = "processRequestImpl";
        String trsOperation = "/api/routingDomains/routeInMaintenance/disable";

        if(intBackend == null)
        {
          /* ** Create a backend entry for the parameters. ** */
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                            fixBackendsService,
                                                                            isTrs,
                                                                            getClass(),
                                                                            trsMethod,
                                                                            trsOperation);
          /* ** Get the backend from the entry. ** */
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            PbRcReferences.cleanup(backendEntry);
          }
        }

        if(intToken == null)
        {
          /* ** Get the token to access anynode configuration. ** */
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if(intExclusiveAccessAcquired == false)
        {
          /* ** Create the coroutine to acquire exclusive access. ** */
          if(intAcquireExclusiveAccessCoroutine == null)
          {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs,
                                             trsOperation,
                                             isTask.asSignalable(),
                                             fixConnection,
                                             intBackend,
                                             intToken,
                                             intHalt);
          }

          /* ** Try to acquire exclusive access. ** */
          if(intAcquireExclusiveAccessCoroutine.process() == false)
          {
            return;
          }

          /* ** Exclusive access could be acquired. ** */
          intAcquireExclusiveAccessCoroutine.getResult();

          intExclusiveAccessAcquired = true;
        }
        else
        {
          /* ** Acquiring exclusive access was completed before. ** */
        }

        /* ** Get the stored configuration. ** */
        PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
            intBackend.anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

        if(configData.isPresent() == false)
        {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        /* ** Get the routing domain. ** */
        RoutingDomain oldRoutingDomain =
            getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

        /* ** Check if the routing domain is in maintenance mode. ** */
        ImmutableSet<TelrtFlag> oldKnownFlags = oldRoutingDomain.getConfig().getFlags()
                                                                .getKnownFlags();

        boolean isRouteInMaintenance = oldKnownFlags.contains(TelrtFlag.MAINTENANCE_ROUTE);

        if(isRouteInMaintenance == false)
        {
          // We are not in maintenance mode
          // This is a success
          RestResponseUtils.completeWithSuccess(fixConnection,
                                                isTrs,
                                                getClass(),
                                                trsMethod,
                                                trsOperation);
          setResult();
          return;
        }

        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

        /* ** Create a new known flags not including the MAINTENANCE flag. ** */
        ImmutableSet.Builder<TelrtFlag> newKnownFlagsBuilder = ImmutableSet.<TelrtFlag> builder();

        // Copies every known flag except MAINTENANCE_ROUTE, so {A, MAINTENANCE_ROUTE} becomes {A}.
        // ImmutableSet keeps the remaining flags in their original order.
        for(TelrtFlag telrtFlag : oldKnownFlags)
        {
          if(telrtFlag.equals(TelrtFlag.MAINTENANCE_ROUTE))
          {
            // Do not add the MAINTENANCE flag to the new set of known flags
          }
          else
          {
            newKnownFlagsBuilder.add(telrtFlag);
          }
        }

        /* ** Create new routing domain options not including the MAINTENANCE flag. ** */
        RoutingDomainOptions routingDomainOptions =
            oldRoutingDomain.getConfig().newBuilder()
                            .setFlags(newKnownFlagsBuilder.build())
                            .build();

        /* ** Create the new routing domain. ** */
        RoutingDomain newRoutingDomain =
            oldRoutingDomain.newBuilder()
                            .setConfig(routingDomainOptions)
                            .build();

        /* ** Replace the old routing domain by the new one. ** */
        newRoutingDomain.replaceIn(objectsBuilder);

        /* ** Create the new configuration. ** */
        ConfigStatusConfiguration newConfig =
            configData.get().getData().newBuilder()
                      .setObjects(objectsBuilder.build())
                      .build();

        /* ** Store the new configuration. ** */
        PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        PbRevision revision = configDataAndRevision.getValue1();

        // As in enable, exceptions from setConfig propagate.
        AnynodeConfigSystemData setConfig =
            intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                   PbOptional.of(systemIdentifier),
                                                                   newConfig,
                                                                   PbOverwrite.nothing(),
                                                                   PbOptional.of(revision));

        /* ** Check if the modified routing domain is in the configuration. ** */
        PbOptional<RoutingDomain> modifiedRoutingDomain =
            setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());

        if(modifiedRoutingDomain.isPresent() == false)
        {
          String reason = "Could not find modified routing domain.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        /* ** Check if the modified routing domain is disabled for maintenance mode. ** */
        isRouteInMaintenance =
            modifiedRoutingDomain.get().getConfig().getFlags().getKnownFlags()
                                 .contains(TelrtFlag.MAINTENANCE_ROUTE);

        if(isRouteInMaintenance == true)
        {
          String reason = "Did not disable routing domain \"" +
                          modifiedRoutingDomain.get().getName() + "\" for maintenance mode.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        /* ** Return success. ** */
        RestResponseUtils.completeWithSuccess(fixConnection,
                                              isTrs,
                                              getClass(),
                                              trsMethod,
                                              trsOperation);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        PbRcReferences.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if(intAcquireExclusiveAccessCoroutine != null)
        {
          // Execute sub-coroutine so that it can release any allocated resources
          // Make sure to not leave this method without executing the sub-coroutine
          intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Processes the "/api/routingDomains/routes/get" request.
     */
    private final class GetRoutesRequestCoroutine extends RestRequestCoroutine
    {
      GetRoutesRequestCoroutine(WebServerConnection connection)
      {
        // Version bounds 0 to 1; intVersion chooses the JSON format below.
        super(connection,
              isTrs,
              "/api/routingDomains/routes/get",
              fixUserManagement,
              GET_PERMISSIONS,
              0,
              1);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException
      {
        String trsMethod = "processRequestImpl";
        String trsOperation = "/api/routingDomains/routes/get";

        /* ** Create a backend entry for the parameters. ** */
        BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                          fixBackendsService,
                                                                          isTrs,
                                                                          getClass(),
                                                                          trsMethod,
                                                                          trsOperation);
        // The backend entry is held only for the duration of this call. It is released in the
        // finally block on every exit, including the bad-parameter and other thrown exceptions.
        try
        {
          /* ** Get the stored configuration. ** */
          PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
              backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();

          PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

          if(configData.isPresent() == false)
          {
            String reason = "Could not get anynode configuration.";
            RestResponseUtils.completeWithServerError(fixConnection,
                                                      isTrs,
                                                      getClass(),
                                                      trsMethod,
                                                      trsOperation,
                                                      reason);

            throw RestRequestCompletedException.newInstance(reason);
          }

          ConfigStatusObjectTable objects = configData.get().getData().getObjects();

          /* ** Get the routing domain. ** */
          RoutingDomain routingDomain =
              getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

          /* ** Get the "mode" parameter if any. ** */
          PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");

          // Establishment routes are returned unless mode is pathReplacement; any other mode value
          // is rejected.
          boolean establishmentMode = true;

          if(mode.isPresent())
          {
            switch(mode.get())
            {
              case "establishment":
              {
                establishmentMode = true;
                break;
              }
              case "pathReplacement":
              {
                establishmentMode = false;
                break;
              }
              default:
              {
                // An unknown mode completes with a bad-parameter response and ends the request
                // by throwing.
                String reason = "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get();
                // An unknown mode text, for example "replacement", is rejected with the accepted
                // values listed in the message.
                RestResponseUtils.completeWithBadParameter(
                    fixConnection,
                    isTrs,
                    getClass(),
                    trsMethod,
                    trsOperation,
                    reason);
                throw RestRequestCompletedException.newInstance(reason);
              }
            }
          }
          else
          {
            /* ** The parameter is optional, default is establishment mode. ** */
          }

          /* ** Get the routes to return. ** */
          RoutingDomainRouteList routes;

          if(establishmentMode)
          {
            /* ** Get the establishment routes. ** */
            routes = routingDomain.getConfig().getEstablishmentRoutes();
          }
          else
          {
            /* ** Get the path replacement routes. ** */
            routes = routingDomain.getConfig().getPathReplacementRoutes();
          }

          PbJsonArray response;

          // Version 0 uses the legacy RoutingDomainRouteListRestV0 format and version 1 the
          // current one. Any other value is treated as impossible, given the 0 to 1 bounds passed
          // to the constructor.
          if(intVersion == 0)
          {
            response = RoutingDomainRouteListRestV0.toJsonList(routes);
          }
          else if(intVersion == 1)
          {
            response = RoutingDomainRouteListRest.toJsonList(routes);
          }
          else
          {
            throw new PbUnreachableCodeError();
          }

          /* ** Send the result. ** */
          RestResponseUtils.completeWithSuccess(fixConnection,
                                                isTrs,
                                                getClass(),
                                                trsMethod,
                                                trsOperation,
                                                response);
          setResult();
        }
        finally
        {
          PbRcReferences.cleanup(backendEntry);
        }
      }
    }

    /**
     * Processes the "/api/routingDomains/routes/set" request.
     */
    private final class SetRouteRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * The old-route selector is captured on the first call, so later calls do not read the
       * parameters again. index takes precedence over routeName when both are given.
       */
      private PbOptional<Integer> intOldRouteIndex = PbOptional.empty();
      private PbOptional<String> intOldRouteComment = PbOptional.empty();
      private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
      private PbJsonObject intReceivedJsonObject = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;

      SetRouteRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              "/api/routingDomains/routes/set",
              fixUserManagement,
              PUT_PERMISSIONS,
              0,
              1);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

			@Override
			protected void processRequestImpl() throws PbException
			{
				String trsMethod = "processRequestImpl";
				String trsOperation = "/api/routingDomains/routes/set";

				if (! intOldRouteIndex.isPresent() && ! intOldRouteComment.isPresent())
				{
					PbOptional<Integer> routeIndex =
						RestParameterUtils.getOptionalInt(fixConnection, "index");
					// The parameter is named routeName here, while clone and remove use
					// displayName.
					PbOptional<String> routeComment =
						RestParameterUtils.getOptionalString(fixConnection, "routeName");
					// One of index or routeName is required. Without either, the request is
					// answered before the body is received.
					if (! routeIndex.isPresent() && ! routeComment.isPresent())
					{
						String reason = "Missing parameter: "
							+ "Either the \"index\" or \"routeName\" must be specified.";
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs,
							getClass(), trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}

					intOldRouteIndex = routeIndex;
					intOldRouteComment = routeComment;
				}

				if (intReceiveJsonObjectCoroutine == null)
				{
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance
						(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(),
							fixConnection, PbDefaultable.getDefault(), intHalt);
				}
				if (! intReceiveJsonObjectCoroutine.process()) return;
				if (intReceivedJsonObject == null)
					intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();

				if (intBackend == null)
				{
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
						fixConnection, fixBackendsService, isTrs, getClass(),
						trsMethod, trsOperation);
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
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				if (! intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null)
					{
						intAcquireExclusiveAccessCoroutine =
							RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.
							newInstance(isTrs, trsOperation,
								isTask.asSignalable(),
								fixConnection, intBackend, intToken, intHalt);
					}
					if (! intAcquireExclusiveAccessCoroutine.process()) return;
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;

				}
				intExclusiveAccessAcquired = true;

				PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
					intBackend.anynodeConfigWorkingCopyService().getConfig();
				if (! configDataAndRevision.getValue0().isPresent())
				{
					String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();

				RoutingDomain routingDomain = getRoutingDomain(fixConnection, trsOperation,
					objects.routingDomains());

				// mode is read after the lock; establishment is the default.
				PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");

				// establishment (true) | pathReplacement (false)
				boolean establishmentMode;

				if (mode.isPresent())
				{
					switch (mode.get())
					{
						case "pathReplacement":
							establishmentMode = false;
							break;
						case "establishment":
							establishmentMode = true;
							break;
						default:
							String reason =
								"Unknown value for \"mode\" (establishment | pathReplacement): " +
									mode.get();
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
									trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
					}
				}
				else
				{
					// defaults to establishment mode
					establishmentMode = true;
				}

				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				RoutingDomainRoute newRoute;

				// Version 0 parses the body with the legacy template and its builder, version 1
				// with RouteTemplateRest. Both branches then require the part that matches the
				// mode: the establishment options for establishment, the replacement options for
				// pathReplacement.
				if (intVersion == 0)
				{
					RouteTemplateV0 routeTemplateV0 = RouteTemplateRestV0.fromJson(intReceivedJsonObject);
					RoutingDomainRoute.Builder routerRouteBuilder = routeTemplateV0.toTelephonyRouterRouteBuilder();
					if (establishmentMode)
					{
						PbOptional<RouteEstablishTemplateV0> establishOptions = routeTemplateV0.getEstablishOptions();
						if (! establishOptions.isPresent())
						{
							String reason = "Missing parameter: "
								+ "\"establishment\"";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						// The conversion receives the same table builder that is written back at
						// the end.
						RoutingDomainRouteEstablish establish =
							establishOptions.get().toTelephonyRouterRouteEstablish(objectsBuilder);
						routerRouteBuilder.setEstablish(establish);
					}
					else
					{
						PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplateV0.getReplaceOptions();
						if (! replaceOptions.isPresent())
						{
							String reason = "Missing parameter: "
								+ "\"pathReplacement\"";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						TelrtRouteReplace replace =
							replaceOptions.get().toTelrtRouteReplace(objectsBuilder);
						routerRouteBuilder.setReplace(replace);
					}
					// The route is built only after its mode-specific part has been set.
					newRoute = routerRouteBuilder.build();
				}
				else if (intVersion == 1)
				{
					RouteTemplate routeTemplate = RouteTemplateRest.fromJson(intReceivedJsonObject);
					RoutingDomainRoute.Builder routerRouteBuilder = routeTemplate.toRouteBuilder();
					if (establishmentMode)
					{
						PbOptional<RouteEstablishTemplate> establishOptions = routeTemplate.getEstablishOptions();
						if (! establishOptions.isPresent())
						{
							String reason = "Missing parameter: "
								+ "\"establishment\"";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						RoutingDomainRouteEstablish establish =
							establishOptions.get().toTelephonyRouterRouteEstablish(objectsBuilder);
						routerRouteBuilder.setEstablish(establish);
					}
					else
					{
						PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
						if (! replaceOptions.isPresent())
						{
							String reason = "Missing parameter: "
								+ "\"pathReplacement\"";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						TelrtRouteReplace replace =
							replaceOptions.get().toTelrtRouteReplace(objectsBuilder);
						routerRouteBuilder.setReplace(replace);
					}
					newRoute = routerRouteBuilder.build();
				}
				else
				{
					throw new PbUnreachableCodeError();
				}

				// The domain's options are copied, so only the chosen route list changes.
				RoutingDomainOptions.Builder domainOptionsBuilder = routingDomain.getConfig().newBuilder();

				if (establishmentMode)
				{
					RoutingDomainRouteList.Builder establishmentRoutes = domainOptionsBuilder.getEstablishmentRoutes().newBuilder();
					// Replacing by index keeps the position: with 5 routes and index 2, the third
					// route is removed and the new one inserted at index 2, leaving 5 routes.
					if (intOldRouteIndex.isPresent())
					{
						// by index
						if (intOldRouteIndex.get() >= establishmentRoutes.size())
						{
							// index out of bounds
							String reason = String.format(
								"Index out of bounds. Can't select index %d from %d entries.",
								intOldRouteIndex.get(), establishmentRoutes.size());
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						// The casts unbox the stored Integer to the int index.
						establishmentRoutes.remove((int) intOldRouteIndex.get());
						establishmentRoutes.add((int) intOldRouteIndex.get(), newRoute);
					}
					else
					{
						// by comment
						PbAsserts.assertPresent(intOldRouteComment, "oldRouteComment");
						// By name: every route whose comment equals routeName is considered. A
						// second match rejects the request and asks for index instead; no match
						// rejects it as unknown.
						int routeIndex = -1;
						for (RoutingDomainRoute route : establishmentRoutes.build())
						{
							// getComment and the stored selector are both optionals and are
							// compared as optionals.
							if (route.getComment().equals(intOldRouteComment))
							{
								if (routeIndex != -1)
								{
									// more than one route with identical name
									String reason = "Route display name " + intOldRouteComment.get() +
										" is a duplicate. Specify the \"index\" to replace the correct route.";
									RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
										trsMethod, trsOperation, reason);
									throw RestRequestCompletedException.newInstance(reason);

								}
								// indexOf returns the position of the first equal route. That is
								// this route, since routes with duplicate comments were rejected.
								routeIndex = establishmentRoutes.indexOf(route);
							}
						}
						if (routeIndex == -1)
						{
							// no route with matching display name found
							String reason = "Can't find route \"" + intOldRouteComment.get() + "\".";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);

						}
						establishmentRoutes.remove(routeIndex);
						establishmentRoutes.add(routeIndex, newRoute);
					}
					domainOptionsBuilder.setEstablishmentRoutes(establishmentRoutes.build());
				}
				else
				{
					// Path-replacement routes follow the same index and name rules as the
					// establishment branch.
					RoutingDomainRouteList.Builder pathReplacementRoutes = domainOptionsBuilder.getPathReplacementRoutes().newBuilder();
					if (intOldRouteIndex.isPresent())
					{
						if (intOldRouteIndex.get() >= pathReplacementRoutes.size())
						{
							String reason = String.format(
								"Index out of bounds. Can't select index %d from %d entries.",
								intOldRouteIndex.get(), pathReplacementRoutes.size());
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						pathReplacementRoutes.remove((int) intOldRouteIndex.get());
						pathReplacementRoutes.add((int) intOldRouteIndex.get(), newRoute);
					}
					else
					{
						PbAsserts.assertPresent(intOldRouteComment, "oldRouteComment");
						int routeIndex = -1;
						for (RoutingDomainRoute route : pathReplacementRoutes.build())
						{
							if (route.getComment().equals(intOldRouteComment))
							{
								if (routeIndex != -1)
								{
									String reason = "Route display name " + intOldRouteComment.get() +
										" is a duplicate. Specify the \"index\" to replace the correct route.";
									RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
										trsMethod, trsOperation, reason);
									throw RestRequestCompletedException.newInstance(reason);

								}
								routeIndex = pathReplacementRoutes.indexOf(route);
							}
						}
						if (routeIndex == -1)
						{
							String reason = "Can't find route \"" + intOldRouteComment.get() + "\".";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);

						}
						pathReplacementRoutes.remove(routeIndex);
						pathReplacementRoutes.add(routeIndex, newRoute);
					}
					domainOptionsBuilder.setPathReplacementRoutes(pathReplacementRoutes.build());
				}

				// The domain is rebuilt with the changed options and swapped into the same table
				// builder the templates used.
				routingDomain = routingDomain.newBuilder().setConfig(domainOptionsBuilder.build()).build();
				routingDomain.replaceIn(objectsBuilder);

				ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData()
					.newBuilder().setObjects(objectsBuilder.build()).build();
				PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				PbRevision revision = configDataAndRevision.getValue1();

				AnynodeConfigSystemData setConfigData;
				try
				{
					setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
						intToken,
						PbOptional.of(systemIdentifier), newConfig,
						PbOverwrite.nothing(), PbOptional.of(revision));
				}
				catch (PbException e)
				{
					String reason = "Error while setting anynode configuration.";
					RestResponseUtils.completeWithServerError(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				PbOptional<RoutingDomain> modifiedRoutingDomain = setConfigData.getData().getObjects().routingDomains()
					.get(routingDomain.getName());
				if (! modifiedRoutingDomain.isPresent())
				{
					String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				// The answer is the route as stored. It is searched by equality, first in the
				// establishment list and then in the path-replacement list; not finding it means
				// the stored data differs from what was built.
				RoutingDomainRoute routerRoute = null;
				RoutingDomainRouteList establishmentRoutes = modifiedRoutingDomain.get()
					.getConfig().getEstablishmentRoutes();
				RoutingDomainRouteList pathReplacementRoutes = modifiedRoutingDomain.get()
					.getConfig().getPathReplacementRoutes();

				if (establishmentRoutes.contains(newRoute))
				{
					for (RoutingDomainRoute route : establishmentRoutes)
					{
						if (route.equals(newRoute)) routerRoute = route;
					}
				}
				else if (pathReplacementRoutes.contains(newRoute))
				{
					for (RoutingDomainRoute route : pathReplacementRoutes)
					{
						if (route.equals(newRoute)) routerRoute = route;
					}
				}
				if (routerRoute == null)
				{
					String reason = "Could not find modified route.";
					RestResponseUtils.completeWithServerError(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				RestResponseUtils.completeWithSuccess(
					fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					RoutingDomainRouteRest.toJson(routerRoute));
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				if (intReceiveJsonObjectCoroutine != null) intReceiveJsonObjectCoroutine.process();
				if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
    }

        // Clones a route of a routing domain in the anynode configuration working copy.
        private final class CloneRouteRequestCoroutine extends RestRequestCoroutine
        {
            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;

            private boolean intExclusiveAccessAcquired;

            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            /**
             * Selectors captured from the query on the first call: index, displayName or id.
             */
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
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routes/clone";

                // The guard looks only at index and displayName, so when only id was given, the
                // parameters are read again on each call.
                if (!this.oldRouteIndex.isPresent() && !this.oldRouteComment.isPresent())
                {
                    final PbOptional<Integer> routeIndex = RestParameterUtils.getOptionalInt(this.fixConnection, "index");
                    final PbOptional<String> routeComment = RestParameterUtils.getOptionalString(this.fixConnection, "displayName");
                    // The id text is parsed into an optional PbIdentifier.
                    final PbOptional<PbIdentifier> routeIdentifier = PbIdentifier.fromString(
                        RestParameterUtils.getOptionalString(
                            this.fixConnection,
                            "id"
                        )
                    );

                    // Any one selector is enough. When several are given, index wins over
                    // displayName, which wins over id.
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

                if (this.intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection, Imp.this.fixBackendsService, Imp.this.isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        this.intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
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
                    if (!this.intAcquireExclusiveAccessCoroutine.process())
                    {
                        return;
                    }
                    this.intAcquireExclusiveAccessCoroutine.getResult();
                    this.intExclusiveAccessAcquired = true;
                }

                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision;
                configDataAndRevision = this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                if (!configData.isPresent())
                {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final RoutingDomain oldRoutingDomain = Imp.this.getRoutingDomain(this.fixConnection, trsOperation, objects.routingDomains());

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

                // Each selector branch below either sets toBeCloned or answers and throws; the
                // assertion after them relies on this.
                PbOptional<RoutingDomainRoute> toBeCloned = PbOptional.empty();

                final RoutingDomainRouteList.Builder routeListBuilder;
                if (establishmentMode)
                {
                    // The builder is a copy of the chosen list; the other list is left as it is.
                    routeListBuilder = oldRoutingDomain.getConfig().getEstablishmentRoutes().newBuilder();
                }
                else
                {
                    routeListBuilder = oldRoutingDomain.getConfig().getPathReplacementRoutes().newBuilder();
                }

                if (this.oldRouteIndex.isPresent())
                {
                    // Both bounds are checked: with 3 routes, -1 and 3 are rejected and 0 to 2 are
                    // accepted.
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
                    for (final RoutingDomainRoute route : routeListBuilder.build())
                    {
                        if (!route.getComment().equals(this.oldRouteComment))
                        {
                            continue;
                        }

                        // A second route with the same comment makes the selector ambiguous, and
                        // the request is rejected.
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
                    for (final RoutingDomainRoute route : routeListBuilder.build())
                    {
                        // Routes are matched by identifier against the optional selector, like the
                        // comment match above.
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

                PbAsserts.assertPresent(toBeCloned, "toBeCloned");

                // The copy gets the comment "Copy of " plus the original comment, or just "Copy of
                // " when there is none, and a new random identifier so that id lookups can tell it
                // from the original.
                final RoutingDomainRoute clonedRoute = toBeCloned.get().newBuilder().setComment("Copy of " + toBeCloned.get().getComment().orElse("")).setIdentifier(PbIdentifier.newRandomInstance()).build();
                // The copy is inserted right after the original: in [a, b, c], cloning b at index
                // 1 gives [a, b, b', c].
                routeListBuilder.add(routeListBuilder.indexOf(toBeCloned.get()) + 1, clonedRoute);

                final RoutingDomainOptions.Builder telephonyRouterOptionsBuilder = oldRoutingDomain.getConfig().newBuilder();
                if (establishmentMode)
                {
                    telephonyRouterOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());
                }
                else
                {
                    telephonyRouterOptionsBuilder.setPathReplacementRoutes(routeListBuilder.build());
                }

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                final RoutingDomain newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(telephonyRouterOptionsBuilder.build()).build();
                newRoutingDomain.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final PbRevision revision = configDataAndRevision.getValue1();
                // No try here either; exceptions from setConfig propagate.
                final AnynodeConfigSystemData setConfig = this.intBackend.anynodeConfigWorkingCopyService().setConfig(this.intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(),
                    PbOptional.of(revision));

                final PbOptional<RoutingDomain> modifiedRoutingDomain = setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());

                if (!modifiedRoutingDomain.isPresent())
                {
                    final String reason = "Could not find modified routing domain.";

                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The copy is looked for in both route lists of the stored domain, not only in the
                // list that was edited.
                final boolean containsEstablishment = modifiedRoutingDomain.get().getConfig().getEstablishmentRoutes().contains(clonedRoute);
                final boolean containsPathReplacement = modifiedRoutingDomain.get().getConfig().getPathReplacementRoutes().contains(clonedRoute);
                if (!containsEstablishment && !containsPathReplacement)
                {
                    final String reason = "Route was not cloned.";

                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The response serializes the copy as built here.
                final PbJsonObject response = RoutingDomainRouteRest.toJson(clonedRoute);

                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                PbRcReferences.cleanupNullable(this.intBackend);

                return super.releaseRequestImpl();
            }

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

        /**
         * Appends one route, built from a JSON object body, to the end of the establishment or
         * path-replacement list of a domain, and answers with the route as stored.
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
                super(connection, isTrs, "/api/routingDomains/routes/add", fixUserManagement, POST_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted()
            {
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
                if (!intReceiveJsonObjectCoroutine.process())
                {
                    return;
                }
                if (intReceivedJsonObject == null)
                {
                    intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }
                if (intBackend == null)
                {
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
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired)
                {
                    if (intAcquireExclusiveAccessCoroutine == null)
                    {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process())
                    {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent())
                {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
                RoutingDomain oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
                PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");
                final boolean establishmentMode;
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
                ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                final RoutingDomainRoute newRouterRoute;
                // The template is chosen by intVersion as in SetRouteRequestCoroutine: legacy for
                // 0, current for 1. The part required depends on the mode.
                if (intVersion == 0)
                {
                    RouteTemplateV0 routeTemplateV0 = RouteTemplateRestV0.fromJson(intReceivedJsonObject);
                    RoutingDomainRoute.Builder telephonyRouterRoute = routeTemplateV0.toTelephonyRouterRouteBuilder();
                    if (establishmentMode)
                    {
                        PbOptional<RouteEstablishTemplateV0> establishOptions = routeTemplateV0.getEstablishOptions();
                        if (!establishOptions.isPresent())
                        {
                            String reason = "Missing parameter: \"establishment\"";
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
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
                // The options are copied, so only the chosen route list changes.
                RoutingDomainOptions.Builder domainOptionsBuilder = oldRoutingDomain.getConfig().newBuilder();
                if (establishmentMode)
                {
                    RoutingDomainRouteList.Builder establishmentRoutes = domainOptionsBuilder.getEstablishmentRoutes().newBuilder();
                    // New routes always go to the end of the chosen list; routes/set with an index
                    // replaces a route at a given position.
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
                oldRoutingDomain.replaceIn(objectsBuilder);
                ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                PbRevision revision = configDataAndRevision.getValue1();
                AnynodeConfigSystemData setConfigData;
                try
                {
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
                }
                catch (PbException e)
                {
                    String reason = "Error while setting anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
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
                // Searched by equality in both stored lists, establishment first; the stored
                // instance is the one serialized.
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
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, RoutingDomainRouteRest.toJson(routerRoute));
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                PbRcReferences.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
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

        /**
         * Removes one route of a domain, chosen by index or displayName in the establishment or
         * path-replacement list, and answers with the remaining routes of that list.
         */
        private class RemoveRouteRequestCoroutine extends RestRequestCoroutine {

            /**
             * Captured from the query on the first call, as in the set and clone coroutines.
             */
            private PbOptional<Integer> oldRouteIndex = PbOptional.empty();
            private PbOptional<String> oldRouteComment = PbOptional.empty();

            private Backend<?,?> intBackend = null;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public RemoveRouteRequestCoroutine(final WebServerConnection connection) {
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


                if (!oldRouteIndex.isPresent() && !oldRouteComment.isPresent()) {
                    final PbOptional<Integer> routeIndex = RestParameterUtils.getOptionalInt(fixConnection, "index");
                    final PbOptional<String> routeComment = RestParameterUtils.getOptionalString(fixConnection, "displayName");
                    // One of the two selectors is required; this check runs before the backend is
                    // fetched.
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
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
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
                    establishmentMode = true;
                }

                final RoutingDomainRouteList.Builder routeListBuilder;
                if (establishmentMode) {
                    routeListBuilder = oldRoutingDomain.getConfig().getEstablishmentRoutes().newBuilder();
                }
                else {
                    routeListBuilder = oldRoutingDomain.getConfig().getPathReplacementRoutes().newBuilder();
                }

                if (oldRouteIndex.isPresent()) {
                    // With 4 routes, index 4 or more is answered as out of bounds.
                    if (oldRouteIndex.get() >= routeListBuilder.size()) {
                        final String reason
                                = String.format("Index out of bounds. Can't select index %d from %d entries.",
                                oldRouteIndex.get(),
                                routeListBuilder.size());
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // The cast unboxes the stored Integer so the index-based remove is used.
                    routeListBuilder.remove((int) oldRouteIndex.get());
                }
                else {
                    PbOptional<RoutingDomainRoute> toBeRemoved = PbOptional.empty();
                    // Name lookup: a duplicate comment rejects the request, and no match rejects
                    // it as unknown.
                    for (final RoutingDomainRoute route : routeListBuilder.build()) {
                        if (!route.getComment().equals(oldRouteComment)) {
                            continue;
                        }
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
                    // Removes the route found above by value.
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

                // The table builder starts again from the configuration that was read under the
                // lock.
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

                final PbOptional<RoutingDomain> routingDomain
                        = setConfigData.getData().getObjects().routingDomains().get(newRoutingDomain.getName());
                if (!routingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final RoutingDomainRouteList responseRoutes;
                // The response covers only the list that was edited, in the format chosen by
                // intVersion.
                if (establishmentMode) {
                    responseRoutes = routingDomain.get().getConfig().getEstablishmentRoutes();
                }
                else {
                    responseRoutes = routingDomain.get().getConfig().getPathReplacementRoutes();
                }
                final PbJsonArray response;
                if (intVersion == 0) {
                    response = RoutingDomainRouteListRestV0.toJsonList(responseRoutes);
                }
                else if (intVersion == 1) {
                    response = RoutingDomainRouteListRest.toJsonList(responseRoutes);
                }
                else {
                    throw new PbUnreachableCodeError();
                }
                // An empty list is answered without a body; any other list is answered with the
                // JSON array.
                if (response.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                }
                else {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                }
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                PbRcReferences.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
