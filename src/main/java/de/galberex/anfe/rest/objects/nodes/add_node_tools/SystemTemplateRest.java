/*
 * Converts a SystemTemplate to and from the IPCX REST struct, and overlays values from a JSON
 * object onto an existing template. toIpcxStruct copies each template property into a struct
 * builder and leaves out absent optionals and default-valued settings. fromIpcxStruct parses the
 * id, builds a fresh template with that name and hands it to copyFromIpcxStruct, which writes the
 * struct's fields onto a builder taken from its source template. copyWithJson performs the same
 * kind of overlay from JSON, using the struct's value names and the private Stores keys, and
 * validates names, ports and enum strings through shared helpers that throw
 * PbRestorationException. The class holds no state, so calls need no particular order.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.monitor.rest.InTcpPortRangeRest;
import de.galberex.anfe.monitor.rest.InUdpPortRangeRest;
import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.anfe.rest.objects.nodes.TelMatchRest;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteListRest;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteTableRest;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxCsObjectRecordNameSet;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSystemTemplate;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Utility class for restoring {@link SystemTemplate} from (REST) address data
 * and for creating REST address data from {@link SystemTemplate}.
 */
public final class SystemTemplateRest {
    /**
     * The private constructor keeps the class from being instantiated, since every entry point is
     * a static method.
     */
    private SystemTemplateRest() {}

