/*
 * Builds the configuration objects for the Clarity Communication Center telephony preset into a
 * ConfigStatusObjectTable.Builder and returns the top-level telephony node and an optional SIP
 * registrar. buildObjects runs a fixed sequence in which each build step receives the objects it
 * depends on: the network controller, security profile, mappings and peer whitelist come first,
 * then SIP transport and media negotiation, then objects chosen by the SIP interconnection type,
 * then the user agent, transport connection, SIP node and telephony node. The public build methods
 * mostly delegate to NodeWizardUtils, some fixing preset-specific flags or adjusting the client
 * authentication profile first. Every object built in one run carries the same NodeWizardMetaData,
 * derived from NAME and COMPATIBILITY.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.directory.Directory;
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
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Defaults and building functions to configure Clarity Communication Center.
 */
public final class ClarityCommunicationCenterUtils {

    public static final String PRODUCT_NAME = "Clarity Communication Center";

    /**
     * Fixed preset identifier; buildObjects passes it with COMPATIBILITY to
     * NodeWizardUtils.buildMetaData, so every object built in one run is tagged with this preset.
     */
    public static final TelephonyStackPresetName NAME =
            TelephonyStackPresetName.newInstance("F5C3A16F-BA8C-44BA-B7DF-7C29ADD5509C");
    /**
     * Compatibility value paired with NAME when the node wizard metadata is built; it is zero for
     * this preset.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Private constructor: the class holds only static members and the nested result type, so it
     * is never instantiated.
     */
    private ClarityCommunicationCenterUtils() {}

    /**
     * Immutable pair returned by buildObjects; every other object it builds is reachable only
     * through the builder it was given.
     */
    public static final class BuildObjectsResult {
        public final TelephonyStack node;
        public final PbOptional<SipRegistrar> sipRegistrar;

        /**
         * Both arguments must be non-null; an absent registrar is an empty PbOptional, not null.
         */
        public BuildObjectsResult(TelephonyStack node, PbOptional<SipRegistrar> sipRegistrar) {
            PbArguments.checkNotNull(node, "node");
            PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");

            this.node = node;
            this.sipRegistrar = sipRegistrar;
        }

        public TelephonyStack getNode() {
            return this.node;
        }

        /**
         * Holds a value only when the interconnection type was REGISTRAR and buildSipRegistrar
         * returned one; for REGISTRATION, TRUNK or an absent type it stays empty.
         */
        public PbOptional<SipRegistrar> getSipRegistrar() {
            return this.sipRegistrar;
        }
    }

    /** Builds the CS objects into the builder. */
    public static BuildObjectsResult buildObjects(NodeWizardOptions options,
                                                  InNwInterfaceTable interfaceTable,
                                                  boolean voicemailSpecific,
                                                  ConfigStatusObjectTable.Builder builder)
    {
        // voicemailSpecific is a primitive and needs no check; a null argument fails here, before
        // anything is added to the builder.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // One metadata instance is built once and passed to every build step below, so all objects
        // of this run share it.
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
        // Snapshot of the builder taken before any build call below adds to it; it is passed only
        // to the peer whitelist step.
        ConfigStatusObjectTable objectTable = builder.build();

        // Shared Overwrite.nothing() value handed to every build step as its newInstanceComment
        // argument.
        Overwrite<String> DO_NOT_USE_NEW_INSTANCE_COMMENT = Overwrite.nothing();

        // -- build network stack --
        final PbOptional<NetworkController> networkController =
                buildNetworkController(options, builder, DO_NOT_USE_NEW_INSTANCE_COMMENT,
                        NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);

        // Not optional, unlike the other network objects; it is consumed only by the SIP transport
        // build.
        final NetworkSecurityProfile networkSecurityProfile =
                buildNetworkSecurityProfile(options, builder, DO_NOT_USE_NEW_INSTANCE_COMMENT,
                        NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);

        // Depends on the possibly empty network controller; its result feeds only the network
        // mapping below, so this call must come first.
        final PbOptional<NetworkStaticMapping> networkStaticMapping =
                buildNetworkStaticMapping(options, builder, networkController, DO_NOT_USE_NEW_INSTANCE_COMMENT,
                        NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);

        // Result is shared by the SIP transport and media negotiation builds, so it must exist
        // before either of them.
        final PbOptional<NetworkMapping> networkMapping =
                buildNetworkMapping(options, builder, networkStaticMapping, DO_NOT_USE_NEW_INSTANCE_COMMENT,
                        NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);

        // The only step that also gets the interface table and the builder snapshot from above,
        // next to the network controller.
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist =
                buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable,
                        objectTable, DO_NOT_USE_NEW_INSTANCE_COMMENT,
                        NetworkPeerWhitelistOptions.getDefaultInstance(), nodeWizardMetaData);

