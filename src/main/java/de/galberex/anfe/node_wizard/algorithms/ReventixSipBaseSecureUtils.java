/*
 * Assembles the configuration objects for a secure SIP telephony node, layer by layer, into one
 * shared ConfigStatusObjectTable.Builder. buildObjects checks its arguments and derives one wizard
 * metadata value from NAME and COMPATIBILITY. It then calls the builders from the network layer
 * through the session layer up to the telephony node, handing each result to the steps that depend
 * on it. Most builders delegate straight to NodeWizardUtils. A few first adjust the supplied
 * options: they add a trusted certificate, select secure SIP transport and media defaults with
 * media security required, and fix the user agent address mappings. They also hand authentication
 * to the transport connection rather than the user agent. Callers that use the builders one by one
 * must keep the order used in buildObjects, because later builders take earlier results as
 * parameters.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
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
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.MnsSecurity;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Holder for static builders only; the private constructor below keeps it from being instantiated.
 */
public final class ReventixSipBaseSecureUtils {

	// --- Constants ---

	public static final String PRODUCT_NAME = "reventix SIPbase (secure)";
	/**
	 * Preset identifier that buildObjects combines with COMPATIBILITY in
	 * NodeWizardUtils.buildMetaData, so every object built through buildObjects shares that one
	 * metadata value.
	 */
	public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("F3EE18E5-9BD2-482C-89C7-6ED8EFA72A03");
	/**
	 * Compatibility level zero, passed together with NAME into the metadata.
	 */
	public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	// --- Constructor ---

	private ReventixSipBaseSecureUtils() {}

	// --- Build Objects ---

