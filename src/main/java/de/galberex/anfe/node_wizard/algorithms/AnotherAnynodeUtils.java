/*
 * Builds the configuration objects for one SIP telephony node, as a fixed chain of calls into
 * NodeWizardUtils. The chain runs from the network objects (controller, security profile, static
 * mapping, mapping, peer whitelist) to SIP transport and SDP media negotiation. Next come the
 * authentication and registrar objects that the chosen interconnection type needs, then the user
 * agent, transport connection, SIP node and finally the telephony node. Each step takes objects
 * returned by earlier steps, so their order is fixed. Every step shares one builder and one meta
 * data value made from NAME and COMPATIBILITY. The result returns the node and the optional
 * registrar.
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
 * Holds only static members; each build step is public so a caller can run a single step with its
 * own inputs instead of the whole chain in buildObjects.
 */
public final class AnotherAnynodeUtils {

    public static final String PRODUCT_NAME = "Another anynode";
    /**
     * Preset identifier that buildObjects pairs with COMPATIBILITY in
     * NodeWizardUtils.buildMetaData, so every object created by the chain carries the same meta
     * data.
     */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("2999DAF8-2CD8-40ED-81D1-6910FDAB70CE");
    /**
     * Compatibility value zero, handed together with NAME to NodeWizardUtils.buildMetaData.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Private so the class cannot be instantiated.
     */
    private AnotherAnynodeUtils() {
    }

