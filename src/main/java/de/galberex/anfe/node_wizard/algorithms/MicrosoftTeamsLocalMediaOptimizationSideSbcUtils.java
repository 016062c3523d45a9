/*
 * Builds the chain of configuration objects for the Microsoft Teams Local Media Optimization site
 * SBC preset of the node wizard. buildObjects runs the steps in dependency order: the network
 * controller, security profile, static mapping, network mapping and peer whitelist feed the SIP
 * transport, the transport and media negotiation feed the user agent, and the transport
 * connection, SIP node and telephony node come last. Which authentication and registrar objects
 * are built depends on the SIP interconnection type chosen in the wizard options. Every step gets
 * the same builder, comment override and metadata. All steps pass through to AnotherAnynodeUtils,
 * except media negotiation and the user agent, which first put in Teams-specific defaults.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;

/**
 * Microsoft Teams (Local Media Optimization) Site SBC
 */
public final class MicrosoftTeamsLocalMediaOptimizationSideSbcUtils {

	/**
	 * Long display name of the preset; PRODUCT_NAME_SHORT below is the abbreviated form of the
	 * same name.
	 */
	public final static String PRODUCT_NAME = "Microsoft Teams (Local Media Optimization) Site SBC";
	public final static String PRODUCT_NAME_SHORT = "Microsoft Teams Site SBC";
	/**
	 * Fixed identifier of this preset, parsed from a constant UUID string; buildObjects passes it
	 * into the wizard metadata together with COMPATIBILITY.
	 */
	public final static TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("351D8320-B807-4387-8E21-DD4FB427B4E3");
	/**
	 * Compatibility value of zero, handed with NAME to NodeWizardUtils.buildMetaData so every
	 * object built here carries the same pair.
	 */
	public final static PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Private so the class only serves its static methods and is never instantiated.
	 */
	private MicrosoftTeamsLocalMediaOptimizationSideSbcUtils() {
		super();
	}

