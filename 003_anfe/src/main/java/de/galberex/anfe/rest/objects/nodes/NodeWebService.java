package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Arguments;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

/**
 * Task that serves the node REST endpoints under the nodes API path. Instances are reference
 * counted and created only through the factory method, which passes ownership of the
 * implementation to the wrapper.
 */
public final class NodeWebService extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, NodeWebService.class);

	private NodeWebService(final Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Creates the service around a new implementation. All of the registrar, user management and
	 * backends service must be non-null; the trace anchor factory is handed to the base task
	 * template unchecked.
	 */
	public static NodeWebService newInstance(final WebServerRequestQueueRegistrar registrar,
			final UserManagement userManagement, final BackendsService backendsService,
			final TraceAnchorFactory anchorFactory) {
		// The implementation starts with one reference owned by this method; the wrapper
		// constructor takes its own, so the local one is released in the finally block whether
		// construction succeeds or throws.
		final Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
		// If the constructor throws, the cleanup in the finally block drops the only remaining
		// reference, so no implementation is left behind without an owner.
		try {
			return new NodeWebService(imp);
		} finally {
			// The wrapper holds its own reference to the implementation.
			References.cleanup(imp);
		}
	}

	/**
	 * Holds the state of the node web service: the retained collaborators, the connection queue
	 * and the pending coroutine list. The public wrapper only delegates to it through the base
	 * task template.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Buffer size, in bytes, for reading a request.
		 */
		private static final int REQUEST_BUFFER_SIZE = 1024;
		/**
		 * Uploads up to 2 * 1024 * 1024 = 2097152 bytes (2 MiB) are kept in memory.
		 */
		private static final int MAX_UPLOADED_FILE_IN_MEMORY_SIZE = 2 * 1024 * 1024;

		/**
		 * Reading endpoints require read access to configuration mode.
		 */
		private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
		/**
		 * Changing endpoints (put, post and delete) all require read-write access to configuration
		 * mode; the three are kept separate so each method can be given its own rule.
		 */
		private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
		private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
		private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

		/**
		 * Each endpoint path is paired with the lowest and highest version number it accepts; both
		 * ends are inclusive, and 0 to 0 allows only version 0.
		 */
		private static final String GET = "/api/nodes/get";
		private static final int GET_VERSION_MIN = 0;
		private static final int GET_VERSION_MAX = 0;

		private static final String POST_ADD_SYSTEM = "/api/nodes/addSystem";
		/**
		 * Adding a system accepts only versions 1 through 3; version 0 is outside its range.
		 */
		private static final int ADD_SYSTEM_VERSION_MIN = 1;
		private static final int ADD_SYSTEM_VERSION_MAX = 3;

		private static final String GET_SYSTEM_PROFILES = "/api/nodes/systemProfiles/get";
		private static final int GET_SYSTEM_PROFILES_VERSION_MIN = 0;
		private static final int GET_SYSTEM_PROFILES_VERSION_MAX = 0;

		private static final String POST_ADD_PROVIDER = "/api/nodes/addProvider";
		/**
		 * Adding a provider accepts only versions 1 and 2.
		 */
		private static final int ADD_PROVIDER_VERSION_MIN = 1;
		private static final int ADD_PROVIDER_VERSION_MAX = 2;

		private static final String GET_PROVIDER_PROFILES = "/api/nodes/providerProfiles/get";
		private static final int GET_PROVIDER_PROFILES_VERSION_MIN = 0;
		private static final int GET_PROVIDER_PROFILES_VERSION_MAX = 0;

		private static final String POST_ADD_SIP_PHONE_REGISTRAR = "/api/nodes/addSipPhoneRegistrar";
		private static final int ADD_SIP_PHONE_REGISTRAR_VERSION_MIN = 0;
		private static final int ADD_SIP_PHONE_REGISTRAR_VERSION_MAX = 0;

		private static final String GET_MS_TEAMS_CARRIERS = "/api/nodes/msTeamsCarriers/get";
		private static final int GET_MS_TEAMS_CARRIERS_VERSION_MIN = 0;
		private static final int GET_MS_TEAMS_CARRIERS_VERSION_MAX = 0;

		private static final String GET_INCOMING_MANIPULATIONS = "/api/nodes/incomingManipulations/get";
		private static final int GET_INCOMING_MANIPULATIONS_VERSION_MIN = 0;
		private static final int GET_INCOMING_MANIPULATIONS_VERSION_MAX = 0;

		private static final String PUT_SET_INCOMING_MANIPULATIONS = "/api/nodes/incomingManipulations/set";
		private static final int SET_INCOMING_MANIPULATIONS_VERSION_MIN = 0;
		private static final int SET_INCOMING_MANIPULATIONS_VERSION_MAX = 0;

		private static final String POST_ADD_INCOMING_MANIPULATIONS = "/api/nodes/incomingManipulations/add";
		private static final int ADD_INCOMING_MANIPULATIONS_VERSION_MIN = 0;
		private static final int ADD_INCOMING_MANIPULATIONS_VERSION_MAX = 0;

		private static final String DELETE_REMOVE_INCOMING_MANIPULATION = "/api/nodes/incomingManipulations/remove";
		private static final int REMOVE_INCOMING_MANIPULATION_VERSION_MIN = 0;
		private static final int REMOVE_INCOMING_MANIPULATION_VERSION_MAX = 0;

		private static final String GET_OUTGOING_MANIPULATIONS = "/api/nodes/outgoingManipulations/get";
		private static final int GET_OUTGOING_MANIPULATIONS_VERSION_MIN = 0;
		private static final int GET_OUTGOING_MANIPULATIONS_VERSION_MAX = 0;

		private static final String PUT_SET_OUTGOING_MANIPULATIONS = "/api/nodes/outgoingManipulations/set";
		private static final int SET_OUTGOING_MANIPULATIONS_VERSION_MIN = 0;
		private static final int SET_OUTGOING_MANIPULATIONS_VERSION_MAX = 0;

		private static final String POST_ADD_OUTGOING_MANIPULATIONS = "/api/nodes/outgoingManipulations/add";
		private static final int ADD_OUTGOING_MANIPULATIONS_VERSION_MIN = 0;
		private static final int ADD_OUTGOING_MANIPULATIONS_VERSION_MAX = 0;

		private static final String DELETE_REMOVE_OUTGOING_MANIPULATION = "/api/nodes/outgoingManipulations/remove";
		private static final int REMOVE_OUTGOING_MANIPULATION_VERSION_MIN = 0;
		private static final int REMOVE_OUTGOING_MANIPULATION_VERSION_MAX = 0;

		private static final String GET_NETWORK_PEER_WHITELIST = "/api/nodes/networkPeerWhitelist/get";
		private static final int GET_NETWORK_PEER_WHITELIST_VERSION_MIN = 0;
		private static final int GET_NETWORK_PEER_WHITELIST_VERSION_MAX = 0;

		private static final String PUT_SET_NETWORK_PEER_WHITELIST = "/api/nodes/networkPeerWhitelist/set";
		private static final int SET_NETWORK_PEER_WHITELIST_VERSION_MIN = 0;
		private static final int SET_NETWORK_PEER_WHITELIST_VERSION_MAX = 0;

		private static final String POST_ADD_NETWORK_PEER_WHITELIST = "/api/nodes/networkPeerWhitelist/add";
		private static final int ADD_NETWORK_PEER_WHITELIST_VERSION_MIN = 0;
		private static final int ADD_NETWORK_PEER_WHITELIST_VERSION_MAX = 0;

		private static final String DELETE_REMOVE_NETWORK_PEER_WHITELIST = "/api/nodes/networkPeerWhitelist/remove";
		private static final int REMOVE_NETWORK_PEER_WHITELIST_VERSION_MIN = 0;
		private static final int REMOVE_NETWORK_PEER_WHITELIST_VERSION_MAX = 0;

		private static final String GET_NETWORK_SECURITY_PROFILE_NAME = "/api/nodes/networkSecurityProfileName/get";
		private static final int GET_NETWORK_SECURITY_PROFILE_NAME_VERSION_MIN = 0;
		private static final int GET_NETWORK_SECURITY_PROFILE_NAME_VERSION_MAX = 0;

		private static final String SET_NETWORK_SECURITY_PROFILE_NAME = "/api/nodes/networkSecurityProfileName/set";
		private static final int SET_NETWORK_SECURITY_PROFILE_NAME_VERSION_MIN = 0;
		private static final int SET_NETWORK_SECURITY_PROFILE_NAME_VERSION_MAX = 0;

		private static final String DELETE_REMOVE = "/api/nodes/remove";
		private static final int REMOVE_VERSION_MIN = 0;
		private static final int REMOVE_VERSION_MAX = 0;

		private static final String GET_PORT = "/api/nodes/port/get";
		private static final int GET_PORT_VERSION_MIN = 0;
		private static final int GET_PORT_VERSION_MAX = 0;

		private static final String PUT_SET_PORT = "/api/nodes/port/set";
		private static final int SET_PORT_VERSION_MIN = 0;
		private static final int SET_PORT_VERSION_MAX = 0;

		private static final String GET_TLS_PORT = "/api/nodes/tlsPort/get";
		private static final int GET_TLS_PORT_VERSION_MIN = 0;
		private static final int GET_TLS_PORT_VERSION_MAX = 0;

		private static final String PUT_SET_TLS_PORT = "/api/nodes/tlsPort/set";
		private static final int SET_TLS_PORT_VERSION_MIN = 0;
		private static final int SET_TLS_PORT_VERSION_MAX = 0;

		private static final String GET_TENANT_FQDN = "/api/nodes/tenants/fqdn/get";
		private static final int GET_TENANT_FQDN_VERSION_MIN = 0;
		private static final int GET_TENANT_FQDN_VERSION_MAX = 0;

		private static final String PUT_SET_TENANT_FQDN = "/api/nodes/tenants/fqdn/set";
		private static final int SET_TENANT_FQDN_VERSION_MIN = 0;
		private static final int SET_TENANT_FQDN_VERSION_MAX = 0;

		private static final String GET_OVERRIDE_HOSTNAME = "/api/nodes/overrideHostname/get";
		private static final int GET_OVERRIDE_HOSTNAME_VERSION_MIN = 0;
		private static final int GET_OVERRIDE_HOSTNAME_VERSION_MAX = 0;

		private static final String PUT_SET_OVERRIDE_HOSTNAME = "/api/nodes/overrideHostname/set";
		private static final int SET_OVERRIDE_HOSTNAME_VERSION_MIN = 0;
		private static final int SET_OVERRIDE_HOSTNAME_VERSION_MAX = 0;

		private static final String GET_CERTIFICATE = "/api/nodes/certificates/get";
		private static final int GET_CERTIFICATE_VERSION_MIN = 0;
		private static final int GET_CERTIFICATE_VERSION_MAX = 0;

		private static final String PUT_SET_CERTIFICATE = "/api/nodes/certificates/set";
		private static final int SET_CERTIFICATE_VERSION_MIN = 0;
		private static final int SET_CERTIFICATE_VERSION_MAX = 0;

		private static final String POST_REQUEST_CERTIFICATE_CHAIN = "/api/nodes/certificateChain/request";
		private static final int REQUEST_CERTIFICATE_CHAIN_VERSION_MIN = 0;
		private static final int REQUEST_CERTIFICATE_CHAIN_VERSION_MAX = 0;

		private static final String GET_CERTIFICATE_CHAIN = "/api/nodes/certificateChain/get";
		private static final int GET_CERTIFICATE_CHAIN_VERSION_MIN = 0;
		private static final int GET_CERTIFICATE_CHAIN_VERSION_MAX = 0;

		private static final String PUT_SET_CERTIFICATE_CHAIN = "/api/nodes/certificateChain/set";
		private static final int SET_CERTIFICATE_CHAIN_VERSION_MIN = 0;
		private static final int SET_CERTIFICATE_CHAIN_VERSION_MAX = 0;

		private static final String POST_ADD_CERTIFICATE_CHAIN = "/api/nodes/certificateChain/add";
		private static final int ADD_CERTIFICATE_CHAIN_VERSION_MIN = 0;
		private static final int ADD_CERTIFICATE_CHAIN_VERSION_MAX = 0;

		private static final String DELETE_REMOVE_CERTIFICATE_CHAIN = "/api/nodes/certificateChain/remove";
		private static final int REMOVE_CERTIFICATE_CHAIN_VERSION_MIN = 0;
		private static final int REMOVE_CERTIFICATE_CHAIN_VERSION_MAX = 0;

		private static final String DELETE_CLEAR_CERTIFICATE_CHAIN = "/api/nodes/certificateChain/clear";
		private static final int CLEAR_CERTIFICATE_CHAIN_VERSION_MIN = 0;
		private static final int CLEAR_CERTIFICATE_CHAIN_VERSION_MAX = 0;

		private static final String GET_TRUSTED_CERTIFICATES = "/api/nodes/trustedCertificates/get";
		private static final int GET_TRUSTED_CERTIFICATES_VERSION_MIN = 0;
		private static final int GET_TRUSTED_CERTIFICATES_VERSION_MAX = 0;

		private static final String POST_ADD_TRUSTED_CERTIFICATES = "/api/nodes/trustedCertificates/add";
		private static final int ADD_TRUSTED_CERTIFICATES_VERSION_MIN = 0;
		private static final int ADD_TRUSTED_CERTIFICATES_VERSION_MAX = 0;

		private static final String DELETE_CLEAR_TRUSTED_CERTIFICATES = "/api/nodes/trustedCertificates/clear";
		private static final int CLEAR_TRUSTED_CERTIFICATES_VERSION_MIN = 0;
		private static final int CLEAR_TRUSTED_CERTIFICATES_VERSION_MAX = 0;

		private static final String GET_TRANSPORT_CONNECTIONS = "/api/nodes/transportConnections/get";
		private static final int GET_TRANSPORT_CONNECTIONS_VERSION_MIN = 0;
		private static final int GET_TRANSPORT_CONNECTIONS_VERSION_MAX = 0;

		private static final String POST_ADD_TRANSPORT_CONNECTIONS = "/api/nodes/transportConnections/add";
		private static final int ADD_TRANSPORT_CONNECTIONS_VERSION_MIN = 0;
		private static final int ADD_TRANSPORT_CONNECTIONS_VERSION_MAX = 0;

		private static final String DELETE_REMOVE_TRANSPORT_CONNECTION = "/api/nodes/transportConnections/remove";
		private static final int REMOVE_TRANSPORT_CONNECTION_VERSION_MIN = 0;
		private static final int REMOVE_TRANSPORT_CONNECTION_VERSION_MAX = 0;

		/**
		 * This set endpoint uses the POST prefix, unlike the other set endpoints, which use PUT.
		 */
		private static final String POST_SET_TRANSPORT_CONNECTIONS = "/api/nodes/transportConnections/set";
		private static final int SET_CONNECTION_VERSION_MIN = 0;
		private static final int SET_CONNECTION_VERSION_MAX = 0;

		private static final String DELETE_CLEAR_TRANSPORT_CONNECTIONS = "/api/nodes/transportConnections/clear";
		private static final int CLEAR_TRANSPORT_CONNECTIONS_VERSION_MIN = 0;
		private static final int CLEAR_TRANSPORT_CONNECTIONS_VERSION_MAX = 0;

		/**
		 * Coroutines started by this service are tracked here while they are pending.
		 */
		private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList
				.newInstance();
		/**
		 * Queue of web server connections handed to this service.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		private Imp(final WebServerRequestQueueRegistrar registrar, final UserManagement userManagement,
				final BackendsService backendsService, final TraceAnchorFactory anchorFactory) {
			// The super constructor must run first in Java, so the trace support used for the
			// anchors below exists before any collaborator is wired to it.
			super(SORT, NodeWebService.class, anchorFactory);

			// The null checks run before any retain, so a rejected argument leaves no collaborator
			// with an extra reference held by a half-built object.
			Arguments.checkNotNull(registrar, "registrar");
			Arguments.checkNotNull(userManagement, "userManagement");
			Arguments.checkNotNull(backendsService, "backendsService");

			// Each collaborator is retained here because this object keeps it for its whole
			// lifetime; the caller keeps its own reference and stays responsible for releasing it.
			this.fixRegistrar = (WebServerRequestQueueRegistrar) References.retain(registrar);
			// Anchors are completed only after the retain, so the stored reference is the one that
			// is linked to this task's trace anchor factory.
			this.fixRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixUserManagement = (UserManagement) References.retain(userManagement);
			this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixBackendsService = (BackendsService) References.retain(backendsService);
			this.fixBackendsService.completeAnchor(this.isTrs.parentAnchorFactory());
		}
	}
}
