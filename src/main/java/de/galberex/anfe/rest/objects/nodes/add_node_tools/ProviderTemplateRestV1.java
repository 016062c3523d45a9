/*
 * Converts a ProviderTemplate to and from the version 1 JSON form of the REST interface. toJson
 * writes each field under a fixed key, and it writes a field that depends on a switch only when
 * that switch is on. fromJson requires the "id" key, builds a fresh template for that preset name,
 * and hands it to copyWithJson. copyWithJson overlays only the keys that are present onto a
 * builder started from an existing template. copyFromIpcxStruct turns a store into a JsonObject
 * and then follows the same overlay path. Key strings live in two private enums: Values holds the
 * keys for strings, booleans and ints, and Stores holds the keys for nested objects and arrays.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.monitor.rest.InTcpPortRangeRest;
import de.galberex.anfe.monitor.rest.InUdpPortRangeRest;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.anfe.rest.objects.nodes.TelMatchExtensionRangeRest;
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
import de.galberex.pb.PbStore;

/**
 * Holds only static methods, and the private constructor at the end keeps it from being
 * instantiated.
 */
public final class ProviderTemplateRestV1
{
    /**
     * Builds one JSON object from the template. Boolean switches such as
     * createNewNetworkController, activateNatTraversal or useNetworkPeerWhitelist are always
     * written, but the values that hang off a switch are written only when it is true. For
     * example, with createNewNetworkController false the output has "createNewNetworkController":
     * false and, if set, "networkControllerId", and it has none of the controller interface, IP
     * version, IP address or reverse-DNS keys.
     */
    public static JsonElement toJson(final ProviderTemplate source)
    {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final TelephonyStackPresetName providerName = source.getProviderName();
        // The preset name is always written under the key "id", which fromJson requires, so the
        // output of this method can always be read back by fromJson.
        builder.putString(Values.PROVIDER_NAME.toString(), providerName.toString());

        final PbDefaultable<TelMatchExtensionRange> deutscheTelekomNumberExtensionRange =
                source.getDeutscheTelekomNumberExtensionRange();
        // A defaultable value is left out while it is still at its default, so the JSON carries
        // only values that differ from the default.
        if (!deutscheTelekomNumberExtensionRange.isDefault())
        {
            builder.putObject(Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.toString(),
                              TelMatchExtensionRangeRest.toJson(deutscheTelekomNumberExtensionRange.get()));
        }

        final boolean createNewDeutscheTelekomSipTrunk = source.isCreateNewDeutscheTelekomSipTrunk();
        builder.putBool(Values.CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK.toString(), createNewDeutscheTelekomSipTrunk);
        // The trunk name is written whenever it is present, whatever the create-new-trunk flag
        // says, unlike the network controller fields below.
        final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkName = source.getDeutscheTelekomSipTrunkId();
        if (deutscheTelekomSipTrunkName.isPresent())
        {
            builder.putString(Values.DEUTSCHE_TELEKOM_SIP_TRUNK_NAME.toString(), deutscheTelekomSipTrunkName.get().toString());
        }

        final boolean createNewNetworkController = source.isCreateNewNetworkController();
        builder.putBool(Values.CREATE_NEW_NETWORK_CONTROLLER.toString(), createNewNetworkController);
        // A new controller and an existing one are alternatives, so each branch writes only the
        // keys of its own case.
        if (createNewNetworkController)
        {
            final PbOptional<String> networkControllerComment = source.getNetworkControllerComment();
            if (networkControllerComment.isPresent())
            {
                builder.putString(Values.NETWORK_CONTROLLER_COMMENT.toString(), networkControllerComment.get());
            }
            final PbOptional<InInterfaceIdentifierFilter> interfc = source.getInterface();
            if (interfc.isPresent())
            {
                builder.putString(Values.NETWORK_CONTROLLER_INTERFC.toString(), interfc.get().toString());
            }
            final PbOptional<InAddressVersionFilter> ipVersion = source.getIpVersion();
            if (ipVersion.isPresent())
            {
                builder.putString(Values.NETWORK_CONTROLLER_IP_VERSION.toString(), ipVersion.get().toString());
            }
            final PbOptional<InAddressFilter> ipAddress = source.getIpAddress();
            if (ipAddress.isPresent())
            {
                builder.putString(Values.NETWORK_CONTROLLER_IP_ADDRESS.toString(), ipAddress.get().toString());
            }
            final PbDefaultable<Boolean> enableReverseDnsLookup = source.getEnableReverseDnsLookup();
            if (!enableReverseDnsLookup.isDefault())
            {
                builder.putBool(Values.ENABLE_REVERSE_DNS_LOOKUP.toString(), enableReverseDnsLookup.get());
            }
        }
        else
        {
            // Written only when an existing controller is to be used, that is, when
            // createNewNetworkController is false.
            final PbOptional<CsObjectRecordName> networkControllerName = source.getNetworkControllerName();
            if (networkControllerName.isPresent())
            {
                builder.putString(Values.NETWORK_CONTROLLER_NAME.toString(), networkControllerName.get().toString());
            }
        }

        // Both listening ports are written as plain ints, and only when they differ from their
        // defaults.
        final PbDefaultable<SipsnPort> udpTcpPort = source.getUdpTcpPort();
        if (!udpTcpPort.isDefault())
        {
            builder.putInt(Values.UDP_TCP_PORT.toString(), udpTcpPort.get().intValue());
        }
        final PbDefaultable<SipsnPort> tlsPort = source.getTlsPort();
        if (!tlsPort.isDefault())
        {
            builder.putInt(Values.TLS_PORT.toString(), tlsPort.get().intValue());
        }

        // Port ranges go through their own REST converters, so their inner layout is decided there
        // and not by the keys in this class.
        final PbOptional<InUdpPortRange> udpPortRange = source.getUdpPortRange();
        if (udpPortRange.isPresent())
        {
            builder.put(Stores.UDP_PORT_RANGE.toString(), InUdpPortRangeRest.toJson(udpPortRange.get()));
        }

        final PbOptional<InTcpPortRange> tcpPortRange = source.getTcpPortRange();
        if (tcpPortRange.isPresent())
        {
            builder.put(Stores.TCP_PORT_RANGE.toString(), InTcpPortRangeRest.toJson(tcpPortRange.get()));
        }

        final boolean activateNatTraversal = source.isActivateNatTraversal();
        builder.putBool(Values.ACTIVATE_NAT_TRAVERSAL.toString(), activateNatTraversal);
        // The NAT keys nest on two levels. The fixed-mapping ports are written only when both
        // activateNatTraversal and natDeviceHasFixedPortMapping are true. With NAT on and fixed
        // mapping off, the output holds the two flags and externalHost, but no fixed ports.
        if (activateNatTraversal)
        {
            final PbOptional<InMapStaticOptionsHost> externalHost = source.getExternalHost();
            if (externalHost.isPresent())
            {
                builder.putString(Values.EXTERNAL_HOST.toString(), externalHost.get().toString());
            }

            final boolean natDeviceHasFixedPortMapping = source.isNatDeviceHasFixedPortMapping();
            builder.putBool(Values.NAT_DEVICE_HAS_FIXED_PORT_MAPPING.toString(), natDeviceHasFixedPortMapping);
            if (natDeviceHasFixedPortMapping)
            {
                final PbOptional<SipsnPort> fixedUdpTcpPort = source.getFixedUdpTcpPort();
                if (fixedUdpTcpPort.isPresent())
                {
                    builder.putInt(Values.FIXED_UDP_TCP_PORT.toString(), fixedUdpTcpPort.get().intValue());
                }
                final PbOptional<SipsnPort> fixedTlsPort = source.getFixedTlsPort();
                if (fixedTlsPort.isPresent())
                {
                    builder.putInt(Values.FIXED_TLS_PORT.toString(), fixedTlsPort.get().intValue());
                }
                // The fixed range starts use the UDP and TCP port types, while the two fixed
                // listening ports above use SipsnPort, matching the types that copyWithJson parses
                // them back into.
                final PbOptional<UdpPort> fixedUdpPortRangeStart = source.getFixedUdpPortRangeStart();
                if (fixedUdpPortRangeStart.isPresent())
                {
                    builder.putInt(Values.FIXED_UDP_PORT_RANGE_START.toString(), fixedUdpPortRangeStart.get().intValue());
                }
                final PbOptional<TcpPort> fixedTcpPortRangeStart = source.getFixedTcpPortRangeStart();
                if (fixedTcpPortRangeStart.isPresent())
                {
                    builder.putInt(Values.FIXED_TCP_PORT_RANGE_START.toString(), fixedTcpPortRangeStart.get().intValue());
                }
            }
        }

        final boolean nodeViaSipTrunking = source.isNodeViaSipTrunking();
        builder.putBool(Values.NODE_VIA_SIP_TRUNKING.toString(), nodeViaSipTrunking);
        // The remote SIP domain is not optional, so its nested object is always present in the
        // output.
        final SipDomainOptions remoteSipDomain = source.getRemoteSipDomain();
        builder.put(Stores.REMOTE_SIP_DOMAIN.toString(), SipDomainOptionsRest.toJson(remoteSipDomain));
        final PbOptional<SipsnHost> localSipDomain = source.getLocalSipDomain();
        if (localSipDomain.isPresent())
        {
            builder.putString(Values.LOCAL_SIP_DOMAIN.toString(), localSipDomain.get().toString());
        }

        final boolean activateClientAuthentication = source.isActivateClientAuthentication();
        builder.putBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.toString(), activateClientAuthentication);
        // Credentials are written only when client authentication is on. The registrar,
        // address-of-record and proxy URIs below are written whenever they are present,
        // independent of this flag.
        if (activateClientAuthentication)
        {
            final PbOptional<SipauthCredentials> credentials = source.getCredentials();
            if (credentials.isPresent())
            {
                builder.put(Stores.CREDENTIALS.toString(), SipauthCredentialsRest.toJson(credentials.get()));
            }
        }

