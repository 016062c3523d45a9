/*
 * Holds, as an immutable value, the settings a REST client can give for a system preset, with one
 * field per value of the preset's pages. Builder.fromTelephonyStackPreset reads them from a
 * preset's pages. toTelephonyStackPreset writes them back page by page into a preset adjusted to
 * an object table and the network interfaces, leaving pages the template holds no value for as the
 * preset has them. Builder carries defaults for a template built from scratch, and newBuilder
 * derives a changed copy. equals and hashCode compare every field, and the hash is cached after
 * its first computation.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.IpAddressFilterAndPrefix;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.GoogleSpecificPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.MsOperatorConnectNodeSelection;
import de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodePageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodeSelection;
import de.galberex.anfe.config.telephony.presets.MsTeamsTenantFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.NamePageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.RegionPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.RoutingDomainsPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipTransportPageOptions;
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.pages.MsOperatorConnectNodePageOptions;
import de.galberex.anfe.node_wizard.pages.ServerAuthenticationPageOptions;
import de.galberex.anfe.node_wizard.pages.SipRegistrarPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * The settings a REST client may give when it adds a PBX system (a SIP node built from a system
 * preset, e.g. a Teams or operator connect system): the relevant page values of the preset.
 * fromTelephonyStackPreset reads them from a preset, toTelephonyStackPreset writes them back into
 * it. Immutable; built through Builder.
 * <p>
 * The SIP node whitelist template is carried for the REST clients only: the preset pages have no
 * page for it, so it does not reach the preset.
 */
public final class SystemTemplate {

    // --------------- Factories --------------

    public static SystemTemplate fromTelephonyStackPreset(final TelephonyStackPreset telephonyStackPreset) {
        // Shorthand for reading the preset into a fresh builder and building it at once; the
        // preset is only read.
        return Builder.fromTelephonyStackPreset(telephonyStackPreset).build();
    }

    // --------------- Fields --------------

    private final TelephonyStackPresetName systemName;
    /**
     * Starts from the default transport template, and the setter rejects null; the four transport
     * values are always written to the SipTransport page.
     */
    private final SipTransportTemplate sipTransport;
    /**
     * true selects CREATE_NEW on the NetworkController page and false USE_REFERENCE; it also
     * decides whether the port ranges go into the new-instance fields of the Ports page.
     */
    private final boolean createNewNetworkController;
    /**
     * Applies only when a new network controller is described; fromTelephonyStackPreset reads it
     * only from a CREATE_NEW page.
     */
    private final PbOptional<String> networkControllerComment;
    /**
     * Absent means any interface once toTelephonyStackPreset builds a network filter.
     */
    private final PbOptional<InInterfaceIdentifierFilter> interfc;
    private final PbOptional<InAddressVersionFilter> ipVersion;
    private final PbOptional<InAddressFilter> ipAddress;
    /**
     * The default state leaves the preset's query-domain-names setting as adjusted, while an
     * explicit true or false replaces it.
     */
    private final PbDefaultable<Boolean> enableReverseDnsLookup;
    /**
     * Read by toTelephonyStackPreset only when createNewNetworkController is false; the controller
     * it names is then referenced and the port ranges are adjusted to it.
     */
    private final PbOptional<CsObjectRecordName> networkControllerName;
    /**
     * The default state is written to the Ports page as it is; an explicit port also becomes the
     * start value of the page's automatic port adjustment.
     */
    private final PbDefaultable<SipsnPort> udpTcpPort;
    private final PbDefaultable<SipsnPort> tlsPort;
    /**
     * Absent keeps the preset's range; a present range replaces it and, for a new network
     * controller, also the new-instance range.
     */
    private final PbOptional<InUdpPortRange> udpPortRange;
    private final PbOptional<InTcpPortRange> tcpPortRange;
    private final PbOptional<SipInterconnectionType> sipInterconnection;
    /**
     * Not optional: the RemoteSipDomain page always receives this value, the default options
     * included.
     */
    private final SipDomainOptions remoteSipDomain;
    private final PbOptional<SipsnHost> localSipDomain;
    /**
     * Always written to the ClientAuthentication page, whether or not credentials are present.
     */
    private final boolean activateClientAuthentication;
    private final PbOptional<SipauthCredentials> clientCredentials;
    private final boolean activateServerAuthentication;
    private final PbOptional<SipauthCredentials> serverCredentials;
    private final PbOptional<SipsnIri> registrarUri;
    private final PbOptional<String> addressOfRecord;
    private final PbOptional<TelMatch> sipRegistrar;
    private final PbOptional<IdnaDomainName> srvProxyDomain;
    /**
     * false turns off every whitelist source in the preset and empties its entries; true makes the
     * include flags and entries below apply.
     */
    private final boolean useNetworkPeerWhitelist;
    private final boolean includeRemoteSipDomainInWhitelist;
    private final boolean includeSipRegistrarInWhitelist;
    private final boolean includeOwnSubnet;
    private final PbOptional<InFilterEntryList> networkPeerWhitelist;
    private final boolean allowOnlyNegotiatedPeersForRtpRtcp;
    /**
     * Takes part in equals, hashCode and toString, though toTelephonyStackPreset does not read it.
     */
    private final PbOptional<SipNodeWhitelistTemplate> sipNodeWhitelistTemplate;
    private final PbOptional<TelRewriteTable> incomingRewriteRules;
    private final PbOptional<TelRewriteTable> outgoingRewriteRules;
    private final PbOptional<Region> region;
    private final PbOptional<CsObjectRecordNameSet> routingDomains;
    /**
     * Never null; it is written trimmed to the Name page but kept here as given.
     */
    private final String comment;
    /**
     * Works like the network controller flag: true selects CREATE_NEW, false USE_REFERENCE
     * together with teamsCarrierNodeName.
     */
    private final boolean createNewTeamsCarrierNode;
    private final PbOptional<CsObjectRecordName> teamsCarrierNodeName;
    /**
     * Empty means no value, and the SbcFqdn page then keeps the preset's value; the same holds for
     * tenantFqdn.
     */
    private final String sbcFqdn;
    private final String tenantFqdn;
    /**
     * true selects CREATE_NEW on the MsOperatorConnectNode page, false references
     * msOperatorConnectName.
     */
    private final boolean createNewMsOperatorConnectNode;
    private final PbOptional<CsObjectRecordName> msOperatorConnectName;
    /**
     * Written to the MsOperatorConnectNode page only when present, under either selection.
     */
    private final PbOptional<String> tenantId;
    /**
     * Written to the GoogleSpecific page only when present.
     */
    private final PbOptional<String> googlePbxTrunkSecretKey;

    /** The cached hash code, 0 if not yet computed. */
    private int hash;

    /**
     * Copies each builder value as it stands at build time, so later builder changes reach only
     * later templates. A field added to this class must also appear in the copying Builder
     * constructor, hashCode, equals and toString, or copies and comparisons lose it.
     */
    private SystemTemplate(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.systemName = builder.systemName;
        this.sipTransport = builder.sipTransport;
        this.createNewNetworkController = builder.createNewNetworkController;
        this.networkControllerComment = builder.networkControllerComment;
        this.interfc = builder.interfc;
        this.ipVersion = builder.ipVersion;
        this.ipAddress = builder.ipAddress;
        this.enableReverseDnsLookup = builder.enableReverseDnsLookup;
        this.networkControllerName = builder.networkControllerName;
        this.udpTcpPort = builder.udpTcpPort;
        this.tlsPort = builder.tlsPort;
        this.udpPortRange = builder.udpPortRange;
        this.tcpPortRange = builder.tcpPortRange;
        this.sipInterconnection = builder.sipInterconnection;
        this.remoteSipDomain = builder.remoteSipDomain;
        this.localSipDomain = builder.localSipDomain;
        this.activateClientAuthentication = builder.activateClientAuthentication;
        this.clientCredentials = builder.clientCredentials;
        this.activateServerAuthentication = builder.activateServerAuthentication;
        this.serverCredentials = builder.serverCredentials;
        this.registrarUri = builder.registrarUri;
        this.addressOfRecord = builder.addressOfRecord;
        this.sipRegistrar = builder.sipRegistrar;
        this.srvProxyDomain = builder.srvProxyDomain;
        this.useNetworkPeerWhitelist = builder.useNetworkPeerWhitelist;
        this.includeRemoteSipDomainInWhitelist = builder.includeRemoteSipDomainInWhitelist;
        this.includeSipRegistrarInWhitelist = builder.includeSipRegistrarInWhitelist;
        this.includeOwnSubnet = builder.includeOwnSubnet;
        this.networkPeerWhitelist = builder.networkPeerWhitelist;
        this.allowOnlyNegotiatedPeersForRtpRtcp = builder.allowOnlyNegotiatedPeersForRtpRtcp;
        this.sipNodeWhitelistTemplate = builder.sipNodeWhitelistTemplate;
        this.incomingRewriteRules = builder.incomingRewriteRules;
        this.outgoingRewriteRules = builder.outgoingRewriteRules;
        this.region = builder.region;
        this.routingDomains = builder.routingDomains;
        this.comment = builder.comment;
        this.createNewTeamsCarrierNode = builder.createNewTeamsCarrierNode;
        this.teamsCarrierNodeName = builder.teamsCarrierNodeName;
        this.sbcFqdn = builder.sbcFqdn;
        this.tenantFqdn = builder.tenantFqdn;
        this.createNewMsOperatorConnectNode = builder.createNewMsOperatorConnectNode;
        this.msOperatorConnectName = builder.msOperatorConnectName;
        this.tenantId = builder.tenantId;
        this.googlePbxTrunkSecretKey = builder.googlePbxTrunkSecretKey;
    }

