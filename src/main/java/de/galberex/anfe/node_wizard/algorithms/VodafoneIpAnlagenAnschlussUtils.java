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
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionProxyTemplateOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.media.MediaQueueOptions;
import de.galberex.xzwo.sipauth.SipauthDefaults;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;

/**
 * Building parts of SIP configurations for a Vodafone IP-Anlagen-Anschluss node.
 */
public final class VodafoneIpAnlagenAnschlussUtils {
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Private because the class holds only static members, so there is nothing to gain from an
     * instance.
     */
    private VodafoneIpAnlagenAnschlussUtils() {
        // No instances
    }

    /**
     * Passes every argument unchanged to NodeWizardUtils and returns its optional result, which is
     * the controller that buildNetworkStaticMapping, buildNetworkPeerWhitelist, buildSipTransport
     * and buildMediaNegotiation take as input.
     */
    public static PbOptional<NetworkController> buildNetworkController(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final Overwrite<String> newInstanceComment,
            final NetworkControllerOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkController(options, builder, objectInformationDb, objectInformationId,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Returns a non-optional profile, unlike most siblings, and that profile is a required input
     * of buildSipTransport.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final Overwrite<String> newInstanceComment,
            final NetworkSecurityProfileOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // No field is set between newBuilder and build, so the options handed on carry only what
        // newInstanceConfig gave the builder; a rule specific to this node type would go between
        // these two steps.
        final NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();
        return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, objectInformationDb, objectInformationId,
                newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Needs the optional controller from buildNetworkController; its own optional result is what
     * buildNetworkMapping expects, so it must run before that method.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final PbOptional<NetworkController> networkController,
            final Overwrite<String> newInstanceComment,
            final NetworkStaticMappingOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkStaticMapping(options, builder, objectInformationDb,
                objectInformationId, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Chains after buildNetworkStaticMapping and passes its optional result straight through; the
     * mapping returned here is shared by buildSipTransport and buildMediaNegotiation.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final PbOptional<NetworkStaticMapping> networkStaticMapping,
            final Overwrite<String> newInstanceComment,
            final NetworkMappingOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkMapping(options, builder, objectInformationDb, objectInformationId,
                networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Besides the controller, this step also reads the interface table and the current object
     * table, which the caller must supply as they stand when the whitelist is built; every
     * argument goes to NodeWizardUtils unchanged.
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
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, objectInformationDb, objectInformationId,
                networkController, interfaceTable, objectTable,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Joins the four network objects built earlier into the SIP transport, so all of them must
     * exist, or be explicitly empty, before this call; the transport then feeds buildSipUserAgent
     * and buildSipRegistrar.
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
            final NodeWizardMetaData nodeWizardMetaData) {
        // The builder is created and built again with nothing set, so the SIP options reach
        // NodeWizardUtils as the caller gave them.
        final SipOptions.Builder sipOptionsBuilder = newInstanceConfig.newBuilder();
        return NodeWizardUtils.buildSipTransport(options, builder, objectInformationDb, objectInformationId,
                networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist,
                newInstanceComment, sipOptionsBuilder.build(), nodeWizardMetaData);
    }

    /**
     * Returns the media negotiation stack that buildSipUserAgent requires; it depends on the same
     * controller and mapping as the SIP transport.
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
            final NodeWizardMetaData nodeWizardMetaData) {
        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder =
                newInstanceConfig.newBuilder();
        // Replaces whatever audio event receive queue options the caller supplied with a queue
        // whose maximum duration, maximum latency and maximum length are all empty optionals;
        // every other media negotiation option stays as given.
        mediaNegotiationViaSdpOptionsBuilder.setAudioEventReceiveQueueOptions(
                MediaQueueOptions.Builder.newInstance()
                        .setMaxDuration(PbOptional.empty())
                        .setMaxLatency(PbOptional.empty())
                        .setMaxLength(PbOptional.empty())
                        .build());
        return NodeWizardUtils.buildMediaNegotiation(options, builder, objectInformationDb, objectInformationId,
                networkController, networkMapping,
                newInstanceComment, mediaNegotiationViaSdpOptionsBuilder.build(), nodeWizardMetaData);
    }

    /**
     * Builds an optional client authentication profile; buildSipUserAgent here does not take this
     * result, since it always passes empty profiles.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final Overwrite<String> newInstanceComment,
            final SipAuthenticationOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        final SipAuthenticationOptions.Builder sipAuthenticationOptionsBuilder = newInstanceConfig.newBuilder();
        // Forces the compatible authentication defaults over any defaults in newInstanceConfig, so
        // a caller cannot choose other defaults through the options for this node type.
        sipAuthenticationOptionsBuilder.setDefaults(SipauthDefaults.COMPATIBLE);
        return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, objectInformationDb,
                objectInformationId, newInstanceComment, sipAuthenticationOptionsBuilder.build(), nodeWizardMetaData);
    }

    /**
     * The boolean selects registrar user address matching and is forwarded as is, together with
     * the other arguments, to NodeWizardUtils.
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final boolean useRegistrarUserAddressMatch,
            final Overwrite<String> newInstanceComment,
            final StaticUserDirectoryOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildStaticUserDirectory(options, builder, objectInformationDb, objectInformationId,
                useRegistrarUserAddressMatch, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Takes any optional directory whose type extends Directory, so the caller decides which
     * directory backs the server profile; everything is forwarded unchanged.
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final PbOptional<? extends Directory<?, ?>> directory,
            final Overwrite<String> newInstanceComment,
            final SipAuthenticationOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildServerAuthenticationProfile(options, builder, objectInformationDb,
                objectInformationId, directory, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * The user agent is built from transport and media negotiation only; the method has no
     * authentication parameters, so its result never carries profiles built by the two
     * authentication methods above.
     */
    public static SipUserAgentStack buildSipUserAgent(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final SipStack sipTransport,
            final MediaNegotiationViaSdpStack mediaNegotiation,
            final Overwrite<String> newInstanceComment,
            final SipUserAgentOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        final SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();
        // Both authentication slots are empty, fixed here rather than taken from the caller.
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();
        return NodeWizardUtils.buildSipUserAgent(options, builder, objectInformationDb, objectInformationId,
                sipTransport, mediaNegotiation,
                clientAuthenticationProfile, serverAuthenticationProfile,
                newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Forwards the transport and an optional server authentication profile, for example the one
     * from buildServerAuthenticationProfile, to NodeWizardUtils without change.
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
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildSipRegistrar(options, builder, objectInformationDb, objectInformationId,
                sipTransport, serverAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Adds failover error flags to the proxy template of the connection options, then delegates;
     * the connection name comes from sipNodeName, which should match the name later given to
     * buildSipNodeWithStandardTransportConnection.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final CsObjectRecordName sipNodeName,
            final Overwrite<String> newInstanceComment,
            final StandardTransportConnectionOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        final StandardTransportConnectionOptions.Builder config =
                newInstanceConfig.newBuilder();
        // The proxy template is copied into its own builder because it is a nested options object;
        // edits to it reach the connection options only through the setProxyTemplateOptions call
        // below.
        final StandardTransportConnectionProxyTemplateOptions.Builder proxyTemplateBuilder =
                config.getProxyTemplateOptions().newBuilder();

        // A fresh map is started, so any status code error flags already in the caller's proxy
        // template are replaced, not merged.
        final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder errorFlagsBuilder =
                SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder.newInstance();
        // SIP responses 408, 500 and 503 each map to a flag set holding only FAILOVER; for example
        // a 503 reply yields the set {FAILOVER}, and any status code not listed here has no entry
        // at all.
        errorFlagsBuilder.put(
                SipsnStatusCodeFrom400To999.newInstance(408),
                PbFlagSet.of(SiprtPlainErrorFlag.FAILOVER));
        errorFlagsBuilder.put(
                SipsnStatusCodeFrom400To999.newInstance(500),
                PbFlagSet.of(SiprtPlainErrorFlag.FAILOVER));
        errorFlagsBuilder.put(
                SipsnStatusCodeFrom400To999.newInstance(503),
                PbFlagSet.of(SiprtPlainErrorFlag.FAILOVER));
        // These two writes must come before config.build(); without them the built options would
        // still hold the caller's original proxy template and the error flags would be lost.
        proxyTemplateBuilder.setStatusCodeErrorFlags(errorFlagsBuilder.build());
        config.setProxyTemplateOptions(proxyTemplateBuilder.build());
        // The empty optional and the fixed booleans true, true and false are set here for every
        // call, so callers of this method cannot vary them.
        return NodeWizardUtils.buildStandardTransportConnection(options, builder, objectInformationDb,
                objectInformationId, sipNodeName,
                PbOptional.empty(),
                true, true, false,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData);
    }

    /**
     * Builds the SIP node for the variant that reaches the peer through a standard transport
     * connection rather than a registration.
     */
    public static TelephonyViaSipStack buildSipNodeWithStandardTransportConnection(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final CsObjectRecordName sipNodeName,
            final SipUserAgentStack sipUserAgent,
            final PbOptional<StandardTransportConnection> standardTransportConnection,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // Overwrite.nothing() for both domains, an empty registrar and a second empty optional are
        // fixed for every call; only the user agent, the connection and the usual context come
        // from the caller.
        final Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
        final PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();
        // The user agent is required by this method's signature but wrapped in PbOptional.of,
        // since the shared builder accepts it as optional.
        return NodeWizardUtils.buildSipNodeWithStandardTransportConnection(options, builder, objectInformationDb,
                objectInformationId, sipNodeName, PbOptional.of(sipUserAgent), PbOptional.empty(), sipRegistrar,
                standardTransportConnection, localSipDomain, remoteSipDomain,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Counterpart of the method above for the variant in which the node signs in through a SIP
     * user agent registration instead of a standard transport connection.
     */
    public static TelephonyViaSipStack buildSipNodeWithSipRegistration(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final ObjectInformationDb objectInformationDb,
            final PbIdentifier objectInformationId,
            final CsObjectRecordName sipNodeName,
            final SipUserAgentStack sipUserAgent,
            final PbOptional<SipUserAgentRegistration> sipRegistration,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // Same fixed values as the connection variant: both SIP domains are left as
        // Overwrite.nothing() and no registrar is attached, so the two variants differ only in the
        // registration argument.
        final Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
        final PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();
        return NodeWizardUtils.buildSipNodeWithSipRegistration(options, builder, objectInformationDb,
                objectInformationId, sipNodeName, PbOptional.of(sipUserAgent), PbOptional.empty(), sipRegistrar,
                sipRegistration, localSipDomain, remoteSipDomain,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Last step of the chain: it takes the SIP node from one of the two methods above and builds
     * the telephony node on top of it, with voicemailSpecific forwarded unchanged.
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
            final NodeWizardMetaData nodeWizardMetaData) {
        // The check must run before sipNode.getName() below, which dereferences the argument; only
        // the node's name, not the object, is passed on.
        PbArguments.checkNotNull(sipNode, "sipNode");
        return NodeWizardUtils.buildNode(options, builder, objectInformationDb, objectInformationId,
                PbOptional.of(sipNode.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }
}