    /**
     * Creates a REST address structure for the given {@link SystemTemplate}.
     *
     * @param source The source.
     * @return The REST address structure.
     */
    public static AnfeIpcxSystemTemplate toIpcxStruct(final SystemTemplate source) {
        // The argument check runs before any getter is called on source.
        PbArguments.checkNotNull(source, "source");
        // Each property below is set on this fresh builder in turn, and build() at the end
        // produces the struct that is returned.
        AnfeIpcxSystemTemplate.Builder builder = AnfeIpcxSystemTemplate.Builder.newInstance();

        // The system name is written in its string form as the id, which is the form that
        // fromIpcxStruct and copyFromIpcxStruct parse back with
        // TelephonyStackPresetName.fromString.
        builder.setId(source.getSystemName().toString());
        // The SIP transport has no presence check here and is always converted by its own helper,
        // unlike the optional parts further down.
        builder.setSipTransport(SipTransportTemplateRest.toIpcxStruct(source.getSipTransport()));
        builder.setCreateNewNetworkController(source.isCreateNewNetworkController());
        // The network controller fields are passed across as the template holds them, without
        // presence checks.
        builder.setNetworkControllerDisplayName(source.getNetworkControllerComment());
        builder.setNetworkControllerInterface(source.getInterface());
        builder.setNetworkControllerIpVersion(source.getIpVersion());
        builder.setNetworkControllerIpAddress(source.getIpAddress());
        // Only a non-default value is written, so a REST struct built here leaves the field absent
        // when the template still holds the default, and copyFromIpcxStruct then keeps the default
        // of its source.
        if (!source.isEnableReverseDnsLookup().isDefault()) {
            builder.setEnableReverseDnsLookup(source.isEnableReverseDnsLookup().get());
        }
        // The template's network controller name is written into the struct field named
        // networkControllerId.
        builder.setNetworkControllerId(source.getNetworkControllerName());
        // As with reverse DNS lookup, the port is sent only when it differs from the default; an
        // absent field on restore leaves the target's own default in place.
        if (!source.getUdpTcpPort().isDefault()) {
            builder.setUdpTcpPort(source.getUdpTcpPort().get());
        }
        // The TLS port follows the same rule as the UDP/TCP port: it is written only when it is
        // not the default.
        if (!source.getTlsPort().isDefault()) {
            builder.setTlsPort(source.getTlsPort().get());
        }
        // Each port range is converted by its own REST helper, and only when the template has one.
        if (source.getUdpPortRange().isPresent()) {
            builder.setUdpPortRange(InUdpPortRangeRest.toIpcxStruct(source.getUdpPortRange().get()));
        }
        if (source.getTcpPortRange().isPresent()) {
            builder.setTcpPortRange(InTcpPortRangeRest.toIpcxStruct(source.getTcpPortRange().get()));
        }
        // Optional parts that are not present are left unset in the REST struct rather than
        // written as empty values, so absence survives a round trip through copyFromIpcxStruct.
        if (source.getSipInterconnection().isPresent()) {
            // The interconnection type is written in its REST form through getRestType, and
            // copyFromIpcxStruct maps it back with fromRestType.
            builder.setSipInterconnection(source.getSipInterconnection().get().getRestType());
        }
        // The remote SIP domain options have no presence check and are always converted.
        builder.setRemoteSipDomain(SipDomainOptionsRest.toIpcxStruct(source.getRemoteSipDomain()));
        builder.setLocalSipDomain(source.getLocalSipDomain());
        // Each authentication flag is written on its own, while the matching credentials are
        // written only when present, so a struct can carry a true flag with no credentials.
        builder.setActivateClientAuthentication(source.isActivateClientAuthentication());
        if (source.getClientCredentials().isPresent()) {
            builder.setClientCredentials(SipauthCredentialsRest.toIpcxStruct(source.getClientCredentials().get()));
        }
        builder.setActivateServerAuthentication(source.isActivateServerAuthentication());
        if (source.getServerCredentials().isPresent()) {
            builder.setServerCredentials(SipauthCredentialsRest.toIpcxStruct(source.getServerCredentials().get()));
        }
        builder.setRegistrarUri(source.getRegistrarUri());
        builder.setAddressOfRecord(source.getAddressOfRecord());
        if (source.getSipRegistrar().isPresent()) {
            builder.setSipRegistrar(TelMatchRest.toIpcxStruct(source.getSipRegistrar().get()));
        }
        if (source.getSrvProxyDomain().isPresent()) {
            // The SRV proxy domain is written as its string form, and the restore path parses it
            // again with IdnaDomainName.fromString.
            builder.setSrvProxyDomain(source.getSrvProxyDomain().get().toString());
        }
        // All four whitelist flags are always written. The template's own-subnet flag ends up in
        // the struct field includeOwnSubnetInWhitelist.
        builder.setUseNetworkPeerWhitelist(source.isUseNetworkPeerWhitelist());
        builder.setIncludeRemoteSipDomainInWhitelist(source.isIncludeRemoteSipDomainInWhitelist());
        builder.setIncludeSipRegistrarInWhitelist(source.isIncludeSipRegistrarInWhitelist());
        builder.setIncludeOwnSubnetInWhitelist(source.isIncludeOwnSubnet());
        if (source.getNetworkPeerWhitelist().isPresent()) {
            builder.setNetworkPeerWhitelist(InFilterEntryListRest.toIpcxStruct(source.getNetworkPeerWhitelist().get()));
        }
        // The RTP/RTCP flag is always written, like the other booleans.
        builder.setAllowOnlyNegotiatedPeersForRtpRtcp(source.isAllowOnlyNegotiatedPeersForRtpRtcp());
        if (source.getSipNodeWhitelistTemplate().isPresent()) {
            // The template's SIP node whitelist template goes into the struct field named
            // sipNodeNetworkPeerWhitelist.
            builder.setSipNodeNetworkPeerWhitelist(
                SipNodeWhitelistTemplateRest.toIpcxStruct(source.getSipNodeWhitelistTemplate().get()));
        }
        // The rewrite rules are converted through their inner rewrite list, so only the list of
        // rewrites reaches the REST struct and no other property of the table does.
        if (source.getIncomingRewriteRules().isPresent()) {
            builder.setIncomingDialStringRewriteRules(
                TelRewriteListRest.fromTelRewriteList(source.getIncomingRewriteRules().get().getRewrites())
                    .toIpcxStruct());
        }
        if (source.getOutgoingRewriteRules().isPresent()) {
            builder.setOutgoingDialStringRewriteRules(
                TelRewriteListRest.fromTelRewriteList(source.getOutgoingRewriteRules().get().getRewrites())
                    .toIpcxStruct());
        }
        // The region is mapped to its REST form in the same way as the interconnection type.
        if (source.getRegion().isPresent()) {
            builder.setRegion(source.getRegion().get().getRestType());
        }
        if (source.getRoutingDomains().isPresent()) {
            // The routing domain set is passed on as a list copy, so later changes to the built
            // struct do not reach the template's set.
            builder.setRoutingDomains(AnfeIpcxCsObjectRecordNameSet.copyOf(source.getRoutingDomains().get()
                .toArrayList()));
        }
        // The template's comment becomes the struct's displayName, and copyFromIpcxStruct reads
        // displayName back into the comment.
        builder.setDisplayName(source.getComment());
        // The node-creation flags, node names, FQDNs and tenant id for the two further node kinds
        // are copied across unchanged, with no checks.
        builder.setCreateNewTeamsCarrierNode(source.isCreateNewTeamsCarrierNode());
        builder.setTeamsCarrierNodeId(source.getTeamsCarrierNodeName());
        builder.setSbcFqdn(source.getSbcFqdn());
        builder.setTenantFqdn(source.getTenantFqdn());
        builder.setCreateNewMsOperatorConnectNode(source.isCreateNewMsOperatorConnectNode());
        builder.setMsOperatorConnectNodeId(source.getMsOperatorConnectName());
        builder.setTenantId(source.getTenantId());
        // The secret key is copied into the struct exactly as the template holds it.
        builder.setXGooglePbxTrunkSecretKey(source.getGooglePbxTrunkSecretKey());
        return builder.build();
    }

    /**
     * Creates a {@link SystemTemplate} from the given REST address structure.
     *
     * @param restStruct The REST address structure.
     * @return The {@link SystemTemplate}.
     * @throws PbException If an exception occurred while restoring the {@link SystemTemplate} object.
     */
    public static SystemTemplate fromIpcxStruct(final AnfeIpcxSystemTemplate restStruct) throws PbException {
        // The id is the only field required here; a missing or unparsable id fails with a
        // missing-address error before any other field is read.
        PbArguments.checkNotNull(restStruct, "object");
        // fromString is given the struct's id optional as it stands; it yields an empty result
        // both when the id is absent and when no preset matches.
        final PbOptional<TelephonyStackPresetName> systemName =
            TelephonyStackPresetName.fromString(restStruct.getId());
        // For example, an id that names no preset leaves systemName empty, so the restore stops
        // here.
        if (!systemName.isPresent()) {
            // The error is keyed by the ID value's string form. copyFromIpcxStruct instead uses an
            // invalid-value error keyed by the field's address.
            throw PbRestorationException.newMissingAddressInstance(AnfeIpcxSystemTemplate.Values.ID.toString());
        }
        // All other fields start from the defaults of a fresh template with this name and are then
        // overwritten by whatever the REST struct provides.
        return copyFromIpcxStruct(SystemTemplate.Builder.newInstance(systemName.get()).build(), restStruct);
    }