    // --------------- Getter ---------------------

    public TelephonyStackPresetName getSystemName() {
        return systemName;
    }

    public SipTransportTemplate getSipTransport() {
        return sipTransport;
    }

    public boolean isCreateNewNetworkController() {
        return createNewNetworkController;
    }

    public PbOptional<String> getNetworkControllerComment() {
        return networkControllerComment;
    }

    public PbOptional<InInterfaceIdentifierFilter> getInterface() {
        return interfc;
    }

    public PbOptional<InAddressVersionFilter> getIpVersion() {
        return ipVersion;
    }

    public PbOptional<InAddressFilter> getIpAddress() {
        return ipAddress;
    }

    public PbDefaultable<Boolean> isEnableReverseDnsLookup() {
        return enableReverseDnsLookup;
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
        return networkControllerName;
    }

    public PbDefaultable<SipsnPort> getUdpTcpPort() {
        return udpTcpPort;
    }

    public PbDefaultable<SipsnPort> getTlsPort() {
        return tlsPort;
    }

    public PbOptional<InUdpPortRange> getUdpPortRange() {
        return udpPortRange;
    }

    public PbOptional<InTcpPortRange> getTcpPortRange() {
        return tcpPortRange;
    }

    public PbOptional<SipInterconnectionType> getSipInterconnection() {
        return sipInterconnection;
    }

    public SipDomainOptions getRemoteSipDomain() {
        return remoteSipDomain;
    }

    public PbOptional<SipsnHost> getLocalSipDomain() {
        return localSipDomain;
    }

    public boolean isActivateClientAuthentication() {
        return activateClientAuthentication;
    }

    public PbOptional<SipauthCredentials> getClientCredentials() {
        return clientCredentials;
    }

    public boolean isActivateServerAuthentication() {
        return activateServerAuthentication;
    }

    public PbOptional<SipauthCredentials> getServerCredentials() {
        return serverCredentials;
    }

    public PbOptional<SipsnIri> getRegistrarUri() {
        return registrarUri;
    }

    public PbOptional<String> getAddressOfRecord() {
        return addressOfRecord;
    }

    public PbOptional<TelMatch> getSipRegistrar() {
        return sipRegistrar;
    }

    public PbOptional<IdnaDomainName> getSrvProxyDomain() {
        return srvProxyDomain;
    }

    public boolean isUseNetworkPeerWhitelist() {
        return useNetworkPeerWhitelist;
    }

    public boolean isIncludeRemoteSipDomainInWhitelist() {
        return includeRemoteSipDomainInWhitelist;
    }

    public boolean isIncludeSipRegistrarInWhitelist() {
        return includeSipRegistrarInWhitelist;
    }

    public boolean isIncludeOwnSubnet() {
        return includeOwnSubnet;
    }

    public PbOptional<InFilterEntryList> getNetworkPeerWhitelist() {
        return networkPeerWhitelist;
    }

    public boolean isAllowOnlyNegotiatedPeersForRtpRtcp() {
        return allowOnlyNegotiatedPeersForRtpRtcp;
    }

    public PbOptional<SipNodeWhitelistTemplate> getSipNodeWhitelistTemplate() {
        return sipNodeWhitelistTemplate;
    }

    public PbOptional<TelRewriteTable> getIncomingRewriteRules() {
        return incomingRewriteRules;
    }

    public PbOptional<TelRewriteTable> getOutgoingRewriteRules() {
        return outgoingRewriteRules;
    }

    public PbOptional<Region> getRegion() {
        return region;
    }

    public PbOptional<CsObjectRecordNameSet> getRoutingDomains() {
        return routingDomains;
    }

    public String getComment() {
        return comment;
    }

    public boolean isCreateNewTeamsCarrierNode() {
        return createNewTeamsCarrierNode;
    }

    public PbOptional<CsObjectRecordName> getTeamsCarrierNodeName() {
        return teamsCarrierNodeName;
    }

    public String getSbcFqdn() {
        return sbcFqdn;
    }

    public String getTenantFqdn() {
        return tenantFqdn;
    }

    public boolean isCreateNewMsOperatorConnectNode() {
        return createNewMsOperatorConnectNode;
    }

    public PbOptional<CsObjectRecordName> getMsOperatorConnectName() {
        return msOperatorConnectName;
    }

    public PbOptional<String> getTenantId() {
        return tenantId;
    }

    public PbOptional<String> getGooglePbxTrunkSecretKey() {
        return googlePbxTrunkSecretKey;
    }

