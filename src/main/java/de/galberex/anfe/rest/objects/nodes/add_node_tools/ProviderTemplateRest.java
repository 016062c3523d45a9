/*
 * Converts a ProviderTemplate to and from a JSON object, and to and from an
 * AnfeIpcxProviderTemplate struct by way of that same JSON form. toJson always writes the provider
 * name, the top-level flags, the remote SIP domain and the comment. It writes optional values only
 * when present and defaultable ones only when not default, and it drops a whole group of dependent
 * keys when that group's flag is false. copyWithJson does the reverse as an overlay: each key
 * found in the object replaces the matching value on a builder taken from an existing template,
 * and each absent key leaves that value unchanged. fromJson and the IPCX methods both go through
 * these two methods, with key strings taken from the private Values and Stores enums.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.monitor.rest.InTcpPortRangeRest;
import de.galberex.anfe.monitor.rest.InUdpPortRangeRest;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.anfe.rest.objects.nodes.TelMatchExtensionRangeRest;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteListRest;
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
import de.galberex.xzwo.in.map.static_.InMapStaticOptionsHost;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxProviderTemplate;
import de.galberex.pb.PbStoreOptions;

/**
 * Static-only utility; the private constructor at the end keeps it from being instantiated.
 */
public final class ProviderTemplateRest {
	/**
	 * Builds the JSON in a fixed key order. Any value hidden behind a false flag is not written,
	 * even if the template holds it. For example, with createNewNetworkController false, the
	 * interface, IP version, IP address, display name and reverse DNS keys are all absent, and
	 * only networkControllerId can appear.
	 */
	public static JsonElement toJson(ProviderTemplate source) {
		// Rejects a null template before any getter is called.
		PbArguments.checkNotNull(source, "source");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		// The provider name is required, so it is written unconditionally under the key "id".
		TelephonyStackPresetName providerName = source.getProviderName();
		builder.putString(Values.PROVIDER_NAME.toString(),
						  providerName.toString());
		PbDefaultable<TelMatchExtensionRange> deutscheTelekomNumberExtensionRange =
			source.getDeutscheTelekomNumberExtensionRange();
		// A default range is left out, so reading this JSON back leaves whatever range the target
		// builder already has.
		if (!deutscheTelekomNumberExtensionRange.isDefault()) {
			builder.putObject(Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.toString(),
							  TelMatchExtensionRangeRest.toJson(deutscheTelekomNumberExtensionRange.get()));
		}
		// Boolean flags are always written, even when false, so the reader sees an explicit value
		// rather than keeping the target's one.
		boolean createNewDeutscheTelekomSipTrunk =
			source.isCreateNewDeutscheTelekomSipTrunk();
		builder.putBool(Values.CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK.toString(),
						createNewDeutscheTelekomSipTrunk);
		// The value comes from getDeutscheTelekomSipTrunkId but is written under the
		// deutscheTelekomSipTrunkName key; copyWithJson reads that key back into
		// setDeutscheTelekomSipTrunkId.
		PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkName =
			source.getDeutscheTelekomSipTrunkId();
		if (deutscheTelekomSipTrunkName.isPresent()) {
			builder.putString(Values.DEUTSCHE_TELEKOM_SIP_TRUNK_NAME.toString(),
							  deutscheTelekomSipTrunkName.get().toString());
		}
		boolean createNewNetworkController = source.isCreateNewNetworkController();
		builder.putBool(Values.CREATE_NEW_NETWORK_CONTROLLER.toString(),
						createNewNetworkController);
		// The two branches are exclusive: details for a new controller when the flag is true,
		// otherwise only the name of an existing controller.
		if (createNewNetworkController) {
			PbOptional<String> networkControllerComment =
				source.getNetworkControllerComment();
			if (networkControllerComment.isPresent()) {
				builder.putString(Values.NETWORK_CONTROLLER_COMMENT.toString(),
								  networkControllerComment.get());
			}
			PbOptional<InInterfaceIdentifierFilter> interfc = source.getInterface();
			if (interfc.isPresent()) {
				builder.putString(Values.NETWORK_CONTROLLER_INTERFC.toString(),
								  interfc.get().toString());
			}
			PbOptional<InAddressVersionFilter> ipVersion = source.getIpVersion();
			if (ipVersion.isPresent()) {
				builder.putString(Values.NETWORK_CONTROLLER_IP_VERSION.toString(),
								  ipVersion.get().toString());
			}
			PbOptional<InAddressFilter> ipAddress = source.getIpAddress();
			if (ipAddress.isPresent()) {
				builder.putString(Values.NETWORK_CONTROLLER_IP_ADDRESS.toString(),
								  ipAddress.get().toString());
			}
			PbDefaultable<Boolean> enableReverseDnsLookup =
				source.getEnableReverseDnsLookup();
			// Only a reverse DNS setting that differs from the default is emitted. Because it sits
			// inside the branch, it is also dropped whenever no new controller is created.
			if (!enableReverseDnsLookup.isDefault()) {
				builder.putBool(Values.ENABLE_REVERSE_DNS_LOOKUP.toString(),
								enableReverseDnsLookup.get());
			}
		} else {
			PbOptional<CsObjectRecordName> networkControllerName =
				source.getNetworkControllerName();
			if (networkControllerName.isPresent()) {
				builder.putString(Values.NETWORK_CONTROLLER_NAME.toString(),
								  networkControllerName.get().toString());
			}
		}
		// Ports go out as plain JSON integers via intValue; copyWithJson turns them back with
		// SipsnPort.fromInt.
		PbDefaultable<SipsnPort> udpTcpPort = source.getUdpTcpPort();
		if (!udpTcpPort.isDefault()) {
			builder.putInt(Values.UDP_TCP_PORT.toString(),
						   udpTcpPort.get().intValue());
		}
		PbDefaultable<SipsnPort> tlsPort = source.getTlsPort();
		if (!tlsPort.isDefault()) {
			builder.putInt(Values.TLS_PORT.toString(),
						   tlsPort.get().intValue());
		}
		// Port ranges are nested objects produced by their own converters and stored under Stores
		// keys rather than Values keys.
		PbOptional<InUdpPortRange> udpPortRange = source.getUdpPortRange();
		if (udpPortRange.isPresent()) {
			builder.put(Stores.UDP_PORT_RANGE.toString(),
						InUdpPortRangeRest.toJson(udpPortRange.get()));
		}
		PbOptional<InTcpPortRange> tcpPortRange = source.getTcpPortRange();
		if (tcpPortRange.isPresent()) {
			builder.put(Stores.TCP_PORT_RANGE.toString(),
						InTcpPortRangeRest.toJson(tcpPortRange.get()));
		}
		boolean activateNatTraversal = source.isActivateNatTraversal();
		builder.putBool(Values.ACTIVATE_NAT_TRAVERSAL.toString(),
						activateNatTraversal);
		// The NAT group nests two levels deep. The fixed-port keys appear only when both
		// activateNatTraversal and natDeviceHasFixedPortMapping are true. With
		// activateNatTraversal false, even the natDeviceHasFixedPortMapping flag itself is
		// omitted.
		if (activateNatTraversal) {
			PbOptional<InMapStaticOptionsHost> externalHost = source.getExternalHost();
			if (externalHost.isPresent()) {
				builder.putString(Values.EXTERNAL_HOST.toString(),
								  externalHost.get().toString());
			}
			boolean natDeviceHasFixedPortMapping =
				source.isNatDeviceHasFixedPortMapping();
			builder.putBool(Values.NAT_DEVICE_HAS_FIXED_PORT_MAPPING.toString(),
							natDeviceHasFixedPortMapping);
			if (natDeviceHasFixedPortMapping) {
				PbOptional<SipsnPort> fixedUdpTcpPort = source.getFixedUdpTcpPort();
				if (fixedUdpTcpPort.isPresent()) {
					builder.putInt(Values.FIXED_UDP_TCP_PORT.toString(),
								   fixedUdpTcpPort.get().intValue());
				}
				PbOptional<SipsnPort> fixedTlsPort = source.getFixedTlsPort();
				if (fixedTlsPort.isPresent()) {
					builder.putInt(Values.FIXED_TLS_PORT.toString(),
								   fixedTlsPort.get().intValue());
				}
				PbOptional<UdpPort> fixedUdpPortRangeStart =
					source.getFixedUdpPortRangeStart();
				if (fixedUdpPortRangeStart.isPresent()) {
					builder.putInt(Values.FIXED_UDP_PORT_RANGE_START.toString(),
								   fixedUdpPortRangeStart.get().intValue());
				}
				PbOptional<TcpPort> fixedTcpPortRangeStart =
					source.getFixedTcpPortRangeStart();
				if (fixedTcpPortRangeStart.isPresent()) {
					builder.putInt(Values.FIXED_TCP_PORT_RANGE_START.toString(),
								   fixedTcpPortRangeStart.get().intValue());
				}
			}
		}
		boolean nodeViaSipTrunking = source.isNodeViaSipTrunking();
		builder.putBool(Values.NODE_VIA_SIP_TRUNKING.toString(),
						nodeViaSipTrunking);
		// The remote SIP domain is not optional here, so its nested object is always present.
		SipDomainOptions remoteSipDomain = source.getRemoteSipDomain();
		builder.put(Stores.REMOTE_SIP_DOMAIN.toString(),
					SipDomainOptionsRest.toJson(remoteSipDomain));
		PbOptional<SipsnHost> localSipDomain = source.getLocalSipDomain();
		if (localSipDomain.isPresent()) {
			builder.putString(Values.LOCAL_SIP_DOMAIN.toString(),
							  localSipDomain.get().toString());
		}
		boolean activateClientAuthentication =
			source.isActivateClientAuthentication();
		builder.putBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.toString(),
						activateClientAuthentication);
		// Credentials are written only while client authentication is active, and even then only
		// if the template holds some.
		if (activateClientAuthentication) {
			PbOptional<SipauthCredentials> credentials = source.getCredentials();
			if (credentials.isPresent()) {
				builder.put(Stores.CREDENTIALS.toString(),
							SipauthCredentialsRest.toJson(credentials.get()));
			}
		}
		PbOptional<SipsnIri> registrarUri = source.getRegistrarUri();
		if (registrarUri.isPresent()) {
			builder.putString(Values.REGISTRAR_URI.toString(),
							  registrarUri.get().toString());
		}
		// The address of record is already a String, so toString returns the same text.
		PbOptional<String> addressOfRecord = source.getAddressOfRecord();
		if (addressOfRecord.isPresent()) {
			builder.putString(Values.ADDRESS_OF_RECORD.toString(),
							  addressOfRecord.get().toString());
		}
		PbOptional<SipsnIri> proxyUri = source.getProxyUri();
		if (proxyUri.isPresent()) {
			builder.putString(Values.PROXY_URI.toString(),
							  proxyUri.get().toString());
		}
		PbOptional<SipsnIri> primaryProxyUri = source.getPrimaryProxyUri();
		if (primaryProxyUri.isPresent()) {
			builder.putString(Values.PRIMARY_PROXY_URI.toString(),
							  primaryProxyUri.get().toString());
		}
		PbOptional<SipsnIri> secondaryProxyUri = source.getSecondaryProxyUri();
		if (secondaryProxyUri.isPresent()) {
			builder.putString(Values.SECONDARY_PROXY_URI.toString(),
							  secondaryProxyUri.get().toString());
		}
		boolean defineAssertedUri = source.isDefineAssertedUri();
		builder.putBool(Values.DEFINE_ASSERTED_URI.toString(),
						defineAssertedUri);
		// The asserted URI host is written with encode() rather than toString(); copyWithJson
		// reads it back through SipsnHost.fromString.
		if (defineAssertedUri) {
			PbOptional<String> assertedUri = source.getAssertedUri();
			if (assertedUri.isPresent()) {
				builder.putString(Values.ASSERTED_URI.toString(),
								  assertedUri.get());
			}
			PbOptional<SipsnHost> assertedUriHost = source.getAssertedUriHost();
			if (assertedUriHost.isPresent()) {
				builder.putString(Values.ASSERTED_URI_HOST.toString(),
								  assertedUriHost.get().encode());
			}
		}
		boolean useNetworkPeerWhitelist = source.isUseNetworkPeerWhitelist();
		builder.putBool(Values.USE_NETWORK_PEER_WHITELIST.toString(),
						useNetworkPeerWhitelist);
		// Every whitelist key, including the RTP/RTCP flag, is written only when the peer
		// whitelist is in use.
		if (useNetworkPeerWhitelist) {
			boolean includeRemoteSipDomainInWhitelist =
				source.isIncludeRemoteSipDomainInWhitelist();
			builder.putBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.toString(),
							includeRemoteSipDomainInWhitelist);
			boolean includeSipRegistrarInWhitelist =
				source.isIncludeSipRegistrarInWhitelist();
			builder.putBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.toString(),
							includeSipRegistrarInWhitelist);
			boolean includeProxyInWhitelist = source.isIncludeProxyInWhitelist();
			builder.putBool(Values.INCLUDE_PROXY_IN_WHITELIST.toString(),
							includeProxyInWhitelist);
			PbOptional<InFilterEntryList> networkPeerWhitelist =
				source.getNetworkPeerWhitelist();
			if (networkPeerWhitelist.isPresent()) {
				builder.putArray(Stores.NETWORK_PEER_WHITELIST.toString(),
								 InFilterEntryListRest.toJsonList(
									 networkPeerWhitelist.get()));
			}
			boolean allowOnlyNegotiatedPeersForRtpRtcp =
				source.isAllowOnlyNegotiatedPeersForRtpRtcp();
			builder.putBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString(),
							allowOnlyNegotiatedPeersForRtpRtcp);
		}
		// Only the table's rewrites list is converted, through TelRewriteListRest, into a JSON
		// array; the same happens for the outgoing rules below.
		PbOptional<TelRewriteTable> incomingRewriteRules =
			source.getIncomingRewriteRules();
		if (incomingRewriteRules.isPresent()) {
			builder.putArray(Stores.INCOMING_REWRITE_RULES.toString(),
							 TelRewriteListRest.fromTelRewriteList(
								 incomingRewriteRules.get()
									 .getRewrites()).toJson());
		}
		PbOptional<TelRewriteTable> outgoingRewriteRules =
			source.getOutgoingRewriteRules();
		if (outgoingRewriteRules.isPresent()) {
			builder.putArray(Stores.OUTGOING_REWRITE_RULES.toString(),
							 TelRewriteListRest.fromTelRewriteList(
								 outgoingRewriteRules.get()
									 .getRewrites()).toJson());
		}
		PbOptional<Region> region = source.getRegion();
		if (region.isPresent()) {
			builder.putString(Values.REGION.toString(),
							  region.get().toString());
		}
		// Routing domains become a JSON array of record names.
		PbOptional<CsObjectRecordNameSet> routingDomains = source.getRoutingDomains();
		if (routingDomains.isPresent()) {
			builder.putArray(Stores.ROUTING_DOMAINS.toString(),
							 CsObjectRecordNameSetRest.toJsonList(
								 routingDomains.get()));
		}
		// The comment is a plain String, written unconditionally under the key "displayName".
		String comment = source.getComment();
		builder.putString(Values.COMMENT.toString(),
						  comment);
		return builder.build();
	}

	/**
	 * Creates a template from JSON alone. The provider name is mandatory because
	 * ProviderTemplate.Builder.newInstance needs it. The method builds a template holding only
	 * that name and then overlays every other key through copyWithJson.
	 */
	public static ProviderTemplate fromJson(JsonObject object)
		throws PbRestorationException {
		PbArguments.checkNotNull(object, "object");
		PbOptional<TelephonyStackPresetName> providerName =
			TelephonyStackPresetName.fromString(object.getString(Values.PROVIDER_NAME.toString())
				);
		// Throws when the "id" key is missing or when fromString yields no preset for it; nothing
		// else is read in that case.
		if (!providerName.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.PROVIDER_NAME.
																  toString());
		}
		// copyWithJson reads the provider name again and sets the same value, so the result keeps
		// the name checked above.
		return copyWithJson(ProviderTemplate.Builder.newInstance(
			providerName.get()).build(), object);
	}

	/**
	 * Overlays the JSON onto a builder obtained from source.newBuilder() and returns the built
	 * result. Unlike toJson, it reads every key regardless of the flags. A dependent key such as
	 * externalHost is therefore applied even when activateNatTraversal is false in the JSON.
	 */
	public static ProviderTemplate copyWithJson(ProviderTemplate source, JsonObject object)
		throws PbRestorationException {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");
		ProviderTemplate.Builder builder = source.newBuilder();
		// Unlike fromJson, a missing or unrecognized provider name here is not an error; the
		// source's name is kept.
		PbOptional<TelephonyStackPresetName> providerName =
			TelephonyStackPresetName.fromString(object.getString(Values.PROVIDER_NAME.toString())
				);
		if (providerName.isPresent()) {
			builder.setProviderName(providerName.get());
		}
		PbOptional<JsonObject> deutscheTelekomExtensionRange =
			object.getObject(Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.toString());
		if (deutscheTelekomExtensionRange.isPresent()) {
			builder.setDeutscheTelekomNumberExtensionRange(TelMatchExtensionRangeRest.fromJson(
				deutscheTelekomExtensionRange.get()));
		}
		PbOptional<Boolean> createNewDeutscheTelekomSipTrunk =
			object.getBool(Values.CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK.toString());
		if (createNewDeutscheTelekomSipTrunk.isPresent()) {
			builder.setCreateNewDeutscheTelekomSipTrunk(createNewDeutscheTelekomSipTrunk.
				get());
		}
		// When fromString yields nothing, either because the key is absent or because the text is
		// not accepted, the source's trunk id is kept.
		PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkName =
			CsObjectRecordName.fromString(object.getString(Values.DEUTSCHE_TELEKOM_SIP_TRUNK_NAME.
				toString()));
		if (deutscheTelekomSipTrunkName.isPresent()) {
			builder.setDeutscheTelekomSipTrunkId(deutscheTelekomSipTrunkName.get());
		}
		// Flags and their dependent values are applied independently, so the order of these blocks
		// does not change the result.
		PbOptional<Boolean> createNewNetworkController =
			object.getBool(Values.CREATE_NEW_NETWORK_CONTROLLER.toString());
		if (createNewNetworkController.isPresent()) {
			builder.setCreateNewNetworkController(createNewNetworkController.get());
		}
		PbOptional<String> networkControllerComment =
			object.getString(Values.NETWORK_CONTROLLER_COMMENT.toString());
		if (networkControllerComment.isPresent()) {
			builder.setNetworkControllerComment(networkControllerComment.get());
		}
		// These three are passed to the builder only when their key is present. Each call then
		// replaces the interface, IP version and IP address with whatever fromString returns.
		if (object.getString(Values.NETWORK_CONTROLLER_INTERFC.toString()).isPresent()) {
			InInterfaceIdentifierFilter interfc =
				InInterfaceIdentifierFilter.fromString(object.getString(Values.NETWORK_CONTROLLER_INTERFC.
					toString()));
			builder.setInterface(interfc);
		}
		if (object.getString(Values.NETWORK_CONTROLLER_IP_VERSION.toString()).isPresent()) {
			InAddressVersionFilter ipVersion =
				InAddressVersionFilter.fromString(object.getString(Values.NETWORK_CONTROLLER_IP_VERSION.
					toString()));
			builder.setIpVersion(ipVersion);
		}
		if (object.getString(Values.NETWORK_CONTROLLER_IP_ADDRESS.toString()).isPresent()) {
			InAddressFilter ipAddress =
				InAddressFilter.fromString(object.getString(Values.NETWORK_CONTROLLER_IP_ADDRESS.
					toString()));
			builder.setIpAddress(ipAddress);
		}
		PbOptional<Boolean> enableReverseDnsLookup =
			object.getBool(Values.ENABLE_REVERSE_DNS_LOOKUP.toString());
		if (enableReverseDnsLookup.isPresent()) {
			builder.setEnableReverseDnsLookup(enableReverseDnsLookup.get());
		}
		// networkControllerId is read even when createNewNetworkController is true, although
		// toJson never writes both.
		PbOptional<CsObjectRecordName> networkControllerName =
			CsObjectRecordName.fromString(object.getString(Values.NETWORK_CONTROLLER_NAME.
				toString()));
		if (networkControllerName.isPresent()) {
			builder.setNetworkControllerName(networkControllerName.get());
		}
		// A missing key or an int that SipsnPort.fromInt does not accept leaves the source port
		// unchanged; the same pattern holds for the other port fields below.
		PbOptional<SipsnPort> udpTcpPort =
			SipsnPort.fromInt(object.getInt(Values.UDP_TCP_PORT.toString()));
		if (udpTcpPort.isPresent()) {
			builder.setUdpTcpPort(udpTcpPort.get());
		}
		PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt(object.getInt(Values.TLS_PORT.
																		  toString()));
		if (tlsPort.isPresent()) {
			builder.setTlsPort(tlsPort.get());
		}
		// Nested objects are handed to their converters, whose PbRestorationException propagates
		// out of this method.
		PbOptional<JsonObject> udpPortRange =
			object.getObject(Stores.UDP_PORT_RANGE.toString());
		if (udpPortRange.isPresent()) {
			builder.setUdpPortRange(InUdpPortRangeRest.fromJson(udpPortRange.get()));
		}
		PbOptional<JsonObject> tcpPortRange =
			object.getObject(Stores.TCP_PORT_RANGE.toString());
		if (tcpPortRange.isPresent()) {
			builder.setTcpPortRange(InTcpPortRangeRest.fromJson(tcpPortRange.get()));
		}
		PbOptional<Boolean> activateNatTraversal =
			object.getBool(Values.ACTIVATE_NAT_TRAVERSAL.toString());
		if (activateNatTraversal.isPresent()) {
			builder.setActivateNatTraversal(activateNatTraversal.get());
		}
		// The external host is applied whenever the key is present, independent of the NAT
		// traversal flag read just above.
		PbOptional<InMapStaticOptionsHost> externalHost =
			InMapStaticOptionsHost.fromString(object.getString(Values.EXTERNAL_HOST.
				toString()));
		if (externalHost.isPresent()) {
			builder.setExternalHost(externalHost.get());
		}
		PbOptional<Boolean> natDeviceHasFixedPortMapping =
			object.getBool(Values.NAT_DEVICE_HAS_FIXED_PORT_MAPPING.toString());
		if (natDeviceHasFixedPortMapping.isPresent()) {
			builder.setNatDeviceHasFixedPortMapping(natDeviceHasFixedPortMapping.get());
		}
		PbOptional<SipsnPort> fixedUdpTcpPort =
			SipsnPort.fromInt(object.getInt(Values.FIXED_UDP_TCP_PORT.toString()));
		if (fixedUdpTcpPort.isPresent()) {
			builder.setFixedUdpTcpPort(fixedUdpTcpPort.get());
		}
		PbOptional<SipsnPort> fixedTlsPort =
			SipsnPort.fromInt(object.getInt(Values.FIXED_TLS_PORT.toString()));
		if (fixedTlsPort.isPresent()) {
			builder.setFixedTlsPort(fixedTlsPort.get());
		}
		// The fixed range starts go through UdpPort and TcpPort rather than SipsnPort, which
		// mirrors the types toJson reads them from.
		PbOptional<UdpPort> fixedUdpPortRangeStart =
			UdpPort.fromInt(object.getInt(Values.FIXED_UDP_PORT_RANGE_START.
												  toString()));
		if (fixedUdpPortRangeStart.isPresent()) {
			builder.setFixedUdpPortRangeStart(fixedUdpPortRangeStart.get());
		}
		PbOptional<TcpPort> fixedTcpPortRangeStart =
			TcpPort.fromInt(object.getInt(Values.FIXED_TCP_PORT_RANGE_START.
												  toString()));
		if (fixedTcpPortRangeStart.isPresent()) {
			builder.setFixedTcpPortRangeStart(fixedTcpPortRangeStart.get());
		}
		PbOptional<Boolean> nodeViaSipTrunking =
			object.getBool(Values.NODE_VIA_SIP_TRUNKING.toString());
		if (nodeViaSipTrunking.isPresent()) {
			builder.setNodeViaSipTrunking(nodeViaSipTrunking.get());
		}
		PbOptional<JsonObject> remoteSipDomain =
			object.getObject(Stores.REMOTE_SIP_DOMAIN.toString());
		if (remoteSipDomain.isPresent()) {
			builder.setRemoteSipDomain(SipDomainOptionsRest.fromJson(remoteSipDomain.
				get()));
		}
		// setLocalSipDomain is passed the PbOptional itself rather than its value; assertedUriHost
		// and region below follow the same pattern.
		PbOptional<SipsnHost> localSipDomain =
			SipsnHost.fromString(object.getString(Values.LOCAL_SIP_DOMAIN.toString
																							 ()));
		if (localSipDomain.isPresent()) {
			builder.setLocalSipDomain(localSipDomain);
		}
		PbOptional<Boolean> activateClientAuthentication =
			object.getBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.toString());
		if (activateClientAuthentication.isPresent()) {
			builder.setActivateClientAuthentication(activateClientAuthentication.get());
		}
		// Credentials are applied even when the JSON sets activateClientAuthentication to false.
		PbOptional<JsonObject> credentials =
			object.getObject(Stores.CREDENTIALS.toString());
		if (credentials.isPresent()) {
			builder.setCredentials(SipauthCredentialsRest.fromJson(credentials.get()));
		}
		PbOptional<SipsnIri> registrarUri =
			SipsnIri.fromString(object.getString(Values.REGISTRAR_URI.toString()));
		if (registrarUri.isPresent()) {
			builder.setRegistrarUri(registrarUri.get());
		}
		// The address of record is taken as raw text, with no parsing step.
		PbOptional<String> addressOfRecord =
			object.getString(Values.ADDRESS_OF_RECORD.toString());
		if (addressOfRecord.isPresent()) {
			builder.setAddressOfRecord(addressOfRecord.get());
		}
		PbOptional<SipsnIri> proxyUri =
			SipsnIri.fromString(object.getString(Values.PROXY_URI.toString()));
		if (proxyUri.isPresent()) {
			builder.setProxyUri(proxyUri.get());
		}
		PbOptional<SipsnIri> primaryProxyUri =
			SipsnIri.fromString(object.getString(Values.PRIMARY_PROXY_URI.toString()));
		if (primaryProxyUri.isPresent()) {
			builder.setPrimaryProxyUri(primaryProxyUri.get());
		}
		PbOptional<SipsnIri> secondaryProxyUri =
			SipsnIri.fromString(object.getString(Values.SECONDARY_PROXY_URI.
														 toString()));
		if (secondaryProxyUri.isPresent()) {
			builder.setSecondaryProxyUri(secondaryProxyUri.get());
		}
		PbOptional<Boolean> defineAssertedUri =
			object.getBool(Values.DEFINE_ASSERTED_URI.toString());
		if (defineAssertedUri.isPresent()) {
			builder.setDefineAssertedUri(defineAssertedUri.get());
		}
		PbOptional<String> assertedUri =
			object.getString(Values.ASSERTED_URI.toString());
		if (assertedUri.isPresent()) {
			builder.setAssertedUri(assertedUri.get());
		}
		PbOptional<SipsnHost> assertedUriHost =
			SipsnHost.fromString(object.getString(Values.ASSERTED_URI_HOST.toString
																							 ()));
		if (assertedUriHost.isPresent()) {
			builder.setAssertedUriHost(assertedUriHost);
		}
		// Each whitelist value is read on its own. A JSON object that turns the whitelist off can
		// still change its include flags and entries in the result.
		PbOptional<Boolean> useNetworkPeerWhitelist =
			object.getBool(Values.USE_NETWORK_PEER_WHITELIST.toString());
		if (useNetworkPeerWhitelist.isPresent()) {
			builder.setUseNetworkPeerWhitelist(useNetworkPeerWhitelist.get());
		}
		PbOptional<Boolean> includeRemoteSipDomainInWhitelist =
			object.getBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.toString());
		if (includeRemoteSipDomainInWhitelist.isPresent()) {
			builder.setIncludeRemoteSipDomainInWhitelist(includeRemoteSipDomainInWhitelist.get
															 ());
		}
		PbOptional<Boolean> includeSipRegistrarInWhitelist =
			object.getBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.toString());
		if (includeSipRegistrarInWhitelist.isPresent()) {
			builder.setIncludeSipRegistrarInWhitelist(includeSipRegistrarInWhitelist.
				get());
		}
		PbOptional<Boolean> includeProxyInWhitelist =
			object.getBool(Values.INCLUDE_PROXY_IN_WHITELIST.toString());
		if (includeProxyInWhitelist.isPresent()) {
			builder.setIncludeProxyInWhitelist(includeProxyInWhitelist.get());
		}
		// Arrays are looked up with tryGetArray; a missing key yields an empty optional, and the
		// source's whitelist is kept.
		PbOptional<JsonArray> networkPeerWhitelist =
			object.tryGetArray(Stores.NETWORK_PEER_WHITELIST.toString());
		if (networkPeerWhitelist.isPresent()) {
			builder.setNetworkPeerWhitelist(InFilterEntryListRest.fromJson(
				networkPeerWhitelist.get()));
		}
		PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp =
			object.getBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString()
				);
		if (allowOnlyNegotiatedPeersForRtpRtcp.isPresent()) {
			builder.setAllowOnlyNegotiatedPeersForRtpRtcp(
				allowOnlyNegotiatedPeersForRtpRtcp.get());
		}
		// The JSON array is parsed into a TelRewriteListRest and turned into the table with
		// toTelRewriteList, which reverses the conversion in toJson.
		PbOptional<JsonArray> incomingRewriteRules =
			object.tryGetArray(Stores.INCOMING_REWRITE_RULES.toString());
		if (incomingRewriteRules.isPresent()) {
			builder.setIncomingRewriteRules(TelRewriteListRest.fromJson(
				incomingRewriteRules.get()).toTelRewriteList());
		}
		PbOptional<JsonArray> outgoingRewriteRules =
			object.tryGetArray(Stores.OUTGOING_REWRITE_RULES.toString());
		if (outgoingRewriteRules.isPresent()) {
			builder.setOutgoingRewriteRules(TelRewriteListRest.fromJson(
				outgoingRewriteRules.get()).toTelRewriteList());
		}
		PbOptional<Region> region =
			Region.fromString(object.getString(Values.REGION.toString()));
		if (region.isPresent()) {
			builder.setRegion(region);
		}
		// Routing domains are read back through CsObjectRecordNameSetRest, the same class that
		// wrote them.
		PbOptional<JsonArray> routingDomains =
			object.tryGetArray(Stores.ROUTING_DOMAINS.toString());
		if (routingDomains.isPresent()) {
			builder.setRoutingDomains(CsObjectRecordNameSetRest.fromJson(
				routingDomains.get()));
		}
		// The comment is optional on input even though toJson always writes it.
		PbOptional<String> comment = object.getString(Values.COMMENT.toString());
		if (comment.isPresent()) {
			builder.setComment(comment.get());
		}
		// Values not touched above keep what source held when the builder was created.
		return builder.build();
	}

	/**
	 * JSON keys for strings, booleans and integers. Several keys differ from the constant names:
	 * PROVIDER_NAME is "id", NETWORK_CONTROLLER_COMMENT is "networkControllerDisplayName",
	 * NETWORK_CONTROLLER_NAME is "networkControllerId" and COMMENT is "displayName". Changing any
	 * key string changes both directions of the JSON form and the IPCX conversion built on it.
	 */
	private enum Values {
		PROVIDER_NAME("id"),
		CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK("createNewDeutscheTelekomSipTrunk"),
		DEUTSCHE_TELEKOM_SIP_TRUNK_NAME("deutscheTelekomSipTrunkName"),
		CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
		NETWORK_CONTROLLER_COMMENT("networkControllerDisplayName"),
		NETWORK_CONTROLLER_INTERFC("networkControllerInterface"),
		NETWORK_CONTROLLER_IP_VERSION("networkControllerIpVersion"),
		NETWORK_CONTROLLER_IP_ADDRESS("networkControllerIpAddress"),
		ENABLE_REVERSE_DNS_LOOKUP("enableReverseDnsLookup"),
		NETWORK_CONTROLLER_NAME("networkControllerId"),
		UDP_TCP_PORT("udpTcpPort"),
		TLS_PORT("tlsPort"),
		ACTIVATE_NAT_TRAVERSAL("activateNatTraversal"),
		EXTERNAL_HOST("externalHost"),
		NAT_DEVICE_HAS_FIXED_PORT_MAPPING("natDeviceHasFixedPortMapping"),
		FIXED_UDP_TCP_PORT("fixedUdpTcpPort"),
		FIXED_TLS_PORT("fixedTlsPort"),
		FIXED_UDP_PORT_RANGE_START("fixedUdpPortRangeStart"),
		FIXED_TCP_PORT_RANGE_START("fixedTcpPortRangeStart"),
		NODE_VIA_SIP_TRUNKING("nodeViaSipTrunking"),
		LOCAL_SIP_DOMAIN("localSipDomain"),
		ACTIVATE_CLIENT_AUTHENTICATION("activateClientAuthentication"),
		REGISTRAR_URI("registrarUri"),
		ADDRESS_OF_RECORD("addressOfRecord"),
		PROXY_URI("proxyUri"),
		PRIMARY_PROXY_URI("primaryProxyUri"),
		SECONDARY_PROXY_URI("secondaryProxyUri"),
		DEFINE_ASSERTED_URI("defineAssertedUri"),
		ASSERTED_URI("assertedUri"),
		ASSERTED_URI_HOST("assertedUriHost"),
		USE_NETWORK_PEER_WHITELIST("useNetworkPeerWhitelist"),
		INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST(
			"includeRemoteSipDomainInWhitelist"),
		INCLUDE_SIP_REGISTRAR_IN_WHITELIST("includeSipRegistrarInWhitelist"),
		INCLUDE_PROXY_IN_WHITELIST("includeProxyInWhitelist"),
		ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP("allowOnlyNegotiatedPeersForRtpRtcp"),
		REGION("region"),
		COMMENT("displayName");

		/**
		 * The exact JSON key text for this constant.
		 */
		private final String name;

		/**
		 * Null names are rejected when the enum is initialised, so toString never returns null.
		 */
		private Values(String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		/**
		 * Call sites use toString as the key, so it returns the JSON key rather than the
		 * constant's name.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * JSON keys for nested objects and arrays handled by other converters. The rewrite rule
	 * constants map to keys containing "DialString", which do not match their constant names.
	 */
	private enum Stores {
		DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE("deutscheTelekomNumberExtensionRange"),
		UDP_PORT_RANGE("udpPortRange"),
		TCP_PORT_RANGE("tcpPortRange"),
		REMOTE_SIP_DOMAIN("remoteSipDomain"),
		CREDENTIALS("credentials"),
		NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
		INCOMING_REWRITE_RULES("incomingDialStringRewriteRules"),
		OUTGOING_REWRITE_RULES("outgoingDialStringRewriteRules"),
		ROUTING_DOMAINS("routingDomains");

		private final String name;

		/**
		 * Same null check as in Values, applied when the enum is initialised.
		 */
		private Stores(String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		/**
		 * Returns the key so call sites can use toString directly in lookups.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	private ProviderTemplateRest() {
	}

	/**
	 * The IPCX struct is the store form of the JSON form.
	 */
	public static AnfeIpcxProviderTemplate toIpcxStruct(ProviderTemplate source) {
		// The struct is restored from the store form of toJson's output, so it holds exactly the
		// keys toJson writes, with flag-gated groups left out. The cast relies on toJson always
		// returning the object built by JsonObject.Builder.
		try {
			return AnfeIpcxProviderTemplate.restore(RestIpcxStoreUtils.toStore((JsonObject) toJson(source)));
		} catch (final PbRestorationException e) {
			// A restoration failure means the JSON form and the struct have drifted apart; it is
			// turned into an unchecked AssertionError so callers do not have to handle a checked
			// exception.
			throw new AssertionError("The JSON form is no AnfeIpcxProviderTemplate store.", e);
		}
	}

	/**
	 * Reads the IPCX struct as the JSON form it is the store of.
	 */
	public static ProviderTemplate copyFromIpcxStruct(ProviderTemplate template, AnfeIpcxProviderTemplate source) throws PbRestorationException {
		// Stores the struct with SERIALIZATION_INSTANCE options, converts the store to a JSON
		// object and overlays it onto template. For example, if the struct came from a template
		// whose createNewNetworkController was false, it has no interface key, so the template's
		// interface survives unchanged.
		return copyWithJson(template, RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
	}
}