    /**
     * Creates a {@link SystemTemplate} from the given REST address structure.
     *
     * @param source     The source to copy missing properties from.
     * @param restStruct The REST address structure.
     * @return The {@link SystemTemplate}.
     * @throws PbException If an exception occurred while restoring the {@link SystemTemplate} object.
     */
    public static SystemTemplate copyFromIpcxStruct(final SystemTemplate source,
                                                    final AnfeIpcxSystemTemplate restStruct) throws PbException {
        // Both arguments are checked before the builder is created from source.
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(restStruct, "restStruct");
        // Fields absent from the REST struct keep the value they had in source, so this method
        // works as a partial update.
        final SystemTemplate.Builder builder = source.newBuilder();

        // An id that names no preset is rejected, as in fromIpcxStruct.
        if (restStruct.getId().isPresent()) {
            // The raw id string is parsed here, and only a successfully parsed name replaces the
            // system name of source.
            final PbOptional<TelephonyStackPresetName> systemName = TelephonyStackPresetName.fromString(restStruct.getId());
            if (!systemName.isPresent()) {
                // The error carries both the rejected id text and the ID field's address.
                throw PbRestorationException.newInvalidValueInstance(restStruct.getId().get(),
                    AnfeIpcxSystemTemplate.Values.ID.getAddress());
            }
            builder.setSystemName(systemName.get());
        }
        // The transport is rebuilt whole from the struct rather than merged into the source's
        // transport. copyWithJson, by contrast, passes the current transport along.
        if (restStruct.getSipTransport().isPresent()) {
            builder.setSipTransport(SipTransportTemplateRest.fromIpcxStruct(restStruct.getSipTransport().get()));
        }
        // Each boolean below follows the same pattern: only a present value overwrites the one
        // taken from source.
        if (restStruct.getCreateNewNetworkController().isPresent()) {
            builder.setCreateNewNetworkController(restStruct.getCreateNewNetworkController().get());
        }
        // These setters take the REST optional as it is, so an absent value here replaces the
        // source's value instead of keeping it.
        builder.setNetworkControllerComment(restStruct.getNetworkControllerDisplayName());
        builder.setInterface(restStruct.getNetworkControllerInterface());
        builder.setIpVersion(restStruct.getNetworkControllerIpVersion());
        builder.setIpAddress(restStruct.getNetworkControllerIpAddress());
        // Together with toIpcxStruct, this lets a default reverse-DNS setting round-trip as an
        // absent field, which leaves the target's value unchanged.
        if (restStruct.getEnableReverseDnsLookup().isPresent()) {
            builder.setEnableReverseDnsLookup(restStruct.getEnableReverseDnsLookup().get());
        }
        // This is taken as the struct holds it, with no presence check, in the same way as the
        // controller fields above.
        builder.setNetworkControllerName(restStruct.getNetworkControllerId());
        // For example, a struct built by toIpcxStruct from a template with the default port has no
        // udpTcpPort, so the port from source survives here.
        if (restStruct.getUdpTcpPort().isPresent()) {
            builder.setUdpTcpPort(restStruct.getUdpTcpPort().get());
        }
        if (restStruct.getTlsPort().isPresent()) {
            builder.setTlsPort(restStruct.getTlsPort().get());
        }
        // A present range replaces the source's range whole, while an absent one keeps it.
        if (restStruct.getUdpPortRange().isPresent()) {
            builder.setUdpPortRange(InUdpPortRangeRest.fromIpcxStruct(restStruct.getUdpPortRange().get()));
        }
        if (restStruct.getTcpPortRange().isPresent()) {
            builder.setTcpPortRange(InTcpPortRangeRest.fromIpcxStruct(restStruct.getTcpPortRange().get()));
        }
        // The REST enum value is mapped back through fromRestType, the inverse of getRestType in
        // toIpcxStruct.
        if (restStruct.getSipInterconnection().isPresent()) {
            builder.setSipInterconnection(
                SipInterconnectionType.fromRestType(restStruct.getSipInterconnection().get()));
        }
        // A present remote-domain struct replaces the source's options whole.
        if (restStruct.getRemoteSipDomain().isPresent()) {
            builder.setRemoteSipDomain(
                SipDomainOptionsRest.fromIpcxStruct(restStruct.getRemoteSipDomain().get()));
        }
        // The local SIP domain has no presence check and is set from the struct's optional
        // directly.
        builder.setLocalSipDomain(restStruct.getLocalSipDomain());
        if (restStruct.getActivateClientAuthentication().isPresent()) {
            builder.setActivateClientAuthentication(restStruct.getActivateClientAuthentication().get());
        }
        // Credentials are replaced only when the struct carries them, so changing just the flag
        // keeps the stored credentials.
        if (restStruct.getClientCredentials().isPresent()) {
            builder.setClientCredentials(SipauthCredentialsRest.fromIpcxStruct(
                restStruct.getClientCredentials().get()));
        }
        if (restStruct.getActivateServerAuthentication().isPresent()) {
            builder.setActivateServerAuthentication(restStruct.getActivateServerAuthentication().get());
        }
        if (restStruct.getServerCredentials().isPresent()) {
            builder.setServerCredentials(SipauthCredentialsRest.fromIpcxStruct(
                restStruct.getServerCredentials().get()));
        }
        // The registrar URI and the address of record are both set without a presence check, taken
        // as the struct holds them.
        builder.setRegistrarUri(restStruct.getRegistrarUri());
        builder.setAddressOfRecord(restStruct.getAddressOfRecord());
        // The registrar match is converted back through TelMatchRest only when present.
        if (restStruct.getSipRegistrar().isPresent()) {
            builder.setSipRegistrar(TelMatchRest.fromIpcxStruct(restStruct.getSipRegistrar().get()));
        }
        // A present but unparsable domain fails the whole restore with an invalid-value error
        // naming the field's address, instead of being skipped.
        if (restStruct.getSrvProxyDomain().isPresent()) {
            // IdnaDomainName.fromString receives the optional itself, not the unwrapped string.
            final PbOptional<IdnaDomainName> srvProxyDomain =
                IdnaDomainName.fromString(restStruct.getSrvProxyDomain());
            if (!srvProxyDomain.isPresent()) {
                throw PbRestorationException.newInvalidValueInstance(
                    restStruct.getSrvProxyDomain().get(),
                    AnfeIpcxSystemTemplate.Values.SRV_PROXY_DOMAIN.getAddress());
            }
            // The parsed optional is stored, and it is known to be present at this point.
            builder.setSrvProxyDomain(srvProxyDomain);
        }
        // Each whitelist flag is checked separately, so a struct may change any subset of them.
        if (restStruct.getUseNetworkPeerWhitelist().isPresent()) {
            builder.setUseNetworkPeerWhitelist(restStruct.getUseNetworkPeerWhitelist().get());
        }
        if (restStruct.getIncludeOwnSubnetInWhitelist().isPresent()) {
            builder.setIncludeOwnSubnet(restStruct.getIncludeOwnSubnetInWhitelist().get());
        }
        if (restStruct.getIncludeSipRegistrarInWhitelist().isPresent()) {
            builder.setIncludeSipRegistrarInWhitelist(restStruct.getIncludeSipRegistrarInWhitelist().get());
        }
        if (restStruct.getIncludeRemoteSipDomainInWhitelist().isPresent()) {
            builder.setIncludeRemoteSipDomainInWhitelist(restStruct.getIncludeRemoteSipDomainInWhitelist().get());
        }
        // A present entry list replaces the whole whitelist; entries are never merged with the
        // source's list.
        if (restStruct.getNetworkPeerWhitelist().isPresent()) {
            builder.setNetworkPeerWhitelist(
                InFilterEntryListRest.fromIpcxStruct(restStruct.getNetworkPeerWhitelist().get()));
        }
        if (restStruct.getAllowOnlyNegotiatedPeersForRtpRtcp().isPresent()) {
            builder.setAllowOnlyNegotiatedPeersForRtpRtcp(
                restStruct.getAllowOnlyNegotiatedPeersForRtpRtcp().get());
        }
        // The struct field sipNodeNetworkPeerWhitelist maps back onto the template's SIP node
        // whitelist template.
        if (restStruct.getSipNodeNetworkPeerWhitelist().isPresent()) {
            builder.setSipNodeWhitelistTemplate(SipNodeWhitelistTemplateRest.fromIpcxStruct(
                restStruct.getSipNodeNetworkPeerWhitelist().get()));
        }
        // The rewrite tables are rebuilt through TelRewriteTableRest from what the struct holds.
        // toIpcxStruct writes only each table's rewrite list.
        if (restStruct.getIncomingDialStringRewriteRules().isPresent()) {
            builder.setIncomingRewriteRules(TelRewriteTableRest.fromIpcxStruct(
                restStruct.getIncomingDialStringRewriteRules().get()));
        }
        if (restStruct.getOutgoingDialStringRewriteRules().isPresent()) {
            builder.setOutgoingRewriteRules(TelRewriteTableRest.fromIpcxStruct(
                restStruct.getOutgoingDialStringRewriteRules().get()));
        }
        // The region comes back through fromRestType, the inverse of getRestType.
        if (restStruct.getRegion().isPresent()) {
            builder.setRegion(Region.fromRestType(restStruct.getRegion().get()));
        }
        if (restStruct.getRoutingDomains().isPresent()) {
            // The struct's names are read as a list and copied into a new record-name set for the
            // template.
            builder.setRoutingDomains(CsObjectRecordNameSet.copyOf(restStruct.getRoutingDomains().get()
                .asList()));
        }
        // displayName sets the comment only when present, so an absent display name keeps the
        // source's comment.
        if (restStruct.getDisplayName().isPresent()) {
            builder.setComment(restStruct.getDisplayName().get());
        }
        if (restStruct.getCreateNewTeamsCarrierNode().isPresent()) {
            builder.setCreateNewTeamsCarrierNode(restStruct.getCreateNewTeamsCarrierNode().get());
        }
        // Unlike the flags around it, the node id, tenant id and secret key are always
        // overwritten, even when absent in the REST struct.
        builder.setTeamsCarrierNodeName(restStruct.getTeamsCarrierNodeId());
        // The FQDNs are plain strings and are copied without parsing when present.
        if (restStruct.getSbcFqdn().isPresent()) {
            builder.setSbcFqdn(restStruct.getSbcFqdn().get());
        }
        if (restStruct.getTenantFqdn().isPresent()) {
            builder.setTenantFqdn(restStruct.getTenantFqdn().get());
        }
        // The operator node flag changes only when present. The name, tenant id and key below are
        // always set.
        if (restStruct.getCreateNewMsOperatorConnectNode().isPresent()) {
            builder.setCreateNewMsOperatorConnectNode(restStruct.getCreateNewMsOperatorConnectNode().get());
        }
        builder.setMsOperatorConnectName(restStruct.getMsOperatorConnectNodeId());
        builder.setTenantId(restStruct.getTenantId());
        builder.setGooglePbxTrunkSecretKey(restStruct.getXGooglePbxTrunkSecretKey());
        // The builder is built only after all fields are applied, so any exception above leaves no
        // partial template behind.
        return builder.build();
    }


