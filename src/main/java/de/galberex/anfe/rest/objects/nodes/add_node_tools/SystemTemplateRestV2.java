/*
 * Converts SystemTemplate objects to and from their version 2 JSON form, and reads the same form
 * from an IPCX store. toJson writes a key for each field, but skips optional values that are
 * absent and defaultable values that still hold their default. fromJson requires the preset name
 * under "id", builds a fresh template for that preset, and passes it to copyWithJson. copyWithJson
 * applies each key found in the object onto a builder taken from the given template.
 * copyFromIpcxStruct turns the store into a JSON object first and then follows that same path. The
 * key names come from the private Values enum for scalar members and from Stores for nested
 * objects and arrays, and both directions use them, so renaming a key changes the format that is
 * both read and written.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.monitor.rest.InTcpPortRangeRest;
import de.galberex.anfe.monitor.rest.InUdpPortRangeRest;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.anfe.rest.objects.nodes.TelMatchRest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.pb.PbStore;

/**
 * <p>
 * JSON representation for {@link SystemTemplate} objects in API version 2.
 * </p>
 */
public final class SystemTemplateRestV2 {

	/**
	 * Builds one JSON object with a key per set field. The preset name, the plain booleans, the
	 * remote SIP domain, the comment and the two FQDN strings are written every time. PbOptional
	 * fields appear only when present, and PbDefaultable fields appear only when they are not at
	 * their default. A missing key therefore means "unset or default", and copyWithJson treats a
	 * missing key as "keep the existing value". Nested values are handed to the matching Rest
	 * helper classes.
	 */
	public static JsonElement toJson(final SystemTemplate source) {
		// Rejects a null source before any builder work, reporting "source" as the argument name.
		PbArguments.checkNotNull( source, "source" );

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		{
			final TelephonyStackPresetName systemName = source.getSystemName();
			// The preset name is written in string form under the key "id", which fromJson later
			// requires.
			builder.putString( Values.SYSTEM_NAME.toString(), systemName.toString() );
		}
		{
			// Plain booleans have no wrapper, so their keys are present in every output object.
			final boolean createNewNetworkController = source.isCreateNewNetworkController();
			builder.putBool( Values.CREATE_NEW_NETWORK_CONTROLLER.toString(), createNewNetworkController );
		}
		{
			final PbOptional<String> networkControllerComment = source.getNetworkControllerComment();
			if ( networkControllerComment.isPresent() ) {
				builder.putString( Values.NETWORK_CONTROLLER_COMMENT.toString(), networkControllerComment.get() );
			}
		}
		{
			final PbOptional<InInterfaceIdentifierFilter> interfc = source.getInterface();
			if ( interfc.isPresent() ) {
				builder.putString( Values.NETWORK_CONTROLLER_INTERFC.toString(), interfc.get().toString() );
			}
		}
		{
			final PbOptional<InAddressVersionFilter> ipVersion = source.getIpVersion();
			if ( ipVersion.isPresent() ) {
				builder.putString( Values.NETWORK_CONTROLLER_IP_VERSION.toString(), ipVersion.get().toString() );
			}
		}
		{
			final PbOptional<InAddressFilter> ipAddress = source.getIpAddress();
			if ( ipAddress.isPresent() ) {
				builder.putString( Values.NETWORK_CONTROLLER_IP_ADDRESS.toString(), ipAddress.get().toString() );
			}
		}
		{
			// A defaultable value is written only when it differs from its default. A template
			// read back through fromJson therefore gets that field's value from the fresh builder
			// rather than from the JSON.
			final PbDefaultable<Boolean> enableReverseDnsLookup = source.isEnableReverseDnsLookup();
			if ( !enableReverseDnsLookup.isDefault() ) {
				builder.putBool( Values.ENABLE_REVERSE_DNS_LOOKUP.toString(), enableReverseDnsLookup.get() );
			}
		}
		{
			final PbOptional<CsObjectRecordName> networkControllerName = source.getNetworkControllerName();
			if ( networkControllerName.isPresent() ) {
				builder.putString(
					Values.NETWORK_CONTROLLER_NAME.toString(),
					networkControllerName.get().toString() );
			}
		}
		{
			// Ports are written as JSON integers. For example, a non-default UDP/TCP port of 5060
			// yields "udpTcpPort": 5060, while a port still at its default leaves the key out
			// entirely.
			final PbDefaultable<SipsnPort> udpTcpPort = source.getUdpTcpPort();
			if ( !udpTcpPort.isDefault() ) {
				builder.putInt( Values.UDP_TCP_PORT.toString(), udpTcpPort.get().intValue() );
			}
		}
		{
			final PbDefaultable<SipsnPort> tlsPort = source.getTlsPort();
			if ( !tlsPort.isDefault() ) {
				builder.putInt( Values.TLS_PORT.toString(), tlsPort.get().intValue() );
			}
		}
		{
			// Port ranges are nested objects keyed through Stores, and their layout is decided by
			// InUdpPortRangeRest and InTcpPortRangeRest.
			final PbOptional<InUdpPortRange> udpPortRange = source.getUdpPortRange();
			if ( udpPortRange.isPresent() ) {
				builder.put(
					Stores.UDP_PORT_RANGE.toString(),
					InUdpPortRangeRest.toJson( udpPortRange.get() ) );
			}
		}
		{
			final PbOptional<InTcpPortRange> tcpPortRange = source.getTcpPortRange();
			if ( tcpPortRange.isPresent() ) {
				builder.put(
					Stores.TCP_PORT_RANGE.toString(),
					InTcpPortRangeRest.toJson( tcpPortRange.get() ) );
			}
		}
		{
			// The interconnection type is written in string form, which
			// SipInterconnectionType.fromString reads back in copyWithJson.
			final PbOptional<SipInterconnectionType> sipInterconnection = source.getSipInterconnection();
			if ( sipInterconnection.isPresent() ) {
				builder.putString( Values.SIP_INTERCONNECTION.toString(), sipInterconnection.get().toString() );
			}
		}
		{
			// The remote SIP domain is not optional here, so its nested object is always emitted,
			// unlike the credential and registrar blocks below.
			final SipDomainOptions remoteSipDomain = source.getRemoteSipDomain();
			builder.put(
				Stores.REMOTE_SIP_DOMAIN.toString(),
				SipDomainOptionsRest.toJson( remoteSipDomain ) );
		}
		{
			final PbOptional<SipsnHost> localSipDomain = source.getLocalSipDomain();
			if ( localSipDomain.isPresent() ) {
				builder.putString( Values.LOCAL_SIP_DOMAIN.toString(), localSipDomain.get().toString() );
			}
		}
		{
			final boolean activateClientAuthentication = source.isActivateClientAuthentication();
			builder.putBool( Values.ACTIVATE_CLIENT_AUTHENTICATION.toString(), activateClientAuthentication );
		}
		{
			// Client and server credentials are emitted as nested objects only when present, with
			// their layout decided by SipauthCredentialsRest.
			final PbOptional<SipauthCredentials> clientCredentials = source.getClientCredentials();
			if ( clientCredentials.isPresent() ) {
				builder.put(
					Stores.CLIENT_CREDENTIALS.toString(),
					SipauthCredentialsRest.toJson( clientCredentials.get() ) );
			}
		}
		{
			final boolean activateServerAuthentication = source.isActivateServerAuthentication();
			builder.putBool( Values.ACTIVATE_SERVER_AUTHENTICATION.toString(), activateServerAuthentication );
		}
		{
			final PbOptional<SipauthCredentials> serverCredentials = source.getServerCredentials();
			if ( serverCredentials.isPresent() ) {
				builder.put(
					Stores.SERVER_CREDENTIALS.toString(),
					SipauthCredentialsRest.toJson( serverCredentials.get() ) );
			}
		}
		{
			final PbOptional<SipsnIri> registrarUri = source.getRegistrarUri();
			if ( registrarUri.isPresent() ) {
				builder.putString( Values.REGISTRAR_URI.toString(), registrarUri.get().toString() );
			}
		}
		{
			final PbOptional<String> addressOfRecord = source.getAddressOfRecord();
			if ( addressOfRecord.isPresent() ) {
				builder.putString( Values.ADDRESS_OF_RECORD.toString(), addressOfRecord.get() );
			}
		}
		{
			// The registrar match is nested through TelMatchRest only when present.
			final PbOptional<TelMatch> sipRegistrar = source.getSipRegistrar();
			if ( sipRegistrar.isPresent() ) {
				builder.put(
					Stores.SIP_REGISTRAR.toString(),
					TelMatchRest.toJson( sipRegistrar.get() ) );
			}
		}
		{
			// The four whitelist switches are plain booleans and are always written, whether or
			// not the whitelist array itself is present.
			final boolean useNetworkPeerWhitelist = source.isUseNetworkPeerWhitelist();
			builder.putBool( Values.USE_NETWORK_PEER_WHITELIST.toString(), useNetworkPeerWhitelist );
		}
		{
			final boolean includeRemoteSipDomainInWhitelist = source.isIncludeRemoteSipDomainInWhitelist();
			builder.putBool(
				Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.toString(),
				includeRemoteSipDomainInWhitelist );
		}
		{
			final boolean includeSipRegistrarInWhitelist = source.isIncludeSipRegistrarInWhitelist();
			builder.putBool(
				Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.toString(),
				includeSipRegistrarInWhitelist );
		}
		{
			final boolean includeOwnSubnet = source.isIncludeOwnSubnet();
			builder.putBool(
				Values.INCLUDE_OWN_SUBNET.toString(),
				includeOwnSubnet );
		}
		{
			// The whitelist is written as a JSON array through putArray, and copyWithJson reads it
			// back with tryGetArray rather than getObject.
			final PbOptional<InFilterEntryList> networkPeerWhitelist = source.getNetworkPeerWhitelist();
			if ( networkPeerWhitelist.isPresent() ) {
				builder.putArray(
					Stores.NETWORK_PEER_WHITELIST.toString(),
					InFilterEntryListRest.toJsonList( networkPeerWhitelist.get() ) );
			}
		}
		{
			final boolean allowOnlyNegotiatedPeersForRtpRtcp = source.isAllowOnlyNegotiatedPeersForRtpRtcp();
			builder.putBool(
				Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString(),
				allowOnlyNegotiatedPeersForRtpRtcp );
		}
		{
			// Incoming and outgoing rewrite tables both go through TelRewriteManipulationListRest
			// with the same second argument, and are read back through its fromJson, which takes
			// no such argument.
			PbOptional<TelRewriteTable> incomingManipulations = source.getIncomingRewriteRules();
			if ( incomingManipulations.isPresent() ) {
				builder.putArray(
					Stores.INCOMING_MANIPULATIONS.toString(),
					TelRewriteManipulationListRest.toJsonList( incomingManipulations.get(), false ) );
			}
		}
		{
			PbOptional<TelRewriteTable> outgoingManipulations = source.getOutgoingRewriteRules();
			if ( outgoingManipulations.isPresent() ) {
				builder.putArray(
					Stores.OUTGOING_MANIPULATIONS.toString(),
					TelRewriteManipulationListRest.toJsonList( outgoingManipulations.get(), false ) );
			}
		}
		{
			// Routing domains become a JSON array of record names via CsObjectRecordNameSetRest.
			PbOptional<CsObjectRecordNameSet> routingDomains = source.getRoutingDomains();
			if ( routingDomains.isPresent() ) {
				builder.putArray(
					Stores.ROUTING_DOMAINS.toString(),
					CsObjectRecordNameSetRest.toJsonList( routingDomains.get() ) );
			}
		}
		{
			// The comment is written under "displayName" with no presence check, and so are the
			// two FQDN strings below.
			String comment = source.getComment();
			builder.putString( Values.COMMENT.toString(), comment );
		}
		{
			boolean createNewTeamsCarrierNode = source.isCreateNewTeamsCarrierNode();
			builder.putBool( Values.CREATE_NEW_TEAMS_CARRIER_NODE.toString(), createNewTeamsCarrierNode );
		}
		{
			PbOptional<CsObjectRecordName> teamsCarrierNodeName = source.getTeamsCarrierNodeName();
			if ( teamsCarrierNodeName.isPresent() ) {
				builder.putString(
					Values.TEAMS_CARRIER_NODE_NAME.toString(),
					teamsCarrierNodeName.get().toString() );
			}
		}
		{
			String sbcFqdn = source.getSbcFqdn();
			builder.putString( Values.SBC_FQDN.toString(), sbcFqdn );
		}
		{
			String tenantFqdn = source.getTenantFqdn();
			builder.putString( Values.TENANT_FQDN.toString(), tenantFqdn );
		}

		// The result is declared as a JsonElement, but this method always builds an object.
		return builder.build();
	}

