/*
 * Holds one detail-level object per component type plus a save flag, and converts the whole set to
 * and from a PbStore. Builder collects the values, starting every component at its default, and
 * build() turns them into an immutable DetailLevels; newBuilder() and Builder.copyOf go the other
 * way. store() always writes the flag, and only when the flag is true does it write each component
 * that reports itself non-default, under that component's Stores key. Builder.restore reads those
 * keys back and leaves absent ones at their defaults. equals and hashCode cover the flag and every
 * component, hashCode caches its result in the only non-final field, and toString prints the
 * stored form.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of per-component detail levels plus one flag that decides whether the component
 * levels are persisted at all. Instances are built only through Builder, and all component fields
 * are non-null, because every Builder setter rejects null and the Builder starts each field at the
 * component's default instance.
 */
public class DetailLevels {

	/**
	 * Shared instance with the flag off and every component at its default. It is built once when
	 * the class initialises, so Builder and all component default instances must already be usable
	 * at that point.
	 */
	private static final DetailLevels DEFAULT_INSTANCE = new DetailLevels(Builder.newInstance());
	
	/**
	 * Returns the same shared default object on every call.
	 */
	public static DetailLevels getDefaultInstance() {
		// Callers that need "is this the default?" should use equals rather than ==. Any instance
		// built from an untouched Builder, or restored from a store that has no keys, is equal to
		// this object but is a different object.
		return DetailLevels.DEFAULT_INSTANCE;
	}
	
	/**
	 * Inverse of store(). Any key missing from the store leaves that component at its default, and
	 * a missing flag leaves it false.
	 */
	public static DetailLevels restore(final PbStore store) {
		// Builds at once, so the caller cannot adjust fields between reading and building; use
		// Builder.restore for that. A store holding no recognised key gives an instance equal to
		// getDefaultInstance().
		return DetailLevels.Builder.restore(store).build();
	}
	
	/**
	 * Primitive field, so it is never null even though the accessors use Boolean.
	 */
	private final boolean saveDetailLevels;
	/**
	 * Component fields, one for each Stores constant. The same order is kept in the constructor,
	 * the copy constructor, hashCode, equals, store and restore. A new component needs an entry in
	 * each of those places, plus a Builder field, getter and setter and a Stores constant; leaving
	 * out any one of them either drops the component from persistence or lets equal objects hash
	 * differently.
	 */
	private final AggregateDirectoryDetailLevels aggregateDirectory;
	private final AudioMediaSourceDetailLevels audioMediaSource;
	private final AuthenticationProfileDetailLevels authenticationProfile;
	private final AzureDialStringDirectoryDetailLevels azureDialStringDirectory;
	private final CapiClientDetailLevels capiClient;
	private final CapiClientNodeDetailLevels capiClientNode;
	private final ConditionDetailLevels condition;
	private final DatabaseConnectedDirectoryDetailLevels databaseConnectedDirectory;
	private final DialStringRewritingDetailLevels dialStringRewriting;
	private final DigitalIdentityAndTrustDetailLevels digitalIdentityAndTrust;
	private final DirectoryRouteSupervisionDetailLevels directoryRouteSupervision;
	private final ElinBindingDatabaseDetailLevels elinBindingDatabase;
	private final FileMediaSourceDetailLevels fileMediaSource;
	private final HotStandbyDetailLevels hotStandby;
	private final HttpClientDetailLevels httpClient;
	private final HttpServerDetailLevels httpServer;
	private final IpcClientDetailLevels ipcClient;
	private final LdapClientConnectionDetailLevels ldapClientConnection;
	private final LdapDirectoryDetailLevels ldapDirectory;
	private final LoadBalancerDetailLevels loadBalancer;
	private final LoadBalancingTransportConnectionDetailLevels loadBalancingTransportConnection;
	private final MediaFileRecorderDetailLevels mediaFileRecorder;
	private final MediaRecorderDetailLevels mediaRecorder;
	private final MediaRecordingMultiplexerDetailLevels mediaRecordingMultiplexer;
	private final MediaTelephonyRecorderDetailLevels mediaTelephonyRecorder;
	private final MediaTranscodingOptionsDetailLevels mediaTranscodingOptions;
	private final MediaNegotiationDetailLevels mediaNegotiation;
	private final MediaNegotiationForwarderDetailLevels mediaNegotiationForwarder;
	/**
	 * Field names here match the Builder field names one to one, which the constructor relies on
	 * when it copies builder.x into this.x for each component.
	 */
	private final MediaNegotiationMicrosoftTeamsExtensionsDetailLevels mediaNegotiationMicrosoftTeamsExtensions;
	private final MicrosoftGraphClientDetailLevels microsoftGraphClient;
	private final MicrosoftTeamsConnectivityDetailLevels microsoftTeamsConnectivity;
	private final MicrosoftTeamsTenantDetailLevels microsoftTeamsTenant;
	private final NetworkControllerDetailLevels networkController;
	private final NetworkMappingDetailLevels networkMapping;
	private final NetworkPeerWhitelistDetailLevels networkPeerWhitelist;
	private final NetworkSecurityProfileDetailLevels networkSecurityProfile;
	private final NetworkStaticMappingDetailLevels networkStaticMapping;
	private final NodeDetailLevels node;
	private final NumberValidationRouteSupervisionDetailLevels numberValidationRouteSupervision;
	private final OauthClientDetailLevels oauthClient;
	private final PlainTransportConnectionDetailLevels plainTransportConnection;
	private final ProvisioningServerDetailLevels provisioningServer;
	private final QosProfileDetailLevels qosProfile;
	private final RateLimiterDetailLevels rateLimiter;
	private final RestClientRouteSupervisionDetailLevels restClientRouteSupervision;
	private final RoutingDomainDetailLevels routingDomain;
	private final RoutingForwardProfileDetailLevels routingForwardProfile;
	private final SfbUcmaNodeDetailLevels sfbUcmaNode;
	private final SipNodeDetailLevels sipNode;
	private final SipTransportDetailLevels sipTransport;
	private final SipUserAgentDetailLevels sipUserAgent;
	private final SiprecMediaRecorderDetailLevels siprecMediaRecorder;
	private final SipRegistrarDetailLevels sipRegistrar;
	private final SipRegistrationDetailLevels sipRegistration;
	private final SrvLoadBalancerDetailLevels srvLoadBalancer;
	private final StandardTransportConnectionDetailLevels standardTransportConnection;
	private final StaticDialStringDirectoryDetailLevels staticDialStringDirectory;
	private final StaticUserDirectoryDetailLevels staticUserDirectory;
	private final TelephonyForwardingDetailLevels telephonyForwarding;
	private final TelephonyMediaSourceDetailLevels telephonyMediaSource;
	private final TelephonyViaWebrtcDetailLevels telephonyViaWebrtc;
	private final TimeRangeDetailLevels timeRange;
	private final WebrtcServerDetailLevels webrtcServer;
	private final WebsocketDetailLevels websocket;
	private final XcapiControllerDetailLevels xcapiController;
	private final XcapiControllerDomainDetailLevels xcapiControllerDomain;
	/**
	 * Last component field. The constructor, the copy constructor, hashCode, equals, store and
	 * restore all end with this component as well.
	 */
	private final XcapiControllerNodeDetailLevels xcapiControllerNode;
	
	/**
	 * Lazily cached hashCode. Zero means "not computed yet", so an instance whose real hash is
	 * zero recomputes it on every call. Writes to this field do not change equality, which is why
	 * it is not final.
	 */
	private int hash;
	
	/**
	 * Copies the Builder's current references. Later changes to the Builder do not affect the
	 * built instance, but the component objects themselves are shared, not copied.
	 */
	private DetailLevels(final Builder builder) {
		// Both call sites, build() and the DEFAULT_INSTANCE initialiser, pass a live Builder. The
		// check rejects null before any Builder field is read.
		PbArguments.checkNotNull(builder, "builder");
		// The flag is copied as a primitive value, so later calls to setSaveDetailLevels on the
		// Builder cannot reach this instance.
		this.saveDetailLevels = builder.saveDetailLevels;
		// References are taken as they are, with no isDefault() test. A component equal to its
		// default is held here like any other one, and it is filtered out only later, in store().
		this.aggregateDirectory = builder.aggregateDirectory;
		this.audioMediaSource = builder.audioMediaSource;
		this.authenticationProfile = builder.authenticationProfile;
		this.azureDialStringDirectory = builder.azureDialStringDirectory;
		this.capiClient = builder.capiClient;
		this.capiClientNode = builder.capiClientNode;
		this.condition = builder.condition;
		this.databaseConnectedDirectory = builder.databaseConnectedDirectory;
		this.dialStringRewriting = builder.dialStringRewriting;
		this.digitalIdentityAndTrust = builder.digitalIdentityAndTrust;
		this.directoryRouteSupervision = builder.directoryRouteSupervision;
		this.elinBindingDatabase = builder.elinBindingDatabase;
		this.fileMediaSource = builder.fileMediaSource;
		this.hotStandby = builder.hotStandby;
		this.httpClient = builder.httpClient;
		this.httpServer = builder.httpServer;
		this.ipcClient = builder.ipcClient;
		this.ldapClientConnection = builder.ldapClientConnection;
		this.ldapDirectory = builder.ldapDirectory;
		this.loadBalancer = builder.loadBalancer;
		this.loadBalancingTransportConnection = builder.loadBalancingTransportConnection;
		this.mediaFileRecorder = builder.mediaFileRecorder;
		this.mediaRecorder = builder.mediaRecorder;
		this.mediaRecordingMultiplexer = builder.mediaRecordingMultiplexer;
		this.mediaTelephonyRecorder = builder.mediaTelephonyRecorder;
		this.mediaTranscodingOptions = builder.mediaTranscodingOptions;
		this.mediaNegotiation = builder.mediaNegotiation;
		this.mediaNegotiationForwarder = builder.mediaNegotiationForwarder;
		this.mediaNegotiationMicrosoftTeamsExtensions = builder.mediaNegotiationMicrosoftTeamsExtensions;
		this.microsoftGraphClient = builder.microsoftGraphClient;
		this.microsoftTeamsConnectivity = builder.microsoftTeamsConnectivity;
		this.microsoftTeamsTenant = builder.microsoftTeamsTenant;
		this.networkController = builder.networkController;
		this.networkMapping = builder.networkMapping;
		this.networkPeerWhitelist = builder.networkPeerWhitelist;
		this.networkSecurityProfile = builder.networkSecurityProfile;
		this.networkStaticMapping = builder.networkStaticMapping;
		this.node = builder.node;
		this.numberValidationRouteSupervision = builder.numberValidationRouteSupervision;
		this.oauthClient = builder.oauthClient;
		this.plainTransportConnection = builder.plainTransportConnection;
		this.provisioningServer = builder.provisioningServer;
		this.qosProfile = builder.qosProfile;
		this.rateLimiter = builder.rateLimiter;
		this.restClientRouteSupervision = builder.restClientRouteSupervision;
		this.routingDomain = builder.routingDomain;
		this.routingForwardProfile = builder.routingForwardProfile;
		this.sfbUcmaNode = builder.sfbUcmaNode;
		this.sipNode = builder.sipNode;
		this.sipTransport = builder.sipTransport;
		this.sipUserAgent = builder.sipUserAgent;
		this.siprecMediaRecorder = builder.siprecMediaRecorder;
		this.sipRegistrar = builder.sipRegistrar;
		this.sipRegistration = builder.sipRegistration;
		this.srvLoadBalancer = builder.srvLoadBalancer;
		this.standardTransportConnection = builder.standardTransportConnection;
		this.staticDialStringDirectory = builder.staticDialStringDirectory;
		this.staticUserDirectory = builder.staticUserDirectory;
		this.telephonyForwarding = builder.telephonyForwarding;
		this.telephonyMediaSource = builder.telephonyMediaSource;
		this.telephonyViaWebrtc = builder.telephonyViaWebrtc;
		this.timeRange = builder.timeRange;
		this.webrtcServer = builder.webrtcServer;
		this.websocket = builder.websocket;
		this.xcapiController = builder.xcapiController;
		this.xcapiControllerDomain = builder.xcapiControllerDomain;
		// Nothing is computed or validated here. The hash field keeps Java's initial 0 until the
		// first hashCode() call fills it.
		this.xcapiControllerNode = builder.xcapiControllerNode;
	}
	
	/**
	 * Boxes the primitive flag, so the result is never null.
	 */
	public Boolean isSaveDetailLevels() {
		return this.saveDetailLevels;
	}
	
	/**
	 * The component getters return the reference captured at construction, with no copy. None of
	 * them returns null as long as each component's getDefaultInstance() is non-null, because the
	 * Builder starts from those values and every setter refuses null.
	 */
	public AggregateDirectoryDetailLevels getAggregateDirectory() {
		return this.aggregateDirectory;
	}
	
	public AudioMediaSourceDetailLevels getAudioMediaSource() {
		return this.audioMediaSource;
	}
	public AuthenticationProfileDetailLevels getAuthenticationProfile() {
		return this.authenticationProfile;
	}
	
	public AzureDialStringDirectoryDetailLevels getAzureDialStringDirectory() {
		// This field pairs with the Stores constant AZURE_DIALS_STRING_DIRECTORY, whose spelling
		// differs from the getter's. Anyone searching for the persistence code by the getter's
		// name will not find it under a matching constant name.
		return this.azureDialStringDirectory;
	}
	
	public CapiClientDetailLevels getCapiClient() {
		return this.capiClient;
	}
	
	public CapiClientNodeDetailLevels getCapiClientNode() {
		return this.capiClientNode;
	}
	
	public ConditionDetailLevels getCondition(){
		return this.condition;
	}
	
	public DatabaseConnectedDirectoryDetailLevels getDatabaseConnectedDirectory() {
		return this.databaseConnectedDirectory;
	}
	
	public DialStringRewritingDetailLevels getDialStringRewriting() {
		return this.dialStringRewriting;
	}
	
	public DigitalIdentityAndTrustDetailLevels getDigitalIdentityAndTrust() {
		return this.digitalIdentityAndTrust;
	}
	
	public DirectoryRouteSupervisionDetailLevels getDirectoryRouteSupervision() {
		return this.directoryRouteSupervision;
	}
	
	public ElinBindingDatabaseDetailLevels getElinBindingDatabase() {
		return this.elinBindingDatabase;
	}
	
	public FileMediaSourceDetailLevels getFileMediaSource() {
		return this.fileMediaSource;
	}
	
	public HotStandbyDetailLevels getHotStandby() {
		return this.hotStandby;
	}
	
	public HttpClientDetailLevels getHttpClient() {
		return this.httpClient;
	}
	
	public HttpServerDetailLevels getHttpServer() {
		return this.httpServer;
	}
	
	public IpcClientDetailLevels getIpcClient() {
		return this.ipcClient;
	}
	
	public LdapClientConnectionDetailLevels getLdapClientConnection() {
		return this.ldapClientConnection;
	}
	
	public LdapDirectoryDetailLevels getLdapDirectory() {
		return this.ldapDirectory;
	}
	
	public LoadBalancerDetailLevels getLoadBalancer() {
		return this.loadBalancer;
	}
	
	public LoadBalancingTransportConnectionDetailLevels getLoadBalancingTransportConnection() {
		return this.loadBalancingTransportConnection;
	}
	
	public MediaFileRecorderDetailLevels getMediaFileRecorder() {
		return this.mediaFileRecorder;
	}
	
	public MediaRecorderDetailLevels getMediaRecorder() {
		return this.mediaRecorder;
	}
	
	public MediaRecordingMultiplexerDetailLevels getMediaRecordingMultiplexer() {
		return this.mediaRecordingMultiplexer;
	}
	
	public MediaTelephonyRecorderDetailLevels getMediaTelephonyRecorder() {
		return this.mediaTelephonyRecorder;
	}
	
	public MediaTranscodingOptionsDetailLevels getMediaTranscodingOptions() {
		return this.mediaTranscodingOptions;
	}
	
	public MediaNegotiationDetailLevels getMediaNegotiation() {
		return this.mediaNegotiation;
	}
	
