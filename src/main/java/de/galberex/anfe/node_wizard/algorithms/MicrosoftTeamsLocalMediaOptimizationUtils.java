/*
 * Builds the complete set of configuration objects for a telephony node that connects to Microsoft
 * Teams with local media optimization, and returns the node at the top of that set. buildObjects
 * runs the build steps in dependency order. Each step receives the same
 * ConfigStatusObjectTable.Builder to add or look up objects in, and later steps receive earlier
 * results as references. Most steps forward unchanged to MicrosoftTeamsUtils. Local work happens
 * in three places: media negotiation is adjusted for ICE lite and a static mapping, and a
 * Teams-internal network controller and a Teams media extension are built only when that wizard
 * page is activated.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtAnynodefeMetaData;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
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
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsInternalNetworkControllerPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ice.IceFlag;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;

/**
 * Stateless holder of static build steps; the private constructor keeps it from being
 * instantiated, and each step can also be called on its own with a custom default configuration.
 */
public final class MicrosoftTeamsLocalMediaOptimizationUtils {

    public static final String PRODUCT_NAME = "Microsoft Teams (Local Media Optimization)";
    public static final String PRODUCT_NAME_SHORT = "Microsoft Teams";

    /**
     * Preset identifier passed with COMPATIBILITY into the wizard metadata, so every object
     * created in one buildObjects run carries the same preset tag.
     */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("ED68763A-9B78-4621-9117-211EF8353BE3");

