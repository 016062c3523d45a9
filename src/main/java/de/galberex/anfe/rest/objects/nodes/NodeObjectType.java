/*
 * Lists the kinds of node object that the REST layer names, each paired with a fixed camel-case
 * string. toString returns that string. Both fromString overloads pass the input, together with
 * values(), to Enums.fromString and return a PbOptional rather than a constant. The constants form
 * families: the plain SIP node entries with their media-negotiation and SIP-transport sub-objects,
 * a parallel msTeamsSba set, the Teams connection types, the websocket, WebRTC and UCMA nodes, and
 * the ipcClient entries.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum NodeObjectType {
	//@formatter:off
	SIP_NODE( "sipNode"),
	/**
	 * The media-negotiation, SIP-transport and msTeamsSba groups all follow the same pattern. Each
	 * has a base entry followed by seven suffixes: network controller, network security profile,
	 * digital identity and trust, network mapping, network static mapping, network peer whitelist
	 * and QoS profile.
	 */
	SIP_USER_AGENT( "sipUserAgent"),
	MEDIA_NEGOTIATION( "mediaNegotiation"),
	MEDIA_NEGOTIATION_NETWORK_CONTROLLER( "mediaNegotiationNetworkController"),
	MEDIA_NEGOTIATION_NETWORK_SECURITY_PROFILE( "mediaNegotiationNetworkSecurityProfile"),
	MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST( "mediaNegotiationDigitalIdentitiyAndTrust"),
	MEDIA_NEGOTIATION_NETWORK_MAPPING( "mediaNegotiationNetworkMapping"),
	MEDIA_NEGOTIATION_NETWORK_STATIC_MAPPING( "mediaNegotiationNetworkStaticMapping"),
	MEDIA_NEGOTIATION_NETWORK_PEER_WHITELIST( "mediaNegotiationNetworkPeerWhitelist"),
	MEDIA_NEGOTIATION_QOS_PROFILE( "mediaNegotiationQosProfile"),
	SIP_TRANSPORT( "sipTransport"),
	SIP_TRANSPORT_NETWORK_CONTROLLER( "sipTransportNetworkController"),
	SIP_TRANSPORT_NETWORK_SECURITY_PROFILE( "sipTransportNetworkSecurityProfile"),
	SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST( "sipTransportDigitalIdentitiyAndTrust"),
	SIP_TRANSPORT_NETWORK_MAPPING( "sipTransportNetworkMapping"),
	SIP_TRANSPORT_NETWORK_STATIC_MAPPING( "sipTransportNetworkStaticMapping"),
	SIP_TRANSPORT_NETWORK_PEER_WHITELIST( "sipTransportNetworkPeerWhitelist"),
	SIP_TRANSPORT_QOS_PROFILE( "sipTransportQosProfile"),
	MS_TEAMS_TENANT( "msTeamsTenant"),
	MS_TEAMS_CONNECTIVITY( "msTeamsConnectivity"),
	MS_TEAMS_SBA_SIP_NODE("msTeamsSbaSipNode"),
	MS_TEAMS_SBA_SIP_USER_AGENT( "msTeamsSbaSipUserAgent"),
	MS_TEAMS_SBA_MEDIA_NEGOTIATION( "msTeamsSbaMediaNegotiation"),
	MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_CONTROLLER( "msTeamsSbaMediaNegotiationNetworkController"),
	MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_SECURITY_PROFILE( "msTeamsSbaMediaNegotiationNetworkSecurityProfile"),
	MS_TEAMS_SBA_MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST( "msTeamsSbaMediaNegotiationDigitalIdentitiyAndTrust"),
	MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_MAPPING( "msTeamsSbaMediaNegotiationNetworkMapping"),
	MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_STATIC_MAPPING( "msTeamsSbaMediaNegotiationNetworkStaticMapping"),
	MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_PEER_WHITELIST( "msTeamsSbaMediaNegotiationNetworkPeerWhitelist"),
	MS_TEAMS_SBA_MEDIA_NEGOTIATION_QOS_PROFILE( "msTeamsSbaMediaNegotiationQosProfile"),
	MS_TEAMS_SBA_SIP_TRANSPORT( "msTeamsSbaSipTransport"),
	MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_CONTROLLER( "msTeamsSbaSipTransportNetworkController"),
	MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_SECURITY_PROFILE( "msTeamsSbaSipTransportNetworkSecurityProfile"),
	MS_TEAMS_SBA_SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST( "msTeamsSbaSipTransportDigitalIdentitiyAndTrust"),
	MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_MAPPING( "msTeamsSbaSipTransportNetworkMapping"),
	MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_STATIC_MAPPING( "msTeamsSbaSipTransportNetworkStaticMapping"),
	MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_PEER_WHITELIST( "msTeamsSbaSipTransportNetworkPeerWhitelist"),
	MS_TEAMS_SBA_SIP_TRANSPORT_QOS_PROFILE( "msTeamsSbaSipTransportQosProfile"),
	/**
	 * These two connection entries sit outside the suffix groups and have no sub-object entries of
	 * their own.
	 */
	MS_TEAMS_CLOUD_TRANSPORT_CONNECTION( "msTeamsCloudTransportConnection"),
	MS_TEAMS_SBA_TRANSPORT_CONNECTION( "msTeamsSbaTransportConnection"),
	WEBSOCKET( "websocket"),
	WEBRTC_SERVER( "webrtcServer"),
	WEBRTC_NODE( "webrtcNode"),
	SFB_UCMA_NODE( "sfbUcmaNode"),
	/**
	 * The ipcClient group has a static mapping entry but no plain network mapping entry, so it
	 * holds six suffixes instead of the seven used by the groups above.
	 */
	IPC_CLIENT( "ipcClient"),
	IPC_CLIENT_NETWORK_CONTROLLER( "ipcClientNetworkController"),
	IPC_CLIENT_NETWORK_SECURITY_PROFILE( "ipcClientNetworkSecurityProfile"),
	IPC_CLIENT_DIGITAL_IDENTITY_AND_TRUST( "ipcClientDigitalIdentitiyAndTrust"),
	IPC_CLIENT_NETWORK_STATIC_MAPPING( "ipcClientNetworkStaticMapping"),
	IPC_CLIENT_NETWORK_PEER_WHITELIST( "ipcClientNetworkPeerWhitelist"),
	IPC_CLIENT_QOS_PROFILE( "ipcClientQosProfile"),
	//@formatter:on
	;
	/**
	 * Holds the string passed to the constructor, which toString returns unchanged.
	 */
	private final String name;
	
	private NodeObjectType(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Passes values() to the lookup, and values() builds a new array of all constants on each
	 * call.
	 */
	public static PbOptional<NodeObjectType> fromString(String value) {
		return Enums.fromString( value, values());
	}
	
	/**
	 * Takes input that is already optional, so callers holding a PbOptional do not have to unwrap
	 * it first.
	 */
	public static PbOptional<NodeObjectType> fromString(PbOptional<String> value) {
		return Enums.fromString( value, values());
	}
}