	public MediaNegotiationForwarderDetailLevels getMediaNegotiationForwarder() {
		return this.mediaNegotiationForwarder;
	}
	
	public MediaNegotiationMicrosoftTeamsExtensionsDetailLevels getMediaNegotiationMicrosoftTeamsExtensions() {
		return this.mediaNegotiationMicrosoftTeamsExtensions;
	}
	
	public MicrosoftGraphClientDetailLevels getMicrosoftGraphClient() {
		return this.microsoftGraphClient;
	}
	
	public MicrosoftTeamsConnectivityDetailLevels getMicrosoftTeamsConnectivity() {
		return this.microsoftTeamsConnectivity;
	}
	
	public MicrosoftTeamsTenantDetailLevels getMicrosoftTeamsTenant() {
		return this.microsoftTeamsTenant;
	}
	
	public NetworkControllerDetailLevels getNetworkController() {
		return this.networkController;
	}
	
	public NetworkMappingDetailLevels getNetworkMapping() {
		return this.networkMapping;
	}
	
	public NetworkPeerWhitelistDetailLevels getNetworkPeerWhitelist() {
		return this.networkPeerWhitelist;
	}
	
	public NetworkSecurityProfileDetailLevels getNetworkSecurityProfile() {
		return this.networkSecurityProfile;
	}
	
	public NetworkStaticMappingDetailLevels getNetworkStaticMapping() {
		return this.networkStaticMapping;
	}
	
	public NodeDetailLevels getNode() {
		return this.node;
	}
	
	public NumberValidationRouteSupervisionDetailLevels getNumberValidationRouteSupervision() {
		return this.numberValidationRouteSupervision;
	}
	
	public OauthClientDetailLevels getOauthClient() {
		return this.oauthClient;
	}
	
	public PlainTransportConnectionDetailLevels getPlainTransportConnection() {
		return this.plainTransportConnection;
	}
	
	public ProvisioningServerDetailLevels getProvisioningServer() {
		return this.provisioningServer;
	}
	
	public QosProfileDetailLevels getQosProfile() {
		return this.qosProfile;
	}
	
	public RateLimiterDetailLevels getRateLimiter() {
		return this.rateLimiter;
	}
	
	public RestClientRouteSupervisionDetailLevels getRestClientRouteSupervision() {
		return this.restClientRouteSupervision;
	}
	
	public RoutingDomainDetailLevels getRoutingDomain() {
		return this.routingDomain;
	}
	
	public RoutingForwardProfileDetailLevels getRoutingForwardProfile() {
		return this.routingForwardProfile;
	}
	
	public SfbUcmaNodeDetailLevels getSfbUcmaNode() {
		return this.sfbUcmaNode;
	}
	
	public SipNodeDetailLevels getSipNode() {
		return this.sipNode;
	}
	
	public SipTransportDetailLevels getSipTransport() {
		return this.sipTransport;
	}
	
	public SipUserAgentDetailLevels getSipUserAgent() {
		return this.sipUserAgent;
	}
	
	public SiprecMediaRecorderDetailLevels getSiprecMediaRecorder() {
		return this.siprecMediaRecorder;
	}
	
	public SipRegistrarDetailLevels getSipRegistrar() {
		return this.sipRegistrar;
	}
	
	public SipRegistrationDetailLevels getSipRegistration() {
		return this.sipRegistration;
	}
	
	public SrvLoadBalancerDetailLevels getSrvLoadBalancer() {
		return this.srvLoadBalancer;
	}
	
	public StandardTransportConnectionDetailLevels getStandardTransportConnection() {
		return this.standardTransportConnection;
	}
	
	public StaticDialStringDirectoryDetailLevels getStaticDialStringDirectory() {
		return this.staticDialStringDirectory;
	}
	
	public StaticUserDirectoryDetailLevels getStaticUserDirectory() {
		return this.staticUserDirectory;
	}
	
	public TelephonyForwardingDetailLevels getTelephonyForwarding() {
		return this.telephonyForwarding;
	}
	
	public TelephonyMediaSourceDetailLevels getTelephonyMediaSource() {
		return this.telephonyMediaSource;
	}
	
	public TelephonyViaWebrtcDetailLevels getTelephonyViaWebrtc() {
		return this.telephonyViaWebrtc;
	}
	
	public TimeRangeDetailLevels getTimeRange() {
		return this.timeRange;
	}
	
	public WebrtcServerDetailLevels getWebrtcServer() {
		// The field pairs with the Stores constant WEBRTC rather than a constant named after
		// webrtcServer.
		return this.webrtcServer;
	}
	
	public WebsocketDetailLevels getWebsocket() {
		return this.websocket;
	}
	
	public XcapiControllerDetailLevels getXcapiController() {
		return this.xcapiController;
	}
	
	public XcapiControllerDomainDetailLevels getXcapiControllerDomain() {
		return this.xcapiControllerDomain;
	}
	
	public XcapiControllerNodeDetailLevels getXcapiControllerNode() {
		// Last getter. The matching Builder getter returns the Builder's current value, which may
		// differ from this one after further setter calls.
		return this.xcapiControllerNode;
	}

	/**
	 * Serialises into a Store keyed by the Values and Stores addresses. Those key strings are the
	 * persisted format, so renaming one makes older stores unreadable for that component.
	 */
	public PbStore store() {
		// A new store builder is created on every call, so each call starts from an empty store.
		// The instance itself is never changed by serialising.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// The flag is written on every path, including the early return, so restore() always sees
		// it in stores produced here.
		storeBuilder.setValueBool(DetailLevels.Values.SAVE_DETAIL_LEVELS.getAddress(), this.saveDetailLevels);
		
		// With the flag off, only the flag is written and every component level is dropped.
		// Restoring such a store yields all components at their defaults, so a non-default
		// instance with the flag off does not equal its restored copy.
		if(!this.saveDetailLevels) {
			// Here the result holds only the flag, written as false. Any later restore therefore
			// starts every component from its default, whatever this instance held.
			return storeBuilder.build();
		}
		
		// A component is written only when it differs from its default. restore() relies on
		// absence meaning "default", so writing defaults would add no information and omitting a
		// non-default one would lose it.
		if (!this.aggregateDirectory.isDefault()) {
			// Example: an instance with the flag on and only aggregateDirectory changed gives a
			// store with two entries, saveDetailLevels=true and the aggregateDirectory sub-store.
			// Every other test below is false and writes nothing.
			storeBuilder.setStore(DetailLevels.Stores.AGGREGATE_DIRECTORY.getAddress(), aggregateDirectory.store());
		}
		
		if (!this.audioMediaSource.isDefault()) {
			// Each sub-store comes from the component's own store(), so its inner keys are defined
			// by that component class, not here. Only the outer key, audioMediaSource, belongs to
			// this file's format.
			storeBuilder.setStore(DetailLevels.Stores.AUDIO_MEDIA_SOURCE.getAddress(), audioMediaSource.store());
		}
		
		if (!this.authenticationProfile.isDefault()) {
			// The guard asks the component through isDefault() rather than comparing it with its
			// getDefaultInstance() by equals. The component's own notion of default therefore
			// decides what is written.
			storeBuilder.setStore(DetailLevels.Stores.AUTHENTICATION_PROFILE.getAddress(), authenticationProfile.store());
		}
		
		if (!this.azureDialStringDirectory.isDefault()) {
			// The constant is named AZURE_DIALS_STRING_DIRECTORY, but the key written is
			// "azureDialStringDirectory". Only the key string matters for the persisted format.
			storeBuilder.setStore(DetailLevels.Stores.AZURE_DIALS_STRING_DIRECTORY.getAddress(), azureDialStringDirectory.store());
		}
		
		if (!this.capiClient.isDefault()) {
			// capiClient and capiClientNode use separate keys. Each can be non-default on its own,
			// and both may appear in the same store.
			storeBuilder.setStore(DetailLevels.Stores.CAPI_CLIENT.getAddress(), capiClient.store());
		}
		
		if (!this.capiClientNode.isDefault()) {
			// The sub-store is computed only inside the branch, so a default component costs just
			// its isDefault() call.
			storeBuilder.setStore(DetailLevels.Stores.CAPI_CLIENT_NODE.getAddress(), capiClientNode.store());
		}

		if (!this.condition.isDefault()) {
			// The blocks are independent: writing one component never affects whether a later one
			// is written. The keys in the result are therefore exactly the flag plus the
			// non-default components.
			storeBuilder.setStore(DetailLevels.Stores.CONDITION.getAddress(), condition.store());
		}
		
		if (!this.databaseConnectedDirectory.isDefault()) {
			// If isDefault() reported true for a changed component, that change would be missing
			// from the store, and restore() would bring back the default instead.
			storeBuilder.setStore(DetailLevels.Stores.DATABASE_CONNECTED_DIRECTORY.getAddress(), databaseConnectedDirectory.store());
		}
		
		if (!this.dialStringRewriting.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.DIAL_STRING_REWRITING.getAddress(), dialStringRewriting.store());
		}
		
		if (!this.digitalIdentityAndTrust.isDefault()) {
			// Every setStore call here uses a different address, so no entry overwrites an earlier
			// one in the same store.
			storeBuilder.setStore(DetailLevels.Stores.DIGITAL_IDENTITY_AND_TRUST.getAddress(), digitalIdentityAndTrust.store());
		}
		