	/**
	 * Creates a new template from JSON in which only the "id" key is required. The preset name is
	 * parsed first so that a template with that preset's defaults can be built. All other keys are
	 * then applied by copyWithJson. For example, an object holding only "id" and "tlsPort" yields
	 * the preset's default template with just the TLS port changed, provided SipsnPort.fromInt
	 * yields a port for that number.
	 */
	public static SystemTemplate fromJson(final JsonObject object)
		throws PbRestorationException {
		PbArguments.checkNotNull( object, "object" );

		{
			{
				final PbOptional<TelephonyStackPresetName> systemName = TelephonyStackPresetName
					.fromString( object.getString( Values.SYSTEM_NAME.toString() ) );
				// Restoration fails with an exception naming the "id" key when that key is missing
				// or when fromString yields no preset name from it.
				if ( !systemName.isPresent() ) {
					throw PbRestorationException.newMissingAddressInstance( Values.SYSTEM_NAME.toString() );
				}

				// copyWithJson reads "id" again and sets the same preset name, so the name stays
				// as built here.
				return SystemTemplateRestV2.copyWithJson(
					SystemTemplate.Builder.newInstance( systemName.get() ).build(),
					object );
			}
		}
	}

	/**
	 * Applies the keys present in object onto the builder obtained from source and returns the
	 * built result. Each field follows the same pattern: read the key as an optional, convert it,
	 * and call the setter only when a value comes out. A key that is missing, or for which the
	 * fromString or fromInt call yields nothing, leaves the field as source had it. If a nested
	 * helper throws PbRestorationException, the exception leaves this method and no template is
	 * returned.
	 */
	public static SystemTemplate copyWithJson(final SystemTemplate source, final JsonObject object)
		throws PbRestorationException {
		PbArguments.checkNotNull( source, "source" );
		// Both arguments are checked before any key is read, so a null object fails even when
		// source is valid.
		PbArguments.checkNotNull( object, "object" );

		// Every setter below works on this one builder, and the build() call at the end produces
		// the result.
		final SystemTemplate.Builder builder = source.newBuilder();
		{
			final PbOptional<TelephonyStackPresetName> systemName = TelephonyStackPresetName
				.fromString( object.getString( Values.SYSTEM_NAME.toString() ) );
			// Unlike in fromJson, a missing "id" is not an error here; the preset name from source
			// stays.
			if ( systemName.isPresent() ) {
				builder.setSystemName( systemName.get() );
			}
		}
		{
			final PbOptional<Boolean> createNewNetworkController = object.getBool( Values.CREATE_NEW_NETWORK_CONTROLLER.toString() );
			if ( createNewNetworkController.isPresent() ) {
				builder.setCreateNewNetworkController( createNewNetworkController.get() );
			}
		}
		{
			final PbOptional<String> networkControllerComment = object.getString( Values.NETWORK_CONTROLLER_COMMENT.toString() );
			if ( networkControllerComment.isPresent() ) {
				builder.setNetworkControllerComment( networkControllerComment.get() );
			}
		}
		{
			// The interface filter is set only when its key is in the object, so the source value
			// carries over otherwise, as it does for other fields.
			final PbOptional<String> interfcString = object.getString( Values.NETWORK_CONTROLLER_INTERFC.toString() );
			if ( interfcString.isPresent() ) {
				// This fromString takes the optional string itself and returns a filter directly
				// rather than an optional, so no second presence check follows.
				final InInterfaceIdentifierFilter interfc = InInterfaceIdentifierFilter
					.fromString( interfcString );
				builder.setInterface( interfc );
			}
		}
		{
			// Like the interface filter, the IP version filter is set only when its key is in the
			// object and is otherwise left at the source value.
			final PbOptional<String> ipVersionString = object.getString( Values.NETWORK_CONTROLLER_IP_VERSION.toString() );
			if ( ipVersionString.isPresent() ) {
				final InAddressVersionFilter ipVersion = InAddressVersionFilter
					.fromString( ipVersionString );
				builder.setIpVersion( ipVersion );
			}
		}
		{
			// Like the interface filter, the IP address filter is set only when its key is in the
			// object and is otherwise left at the source value.
			final PbOptional<String> ipAddressString = object.getString( Values.NETWORK_CONTROLLER_IP_ADDRESS.toString() );
			if ( ipAddressString.isPresent() ) {
				final InAddressFilter ipAddress = InAddressFilter
					.fromString( ipAddressString );
				builder.setIpAddress( ipAddress );
			}
		}
		{
			final PbOptional<Boolean> enableReverseDnsLookup = object.getBool( Values.ENABLE_REVERSE_DNS_LOOKUP.toString() );
			if ( enableReverseDnsLookup.isPresent() ) {
				builder.setEnableReverseDnsLookup( enableReverseDnsLookup.get() );
			}
		}
		{
			final PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName
				.fromString( object.getString( Values.NETWORK_CONTROLLER_NAME.toString() ) );
			if ( networkControllerName.isPresent() ) {
				builder.setNetworkControllerName( networkControllerName.get() );
			}
		}
		{
			// getInt yields an optional number, which SipsnPort.fromInt converts. If fromInt
			// yields no port, the source port stays.
			final PbOptional<SipsnPort> udpTcpPort = SipsnPort.fromInt( object.getInt( Values.UDP_TCP_PORT.toString() ) );
			if ( udpTcpPort.isPresent() ) {
				builder.setUdpTcpPort( udpTcpPort.get() );
			}
		}
		{
			final PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt( object.getInt( Values.TLS_PORT.toString() ) );
			if ( tlsPort.isPresent() ) {
				builder.setTlsPort( tlsPort.get() );
			}
		}
		{
			// Nested objects are fetched with getObject and parsed whole by the Rest helper. The
			// result replaces the source range as one value, with no merging of individual range
			// fields.
			final PbOptional<JsonObject> udpPortRange = object.getObject( Stores.UDP_PORT_RANGE.toString() );
			if ( udpPortRange.isPresent() ) {
				builder.setUdpPortRange(
					InUdpPortRangeRest.fromJson( udpPortRange.get() ) );
			}
		}
		{
			final PbOptional<JsonObject> tcpPortRange = object.getObject( Stores.TCP_PORT_RANGE.toString() );
			if ( tcpPortRange.isPresent() ) {
				builder.setTcpPortRange(
					InTcpPortRangeRest.fromJson( tcpPortRange.get() ) );
			}
		}
		{
			final PbOptional<SipInterconnectionType> sipInterconnection = SipInterconnectionType
				.fromString( object.getString( Values.SIP_INTERCONNECTION.toString() ) );
			if ( sipInterconnection.isPresent() ) {
				builder.setSipInterconnection( sipInterconnection.get() );
			}
		}
		{
			// A present remote SIP domain object replaces the source's domain options as a whole,
			// and SipDomainOptionsRest decides how that object's own missing keys are handled.
			final PbOptional<JsonObject> remoteSipDomain = object.getObject( Stores.REMOTE_SIP_DOMAIN.toString() );
			if ( remoteSipDomain.isPresent() ) {
				builder.setRemoteSipDomain(
					SipDomainOptionsRest.fromJson( remoteSipDomain.get() ) );
			}
		}
		{
			final PbOptional<SipsnHost> localSipDomain = SipsnHost.fromString( object.getString( Values.LOCAL_SIP_DOMAIN.toString() ) );
			if ( localSipDomain.isPresent() ) {
				builder.setLocalSipDomain( localSipDomain.get() );
			}
		}
		{
			final PbOptional<Boolean> activateClientAuthentication = object.getBool( Values.ACTIVATE_CLIENT_AUTHENTICATION.toString() );
			if ( activateClientAuthentication.isPresent() ) {
				builder.setActivateClientAuthentication( activateClientAuthentication.get() );
			}
		}
		{
			// The credentials object replaces the source credentials. The activation flags are
			// separate keys and are not set from whether credentials are given.
			final PbOptional<JsonObject> clientCredentials = object.getObject( Stores.CLIENT_CREDENTIALS.toString() );
			if ( clientCredentials.isPresent() ) {
				builder.setClientCredentials(
					SipauthCredentialsRest.fromJson( clientCredentials.get() ) );
			}
		}
		{
			final PbOptional<Boolean> activateServerAuthentication = object.getBool( Values.ACTIVATE_SERVER_AUTHENTICATION.toString() );
			if ( activateServerAuthentication.isPresent() ) {
				builder.setActivateServerAuthentication( activateServerAuthentication.get() );
			}
		}
		{
			final PbOptional<JsonObject> serverCredentials = object.getObject( Stores.SERVER_CREDENTIALS.toString() );
			if ( serverCredentials.isPresent() ) {
				builder.setServerCredentials(
					SipauthCredentialsRest.fromJson( serverCredentials.get() ) );
			}
		}
		{
			PbOptional<SipsnIri> registrarUri = SipsnIri.fromString( object.getString( Values.REGISTRAR_URI.toString() ) );
			if ( registrarUri.isPresent() ) {
				builder.setRegistrarUri( registrarUri.get() );
			}
		}
		{
			PbOptional<String> addressOfRecord = object.getString( Values.ADDRESS_OF_RECORD.toString() );
			if ( addressOfRecord.isPresent() ) {
				builder.setAddressOfRecord( addressOfRecord.get() );
			}
		}
		{
			PbOptional<JsonObject> sipRegistrar = object.getObject( Stores.SIP_REGISTRAR.toString() );
			if ( sipRegistrar.isPresent() ) {
				builder.setSipRegistrar(
					TelMatchRest.fromJson( sipRegistrar.get() ) );
			}
		}
		{
			PbOptional<Boolean> useNetworkPeerWhitelist = object.getBool( Values.USE_NETWORK_PEER_WHITELIST.toString() );
			if ( useNetworkPeerWhitelist.isPresent() ) {
				builder.setUseNetworkPeerWhitelist( useNetworkPeerWhitelist.get() );
			}
		}
		{
			PbOptional<Boolean> includeRemoteSipDomainInWhitelist = object.getBool(
				Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.toString() );
			if ( includeRemoteSipDomainInWhitelist.isPresent() ) {
				builder.setIncludeRemoteSipDomainInWhitelist( includeRemoteSipDomainInWhitelist.get() );
			}
		}
		{
			PbOptional<Boolean> includeSipRegistrarInWhitelist = object.getBool(
				Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.toString() );
			if ( includeSipRegistrarInWhitelist.isPresent() ) {
				builder.setIncludeSipRegistrarInWhitelist( includeSipRegistrarInWhitelist.get() );
			}
		}
		{
			PbOptional<Boolean> includeOwnSubnet = object.getBool(
				Values.INCLUDE_OWN_SUBNET.toString() );
			if ( includeOwnSubnet.isPresent() ) {
				builder.setIncludeOwnSubnet( includeOwnSubnet.get() );
			}
		}
		{
			// Arrays are fetched with tryGetArray. A present array replaces the whole whitelist,
			// so sending entries overwrites the source list instead of adding to it.
			PbOptional<JsonArray> networkPeerWhitelist = object.tryGetArray( Stores.NETWORK_PEER_WHITELIST.toString() );
			if ( networkPeerWhitelist.isPresent() ) {
				builder.setNetworkPeerWhitelist(
					InFilterEntryListRest.fromJson( networkPeerWhitelist.get() ) );
			}
		}
		{
			PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp = object.getBool( Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString() );
			if ( allowOnlyNegotiatedPeersForRtpRtcp.isPresent() ) {
				builder.setAllowOnlyNegotiatedPeersForRtpRtcp( allowOnlyNegotiatedPeersForRtpRtcp.get() );
			}
		}
		{
			// Both rewrite tables follow the same replace-as-a-whole rule as the whitelist.
			PbOptional<JsonArray> incomingManipulations = object.tryGetArray( Stores.INCOMING_MANIPULATIONS.toString() );
			if ( incomingManipulations.isPresent() ) {
				builder.setIncomingRewriteRules(
					TelRewriteManipulationListRest.fromJson( incomingManipulations.get() ) );
			}
		}
		{
			PbOptional<JsonArray> outgoingManipulations = object.tryGetArray( Stores.OUTGOING_MANIPULATIONS.toString() );
			if ( outgoingManipulations.isPresent() ) {
				builder.setOutgoingRewriteRules(
					TelRewriteManipulationListRest.fromJson( outgoingManipulations.get() ) );
			}
		}
		{
			// A present routing domain array replaces the whole set taken from source.
			PbOptional<JsonArray> routingDomains = object.tryGetArray( Stores.ROUTING_DOMAINS.toString() );
			if ( routingDomains.isPresent() ) {
				builder.setRoutingDomains(
					CsObjectRecordNameSetRest.fromJson( routingDomains.get() ) );
			}
		}
		{
			// The comment arrives under "displayName", matching what toJson writes for the same
			// field.
			PbOptional<String> comment = object.getString( Values.COMMENT.toString() );
			if ( comment.isPresent() ) {
				builder.setComment( comment.get() );
			}
		}
		{
			PbOptional<Boolean> createNewTeamsCarrierNode = object.getBool(
				Values.CREATE_NEW_TEAMS_CARRIER_NODE.toString() );
			if ( createNewTeamsCarrierNode.isPresent() ) {
				builder.setCreateNewTeamsCarrierNode( createNewTeamsCarrierNode.get() );
			}
		}
		{
			PbOptional<CsObjectRecordName> teamsCarrierNodeName = CsObjectRecordName
				.fromString( object.getString( Values.TEAMS_CARRIER_NODE_NAME.toString() ) );
			if ( teamsCarrierNodeName.isPresent() ) {
				builder.setTeamsCarrierNodeName( teamsCarrierNodeName.get() );
			}
		}
		{
			PbOptional<String> sbcFqdn = object.getString(
				Values.SBC_FQDN.toString() );
			if ( sbcFqdn.isPresent() ) {
				builder.setSbcFqdn( sbcFqdn.get() );
			}
		}
		{
			PbOptional<String> tenantFqdn = object.getString(
				Values.TENANT_FQDN.toString() );
			if ( tenantFqdn.isPresent() ) {
				builder.setTenantFqdn( tenantFqdn.get() );
			}
		}

		// The returned template holds source's values, changed by every key that was applied
		// above.
		return builder.build();
	}

