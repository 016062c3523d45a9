/*
 * Converts a SIP phones template to and from a JSON object, and also reads one from an IPCX
 * struct. toJson walks the template's getters and writes keys named by two private enums. Values
 * holds the keys of scalar settings. Stores holds the keys of nested objects and arrays, whose
 * conversion is handed to the matching Rest helpers for port ranges, filter entries, rewrite
 * tables and record-name sets. copyWithJson goes the other way, overlaying the keys found in a
 * JSON object onto a builder of an existing template. fromJson and copyFromRestStruct only choose
 * the base template and the JSON to overlay.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.monitor.rest.InTcpPortRangeRest;
import de.galberex.anfe.monitor.rest.InUdpPortRangeRest;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteTableRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipPhonesTemplate;
import de.galberex.pb.PbStoreOptions;

/**
 * (De-)serialization counterpart of a SipPhonesTemplate object
 */
public class SipPhonesTemplateRest {

    /**
     * JSON keys of the scalar settings. toString yields the key, so a constant's name and its wire
     * key can differ: NETWORK_CONTROLLER_NAME reads and writes "networkControllerId", and COMMENT
     * uses "displayName". Changing a string here changes the key in toJson and copyWithJson at
     * once.
     */
    private enum Values {
        CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
        NETWORK_CONTROLLER_COMMENT("networkControllerDisplayName"),
        NETWORK_CONTROLLER_INTERFC("networkControllerInterface"),
        NETWORK_CONTROLLER_IP_VERSION("networkControllerIpVersion"),
        NETWORK_CONTROLLER_IP_ADDRESS("networkControllerIpAddress"),
        ENABLE_REVERSE_DNS_LOOKUP("enableReverseDnsLookup"),
        NETWORK_CONTROLLER_NAME("networkControllerId"),
        UDP_TCP_PORT("udpTcpPort"),
        TLS_PORT("tlsPort"),
        SIP_PHONES_REGISTRAR_DIRECTORY_NAME("sipPhoneRegistrarDirectoryId"),
        USE_NETWORK_PEER_WHITELIST("useNetworkPeerWhitelist"),
        INCLUDE_OWN_SUBNET_IN_WHITELIST("includeOwnSubnetInWhitelist"),
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP("allowOnlyNegotiatedPeersForRtpRtcp"),
        COMMENT("displayName");

        private final String name;

