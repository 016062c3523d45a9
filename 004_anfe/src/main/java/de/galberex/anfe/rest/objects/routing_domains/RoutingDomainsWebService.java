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

/**
 * @brief Routing domains REST API.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {
    /**
     * Builds the implementation object and wraps it in the service. The finally block drops this
     * method's own reference to imp on every path, so imp is not leaked if the constructor throws.
     */
    public static RoutingDomainsWebService newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
        try {
            return new RoutingDomainsWebService(imp);
        } finally {
            // This runs after the constructor returns or throws. The reference this method created
            // is always given up here, and it must not be used afterwards.
            PbRcReferences.cleanup(imp);
        }
    }

    /**
     * The request buffer size for endpoints that take a body: 1 << 20 = 1,048,576.
     */
    private static final int BUFFER_SIZE = 1 << 20;

    /**
     * Identifies this type to the reference-counting framework. It is passed to the base class on
     * construction.
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, RoutingDomainsWebService.class);

    private RoutingDomainsWebService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Holds the retained collaborators and the connection queue. It registers every routing-domain
     * URL when started and unregisters them on release.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * Imp has its own sort, separate from the outer service's.
         */
        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        public Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
            super(SORT, RoutingDomainsWebService.class, anchorFactory);

            // backendsService has no null check here, but it is still retained and anchored below.
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");

            // The registrar is retained so it outlives the caller's reference. The matching
            // cleanup is in onReleaseImpl.
            fixRegistrar = (WebServerRequestQueueRegistrar) PbRcReferences.retain(registrar);
            // Ties the collaborator's tracing to this task's anchor, so its trace output appears
            // under this service.
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            // This is retained and released on the same terms as the registrar.
            fixUserManagement = (UserManagement) PbRcReferences.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            // This is retained and released on the same terms as the registrar.
            fixBackendsService = (BackendsService) PbRcReferences.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Registers one request queue per URL, all feeding intQueue. The base start runs first so
         * the task and tracing are ready before any handler is added.
         */
        @Override
        protected void startImpl() {
            final String trsMethod = "startImpl";

            super.startImpl();

            final WebServerHttpMethod get = WebServerHttpMethod.GET;
            final WebServerHttpMethod put = WebServerHttpMethod.PUT;
            final WebServerHttpMethod post = WebServerHttpMethod.POST;
            final WebServerHttpMethod delete = WebServerHttpMethod.DELETE;

            // Passed as the buffer size for endpoints that carry no body: enable, disable and
            // clone.
            final PbIntUnsigned emptyBuffer = PbIntUnsigned.valueOf(0);
            // Used for endpoints whose requests carry data: set, add and remove. GET registrations
            // pass no buffer argument at all.
            final PbIntUnsigned defaultBuffer = PbIntUnsigned.valueOf(BUFFER_SIZE);

            // Every URL is registered in the REST API request domain. One set is shared by all
            // registrations.
            final WebServerRequestDomainSet webServerRequestDomainSet = WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN);

            final String formatText = "Adding request handler for URL \"%s\".";

            // GET
            isTrs.appendFmt(getClass(), trsMethod, formatText, GET);
            // Each path is registered only for the HTTP methods in its set. Other methods on the
            // same path are not routed to this queue.
            fixRegistrar.addRequestQueue(GET, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

            // PUT, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET);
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
            // A zero buffer size goes with an endpoint that takes no request body.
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
            // Clone takes no body, unlike add and set on the same routes resource.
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
            // This path accepts both PUT and POST.
            fixRegistrar.addRequestQueue(POST_ADD_SOURCE_NODES, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

            // DELETE, POST
            isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_SOURCE_NODES);
            // This path accepts both DELETE and POST.
            fixRegistrar.addRequestQueue(DELETE_REMOVE_SOURCE_NODES, ImmutableSet.of(delete, post), webServerRequestDomainSet, intQueue, defaultBuffer);

            // This comes last, after every path feeds intQueue. From then on a connection waiting
            // in the queue can alert this task.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Unregisters every path that startImpl added, before the base release preparation runs.
         * The order of removals differs from the order of registration. Any path added in
         * startImpl must also be removed here.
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

            // The base preparation runs only after all handlers are gone.
            super.onReleasePreparationImpl();
        }

        /**
         * Releases each reference taken in the constructor, plus the owned queue. This runs after
         * onReleasePreparationImpl has unregistered the handlers, so the registrar no longer
         * routes to intQueue.
         */
        @Override
        protected void onReleaseImpl() {
            PbRcReferences.cleanup(fixRegistrar);
            PbRcReferences.cleanup(fixUserManagement);
            PbRcReferences.cleanup(fixBackendsService);
            PbRcReferences.cleanup(intQueue);

            // The base release runs last, after this class's own references are dropped.
            super.onReleaseImpl();
        }

        /**
         * Read endpoints need read access to configuration mode.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
        /**
         * Every modifying method (PUT, POST, DELETE) needs read-write access to configuration
         * mode.
         */
        private static final Permissions PUT_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final Permissions DELETE_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        /**
         * Each URL is followed by the inclusive range of request versions accepted for it. For
         * example, GET accepts only version 0, while set accepts versions 0 to 1.
         */
        private static final String GET = "/api/routingDomains/get";
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;
        private static final String POST_ADD = "/api/routingDomains/add";
        private static final int ADD_VERSION_MIN = 0;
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
         * Source-node removal is the only endpoint that accepts up to version 2, so it allows
         * versions 0, 1 and 2.
         */
        private static final int REMOVE_SOURCE_NODES_VERSION_MAX = 2;

        /**
         * Retained in the constructor and released in onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private final PbPendingNoExceptCoroutineList intPendingCoroutines = PbPendingNoExceptCoroutineList.newInstance();
        /**
         * A single queue shared by all registered paths. Imp creates and owns it, and releases it
         * in onReleaseImpl.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
    }
}
