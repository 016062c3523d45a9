/*
 * Serves the /api/routingDomains REST endpoints. startImpl registers every URL on one shared
 * connection queue. runImpl drains that queue, reads the "version" parameter and creates a request
 * coroutine chosen by URI suffix and, for some URLs, by version. Pending coroutines are re-run
 * from the top on each task pass, so their fields record finished steps, and early returns wait
 * for body reception or exclusive access. Modifying handlers take exclusive access to the working
 * copy, rebuild the object table through builders, write it with the read revision, then look the
 * changed object up again before answering. Release removes the URLs first, then drops the
 * retained services and the queue.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRouterStackTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.pb.PbException;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import com.google.common.collect.ImmutableList;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.telrt.TelrtFlag;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteReplaceTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRest;
import de.galberex.pb.PbAsserts;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

/**
 * Public shell of the service. Instances come only from newInstance, and all URL registration,
 * polling and request handling is done by the nested Imp, which this class hands to
 * AsyncHaltTaskTemplate as its implementation.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

	/**
	 * Request buffer size given to the registrar for URLs whose handlers receive a JSON body. The
	 * plain GET URLs are registered without a size argument, and the enable, disable and clone
	 * URLs with a size of zero, because those handlers read only query parameters.
	 */
	private static final int BUFFER_SIZE = 1048576; // 1MB

	/**
	 * Reference-counting sort that identifies the outer wrapper to the References machinery; the
	 * nested Imp declares a separate SORT of its own.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RoutingDomainsWebService.class);

	/**
	 * Builds the Imp first and then the wrapper around it. The finally block drops the reference
	 * obtained by new Imp whether the wrapper constructor returns or throws, so this factory holds
	 * no Imp reference of its own once it returns.
	 */
	public static RoutingDomainsWebService newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
		Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
		try {
			return new RoutingDomainsWebService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	/**
	 * Private so that every instance is made through newInstance, which does the reference
	 * handling around this call.
	 */
	private RoutingDomainsWebService(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Task implementation that owns the retained services, the shared connection queue and the
	 * list of in-flight request coroutines. Every request handler below is an inner class, so it
	 * reads isTrs, isTask, extHalt and these fields directly instead of receiving them as
	 * arguments.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Read access in configuration mode, handed to every GET coroutine. The read-only
		 * coroutines never acquire exclusive access or write, so no write privilege is asked for.
		 */
		private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
				.build();
		/**
		 * PUT, POST and DELETE permissions all carry the same read-write configuration mode.
		 * Coroutines pick one by the intent of their URL; for example
		 * ModifySourceNodesRequestCoroutineV0 takes DELETE_PERMISSIONS in REMOVE mode and
		 * POST_PERMISSIONS in ADD and SET mode.
		 */
		private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();
		private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();
		private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();

		/**
		 * Each URL constant is paired with the version range passed to its coroutine's
		 * RestRequestCoroutine base. A range of 0 to 0 names version 0 only, while a wider range,
		 * as for add, set and the source-node URLs, goes with runImpl choosing between several
		 * coroutine classes.
		 */
		private static final String GET = "/api/routingDomains/get";
		private static final int GET_VERSION_MIN = 0;
		private static final int GET_VERSION_MAX = 0;

		private static final String POST_ADD = "/api/routingDomains/add";
		private static final int ADD_VERSION_MIN = 0;
		/**
		 * Version 0 is served by AddRequestCoroutineV0, which creates a domain joining two nodes
		 * with direct routes, and any other version by AddRequestCoroutine, which creates a domain
		 * with optional source nodes; both hand this same range to their base.
		 */
		private static final int ADD_VERSION_MAX = 1;

		private static final String PUT_POST_SET = "/api/routingDomains/set";
		private static final int SET_VERSION_MIN = 0;
		/**
		 * runImpl sends version 0 to SetRequestCoroutineV0, which only changes the comment from a
		 * query parameter, and any other version to SetRequestCoroutine, which applies a JSON body
		 * to the domain.
		 */
		private static final int SET_VERSION_MAX = 1;

		private static final String DELETE_REMOVE = "/api/routingDomains/remove";
		private static final int REMOVE_VERSION_MIN = 0;
		private static final int REMOVE_VERSION_MAX = 0;

		/**
		 * Proceeding-signal and route-in-maintenance URLs each come as get, enable and disable.
		 * The get forms answer with the text "enabled" or "disabled", while enable and disable
		 * change one setting of a single routing domain.
		 */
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

		/**
		 * All route URLs work on one routing domain and read a "mode" query parameter that chooses
		 * its establishment or path-replacement route list.
		 */
		private static final String GET_ROUTES = "/api/routingDomains/routes/get";
		private static final int GET_ROUTES_VERSION_MIN = 0;
		private static final int GET_ROUTES_VERSION_MAX = 0;

		/**
		 * Clone takes no body; the route to copy is chosen by query parameters, which is why the
		 * URL is registered with a zero buffer.
		 */
		private static final String POST_CLONE_ROUTE = "/api/routingDomains/routes/clone";
		private static final int CLONE_ROUTE_VERSION_MIN = 0;
		private static final int CLONE_ROUTE_VERSION_MAX = 0;

		private static final String POST_ADD_ROUTE = "/api/routingDomains/routes/add";
		private static final int ADD_ROUTE_VERSION_MIN = 0;
		private static final int ADD_ROUTE_VERSION_MAX = 0;

		private static final String PUT_POST_SET_ROUTE = "/api/routingDomains/routes/set";
		private static final int SET_ROUTE_VERSION_MIN = 0;
		private static final int SET_ROUTE_VERSION_MAX = 0;

		private static final String DELETE_REMOVE_ROUTE = "/api/routingDomains/routes/remove";
		private static final int REMOVE_ROUTE_VERSION_MIN = 0;
		private static final int REMOVE_ROUTE_VERSION_MAX = 0;

		/**
		 * Source-node URLs read or change the set of telephony stack record names that a routing
		 * domain lists as its sources.
		 */
		private static final String GET_SOURCE_NODES = "/api/routingDomains/sourceNodes/get";
		private static final int GET_SOURCE_NODES_VERSION_MIN = 0;
		private static final int GET_SOURCE_NODES_VERSION_MAX = 0;

		private static final String PUT_POST_SET_SOURCE_NODES = "/api/routingDomains/sourceNodes/set";
		private static final int SET_SOURCE_NODES_VERSION_MIN = 0;
		/**
		 * Version 0 maps to ModifySourceNodesRequestCoroutineV0 in SET mode and later versions to
		 * SetSourceNodesRequestCoroutine.
		 */
		private static final int SET_SOURCE_NODES_VERSION_MAX = 1;

		private static final String POST_ADD_SOURCE_NODES = "/api/routingDomains/sourceNodes/add";
		private static final int ADD_SOURCE_NODES_VERSION_MIN = 0;
		private static final int ADD_SOURCE_NODES_VERSION_MAX = 1;

		private static final String DELETE_REMOVE_SOURCE_NODES = "/api/routingDomains/sourceNodes/remove";
		private static final int REMOVE_SOURCE_NODES_VERSION_MIN = 0;
		/**
		 * Three implementations share this URL: version 0 removes one node named by the "nodeId"
		 * query parameter, version 1 removes a JSON array of names through
		 * ModifySourceNodesRequestCoroutineV0, and version 2 uses
		 * RemoveSourceNodesRequestCoroutine.
		 */
		private static final int REMOVE_SOURCE_NODES_VERSION_MAX = 2;

		/**
		 * Services retained in the constructor and released in onReleaseImpl; the registrar is
		 * also used in onReleasePreparationImpl to unregister every URL before that release.
		 */
		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		/**
		 * Coroutines created by runImpl. Each one stays in this list until it finishes, and
		 * processAll advances all of them at the end of every runImpl pass.
		 */
		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
		/**
		 * One queue shared by every registered URL, so runImpl must tell requests apart by their
		 * URI. It is released in onReleaseImpl, after onReleasePreparationImpl has removed the
		 * URLs that feed it.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

		/**
		 * Retains each of the three services and completes its trace anchor from this task's
		 * parent anchor factory, so trace output of those services is anchored under this task.
		 */
		public Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
			super(SORT, RoutingDomainsWebService.class, anchorFactory);

			PbArguments.checkNotNull(registrar, "registrar");

			PbArguments.checkNotNull(userManagement, "userManagement");

			// The retained reference belongs to this Imp and is balanced by References.cleanup in
			// onReleaseImpl; the caller keeps responsibility for its own reference.
			fixRegistrar = References.retain(registrar);
			fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

			fixUserManagement = References.retain(userManagement);
			fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

			fixBackendsService = References.retain(backendsService);
			fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
		}

		/**
		 * Calls super.startImpl first, then registers each URL with its allowed HTTP methods, the
		 * shared REST request domain set, the shared queue and, where given, a buffer size. The
		 * queue is asked to alert the task only after all URLs are registered.
		 */
		@Override
		protected void startImpl() {
			final String trsMethod = "startImpl";

			super.startImpl();

			// Local aliases that keep the registration calls below short.
			WebServerHttpMethod get = WebServerHttpMethod.GET;
			WebServerHttpMethod put = WebServerHttpMethod.PUT;
			WebServerHttpMethod post = WebServerHttpMethod.POST;
			WebServerHttpMethod delete = WebServerHttpMethod.DELETE;

			// Zero buffer for URLs whose handlers read only query parameters and never receive a
			// body.
			PbIntUnsigned emptyBuffer = PbIntUnsigned.valueOf(0);
			// Body buffer for URLs whose coroutines receive a JSON object or array.
			PbIntUnsigned defaultBuffer = PbIntUnsigned.valueOf(BUFFER_SIZE);
			// One domain set reused for every URL, limiting all of them to the REST API request
			// domain.
			WebServerRequestDomainSet webServerRequestDomainSet = WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN);
			{
				// Each registration is traced first, so the trace shows which URL was being
				// registered if a registration call fails.
				final String formatText = "Adding request handler for URL \"%s\".";

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET);
				// GET URLs are registered without a buffer argument, the only form of
				// addRequestQueue used for them here.
				fixRegistrar.addRequestQueue(GET, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

				isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET);
				// The set URL accepts both PUT and POST; which coroutine serves the request
				// depends only on the "version" parameter, not on the HTTP method.
				fixRegistrar.addRequestQueue(PUT_POST_SET, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD);
				fixRegistrar.addRequestQueue(POST_ADD, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE);
				fixRegistrar.addRequestQueue(DELETE_REMOVE, ImmutableSet.of(delete), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET_PROCEEDING_SIGNAL);
				fixRegistrar.addRequestQueue(GET_PROCEEDING_SIGNAL, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_PROCEEDING_SIGNAL_ENABLE);
				// Enable and disable URLs take POST with an empty buffer, because their handlers
				// read only the "routingDomain" query parameter.
				fixRegistrar.addRequestQueue(POST_PROCEEDING_SIGNAL_ENABLE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_PROCEEDING_SIGNAL_DISABLE);
				fixRegistrar.addRequestQueue(POST_PROCEEDING_SIGNAL_DISABLE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET_ROUTE_IN_MAINTENANCE);
				fixRegistrar.addRequestQueue(GET_ROUTE_IN_MAINTENANCE, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ROUTE_IN_MAINTENANCE_ENABLE);
				fixRegistrar.addRequestQueue(POST_ROUTE_IN_MAINTENANCE_ENABLE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ROUTE_IN_MAINTENANCE_DISABLE);
				fixRegistrar.addRequestQueue(POST_ROUTE_IN_MAINTENANCE_DISABLE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET_ROUTES);
				fixRegistrar.addRequestQueue(GET_ROUTES, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_CLONE_ROUTE);
				// Clone gets an empty buffer: the route is selected by "index", "displayName" or
				// "id" query parameters.
				fixRegistrar.addRequestQueue(POST_CLONE_ROUTE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD_ROUTE);
				// Adding a route receives a JSON route template, hence the body buffer.
				fixRegistrar.addRequestQueue(POST_ADD_ROUTE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET_ROUTE);
				fixRegistrar.addRequestQueue(PUT_POST_SET_ROUTE, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_ROUTE);
				fixRegistrar.addRequestQueue(DELETE_REMOVE_ROUTE, ImmutableSet.of(delete), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET_SOURCE_NODES);
				fixRegistrar.addRequestQueue(GET_SOURCE_NODES, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

				isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET_SOURCE_NODES);
				fixRegistrar.addRequestQueue(PUT_POST_SET_SOURCE_NODES, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD_SOURCE_NODES);
				// Add source nodes accepts PUT as well as POST, the same method pair as the set
				// URLs.
				fixRegistrar.addRequestQueue(POST_ADD_SOURCE_NODES, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_SOURCE_NODES);
				// Remove source nodes accepts POST besides DELETE and gets a body buffer, because
				// versions 1 and 2 read a JSON array of record names from the body.
				fixRegistrar.addRequestQueue(DELETE_REMOVE_SOURCE_NODES, ImmutableSet.of(delete, post), webServerRequestDomainSet, intQueue, defaultBuffer);
			}

			// wake the task whenever a request is waiting in the queue
			intQueue.addCanPollAlertable(isTask.asAlertable());
		}

		/**
		 * Unregisters every URL before super.onReleasePreparationImpl, so the registrar stops
		 * handing new connections to the queue while the task itself still exists.
		 */
		@Override
		protected void onReleasePreparationImpl() {
			final String trsMethod = "onReleasePreparationImpl";

			{
				final String formatText = "Removing request handler for URL \"%s\".";

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET);
				fixRegistrar.removeRequestQueue(GET);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD);
				fixRegistrar.removeRequestQueue(POST_ADD);

				isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET);
				fixRegistrar.removeRequestQueue(PUT_POST_SET);

				isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE);
				fixRegistrar.removeRequestQueue(DELETE_REMOVE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET_PROCEEDING_SIGNAL);
				fixRegistrar.removeRequestQueue(GET_PROCEEDING_SIGNAL);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_PROCEEDING_SIGNAL_ENABLE);
				fixRegistrar.removeRequestQueue(POST_PROCEEDING_SIGNAL_ENABLE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_PROCEEDING_SIGNAL_DISABLE);
				fixRegistrar.removeRequestQueue(POST_PROCEEDING_SIGNAL_DISABLE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET_ROUTE_IN_MAINTENANCE);
				fixRegistrar.removeRequestQueue(GET_ROUTE_IN_MAINTENANCE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ROUTE_IN_MAINTENANCE_ENABLE);
				fixRegistrar.removeRequestQueue(POST_ROUTE_IN_MAINTENANCE_ENABLE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ROUTE_IN_MAINTENANCE_DISABLE);
				fixRegistrar.removeRequestQueue(POST_ROUTE_IN_MAINTENANCE_DISABLE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET_ROUTES);
				fixRegistrar.removeRequestQueue(GET_ROUTES);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_CLONE_ROUTE);
				fixRegistrar.removeRequestQueue(POST_CLONE_ROUTE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD_ROUTE);
				fixRegistrar.removeRequestQueue(POST_ADD_ROUTE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET_ROUTE);
				fixRegistrar.removeRequestQueue(PUT_POST_SET_ROUTE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_ROUTE);
				fixRegistrar.removeRequestQueue(DELETE_REMOVE_ROUTE);

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET_SOURCE_NODES);
				fixRegistrar.removeRequestQueue(GET_SOURCE_NODES);

				isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET_SOURCE_NODES);
				fixRegistrar.removeRequestQueue(PUT_POST_SET_SOURCE_NODES);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD_SOURCE_NODES);
				fixRegistrar.removeRequestQueue(POST_ADD_SOURCE_NODES);

				isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_SOURCE_NODES);
				fixRegistrar.removeRequestQueue(DELETE_REMOVE_SOURCE_NODES);
			}

			// The base preparation runs last, after no URL can feed the queue any more.
			super.onReleasePreparationImpl();
		}

		/**
		 * Releases the references taken in the constructor and the queue created with this Imp. By
		 * now onReleasePreparationImpl has removed the URLs, so the registrar no longer holds the
		 * queue for any of them.
		 */
		@Override
		protected void onReleaseImpl() {
			References.cleanup(fixRegistrar);

			References.cleanup(fixUserManagement);

			References.cleanup(fixBackendsService);

			References.cleanup(intQueue);

			// The base release runs after this class has dropped its own references.
			super.onReleaseImpl();
		}

        /**
         * Operation performed by ModifySourceNodesRequestCoroutineV0: ADD unites the requested
         * names with the domain's source set, REMOVE subtracts them, and SET replaces the set with
         * them.
         */
        private enum ModifiySourceNodesMode {
            ADD,
            REMOVE,
            SET
        }

        /**
         * Runs on each task wake-up. It drains every queued connection into a coroutine, arms the
         * wake-up again, and then either advances all pending coroutines or, once extHalt is set,
         * advances them a last time and halts the task.
         */
        @Override
        protected void runImpl() {
            // The base runImpl runs before any connection is taken from the queue.
            super.runImpl();

            String trsMethod = "runImpl";

            while (true) {
                // poll returns an empty optional once the queue is drained, which ends the loop
                // just below.
                PbOptional<WebServerConnection> optConnection = intQueue.poll();

                try {
                    if (!optConnection.isPresent()) {
                        // The break still passes through the finally block, so the empty optional
                        // is cleaned up as well.
                        break;
                    }
                    WebServerConnection connection = optConnection.get();

                    // The full request URI is used both for the suffix dispatch below and as the
                    // operation name in traces.
                    String trsOperation = connection.getUri();

                    // Read parameter "version".
                    int version;
                    try {
                        // The version is read before dispatch because add, set and the source-node
                        // URLs choose their coroutine class from it. When getInt has already
                        // answered the connection, continue skips it, and the finally block still
                        // releases the polled optional.
                        version = RestParameterUtils.getInt(connection, isTrs, this.getClass(), trsMethod, trsOperation, "version");
                    }
                    catch (RestRequestCompletedException e) {
                        // The request was already completed with an error, continue with the next connection.
                        continue;
                    }


                    // Dispatch request
                    if (trsOperation.endsWith("/api/routingDomains/get")) {
                        // Dispatch is by URI suffix. Each branch only builds its coroutine and
                        // adds it to the list; the coroutine first runs in processAll at the end
                        // of this same pass.
                        intPendingCoroutines.add(new GetRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/add")) {
                        RestRequestCoroutine addRequest;
                        // Version 0 selects the older coroutine and any other value the newer one;
                        // which versions are accepted is left to the range each coroutine passes
                        // to its RestRequestCoroutine base.
                        if (version == 0) {
                            addRequest = new AddRequestCoroutineV0(connection);
                        } else {
                            addRequest = new AddRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(addRequest);
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/set")) {
                        RestRequestCoroutine setRequest;
                        if (version == 0) {
                            setRequest = new SetRequestCoroutineV0(connection);
                        } else {
                            setRequest = new SetRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(setRequest);

                    }
                    else if (trsOperation.endsWith("/api/routingDomains/remove")) {
                        intPendingCoroutines.add(new RemoveRequestCoroutine(connection));
                    }

                    else if (trsOperation.endsWith("/api/routingDomains/proceedingSignal/get")) {
                        intPendingCoroutines.add(new GetProceedingSignalRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/proceedingSignal/enable")) {
                        intPendingCoroutines.add(new EnableProceedingSignalRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/proceedingSignal/disable")) {
                        intPendingCoroutines.add(new DisableProceedingSignalRequestCoroutine(connection));
                    }

                    else if (trsOperation.endsWith("/api/routingDomains/routeInMaintenance/get")) {
                        intPendingCoroutines.add(new GetRouteInMaintenanceRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routeInMaintenance/enable")) {
                        intPendingCoroutines.add(new EnableRouteInMaintenanceRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routeInMaintenance/disable")) {
                        intPendingCoroutines.add(new DisableRouteInMaintenanceRequestCoroutine(connection));
                    }

                    else if (trsOperation.endsWith("/api/routingDomains/routes/get")) {
                        intPendingCoroutines.add(new GetRoutesRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routes/clone")) {
                        intPendingCoroutines.add(new CloneRouteRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routes/add")) {
                        intPendingCoroutines.add(new AddRouteRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routes/set")) {
                        intPendingCoroutines.add(new SetRouteRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routes/remove")) {
                        intPendingCoroutines.add(new RemoveRouteRequestCoroutine(connection));
                    }

                    else if (trsOperation.endsWith("/api/routingDomains/sourceNodes/get")) {
                        intPendingCoroutines.add(new GetSourceNodesRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/sourceNodes/set")) {
                        RestRequestCoroutine setSourceNodesRequest;
                        if (version == 0) {
                            // Example: sourceNodes/set?version=0 builds the shared V0 coroutine in
                            // SET mode, while sourceNodes/set?version=1 builds the dedicated
                            // SetSourceNodesRequestCoroutine.
                            setSourceNodesRequest = new ModifySourceNodesRequestCoroutineV0(connection, ModifiySourceNodesMode.SET);
                        } else {
                            setSourceNodesRequest = new SetSourceNodesRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(setSourceNodesRequest);
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/sourceNodes/add")) {
                        RestRequestCoroutine addSourceNodesRequest;
                        if (version == 0) {
                            // Version 0 of add source nodes shares the V0 coroutine with set,
                            // differing only in the ADD mode.
                            addSourceNodesRequest = new ModifySourceNodesRequestCoroutineV0(connection, ModifiySourceNodesMode.ADD);
                        } else {
                            addSourceNodesRequest = new AddSourceNodesRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(addSourceNodesRequest);
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/sourceNodes/remove")) {
                        RestRequestCoroutine removeSourceNodesRequest;
                        if (version == 0) {
                            // Example: version=0 removes the single node named by "nodeId",
                            // version=1 removes a JSON array of names through the V0 mode
                            // coroutine, and version=2 or above uses
                            // RemoveSourceNodesRequestCoroutine.
                            removeSourceNodesRequest = new RemoveSourceNodesCoroutineV0(connection);
                        } else if (version == 1) {
                            removeSourceNodesRequest = new ModifySourceNodesRequestCoroutineV0(connection, ModifiySourceNodesMode.REMOVE);
                        } else {
                            removeSourceNodesRequest = new RemoveSourceNodesRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(removeSourceNodesRequest);
                    }

                    else {
                        // A URI matching none of the suffixes is answered at once as an
                        // unimplemented function, and no coroutine is queued for it.
                        RestResponseUtils.completeWithUnimplementedFunction(connection, isTrs, this.getClass(), trsMethod, trsOperation);
                    }

                }
                finally {
                    // Runs on every exit from the try, including continue and break, so each
                    // polled optional is released once per loop iteration.
                    References.cleanup(optConnection);
                }
            }

            // Registered again after the queue is drained, as in startImpl, so a connection
            // arriving after this pass wakes the task.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // extHalt is also what every coroutine's checkHalted returns. While it is false,
            // processAll lets each coroutine run until it finishes or waits.
            if (!extHalt) {
                intPendingCoroutines.processAll();
            }
            else {
                // During a halt each coroutine sees checkHalted true; after this final pass the
                // list is asserted empty, and only then is the task halted.
                intPendingCoroutines.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * Resolves the mandatory "routingDomain" query parameter to a router stack, first as a
         * record name and then by comment. On any failure it answers the connection with a
         * bad-parameter error and throws RestRequestCompletedException, so callers add no error
         * handling of their own.
         */
        private TelephonyRouterStack getRoutingDomain(WebServerConnection connection, String trsOperation, TelephonyRouterStackTable telephonyRouterStacks)
                throws RestRequestCompletedException {
            // All three arguments are required; the coroutines always pass their own connection,
            // operation name and the current stack table.
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(trsOperation, "trsOperation");
            PbArguments.checkNotNull(telephonyRouterStacks, "telephonyRouterStacks");

            String trsMethod = "getRoutingDomain";

            // Check mandatory parameter routingDomain.
            PbOptional<String> requestDomainName = RestParameterUtils.getOptionalString(connection, "routingDomain");
            // A missing parameter is answered at once; no lookup is attempted.
            if (!requestDomainName.isPresent()) {
                String message = "Missing parameter: \"routingDomain\".";
                RestResponseUtils.completeWithBadParameter(connection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                throw RestRequestCompletedException.newInstance(message);
            }
            final String domainName = requestDomainName.get();

            // The record-name lookup comes first, so a value that is the record name of one domain
            // and the comment of another resolves to the record-name match.
            PbOptional<TelephonyRouterStack> domainRecord = telephonyRouterStacks.get(CsObjectRecordName.fromString(domainName));
            // The comment scan runs only when the record-name lookup missed and containsComment
            // reports at least one domain with exactly this comment.
            if (!domainRecord.isPresent() && telephonyRouterStacks.containsComment(domainName)) {
                // The given domain was not found by record name, so try it by comment. This can find more than one matching entry.
                for (TelephonyRouterStack entry : telephonyRouterStacks) {
                    if (!entry.getComment().equals(domainName)) {
                        continue;
                    }

                    // Example: with two domains commented "Office", routingDomain=Office returns
                    // the one met first in the table's iteration order and traces the ambiguity on
                    // meeting the second.
                    if (domainRecord.isPresent()) {
                        // Multiple entries found. Trace it and keep the first one.
                        isTrs.append(
                                this.getClass(),
                                trsMethod,
                                "Ambiguous call made. Routing Domain \"" + domainName + "\" exists more than once."
                        );
                        // Leaving the loop here keeps the first match as the result.
                        break;
                    }

                    domainRecord = PbOptional.of(entry);
                }
            }
            // Reached when neither lookup matched, for example a misspelled name, so the request
            // ends with a bad-parameter answer naming the value.
            if (!domainRecord.isPresent()) {
                String message = "No routing domain with name \"" + domainName + "\" found.";
                RestResponseUtils.completeWithBadParameter(connection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                throw RestRequestCompletedException.newInstance(message);
            }

            return domainRecord.get();
        }

        /**
         * Read-only listing of every routing domain. It takes no token and no exclusive access, so
         * it completes in a single pass of processRequestImpl.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {


            GetRequestCoroutine(WebServerConnection connection) {
                super(connection,
                        isTrs,
                        "/api/routingDomains/get",
                        fixUserManagement,
                        GET_PERMISSIONS,
                        GET_VERSION_MIN,
                        GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                // Every coroutine reports the outer task's extHalt as its own halt state.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/routingDomains/get";

                // Get configuration.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                {
                    // The backend entry is found from the connection's parameters and released as
                    // soon as the configuration is read, before the response is built.
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,this.getClass(), trsMethod, trsOperation);
                    try {
                        configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                    } finally {
                        References.cleanup(backendEntry);
                    }

                }
                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // An empty configuration ends the request with a server error; the thrown
                // exception tells the coroutine base that the response has already been sent.
                if (!configData.isPresent()) {
                    String message = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }

                // Get telephony_router_stack list.
                TelephonyRouterStackTable routerStacks = configData.get().getData().getObjects().telephonyRouterStacks();

                // Create response message.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
                        TelephonyRouterStackTableRest.toJsonList(routerStacks));
                // Marks the coroutine finished so processAll no longer keeps it pending.
                setResult();
            }

        }

        /**
         * Version 1 add: creates a routing domain under a freshly generated record name, with its
         * comment from "displayName" and its source nodes from "sourceNodes" of the JSON body, and
         * answers with the domain as stored.
         */
        private final class AddRequestCoroutine extends RestRequestCoroutine {

            public AddRequestCoroutine(WebServerConnection connection) {
                super(connection,
                        isTrs,
                        "/api/routingDomains/add",
                        fixUserManagement,
                        POST_PERMISSIONS,
                        ADD_VERSION_MIN,
                        ADD_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Progress fields. Each is filled once and checked on re-entry, so a pass resumed
             * after waiting on body reception or exclusive access skips every step already done.
             */
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            /**
             * Re-entered from the top until setResult is reached or a completion exception is
             * thrown; each early return leaves the coroutine pending for the next task pass.
             */
            @Override
            protected void processRequestImpl() throws PbException {
                // This call will create a new telephony_router_stack with the parameters in it.

                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/routingDomains/add";

                // Receive JSON object.
                if (intReceiveJsonObjectCoroutine == null) {
                    // Created once. The task's signalable and alertable let body reception wake
                    // this task, and intHalt lets the reception stop when the coroutine is halted.
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
                            isTrs,
                            trsMethod,
                            isTask.asSignalable(),
                            isTask.asAlertable(),
                            fixConnection,
                            PbDefaultable.getDefault(),
                            intHalt
                    );
                }
                // false means the body is not complete yet; returning here resumes reception on
                // the next call.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                // The parsed object is taken once and kept, so later re-entries do not ask the
                // reception coroutine for it again.
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }


                // Only the backend is kept across passes. The entry is released right away, and
                // the backend itself is released in releaseRequestImpl.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,this.getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }


                // The same token is used to acquire exclusive access and later in setConfig, so
                // the write is made with the token that holds the access.
                if (intToken == null) {
                    // Get or create token.
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // Exclusive access to the anynode-config working-copy.
                if (!intExclusiveAccessAcquired) {
                    // Acquisition may take several passes. The sub-coroutine is kept until process
                    // returns true, getResult then surfaces any failure, and the field is cleared
                    // so halt cleanup no longer drives it.
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        isTrs,
                                        trsMethod,
                                        isTask.asSignalable(),
                                        fixConnection,
                                        intBackend,
                                        intToken,
                                        intHalt
                                );
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set after the block so every later re-entry skips acquisition entirely.
                intExclusiveAccessAcquired = true;


                // Get current config.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                // The configuration is read only once exclusive access is held; its revision and
                // system identifier go into setConfig below together with the rebuilt data.
                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String message = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Create new domain.
                CsObjectRecordName recordName = CsObjectRecordName.newUuidInstance();
                // The generated record name is what the domain is found by after the write, since
                // a caller's displayName may match other domains' comments.
                TelephonyRouterStack.Builder routingDomainBuilder = TelephonyRouterStack.Builder.newInstance(recordName);

                // comment
                // Optional.
                PbOptional<String> comment = intJsonObject.getString("displayName");
                // A given displayName is used as is, even an empty string.
                if (comment.isPresent()) {
                    routingDomainBuilder.setComment(comment.get());
                }
                else {
                    // Default comment counts the existing domains: with three present, the new one
                    // is commented "Routing Domain 4".
                    routingDomainBuilder.setComment("Routing Domain " + (objects.telephonyRouterStacks().size() + 1));
                }

                // Starts from the options already on the new builder, so only the source node set
                // is changed below.
                RoutingDomainOptions.Builder domainOptionsBuilder = routingDomainBuilder.getConfig().newBuilder();

                // sourceNodes
                // Optional.
                PbOptional<JsonArray> sourceNodes = intJsonObject.tryGetArray("sourceNodes");
                // Without "sourceNodes" the default source set is kept; given entries are resolved
                // against the current telephony stacks.
                if (sourceNodes.isPresent()) {
                    domainOptionsBuilder.setSourceTelephonyStackNames(sourceNodesFromJson(objects.telephonyStacks(), sourceNodes.get()));
                }

                routingDomainBuilder.setConfig(domainOptionsBuilder.build());
                TelephonyRouterStack newRoutingDomain = routingDomainBuilder.build();


                // Add the domain to the object table.
                ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                // The builder is a copy, so the configuration read above is unchanged until the
                // new one is written.
                objectTableBuilder.telephonyRouterStacks().add(newRoutingDomain);

                // Set the new object table onto the configuration.
                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();

                // Write config back to configuration.
                AnynodeConfigSystemData setConfigData;
                try {
                    // Writes with the exclusive-access token, the system identifier and revision
                    // of the read configuration, and Overwrite.nothing(); a PbException becomes a
                    // server error.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
                            intToken,
                            PbOptional.of(configData.get().getSystemIdentifier()),
                            newConfig,
                            Overwrite.nothing(),
                            PbOptional.of(configDataAndRevision.getValue1())
                    );
                }
                catch (PbException e) {
                    String message = "Error while setting the configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }

                // Success.
                PbOptional<TelephonyRouterStack> addedRoutingDomain = setConfigData.getData().getObjects().telephonyRouterStacks().get(newRoutingDomain.getName());
                // Success is judged by finding the new record name in the configuration returned
                // by setConfig, and that stored domain is what the response shows.
                if (!addedRoutingDomain.isPresent()) {
                    String message = "Routing domain was not added.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }

                // Create response message.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
                        TelephonyRouterStackRest.toJson(addedRoutingDomain.get()));
                // Reached only after the success answer, since every failure above throws.
                setResult();
            }

            /**
             * Releases the backend kept since the entry lookup; cleanupNullable covers requests
             * that ended before any backend was obtained.
             */
            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, each sub-coroutine still in progress gets one more process call so it can
             * see the halt before the base cleanup runs.
             */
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
             * Resolves each JSON element to stack record names. A string parsing as the record
             * name of an existing stack is taken as is; otherwise every stack whose comment
             * matches case-insensitively is added. Non-strings and values matching nothing are
             * skipped without error. Example: ["trunk a"] with stacks commented "Trunk A" and
             * "TRUNK A" adds both.
             */
            private CsObjectRecordNameSet sourceNodesFromJson(TelephonyStackTable nodes, JsonArray json) {
                PbArguments.checkNotNull(nodes, "nodes");
                PbArguments.checkNotNull(json, "json");

                CsObjectRecordNameSet.Builder builder = CsObjectRecordNameSet.Builder.newInstance();
                for (int i = 0; i < json.size(); i++) {
                    PbOptional<String> value = json.getString(i);

                    // Non-string array elements are ignored rather than rejected.
                    if (!value.isPresent()) {
                        continue;
                    }

                    // A well-formed record name that names no existing stack is not rejected here;
                    // it falls through to the comment check.
                    PbOptional<CsObjectRecordName> recordName = CsObjectRecordName.fromString(value);
                    if (recordName.isPresent() && nodes.contains(recordName.get())) {
                        builder.add(recordName.get());
                    }
                    else if (nodes.containsCommentIgnoreCase(value.get())) {
                        // Match by comment; every node with a matching comment is added.
                        for (TelephonyStack node : nodes) {
                            // Every stack with a matching comment is added, so one value can yield
                            // several source nodes.
                            if (!node.getComment().equalsIgnoreCase(value.get())) {
                                continue;
                            }

                            builder.add(node.getName());
                        }
                    }
                }
                return builder.build();
            }

        }

            /**
             * Version 0 add: needs "node1" and "node2" as record names of existing stacks and
             * creates a domain with both as source nodes and one establishment route in each
             * direction between them; it answers with no body.
             */
            private final class AddRequestCoroutineV0 extends RestRequestCoroutine {
                private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
                private JsonObject intJsonObject;
                private Backend<?, ?> intBackend;
                private ExclusiveAccessToken intToken;
                private boolean intExclusiveAccessAcquired;
                private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

                /**
                 * Uses the same URL, permissions and version range as the version 1 add coroutine.
                 */
                public AddRequestCoroutineV0(WebServerConnection connection) {
                    // The version range (0 to 1) is passed through unchanged to RestRequestCoroutine.
                    super(connection, isTrs, "/api/routingDomains/add", fixUserManagement, POST_PERMISSIONS, ADD_VERSION_MIN, ADD_VERSION_MAX);
                }

                @Override
                protected boolean checkHalted() {
                    return Imp.this.extHalt;
                }

                @Override
                protected void processRequestImpl() throws PbException {
                    final String trsMethod = "processRequestImpl";
                    // The ?version=0 suffix only marks this handler in traces and responses; it is
                    // not parsed.
                    final String trsOperation = "/api/routingDomains/add?version=0";

                    if (intReceiveJsonObjectCoroutine == null) {
                        intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(),
                                fixConnection, PbDefaultable.getDefault(), intHalt);
                    }
                    if (!intReceiveJsonObjectCoroutine.process()) {
                        return;
                    }
                    if (intJsonObject == null) {
                        intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                    }

                    if (intBackend == null) {
                        // The backend lookup is traced under the plain add URL rather than the
                        // version-suffixed operation name.
                        BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, "/api/routingDomains/add");
                        try {
                            intBackend = backendEntry.getBackend();
                        } finally {
                            References.cleanupNullable(backendEntry);
                        }
                    }
                    if (intToken == null) {
                        intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                    }
                    if (!intExclusiveAccessAcquired) {
                        if (intAcquireExclusiveAccessCoroutine == null) {
                            intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(),
                                    fixConnection, intBackend, intToken, intHalt);
                        }
                        if (!intAcquireExclusiveAccessCoroutine.process()) {
                            return;
                        }
                        intAcquireExclusiveAccessCoroutine.getResult();
                        intAcquireExclusiveAccessCoroutine = null;
                    }
                    intExclusiveAccessAcquired = true;

                    Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                    PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                    if (!configData.isPresent()) {
                        String reason = "Could not get anynode configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }

                    ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                    PbOptional<String> requestedNode1String = intJsonObject.getString("node1");
                    if (!requestedNode1String.isPresent()) {
                        String reason = "Missing parameter: \"node1\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // fromString on the optional is empty both for a missing value and for one
                    // that is not a record name; only the second case can remain here, since
                    // absence was rejected above.
                    PbOptional<CsObjectRecordName> requestedNode1Name = CsObjectRecordName.fromString(requestedNode1String);
                    if (!requestedNode1Name.isPresent()) {
                        String reason = "Invalid parameter \"node1\": " + requestedNode1String.get();
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // Node names must be record names of existing stacks; unlike version 1,
                    // comments are not accepted.
                    PbOptional<TelephonyStack> requestedNode1 = objects.telephonyStacks().get(requestedNode1Name.get());
                    if (!requestedNode1.isPresent()) {
                        String reason = "Could not find Node \"" + requestedNode1String.get() + "\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }

                    // node2 goes through the same three checks as node1: present, a record name,
                    // and an existing stack.
                    PbOptional<String> requestedNode2String = intJsonObject.getString("node2");
                    if (!requestedNode2String.isPresent()) {
                        String reason = "Missing parameter: \"node2\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    PbOptional<CsObjectRecordName> requestedNode2Name = CsObjectRecordName.fromString(requestedNode2String);
                    if (!requestedNode2Name.isPresent()) {
                        String reason = "Invalid parameter \"node2\": " + requestedNode2String.get();
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    PbOptional<TelephonyStack> requestedNode2 = objects.telephonyStacks().get(requestedNode2Name.get());
                    if (!requestedNode2.isPresent()) {
                        String reason = "Could not find Node \"" + requestedNode2String.get() + "\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }

                    PbOptional<String> requestedComment = intJsonObject.getString("displayName");
                    // prefixTo2 filters the route toward node2 and prefixTo1 the route toward
                    // node1, as the createRoute calls below show; a missing prefix leaves that
                    // route without a destination match.
                    PbOptional<String> requestedPrefixTo1 = intJsonObject.getString("prefixTo1");
                    PbOptional<String> requestedPrefixTo2 = intJsonObject.getString("prefixTo2");

                    PbOptional<String> routingForwardingProfile = intJsonObject.getString("routingForwardProfile");
                    // A missing profile, or one that is not a record name, gives an empty name and
                    // therefore an empty object lookup.
                    PbOptional<CsObjectRecordName> requestedRoutingForwardingProfileName = CsObjectRecordName.fromString(routingForwardingProfile);
                    PbOptional<ConfigStatusObjectRecord<?, ?>> requestedRoutingForwardProfile = objects.getObject(requestedRoutingForwardingProfileName);

                    // The profile was not given as a record name; look it up by its display name instead.
                    if(routingForwardingProfile.isPresent() && ! requestedRoutingForwardingProfileName.isPresent()) {
                        // Used only when a profile string was given but is not a record name.
                        // Example: routingForwardProfile="Main" picks the first forwarder domain
                        // commented "Main".
                        for (TelephonyRouterForwarderDomain telephonyRouterForwarderDomain : objects.telephonyRouterForwarderDomains()) {
                            if (telephonyRouterForwarderDomain.getComment().equals(routingForwardingProfile.get())) {
                                requestedRoutingForwardProfile = PbOptional.of(telephonyRouterForwarderDomain);
                                requestedRoutingForwardingProfileName = PbOptional.of(telephonyRouterForwarderDomain.getName());
                                break;
                            }
                        }
                    }

                    // Anything that is not a forwarder domain, such as the record name of a
                    // telephony stack, is dropped, and the routes are built without a forwarder
                    // domain.
                    if(!requestedRoutingForwardProfile.isPresent() || !requestedRoutingForwardProfile.get().getSort().equals(TelephonyRouterForwarderDomain.SORT)) {
                        requestedRoutingForwardingProfileName = PbOptional.empty();
                    }

                    String comment;
                    // An empty displayName counts as absent: nodes commented "A" and "B" give the
                    // comment "A and B direct connection".
                    if (requestedComment.isPresent() && !requestedComment.get().isEmpty()) {
                        comment = requestedComment.get();
                    } else {
                        comment = requestedNode1.get().getComment() + " and " + requestedNode2.get().getComment() + " direct connection";
                    }

                    // The new domain gets a freshly generated record name, as in the version 1
                    // add.
                    TelephonyRouterStack.Builder routerBuilder = TelephonyRouterStack.Builder.newInstance(CsObjectRecordName.newUuidInstance());
                    routerBuilder.setComment(comment);

                    RoutingDomainOptions.Builder routerOptionsBuilder = RoutingDomainOptions.Builder.newInstance();

                    // The source set lists both nodes; if node1 and node2 name the same stack, it
                    // is given twice.
                    CsObjectRecordNameSet.Builder nameSetBuilder = CsObjectRecordNameSet.Builder.newInstance();
                    nameSetBuilder.add(requestedNode1.get().getName());
                    nameSetBuilder.add(requestedNode2.get().getName());
                    routerOptionsBuilder.setSourceTelephonyStackNames(nameSetBuilder.build());

                    RoutingDomainRouteList.Builder routeListBuilder = RoutingDomainRouteList.Builder.newInstance();

                    // The route to node2 takes calls whose source is node1, optionally filtered by
                    // prefixTo2; the next route mirrors it for node1.
                    TelephonyRouterRoute toNode2Route = createRoute(requestedNode1.get(), requestedNode2.get(), requestedPrefixTo2, requestedRoutingForwardingProfileName);
                    routeListBuilder.add(toNode2Route);
                    TelephonyRouterRoute toNode1Route = createRoute(requestedNode2.get(), requestedNode1.get(), requestedPrefixTo1, requestedRoutingForwardingProfileName);
                    routeListBuilder.add(toNode1Route);

                    routerOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());


                    routerBuilder.setConfig(routerOptionsBuilder.build());
                    TelephonyRouterStack resultingRoutingDomain = routerBuilder.build();

                    ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                    objectTableBuilder.telephonyRouterStacks().add(resultingRoutingDomain);

                    ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
                    try {
                        // The configuration returned by setConfig is not inspected; success is
                        // answered once the call returns.
                        intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(configData.get().getSystemIdentifier()),
                                newConfig, Overwrite.nothing(), PbOptional.of(configDataAndRevision.getValue1()));
                    } catch (PbException e) {
                        // The exception is traced as notable before the server-error answer, which
                        // carries only the generic message.
                        isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                        String reason = "Error while setting the configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                    setResult();
                }

                @Override
                protected boolean releaseRequestImpl() {
                    // Releases the backend held since the first pass; cleanupNullable covers
                    // requests that ended before one was obtained.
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

                /**
                 * Builds one establishment route: comment "To <destination comment>", a single
                 * filter limiting the source to the given stack, plus a plain destination prefix
                 * match when a prefix is given, and an ACCEPT establishment into the destination
                 * stack, with the forwarder domain when one was resolved.
                 */
                private TelephonyRouterRoute createRoute(TelephonyStack source, TelephonyStack destination,
                                                         PbOptional<String> prefixFilter,
                                                         PbOptional<CsObjectRecordName> routingForwardProfileName) {
                    PbArguments.checkNotNull(source, "source");
                    PbArguments.checkNotNull(destination, "destination");
                    TelephonyRouterRoute.Builder routeBuilder = TelephonyRouterRoute.Builder.newInstance();
                    routeBuilder.setComment("To " + destination.getComment());

                    TelephonyRouterRouteFilter.Builder filterBuilder = TelephonyRouterRouteFilter.Builder.newInstance();
                    // The filter names only the source stack, so the route applies to calls coming
                    // from it.
                    filterBuilder.setSourceTelephonyStackNames(CsObjectRecordNameSet.copyOf(ImmutableList.of(source.getName())));

                    if (prefixFilter.isPresent()) {
                        TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        // The prefix is handed over as the optional itself; only a present one
                        // reaches this point.
                        telMatchPlainBuilder.setPrefix(prefixFilter);
                        filterBuilder.setDestinationMatch(TelMatch.Builder.newInstance().setPlain(telMatchPlainBuilder.build()).build());
                    }

                    // The filter list holds exactly this one filter.
                    RoutingDomainRouteFilterList filterList = RoutingDomainRouteFilterList.copyOf(ImmutableList.of(filterBuilder.build()));
                    routeBuilder.setFilters(filterList);

                    TelephonyRouterRouteEstablish.Builder establishBuilder = TelephonyRouterRouteEstablish.Builder.newInstance();
                    // ACCEPT with the destination's record name makes the route deliver matching
                    // calls into that stack.
                    establishBuilder.setType(TelrtRouteEstablishType.ACCEPT);
                    establishBuilder.setAcceptTelephonyStackName(destination.getName());
                    if(routingForwardProfileName.isPresent()) {
                        establishBuilder.setAcceptForwarderDomainName(routingForwardProfileName.get());
                    }

                    routeBuilder.setEstablish(establishBuilder.build());
                    return routeBuilder.build();
                }
            }

        /**
         * Version 1 set: applies a JSON body to an existing domain through
         * TelephonyRouterStackRest.copyWithJson, replaces it in the table, writes the
         * configuration, and answers with the stored domain.
         */
        private class SetRequestCoroutine extends RestRequestCoroutine {
            // request parameters
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            // init
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public SetRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/set",
                        fixUserManagement, PUT_PERMISSIONS, SET_VERSION_MIN, SET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/set";
                // request parameters
                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
                            isTrs, trsOperation,
                            isTask.asSignalable(), isTask.asAlertable(),
                            fixConnection, PbDefaultable.getDefault(),
                            intHalt
                    );
                }
                // false means the body is still arriving; the next pass resumes reception here.
                if (!intReceiveJsonObjectCoroutine.process()) return;
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }
                // init
                if (intBackend == null) {
                    // Only the backend is kept; the entry is released at once, and the backend in
                    // releaseRequestImpl.
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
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
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation,
                                isTask.asSignalable(),
                                fixConnection,
                                intBackend,
                                intToken,
                                intHalt);
                    }
                    // The acquire coroutine is kept until it reports completion; getResult
                    // surfaces a failed acquisition before the field is cleared.
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // perform request
                final Pair<PbOptional<AnynodeConfigSystemData>,Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                // Checked on the raw pair; later lines take the present value directly from it.
                if (!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
                final TelephonyRouterStack requestedRoutingDomain;
                // The domain is resolved only after exclusive access, so the lookup and the
                // modification below are based on the same configuration read.
                final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());
                {
                    // The modified domain is derived from the current one and the received object;
                    // after the write it is looked up again under its own record name.
                    requestedRoutingDomain = TelephonyRouterStackRest.copyWithJson(oldRoutingDomain, intJsonObject);
                }
                {
                    final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                    // The modified domain goes into a copied table builder; the configuration read
                    // above stays untouched until setConfig.
                    requestedRoutingDomain.replaceIn(objectsBuilder);
                    final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder()
                            .setObjects(objectsBuilder.build())
                            .build();
                    final AnynodeConfigSystemData setConfigData;

                    final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                    final Revision revision = configDataAndRevision.getValue1();
                    try {
                        // Written with the token holding exclusive access, the read system
                        // identifier and revision, and Overwrite.nothing().
                        setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                        final String reason = "Error while setting the configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final PbOptional<TelephonyRouterStack> newRoutingDomain;
                    {
                        final ConfigStatusObjectTable setObjects = setConfigData.getData().getObjects();
                        newRoutingDomain = setObjects.telephonyRouterStacks().get(requestedRoutingDomain.getName());
                    }
                    // Not finding the domain under its record name in the written configuration is
                    // treated as a server error.
                    if (!newRoutingDomain.isPresent()) {
                        final String reason = "Could not find modified routing domain.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // The answer shows the domain as stored, which is the version returned by
                    // setConfig rather than the one built here.
                    final JsonObject response = TelephonyRouterStackRest.toJson(newRoutingDomain.get());
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                    setResult();
                }
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * Both sub-coroutines, body reception and exclusive access, get a last process call on
             * halt if they are still held.
             */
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

        /**
         * Set parameters of existing routing domain.
         */
        private class SetRequestCoroutineV0 extends RestRequestCoroutine {
            // init
            private Backend<?, ?> fixBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            /**
             * Version 0 set: reads no body and changes only the comment, taken from the
             * "displayName" query parameter. Without displayName the domain is written back
             * unchanged and success is still answered.
             */
            public SetRequestCoroutineV0(WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/set", fixUserManagement, POST_PERMISSIONS, SET_VERSION_MIN, SET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/set?version=0";
                // init
                if (fixBackend == null) {
                    // Only the backend is kept; the entry is released right after the backend is
                    // taken from it.
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        fixBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                isTrs, trsMethod,
                                isTask.asSignalable(),
                                fixConnection,
                                fixBackend,
                                intToken,
                                intHalt);
                    }
                    // Returning here waits for exclusive access; the next pass skips the backend
                    // and token steps because both fields are already set.
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // main
                {
                    // Read only after exclusive access is held, like every writer in this class.
                    final Pair<PbOptional<AnynodeConfigSystemData>,Revision> configDataAndRevision = fixBackend.anynodeConfigWorkingCopyService().getConfig();
                    final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                    if (!configData.isPresent()) {
                        final String reason = "Could not get anynode configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                    {   // clarify the request
                        // Same record-name-then-comment lookup as getRoutingDomain, done inline
                        // with the same messages and the same first-match rule for duplicate
                        // comments.
                        final PbOptional<String> optDomainName = RestParameterUtils.getOptionalString(fixConnection, "routingDomain");
                        if (!optDomainName.isPresent()) {
                            final String reason = "Missing parameter: \"routingDomain\".";
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                        // Optional: when absent, newDomain below stays the unchanged record.
                        final PbOptional<String> displayName = RestParameterUtils.getOptionalString(fixConnection, "displayName");
                        {   // main
                            final String domainName = optDomainName.get();
                            final TelephonyRouterStackTable domainStacks = objects.telephonyRouterStacks();
                            PbOptional<TelephonyRouterStack> domainRecord = domainStacks.get(CsObjectRecordName.fromString(domainName));
                            if (!domainRecord.isPresent() && domainStacks.containsComment(domainName)) {
                                // maybe it's its name (aka comment in anynodeConfig)
                                for (TelephonyRouterStack domainStack : domainStacks) {
                                    if (domainStack.getComment().equals(domainName)) {
                                        if (domainRecord.isPresent()) {
                                            // The second domain with this comment is only traced;
                                            // the first one found stays selected.
                                            isTrs.append(getClass(), trsMethod, "Ambiguous call made. Routing Domain \"" + domainName + "\" exists more than once.");
                                            break;
                                        }
                                        domainRecord = PbOptional.of(domainStack);
                                    }
                                }
                            }
                            if (!domainRecord.isPresent()) {
                                final String reason = "No routing domain with name \"" + domainName + "\" found.";
                                RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            }
                            TelephonyRouterStack newDomain = domainRecord.get();
                            if (displayName.isPresent()) {
                                // Only the comment changes; the record name stays, so the table
                                // replace below targets the same domain.
                                newDomain = domainRecord.get().newBuilder().setComment(displayName.get()).build();
                            }
                            {   // update
                                final ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                                // The stack table of the copied builder receives the domain under
                                // its unchanged record name.
                                objectTableBuilder.telephonyRouterStacks().replace(newDomain);
                                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                                        .setObjects(objectTableBuilder.build()).build();
                                try {
                                    // The returned configuration is not inspected; a PbException
                                    // becomes a server error after being traced.
                                    fixBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(configData.get().getSystemIdentifier()), newConfig, Overwrite.nothing(), PbOptional.of(configDataAndRevision.getValue1()));
                                } catch (PbException e) {
                                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                                    final String reason = "Error while setting the configuration.";
                                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                    throw RestRequestCompletedException.newInstance(reason);
                                }
                                // Success carries no body in this version.
                                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                                setResult();
                            }
                        }
                    }
                }
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend field, which is filled lazily in the first pass despite its
                // fix prefix.
                References.cleanupNullable(fixBackend);
                return super.releaseRequestImpl();
            }

            /**
             * No body is received in this version, so only the acquire coroutine needs a last
             * process call on halt.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Deletes the resolved routing domain from the table and confirms it is gone from the
         * written configuration before answering without a body.
         */
        private class RemoveRequestCoroutine extends RestRequestCoroutine {
            // init
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public RemoveRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/remove", fixUserManagement, DELETE_PERMISSIONS, REMOVE_VERSION_MIN, REMOVE_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/remove";
                // init
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                // Same resumable acquisition as the other writers: the sub-coroutine is kept until
                // process returns true.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                isTrs, trsMethod,
                                isTask.asSignalable(),
                                fixConnection,
                                intBackend,
                                intToken,
                                intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                final Pair<PbOptional<AnynodeConfigSystemData>,Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                // The domain is resolved against the configuration read under exclusive access, so
                // the record name removed below is current.
                final TelephonyRouterStack lookupRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());
                {
                    final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                    // Removal is by record name, so when the domain was found by comment only that
                    // one domain is removed, not others sharing the comment.
                    objectsBuilder.telephonyRouterStacks().remove(lookupRoutingDomain.getName());
                    final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder()
                            .setObjects(objectsBuilder.build())
                            .build();
                    final AnynodeConfigSystemData setConfigData;

                    final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                    final Revision revision = configDataAndRevision.getValue1();
                    try {
                        // A PbException from the write is traced as notable and answered as a
                        // server error.
                        setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                        final String reason = "Error while setting the configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final PbOptional<TelephonyRouterStack> removedRoutingDomain;
                    {
                        final ConfigStatusObjectTable setObjects = setConfigData.getData().getObjects();
                        removedRoutingDomain = setObjects.telephonyRouterStacks().get(lookupRoutingDomain.getName());
                    }
                    // Here presence after the write means failure, the reverse of the add and set
                    // checks.
                    if (removedRoutingDomain.isPresent()) {
                        final String reason = "Routing domain was not removed.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // Success carries no body.
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    setResult();
                }
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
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
         * Read-only: answers with the source stack record names of one domain. The backend entry
         * is held until the finally block, covering the lookup and the response.
         */
        private final class GetSourceNodesRequestCoroutine extends RestRequestCoroutine
        {
            GetSourceNodesRequestCoroutine(WebServerConnection connection)
            {
                super(connection, isTrs, "/api/routingDomains/sourceNodes/get", fixUserManagement, GET_PERMISSIONS, GET_SOURCE_NODES_VERSION_MIN, GET_SOURCE_NODES_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() { return extHalt; }

            @Override
            protected void processRequestImpl() throws PbException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/sourceNodes/get";

                // The entry is released in the finally block below on every exit, including
                // completion exceptions from getRoutingDomain.
                BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                try
                {
                    final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                    final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                    if (!configData.isPresent())
                    {
                        final String reason = "Could not get anynode configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }

                    final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                    final TelephonyRouterStack routingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());
                    // The answer lists the stored source names, converted to a JSON list.
                    final JsonArray response = CsObjectRecordNameSetRest.toJsonList(routingDomain.getConfig().getSourceTelephonyStackNames());
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

                    setResult();

                } finally { References.cleanupNullable(backendEntry); }
            }
        }

        /**
         * Version 1 add of source nodes: the body is a JSON array of record names added to the
         * domain's source set. Names of unknown stacks are traced but still added, and the
         * response lists the resulting set.
         */
        private final class AddSourceNodesRequestCoroutine extends RestRequestCoroutine
        {
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;


            AddSourceNodesRequestCoroutine(WebServerConnection connection)
            {
                super(connection, isTrs, "/api/routingDomains/sourceNodes/add", fixUserManagement, POST_PERMISSIONS, ADD_SOURCE_NODES_VERSION_MIN, ADD_SOURCE_NODES_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() { return extHalt; }

            @Override
            protected void processRequestImpl() throws PbException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/sourceNodes/add";

                // Body reception is started once; the array is read from it only after process has
                // returned true.
                if (intReceiveJsonArrayCoroutine == null)
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);

                if (!intReceiveJsonArrayCoroutine.process())
                    return;

                // The received array is taken once and kept for later passes.
                if (intReceivedJsonArray == null)
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

                if (intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanupNullable(backendEntry);
                    }
                }

                if (intToken == null)
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

                // Exclusive access is acquired only after the body has been received and the
                // backend found.
                if (!intExclusiveAccessAcquired)
                {
                    if (intAcquireExclusiveAccessCoroutine == null)
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    if (!intAcquireExclusiveAccessCoroutine.process())
                        return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                // An empty configuration is answered with a server error, using the message "Could
                // not find local config.".
                if (!configDataAndRevision.getValue0().isPresent())
                {
                    final String reason = "Could not find local config.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // The domain is resolved after exclusive access, against the configuration this
                // request will write.
                TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

                // The JSON array is converted into a record-name set before any check, so each
                // name is then checked for existence below.
                final CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

                for (final CsObjectRecordName sourceNodeName : sourceNodeNames)
                {
                    // Unknown stack names are only traced, not rejected, so they end up in the
                    // source set too.
                    if (!objects.telephonyStacks().contains(sourceNodeName))
                    {
                        isTrs.appendFmt(getClass(), trsMethod, "Tried to add source node that does not exist: %s", sourceNodeName.toString());
                    }
                }

                // Update routingDomain
                CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder = oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
                // Adds every requested name to a builder started from the current set. Example:
                // source A plus body [B] gives A and B.
                sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
                RoutingDomainOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder()
                        .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
                        .build();
                // The rebuilt domain keeps its record name, so it replaces the old one in the
                // table below.
                oldRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

                // Replace modified routing domain in original configuration
                ConfigStatusObjectTable.Builder intObjectsBuilder = objects.newBuilder();
                oldRoutingDomain.replaceIn(intObjectsBuilder);

                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(intObjectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();

                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData;
                try
                {
                    // Written with the token holding exclusive access and the revision read above.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
                }
                catch (final PbException e)
                {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
                    // The completion exception wraps the original PbException instead of a
                    // message.
                    throw RestRequestCompletedException.newInstance(e);
                }

                // The domain is looked up again in the returned configuration so the response
                // reflects what was stored.
                final PbOptional<TelephonyRouterStack> newRoutingDomain = setConfigData.getData().getObjects().telephonyRouterStacks().get(oldRoutingDomain.getName());
                if (!newRoutingDomain.isPresent())
                {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Answers with the source set as stored, not with the requested names.
                final JsonArray response = CsObjectRecordNameSetRest.toJsonList(newRoutingDomain.get().getConfig().getSourceTelephonyStackNames());

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

                setResult();
            }

            /**
             * Releases the backend kept across passes; cleanupNullable handles a request that
             * ended before one was obtained.
             */
            protected boolean releaseRequestImpl()
            {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * Drives any sub-coroutine still held one more time so it can see the halt before the
             * base cleanup.
             */
            protected void cleanupSubCoroutinesOnHalt()
            {
                if (intReceiveJsonArrayCoroutine != null) intReceiveJsonArrayCoroutine.process();
                if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Version 1 set of source nodes: replaces the domain's whole source set with the JSON
         * array. An empty array leaves no source nodes, and unknown names are traced as notable
         * but kept.
         */
        private final class SetSourceNodesRequestCoroutine extends RestRequestCoroutine
        {
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;


            SetSourceNodesRequestCoroutine(WebServerConnection connection)
            {
                // Uses PUT_PERMISSIONS and the same 0 to 1 range that the version 0 SET mode
                // coroutine receives.
                super(connection, isTrs, "/api/routingDomains/sourceNodes/set", fixUserManagement, PUT_PERMISSIONS, SET_SOURCE_NODES_VERSION_MIN, SET_SOURCE_NODES_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() { return extHalt; }

            @Override
            protected void processRequestImpl() throws PbException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/sourceNodes/set";

                if (intReceiveJsonArrayCoroutine == null)
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);

                if (!intReceiveJsonArrayCoroutine.process())
                    return;

                if (intReceivedJsonArray == null)
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

                if (intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanupNullable(backendEntry);
                    }
                }

                if (intToken == null)
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

                if (!intExclusiveAccessAcquired)
                {
                    if (intAcquireExclusiveAccessCoroutine == null)
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    if (!intAcquireExclusiveAccessCoroutine.process())
                        return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent())
                {
                    final String reason = "Could not find local config.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

                final CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

                for (final CsObjectRecordName sourceNodeName : sourceNodeNames)
                {
                    if (!objects.telephonyStacks().contains(sourceNodeName))
                    {
                        // Unlike the add handler, this trace is notable; the name is still kept.
                        isTrs.appendFmtNotable(getClass(), trsMethod, "Tried to add source node that does not exist: %s", sourceNodeName.toString());
                    }
                }

                // Create new routingDomain
                final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder = CsObjectRecordNameSet.Builder.newInstance();
                // A fresh builder, so nothing of the old source set survives: old A and B with
                // body [C] gives only C.
                sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
                final RoutingDomainOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder()
                        .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
                        .build();
                oldRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

                // Replace modified routing domain in original configuration
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                // The rebuilt domain keeps its record name and replaces the old one in the copied
                // table.
                oldRoutingDomain.replaceIn(objectsBuilder);
                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();

                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData;
                try
                {
                    // Written under exclusive access with the read revision; a PbException is
                    // traced and answered as a server error.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
                }
                catch (final PbException e)
                {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
                    throw RestRequestCompletedException.newInstance(e);
                }

                final PbOptional<TelephonyRouterStack> newRoutingDomain = setConfigData.getData().getObjects().telephonyRouterStacks().get(oldRoutingDomain.getName());
                if (!newRoutingDomain.isPresent())
                {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The answer lists the source set as stored after the write.
                final JsonArray response = CsObjectRecordNameSetRest.toJsonList(newRoutingDomain.get().getConfig().getSourceTelephonyStackNames());

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

                setResult();
            }

            protected boolean releaseRequestImpl()
            {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * Same halt cleanup as the add handler: body reception and exclusive access each get a
             * last process call if still held.
             */
            protected void cleanupSubCoroutinesOnHalt()
            {
                if (intReceiveJsonArrayCoroutine != null) intReceiveJsonArrayCoroutine.process();
                if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Version 2 removal: subtracts the names in the JSON body from the domain's source set
         * without checking that they exist, and answers with the remaining set.
         */
        private final class RemoveSourceNodesRequestCoroutine extends RestRequestCoroutine {
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray;

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;

            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            RemoveSourceNodesRequestCoroutine(WebServerConnection pConnection) {
                // The literal range 0 to 2 matches REMOVE_SOURCE_NODES_VERSION_MIN and
                // REMOVE_SOURCE_NODES_VERSION_MAX.
                super(pConnection, isTrs, "/api/routingDomains/sourceNodes/remove", fixUserManagement, DELETE_PERMISSIONS,
                        0, 2);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @SuppressWarnings("null")
            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl"; //$NON-NLS-1$
                final String trsOperation = "/api/routingDomains/sourceNodes/remove"; //$NON-NLS-1$

                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod,
                            isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }

                if (!intReceiveJsonArrayCoroutine.process()) {
                    return;
                }

                // Taken from the reception coroutine on every pass that gets past reception.
                intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                            isTrs, getClass(), trsMethod, trsOperation);

                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken,
                                        intHalt);
                    }

                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }

                    intAcquireExclusiveAccessCoroutine.getResult();

                    // Cleared once acquisition succeeded, so halt cleanup no longer drives it.
                    intAcquireExclusiveAccessCoroutine = null;
                }

                intExclusiveAccessAcquired = true;

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
                        .anynodeConfigWorkingCopyService().getConfig();

                if (!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not find local config."; //$NON-NLS-1$
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation,
                        objects.telephonyRouterStacks());

                // The received array becomes the set of names to subtract.
                final CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

                final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder = oldRoutingDomain.getConfig()
                        .getSourceTelephonyStackNames().newBuilder();

                // Example: source A, B, C minus body [B] leaves A and C.
                sourceTelephonyStackNamesBuilder.removeAll(sourceNodeNames);

                final RoutingDomainOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder()
                        .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build()).build();

                final TelephonyRouterStack newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions)
                        .build();

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // The rebuilt domain keeps its record name and replaces the old one in the copied
                // table.
                newRoutingDomain.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                        .setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                final AnynodeConfigSystemData setConfigData;

                try {
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                            PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
                } catch (final PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            "Error while setting anynode configuration."); //$NON-NLS-1$

                    throw RestRequestCompletedException.newInstance(e);
                }

                // Despite its name this holds the modified domain as stored; its absence is the
                // failure case.
                final PbOptional<TelephonyRouterStack> removedRoutingDomain = setConfigData.getData().getObjects()
                        .telephonyRouterStacks().get(newRoutingDomain.getName());

                if (!removedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain."; //$NON-NLS-1$
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final JsonArray response = CsObjectRecordNameSetRest
                        .toJsonList(removedRoutingDomain.get().getConfig().getSourceTelephonyStackNames());
                // The answer lists the source names left after the removal.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);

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
         * Older handler shared by three URLs. It reads a JSON array of names and the
         * "routingDomain" parameter, then adds, removes or replaces source nodes according to
         * extMode, answering with a short text message.
         */
        private class ModifySourceNodesRequestCoroutineV0 extends RestRequestCoroutine {
            private final ModifiySourceNodesMode extMode;
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                intAcquireExclusiveAccessCoroutine;

            /**
             * URL, permissions and version range all follow the mode and match the constants of
             * the three source-node URLs; REMOVE alone uses DELETE_PERMISSIONS.
             */
            public ModifySourceNodesRequestCoroutineV0(WebServerConnection connection,
                                                       ModifiySourceNodesMode mode) {
                // The last two arguments are the minimum and maximum supported request version.
                super(connection, Imp.this.isTrs,
                      mode.equals(ModifiySourceNodesMode.ADD) ? "/api/routingDomains/sourceNodes/add" :
                              mode.equals(ModifiySourceNodesMode.REMOVE) ? "/api/routingDomains/sourceNodes/remove" :
                                      mode.equals(ModifiySourceNodesMode.SET) ? "/api/routingDomains/sourceNodes/set" : "",
                      Imp.this.fixUserManagement,
                      mode.equals(ModifiySourceNodesMode.REMOVE) ? DELETE_PERMISSIONS : POST_PERMISSIONS,
                      mode.equals(ModifiySourceNodesMode.ADD) ? 0 :
                              mode.equals(ModifiySourceNodesMode.REMOVE) ? 0 :
                                      mode.equals(ModifiySourceNodesMode.SET) ? 0 : -1,
                      mode.equals(ModifiySourceNodesMode.ADD) ? 1 :
                              mode.equals(ModifiySourceNodesMode.REMOVE) ? 2 :
                                      mode.equals(ModifiySourceNodesMode.SET) ? 1 : -1);
                PbArguments.checkNotNull(mode, "mode");
                // The mode is fixed for the life of the coroutine and drives both the set
                // operation and the response text.
                this.extMode = mode;
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                // The trace operation name is the requested URI with ?version=0 appended.
                String trsOperation = fixConnection.getUri() + "?version=0";
                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod,
                                                                                         isTask.asSignalable(),
                                                                                         isTask.asAlertable(),
                                                                                         fixConnection,
                                                                                         PbDefaultable.getDefault(),
                                                                                         intHalt);
                }
                if (!intReceiveJsonArrayCoroutine.process()) {
                    return;
                }
                if (intReceivedJsonArray == null) {
                    // A RestRequestCompletedException passes through unchanged; any other
                    // PbException from reading the body is answered as a client error saying no
                    // source node IDs were found.
                    try {
                        intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                    } catch (RestRequestCompletedException e) {
                        throw e;
                    } catch (PbException e) {
                        String reason = "No source node IDs detected.";
                        RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod,
                                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                // Backend, token and exclusive access follow the same resumable steps as the other
                // writers.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                                                                   isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.
                                newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend,
                                            intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent()) {
                    String reason = "Could not find local config.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                // Unlike the newer handlers, the domain is looked up inline here instead of
                // through getRoutingDomain.
                PbOptional<String> requestedDomainName = RestParameterUtils.getOptionalString(fixConnection,
                                                                         "routingDomain");
                if (!requestedDomainName.isPresent()) {
                    String message = "Missing parameter: \"routingDomain\".";
                    // A missing routingDomain is answered with the notable trace flag set around
                    // the completion, and the coroutine then ends normally with a PbVoid result
                    // instead of throwing.
                    isTrs.setNotable();
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                             trsOperation, message);
                    isTrs.delNotable();
                    this.setResult(PbVoid.getInstance());
                    return;
                }
                String domainName = requestedDomainName.get();
                TelephonyRouterStackTable domainStacks = objects.telephonyRouterStacks();
                PbOptional<TelephonyRouterStack> domainRecord = domainStacks.get(
                        CsObjectRecordName.fromString(domainName));
                // Same lookup rule as getRoutingDomain: record name first, then the first domain
                // whose comment matches, with a trace when a second one exists.
                if (!domainRecord.isPresent() && domainStacks.containsComment(domainName)) {
                    for (TelephonyRouterStack domainStack : domainStacks) {
                        if (!domainStack.getComment().equals(domainName)) {
                            continue;
                        }
                        if (domainRecord.isPresent()) {
                            isTrs.append(getClass(), trsMethod, "Ambiguous call made. " +
                                    "Routing Domain \"" + domainName + "\" exists more than once.");
                            break;
                        }
                        domainRecord = PbOptional.of(domainStack);
                    }
                }
                // No domain found by either lookup ends the request with a bad-parameter answer.
                if (!domainRecord.isPresent()) {
                    String reason = "No routing domain with name \"" + domainName + "\" found.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                             trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                TelephonyRouterStack oldRoutingDomain = domainRecord.get();
                CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);
                // For ADD and SET every requested name must be an existing stack, and the first
                // unknown one rejects the whole request before anything is written. REMOVE skips
                // this check.
                if (extMode != ModifiySourceNodesMode.REMOVE) {
                    for (CsObjectRecordName sourceNodeName : sourceNodeNames) {
                        if (objects.telephonyStacks().contains(sourceNodeName)) {
                            continue;
                        }
                        String reason = "No node by found by id: " + sourceNodeName.toString();
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                                 trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                // The builder starts from the domain's current source set; SET replaces it below.
                CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder =
                        oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
                // Example with source A and B: ADD with [C] gives A, B and C; REMOVE with [B]
                // gives A; SET with [B] gives B.
                switch (extMode) {
                    case ADD: {
                        sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
                        break;
                    }
                    case REMOVE: {
                        sourceTelephonyStackNamesBuilder.removeAll(sourceNodeNames);
                        break;
                    }
                    case SET:
                        // SET discards the builder of the old set and starts from the requested
                        // set instead.
                        sourceTelephonyStackNamesBuilder = sourceNodeNames.newBuilder();
                        break;
                    default:
                        throw new UnimplementedEnumError(extMode);
                }
                ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                RoutingDomainOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().
                        setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build()).build();
                // The rebuilt domain keeps its record name, so the stack table replace swaps it
                // for the old one.
                objectsBuilder.telephonyRouterStacks().replace(oldRoutingDomain.newBuilder().setConfig(
                        routingDomainOptions).build());
                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                        .setObjects(objectsBuilder.build()).build();
                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();
                try {
                    intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier),
                                                                           newConfig, Overwrite.nothing(),
                                                                           PbOptional.of(revision));
                    // The success text is chosen by mode inside the same try, so a PbException
                    // from either setConfig or the response call ends in the server-error branch.
                    switch (extMode) {
                        case ADD:
                            RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                                                trsOperation, "Added source nodes.");
                            break;
                        case REMOVE:
                            RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                                                trsOperation, "Removed source node.");
                            break;
                        case SET:
                            RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                                                trsOperation, "Set source nodes.");
                            break;
                        default:
                            throw new UnimplementedEnumError(extMode);
                    }
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                            trsOperation, "Error while setting the configuration.");
                    throw RestRequestCompletedException.newInstance(e);
                }
                // Reached only after a successful write and answer.
                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * Body reception and exclusive access each get one last process call on halt if still
             * held.
             */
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
         * Version 0 removal: reads no body and removes the single stack named by the "nodeId"
         * query parameter from the resolved domain's source set.
         */
        private class RemoveSourceNodesCoroutineV0 extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                intAcquireExclusiveAccessCoroutine;

            public RemoveSourceNodesCoroutineV0(WebServerConnection connection) {
                // Accepts only version 0; runImpl sends versions 1 and 2 of this URL elsewhere.
                super(connection, Imp.this.isTrs, "/api/routingDomains/sourceNodes/remove",
                      Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/routingDomains/sourceNodes/remove?version=0";
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                                                                   isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.
                                newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend,
                                            intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                // The domain is resolved through getRoutingDomain, after exclusive access is held.
                TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation,
                                                                         objects.telephonyRouterStacks());
                // fromString on the optional parameter is empty both when nodeId is missing and
                // when it is not a record name, hence one message covering both.
                PbOptional<CsObjectRecordName> sourceNodeName =
                        CsObjectRecordName.fromString(RestParameterUtils.getOptionalString(fixConnection, "nodeId"));
                if (!sourceNodeName.isPresent()) {
                    String reason = "Invalid or missing parameter: \"nodeId\".";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                             trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Only the one named record name is taken out; the rest of the source set is kept.
                CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder =
                        oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
                sourceTelephonyStackNamesBuilder.remove(sourceNodeName.get());
                ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                RoutingDomainOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().
                        setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build()).build();
                // The rebuilt domain keeps its record name, so the replace targets the same
                // domain.
                objectTableBuilder.telephonyRouterStacks().replace(oldRoutingDomain.newBuilder().setConfig(
                        routingDomainOptions).build());
                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().
                        setObjects(objectTableBuilder.build()).build();
                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();
                try {
                    intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier),
                                                                           newConfig, Overwrite.nothing(),
                                                                           PbOptional.of(revision));
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    String reason = "Error while setting anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(e);
                }
                // The answer is a fixed text; the resulting source set is not returned.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                                    "Removed source node.");
                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * No body is received in this version, so only the acquire coroutine is driven on
             * halt.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Reports the domain's proceeding option as the text "enabled" or "disabled"; read-only,
         * so no token or exclusive access is taken.
         */
        private final class GetProceedingSignalRequestCoroutine
                extends RestRequestCoroutine {

            GetProceedingSignalRequestCoroutine(
                    final WebServerConnection connection
            ) {
                super(
                        connection,
                        Imp.this.isTrs,
                        "/api/routingDomains/proceedingSignal/get",
                        Imp.this.fixUserManagement,
                        Imp.GET_PERMISSIONS,
                        0,
                        0
                );
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
                    throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/get";
                final BackendEntry<?> backendEntry =
                        RestParameterUtils.getBackendEntry(
                                this.fixConnection,
                                Imp.this.fixBackendsService,
                                Imp.this.isTrs,
                                this.getClass(),
                                trsMethod,
                                trsOperation
                        );
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                try {
                    // The backend entry is released right after the configuration is read, before
                    // the lookup and the response.
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    References.cleanup(backendEntry);
                }
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // A missing or unknown routingDomain is answered inside getRoutingDomain, which
                // throws and ends this coroutine.
                final TelephonyRouterStack routingDomain = Imp.this.getRoutingDomain(
                        this.fixConnection,
                        trsOperation,
                        objects.telephonyRouterStacks()
                );
                // The value comes from the domain's options as currently stored in the working
                // copy.
                final boolean proceeding = routingDomain.getConfig().isProceeding();
                RestResponseUtils.completeWithSuccess(
                        this.fixConnection,
                        Imp.this.isTrs,
                        this.getClass(),
                        trsMethod,
                        trsOperation,
                        proceeding ? "enabled" : "disabled"
                );

                this.setResult();
            }

        }

        /**
         * Turns the proceeding option on. An already enabled domain is answered with success and
         * nothing is written; otherwise the option is set, written and checked in the returned
         * configuration.
         */
        private final class EnableProceedingSignalRequestCoroutine
                extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            EnableProceedingSignalRequestCoroutine(
                    final WebServerConnection connection
            ) {
                super(
                        connection,
                        Imp.this.isTrs,
                        "/api/routingDomains/proceedingSignal/enable",
                        Imp.this.fixUserManagement,
                        Imp.POST_PERMISSIONS,
                        0,
                        0
                );
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
                    throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/enable";

                // The backend entry is released as soon as the backend is taken from it.
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            this.fixConnection,
                            Imp.this.fixBackendsService,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation
                    );
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                if (this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(
                            Imp.this.isTrs,
                            this.fixConnection
                    );
                }

                // The whole acquisition is skipped once the flag is set; until then the
                // sub-coroutine is re-driven on each pass.
                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        trsOperation,
                                        Imp.this.isTask.asSignalable(),
                                        this.fixConnection,
                                        this.intBackend,
                                        this.intToken,
                                        this.intHalt
                                );
                    }
                    if (!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    this.intAcquireExclusiveAccessCoroutine.getResult();
                    // Acquired state is recorded inside the block, once getResult returned without
                    // throwing.
                    this.intExclusiveAccessAcquired = true;
                }

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyRouterStack oldRoutingDomain = Imp.this.getRoutingDomain(
                        this.fixConnection,
                        trsOperation,
                        objects.telephonyRouterStacks()
                );
                final boolean proceeding = oldRoutingDomain.getConfig().isProceeding();
                // Nothing is written when the option is already on, so repeated calls write only
                // once.
                if (proceeding) {
                    RestResponseUtils.completeWithSuccess(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation
                    );
                    this.setResult();
                    return;
                }

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // Only the proceeding option changes; every other option of the domain is copied
                // from the current one.
                final RoutingDomainOptions telephonyRouterOptions = oldRoutingDomain.getConfig()
                        .newBuilder()
                        .setProceeding(true)
                        .build();
                final TelephonyRouterStack newRoutingDomain =
                        oldRoutingDomain.newBuilder()
                                .setConfig(
                                        telephonyRouterOptions
                                )
                                .build();
                // The rebuilt domain keeps its record name and replaces the old one in the copied
                // table.
                newRoutingDomain.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData()
                        .newBuilder()
                        .setObjects(objectsBuilder.build())
                        .build();
                final Revision revision = configDataAndRevision.getValue1();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                // No try here: a PbException from setConfig leaves processRequestImpl directly
                // instead of being turned into a server-error answer at this point.
                final AnynodeConfigSystemData setConfig =
                        this.intBackend.anynodeConfigWorkingCopyService().setConfig(
                                this.intToken,
                                PbOptional.of(systemIdentifier),
                                newConfig,
                                Overwrite.nothing(),
                                PbOptional.of(revision)
                        );
                final PbOptional<TelephonyRouterStack> modifiedRoutingDomain =
                        setConfig.getData()
                                .getObjects()
                                .telephonyRouterStacks()
                                .get(newRoutingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Checks that the option really is on in the returned configuration; otherwise the
                // request ends with a server error naming the domain's record name.
                if (!modifiedRoutingDomain.get().getConfig().isProceeding()) {
                    final String reason = "Did not enable proceeding state for routing domain \""
                            + modifiedRoutingDomain.get().getName() + "\".";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Success carries no body, the same as the already-enabled case above.
                RestResponseUtils.completeWithSuccess(
                        this.fixConnection,
                        Imp.this.isTrs,
                        this.getClass(),
                        trsMethod,
                        trsOperation
                );

                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend kept across passes, if one was obtained.
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }

        }

        /**
         * Mirror of EnableProceedingSignalRequestCoroutine: turns the proceeding option off,
         * answering success without writing when it is already off.
         */
        private final class DisableProceedingSignalRequestCoroutine
                extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            DisableProceedingSignalRequestCoroutine(
                    final WebServerConnection connection
            ) {
                super(
                        connection,
                        Imp.this.isTrs,
                        "/api/routingDomains/proceedingSignal/disable",
                        Imp.this.fixUserManagement,
                        Imp.POST_PERMISSIONS,
                        0,
                        0
                );
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
                    throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/disable";

                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            this.fixConnection,
                            Imp.this.fixBackendsService,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation
                    );
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                if (this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(
                            Imp.this.isTrs,
                            this.fixConnection
                    );
                }

                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        trsOperation,
                                        Imp.this.isTask.asSignalable(),
                                        this.fixConnection,
                                        this.intBackend,
                                        this.intToken,
                                        this.intHalt
                                );
                    }
                    if (!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    this.intAcquireExclusiveAccessCoroutine.getResult();
                    // Recorded inside the block once getResult returned, as in the enable handler.
                    this.intExclusiveAccessAcquired = true;
                }

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyRouterStack oldRoutingDomain = Imp.this.getRoutingDomain(
                        this.fixConnection,
                        trsOperation,
                        objects.telephonyRouterStacks()
                );
                final boolean proceeding = oldRoutingDomain.getConfig().isProceeding();
                // Already off: success without a write.
                if (!proceeding) {
                    RestResponseUtils.completeWithSuccess(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation
                    );
                    this.setResult();
                    return;
                }

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // Only the proceeding option changes; all other options are copied from the
                // current domain.
                final RoutingDomainOptions telephonyRouterOptions = oldRoutingDomain.getConfig()
                        .newBuilder()
                        .setProceeding(false)
                        .build();
                final TelephonyRouterStack newRoutingDomain =
                        oldRoutingDomain.newBuilder()
                                .setConfig(
                                        telephonyRouterOptions
                                )
                                .build();
                newRoutingDomain.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData()
                        .newBuilder()
                        .setObjects(objectsBuilder.build())
                        .build();
                final Revision revision = configDataAndRevision.getValue1();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                // As in the enable handler, a PbException from setConfig is not caught here.
                final AnynodeConfigSystemData setConfig =
                        this.intBackend.anynodeConfigWorkingCopyService().setConfig(
                                this.intToken,
                                PbOptional.of(systemIdentifier),
                                newConfig,
                                Overwrite.nothing(),
                                PbOptional.of(revision)
                        );
                final PbOptional<TelephonyRouterStack> modifiedRoutingDomain =
                        setConfig.getData()
                                .getObjects()
                                .telephonyRouterStacks()
                                .get(newRoutingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Still proceeding after the write means the change did not take effect, which is
                // answered as a server error.
                if (modifiedRoutingDomain.get().getConfig().isProceeding()) {
                    final String reason = "Did not disable proceeding state for routing domain \""
                            + modifiedRoutingDomain.get().getName() + "\".";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(
                        this.fixConnection,
                        Imp.this.isTrs,
                        this.getClass(),
                        trsMethod,
                        trsOperation
                );

                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }

        }

        /**
         * Check if MAINTENANCE_ROUTE flag is set.
         */
        private final class GetRouteInMaintenanceRequestCoroutine
                extends RestRequestCoroutine {

            /**
             * Takes GET_PERMISSIONS and accepts version 0 only.
             */
            GetRouteInMaintenanceRequestCoroutine(
                    final WebServerConnection connection
            ) {
                super(
                        connection,
                        Imp.this.isTrs,
                        "/api/routingDomains/routeInMaintenance/get",
                        Imp.this.fixUserManagement,
                        Imp.GET_PERMISSIONS,
                        0,
                        0
                );
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
                    throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routeInMaintenance/get";
                final BackendEntry<?> backendEntry =
                        RestParameterUtils.getBackendEntry(
                                this.fixConnection,
                                Imp.this.fixBackendsService,
                                Imp.this.isTrs,
                                this.getClass(),
                                trsMethod,
                                trsOperation
                        );
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                try {
                    // The backend entry is released right after the configuration is read.
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    References.cleanup(backendEntry);
                }
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyRouterStack routingDomain = Imp.this.getRoutingDomain(
                        this.fixConnection,
                        trsOperation,
                        objects.telephonyRouterStacks()
                );

                // Only the known flags are consulted; the answer is "enabled" when
                // MAINTENANCE_ROUTE is among them.
                final boolean isRouteInMaintenance = routingDomain.getConfig()
                        .getFlags()
                        .getKnownFlags()
                        .contains(TelrtFlag.MAINTENANCE_ROUTE);
                RestResponseUtils.completeWithSuccess(
                        this.fixConnection,
                        Imp.this.isTrs,
                        this.getClass(),
                        trsMethod,
                        trsOperation,
                        isRouteInMaintenance ? "enabled" : "disabled"
                );

                this.setResult();
            }

        }

		/**
		 * Adds MAINTENANCE_ROUTE to the domain's flags. If it is present already, success is
		 * answered without writing; otherwise the flags are rebuilt with it, written and checked
		 * in the returned configuration.
		 */
		private final class EnableRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine {

			private Backend<?,?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			EnableRouteInMaintenanceRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/routeInMaintenance/enable", fixUserManagement, POST_PERMISSIONS, ROUTE_IN_MAINTENANCE_ENABLE_VERSION_MIN, ROUTE_IN_MAINTENANCE_ENABLE_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/routeInMaintenance/enable";

				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}

				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				// Once acquired, the flag below makes every later pass skip this block.
				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(),
								fixConnection, intBackend, intToken, intHalt);
					}

					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return;
					}

					intAcquireExclusiveAccessCoroutine.getResult();
					intExclusiveAccessAcquired = true;
				}

				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

				final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				// The domain is resolved against the configuration read under exclusive access.
				final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

				// The known flags as an immutable set, used both for the check and as the base of
				// the new set.
				final ImmutableSet<TelrtFlag> oldKnownFlags = oldRoutingDomain.getConfig().getFlags().getKnownFlags().asSet();

				boolean isRouteInMaintenance = oldKnownFlags.contains(TelrtFlag.MAINTENANCE_ROUTE);

				// Already flagged: success without a write, so repeating the call changes nothing.
				if (isRouteInMaintenance) {
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
					setResult();
					return;
				}

				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

				// ImmutableSet keeps insertion order, so the old flags stay in order with
				// MAINTENANCE_ROUTE last; for example {A, B} becomes {A, B, MAINTENANCE_ROUTE}.
				final ImmutableSet<TelrtFlag> newKnownFlags = ImmutableSet.<TelrtFlag>builder()
						.addAll(oldKnownFlags)
						.add(TelrtFlag.MAINTENANCE_ROUTE)
						.build();

				// Only the flags change; other options are copied from the current domain.
				final RoutingDomainOptions telephonyRouterOptions = oldRoutingDomain.getConfig().newBuilder()
						.setFlags(newKnownFlags)
						.build();

				final TelephonyRouterStack newRoutingDomain = oldRoutingDomain.newBuilder()
						.setConfig(telephonyRouterOptions)
						.build();

				newRoutingDomain.replaceIn(objectsBuilder);

				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
						.setObjects(objectsBuilder.build())
						.build();

				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();

				final Revision revision = configDataAndRevision.getValue1();

				// As in the proceeding handlers, setConfig is not wrapped in a try.
				final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

				final PbOptional<TelephonyRouterStack> modifiedRoutingDomain = setConfig.getData().getObjects().telephonyRouterStacks().get(newRoutingDomain.getName());

				if (!modifiedRoutingDomain.isPresent()) {
					final String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				// Checked again in the configuration returned by setConfig; a missing flag there
				// is a server error.
				isRouteInMaintenance = modifiedRoutingDomain.get().getConfig().getFlags().getKnownFlags().contains(TelrtFlag.MAINTENANCE_ROUTE);

				if (!isRouteInMaintenance) {
					final String reason = "Did not enable routing domain \"" + modifiedRoutingDomain.get().getName() + "\" for maintenance mode.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				References.cleanupNullable(intBackend);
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
		 * Removes MAINTENANCE_ROUTE from the domain's flags, with the same skip-when-unchanged and
		 * check-after-write steps as the enable handler.
		 */
		private final class DisableRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine {

			private Backend<?,?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			DisableRouteInMaintenanceRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/routeInMaintenance/disable", fixUserManagement, POST_PERMISSIONS, ROUTE_IN_MAINTENANCE_DISABLE_VERSION_MIN, ROUTE_IN_MAINTENANCE_DISABLE_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/routeInMaintenance/disable";

				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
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
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(),
								fixConnection, intBackend, intToken, intHalt);
					}

					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return;
					}

					intAcquireExclusiveAccessCoroutine.getResult();
					intExclusiveAccessAcquired = true;
				}

				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

				final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

				final ImmutableSet<TelrtFlag> oldKnownFlags = oldRoutingDomain.getConfig().getFlags().getKnownFlags().asSet();

				boolean isRouteInMaintenance = oldKnownFlags.contains(TelrtFlag.MAINTENANCE_ROUTE);

				// Not flagged: success without a write.
				if (!isRouteInMaintenance) {
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
					setResult();
					return;
				}

				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

				final ImmutableSet.Builder<TelrtFlag> newKnownFlagsBuilder = ImmutableSet.builder();

				// Copies every other flag in order: {A, MAINTENANCE_ROUTE, B} becomes {A, B}.
				for (final TelrtFlag telrtFlag : oldKnownFlags) {
					if (telrtFlag.equals(TelrtFlag.MAINTENANCE_ROUTE)) {
						continue;
					}
					newKnownFlagsBuilder.add(telrtFlag);
				}

				final ImmutableSet<TelrtFlag> newKnownFlags = newKnownFlagsBuilder.build();

				final RoutingDomainOptions telephonyRouterOptions = oldRoutingDomain.getConfig().newBuilder()
						.setFlags(newKnownFlags)
						.build();

				final TelephonyRouterStack newRoutingDomain = oldRoutingDomain.newBuilder()
						.setConfig(telephonyRouterOptions)
						.build();

				newRoutingDomain.replaceIn(objectsBuilder);

				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
						.setObjects(objectsBuilder.build())
						.build();

				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();

				final Revision revision = configDataAndRevision.getValue1();

				// The returned configuration is what the removal is checked against below.
				final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

				final PbOptional<TelephonyRouterStack> modifiedRoutingDomain = setConfig.getData().getObjects().telephonyRouterStacks().get(newRoutingDomain.getName());

				if (!modifiedRoutingDomain.isPresent()) {
					final String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				isRouteInMaintenance = modifiedRoutingDomain.get().getConfig().getFlags().getKnownFlags().contains(TelrtFlag.MAINTENANCE_ROUTE);

				// The flag still being present after the write is answered as a server error
				// naming the domain.
				if (isRouteInMaintenance) {
					final String reason = "Did not disable routing domain \"" + modifiedRoutingDomain.get().getName() + "\" for maintenance mode.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				References.cleanupNullable(intBackend);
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
		 * Read-only listing of one domain's routes, establishment or path replacement as chosen by
		 * "mode". The backend entry is held for the whole request.
		 */
		private final class GetRoutesRequestCoroutine extends RestRequestCoroutine {

			GetRoutesRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/routes/get", fixUserManagement, GET_PERMISSIONS, GET_ROUTES_VERSION_MIN, GET_ROUTES_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/routes/get";

				// The backend entry is released in the finally block on every exit, including
				// completion exceptions.
				final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
				try {
					final Pair<PbOptional<AnynodeConfigSystemData>,Revision> configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();

					final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

					if (!configData.isPresent()) {
						final String reason = "Could not get anynode configuration.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}

					final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

					final TelephonyRouterStack routingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

					final boolean establishmentMode;

					final PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");

					// Without a "mode" parameter the establishment routes are returned.
					if (mode.isPresent()) {
						// Any other mode value is rejected; for example mode=replace gives a
						// bad-parameter answer naming the two accepted values.
						switch (mode.get()) {
								case "establishment" -> establishmentMode = true;
								case "pathReplacement" -> establishmentMode = false;
								default -> {
									final String reason = "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get();
									RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
									throw RestRequestCompletedException.newInstance(reason);
								}
						}
					} else {
						establishmentMode = true;
					}

					final RoutingDomainRouteList routes;

					if (establishmentMode) {
						// The route list comes from the domain's options as read; nothing is
						// written.
						routes = routingDomain.getConfig().getEstablishmentRoutes();
					} else {
						routes = routingDomain.getConfig().getPathReplacementRoutes();
					}

					final JsonArray response = TelephonyRouterRouteListRest.toJsonList(routes);

					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
					setResult();

				} finally {
					// Runs on every exit, including completion exceptions thrown inside the try.
					References.cleanup(backendEntry);
				}
			}
		}

        /** Replaces a single route of a routing domain, selected by index or by its display name. */
        private final class SetRouteRequestCoroutine extends RestRequestCoroutine {

            /**
             * Route selection parsed on the first pass and kept. On re-entry at least one of the
             * two is present, so parsing is skipped.
             */
            private PbOptional<Integer> intOldRouteIndex = PbOptional.empty();
            private PbOptional<String> intOldRouteComment = PbOptional.empty();
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intReceivedJsonObject = null;

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            SetRouteRequestCoroutine(final WebServerConnection connection) {
                // Uses PUT_PERMISSIONS and accepts version 0 only.
                super(connection, Imp.this.isTrs, "/api/routingDomains/routes/set", Imp.this.fixUserManagement,
                        PUT_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routes/set";

                // Selection parameters are checked before the body is received, so a request
                // naming neither index nor routeName is rejected without reading its body.
                if (!intOldRouteIndex.isPresent() && !intOldRouteComment.isPresent()) {
                    // first parse parameters
                    final PbOptional<Integer> routeIndex = RestParameterUtils.getOptionalInt(fixConnection, "index");
                    final PbOptional<String> routeComment = RestParameterUtils.getOptionalString(fixConnection,
                            "routeName");
                    if (!routeIndex.isPresent() && !routeComment.isPresent()) {
                        final String reason = "Missing parameter: Either the \"index\" or \"routeName\" must be"
                                + " specified.";
                        RestResponseUtils.completeWithBadParameter( //
                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    intOldRouteIndex = routeIndex;
                    intOldRouteComment = routeComment;
                }

                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs,
                            trsMethod, //
                            isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), //
                            intHalt);
                }
                // false means the body is still arriving; the next pass resumes reception here.
                final boolean trueIfReceiveSuccessfulOrContinueIfNeeded = intReceiveJsonObjectCoroutine.process();
                if (!trueIfReceiveSuccessfulOrContinueIfNeeded) return;
                if (intReceivedJsonObject == null) {
                    intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry( //
                            fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // Exclusive access is acquired only after the body has been received, so a halted
                // or failed reception never holds the working copy.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = //
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        isTrs, //
                                        trsOperation, isTask.asSignalable(), fixConnection, //
                                        intBackend, intToken, //
                                        intHalt);
                    }
                    final boolean trueIfAcquiredTokenSuccessfullyOrContinueIfNeeded = //
                            intAcquireExclusiveAccessCoroutine.process();
                    if (!trueIfAcquiredTokenSuccessfullyOrContinueIfNeeded) return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;

                // get config
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = //
                        intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, "/api/routingDomains/add",
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData() //
                        .getObjects();

                // The domain is looked up after exclusive access and is replaced further down by
                // the rebuilt one.
                TelephonyRouterStack routingDomain = getRoutingDomain(fixConnection, trsOperation,
                        objects.telephonyRouterStacks());

                final boolean establishmentMode;
                {
                    final PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");
                    // Absent mode means establishment, as in the other route handlers.
                    if (mode.isPresent()) {
                        switch (mode.get()) {
                        case "establishment":
                            establishmentMode = true;
                            break;
                        case "pathReplacement":
                            establishmentMode = false;
                            break;
                        default:
                            final String reason = "Unknown value for \"mode\" (establishment | pathReplacement):"
                                    + " " + mode.get();
                            RestResponseUtils.completeWithBadParameter( //
                                    fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                    } else {
                        establishmentMode = true;
                    }
                }

                // parse and convert JSON body to route creation template
                final RouteTemplate routeTemplate = RouteTemplateRest.fromJson(intReceivedJsonObject);

                // The whole body becomes a route template, which yields a route builder;
                // establishment or replacement settings are added to it next.
                final TelephonyRouterRoute.Builder routerRouteBuilder = //
                        routeTemplate.toTelephonyRouterRouteBuilder();

                // The object table builder is created before the establishment or replacement
                // options are converted, because the conversion receives it; the modified domain
                // is later put into this same builder, so both go into one write.
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                if (establishmentMode) {
                    // parse establish options and prepare establish options
                    final PbOptional<RouteEstablishTemplate> establishOptions = routeTemplate.getEstablishOptions();
                    // The body must carry the options for the selected list: establishment needs
                    // "establishment" and path replacement needs "pathReplacement".
                    if (!establishOptions.isPresent()) {
                        final String reason = "Missing parameter: \"establishment\"";
                        RestResponseUtils.completeWithBadParameter( //
                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final TelephonyRouterRouteEstablish establish = establishOptions.get() //
                            .toTelephonyRouterRouteEstablish(objectsBuilder);
                    routerRouteBuilder.setEstablish(establish);
                } else {
                    // parse replace options and prepare replace options
                    final PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
                    if (!replaceOptions.isPresent()) {
                        final String reason = "Missing parameter: \"pathReplacement\"";
                        RestResponseUtils.completeWithBadParameter( //
                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // Path-replacement routes get a replace setting instead of an establishment
                    // setting.
                    final TelrtRouteReplace replace = replaceOptions.get() //
                            .toTelrtRouteReplace(objectsBuilder);
                    routerRouteBuilder.setReplace(replace);
                }

                // now we can build the new route
                final TelephonyRouterRoute newRoutingDomain = routerRouteBuilder.build();

                // select correct route from list and replace it (for establishment and replacement mode)
                final RoutingDomainOptions.Builder domainOptionsBuilder = //
                        routingDomain.getConfig().newBuilder();
                {
                    if (establishmentMode) {
                        final RoutingDomainRouteList.Builder establishmentRoutes = //
                                domainOptionsBuilder.getEstablishmentRoutes().newBuilder();
                        // An index, when given, wins over routeName.
                        if (intOldRouteIndex.isPresent()) {
                            // The route is replaced in place: removing at the index and inserting
                            // at the same index keeps the order of the other routes, e.g.
                            // replacing index 1 of [A, B, C] gives [A, New, C].
                            if (intOldRouteIndex.get() >= 0 && intOldRouteIndex.get() < establishmentRoutes.size()) {
                                establishmentRoutes.remove(intOldRouteIndex.get().intValue());
                                establishmentRoutes.add(intOldRouteIndex.get(), newRoutingDomain);
                            } else {
                                // An index outside the list is answered with both numbers, e.g.
                                // index 5 against 2 entries.
                                final String reason = String.format("Index out of bounds. Can't select index %d" //
                                        + " from %d entries.", intOldRouteIndex.get(), establishmentRoutes.size());
                                RestResponseUtils.completeWithBadParameter( //
                                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            }
                        } else {
                            // With no index, the route name must be present, which the parameter
                            // check on the first pass ensures.
                            PbAsserts.assertPresent(intOldRouteComment, "oldRouteComment");
                            int routeIndex = -1;
                            for (final TelephonyRouterRoute route : establishmentRoutes.build()) {
                                // Comments are compared as optionals. A second match rejects the
                                // request so the caller must give the index; for example two
                                // routes named "Out" with routeName=Out fail as a duplicate.
                                if (route.getComment().equals(intOldRouteComment)) {
                                    if (routeIndex != -1) {
                                        String reason = "Route display name " + //
                                                intOldRouteComment.get() + " is a duplicate. Specify the \"index\"" //
                                                + " to replace the correct route.";
                                        RestResponseUtils.completeWithBadParameter( //
                                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                        throw RestRequestCompletedException.newInstance(reason);
                                    }
                                    // indexOf gives the position of the matching route in the list
                                    // builder, where the new route is then put.
                                    routeIndex = establishmentRoutes.indexOf(route);
                                }
                            }
                            if (routeIndex == -1) {
                                final String reason = "Can't find route \"" + intOldRouteComment.get() + "\".";
                                RestResponseUtils.completeWithBadParameter( //
                                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            } else {
                                // Same in-place replacement as with an index: remove, then insert
                                // at the same position.
                                establishmentRoutes.remove(routeIndex);
                                establishmentRoutes.add(routeIndex, newRoutingDomain);
                            }
                        }
                        domainOptionsBuilder.setEstablishmentRoutes(establishmentRoutes.build());
                    } else {
                        final RoutingDomainRouteList.Builder pathReplacementRoutes = //
                                domainOptionsBuilder.getPathReplacementRoutes().newBuilder();
                        if (intOldRouteIndex.isPresent()) {
                            // Same bounds rule as for establishment routes: with two routes only
                            // indexes 0 and 1 are accepted.
                            if (intOldRouteIndex.get() >= 0 && intOldRouteIndex.get() < pathReplacementRoutes.size()) {
                                pathReplacementRoutes.remove(intOldRouteIndex.get().intValue());
                                pathReplacementRoutes.add(intOldRouteIndex.get(), newRoutingDomain);
                            } else {
                                final String reason = String.format("Index out of bounds. Can't select index %d" //
                                        + " from %d entries.", intOldRouteIndex.get(), pathReplacementRoutes.size());
                                RestResponseUtils.completeWithBadParameter( //
                                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            }
                        } else {
                            // Selection by name in the path-replacement list follows the same
                            // duplicate and not-found rules as in the establishment list.
                            PbAsserts.assertPresent(intOldRouteComment, "oldRouteComment");
                            int routeIndex = -1;
                            for (final TelephonyRouterRoute route : pathReplacementRoutes.build()) {
                                if (route.getComment().equals(intOldRouteComment)) {
                                    if (routeIndex != -1) {
                                        String reason = "Route display name " + //
                                                intOldRouteComment.get() + " is a duplicate. Specify the \"index\"" //
                                                + " to replace the correct route.";
                                        RestResponseUtils.completeWithBadParameter( //
                                                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                        throw RestRequestCompletedException.newInstance(reason);
                                    }
                                    routeIndex = pathReplacementRoutes.indexOf(route);
                                }
                            }
                            if (routeIndex == -1) {
                                final String reason = "Can't find route \"" + intOldRouteComment.get() + "\".";
                                RestResponseUtils.completeWithBadParameter( //
                                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            } else {
                                pathReplacementRoutes.remove(routeIndex);
                                pathReplacementRoutes.add(routeIndex, newRoutingDomain);
                            }
                        }
                        domainOptionsBuilder.setPathReplacementRoutes(pathReplacementRoutes.build());
                    }
                }

                // set new routes to the routingDomain object
                routingDomain = routingDomain.newBuilder() //
                        .setConfig(domainOptionsBuilder.build()).build();
                // The rebuilt domain replaces the old one in the same builder that the option
                // conversion was given.
                routingDomain.replaceIn(objectsBuilder);

                // set new configuration
                final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData() //
                        .newBuilder() //
                        .setObjects(objectsBuilder.build()) //
                        .build();
                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData;
                try {
                    // Written with the token holding exclusive access and the read revision; a
                    // PbException is answered as a server error.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig( //
                            intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), //
                            PbOptional.of(revision));
                } catch (PbException e) {
                    final String reason = "Error while setting anynode configuration.";
                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get modified routing domain
                final PbOptional<TelephonyRouterStack> modifiedRoutingDomain = setConfigData.getData().getObjects()
                        .telephonyRouterStacks().get(routingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // find modified route in established or replacement routes
                TelephonyRouterRoute routerRoute = null;
                // Both lists of the stored domain are searched for a route equal to the new one,
                // and the stored equal instance is returned.
                RoutingDomainRouteList establishmentRoutes = modifiedRoutingDomain.get() //
                        .getConfig().getEstablishmentRoutes();
                RoutingDomainRouteList pathReplacementRoutes = modifiedRoutingDomain.get() //
                        .getConfig().getPathReplacementRoutes();
                if (establishmentRoutes.contains(newRoutingDomain)) {
                    for (final TelephonyRouterRoute route : establishmentRoutes) {
                        if (!route.equals(newRoutingDomain)) continue;
                        routerRoute = route;
                    }
                } else if (pathReplacementRoutes.contains(newRoutingDomain)) {
                    for (final TelephonyRouterRoute route : pathReplacementRoutes) {
                        if (!route.equals(newRoutingDomain)) continue;
                        routerRoute = route;
                    }
                }

                // No equal route in either list after the write is answered as a server error.
                if (routerRoute == null) {
                    final String reason = "Could not find modified route.";
                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess( //
                        fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        TelephonyRouterRouteRest.toJson(routerRoute));

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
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

		/**
		 * Copies one route of a domain. The route is picked by "index", "displayName" or "id",
		 * tried in that order, and the copy, commented "Copy of ..." with a new random identifier,
		 * is inserted right after the original and returned.
		 */
		private final class CloneRouteRequestCoroutine extends RestRequestCoroutine {
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			/**
			 * Selection parameters kept across passes, as in the other route handlers; the
			 * identifier is parsed from the "id" string.
			 */
			private PbOptional<Integer> oldRouteIndex = PbOptional.empty();
			private PbOptional<String> oldRouteComment = PbOptional.empty();
			private PbOptional<PbIdentifier> oldRouteIdentifier = PbOptional.empty();

			CloneRouteRequestCoroutine(final WebServerConnection connection) {
				super(
					connection,
					Imp.this.isTrs,
					"/api/routingDomains/routes/clone",
					Imp.this.fixUserManagement,
					POST_PERMISSIONS,
					0,
					0
				);
			}

			@Override
			protected boolean checkHalted() {
				return Imp.this.extHalt;
			}

			@Override
			@SuppressWarnings({"checkstyle:CyclomaticComplexity", "checkstyle:NPathComplexity"})
			protected void processRequestImpl() throws PbException {
				{
					final String trsMethod = "processRequestImpl";
					final String trsOperation = "/api/routingDomains/routes/clone";

					// --- Parameters begin ---
					if (!this.oldRouteIndex.isPresent() && !this.oldRouteComment.isPresent()) {
						final PbOptional<Integer> routeIndex = RestParameterUtils.getOptionalInt(this.fixConnection, "index");
						final PbOptional<String> routeComment = RestParameterUtils.getOptionalString(this.fixConnection, "displayName");
						// PbIdentifier.fromString gives empty both for a missing id and for one it
						// cannot parse, so a malformed id counts as not given.
						final PbOptional<PbIdentifier> routeIdentifier = PbIdentifier.fromString(RestParameterUtils.getOptionalString(this.fixConnection, "id"));

						// At least one of the three selectors must be given, otherwise the request
						// is rejected before the backend is touched.
						if (!routeIndex.isPresent() && !routeComment.isPresent() && !routeIdentifier.isPresent()) {
							final String reason = "Missing parameter: \"index\", \"displayName\" or \"id\" must be specified.";
							RestResponseUtils.completeWithBadParameter(
								this.fixConnection,
								Imp.this.isTrs,
								this.getClass(),
								trsMethod,
								trsOperation,
								reason
							);
							throw RestRequestCompletedException.newInstance(reason);
						}
						this.oldRouteIndex = routeIndex;
						this.oldRouteComment = routeComment;
						this.oldRouteIdentifier = routeIdentifier;
					}
					// --- Parameters end ---

					// --- Get config begin ---
					if (this.intBackend == null) {
						final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
							this.fixConnection,
							Imp.this.fixBackendsService,
							Imp.this.isTrs,
							this.getClass(),
							trsMethod,
							trsOperation
						);
						try {
							this.intBackend = backendEntry.getBackend();
						} finally {
							References.cleanup(backendEntry);
						}
					}

					if (this.intToken == null) {
						this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
					}

					// Acquired once; the flag is set inside the block after getResult returned.
					if (!this.intExclusiveAccessAcquired) {
						// Exclusive access
						if (this.intAcquireExclusiveAccessCoroutine == null) {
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

						if (!this.intAcquireExclusiveAccessCoroutine.process()) {
							// give signalable control
							return;
						}
						this.intAcquireExclusiveAccessCoroutine.getResult();
						this.intExclusiveAccessAcquired = true;
					}

					final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = this.intBackend.anynodeConfigWorkingCopyService().getConfig();
					final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
					if (!configData.isPresent()) {
						final String reason = "Could not get anynode configuration.";
						RestResponseUtils.completeWithServerError(
							this.fixConnection,
							Imp.this.isTrs,
							this.getClass(),
							trsMethod,
							trsOperation,
							reason
						);
						throw RestRequestCompletedException.newInstance(reason);
					}
					// --- Get config end ---

					// --- Parse config begin ---
					final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

					// The domain is resolved only after exclusive access is held.
					final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(this.fixConnection, trsOperation, objects.telephonyRouterStacks());

					final boolean establishmentMode;
					final PbOptional<String> mode = RestParameterUtils.getOptionalString(this.fixConnection, "mode");
					if (mode.isPresent()) {
						switch (mode.get()) {
							case "establishment":
								establishmentMode = true;
								break;
							case "pathReplacement":
								establishmentMode = false;
								break;
							default:
								final String reason = "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get();
								RestResponseUtils.completeWithBadParameter(
									this.fixConnection,
									Imp.this.isTrs,
									this.getClass(),
									trsMethod,
									trsOperation,
									reason
								);
								throw RestRequestCompletedException.newInstance(reason);
						}
					} else {
						establishmentMode = true;
					}

					PbOptional<TelephonyRouterRoute> toBeCloned = PbOptional.empty();
					final RoutingDomainRouteList.Builder routeListBuilder;
					// Only the selected list is searched and extended; the other list is copied
					// unchanged by the options builder below.
					if (establishmentMode) {
						routeListBuilder = oldRoutingDomain.getConfig().getEstablishmentRoutes().newBuilder();
					} else {
						routeListBuilder = oldRoutingDomain.getConfig().getPathReplacementRoutes().newBuilder();
					}
					// Index wins over displayName, which wins over id, when several are given.
					if (this.oldRouteIndex.isPresent()) {
						// Negative indexes and indexes at or past the list size are rejected, e.g.
						// index -1.
						if (this.oldRouteIndex.get() < 0 || this.oldRouteIndex.get() >= routeListBuilder.size()) {
							final String reason = String.format("Index out of bounds. Can't select index %d from %d entries.", this.oldRouteIndex.get(), routeListBuilder.size());
							RestResponseUtils.completeWithBadParameter(
								this.fixConnection,
								Imp.this.isTrs,
								this.getClass(),
								trsMethod,
								trsOperation,
								reason
							);
							throw RestRequestCompletedException.newInstance(reason);
						}
						// Example: index 0 in routes [A, B] selects A; after cloning the list is
						// [A, Copy of A, B].
						toBeCloned = PbOptional.of(routeListBuilder.get(this.oldRouteIndex.get()));
					} else if (this.oldRouteComment.isPresent()) {
						for (final TelephonyRouterRoute route : routeListBuilder.build()) {
							// Comments are compared as optionals; two routes with the requested
							// comment make the selection ambiguous and the request is rejected.
							if (!route.getComment().equals(this.oldRouteComment)) {
								continue;
							}
							if (toBeCloned.isPresent()) {
								final String reason = "Multiple entries found for \"" + this.oldRouteComment.get() + "\"";
								RestResponseUtils.completeWithBadParameter(
									this.fixConnection,
									Imp.this.isTrs,
									this.getClass(),
									trsMethod,
									trsOperation,
									reason
								);
								throw RestRequestCompletedException.newInstance(reason);
							}
							toBeCloned = PbOptional.of(route);
						}
						if (!toBeCloned.isPresent()) {
							final String reason = "No route found by \"" + this.oldRouteComment.get() + "\"";
							RestResponseUtils.completeWithBadParameter(
								this.fixConnection,
								Imp.this.isTrs,
								this.getClass(),
								trsMethod,
								trsOperation,
								reason
							);
							throw RestRequestCompletedException.newInstance(reason);
						}
					} else if (this.oldRouteIdentifier.isPresent()) {
						for (final TelephonyRouterRoute route : routeListBuilder.build()) {
							// Identifiers are compared as optionals, with the same duplicate and
							// not-found rules as the comment search.
							if (!route.getIdentifier().equals(this.oldRouteIdentifier)) {
								continue;
							}
							if (toBeCloned.isPresent()) {
								final String reason = "Multiple entries found for \"" + this.oldRouteIdentifier.get() + "\"";
								RestResponseUtils.completeWithBadParameter(
									this.fixConnection,
									Imp.this.isTrs,
									this.getClass(),
									trsMethod,
									trsOperation,
									reason
								);
								throw RestRequestCompletedException.newInstance(reason);
							}
							toBeCloned = PbOptional.of(route);
						}
						if (!toBeCloned.isPresent()) {
							final String reason = "No route found by \"" + this.oldRouteIdentifier.get() + "\"";
							RestResponseUtils.completeWithBadParameter(
								this.fixConnection,
								Imp.this.isTrs,
								this.getClass(),
								trsMethod,
								trsOperation,
								reason
							);
							throw RestRequestCompletedException.newInstance(reason);
						}
					}
					// Each selection branch either sets toBeCloned or throws, and the first pass
					// guarantees one selector is present, so this assertion holds whenever it is
					// reached.
					PbAsserts.assertPresent(toBeCloned, "toBeCloned");

					// A route without a comment becomes "Copy of " with nothing after it, since
					// orElse supplies an empty string.
					final TelephonyRouterRoute clonedRoute = toBeCloned.get().newBuilder()
							.setComment("Copy of " + toBeCloned.get().getComment().orElse(""))
							.setIdentifier(PbIdentifier.newRandomInstance())
							.build();
					// Inserted after the first route equal to the original; an original at index 2
					// puts the copy at index 3.
					routeListBuilder.add(routeListBuilder.indexOf(toBeCloned.get()) + 1, clonedRoute);

					final RoutingDomainOptions.Builder telephonyRouterOptionsBuilder = oldRoutingDomain.getConfig().newBuilder();
					if (establishmentMode) {
						telephonyRouterOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());
					} else {
						telephonyRouterOptionsBuilder.setPathReplacementRoutes(routeListBuilder.build());
					}

					final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
					final TelephonyRouterStack newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(telephonyRouterOptionsBuilder.build()).build();
					newRoutingDomain.replaceIn(objectsBuilder);
					final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
					// --- Parse config end ---

					// --- Set config begin ---
					final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
					final Revision revision = configDataAndRevision.getValue1();
					// A PbException from setConfig is not caught here and leaves
					// processRequestImpl directly.
					final AnynodeConfigSystemData setConfig = this.intBackend.anynodeConfigWorkingCopyService().setConfig(
						this.intToken,
						PbOptional.of(systemIdentifier),
						newConfig,
						Overwrite.nothing(),
						PbOptional.of(revision)
					);
					final PbOptional<TelephonyRouterStack> modifiedRoutingDomain = setConfig.getData().getObjects().telephonyRouterStacks().get(newRoutingDomain.getName());
					if (!modifiedRoutingDomain.isPresent()) {
						final String reason = "Could not find modified routing domain.";
						RestResponseUtils.completeWithServerError(
							this.fixConnection,
							Imp.this.isTrs,
							this.getClass(),
							trsMethod,
							trsOperation,
							reason
						);
						throw RestRequestCompletedException.newInstance(reason);
					}
					// --- Set config end ---

					final boolean containsEstablishment = modifiedRoutingDomain.get().getConfig().getEstablishmentRoutes().contains(clonedRoute);
					// The clone is looked for in both lists of the stored domain; missing from
					// both, the request ends with a server error.
					final boolean containsPathReplacement = modifiedRoutingDomain.get().getConfig().getPathReplacementRoutes().contains(clonedRoute);
					if (!containsEstablishment && !containsPathReplacement) {
						final String reason = "Route was not cloned.";
						RestResponseUtils.completeWithServerError(
							this.fixConnection,
							Imp.this.isTrs,
							this.getClass(),
							trsMethod,
							trsOperation,
							reason
						);
						throw RestRequestCompletedException.newInstance(reason);
					}
					// The answer shows the copy as built here, including its new identifier.
					final JsonObject response = TelephonyRouterRouteRest.toJson(clonedRoute);
					RestResponseUtils.completeWithSuccess(
						this.fixConnection,
						Imp.this.isTrs,
						this.getClass(),
						trsMethod,
						trsOperation,
						response
					);
				}

				// Reached only after the success answer, since every failure inside the block
				// throws.
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				References.cleanupNullable(this.intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (this.intAcquireExclusiveAccessCoroutine != null) {
					this.intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		/**
		 * Adds one route, built from the JSON body, to the end of the establishment or
		 * path-replacement list chosen by "mode", then answers with the route as stored.
		 */
		private class AddRouteRequestCoroutine extends RestRequestCoroutine {
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private JsonObject intReceivedJsonObject = null;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			
			public AddRouteRequestCoroutine(WebServerConnection connection) {
				super(connection, RoutingDomainsWebService.Imp.this.isTrs, "/api/routingDomains/routes/add",
						  RoutingDomainsWebService.Imp.this.fixUserManagement, POST_PERMISSIONS, 0, 0);
			}
			
			@Override
			protected boolean checkHalted() {
				return RoutingDomainsWebService.Imp.this.extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/routes/add";
				
				//receive data
				if (intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
							RoutingDomainsWebService.Imp.this.isTrs, trsMethod, RoutingDomainsWebService.Imp.this.isTask.asSignalable(),
							RoutingDomainsWebService.Imp.this.isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				}
				// false means the body is still arriving; the next pass resumes here.
				if (!intReceiveJsonObjectCoroutine.process()) return;
				if (intReceivedJsonObject == null) intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
				
				//get backend entry
				if (intBackend == null) {
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, RoutingDomainsWebService.Imp.this.fixBackendsService,
																					  RoutingDomainsWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanupNullable(backendEntry);
					}
				}
				
				// Token and exclusive access follow the same resumable pattern as the other
				// writers.
				if (intToken == null) intToken = RestRequestUtils.getAnynodeConfigToken(RoutingDomainsWebService.Imp.this.isTrs, fixConnection);
				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
								RoutingDomainsWebService.Imp.this.isTrs, trsOperation,
								RoutingDomainsWebService.Imp.this.isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					}
					if (!intAcquireExclusiveAccessCoroutine.process()) return;
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				intExclusiveAccessAcquired = true;
				
				//get anynode config
				Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				if (!configDataAndRevision.getValue0().isPresent()) {
					String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
															  trsMethod, "/api/routingDomains/add", reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
				
				//find routing domain
				TelephonyRouterStack oldRoutingDomain = RoutingDomainsWebService.Imp.this
						.getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());
				
				//get options
				boolean establishmentMode;
				// Absent mode means establishment.
				final PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");
				if (mode.isPresent()) {
					switch (mode.get()) {
						case "establishment":
							establishmentMode = true;
							break;
						case "pathReplacement":
							establishmentMode = false;
							break;
						default: {
							String reason = "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get();
							RestResponseUtils.completeWithBadParameter(fixConnection, RoutingDomainsWebService.Imp.this.isTrs,
																	   this.getClass(), trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
					}
				} else {
					establishmentMode = true;
				}
				
				//build new route
				RouteTemplate routeTemplate = RouteTemplateRest.fromJson(intReceivedJsonObject);
				TelephonyRouterRoute.Builder telephonyRouterRoute = routeTemplate.toTelephonyRouterRouteBuilder();
				// Created before option conversion, which receives it; the updated domain is later
				// put into the same builder and written with it.
				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				if (establishmentMode) {
					final PbOptional<RouteEstablishTemplate> establishOptions = routeTemplate.getEstablishOptions();
					// Establishment mode requires the body's establishment options, and
					// path-replacement mode its replacement options.
					if (!establishOptions.isPresent()) {
						String reason = "Missing parameter: \"establishment\"";
						RestResponseUtils.completeWithBadParameter(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
																   trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					final TelephonyRouterRouteEstablish establish = establishOptions.get().toTelephonyRouterRouteEstablish(objectsBuilder);
					telephonyRouterRoute.setEstablish(establish);
				} else {
					final PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
					if (!replaceOptions.isPresent()) {
						String reason = "Missing parameter: \"pathReplacement\"";
						RestResponseUtils.completeWithBadParameter(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
																   trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					final RouteReplaceTemplate replaceTemplate = replaceOptions.get();
					final TelrtRouteReplace replace = replaceTemplate.toTelrtRouteReplace(objectsBuilder);
					telephonyRouterRoute.setReplace(replace);
				}
				
				final TelephonyRouterRoute newRouterRoute = telephonyRouterRoute.build();
				
				//add route
				RoutingDomainOptions.Builder domainOptionsBuilder = oldRoutingDomain.getConfig().newBuilder();
				if (establishmentMode) {
					final RoutingDomainRouteList.Builder establishmentRoutes = domainOptionsBuilder.getEstablishmentRoutes().newBuilder();
					// Appended at the end: routes [A, B] become [A, B, New].
					establishmentRoutes.add(newRouterRoute);
					domainOptionsBuilder.setEstablishmentRoutes(establishmentRoutes.build());
				} else {
					final RoutingDomainRouteList.Builder pathReplacementRoutes = domainOptionsBuilder.getPathReplacementRoutes().newBuilder();
					pathReplacementRoutes.add(newRouterRoute);
					domainOptionsBuilder.setPathReplacementRoutes(pathReplacementRoutes.build());
				}
				
				//build domain
				oldRoutingDomain = oldRoutingDomain.newBuilder().setConfig(domainOptionsBuilder.build()).build();
				//replace routing domain in config status objects
				oldRoutingDomain.replaceIn(objectsBuilder);
				
				//set anynode config
				ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder()
						.setObjects(objectsBuilder.build()).build();
				PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				Revision revision = configDataAndRevision.getValue1();
				final AnynodeConfigSystemData setConfigData;
				try {
					// Written with the token holding exclusive access, the read system identifier
					// and revision, and Overwrite.nothing().
					setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier),
																							   newConfig, Overwrite.nothing(), PbOptional.of(revision));
				} catch (PbException e) {
					String reason = "Error while setting anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
															  trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				final PbOptional<TelephonyRouterStack> routingDomain = setConfigData.getData().getObjects().telephonyRouterStacks()
						.get(oldRoutingDomain.getName());
				if (!routingDomain.isPresent()) {
					String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
															  trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				TelephonyRouterRoute routerRoute = null;
				RoutingDomainRouteList establishmentRoutes = routingDomain.get().getConfig().getEstablishmentRoutes();
				RoutingDomainRouteList pathReplacementRoutes = routingDomain.get().getConfig().getPathReplacementRoutes();
				// The added route is found again by equality in either list of the stored domain,
				// and that stored instance is returned.
				if (establishmentRoutes.contains(newRouterRoute)) {
					for (TelephonyRouterRoute route : establishmentRoutes) {
						if (!route.equals(newRouterRoute)) continue;
						routerRoute = route;
					}
				} else if (pathReplacementRoutes.contains(newRouterRoute)) {
					for (TelephonyRouterRoute route : pathReplacementRoutes) {
						if (!route.equals(newRouterRoute)) continue;
						routerRoute = route;
					}
				}
				// No equal route after the write is answered as a server error.
				if (routerRoute == null) {
					String reason = "Could not find added route.";
					RestResponseUtils.completeWithServerError(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
															  trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				//respond
				RestResponseUtils.completeWithSuccess(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
													  trsMethod, trsOperation, TelephonyRouterRouteRest.toJson(routerRoute));
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl() {
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (intReceiveJsonObjectCoroutine != null) intReceiveJsonObjectCoroutine.process();
				if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}

        /**
         * Deletes one route from the list chosen by "mode", selected by "index" or by
         * "displayName", and answers with the routes left in that list.
         */
        private class RemoveRouteRequestCoroutine extends RestRequestCoroutine {

            private PbOptional<Integer> oldRouteIndex = PbOptional.empty();
            private PbOptional<String> oldRouteComment = PbOptional.empty();
            private Backend<?, ?> intBackend = null;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public RemoveRouteRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/routes/remove", fixUserManagement, DELETE_PERMISSIONS,
                        REMOVE_ROUTE_VERSION_MIN, REMOVE_ROUTE_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routes/remove";
                PbOptional<Integer> routeIndex;
                PbOptional<String> routeComment;
                // Selection parsed once; later passes reuse the stored values.
                if (!oldRouteIndex.isPresent() && !oldRouteComment.isPresent()) {
                    routeIndex = RestParameterUtils.getOptionalInt(fixConnection, "index");
                    routeComment = RestParameterUtils.getOptionalString(fixConnection, "displayName");
                    // Neither selector given: the request is rejected before any backend work.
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
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                // Read only after exclusive access, so the route list below is the one being
                // written.
                configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                // An unknown routingDomain ends the request inside getRoutingDomain.
                final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation,
                        objects.telephonyRouterStacks());
                final PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");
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
                // Works on a copy of the chosen list; the other list of the domain is kept as is.
                final RoutingDomainRouteList.Builder routeListBuilder;
                if (establishmentMode) {
                    routeListBuilder = oldRoutingDomain.getConfig().getEstablishmentRoutes().newBuilder();
                } else { // pathReplacementMode
                    routeListBuilder = oldRoutingDomain.getConfig().getPathReplacementRoutes().newBuilder();
                }
                if (oldRouteIndex.isPresent()) { // remove by index
                    // For example, index 3 against 3 entries is rejected, while index 2 removes the
                    // last entry.
                    if (oldRouteIndex.get() < 0 || oldRouteIndex.get() >= routeListBuilder.size()) {
                        final String reason = String.format("Index out of bounds. Can't select index %d from %d "
                                + "entries.", oldRouteIndex.get(), routeListBuilder.size());
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod,
                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // intValue passes a primitive index, matching the index-based remove rather
                    // than the route-based remove used below.
                    routeListBuilder.remove(oldRouteIndex.get().intValue());

                } else { // remove by comment
                    // Comments are compared as optionals. A second match rejects the request, and
                    // so does finding none, so exactly one route is removed on success.
                    PbOptional<TelephonyRouterRoute> toBeRemoved = PbOptional.empty();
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
                        toBeRemoved = PbOptional.of(route);
                    }
                    if (!toBeRemoved.isPresent()) {
                        final String reason = "No route found by \"" + oldRouteComment.get() + "\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod,
                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    routeListBuilder.remove(toBeRemoved.get());
                }
                final TelephonyRouterStack newRoutingDomain;
                // Only the list that was edited is set on the new options; all other options are
                // copied.
                if (establishmentMode) {
                    newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(
                            oldRoutingDomain.getConfig().newBuilder().setEstablishmentRoutes(routeListBuilder.build())
                                    .build()).build();
                } else { // pathReplacementMode
                    newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(
                            oldRoutingDomain.getConfig().newBuilder().setPathReplacementRoutes(routeListBuilder.build())
                                    .build()).build();
                }
                // Built from the same object table as objects above, taken again from configData.
                final ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData()
                        .getObjects().newBuilder();
                newRoutingDomain.replaceIn(objectsBuilder);
                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                        .setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData;
                try {
                    // A PbException from the write is traced as notable, answered as a server
                    // error, and wrapped in the completion exception.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                            PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
                } catch (final PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
                            trsOperation, "Error while setting anynode configuration.");
                    throw RestRequestCompletedException.newInstance(e);
                }
                // The domain is looked up again in the returned configuration, and its chosen list
                // forms the answer.
                final PbOptional<TelephonyRouterStack> routingDomain = setConfigData.getData().getObjects()
                        .telephonyRouterStacks().get(newRoutingDomain.getName());
                if (!routingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final RoutingDomainRouteList responseRoutes;
                if (establishmentMode) {
                    responseRoutes = routingDomain.get().getConfig().getEstablishmentRoutes();
                } else { // pathReplacementMode
                    responseRoutes = routingDomain.get().getConfig().getPathReplacementRoutes();
                }
                final JsonArray response = TelephonyRouterRouteListRest.toJsonList(responseRoutes);
                // An empty remaining list is answered without a body, otherwise the remaining
                // routes are returned; removing the only route therefore gives an empty answer.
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
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * No body is received here, so only the acquire coroutine needs a last process call on
             * halt.
             */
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
