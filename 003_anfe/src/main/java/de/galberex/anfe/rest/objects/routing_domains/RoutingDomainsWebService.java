package de.galberex.anfe.rest.objects.routing_domains;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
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

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

	/**
	 * Upper limit for request bodies on endpoints that accept data: 1048576 = 1024 * 1024 bytes.
	 * Endpoints that take no body are registered with a zero buffer instead.
	 */
	private static final int BUFFER_SIZE = 1048576; // 1MB

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RoutingDomainsWebService.class);

	/**
	 * Builds the implementation and wraps it. The local reference from creating Imp is released in
	 * the finally block, both on success and when the constructor throws, so Imp is never left
	 * with an extra count.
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
	 * Private so that instances come only from newInstance, which balances the reference count on
	 * Imp.
	 */
	private RoutingDomainsWebService(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Registers every routing domain URL on one shared connection queue when started, and
	 * unregisters them before release. Each path added in startImpl must also be removed in
	 * onReleasePreparationImpl, or the registrar keeps a handler pointing at a released queue.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Reading needs only read access to configuration mode. Every changing call below needs
		 * read-write access.
		 */
		private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
				.build();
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
		 * Each path has an accepted version range. A max above 0, as for add, set and the source
		 * node calls, means newer request formats are accepted next to version 0.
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
		private static final int GET_ROUTES_VERSION_MAX = 0;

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
		 * Remove of source nodes accepts versions 0 through 2, the widest range of all paths here.
		 */
		private static final int REMOVE_SOURCE_NODES_VERSION_MAX = 2;

		/**
		 * Retained in the constructor and released in onReleaseImpl. The "fix" fields are set once
		 * and never reassigned.
		 */
		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
		/**
		 * All registered paths feed this single queue, so one alertable wakes the task for any of
		 * them.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

		/**
		 * Each dependency is retained before its anchor is completed against this task's trace
		 * parent, so it stays alive for the whole lifetime of Imp.
		 */
		public Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
			super(SORT, RoutingDomainsWebService.class, anchorFactory);

			Arguments.checkNotNull(registrar, "registrar");

			Arguments.checkNotNull(userManagement, "userManagement");

			fixRegistrar = References.retain(registrar);
			// Completing the anchor ties the registrar's trace output to this task's trace tree.
			fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

			fixUserManagement = References.retain(userManagement);
			fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

			fixBackendsService = References.retain(backendsService);
			fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
		}

		@Override
		protected void startImpl() {
			final String trsMethod = "startImpl";

			// The base class starts first, so the task exists before requests can arrive through
			// the queue.
			super.startImpl();

			WebServerHttpMethod get = WebServerHttpMethod.GET;
			WebServerHttpMethod put = WebServerHttpMethod.PUT;
			WebServerHttpMethod post = WebServerHttpMethod.POST;
			WebServerHttpMethod delete = WebServerHttpMethod.DELETE;

			// A zero buffer is used for enable, disable and clone calls, which carry no body. The
			// 1MB buffer is for calls whose body holds configuration data.
			Count emptyBuffer = Count.valueOf(0);
			Count defaultBuffer = Count.valueOf(BUFFER_SIZE);
			// All paths share the same request domain as the rest of the REST API.
			WebServerRequestDomainSet webServerRequestDomainSet = WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN);
			{
				final String formatText = "Adding request handler for URL \"%s\".";

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET);
				// GET paths pass no buffer size, since they read no request body.
				fixRegistrar.addRequestQueue(GET, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

				isTrs.appendFmt(getClass(), trsMethod, formatText, PUT_POST_SET);
				// Set paths take both PUT and POST, so clients that cannot send PUT can still use
				// them.
				fixRegistrar.addRequestQueue(PUT_POST_SET, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD);
				fixRegistrar.addRequestQueue(POST_ADD, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE);
				fixRegistrar.addRequestQueue(DELETE_REMOVE, ImmutableSet.of(delete), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET_PROCEEDING_SIGNAL);
				fixRegistrar.addRequestQueue(GET_PROCEEDING_SIGNAL, ImmutableSet.of(get), webServerRequestDomainSet, intQueue);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_PROCEEDING_SIGNAL_ENABLE);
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
				fixRegistrar.addRequestQueue(POST_CLONE_ROUTE, ImmutableSet.of(post), webServerRequestDomainSet, intQueue, emptyBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, POST_ADD_ROUTE);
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
				// Listed with both PUT and POST like the set path, so either method reaches this
				// handler.
				fixRegistrar.addRequestQueue(POST_ADD_SOURCE_NODES, ImmutableSet.of(put, post), webServerRequestDomainSet, intQueue, defaultBuffer);

				isTrs.appendFmt(getClass(), trsMethod, formatText, DELETE_REMOVE_SOURCE_NODES);
				// Remove of source nodes takes POST as well as DELETE, so clients that cannot send
				// a body with DELETE can still use it.
				fixRegistrar.addRequestQueue(DELETE_REMOVE_SOURCE_NODES, ImmutableSet.of(delete, post), webServerRequestDomainSet, intQueue, defaultBuffer);
			}

			// wake the task whenever a request is waiting in the queue
			intQueue.addCanPollAlertable(isTask.asAlertable());
		}

		/**
		 * Unregisters every path before the base class prepares its release. After this no new
		 * request can reach intQueue, so the queue can be released safely in onReleaseImpl.
		 */
		@Override
		protected void onReleasePreparationImpl() {
			final String trsMethod = "onReleasePreparationImpl";

			{
				final String formatText = "Removing request handler for URL \"%s\".";

				isTrs.appendFmt(getClass(), trsMethod, formatText, GET);
				// The order of removal does not matter, but the set of paths must match startImpl
				// exactly.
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

			// The base class is called last, so the handlers are gone before the task begins
			// shutting down.
			super.onReleasePreparationImpl();
		}

		/**
		 * Drops the references taken in the constructor and the queue created with this object.
		 * The queue is released here and not earlier, because paths were unregistered in
		 * onReleasePreparationImpl.
		 */
		@Override
		protected void onReleaseImpl() {
			References.cleanup(fixRegistrar);

			References.cleanup(fixUserManagement);

			References.cleanup(fixBackendsService);

			// The queue is released only after its paths were removed from the registrar, so the
			// registrar holds no path that still points at it.
			References.cleanup(intQueue);

			// The base class is released last, after all fields this class owns are cleaned up.
			super.onReleaseImpl();
		}
	}
}