    /**
     * Version 3 of the JSON form: the same keys as the IPCX struct. Keys that are missing keep the
     * value of {@code source}; a value that is present but cannot be read is rejected.
     */
    public static SystemTemplate copyWithJson(final SystemTemplate source, final JsonObject object)
            throws PbException {
        // Both arguments are checked before any key is read.
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Every key that the JSON object lacks keeps the value from source, because the builder
        // starts as a copy of it.
        final SystemTemplate.Builder builder = source.newBuilder();
        // Scalar keys are the string forms of the struct's Values constants. Nested objects and
        // arrays use the Stores keys.
        final PbOptional<String> id = object.getString(AnfeIpcxSystemTemplate.Values.ID.toString());
        if (id.isPresent()) {
            final PbOptional<TelephonyStackPresetName> systemName = TelephonyStackPresetName.fromString(id.get());
            if (!systemName.isPresent()) {
                // The JSON path builds its error with invalidValue, whose message names the key's
                // string form rather than the field's address.
                throw invalidValue(id.get(), AnfeIpcxSystemTemplate.Values.ID.toString());
            }
            builder.setSystemName(systemName.get());
        }
        // A nested object is read with getObject under its Stores key.
        final PbOptional<JsonObject> sipTransport = object.getObject(Stores.SIP_TRANSPORT.toString());
        if (sipTransport.isPresent()) {
            // The source's current transport is passed along with the nested object, so the nested
            // copy can start from the existing transport instead of a blank one.
            builder.setSipTransport(SipTransportTemplateRest.copyWithJson(source.getSipTransport(), sipTransport.get()));
        }
        final PbOptional<Boolean> createNewNetworkController = object.getBool(AnfeIpcxSystemTemplate.Values.CREATE_NEW_NETWORK_CONTROLLER.toString());
        if (createNewNetworkController.isPresent()) {
            builder.setCreateNewNetworkController(createNewNetworkController.get());
        }
        final PbOptional<String> networkControllerComment = object.getString(AnfeIpcxSystemTemplate.Values.NETWORK_CONTROLLER_DISPLAY_NAME.toString());
        if (networkControllerComment.isPresent()) {
            // The optional is stored as it is, and inside this check it is known to be present.
            builder.setNetworkControllerComment(networkControllerComment);
        }
        final PbOptional<String> networkControllerInterface = object.getString(AnfeIpcxSystemTemplate.Values.NETWORK_CONTROLLER_INTERFACE.toString());
        if (networkControllerInterface.isPresent()) {
            // The interface filter is parsed from the optional string as a whole.
            builder.setInterface(InInterfaceIdentifierFilter.fromString(networkControllerInterface));
        }
        final PbOptional<String> networkControllerIpVersion = object.getString(AnfeIpcxSystemTemplate.Values.NETWORK_CONTROLLER_IP_VERSION.toString());
        if (networkControllerIpVersion.isPresent()) {
            builder.setIpVersion(InAddressVersionFilter.fromString(networkControllerIpVersion));
        }
        final PbOptional<String> networkControllerIpAddress = object.getString(AnfeIpcxSystemTemplate.Values.NETWORK_CONTROLLER_IP_ADDRESS.toString());
        if (networkControllerIpAddress.isPresent()) {
            // The IP address filter is parsed from the unwrapped string, so the value is always
            // present here.
            builder.setIpAddress(InAddressFilter.fromString(networkControllerIpAddress.get()));
        }
        final PbOptional<Boolean> enableReverseDnsLookup = object.getBool(AnfeIpcxSystemTemplate.Values.ENABLE_REVERSE_DNS_LOOKUP.toString());
        if (enableReverseDnsLookup.isPresent()) {
            builder.setEnableReverseDnsLookup(enableReverseDnsLookup.get());
        }
        final PbOptional<String> networkControllerId = object.getString(AnfeIpcxSystemTemplate.Values.NETWORK_CONTROLLER_ID.toString());
        if (networkControllerId.isPresent()) {
            // The name must pass checkRecordName. A string that CsObjectRecordName.fromString
            // rejects throws with the value and this key in the message.
            builder.setNetworkControllerName(checkRecordName(networkControllerId.get(), AnfeIpcxSystemTemplate.Values.NETWORK_CONTROLLER_ID.toString()));
        }
        final PbOptional<Integer> udpTcpPort = object.getInt(AnfeIpcxSystemTemplate.Values.UDP_TCP_PORT.toString());
        if (udpTcpPort.isPresent()) {
            // The integer is converted through checkPort. If SipsnPort.fromInt gives no port for
            // it, the copy fails with the number written as text in the message.
            builder.setUdpTcpPort(checkPort(udpTcpPort.get(), AnfeIpcxSystemTemplate.Values.UDP_TCP_PORT.toString()));
        }
        final PbOptional<Integer> tlsPort = object.getInt(AnfeIpcxSystemTemplate.Values.TLS_PORT.toString());
        if (tlsPort.isPresent()) {
            builder.setTlsPort(checkPort(tlsPort.get(), AnfeIpcxSystemTemplate.Values.TLS_PORT.toString()));
        }
        final PbOptional<JsonObject> udpPortRange = object.getObject(Stores.UDP_PORT_RANGE.toString());
        if (udpPortRange.isPresent()) {
            // A nested range object replaces the source's UDP range whole through
            // InUdpPortRangeRest.fromJson.
            builder.setUdpPortRange(InUdpPortRangeRest.fromJson(udpPortRange.get()));
        }
        final PbOptional<JsonObject> tcpPortRange = object.getObject(Stores.TCP_PORT_RANGE.toString());
        if (tcpPortRange.isPresent()) {
            builder.setTcpPortRange(InTcpPortRangeRest.fromJson(tcpPortRange.get()));
        }
        final PbOptional<String> sipInterconnection = object.getString(AnfeIpcxSystemTemplate.Values.SIP_INTERCONNECTION.toString());
        if (sipInterconnection.isPresent()) {
            // Unlike the IPCX path, the JSON value is parsed by name with fromString rather than
            // by REST type.
            final PbOptional<SipInterconnectionType> type = SipInterconnectionType.fromString(sipInterconnection.get());
            // An unknown name aborts the copy with an invalid-value error that carries the field's
            // address.
            if (!type.isPresent()) {
                throw PbRestorationException.newInvalidValueInstance(sipInterconnection.get(),
                    AnfeIpcxSystemTemplate.Values.SIP_INTERCONNECTION.getAddress());
            }
            builder.setSipInterconnection(type);
        }
        final PbOptional<JsonObject> remoteSipDomain = object.getObject(Stores.REMOTE_SIP_DOMAIN.toString());
        if (remoteSipDomain.isPresent()) {
            // The remote-domain options are merged onto the source's current options, in the same
            // way as the transport.
            builder.setRemoteSipDomain(SipDomainOptionsRest.copyWithJson(source.getRemoteSipDomain(), remoteSipDomain.get()));
        }
        final PbOptional<String> localSipDomain = object.getString(AnfeIpcxSystemTemplate.Values.LOCAL_SIP_DOMAIN.toString());
        if (localSipDomain.isPresent()) {
            // The local domain is parsed from the string through SipsnHost.fromString.
            builder.setLocalSipDomain(SipsnHost.fromString(localSipDomain.get()));
        }
        final PbOptional<Boolean> activateClientAuthentication = object.getBool(AnfeIpcxSystemTemplate.Values.ACTIVATE_CLIENT_AUTHENTICATION.toString());
        if (activateClientAuthentication.isPresent()) {
            builder.setActivateClientAuthentication(activateClientAuthentication.get());
        }
        final PbOptional<JsonObject> clientCredentials = object.getObject(Stores.CLIENT_CREDENTIALS.toString());
        if (clientCredentials.isPresent()) {
            // Credentials read from JSON replace those of source whole.
            builder.setClientCredentials(SipauthCredentialsRest.fromJson(clientCredentials.get()));
        }
        final PbOptional<Boolean> activateServerAuthentication = object.getBool(AnfeIpcxSystemTemplate.Values.ACTIVATE_SERVER_AUTHENTICATION.toString());
        if (activateServerAuthentication.isPresent()) {
            builder.setActivateServerAuthentication(activateServerAuthentication.get());
        }
        final PbOptional<JsonObject> serverCredentials = object.getObject(Stores.SERVER_CREDENTIALS.toString());
        if (serverCredentials.isPresent()) {
            builder.setServerCredentials(SipauthCredentialsRest.fromJson(serverCredentials.get()));
        }
        final PbOptional<String> registrarUri = object.getString(AnfeIpcxSystemTemplate.Values.REGISTRAR_URI.toString());
        if (registrarUri.isPresent()) {
            // The registrar URI is parsed from the string through SipsnIri.fromString.
            builder.setRegistrarUri(SipsnIri.fromString(registrarUri.get()));
        }
        final PbOptional<String> addressOfRecord = object.getString(AnfeIpcxSystemTemplate.Values.ADDRESS_OF_RECORD.toString());
        if (addressOfRecord.isPresent()) {
            // The address of record is stored as the optional string, without being parsed.
            builder.setAddressOfRecord(addressOfRecord);
        }
        final PbOptional<JsonObject> sipRegistrar = object.getObject(Stores.SIP_REGISTRAR.toString());
        if (sipRegistrar.isPresent()) {
            builder.setSipRegistrar(TelMatchRest.fromJson(sipRegistrar.get()));
        }
        final PbOptional<String> srvProxyDomainString = object.getString(AnfeIpcxSystemTemplate.Values.SRV_PROXY_DOMAIN.toString());
        if (srvProxyDomainString.isPresent()) {
            // The same parse-or-reject rule as in copyFromIpcxStruct applies: a present domain
            // that cannot be parsed fails the whole copy.
            final PbOptional<IdnaDomainName> srvProxyDomain = IdnaDomainName.fromString(srvProxyDomainString);
            if (!srvProxyDomain.isPresent()) {
                throw PbRestorationException.newInvalidValueInstance(srvProxyDomainString.get(),
                    AnfeIpcxSystemTemplate.Values.SRV_PROXY_DOMAIN.getAddress());
            }
            builder.setSrvProxyDomain(srvProxyDomain);
        }
        final PbOptional<Boolean> useNetworkPeerWhitelist = object.getBool(AnfeIpcxSystemTemplate.Values.USE_NETWORK_PEER_WHITELIST.toString());
        if (useNetworkPeerWhitelist.isPresent()) {
            builder.setUseNetworkPeerWhitelist(useNetworkPeerWhitelist.get());
        }
        final PbOptional<Boolean> includeOwnSubnet = object.getBool(AnfeIpcxSystemTemplate.Values.INCLUDE_OWN_SUBNET_IN_WHITELIST.toString());
        if (includeOwnSubnet.isPresent()) {
            builder.setIncludeOwnSubnet(includeOwnSubnet.get());
        }
        final PbOptional<Boolean> includeSipRegistrar = object.getBool(AnfeIpcxSystemTemplate.Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.toString());
        if (includeSipRegistrar.isPresent()) {
            builder.setIncludeSipRegistrarInWhitelist(includeSipRegistrar.get());
        }
        final PbOptional<Boolean> includeRemoteSipDomain = object.getBool(AnfeIpcxSystemTemplate.Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.toString());
        if (includeRemoteSipDomain.isPresent()) {
            builder.setIncludeRemoteSipDomainInWhitelist(includeRemoteSipDomain.get());
        }
        // Arrays are read with tryGetArray, and objects with getObject.
        final PbOptional<JsonArray> networkPeerWhitelist = object.tryGetArray(Stores.NETWORK_PEER_WHITELIST.toString());
        if (networkPeerWhitelist.isPresent()) {
            builder.setNetworkPeerWhitelist(InFilterEntryListRest.fromJson(networkPeerWhitelist.get()));
        }
        final PbOptional<Boolean> allowOnlyNegotiatedPeers = object.getBool(AnfeIpcxSystemTemplate.Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.toString());
        if (allowOnlyNegotiatedPeers.isPresent()) {
            builder.setAllowOnlyNegotiatedPeersForRtpRtcp(allowOnlyNegotiatedPeers.get());
        }
        final PbOptional<JsonObject> sipNodeWhitelist = object.getObject(Stores.SIP_NODE_NETWORK_PEER_WHITELIST.toString());
        if (sipNodeWhitelist.isPresent()) {
            // The SIP node whitelist template is read from its nested object through the helper's
            // fromJsom method.
            builder.setSipNodeWhitelistTemplate(SipNodeWhitelistTemplateRest.fromJsom(sipNodeWhitelist.get()));
        }
        final PbOptional<JsonArray> incomingRewriteRules = object.tryGetArray(Stores.INCOMING_DIAL_STRING_REWRITE_RULES.toString());
        if (incomingRewriteRules.isPresent()) {
            // A rule array replaces the whole incoming table, and the outgoing table below follows
            // the same rule.
            builder.setIncomingRewriteRules(TelRewriteTableRest.fromJson(incomingRewriteRules.get()));
        }
        final PbOptional<JsonArray> outgoingRewriteRules = object.tryGetArray(Stores.OUTGOING_DIAL_STRING_REWRITE_RULES.toString());
        if (outgoingRewriteRules.isPresent()) {
            builder.setOutgoingRewriteRules(TelRewriteTableRest.fromJson(outgoingRewriteRules.get()));
        }
        final PbOptional<String> region = object.getString(AnfeIpcxSystemTemplate.Values.REGION.toString());
        if (region.isPresent()) {
            // The region is parsed by name. A name with no match throws an invalid-value error
            // that carries the field's address.
            final PbOptional<Region> regionValue = Region.fromString(region.get());
            if (!regionValue.isPresent()) {
                throw PbRestorationException.newInvalidValueInstance(region.get(),
                    AnfeIpcxSystemTemplate.Values.REGION.getAddress());
            }
            builder.setRegion(regionValue);
        }
        final PbOptional<JsonArray> routingDomains = object.tryGetArray(Stores.ROUTING_DOMAINS.toString());
        if (routingDomains.isPresent()) {
            // A new set is built, so a present array replaces the source's routing domains instead
            // of adding to them. An empty array yields an empty set.
            final CsObjectRecordNameSet.Builder routingDomainsBuilder = CsObjectRecordNameSet.Builder.newInstance();
            for (int i = 0; i < routingDomains.get().size(); i++) {
                // An element for which getString gives no value is skipped without error, while a
                // string element that fails checkRecordName aborts the whole copy.
                final PbOptional<String> name = routingDomains.get().getString(i);
                if (name.isPresent()) {
                    routingDomainsBuilder.add(checkRecordName(name.get(), Stores.ROUTING_DOMAINS.toString()));
                }
            }
            builder.setRoutingDomains(routingDomainsBuilder.build());
        }
        final PbOptional<String> displayName = object.getString(AnfeIpcxSystemTemplate.Values.DISPLAY_NAME.toString());
        if (displayName.isPresent()) {
            // displayName maps to the template's comment, as in the IPCX path.
            builder.setComment(displayName.get());
        }
        final PbOptional<Boolean> createNewTeamsCarrierNode = object.getBool(AnfeIpcxSystemTemplate.Values.CREATE_NEW_TEAMS_CARRIER_NODE.toString());
        if (createNewTeamsCarrierNode.isPresent()) {
            builder.setCreateNewTeamsCarrierNode(createNewTeamsCarrierNode.get());
        }
        final PbOptional<String> teamsCarrierNodeId = object.getString(AnfeIpcxSystemTemplate.Values.TEAMS_CARRIER_NODE_ID.toString());
        if (teamsCarrierNodeId.isPresent()) {
            // The node id must be a valid record name, checked the same way as the network
            // controller id.
            builder.setTeamsCarrierNodeName(checkRecordName(teamsCarrierNodeId.get(), AnfeIpcxSystemTemplate.Values.TEAMS_CARRIER_NODE_ID.toString()));
        }
        final PbOptional<String> sbcFqdn = object.getString(AnfeIpcxSystemTemplate.Values.SBC_FQDN.toString());
        if (sbcFqdn.isPresent()) {
            // The FQDNs are copied as plain strings with no parsing or validation.
            builder.setSbcFqdn(sbcFqdn.get());
        }
        final PbOptional<String> tenantFqdn = object.getString(AnfeIpcxSystemTemplate.Values.TENANT_FQDN.toString());
        if (tenantFqdn.isPresent()) {
            builder.setTenantFqdn(tenantFqdn.get());
        }
        final PbOptional<Boolean> createNewMsOperatorConnectNode = object.getBool(AnfeIpcxSystemTemplate.Values.CREATE_NEW_MS_OPERATOR_CONNECT_NODE.toString());
        if (createNewMsOperatorConnectNode.isPresent()) {
            builder.setCreateNewMsOperatorConnectNode(createNewMsOperatorConnectNode.get());
        }
        final PbOptional<String> msOperatorConnectNodeId = object.getString(AnfeIpcxSystemTemplate.Values.MS_OPERATOR_CONNECT_NODE_ID.toString());
        if (msOperatorConnectNodeId.isPresent()) {
            builder.setMsOperatorConnectName(checkRecordName(msOperatorConnectNodeId.get(), AnfeIpcxSystemTemplate.Values.MS_OPERATOR_CONNECT_NODE_ID.toString()));
        }
        final PbOptional<String> tenantId = object.getString(AnfeIpcxSystemTemplate.Values.TENANT_ID.toString());
        if (tenantId.isPresent()) {
            // The tenant id and the secret key are stored as their optionals and only when
            // present. The IPCX path sets both even when they are absent.
            builder.setTenantId(tenantId);
        }
        final PbOptional<String> googlePbxTrunkSecretKey = object.getString(AnfeIpcxSystemTemplate.Values.X_GOOGLE_PBX_TRUNK_SECRET_KEY.toString());
        if (googlePbxTrunkSecretKey.isPresent()) {
            builder.setGooglePbxTrunkSecretKey(googlePbxTrunkSecretKey);
        }
        // The template is built only once every key has been read and checked.
        return builder.build();
    }

