/*
 * Turns the answers on the node wizard pages, together with preset configurations passed in as
 * newInstanceConfig, into configuration objects, and registers each one in a shared
 * ConfigStatusObjectTable.Builder, the only state these methods write to. Each builder returns its
 * object so later builders can reference it by name. The network controller feeds the static
 * mapping, which feeds the network mapping. Controller, security profile, mapping and whitelist
 * feed the SIP transport, which feeds the user agent and registrar, while connections or
 * registrations become base routes of the SIP node that backs the telephony node. Optional objects
 * come back as empty PbOptionals when their page is off, and later builders then clear or skip the
 * matching reference.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaDataId;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStackAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_mapping.NetworkMappingAnynodefeMetaData;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistAnynodefeMetaData;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingAnynodefeMetaData;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip.SipStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarAnynodefeMetaData;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerAnynodefeMetaData;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionAnynodefeMetaData;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryAnynodefeMetaData;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryUserRecordTable;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.TelephonyStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeySourceSelection;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.telephony_media_sources.CountrySignals;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourceSignal;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.node_wizard.pages.CertificateAndPrivateKeySourceSelectionPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.node_wizard.pages.MediaSourcesPageOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.node_wizard.pages.ServerAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.node_wizard.pages.SipRegistrarPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.ImnTransportFlag;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.in.InNetwork;
import de.galberex.in.InNetworkList;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.in.filter.InFilterEntryHost;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.in.map.static_.InMapStaticTcpPortMapping;
import de.galberex.xzwo.in.map.static_.InMapStaticTcpPortMappingList;
import de.galberex.xzwo.in.map.static_.InMapStaticTcpPortMappingOffset;
import de.galberex.in.map.static_.InMapStaticUdpPortMapping;
import de.galberex.xzwo.in.map.static_.InMapStaticUdpPortMappingList;
import de.galberex.in.map.static_.InMapStaticUdpPortMappingOffset;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.in.tcp.InTcpOptions;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpOptions;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchList;
import de.galberex.xzwo.telms.TelmsSignalType;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;
import de.galberex.xzwo.usrt.UsrtUserRecord;
import de.galberex.xzwo.usrt.UsrtUserRecordApplication;
import de.galberex.xzwo.usrt.UsrtUserRecordApplicationTable;
import de.galberex.xzwo.usrt.UsrtUserRecordTable;
import de.galberex.xzwo.usrtsip.UsrtsipUser;
import de.galberex.xzwo.usrttelsipreg.UsrttelsipregRecord;
import de.galberex.xzwo.usrttelsipreg.UsrttelsipregRecordList;
import de.galberex.xzwo.usrttelsipreg.UsrttelsipregUser;

/**
 * Holds only static methods and no fields. Each builder gets the table builder it writes to as an
 * argument, so nothing is kept between calls except what callers keep in that table.
 */
public final class NodeWizardUtils {
    /**
     * Pairs a fresh random metadata id with the preset name and the compatibility value. The
     * builders below take the result as nodeWizardMetaData and embed it in each created object's
     * own metadata record, so objects given the same instance share one id.
     */
    public static NodeWizardMetaData buildMetaData(final TelephonyStackPresetName name, final PbIntUnsigned compatbility) {
        return NodeWizardMetaData.Builder.newInstance(NodeWizardMetaDataId.newRandomInstance(), name)
            .setCompatibility(compatbility)
            .build();
    }

    /**
     * Either reuses a controller already in the table or creates one, as the network controller
     * page selects. A reused controller is only rewritten when the ports page asks for different
     * UDP or TCP ranges. A created one starts from newInstanceConfig and takes its filter, DNS
     * query setting and port ranges from the pages. The result is empty only when a referenced
     * name is not in the table, and the static mapping, whitelist, transport and media negotiation
     * builders accept that empty value.
     */
    public static PbOptional<NetworkController> buildNetworkController(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final Overwrite<String> newInstanceComment,
        final NetworkControllerOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // Both pages are read up front because port ranges matter in either branch, through
        // different getters: the reuse branch compares getUdpPortRange and getTcpPortRange, while
        // the create branch reads the new-instance ranges.
        final NetworkControllerPageOptions networkControllerPage = options.getNetworkControllerPage();
        final PortsPageOptions portsPage = options.getPortsPage();

        // Both handled branches assign this and the default branch throws, so this initial value
        // is never returned as it stands.
        PbOptional<NetworkController> result = PbOptional.empty();
        switch (networkControllerPage.getSelection()) {
            case USE_REFERENCE:
                // Looks up the stack name chosen on the page. An empty result means no controller
                // of that name is in the table; then nothing is modified and the empty result is
                // returned.
                result = builder.networkControllers().get(networkControllerPage.getStackName());
                if (result.isPresent()) {
                    // A controller whose config has no UDP or TCP options is read through the
                    // option defaults, so the comparison below always has options whose port range
                    // it can compare. These defaulted options are only written back when a range
                    // actually differs, so an untouched controller keeps the absent options it
                    // had.
                    InUdpOptions udpOptions = result.get().getConfig().getUdpOptions().orDefault(
                            NetworkControllerOptions.getUdpOptionsDefault());
                    InTcpOptions tcpOptions = result.get().getConfig().getTcpOptions().orDefault(
                            NetworkControllerOptions.getTcpOptionsDefault());

                    final PbOptional<InUdpPortRange> newUdpRange = portsPage.getUdpPortRange();
                    final PbOptional<InUdpPortRange> currentUdpRange = udpOptions.getPortRange();
                    final PbOptional<InTcpPortRange> newTcpRange = portsPage.getTcpPortRange();
                    final PbOptional<InTcpPortRange> currentTcpRange = tcpOptions.getPortRange();

                    // Equality is checked on the optionals, so present against absent counts as a
                    // difference. When either protocol differs, both are rewritten from the page.
                    // For example, a page UDP range equal to the current one, with an empty page
                    // TCP range against a current TCP range from 5000 to 6000, rewrites UDP with
                    // the same range and sets the TCP range to the empty value.
                    if (!newUdpRange.equals(currentUdpRange) || !newTcpRange.equals(currentTcpRange)) {
                        udpOptions = udpOptions.newBuilder()
                                .setPortRange(newUdpRange)
                                .build();
                        tcpOptions = tcpOptions.newBuilder()
                                .setPortRange(newTcpRange)
                                .build();
                        final NetworkControllerOptions config = result.get().getConfig().newBuilder()
                                .setUdpOptions(udpOptions)
                                .setTcpOptions(tcpOptions)
                                .build();
                        // Only setConfig is called on the existing controller's builder; the name
                        // used for the lookup, the comment and the metadata are not set here.
                        result = PbOptional.of(result.get().newBuilder()
                                .setConfig(config)
                                .build());

                        // Written back through replace rather than add, because an entry with this
                        // name came out of this same table a few lines above.
                        builder.networkControllers().replace(result.get());
                    }
                }
                break;

            case CREATE_NEW:
                // The created controller starts from the preset configuration, and each step below
                // lays one page choice over it, leaving preset fields the pages say nothing about
                // as they were.
                final NetworkControllerOptions.Builder configBuilder = newInstanceConfig.newBuilder();

                // setup filter
                configBuilder.setNetworkFilter(networkControllerPage.getNewInstanceNetworkFilter()
                        .orElse(NetworkFilter.getDefaultInstance()));

                // setup query domain names
                InDnsOptions dnsOptions = configBuilder.getDnsOptions().orDefault(NetworkControllerOptions.getDnsOptionsDefault());
                // The page holds a query-domain-names choice while the config holds its inverse, a
                // disable flag. A default page value resets the disable flag to default. The DNS
                // options are only rebuilt when the flag is not already default, so preset DNS
                // options stay untouched when there is nothing to change.
                if (networkControllerPage.getNewInstanceQueryDomainNames().isDefault()) {
                    if (!dnsOptions.getDisableQueryDomainNames().isDefault()) {
                        configBuilder.setDnsOptions(
                                dnsOptions.newBuilder()
                                        .setDisableQueryDomainNames(PbDefaultable.getDefault())
                                        .build());
                    }
                }
                else {
                    // An explicit page value is stored negated: a page value of true gives disable
                    // false, and false gives disable true. This branch covers a config flag that
                    // is still default and so has no value to compare against.
                    if (dnsOptions.getDisableQueryDomainNames().isDefault()) {
                        configBuilder.setDnsOptions(
                                dnsOptions.newBuilder()
                                        .setDisableQueryDomainNames(
                                                !networkControllerPage.getNewInstanceQueryDomainNames().get())
                                        .build());
                    }
                    else if (dnsOptions.getDisableQueryDomainNames().get() != !networkControllerPage.getNewInstanceQueryDomainNames().get()) {
                        // An explicit config flag is rewritten only when it disagrees with the
                        // negated page value; when it already matches, the DNS options are left as
                        // they are. After this block the disable flag is either default, for a
                        // default page value, or the negation of the page value.
                        configBuilder.setDnsOptions(
                                dnsOptions.newBuilder()
                                        .setDisableQueryDomainNames(
                                                !networkControllerPage.getNewInstanceQueryDomainNames().get())
                                        .build());
                    }
                }

                // setup port ranges
                if (portsPage.getNewInstanceUdpPortRange().isPresent()) {
                    // Only a range given on the page replaces the UDP range. Without one, the
                    // preset's UDP options stay exactly as configured, including their absence,
                    // because nothing is written.
                    final InUdpOptions udpOptions = configBuilder.getUdpOptions().orDefault(
                            NetworkControllerOptions.getUdpOptionsDefault());
                    configBuilder.setUdpOptions(
                            udpOptions.newBuilder()
                                    .setPortRange(portsPage.getNewInstanceUdpPortRange().get())
                                    .build());
                }
                // Same rule for TCP, independent of UDP, so a page may set one protocol's range
                // and leave the other at the preset's value.
                if (portsPage.getNewInstanceTcpPortRange().isPresent()) {
                    final InTcpOptions tcpOptions = configBuilder.getTcpOptions().orDefault(
                            NetworkControllerOptions.getTcpOptionsDefault());
                    configBuilder.setTcpOptions(
                            tcpOptions.newBuilder()
                                    .setPortRange(portsPage.getNewInstanceTcpPortRange().get())
                                    .build());
                }

                // build final object
                final NetworkControllerAnynodefeMetaData metaData = NetworkControllerAnynodefeMetaData.Builder.newInstance()
                    .setNodeWizard(nodeWizardMetaData)
                    .build();
                // The page's stack name is used when given, otherwise a new UUID name. The comment
                // comes from the overwrite when it is set, then from the page's new-instance
                // comment, and finally from an empty string.
                result = PbOptional.of(NetworkController.Builder.newInstance(
                        networkControllerPage.getNewInstanceStackName().orElse(CsObjectRecordName.newUuidInstance()))
                    .setComment(newInstanceComment.orElse(networkControllerPage.getNewInstanceComment().orElse("")))
                    .setConfig(configBuilder.build())
                    .setAnynodefeMetaData(metaData)
                    .build());

                // A newly built controller goes in with add, unlike the replace in the reuse
                // branch.
                builder.networkControllers().add(result.get());
                break;

            default:
                // Any selection value other than the two handled ones ends the build with this
                // error instead of returning a controller that nothing configured.
                throw new UnimplementedEnumError(networkControllerPage.getSelection());
        }

        // Present in the create branch, and in the reuse branch when the name was found, there
        // possibly with rewritten port ranges.
        return result;
    }

