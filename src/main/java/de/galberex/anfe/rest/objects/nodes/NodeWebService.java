package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import com.google.common.collect.ImmutableSet;
import de.galberex.anfe.rest.RestApi;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetTable;
import de.galberex.anfe.config.telephony.presets.instances.PredefinedTelephonyStackPresetTable;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsDirectRoutingCarrierPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsDirectRoutingPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsLocalMediaOptimizationPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsLocalMediaOptimizationProxySbcPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsLocalMediaOptimizationSiteSbcPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsSelectorPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemZoomContactCenterPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemZoomPhonePremisePeeringPbxPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemZoomPhoneProviderExchangePreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemZoomSelectorPreset;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.pb.PbOptional;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.pb.PbException;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.sipsn.SipsnPort;
import java.util.Iterator;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.VoipEnvironmentType;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.ProviderTemplate;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.ProviderTemplateRest;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.ProviderTemplateRestV1;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingCarrierUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplate;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplateRest;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplateRestV1;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplateRestV2;
import de.galberex.pb.PbAsserts;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.presets.instances.SipPhonesPreset;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.RestTraceUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SipPhonesTemplate;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SipPhonesTemplateRest;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.TelRewriteManipulationListRest;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeMapAddress;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.pb.PbIndices;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.InFilterEntryListRest;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.pb.PbBuffer;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKey;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.rest.RestCertificateUtils;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKeyUploadMode;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.xzwo.cert.CertKeyInfo;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import de.galberex.anfe.certificate_server.CertificateInfo;
import de.galberex.anfe.certificate_server.CertificateServerDb;
import de.galberex.base.JsonElement;
import de.galberex.crypt.certificate.X509CertificateList;
import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import de.galberex.cert.CertCertificateAlternativeName;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.pb.PbRestorationException;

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
			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");

			// Each collaborator is retained here because this object keeps it for its whole
			// lifetime; the caller keeps its own reference and stays responsible for releasing it.
			this.fixRegistrar = References.retain(registrar);
			// Anchors are completed only after the retain, so the stored reference is the one that
			// is linked to this task's trace anchor factory.
			this.fixRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixBackendsService = References.retain(backendsService);
			this.fixBackendsService.completeAnchor(this.isTrs.parentAnchorFactory());
		}

        /**
         * Registers each node endpoint and only then hooks the task up to the queue. A new
         * endpoint needs both a trace line and a registration here; leaving out the registration
         * means its requests are never routed to this queue.
         */
        @Override
        protected void startImpl() {
            // Name passed to the trace calls, so every registration line can be traced back to
            // this method.
            final String METHOD = "startImpl";

            // * /api/nodes/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/get");
            // Read-only endpoints are registered without a Count argument, while the write
            // endpoints below pass one. Whatever the registrar does by default for the missing
            // value applies to all GET paths.
            this.fixRegistrar.addRequestQueue("/api/nodes/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/addSystem
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/addSystem");
            // Endpoints that take a payload pass REQUEST_BUFFER_SIZE; the remove, clear and
            // request calls further down mostly pass PbIntUnsigned.valueOf(0). A new POST or PUT path
            // should follow the value used by its siblings rather than the GET form.
            this.fixRegistrar.addRequestQueue("/api/nodes/addSystem", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/systemProfiles/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/systemProfiles/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/systemProfiles/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/addProvider
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/addProvider");
            this.fixRegistrar.addRequestQueue("/api/nodes/addProvider", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/providerProfiles/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/providerProfiles/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/providerProfiles/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/msTeamsCarriers/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/msTeamsCarriers/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/msTeamsCarriers/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/addSipPhoneRegistrar
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/addSipPhoneRegistrar");
            this.fixRegistrar.addRequestQueue("/api/nodes/addSipPhoneRegistrar", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/incomingManipulations/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/incomingManipulations/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/incomingManipulations/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/incomingManipulations/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/incomingManipulations/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/incomingManipulations/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/incomingManipulations/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/incomingManipulations/add");
            // The add paths accept both PUT and POST, unlike set, which accepts PUT only. A client
            // may use either method here, so narrowing this set would break callers that send the
            // other one.
            this.fixRegistrar.addRequestQueue("/api/nodes/incomingManipulations/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/incomingManipulations/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/incomingManipulations/remove");
            // DELETE paths in this group pass PbIntUnsigned.valueOf(0), unlike the REQUEST_BUFFER_SIZE
            // used by set and add.
            this.fixRegistrar.addRequestQueue("/api/nodes/incomingManipulations/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(0));
            // * /api/nodes/outgoingManipulations/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/outgoingManipulations/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/outgoingManipulations/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/outgoingManipulations/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/outgoingManipulations/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/outgoingManipulations/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/outgoingManipulations/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/outgoingManipulations/add");
            this.fixRegistrar.addRequestQueue("/api/nodes/outgoingManipulations/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/outgoingManipulations/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/outgoingManipulations/remove");
            this.fixRegistrar.addRequestQueue("/api/nodes/outgoingManipulations/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(0));
            // * /api/nodes/networkPeerWhitelist/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkPeerWhitelist/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/networkPeerWhitelist/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/networkPeerWhitelist/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkPeerWhitelist/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/networkPeerWhitelist/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/networkPeerWhitelist/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkPeerWhitelist/add");
            this.fixRegistrar.addRequestQueue("/api/nodes/networkPeerWhitelist/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/networkPeerWhitelist/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkPeerWhitelist/remove");
            // This DELETE path passes REQUEST_BUFFER_SIZE rather than 0, unlike the other remove
            // paths in this method. The same is true of /api/nodes/transportConnections/remove.
            this.fixRegistrar.addRequestQueue("/api/nodes/networkPeerWhitelist/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/networkSecurityProfileName/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkSecurityProfileName/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/networkSecurityProfileName/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/networkSecurityProfileName/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkSecurityProfileName/set");
            // Unlike the other set paths, this one accepts POST as well as PUT.
            this.fixRegistrar.addRequestQueue("/api/nodes/networkSecurityProfileName/set", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/remove");
            // Removal of the node itself, registered with PbIntUnsigned.valueOf(0) like most of the other
            // DELETE paths.
            this.fixRegistrar.addRequestQueue("/api/nodes/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(0));
            // * /api/nodes/port/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/port/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/port/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/port/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/port/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/port/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/tlsPort/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/tlsPort/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/tlsPort/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/tlsPort/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/tlsPort/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/tlsPort/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/tenants/fqdn/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/tenants/fqdn/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/tenants/fqdn/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/tenants/fqdn/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/tenants/fqdn/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/tenants/fqdn/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/overrideHostname/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/overrideHostname/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/overrideHostname/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/overrideHostname/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/overrideHostname/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/overrideHostname/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/certificates/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificates/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificates/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/certificates/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificates/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificates/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/certificateChain/request
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/request");
            // The only POST path here registered with PbIntUnsigned.valueOf(0); every other POST path
            // passes REQUEST_BUFFER_SIZE.
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/request", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(0));
            // * /api/nodes/certificateChain/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/certificateChain/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/certificateChain/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/add");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/certificateChain/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/remove");
            // remove and clear share the DELETE method and PbIntUnsigned.valueOf(0) but are separate
            // paths, so they are told apart by path and not by method.
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(0));
            // * /api/nodes/certificateChain/clear
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/clear");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/clear", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(0));
            // * /api/nodes/trustedCertificates/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/trustedCertificates/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/trustedCertificates/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/trustedCertificates/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/trustedCertificates/add");
            this.fixRegistrar.addRequestQueue("/api/nodes/trustedCertificates/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/trustedCertificates/clear
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/trustedCertificates/clear");
            this.fixRegistrar.addRequestQueue("/api/nodes/trustedCertificates/clear", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(0));
            // * /api/nodes/transportConnections/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/transportConnections/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/add");
            // This add path accepts POST only, while the other add paths also accept PUT.
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/add", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/transportConnections/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/remove");
            // This remove path passes REQUEST_BUFFER_SIZE, as networkPeerWhitelist/remove does,
            // while the other remove paths pass 0.
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/transportConnections/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/set");
            // This set path accepts both POST and PUT; the other set paths, apart from
            // networkSecurityProfileName/set, take PUT only.
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/set", ImmutableSet.of(WebServerHttpMethod.POST, WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(REQUEST_BUFFER_SIZE));
            // * /api/nodes/transportConnections/clear
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/clear");
            // Clearing the transport connections is a DELETE with PbIntUnsigned.valueOf(0), the same form
            // as the other clear paths.
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/clear", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(0));

            // Registered last, after every path is in place, so the task is alerted whenever the
            // queue can be polled. Without this call, requests would pile up in the queue and
            // never be taken out.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            final String trsMethod = "onReleasePreparationImpl";

            // Format text for the trace line written before each removal, with the path as its
            // argument.
            String trsIdMsg = "Removing request queue for \"%s\" from webserver.";
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/get");
            fixRegistrar.removeRequestQueue("/api/nodes/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/addSystem");
            fixRegistrar.removeRequestQueue("/api/nodes/addSystem");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/systemProfiles/get");
            fixRegistrar.removeRequestQueue("/api/nodes/systemProfiles/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/addProvider");
            fixRegistrar.removeRequestQueue("/api/nodes/addProvider");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/providerProfiles/get");
            fixRegistrar.removeRequestQueue("/api/nodes/providerProfiles/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/msTeamsCarriers/get");
            fixRegistrar.removeRequestQueue("/api/nodes/msTeamsCarriers/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/addSipPhoneRegistrar");
            fixRegistrar.removeRequestQueue("/api/nodes/addSipPhoneRegistrar");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/incomingManipulations/get");
            fixRegistrar.removeRequestQueue("/api/nodes/incomingManipulations/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/incomingManipulations/set");
            fixRegistrar.removeRequestQueue("/api/nodes/incomingManipulations/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/incomingManipulations/add");
            fixRegistrar.removeRequestQueue("/api/nodes/incomingManipulations/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/incomingManipulations/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/incomingManipulations/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/outgoingManipulations/get");
            fixRegistrar.removeRequestQueue("/api/nodes/outgoingManipulations/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/outgoingManipulations/set");
            fixRegistrar.removeRequestQueue("/api/nodes/outgoingManipulations/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/outgoingManipulations/add");
            fixRegistrar.removeRequestQueue("/api/nodes/outgoingManipulations/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/outgoingManipulations/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/outgoingManipulations/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkPeerWhitelist/get");
            fixRegistrar.removeRequestQueue("/api/nodes/networkPeerWhitelist/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkPeerWhitelist/set");
            fixRegistrar.removeRequestQueue("/api/nodes/networkPeerWhitelist/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkPeerWhitelist/add");
            fixRegistrar.removeRequestQueue("/api/nodes/networkPeerWhitelist/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkPeerWhitelist/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/networkPeerWhitelist/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkSecurityProfileName/get");
            fixRegistrar.removeRequestQueue("/api/nodes/networkSecurityProfileName/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkSecurityProfileName/set");
            fixRegistrar.removeRequestQueue("/api/nodes/networkSecurityProfileName/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/port/get");
            fixRegistrar.removeRequestQueue("/api/nodes/port/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/port/set");
            fixRegistrar.removeRequestQueue("/api/nodes/port/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/tlsPort/get");
            fixRegistrar.removeRequestQueue("/api/nodes/tlsPort/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/tlsPort/set");
            fixRegistrar.removeRequestQueue("/api/nodes/tlsPort/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/tenants/fqdn/get");
            fixRegistrar.removeRequestQueue("/api/nodes/tenants/fqdn/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/tenants/fqdn/set");
            fixRegistrar.removeRequestQueue("/api/nodes/tenants/fqdn/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/overrideHostname/get");
            fixRegistrar.removeRequestQueue("/api/nodes/overrideHostname/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/overrideHostname/set");
            fixRegistrar.removeRequestQueue("/api/nodes/overrideHostname/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificates/set");
            fixRegistrar.removeRequestQueue("/api/nodes/certificates/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/request");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/request");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/get");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/set");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/add");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/clear");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/clear");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/trustedCertificates/get");
            fixRegistrar.removeRequestQueue("/api/nodes/trustedCertificates/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/trustedCertificates/add");
            fixRegistrar.removeRequestQueue("/api/nodes/trustedCertificates/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/trustedCertificates/clear");
            fixRegistrar.removeRequestQueue("/api/nodes/trustedCertificates/clear");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/get");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/add");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/set");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/clear");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/clear");

            // Called last so the endpoint removals above happen before the base class preparation
            // runs.
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(intQueue);

            References.cleanup(fixRegistrar);
            References.cleanup(fixBackendsService);
            References.cleanup(fixUserManagement);

            // Kept after the cleanups so the base class releases only once this instance has let
            // go of everything it holds.
            super.onReleaseImpl();
        }

        private TelephonyStack getNode(WebServerConnection connection, TelephonyStackTable telephonyStacks, final String trsOperation) throws RestRequestCompletedException {
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(telephonyStacks, "telephonyStacks");
            final String trsMethod = "getNode";

            String nodeName = RestParameterUtils.getString(connection, isTrs, getClass(), trsMethod, trsOperation, "node");
            // An exact record-name match always wins. The comment fallback below runs only when no
            // record has this name.
            PbOptional<TelephonyStack> nodeRecord = telephonyStacks.get(CsObjectRecordName.fromString(nodeName));
            // Fall back to looking the node up by its comment; the first match is used.
            if (!nodeRecord.isPresent() && telephonyStacks.containsComment(nodeName)) {
                for (TelephonyStack telephonyStack : telephonyStacks) {
                    // Resolves the "node" request parameter first as a record name and then as a
                    // node comment. If neither matches, it answers the request with a
                    // bad-parameter response and throws RestRequestCompletedException, so callers
                    // must not write a second response after catching it.
                    if (telephonyStack.getComment().equals(nodeName)) {
                        // A second node with the same comment leaves the first match selected. The
                        // ambiguity is only traced, never reported to the client.
                        if (nodeRecord.isPresent()) {
                            // There should only be one node with the same comment.
                            isTrs.append(getClass(), trsMethod, "Ambiguous call made. Node \"" + nodeName + "\" exists more than once.");
                            break;
                        }
                        nodeRecord = PbOptional.of(telephonyStack);
                    }
                }
            }

            // Reached with an empty Optional when the name matches neither a record nor any
            // comment, including an empty name that matches nothing.
            if (!nodeRecord.isPresent()) {
                RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), trsMethod, trsOperation, String.format("Cannot find node %s.", nodeName));
                throw RestRequestCompletedException.newInstance();
            }

            return nodeRecord.get();
        }

        /**
         * Builds the preset list offered for systems from the predefined table. Each selector
         * preset is replaced by the concrete presets it stands for, so clients can pick one
         * directly.
         */
        private TelephonyStackPresetTable systemPresetTable() {
            TelephonyStackPresetTable.Builder presetTableBuilder = PredefinedTelephonyStackPresetTable.getInstance().newBuilder();

            // Replace the Teams selector preset with the individual Teams presets:
            presetTableBuilder.remove(SipSystemMicrosoftTeamsSelectorPreset.NAME);
            presetTableBuilder.add(SipSystemMicrosoftTeamsDirectRoutingCarrierPreset.getInstance());
            presetTableBuilder.add(SipSystemMicrosoftTeamsDirectRoutingPreset.getInstance());
            presetTableBuilder.add(SipSystemMicrosoftTeamsLocalMediaOptimizationPreset.getInstance());
            presetTableBuilder.add(SipSystemMicrosoftTeamsLocalMediaOptimizationProxySbcPreset.getInstance());
            presetTableBuilder.add(SipSystemMicrosoftTeamsLocalMediaOptimizationSiteSbcPreset.getInstance());

            // Replace the Zoom selector preset with the individual Zoom presets:
            presetTableBuilder.remove(SipSystemZoomSelectorPreset.NAME);
            presetTableBuilder.add(SipSystemZoomContactCenterPreset.getInstance());
            presetTableBuilder.add(SipSystemZoomPhonePremisePeeringPbxPreset.getInstance());
            presetTableBuilder.add(SipSystemZoomPhoneProviderExchangePreset.getInstance());

            // Every call builds a new table from a fresh builder.
            return presetTableBuilder.build();
        }

        @Override
        public void runImpl()
        {
            // Drain every queued connection before processing coroutines, so requests that arrived
            // together are all registered in the same run.
            while (true) {
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (connection.isPresent()) {
                        // Routing uses exact string equality on the URI. A trailing slash or any
                        // other spelling of a path falls through to the unimplemented response.
                        String uri = connection.get().getUri();
                        if (uri.equals("/api/nodes/get")) {
                            intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/addProvider")) {
                            intPendingNoExceptCoroutineList.add(new AddProviderRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/providerProfiles/get")) {
                            intPendingNoExceptCoroutineList.add(new GetProviderProfilesRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/addSystem")) {
                            intPendingNoExceptCoroutineList.add(new AddSystemRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/systemProfiles/get")) {
                            intPendingNoExceptCoroutineList.add(new GetSystemProfilesRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/msTeamsCarriers/get")) {
                            intPendingNoExceptCoroutineList.add(new GetMsTeamsCarriersRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/addSipPhoneRegistrar")) {
                            intPendingNoExceptCoroutineList.add(new AddSipPhonesRegistrarCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/incomingManipulations/get")) {
                            intPendingNoExceptCoroutineList.add(new GetIncomingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/incomingManipulations/set")) {
                            intPendingNoExceptCoroutineList.add(new SetIncomingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/incomingManipulations/add")) {
                            intPendingNoExceptCoroutineList.add(new AddIncomingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/incomingManipulations/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveIncomingManipulationRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/outgoingManipulations/get")) {
                            intPendingNoExceptCoroutineList.add(new GetOutgoingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/outgoingManipulations/set")) {
                            intPendingNoExceptCoroutineList.add(new SetOutgoingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/outgoingManipulations/add")) {
                            intPendingNoExceptCoroutineList.add(new AddOutgoingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/outgoingManipulations/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveOutgoingManipulationRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkPeerWhitelist/get")) {
                            intPendingNoExceptCoroutineList.add(new GetNetworkPeerWhitelistRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkPeerWhitelist/set")) {
                            intPendingNoExceptCoroutineList.add(new SetNetworkPeerWhitelistRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkPeerWhitelist/add")) {
                            intPendingNoExceptCoroutineList.add(new AddNetworkPeerWhitelistRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkPeerWhitelist/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveNetworkPeerWhitelistRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkSecurityProfileName/get")) {
                            intPendingNoExceptCoroutineList.add(new GetNetworkSecurityProfileNameRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkSecurityProfileName/set")) {
                            intPendingNoExceptCoroutineList.add(new SetNetworkSecurityProfileNameRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/port/get")) {
                            intPendingNoExceptCoroutineList.add(new GetPortRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/port/set")) {
                            intPendingNoExceptCoroutineList.add(new SetPortRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/tlsPort/get")) {
                            intPendingNoExceptCoroutineList.add(new GetTlsPortRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/tlsPort/set")) {
                            intPendingNoExceptCoroutineList.add(new SetTlsPortRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/tenants/fqdn/get")) {
                            intPendingNoExceptCoroutineList.add(new GetTenantFqdnRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/tenants/fqdn/set")) {
                            intPendingNoExceptCoroutineList.add(new SetTenantFqdnRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/overrideHostname/get")) {
                            intPendingNoExceptCoroutineList.add(new GetOverrideHostnameRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/overrideHostname/set")) {
                            intPendingNoExceptCoroutineList.add(new SetOverrideHostnameRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificates/get")) {
                            intPendingNoExceptCoroutineList.add(new GetCertificateRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificates/set")) {
                            intPendingNoExceptCoroutineList.add(new SetCertificateRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/request")) {
                            intPendingNoExceptCoroutineList.add(new RequestCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/get")) {
                            intPendingNoExceptCoroutineList.add(new GetCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/set")) {
                            intPendingNoExceptCoroutineList.add(new SetCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/add")) {
                            intPendingNoExceptCoroutineList.add(new AddCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/clear")) {
                            intPendingNoExceptCoroutineList.add(new ClearCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/trustedCertificates/get")) {
                            intPendingNoExceptCoroutineList.add(new GetTrustedCertificatesRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/trustedCertificates/add")) {
                            intPendingNoExceptCoroutineList.add(new AddTrustedCertificateRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/trustedCertificates/clear")) {
                            intPendingNoExceptCoroutineList.add(new ClearTrustedCertificatesRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/get")) {
                            intPendingNoExceptCoroutineList.add(new GetTransportsConnectionRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/add")) {
                            intPendingNoExceptCoroutineList.add(new AddTransportConnectionsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveTransportConnectionRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/set")) {
                            intPendingNoExceptCoroutineList.add(new SetTransportConnectionsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/clear")) {
                            intPendingNoExceptCoroutineList.add(new ClearTransportConnectionsRequestCoroutine(connection.get()));
                        } else {
                            // An unknown URI is completed immediately and never becomes a
                            // coroutine.
                            RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), "runImpl", uri);
                        }
                    } else {
                        // The queue is empty, so leave the loop. The finally block below still
                        // runs for the empty Optional.
                        break;
                    }
                } finally {
                    // Runs on every path, including when a coroutine constructor throws. Each
                    // polled connection reference is therefore released exactly once, whether or
                    // not a coroutine took it over.
                    References.cleanup(connection);
                }
            }
            // The alertable is registered only after the queue has been drained. A connection that
            // arrives later wakes the task for another runImpl pass.
            intQueue.addCanPollAlertable(isTask.asAlertable());
            // While the task is not halting, all pending coroutines are advanced, and unfinished
            // ones stay in the list for later passes.
            if (! extHalt) {
                intPendingNoExceptCoroutineList.processAll();    
            }else {
                // When halting, processing must leave the list empty before haltTask is called.
                // Every coroutine checks extHalt through checkHalted, so each one can finish or
                // abort during this final pass.
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * Handles /api/nodes/get. It answers with a JSON array holding one object per telephony
         * stack in the working copy of the configuration.
         */
        private final class GetRequestCoroutine
        extends RestRequestCoroutine 
        {
            /**
             * Cached across repeated processRequestImpl calls on the same coroutine, so the
             * backend is looked up only once. It is released in releaseRequestImpl.
             */
            private Backend<?, ?> intBackend;
            
            GetRequestCoroutine(final WebServerConnection connection) {
                // The two trailing zeros are passed through to RestRequestCoroutine unchanged.
                super(connection, Imp.this.isTrs, "/api/nodes/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
            throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/get";
                // The backend entry is only needed to obtain the backend. It is cleaned up right
                // away, and only intBackend is kept.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, Imp.this.isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // With no working copy available, the request is completed with a server error.
                // The thrown exception signals that the response has already been sent.
                if (! configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final TelephonyStackTable telephonyStacks = configData.get().getData().getObjects().telephonyStacks();
                // With no telephony stacks, the request completes with a success response that
                // carries no body, not with an empty array.
                if (telephonyStacks.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
                for (TelephonyStack telephonyStack: telephonyStacks) {
                    final JsonObject.Builder jsonObject = TelephonyStackRest.toJson(telephonyStack).newBuilder();
                    // Read inside the loop, so the parameter is parsed again for every stack. A
                    // missing parameter counts as false.
                    final PbOptional<Boolean> includeNetworkInformation = RestParameterUtils.getOptionalBool(fixConnection, "includeNetworkInformation");
                    if (includeNetworkInformation.orElse(false)) {
                        // Placeholders that are sent whenever no SIP stack or network controller
                        // is found in the clone graph, or a port is left at its default.
                        jsonObject.putString("port", "Unknown");
                        jsonObject.putString("tlsPort", "Unknown");
                        jsonObject.putString("ipAddress", "Unknown");
                        // The clone graph is taken from the stack's name with empty include and
                        // exclude name sets. Only the first SIP stack and the first network
                        // controller in it are reported.
                        final ConfigStatusObjectTable cloneGraph = configData.get().getData().getObjects().getCloneGraph(telephonyStack.getName(), CsObjectRecordNameSet.getEmptyInstance(), CsObjectRecordNameSet.getEmptyInstance());
                        final Iterator<SipStack> sipStacks = cloneGraph.sipStacks().iterator();
                        if (sipStacks.hasNext()) {
                            final SipStack sipStack = sipStacks.next();
                            final PbDefaultable<SipsnPort> port = sipStack.getConfig().getTransportOptions().getPort();
                            // A port left at its default keeps the "Unknown" string. An explicit
                            // port overwrites it with a number, so the JSON type of "port" varies
                            // between string and integer.
                            if (! port.isDefault()) {
                                jsonObject.putInt("port", port.get().intValue());
                            }
                            final PbDefaultable<SipsnPort> tlsPort = sipStack.getConfig().getTransportOptions().getTlsPort();
                            // The same rule applies to tlsPort: an explicit value is sent as an
                            // integer, otherwise the string "Unknown" stays.
                            if (! tlsPort.isDefault()) {
                                jsonObject.putInt("tlsPort", tlsPort.get().intValue());
                            }
                        }
                        final Iterator<NetworkController>inStacks = cloneGraph.networkControllers().iterator();
                        if (inStacks.hasNext()) {
                            final NetworkController inStack = inStacks.next();
                            final InAddressFilter address = inStack.getConfig().getNetworkFilter().getAddressFilterAndPrefix().getAddress();
                            // A filter that matches any address is reported with a fixed label
                            // instead of a host string.
                            if (address.isAnyAddress()) {
                                jsonObject.putString("ipAddress", "[Any Address]");
                            }else {
                                jsonObject.putString("ipAddress", address.get().toHost());
                            }
                        }
                    }
                    responseBuilder.add(jsonObject.build());
                }
                // Success completes the response with the built array, and setResult marks the
                // coroutine as finished.
                RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, responseBuilder.build());
                setResult();
            }
            
            @Override
            protected boolean releaseRequestImpl() {
                // The backend may still be null if the lookup never succeeded, which is why the
                // nullable cleanup is used here.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

		/**
		 * Class for handling /api/nodes/addProvider.
		 */
		private final class AddProviderRequestCoroutine extends RestRequestCoroutine {
			private Backend<?,?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private PbOptional<TelephonyStackPreset> intPreset = PbOptional.empty();

			AddProviderRequestCoroutine(final WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/addProvider", fixUserManagement, POST_PERMISSIONS, ADD_PROVIDER_VERSION_MIN, ADD_PROVIDER_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			/**
			 * Runs as a coroutine and may be entered several times for one request. Each step
			 * caches its result in a field, so a later entry skips finished steps and resumes
			 * where the last one returned early.
			 */
			@Override
			protected void processRequestImpl() throws PbException {
				// The backend is resolved once per request. The entry is cleaned up right away,
				// while intBackend is kept until releaseRequestImpl cleans it up.
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider");
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}

				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				// Exclusive access to the configuration working copy is taken before the body is
				// read or the configuration is changed. A false result from process() means it is
				// not yet granted, and this method returns to be entered again later.
				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, "processRequestImpl", isTask.asSignalable(), fixConnection,
								intBackend, intToken, intHalt);
					}
					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return;
					}
					intAcquireExclusiveAccessCoroutine.getResult();
					// Dropped once granted, so cleanupSubCoroutinesOnHalt does not process it
					// again.
					intAcquireExclusiveAccessCoroutine = null;
				}
				// Also set when the acquisition finished on this entry, so later entries skip the
				// whole block.
				intExclusiveAccessAcquired = true;

				// The preset is resolved only once. Both invalid-profile paths complete the
				// response with a bad-parameter error before throwing, so the caller gets an
				// answer.
				if (!intPreset.isPresent()) {
					final String profileString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", "profile");
					final PbOptional<TelephonyStackPresetName> presetName = TelephonyStackPresetName.fromString(profileString);
					if (!presetName.isPresent()) {
						final String reason = "Invalid parameter: " + profileString;
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					// The profile string must first parse as a preset name before any lookup
					// happens. A string that is not a valid name is rejected even if it equals
					// some preset's comment.
					intPreset = PredefinedTelephonyStackPresetTable.getInstance().get(presetName.get());

					// If no preset has that name, fall back to a preset whose comment matches the profile string.
					if (!intPreset.isPresent()) {
						final Iterator<TelephonyStackPreset> iterator = PredefinedTelephonyStackPresetTable.getInstance().iterator();
						while (iterator.hasNext()) {
							final TelephonyStackPreset o = iterator.next();
							if (o.getComment().equals(profileString)) {
								intPreset = PbOptional.of(o);
								break;
							}
						}
					}

					if (!intPreset.isPresent()) {
						final String reason = "Invalid parameter: " + profileString;
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", reason);
						throw RestRequestCompletedException.newInstance(reason);
					}

					// Only SIP provider presets may be added here. Any other type is reported as
					// unexpected rather than as a bad parameter.
					if (intPreset.get().getEnvironmentType() != VoipEnvironmentType.SIP_PROVIDER) {
						throw PbException.newInstance("Selected profile is not meant for a provider.");
					}
				}

				if (intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, "/api/nodes/addProvider", isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(),
							intHalt);
				}

				// The body may arrive across several entries. Until it is complete, this method
				// returns and is entered again.
				if (!intReceiveJsonObjectCoroutine.process()) {
					return;
				}
				final JsonObject jsonBody = intReceiveJsonObjectCoroutine.getResult();

				// Interfaces from the module info are needed to build the objects. Without an IPC
				// connection the request fails as a server error.
				final PbOptional<InModuleInfo> inModuleInfo = intBackend.anynodeInModuleInfo().getValue();
				if (!inModuleInfo.isPresent()) {
					final String reason = "Missing IPC connection.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final int version = RestParameterUtils.getInt(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", "version");

				ProviderTemplate providerTemplate = ProviderTemplate.fromTelephonyStackPreset(intPreset.get());
				// Version 1 and version 2 bodies are applied by different converters. Any other
				// version leaves the template exactly as derived from the preset.
				switch (version) {
				case 1:
					providerTemplate = ProviderTemplateRestV1.copyWithJson(providerTemplate, jsonBody);
					break;

				case 2:
					providerTemplate = ProviderTemplateRest.copyWithJson(providerTemplate, jsonBody);
					break;
				}

				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				// The existing object table is passed in so the final preset is derived against
				// the objects already configured.
				final TelephonyStackPreset finalPreset = providerTemplate.toTelephonyStackPreset(intPreset.get(), objects, inModuleInfo.get().getInterfaces());

				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				// The new objects are added to a builder copied from the current table. Nothing is
				// stored until setConfig below.
				final TelephonyStackPreset.BuildObjectsResult buildObjectsResult = finalPreset.buildObjects(inModuleInfo.get().getInterfaces(), objectsBuilder);

				final de.galberex.base.JsonArray.Builder responseBuilder = de.galberex.base.JsonArray.Builder.newInstance();
				final TelephonyStack telephonyStack = buildObjectsResult.getTelephonyStack();
				responseBuilder.add(TelephonyStackRest.toJson(telephonyStack));
				final PbOptional<SipRegistrar> sipRegistrarStack = buildObjectsResult.getSipRegistrarStack();
				// A SIP registrar stack is returned only when the preset built one. The telephony
				// stack is always the first array element.
				if (sipRegistrarStack.isPresent()) {
					responseBuilder.add(SipRegistrarRest.toJson(sipRegistrarStack.get()));
				}

				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// The revision read with the configuration is passed back, tying the write to the
				// state it was derived from. The token holds the exclusive access acquired
				// earlier.
				intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", responseBuilder.build());
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend reference kept since the first entry. It may still be null
				// if the request ended before the backend was resolved.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			/**
			 * Each live sub-coroutine is processed once more so it can observe the halt and
			 * release what it holds.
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
		 * Class for handling /api/nodes/providerProfiles/get.
		 */
		private final class GetProviderProfilesRequestCoroutine extends RestRequestCoroutine {
			GetProviderProfilesRequestCoroutine(final WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/providerProfiles/get", fixUserManagement, GET_PERMISSIONS, GET_PROVIDER_PROFILES_VERSION_MIN, GET_PROVIDER_PROFILES_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				// Copied into a list so it can be sorted without touching the predefined table.
				final ArrayList<TelephonyStackPreset> presetTable = new ArrayList<>(PredefinedTelephonyStackPresetTable.getInstance().asCollection());
				// presets whose comment starts with '[' are moved to the front, the rest are ordered by comment
				Collections.sort(presetTable, new Comparator<TelephonyStackPreset>() {
					@Override
					public int compare(final TelephonyStackPreset o1, final TelephonyStackPreset o2) {
						final boolean bracket1 = o1.getComment().startsWith("[");
						final boolean bracket2 = o2.getComment().startsWith("[");
						if (bracket1 != bracket2) {
							return bracket1 ? -1 : 1;
						}

						return o1.getComment().compareToIgnoreCase(o2.getComment());
					}
				});

				final de.galberex.base.JsonArray.Builder responseBuilder = de.galberex.base.JsonArray.Builder.newInstance();
				for (TelephonyStackPreset preset : presetTable) {
					// Only SIP provider presets are listed, matching the only type that
					// /api/nodes/addProvider accepts.
					if (preset.getEnvironmentType() != VoipEnvironmentType.SIP_PROVIDER) {
						continue;
					}

					// completeData is optional and defaults to false. When false, only the id and
					// display name are returned, and the id is the preset name that addProvider
					// accepts as its profile.
					final boolean completeData = RestParameterUtils.getOptionalBool(fixConnection, "completeData").orElse(false);
					if (completeData) {
						final ProviderTemplate template = ProviderTemplate.fromTelephonyStackPreset(preset);
						responseBuilder.add(ProviderTemplateRest.toJson(template));
					} else {
						final de.galberex.base.JsonObject.Builder simpleTemplateBuilder = de.galberex.base.JsonObject.Builder.newInstance();
						simpleTemplateBuilder.putString("id", preset.getName().toString());
						simpleTemplateBuilder.putString("displayName", preset.getComment());
						responseBuilder.add(simpleTemplateBuilder.build());
					}
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/providerProfiles/get", responseBuilder.build());
				setResult();
			}
		}

		private final class AddSystemRequestCoroutine
				extends RestRequestCoroutine
		{
			private Backend<?, ?>										intBackend;
			private RestRequestUtils.ReceiveJsonObjectCoroutine			intReceiveJsonObjectCoroutine;
			private ExclusiveAccessToken								intToken;
			private boolean												intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine		intAcquireExclusiveAccessCoroutine;
			private PbOptional<TelephonyStackPreset>						intPreset										= PbOptional.empty();
			
			AddSystemRequestCoroutine(WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/addSystem", fixUserManagement, POST_PERMISSIONS, ADD_SYSTEM_VERSION_MIN, ADD_SYSTEM_VERSION_MAX);
			}
			
			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws PbException
			{
				final String tTrsMethod = "processRequestImpl";
				final String tTrsOperation = "/api/nodes/addSystem";
				
				if (intBackend == null)
				{
					final BackendEntry<?> tBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), tTrsMethod, tTrsOperation);
					try
					{
						intBackend = tBackendEntry.getBackend();
					}
					finally
					{
						References.cleanup(tBackendEntry);
					}
				}
				
				if (intToken == null)
				{
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}
				
				// Exclusive access to the working copy is taken before the body is read or the
				// config changed, so the read-modify-write below cannot interleave with another
				// writer holding the same token.
				if (!intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null)
					{
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, tTrsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					}
					// A false return means the acquire is still pending; the method returns and is
					// re-entered later, so every step above keeps its state in fields and is
					// skipped once done.
					if (!intAcquireExclusiveAccessCoroutine.process())
					{
						return;
					}
					// Called only for its effect of surfacing a failed acquire as an exception;
					// the coroutine is then dropped so a re-entry does not process it again.
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				intExclusiveAccessAcquired = true;
				
				// The preset is resolved once and kept in a field, so a re-entry while the JSON
				// body is still arriving does not parse the profile again.
				if (!intPreset.isPresent())
				{
					final String profileString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, "profile");
					final PbOptional<TelephonyStackPresetName> presetName = TelephonyStackPresetName.fromString(profileString);
					if (!presetName.isPresent())
					{
						final String reason = "Invalid parameter: " + profileString;
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					
					final TelephonyStackPresetTable systemPresetTable = systemPresetTable();
					// The profile is first looked up by preset name; only if that fails is it
					// compared to each preset's comment, so a name match always wins over a
					// comment match.
					intPreset = systemPresetTable.get(presetName.get());
					
					// Fall back to matching the profile against the preset's display comment
					if (!intPreset.isPresent())
					{
						for (final TelephonyStackPreset preset : systemPresetTable)
						{
							if (preset.getComment().equals(profileString))
							{
								intPreset = PbOptional.of(preset);
								break;
							}
						}
					}
					
					if (!intPreset.isPresent())
					{
						final String reason = "Invalid parameter: " + profileString;
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					// A preset that exists but is not a SIP system is treated as an internal
					// error, not as a bad parameter.
					if (intPreset.get().getEnvironmentType() != VoipEnvironmentType.SIP_SYSTEM)
					{
						throw PbException.newInstance("Selected profile is not meant for a system.");
					}
				}
				PbAsserts.assertPresent(intPreset, "intPreset");
				
				if (intReceiveJsonObjectCoroutine == null)
				{
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, tTrsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				}
				// False means the body has not fully arrived yet; the request resumes here on the
				// next call with backend, token and preset already set.
				if (!intReceiveJsonObjectCoroutine.process())
				{
					return;
				}
				final JsonObject jsonBody = intReceiveJsonObjectCoroutine.getResult();
				
				// The interface list from the module info is needed both to build the template and
				// to build the objects, so the request fails with a server error when there is no
				// IPC connection.
				final PbOptional<InModuleInfo> inModuleInfo = intBackend.anynodeInModuleInfo().getValue();
				if (!inModuleInfo.isPresent())
				{
					final String reason = "Missing IPC connection.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				// The version parameter chooses how the JSON body is applied to the preset's
				// template; any value other than 1, 2 or 3 leaves the template as restored from
				// the preset, with the body ignored.
				final int apiVersion = RestParameterUtils.getInt(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, "version");
				SystemTemplate restoredTemplate = SystemTemplate.fromTelephonyStackPreset(intPreset.get());
				switch (apiVersion)
				{
					case 1:
						restoredTemplate = SystemTemplateRestV1.copyWithJson(restoredTemplate, jsonBody);
						break;
					case 2:
						restoredTemplate = SystemTemplateRestV2.copyWithJson(restoredTemplate, jsonBody);
						break;
					case 3:
						restoredTemplate = SystemTemplateRest.copyWithJson(restoredTemplate, jsonBody);
						break;
				}
				
				// The revision read with the config is passed back to setConfig, so the write is
				// tied to the exact state that the new objects were built from.
				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent())
				{
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				final ConfigStatusObjectTable localObjects = configData.get().getData().getObjects();
				final TelephonyStackPreset builtPreset = restoredTemplate.toTelephonyStackPreset(intPreset.get(), localObjects, inModuleInfo.get().getInterfaces());
				// The builder starts from the existing objects, so the new stack and optional
				// registrar are added to the current configuration rather than replacing it.
				final ConfigStatusObjectTable.Builder objectsBuilder = localObjects.newBuilder();
				final TelephonyStackPreset.BuildObjectsResult buildObjectsResult = builtPreset.buildObjects(inModuleInfo.get().getInterfaces(), objectsBuilder);
				
				final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				final TelephonyStack telephonyStack = buildObjectsResult.getTelephonyStack();
				// The response lists the new telephony stack first and then, when one was built,
				// the SIP registrar stack.
				responseBuilder.add(TelephonyStackRest.toJson(telephonyStack));
				final PbOptional<SipRegistrar> sipRegistrarStack = buildObjectsResult.getSipRegistrarStack();
				if (sipRegistrarStack.isPresent())
				{
					responseBuilder.add(SipRegistrarRest.toJson(sipRegistrarStack.get()));
				}
				
				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				
				intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
				// Success is sent only after setConfig returns; an exception from setConfig leaves
				// the request without a success response.
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, responseBuilder.build());
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				// Releases the backend reference kept across re-entries; the backend entry itself
				// is cleaned up right after the backend is taken from it.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				// On halt, pending sub-coroutines get one more process call so they can observe
				// the halt and release what they hold before the base cleanup runs.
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

		private final class GetSystemProfilesRequestCoroutine
				extends RestRequestCoroutine
		{
			GetSystemProfilesRequestCoroutine(WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/systemProfiles/get", fixUserManagement, GET_PERMISSIONS, GET_SYSTEM_PROFILES_VERSION_MIN, GET_SYSTEM_PROFILES_VERSION_MAX);
			}
			
			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws PbException
			{
				final String tTrsMethod = "processRequestImpl";
				final String tTrsOperation = "/api/nodes/systemProfiles/get";
				
				// Copied into a list because the sort works in place and must not touch the preset
				// table.
				final ArrayList<TelephonyStackPreset> presetTable = new ArrayList<>(systemPresetTable().asCollection());
				Collections.sort(presetTable, new Comparator<TelephonyStackPreset>()
				{
					@Override
					public int compare(TelephonyStackPreset o1, TelephonyStackPreset o2)
					{
						// A preset whose comment starts with '[' sorts before one whose comment does
						// not, tested on both sides; an empty comment counts as not bracketed.
						final boolean bracket1 = o1.getComment().startsWith("[");
						final boolean bracket2 = o2.getComment().startsWith("[");
						if (bracket1 != bracket2)
						{
							return bracket1 ? -1 : 1;
						}
						return o1.getComment().compareToIgnoreCase(o2.getComment());
					}
				});
				
				final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				for (TelephonyStackPreset preset : presetTable)
				{
					// Non-system presets are still sorted but are skipped here, so only SIP system
					// presets are returned.
					if (preset.getEnvironmentType() != VoipEnvironmentType.SIP_SYSTEM)
					{
						continue;
					}
					
					// When completeData is true, full templates are returned in the version 2
					// format; otherwise only id and displayName.
					final boolean completeData = RestParameterUtils.getOptionalBool(fixConnection, "completeData").orElse(Boolean.valueOf(false)).booleanValue();
					if (completeData)
					{
						final SystemTemplate template = SystemTemplate.fromTelephonyStackPreset(preset);
						responseBuilder.add(SystemTemplateRestV2.toJson(template));
					}
					else
					{
						final JsonObject.Builder simpleTemplateBuilder = JsonObject.Builder.newInstance();
						simpleTemplateBuilder.putString("id", preset.getName().toString());
						simpleTemplateBuilder.putString("displayName", preset.getComment());
						responseBuilder.add(simpleTemplateBuilder.build());
					}
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, responseBuilder.build());
				setResult();
			}
		}

		private final class GetMsTeamsCarriersRequestCoroutine
				extends RestRequestCoroutine
		{
			private Backend<?, ?>	intBackend;
			
			GetMsTeamsCarriersRequestCoroutine(WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/msTeamsCarriers/get", fixUserManagement, GET_PERMISSIONS, GET_MS_TEAMS_CARRIERS_VERSION_MIN, GET_MS_TEAMS_CARRIERS_VERSION_MAX);
			}
			
			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws PbException
			{
				final String tTrsMethod = "processRequestImpl";
				final String tTrsOperation = "/api/nodes/msTeamsCarriers/get";
				
				if (intBackend == null)
				{
					final BackendEntry<?> tBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), tTrsMethod, tTrsOperation);
					try
					{
						intBackend = tBackendEntry.getBackend();
					}
					finally
					{
						References.cleanup(tBackendEntry);
					}
				}
				
				// Reads the working copy without exclusive access, since this request only lists
				// objects.
				final PbOptional<AnynodeConfigSystemData> configData = intBackend.anynodeConfigWorkingCopyService().getConfig().getValue0();
				if (!configData.isPresent())
				{
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusConfiguration localConfig = configData.get().getData();
				
				final ConfigStatusObjectTable.Builder msTeasmCarrierNodesBuilder = ConfigStatusObjectTable.Builder.newInstance();
				for (final TelephonyStack object : localConfig.getObjects().telephonyStacks())
				{
					// Only telephony stacks accepted by isSelectableNode are collected into a
					// separate table; other object types are never looked at.
					if (MicrosoftTeamsDirectRoutingCarrierUtils.isSelectableNode(object))
					{
						msTeasmCarrierNodesBuilder.telephonyStacks().add(object);
					}
				}
				final ConfigStatusObjectTable msTeamsCarrierNodes = msTeasmCarrierNodesBuilder.build();
				
				// With no matching carriers the request completes with success but no JSON array
				// body, rather than an empty array.
				if (msTeamsCarrierNodes.isEmpty())
				{
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation);
					throw RestRequestCompletedException.newInstance();
				}
				
				final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				for (final ConfigStatusObjectRecord<?, ?> msTeamsCarrierNode : msTeamsCarrierNodes)
				{
					final JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
					objectBuilder.putString("id", msTeamsCarrierNode.getName().toString());
					objectBuilder.putString("displayName", msTeamsCarrierNode.getComment());
					responseBuilder.add(objectBuilder.build());
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, responseBuilder.build());
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
		}

		private final class AddSipPhonesRegistrarCoroutine extends RestRequestCoroutine {
			private Backend<?, ?> intBackend;
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private TelephonyStackPreset intPreset = SipPhonesPreset.getInstance();
			
			AddSipPhonesRegistrarCoroutine(final WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/addSipPhoneRegistrar", fixUserManagement, POST_PERMISSIONS, ADD_SIP_PHONE_REGISTRAR_VERSION_MIN, ADD_SIP_PHONE_REGISTRAR_VERSION_MAX);
			}
			
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/addSipPhoneRegistrar";
				
				// processRequestImpl can run many times for one request, so the backend is looked
				// up only once and kept until releaseRequestImpl.
				if(intBackend == null) {
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
						isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						// The entry reference is released here in any case; only the backend taken
						// from it is kept.
						References.cleanup(backendEntry);
					}
				}
				
				if(intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}
				
				if(!intExclusiveAccessAcquired) {
					if(intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.
							newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					}
					// The sub-coroutine is not finished yet, so return and let the next call
					// resume here; the fields set above keep their values, which is why each step
					// is guarded by a null or flag check.
					if(!intAcquireExclusiveAccessCoroutine.process())
						return;
					intAcquireExclusiveAccessCoroutine.getResult();
					// Dropping the finished coroutine keeps cleanupSubCoroutinesOnHalt from
					// processing it again after exclusive access is already held.
					intAcquireExclusiveAccessCoroutine = null;
				}
				intExclusiveAccessAcquired = true;
				
				if(intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs,
						trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				}
				
				// Reading the body happens after exclusive access is held, so the configuration
				// read below cannot change under this request before setConfig.
				if(!intReceiveJsonObjectCoroutine.process())
					return;
				final JsonObject jsonBody = intReceiveJsonObjectCoroutine.
					getResult();
				
				final PbOptional<InModuleInfo> inModuleInfo = intBackend.anynodeInModuleInfo().getValue();
				// Interface information from the module is needed to build the preset, so without
				// an IPC connection the request ends with a server error.
				if(!inModuleInfo.isPresent()) {
					final String reason = "Missing IPC connection.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
						trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				// Defaults come from the SIP phones preset, and the JSON body then overrides
				// fields of that template.
				SipPhonesTemplate restoredTemplate = SipPhonesTemplate.fromTelephonyStackPreset(intPreset);
				restoredTemplate = SipPhonesTemplateRest.copyWithJson(restoredTemplate, jsonBody);
				
				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision
					= intBackend.anynodeConfigWorkingCopyService().getConfig(); 
				PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if(!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
						trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				ConfigStatusObjectTable localObjects = configData.get().getData().getObjects();
				
				// The current object table is passed in so the preset can be built against objects
				// already present in the configuration.
				TelephonyStackPreset builtPreset = restoredTemplate.toTelephonyStackPreset(intPreset, localObjects,
					inModuleInfo.get().getInterfaces());
				
				// The builder starts from the existing objects, so buildObjects adds to the
				// configuration rather than replacing it.
				ConfigStatusObjectTable.Builder objectsBuilder = localObjects.newBuilder();
				
				TelephonyStackPreset.BuildObjectsResult r = builtPreset.buildObjects(inModuleInfo.get().getInterfaces(),
					objectsBuilder);
				
				JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				/// @TODO handle update flag?
				TelephonyStack telephonyStack = r.getTelephonyStack();
				// The response always holds the telephony stack first, followed by the SIP
				// registrar only when one was built.
				responseBuilder.add(TelephonyStackRest.toJson(telephonyStack));
				
				PbOptional<SipRegistrar> sipRegistrarStack = r.getSipRegistrarStack();
				if(sipRegistrarStack.isPresent()) {
					responseBuilder.add(SipRegistrarRest.toJson(sipRegistrarStack.get()));
				}
				
				ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
					.setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// The revision read together with the configuration is passed back, so the write
				// is tied to the state this request was based on.
				intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier),
					newConfig, Overwrite.nothing(), PbOptional.of(revision));
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(),
					trsMethod, trsOperation, responseBuilder.build());
				
				// setResult is reached only after the response was sent; every error path above
				// ends by throwing RestRequestCompletedException instead.
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend kept from the first call; it may still be null if the
				// request ended before the lookup.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			/**
			 * Sub-coroutines still running on halt are processed once more so they can notice the
			 * halt and wind down.
			 */
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if(intReceiveJsonObjectCoroutine != null) {
					intReceiveJsonObjectCoroutine.process();
				}
				if(intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		@Deprecated
		private final class GetIncomingManipulationsRequestCoroutine extends RestRequestCoroutine {
			private Backend<?, ?> intBackend;
			
			GetIncomingManipulationsRequestCoroutine(final WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/incomingManipulations/get", fixUserManagement, GET_PERMISSIONS, GET_INCOMING_MANIPULATIONS_VERSION_MIN, GET_INCOMING_MANIPULATIONS_VERSION_MAX);
			}
			
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/incomingManipulations/get";
				
				if(intBackend == null) {
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
						isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				
				final PbOptional<AnynodeConfigSystemData> configData
					= intBackend.anynodeConfigWorkingCopyService().getConfig().getValue0(); 
				if(!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
						trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();
				
				final TelephonyStack requestedNode = getNode(fixConnection, objectTable.telephonyStacks(), trsOperation);
				
				/// @TODO do some prechecks early? is it a sip node etc.
				PbOptional<CapiClientNode> capiClientNode = PbOptional.empty();
				// A CAPI client node is looked up only when the node is not a SIP node, so a SIP
				// node takes precedence.
				PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objectTable);
				if(!sipNode.isPresent()) {
					capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objectTable);
				}
				
				final PbOptional<CsObjectRecordName> rewriteTableIncomingName;
				if(sipNode.isPresent()) {
					rewriteTableIncomingName = sipNode.get().getConfig().getMap().getAddress()
						.getIncomingRewriteDomainName();
				} else if(capiClientNode.isPresent()) {
					rewriteTableIncomingName = capiClientNode.get().getConfig().getMapAddress()
						.getRewriteTableIncoming();
				} else {
					// A node of neither kind gets no rewrite domain name, which leads to the
					// default table below.
					rewriteTableIncomingName = PbOptional.empty();
				}
				final PbOptional<TelephonyRewriteDomain> rewriteDomain = objectTable.telephonyRewriteDomains()
					.get(rewriteTableIncomingName);
				final TelRewriteTable rewriteTableIncoming;
				if(rewriteDomain.isPresent()) {
					rewriteTableIncoming = rewriteDomain.get().getConfig().getRewriteTable();
				} else {
					// default config
					rewriteTableIncoming = TelRewriteTable.getDefaultInstance();
				}
				
				// Without the includeDefaults parameter, defaults are left out of the list.
				boolean includeDefaults = RestParameterUtils.getOptionalBool(fixConnection, "includeDefaults").orElse(false);
				JsonArray result = TelRewriteManipulationListRest.toJsonList(rewriteTableIncoming, includeDefaults);
				
				RestTraceUtils.completeOperationWithSuccess(isTrs, getClass(), trsMethod, trsOperation);
				// An empty list is answered as success with no body, not as an empty JSON array.
				if(result.isEmpty()) {
					 RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(),
						 trsMethod, trsOperation);
					 throw RestRequestCompletedException.newInstance();
				}
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(),
					trsMethod, trsOperation, result);
				
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl() {
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
		}

        /**
         * Request coroutine for PUT request on anynode configuration, to set incoming manipulations.
         */
        @Deprecated
        private final class SetIncomingManipulationsRequestCoroutine extends RestRequestCoroutine {

            /*
             * Int Members
             */
            /** Coroutine to receive JSON array. */
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            /** Received JSON array. */
            private JsonArray intReceivedJsonArray = null;
            /** Backend to operate with, set by first process(). */
            private Backend<?, ?> intBackend;
            /** Anynode config token. */
            private ExclusiveAccessToken intToken;
            /**
             * Flag if exclusive access was acquired, running process() can continue.
             */
            private boolean intExclusiveAccessAcquired;
            /**
             * Coroutine to acquire exclusive access to anynode config.
             */
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                intAcquireExclusiveAccessCoroutine;

            /*
             * Constructors
             */
            /**
             * Creates new instance with connection, authentication and permission checks.
             * @param connection The connection.
             */
            SetIncomingManipulationsRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/incomingManipulations/set", fixUserManagement, PUT_PERMISSIONS, SET_INCOMING_MANIPULATIONS_VERSION_MIN,
                    SET_INCOMING_MANIPULATIONS_VERSION_MAX);
            }

            /*
             * Overriding Methods
             */

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                /* Constants */
                final String trsOperation = "/api/nodes/incomingManipulations/set";
                final String trsMethod = "processRequestImpl";

                /* Subroutine calls  */
                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs,
                        trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                        PbDefaultable.getDefault(), intHalt);
                }
                // Each process() call resumes here, so every step is guarded by a null check or a
                // flag. Work done on an earlier call is then not redone after the coroutine
                // returns early and is run again. While receiving the body is still pending, this
                // returns false and the request simply yields.
                if (!intReceiveJsonArrayCoroutine.process()) return;
                // The result is taken only once. Later resumptions reuse the stored array instead
                // of asking the finished sub-coroutine again.
                if (intReceivedJsonArray == null) {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                // The backend entry is released right after the backend is taken from it. From
                // then on the backend reference itself is held, and it is released in
                // releaseRequestImpl().
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                        fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null)
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

                // The acquire coroutine is dropped once it succeeds. The flag then keeps later
                // resumptions from creating a new one and acquiring again.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                            RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                            isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    // getResult() is called only for its effect and its value is discarded. It
                    // surfaces a failure of the acquire step before the config is read.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // This is set on every pass that gets this far. It matters only for the branch
                // above, which skips acquisition once it has succeeded.
                intExclusiveAccessAcquired = true;

                // get anynode config data
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                    intBackend.anynodeConfigWorkingCopyService().getConfig();
                /* Check data */
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // Without config data there is nothing to edit. The response is completed with a
                // server error first, and the throw then ends processing so no success response
                // follows.
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get config status configuration
                final ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();

                // Get node to work on.
                final TelephonyStack requestedNode = getNode(fixConnection, objectTable.telephonyStacks(),
                    trsOperation);

                PbOptional<CapiClientNode> capiClientNode = PbOptional.empty();

                // Prefer the SIP node.
                final PbOptional<TelephonyViaSipStack> sipNode =
                    NodeUtils.getSipNode(requestedNode, objectTable);
                // A SIP node takes priority. The CAPI client node is looked up only when the
                // requested node has no SIP node, so at most one of the two is ever present.
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objectTable);
                }

                // Get the name of the incoming rewrite domain, if it exists.
                final PbOptional<CsObjectRecordName> rewriteTableIncomingName;
                if (sipNode.isPresent()) {
                    rewriteTableIncomingName =
                        sipNode.get().getConfig().getMap().getAddress().getIncomingRewriteDomainName();
                } else if (capiClientNode.isPresent()) {
                    rewriteTableIncomingName =
                        capiClientNode.get().getConfig().getMapAddress().getRewriteTableIncoming();
                } else {
                    // If neither node type exists, the name is empty. The lookup below then finds
                    // no domain, and the creation branch reaches UnreachableCodeError.
                    rewriteTableIncomingName = PbOptional.empty();
                }

                // Create builder for config.
                final ConfigStatusConfiguration.Builder newConfigBuilder =
                    configData.get().getData().newBuilder();
                final ConfigStatusObjectTable.Builder objectsBuilder =
                    newConfigBuilder.getObjects().newBuilder();

                // Create the rewrite domain if it doesn't exist.
                TelephonyRewriteDomain rewriteDomain = objectsBuilder.telephonyRewriteDomains()
                    .get(rewriteTableIncomingName).orElse(null);
                // No incoming rewrite domain is referenced yet, so a hidden one with a fresh UUID
                // name is created. The node must be rewritten to point at it, otherwise the stored
                // domain would be unreachable from the node.
                if (rewriteDomain == null) {
                    rewriteDomain = TelephonyRewriteDomain.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance()).setVisible(false).build();

                    // reference rewriteTable in SIP node or CapiClientNode
                    if (sipNode.isPresent()) {
                        // Get new config of SIP node and add rewrite domain.
                        final TelephonyViaSipOptions.Builder config =
                            sipNode.get().getConfig().newBuilder();
                        // The nested immutable options are rebuilt from the inside out: first the
                        // address, then the map, then the config, then the node. Each outer
                        // builder must receive the rebuilt inner value, or the change is lost.
                        final TelephonyViaSipMap.Builder map =
                            config.getMap().newBuilder();
                        final TelephonyViaSipMapAddress.Builder address =
                            map.getAddress().newBuilder();
                        address.setIncomingRewriteDomainName(rewriteDomain.getName());
                        map.setAddress(address.build());
                        config.setMap(map.build());
                        final TelephonyViaSipStack newNode =
                            sipNode.get().newBuilder().setConfig(config.build()).build();
                        objectsBuilder.telephonyViaSipStacks().replace(newNode);
                    } else if (capiClientNode.isPresent()) {
                        // Get new config of CapiClientNode and add rewrite domain.
                        final CapiClientNodeOptions.Builder config = capiClientNode.get().getConfig().newBuilder();
                        final CapiClientNodeMapAddress.Builder mapAddress = config.getMapAddress().newBuilder();
                        mapAddress.setRewriteTableIncoming(rewriteDomain.getName());
                        config.setMapAddress(mapAddress.build());
                        final CapiClientNode newNode = capiClientNode.get().newBuilder().setConfig(config.build())
                            .build();
                        objectsBuilder.capiClientNodes().replace(newNode);
                    } else {
                        // This is reached only when the requested node has neither a SIP node nor
                        // a CAPI client node.
                        throw new PbUnreachableCodeError();
                    }
                }

                // PUT semantics apply here: the received list replaces the whole rewrite table of
                // the domain. Any existing manipulations are discarded.
                final TelRewriteTable manipulations = TelRewriteManipulationListRest.fromJson(intReceivedJsonArray);
                TelephonyRewriteDomainOptions config = rewriteDomain.getConfig().newBuilder()
                    .setRewriteTable(manipulations).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(config).build();
                // replace() stores the domain under its name. This covers both a domain that
                // already existed and the newly created one, since the node change above refers to
                // that same name.
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

                // Finish building the config and set it.
                final ConfigStatusConfiguration newConfig = newConfigBuilder
                    .setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // The write is conditioned on the revision read above. If the working copy changed
                // in between, it is not silently overwritten. Overwrite.nothing() means no other
                // parts are forced over.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                    .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig,
                        Overwrite.nothing(), PbOptional.of(revision));
                final ConfigStatusConfiguration configuration = setConfigData.getData();

                // The response is built from the configuration as stored, not from the locally
                // built domain. The client therefore sees what setConfig actually kept.
                final TelephonyRewriteDomain modifiedRewriteDomain = configuration.getObjects().telephonyRewriteDomains()
                    .get(rewriteDomain.getName())
                    .orElse(null);
                if (modifiedRewriteDomain == null) {
                    final String reason = "The incoming manipulations could not be found after the operation.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get new manipulations
                final JsonArray response = TelRewriteManipulationListRest.toJsonList(modifiedRewriteDomain.getConfig()
                    .getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                    response);

                // The result is set only after a success or error response was sent. Error paths
                // never reach here because they throw RestRequestCompletedException.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // This releases the backend reference kept since the first process(). It may still
                // be null if the request ended before a backend was obtained.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt, each pending sub-coroutine is processed once more. This lets it observe
                // the halt flag and release what it holds.
                if (intReceiveJsonArrayCoroutine != null)
                    intReceiveJsonArrayCoroutine.process();
                if (intAcquireExclusiveAccessCoroutine != null)
                    intAcquireExclusiveAccessCoroutine.process();
                super.cleanupSubCoroutinesOnHalt();
            }

        }

        /**
         * Request coroutine for POST request on anynode configuration, to add incoming manipulations.
         */
        @Deprecated
        private final class AddIncomingManipulationsRequestCoroutine extends RestRequestCoroutine {

            /*
             * Int Members
             */
            /** Coroutine to receive JSON array. */
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            /** Received JSON array. */
            private JsonArray intReceivedJsonArray = null;
            /** Backend to operate with, set by first process(). */
            private Backend<?, ?> intBackend;
            /** Anynode config token. */
            private ExclusiveAccessToken intToken;
            /**
             * Flag if exclusive access was acquired, running process() can continue.
             */
            private boolean intExclusiveAccessAcquired;
            /**
             * Coroutine to acquire exclusive access to anynode config.
             */
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                intAcquireExclusiveAccessCoroutine;

            /*
             * Constructors
             */
            /**
             * Creates new instance with connection, authentication and permission checks.
             * @param connection The connection.
             */
            AddIncomingManipulationsRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/incomingManipulations/add", fixUserManagement, POST_PERMISSIONS, ADD_INCOMING_MANIPULATIONS_VERSION_MIN,
                        ADD_INCOMING_MANIPULATIONS_VERSION_MAX);
            }

            /*
             * Overriding Methods
             */

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                /* Constants */
                final String trsOperation = "/api/nodes/incomingManipulations/add";
                final String trsMethod = "processRequestImpl";

                /* Subroutine calls  */
                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs,
                        trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                        PbDefaultable.getDefault(), intHalt);
                }
                // Each process() call resumes here, so every step is guarded by a null check or a
                // flag. Work done on an earlier call is then not redone after an early return.
                if (!intReceiveJsonArrayCoroutine.process()) return;
                if (intReceivedJsonArray == null) {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                // The backend entry is released right after the backend is taken from it. The
                // backend itself is held until releaseRequestImpl().
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                        fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null)
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

                // The acquire coroutine is dropped once it succeeds. The flag then keeps later
                // resumptions from acquiring again.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                            RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                            isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;

                // get anynode config data
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                    intBackend.anynodeConfigWorkingCopyService().getConfig();
                // Check data
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // Without config data there is nothing to edit. An error response is sent and the
                // throw ends processing.
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get config status configuration
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Get node to work on.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                PbOptional<CapiClientNode> capiClientNode = PbOptional.empty();

                // Prefer the SIP node.
                final PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                // A SIP node takes priority. The CAPI client node is looked up only when the
                // requested node has no SIP node.
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objects);
                }

                // Get the name of the incoming rewrite domain, if it exists.
                final PbOptional<CsObjectRecordName> rewriteTableIncomingName;
                if (sipNode.isPresent()) {
                    rewriteTableIncomingName = sipNode.get().getConfig()
                        .getMap().getAddress().getIncomingRewriteDomainName();
                } else if (capiClientNode.isPresent()) {
                    rewriteTableIncomingName = capiClientNode.get().getConfig().getMapAddress().getRewriteTableIncoming();
                } else {
                    rewriteTableIncomingName = PbOptional.empty();
                }

                // Create builder for config.
                final ConfigStatusConfiguration.Builder newConfigBuilder =
                    configData.get().getData().newBuilder();
                final ConfigStatusObjectTable.Builder objectsBuilder =
                    newConfigBuilder.getObjects().newBuilder();

                // Create the rewrite domain if it doesn't exist.
                TelephonyRewriteDomain rewriteDomain = objectsBuilder.telephonyRewriteDomains()
                    .get(rewriteTableIncomingName).orElse(null);
                // No incoming rewrite domain is referenced yet, so a hidden one with a fresh UUID
                // name is created. The node is rewritten to point at it.
                if (rewriteDomain == null) {
                    rewriteDomain = TelephonyRewriteDomain.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance()).setVisible(false).build();

                    // reference rewriteTable in SIP node or CapiClientNode
                    if (sipNode.isPresent()) {
                        // Get new config of SIP node and add rewrite domain.
                        final TelephonyViaSipOptions.Builder config =
                            sipNode.get().getConfig().newBuilder();
                        // The nested options are rebuilt from the inside out: address, map,
                        // config, node. Each outer builder must get the rebuilt inner value.
                        final TelephonyViaSipMap.Builder map =
                            config.getMap().newBuilder();
                        final TelephonyViaSipMapAddress.Builder address =
                            map.getAddress().newBuilder();
                        address.setIncomingRewriteDomainName(rewriteDomain.getName());
                        map.setAddress(address.build());
                        config.setMap(map.build());
                        final TelephonyViaSipStack newNode =
                            sipNode.get().newBuilder().setConfig(config.build()).build();
                        objectsBuilder.telephonyViaSipStacks().replace(newNode);
                    } else if (capiClientNode.isPresent()) {
                        // Get new config of CapiClientNode and add rewrite domain.
                        final CapiClientNodeOptions.Builder config = capiClientNode.get().getConfig().newBuilder();
                        final CapiClientNodeMapAddress.Builder mapAddress = config.getMapAddress().newBuilder();
                        mapAddress.setRewriteTableIncoming(rewriteDomain.getName());
                        config.setMapAddress(mapAddress.build());
                        final CapiClientNode newNode = capiClientNode.get().newBuilder().setConfig(config.build())
                            .build();
                        objectsBuilder.capiClientNodes().replace(newNode);
                    } else {
                        // This is reached only when the requested node has neither a SIP node nor
                        // a CAPI client node.
                        throw new PbUnreachableCodeError();
                    }
                }

                // POST semantics apply here: the received rewrites are appended after the existing
                // ones. For example, with 2 existing entries and 3 received, the table holds 5 in
                // that order. Received entries are not checked against existing ones, so
                // duplicates are kept.
                final TelRewriteTable manipulations = TelRewriteManipulationListRest.fromJson(intReceivedJsonArray);
                final TelRewriteTable.Builder rewriteTable = rewriteDomain.getConfig()
                    .getRewriteTable().newBuilder();
                final TelRewriteList.Builder rewrites = rewriteTable.getRewrites().newBuilder();
                rewrites.addAll(manipulations.getRewrites());
                rewriteTable.setRewrites(rewrites.build());
                final TelephonyRewriteDomainOptions config =
                    rewriteDomain.getConfig().newBuilder().setRewriteTable(rewriteTable.build()).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(config).build();
                // replace() stores the domain under its name. This covers both an existing domain
                // and the newly created one.
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

                // Finish building the config and set it.
                final ConfigStatusConfiguration newConfig = newConfigBuilder
                    .setObjects(objectsBuilder.build()).build();
                // configDataAndRevision.getValue0() is the same Optional as configData, which was
                // checked above to be present.
                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // The write is conditioned on the revision read above, so concurrent changes are
                // not silently overwritten.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                    .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
                final ConfigStatusConfiguration configuration = setConfigData.getData();

                // The response is built from the configuration as stored, so it lists the full
                // table after appending, not only the added entries.
                final TelephonyRewriteDomain addedRewriteDomain = configuration.getObjects().telephonyRewriteDomains()
                    .get(rewriteDomain.getName())
                    .orElse(null);
                if (addedRewriteDomain == null) {
                    final String reason = "The incoming manipulations could not be found after the operation.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get new manipulations
                final JsonArray response = TelRewriteManipulationListRest.toJsonList(addedRewriteDomain.getConfig()
                    .getRewriteTable(), false);

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                    response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // This releases the backend reference kept since the first process(). It may still
                // be null if the request ended early.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt, each pending sub-coroutine is processed once more. This lets it observe
                // the halt flag and release what it holds.
                if (intReceiveJsonArrayCoroutine != null)
                    intReceiveJsonArrayCoroutine.process();
                if (intAcquireExclusiveAccessCoroutine != null)
                    intAcquireExclusiveAccessCoroutine.process();
                super.cleanupSubCoroutinesOnHalt();
            }

        }

        @Deprecated
        private final class RemoveIncomingManipulationRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                    intAcquireExclusiveAccessCoroutine;

            RemoveIncomingManipulationRequestCoroutine(WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/incomingManipulations/remove",
                        Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/incomingManipulations/remove";

                // Resolved only once per request; a resumed call reuses the backend obtained
                // earlier. The entry is cleaned up right away, while the backend itself is held
                // until releaseRequestImpl.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            Imp.this.fixBackendsService,
                            Imp.this.isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation
                    );
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, fixConnection);
                }

                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        trsMethod,
                                        Imp.this.isTask.asSignalable(),
                                        fixConnection,
                                        intBackend,
                                        intToken,
                                        intHalt
                                );
                    }
                    // Coroutine style: a false result means acquisition is still pending, so
                    // return and let the request be resumed later. The fields set above keep their
                    // values across resumptions, which is why each step is guarded by a null or
                    // flag check.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    // Called for its effect of surfacing a failed acquisition; the coroutine is
                    // cleared so a halt does not process it again.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set after the acquire coroutine succeeds, so later resumptions skip straight to
                // the configuration work.
                intExclusiveAccessAcquired = true;

                // The revision read here is passed back to setConfig, so the write is tied to the
                // configuration state this request read and edited.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                TelephonyStack requestedNode = Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                PbOptional<Integer> index = RestParameterUtils.getOptionalInt(fixConnection, "index");
                PbOptional<String> displayName = RestParameterUtils.getOptionalString(fixConnection, "displayName");
                // At least one selector is required; when both are given, "index" takes precedence
                // and "displayName" is ignored.
                if (!index.isPresent() && !displayName.isPresent()) {
                    final String reason = "Neither \"index\" nor \"displayName\" parameter was found.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), "run",
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // A SIP stack is checked first; only when the node has none is the CAPI client
                // route looked up. When neither exists, the rewrite domain name stays empty and
                // the lookup below yields no domain.
                PbOptional<CapiClientNode> capiClientNode = PbOptional.empty();
                final PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(
                            requestedNode, objects);
                }

                PbOptional<CsObjectRecordName> rewriteTableIncomingName;
                if (sipNode.isPresent()) {
                    rewriteTableIncomingName = sipNode.get().getConfig().getMap().getAddress()
                            .getIncomingRewriteDomainName();
                } else  if (capiClientNode.isPresent()) {
                    rewriteTableIncomingName = capiClientNode.get().getConfig().getMapAddress().getRewriteTableIncoming();
                } else {
                    rewriteTableIncomingName = PbOptional.empty();
                }

                // The builder starts from the same configuration snapshot that was read, so only
                // the rewrite domain changes in the written result.
                ConfigStatusConfiguration.Builder newConfigBuilder = configDataAndRevision.getValue0().get().getData()
                        .newBuilder();

                TelephonyRewriteDomain rewriteDomain = newConfigBuilder.getObjects().telephonyRewriteDomains().get(
                        rewriteTableIncomingName).orElse(null);
                if (rewriteDomain == null) {
                    final String reason = "There are no incoming dial string rewrite rules for the requested node.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), "run",
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                TelRewriteList.Builder rewrites = rewriteDomain.getConfig().getRewriteTable().getRewrites()
                        .newBuilder();
                if (index.isPresent()) {
                    // Valid indices run from 0 to size - 1. For example, with 3 rewrites, index 3
                    // is rejected here.
                    if (PbIndices.isIndexOutOfBounds(index.get(), rewrites.size())) {
                        final String reason = String.format("Index is out of range (0 <= index(%d) < %d).",
                                index.get(), rewrites.size());
                        RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), "run",
                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // intValue() selects remove(int) by position rather than an overload taking an
                    // object.
                    rewrites.remove(index.get().intValue());
                } else {
                    PbAsserts.assertPresent(displayName, "displayName");
                    // -1 means no match yet. Comments are compared exactly, so a display name must
                    // match exactly one rewrite. A second match aborts without changing anything.
                    int idx = -1;
                    for (int i = 0; i < rewrites.size(); ++i) {
                        TelRewrite rewrite = rewrites.get(i);
                        if (rewrite.getComment().isPresent() && rewrite.getComment().get().equals(displayName.get())) {
                            if (idx != -1) {
                                final String reason = String.format(
                                        "Multiple entries found for the specified display name \"%s\".",
                                        displayName.get());
                                RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(),
                                        "run", trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            }
                            idx = i;
                        }
                    }
                    if (idx == -1) {
                        final String reason = String.format("Entry with display name \"%s\" could not be found.",
                                displayName.get());
                        RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), "run",
                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    rewrites.remove(idx);
                }

                // The new table is built from the edited rewrites alone; any other settings on the
                // old table are not carried over.
                TelRewriteTable rewriteTable = TelRewriteTable.Builder.newInstance().setRewrites(rewrites.build())
                        .build();
                TelephonyRewriteDomainOptions rewriteDomainConfig = rewriteDomain.getConfig().newBuilder()
                        .setRewriteTable(rewriteTable).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(rewriteDomainConfig).build();

                ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();
                // replace() swaps in the rebuilt domain. Its name is unchanged, so it takes the
                // place of the existing entry.
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);
                ConfigStatusConfiguration newConfig = newConfigBuilder.setObjects(
                        objectsBuilder.build()).build();

                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();

                // Overwrite.nothing() together with the revision read earlier makes the write
                // apply only to the configuration this request edited.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                        PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                ConfigStatusConfiguration configuration = setConfigData.getData();

                // Re-read from the configuration returned by setConfig, so the response lists the
                // rules as actually stored, not the locally built table.
                TelephonyRewriteDomain removedRewriteDomain = configuration.getObjects().telephonyRewriteDomains()
                        .get(rewriteDomain.getName()).orElse(null);
                if (removedRewriteDomain == null) {
                    final String reason = "Null-pointer to incoming dial string rewrite rules after removal.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // false leaves default entries out, so only the configured rewrites are returned.
                JsonArray response = TelRewriteManipulationListRest.toJsonList(removedRewriteDomain.getConfig()
                        .getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                        trsOperation, response);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend held since the first resumption; it may still be null if
                // the request failed before it was resolved.
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // Gives a pending acquire coroutine one more step on halt so that it can observe
                // the halt and release what it holds.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        @Deprecated
        private final class GetOutgoingManipulationsRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            /**
             * Read-only endpoint: needs only READ_ACCESS and takes no exclusive working-copy
             * access, unlike the remove request.
             */
            GetOutgoingManipulationsRequestCoroutine(WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/outgoingManipulations/get",
                        Imp.this.fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/outgoingManipulations/get";

                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            Imp.this.fixBackendsService,
                            Imp.this.isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation
                    );
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                PbOptional<AnynodeConfigSystemData> configData = intBackend.anynodeConfigWorkingCopyService()
                        .getConfig().getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();

                TelephonyStack requestedNode = Imp.this.getNode(fixConnection, objectTable.telephonyStacks(),
                        trsOperation);

                PbOptional<CapiClientNode> capiClientNode = PbOptional.empty();
                final PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objectTable);
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(
                            requestedNode, objectTable);
                }

                PbOptional<CsObjectRecordName> rewriteTableOutgoingName;
                if (sipNode.isPresent()) {
                    rewriteTableOutgoingName = sipNode.get().getConfig().getMap().getAddress()
                            .getOutgoingRewriteDomainName();
                } else  if (capiClientNode.isPresent()) {
                    rewriteTableOutgoingName = capiClientNode.get().getConfig().getMapAddress()
                            .getRewriteTableOutgoing();
                } else {
                    rewriteTableOutgoingName = PbOptional.empty();
                }

                // A node without an outgoing rewrite domain is not an error; it is answered with
                // the default, empty table instead.
                PbOptional<TelephonyRewriteDomain> rewriteDomain = objectTable.telephonyRewriteDomains()
                        .get(rewriteTableOutgoingName);

                TelRewriteTable rewriteTableOutgoing;
                if (rewriteDomain.isPresent()) {
                    rewriteTableOutgoing = rewriteDomain.get().getConfig().getRewriteTable();
                } else {
                    rewriteTableOutgoing = TelRewriteTable.getDefaultInstance();
                }

                // Defaults are left out unless "includeDefaults" is given as true.
                boolean includeDefaults = RestParameterUtils.getOptionalBool(fixConnection, "includeDefaults")
                        .orElse(false);

                JsonArray result = TelRewriteManipulationListRest.toJsonList(rewriteTableOutgoing, includeDefaults);
                // Traced as successful here because both branches below complete successfully.
                RestTraceUtils.completeOperationWithSuccess(Imp.this.isTrs, getClass(), trsMethod, trsOperation);

                // An empty list is answered as success without a body. The request then ends by
                // throwing instead of calling setResult.
                if (result.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                            trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation,
                        result);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        @Deprecated
        private final class SetOutgoingManipulationsRequestCoroutine extends RestRequestCoroutine
        {
            SetOutgoingManipulationsRequestCoroutine(final WebServerConnection connection)
            {
                super(connection, isTrs, "/api/nodes/outgoingManipulations/set", fixUserManagement,
                        PUT_PERMISSIONS, SET_OUTGOING_MANIPULATIONS_VERSION_MIN, SET_OUTGOING_MANIPULATIONS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted()
            {
                return extHalt;
            }

            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            @Override
            protected void processRequestImpl() throws PbException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/outgoingManipulations/set";

                // Steps are guarded by null or flag checks because processRequestImpl is
                // re-entered after each suspension; creating a sub-coroutine again would restart
                // it and lose its progress.
                if (intReceiveJsonArrayCoroutine == null)
                {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs,
                            trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                            PbDefaultable.getDefault(), intHalt);
                }
                if (!intReceiveJsonArrayCoroutine.process())
                {
                    // The receive coroutine has not finished yet; this method runs again later and
                    // resumes from the fields kept on the instance, so every later step checks its
                    // own field before doing work.
                    return;
                }
                // The received array is taken only once; on re-entry after a later suspension the
                // already stored value is kept.
                if (intReceivedJsonArray == null)
                {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                // Fetched only once per request; the reference kept in intBackend is released in
                // releaseRequestImpl, while the entry itself is released here right away in the
                // finally block even if getBackend throws.
                if (intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                            fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanup(backendEntry);
                    }
                }

                // The token identifies this connection's claim on the working copy and is reused
                // for both the exclusive-access request and the later setConfig call, so it must
                // be the same object in both.
                if (intToken == null)
                {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // The flag, not the coroutine field, records success, because the coroutine field
                // is reset to null once access has been granted.
                if (!intExclusiveAccessAcquired)
                {
                    if (intAcquireExclusiveAccessCoroutine == null)
                    {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend,
                                        intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process())
                    {
                        return;
                    }
                    // getResult is called for its effect of surfacing a failure of the
                    // acquisition; the value itself is not used.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    // Cleared so cleanupSubCoroutinesOnHalt does not drive a coroutine that has
                    // already completed.
                    intAcquireExclusiveAccessCoroutine = null;
                }

                intExclusiveAccessAcquired = true;

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
                        .anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // Without a configuration there is nothing to edit; the response is completed here
                // and the exception stops further processing of this request.
                if (!configData.isPresent())
                {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();

                // getNode resolves the node named in the request; it is assumed to complete the
                // request itself when the node cannot be resolved.
                final TelephonyStack requestedNode = getNode(fixConnection, objectTable.telephonyStacks(), trsOperation);

                // A node is treated as either a SIP node or a CAPI client node; the CAPI lookup
                // happens only when no SIP node was found, so at most one of the two is present.
                PbOptional<CapiClientNode> capiClientNode = PbOptional.empty();
                final PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objectTable);
                if (!sipNode.isPresent())
                {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objectTable);
                }

                // Empty when the node has no outgoing rewrite domain yet, and also when the node
                // is neither SIP nor CAPI.
                final PbOptional<CsObjectRecordName> rewriteTableOutgoingName;
                if (sipNode.isPresent())
                {
                    rewriteTableOutgoingName = sipNode.get().getConfig().getMap().getAddress()
                            .getOutgoingRewriteDomainName();
                }
                else if (capiClientNode.isPresent())
                {
                    rewriteTableOutgoingName = capiClientNode.get().getConfig().getMapAddress()
                            .getRewriteTableOutgoing();
                }
                else
                {
                    rewriteTableOutgoingName = PbOptional.empty();
                }

                final ConfigStatusConfiguration.Builder newConfigBuilder = configData.get().getData().newBuilder();
                final ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();

                // A missing domain occurs both when the node has no name set and when the name
                // points at a domain absent from the object table; both cases get a fresh domain.
                TelephonyRewriteDomain rewriteDomain = objectsBuilder.telephonyRewriteDomains()
                        .get(rewriteTableOutgoingName).orElse(null);
                if (rewriteDomain == null)
                {
                    // The new domain gets a fresh UUID name and is hidden, and the node is changed
                    // to refer to it; this edit and the domain itself are written to the same
                    // objectsBuilder, so both land in one setConfig call.
                    rewriteDomain = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setVisible(false).build();

                    if (sipNode.isPresent())
                    {
                        final TelephonyViaSipOptions.Builder config = sipNode.get().getConfig().newBuilder();
                        final TelephonyViaSipMap.Builder map = config.getMap().newBuilder();
                        final TelephonyViaSipMapAddress.Builder address = map.getAddress().newBuilder();

                        address.setOutgoingRewriteDomainName(rewriteDomain.getName());

                        map.setAddress(address.build());
                        config.setMap(map.build());

                        // Replaces the SIP stack with a copy whose map address now names the new
                        // rewrite domain; the nested builders must be rebuilt from the innermost
                        // outwards for the change to reach the stack.
                        objectsBuilder.telephonyViaSipStacks().replace(
                                sipNode.get().newBuilder().setConfig(config.build()).build());
                    }
                    else if (capiClientNode.isPresent())
                    {
                        final CapiClientNodeOptions.Builder config = capiClientNode.get().getConfig().newBuilder();
                        final CapiClientNodeMapAddress.Builder mapAddress = config.getMapAddress().newBuilder();

                        mapAddress.setRewriteTableOutgoing(rewriteDomain.getName());

                        config.setMapAddress(mapAddress.build());

                        // Replaces the CAPI client node with a copy whose map address names the
                        // new rewrite domain.
                        objectsBuilder.capiClientNodes().replace(
                                capiClientNode.get().newBuilder().setConfig(config.build()).build());
                    }
                    else
                    {
                        // Reached only when the node is neither SIP nor CAPI, because then the
                        // name is empty and no domain can be found.
                        throw new PbUnreachableCodeError();
                    }
                }

                // In this set operation the received list fully replaces the existing rewrite
                // table of the domain.
                final TelRewriteTable manipulations = TelRewriteManipulationListRest
                        .fromJson(intReceivedJsonArray);

                TelephonyRewriteDomainOptions config = rewriteDomain.getConfig().newBuilder()
                        .setRewriteTable(manipulations).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(config).build();
                // replace also inserts the domain when it was freshly created above, since the
                // result is later looked up by this name.
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

                final ConfigStatusConfiguration newConfig = newConfigBuilder.setObjects(objectsBuilder.build())
                        .build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                // The revision read together with the configuration is passed back so the write is
                // tied to the state this edit was based on, and Overwrite.nothing() requests that
                // nothing beyond the supplied configuration be forced.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                final ConfigStatusConfiguration configuration = setConfigData.getData();

                // The response is built from the configuration returned by setConfig, not from the
                // locally built one, so the client sees the table as stored.
                final TelephonyRewriteDomain modifiedRewriteDomain = configuration.getObjects()
                        .telephonyRewriteDomains().get(rewriteDomain.getName()).orElse(null);
                if (modifiedRewriteDomain == null)
                {
                    final String reason = "The outgoing manipulations could not be found after the operation.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final JsonArray response = TelRewriteManipulationListRest
                        .toJsonList(modifiedRewriteDomain.getConfig().getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                // Releases the backend reference kept since the backend was first looked up;
                // nullable because the request may end before a backend was obtained.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                // On halt each sub-coroutine still in progress is driven once more so that it can
                // observe intHalt and release what it holds.
                if (intReceiveJsonArrayCoroutine != null)
                {
                    intReceiveJsonArrayCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null)
                {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        @Deprecated
        private final class AddOutgoingManipulationsRequestCoroutine extends RestRequestCoroutine
        {
            AddOutgoingManipulationsRequestCoroutine(final WebServerConnection connection)
            {
                super(connection, isTrs, "/api/nodes/outgoingManipulations/add", fixUserManagement,
                        POST_PERMISSIONS, ADD_OUTGOING_MANIPULATIONS_VERSION_MIN, ADD_OUTGOING_MANIPULATIONS_VERSION_MAX);
            }
            
            @Override
            protected boolean checkHalted()
            {
                return extHalt;
            }

            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;
            
            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            @Override
            protected void processRequestImpl() throws PbException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/outgoingManipulations/add";

                if (intReceiveJsonArrayCoroutine == null)
                {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs,
                            trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                            PbDefaultable.getDefault(), intHalt);
                }
                if (!intReceiveJsonArrayCoroutine.process())
                {
                    return;
                }
                if (intReceivedJsonArray == null)
                {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                if (intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                            fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanup(backendEntry);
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
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend,
                                        intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process())
                    {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }

                intExclusiveAccessAcquired = true;

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
                        .anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent())
                {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
                        trsOperation);

                PbOptional<CapiClientNode> capiClientNode = PbOptional.empty();
                PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent())
                {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objects);
                }

                final PbOptional<CsObjectRecordName> rewriteTableOutgoingName;
                if (sipNode.isPresent())
                {
                    rewriteTableOutgoingName = sipNode.get().getConfig().getMap().getAddress()
                            .getOutgoingRewriteDomainName();
                }
                else if (capiClientNode.isPresent())
                {
                    rewriteTableOutgoingName = capiClientNode.get().getConfig().getMapAddress()
                            .getRewriteTableOutgoing();
                }
                else
                {
                    rewriteTableOutgoingName = PbOptional.empty();
                }

                final ConfigStatusConfiguration.Builder newConfigBuilder = configData.get().getData().newBuilder();
                final ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();

                TelephonyRewriteDomain rewriteDomain = objectsBuilder.telephonyRewriteDomains()
                        .get(rewriteTableOutgoingName).orElse(null);
                if (rewriteDomain == null)
                {
                    rewriteDomain = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setVisible(false).build();

                    if (sipNode.isPresent())
                    {
                        final TelephonyViaSipOptions.Builder config = sipNode.get().getConfig().newBuilder();
                        final TelephonyViaSipMap.Builder map = config.getMap().newBuilder();
                        final TelephonyViaSipMapAddress.Builder address = map.getAddress().newBuilder();

                        address.setOutgoingRewriteDomainName(rewriteDomain.getName());

                        map.setAddress(address.build());
                        config.setMap(map.build());

                        objectsBuilder.telephonyViaSipStacks().replace(
                                sipNode.get().newBuilder().setConfig(config.build()).build());
                    }
                    else if (capiClientNode.isPresent())
                    {
                        CapiClientNodeOptions.Builder config = capiClientNode.get().getConfig().newBuilder();
                        CapiClientNodeMapAddress.Builder mapAddress = config.getMapAddress().newBuilder();

                        mapAddress.setRewriteTableOutgoing(rewriteDomain.getName());

                        config.setMapAddress(mapAddress.build());

                        objectsBuilder.capiClientNodes().replace(
                                capiClientNode.get().newBuilder().setConfig(config.build()).build());
                    }
                    else
                    {
                        throw new PbUnreachableCodeError();
                    }
                }

                // Unlike the set operation, the received manipulations are appended after the
                // existing rewrites; a fresh domain starts with an empty list, so there the result
                // holds only the new entries.
                final TelRewriteTable manipulations = TelRewriteManipulationListRest
                        .fromJson(intReceivedJsonArray);
                
                // The rewrite list sits inside the table, which sits inside the domain options;
                // each level is rebuilt and set back on its parent.
                final TelRewriteTable.Builder rewriteTable = rewriteDomain.getConfig().getRewriteTable().newBuilder();
                final TelRewriteList.Builder rewrites = rewriteTable.getRewrites().newBuilder();
                rewrites.addAll(manipulations.getRewrites());
                rewriteTable.setRewrites(rewrites.build());
                
                TelephonyRewriteDomainOptions config = rewriteDomain.getConfig().newBuilder()
                        .setRewriteTable(rewriteTable.build()).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(config).build();
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);
                
                final ConfigStatusConfiguration newConfig = newConfigBuilder.setObjects(objectsBuilder.build())
                        .build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                // Written with the revision read earlier, as in the set operation, so the appended
                // list is based on the state read above.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                final ConfigStatusConfiguration configuration = setConfigData.getData();
                
                // Looked up in the stored result so the response lists every rewrite of the
                // domain, old and new.
                final TelephonyRewriteDomain addedRewriteDomain = configuration.getObjects()
                        .telephonyRewriteDomains().get(rewriteDomain.getName()).orElse(null);
                if (addedRewriteDomain == null)
                {
                    final String reason = "The outgoing manipulations could not be found after the operation.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final JsonArray response = TelRewriteManipulationListRest
                        .toJsonList(addedRewriteDomain.getConfig().getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                // Releases the backend reference kept for the whole request; null when the request
                // ended before the lookup.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                // Drives any unfinished sub-coroutine once more on halt so it can wind down,
                // before the base class cleans up.
                if (intReceiveJsonArrayCoroutine != null)
                {
                    intReceiveJsonArrayCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null)
                {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        @Deprecated
        private final class RemoveOutgoingManipulationRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;

            private boolean intExclusiveAccessAcquired;

            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            /*creator*/ RemoveOutgoingManipulationRequestCoroutine(WebServerConnection connection) {
                super(connection, NodeWebService.Imp.this.isTrs, "/api/nodes/outgoingManipulations/remove",
                        fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                // Both coroutines stop when the owning service is halted.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/nodes/outgoingManipulations/remove";

                if (intBackend == null) {
                    // The backend entry is only needed to obtain the backend; its reference is
                    // released right away, and the backend itself is released in
                    // releaseRequestImpl.
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                            isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // The exclusive-access step can span several calls: process() returning false
                // means the sub-coroutine is still pending, so this method returns and is
                // re-entered later. The backend and token fields above are cached so a re-entry
                // does not fetch them again.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs, trsMethod, NodeWebService.Imp.this.isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }

                    // Check that coroutine successfully acquired exclusive access
                    intAcquireExclusiveAccessCoroutine.getResult();

                    // Cleared once it has finished so that cleanupSubCoroutinesOnHalt does not run
                    // it again after a halt.
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set after the block so that every later re-entry skips acquisition entirely.
                intExclusiveAccessAcquired = true;

                // Get the latest configuration
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();

                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
                            trsMethod, trsOperation, reason);
                    // Throwing after the response has been completed ends processing; the request
                    // counts as answered.
                    throw RestRequestCompletedException.newInstance(reason);
                }

                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Retrieve the node requested from configuration data
                TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                PbOptional<Integer> index = RestParameterUtils.getOptionalInt(fixConnection, "index");
                PbOptional<String> displayName = RestParameterUtils.getOptionalString(fixConnection,
                        "displayName");
                // At least one of the two selectors is required to identify the rule to remove.
                if (!index.isPresent() && !displayName.isPresent()) {
                    String reason = "Neither \"index\" nor \"displayName\" parameter was found.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
                            "run", trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                PbOptional<CapiClientNode> capiClientNode = PbOptional.empty();

                // A SIP node is checked first; only if none is found is the node treated as a CAPI
                // client node. If neither exists, the empty name leads to the "no outgoing rewrite
                // rules" error below.
                PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objects);
                }

                PbOptional<CsObjectRecordName> rewriteTableOutgoingName;
                if (sipNode.isPresent()) {
                    rewriteTableOutgoingName = sipNode.get().getConfig().getMap().getAddress().getOutgoingRewriteDomainName();
                } else if (capiClientNode.isPresent()) {
                    rewriteTableOutgoingName = capiClientNode.get().getConfig().getMapAddress().getRewriteTableOutgoing();
                } else {
                    rewriteTableOutgoingName = PbOptional.empty();
                }

                // The edit is made on a builder of the fetched configuration; the rewrite list,
                // table, options and domain are rebuilt bottom-up and the domain is replaced by
                // name.
                ConfigStatusConfiguration.Builder newConfigBuilder = configData.get().getData().newBuilder();

                TelephonyRewriteDomain rewriteDomain = newConfigBuilder.getObjects().telephonyRewriteDomains().get(
                        rewriteTableOutgoingName).orElse(null);
                if (rewriteDomain == null) {
                    throw PbException.newInstance(
                            "There are no outgoing dial string rewrite rules for the requested node.");
                }

                TelRewriteList.Builder rewrites = rewriteDomain.getConfig().getRewriteTable().getRewrites().newBuilder();
                // index takes precedence: when both parameters are given, displayName is ignored.
                if (index.isPresent()) {
                    // Valid positions are 0 to size-1; for example, with 3 rules, index 3 is
                    // rejected.
                    if (PbIndices.isIndexOutOfBounds(index.get(), rewrites.size())) {
                        // IndexOutOfBound
                        throw PbException.newInstance(String.format(
                                "Index is out of range (0 <= index(%d) < %d).", index.get(), rewrites.size()));
                    }

                    // The cast selects remove by position rather than remove by object, because
                    // index is a boxed Integer.
                    rewrites.remove((int) index.get());
                } else {
                    PbAsserts.assertPresent(displayName, "displayName");
                    int idx = -1;
                    // The whole list is scanned even after a match, so that a display name used by
                    // two rules is rejected instead of silently removing the first one.
                    for (int i = 0; i < rewrites.size(); ++i) {
                        TelRewrite rewrite = rewrites.get(i);
                        // Rules without a comment never match a display name.
                        if (rewrite.getComment().isPresent() && rewrite.getComment().get().equals(displayName.get())) {
                            if (idx != -1) {
                                // There are multiple entries for the given display name
                                throw PbException.newInstance(String.format(
                                        "Multiple entries found for the specified display name \"%s\".", displayName.get()));
                            } else {
                                idx = i;
                            }
                        }
                    }

                    if (idx == -1) {
                        // Nothing was found for the given display name
                        throw PbException.newInstance(String.format(
                                "Entry with display name \"%s\" could not be found.", displayName.get()));
                    }

                    rewrites.remove(idx);
                }

                TelRewriteTable rewriteTable = TelRewriteTable.Builder.newInstance()
                        .setRewrites(rewrites.build())
                        .build();

                TelephonyRewriteDomainOptions rewriteDomainConfig = rewriteDomain.getConfig().newBuilder()
                        .setRewriteTable(rewriteTable)
                        .build();

                rewriteDomain = rewriteDomain.newBuilder()
                        .setConfig(rewriteDomainConfig)
                        .build();

                ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

                ConfigStatusConfiguration newConfig = newConfigBuilder
                        .setObjects(objectsBuilder.build())
                        .build();

                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();

                // The revision read together with the configuration is passed back, so the write
                // is tied to the state the edit was based on.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(),
                                PbOptional.of(revision));

                ConfigStatusConfiguration configuration = setConfigData.getData();

                // The response is built from the configuration returned by setConfig, not from the
                // locally built one, so it reflects what was actually stored.
                TelephonyRewriteDomain removedRewriteDomain = configuration.getObjects()
                        .telephonyRewriteDomains().get(rewriteDomain.getName()).orElse(null);
                if (removedRewriteDomain == null) {
                    String reason = "Null-pointer to outgoing dial string rewrite rules after removal.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The response lists the remaining rules of the domain after removal.
                JsonArray response = TelRewriteManipulationListRest.toJsonList(removedRewriteDomain.getConfig().getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // intBackend stays null if the request ended before the backend was obtained.
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // A sub-coroutine still present here has not finished; processing it once more
                // lets it release the exclusive access it may already hold.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    // Make sure that the exclusive access is released again
                    intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        private final class GetNetworkPeerWhitelistRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            /*creator*/ GetNetworkPeerWhitelistRequestCoroutine(WebServerConnection connection) {
                super(connection, NodeWebService.Imp.this.isTrs, "/api/nodes/networkPeerWhitelist/get",
                        fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/nodes/networkPeerWhitelist/get";

                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                            fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // Get the latest configuration
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();

                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Retrieve the node requested from configuration data
                TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                PbOptional<NetworkPeerWhitelist> networkPeerWhitelist =
                        NodeUtils.getSipTransportNetworkPeerWhitelist(requestedNode, objects);
                // A node without a SIP transport whitelist is not an error: it completes with
                // success and no body.
                if (!networkPeerWhitelist.isPresent()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }

                JsonArray result = InFilterEntryListRest.toJsonList(networkPeerWhitelist.get().getConfig().getEntries());
                // An empty whitelist is answered the same way as a missing one, with no body
                // instead of an empty array.
                if (result.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }
        }

		private final class SetNetworkPeerWhitelistRequestCoroutine extends de.galberex.anfe.rest.RestRequestCoroutine {
			private de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
			private JsonArray intReceivedJsonArray = null;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			SetNetworkPeerWhitelistRequestCoroutine(WebServerConnection connection) {
				super(connection,
						Imp.this.isTrs, "/api/nodes/networkPeerWhitelist/set",
						Imp.this.fixUserManagement, Imp.PUT_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return Imp.this.extHalt;
			}

			/**
			 * Replaces the entries of the node's network peer whitelist with the received ones and
			 * responds with the resulting entries. Returns early while a sub-coroutine is still waiting.
			 */
			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/networkPeerWhitelist/set";
				// This method is re-entered until it finishes. Each step keeps its progress in a
				// field and is skipped once that field is set, so a resumed call picks up at the
				// first unfinished step.
				if (intReceiveJsonArrayCoroutine == null) {
					intReceiveJsonArrayCoroutine = de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(Imp.this.isTrs, trsOperation,
							Imp.this.isTask.asSignalable(), Imp.this.isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(),
							intHalt);
				}
				// The coroutine is not done yet, so return now. Processing resumes here on the
				// next call.
				if (!intReceiveJsonArrayCoroutine.process()) return;
				if (intReceivedJsonArray == null) {
					intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
				}
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = de.galberex.anfe.rest.RestParameterUtils.getBackendEntry(
							fixConnection, fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						// The backend is read from the entry, then the entry's reference is
						// released at once. The backend itself stays held in intBackend until
						// releaseRequestImpl.
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) intToken = de.galberex.anfe.rest.RestRequestUtils.getAnynodeConfigToken(
						Imp.this.isTrs, fixConnection);
				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine =
								de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
										Imp.this.isTrs, trsMethod,
										Imp.this.isTask.asSignalable(), fixConnection,
										intBackend, intToken, intHalt);
					}
					// Exclusive access to the working copy is still pending, so return and retry
					// on the next call. Nothing below may run without it.
					if (!intAcquireExclusiveAccessCoroutine.process()) return;
					intAcquireExclusiveAccessCoroutine.getResult();
					// Cleared once finished so cleanupSubCoroutinesOnHalt does not process a
					// completed coroutine again.
					intAcquireExclusiveAccessCoroutine = null;
				}
				// Set only after acquisition succeeded, so later re-entries do not start a second
				// acquisition.
				intExclusiveAccessAcquired = true;
				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService().getConfig();
				final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					// The error response is already sent. The exception only stops further
					// processing of this request.
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				final TelephonyStack requestedNode = Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				final PbOptional<SipStack> referencedSipStack = NodeUtils.getSipTransport(requestedNode, objects);
				if (!referencedSipStack.isPresent()) {
					// No response is sent here. The exception is left to the caller to handle.
					throw PbException.newInstance("Invalid node for this request.");
				}
				final PbOptional<CsObjectRecordName> inFilterName = referencedSipStack.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName();
				final PbOptional<NetworkPeerWhitelist> lookupInFilter = objects.networkPeerWhitelists().get(inFilterName);
				// A name that is set but does not resolve is a server error. A missing name is not
				// an error: a new whitelist is created below.
				if (inFilterName.isPresent() && !lookupInFilter.isPresent()) {
					final String reason = "Could not find node's network peer whitelist even though it should be there.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// orElse evaluates its argument in every case, so a UUID-named instance is built
				// even when an existing whitelist is found. It is only used when none exists.
				final NetworkPeerWhitelist.Builder inFilterBuilder = lookupInFilter.orElse(
						NetworkPeerWhitelist.newInstance(
								CsObjectRecordName.newUuidInstance()))
						.newBuilder();
				final ConfigStatusConfiguration.Builder newConfigBuilder = configData.get().getData().newBuilder();
				final ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();
				// A newly created whitelist is given the SIP stack's comment. The stack is
				// rewritten to reference it by name, so both changes are stored together.
				if (!lookupInFilter.isPresent()) {
					inFilterBuilder.setComment(referencedSipStack.get().getComment());
					final SipStack newSipStack = referencedSipStack.get().newBuilder()
							.setConfig(referencedSipStack.get().getConfig().newBuilder()
									.setTransportOptions(referencedSipStack.get().getConfig().getTransportOptions().newBuilder()
											.setNetworkPeerWhitelistName(inFilterBuilder.getName())
											.build())
									.build())
							.build();
					newSipStack.replaceIn(objectsBuilder);
				}
				// Replaces all entries with the received list; existing entries are dropped. An
				// empty array leaves the whitelist with no entries.
				final InFilterEntryList networkPeerWhitelist = InFilterEntryListRest.fromJson(intReceivedJsonArray);
				final NetworkPeerWhitelist newInFilter = inFilterBuilder
						.setConfig(inFilterBuilder.getConfig().newBuilder()
								.setEntries(networkPeerWhitelist)
								.build()
						)
						.build();
				objectsBuilder.replace(newInFilter);
				final ConfigStatusConfiguration newConfig = newConfigBuilder.setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// The revision read above goes back with the write, tying this update to the
				// configuration that was read. Overwrite.nothing() is passed so no overwrite is
				// requested.
				final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
						intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
				final ConfigStatusConfiguration config = setConfigData.getData();
				// The response comes from the configuration as stored, not from the locally built
				// object. A stored whitelist missing under its name is reported as a server error.
				final PbOptional<NetworkPeerWhitelist> modifiedInFilter = config.getObjects().networkPeerWhitelists().get(newInFilter.getName());
				if (!modifiedInFilter.isPresent()) {
					final String reason = "Could not find updated network peer whitelist.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final JsonArray result = InFilterEntryListRest.toJsonList(modifiedInFilter.get().getConfig().getEntries());
				de.galberex.anfe.rest.RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation,
						result);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend held since the first step. cleanupNullable covers requests
				// that ended before a backend was obtained.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// On halt, unfinished sub-coroutines are processed once more so they can observe
				// intHalt and wind down before the base cleanup runs.
				if (intReceiveJsonArrayCoroutine != null) intReceiveJsonArrayCoroutine.process();
				if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		private final class AddNetworkPeerWhitelistRequestCoroutine extends de.galberex.anfe.rest.RestRequestCoroutine {
			private de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
			private JsonArray intReceivedJsonArray;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			AddNetworkPeerWhitelistRequestCoroutine(WebServerConnection connection) {
				super(connection,
						Imp.this.isTrs, "/api/nodes/networkPeerWhitelist/add",
						Imp.this.fixUserManagement, Imp.POST_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return Imp.this.extHalt;
			}

			/**
			 * Adds the received entries to the node's network peer whitelist and responds with the
			 * resulting entries. Returns early while a sub-coroutine is still waiting.
			 */
			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/networkPeerWhitelist/add";
				if (intReceiveJsonArrayCoroutine == null) {
					intReceiveJsonArrayCoroutine = de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(Imp.this.isTrs, trsOperation,
							Imp.this.isTask.asSignalable(), Imp.this.isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(),
							intHalt);
				}
				// The coroutine is not done yet, so return now. Processing resumes here on the
				// next call.
				if (!intReceiveJsonArrayCoroutine.process()) return;
				if (intReceivedJsonArray == null) {
					intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
				}
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = de.galberex.anfe.rest.RestParameterUtils.getBackendEntry(
							fixConnection, fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						// Releases the entry's reference right away. The backend stays held in
						// intBackend until releaseRequestImpl.
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) intToken = de.galberex.anfe.rest.RestRequestUtils.getAnynodeConfigToken(
						Imp.this.isTrs, fixConnection);
				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine =
								de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
										Imp.this.isTrs, trsMethod,
										Imp.this.isTask.asSignalable(), fixConnection,
										intBackend, intToken, intHalt);
					}
					// Exclusive access is still pending, so return and retry on the next call.
					if (!intAcquireExclusiveAccessCoroutine.process()) return;
					intAcquireExclusiveAccessCoroutine.getResult();
					// Cleared once finished so cleanupSubCoroutinesOnHalt does not process a
					// completed coroutine again.
					intAcquireExclusiveAccessCoroutine = null;
				}
				// Set only after acquisition, so re-entries skip it.
				intExclusiveAccessAcquired = true;
				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService().getConfig();
				final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				final TelephonyStack requestedNode = Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				final PbOptional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
				if (!sipStack.isPresent()) {
					throw PbException.newInstance("Invalid node for this request.");
				}
				final PbOptional<CsObjectRecordName> inFilterName = sipStack.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName();
				final PbOptional<NetworkPeerWhitelist> inFilter = objects.networkPeerWhitelists().get(inFilterName);
				// A name that is set but does not resolve is a server error. A missing name leads
				// to creating a new whitelist below.
				if (inFilterName.isPresent() && !inFilter.isPresent()) {
					final String reason = "Could not find node's network peer whitelist even though it should be there.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// orElse builds the UUID-named instance eagerly. It is used only when the stack
				// has no whitelist yet.
				final NetworkPeerWhitelist.Builder inFilterBuilder = inFilter.orElse(
						NetworkPeerWhitelist.newInstance(
								CsObjectRecordName.newUuidInstance()))
						.newBuilder();
				final ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData().getObjects().newBuilder();
				// A new whitelist takes the SIP stack's comment, and the stack is rewritten to
				// reference it by name in the same update.
				if (!inFilter.isPresent()) {
					inFilterBuilder.setComment(sipStack.get().getComment());
					final SipStack newSipStack = sipStack.get().newBuilder()
							.setConfig(sipStack.get().getConfig().newBuilder()
									.setTransportOptions(sipStack.get().getConfig().getTransportOptions().newBuilder()
											.setNetworkPeerWhitelistName(inFilterBuilder.getName())
											.build())
									.build())
							.build();
					newSipStack.replaceIn(objectsBuilder);
				}
				// Unlike set, the received entries are combined with the existing ones. For a new
				// whitelist the existing list is that of a fresh instance.
				final InFilterEntryList networkPeerWhitelist = InFilterEntryListRest.copyWithJson(
						inFilterBuilder.getConfig().getEntries(), intReceivedJsonArray);
				final NetworkPeerWhitelist newInFilter = inFilterBuilder
						.setConfig(inFilterBuilder.getConfig().newBuilder()
								.setEntries(networkPeerWhitelist)
								.build()
						)
						.build();
				newInFilter.replaceIn(objectsBuilder);
				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
						.setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// Writes with the revision that was read and with Overwrite.nothing().
				final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
						intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
				final ConfigStatusConfiguration config = setConfigData.getData();
				// The response reflects the stored configuration, looked up by the whitelist's
				// name.
				final PbOptional<NetworkPeerWhitelist> addedInFilter = config.getObjects().networkPeerWhitelists().get(newInFilter.getName());
				if (!addedInFilter.isPresent()) {
					final String reason = "Could not find updated network peer whitelist.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final JsonArray result = InFilterEntryListRest.toJsonList(addedInFilter.get().getConfig().getEntries());
				de.galberex.anfe.rest.RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation,
						result);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend held since the first step, if one was obtained.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// On halt, pending sub-coroutines are processed once more so they can react to
				// intHalt before the base cleanup.
				if (intReceiveJsonArrayCoroutine != null) intReceiveJsonArrayCoroutine.process();
				if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}

    private final class RemoveNetworkPeerWhitelistRequestCoroutine extends
        RestRequestCoroutine {

      private int intRemoveIndex;
      private PbOptional<String> intRemoveHostname = PbOptional.empty();
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

      RemoveNetworkPeerWhitelistRequestCoroutine(WebServerConnection connection) {
        super(connection, Imp.this.isTrs,
            "/api/nodes/networkPeerWhitelist/remove", Imp.this.fixUserManagement,
            DELETE_PERMISSIONS, 0, 0);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/networkPeerWhitelist/remove";

        intRemoveHostname = RestParameterUtils.getOptionalString(fixConnection, "hostname");
        intRemoveIndex = RestParameterUtils.getOptionalInt(fixConnection, "index").orElse(-1);
        // Index and hostname are both optional, but at least one is required; an index of 0 or
        // above takes precedence over the hostname, and a missing index is read as -1.
        if ((intRemoveIndex < 0) && (!intRemoveHostname.isPresent())) {
          // Argument mismatch: Neither index nor hostname is given
          String reason = "No filter argument given. Requires either index or hostname.";
          RestResponseUtils.completeWithBadParameter(fixConnection, isTrs,
              this.getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        if (intBackend == null) {
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
              fixBackendsService, isTrs, this.getClass(),
              trsMethod, trsOperation);
          // The backend is kept in a field and released in releaseRequestImpl, while the entry it
          // came from is released right away, even if getBackend throws.
          try {
            intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null) {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        // This method can run several times for one request: it returns early while a
        // sub-coroutine is not done and is entered again later, so every step up to here caches
        // its result in a field and is skipped on re-entry.
        if (!intExclusiveAccessAcquired) {
          if (intAcquireExclusiveAccessCoroutine == null) {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                    trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
          }
          // A false result means exclusive access is still pending; returning here lets the caller
          // resume this method later, with the backend and token already cached.
          if (!intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }
          // This call is made for its side effect only; its value is discarded, and any failure it
          // reports is raised here before the config is read.
          intAcquireExclusiveAccessCoroutine.getResult();
          // The coroutine is cleared once it is done, so the halt cleanup does not process a
          // finished coroutine again.
          intAcquireExclusiveAccessCoroutine = null;
        }
        // The flag is set only after the acquire coroutine has completed, so a re-entry after an
        // early return retries the acquisition instead of skipping it.
        intExclusiveAccessAcquired = true;

        Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
            .anynodeConfigWorkingCopyService().getConfig();
        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent()) {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
            trsOperation);
        PbOptional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
        if (!sipStack.isPresent()) {
          throw PbException.newInstance("Invalid node for this request.");
        }

        PbOptional<CsObjectRecordName> inFilterName = sipStack.get().getConfig()
            .getTransportOptions().getNetworkPeerWhitelistName();
        // The lookup runs before the presence check below, so it is also made with an empty name;
        // an empty result is fine when no whitelist is attached.
        PbOptional<NetworkPeerWhitelist> inFilter = objects.networkPeerWhitelists().get(inFilterName);
        // A name that points to no existing whitelist is an error, but a stack with no name at all
        // falls through and gets a new whitelist.
        if (inFilterName.isPresent()) {
          if (!inFilter.isPresent()) {
            throw PbException.newInstance("This node does not have a network peer whitelist.");
          }
        }

        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        // When no whitelist exists, a fresh one with a new UUID name is built; it is empty, so the
        // emptiness check below rejects the request, and the new stack link never reaches
        // setConfig.
        NetworkPeerWhitelist.Builder inFilterBuilder = inFilter
            .orElse(NetworkPeerWhitelist.newInstance(CsObjectRecordName.newUuidInstance()))
            .newBuilder();

        // If no in filter was attached to the SIP stack, we attach a newly generated in filter object.
        if (!inFilter.isPresent()) {
          inFilterBuilder.setComment(sipStack.get().getComment());

          SipStack newSipStack = sipStack.get().newBuilder()
              .setConfig(sipStack.get().getConfig().newBuilder()
                  .setTransportOptions(sipStack.get().getConfig()
                      .getTransportOptions().newBuilder()
                      .setNetworkPeerWhitelistName(inFilterBuilder.getName())
                      .build()).build()).build();
          newSipStack.replaceIn(objectsBuilder);
        }

        InFilterEntryList.Builder entriesBuilder = inFilterBuilder.getConfig().getEntries()
            .newBuilder();
        // An empty whitelist is rejected before removal, so an index or hostname is never looked
        // up in an empty list.
        if (entriesBuilder.isEmpty()) {
          throw PbException.newInstance("The requested whitelist is already empty.");
        }
        if (intRemoveIndex >= 0) {
          if (PbIndices.isIndexOutOfBounds(intRemoveIndex, entriesBuilder.size())) {
            throw PbException.newInstance(String.format(
                "Index is out of range (0 <= index(%d) < %d).", intRemoveIndex, entriesBuilder.size()));
          }
          entriesBuilder.remove(intRemoveIndex);
        } else {
          PbAsserts.assertPresent(intRemoveHostname, "intRemoveHostname");
          PbOptional<InFilterEntry> toBeRemoved = PbOptional.empty();
          // Matching compares the host's string form with the request text exactly; more than one
          // match is rejected rather than removing all or the first, so a removal by hostname
          // affects exactly one entry.
          for (InFilterEntry entry : entriesBuilder) {
            if (entry.getHost().toString().equals(intRemoveHostname.get())) {
              if (toBeRemoved.isPresent()) {
                throw PbException.newInstance("Multiple entries for hostname found. \"" + intRemoveHostname.get() + "\"");
              }
              toBeRemoved = PbOptional.of(entry);
            }
          }
          if (!toBeRemoved.isPresent()) {
            throw PbException.newInstance("Could not find entry by hostname: \"" + intRemoveHostname.get() + "\"");
          }
          entriesBuilder.remove(toBeRemoved.get());
        }

        inFilterBuilder.setConfig(inFilterBuilder.getConfig().newBuilder()
            .setEntries(entriesBuilder.build()).build());

        // The stack was replaced in objectsBuilder earlier when a whitelist was created, so both
        // objects are written together in the one setConfig below.
        objectsBuilder.replace(inFilterBuilder.build());

        ConfigStatusConfiguration newConfig =
            configDataAndRevision.getValue0().get().getData().newBuilder()
                .setObjects(objectsBuilder.build()).build();

        // These values have been fetched in the same scope before, no need to check them again.
        PbIdentifier systemIdentifier =
            configDataAndRevision.getValue0().get().getSystemIdentifier();
        Revision revision = configDataAndRevision.getValue1();

        // The revision read above is passed back, so the write is tied to the config version that
        // this change was computed from.
        AnynodeConfigSystemData setConfigData =
            intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                PbOptional.of(systemIdentifier), newConfig,
                Overwrite.nothing(), PbOptional.of(revision));

        ConfigStatusConfiguration config = setConfigData.getData();
        // Fetch the in filter for result processing.
        PbOptional<NetworkPeerWhitelist> removedInFilter = config.getObjects().networkPeerWhitelists()
            .get(inFilterBuilder.getName());

        if (!removedInFilter.isPresent()) {
          // in filter must be present, it has just been written.
          String reason = "Could not find updated network peer whitelist.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        JsonArray result = InFilterEntryListRest.toJsonList(removedInFilter.get().getConfig().
            getEntries());
        // An empty remaining list gives a success response with no body, not an empty JSON array.
        if (result.isEmpty()) {
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation);
        } else {
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
              result);
        }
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
          // If a halt comes during acquisition, the pending coroutine is processed once more
          // before the base cleanup runs.
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    private final class GetNetworkSecurityProfileNameRequestCoroutine extends RestRequestCoroutine {

      private Backend<?, ?> intBackend;

      GetNetworkSecurityProfileNameRequestCoroutine(WebServerConnection connection) {
        super(connection, Imp.this.isTrs, "/api/nodes/networkSecurityProfileName/get",
            Imp.this.fixUserManagement, Imp.GET_PERMISSIONS, 0, 0);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/networkSecurityProfileName/get";

        if (intBackend == null) {
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
              isTrs, this.getClass(), trsMethod, trsOperation);
          try {
            intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
            .anynodeConfigWorkingCopyService().getConfig();
        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent()) {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
            trsOperation);
        PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.
            getNetworkSecurityProfile(requestedNode, objects);
        // An empty result means the node has no network security profile; this is reported as an
        // unexpected error, not as a bad parameter.
        if (!networkSecurityProfile.isPresent()) {
          throw PbException.newInstance("Invalid node for this request.");
        }

        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
            networkSecurityProfile.get().getName().toString());
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(intBackend);
        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    private final class SetNetworkSecurityProfileNameRequestCoroutine extends RestRequestCoroutine {

      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;

      // Helper coroutines
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;
      private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;

      // Local Cache
      private CsObjectRecordName newNetworkControllerName;

      SetNetworkSecurityProfileNameRequestCoroutine(WebServerConnection connection) {
        super(connection, Imp.this.isTrs, "/api/nodes/networkSecurityProfileName/set",
            Imp.this.fixUserManagement, Imp.DELETE_PERMISSIONS, 0, 0);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/networkSecurityProfileName/set";

        // Receive the new profile name from the request body
        if (intReceiveBodyCoroutine == null) {
          intReceiveBodyCoroutine = RestRequestUtils.ReceiveBodyCoroutine.newInstance(isTrs,
              trsOperation, isTask.asSignalable(), isTask.asAlertable(),
              fixConnection, PbDefaultable.getDefault(),
              intHalt);
        }
        if (!intReceiveBodyCoroutine.process()) {
          return;
        }
        // The parsed name is cached so that re-entering this method after waiting for the backend
        // access does not read the body a second time.
        if (newNetworkControllerName == null) {
          String newNetworkControllerNameStr =
              intReceiveBodyCoroutine.getResult().readUtf8String();
          PbOptional<CsObjectRecordName> optNewNetworkControllerName =
              CsObjectRecordName.fromString(newNetworkControllerNameStr);
          // A body that does not parse as an object id gets a bad-parameter response; whether that
          // id names an existing profile is not checked here.
          if (!optNewNetworkControllerName.isPresent()) {
            String reason =
                newNetworkControllerNameStr + " is not a valid object id";
            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod,
                trsOperation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }
          newNetworkControllerName = optNewNetworkControllerName.get();
        }

        if (intBackend == null) {
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
              isTrs, this.getClass(), trsMethod, trsOperation);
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
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                    trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
          }
          if (!intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }
          intAcquireExclusiveAccessCoroutine.getResult();
          intAcquireExclusiveAccessCoroutine = null;
        }
        intExclusiveAccessAcquired = true;

        Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
            .anynodeConfigWorkingCopyService().getConfig();
        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent()) {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
            trsOperation);
        PbOptional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
        PbOptional<WebsocketStack> websocketStack = NodeUtils.getWebsocket(requestedNode, objects);

        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        // A SIP transport takes precedence: the websocket stack is changed only when the node has
        // no SIP transport.
        if (sipStack.isPresent()) {
          SipStack newSipStack = sipStack.get().newBuilder()
              .setConfig(sipStack.get().getConfig().newBuilder()
                  .setTransportOptions(sipStack.get().getConfig()
                      .getTransportOptions().newBuilder()
                      .setNetworkSecurityProfileName(newNetworkControllerName)
                      .build()).build()).build();
          newSipStack.replaceIn(objectsBuilder);
        } else if (websocketStack.isPresent()) {
          WebsocketStack newWebsocketStack = websocketStack.get().newBuilder()
              .setConfig(websocketStack.get().getConfig().newBuilder()
                  .setNetworkSecurityProfileName(newNetworkControllerName).build()).build();
          newWebsocketStack.replaceIn(objectsBuilder);
        } else {
          throw PbException.newInstance("Invalid node for this request.");
        }

        ConfigStatusConfiguration newConfig =
            configDataAndRevision.getValue0().get().getData().newBuilder()
                .setObjects(objectsBuilder.build()).build();

        // These values have been fetched in the same scope before, no need to check them again.
        PbIdentifier systemIdentifier =
            configDataAndRevision.getValue0().get().getSystemIdentifier();
        Revision revision = configDataAndRevision.getValue1();

        // The result of setConfig is not used; the request succeeds with no body once the write
        // returns.
        intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
            PbOptional.of(systemIdentifier), newConfig,
            Overwrite.nothing(), PbOptional.of(revision));
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation);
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
         * Removes a node and its object graph from the working copy while holding exclusive access
         * to it.
         */
        private final class RemoveRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            RemoveRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/remove", Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected final boolean checkHalted() {
                // Every request coroutine stops when the surrounding task is asked to halt.
                return Imp.this.extHalt;
            }

            @Override
            protected final void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/remove";

                // The backend is resolved once per request and kept across re-entries. It is
                // released in releaseRequestImpl.
                if(this.intBackend == null) {
                    final BackendEntry<?> backendEntry =
                            RestParameterUtils.getBackendEntry(this.fixConnection, Imp.this.fixBackendsService,
                                                               Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        // Only the entry is released here. The backend taken from it stays held in
                        // intBackend until releaseRequestImpl.
                        References.cleanup(backendEntry);
                    }
                }

                // The token comes from the connection. The same token is used for the exclusive
                // access and the later setConfig.
                if(this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs,
                                                                           this.fixConnection);
                }

                if(!this.intExclusiveAccessAcquired) {
                    if(this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(Imp.this.isTrs,
                                                                                                    trsMethod,
                                                                                                    Imp.this.isTask.asSignalable(),
                                                                                                    this.fixConnection,
                                                                                                    this.intBackend,
                                                                                                    this.intToken,
                                                                                                    this.intHalt
                                                          );
                    }
                    // process() returns false while exclusive access is still pending. The method
                    // then returns and is entered again later. The fields above keep the backend,
                    // token and sub-coroutine, so a resumed call skips steps already done instead
                    // of repeating them.
                    if(!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    } else {
                        this.intAcquireExclusiveAccessCoroutine.getResult();
                        this.intAcquireExclusiveAccessCoroutine = null;
                    }
                }
                // Set only after the acquire coroutine has finished, so a later resume skips
                // straight to reading the configuration.
                this.intExclusiveAccessAcquired = true;


                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                // An empty configuration is answered with a server error. The thrown exception
                // then only signals that the response has already been sent.
                if(!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Nodes are the telephony stacks of the object table.
                final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();

                // getNode resolves the requested node from the connection's parameters against the
                // telephony stacks.
                final TelephonyStack requestedNode = Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);

                // "force" is optional and counts as false when absent.
                final boolean requestedForce = RestParameterUtils.getOptionalBool(this.fixConnection, "force").orElse(false);

                if(!requestedForce) {
                    // Without "force", removal goes ahead only if every record in the node's clone
                    // graph has exactly the same comment as the node. One differing comment aborts
                    // the request with an exception and changes nothing. "force=true" skips this
                    // check entirely.
                    boolean singleReference = true;
                    // The two empty name sets mean no names are excluded from the graph walk.
                    final ConfigStatusObjectTable cloneGraph = objects.getCloneGraph(requestedNode.getName(),
                                                                                     CsObjectRecordNameSet.getEmptyInstance(),
                                                                                     CsObjectRecordNameSet.getEmptyInstance());
                    for(ConfigStatusObjectRecord<?, ?> record : cloneGraph) {
                        if(!record.getComment().equals(requestedNode.getComment())) {
                            singleReference = false;
                            break;
                        }
                    }
                    if(!singleReference) {
                        throw PbException.newInstance("Did not remove node due to possible reference complications.");
                    }
                }

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // Removes the node together with its graph. The objects table above stays
                // unchanged, because all edits go through the builder.
                objectsBuilder.removeGraph(requestedNode.getName());

                final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // The revision read above is passed along with the new configuration, so the write
                // is tied to the state it was derived from. Overwrite.nothing() is passed as well.
                final AnynodeConfigSystemData setConfigData =
                        this.intBackend.anynodeConfigWorkingCopyService().setConfig(this.intToken, PbOptional.of(systemIdentifier),
                                                                                    newConfig, Overwrite.nothing(), PbOptional.of(revision));

                // Checks the stored result instead of trusting the write. If a stack with the
                // node's name is still present, the request is answered with a server error.
                final PbOptional<TelephonyStack> removedNode = setConfigData.getData().getObjects().telephonyStacks().get(requestedNode.getName());
                if(removedNode.isPresent()) {
                    final String reason = "Node was not removed.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation,
                                                      "Node was removed.");

                this.setResult();
            }

            @Override
            protected final boolean releaseRequestImpl() {
                // cleanupNullable is used because the request may end before the backend was ever
                // resolved.
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected final void cleanupSubCoroutinesOnHalt() {
                if(this.intAcquireExclusiveAccessCoroutine != null) {
                    // On halt, a pending acquire coroutine is driven once more so it can see the
                    // halt and wind down before the base cleanup runs.
                    this.intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Returns the port of the SIP transport referenced by the requested node. This only reads
         * the configuration, so no token or exclusive access is needed.
         */
        private final class GetPortRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            GetPortRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/port/get", Imp.this.fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected final boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected final void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/port/get";

                if(this.intBackend == null) {
                    final BackendEntry<?> backendEntry =
                            RestParameterUtils.getBackendEntry(this.fixConnection, Imp.this.fixBackendsService,
                                                               Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if(!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyStack requestedNode = Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);

                // A node's port is the port of the SIP transport it references. A node without one
                // makes the request fail with an exception instead of a regular response.
                final PbOptional<SipStack> referencedSipStack = NodeUtils.getSipTransport(requestedNode, objects);
                if(!referencedSipStack.isPresent()) {
                    throw PbException.newInstance("No SIP Transport references by this node.");
                }

                // An unset port is reported as the transport layer's default value, so the
                // response always holds a number.
                final String response = referencedSipStack.get().getConfig().getTransportOptions().getPort().orDefault(SipTransportLayerOptions.getPortDefault()).toString();
                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation,
                                                      response);

                this.setResult();
            }

            @Override
            protected final boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

        }

        /**
         * Sets the port of the SIP transport referenced by the requested node. The request body
         * holds the new port as text.
         */
        private final class SetPortRequestCoroutine extends RestRequestCoroutine {

            private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
            private PbBuffer intReceivedBuffer = null;

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            SetPortRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/port/set", Imp.this.fixUserManagement, PUT_PERMISSIONS, 0, 0);
            }

            @Override
            protected final boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected final void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/port/set";

                if(this.intReceiveBodyCoroutine == null) {
                    this.intReceiveBodyCoroutine =
                            RestRequestUtils.ReceiveBodyCoroutine.newInstance(Imp.this.isTrs, trsOperation, Imp.this.isTask.asSignalable(),
                                                             Imp.this.isTask.asAlertable(), this.fixConnection, PbDefaultable.getDefault(), this.intHalt);
                }
                // The body is received before the backend is looked up and exclusive access is
                // requested. This way the working copy is not locked while the client is still
                // uploading. A false result means the body is incomplete, so return and resume
                // later.
                if(!this.intReceiveBodyCoroutine.process()) {
                    return;
                }
                // Taken only once, so later re-entries keep the same buffer instead of asking the
                // finished coroutine again.
                if(this.intReceivedBuffer == null) {
                    this.intReceivedBuffer = this.intReceiveBodyCoroutine.getResult();
                }

                if(this.intBackend == null) {
                    final BackendEntry<?> backendEntry =
                            RestParameterUtils.getBackendEntry(this.fixConnection, Imp.this.fixBackendsService,
                                                               Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if(this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs,
                                                                           this.fixConnection);
                }

                if(!this.intExclusiveAccessAcquired) {
                    if(this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(Imp.this.isTrs,
                                                                                                    trsMethod,
                                                                                                    Imp.this.isTask.asSignalable(),
                                                                                                    this.fixConnection,
                                                                                                    this.intBackend,
                                                                                                    this.intToken,
                                                                                                    this.intHalt
                                                          );
                    }
                    // Same resumable pattern as in removal. A false result means acquisition is
                    // not finished yet, so return and wait to be re-entered.
                    if(!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    } else {
                        this.intAcquireExclusiveAccessCoroutine.getResult();
                        this.intAcquireExclusiveAccessCoroutine = null;
                    }
                }
                // Marks the lock as held so re-entries do not try to acquire it again.
                this.intExclusiveAccessAcquired = true;

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if(!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The whole body is read as UTF-8 text. It is expected to hold only the port
                // number.
                final String requestedPortString = this.intReceivedBuffer.readUtf8String();
                final int requestedPortInt;
                try {
                    // Trimmed so surrounding whitespace or a trailing newline is accepted. For
                    // example, " 5060\n" parses as 5060, while text that is not an integer gets a
                    // bad-parameter response.
                    requestedPortInt = Integer.parseInt(requestedPortString.trim());
                } catch (NumberFormatException e) {
                    final String reason = "Invalid paramter \"port\": " + requestedPortString;
                    RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Integers that parse but are not accepted by SipsnPort.fromInt are also answered
                // as bad parameters.
                final PbOptional<SipsnPort> requestedPort = SipsnPort.fromInt(requestedPortInt);
                if(!requestedPort.isPresent()) {
                    final String reason = "Invalid paramter \"port\": " + requestedPortInt;
                    RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyStack requestedNode = Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);


                final PbOptional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);

                if(!sipStack.isPresent()) {
                    throw PbException.newInstance("No SIP Transport is referenced by this node.");
                }

                // The port change is rebuilt bottom-up: transport options, then SIP options, then
                // the SIP stack, then the object table. Each level is immutable and copied through
                // its builder.
                final SipTransportLayerOptions.Builder transportOptionsBuilder = sipStack.get().getConfig().getTransportOptions().newBuilder();

                transportOptionsBuilder.setPort(requestedPort.get());

                final SipOptions.Builder sipOptionsBuilder = sipStack.get().getConfig().newBuilder();

                sipOptionsBuilder.setTransportOptions(transportOptionsBuilder.build());

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                final SipStack newSipStack = sipStack.get().newBuilder().setConfig(sipOptionsBuilder.build()).build();
                // Replaces the existing stack of the same name in the builder, so every node
                // referencing that transport sees the new port.
                newSipStack.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData =
                        this.intBackend.anynodeConfigWorkingCopyService().setConfig(this.intToken, PbOptional.of(systemIdentifier),
                                                                                    newConfig, Overwrite.nothing(), PbOptional.of(revision));
                final ConfigStatusConfiguration config = setConfigData.getData();

                // The stack is looked up by name in the configuration the service returned. The
                // response therefore reflects what was actually stored.
                final PbOptional<SipStack> replaced = config.getObjects().sipStacks().get(newSipStack.getName());
                if(!replaced.isPresent()) {
                    final String reason = "Could not find node on which port was set.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Reports the stored port, falling back to the default when unset, rather than
                // echoing the request value.
                final SipsnPort responsePort = replaced.get().getConfig().getTransportOptions().getPort().orDefault(SipTransportLayerOptions.getPortDefault());

                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, responsePort.toString());

                this.setResult();
            }

            @Override
            protected final boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected final void cleanupSubCoroutinesOnHalt() {
                // On halt, each sub-coroutine still present is processed once more so it can react
                // to the halt, body reception first and then acquisition.
                if(this.intReceiveBodyCoroutine != null) {
                    this.intReceiveBodyCoroutine.process();
                }
                if(this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }

        }

        /**
         * Returns the TLS port of the SIP transport referenced by the requested node, read-only.
         */
        private final class GetTlsPortRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            GetTlsPortRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/tlsPort/get", Imp.this.fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected final boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected final void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/tlsPort/get";

                if(this.intBackend == null) {
                    final BackendEntry<?> backendEntry =
                            RestParameterUtils.getBackendEntry(this.fixConnection,
                                    Imp.this.fixBackendsService, Imp.this.isTrs,
                                    this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection,
                            Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyStack requestedNode = Imp.this
                        .getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);

                final PbOptional<SipStack> referencedSipStack = NodeUtils.getSipTransport(requestedNode, objects);
                if(!referencedSipStack.isPresent()) {
                    throw PbException.newInstance("No SIP Transport is referenced by this node.");
                }

                // An unset TLS port is reported using SipTransportLayerOptions.getPortDefault().
                final String response = referencedSipStack.get()
                        .getConfig().getTransportOptions()
                        .getTlsPort().orDefault(SipTransportLayerOptions.getPortDefault())
                        .toString();
                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs,
                        this.getClass(), trsMethod, trsOperation, response);

                this.setResult();
            }

            @Override
            protected final boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }
        }

    /**
     * Handles "/api/nodes/tlsPort/set". The body is the new port as decimal text, and the response
     * carries the TLS port as stored after the write.
     */
    private final class SetTlsPortRequestCoroutine extends RestRequestCoroutine {
      /*
       * Private data fields.
       */
      private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
      /**
       * Holds the received body once, so later resumptions do not ask the finished receive
       * coroutine for it again.
       */
      private PbBuffer intReceivedBody = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      /**
       * Becomes true once the exclusive working-copy access is held. It is checked before the
       * acquire coroutine so a resumed call does not acquire twice.
       */
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

      /**
       * Both trailing zeros are passed unchanged to the base request coroutine.
       */
      SetTlsPortRequestCoroutine(final WebServerConnection aConnection) {
        super(
            aConnection,
            NodeWebService.Imp.this.isTrs,
            "/api/nodes/tlsPort/set",
            NodeWebService.Imp.this.fixUserManagement,
            NodeWebService.Imp.PUT_PERMISSIONS,
            0,
            0);
      }

      @Override
      protected boolean checkHalted() {
        // Every request coroutine follows the halt flag of the owning service.
        return NodeWebService.Imp.this.extHalt;
      }

      /**
       * This may be entered many times. Each step caches its result in a field and returns early
       * while a sub-coroutine is still pending, so the steps before a pending one are not
       * repeated.
       */
      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/tlsPort/set";

        if (this.intReceiveBodyCoroutine == null) {
          this.intReceiveBodyCoroutine = RestRequestUtils.ReceiveBodyCoroutine.newInstance(
              NodeWebService.Imp.this.isTrs,
              trsOperation,
              NodeWebService.Imp.this.isTask.asSignalable(),
              NodeWebService.Imp.this.isTask.asAlertable(),
              this.fixConnection,
              PbDefaultable.getDefault(),
              this.intHalt);
        }

        // A false result means the body has not fully arrived; the next call resumes here.
        if (!this.intReceiveBodyCoroutine.process()) {
          return;
        }

        if (this.intReceivedBody == null) {
          this.intReceivedBody = this.intReceiveBodyCoroutine.getResult();
        }

        // The backend is looked up only once, so a resumed call keeps the same backend.
        if (this.intBackend == null) {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
              this.fixConnection,
              NodeWebService.Imp.this.fixBackendsService,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);

          // The entry reference is released right after the backend is taken from it. The backend
          // itself is released in releaseRequestImpl.
          try {
            this.intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        if (this.intToken == null) {
          this.intToken = RestRequestUtils.getAnynodeConfigToken(
              NodeWebService.Imp.this.isTrs,
              this.fixConnection);
        }

        // The working copy must be held exclusively before it is read, so that the revision read
        // below still matches when the write is made.
        if (!this.intExclusiveAccessAcquired) {
          if (this.intAcquireExclusiveAccessCoroutine == null) {
            this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                NodeWebService.Imp.this.isTrs,
                trsMethod,
                NodeWebService.Imp.this.isTask.asSignalable(),
                this.fixConnection,
                this.intBackend,
                this.intToken,
                this.intHalt);
          }

          if (!this.intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }

          // This is called for its effect: a failed acquisition surfaces here instead of being
          // ignored. The coroutine is then cleared so a halt does not process it again.
          this.intAcquireExclusiveAccessCoroutine.getResult();
          this.intAcquireExclusiveAccessCoroutine = null;
        }
        this.intExclusiveAccessAcquired = true;

        // The config is read only after access is held; the revision returned with it guards the
        // write below.
        final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = this.intBackend.anynodeConfigWorkingCopyService().getConfig();
        if (!configDataAndRevision.getValue0().isPresent()) {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
        // The node is resolved before the body is parsed, so an unknown node is reported ahead of
        // a bad port.
        final TelephonyStack requestedNode = NodeWebService.Imp.this.getNode(
            this.fixConnection,
            objects.telephonyStacks(),
            trsOperation);

        final String requestedPortString = this.intReceivedBody.readUtf8String();
        final int requestedPortInt;
        try {
          // Surrounding whitespace, such as a trailing newline, is tolerated. Text like "5061x" or
          // an empty body is answered with a bad-parameter response.
          requestedPortInt = Integer.parseInt(requestedPortString.trim());
        } catch (final NumberFormatException e) {
          final String reason = "Invalid paramter \"port\": " + requestedPortString;
          RestResponseUtils.completeWithBadParameter(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        // A number that parses but is not an acceptable port is rejected here with the same
        // message as unparsable text.
        final PbOptional<SipsnPort> requestedTlsPort = SipsnPort.fromInt(requestedPortInt);
        if (!requestedTlsPort.isPresent()) {
          final String reason = "Invalid paramter \"port\": " + requestedPortString;
          RestResponseUtils.completeWithBadParameter(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        // A node without a SIP transport is treated as an internal error, not as a bad request.
        final PbOptional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
        if (!sipStack.isPresent()) {
          throw PbException.newInstance("No SIP Transport is referenced by this node.");
        }

        // The config objects are immutable, so the change is rebuilt outward: transport options,
        // then SIP options, then the SIP stack, then the object table, then the configuration.
        final SipTransportLayerOptions.Builder transportOptionsBuilder = sipStack.get().getConfig().getTransportOptions().newBuilder();
        transportOptionsBuilder.setTlsPort(requestedTlsPort.get());
        final SipOptions.Builder sipOptionsBuilder = sipStack.get().getConfig().newBuilder();
        sipOptionsBuilder.setTransportOptions(transportOptionsBuilder.build());
        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        final SipStack newSipStack = sipStack.get().newBuilder().setConfig(sipOptionsBuilder.build()).build();
        // The stack is replaced under its existing name, so references to it from the node stay
        // valid.
        newSipStack.replaceIn(objectsBuilder);
        final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

        final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();

        // Passing the revision read earlier makes the write conditional on the working copy being
        // unchanged since that read. Only the given configuration is written, with no overwrite of
        // other data.
        final AnynodeConfigSystemData setConfigData = this.intBackend.anynodeConfigWorkingCopyService().setConfig(
            this.intToken,
            PbOptional.of(systemIdentifier),
            newConfig,
            Overwrite.nothing(),
            PbOptional.of(revision));

        final ConfigStatusConfiguration config = setConfigData.getData();
        // The stack is looked up again in the stored result, so the reply reflects what the
        // backend kept rather than what was requested.
        final PbOptional<SipStack> modifiedSipStack = config.getObjects().sipStacks().get(newSipStack.getName());

        if (!modifiedSipStack.isPresent()) {
          final String reason = "Could not find node on which TLS port was set.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        // If the stored stack has no explicit TLS port, the transport-layer default is reported
        // instead.
        final SipsnPort responsePort = modifiedSipStack.get().getConfig().getTransportOptions().getTlsPort().orDefault(SipTransportLayerOptions.getTlsPortDefault());
        RestResponseUtils.completeWithSuccess(
            this.fixConnection,
            NodeWebService.Imp.this.isTrs,
            this.getClass(),
            trsMethod,
            trsOperation,
            responsePort.toString());

        this.setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        // The backend may still be null if the request ended before it was looked up.
        References.cleanupNullable(this.intBackend);

        return super.releaseRequestImpl();
      }

      /**
       * Unfinished sub-coroutines are processed once more on halt so they can observe the halt and
       * release what they hold.
       */
      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        if (this.intReceiveBodyCoroutine != null) {
          this.intReceiveBodyCoroutine.process();
        }

        if (this.intAcquireExclusiveAccessCoroutine != null) {
          this.intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Handles "/api/nodes/tenants/fqdn/get". It only reads the working copy, so it needs neither a
     * body nor exclusive access.
     */
    private final class GetTenantFqdnRequestCoroutine extends RestRequestCoroutine {
      /*
       * Private data fields.
       */
      private Backend<?, ?> intBackend;

      GetTenantFqdnRequestCoroutine(final WebServerConnection aConnection) {
        super(
            aConnection,
            NodeWebService.Imp.this.isTrs,
            "/api/nodes/tenants/fqdn/get",
            NodeWebService.Imp.this.fixUserManagement,
            NodeWebService.Imp.GET_PERMISSIONS,
            0,
            0);
      }

      @Override
      protected boolean checkHalted() {
        return NodeWebService.Imp.this.extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/tenants/fqdn/get";

        if (this.intBackend == null) {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
              this.fixConnection,
              NodeWebService.Imp.this.fixBackendsService,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);

          try {
            this.intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        // The revision is ignored here because nothing is written back.
        final PbOptional<AnynodeConfigSystemData> configData = this.intBackend.anynodeConfigWorkingCopyService().getConfig().getValue0();
        if (!configData.isPresent()) {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        final TelephonyStack requestedNode = NodeWebService.Imp.this.getNode(
            this.fixConnection,
            objects.telephonyStacks(),
            trsOperation);

        final PbOptional<MsTeamsTenant> msTeamsTenant = NodeUtils.getMsTeamsTenantBackendMsTeamsTenant(requestedNode, objects);
        if (!msTeamsTenant.isPresent()) {
          // A node without a Teams tenant is treated as an internal error.
          throw PbException.newInstance("No tenants are referenced by this node.");
        }

        final PbOptional<TeamssnFqdn> fqdn = msTeamsTenant.get().getConfig().getFqdn();
        // An unset FQDN is answered with success and an empty body, not with an error.
        if (!fqdn.isPresent()) {
          RestResponseUtils.completeWithSuccess(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);
        } else {
          RestResponseUtils.completeWithSuccess(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              fqdn.get().toString());
        }

        this.setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(this.intBackend);

        return super.releaseRequestImpl();
      }
    }

    /**
     * Handles "/api/nodes/tenants/fqdn/set". It follows the same receive, acquire, read, modify
     * and conditional-write steps as the TLS port handler.
     */
    private final class SetTenantFqdnRequestCoroutine extends RestRequestCoroutine {
      /*
       * Private data fields.
       */
      private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
      private PbBuffer intReceivedBody = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

      SetTenantFqdnRequestCoroutine(final WebServerConnection aConnection) {
        super(
            aConnection,
            NodeWebService.Imp.this.isTrs,
            "/api/nodes/tenants/fqdn/set",
            NodeWebService.Imp.this.fixUserManagement,
            NodeWebService.Imp.PUT_PERMISSIONS,
            0,
            0);
      }

      @Override
      protected boolean checkHalted() {
        return NodeWebService.Imp.this.extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/tenants/fqdn/set";

        if (this.intReceiveBodyCoroutine == null) {
          this.intReceiveBodyCoroutine = RestRequestUtils.ReceiveBodyCoroutine.newInstance(
              NodeWebService.Imp.this.isTrs,
              trsOperation,
              NodeWebService.Imp.this.isTask.asSignalable(),
              NodeWebService.Imp.this.isTask.asAlertable(),
              this.fixConnection,
              PbDefaultable.getDefault(),
              this.intHalt);
        }

        if (!this.intReceiveBodyCoroutine.process()) {
          return;
        }

        if (this.intReceivedBody == null) {
          this.intReceivedBody = this.intReceiveBodyCoroutine.getResult();
        }

        if (this.intBackend == null) {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
              this.fixConnection,
              NodeWebService.Imp.this.fixBackendsService,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);

          try {
            this.intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        if (this.intToken == null) {
          this.intToken = RestRequestUtils.getAnynodeConfigToken(
              NodeWebService.Imp.this.isTrs,
              this.fixConnection);
        }

        // Access is acquired before the read so that the revision passed to setConfig stays valid.
        if (!this.intExclusiveAccessAcquired) {
          if (this.intAcquireExclusiveAccessCoroutine == null) {
            this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                NodeWebService.Imp.this.isTrs,
                trsMethod,
                NodeWebService.Imp.this.isTask.asSignalable(),
                this.fixConnection,
                this.intBackend,
                this.intToken,
                this.intHalt);
          }

          if (!this.intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }

          this.intAcquireExclusiveAccessCoroutine.getResult();
          this.intAcquireExclusiveAccessCoroutine = null;
        }
        this.intExclusiveAccessAcquired = true;

        final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = this.intBackend.anynodeConfigWorkingCopyService().getConfig();
        if (!configDataAndRevision.getValue0().isPresent()) {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
        // The node is resolved before the FQDN is validated, so an unknown node is reported first.
        final TelephonyStack requestedNode = NodeWebService.Imp.this.getNode(
            this.fixConnection,
            objects.telephonyStacks(),
            trsOperation);

        final String requestedFqdnString = this.intReceivedBody.readUtf8String();
        // The body is not trimmed here, unlike the port. Whatever fromString rejects gets a
        // bad-parameter response.
        final PbOptional<TeamssnFqdn> requestedFqdn = TeamssnFqdn.fromString(requestedFqdnString);

        if (!requestedFqdn.isPresent()) {
          final String reason = "Invalid paramter \"fqdn\": " + requestedFqdnString;
          RestResponseUtils.completeWithBadParameter(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final PbOptional<MsTeamsTenant> msTeamsTenant = NodeUtils.getMsTeamsTenantBackendMsTeamsTenant(requestedNode, objects);
        if (!msTeamsTenant.isPresent()) {
          throw PbException.newInstance("No tenants are referenced by this Node.");
        }

        final MsTeamsTenantOptions.Builder tenantOptionsBuilder = msTeamsTenant.get().getConfig().newBuilder();
        // The whole Optional is passed on. This point is reached only when it is present, so the
        // FQDN is always set and never cleared.
        tenantOptionsBuilder.setFqdn(requestedFqdn);
        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        final MsTeamsTenant newMsTeamsTenant = msTeamsTenant.get().newBuilder().setConfig(tenantOptionsBuilder.build()).build();
        // The tenant is replaced under its existing name, keeping the node's reference to it
        // intact.
        newMsTeamsTenant.replaceIn(objectsBuilder);
        final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

        final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();

        // The write is conditional on the revision read under exclusive access.
        final AnynodeConfigSystemData setConfigData = this.intBackend.anynodeConfigWorkingCopyService().setConfig(
            this.intToken,
            PbOptional.of(systemIdentifier),
            newConfig,
            Overwrite.nothing(),
            PbOptional.of(revision));

        // The tenant is read back from the stored result, so the reply shows the FQDN the backend
        // actually kept.
        final PbOptional<MsTeamsTenant> modifiedMsTeamsTenant = setConfigData.getData().getObjects().msTeamsTenants().get(newMsTeamsTenant.getName());

        if (!modifiedMsTeamsTenant.isPresent()) {
          final String reason = "Could not find tenant with newly set FQDN.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final PbOptional<TeamssnFqdn> response = modifiedMsTeamsTenant.get().getConfig().getFqdn();

        // An empty FQDN after the write is answered with success and an empty body.
        if (!response.isPresent()) {
          RestResponseUtils.completeWithSuccess(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);
        } else {
          RestResponseUtils.completeWithSuccess(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              response.get().toString());
        }

        this.setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(this.intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        // Pending sub-coroutines get one more step on halt so they can release their resources.
        if (this.intReceiveBodyCoroutine != null) {
          this.intReceiveBodyCoroutine.process();
        }

        if (this.intAcquireExclusiveAccessCoroutine != null) {
          this.intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

        private final class GetOverrideHostnameRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            GetOverrideHostnameRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/overrideHostname/get", Imp.this.fixUserManagement,
                        Imp.GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/overrideHostname/get";
                // The backend is obtained only once, even if this method runs more than once for
                // the same request.
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection,
                            Imp.this.fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                // Only the configuration data is needed here. The revision is ignored because
                // nothing is written back.
                final PbOptional<AnynodeConfigSystemData> configData = this.intBackend.anynodeConfigWorkingCopyService()
                        .getConfig().getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    // The error response has already been sent. The exception only ends the
                    // request so no further response is written.
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyStack requestedNode =
                        Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);
                // The override hostname belongs to the SIP transport that the node references, not
                // to the node itself.
                final PbOptional<SipStack> referencedSipStack = NodeUtils.getSipTransport(requestedNode, objects);
                if (!referencedSipStack.isPresent()) {
                    throw PbException.newInstance("No SIP Transport is referenced by this node.");
                }

                final PbOptional<SipsnHost> overrideHostname =
                        referencedSipStack.get().getConfig().getTransportOptions().getOverrideHost();
                // Without an override host the reply is a success with an empty body. Otherwise
                // the body holds the host as text.
                if (!overrideHostname.isPresent()) {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation);
                } else {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, overrideHostname.get().toString());
                }
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may be null if obtaining it failed, so the null-tolerant cleanup is
                // used.
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }
        }

        private final class SetOverrideHostnameRequestCoroutine extends RestRequestCoroutine {
            private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;

            private PbBuffer intReceivedBody = null;

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;

            private boolean intExclusiveAccessAcquired;

            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            SetOverrideHostnameRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/overrideHostname/set", Imp.this.fixUserManagement,
                        Imp.PUT_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/overrideHostname/set";
                // This method is re-entered each time the coroutine resumes, so every step keeps
                // its result in a field and is skipped once that field is set. The body receiver
                // is created only once and then driven again on each resume.
                if (this.intReceiveBodyCoroutine == null) {
                    this.intReceiveBodyCoroutine =
                            RestRequestUtils.ReceiveBodyCoroutine.newInstance(Imp.this.isTrs, trsOperation,
                                    Imp.this.isTask.asSignalable(), Imp.this.isTask.asAlertable(), this.fixConnection,
                                    PbDefaultable.getDefault(), this.intHalt);
                }
                // The body has not fully arrived yet. Returning lets the coroutine be resumed
                // later, and it then continues from this point.
                if (!this.intReceiveBodyCoroutine.process()) {
                    return;
                }

                // On a resume the received body is already stored and must not be fetched from the
                // receiver again.
                if (this.intReceivedBody == null) {
                    this.intReceivedBody = this.intReceiveBodyCoroutine.getResult();
                }
                // The entry is needed only to reach the backend. It is released in the finally
                // block even if getBackend throws, while the backend itself is kept until
                // releaseRequestImpl.
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection,
                            Imp.this.fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // The token identifies this connection's claim on the configuration working copy.
                // The same token is used both to acquire exclusive access and to call setConfig
                // below, so it is fetched only once.
                if (this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
                }

                // Acquiring exclusive access may span several resumes. The flag stops a completed
                // acquisition from being started again on a later resume.
                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(Imp.this.isTrs, trsMethod, Imp.this.isTask.asSignalable(),
                                        this.fixConnection, this.intBackend, this.intToken, this.intHalt);
                    }
                    if (!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    // getResult is called for its effect of surfacing a failed acquisition. The
                    // value it returns is not needed here.
                    this.intAcquireExclusiveAccessCoroutine.getResult();
                }
                this.intExclusiveAccessAcquired = true;

                // The revision is read together with the data. setConfig receives it below, which
                // ties the write to the configuration this change was built from.
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The whole request body is taken as the hostname text, with no JSON wrapper
                // around it.
                final String requestedOverrideHostnameString = this.intReceivedBody.readUtf8String();
                final PbOptional<SipsnHost> requestedOverrideHostname = SipsnHost.fromString(requestedOverrideHostnameString);
                if (!requestedOverrideHostname.isPresent()) {
                    // The response has already been sent by the call below. The exception only
                    // ends processing, so nothing after it runs and no second response is written.
                    final String reason = "Invalid paramter \"overrideHostname\": " +
                            requestedOverrideHostnameString;
                    RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyStack requestedNode =
                        Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);
                final PbOptional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
                if (!sipStack.isPresent()) {
                    throw PbException.newInstance("No SIP Transport is referenced by this node.");
                }

                // Only the override host changes. Each enclosing level (transport options, SIP
                // options, SIP stack, object table, configuration) is rebuilt from its existing
                // value so that all other settings are carried over unchanged.
                final SipTransportLayerOptions transportOptions =
                        sipStack.get().getConfig().getTransportOptions();
                final SipTransportLayerOptions.Builder transportOptionsBuilder = transportOptions.newBuilder()
                        .setOverrideHost(requestedOverrideHostname.get());
                final SipOptions sipOptions =
                        sipStack.get().getConfig().newBuilder().setTransportOptions(transportOptionsBuilder.build())
                                .build();
                final SipStack newSipStack = sipStack.get().newBuilder().setConfig(sipOptions).build();

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                // The stack keeps its name, so it replaces the existing entry in the table rather
                // than being added as a new object.
                newSipStack.replaceIn(objectsBuilder);
                final ConfigStatusConfiguration newConfig =
                        configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData = this.intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(this.intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(),
                                PbOptional.of(revision));
                // The reply is built from the configuration returned by setConfig, not from the
                // request, so it reports the value that was actually stored. The stack is looked
                // up by its unchanged name.
                final PbOptional<SipStack> modifiedSipStack =
                        setConfigData.getData().getObjects().sipStacks().get(newSipStack.getName());
                if (!modifiedSipStack.isPresent()) {
                    final String reason = "Could not find node on which override host was set.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final PbOptional<SipsnHost> overrideHost =
                        modifiedSipStack.get().getConfig().getTransportOptions().getOverrideHost();
                // If no override host is present after the update, the reply is a success with an
                // empty body.
                if (!overrideHost.isPresent()) {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation);
                } else {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, overrideHost.get().toString());
                }
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may be null if the request ended before it was obtained, which is
                // why the null-tolerant cleanup is used.
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (this.intReceiveBodyCoroutine != null) {
                    this.intReceiveBodyCoroutine.process();
                }
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        private final class GetCertificateRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            GetCertificateRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/certificates/get", Imp.this.fixUserManagement,
                        Imp.GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/certificates/get";
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection,
                            Imp.this.fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                final PbOptional<AnynodeConfigSystemData> configData = this.intBackend.anynodeConfigWorkingCopyService()
                        .getConfig().getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyStack requestedNode =
                        Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);
                // The certificates are reached through the node's network security profile. A node
                // without a profile is treated as an unexpected state, not as a client error.
                final PbOptional<NetworkSecurityProfile> networkSecurityProfile
                        = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw PbException.newInstance("No network security profile is referenced by this node.");
                }
                final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions
                        = networkSecurityProfile.get().getConfig().getRelevantDigitalIdentityAndTrustOptions(objects);
                if (!digitalIdentityAndTrustOptions.isPresent()) {
                    throw PbException.newInstance("No certificate information available.");
                }
                // The single set of options is returned wrapped in a one-element JSON array.
                final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
                responseBuilder.add(DigitalIdentityAndTrustOptionsRest.toJson(digitalIdentityAndTrustOptions.get()));
                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
                        trsOperation, responseBuilder.build());
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may be null if obtaining it failed, so the null-tolerant cleanup is
                // used.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        private final class SetCertificateRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            private RestRequestUtils.ReceiveFileUploadCoroutine intReceiveFileUploadCoroutine;

            private RestCertificateUtils.ReadCertificatePrivateKeyCoroutine intReadCertificatePrivateKeyCoroutine;

            private CertificatesPrivateKey intCertificatesPrivateKey = null;

            private ExclusiveAccessToken intToken;

            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            private boolean intExclusiveAccessAcquired;

            SetCertificateRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/certificates/set", Imp.this.fixUserManagement,
                        Imp.PUT_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            /**
             * Re-entered each time the request is resumed, so every stage is guarded by a null or
             * flag check and creates its sub-coroutine only once; a false return from process()
             * means the stage is still pending and the method returns to be called again later.
             */
            @Override
            protected void processRequestImpl()
                throws PbException
            {
                final @NotNull String trsMethod = "processRequestImpl";
                final @NotNull String trsOperation = "/api/nodes/certificates/set";

                // The backend reference is taken once and kept across resumptions; the entry
                // itself is cleaned up immediately, and the backend is cleaned up in
                // releaseRequestImpl.
                if (intBackend == null) {
                    @NotNull BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                        fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // The upload size cap is 2097152 bytes, which is 2 * 1024 * 1024, so 2 MiB; larger
                // uploads are handled by the receive coroutine, not here.
                if (intReceiveFileUploadCoroutine == null) {
                    // Upload limit of 2 MiB
                    intReceiveFileUploadCoroutine = RestRequestUtils.ReceiveFileUploadCoroutine.newInstance(
                        isTrs, trsOperation, isTask.asSignalable(), fixConnection,
                        PbIntUnsigned.valueOf(MAX_UPLOADED_FILE_IN_MEMORY_SIZE),
                        this.intHalt);
                }
                // The upload must be complete before its buffer is read below, so this stage gates
                // everything after it.
                if (!intReceiveFileUploadCoroutine.process()) {
                    return;
                }

                // The password parameter is optional; it is passed through unchanged to the
                // certificate reader.
                if (intReadCertificatePrivateKeyCoroutine == null) {
                    @NotNull PbBuffer fileUploadBuffer = intReceiveFileUploadCoroutine.getResult();
                    final @NotNull PbOptional<String> password = RestParameterUtils.getOptionalString(fixConnection, "password");
                    intReadCertificatePrivateKeyCoroutine = RestCertificateUtils.ReadCertificatePrivateKeyCoroutine.newInstance(
                        fixConnection, fileUploadBuffer, password, isTrs, trsOperation, this.intHalt);
                }
                if (!intReadCertificatePrivateKeyCoroutine.process()) {
                    return;
                }

                // The parsed certificates and key are taken once; later resumptions reuse the
                // stored value.
                if (intCertificatesPrivateKey == null) {
                    intCertificatesPrivateKey = intReadCertificatePrivateKeyCoroutine.getResult();
                }

                // The same token is used both to acquire exclusive access and to write the
                // configuration, so it must be kept for the whole request.
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                        isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken,
                        intHalt);
                }
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }
                // getResult() is called only on the first pass after acquisition completes; the
                // flag keeps later resumptions from calling it again.
                if (!intExclusiveAccessAcquired) {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // The configuration is read only after exclusive access is held, and its revision
                // is passed back to setConfig so the write applies to exactly the state read here.
                @NotNull Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                    intBackend.anynodeConfigWorkingCopyService().getConfig();
                // A missing configuration completes the response with a server error and then
                // throws to end the coroutine without further processing.
                if (!configDataAndRevision.getValue0().isPresent()) {
                    @NotNull String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(
                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final @NotNull ConfigStatusObjectTable objects =
                    configDataAndRevision.getValue0().get().getData().getObjects();

                final @NotNull TelephonyStack requestedNode = getNode(
                    fixConnection, objects.telephonyStacks(), trsOperation);

                // The node must reference a network security profile; without one there is nowhere
                // to store the identity.
                final @NotNull PbOptional<NetworkSecurityProfile> networkSecurityProfile =
                    NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw PbException.newInstance("No network security profile is referenced by this node.");
                }

                @NotNull CryX509CertificateList certificates = intCertificatesPrivateKey.getCertificates();
                @NotNull PbOptional<CryPkeyPrivate> privateKey = intCertificatesPrivateKey.getPrivateKey();
                // With no or an unrecognised mode parameter, both certificates and private key are
                // written.
                @NotNull CertificatesPrivateKeyUploadMode mode = CertificatesPrivateKeyUploadMode.fromString(
                        RestParameterUtils.getOptionalString(fixConnection, "mode"))
                    .orElse(CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY);

                final @NotNull NetworkSecurityProfileOptions networkSecurityProfileOptions =
                    networkSecurityProfile.get().getConfig();
                final @NotNull ConfigStatusObjectTable.Builder objectsBuilder;
                // Value V0 means the profile holds its digital identity and trust inline;
                // otherwise value V1 names a separate digital identity and trust object, handled
                // in the else branch.
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    final @NotNull NetworkSecurityProfileOptions.Builder networkSecurityProfileOptionsBuilder =
                        networkSecurityProfileOptions.newBuilder();

                    final @NotNull DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder =
                        networkSecurityProfileOptionsBuilder.getPrivateDigitalIdentityAndTrustOptions()
                            .newBuilder();
                    // The identity builder is created lazily from the existing identity, or from
                    // the default instance, so fields not written by the chosen mode keep their
                    // current values.
                    @Nullable CryX509Identity.Builder identityBuilder = null;
                    if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY
                        || mode == CertificatesPrivateKeyUploadMode.PRIVATE_KEY_ONLY) {
                        if (identityBuilder == null) {
                            identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                        }
                        // In a private-key mode the stored key is replaced even when the upload
                        // carried no key, since privateKey may be empty.
                        identityBuilder.setPrivateKey(privateKey);
                    }
                    // The first certificate becomes the identity certificate and the rest become
                    // extra certificates; for an upload of 3 certificates, 1 goes to
                    // setCertificate and 2 to setExtraCertificates.
                    @NotNull PbOptional<CryX509Certificate> firstCertificate = certificates.getFirst();
                    if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY
                        || mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_ONLY) {
                        if (firstCertificate.isPresent()) {
                            if (identityBuilder == null) {
                                identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                    .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                            }
                            identityBuilder.setCertificate(firstCertificate.get());
                        }
                        // With exactly one certificate the existing extra certificates are left
                        // unchanged.
                        if (certificates.size() > 1) {
                            if (identityBuilder == null) {
                                identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                    .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                            }
                            CryX509CertificateList.@NotNull Builder certificateBuilder =
                                certificates.newBuilder();
                            certificateBuilder.remove(firstCertificate.get());
                            identityBuilder.setExtraCertificates(certificateBuilder.build());
                        }
                    }
                    // If nothing was written, the identity is left as it was.
                    if (identityBuilder != null) {
                        digitalIdentityAndTrustOptionsBuilder.setIdentity(identityBuilder.build());
                    }
                    networkSecurityProfileOptionsBuilder.setPrivateDigitalIdentityAndTrustOptions(
                        digitalIdentityAndTrustOptionsBuilder.build());

                    // Storing an identity inline while the profile says NOT_SET_UP switches it to
                    // SET_UP_BELOW so the new identity is used; SET_UP_BELOW and GENERATE stay as
                    // they are.
                    switch (networkSecurityProfileOptionsBuilder.getDigitalIdentityAndTrustSetUpOrName()
                        .getValue0())
                    {
                        case NOT_SET_UP:
                            networkSecurityProfileOptionsBuilder.setDigitalIdentityAndTrustSetUp(
                                DigitalIdentityAndTrustSetUp.SET_UP_BELOW);
                            break;

                        case SET_UP_BELOW:
                            break;

                        case GENERATE:
                            break;

                        default:
                            throw new UnimplementedEnumError(
                                networkSecurityProfileOptionsBuilder.getDigitalIdentityAndTrustSetUpOrName().getValue0());
                    }

                    objectsBuilder = objects.newBuilder();
                    // Only the modified profile is replaced; all other objects are copied
                    // unchanged into the new table.
                    objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder()
                        .setConfig(networkSecurityProfileOptionsBuilder.build()).build());
                } else {
                    // The named object must exist; if the reference is dangling the request fails
                    // with an unexpected error.
                    final @NotNull PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust =
                        objects.digitalIdentityAndTrusts().get(
                            networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw PbException.newInstance("No digital identity and trust is referenced by this node.");
                    }

                    final @NotNull DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder =
                        digitalIdentityAndTrust.get().getConfig().newBuilder();
                    @Nullable CryX509Identity.Builder identityBuilder = null;
                    if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY
                        || mode == CertificatesPrivateKeyUploadMode.PRIVATE_KEY_ONLY) {
                        if (identityBuilder == null) {
                            identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                        }
                        identityBuilder.setPrivateKey(privateKey);
                    }
                    @NotNull PbOptional<CryX509Certificate> firstCertificate = certificates.getFirst();
                    if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY
                        || mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_ONLY) {
                        if (firstCertificate.isPresent()) {
                            if (identityBuilder == null) {
                                identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                    .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                            }
                            identityBuilder.setCertificate(firstCertificate.get());
                        }
                        if (certificates.size() > 1) {
                            if (identityBuilder == null) {
                                identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                    .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                            }
                            CryX509CertificateList.@NotNull Builder certificateBuilder =
                                certificates.newBuilder();
                            certificateBuilder.remove(firstCertificate.get());
                            identityBuilder.setExtraCertificates(certificateBuilder.build());
                        }
                    }
                    if (identityBuilder != null) {
                        digitalIdentityAndTrustOptionsBuilder.setIdentity(identityBuilder.build());
                    }

                    objectsBuilder = objects.newBuilder();
                    // Only the named digital identity and trust is replaced; the network security
                    // profile itself is not changed in this branch.
                    objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder()
                        .setConfig(digitalIdentityAndTrustOptionsBuilder.build()).build());
                }

                final @NotNull ConfigStatusConfiguration newConfig =
                    configDataAndRevision.getValue0().get().getData().newBuilder()
                        .setObjects(objectsBuilder.build()).build();
                final @NotNull PbIdentifier systemIdentifier =
                    configDataAndRevision.getValue0().get().getSystemIdentifier();
                final @NotNull Revision revision = configDataAndRevision.getValue1();

                // Overwrite.nothing() together with the revision read above makes this a write
                // against that exact revision.
                @NotNull AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
                    intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(),
                    PbOptional.of(revision));

                // The response is built from the configuration returned by setConfig, not from the
                // values sent, so it reflects what was actually stored.
                final @NotNull PbOptional<NetworkSecurityProfile> modifiedNetworkSecurityProfile =
                    setConfigData.getData().getObjects().networkSecurityProfiles().get(
                        networkSecurityProfile.get().getName());
                if (!modifiedNetworkSecurityProfile.isPresent()) {
                    @NotNull String reason = "Could not find modified network security profile.";
                    RestResponseUtils.completeWithServerError(
                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final @NotNull DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions;
                // The same inline-or-named lookup as above, repeated on the stored configuration.
                if (modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    digitalIdentityAndTrustOptions = modifiedNetworkSecurityProfile.get().getConfig()
                        .getPrivateDigitalIdentityAndTrustOptions();
                } else {
                    final @NotNull PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust =
                        setConfigData.getData().getObjects().digitalIdentityAndTrusts().get(
                            modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName()
                                .getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        @NotNull String reason = "Could not find modified digital identity and trust.";
                        RestResponseUtils.completeWithServerError(
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
                }

                // The JSON response is used only if every present certificate and key could be
                // analysed; otherwise a plain text summary is sent instead.
                boolean jsonValid = true;
                @NotNull JsonArray.Builder jsonResponseBuilder = JsonArray.Builder.newInstance();
                @NotNull StringBuilder stringResponseBuilder = new StringBuilder();

                // Without a stored identity both builders stay empty and a success with an empty
                // JSON array is sent.
                @NotNull PbOptional<CryX509Identity> identity = digitalIdentityAndTrustOptions.getIdentity();
                if (identity.isPresent()) {

                    @NotNull PbOptional<CryX509Certificate> firstCertificate = identity.get().getCertificate();
                    if (firstCertificate.isPresent()) {
                        @NotNull PbOptional<CertCertificateExt> certificate =
                            CertUtils.analyseCertificate(firstCertificate.get());
                        if (certificate.isPresent()) {
                            @NotNull PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(
                                fixConnection, "dateFormat");
                            @NotNull PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
                            jsonResponseBuilder.add(CertCertificateRest.toJson(
                                certificate.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
                        } else {
                            jsonValid = false;
                        }
                        // The text message is appended even when analysis failed, because the item
                        // was still stored.
                        stringResponseBuilder.append("Successfully imported certificate.");
                        isTrs.append(getClass(), trsMethod, "Finished importing certificate.");
                    }

                    @NotNull PbOptional<CryPkeyPrivate> lookupPrivateKey = identity.get().getPrivateKey();
                    if (lookupPrivateKey.isPresent()) {
                        @NotNull PbOptional<CertKeyInfo> keyInfo =
                            CertUtils.analysePrivateKey(lookupPrivateKey.get());
                        if (keyInfo.isPresent()) {
                            jsonResponseBuilder.add(CertKeyInfoRest.toJson(
                                keyInfo.get()));
                        } else {
                            jsonValid = false;
                        }
                        stringResponseBuilder.append("Successfully imported private key.");
                        isTrs.append(getClass(), "run", "Finished importing private key.");
                    }

                }

                if (jsonValid) {
                    RestResponseUtils.completeWithSuccess(
                        fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        jsonResponseBuilder.build());
                } else {
                    // An empty text here means analysis failed yet no message was recorded, which
                    // the code treats as an unexpected error.
                    if (stringResponseBuilder.toString().isEmpty()) {
                        throw PbException.newInstance("Import failed.");
                    } else {
                        RestResponseUtils.completeWithSuccess(
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            stringResponseBuilder.toString());
                    }
                }
                // Marks the coroutine finished once a response has been completed.
                setResult();
            }

            /**
             * Releases the backend reference held since the first resumption; it may still be null
             * if the request ended before it was set.
             */
            @Override
            protected boolean releaseRequestImpl()
            {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, each started sub-coroutine is processed once more so it can react to the
             * halt before the base cleanup runs.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                if (intReceiveFileUploadCoroutine != null) {
                    intReceiveFileUploadCoroutine.process();
                }
                if (intReadCertificatePrivateKeyCoroutine != null) {
                    intReadCertificatePrivateKeyCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

		/**
		 * Handles a POST that builds the certificate chain for a node's identity from the
		 * certificate server database, stores it in the anynode config working copy under
		 * exclusive access, and responds with the chain.
		 */
		private final class RequestCertificateChainRequestCoroutine extends RestRequestCoroutine {
			
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired = false;
			private ArrayList<CertCertificateExt> intResultList = new ArrayList<>();
			
			
			RequestCertificateChainRequestCoroutine(WebServerConnection connection) {
				// Writing the config requires read/write configuration permission.
				super(connection, isTrs, "/api/nodes/certificateChain/request", NodeWebService.Imp.this.fixUserManagement, POST_PERMISSIONS, REQUEST_CERTIFICATE_CHAIN_VERSION_MIN, REQUEST_CERTIFICATE_CHAIN_VERSION_MAX);
			}
			
			
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}
			
			
			@Override
			protected void processRequestImpl() throws PbException {
				String trsMethod = "processRequestImpl";
				String trsOperation = "/api/nodes/certificateChain/request";
				// acquire backend object
				if (intBackend == null) {
					// The backend is taken out of the entry and the entry reference is released at
					// once; the backend itself is released in releaseRequestImpl.
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				// acquire token
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}
				// acquire exclusive access for anynode config working copy
				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
				}
				// This coroutine may be resumed several times; returning here yields until
				// exclusive access to the working copy is granted, and every step above is guarded
				// by a null check so resumption does not acquire the backend or token twice.
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					return;
				} else {
					// getResult is evaluated only on the first pass after acquisition, so a
					// failure it reports surfaces once and later resumptions go straight on.
					if (!intExclusiveAccessAcquired) {
						// evaluate the acquisition result only once
						intAcquireExclusiveAccessCoroutine.getResult();
					}
					intExclusiveAccessAcquired = true;
				}
				// get anynode config
				Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				// check if anynode config exist, if not respond with error
				if (!configData.isPresent()) {
					String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// get node instance from anynode
				ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				// get digital identity and trust of node
				PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
				if (!networkSecurityProfile.isPresent()) {
					throw PbException.newInstance("Could not find network security profile for requested node.");
				}
				PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = PbOptional.empty();
				DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions;
				NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();
				// The profile either carries its own private digital identity and trust options
				// (value 0) or names a shared object (value 1); digitalIdentityAndTrust stays
				// empty in the private case and decides the write-back below.
				if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
					digitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions();
				} else {
					digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get( networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
					if (!digitalIdentityAndTrust.isPresent()) {
						throw PbException.newInstance("Could not find digital identity and trust for requested node.");
					}
					digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
				}
				CryX509Identity identity = digitalIdentityAndTrustOptions.getIdentity().orElse(null);
				if (identity == null) {
					throw PbException.newInstance("Could not find any certificates to request a chain from.");
				}
				// get first certificate to request chain from
				PbOptional<CryX509Certificate> certificate = identity.getCertificate();
				if (!certificate.isPresent()) {
					throw PbException.newInstance("Could not find any certificates to request a chain from.");
				}
				CertificateInfo lastCertificateInfo = null;
				// generate builder for certificate list
				CryX509CertificateList.Builder certificateListBuilder = CryX509CertificateList.Builder.newInstance();
				// Walks upward from the identity's first certificate; the starting certificate
				// itself is never added, only the issuers found above it.
				PbOptional<CryX509Certificate> issuer = CertificateServerDb.getIssuer(certificate.get());
				while(issuer.isPresent()) {
					PbOptional<CertificateInfo> optCertificateInfo = CertificateServerDb.getInfo(issuer.get());
					// Stops when the issuer is not in the certificate server database or resolves
					// to the same info object as the previous step, so a self-signed root (whose
					// issuer is itself) ends the walk instead of looping forever.
					if(optCertificateInfo.isPresent() && optCertificateInfo.get() != lastCertificateInfo) {
						certificateListBuilder.add(issuer.get());
						lastCertificateInfo = optCertificateInfo.get();
						certificate = issuer;
						PbOptional<CertCertificateExt> certificateData = optCertificateInfo.get().getCertificateData();
						if(certificateData.isPresent()) {
							intResultList.add(certificateData.get());
						}
						issuer = CertificateServerDb.getIssuer(certificate.get());
					} else {
						break;
					}
				}
				// The collected issuers replace the identity's extra certificates as a whole, so
				// any previously stored chain is overwritten, and an empty walk stores an empty
				// list.
				identity = identity.newBuilder().setExtraCertificates(certificateListBuilder.build()).build();
				digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder().setIdentity(identity).build();
				
				// store updated digital identity and trust with chain to AnyNode
				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				// Writes the updated options back to where they came from: a named digital
				// identity and trust object is replaced in its own table, while private options
				// are stored inside the network security profile.
				if(digitalIdentityAndTrust.isPresent()) {
					objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
				} else {
					networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions).build();
					objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
				}
				ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				Revision revision = configDataAndRevision.getValue1();
				// Passes the revision read earlier, so the store is tied to the config version
				// this chain was built from.
				intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
				
				// respond with chain
				PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
				// An absent or unrecognised dateFormat falls back to the default ISO format when
				// serialising.
				PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
				// An empty result list still leaves the stored config updated; only the response
				// body is omitted.
				if(intResultList.isEmpty()) {
					// no chain found: send empty success
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
					throw RestRequestCompletedException.newInstance();
				}
				
				JsonElement result;
				// A single certificate is answered as one JSON object, two or more as a list, so
				// clients have to handle both shapes.
				if(intResultList.size() > 1) {
					result = CertCertificateCollectionRest.toJsonList(intResultList, iso.orElse(DateTimeIsoFormat.getDefault()));
				} else {
					result = CertCertificateRest.toJson(intResultList.get(0), iso.orElse(DateTimeIsoFormat.getDefault()));
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
				setResult();
			}
			
			
			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend taken in processRequestImpl; it may still be null if the
				// request ended before acquiring it.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (intAcquireExclusiveAccessCoroutine != null) {
					// Drives the acquisition coroutine once more on halt so it can wind down and
					// give up any access it holds before the parent is cleaned up.
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
			
		}

		/**
		 * Handles a read-only request that returns the extra certificates stored in the node's
		 * identity; it changes no config and so needs no exclusive access.
		 */
		private final class GetCertificateChainRequestCoroutine extends RestRequestCoroutine {
			
			private Backend<?, ?> intBackend;
			
			GetCertificateChainRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/certificateChain/get", NodeWebService.Imp.this.fixUserManagement, GET_PERMISSIONS, GET_CERTIFICATE_CHAIN_VERSION_MIN, GET_CERTIFICATE_CHAIN_VERSION_MAX);
			}
			
			
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}
			
			
			@Override
			protected void processRequestImpl() throws PbException {
				String trsMethod = "processRequestImpl";
				String trsOperation = "/api/nodes/certificateChain/get";
				// acquire backend object
				if (intBackend == null) {
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				// get anynode config
				Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				// check if anynode config exist, if not respond with error
				if (!configData.isPresent()) {
					String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// get node instance from anynode
				ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				// get digital identity and trust of node
				PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
				if(!networkSecurityProfile.isPresent()) {
					throw PbException.newInstance("Requested node has no referenced network security profiles. Could not request certificate chain.");
				}
				
				ArrayList<CertCertificateExt> certificateList = new ArrayList<>();
				// A missing identity falls back to default instances, so a node without configured
				// certificates yields an empty list rather than an error.
				DigitalIdentityAndTrustOptions relevantDigitalIdentityAndTrustOptions = networkSecurityProfile.get().getConfig().getRelevantDigitalIdentityAndTrustOptions(objects).orElse(DigitalIdentityAndTrustOptions.getDefaultInstance());
				PbOptional<CryX509Identity> identity = relevantDigitalIdentityAndTrustOptions.getIdentity();
				Iterator<CryX509Certificate> iterator = identity.orElse(CryX509Identity.getDefaultInstance()).getExtraCertificates().iterator();
				
				while(iterator.hasNext()) {
					CryX509Certificate certificate = iterator.next();
					PbOptional<CertCertificateExt> analyzedCertificate = CertUtils.analyseCertificate(certificate);
					// Certificates that cannot be analysed are skipped, and duplicates are dropped
					// so each certificate is reported once.
					if(analyzedCertificate.isPresent() && !certificateList.contains(analyzedCertificate.get())) {
						certificateList.add(analyzedCertificate.get());
					}
				}
				
				PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
				PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
				
				// With nothing to report the request completes with an empty success instead of an
				// empty list.
				if(certificateList.isEmpty()) {
					// no certificates configured: send empty success
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
					throw RestRequestCompletedException.newInstance();
				}
				
				JsonElement result;
				if(certificateList.size() > 1) {
					result = CertCertificateCollectionRest.toJsonList(certificateList, iso.orElse(DateTimeIsoFormat.getDefault()));
				} else {
					result = CertCertificateRest.toJson(certificateList.get(0), iso.orElse(DateTimeIsoFormat.getDefault()));
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
				setResult();
			}
			
			
			@Override
			protected boolean releaseRequestImpl() {
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
		}

		private final class SetCertificateChainRequestCoroutine
				extends RestRequestCoroutine {

			private Backend<?,?> intBackend;
			private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
			private PbBuffer intReceivedBody = null;
			private ExclusiveAccessToken intToken;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
					intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired;

			SetCertificateChainRequestCoroutine(
					final WebServerConnection connection) {
				super(connection, Imp.this.isTrs, "/api/nodes/certificateChain/set",
						Imp.this.fixUserManagement, PUT_PERMISSIONS, 0,
						0);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			@SuppressWarnings({"unchecked"})
			protected void processRequestImpl()
					throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/certificateChain/set";

				//Get body
				if (intReceiveBodyCoroutine == null) {
					intReceiveBodyCoroutine =
							RestRequestUtils.ReceiveBodyCoroutine.newInstance(
									isTrs, trsOperation,
									isTask.asSignalable(),
									isTask.asAlertable(),
									fixConnection,
									PbDefaultable.getDefault(),
									intHalt);
				}
				if (!intReceiveBodyCoroutine.process()) {
					//Not done yet. Check back later.
					return;
				}
				// Taken once, so a later pass does not fetch the result from the finished
				// coroutine again.
				if (intReceivedBody == null) {
					//initialize
					intReceivedBody = intReceiveBodyCoroutine.getResult();
				}

				//Get backend
				if (intBackend == null) {
					BackendEntry<?> backendEntry =
							RestParameterUtils.getBackendEntry(
									fixConnection, fixBackendsService, isTrs,
									getClass(), trsMethod, trsOperation);
					// The backend is kept in a field across passes, while the entry is cleaned up
					// right away whether getBackend succeeds or throws. The backend itself is
					// cleaned up in releaseRequestImpl.
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						//Cleanup backend entry
						References.cleanup(backendEntry);
					}
				}

				//Try to acquire exclusive access
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs,
							fixConnection);
				}
				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine =
							RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
									.newInstance(
											isTrs, trsOperation,
											isTask.asSignalable(), fixConnection,
											intBackend, intToken, intHalt);
				}
				// Each step below is guarded by a null or flag check because this method is
				// re-entered after every "not done yet" return; fields hold what earlier passes
				// produced, so nothing is received, looked up or acquired twice.
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					//Not done yet. Check back later.
					return;
				}
				// The result is fetched only on the first pass that finds the coroutine finished;
				// the flag then stays true for later re-entries.
				if (!intExclusiveAccessAcquired) {
					//Not acquired yet. Fetch the result once.
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				intExclusiveAccessAcquired = true;

				//Prepare response code.
				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService()
								.getConfig();
				final PbOptional<AnynodeConfigSystemData> configData =
						configDataAndRevision.getValue0();
				// Without config data there is nothing to modify, so a server error response is
				// sent and the request is marked completed.
				if (!configData.isPresent()) {
					final String reason =
							"Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(
							fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				//Process received raw data to certificate list
				//Eliminate all newlines/spaces because they're not contained in the certificate body.
				// Right ends/starts have to be added again.
				String utf8String = intReceivedBody.readUtf8String();
				// Stripping every CR, LF and space also removes the spaces inside the PEM armor
				// lines, so the two replacements put back "BEGIN CERTIFICATE-----" and "END
				// CERTIFICATE-----" and add a line break after each. Input already split by
				// newlines or spaces is reduced to one canonical form first.
				utf8String = utf8String
						.replaceAll("\r", "")
						.replaceAll("\n", "")
						.replaceAll(" ", "")
						.replaceAll("ENDCERTIFICATE-----", "END CERTIFICATE-----\r\n")
						.replaceAll("BEGINCERTIFICATE-----", "BEGIN CERTIFICATE-----\r\n");
				Collection<? extends Certificate> generatedCertificates = null;
				try {
					CertificateFactory certificateFactory =
							CertificateFactory.getInstance("X.509");
					generatedCertificates =
							certificateFactory.generateCertificates(
									new ByteArrayInputStream(utf8String.getBytes()));
				} catch (CertificateException e) {
					throw PbException.newInstance(
							"Reading certificates failed.");
				}
				Iterator<? extends Certificate> certificatesIterator =
						generatedCertificates.iterator();
				// An upload that contains no certificate is rejected before any config is built.
				if (!certificatesIterator.hasNext()) {
					throw PbException.newInstance(
							"Reading certificates failed: Certificate collection is empty.");
				}
				X509CertificateList.Builder x509Certificates =
						X509CertificateList.Builder.newInstance();
				while (certificatesIterator.hasNext()) {
					Certificate certificate = certificatesIterator.next();
					// Only X.509 certificates can go into the list; any other certificate type
					// ends the request.
					if (!(certificate instanceof X509Certificate)) {
						throw PbException.newInstance(
								"Reading certificates failed: Unexpected certificate class. Class: "
										+ certificate.getClass().getName());
					}
					X509Certificate x509Certificate = (X509Certificate) certificate;
					x509Certificates.add(x509Certificate);
				}
				// The builder orders the uploaded certificates as a chain, so the stored order
				// does not depend on the order in the request body.
				x509Certificates.sortAsChain(PbOptional.empty());
				isTrs.append(getClass(), trsMethod,
						"Reading certificates successful.");

				//Update cry identity and trust.
				CryX509CertificateList uploadedCertificates =
						x509Certificates.toCryX509CertificateList();
				final ConfigStatusObjectTable objects =
						configData.get().getData().getObjects();
				final TelephonyStack requestedNode =
						getNode(fixConnection, objects.telephonyStacks(),
								trsOperation);
				final PbOptional<NetworkSecurityProfile> networkSecurityProfile =
						NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
				// A node without a network security profile has nowhere to store the chain.
				if (!networkSecurityProfile.isPresent()) {
					throw PbException.newInstance(
							"Requested node has no referenced network security profiles. Could not request certificate chain.");
				}
				final NetworkSecurityProfileOptions networkSecurityProfileOptions =
						networkSecurityProfile.get().getConfig();

				final ConfigStatusObjectTable.Builder objectsBuilder =
						objects.newBuilder();
				// The identity lives in one of two places. In the first branch the profile holds
				// private options and is replaced itself. Otherwise the profile names a separate
				// digital identity and trust object, and that object is replaced instead.
				if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
					//They are set up within the network security profile.
					DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions =
							networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions();
					// With no identity yet, a default identity is used, so the uploaded list
					// becomes its extra certificates. Only the extra certificates are replaced,
					// and the rest of an existing identity is kept.
					CryX509Identity identity =
							digitalIdentityAndTrustOptions.getIdentity().orElse(
									CryX509Identity.getDefaultInstance());
					identity = identity.newBuilder()
							.setExtraCertificates(uploadedCertificates)
							.build();
					digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder()
							.setIdentity(identity)
							.build();
					objectsBuilder.networkSecurityProfiles().replace(
							networkSecurityProfile.get().newBuilder()
									.setConfig(
											networkSecurityProfile.get().getConfig().newBuilder()
													.setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions)
													.build())
									.build());
				} else {
					final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust =
							objects.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
					// A name that refers to no existing digital identity and trust object is
					// treated as an error rather than creating one.
					if (!digitalIdentityAndTrust.isPresent()) {
						throw PbException.newInstance(
								"Requested node has no referenced digital identity and trust. Could not request certificate chain.");
					}
					DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions =
							digitalIdentityAndTrust.get().getConfig();
					CryX509Identity identity =
							digitalIdentityAndTrustOptions.getIdentity().orElse(
									CryX509Identity.getDefaultInstance());
					identity = identity.newBuilder()
							.setExtraCertificates(uploadedCertificates)
							.build();
					digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder()
							.setIdentity(identity)
							.build();
					objectsBuilder.digitalIdentityAndTrusts().replace(
							digitalIdentityAndTrust.get().newBuilder()
									.setConfig(digitalIdentityAndTrustOptions)
									.build());
				}

				final ConfigStatusConfiguration newConfig =
						configData.get().getData().newBuilder()
								.setObjects(objectsBuilder.build())
								.build();

				//Set configuration
				final PbIdentifier systemIdentifier =
						configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// The revision read together with the config is passed back, so the write is tied
				// to the working copy as it was read.
				final AnynodeConfigSystemData setConfigData =
						intBackend.anynodeConfigWorkingCopyService()
								.setConfig(intToken,
										PbOptional.of(systemIdentifier), newConfig,
										Overwrite.nothing(),
										PbOptional.of(revision));

				//Prepare response body
				final PbOptional<NetworkSecurityProfile> resultProfile =
						setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());
				// The profile is looked up by its name in the config returned by setConfig.
				if (!resultProfile.isPresent()) {
					final String reason = "Could not find newly set certificate chain.";
					RestResponseUtils.completeWithServerError(
							fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// The chain is read back from the stored config through the profile's relevant
				// options, which covers both the private and the named identity case. What is
				// returned is what was actually saved.
				final PbOptional<DigitalIdentityAndTrustOptions> relevantOptions =
						resultProfile.get().getConfig().getRelevantDigitalIdentityAndTrustOptions(setConfigData.getData().getObjects());
				if (!relevantOptions.isPresent() || !relevantOptions.get().getIdentity().isPresent()) {
					final String reason = "Could not find newly set certificate chain.";
					RestResponseUtils.completeWithServerError(
							fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final CryX509CertificateList extraCertificates =
						relevantOptions.get().getIdentity().get().getExtraCertificates();
				final JsonArray response =
						CryX509CertificateListRest.toJsonList(extraCertificates);

				//Send response
				RestResponseUtils.completeWithSuccess(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				//Cleanup backend.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (intReceiveBodyCoroutine != null) {
					intReceiveBodyCoroutine.process();
					//Although we don't handle the result, we have to process
					// it once more because it might have quit before but now,
					// it must be processed till it quits in any case.
					// And if it has quit already, it doesn't do anything.
				}
				// Like the body coroutine, the acquire coroutine is processed once more on halt so
				// it can run until it quits.
				if (intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}

        private final class AddCertificateChainRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;

            private RestRequestUtils.ReceiveFileUploadCoroutine intReceiveFileUploadCoroutine = null;
            private RestCertificateUtils.ReadCertificatePrivateKeyCoroutine intReadCertificatePrivateKeyCoroutine = null;
            private CertificatesPrivateKey intCertificatesPrivateKey = null;
            private ExclusiveAccessToken intToken = null;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine = null;
            private boolean intExclusiveAccessAcquired = false;

            AddCertificateChainRequestCoroutine(final WebServerConnection connection) {
                super(connection,
                        isTrs,
                        "/api/nodes/certificateChain/add",
                        fixUserManagement,
                        POST_PERMISSIONS,
                        0,
                        0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/certificateChain/add";

                // Each sub-step is created once and kept in a field, so that re-entering this
                // method after a suspension resumes the same coroutine instead of starting the
                // upload, key parsing or access request again.
                if (intReceiveFileUploadCoroutine == null) {
                    // Uploads are limited to 2 MiB.
                    intReceiveFileUploadCoroutine = RestRequestUtils.ReceiveFileUploadCoroutine
                            .newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, PbIntUnsigned.valueOf(MAX_UPLOADED_FILE_IN_MEMORY_SIZE), intHalt);
                }

                // A false result means the upload has not finished yet; returning here lets the
                // request be re-entered later, and every step below depends on the complete file
                // buffer.
                if (!intReceiveFileUploadCoroutine.process()) {
                    return;
                }

                // The optional password is read together with the uploaded buffer when the parsing
                // coroutine is created, so a re-entry does not read the parameter again.
                if (intReadCertificatePrivateKeyCoroutine == null) {
                    final PbBuffer fileBuffer = intReceiveFileUploadCoroutine.getResult();
                    final PbOptional<String> password = RestParameterUtils.getOptionalString(fixConnection, "password");
                    intReadCertificatePrivateKeyCoroutine = RestCertificateUtils.ReadCertificatePrivateKeyCoroutine.newInstance(fixConnection, fileBuffer, password, isTrs, trsOperation, intHalt);
                }

                if (!intReadCertificatePrivateKeyCoroutine.process()) {
                    return;
                }

                // The parsed result is cached so that later re-entries, while exclusive access is
                // still pending, do not fetch it again.
                if (intCertificatesPrivateKey == null) {
                    intCertificatesPrivateKey = intReadCertificatePrivateKeyCoroutine.getResult();
                }

                // The backend is resolved only once per request. The entry is released in the
                // finally block even if getting the backend throws; the backend itself stays held
                // until releaseRequestImpl cleans it up.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // The same token has to be passed to the exclusive-access coroutine and to
                // setConfig below, so it is read once and kept.
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                            .newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                }

                // Nothing in the configuration is read until exclusive access to the working copy
                // is held, so the configuration read, changed and written back below all fall
                // within that exclusive access.
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }

                if (!intExclusiveAccessAcquired) {
                    // The result of acquiring exclusive access is fetched but not used.
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                // The flag keeps the result from being fetched again once this point has been
                // passed.
                intExclusiveAccessAcquired = true;

                // The revision is kept alongside the data and is handed to setConfig, so the write
                // is tied to the revision that was read.
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final CryX509CertificateList certificates = intCertificatesPrivateKey.getCertificates();

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // The node is chosen from the telephony stacks by the request itself; the
                // certificates end up on whatever identity its network security profile uses.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                final PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw PbException.newInstance("Requested node has no referenced network security profile.");
                }

                NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // The profile either carries its own private identity options or names a shared
                // digital identity and trust object. In the first case the profile itself is
                // replaced; in the second only the named object is replaced, so every profile that
                // refers to it sees the added chain.
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    // With no identity yet, the default instance is used, so the upload creates an
                    // identity that holds only the new extra certificates.
                    CryX509Identity identity = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().getIdentity().orElse(CryX509Identity.getDefaultInstance());
                    final CryX509CertificateList.Builder extraCertificatesBuilder = identity.getExtraCertificates().newBuilder();
                    // The uploaded certificates are appended after the existing extra
                    // certificates; none are removed or deduplicated. For example, 2 existing plus
                    // 3 uploaded gives 5.
                    extraCertificatesBuilder.addAll(certificates);
                    identity = identity.newBuilder().setExtraCertificates(extraCertificatesBuilder.build()).build();
                    final DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions =
                            networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().newBuilder().setIdentity(identity).build();
                    networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions).build();
                    objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
                } else {
                    final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw PbException.newInstance("Requested node has no referenced digital identity and trust.");
                    }
                    CryX509Identity identity = digitalIdentityAndTrust.get().getConfig().getIdentity().orElse(CryX509Identity.getDefaultInstance());
                    final CryX509CertificateList.Builder extraCertificatesBuilder = identity.getExtraCertificates().newBuilder();
                    extraCertificatesBuilder.addAll(certificates);
                    identity = identity.newBuilder().setExtraCertificates(extraCertificatesBuilder.build()).build();
                    final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions =
                            digitalIdentityAndTrust.get().getConfig().newBuilder().setIdentity(identity).build();
                    objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
                }

                // Only the object table is swapped out; all other configuration data is carried
                // over from the copy that was read.
                final ConfigStatusConfiguration newConfig =
                        configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // Result object used to fetch the certificates.
                final AnynodeConfigSystemData setConfigData =
                        intBackend.anynodeConfigWorkingCopyService()
                                .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                // The profile is looked up again in the data returned by setConfig rather than the
                // locally built copy, so the response lists the extra certificates as they were
                // actually stored.
                final PbOptional<NetworkSecurityProfile> securityProfile = setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());

                if (!securityProfile.isPresent()) {
                    final String reason = "Could not find added certificate chain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Which options apply, private or named, is worked out again against the stored
                // objects, because either branch above may have changed them.
                final PbOptional<DigitalIdentityAndTrustOptions> relevantOptions = securityProfile.get().getConfig().getRelevantDigitalIdentityAndTrustOptions(setConfigData.getData().getObjects());

                // On success the response body is the whole extra-certificate list, not just the
                // certificates uploaded in this request.
                if (relevantOptions.isPresent() && relevantOptions.get().getIdentity().isPresent()) {
                    final CryX509CertificateList extraCertificates = relevantOptions.get().getIdentity().get().getExtraCertificates();
                    final JsonArray response = CryX509CertificateListRest.toJsonList(extraCertificates);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                    setResult();
                    return;
                }
                final String reason = "Could not find added certificate chain.";
                RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                throw RestRequestCompletedException.newInstance(reason);
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may still be null if the request ended before it was resolved, hence
                // the nullable cleanup.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt, any sub-coroutine already created is processed once more so it can see
                // the halt and finish; ones never created are skipped.
                if (intReceiveFileUploadCoroutine != null) {
                    intReceiveFileUploadCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Handles /api/nodes/certificateChain/remove: takes exclusive access to the anynode
         * configuration working copy, removes extra certificates from the node's identity by index
         * or by host name, stores the result and answers with the remaining extra certificates as
         * JSON.
         */
        private final class RemoveCertificateChainRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                    intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            RemoveCertificateChainRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/certificateChain/remove", fixUserManagement, DELETE_PERMISSIONS,
                      REMOVE_CERTIFICATE_CHAIN_VERSION_MIN, REMOVE_CERTIFICATE_CHAIN_VERSION_MAX);
            }

            /**
             * The request stops once the enclosing task has been told to halt.
             */
            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/nodes/certificateChain/remove";

                // The coroutine may run processRequestImpl several times; each stage is set up
                // once and kept in a field so a re-entry resumes where the last call returned.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry
                            = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
                                                                 getClass(), trsMethod, trsOperation);
                    // The backend is kept for the whole request; the entry's own reference is
                    // released at once, and the backend is released in releaseRequestImpl.
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine
                            = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance
                            (isTrs, trsOperation, isTask.asSignalable(), fixConnection,
                             intBackend, intToken, intHalt);
                }

                // A false result means exclusive access is still pending; returning lets the
                // coroutine be resumed later, and the earlier stages are skipped on re-entry
                // because their fields are already set.
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }

                // getResult is read only on the first pass after access is granted; a later pass
                // would otherwise ask for the result again.
                if (!intExclusiveAccessAcquired) {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                configDataAndRevision = (intBackend.anynodeConfigWorkingCopyService()).getConfig();

                PbOptional<AnynodeConfigSystemData> configData;
                configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                                              trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Every object below is read from this one snapshot, and the edited table is
                // written back against its revision.
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
                                                       trsOperation);
                PbOptional<NetworkSecurityProfile> networkSecurityProfile
                        = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw PbException.newInstance(
                            "Requested node has no referenced network security profile.");
                }

                // A missing index becomes -1, which selects removal by host instead.
                int index = RestParameterUtils.getOptionalInt(fixConnection, "index").orElse(-1);
                PbOptional<String> hostParameter = RestParameterUtils.getOptionalString(fixConnection, "host");

                CryX509CertificateList.Builder toBeRemoved
                        = CryX509CertificateList.Builder.newInstance();
                NetworkSecurityProfileOptions networkSecurityProfileOptions
                        = networkSecurityProfile.get().getConfig();
                PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = PbOptional.empty();
                DigitalIdentityAndTrustOptions relevantOptions;
                // A network security profile holds its digital identity and trust either privately
                // (value 0) or as the name of a shared object; the edit goes to whichever one
                // holds it, and the write-back below must take the same branch.
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    relevantOptions = networkSecurityProfile.get().getConfig()
                                                                        .getPrivateDigitalIdentityAndTrustOptions();
                } else {
                    digitalIdentityAndTrust
                            = objects.digitalIdentityAndTrusts()
                                      .get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName()
                                                   .getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw PbException.newInstance(
                                "Requested node has no referenced digital identity and trust.");
                    }
                    relevantOptions = digitalIdentityAndTrust.get().getConfig();
                }
                // A profile without an identity has no certificate chain, which is reported as a
                // bad parameter rather than a server error.
                CryX509Identity identity = relevantOptions.getIdentity().orElse(null);
                if (identity == null) {
                    isTrs.append(getClass(), "handleRemoveCertificateChain",
                                 "Requested node has no certificate chain.");
                    String reason = "Requested node has no certificate chain.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                                               trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                CryX509CertificateList extraCertificates
                        = identity.getExtraCertificates();

                // Index wins over host when both are given; host is used only when no non-negative
                // index is present.
                if (index < 0 && !hostParameter.isPresent()) {
                    isTrs.appendFmtBuffer(getClass(), "handleRemoveCertificateChain",
                                          "Required parameters are missing.",
                                          "host: " + hostParameter.toString()
                                          + ", index: " + index, false);
                    String reason =
                            "Required parameter either \"index\" or \"host\" not given or invalid.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                                               trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                } else if (index >= 0) {
                    if (index >= extraCertificates.size()) {
                        String reason = String.format("Index is out of range (0 <= index(%d) < %d).",
                                                      index, extraCertificates.size());
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                                                   trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    toBeRemoved.add(extraCertificates.get(index));
                } else {
                    // Removal by host matches a certificate by its subject common name or by any
                    // subject alternative name. Every matching certificate is removed, not just
                    // the first, and certificates that cannot be analysed are skipped.
                    for (CryX509Certificate cryCertificate : extraCertificates) {
                        PbOptional<CertCertificateExt> certificate
                                = CertUtils.analyseCertificate(cryCertificate);
                        if (!certificate.isPresent()) {
                            continue;
                        }
                        PbOptional<String> commonName = certificate.get().getSubject().getCommonName();
                        if (commonName
                                    .isPresent()
                            && commonName.get().equals(hostParameter.get())) {
                            toBeRemoved.add(cryCertificate);
                            // A common name match already marks this certificate, so its
                            // alternative names are not checked and it is not added twice.
                            continue;
                        }
                        CertCertificateAlternativeNameList alternativeNames
                                = certificate.get().getSubjectAlternativeNames();
                        for (CertCertificateAlternativeName alternativeName : alternativeNames) {
                            if (alternativeName.getName().equals(hostParameter.get())) {
                                toBeRemoved.add(cryCertificate);
                                // One matching alternative name is enough; the break stops the
                                // same certificate from being added once per matching name.
                                break;
                            }
                        }
                    }
                }

                CryX509CertificateList.Builder extraCertificatesBuilder
                        = extraCertificates.newBuilder();
                // If nothing matched, the list is written back unchanged and the request still
                // succeeds.
                extraCertificatesBuilder.removeAll(toBeRemoved.build());

                identity = identity.newBuilder().setExtraCertificates(extraCertificatesBuilder.build()).build();

                relevantOptions = relevantOptions.newBuilder().setIdentity(identity).build();

                ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    networkSecurityProfileOptions
                            = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(relevantOptions).build();
                    objectsBuilder.networkSecurityProfiles().replace
                            (networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions)
                                              .build());
                } else {
                    // Reaching this branch means the lookup above found the shared object, since
                    // an empty result has already thrown.
                    PbAsserts.assertPresent(digitalIdentityAndTrust, "digitalIdentityAndTrust");
                    objectsBuilder.digitalIdentityAndTrusts().replace
                            (digitalIdentityAndTrust.get().newBuilder().setConfig(relevantOptions).build());
                }

                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                                                              .setObjects(objectsBuilder.build()).build();

                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();
                // The revision read with getConfig is passed back so the write is tied to the
                // configuration that was edited, and the exclusive access token must be the one
                // acquired above.
                AnynodeConfigSystemData setConfigData
                        = intBackend.anynodeConfigWorkingCopyService().setConfig(
                        (intToken),
                        PbOptional.of(systemIdentifier),
                        newConfig,
                        Overwrite.nothing(),
                        PbOptional.of(revision));

                // The response is built from the configuration returned by setConfig, so the
                // client sees the stored certificate list rather than the locally edited one.
                PbOptional<NetworkSecurityProfile> securityProfile
                        = setConfigData.getData().getObjects().networkSecurityProfiles()
                                  .get(networkSecurityProfile.get().getName());
                if (!securityProfile.isPresent()) {
                    String reason =
                            "Could not find network security profile after certificate chain removal.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                                              trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                PbOptional<DigitalIdentityAndTrustOptions> modifiedOptions
                        = securityProfile.get().getConfig()
                                  .getRelevantDigitalIdentityAndTrustOptions(setConfigData.getData()
                                                                                     .getObjects());
                if (modifiedOptions.isPresent() && modifiedOptions.get().getIdentity().isPresent()) {
                    CryX509CertificateList newExtraCertificates = modifiedOptions.get().getIdentity().get()
                                                                          .getExtraCertificates();

                    JsonArray response = CryX509CertificateListRest.toJsonList(newExtraCertificates);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                                                          trsOperation, response);
                    setResult();
                    return;
                }

                String reason = "Could not find object after certificate chain removal.";
                RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                                          trsOperation, reason);
                throw RestRequestCompletedException.newInstance(reason);
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend is null if the request ended before it was fetched, hence the
                // nullable cleanup.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt the access coroutine gets one more process call so it can release or
                // abandon the exclusive access it may hold.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        private final class ClearCertificateChainRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            ClearCertificateChainRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/certificateChain/clear", fixUserManagement, DELETE_PERMISSIONS, CLEAR_CERTIFICATE_CHAIN_VERSION_MIN, CLEAR_CERTIFICATE_CHAIN_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";

                final String trsOperation = "/api/nodes/certificateChain/clear";

                // The backend entry is released right after taking the backend from it, so this
                // coroutine holds only the backend reference, which releaseRequestImpl gives back.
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

                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(),
                            fixConnection, intBackend, intToken, intHalt);
                }
                // process() returns false while exclusive access is still pending; the method
                // returns and is re-entered later, which is why backend, token and sub-coroutine
                // are kept in fields and only created when still null.
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }
                // getResult() is only called on the first pass after acquisition succeeds; the
                // flag stops a re-entered run from confirming the same acquisition twice.
                if (!intExclusiveAccessAcquired) {
                    // Confirm acquired exclusive access. This will also cause errors to be returned.
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // Get configuration data and revision.
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    // The error response is already sent, so the thrown exception only ends
                    // processing and must not produce a second response.
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Get requested node object.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                // Get network security profile of requested node.
                final PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    // A node without a network security profile is treated as an internal
                    // inconsistency, not as a client error with its own response.
                    throw PbException.newInstance("Requested node has no referenced network security profile.");
                }
                NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // isValueV0 marks the private set-up held inside the network security profile;
                // otherwise the value names a separate digital identity and trust object, and that
                // object is changed instead of the profile.
                if (!networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    // Digital identity and trust is referenced by name.

                    // Get referenced digital identity and trust object.
                    final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw PbException.newInstance("Requested node has no referenced digital identity and trust.");
                    }

                    PbOptional<CryX509Identity> identity = digitalIdentityAndTrust.get().getConfig().getIdentity();
                    // With no identity there are no extra certificates to clear, so the object
                    // table is left as read and setConfig receives the same objects.
                    if (identity.isPresent()) {
                        // Set extra certificates of referenced digital identity and trust to empty list.
                        identity = PbOptional.of(identity.get().newBuilder().setExtraCertificates(CryX509CertificateList.getEmptyInstance()).build());
                        final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig().newBuilder().setIdentity(identity).build();
                        // Only the referenced digital identity and trust object is replaced; the
                        // network security profile stays unchanged because it holds only the name.
                        objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
                    }
                } else {
                    // Digital identity and trust is set up privately in the network security profile.

                    PbOptional<CryX509Identity> identity = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().getIdentity();
                    if (identity.isPresent()) {
                        // Set extra certificates of private digital identity and trust to empty list.
                        identity = PbOptional.of(identity.get().newBuilder().setExtraCertificates(CryX509CertificateList.getEmptyInstance()).build());
                        final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().newBuilder().setIdentity(identity).build();
                        // The local options variable is reassigned so the replaced profile carries
                        // the new private identity.
                        networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions).build();
                        objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
                    }
                }

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // The revision read earlier is passed back so the write applies only on top of the
                // state the changes were built from.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                // Return extra certificates.
                // Get network security profile from working copy state after changes.
                final PbOptional<NetworkSecurityProfile> networkSecurityProfileNewState = setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());
                if (!networkSecurityProfileNewState.isPresent()) {
                    final String reason = "Could not find network security profile after certificate chain clear.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final PbOptional<CryX509Identity> identityReturn;
                if (!networkSecurityProfileNewState.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    // Digital identity and trust is referenced by name.
                    // Get referenced digital identity and trust object from working copy state after changes.
                    final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrustNewState = setConfigData.getData().getObjects().digitalIdentityAndTrusts().get(networkSecurityProfileNewState.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrustNewState.isPresent()) {
                        final String reason = "Could not find digital identity and trust after certificate chain clear.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    identityReturn = digitalIdentityAndTrustNewState.get().getConfig().getIdentity();
                } else {
                    // Digital identity and trust is set up privately in the network security profile.
                    identityReturn = networkSecurityProfileNewState.get().getConfig().getPrivateDigitalIdentityAndTrustOptions().getIdentity();
                }

                // A success body is only sent when extra certificates remain after the write;
                // otherwise the response has no body.
                if (identityReturn.isPresent() && !identityReturn.get().getExtraCertificates().isEmpty()) {
                    JsonArray response = CryX509CertificateListRest.toJsonList(identityReturn.get().getExtraCertificates());
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                } else {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                }

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may still be null if the request ended before it was resolved, hence
                // the nullable cleanup.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, the pending acquisition sub-coroutine is driven once more so it can observe
             * the halt and wind down before the base cleanup runs.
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
         * Read-only request: it needs no exclusive access or token and reads the working copy
         * directly.
         */
        private final class GetTrustedCertificatesRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            GetTrustedCertificatesRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/trustedCertificates/get", fixUserManagement, GET_PERMISSIONS, GET_TRUSTED_CERTIFICATES_VERSION_MIN, GET_TRUSTED_CERTIFICATES_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";

                final String trsOperation = "/api/nodes/trustedCertificates/get";

                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // Get configuration data and revision.
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Get requested node object.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                // Get network security profile of requested node.
                final PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw PbException.newInstance("Requested node has no referenced network security profile.");
                }

                final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions;
                if (!networkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    // Digital identity and trust is referenced by name.
                    // Get referenced digital identity and trust object.
                    final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get(networkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw PbException.newInstance("Requested node has no referenced digital identity and trust.");
                    }
                    digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
                } else {
                    // Digital identity and trust is set up privately in the network security profile.
                    digitalIdentityAndTrustOptions = networkSecurityProfile.get().getConfig().getPrivateDigitalIdentityAndTrustOptions();
                }

                // Certificates already emitted are tracked here; contains makes each check linear,
                // so the loop is quadratic in the number of certificates.
                final ArrayList<CertCertificateExt> addedCertificates = new ArrayList<>();
                final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
                // Trusted certificates that fail analysis are skipped rather than failing the
                // request, and duplicates after analysis are listed only once; equality is decided
                // by CertCertificateExt.
                for (final CryX509Certificate trustedCertificate : digitalIdentityAndTrustOptions.getTrustedCertificates()) {
                    final PbOptional<CertCertificateExt> certificate = CertUtils.analyseCertificate(trustedCertificate);
                    if (!certificate.isPresent()) {
                        continue;
                    }

                    if (addedCertificates.contains(certificate.get())) {
                        continue;
                    }

                    // The dateFormat parameter is read again on each pass; when it is absent or
                    // not recognised, the default ISO format is used.
                    final PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
                    final PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
                    final JsonObject json = CertCertificateRest.toJson(certificate.get(), false, false, iso.orElse(DateTimeIsoFormat.getDefault()));

                    responseBuilder.add(json);

                    addedCertificates.add(certificate.get());
                }

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, responseBuilder.build());

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

        }

        /**
         * Carries state across re-entries: the upload, the parsed certificate and private key, the
         * exclusive-access token and the certificate that was added, each kept in a field until
         * the request finishes.
         */
        private final class AddTrustedCertificateRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private RestRequestUtils.ReceiveFileUploadCoroutine intReceiveFileUploadCoroutine;
            private RestCertificateUtils.ReadCertificatePrivateKeyCoroutine intReadCertificatePrivateKeyCoroutine;
            private CertificatesPrivateKey intCertificatesPrivateKey = null;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;
            private PbOptional<CryX509Certificate> intAddedCertificate = PbOptional.empty();

            AddTrustedCertificateRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/trustedCertificates/add", fixUserManagement, POST_PERMISSIONS, ADD_TRUSTED_CERTIFICATES_VERSION_MIN, ADD_TRUSTED_CERTIFICATES_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException
            {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/nodes/trustedCertificates/add";

                // Sub-coroutines are created only once and kept in fields, because
                // processRequestImpl runs repeatedly and each call must continue the same upload,
                // read and lock steps.
                if (intReceiveFileUploadCoroutine == null)
                {
                    // uploads are limited to 2 MiB
                    intReceiveFileUploadCoroutine = RestRequestUtils.ReceiveFileUploadCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection,
                            PbIntUnsigned.valueOf(MAX_UPLOADED_FILE_IN_MEMORY_SIZE), intHalt);
                }

                // Each step is re-entered on every call until it finishes; a false result means
                // the upload is still in progress, so the method returns and resumes here on the
                // next call.
                if (!intReceiveFileUploadCoroutine.process())
                {
                    return;
                }
                if (intReadCertificatePrivateKeyCoroutine == null)
                {
                    PbOptional<String> password = RestParameterUtils.getOptionalString(fixConnection, "password");
                    intReadCertificatePrivateKeyCoroutine = RestCertificateUtils.ReadCertificatePrivateKeyCoroutine.newInstance(fixConnection, intReceiveFileUploadCoroutine.getResult(), password, isTrs,
                            trsOperation, intHalt);
                }
                if (!intReadCertificatePrivateKeyCoroutine.process())
                {
                    return;
                }
                // The read result is stored once so later re-entries reuse it instead of asking
                // the reader again.
                if (intCertificatesPrivateKey == null)
                {
                    intCertificatesPrivateKey = intReadCertificatePrivateKeyCoroutine.getResult();
                }

                if (intBackend == null)
                {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);

                    // The backend reference is taken from the entry, and the entry itself is
                    // released right away even when getBackend throws; the backend is released
                    // later in releaseRequestImpl.
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanup(backendEntry);
                    }
                }

                // The token is fetched once and reused both to acquire exclusive access and to
                // write the config, so both calls run under the same token.
                if (intToken == null)
                {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (intAcquireExclusiveAccessCoroutine == null)
                {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection,
                            intBackend, intToken, intHalt);
                }
                if (!intAcquireExclusiveAccessCoroutine.process())
                {
                    return;
                }
                // getResult is called only the first time access is reported as acquired; the flag
                // keeps later re-entries from reading the result again.
                if (!intExclusiveAccessAcquired)
                {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // The revision read here is passed back to setConfig, so the write is tied to the
                // config that was read.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent())
                {
                    String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                CryX509CertificateList certificates = intCertificatesPrivateKey.getCertificates();
                // Only the first certificate of the uploaded list is added; further certificates
                // in the upload, and the private key, are ignored.
                intAddedCertificate = certificates.getFirst();
                // An upload that yields no certificate is treated as unexpected rather than
                // answered with a client error response.
                if (!intAddedCertificate.isPresent())
                {
                    throw PbException.newInstance("Could not find any uploaded certificates.");
                }

                ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
                PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent())
                {
                    throw PbException.newInstance("Requested node has no referenced network security profile.");
                }

                NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

                ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                // A profile either holds its own private trust options or names a shared digital
                // identity and trust object; the certificate goes into whichever one the profile
                // uses.
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0())
                {
                    DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions();
                    CryX509CertificateList.Builder trustedCertificatesBuilder = privateDigitalIdentityAndTrustOptions.getTrustedCertificates().newBuilder();
                    trustedCertificatesBuilder.add(intAddedCertificate.get());
                    privateDigitalIdentityAndTrustOptions = privateDigitalIdentityAndTrustOptions.newBuilder().setTrustedCertificates(trustedCertificatesBuilder.build()).build();
                    networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions).build();
                    // The options are immutable, so each level is rebuilt from the inside out and
                    // the profile in the object table is replaced by name.
                    objectTableBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
                }
                else
                {
                    // When the profile does not hold private options, the value is treated as a
                    // record name of a shared digital identity and trust, and the certificate is
                    // added there.
                    PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts()
                            .get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent())
                    {
                        throw PbException.newInstance("Requested node has no referenced digital identity and trust.");
                    }
                    DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
                    CryX509CertificateList.Builder trustedCertificatesBuilder = digitalIdentityAndTrustOptions.getTrustedCertificates().newBuilder();
                    trustedCertificatesBuilder.add(intAddedCertificate.get());
                    digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder().setTrustedCertificates(trustedCertificatesBuilder.build()).build();
                    // Changing the shared object affects every profile that references it, not
                    // just this node's profile.
                    objectTableBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
                }

                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();
                // The write is conditional on the revision read above and overwrites nothing, so
                // it cannot silently replace changes made since that read.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(),
                        PbOptional.of(revision));
                // The written config is read back and checked, so the response describes the
                // certificate as it was actually stored.
                PbOptional<NetworkSecurityProfile> modifiedNetworkSecurityProfile = setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());
                if (!modifiedNetworkSecurityProfile.isPresent())
                {
                    String reason = "Could not find network security profile where new trusted certificate was added to.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                CryX509CertificateList trustedCertificates;
                // The same choice between private options and a named object is made again on the
                // stored profile, since its reference comes from the written config.
                if (modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0())
                {
                    trustedCertificates = modifiedNetworkSecurityProfile.get().getConfig().getPrivateDigitalIdentityAndTrustOptions().getTrustedCertificates();
                }
                else
                {
                    PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = setConfigData.getData().getObjects().digitalIdentityAndTrusts()
                            .get(modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent())
                    {
                        String reason = "Could not find digital identity and trust where new trusted certificate was added to.";

                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    trustedCertificates = digitalIdentityAndTrust.get().getConfig().getTrustedCertificates();
                }
                CryX509Certificate addedCertificate = null;
                // The certificate is matched by equality with the uploaded one; the first equal
                // entry is used.
                for (CryX509Certificate trustedCertificate : trustedCertificates)
                {
                    if (trustedCertificate.equals(intAddedCertificate.get()))
                    {
                        addedCertificate = trustedCertificate;
                        break;
                    }
                }
                if (addedCertificate == null)
                {
                    String reason = "Could not find newly added trusted certificate even though it should be there.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // If the stored certificate cannot be analysed, the request still succeeds with a
                // plain text message instead of JSON details.
                PbOptional<CertCertificateExt> certificate = CertUtils.analyseCertificate(addedCertificate);
                if (certificate.isPresent())
                {
                    PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
                    // An unknown or missing dateFormat parameter falls back to the default ISO
                    // format.
                    DateTimeIsoFormat iso = DateTimeIsoFormat.fromString(dateFormat).orElse(DateTimeIsoFormat.getDefault());

                    JsonObject response = CertCertificateRest.toJson(certificate.get(), iso);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                }
                else
                {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Successfully imported certificate.");
                }

                // setResult marks the coroutine finished only after a success response has been
                // sent; the error paths above send their response and then throw
                // RestRequestCompletedException instead.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                // intBackend may still be null if the request ended before the backend was
                // resolved, so the nullable release is used.
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            /**
             * On halt, each sub-coroutine that was started is processed once more so it can finish
             * its own cleanup before the base class cleans up.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                if (intReceiveFileUploadCoroutine != null)
                {
                    intReceiveFileUploadCoroutine.process();
                }
                if (intReadCertificatePrivateKeyCoroutine != null)
                {
                    intReadCertificatePrivateKeyCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null)
                {
                    intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

		private final class ClearTrustedCertificatesRequestCoroutine extends RestRequestCoroutine
		{
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired;

			ClearTrustedCertificatesRequestCoroutine(final WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/trustedCertificates/clear", fixUserManagement, DELETE_PERMISSIONS, CLEAR_TRUSTED_CERTIFICATES_VERSION_MIN, CLEAR_TRUSTED_CERTIFICATES_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException
			{
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/trustedCertificates/clear";

				// The backend is looked up once and held across re-entries; the entry reference is
				// dropped right away, and the backend itself is released in releaseRequestImpl.
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					}
					finally {
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}
				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
				}
				// The coroutine is re-entered until this returns true; returning here yields and
				// the next call resumes from the fields kept above, which is why backend, token
				// and sub-coroutine are created only when still null.
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					return;
				}
				// getResult is taken only once; after the first pass the flag stays set so later
				// re-entries skip it and go straight to the config work.
				if (!intExclusiveAccessAcquired) {
					// getResult is called for its effect; a failure to gain exclusive access
					// surfaces here before any config is read or written.
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				intExclusiveAccessAcquired = true;

				// The revision read together with the config is passed back to setConfig, so the
				// write is tied to the working copy state this request read.
				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				final PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
				if (!networkSecurityProfile.isPresent()) {
					// A node without a network security profile is treated as an internal error
					// rather than a client error response.
					throw PbException.newInstance("Requested node has no referenced network security profile.");
				}
				NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();
				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				// A profile either holds its own private trust options (V0) or names a shared
				// digital identity and trust object (V1); the certificates are cleared in
				// whichever place the profile actually uses.
				if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
					final DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().newBuilder().setTrustedCertificates(CryX509CertificateList.getEmptyInstance()).build();
					networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions).build();
					// Only the profile is replaced; a shared digital identity and trust object is
					// left untouched on this branch.
					objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
				}
				else {
					// The V1 value is a record name; clearing here empties the trust list
					// of the shared object, which affects every profile that names it.
					final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
					if (!digitalIdentityAndTrust.isPresent()) {
						throw PbException.newInstance("Requested node has no referenced digital identity and trust.");
					}
					final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig().newBuilder().setTrustedCertificates(CryX509CertificateList.getEmptyInstance()).build();
					objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
				}

				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// Nothing is overwritten beyond the new config, and system identifier plus read
				// revision go along so the backend can match the write to what was read.
				final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

				// The result is checked against the config returned by setConfig, not the one
				// built here, so the response reflects what the backend stored.
				final PbOptional<NetworkSecurityProfile> modifiedNetworkSecurityProfile = setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());
				if (!modifiedNetworkSecurityProfile.isPresent()) {
					final String reason = "Could not find network security profile after clearing its trusted certificates.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final boolean clearedCertificates;
				// The profile is inspected again after the write, since the stored profile decides
				// which trust list to check.
				if (modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
					clearedCertificates = modifiedNetworkSecurityProfile.get().getConfig().getPrivateDigitalIdentityAndTrustOptions().getTrustedCertificates().isEmpty();
				}
				else {
					final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = setConfigData.getData().getObjects().digitalIdentityAndTrusts().get(modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().getValue1());
					if (!digitalIdentityAndTrust.isPresent()) {
						final String reason = "Could not find digital identity and trust after clearing its trusted certificates.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					clearedCertificates = digitalIdentityAndTrust.get().getConfig().getTrustedCertificates().isEmpty();
				}
				// Both branches report success; the message is added only when the stored trust
				// list really is empty.
				if (clearedCertificates) {
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Successfully cleared all trusted certificates.");
				}
				else {
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
				}
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				// Null when the request ended before the backend lookup finished.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				if (intAcquireExclusiveAccessCoroutine != null) {
					// One more step lets the exclusive-access sub-coroutine wind down when the
					// request is halted, before the base cleanup runs.
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		private final class GetTransportsConnectionRequestCoroutine extends RestRequestCoroutine
		{
			private Backend<?, ?> intBackend;

			GetTransportsConnectionRequestCoroutine(final WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/transportConnections/get", fixUserManagement, GET_PERMISSIONS, GET_TRANSPORT_CONNECTIONS_VERSION_MIN, GET_TRANSPORT_CONNECTIONS_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException
			{
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/transportConnections/get";

				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					}
					finally {
						References.cleanup(backendEntry);
					}
				}
				// This read-only request takes no token and no exclusive access, unlike the clear
				// request, and reads the working copy as it stands.
				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				final PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
				if (!sipNode.isPresent()) {
					throw PbException.newInstance("Requested node has no referenced SIP node.");
				}

				final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				final TelephonyViaSipRouteList baseRoutes = sipNode.get().getConfig().getBaseRoutes();
				// One JSON object per base route, in route list order; an empty route list gives
				// an empty array.
				for (final TelephonyViaSipRoute baseRoute : baseRoutes) {
					// The plain route may be absent; the optional is passed on as is and the JSON
					// conversion handles the missing case.
					final PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute = objects.sipRoutesPlainRoutes().get(baseRoute.getSipRoutesRouteName());
					final JsonObject object = TelephonyViaSipRouteRest.toJson(baseRoute, sipRoutesRoute);
					responseBuilder.add(object);
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, responseBuilder.build());
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
		}

		/**
		 * Appends one route taken from the JSON body to the base routes of the SIP node referenced
		 * by the requested node, and answers with the stored route.
		 */
		private final class AddTransportConnectionsRequestCoroutine extends RestRequestCoroutine {
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private JsonObject intReceivedJsonObject = null;

			private Backend<?, ?> intBackend;

			private ExclusiveAccessToken intToken;

			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired;

			AddTransportConnectionsRequestCoroutine(WebServerConnection connection) {
				super(connection, NodeWebService.Imp.this.isTrs, "/api/nodes/transportConnections/add",
						NodeWebService.Imp.this.fixUserManagement, POST_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return NodeWebService.Imp.this.extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/transportConnections/add";

				if (intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine =
							RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(NodeWebService.Imp.this.isTrs,
									trsOperation, NodeWebService.Imp.this.isTask.asSignalable(),
									NodeWebService.Imp.this.isTask.asAlertable(), fixConnection,
									PbDefaultable.getDefault(), intHalt
							);
				}
				// Each call resumes where the previous one returned; false means the body is still
				// incomplete, so the request is left to be re-entered later without doing any
				// further work.
				if (!intReceiveJsonObjectCoroutine.process()) {
					return;
				}
				// The received body is fetched only once, so a re-entry after a yield keeps the
				// same object instead of reading the coroutine result again.
				if (intReceivedJsonObject == null) {
					intReceivedJsonObject =
							intReceiveJsonObjectCoroutine.getResult();
				}
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
							NodeWebService.Imp.this.fixBackendsService, NodeWebService.Imp.this.isTrs, getClass(),
							trsMethod, trsOperation
					);
					// The backend reference is taken out of the entry before the entry is
					// released; releaseRequestImpl cleans up the backend itself, so the entry must
					// not keep it alive.
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) {
					intToken =
							RestRequestUtils.getAnynodeConfigToken(NodeWebService.Imp.this.isTrs, fixConnection);
				}

				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine =
							RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
									NodeWebService.Imp.this.isTrs, trsOperation,
									NodeWebService.Imp.this.isTask.asSignalable(), fixConnection, intBackend,
									intToken, intHalt
							);
				}
				// Nothing below may run until exclusive access to the working copy is held;
				// returning here yields and the whole method is re-entered from the top, where
				// every step above is skipped because its field is already set.
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					return;
				}
				// getResult is read only once, on the first pass after acquisition completes; the
				// flag keeps later passes from asking for the result again.
				if (!intExclusiveAccessAcquired) {
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				intExclusiveAccessAcquired = true;

				final TelephonyViaSipRoute addedTelSipRoute;

				try {
					addedTelSipRoute = TelephonyViaSipRouteRest.fromJson(intReceivedJsonObject);
				} catch (final PbRestorationException e) {
					RestResponseUtils.completeWithBadParameter(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation,
							"Missing parameter: \"transportConnectionId\"");
					throw RestRequestCompletedException.newInstance(e);
				}

				// The revision is read together with the data so that setConfig below writes only
				// on top of the same revision; a concurrent change in between makes the write fail
				// instead of silently overwriting it.
				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService().getConfig();

				if (!configDataAndRevision.getValue0().isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();

				final TelephonyStack requestedNode =
						NodeWebService.Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);

				final PbOptional<TelephonyViaSipStack> sipNode =
						NodeUtils.getSipNode(requestedNode, objects);

				// A node without a SIP node is treated as an internal inconsistency, not as bad
				// client input, so no response is completed here.
				if (!sipNode.isPresent()) {
					throw PbException.newInstance("Requested node has no referenced SIP node.");
				}

				// The new route is appended after the existing base routes, so their order and
				// indexes stay unchanged.
				final TelephonyViaSipRouteList.Builder listBuilder = sipNode.get().getConfig().getBaseRoutes().newBuilder();
				listBuilder.add(addedTelSipRoute);

				TelephonyViaSipStack telSipStack = sipNode.get().newBuilder()
				                                          .setConfig(sipNode.get().getConfig().newBuilder()
				                                                            .setBaseRoutes(listBuilder.build())
				                                                            .build())
				                                          .build();


				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

				// The route name is looked up among the SIP routes of the copied table; an unknown
				// name rejects the whole request before anything is written.
				final PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute =
						objectsBuilder.sipRoutesRoutes().get(addedTelSipRoute.getSipRoutesRouteName());

				if (sipRoutesRoute.isPresent()) {
					StandardTransportConnection standardTransportConnection;
					if (sipRoutesRoute.get() instanceof StandardTransportConnection) {
						standardTransportConnection = (StandardTransportConnection) sipRoutesRoute.get();

						// A standard transport connection gets bound to this SIP node only when it
						// has no stack name yet; a connection already bound elsewhere is left as
						// it is.
						if (!standardTransportConnection.getConfig().getTelephonyViaSipStackName().isPresent()) {
							final StandardTransportConnectionOptions routeConfig =
									standardTransportConnection.getConfig()
									                           .newBuilder()
									                           .setTelephonyViaSipStackName(sipNode.get().getName())
									                           .build();
							standardTransportConnection = standardTransportConnection.newBuilder()
							                                                         .setConfig(routeConfig)
							                                                         .build();

							standardTransportConnection.replaceIn(objectsBuilder);
						}
					}

					// The stack is replaced only after the transport connection, and in the same
					// builder, so both changes reach setConfig as one configuration.
					telSipStack.replaceIn(objectsBuilder);
				} else {
					final String reason =
							"Invalid parameter \"transportConnectionId\": " + addedTelSipRoute.getSipRoutesRouteName();
					RestResponseUtils.completeWithBadParameter(fixConnection, NodeWebService.Imp.this.isTrs,
							getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusConfiguration newConfig =
						configDataAndRevision.getValue0().get().getData().newBuilder()
						                     .setObjects(objectsBuilder.build()).build();

				final PbIdentifier systemIdentifier =
						configDataAndRevision.getValue0().get().getSystemIdentifier();

				final Revision revision = configDataAndRevision.getValue1();

				// Overwrite.nothing together with the expected revision makes this a conditional
				// write of the whole configuration.
				final AnynodeConfigSystemData setConfigData =
						intBackend.anynodeConfigWorkingCopyService()
								.setConfig(intToken, PbOptional.of(systemIdentifier), newConfig,
										Overwrite.nothing(), PbOptional.of(revision));

				final PbOptional<TelephonyViaSipStack> modifiedTelSipStack =
						setConfigData.getData().getObjects().telephonyViaSipStacks()
						             .get(telSipStack.getName());

				if (!modifiedTelSipStack.isPresent()) {
					final String reason = "Could not find modified SIP node.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				TelephonyViaSipRoute lookupTelSipRoute = null;

				// The route is located again in the stored result by equality, so the response
				// shows what was actually saved; with duplicate equal routes the first match is
				// returned.
				for (final TelephonyViaSipRoute telephonyViaSipRoute :
						modifiedTelSipStack.get().getConfig().getBaseRoutes()) {
					if (telephonyViaSipRoute.equals(addedTelSipRoute)) {
						lookupTelSipRoute = telephonyViaSipRoute;
						break;
					}
				}
				if (lookupTelSipRoute == null) {
					final String reason =
							"Could not find added transport connection even though it should be there.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				// The SIP route is looked up in newConfig, the configuration that was sent, not in
				// the stored result.
				final JsonObject response =
						TelephonyViaSipRouteRest.toJson(lookupTelSipRoute,
								newConfig.getObjects().sipRoutesRoutes().get(lookupTelSipRoute.getSipRoutesRouteName()));
				RestResponseUtils.completeWithSuccess(fixConnection,
						NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation,
						response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend reference taken while processing; nullable because the
				// request may end before a backend was obtained.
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
		 * Removes one base route, chosen by its zero-based "index" parameter, from the SIP node
		 * referenced by the requested node.
		 */
		private final class RemoveTransportConnectionRequestCoroutine extends RestRequestCoroutine {
			private Backend<?, ?> intBackend;

			private ExclusiveAccessToken intToken;

			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired;

			RemoveTransportConnectionRequestCoroutine(WebServerConnection connection) {
				super(connection, NodeWebService.Imp.this.isTrs, "/api/nodes/transportConnections/remove",
						NodeWebService.Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return NodeWebService.Imp.this.extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/transportConnections/remove";

				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
							NodeWebService.Imp.this.fixBackendsService, NodeWebService.Imp.this.isTrs, getClass(),
							trsMethod, trsOperation
					);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) {
					intToken =
							RestRequestUtils.getAnynodeConfigToken(NodeWebService.Imp.this.isTrs, fixConnection);
				}

				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine =
							RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
									NodeWebService.Imp.this.isTrs, trsOperation,
									NodeWebService.Imp.this.isTask.asSignalable(), fixConnection, intBackend,
									intToken, intHalt
							);
				}
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					return;
				}
				if (!intExclusiveAccessAcquired) {
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				intExclusiveAccessAcquired = true;

				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService().getConfig();

				final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				final TelephonyStack requestedNode =
						NodeWebService.Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);

				final PbOptional<TelephonyViaSipStack> sipNode =
						NodeUtils.getSipNode(requestedNode, objects);

				if (!sipNode.isPresent()) {
					throw PbException.newInstance("Requested node has no referenced SIP node.");
				}

				final PbOptional<Integer> routeIndex = RestParameterUtils.getOptionalInt(fixConnection, "index");

				if (!routeIndex.isPresent()) {
					final String reason = "Missing parameter: \"index\"";
					RestResponseUtils.completeWithBadParameter(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				TelephonyViaSipRouteList routes = sipNode.get().getConfig().getBaseRoutes();

				// Valid range is 0 to size-1; with an empty list every index is rejected. For size
				// 3, index 3 fails and index 2 removes the last route.
				if (routeIndex.get() < 0 || routeIndex.get() > routes.size()-1) {
					final String reason = String.format("Index %s out of bounds for list of size %s.",
							routeIndex.get(), routes.size());
					RestResponseUtils.completeWithBadParameter(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final TelephonyViaSipRouteList.Builder routesBuilder = routes.newBuilder();
				// intValue makes sure the int-position remove is called, never an object-based
				// overload taking the boxed Integer.
				routesBuilder.remove(routeIndex.get().intValue());
				routes = routesBuilder.build();

				final TelephonyViaSipOptions stackOptions = sipNode.get().getConfig().newBuilder()
				                                                   .setBaseRoutes(routes).build();

				final TelephonyViaSipStack telSipStack = sipNode.get().newBuilder()
				                                                .setConfig(stackOptions)
				                                                .build();


				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

				telSipStack.replaceIn(objectsBuilder);

				final ConfigStatusConfiguration newConfig =
						configData.get().getData().newBuilder()
						          .setObjects(objectsBuilder.build())
						          .build();


				final PbIdentifier systemIdentifier =
						configData.get().getSystemIdentifier();

				final Revision revision = configDataAndRevision.getValue1();

				final AnynodeConfigSystemData setConfigData =
						intBackend.anynodeConfigWorkingCopyService()
								.setConfig(intToken, PbOptional.of(systemIdentifier), newConfig,
										Overwrite.nothing(), PbOptional.of(revision));

				final PbOptional<TelephonyViaSipStack> modifiedTelSipStack =
						setConfigData.getData().getObjects().telephonyViaSipStacks()
						             .get(telSipStack.getName());

				if (!modifiedTelSipStack.isPresent()) {
					final String reason = "Could not find modified SIP node.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// The reply is the full remaining route list as stored, so clients can re-read the
				// indexes after the shift caused by the removal.
				RestResponseUtils.completeWithSuccess(fixConnection,
						NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation,
						TelephonyViaSipRouteListRest.toJsonList(
								modifiedTelSipStack.get().getConfig().getBaseRoutes()));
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

        private final class SetTransportConnectionsRequestCoroutine extends RestRequestCoroutine {
            private JsonArray intReceivedJsonArray;
            private Backend<?, ?> intBackend;
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            SetTransportConnectionsRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/transportConnections/set", fixUserManagement, POST_PERMISSIONS, SET_CONNECTION_VERSION_MIN, SET_CONNECTION_VERSION_MAX);

                intReceivedJsonArray = null;
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/transportConnections/set";

                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                // This method is re-entered until each sub-coroutine reports completion, so every
                // step before the actual work is guarded by a null or flag check and keeps its
                // result in a field across calls.
                if (!intReceiveJsonArrayCoroutine.process()) {
                    return;
                }

                if (intReceivedJsonArray == null) {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                if (intBackend == null) {
                    // The backend is taken out of the entry before the entry is released, and is
                    // itself released in releaseRequestImpl, which also covers requests that stop
                    // early.
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                }
                // The exclusive-access coroutine must finish before the config is read, so the
                // read, modify and write below happen under the token; a false return means it is
                // still pending and processRequestImpl will be called again.
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }
                // getResult is called only once, on the first pass after acquisition completes;
                // later re-entries skip it because the flag is already set.
                if (!intExclusiveAccessAcquired) {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // Parse routes from JSON request data.
                final TelephonyViaSipRouteList newRoutes;
                try {
                    newRoutes = TelephonyViaSipRouteListRest.fromJson(intReceivedJsonArray);
                } catch (PbRestorationException e) {
                    // Any restoration failure of the request body is reported as a bad parameter
                    // and ends the request; the exception carries the cause.
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Missing parameter: \"transportConnectionId\"");
                    throw RestRequestCompletedException.newInstance(e);
                }

                // Request current anynode config.
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();

                // Get SIPGateway node from the anynode configuration that matches the gotten node index.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
                final PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent()) {
                    throw PbException.newInstance("Requested node has no referenced SIP node.");
                }

                // Set routes.
                final TelephonyViaSipStack telSipStack = sipNode.get().newBuilder().setConfig(sipNode.get().getConfig().newBuilder().setBaseRoutes(newRoutes).build()).build();

                // Store SipGateway node back to anynode configuration.
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                // replaceIn swaps the stack with the same name in the builder, which is why the
                // name is used afterwards to look it up in the written result.
                telSipStack.replaceIn(objectsBuilder);
                final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                // Set modified anynode configuration.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                // Get modified SIPGateway node from resulting anynode configuration.
                final PbOptional<TelephonyViaSipStack> modifiedTelSipStack = setConfigData.getData().getObjects().telephonyViaSipStacks().get(telSipStack.getName());
                if (!modifiedTelSipStack.isPresent()) {
                    final String reason = "Could not find modified SIP node.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Convert routes of the SipGateway node to JSON.
                final JsonArray response = TelephonyViaSipRouteListRest.toJsonList(modifiedTelSipStack.get().getConfig().getBaseRoutes());

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, response);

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

        private final class ClearTransportConnectionsRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            ClearTransportConnectionsRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/transportConnections/clear", fixUserManagement, DELETE_PERMISSIONS, CLEAR_TRANSPORT_CONNECTIONS_VERSION_MIN, CLEAR_TRANSPORT_CONNECTIONS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/transportConnections/clear";

                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                }
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }
                if (!intExclusiveAccessAcquired) {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // Request current anynode config.
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Get SIPGateway node from the anynode configuration that matches the gotten node index.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
                final PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent()) {
                    throw PbException.newInstance("Requested node has no referenced SIP node.");
                }

                // Get routes from SIPGateway node.
                final TelephonyViaSipRouteList routes = sipNode.get().getConfig().getBaseRoutes();

                // Clear routes.
                final TelephonyViaSipOptions stackOptions = sipNode.get().getConfig().newBuilder().setBaseRoutes(TelephonyViaSipRouteList.getEmptyInstance()).build();
                final TelephonyViaSipStack telSipStack = sipNode.get().newBuilder().setConfig(stackOptions).build();

                // Store SipGateway node back to anynode configuration.
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                telSipStack.replaceIn(objectsBuilder);

                // removeRoutes defaults to true: route graphs are removed unless the caller
                // explicitly passes false.
                final PbOptional<Boolean> removeRoutes = RestParameterUtils.getOptionalBool(fixConnection, "removeRoutes");

                if (!removeRoutes.isPresent() || removeRoutes.get()) {
                    // Remove the graphs of former routes that are no longer referenced.
                    for (TelephonyViaSipRoute route : routes) {
                        final PbOptional<CsObjectRecordName> routeName = route.getSipRoutesRouteName();
                        if (!routeName.isPresent()) {
                            continue;
                        }

                        final PbOptional<? extends SipRoutesRoute<?, ?>> routeObject = objects.sipRoutesRoutes().get(routeName);
                        if (!routeObject.isPresent()) {
                            continue;
                        }

                        // References are checked against the builder's current state, which
                        // already has the cleared stack, so a route used only by this node counts
                        // as unreferenced while one shared with another object is kept.
                        final ConfigStatusObjectTable referencingObjects = routeObject.get().getReferencingObjects(objectsBuilder.build());
                        if (!referencingObjects.isEmpty()) {
                            continue;
                        }

                        // Removing a graph changes the builder, so the next route's reference
                        // check sees that removal as well.
                        objectsBuilder.removeGraph(routeName.get(), true);
                    }
                }

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                // Set modified anynode configuration.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));

                // Get modified SIPGateway node from resulting anynode configuration.
                final PbOptional<TelephonyViaSipStack> modifiedTelSipStack = setConfigData.getData().getObjects().telephonyViaSipStacks().get(telSipStack.getName());
                if (!modifiedTelSipStack.isPresent()) {
                    final String reason = "Could not find modified SIP node.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Even after a successful write the stored routes are checked again; if any
                // remain, a server error is reported instead of success.
                if (!modifiedTelSipStack.get().getConfig().getBaseRoutes().isEmpty()) {
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Did not clear transport connections as desired.");
                } else {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Cleared transport connections.");
                }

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
	}
}
