/*
 * Declares typed navigation paths from a root that resolves to a ConfigStatusObjectTable into the
 * object groups kept in that table, and supplies one small final path class per group. Each nested
 * class is built on a parent path whose element is that same table. It resolves its own element by
 * asking the parent for it with the same configuration, and it reports a fixed qualifier string. A
 * parent must therefore be given at construction and must resolve against a configuration before
 * any child built on it can. Two classes also report a collection sort, and the unknown-objects
 * class adds the sort it was built with to its qualifier.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbSort;

/**
 * Root path over the object table, with one accessor per object group. Every accessor's child path
 * type takes the table as both its first and its second type argument. The child is reached from a
 * table root and stays on the table rather than descending into a narrower element type. Every
 * accessor takes no arguments except the unknown-objects one, which takes a sort.
 */
public interface AuxiliaryObjectsRootPath extends RootPath<ConfigStatusObjectTable> {
	
	/**
	 * Accessor for the standard transport connections group; the nested class of the same stem
	 * below reports the qualifier "standardTransportConnections".
	 */
	public StandardTransportConnectionsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> standardTransportConnectionsPath();
	
	public CapiClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> capiClientsPath();
	
	public XcapiControllersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> xcapiControllersPath();
	
	/**
	 * The accessor name is plural, while the nested RateLimiterPathImpl below reports the singular
	 * qualifier "rateLimiter"; searches by string should use the singular form.
	 */
	public RateLimiterChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> rateLimitersPath();
	
	public ConfigStatusStubsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> configStatusStubsPath();
	
	/**
	 * The only accessor with a parameter. The nested ConfigStatusUnknownObjectsPathImpl is built
	 * with a sort and writes it into its qualifier, so paths built with different sorts qualify
	 * differently, while paths built with equal sorts print the same text.
	 */
	public ConfigStatusUnknownObjectsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> configStatusUnknownObjectsChildPath(PbSort sort);
	
	public DigitalIdentityAndTrustsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> digitalIdentityAndTrustsPath();
	
	public MediaTranscodingOptionssChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaTranscodingOptionssPath();
	
	public HotStandbysChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> hotStandbysPath();
	
	public HttpClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> httpClientsPath();
	
	public HttpServersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> httpServersPath();
	
	public NetworkPeerWhitelistsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkPeerWhitelistsPath();
	
	public NetworkMappingsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkMappingsPath();
	
	public NetworkStaticMappingsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkStaticMappingsPath();
	
	public NetworkControllersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkControllersPath();
	
	public InterprocessCommunicationClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> interprocessCommunicationClientsPath();
	
	public InterprocessCommunicationServersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> interprocessCommunicationServersPath();
	
	public LdapClientConnectionsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> ldapClientConnectionsPath();
	
	public MediaNegotiationForwarderDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaNegotiationForwarderDomainsPath();
	
	public MediaNegotiationMsTeamsExtsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaNegotiationMsTeamsExtsPath();
	
	public MediaNegotiationViaSdpStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaNegotiationViaSdpStacksPath();
	
	public MediaRecordersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaRecordersPath();
	
	public MediaFileRecordersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaFileRecordersPath();
	
	public MediaRecordingMultiplexersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaRecordingMultiplexersPath();
	
	public MediaTelephonyRecordersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaTelephonyRecordersPath();
	
	public MediaSourcesAudioProvidersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaSourcesAudioProvidersPath();
	
	public MediaSourcesFileBasedProvidersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaSourcesFileBasedProvidersPath();
	
	public MsGraphClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> msGraphClientsPath();
	
	public MsTeamsConnectivitysChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> msTeamsConnectivitysPath();
	
	public MsTeamsTenantsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> msTeamsTenantsPath();
	
	public NetworkSecurityProfilesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkSecurityProfilesPath();
	
	public OauthClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> oauthClientsPath();
	
	public ProvisioningServersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> provisioningServersPath();
	
	public QosProfilesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> qosProfilesPath();
	
	/**
	 * The route supervision and WebRTC server backend collection paths are the two whose nested
	 * classes also report a collection sort, and their qualifiers drop the word Collection.
	 */
	public RouteSupervisionCollectionChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> routeSupervisionCollectionPath();
	
