package de.galberex.anfe.node_wizard.algorithms;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientAnynodefeMetaData;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStackAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.IpAddressFilterAndPrefix;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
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
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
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
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipUserAgentMappingOptions;
import de.galberex.anfe.config.telephony.presets.SipUserAgentRegistrationMappingOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteStationPageOptions;
import de.galberex.anfe.config.telephony.presets.RoutingDomainsPageOptions;
import de.galberex.anfe.node_wizard.pages.ServerAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarPageOptions;
import de.galberex.anfe.node_wizard.pages.SipRegistrarPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaApplicationPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaAttributeNamesPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaEndpointsPageOptions;
import de.galberex.anfe.config.telephony.presets.UcmaMediaNetworkControllerPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaMediaPortsPageOptions;
import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfiguration;
import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfigurationConfigStore;
import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpOptions;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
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
 * Contains algorithms which interpret node wizard options and modify underlying configuration builders to apply the changes.
 */
public final class LegacyNodeWizardUtils {
    /**
     * Builds a new ANFE configuration object for network settings (like IP filters).
     * @param options node wizard options
     * @param builder configuration builder for network controller
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no new object has been created
     */
    public static PbOptional<NetworkController> buildNetworkController(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, NetworkControllerOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        // No comment override is given, so the comment handling is left to the shared utility. All
        // thin wrappers below do the same.
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds a new ANFE configuration object for security settings (like X.509 certificates).
     * @param options node wizard options
     * @param builder configuration builder for network security profile
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - this object is immediately available since no options can deactivate the creation one the profile
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, NetworkSecurityProfileOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds a new ANFE configuration object for static address mapping settings (like bypassing DNS resolvers).
     * @param options node wizard options
     * @param builder configuration builder for static address mapping
     * @param networkController reference to a network controller object
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no object has been created
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, NetworkStaticMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds a new ANFE configuration object for address mapping settings (like SNAT).
     * @param options node wizard options
     * @param builder configuration builder for address mapping
     * @param networkStaticMapping reference to a static address mapping object
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no object has been created
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkStaticMapping> networkStaticMapping, NetworkMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds a new ANFE configuration object for white-listing addresses to avoid overloading of the NWC.
     * @param options node wizard options
     * @param builder configuration builder for peer whitelist
     * @param networkController reference to a network controller object
     * @param interfaceTable internal operating system interfaces table resulting from a scan
     * @param objectTable utility object table to lookup objects, like network mappings
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no object has been created
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, InNwInterfaceTable interfaceTable, ConfigStatusObjectTable objectTable, NetworkPeerWhitelistOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds a new ANFE configuration object for a SIP stack instance.
     * @param options node wizard options
     * @param builder configuration builder for SIP stack
     * @param networkController reference to a network controller object
     * @param networkSecurityProfile reference to a network security profile object
     * @param networkMapping reference to a address mapping object
     * @param networkPeerWhitelist reference to a peer whitelist object
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object
     */
    public static SipStack buildSipTransport(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, NetworkSecurityProfile networkSecurityProfile, PbOptional<NetworkMapping> networkMapping, PbOptional<NetworkPeerWhitelist> networkPeerWhitelist, SipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds a new ANFE configuration object for a media negotiation instance.
     * @param options node wizard options
     * @param builder configuration builder for media negotiation
     * @param networkController reference to a network controller object
     * @param networkMapping reference to a address mapping object
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - this object is immediately available and cannot be deactivated
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, PbOptional<NetworkMapping> networkMapping, MediaNegotiationViaSdpOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds a user directory for SIP phones based on their configuration.
     * @param options node wizard options
     * @param builder configuration builder for user directory
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created or referenced object - empty if no directory is available
     */
    public static PbOptional<? extends Directory<?, ?>> buildDirectoryForSipPhones(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, StaticUserDirectoryOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        StaticUserDirectoryAnynodefeMetaData metaData = StaticUserDirectoryAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

        SipPhonesRegistrarPageOptions sipPhonesRegistrarPage = options.getSipPhonesRegistrarPage();
        // CREATE_NEW always creates a fresh directory. USE_REFERENCE returns empty when no name is
        // set or the name is not found in the builder.
        switch (sipPhonesRegistrarPage.getSelection()) {
            case CREATE_NEW: {
                // The page's user records replace any records in newInstanceConfig.
                StaticUserDirectoryOptions config = newInstanceConfig
                        .newBuilder()
                        .setUserRecords(StaticUserDirectoryUserRecordTable.fromXzwo(sipPhonesRegistrarPage.getNewInstanceUserRecordTable()))
                        .build();
                // The comment comes from the phones registrar page, not from the name page used by
                // the other builders.
                final String comment = sipPhonesRegistrarPage.getNewInstanceComment();
                final PbOptional<StaticUserDirectory> result = PbOptional.of(StaticUserDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(comment).setConfig(config).setAnynodefeMetaData(metaData).build());
                builder.staticUserDirectories().add(result.get());
                return result;
            }
            case USE_REFERENCE:
                if (sipPhonesRegistrarPage.getDirectoryName().isPresent()) {
                    return builder.directories().get(sipPhonesRegistrarPage.getDirectoryName().get());
                } else {
                    return PbOptional.empty();
                }
            default:
                throw new UnimplementedEnumError(sipPhonesRegistrarPage.getSelection());
        }
    }

    /**
     * Builds a static user directory based on several configurations decomposed as node wizard options.
     * Applies server authentication (registration-authentication) only for the SIP registrar interconnection type.
     * @param options node wizard options
     * @param builder configuration builder for user directory
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no object has been created
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, StaticUserDirectoryOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return buildStaticUserDirectory(options, builder, ImmutableSet.of(SipInterconnectionType.REGISTRAR), newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds a static user directory based on several configurations decomposed as node wizard options.
     * @param options node wizard options
     * @param builder configuration builder for user directory
     * @param applyServerAuthenticationForSipInterconnections set of sip interconnections, where server authentication (registration-authentication) should be activated
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no object has been created
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, ImmutableSet<SipInterconnectionType> applyServerAuthenticationForSipInterconnections, StaticUserDirectoryOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(applyServerAuthenticationForSipInterconnections, "applyServerAuthenticationForSipInterconnections");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        StaticUserDirectoryAnynodefeMetaData metaData = StaticUserDirectoryAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

        SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        SipRegistrarPageOptions sipRegistrarPage = options.getSipRegistrarPage();
        ServerAuthenticationPageOptions serverAuthenticationPage = options.getServerAuthenticationPage();

        UsrtUserRecordApplicationTable.Builder applicationRecordsBuilder = UsrtUserRecordApplicationTable.Builder.newInstance();

        // registrar
        if (sipInterconnectionPage.getType().isPresent()) {
            switch (sipInterconnectionPage.getType().get()) {
                case TRUNK:
                case REGISTRATION:
                    break;
                case REGISTRAR: {
                    // Capacity 1 matches the single match added. The AOR match always matches, so
                    // every AOR of this user is accepted when it fits the page's user address
                    // match.
                    TelMatchList.Builder matchesBuilder = TelMatchList.Builder.newInstance(1);
                    matchesBuilder.add(sipRegistrarPage.getUserAddressMatch());

                    UsrttelsipregRecordList.Builder recordsBuilder = UsrttelsipregRecordList.Builder.newInstance(1);
                    recordsBuilder.add(
                            UsrttelsipregRecord.Builder.newInstance()
                                    .setAorMatch(TelMatch.getMatchAlwaysInstance())
                                    .setMatches(matchesBuilder.build())
                                    .build()
                    );

                    UsrttelsipregUser user = UsrttelsipregUser.Builder.newInstance()
                            .setRecords(recordsBuilder.build())
                            .build();

                    // The registrar record is stored without StoreOptions, while the
                    // authentication record below uses the serialization store options.
                    applicationRecordsBuilder.add(
                            UsrtUserRecordApplication.Builder.newInstance(UsrttelsipregUser.APPLICATION_NAME)
                                    .setRecord(user.store())
                                    .build()
                    );

                    break;
                }
                default:
                    throw new UnimplementedEnumError(sipInterconnectionPage.getType().get());
            }
        }

        // authentication
        final boolean useServerAuthentication = serverAuthenticationPage.isActivated() &&
                sipInterconnectionPage.getType().isPresent() && applyServerAuthenticationForSipInterconnections.contains(sipInterconnectionPage.getType().get());
        if (useServerAuthentication) {
            UsrtsipUser user = UsrtsipUser.Builder.newInstance()
                    .setCredentials(serverAuthenticationPage.getCredentials())
                    .build();

            applicationRecordsBuilder.add(
                    UsrtUserRecordApplication.Builder.newInstance(UsrtsipUser.APPLICATION_NAME)
                            .setRecord(user.store(PbStoreOptions.SERIALIZATION_INSTANCE))
                            .build()
            );
        }

        // With neither a registrar nor an authentication record, no directory is created and empty
        // is returned.
        if (applicationRecordsBuilder.isEmpty()) {
            return PbOptional.empty();
        }

        UsrtUserRecordTable.Builder userRecordsBuilder = UsrtUserRecordTable.Builder.newInstance();
        // The user record is named after the node name comment. A single user carries every
        // application record built above.
        userRecordsBuilder.add(UsrtUserRecord.Builder.newInstance(options.getNamePage().getComment()).setApplicationRecords(applicationRecordsBuilder.build()).build());

        // The directory options start from a new instance, not from newInstanceConfig, so that
        // parameter contributes nothing here apart from the null check.
        StaticUserDirectoryOptions config = StaticUserDirectoryOptions.Builder.newInstance()
                .setUserRecords(StaticUserDirectoryUserRecordTable.fromXzwo(userRecordsBuilder.build()))
                .build();
        final PbOptional<StaticUserDirectory> result = PbOptional.of(StaticUserDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment()).setConfig(config).setAnynodefeMetaData(metaData).build());
        builder.staticUserDirectories().add(result.get());
        return result;
    }

    /**
     * Builds a SIP authentication profile for client-side authentication usage.
     * @param options node wizard options
     * @param builder configuration builder for authentication profile
     * @param applyClientAutheticationForSipInterconnections set of sip interconnections, where client authentication (registration-authentication) should be activated
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no object has been created
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, ImmutableSet<SipInterconnectionType> applyClientAutheticationForSipInterconnections, SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(applyClientAutheticationForSipInterconnections, "applyClientAutheticationForSipInterconnections");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        ClientAuthenticationPageOptions clientAuthenticationPage = options.getClientAuthenticationPage();

        // Returns empty unless client authentication is active and the interconnection type is in
        // the given set.
        final boolean useClientAuthentication = clientAuthenticationPage.isActivated() &&
                sipInterconnectionPage.getType().isPresent() && applyClientAutheticationForSipInterconnections.contains(sipInterconnectionPage.getType().get());
        if (!useClientAuthentication) {
            return PbOptional.empty();
        }

        // The profile is newInstanceConfig unchanged. Credentials are not placed here but on the
        // policies that refer to this profile by name.
        SipAuthenticationOptions.Builder configBuilder = newInstanceConfig.newBuilder();

        // SIP authentication settings
        SipAuthenticationStackAnynodefeMetaData metaData = SipAuthenticationStackAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

        // stack construction
        final PbOptional<SipAuthenticationStack> result = PbOptional.of(SipAuthenticationStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment()).setConfig(configBuilder.build()).setAnynodefeMetaData(metaData).build());
        builder.sipAuthenticationStacks().add(result.get());
        return result;
    }

    /**
     * Builds a SIP authentication profile for server-side authentication for a SIP registrar serving answer from connected SIP phones.
     * @param options node wizard options
     * @param builder configuration builder for authentication profile
     * @param directory reference to a user directory
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfileForSipPhones(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<? extends Directory<?, ?>> directory, SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        // Unlike buildServerAuthenticationProfile, this always creates a profile, because phones
        // on the registrar always need server authentication.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(directory, "directory");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        SipAuthenticationOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // The server realm is always the fixed literal "anynode", overriding newInstanceConfig.
        // With no directory, the directory name from newInstanceConfig remains.
        configBuilder.setServerRealm("anynode");
        if (directory.isPresent()) {
            configBuilder.setServerUserDirectoryName(directory.get().getName());
        }

        // SIP authentication settings
        SipAuthenticationStackAnynodefeMetaData metaData = SipAuthenticationStackAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

        // stack construction
        final PbOptional<SipAuthenticationStack> result = PbOptional.of(SipAuthenticationStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment()).setConfig(configBuilder.build()).setAnynodefeMetaData(metaData).build());
        builder.sipAuthenticationStacks().add(result.get());
        return result;
    }

    /**
     * Builds a SIP authentication profile for server-side authentication for general users of a SIP peer.
     * @param options node wizard options
     * @param builder configuration builder for authentication profile
     * @param directory reference to a user directory
     * @param applyServerAuthenticationForSipInterconnections set of sip interconnections, where server-side authentication (registration-authentication) should be activated
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no object has been created
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<? extends Directory<?, ?>> directory, ImmutableSet<SipInterconnectionType> applyServerAuthenticationForSipInterconnections, SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(directory, "directory");
        PbArguments.checkNotNull(applyServerAuthenticationForSipInterconnections, "applyServerAuthenticationForSipInterconnections");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        ServerAuthenticationPageOptions serverAuthenticationPage = options.getServerAuthenticationPage();

        // Returns empty unless server authentication is active and the interconnection type is in
        // the given set.
        final boolean useServerAuthentication = serverAuthenticationPage.isActivated() &&
                sipInterconnectionPage.getType().isPresent() && applyServerAuthenticationForSipInterconnections.contains(sipInterconnectionPage.getType().get());
        if (!useServerAuthentication) {
            return PbOptional.empty();
        }

        SipAuthenticationOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // The server realm is always the fixed literal "anynode", overriding newInstanceConfig.
        configBuilder.setServerRealm("anynode");
        if (directory.isPresent()) {
            configBuilder.setServerUserDirectoryName(directory.get().getName());
        }

        // SIP authentication settings
        SipAuthenticationStackAnynodefeMetaData metaData = SipAuthenticationStackAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

        // stack construction
        final PbOptional<SipAuthenticationStack> result = PbOptional.of(SipAuthenticationStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment()).setConfig(configBuilder.build()).setAnynodefeMetaData(metaData).build());
        builder.sipAuthenticationStacks().add(result.get());
        return result;
    }

    /**
     * Builds a SIP user agent configuration which provides a base for multiple other configurations to connect to a SIP peer.
     * @param options node wizard options
     * @param builder configuration builder for user agent
     * @param sipTransport reference to a SIP (network) transport instance
     * @param mediaNegotiation reference to a media negotiation instance
     * @param clientAuthenticationProfile reference to a client-side authentication profile
     * @param serverAuthenticationProfile reference to a server-side authentication profile
     * @param applyClientAuthenticationForSipInterconnections set of sip interconnections, where client authentication (registration-authentication) should be activated
     * @param applyServerAuthenticationForSipInterconnections set of sip interconnections, where server-side authentication (registration-authentication) should be activated
     * @param sipPhonesRegistrar {@code true} if this user-agent will be used to serve SIP phones
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - this object is immediately available since no options apply for the creation of this object
     */
    public static SipUserAgentStack buildSipUserAgent(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport, MediaNegotiationViaSdpStack mediaNegotiation, PbOptional<SipAuthenticationStack> clientAuthenticationProfile, PbOptional<SipAuthenticationStack> serverAuthenticationProfile, ImmutableSet<SipInterconnectionType> applyClientAuthenticationForSipInterconnections, ImmutableSet<SipInterconnectionType> applyServerAuthenticationForSipInterconnections, boolean sipPhonesRegistrar, SipUserAgentOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipTransport, "sipTransport");
        PbArguments.checkNotNull(mediaNegotiation, "mediaNegotiation");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");
        PbArguments.checkNotNull(serverAuthenticationProfile, "serverAuthenticationProfile");
        PbArguments.checkNotNull(applyClientAuthenticationForSipInterconnections, "applyClientAuthenticationForSipInterconnections");
        PbArguments.checkNotNull(applyServerAuthenticationForSipInterconnections, "applyServerAuthenticationForSipInterconnections");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // page / option accessor
        ClientAuthenticationPageOptions clientAuthenticationPage = options.getClientAuthenticationPage();
        ServerAuthenticationPageOptions serverAuthenticationPage = options.getServerAuthenticationPage();
        SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        // assemble configuration
        SipUserAgentOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        configBuilder.setBaseSipStackName(sipTransport.getName());
        configBuilder.setMediaMediaNegotiationViaSdpStackName(mediaNegotiation.getName());

        // Client credentials go on the user agent only for TRUNK and REGISTRAR, even if
        // REGISTRATION is in the set. For REGISTRATION the credentials are placed on the transport
        // connection's registration instead (see buildStandardTransportConnection). The same
        // policy object serves both the plain and the proxy client authentication challenge.
        if (clientAuthenticationPage.isActivated() &&
                sipInterconnectionPage.getType().isPresent() && applyClientAuthenticationForSipInterconnections.contains(sipInterconnectionPage.getType().get()) &&
                (sipInterconnectionPage.getType().get() == SipInterconnectionType.TRUNK || sipInterconnectionPage.getType().get() == SipInterconnectionType.REGISTRAR)) {
            // SIP TRUNK / SIP Registrar
            SipDialogsClientAuthenticationPolicy.Builder clientBuilder = SipDialogsClientAuthenticationPolicy.Builder.newInstance();
            clientBuilder.setSipauthCredentials(clientAuthenticationPage.getCredentials());
            if (clientAuthenticationProfile.isPresent()) {
                clientBuilder.setSipAuthenticationStackName(clientAuthenticationProfile.get().getName());
            }
            SipDialogsClientAuthenticationPolicy client = clientBuilder.build();
            configBuilder.setRfc3261ClientAuthenticationPolicy(client);
            configBuilder.setRfc3261ClientProxyAuthenticationPolicy(client);
        }
        // Because && binds tighter than ||, the grouping is (activated && type present && type in
        // set) || sipPhonesRegistrar. A phones registrar therefore always gets a server
        // authentication policy, even when the server authentication page is off. If the profile
        // is empty, the policy carries no stack name.
        if (serverAuthenticationPage.isActivated() && (sipInterconnectionPage.getType().isPresent() && applyServerAuthenticationForSipInterconnections.contains(sipInterconnectionPage.getType().get()))
                || sipPhonesRegistrar) {
            SipDialogsServerAuthenticationPolicy.Builder serverBuilder = SipDialogsServerAuthenticationPolicy.Builder.newInstance();
            if (serverAuthenticationProfile.isPresent()) {
                serverBuilder.setSipAuthenticationStackName(serverAuthenticationProfile.get().getName());
            }
            configBuilder.setRfc3261ServerAuthenticationPolicy(serverBuilder.build());
        }
        // The key is copied only when the page has one, so a key in newInstanceConfig is not
        // cleared.
        if (options.getGoogleSpecificPage().getGooglePbxTrunkSecretKey().isPresent()) {
            configBuilder.setVndGooglePbxTrunkSecretKey(options.getGoogleSpecificPage().getGooglePbxTrunkSecretKey());
        }


        // SIP stack construction and configuration import
        SipUserAgentStackAnynodefeMetaData userAgentMetaData = SipUserAgentStackAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
        SipUserAgentStack result = SipUserAgentStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment())
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(userAgentMetaData)
                .build();
        builder.sipUserAgentStacks().add(result);
        return result;
    }