        final PbOptional<SipsnIri> registrarUri = source.getRegistrarUri();
        if (registrarUri.isPresent())
        {
            builder.putString(Values.REGISTRAR_URI.toString(), registrarUri.get().toString());
        }
        final PbOptional<String> addressOfRecord = source.getAddressOfRecord();
        if (addressOfRecord.isPresent())
        {
            builder.putString(Values.ADDRESS_OF_RECORD.toString(), addressOfRecord.get().toString());
        }
        final PbOptional<SipsnIri> proxyUri = source.getProxyUri();
        if (proxyUri.isPresent())
        {
            builder.putString(Values.PROXY_URI.toString(), proxyUri.get().toString());
        }
        final PbOptional<SipsnIri> primaryProxyUri = source.getPrimaryProxyUri();
        if (primaryProxyUri.isPresent())
        {
            builder.putString(Values.PRIMARY_PROXY_URI.toString(), primaryProxyUri.get().toString());
        }
        final PbOptional<SipsnIri> secondaryProxyUri = source.getSecondaryProxyUri();
        if (secondaryProxyUri.isPresent())
        {
            builder.putString(Values.SECONDARY_PROXY_URI.toString(), secondaryProxyUri.get().toString());
        }

        // The asserted URI is emitted only when defineAssertedUri is true, and it is written as a
        // raw string with no conversion.
        final boolean defineAssertedUri = source.isDefineAssertedUri();
        builder.putBool(Values.DEFINE_ASSERTED_URI.toString(), defineAssertedUri);
        if (defineAssertedUri)
        {
            final PbOptional<String> assertedUri = source.getAssertedUri();
            if (assertedUri.isPresent())
            {
                builder.putString(Values.ASSERTED_URI.toString(), assertedUri.get());
            }
        }