    /**
     * Creates a new security profile with a UUID name and marks its digital identity and trust as
     * set up below. Its private identity-and-trust options are filled either from an ACME order or
     * from the certificate, key and chain pages. A certificate enrollment CA root from the
     * certificate page is added to the trusted certificates in both cases. The private options are
     * written back only when one of these steps supplied data, and the profile is stored with
     * replace.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final Overwrite<String> newInstanceComment,
        final NetworkSecurityProfileOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final CertificateAndPrivateKeySourceSelectionPageOptions certificateAndPrivateKeySourcePage = options.getCertificateAndPrivateKeySourceSelectionPage();
        final CertificateAndPrivateKeyPageOptions certificateAndPrivateKeyPage = options.getCertificateAndPrivateKeyPage();
        final CertificateChainPageOptions certificateChainPage = options.getCertificateChainPage();
        final AcmeServicePageOptions acmeServicePage = options.getAcmeServicePage();
        final AcmeAccountPageOptions acmeAccountPage = options.getAcmeAccountPage();
        final AcmeOrderPageOptions acmeOrderPage = options.getAcmeOrderPage();

        final NetworkSecurityProfileOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // Set unconditionally, so even a profile that gets no certificate input at all carries
        // this setup value instead of whichever setup the preset chose.
        configBuilder.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW);
        // Records whether the private options builder received page data. Without the flag, the
        // identity assembled below from the default instance would reach the config even when the
        // pages supplied nothing, and could replace a preset that had no identity.
        boolean changes = false;
        final DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder
                = configBuilder.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

        // The ACME selection bypasses the certificate, key and chain pages entirely; any other
        // selection goes through those pages and never touches the issuance key or vault fields.
        if (certificateAndPrivateKeySourcePage.getSelection() == CertificateAndPrivateKeySourceSelection.ACME) {
            // The service, account and order identifiers are each read with get() without a
            // presence check, so all three ACME pages must hold their identifier whenever ACME is
            // the selected source.
            final AcmeCertificateIssuanceKey letsEncryptIssuanceKey = AcmeCertificateIssuanceKey.Builder.newInstance(
                            acmeServicePage.getServiceIdentifier().get(),
                            acmeAccountPage.getAccountIdentifier().get(),
                            acmeOrderPage.getOrderIdentifier().get())
                    .build();
            // The vault identity mode goes together with the issuance key and a vault identifier.
            // A new random vault identifier is drawn on each call, so each profile built this way
            // gets its own.
            privateDigitalIdentityAndTrustOptionsBuilder.setIdentityMode(CryX509StackIdentityMode.VAULT);
            privateDigitalIdentityAndTrustOptionsBuilder.setIdentityCertificateIssuanceKey(letsEncryptIssuanceKey)
                    .setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());
            changes = true;
        }
        else {
            // Starts from the identity in the preset's private options, or from the default
            // identity when there is none, so certificate fields the pages do not set keep their
            // preset values.
            final CryX509Identity.Builder identityBuilder = privateDigitalIdentityAndTrustOptionsBuilder
                    .getIdentity()
                    .orElse(CryX509Identity.getDefaultInstance())
                    .newBuilder();
            // An activated certificate page supplies certificate and private key together, as one
            // pair; an inactive page leaves the preset's pair in place and does not count as a
            // change.
            if (certificateAndPrivateKeyPage.isActivated()) {
                changes = true;
                identityBuilder.setCertificate(
                        certificateAndPrivateKeyPage.getCertificate());
                identityBuilder.setPrivateKey(
                        certificateAndPrivateKeyPage.getPrivateKey());
            }
            // A non-empty chain is appended after the extra certificates the identity already has,
            // so preset extra certificates stay first and the page chain follows in its own order.
            // An empty chain leaves them unchanged and does not count as a change.
            if (!certificateChainPage.getCertificateChain().isEmpty()) {
                changes = true;
                final CryX509CertificateList.Builder extraCertificates = identityBuilder.getExtraCertificates().newBuilder();

                extraCertificates.addAll(certificateChainPage.getCertificateChain());

                identityBuilder.setExtraCertificates(extraCertificates.build());
            }
            // The identity is stored into the private options builder even when neither page
            // contributed, but it only reaches the config if this branch or the
            // trusted-certificate step below set the changes flag.
            privateDigitalIdentityAndTrustOptionsBuilder.setIdentity(identityBuilder.build());
        }

        // Runs after both branches, including ACME. The root is added only when present and not
        // yet in the trusted list, so a root the preset already trusts neither marks a change nor
        // appears twice.
        if (certificateAndPrivateKeyPage.getCertEnrollmentCaRootCertificate().isPresent() &&
            !privateDigitalIdentityAndTrustOptionsBuilder
                    .getTrustedCertificates().contains(certificateAndPrivateKeyPage.getCertEnrollmentCaRootCertificate().get())) {
            changes = true;

            final CryX509CertificateList.Builder newTrustedCertificatesBuilder =
                    privateDigitalIdentityAndTrustOptionsBuilder
                            .getTrustedCertificates().newBuilder();

            // Added to a builder made from the current trusted list, so all existing trusted
            // certificates stay ahead of the new root.
            newTrustedCertificatesBuilder.add(certificateAndPrivateKeyPage.getCertEnrollmentCaRootCertificate().get());

            privateDigitalIdentityAndTrustOptionsBuilder
                    .setTrustedCertificates(newTrustedCertificatesBuilder.build());
        }

        // Without any change the preset's private options stay as passed in, and the identity
        // assembled above is dropped.
        if (changes) {
            configBuilder.setPrivateDigitalIdentityAndTrustOptions(
                    privateDigitalIdentityAndTrustOptionsBuilder.build());
        }
        final NetworkSecurityProfileAnynodefeMetaData metaData = NetworkSecurityProfileAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        // The name is a new UUID on each call. The comment falls back to the name page comment,
        // not to a page-specific comment as in the network controller.
        final NetworkSecurityProfile result = NetworkSecurityProfile.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment())).setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();

        // Stored through replace, unlike most builders here, which add their new objects.
        builder.networkSecurityProfiles().replace(result);

        return result;
    }

    /**
     * Builds a static NAT mapping when the NAT traversal page is active, and otherwise returns
     * empty, which also makes buildNetworkMapping return empty. The external host always comes
     * from the page. Port mappings are only rebuilt when the page's port mappings are switched on,
     * each with an offset computed as external port minus internal port. The controller's port
     * range, or the full port span without one, is mapped as one block from the page's first
     * external port.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<NetworkController> networkController,
        final Overwrite<String> newInstanceComment,
        final NetworkStaticMappingOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkController, "networkController");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final NatTraversalPageOptions natTraversalPage = options.getNatTraversalPage();
        if (!natTraversalPage.isActivated()) {
            return PbOptional.empty();
        }

        final NetworkStaticMappingOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // The host is set even with port mappings off; such a host-only mapping keeps the preset's
        // port mapping lists untouched.
        configBuilder.setHost(natTraversalPage.getExternalHost());

        if (natTraversalPage.isPortMappingsActivated()) {
            // setup TCP port mappings
            final SipsnPort transportPort = options.getPortsPage().getTransportPort().orDefault(
                    PortsPageOptions.getTransportPortDefault());
            // The SIP transport and TLS ports fall back to the ports page defaults when unset, so
            // an internal port exists for the offset arithmetic below.
            final SipsnPort transportTlsPort = options.getPortsPage().getTransportTlsPort().orDefault(
                    PortsPageOptions.getTransportTlsPortDefault());
            // Null marks a range that no controller supplied; it is replaced below by the full
            // port span, so the range mappings always have a first port to compute from.
            InTcpPortRange tcpPortRange = null;
            InUdpPortRange udpPortRange = null;

            // A controller without explicit TCP or UDP options is read through the defaults, and a
            // missing port range there leaves the variable null as well, the same as an absent
            // controller.
            if (networkController.isPresent()) {
                tcpPortRange = networkController.get().getConfig().getTcpOptions().orDefault(
                        NetworkControllerOptions.getTcpOptionsDefault()).getPortRange().orElse(null);
                udpPortRange = networkController.get().getConfig().getUdpOptions().orDefault(
                        NetworkControllerOptions.getUdpOptionsDefault()).getPortRange().orElse(null);
            }
            // Without a range from the controller, the whole span from 1 to 65535 is used. For
            // example, a first external TCP port of 1001 then gives an offset of 1001 minus 1,
            // which is 1000, for the whole span.
            if (tcpPortRange == null) {
                tcpPortRange = InTcpPortRange.newInstance(TcpPort.newInstance(1), TcpPort.newInstance(65535));
            }
            if (udpPortRange == null) {
                udpPortRange = InUdpPortRange.newInstance(UdpPort.newInstance(1), UdpPort.newInstance(65535));
            }

            // Collects up to three TCP mappings in this order: the plain transport port, the TLS
            // port, then the controller range. Each is optional and decided by its own check.
            final InMapStaticTcpPortMappingList.Builder tcpPortMappingListBuilder = InMapStaticTcpPortMappingList.Builder.newInstance();

            // A mapping is added only when the external port is set, the internal port passes the
            // TCP port check and the difference passes the offset check. For example, internal
            // 5060 and external 15060 give an offset of 10000 for a range built from port 5060
            // alone.
            if (natTraversalPage.getExternalTransportPort().isPresent() && TcpPort.isOk(transportPort.intValue()) &&
                    InMapStaticTcpPortMappingOffset.isOk(natTraversalPage.getExternalTransportPort().get().intValue() -
                    transportPort.intValue())) {
                final TcpPort internalPort = TcpPort.newInstance(transportPort.intValue());
                // The offset is computed from the port object just built, whose value is the
                // transport port already checked in the condition, so the value checked and the
                // value stored are the same.
                final InMapStaticTcpPortMappingOffset offset = InMapStaticTcpPortMappingOffset.newInstance(
                        natTraversalPage.getExternalTransportPort().get().intValue() - internalPort.intValue());
                tcpPortMappingListBuilder.add(
                        InMapStaticTcpPortMapping.Builder.newInstance(InTcpPortRange.newInstance(internalPort, 1))
                                .setOffset(offset)
                                .build());
            }

            // Same rule for the TLS port, with its own external port and offset. For example,
            // internal 5061 and external 25061 give an offset of 20000, independent of the plain
            // transport port's offset.
            if (natTraversalPage.getExternalTransportTlsPort().isPresent() && TcpPort.isOk(transportTlsPort.intValue()) &&
                    InMapStaticTcpPortMappingOffset.isOk(natTraversalPage.getExternalTransportTlsPort().get().intValue() -
                    transportTlsPort.intValue())) {
                final TcpPort internalTlsPort = TcpPort.newInstance(transportTlsPort.intValue());
                final InMapStaticTcpPortMappingOffset offset = InMapStaticTcpPortMappingOffset.newInstance(
                        natTraversalPage.getExternalTransportTlsPort().get().intValue() - internalTlsPort.intValue());
                tcpPortMappingListBuilder.add(
                        InMapStaticTcpPortMapping.Builder.newInstance(InTcpPortRange.newInstance(internalTlsPort, 1))
                                .setOffset(offset)
                                .build());
            }

            // The whole controller TCP range is shifted by one offset taken from its first port.
            // For example, a range starting at 10000 with a first external port of 40000 gives an
            // offset of 30000, stored once for the whole range.
            if (natTraversalPage.getFirstExternalTcpPort().isPresent() &&
                    InMapStaticTcpPortMappingOffset.isOk(natTraversalPage.getFirstExternalTcpPort().get().intValue() -
                    tcpPortRange.getFirstPort().intValue())) {
                final InMapStaticTcpPortMappingOffset offset = InMapStaticTcpPortMappingOffset.newInstance(
                        natTraversalPage.getFirstExternalTcpPort().get().intValue() - tcpPortRange.getFirstPort().intValue());
                tcpPortMappingListBuilder.add(
                        InMapStaticTcpPortMapping.Builder.newInstance(tcpPortRange)
                                .setOffset(offset)
                                .build());
            }

            // The UDP list gets at most two mappings, the transport port and the controller range;
            // the TLS port is mapped for TCP only.
            final InMapStaticUdpPortMappingList.Builder udpPortMappingListBuilder = InMapStaticUdpPortMappingList.Builder.newInstance();

            // Mirrors the TCP transport-port mapping, using the UDP port check and UDP types for
            // the port, range and offset.
            if (natTraversalPage.getExternalTransportPort().isPresent() && UdpPort.isOk(transportPort.intValue()) &&
                    InMapStaticTcpPortMappingOffset.isOk(natTraversalPage.getExternalTransportPort().get().intValue() -
                    transportPort.intValue())) {
                final UdpPort internalPort = UdpPort.newInstance(transportPort.intValue());
                final InMapStaticUdpPortMappingOffset offset = InMapStaticUdpPortMappingOffset.newInstance(
                        natTraversalPage.getExternalTransportPort().get().intValue() - internalPort.intValue());
                udpPortMappingListBuilder.add(
                        InMapStaticUdpPortMapping.Builder.newInstance(InUdpPortRange.newInstance(internalPort, 1))
                                .setOffset(offset)
                                .build());
            }

            // Mirrors the TCP range mapping with the UDP range and the page's first external UDP
            // port. For example, the fallback range starting at 1 with a first external port of
            // 30001 gives an offset of 30000.
            if (natTraversalPage.getFirstExternalUdpPort().isPresent() &&
                    InMapStaticTcpPortMappingOffset.isOk(natTraversalPage.getFirstExternalUdpPort().get().intValue() -
                    udpPortRange.getFirstPort().intValue())) {
                final InMapStaticUdpPortMappingOffset offset = InMapStaticUdpPortMappingOffset.newInstance(
                        natTraversalPage.getFirstExternalUdpPort().get().intValue() - udpPortRange.getFirstPort().intValue());
                udpPortMappingListBuilder.add(
                        InMapStaticUdpPortMapping.Builder.newInstance(udpPortRange)
                                .setOffset(offset)
                                .build());
            }

            // Both lists are set once port mappings are on, even when no entry qualified, so an
            // empty list then replaces any mappings the preset carried. With port mappings off,
            // the preset lists stay.
            configBuilder.setTcpPortMappings(tcpPortMappingListBuilder.build());
            configBuilder.setUdpPortMappings(udpPortMappingListBuilder.build());
        }

        NetworkStaticMappingAnynodefeMetaData metaData = NetworkStaticMappingAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final PbOptional<NetworkStaticMapping> result = PbOptional.of(NetworkStaticMapping.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build());

        // Added to the table; buildNetworkMapping later uses this object's name as its backend
        // stack name.
        builder.networkStaticMappings().add(result.get());

        return result;
    }

    /**
     * Wraps a static mapping in a network mapping that names it as its backend, and returns empty
     * without one, so the NAT traversal page alone decides whether either object exists. The
     * result goes on to the transport and media negotiation builders, which clear their mapping
     * reference when it is empty.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<NetworkStaticMapping> networkStaticMapping,
        final Overwrite<String> newInstanceComment,
        final NetworkMappingOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkStaticMapping, "networkStaticMapping");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        if (!networkStaticMapping.isPresent()) {
            return PbOptional.empty();
        }

        final NetworkMappingOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // The static mapping is referenced only through its name, so the link holds through the
        // table entry that buildNetworkStaticMapping added under that name.
        configBuilder.setBackendStackName(networkStaticMapping.get().getName());

        final NetworkMappingAnynodefeMetaData metaData = NetworkMappingAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final PbOptional<NetworkMapping> result = PbOptional.of(NetworkMapping.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build());

        builder.networkMappings().add(result.get());

        return result;
    }

    /**
     * Returns empty when the whitelist page is off. Otherwise it starts from the page's own
     * entries and may add one entry each for the remote SIP domain host, the remote station host,
     * the registrar IRI and the proxy IRI, then entries for the node's own address. Each source
     * counts only when the page enables it and its value is present. Entries already in the list,
     * and values for which InFilterEntry.of yields nothing, are skipped. The whitelist is tied to
     * the controller by name, or to no controller.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<NetworkController> networkController,
        final InNwInterfaceTable interfaceTable,
        final ConfigStatusObjectTable objectTable,
        final Overwrite<String> newInstanceComment,
        final NetworkPeerWhitelistOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkController, "networkController");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final WhitelistPageOptions whitelistPage = options.getWhitelistPage();
        if (!whitelistPage.isActivated()) {
            return PbOptional.empty();
        }

        final NetworkPeerWhitelistOptions.Builder configBuilder = newInstanceConfig.newBuilder();

        // Built from the page's entries, so manually entered entries come first and derived ones
        // follow in the order of the checks below.
        final InFilterEntryList.Builder entryListBuilder = whitelistPage.getEntries().newBuilder();
        if (whitelistPage.isRemoteSipDomainActivated() && options.getRemoteSipDomainPage().getSipDomain().getHost().isPresent()) {
            final PbOptional<InFilterEntry> newEntry = InFilterEntry.of(options.getRemoteSipDomainPage().getSipDomain().getHost().get());
            // The contains check keeps repeats out of the list when two sources yield equal
            // entries, or when the page already lists one that a source would add.
            if (newEntry.isPresent() && !entryListBuilder.contains(newEntry.get())) {
                entryListBuilder.add(newEntry.get());
            }
        }
        if (whitelistPage.isRemoteStationActivated() && options.getRemoteStationPage().getHost().isPresent()) {
            final PbOptional<InFilterEntry> newEntry = InFilterEntry.of(options.getRemoteStationPage().getHost().get());
            if (newEntry.isPresent() && !entryListBuilder.contains(newEntry.get())) {
                entryListBuilder.add(newEntry.get());
            }
        }
        if (whitelistPage.isSipRegistrarActivated() && options.getSipRegistrationPage().getRegistrarIri().isPresent()) {
            final PbOptional<InFilterEntry> newEntry = InFilterEntry.of(options.getSipRegistrationPage().getRegistrarIri().get());
            if (newEntry.isPresent() && !entryListBuilder.contains(newEntry.get())) {
                entryListBuilder.add(newEntry.get());
            }
        }
        if (whitelistPage.isProxyActivated() && options.getProxyPage().getIri().isPresent()) {
            final PbOptional<InFilterEntry> newEntry = InFilterEntry.of(options.getProxyPage().getIri().get());
            if (newEntry.isPresent() && !entryListBuilder.contains(newEntry.get())) {
                entryListBuilder.add(newEntry.get());
            }
        }
        // The own address and its networks come from the controller page, resolved against the
        // interface table and the object table; without an address this source adds nothing.
        if (whitelistPage.isOwnSubnetActivated()) {
            final Pair<PbOptional<InAddress>, InNetworkList> ownSubnet = options.getNetworkControllerPage().findAddress(interfaceTable, objectTable);
            if (ownSubnet.getValue0().isPresent()) {
                // The address is matched through its string form as an address entry, with SIP DNS
                // SRV prefixes added and any IP version accepted.
                InFilterEntryHost entryHost = InFilterEntryHost.newInstance(ownSubnet.getValue0().get().toString());
                InFilterEntry.Builder entryBuilder = InFilterEntry.Builder.newInstance(entryHost)
                        .setFlags(InFilterEntryFlag.ADDRESS).addSipDnsSrvPrefixes().setAddressVersion(InAddressVersionFilter.getAnyVersionInstance());
                // With no networks a single entry without matching bits is added; otherwise one
                // entry per network follows, each carrying that network's prefix length.
                if (ownSubnet.getValue1().isEmpty()) {
                    final InFilterEntry newEntry = entryBuilder.build();
                    if (!entryListBuilder.contains(newEntry)) {
                        entryListBuilder.add(newEntry);
                    }
                }
                else {
                    // The entry builder is reused across iterations and only the matching bits
                    // change between builds. For example, an address with networks of prefix
                    // length 24 and 16 yields two entries with 24 and 16 matching bits, and a
                    // repeated prefix length is dropped by the contains check.
                    for (final InNetwork inNetwork : ownSubnet.getValue1()) {
                        entryBuilder.setAddressMatchingBits(inNetwork.getPrefixLength());
                        final InFilterEntry newEntry = entryBuilder.build();
                        if (!entryListBuilder.contains(newEntry)) {
                            entryListBuilder.add(newEntry);
                        }
                    }
                }
            }
        }
        // The entries are set even when no source added anything, so the page list replaces the
        // preset's entries.
        configBuilder.setEntries(entryListBuilder.build());

        // An absent controller explicitly clears the stack name instead of keeping a name from the
        // preset.
        if (networkController.isPresent()) {
            configBuilder.setStackName(networkController.get().getName());
        }
        else {
            configBuilder.setStackName(PbOptional.empty());
        }

        final NetworkPeerWhitelistAnynodefeMetaData metaData = NetworkPeerWhitelistAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final NetworkPeerWhitelist result = NetworkPeerWhitelist.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();

        builder.networkPeerWhitelists().add(result);

        return PbOptional.of(result);
    }

    /**
     * Creates the SIP transport stack, which links the controller, security profile, mapping and
     * whitelist by name and takes its plain and TLS ports from the ports page. Each optional
     * reference is set when present and explicitly cleared when absent, so no such name from the
     * preset survives. The result is the base that buildSipUserAgent and buildSipRegistrar
     * reference.
     */
    public static SipStack buildSipTransport(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<NetworkController> networkController,
        final NetworkSecurityProfile networkSecurityProfile,
        final PbOptional<NetworkMapping> networkMapping,
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
        final Overwrite<String> newInstanceComment,
        final SipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkController, "networkController");
        PbArguments.checkNotNull(networkSecurityProfile, "networkSecurityProfile");
        PbArguments.checkNotNull(networkMapping, "networkMapping");
        PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final PortsPageOptions portsPage = options.getPortsPage();
        final SipOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        final SipTransportLayerOptions.Builder transportOptionsBuilder = configBuilder.getTransportOptions().newBuilder();
        // The ports are copied as the page holds them, default or explicit, without the fallback
        // to the page defaults that buildNetworkStaticMapping applies for its arithmetic.
        transportOptionsBuilder.setPort(portsPage.getTransportPort());
        transportOptionsBuilder.setTlsPort(portsPage.getTransportTlsPort());
        if (networkController.isPresent()) {
            transportOptionsBuilder.setNetworkControllerName(networkController.get().getName());
        }
        else {
            transportOptionsBuilder.setNetworkControllerName(PbOptional.empty());
        }
        // The security profile is a required object here, so the transport always names one.
        transportOptionsBuilder.setNetworkSecurityProfileName(networkSecurityProfile.getName());
        if (networkMapping.isPresent()) {
            transportOptionsBuilder.setNetworkMappingName(networkMapping.get().getName());
        }
        else {
            transportOptionsBuilder.setNetworkMappingName(PbOptional.empty());
        }
        if (networkPeerWhitelist.isPresent()) {
            transportOptionsBuilder.setNetworkPeerWhitelistName(networkPeerWhitelist.get().getName());
        }
        else {
            transportOptionsBuilder.setNetworkPeerWhitelistName(PbOptional.empty());
        }
        // The transport options builder began from the preset's transport options, so fields not
        // set above keep their preset values.
        configBuilder.setTransportOptions(transportOptionsBuilder.build());