        // -- build SIP stack --
        final SipStack sipTransport =
                ClarityCommunicationCenterUtils.buildSipTransport(options, builder, networkController,
                        networkSecurityProfile, networkMapping, networkPeerWhitelist,
                        DO_NOT_USE_NEW_INSTANCE_COMMENT, SipOptions.getDefaultInstance(), nodeWizardMetaData);

        // Depends only on the network controller and mapping; its result is needed by the user
        // agent built after the switch.
        final MediaNegotiationViaSdpStack mediaNegotiation =
                ClarityCommunicationCenterUtils.buildMediaNegotiation(
                        options, builder, networkController, networkMapping, DO_NOT_USE_NEW_INSTANCE_COMMENT,
                        MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);


        // These three stay empty unless the switch below fills them. Each branch fills at most one
        // group: REGISTRAR sets the server profile and registrar, REGISTRATION sets only the
        // client profile.
        PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();
        PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();

        // -- configure SIP application --
        final SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        // With no interconnection type set, the switch is skipped and all three optionals remain
        // empty, which matches the TRUNK outcome.
        if(sipInterconnectionPage.getType().isPresent()) {
            switch (sipInterconnectionPage.getType().get()) {

                // with SIP Registrar and therefore user directory
                case REGISTRAR:
                    // Fixed flag for this preset, handed to the static user directory build.
                    final boolean useRegistrarUserAddressMatch = true;

                    // -- build objects --
                    final PbOptional<StaticUserDirectory> staticUserDirectory =
                            buildStaticUserDirectory(options, builder, useRegistrarUserAddressMatch,
                                    DO_NOT_USE_NEW_INSTANCE_COMMENT, StaticUserDirectoryOptions.getDefaultInstance(),
                                    nodeWizardMetaData);

                    // Server-side authentication draws on the static user directory just built, so
                    // the directory must be created first.
                    serverAuthenticationProfile =
                            buildServerAuthenticationProfile(
                                    options, builder, staticUserDirectory, DO_NOT_USE_NEW_INSTANCE_COMMENT,
                                    SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);

                    // The registrar ties together the shared SIP transport and the server
                    // authentication profile; its optional result is also returned to the caller.
                    sipRegistrar =
                            buildSipRegistrar(
                                    options, builder, sipTransport, serverAuthenticationProfile,
                                    DO_NOT_USE_NEW_INSTANCE_COMMENT,
                                    SipRegistrarOptions.getDefaultInstance(), nodeWizardMetaData);
                    break;

                // with SIP authentication client for registration
                case REGISTRATION:
                    // -- build objects --
                    clientAuthenticationProfile =
                            buildClientAuthenticationProfile(
                                    options, builder, DO_NOT_USE_NEW_INSTANCE_COMMENT,
                                    SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);
                    // REGISTRATION fills only clientAuthenticationProfile, which later reaches
                    // both the user agent and the standard transport connection.
                    break;

                // trunk type interconnection
                case TRUNK:
                    // -- no objects to build --
                    break;

                default:
                    // Any interconnection type value without a case above fails here, before the
                    // user agent or node are built, rather than producing a partial configuration
                    // silently.
                    throw new UnimplementedEnumError(sipInterconnectionPage.getType().get());
            }
        }

