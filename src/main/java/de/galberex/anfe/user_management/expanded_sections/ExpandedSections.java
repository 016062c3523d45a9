/*
 * Holds one immutable state object per object type, plus one boolean switch, and converts the
 * whole set to and from a two-level PbStore. Values enter through the nested Builder, which starts
 * from per-type defaults, from a copy of an existing instance, or from a PbStore read key by key.
 * build() then freezes the builder's references into a new ExpandedSections. store() always writes
 * the switch under the Values key. Only when the switch is true does it also write each
 * non-default section as a nested store under its Stores key, and Builder.restore() reads the same
 * keys back. Section objects are shared by reference between builders and instances, and
 * hashCode() caches its result in the one mutable field, which equals() also consults.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of per-object-type expanded-section states plus a flag that says whether they are
 * persisted at all. Instances are built only through Builder, whose setters reject null, so no
 * field here is ever null. store(), hashCode() and equals() dereference every field without checks
 * and rely on that.
 */
public class ExpandedSections {

    /**
     * Shared all-defaults instance: the flag is false and every section is its type's default
     * instance. It is built once in the static initializer, so each section class must be able to
     * hand out its own default while this class initializes.
     */
    private static final ExpandedSections DEFAULT_INSTANCE;

    static {
        // Runs once, when the class is initialized. At that moment the Builder constructor and
        // every section type's getDefaultInstance() run too. An exception from any of them
        // surfaces as an ExceptionInInitializerError, and later uses of this class in the same
        // class loader then fail.
        DEFAULT_INSTANCE = new ExpandedSections(Builder.newInstance());
    }

    /**
     * Returns the same object on each call. A restored or freshly built all-default instance is a
     * different object even when it holds the same values, so callers should compare with equals()
     * rather than ==.
     */
    public static ExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads a Store written by store(). Any key that is missing keeps the Builder default, so an
     * empty Store yields an instance equal to the default instance.
     */
    public static ExpandedSections restore(PbStore store) {
        // Null handling and all key lookups happen in Builder.restore(). This method only adds the
        // final build(), so the result is a new object whose hash cache starts at 0.
        return Builder.restore(store).build();
    }

    /**
     * A primitive, so it never holds null. It decides what store() writes, and it takes part in
     * equals() and hashCode() like any section.
     */
    private final boolean saveExpandedSections;
    /**
     * Each section field holds a per-type value object. The same field order recurs in the
     * constructor, store(), hashCode(), equals(), the Builder fields and both Builder
     * constructors. Only the order in hashCode() affects results, because it fixes which term is
     * multiplied by which power of 31.
     */
    private final AggregateDirectoryExpandedSections aggregateDirectory;
    private final AudioMediaSourceExpandedSections audioMediaSource;
    private final AuthenticationProfileExpandedSections authenticationProfile;
    private final AzureDialStringDirectoryExpandedSections azureDialStringDirectory;
    private final CapiClientExpandedSections capiClient;
    private final CapiClientNodeExpandedSections capiClientNode;
    private final ConditionExpandedSections condition;
    private final DatabaseConnectedDirectoryExpandedSections databaseConnectedDirectory;
    private final DialStringRewritingExpandedSections dialStringRewriting;
    private final DigitalIdentityAndTrustExpandedSections digitalIdentityAndTrust;
    private final DirectoryRouteSupervisionExpandedSections directoryRouteSupervision;
    private final ElinBindingDatabaseExpandedSections elinBindingDatabase;
    private final FileMediaSourceExpandedSections fileMediaSource;
    private final HotStandbyExpandedSections hotStandby;
    private final HttpClientExpandedSections httpClient;
    private final HttpServerExpandedSections httpServer;
    private final IpcClientExpandedSections ipcClient;
    private final LdapClientConnectionExpandedSections ldapClientConnection;
    private final LdapDirectoryExpandedSections ldapDirectory;
    private final LoadBalancerExpandedSections loadBalancer;
    private final LoadBalancingTransportConnectionExpandedSections loadBalancingTransportConnection;
    private final MediaFileRecorderExpandedSections mediaFileRecorder;
    private final MediaRecorderExpandedSections mediaRecorder;
    private final MediaRecordingMultiplexerExpandedSections mediaRecordingMultiplexer;
    private final MediaTelephonyRecorderExpandedSections mediaTelephonyRecorder;
    private final MediaTranscodingOptionsExpandedSections mediaTranscodingOptions;
    private final MediaNegotiationExpandedSections mediaNegotiation;
    private final MediaNegotiationForwarderExpandedSections mediaNegotiationForwarder;
    private final MediaNegotiationMicrosoftTeamsExtensionsExpandedSections mediaNegotiationMicrosoftTeamsExtensions;
    private final MicrosoftGraphClientExpandedSections microsoftGraphClient;
    private final MicrosoftTeamsConnectivityExpandedSections microsoftTeamsConnectivity;
    private final MicrosoftTeamsTenantExpandedSections microsoftTeamsTenant;
    private final NetworkControllerExpandedSections networkController;
    private final NetworkMappingExpandedSections networkMapping;
    private final NetworkPeerWhitelistExpandedSections networkPeerWhitelist;
    private final NetworkSecurityProfileExpandedSections networkSecurityProfile;
    private final NetworkStaticMappingExpandedSections networkStaticMapping;
    private final NodeExpandedSections node;
    private final NumberValidationRouteSupervisionExpandedSections numberValidationRouteSupervision;
    private final OauthClientExpandedSections oauthClient;
    private final PlainTransportConnectionExpandedSections plainTransportConnection;
    private final ProvisioningServerExpandedSections provisioningServer;
    private final QosProfileExpandedSections qosProfile;
    private final RateLimiterExpandedSections rateLimiter;
    private final RestClientRouteSupervisionExpandedSections restClientRouteSupervision;
    private final RoutingDomainExpandedSections routingDomain;
    private final RoutingForwardProfileExpandedSections routingForwardProfile;
    private final SfbUcmaNodeExpandedSections sfbUcmaNode;
    private final SipNodeExpandedSections sipNode;
    private final SipTransportExpandedSections sipTransport;
    private final SipUserAgentExpandedSections sipUserAgent;
    private final SiprecMediaRecorderExpandedSections siprecMediaRecorder;
    private final SipRegistrarExpandedSections sipRegistrar;
    private final SipRegistrationExpandedSections sipRegistration;
    private final SrvLoadBalancerExpandedSections srvLoadBalancer;
    private final StandardTransportConnectionExpandedSections standardTransportConnection;
    private final StaticDialStringDirectoryExpandedSections staticDialStringDirectory;
    private final StaticUserDirectoryExpandedSections staticUserDirectory;
    private final TelephonyForwardingExpandedSections telephonyForwarding;
    private final TelephonyMediaSourceExpandedSections telephonyMediaSource;
    private final TelephonyViaWebrtcExpandedSections telephonyViaWebrtc;
    private final TimeRangeExpandedSections timeRange;
    private final WebrtcServerExpandedSections webrtcServer;
    private final WebsocketExpandedSections websocket;
    private final XcapiControllerExpandedSections xcapiController;
    private final XcapiControllerDomainExpandedSections xcapiControllerDomain;
    private final XcapiControllerNodeExpandedSections xcapiControllerNode;

    /**
     * Copies references only. The section objects are shared with the builder and with any later
     * copies, so they are treated as values and never changed in place.
     */
    private ExpandedSections(Builder builder) {
        // Builder.build() passes itself here, so on that path the argument is non-null. The check
        // still runs before any builder field is read.
        PbArguments.checkNotNull(builder, "builder");
        // The nested Builder's private fields are read directly, which Java allows between a class
        // and its nested classes, so no boxing through the builder's isSaveExpandedSections()
        // takes place.
        this.saveExpandedSections = builder.saveExpandedSections;
        // Each assignment copies the reference the builder holds at the moment build() runs. A
        // later setter call on the same builder changes the builder only. This instance keeps what
        // it copied here, because its fields are final.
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
        this.xcapiControllerNode = builder.xcapiControllerNode;
    }

    /**
     * The primitive flag is boxed on return, so callers never receive null.
     */
    public Boolean isSaveExpandedSections() {
        // Autoboxing goes through Boolean.valueOf, so the result is one of the two canonical
        // Boolean constants. The field itself stays primitive, which keeps the comparison in
        // equals() a plain != on values.
        return this.saveExpandedSections;
    }

    public AggregateDirectoryExpandedSections getAggregateDirectory() {
        // Returns the held reference, not a copy. The field is final and there are no setters on
        // the instance, so getting a different value here means calling newBuilder(), replacing
        // the section and building again.
        return this.aggregateDirectory;
    }

    public AudioMediaSourceExpandedSections getAudioMediaSource() {
        return this.audioMediaSource;
    }

    public AuthenticationProfileExpandedSections getAuthenticationProfile() {
        return this.authenticationProfile;
    }

    public AzureDialStringDirectoryExpandedSections getAzureDialStringDirectory() {
        return this.azureDialStringDirectory;
    }

    public CapiClientExpandedSections getCapiClient() {
        return this.capiClient;
    }

    public CapiClientNodeExpandedSections getCapiClientNode() {
        return this.capiClientNode;
    }

    public ConditionExpandedSections getCondition() {
        return this.condition;
    }

    public DatabaseConnectedDirectoryExpandedSections getDatabaseConnectedDirectory() {
        return this.databaseConnectedDirectory;
    }

    public DialStringRewritingExpandedSections getDialStringRewriting() {
        return this.dialStringRewriting;
    }

    public DigitalIdentityAndTrustExpandedSections getDigitalIdentityAndTrust() {
        return this.digitalIdentityAndTrust;
    }

    public DirectoryRouteSupervisionExpandedSections getDirectoryRouteSupervision() {
        return this.directoryRouteSupervision;
    }

    public ElinBindingDatabaseExpandedSections getElinBindingDatabase() {
        return this.elinBindingDatabase;
    }

    public FileMediaSourceExpandedSections getFileMediaSource() {
        return this.fileMediaSource;
    }

    public HotStandbyExpandedSections getHotStandby() {
        return this.hotStandby;
    }

    public HttpClientExpandedSections getHttpClient() {
        return this.httpClient;
    }

    public HttpServerExpandedSections getHttpServer() {
        return this.httpServer;
    }

    public IpcClientExpandedSections getIpcClient() {
        return this.ipcClient;
    }

    public LdapClientConnectionExpandedSections getLdapClientConnection() {
        return this.ldapClientConnection;
    }

    public LdapDirectoryExpandedSections getLdapDirectory() {
        return this.ldapDirectory;
    }

    public LoadBalancerExpandedSections getLoadBalancer() {
        return this.loadBalancer;
    }

    public LoadBalancingTransportConnectionExpandedSections getLoadBalancingTransportConnection() {
        return this.loadBalancingTransportConnection;
    }

    public MediaFileRecorderExpandedSections getMediaFileRecorder() {
        return this.mediaFileRecorder;
    }

    public MediaRecorderExpandedSections getMediaRecorder() {
        return this.mediaRecorder;
    }

    public MediaRecordingMultiplexerExpandedSections getMediaRecordingMultiplexer() {
        return this.mediaRecordingMultiplexer;
    }

    public MediaTelephonyRecorderExpandedSections getMediaTelephonyRecorder() {
        return this.mediaTelephonyRecorder;
    }

    public MediaTranscodingOptionsExpandedSections getMediaTranscodingOptions() {
        return this.mediaTranscodingOptions;
    }

    public MediaNegotiationExpandedSections getMediaNegotiation() {
        return this.mediaNegotiation;
    }

    public MediaNegotiationForwarderExpandedSections getMediaNegotiationForwarder() {
        return this.mediaNegotiationForwarder;
    }

    public MediaNegotiationMicrosoftTeamsExtensionsExpandedSections getMediaNegotiationMicrosoftTeamsExtensions() {
        return this.mediaNegotiationMicrosoftTeamsExtensions;
    }

    public MicrosoftGraphClientExpandedSections getMicrosoftGraphClient() {
        return this.microsoftGraphClient;
    }

    public MicrosoftTeamsConnectivityExpandedSections getMicrosoftTeamsConnectivity() {
        return this.microsoftTeamsConnectivity;
    }

    public MicrosoftTeamsTenantExpandedSections getMicrosoftTeamsTenant() {
        return this.microsoftTeamsTenant;
    }

    public NetworkControllerExpandedSections getNetworkController() {
        return this.networkController;
    }

    public NetworkMappingExpandedSections getNetworkMapping() {
        return this.networkMapping;
    }

    public NetworkPeerWhitelistExpandedSections getNetworkPeerWhitelist() {
        return this.networkPeerWhitelist;
    }

    public NetworkSecurityProfileExpandedSections getNetworkSecurityProfile() {
        return this.networkSecurityProfile;
    }

    public NetworkStaticMappingExpandedSections getNetworkStaticMapping() {
        return this.networkStaticMapping;
    }

    public NodeExpandedSections getNode() {
        // Like every getter here, this is a plain read with no locking. Because the field is final
        // and assigned in the constructor, the Java memory model's final-field rules let any
        // thread that obtains a reference to this instance see the value assigned during
        // construction.
        return this.node;
    }

    public NumberValidationRouteSupervisionExpandedSections getNumberValidationRouteSupervision() {
        return this.numberValidationRouteSupervision;
    }

    public OauthClientExpandedSections getOauthClient() {
        return this.oauthClient;
    }

    public PlainTransportConnectionExpandedSections getPlainTransportConnection() {
        return this.plainTransportConnection;
    }

    public ProvisioningServerExpandedSections getProvisioningServer() {
        return this.provisioningServer;
    }

    public QosProfileExpandedSections getQosProfile() {
        return this.qosProfile;
    }

    public RateLimiterExpandedSections getRateLimiter() {
        return this.rateLimiter;
    }

    public RestClientRouteSupervisionExpandedSections getRestClientRouteSupervision() {
        return this.restClientRouteSupervision;
    }

    public RoutingDomainExpandedSections getRoutingDomain() {
        return this.routingDomain;
    }

    public RoutingForwardProfileExpandedSections getRoutingForwardProfile() {
        return this.routingForwardProfile;
    }

