/*
 * Builds, for a node wizard, the chain of configuration objects behind one SIP telephony node of
 * this preset, from the network layer up to the telephony stack. buildObjects calls the per-object
 * build methods in dependency order. Each step gets the results of earlier steps, the same
 * builder, the same empty comment overwrite and metadata derived from NAME and COMPATIBILITY. Most
 * build methods forward their arguments unchanged to AnotherAnynodeUtils. buildMediaNegotiation
 * and buildSipUserAgent first replace the defaults of the config they receive, and media
 * negotiation also forces the ICE flags. The SIP interconnection type in the options decides
 * whether registrar or authentication objects are built at all.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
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
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ice.IceFlag;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipua.SipuaDefaults;

/**
 * Static-only holder of the preset's constants and build steps; it keeps no state between calls.
 */
public final class MicrosoftTeamsLocalMediaOptimizationProxySbcUtils {
    public static final String PRODUCT_NAME = "Microsoft Teams (Local Media Optimization) Proxy SBC";
    public static final String PRODUCT_NAME_SHORT = "Microsoft Teams Proxy SBC";
    /**
     * Fixed identifier of this preset; together with COMPATIBILITY it becomes the
     * NodeWizardMetaData that every build step in buildObjects receives.
     */
    public static final TelephonyStackPresetName NAME
            = TelephonyStackPresetName.newInstance("D91C7F0A-9521-45C5-914D-850CAF6901B0");
    /**
     * Compatibility value paired with NAME when the metadata is built; it is zero for this preset.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);


    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private MicrosoftTeamsLocalMediaOptimizationProxySbcUtils() {}



    /**
     * Builds every object for one node and returns the top-level telephony stack plus the
     * registrar optional. The steps must stay in this order because each takes objects returned by
     * earlier ones; for example, the SIP transport needs the controller, security profile, mapping
     * and whitelist. voicemailSpecific is passed through to buildNode only.
     */
    public static BuildObjectsResult buildObjects(NodeWizardOptions options,
                                                  InNwInterfaceTable interfaceTable,
                                                  boolean voicemailSpecific, ConfigStatusObjectTable.Builder builder) {
        // Only these three arguments are checked; the other inputs to the steps below are created
        // inside this method.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // One metadata instance is shared by every object created below, so all of them carry the
        // same preset name and compatibility value.
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
        // Taken from the builder before any object of this run is built, and handed only to the
        // peer whitelist step.
        ConfigStatusObjectTable objectTable = builder.build();

        // A single "nothing" overwrite is reused for every step, so no object built here gets a
        // comment from this method.
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        // The controller and security profile take no other newly built objects, so they come
        // first.
        PbOptional<NetworkController> networkController = buildNetworkController(
                options, builder, newInstanceComment, NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaData);
        NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
                options, builder, newInstanceComment, NetworkSecurityProfileOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // The static mapping takes the controller, and the network mapping in turn takes the
        // static mapping; both optional results are passed on as they are, empty or not.
        PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(
                options, builder, networkController, newInstanceComment, NetworkStaticMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);
        PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(
                options, builder, networkStaticMapping, newInstanceComment, NetworkMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Besides the controller, the whitelist needs the interface table and the object table
        // taken earlier, and it feeds the SIP transport built next.
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
                options, builder, networkController, interfaceTable, objectTable, newInstanceComment,
                NetworkPeerWhitelistOptions.getDefaultInstance(), nodeWizardMetaData);
        SipStack sipTransport = buildSipTransport(
                options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist,
                newInstanceComment, SipOptions.getDefaultInstance(), nodeWizardMetaData);

        // The media negotiation object ends up with the Teams defaults and forced ICE flags
        // applied in buildMediaNegotiation, not with these plain default options.
        MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
                options, builder, networkController, networkMapping, newInstanceComment,
                MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);

