/*
 * Holds one immutable snapshot of provider-node settings taken from a telephony stack preset, and
 * can replay those settings onto a preset later. A Builder fills the fields in one of four ways:
 * from the pages of a preset, from a PbStore written by store(), from an existing template, or
 * through per-field setters. build() then hands those fields to the private constructor.
 * toTelephonyStackPreset walks the preset page by page in a fixed order and commits each changed
 * page into a fresh preset before the next page reads from it. It calls
 * TelephonyStackPresetAdjustments helpers with values captured before each change, so dependent
 * fields can follow. The Values and Stores enums supply the addresses under which store() writes
 * and Builder.restore reads each field, and equals and hashCode cover every field, with the hash
 * cached after first use.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.IpAddressFilterAndPrefix;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.AssertedFallbackAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.CompanyFlexProxyPageOptions;
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;
import de.galberex.anfe.config.telephony.presets.DeutscheTelekomNodeBasisSelection;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.NamePageOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.RegionPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.RoutingDomainsPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainType;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.config.telephony.presets.instances.SipProviderBandwidthGlobalSipTrunkVoxbonePreset;
import de.galberex.anfe.config.telephony.presets.instances.SipProviderDeutscheTelekomCompanyFlexSipTrunkPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipProviderDeutscheTelekomDeutschlandlanCloudPbxPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipProviderDeutscheTelekomDeutschlandlanCloudPbxSecurePreset;
import de.galberex.anfe.config.telephony.presets.instances.SipProviderDeutscheTelekomDeutschlandlanSipTrunkPreset;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.map.static_.InMapStaticOptionsHost;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

import java.util.EnumSet;

/*
 * Models a template to define configuration values for nodes connected to a telephony provider. Just a subset of the
 * parameters provided by the telephony wizard are generalized in here.
 */
public final class ProviderTemplate {
    // ------------------- VALUES INCLUDED -------------------

    /** The name of the preset from which this provider template has been created. */
    private final TelephonyStackPresetName providerName;

    // Deutsche Telekom node basis page.
    /** The numeric extension range to be assumed for a Deutsche Telekom connected node. */
    private final PbDefaultable<TelMatchExtensionRange> deutscheTelekomNumberExtensionRange;

    /** Shall there be a new sip trunk for the new node or an already existing one? */
    private final boolean createNewDeutscheTelekomSipTrunk;

    /** The existing sip trunk to connect the new node with if {@code !createNewDeutscheTelekomSipTrunk}. */
    private final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkId;

    // Network controller Selection and settings.
    /**
     * Shall there be a new network controller for the new node or an already existing one re-used for the newly
     * created node?
     */
    private final boolean createNewNetworkController;

    /** Comment text for the new network controller if {@code createNewNetworkController}. */
    private final PbOptional<String> networkControllerComment;

    /**
     * Filter for a specific network interface to which the new network controller shall be bound if
     * {@code createNewNetworkController}. Any interface if not given.
     */
    private final PbOptional<InInterfaceIdentifierFilter> interfc;

    /** IP address version filter if {@code createNewNetworkController}. */
    private final PbOptional<InAddressVersionFilter> ipVersion;

    /**
     * Filter holding an IP address filter or specific IP address to bind to if
     * {@code createNewNetworkController}.
     */
    private final PbOptional<InAddressFilter> ipAddress;

    /** Do we want to enable reverse DNS lookups? */
    private final PbDefaultable<Boolean> enableReverseDnsLookup;

    /** Name of the network controller to be re-used if {@code !createNewNetworkController}. */
    private final PbOptional<CsObjectRecordName> networkControllerName;

    // SIP ports page.
    /** The port to listen for SIP requests with the UDP or TCP transport. */
    private final PbDefaultable<SipsnPort> udpTcpPort;

    /** The port to listen for SIP requests with the TLS transport type. */
    private final PbDefaultable<SipsnPort> tlsPort;

    /** If given, the range of ports for the UDP transport that the device can assume. */
    private final PbOptional<InUdpPortRange> udpPortRange;

    /** If given, the range of ports for the TCP transport that the device can assume. */
    private final PbOptional<InTcpPortRange> tcpPortRange;

    // NAT traversal page
    /** True if this node shall be assumed to be behind a NAT device, false else. */
    private final boolean activateNatTraversal;

    /** If {@code activateNatTraversal}, the external IP address or host name of the NAT device. */
    private final PbOptional<InMapStaticOptionsHost> externalHost;

    /** True if the NAT device in front of this node has fixed port mappings. */
    private final boolean natDeviceHasFixedPortMapping;

    /**
     * The listening port if {@code natDeviceHasFixedPortMapping} and this node talks to the SIP providers with the UDP
     * or TCP transport port from it's network controller as perspective from the outside.
     */
    private final PbOptional<SipsnPort> fixedUdpTcpPort;

    /**
     * The listening port if {@code natDeviceHasFixedPortMapping} and this node talks to the SIP providers with the TLS
     * transport as perspective from the outside.
     */
    private final PbOptional<SipsnPort> fixedTlsPort;

    /**
     * If {@code natDeviceHasFixedPortMapping} and this node's network controller has a UDP port range, this is the first
     * port of this range as perspective from the outside for outgoing UDP packets.
     */
    private final PbOptional<UdpPort> fixedUdpPortRangeStart;

    /**
     * If {@code natDeviceHasFixedPortMapping} and this node's network controller has a TCP port range, this is the first
     * port of this range as perspective from the outside for outgoing TCP packets.
     */
    private final PbOptional<TcpPort> fixedTcpPortRangeStart;

    // SIP interconnection page
    /** True if the node is interconnected via SIP trunking, false for SIP registration. */
    private final boolean nodeViaSipTrunking;

    /** The SIP domain to interconnect with. */
    private final SipDomainOptions remoteSipDomain;

    /** An optional SIP domain name to generate SIP IRIs based on. */
    private final PbOptional<SipsnHost> localSipDomain;

    // Client authentication page
    /** Is authentication to be applied? */
    private final boolean activateClientAuthentication;

    /**
     * Credentials to be used for SIP authentication if {@code activateClientAuthentication}. Must be specified if the
     * preset does not provide complete credentials.
     */
    private final PbOptional<SipauthCredentials> credentials;

    // SIP registration page.
    /** The SIP registrar IRI if {@code !nodeViaSipTrunking}. */
    private final PbOptional<SipsnIri> registrarUri;

    /** The address of record for the SIP registration if {@code !nodeViaSipTrunking}. */
    private final PbOptional<String> addressOfRecord;

    // Proxy page
    /** The specified SIP proxy IRI. */
    private final PbOptional<SipsnIri> proxyUri;

    /** The primary SIP proxy IRI if COMPANYFLEX preset. */
    private final PbOptional<SipsnIri> primaryProxyUri;

    /** The secondary SIP proxy IRI if COMPANYFLEX preset. */
    private final PbOptional<SipsnIri> secondaryProxyUri;

    // Asserted address page.
    /** Should a line identification with an asserted SIP header be used? */
    private final boolean defineAssertedUri;

    /**
     * The user info part of the asserted IRI if {@code defineAssertedUri}.
     * Must be specified if the preset does not provide one and {@code defineAssertedUri}.
     */
    private final PbOptional<String> assertedUri;

    /** The host part of the asserted IRI if {@code defineAssertedUri}. */
    private final PbOptional<SipsnHost> assertedUriHost;

    // Whitelist page.
    /** Shall the network peer whitelist be enabled at all? */
    private final boolean useNetworkPeerWhitelist;

    /** Include the remote SIP domain, false else? */
    private final boolean includeRemoteSipDomainInWhitelist;

    /** Include the SIP registrar if any, false else?. */
    private final boolean includeSipRegistrarInWhitelist;

    /** Include the proxy if any, false else? */
    private final boolean includeProxyInWhitelist;

    /** Additional entries of the whitelist of network peers from which the node shall accept signaling. */
    private final PbOptional<InFilterEntryList> networkPeerWhitelist;

    /** True if only the peers negotiated by the signaling shall have access for RTP and RTCP. */
    private final boolean allowOnlyNegotiatedPeersForRtpRtcp;

    // Manipulations pages.
    /** A table of rules to manipulate incoming numbers through, if specified. */
    private final PbOptional<TelRewriteTable> incomingRewriteRules;

    /** A table of rules to manipulate outgoing numbers through, if specified. */
    private final PbOptional<TelRewriteTable> outgoingRewriteRules;

    // ----------------- Other fields --------------------

    /** The region to apply, if configured. */
    private final PbOptional<Region> region;

    /** The names of all our routing domains to bind the new node to. */
    private final PbOptional<CsObjectRecordNameSet> routingDomains;

    /** The comment to display for the provider template. */
    private final String comment;

    /** The cached hash code, 0 if not yet computed. */
    private int hash;

    // --------------- Factories --------------
    public static ProviderTemplate fromTelephonyStackPreset(final TelephonyStackPreset telephonyStackPreset) {
        // Runs every supported page value of the preset through the Builder's preset constructor
        // and builds at once. The resulting template can later be fed back through
        // toTelephonyStackPreset onto the same or an adjusted preset.
        return Builder.fromTelephonyStackPreset(telephonyStackPreset).build();
    }

    /**
     * Delegates to Builder.restore and builds at once. It throws PbRestorationException when the
     * store has no parsable provider name or no extension-range sub-store. Every other key is
     * optional and falls back to the builder defaults.
     */
    public static ProviderTemplate restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    // ---------------- Constructor --------------------

    private ProviderTemplate(final Builder builder) {
        // Copies each builder field without any cross-field check, so combinations such as NAT
        // traversal on with no external host are accepted here. Such gaps only surface when
        // toTelephonyStackPreset throws for a field it requires. No field is null, because every
        // builder constructor and setter either assigns a non-null default or rejects null.
        PbArguments.checkNotNull(builder, "builder");
        this.providerName = builder.providerName;
        this.deutscheTelekomNumberExtensionRange = builder.deutscheTelekomNumberExtensionRange;
        this.createNewDeutscheTelekomSipTrunk = builder.createNewDeutscheTelekomSipTrunk;
        this.deutscheTelekomSipTrunkId = builder.deutscheTelekomSipTrunkId;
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
        this.activateNatTraversal = builder.activateNatTraversal;
        this.externalHost = builder.externalHost;
        this.natDeviceHasFixedPortMapping = builder.natDeviceHasFixedPortMapping;
        this.fixedUdpTcpPort = builder.fixedUdpTcpPort;
        this.fixedTlsPort = builder.fixedTlsPort;
        this.fixedUdpPortRangeStart = builder.fixedUdpPortRangeStart;
        this.fixedTcpPortRangeStart = builder.fixedTcpPortRangeStart;
        this.nodeViaSipTrunking = builder.nodeViaSipTrunking;
        this.remoteSipDomain = builder.remoteSipDomain;
        this.localSipDomain = builder.localSipDomain;
        this.activateClientAuthentication = builder.activateClientAuthentication;
        this.credentials = builder.credentials;
        this.registrarUri = builder.registrarUri;
        this.addressOfRecord = builder.addressOfRecord;
        this.proxyUri = builder.proxyUri;
        this.primaryProxyUri = builder.primaryProxyUri;
        this.secondaryProxyUri = builder.secondaryProxyUri;
        this.defineAssertedUri = builder.defineAssertedUri;
        this.assertedUri = builder.assertedUri;
        this.assertedUriHost = builder.assertedUriHost;
        this.useNetworkPeerWhitelist = builder.useNetworkPeerWhitelist;
        this.includeRemoteSipDomainInWhitelist = builder.includeRemoteSipDomainInWhitelist;
        this.includeSipRegistrarInWhitelist = builder.includeSipRegistrarInWhitelist;
        this.includeProxyInWhitelist = builder.includeProxyInWhitelist;
        this.networkPeerWhitelist = builder.networkPeerWhitelist;
        this.allowOnlyNegotiatedPeersForRtpRtcp = builder.allowOnlyNegotiatedPeersForRtpRtcp;
        this.incomingRewriteRules = builder.incomingRewriteRules;
        this.outgoingRewriteRules = builder.outgoingRewriteRules;
        this.region = builder.region;
        this.routingDomains = builder.routingDomains;
        this.comment = builder.comment;
    }

    // --------------- Getter ---------------------

    public TelephonyStackPresetName getProviderName() {
        return providerName;
    }

    public PbDefaultable<TelMatchExtensionRange> getDeutscheTelekomNumberExtensionRange() {
        return deutscheTelekomNumberExtensionRange;
    }

    public boolean isCreateNewDeutscheTelekomSipTrunk() {
        return createNewDeutscheTelekomSipTrunk;
    }