    /**
     * Builds a SIP registrar configuration to serve registrations of SIP users.
     * @param options node wizard options
     * @param builder configuration builder for SIP registrar
     * @param sipTransport reference to a SIP (network) transport instance
     * @param serverAuthenticationProfile reference to a server-side authentication profile
     * @param applyServerAuthenticationForSipInterconnections set of sip interconnections, where server-side authentication (registration-authentication) should be activated
     * @param sipPhonesRegistrar {@code true} if this user-agent will be used to serve SIP phones
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no object has been created
     */
    public static PbOptional<SipRegistrar> buildSipRegistrar(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport, PbOptional<SipAuthenticationStack> serverAuthenticationProfile, ImmutableSet<SipInterconnectionType> applyServerAuthenticationForSipInterconnections, boolean sipPhonesRegistrar, SipRegistrarOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipTransport, "sipTransport");
        PbArguments.checkNotNull(serverAuthenticationProfile, "serverAuthenticationProfile");
        PbArguments.checkNotNull(applyServerAuthenticationForSipInterconnections, "applyServerAuthenticationForSipInterconnections");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // page / option accessor
        SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        ServerAuthenticationPageOptions serverAuthenticationPage = options.getServerAuthenticationPage();

        // A registrar is created only for the REGISTRAR interconnection type. For all others the
        // result is empty.
        if (sipInterconnectionPage.getType().isPresent() && sipInterconnectionPage.getType().get() == SipInterconnectionType.REGISTRAR) {
            SipRegistrarOptions.Builder configBuilder = newInstanceConfig.newBuilder();
            configBuilder.setSipStackName(sipTransport.getName());

            // As in the user agent, && binds tighter than ||, so sipPhonesRegistrar alone is
            // enough to attach a server authentication policy. The set is tested for REGISTRAR
            // directly because this branch is only reached for the REGISTRAR type.
            if (serverAuthenticationPage.isActivated() && applyServerAuthenticationForSipInterconnections.contains(SipInterconnectionType.REGISTRAR) || sipPhonesRegistrar) {
                SipDialogsServerAuthenticationPolicy.Builder serverBuilder = SipDialogsServerAuthenticationPolicy.Builder.newInstance();
                if (serverAuthenticationProfile.isPresent()) {
                    serverBuilder.setSipAuthenticationStackName(serverAuthenticationProfile.get().getName());
                }
                configBuilder.setServerAuthenticationPolicy(serverBuilder.build());
            }

            SipRegistrarAnynodefeMetaData metaData = SipRegistrarAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
            final PbOptional<SipRegistrar> result = PbOptional.of(SipRegistrar.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getNamePage().getComment())
                    .setConfig(configBuilder.build())
                    .setAnynodefeMetaData(metaData)
                    .build());
            builder.sipRegistrars().add(result.get());
            return result;
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Builds an ANFE transport connection configurations to a SIP peer.
     * @param options node wizard options
     * @param builder configuration builder for transport connection
     * @param sipNodeName name of the SIP node
     * @param clientAuthenticationProfile reference to a client-side authentication profile
     * @param applyProxyForSipInterconnections set of sip interconnections, where SIP outbound proxy (global OPTIONS probings) should be activated
     * @param applyRegistrationForSipInterconnections set of sip interconnections, where SIP Registration should be activated
     * @param applyClientAuthenticationForSipInterconnections set of sip interconnections, where client authentication (registration-authentication) should be activated
     * @param rfc3261InitialRouteSetSource source of options for the initial route set
     * @param domainIriSource determination of the SIP domain (URI) within the Register Domain Profile
     * @param flow {@code true} if use use of security-flow should be activated
     * @param sendOptions {@code true} if the SIP dialogs probing service should be activated
     * @param omitInitialRouteSet {@code true} if the initial Route Header Field should be omitted
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - empty if no object has been created
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName, PbOptional<SipAuthenticationStack> clientAuthenticationProfile, ImmutableSet<SipInterconnectionType> applyProxyForSipInterconnections, ImmutableSet<SipInterconnectionType> applyRegistrationForSipInterconnections, ImmutableSet<SipInterconnectionType> applyClientAuthenticationForSipInterconnections, SipUserAgentMappingOptions.Rfc3261InitialRouteSetSource rfc3261InitialRouteSetSource, SipUserAgentRegistrationMappingOptions.DomainIriSource domainIriSource, boolean flow, boolean sendOptions, boolean omitInitialRouteSet, StandardTransportConnectionOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipNodeName, "sipNodeName");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");
        PbArguments.checkNotNull(applyProxyForSipInterconnections, "applyProxyForSipInterconnections");
        PbArguments.checkNotNull(applyRegistrationForSipInterconnections, "applyRegistrationForSipInterconnections");
        // domainIriSource and applyClientAuthenticationForSipInterconnections are not checked
        // here. A null value only fails later, when the registration branch reads it.
        PbArguments.checkNotNull(rfc3261InitialRouteSetSource, "rfc3261InitialRouteSetSource");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // page / option accessor
        SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        ProxyPageOptions proxyPage = options.getProxyPage();
        ClientAuthenticationPageOptions clientAuthenticationPage = options.getClientAuthenticationPage();
        SipRegistrationPageOptions sipRegistrationPage = options.getSipRegistrationPage();
        AssertedAddressPageOptions assertedAddressPage = options.getAssertedAddressPage();
        RemoteStationPageOptions remoteStationPage = options.getRemoteStationPage();

        // proxyIriRequired is true only for PROXY or REMOTE_STATION, and only when the
        // interconnection type is in the proxy set and the matching page holds a host or IRI. NONE
        // and OPTIONS never require it, so for those sources the proxy IRI is never touched below.
        boolean proxyIriRequired = false;
        switch (rfc3261InitialRouteSetSource) {
            case NONE:
                break;
            case PROXY:
                proxyIriRequired = sipInterconnectionPage.getType().isPresent() && applyProxyForSipInterconnections.contains(sipInterconnectionPage.getType().get())
                        && proxyPage.getIri().isPresent();
                break;
            case REMOTE_STATION:
                proxyIriRequired = sipInterconnectionPage.getType().isPresent() && applyProxyForSipInterconnections.contains(sipInterconnectionPage.getType().get())
                        && remoteStationPage.getHost().isPresent();
                break;
            case OPTIONS:
                break;
            default:
                throw new UnimplementedEnumError(rfc3261InitialRouteSetSource);
        }
        // Registration applies only to the REGISTRATION type, independent of the registration set.
        final boolean registrationRequired = sipInterconnectionPage.getType().isPresent() && sipInterconnectionPage.getType().get() == SipInterconnectionType.REGISTRATION;
        // The asserted address is used only when the page is active and an address is present.
        final boolean assertedAddressRequired = assertedAddressPage.isActivated() && assertedAddressPage.getAssertedAddress().isPresent();

        // No transport connection is created unless at least one of proxy, registration or
        // asserted address applies. Callers must handle the empty result.
        if (!(proxyIriRequired || registrationRequired || assertedAddressRequired)) {
            return PbOptional.empty();
        }

        StandardTransportConnectionOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // This refers to the SIP node by name before that node exists. buildSipNode must later be
        // called with the same sipNodeName.
        configBuilder.setTelephonyViaSipStackName(sipNodeName);

        // route to proxy
        if (proxyIriRequired) {
            // The conditions here repeat the ones that set proxyIriRequired, so in practice only
            // the PROXY and REMOTE_STATION arms run, and they always take their first branch. The
            // NONE and else arms only matter if the guard above changes.
            switch (rfc3261InitialRouteSetSource) {
                case NONE:
                    configBuilder.setProxyIri(PbOptional.empty());
                    break;
                case PROXY:
                    if (sipInterconnectionPage.getType().isPresent() && applyProxyForSipInterconnections.contains(sipInterconnectionPage.getType().get())) {
                        configBuilder.setProxyIri(proxyPage.getIri());
                    } else {
                        configBuilder.setProxyIri(PbOptional.empty());
                    }
                    break;
                case REMOTE_STATION:
                    if (sipInterconnectionPage.getType().isPresent() && applyProxyForSipInterconnections.contains(sipInterconnectionPage.getType().get())
                            && remoteStationPage.getHost().isPresent()) {
                        // A REMOTE_STATION host becomes a plain sip: IRI with no lr parameter. The
                        // registration domain built from the same host below does set lr, so the
                        // two IRIs differ for the same host.
                        configBuilder.setProxyIri(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, remoteStationPage.getHost().get()).build().encodeToSipsnIri());
                    } else {
                        configBuilder.setProxyIri(PbOptional.empty());
                    }
                    break;
                case OPTIONS:
                    break;
                default:
                    throw new UnimplementedEnumError(rfc3261InitialRouteSetSource);
            }
        }
        // proxy
        if (flow) {
            configBuilder.setProxyFlow(true);
        }
        // Proxy is enabled whenever flow is on or a proxy IRI ended up set. This check has to come
        // after the route switch and the flow step, because both change what it reads.
        if (configBuilder.isProxyFlow() || configBuilder.getProxyIri().isPresent()) {
            configBuilder.setProxy(true);
        }
        // sendOptions and omitInitialRouteSet are applied only to an active proxy.
        // omitInitialRouteSet additionally needs flow, so it is ignored when only a proxy IRI
        // exists.
        if (configBuilder.isProxy()) {
            configBuilder.setProxyOptions(sendOptions);
            if (flow) {
                configBuilder.setProxyOmitInitialRouteSet(omitInitialRouteSet);
            }
        }

        // registration
        if (registrationRequired) {
            // The registration domain is chosen by the caller-supplied source. For OPTIONS it is
            // left at the value in newInstanceConfig, while NONE clears it explicitly.
            switch (domainIriSource) {
                case NONE:
                    configBuilder.setRegistrationDomainIri(PbOptional.empty());
                    break;
                case SIP_REGISTRATION_REGISTRAR:
                    configBuilder.setRegistrationDomainIri(sipRegistrationPage.getRegistrarIri());
                    break;
                case REMOTE_STATION:
                    if (sipInterconnectionPage.getType().isPresent() && applyRegistrationForSipInterconnections.contains(sipInterconnectionPage.getType().get())
                            && remoteStationPage.getHost().isPresent()) {
                        // This registration domain carries the lr parameter. For example, host h
                        // gives sip:h;lr.
                        configBuilder.setRegistrationDomainIri(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, remoteStationPage.getHost().get()).setLrParameter(true).build().encodeToSipsnIri());
                    } else {
                        configBuilder.setRegistrationDomainIri(PbOptional.empty());
                    }
                    break;
                case OPTIONS:
                    break;
                default:
                    throw new UnimplementedEnumError(domainIriSource);
            }
            // Registration authentication
            if (clientAuthenticationPage.isActivated() && applyClientAuthenticationForSipInterconnections.contains(SipInterconnectionType.REGISTRATION)) {
                SipDialogsClientAuthenticationPolicy.Builder clientBuilder = SipDialogsClientAuthenticationPolicy.Builder.newInstance();
                clientBuilder.setSipauthCredentials(clientAuthenticationPage.getCredentials());
                if (clientAuthenticationProfile.isPresent()) {
                    clientBuilder.setSipAuthenticationStackName(clientAuthenticationProfile.get().getName());
                }
                SipDialogsClientAuthenticationPolicy authenticationPolicy = clientBuilder.build();
                configBuilder.setAuthenticationPolicy(authenticationPolicy);
            }
            // AOR
            configBuilder.setRegistrationAorIri(sipRegistrationPage.getAorIri());
            // Registration is switched on only when a domain IRI or an AOR IRI exists. If both are
            // empty, the registration settings stay inert even though the type is REGISTRATION.
            if (configBuilder.getRegistrationDomainIri().isPresent() || configBuilder.getRegistrationAorIri().isPresent()) {
                configBuilder.setRegistration(true);
            }
        }

        // Asserted Address
        if (assertedAddressRequired) {
            configBuilder.setAssertedAddress(assertedAddressPage.getAssertedAddress());
        }

        // Transport connection
        StandardTransportConnectionAnynodefeMetaData metaData = StandardTransportConnectionAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
        final PbOptional<StandardTransportConnection> result = PbOptional.of(StandardTransportConnection.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment())
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build());
        builder.standardTransportConnections().add(result.get());
        return result;
    }

    /**
     * Finalizes a telephony via SIP configuration composing all SIP foundation configurations together.
     * @param options node wizard options
     * @param builder configuration builder for telephony via SIP node
     * @param sipNodeName name of the SIP node
     * @param sipUserAgent reference to the SIP base user-agent configuration
     * @param plainRouteTransportConnection reference to a plain SIP route
     * @param anynodeTransportConnection reference to a plain SIP route with ANFE-specific options
     * @param loadBalancingTransportConnection reference to a transport to be used with DNS load-balancing
     * @param sipRegistration reference to a Profile to outbound outbound SIP user-agent registration
     * @param sipRegistrar reference to a Profile to serve Registrations from local SIP user agents
     * @param applyLocalSipDomainForSipInterconnections set of sip interconnections, where a user-defined local SIP domain identifier is available
     * @param applyRemoteSipDomainForSipInterconnections set of sip interconnections, where a user-defined remote SIP domain identifier is available
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - this object is immediately available since no options apply for the creation of this object
     */
    public static TelephonyViaSipStack buildSipNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName, SipUserAgentStack sipUserAgent, PbOptional<SipRoutesPlainRoute> plainRouteTransportConnection, PbOptional<StandardTransportConnection> anynodeTransportConnection, PbOptional<SipLoadBalancingStack> loadBalancingTransportConnection, PbOptional<SipUserAgentRegistration> sipRegistration, PbOptional<SipRegistrar> sipRegistrar, ImmutableSet<SipInterconnectionType> applyLocalSipDomainForSipInterconnections, ImmutableSet<SipInterconnectionType> applyRemoteSipDomainForSipInterconnections, TelephonyViaSipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipNodeName, "sipNodeName");
        PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
        PbArguments.checkNotNull(plainRouteTransportConnection, "plainRouteTransportConnection");
        PbArguments.checkNotNull(anynodeTransportConnection, "anynodeTransportConnection");
        PbArguments.checkNotNull(loadBalancingTransportConnection, "loadBalancingTransportConnection");
        PbArguments.checkNotNull(sipRegistration, "sipRegistration");
        PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");
        PbArguments.checkNotNull(applyLocalSipDomainForSipInterconnections, "applyLocalSipDomainForSipInterconnections");
        PbArguments.checkNotNull(applyRemoteSipDomainForSipInterconnections, "applyRemoteSipDomainForSipInterconnections");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // page / option accessor
        SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        LocalSipDomainPageOptions localSipDomainPage = options.getLocalSipDomainPage();
        RemoteSipDomainPageOptions remoteSipDomainPage = options.getRemoteSipDomainPage();
        IncomingManipulationsPageOptions incomingManipulationsPage = options.getIncomingManipulationsPage();
        OutgoingManipulationsPageOptions outgoingManipulationsPage = options.getOutgoingManipulationsPage();

        TelephonyViaSipOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        configBuilder.setBaseSipUserAgentStackName(sipUserAgent.getName());

        // Asserted Address fallback
        if (options.getAssertedFallbackAddressPage().isActivated()) {
            configBuilder.setTweakAssertedAddress(options.getAssertedFallbackAddressPage().getAssertedAddress());
        }

        // Routes for outbound traffic
        if (anynodeTransportConnection.isPresent() || plainRouteTransportConnection.isPresent() || sipRegistration.isPresent() || loadBalancingTransportConnection.isPresent()) {
            // The capacity 3 is only an initial size. Up to four routes can be added, and their
            // order here (ANFE connection, plain route, registration, load balancing) is the order
            // of the route list.
            TelephonyViaSipRouteList.Builder baseRoutesBuilder = TelephonyViaSipRouteList.Builder.newInstance(3);
            if (anynodeTransportConnection.isPresent()) {
                TelephonyViaSipRoute baseRoute = TelephonyViaSipRoute.Builder.newInstance().setSipRoutesRouteName(anynodeTransportConnection.get().getName()).build();
                baseRoutesBuilder.add(baseRoute);
            }
            if (plainRouteTransportConnection.isPresent()) {
                TelephonyViaSipRoute baseRoute = TelephonyViaSipRoute.Builder.newInstance().setSipRoutesRouteName(plainRouteTransportConnection.get().getName()).build();
                baseRoutesBuilder.add(baseRoute);
            }
            if (sipRegistration.isPresent()) {
                TelephonyViaSipRoute baseRoute = TelephonyViaSipRoute.Builder.newInstance().setSipRoutesRouteName(sipRegistration.get().getName()).build();
                baseRoutesBuilder.add(baseRoute);
            }
            if (loadBalancingTransportConnection.isPresent()) {
                TelephonyViaSipRoute baseRoute = TelephonyViaSipRoute.Builder.newInstance().setSipRoutesRouteName(loadBalancingTransportConnection.get().getName()).build();
                baseRoutesBuilder.add(baseRoute);
            }
            configBuilder.setBaseRoutes(baseRoutesBuilder.build());
        }

        // Routes for inbound traffic
        TelephonyViaSipMapAddress.Builder mapAddressBuilder = configBuilder.getMap().getAddress().newBuilder();
        if (sipRegistrar.isPresent()) {
            configBuilder.setRegistrarOptions(TelephonyViaSipRegistrarOptions.Builder.newInstance().setSipRegistrarName(sipRegistrar.get().getName()).build());
        }
        // The local IRI template is always overwritten: with sip:<host> when the type is in the
        // local set and a host exists, otherwise with empty. Any template from newInstanceConfig
        // is discarded.
        if (sipInterconnectionPage.getType().isPresent()
                && applyLocalSipDomainForSipInterconnections.contains(sipInterconnectionPage.getType().get())) {
                if (localSipDomainPage.getHost().isPresent()) {
                    mapAddressBuilder.setLocalIriTemplate(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, localSipDomainPage.getHost().get()).build().encodeToSipsnIri());
                } else {
                    mapAddressBuilder.setLocalIriTemplate(PbOptional.empty());
                }
        } else {
            mapAddressBuilder.setLocalIriTemplate(PbOptional.empty());
        }
        if (sipInterconnectionPage.getType().isPresent()
                && applyRemoteSipDomainForSipInterconnections.contains(sipInterconnectionPage.getType().get())) {
                // The remote template comes straight from the page's SIP domain whenever the type
                // is in the remote set. It is empty whenever the type is absent or not in the set.
                mapAddressBuilder.setRemoteIriTemplate(remoteSipDomainPage.getSipDomain().toSipsnIri());
        } else {
            mapAddressBuilder.setRemoteIriTemplate(PbOptional.empty());
            // This runs only when no remote SIP domain applies. A registrar without a peering
            // domain then needs the registration-binding IRI flag, so registered phones are
            // addressed by their binding. The flag is added only if missing, and it is added to
            // the defaults when no flags are set.
            if (sipRegistrar.isPresent()) {
                // orDefault falls back to the map address defaults, so adding the flag keeps the
                // other default flags instead of replacing them with a single flag.
                PbFlagSet<TelsipMapAddressFlag> flags = mapAddressBuilder.getFlags().orDefault(TelephonyViaSipMapAddress.getFlagsDefault());
                // if Registrar is used but no SIP domain is used in peering, configure SIP phone IRI bindings
                if (!flags.getKnownFlags().contains(TelsipMapAddressFlag.SIP_USER_SERVER_REGISTRATION_BINDING_IRI)) {
                    mapAddressBuilder
                            .setFlags(flags.addKnownFlags(TelsipMapAddressFlag.SIP_USER_SERVER_REGISTRATION_BINDING_IRI));
                }
            }
        }

        // number manipulations
        if (incomingManipulationsPage.getRewriteTable().isPresent()) {
            TelephonyRewriteDomainOptions incomingRewriteDomainOptions = TelephonyRewriteDomainOptions.Builder.newInstance().setRewriteTable(incomingManipulationsPage.getRewriteTable().get()).build();
            // Rewrite domains are created hidden, with fresh UUID names, and exist only to be
            // referenced by this node's map. Each call adds new ones, even for identical tables.
            TelephonyRewriteDomain incomingRewriteDomain = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setVisible(false).setConfig(incomingRewriteDomainOptions).build();
            builder.telephonyRewriteDomains().add(incomingRewriteDomain);
            mapAddressBuilder.setIncomingRewriteDomainName(incomingRewriteDomain.getName());
        }
        if (outgoingManipulationsPage.getRewriteTable().isPresent()) {
            TelephonyRewriteDomainOptions outgoingRewriteDomainOptions = TelephonyRewriteDomainOptions.Builder.newInstance().setRewriteTable(outgoingManipulationsPage.getRewriteTable().get()).build();
            TelephonyRewriteDomain outgoingRewriteDomain = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setVisible(false).setConfig(outgoingRewriteDomainOptions)
                    .build();
            builder.telephonyRewriteDomains().add(outgoingRewriteDomain);
            mapAddressBuilder.setOutgoingRewriteDomainName(outgoingRewriteDomain.getName());
        }
        // The map is rebuilt around the edited address so that its other fields from
        // newInstanceConfig are kept.
        TelephonyViaSipMap map = configBuilder.getMap().newBuilder().setAddress(mapAddressBuilder.build()).build();
        configBuilder.setMap(map);

        // SIP Node construction
        TelephonyViaSipStackAnynodefeMetaData sipNodeMetaData = TelephonyViaSipStackAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
        // The node uses the caller's sipNodeName, not a fresh UUID, because the transport
        // connection was already built pointing at this name through setTelephonyViaSipStackName.
        TelephonyViaSipStack result = TelephonyViaSipStack.Builder.newInstance(sipNodeName)
                .setComment(options.getNamePage().getComment())
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(sipNodeMetaData)
                .build();
        builder.telephonyViaSipStacks().add(result);
        return result;
    }

    /**
     * Builds an ANFE network controller based on values obtained from a UCMA connection query. <br />
     * Probe results are preferred.
     * @param options node wizard options
     * @param builder configuration builder for network controller object of the IPC connection
     * @param probeResult reference to a network controller configuration object from a probing command
     * @param accessData retrieved access data from service
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - this object is immediately available since no options apply for the creation of this object
     */
    public static NetworkController buildUcmaIpcNetworkController(NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder, PbOptional<NetworkControllerOptions> probeResult,
            PbOptional<IpcAccessData> accessData, NetworkControllerOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(probeResult, "probeResult");
        PbArguments.checkNotNull(accessData, "accessData");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // Priority is probe result, then access data, then newInstanceConfig. With access data
        // that is neither a loopback address nor a host named localhost, newInstanceConfig is used
        // unchanged.
        NetworkControllerOptions config = newInstanceConfig;
        if (probeResult.isPresent()) {
            config = probeResult.get();
        } else if (accessData.isPresent()) {
            // A loopback address restricts the network filter to exactly that address. This is
            // checked before the host name, so an address wins when both are present.
            if (accessData.get().getAddress().isPresent() && accessData.get().getAddress().get().isLoopback()) {
                NetworkControllerOptions.Builder configBuilder = newInstanceConfig.newBuilder();
                NetworkFilter.Builder networkFilterBuilder = configBuilder.getNetworkFilter().newBuilder();
                networkFilterBuilder.setAddressFilterAndPrefix(IpAddressFilterAndPrefix.newInstance(
                        InAddressFilter.newInstance(accessData.get().getAddress().get())));
                config = configBuilder.setNetworkFilter(networkFilterBuilder.build()).build();
            } else if (accessData.get().getHost().isPresent()
                    && accessData.get().getHost().get().toString().trim().equalsIgnoreCase("localhost")) {
                NetworkControllerOptions.Builder configBuilder = newInstanceConfig.newBuilder();
                NetworkFilter.Builder networkFilterBuilder = configBuilder.getNetworkFilter().newBuilder();
                networkFilterBuilder.setAddressFilterAndPrefix(
                        IpAddressFilterAndPrefix.newInstance(InAddressFilter.newInstance(InAddress.newInstance("127.0.0.1"))));
                config = configBuilder.setNetworkFilter(networkFilterBuilder.build()).build();
            }
        }

        // metadata
        NetworkControllerAnynodefeMetaData metaData = NetworkControllerAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData).build();
        // process construction and comment
        NetworkController result = NetworkController.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(config)
                .setComment(options.getNamePage().getComment())
                .setAnynodefeMetaData(metaData)
                .build();
        builder.networkControllers().add(result);
        return result;
    }

    /**
     * Builds an ANFE network security profile based on values obtained from a UCMA connection query. <br />
     * Probe results are preferred.
     * @param options node wizard options
     * @param builder configuration builder for network controller object of the IPC connection
     * @param probeResult reference to a network security profile configuration object from probing command
     * @param accessData retrieved access data from service
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - this object is immediately available since no options apply for the creation of this object
     */
    public static NetworkSecurityProfile buildUcmaIpcNetworkSecurityProfile(NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder, PbOptional<NetworkSecurityProfileOptions> probeResult,
            PbOptional<IpcAccessData> accessData, NetworkSecurityProfileOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(probeResult, "probeResult");
        PbArguments.checkNotNull(accessData, "accessData");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // Priority is probe result, then access data, then newInstanceConfig.
        NetworkSecurityProfileOptions config;
        if (probeResult.isPresent()) {
            config = probeResult.get();
        } else if (accessData.isPresent()) {
            NetworkSecurityProfileOptions.Builder configBuilder = newInstanceConfig.newBuilder();
            DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder = configBuilder.getPrivateDigitalIdentityAndTrustOptions().newBuilder();
            // The client key and certificate from the access data form the identity. The server
            // certificate is the only trusted certificate. SET_UP_BELOW makes the profile use
            // these private options.
            CryX509Identity identity = CryX509Identity.Builder.newInstance()
                    .setPrivateKey(accessData.get().getClientPrivateKey())
                    .setCertificate(accessData.get().getClientCertificate())
                    .build();
            privateDigitalIdentityAndTrustOptionsBuilder.setIdentity(identity);
            privateDigitalIdentityAndTrustOptionsBuilder.setTrustedCertificates(CryX509CertificateList.of(accessData.get().getServerCertificate()));
            configBuilder.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)
                    .setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptionsBuilder.build());
            // Subject checks are disabled on top of the configured or default flags, so the other
            // flags are kept. The flag is added only if it is absent.
            PbFlagSet<InsStackCertificateFlag> certificateFlags = configBuilder.getCertificateFlags().orDefault(NetworkSecurityProfileOptions.getCertificateFlagsDefault(configBuilder.getDefaults()));
            if (!certificateFlags.getKnownFlags().contains(InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS)) {
                configBuilder.setCertificateFlags(certificateFlags.addKnownFlags(InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS));
            }
            config = configBuilder.build();
        } else {
            config = newInstanceConfig;
        }

        // metadata
        NetworkSecurityProfileAnynodefeMetaData metaData = NetworkSecurityProfileAnynodefeMetaData.Builder
                .newInstance().setNodeWizard(nodeWizardMetaData).build();

        // process construction and comment
        NetworkSecurityProfile result = NetworkSecurityProfile.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment())
                .setConfig(config)
                .setAnynodefeMetaData(metaData)
                .build();
        builder.networkSecurityProfiles().add(result);
        return result;
    }

    /**
     * Builds a general network controller object to host RTP/RTCP stacks.
     * @param options node wizard options
     * @param builder configuration builder for the media network controller object
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created or referenced object - empty if no object is available
     */
    public static PbOptional<NetworkController> buildUcmaMediaNetworkController(NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder, NetworkControllerOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // page / option accessor
        UcmaMediaNetworkControllerPageOptions mediaNetworkControllerPage = options.getUcmaMediaNetworkControllerPage();
        UcmaMediaPortsPageOptions mediaPortsPage = options.getUcmaMediaPortsPage();

        // The result stays empty only when a referenced controller is missing.
        PbOptional<NetworkController> result = PbOptional.empty();

        // preparation / reuse of network controller options
        switch (mediaNetworkControllerPage.getSelection()) {
            case CREATE_NEW:
                NetworkControllerOptions.Builder configBuilder = newInstanceConfig.newBuilder();
                configBuilder.setNetworkFilter(
                        mediaNetworkControllerPage.getNewInstanceNetworkFilter().orElse(NetworkFilter.getDefaultInstance()));
                // An absent DNS option falls back to the controller default, so that the
                // comparison below runs against the effective value.
                InDnsOptions dnsOptions = configBuilder.getDnsOptions().orDefault(NetworkControllerOptions.getDnsOptionsDefault());
                // The page holds "query domain names" while the config holds its negation "disable
                // query". A default page value resets the config to default. An explicit value is
                // written, negated, only when it differs. For example, page true gives disable
                // false.
                if (mediaNetworkControllerPage.getNewInstanceQueryDomainNames().isDefault()) {
                    if (!dnsOptions.getDisableQueryDomainNames().isDefault()) {
                        configBuilder.setDnsOptions(dnsOptions.newBuilder().setDisableQueryDomainNames(PbDefaultable.getDefault()).build());
                    }
                } else {
                    if (dnsOptions.getDisableQueryDomainNames().isDefault()) {
                        configBuilder.setDnsOptions(dnsOptions.newBuilder().setDisableQueryDomainNames(!mediaNetworkControllerPage.getNewInstanceQueryDomainNames().get()).build());
                    } else if (dnsOptions.getDisableQueryDomainNames().get() != !mediaNetworkControllerPage.getNewInstanceQueryDomainNames().get()) {
                        configBuilder.setDnsOptions(dnsOptions.newBuilder().setDisableQueryDomainNames(!mediaNetworkControllerPage.getNewInstanceQueryDomainNames().get()).build());
                    }
                }

                // media port range
                if (mediaPortsPage.getNewInstanceUdpPortRange().isPresent()) {
                    InUdpOptions udpOptions = configBuilder.getUdpOptions().orDefault(NetworkControllerOptions.getUdpOptionsDefault());
                    configBuilder.setUdpOptions(udpOptions.newBuilder().setPortRange(mediaPortsPage.getNewInstanceUdpPortRange().get()).build());
                }

                // network controller construction
                NetworkControllerAnynodefeMetaData metaData = NetworkControllerAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
                result = PbOptional.of(NetworkController.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(mediaNetworkControllerPage.getNewInstanceComment())
                        .setConfig(configBuilder.build())
                        .setAnynodefeMetaData(metaData)
                        .build());
                builder.networkControllers().add(result.get());
                break;
            case USE_REFERENCE:
                // retrieve existing option
                result = builder.networkControllers().get(mediaNetworkControllerPage.getStackName());

                // update options for media port range
                if (result.isPresent()) {
                    InUdpOptions udpOptions = result.get().getConfig().getUdpOptions().orDefault(NetworkControllerOptions.getUdpOptionsDefault());
                    // With an existing controller, the page range is applied even when empty. An
                    // empty page range therefore clears a configured range. The controller is
                    // replaced only when the range actually changes.
                    PbOptional<InUdpPortRange> newRange = mediaPortsPage.getUdpPortRange();
                    PbOptional<InUdpPortRange> currentRange = udpOptions.getPortRange();
                    if (!newRange.equals(currentRange)) {
                        udpOptions = udpOptions.newBuilder().setPortRange(newRange).build();
                        NetworkControllerOptions config = result.get().getConfig().newBuilder().setUdpOptions(udpOptions).build();
                        result = PbOptional.of(result.get().newBuilder().setConfig(config).build());
                        // replace swaps the stored controller for the rebuilt one under the same
                        // name, so other objects referring to that name see the new port range.
                        builder.networkControllers().replace(result.get());
                    }
                }
                break;
            default:
                throw new UnimplementedEnumError(mediaNetworkControllerPage.getSelection());
        }

        // media network controller is complete
        return result;

    }
    
    /**
     * Builds an ANFE IPC connection configuration based on values obtained from a UCMA connection query.
     * @param options node wizard options
     * @param builder configuration builder for the IPC specific SIP node
     * @param probeResult reference to a IPC connection configuration object from a probing command
     * @param accessData access data to connect
     * @param networkController reference to a network controller object
     * @param networkSecurityProfile reference to a network security profile object
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object
     */
    public static InterprocessCommunicationClient buildUcmaIpcClient(NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder, PbOptional<InterprocessCommunicationClientOptions> probeResult,
            PbOptional<IpcAccessData> accessData, NetworkController networkController,
            NetworkSecurityProfile networkSecurityProfile, InterprocessCommunicationClientOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(probeResult, "probeResult");
        PbArguments.checkNotNull(accessData, "accessData");
        PbArguments.checkNotNull(networkController, "networkController");
        // nodeWizardMetaData is not checked here, unlike in the sibling builders.
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(networkSecurityProfile, "networkSecurityProfile");


        // ipc connection options
        InterprocessCommunicationClientOptions.Builder configBuilder;
        // A probe result replaces all access data, including transport and port. Only the
        // controller and profile names below are always overwritten.
        if (probeResult.isPresent()) {
            configBuilder = probeResult.get().newBuilder();
        } else {
            configBuilder = newInstanceConfig.newBuilder();
            if (accessData.isPresent()) {
                // Host selection mirrors the network controller filter. A loopback address becomes
                // the literal host "localhost", otherwise the host name is preferred over the
                // address. With no usable value, the host from newInstanceConfig remains.
                if (accessData.get().getAddress().isPresent() && accessData.get().getAddress().get().isLoopback()) {
                    configBuilder.setHost("localhost");
                } else if (accessData.get().getHost().isPresent()) {
                    configBuilder.setHost(accessData.get().getHost().get().toString());
                } else if (accessData.get().getAddress().isPresent()) {
                    configBuilder.setHost(accessData.get().getAddress().get().toString());
                }
                if (accessData.get().getTransport().isPresent()) {
                    configBuilder.setTransport(accessData.get().getTransport().get());
                }
                if (accessData.get().getPort().isPresent()) {
                    configBuilder.setPort(accessData.get().getPort().get());
                }
            }
        }


        // ipc options
        configBuilder.setNetworkControllerName(networkController.getName());
        configBuilder.setNetworkSecurityProfileName(networkSecurityProfile.getName());

        // metadata
        InterprocessCommunicationClientAnynodefeMetaData metaData = InterprocessCommunicationClientAnynodefeMetaData.Builder
                .newInstance().setNodeWizard(nodeWizardMetaData).build();

        // process construction and comment
        InterprocessCommunicationClient result = InterprocessCommunicationClient.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment())
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();
        builder.interprocessCommunicationClients().add(result);
        return result;
    }

    /**
     * Builds a media negotiation profile for a UCMA connection query.
     * @param options node wizard options
     * @param builder configuration builder for media negotiation
     * @param networkController reference to a network controller object
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - this object is immediately available and cannot be deactivated
     */
    public static MediaNegotiationViaSdpStack buildUcmaMediaNegotiation(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, MediaNegotiationViaSdpOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkController, "networkController");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        MediaNegotiationViaSdpOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        MediaNegotiationNetworkOptions.Builder networkOptionsBuilder = configBuilder.getNetworkOptions().newBuilder();
        // With no controller, the controller name from newInstanceConfig remains.
        if (networkController.isPresent()) {
            networkOptionsBuilder.setNetworkControllerName(networkController.get().getName());
        }
        // Existing ICE options are kept. Only when none are set are they initialized from the
        // builder defaults, so the ICE options are always explicitly present afterwards.
        IceOptions iceOptions = networkOptionsBuilder.getIceOptions().orElse(MediaNegotiationNetworkOptions.initIceOptions(configBuilder.getDefaults()));
        networkOptionsBuilder.setIceOptions(iceOptions);
        configBuilder.setNetworkOptions(networkOptionsBuilder.build());

        // metadata
        MediaNegotiationViaSdpStackAnynodefeMetaData metaData = MediaNegotiationViaSdpStackAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

        MediaNegotiationViaSdpStack result = MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment())
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();
        builder.mediaNegotiationViaSdpStacks().add(result);
        return result;
    }

    /**
     * Builds ANFE configuration for the Skype for Business /Lync UCMA stack.
     * @param options node wizard options
     * @param builder configuration builder for telephony via UCMA
     * @param ipcClient inter process connection object
     * @param mediaNegotiation reference to the media negotiation object
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object
     */
    public static TelephonyViaUcmaStack buildSfbUcmaNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, InterprocessCommunicationClient ipcClient, MediaNegotiationViaSdpStack mediaNegotiation, TelephonyViaUcmaOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(ipcClient, "ipcClient");
        PbArguments.checkNotNull(mediaNegotiation, "mediaNegotiation");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // page / option accessor
        UcmaApplicationPageOptions applicationPage = options.getUcmaApplicationPage();
        UcmaEndpointsPageOptions endpointsPage = options.getUcmaEndpointsPage();
        UcmaAttributeNamesPageOptions attributeNamesPage = options.getUcmaAttributeNamesPage();

        TelephonyViaUcmaOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        configBuilder.setInterprocessCommunicationClientName(ipcClient.getName());
        configBuilder.setMediaNegotiationViaSdpStackName(mediaNegotiation.getName());

        // The users come from the endpoints page and replace any users in newInstanceConfig.
        TelephonyViaUcmaServerConfigurationConfigStore.Builder configStoreBuilder = configBuilder.getServerConfiguration().getConfigStore().newBuilder()
                .setUsers(endpointsPage.getUsers());
        // MS_RTCSIP_LINE leaves the attribute names from newInstanceConfig untouched. OTHER with
        // no names given sets the empty instance, which clears them.
        switch (attributeNamesPage.getSelection()) {
            case IP_PHONE:
                configStoreBuilder.setPhoneUriAttributeNames("ipPhone");
                break;
            case MS_RTCSIP_LINE:
                // the default value is correct here
                break;
            case OTHER:
                configStoreBuilder.setPhoneUriAttributeNames(attributeNamesPage.getAttributeNames().orElse(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames.getEmptyInstance()));
                break;
            default:
                throw new UnimplementedEnumError(attributeNamesPage.getSelection());
        }

        // The server configuration is rebuilt from the one in newInstanceConfig, so fields other
        // than the application ID and config store are kept.
        TelephonyViaUcmaServerConfiguration serverConfiguration = configBuilder.getServerConfiguration().newBuilder()
                .setApplicationId(applicationPage.getApplicationId())
                .setConfigStore(configStoreBuilder.build())
                .build();
        configBuilder.setServerConfiguration(serverConfiguration);

        // UCMA Node construction
        TelephonyViaUcmaStackAnynodefeMetaData ucmaNodeMetaData = TelephonyViaUcmaStackAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
        TelephonyViaUcmaStack result = TelephonyViaUcmaStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment())
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(ucmaNodeMetaData)
                .build();
        builder.telephonyViaUcmaStacks().add(result);
        return result;
    }

    /**
     * Builds a standard telephony entity architecture triad.
     * @param options node wizard options
     * @param builder configuration builder "half-way" for the triad
     * @param sipNode reference to a telephony via SIP node configuration
     * @param voicemailSpecific {@code true} iff the voicemail feature should be activated
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object - this object is immediately available as a single telephony stack cannot be further deactivated
     */
    public static TelephonyStack buildNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, TelephonyViaSipStack sipNode, boolean voicemailSpecific, TelephonyOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        // No comment override is passed, as in the other wrappers.
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return NodeWizardUtils.buildNode(options, builder, sipNode, voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds a telephony stack entirity based on the Skype for Business /Lync UCMA node stack.
     * @param options node wizard options
     * @param builder configuration builder for telephony stack
     * @param sfbUcmaNode reference to the telephony configuration for the node
     * @param newInstanceConfig default configuration for new instances
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object
     */
    public static TelephonyStack buildNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, TelephonyViaUcmaStack sfbUcmaNode, TelephonyOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sfbUcmaNode, "sfbUcmaNode");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        TelephonyOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // The UCMA node becomes the backend stack. The comment comes from the name page.
        configBuilder.setBackendStackName(sfbUcmaNode.getName());
        // metadata
        TelephonyStackAnynodefeMetaData metaData = TelephonyStackAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
        TelephonyStack result = TelephonyStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment())
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData).build();
        builder.telephonyStacks().add(result);

        return result;
    }

    /**
     * Builds a telephony stack entirity based on a WebRTC node stack.
     * @param options node wizard options
     * @param builder configuration builder for telephony stack
     * @param webrtcNode reference to the WebRTC node
     * @param newInstanceConfig default configuration object for a new instance
     * @param nodeWizardMetaData metadata to mark ANFE config object as created by the node wizard
     * @return reference to the created object
     */
    public static TelephonyStack buildNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, TelephonyViaWebrtcStack webrtcNode, TelephonyOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(webrtcNode, "webrtcNode");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        TelephonyOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        // The WebRTC node becomes the backend stack, in the same way as the UCMA overload.
        configBuilder.setBackendStackName(webrtcNode.getName());
        // metadata
        TelephonyStackAnynodefeMetaData metaData = TelephonyStackAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
        TelephonyStack result = TelephonyStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment())
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(metaData).build();
        builder.telephonyStacks().add(result);

        return result;
    }

    /**
     * Registers a telephony entity architecture to a routing domain (TelephonyRouter) for outgoing calls.
     * @param options node wizard options
     * @param builder configuration builder for routing domains
     * @param node reference to the telephony stack entity
     */
    public static void addNodeToRoutingDomains(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, TelephonyStack node) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        // The check reports the name "telephonyStack" for the parameter node.
        PbArguments.checkNotNull(node, "telephonyStack");

        RoutingDomainsPageOptions routingDomainsPage = options.getRoutingDomainsPage();

        // Names with no matching router are skipped without error. The node is added to each
        // router's source set, and set semantics keep a repeated call from duplicating it.
        for (CsObjectRecordName name : routingDomainsPage.getStackNames()) {
            PbOptional<TelephonyRouterStack> routingDomain = builder.telephonyRouterStacks().get(name);
            if (!routingDomain.isPresent()) {
                continue;
            }
            CsObjectRecordNameSet.Builder sourceNodesBuilder = routingDomain.get().getConfig().getSourceTelephonyStackNames().newBuilder();
            sourceNodesBuilder.add(node.getName());
            RoutingDomainOptions config = routingDomain.get().getConfig().newBuilder().setSourceTelephonyStackNames(sourceNodesBuilder.build()).build();
            // The router is replaced under its own name, so other references to it stay valid.
            builder.telephonyRouterStacks().replace(routingDomain.get().newBuilder().setConfig(config).build());
        }
    }

    /**
     * Private Constructor
     */
    private LegacyNodeWizardUtils() {
        // no op
    }
}