		if (!this.directoryRouteSupervision.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.DIRECTORY_ROUTE_SUPERVISION.getAddress(), directoryRouteSupervision.store());
		}
		
		if (!this.elinBindingDatabase.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.ELIN_BINDING_DATABASE.getAddress(), elinBindingDatabase.store());
		}
		
		if (!this.fileMediaSource.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.FILE_MEDIA_SOURCE.getAddress(), fileMediaSource.store());
		}
		
		if (!this.hotStandby.isDefault()) {
			// The order of these blocks follows the field order, which keeps them easy to match
			// line by line against restore().
			storeBuilder.setStore(DetailLevels.Stores.HOT_STANDBY.getAddress(), hotStandby.store());
		}
		
		if (!this.httpClient.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.HTTP_CLIENT.getAddress(), httpClient.store());
		}
		
		if (!this.httpServer.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.HTTP_SERVER.getAddress(), httpServer.store());
		}
		
		if (!this.ipcClient.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.IPC_CLIENT.getAddress(), ipcClient.store());
		}
		
		if (!this.ldapClientConnection.isDefault()) {
			// ldapClientConnection and ldapDirectory are distinct keys. A rename of either string
			// belongs only in the Stores enum, since both store() and restore() reach the key
			// through the constant.
			storeBuilder.setStore(DetailLevels.Stores.LDAP_CLIENT_CONNECTION.getAddress(), ldapClientConnection.store());
		}
		
		if (!this.ldapDirectory.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.LDAP_DIRECTORY.getAddress(), ldapDirectory.store());
		}
		
		if (!this.loadBalancer.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.LOAD_BALANCER.getAddress(), loadBalancer.store());
		}
		
		if (!this.loadBalancingTransportConnection.isDefault()) {
			// The key string is the full camel-case name loadBalancingTransportConnection, which
			// is separate from the shorter loadBalancer key above.
			storeBuilder.setStore(DetailLevels.Stores.LOAD_BALANCING_TRANSPORT_CONNECTION.getAddress(), loadBalancingTransportConnection.store());
		}
		
		if (!this.mediaFileRecorder.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.MEDIA_FILE_RECORDER.getAddress(), mediaFileRecorder.store());
		}
		
		if (!this.mediaRecorder.isDefault()) {
			// mediaRecorder and the more specific recorder keys around it are sibling entries.
			// None of them nests inside another.
			storeBuilder.setStore(DetailLevels.Stores.MEDIA_RECORDER.getAddress(), mediaRecorder.store());
		}
		
		if (!this.mediaRecordingMultiplexer.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.MEDIA_RECORDING_MULTIPLEXER.getAddress(), mediaRecordingMultiplexer.store());
		}
		
		if (!this.mediaTelephonyRecorder.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.MEDIA_TELEPHONY_RECORDER.getAddress(), mediaTelephonyRecorder.store());
		}
		
		if (!this.mediaTranscodingOptions.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.MEDIA_TRANSCODING_OPTIONS.getAddress(), mediaTranscodingOptions.store());
		}
		
		if (!this.mediaNegotiation.isDefault()) {
			// The three mediaNegotiation keys share a prefix but are separate top-level entries.
			// Each is read back on its own in restore().
			storeBuilder.setStore(DetailLevels.Stores.MEDIA_NEGOTIATION.getAddress(), mediaNegotiation.store());
		}
		
		if (!this.mediaNegotiationForwarder.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.MEDIA_NEGOTIATION_FORWARDER.getAddress(), mediaNegotiationForwarder.store());
		}
		
		if (!this.mediaNegotiationMicrosoftTeamsExtensions.isDefault()) {
			// Writes under mediaNegotiationMicrosoftTeamsExtensions. restore() must read this
			// exact constant for the entry to come back.
			storeBuilder.setStore(DetailLevels.Stores.MEDIA_NEGOTIATION_MICROSOFT_TEAMS_EXTENSIONS.getAddress(), mediaNegotiationMicrosoftTeamsExtensions.store());
		}
		
		if (!this.microsoftGraphClient.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.MICROSOFT_GRAPH_CLIENT.getAddress(), microsoftGraphClient.store());
		}
		
		if (!this.microsoftTeamsConnectivity.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.MICROSOFT_TEAMS_CONNECTIVITY.getAddress(), microsoftTeamsConnectivity.store());
		}
		
		if (!this.microsoftTeamsTenant.isDefault()) {
			// microsoftTeamsConnectivity and microsoftTeamsTenant are independent entries.
			// Changing one never causes the other to be written.
			storeBuilder.setStore(DetailLevels.Stores.MICROSOFT_TEAMS_TENANT.getAddress(), microsoftTeamsTenant.store());
		}
		
		if (!this.networkController.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.NETWORK_CONTROLLER.getAddress(), networkController.store());
		}
		
		if (!this.networkMapping.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.NETWORK_MAPPING.getAddress(), networkMapping.store());
		}
		
		if (!this.networkPeerWhitelist.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.NETWORK_PEER_WHITELIST.getAddress(), networkPeerWhitelist.store());
		}
		
		if (!this.networkSecurityProfile.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.NETWORK_SECURITY_PROFILE.getAddress(), networkSecurityProfile.store());
		}
		
		if (!this.networkStaticMapping.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.NETWORK_STATIC_MAPPING.getAddress(), networkStaticMapping.store());
		}
		
		if (!this.node.isDefault()) {
			// The key is the short string node. It is an ordinary sibling entry, not a parent of
			// sipNode, sfbUcmaNode or the other node-related keys.
			storeBuilder.setStore(DetailLevels.Stores.NODE.getAddress(), node.store());
		}
		
		if (!this.numberValidationRouteSupervision.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.NUMBER_VALIDATION_ROUTE_SUPERVISION.getAddress(), numberValidationRouteSupervision.store());
		}
		
		if (!this.oauthClient.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.OAUTH_CLIENT.getAddress(), oauthClient.store());
		}
		
		if (!this.plainTransportConnection.isDefault()) {
			// plainTransportConnection, loadBalancingTransportConnection and
			// standardTransportConnection are three separate keys, each with its own component
			// type.
			storeBuilder.setStore(DetailLevels.Stores.PLAIN_TRANSPORT_CONNECTION.getAddress(), plainTransportConnection.store());
		}
		
		if (!this.provisioningServer.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.PROVISIONING_SERVER.getAddress(), provisioningServer.store());
		}
		
		if (!this.qosProfile.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.QOS_PROFILE.getAddress(), qosProfile.store());
		}
		
		if (!this.rateLimiter.isDefault()) {
			// The rateLimiter entry is written only when its component is non-default, like every
			// other component. Nothing here groups or orders entries beyond the sequence of these
			// calls.
			storeBuilder.setStore(DetailLevels.Stores.RATE_LIMITER.getAddress(), rateLimiter.store());
		}
		
		if (!this.restClientRouteSupervision.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.REST_CLIENT_ROUTE_SUPERVISION.getAddress(), restClientRouteSupervision.store());
		}
		
		if (!this.routingDomain.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.ROUTING_DOMAIN.getAddress(), routingDomain.store());
		}
		
		if (!this.routingForwardProfile.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.ROUTING_FORWARD_PROFILE.getAddress(), routingForwardProfile.store());
		}
		
		if (!this.sfbUcmaNode.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.SFB_UCMA_NODE.getAddress(), sfbUcmaNode.store());
		}
		
		if (!this.sipNode.isDefault()) {
			// sipNode gets its own sub-store, separate from sipTransport below. The two keys
			// differ even though the Builder setter for sipTransport reports null under the name
			// sipNode.
			storeBuilder.setStore(DetailLevels.Stores.SIP_NODE.getAddress(), sipNode.store());
		}
		
		if (!this.sipTransport.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.SIP_TRANSPORT.getAddress(), sipTransport.store());
		}
		
		if (!this.sipUserAgent.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.SIP_USER_AGENT.getAddress(), sipUserAgent.store());
		}
		
		if (!this.siprecMediaRecorder.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.SIPREC_MEDIA_RECORDER.getAddress(), siprecMediaRecorder.store());
		}
		
		if (!this.sipRegistrar.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.SIP_REGISTRAR.getAddress(), sipRegistrar.store());
		}
		
		if (!this.sipRegistration.isDefault()) {
			// sipRegistrar and sipRegistration are different keys, and each round-trips only
			// through its own Stores constant.
			storeBuilder.setStore(DetailLevels.Stores.SIP_REGISTRATION.getAddress(), sipRegistration.store());
		}
		
		if (!this.srvLoadBalancer.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.SRV_LOAD_BALANCER.getAddress(), srvLoadBalancer.store());
		}
		
		if (!this.standardTransportConnection.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.STANDARD_TRANSPORT_CONNECTION.getAddress(), standardTransportConnection.store());
		}
		
		if (!this.staticDialStringDirectory.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.STATIC_DIAL_STRING_DIRECTORY.getAddress(), staticDialStringDirectory.store());
		}
		
		if (!this.staticUserDirectory.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.STATIC_USER_DIRECTORY.getAddress(), staticUserDirectory.store());
		}
		
		if (!this.telephonyForwarding.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.TELEPHONY_FORWARDING.getAddress(), telephonyForwarding.store());
		}
		
		if (!this.telephonyMediaSource.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.TELEPHONY_MEDIA_SOURCE.getAddress(), telephonyMediaSource.store());
		}
		
		if (!this.telephonyViaWebrtc.isDefault()) {
			// The key is telephonyViaWebrtc. It is unrelated to the webrtcServer key written
			// further down.
			storeBuilder.setStore(DetailLevels.Stores.TELEPHONY_VIA_WEBRTC.getAddress(), telephonyViaWebrtc.store());
		}
		
		if (!this.timeRange.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.TIME_RANGE.getAddress(), timeRange.store());
		}
		
		if (!this.webrtcServer.isDefault()) {
			// The constant is named WEBRTC, but it maps to the key "webrtcServer".
			storeBuilder.setStore(DetailLevels.Stores.WEBRTC.getAddress(), webrtcServer.store());
		}
		
		if (!this.websocket.isDefault()) {
			// Under the WEBSOCKET constant the key string matches the field name exactly, unlike
			// the WEBRTC and AZURE cases.
			storeBuilder.setStore(DetailLevels.Stores.WEBSOCKET.getAddress(), websocket.store());
		}
		
		if (!this.xcapiController.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.XCAPI_CONTROLLER.getAddress(), xcapiController.store());
		}
		
		if (!this.xcapiControllerDomain.isDefault()) {
			storeBuilder.setStore(DetailLevels.Stores.XCAPI_CONTROLLER_DOMAIN.getAddress(), xcapiControllerDomain.store());
		}
		
		if (!this.xcapiControllerNode.isDefault()) {
			// After the last component the store holds the flag plus zero or more sub-stores. With
			// the flag on and every component at its default, the result holds only
			// saveDetailLevels=true.
			storeBuilder.setStore(DetailLevels.Stores.XCAPI_CONTROLLER_NODE.getAddress(), xcapiControllerNode.store());
		}
		
		// Built once at the end, so a failure in any component's store() leaves no partial result
		// for the caller.
		return storeBuilder.build();
	}
	
	/**
	 * Starts a Builder pre-filled with this instance's values. Building it unchanged gives an
	 * object equal to this one.
	 */
	public DetailLevels.Builder newBuilder() {
		// Shares this instance's component references with the new Builder. Setting a field on the
		// Builder replaces the reference there and leaves this instance unchanged.
		return DetailLevels.Builder.copyOf(this);
	}
	
	/**
	 * Combines the flag and every component in declaration order with multiplier 31, and int
	 * overflow simply wraps. For example, if the first two terms were 5 and 7, the result would be
	 * (31*1+5)*31+7 = 1123. Any field added to equals must be added here too, or equal objects
	 * could hash differently.
	 */
	@Override
	public int hashCode() {
		// Reads the cache into a local, so a concurrent write to the field between the check and
		// the return cannot change the value returned.
		int result = this.hash;
		
		// Zero doubles as the "not yet computed" marker; see the note on the hash field.
		if(result == 0) {
			// Declared inside the branch, so a cached call skips the whole computation and goes
			// straight to the return.
			final int prime = 31;
			// Starting from 1 rather than 0 means the flag term is added to 31. If the flag term
			// is f, the value after the next line is 31 + f.
			result = 1;
			// Booleans.hashCode is used because the flag is a primitive with no hashCode method of
			// its own.
			result = prime * result + Booleans.hashCode(this.saveDetailLevels);
			// Each component contributes its own hashCode(). Components that are equal must also
			// hash equally, or two DetailLevels that equals accepts could still hash differently.
			result = prime * result + this.aggregateDirectory.hashCode();
			result = prime * result + this.audioMediaSource.hashCode();
			result = prime * result + this.authenticationProfile.hashCode();
			result = prime * result + this.azureDialStringDirectory.hashCode();
			result = prime * result + this.capiClient.hashCode();
			result = prime * result + this.capiClientNode.hashCode();
			result = prime * result + this.condition.hashCode();
			result = prime * result + this.databaseConnectedDirectory.hashCode();
			result = prime * result + this.dialStringRewriting.hashCode();
			result = prime * result + this.digitalIdentityAndTrust.hashCode();
			result = prime * result + this.directoryRouteSupervision.hashCode();
			result = prime * result + this.elinBindingDatabase.hashCode();
			result = prime * result + this.fileMediaSource.hashCode();
			result = prime * result + this.hotStandby.hashCode();
			result = prime * result + this.httpClient.hashCode();
			result = prime * result + this.httpServer.hashCode();
			result = prime * result + this.ipcClient.hashCode();
			result = prime * result + this.ldapClientConnection.hashCode();
			result = prime * result + this.ldapDirectory.hashCode();
			result = prime * result + this.loadBalancer.hashCode();
			result = prime * result + this.loadBalancingTransportConnection.hashCode();
			result = prime * result + this.mediaFileRecorder.hashCode();
			result = prime * result + this.mediaRecorder.hashCode();
			result = prime * result + this.mediaRecordingMultiplexer.hashCode();
			result = prime * result + this.mediaTelephonyRecorder.hashCode();
			result = prime * result + this.mediaTranscodingOptions.hashCode();
			result = prime * result + this.mediaNegotiation.hashCode();
			result = prime * result + this.mediaNegotiationForwarder.hashCode();
			// Reordering these lines changes every computed hash but not equality. That is allowed
			// by the hashCode contract, though it changes how instances spread across hash-based
			// collections.
			result = prime * result + this.mediaNegotiationMicrosoftTeamsExtensions.hashCode();
			result = prime * result + this.microsoftGraphClient.hashCode();
			result = prime * result + this.microsoftTeamsConnectivity.hashCode();
			result = prime * result + this.microsoftTeamsTenant.hashCode();
			result = prime * result + this.networkController.hashCode();
			result = prime * result + this.networkMapping.hashCode();
			result = prime * result + this.networkPeerWhitelist.hashCode();
			result = prime * result + this.networkSecurityProfile.hashCode();
			result = prime * result + this.networkStaticMapping.hashCode();
			result = prime * result + this.node.hashCode();
			result = prime * result + this.numberValidationRouteSupervision.hashCode();
			result = prime * result + this.oauthClient.hashCode();
			result = prime * result + this.plainTransportConnection.hashCode();
			result = prime * result + this.provisioningServer.hashCode();
			result = prime * result + this.qosProfile.hashCode();
			result = prime * result + this.rateLimiter.hashCode();
			result = prime * result + this.restClientRouteSupervision.hashCode();
			result = prime * result + this.routingDomain.hashCode();
			result = prime * result + this.routingForwardProfile.hashCode();
			result = prime * result + this.sfbUcmaNode.hashCode();
			result = prime * result + this.sipNode.hashCode();
			result = prime * result + this.sipTransport.hashCode();
			result = prime * result + this.sipUserAgent.hashCode();
			result = prime * result + this.siprecMediaRecorder.hashCode();
			result = prime * result + this.sipRegistrar.hashCode();
			result = prime * result + this.sipRegistration.hashCode();
			result = prime * result + this.srvLoadBalancer.hashCode();
			result = prime * result + this.standardTransportConnection.hashCode();
			result = prime * result + this.staticDialStringDirectory.hashCode();
			result = prime * result + this.staticUserDirectory.hashCode();
			result = prime * result + this.telephonyForwarding.hashCode();
			result = prime * result + this.telephonyMediaSource.hashCode();
			result = prime * result + this.telephonyViaWebrtc.hashCode();
			result = prime * result + this.timeRange.hashCode();
			result = prime * result + this.webrtcServer.hashCode();
			result = prime * result + this.websocket.hashCode();
			result = prime * result + this.xcapiController.hashCode();
			result = prime * result + this.xcapiControllerDomain.hashCode();
			// Last term. After it the result holds the full combined value, which may be any int,
			// including negative numbers from wrap-around.
			result = prime * result + this.xcapiControllerNode.hashCode();
			
			// Caches the result only after the full computation, so a partially combined value is
			// never stored.
			this.hash = result;
		}
		
		// On a cache hit this returns the stored value without calling any component's hashCode().
		return result;
	}
	
	/**
	 * Compares the flag and every component. The cached hash is never used to report equality,
	 * only to reject early.
	 */
	@Override
	public boolean equals(final Object obj) {
		// The identity shortcut also covers comparing the shared default instance with itself,
		// skipping every component comparison.
		if(this == obj) {
			return true;
		}
		
		// instanceof is false for null, so equals(null) returns false here. It is also false for a
		// DetailLevels.Builder, so an instance never equals a Builder.
		if(!(obj instanceof DetailLevels)) {
			return false;
		}
		
		// The cast cannot fail after the instanceof check above.
		final DetailLevels other = (DetailLevels) obj;
		
		// Rejects early only when both hashes are already cached and differ. A zero on either side
		// means "unknown", so the full comparison still runs.
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			// Example: if this.hash is 10 and other.hash is 11, the method returns false here. If
			// either hash is still 0, it falls through to the field checks.
			return false;
		}
		
		// The flag takes part in equality even though store() output depends on it. Two instances
		// that store identically can therefore still be unequal.
		if (this.saveDetailLevels != other.saveDetailLevels) {
			return false;
		}
		
		// Components are compared with their own equals, in the same order hashCode combines them.
		// The first mismatch returns at once, and later components are not visited.
		if (!this.aggregateDirectory.equals(other.aggregateDirectory)) {
			return false;
		}
		
		if (!this.audioMediaSource.equals(other.audioMediaSource)) {
			return false;
		}
		
		if (!this.authenticationProfile.equals(other.authenticationProfile)) {
			return false;
		}
		
		if (!this.azureDialStringDirectory.equals(other.azureDialStringDirectory)) {
			return false;
		}
		
		if (!this.capiClient.equals(other.capiClient)) {
			return false;
		}
		
		if (!this.capiClientNode.equals(other.capiClientNode)) {
			return false;
		}
		
		if (!this.condition.equals(other.condition)) {
			return false;
		}
		
		if (!this.databaseConnectedDirectory.equals(other.databaseConnectedDirectory)) {
			return false;
		}
		
		if (!this.dialStringRewriting.equals(other.dialStringRewriting)) {
			return false;
		}
		
		if (!this.digitalIdentityAndTrust.equals(other.digitalIdentityAndTrust)) {
			return false;
		}
		
		if (!this.directoryRouteSupervision.equals(other.directoryRouteSupervision)) {
			return false;
		}
		
		if (!this.elinBindingDatabase.equals(other.elinBindingDatabase)) {
			return false;
		}
		
		// equals is used rather than ==, so two separately restored components with the same
		// contents count as the same.
		if (!this.fileMediaSource.equals(other.fileMediaSource)) {
			return false;
		}
		
		if (!this.hotStandby.equals(other.hotStandby)) {
			return false;
		}
		
		if (!this.httpClient.equals(other.httpClient)) {
			return false;
		}
		
		if (!this.httpServer.equals(other.httpServer)) {
			return false;
		}
		
		if (!this.ipcClient.equals(other.ipcClient)) {
			return false;
		}
		
		if (!this.ldapClientConnection.equals(other.ldapClientConnection)) {
			return false;
		}
		
		if (!this.ldapDirectory.equals(other.ldapDirectory)) {
			return false;
		}
		
		if (!this.loadBalancer.equals(other.loadBalancer)) {
			return false;
		}
		
		if (!this.loadBalancingTransportConnection.equals(other.loadBalancingTransportConnection)) {
			return false;
		}
		
		if (!this.mediaFileRecorder.equals(other.mediaFileRecorder)) {
			return false;
		}
		
		if (!this.mediaRecorder.equals(other.mediaRecorder)) {
			return false;
		}
		
		if (!this.mediaRecordingMultiplexer.equals(other.mediaRecordingMultiplexer)) {
			return false;
		}
		
		if (!this.mediaTelephonyRecorder.equals(other.mediaTelephonyRecorder)) {
			return false;
		}
		
		if (!this.mediaTranscodingOptions.equals(other.mediaTranscodingOptions)) {
			return false;
		}
		
		if (!this.mediaNegotiation.equals(other.mediaNegotiation)) {
			return false;
		}
		
		if (!this.mediaNegotiationForwarder.equals(other.mediaNegotiationForwarder)) {
			return false;
		}
		
		if (!this.mediaNegotiationMicrosoftTeamsExtensions.equals(other.mediaNegotiationMicrosoftTeamsExtensions)) {
			return false;
		}
		
		if (!this.microsoftGraphClient.equals(other.microsoftGraphClient)) {
			return false;
		}
		
		if (!this.microsoftTeamsConnectivity.equals(other.microsoftTeamsConnectivity)) {
			return false;
		}
		
		if (!this.microsoftTeamsTenant.equals(other.microsoftTeamsTenant)) {
			return false;
		}
		
		if (!this.networkController.equals(other.networkController)) {
			return false;
		}
		
		if (!this.networkMapping.equals(other.networkMapping)) {
			return false;
		}
		
		if (!this.networkPeerWhitelist.equals(other.networkPeerWhitelist)) {
			return false;
		}
		
		if (!this.networkSecurityProfile.equals(other.networkSecurityProfile)) {
			return false;
		}
		
		if (!this.networkStaticMapping.equals(other.networkStaticMapping)) {
			return false;
		}
		
		// The node component is compared like any other. Its place in the sequence matches the
		// node term in hashCode.
		if (!this.node.equals(other.node)) {
			return false;
		}
		
		if (!this.numberValidationRouteSupervision.equals(other.numberValidationRouteSupervision)) {
			return false;
		}
		
		if (!this.oauthClient.equals(other.oauthClient)) {
			return false;
		}
		
		if (!this.plainTransportConnection.equals(other.plainTransportConnection)) {
			return false;
		}
		
		if (!this.provisioningServer.equals(other.provisioningServer)) {
			return false;
		}
		
		if (!this.qosProfile.equals(other.qosProfile)) {
			return false;
		}
		
		if (!this.rateLimiter.equals(other.rateLimiter)) {
			return false;
		}
		
		if (!this.restClientRouteSupervision.equals(other.restClientRouteSupervision)) {
			return false;
		}
		
		if (!this.routingDomain.equals(other.routingDomain)) {
			return false;
		}
		
		if (!this.routingForwardProfile.equals(other.routingForwardProfile)) {
			return false;
		}
		
		if (!this.sfbUcmaNode.equals(other.sfbUcmaNode)) {
			return false;
		}
		
		if (!this.sipNode.equals(other.sipNode)) {
			return false;
		}
		
		if (!this.sipTransport.equals(other.sipTransport)) {
			return false;
		}
		
		if (!this.sipUserAgent.equals(other.sipUserAgent)) {
			return false;
		}
		
		if (!this.siprecMediaRecorder.equals(other.siprecMediaRecorder)) {
			return false;
		}
		
		if (!this.sipRegistrar.equals(other.sipRegistrar)) {
			return false;
		}
		
		if (!this.sipRegistration.equals(other.sipRegistration)) {
			return false;
		}
		
		if (!this.srvLoadBalancer.equals(other.srvLoadBalancer)) {
			return false;
		}
		
		if (!this.standardTransportConnection.equals(other.standardTransportConnection)) {
			return false;
		}
		
		if (!this.staticDialStringDirectory.equals(other.staticDialStringDirectory)) {
			return false;
		}
		
		if (!this.staticUserDirectory.equals(other.staticUserDirectory)) {
			return false;
		}
		
		if (!this.telephonyForwarding.equals(other.telephonyForwarding)) {
			return false;
		}
		
		if (!this.telephonyMediaSource.equals(other.telephonyMediaSource)) {
			return false;
		}
		
		if (!this.telephonyViaWebrtc.equals(other.telephonyViaWebrtc)) {
			return false;
		}
		
		if (!this.timeRange.equals(other.timeRange)) {
			return false;
		}
		
		// webrtcServer is compared by field name here; the WEBRTC constant matters only for the
		// stored key.
		if (!this.webrtcServer.equals(other.webrtcServer)) {
			return false;
		}
		
		if (!this.websocket.equals(other.websocket)) {
			return false;
		}
		
		if (!this.xcapiController.equals(other.xcapiController)) {
			return false;
		}
		
		if (!this.xcapiControllerDomain.equals(other.xcapiControllerDomain)) {
			return false;
		}
		
		if (!this.xcapiControllerNode.equals(other.xcapiControllerNode)) {
			return false;
		}
		
		// Reached only when the flag and every component matched. The cached hash is neither read
		// for success nor written here.
		return true;
	}
	
	/**
	 * Rendered through store(). With the flag off, the text shows only the flag even when
	 * components are non-default, so two unequal instances can print the same.
	 */
	@Override
	public String toString() {
		// Serialises afresh on every call; nothing is cached, unlike hashCode. The text therefore
		// costs as much as a full store() each time.
		return this.store().toString();
	}

	/**
	 * Mutable, chainable builder. Setters return this and reject null. Each field starts at the
	 * default instance of its component type, and the flag starts false.
	 */
	public static final class Builder {

		/**
		 * Gives a Builder whose build() equals getDefaultInstance().
		 */
		public static Builder newInstance() {
			// Every call gives an independent Builder. Changes to one never reach another, because
			// each Builder has its own fields.
			return new Builder();
		}

		/**
		 * source must not be null; the private constructor checks this.
		 */
		public static Builder copyOf(final DetailLevels source) {
			// Equivalent to source.newBuilder(). A Builder copied from the default instance starts
			// in the same state as one from newInstance().
			return new Builder(source);
		}
		
		/**
		 * Reads each key independently, so a store holding only some components restores those and
		 * leaves the rest at their defaults. Keys in the store that are not listed in Values or
		 * Stores are ignored.
		 */
		public static Builder restore(final PbStore store) {
			// A null store is rejected here, before any key is read or any Builder is created.
			PbArguments.checkNotNull(store, "store");

			// Starts from the all-default state, so each block below only has to override what the
			// store actually holds.
			final Builder builder = DetailLevels.Builder.newInstance();

			// getValueBool returns an Optional, so an absent flag keeps the Builder default of
			// false rather than failing.
			final PbOptional<Boolean> saveDetailLevels = store.getValueBool(DetailLevels.Values.SAVE_DETAIL_LEVELS.getAddress());
			// The flag is applied without gating the components below. A store that has component
			// entries but a false or missing flag still restores those components, even though
			// store() never writes them in that state.
			if (saveDetailLevels.isPresent()) {
				// get() is called only after isPresent() has confirmed a value, and the setter's
				// null check then applies to that Boolean.
				builder.setSaveDetailLevels(saveDetailLevels.get());
			}
			
			// Each component is decoded by its own restore method; failures on malformed content
			// come from there, not from this method.
			final PbOptional<PbStore> aggregateDirectoryStore = store.getStore(DetailLevels.Stores.AGGREGATE_DIRECTORY.getAddress());
			// Presence alone decides. An entry that is present is passed to the component's
			// restore even if it describes the default state.
			if(aggregateDirectoryStore.isPresent()) {
				// Example: a store with saveDetailLevels=true and only an aggregateDirectory entry
				// ends with that restored component and the flag true. Every other block is
				// skipped, and those components stay at their defaults.
				builder.setAggregateDirectory(AggregateDirectoryDetailLevels.restore(aggregateDirectoryStore.get()));
			}
			
			final PbOptional<PbStore> audioMediaSourceStore = store.getStore(DetailLevels.Stores.AUDIO_MEDIA_SOURCE.getAddress());
			if(audioMediaSourceStore.isPresent()) {
				// The restored component goes through the normal setter, so a null result from a
				// component's restore would be refused there rather than stored.
				builder.setAudioMediaSource(AudioMediaSourceDetailLevels.restore(audioMediaSourceStore.get()));
			}
			
			final PbOptional<PbStore> authenticationProfileStore = store.getStore(DetailLevels.Stores.AUTHENTICATION_PROFILE.getAddress());
			if(authenticationProfileStore.isPresent()) {
				builder.setAuthenticationProfile(AuthenticationProfileDetailLevels.restore(authenticationProfileStore.get()));
			}
			
			// Reads with AZURE_DIALS_STRING_DIRECTORY, the same constant store() writes with, so
			// the key stays matched on both sides.
			final PbOptional<PbStore> azureDialStringDirectoryStore = store.getStore(DetailLevels.Stores.AZURE_DIALS_STRING_DIRECTORY.getAddress());
			if(azureDialStringDirectoryStore.isPresent()) {
				builder.setAzureDialStringDirectory(AzureDialStringDirectoryDetailLevels.restore(azureDialStringDirectoryStore.get()));
			}
			
			final PbOptional<PbStore> capiClientStore = store.getStore(DetailLevels.Stores.CAPI_CLIENT.getAddress());
			if(capiClientStore.isPresent()) {
				// capiClient and capiClientNode are looked up separately. A store with only one of
				// them restores that one and leaves the other at its default.
				builder.setCapiClient(CapiClientDetailLevels.restore(capiClientStore.get()));
			}
			
			final PbOptional<PbStore> capiClientNodeStore = store.getStore(DetailLevels.Stores.CAPI_CLIENT_NODE.getAddress());
			if(capiClientNodeStore.isPresent()) {
				builder.setCapiClientNode(CapiClientNodeDetailLevels.restore(capiClientNodeStore.get()));
			}
			
			final PbOptional<PbStore> conditionStore = store.getStore(DetailLevels.Stores.CONDITION.getAddress());
			if(conditionStore.isPresent()) {
				// The order of these blocks does not matter for the result, because each one sets
				// a different Builder field.
				builder.setCondition(ConditionDetailLevels.restore(conditionStore.get()));
			}
			
			final PbOptional<PbStore> databaseConnectedDirectoryStore = store.getStore(DetailLevels.Stores.DATABASE_CONNECTED_DIRECTORY.getAddress());
			if(databaseConnectedDirectoryStore.isPresent()) {
				builder.setDatabaseConnectedDirectory(DatabaseConnectedDirectoryDetailLevels.restore(databaseConnectedDirectoryStore.get()));
			}
			
			final PbOptional<PbStore> dialStringRewritingStore = store.getStore(DetailLevels.Stores.DIAL_STRING_REWRITING.getAddress());
			if(dialStringRewritingStore.isPresent()) {
				builder.setDialStringRewriting(DialStringRewritingDetailLevels.restore(dialStringRewritingStore.get()));
			}
			
			final PbOptional<PbStore> digitalIdentityAndTrustStore = store.getStore(DetailLevels.Stores.DIGITAL_IDENTITY_AND_TRUST.getAddress());
			if(digitalIdentityAndTrustStore.isPresent()) {
				builder.setDigitalIdentityAndTrust(DigitalIdentityAndTrustDetailLevels.restore(digitalIdentityAndTrustStore.get()));
			}
			
			final PbOptional<PbStore> directoryRouteSupervisionStore = store.getStore(DetailLevels.Stores.DIRECTORY_ROUTE_SUPERVISION.getAddress());
			if(directoryRouteSupervisionStore.isPresent()) {
				builder.setDirectoryRouteSupervision(DirectoryRouteSupervisionDetailLevels.restore(directoryRouteSupervisionStore.get()));
			}
			
			final PbOptional<PbStore> elinBindingDatabaseStore = store.getStore(DetailLevels.Stores.ELIN_BINDING_DATABASE.getAddress());
			if(elinBindingDatabaseStore.isPresent()) {
				builder.setElinBindingDatabase(ElinBindingDatabaseDetailLevels.restore(elinBindingDatabaseStore.get()));
			}
			
			final PbOptional<PbStore> fileMediaSourceStore = store.getStore(DetailLevels.Stores.FILE_MEDIA_SOURCE.getAddress());
			if(fileMediaSourceStore.isPresent()) {
				builder.setFileMediaSource(FileMediaSourceDetailLevels.restore(fileMediaSourceStore.get()));
			}
			
			final PbOptional<PbStore> hotStandbyStore = store.getStore(DetailLevels.Stores.HOT_STANDBY.getAddress());
			if(hotStandbyStore.isPresent()) {
				// If a component's restore throws, this method throws too, and the partly filled
				// Builder is not returned.
				builder.setHotStandby(HotStandbyDetailLevels.restore(hotStandbyStore.get()));
			}
			
			final PbOptional<PbStore> httpClientStore = store.getStore(DetailLevels.Stores.HTTP_CLIENT.getAddress());
			if(httpClientStore.isPresent()) {
				builder.setHttpClient(HttpClientDetailLevels.restore(httpClientStore.get()));
			}
			
			final PbOptional<PbStore> httpServerStore = store.getStore(DetailLevels.Stores.HTTP_SERVER.getAddress());
			if(httpServerStore.isPresent()) {
				builder.setHttpServer(HttpServerDetailLevels.restore(httpServerStore.get()));
			}
			
			final PbOptional<PbStore> ipcClientStore = store.getStore(DetailLevels.Stores.IPC_CLIENT.getAddress());
			if(ipcClientStore.isPresent()) {
				builder.setIpcClient(IpcClientDetailLevels.restore(ipcClientStore.get()));
			}
			
			final PbOptional<PbStore> ldapClientConnectionStore = store.getStore(DetailLevels.Stores.LDAP_CLIENT_CONNECTION.getAddress());
			if(ldapClientConnectionStore.isPresent()) {
				// ldapClientConnection is read under its own key, independently of ldapDirectory
				// below.
				builder.setLdapClientConnection(LdapClientConnectionDetailLevels.restore(ldapClientConnectionStore.get()));
			}
			
			final PbOptional<PbStore> ldapDirectoryStore = store.getStore(DetailLevels.Stores.LDAP_DIRECTORY.getAddress());
			if(ldapDirectoryStore.isPresent()) {
				builder.setLdapDirectory(LdapDirectoryDetailLevels.restore(ldapDirectoryStore.get()));
			}
			
			final PbOptional<PbStore> loadBalancerStore = store.getStore(DetailLevels.Stores.LOAD_BALANCER.getAddress());
			if(loadBalancerStore.isPresent()) {
				builder.setLoadBalancer(LoadBalancerDetailLevels.restore(loadBalancerStore.get()));
			}
			
			final PbOptional<PbStore> loadBalancingTransportConnectionStore = store.getStore(DetailLevels.Stores.LOAD_BALANCING_TRANSPORT_CONNECTION.getAddress());
			if(loadBalancingTransportConnectionStore.isPresent()) {
				builder.setLoadBalancingTransportConnection(LoadBalancingTransportConnectionDetailLevels.restore(loadBalancingTransportConnectionStore.get()));
			}
			
			final PbOptional<PbStore> mediaFileRecorderStore = store.getStore(DetailLevels.Stores.MEDIA_FILE_RECORDER.getAddress());
			if(mediaFileRecorderStore.isPresent()) {
				builder.setMediaFileRecorder(MediaFileRecorderDetailLevels.restore(mediaFileRecorderStore.get()));
			}
			
			final PbOptional<PbStore> mediaRecorderStore = store.getStore(DetailLevels.Stores.MEDIA_RECORDER.getAddress());
			if(mediaRecorderStore.isPresent()) {
				// The sub-store for this key is handed unchanged to
				// MediaRecorderDetailLevels.restore; no inner key is read here.
				builder.setMediaRecorder(MediaRecorderDetailLevels.restore(mediaRecorderStore.get()));
			}
			
			final PbOptional<PbStore> mediaRecordingMultiplexerStore = store.getStore(DetailLevels.Stores.MEDIA_RECORDING_MULTIPLEXER.getAddress());
			if(mediaRecordingMultiplexerStore.isPresent()) {
				builder.setMediaRecordingMultiplexer(MediaRecordingMultiplexerDetailLevels.restore(mediaRecordingMultiplexerStore.get()));
			}
			
			final PbOptional<PbStore> mediaTelephonyRecorderStore = store.getStore(DetailLevels.Stores.MEDIA_TELEPHONY_RECORDER.getAddress());
			if(mediaTelephonyRecorderStore.isPresent()) {
				builder.setMediaTelephonyRecorder(MediaTelephonyRecorderDetailLevels.restore(mediaTelephonyRecorderStore.get()));
			}
			
			final PbOptional<PbStore> mediaTranscodingOptionsStore = store.getStore(DetailLevels.Stores.MEDIA_TRANSCODING_OPTIONS.getAddress());
			if(mediaTranscodingOptionsStore.isPresent()) {
				builder.setMediaTranscodingOptions(MediaTranscodingOptionsDetailLevels.restore(mediaTranscodingOptionsStore.get()));
			}
			
			final PbOptional<PbStore> mediaNegotiationStore = store.getStore(DetailLevels.Stores.MEDIA_NEGOTIATION.getAddress());
			if(mediaNegotiationStore.isPresent()) {
				builder.setMediaNegotiation(MediaNegotiationDetailLevels.restore(mediaNegotiationStore.get()));
			}
			
			final PbOptional<PbStore> mediaNegotiationForwarderStore = store.getStore(DetailLevels.Stores.MEDIA_NEGOTIATION_FORWARDER.getAddress());
			if(mediaNegotiationForwarderStore.isPresent()) {
				// Like every block here, this one reads a key that store() writes under the same
				// constant, MEDIA_NEGOTIATION_FORWARDER.
				builder.setMediaNegotiationForwarder(MediaNegotiationForwarderDetailLevels.restore(mediaNegotiationForwarderStore.get()));
			}
			
			final PbOptional<PbStore> mediaNegotiationMicrosoftTeamsExtensionsStore = store.getStore(DetailLevels.Stores.MEDIA_NEGOTIATION_MICROSOFT_TEAMS_EXTENSIONS.getAddress());
			if(mediaNegotiationMicrosoftTeamsExtensionsStore.isPresent()) {
				builder.setMediaNegotiationMicrosoftTeamsExtensions(MediaNegotiationMicrosoftTeamsExtensionsDetailLevels.restore(mediaNegotiationMicrosoftTeamsExtensionsStore.get()));
			}
			
			final PbOptional<PbStore> microsoftGraphClientStore = store.getStore(DetailLevels.Stores.MICROSOFT_GRAPH_CLIENT.getAddress());
			if(microsoftGraphClientStore.isPresent()) {
				builder.setMicrosoftGraphClient(MicrosoftGraphClientDetailLevels.restore(microsoftGraphClientStore.get()));
			}
			
			final PbOptional<PbStore> microsoftTeamsConnectivityStore = store.getStore(DetailLevels.Stores.MICROSOFT_TEAMS_CONNECTIVITY.getAddress());
			if(microsoftTeamsConnectivityStore.isPresent()) {
				builder.setMicrosoftTeamsConnectivity(MicrosoftTeamsConnectivityDetailLevels.restore(microsoftTeamsConnectivityStore.get()));
			}
			
			final PbOptional<PbStore> microsoftTeamsTenantStore = store.getStore(DetailLevels.Stores.MICROSOFT_TEAMS_TENANT.getAddress());
			if(microsoftTeamsTenantStore.isPresent()) {
				// A store that holds microsoftTeamsTenant but not microsoftTeamsConnectivity
				// restores only the tenant component.
				builder.setMicrosoftTeamsTenant(MicrosoftTeamsTenantDetailLevels.restore(microsoftTeamsTenantStore.get()));
			}
			
			final PbOptional<PbStore> networkControllerStore = store.getStore(DetailLevels.Stores.NETWORK_CONTROLLER.getAddress());
			if(networkControllerStore.isPresent()) {
				builder.setNetworkController(NetworkControllerDetailLevels.restore(networkControllerStore.get()));
			}
			
			final PbOptional<PbStore> networkMappingStore = store.getStore(DetailLevels.Stores.NETWORK_MAPPING.getAddress());
			if(networkMappingStore.isPresent()) {
				builder.setNetworkMapping(NetworkMappingDetailLevels.restore(networkMappingStore.get()));
			}
			
			final PbOptional<PbStore> networkPeerWhitelistStore = store.getStore(DetailLevels.Stores.NETWORK_PEER_WHITELIST.getAddress());
			if(networkPeerWhitelistStore.isPresent()) {
				builder.setNetworkPeerWhitelist(NetworkPeerWhitelistDetailLevels.restore(networkPeerWhitelistStore.get()));
			}
			
			final PbOptional<PbStore> networkSecurityProfileStore = store.getStore(DetailLevels.Stores.NETWORK_SECURITY_PROFILE.getAddress());
			if(networkSecurityProfileStore.isPresent()) {
				builder.setNetworkSecurityProfile(NetworkSecurityProfileDetailLevels.restore(networkSecurityProfileStore.get()));
			}
			
			final PbOptional<PbStore> networkStaticMappingStore = store.getStore(DetailLevels.Stores.NETWORK_STATIC_MAPPING.getAddress());
			if(networkStaticMappingStore.isPresent()) {
				builder.setNetworkStaticMapping(NetworkStaticMappingDetailLevels.restore(networkStaticMappingStore.get()));
			}
			
			final PbOptional<PbStore> nodeStore = store.getStore(DetailLevels.Stores.NODE.getAddress());
			if(nodeStore.isPresent()) {
				// Reads the short key node. It is not a container for the other node-related keys,
				// which are read by their own blocks.
				builder.setNode(NodeDetailLevels.restore(nodeStore.get()));
			}
			
			final PbOptional<PbStore> numberValidationRouteSupervisionStore = store.getStore(DetailLevels.Stores.NUMBER_VALIDATION_ROUTE_SUPERVISION.getAddress());
			if(numberValidationRouteSupervisionStore.isPresent()) {
				builder.setNumberValidationRouteSupervision(NumberValidationRouteSupervisionDetailLevels.restore(numberValidationRouteSupervisionStore.get()));
			}
			
			final PbOptional<PbStore> oauthClientStore = store.getStore(DetailLevels.Stores.OAUTH_CLIENT.getAddress());
			if(oauthClientStore.isPresent()) {
				builder.setOauthClient(OauthClientDetailLevels.restore(oauthClientStore.get()));
			}
			

			final PbOptional<PbStore> plainTransportConnectionStore = store.getStore(DetailLevels.Stores.PLAIN_TRANSPORT_CONNECTION.getAddress());
			if(plainTransportConnectionStore.isPresent()) {
				// The blank lines around these blocks have no effect; every block has the same
				// shape of lookup, presence test and setter call.
				builder.setPlainTransportConnection(PlainTransportConnectionDetailLevels.restore(plainTransportConnectionStore.get()));
			}
			

			final PbOptional<PbStore> provisioningServerStore = store.getStore(DetailLevels.Stores.PROVISIONING_SERVER.getAddress());
			if(provisioningServerStore.isPresent()) {
				builder.setProvisioningServer(ProvisioningServerDetailLevels.restore(provisioningServerStore.get()));
			}
			

			final PbOptional<PbStore> qosProfileStore = store.getStore(DetailLevels.Stores.QOS_PROFILE.getAddress());
			if(qosProfileStore.isPresent()) {
				builder.setQosProfile(QosProfileDetailLevels.restore(qosProfileStore.get()));
			}
			
			
			final PbOptional<PbStore> rateLimiterStore = store.getStore(DetailLevels.Stores.RATE_LIMITER.getAddress());
			if(rateLimiterStore.isPresent()) {
				// The rate limiter component is restored only from its own sub-store, never
				// derived from other entries.
				builder.setRateLimiter(RateLimiterDetailLevels.restore(rateLimiterStore.get()));
			}
			
			
			final PbOptional<PbStore> restClientRouteSupervisionStore = store.getStore(DetailLevels.Stores.REST_CLIENT_ROUTE_SUPERVISION.getAddress());
			if(restClientRouteSupervisionStore.isPresent()) {
				builder.setRestClientRouteSupervision(RestClientRouteSupervisionDetailLevels.restore(restClientRouteSupervisionStore.get()));
			}
			
			final PbOptional<PbStore> routingDomainStore = store.getStore(DetailLevels.Stores.ROUTING_DOMAIN.getAddress());
			if(routingDomainStore.isPresent()) {
				builder.setRoutingDomain(RoutingDomainDetailLevels.restore(routingDomainStore.get()));
			}
			
			final PbOptional<PbStore> routingForwardProfileStore = store.getStore(DetailLevels.Stores.ROUTING_FORWARD_PROFILE.getAddress());
			if(routingForwardProfileStore.isPresent()) {
				// Reads routingForwardProfile independently of routingDomain above.
				builder.setRoutingForwardProfile(RoutingForwardProfileDetailLevels.restore(routingForwardProfileStore.get()));
			}
			
			// The local is named sfbUcmaNodeStote; it holds the sub-store for the SFB_UCMA_NODE
			// key.
			final PbOptional<PbStore> sfbUcmaNodeStote = store.getStore(DetailLevels.Stores.SFB_UCMA_NODE.getAddress());
			if(sfbUcmaNodeStote.isPresent()) {
				builder.setSfbUcmaNode(SfbUcmaNodeDetailLevels.restore(sfbUcmaNodeStote.get()));
			}
			
			final PbOptional<PbStore> sipNodeStore = store.getStore(DetailLevels.Stores.SIP_NODE.getAddress());
			if(sipNodeStore.isPresent()) {
				// sipNode is restored under its own key. The sipTransport block that follows uses
				// a different key and setter.
				builder.setSipNode(SipNodeDetailLevels.restore(sipNodeStore.get()));
			}
			
			final PbOptional<PbStore> sipTransportStore = store.getStore(DetailLevels.Stores.SIP_TRANSPORT.getAddress());
			if(sipTransportStore.isPresent()) {
				// setSipTransport reports a null under the name sipNode, so an error from this
				// line names sipNode.
				builder.setSipTransport(SipTransportDetailLevels.restore(sipTransportStore.get()));
			}
			
			final PbOptional<PbStore> sipUserAgentStore = store.getStore(DetailLevels.Stores.SIP_USER_AGENT.getAddress());
			if(sipUserAgentStore.isPresent()) {
				builder.setSipUserAgent(SipUserAgentDetailLevels.restore(sipUserAgentStore.get()));
			}
			
			final PbOptional<PbStore> siprecMediaRecorderStore = store.getStore(DetailLevels.Stores.SIPREC_MEDIA_RECORDER.getAddress());
			if(siprecMediaRecorderStore.isPresent()) {
				builder.setSiprecMediaRecorder(SiprecMediaRecorderDetailLevels.restore(siprecMediaRecorderStore.get()));
			}
			
			final PbOptional<PbStore> sipRegistrarStore = store.getStore(DetailLevels.Stores.SIP_REGISTRAR.getAddress());
			if(sipRegistrarStore.isPresent()) {
				builder.setSipRegistrar(SipRegistrarDetailLevels.restore(sipRegistrarStore.get()));
			}
			
			final PbOptional<PbStore> sipRegistrationStore = store.getStore(DetailLevels.Stores.SIP_REGISTRATION.getAddress());
			if(sipRegistrationStore.isPresent()) {
				builder.setSipRegistration(SipRegistrationDetailLevels.restore(sipRegistrationStore.get()));
			}
			
			
			final PbOptional<PbStore> srvLoadBalancerStore = store.getStore(DetailLevels.Stores.SRV_LOAD_BALANCER.getAddress());
			if(srvLoadBalancerStore.isPresent()) {
				// srvLoadBalancer and loadBalancer are separate keys, and each restores its own
				// component type.
				builder.setSrvLoadBalancer(SrvLoadBalancerDetailLevels.restore(srvLoadBalancerStore.get()));
			}
			
			final PbOptional<PbStore> standardTransportConnectionStore = store.getStore(DetailLevels.Stores.STANDARD_TRANSPORT_CONNECTION.getAddress());
			if(standardTransportConnectionStore.isPresent()) {
				builder.setStandardTransportConnection(StandardTransportConnectionDetailLevels.restore(standardTransportConnectionStore.get()));
			}
			
			final PbOptional<PbStore> staticDialStringDirectoryStore = store.getStore(DetailLevels.Stores.STATIC_DIAL_STRING_DIRECTORY.getAddress());
			if(staticDialStringDirectoryStore.isPresent()) {
				builder.setStaticDialStringDirectory(StaticDialStringDirectoryDetailLevels.restore(staticDialStringDirectoryStore.get()));
			}
			
			final PbOptional<PbStore> staticUserDirectoryStore = store.getStore(DetailLevels.Stores.STATIC_USER_DIRECTORY.getAddress());
			if(staticUserDirectoryStore.isPresent()) {
				builder.setStaticUserDirectory(StaticUserDirectoryDetailLevels.restore(staticUserDirectoryStore.get()));
			}
			
			final PbOptional<PbStore> telephonyForwardingStore = store.getStore(DetailLevels.Stores.TELEPHONY_FORWARDING.getAddress());
			if(telephonyForwardingStore.isPresent()) {
				builder.setTelephonyForwarding(TelephonyForwardingDetailLevels.restore(telephonyForwardingStore.get()));
			}
			
			final PbOptional<PbStore> telephonyMediaSourceStore = store.getStore(DetailLevels.Stores.TELEPHONY_MEDIA_SOURCE.getAddress());
			if(telephonyMediaSourceStore.isPresent()) {
				builder.setTelephonyMediaSource(TelephonyMediaSourceDetailLevels.restore(telephonyMediaSourceStore.get()));
			}
			
			final PbOptional<PbStore> telephonyViaWebrtcStore = store.getStore(DetailLevels.Stores.TELEPHONY_VIA_WEBRTC.getAddress());
			if(telephonyViaWebrtcStore.isPresent()) {
				// telephonyViaWebrtc is read here. The webrtcServer entry is read separately
				// through the WEBRTC constant below.
				builder.setTelephonyViaWebrtc(TelephonyViaWebrtcDetailLevels.restore(telephonyViaWebrtcStore.get()));
			}
			
			final PbOptional<PbStore> timeRangeStore = store.getStore(DetailLevels.Stores.TIME_RANGE.getAddress());
			if(timeRangeStore.isPresent()) {
				builder.setTimeRange(TimeRangeDetailLevels.restore(timeRangeStore.get()));
			}
			
			// Reads the WEBRTC constant, whose key string is "webrtcServer"; this must stay
			// matched with the key used in store().
			final PbOptional<PbStore> webrtcServerStore = store.getStore(DetailLevels.Stores.WEBRTC.getAddress());
			if(webrtcServerStore.isPresent()) {
				builder.setWebrtcServer(WebrtcServerDetailLevels.restore(webrtcServerStore.get()));
			}
			
			final PbOptional<PbStore> websocketStore = store.getStore(DetailLevels.Stores.WEBSOCKET.getAddress());
			if(websocketStore.isPresent()) {
				builder.setWebsocket(WebsocketDetailLevels.restore(websocketStore.get()));
			}
			
			final PbOptional<PbStore> xcapiControllerStore = store.getStore(DetailLevels.Stores.XCAPI_CONTROLLER.getAddress());
			if(xcapiControllerStore.isPresent()) {
				builder.setXcapiController(XcapiControllerDetailLevels.restore(xcapiControllerStore.get()));
			}
			
			final PbOptional<PbStore> xcapiControllerDomainStore = store.getStore(DetailLevels.Stores.XCAPI_CONTROLLER_DOMAIN.getAddress());
			if(xcapiControllerDomainStore.isPresent()) {
				builder.setXcapiControllerDomain(XcapiControllerDomainDetailLevels.restore(xcapiControllerDomainStore.get()));
			}
			
			final PbOptional<PbStore> xcapiControllerNodeStore = store.getStore(DetailLevels.Stores.XCAPI_CONTROLLER_NODE.getAddress());
			if(xcapiControllerNodeStore.isPresent()) {
				// Last lookup. Any key in the store that none of these blocks read is left unused.
				builder.setXcapiControllerNode(XcapiControllerNodeDetailLevels.restore(xcapiControllerNodeStore.get()));
			}

			// Returns the Builder rather than a built instance, so callers can adjust fields
			// before build(). DetailLevels.restore builds it at once.
			return builder;
		}
		
		/**
		 * Default for a fresh Builder. It also applies on restore when the stored flag is absent.
		 */
		private boolean saveDetailLevels = false;
		/**
		 * The field initialisers run for both constructors. The copy constructor then overwrites
		 * each one, so a component missing from that constructor would quietly stay at its default
		 * in copies.
		 */
		private AggregateDirectoryDetailLevels aggregateDirectory = AggregateDirectoryDetailLevels.getDefaultInstance();
		private AudioMediaSourceDetailLevels audioMediaSource = AudioMediaSourceDetailLevels.getDefaultInstance();
		private AuthenticationProfileDetailLevels authenticationProfile = AuthenticationProfileDetailLevels.getDefaultInstance();
		private AzureDialStringDirectoryDetailLevels azureDialStringDirectory = AzureDialStringDirectoryDetailLevels.getDefaultInstance();
		private CapiClientDetailLevels capiClient = CapiClientDetailLevels.getDefaultInstance();
		private CapiClientNodeDetailLevels capiClientNode = CapiClientNodeDetailLevels.getDefaultInstance();
		private ConditionDetailLevels condition = ConditionDetailLevels.getDefaultInstance();
		private DatabaseConnectedDirectoryDetailLevels databaseConnectedDirectory = DatabaseConnectedDirectoryDetailLevels.getDefaultInstance();
		private DialStringRewritingDetailLevels dialStringRewriting = DialStringRewritingDetailLevels.getDefaultInstance();
		private DigitalIdentityAndTrustDetailLevels digitalIdentityAndTrust = DigitalIdentityAndTrustDetailLevels.getDefaultInstance();
		private DirectoryRouteSupervisionDetailLevels directoryRouteSupervision = DirectoryRouteSupervisionDetailLevels.getDefaultInstance();
		private ElinBindingDatabaseDetailLevels elinBindingDatabase = ElinBindingDatabaseDetailLevels.getDefaultInstance();
		private FileMediaSourceDetailLevels fileMediaSource = FileMediaSourceDetailLevels.getDefaultInstance();
		private HotStandbyDetailLevels hotStandby = HotStandbyDetailLevels.getDefaultInstance();
		private HttpClientDetailLevels httpClient = HttpClientDetailLevels.getDefaultInstance();
		private HttpServerDetailLevels httpServer = HttpServerDetailLevels.getDefaultInstance();
		private IpcClientDetailLevels ipcClient = IpcClientDetailLevels.getDefaultInstance();
		private LdapClientConnectionDetailLevels ldapClientConnection = LdapClientConnectionDetailLevels.getDefaultInstance();
		private LdapDirectoryDetailLevels ldapDirectory = LdapDirectoryDetailLevels.getDefaultInstance();
		private LoadBalancerDetailLevels loadBalancer = LoadBalancerDetailLevels.getDefaultInstance();
		private LoadBalancingTransportConnectionDetailLevels loadBalancingTransportConnection = LoadBalancingTransportConnectionDetailLevels.getDefaultInstance();
		private MediaFileRecorderDetailLevels mediaFileRecorder = MediaFileRecorderDetailLevels.getDefaultInstance();
		private MediaRecorderDetailLevels mediaRecorder = MediaRecorderDetailLevels.getDefaultInstance();
		private MediaRecordingMultiplexerDetailLevels mediaRecordingMultiplexer = MediaRecordingMultiplexerDetailLevels.getDefaultInstance();
		private MediaTelephonyRecorderDetailLevels mediaTelephonyRecorder = MediaTelephonyRecorderDetailLevels.getDefaultInstance();
		private MediaTranscodingOptionsDetailLevels mediaTranscodingOptions = MediaTranscodingOptionsDetailLevels.getDefaultInstance();
		private MediaNegotiationDetailLevels mediaNegotiation = MediaNegotiationDetailLevels.getDefaultInstance();
		private MediaNegotiationForwarderDetailLevels mediaNegotiationForwarder = MediaNegotiationForwarderDetailLevels.getDefaultInstance();
		private MediaNegotiationMicrosoftTeamsExtensionsDetailLevels mediaNegotiationMicrosoftTeamsExtensions = MediaNegotiationMicrosoftTeamsExtensionsDetailLevels.getDefaultInstance();
		private MicrosoftGraphClientDetailLevels microsoftGraphClient = MicrosoftGraphClientDetailLevels.getDefaultInstance();
		private MicrosoftTeamsConnectivityDetailLevels microsoftTeamsConnectivity = MicrosoftTeamsConnectivityDetailLevels.getDefaultInstance();
		private MicrosoftTeamsTenantDetailLevels microsoftTeamsTenant = MicrosoftTeamsTenantDetailLevels.getDefaultInstance();
		private NetworkControllerDetailLevels networkController = NetworkControllerDetailLevels.getDefaultInstance();
		private NetworkMappingDetailLevels networkMapping = NetworkMappingDetailLevels.getDefaultInstance();
		private NetworkPeerWhitelistDetailLevels networkPeerWhitelist = NetworkPeerWhitelistDetailLevels.getDefaultInstance();
		private NetworkSecurityProfileDetailLevels networkSecurityProfile = NetworkSecurityProfileDetailLevels.getDefaultInstance();
		private NetworkStaticMappingDetailLevels networkStaticMapping = NetworkStaticMappingDetailLevels.getDefaultInstance();
		/**
		 * Like the others, node starts at its default instance. An untouched Builder therefore
		 * stores no node entry, because isDefault() is asked of this default object.
		 */
		private NodeDetailLevels node = NodeDetailLevels.getDefaultInstance();
		private NumberValidationRouteSupervisionDetailLevels numberValidationRouteSupervision = NumberValidationRouteSupervisionDetailLevels.getDefaultInstance();
		private OauthClientDetailLevels oauthClient = OauthClientDetailLevels.getDefaultInstance();
		private PlainTransportConnectionDetailLevels plainTransportConnection = PlainTransportConnectionDetailLevels.getDefaultInstance();
		private ProvisioningServerDetailLevels provisioningServer = ProvisioningServerDetailLevels.getDefaultInstance();
		private QosProfileDetailLevels qosProfile = QosProfileDetailLevels.getDefaultInstance();
		private RateLimiterDetailLevels rateLimiter = RateLimiterDetailLevels.getDefaultInstance();
		private RestClientRouteSupervisionDetailLevels restClientRouteSupervision = RestClientRouteSupervisionDetailLevels.getDefaultInstance();
		private RoutingDomainDetailLevels routingDomain = RoutingDomainDetailLevels.getDefaultInstance();
		private RoutingForwardProfileDetailLevels routingForwardProfile = RoutingForwardProfileDetailLevels.getDefaultInstance();
		private SfbUcmaNodeDetailLevels sfbUcmaNode = SfbUcmaNodeDetailLevels.getDefaultInstance();
		private SipNodeDetailLevels sipNode = SipNodeDetailLevels.getDefaultInstance();
		private SipTransportDetailLevels sipTransport = SipTransportDetailLevels.getDefaultInstance();
		private SipUserAgentDetailLevels sipUserAgent = SipUserAgentDetailLevels.getDefaultInstance();
		private SiprecMediaRecorderDetailLevels siprecMediaRecorder = SiprecMediaRecorderDetailLevels.getDefaultInstance();
		private SipRegistrarDetailLevels sipRegistrar = SipRegistrarDetailLevels.getDefaultInstance();
		private SipRegistrationDetailLevels sipRegistration = SipRegistrationDetailLevels.getDefaultInstance();
		private SrvLoadBalancerDetailLevels srvLoadBalancer = SrvLoadBalancerDetailLevels.getDefaultInstance();
		private StandardTransportConnectionDetailLevels standardTransportConnection = StandardTransportConnectionDetailLevels.getDefaultInstance();
		private StaticDialStringDirectoryDetailLevels staticDialStringDirectory = StaticDialStringDirectoryDetailLevels.getDefaultInstance();
		private StaticUserDirectoryDetailLevels staticUserDirectory = StaticUserDirectoryDetailLevels.getDefaultInstance();
		private TelephonyForwardingDetailLevels telephonyForwarding = TelephonyForwardingDetailLevels.getDefaultInstance();
		private TelephonyMediaSourceDetailLevels telephonyMediaSource = TelephonyMediaSourceDetailLevels.getDefaultInstance();
		private TelephonyViaWebrtcDetailLevels telephonyViaWebrtc = TelephonyViaWebrtcDetailLevels.getDefaultInstance();
		private TimeRangeDetailLevels timeRange = TimeRangeDetailLevels.getDefaultInstance();
		private WebrtcServerDetailLevels webrtcServer = WebrtcServerDetailLevels.getDefaultInstance();
		private WebsocketDetailLevels websocket = WebsocketDetailLevels.getDefaultInstance();
		private XcapiControllerDetailLevels xcapiController = XcapiControllerDetailLevels.getDefaultInstance();
		private XcapiControllerDomainDetailLevels xcapiControllerDomain = XcapiControllerDomainDetailLevels.getDefaultInstance();
		/**
		 * Last Builder field. Its initialiser, copy assignment, getter and setter follow the same
		 * pattern as every other component.
		 */
		private XcapiControllerNodeDetailLevels xcapiControllerNode = XcapiControllerNodeDetailLevels.getDefaultInstance();
		
		/**
		 * Keeps all field initialisers as they are, giving the all-default state.
		 */
		private Builder() {
			
		}
		
		/**
		 * Shares the source's component references; they are not copied. This is only sound as
		 * long as the component objects are never modified after creation.
		 */
		private Builder(final DetailLevels source) {
			// A null source is rejected before any field is read.
			PbArguments.checkNotNull(source, "source");
			// Reads the private fields of source directly, which the nested class is allowed to
			// do. This bypasses the Boolean getter and its boxing.
			this.saveDetailLevels = source.saveDetailLevels;
			this.aggregateDirectory = source.aggregateDirectory;
			this.audioMediaSource = source.audioMediaSource;
			this.authenticationProfile = source.authenticationProfile;
			this.azureDialStringDirectory = source.azureDialStringDirectory;
			this.capiClient = source.capiClient;
			this.capiClientNode = source.capiClientNode;
			this.condition = source.condition;
			this.databaseConnectedDirectory = source.databaseConnectedDirectory;
			this.dialStringRewriting = source.dialStringRewriting;
			this.digitalIdentityAndTrust = source.digitalIdentityAndTrust;
			this.directoryRouteSupervision = source.directoryRouteSupervision;
			this.elinBindingDatabase = source.elinBindingDatabase;
			this.fileMediaSource = source.fileMediaSource;
			this.hotStandby = source.hotStandby;
			this.httpClient = source.httpClient;
			this.httpServer = source.httpServer;
			this.ipcClient = source.ipcClient;
			this.ldapClientConnection = source.ldapClientConnection;
			this.ldapDirectory = source.ldapDirectory;
			this.loadBalancer = source.loadBalancer;
			this.loadBalancingTransportConnection = source.loadBalancingTransportConnection;
			this.mediaFileRecorder = source.mediaFileRecorder;
			this.mediaRecorder = source.mediaRecorder;
			this.mediaRecordingMultiplexer = source.mediaRecordingMultiplexer;
			this.mediaTelephonyRecorder = source.mediaTelephonyRecorder;
			this.mediaTranscodingOptions = source.mediaTranscodingOptions;
			this.mediaNegotiation = source.mediaNegotiation;
			this.mediaNegotiationForwarder = source.mediaNegotiationForwarder;
			this.mediaNegotiationMicrosoftTeamsExtensions = source.mediaNegotiationMicrosoftTeamsExtensions;
			this.microsoftGraphClient = source.microsoftGraphClient;
			this.microsoftTeamsConnectivity = source.microsoftTeamsConnectivity;
			this.microsoftTeamsTenant = source.microsoftTeamsTenant;
			this.networkController = source.networkController;
			this.networkMapping = source.networkMapping;
			this.networkPeerWhitelist = source.networkPeerWhitelist;
			this.networkSecurityProfile = source.networkSecurityProfile;
			// Copies only the reference, like every assignment here. The source instance and the
			// new Builder point at the same component object until a setter replaces it.
			this.networkStaticMapping = source.networkStaticMapping; 
			this.node = source.node;
			this.numberValidationRouteSupervision = source.numberValidationRouteSupervision;
			this.oauthClient = source.oauthClient;
			this.plainTransportConnection = source.plainTransportConnection;
			this.provisioningServer = source.provisioningServer;
			this.qosProfile = source.qosProfile;
			this.rateLimiter = source.rateLimiter;
			this.restClientRouteSupervision = source.restClientRouteSupervision;
			this.routingDomain = source.routingDomain;
			this.routingForwardProfile = source.routingForwardProfile;
			this.sfbUcmaNode = source.sfbUcmaNode;
			this.sipNode = source.sipNode;
			this.sipTransport = source.sipTransport;
			this.sipUserAgent = source.sipUserAgent;
			this.siprecMediaRecorder = source.siprecMediaRecorder;
			this.sipRegistrar = source.sipRegistrar;
			this.sipRegistration = source.sipRegistration;
			this.srvLoadBalancer = source.srvLoadBalancer;
			this.standardTransportConnection = source.standardTransportConnection;
			this.staticDialStringDirectory = source.staticDialStringDirectory;
			this.staticUserDirectory = source.staticUserDirectory;
			this.telephonyForwarding = source.telephonyForwarding;
			this.telephonyMediaSource = source.telephonyMediaSource;
			this.telephonyViaWebrtc = source.telephonyViaWebrtc;
			this.timeRange = source.timeRange;
			this.webrtcServer = source.webrtcServer;
			this.websocket = source.websocket;
			this.xcapiController = source.xcapiController;
			this.xcapiControllerDomain = source.xcapiControllerDomain;
			// Last copy. The source's cached hash is not carried over, so an instance built from
			// this Builder computes its own hash on first use.
			this.xcapiControllerNode = source.xcapiControllerNode;
		}
		
		/**
		 * Boxes the primitive field; never returns null.
		 */
		public Boolean isSaveDetailLevels() {
			// Reflects the most recent setSaveDetailLevels call, or false on a fresh Builder.
			return this.saveDetailLevels;
		}
		
		/**
		 * Null is rejected here because the field is primitive, and unboxing null would otherwise
		 * throw a NullPointerException at the assignment.
		 */
		public DetailLevels.Builder setSaveDetailLevels(final Boolean saveDetailLevels) {
			PbArguments.checkNotNull(saveDetailLevels, "saveDetailLevels");
			this.saveDetailLevels = saveDetailLevels;
			return this;
		}
		
		public AggregateDirectoryDetailLevels getAggregateDirectory() {
			// The Builder getters report current, not built, state. They can change between calls
			// as setters run.
			return this.aggregateDirectory;
		}
		
		/**
		 * The setter pattern from here on is the same for each component: null is refused with an
		 * argument error naming the parameter, and the Builder is returned for chaining.
		 */
		public DetailLevels.Builder setAggregateDirectory(final AggregateDirectoryDetailLevels aggregateDirectory) {
			PbArguments.checkNotNull(aggregateDirectory, "aggregateDirectory");
			// Replaces the reference only. The previous component object is left unchanged and
			// stays valid in any instance already built.
			this.aggregateDirectory = aggregateDirectory;
			// Returning this lets calls chain, for example
			// Builder.newInstance().setSaveDetailLevels(true).setCapiClient(c).build().
			return this;
		}
		
		public AudioMediaSourceDetailLevels getAudioMediaSource() {
			return this.audioMediaSource;
		}
		
		public DetailLevels.Builder setAudioMediaSource(final AudioMediaSourceDetailLevels audioMediaSource) {
			PbArguments.checkNotNull(audioMediaSource, "audioMediaSource");
			this.audioMediaSource = audioMediaSource;
			return this;
		}
		
		public AuthenticationProfileDetailLevels getAuthenticationProfile() {
			return this.authenticationProfile;
		}
		
		public DetailLevels.Builder setAuthenticationProfile(final AuthenticationProfileDetailLevels authenticationProfile) {
			PbArguments.checkNotNull(authenticationProfile, "authenticationProfile");
			// A setter accepts a component equal to its default like any other value. Whether it
			// is later written to a store depends only on isDefault().
			this.authenticationProfile = authenticationProfile;
			return this;
		}
		
		public AzureDialStringDirectoryDetailLevels getAzureDialStringDirectory() {
			return this.azureDialStringDirectory;
		}
		
		public DetailLevels.Builder setAzureDialStringDirectory(final AzureDialStringDirectoryDetailLevels azureDialStringDirectory) {
			PbArguments.checkNotNull(azureDialStringDirectory, "azureDialStringDirectory");
			this.azureDialStringDirectory = azureDialStringDirectory;
			return this;
		}
		
		public CapiClientDetailLevels getCapiClient() {
			return this.capiClient;
		}
		
		public DetailLevels.Builder setCapiClient(final CapiClientDetailLevels capiClient) {
			PbArguments.checkNotNull(capiClient, "capiClient");
			this.capiClient = capiClient;
			return this;
		}
		
		public CapiClientNodeDetailLevels getCapiClientNode() {
			return this.capiClientNode;
		}
		
		public DetailLevels.Builder setCapiClientNode(final CapiClientNodeDetailLevels capiClientNode) {
			PbArguments.checkNotNull(capiClientNode, "capiClientNode");
			this.capiClientNode = capiClientNode;
			return this;
		}
		
		public ConditionDetailLevels getCondition() {
			return this.condition;
		}
		
		public DetailLevels.Builder setCondition(final ConditionDetailLevels condition) {
			PbArguments.checkNotNull(condition, "condition");
			// Setting the same component twice keeps only the last value; there is no merge of
			// component contents.
			this.condition = condition;
			return this;
		}
		
		public DatabaseConnectedDirectoryDetailLevels getDatabaseConnectedDirectory() {
			return this.databaseConnectedDirectory;
		}
		
		public DetailLevels.Builder setDatabaseConnectedDirectory(final DatabaseConnectedDirectoryDetailLevels databaseConnectedDirectory) {
			PbArguments.checkNotNull(databaseConnectedDirectory, "databaseConnectedDirectory");
			this.databaseConnectedDirectory = databaseConnectedDirectory;
			return this;
		}
		
		public DialStringRewritingDetailLevels getDialStringRewriting() {
			return this.dialStringRewriting;
		}
		
		public DetailLevels.Builder setDialStringRewriting(final DialStringRewritingDetailLevels dialStringRewriting) {
			PbArguments.checkNotNull(dialStringRewriting, "dialStringRewriting");
			this.dialStringRewriting = dialStringRewriting;
			return this;
		}

		public DigitalIdentityAndTrustDetailLevels getDigitalIdentityAndTrust() {
			return this.digitalIdentityAndTrust;
		}
		
		public DetailLevels.Builder setDigitalIdentityAndTrust(final DigitalIdentityAndTrustDetailLevels digitalIdentityAndTrust) {
			PbArguments.checkNotNull(digitalIdentityAndTrust, "digitalIdentityAndTrust");
			this.digitalIdentityAndTrust = digitalIdentityAndTrust;
			return this;
		}
		
		public DirectoryRouteSupervisionDetailLevels getDirectoryRouteSupervision() {
			return this.directoryRouteSupervision;
		}
		
		public DetailLevels.Builder setDirectoryRouteSupervision(final DirectoryRouteSupervisionDetailLevels directoryRouteSupervision) {
			PbArguments.checkNotNull(directoryRouteSupervision, "directoryRouteSupervision");
			this.directoryRouteSupervision = directoryRouteSupervision;
			return this;
		}
		
		public ElinBindingDatabaseDetailLevels getElinBindingDatabase() {
			return this.elinBindingDatabase;
		}
		
		public DetailLevels.Builder setElinBindingDatabase(final ElinBindingDatabaseDetailLevels elinBindingDatabase) {
			PbArguments.checkNotNull(elinBindingDatabase, "elinBindingDatabase");
			this.elinBindingDatabase = elinBindingDatabase;
			return this;
		}
		
		public FileMediaSourceDetailLevels getFileMediaSource() {
			return this.fileMediaSource;
		}
		
		public DetailLevels.Builder setFileMediaSource(final FileMediaSourceDetailLevels fileMediaSource) {
			PbArguments.checkNotNull(fileMediaSource, "fileMediaSource");
			this.fileMediaSource = fileMediaSource;
			return this;
		}
		
		public HotStandbyDetailLevels getHotStandby() {
			return this.hotStandby;
		}
		
		public DetailLevels.Builder setHotStandby(final HotStandbyDetailLevels hotStandby) {
			PbArguments.checkNotNull(hotStandby, "hotStandby");
			this.hotStandby = hotStandby;
			return this;
		}
		
		public HttpClientDetailLevels getHttpClient() {
			return this.httpClient;
		}
		
		public DetailLevels.Builder setHttpClient(final HttpClientDetailLevels httpClient) {
			PbArguments.checkNotNull(httpClient, "httpClient");
			this.httpClient = httpClient;
			return this;
		}
		
		public HttpServerDetailLevels getHttpServer() {
			return this.httpServer;
		}
		
		public DetailLevels.Builder setHttpServer(final HttpServerDetailLevels httpServer) {
			PbArguments.checkNotNull(httpServer, "httpServer");
			this.httpServer = httpServer;
			return this;
		}
		
		public IpcClientDetailLevels getIpcClient() {
			return this.ipcClient;
		}
		
		public DetailLevels.Builder setIpcClient(final IpcClientDetailLevels ipcClient) {
			PbArguments.checkNotNull(ipcClient, "ipcClient");
			this.ipcClient = ipcClient;
			return this;
		}
		
		public LdapClientConnectionDetailLevels getLdapClientConnection() {
			return this.ldapClientConnection;
		}
		
		public DetailLevels.Builder setLdapClientConnection(final LdapClientConnectionDetailLevels ldapClientConnection) {
			PbArguments.checkNotNull(ldapClientConnection, "ldapClientConnection");
			this.ldapClientConnection = ldapClientConnection;
			return this;
		}
		
		public LdapDirectoryDetailLevels getLdapDirectory() {
			return this.ldapDirectory;
		}
		
		public DetailLevels.Builder setLdapDirectory(final LdapDirectoryDetailLevels ldapDirectory) {
			PbArguments.checkNotNull(ldapDirectory, "ldapDirectory");
			this.ldapDirectory = ldapDirectory;
			return this;
		}
		
		public LoadBalancerDetailLevels getLoadBalancer() {
			return this.loadBalancer;
		}
		
		public DetailLevels.Builder setLoadBalancer(final LoadBalancerDetailLevels loadBalancer) {
			PbArguments.checkNotNull(loadBalancer, "loadBalancer");
			this.loadBalancer = loadBalancer;
			return this;
		}
		
		public LoadBalancingTransportConnectionDetailLevels getLoadBalancingTransportConnection() {
			return this.loadBalancingTransportConnection;
		}
		
		public DetailLevels.Builder setLoadBalancingTransportConnection(final LoadBalancingTransportConnectionDetailLevels loadBalancingTransportConnection) {
			PbArguments.checkNotNull(loadBalancingTransportConnection, "loadBalancingTransportConnection");
			this.loadBalancingTransportConnection = loadBalancingTransportConnection;
			return this;
		}
		
		public MediaFileRecorderDetailLevels getMediaFileRecorder() {
			return this.mediaFileRecorder;
		}
		
		public DetailLevels.Builder setMediaFileRecorder(final MediaFileRecorderDetailLevels mediaFileRecorder) {
			PbArguments.checkNotNull(mediaFileRecorder, "mediaFileRecorder");
			this.mediaFileRecorder = mediaFileRecorder;
			return this;
		}
		
		public MediaRecorderDetailLevels getMediaRecorder() {
			return this.mediaRecorder;
		}
		
		public DetailLevels.Builder setMediaRecorder(final MediaRecorderDetailLevels mediaRecorder) {
			PbArguments.checkNotNull(mediaRecorder, "mediaRecorder");
			this.mediaRecorder = mediaRecorder;
			return this;
		}
		
		public MediaRecordingMultiplexerDetailLevels getMediaRecordingMultiplexer() {
			return this.mediaRecordingMultiplexer;
		}
		
		public DetailLevels.Builder setMediaRecordingMultiplexer(final MediaRecordingMultiplexerDetailLevels mediaRecordingMultiplexer) {
			PbArguments.checkNotNull(mediaRecordingMultiplexer, "mediaRecordingMultiplexer");
			this.mediaRecordingMultiplexer = mediaRecordingMultiplexer;
			return this;
		}
		
		public MediaTelephonyRecorderDetailLevels getMediaTelephonyRecorder() {
			return this.mediaTelephonyRecorder;
		}
		
		public DetailLevels.Builder setMediaTelephonyRecorder(final MediaTelephonyRecorderDetailLevels mediaTelephonyRecorder) {
			PbArguments.checkNotNull(mediaTelephonyRecorder, "mediaTelephonyRecorder");
			this.mediaTelephonyRecorder = mediaTelephonyRecorder;
			return this;
		}
		
		public MediaTranscodingOptionsDetailLevels getMediaTranscodingOptions() {
			return this.mediaTranscodingOptions;
		}
		
		public DetailLevels.Builder setMediaTranscodingOptions(final MediaTranscodingOptionsDetailLevels mediaTranscodingOptions) {
			PbArguments.checkNotNull(mediaTranscodingOptions, "mediaTranscodingOptions");
			this.mediaTranscodingOptions = mediaTranscodingOptions;
			return this;
		}
		
		public MediaNegotiationDetailLevels getMediaNegotiation() {
			return this.mediaNegotiation;
		}
		
		public DetailLevels.Builder setMediaNegotiation(final MediaNegotiationDetailLevels mediaNegotiation) {
			PbArguments.checkNotNull(mediaNegotiation, "mediaNegotiation");
			this.mediaNegotiation = mediaNegotiation;
			return this;
		}
		
		public MediaNegotiationForwarderDetailLevels getMediaNegotiationForwarder() {
			return this.mediaNegotiationForwarder;
		}
		
		public DetailLevels.Builder setMediaNegotiationForwarder(final MediaNegotiationForwarderDetailLevels mediaNegotiationForwarder) {
			PbArguments.checkNotNull(mediaNegotiationForwarder, "mediaNegotiationForwarder");
			this.mediaNegotiationForwarder = mediaNegotiationForwarder;
			return this;
		}
		
		public MediaNegotiationMicrosoftTeamsExtensionsDetailLevels getMediaNegotiationMicrosoftTeamsExtensions() {
			return this.mediaNegotiationMicrosoftTeamsExtensions;
		}
		
		public DetailLevels.Builder setMediaNegotiationMicrosoftTeamsExtensions(final MediaNegotiationMicrosoftTeamsExtensionsDetailLevels mediaNegotiationMicrosoftTeamsExtensions) {
			PbArguments.checkNotNull(mediaNegotiationMicrosoftTeamsExtensions, "mediaNegotiationMicrosoftTeamsExtensions");
			this.mediaNegotiationMicrosoftTeamsExtensions = mediaNegotiationMicrosoftTeamsExtensions;
			return this;
		}
		
		public MicrosoftGraphClientDetailLevels getMicrosoftGraphClient() {
			return this.microsoftGraphClient;
		}
		
		public DetailLevels.Builder setMicrosoftGraphClient(final MicrosoftGraphClientDetailLevels microsoftGraphClient) {
			PbArguments.checkNotNull(microsoftGraphClient, "microsoftGraphClient");
			this.microsoftGraphClient = microsoftGraphClient;
			return this;
		}
		
		public MicrosoftTeamsConnectivityDetailLevels getMicrosoftTeamsConnectivity() {
			return this.microsoftTeamsConnectivity;
		}
		
		public DetailLevels.Builder setMicrosoftTeamsConnectivity(final MicrosoftTeamsConnectivityDetailLevels microsoftTeamsConnectivity) {
			PbArguments.checkNotNull(microsoftTeamsConnectivity, "microsoftTeamsConnectivity");
			this.microsoftTeamsConnectivity = microsoftTeamsConnectivity;
			return this;
		}
		
		public MicrosoftTeamsTenantDetailLevels getMicrosoftTeamsTenant() {
			return this.microsoftTeamsTenant;
		}
		
		public DetailLevels.Builder setMicrosoftTeamsTenant(final MicrosoftTeamsTenantDetailLevels microsoftTeamsTenant) {
			PbArguments.checkNotNull(microsoftTeamsTenant, "microsoftTeamsTenant");
			this.microsoftTeamsTenant = microsoftTeamsTenant;
			return this;
		}
		
		public NetworkControllerDetailLevels getNetworkController() {
			return this.networkController;
		}
		
		public DetailLevels.Builder setNetworkController(final NetworkControllerDetailLevels networkController) {
			PbArguments.checkNotNull(networkController, "networkController");
			this.networkController = networkController;
			return this;
		}
		
		public NetworkMappingDetailLevels getNetworkMapping() {
			return this.networkMapping;
		}
		
		public DetailLevels.Builder setNetworkMapping(final NetworkMappingDetailLevels networkMapping) {
			PbArguments.checkNotNull(networkMapping, "networkMapping");
			this.networkMapping = networkMapping;
			return this;
		}

		public NetworkPeerWhitelistDetailLevels getNetworkPeerWhitelist() {
			return this.networkPeerWhitelist;
		}
		
		public DetailLevels.Builder setNetworkPeerWhitelist(final NetworkPeerWhitelistDetailLevels networkPeerWhitelist) {
			PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
			this.networkPeerWhitelist = networkPeerWhitelist;
			return this;
		}
		
		public NetworkSecurityProfileDetailLevels getNetworkSecurityProfile() {
			return this.networkSecurityProfile;
		}
		
		public DetailLevels.Builder setNetworkSecurityProfile(final NetworkSecurityProfileDetailLevels networkSecurityProfile) {
			PbArguments.checkNotNull(networkSecurityProfile, "networkSecurityProfile");
			this.networkSecurityProfile = networkSecurityProfile;
			return this;
		}
		
		public NetworkStaticMappingDetailLevels getNetworkStaticMapping() {
			return this.networkStaticMapping;
		}
		
		public DetailLevels.Builder setNetworkStaticMapping(final NetworkStaticMappingDetailLevels networkStaticMapping) {
			PbArguments.checkNotNull(networkStaticMapping, "networkStaticMapping");
			this.networkStaticMapping = networkStaticMapping;
			return this;
		}
		
		public NodeDetailLevels getNode() {
			return this.node;
		}
		
		public DetailLevels.Builder setNode(final NodeDetailLevels node) {
			PbArguments.checkNotNull(node, "node");
			// Setting node never affects the sipNode, sfbUcmaNode or other node-related fields;
			// each has its own setter.
			this.node = node;
			return this;
		}
		
		public NumberValidationRouteSupervisionDetailLevels getNumberValidationRouteSupervision() {
			return this.numberValidationRouteSupervision;
		}
		
		public DetailLevels.Builder setNumberValidationRouteSupervision(final NumberValidationRouteSupervisionDetailLevels numberValidationRouteSupervision) {
			PbArguments.checkNotNull(numberValidationRouteSupervision, "numberValidationRouteSupervision");
			this.numberValidationRouteSupervision = numberValidationRouteSupervision;
			return this;
		}
		
		public OauthClientDetailLevels getOauthClient() {
			return this.oauthClient;
		}
		
		public DetailLevels.Builder setOauthClient(final OauthClientDetailLevels oauthClient) {
			PbArguments.checkNotNull(oauthClient, "oauthClient");
			this.oauthClient = oauthClient;
			return this;
		}
		
		public PlainTransportConnectionDetailLevels getPlainTransportConnection() {
			return this.plainTransportConnection;
		}
		
		public DetailLevels.Builder setPlainTransportConnection(final PlainTransportConnectionDetailLevels plainTransportConnection) {
			PbArguments.checkNotNull(plainTransportConnection, "plainTransportConnection");
			this.plainTransportConnection = plainTransportConnection;
			return this;
		}
		
		public ProvisioningServerDetailLevels getProvisioningServer() {
			return this.provisioningServer;
		}
		
		public DetailLevels.Builder setProvisioningServer(final ProvisioningServerDetailLevels provisioningServer) {
			PbArguments.checkNotNull(provisioningServer, "provisioningServer");
			this.provisioningServer = provisioningServer;
			return this;
		}
		
		public QosProfileDetailLevels getQosProfile() {
			return this.qosProfile;
		}
		
		public DetailLevels.Builder setQosProfile(final QosProfileDetailLevels qosProfile) {
			PbArguments.checkNotNull(qosProfile, "qosProfile");
			this.qosProfile = qosProfile;
			return this;
		}
		
		public RateLimiterDetailLevels getRateLimiter() {
			return this.rateLimiter;
		}
		
		public DetailLevels.Builder setRateLimiter(final RateLimiterDetailLevels rateLimiter) {
			PbArguments.checkNotNull(rateLimiter, "rateLimiter");
			this.rateLimiter = rateLimiter;
			return this;
		}
		
		public RestClientRouteSupervisionDetailLevels getRestClientRouteSupervision() {
			return this.restClientRouteSupervision;
		}
		
		public DetailLevels.Builder setRestClientRouteSupervision(final RestClientRouteSupervisionDetailLevels restClientRouteSupervision) {
			PbArguments.checkNotNull(restClientRouteSupervision, "restClientRouteSupervision");
			this.restClientRouteSupervision = restClientRouteSupervision;
			return this;
		}
		
		public RoutingDomainDetailLevels getRoutingDomain() {
			return this.routingDomain;
		}
		
		public DetailLevels.Builder setRoutingDomain(final RoutingDomainDetailLevels routingDomain) {
			PbArguments.checkNotNull(routingDomain, "routingDomain");
			this.routingDomain = routingDomain;
			return this;
		}
		
		public RoutingForwardProfileDetailLevels getRoutingForwardProfile() {
			return this.routingForwardProfile;
		}
		
		public DetailLevels.Builder setRoutingForwardProfile(final RoutingForwardProfileDetailLevels routingForwardProfile) {
			PbArguments.checkNotNull(routingForwardProfile, "routingForwardProfile");
			this.routingForwardProfile = routingForwardProfile;
			return this;
		}
		
		public SfbUcmaNodeDetailLevels getSfbUcmaNode() {
			return this.sfbUcmaNode;
		}
		
		public DetailLevels.Builder setSfbUcmaNode(final SfbUcmaNodeDetailLevels sfbUcmaNode) {
			PbArguments.checkNotNull(sfbUcmaNode, "sfbUcmaNode");
			this.sfbUcmaNode = sfbUcmaNode;
			return this;
		}
		
		public SipNodeDetailLevels getSipNode() {
			return this.sipNode;
		}
		
		public DetailLevels.Builder setSipNode(final SipNodeDetailLevels sipNode) {
			PbArguments.checkNotNull(sipNode, "sipNode");
			this.sipNode = sipNode;
			return this;
		}
		
		public SipTransportDetailLevels getSipTransport() {
			return this.sipTransport;
		}
		
		/**
		 * The parameter is named sipNode, so a null argument is reported under that name even
		 * though it sets the sipTransport field.
		 */
		public DetailLevels.Builder setSipTransport(final SipTransportDetailLevels sipNode) {
			PbArguments.checkNotNull(sipNode, "sipNode");
			// The value lands in sipTransport, and store() writes it under the sipTransport key.
			// The parameter name affects only the text of the null error.
			this.sipTransport = sipNode;
			return this;
		}
		
		public SipUserAgentDetailLevels getSipUserAgent() {
			return this.sipUserAgent;
		}
		
		public DetailLevels.Builder setSipUserAgent(final SipUserAgentDetailLevels sipUserAgent) {
			PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
			this.sipUserAgent = sipUserAgent;
			return this;
		}
		
		public SiprecMediaRecorderDetailLevels getSiprecMediaRecorder() {
			return this.siprecMediaRecorder;
		}
		
		public DetailLevels.Builder setSiprecMediaRecorder(final SiprecMediaRecorderDetailLevels siprecMediaRecorder) {
			PbArguments.checkNotNull(siprecMediaRecorder, "siprecMediaRecorder");
			this.siprecMediaRecorder = siprecMediaRecorder;
			return this;
		}
		
		public SipRegistrarDetailLevels getSipRegistrar() {
			return this.sipRegistrar;
		}
		
		public DetailLevels.Builder setSipRegistrar(final SipRegistrarDetailLevels sipRegistrar) {
			PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");
			this.sipRegistrar = sipRegistrar;
			return this;
		}
		
		public SipRegistrationDetailLevels getSipRegistration() {
			return this.sipRegistration;
		}
		
		public DetailLevels.Builder setSipRegistration(final SipRegistrationDetailLevels sipRegistration) {
			PbArguments.checkNotNull(sipRegistration, "sipRegistration");
			this.sipRegistration = sipRegistration;
			return this;
		}
		
		public SrvLoadBalancerDetailLevels getSrvLoadBalancer() {
			return this.srvLoadBalancer;
		}
		
		public DetailLevels.Builder setSrvLoadBalancer(final SrvLoadBalancerDetailLevels srvLoadBalancer) {
			PbArguments.checkNotNull(srvLoadBalancer, "srvLoadBalancer");
			this.srvLoadBalancer = srvLoadBalancer;
			return this;
		}
		
		public StandardTransportConnectionDetailLevels getStandardTransportConnection() {
			return this.standardTransportConnection;
		}
		
		public DetailLevels.Builder setStandardTransportConnection(final StandardTransportConnectionDetailLevels standardTransportConnection) {
			PbArguments.checkNotNull(standardTransportConnection, "standardTransportConnection");
			this.standardTransportConnection = standardTransportConnection;
			return this;
		}
		
		public StaticDialStringDirectoryDetailLevels getStaticDialStringDirectory() {
			return this.staticDialStringDirectory;
		}
		
		public DetailLevels.Builder setStaticDialStringDirectory(final StaticDialStringDirectoryDetailLevels staticDialStringDirectory) {
			PbArguments.checkNotNull(staticDialStringDirectory, "staticDialStringDirectory");
			this.staticDialStringDirectory = staticDialStringDirectory;
			return this;
		}
		
		public StaticUserDirectoryDetailLevels getStaticUserDirectory() {
			return this.staticUserDirectory;
		}
		
		public DetailLevels.Builder setStaticUserDirectory(final StaticUserDirectoryDetailLevels staticUserDirectory) {
			PbArguments.checkNotNull(staticUserDirectory, "staticUserDirectory");
			this.staticUserDirectory = staticUserDirectory;
			return this;
		}
		
		public TelephonyForwardingDetailLevels getTelephonyForwarding() {
			return this.telephonyForwarding;
		}
		
		public DetailLevels.Builder setTelephonyForwarding(final TelephonyForwardingDetailLevels telephonyForwarding) {
			PbArguments.checkNotNull(telephonyForwarding, "telephonyForwarding");
			this.telephonyForwarding = telephonyForwarding;
			return this;
		}
		
		public TelephonyMediaSourceDetailLevels getTelephonyMediaSource() {
			return this.telephonyMediaSource;
		}
		
		public DetailLevels.Builder setTelephonyMediaSource(final TelephonyMediaSourceDetailLevels telephonyMediaSource) {
			PbArguments.checkNotNull(telephonyMediaSource, "telephonyMediaSource");
			this.telephonyMediaSource = telephonyMediaSource;
			return this;
		}
		
		public TelephonyViaWebrtcDetailLevels getTelephonyViaWebrtc() {
			return this.telephonyViaWebrtc;
		}
		
		public DetailLevels.Builder setTelephonyViaWebrtc(final TelephonyViaWebrtcDetailLevels telephonyViaWebrtc) {
			PbArguments.checkNotNull(telephonyViaWebrtc, "telephonyViaWebrtc");
			this.telephonyViaWebrtc = telephonyViaWebrtc;
			return this;
		}
		
		public TimeRangeDetailLevels getTimeRange() {
			return this.timeRange;
		}
		
		public DetailLevels.Builder setTimeRange(final TimeRangeDetailLevels timeRange) {
			PbArguments.checkNotNull(timeRange, "timeRange");
			this.timeRange = timeRange;
			return this;
		}
		
		public WebrtcServerDetailLevels getWebrtcServer() {
			return this.webrtcServer;
		}
		
		public DetailLevels.Builder setWebrtcServer(final WebrtcServerDetailLevels webrtcServer) {
			PbArguments.checkNotNull(webrtcServer, "webrtcServer");
			// The webrtcServer field is later stored and read under the WEBRTC constant.
			this.webrtcServer = webrtcServer;
			return this;
		}
		
		public WebsocketDetailLevels getWebsocket() {
			return this.websocket;
		}
		
		public DetailLevels.Builder setWebsocket(final WebsocketDetailLevels websocket) {
			PbArguments.checkNotNull(websocket, "websocket");
			this.websocket = websocket;
			return this;
		}
		
		public XcapiControllerDetailLevels getXcapiController() {
			return this.xcapiController;
		}
		
		public DetailLevels.Builder setXcapiController(final XcapiControllerDetailLevels xcapiController) {
			PbArguments.checkNotNull(xcapiController, "xcapiController");
			this.xcapiController = xcapiController;
			return this;
		}
		
		public XcapiControllerDomainDetailLevels getXcapiControllerDomain() {
			return this.xcapiControllerDomain;
		}
		
		public DetailLevels.Builder setXcapiControllerDomain(final XcapiControllerDomainDetailLevels xcapiControllerDomain) {
			PbArguments.checkNotNull(xcapiControllerDomain, "xcapiControllerDomain");
			this.xcapiControllerDomain = xcapiControllerDomain;
			return this;
		}
		
		public XcapiControllerNodeDetailLevels getXcapiControllerNode() {
			return this.xcapiControllerNode;
		}
		
		public DetailLevels.Builder setXcapiControllerNode(final XcapiControllerNodeDetailLevels xcapiControllerNode) {
			PbArguments.checkNotNull(xcapiControllerNode, "xcapiControllerNode");
			this.xcapiControllerNode = xcapiControllerNode;
			// Last setter. Like the rest, it returns this, so a chain can end directly in build().
			return this;
		}
		
		/**
		 * Each call creates a new instance, so later Builder changes never affect instances
		 * already built.
		 */
		public DetailLevels build() {
			// Passes itself to the private constructor, which reads every field at that moment.
			// The Builder can be reused afterwards, and the next build() reflects any further
			// changes.
			return new DetailLevels(this);
		}
		
		/**
		 * Builds a temporary instance just to serialise it, so the flag rules of
		 * DetailLevels.store() apply unchanged.
		 */
		public PbStore store() {
			// Lets a caller serialise the current Builder state without first keeping a built
			// instance.
			return this.build().store();
		}
		
		/**
		 * Builds a new instance on every call, so the value follows the Builder's current
		 * contents. A Builder used as a hash key and then modified can no longer be found under
		 * that key.
		 */
		@Override
		public int hashCode() {
			// Allocates a full DetailLevels on each call and computes its hash from scratch,
			// because a new instance's cache starts at 0.
			return this.build().hashCode();
		}
		
		/**
		 * Equal only to another Builder with equal built contents. A Builder never equals a
		 * DetailLevels, even one built from it.
		 */
		@Override
		public boolean equals(final Object obj) {
			if(this == obj) {
				// A Builder equals itself through this identity check without building anything.
				return true;
			}
			
			if(!(obj instanceof DetailLevels.Builder)) {
				// Rejects null and any other type, including DetailLevels, before any build
				// happens.
				return false;
			}
			
			final DetailLevels.Builder other = (DetailLevels.Builder) obj;
			// Builds both sides and delegates to DetailLevels.equals. Two different Builders with
			// the same field values are therefore equal.
			return this.build().equals(other.build());
		}
		
		/**
		 * Builds a temporary instance and prints its stored form, so with the flag off the
		 * components are not shown.
		 */
		@Override
		public String toString() {
			// Builds on every call. The text changes as setters run, and it matches what
			// DetailLevels.toString would print for the current state.
			return this.build().toString();
		}	
		
	}
	
	/**
	 * Address keys for plain values in the stored form. The key strings are the persisted format.
	 */
	private enum Values implements PbStoreField {		
		/**
		 * The only plain-value key; every component goes through Stores instead. The string
		 * saveDetailLevels differs from every Stores key, so the flag and a component never share
		 * an address.
		 */
		SAVE_DETAIL_LEVELS("saveDetailLevels");

		private final PbStoreAddress address;

		/**
		 * Each address is created once when the enum class initialises, and then shared.
		 */
		private Values(final String address) {
			// Every constant in this enum passes a literal string, so the check only matters if a
			// constant is added with a null key.
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			// Returns the address built in the constructor. store() and restore() both call this,
			// so they always use the same address object.
			return address;
		}
	}
	
	/**
	 * Address keys for component sub-stores, used by both store() and restore(). Every key must
	 * stay unique, or two components would overwrite each other in the store.
	 */
	private enum Stores implements PbStoreField {
		/**
		 * Each constant's string is the stored key. Renaming a constant is harmless to the stored
		 * form, while changing its string makes existing stores lose that component on restore.
		 */
		AGGREGATE_DIRECTORY("aggregateDirectory"),
		AUDIO_MEDIA_SOURCE("audioMediaSource"),
		AUTHENTICATION_PROFILE("authenticationProfile"),
		/**
		 * The constant's spelling differs from its key string. Code refers to the constant and the
		 * stored form uses the key, so only the string must stay as it is.
		 */
		AZURE_DIALS_STRING_DIRECTORY("azureDialStringDirectory"),
		CAPI_CLIENT("capiClient"),
		CAPI_CLIENT_NODE("capiClientNode"),
		CONDITION("condition"),
		DATABASE_CONNECTED_DIRECTORY("databaseConnectedDirectory"),
		DIAL_STRING_REWRITING("dialStringRewriting"),
		DIGITAL_IDENTITY_AND_TRUST("digitalIdentityAndTrust"),
		DIRECTORY_ROUTE_SUPERVISION("directoryRouteSupervision"),
		ELIN_BINDING_DATABASE("elinBindingDatabase"),
		FILE_MEDIA_SOURCE("fileMediaSource"),
		HOT_STANDBY("hotStandby"),
		HTTP_CLIENT("httpClient"),
		HTTP_SERVER("httpServer"),
		IPC_CLIENT("ipcClient"),
		LDAP_CLIENT_CONNECTION("ldapClientConnection"),
		LDAP_DIRECTORY("ldapDirectory"),
		LOAD_BALANCER("loadBalancer"),
		LOAD_BALANCING_TRANSPORT_CONNECTION("loadBalancingTransportConnection"),
		MEDIA_FILE_RECORDER("mediaFileRecorder"),
		MEDIA_RECORDER("mediaRecorder"),
		MEDIA_RECORDING_MULTIPLEXER("mediaRecordingMultiplexer"),
		MEDIA_TELEPHONY_RECORDER("mediaTelephonyRecorder"),
		MEDIA_TRANSCODING_OPTIONS("mediaTranscodingOptions"),
		MEDIA_NEGOTIATION("mediaNegotiation"),
		MEDIA_NEGOTIATION_FORWARDER("mediaNegotiationForwarder"),
		MEDIA_NEGOTIATION_MICROSOFT_TEAMS_EXTENSIONS("mediaNegotiationMicrosoftTeamsExtensions"),
		MICROSOFT_GRAPH_CLIENT("microsoftGraphClient"),
		MICROSOFT_TEAMS_CONNECTIVITY("microsoftTeamsConnectivity"),
		MICROSOFT_TEAMS_TENANT("microsoftTeamsTenant"),
		NETWORK_CONTROLLER("networkController"),
		NETWORK_MAPPING("networkMapping"),
		NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
		NETWORK_SECURITY_PROFILE("networkSecurityProfile"),
		NETWORK_STATIC_MAPPING("networkStaticMapping"),
		/**
		 * The key node is a plain sibling of sipNode, sfbUcmaNode, capiClientNode and the other
		 * node keys, not a prefix path.
		 */
		NODE("node"),
		NUMBER_VALIDATION_ROUTE_SUPERVISION("numberValidationRouteSupervision"),
		OAUTH_CLIENT("oauthClient"),
		PLAIN_TRANSPORT_CONNECTION("plainTransportConnection"),
		PROVISIONING_SERVER("provisioningServer"),
		QOS_PROFILE("qosProfile"),
		RATE_LIMITER("rateLimiter"),
		REST_CLIENT_ROUTE_SUPERVISION("restClientRouteSupervision"),
		ROUTING_DOMAIN("routingDomain"),
		ROUTING_FORWARD_PROFILE("routingForwardProfile"),
		SFB_UCMA_NODE("sfbUcmaNode"),
		SIP_NODE("sipNode"),
		SIP_TRANSPORT("sipTransport"),
		SIP_USER_AGENT("sipUserAgent"),
		SIPREC_MEDIA_RECORDER("siprecMediaRecorder"),
		SIP_REGISTRAR("sipRegistrar"),
		SIP_REGISTRATION("sipRegistration"),
		SRV_LOAD_BALANCER("srvLoadBalancer"),
		STANDARD_TRANSPORT_CONNECTION("standardTransportConnection"),
		STATIC_DIAL_STRING_DIRECTORY("staticDialStringDirectory"),
		STATIC_USER_DIRECTORY("staticUserDirectory"),
		TELEPHONY_FORWARDING("telephonyForwarding"),
		TELEPHONY_MEDIA_SOURCE("telephonyMediaSource"),
		TELEPHONY_VIA_WEBRTC("telephonyViaWebrtc"),
		TIME_RANGE("timeRange"),
		/**
		 * Named WEBRTC but keyed webrtcServer. store() and restore() both reach this entry through
		 * the constant, so it stays consistent as long as the string is unchanged.
		 */
		WEBRTC("webrtcServer"),
		WEBSOCKET("websocket"),
		XCAPI_CONTROLLER("xcapiController"),
		XCAPI_CONTROLLER_DOMAIN("xcapiControllerDomain"),
		/**
		 * Last constant; the semicolon ends the list before the field and constructor. A new
		 * component key is added above this line with a comma.
		 */
		XCAPI_CONTROLLER_NODE("xcapiControllerNode");
		
		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			// Each constant creates its address once, when the enum class initialises, and keeps
			// it for the life of the program.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			// Returns the same address on every call, so a key written by store() and read by
			// restore() is always identical.
			return this.address;
		}
		
	}
}
