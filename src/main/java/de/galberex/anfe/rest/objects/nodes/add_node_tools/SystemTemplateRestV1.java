/*
 * Converts SystemTemplate objects to and from the version 1 REST JSON form. toJson writes every
 * field under a fixed key. Optional fields are left out when absent, defaultable fields are left
 * out while still at their default, and nested values are built by the matching converter classes.
 * fromJson requires a parsable system name under "id", builds a template from that name alone, and
 * passes it to copyWithJson. copyWithJson copies a template and applies only the keys the JSON
 * supplies, so a missing key keeps the copied value. copyFromIpcxStruct first turns an IPCX store
 * into such a JSON object and then takes the same path.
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
 * SystemTemplate REST V1 implementation.
 */
public final class SystemTemplateRestV1 {

    /**
     * Convert a {@link SystemTemplate} instance to a JSON element.
     *
     * @param source The (non-{@code null}) {@link SystemTemplate} object to convert.
     *
     * @return The (non-{@code null}) JSON object representing the {@code source}.
     */
    @SuppressWarnings("javadoc")
    public static JsonElement toJson(final SystemTemplate source) {
        PbArguments.checkNotNull(source, "source");

        // Scalar values are keyed through Values and nested objects or arrays through Stores, and
        // copyWithJson reads with the same enums, so each key string is shared by both directions.
        final JsonObject.Builder object = JsonObject.Builder.newInstance();

        final TelephonyStackPresetName systemName = source.getSystemName();
        // The system name is written unconditionally under "id". fromJson throws when this key
        // gives no preset name, so this is the one key that output must carry to be read back.
        object.putString(Values.SYSTEM_NAME.toString(), systemName.toString());

        // Plain booleans such as this flag are always written, true or false, unlike the optional
        // fields that follow.
        final boolean createNewNetworkController = source.isCreateNewNetworkController();
        object.putBool(Values.CREATE_NEW_NETWORK_CONTROLLER.toString(), createNewNetworkController);

        // Each optional field is written only when present, so the JSON shows a missing key
        // instead of a null. Feeding this output to copyWithJson therefore leaves such a field
        // untouched on the target.
        final PbOptional<String> networkControllerComment = source.getNetworkControllerComment();
        if (networkControllerComment.isPresent()) {
            object.putString(Values.NETWORK_CONTROLLER_COMMENT.toString(), networkControllerComment.get());
        }

        final PbOptional<InInterfaceIdentifierFilter> interfc = source.getInterface();
        if (interfc.isPresent()) {
            // The interface, IP version and IP address filters are written in their toString form,
            // and copyWithJson reads them back through fromString on the same key.
            object.putString(Values.NETWORK_CONTROLLER_INTERFC.toString(), interfc.get().toString());
        }

        final PbOptional<InAddressVersionFilter> ipVersion = source.getIpVersion();
        if (ipVersion.isPresent()) {
            object.putString(Values.NETWORK_CONTROLLER_IP_VERSION.toString(), ipVersion.get().toString());
        }

        final PbOptional<InAddressFilter> ipAddress = source.getIpAddress();
        if (ipAddress.isPresent()) {
            object.putString(Values.NETWORK_CONTROLLER_IP_ADDRESS.toString(), ipAddress.get().toString());
        }

        // Defaultable fields are written only when not at their default. A template whose reverse
        // DNS flag was never changed produces no "enableReverseDnsLookup" key, and applying that
        // JSON through copyWithJson keeps whatever the target already holds.
        final PbDefaultable<Boolean> enableReverseDnsLookup = source.isEnableReverseDnsLookup();
        if (!enableReverseDnsLookup.isDefault()) {
            object.putBool(Values.ENABLE_REVERSE_DNS_LOOKUP.toString(), enableReverseDnsLookup.get().booleanValue());
        }

        final PbOptional<CsObjectRecordName> networkControllerName = source.getNetworkControllerName();
        if (networkControllerName.isPresent()) {
            object.putString(Values.NETWORK_CONTROLLER_NAME.toString(), networkControllerName.get().toString());
        }

        final PbDefaultable<SipsnPort> udpTcpPort = source.getUdpTcpPort();
        if (!udpTcpPort.isDefault()) {
            // Ports go out as plain numbers via intValue(). On the way back, getInt and
            // SipsnPort.fromInt must both yield a value or the port is skipped without error.
            object.putInt(Values.UDP_TCP_PORT.toString(), udpTcpPort.get().intValue());
        }

        final PbDefaultable<SipsnPort> tlsPort = source.getTlsPort();
        if (!tlsPort.isDefault()) {
            object.putInt(Values.TLS_PORT.toString(), tlsPort.get().intValue());
        }

        final PbOptional<InUdpPortRange> udpPortRange = source.getUdpPortRange();
        if (udpPortRange.isPresent()) {
            // Port ranges are nested JSON objects built by their own converters, which are also
            // used to read them back in copyWithJson.
            object.put(Stores.UDP_PORT_RANGE.toString(), InUdpPortRangeRest.toJson(udpPortRange.get()));
        }

        final PbOptional<InTcpPortRange> tcpPortRange = source.getTcpPortRange();
        if (tcpPortRange.isPresent()) {
            object.put(Stores.TCP_PORT_RANGE.toString(), InTcpPortRangeRest.toJson(tcpPortRange.get()));
        }

        final PbOptional<SipInterconnectionType> sipInterconnection = source.getSipInterconnection();
        if (sipInterconnection.isPresent()) {
            object.putString(Values.SIP_INTERCONNECTION.toString(), sipInterconnection.get().toString());
        }

        // The remote SIP domain has no optional wrapper here, so it is always written, as a nested
        // object under "remoteSipDomain".
        final SipDomainOptions remoteSipDomain = source.getRemoteSipDomain();
        object.put(Stores.REMOTE_SIP_DOMAIN.toString(), SipDomainOptionsRest.toJson(remoteSipDomain));

        final PbOptional<SipsnHost> localSipDomain = source.getLocalSipDomain();
        if (localSipDomain.isPresent()) {
            object.putString(Values.LOCAL_SIP_DOMAIN.toString(), localSipDomain.get().toString());
        }

        // The activation flag and the credentials are written independently: the flag always
        // appears, the credentials object only when present, so the flag may be true with no
        // credentials key.
        final boolean activateClientAuthentication = source.isActivateClientAuthentication();
        object.putBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.toString(), activateClientAuthentication);