	/**
	 * Key names for scalar JSON members. Several differ from the constant names:
	 * NETWORK_CONTROLLER_COMMENT maps to "networkControllerDisplayName", COMMENT to "displayName"
	 * and INCLUDE_OWN_SUBNET to "includeOwnSubnetInWhitelist", so the string here, not the
	 * constant name, decides the key.
	 */
	private enum Values {
		/**
		 * The preset name travels as "id", the one key that fromJson insists on.
		 */
		SYSTEM_NAME( "id" ),
		CREATE_NEW_NETWORK_CONTROLLER( "createNewNetworkController" ),
		NETWORK_CONTROLLER_COMMENT( "networkControllerDisplayName" ),
		NETWORK_CONTROLLER_INTERFC( "networkControllerInterface" ),
		NETWORK_CONTROLLER_IP_VERSION( "networkControllerIpVersion" ),
		NETWORK_CONTROLLER_IP_ADDRESS( "networkControllerIpAddress" ),
		ENABLE_REVERSE_DNS_LOOKUP( "enableReverseDnsLookup" ),
		/**
		 * The network controller record name is exchanged as "networkControllerId", and the Teams
		 * carrier node name likewise as "teamsCarrierNodeId".
		 */
		NETWORK_CONTROLLER_NAME( "networkControllerId" ),
		UDP_TCP_PORT( "udpTcpPort" ),
		TLS_PORT( "tlsPort" ),
		SIP_INTERCONNECTION( "sipInterconnection" ),
		LOCAL_SIP_DOMAIN( "localSipDomain" ),
		ACTIVATE_CLIENT_AUTHENTICATION( "activateClientAuthentication" ),
		ACTIVATE_SERVER_AUTHENTICATION( "activateServerAuthentication" ),
		REGISTRAR_URI( "registrarUri" ),
		ADDRESS_OF_RECORD( "addressOfRecord" ),
		USE_NETWORK_PEER_WHITELIST( "useNetworkPeerWhitelist" ),
		INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST( "includeRemoteSipDomainInWhitelist" ),
		INCLUDE_SIP_REGISTRAR_IN_WHITELIST( "includeSipRegistrarInWhitelist" ),
		INCLUDE_OWN_SUBNET( "includeOwnSubnetInWhitelist" ),
		ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP( "allowOnlyNegotiatedPeersForRtpRtcp" ),
		COMMENT( "displayName" ),
		CREATE_NEW_TEAMS_CARRIER_NODE( "createNewTeamsCarrierNode" ),
		TEAMS_CARRIER_NODE_NAME( "teamsCarrierNodeId" ),
		SBC_FQDN( "sbcFqdn" ),
		TENANT_FQDN( "tenantFqdn" );