        Values(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * JSON keys of the fields stored as nested objects or arrays, each converted by its own Rest
     * helper rather than written as a plain value.
     */
    private enum Stores {
        UDP_PORT_RANGE("udpPortRange"),
        TCP_PORT_RANGE("tcpPortRange"),
        NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
        INCOMING_REWRITE_RULES("incomingDialStringRewriteRules"),
        OUTGOING_REWRITE_RULES("outgoingDialStringRewriteRules"),
        ROUTING_DOMAINS("routingDomains");

        private final String name;

        Stores(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Writes three kinds of field. Four flags and the comment are always written. Optional fields
     * are written only when present. The defaultable fields (reverse DNS lookup, UDP/TCP port, TLS
     * port) are written only when they differ from their default. Example: a template whose TLS
     * port is at default produces no "tlsPort" key, and fromJson then leaves the port at the
     * default instance's value.
     */
    public static JsonObject toJson(SipPhonesTemplate source) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // createNewNetworkController is written on every call, with no presence or default check.
        builder.putBool(Values.CREATE_NEW_NETWORK_CONTROLLER.toString(), source.getCreateNewNetworkController());

        if(source.getNetworkControllerComment().isPresent()) {
            builder.putString(Values.NETWORK_CONTROLLER_COMMENT.toString(), source.getNetworkControllerComment().get());
        }

        // The interface, IP version and address filters go out in their toString form;
        // copyWithJson reads them back through the matching fromString.
        if(source.getInterfc().isPresent()) {
            builder.putString(Values.NETWORK_CONTROLLER_INTERFC.toString(), source.getInterfc().get().toString());
        }

        if(source.getIpVersion().isPresent()) {
            builder.putString(Values.NETWORK_CONTROLLER_IP_VERSION.toString(), source.getIpVersion().get().toString());
        }

        if(source.getIpAddress().isPresent()) {
            builder.putString(Values.NETWORK_CONTROLLER_IP_ADDRESS.toString(), source.getIpAddress().get().toString());
        }

        // isDefault rather than isPresent decides here, so an explicitly set value equal to the
        // default is treated as at default.
        if(!source.getEnableReverseDnsLookup().isDefault()) {
            builder.putBool(Values.ENABLE_REVERSE_DNS_LOOKUP.toString(), source.getEnableReverseDnsLookup().get());
        }

        if(source.getNetworkControllerName().isPresent()) {
            builder.putString(Values.NETWORK_CONTROLLER_NAME.toString(), source.getNetworkControllerName().get()
                    .toString());
        }

        // intValue unwraps the SipsnPort to a plain JSON number; copyWithJson rebuilds it with
        // SipsnPort.fromInt.
        if(!source.getUdpTcpPort().isDefault()) {
            builder.putInt(Values.UDP_TCP_PORT.toString(), source.getUdpTcpPort().get().intValue());
        }

        if(!source.getTlsPort().isDefault()) {
            builder.putInt(Values.TLS_PORT.toString(), source.getTlsPort().get().intValue());
        }

        // Port ranges go out as nested objects under the Stores keys, not as flat numbers.
        if(source.getUdpPortRange().isPresent()) {
            builder.putObject(Stores.UDP_PORT_RANGE.toString(),
                    InUdpPortRangeRest.toJson(source.getUdpPortRange().get()));
        }

        if(source.getTcpPortRange().isPresent()) {
            builder.putObject(Stores.TCP_PORT_RANGE.toString(),
                    InTcpPortRangeRest.toJson(source.getTcpPortRange().get()));
        }

        if(source.getDirectoryName().isPresent()) {
            builder.putString(Values.SIP_PHONES_REGISTRAR_DIRECTORY_NAME.toString(), source.getDirectoryName().get()
                    .toString());
        }

        builder.putBool(Values.USE_NETWORK_PEER_WHITELIST.toString(), source.getUseNetworkPeerWhitelist());
        builder.putBool(Values.INCLUDE_OWN_SUBNET_IN_WHITELIST.toString(), source.getIncludeOwnSubnetInWhitelist());

        // The whitelist array is written whenever present, separately from the
        // useNetworkPeerWhitelist flag written above.
        if(source.getNetworkPeerWhitelist().isPresent()) {
            builder.putArray(Stores.NETWORK_PEER_WHITELIST.toString(),
                    InFilterEntryListRest.toJsonList(source.getNetworkPeerWhitelist().get()));
        }

        builder.putBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString(), source
                .getAllowOnlyNegotiatedPeersForRtpRtcp());

        if(source.getIncomingRewriteRules().isPresent()) {
            builder.putArray(Stores.INCOMING_REWRITE_RULES.toString(),
                    TelRewriteTableRest.toJsonList(source.getIncomingRewriteRules().get()));
        }

        if(source.getOutgoingRewriteRules().isPresent()) {
            builder.putArray(Stores.OUTGOING_REWRITE_RULES.toString(),
                    TelRewriteTableRest.toJsonList(source.getOutgoingRewriteRules().get()));
        }

        if(source.getRoutingDomains().isPresent()) {
            builder.putArray(Stores.ROUTING_DOMAINS.toString(),
                    CsObjectRecordNameSetRest.toJsonList(source.getRoutingDomains().get()));
        }

        // The template's comment is written on every call under the "displayName" key.
        builder.putString(Values.COMMENT.toString(), source.getComment());

        return builder.build();
    }

    /**
     * Overlays the JSON on the default instance, so each key the object lacks keeps the default,
     * apart from the interface and address filters, which copyWithJson sets in every case.
     */
    public static SipPhonesTemplate fromJson(JsonObject object) {
        return copyWithJson(SipPhonesTemplate.getDefaultInstance(), object);
    }

    /**
     * Starts from a builder of source and, for most fields, sets only what the JSON carries; a
     * missing key leaves source's value in place. The port ranges and rewrite tables are converted
     * inside try blocks, so a failure in those helpers drops that one value and the builder keeps
     * source's setting instead of failing the whole call.
     */
    public static SipPhonesTemplate copyWithJson(SipPhonesTemplate source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final SipPhonesTemplate.Builder builder = source.newBuilder();


        final PbOptional<Boolean> createNewNetworkController = object.getBool(Values.CREATE_NEW_NETWORK_CONTROLLER
                .toString());

        if(createNewNetworkController.isPresent()) {
            builder.setCreateNewNetworkController(createNewNetworkController.get());
        }

        final PbOptional<String> networkControllerComment = object.getString(Values.NETWORK_CONTROLLER_COMMENT.toString());

        if(networkControllerComment.isPresent()) {
            // The setter takes the PbOptional itself, not its value, as do
            // setNetworkControllerName and setDirectoryName below.
            builder.setNetworkControllerComment(networkControllerComment);
        }

        // Interface

        final PbOptional<String> interfc = object.getString(Values.NETWORK_CONTROLLER_INTERFC.toString());

        // Set whether or not the key is present. The possibly empty optional goes straight to
        // fromString, and its result replaces source's interface, so what a missing key yields
        // depends on InInterfaceIdentifierFilter.fromString. The address filter below is handled
        // the same way.
        final InInterfaceIdentifierFilter interfcFilter = InInterfaceIdentifierFilter.fromString(interfc);

        builder.setInterfc(interfcFilter);

        // IP version

        final PbOptional<String> ipVersionStr = object.getString(Values.NETWORK_CONTROLLER_IP_VERSION.toString());

        if(ipVersionStr.isPresent()) {
            // Unlike the interface and address, the IP version is only overwritten when the key is
            // present.
            builder.setIpVersion(InAddressVersionFilter.fromString(ipVersionStr));
        }

        // Address

        final PbOptional<String> ipAddressStr = object.getString(Values.NETWORK_CONTROLLER_IP_ADDRESS.toString());

        final InAddressFilter ipAddressFilter = InAddressFilter.fromString(ipAddressStr);

        builder.setIpAddress(ipAddressFilter);

        // Reverse DNS lookup

        final PbOptional<Boolean> reverseDnsLookupEnabled = object.getBool(Values.ENABLE_REVERSE_DNS_LOOKUP.toString());

        if(reverseDnsLookupEnabled.isPresent()) {
            builder.setEnableReverseDnsLookup(reverseDnsLookupEnabled.get());
        }

        // Network controller

        final PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName.fromString(object
                .getString(Values.NETWORK_CONTROLLER_NAME.toString()));

        if(networkControllerName.isPresent()) {
            builder.setNetworkControllerName(networkControllerName);
        }

        // UDP/TCP and TLS ports

        final PbOptional<SipsnPort> udpTcpPort = SipsnPort.fromInt(object.getInt(Values.UDP_TCP_PORT.toString()));

        // SipsnPort.fromInt maps the possibly missing int to an optional port; only a present
        // result overrides source's port. The TLS port below follows the same rule.
        if(udpTcpPort.isPresent()) {
            builder.setUdpTcpPort(udpTcpPort.get());
        }

        final PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt(object.getInt(Values.TLS_PORT.toString()));

        if(tlsPort.isPresent()) {
            builder.setTlsPort(tlsPort.get());
        }

        // UDP port range

        final PbOptional<JsonObject> udpTcpPortJson = object.getObject(Stores.UDP_PORT_RANGE.toString());

        if(udpTcpPortJson.isPresent()) {
            // A PbRestorationException from the range helper is swallowed, so the builder keeps
            // the UDP range it copied from source. For fromJson that is the default instance's
            // range.
            try {
                builder.setUdpPortRange(InUdpPortRangeRest.fromJson(udpTcpPortJson.get()));
            }
            catch(PbRestorationException e) {
                // leave at default
            }
        }

        // TCP port range

        final PbOptional<JsonObject> tcpPortRangeJson = object.getObject(Stores.TCP_PORT_RANGE.toString());

        if(tcpPortRangeJson.isPresent()) {
            try {
                builder.setTcpPortRange(InTcpPortRangeRest.fromJson(tcpPortRangeJson.get()));
            }
            catch(PbRestorationException e) {
                // leave at default
            }
        }

        // Registrar directory

        final PbOptional<CsObjectRecordName> directoryName = CsObjectRecordName.fromString(object
                .getString(Values.SIP_PHONES_REGISTRAR_DIRECTORY_NAME.toString()));

        if(directoryName.isPresent()) {
            builder.setDirectoryName(directoryName);
        }

        // Network peer whitelist

        final PbOptional<Boolean> useNetworkPeerWhitelist = object.getBool(Values.USE_NETWORK_PEER_WHITELIST.toString());

        // Presence-checked like the other flags, even though toJson always writes this key.
        if(useNetworkPeerWhitelist.isPresent()) {
            builder.setUseNetworkPeerWhitelist(useNetworkPeerWhitelist.get());
        }

        // Include own subnet in whitelist

        final PbOptional<Boolean> includeOwnSubnetInWhitelist = object.getBool(Values.INCLUDE_OWN_SUBNET_IN_WHITELIST
                .toString());

        if(includeOwnSubnetInWhitelist.isPresent()) {
            builder.setIncludeOwnSubnetInWhitelist(includeOwnSubnetInWhitelist.get());
        }

        final PbOptional<JsonArray> networkPeerWhitelistJson = object.getArray(Stores.NETWORK_PEER_WHITELIST.toString());

        if(networkPeerWhitelistJson.isPresent()) {
            // This conversion has no try block, unlike the port ranges and rewrite tables, so
            // anything InFilterEntryListRest.fromJson throws leaves copyWithJson.
            builder.setNetworkPeerWhitelist(InFilterEntryListRest.fromJson(networkPeerWhitelistJson.get()));
        }

        // Allow only negotiated peers for RTP/RTCP

        final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp = object.getBool(Values
                .ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString());

        if(allowOnlyNegotiatedPeersForRtpRtcp.isPresent()) {
            builder.setAllowOnlyNegotiatedPeersForRtpRtcp(allowOnlyNegotiatedPeersForRtpRtcp.get());
        }

        // Incoming dial string rewrite rules

        final PbOptional<JsonArray> incomingRewriteRulesJson = object.getArray(Stores.INCOMING_REWRITE_RULES.toString());

        if(incomingRewriteRulesJson.isPresent()) {
            // A PbException from the table helper is swallowed, and the incoming rules copied from
            // source stay in the builder. The outgoing rules below are handled the same way.
            try {
                builder.setIncomingRewriteRules(TelRewriteTableRest.fromJson(incomingRewriteRulesJson.get()));
            }
            catch(PbException e) {
                // leave at default
            }
        }

        // Outgoing dial string rewrite rules

        final PbOptional<JsonArray> outgoingRewriteRulesJson = object.getArray(Stores.OUTGOING_REWRITE_RULES.toString());

        if(outgoingRewriteRulesJson.isPresent()) {
            try {
                builder.setOutgoingRewriteRules(TelRewriteTableRest.fromJson(outgoingRewriteRulesJson.get()));
            }
            catch(PbException e) {
                // leave at default
            }
        }

        // Routing Domains

        final PbOptional<JsonArray> routingDomainsJson = object.getArray(Stores.ROUTING_DOMAINS.toString());

        if(routingDomainsJson.isPresent()) {
            // Routing domains are converted with no try block, so an exception from the set helper
            // leaves the method.
            builder.setRoutingDomains(CsObjectRecordNameSetRest.fromJson(routingDomainsJson.get()));
        }

        // Comment

        final PbOptional<String> comment = object.getString(Values.COMMENT.toString());

        if(comment.isPresent()) {
            builder.setComment(comment.get());
        }


        // Builds the merged template; source itself is not modified, only its builder.
        return builder.build();
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static SipPhonesTemplate copyFromRestStruct(SipPhonesTemplate template, AnfeIpcxSipPhonesTemplate source) {
        // Goes through JSON rather than copying field by field. The struct is stored with
        // serialization options, turned into a JsonObject, and overlaid on template by
        // copyWithJson, so every key rule above, including the swallowed conversion failures,
        // applies here too.
        return copyWithJson(template, RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