	public ShakensChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> shakensPath();
	
	public SipLoadBalancingStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipLoadBalancingStacksPath();
	
	public SiprecMediaRecordersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> siprecMediaRecordersPath();
	
	/**
	 * The method name says registrar stacks while the child path type says registrars; the nested
	 * SipRegistrarStacksPathImpl follows the method name with the qualifier "sipRegistrarStacks".
	 */
	public SipRegistrarsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipRegistrarStacksPath();
	
	public SipRoutesPlainRoutesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipRoutesPlainRoutesPath();
	
	public SipStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipStacksPath();
	
	public SipUserAgentRegistrationsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipUserAgentRegistrationsPath();
	
	public SipUserAgentStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipUserAgentStacksPath();
	
	public SrvLoadBalancersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> srvLoadBalancersPath();
	
	public StirDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> stirDomainsPath();
	
	public StirsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> stirsPath();
	
	public TelephonyBasedMediaSourcesProvidersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyBasedMediaSourcesProvidersPath();
	
	public TelephonyElinDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyElinDomainsPath();
	
	public TelephonyForwardingStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyForwardingStacksPath();
	
	public TelephonyRewriteDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyRewriteDomainsPath();
	
	public CapiClientNodesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> capiClientNodesPath();
	
	public XcapiControllerNodesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> xcapiControllerNodesPath();
	
	public TelephonyViaSipStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyViaSipStacksPath();
	
	public TelephonyViaUcmaStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyViaUcmaStacksPath();
	
	/**
	 * Here and in the two websocket accessors below, the child path type name is singular while
	 * the method name and the nested class qualifier are plural.
	 */
	public TelephonyViaWebrtcStackChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyViaWebrtcStacksPath();
	
	public WebrtcServerBackendCollectionChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> webrtcServerBackendCollectionPath();
	
	public WebrtcServerStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> webrtcServerStacksPath();
	
	public WebsocketControllerChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> websocketControllersPath();
	
	public WebsocketStackChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> websocketStacksPath();
	
	/**
	 * Child path for standard transport connections. It is generic in the root element type RE, so
	 * it can sit under any parent path whose element is the object table.
	 */
	static final class StandardTransportConnectionsPathImpl<RE> extends StandardTransportConnectionsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		/**
		 * Returned unchanged by getQualification; being public and static, other code can compare
		 * against it without an instance.
		 */
		public static final String QUALIFIER = "standardTransportConnections";
		
		/**
		 * Package-private, so only classes in this package can create it; the parent is passed
		 * straight to the superclass constructor and nothing else is stored here.
		 */
		StandardTransportConnectionsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for CAPI clients with qualifier "capiClients"; it resolves to the parent's table
	 * unchanged.
	 */
	static final class CapiClientsPathImpl<RE> extends CapiClientsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "capiClients";
		
		CapiClientsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for XCAPI controllers with qualifier "xcapiControllers"; it resolves to the
	 * parent's table unchanged. The separate XcapiControllerNodesPathImpl below uses a different
	 * qualifier.
	 */
	static final class XcapiControllersPathImpl<RE> extends XcapiControllersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "xcapiControllers";
		
		XcapiControllersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path whose qualifier is the singular "rateLimiter", not the plural accessor name; it
	 * resolves to the parent's table.
	 */
	static final class RateLimiterPathImpl<RE> extends RateLimiterChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "rateLimiter";
		
		RateLimiterPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for config status stubs with qualifier "configStatusStubs", resolving to the
	 * parent's table.
	 */
	static final class ConfigStatusStubsPathImpl<RE> extends ConfigStatusStubsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "configStatusStubs";
		
		ConfigStatusStubsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * The only nested class whose qualifier varies per instance: it is built with a sort as well
	 * as a parent, and the superclass receives both.
	 */
	static final class ConfigStatusUnknownObjectsPathImpl<RE> extends ConfigStatusUnknownObjectsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "configStatusUnknownObjects";
		