		private final String name;

		Values( final String name ) {
			// Each constant passes its key through here, so a null key fails when the enum is
			// first initialised.
			PbArguments.checkNotNull( name, "name" );

			this.name = name;
		}

		/**
		 * toString returns the JSON key rather than the constant name, which is why every lookup
		 * above calls toString().
		 */
		@Override
		public String toString() {
			return this.name;
		}

	}

	/**
	 * Key names for members whose value is a nested object or array handled by another Rest class.
	 * toJson writes these with put or putArray, and copyWithJson reads them with getObject or
	 * tryGetArray.
	 */
	private enum Stores {
		UDP_PORT_RANGE( "udpPortRange" ),
		TCP_PORT_RANGE( "tcpPortRange" ),
		REMOTE_SIP_DOMAIN( "remoteSipDomain" ),
		CLIENT_CREDENTIALS( "clientCredentials" ),
		SERVER_CREDENTIALS( "serverCredentials" ),
		SIP_REGISTRAR( "sipRegistrar" ),
		NETWORK_PEER_WHITELIST( "networkPeerWhitelist" ),
		INCOMING_MANIPULATIONS( "incomingManipulations" ),
		OUTGOING_MANIPULATIONS( "outgoingManipulations" ),
		ROUTING_DOMAINS( "routingDomains" );

		private final String name;

		Stores( final String name ) {
			PbArguments.checkNotNull( name, "name" );

			this.name = name;
		}

		/**
		 * As in Values, toString yields the JSON key rather than the constant name.
		 */
		@Override
		public String toString() {
			return this.name;
		}

	}

	//
	// Constructor
	//

	private SystemTemplateRestV2() {
		// prevent instantiation.
	}

	/**
	 * Reads the version 2 IPCX store as the version 2 JSON form it is the store of.
	 */
	public static SystemTemplate copyFromIpcxStruct(final SystemTemplate source, final PbStore store) throws PbRestorationException {
		// RestIpcxStoreUtils first turns the store into a JSON object, so the same rules apply:
		// keys absent from the store keep the values of source, and "id" is optional here, unlike
		// in fromJson.
		return copyWithJson(source, RestIpcxStoreUtils.toJsonObject(store));
	}
}
