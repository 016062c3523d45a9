/*
 * A stateless singleton that serves as the root of paths into the auxiliary objects of a
 * configuration. Its element is the object table that getElement takes from whatever configuration
 * is passed in. parse recognises the root's qualifier and hands back the one shared instance. The
 * accessor methods build typed child paths that are anchored to this root, one per kind of
 * auxiliary object. A caller gets the root from getInstance or parse, chooses a child path, and
 * then resolves it against a configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;

import java.util.Iterator;

/**
 * Root of every path into the auxiliary objects of a configuration; its element is the object
 * table, so each child path below resolves against that table.
 */
public final class AuxiliaryObjectsRootPathImpl extends RootPathImpl<ConfigStatusObjectTable>
		implements AuxiliaryObjectsRootPath {

	/**
	 * Matched case-insensitively by parse, so "AuxiliaryObjects" or "AUXILIARYOBJECTS" select this
	 * root too.
	 */
	public static final String QUALIFIER = "auxiliaryObjects";

	/**
	 * Single shared instance; the private constructor keeps it the only one, so callers may
	 * compare roots by identity.
	 */
	private static final AuxiliaryObjectsRootPathImpl INSTANCE = new AuxiliaryObjectsRootPathImpl();

	/**
	 * The return type is the interface, so callers see only the path contract and never the
	 * implementation's own members. INSTANCE is created when the class initialises, so every call
	 * returns that same object.
	 */
	public static AuxiliaryObjectsRootPath getInstance() {

		return INSTANCE;
	}

	/**
	 * The constructor is private and empty because the class keeps no per-instance state. The
	 * configuration is an argument to getElement instead of a field, so the single instance can
	 * serve any number of configurations.
	 */
	private AuxiliaryObjectsRootPathImpl() {

	}

	/**
	 * Nothing is cached here. Each call reads the table from the configuration it is given, so one
	 * root resolves against two configurations to two different tables.
	 */
	@Override
	public ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {

		// Fails fast on a null configuration instead of a null dereference inside getObjects.
		PbArguments.checkNotNull(configuration, "configuration");

		// The table comes back directly rather than as a PbOptional, so this root has no empty
		// case of its own. Any absence shows up in the child lookups below it.
		return configuration.getObjects();
	}

	/**
	 * The string returned here is the same constant that parse accepts. Feeding a root's
	 * qualification back into parse therefore gives back this root.
	 */
	@Override
	public String getQualification() {

		return QUALIFIER;
	}

	/**
	 * For example, "auxiliaryObjects" and "AUXILIARYOBJECTS" both match, while "objects" or
	 * "auxiliaryObject" give an empty result.
	 */
	@Override
	public PbOptional<? extends AuxiliaryObjectsRootPath> parse(String pathElement,
															  Iterator<String> remainingPaths) {

		// Consumes only this one element and never reads remainingPaths, so any further elements
		// are left to the caller. A null pathElement throws here.
		if (pathElement.equalsIgnoreCase(QUALIFIER)) {

			// The result is the singleton itself, so a parsed root is identical to getInstance()
			// and can be compared with ==.
			return PbOptional.of(this);
		}

		// Empty means "not this root", letting the caller try other roots with the same element.
		return PbOptional.empty();
	}

	/**
	 * Each child accessor returns a fresh path object bound to this root; nothing is cached, so
	 * callers must not rely on identity between two calls.
	 */
	@Override
	public StandardTransportConnectionsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> standardTransportConnectionsPath() {

		// Both type arguments are ConfigStatusObjectTable, which is this root's element type,
		// because the parent of every child built here is this root itself.
		return new StandardTransportConnectionsPathImpl<>(this);
	}

	/**
	 * Some accessors, this one included, are not marked final while others are. Since the class
	 * itself is final, no subclass can override any of them either way.
	 */
	@Override
	public CapiClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> capiClientsPath() {

		return new CapiClientsPathImpl<>(this);
	}

	@Override
	public XcapiControllersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> xcapiControllersPath() {

		return new XcapiControllersPathImpl<>(this);
	}

	/**
	 * The final modifier on this and later accessors changes nothing at run time. It only repeats
	 * what the final class already guarantees.
	 */
	@Override
	public final RateLimiterChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> rateLimitersPath() {

		return new RateLimiterPathImpl<>(this);
	}

	@Override
	public final ConfigStatusStubsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> configStatusStubsPath() {

		return new ConfigStatusStubsPathImpl<>(this);
	}

	/**
	 * Unlike the other children, this path also needs the sort, because it addresses objects only
	 * by sort rather than by a fixed kind.
	 */
	@Override
	public final ConfigStatusUnknownObjectsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> configStatusUnknownObjectsChildPath(
			PbSort sort) {

		// The sort is passed on as given, with no check in this method, and it is stored with the
		// path. Two calls with different sorts therefore give paths that address different
		// objects.
		return new ConfigStatusUnknownObjectsPathImpl<>(this, sort);
	}

	@Override
	public final DigitalIdentityAndTrustsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> digitalIdentityAndTrustsPath() {

		return new DigitalIdentityAndTrustsPathImpl<>(this);
	}

	/**
	 * The doubled "ss" in the method, interface and implementation names is used as it stands, and
	 * all three spellings must stay in step when any of them is renamed.
	 */
	@Override
	public final MediaTranscodingOptionssChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaTranscodingOptionssPath() {

		return new MediaTranscodingOptionssPathImpl<>(this);
	}

	@Override
	public final HotStandbysChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> hotStandbysPath() {

		return new HotStandbysPathImpl<>(this);
	}

	@Override
	public final HttpClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> httpClientsPath() {

		return new HttpClientsPathImpl<>(this);
	}

	@Override
	public final HttpServersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> httpServersPath() {

		return new HttpServersPathImpl<>(this);
	}

	@Override
	public final NetworkPeerWhitelistsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkPeerWhitelistsPath() {

		return new NetworkPeerWhitelistsPathImpl<>(this);
	}

	@Override
	public final NetworkMappingsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkMappingsPath() {

		return new NetworkMappingsPathImpl<>(this);
	}

	@Override
	public final NetworkStaticMappingsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkStaticMappingsPath() {

		return new NetworkStaticMappingsPathImpl<>(this);
	}

	@Override
	public final NetworkControllersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkControllersPath() {

		return new NetworkControllersPathImpl<>(this);
	}

	@Override
	public final InterprocessCommunicationClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> interprocessCommunicationClientsPath() {

		return new InterprocessCommunicationClientsPathImpl<>(this);
	}

	@Override
	public final InterprocessCommunicationServersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> interprocessCommunicationServersPath() {

		return new InterprocessCommunicationServersPathImpl<>(this);
	}

	@Override
	public LdapClientConnectionsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> ldapClientConnectionsPath() {

		// This is another of the accessors without the final modifier. Its behaviour matches the
		// final ones.
		return new LdapClientConnectionsPathImpl<>(this);
	}

	@Override
	public final MediaNegotiationForwarderDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaNegotiationForwarderDomainsPath() {

		return new MediaNegotiationForwarderDomainsPathImpl<>(this);
	}

	@Override
	public final MediaNegotiationMsTeamsExtsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaNegotiationMsTeamsExtsPath() {

		return new MediaNegotiationMsTeamsExtsPathImpl<>(this);
	}

	@Override
	public final MediaNegotiationViaSdpStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaNegotiationViaSdpStacksPath() {

		return new MediaNegotiationViaSdpStacksPathImpl<>(this);
	}

	@Override
	public final MediaRecordersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaRecordersPath() {

		return new MediaRecordersPathImpl<>(this);
	}

	@Override
	public final MediaFileRecordersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaFileRecordersPath() {

		return new MediaFileRecordersPathImpl<>(this);
	}

	@Override
	public final MediaRecordingMultiplexersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaRecordingMultiplexersPath() {

		return new MediaRecordingMultiplexersPathImpl<>(this);
	}

	@Override
	public final MediaTelephonyRecordersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaTelephonyRecordersPath() {

		return new MediaTelephonyRecordersPathImpl<>(this);
	}

	@Override
	public final MediaSourcesAudioProvidersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaSourcesAudioProvidersPath() {

		return new MediaSourcesAudioProvidersPathImpl<>(this);
	}

	@Override
	public final MediaSourcesFileBasedProvidersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> mediaSourcesFileBasedProvidersPath() {

		return new MediaSourcesFileBasedProvidersPathImpl<>(this);
	}

	@Override
	public final MsGraphClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> msGraphClientsPath() {

		return new MsGraphClientsPathImpl<>(this);
	}

	@Override
	public final MsTeamsConnectivitysChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> msTeamsConnectivitysPath() {

		// "Connectivitys" is spelled the same way in the interface and the implementation, and the
		// spelling is kept as is.
		return new MsTeamsConnectivitysPathImpl<>(this);
	}

	@Override
	public final MsTeamsTenantsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> msTeamsTenantsPath() {

		return new MsTeamsTenantsPathImpl<>(this);
	}

	@Override
	public final NetworkSecurityProfilesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> networkSecurityProfilesPath() {

		return new NetworkSecurityProfilesPathImpl<>(this);
	}

	@Override
	public final OauthClientsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> oauthClientsPath() {

		return new OauthClientsPathImpl<>(this);
	}

	@Override
	public final ProvisioningServersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> provisioningServersPath() {

		return new ProvisioningServersPathImpl<>(this);
	}

	@Override
	public final QosProfilesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> qosProfilesPath() {

		return new QosProfilesPathImpl<>(this);
	}

	@Override
	public RouteSupervisionCollectionChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> routeSupervisionCollectionPath() {

		// The interface name is singular "RouteSupervision" while the implementation is
		// "RouteSupervisions"; both are used as they stand.
		return new RouteSupervisionsCollectionPathImpl<>(this);
	}

	@Override
	public final SipLoadBalancingStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipLoadBalancingStacksPath() {

		return new SipLoadBalancingStacksPathImpl<>(this);
	}

	@Override
	public final SipRoutesPlainRoutesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipRoutesPlainRoutesPath() {

		return new SipRoutesPlainRoutesPathImpl<>(this);
	}

	@Override
	public final SipStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipStacksPath() {

		return new SipStacksPathImpl<>(this);
	}

	@Override
	public final SiprecMediaRecordersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> siprecMediaRecordersPath() {

		return new SiprecMediaRecordersPathImpl<>(this);
	}

	/**
	 * The method and implementation say "RegistrarStacks" while the returned interface says
	 * "Registrars". The caller only ever sees the interface type.
	 */
	@Override
	public final SipRegistrarsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipRegistrarStacksPath() {

		return new SipRegistrarStacksPathImpl<>(this);
	}

	@Override
	public final SipUserAgentRegistrationsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipUserAgentRegistrationsPath() {

		return new SipUserAgentRegistrationsPathImpl<>(this);
	}

	@Override
	public final SipUserAgentStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipUserAgentStacksPath() {

		return new SipUserAgentStacksPathImpl<>(this);
	}

	@Override
	public final SrvLoadBalancersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> srvLoadBalancersPath() {

		return new SrvLoadBalancersPathImpl<>(this);
	}

	@Override
	public final TelephonyBasedMediaSourcesProvidersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyBasedMediaSourcesProvidersPath() {

		return new TelephonyBasedMediaSourcesProvidersPathImpl<>(this);
	}

	@Override
	public final TelephonyElinDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyElinDomainsPath() {

		return new TelephonyElinDomainsPathImpl<>(this);
	}

	@Override
	public final TelephonyForwardingStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyForwardingStacksPath() {

		return new TelephonyForwardingStacksPathImpl<>(this);
	}

	@Override
	public final TelephonyRewriteDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyRewriteDomainsPath() {

		return new TelephonyRewriteDomainsPathImpl<>(this);
	}

	@Override
	public CapiClientNodesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> capiClientNodesPath() {

		// The node paths for CAPI clients and XCAPI controllers are separate from the
		// capiClientsPath and xcapiControllersPath accessors above. Each one builds its own
		// implementation class.
		return new CapiClientNodesPathImpl<>(this);
	}

	@Override
	public XcapiControllerNodesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> xcapiControllerNodesPath() {

		return new XcapiControllerNodesPathImpl<>(this);
	}

	@Override
	public final TelephonyViaSipStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyViaSipStacksPath() {

		return new TelephonyViaSipStacksPathImpl<>(this);
	}

	@Override
	public TelephonyViaUcmaStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyViaUcmaStacksPath() {

		return new TelephonyViaUcmaStacksPathImpl<>(this);
	}

	@Override
	public TelephonyViaWebrtcStackChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyViaWebrtcStacksPath() {

		// Interface and implementation differ in plural, "Stack" against "Stacks"; keep both names
		// when renaming either.
		return new TelephonyViaWebrtcStacksPathImpl<>(this);
	}

	@Override
	public WebrtcServerBackendCollectionChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> webrtcServerBackendCollectionPath() {

		// As with the route supervision path, the interface says "Backend" in the singular while
		// the implementation says "Backends".
		return new WebrtcServerBackendsCollectionPathImpl<>(this);
	}

	@Override
	public WebrtcServerStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> webrtcServerStacksPath() {

		return new WebrtcServerStacksPathImpl<>(this);
	}

	@Override
	public WebsocketStackChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> websocketStacksPath() {

		// The interface name is singular "Stack" while the method and implementation say "Stacks".
		// Both names are kept as they are.
		return new WebsocketStacksPathImpl<>(this);
	}

	@Override
	public WebsocketControllerChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> websocketControllersPath() {

		// The same singular-plural mismatch holds here, between the "Controller" interface and the
		// "Controllers" implementation.
		return new WebsocketControllersPathImpl<>(this);
	}

	@Override
	public ShakensChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> shakensPath() {

		// Each of these last accessors follows the same pattern as all the others. A new child
		// path is built with this root as its parent, and nothing is shared between calls.
		return new ShakensPathImpl<>(this);
	}

	@Override
	public StirDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> stirDomainsPath() {

		return new StirDomainsPathImpl<>(this);
	}

	@Override
	public StirsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> stirsPath() {

		// Because every accessor carries @Override, a new kind of auxiliary object needs its
		// method declared in a supertype as well as implemented here.
		return new StirsPathImpl<>(this);
	}
}
