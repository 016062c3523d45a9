/*
 * Builds the configuration objects that make up one telephony node for the Operator Connect preset
 * and adds each of them to a shared ConfigStatusObjectTable.Builder. buildObjects is the entry
 * point. It either reuses the Teams connectivity of an existing node, or creates a full chain:
 * network controller, security profile, peer whitelist, SIP transport, ICE static mapping, media
 * negotiation, client authentication, user agent, SIP node, transport connections, load balancer
 * and connectivity. In both cases it then adds a tenant and the final node. Each build method
 * starts from a default config, applies preset values, and often delegates to NodeWizardUtils or
 * MicrosoftTeamsUtils. Objects refer to each other by the record names of objects made earlier, so
 * the call order matters, and the two find methods walk those name links backwards.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityAnynodefeMetaData;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantAnynodefeMetaData;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionAnynodefeMetaData;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionProxyTemplateOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeySourceSelection;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions;
import de.galberex.anfe.node_wizard.pages.MsOperatorConnectNodePageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsTenantFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.cry.x509.CryX509San;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.map.static_.InMapStaticOptionsHost;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.xzwo.telteams.stack.TelteamsStackCloudRoute;

/**
 * The Class {@link MicrosoftOperatorConnectUtils} contains utility methods for the node wizard preset
 * Microsoft Operator Connect.
 */
public final class MicrosoftOperatorConnectUtils
{
    /** Product name. */
    public static final String PRODUCT_NAME = "Microsoft Operator Connect";

    /** Preset name. */
    public static final TelephonyStackPresetName NAME =
            TelephonyStackPresetName
                    .newInstance("2d2415d2-9d5b-4771-8c12-206258c6175b");

    /** Compatibility version. */
    public static final PbIntUnsigned COMPATIBILITY =
            PbIntUnsigned.valueOf(1);

    /** Constructor that prevents instantiation. */
    private MicrosoftOperatorConnectUtils()
    {
        // Prevent instantiation.
    }

    ///////////////////
    // CERTIFICATE. //
    /////////////////

    /** All trusted SANs for the X.509 certificate of Microsoft Operator Connect. */
    private static final CryX509SanList TRUSTED_SANS =
            CryX509SanList.copyOf(java.util.Arrays.asList(
                    CryX509San.newInstance(IdnaDomainName.newInstance(
                            "sip-as.gcs.pstnhub.microsoft.com")),
                    CryX509San.newInstance(IdnaDomainName.newInstance(
                            "sip-eu.gcs.pstnhub.microsoft.com")),
                    CryX509San.newInstance(IdnaDomainName.newInstance(
                            "sip-us.gcs.pstnhub.microsoft.com")),
                    CryX509San.newInstance(IdnaDomainName.newInstance(
                            "sip-au.gcs.pstnhub.microsoft.com"))));

    /**
     * Get all trusted SANs for the X.509 certificate of Microsoft Operator Connect.
     * 
     * @return The complete list of SANs.
     */
    public static CryX509SanList getTrustedSans()
    {
        // Returns the single shared constant, so every caller gets the same list instance that
        // buildNetworkSecurityProfile places into the private trust options.
        return TRUSTED_SANS;
    }

    ///////////////////////
    // OBJECT BUILDING. //
    /////////////////////