    /**
     * Runs the whole chain and returns the final node plus the registrar, which is empty unless
     * the interconnection type is REGISTRAR. Objects are created through the shared builder, so a
     * failing step throws and leaves the builder with whatever earlier steps added.
     */
    public static BuildObjectsResult buildObjects(
        final NodeWizardOptions options,
        final InNwInterfaceTable interfaceTable,
        final boolean voicemailSpecific,
        final ConfigStatusObjectTable.Builder builder) {
        // voicemailSpecific is a primitive and needs no check; the three reference arguments are
        // checked before any object is built.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // Computed once and passed to every step, so all objects from one call share identical
        // meta data.
        final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

        // Built here, before any of the steps below run; the result is passed only to the peer
        // whitelist step.
        final ConfigStatusObjectTable objectTable = builder.build();
        // The same Overwrite.nothing() value is handed to every step below; nothing in this method
        // reassigns it.
        Overwrite<String> newInstanceComment = Overwrite.nothing();

        // Network classes
        final PbOptional<NetworkController> networkController =
            AnotherAnynodeUtils.buildNetworkController(
                options,
                builder,
                newInstanceComment, NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Not optional, unlike the controller; the SIP transport step requires it.
        final NetworkSecurityProfile networkSecurityProfile =
            AnotherAnynodeUtils.buildNetworkSecurityProfile(
                options,
                builder,
                newInstanceComment, NetworkSecurityProfileOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Depends on the controller returned above; its result in turn feeds the network mapping
        // step, so these three must stay in this order.
        final PbOptional<NetworkStaticMapping> networkStaticMapping;
        networkStaticMapping = AnotherAnynodeUtils.buildNetworkStaticMapping(
            options,
            builder,
            networkController,
            newInstanceComment,
            NetworkStaticMappingOptions.getDefaultInstance(),
            nodeWizardMetaData);
        // Used twice below, by both the SIP transport and the media negotiation steps.
        final PbOptional<NetworkMapping> networkMapping =
            AnotherAnynodeUtils.buildNetworkMapping(
                options,
                builder,
                networkStaticMapping,
                newInstanceComment,
                NetworkMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // The only step that gets the interface table and the object table built at the start.
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist =
            AnotherAnynodeUtils.buildNetworkPeerWhitelist(
                options,
                builder,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment, NetworkPeerWhitelistOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // SIP classes
        final SipStack sipTransport = AnotherAnynodeUtils.buildSipTransport(
            options,
            builder,
            networkController,
            networkSecurityProfile,
            networkMapping,
            networkPeerWhitelist,
            newInstanceComment, SipOptions.getDefaultInstance(),
            nodeWizardMetaData);
        // Depends on the controller and the mapping but not on the SIP transport, so it could run
        // before or after that step.
        final MediaNegotiationViaSdpStack mediaNegotiation;
        mediaNegotiation = AnotherAnynodeUtils.buildMediaNegotiation(
            options,
            builder,
            networkController,
            networkMapping,
            newInstanceComment, MediaNegotiationViaSdpOptions.getDefaultInstance(),
            nodeWizardMetaData);

        // All three start empty and are filled only by the switch below; if the type is absent or
        // TRUNK, they reach the user agent and registrar result as empty optionals.
        PbOptional<SipAuthenticationStack> serverAuthenticationProfile;
        PbOptional<SipRegistrar> sipRegistrar;
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile;
        serverAuthenticationProfile = PbOptional.empty();
        sipRegistrar = PbOptional.empty();
        clientAuthenticationProfile = PbOptional.empty();
        SipInterconnectionPageOptions sipInterconnectionPage = options.getSipInterconnectionPage();
        // An absent interconnection type skips the switch entirely and behaves like TRUNK.
        if (sipInterconnectionPage.getType().isPresent()) {
            switch (sipInterconnectionPage.getType().get()) {
                // Chain of three dependent objects: directory, then the server authentication
                // profile that uses it, then the registrar that uses that profile and the SIP
                // transport.
                case REGISTRAR: {
                    // Fixed to true for this preset and passed straight to the static user
                    // directory step.
                    final boolean useRegistrarUserAddressMatch = true;
                    final PbOptional<StaticUserDirectory> staticUserDirectory;
                    staticUserDirectory = AnotherAnynodeUtils.buildStaticUserDirectory(
                        options,
                        builder,
                        useRegistrarUserAddressMatch,
                        newInstanceComment,
                        StaticUserDirectoryOptions.getDefaultInstance(),
                        nodeWizardMetaData);
                    // Receives the directory optional as returned, so an empty directory is passed
                    // on rather than stopping the chain.
                    serverAuthenticationProfile = AnotherAnynodeUtils.buildServerAuthenticationProfile(
                        options,
                        builder,
                        staticUserDirectory,
                        newInstanceComment,
                        SipAuthenticationOptions.getDefaultInstance(),
                        nodeWizardMetaData);
                    // The registrar built here is the one returned in BuildObjectsResult; in every
                    // other case the result holds an empty optional.
                    sipRegistrar = AnotherAnynodeUtils.buildSipRegistrar(
                        options,
                        builder,
                        sipTransport,
                        serverAuthenticationProfile,
                        newInstanceComment, SipRegistrarOptions.getDefaultInstance(),
                        nodeWizardMetaData);
                    break;
                }
                // Trunk interconnection needs no authentication objects and no registrar, so all
                // three optionals stay empty.
                case TRUNK: {
                    break;
                }
                // Only the client side profile is built; server profile and registrar stay empty.
                // Since REGISTRAR sets only the server profile and REGISTRATION only the client
                // one, at most one of the two profiles is present afterwards.
                case REGISTRATION: {
                    clientAuthenticationProfile = AnotherAnynodeUtils.buildClientAuthenticationProfile(
                        options,
                        builder,
                        newInstanceComment, SipAuthenticationOptions.getDefaultInstance(),
                        nodeWizardMetaData);
                    break;
                }
                // Any enum value without a case here throws, so a new interconnection type needs
                // its own case before buildObjects can use it.
                default: {
                    throw new UnimplementedEnumError(sipInterconnectionPage.getType().get());
                }
            }
        }

        // Receives both authentication profiles; which one, if any, is present depends on the
        // switch above.
        final SipUserAgentStack sipUserAgent = AnotherAnynodeUtils.buildSipUserAgent(
            options,
            builder,
            sipTransport,
            mediaNegotiation,
            clientAuthenticationProfile,
            serverAuthenticationProfile,
            newInstanceComment, SipUserAgentOptions.getDefaultInstance(),
            nodeWizardMetaData);
        // A fresh UUID name is made on each call and given to both the transport connection and
        // the SIP node, so the two objects refer to the same name.
        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        final PbOptional<StandardTransportConnection> standardTransportConnection;

        // Uses only the client profile; the server profile and registrar go to the user agent and
        // the SIP node instead.
        standardTransportConnection = AnotherAnynodeUtils.buildStandardTransportConnection(
            options,
            builder,
            sipNodeName,
            clientAuthenticationProfile,
            newInstanceComment, StandardTransportConnectionOptions.getDefaultInstance(),
            nodeWizardMetaData);

        final TelephonyViaSipStack sipNode;
        // Joins the user agent, the registrar optional and the transport connection under the name
        // generated above.
        sipNode = AnotherAnynodeUtils.buildSipNode(
            options,
            builder,
            sipNodeName,
            sipUserAgent,
            sipRegistrar,
            standardTransportConnection,
            newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(),
            nodeWizardMetaData);

        final TelephonyStack node;
        // The last step; it gets the SIP node and the voicemail flag from the caller.
        node = AnotherAnynodeUtils.buildNode(
            options,
            builder,
            sipNode,
            voicemailSpecific,
            newInstanceComment, TelephonyOptions.getDefaultInstance(),
            nodeWizardMetaData);
        // The constructor rejects null, but sipRegistrar here is never null, only possibly empty.
        return new BuildObjectsResult(node, sipRegistrar);
    }

    /**
     * Delegates unchanged to NodeWizardUtils; the result may be empty and later steps take it as
     * an optional.
     */
    public static PbOptional<NetworkController> buildNetworkController(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final Overwrite<String> newInstanceComment,
        final NetworkControllerOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkController(
            options,
            builder,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Delegates unchanged; the result is a plain object that the SIP transport step requires.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final Overwrite<String> newInstanceComment,
        final NetworkSecurityProfileOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkSecurityProfile(
            options,
            builder,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Overload without a comment argument; it always passes Overwrite.nothing() and otherwise
     * matches the overload below.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<NetworkController> networkController,
        final NetworkStaticMappingOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        return NodeWizardUtils.buildNetworkStaticMapping(
            options,
            builder,
            networkController,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Overload used by buildObjects; forwards the caller's comment override unchanged.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<NetworkController> networkController,
        final Overwrite<String> newInstanceComment,
        final NetworkStaticMappingOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkStaticMapping(
            options,
            builder,
            networkController,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Takes the static mapping optional from the previous step and forwards everything unchanged.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<NetworkStaticMapping> networkStaticMapping,
        final Overwrite<String> newInstanceComment,
        final NetworkMappingOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkMapping(
            options,
            builder,
            networkStaticMapping,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Forwards the interface table and object table together with the controller optional
     * unchanged.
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
        return NodeWizardUtils.buildNetworkPeerWhitelist(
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
     * Combines the controller, security profile, mapping and whitelist into the SIP transport;
     * only the security profile is required, the rest are optional.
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
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildSipTransport(
            options,
            builder,
            networkController,
            networkSecurityProfile,
            networkMapping,
            networkPeerWhitelist,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Forwards unchanged; the media negotiation object does not depend on the SIP transport.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<NetworkController> networkController,
        final PbOptional<NetworkMapping> networkMapping,
        final Overwrite<String> newInstanceComment,
        final MediaNegotiationViaSdpOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildMediaNegotiation(
            options,
            builder,
            networkController,
            networkMapping,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Takes no earlier objects, only the options, so it can run at any point of the chain;
     * buildObjects calls it only for REGISTRATION.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final Overwrite<String> newInstanceComment,
        final SipAuthenticationOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildClientAuthenticationProfile(
            options,
            builder,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Forwards the address match flag unchanged; buildObjects always passes true.
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final boolean useRegistrarUserAddressMatch,
        final Overwrite<String> newInstanceComment,
        final StaticUserDirectoryOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildStaticUserDirectory(
            options,
            builder,
            useRegistrarUserAddressMatch,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Accepts any Directory subtype in the optional, so a directory kind other than the static
     * user directory can also be passed.
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final PbOptional<? extends Directory<?, ?>> directory,
        final Overwrite<String> newInstanceComment,
        final SipAuthenticationOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildServerAuthenticationProfile(
            options,
            builder,
            directory,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * The client profile parameter is not final because it is replaced before use.
     */
    public static SipUserAgentStack buildSipUserAgent(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final SipStack sipTransport,
        final MediaNegotiationViaSdpStack mediaNegotiation,
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
        final Overwrite<String> newInstanceComment,
        final SipUserAgentOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {

        // Replaces the parameter with the profile that NodeWizardUtils derives from the options;
        // since Java passes the reference by value, the caller's own variable is left unchanged.
        clientAuthenticationProfile =
            NodeWizardUtils.applyClientAuthenticationProfileToSipUserAgent(
                options,
                clientAuthenticationProfile);

        // Builds the user agent with the adjusted client profile and the server profile exactly as
        // received.
        return NodeWizardUtils.buildSipUserAgent(
            options,
            builder,
            sipTransport,
            mediaNegotiation,
            clientAuthenticationProfile,
            serverAuthenticationProfile,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    public static PbOptional<SipRegistrar> buildSipRegistrar(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final SipStack sipTransport,
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
        final Overwrite<String> newInstanceComment,
        final SipRegistrarOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildSipRegistrar(
            options,
            builder,
            sipTransport,
            serverAuthenticationProfile,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Like buildSipUserAgent, it adjusts the client profile from the options before building, but
     * with the transport connection variant of the helper.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final CsObjectRecordName sipNodeName,
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
        final Overwrite<String> newInstanceComment,
        final StandardTransportConnectionOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        // Only options is checked here; the other arguments are handed to NodeWizardUtils
        // unchecked.
        PbArguments.checkNotNull(options, "options");

        // Fixed settings of this preset: flow off, send options on, initial route set kept; they
        // are not read from the options.
        final boolean flow = false;
        final boolean sendOptions = true;
        final boolean omitInitialRouteSet = false;

        // Uses the transport connection variant, so the profile given here can differ from the one
        // the user agent step received for the same input.
        clientAuthenticationProfile =
            NodeWizardUtils.applyClientAuthenticationProfileToStandardTransportConnection(
                options,
                clientAuthenticationProfile);

        return NodeWizardUtils.buildStandardTransportConnection(
            options,
            builder,
            sipNodeName,
            clientAuthenticationProfile,
            flow,
            sendOptions,
            omitInitialRouteSet,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Wraps the user agent in an optional because the helper takes one, while this preset always
     * supplies a user agent.
     */
    public static TelephonyViaSipStack buildSipNode(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final CsObjectRecordName sipNodeName,
        final SipUserAgentStack sipUserAgent,
        final PbOptional<SipRegistrar> sipRegistrar,
        final PbOptional<StandardTransportConnection> standardTransportConnection,
        final Overwrite<String> newInstanceComment,
        final TelephonyViaSipOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        // Both domains are left as Overwrite.nothing(), so this step supplies no local or remote
        // SIP domain override.
        final Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();

        // Uses the helper variant that accepts a standard transport connection; the registrar and
        // the connection are passed on even when empty.
        return NodeWizardUtils.buildSipNodeWithStandardTransportConnection(
            options,
            builder,
            sipNodeName,
            PbOptional.of(sipUserAgent),
            sipRegistrar,
            standardTransportConnection,
            localSipDomain,
            remoteSipDomain,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Links the telephony node to the SIP node by name only, not by the object itself.
     */
    public static TelephonyStack buildNode(
        final NodeWizardOptions options,
        final ConfigStatusObjectTable.Builder builder,
        final TelephonyViaSipStack sipNode,
        final boolean voicemailSpecific,
        final Overwrite<String> newInstanceComment,
        final TelephonyOptions newInstanceConfig,
        final NodeWizardMetaData nodeWizardMetaData) {
        // Checked here because getName is called on it next.
        PbArguments.checkNotNull(sipNode, "sipNode");

        return NodeWizardUtils.buildNode(
            options,
            builder,
            PbOptional.of(sipNode.getName()),
            voicemailSpecific,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData);
    }

    /**
     * Pair of the final node and the registrar optional returned by buildObjects; both fields are
     * public and final.
     */
    public static final class BuildObjectsResult {
        public final TelephonyStack node;
        public final PbOptional<SipRegistrar> sipRegistrar;

        public BuildObjectsResult(
            final TelephonyStack node,
            final PbOptional<SipRegistrar> sipRegistrar) {
            // Both must be non-null; an absent registrar is shown by an empty optional, never by
            // null.
            PbArguments.checkNotNull(node, "node");
            PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");

            this.node = node;
            this.sipRegistrar = sipRegistrar;
        }

        /**
         * Returns the same value as the public node field.
         */
        public TelephonyStack getNode() {
            return this.node;
        }

        /**
         * Returns the same value as the public sipRegistrar field; it is empty unless the
         * REGISTRAR case ran.
         */
        public PbOptional<SipRegistrar> getSipRegistrar() {
            return this.sipRegistrar;
        }

    }
}
