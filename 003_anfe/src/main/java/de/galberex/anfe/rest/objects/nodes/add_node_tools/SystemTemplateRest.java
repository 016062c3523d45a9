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

/**
 * Utility class for restoring {@link SystemTemplate} from (REST) address data
 * and for creating REST address data from {@link SystemTemplate}.
 */
public final class SystemTemplateRest {
    private SystemTemplateRest() {}

    /**
     * Creates a REST address structure for the given {@link SystemTemplate}.
     *
     * @param source The source.
     * @return The REST address structure.
     */
    public static AnfeIpcxSystemTemplate toIpcxStruct(final SystemTemplate source) {
        PbArguments.checkNotNull(source, "source");
        AnfeIpcxSystemTemplate.Builder builder = AnfeIpcxSystemTemplate.Builder.newInstance();

        builder.setId(source.getSystemName().toString());
        builder.setSipTransport(SipTransportTemplateRest.toIpcxStruct(source.getSipTransport()));
        builder.setCreateNewNetworkController(source.isCreateNewNetworkController());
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
        builder.setNetworkControllerId(source.getNetworkControllerName());
        // As with reverse DNS lookup, the port is sent only when it differs from the default; an
        // absent field on restore leaves the target's own default in place.
        if (!source.getUdpTcpPort().isDefault()) {
            builder.setUdpTcpPort(source.getUdpTcpPort().get());
        }
        if (!source.getTlsPort().isDefault()) {
            builder.setTlsPort(source.getTlsPort().get());
        }
        if (source.getUdpPortRange().isPresent()) {
            builder.setUdpPortRange(InUdpPortRangeRest.toIpcxStruct(source.getUdpPortRange().get()));
        }
        if (source.getTcpPortRange().isPresent()) {
            builder.setTcpPortRange(InTcpPortRangeRest.toIpcxStruct(source.getTcpPortRange().get()));
        }
        // Optional parts that are not present are left unset in the REST struct rather than
        // written as empty values, so absence survives a round trip through copyFromIpcxStruct.
        if (source.getSipInterconnection().isPresent()) {
            builder.setSipInterconnection(source.getSipInterconnection().get().getRestType());
        }
        builder.setRemoteSipDomain(SipDomainOptionsRest.toIpcxStruct(source.getRemoteSipDomain()));
        builder.setLocalSipDomain(source.getLocalSipDomain());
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
        builder.setUseNetworkPeerWhitelist(source.isUseNetworkPeerWhitelist());
        builder.setIncludeRemoteSipDomainInWhitelist(source.isIncludeRemoteSipDomainInWhitelist());
        builder.setIncludeSipRegistrarInWhitelist(source.isIncludeSipRegistrarInWhitelist());
        builder.setIncludeOwnSubnetInWhitelist(source.isIncludeOwnSubnet());
        if (source.getNetworkPeerWhitelist().isPresent()) {
            builder.setNetworkPeerWhitelist(InFilterEntryListRest.toIpcxStruct(source.getNetworkPeerWhitelist().get()));
        }
        builder.setAllowOnlyNegotiatedPeersForRtpRtcp(source.isAllowOnlyNegotiatedPeersForRtpRtcp());
        if (source.getSipNodeWhitelistTemplate().isPresent()) {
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
        if (source.getRegion().isPresent()) {
            builder.setRegion(source.getRegion().get().getRestType());
        }
        if (source.getRoutingDomains().isPresent()) {
            // The routing domain set is passed on as a list copy, so later changes to the built
            // struct do not reach the template's set.
            builder.setRoutingDomains(AnfeIpcxCsObjectRecordNameSet.copyOf(source.getRoutingDomains().get()
                .toArrayList()));
        }
        builder.setDisplayName(source.getComment());
        builder.setCreateNewTeamsCarrierNode(source.isCreateNewTeamsCarrierNode());
        builder.setTeamsCarrierNodeId(source.getTeamsCarrierNodeName());
        builder.setSbcFqdn(source.getSbcFqdn());
        builder.setTenantFqdn(source.getTenantFqdn());
        builder.setCreateNewMsOperatorConnectNode(source.isCreateNewMsOperatorConnectNode());
        builder.setMsOperatorConnectNodeId(source.getMsOperatorConnectName());
        builder.setTenantId(source.getTenantId());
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
        final PbOptional<TelephonyStackPresetName> systemName =
            TelephonyStackPresetName.fromString(restStruct.getId());
        if (!systemName.isPresent()) {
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
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(restStruct, "restStruct");
        // Fields absent from the REST struct keep the value they had in source, so this method
        // works as a partial update.
        final SystemTemplate.Builder builder = source.newBuilder();

        // The raw id string is passed on unchecked here, unlike in fromIpcxStruct, which rejects
        // an unparsable id.
        if (restStruct.getId().isPresent()) {
            builder.setSystemName(restStruct.getId().get());
        }
        if (restStruct.getSipTransport().isPresent()) {
            builder.setSipTransport(SipTransportTemplateRest.fromIpcxStruct(restStruct.getSipTransport().get()));
        }
        if (restStruct.getCreateNewNetworkController().isPresent()) {
            builder.setCreateNewNetworkController(restStruct.getCreateNewNetworkController().get());
        }
        // These setters take the REST optional as it is, so an absent value here replaces the
        // source's value instead of keeping it.
        builder.setNetworkControllerComment(restStruct.getNetworkControllerDisplayName());
        builder.setInterface(restStruct.getNetworkControllerInterface());
        builder.setIpVersion(restStruct.getNetworkControllerIpVersion());
        builder.setIpAddress(restStruct.getNetworkControllerIpAddress());
        if (restStruct.getEnableReverseDnsLookup().isPresent()) {
            builder.setEnableReverseDnsLookup(restStruct.getEnableReverseDnsLookup().get());
        }
        builder.setNetworkControllerName(restStruct.getNetworkControllerId());
        if (restStruct.getUdpTcpPort().isPresent()) {
            builder.setUdpTcpPort(restStruct.getUdpTcpPort().get());
        }
        if (restStruct.getTlsPort().isPresent()) {
            builder.setTlsPort(restStruct.getTlsPort().get());
        }
        if (restStruct.getUdpPortRange().isPresent()) {
            builder.setUdpPortRange(InUdpPortRangeRest.fromIpcxStruct(restStruct.getUdpPortRange().get()));
        }
        if (restStruct.getTcpPortRange().isPresent()) {
            builder.setTcpPortRange(InTcpPortRangeRest.fromIpcxStruct(restStruct.getTcpPortRange().get()));
        }
        if (restStruct.getSipInterconnection().isPresent()) {
            builder.setSipInterconnection(
                SipInterconnectionType.fromRestType(restStruct.getSipInterconnection().get()));
        }
        if (restStruct.getRemoteSipDomain().isPresent()) {
            builder.setRemoteSipDomain(
                SipDomainOptionsRest.fromIpcxStruct(restStruct.getRemoteSipDomain().get()));
        }
        builder.setLocalSipDomain(restStruct.getLocalSipDomain());
        if (restStruct.getActivateClientAuthentication().isPresent()) {
            builder.setActivateClientAuthentication(restStruct.getActivateClientAuthentication().get());
        }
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
        builder.setRegistrarUri(restStruct.getRegistrarUri());
        builder.setAddressOfRecord(restStruct.getAddressOfRecord());
        if (restStruct.getSipRegistrar().isPresent()) {
            builder.setSipRegistrar(TelMatchRest.fromIpcxStruct(restStruct.getSipRegistrar().get()));
        }
        // A present but unparsable domain fails the whole restore with an invalid-value error
        // naming the field's address, instead of being skipped.
        if (restStruct.getSrvProxyDomain().isPresent()) {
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
        if (restStruct.getNetworkPeerWhitelist().isPresent()) {
            builder.setNetworkPeerWhitelist(
                InFilterEntryListRest.fromIpcxStruct(restStruct.getNetworkPeerWhitelist().get()));
        }
        if (restStruct.getAllowOnlyNegotiatedPeersForRtpRtcp().isPresent()) {
            builder.setAllowOnlyNegotiatedPeersForRtpRtcp(
                restStruct.getAllowOnlyNegotiatedPeersForRtpRtcp().get());
        }
        if (restStruct.getSipNodeNetworkPeerWhitelist().isPresent()) {
            builder.setSipNodeWhitelistTemplate(SipNodeWhitelistTemplateRest.fromIpcxStruct(
                restStruct.getSipNodeNetworkPeerWhitelist().get()));
        }
        if (restStruct.getIncomingDialStringRewriteRules().isPresent()) {
            builder.setIncomingRewriteRules(TelRewriteTableRest.fromIpcxStruct(
                restStruct.getIncomingDialStringRewriteRules().get()));
        }
        if (restStruct.getOutgoingDialStringRewriteRules().isPresent()) {
            builder.setOutgoingRewriteRules(TelRewriteTableRest.fromIpcxStruct(
                restStruct.getOutgoingDialStringRewriteRules().get()));
        }
        if (restStruct.getRegion().isPresent()) {
            builder.setRegion(Region.fromRestType(restStruct.getRegion().get()));
        }
        if (restStruct.getRoutingDomains().isPresent()) {
            builder.setRoutingDomains(CsObjectRecordNameSet.copyOf(restStruct.getRoutingDomains().get()
                .asList()));
        }
        if (restStruct.getDisplayName().isPresent()) {
            builder.setComment(restStruct.getDisplayName().get());
        }
        if (restStruct.getCreateNewTeamsCarrierNode().isPresent()) {
            builder.setCreateNewTeamsCarrierNode(restStruct.getCreateNewTeamsCarrierNode().get());
        }
        // Unlike the flags around it, the node id, tenant id and secret key are always
        // overwritten, even when absent in the REST struct.
        builder.setTeamsCarrierNodeName(restStruct.getTeamsCarrierNodeId());
        if (restStruct.getSbcFqdn().isPresent()) {
            builder.setSbcFqdn(restStruct.getSbcFqdn().get());
        }
        if (restStruct.getTenantFqdn().isPresent()) {
            builder.setTenantFqdn(restStruct.getTenantFqdn().get());
        }
        if (restStruct.getCreateNewMsOperatorConnectNode().isPresent()) {
            builder.setCreateNewMsOperatorConnectNode(restStruct.getCreateNewMsOperatorConnectNode().get());
        }
        builder.setMsOperatorConnectName(restStruct.getMsOperatorConnectNodeId());
        builder.setTenantId(restStruct.getTenantId());
        builder.setGooglePbxTrunkSecretKey(restStruct.getXGooglePbxTrunkSecretKey());
        return builder.build();
    }
}