        // Receives both authentication profiles; by the branches above, at most one of them can be
        // present.
        final SipUserAgentStack sipUserAgent =
                buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile,
                        serverAuthenticationProfile, DO_NOT_USE_NEW_INSTANCE_COMMENT,
                        SipUserAgentOptions.getDefaultInstance(), nodeWizardMetaData);


        // A fresh UUID-based name is created up front so the transport connection, which is built
        // first, and the SIP node below both refer to the same record name.
        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        // Gets the original client profile; the adjustment made inside buildSipUserAgent does not
        // carry over here, since that method only reassigns its own parameter.
        final PbOptional<StandardTransportConnection> standardTransportConnection =
                buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile,
                        DO_NOT_USE_NEW_INSTANCE_COMMENT, StandardTransportConnectionOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // Links the user agent, optional registrar and optional transport connection under the
        // name created above.
        final TelephonyViaSipStack sipNode =
                buildSipNode(options, builder, sipNodeName, sipUserAgent, sipRegistrar, standardTransportConnection,
                        DO_NOT_USE_NEW_INSTANCE_COMMENT, TelephonyViaSipOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // The telephony node refers to the SIP node, so it is built last.
        final TelephonyStack node =
                ClarityCommunicationCenterUtils.buildNode(options, builder, sipNode, voicemailSpecific,
                        DO_NOT_USE_NEW_INSTANCE_COMMENT, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

        // Only the node and registrar are returned; every other object exists solely in the
        // builder.
        return new BuildObjectsResult(node, sipRegistrar);
    }

// -- build single objects --

    /* @see NodeWizardUtils.buildNetworkController */
    public static PbOptional<NetworkController> buildNetworkController(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment,
            NetworkControllerOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // Straight delegation with no preset-specific change.
        return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildNetworkSecurityProfile */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment,
            NetworkSecurityProfileOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildNetworkStaticMapping */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController, NetworkStaticMappingOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData)
    {
        // Overload without a comment argument: it supplies Overwrite.nothing() itself and
        // otherwise matches the overload below.
        Overwrite<String> newInstanceComment = Overwrite.<String>nothing();
        return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildNetworkStaticMapping */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController, Overwrite<String> newInstanceComment,
            NetworkStaticMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // Called from buildObjects with the shared comment value; it delegates unchanged.
        return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    /* @see NodeWizardUtils.buildNetworkMapping */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkStaticMapping> networkStaticMapping, Overwrite<String> newInstanceComment,
            NetworkMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // The static mapping is passed on as given; an empty one is forwarded as empty.
        return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildNetworkPeerWhitelist */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController,
            InNwInterfaceTable interfaceTable, ConfigStatusObjectTable objectTable, Overwrite<String> newInstanceComment,
            NetworkPeerWhitelistOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // Forwards the builder snapshot unchanged as objectTable.
        return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildSipTransport  */
    public static SipStack buildSipTransport(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController, NetworkSecurityProfile networkSecurityProfile,
            PbOptional<NetworkMapping> networkMapping, PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
            Overwrite<String> newInstanceComment, SipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {

        // All four network results are passed through unchanged, including empty optionals.
        return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildMediaNegotiation */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
                                                                    PbOptional<NetworkController> networkController,
                                                                    PbOptional<NetworkMapping> networkMapping,
                                                                    Overwrite<String> newInstanceComment, MediaNegotiationViaSdpOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // Plain delegation; controller and mapping may be empty optionals.
        return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildClientAuthenticationProfile */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(NodeWizardOptions options,
                                                                                    ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment,
                                                                                    SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // Used only on the REGISTRATION path of buildObjects.
        return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildStaticUserDirectory */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, boolean useRegistrarUserAddressMatch,
            Overwrite<String> newInstanceComment, StaticUserDirectoryOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // The address-match flag comes from the caller; buildObjects always passes true.
        return NodeWizardUtils.buildStaticUserDirectory(options, builder, useRegistrarUserAddressMatch, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildServerAuthenticationProfile */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(NodeWizardOptions options,
                                                                                    ConfigStatusObjectTable.Builder builder, PbOptional<? extends Directory<?, ?>> directory, Overwrite<String> newInstanceComment,
                                                                                    SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {

        // Accepts any directory type; buildObjects passes the static user directory built on the
        // REGISTRAR path.
        return NodeWizardUtils.buildServerAuthenticationProfile(options, builder, directory, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildSipUserAgent */
    public static SipUserAgentStack buildSipUserAgent(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport,
            MediaNegotiationViaSdpStack mediaNegotiation,
            PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
            Overwrite<String> newInstanceComment, SipUserAgentOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // The client profile is first passed through
        // NodeWizardUtils.applyClientAuthenticationProfileToSipUserAgent, and its result, not the
        // caller's value, goes to the user agent build; the caller's variable is unaffected.
        clientAuthenticationProfile = NodeWizardUtils.applyClientAuthenticationProfileToSipUserAgent(options, clientAuthenticationProfile);
        return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, serverAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildSipRegistrar */
    public static PbOptional<SipRegistrar> buildSipRegistrar(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport,
            PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
            Overwrite<String> newInstanceComment, SipRegistrarOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // Used only on the REGISTRAR path; its result becomes the registrar in BuildObjectsResult.
        return NodeWizardUtils.buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildStandardTransportConnection */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName,
            PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            Overwrite<String> newInstanceComment, StandardTransportConnectionOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData)
    {
        // Only options is checked here; the other arguments go unchecked to NodeWizardUtils.
        PbArguments.checkNotNull(options, "options");
        // Fixed transport-connection flags for this preset: flow and omitInitialRouteSet are off,
        // sendOptions is on. Callers cannot change them through this method.
        final boolean flow = false;
        final boolean sendOptions = true;
        final boolean omitInitialRouteSet = false;

        // The client profile is filtered for the transport connection separately from the user
        // agent's, so each consumer gets its own adjusted value.
        clientAuthenticationProfile = NodeWizardUtils.applyClientAuthenticationProfileToStandardTransportConnection(options, clientAuthenticationProfile);
        return NodeWizardUtils.buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, flow, sendOptions, omitInitialRouteSet, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildSipNodeWithStandardTransportConnection */
    public static TelephonyViaSipStack buildSipNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
                                                    CsObjectRecordName sipNodeName,
                                                    SipUserAgentStack sipUserAgent,
                                                    PbOptional<SipRegistrar> sipRegistrar,
                                                    PbOptional<StandardTransportConnection> standardTransportConnection,
                                                    Overwrite<String> newInstanceComment,
                                                    TelephonyViaSipOptions newInstanceConfig,
                                                    NodeWizardMetaData nodeWizardMetaData)
    {
        // Both SIP domains are passed as Overwrite.nothing(), so this preset supplies no local or
        // remote domain value of its own.
        final Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.<PbOptional<SipsnIri>>nothing();
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.<PbOptional<SipsnIri>>nothing();

        // The user agent is always present here, so it is wrapped with PbOptional.of; registrar
        // and transport connection are passed on as optionals.
        return NodeWizardUtils.buildSipNodeWithStandardTransportConnection(options, builder, sipNodeName,
                PbOptional.of(sipUserAgent), sipRegistrar, standardTransportConnection,
                localSipDomain, remoteSipDomain, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /* @see NodeWizardUtils.buildNode */
    public static TelephonyStack buildNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
                                           TelephonyViaSipStack sipNode, boolean voicemailSpecific, Overwrite<String> newInstanceComment,
                                           TelephonyOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData)
    {
        // Checked explicitly because only the node's name is used, and getName on a null node
        // would fail with a less clear error.
        PbArguments.checkNotNull(sipNode, "sipNode");
        // Only the SIP node's name, wrapped as a present optional, links it to the telephony node;
        // the rest of the node object is not passed on.
        return NodeWizardUtils.buildNode(options, builder, PbOptional.of(sipNode.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
}