    /**
     * {@link NodeWizardUtils#buildObjects(NodeWizardOptions, InNwInterfaceTable, boolean, ConfigStatusObjectTable.Builder)}.
     */
    public static TelephonyStack buildObjects(final NodeWizardOptions options,
            final InNwInterfaceTable interfaceTable,
            final boolean voicemailSpecific,
            final ConfigStatusObjectTable.Builder builder)
    {
        // voicemailSpecific is a primitive and needs no null check, so only the three object
        // arguments are validated here.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // One metadata value carrying this preset's NAME and COMPATIBILITY is built once and
        // handed to every build method below. isSelectableNode later recognises wizard-made nodes
        // of this preset by comparing the preset stored in that metadata against NAME.
        final NodeWizardMetaData nodeWizardMetaData =
                NodeWizardUtils
                        .buildMetaData(NAME, COMPATIBILITY);

        // The table is built here, before this method adds any object of its own, and is passed
        // only to buildNetworkPeerWhitelist and buildMsTeamsTenant for lookups.
        // findMsTeamsConnectivity, by contrast, reads from builder.
        final ConfigStatusObjectTable objectTable =
                builder.build();

        // Only a non-empty name-page comment becomes an explicit overwrite. Otherwise
        // Overwrite.nothing() leaves the choice to each build method's orElse fallback.
        Overwrite<String> newInstanceComment;
        // Example: a comment "Site A" gives with("Site A"), and every object gets "Site A". An
        // empty comment gives nothing(). Most objects then fall back to the same empty name-page
        // comment, but the load balancer's transport connections fall back to "Operator Connect"
        // followed by the target name.
        if (!options.getNamePage().getComment().isEmpty())
        {
            newInstanceComment =
                    Overwrite
                            .with(options.getNamePage().getComment());
        }
        else
        {
            newInstanceComment =
                    Overwrite
                            .nothing();
        }

        // Teams connectivity, either referenced or newly created.
        final PbOptional<MsTeamsConnectivity> msTeamsConnectivity;
        final MsOperatorConnectNodePageOptions msOperatorConnectNodePage =
                options.getMsOperatorConnectNodePage();
        // The node page decides where the connectivity comes from: an existing node
        // (USE_REFERENCE) or a chain of new objects (CREATE_NEW). Any other value reaches the
        // default branch and throws UnimplementedEnumError.
        switch (msOperatorConnectNodePage.getSelection())
        {
            case USE_REFERENCE:
                // This can be empty when the referenced node, its tenant or that tenant's
                // connectivity is not in builder. The tenant built below then gets no connectivity
                // name.
                msTeamsConnectivity =
                        findMsTeamsConnectivity(options, builder);
            break;
            // The steps depend on each other in order. The controller and security profile feed
            // the whitelist and the SIP transport. The static mapping feeds media negotiation.
            // Transport, media and client authentication feed the user agent, which in turn feeds
            // the SIP node.
            case CREATE_NEW:
            {
                // NetworkController.
                final PbOptional<NetworkController> networkController =
                        buildNetworkController(options,
                                builder,
                                newInstanceComment,
                                NetworkControllerOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // Security profile for network components.
                final NetworkSecurityProfile networkSecurityProfile =
                        buildNetworkSecurityProfile(options,
                                builder,
                                newInstanceComment,
                                NetworkSecurityProfileOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // NetworkPeerWhitelist.
                final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist =
                        buildNetworkPeerWhitelist(options,
                                builder,
                                networkController,
                                interfaceTable,
                                objectTable,
                                newInstanceComment,
                                NetworkPeerWhitelistOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // SIP service
                final SipStack sipTransport =
                        buildSipTransport(options,
                                builder,
                                networkController,
                                networkSecurityProfile,
                                networkPeerWhitelist,
                                newInstanceComment,
                                SipOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // Media negotiation via SDP
                final NetworkStaticMapping iceNetworkStaticMapping =
                        buildIceNetworkStaticMapping(options,
                                builder,
                                newInstanceComment,
                                NetworkStaticMappingOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // Must come after the static mapping, because the ICE options of the new media
                // negotiation store that mapping's name.
                final MediaNegotiationViaSdpStack mediaNegotiation =
                        buildMediaNegotiation(options,
                                builder,
                                networkController,
                                iceNetworkStaticMapping,
                                newInstanceComment,
                                MediaNegotiationViaSdpOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // Client-side authentication profile
                final PbOptional<SipAuthenticationStack> clientAuthenticationProfile =
                        buildClientAuthenticationProfile(options,
                                builder,
                                newInstanceComment,
                                SipAuthenticationOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // SIP user agent
                final SipUserAgentStack sipUserAgent =
                        buildSipUserAgent(options,
                                builder,
                                sipTransport,
                                mediaNegotiation,
                                clientAuthenticationProfile,
                                newInstanceComment,
                                SipUserAgentOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // The SIP node's name is created before the node itself. buildSipNode uses it as
                // the node's name, and buildSipLoadBalancingStack writes it into every transport
                // connection it creates, so both refer to the same SIP node.
                final CsObjectRecordName sipNodeName =
                        CsObjectRecordName
                                .newUuidInstance();

                // The SIP node is built on top of the user agent under the name made just above.
                final TelephonyViaSipStack sipNode =
                        buildSipNode(options,
                                builder,
                                sipUserAgent,
                                sipNodeName,
                                newInstanceComment,
                                TelephonyViaSipOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // buildSipLoadBalancingStack always returns PbOptional.of(...), so this value is
                // present. buildMsTeamsConnectivity therefore always sets an explicit cloud route
                // to the load balancer on this path.
                final PbOptional<SipLoadBalancingStack> sipLoadBalancingStack =
                        buildSipLoadBalancingStack(options,
                                builder,
                                sipNodeName,
                                newInstanceComment,
                                SipLoadBalancingOptions.getDefaultInstance(),
                                nodeWizardMetaData);

                // Teams connectivity.
                msTeamsConnectivity =
                        PbOptional
                                .of(buildMsTeamsConnectivity(options,
                                        builder,
                                        sipNode,
                                        newInstanceComment,
                                        MsTeamsConnectivityOptions.getDefaultInstance(),
                                        sipLoadBalancingStack,
                                        nodeWizardMetaData));
            }
            break;
            default:
                throw new UnimplementedEnumError(msOperatorConnectNodePage.getSelection());
        }

        // Tenant.
        final MsTeamsTenant msTeamsTenant =
                buildMsTeamsTenant(options,
                        builder,
                        msTeamsConnectivity,
                        objectTable,
                        newInstanceComment,
                        MsTeamsTenantOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // SIP-to-x interface
        final TelephonyStack node =
                buildNode(options,
                        builder,
                        msTeamsTenant,
                        voicemailSpecific,
                        newInstanceComment,
                        TelephonyOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // The returned node refers to the tenant by name. All objects made on the way, the node
        // included, have already been added to builder by their build methods.
        return node;
    }

    /**
     * {@link NodeWizardUtils#isSelectableNode(TelephonyStack)}.
     */
    public static boolean isSelectableNode(final TelephonyStack node)
    {
        // Only nodes whose metadata names this preset are offered for selection.
        PbArguments.checkNotNull(node, "node");

        // Check meta data.
        final NodeWizardMetaData nodeWizard =
                node.getAnynodefeMetaData()
                        .getNodeWizard()
                        .orElse(null);
        // A node without node wizard metadata was not made by any wizard preset, so it is never
        // selectable here.
        if (nodeWizard == null)
        {
            return false;
        }

        // Only the preset NAME is compared. The COMPATIBILITY value stored in the same metadata
        // plays no part in selection.
        return nodeWizard.getPreset().equals(NAME);
    }

    /**
     * Follows name links in builder. The page's node name leads to the telephony stack, its
     * backend stack name to a tenant, and that tenant's connectivity name to the connectivity. Any
     * missing link returns empty, and nothing is created or changed.
     */
    public static PbOptional<MsTeamsConnectivity> findMsTeamsConnectivity(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        final MsOperatorConnectNodePageOptions msOperatorConnectNodePage =
                options.getMsOperatorConnectNodePage();

        final PbOptional<TelephonyStack> node =
                builder.telephonyStacks()
                        .get(msOperatorConnectNodePage.getNodeName());
        if (!node.isPresent())
        {
            return PbOptional.empty();
        }

        // The node's backend stack name is looked up among tenants. A tenant is found only when
        // the referenced node is built directly on a tenant, as buildNode arranges for nodes of
        // this preset.
        final PbOptional<MsTeamsTenant> msTeamsTenant =
                builder.msTeamsTenants()
                        .get(node.get().getConfig().getBackendStackName());
        if (!msTeamsTenant.isPresent())
        {
            return PbOptional.empty();
        }

        // This last lookup may itself be empty when the tenant's connectivity name is unset or
        // names no connectivity in builder.
        return builder.msTeamsConnectivitys()
                .get(msTeamsTenant.get().getConfig().getConnectivityName());
    }

    /**
     * {@link NodeWizardUtils#buildNetworkController(NodeWizardOptions, ConfigStatusObjectTable.Builder, Overwrite, NetworkControllerOptions, NodeWizardMetaData)}.
     */
    public static PbOptional<NetworkController> buildNetworkController(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkControllerOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // Plain delegation. This preset makes no change to the network controller.
        return NodeWizardUtils.buildNetworkController(options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * {@link MicrosoftTeamsUtils#buildNetworkSecurityProfile(NodeWizardOptions, ConfigStatusObjectTable.Builder, Overwrite, NetworkSecurityProfileOptions, NodeWizardMetaData)}.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkSecurityProfileOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // Create base object with pre-configuration.
        NetworkSecurityProfile networkSecurityProfile =
                MicrosoftTeamsUtils.buildNetworkSecurityProfile(options,
                        builder,
                        newInstanceComment,
                        newInstanceConfig,
                        nodeWizardMetaData);

        // Apply Microsoft Operator Connect specifics.

        // Change configuration.
        final NetworkSecurityProfileOptions.Builder configBuilder =
                networkSecurityProfile.getConfig().newBuilder();

        // Edits the private identity and trust options of the base profile made by
        // MicrosoftTeamsUtils. The trusted SANs are set to the four domain names in TRUSTED_SANS
        // for every source selection.
        final DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder =
                configBuilder.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

        // Trust the Microsoft Operator Connect SANs.
        privateDigitalIdentityAndTrustOptionsBuilder
                .setTrustedSans(TRUSTED_SANS);

        // The identity settings change only for the ACME selection; other certificate sources keep
        // the base profile's identity mode. The ACME service, account and order pages must already
        // hold their identifiers, because each get() below is called without a presence check.
        if (options
                .getCertificateAndPrivateKeySourceSelectionPage().getSelection() == CertificateAndPrivateKeySourceSelection.ACME)
        {
            final AcmeServicePageOptions acmeServicePage =
                    options.getAcmeServicePage();
            final AcmeAccountPageOptions acmeAccountPage =
                    options.getAcmeAccountPage();
            final AcmeOrderPageOptions acmeOrderPage =
                    options.getAcmeOrderPage();
            // The issuance key combines the service, account and order identifiers, in that order,
            // from the three ACME pages.
            final AcmeCertificateIssuanceKey letsEncryptIssuanceKey =
                    AcmeCertificateIssuanceKey.Builder
                            .newInstance(acmeServicePage.getServiceIdentifier().get(),
                                    acmeAccountPage.getAccountIdentifier().get(),
                                    acmeOrderPage.getOrderIdentifier().get())
                            .build();

            // ACME certificate issuance also needs identity and vault selection.
            privateDigitalIdentityAndTrustOptionsBuilder
                    .setIdentityMode(CryX509StackIdentityMode.VAULT);
            // The vault identifier is random, so each wizard run yields a distinct vault
            // identifier in the identity options.
            privateDigitalIdentityAndTrustOptionsBuilder
                    .setIdentityCertificateIssuanceKey(letsEncryptIssuanceKey)
                    .setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());
        }

        // The nested builder must be written back into configBuilder before configBuilder is
        // built. Otherwise the SAN and identity edits would be lost.
        configBuilder
                .setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptionsBuilder.build());

        // Replace configuration.
        networkSecurityProfile =
                networkSecurityProfile
                        .newBuilder()
                        .setConfig(configBuilder.build())
                        .build();

        // Uses replace rather than add, because the base profile is expected to be in builder
        // already. Only the config is swapped in the rebuilt copy, so the object keeps the same
        // record name.
        builder
                .networkSecurityProfiles()
                .replace(networkSecurityProfile);

        // Callers must link to this edited copy, not to the object MicrosoftTeamsUtils first
        // returned.
        return networkSecurityProfile;
    }

    /**
     * {@link NodeWizardUtils#buildNetworkPeerWhitelist(NodeWizardOptions, ConfigStatusObjectTable.Builder, Optional, InNwInterfaceTable, ConfigStatusObjectTable, Overwrite, NetworkPeerWhitelistOptions, NodeWizardMetaData)}.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final InNwInterfaceTable interfaceTable,
            final ConfigStatusObjectTable objectTable,
            final Overwrite<String> newInstanceComment,
            final NetworkPeerWhitelistOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // Plain delegation. It receives the pre-build objectTable for its lookups of existing
        // objects.
        return NodeWizardUtils.buildNetworkPeerWhitelist(options,
                builder,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * {@link NodeWizardUtils#buildSipTransport(NodeWizardOptions, ConfigStatusObjectTable.Builder, Optional, NetworkSecurityProfile, Optional, Optional, Overwrite, SipOptions, NodeWizardMetaData)}.
     */
    public static SipStack buildSipTransport(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final NetworkSecurityProfile networkSecurityProfile,
            final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
            final Overwrite<String> newInstanceComment,
            final SipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // Special options.
        final SbcFqdnPageOptions sbcFqdnPage =
                options.getSbcFqdnPage();

        // Apply preset specifics.
        final SipOptions.Builder config =
                newInstanceConfig
                        .newBuilder();

        // Change SIP defaults.
        final SipTransportLayerOptions.Builder transportOptions =
                config
                        .getTransportOptions()
                        .newBuilder();
        // Transport defaults are switched to the Teams preset before the override host is set, and
        // both land in the same nested builder.
        transportOptions
                .setDefaults(SiptpDefaults.MICROSOFT_TEAMS);
        // fromString yields an optional, so an SBC FQDN that does not parse leaves the override
        // host empty. For referencing nodes, findMsTeamsNodeOverrideHost later reads this very
        // field back.
        transportOptions
                .setOverrideHost(SipsnHost.fromString(sbcFqdnPage.getSbcFqdn()));
        config
                .setTransportOptions(transportOptions.build());

        // No network mapping.
        final PbOptional<NetworkMapping> networkMapping =
                PbOptional.empty();

        // Unlike the generic path, the network mapping passed on is always empty.
        return NodeWizardUtils.buildSipTransport(options,
                builder,
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData);
    }

    /**
     * Build network static mapping for external IP during media negotiation via SDP with ICE.
     */
    public static NetworkStaticMapping buildIceNetworkStaticMapping(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkStaticMappingOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // Special options.
        final SbcFqdnPageOptions sbcFqdnPage =
                options.getSbcFqdnPage();

        // Apply preset specifics.
        final NetworkStaticMappingOptions.Builder config =
                newInstanceConfig
                        .newBuilder();

        // Host from the SBC FQDN, if valid.
        if (InMapStaticOptionsHost.isOk(sbcFqdnPage.getSbcFqdn()))
        {
            // Only an SBC FQDN accepted by isOk becomes the mapping host. A rejected value leaves
            // the host of newInstanceConfig unchanged, and the mapping is still created.
            config
                    .setHost(InMapStaticOptionsHost.newInstance(sbcFqdnPage.getSbcFqdn()));
        }

        // Create new object.
        final NetworkStaticMapping result =
                NetworkStaticMapping.Builder
                        .newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(newInstanceComment
                                .orElse(options.getNamePage().getComment()))
                        .setConfig(config.build())
                        .build();

        // The mapping gets a fresh UUID name, which buildMediaNegotiation then stores in its ICE
        // options.
        builder
                .networkStaticMappings()
                .add(result);

        return result;
    }

    /**
     * {@link NodeWizardUtils#buildMediaNegotiation(NodeWizardOptions, ConfigStatusObjectTable.Builder, Optional, Optional, Overwrite, MediaNegotiationViaSdpOptions, NodeWizardMetaData)}.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final NetworkStaticMapping iceNetworkStaticMapping,
            final Overwrite<String> newInstanceComment,
            final MediaNegotiationViaSdpOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // options is not checked here, because it is only passed on to NodeWizardUtils.
        PbArguments.checkNotNull(iceNetworkStaticMapping, "iceNetworkStaticMapping");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // Apply preset specifics.
        final MediaNegotiationViaSdpOptions.Builder config =
                newInstanceConfig
                        .newBuilder();

        // Change defaults.
        config
                .setDefaults(MnsDefaults.MICROSOFT_TEAMS);

        // User network options.
        final MediaNegotiationNetworkOptions.Builder networkOptions =
                config
                        .getNetworkOptions()
                        .newBuilder();

        // Apply ICE with the static mapping.
        IceOptions iceOptions =
                networkOptions
                        .getIceOptions()
                        .orElse(MediaNegotiationNetworkOptions.initIceOptions(config.getDefaults()));
        // The ICE options come from the network options when present. Otherwise they are
        // initialised from config.getDefaults(), which is why setDefaults must run first: the new
        // ICE options then start from the Teams media defaults. Only the static mapping name is
        // changed on top of either source.
        iceOptions = iceOptions
                .newBuilder()
                .setNetworkStaticMappingName(iceNetworkStaticMapping.getName())
                .build();
        // The ICE options are written back at two levels: into the network options here, and the
        // network options into config just below. Skipping either level drops the mapping link.
        networkOptions
                .setIceOptions(iceOptions);

        config
                .setNetworkOptions(networkOptions.build());

        // No network mapping.
        final PbOptional<NetworkMapping> networkMapping =
                PbOptional.empty();

        // As with the SIP transport, no network mapping is passed for media negotiation.
        return NodeWizardUtils.buildMediaNegotiation(options,
                builder,
                networkController,
                networkMapping,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData);
    }

    /**
     * {@link NodeWizardUtils#buildClientAuthenticationProfile(NodeWizardOptions, ConfigStatusObjectTable.Builder, Overwrite, SipAuthenticationOptions, NodeWizardMetaData)}.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final SipAuthenticationOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // Plain delegation with no preset changes.
        return NodeWizardUtils.buildClientAuthenticationProfile(options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * {@link NodeWizardUtils#buildSipUserAgent(NodeWizardOptions, ConfigStatusObjectTable.Builder, SipStack, MediaNegotiationViaSdpStack, Optional, Optional, Overwrite, SipUserAgentOptions, NodeWizardMetaData)}.
     */
    public static SipUserAgentStack buildSipUserAgent(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final SipStack sipTransport,
            final MediaNegotiationViaSdpStack mediaNegotiation,
            final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            final Overwrite<String> newInstanceComment,
            final SipUserAgentOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // Apply preset specifics.
        final SipUserAgentOptions.Builder config =
                newInstanceConfig
                        .newBuilder();

        // Change options.
        config.setMapAddressIncomingRemote(SipuaMapAddressIncomingSource.FROM,
                SipuaMapAddressIncomingSource.HISTORY_INFO_FIRST,
                SipuaMapAddressIncomingSource.REFERRED_BY);
        // The incoming remote address mapping set just above lists three sources in this order:
        // FROM, HISTORY_INFO_FIRST, REFERRED_BY. The Teams user agent defaults are applied
        // alongside it.
        config.setDefaults(SipuaDefaults.MICROSOFT_TEAMS);

        // Only a client-side profile may be attached. The server-side profile passed on is always
        // empty.
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile =
                PbOptional.empty();

        // The built config replaces newInstanceConfig when delegating, so the mapping and defaults
        // above always apply.
        return NodeWizardUtils.buildSipUserAgent(options,
                builder,
                sipTransport,
                mediaNegotiation,
                clientAuthenticationProfile,
                serverAuthenticationProfile,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData);
    }

    /**
     * {@link MicrosoftTeamsUtils#buildSipNode(NodeWizardOptions, ConfigStatusObjectTable.Builder, SipUserAgentStack, CsObjectRecordName, Overwrite, TelephonyViaSipOptions, NodeWizardMetaData)}.
     */
    public static TelephonyViaSipStack buildSipNode(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final SipUserAgentStack sipUserAgent,
            final CsObjectRecordName sipNodeName,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // Delegates to MicrosoftTeamsUtils, which builds the node under the given sipNodeName
        // instead of generating a name.
        return MicrosoftTeamsUtils.buildSipNode(options,
                builder,
                sipUserAgent,
                sipNodeName,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build a new standard transport connection as proxy for the given SIP node.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final CsObjectRecordName sipNodeName,
            final Overwrite<String> newInstanceComment,
            final StandardTransportConnectionOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // Apply preset specifics.

        // No binding of the proxy to a flow.
        final boolean flow =
                false;

        // Send OPTIONS to test the outgoing route.
        final boolean sendOptions =
                true;

        // Keep the initial route set.
        final boolean omitInitialRouteSet =
                false;

        // Every connection built here is a proxy with flow binding off, OPTIONS sending on, the
        // initial route set kept, and the given SIP node name. These five fields override
        // newInstanceConfig, while its other fields, such as the proxy IRI and template options
        // set by the caller, are kept.
        final StandardTransportConnectionOptions config =
                newInstanceConfig
                        .newBuilder()
                        .setProxyFlow(flow)
                        .setProxyOptions(sendOptions)
                        .setTelephonyViaSipStackName(sipNodeName)
                        .setProxy(true)
                        .setProxyOmitInitialRouteSet(omitInitialRouteSet)
                        .build();

        // Marks the connection as wizard-made, with the same metadata as the other objects of this
        // run.
        final StandardTransportConnectionAnynodefeMetaData metaData =
                StandardTransportConnectionAnynodefeMetaData
                        .Builder
                        .newInstance()
                        .setNodeWizard(nodeWizardMetaData)
                        .build();

        // Wrapped with PbOptional.of, so the result is always present. The assertion in
        // buildSipLoadBalancingStack relies on this.
        final PbOptional<StandardTransportConnection> result =
                PbOptional
                        .of(StandardTransportConnection
                                .Builder
                                .newInstance(CsObjectRecordName.newUuidInstance())
                                .setComment(newInstanceComment
                                        .orElse(options.getNamePage().getComment()))
                                .setConfig(config)
                                .setAnynodefeMetaData(metaData)
                                .build());

        // Each connection gets its own fresh UUID name and is added to builder right away; load
        // balancer targets refer to it only by that name.
        builder
                .standardTransportConnections()
                .add(result.get());

        return result;
    }

    /**
     * Build a new load balancing stack with one target per user-defined target, tried in failover sequence
     * with outgoing reachability checks.
     * 
     * @return Load balancing stack.
     */
    private static PbOptional<SipLoadBalancingStack> buildSipLoadBalancingStack(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final CsObjectRecordName sipNodeName, final Overwrite<String> newInstanceComment,
            final SipLoadBalancingOptions newInstanceOptions, final NodeWizardMetaData nodeWizardMetaData)
    {
        // Begin with a list of targets defined by the user.
        final SiplbTargetList.Builder targetListBuilder =
                SiplbTargetList
                        .Builder
                        .newInstance();

        // Creates one transport connection and one load balancer target per entry, in the order of
        // getTargetList. For example, three entries yield three connections and three targets in
        // that same order. An empty list still produces a load balancer, just with no targets.
        for (final SiplbTargetAndName targetAndName : options
                .getSiplbTargetOrder()
                .getTargetList())
        {
            // The load balancer does not see the IRI, but use a transport connection as a target.
            final StandardTransportConnectionOptions.Builder connectionOpitonsBuilder =
                    StandardTransportConnectionOptions
                            .Builder
                            .newInstance();

            // Use the IRI field of the load balancer target to set the proxy IRI.
            connectionOpitonsBuilder.setProxyIri(targetAndName.getIri());

            // Test outgoing route with reachability checks.
            final StandardTransportConnectionProxyTemplateOptions.Builder proxyOptionsBuilder =
                    connectionOpitonsBuilder
                            .getProxyTemplateOptions()
                            .newBuilder();
            // A new builder is made on each pass, so the IRI and the options interval of one
            // target never carry over to the next. Every target gets the value 60000.
            proxyOptionsBuilder.setOptionsInterval(60000);
            connectionOpitonsBuilder
                    .setProxyTemplateOptions(proxyOptionsBuilder.build());

            // The comment is always an explicit overwrite combined with the target name. Example:
            // no page comment and a target named "Primary" gives "Operator Connect Primary". The
            // page comment "Site A" gives "Site A Primary".
            final PbOptional<StandardTransportConnection> transportConnection =
                    buildStandardTransportConnection(options,
                            builder,
                            sipNodeName,
                            Overwrite
                                    .with(newInstanceComment
                                            .orElse("Operator Connect") + " " + targetAndName.getName()),
                            connectionOpitonsBuilder.build(),
                            nodeWizardMetaData);
            // Always passes, since buildStandardTransportConnection returns a present optional.
            PbAsserts.assertPresent(transportConnection, "transportConnection");

            // Connect load balancer target and standard transport connection.
            final SiplbTarget target =
                    SiplbTarget
                            .Builder
                            .newInstance()
                            .setRouteName(transportConnection.get().getName())
                            .build();

            // The target holds only the connection's record name, so the connection must stay in
            // builder under that name.
            targetListBuilder
                    .add(target);
        }

        // Load balancing options follow in failover sequence.
        final SipLoadBalancingOptions.Builder optionsBuilder =
                newInstanceOptions
                        .newBuilder();

        // The target list replaces whatever targets newInstanceOptions held.
        optionsBuilder
                .setTargets(targetListBuilder.build());

        // Both failover flags are set together; they define how the ordered target list is used.
        optionsBuilder
                .setFlags(SiplbFlag.FAILOVER,
                        SiplbFlag.FAILOVER_SEQUENCE);

        // Create new object.
        SipLoadBalancingStack newObject =
                SipLoadBalancingStack
                        .Builder
                        .newInstance(CsObjectRecordName.newUuidInstance())
                        .setConfig(optionsBuilder.build())
                        .setComment(newInstanceComment
                                .orElse(options.getNamePage().getComment()))
                        .setVisible(true)
                        .build();

        // Add node wizard meta data.
        final SipLoadBalancingStackAnynodefeMetaData lbStackMetaData =
                newObject
                        .getAnynodefeMetaData()
                        .newBuilder()
                        .setNodeWizard(nodeWizardMetaData)
                        .build();
        // A second rebuild adds the metadata. It starts from the object's own metadata builder, so
        // other metadata fields are kept, and the name, config, comment and visibility carry over.
        newObject = newObject
                .newBuilder()
                .setAnynodefeMetaData(lbStackMetaData)
                .build();

        // Only the rebuilt, tagged object is added to builder. The untagged first build is
        // discarded.
        builder
                .sipLoadBalancingStacks()
                .add(newObject);

        // The result is always present, which buildObjects relies on when linking the
        // connectivity.
        return PbOptional.of(newObject);
    }

    /**
     * Build new Microsoft Teams connectivity as a child node.
     */
    public static MsTeamsConnectivity buildMsTeamsConnectivity(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final TelephonyViaSipStack sipNode,
            final Overwrite<String> newInstanceComment,
            final MsTeamsConnectivityOptions newInstanceConfig,
            final PbOptional<SipLoadBalancingStack> sipLoadBalancingStack,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // Every argument is checked, including the optional load balancer, which may be empty but
        // must not be null.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipNode, "sipNode");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(sipLoadBalancingStack, "sipLoadBalancingStack");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // Apply preset specifics.
        final MsTeamsConnectivityOptions.Builder config =
                newInstanceConfig
                        .newBuilder();

        // Change defaults.
        if (sipLoadBalancingStack.isPresent())
        {
            // With a load balancer, the cloud route is explicit and names that stack. Without one,
            // the route fields keep the values of newInstanceConfig.
            config.setCloudExplicitRouteName(sipLoadBalancingStack.get().getName());
            config.setCloudRoute(TelteamsStackCloudRoute.EXPLICIT);
        }
        // The SIP node name is set in both cases. findMsTeamsNodeOverrideHost later follows this
        // name to reach the SIP transport.
        config.setCloudSipNodeName(sipNode.getName());

        final MsTeamsConnectivityAnynodefeMetaData metaData =
                MsTeamsConnectivityAnynodefeMetaData.Builder
                        .newInstance()
                        .setNodeWizard(nodeWizardMetaData)
                        .build();

        // The connectivity gets a fresh UUID name, which the tenant stores as its connectivity
        // name.
        final MsTeamsConnectivity result =
                MsTeamsConnectivity
                        .Builder
                        .newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(newInstanceComment
                                .orElse(options.getNamePage().getComment()))
                        .setConfig(config.build())
                        .setAnynodefeMetaData(metaData)
                        .build();

        // Added to builder before the tenant is built, so findMsTeamsConnectivity can find it in
        // later runs through the tenant.
        builder
                .msTeamsConnectivitys()
                .add(result);

        return result;
    }

    /**
     * Build a new Microsoft Teams tenant for the given connectivity.
     */
    public static MsTeamsTenant buildMsTeamsTenant(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final MsTeamsConnectivity msTeamsConnectivity,
            final ConfigStatusObjectTable objectTable,
            final Overwrite<String> newInstanceComment,
            final MsTeamsTenantOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // Convenience overload. It wraps the connectivity as present and delegates to the optional
        // form below.
        return buildMsTeamsTenant(options,
                builder,
                PbOptional
                        .of(msTeamsConnectivity),
                objectTable,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build a new Microsoft Teams tenant for the optional connectivity.
     */
    public static MsTeamsTenant buildMsTeamsTenant(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<MsTeamsConnectivity> msTeamsConnectivity,
            final ConfigStatusObjectTable objectTable,
            final Overwrite<String> newInstanceComment,
            final MsTeamsTenantOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // Every argument is checked. An empty connectivity is allowed and leaves the tenant
        // without a connectivity name.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(msTeamsConnectivity, "msTeamsConnectivity");
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // Special options.
        final MsOperatorConnectNodePageOptions msOperatorConnectNodePage =
                options.getMsOperatorConnectNodePage();
        final SbcFqdnPageOptions sbcFqdnPage =
                options.getSbcFqdnPage();
        final MsTeamsTenantFqdnPageOptions msTeamsTenantFqdnPage =
                options.getMsTeamsTenantFqdnPage();

        // Apply preset specifics.
        final MsTeamsTenantOptions.Builder config =
                newInstanceConfig
                        .newBuilder();

        // Configure connectivity.
        if (msTeamsConnectivity.isPresent())
        {
            // Only a present connectivity is linked, for example one found by
            // findMsTeamsConnectivity on the USE_REFERENCE path.
            config
                    .setConnectivityName(msTeamsConnectivity.get().getName());
        }

        // Configure FQDN based on SBC node override destinations.
        final PbOptional<SipsnHost> overrideHost;
        // The override host is derived differently depending on where the connectivity came from.
        // Any other page selection throws UnimplementedEnumError.
        switch (msOperatorConnectNodePage.getSelection())
        {
            case USE_REFERENCE:
                // With a referenced node, the host is read back from that node's existing SIP
                // transport through objectTable. Without a node name, no host is known.
                if (msOperatorConnectNodePage.getNodeName().isPresent())
                {
                    overrideHost =
                            findMsTeamsNodeOverrideHost(msOperatorConnectNodePage.getNodeName().get(),
                                    objectTable);
                }
                else
                {
                    overrideHost =
                            PbOptional.empty();
                }
            break;
            case CREATE_NEW:
                // A new chain reparses the same SBC FQDN that buildSipTransport used, so the
                // result equals that transport's override host, including empty when parsing
                // fails.
                overrideHost =
                        SipsnHost.fromString(sbcFqdnPage.getSbcFqdn());
            break;
            default:
                throw new UnimplementedEnumError(msOperatorConnectNodePage.getSelection());
        }

        // Configure FQDN using generated or user-specified SBC FQDN.
        final PbOptional<TeamssnFqdn> fqdn;
        // The FQDN page chooses between the host itself and a tenant-specific name built on top of
        // it. Any other selection throws UnimplementedEnumError.
        switch (msTeamsTenantFqdnPage.getSelection())
        {
            case SBC_FQDN:
                if (overrideHost.isPresent())
                {
                    // Example: host "sbc.example.com" becomes the tenant FQDN "sbc.example.com".
                    // fromString again returns an optional, so the FQDN may be empty.
                    fqdn = TeamssnFqdn.fromString(overrideHost.get().toString());
                }
                else
                {
                    fqdn = PbOptional.empty();
                }
            break;
            case TENANT_FQDN:
                // Combines the user's tenant part with the host. See buildTenantFqdn for a worked
                // example.
                fqdn = buildTenantFqdn(msTeamsTenantFqdnPage.getTenantFqdnPart(),
                        overrideHost);
            break;
            default:
                throw new UnimplementedEnumError(msTeamsTenantFqdnPage.getSelection());
        }
        // The optional is passed as is, so a tenant may be created without an FQDN.
        config
                .setFqdn(fqdn);

        // Configure tenant ID.
        config.setTenantId(msOperatorConnectNodePage.getTenantId());

        // Tags the tenant as wizard-made with this run's metadata.
        final MsTeamsTenantAnynodefeMetaData metaData =
                MsTeamsTenantAnynodefeMetaData.Builder
                        .newInstance()
                        .setNodeWizard(nodeWizardMetaData)
                        .build();

        // The tenant gets a fresh UUID name, which buildNode stores as the node's backend stack
        // name.
        final MsTeamsTenant result =
                MsTeamsTenant
                        .Builder
                        .newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(newInstanceComment
                                .orElse(options.getNamePage().getComment()))
                        .setConfig(config.build())
                        .setAnynodefeMetaData(metaData)
                        .build();

        // Added to builder before buildNode runs, so the tenant exists once the node refers to it.
        builder
                .msTeamsTenants()
                .add(result);

        return result;
    }

    /**
     * Walks six name links through the given table. The node's backend stack name leads to the
     * tenant, whose connectivity name leads to the connectivity. Its cloud SIP node name leads to
     * the SIP node, whose base user agent name leads to the user agent, and its base SIP stack
     * name leads to the SIP transport. Any missing link returns empty. buildObjects passes the
     * table built before it adds new objects.
     */
    public static PbOptional<SipsnHost> findMsTeamsNodeOverrideHost(final CsObjectRecordName name,
            final ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(objectTable, "objectTable");

        final PbOptional<TelephonyStack> node =
                objectTable.telephonyStacks().get(name);
        if (!node.isPresent())
        {
            return PbOptional.empty();
        }

        // The backend stack name is looked up among tenants, matching the link that buildNode sets
        // for nodes of this preset.
        final PbOptional<MsTeamsTenant> msTeamsTenant =
                objectTable.msTeamsTenants().get(node.get().getConfig().getBackendStackName());
        if (!msTeamsTenant.isPresent())
        {
            return PbOptional.empty();
        }

        final PbOptional<MsTeamsConnectivity> msTeamsConnectivity =
                objectTable.msTeamsConnectivitys().get(msTeamsTenant.get().getConfig().getConnectivityName());
        if (!msTeamsConnectivity.isPresent())
        {
            return PbOptional.empty();
        }

        // The connectivity's cloud SIP node name is the link that buildMsTeamsConnectivity always
        // sets.
        final PbOptional<TelephonyViaSipStack> sipNode =
                objectTable.telephonyViaSipStacks().get(msTeamsConnectivity.get().getConfig().getCloudSipNodeName());
        if (!sipNode.isPresent())
        {
            return PbOptional.empty();
        }

        final PbOptional<SipUserAgentStack> sipUserAgent =
                objectTable.sipUserAgentStacks().get(sipNode.get().getConfig().getBaseSipUserAgentStackName());
        if (!sipUserAgent.isPresent())
        {
            return PbOptional.empty();
        }

        // The user agent's base SIP stack name points to the transport whose options
        // buildSipTransport adjusted.
        final PbOptional<SipStack> sipTransport =
                objectTable.sipStacks().get(sipUserAgent.get().getConfig().getBaseSipStackName());
        if (!sipTransport.isPresent())
        {
            return PbOptional.empty();
        }

        // This can still be empty when that transport has no override host, for example when its
        // SBC FQDN did not parse.
        return sipTransport.get().getConfig().getTransportOptions().getOverrideHost();
    }

    /**
     * Build tenant domain name as user-defined protected part and generated public part (cloud SBC domain name).
     */
    public static PbOptional<TeamssnFqdn> buildTenantFqdn(final String tenantFqdnPart,
            final PbOptional<SipsnHost> overrideHost)
    {
        // The tenant part is required, even when empty. The host is passed as an optional that may
        // be empty.
        PbArguments.checkNotNull(tenantFqdnPart, "tenantFqdnPart");
        PbArguments.checkNotNull(overrideHost, "overrideHost");

        final String tenantFqdnStr;
        if (overrideHost.isPresent())
        {
            // Example: part "tenant1" and host "sbc.example.com" give "tenant1.sbc.example.com".
            tenantFqdnStr = tenantFqdnPart + "." + overrideHost.get().toString();
        }
        else
        {
            // Without a host, the part alone is used. For example, "tenant1" stays "tenant1".
            tenantFqdnStr = tenantFqdnPart;
        }

        // The joined string is parsed as is, and the result is an optional rather than a
        // guaranteed FQDN.
        return TeamssnFqdn.fromString(tenantFqdnStr);
    }

    /**
     * {@link NodeWizardUtils#buildNode(NodeWizardOptions, ConfigStatusObjectTable.Builder, Optional, boolean, Overwrite, TelephonyOptions, NodeWizardMetaData)}.
     */
    public static TelephonyStack buildNode(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final MsTeamsTenant msTeamsTenant,
            final boolean voicemailSpecific,
            final Overwrite<String> newInstanceComment,
            final TelephonyOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData)
    {
        // A tenant is required here, since the node always refers to one.
        PbArguments.checkNotNull(msTeamsTenant, "msTeamsTenant");

        // The tenant's name becomes the node's backend stack name. findMsTeamsConnectivity and
        // findMsTeamsNodeOverrideHost follow this link back through getBackendStackName.
        return NodeWizardUtils.buildNode(options,
                builder,
                PbOptional
                        .of(msTeamsTenant.getName()),
                voicemailSpecific,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }
}