        final PbOptional<SipauthCredentials> clientCredentials = source.getClientCredentials();
        if (clientCredentials.isPresent()) {
            object.put(Stores.CLIENT_CREDENTIALS.toString(),
                    SipauthCredentialsRest.toJson(clientCredentials.get()));
        }

        final boolean activateServerAuthentication = source.isActivateServerAuthentication();
        object.putBool(Values.ACTIVATE_SERVER_AUTHENTICATION.toString(), activateServerAuthentication);

        final PbOptional<SipauthCredentials> serverCredentials = source.getServerCredentials();
        if (serverCredentials.isPresent()) {
            object.put(Stores.SERVER_CREDENTIALS.toString(),
                    SipauthCredentialsRest.toJson(serverCredentials.get()));
        }

        // The registrar URI is stored as its toString text, while the address of record is already
        // a string and is written verbatim.
        final PbOptional<SipsnIri> registrarUri = source.getRegistrarUri();
        if (registrarUri.isPresent()) {
            object.putString(Values.REGISTRAR_URI.toString(), registrarUri.get().toString());
        }

        final PbOptional<String> addressOfRecord = source.getAddressOfRecord();
        if (addressOfRecord.isPresent()) {
            object.putString(Values.ADDRESS_OF_RECORD.toString(), addressOfRecord.get());
        }