	/**
	 * Returns the top-level telephony node plus the registrar, which is present only when the
	 * REGISTRAR interconnection type was selected; all other created objects are reached through
	 * the builder and the node.
	 */
	public static BuildObjectsResult buildObjects(
			final NodeWizardOptions options,
			final InNwInterfaceTable interfaceTable,
			final boolean voicemailSpecific,
			final ConfigStatusObjectTable.Builder builder) {
		// voicemailSpecific is a primitive and needs no check; the three reference arguments fail
		// here before any object is built.
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(interfaceTable, "interfaceTable");
		PbArguments.checkNotNull(builder, "builder");

		// Built once and passed unchanged to every step, so all objects of one run share the same
		// preset name and compatibility.
		final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(
				NAME,
				COMPATIBILITY);
		// Built before any step runs, so it reflects the builder's state at this moment; only the
		// peer whitelist step receives it.
		final ConfigStatusObjectTable objectTable = builder.build();
		// One empty comment override shared by every step, so no step gets a comment set from
		// here.
		final Overwrite<String> newInstanceComment = Overwrite.nothing();

		// Controller first because the static mapping, peer whitelist, SIP transport and media
		// negotiation all take it as input.
		final PbOptional<NetworkController> networkController = buildNetworkController(
				options,
				builder,
				newInstanceComment,
				NetworkControllerOptions.getDefaultInstance(),
				nodeWizardMetaData);
		final NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
				options,
				builder,
				newInstanceComment,
				NetworkSecurityProfileOptions.getDefaultInstance(),
				nodeWizardMetaData);
		// Uses the overload taking an explicit comment; the static mapping result is then the
		// input for the network mapping below.
		final PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(
				options,
				builder,
				networkController,
				newInstanceComment,
				NetworkStaticMappingOptions.getDefaultInstance(),
				nodeWizardMetaData);
		final PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(
				options,
				builder,
				networkStaticMapping,
				newInstanceComment,
				NetworkMappingOptions.getDefaultInstance(),
				nodeWizardMetaData);
		// Needs the interface table and the pre-built object table in addition to the controller.
		final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
				options,
				builder,
				networkController,
				interfaceTable,
				objectTable,
				newInstanceComment,
				NetworkPeerWhitelistOptions.getDefaultInstance(),
				nodeWizardMetaData);
		// Collects the security profile, network mapping and whitelist built above; the transport
		// it returns is reused by the user agent and, in the REGISTRAR case, the registrar.
		final SipStack sipTransport = buildSipTransport(
				options,
				builder,
				networkController,
				networkSecurityProfile,
				networkMapping,
				networkPeerWhitelist,
				newInstanceComment,
				SipOptions.getDefaultInstance(),
				nodeWizardMetaData);
		// Goes through this class's own variant, which puts in Teams site defaults before
		// delegating.
		final MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
				options,
				builder,
				networkController,
				networkMapping,
				newInstanceComment,
				MediaNegotiationViaSdpOptions.getDefaultInstance(),
				nodeWizardMetaData);

		// The three optionals start empty and stay empty unless the interconnection switch fills
		// them, so a missing type behaves like TRUNK.
		PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();
		PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();
		PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
		final SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
		// Without a type, no directory, authentication profile or registrar is built.
		if (sipInterconnectionPage.getType().isPresent()) {
			switch (sipInterconnectionPage.getType().get()) {
				// Registrar case: directory, then server authentication using that directory, then
				// registrar using the transport and that profile; the order follows these inputs.
				case REGISTRAR:
					// Set to true only on this path; buildStaticUserDirectory is not called for
					// any other type.
					final boolean useRegistrarUserAddressMatch = true;
					final PbOptional<StaticUserDirectory> staticUserDirectory;
					staticUserDirectory = buildStaticUserDirectory(
							options,
							builder,
							useRegistrarUserAddressMatch,
							newInstanceComment,
							StaticUserDirectoryOptions.getDefaultInstance(),
							nodeWizardMetaData);
					serverAuthenticationProfile = buildServerAuthenticationProfile(
							options,
							builder,
							staticUserDirectory,
							newInstanceComment,
							SipAuthenticationOptions.getDefaultInstance(),
							nodeWizardMetaData);
					sipRegistrar = buildSipRegistrar(
							options,
							builder,
							sipTransport,
							serverAuthenticationProfile,
							newInstanceComment,
							SipRegistrarOptions.getDefaultInstance(),
							nodeWizardMetaData);
					break;
				// Registration case: only a client authentication profile, which later reaches the
				// user agent and the standard transport connection.
				case REGISTRATION:
					clientAuthenticationProfile = buildClientAuthenticationProfile(
							options,
							builder,
							newInstanceComment,
							SipAuthenticationOptions.getDefaultInstance(),
							nodeWizardMetaData);
					break;
				// Trunk leaves all three optionals empty.
				case TRUNK:
					break;
				// Any enum constant added later without its own case ends here with
				// UnimplementedEnumError instead of being silently skipped.
				default:
					throw new UnimplementedEnumError(sipInterconnectionPage.getType().get());
			}
		}
		// Takes both authentication optionals; at most one is filled, depending on the branch
		// taken above.
		final SipUserAgentStack sipUserAgent = buildSipUserAgent(
				options,
				builder,
				sipTransport,
				mediaNegotiation,
				clientAuthenticationProfile,
				serverAuthenticationProfile,
				newInstanceComment,
				SipUserAgentOptions.getDefaultInstance(),
				nodeWizardMetaData);
		// A fresh UUID name is made before the transport connection, so the connection built next
		// and the SIP node built after it both get the same name.
		final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
		final PbOptional<StandardTransportConnection> standardTransportConnection = buildStandardTransportConnection(
				options,
				builder,
				sipNodeName,
				clientAuthenticationProfile,
				newInstanceComment,
				StandardTransportConnectionOptions.getDefaultInstance(),
				nodeWizardMetaData);
		// Combines the user agent, the registrar optional and the transport connection optional
		// under the name generated above.
		final TelephonyViaSipStack sipNode = buildSipNode(
				options,
				builder,
				sipNodeName,
				sipUserAgent,
				sipRegistrar,
				standardTransportConnection,
				newInstanceComment,
				TelephonyViaSipOptions.getDefaultInstance(),
				nodeWizardMetaData);
		// Last step, since it wraps the SIP node; voicemailSpecific is only consumed here.
		final TelephonyStack node = buildNode(
				options,
				builder,
				sipNode,
				voicemailSpecific,
				newInstanceComment,
				TelephonyOptions.getDefaultInstance(),
				nodeWizardMetaData);

		// BuildObjectsResult rejects null, so the registrar is handed over as an optional that may
		// be empty, never null.
		return new BuildObjectsResult(node, sipRegistrar);
	}

	/**
	 * Immutable pair of the built telephony node and the optional registrar; fields are public
	 * final and also exposed through getters.
	 */
	public final static class BuildObjectsResult {

		public final TelephonyStack node;
		public final PbOptional<SipRegistrar> sipRegistrar;

		public BuildObjectsResult(
				final TelephonyStack node,
				final PbOptional<SipRegistrar> sipRegistrar) {
			// Both values must be non-null; an absent registrar is expressed by an empty optional.
			PbArguments.checkNotNull(node, "node");
			PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");

			this.node = node;
			this.sipRegistrar = sipRegistrar;
		}

		public TelephonyStack getNode() {
			return node;
		}

		public PbOptional<SipRegistrar> getSipRegistrar() {
			return sipRegistrar;
		}
	}

	/*
	 * A1A – Network Controller
	 */
	public static PbOptional<NetworkController> buildNetworkController(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final Overwrite<String> newInstanceComment,
			final NetworkControllerOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Passes all arguments through unchanged; this preset sets nothing of its own for the
		// controller.
		return AnotherAnynodeUtils.buildNetworkController(
				options,
				builder,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A1B – Network Security Profile
	 */
	public static NetworkSecurityProfile buildNetworkSecurityProfile(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final Overwrite<String> newInstanceComment,
			final NetworkSecurityProfileOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation; unlike the controller, the result is not optional and the SIP
		// transport relies on it being present.
		return AnotherAnynodeUtils.buildNetworkSecurityProfile(
				options,
				builder,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A1C – Network Static Mapping
	 */
	public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final PbOptional<NetworkController> networkController,
			final NetworkStaticMappingOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Convenience overload that creates its own empty comment override and otherwise matches
		// the overload below.
		final Overwrite<String> newInstanceComment = Overwrite.nothing();
		return AnotherAnynodeUtils.buildNetworkStaticMapping(
				options,
				builder,
				networkController,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final PbOptional<NetworkController> networkController,
			final Overwrite<String> newInstanceComment,
			final NetworkStaticMappingOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Delegation with the caller's comment override, used by buildObjects.
		return AnotherAnynodeUtils.buildNetworkStaticMapping(
				options,
				builder,
				networkController,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A1D – Network Mapping
	 */
	public static PbOptional<NetworkMapping> buildNetworkMapping(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final PbOptional<NetworkStaticMapping> networkStaticMapping,
			final Overwrite<String> newInstanceComment,
			final NetworkMappingOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation; the network mapping is derived from the optional static mapping
		// result.
		return AnotherAnynodeUtils.buildNetworkMapping(
				options,
				builder,
				networkStaticMapping,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A1E – Network Peer Whitelist
	 */
	public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final PbOptional<NetworkController> networkController,
			final InNwInterfaceTable interfaceTable,
			final ConfigStatusObjectTable objectTable,
			final Overwrite<String> newInstanceComment,
			final NetworkPeerWhitelistOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation, including the object table that buildObjects built before the first
		// step.
		return AnotherAnynodeUtils.buildNetworkPeerWhitelist(
				options,
				builder,
				networkController,
				interfaceTable,
				objectTable,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A2 – SIP Transport
	 */
	public static SipStack buildSipTransport(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final PbOptional<NetworkController> networkController,
			final NetworkSecurityProfile networkSecurityProfile,
			final PbOptional<NetworkMapping> networkMapping,
			final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
			final Overwrite<String> newInstanceComment,
			final SipOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation; the returned transport is required, not optional, for the user
		// agent and registrar steps.
		return AnotherAnynodeUtils.buildSipTransport(
				options,
				builder,
				networkController,
				networkSecurityProfile,
				networkMapping,
				networkPeerWhitelist,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A3 – Media Negotiation
	 */
	public static MediaNegotiationViaSdpStack buildMediaNegotiation(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final PbOptional<NetworkController> networkController,
			final PbOptional<NetworkMapping> networkMapping,
			final Overwrite<String> newInstanceComment,
			final MediaNegotiationViaSdpOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Checked here because newBuilder is called on it below; the other arguments are left to
		// the delegate.
		PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

		// Works on a builder derived from the caller's configuration, so settings not touched
		// below come from the caller's value.
		final MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();
		// Defaults must be set before the next lines, because the ICE fallback reads
		// config.getDefaults() and would otherwise be made from the caller's defaults.
		config.setDefaults(MnsDefaults.MICROSOFT_TEAMS_SITE_SBC);
		final MediaNegotiationNetworkOptions.Builder networkOptions = config.getNetworkOptions().newBuilder();
		// Keeps existing ICE options; only when none are present are they initialised from the
		// Teams site SBC defaults just set.
		final IceOptions iceOptions = networkOptions.getIceOptions().orElse(MediaNegotiationNetworkOptions.initIceOptions(config.getDefaults()));
		networkOptions.setIceOptions(iceOptions);
		// The network options builder is a separate builder, so the result must be written back
		// into config or the ICE change is lost.
		config.setNetworkOptions(networkOptions.build());

		// Delegates with the adjusted configuration rather than newInstanceConfig.
		return AnotherAnynodeUtils.buildMediaNegotiation(
				options,
				builder,
				networkController,
				networkMapping,
				newInstanceComment,
				config.build(),
				nodeWizardMetaData);
	}

	/*
	 * A4A – Client Authentication Profile
	 */
	public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final Overwrite<String> newInstanceComment,
			final SipAuthenticationOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation; buildObjects calls this only for the REGISTRATION interconnection
		// type.
		return AnotherAnynodeUtils.buildClientAuthenticationProfile(
				options,
				builder,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A4B – Static User Directory
	 */
	public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final boolean useRegistrarUserAddressMatch,
			final Overwrite<String> newInstanceComment,
			final StaticUserDirectoryOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation; the boolean is passed as given, and buildObjects sets it true in
		// the REGISTRAR case.
		return AnotherAnynodeUtils.buildStaticUserDirectory(
				options,
				builder,
				useRegistrarUserAddressMatch,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A4C – Server Authentication Profile
	 */
	public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final PbOptional<? extends Directory<?, ?>> directory,
			final Overwrite<String> newInstanceComment,
			final SipAuthenticationOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Accepts any directory type; buildObjects passes the static user directory optional built
		// just before it.
		return AnotherAnynodeUtils.buildServerAuthenticationProfile(
				options,
				builder,
				directory,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A5 – User Agent
	 */
	public static SipUserAgentStack buildSipUserAgent(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final SipStack sipTransport,
			final MediaNegotiationViaSdpStack mediaNegotiation,
			final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
			final PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
			final Overwrite<String> newInstanceComment,
			final SipUserAgentOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Unlike media negotiation there is no explicit null check, so newInstanceConfig must be
		// non-null or this call fails.
		final SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();
		// Only the defaults are replaced with the Teams site user agent defaults; all other
		// settings of newInstanceConfig are carried over.
		config.setDefaults(SipuaDefaults.MICROSOFT_TEAMS_SITE);
		// Delegates with the adjusted configuration built above in place of the caller's.
		return AnotherAnynodeUtils.buildSipUserAgent(
				options,
				builder,
				sipTransport,
				mediaNegotiation,
				clientAuthenticationProfile,
				serverAuthenticationProfile,
				newInstanceComment,
				config.build(),
				nodeWizardMetaData);
	}

	/*
	 * A6 – SIP Registrar
	 */
	public static PbOptional<SipRegistrar> buildSipRegistrar(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final SipStack sipTransport,
			final PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
			final Overwrite<String> newInstanceComment,
			final SipRegistrarOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation; gets the server authentication profile, which in buildObjects is
		// built just before it.
		return AnotherAnynodeUtils.buildSipRegistrar(
				options,
				builder,
				sipTransport,
				serverAuthenticationProfile,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A7A – Standard Transport Connection
	 */
	public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final CsObjectRecordName sipNodeName,
			final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
			final Overwrite<String> newInstanceComment,
			final StandardTransportConnectionOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation; receives the SIP node name before that node exists, which is why
		// buildObjects makes the name first.
		return AnotherAnynodeUtils.buildStandardTransportConnection(
				options,
				builder,
				sipNodeName,
				clientAuthenticationProfile,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A7B – SIP Node
	 */
	public static TelephonyViaSipStack buildSipNode(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final CsObjectRecordName sipNodeName,
			final SipUserAgentStack sipUserAgent,
			final PbOptional<SipRegistrar> sipRegistrar,
			final PbOptional<StandardTransportConnection> standardTransportConnection,
			final Overwrite<String> newInstanceComment,
			final TelephonyViaSipOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation; the registrar and transport connection are optional and may both be
		// empty.
		return AnotherAnynodeUtils.buildSipNode(
				options,
				builder,
				sipNodeName,
				sipUserAgent,
				sipRegistrar,
				standardTransportConnection,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}

	/*
	 * A8 – Node
	 */
	public static TelephonyStack buildNode(
			final NodeWizardOptions options,
			final ConfigStatusObjectTable.Builder builder,
			final TelephonyViaSipStack sipNode,
			final boolean voicemailSpecific,
			final Overwrite<String> newInstanceComment,
			final TelephonyOptions newInstanceConfig,
			final NodeWizardMetaData nodeWizardMetaData) {
		// Straight delegation producing the top-level node that buildObjects returns.
		return AnotherAnynodeUtils.buildNode(
				options,
				builder,
				sipNode,
				voicemailSpecific,
				newInstanceComment,
				newInstanceConfig,
				nodeWizardMetaData);
	}
}