	public static TelephonyStack buildObjects(
			NodeWizardOptions options,
			InNwInterfaceTable interfaceTable,
			boolean voicemailSpecific,
			ConfigStatusObjectTable.Builder builder) {
		// Fails before anything reaches the builder if a required argument is null;
		// voicemailSpecific is a primitive and needs no check.
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(interfaceTable, "interfaceTable");
		PbArguments.checkNotNull(builder, "builder");
		// Built once and passed to every builder call below, so all created objects carry
		// identical metadata.
		NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
		// The table is built from the builder before any of the steps below add to it, and only
		// the peer whitelist step receives it.
		ConfigStatusObjectTable objectTable = builder.build();
		/* Network Layer */
		final Overwrite<String> newInstanceComment = Overwrite.nothing();
		// Every step gets the same Overwrite.nothing() comment value and a default options
		// instance as its starting configuration; the optional controller returned here feeds
		// static mapping, whitelist, SIP transport and media negotiation.
		PbOptional<NetworkController> networkController = buildNetworkController(options, builder, newInstanceComment, NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);
		// The security profile is a plain value rather than a PbOptional, and the SIP transport
		// step requires it as a parameter.
		NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(options, builder, newInstanceComment, NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);
		// Mapping is chained: static mapping takes the controller, and the general mapping below
		// takes the static mapping result.
		PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);
		PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);
		// Needs both the interface table and the object table built above, in addition to the
		// controller.
		PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, NetworkPeerWhitelistOptions.getDefaultInstance(), nodeWizardMetaData);
		/* Session Layer */
		SipStack sipTransport = buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, SipOptions.getDefaultInstance(), nodeWizardMetaData);
		// Media negotiation depends only on the network layer results, not on the SIP transport
		// built just before it.
		MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment,  MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);
		// This client profile does not go to the user agent, which is given empty profiles; it
		// reaches the transport connection instead.
		PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(options, builder, newInstanceComment, SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);
		// The user agent joins the SIP transport and the media negotiation stacks.
		SipUserAgentStack sipUserAgent = buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, newInstanceComment, SipUserAgentOptions.getDefaultInstance(), nodeWizardMetaData);
		// The name is generated before both of the next two steps because the transport connection
		// and the SIP node must refer to the same record name.
		final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
		PbOptional<StandardTransportConnection> standardTransportConnection = buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, newInstanceComment, StandardTransportConnectionOptions.getDefaultInstance(), nodeWizardMetaData);
		// The SIP node takes the same name as the transport connection, along with that connection
		// and the user agent.
		TelephonyViaSipStack sipNode = buildSipNode(options, builder, sipNodeName, sipUserAgent, standardTransportConnection, newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(), nodeWizardMetaData);
		/* Plane/Services/Node */
		TelephonyStack node = buildNode(options, builder, sipNode, voicemailSpecific, newInstanceComment, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);
		// Only the top-level telephony stack is returned; all intermediate objects were registered
		// in the builder along the way.
		return node;
	}

	// --- Network Layer ---

	public static PbOptional<NetworkController> buildNetworkController(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			Overwrite<String> newInstanceComment,
			NetworkControllerOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Passes every argument to NodeWizardUtils unchanged.
		return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	/**
	 * Appends one certificate to the trusted list already in the given options, rather than
	 * replacing that list, and then registers the profile through NodeWizardUtils.
	 */
	public static NetworkSecurityProfile buildNetworkSecurityProfile(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			Overwrite<String> newInstanceComment,
			NetworkSecurityProfileOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Each nested options object is opened as its own builder; its changes take effect only
		// after it is built and set back on its parent below.
		NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();
		DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder = config.getPrivateDigitalIdentityAndTrustOptions().newBuilder();
		CryX509CertificateList.Builder trustedCertificates = privateDigitalIdentityAndTrustOptionsBuilder.getTrustedCertificates().newBuilder();
		try {
			// The PEM text is a fixed constant, parsed and added to the trusted certificate
			// builder.
			trustedCertificates.add(CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\r\n"
							+ "MIIEszCCA5ugAwIBAgIQCyWUIs7ZgSoVoE6ZUooO+jANBgkqhkiG9w0BAQsFADBh\r\n"
							+ "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\r\n"
							+ "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBH\r\n"
							+ "MjAeFw0xNzExMDIxMjI0MzNaFw0yNzExMDIxMjI0MzNaMGAxCzAJBgNVBAYTAlVT\r\n"
							+ "MRUwEwYDVQQKEwxEaWdpQ2VydCBJbmMxGTAXBgNVBAsTEHd3dy5kaWdpY2VydC5j\r\n"
							+ "b20xHzAdBgNVBAMTFlJhcGlkU1NMIFRMUyBSU0EgQ0EgRzEwggEiMA0GCSqGSIb3\r\n"
							+ "DQEBAQUAA4IBDwAwggEKAoIBAQC/uVklRBI1FuJdUEkFCuDL/I3aJQiaZ6aibRHj\r\n"
							+ "ap/ap9zy1aYNrphe7YcaNwMoPsZvXDR+hNJOo9gbgOYVTPq8gXc84I75YKOHiVA4\r\n"
							+ "NrJJQZ6p2sJQyqx60HkEIjzIN+1LQLfXTlpuznToOa1hyTD0yyitFyOYwURM+/CI\r\n"
							+ "8FNFMpBhw22hpeAQkOOLmsqT5QZJYeik7qlvn8gfD+XdDnk3kkuuu0eG+vuyrSGr\r\n"
							+ "5uX5LRhFWlv1zFQDch/EKmd163m6z/ycx/qLa9zyvILc7cQpb+k7TLra9WE17YPS\r\n"
							+ "n9ANjG+ECo9PDW3N9lwhKQCNvw1gGoguyCQu7HE7BnW8eSSFAgMBAAGjggFmMIIB\r\n"
							+ "YjAdBgNVHQ4EFgQUDNtsgkkPSmcKuBTuesRIUojrVjgwHwYDVR0jBBgwFoAUTiJU\r\n"
							+ "IBiV5uNu5g/6+rkS7QYXjzkwDgYDVR0PAQH/BAQDAgGGMB0GA1UdJQQWMBQGCCsG\r\n"
							+ "AQUFBwMBBggrBgEFBQcDAjASBgNVHRMBAf8ECDAGAQH/AgEAMDQGCCsGAQUFBwEB\r\n"
							+ "BCgwJjAkBggrBgEFBQcwAYYYaHR0cDovL29jc3AuZGlnaWNlcnQuY29tMEIGA1Ud\r\n"
							+ "HwQ7MDkwN6A1oDOGMWh0dHA6Ly9jcmwzLmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEds\r\n"
							+ "b2JhbFJvb3RHMi5jcmwwYwYDVR0gBFwwWjA3BglghkgBhv1sAQEwKjAoBggrBgEF\r\n"
							+ "BQcCARYcaHR0cHM6Ly93d3cuZGlnaWNlcnQuY29tL0NQUzALBglghkgBhv1sAQIw\r\n"
							+ "CAYGZ4EMAQIBMAgGBmeBDAECAjANBgkqhkiG9w0BAQsFAAOCAQEAGUSlOb4K3Wtm\r\n"
							+ "SlbmE50UYBHXM0SKXPqHMzk6XQUpCheF/4qU8aOhajsyRQFDV1ih/uPIg7YHRtFi\r\n"
							+ "CTq4G+zb43X1T77nJgSOI9pq/TqCwtukZ7u9VLL3JAq3Wdy2moKLvvC8tVmRzkAe\r\n"
							+ "0xQCkRKIjbBG80MSyDX/R4uYgj6ZiNT/Zg6GI6RofgqgpDdssLc0XIRQEotxIZcK\r\n"
							+ "zP3pGJ9FCbMHmMLLyuBd+uCWvVcF2ogYAawufChS/PT61D9rqzPRS5I2uqa3tmIT\r\n"
							+ "44JhJgWhBnFMb7AGQkvNq9KNS9dd3GWc17H/dXa1enoxzWjE0hBdFjxPhUb0W3wi\r\n"
							+ "8o34/m8Fxw==\r\n" + "-----END CERTIFICATE-----\r\n")));
		} catch (PbParsingException e) {
			// Because the input never varies, a parse failure is treated as a programming error
			// and raised as AssertionError instead of being declared to callers.
			throw new AssertionError(e);
		}
		// Without this write-back the added certificate would be lost, since the nested builder is
		// a separate object.
		privateDigitalIdentityAndTrustOptionsBuilder.setTrustedCertificates(trustedCertificates.build());
		// The set-up mode SET_UP_BELOW and the private trust options holding the certificate are
		// set together on the profile options.
		config
			.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)
			.setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptionsBuilder.build());
		// The adjusted options, not newInstanceConfig, become the starting configuration of the
		// new profile.
		return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, config.build(), nodeWizardMetaData);
	}

	/**
	 * Overload without a comment parameter; it supplies its own Overwrite.nothing() and then
	 * behaves like the overload below.
	 */
	public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			PbOptional<NetworkController> networkController,
			NetworkStaticMappingOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		final Overwrite<String> newInstanceComment = Overwrite.nothing();
		return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			PbOptional<NetworkController> networkController,
			Overwrite<String> newInstanceComment,
			NetworkStaticMappingOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Passes every argument to NodeWizardUtils unchanged.
		return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	public static PbOptional<NetworkMapping> buildNetworkMapping(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			PbOptional<NetworkStaticMapping> networkStaticMapping,
			Overwrite<String> newInstanceComment,
			NetworkMappingOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Takes the optional static mapping rather than the controller, so static mapping has to
		// be built first.
		return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			PbOptional<NetworkController> networkController,
			InNwInterfaceTable interfaceTable,
			ConfigStatusObjectTable objectTable,
			Overwrite<String> newInstanceComment,
			NetworkPeerWhitelistOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Passes the interface table and object table through unchanged.
		return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	// --- Session Layer ---

	public static SipStack buildSipTransport(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			PbOptional<NetworkController> networkController,
			NetworkSecurityProfile networkSecurityProfile,
			PbOptional<NetworkMapping> networkMapping,
			PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
			Overwrite<String> newInstanceComment,
			SipOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Only the transport defaults are changed, to SiptpDefaults.STANDARD_SECURE; all other SIP
		// options come from newInstanceConfig.
		SipOptions.Builder config = newInstanceConfig.newBuilder();
		SipTransportLayerOptions.Builder transportOptions = config.getTransportOptions().newBuilder();
		transportOptions
			.setDefaults(SiptpDefaults.STANDARD_SECURE);
		// The rebuilt transport options must be stored back on the SIP options builder, or the
		// nested change is dropped.
		config
			.setTransportOptions(transportOptions.build());
		// The security profile, mapping and whitelist are handed on here so the transport can be
		// tied to them.
		return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, config.build(), nodeWizardMetaData);
	}

	public static MediaNegotiationViaSdpStack buildMediaNegotiation(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			PbOptional<NetworkController> networkController,
			PbOptional<NetworkMapping> networkMapping,
			Overwrite<String> newInstanceComment,
			MediaNegotiationViaSdpOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Both the defaults and the security setting override what newInstanceConfig carried.
		MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();
		config
			.setDefaults(MnsDefaults.STANDARD_SECURE);
		// Media security is set to REQUIRE on top of the STANDARD_SECURE defaults.
		config
			.setSecurity(MnsSecurity.REQUIRE);
		// The media stack is built from the controller and mapping only.
		return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, config.build(), nodeWizardMetaData);
	}

	public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			Overwrite<String> newInstanceComment,
			SipAuthenticationOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Passes every argument to NodeWizardUtils unchanged; buildObjects sends its result to the
		// transport connection.
		return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	/**
	 * Passes useRegistrarUserAddressMatch and the other arguments straight to NodeWizardUtils;
	 * buildObjects does not call it.
	 */
	public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			boolean useRegistrarUserAddressMatch,
			Overwrite<String> newInstanceComment,
			StaticUserDirectoryOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		return NodeWizardUtils.buildStaticUserDirectory(options, builder, useRegistrarUserAddressMatch, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	/**
	 * Accepts any optional directory type and passes it through to NodeWizardUtils.
	 */
	public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			PbOptional<? extends Directory<?,?>> directory,
			Overwrite<String> newInstanceComment,
			SipAuthenticationOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		return NodeWizardUtils.buildServerAuthenticationProfile(options, builder, directory, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	public static SipUserAgentStack buildSipUserAgent(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			SipStack sipTransport,
			MediaNegotiationViaSdpStack mediaNegotiation,
			Overwrite<String> newInstanceComment,
			SipUserAgentOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// All address mapping choices are fixed here and override whatever newInstanceConfig held
		// for them.
		SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();
		// Incoming local address mapping sources are given in the order TARGET, then TO.
		config
			.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
		// Incoming remote destination mapping sources are given in the order TARGET, then RPI.
		config
			.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.RPI);

		// Outgoing From mapping sources are given in the order SIPST, then LOCAL; outgoing To uses
		// REMOTE alone.
		config
			.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
		config
			.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
		// Turns on the RFC 3325 draft Remote-Party-ID option for this user agent.
		config
			.setRfc3325DraftRemotePartyIdEnabled(true);
		/* Authentication is done by StandardTransportConnection */
		PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
		// Both authentication profiles are empty, so the user agent gets none, matching the client
		// profile being routed to the transport connection.
		PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();
		// The built options carry the mappings set above into the new user agent.
		return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, serverAuthenticationProfile, newInstanceComment, config.build(), nodeWizardMetaData);
	}

	public static PbOptional<SipRegistrar> buildSipRegistrar(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			SipStack sipTransport,
			PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
			Overwrite<String> newInstanceComment,
			SipRegistrarOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Passes the optional server profile through unchanged; buildObjects builds no registrar.
		return NodeWizardUtils.buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			CsObjectRecordName sipNodeName,
			PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
			Overwrite<String> newInstanceComment,
			StandardTransportConnectionOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Only options is checked here; the other arguments go to NodeWizardUtils as they are.
		PbArguments.checkNotNull(options, "options");
		/* if specified, authentication is done by StandardTransportConnection instead of SipNode */
		final boolean flow = true;
		// flow and sendOptions are always true and omitInitialRouteSet is always false for this
		// preset; none of them is read from options.
		final boolean sendOptions = true;
		final boolean omitInitialRouteSet = false;
		// The shared sipNodeName lets the connection refer to the SIP node that buildSipNode
		// creates under that same name.
		return NodeWizardUtils.buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, flow, sendOptions, omitInitialRouteSet, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	public static TelephonyViaSipStack buildSipNode(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			CsObjectRecordName sipNodeName,
			SipUserAgentStack sipUserAgent,
			PbOptional<StandardTransportConnection> standardTransportConnection,
			Overwrite<String> newInstanceComment,
			TelephonyViaSipOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Both SIP domains stay as Overwrite.nothing(), so this preset sets neither domain.
		final Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
		final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
		// No registrar is attached to this node.
		PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();
		// Uses the variant of the SIP node builder that takes a standard transport connection; the
		// user agent is wrapped as a present optional.
		return NodeWizardUtils.buildSipNodeWithStandardTransportConnection(options, builder, sipNodeName, PbOptional.of(sipUserAgent), sipRegistrar, standardTransportConnection, localSipDomain, remoteSipDomain, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}

	// --- Plane/Services/Node ---

	public static TelephonyStack buildNode(
			NodeWizardOptions options,
			ConfigStatusObjectTable.Builder builder,
			TelephonyViaSipStack sipNode,
			boolean voicemailSpecific,
			Overwrite<String> newInstanceComment,
			TelephonyOptions newInstanceConfig,
			NodeWizardMetaData nodeWizardMetaData) {
		// Checked explicitly because getName is called on it in the next line.
		PbArguments.checkNotNull(sipNode, "sipNode");
		// Only the SIP node's name, not the stack itself, is passed on, wrapped as a present
		// optional.
		return NodeWizardUtils.buildNode(options, builder, PbOptional.of(sipNode.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
	}
}