    /**
     * Returns a builder preloaded with every value of this template; building it unchanged gives
     * an equal template, and this template is not affected.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Writes the template into the given preset, page by page, after the preset was adjusted to
     * the object table and the network interfaces. Pages the template holds no value for keep the
     * preset's value.
     *
     * @param preset The preset the template was created from.
     * @param objectTable The configuration the new objects are added to.
     * @param interfaces The network interfaces of the system.
     * @return The preset with the template's values.
     * @throws PbRestorationException Thrown by the adjustment of the preset.
     */
    public TelephonyStackPreset toTelephonyStackPreset(TelephonyStackPreset preset,
            final ConfigStatusObjectTable objectTable, final InNwInterfaceTable interfaces) throws PbRestorationException {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(interfaces, "interfaces");

        // Every page below starts from the adjusted preset, and each stage stores its resulting
        // preset back into this variable.
        preset = TelephonyStackPresetAdjustments.adjustPreset(preset, objectTable, interfaces);

        // Pages/NetworkController
        final NetworkControllerPageOptions.Builder networkControllerBuilder = preset.getPages().getNetworkController().newBuilder();
        // The selection depends on the flag alone and is set before the branch. With the flag
        // false and no networkControllerName, the page therefore says USE_REFERENCE while the else
        // branch fills in only new-instance values.
        networkControllerBuilder.setSelection(createNewNetworkController ? NetworkControllerSelection.CREATE_NEW
                : NetworkControllerSelection.USE_REFERENCE);
        // The reference branch needs both a name and the flag false; every other combination takes
        // the new-instance branch.
        if (networkControllerName.isPresent() && !createNewNetworkController) {
            networkControllerBuilder.setStackName(networkControllerName.get());
            // The page has to be in the preset before the two adjustments, which receive only the
            // preset and the object table.
            preset = withPages(preset, preset.getPages().newBuilder().setNetworkController(networkControllerBuilder.build()));
            // The port ranges follow the referenced network controller.
            preset = TelephonyStackPresetAdjustments.adjustPortsUdpPortRange(preset, objectTable);
            preset = TelephonyStackPresetAdjustments.adjustPortsTcpPortRange(preset, objectTable);
        } else {
            final NetworkFilter.Builder networkFilterBuilder = NetworkFilter.Builder.newInstance();
            // An absent interfc gives the any-interface filter, so the new network filter always
            // has an interface filter; version and address are set only when present.
            networkFilterBuilder.setInterfaceFilter(interfc.orElse(InInterfaceIdentifierFilter.getAnyInterfaceInstance()));
            if (ipVersion.isPresent()) {
                networkFilterBuilder.setAddressVersion(ipVersion.get());
            }
            if (ipAddress.isPresent()) {
                // The address filter is wrapped through IpAddressFilterAndPrefix.newInstance
                // before it goes into the network filter.
                networkFilterBuilder.setAddressFilterAndPrefix(IpAddressFilterAndPrefix.newInstance(ipAddress.get()));
            }
            if (networkControllerComment.isPresent()) {
                // The optional is passed on whole once it is known to be present; an absent
                // comment keeps the page's new-instance comment.
                networkControllerBuilder.setNewInstanceComment(networkControllerComment);
            }
            // Only an explicit value is written; the default state keeps the page's setting.
            if (!enableReverseDnsLookup.isDefault()) {
                networkControllerBuilder.setNewInstanceQueryDomainNames(enableReverseDnsLookup);
            }
            // The network filter is replaced on this path even when interface, version and address
            // are all absent; it is then the any-interface filter alone.
            networkControllerBuilder.setNewInstanceNetworkFilter(networkFilterBuilder.build());
            preset = withPages(preset, preset.getPages().newBuilder().setNetworkController(networkControllerBuilder.build()));
        }

        // Pages/Ports
        final PortsPageOptions.Builder portsBuilder = preset.getPages().getPorts().newBuilder();
        // The Ports page is read from the preset rebuilt above, so ranges adjusted to a referenced
        // controller are the starting point; the port itself is written in either state.
        portsBuilder.setTransportPort(udpTcpPort);
        if (!udpTcpPort.isDefault()) {
            // Example: a udpTcpPort of 5060 writes 5060 both as the port and as the adjustment's
            // start value; left default, only the default state is written.
            portsBuilder.setTransportPortAutoAdjustmentInitialization(udpTcpPort.get());
        }
        portsBuilder.setTransportTlsPort(tlsPort);
        if (!tlsPort.isDefault()) {
            // The TLS start value is passed as an int through intValue, whereas the UDP/TCP start
            // value takes the SipsnPort itself.
            portsBuilder.setTransportTlsPortAutoAdjustmentInitialization(tlsPort.get().intValue());
        }
        // A present range replaces the page's range, even one just adjusted to a referenced
        // controller; the new-instance range changes only when a controller is created.
        if (udpPortRange.isPresent()) {
            portsBuilder.setUdpPortRange(udpPortRange);
            if (createNewNetworkController) {
                portsBuilder.setNewInstanceUdpPortRange(udpPortRange);
            }
        }
        if (tcpPortRange.isPresent()) {
            portsBuilder.setTcpPortRange(tcpPortRange);
            if (createNewNetworkController) {
                portsBuilder.setNewInstanceTcpPortRange(tcpPortRange);
            }
        }
        // The ports must be in the preset before pages is read next, because all remaining pages
        // are built from that snapshot.
        preset = withPages(preset, preset.getPages().newBuilder().setPorts(portsBuilder.build()));

        // The rest works on this single snapshot: each page is read from pages and collected in
        // pagesBuilder, and the preset changes only in the final withPages.
        final PagesOptions pages = preset.getPages();
        final PagesOptions.Builder pagesBuilder = pages.newBuilder();

        // Pages/SipTransport
        pagesBuilder.setSipTransport(pages.getSipTransport().newBuilder()
                .setSelection(sipTransport.getSelection())
                .setUsableByOtherNodes(sipTransport.isUsableByOtherNodes())
                .setSharedSipTransportComment(sipTransport.getSharedSipTransportComment())
                .setSipTransportName(sipTransport.getSipTransportName())
                .build());

        // Pages/SipInterconnection
        if (sipInterconnection.isPresent()) {
            // setType takes the optional, already known to be present; an absent interconnection
            // keeps the page.
            pagesBuilder.setSipInterconnection(pages.getSipInterconnection().newBuilder()
                    .setType(sipInterconnection)
                    .build());
        }

        // Pages/RemoteSipDomain, Pages/LocalSipDomain
        pagesBuilder.setRemoteSipDomain(pages.getRemoteSipDomain().newBuilder().setSipDomain(remoteSipDomain).build());
        // Unlike the remote domain just written, the local one replaces the page only when
        // present.
        if (localSipDomain.isPresent()) {
            pagesBuilder.setLocalSipDomain(pages.getLocalSipDomain().newBuilder().setHost(localSipDomain).build());
        }

        // Pages/ClientAuthentication, Pages/ServerAuthentication
        final ClientAuthenticationPageOptions.Builder clientAuthenticationBuilder = pages.getClientAuthentication().newBuilder();
        // Activation is written unconditionally, but credentials replace the page's only when
        // present. So deactivating keeps any stored credentials, and present credentials are
        // stored even with activation false.
        clientAuthenticationBuilder.setActivated(activateClientAuthentication);
        if (clientCredentials.isPresent()) {
            clientAuthenticationBuilder.setCredentials(clientCredentials.get());
        }
        pagesBuilder.setClientAuthentication(clientAuthenticationBuilder.build());
        final ServerAuthenticationPageOptions.Builder serverAuthenticationBuilder = pages.getServerAuthentication().newBuilder();
        // Same rules as for client authentication.
        serverAuthenticationBuilder.setActivated(activateServerAuthentication);
        if (serverCredentials.isPresent()) {
            serverAuthenticationBuilder.setCredentials(serverCredentials.get());
        }
        pagesBuilder.setServerAuthentication(serverAuthenticationBuilder.build());

        // Pages/SipRegistration
        final SipRegistrationPageOptions.Builder sipRegistrationBuilder = pages.getSipRegistration().newBuilder();
        // The registrar IRI and the address-of-record user info are each replaced only when
        // present; the page is written back either way.
        if (registrarUri.isPresent()) {
            sipRegistrationBuilder.setRegistrarIri(registrarUri);
        }
        if (addressOfRecord.isPresent()) {
            sipRegistrationBuilder.setAorUserInfo(addressOfRecord.get());
        }
        pagesBuilder.setSipRegistration(sipRegistrationBuilder.build());

        // Pages/SipRegistrar
        if (sipRegistrar.isPresent()) {
            // Replaced only when a user address match is present.
            pagesBuilder.setSipRegistrar(pages.getSipRegistrar().newBuilder().setUserAddressMatch(sipRegistrar.get()).build());
        }

        // Pages/SrvProxyAddress
        if (srvProxyDomain.isPresent()) {
            // The SRV proxy page is replaced only when a domain is present, and the optional is
            // passed as a whole.
            pagesBuilder.setSrvProxyAddress(pages.getSrvProxyAddress().newBuilder().setDomain(srvProxyDomain).build());
        }

        // Pages/Whitelist
        final WhitelistPageOptions.Builder whitelistBuilder = pages.getWhitelist().newBuilder();
        // With the whitelist on, the entries change only when present, the include flags and the
        // RTP/RTCP restriction are always written, and the proxy flag and the per-interconnection
        // activation keep the preset's values.
        if (useNetworkPeerWhitelist) {
            if (networkPeerWhitelist.isPresent()) {
                whitelistBuilder.setEntries(networkPeerWhitelist.get());
            }
            whitelistBuilder.setRemoteSipDomainEnabled(includeRemoteSipDomainInWhitelist);
            whitelistBuilder.setSipRegistrarEnabled(includeSipRegistrarInWhitelist);
            whitelistBuilder.setOwnSubnetEnabled(includeOwnSubnet);
            whitelistBuilder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtpRtcp);
        } else {
            // Without the whitelist every source of it is switched off.
            whitelistBuilder.setRemoteSipDomainEnabled(false);
            whitelistBuilder.setSipRegistrarEnabled(false);
            whitelistBuilder.setProxyEnabled(false);
            whitelistBuilder.setOwnSubnetEnabled(false);
            whitelistBuilder.setEntries(InFilterEntryList.getEmptyInstance());
            whitelistBuilder.setAllowOnlyNegotiatedPeersForRtp(false);
            whitelistBuilder.setActivatedForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
        }
        pagesBuilder.setWhitelist(whitelistBuilder.build());

        // Pages/IncomingManipulations, Pages/OutgoingManipulations
        if (incomingRewriteRules.isPresent()) {
            // Each rewrite table replaces its page only when present, so an absent table keeps the
            // preset's rules.
            pagesBuilder.setIncomingManipulations(pages.getIncomingManipulations().newBuilder()
                    .setRewriteTable(incomingRewriteRules.get()).build());
        }
        if (outgoingRewriteRules.isPresent()) {
            pagesBuilder.setOutgoingManipulations(pages.getOutgoingManipulations().newBuilder()
                    .setRewriteTable(outgoingRewriteRules.get()).build());
        }

        // Pages/Region
        if (region.isPresent()) {
            // setRegionSelected takes the optional itself, already known to be present.
            pagesBuilder.setRegionPageOptions(pages.getRegionPageOptions().newBuilder().setRegionSelected(region).build());
        }

        // Pages/RoutingDomains
        if (routingDomains.isPresent()) {
            // A present set replaces the page's stack names even when it is empty; only an absent
            // set keeps them.
            pagesBuilder.setRoutingDomains(pages.getRoutingDomains().newBuilder().setStackNames(routingDomains.get()).build());
        }

        // Pages/MsTeamsCarrierNode
        final MsTeamsCarrierNodePageOptions.Builder msTeamsCarrierNodeBuilder = pages.getMsTeamsCarrierNode().newBuilder();
        // The selection follows the flag, and the node name is written only for USE_REFERENCE.
        msTeamsCarrierNodeBuilder.setSelection(createNewTeamsCarrierNode ? MsTeamsCarrierNodeSelection.CREATE_NEW
                : MsTeamsCarrierNodeSelection.USE_REFERENCE);
        // The name is passed as an optional, so an absent teamsCarrierNodeName is written as
        // absent; when creating, the page's name is kept.
        if (!createNewTeamsCarrierNode) {
            msTeamsCarrierNodeBuilder.setNodeName(teamsCarrierNodeName);
        }
        pagesBuilder.setMsTeamsCarrierNode(msTeamsCarrierNodeBuilder.build());

        // Pages/SbcFqdn, Pages/MsTeamsTenantFqdn
        if (!sbcFqdn.isEmpty()) {
            pagesBuilder.setSbcFqdn(pages.getSbcFqdn().newBuilder().setSbcFqdn(sbcFqdn).build());
        }
        if (!tenantFqdn.isEmpty()) {
            pagesBuilder.setMsTeamsTenantFqdn(pages.getMsTeamsTenantFqdn().newBuilder().setTenantFqdnPart(tenantFqdn).build());
        }

        // Pages/MsOperatorConnectNode
        final MsOperatorConnectNodePageOptions.Builder msOperatorConnectNodeBuilder = pages.getMsOperatorConnectNode().newBuilder();
        msOperatorConnectNodeBuilder.setSelection(createNewMsOperatorConnectNode ? MsOperatorConnectNodeSelection.CREATE_NEW
                : MsOperatorConnectNodeSelection.USE_REFERENCE);
        // As for the Teams node, the name is written only when referencing, an absent name
        // included.
        if (!createNewMsOperatorConnectNode) {
            msOperatorConnectNodeBuilder.setNodeName(msOperatorConnectName);
        }
        // The tenant id is written under either selection, but only when present.
        if (tenantId.isPresent()) {
            msOperatorConnectNodeBuilder.setTenantId(tenantId);
        }
        pagesBuilder.setMsOperatorConnectNode(msOperatorConnectNodeBuilder.build());