		/**
		 * The sort is not checked here; a null sort reaches the superclass unchanged.
		 */
		ConfigStatusUnknownObjectsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final PbSort sort) {
			super(parentPath, sort);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER + "(" + sort + ")";
		}
		
	}
	
	/**
	 * Child path for digital identity and trust objects with qualifier "digitalIdentityAndTrusts",
	 * resolving to the parent's table.
	 */
	static final class DigitalIdentityAndTrustsPathImpl<RE> extends DigitalIdentityAndTrustsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "digitalIdentityAndTrusts";
		
		DigitalIdentityAndTrustsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path whose qualifier "mediaTranscodingOptionss" keeps the double s of the class name;
	 * exact string matches must use it as written.
	 */
	static final class MediaTranscodingOptionssPathImpl<RE> extends MediaTranscodingOptionssChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaTranscodingOptionss";
		
		MediaTranscodingOptionssPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for hot standby objects with qualifier "hotStandbys", resolving to the parent's
	 * table.
	 */
	static final class HotStandbysPathImpl<RE> extends HotStandbysChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "hotStandbys";
		
		HotStandbysPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for HTTP clients with qualifier "httpClients"; paired in naming with the HTTP
	 * servers class that follows.
	 */
	static final class HttpClientsPathImpl<RE> extends HttpClientsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "httpClients";
		
		HttpClientsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for HTTP servers with qualifier "httpServers", resolving to the parent's table.
	 */
	static final class HttpServersPathImpl<RE> extends HttpServersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "httpServers";
		
		HttpServersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for network peer whitelists with qualifier "networkPeerWhitelists", resolving to
	 * the parent's table.
	 */
	static final class NetworkPeerWhitelistsPathImpl<RE> extends NetworkPeerWhitelistsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "networkPeerWhitelists";
		
		NetworkPeerWhitelistsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path with qualifier "networkMappings". It is distinct from the static mappings class
	 * below, whose qualifier adds the word Static.
	 */
	static final class NetworkMappingsPathImpl<RE> extends NetworkMappingsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "networkMappings";
		
		NetworkMappingsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for network static mappings with qualifier "networkStaticMappings", resolving to
	 * the parent's table.
	 */
	static final class NetworkStaticMappingsPathImpl<RE> extends NetworkStaticMappingsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "networkStaticMappings";
		
		NetworkStaticMappingsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for network controllers with qualifier "networkControllers", resolving to the
	 * parent's table.
	 */
	static final class NetworkControllersPathImpl<RE> extends NetworkControllersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "networkControllers";
		
		NetworkControllersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for interprocess communication clients with qualifier
	 * "interprocessCommunicationClients"; the servers counterpart follows.
	 */
	static final class InterprocessCommunicationClientsPathImpl<RE> extends InterprocessCommunicationClientsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "interprocessCommunicationClients";
		
		InterprocessCommunicationClientsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for interprocess communication servers with qualifier
	 * "interprocessCommunicationServers", resolving to the parent's table.
	 */
	static final class InterprocessCommunicationServersPathImpl<RE> extends InterprocessCommunicationServersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "interprocessCommunicationServers";
		
		InterprocessCommunicationServersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for LDAP client connections with qualifier "ldapClientConnections", resolving to
	 * the parent's table.
	 */
	static final class LdapClientConnectionsPathImpl<RE> extends LdapClientConnectionsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "ldapClientConnections";
		
		LdapClientConnectionsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * First of three media negotiation child paths; its qualifier is
	 * "mediaNegotiationForwarderDomains".
	 */
	static final class MediaNegotiationForwarderDomainsPathImpl<RE> extends MediaNegotiationForwarderDomainsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaNegotiationForwarderDomains";
		
		MediaNegotiationForwarderDomainsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Media negotiation child path with qualifier "mediaNegotiationMsTeamsExts", resolving to the
	 * parent's table.
	 */
	static final class MediaNegotiationMsTeamsExtsPathImpl<RE> extends MediaNegotiationMsTeamsExtsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaNegotiationMsTeamsExts";
		
		MediaNegotiationMsTeamsExtsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Media negotiation child path with qualifier "mediaNegotiationViaSdpStacks", resolving to the
	 * parent's table.
	 */
	static final class MediaNegotiationViaSdpStacksPathImpl<RE> extends MediaNegotiationViaSdpStacksChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaNegotiationViaSdpStacks";
		
		MediaNegotiationViaSdpStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path with the general qualifier "mediaRecorders"; the file, multiplexer, telephony and
	 * SIPREC recorder paths each use their own separate qualifier.
	 */
	static final class MediaRecordersPathImpl<RE> extends MediaRecordersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaRecorders";
		
		MediaRecordersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for media file recorders with qualifier "mediaFileRecorders", resolving to the
	 * parent's table.
	 */
	static final class MediaFileRecordersPathImpl<RE> extends MediaFileRecordersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaFileRecorders";
		
		MediaFileRecordersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for media recording multiplexers with qualifier "mediaRecordingMultiplexers",
	 * resolving to the parent's table.
	 */
	static final class MediaRecordingMultiplexersPathImpl<RE> extends MediaRecordingMultiplexersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaRecordingMultiplexers";
		
		MediaRecordingMultiplexersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for media telephony recorders with qualifier "mediaTelephonyRecorders", resolving
	 * to the parent's table.
	 */
	static final class MediaTelephonyRecordersPathImpl<RE> extends MediaTelephonyRecordersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaTelephonyRecorders";
		
		MediaTelephonyRecordersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for audio media source providers with qualifier "mediaSourcesAudioProviders",
	 * resolving to the parent's table.
	 */
	static final class MediaSourcesAudioProvidersPathImpl<RE> extends MediaSourcesAudioProvidersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaSourcesAudioProviders";
		
		MediaSourcesAudioProvidersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for file-based media source providers with qualifier
	 * "mediaSourcesFileBasedProviders", resolving to the parent's table.
	 */
	static final class MediaSourcesFileBasedProvidersPathImpl<RE> extends MediaSourcesFileBasedProvidersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "mediaSourcesFileBasedProviders";
		
		MediaSourcesFileBasedProvidersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for Microsoft Graph clients with qualifier "msGraphClients", resolving to the
	 * parent's table.
	 */
	static final class MsGraphClientsPathImpl<RE> extends MsGraphClientsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "msGraphClients";
		
		MsGraphClientsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path whose qualifier "msTeamsConnectivitys" keeps the class name's spelling exactly.
	 */
	static final class MsTeamsConnectivitysPathImpl<RE> extends MsTeamsConnectivitysChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "msTeamsConnectivitys";
		
		MsTeamsConnectivitysPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for Microsoft Teams tenants with qualifier "msTeamsTenants", resolving to the
	 * parent's table.
	 */
	static final class MsTeamsTenantsPathImpl<RE> extends MsTeamsTenantsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "msTeamsTenants";
		
		MsTeamsTenantsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for network security profiles with qualifier "networkSecurityProfiles", resolving
	 * to the parent's table.
	 */
	static final class NetworkSecurityProfilesPathImpl<RE> extends NetworkSecurityProfilesChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "networkSecurityProfiles";
		
		NetworkSecurityProfilesPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for OAuth clients with qualifier "oauthClients", resolving to the parent's table.
	 */
	static final class OauthClientsPathImpl<RE> extends OauthClientsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "oauthClients";
		
		OauthClientsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for provisioning servers with qualifier "provisioningServers", resolving to the
	 * parent's table.
	 */
	static final class ProvisioningServersPathImpl<RE> extends ProvisioningServersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "provisioningServers";
		
		ProvisioningServersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for QoS profiles with qualifier "qosProfiles", resolving to the parent's table.
	 */
	static final class QosProfilesPathImpl<RE> extends QosProfilesChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "qosProfiles";
		
		QosProfilesPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Collection child path whose class name says RouteSupervisions while its superclass says
	 * RouteSupervision; it adds a collection sort on top of the usual two overrides.
	 */
	static final class RouteSupervisionsCollectionPathImpl<RE> extends RouteSupervisionCollectionChildPathImpl<RE, ConfigStatusObjectTable> {
		
		/**
		 * The qualifier omits the word Collection, so the text this path reports differs from both
		 * the class and the accessor name.
		 */
		public static final String QUALIFIER = "routeSupervisions";
		
		RouteSupervisionsCollectionPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
		@Override
		public PbSort getCollectionSort() {
			return RouteSupervisionCollection.SORT;
		}
		
	}
	
	/**
	 * Child path for SHAKEN objects with qualifier "shakens", resolving to the parent's table.
	 */
	static final class ShakensPathImpl<RE> extends ShakensChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "shakens";
		
		ShakensPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for SIP load balancing stacks with qualifier "sipLoadBalancingStacks", resolving
	 * to the parent's table.
	 */
	static final class SipLoadBalancingStacksPathImpl<RE> extends SipLoadBalancingStacksChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "sipLoadBalancingStacks";
		
		SipLoadBalancingStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for SIPREC media recorders with qualifier "siprecMediaRecorders", kept apart from
	 * the general media recorders path.
	 */
	static final class SiprecMediaRecordersPathImpl<RE> extends SiprecMediaRecordersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "siprecMediaRecorders";
		
		SiprecMediaRecordersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Extends SipRegistrarsChildPathImpl but reports the qualifier "sipRegistrarStacks", matching
	 * the accessor name rather than the superclass name.
	 */
	static final class SipRegistrarStacksPathImpl<RE> extends SipRegistrarsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "sipRegistrarStacks";
		
		SipRegistrarStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for plain SIP routes with qualifier "sipRoutesPlainRoutes", resolving to the
	 * parent's table.
	 */
	static final class SipRoutesPlainRoutesPathImpl<RE> extends SipRoutesPlainRoutesChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "sipRoutesPlainRoutes";
		
		SipRoutesPlainRoutesPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path with the general qualifier "sipStacks"; the load balancing, registrar and user
	 * agent stacks each use their own qualifier.
	 */
	static final class SipStacksPathImpl<RE> extends SipStacksChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "sipStacks";
		
		SipStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for SIP user agent registrations with qualifier "sipUserAgentRegistrations",
	 * resolving to the parent's table.
	 */
	static final class SipUserAgentRegistrationsPathImpl<RE> extends SipUserAgentRegistrationsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "sipUserAgentRegistrations";
		
		SipUserAgentRegistrationsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for SIP user agent stacks with qualifier "sipUserAgentStacks", resolving to the
	 * parent's table.
	 */
	static final class SipUserAgentStacksPathImpl<RE> extends SipUserAgentStacksChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "sipUserAgentStacks";
		
		SipUserAgentStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for SRV load balancers with qualifier "srvLoadBalancers", resolving to the
	 * parent's table.
	 */
	static final class SrvLoadBalancersPathImpl<RE> extends SrvLoadBalancersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "srvLoadBalancers";
		
		SrvLoadBalancersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path with qualifier "stirDomains", distinct from the shorter "stirs" of the next
	 * class.
	 */
	static final class StirDomainsPathImpl<RE> extends StirDomainsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "stirDomains";
		
		StirDomainsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for STIR objects with qualifier "stirs", resolving to the parent's table.
	 */
	static final class StirsPathImpl<RE> extends StirsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "stirs";
		
		StirsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for telephony-based media source providers with qualifier
	 * "telephonyBasedMediaSourcesProviders", resolving to the parent's table.
	 */
	static final class TelephonyBasedMediaSourcesProvidersPathImpl<RE> extends TelephonyBasedMediaSourcesProvidersChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "telephonyBasedMediaSourcesProviders";
		
		TelephonyBasedMediaSourcesProvidersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for telephony ELIN domains with qualifier "telephonyElinDomains", resolving to
	 * the parent's table.
	 */
	static final class TelephonyElinDomainsPathImpl<RE> extends TelephonyElinDomainsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "telephonyElinDomains";
		
		TelephonyElinDomainsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for telephony forwarding stacks with qualifier "telephonyForwardingStacks",
	 * resolving to the parent's table.
	 */
	static final class TelephonyForwardingStacksPathImpl<RE> extends TelephonyForwardingStacksChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "telephonyForwardingStacks";
		
		TelephonyForwardingStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for telephony rewrite domains with qualifier "telephonyRewriteDomains", resolving
	 * to the parent's table.
	 */
	static final class TelephonyRewriteDomainsPathImpl<RE> extends TelephonyRewriteDomainsChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "telephonyRewriteDomains";
		
		TelephonyRewriteDomainsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path with qualifier "capiClientNodes", separate from the "capiClients" path near the
	 * top of this interface.
	 */
	static final class CapiClientNodesPathImpl<RE> extends CapiClientNodesChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "capiClientNodes";
		
		CapiClientNodesPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path with qualifier "xcapiControllerNodes", separate from the "xcapiControllers" path
	 * near the top of this interface.
	 */
	static final class XcapiControllerNodesPathImpl<RE> extends XcapiControllerNodesChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "xcapiControllerNodes";
		
		XcapiControllerNodesPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for telephony via SIP stacks with qualifier "telephonyViaSipStacks", resolving to
	 * the parent's table.
	 */
	static final class TelephonyViaSipStacksPathImpl<RE> extends TelephonyViaSipStacksChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "telephonyViaSipStacks";
		
		TelephonyViaSipStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Child path for telephony via UCMA stacks with qualifier "telephonyViaUcmaStacks", resolving
	 * to the parent's table.
	 */
	static final class TelephonyViaUcmaStacksPathImpl<RE> extends TelephonyViaUcmaStacksChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "telephonyViaUcmaStacks";
		
		TelephonyViaUcmaStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * The class name and qualifier are plural, while the superclass
	 * TelephonyViaWebrtcStackChildPathImpl is singular; it resolves to the parent's table.
	 */
	static final class TelephonyViaWebrtcStacksPathImpl<RE> extends TelephonyViaWebrtcStackChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "telephonyViaWebrtcStacks";
		
		TelephonyViaWebrtcStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * The second collection child path. Like the route supervisions path, its qualifier drops the
	 * word Collection and it reports a fixed collection sort.
	 */
	static final class WebrtcServerBackendsCollectionPathImpl<RE> extends WebrtcServerBackendCollectionChildPathImpl<RE, ConfigStatusObjectTable> {
		
		/**
		 * Reported as is by getQualification; it matches neither the class name nor the accessor
		 * name exactly.
		 */
		public static final String QUALIFIER = "webrtcServerBackends";
		
		WebrtcServerBackendsCollectionPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			// Same delegation as elsewhere: the collection sort reported below does not affect
			// which table is returned.
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
		@Override
		public PbSort getCollectionSort() {
			return WebrtcServerBackendCollection.SORT;
		}
		
	}
	
	/**
	 * Child path for WebRTC server stacks with qualifier "webrtcServerStacks", resolving to the
	 * parent's table.
	 */
	static final class WebrtcServerStacksPathImpl<RE> extends WebrtcServerStacksChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "webrtcServerStacks";
		
		WebrtcServerStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * The class name and qualifier "websocketControllers" are plural, while the superclass
	 * WebsocketControllerChildPathImpl is singular.
	 */
	static final class WebsocketControllersPathImpl<RE> extends WebsocketControllerChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "websocketControllers";
		
		WebsocketControllersPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			// Returns the parent's table for this configuration; no filtering to websocket
			// controllers happens here.
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			return QUALIFIER;
		}
		
	}
	
	/**
	 * Last child path; its qualifier is "websocketStacks", and it extends the singular
	 * WebsocketStackChildPathImpl.
	 */
	static final class WebsocketStacksPathImpl<RE> extends WebsocketStackChildPathImpl<RE, ConfigStatusObjectTable> {
		
		public static final String QUALIFIER = "websocketStacks";
		
		WebsocketStacksPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath) {
			super(parentPath);
		}
		
		@Override
		public final ConfigStatusObjectTable getElement(final ConfigStatusConfiguration configuration) {
			// Returns whatever the parent resolves, including null, so a parent that cannot
			// resolve leaves this path unresolved too.
			return getParentPath().getElement(configuration);
		}
		
		@Override
		public final String getQualification() {
			// Always the constant "websocketStacks", whatever the configuration.
			return QUALIFIER;
		}
		
	}
	
}