    public PbOptional<CsObjectRecordName> getDeutscheTelekomSipTrunkId() {
        return deutscheTelekomSipTrunkId;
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

    /**
     * A default value means the template does not touch the preset's reverse-lookup setting.
     * toTelephonyStackPreset skips it, and store() omits the key, so a restore also ends up
     * default.
     */
    public PbDefaultable<Boolean> getEnableReverseDnsLookup() {
        return enableReverseDnsLookup;
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
        return networkControllerName;
    }

    /**
     * A default port is still written to the ports page by toTelephonyStackPreset. Only an
     * explicit port also seeds the auto-adjustment initialization of that page.
     */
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

    public boolean isActivateNatTraversal() {
        return activateNatTraversal;
    }

    public PbOptional<InMapStaticOptionsHost> getExternalHost() {
        return externalHost;
    }

    public boolean isNatDeviceHasFixedPortMapping() {
        return natDeviceHasFixedPortMapping;
    }

    public PbOptional<SipsnPort> getFixedUdpTcpPort() {
        return fixedUdpTcpPort;
    }

    public PbOptional<SipsnPort> getFixedTlsPort() {
        return fixedTlsPort;
    }

    public PbOptional<UdpPort> getFixedUdpPortRangeStart() {
        return fixedUdpPortRangeStart;
    }

    public PbOptional<TcpPort> getFixedTcpPortRangeStart() {
        return fixedTcpPortRangeStart;
    }

    public boolean isNodeViaSipTrunking() {
        return nodeViaSipTrunking;
    }

    /**
     * Unlike most fields this one is not optional. Its getType decides whether the IRI part or the
     * host part must be present, either here or on the preset page, when the template is applied.
     */
    public SipDomainOptions getRemoteSipDomain() {
        return remoteSipDomain;
    }

    public PbOptional<SipsnHost> getLocalSipDomain() {
        return localSipDomain;
    }

    public boolean isActivateClientAuthentication() {
        return activateClientAuthentication;
    }

    public PbOptional<SipauthCredentials> getCredentials() {
        return credentials;
    }

    public PbOptional<SipsnIri> getRegistrarUri() {
        return registrarUri;
    }

    public PbOptional<String> getAddressOfRecord() {
        return addressOfRecord;
    }

    public PbOptional<SipsnIri> getProxyUri() {
        return proxyUri;
    }

    public PbOptional<SipsnIri> getPrimaryProxyUri() {
        return primaryProxyUri;
    }

    public PbOptional<SipsnIri> getSecondaryProxyUri() {
        return secondaryProxyUri;
    }

    public boolean isDefineAssertedUri() {
        return defineAssertedUri;
    }

    public PbOptional<String> getAssertedUri() {
        return assertedUri;
    }

    public PbOptional<SipsnHost> getAssertedUriHost() {
        return assertedUriHost;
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

    public boolean isIncludeProxyInWhitelist() {
        return includeProxyInWhitelist;
    }

    public PbOptional<InFilterEntryList> getNetworkPeerWhitelist() {
        return networkPeerWhitelist;
    }

    public boolean isAllowOnlyNegotiatedPeersForRtpRtcp() {
        return allowOnlyNegotiatedPeersForRtpRtcp;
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

    /**
     * Returned as stored, including surrounding blanks. toTelephonyStackPreset trims it before
     * writing it to the name page and to the preset comment.
     */
    public String getComment() {
        return comment;
    }

    // -------- Dump as Parabox -------------------

    /**
     * Gives the Parabox representation of this object.
     *
     * @return The Parabox representation.
     */
    public PbStore store() {
        // Fields are written in declaration order. Optional values are written only when present,
        // and defaultable ones only when explicit. For every key left out, Builder.restore
        // therefore keeps the builder default rather than any stored value.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The provider name is always written, because Builder.restore throws when it cannot read
        // a name back from this address.
        storeBuilder.setValue(Values.PROVIDER_NAME.getAddress(), this.providerName);
        // A default range is left out of the store entirely instead of being written as a marker
        // value.
        if (!this.deutscheTelekomNumberExtensionRange.isDefault()) {
            storeBuilder.setStore(
                    Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.getAddress(),
                    this.deutscheTelekomNumberExtensionRange.get().store());
        }
        // Plain booleans are always written, so a restored template gets the stored flag.
        // Otherwise it would get the builder default, which is true for both of these flags.
        storeBuilder.setValueBool(Values.CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK.getAddress(), this.createNewDeutscheTelekomSipTrunk);
        storeBuilder.setValueBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress(), this.createNewNetworkController);
        if (this.networkControllerComment.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_COMMENT.getAddress(), this.networkControllerComment.get());
        }
        if (this.interfc.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_INTERFC.getAddress(), this.interfc.get());
        }
        if (this.ipVersion.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_IP_VERSION.getAddress(), this.ipVersion.get());
        }
        if (this.ipAddress.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_IP_ADDRESS.getAddress(), this.ipAddress.get());
        }
        // Only an explicit reverse-lookup choice is written, as a boolean. Restoring a store
        // without this key leaves the builder's default value.
        if (!this.enableReverseDnsLookup.isDefault()) {
            storeBuilder.setValueBool(Values.ENABLE_REVERSE_DNS_LOOKUP.getAddress(), this.enableReverseDnsLookup.get());
        }
        if (this.networkControllerName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), this.networkControllerName.get());
        }
        // Ports go into the store as plain ints through intValue. Restore turns them back with
        // SipsnPort.fromInt, and the port-range starts below use UdpPort.fromInt and
        // TcpPort.fromInt.
        if (!this.udpTcpPort.isDefault()) {
            storeBuilder.setValueInt(Values.UDP_TCP_PORT.getAddress(), this.udpTcpPort.get().intValue());
        }
        if (!this.tlsPort.isDefault()) {
            storeBuilder.setValueInt(Values.TLS_PORT.getAddress(), this.tlsPort.get().intValue());
        }
        // Port ranges are nested sub-stores under Stores addresses rather than single values, and
        // each range writes its own content with its store method.
        if (this.udpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.UDP_PORT_RANGE.getAddress(), this.udpPortRange.get().store());
        }
        if (this.tcpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.TCP_PORT_RANGE.getAddress(), this.tcpPortRange.get().store());
        }
        // The NAT flag is written unconditionally, while the external host and the fixed ports
        // that depend on it are written only when present.
        storeBuilder.setValueBool(Values.ACTIVATE_NAT_TRAVERSAL.getAddress(), this.activateNatTraversal);
        if (this.externalHost.isPresent()) {
            storeBuilder.setValue(Values.EXTERNAL_HOST.getAddress(), this.externalHost.get());
        }
        storeBuilder.setValueBool(Values.NAT_DEVICE_HAS_FIXED_PORT_MAPPING.getAddress(), this.natDeviceHasFixedPortMapping);
        if (this.fixedUdpTcpPort.isPresent()) {
            storeBuilder.setValueInt(Values.FIXED_UDP_TCP_PORT.getAddress(), this.fixedUdpTcpPort.get().intValue());
        }
        if (this.fixedTlsPort.isPresent()) {
            storeBuilder.setValueInt(Values.FIXED_TLS_PORT.getAddress(), this.fixedTlsPort.get().intValue());
        }
        if (this.fixedUdpPortRangeStart.isPresent()) {
            storeBuilder.setValueInt(Values.FIXED_UDP_PORT_RANGE_START.getAddress(), this.fixedUdpPortRangeStart.get().intValue());
        }
        if (this.fixedTcpPortRangeStart.isPresent()) {
            storeBuilder.setValueInt(Values.FIXED_TCP_PORT_RANGE_START.getAddress(), this.fixedTcpPortRangeStart.get().intValue());
        }
        storeBuilder.setValueBool(Values.NODE_VIA_SIP_TRUNKING.getAddress(), this.nodeViaSipTrunking);
        // The remote SIP domain is mandatory in the template, so its sub-store is written
        // unconditionally, unlike the other nested values.
        storeBuilder.setStore(Stores.REMOTE_SIP_DOMAIN.getAddress(), this.remoteSipDomain.store());
        if (this.localSipDomain.isPresent()) {
            // The host is stored as its string form, and restore parses it back with
            // SipsnHost.fromString. The asserted host further down is treated the same way.
            storeBuilder.setValue(Values.LOCAL_SIP_DOMAIN.getAddress(), this.localSipDomain.get().toString());
        }
        storeBuilder.setValueBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.getAddress(), this.activateClientAuthentication);
        if (this.credentials.isPresent()) {
            // Credentials are nested using the store options created right here. Restore reads
            // them back with SipauthCredentials.restore from the credentials sub-store.
            storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), this.credentials.get().store(PbStoreOptions.newInstance(false, false)));
        }
        if (this.registrarUri.isPresent()) {
            storeBuilder.setValue(Values.REGISTRAR_URI.getAddress(), this.registrarUri.get());
        }
        if (this.addressOfRecord.isPresent()) {
            storeBuilder.setValue(Values.ADDRESS_OF_RECORD.getAddress(), this.addressOfRecord.get());
        }
        if (this.proxyUri.isPresent()) {
            storeBuilder.setValue(Values.PROXY_URI.getAddress(), this.proxyUri.get());
        }
        if (this.primaryProxyUri.isPresent()) {
            storeBuilder.setValue(Values.PRIMARY_PROXY_URI.getAddress(), this.primaryProxyUri.get());
        }
        if (this.secondaryProxyUri.isPresent()) {
            storeBuilder.setValue(Values.SECONDARY_PROXY_URI.getAddress(), this.secondaryProxyUri.get());
        }
        // The asserted-identity flag is always written, and its user info and host only when
        // present. A restore keeps the builder defaults for the latter two when they are absent.
        storeBuilder.setValueBool(Values.DEFINE_ASSERTED_URI.getAddress(), this.defineAssertedUri);
        if (this.assertedUri.isPresent()) {
            storeBuilder.setValue(Values.ASSERTED_URI.getAddress(), this.assertedUri.get());
        }
        if (this.assertedUriHost.isPresent()) {
            storeBuilder.setValue(Values.ASSERTED_URI_HOST.getAddress(), this.assertedUriHost.get().toString());
        }
        // All four whitelist switches are written unconditionally, so a restored template
        // reproduces each one even when the extra entries list is absent.
        storeBuilder.setValueBool(Values.USE_NETWORK_PEER_WHITELIST.getAddress(), this.useNetworkPeerWhitelist);
        storeBuilder.setValueBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.getAddress(), this.includeRemoteSipDomainInWhitelist);
        storeBuilder.setValueBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.getAddress(), this.includeSipRegistrarInWhitelist);
        storeBuilder.setValueBool(Values.INCLUDE_PROXY_IN_WHITELIST.getAddress(), this.includeProxyInWhitelist);
        if (this.networkPeerWhitelist.isPresent()) {
            storeBuilder.setStore(Stores.NETWORK_PEER_WHITELIST.getAddress(), this.networkPeerWhitelist.get().store());
        }
        storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.getAddress(), this.allowOnlyNegotiatedPeersForRtpRtcp);
        if (this.incomingRewriteRules.isPresent()) {
            storeBuilder.setStore(Stores.INCOMING_REWRITE_RULES.getAddress(), this.incomingRewriteRules.get().store());
        }
        if (this.outgoingRewriteRules.isPresent()) {
            storeBuilder.setStore(Stores.OUTGOING_REWRITE_RULES.getAddress(), this.outgoingRewriteRules.get().store());
        }
        if (this.region.isPresent()) {
            // The content of the Optional is passed here, not the Optional itself.
            storeBuilder.setValue(Values.REGION.getAddress(), this.region.get());
        }
        if (this.routingDomains.isPresent()) {
            storeBuilder.setStore(Stores.ROUTING_DOMAINS.getAddress(), this.routingDomains.get().store());
        }
        // The comment is always written, so a restored template keeps it instead of falling back
        // to the builder default "Provider Node".
        storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
        // The store is built fresh on every call. toString and the builder's store method rely on
        // this call for their output.
        return storeBuilder.build();
    }

    /**
     * Returns a Builder seeded with every field of this template. Changing that builder and
     * calling build gives a new template and leaves this one as it was.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Adjusts a telephony stack preset to be equal to a provider template as far as the information in the provider
     * template is available.
     *
     * @param preset The preset to be adjusted.
     * @param objectTable The configuration from which the preset has been created.
     * @param interfaces The network interfaces from which the preset has been created.
     * @return The telephony stack preset with the changes to match to the provider template as described above.
     * @throws PbRestorationException Thrown if there is missing mandatory information.
     */
    public TelephonyStackPreset toTelephonyStackPreset(TelephonyStackPreset preset,
                                                       ConfigStatusObjectTable objectTable, InNwInterfaceTable interfaces) throws PbRestorationException {
        // Only preset is checked here. objectTable and interfaces are passed as given to
        // adjustPreset and to the later port adjustments.
        PbArguments.checkNotNull(preset, "preset");

        //Adjust some external parameters.
        final PbOptional<String> presetNetworkControllerComment = preset.getPages().getNetworkController().getNewInstanceComment();
        // adjustPreset runs after the new-instance comment of the incoming preset has been
        // captured. The network-controller section later compares against that earlier comment,
        // not the adjusted one.
        preset = TelephonyStackPresetAdjustments.adjustPreset(preset, objectTable, interfaces);

        // Deutsche Telekom node basis.
        final DeutscheTelekomNodeBasisPageOptions.Builder deutscheTelekomNodeBasisBuilder = preset.getPages().getDeutscheTelekomNodeBasis().newBuilder();
        // The Deutsche Telekom presets require an explicit extension range.
        if ((preset.getName().equals(SipProviderDeutscheTelekomCompanyFlexSipTrunkPreset.getInstance().getName())
                || preset.getName().equals(SipProviderDeutscheTelekomDeutschlandlanCloudPbxPreset.getInstance().getName())
                || preset.getName().equals(SipProviderDeutscheTelekomDeutschlandlanCloudPbxSecurePreset.getInstance().getName())
                || preset.getName().equals(SipProviderDeutscheTelekomDeutschlandlanSipTrunkPreset.getInstance().getName()))
                && (this.deutscheTelekomNumberExtensionRange.isDefault())) {
            // Each of the four presets named in the condition needs an explicit extension range. A
            // default range there stops the whole conversion, reporting the extension-range store
            // address. Every other preset falls through to the else branch.
            throw PbRestorationException.newMissingAddressInstance(Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.getAddress());
        } else {
            // orDefault substitutes TelMatchExtensionRange.getDefaultInstance() when the template
            // holds no explicit range. After the check above, that can only happen for presets
            // outside the list.
            deutscheTelekomNodeBasisBuilder.setExtensionRange(
                    this.getDeutscheTelekomNumberExtensionRange().orDefault(TelMatchExtensionRange.getDefaultInstance()));

            final boolean createNewDeutscheTelekomSipTrunk = this.isCreateNewDeutscheTelekomSipTrunk();
            // The boolean maps to exactly two selections, CREATE_NEW for true and USE_REFERENCE
            // for false.
            deutscheTelekomNodeBasisBuilder.setSelection(createNewDeutscheTelekomSipTrunk
                    ? DeutscheTelekomNodeBasisSelection.CREATE_NEW
                    : DeutscheTelekomNodeBasisSelection.USE_REFERENCE);
            final PbOptional<CsObjectRecordName> deutscheTelekomTrunkNodeName = this.getDeutscheTelekomSipTrunkId();
            // The trunk name is written as it is, even when empty or when a new trunk is
            // requested.
            deutscheTelekomNodeBasisBuilder.setNodeName(deutscheTelekomTrunkNodeName);
            // Each page is committed by rebuilding the pages and then the preset. This lets the
            // next section's newBuilder() and every adjustment helper read the updated page. A
            // builder taken from the preset before this point would not contain the change.
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setDeutscheTelekomNodeBasis(deutscheTelekomNodeBasisBuilder.build())
                            .build())
                    .build();

            // Network controller.
            final NetworkControllerPageOptions.Builder networkControllerBuilder = preset.getPages().getNetworkController().newBuilder();
            final boolean createNewNetworkController = this.isCreateNewNetworkController();
            // Same two-way mapping as for the trunk. The selection is written before the branch
            // below, whichever branch runs.
            networkControllerBuilder.setSelection(createNewNetworkController
                    ? NetworkControllerSelection.CREATE_NEW
                    : NetworkControllerSelection.USE_REFERENCE);
            final PbOptional<CsObjectRecordName> networkControllerName = this.getNetworkControllerName();
            // The stack name is set only when a name exists and reuse is selected. With reuse
            // selected but no name, the selection stays USE_REFERENCE, while the else branch fills
            // in the new-instance filter, comment and reverse-lookup fields.
            if (networkControllerName.isPresent() && !createNewNetworkController) {
                networkControllerBuilder.setStackName(networkControllerName.get());
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setNetworkController(networkControllerBuilder.build())
                                .build())
                        .build();

                // Ensure that the port ranges are consistent.
                preset = TelephonyStackPresetAdjustments.adjustPortsUdpPortRange(preset, objectTable);
                // Both port-range adjustments run against objectTable once the referenced
                // controller is committed. The ports page they change is then read by the ports
                // section, which writes the template's own ranges on top.
                preset = TelephonyStackPresetAdjustments.adjustPortsTcpPortRange(preset, objectTable);
            } else {
                // A fresh filter is built from the template alone. The preset's previous
                // new-instance filter is replaced as a whole, not merged field by field.
                final NetworkFilter.Builder networkFilterBuilder = NetworkFilter.Builder.newInstance();
                final PbOptional<InInterfaceIdentifierFilter> interfc = this.getInterface();
                // An empty interface becomes the any-interface filter. Version and address are set
                // only when present, and otherwise keep whatever NetworkFilter.Builder starts
                // with.
                networkFilterBuilder.setInterfaceFilter(interfc.orElse(InInterfaceIdentifierFilter.getAnyInterfaceInstance()));
                final PbOptional<InAddressVersionFilter> ipVersion = this.getIpVersion();
                if (ipVersion.isPresent()) {
                    networkFilterBuilder.setAddressVersion(ipVersion.get());
                }
                final PbOptional<InAddressFilter> ipAddress = this.getIpAddress();
                if (ipAddress.isPresent()) {
                    // Only the address is carried over, wrapped by
                    // IpAddressFilterAndPrefix.newInstance. This matches the preset constructor,
                    // which keeps only the address part of the filter.
                    networkFilterBuilder.setAddressFilterAndPrefix(IpAddressFilterAndPrefix.newInstance(ipAddress.get()));
                }
                // A comment other than the base preset's is the user's choice; the preset's own one
                // keeps the unique comment that adjustPreset proposed.
                if (!this.getNetworkControllerComment().equals(presetNetworkControllerComment)) {
                    // If the template still holds the comment the base preset had before
                    // adjustPreset, the adjusted comment survives. An empty template comment
                    // against a present preset comment counts as different, so the empty value is
                    // written.
                    networkControllerBuilder.setNewInstanceComment(this.getNetworkControllerComment());
                }
                if (!this.getEnableReverseDnsLookup().isDefault()) {
                    // A default reverse-lookup value leaves the preset's query-domain-names
                    // setting as adjustPreset left it.
                    networkControllerBuilder.setNewInstanceQueryDomainNames(this.getEnableReverseDnsLookup());
                }
                // The network filter is attached only in this branch, after the comment and the
                // reverse-lookup setting have been applied to the same builder.
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setNetworkController(networkControllerBuilder.setNewInstanceNetworkFilter(networkFilterBuilder.build()).build())
                                .build())
                        .build();
            }

            // Ports.
            final PortsPageOptions.Builder portsBuilder = preset.getPages().getPorts().newBuilder();

            // The transport port from before the template's value is kept. It is passed to
            // adjustNatTraveralExternalTransportPort at the end as the previous value.
            final PbDefaultable<SipsnPort> oldUdpTcpPort = portsBuilder.getTransportPort();
            final PbDefaultable<SipsnPort> udpTcpPort = this.getUdpTcpPort();
            portsBuilder.setTransportPort(udpTcpPort);
            if (!udpTcpPort.isDefault()) {
                // Only an explicit port seeds the auto-adjustment initialization. With a default
                // port, the initialization value stays as the preset had it.
                portsBuilder.setTransportPortAutoAdjustmentInitialization(udpTcpPort);
            }

            // Same capture as for the transport port, here for TLS.
            // adjustNatTraveralExternalTransportTlsPort consumes it as the previous value.
            final PbDefaultable<SipsnPort> oldTlsPort = portsBuilder.getTransportTlsPort();
            final PbDefaultable<SipsnPort> tlsPort = this.getTlsPort();
            portsBuilder.setTransportTlsPort(tlsPort);
            if (!tlsPort.isDefault()) {
                portsBuilder.setTransportTlsPortAutoAdjustmentInitialization(tlsPort);
            }

            // The preset's UDP range is read before it is overwritten. Its first port is needed
            // for the NAT adjustment at the end.
            final PbOptional<InUdpPortRange> oldUdpPortRange = portsBuilder.getUdpPortRange();
            final PbOptional<InUdpPortRange> udpPortRange = this.getUdpPortRange();
            portsBuilder.setUdpPortRange(udpPortRange);
            // The new-instance range is set only when a controller will be created. With a reused
            // controller, only the plain page range changes.
            if (this.isCreateNewNetworkController()) {
                portsBuilder.setNewInstanceUdpPortRange(udpPortRange);
            }
            // Takes the first port of the template's range. For example, a range starting at 10000
            // gives PbOptional.of(10000), and no range gives empty.
            final PbOptional<UdpPort> firstInternalUdpPort;
            if (udpPortRange.isPresent()) {
                firstInternalUdpPort = PbOptional.of(udpPortRange.get().getFirstPort());
            } else {
                firstInternalUdpPort = PbOptional.empty();
            }
            // The outer optional is always present here. The inner one holds the first port of the
            // preset's previous range, or is empty when it had none. Both the new and the nested
            // old value go to adjustNatTraveralFirstExternalUdpPort.
            final PbOptional<PbOptional<UdpPort>> oldFirstInternalUdpPort;
            if (oldUdpPortRange.isPresent()) {
                oldFirstInternalUdpPort = PbOptional.of(PbOptional.of(oldUdpPortRange.get().getFirstPort()));
            } else {
                oldFirstInternalUdpPort = PbOptional.of(PbOptional.empty());
            }

            // TCP counterpart of the UDP steps, in the same order: the old range is read before
            // the template's range overwrites it.
            final PbOptional<InTcpPortRange> oldTcpPortRange = portsBuilder.getTcpPortRange();
            final PbOptional<InTcpPortRange> tcpPortRange = this.getTcpPortRange();
            portsBuilder.setTcpPortRange(tcpPortRange);
            if (this.isCreateNewNetworkController()) {
                portsBuilder.setNewInstanceTcpPortRange(tcpPortRange);
            }
            final PbOptional<TcpPort> firstInternalTcpPort;
            if (tcpPortRange.isPresent()) {
                firstInternalTcpPort = PbOptional.of(tcpPortRange.get().getFirstPort());
            } else {
                firstInternalTcpPort = PbOptional.empty();
            }

            // Same nested shape as the UDP value. The outer optional is always present and the
            // inner one is empty when the preset had no TCP range.
            final PbOptional<PbOptional<TcpPort>> oldFirstInternalTcpPort;
            if (oldTcpPortRange.isPresent()) {
                oldFirstInternalTcpPort = PbOptional.of(PbOptional.of(oldTcpPortRange.get().getFirstPort()));
            } else {
                oldFirstInternalTcpPort = PbOptional.of(PbOptional.empty());
            }

            // The ports page is committed before the NAT section starts, so the NAT page builder
            // comes from a preset that already carries the new ports.
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setPorts(portsBuilder.build())
                            .build())
                    .build();

            // NAT traversal.
            final NatTraversalPageOptions.Builder natTraversalBuilder = preset.getPages().getNatTraversal().newBuilder();
            final boolean activateNatTraversal = this.isActivateNatTraversal();
            // The flag is written even when false. With false, none of the external host or
            // fixed-port checks below run, and the page keeps its stored values.
            natTraversalBuilder.setActivated(activateNatTraversal);
            if (activateNatTraversal) {
                final PbOptional<InMapStaticOptionsHost> externalHost = this.getExternalHost();
                if (externalHost.isPresent()) {
                    // Each NAT value follows the same rule. The template's value wins, otherwise
                    // the value already on the preset page is kept. If neither exists, the method
                    // throws with that field's Values address.
                    natTraversalBuilder.setExternalHost(externalHost.get());
                } else if (!natTraversalBuilder.getExternalHost().isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance(Values.EXTERNAL_HOST.getAddress());
                }

                final boolean natDeviceHasFixedPortMapping = this.isNatDeviceHasFixedPortMapping();
                // Fixed port mapping is considered only with NAT traversal on. It is written from
                // the template flag without checking the page's earlier value.
                natTraversalBuilder.setPortMappingsActivated(natDeviceHasFixedPortMapping);
                if (natDeviceHasFixedPortMapping) {
                    final PbOptional<SipsnPort> fixedUdpTcpPort = this.getFixedUdpTcpPort();
                    if (fixedUdpTcpPort.isPresent()) {
                        natTraversalBuilder.setExternalTransportPort(fixedUdpTcpPort.get());
                    } else if (!natTraversalBuilder.getExternalTransportPort().isPresent()) {
                        throw PbRestorationException.newMissingAddressInstance(Values.FIXED_UDP_TCP_PORT.getAddress());
                    }

                    final PbOptional<SipsnPort> fixedTlsPort = this.getFixedTlsPort();
                    if (fixedTlsPort.isPresent()) {
                        natTraversalBuilder.setExternalTransportTlsPort(fixedTlsPort.get());
                    } else if (!natTraversalBuilder.getExternalTransportTlsPort().isPresent()) {
                        throw PbRestorationException.newMissingAddressInstance(Values.FIXED_TLS_PORT.getAddress());
                    }

                    // With fixed mapping on, both range starts are required even if the ports page
                    // has no range of that protocol. The template or the page must supply one, or
                    // the method throws.
                    final PbOptional<UdpPort> fixedUdpPortRangeStart = this.getFixedUdpPortRangeStart();
                    if (fixedUdpPortRangeStart.isPresent()) {
                        natTraversalBuilder.setFirstExternalUdpPort(fixedUdpPortRangeStart.get());
                    } else if (!natTraversalBuilder.getFirstExternalUdpPort().isPresent()) {
                        throw PbRestorationException.newMissingAddressInstance(Values.FIXED_UDP_PORT_RANGE_START.getAddress());
                    }

                    final PbOptional<TcpPort> fixedTcpPortRangeStart = this.getFixedTcpPortRangeStart();
                    if (fixedTcpPortRangeStart.isPresent()) {
                        natTraversalBuilder.setFirstExternalTcpPort(fixedTcpPortRangeStart.get());
                    } else if (!natTraversalBuilder.getFirstExternalTcpPort().isPresent()) {
                        throw PbRestorationException.newMissingAddressInstance(Values.FIXED_TCP_PORT_RANGE_START.getAddress());
                    }
                }
            }
            // The NAT page is committed whether or not traversal is active, so the activated flag
            // always reaches the preset.
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setNatTraversal(natTraversalBuilder.build())
                            .build())
                    .build();

            // SIP interconnection.
            final SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = preset.getPages().getSipInterconnection().newBuilder();
            // There are only two outcomes: TRUNK when the template flag is set, REGISTRATION
            // otherwise. This local value also decides whether the registration section runs and
            // which entry the whitelist sets toggle.
            final SipInterconnectionType sipInterconnectionType = this.isNodeViaSipTrunking()
                    ? SipInterconnectionType.TRUNK
                    : SipInterconnectionType.REGISTRATION;
            sipInterconnectionBuilder.setType(sipInterconnectionType);
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setSipInterconnection(sipInterconnectionBuilder.build())
                            .build())
                    .build();

            // Remote SIP domain.
            final RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = preset.getPages().getRemoteSipDomain().newBuilder();

            // The remote domain, registrar IRI and proxy IRI are captured before this section
            // changes anything. The dependent adjustments can then compare against the preset's
            // previous values.
            final PbOptional<SipDomainOptions> oldRemoteSipDomain = PbOptional.of(remoteSipDomainBuilder.getSipDomain());
            // These two are not final. They are recaptured before the registration and proxy
            // sections, so each adjustment gets the value from just before the section that could
            // change it.
            PbOptional<PbOptional<SipsnIri>> oldRegistrarIri = PbOptional.of(preset.getPages().getSipRegistration().getRegistrarIri());
            PbOptional<PbOptional<SipsnIri>> oldProxyIri = PbOptional.of(preset.getPages().getProxy().getIri());

            final SipDomainOptions remoteDomain = this.getRemoteSipDomain();
            // The domain's type decides which part must exist. With IRI type and an IRI present,
            // the template domain replaces the page's. Without an IRI, the page domain is kept if
            // it has one; otherwise the method throws with the remote-domain store address.
            if (remoteDomain.getType() == SipDomainType.IRI) {
                if (remoteDomain.getIri().isPresent()) {
                    remoteSipDomainBuilder.setSipDomain(remoteDomain);
                } else {
                    if (!remoteSipDomainBuilder.getSipDomain().getIri().isPresent()) {
                        throw PbRestorationException.newMissingAddressInstance(Stores.REMOTE_SIP_DOMAIN.getAddress());
                    }
                    // else we are good with the preset value.
                }
            } else {
                // For host type the same rule applies to the host part. The template domain wins
                // when it has a host, the page's stays when only it has one, and neither throws.
                if (remoteDomain.getHost().isPresent()) {
                    remoteSipDomainBuilder.setSipDomain(remoteDomain);
                } else {
                    if (!remoteSipDomainBuilder.getSipDomain().getHost().isPresent()) {
                        throw PbRestorationException.newMissingAddressInstance(Stores.REMOTE_SIP_DOMAIN.getAddress());
                    }
                    // else we are good with the preset value.
                }
            }
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setRemoteSipDomain(remoteSipDomainBuilder.build())
                            .build())
                    .build();

            // RegistrarIri might have been adjusted with remote sip domain.
            preset = TelephonyStackPresetAdjustments.adjustSipRegistrationRegistrarIri(preset, oldRemoteSipDomain);

            // Local SIP domain.
            final LocalSipDomainPageOptions.Builder localSipDomainBuilder = preset.getPages().getLocalSipDomain().newBuilder();
            final PbOptional<SipsnHost> localSipDomain = this.getLocalSipDomain();
            // Written even when empty, so an empty template value clears the page's local host
            // instead of keeping the preset's.
            localSipDomainBuilder.setHost(localSipDomain);
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setLocalSipDomain(localSipDomainBuilder.build())
                            .build())
                    .build();

            // Client authentication.
            final ClientAuthenticationPageOptions.Builder clientAuthenticationBuilder = preset.getPages().getClientAuthentication().newBuilder();
            final boolean activateClientAuthentication = this.isActivateClientAuthentication();
            // The flag is written first. The credential checks and dependent adjustments below run
            // only when authentication is on.
            clientAuthenticationBuilder.setActivated(activateClientAuthentication);
            if (activateClientAuthentication) {
                // The username from before the change, with a missing name turned into "". This
                // way the AOR and asserted-address helpers always receive a present optional.
                final PbOptional<String> oldCredentialsUserName = PbOptional.of(clientAuthenticationBuilder.getCredentials().getUserName().orElse(""));

                // String concatenation of trunk and first extension; for example, 0123 and 456
                // give "0123456". It is read from the node-basis page that was already committed
                // with the template's range at the start of this method.
                final PbOptional<String> oldExtensionRangeFirst = PbOptional.of(preset.getPages().getDeutscheTelekomNodeBasis().getExtensionRange().getTrunk()
                        + preset.getPages().getDeutscheTelekomNodeBasis().getExtensionRange().getFirstExtension());

                final PbOptional<SipauthCredentials> credentials = this.getCredentials();
                if (credentials.isPresent()) {
                    // Present credentials replace the page's credentials as a whole. Absent ones
                    // keep whatever the preset already carried.
                    clientAuthenticationBuilder.setCredentials(credentials.get());
                }
                // After the merge, both username and password must exist. A template with
                // authentication on but no credentials still passes when the preset supplied both.
                if ((!clientAuthenticationBuilder.getCredentials().getUserName().isPresent())
                        || (!clientAuthenticationBuilder.getCredentials().getPassword().isPresent())) {
                    throw PbRestorationException.newMissingAddressInstance(Stores.CREDENTIALS.getAddress());
                }
                // The authentication page must be committed before the two helpers below, because
                // they read the new credentials from the preset.
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setClientAuthentication(clientAuthenticationBuilder.build())
                                .build())
                        .build();

                // Adjust other possibly changed values that depend on the authentication info here.
                preset = TelephonyStackPresetAdjustments.adjustSipRegistrationAorUserInfo(preset, oldCredentialsUserName, oldExtensionRangeFirst);
                // Uses the same pre-change username as the AOR helper. Both helpers therefore
                // compare against the preset's original name, not the template's.
                preset = TelephonyStackPresetAdjustments.adjustAssertedAddressUserInfo(preset, oldCredentialsUserName);
            } else {
                // With authentication off, the page is still committed so the false flag lands on
                // it. The credential helpers are skipped.
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setClientAuthentication(clientAuthenticationBuilder.build())
                                .build())
                        .build();
            }

            // SIP registration.
            if (sipInterconnectionType == SipInterconnectionType.REGISTRATION) {
                // Registration values apply only for REGISTRATION. With trunking, the registration
                // page keeps whatever earlier adjustments left on it.
                final SipRegistrationPageOptions.Builder sipRegistrationBuilder = preset.getPages().getSipRegistration().newBuilder();

                oldRegistrarIri = PbOptional.of(sipRegistrationBuilder.getRegistrarIri()); // Ensure that it is the value BEFORE the manipulations.

                // For that one preset, the old proxy comes from the primary IRI of the
                // CompanyFlexProxy page. Otherwise it comes from the plain proxy page, mirroring
                // the branch in the proxy section below.
                if (preset.getName().equals(SipProviderDeutscheTelekomCompanyFlexSipTrunkPreset.getInstance().getName())) {
                    oldProxyIri = PbOptional.of(preset.getPages().getCompanyFlexProxy().getPrimaryIri());
                } else {
                    oldProxyIri = PbOptional.of(preset.getPages().getProxy().getIri());
                }

                final PbOptional<SipsnIri> registrarUri = this.getRegistrarUri();
                // A template registrar overrides the page's. Without one, the page must already
                // hold a registrar, or the method throws with the registrar address.
                if (registrarUri.isPresent()) {
                    sipRegistrationBuilder.setRegistrarIri(registrarUri.get());
                } else if (!sipRegistrationBuilder.getRegistrarIri().isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance(Values.REGISTRAR_URI.getAddress());
                }

                final PbOptional<String> addressOfRecord = this.getAddressOfRecord();
                // An empty string counts as missing, so an empty AOR in the template falls back to
                // the page's value. The method throws only when the page's value is empty too.
                if (addressOfRecord.isPresent() && !addressOfRecord.get().isEmpty()) {
                    sipRegistrationBuilder.setAorUserInfo(addressOfRecord.get());
                } else if (sipRegistrationBuilder.getAorUserInfo().isEmpty()) {
                    throw PbRestorationException.newMissingAddressInstance(Values.ADDRESS_OF_RECORD.getAddress());
                }
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setSipRegistration(sipRegistrationBuilder.build())
                                .build())
                        .build();

                // Adjust depending values.
                preset = TelephonyStackPresetAdjustments.adjustProxyIri(preset, PbOptional.empty(), oldRegistrarIri);

                // These registration-dependent helpers run right after the page is committed, with
                // the registrar captured before this section. The same helpers run again at the
                // end with newer captures.
                preset = TelephonyStackPresetAdjustments.adjustSipRegistrationAorHost(preset, PbOptional.empty());

                preset = TelephonyStackPresetAdjustments.adjustAssertedAddressHost(preset, oldRegistrarIri, oldProxyIri);
            }

            // Proxy.
            oldRegistrarIri = PbOptional.of(preset.getPages().getSipRegistration().getRegistrarIri()); // Ensure that it is the value BEFORE the manipulations.

            // One preset keeps its proxies on the CompanyFlexProxy page, which has a primary and a
            // secondary IRI. All other presets use the single proxy IRI.
            if (preset.getName().equals(SipProviderDeutscheTelekomCompanyFlexSipTrunkPreset.getInstance().getName())) {
                final CompanyFlexProxyPageOptions.Builder proxyBuilder = preset.getPages().getCompanyFlexProxy().newBuilder();

                oldProxyIri = PbOptional.of(proxyBuilder.getPrimaryIri()); // Ensure that it is the value BEFORE the manipulations.

                final PbOptional<SipsnIri> primaryProxyUri = this.getPrimaryProxyUri();
                // The primary IRI must come from the template itself. Unlike most fields, a value
                // already on the preset page does not satisfy this check.
                if (!primaryProxyUri.isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance(Values.PRIMARY_PROXY_URI.getAddress());
                }
                proxyBuilder.setPrimaryIri(primaryProxyUri);

                final PbOptional<SipsnIri> secondaryProxyUri = this.getSecondaryProxyUri();
                // An empty secondary IRI is written as it is and clears the page's secondary IRI.
                proxyBuilder.setSecondaryIri(secondaryProxyUri);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setCompanyFlexProxy(proxyBuilder.build())
                                .build())
                        .build();
            } else {
                final ProxyPageOptions.Builder proxyBuilder = preset.getPages().getProxy().newBuilder();

                oldProxyIri = PbOptional.of(proxyBuilder.getIri()); // Ensure that it is the value BEFORE the manipulations.

                final PbOptional<SipsnIri> proxyUri = this.getProxyUri();
                // Written even when empty, which clears the preset's proxy. There is no fallback
                // to the page value and no missing-value check here.
                proxyBuilder.setIri(proxyUri);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setProxy(proxyBuilder.build())
                                .build())
                        .build();
            }

            // Asserted address.
            final AssertedAddressPageOptions.Builder assertedAddressBuilder = preset.getPages().getAssertedAddress().newBuilder();
            final boolean defineAssertedUri = this.isDefineAssertedUri();
            // The activated flag is written first. The user info and host rules below run only
            // when an asserted identity is requested.
            assertedAddressBuilder.setActivated(defineAssertedUri);
            if (defineAssertedUri) {
                final PbOptional<String> assertedUri = this.getAssertedUri();
                // Same empty-string rule as for the AOR. A non-empty template user info wins, else
                // the page's is kept, and if that is empty as well the method throws with the
                // asserted-IRI address.
                if (assertedUri.isPresent() && !assertedUri.get().isEmpty()) {
                    assertedAddressBuilder.setUserInfo(assertedUri.get());
                } else if (assertedAddressBuilder.getUserInfo().isEmpty()) {
                    throw PbRestorationException.newMissingAddressInstance(Values.ASSERTED_URI.getAddress());
                }

                // The host is overwritten only when the page allows editing it. An empty template
                // host never clears it here.
                if (assertedUriHost.isPresent() && assertedAddressBuilder.isHostEditable()) {
                    assertedAddressBuilder.setHost(assertedUriHost);
                }

                // One preset also has a fallback asserted address. It receives the template host
                // even when that is empty, and the user info only when present. This page is
                // committed before the main asserted page below.
                if (preset.getName().equals(SipProviderBandwidthGlobalSipTrunkVoxbonePreset.getInstance().getName())) {
                    final AssertedFallbackAddressPageOptions.Builder assertedFallbackAddressPageOptionsBuilder = preset.getPages().getAssertedFallbackAddress().newBuilder();
                    assertedFallbackAddressPageOptionsBuilder.setHost(assertedUriHost);
                    if (assertedUri.isPresent()) {
                        assertedFallbackAddressPageOptionsBuilder.setUserInfo(assertedUri.get());
                    }
                    preset = preset.newBuilder()
                            .setPages(preset.getPages().newBuilder()
                                    .setAssertedFallbackAddress(assertedFallbackAddressPageOptionsBuilder.build())
                                    .build())
                            .build();
                }
            }
            // The asserted page is committed whether or not activation is on, so the flag always
            // reaches the preset.
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setAssertedAddress(assertedAddressBuilder.build())
                            .build())
                    .build();

            // Whitelist.
            final WhitelistPageOptions.Builder whitelistBuilder = preset.getPages().getWhitelist().newBuilder();
            // When the template disables the whitelist, every include flag on the page is forced
            // off in the else branch, whatever the template's other whitelist fields hold.
            if (this.isUseNetworkPeerWhitelist()) {
                final boolean includeRemoteSipDomain = this.isIncludeRemoteSipDomainInWhitelist();
                whitelistBuilder.setRemoteSipDomainEnabled(includeRemoteSipDomain);

                // Works on the EnumSet returned by PbEnumSets.copyOf and adds or removes only the
                // current interconnection type. For example, {TRUNK, REGISTRATION} with type
                // REGISTRATION and include false becomes {TRUNK}.
                final EnumSet<SipInterconnectionType> newRemoteSipDomainActivated = PbEnumSets.copyOf(
                        preset.getPages().getWhitelist().getRemoteSipDomainActivatedForSipInterconnections(), SipInterconnectionType.class);
                if (includeRemoteSipDomain) {
                    newRemoteSipDomainActivated.add(sipInterconnectionType);
                } else {
                    newRemoteSipDomainActivated.remove(sipInterconnectionType);
                }
                whitelistBuilder.setRemoteSipDomainActivatedForSipInterconnections(newRemoteSipDomainActivated);

                final boolean includeSipRegistrar = this.isIncludeSipRegistrarInWhitelist();
                // Same enable-and-toggle rule for the registrar, again touching only the entry for
                // the current interconnection type.
                whitelistBuilder.setSipRegistrarEnabled(includeSipRegistrar);

                final EnumSet<SipInterconnectionType> newSipRegistrarActivated = PbEnumSets.copyOf(
                        preset.getPages().getWhitelist().getSipRegistrarActivatedForSipInterconnections(), SipInterconnectionType.class);
                if (includeSipRegistrar) {
                    newSipRegistrarActivated.add(sipInterconnectionType);
                } else {
                    newSipRegistrarActivated.remove(sipInterconnectionType);
                }
                whitelistBuilder.setSipRegistrarActivatedForSipInterconnections(newSipRegistrarActivated);

                final boolean includeProxy = this.isIncludeProxyInWhitelist();
                // Same rule for the proxy. The proxy's set is read from the preset page before any
                // of these whitelist changes are committed.
                whitelistBuilder.setProxyEnabled(includeProxy);

                final EnumSet<SipInterconnectionType> newProxyActivated = PbEnumSets.copyOf(
                        preset.getPages().getWhitelist().getProxyActivatedForSipInterconnections(), SipInterconnectionType.class);
                if (includeProxy) {
                    newProxyActivated.add(sipInterconnectionType);
                } else {
                    newProxyActivated.remove(sipInterconnectionType);
                }
                whitelistBuilder.setProxyActivatedForSipInterconnections(newProxyActivated);

                // Entries replace the page's only when present. An empty template optional keeps
                // the preset's entries as they are.
                final PbOptional<InFilterEntryList> networkPeerWhitelist = this.getNetworkPeerWhitelist();
                if (networkPeerWhitelist.isPresent()) {
                    whitelistBuilder.setEntries(networkPeerWhitelist.get());
                }

                final boolean allowOnlyNegotiatedPeersForRtpRtcp = this.isAllowOnlyNegotiatedPeersForRtpRtcp();
                whitelistBuilder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtpRtcp);
            } else {
                // Disabling turns off all three include flags, clears the entries and the RTP
                // restriction, and empties the activated set for every interconnection type.
                whitelistBuilder.setRemoteSipDomainEnabled(false);
                whitelistBuilder.setSipRegistrarEnabled(false);
                whitelistBuilder.setProxyEnabled(false);
                whitelistBuilder.setEntries(InFilterEntryList.getEmptyInstance());
                whitelistBuilder.setAllowOnlyNegotiatedPeersForRtp(false);
                // Deactivate the whitelist for all SIP interconnection types.
                whitelistBuilder.setActivatedForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
            }
            // The whitelist page is committed before the manipulation pages, which read their own
            // builders from this updated preset.
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setWhitelist(whitelistBuilder.build())
                            .build())
                    .build();

            // Rewrite rules, region, routing domains and comment.
            final IncomingManipulationsPageOptions.Builder incomingRewriteRulesBuilder = preset.getPages().getIncomingManipulations().newBuilder();
            final PbOptional<TelRewriteTable> incomingRewriteRules = this.getIncomingRewriteRules();
            // A rewrite table replaces the page's only when present. An absent table keeps the
            // preset's incoming rules.
            if (incomingRewriteRules.isPresent()) {
                incomingRewriteRulesBuilder.setRewriteTable(incomingRewriteRules.get());
            }
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setIncomingManipulations(incomingRewriteRulesBuilder.build())
                            .build())
                    .build();

            final OutgoingManipulationsPageOptions.Builder outgoingRewriteRulesBuilder = preset.getPages().getOutgoingManipulations().newBuilder();
            final PbOptional<TelRewriteTable> outgoingRewriteRules = this.getOutgoingRewriteRules();
            if (outgoingRewriteRules.isPresent()) {
                // Same rule for outgoing rules. The preset's table stays when the template holds
                // none.
                outgoingRewriteRulesBuilder.setRewriteTable(outgoingRewriteRules.get());
            }
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setOutgoingManipulations(outgoingRewriteRulesBuilder.build())
                            .build())
                    .build();

            // The region page is touched only when a region is present, and setRegionSelected
            // receives the optional itself rather than its content.
            if (this.region.isPresent()) {
                final RegionPageOptions.Builder regionPageOptionsBuilder = preset.getPages().getRegionPageOptions().newBuilder();
                regionPageOptionsBuilder.setRegionSelected(region);

                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setRegionPageOptions(regionPageOptionsBuilder.build())
                                .build())
                        .build();
            }

            final RoutingDomainsPageOptions.Builder routingDomainsBuilder = preset.getPages().getRoutingDomains().newBuilder();
            final PbOptional<CsObjectRecordNameSet> routingDomains = this.getRoutingDomains();
            // Routing domains replace the page's stack names only when present. An absent set
            // keeps the preset's bindings.
            if (routingDomains.isPresent()) {
                routingDomainsBuilder.setStackNames(routingDomains.get());
            }
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setRoutingDomains(routingDomainsBuilder.build())
                            .build())
                    .build();

            final NamePageOptions.Builder nameBuilder = preset.getPages().getName().newBuilder();
            // Trimmed once here, so "  Node A " becomes "Node A". The trimmed text goes to both
            // the name page and the returned preset's own comment.
            final String comment = this.getComment().trim();
            nameBuilder.setComment(comment);
            preset = preset.newBuilder()
                    .setPages(preset.getPages().newBuilder()
                            .setName(nameBuilder.build())
                            .build())
                    .build();

            // Adjust auto ports and the dependent NAT traversal ports.
            preset = TelephonyStackPresetAdjustments.adjustPortsTransportPorts(preset, objectTable, interfaces);
            // These port helpers run only after every page is committed. They see the final ports
            // and NAT pages together with the ports captured before the ports section.
            preset = TelephonyStackPresetAdjustments.adjustNatTraveralExternalTransportPort(preset, PbOptional.of(oldUdpTcpPort));
            preset = TelephonyStackPresetAdjustments.adjustNatTraveralExternalTransportTlsPort(preset, PbOptional.of(oldTlsPort));
            // The new first ports come from the template's ranges and the nested old ones from the
            // preset's. UDP and TCP are adjusted separately.
            preset = TelephonyStackPresetAdjustments.adjustNatTraveralFirstExternalUdpPort(preset, firstInternalUdpPort, oldFirstInternalUdpPort);
            preset = TelephonyStackPresetAdjustments.adjustNatTraveralFirstExternalTcpPort(preset, firstInternalTcpPort, oldFirstInternalTcpPort);

            // Adjust depending values.
            preset = TelephonyStackPresetAdjustments.adjustSipRegistrationRegistrarIri(preset, oldRemoteSipDomain);

            // Final pass over dependent values. It uses the remote domain captured at the start,
            // and the registrar and proxy IRIs as recaptured before the proxy section.
            preset = TelephonyStackPresetAdjustments.adjustProxyIri(preset, oldRemoteSipDomain, oldRegistrarIri);

            preset = TelephonyStackPresetAdjustments.adjustSipRegistrationAorHost(preset, oldRegistrarIri);

            preset = TelephonyStackPresetAdjustments.adjustAssertedAddressHost(preset, oldRegistrarIri, oldProxyIri);

            preset = TelephonyStackPresetAdjustments.adjustAssertedAddressHost(preset, oldRegistrarIri, oldProxyIri);

            // The trimmed comment is also set on the preset itself, not only on its name page.
            return preset.newBuilder()
                    .setComment(comment)
                    .build();
        }
    }

    // ---------------- Object -------------------

    @Override
    public int hashCode() {
        // The cache is read once into a local. A value of 0 means not yet computed, so a template
        // whose hash really is 0 recomputes on every call. Concurrent callers compute from the
        // same final fields.
        int h = this.hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            // Each field is mixed in with factor 31, in declaration order. A new field must be
            // added here and in equals to keep the two consistent.
            h = prime * h + this.providerName.hashCode();
            h = prime * h + this.deutscheTelekomNumberExtensionRange.hashCode();
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
            h = prime * h + (this.createNewDeutscheTelekomSipTrunk ? 1231 : 1237);
            h = prime * h + this.deutscheTelekomSipTrunkId.hashCode();
            h = prime * h + (this.createNewNetworkController ? 1231 : 1237);
            h = prime * h + this.networkControllerComment.hashCode();
            h = prime * h + this.interfc.hashCode();
            h = prime * h + this.ipVersion.hashCode();
            h = prime * h + this.ipAddress.hashCode();
            h = prime * h + this.enableReverseDnsLookup.hashCode();
            h = prime * h + this.networkControllerName.hashCode();
            h = prime * h + this.udpTcpPort.hashCode();
            h = prime * h + this.tlsPort.hashCode();
            h = prime * h + this.udpPortRange.hashCode();
            h = prime * h + this.tcpPortRange.hashCode();
            h = prime * h + (this.activateNatTraversal ? 1231 : 1237);
            h = prime * h + this.externalHost.hashCode();
            h = prime * h + (this.natDeviceHasFixedPortMapping ? 1231 : 1237);
            h = prime * h + this.fixedUdpTcpPort.hashCode();
            h = prime * h + this.fixedTlsPort.hashCode();
            h = prime * h + this.fixedUdpPortRangeStart.hashCode();
            h = prime * h + this.fixedTcpPortRangeStart.hashCode();
            h = prime * h + (this.nodeViaSipTrunking ? 1231 : 1237);
            h = prime * h + this.remoteSipDomain.hashCode();
            h = prime * h + this.localSipDomain.hashCode();
            h = prime * h + (this.activateClientAuthentication ? 1231 : 1237);
            h = prime * h + this.credentials.hashCode();
            h = prime * h + this.registrarUri.hashCode();
            h = prime * h + this.addressOfRecord.hashCode();
            h = prime * h + this.proxyUri.hashCode();
            h = prime * h + this.primaryProxyUri.hashCode();
            h = prime * h + this.secondaryProxyUri.hashCode();
            h = prime * h + (this.defineAssertedUri ? 1231 : 1237);
            h = prime * h + this.assertedUri.hashCode();
            h = prime * h + this.assertedUriHost.hashCode();
            h = prime * h + (this.useNetworkPeerWhitelist ? 1231 : 1237);
            h = prime * h + (this.includeRemoteSipDomainInWhitelist ? 1231 : 1237);
            h = prime * h + (this.includeSipRegistrarInWhitelist ? 1231 : 1237);
            h = prime * h + (this.includeProxyInWhitelist ? 1231 : 1237);
            h = prime * h + this.networkPeerWhitelist.hashCode();
            h = prime * h + (this.allowOnlyNegotiatedPeersForRtpRtcp ? 1231 : 1237);
            h = prime * h + this.incomingRewriteRules.hashCode();
            h = prime * h + this.outgoingRewriteRules.hashCode();
            h = prime * h + this.region.hashCode();
            h = prime * h + this.routingDomains.hashCode();
            h = prime * h + this.comment.hashCode();
            // Only the first computation stores the value. Later calls return the local copy
            // without touching any field.
            this.hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rejects both null and other types, so the cast below cannot fail.
        if (!(obj instanceof ProviderTemplate)) {
            return false;
        }
        final ProviderTemplate other = (ProviderTemplate) obj;

        // This shortcut applies only when both hashes are already cached. It never triggers a hash
        // computation, and equal hashes still go through the field comparisons.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // Field comparisons follow the same order as hashCode. Every field takes part, including
        // providerName and comment.
        if (!this.providerName.equals(other.providerName)) {
            return false;
        }
        if (!this.deutscheTelekomNumberExtensionRange.equals(other.deutscheTelekomNumberExtensionRange)) {
            return false;
        }
        if (this.createNewDeutscheTelekomSipTrunk != other.createNewDeutscheTelekomSipTrunk) {
            return false;
        }
        if (!this.deutscheTelekomSipTrunkId.equals(other.deutscheTelekomSipTrunkId)) {
            return false;
        }
        if (this.createNewNetworkController != other.createNewNetworkController) {
            return false;
        }
        if (!this.networkControllerComment.equals(other.networkControllerComment)) {
            return false;
        }
        if (!this.interfc.equals(other.interfc)) {
            return false;
        }
        if (!this.ipVersion.equals(other.ipVersion)) {
            return false;
        }
        if (!this.ipAddress.equals(other.ipAddress)) {
            return false;
        }
        if (!this.enableReverseDnsLookup.equals(other.enableReverseDnsLookup)) {
            return false;
        }
        if (!this.networkControllerName.equals(other.networkControllerName)) {
            return false;
        }
        if (!this.udpTcpPort.equals(other.udpTcpPort)) {
            return false;
        }
        if (!this.tlsPort.equals(other.tlsPort)) {
            return false;
        }
        if (!this.udpPortRange.equals(other.udpPortRange)) {
            return false;
        }
        if (!this.tcpPortRange.equals(other.tcpPortRange)) {
            return false;
        }
        if (this.activateNatTraversal != other.activateNatTraversal) {
            return false;
        }
        if (!this.externalHost.equals(other.externalHost)) {
            return false;
        }
        if (this.natDeviceHasFixedPortMapping != other.natDeviceHasFixedPortMapping) {
            return false;
        }
        if (!this.fixedUdpTcpPort.equals(other.fixedUdpTcpPort)) {
            return false;
        }
        if (!this.fixedTlsPort.equals(other.fixedTlsPort)) {
            return false;
        }
        if (!this.fixedUdpPortRangeStart.equals(other.fixedUdpPortRangeStart)) {
            return false;
        }
        if (!this.fixedTcpPortRangeStart.equals(other.fixedTcpPortRangeStart)) {
            return false;
        }
        if (this.nodeViaSipTrunking != other.nodeViaSipTrunking) {
            return false;
        }
        if (!this.remoteSipDomain.equals(other.remoteSipDomain)) {
            return false;
        }
        if (!this.localSipDomain.equals(other.localSipDomain)) {
            return false;
        }
        if (this.activateClientAuthentication != other.activateClientAuthentication) {
            return false;
        }
        if (!this.credentials.equals(other.credentials)) {
            return false;
        }
        if (!this.registrarUri.equals(other.registrarUri)) {
            return false;
        }
        if (!this.addressOfRecord.equals(other.addressOfRecord)) {
            return false;
        }
        if (!this.proxyUri.equals(other.proxyUri)) {
            return false;
        }
        if (!this.primaryProxyUri.equals(other.primaryProxyUri)) {
            return false;
        }
        if (!this.secondaryProxyUri.equals(other.secondaryProxyUri)) {
            return false;
        }
        if (this.defineAssertedUri != other.defineAssertedUri) {
            return false;
        }
        if (!this.assertedUri.equals(other.assertedUri)) {
            return false;
        }
        if (!this.assertedUriHost.equals(other.assertedUriHost)) {
            return false;
        }
        if (this.useNetworkPeerWhitelist != other.useNetworkPeerWhitelist) {
            return false;
        }
        if (this.includeRemoteSipDomainInWhitelist != other.includeRemoteSipDomainInWhitelist) {
            return false;
        }
        if (this.includeSipRegistrarInWhitelist != other.includeSipRegistrarInWhitelist) {
            return false;
        }
        if (this.includeProxyInWhitelist != other.includeProxyInWhitelist) {
            return false;
        }
        if (!this.networkPeerWhitelist.equals(other.networkPeerWhitelist)) {
            return false;
        }
        if (this.allowOnlyNegotiatedPeersForRtpRtcp != other.allowOnlyNegotiatedPeersForRtpRtcp) {
            return false;
        }
        if (!this.incomingRewriteRules.equals(other.incomingRewriteRules)) {
            return false;
        }
        if (!this.outgoingRewriteRules.equals(other.outgoingRewriteRules)) {
            return false;
        }
        if (!this.region.equals(other.region)) {
            return false;
        }
        if (!this.routingDomains.equals(other.routingDomains)) {
            return false;
        }
        if (!this.comment.equals(other.comment)) {
            return false;
        }
        return true;
    }

    /** Dumps the Parabox representation as string. */
    @Override
    public String toString() {
        // Builds a full PbStore on every call, so the text lists only the keys store() writes.
        return this.store().toString();
    }

    // ----------------- Builder -------------------

    /** A value builder for the values of a ProviderTemplate. */
    public static final class Builder {

        /**
         * Has no default. Every constructor assigns it, and the name constructor and setter reject
         * null.
         */
        private TelephonyStackPresetName providerName;
        /**
         * Starts as default. Left that way, it makes toTelephonyStackPreset throw for the four
         * presets named there, and store() omits it.
         */
        private PbDefaultable<TelMatchExtensionRange> deutscheTelekomNumberExtensionRange = PbDefaultable.getDefault();
        /**
         * The defaults describe a fresh setup: new trunk and new controller, NAT traversal off,
         * registration instead of trunking, and authentication, asserted identity and the full
         * whitelist switched on.
         */
        private boolean createNewDeutscheTelekomSipTrunk = true;
        private PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkId = PbOptional.empty();
        private boolean createNewNetworkController = true;
        private PbOptional<String> networkControllerComment = PbOptional.empty();
        private PbOptional<InInterfaceIdentifierFilter> interfc = PbOptional.empty();
        private PbOptional<InAddressVersionFilter> ipVersion = PbOptional.empty();
        private PbOptional<InAddressFilter> ipAddress = PbOptional.empty();
        private PbDefaultable<Boolean> enableReverseDnsLookup = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();
        private PbDefaultable<SipsnPort> udpTcpPort = PbDefaultable.getDefault();
        private PbDefaultable<SipsnPort> tlsPort = PbDefaultable.getDefault();
        private PbOptional<InUdpPortRange> udpPortRange = PbOptional.empty();
        private PbOptional<InTcpPortRange> tcpPortRange = PbOptional.empty();
        private boolean activateNatTraversal = false;
        private PbOptional<InMapStaticOptionsHost> externalHost = PbOptional.empty();
        private boolean natDeviceHasFixedPortMapping = false;
        private PbOptional<SipsnPort> fixedUdpTcpPort = PbOptional.empty();
        private PbOptional<SipsnPort> fixedTlsPort = PbOptional.empty();
        private PbOptional<UdpPort> fixedUdpPortRangeStart = PbOptional.empty();
        private PbOptional<TcpPort> fixedTcpPortRangeStart = PbOptional.empty();
        private boolean nodeViaSipTrunking = false;
        private SipDomainOptions remoteSipDomain = SipDomainOptions.getDefaultInstance();
        private PbOptional<SipsnHost> localSipDomain = PbOptional.empty();
        private boolean activateClientAuthentication = true;
        private PbOptional<SipauthCredentials> credentials = PbOptional.empty();
        private PbOptional<SipsnIri> registrarUri = PbOptional.empty();
        private PbOptional<String> addressOfRecord = PbOptional.empty();
        private PbOptional<SipsnIri> proxyUri = PbOptional.empty();
        private PbOptional<SipsnIri> primaryProxyUri = PbOptional.empty();
        private PbOptional<SipsnIri> secondaryProxyUri = PbOptional.empty();
        private boolean defineAssertedUri = true;
        private PbOptional<String> assertedUri = PbOptional.empty();
        private PbOptional<SipsnHost> assertedUriHost = PbOptional.empty();
        private boolean useNetworkPeerWhitelist = true;
        private boolean includeRemoteSipDomainInWhitelist = true;
        private boolean includeSipRegistrarInWhitelist = true;
        private boolean includeProxyInWhitelist = true;
        private PbOptional<InFilterEntryList> networkPeerWhitelist = PbOptional.empty();
        private boolean allowOnlyNegotiatedPeersForRtpRtcp = true;
        private PbOptional<TelRewriteTable> incomingRewriteRules = PbOptional.empty();
        private PbOptional<TelRewriteTable> outgoingRewriteRules = PbOptional.empty();
        private PbOptional<Region> region = PbOptional.empty();
        private PbOptional<CsObjectRecordNameSet> routingDomains = PbOptional.empty();
        /**
         * Fallback comment. Builder.restore keeps it when the store has no comment key.
         */
        private String comment = "Provider Node";

        //  -------------- Factories ----------------

        /**
         * Creates a builder with the given preset name and default values.
         *
         * @param providerName The name of the base telephony stack preset that the builder results in.
         *
         * @throws NullPointerException Raised if {@code providerName} is null.
         *
         * @return A builder with the given preset name and default values.
         */
        public static Builder newInstance(final TelephonyStackPresetName providerName) {
            // Only the provider name is required. Every other field keeps the default set at its
            // declaration.
            return new Builder(providerName);
        }

        /**
         * Creates a builder with the values defined by a given telephony stack preset.
         *
         * @param telephonyStackPreset The telephony stack preset to extract the values from.
         *
         * @throws NullPointerException Raised if {@code telephonyStackPreset} is null.
         *
         * @return A builder with the values defined by {@code telephonyStackPreset}.
         */
        public static Builder fromTelephonyStackPreset(final TelephonyStackPreset telephonyStackPreset) {
            // Delegates to the preset constructor, which reads each page through the setters.
            return new Builder(telephonyStackPreset);
        }

        /**
         * Create a new instance with the values of a given provider template.
         *
         * @param source The provider template to extract the values from.
         *
         * @throws NullPointerException Raised if {@code source} is null.
         *
         * @return A builder with the values of {@code source}
         */
        public static Builder copyOf(final ProviderTemplate source) {
            // Delegates to the copy constructor. The source template is left as it was.
            return new Builder(source);
        }

        /**
         * Create a provider template builder with the values given for the parameters of {@code store}.
         *
         * @param store The parabox representation to extract the values from.
         *
         * @throws NullPointerException Raised if {@code store} is null.
         * @throws PbRestorationException Raised if {@code store} does not contain a valid representation of a
         * provider template.
         *
         * @return A builder with the values given for the parameters of {@code store}.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            // Reads every key through its Values or Stores address. A missing optional key keeps
            // the builder default set at field declaration.
            PbArguments.checkNotNull(store, "store");

            // fromString receives the optional from getValue. An empty result, whatever its cause,
            // throws with the provider-name address.
            final PbOptional<TelephonyStackPresetName> providerName = TelephonyStackPresetName.fromString(store.getValue(Values.PROVIDER_NAME.getAddress()));
            if (!providerName.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.PROVIDER_NAME.getAddress());
            }
            final Builder builder = Builder.newInstance(providerName.get());

            final PbOptional<PbStore> deutscheTelekomNumberExtensionRangeStore
                    = store.getStore(Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.getAddress());
            // Unlike in toTelephonyStackPreset, this range is required here for every provider,
            // not just the four named presets.
            if (!deutscheTelekomNumberExtensionRangeStore.isPresent()) { // Required
                throw PbRestorationException.newMissingAddressInstance(Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.getAddress());
            }
            builder.setDeutscheTelekomNumberExtensionRange(TelMatchExtensionRange.restore(deutscheTelekomNumberExtensionRangeStore.get()));

            // For every optional key below, the pattern is the same. A present value goes through
            // the matching setter, and an absent one keeps the builder default.
            final PbOptional<Boolean> createNewDeutscheTelekomSipTrunk = store.getValueBool(Values.CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK.getAddress());
            if (createNewDeutscheTelekomSipTrunk.isPresent()) {
                builder.setCreateNewDeutscheTelekomSipTrunk(createNewDeutscheTelekomSipTrunk.get());
            }
            final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkName = CsObjectRecordName.fromString(store.getValue(Values.DEUTSCHE_TELEKOM_SIP_TRUNK_NAME.getAddress()));
            if (deutscheTelekomSipTrunkName.isPresent()) {
                builder.setDeutscheTelekomSipTrunkId(deutscheTelekomSipTrunkName);
            }

            final PbOptional<Boolean> createNewNetworkController = store.getValueBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress());
            if (createNewNetworkController.isPresent()) {
                builder.setCreateNewNetworkController(createNewNetworkController.get());
            }
            final PbOptional<String> networkControllerComment = store.getValue(Values.NETWORK_CONTROLLER_COMMENT.getAddress());
            if (networkControllerComment.isPresent()) {
                builder.setNetworkControllerComment(networkControllerComment.get());
            }
            // These three values are set as present whatever the key held. Their own fromString
            // decides what a missing key turns into.
            final InInterfaceIdentifierFilter interfc = InInterfaceIdentifierFilter.fromString(
                    store.getValue(Values.NETWORK_CONTROLLER_INTERFC.getAddress()));
            builder.setInterface(interfc);

            final InAddressVersionFilter ipVersion = InAddressVersionFilter.fromString(
                    store.getValue(Values.NETWORK_CONTROLLER_IP_VERSION.getAddress()));
            builder.setIpVersion(ipVersion);

            final InAddressFilter ipAddress = InAddressFilter.fromString(
                    store.getValue(Values.NETWORK_CONTROLLER_IP_ADDRESS.getAddress()));
            builder.setIpAddress(ipAddress);

            final PbOptional<Boolean> enableReverseDnsLookup = store.getValueBool(Values.ENABLE_REVERSE_DNS_LOOKUP.getAddress());
            if (enableReverseDnsLookup.isPresent()) {
                builder.setEnableReverseDnsLookup(enableReverseDnsLookup.get());
            }
            final PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName.fromString(
                    store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
            if (networkControllerName.isPresent()) {
                builder.setNetworkControllerName(networkControllerName.get());
            }
            // fromInt receives the optional int. Only a present SipsnPort is applied; otherwise
            // the port stays default.
            final PbOptional<SipsnPort> udpTcpPort = SipsnPort.fromInt(store.getValueInt(Values.UDP_TCP_PORT.getAddress()));
            if (udpTcpPort.isPresent()) {
                builder.setUdpTcpPort(udpTcpPort.get());
            }
            final PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
            if (tlsPort.isPresent()) {
                builder.setTlsPort(tlsPort.get());
            }
            final PbOptional<PbStore> udpPortRangeStore = store.getStore(Stores.UDP_PORT_RANGE.getAddress());
            if (udpPortRangeStore.isPresent()) {
                builder.setUdpPortRange(InUdpPortRange.restore(udpPortRangeStore.get()));
            }
            final PbOptional<PbStore> tcpPortRangeStore = store.getStore(Stores.TCP_PORT_RANGE.getAddress());
            if (tcpPortRangeStore.isPresent()) {
                builder.setTcpPortRange(InTcpPortRange.restore(tcpPortRangeStore.get()));
            }
            final PbOptional<Boolean> activateNatTraversal = store.getValueBool(Values.ACTIVATE_NAT_TRAVERSAL.getAddress());
            if (activateNatTraversal.isPresent()) {
                builder.setActivateNatTraversal(activateNatTraversal.get());
            }
            final PbOptional<InMapStaticOptionsHost> externalHost = InMapStaticOptionsHost.fromString(store.getValue(Values.EXTERNAL_HOST.getAddress()));
            if (externalHost.isPresent()) {
                builder.setExternalHost(externalHost.get());
            }
            final PbOptional<Boolean> natDeviceHasFixedPortMapping = store.getValueBool(Values.NAT_DEVICE_HAS_FIXED_PORT_MAPPING.getAddress());
            if (natDeviceHasFixedPortMapping.isPresent()) {
                builder.setNatDeviceHasFixedPortMapping(natDeviceHasFixedPortMapping.get());
            }
            final PbOptional<SipsnPort> fixedUdpTcpPort = SipsnPort.fromInt(store.getValueInt(Values.FIXED_UDP_TCP_PORT.getAddress()));
            if (fixedUdpTcpPort.isPresent()) {
                builder.setFixedUdpTcpPort(fixedUdpTcpPort.get());
            }
            final PbOptional<SipsnPort> fixedTlsPort = SipsnPort.fromInt(store.getValueInt(Values.FIXED_TLS_PORT.getAddress()));
            if (fixedTlsPort.isPresent()) {
                builder.setFixedTlsPort(fixedTlsPort.get());
            }
            final PbOptional<UdpPort> fixedUdpPortRangeStart = UdpPort.fromInt(store.getValueInt(Values.FIXED_UDP_PORT_RANGE_START.getAddress()));
            if (fixedUdpPortRangeStart.isPresent()) {
                builder.setFixedUdpPortRangeStart(fixedUdpPortRangeStart.get());
            }
            final PbOptional<TcpPort> fixedTcpPortRangeStart = TcpPort.fromInt(store.getValueInt(Values.FIXED_TCP_PORT_RANGE_START.getAddress()));
            if (fixedTcpPortRangeStart.isPresent()) {
                builder.setFixedTcpPortRangeStart(fixedTcpPortRangeStart.get());
            }

            final PbOptional<Boolean> nodeViaSipTrunking = store.getValueBool(Values.NODE_VIA_SIP_TRUNKING.getAddress());
            if (nodeViaSipTrunking.isPresent()) {
                builder.setNodeViaSipTrunking(nodeViaSipTrunking.get());
            }
            // A missing remote-domain sub-store keeps SipDomainOptions.getDefaultInstance() from
            // the field declaration.
            final PbOptional<PbStore> remoteSipDomain = store.getStore(Stores.REMOTE_SIP_DOMAIN.getAddress());
            if (remoteSipDomain.isPresent()) {
                builder.setRemoteSipDomain(SipDomainOptions.restore(remoteSipDomain.get()));
            }
            final PbOptional<SipsnHost> localSipDomain = SipsnHost.fromString(store.getValue(Values.LOCAL_SIP_DOMAIN.getAddress()));
            if (localSipDomain.isPresent()) {
                builder.setLocalSipDomain(localSipDomain.get());
            }

            final PbOptional<Boolean> activateClientAuthentication = store.getValueBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.getAddress());
            if (activateClientAuthentication.isPresent()) {
                builder.setActivateClientAuthentication(activateClientAuthentication.get());
            }
            // Credentials are restored from their nested store with SipauthCredentials.restore
            // before being set as present.
            final PbOptional<PbStore> credentials = store.getStore(Stores.CREDENTIALS.getAddress());
            if (credentials.isPresent()) {
                builder.setCredentials(SipauthCredentials.restore(credentials.get()));
            }
            final PbOptional<SipsnIri> registrarUri = SipsnIri.fromString(store.getValue(Values.REGISTRAR_URI.getAddress()));
            if (registrarUri.isPresent()) {
                builder.setRegistrarUri(registrarUri.get());
            }
            // The AOR is stored as a plain string and taken back without parsing. An empty string
            // is still present here.
            final PbOptional<String> addressOfRecord = store.getValue(Values.ADDRESS_OF_RECORD.getAddress());
            if (addressOfRecord.isPresent()) {
                builder.setAddressOfRecord(addressOfRecord.get());
            }
            final PbOptional<SipsnIri> proxyUri = SipsnIri.fromString(store.getValue(Values.PROXY_URI.getAddress()));
            if (proxyUri.isPresent()) {
                builder.setProxyUri(proxyUri.get());
            }
            final PbOptional<SipsnIri> primaryProxyUri = SipsnIri.fromString(store.getValue(Values.PRIMARY_PROXY_URI.getAddress()));
            if (primaryProxyUri.isPresent()) {
                builder.setPrimaryProxyUri(primaryProxyUri.get());
            }
            final PbOptional<SipsnIri> secondaryProxyUri = SipsnIri.fromString(store.getValue(Values.SECONDARY_PROXY_URI.getAddress()));
            if (secondaryProxyUri.isPresent()) {
                builder.setSecondaryProxyUri(secondaryProxyUri.get());
            }

            final PbOptional<Boolean> defineAssertedUri = store.getValueBool(Values.DEFINE_ASSERTED_URI.getAddress());
            if (defineAssertedUri.isPresent()) {
                builder.setDefineAssertedUri(defineAssertedUri.get());
            }
            // The asserted user info is handled like the AOR: an unparsed string, present as soon
            // as the key exists.
            final PbOptional<String> assertedUri = store.getValue(Values.ASSERTED_URI.getAddress());
            if (assertedUri.isPresent()) {
                builder.setAssertedUri(assertedUri.get());
            }
            final PbOptional<SipsnHost> assertedUriHost = SipsnHost.fromString(store.getValue(Values.ASSERTED_URI_HOST.getAddress()));
            if (assertedUriHost.isPresent()) {
                builder.setAssertedUriHost(assertedUriHost.get());
            }

            final PbOptional<Boolean> useNetworkPeerWhitelist = store.getValueBool(Values.USE_NETWORK_PEER_WHITELIST.getAddress());
            if (useNetworkPeerWhitelist.isPresent()) {
                builder.setUseNetworkPeerWhitelist(useNetworkPeerWhitelist.get());
            }
            final PbOptional<Boolean> includeRemoteSipDomainInWhitelist = store.getValueBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.getAddress());
            if (includeRemoteSipDomainInWhitelist.isPresent()) {
                builder.setIncludeRemoteSipDomainInWhitelist(includeRemoteSipDomainInWhitelist.get());
            }
            final PbOptional<Boolean> includeSipRegistrarInWhitelist = store.getValueBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.getAddress());
            if (includeSipRegistrarInWhitelist.isPresent()) {
                builder.setIncludeSipRegistrarInWhitelist(includeSipRegistrarInWhitelist.get());
            }
            final PbOptional<Boolean> includeProxyInWhitelist = store.getValueBool(Values.INCLUDE_PROXY_IN_WHITELIST.getAddress());
            if (includeProxyInWhitelist.isPresent()) {
                builder.setIncludeProxyInWhitelist(includeProxyInWhitelist.get());
            }

            final PbOptional<PbStore> networkPeerWhitelistStore = store.getStore(Stores.NETWORK_PEER_WHITELIST.getAddress());
            if (networkPeerWhitelistStore.isPresent()) {
                builder.setNetworkPeerWhitelist(InFilterEntryList.restore(networkPeerWhitelistStore.get()));
            }
            final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.getAddress());
            if (allowOnlyNegotiatedPeersForRtpRtcp.isPresent()) {
                builder.setAllowOnlyNegotiatedPeersForRtpRtcp(allowOnlyNegotiatedPeersForRtpRtcp.get());
            }

            final PbOptional<PbStore> incomingRewriteRules = store.getStore(Stores.INCOMING_REWRITE_RULES.getAddress());
            if (incomingRewriteRules.isPresent()) {
                builder.setIncomingRewriteRules(TelRewriteTable.restore(incomingRewriteRules.get()));
            }

            final PbOptional<PbStore> outgoingRewriteRules = store.getStore(Stores.OUTGOING_REWRITE_RULES.getAddress());
            if (outgoingRewriteRules.isPresent()) {
                builder.setOutgoingRewriteRules(TelRewriteTable.restore(outgoingRewriteRules.get()));
            }

            // Parsed with Region.fromString. An empty result leaves the region empty.
            final PbOptional<Region> region = Region.fromString(store.getValue(Values.REGION.getAddress()));
            if (region.isPresent()) {
                builder.setRegion(region.get());
            }

            final PbOptional<PbStore> routingDomains = store.getStore(Stores.ROUTING_DOMAINS.getAddress());
            if (routingDomains.isPresent()) {
                builder.setRoutingDomains(CsObjectRecordNameSet.restore(routingDomains.get()));
            }
            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            // Returned without building, so callers can still change values before calling
            // build().
            return builder;
        }

        // -------------- Constructors ------------------

        /**
         * Create a new builder with the given preset name and default values.
         *
         * @param providerName The name of the base telephony stack preset that the builder results in.
         */
        private Builder(final TelephonyStackPresetName providerName) {
            // Only the name is set here. All other fields keep their declared defaults.
            PbArguments.checkNotNull(providerName, "providerName");
            this.providerName = providerName;
        }

        /**
         * Create a new builder with the values defined by a given telephony stack preset.
         *
         * @param providerPreset The telephony stack preset to extract the values from.
         *
         * @throws NullPointerException Raised if {@code providerPreset} is null.
         */
        private Builder(final TelephonyStackPreset providerPreset) {
            // Every page is read regardless of the preset, for example both the plain proxy page
            // and the CompanyFlexProxy page.
            PbArguments.checkNotNull(providerPreset, "profilePreset");

            this.providerName = providerPreset.getName();

            final PagesOptions pages = providerPreset.getPages();

            // Deutsche Telekom node basis.
            this.setDeutscheTelekomNumberExtensionRange(pages.getDeutscheTelekomNodeBasis().getExtensionRange());
            final DeutscheTelekomNodeBasisSelection deutscheTelekomNodeBasisSelection = pages.getDeutscheTelekomNodeBasis().getSelection();
            // Only CREATE_NEW counts as creating a new trunk. Any other selection means reuse.
            this.setCreateNewDeutscheTelekomSipTrunk(deutscheTelekomNodeBasisSelection == DeutscheTelekomNodeBasisSelection.CREATE_NEW);

            // The trunk id is copied only when an existing trunk is reused. Otherwise it stays
            // empty.
            if (!this.isCreateNewDeutscheTelekomSipTrunk()) {
                this.setDeutscheTelekomSipTrunkId(pages.getDeutscheTelekomNodeBasis().getNodeName()); // Optional in preset
            }

            // Network controller.
            final NetworkControllerSelection networkControllerSelection = pages.getNetworkController().getSelection();
            this.setCreateNewNetworkController(networkControllerSelection == NetworkControllerSelection.CREATE_NEW);
            if (isCreateNewNetworkController()) {
                // The new-instance comment and filter are read only for a new controller. A reused
                // controller contributes just its stack name.
                this.setNetworkControllerComment(pages.getNetworkController().getNewInstanceComment());

                final PbOptional<NetworkFilter> networkFilter = pages.getNetworkController().getNewInstanceNetworkFilter();
                if (networkFilter.isPresent()) {
                    this.setInterface(networkFilter.get().getInterfaceFilter());
                    this.setIpVersion(networkFilter.get().getAddressVersion());
                    // Only the address part of the filter's address-and-prefix is kept.
                    this.setIpAddress(networkFilter.get().getAddressFilterAndPrefix().getAddress());
                } else {
                    // Without a filter, the interface is left empty, which toTelephonyStackPreset
                    // later turns into the any-interface filter. Version and address get the any
                    // instances.
                    this.setInterface(PbOptional.empty());
                    this.setIpVersion(InAddressVersionFilter.getAnyVersionInstance());
                    this.setIpAddress(IpAddressFilterAndPrefix.getAnyAddressInstance().getAddress());
                }
            } else {
                this.setNetworkControllerName(pages.getNetworkController().getStackName());
            }

            // Ports.
            this.setUdpTcpPort(pages.getPorts().getTransportPort());
            this.setTlsPort(pages.getPorts().getTransportTlsPort());
            this.setUdpPortRange(pages.getPorts().getUdpPortRange());
            this.setTcpPortRange(pages.getPorts().getTcpPortRange());

            // NAT traversal.
            this.setActivateNatTraversal(pages.getNatTraversal().isActivated());
            this.setExternalHost(pages.getNatTraversal().getExternalHost()); // Same if the nat traversal is not active
            this.setNatDeviceHasFixedPortMapping(pages.getNatTraversal().isPortMappingsActivated());
            this.setFixedUdpTcpPort(pages.getNatTraversal().getExternalTransportPort()); // Same if the nat traversal is not active
            this.setFixedTlsPort(pages.getNatTraversal().getExternalTransportTlsPort()); // Same if the nat traversal is not active
            this.setFixedUdpPortRangeStart(pages.getNatTraversal().getFirstExternalUdpPort()); // Same if the nat traversal is not active
            this.setFixedTcpPortRangeStart(pages.getNatTraversal().getFirstExternalTcpPort()); // Same if the nat traversal is not active

            // SIP interconnection.
            final PbOptional<SipInterconnectionType> sipInterconnectionType = pages.getSipInterconnection().getType();
            // A missing interconnection type counts as registration, the same as an explicit
            // REGISTRATION.
            this.setNodeViaSipTrunking(sipInterconnectionType.isPresent()
                    && (sipInterconnectionType.get() == SipInterconnectionType.TRUNK));

            // SIP domains, client authentication, SIP registration, proxy and asserted address.
            this.setRemoteSipDomain(pages.getRemoteSipDomain().getSipDomain());
            this.setLocalSipDomain(pages.getLocalSipDomain().getHost());
            this.setActivateClientAuthentication(pages.getClientAuthentication().isActivated());
            this.setCredentials(pages.getClientAuthentication().getCredentials());

            this.setRegistrarUri(pages.getSipRegistration().getRegistrarIri());
            // The AOR user info is stored as present even when empty. toTelephonyStackPreset
            // treats an empty string as missing and falls back to the page.
            this.setAddressOfRecord(pages.getSipRegistration().getAorUserInfo());

            // Both proxy pages are copied for every preset. toTelephonyStackPreset later picks one
            // of them by comparing the preset name.
            this.setProxyUri(pages.getProxy().getIri());

            this.setPrimaryProxyUri(pages.getCompanyFlexProxy().getPrimaryIri());
            this.setSecondaryProxyUri(pages.getCompanyFlexProxy().getSecondaryIri());

            this.setDefineAssertedUri(pages.getAssertedAddress().isActivated());
            // Like the AOR, the asserted user info is present even when empty, and the same
            // empty-as-missing rule applies when the template is applied.
            this.setAssertedUri(pages.getAssertedAddress().getUserInfo());

            // Whitelist.
            this.setIncludeRemoteSipDomainInWhitelist(pages.getWhitelist().isRemoteSipDomainEnabled());
            this.setIncludeSipRegistrarInWhitelist(pages.getWhitelist().isSipRegistrarEnabled());
            this.setIncludeProxyInWhitelist(pages.getWhitelist().isProxyEnabled());
            this.setNetworkPeerWhitelist(pages.getWhitelist().getEntries());
            this.setAllowOnlyNegotiatedPeersForRtpRtcp(pages.getWhitelist().isAllowOnlyNegotiatedPeersForRtp());

            // Rewrite rules.
            this.setIncomingRewriteRules(pages.getIncomingManipulations().getRewriteTable());
            this.setOutgoingRewriteRules(pages.getOutgoingManipulations().getRewriteTable());

            // The region is taken as the page holds it, so an unselected region stays empty in the
            // template.
            this.setRegion(pages.getRegionPageOptions().getRegionSelected());

            this.setRoutingDomains(pages.getRoutingDomains().getStackNames());
            this.setComment(pages.getName().getComment());

            // Fall back to the preset comment if the name page has none.
            if (this.getComment().isEmpty()) {
                // Only an empty name-page comment is replaced. For example, "" becomes the
                // preset's own comment.
                this.setComment(providerPreset.getComment());
            }
        }

        /** Copy the values from the source given, leaving the source object untouched. */
        private Builder(final ProviderTemplate source) {
            // Field values are shared by reference. The cached hash is not part of the builder, so
            // each built template computes its own.
            PbArguments.checkNotNull(source, "source");

            this.providerName = source.providerName;
            this.deutscheTelekomNumberExtensionRange = source.deutscheTelekomNumberExtensionRange;
            this.createNewDeutscheTelekomSipTrunk = source.createNewDeutscheTelekomSipTrunk;
            this.deutscheTelekomSipTrunkId = source.deutscheTelekomSipTrunkId;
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
            this.activateNatTraversal = source.activateNatTraversal;
            this.externalHost = source.externalHost;
            this.natDeviceHasFixedPortMapping = source.natDeviceHasFixedPortMapping;
            this.fixedUdpTcpPort = source.fixedUdpTcpPort;
            this.fixedTlsPort = source.fixedTlsPort;
            this.fixedUdpPortRangeStart = source.fixedUdpPortRangeStart;
            this.fixedTcpPortRangeStart = source.fixedTcpPortRangeStart;
            this.nodeViaSipTrunking = source.nodeViaSipTrunking;
            this.remoteSipDomain = source.remoteSipDomain;
            this.localSipDomain = source.localSipDomain;
            this.activateClientAuthentication = source.activateClientAuthentication;
            this.credentials = source.credentials;
            this.registrarUri = source.registrarUri;
            this.addressOfRecord = source.addressOfRecord;
            this.proxyUri = source.proxyUri;
            this.primaryProxyUri = source.primaryProxyUri;
            this.secondaryProxyUri = source.secondaryProxyUri;
            this.defineAssertedUri = source.defineAssertedUri;
            this.assertedUri = source.assertedUri;
            this.assertedUriHost = source.assertedUriHost;
            this.useNetworkPeerWhitelist = source.useNetworkPeerWhitelist;
            this.includeRemoteSipDomainInWhitelist = source.includeRemoteSipDomainInWhitelist;
            this.includeSipRegistrarInWhitelist = source.includeSipRegistrarInWhitelist;
            this.includeProxyInWhitelist = source.includeProxyInWhitelist;
            this.networkPeerWhitelist = source.networkPeerWhitelist;
            this.allowOnlyNegotiatedPeersForRtpRtcp = source.allowOnlyNegotiatedPeersForRtpRtcp;
            this.incomingRewriteRules = source.incomingRewriteRules;
            this.outgoingRewriteRules = source.outgoingRewriteRules;
            this.region = source.region;
            this.routingDomains = source.routingDomains;
            this.comment = source.comment;
        }

        // ---------------------- Getters and setters --------------------

        public TelephonyStackPresetName getProviderName() {
            return this.providerName;
        }

        public Builder setProviderName(final TelephonyStackPresetName providerName) {
            PbArguments.checkNotNull(providerName, "providerName");
            this.providerName = providerName;
            return this;
        }

        public Builder setProviderName(final String providerName) {
            // The string is converted through TelephonyStackPresetName.newInstance before the
            // null-checking setter runs.
            return this.setProviderName(TelephonyStackPresetName.newInstance(providerName));
        }

        public PbDefaultable<TelMatchExtensionRange> getDeutscheTelekomNumberExtensionRange() {
            return this.deutscheTelekomNumberExtensionRange;
        }

        public Builder setDeutscheTelekomNumberExtensionRange(final PbDefaultable<TelMatchExtensionRange> deutscheTelekomNumberExtensionRange) {
            PbArguments.checkNotNull(deutscheTelekomNumberExtensionRange, "deutscheTelekomNumberExtensionRange");
            this.deutscheTelekomNumberExtensionRange = deutscheTelekomNumberExtensionRange;
            return this;
        }

        public Builder setDeutscheTelekomNumberExtensionRange(final TelMatchExtensionRange deutscheTelekomNumberExtensionRange) {
            // A plain range is wrapped as explicit, so it counts as non-default in store() and in
            // the preset check of toTelephonyStackPreset.
            return this.setDeutscheTelekomNumberExtensionRange(PbDefaultable.of(deutscheTelekomNumberExtensionRange));
        }

        public boolean isCreateNewDeutscheTelekomSipTrunk() {
            return this.createNewDeutscheTelekomSipTrunk;
        }

        public Builder setCreateNewDeutscheTelekomSipTrunk(final boolean createNewDeutscheTelekomSipTrunk) {
            PbArguments.checkNotNull(createNewDeutscheTelekomSipTrunk, "createNewDeutscheTelekomSipTrunk");
            this.createNewDeutscheTelekomSipTrunk = createNewDeutscheTelekomSipTrunk;
            return this;
        }

        public PbOptional<CsObjectRecordName> getDeutscheTelekomSipTrunkId() {
            return this.deutscheTelekomSipTrunkId;
        }

        public Builder setDeutscheTelekomSipTrunkId(final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkId) {
            PbArguments.checkNotNull(deutscheTelekomSipTrunkId, "deutscheTelekomSipTrunkId");
            this.deutscheTelekomSipTrunkId = deutscheTelekomSipTrunkId;
            return this;
        }

        public Builder setDeutscheTelekomSipTrunkId(final CsObjectRecordName deutscheTelekomSipTrunkId) {
            // Wraps the name as present. To clear it, pass PbOptional.empty() to the other
            // overload.
            return this.setDeutscheTelekomSipTrunkId(PbOptional.of(deutscheTelekomSipTrunkId));
        }

        public boolean isCreateNewNetworkController() {
            return this.createNewNetworkController;
        }

        public Builder setCreateNewNetworkController(final boolean createNewNetworkController) {
            PbArguments.checkNotNull(createNewNetworkController, "createNewNetworkController");
            this.createNewNetworkController = createNewNetworkController;
            return this;
        }

        public PbOptional<String> getNetworkControllerComment() {
            return this.networkControllerComment;
        }

        public Builder setNetworkControllerComment(final PbOptional<String> networkControllerComment) {
            PbArguments.checkNotNull(networkControllerComment, "networkControllerComment");
            this.networkControllerComment = networkControllerComment;
            return this;
        }

        public Builder setNetworkControllerComment(final String networkControllerComment) {
            // Wraps the comment as present, which affects the comparison against the preset's
            // comment in toTelephonyStackPreset.
            return this.setNetworkControllerComment(PbOptional.of(networkControllerComment));
        }

        public PbOptional<InInterfaceIdentifierFilter> getInterface() {
            return this.interfc;
        }

        public Builder setInterface(final PbOptional<InInterfaceIdentifierFilter> interfc) {
            PbArguments.checkNotNull(interfc, "interfc");
            this.interfc = interfc;
            return this;
        }

        public Builder setInterface(final InInterfaceIdentifierFilter interfc) {
            return this.setInterface(PbOptional.of(interfc));
        }

        /**
         * Parses through fromString on PbOptional.of, and the parsed filter is always stored as
         * present.
         */
        public Builder setInterface(final String interfc) {
            PbArguments.checkNotNull(interfc, "interfc");
            return this.setInterface(InInterfaceIdentifierFilter.fromString(PbOptional.of(interfc)));
        }

        public PbOptional<InAddressVersionFilter> getIpVersion() {
            return this.ipVersion;
        }

        public Builder setIpVersion(final PbOptional<InAddressVersionFilter> ipVersion) {
            PbArguments.checkNotNull(ipVersion, "ipVersion");
            this.ipVersion = ipVersion;
            return this;
        }

        public Builder setIpVersion(final InAddressVersionFilter ipVersion) {
            return this.setIpVersion(PbOptional.of(ipVersion));
        }

        public Builder setIpVersion(final String ipVersion) {
            PbArguments.checkNotNull(ipVersion, "ipVersion");
            // Same parse-and-wrap path as the interface setter, here for the IP version filter.
            return this.setIpVersion(InAddressVersionFilter.fromString(PbOptional.of(ipVersion)));
        }

        public PbOptional<InAddressFilter> getIpAddress() {
            return this.ipAddress;
        }

        public Builder setIpAddress(final PbOptional<InAddressFilter> ipAddress) {
            PbArguments.checkNotNull(ipAddress, "ipAddress");
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder setIpAddress(final InAddressFilter ipAddress) {
            return this.setIpAddress(PbOptional.of(ipAddress));
        }

        public Builder setIpAddress(final String ipAddress) {
            PbArguments.checkNotNull(ipAddress, "ipAddress");
            // Same parse-and-wrap path, so any string yields a present address filter.
            return this.setIpAddress(InAddressFilter.fromString(PbOptional.of(ipAddress)));
        }

        public PbDefaultable<Boolean> getEnableReverseDnsLookup() {
            return this.enableReverseDnsLookup;
        }

        public Builder setEnableReverseDnsLookup(final PbDefaultable<Boolean> enableReverseDnsLookup) {
            PbArguments.checkNotNull(enableReverseDnsLookup, "enableReverseDnsLookup");
            this.enableReverseDnsLookup = enableReverseDnsLookup;
            return this;
        }

        public Builder setEnableReverseDnsLookup(final Boolean enableReverseDnsLookup) {
            // Wraps the value as explicit, so store() writes it and toTelephonyStackPreset applies
            // it to the network controller page.
            return this.setEnableReverseDnsLookup(PbDefaultable.of(enableReverseDnsLookup));
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerName() {
            return this.networkControllerName;
        }

        public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> networkControllerName) {
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            this.networkControllerName = networkControllerName;
            return this;
        }

        public Builder setNetworkControllerName(final CsObjectRecordName networkControllerName) {
            return this.setNetworkControllerName(PbOptional.of(networkControllerName));
        }

        public Builder setNetworkControllerName(final String networkControllerName) {
            // The string becomes a record name through CsObjectRecordName.newInstance and is then
            // stored as present.
            return this.setNetworkControllerName(CsObjectRecordName.newInstance(networkControllerName));
        }

        public PbDefaultable<SipsnPort> getUdpTcpPort() {
            return this.udpTcpPort;
        }

        public Builder setUdpTcpPort(final PbDefaultable<SipsnPort> udpTcpPort) {
            PbArguments.checkNotNull(udpTcpPort, "udpTcpPort");
            this.udpTcpPort = udpTcpPort;
            return this;
        }

        public Builder setUdpTcpPort(final SipsnPort udpTcpPort) {
            return this.setUdpTcpPort(PbDefaultable.of(udpTcpPort));
        }

        /**
         * Unboxes with intValue, so a null Integer throws NullPointerException before
         * SipsnPort.newInstance runs.
         */
        public Builder setUdpTcpPort(final Integer udpTcpPort) {
            return this.setUdpTcpPort(SipsnPort.newInstance(udpTcpPort.intValue()));
        }

        /**
         * Builds the port with SipsnPort.newInstance and stores it as an explicit value.
         */
        public Builder setUdpTcpPort(final int udpTcpPort) {
            return this.setUdpTcpPort(SipsnPort.newInstance(udpTcpPort));
        }

        public PbDefaultable<SipsnPort> getTlsPort() {
            return this.tlsPort;
        }

        public Builder setTlsPort(final PbDefaultable<SipsnPort> tlsPort) {
            PbArguments.checkNotNull(tlsPort, "tlsPort");
            this.tlsPort = tlsPort;
            return this;
        }

        public Builder setTlsPort(final SipsnPort tlsPort) {
            return this.setTlsPort(PbDefaultable.of(tlsPort));
        }

        public Builder setTlsPort(final Integer tlsPort) {
            return this.setTlsPort(SipsnPort.newInstance(tlsPort.intValue()));
        }

        public Builder setTlsPort(final int tlsPort) {
            return this.setTlsPort(SipsnPort.newInstance(tlsPort));
        }

        public PbOptional<InUdpPortRange> getUdpPortRange() {
            return this.udpPortRange;
        }

        public Builder setUdpPortRange(final PbOptional<InUdpPortRange> udpPortRange) {
            PbArguments.checkNotNull(udpPortRange, "udpPortRange");
            this.udpPortRange = udpPortRange;
            return this;
        }

        public Builder setUdpPortRange(final InUdpPortRange udpPortRange) {
            return this.setUdpPortRange(PbOptional.of(udpPortRange));
        }

        public PbOptional<InTcpPortRange> getTcpPortRange() {
            return this.tcpPortRange;
        }

        public Builder setTcpPortRange(final PbOptional<InTcpPortRange> tcpPortRange) {
            PbArguments.checkNotNull(tcpPortRange, "tcpPortRange");
            this.tcpPortRange = tcpPortRange;
            return this;
        }

        public Builder setTcpPortRange(final InTcpPortRange tcpPortRange) {
            return this.setTcpPortRange(PbOptional.of(tcpPortRange));
        }

        public boolean isActivateNatTraversal() {
            return this.activateNatTraversal;
        }

        public Builder setActivateNatTraversal(final boolean activateNatTraversal) {
            PbArguments.checkNotNull(activateNatTraversal, "activateNatTraversal");
            this.activateNatTraversal = activateNatTraversal;
            return this;
        }

        public PbOptional<InMapStaticOptionsHost> getExternalHost() {
            return this.externalHost;
        }

        public Builder setExternalHost(final PbOptional<InMapStaticOptionsHost> externalHost) {
            PbArguments.checkNotNull(externalHost, "externalHost");
            this.externalHost = externalHost;
            return this;
        }

        public Builder setExternalHost(final InMapStaticOptionsHost externalHost) {
            return this.setExternalHost(PbOptional.of(externalHost));
        }

        /**
         * The string becomes a host through InMapStaticOptionsHost.newInstance and is then stored
         * as present.
         */
        public Builder setExternalHost(final String externalHost) {
            return this.setExternalHost(InMapStaticOptionsHost.newInstance(externalHost));
        }

        public boolean isNatDeviceHasFixedPortMapping() {
            return this.natDeviceHasFixedPortMapping;
        }

        public Builder setNatDeviceHasFixedPortMapping(final boolean natDeviceHasFixedPortMapping) {
            PbArguments.checkNotNull(natDeviceHasFixedPortMapping, "natDeviceHasFixedPortMapping");
            this.natDeviceHasFixedPortMapping = natDeviceHasFixedPortMapping;
            return this;
        }

        public PbOptional<SipsnPort> getFixedUdpTcpPort() {
            return this.fixedUdpTcpPort;
        }

        public Builder setFixedUdpTcpPort(final PbOptional<SipsnPort> fixedUdpTcpPort) {
            PbArguments.checkNotNull(fixedUdpTcpPort, "fixedUdpTcpPort");
            this.fixedUdpTcpPort = fixedUdpTcpPort;
            return this;
        }

        public Builder setFixedUdpTcpPort(final SipsnPort fixedUdpTcpPort) {
            return this.setFixedUdpTcpPort(PbOptional.of(fixedUdpTcpPort));
        }

        public Builder setFixedUdpTcpPort(final Integer fixedUdpTcpPort) {
            // Same unboxing as for the listening ports. A null Integer fails at intValue.
            return this.setFixedUdpTcpPort(SipsnPort.newInstance(fixedUdpTcpPort.intValue()));
        }

        public Builder setFixedUdpTcpPort(final int fixedUdpTcpPort) {
            return this.setFixedUdpTcpPort(SipsnPort.newInstance(fixedUdpTcpPort));
        }

        public PbOptional<SipsnPort> getFixedTlsPort() {
            return this.fixedTlsPort;
        }

        public Builder setFixedTlsPort(final PbOptional<SipsnPort> fixedTlsPort) {
            PbArguments.checkNotNull(fixedTlsPort, "fixedTlsPort");
            this.fixedTlsPort = fixedTlsPort;
            return this;
        }

        public Builder setFixedTlsPort(final SipsnPort fixedTlsPort) {
            return this.setFixedTlsPort(PbOptional.of(fixedTlsPort));
        }

        public Builder setFixedTlsPort(final Integer fixedTlsPort) {
            return this.setFixedTlsPort(SipsnPort.newInstance(fixedTlsPort.intValue()));
        }

        public Builder setFixedTlsPort(final int fixedTlsPort) {
            return this.setFixedTlsPort(SipsnPort.newInstance(fixedTlsPort));
        }

        public PbOptional<UdpPort> getFixedUdpPortRangeStart() {
            return this.fixedUdpPortRangeStart;
        }

        public Builder setFixedUdpPortRangeStart(final PbOptional<UdpPort> fixedUdpPortRangeStart) {
            PbArguments.checkNotNull(fixedUdpPortRangeStart, "fixedUdpPortRangeStart");
            this.fixedUdpPortRangeStart = fixedUdpPortRangeStart;
            return this;
        }

        public Builder setFixedUdpPortRangeStart(final UdpPort fixedUdpPortRangeStart) {
            return this.setFixedUdpPortRangeStart(PbOptional.of(fixedUdpPortRangeStart));
        }

        public Builder setFixedUdpPortRangeStart(final Integer fixedUdpPortRangeStart) {
            // Builds a UdpPort with UdpPort.newInstance from the unboxed value.
            return this.setFixedUdpPortRangeStart(UdpPort.newInstance(fixedUdpPortRangeStart.intValue()));
        }

        public Builder setFixedUdpPortRangeStart(final int fixedUdpPortRangeStart) {
            return this.setFixedUdpPortRangeStart(UdpPort.newInstance(fixedUdpPortRangeStart));
        }

        public PbOptional<TcpPort> getFixedTcpPortRangeStart() {
            return this.fixedTcpPortRangeStart;
        }

        public Builder setFixedTcpPortRangeStart(final PbOptional<TcpPort> fixedTcpPortRangeStart) {
            PbArguments.checkNotNull(fixedTcpPortRangeStart, "fixedTcpPortRangeStart");
            this.fixedTcpPortRangeStart = fixedTcpPortRangeStart;
            return this;
        }

        public Builder setFixedTcpPortRangeStart(final TcpPort fixedTcpPortRangeStart) {
            return this.setFixedTcpPortRangeStart(PbOptional.of(fixedTcpPortRangeStart));
        }

        public Builder setFixedTcpPortRangeStart(final Integer fixedTcpPortRangeStart) {
            // Builds a TcpPort with TcpPort.newInstance from the unboxed value.
            return this.setFixedTcpPortRangeStart(TcpPort.newInstance(fixedTcpPortRangeStart.intValue()));
        }

        public Builder setFixedTcpPortRangeStart(final int fixedTcpPortRangeStart) {
            return this.setFixedTcpPortRangeStart(TcpPort.newInstance(fixedTcpPortRangeStart));
        }

        public boolean isNodeViaSipTrunking() {
            return this.nodeViaSipTrunking;
        }

        public Builder setNodeViaSipTrunking(final boolean nodeViaSipTrunking) {
            PbArguments.checkNotNull(nodeViaSipTrunking, "nodeViaSipTrunking");
            this.nodeViaSipTrunking = nodeViaSipTrunking;
            return this;
        }

        public SipDomainOptions getRemoteSipDomain() {
            return this.remoteSipDomain;
        }

        public Builder setRemoteSipDomain(final SipDomainOptions remoteSipDomain) {
            PbArguments.checkNotNull(remoteSipDomain, "remoteSipDomain");
            this.remoteSipDomain = remoteSipDomain;
            return this;
        }

        public PbOptional<SipsnHost> getLocalSipDomain() {
            return this.localSipDomain;
        }

        public Builder setLocalSipDomain(final PbOptional<SipsnHost> localSipDomain) {
            PbArguments.checkNotNull(localSipDomain, "localSipDomain");
            this.localSipDomain = localSipDomain;
            return this;
        }

        public Builder setLocalSipDomain(final SipsnHost localSipDomain) {
            return this.setLocalSipDomain(PbOptional.of(localSipDomain));
        }

        public Builder setLocalSipDomain(final String localSipDomain) {
            // Parses with SipsnHost.fromString and stores whatever optional the parse returns,
            // which may be empty.
            return this.setLocalSipDomain(SipsnHost.fromString(localSipDomain));
        }

        public boolean isActivateClientAuthentication() {
            return this.activateClientAuthentication;
        }

        public Builder setActivateClientAuthentication(final boolean activateClientAuthentication) {
            PbArguments.checkNotNull(activateClientAuthentication, "activateClientAuthentication");
            this.activateClientAuthentication = activateClientAuthentication;
            return this;
        }

        public PbOptional<SipauthCredentials> getCredentials() {
            return this.credentials;
        }

        public Builder setCredentials(final PbOptional<SipauthCredentials> credentials) {
            PbArguments.checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        public Builder setCredentials(final SipauthCredentials credentials) {
            return this.setCredentials(PbOptional.of(credentials));
        }

        public PbOptional<SipsnIri> getRegistrarUri() {
            return this.registrarUri;
        }

        public Builder setRegistrarUri(final PbOptional<SipsnIri> registrarUri) {
            PbArguments.checkNotNull(registrarUri, "registrarUri");
            this.registrarUri = registrarUri;
            return this;
        }

        public Builder setRegistrarUri(final SipsnIri registrarUri) {
            return this.setRegistrarUri(PbOptional.of(registrarUri));
        }

        public Builder setRegistrarUri(final String registrarUri) {
            // The string becomes an IRI through SipsnIri.newInstance and is then stored as
            // present.
            return this.setRegistrarUri(SipsnIri.newInstance(registrarUri));
        }

        public PbOptional<String> getAddressOfRecord() {
            return this.addressOfRecord;
        }

        public Builder setAddressOfRecord(final PbOptional<String> addressOfRecord) {
            PbArguments.checkNotNull(addressOfRecord, "addressOfRecord");
            this.addressOfRecord = addressOfRecord;
            return this;
        }

        public Builder setAddressOfRecord(final String addressOfRecord) {
            return this.setAddressOfRecord(PbOptional.of(addressOfRecord));
        }

        public PbOptional<SipsnIri> getProxyUri() {
            return this.proxyUri;
        }

        public Builder setProxyUri(final PbOptional<SipsnIri> proxyUri) {
            PbArguments.checkNotNull(proxyUri, "proxyUri");
            this.proxyUri = proxyUri;
            return this;
        }

        public Builder setProxyUri(final SipsnIri proxyUri) {
            return this.setProxyUri(PbOptional.of(proxyUri));
        }

        public Builder setProxyUri(final String proxyUri) {
            // Same conversion as for the registrar, feeding the plain proxy IRI.
            return this.setProxyUri(SipsnIri.newInstance(proxyUri));
        }

        public PbOptional<SipsnIri> getPrimaryProxyUri() {
            return this.primaryProxyUri;
        }

        public Builder setPrimaryProxyUri(final PbOptional<SipsnIri> primaryProxyUri) {
            PbArguments.checkNotNull(primaryProxyUri, "primaryProxyUri");
            this.primaryProxyUri = primaryProxyUri;
            return this;
        }

        public Builder setPrimaryProxyUri(final SipsnIri primaryProxyUri) {
            return this.setPrimaryProxyUri(PbOptional.of(primaryProxyUri));
        }

        public PbOptional<SipsnIri> getSecondaryProxyUri() {
            return this.secondaryProxyUri;
        }

        public Builder setSecondaryProxyUri(final PbOptional<SipsnIri> secondaryProxyUri) {
            PbArguments.checkNotNull(secondaryProxyUri, "secondaryProxyUri");
            this.secondaryProxyUri = secondaryProxyUri;
            return this;
        }

        public Builder setSecondaryProxyUri(final SipsnIri secondaryProxyUri) {
            return this.setSecondaryProxyUri(PbOptional.of(secondaryProxyUri));
        }

        public boolean getDefineAssertedUri() {
            return this.defineAssertedUri;
        }

        public Builder setDefineAssertedUri(final boolean defineAssertedUri) {
            PbArguments.checkNotNull(defineAssertedUri, "defineAssertedUri");
            this.defineAssertedUri = defineAssertedUri;
            return this;
        }

        public PbOptional<String> getAssertedUri() {
            return this.assertedUri;
        }

        public Builder setAssertedUri(final PbOptional<String> assertedUri) {
            PbArguments.checkNotNull(assertedUri, "assertedUri");
            this.assertedUri = assertedUri;
            return this;
        }

        public Builder setAssertedUri(final String assertedUri) {
            return this.setAssertedUri(PbOptional.of(assertedUri));
        }

        public PbOptional<SipsnHost> getAssertedUriHost() {
            return this.assertedUriHost;
        }

        public Builder setAssertedUriHost(final PbOptional<SipsnHost> assertedUriHost) {
            PbArguments.checkNotNull(assertedUriHost, "assertedUriHost");
            this.assertedUriHost = assertedUriHost;
            return this;
        }

        public Builder setAssertedUriHost(final SipsnHost assertedUriHost) {
            return this.setAssertedUriHost(PbOptional.of(assertedUriHost));
        }

        public boolean isUseNetworkPeerWhitelist() {
            return this.useNetworkPeerWhitelist;
        }

        public Builder setUseNetworkPeerWhitelist(final boolean useNetworkPeerWhitelist) {
            PbArguments.checkNotNull(useNetworkPeerWhitelist, "useNetworkPeerWhitelist");
            this.useNetworkPeerWhitelist = useNetworkPeerWhitelist;
            return this;
        }

        public boolean isIncludeRemoteSipDomainInWhitelist() {
            return this.includeRemoteSipDomainInWhitelist;
        }

        public Builder setIncludeRemoteSipDomainInWhitelist(final boolean includeRemoteSipDomainInWhitelist) {
            PbArguments.checkNotNull(includeRemoteSipDomainInWhitelist, "includeRemoteSipDomainInWhitelist");
            this.includeRemoteSipDomainInWhitelist = includeRemoteSipDomainInWhitelist;
            return this;
        }

        public boolean isIncludeSipRegistrarInWhitelist() {
            return this.includeSipRegistrarInWhitelist;
        }

        public Builder setIncludeSipRegistrarInWhitelist(final boolean includeSipRegistrarInWhitelist) {
            PbArguments.checkNotNull(includeSipRegistrarInWhitelist, "includeSipRegistrarInWhitelist");
            this.includeSipRegistrarInWhitelist = includeSipRegistrarInWhitelist;
            return this;
        }

        public boolean isIncludeProxyInWhitelist() {
            return this.includeProxyInWhitelist;
        }

        public Builder setIncludeProxyInWhitelist(final boolean includeProxyInWhitelist) {
            PbArguments.checkNotNull(includeProxyInWhitelist, "includeProxyInWhitelist");
            this.includeProxyInWhitelist = includeProxyInWhitelist;
            return this;
        }

        public PbOptional<InFilterEntryList> getNetworkPeerWhitelist() {
            return this.networkPeerWhitelist;
        }

        public Builder setNetworkPeerWhitelist(final PbOptional<InFilterEntryList> networkPeerWhitelist) {
            PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
            this.networkPeerWhitelist = networkPeerWhitelist;
            return this;
        }

        public Builder setNetworkPeerWhitelist(final InFilterEntryList networkPeerWhitelist) {
            return this.setNetworkPeerWhitelist(PbOptional.of(networkPeerWhitelist));
        }

        public boolean isAllowOnlyNegotiatedPeersForRtpRtcp() {
            return this.allowOnlyNegotiatedPeersForRtpRtcp;
        }

        public Builder setAllowOnlyNegotiatedPeersForRtpRtcp(final boolean allowOnlyNegotiatedPeersForRtpRtcp) {
            PbArguments.checkNotNull(allowOnlyNegotiatedPeersForRtpRtcp, "allowOnlyNegotiatedPeersForRtpRtcp");
            this.allowOnlyNegotiatedPeersForRtpRtcp = allowOnlyNegotiatedPeersForRtpRtcp;
            return this;
        }

        public PbOptional<TelRewriteTable> getIncomingRewriteRules() {
            return this.incomingRewriteRules;
        }

        public Builder setIncomingRewriteRules(final PbOptional<TelRewriteTable> incomingRewriteRules) {
            PbArguments.checkNotNull(incomingRewriteRules, "incomingRewriteRules");
            this.incomingRewriteRules = incomingRewriteRules;
            return this;
        }

        public Builder setIncomingRewriteRules(final TelRewriteTable incomingRewriteRules) {
            return this.setIncomingRewriteRules(PbOptional.of(incomingRewriteRules));
        }

        public Builder setIncomingRewriteRules(final TelRewriteList incomingRewriteRules) {
            // The list is wrapped into a table with TelRewriteTable.newInstance and then set as
            // present.
            return this.setIncomingRewriteRules(TelRewriteTable.newInstance(incomingRewriteRules));
        }

        public PbOptional<TelRewriteTable> getOutgoingRewriteRules() {
            return this.outgoingRewriteRules;
        }

        public Builder setOutgoingRewriteRules(final PbOptional<TelRewriteTable> outgoingRewriteRules) {
            PbArguments.checkNotNull(outgoingRewriteRules, "outgoingRewriteRules");
            this.outgoingRewriteRules = outgoingRewriteRules;
            return this;
        }

        public Builder setOutgoingRewriteRules(final TelRewriteTable outgoingRewriteRules) {
            return this.setOutgoingRewriteRules(PbOptional.of(outgoingRewriteRules));
        }

        public Builder setOutgoingRewriteRules(final TelRewriteList outgoingRewriteRules) {
            // Same wrapping as for incoming rules, applied to the outgoing table.
            return this.setOutgoingRewriteRules(TelRewriteTable.newInstance(outgoingRewriteRules));
        }

        public PbOptional<Region> getRegion() {
            return this.region;
        }

        public Builder setRegion(final PbOptional<Region> region) {
            PbArguments.checkNotNull(region, "region");
            this.region = region;
            return this;
        }

        public Builder setRegion(final Region region) {
            return this.setRegion(PbOptional.of(region));
        }

        public PbOptional<CsObjectRecordNameSet> getRoutingDomains() {
            return this.routingDomains;
        }

        public Builder setRoutingDomains(final PbOptional<CsObjectRecordNameSet> routingDomains) {
            PbArguments.checkNotNull(routingDomains, "routingDomains");
            this.routingDomains = routingDomains;
            return this;
        }

        public Builder setRoutingDomains(final CsObjectRecordNameSet routingDomains) {
            return this.setRoutingDomains(PbOptional.of(routingDomains));
        }

        public String getComment() {
            return this.comment;
        }

        public Builder setComment(final String comment) {
            // A null comment is rejected. An empty one is accepted and later trimmed in
            // toTelephonyStackPreset.
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        // -------------------- Build and dumps -----------------------

        public ProviderTemplate build() {
            // Building leaves the builder unchanged, so it can be modified and built again.
            return new ProviderTemplate(this);
        }

        /** Dump as Parabox object. */
        public PbStore store() {
            // Builds a full template just to produce its store.
            return this.build().store();
        }

        // --------------- Other ----------------

        /** Gets the hash code of the resulting object. */
        @Override
        public int hashCode() {
            // Builds a full template on every call. The value follows the builder's current state
            // and changes whenever a setter changes a field.
            return this.build().hashCode();
        }

        /** Two builders are equal if the templates they build are equal. */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Compares the templates both builders would build, so two builders with equal fields
            // are equal even when distinct objects.
            return this.build().equals(other.build());
        }

        /** Dump as parabox string. */
        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    // -------- Store addresses -----------

    /** The value addresses of a provider template. */
    public enum Values implements PbStoreField {
        /**
         * Each constant's string is the key used in the store. Changing a string means stores
         * written with the old key no longer supply that value on restore.
         */
        PROVIDER_NAME("providerName"),
        CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK("createNewDeutscheTelekomSipTrunk"),
        DEUTSCHE_TELEKOM_SIP_TRUNK_NAME("deutscheTelekomSipTrunkName"),
        CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
        NETWORK_CONTROLLER_COMMENT("networkControllerComment"),
        NETWORK_CONTROLLER_INTERFC("networkControllerInterface"),
        NETWORK_CONTROLLER_IP_VERSION("networkControllerIpVersion"),
        NETWORK_CONTROLLER_IP_ADDRESS("networkControllerIpAddress"),
        ENABLE_REVERSE_DNS_LOOKUP("enableReverseDnsLookup"),
        NETWORK_CONTROLLER_NAME("networkControllerName"),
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
        ADDRESS_OF_RECORD_HOST("addressOfRecordHost"),
        ADDRESS_OF_RECORD("addressOfRecord"),
        PROXY_URI("proxyUri"),
        PRIMARY_PROXY_URI("primaryProxyUri"),
        SECONDARY_PROXY_URI("secondaryProxyUri"),
        DEFINE_ASSERTED_URI("defineAssertedUri"),
        ASSERTED_URI("assertedUri"),
        ASSERTED_URI_HOST("setAssertedUriHost"),
        USE_NETWORK_PEER_WHITELIST("useNetworkPeerWhitelist"),
        INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST("includeRemoteSipDomainInWhitelist"),
        INCLUDE_SIP_REGISTRAR_IN_WHITELIST("includeSipRegistrarInWhitelist"),
        INCLUDE_PROXY_IN_WHITELIST("includeProxyInWhitelist"),
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP("allowOnlyNegotiatedPeersForRtpRtcp"),
        REGION("region"),
        COMMENT("comment");

        // ------------ Attributes --------------

        private final PbStoreAddress address;

        // ----------------- Constructor ------------

        /**
         * Creates an instance with the given properties.
         *
         * @param address The address of the pair.
         *
         * @throws NullPointerException Raised if {@code address} is null.
         */
        Values(final String address) {
            // The address string is checked for null before being turned into a PbStoreAddress.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        // -------------- Getter ----------------

        @Override
        public PbStoreAddress getAddress() {
            // Returns the address created once in the constructor, so every call for the same
            // constant gives the same object.
            return this.address;
        }
    }

    /** The sub-store addresses of a provider template. */
    private enum Stores implements PbStoreField {

        /**
         * These keys hold nested sub-stores rather than single values, and the enum is private,
         * unlike Values.
         */
        DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE("deutscheTelekomNumberExtensionRange"),
        UDP_PORT_RANGE("udpPortRange"),
        TCP_PORT_RANGE("tcpPortRange"),
        REMOTE_SIP_DOMAIN("remoteSipDomain"),
        CREDENTIALS("credentials"),
        NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
        INCOMING_REWRITE_RULES("incomingRewriteRules"),
        OUTGOING_REWRITE_RULES("outgoingRewriteRules"),
        ROUTING_DOMAINS("routingDomains");

        /** The address of this sub-store. */
        private final PbStoreAddress address;

        /**
         * Creates an instance with the given address name.
         *
         * @param address The address name of the store.
         *
         * @throws NullPointerException Raised if {@code address} is null.
         */
        Stores(final String address) {
            // Same null check and address creation as in Values.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /** Gets the address name of this sub-store. */
        @Override
        public PbStoreAddress getAddress() {
            // Returns the address built once in the constructor.
            return this.address;
        }
    }

}