        // These three start empty and only the switch below may replace them. With no
        // interconnection type, or with TRUNK, all three are still empty when the user agent,
        // connection and SIP node are built.
        PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();
        PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
        SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        if (sipInterconnectionPage.getType().isPresent()) {
            switch (sipInterconnectionPage.getType().get()) {
                // Trunk interconnection builds no directory, authentication profile or registrar.
                case TRUNK:
                    break;

                // Registrar mode builds a user directory, then a server authentication profile on
                // it, then a registrar on the SIP transport; each step consumes the previous
                // result, so the order is fixed.
                case REGISTRAR: {
                    // Registrar mode always requests registrar user address matching from the
                    // directory step.
                    boolean useRegistrarUserAddressMatch = true;
                    PbOptional<StaticUserDirectory> staticUserDirectory = buildStaticUserDirectory(
                            options, builder, useRegistrarUserAddressMatch, newInstanceComment,
                            StaticUserDirectoryOptions.getDefaultInstance(), nodeWizardMetaData);
                    serverAuthenticationProfile = buildServerAuthenticationProfile(
                            options, builder, staticUserDirectory, newInstanceComment,
                            SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);
                    sipRegistrar = buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile,
                            newInstanceComment, SipRegistrarOptions.getDefaultInstance(), nodeWizardMetaData);
                    break;
                }

                // Registration mode builds only a client authentication profile, which later
                // reaches both the user agent and the standard transport connection.
                case REGISTRATION: {
                    clientAuthenticationProfile = buildClientAuthenticationProfile(
                            options, builder, newInstanceComment, SipAuthenticationOptions.getDefaultInstance(),
                            nodeWizardMetaData);
                    break;
                }

                // Any type constant not handled above fails with UnimplementedEnumError, rather
                // than building a node without the matching objects.
                default:
                    throw new UnimplementedEnumError(sipInterconnectionPage.getType().get());
            }
        }

        // The user agent gets whichever authentication profiles the switch produced; at most one
        // of the two can be non-empty, since each branch assigns only one.
        SipUserAgentStack sipUserAgent = buildSipUserAgent(
                options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile,
                serverAuthenticationProfile, newInstanceComment, SipUserAgentOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Generated once, before either consumer is built, so the standard transport connection
        // and the SIP node receive the same name; each call of buildObjects gets a fresh one.
        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        PbOptional<StandardTransportConnection> standardTransportConnection = buildStandardTransportConnection(
                options, builder, sipNodeName, clientAuthenticationProfile, newInstanceComment,
                StandardTransportConnectionOptions.getDefaultInstance(), nodeWizardMetaData);

        // The SIP node ties together the user agent, the registrar optional and the transport
        // connection optional; buildNode then wraps it in the final telephony stack.
        TelephonyViaSipStack sipNode = buildSipNode(
                options, builder, sipNodeName, sipUserAgent, sipRegistrar, standardTransportConnection,
                newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(), nodeWizardMetaData);
        TelephonyStack node = buildNode(
                options, builder, sipNode, voicemailSpecific, newInstanceComment,
                TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

        // The registrar is returned alongside the node because only the REGISTRAR branch can make
        // it non-empty.
        return new BuildObjectsResult(node, sipRegistrar);
    }



    /**
     * Immutable pair returned by buildObjects; both fields are public and final and are also
     * exposed through getters.
     */
    public static final class BuildObjectsResult {
        /**
         * Top-level telephony stack; the constructor rejects null.
         */
        public final TelephonyStack node;
        /**
         * Always a non-null optional; it is empty unless the REGISTRAR branch ran and produced a
         * registrar.
         */
        public final PbOptional<SipRegistrar> sipRegistrar;

        /**
         * Rejects null for both arguments, so an absent registrar must be passed as an empty
         * optional.
         */
        public BuildObjectsResult(TelephonyStack node, PbOptional<SipRegistrar> sipRegistrar) {
            PbArguments.checkNotNull(node, "node");
            PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");
            this.node = node;
            this.sipRegistrar = sipRegistrar;
        }

        public TelephonyStack getNode() {
            return node;
        }

        public PbOptional<SipRegistrar> getSipRegistrar() {
            return sipRegistrar;
        }
    }



    /**
     * Pass-through to the shared implementation; this preset adds nothing to the controller step.
     */
    public static PbOptional<NetworkController> buildNetworkController(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            Overwrite<String> newInstanceComment, NetworkControllerOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildNetworkController(
                options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            Overwrite<String> newInstanceComment, NetworkSecurityProfileOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildNetworkSecurityProfile(
                options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Overload without a comment argument: it supplies its own "nothing" overwrite and then
     * delegates like the overload below, which is the one buildObjects calls.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController, NetworkStaticMappingOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return AnotherAnynodeUtils.buildNetworkStaticMapping(
                options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Pass-through; the optional controller is forwarded unchanged, whether empty or not.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController, Overwrite<String> newInstanceComment,
            NetworkStaticMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildNetworkStaticMapping(
                options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Pass-through; an empty static mapping optional is forwarded as is.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkStaticMapping> networkStaticMapping, Overwrite<String> newInstanceComment,
            NetworkMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildNetworkMapping(
                options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Pass-through that also forwards the interface table and the object table the caller
     * captured.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController, InNwInterfaceTable interfaceTable,
            ConfigStatusObjectTable objectTable, Overwrite<String> newInstanceComment,
            NetworkPeerWhitelistOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildNetworkPeerWhitelist(
                options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Pass-through; all network inputs are forwarded unchanged, including any empty optionals.
     */
    public static SipStack buildSipTransport(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController, NetworkSecurityProfile networkSecurityProfile,
            PbOptional<NetworkMapping> networkMapping, PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
            Overwrite<String> newInstanceComment, SipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildSipTransport(
                options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Starts from the caller's config, replaces its defaults with the Teams proxy SBC set and
     * forces ICE lite, then hands the result to the shared builder. Example: stored flags
     * {RELAXED} become {LITE}. With no stored flags, it starts from the default flag set for the
     * ICE options' defaults and applies the same changes.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController, PbOptional<NetworkMapping> networkMapping,
            Overwrite<String> newInstanceComment, MediaNegotiationViaSdpOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Checked here because newBuilder is called on it right away.
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // customize the configuration
        MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();
        // This must come before the ICE step, which reads the defaults back from config to
        // initialise missing ICE options.
        config.setDefaults(MnsDefaults.MICROSOFT_TEAMS_PROXY_SBC);

        // Edits made through this builder reach config only through the setNetworkOptions call
        // below.
        MediaNegotiationNetworkOptions.Builder networkOptions = config.getNetworkOptions().newBuilder();
        // When no ICE options are stored, they are initialised from the defaults just set on
        // config.
        IceOptions iceOptions = networkOptions.getIceOptions().orElse(
                MediaNegotiationNetworkOptions.initIceOptions(config.getDefaults()));

        // Stored flags take precedence; without them, the default flag set for the ICE options'
        // own defaults is used.
        PbFlagSet<IceFlag> flags = iceOptions.getFlags().orDefault(
                IceOptions.getFlagsDefault(iceOptions.getDefaults()));
        // LITE is added whatever the starting set, and RELAXED is then removed if present, so the
        // result contains LITE and never RELAXED.
        flags = flags.addKnownFlags(IceFlag.LITE);
        if (flags.getKnownFlags().contains(IceFlag.RELAXED)) {
            flags = flags.removeKnownFlags(IceFlag.RELAXED);
        }

        // Rebuilds the ICE options with only the flags replaced; the other ICE settings come from
        // the options read above.
        iceOptions = iceOptions.newBuilder().setFlags(flags).build();

        // Writes the changes back level by level: first the ICE options into the network options,
        // then the network options into config.
        networkOptions.setIceOptions(iceOptions);
        config.setNetworkOptions(networkOptions.build());

        // create node using the customized configuration
        return AnotherAnynodeUtils.buildMediaNegotiation(
                options, builder, networkController, networkMapping, newInstanceComment, config.build(),
                nodeWizardMetaData);
    }

    /**
     * Pass-through; buildObjects calls it only in REGISTRATION mode.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            Overwrite<String> newInstanceComment, SipAuthenticationOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildClientAuthenticationProfile(
                options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Pass-through; the match flag is chosen by the caller, and buildObjects passes true.
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(NodeWizardOptions options,
                                                                         ConfigStatusObjectTable.Builder builder,
                                                                         boolean useRegistrarUserAddressMatch,
                  Overwrite<String> newInstanceComment, StaticUserDirectoryOptions newInstanceConfig,
                  NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildStaticUserDirectory(
                options, builder, useRegistrarUserAddressMatch, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Accepts a directory of any type; an empty directory optional is forwarded as is.
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<? extends Directory<?, ?>> directory, Overwrite<String> newInstanceComment,
            SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildServerAuthenticationProfile(
                options, builder, directory, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Keeps the other settings of newInstanceConfig but replaces its defaults with the Teams proxy
     * user agent defaults before delegating.
     */
    public static SipUserAgentStack buildSipUserAgent(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport,
            MediaNegotiationViaSdpStack mediaNegotiation,
            PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            PbOptional<SipAuthenticationStack> serverAuthenticationProfile, Overwrite<String> newInstanceComment,
            SipUserAgentOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        // customize the configuration
        SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();
        config.setDefaults(SipuaDefaults.MICROSOFT_TEAMS_PROXY);

        // create node using the customized configuration
        return AnotherAnynodeUtils.buildSipUserAgent(
                options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile,
                serverAuthenticationProfile, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Pass-through; buildObjects calls it only in REGISTRAR mode, after the server authentication
     * profile.
     */
    public static PbOptional<SipRegistrar> buildSipRegistrar(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport,
            PbOptional<SipAuthenticationStack> serverAuthenticationProfile, Overwrite<String> newInstanceComment,
            SipRegistrarOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildSipRegistrar(
                options, builder, sipTransport, serverAuthenticationProfile, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * sipNodeName must be the same name later given to buildSipNode, which buildObjects ensures by
     * generating it once.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName,
            PbOptional<SipAuthenticationStack> clientAuthenticationProfile, Overwrite<String> newInstanceComment,
            StandardTransportConnectionOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildStandardTransportConnection(
                options, builder, sipNodeName, clientAuthenticationProfile, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Pass-through; empty registrar or connection optionals are forwarded unchanged.
     */
    public static TelephonyViaSipStack buildSipNode(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName,
            SipUserAgentStack sipUserAgent, PbOptional<SipRegistrar> sipRegistrar,
            PbOptional<StandardTransportConnection> standardTransportConnection, Overwrite<String> newInstanceComment,
            TelephonyViaSipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildSipNode(
                options, builder, sipNodeName, sipUserAgent, sipRegistrar, standardTransportConnection,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Pass-through that produces the top-level stack; voicemailSpecific is forwarded without being
     * read here.
     */
    public static TelephonyStack buildNode(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, TelephonyViaSipStack sipNode,
            boolean voicemailSpecific, Overwrite<String> newInstanceComment, TelephonyOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        return AnotherAnynodeUtils.buildNode(
                options, builder, sipNode, voicemailSpecific, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }



}