        final SipStackAnynodefeMetaData metaData = SipStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final SipStack result = SipStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();

        builder.sipStacks().add(result);

        return result;
    }

    /**
     * Creates the SDP media negotiation stack and points its network options at the controller and
     * mapping by name, or clears them. When the whitelist page is active, it also aligns the UDP
     * negotiated-peers-only transport flag with the page's choice to allow only negotiated peers
     * for RTP. Transport options are written back only when that flag actually changed.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<NetworkController> networkController,
        final PbOptional<NetworkMapping> networkMapping,
        final Overwrite<String> newInstanceComment,
        final MediaNegotiationViaSdpOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkController, "networkController");
        PbArguments.checkNotNull(networkMapping, "networkMapping");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final WhitelistPageOptions whitelistPage = options.getWhitelistPage();
        final MediaNegotiationViaSdpOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        final MediaNegotiationNetworkOptions.Builder networkOptionsBuilder = configBuilder.getNetworkOptions().newBuilder();
        if (networkController.isPresent()) {
            networkOptionsBuilder.setNetworkControllerName(networkController.get().getName());
        }
        else {
            networkOptionsBuilder.setNetworkControllerName(PbOptional.empty());
        }
        if (networkMapping.isPresent()) {
            networkOptionsBuilder.setNetworkMappingName(networkMapping.get().getName());
        }
        else {
            networkOptionsBuilder.setNetworkMappingName(PbOptional.empty());
        }

        // Absent transport options are read through defaults derived from the builder's own
        // defaults, so the flag check works on a full flag set; these defaults are stored only if
        // the flag changes.
        ImnOptions transportImnOptions = configBuilder.getTransportImnOptions().orDefault(
                MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(configBuilder.getDefaults()));

        boolean transportImnOptionsUpdated = false;
        PbFlagSet<ImnTransportFlag> transportFlags = transportImnOptions.getTransportFlags().orDefault(
                ImnOptions.getTransportFlagsDefault(transportImnOptions.getDefaults()));
        // Only an active whitelist page can change the flag, and only when the flag's presence
        // differs from the page choice. For example, an active page asking for negotiated peers
        // only while the flag is absent adds it; an inactive page leaves the flag as it is
        // whatever the page holds.
        if (whitelistPage.isActivated() && transportFlags.getKnownFlags()
                    .contains(ImnTransportFlag.UDP_NEGOTIATED_PEERS_ONLY) != whitelistPage.isAllowOnlyNegotiatedPeersForRtp()) {
            if (whitelistPage.isAllowOnlyNegotiatedPeersForRtp()) {
                transportFlags = transportFlags.addKnownFlags(ImnTransportFlag.UDP_NEGOTIATED_PEERS_ONLY);
            }
            else {
                transportFlags = transportFlags.removeKnownFlags(ImnTransportFlag.UDP_NEGOTIATED_PEERS_ONLY);
            }

            transportImnOptions = transportImnOptions.newBuilder().setTransportFlags(transportFlags).build();
            transportImnOptionsUpdated = true;
        }

        // Network options are written on every call, because the controller and mapping names were
        // set or cleared above.
        configBuilder.setNetworkOptions(networkOptionsBuilder.build());
        // Skipping the write when nothing changed keeps absent preset transport options absent,
        // instead of storing the defaults read above.
        if (transportImnOptionsUpdated) {
            configBuilder.setTransportImnOptions(transportImnOptions);
        }

        final MediaNegotiationViaSdpStackAnynodefeMetaData metaData = MediaNegotiationViaSdpStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final MediaNegotiationViaSdpStack result = MediaNegotiationViaSdpStack.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();

        builder.mediaNegotiationViaSdpStacks().add(result);

        return result;
    }

    /**
     * Creates a client authentication stack from the preset configuration when the client
     * authentication page is active, and returns empty otherwise. The page's credentials are not
     * stored in this stack: buildSipUserAgent and buildStandardTransportConnectionOptions put them
     * into their client policies together with this stack's name. The apply methods further down
     * choose which of those two receives the profile.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final Overwrite<String> newInstanceComment,
        final SipAuthenticationOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final ClientAuthenticationPageOptions clientAuthenticationPage = options.getClientAuthenticationPage();
        if (!clientAuthenticationPage.isActivated()) {
            return PbOptional.empty();
        }

        final SipAuthenticationStackAnynodefeMetaData metaData = SipAuthenticationStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        // The preset configuration is used unchanged; unlike the server profile, no realm or
        // directory is set.
        final PbOptional<SipAuthenticationStack> result = PbOptional.of(SipAuthenticationStack.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(newInstanceConfig)
                .setAnynodefeMetaData(metaData)
                .build());

        builder.sipAuthenticationStacks().add(result.get());

        return result;
    }

    /**
     * Builds a static user directory with one user record holding up to two application records: a
     * registrar match record when useRegistrarUserAddressMatch is set, and a SIP credentials
     * record when the server authentication page is active. With neither, nothing is added and
     * empty is returned; buildServerAuthenticationProfile, given that empty result, keeps the
     * preset's directory name.
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final boolean useRegistrarUserAddressMatch,
        final Overwrite<String> newInstanceComment,
        final StaticUserDirectoryOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final StaticUserDirectoryAnynodefeMetaData metaData = StaticUserDirectoryAnynodefeMetaData.Builder.newInstance()
            .setNodeWizard(nodeWizardMetaData)
            .build();
        final ServerAuthenticationPageOptions serverAuthenticationPage = options.getServerAuthenticationPage();

        final UsrtUserRecordApplicationTable.Builder applicationRecordsBuilder = UsrtUserRecordApplicationTable.Builder.newInstance();
        if (useRegistrarUserAddressMatch) {
            final SipRegistrarPageOptions sipRegistrarPage = options.getSipRegistrarPage();
            // The registrar record matches any address of record, and its match list holds the
            // registrar page's user address match as its only entry.
            TelMatchList.Builder matchesBuilder = TelMatchList.Builder.newInstance(1);
            matchesBuilder.add(sipRegistrarPage.getUserAddressMatch());
            UsrttelsipregRecordList.Builder recordsBuilder = UsrttelsipregRecordList.Builder.newInstance(1);
            recordsBuilder.add(UsrttelsipregRecord.Builder.newInstance()
                    .setAorMatch(TelMatch.getMatchAlwaysInstance())
                    .setMatches(matchesBuilder.build())
                    .build());
            final UsrttelsipregUser user = UsrttelsipregUser.Builder.newInstance()
                .setRecords(recordsBuilder.build())
                .build();
            // Each application record is keyed by its user type's application name, so the
            // registrar record and the credentials record stay distinct within the one user.
            applicationRecordsBuilder.add(
                UsrtUserRecordApplication.Builder.newInstance(UsrttelsipregUser.APPLICATION_NAME)
                        .setRecord(user.store())
                        .build());
        }
        if (serverAuthenticationPage.isActivated()) {
            final UsrtsipUser user = UsrtsipUser.Builder.newInstance()
                .setCredentials(serverAuthenticationPage.getCredentials())
                .build();
            // The credentials record is stored with the serialization store options, while the
            // registrar record above uses plain store().
            applicationRecordsBuilder.add(
                UsrtUserRecordApplication.Builder.newInstance(UsrtsipUser.APPLICATION_NAME)
                        .setRecord(user.store(PbStoreOptions.SERIALIZATION_INSTANCE))
                        .build());
        }
        if (applicationRecordsBuilder.isEmpty()) {
            // neither registrar authentication nor stack authentication => no static user directory required
            return PbOptional.empty();
        }

        final UsrtUserRecordTable.Builder userRecordsBuilder = UsrtUserRecordTable.Builder.newInstance();
        // The single user record is named by the name page comment, the same text most builders
        // here use as the fallback comment.
        userRecordsBuilder.add(
            UsrtUserRecord.Builder.newInstance(options.getNamePage().getComment())
                .setApplicationRecords(applicationRecordsBuilder.build())
                .build());

        // The record table is converted to the configuration table type and set as the user
        // records, taking the place of the preset's records.
        final StaticUserDirectoryOptions config = newInstanceConfig.newBuilder()
            .setUserRecords(StaticUserDirectoryUserRecordTable.fromXzwo(userRecordsBuilder.build()))
            .build();
        final PbOptional<StaticUserDirectory> result = PbOptional.of(
            StaticUserDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(config)
                .setAnynodefeMetaData(metaData)
                .build());

        builder.staticUserDirectories().add(result.get());

        return result;
    }

    /**
     * Creates the server authentication stack when the server authentication page is active, and
     * returns empty otherwise. It sets a fixed server realm and, when a directory is supplied,
     * names it as the server user directory. The result is what buildSipUserAgent and
     * buildSipRegistrar link into their server policies.
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<? extends Directory<?, ?>> directory,
        final Overwrite<String> newInstanceComment,
        final SipAuthenticationOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(directory, "directory");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final ServerAuthenticationPageOptions serverAuthenticationPage = options.getServerAuthenticationPage();
        if (!serverAuthenticationPage.isActivated()) {
            return PbOptional.empty();
        }

        final SipAuthenticationOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // The realm is one fixed literal for each stack built here, set over whatever realm the
        // preset holds.
        configBuilder.setServerRealm("anynode");
        // Without a directory the preset's directory name is kept, not cleared, unlike the
        // optional references in the transport builders.
        if (directory.isPresent()) {
            configBuilder.setServerUserDirectoryName(directory.get().getName());
        }

        final SipAuthenticationStackAnynodefeMetaData metaData = SipAuthenticationStackAnynodefeMetaData.Builder.newInstance()
            .setNodeWizard(nodeWizardMetaData)
            .build();
        final PbOptional<SipAuthenticationStack> result = PbOptional.of(
            SipAuthenticationStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build());

        builder.sipAuthenticationStacks().add(result.get());

        return result;
    }

    /**
     * Creates the SIP user agent on top of the transport and media negotiation stacks. A present
     * client profile yields one client policy, with the page's credentials and the profile's name,
     * used for both plain and proxy client authentication; a present server profile yields the
     * server policy. Absent profiles leave the preset's policies in place.
     * applyClientAuthenticationProfileToSipUserAgent yields a present profile only for REGISTRAR
     * and TRUNK interconnections.
     */
    public static SipUserAgentStack buildSipUserAgent(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final SipStack sipTransport,
        final MediaNegotiationViaSdpStack mediaNegotiation,
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
        final Overwrite<String> newInstanceComment,
        final SipUserAgentOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipTransport, "sipTransport");
        PbArguments.checkNotNull(mediaNegotiation, "mediaNegotiation");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");
        PbArguments.checkNotNull(serverAuthenticationProfile, "serverAuthenticationProfile");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final ClientAuthenticationPageOptions clientAuthenticationPage = options.getClientAuthenticationPage();

        final SipUserAgentOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        configBuilder.setBaseSipStackName(sipTransport.getName());
        configBuilder.setMediaMediaNegotiationViaSdpStackName(mediaNegotiation.getName());
        if (clientAuthenticationProfile.isPresent()) {
            final SipDialogsClientAuthenticationPolicy.Builder clientBuilder = SipDialogsClientAuthenticationPolicy.Builder.newInstance();
            // The credentials come from the page at this point, not from the authentication stack,
            // which holds only the preset configuration.
            clientBuilder.setSipauthCredentials(clientAuthenticationPage.getCredentials());
            clientBuilder.setSipAuthenticationStackName(clientAuthenticationProfile.get().getName());
            final SipDialogsClientAuthenticationPolicy client = clientBuilder.build();
            // The same policy object is set for both client and client proxy authentication, so
            // both use identical credentials and the same stack.
            configBuilder.setRfc3261ClientAuthenticationPolicy(client);
            configBuilder.setRfc3261ClientProxyAuthenticationPolicy(client);
        }
        if (serverAuthenticationProfile.isPresent()) {
            final SipDialogsServerAuthenticationPolicy.Builder serverBuilder = SipDialogsServerAuthenticationPolicy.Builder.newInstance();
            serverBuilder.setSipAuthenticationStackName(serverAuthenticationProfile.get().getName());
            // The server policy carries only the stack name; the credentials it checks live in the
            // directory named by that stack.
            configBuilder.setRfc3261ServerAuthenticationPolicy(serverBuilder.build());
        }

        final SipUserAgentStackAnynodefeMetaData metaData = SipUserAgentStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final SipUserAgentStack result = SipUserAgentStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();

        builder.sipUserAgentStacks().add(result);

        return result;
    }

    /**
     * Creates the registrar on the transport stack, adds it to the table and returns it present on
     * each call. With the server authentication page active it sets a server policy that names the
     * server profile when one is given; with the page off the preset's policy stays.
     */
    public static PbOptional<SipRegistrar> buildSipRegistrar(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final SipStack sipTransport,
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
        final Overwrite<String> newInstanceComment,
        final SipRegistrarOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipTransport, "sipTransport");
        PbArguments.checkNotNull(serverAuthenticationProfile, "serverAuthenticationProfile");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final ServerAuthenticationPageOptions serverAuthenticationPage = options.getServerAuthenticationPage();

        final SipRegistrarOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        configBuilder.setSipStackName(sipTransport.getName());
        if (serverAuthenticationPage.isActivated()) {
            final SipDialogsServerAuthenticationPolicy.Builder serverBuilder = SipDialogsServerAuthenticationPolicy.Builder.newInstance();
            // With the page active but no profile passed, the policy is still set, just without a
            // stack name.
            if (serverAuthenticationProfile.isPresent()) {
                serverBuilder.setSipAuthenticationStackName(serverAuthenticationProfile.get().getName());
            }
            configBuilder.setServerAuthenticationPolicy(serverBuilder.build());
        }

        final SipRegistrarAnynodefeMetaData metaData = SipRegistrarAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final PbOptional<SipRegistrar> result = PbOptional.of(SipRegistrar.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build());

        builder.sipRegistrars().add(result.get());

        return result;
    }

    /**
     * Copies the transport name, target domain, transport and rebuild interval onto the preset
     * options and returns them without touching the table; buildSrvLoadBalancer wraps exactly this
     * result in an object.
     */
    public static SrvLoadBalancerOptions buildSrvLoadBalancerOptions(
            final NodeWizardOptions options,
            final CsObjectRecordName sipTransportName,
            final PbOptional<IdnaDomainName> targetIdn,
            final PbDefaultable<SipbnTransport> targetTransport,
            final PbDefaultable<PbLongPositive> rebuildInterval,
            final SrvLoadBalancerOptions newInstanceConfig
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final SrvLoadBalancerOptions.Builder config = newInstanceConfig.newBuilder();
        // The optional and defaultable values are set as passed, so an empty target domain or a
        // default transport takes the place of whatever the preset held.
        config.setSipTransportName(sipTransportName)
                .setTargetIdn(targetIdn)
                .setTargetTransport(targetTransport)
                .setRebuildInterval(rebuildInterval);

        return config.build();
    }

    /**
     * Creates an SRV load balancer from the options of buildSrvLoadBalancerOptions under a new
     * UUID name and adds it to the table. This method has no condition of its own under which it
     * returns empty.
     */
    public static PbOptional<SrvLoadBalancer> buildSrvLoadBalancer(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final CsObjectRecordName sipTransportName,
        final PbOptional<IdnaDomainName> targetIdn,
        final PbDefaultable<SipbnTransport> targetTransport,
        final PbDefaultable<PbLongPositive> rebuildInterval,
        final Overwrite<String> newInstanceComment,
        final SrvLoadBalancerOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final SrvLoadBalancerOptions config = NodeWizardUtils.buildSrvLoadBalancerOptions(options,
                sipTransportName,
                targetIdn,
                targetTransport,
                rebuildInterval,
                newInstanceConfig);

        final SrvLoadBalancerAnynodefeMetaData metaData = SrvLoadBalancerAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final PbOptional<SrvLoadBalancer> result = PbOptional.of(SrvLoadBalancer.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(config)
                .setAnynodefeMetaData(metaData)
                .build());

        builder.srvLoadBalancers().add(result.get());

        return result;
    }

    /**
     * Computes transport connection options, or returns empty when there is no proxy IRI, no
     * REGISTRATION interconnection type and no active asserted address with a value. The proxy
     * part is switched on by a proxy IRI, by flow, or by sending OPTIONS. The registration part is
     * switched on by a registrar IRI, the client profile or an address-of-record IRI, and only for
     * the REGISTRATION type. The asserted address is set from the page or cleared.
     */
    static public PbOptional<StandardTransportConnectionOptions> buildStandardTransportConnectionOptions(
            final NodeWizardOptions options,
            final CsObjectRecordName sipNodeName,
            final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            final boolean flow,
            final boolean sendOptions,
            final boolean omitInitialRouteSet,
            final StandardTransportConnectionOptions newInstanceConfig
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(sipNodeName, "sipNodeName");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        final ProxyPageOptions proxyPage = options.getProxyPage();
        final ClientAuthenticationPageOptions clientAuthenticationPage = options.getClientAuthenticationPage();
        final SipRegistrationPageOptions sipRegistrationPage = options.getSipRegistrationPage();
        final AssertedAddressPageOptions assertedAddressPage = options.getAssertedAddressPage();

        final boolean proxyRequired = proxyPage.getIri().isPresent();
        // The type must be present and equal to REGISTRATION. For example, a REGISTRATION type
        // with no proxy IRI and an inactive asserted address page still passes the check below,
        // since one of the three conditions suffices.
        final boolean registrationRequired = sipInterconnectionPage.getType().isPresent()
            && sipInterconnectionPage.getType().get() == SipInterconnectionType.REGISTRATION;
        final boolean assertedAddressRequired = assertedAddressPage.isActivated() &&
            assertedAddressPage.getAssertedAddress().isPresent();

        if (!proxyRequired && !registrationRequired && !assertedAddressRequired) {
            return PbOptional.empty();
        }

        final StandardTransportConnectionOptions.Builder config = newInstanceConfig.newBuilder();
        // The SIP node name is set before the node exists, so the link only holds if buildSipNode
        // later gets the same name.
        config.setTelephonyViaSipStackName(sipNodeName);

        if (proxyPage.getIri().isPresent()) {
            // The IRI is copied as the optional it is and is present here, so the proxy part is
            // switched on along with it.
            config.setProxyIri(proxyPage.getIri());
            config.setProxy(true);
        }
        // Flow switches the proxy part on even without a proxy IRI. Omitting the initial route set
        // is honoured only together with flow, and only written when true, so false leaves the
        // preset's value.
        if (flow) {
            config.setProxyFlow(true);
            config.setProxy(true);

            if (omitInitialRouteSet) {
                config.setProxyOmitInitialRouteSet(omitInitialRouteSet);
            }
        }
        // Sending OPTIONS switches the proxy part on as well; false writes nothing and leaves the
        // preset's settings.
        if (sendOptions) {
            config.setProxyOptions(sendOptions);
            config.setProxy(true);
        }

        // Each registration source that is present switches registration on; with none of them the
        // preset's registration flag stays as it was. For example, a registrar IRI alone gives
        // registration on with no authentication policy and no address of record.
        if (registrationRequired) {
            if (sipRegistrationPage.getRegistrarIri().isPresent()) {
                config.setRegistrationDomainIri(sipRegistrationPage.getRegistrarIri());
                config.setRegistration(true);
            }
            if (clientAuthenticationProfile.isPresent()) {
                // Same policy shape as in buildSipUserAgent: the page credentials plus the client
                // profile's name.
                final SipDialogsClientAuthenticationPolicy.Builder clientAuthenticationPolicy = SipDialogsClientAuthenticationPolicy.Builder.newInstance();
                clientAuthenticationPolicy.setSipauthCredentials(clientAuthenticationPage.getCredentials());
                clientAuthenticationPolicy.setSipAuthenticationStackName(clientAuthenticationProfile.get().getName());
                final SipDialogsClientAuthenticationPolicy authenticationPolicy = clientAuthenticationPolicy.build();
                config.setAuthenticationPolicy(authenticationPolicy);
                config.setRegistration(true);
            }
            if (sipRegistrationPage.getAorIri().isPresent()) {
                config.setRegistrationAorIri(sipRegistrationPage.getAorIri());
                config.setRegistration(true);
            }
        }

        // An inactive page clears the asserted address, while an active page copies its value,
        // which may itself be empty when the connection was required for a proxy or a
        // registration.
        if (assertedAddressPage.isActivated()) {
            config.setAssertedAddress(assertedAddressPage.getAssertedAddress());
        }
        else {
            config.setAssertedAddress(PbOptional.empty());
        }

        return PbOptional.of(config.build());
    }

    /**
     * Adds a transport connection built from buildStandardTransportConnectionOptions to the table
     * under a new UUID name. When those options are empty, nothing is added and empty is returned,
     * which buildSipNodeWithStandardTransportConnection treats as no extra base route.
     */
    static public PbOptional<StandardTransportConnection> buildStandardTransportConnection(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
        final boolean flow,
        final boolean sendOptions,
        final boolean omitInitialRouteSet,
        final Overwrite<String> newInstanceComment,
        final StandardTransportConnectionOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipNodeName, "sipNodeName");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final PbOptional<StandardTransportConnectionOptions> config = NodeWizardUtils.buildStandardTransportConnectionOptions(
                options,
                sipNodeName,
                clientAuthenticationProfile,
                flow,
                sendOptions,
                omitInitialRouteSet,
                newInstanceConfig);

        if (!config.isPresent()) {
            return PbOptional.empty();
        }

        final StandardTransportConnectionAnynodefeMetaData metaData = StandardTransportConnectionAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final PbOptional<StandardTransportConnection> result = PbOptional.of(StandardTransportConnection.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(config.get())
                .setAnynodefeMetaData(metaData)
                .build());

        builder.standardTransportConnections().add(result.get());

        return result;
    }

    /**
     * Appends the given transport connection as one more base route after the preset's routes,
     * then builds the node through buildSipNode. An empty connection leaves the preset's base
     * routes as they are. The config built here becomes buildSipNode's preset, so all further node
     * settings are applied there.
     */
    static public TelephonyViaSipStack buildSipNodeWithStandardTransportConnection(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipUserAgentStack> sipUserAgent,
        final PbOptional<SipRegistrar> sipRegistrar,
        final PbOptional<StandardTransportConnection> standardTransportConnection,
        final Overwrite<PbOptional<SipsnIri>> localSipDomain,
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(standardTransportConnection, "standardTransportConnection");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();

        // Starts from the preset's base routes, so routes already in the preset stay ahead of the
        // one appended here.
        TelephonyViaSipRouteList baseTransportConnections = config.getBaseRoutes();
        if (standardTransportConnection.isPresent()) {
            TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder = baseTransportConnections.newBuilder();
            // The route refers to the connection only by its name in the table.
            baseTransportConnectionsBuilder.add(TelephonyViaSipRoute.Builder.newInstance()
                    .setSipRoutesRouteName(standardTransportConnection.get().getName())
                    .build());
            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }
        // Set even when nothing was appended, in which case it writes back the preset's own list.
        config.setBaseRoutes(baseTransportConnections);

        return NodeWizardUtils.buildSipNode(
            options,
            builder,
            sipNodeName,
            sipUserAgent,
            sipRegistrar,
            localSipDomain,
            remoteSipDomain,
            newInstanceComment,
            config.build(),
            nodeWizardMetaData
        );
    }

    /**
     * Same pattern as the standard-connection variant, except that the appended base route names a
     * load balancing stack.
     */
    static public TelephonyViaSipStack buildSipNodeWithLoadBalancingTransportConnection(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final CsObjectRecordName sipNodeName,
            final PbOptional<SipUserAgentStack> sipUserAgent,
            final PbOptional<SipRegistrar> sipRegistrar,
            final PbOptional<SipLoadBalancingStack> loadBalancingTransportConnection,
            final Overwrite<PbOptional<SipsnIri>> localSipDomain,
            final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(loadBalancingTransportConnection, "loadBalancingTransportConnection");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();

        TelephonyViaSipRouteList baseTransportConnections = config.getBaseRoutes();
        if (loadBalancingTransportConnection.isPresent()) {
            TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder = baseTransportConnections.newBuilder();
            baseTransportConnectionsBuilder.add(TelephonyViaSipRoute.Builder.newInstance()
                    .setSipRoutesRouteName(loadBalancingTransportConnection.get().getName())
                    .build());
            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }
        config.setBaseRoutes(baseTransportConnections);

        return NodeWizardUtils.buildSipNode(
                options,
                builder,
                sipNodeName,
                sipUserAgent,
                sipRegistrar,
                localSipDomain,
                remoteSipDomain,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData
        );
    }

    /**
     * Same pattern with a SIP user agent registration as the base route; only the registration and
     * the config are checked here, the rest is checked in buildSipNode.
     */
    static public TelephonyViaSipStack buildSipNodeWithSipRegistration(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipUserAgentStack> sipUserAgent,
        final PbOptional<SipRegistrar> sipRegistrar,
        final PbOptional<SipUserAgentRegistration> sipRegistration,
        final Overwrite<PbOptional<SipsnIri>> localSipDomain,
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(sipRegistration, "sipRegistration");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();

        TelephonyViaSipRouteList baseTransportConnections = config.getBaseRoutes();
        if (sipRegistration.isPresent()) {
            TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder = baseTransportConnections.newBuilder();
            baseTransportConnectionsBuilder.add(TelephonyViaSipRoute.Builder.newInstance()
                .setSipRoutesRouteName(sipRegistration.get().getName())
                .build());
            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }
        config.setBaseRoutes(baseTransportConnections);

        return NodeWizardUtils.buildSipNode(
            options,
            builder,
            sipNodeName,
            sipUserAgent,
            sipRegistrar,
            localSipDomain,
            remoteSipDomain,
            newInstanceComment,
            config.build(),
            nodeWizardMetaData
        );
    }

    /**
     * Same pattern with a plain route as the base route; an empty route leaves the preset's routes
     * unchanged.
     */
    static public TelephonyViaSipStack buildSipNodeWithPlainTransportConnection(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipUserAgentStack> sipUserAgent,
        final PbOptional<SipRegistrar> sipRegistrar,
        final PbOptional<SipRoutesPlainRoute> plainTransportConnection,
        final Overwrite<PbOptional<SipsnIri>> localSipDomain,
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(plainTransportConnection, "plainTransportConnection");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();

        TelephonyViaSipRouteList baseTransportConnections = config.getBaseRoutes();
        if (plainTransportConnection.isPresent()) {
            TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder = baseTransportConnections.newBuilder();
            baseTransportConnectionsBuilder.add(TelephonyViaSipRoute.Builder.newInstance()
                    .setSipRoutesRouteName(plainTransportConnection.get().getName())
                    .build());
            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }
        config.setBaseRoutes(baseTransportConnections);

        return NodeWizardUtils.buildSipNode(
                options,
                builder,
                sipNodeName,
                sipUserAgent,
                sipRegistrar,
                localSipDomain,
                remoteSipDomain,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData
        );
    }

    /**
     * Same pattern with an SRV load balancer, such as one from buildSrvLoadBalancer, as the base
     * route.
     */
    static public TelephonyViaSipStack buildSipNodeWithSrvLoadBalancer(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final CsObjectRecordName sipNodeName,
            final PbOptional<SipUserAgentStack> sipUserAgent,
            final PbOptional<SipRegistrar> sipRegistrar,
            final PbOptional<SrvLoadBalancer> srvLoadBalancer,
            final Overwrite<PbOptional<SipsnIri>> localSipDomain,
            final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(srvLoadBalancer, "srvLoadBalancer");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();

        TelephonyViaSipRouteList baseTransportConnections = config.getBaseRoutes();
        if (srvLoadBalancer.isPresent()) {
            TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder = baseTransportConnections.newBuilder();
            baseTransportConnectionsBuilder.add(TelephonyViaSipRoute.Builder.newInstance()
                    .setSipRoutesRouteName(srvLoadBalancer.get().getName())
                    .build());
            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }
        config.setBaseRoutes(baseTransportConnections);

        return NodeWizardUtils.buildSipNode(
                options,
                builder,
                sipNodeName,
                sipUserAgent,
                sipRegistrar,
                localSipDomain,
                remoteSipDomain,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData
        );
    }

    /**
     * Creates the SIP node under the given name rather than a UUID, so transport connections built
     * earlier can already refer to it. It links the user agent and registrar, derives local and
     * remote IRI templates from overwrites or pages, and flags addressing by the registration
     * binding IRI when there is a registrar but no remote template. It also creates hidden rewrite
     * domains for incoming and outgoing rewrite tables. All address settings go into one builder
     * that is written into the map at the end.
     */
    static public TelephonyViaSipStack buildSipNode(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipUserAgentStack> sipUserAgent,
        final PbOptional<SipRegistrar> sipRegistrar,
        final Overwrite<PbOptional<SipsnIri>> localSipDomain,
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipNodeName, "sipNodeName");
        PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
        PbArguments.checkNotNull(localSipDomain, "localSipDomain");
        PbArguments.checkNotNull(remoteSipDomain, "remoteSipDomain");
        PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final LocalSipDomainPageOptions localSipDomainPage = options.getLocalSipDomainPage();
        final RemoteSipDomainPageOptions remoteSipDomainPage = options.getRemoteSipDomainPage();
        final IncomingManipulationsPageOptions incomingManipulationsPage = options.getIncomingManipulationsPage();
        final OutgoingManipulationsPageOptions outgoingManipulationsPage = options.getOutgoingManipulationsPage();

        final TelephonyViaSipOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // An absent user agent clears the name rather than keeping the preset's.
        if (sipUserAgent.isPresent()) {
            configBuilder.setBaseSipUserAgentStackName(sipUserAgent.get().getName());
        }
        else {
            configBuilder.setBaseSipUserAgentStackName(PbOptional.empty());
        }

        // Taken from the preset's map. Each address change below goes into this builder and only
        // reaches the config when the map is rebuilt after the rewrite domains.
        TelephonyViaSipMapAddress.Builder mapAddressBuilder = configBuilder.getMap().getAddress().newBuilder();
        // The registrar options are replaced by new options holding only the registrar name, so
        // other preset registrar options are dropped; without a registrar they stay as in the
        // preset.
        if (sipRegistrar.isPresent()) {
            configBuilder.setRegistrarOptions(TelephonyViaSipRegistrarOptions.Builder.newInstance()
                    .setSipRegistrarName(sipRegistrar.get().getName())
                    .build());
        }
        // An overwrite wins, even one holding an empty value; next comes a sip-scheme IRI built
        // from the local domain page's host; otherwise the template is cleared.
        if (localSipDomain.isOverwritten()) {
            mapAddressBuilder.setLocalIriTemplate(localSipDomain.get());
        }
        else if (localSipDomainPage.getHost().isPresent()) {
            mapAddressBuilder.setLocalIriTemplate(
                    SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, localSipDomainPage.getHost().get()).build().encodeToSipsnIri());
        }
        else {
            mapAddressBuilder.setLocalIriTemplate(PbOptional.empty());
        }
        // The remote side has no host fallback: the overwrite wins, otherwise the remote domain
        // page's domain converted to an IRI, and whether that is present decides the flag step
        // below.
        if (remoteSipDomain.isOverwritten()) {
            mapAddressBuilder.setRemoteIriTemplate(remoteSipDomain.get());
        }
        else {
            mapAddressBuilder.setRemoteIriTemplate(remoteSipDomainPage.getSipDomain().toSipsnIri());
        }

        // without a remote SIP domain but with a registrar, address by the registration binding IRI
        if (!mapAddressBuilder.getRemoteIriTemplate().isPresent() && sipRegistrar.isPresent()) {
            final PbFlagSet<TelsipMapAddressFlag> flags =
                    mapAddressBuilder.getFlags().orDefault(TelephonyViaSipMapAddress.getFlagsDefault());
            // The flag is added only when missing, and the other flags already in the set are
            // carried along.
            if (!flags.getKnownFlags().contains(TelsipMapAddressFlag.SIP_USER_SERVER_REGISTRATION_BINDING_IRI)) {
                mapAddressBuilder.setFlags(flags.addKnownFlags(TelsipMapAddressFlag.SIP_USER_SERVER_REGISTRATION_BINDING_IRI));
            }
        }

        // Each rewrite table becomes its own hidden rewrite domain with a UUID name, added to the
        // table here and referenced from the map by name. These domains get no comment and no
        // wizard metadata.
        if (incomingManipulationsPage.getRewriteTable().isPresent()) {
            final TelephonyRewriteDomainOptions incomingRewriteDomainOptions = TelephonyRewriteDomainOptions.Builder.newInstance()
                    .setRewriteTable(incomingManipulationsPage.getRewriteTable().get())
                    .build();
            final TelephonyRewriteDomain incomingRewriteDomain = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setVisible(false)
                    .setConfig(incomingRewriteDomainOptions)
                    .build();
            builder.telephonyRewriteDomains().add(incomingRewriteDomain);
            mapAddressBuilder.setIncomingRewriteDomainName(incomingRewriteDomain.getName());
        }
        // Outgoing is handled like incoming but produces a separate domain, so with both tables
        // present two domains are added to the table.
        if (outgoingManipulationsPage.getRewriteTable().isPresent()) {
            final TelephonyRewriteDomainOptions outgoingRewriteDomainOptions = TelephonyRewriteDomainOptions.Builder.newInstance()
                    .setRewriteTable(outgoingManipulationsPage.getRewriteTable().get())
                    .build();
            final TelephonyRewriteDomain outgoingRewriteDomain = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setVisible(false)
                    .setConfig(outgoingRewriteDomainOptions)
                    .build();
            builder.telephonyRewriteDomains().add(outgoingRewriteDomain);
            mapAddressBuilder.setOutgoingRewriteDomainName(outgoingRewriteDomain.getName());
        }

        // The map is rebuilt from the preset's map with only the address replaced, keeping its
        // other map settings.
        final TelephonyViaSipMap map = configBuilder.getMap().newBuilder()
            .setAddress(mapAddressBuilder.build())
            .build();
        configBuilder.setMap(map);

        final TelephonyViaSipStackAnynodefeMetaData metaData = TelephonyViaSipStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        // Takes the caller's name, so names given earlier to transport connections point at this
        // node.
        final TelephonyViaSipStack result = TelephonyViaSipStack.Builder.newInstance(sipNodeName)
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();

        builder.telephonyViaSipStacks().add(result);

        return result;
    }

    /**
     * Convenience form that backs the telephony node with the given SIP node, passing its name as
     * a present backend name.
     */
    public static TelephonyStack buildNode(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final TelephonyViaSipStack sipNode,
        final boolean voicemailSpecific,
        final Overwrite<String> newInstanceComment,
        final TelephonyOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(sipNode, "sipNode");

        return NodeWizardUtils.buildNode(options, builder, PbOptional.of(sipNode.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Creates the telephony node over an optional backend stack. When the media sources page names
     * a country, dial and ring signals use that country's default audio, and for voicemail nodes
     * music on hold reuses the ring signal. The node gets a UUID name and is added to the table.
     */
    public static TelephonyStack buildNode(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<CsObjectRecordName> backendStackName,
        final boolean voicemailSpecific,
        final Overwrite<String> newInstanceComment,
        final TelephonyOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(backendStackName, "backendStackName");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final MediaSourcesPageOptions mediaSourcesPage = options.getMediaSourcesPage();

        final TelephonyOptions.Builder config = newInstanceConfig.newBuilder();
        // An empty backend name is written as well, clearing any backend named in the preset.
        config.setBackendStackName(backendStackName);

        if (mediaSourcesPage.getCountry().isPresent()) {
            // Built from a new instance, not from the preset, so the country's signals take the
            // place of the preset's media sources as a whole; without a country the preset's media
            // sources stay.
            final TelephonyMediaSourcesOptions.Builder nodeMediaSourcesBuilder = TelephonyMediaSourcesOptions.Builder.newInstance();

            final CountrySignals countrySignal = mediaSourcesPage.getCountry().get();
            final TelephonyMediaSourceSignal dialSignal = TelephonyMediaSourceSignal.Builder.newInstance()
                .setMsAudioDefaults(countrySignal.getDialDefault())
                .build();
            final TelephonyMediaSourceSignal ringSignal = TelephonyMediaSourceSignal.Builder.newInstance()
                .setMsAudioDefaults(countrySignal.getRingDefault())
                .build();

            final TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap.Builder signalsMapBuilder
                = TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap.Builder.newInstance();
            signalsMapBuilder.put(TelmsSignalType.DIAL, dialSignal);
            signalsMapBuilder.put(TelmsSignalType.RING, ringSignal);
            // The music-on-hold entry is the same ring signal object, so it carries the country's
            // ring default audio.
            if (voicemailSpecific) {
                signalsMapBuilder.put(TelmsSignalType.MUSIC_ON_HOLD, ringSignal);
            }

            nodeMediaSourcesBuilder.setSignals(signalsMapBuilder.build());

            config.setTelephonyMediaSources(nodeMediaSourcesBuilder.build());
        }

        final TelephonyStackAnynodefeMetaData metaData = TelephonyStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        final TelephonyStack result = TelephonyStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(config.build())
                .setAnynodefeMetaData(metaData)
                .build();

        builder.telephonyStacks().add(result);

        return result;
    }

    /**
     * Passes the client profile on only for the REGISTRAR and TRUNK interconnection types; any
     * other type, or no type, yields empty.
     */
    static public PbOptional<SipAuthenticationStack> applyClientAuthenticationProfileToSipUserAgent(
        final NodeWizardOptions options,
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");

        final SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();

        if (sipInterconnectionPage.getType().isPresent() &&
            (sipInterconnectionPage.getType().get().equals(SipInterconnectionType.REGISTRAR) ||
            sipInterconnectionPage.getType().get().equals(SipInterconnectionType.TRUNK)))
        {
            return clientAuthenticationProfile;
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * Passes the client profile on only for the REGISTRATION type. With the user agent variant
     * above, REGISTRAR and TRUNK give the profile to the user agent and REGISTRATION to the
     * registration, never to both.
     */
    static public PbOptional<SipAuthenticationStack> applyClientAuthenticationProfileToSipRegistration(
        final NodeWizardOptions options,
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile
    ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");

        final SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();

        if (sipInterconnectionPage.getType().isPresent() &&
                sipInterconnectionPage.getType().get().equals(SipInterconnectionType.REGISTRATION))
        {
            return clientAuthenticationProfile;
        }
        else
        {
            return PbOptional.empty();
        }
    }

    static public PbOptional<SipAuthenticationStack> applyClientAuthenticationProfileToStandardTransportConnection(
            final NodeWizardOptions options,
            final PbOptional<SipAuthenticationStack> clientAuthenticationProfile
    ) {
        // Shares the REGISTRATION rule, so the standard transport connection and the registration
        // receive the profile under the same condition.
        return applyClientAuthenticationProfileToSipRegistration(options, clientAuthenticationProfile);
    }

    /**
     * As {@link #buildNetworkController}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static PbOptional<NetworkController> buildNetworkController(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final Overwrite<String> newInstanceComment,
        final NetworkControllerOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // The result follows the plain builder, including the empty result for a referenced name
        // that is not in the table.
        return buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildNetworkSecurityProfile}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final Overwrite<String> newInstanceComment,
        final NetworkSecurityProfileOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // As with the plain builder, the result is never empty and is stored through replace.
        return buildNetworkSecurityProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildNetworkStaticMapping}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final PbOptional<NetworkController> networkController,
        final Overwrite<String> newInstanceComment,
        final NetworkStaticMappingOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // Empty when the NAT traversal page is off, exactly as in the plain builder.
        return buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildNetworkMapping}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final PbOptional<NetworkStaticMapping> networkStaticMapping,
        final Overwrite<String> newInstanceComment,
        final NetworkMappingOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // Empty whenever the static mapping passed in is empty.
        return buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildNetworkPeerWhitelist}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final PbOptional<NetworkController> networkController,
        final InNwInterfaceTable interfaceTable,
        final ConfigStatusObjectTable objectTable,
        final Overwrite<String> newInstanceComment,
        final NetworkPeerWhitelistOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // The interface table and object table are forwarded for the own-subnet lookup on the
        // controller page.
        return buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildSipTransport}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static SipStack buildSipTransport(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final PbOptional<NetworkController> networkController,
        final NetworkSecurityProfile networkSecurityProfile,
        final PbOptional<NetworkMapping> networkMapping,
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
        final Overwrite<String> newInstanceComment,
        final SipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // The security profile stays a required object, as in the plain builder.
        return buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildMediaNegotiation}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final PbOptional<NetworkController> networkController,
        final PbOptional<NetworkMapping> networkMapping,
        final Overwrite<String> newInstanceComment,
        final MediaNegotiationViaSdpOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // The whitelist page is read inside the plain builder, so the flag alignment works the
        // same here.
        return buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildClientAuthenticationProfile}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final Overwrite<String> newInstanceComment,
        final SipAuthenticationOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // Empty when the client authentication page is off.
        return buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildStaticUserDirectory}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final boolean useRegistrarUserAddressMatch,
        final Overwrite<String> newInstanceComment,
        final StaticUserDirectoryOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // The registrar match flag passes through unchanged and decides whether the registrar
        // record is built.
        return buildStaticUserDirectory(options, builder, useRegistrarUserAddressMatch, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildServerAuthenticationProfile}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final PbOptional<? extends Directory<?, ?>> directory,
        final Overwrite<String> newInstanceComment,
        final SipAuthenticationOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // Empty when the server authentication page is off, whatever directory is passed.
        return buildServerAuthenticationProfile(options, builder, directory, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildSipUserAgent}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static SipUserAgentStack buildSipUserAgent(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final SipStack sipTransport,
        final MediaNegotiationViaSdpStack mediaNegotiation,
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
        final Overwrite<String> newInstanceComment,
        final SipUserAgentOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // Both authentication profiles pass through as optionals; absent ones leave the preset's
        // policies.
        return buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, serverAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildSipRegistrar}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static PbOptional<SipRegistrar> buildSipRegistrar(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final SipStack sipTransport,
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
        final Overwrite<String> newInstanceComment,
        final SipRegistrarOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // The registrar comes back present on each call, as in the plain builder.
        return buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildSrvLoadBalancer}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static PbOptional<SrvLoadBalancer> buildSrvLoadBalancer(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final CsObjectRecordName sipTransportName,
        final PbOptional<IdnaDomainName> targetIdn,
        final PbDefaultable<SipbnTransport> targetTransport,
        final PbDefaultable<PbLongPositive> rebuildInterval,
        final Overwrite<String> newInstanceComment,
        final SrvLoadBalancerOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // The four target settings pass through in the order buildSrvLoadBalancerOptions expects.
        return buildSrvLoadBalancer(options, builder, sipTransportName, targetIdn, targetTransport, rebuildInterval, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildStandardTransportConnection}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    static public PbOptional<StandardTransportConnection> buildStandardTransportConnection(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
        final boolean flow,
        final boolean sendOptions,
        final boolean omitInitialRouteSet,
        final Overwrite<String> newInstanceComment,
        final StandardTransportConnectionOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // The three connection flags pass through in order: flow, send OPTIONS, omit initial route
        // set.
        return buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, flow, sendOptions, omitInitialRouteSet, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildSipNodeWithStandardTransportConnection}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    static public TelephonyViaSipStack buildSipNodeWithStandardTransportConnection(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipUserAgentStack> sipUserAgent,
        final PbOptional<Condition> upCondition,
        final PbOptional<SipRegistrar> sipRegistrar,
        final PbOptional<StandardTransportConnection> standardTransportConnection,
        final Overwrite<PbOptional<SipsnIri>> localSipDomain,
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");
        PbArguments.checkNotNull(upCondition, "upCondition");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // The node's up condition is part of its config; an empty one keeps what the config holds.
        final TelephonyViaSipOptions config = upCondition.isPresent()
            ? newInstanceConfig.newBuilder().setBaseUpCsConditionName(upCondition.get().getName()).build()
            : newInstanceConfig;

        // The up condition travels only inside the config, since the delegate has no parameter for
        // it; the base route is then appended on top of this config.
        return buildSipNodeWithStandardTransportConnection(options, builder, sipNodeName, sipUserAgent, sipRegistrar, standardTransportConnection, localSipDomain, remoteSipDomain, newInstanceComment, config, nodeWizardMetaData);
    }

    /**
     * As {@link #buildSipNodeWithLoadBalancingTransportConnection}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    static public TelephonyViaSipStack buildSipNodeWithLoadBalancingTransportConnection(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipUserAgentStack> sipUserAgent,
        final PbOptional<Condition> upCondition,
        final PbOptional<SipRegistrar> sipRegistrar,
        final PbOptional<SipLoadBalancingStack> loadBalancingTransportConnection,
        final Overwrite<PbOptional<SipsnIri>> localSipDomain,
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");
        PbArguments.checkNotNull(upCondition, "upCondition");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // The node's up condition is part of its config; an empty one keeps what the config holds.
        final TelephonyViaSipOptions config = upCondition.isPresent()
            ? newInstanceConfig.newBuilder().setBaseUpCsConditionName(upCondition.get().getName()).build()
            : newInstanceConfig;

        // As in the standard-connection form, the up condition reaches the node only through the
        // config.
        return buildSipNodeWithLoadBalancingTransportConnection(options, builder, sipNodeName, sipUserAgent, sipRegistrar, loadBalancingTransportConnection, localSipDomain, remoteSipDomain, newInstanceComment, config, nodeWizardMetaData);
    }

    /**
     * As {@link #buildSipNodeWithSipRegistration}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    static public TelephonyViaSipStack buildSipNodeWithSipRegistration(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipUserAgentStack> sipUserAgent,
        final PbOptional<Condition> upCondition,
        final PbOptional<SipRegistrar> sipRegistrar,
        final PbOptional<SipUserAgentRegistration> sipRegistration,
        final Overwrite<PbOptional<SipsnIri>> localSipDomain,
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");
        PbArguments.checkNotNull(upCondition, "upCondition");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // The node's up condition is part of its config; an empty one keeps what the config holds.
        final TelephonyViaSipOptions config = upCondition.isPresent()
            ? newInstanceConfig.newBuilder().setBaseUpCsConditionName(upCondition.get().getName()).build()
            : newInstanceConfig;

        // As in the standard-connection form, the up condition reaches the node only through the
        // config.
        return buildSipNodeWithSipRegistration(options, builder, sipNodeName, sipUserAgent, sipRegistrar, sipRegistration, localSipDomain, remoteSipDomain, newInstanceComment, config, nodeWizardMetaData);
    }

    /**
     * As {@link #buildSipNodeWithSrvLoadBalancer}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    static public TelephonyViaSipStack buildSipNodeWithSrvLoadBalancer(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipUserAgentStack> sipUserAgent,
        final PbOptional<Condition> upCondition,
        final PbOptional<SipRegistrar> sipRegistrar,
        final PbOptional<SrvLoadBalancer> srvLoadBalancer,
        final Overwrite<PbOptional<SipsnIri>> localSipDomain,
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");
        PbArguments.checkNotNull(upCondition, "upCondition");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // The node's up condition is part of its config; an empty one keeps what the config holds.
        final TelephonyViaSipOptions config = upCondition.isPresent()
            ? newInstanceConfig.newBuilder().setBaseUpCsConditionName(upCondition.get().getName()).build()
            : newInstanceConfig;

        // As in the standard-connection form, the up condition reaches the node only through the
        // config.
        return buildSipNodeWithSrvLoadBalancer(options, builder, sipNodeName, sipUserAgent, sipRegistrar, srvLoadBalancer, localSipDomain, remoteSipDomain, newInstanceComment, config, nodeWizardMetaData);
    }

    /**
     * As {@link #buildSipNode}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    static public TelephonyViaSipStack buildSipNode(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final CsObjectRecordName sipNodeName,
        final PbOptional<SipUserAgentStack> sipUserAgent,
        final PbOptional<Condition> upCondition,
        final PbOptional<SipRegistrar> sipRegistrar,
        final Overwrite<PbOptional<SipsnIri>> localSipDomain,
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");
        PbArguments.checkNotNull(upCondition, "upCondition");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // The node's up condition is part of its config; an empty one keeps what the config holds.
        final TelephonyViaSipOptions config = upCondition.isPresent()
            ? newInstanceConfig.newBuilder().setBaseUpCsConditionName(upCondition.get().getName()).build()
            : newInstanceConfig;

        // Goes straight to buildSipNode, so no base route is appended here.
        return buildSipNode(options, builder, sipNodeName, sipUserAgent, sipRegistrar, localSipDomain, remoteSipDomain, newInstanceComment, config, nodeWizardMetaData);
    }

    /**
     * As {@link #buildNode}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static TelephonyStack buildNode(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final TelephonyViaSipStack sipNode,
        final boolean voicemailSpecific,
        final Overwrite<String> newInstanceComment,
        final TelephonyOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // Delegates to the overload that takes the SIP node, which checks it for null and wraps
        // its name as the backend name.
        return buildNode(options, builder, sipNode, voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * As {@link #buildNode}, for the node wizard algorithms that pass the object information database
     * and the object information id of the preset along; the objects are built by the same logic.
     */
    public static TelephonyStack buildNode(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final ObjectInformationDb objectInformationDb,
        final PbIdentifier objectInformationId,
        final PbOptional<CsObjectRecordName> backendStackName,
        final boolean voicemailSpecific,
        final Overwrite<String> newInstanceComment,
        final TelephonyOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData
    ) {
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        PbArguments.checkNotNull(objectInformationId, "objectInformationId");

        // An empty backend name gives the telephony node an empty backend reference.
        return buildNode(options, builder, backendStackName, voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Private, so the static builders are called on the class and no instance is ever created.
     */
    private NodeWizardUtils() {
    }
}