    public SfbUcmaNodeExpandedSections getSfbUcmaNode() {
        return this.sfbUcmaNode;
    }

    public SipNodeExpandedSections getSipNode() {
        return this.sipNode;
    }

    public SipTransportExpandedSections getSipTransport() {
        return this.sipTransport;
    }

    public SipUserAgentExpandedSections getSipUserAgent() {
        return this.sipUserAgent;
    }

    public SiprecMediaRecorderExpandedSections getSiprecMediaRecorder() {
        return this.siprecMediaRecorder;
    }

    public SipRegistrarExpandedSections getSipRegistrar() {
        return this.sipRegistrar;
    }

    public SipRegistrationExpandedSections getSipRegistration() {
        return this.sipRegistration;
    }

    public SrvLoadBalancerExpandedSections getSrvLoadBalancer() {
        return this.srvLoadBalancer;
    }

    public StandardTransportConnectionExpandedSections getStandardTransportConnection() {
        return this.standardTransportConnection;
    }

    public StaticDialStringDirectoryExpandedSections getStaticDialStringDirectory() {
        return this.staticDialStringDirectory;
    }

    public StaticUserDirectoryExpandedSections getStaticUserDirectory() {
        return this.staticUserDirectory;
    }

    public TelephonyForwardingExpandedSections getTelephonyForwarding() {
        return this.telephonyForwarding;
    }

    public TelephonyMediaSourceExpandedSections getTelephonyMediaSource() {
        return this.telephonyMediaSource;
    }

    public TelephonyViaWebrtcExpandedSections getTelephonyViaWebrtc() {
        return this.telephonyViaWebrtc;
    }

    public TimeRangeExpandedSections getTimeRange() {
        return this.timeRange;
    }

    public WebrtcServerExpandedSections getWebrtcServer() {
        return this.webrtcServer;
    }

    public WebsocketExpandedSections getWebsocket() {
        return this.websocket;
    }

    public XcapiControllerExpandedSections getXcapiController() {
        return this.xcapiController;
    }

    public XcapiControllerDomainExpandedSections getXcapiControllerDomain() {
        return this.xcapiControllerDomain;
    }

    public XcapiControllerNodeExpandedSections getXcapiControllerNode() {
        return this.xcapiControllerNode;
    }

    /**
     * Writes the flag first and always, so restore() can tell an explicit false from an absent
     * key. When the flag is false, nothing else is written. A false instance with non-default
     * sections therefore comes back from restore() with every section at its default, and does not
     * equal the original.
     */
    public PbStore store() {
        // Each call uses a fresh builder. store() therefore changes nothing on this instance, and
        // repeated calls return separate PbStore objects.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Example: with the flag true and every section reporting isDefault(), the result holds
        // just this one key, with the value true. With the flag false, the single key holds false.
        storeBuilder.setValueBool(Values.SAVE_EXPANDED_SECTIONS.getAddress(), this.saveExpandedSections);
        // Early exit: section states are dropped unless saving is enabled.
        if (this.saveExpandedSections == false) {
            // build() is still called on this branch, so even a flag-false result is a complete
            // PbStore carrying the flag key. The sections are not asked isDefault() on this path,
            // and none of their store() methods runs.
            return storeBuilder.build();
        }
        // A section equal to its default is left out to keep the Store small. This is lossless
        // because restore() puts the default back for every missing key. It depends on isDefault()
        // agreeing with each type's getDefaultInstance().
        if (this.aggregateDirectory.isDefault() == false) {
            // The section serializes itself through its own store(), and that result is nested
            // under the section's key. This gives a two-level tree, with the flag and the section
            // keys at the top and each section's own keys one level down.
            storeBuilder.setStore(Stores.AGGREGATE_DIRECTORY.getAddress(), this.aggregateDirectory.store());
        }
        if (this.audioMediaSource.isDefault() == false) {
            // Each remaining block follows the same test-then-nest pattern. The Stores constant
            // used here must be the one Builder.restore() reads for this section. Otherwise the
            // value is written under one key, looked up under another, and comes back as the
            // default.
            storeBuilder.setStore(Stores.AUDIO_MEDIA_SOURCE.getAddress(), this.audioMediaSource.store());
        }
        if (this.authenticationProfile.isDefault() == false) {
            storeBuilder.setStore(Stores.AUTHENTICATION_PROFILE.getAddress(), this.authenticationProfile.store());
        }
        // The key constant's name differs from its persisted string. The string in Stores is what
        // ends up in stored data.
        if (this.azureDialStringDirectory.isDefault() == false) {
            storeBuilder.setStore(Stores.AZURE_DIALS_STRING_DIRECTORY.getAddress(),
                    this.azureDialStringDirectory.store());
        }
        if (this.capiClient.isDefault() == false) {
            // isDefault() runs for every section once the flag is true. A section's store() runs
            // only when that test fails, so serialization cost grows with the number of
            // non-default sections rather than with the total.
            storeBuilder.setStore(Stores.CAPI_CLIENT.getAddress(), this.capiClient.store());
        }
        if (this.capiClientNode.isDefault() == false) {
            // Example: with the flag true and only capiClientNode non-default, the result holds
            // two top-level keys, saveExpandedSections and capiClientNode. The latter holds
            // whatever capiClientNode.store() produced.
            storeBuilder.setStore(Stores.CAPI_CLIENT_NODE.getAddress(), this.capiClientNode.store());
        }
        if (this.condition.isDefault() == false) {
            // The blocks are independent and each writes its own key. Their order only decides the
            // order of the setStore calls, not which keys the result contains.
            storeBuilder.setStore(Stores.CONDITION.getAddress(), this.condition.store());
        }
        if (this.databaseConnectedDirectory.isDefault() == false) {
            storeBuilder.setStore(Stores.DATABASE_CONNECTED_DIRECTORY.getAddress(),
                    this.databaseConnectedDirectory.store());
        }
        if (this.dialStringRewriting.isDefault() == false) {
            storeBuilder.setStore(Stores.DIAL_STRING_REWRITING.getAddress(),
                    this.dialStringRewriting.store());
        }
        if (this.digitalIdentityAndTrust.isDefault() == false) {
            storeBuilder.setStore(Stores.DIGITAL_IDENTITY_AND_TRUST.getAddress(), this.digitalIdentityAndTrust.store());
        }
        if (this.directoryRouteSupervision.isDefault() == false) {
            storeBuilder.setStore(Stores.DIRECTORY_ROUTE_SUPERVISION.getAddress(),
                    this.directoryRouteSupervision.store());
        }
        if (this.elinBindingDatabase.isDefault() == false) {
            storeBuilder.setStore(Stores.ELIN_BINDING_DATABASE.getAddress(),
                    this.elinBindingDatabase.store());
        }
        if (this.fileMediaSource.isDefault() == false) {
            // A section whose isDefault() returns true is skipped even if it is a different object
            // from its type's default instance. The answer of isDefault() decides, not object
            // identity.
            storeBuilder.setStore(Stores.FILE_MEDIA_SOURCE.getAddress(), this.fileMediaSource.store());
        }
        if (this.hotStandby.isDefault() == false) {
            // There is no filtering beyond isDefault(). With the flag true, every section that
            // reports non-default appears as a nested store, whatever its size.
            storeBuilder.setStore(Stores.HOT_STANDBY.getAddress(), this.hotStandby.store());
        }
        if (this.httpClient.isDefault() == false) {
            storeBuilder.setStore(Stores.HTTP_CLIENT.getAddress(), this.httpClient.store());
        }
        if (this.httpServer.isDefault() == false) {
            storeBuilder.setStore(Stores.HTTP_SERVER.getAddress(), this.httpServer.store());
        }
        if (this.ipcClient.isDefault() == false) {
            storeBuilder.setStore(Stores.IPC_CLIENT.getAddress(), this.ipcClient.store());
        }
        if (this.ldapClientConnection.isDefault() == false) {
            // Nothing in this method catches exceptions. If a section's store() fails, the whole
            // call fails, no partial PbStore is returned, and the local storeBuilder is simply
            // discarded.
            storeBuilder.setStore(Stores.LDAP_CLIENT_CONNECTION.getAddress(), this.ldapClientConnection.store());
        }
        if (this.ldapDirectory.isDefault() == false) {
            storeBuilder.setStore(Stores.LDAP_DIRECTORY.getAddress(), this.ldapDirectory.store());
        }
        if (this.loadBalancer.isDefault() == false) {
            storeBuilder.setStore(Stores.LOAD_BALANCER.getAddress(), this.loadBalancer.store());
        }
        if (this.loadBalancingTransportConnection.isDefault() == false) {
            storeBuilder.setStore(
                    Stores.LOAD_BALANCING_TRANSPORT_CONNECTION.getAddress(),
                    this.loadBalancingTransportConnection.store());
        }
        if (this.mediaFileRecorder.isDefault() == false) {
            // Round trip, for example: the flag is true, mediaFileRecorder is non-default and the
            // rest are default. store() writes two keys. Builder.restore() then sets the flag and
            // mediaFileRecorder from them and leaves the rest at their defaults. The rebuilt
            // instance equals the original as long as that section's own store and restore
            // round-trip.
            storeBuilder.setStore(Stores.MEDIA_FILE_RECORDER.getAddress(), this.mediaFileRecorder.store());
        }
        if (this.mediaRecorder.isDefault() == false) {
            storeBuilder.setStore(Stores.MEDIA_RECORDER.getAddress(), this.mediaRecorder.store());
        }
        if (this.mediaRecordingMultiplexer.isDefault() == false) {
            storeBuilder.setStore(Stores.MEDIA_RECORDING_MULTIPLEXER.getAddress(),
                    this.mediaRecordingMultiplexer.store());
        }
        if (this.mediaTelephonyRecorder.isDefault() == false) {
            storeBuilder.setStore(Stores.MEDIA_TELEPHONY_RECORDER.getAddress(),
                    this.mediaTelephonyRecorder.store());
        }
        if (this.mediaTranscodingOptions.isDefault() == false) {
            storeBuilder.setStore(Stores.MEDIA_TRANSCODING_OPTIONS.getAddress(),
                    this.mediaTranscodingOptions.store());
        }
        if (this.mediaNegotiation.isDefault() == false) {
            storeBuilder.setStore(Stores.MEDIA_NEGOTIATION.getAddress(),
                    this.mediaNegotiation.store());
        }
        if (this.mediaNegotiationForwarder.isDefault() == false) {
            storeBuilder.setStore(
                    Stores.MEDIA_NEGOTIATION_FORWARDER.getAddress(),
                    this.mediaNegotiationForwarder.store());
        }
        if (this.mediaNegotiationMicrosoftTeamsExtensions.isDefault() == false) {
            storeBuilder.setStore(
                    Stores.MEDIA_NEGOTIATION_MICROSOFT_TEAMS_EXTENSIONS.getAddress(),
                    this.mediaNegotiationMicrosoftTeamsExtensions.store());
        }
        if (this.microsoftGraphClient.isDefault() == false) {
            storeBuilder.setStore(Stores.MICROSOFT_GRAPH_CLIENT.getAddress(), this.microsoftGraphClient.store());
        }
        if (this.microsoftTeamsConnectivity.isDefault() == false) {
            storeBuilder.setStore(Stores.MICROSOFT_TEAMS_CONNECTIVITY.getAddress(), this.microsoftTeamsConnectivity.store());
        }
        if (this.microsoftTeamsTenant.isDefault() == false) {
            storeBuilder.setStore(Stores.MICROSOFT_TEAMS_TENANT.getAddress(), this.microsoftTeamsTenant.store());
        }
        if (this.networkController.isDefault() == false) {
            // Related sections get no grouping in the stored form. Each one is its own top-level
            // key, so the only nesting is the single level inside each section's store.
            storeBuilder.setStore(Stores.NETWORK_CONTROLLER.getAddress(), this.networkController.store());
        }
        if (this.networkMapping.isDefault() == false) {
            storeBuilder.setStore(Stores.NETWORK_MAPPING.getAddress(), this.networkMapping.store());
        }
        if (this.networkPeerWhitelist.isDefault() == false) {
            storeBuilder.setStore(Stores.NETWORK_PEER_WHITELIST.getAddress(), this.networkPeerWhitelist.store());
        }
        if (this.networkSecurityProfile.isDefault() == false) {
            storeBuilder.setStore(Stores.NETWORK_SECURITY_PROFILE.getAddress(), this.networkSecurityProfile.store());
        }
        if (this.networkStaticMapping.isDefault() == false) {
            storeBuilder.setStore(Stores.NETWORK_STATIC_MAPPING.getAddress(), this.networkStaticMapping.store());
        }
        if (this.node.isDefault() == false) {
            // The short key string "node" makes no difference to the logic. What matters is only
            // that it differs from every other key written into this builder.
            storeBuilder.setStore(Stores.NODE.getAddress(), this.node.store());
        }
        if (this.numberValidationRouteSupervision.isDefault() == false) {
            storeBuilder.setStore(Stores.NUMBER_VALIDATION_ROUTE_SUPERVISION.getAddress(),
                    this.numberValidationRouteSupervision.store());
        }
        if (this.oauthClient.isDefault() == false) {
            storeBuilder.setStore(Stores.OAUTH_CLIENT.getAddress(),
                    this.oauthClient.store());
        }
        if (this.plainTransportConnection.isDefault() == false) {
            storeBuilder.setStore(Stores.PLAIN_TRANSPORT_CONNECTION.getAddress(), this.plainTransportConnection.store());
        }
        if (this.provisioningServer.isDefault() == false) {
            storeBuilder.setStore(Stores.PROVISIONING_SERVER.getAddress(), this.provisioningServer.store());
        }
        if (this.qosProfile.isDefault() == false) {
            storeBuilder.setStore(Stores.QOS_PROFILE.getAddress(), this.qosProfile.store());
        }
        if (this.rateLimiter.isDefault() == false) {
            // The only object store() creates is the local storeBuilder. Concurrent calls on one
            // instance therefore share nothing created in this method; they only read the final
            // fields.
            storeBuilder.setStore(Stores.RATE_LIMITER.getAddress(), this.rateLimiter.store());
        }
        if (this.restClientRouteSupervision.isDefault() == false) {
            storeBuilder.setStore(Stores.REST_CLIENT_ROUTE_SUPERVISION.getAddress(), this.restClientRouteSupervision.store());
        }
        if (this.routingDomain.isDefault() == false) {
            storeBuilder.setStore(Stores.ROUTING_DOMAIN.getAddress(), this.routingDomain.store());
        }
        if (this.routingForwardProfile.isDefault() == false) {
            storeBuilder.setStore(Stores.ROUTING_FORWARD_PROFILE.getAddress(), this.routingForwardProfile.store());
        }
        if (this.sfbUcmaNode.isDefault() == false) {
            storeBuilder.setStore(Stores.SFB_UCMA_NODE.getAddress(), this.sfbUcmaNode.store());
        }
        if (this.sipNode.isDefault() == false) {
            storeBuilder.setStore(Stores.SIP_NODE.getAddress(), this.sipNode.store());
        }
        if (this.sipTransport.isDefault() == false) {
            // Each nested store comes from the section alone, and this class adds no marker to it.
            // The key is the only thing that tells which section a nested store belongs to.
            storeBuilder.setStore(Stores.SIP_TRANSPORT.getAddress(), this.sipTransport.store());
        }
        if (this.sipUserAgent.isDefault() == false) {
            storeBuilder.setStore(Stores.SIP_USER_AGENT.getAddress(), this.sipUserAgent.store());
        }
        if (this.siprecMediaRecorder.isDefault() == false) {
            storeBuilder.setStore(Stores.SIPREC_MEDIA_RECORDER.getAddress(), this.siprecMediaRecorder.store());
        }
        if (this.sipRegistrar.isDefault() == false) {
            storeBuilder.setStore(Stores.SIP_REGISTRAR.getAddress(), this.sipRegistrar.store());
        }
        if (this.sipRegistration.isDefault() == false) {
            storeBuilder.setStore(Stores.SIP_REGISTRATION.getAddress(), this.sipRegistration.store());
        }
        if (this.srvLoadBalancer.isDefault() == false) {
            storeBuilder.setStore(Stores.SRV_LOAD_BALANCER.getAddress(), this.srvLoadBalancer.store());
        }
        if (this.standardTransportConnection.isDefault() == false) {
            storeBuilder.setStore(Stores.STANDARD_TRANSPORT_CONNECTION.getAddress(), this.standardTransportConnection.store());
        }
        if (this.staticDialStringDirectory.isDefault() == false) {
            storeBuilder.setStore(Stores.STATIC_DIAL_STRING_DIRECTORY.getAddress(), this.staticDialStringDirectory.store());
        }
        if (this.staticUserDirectory.isDefault() == false) {
            storeBuilder.setStore(Stores.STATIC_USER_DIRECTORY.getAddress(), this.staticUserDirectory.store());
        }
        if (this.telephonyForwarding.isDefault() == false) {
            storeBuilder.setStore(Stores.TELEPHONY_FORWARDING.getAddress(), this.telephonyForwarding.store());
        }
        if (this.telephonyMediaSource.isDefault() == false) {
            storeBuilder.setStore(Stores.TELEPHONY_MEDIA_SOURCE.getAddress(), this.telephonyMediaSource.store());
        }
        if (this.telephonyViaWebrtc.isDefault() == false) {
            storeBuilder.setStore(Stores.TELEPHONY_VIA_WEBRTC.getAddress(), this.telephonyViaWebrtc.store());
        }
        if (this.timeRange.isDefault() == false) {
            storeBuilder.setStore(Stores.TIME_RANGE.getAddress(), this.timeRange.store());
        }
        if (this.webrtcServer.isDefault() == false) {
            // Key name and field name differ here as well. The persisted key is the string in
            // Stores, which matches the field name.
            storeBuilder.setStore(Stores.WEBRTC.getAddress(), this.webrtcServer.store());
        }
        if (this.websocket.isDefault() == false) {
            storeBuilder.setStore(Stores.WEBSOCKET.getAddress(), this.websocket.store());
        }
        if (this.xcapiController.isDefault() == false) {
            storeBuilder.setStore(Stores.XCAPI_CONTROLLER.getAddress(), this.xcapiController.store());
        }
        if (this.xcapiControllerDomain.isDefault() == false) {
            storeBuilder.setStore(Stores.XCAPI_CONTROLLER_DOMAIN.getAddress(), this.xcapiControllerDomain.store());
        }
        if (this.xcapiControllerNode.isDefault() == false) {
            storeBuilder.setStore(Stores.XCAPI_CONTROLLER_NODE.getAddress(), this.xcapiControllerNode.store());
        }
        // Reached only when the flag is true. The result holds the flag plus one nested store for
        // each section whose isDefault() returned false. When every section is default, it has the
        // same single key as the early-exit case, but holding true.
        return storeBuilder.build();
    }