        final boolean useNetworkPeerWhitelist = source.isUseNetworkPeerWhitelist();
        builder.putBool(Values.USE_NETWORK_PEER_WHITELIST.toString(), useNetworkPeerWhitelist);
        // The three include flags, the peer list and the RTP/RTCP restriction flag all appear only
        // when the whitelist is enabled. With it off, only "useNetworkPeerWhitelist": false is
        // written.
        if (useNetworkPeerWhitelist)
        {
            final boolean includeRemoteSipDomainInWhitelist = source.isIncludeRemoteSipDomainInWhitelist();
            builder.putBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.toString(), includeRemoteSipDomainInWhitelist);
            final boolean includeSipRegistrarInWhitelist = source.isIncludeSipRegistrarInWhitelist();
            builder.putBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.toString(), includeSipRegistrarInWhitelist);
            final boolean includeProxyInWhitelist = source.isIncludeProxyInWhitelist();
            builder.putBool(Values.INCLUDE_PROXY_IN_WHITELIST.toString(), includeProxyInWhitelist);
            final PbOptional<InFilterEntryList> networkPeerWhitelist = source.getNetworkPeerWhitelist();
            if (networkPeerWhitelist.isPresent())
            {
                builder.putArray(Stores.NETWORK_PEER_WHITELIST.toString(),
                                 InFilterEntryListRest.toJsonList(networkPeerWhitelist.get()));
            }

            final boolean allowOnlyNegotiatedPeersForRtpRtcp = source.isAllowOnlyNegotiatedPeersForRtpRtcp();
            builder.putBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString(), allowOnlyNegotiatedPeersForRtpRtcp);
        }

        final PbOptional<TelRewriteTable> incomingManipulations = source.getIncomingRewriteRules();
        if (incomingManipulations.isPresent())
        {
            // Both rewrite tables use the same list converter with the same second argument, so
            // they share one array format, and copyWithJson reads both through the same fromJson.
            builder.putArray(Stores.INCOMING_MANIPULATIONS.toString(),
                             TelRewriteManipulationListRest.toJsonList(incomingManipulations.get(), false));
        }
        final PbOptional<TelRewriteTable> outgoingManipulations = source.getOutgoingRewriteRules();
        if (outgoingManipulations.isPresent())
        {
            builder.putArray(Stores.OUTGOING_MANIPULATIONS.toString(),
                             TelRewriteManipulationListRest.toJsonList(outgoingManipulations.get(), false));
        }

        final PbOptional<CsObjectRecordNameSet> routingDomains = source.getRoutingDomains();
        if (routingDomains.isPresent())
        {
            // Routing domains are written as a JSON array of record names.
            builder.putArray(Stores.ROUTING_DOMAINS.toString(), CsObjectRecordNameSetRest.toJsonList(routingDomains.get()));
        }

        // The comment is a plain String rather than an optional, and it is always written, under
        // the key "displayName".
        final String comment = source.getComment();
        builder.putString(Values.COMMENT.toString(), comment);

        return builder.build();
    }

    /**
     * Reads a complete template from JSON. The "id" key is the one mandatory field. If it is
     * missing, or fromString yields no preset for its text, a PbRestorationException naming the
     * key "id" is thrown before anything else is read.
     */
    public static ProviderTemplate fromJson(final JsonObject object) throws PbRestorationException
    {
        PbArguments.checkNotNull(object, "object");

        final PbOptional<TelephonyStackPresetName> providerName =
                TelephonyStackPresetName.fromString(object.getString(Values.PROVIDER_NAME.toString()));
        if (!providerName.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.PROVIDER_NAME.toString());
        }

        // The block keeps the throwaway builder local. The template it yields holds whatever the
        // builder sets up for this preset name, and any key absent from the JSON keeps that
        // starting value after the overlay.
        final ProviderTemplate emptyTemplate;
        {
            final ProviderTemplate.Builder builder = ProviderTemplate.Builder.newInstance(providerName.get());
            emptyTemplate = builder.build();
        }

        // copyWithJson reads "id" again and sets the same preset name, then applies every other
        // key that is present.
        return copyWithJson(emptyTemplate, object);
    }

    /**
     * Applies a partial update. Every key is optional, and a missing key leaves the value that
     * came from source. Switches and the values that depend on them are read independently, so the
     * JSON may set externalHost while activateNatTraversal stays false, and both are kept. Nested
     * converters can throw PbRestorationException, which passes straight out because nothing here
     * catches it.
     */
    public static ProviderTemplate copyWithJson(final ProviderTemplate source, final JsonObject object)
            throws PbRestorationException
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final ProviderTemplate.Builder builder = source.newBuilder();

        // Unlike fromJson, a missing or unrecognised "id" is not an error here, so the source's
        // preset name stays. For example, {"displayName":"Main"} changes only the comment.
        final PbOptional<TelephonyStackPresetName> providerName =
                TelephonyStackPresetName.fromString(object.getString(Values.PROVIDER_NAME.toString()));
        if (providerName.isPresent())
        {
            builder.setProviderName(providerName.get());
        }

        // A present nested object replaces the extension range through
        // TelMatchExtensionRangeRest.fromJson. An absent one keeps the current range, whether it
        // is at its default or not.
        final PbOptional<JsonObject> deutscheTelekomExtensionRange =
                object.getObject(Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.toString());
        if (deutscheTelekomExtensionRange.isPresent())
        {
            builder.setDeutscheTelekomNumberExtensionRange(TelMatchExtensionRangeRest.fromJson(deutscheTelekomExtensionRange.get()));
        }

        final PbOptional<Boolean> createNewDeutscheTelekomSipTrunk =
                object.getBool(Values.CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK.toString());
        if (createNewDeutscheTelekomSipTrunk.isPresent())
        {
            builder.setCreateNewDeutscheTelekomSipTrunk(createNewDeutscheTelekomSipTrunk.get());
        }

        // The optional string from getString is passed straight to fromString, and the setter runs
        // only when that call yields a name.
        final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkName =
                CsObjectRecordName.fromString(object.getString(Values.DEUTSCHE_TELEKOM_SIP_TRUNK_NAME.toString()));
        if (deutscheTelekomSipTrunkName.isPresent())
        {
            builder.setDeutscheTelekomSipTrunkId(deutscheTelekomSipTrunkName.get());
        }

        final PbOptional<Boolean> createNewNetworkController = object.getBool(Values.CREATE_NEW_NETWORK_CONTROLLER.toString());
        if (createNewNetworkController.isPresent())
        {
            builder.setCreateNewNetworkController(createNewNetworkController.get());
        }

        final PbOptional<String> networkControllerComment = object.getString(Values.NETWORK_CONTROLLER_COMMENT.toString());
        if (networkControllerComment.isPresent())
        {
            builder.setNetworkControllerComment(networkControllerComment.get());
        }

        // These three filters are set only when their key is present, so an update that omits
        // them keeps the old setting.
        final PbOptional<String> interfcString = object.getString(Values.NETWORK_CONTROLLER_INTERFC.toString());
        if (interfcString.isPresent())
        {
            // Here fromString takes the optional and returns the filter itself rather than an
            // optional, so the presence check on the raw string above is the only guard.
            final InInterfaceIdentifierFilter interfc = InInterfaceIdentifierFilter.fromString(interfcString);
            builder.setInterface(interfc);
        }

        final PbOptional<String> ipVersionString = object.getString(Values.NETWORK_CONTROLLER_IP_VERSION.toString());
        if (ipVersionString.isPresent())
        {
            final InAddressVersionFilter ipVersion = InAddressVersionFilter.fromString(ipVersionString);
            builder.setIpVersion(ipVersion);
        }

        final PbOptional<String> ipAddressString = object.getString(Values.NETWORK_CONTROLLER_IP_ADDRESS.toString());
        if (ipAddressString.isPresent())
        {
            final InAddressFilter ipAddress = InAddressFilter.fromString(ipAddressString);
            builder.setIpAddress(ipAddress);
        }

        // This is read whenever the key is present, even if the JSON also says
        // createNewNetworkController is false, so toJson's gating does not apply in this
        // direction.
        final PbOptional<Boolean> enableReverseDnsLookup =
                object.getBool(Values.ENABLE_REVERSE_DNS_LOOKUP.toString());
        if (enableReverseDnsLookup.isPresent())
        {
            builder.setEnableReverseDnsLookup(enableReverseDnsLookup.get());
        }

        final PbOptional<CsObjectRecordName> networkControllerName =
                CsObjectRecordName.fromString(object.getString(Values.NETWORK_CONTROLLER_NAME.toString()));
        if (networkControllerName.isPresent())
        {
            builder.setNetworkControllerName(networkControllerName.get());
        }

        // The optional int goes to SipsnPort.fromInt, and the port is set only when that yields a
        // value. An absent key leaves the template's port, which may be its default.
        final PbOptional<SipsnPort> udpTcpPort = SipsnPort.fromInt(object.getInt(Values.UDP_TCP_PORT.toString()));
        if (udpTcpPort.isPresent())
        {
            builder.setUdpTcpPort(udpTcpPort.get());
        }
        final PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt(object.getInt(Values.TLS_PORT.toString()));
        if (tlsPort.isPresent())
        {
            builder.setTlsPort(tlsPort.get());
        }

        // Port ranges are read as nested objects through their converters, the reverse of the put
        // calls in toJson.
        final PbOptional<JsonObject> udpPortRange = object.getObject(Stores.UDP_PORT_RANGE.toString());
        if (udpPortRange.isPresent())
        {
            builder.setUdpPortRange(InUdpPortRangeRest.fromJson(udpPortRange.get()));
        }

        final PbOptional<JsonObject> tcpPortRange = object.getObject(Stores.TCP_PORT_RANGE.toString());
        if (tcpPortRange.isPresent())
        {
            builder.setTcpPortRange(InTcpPortRangeRest.fromJson(tcpPortRange.get()));
        }

        final PbOptional<Boolean> activateNatTraversal = object.getBool(Values.ACTIVATE_NAT_TRAVERSAL.toString());
        if (activateNatTraversal.isPresent())
        {
            builder.setActivateNatTraversal(activateNatTraversal.get());
        }
        // The external host is parsed and set independently of activateNatTraversal, which keeps
        // an earlier setting if NAT is switched off and on again later.
        final PbOptional<InMapStaticOptionsHost> externalHost =
                InMapStaticOptionsHost.fromString(object.getString(Values.EXTERNAL_HOST.toString()));
        if (externalHost.isPresent())
        {
            builder.setExternalHost(externalHost.get());
        }

        final PbOptional<Boolean> natDeviceHasFixedPortMapping =
                object.getBool(Values.NAT_DEVICE_HAS_FIXED_PORT_MAPPING.toString());
        if (natDeviceHasFixedPortMapping.isPresent())
        {
            builder.setNatDeviceHasFixedPortMapping(natDeviceHasFixedPortMapping.get());
        }
        // The four fixed ports are applied even when natDeviceHasFixedPortMapping is false or
        // absent. Each goes through the fromInt of its own port type.
        final PbOptional<SipsnPort> fixedUdpTcpPort = SipsnPort.fromInt(object.getInt(Values.FIXED_UDP_TCP_PORT.toString()));
        if (fixedUdpTcpPort.isPresent())
        {
            builder.setFixedUdpTcpPort(fixedUdpTcpPort.get());
        }
        final PbOptional<SipsnPort> fixedTlsPort = SipsnPort.fromInt(object.getInt(Values.FIXED_TLS_PORT.toString()));
        if (fixedTlsPort.isPresent())
        {
            builder.setFixedTlsPort(fixedTlsPort.get());
        }
        final PbOptional<UdpPort> fixedUdpPortRangeStart =
                UdpPort.fromInt(object.getInt(Values.FIXED_UDP_PORT_RANGE_START.toString()));
        if (fixedUdpPortRangeStart.isPresent())
        {
            builder.setFixedUdpPortRangeStart(fixedUdpPortRangeStart.get());
        }
        final PbOptional<TcpPort> fixedTcpPortRangeStart =
                TcpPort.fromInt(object.getInt(Values.FIXED_TCP_PORT_RANGE_START.toString()));
        if (fixedTcpPortRangeStart.isPresent())
        {
            builder.setFixedTcpPortRangeStart(fixedTcpPortRangeStart.get());
        }

        final PbOptional<Boolean> nodeViaSipTrunking = object.getBool(Values.NODE_VIA_SIP_TRUNKING.toString());
        if (nodeViaSipTrunking.isPresent())
        {
            builder.setNodeViaSipTrunking(nodeViaSipTrunking.get());
        }
        // The remote SIP domain is required in toJson's output but optional here, so an update
        // without it keeps the source's domain.
        final PbOptional<JsonObject> remoteSipDomain = object.getObject(Stores.REMOTE_SIP_DOMAIN.toString());
        if (remoteSipDomain.isPresent())
        {
            builder.setRemoteSipDomain(SipDomainOptionsRest.fromJson(remoteSipDomain.get()));
        }
        final PbOptional<SipsnHost> localSipDomain = SipsnHost.fromString(object.getString(Values.LOCAL_SIP_DOMAIN.toString()));
        if (localSipDomain.isPresent())
        {
            builder.setLocalSipDomain(localSipDomain);
        }

        final PbOptional<Boolean> activateClientAuthentication =
                object.getBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.toString());
        if (activateClientAuthentication.isPresent())
        {
            builder.setActivateClientAuthentication(activateClientAuthentication.get());
        }
        // Credentials are applied whenever the nested object is present, regardless of
        // activateClientAuthentication.
        final PbOptional<JsonObject> credentials = object.getObject(Stores.CREDENTIALS.toString());
        if (credentials.isPresent())
        {
            builder.setCredentials(SipauthCredentialsRest.fromJson(credentials.get()));
        }

        // Each URI string is parsed through SipsnIri.fromString, and a URI is set only when
        // parsing yields a value.
        final PbOptional<SipsnIri> registrarUri = SipsnIri.fromString(object.getString(Values.REGISTRAR_URI.toString()));
        if (registrarUri.isPresent())
        {
            builder.setRegistrarUri(registrarUri.get());
        }
        // The address of record is a plain string and is stored without parsing.
        final PbOptional<String> addressOfRecord = object.getString(Values.ADDRESS_OF_RECORD.toString());
        if (addressOfRecord.isPresent())
        {
            builder.setAddressOfRecord(addressOfRecord.get());
        }
        final PbOptional<SipsnIri> proxyUri = SipsnIri.fromString(object.getString(Values.PROXY_URI.toString()));
        if (proxyUri.isPresent())
        {
            builder.setProxyUri(proxyUri.get());
        }
        final PbOptional<SipsnIri> primaryProxyUri = SipsnIri.fromString(object.getString(Values.PRIMARY_PROXY_URI.toString()));
        if (primaryProxyUri.isPresent())
        {
            builder.setPrimaryProxyUri(primaryProxyUri.get());
        }
        final PbOptional<SipsnIri> secondaryProxyUri =
                SipsnIri.fromString(object.getString(Values.SECONDARY_PROXY_URI.toString()));
        if (secondaryProxyUri.isPresent())
        {
            builder.setSecondaryProxyUri(secondaryProxyUri.get());
        }

        final PbOptional<Boolean> defineAssertedUri = object.getBool(Values.DEFINE_ASSERTED_URI.toString());
        if (defineAssertedUri.isPresent())
        {
            builder.setDefineAssertedUri(defineAssertedUri.get());
        }
        // The asserted URI is also a plain string, and it is applied regardless of
        // defineAssertedUri.
        final PbOptional<String> assertedUri = object.getString(Values.ASSERTED_URI.toString());
        if (assertedUri.isPresent())
        {
            builder.setAssertedUri(assertedUri.get());
        }

        final PbOptional<Boolean> useNetworkPeerWhitelist = object.getBool(Values.USE_NETWORK_PEER_WHITELIST.toString());
        if (useNetworkPeerWhitelist.isPresent())
        {
            builder.setUseNetworkPeerWhitelist(useNetworkPeerWhitelist.get());
        }
        final PbOptional<Boolean> includeRemoteSipDomainInWhitelist =
                object.getBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.toString());
        if (includeRemoteSipDomainInWhitelist.isPresent())
        {
            builder.setIncludeRemoteSipDomainInWhitelist(includeRemoteSipDomainInWhitelist.get());
        }
        final PbOptional<Boolean> includeSipRegistrarInWhitelist =
                object.getBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.toString());
        if (includeSipRegistrarInWhitelist.isPresent())
        {
            builder.setIncludeSipRegistrarInWhitelist(includeSipRegistrarInWhitelist.get());
        }
        final PbOptional<Boolean> includeProxyInWhitelist =
                object.getBool(Values.INCLUDE_PROXY_IN_WHITELIST.toString());
        if (includeProxyInWhitelist.isPresent())
        {
            builder.setIncludeProxyInWhitelist(includeProxyInWhitelist.get());
        }
        // Arrays are fetched with tryGetArray, while nested objects above use getObject. A present
        // but empty array still counts as present and is passed on to the converter.
        final PbOptional<JsonArray> networkPeerWhitelist = object.tryGetArray(Stores.NETWORK_PEER_WHITELIST.toString());
        if (networkPeerWhitelist.isPresent())
        {
            builder.setNetworkPeerWhitelist(InFilterEntryListRest.fromJson(networkPeerWhitelist.get()));
        }

        final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp =
                object.getBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString());
        if (allowOnlyNegotiatedPeersForRtpRtcp.isPresent())
        {
            builder.setAllowOnlyNegotiatedPeersForRtpRtcp(allowOnlyNegotiatedPeersForRtpRtcp.get());
        }

        // Incoming and outgoing rule tables are read separately, so an update can change one
        // direction and leave the other as it is.
        final PbOptional<JsonArray> incomingManipulations = object.tryGetArray(Stores.INCOMING_MANIPULATIONS.toString());
        if (incomingManipulations.isPresent())
        {
            builder.setIncomingRewriteRules(TelRewriteManipulationListRest.fromJson(incomingManipulations.get()));
        }
        final PbOptional<JsonArray> outgoingManipulations = object.tryGetArray(Stores.OUTGOING_MANIPULATIONS.toString());
        if (outgoingManipulations.isPresent())
        {
            builder.setOutgoingRewriteRules(TelRewriteManipulationListRest.fromJson(outgoingManipulations.get()));
        }

        // The routing domains are handed to the setter as one parsed set built from the array.
        final PbOptional<JsonArray> routingDomains = object.tryGetArray(Stores.ROUTING_DOMAINS.toString());
        if (routingDomains.isPresent())
        {
            builder.setRoutingDomains(CsObjectRecordNameSetRest.fromJson(routingDomains.get()));
        }

        // The comment comes from "displayName", the same key toJson always writes, so a round trip
        // through toJson and copyWithJson carries it over.
        final PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent())
        {
            builder.setComment(comment.get());
        }

        return builder.build();
    }


    /**
     * Key names for scalar fields. Both directions look their keys up here, so changing a string
     * changes the wire format for reading and writing at once. Several keys differ from the
     * constant names: PROVIDER_NAME is "id", NETWORK_CONTROLLER_NAME is "networkControllerId", and
     * the two comment constants are display-name keys.
     */
    private static enum Values
    {
        /**
         * This is the one key that fromJson insists on.
         */
        PROVIDER_NAME("id"),
        CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK("createNewDeutscheTelekomSipTrunk"),
        DEUTSCHE_TELEKOM_SIP_TRUNK_NAME("deutscheTelekomSipTrunkName"),

        CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
        /**
         * The controller comment travels under a display-name key, not a comment key.
         */
        NETWORK_CONTROLLER_COMMENT("networkControllerDisplayName"),
        NETWORK_CONTROLLER_INTERFC("networkControllerInterface"),
        NETWORK_CONTROLLER_IP_VERSION("networkControllerIpVersion"),
        NETWORK_CONTROLLER_IP_ADDRESS("networkControllerIpAddress"),
        ENABLE_REVERSE_DNS_LOOKUP("enableReverseDnsLookup"),
        /**
         * An existing controller is referred to by this id key, which is used only when
         * createNewNetworkController is false in toJson.
         */
        NETWORK_CONTROLLER_NAME("networkControllerId"),

        UDP_TCP_PORT("udpTcpPort"),
        TLS_PORT("tlsPort"),

        // NAT_TRAVERSAL
        ACTIVATE_NAT_TRAVERSAL("activateNatTraversal"),
        EXTERNAL_HOST("externalHost"),
        NAT_DEVICE_HAS_FIXED_PORT_MAPPING("natDeviceHasFixedPortMapping"),
        FIXED_UDP_TCP_PORT("fixedUdpTcpPort"),
        FIXED_TLS_PORT("fixedTlsPort"),
        FIXED_UDP_PORT_RANGE_START("fixedUdpPortRangeStart"),
        FIXED_TCP_PORT_RANGE_START("fixedTcpPortRangeStart"),

        // NODE_TO_SIP_TRUNKING
        NODE_VIA_SIP_TRUNKING("nodeViaSipTrunking"),
        LOCAL_SIP_DOMAIN("localSipDomain"),

        // CLIENT_AUTHENTICATION
        ACTIVATE_CLIENT_AUTHENTICATION("activateClientAuthentication"),
        REGISTRAR_URI("registrarUri"),
        ADDRESS_OF_RECORD("addressOfRecord"),
        PROXY_URI("proxyUri"),
        PRIMARY_PROXY_URI("primaryProxyUri"),
        SECONDARY_PROXY_URI("secondaryProxyUri"),
        DEFINE_ASSERTED_URI("defineAssertedUri"),
        ASSERTED_URI("assertedUri"),

        // WHITELIST
        USE_NETWORK_PEER_WHITELIST("useNetworkPeerWhitelist"),
        INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST("includeRemoteSipDomainInWhitelist"),
        INCLUDE_SIP_REGISTRAR_IN_WHITELIST("includeSipRegistrarInWhitelist"),
        INCLUDE_PROXY_IN_WHITELIST("includeProxyInWhitelist"),
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP("allowOnlyNegotiatedPeersForRtpRtcp"),

        /**
         * The template's own comment uses "displayName", which is distinct from the controller's
         * "networkControllerDisplayName".
         */
        COMMENT("displayName");


        /**
         * The JSON key returned by toString, which every lookup in this class relies on.
         */
        private final String name;

        private Values(final String name)
        {
            // Every constant passes a literal, so this check only guards against a null added by a
            // later constant, and it fails when the enum class is first loaded.
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Key names for fields stored as nested JSON objects or arrays, each handled by a dedicated
     * REST converter.
     */
    private static enum Stores
    {
        DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE("deutscheTelekomNumberExtensionRange"),
        UDP_PORT_RANGE("udpPortRange"),
        TCP_PORT_RANGE("tcpPortRange"),
        REMOTE_SIP_DOMAIN("remoteSipDomain"),
        CREDENTIALS("credentials"),
        NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
        INCOMING_MANIPULATIONS("incomingManipulations"),
        OUTGOING_MANIPULATIONS("outgoingManipulations"),
        ROUTING_DOMAINS("routingDomains");

        private final String name;

        private Stores(final String name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }


    /**
     * Private so that the class stays a holder of static methods.
     */
    private ProviderTemplateRestV1()
    {
    } // of constructor

    /**
     * Reads the version 1 IPCX store as the version 1 JSON form it is the store of.
     */
    public static ProviderTemplate copyFromIpcxStruct(final ProviderTemplate source, final PbStore store) throws PbRestorationException {
        // The store becomes a JsonObject first, so the same present-key overlay applies. Entries
        // missing from the store keep the source's values, and any PbRestorationException from
        // copyWithJson reaches the caller unchanged.
        return copyWithJson(source, RestIpcxStoreUtils.toJsonObject(store));
    }
}