    /**
     * Compatibility value recorded in the wizard metadata next to NAME; here it is zero.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Wires every step together: each step's output becomes an input of a later one, so the call
     * order below must be kept when steps are added or moved. interfaceTable is used only by the
     * peer whitelist step, and voicemailSpecific only by the final node step.
     */
    public static TelephonyStack buildObjects(
            final NodeWizardOptions options,
            final InNwInterfaceTable interfaceTable,
            final boolean voicemailSpecific,
            final ConfigStatusObjectTable.Builder builder) {

        // voicemailSpecific is a primitive and needs no check; nodeWizardMetaData is created here,
        // so it cannot be null.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // Metadata is built once and handed to every step, so all objects created in this run
        // share one wizard tag.
        final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(
                NAME,
                COMPATIBILITY);

        // Table built from the builder before any step has run; it is passed only to the peer
        // whitelist step, which also gets the live builder.
        final ConfigStatusObjectTable objectTable = builder.build();
        // A "nothing" override makes each step fall back to its own comment source, for example
        // the page comment in the internal controller step or the name page comment in the
        // extension step.
        final Overwrite<String> newInstanceComment = Overwrite.nothing();

        // Optional controller reused by the peer whitelist, the SIP transport and media
        // negotiation, so it must be built before all three.
        final PbOptional<NetworkController> networkController = buildNetworkController(
                options,
                builder,
                newInstanceComment,
                NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Security profile is required and is consumed only by the SIP transport.
        final NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
                options,
                builder,
                newInstanceComment,
                NetworkSecurityProfileOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Whitelist depends on the controller and the starting table; its optional result feeds
        // the SIP transport.
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
                options,
                builder,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                NetworkPeerWhitelistOptions.getDefaultInstance(),
                nodeWizardMetaData);

        final SipStack sipTransport = buildSipTransport(
                options,
                builder,
                networkController,
                networkSecurityProfile,
                networkPeerWhitelist,
                newInstanceComment,
                SipOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Built before media negotiation because that step writes this mapping's name into the ICE
        // options.
        final NetworkStaticMapping iceNetworkStaticMapping = buildIceNetworkStaticMapping(
                options,
                builder,
                newInstanceComment,
                NetworkStaticMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Media negotiation takes the same optional controller as the transport, plus the static
        // mapping built just above.
        final MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
                options,
                builder,
                networkController,
                iceNetworkStaticMapping,
                newInstanceComment,
                MediaNegotiationViaSdpOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Client authentication is optional and is handed on to the user agent as it is.
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(
                options,
                builder,
                newInstanceComment,
                SipAuthenticationOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // User agent joins the SIP transport, media negotiation and optional authentication into
        // one stack.
        final SipUserAgentStack sipUserAgent = buildSipUserAgent(
                options,
                builder,
                sipTransport,
                mediaNegotiation,
                clientAuthenticationProfile,
                newInstanceComment,
                SipUserAgentOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // The SIP node's name is created here as a fresh UUID before the node itself is built, so
        // each call yields a different name.
        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        final TelephonyViaSipStack sipNode = buildSipNode(
                options,
                builder,
                sipUserAgent,
                sipNodeName,
                newInstanceComment,
                TelephonyViaSipOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Connectivity wraps the SIP node and is later referenced by the tenant.
        final MsTeamsConnectivity msTeamsConnectivity = buildMsTeamsConnectivity(
                options,
                builder,
                sipNode,
                newInstanceComment,
                MsTeamsConnectivityOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // This controller is separate from the one built first; it is empty unless the internal
        // network controller page is activated.
        final PbOptional<NetworkController> msTeamsInternalNetworkController = buildMsTeamsInternalNetworkController(
                options,
                builder,
                newInstanceComment,
                NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // The extension is gated on the same page as the internal controller; it gets the internal
        // controller, not the first one.
        final PbOptional<MediaNegotiationMsTeamsExt> mediaNegotiationMsTeamsExt = buildMediaNegotiationMsTeamsExt(
                options,
                builder,
                msTeamsInternalNetworkController,
                newInstanceComment,
                MediaNegotiationMsTeamsExtOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Tenant combines the connectivity with the optional media extension.
        final MsTeamsTenant msTeamsTenant = buildMsTeamsTenant(
                options,
                builder,
                msTeamsConnectivity,
                mediaNegotiationMsTeamsExt,
                newInstanceComment,
                MsTeamsTenantOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Top-level node built from the tenant; it is the only object returned, and all other
        // objects reach the caller only through the builder.
        final TelephonyStack node = buildNode(
                options,
                builder,
                msTeamsTenant,
                voicemailSpecific,
                newInstanceComment,
                TelephonyOptions.getDefaultInstance(),
                nodeWizardMetaData);

        return node;
    }

    /**
     * Forwards unchanged to the shared Teams step; the result is optional, and every later step
     * that takes it accepts an empty value.
     */
    public static PbOptional<NetworkController> buildNetworkController(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkControllerOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildNetworkController(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Forwards unchanged to the shared Teams step; unlike the controller, the result is not
     * optional.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkSecurityProfileOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildNetworkSecurityProfile(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Forwards unchanged, including the table built at the start of buildObjects and the interface
     * table.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final InNwInterfaceTable interfaceTable,
            final ConfigStatusObjectTable objectTable,
            final Overwrite<String> newInstanceComment,
            final NetworkPeerWhitelistOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildNetworkPeerWhitelist(
                options,
                builder,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Forwards unchanged; the transport receives the optional controller and whitelist as they
     * are.
     */
    public static SipStack buildSipTransport(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final NetworkSecurityProfile networkSecurityProfile,
            final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
            final Overwrite<String> newInstanceComment,
            final SipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildSipTransport(
                options,
                builder,
                networkController,
                networkSecurityProfile,
                networkPeerWhitelist,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Forwards unchanged; the returned mapping's name is what buildMediaNegotiation links into
     * ICE.
     */
    public static NetworkStaticMapping buildIceNetworkStaticMapping(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkStaticMappingOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildIceNetworkStaticMapping(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Prepares a media negotiation config for Teams before handing it to the generic builder. It
     * sets Teams defaults, makes sure ICE options exist, adds the LITE flag and links the static
     * mapping. The caller's config is only copied into a builder, and fields the caller set stay
     * in place unless overwritten here.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final NetworkStaticMapping iceNetworkStaticMapping,
            final Overwrite<String> newInstanceComment,
            final MediaNegotiationViaSdpOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(iceNetworkStaticMapping, "iceNetworkStaticMapping");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();

        config.setDefaults(MnsDefaults.MICROSOFT_TEAMS);

        final MediaNegotiationNetworkOptions.Builder networkOptions = config.getNetworkOptions().newBuilder();

        // Uses ICE options that are already present and creates them from the current defaults
        // only when they are absent.
        IceOptions iceOptions = networkOptions.getIceOptions().orElse(MediaNegotiationNetworkOptions.initIceOptions(config.getDefaults()));

        // Starts from explicitly set flags, otherwise from the default flags for these ICE
        // options' defaults, then adds LITE; the result is assigned back, so any flags already
        // present are kept alongside it.
        PbFlagSet<IceFlag> flags = iceOptions.getFlags().orDefault(IceOptions.getFlagsDefault(iceOptions.getDefaults()));
        flags = flags.addKnownFlags(IceFlag.LITE);

        // Rebuilds the ICE options from the existing ones, replacing only the static mapping name
        // and the flag set.
        iceOptions = iceOptions.newBuilder()
                .setNetworkStaticMappingName(iceNetworkStaticMapping.getName())
                .setFlags(flags)
                .build();

        // The nested builders are written back from the inside out, ICE into network options and
        // network options into config; leaving out either write would drop the changes above.
        networkOptions.setIceOptions(iceOptions);
        config.setNetworkOptions(networkOptions.build());

        // This preset uses no network mapping, so an empty value is passed explicitly.
        final PbOptional<NetworkMapping> networkMapping = PbOptional.empty();

        return NodeWizardUtils.buildMediaNegotiation(
                options,
                builder,
                networkController,
                networkMapping,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData);
    }

    /**
     * Forwards unchanged; an empty result means the user agent is built without a client
     * authentication profile.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final SipAuthenticationOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildClientAuthenticationProfile(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Forwards unchanged to the shared Teams step.
     */
    public static SipUserAgentStack buildSipUserAgent(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final SipStack sipTransport,
            final MediaNegotiationViaSdpStack mediaNegotiation,
            final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            final Overwrite<String> newInstanceComment,
            final SipUserAgentOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildSipUserAgent(
                options,
                builder,
                sipTransport,
                mediaNegotiation,
                clientAuthenticationProfile,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Forwards unchanged; the name comes from the caller so the node's identity is fixed before it
     * is built.
     */
    public static TelephonyViaSipStack buildSipNode(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final SipUserAgentStack sipUserAgent,
            final CsObjectRecordName sipNodeName,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildSipNode(
                options,
                builder,
                sipUserAgent,
                sipNodeName,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Forwards unchanged to the shared Teams step.
     */
    public static MsTeamsConnectivity buildMsTeamsConnectivity(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final TelephonyViaSipStack sipNode,
            final Overwrite<String> newInstanceComment,
            final MsTeamsConnectivityOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildMsTeamsConnectivity(
                options,
                builder,
                sipNode,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Resolves the Teams-internal network controller from the wizard page. It returns empty when
     * the page is not activated. It returns the builder's lookup by stack name when the page
     * references an existing controller. For a new controller, it creates one with a fresh UUID
     * name and registers it in the builder.
     */
    public static PbOptional<NetworkController> buildMsTeamsInternalNetworkController(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkControllerOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {

        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkControllerPage = options.getMsTeamsInternalNetworkControllerPage();

        if (!msTeamsInternalNetworkControllerPage.isActivated()) {
            return PbOptional.empty();
        }

        PbOptional<NetworkController> result = PbOptional.empty();

        switch (msTeamsInternalNetworkControllerPage.getSelection()) {
        case USE_REFERENCE:
            // The result is whatever optional the builder's lookup returns for the page's stack
            // name; nothing is created in this branch.
            result = builder.networkControllers().get(msTeamsInternalNetworkControllerPage.getStackName());
            break;
        case CREATE_NEW:
            final NetworkControllerOptions.Builder configBuilder = newInstanceConfig.newBuilder();

            // A filter chosen on the page wins; otherwise the filter's default instance is used.
            configBuilder.setNetworkFilter(msTeamsInternalNetworkControllerPage.getNewInstanceNetworkFilter().orElse(NetworkFilter.getDefaultInstance()));

            // Works on the DNS options already in the config, or on the class default when none
            // are set.
            final InDnsOptions dnsOptions = configBuilder.getDnsOptions().orDefault(NetworkControllerOptions.getDnsOptionsDefault());

            // The page stores "query domain names" while the config stores "disable query domain
            // names", so set values are negated. Example: page query=true with disable unset gives
            // disable=false. With disable already false, the check at 436 finds no difference and
            // the DNS options are left untouched. Page unset resets disable to its default, and
            // does so only if it was set.
            if (msTeamsInternalNetworkControllerPage.getNewInstanceQueryDomainNames().isDefault()) {
                if (!dnsOptions.getDisableQueryDomainNames().isDefault()) {
                    configBuilder.setDnsOptions(
                            dnsOptions.newBuilder()
                                      .setDisableQueryDomainNames(PbDefaultable.getDefault())
                                      .build());
                }
            } else if (dnsOptions.getDisableQueryDomainNames().isDefault()) {
                configBuilder.setDnsOptions(
                        dnsOptions.newBuilder()
                                  .setDisableQueryDomainNames(!msTeamsInternalNetworkControllerPage.getNewInstanceQueryDomainNames().get())
                                  .build());
            } else if (dnsOptions.getDisableQueryDomainNames().get() != !msTeamsInternalNetworkControllerPage.getNewInstanceQueryDomainNames().get()) {
                configBuilder.setDnsOptions(
                        dnsOptions.newBuilder()
                                  .setDisableQueryDomainNames(!msTeamsInternalNetworkControllerPage.getNewInstanceQueryDomainNames().get())
                                  .build());
            }

            // Tags the new controller with the shared wizard metadata.
            final NetworkControllerAnynodefeMetaData metaData = NetworkControllerAnynodefeMetaData.Builder.newInstance()
                    .setNodeWizard(nodeWizardMetaData)
                    .build();

            result = PbOptional.of(
                    NetworkController.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setComment(newInstanceComment.orElse(msTeamsInternalNetworkControllerPage.getNewInstanceComment()))
                            .setConfig(configBuilder.build())
                            .setAnynodefeMetaData(metaData)
                            .build());

            // Registers the new controller in the builder so it is part of the resulting object
            // set, as well as being returned.
            builder.networkControllers().add(result.get());
            break;
        default:
            // Any selection other than the two handled above fails at once instead of returning
            // empty.
            throw new UnimplementedEnumError(msTeamsInternalNetworkControllerPage.getSelection());
        }

        return result;
    }

    /**
     * Builds the Teams media extension only when the internal network controller page is
     * activated, independent of whether a controller was found. The internal network options
     * receive the controller name when one is given and always get the ICE LITE flag if they
     * exist. The new object gets a UUID name and is added to the builder.
     */
    public static PbOptional<MediaNegotiationMsTeamsExt> buildMediaNegotiationMsTeamsExt(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final Overwrite<String> newInstanceComment,
            final MediaNegotiationMsTeamsExtOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {

        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkController, "networkController");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkControllerPage = options.getMsTeamsInternalNetworkControllerPage();

        if (!msTeamsInternalNetworkControllerPage.isActivated()) {
            return PbOptional.empty();
        }

        final MediaNegotiationMsTeamsExtOptions.Builder config = newInstanceConfig.newBuilder();

        // Creates internal network options from the default instance when absent, but only if
        // there is a controller name to store in them.
        if (networkController.isPresent()) {
            final MediaNegotiationNetworkOptions.Builder internalNetworkOptions = config.getInternalNetworkOptions().orElse(MediaNegotiationNetworkOptions.getDefaultInstance()).newBuilder();
            internalNetworkOptions.setNetworkControllerName(networkController.get().getName());
            config.setInternalNetworkOptions(internalNetworkOptions.build());
        }

        // Covers options set by the caller as well as those created just above; when neither
        // exists, no ICE options are added.
        if (config.getInternalNetworkOptions().isPresent()) {
            final MediaNegotiationNetworkOptions.Builder networkOptions = config.getInternalNetworkOptions().get().newBuilder();
            // Missing ICE options are created from the Teams defaults directly, not from a
            // defaults field on this config.
            IceOptions iceOptions = networkOptions.getIceOptions().orElse(MediaNegotiationNetworkOptions.initIceOptions(MnsDefaults.MICROSOFT_TEAMS));
            // Same flag handling as media negotiation: keep the set or default flags, then add
            // LITE.
            PbFlagSet<IceFlag> flags = iceOptions.getFlags().orDefault(IceOptions.getFlagsDefault(iceOptions.getDefaults()));
            flags = flags.addKnownFlags(IceFlag.LITE);
            iceOptions = iceOptions.newBuilder().setFlags(flags).build();
            networkOptions.setIceOptions(iceOptions);

            config.setInternalNetworkOptions(networkOptions.build());
        }

        final MediaNegotiationMsTeamsExtAnynodefeMetaData metaData = MediaNegotiationMsTeamsExtAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();

        // Fresh UUID name; the comment falls back to the name page comment, not the internal
        // controller page comment.
        final MediaNegotiationMsTeamsExt result =
                MediaNegotiationMsTeamsExt.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                    .setConfig(config.build())
                    .setAnynodefeMetaData(metaData)
                    .build();

        // Registered in the builder as well as returned, so the tenant and the object table both
        // see it.
        builder.mediaNegotiationMsTeamsExts().add(result);

        return PbOptional.of(result);
    }

    /**
     * Convenience overload for callers holding a concrete connectivity; it wraps it with
     * PbOptional.of and uses the optional variant.
     */
    public static MsTeamsTenant buildMsTeamsTenant(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final MsTeamsConnectivity msTeamsConnectivity,
            final PbOptional<MediaNegotiationMsTeamsExt> mediaNegotiationMsTeamsExt,
            final Overwrite<String> newInstanceComment,
            final MsTeamsTenantOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return buildMsTeamsTenant(
                options,
                builder,
                PbOptional.of(msTeamsConnectivity),
                mediaNegotiationMsTeamsExt,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Variant that accepts an optional connectivity; it forwards both optionals unchanged to the
     * shared Teams step.
     */
    public static MsTeamsTenant buildMsTeamsTenant(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<MsTeamsConnectivity> msTeamsConnectivity,
            final PbOptional<MediaNegotiationMsTeamsExt> mediaNegotiationMsTeamsExt,
            final Overwrite<String> newInstanceComment,
            final MsTeamsTenantOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildMsTeamsTenant(
                options,
                builder,
                msTeamsConnectivity,
                mediaNegotiationMsTeamsExt,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Forwards unchanged; voicemailSpecific reaches only this step in buildObjects.
     */
    public static TelephonyStack buildNode(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final MsTeamsTenant msTeamsTenant,
            final boolean voicemailSpecific,
            final Overwrite<String> newInstanceComment,
            final TelephonyOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildNode(
                options,
                builder,
                msTeamsTenant,
                voicemailSpecific,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    private MicrosoftTeamsLocalMediaOptimizationUtils() {
        // util class
    }
}