    /**
     * Starts a builder pre-filled with this instance's values. It is the usual way to change one
     * section and keep the rest.
     */
    public Builder newBuilder() {
        // The builder starts with the same references as this instance. Building it unchanged
        // yields an instance that equals this one, but is a different object with its own hash
        // cache.
        return Builder.copyOf(this);
    }

    /**
     * The hash is computed lazily and cached in the hash field, where 0 means "not yet computed".
     * If the real hash happens to be 0, it is recomputed on every call, which is still correct. A
     * race between threads only repeats the same deterministic work, because every field is final.
     */
    @Override
    public int hashCode() {
        // Read the cache once into a local so that the check and the return use the same value.
        int result = this.hash;
        // On the cached path no section is touched, so after the first call with a nonzero result,
        // hashCode() costs a single field read.
        if (result == 0) {
            final int prime = 31;
            // The seed is 1 rather than 0, so the first term still gets a base: the first step
            // gives 31 + f for a flag term f, instead of just f.
            result = 1;
            // Standard 31-multiplier fold. For example, with only two terms and hashes a and b,
            // the result is (31*1 + a)*31 + b. Reordering these lines changes every hash value but
            // keeps it consistent with equals.
            result = prime * result + Booleans.hashCode(this.saveExpandedSections);
            // Each section contributes its own hashCode(). These must agree with the sections' own
            // equals() for this method to stay consistent with equals() below.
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
            // Java int arithmetic wraps silently on overflow and throws nothing. After a few steps
            // the exact sum exceeds the int range and only its low 32 bits remain, which is still
            // deterministic for equal field values.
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
            result = prime * result + this.mediaNegotiationMicrosoftTeamsExtensions.hashCode();
            result = prime * result + this.microsoftGraphClient.hashCode();
            result = prime * result + this.microsoftTeamsConnectivity.hashCode();
            result = prime * result + this.microsoftTeamsTenant.hashCode();
            result = prime * result + this.networkController.hashCode();
            // Order matters, for example: swapping two adjacent terms with hashes a and b changes
            // their part of the sum from 31a + b to 31b + a. That is a difference of 30(a - b), so
            // the two orders give different values whenever a and b differ.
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
            // Every section term is added, whether it is default or not. Default sections
            // therefore shape the hash too, even though store() leaves them out.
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
            result = prime * result + this.xcapiControllerNode.hashCode();
            // The field is written once, after the full sum is ready. An int write is atomic in
            // Java, so another thread sees 0 or the finished value, never a half-written one.
            // Because the field is not volatile, another thread may go on seeing 0 and compute the
            // same value again.
            this.hash = result;
        }
        // On the compute path this is the sum just written. On the cached path it is the value
        // read at the start.
        return result;
    }