    /**
     * Parses a record name, or throws the invalidValue error for the given key. The JSON path uses
     * it for node ids and routing-domain entries.
     */
    private static CsObjectRecordName checkRecordName(final String value, final String key) throws PbRestorationException {
        final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(value);
        if (!name.isPresent()) {
            throw invalidValue(value, key);
        }
        return name.get();
    }

    /**
     * Turns a JSON integer into a SipsnPort. A rejected value is reported in its decimal text
     * form.
     */
    private static SipsnPort checkPort(final int value, final String key) throws PbRestorationException {
        final PbOptional<SipsnPort> port = SipsnPort.fromInt(value);
        if (!port.isPresent()) {
            throw invalidValue(Integer.toString(value), key);
        }
        return port.get();
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw invalidValue(...). For
     * value abc and key k the message reads "abc" invalid for: k.
     */
    private static PbRestorationException invalidValue(final String value, final String key) {
        return PbRestorationException.newInstance("\"" + value + "\" invalid for: " + key);
    }

    /**
     * The keys of the nested objects and arrays of the JSON form; they are those of the IPCX
     * struct.
     */
    private enum Stores {
        /**
         * These keys are used only for nested objects and arrays. Scalar keys come from the
         * struct's Values constants.
         */
        CLIENT_CREDENTIALS("clientCredentials"),
        INCOMING_DIAL_STRING_REWRITE_RULES("incomingDialStringRewriteRules"),
        NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
        OUTGOING_DIAL_STRING_REWRITE_RULES("outgoingDialStringRewriteRules"),
        REMOTE_SIP_DOMAIN("remoteSipDomain"),
        ROUTING_DOMAINS("routingDomains"),
        SERVER_CREDENTIALS("serverCredentials"),
        SIP_NODE_NETWORK_PEER_WHITELIST("sipNodeNetworkPeerWhitelist"),
        SIP_REGISTRAR("sipRegistrar"),
        SIP_TRANSPORT("sipTransport"),
        TCP_PORT_RANGE("tcpPortRange"),
        UDP_PORT_RANGE("udpPortRange");

        /**
         * This is the JSON key itself, which differs from the constant's name.
         */
        private final String name;

        Stores(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Returns the JSON key rather than the constant name, so call sites can use toString()
            // directly as the lookup key.
            return name;
        }
    }
}