        // The SIP registrar is a TelMatch and goes out as a nested object built by TelMatchRest.
        final PbOptional<TelMatch> sipRegistrar = source.getSipRegistrar();
        if (sipRegistrar.isPresent()) {
            object.put(Stores.SIP_REGISTRAR.toString(), TelMatchRest.toJson(sipRegistrar.get()));
        }

        // The whitelist switches are always written, but the whitelist entries themselves appear
        // only when present, as a JSON array from InFilterEntryListRest.toJsonList.
        final boolean useNetworkPeerWhitelist = source.isUseNetworkPeerWhitelist();
        object.putBool(Values.USE_NETWORK_PEER_WHITELIST.toString(), useNetworkPeerWhitelist);

        final boolean includeRemoteSipDomainInWhitelist = source.isIncludeRemoteSipDomainInWhitelist();
        object.putBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.toString(), includeRemoteSipDomainInWhitelist);
        final boolean includeSipRegistrarInWhitelist = source.isIncludeSipRegistrarInWhitelist();
        object.putBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.toString(), includeSipRegistrarInWhitelist);
        final boolean includeOwnSubnet = source.isIncludeOwnSubnet();
        object.putBool(Values.INCLUDE_OWN_SUBNET.toString(), includeOwnSubnet);
        final PbOptional<InFilterEntryList> networkPeerWhitelist = source.getNetworkPeerWhitelist();
        if (networkPeerWhitelist.isPresent()) {
            object.putArray(Stores.NETWORK_PEER_WHITELIST.toString(),
                    InFilterEntryListRest.toJsonList(networkPeerWhitelist.get()));
        }

        final boolean allowOnlyNegotiatedPeersForRtpRtcp = source.isAllowOnlyNegotiatedPeersForRtpRtcp();
        object.putBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString(),
                allowOnlyNegotiatedPeersForRtpRtcp);

        // Both rewrite tables go through the same list converter with false as its second
        // argument. The JSON keys are incomingManipulations and outgoingManipulations, and
        // copyWithJson reads them back into the incoming and outgoing rewrite rules.
        final PbOptional<TelRewriteTable> incomingManipulations = source.getIncomingRewriteRules();
        if (incomingManipulations.isPresent()) {
            object.putArray(Stores.INCOMING_MANIPULATIONS.toString(),
                    TelRewriteManipulationListRest.toJsonList(incomingManipulations.get(), false));
        }

        final PbOptional<TelRewriteTable> outgoingManipulations = source.getOutgoingRewriteRules();
        if (outgoingManipulations.isPresent()) {
            object.putArray(Stores.OUTGOING_MANIPULATIONS.toString(),
                    TelRewriteManipulationListRest.toJsonList(outgoingManipulations.get(), false));
        }

        // The routing domain name set is written as a JSON array, not as an object.
        final PbOptional<CsObjectRecordNameSet> routingDomains = source.getRoutingDomains();
        if (routingDomains.isPresent()) {
            object.putArray(Stores.ROUTING_DOMAINS.toString(),
                    CsObjectRecordNameSetRest.toJsonList(routingDomains.get()));
        }

        // The template comment is keyed "displayName", while the network controller comment uses
        // "networkControllerDisplayName"; mixing up the two keys would swap the fields.
        final String comment = source.getComment();
        object.putString(Values.COMMENT.toString(), comment);

        final boolean createNewTeamsCarrierNode = source.isCreateNewTeamsCarrierNode();
        object.putBool(Values.CREATE_NEW_TEAMS_CARRIER_NODE.toString(), createNewTeamsCarrierNode);

        // The Teams carrier node name is keyed "teamsCarrierNodeId", in the same way as the
        // network controller name uses "networkControllerId".
        final PbOptional<CsObjectRecordName> teamsCarrierNodeName = source.getTeamsCarrierNodeName();
        if (teamsCarrierNodeName.isPresent()) {
            object.putString(Values.TEAMS_CARRIER_NODE_NAME.toString(), teamsCarrierNodeName.get().toString());
        }

        // Both FQDNs are plain strings written unconditionally, with no presence check.
        final String sbcFqdn = source.getSbcFqdn();
        object.putString(Values.SBC_FQDN.toString(), sbcFqdn);

        final String tenantFqdn = source.getTenantFqdn();
        object.putString(Values.TENANT_FQDN.toString(), tenantFqdn);

        return object.build();
    }

    /**
     * Restore (deserialize) a {@link SystemTemplate} object from a given JSON {@code object}.
     *
     * @param object The (non-{@code null}) JSON object to deserialize.
     *
     * @return The restored {@link SystemTemplate} object.
     *
     * @throws PbRestorationException If the JSON object could not be restored.
     */
    public static SystemTemplate fromJson(final JsonObject object)
            throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");

        // getString returns an optional that fromString maps to an optional preset name. An empty
        // result, whether the key is missing or its text gives no preset, leads to the exception
        // below.
        final PbOptional<TelephonyStackPresetName> systemName =
                TelephonyStackPresetName.fromString(object.getString(Values.SYSTEM_NAME.toString()));

        if (!systemName.isPresent()) {
            // The exception names the "id" key so the caller can see which required property
            // failed.
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_NAME.toString());
        }

        // Only the system name comes from the JSON at this point; every other field starts from
        // what the builder gives for that name. For example, {"id": X, "tlsPort": 5061} yields the
        // plain template for preset X with only the TLS port changed, if fromInt accepts 5061.
        final SystemTemplate template = SystemTemplate.Builder.newInstance(systemName.get()).build();

        // copyWithJson reads "id" again and sets the same name a second time, which leaves the
        // template unchanged.
        return SystemTemplateRestV1.copyWithJson(template, object);
    }

    /**
     * Creates a new {@link SystemTemplate} instance as a copy of the given {@code source} instance, but with some
     * values updated with data from the given {@code object}.
     *
     * @param source The (non-{@code null}) {@link SystemTemplate} instance to copy.
     * @param object The (non-{@code null}) JSON object describing the parameters to copy instead of using values from
     *               the {@code source} instance.
     *
     * @return The newly created {@link SystemTemplate} instance.
     *
     * @throws PbRestorationException If the creation of the new instance failed.
     */
    public static SystemTemplate copyWithJson(final SystemTemplate source, final JsonObject object)
            throws PbRestorationException {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // The builder starts from the source. Each block below calls a different setter, and only
        // when its key yields a value, so the blocks do not depend on each other's order.
        final SystemTemplate.Builder builder = source.newBuilder();

        final PbOptional<TelephonyStackPresetName> systemName =
                TelephonyStackPresetName.fromString(object.getString(Values.SYSTEM_NAME.toString()));
        // Unlike fromJson, a missing or unparsable "id" here is not an error; the source's system
        // name stays.
        if (systemName.isPresent()) {
            builder.setSystemName(systemName.get());
        }

        final PbOptional<Boolean> createNewNetworkController =
                object.getBool(Values.CREATE_NEW_NETWORK_CONTROLLER.toString());
        if (createNewNetworkController.isPresent()) {
            builder.setCreateNewNetworkController(createNewNetworkController.get());
        }

        // String values are taken verbatim, so an empty string in the JSON is set as an empty
        // string, not treated as missing.
        final PbOptional<String> networkControllerComment =
                object.getString(Values.NETWORK_CONTROLLER_COMMENT.toString());
        if (networkControllerComment.isPresent()) {
            builder.setNetworkControllerComment(networkControllerComment.get());
        }

        // The interface filter is only passed to the builder when its key is present, so a
        // missing key keeps the copied value.
        final InInterfaceIdentifierFilter interfc =
                InInterfaceIdentifierFilter.fromString(object.getString(Values.NETWORK_CONTROLLER_INTERFC.toString()));
        if (object.getString(Values.NETWORK_CONTROLLER_INTERFC.toString()).isPresent()) {
            builder.setInterface(interfc);
        }

        // The IP version filter is only set when its key is present, like the interface filter, so
        // leaving the key out of a partial update keeps the value copied from the source.
        final InAddressVersionFilter ipVersion =
                InAddressVersionFilter.fromString(object.getString(Values.NETWORK_CONTROLLER_IP_VERSION.toString()));
        if (object.getString(Values.NETWORK_CONTROLLER_IP_VERSION.toString()).isPresent()) {
            builder.setIpVersion(ipVersion);
        }

        // The IP address filter is only set when its key is present, like the interface filter and
        // IP version filter, so an update that omits this key keeps the value copied from the source.
        final InAddressFilter ipAddress =
                InAddressFilter.fromString(object.getString(Values.NETWORK_CONTROLLER_IP_ADDRESS.toString()));
        if (object.getString(Values.NETWORK_CONTROLLER_IP_ADDRESS.toString()).isPresent()) {
            builder.setIpAddress(ipAddress);
        }

        // A missing key keeps the copied value, so leaving the key out of an update never puts the
        // flag back to its default.
        final PbOptional<Boolean> enableReverseDnsLookup =
                object.getBool(Values.ENABLE_REVERSE_DNS_LOOKUP.toString());
        if (enableReverseDnsLookup.isPresent()) {
            builder.setEnableReverseDnsLookup(enableReverseDnsLookup.get());
        }

        // Names, SIP interconnection type, local domain and registrar URI all follow the
        // fromString pattern: text that fromString does not turn into a value is skipped silently
        // instead of failing the update.
        final PbOptional<CsObjectRecordName> networkControllerName =
                CsObjectRecordName.fromString(object.getString(Values.NETWORK_CONTROLLER_NAME.toString()));
        if (networkControllerName.isPresent()) {
            builder.setNetworkControllerName(networkControllerName.get());
        }

        // The port must pass two steps: getInt must find a number under "udpTcpPort", and
        // SipsnPort.fromInt must accept it. If either gives nothing, the copied port stays.
        final PbOptional<SipsnPort> udpTcpPort = SipsnPort.fromInt(object.getInt(Values.UDP_TCP_PORT.toString()));
        if (udpTcpPort.isPresent()) {
            builder.setUdpTcpPort(udpTcpPort.get());
        }

        final PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt(object.getInt(Values.TLS_PORT.toString()));
        if (tlsPort.isPresent()) {
            builder.setTlsPort(tlsPort.get());
        }

        // Nested objects are not merged field by field. The converter sees only the JSON, so a
        // present "udpPortRange" replaces the whole range with what the converter builds, and
        // values the JSON leaves out are not taken from the source's range.
        final PbOptional<JsonObject> udpPortRange = object.getObject(Stores.UDP_PORT_RANGE.toString());
        if (udpPortRange.isPresent()) {
            builder.setUdpPortRange(InUdpPortRangeRest.fromJson(udpPortRange.get()));
        }

        final PbOptional<JsonObject> tcpPortRange = object.getObject(Stores.TCP_PORT_RANGE.toString());
        if (tcpPortRange.isPresent()) {
            builder.setTcpPortRange(InTcpPortRangeRest.fromJson(tcpPortRange.get()));
        }

        final PbOptional<SipInterconnectionType> sipInterconnection =
                SipInterconnectionType.fromString(object.getString(Values.SIP_INTERCONNECTION.toString()));
        if (sipInterconnection.isPresent()) {
            builder.setSipInterconnection(sipInterconnection.get());
        }

        // The remote SIP domain is optional here even though toJson always writes it; when
        // present, it is replaced as a whole by what SipDomainOptionsRest builds from the nested
        // object.
        final PbOptional<JsonObject> remoteSipDomain = object.getObject(Stores.REMOTE_SIP_DOMAIN.toString());
        if (remoteSipDomain.isPresent()) {
            builder.setRemoteSipDomain(SipDomainOptionsRest.fromJson(remoteSipDomain.get()));
        }

        final PbOptional<SipsnHost> localSipDomain =
                SipsnHost.fromString(object.getString(Values.LOCAL_SIP_DOMAIN.toString()));
        if (localSipDomain.isPresent()) {
            builder.setLocalSipDomain(localSipDomain.get());
        }

        final PbOptional<Boolean> activateClientAuthentication =
                object.getBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.toString());
        if (activateClientAuthentication.isPresent()) {
            builder.setActivateClientAuthentication(activateClientAuthentication.get());
        }

        // Credentials and their activation flag are set separately, so an update may switch
        // authentication on or off without touching the stored credentials, or the reverse.
        final PbOptional<JsonObject> clientCredentials = object.getObject(Stores.CLIENT_CREDENTIALS.toString());
        if (clientCredentials.isPresent()) {
            builder.setClientCredentials(SipauthCredentialsRest.fromJson(clientCredentials.get()));
        }

        final PbOptional<Boolean> activateServerAuthentication =
                object.getBool(Values.ACTIVATE_SERVER_AUTHENTICATION.toString());
        if (activateServerAuthentication.isPresent()) {
            builder.setActivateServerAuthentication(activateServerAuthentication.get());
        }

        final PbOptional<JsonObject> serverCredentials = object.getObject(Stores.SERVER_CREDENTIALS.toString());
        if (serverCredentials.isPresent()) {
            builder.setServerCredentials(SipauthCredentialsRest.fromJson(serverCredentials.get()));
        }

        final PbOptional<SipsnIri> registrarUri =
                SipsnIri.fromString(object.getString(Values.REGISTRAR_URI.toString()));
        if (registrarUri.isPresent()) {
            builder.setRegistrarUri(registrarUri.get());
        }

        final PbOptional<String> addressOfRecord = object.getString(Values.ADDRESS_OF_RECORD.toString());
        if (addressOfRecord.isPresent()) {
            builder.setAddressOfRecord(addressOfRecord.get());
        }

        // The registrar match is rebuilt by TelMatchRest from the nested object alone, in the same
        // way as the credentials and port ranges.
        final PbOptional<JsonObject> sipRegistrar = object.getObject(Stores.SIP_REGISTRAR.toString());
        if (sipRegistrar.isPresent()) {
            builder.setSipRegistrar(TelMatchRest.fromJson(sipRegistrar.get()));
        }

        final PbOptional<Boolean> useNetworkPeerWhitelist = object.getBool(Values.USE_NETWORK_PEER_WHITELIST.toString());
        if (useNetworkPeerWhitelist.isPresent()) {
            builder.setUseNetworkPeerWhitelist(useNetworkPeerWhitelist.get());
        }

        final PbOptional<Boolean> includeRemoteSipDomainInWhitelist =
                object.getBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.toString());
        if (includeRemoteSipDomainInWhitelist.isPresent()) {
            builder.setIncludeRemoteSipDomainInWhitelist(includeRemoteSipDomainInWhitelist.get());
        }

        final PbOptional<Boolean> includeSipRegistrarInWhitelist =
                object.getBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.toString());
        if (includeSipRegistrarInWhitelist.isPresent()) {
            builder.setIncludeSipRegistrarInWhitelist(includeSipRegistrarInWhitelist.get());
        }

        final PbOptional<Boolean> includeOwnSubnet = object.getBool(Values.INCLUDE_OWN_SUBNET.toString());
        if (includeOwnSubnet.isPresent()) {
            builder.setIncludeOwnSubnet(includeOwnSubnet.get());
        }

        // Arrays are fetched with tryGetArray and, when present, replace the whole list. Entries
        // already in the source list are not kept alongside the new ones, since the converter
        // receives only the JSON array.
        final PbOptional<JsonArray> networkPeerWhitelist =
                object.tryGetArray(Stores.NETWORK_PEER_WHITELIST.toString());
        if (networkPeerWhitelist.isPresent()) {
            builder.setNetworkPeerWhitelist(InFilterEntryListRest.fromJson(networkPeerWhitelist.get()));
        }

        final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp =
                object.getBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString());
        if (allowOnlyNegotiatedPeersForRtpRtcp.isPresent()) {
            builder.setAllowOnlyNegotiatedPeersForRtpRtcp(allowOnlyNegotiatedPeersForRtpRtcp.get());
        }

        // Reading a rewrite table takes only the array, with no counterpart to the false flag that
        // toJson passes when writing it.
        final PbOptional<JsonArray> incomingManipulations = object.tryGetArray(Stores.INCOMING_MANIPULATIONS.toString());
        if (incomingManipulations.isPresent()) {
            builder.setIncomingRewriteRules(TelRewriteManipulationListRest.fromJson(incomingManipulations.get()));
        }

        final PbOptional<JsonArray> outgoingManipulations = object.tryGetArray(Stores.OUTGOING_MANIPULATIONS.toString());
        if (outgoingManipulations.isPresent()) {
            builder.setOutgoingRewriteRules(TelRewriteManipulationListRest.fromJson(outgoingManipulations.get()));
        }

        final PbOptional<JsonArray> routingDomains = object.tryGetArray(Stores.ROUTING_DOMAINS.toString());
        if (routingDomains.isPresent()) {
            builder.setRoutingDomains(CsObjectRecordNameSetRest.fromJson(routingDomains.get()));
        }

        // This reads the "displayName" key written by toJson for the template comment.
        final PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent()) {
            builder.setComment(comment.get());
        }

        final PbOptional<Boolean> createNewTeamsCarrierNode =
                object.getBool(Values.CREATE_NEW_TEAMS_CARRIER_NODE.toString());
        if (createNewTeamsCarrierNode.isPresent()) {
            builder.setCreateNewTeamsCarrierNode(createNewTeamsCarrierNode.get());
        }

        // The "teamsCarrierNodeId" text passes through CsObjectRecordName.fromString, so a name it
        // does not accept leaves the copied name in place.
        final PbOptional<CsObjectRecordName> teamsCarrierNodeName =
                CsObjectRecordName.fromString(object.getString(Values.TEAMS_CARRIER_NODE_NAME.toString()));
        if (teamsCarrierNodeName.isPresent()) {
            builder.setTeamsCarrierNodeName(teamsCarrierNodeName.get());
        }

        final PbOptional<String> sbcFqdn = object.getString(Values.SBC_FQDN.toString());
        if (sbcFqdn.isPresent()) {
            builder.setSbcFqdn(sbcFqdn.get());
        }

        final PbOptional<String> tenantFqdn = object.getString(Values.TENANT_FQDN.toString());
        if (tenantFqdn.isPresent()) {
            builder.setTenantFqdn(tenantFqdn.get());
        }

        // All updates have gone into the one builder; build() turns them into the template that is
        // returned.
        return builder.build();
    }

    /**
     * Private constructor.
     */
    private SystemTemplateRestV1() {
        // The class holds only static conversion methods; the private constructor keeps it from
        // being instantiated.
        super();
    }

    /**
     * Enumeration of value property names.
     */
    private enum Values {
        /**
         * The JSON key differs from the constant name in several places, for example SYSTEM_NAME
         * is "id" and COMMENT is "displayName". Changing a string here changes the key in toJson
         * and copyWithJson at once, so JSON written with the old key would no longer be read.
         */
        SYSTEM_NAME("id"),
        CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
        NETWORK_CONTROLLER_COMMENT("networkControllerDisplayName"),
        NETWORK_CONTROLLER_INTERFC("networkControllerInterface"),
        NETWORK_CONTROLLER_IP_VERSION("networkControllerIpVersion"),
        NETWORK_CONTROLLER_IP_ADDRESS("networkControllerIpAddress"),
        ENABLE_REVERSE_DNS_LOOKUP("enableReverseDnsLookup"),
        NETWORK_CONTROLLER_NAME("networkControllerId"),
        UDP_TCP_PORT("udpTcpPort"),
        TLS_PORT("tlsPort"),
        SIP_INTERCONNECTION("sipInterconnection"),
        LOCAL_SIP_DOMAIN("localSipDomain"),
        ACTIVATE_CLIENT_AUTHENTICATION("activateClientAuthentication"),
        ACTIVATE_SERVER_AUTHENTICATION("activateServerAuthentication"),
        REGISTRAR_URI("registrarUri"),
        ADDRESS_OF_RECORD("addressOfRecord"),
        USE_NETWORK_PEER_WHITELIST("useNetworkPeerWhitelist"),
        INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST("includeRemoteSipDomainInWhitelist"),
        INCLUDE_SIP_REGISTRAR_IN_WHITELIST("includeSipRegistrarInWhitelist"),
        INCLUDE_OWN_SUBNET("includeOwnSubnet"),
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP("allowOnlyNegotiatedPeersForRtpRtcp"),
        COMMENT("displayName"),
        CREATE_NEW_TEAMS_CARRIER_NODE("createNewTeamsCarrierNode"),
        TEAMS_CARRIER_NODE_NAME("teamsCarrierNodeId"),
        SBC_FQDN("sbcFqdn"),
        TENANT_FQDN("tenantFqdn");

        /**
         * The property name.
         */
        private final String name;

        /**
         * Constructor.
         *
         * @param name The (non-{@code null}) property name.
         */
        private Values(final String name) {
            PbArguments.checkNotNull(name, "name");

            // The name is kept so that toString can return it; every call site gets its key
            // through toString(), while name() still returns the constant's own identifier.
            this.name = name;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            // Returning the JSON key instead of the constant name is what lets callers write
            // Values.X.toString() to get the key.
            return this.name;
        }
    }

    /**
     * Enumeration of object properties.
     */
    private enum Stores {
        /**
         * Stores lists the keys whose values are nested JSON objects or arrays and are handled by
         * other converter classes, as opposed to the scalar keys in Values.
         */
        UDP_PORT_RANGE("udpPortRange"),
        TCP_PORT_RANGE("tcpPortRange"),
        REMOTE_SIP_DOMAIN("remoteSipDomain"),
        CLIENT_CREDENTIALS("clientCredentials"),
        SERVER_CREDENTIALS("serverCredentials"),
        SIP_REGISTRAR("sipRegistrar"),
        NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
        INCOMING_MANIPULATIONS("incomingManipulations"),
        OUTGOING_MANIPULATIONS("outgoingManipulations"),
        ROUTING_DOMAINS("routingDomains");


        /**
         * The property name.
         */
        private final String name;

        /**
         * Constructor.
         *
         * @param name The (non-{@code null}) property name.
         */
        private Stores(final String name) {
            PbArguments.checkNotNull(name, "name");

            // As in Values, the key string is kept for toString, which every call site uses to get
            // the JSON key.
            this.name = name;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Reads the version 1 IPCX store as the version 1 JSON form it is the store of.
     */
    public static SystemTemplate copyFromIpcxStruct(final SystemTemplate source, final PbStore store) throws PbRestorationException {
        // The store is first turned into a JsonObject and then given to the same partial update as
        // a REST request. Only keys matching the Values and Stores names are read, and any other
        // key in that object is ignored, just as copyWithJson ignores unknown keys in a REST body.
        return copyWithJson(source, RestIpcxStoreUtils.toJsonObject(store));
    }
}