        // Pages/GoogleSpecific
        if (googlePbxTrunkSecretKey.isPresent()) {
            // The secret key replaces the page's key only when present.
            pagesBuilder.setGoogleSpecific(pages.getGoogleSpecific().newBuilder()
                    .setGooglePbxTrunkSecretKey(googlePbxTrunkSecretKey).build());
        }

        // Pages/Name: surrounding whitespace of the comment is not taken over.
        pagesBuilder.setName(pages.getName().newBuilder().setComment(comment.trim()).build());

        // Applies all pages collected since the snapshot in one rebuild and returns that preset.
        return withPages(preset, pagesBuilder);
    }

    /**
     * Turns a pages builder into a new preset equal to the given one except for its pages; it is
     * used between stages so that later stages read the updated pages.
     */
    private static TelephonyStackPreset withPages(final TelephonyStackPreset preset, final PagesOptions.Builder pages) {
        return preset.newBuilder().setPages(pages.build()).build();
    }

    @Override
    public int hashCode() {
        // The field is read once into a local. Threads racing here compute the same value from the
        // final fields, and an int write cannot tear, so no lock is used.
        int result = hash;
        // A computed hash that happens to be 0 looks uncomputed and is recomputed on every call;
        // the results stay correct.
        if (result == 0) {
            // Starts at 1 and folds in each field with the factor 31 in declaration order,
            // booleans through Boolean.hashCode; it covers the same fields equals compares, which
            // keeps the two consistent.
            result = 1;
            result = 31 * result + systemName.hashCode();
            result = 31 * result + sipTransport.hashCode();
            result = 31 * result + Boolean.hashCode(createNewNetworkController);
            result = 31 * result + networkControllerComment.hashCode();
            result = 31 * result + interfc.hashCode();
            result = 31 * result + ipVersion.hashCode();
            result = 31 * result + ipAddress.hashCode();
            result = 31 * result + enableReverseDnsLookup.hashCode();
            result = 31 * result + networkControllerName.hashCode();
            result = 31 * result + udpTcpPort.hashCode();
            result = 31 * result + tlsPort.hashCode();
            result = 31 * result + udpPortRange.hashCode();
            result = 31 * result + tcpPortRange.hashCode();
            result = 31 * result + sipInterconnection.hashCode();
            result = 31 * result + remoteSipDomain.hashCode();
            result = 31 * result + localSipDomain.hashCode();
            result = 31 * result + Boolean.hashCode(activateClientAuthentication);
            result = 31 * result + clientCredentials.hashCode();
            result = 31 * result + Boolean.hashCode(activateServerAuthentication);
            result = 31 * result + serverCredentials.hashCode();
            result = 31 * result + registrarUri.hashCode();
            result = 31 * result + addressOfRecord.hashCode();
            result = 31 * result + sipRegistrar.hashCode();
            result = 31 * result + srvProxyDomain.hashCode();
            result = 31 * result + Boolean.hashCode(useNetworkPeerWhitelist);
            result = 31 * result + Boolean.hashCode(includeRemoteSipDomainInWhitelist);
            result = 31 * result + Boolean.hashCode(includeSipRegistrarInWhitelist);
            result = 31 * result + Boolean.hashCode(includeOwnSubnet);
            result = 31 * result + networkPeerWhitelist.hashCode();
            result = 31 * result + Boolean.hashCode(allowOnlyNegotiatedPeersForRtpRtcp);
            result = 31 * result + sipNodeWhitelistTemplate.hashCode();
            result = 31 * result + incomingRewriteRules.hashCode();
            result = 31 * result + outgoingRewriteRules.hashCode();
            result = 31 * result + region.hashCode();
            result = 31 * result + routingDomains.hashCode();
            result = 31 * result + comment.hashCode();
            result = 31 * result + Boolean.hashCode(createNewTeamsCarrierNode);
            result = 31 * result + teamsCarrierNodeName.hashCode();
            result = 31 * result + sbcFqdn.hashCode();
            result = 31 * result + tenantFqdn.hashCode();
            result = 31 * result + Boolean.hashCode(createNewMsOperatorConnectNode);
            result = 31 * result + msOperatorConnectName.hashCode();
            result = 31 * result + tenantId.hashCode();
            result = 31 * result + googlePbxTrunkSecretKey.hashCode();
            // Stored only after all fields are folded in, so the field never holds a partial
            // value.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, and since SystemTemplate is final the check cannot admit a
        // subclass with other fields.
        if (!(obj instanceof SystemTemplate)) {
            return false;
        }
        final SystemTemplate other = (SystemTemplate) obj;
        // The cached hashes settle the result only when both sides have computed theirs and they
        // differ; equal or uncomputed hashes fall through to the field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compares field by field in declaration order, primitives with == and objects with
        // equals, and && stops at the first difference.
        return
                systemName.equals(other.systemName) &&
                sipTransport.equals(other.sipTransport) &&
                createNewNetworkController == other.createNewNetworkController &&
                networkControllerComment.equals(other.networkControllerComment) &&
                interfc.equals(other.interfc) &&
                ipVersion.equals(other.ipVersion) &&
                ipAddress.equals(other.ipAddress) &&
                enableReverseDnsLookup.equals(other.enableReverseDnsLookup) &&
                networkControllerName.equals(other.networkControllerName) &&
                udpTcpPort.equals(other.udpTcpPort) &&
                tlsPort.equals(other.tlsPort) &&
                udpPortRange.equals(other.udpPortRange) &&
                tcpPortRange.equals(other.tcpPortRange) &&
                sipInterconnection.equals(other.sipInterconnection) &&
                remoteSipDomain.equals(other.remoteSipDomain) &&
                localSipDomain.equals(other.localSipDomain) &&
                activateClientAuthentication == other.activateClientAuthentication &&
                clientCredentials.equals(other.clientCredentials) &&
                activateServerAuthentication == other.activateServerAuthentication &&
                serverCredentials.equals(other.serverCredentials) &&
                registrarUri.equals(other.registrarUri) &&
                addressOfRecord.equals(other.addressOfRecord) &&
                sipRegistrar.equals(other.sipRegistrar) &&
                srvProxyDomain.equals(other.srvProxyDomain) &&
                useNetworkPeerWhitelist == other.useNetworkPeerWhitelist &&
                includeRemoteSipDomainInWhitelist == other.includeRemoteSipDomainInWhitelist &&
                includeSipRegistrarInWhitelist == other.includeSipRegistrarInWhitelist &&
                includeOwnSubnet == other.includeOwnSubnet &&
                networkPeerWhitelist.equals(other.networkPeerWhitelist) &&
                allowOnlyNegotiatedPeersForRtpRtcp == other.allowOnlyNegotiatedPeersForRtpRtcp &&
                sipNodeWhitelistTemplate.equals(other.sipNodeWhitelistTemplate) &&
                incomingRewriteRules.equals(other.incomingRewriteRules) &&
                outgoingRewriteRules.equals(other.outgoingRewriteRules) &&
                region.equals(other.region) &&
                routingDomains.equals(other.routingDomains) &&
                comment.equals(other.comment) &&
                createNewTeamsCarrierNode == other.createNewTeamsCarrierNode &&
                teamsCarrierNodeName.equals(other.teamsCarrierNodeName) &&
                sbcFqdn.equals(other.sbcFqdn) &&
                tenantFqdn.equals(other.tenantFqdn) &&
                createNewMsOperatorConnectNode == other.createNewMsOperatorConnectNode &&
                msOperatorConnectName.equals(other.msOperatorConnectName) &&
                tenantId.equals(other.tenantId) &&
                googlePbxTrunkSecretKey.equals(other.googlePbxTrunkSecretKey);
    }

    /**
     * The credentials are printed through their own toString; the Google secret key is masked.
     */
    @Override
    public String toString() {
        // Fields appear in declaration order under their field names, e.g. interfc; an absent
        // secret key prints as the optional itself.
        return "SystemTemplate [" +
                "systemName=" + systemName +
                ", sipTransport=" + sipTransport +
                ", createNewNetworkController=" + createNewNetworkController +
                ", networkControllerComment=" + networkControllerComment +
                ", interfc=" + interfc +
                ", ipVersion=" + ipVersion +
                ", ipAddress=" + ipAddress +
                ", enableReverseDnsLookup=" + enableReverseDnsLookup +
                ", networkControllerName=" + networkControllerName +
                ", udpTcpPort=" + udpTcpPort +
                ", tlsPort=" + tlsPort +
                ", udpPortRange=" + udpPortRange +
                ", tcpPortRange=" + tcpPortRange +
                ", sipInterconnection=" + sipInterconnection +
                ", remoteSipDomain=" + remoteSipDomain +
                ", localSipDomain=" + localSipDomain +
                ", activateClientAuthentication=" + activateClientAuthentication +
                ", clientCredentials=" + clientCredentials +
                ", activateServerAuthentication=" + activateServerAuthentication +
                ", serverCredentials=" + serverCredentials +
                ", registrarUri=" + registrarUri +
                ", addressOfRecord=" + addressOfRecord +
                ", sipRegistrar=" + sipRegistrar +
                ", srvProxyDomain=" + srvProxyDomain +
                ", useNetworkPeerWhitelist=" + useNetworkPeerWhitelist +
                ", includeRemoteSipDomainInWhitelist=" + includeRemoteSipDomainInWhitelist +
                ", includeSipRegistrarInWhitelist=" + includeSipRegistrarInWhitelist +
                ", includeOwnSubnet=" + includeOwnSubnet +
                ", networkPeerWhitelist=" + networkPeerWhitelist +
                ", allowOnlyNegotiatedPeersForRtpRtcp=" + allowOnlyNegotiatedPeersForRtpRtcp +
                ", sipNodeWhitelistTemplate=" + sipNodeWhitelistTemplate +
                ", incomingRewriteRules=" + incomingRewriteRules +
                ", outgoingRewriteRules=" + outgoingRewriteRules +
                ", region=" + region +
                ", routingDomains=" + routingDomains +
                ", comment=" + comment +
                ", createNewTeamsCarrierNode=" + createNewTeamsCarrierNode +
                ", teamsCarrierNodeName=" + teamsCarrierNodeName +
                ", sbcFqdn=" + sbcFqdn +
                ", tenantFqdn=" + tenantFqdn +
                ", createNewMsOperatorConnectNode=" + createNewMsOperatorConnectNode +
                ", msOperatorConnectName=" + msOperatorConnectName +
                ", tenantId=" + tenantId +
                ", googlePbxTrunkSecretKey=" + (googlePbxTrunkSecretKey.isPresent() ? "***" : googlePbxTrunkSecretKey) +
                "]";
    }

    // --------------- Builder ---------------------

    public static final class Builder {

        /**
         * Starts from the field defaults below with only the preset name set; the name must be
         * non-null.
         */
        public static Builder newInstance(final TelephonyStackPresetName systemName) {
            return new Builder(systemName);
        }

        /**
         * Takes every value of source; the cached hash is not part of the builder, so the next
         * template computes its own.
         */
        public static Builder copyOf(final SystemTemplate source) {
            return new Builder(source);
        }

        /**
         * Reads the template values from the pages of a system preset.
         */
        public static Builder fromTelephonyStackPreset(final TelephonyStackPreset systemPreset) {
            PbArguments.checkNotNull(systemPreset, "systemPreset");

            // The template keeps the preset's name as its systemName.
            final Builder builder = new Builder(systemPreset.getName());
            final PagesOptions pages = systemPreset.getPages();

            final SipTransportPageOptions sipTransportPage = pages.getSipTransport();
            // The four SipTransport values are read in the form in which toTelephonyStackPreset
            // writes them back, so writing back restores them.
            builder.setSipTransport(SipTransportTemplate.Builder.newInstance()
                    .setSelection(sipTransportPage.getSelection())
                    .setUsableByOtherNodes(sipTransportPage.isUsableByOtherNodes())
                    .setSharedSipTransportComment(sipTransportPage.getSharedSipTransportComment())
                    .setSipTransportName(sipTransportPage.getSipTransportName())
                    .build());

            final NetworkControllerPageOptions networkController = pages.getNetworkController();
            // Only a CREATE_NEW selection gives true; under any other selection the stack name is
            // read instead of the new-instance values.
            builder.setCreateNewNetworkController(networkController.getSelection() == NetworkControllerSelection.CREATE_NEW);
            if (builder.isCreateNewNetworkController()) {
                builder.setNetworkControllerComment(networkController.getNewInstanceComment());
                final PbOptional<NetworkFilter> networkFilter = networkController.getNewInstanceNetworkFilter();
                // Without a new-instance filter, interface, version and address stay absent, which
                // toTelephonyStackPreset later turns into an any-interface filter.
                if (networkFilter.isPresent()) {
                    builder.setInterface(networkFilter.get().getInterfaceFilter());
                    builder.setIpVersion(networkFilter.get().getAddressVersion());
                    // The address is taken from the filter-and-prefix through getAddress; writing
                    // back wraps it again through IpAddressFilterAndPrefix.newInstance.
                    builder.setIpAddress(networkFilter.get().getAddressFilterAndPrefix().getAddress());
                }
                builder.setEnableReverseDnsLookup(networkController.getNewInstanceQueryDomainNames());
            } else {
                // With a referenced controller, the new-instance values stay at their absent or
                // default state.
                builder.setNetworkControllerName(networkController.getStackName());
            }

            final PortsPageOptions ports = pages.getPorts();
            // Both ports are taken over in whatever state the page holds, the default state
            // included.
            builder.setUdpTcpPort(ports.getTransportPort());
            builder.setTlsPort(ports.getTransportTlsPort());
            // The plain range wins, and the new-instance range serves only when the plain one is
            // absent. Example: plain range absent and new-instance range present, so the template
            // carries the new-instance range, and writing back with createNewNetworkController
            // true puts it into both fields.
            builder.setUdpPortRange(ports.getUdpPortRange().isPresent() ? ports.getUdpPortRange() : ports.getNewInstanceUdpPortRange());
            builder.setTcpPortRange(ports.getTcpPortRange().isPresent() ? ports.getTcpPortRange() : ports.getNewInstanceTcpPortRange());

            // Interconnection and local domain are taken over as optionals and the remote domain
            // as a plain value, exactly as the pages hold them.
            builder.setSipInterconnection(pages.getSipInterconnection().getType());
            builder.setRemoteSipDomain(pages.getRemoteSipDomain().getSipDomain());
            builder.setLocalSipDomain(pages.getLocalSipDomain().getHost());

            final ClientAuthenticationPageOptions clientAuthentication = pages.getClientAuthentication();
            builder.setActivateClientAuthentication(clientAuthentication.isActivated());
            // Credentials are read whatever the activation state.
            builder.setClientCredentials(clientAuthentication.getCredentials());
            final ServerAuthenticationPageOptions serverAuthentication = pages.getServerAuthentication();
            builder.setActivateServerAuthentication(serverAuthentication.isActivated());
            builder.setServerCredentials(serverAuthentication.getCredentials());

            final SipRegistrationPageOptions sipRegistration = pages.getSipRegistration();
            // Both registration values are read as optionals; toTelephonyStackPreset writes each
            // back only when present.
            builder.setRegistrarUri(sipRegistration.getRegistrarIri());
            builder.setAddressOfRecord(sipRegistration.getAorUserInfo());

            final SipRegistrarPageOptions sipRegistrarPage = pages.getSipRegistrar();
            builder.setSipRegistrar(sipRegistrarPage.getUserAddressMatch());

            builder.setSrvProxyDomain(pages.getSrvProxyAddress().getDomain());

            final WhitelistPageOptions whitelist = pages.getWhitelist();
            // useNetworkPeerWhitelist is not read from the page and keeps the builder default
            // true, and sipNodeWhitelistTemplate stays absent; the entries and flags are read as
            // stored.
            builder.setIncludeRemoteSipDomainInWhitelist(whitelist.isRemoteSipDomainEnabled());
            builder.setIncludeSipRegistrarInWhitelist(whitelist.isSipRegistrarEnabled());
            builder.setIncludeOwnSubnet(whitelist.isOwnSubnetEnabled());
            builder.setNetworkPeerWhitelist(whitelist.getEntries());
            builder.setAllowOnlyNegotiatedPeersForRtpRtcp(whitelist.isAllowOnlyNegotiatedPeersForRtp());

            // Rewrite tables, region and routing domains are taken over as the pages hold them.
            builder.setIncomingRewriteRules(pages.getIncomingManipulations().getRewriteTable());
            builder.setOutgoingRewriteRules(pages.getOutgoingManipulations().getRewriteTable());
            builder.setRegion(pages.getRegionPageOptions().getRegionSelected());
            builder.setRoutingDomains(pages.getRoutingDomains().getStackNames());

            final MsTeamsCarrierNodePageOptions msTeamsCarrierNode = pages.getMsTeamsCarrierNode();
            builder.setCreateNewTeamsCarrierNode(msTeamsCarrierNode.getSelection() == MsTeamsCarrierNodeSelection.CREATE_NEW);
            // The node name is read whatever the selection, but toTelephonyStackPreset writes it
            // back only when referencing.
            builder.setTeamsCarrierNodeName(msTeamsCarrierNode.getNodeName());
            // Both FQDN parts are taken over as strings, so an empty page value stays empty.
            builder.setSbcFqdn(pages.getSbcFqdn().getSbcFqdn());
            builder.setTenantFqdn(pages.getMsTeamsTenantFqdn().getTenantFqdnPart());

            final MsOperatorConnectNodePageOptions msOperatorConnectNode = pages.getMsOperatorConnectNode();
            builder.setCreateNewMsOperatorConnectNode(msOperatorConnectNode.getSelection() == MsOperatorConnectNodeSelection.CREATE_NEW);
            builder.setMsOperatorConnectName(msOperatorConnectNode.getNodeName());
            // The tenant id is read under either selection.
            builder.setTenantId(msOperatorConnectNode.getTenantId());

            // The secret key is taken over as stored.
            builder.setGooglePbxTrunkSecretKey(pages.getGoogleSpecific().getGooglePbxTrunkSecretKey());

            // The preset's own comment stands in for an empty name page comment.
            builder.setComment(pages.getName().getComment());
            // If both comments are empty, the template's comment stays empty.
            if (builder.getComment().isEmpty()) {
                builder.setComment(systemPreset.getComment());
            }
            // Returns the builder rather than a template, so callers can change values before
            // building.
            return builder;
        }

        // Pages: the preset the template is based on
        private TelephonyStackPresetName systemName;
        // Pages/SipTransport
        private SipTransportTemplate sipTransport = SipTransportTemplate.getDefaultInstance();
        // Pages/NetworkController
        private boolean createNewNetworkController = true;
        /**
         * Absent here keeps the preset's network controller comment, while an absent interfc means
         * any interface.
         */
        private PbOptional<String> networkControllerComment = PbOptional.empty();
        private PbOptional<InInterfaceIdentifierFilter> interfc = PbOptional.empty();
        private PbOptional<InAddressVersionFilter> ipVersion = PbOptional.empty();
        private PbOptional<InAddressFilter> ipAddress = PbOptional.empty();
        /**
         * The default state leaves the preset's reverse lookup setting alone.
         */
        private PbDefaultable<Boolean> enableReverseDnsLookup = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();
        // Pages/Ports
        private PbDefaultable<SipsnPort> udpTcpPort = PbDefaultable.getDefault();
        /**
         * Both ports start in the default state, which toTelephonyStackPreset still writes to the
         * Ports page.
         */
        private PbDefaultable<SipsnPort> tlsPort = PbDefaultable.getDefault();
        private PbOptional<InUdpPortRange> udpPortRange = PbOptional.empty();
        private PbOptional<InTcpPortRange> tcpPortRange = PbOptional.empty();
        // Pages/SipInterconnection
        private PbOptional<SipInterconnectionType> sipInterconnection = PbOptional.empty();
        // Pages/RemoteSipDomain
        private SipDomainOptions remoteSipDomain = SipDomainOptions.getDefaultInstance();
        // Pages/LocalSipDomain
        private PbOptional<SipsnHost> localSipDomain = PbOptional.empty();
        // Pages/ClientAuthentication
        private boolean activateClientAuthentication = false;
        /**
         * Authentication defaults to off with no credentials, which leaves the page's credentials
         * in place.
         */
        private PbOptional<SipauthCredentials> clientCredentials = PbOptional.empty();
        // Pages/ServerAuthentication
        private boolean activateServerAuthentication = false;
        private PbOptional<SipauthCredentials> serverCredentials = PbOptional.empty();
        // Pages/SipRegistration
        private PbOptional<SipsnIri> registrarUri = PbOptional.empty();
        private PbOptional<String> addressOfRecord = PbOptional.empty();
        // Pages/SipRegistrar
        private PbOptional<TelMatch> sipRegistrar = PbOptional.empty();
        // Pages/SrvProxyAddress
        private PbOptional<IdnaDomainName> srvProxyDomain = PbOptional.empty();
        // Pages/Whitelist
        private boolean useNetworkPeerWhitelist = true;
        /**
         * The three include flags default to false, while whitelist use and the RTP/RTCP
         * restriction default to true.
         */
        private boolean includeRemoteSipDomainInWhitelist = false;
        private boolean includeSipRegistrarInWhitelist = false;
        private boolean includeOwnSubnet = false;
        private PbOptional<InFilterEntryList> networkPeerWhitelist = PbOptional.empty();
        private boolean allowOnlyNegotiatedPeersForRtpRtcp = true;
        private PbOptional<SipNodeWhitelistTemplate> sipNodeWhitelistTemplate = PbOptional.empty();
        // Pages/IncomingManipulations
        private PbOptional<TelRewriteTable> incomingRewriteRules = PbOptional.empty();
        // Pages/OutgoingManipulations
        private PbOptional<TelRewriteTable> outgoingRewriteRules = PbOptional.empty();
        // Pages/Region
        private PbOptional<Region> region = PbOptional.empty();
        // Pages/RoutingDomains
        private PbOptional<CsObjectRecordNameSet> routingDomains = PbOptional.empty();
        // Pages/Name
        private String comment = "";
        // Pages/MsTeamsCarrierNode
        private boolean createNewTeamsCarrierNode = true;
        /**
         * With createNewTeamsCarrierNode at its default true, this absent name is not written.
         */
        private PbOptional<CsObjectRecordName> teamsCarrierNodeName = PbOptional.empty();
        // Pages/SbcFqdn
        private String sbcFqdn = "";
        // Pages/MsTeamsTenantFqdn
        private String tenantFqdn = "";
        // Pages/MsOperatorConnectNode
        private boolean createNewMsOperatorConnectNode = true;
        /**
         * With createNewMsOperatorConnectNode at its default true, this absent name is not
         * written.
         */
        private PbOptional<CsObjectRecordName> msOperatorConnectName = PbOptional.empty();
        private PbOptional<String> tenantId = PbOptional.empty();
        // Pages/GoogleSpecific
        private PbOptional<String> googlePbxTrunkSecretKey = PbOptional.empty();

        /**
         * Everything but the name takes the defaults above.
         */
        private Builder(final TelephonyStackPresetName systemName) {
            PbArguments.checkNotNull(systemName, "systemName");
            this.systemName = systemName;
        }

        /**
         * Copies field by field; it must list the same fields as the SystemTemplate constructor.
         */
        private Builder(final SystemTemplate source) {
            PbArguments.checkNotNull(source, "source");
            this.systemName = source.systemName;
            this.sipTransport = source.sipTransport;
            this.createNewNetworkController = source.createNewNetworkController;
            this.networkControllerComment = source.networkControllerComment;
            this.interfc = source.interfc;
            this.ipVersion = source.ipVersion;
            this.ipAddress = source.ipAddress;
            this.enableReverseDnsLookup = source.enableReverseDnsLookup;
            this.networkControllerName = source.networkControllerName;
            this.udpTcpPort = source.udpTcpPort;
            this.tlsPort = source.tlsPort;
            this.udpPortRange = source.udpPortRange;
            this.tcpPortRange = source.tcpPortRange;
            this.sipInterconnection = source.sipInterconnection;
            this.remoteSipDomain = source.remoteSipDomain;
            this.localSipDomain = source.localSipDomain;
            this.activateClientAuthentication = source.activateClientAuthentication;
            this.clientCredentials = source.clientCredentials;
            this.activateServerAuthentication = source.activateServerAuthentication;
            this.serverCredentials = source.serverCredentials;
            this.registrarUri = source.registrarUri;
            this.addressOfRecord = source.addressOfRecord;
            this.sipRegistrar = source.sipRegistrar;
            this.srvProxyDomain = source.srvProxyDomain;
            this.useNetworkPeerWhitelist = source.useNetworkPeerWhitelist;
            this.includeRemoteSipDomainInWhitelist = source.includeRemoteSipDomainInWhitelist;
            this.includeSipRegistrarInWhitelist = source.includeSipRegistrarInWhitelist;
            this.includeOwnSubnet = source.includeOwnSubnet;
            this.networkPeerWhitelist = source.networkPeerWhitelist;
            this.allowOnlyNegotiatedPeersForRtpRtcp = source.allowOnlyNegotiatedPeersForRtpRtcp;
            this.sipNodeWhitelistTemplate = source.sipNodeWhitelistTemplate;
            this.incomingRewriteRules = source.incomingRewriteRules;
            this.outgoingRewriteRules = source.outgoingRewriteRules;
            this.region = source.region;
            this.routingDomains = source.routingDomains;
            this.comment = source.comment;
            this.createNewTeamsCarrierNode = source.createNewTeamsCarrierNode;
            this.teamsCarrierNodeName = source.teamsCarrierNodeName;
            this.sbcFqdn = source.sbcFqdn;
            this.tenantFqdn = source.tenantFqdn;
            this.createNewMsOperatorConnectNode = source.createNewMsOperatorConnectNode;
            this.msOperatorConnectName = source.msOperatorConnectName;
            this.tenantId = source.tenantId;
            this.googlePbxTrunkSecretKey = source.googlePbxTrunkSecretKey;
        }

        public TelephonyStackPresetName getSystemName() {
            return systemName;
        }

        public Builder setSystemName(final TelephonyStackPresetName systemName) {
            // Every setter rejects null and returns this for chaining.
            PbArguments.checkNotNull(systemName, "systemName");
            this.systemName = systemName;
            return this;
        }

        public SipTransportTemplate getSipTransport() {
            return sipTransport;
        }

        public Builder setSipTransport(final SipTransportTemplate sipTransport) {
            // A template cannot be without transport values; the default instance is the starting
            // point.
            PbArguments.checkNotNull(sipTransport, "sipTransport");
            this.sipTransport = sipTransport;
            return this;
        }

        public boolean isCreateNewNetworkController() {
            return createNewNetworkController;
        }

        public Builder setCreateNewNetworkController(final boolean createNewNetworkController) {
            this.createNewNetworkController = createNewNetworkController;
            return this;
        }

        public PbOptional<String> getNetworkControllerComment() {
            return networkControllerComment;
        }

        /**
         * An absent optional clears the value, and null is rejected.
         */
        public Builder setNetworkControllerComment(final PbOptional<String> networkControllerComment) {
            PbArguments.checkNotNull(networkControllerComment, "networkControllerComment");
            this.networkControllerComment = networkControllerComment;
            return this;
        }

        /**
         * The single-value overloads, here and below, wrap the value with PbOptional.of and
         * delegate to the optional setter.
         */
        public Builder setNetworkControllerComment(final String networkControllerComment) {
            return setNetworkControllerComment(PbOptional.of(networkControllerComment));
        }

        public PbOptional<InInterfaceIdentifierFilter> getInterface() {
            return interfc;
        }

        public Builder setInterface(final PbOptional<InInterfaceIdentifierFilter> interfc) {
            PbArguments.checkNotNull(interfc, "interfc");
            this.interfc = interfc;
            return this;
        }

        public Builder setInterface(final InInterfaceIdentifierFilter interfc) {
            return setInterface(PbOptional.of(interfc));
        }

        public PbOptional<InAddressVersionFilter> getIpVersion() {
            return ipVersion;
        }

        public Builder setIpVersion(final PbOptional<InAddressVersionFilter> ipVersion) {
            PbArguments.checkNotNull(ipVersion, "ipVersion");
            this.ipVersion = ipVersion;
            return this;
        }

        public Builder setIpVersion(final InAddressVersionFilter ipVersion) {
            return setIpVersion(PbOptional.of(ipVersion));
        }

        public PbOptional<InAddressFilter> getIpAddress() {
            return ipAddress;
        }

        public Builder setIpAddress(final PbOptional<InAddressFilter> ipAddress) {
            PbArguments.checkNotNull(ipAddress, "ipAddress");
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder setIpAddress(final InAddressFilter ipAddress) {
            return setIpAddress(PbOptional.of(ipAddress));
        }

        public PbDefaultable<Boolean> isEnableReverseDnsLookup() {
            return enableReverseDnsLookup;
        }

        /**
         * Accepts a defaultable in either state, and the default state means the preset keeps its
         * value.
         */
        public Builder setEnableReverseDnsLookup(final PbDefaultable<Boolean> enableReverseDnsLookup) {
            PbArguments.checkNotNull(enableReverseDnsLookup, "enableReverseDnsLookup");
            this.enableReverseDnsLookup = enableReverseDnsLookup;
            return this;
        }

        /**
         * Wraps the value with PbDefaultable.of, making it explicit so that toTelephonyStackPreset
         * writes it.
         */
        public Builder setEnableReverseDnsLookup(final Boolean enableReverseDnsLookup) {
            return setEnableReverseDnsLookup(PbDefaultable.of(enableReverseDnsLookup));
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerName() {
            return networkControllerName;
        }

        public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> networkControllerName) {
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            this.networkControllerName = networkControllerName;
            return this;
        }

        public Builder setNetworkControllerName(final CsObjectRecordName networkControllerName) {
            return setNetworkControllerName(PbOptional.of(networkControllerName));
        }

        public PbDefaultable<SipsnPort> getUdpTcpPort() {
            return udpTcpPort;
        }

        /**
         * A port in the default state makes toTelephonyStackPreset write that state and skip the
         * adjustment start value.
         */
        public Builder setUdpTcpPort(final PbDefaultable<SipsnPort> udpTcpPort) {
            PbArguments.checkNotNull(udpTcpPort, "udpTcpPort");
            this.udpTcpPort = udpTcpPort;
            return this;
        }

        public Builder setUdpTcpPort(final SipsnPort udpTcpPort) {
            // An explicit port, e.g. 5061, is written both as the port and as the adjustment start
            // value.
            return setUdpTcpPort(PbDefaultable.of(udpTcpPort));
        }

        public PbDefaultable<SipsnPort> getTlsPort() {
            return tlsPort;
        }

        public Builder setTlsPort(final PbDefaultable<SipsnPort> tlsPort) {
            PbArguments.checkNotNull(tlsPort, "tlsPort");
            this.tlsPort = tlsPort;
            return this;
        }

        public Builder setTlsPort(final SipsnPort tlsPort) {
            return setTlsPort(PbDefaultable.of(tlsPort));
        }

        public PbOptional<InUdpPortRange> getUdpPortRange() {
            return udpPortRange;
        }

        /**
         * Only a present range reaches the preset; clearing it keeps the preset's range.
         */
        public Builder setUdpPortRange(final PbOptional<InUdpPortRange> udpPortRange) {
            PbArguments.checkNotNull(udpPortRange, "udpPortRange");
            this.udpPortRange = udpPortRange;
            return this;
        }

        public Builder setUdpPortRange(final InUdpPortRange udpPortRange) {
            return setUdpPortRange(PbOptional.of(udpPortRange));
        }

        public PbOptional<InTcpPortRange> getTcpPortRange() {
            return tcpPortRange;
        }

        public Builder setTcpPortRange(final PbOptional<InTcpPortRange> tcpPortRange) {
            PbArguments.checkNotNull(tcpPortRange, "tcpPortRange");
            this.tcpPortRange = tcpPortRange;
            return this;
        }

        public Builder setTcpPortRange(final InTcpPortRange tcpPortRange) {
            return setTcpPortRange(PbOptional.of(tcpPortRange));
        }

        public PbOptional<SipInterconnectionType> getSipInterconnection() {
            return sipInterconnection;
        }

        public Builder setSipInterconnection(final PbOptional<SipInterconnectionType> sipInterconnection) {
            PbArguments.checkNotNull(sipInterconnection, "sipInterconnection");
            this.sipInterconnection = sipInterconnection;
            return this;
        }

        public Builder setSipInterconnection(final SipInterconnectionType sipInterconnection) {
            return setSipInterconnection(PbOptional.of(sipInterconnection));
        }

        public SipDomainOptions getRemoteSipDomain() {
            return remoteSipDomain;
        }

        /**
         * No optional form exists, because the remote SIP domain is always written to the preset.
         */
        public Builder setRemoteSipDomain(final SipDomainOptions remoteSipDomain) {
            PbArguments.checkNotNull(remoteSipDomain, "remoteSipDomain");
            this.remoteSipDomain = remoteSipDomain;
            return this;
        }

        public PbOptional<SipsnHost> getLocalSipDomain() {
            return localSipDomain;
        }

        public Builder setLocalSipDomain(final PbOptional<SipsnHost> localSipDomain) {
            PbArguments.checkNotNull(localSipDomain, "localSipDomain");
            this.localSipDomain = localSipDomain;
            return this;
        }

        public Builder setLocalSipDomain(final SipsnHost localSipDomain) {
            return setLocalSipDomain(PbOptional.of(localSipDomain));
        }

        public boolean isActivateClientAuthentication() {
            return activateClientAuthentication;
        }

        /**
         * Independent of the credentials; both are written to the page separately.
         */
        public Builder setActivateClientAuthentication(final boolean activateClientAuthentication) {
            this.activateClientAuthentication = activateClientAuthentication;
            return this;
        }

        public PbOptional<SipauthCredentials> getClientCredentials() {
            return clientCredentials;
        }

        public Builder setClientCredentials(final PbOptional<SipauthCredentials> clientCredentials) {
            PbArguments.checkNotNull(clientCredentials, "clientCredentials");
            this.clientCredentials = clientCredentials;
            return this;
        }

        public Builder setClientCredentials(final SipauthCredentials clientCredentials) {
            return setClientCredentials(PbOptional.of(clientCredentials));
        }

        public boolean isActivateServerAuthentication() {
            return activateServerAuthentication;
        }

        public Builder setActivateServerAuthentication(final boolean activateServerAuthentication) {
            this.activateServerAuthentication = activateServerAuthentication;
            return this;
        }

        public PbOptional<SipauthCredentials> getServerCredentials() {
            return serverCredentials;
        }

        public Builder setServerCredentials(final PbOptional<SipauthCredentials> serverCredentials) {
            PbArguments.checkNotNull(serverCredentials, "serverCredentials");
            this.serverCredentials = serverCredentials;
            return this;
        }

        public Builder setServerCredentials(final SipauthCredentials serverCredentials) {
            return setServerCredentials(PbOptional.of(serverCredentials));
        }

        public PbOptional<SipsnIri> getRegistrarUri() {
            return registrarUri;
        }

        public Builder setRegistrarUri(final PbOptional<SipsnIri> registrarUri) {
            PbArguments.checkNotNull(registrarUri, "registrarUri");
            this.registrarUri = registrarUri;
            return this;
        }

        public Builder setRegistrarUri(final SipsnIri registrarUri) {
            return setRegistrarUri(PbOptional.of(registrarUri));
        }

        public PbOptional<String> getAddressOfRecord() {
            return addressOfRecord;
        }

        public Builder setAddressOfRecord(final PbOptional<String> addressOfRecord) {
            PbArguments.checkNotNull(addressOfRecord, "addressOfRecord");
            this.addressOfRecord = addressOfRecord;
            return this;
        }

        public Builder setAddressOfRecord(final String addressOfRecord) {
            return setAddressOfRecord(PbOptional.of(addressOfRecord));
        }

        public PbOptional<TelMatch> getSipRegistrar() {
            return sipRegistrar;
        }

        public Builder setSipRegistrar(final PbOptional<TelMatch> sipRegistrar) {
            PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");
            this.sipRegistrar = sipRegistrar;
            return this;
        }

        public Builder setSipRegistrar(final TelMatch sipRegistrar) {
            return setSipRegistrar(PbOptional.of(sipRegistrar));
        }

        public PbOptional<IdnaDomainName> getSrvProxyDomain() {
            return srvProxyDomain;
        }

        public Builder setSrvProxyDomain(final PbOptional<IdnaDomainName> srvProxyDomain) {
            PbArguments.checkNotNull(srvProxyDomain, "srvProxyDomain");
            this.srvProxyDomain = srvProxyDomain;
            return this;
        }

        public Builder setSrvProxyDomain(final IdnaDomainName srvProxyDomain) {
            return setSrvProxyDomain(PbOptional.of(srvProxyDomain));
        }

        public boolean isUseNetworkPeerWhitelist() {
            return useNetworkPeerWhitelist;
        }

        /**
         * false makes the other whitelist values of this template irrelevant, since
         * toTelephonyStackPreset then writes only switched-off values and an empty entry list.
         */
        public Builder setUseNetworkPeerWhitelist(final boolean useNetworkPeerWhitelist) {
            this.useNetworkPeerWhitelist = useNetworkPeerWhitelist;
            return this;
        }

        public boolean isIncludeRemoteSipDomainInWhitelist() {
            return includeRemoteSipDomainInWhitelist;
        }

        public Builder setIncludeRemoteSipDomainInWhitelist(final boolean includeRemoteSipDomainInWhitelist) {
            this.includeRemoteSipDomainInWhitelist = includeRemoteSipDomainInWhitelist;
            return this;
        }

        public boolean isIncludeSipRegistrarInWhitelist() {
            return includeSipRegistrarInWhitelist;
        }

        public Builder setIncludeSipRegistrarInWhitelist(final boolean includeSipRegistrarInWhitelist) {
            this.includeSipRegistrarInWhitelist = includeSipRegistrarInWhitelist;
            return this;
        }

        public boolean isIncludeOwnSubnet() {
            return includeOwnSubnet;
        }

        public Builder setIncludeOwnSubnet(final boolean includeOwnSubnet) {
            this.includeOwnSubnet = includeOwnSubnet;
            return this;
        }

        public PbOptional<InFilterEntryList> getNetworkPeerWhitelist() {
            return networkPeerWhitelist;
        }

        public Builder setNetworkPeerWhitelist(final PbOptional<InFilterEntryList> networkPeerWhitelist) {
            PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
            this.networkPeerWhitelist = networkPeerWhitelist;
            return this;
        }

        public Builder setNetworkPeerWhitelist(final InFilterEntryList networkPeerWhitelist) {
            return setNetworkPeerWhitelist(PbOptional.of(networkPeerWhitelist));
        }

        public boolean isAllowOnlyNegotiatedPeersForRtpRtcp() {
            return allowOnlyNegotiatedPeersForRtpRtcp;
        }

        public Builder setAllowOnlyNegotiatedPeersForRtpRtcp(final boolean allowOnlyNegotiatedPeersForRtpRtcp) {
            this.allowOnlyNegotiatedPeersForRtpRtcp = allowOnlyNegotiatedPeersForRtpRtcp;
            return this;
        }

        public PbOptional<SipNodeWhitelistTemplate> getSipNodeWhitelistTemplate() {
            return sipNodeWhitelistTemplate;
        }

        /**
         * Has no effect on toTelephonyStackPreset; the value is only carried and compared in
         * equals.
         */
        public Builder setSipNodeWhitelistTemplate(final PbOptional<SipNodeWhitelistTemplate> sipNodeWhitelistTemplate) {
            PbArguments.checkNotNull(sipNodeWhitelistTemplate, "sipNodeWhitelistTemplate");
            this.sipNodeWhitelistTemplate = sipNodeWhitelistTemplate;
            return this;
        }

        public Builder setSipNodeWhitelistTemplate(final SipNodeWhitelistTemplate sipNodeWhitelistTemplate) {
            return setSipNodeWhitelistTemplate(PbOptional.of(sipNodeWhitelistTemplate));
        }

        public PbOptional<TelRewriteTable> getIncomingRewriteRules() {
            return incomingRewriteRules;
        }

        public Builder setIncomingRewriteRules(final PbOptional<TelRewriteTable> incomingRewriteRules) {
            PbArguments.checkNotNull(incomingRewriteRules, "incomingRewriteRules");
            this.incomingRewriteRules = incomingRewriteRules;
            return this;
        }

        public Builder setIncomingRewriteRules(final TelRewriteTable incomingRewriteRules) {
            return setIncomingRewriteRules(PbOptional.of(incomingRewriteRules));
        }

        public PbOptional<TelRewriteTable> getOutgoingRewriteRules() {
            return outgoingRewriteRules;
        }

        public Builder setOutgoingRewriteRules(final PbOptional<TelRewriteTable> outgoingRewriteRules) {
            PbArguments.checkNotNull(outgoingRewriteRules, "outgoingRewriteRules");
            this.outgoingRewriteRules = outgoingRewriteRules;
            return this;
        }

        public Builder setOutgoingRewriteRules(final TelRewriteTable outgoingRewriteRules) {
            return setOutgoingRewriteRules(PbOptional.of(outgoingRewriteRules));
        }

        public PbOptional<Region> getRegion() {
            return region;
        }

        public Builder setRegion(final PbOptional<Region> region) {
            PbArguments.checkNotNull(region, "region");
            this.region = region;
            return this;
        }

        public Builder setRegion(final Region region) {
            return setRegion(PbOptional.of(region));
        }

        public PbOptional<CsObjectRecordNameSet> getRoutingDomains() {
            return routingDomains;
        }

        /**
         * A present but empty set still replaces the preset's routing domains.
         */
        public Builder setRoutingDomains(final PbOptional<CsObjectRecordNameSet> routingDomains) {
            PbArguments.checkNotNull(routingDomains, "routingDomains");
            this.routingDomains = routingDomains;
            return this;
        }

        public Builder setRoutingDomains(final CsObjectRecordNameSet routingDomains) {
            return setRoutingDomains(PbOptional.of(routingDomains));
        }

        public String getComment() {
            return comment;
        }

        /**
         * Stored untrimmed; toTelephonyStackPreset trims it when writing the Name page, so a
         * comment of only whitespace becomes empty there.
         */
        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public boolean isCreateNewTeamsCarrierNode() {
            return createNewTeamsCarrierNode;
        }

        /**
         * true makes toTelephonyStackPreset ignore teamsCarrierNodeName.
         */
        public Builder setCreateNewTeamsCarrierNode(final boolean createNewTeamsCarrierNode) {
            this.createNewTeamsCarrierNode = createNewTeamsCarrierNode;
            return this;
        }

        public PbOptional<CsObjectRecordName> getTeamsCarrierNodeName() {
            return teamsCarrierNodeName;
        }

        public Builder setTeamsCarrierNodeName(final PbOptional<CsObjectRecordName> teamsCarrierNodeName) {
            PbArguments.checkNotNull(teamsCarrierNodeName, "teamsCarrierNodeName");
            this.teamsCarrierNodeName = teamsCarrierNodeName;
            return this;
        }

        public Builder setTeamsCarrierNodeName(final CsObjectRecordName teamsCarrierNodeName) {
            return setTeamsCarrierNodeName(PbOptional.of(teamsCarrierNodeName));
        }

        public String getSbcFqdn() {
            return sbcFqdn;
        }

        /**
         * The empty string means no value and keeps the preset's page, while null is rejected.
         */
        public Builder setSbcFqdn(final String sbcFqdn) {
            PbArguments.checkNotNull(sbcFqdn, "sbcFqdn");
            this.sbcFqdn = sbcFqdn;
            return this;
        }

        public String getTenantFqdn() {
            return tenantFqdn;
        }

        public Builder setTenantFqdn(final String tenantFqdn) {
            PbArguments.checkNotNull(tenantFqdn, "tenantFqdn");
            this.tenantFqdn = tenantFqdn;
            return this;
        }

        public boolean isCreateNewMsOperatorConnectNode() {
            return createNewMsOperatorConnectNode;
        }

        /**
         * true makes toTelephonyStackPreset ignore msOperatorConnectName, but the tenant id is
         * still written when present.
         */
        public Builder setCreateNewMsOperatorConnectNode(final boolean createNewMsOperatorConnectNode) {
            this.createNewMsOperatorConnectNode = createNewMsOperatorConnectNode;
            return this;
        }

        public PbOptional<CsObjectRecordName> getMsOperatorConnectName() {
            return msOperatorConnectName;
        }

        public Builder setMsOperatorConnectName(final PbOptional<CsObjectRecordName> msOperatorConnectName) {
            PbArguments.checkNotNull(msOperatorConnectName, "msOperatorConnectName");
            this.msOperatorConnectName = msOperatorConnectName;
            return this;
        }

        public Builder setMsOperatorConnectName(final CsObjectRecordName msOperatorConnectName) {
            return setMsOperatorConnectName(PbOptional.of(msOperatorConnectName));
        }

        public PbOptional<String> getTenantId() {
            return tenantId;
        }

        public Builder setTenantId(final PbOptional<String> tenantId) {
            PbArguments.checkNotNull(tenantId, "tenantId");
            this.tenantId = tenantId;
            return this;
        }

        public Builder setTenantId(final String tenantId) {
            return setTenantId(PbOptional.of(tenantId));
        }

        public PbOptional<String> getGooglePbxTrunkSecretKey() {
            return googlePbxTrunkSecretKey;
        }

        /**
         * The key is masked only in toString; equals and hashCode use the key itself.
         */
        public Builder setGooglePbxTrunkSecretKey(final PbOptional<String> googlePbxTrunkSecretKey) {
            PbArguments.checkNotNull(googlePbxTrunkSecretKey, "googlePbxTrunkSecretKey");
            this.googlePbxTrunkSecretKey = googlePbxTrunkSecretKey;
            return this;
        }

        public Builder setGooglePbxTrunkSecretKey(final String googlePbxTrunkSecretKey) {
            return setGooglePbxTrunkSecretKey(PbOptional.of(googlePbxTrunkSecretKey));
        }

        /**
         * Builds from the current values and leaves the builder usable, so further changes and
         * builds give further templates.
         */
        public SystemTemplate build() {
            return new SystemTemplate(this);
        }
    }
}