    /**
     * Compares the flag and every section by value. It must cover exactly the same fields as
     * hashCode().
     */
    @Override
    public boolean equals(Object obj) {
        // The identity shortcut skips all the field comparisons when an instance is compared with
        // itself.
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without a separate null
        // check. A Builder never equals an instance, because Builder does not extend this class.
        if (obj instanceof ExpandedSections == false) {
            return false;
        }
        // The cast cannot fail after the instanceof test above.
        ExpandedSections other = (ExpandedSections) obj;
        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal. A
        // cached value of 0 means unknown, so the shortcut is skipped unless both sides have
        // computed their hash.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            // This shortcut holds only while hashCode() and the checks below cover the same
            // fields. If two equal objects could hash differently, this line would report them as
            // unequal.
            return false;
        }
        // The flag is a primitive, so != compares values. It comes first because it is the
        // cheapest check and needs no method call.
        if (this.saveExpandedSections != other.saveExpandedSections) {
            return false;
        }
        // Sections are compared through their own equals(), so two distinct section objects with
        // the same state count as equal. Only this side's field is dereferenced; other's field is
        // just passed as the argument.
        if (this.aggregateDirectory.equals(other.aggregateDirectory) == false) {
            return false;
        }
        if (this.audioMediaSource.equals(other.audioMediaSource) == false) {
            return false;
        }
        if (this.authenticationProfile.equals(other.authenticationProfile) == false) {
            return false;
        }
        if (this.azureDialStringDirectory.equals(other.azureDialStringDirectory) == false) {
            return false;
        }
        if (this.capiClient.equals(other.capiClient) == false) {
            return false;
        }
        if (this.capiClientNode.equals(other.capiClientNode) == false) {
            return false;
        }
        if (this.condition.equals(other.condition) == false) {
            return false;
        }
        if (this.databaseConnectedDirectory.equals(other.databaseConnectedDirectory) == false) {
            return false;
        }
        if (this.dialStringRewriting.equals(other.dialStringRewriting) == false) {
            return false;
        }
        if (this.digitalIdentityAndTrust.equals(other.digitalIdentityAndTrust) == false) {
            return false;
        }
        if (this.directoryRouteSupervision.equals(other.directoryRouteSupervision) == false) {
            return false;
        }
        if (this.elinBindingDatabase.equals(other.elinBindingDatabase) == false) {
            return false;
        }
        if (this.fileMediaSource.equals(other.fileMediaSource) == false) {
            return false;
        }
        // The method returns at the first differing section, so unequal instances can stop early.
        // Equal instances pay for every section comparison.
        if (this.hotStandby.equals(other.hotStandby) == false) {
            return false;
        }
        if (this.httpClient.equals(other.httpClient) == false) {
            return false;
        }
        if (this.httpServer.equals(other.httpServer) == false) {
            return false;
        }
        if (this.ipcClient.equals(other.ipcClient) == false) {
            return false;
        }
        if (this.ldapClientConnection.equals(other.ldapClientConnection) == false) {
            return false;
        }
        if (this.ldapDirectory.equals(other.ldapDirectory) == false) {
            return false;
        }
        if (this.loadBalancer.equals(other.loadBalancer) == false) {
            return false;
        }
        if (this.loadBalancingTransportConnection.equals(other.loadBalancingTransportConnection) == false) {
            return false;
        }
        if (this.mediaFileRecorder.equals(other.mediaFileRecorder) == false) {
            return false;
        }
        if (this.mediaRecorder.equals(other.mediaRecorder) == false) {
            return false;
        }
        if (this.mediaRecordingMultiplexer.equals(other.mediaRecordingMultiplexer) == false) {
            return false;
        }
        if (this.mediaTelephonyRecorder.equals(other.mediaTelephonyRecorder) == false) {
            return false;
        }
        if (this.mediaTranscodingOptions.equals(other.mediaTranscodingOptions) == false) {
            return false;
        }
        if (this.mediaNegotiation.equals(other.mediaNegotiation) == false) {
            return false;
        }
        if (this.mediaNegotiationForwarder.equals(other.mediaNegotiationForwarder) == false) {
            return false;
        }
        if (this.mediaNegotiationMicrosoftTeamsExtensions.equals(other.mediaNegotiationMicrosoftTeamsExtensions) == false) {
            return false;
        }
        if (this.microsoftGraphClient.equals(other.microsoftGraphClient) == false) {
            return false;
        }
        if (this.microsoftTeamsConnectivity.equals(other.microsoftTeamsConnectivity) == false) {
            return false;
        }
        if (this.microsoftTeamsTenant.equals(other.microsoftTeamsTenant) == false) {
            return false;
        }
        if (this.networkController.equals(other.networkController) == false) {
            return false;
        }
        if (this.networkMapping.equals(other.networkMapping) == false) {
            return false;
        }
        if (this.networkPeerWhitelist.equals(other.networkPeerWhitelist) == false) {
            return false;
        }
        if (this.networkSecurityProfile.equals(other.networkSecurityProfile) == false) {
            return false;
        }
        if (this.networkStaticMapping.equals(other.networkStaticMapping) == false) {
            return false;
        }
        if (this.node.equals(other.node) == false) {
            return false;
        }
        if (this.numberValidationRouteSupervision.equals(other.numberValidationRouteSupervision) == false) {
            return false;
        }
        if (this.oauthClient.equals(other.oauthClient) == false) {
            return false;
        }
        if (this.plainTransportConnection.equals(other.plainTransportConnection) == false) {
            return false;
        }
        if (this.provisioningServer.equals(other.provisioningServer) == false) {
            return false;
        }
        if (this.qosProfile.equals(other.qosProfile) == false) {
            return false;
        }
        if (this.rateLimiter.equals(other.rateLimiter) == false) {
            return false;
        }
        if (this.restClientRouteSupervision.equals(other.restClientRouteSupervision) == false) {
            return false;
        }
        if (this.routingDomain.equals(other.routingDomain) == false) {
            return false;
        }
        if (this.routingForwardProfile.equals(other.routingForwardProfile) == false) {
            return false;
        }
        if (this.sfbUcmaNode.equals(other.sfbUcmaNode) == false) {
            return false;
        }
        if (this.sipNode.equals(other.sipNode) == false) {
            return false;
        }
        if (this.sipTransport.equals(other.sipTransport) == false) {
            return false;
        }
        if (this.sipUserAgent.equals(other.sipUserAgent) == false) {
            return false;
        }
        if (this.siprecMediaRecorder.equals(other.siprecMediaRecorder) == false) {
            return false;
        }
        if (this.sipRegistrar.equals(other.sipRegistrar) == false) {
            return false;
        }
        if (this.sipRegistration.equals(other.sipRegistration) == false) {
            return false;
        }
        if (this.srvLoadBalancer.equals(other.srvLoadBalancer) == false) {
            return false;
        }
        if (this.standardTransportConnection.equals(other.standardTransportConnection) == false) {
            return false;
        }
        if (this.staticDialStringDirectory.equals(other.staticDialStringDirectory) == false) {
            return false;
        }
        if (this.staticUserDirectory.equals(other.staticUserDirectory) == false) {
            return false;
        }
        if (this.telephonyForwarding.equals(other.telephonyForwarding) == false) {
            return false;
        }
        if (this.telephonyMediaSource.equals(other.telephonyMediaSource) == false) {
            return false;
        }
        if (this.telephonyViaWebrtc.equals(other.telephonyViaWebrtc) == false) {
            return false;
        }
        if (this.timeRange.equals(other.timeRange) == false) {
            return false;
        }
        // Equality looks only at field values. The differently named Stores constant used for this
        // section in store() plays no part here.
        if (this.webrtcServer.equals(other.webrtcServer) == false) {
            return false;
        }
        if (this.websocket.equals(other.websocket) == false) {
            return false;
        }
        if (this.xcapiController.equals(other.xcapiController) == false) {
            return false;
        }
        if (this.xcapiControllerDomain.equals(other.xcapiControllerDomain) == false) {
            return false;
        }
        if (this.xcapiControllerNode.equals(other.xcapiControllerNode) == false) {
            return false;
        }
        // Reached only when the flag and every section matched. Two instances with the same
        // store() output are not necessarily equal: with the flag false, sections that differ
        // still make equals() return false.
        return true;
    }

    /**
     * Shows the stored form. When the flag is false, the output holds only the flag, even if some
     * sections are not default.
     */
    @Override
    public String toString() {
        // Each call runs a full store(), so printing or logging this object costs a whole
        // serialization, and the text format is whatever PbStore.toString() produces. Two unequal
        // instances can print the same text when their flag is false.
        return store().toString();
    }

    /**
     * Mutable builder. It starts from all defaults, or from a copy of an existing instance. The
     * setters chain and reject null. It is not thread-safe.
     */
    public static final class Builder {

        /**
         * Each call returns an independent builder holding the per-type defaults. Changing one
         * builder never affects another.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source reaches the argument check in the private constructor.
         * ExpandedSections.newBuilder() is the same operation called on the instance.
         */
        public static Builder copyOf(ExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Applies only the keys that are present. A section store that exists is restored by that
         * section's own restore(). A flag stored as false restores as false, which is also the
         * default. Sections are read even when the flag is false, so a Store written by other code
         * with sections present still restores them.
         */
        public static Builder restore(PbStore store) {
            // The argument check comes before any lookup, so a null store is handled here rather
            // than inside a PbStore call.
            PbArguments.checkNotNull(store, "store");
            // Starting from defaults is what makes missing keys harmless. A section whose key is
            // absent keeps the value assigned by the Builder constructor.
            Builder builder = newInstance();
            // The flag is read through its own Values address, separate from the section stores.
            PbOptional<Boolean> saveExpandedSections = store.getValueBool(Values.SAVE_EXPANDED_SECTIONS.getAddress());
            if (saveExpandedSections.isPresent()) {
                // The value goes through the public setter, so it gets the same argument check a
                // caller's value would get. Example: a store holding only
                // saveExpandedSections=true restores to a builder whose flag is true and whose
                // sections are all defaults.
                builder.setSaveExpandedSections(saveExpandedSections.get());
            }
            // Each block below asks for a nested store under one Stores key. A missing key leaves
            // the builder's default in place, and a present one is handed to the section type's
            // own restore().
            PbOptional<PbStore> aggregateDirectoryStore = store.getStore(Stores.AGGREGATE_DIRECTORY.getAddress());
            if (aggregateDirectoryStore.isPresent()) {
                // Nothing here catches exceptions. If any section's restore() fails, the whole
                // restore fails and no builder is returned, so there is no partial result.
                builder.setAggregateDirectory(AggregateDirectoryExpandedSections.restore(aggregateDirectoryStore.get()));
            }
            PbOptional<PbStore> audioMediaSourceStore = store.getStore(Stores.AUDIO_MEDIA_SOURCE.getAddress());
            if (audioMediaSourceStore.isPresent()) {
                // The lookups are independent of each other, so the order of these blocks does not
                // change the resulting builder.
                builder.setAudioMediaSource(AudioMediaSourceExpandedSections.restore(audioMediaSourceStore.get()));
            }
            PbOptional<PbStore> authenticationProfileStore = store.getStore(Stores.AUTHENTICATION_PROFILE.getAddress());
            if (authenticationProfileStore.isPresent()) {
                builder.setAuthenticationProfile(AuthenticationProfileExpandedSections.restore(authenticationProfileStore.get()));
            }
            // Reads the key that store() writes for this section. The round trip works because
            // both sides use the same constant.
            PbOptional<PbStore> azureDialStringDirectoryStore = store.getStore(Stores.AZURE_DIALS_STRING_DIRECTORY.getAddress());
            if (azureDialStringDirectoryStore.isPresent()) {
                builder.setAzureDialStringDirectory(AzureDialStringDirectoryExpandedSections.restore(azureDialStringDirectoryStore.get()));
            }
            PbOptional<PbStore> capiClientStore = store.getStore(Stores.CAPI_CLIENT.getAddress());
            if (capiClientStore.isPresent()) {
                // Example: a store holding the flag true and a nested capiClient store yields a
                // builder whose flag is true and whose capiClient is whatever
                // CapiClientExpandedSections.restore() returned for that nested store. Its other
                // sections are defaults.
                builder.setCapiClient(CapiClientExpandedSections.restore(capiClientStore.get()));
            }
            PbOptional<PbStore> capiClientNodeStore = store.getStore(Stores.CAPI_CLIENT_NODE.getAddress());
            if (capiClientNodeStore.isPresent()) {
                builder.setCapiClientNode(CapiClientNodeExpandedSections.restore(capiClientNodeStore.get()));
            }
            PbOptional<PbStore> conditionStore = store.getStore(Stores.CONDITION.getAddress());
            if (conditionStore.isPresent()) {
                builder.setCondition(ConditionExpandedSections.restore(conditionStore.get()));
            }
            PbOptional<PbStore> databaseConnectedDirectoryStore = store.getStore(Stores.DATABASE_CONNECTED_DIRECTORY.getAddress());
            if (databaseConnectedDirectoryStore.isPresent()) {
                builder.setDatabaseConnectedDirectory(DatabaseConnectedDirectoryExpandedSections.restore(databaseConnectedDirectoryStore.get()));
            }
            PbOptional<PbStore> dialStringRewritingStore = store.getStore(Stores.DIAL_STRING_REWRITING.getAddress());
            if (dialStringRewritingStore.isPresent()) {
                // Keys in the store that are not listed in Values or Stores are never looked up,
                // so extra data is ignored rather than rejected.
                builder.setDialStringRewriting(DialStringRewritingExpandedSections.restore(dialStringRewritingStore.get()));
            }
            PbOptional<PbStore> digitalIdentityAndTrustStore = store.getStore(Stores.DIGITAL_IDENTITY_AND_TRUST.getAddress());
            if (digitalIdentityAndTrustStore.isPresent()) {
                builder.setDigitalIdentityAndTrust(DigitalIdentityAndTrustExpandedSections.restore(digitalIdentityAndTrustStore.get()));
            }
            PbOptional<PbStore> directoryRouteSupervisionStore = store.getStore(Stores.DIRECTORY_ROUTE_SUPERVISION.getAddress());
            if (directoryRouteSupervisionStore.isPresent()) {
                builder.setDirectoryRouteSupervision(DirectoryRouteSupervisionExpandedSections.restore(directoryRouteSupervisionStore.get()));
            }
            PbOptional<PbStore> elinBindingDatabaseStore = store.getStore(Stores.ELIN_BINDING_DATABASE.getAddress());
            if (elinBindingDatabaseStore.isPresent()) {
                builder.setElinBindingDatabase(ElinBindingDatabaseExpandedSections.restore(elinBindingDatabaseStore.get()));
            }
            PbOptional<PbStore> fileMediaSourceStore = store.getStore(Stores.FILE_MEDIA_SOURCE.getAddress());
            if (fileMediaSourceStore.isPresent()) {
                builder.setFileMediaSource(FileMediaSourceExpandedSections.restore(fileMediaSourceStore.get()));
            }
            PbOptional<PbStore> hotStandbyStore = store.getStore(Stores.HOT_STANDBY.getAddress());
            if (hotStandbyStore.isPresent()) {
                builder.setHotStandby(HotStandbyExpandedSections.restore(hotStandbyStore.get()));
            }
            PbOptional<PbStore> httpClientStore = store.getStore(Stores.HTTP_CLIENT.getAddress());
            if (httpClientStore.isPresent()) {
                // The nested store is passed to the section's restore() as it is. How missing or
                // unknown keys inside it are treated is up to that section type, not this method.
                builder.setHttpClient(HttpClientExpandedSections.restore(httpClientStore.get()));
            }
            PbOptional<PbStore> httpServerStore = store.getStore(Stores.HTTP_SERVER.getAddress());
            if (httpServerStore.isPresent()) {
                builder.setHttpServer(HttpServerExpandedSections.restore(httpServerStore.get()));
            }
            PbOptional<PbStore> ipcClientStore = store.getStore(Stores.IPC_CLIENT.getAddress());
            if (ipcClientStore.isPresent()) {
                builder.setIpcClient(IpcClientExpandedSections.restore(ipcClientStore.get()));
            }
            PbOptional<PbStore> ldapClientConnectionStore = store.getStore(Stores.LDAP_CLIENT_CONNECTION.getAddress());
            if (ldapClientConnectionStore.isPresent()) {
                builder.setLdapClientConnection(LdapClientConnectionExpandedSections.restore(ldapClientConnectionStore.get()));
            }
            PbOptional<PbStore> ldapDirectoryStore = store.getStore(Stores.LDAP_DIRECTORY.getAddress());
            if (ldapDirectoryStore.isPresent()) {
                builder.setLdapDirectory(LdapDirectoryExpandedSections.restore(ldapDirectoryStore.get()));
            }
            PbOptional<PbStore> loadBalancerStore = store.getStore(Stores.LOAD_BALANCER.getAddress());
            if (loadBalancerStore.isPresent()) {
                builder.setLoadBalancer(LoadBalancerExpandedSections.restore(loadBalancerStore.get()));
            }
            PbOptional<PbStore> loadBalancingTransportConnectionStore = store.getStore(Stores.LOAD_BALANCING_TRANSPORT_CONNECTION.getAddress());
            if (loadBalancingTransportConnectionStore.isPresent()) {
                builder.setLoadBalancingTransportConnection(LoadBalancingTransportConnectionExpandedSections.restore(loadBalancingTransportConnectionStore.get()));
            }
            PbOptional<PbStore> mediaFileRecorderStore = store.getStore(Stores.MEDIA_FILE_RECORDER.getAddress());
            if (mediaFileRecorderStore.isPresent()) {
                builder.setMediaFileRecorder(MediaFileRecorderExpandedSections.restore(mediaFileRecorderStore.get()));
            }
            PbOptional<PbStore> mediaRecorderStore = store.getStore(Stores.MEDIA_RECORDER.getAddress());
            if (mediaRecorderStore.isPresent()) {
                builder.setMediaRecorder(MediaRecorderExpandedSections.restore(mediaRecorderStore.get()));
            }
            PbOptional<PbStore> mediaRecordingMultiplexerStore =
                    store.getStore(Stores.MEDIA_RECORDING_MULTIPLEXER.getAddress());
            if (mediaRecordingMultiplexerStore.isPresent()) {
                builder.setMediaRecordingMultiplexer(MediaRecordingMultiplexerExpandedSections.restore(
                        mediaRecordingMultiplexerStore.get()));
            }
            PbOptional<PbStore> mediaTelephonyRecorderStore = store.getStore(Stores.MEDIA_TELEPHONY_RECORDER.getAddress());
            if (mediaTelephonyRecorderStore.isPresent()) {
                builder.setMediaTelephonyRecorder(MediaTelephonyRecorderExpandedSections.restore(
                        mediaTelephonyRecorderStore.get()));
            }
            PbOptional<PbStore> mediaTranscodingOptionsStore = store.getStore(Stores.MEDIA_TRANSCODING_OPTIONS.getAddress());
            if (mediaTranscodingOptionsStore.isPresent()) {
                builder.setMediaTranscodingOptions(MediaTranscodingOptionsExpandedSections.restore(
                        mediaTranscodingOptionsStore.get()));
            }
            PbOptional<PbStore> mediaNegotiationStore = store.getStore(Stores.MEDIA_NEGOTIATION.getAddress());
            if (mediaNegotiationStore.isPresent()) {
                builder.setMediaNegotiation(MediaNegotiationExpandedSections.restore(
                        mediaNegotiationStore.get()));
            }
            PbOptional<PbStore> mediaNegotiationForwarderStore = store.getStore(Stores.MEDIA_NEGOTIATION_FORWARDER.getAddress());
            if (mediaNegotiationForwarderStore.isPresent()) {
                builder.setMediaNegotiationForwarder(MediaNegotiationForwarderExpandedSections.restore(
                        mediaNegotiationForwarderStore.get()));
            }
            PbOptional<PbStore> mediaNegotiationMicrosoftTeamsExtensionsStore =
                    store.getStore(Stores.MEDIA_NEGOTIATION_MICROSOFT_TEAMS_EXTENSIONS.getAddress());
            if (mediaNegotiationMicrosoftTeamsExtensionsStore.isPresent()) {
                builder.setMediaNegotiationMicrosoftTeamsExtensions(MediaNegotiationMicrosoftTeamsExtensionsExpandedSections.restore(
                        mediaNegotiationMicrosoftTeamsExtensionsStore.get()));
            }
            PbOptional<PbStore> microsoftGraphClientStore = store.getStore(Stores.MICROSOFT_GRAPH_CLIENT.getAddress());
            if (microsoftGraphClientStore.isPresent()) {
                builder.setMicrosoftGraphClient(MicrosoftGraphClientExpandedSections.restore(microsoftGraphClientStore.get()));
            }
            PbOptional<PbStore> microsoftTeamsConnectivityStore = store.getStore(Stores.MICROSOFT_TEAMS_CONNECTIVITY.getAddress());
            if (microsoftTeamsConnectivityStore.isPresent()) {
                builder.setMicrosoftTeamsConnectivity(MicrosoftTeamsConnectivityExpandedSections.restore(microsoftTeamsConnectivityStore.get()));
            }
            PbOptional<PbStore> microsoftTeamsTenantStore = store.getStore(Stores.MICROSOFT_TEAMS_TENANT.getAddress());
            if (microsoftTeamsTenantStore.isPresent()) {
                builder.setMicrosoftTeamsTenant(MicrosoftTeamsTenantExpandedSections.restore(microsoftTeamsTenantStore.get()));
            }
            PbOptional<PbStore> networkControllerStore = store.getStore(Stores.NETWORK_CONTROLLER.getAddress());
            if (networkControllerStore.isPresent()) {
                // A store written by store() with the flag false holds no section keys. Every one
                // of these lookups then finds nothing, and the builder keeps its defaults.
                builder.setNetworkController(NetworkControllerExpandedSections.restore(networkControllerStore.get()));
            }
            PbOptional<PbStore> networkMappingStore = store.getStore(Stores.NETWORK_MAPPING.getAddress());
            if (networkMappingStore.isPresent()) {
                builder.setNetworkMapping(NetworkMappingExpandedSections.restore(networkMappingStore.get()));
            }
            PbOptional<PbStore> networkPeerWhitelistStore = store.getStore(Stores.NETWORK_PEER_WHITELIST.getAddress());
            if (networkPeerWhitelistStore.isPresent()) {
                builder.setNetworkPeerWhitelist(NetworkPeerWhitelistExpandedSections.restore(networkPeerWhitelistStore.get()));
            }
            PbOptional<PbStore> networkSecurityProfileStore = store.getStore(Stores.NETWORK_SECURITY_PROFILE.getAddress());
            if (networkSecurityProfileStore.isPresent()) {
                builder.setNetworkSecurityProfile(NetworkSecurityProfileExpandedSections.restore(networkSecurityProfileStore.get()));
            }
            PbOptional<PbStore> networkStaticMappingStore = store.getStore(Stores.NETWORK_STATIC_MAPPING.getAddress());
            if (networkStaticMappingStore.isPresent()) {
                builder.setNetworkStaticMapping(NetworkStaticMappingExpandedSections.restore(networkStaticMappingStore.get()));
            }
            PbOptional<PbStore> nodeStore = store.getStore(Stores.NODE.getAddress());
            if (nodeStore.isPresent()) {
                builder.setNode(NodeExpandedSections.restore(nodeStore.get()));
            }
            PbOptional<PbStore> numberValidationRouteSupervisionStore = store.getStore(Stores.NUMBER_VALIDATION_ROUTE_SUPERVISION.getAddress());
            if (numberValidationRouteSupervisionStore.isPresent()) {
                builder.setNumberValidationRouteSupervision(NumberValidationRouteSupervisionExpandedSections.restore(numberValidationRouteSupervisionStore.get()));
            }
            PbOptional<PbStore> oauthClientStore = store.getStore(Stores.OAUTH_CLIENT.getAddress());
            if (oauthClientStore.isPresent()) {
                builder.setOauthClient(OauthClientExpandedSections.restore(oauthClientStore.get()));
            }
            PbOptional<PbStore> plainTransportConnectionStore = store.getStore(Stores.PLAIN_TRANSPORT_CONNECTION.getAddress());
            if (plainTransportConnectionStore.isPresent()) {
                builder.setPlainTransportConnection(PlainTransportConnectionExpandedSections.restore(plainTransportConnectionStore.get()));
            }
            PbOptional<PbStore> provisioningServerStore = store.getStore(Stores.PROVISIONING_SERVER.getAddress());
            if (provisioningServerStore.isPresent()) {
                // After this point the builder reflects the store only where keys were present.
                // Nothing records which fields came from the store and which are defaults.
                builder.setProvisioningServer(ProvisioningServerExpandedSections.restore(provisioningServerStore.get()));
            }
            PbOptional<PbStore> qosProfileStore = store.getStore(Stores.QOS_PROFILE.getAddress());
            if (qosProfileStore.isPresent()) {
                builder.setQosProfile(QosProfileExpandedSections.restore(qosProfileStore.get()));
            }
            PbOptional<PbStore> rateLimiterStore = store.getStore(Stores.RATE_LIMITER.getAddress());
            if (rateLimiterStore.isPresent()) {
                builder.setRateLimiter(RateLimiterExpandedSections.restore(rateLimiterStore.get()));
            }
            PbOptional<PbStore> restClientRouteSupervisionStore = store.getStore(Stores.REST_CLIENT_ROUTE_SUPERVISION.getAddress());
            if (restClientRouteSupervisionStore.isPresent()) {
                builder.setRestClientRouteSupervision(RestClientRouteSupervisionExpandedSections.restore(restClientRouteSupervisionStore.get()));
            }
            PbOptional<PbStore> routingDomainStore = store.getStore(Stores.ROUTING_DOMAIN.getAddress());
            if (routingDomainStore.isPresent()) {
                builder.setRoutingDomain(RoutingDomainExpandedSections.restore(routingDomainStore.get()));
            }
            PbOptional<PbStore> routingForwardProfileStore = store.getStore(Stores.ROUTING_FORWARD_PROFILE.getAddress());
            if (routingForwardProfileStore.isPresent()) {
                builder.setRoutingForwardProfile(RoutingForwardProfileExpandedSections.restore(routingForwardProfileStore.get()));
            }
            // The local's spelling is unusual but harmless: it is only a local variable.
            PbOptional<PbStore> sfbUcmaNodeStote = store.getStore(Stores.SFB_UCMA_NODE.getAddress());
            if (sfbUcmaNodeStote.isPresent()) {
                builder.setSfbUcmaNode(SfbUcmaNodeExpandedSections.restore(sfbUcmaNodeStote.get()));
            }
            PbOptional<PbStore> sipNodeStore = store.getStore(Stores.SIP_NODE.getAddress());
            if (sipNodeStore.isPresent()) {
                builder.setSipNode(SipNodeExpandedSections.restore(sipNodeStore.get()));
            }
            PbOptional<PbStore> sipTransportStore = store.getStore(Stores.SIP_TRANSPORT.getAddress());
            if (sipTransportStore.isPresent()) {
                builder.setSipTransport(SipTransportExpandedSections.restore(sipTransportStore.get()));
            }
            PbOptional<PbStore> sipUserAgentStore = store.getStore(Stores.SIP_USER_AGENT.getAddress());
            if (sipUserAgentStore.isPresent()) {
                builder.setSipUserAgent(SipUserAgentExpandedSections.restore(sipUserAgentStore.get()));
            }
            // This local has the same name as a Builder field. Because this method is static, the
            // name refers to the local, and the field is changed only through the setter call.
            PbOptional<PbStore> siprecMediaRecorder = store.getStore(Stores.SIPREC_MEDIA_RECORDER.getAddress());
            if (siprecMediaRecorder.isPresent()) {
                builder.setSiprecMediaRecorder(SiprecMediaRecorderExpandedSections.restore(siprecMediaRecorder.get()));
            }
            PbOptional<PbStore> sipRegistrarStore = store.getStore(Stores.SIP_REGISTRAR.getAddress());
            if (sipRegistrarStore.isPresent()) {
                builder.setSipRegistrar(SipRegistrarExpandedSections.restore(sipRegistrarStore.get()));
            }
            PbOptional<PbStore> sipRegistrationStore = store.getStore(Stores.SIP_REGISTRATION.getAddress());
            if (sipRegistrationStore.isPresent()) {
                builder.setSipRegistration(SipRegistrationExpandedSections.restore(sipRegistrationStore.get()));
            }
            PbOptional<PbStore> srvLoadBalancerStore = store.getStore(Stores.SRV_LOAD_BALANCER.getAddress());
            if (srvLoadBalancerStore.isPresent()) {
                builder.setSrvLoadBalancer(SrvLoadBalancerExpandedSections.restore(srvLoadBalancerStore.get()));
            }
            PbOptional<PbStore> standardTransportConnectionStore = store.getStore(Stores.STANDARD_TRANSPORT_CONNECTION.getAddress());
            if (standardTransportConnectionStore.isPresent()) {
                builder.setStandardTransportConnection(StandardTransportConnectionExpandedSections.restore(standardTransportConnectionStore.get()));
            }
            PbOptional<PbStore> staticDialStringDirectoryStore = store.getStore(Stores.STATIC_DIAL_STRING_DIRECTORY.getAddress());
            if (staticDialStringDirectoryStore.isPresent()) {
                builder.setStaticDialStringDirectory(StaticDialStringDirectoryExpandedSections.restore(staticDialStringDirectoryStore.get()));
            }
            PbOptional<PbStore> staticUserDirectoryStore = store.getStore(Stores.STATIC_USER_DIRECTORY.getAddress());
            if (staticUserDirectoryStore.isPresent()) {
                builder.setStaticUserDirectory(StaticUserDirectoryExpandedSections.restore(staticUserDirectoryStore.get()));
            }
            PbOptional<PbStore> telephonyForwardingStore = store.getStore(Stores.TELEPHONY_FORWARDING.getAddress());
            if (telephonyForwardingStore.isPresent()) {
                builder.setTelephonyForwarding(TelephonyForwardingExpandedSections.restore(telephonyForwardingStore.get()));
            }
            PbOptional<PbStore> telephonyMediaSourceStore = store.getStore(Stores.TELEPHONY_MEDIA_SOURCE.getAddress());
            if (telephonyMediaSourceStore.isPresent()) {
                builder.setTelephonyMediaSource(TelephonyMediaSourceExpandedSections.restore(telephonyMediaSourceStore.get()));
            }
            PbOptional<PbStore> telephonyViaWebrtcStore = store.getStore(Stores.TELEPHONY_VIA_WEBRTC.getAddress());
            if (telephonyViaWebrtcStore.isPresent()) {
                builder.setTelephonyViaWebrtc(TelephonyViaWebrtcExpandedSections.restore(telephonyViaWebrtcStore.get()));
            }
            PbOptional<PbStore> timeRangeStore = store.getStore(Stores.TIME_RANGE.getAddress());
            if (timeRangeStore.isPresent()) {
                builder.setTimeRange(TimeRangeExpandedSections.restore(timeRangeStore.get()));
            }
            PbOptional<PbStore> webrtcServerStore = store.getStore(Stores.WEBRTC.getAddress());
            if (webrtcServerStore.isPresent()) {
                builder.setWebrtcServer(WebrtcServerExpandedSections.restore(webrtcServerStore.get()));
            }
            PbOptional<PbStore> websocketStore = store.getStore(Stores.WEBSOCKET.getAddress());
            if (websocketStore.isPresent()) {
                builder.setWebsocket(WebsocketExpandedSections.restore(websocketStore.get()));
            }
            PbOptional<PbStore> xcapiControllerStore = store.getStore(Stores.XCAPI_CONTROLLER.getAddress());
            if (xcapiControllerStore.isPresent()) {
                builder.setXcapiController(XcapiControllerExpandedSections.restore(xcapiControllerStore.get()));
            }
            PbOptional<PbStore> xcapiControllerDomainStore = store.getStore(Stores.XCAPI_CONTROLLER_DOMAIN.getAddress());
            if (xcapiControllerDomainStore.isPresent()) {
                builder.setXcapiControllerDomain(XcapiControllerDomainExpandedSections.restore(xcapiControllerDomainStore.get()));
            }
            PbOptional<PbStore> xcapiControllerNodeStore = store.getStore(Stores.XCAPI_CONTROLLER_NODE.getAddress());
            if (xcapiControllerNodeStore.isPresent()) {
                builder.setXcapiControllerNode(XcapiControllerNodeExpandedSections.restore(xcapiControllerNodeStore.get()));
            }
            // Returns the builder rather than a built instance, so callers can adjust values
            // before build(). ExpandedSections.restore() is the shortcut that builds at once.
            return builder;
        }

        /**
         * The same shape as the instance fields, but mutable. Values here become fixed only when
         * build() copies them into a new instance.
         */
        private boolean saveExpandedSections;
        /**
         * Adding a section takes matching edits in many places: a field here and in the instance,
         * both Builder constructors, the instance constructor, getters and a setter, a block in
         * store() and in restore(), a term in hashCode(), a check in equals() and a Stores
         * constant. Leaving out the store or restore part loses the value on a round trip. Leaving
         * out hashCode or equals breaks their contract.
         */
        private AggregateDirectoryExpandedSections aggregateDirectory;
        private AudioMediaSourceExpandedSections audioMediaSource;
        private AuthenticationProfileExpandedSections authenticationProfile;
        private AzureDialStringDirectoryExpandedSections azureDialStringDirectory;
        private CapiClientExpandedSections capiClient;
        private CapiClientNodeExpandedSections capiClientNode;
        private ConditionExpandedSections condition;
        private DatabaseConnectedDirectoryExpandedSections databaseConnectedDirectory;
        private DialStringRewritingExpandedSections dialStringRewriting;
        private DigitalIdentityAndTrustExpandedSections digitalIdentityAndTrust;
        private DirectoryRouteSupervisionExpandedSections directoryRouteSupervision;
        private ElinBindingDatabaseExpandedSections elinBindingDatabase;
        private FileMediaSourceExpandedSections fileMediaSource;
        private HotStandbyExpandedSections hotStandby;
        private HttpClientExpandedSections httpClient;
        private HttpServerExpandedSections httpServer;
        private IpcClientExpandedSections ipcClient;
        private LdapClientConnectionExpandedSections ldapClientConnection;
        private LdapDirectoryExpandedSections ldapDirectory;
        private LoadBalancerExpandedSections loadBalancer;
        private LoadBalancingTransportConnectionExpandedSections loadBalancingTransportConnection;
        private MediaFileRecorderExpandedSections mediaFileRecorder;
        private MediaRecorderExpandedSections mediaRecorder;
        private MediaRecordingMultiplexerExpandedSections mediaRecordingMultiplexer;
        private MediaTelephonyRecorderExpandedSections mediaTelephonyRecorder;
        private MediaTranscodingOptionsExpandedSections mediaTranscodingOptions;
        private MediaNegotiationExpandedSections mediaNegotiation;
        private MediaNegotiationForwarderExpandedSections mediaNegotiationForwarder;
        private MediaNegotiationMicrosoftTeamsExtensionsExpandedSections mediaNegotiationMicrosoftTeamsExtensions;
        private MicrosoftGraphClientExpandedSections microsoftGraphClient;
        private MicrosoftTeamsConnectivityExpandedSections microsoftTeamsConnectivity;
        private MicrosoftTeamsTenantExpandedSections microsoftTeamsTenant;
        private NetworkControllerExpandedSections networkController;
        private NetworkMappingExpandedSections networkMapping;
        private NetworkPeerWhitelistExpandedSections networkPeerWhitelist;
        private NetworkSecurityProfileExpandedSections networkSecurityProfile;
        private NetworkStaticMappingExpandedSections networkStaticMapping;
        private NodeExpandedSections node;
        private NumberValidationRouteSupervisionExpandedSections numberValidationRouteSupervision;
        private OauthClientExpandedSections oauthClient;
        private PlainTransportConnectionExpandedSections plainTransportConnection;
        private ProvisioningServerExpandedSections provisioningServer;
        private QosProfileExpandedSections qosProfile;
        private RateLimiterExpandedSections rateLimiter;
        private RestClientRouteSupervisionExpandedSections restClientRouteSupervision;
        private RoutingDomainExpandedSections routingDomain;
        private RoutingForwardProfileExpandedSections routingForwardProfile;
        private SfbUcmaNodeExpandedSections sfbUcmaNode;
        private SipNodeExpandedSections sipNode;
        private SipTransportExpandedSections sipTransport;
        private SipUserAgentExpandedSections sipUserAgent;
        private SiprecMediaRecorderExpandedSections siprecMediaRecorder;
        private SipRegistrarExpandedSections sipRegistrar;
        private SipRegistrationExpandedSections sipRegistration;
        private SrvLoadBalancerExpandedSections srvLoadBalancer;
        private StandardTransportConnectionExpandedSections standardTransportConnection;
        private StaticDialStringDirectoryExpandedSections staticDialStringDirectory;
        private StaticUserDirectoryExpandedSections staticUserDirectory;
        private TelephonyForwardingExpandedSections telephonyForwarding;
        private TelephonyMediaSourceExpandedSections telephonyMediaSource;
        private TelephonyViaWebrtcExpandedSections telephonyViaWebrtc;
        private TimeRangeExpandedSections timeRange;
        private WebrtcServerExpandedSections webrtcServer;
        private WebsocketExpandedSections websocket;
        private XcapiControllerExpandedSections xcapiController;
        private XcapiControllerDomainExpandedSections xcapiControllerDomain;
        private XcapiControllerNodeExpandedSections xcapiControllerNode;

        /**
         * Defaults: saving is off, and each section starts at its type's shared default instance.
         * This is why an unset section is omitted by store() and compares equal to a restored one.
         */
        private Builder() {
            // false matches Java's default for a boolean field. It is also the value that stays in
            // place when a restored store lacks the flag key.
            this.saveExpandedSections = false;
            // These getDefaultInstance() calls also run during this class's static initialization,
            // while DEFAULT_INSTANCE is being built. A section type that itself read
            // ExpandedSections.getDefaultInstance() during that phase would see null.
            this.aggregateDirectory = AggregateDirectoryExpandedSections.getDefaultInstance();
            this.audioMediaSource = AudioMediaSourceExpandedSections.getDefaultInstance();
            this.authenticationProfile = AuthenticationProfileExpandedSections.getDefaultInstance();
            this.azureDialStringDirectory = AzureDialStringDirectoryExpandedSections.getDefaultInstance();
            this.capiClient = CapiClientExpandedSections.getDefaultInstance();
            this.capiClientNode = CapiClientNodeExpandedSections.getDefaultInstance();
            this.condition = ConditionExpandedSections.getDefaultInstance();
            this.databaseConnectedDirectory = DatabaseConnectedDirectoryExpandedSections.getDefaultInstance();
            this.dialStringRewriting = DialStringRewritingExpandedSections.getDefaultInstance();
            this.digitalIdentityAndTrust = DigitalIdentityAndTrustExpandedSections.getDefaultInstance();
            this.directoryRouteSupervision = DirectoryRouteSupervisionExpandedSections.getDefaultInstance();
            this.elinBindingDatabase = ElinBindingDatabaseExpandedSections.getDefaultInstance();
            this.fileMediaSource = FileMediaSourceExpandedSections.getDefaultInstance();
            this.hotStandby = HotStandbyExpandedSections.getDefaultInstance();
            this.httpClient = HttpClientExpandedSections.getDefaultInstance();
            this.httpServer = HttpServerExpandedSections.getDefaultInstance();
            this.ipcClient = IpcClientExpandedSections.getDefaultInstance();
            this.ldapClientConnection = LdapClientConnectionExpandedSections.getDefaultInstance();
            this.ldapDirectory = LdapDirectoryExpandedSections.getDefaultInstance();
            this.loadBalancer = LoadBalancerExpandedSections.getDefaultInstance();
            this.loadBalancingTransportConnection = LoadBalancingTransportConnectionExpandedSections.getDefaultInstance();
            this.mediaFileRecorder = MediaFileRecorderExpandedSections.getDefaultInstance();
            this.mediaRecorder = MediaRecorderExpandedSections.getDefaultInstance();
            // Building a fresh builder right away uses the same per-type defaults, field by field,
            // that DEFAULT_INSTANCE was built from.
            this.mediaRecordingMultiplexer = MediaRecordingMultiplexerExpandedSections.getDefaultInstance();
            this.mediaTelephonyRecorder = MediaTelephonyRecorderExpandedSections.getDefaultInstance();
            this.mediaTranscodingOptions = MediaTranscodingOptionsExpandedSections.getDefaultInstance();
            this.mediaNegotiation = MediaNegotiationExpandedSections.getDefaultInstance();
            this.mediaNegotiationForwarder = MediaNegotiationForwarderExpandedSections.getDefaultInstance();
            this.mediaNegotiationMicrosoftTeamsExtensions = MediaNegotiationMicrosoftTeamsExtensionsExpandedSections.getDefaultInstance();
            this.microsoftGraphClient = MicrosoftGraphClientExpandedSections.getDefaultInstance();
            this.microsoftTeamsConnectivity = MicrosoftTeamsConnectivityExpandedSections.getDefaultInstance();
            this.microsoftTeamsTenant = MicrosoftTeamsTenantExpandedSections.getDefaultInstance();
            this.networkController = NetworkControllerExpandedSections.getDefaultInstance();
            this.networkMapping = NetworkMappingExpandedSections.getDefaultInstance();
            this.networkPeerWhitelist = NetworkPeerWhitelistExpandedSections.getDefaultInstance();
            this.networkSecurityProfile = NetworkSecurityProfileExpandedSections.getDefaultInstance();
            this.networkStaticMapping = NetworkStaticMappingExpandedSections.getDefaultInstance();
            this.node = NodeExpandedSections.getDefaultInstance();
            this.numberValidationRouteSupervision = NumberValidationRouteSupervisionExpandedSections.getDefaultInstance();
            this.oauthClient = OauthClientExpandedSections.getDefaultInstance();
            this.plainTransportConnection = PlainTransportConnectionExpandedSections.getDefaultInstance();
            this.provisioningServer = ProvisioningServerExpandedSections.getDefaultInstance();
            this.qosProfile = QosProfileExpandedSections.getDefaultInstance();
            this.rateLimiter = RateLimiterExpandedSections.getDefaultInstance();
            this.restClientRouteSupervision = RestClientRouteSupervisionExpandedSections.getDefaultInstance();
            this.routingDomain = RoutingDomainExpandedSections.getDefaultInstance();
            this.routingForwardProfile = RoutingForwardProfileExpandedSections.getDefaultInstance();
            this.sfbUcmaNode = SfbUcmaNodeExpandedSections.getDefaultInstance();
            this.sipNode = SipNodeExpandedSections.getDefaultInstance();
            this.sipTransport = SipTransportExpandedSections.getDefaultInstance();
            this.sipUserAgent = SipUserAgentExpandedSections.getDefaultInstance();
            this.siprecMediaRecorder = SiprecMediaRecorderExpandedSections.getDefaultInstance();
            this.sipRegistrar = SipRegistrarExpandedSections.getDefaultInstance();
            this.sipRegistration = SipRegistrationExpandedSections.getDefaultInstance();
            this.srvLoadBalancer = SrvLoadBalancerExpandedSections.getDefaultInstance();
            this.standardTransportConnection = StandardTransportConnectionExpandedSections.getDefaultInstance();
            this.staticDialStringDirectory = StaticDialStringDirectoryExpandedSections.getDefaultInstance();
            this.staticUserDirectory = StaticUserDirectoryExpandedSections.getDefaultInstance();
            this.telephonyForwarding = TelephonyForwardingExpandedSections.getDefaultInstance();
            this.telephonyMediaSource = TelephonyMediaSourceExpandedSections.getDefaultInstance();
            this.telephonyViaWebrtc = TelephonyViaWebrtcExpandedSections.getDefaultInstance();
            this.timeRange = TimeRangeExpandedSections.getDefaultInstance();
            this.webrtcServer = WebrtcServerExpandedSections.getDefaultInstance();
            this.websocket = WebsocketExpandedSections.getDefaultInstance();
            this.xcapiController = XcapiControllerExpandedSections.getDefaultInstance();
            this.xcapiControllerDomain = XcapiControllerDomainExpandedSections.getDefaultInstance();
            // After this line every builder field has been assigned, and none is left at Java's
            // null default for references.
            this.xcapiControllerNode = XcapiControllerNodeExpandedSections.getDefaultInstance();
        }

        /**
         * Shallow copy from an immutable source. Sharing the section references is enough, because
         * they are never changed in place.
         */
        private Builder(ExpandedSections source) {
            // A null source is handled by this check before any of its fields is read.
            PbArguments.checkNotNull(source, "source");
            // The source's private fields are read directly, which nested classes may do. Its hash
            // cache is not copied, because builders have none.
            this.saveExpandedSections = source.saveExpandedSections;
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
            // Each assignment is independent, so the order of these copies has no effect.
            this.mediaNegotiationForwarder = source.mediaNegotiationForwarder;
            this.mediaNegotiationMicrosoftTeamsExtensions = source.mediaNegotiationMicrosoftTeamsExtensions;
            this.microsoftGraphClient = source.microsoftGraphClient;
            this.microsoftTeamsConnectivity = source.microsoftTeamsConnectivity;
            this.microsoftTeamsTenant = source.microsoftTeamsTenant;
            this.networkController = source.networkController;
            this.networkMapping = source.networkMapping;
            this.networkPeerWhitelist = source.networkPeerWhitelist;
            this.networkSecurityProfile = source.networkSecurityProfile;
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
            // Afterwards the builder and the source share every section object. Replacing one in
            // the builder through a setter leaves the source untouched.
            this.xcapiControllerNode = source.xcapiControllerNode;
        }

        public Boolean isSaveExpandedSections() {
            // Boxes the current primitive value, so unlike the setter's argument, the result is
            // never null.
            return this.saveExpandedSections;
        }

        /**
         * Takes a boxed Boolean so that null can be rejected with a named argument error before it
         * is unboxed into the primitive field.
         */
        public Builder setSaveExpandedSections(Boolean saveExpandedSections) {
            PbArguments.checkNotNull(saveExpandedSections, "saveExpandedSections");
            // Unboxing copies the primitive value, and the builder keeps no reference to the
            // Boolean object passed in.
            this.saveExpandedSections = saveExpandedSections;
            // Returning this allows chains such as
            // newBuilder().setSaveExpandedSections(true).setNode(n).build().
            return this;
        }

        public AggregateDirectoryExpandedSections getAggregateDirectory() {
            // Returns the builder's current reference. That is the type's default instance until a
            // setter, copyOf() or restore() replaces it.
            return this.aggregateDirectory;
        }

        /**
         * Every section setter rejects null. That keeps the built instance free of null fields,
         * which store(), hashCode() and equals() rely on.
         */
        public Builder setAggregateDirectory(AggregateDirectoryExpandedSections aggregateDirectory) {
            PbArguments.checkNotNull(aggregateDirectory, "aggregateDirectory");
            // Replaces only this builder's reference. Instances built earlier keep the object they
            // were built with.
            this.aggregateDirectory = aggregateDirectory;
            return this;
        }

        public AudioMediaSourceExpandedSections getAudioMediaSource() {
            return this.audioMediaSource;
        }

        public Builder setAudioMediaSource(AudioMediaSourceExpandedSections audioMediaSource) {
            PbArguments.checkNotNull(audioMediaSource, "audioMediaSource");
            // Calling a setter twice keeps only the last value. Nothing records that a field was
            // set at all.
            this.audioMediaSource = audioMediaSource;
            return this;
        }

        public AuthenticationProfileExpandedSections getAuthenticationProfile() {
            return this.authenticationProfile;
        }

        public Builder setAuthenticationProfile(AuthenticationProfileExpandedSections authenticationProfile) {
            PbArguments.checkNotNull(authenticationProfile, "authenticationProfile");
            // Setting a section to an object whose isDefault() is true is allowed. store() then
            // leaves it out, exactly as if the setter had not been called.
            this.authenticationProfile = authenticationProfile;
            return this;
        }

        public AzureDialStringDirectoryExpandedSections getAzureDialStringDirectory() {
            return this.azureDialStringDirectory;
        }

        public Builder setAzureDialStringDirectory(AzureDialStringDirectoryExpandedSections azureDialStringDirectory) {
            PbArguments.checkNotNull(azureDialStringDirectory, "azureDialStringDirectory");
            this.azureDialStringDirectory = azureDialStringDirectory;
            return this;
        }

        public CapiClientExpandedSections getCapiClient() {
            return this.capiClient;
        }

        public Builder setCapiClient(CapiClientExpandedSections capiClient) {
            PbArguments.checkNotNull(capiClient, "capiClient");
            // There are no cross-field rules. Any combination of flag and section values is
            // accepted, and each setter is independent of the others.
            this.capiClient = capiClient;
            return this;
        }

        public CapiClientNodeExpandedSections getCapiClientNode() {
            return this.capiClientNode;
        }

        public Builder setCapiClientNode(CapiClientNodeExpandedSections capiClientNode) {
            PbArguments.checkNotNull(capiClientNode, "capiClientNode");
            this.capiClientNode = capiClientNode;
            return this;
        }

        public ConditionExpandedSections getCondition() {
            return this.condition;
        }

        public Builder setCondition(ConditionExpandedSections condition) {
            PbArguments.checkNotNull(condition, "condition");
            this.condition = condition;
            return this;
        }

        public DatabaseConnectedDirectoryExpandedSections getDatabaseConnectedDirectory() {
            return this.databaseConnectedDirectory;
        }

        public Builder setDatabaseConnectedDirectory(DatabaseConnectedDirectoryExpandedSections databaseConnectedDirectory) {
            PbArguments.checkNotNull(databaseConnectedDirectory, "databaseConnectedDirectory");
            // Setters do not copy the argument. The builder keeps the caller's reference, which
            // ends up shared by every instance built from it.
            this.databaseConnectedDirectory = databaseConnectedDirectory;
            return this;
        }

        public DialStringRewritingExpandedSections getDialStringRewriting() {
            return this.dialStringRewriting;
        }

        public Builder setDialStringRewriting(DialStringRewritingExpandedSections dialStringRewriting) {
            PbArguments.checkNotNull(dialStringRewriting, "dialStringRewriting");
            this.dialStringRewriting = dialStringRewriting;
            return this;
        }

        public DigitalIdentityAndTrustExpandedSections getDigitalIdentityAndTrust() {
            return this.digitalIdentityAndTrust;
        }

        public Builder setDigitalIdentityAndTrust(DigitalIdentityAndTrustExpandedSections digitalIdentityAndTrust) {
            PbArguments.checkNotNull(digitalIdentityAndTrust, "digitalIdentityAndTrust");
            this.digitalIdentityAndTrust = digitalIdentityAndTrust;
            return this;
        }

        public DirectoryRouteSupervisionExpandedSections getDirectoryRouteSupervision() {
            return this.directoryRouteSupervision;
        }

        public Builder setDirectoryRouteSupervision(DirectoryRouteSupervisionExpandedSections directoryRouteSupervision) {
            PbArguments.checkNotNull(directoryRouteSupervision, "directoryRouteSupervision");
            this.directoryRouteSupervision = directoryRouteSupervision;
            return this;
        }

        public ElinBindingDatabaseExpandedSections getElinBindingDatabase() {
            return this.elinBindingDatabase;
        }

        public Builder setElinBindingDatabase(ElinBindingDatabaseExpandedSections elinBindingDatabase) {
            PbArguments.checkNotNull(elinBindingDatabase, "elinBindingDatabase");
            this.elinBindingDatabase = elinBindingDatabase;
            return this;
        }

        public FileMediaSourceExpandedSections getFileMediaSource() {
            return this.fileMediaSource;
        }

        public Builder setFileMediaSource(FileMediaSourceExpandedSections fileMediaSource) {
            PbArguments.checkNotNull(fileMediaSource, "fileMediaSource");
            this.fileMediaSource = fileMediaSource;
            return this;
        }

        public HotStandbyExpandedSections getHotStandby() {
            return this.hotStandby;
        }

        public Builder setHotStandby(HotStandbyExpandedSections hotStandby) {
            PbArguments.checkNotNull(hotStandby, "hotStandby");
            this.hotStandby = hotStandby;
            return this;
        }

        public HttpClientExpandedSections getHttpClient() {
            return this.httpClient;
        }

        public Builder setHttpClient(HttpClientExpandedSections httpClient) {
            PbArguments.checkNotNull(httpClient, "httpClient");
            this.httpClient = httpClient;
            return this;
        }

        public HttpServerExpandedSections getHttpServer() {
            return this.httpServer;
        }

        public Builder setHttpServer(HttpServerExpandedSections httpServer) {
            PbArguments.checkNotNull(httpServer, "httpServer");
            this.httpServer = httpServer;
            return this;
        }

        public IpcClientExpandedSections getIpcClient() {
            return this.ipcClient;
        }

        public Builder setIpcClient(IpcClientExpandedSections ipcClient) {
            PbArguments.checkNotNull(ipcClient, "ipcClient");
            this.ipcClient = ipcClient;
            return this;
        }

        public LdapClientConnectionExpandedSections getLdapClientConnection() {
            return this.ldapClientConnection;
        }

        public Builder setLdapClientConnection(LdapClientConnectionExpandedSections ldapClientConnection) {
            PbArguments.checkNotNull(ldapClientConnection, "ldapClientConnection");
            this.ldapClientConnection = ldapClientConnection;
            return this;
        }

        public LdapDirectoryExpandedSections getLdapDirectory() {
            return this.ldapDirectory;
        }

        public Builder setLdapDirectory(LdapDirectoryExpandedSections ldapDirectory) {
            PbArguments.checkNotNull(ldapDirectory, "ldapDirectory");
            this.ldapDirectory = ldapDirectory;
            return this;
        }

        public LoadBalancerExpandedSections getLoadBalancer() {
            return this.loadBalancer;
        }

        public Builder setLoadBalancer(LoadBalancerExpandedSections loadBalancer) {
            PbArguments.checkNotNull(loadBalancer, "loadBalancer");
            this.loadBalancer = loadBalancer;
            return this;
        }

        public LoadBalancingTransportConnectionExpandedSections getLoadBalancingTransportConnection() {
            return this.loadBalancingTransportConnection;
        }

        public Builder setLoadBalancingTransportConnection(LoadBalancingTransportConnectionExpandedSections loadBalancingTransportConnection) {
            PbArguments.checkNotNull(loadBalancingTransportConnection, "loadBalancingTransportConnection");
            this.loadBalancingTransportConnection = loadBalancingTransportConnection;
            return this;
        }

        public MediaFileRecorderExpandedSections getMediaFileRecorder() {
            return this.mediaFileRecorder;
        }

        public Builder setMediaFileRecorder(MediaFileRecorderExpandedSections mediaFileRecorder) {
            PbArguments.checkNotNull(mediaFileRecorder, "mediaFileRecorder");
            this.mediaFileRecorder = mediaFileRecorder;
            return this;
        }

        public MediaRecorderExpandedSections getMediaRecorder() {
            return this.mediaRecorder;
        }

        public Builder setMediaRecorder(MediaRecorderExpandedSections mediaRecorder) {
            PbArguments.checkNotNull(mediaRecorder, "mediaRecorder");
            this.mediaRecorder = mediaRecorder;
            return this;
        }

        public MediaRecordingMultiplexerExpandedSections getMediaRecordingMultiplexer() {
            return this.mediaRecordingMultiplexer;
        }

        public Builder setMediaRecordingMultiplexer(MediaRecordingMultiplexerExpandedSections mediaRecordingMultiplexer) {
            PbArguments.checkNotNull(mediaRecordingMultiplexer, "mediaRecordingMultiplexer");
            this.mediaRecordingMultiplexer = mediaRecordingMultiplexer;
            return this;
        }

        public MediaTelephonyRecorderExpandedSections getMediaTelephonyRecorder() {
            return this.mediaTelephonyRecorder;
        }

        public Builder setMediaTelephonyRecorder(MediaTelephonyRecorderExpandedSections mediaTelephonyRecorder) {
            PbArguments.checkNotNull(mediaTelephonyRecorder, "mediaTelephonyRecorder");
            this.mediaTelephonyRecorder = mediaTelephonyRecorder;
            return this;
        }

        public MediaTranscodingOptionsExpandedSections getMediaTranscodingOptions() {
            return this.mediaTranscodingOptions;
        }

        public Builder setMediaTranscodingOptions(MediaTranscodingOptionsExpandedSections mediaTranscodingOptions) {
            PbArguments.checkNotNull(mediaTranscodingOptions, "mediaTranscodingOptions");
            this.mediaTranscodingOptions = mediaTranscodingOptions;
            return this;
        }

        public MediaNegotiationExpandedSections getMediaNegotiation() {
            return this.mediaNegotiation;
        }

        public Builder setMediaNegotiation(MediaNegotiationExpandedSections mediaNegotiation) {
            PbArguments.checkNotNull(mediaNegotiation, "mediaNegotiation");
            this.mediaNegotiation = mediaNegotiation;
            return this;
        }

        public MediaNegotiationForwarderExpandedSections getMediaNegotiationForwarder() {
            return this.mediaNegotiationForwarder;
        }

        public Builder setMediaNegotiationForwarder(MediaNegotiationForwarderExpandedSections mediaNegotiationForwarder) {
            PbArguments.checkNotNull(mediaNegotiationForwarder, "mediaNegotiationForwarder");
            this.mediaNegotiationForwarder = mediaNegotiationForwarder;
            return this;
        }

        public MediaNegotiationMicrosoftTeamsExtensionsExpandedSections getMediaNegotiationMicrosoftTeamsExtensions() {
            return this.mediaNegotiationMicrosoftTeamsExtensions;
        }

        public Builder setMediaNegotiationMicrosoftTeamsExtensions(MediaNegotiationMicrosoftTeamsExtensionsExpandedSections mediaNegotiationMicrosoftTeamsExtensions) {
            PbArguments.checkNotNull(mediaNegotiationMicrosoftTeamsExtensions, "mediaNegotiationMicrosoftTeamsExtensions");
            this.mediaNegotiationMicrosoftTeamsExtensions = mediaNegotiationMicrosoftTeamsExtensions;
            return this;
        }

        public MicrosoftGraphClientExpandedSections getMicrosoftGraphClient() {
            return this.microsoftGraphClient;
        }

        public Builder setMicrosoftGraphClient(MicrosoftGraphClientExpandedSections microsoftGraphClient) {
            PbArguments.checkNotNull(microsoftGraphClient, "microsoftGraphClient");
            this.microsoftGraphClient = microsoftGraphClient;
            return this;
        }

        public MicrosoftTeamsConnectivityExpandedSections getMicrosoftTeamsConnectivity() {
            return this.microsoftTeamsConnectivity;
        }

        public Builder setMicrosoftTeamsConnectivity(MicrosoftTeamsConnectivityExpandedSections microsoftTeamsConnectivity) {
            PbArguments.checkNotNull(microsoftTeamsConnectivity, "microsoftTeamsConnectivity");
            this.microsoftTeamsConnectivity = microsoftTeamsConnectivity;
            return this;
        }

        public MicrosoftTeamsTenantExpandedSections getMicrosoftTeamsTenant() {
            return this.microsoftTeamsTenant;
        }

        public Builder setMicrosoftTeamsTenant(MicrosoftTeamsTenantExpandedSections microsoftTeamsTenant) {
            PbArguments.checkNotNull(microsoftTeamsTenant, "microsoftTeamsTenant");
            this.microsoftTeamsTenant = microsoftTeamsTenant;
            return this;
        }

        public NetworkControllerExpandedSections getNetworkController() {
            return this.networkController;
        }

        public Builder setNetworkController(NetworkControllerExpandedSections networkController) {
            PbArguments.checkNotNull(networkController, "networkController");
            this.networkController = networkController;
            return this;
        }

        public NetworkMappingExpandedSections getNetworkMapping() {
            return this.networkMapping;
        }

        public Builder setNetworkMapping(NetworkMappingExpandedSections networkMapping) {
            PbArguments.checkNotNull(networkMapping, "networkMapping");
            this.networkMapping = networkMapping;
            return this;
        }

        public NetworkPeerWhitelistExpandedSections getNetworkPeerWhitelist() {
            return this.networkPeerWhitelist;
        }

        public Builder setNetworkPeerWhitelist(NetworkPeerWhitelistExpandedSections networkPeerWhitelist) {
            PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
            this.networkPeerWhitelist = networkPeerWhitelist;
            return this;
        }

        public NetworkSecurityProfileExpandedSections getNetworkSecurityProfile() {
            return this.networkSecurityProfile;
        }

        public Builder setNetworkSecurityProfile(NetworkSecurityProfileExpandedSections networkSecurityProfile) {
            PbArguments.checkNotNull(networkSecurityProfile, "networkSecurityProfile");
            this.networkSecurityProfile = networkSecurityProfile;
            return this;
        }

        public NetworkStaticMappingExpandedSections getNetworkStaticMapping() {
            return this.networkStaticMapping;
        }

        public Builder setNetworkStaticMapping(NetworkStaticMappingExpandedSections networkStaticMapping) {
            PbArguments.checkNotNull(networkStaticMapping, "networkStaticMapping");
            this.networkStaticMapping = networkStaticMapping;
            return this;
        }

        public NodeExpandedSections getNode() {
            return this.node;
        }

        public Builder setNode(NodeExpandedSections node) {
            PbArguments.checkNotNull(node, "node");
            this.node = node;
            return this;
        }

        public NumberValidationRouteSupervisionExpandedSections getNumberValidationRouteSupervision() {
            return this.numberValidationRouteSupervision;
        }

        public Builder setNumberValidationRouteSupervision(NumberValidationRouteSupervisionExpandedSections numberValidationRouteSupervision) {
            PbArguments.checkNotNull(numberValidationRouteSupervision, "numberValidationRouteSupervision");
            this.numberValidationRouteSupervision = numberValidationRouteSupervision;
            return this;
        }

        public OauthClientExpandedSections getOauthClient() {
            return this.oauthClient;
        }

        public Builder setOauthClient(OauthClientExpandedSections oauthClient) {
            PbArguments.checkNotNull(oauthClient, "oauthClient");
            // A setter changes only its own field. Setting a section while the flag is false still
            // leaves it out of store().
            this.oauthClient = oauthClient;
            return this;
        }

        public PlainTransportConnectionExpandedSections getPlainTransportConnection() {
            return this.plainTransportConnection;
        }

        public Builder setPlainTransportConnection(PlainTransportConnectionExpandedSections plainTransportConnection) {
            PbArguments.checkNotNull(plainTransportConnection, "plainTransportConnection");
            this.plainTransportConnection = plainTransportConnection;
            return this;
        }

        public ProvisioningServerExpandedSections getProvisioningServer() {
            return this.provisioningServer;
        }

        public Builder setProvisioningServer(ProvisioningServerExpandedSections provisioningServer) {
            PbArguments.checkNotNull(provisioningServer, "provisioningServer");
            this.provisioningServer = provisioningServer;
            return this;
        }

        public QosProfileExpandedSections getQosProfile() {
            return this.qosProfile;
        }

        public Builder setQosProfile(QosProfileExpandedSections qosProfile) {
            PbArguments.checkNotNull(qosProfile, "qosProfile");
            // Example: b.setQosProfile(q) followed by two b.build() calls gives two distinct
            // instances that both hold q and compare equal.
            this.qosProfile = qosProfile;
            return this;
        }

        public RateLimiterExpandedSections getRateLimiter() {
            return this.rateLimiter;
        }

        public Builder setRateLimiter(RateLimiterExpandedSections rateLimiter) {
            PbArguments.checkNotNull(rateLimiter, "rateLimiter");
            this.rateLimiter = rateLimiter;
            return this;
        }

        public RestClientRouteSupervisionExpandedSections getRestClientRouteSupervision() {
            return this.restClientRouteSupervision;
        }

        public Builder setRestClientRouteSupervision(RestClientRouteSupervisionExpandedSections restClientRouteSupervision) {
            PbArguments.checkNotNull(restClientRouteSupervision, "restClientRouteSupervision");
            this.restClientRouteSupervision = restClientRouteSupervision;
            return this;
        }

        public RoutingDomainExpandedSections getRoutingDomain() {
            return this.routingDomain;
        }

        public Builder setRoutingDomain(RoutingDomainExpandedSections routingDomain) {
            PbArguments.checkNotNull(routingDomain, "routingDomain");
            // Example: copyOf(x).setRoutingDomain(r).build() differs from x only in routingDomain.
            // If r equals x's routingDomain, the result equals x.
            this.routingDomain = routingDomain;
            return this;
        }

        public RoutingForwardProfileExpandedSections getRoutingForwardProfile() {
            return this.routingForwardProfile;
        }

        public Builder setRoutingForwardProfile(RoutingForwardProfileExpandedSections routingForwardProfile) {
            PbArguments.checkNotNull(routingForwardProfile, "routingForwardProfile");
            this.routingForwardProfile = routingForwardProfile;
            return this;
        }

        public SfbUcmaNodeExpandedSections getSfbUcmaNode() {
            return this.sfbUcmaNode;
        }

        public Builder setSfbUcmaNode(SfbUcmaNodeExpandedSections sfbUcmaNode) {
            PbArguments.checkNotNull(sfbUcmaNode, "sfbUcmaNode");
            this.sfbUcmaNode = sfbUcmaNode;
            return this;
        }

        public SipNodeExpandedSections getSipNode() {
            return this.sipNode;
        }

        public Builder setSipNode(SipNodeExpandedSections sipNode) {
            PbArguments.checkNotNull(sipNode, "sipNode");
            this.sipNode = sipNode;
            return this;
        }

        public SipTransportExpandedSections getSipTransport() {
            return this.sipTransport;
        }

        public Builder setSipTransport(SipTransportExpandedSections sipTransport) {
            PbArguments.checkNotNull(sipTransport, "sipTransport");
            this.sipTransport = sipTransport;
            return this;
        }

        public SipUserAgentExpandedSections getSipUserAgent() {
            return this.sipUserAgent;
        }

        public Builder setSipUserAgent(SipUserAgentExpandedSections sipUserAgent) {
            PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
            this.sipUserAgent = sipUserAgent;
            return this;
        }

        public SiprecMediaRecorderExpandedSections getSiprecMediaRecorder() {
            return this.siprecMediaRecorder;
        }

        public Builder setSiprecMediaRecorder(SiprecMediaRecorderExpandedSections siprecMediaRecorder) {
            PbArguments.checkNotNull(siprecMediaRecorder, "siprecMediaRecorder");
            this.siprecMediaRecorder = siprecMediaRecorder;
            return this;
        }

        public SipRegistrarExpandedSections getSipRegistrar() {
            return this.sipRegistrar;
        }

        public Builder setSipRegistrar(SipRegistrarExpandedSections sipRegistrar) {
            PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");
            this.sipRegistrar = sipRegistrar;
            return this;
        }

        public SipRegistrationExpandedSections getSipRegistration() {
            return this.sipRegistration;
        }

        public Builder setSipRegistration(SipRegistrationExpandedSections sipRegistration) {
            PbArguments.checkNotNull(sipRegistration, "sipRegistration");
            // The check comes before the assignment, so an argument the check rejects never
            // replaces the previous value.
            this.sipRegistration = sipRegistration;
            return this;
        }

        public SrvLoadBalancerExpandedSections getSrvLoadBalancer() {
            return this.srvLoadBalancer;
        }

        public Builder setSrvLoadBalancer(SrvLoadBalancerExpandedSections srvLoadBalancer) {
            PbArguments.checkNotNull(srvLoadBalancer, "srvLoadBalancer");
            this.srvLoadBalancer = srvLoadBalancer;
            return this;
        }

        public StandardTransportConnectionExpandedSections getStandardTransportConnection() {
            return this.standardTransportConnection;
        }

        public Builder setStandardTransportConnection(StandardTransportConnectionExpandedSections standardTransportConnection) {
            PbArguments.checkNotNull(standardTransportConnection, "standardTransportConnection");
            this.standardTransportConnection = standardTransportConnection;
            return this;
        }

        public StaticDialStringDirectoryExpandedSections getStaticDialStringDirectory() {
            return this.staticDialStringDirectory;
        }

        public Builder setStaticDialStringDirectory(StaticDialStringDirectoryExpandedSections staticDialStringDirectory) {
            PbArguments.checkNotNull(staticDialStringDirectory, "staticDialStringDirectory");
            this.staticDialStringDirectory = staticDialStringDirectory;
            return this;
        }

        public StaticUserDirectoryExpandedSections getStaticUserDirectory() {
            return this.staticUserDirectory;
        }

        public Builder setStaticUserDirectory(StaticUserDirectoryExpandedSections staticUserDirectory) {
            PbArguments.checkNotNull(staticUserDirectory, "staticUserDirectory");
            this.staticUserDirectory = staticUserDirectory;
            return this;
        }

        public TelephonyForwardingExpandedSections getTelephonyForwarding() {
            return this.telephonyForwarding;
        }

        public Builder setTelephonyForwarding(TelephonyForwardingExpandedSections telephonyForwarding) {
            PbArguments.checkNotNull(telephonyForwarding, "telephonyForwarding");
            this.telephonyForwarding = telephonyForwarding;
            return this;
        }

        public TelephonyMediaSourceExpandedSections getTelephonyMediaSource() {
            return this.telephonyMediaSource;
        }

        public Builder setTelephonyMediaSource(TelephonyMediaSourceExpandedSections telephonyMediaSource) {
            PbArguments.checkNotNull(telephonyMediaSource, "telephonyMediaSource");
            this.telephonyMediaSource = telephonyMediaSource;
            return this;
        }

        public TelephonyViaWebrtcExpandedSections getTelephonyViaWebrtc() {
            return this.telephonyViaWebrtc;
        }

        public Builder setTelephonyViaWebrtc(TelephonyViaWebrtcExpandedSections telephonyViaWebrtc) {
            PbArguments.checkNotNull(telephonyViaWebrtc, "telephonyViaWebrtc");
            this.telephonyViaWebrtc = telephonyViaWebrtc;
            return this;
        }

        public TimeRangeExpandedSections getTimeRange() {
            return this.timeRange;
        }

        public Builder setTimeRange(TimeRangeExpandedSections timeRange) {
            PbArguments.checkNotNull(timeRange, "timeRange");
            this.timeRange = timeRange;
            return this;
        }

        public WebrtcServerExpandedSections getWebrtcServer() {
            return this.webrtcServer;
        }

        public Builder setWebrtcServer(WebrtcServerExpandedSections webrtcServer) {
            PbArguments.checkNotNull(webrtcServer, "webrtcServer");
            this.webrtcServer = webrtcServer;
            return this;
        }

        public WebsocketExpandedSections getWebsocket() {
            return this.websocket;
        }

        public Builder setWebsocket(WebsocketExpandedSections websocket) {
            PbArguments.checkNotNull(websocket, "websocket");
            this.websocket = websocket;
            return this;
        }

        public XcapiControllerExpandedSections getXcapiController() {
            return this.xcapiController;
        }

        public Builder setXcapiController(XcapiControllerExpandedSections xcapiController) {
            PbArguments.checkNotNull(xcapiController, "xcapiController");
            this.xcapiController = xcapiController;
            return this;
        }

        public XcapiControllerDomainExpandedSections getXcapiControllerDomain() {
            return this.xcapiControllerDomain;
        }

        public Builder setXcapiControllerDomain(XcapiControllerDomainExpandedSections xcapiControllerDomain) {
            PbArguments.checkNotNull(xcapiControllerDomain, "xcapiControllerDomain");
            this.xcapiControllerDomain = xcapiControllerDomain;
            return this;
        }

        public XcapiControllerNodeExpandedSections getXcapiControllerNode() {
            return this.xcapiControllerNode;
        }

        public Builder setXcapiControllerNode(XcapiControllerNodeExpandedSections xcapiControllerNode) {
            PbArguments.checkNotNull(xcapiControllerNode, "xcapiControllerNode");
            this.xcapiControllerNode = xcapiControllerNode;
            // The last setter in the list. Returning this lets a chain end directly in build() or
            // store().
            return this;
        }

        /**
         * Each call creates a new immutable snapshot. Later changes to the builder do not affect
         * instances already built.
         */
        public ExpandedSections build() {
            // Each new instance starts with a hash cache of 0 and computes its own hash on first
            // use. Successive snapshots share nothing but the section references.
            return new ExpandedSections(this);
        }

        /**
         * Builds a snapshot first, so the output is exactly what build().store() would produce,
         * including dropping the sections when the flag is false.
         */
        public PbStore store() {
            // Builds a throwaway instance on each call. A caller that needs both the instance and
            // its store can build once and call store() on that instance.
            return build().store();
        }

        /**
         * Builds a new instance on every call, so the cost is that of a full build plus a hash. A
         * builder used as a map key must not be changed while it is in the map, because its hash
         * follows its current state.
         */
        @Override
        public int hashCode() {
            // Consistent with equals() below, which also compares built instances, so equal
            // builders hash alike.
            return build().hashCode();
        }

        /**
         * Builders are equal when they would build equal instances, no matter how they were
         * filled.
         */
        @Override
        public boolean equals(Object obj) {
            // The identity shortcut avoids two builds when a builder is compared with itself.
            if (this == obj) {
                return true;
            }
            // instanceof rejects null and any ExpandedSections instance, so a builder never equals
            // the object it would build.
            if (obj instanceof Builder == false) {
                return false;
            }
            Builder other = (Builder) obj;
            // Both sides are built on each call, so every comparison costs two full snapshots.
            // Example: a fresh builder and copyOf(getDefaultInstance()) compare equal, because
            // both build from the same default values.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Prints the built instance. A builder with the flag false therefore shows only the
            // flag, even if its sections were changed.
            return build().toString();
        }
    }

    /**
     * Key for the single scalar value stored next to the section stores.
     */
    private static enum Values implements PbStoreField {
        /**
         * The only scalar key. It sits in the same PbStore as the section keys written through
         * Stores, so its string must differ from all of them, which it does.
         */
        SAVE_EXPANDED_SECTIONS("saveExpandedSections");

        /**
         * Created once per constant when the enum initializes, then reused by every store() and
         * restore() call.
         */
        private final PbStoreAddress address;

        /**
         * The string is the persisted key. Renaming it would make existing stored data restore as
         * the default false.
         */
        private Values(String address) {
            // The literal passed in is non-null, so this check passes for the one constant
            // declared here.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Returns the same PbStoreAddress object each time. No new address is created per
            // lookup.
            return this.address;
        }

    }

    /**
     * Persisted keys for each section store. The enum constant names are used only in code. The
     * strings are what is written, so changing a string would make old stored data fall back to
     * defaults for that section. Every key must be distinct, or one section would overwrite
     * another in store().
     */
    private static enum Stores implements PbStoreField {
        /**
         * Each string equals the name of the Java field it stores, but only by convention:
         * renaming a field does not change its key. This file reads only getAddress(), never a
         * constant's name or ordinal, so reordering constants here does not affect stored data.
         */
        AGGREGATE_DIRECTORY("aggregateDirectory"),
        AUDIO_MEDIA_SOURCE("audioMediaSource"),
        AUTHENTICATION_PROFILE("authenticationProfile"),
        /**
         * The constant's name and its persisted string differ. Only the string reaches stored
         * data.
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
         * The constant's name and its persisted string differ. Only the string reaches stored
         * data.
         */
        WEBRTC("webrtcServer"),
        WEBSOCKET("websocket"),
        XCAPI_CONTROLLER("xcapiController"),
        XCAPI_CONTROLLER_DOMAIN("xcapiControllerDomain"),
        XCAPI_CONTROLLER_NODE("xcapiControllerNode");

        /**
         * As in Values, the address is built once per constant when the enum initializes, which
         * happens on the first use of Stores.
         */
        private final PbStoreAddress address;

        /**
         * The same constructor pattern as Values. Every constant above passes a non-null literal,
         * so the check passes for each of them.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Returns the cached address. store() and Builder.restore() call this once per section
            // on each call.
            return this.address;
        }

    }

    /**
     * Lazy hash cache used by hashCode() and equals(). 0 means not computed. It is the only
     * non-final field, and it is not part of equality.
     */
    private int hash;
}
