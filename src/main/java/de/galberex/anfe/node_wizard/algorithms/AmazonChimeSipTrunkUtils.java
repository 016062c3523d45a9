/*
 * Assembles, for one fixed telephony preset, a chain of configuration objects that runs from a
 * network controller down to a top-level TelephonyStack. buildObjects is the entry point: it calls
 * the public stage methods in a fixed order and feeds each stage's result into later stages. Every
 * stage also receives the same ConfigStatusObjectTable.Builder, NodeWizardMetaData and comment
 * overwrite. Most stage methods hand their arguments straight to NodeWizardUtils. The others first
 * adjust a builder copy of the default options they are given: four PEM root certificates added to
 * the security profile, secure transport and media defaults, a single SRTP suite, compatible
 * authentication defaults, and wizard credentials on the connection policy. The only other shared
 * value is a record name that buildObjects reserves up front, so that the transport connection and
 * the SIP node refer to the same name.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.rtp.ImnRtpSrtpSuite;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipauth.SipauthDefaults;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;

/**
 * Builds the chain of configuration objects for a SIP trunk that uses the Amazon Chime preset.
 * Each stage is registered through a ConfigStatusObjectTable.Builder and is tagged with the same
 * wizard metadata. This class has no state, so every method is static.
 */
public final class AmazonChimeSipTrunkUtils {

    /**
     * The constructor is private and empty, so the class cannot be instantiated and all entry
     * points are static.
     */
    private AmazonChimeSipTrunkUtils() {
    }

    /**
     * This is a readable label for the preset. The metadata built in buildObjects uses NAME and
     * COMPATIBILITY, not this text, so changing it does not affect how generated objects are
     * tagged.
     */
    public static final String PRODUCT_NAME = "Amazon Chime";

    /**
     * This fixed identifier names the preset inside the metadata attached to every generated
     * object. If it changes, objects built earlier will no longer match this preset.
     */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("42121cdc-bf69-4F6C-AE44-538b536cf434");

    /**
     * The compatibility count is stored in the metadata alongside NAME. Objects built with a
     * different count are a different generation of this preset.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Builds every stage in dependency order and returns the top-level telephony stack. Each stage
     * is given the objects it links to, so the order of the calls below must hold: the controller
     * and security profile come first, then mappings and the whitelist, then transport, media and
     * authentication, then the user agent, the connection, the SIP node and finally the node. A
     * null options, interfaceTable or builder is rejected before anything is registered.
     */
    public static TelephonyStack buildObjects
            (
                    NodeWizardOptions options,
                    InNwInterfaceTable interfaceTable,
                    boolean voicemailSpecific,
                    ConfigStatusObjectTable.Builder builder
            ) {

        // Only these three references are checked. voicemailSpecific is a primitive and cannot be
        // null. Apart from buildNode's check of sipNode, the stage methods below do not check
        // their own arguments, so a caller that invokes them directly skips these checks.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // A single metadata value is shared by all stages, so every object in one run carries the
        // same preset name and compatibility count.
        final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
        // This snapshot of the table is taken before any stage adds to the builder, so the
        // whitelist stage sees only the objects that existed before this run.
        final ConfigStatusObjectTable objectTable = builder.build();
        // No comment is overwritten on any new instance. The same value is passed to every stage.
        final Overwrite<String> newInstanceComment = Overwrite.nothing();

        // The controller result is an optional that may be empty. It is passed on unchanged to the
        // static mapping, whitelist, SIP transport and media negotiation stages, whether or not it
        // holds a value.
        final PbOptional<NetworkController> networkController =
                buildNetworkController(
                        options,
                        builder,
                        newInstanceComment,
                        NetworkControllerOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // Unlike most stage results, this one is not optional, and buildSipTransport is its only
        // consumer. The default options passed in here are extended inside
        // buildNetworkSecurityProfile before they reach NodeWizardUtils.
        final NetworkSecurityProfile networkSecurityProfile =
                buildNetworkSecurityProfile(
                        options,
                        builder,
                        newInstanceComment,
                        NetworkSecurityProfileOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // This stage takes the controller result, so it has to run after buildNetworkController.
        // Its own optional result is consumed only by buildNetworkMapping.
        final PbOptional<NetworkStaticMapping> networkStaticMapping =
                buildNetworkStaticMapping(
                        options,
                        builder,
                        networkController,
                        newInstanceComment,
                        NetworkStaticMappingOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // The mapping is derived from the static mapping, not from the controller directly. The
        // SIP transport and media negotiation stages both receive this same optional value.
        final PbOptional<NetworkMapping> networkMapping =
                buildNetworkMapping(
                        options,
                        builder,
                        networkStaticMapping,
                        newInstanceComment,
                        NetworkMappingOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // This stage is the only one that receives interfaceTable, and the only one that receives
        // both the live builder and the objectTable snapshot taken before any stage ran.
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist =
                buildNetworkPeerWhitelist(
                        options,
                        builder,
                        networkController,
                        interfaceTable,
                        objectTable,
                        newInstanceComment,
                        NetworkPeerWhitelistOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // The SIP transport combines four earlier results: the controller, the security profile,
        // the mapping and the whitelist. It therefore cannot move above any of the stages that
        // produce them.
        final SipStack sipTransport =
                buildSipTransport(
                        options,
                        builder,
                        networkController,
                        networkSecurityProfile,
                        networkMapping,
                        networkPeerWhitelist,
                        newInstanceComment,
                        SipOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // Media negotiation needs the controller and mapping, but not the SIP transport, so its
        // arguments do not force it to come after buildSipTransport. Only the user agent needs
        // both the transport and the media results.
        final MediaNegotiationViaSdpStack mediaNegotiation =
                buildMediaNegotiation(
                        options,
                        builder,
                        networkController,
                        networkMapping,
                        newInstanceComment,
                        MediaNegotiationViaSdpOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // This stage takes no earlier results. Its optional output goes to the transport
        // connection only; the user agent is built with empty authentication profiles.
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile =
                buildClientAuthenticationProfile(
                        options,
                        builder,
                        newInstanceComment,
                        SipAuthenticationOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // The user agent combines the transport and media stacks. It must exist before
        // buildSipNode, which wraps it with PbOptional.of and so expects a value.
        final SipUserAgentStack sipUserAgent =
                buildSipUserAgent(
                        options,
                        builder,
                        sipTransport,
                        mediaNegotiation,
                        newInstanceComment,
                        SipUserAgentOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // The SIP node's name is generated here, before either object exists, because both the
        // transport connection and the SIP node must refer to the same record name.
        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        // The connection is given the name reserved above, even though the SIP node that carries
        // that name is only created in the next step. The client authentication result is passed
        // along here, empty or not.
        final PbOptional<StandardTransportConnection> standardTransportConnection =
                buildStandardTransportConnection(
                        options,
                        builder,
                        sipNodeName,
                        clientAuthenticationProfile,
                        newInstanceComment,
                        StandardTransportConnectionOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // The SIP node receives the same sipNodeName that the connection received, together with
        // the user agent and the connection optional, which may be empty.
        final TelephonyViaSipStack sipNode =
                buildSipNode(
                        options,
                        builder,
                        sipNodeName,
                        sipUserAgent,
                        standardTransportConnection,
                        newInstanceComment,
                        TelephonyViaSipOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // voicemailSpecific is used only in this last stage. Everything the node needs from
        // earlier stages reaches it through sipNode.
        final TelephonyStack node =
                buildNode(
                        options,
                        builder,
                        sipNode,
                        voicemailSpecific,
                        newInstanceComment,
                        TelephonyOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // Only the top-level stack is returned. The intermediate objects are reachable through the
        // builder.
        return node;
    }

    /**
     * This method passes its arguments through to NodeWizardUtils without change, so this preset
     * adds nothing to the controller options it is given. The result may be empty.
     */
    public static PbOptional<NetworkController> buildNetworkController
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    Overwrite<String> newInstanceComment,
                    NetworkControllerOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {
        return
                NodeWizardUtils.buildNetworkController(
                        options,
                        builder,
                        newInstanceComment,
                        newInstanceConfig,
                        nodeWizardMetaData);
    }

    /**
     * Starts from the given defaults, adds the Amazon root certificates to whatever trusted
     * certificates are already in the private identity options, sets the profile to generate its
     * own identity, and stops demanding client certificates.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    Overwrite<String> newInstanceComment,
                    NetworkSecurityProfileOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {

        // All edits in this method go to this builder. The options handed on at the end come from
        // config.build(), not from newInstanceConfig.
        final NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();

        // The nested options are immutable, so they are copied into builders, changed, and then
        // written back into config. Changing a builder without setting the result back would have
        // no effect.
        final DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder =
                config.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

        // The certificate list starts from the trusted list already held in the private identity
        // options. For example, if newInstanceConfig trusted two certificates, adding the four
        // from getTrustedCertificates gives six entries, unless CryX509CertificateList merges
        // equal entries.
        final CryX509CertificateList.Builder trustedCertificatesBuilder =
                privateDigitalIdentityAndTrustOptionsBuilder.getTrustedCertificates().newBuilder();

        // This adds to the existing list rather than replacing it, so trusted certificates already
        // present in newInstanceConfig are kept.
        trustedCertificatesBuilder.addAll(
                getTrustedCertificates()
        );

        // The extended list is set into the nested builder before the nested options are built.
        // Building the nested options first would keep the original list.
        final DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions =
                privateDigitalIdentityAndTrustOptionsBuilder
                        .setTrustedCertificates(trustedCertificatesBuilder.build())
                        .build();

        // GENERATE is set in the same chain that installs the rebuilt private options, so the
        // options passed on carry both the set-up choice and the extra trusted certificates.
        config
                .setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.GENERATE)
                .setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions);

        // The profile will not ask the peer for a client certificate.
        config
                .setCertificateFlags(
                        InsStackCertificateFlag.DONT_DEMAND_CLIENT);

        // The fully edited options are handed to NodeWizardUtils, and the profile it returns is
        // what buildObjects later gives to buildSipTransport.
        return
                NodeWizardUtils.buildNetworkSecurityProfile(
                        options,
                        builder,
                        newInstanceComment,
                        config.build(),
                        nodeWizardMetaData);
    }

    /**
     * This is a pass-through with no preset-specific change. The controller optional it forwards
     * may be empty.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    PbOptional<NetworkController> networkController,
                    Overwrite<String> newInstanceComment,
                    NetworkStaticMappingOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {
        return
                NodeWizardUtils.buildNetworkStaticMapping(
                        options,
                        builder,
                        networkController,
                        newInstanceComment,
                        newInstanceConfig,
                        nodeWizardMetaData);
    }

    /**
     * This is a pass-through. Its only link to earlier stages is the static mapping optional,
     * which is forwarded as received.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    PbOptional<NetworkStaticMapping> networkStaticMapping,
                    Overwrite<String> newInstanceComment,
                    NetworkMappingOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {
        return
                NodeWizardUtils.buildNetworkMapping(
                        options,
                        builder,
                        networkStaticMapping,
                        newInstanceComment,
                        newInstanceConfig,
                        nodeWizardMetaData);
    }

    /**
     * This is a pass-through. objectTable is the snapshot buildObjects took before any stage ran,
     * while builder is the live table that earlier stages in the same run were given.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    PbOptional<NetworkController> networkController,
                    InNwInterfaceTable interfaceTable,
                    ConfigStatusObjectTable objectTable,
                    Overwrite<String> newInstanceComment,
                    NetworkPeerWhitelistOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {
        return
                NodeWizardUtils.buildNetworkPeerWhitelist(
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
     * Replaces only the transport defaults with STANDARD_SECURE. Every other SIP option comes from
     * newInstanceConfig unchanged.
     */
    public static SipStack buildSipTransport
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    PbOptional<NetworkController> networkController,
                    NetworkSecurityProfile networkSecurityProfile,
                    PbOptional<NetworkMapping> networkMapping,
                    PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
                    Overwrite<String> newInstanceComment,
                    SipOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {

        // This is a builder over the given SIP options. Only its transport part is replaced below;
        // every other field keeps the value it had in newInstanceConfig.
        final SipOptions.Builder sipOptionsBuilder = newInstanceConfig.newBuilder();

        // getTransportOptions returns a value, not a builder, so that value is turned into its own
        // builder before it can be changed.
        final SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder =
                sipOptionsBuilder.getTransportOptions().newBuilder();

        // Only the defaults selector changes. Any other transport settings already present in
        // newInstanceConfig stay as they were.
        sipTransportLayerOptionsBuilder
                .setDefaults(SiptpDefaults.STANDARD_SECURE);

        // The edited transport options are written back into the SIP builder. Without this step,
        // the STANDARD_SECURE choice made above would not reach the options that are built below.
        sipOptionsBuilder
                .setTransportOptions(sipTransportLayerOptionsBuilder.build());

        // The remaining arguments reach NodeWizardUtils exactly as buildObjects passed them. Only
        // the SIP options differ from what the caller supplied.
        return
                NodeWizardUtils.buildSipTransport(
                        options,
                        builder,
                        networkController,
                        networkSecurityProfile,
                        networkMapping,
                        networkPeerWhitelist,
                        newInstanceComment,
                        sipOptionsBuilder.build(),
                        nodeWizardMetaData);
    }

    /**
     * Uses the STANDARD_SECURE media defaults and limits SRTP to the single suite
     * AES_CM_128_HMAC_SHA1_80.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    PbOptional<NetworkController> networkController,
                    PbOptional<NetworkMapping> networkMapping,
                    Overwrite<String> newInstanceComment,
                    MediaNegotiationViaSdpOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {

        // All changes in this method are made on this builder. newInstanceConfig is only read.
        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder =
                newInstanceConfig.newBuilder();

        // This sets the defaults selector. The same STANDARD_SECURE value is then used below to
        // choose the fallback transport options, which keeps the selector and the fallback
        // consistent.
        mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);

        // If no transport options have been set, this falls back to the defaults for
        // STANDARD_SECURE rather than the current defaults, so the suite restriction is applied on
        // top of the secure baseline.
        final ImnOptions.Builder imnOptionsBuilder = mediaNegotiationViaSdpOptionsBuilder
                .getTransportImnOptions()
                .orDefault(
                        MediaNegotiationViaSdpOptions
                                .getTransportImnOptionsDefault(MnsDefaults.STANDARD_SECURE))
                .newBuilder();

        // This replaces the suite list with one entry, so no other SRTP suite is offered.
        imnOptionsBuilder.setRtpSrtpSuites(ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80);

        // The one-suite options are stored explicitly, so the transport options are now set. For
        // example, if newInstanceConfig had none, the stored value is the STANDARD_SECURE
        // transport defaults with the suite list reduced to AES_CM_128_HMAC_SHA1_80.
        mediaNegotiationViaSdpOptionsBuilder
                .setTransportImnOptions(imnOptionsBuilder.build());

        // Controller and mapping are forwarded as received. Only the media options passed on carry
        // this preset's changes.
        return
                NodeWizardUtils.buildMediaNegotiation(
                        options,
                        builder,
                        networkController,
                        networkMapping,
                        newInstanceComment,
                        mediaNegotiationViaSdpOptionsBuilder.build(),
                        nodeWizardMetaData);
    }

    /**
     * Client authentication uses the COMPATIBLE defaults. The result may be empty, and the stages
     * that depend on it must handle that case.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    Overwrite<String> newInstanceComment,
                    SipAuthenticationOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {

        // This builder starts from the given options. Only the defaults selector is changed below.
        final SipAuthenticationOptions.Builder sipAuthenticationOptionsBuilder =
                newInstanceConfig.newBuilder();

        // COMPATIBLE is chosen here, while the SIP transport and media stages use STANDARD_SECURE.
        // Every other authentication field comes from newInstanceConfig.
        sipAuthenticationOptionsBuilder.setDefaults(SipauthDefaults.COMPATIBLE);

        // The result is returned as NodeWizardUtils produces it, including when it is empty.
        // buildObjects passes it on only to buildStandardTransportConnection.
        return
                NodeWizardUtils.buildClientAuthenticationProfile(
                        options,
                        builder,
                        newInstanceComment,
                        sipAuthenticationOptionsBuilder.build(),
                        nodeWizardMetaData);
    }

    /**
     * buildStaticUserDirectory and buildServerAuthenticationProfile are not called by
     * buildObjects. They pass straight through to NodeWizardUtils.
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    boolean useRegistrarUserAddressMatch,
                    Overwrite<String> newInstanceComment,
                    StaticUserDirectoryOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {
        // This is a pass-through. useRegistrarUserAddressMatch is forwarded unchanged, and the
        // class applies no preset settings to the directory.
        return
                NodeWizardUtils.buildStaticUserDirectory(
                        options,
                        builder,
                        useRegistrarUserAddressMatch,
                        newInstanceComment,
                        newInstanceConfig,
                        nodeWizardMetaData);
    }

    /**
     * This is a pass-through. The directory optional may be empty, and it is forwarded as
     * received.
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    PbOptional<? extends Directory<?, ?>> directory,
                    Overwrite<String> newInstanceComment,
                    SipAuthenticationOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {
        // The result is not linked to anything by this class, because buildSipUserAgent always
        // passes an empty server profile.
        return
                NodeWizardUtils.buildServerAuthenticationProfile(
                        options,
                        builder,
                        directory,
                        newInstanceComment,
                        newInstanceConfig,
                        nodeWizardMetaData);
    }

    /**
     * This user agent is built with no client or server authentication profile. Client credentials
     * are attached to the transport connection instead.
     */
    public static SipUserAgentStack buildSipUserAgent
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    SipStack sipTransport,
                    MediaNegotiationViaSdpStack mediaNegotiation,
                    Overwrite<String> newInstanceComment,
                    SipUserAgentOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {

        // The builder is built again without changes, so the options passed on match
        // newInstanceConfig in content.
        final SipUserAgentOptions.Builder config =
                newInstanceConfig.newBuilder();

        // The client profile is fixed as empty here, whatever buildClientAuthenticationProfile
        // produced in buildObjects. That profile reaches the connection instead.
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();

        // The server profile is also fixed as empty, so a profile made by
        // buildServerAuthenticationProfile is never attached to this user agent.
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();

        // The transport and media stacks are the only earlier results this user agent receives.
        return
                NodeWizardUtils.buildSipUserAgent(
                        options,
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
     * buildSipRegistrar is not called by buildObjects, and buildSipNode always passes an empty
     * registrar.
     */
    public static PbOptional<SipRegistrar> buildSipRegistrar
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    SipStack sipTransport,
                    PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
                    Overwrite<String> newInstanceComment,
                    SipRegistrarOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {
        // This is a pass-through. The server profile optional is forwarded as received, and the
        // registrar it produces is not used by buildSipNode.
        return
                NodeWizardUtils.buildSipRegistrar(
                        options,
                        builder,
                        sipTransport,
                        serverAuthenticationProfile,
                        newInstanceComment,
                        newInstanceConfig,
                        nodeWizardMetaData);
    }

    /**
     * Adds the wizard's client credentials to the connection's authentication policy. When a
     * client authentication profile exists, the policy also names it. If the policy is unset, it
     * starts from the default instance.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    CsObjectRecordName sipNodeName,
                    PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
                    Overwrite<String> newInstanceComment,
                    StandardTransportConnectionOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {

        // All policy changes are collected in this builder and applied to it before the connection
        // is built.
        final StandardTransportConnectionOptions.Builder config =
                newInstanceConfig.newBuilder();

        // getAuthenticationPolicy yields an optional. With orElse, a policy already set in
        // newInstanceConfig is kept and extended, and otherwise the default instance is the
        // starting point.
        final SipDialogsClientAuthenticationPolicy.Builder authPolicyBuilder =
                config.getAuthenticationPolicy()
                        .orElse(SipDialogsClientAuthenticationPolicy.getDefaultInstance())
                        .newBuilder();

        // The credentials come from the wizard's client authentication page. A null options fails
        // at this call, because this method does not check its arguments.
        authPolicyBuilder
                .setSipauthCredentials(
                        options.getClientAuthenticationPage().getCredentials());

        // When the profile is empty, only the credentials are set and no stack name is set.
        if (clientAuthenticationProfile.isPresent()) {
            // The policy records the name of the earlier authentication stack, so it refers to the
            // object the stage built. When the profile is empty, this branch is skipped.
            authPolicyBuilder
                    .setSipAuthenticationStackName(
                            clientAuthenticationProfile.get().getName());
        }

        // The rebuilt policy is written back into config. Changes made only to authPolicyBuilder
        // would not reach the options passed on below.
        config.setAuthenticationPolicy(authPolicyBuilder.build());

        // These three flags are fixed for this preset. Their meaning is defined by
        // NodeWizardUtils.buildStandardTransportConnection.
        return
                NodeWizardUtils.buildStandardTransportConnection(
                        options,
                        builder,
                        sipNodeName,
                        clientAuthenticationProfile,
                        false,
                        true,
                        false,
                        newInstanceComment,
                        config.build(),
                        nodeWizardMetaData);
    }

    /**
     * Creates the SIP node under sipNodeName with no registrar, and leaves both the local and
     * remote SIP domains unchanged.
     */
    public static TelephonyViaSipStack buildSipNode
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    CsObjectRecordName sipNodeName,
                    SipUserAgentStack sipUserAgent,
                    PbOptional<StandardTransportConnection> standardTransportConnection,
                    Overwrite<String> newInstanceComment,
                    TelephonyViaSipOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {
        // Overwrite.nothing is the same helper that buildObjects uses for the comment, here
        // applied to the local SIP domain.
        final Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        // The remote domain gets the same treatment as the local domain, so neither value is
        // replaced by this preset.
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
        // The registrar is always empty. buildSipRegistrar is not consulted, even though it is
        // public in this class.
        final PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();
        // The user agent is always wrapped as present, while the connection optional is forwarded
        // as received and may be empty.
        return
                NodeWizardUtils.buildSipNodeWithStandardTransportConnection(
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
     * The top-level node refers to the SIP node only by its name, so a null sipNode is rejected
     * here before getName is called.
     */
    public static TelephonyStack buildNode
            (
                    NodeWizardOptions options,
                    ConfigStatusObjectTable.Builder builder,
                    TelephonyViaSipStack sipNode,
                    boolean voicemailSpecific,
                    Overwrite<String> newInstanceComment,
                    TelephonyOptions newInstanceConfig,
                    NodeWizardMetaData nodeWizardMetaData
            ) {
        PbArguments.checkNotNull(sipNode, "sipNode");
        // The node receives no other stage result. voicemailSpecific and the defaults passed in
        // are forwarded unchanged.
        return
                NodeWizardUtils.buildNode(
                        options,
                        builder,
                        PbOptional.of(sipNode.getName()),
                        voicemailSpecific,
                        newInstanceComment,
                        newInstanceConfig,
                        nodeWizardMetaData);
    }

    /**
     * Builds the list of four fixed root certificates that buildNetworkSecurityProfile trusts.
     * They are added in the order 1 to 4, and the list is rebuilt on every call.
     */
    private static CryX509CertificateList getTrustedCertificates() {

        // A new builder is created on each call, so every caller receives a list built from
        // scratch.
        final CryX509CertificateList.Builder trustedCertificatesBuilder =
                CryX509CertificateList.Builder.newInstance();

        // The variable is declared outside the try so it can be used after it. Because the catch
        // always throws, the variable is definitely assigned when execution reaches the add below.
        final CryX509Certificate rootCa1Certificate;
        try {
            // The PEM text is parsed first and then wrapped as a certificate, and a
            // PbParsingException from this call chain becomes an AssertionError. Every line of the
            // text except the closing one ends in CRLF.
            rootCa1Certificate =
                    CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\r\n" +
                            "MIIDQTCCAimgAwIBAgITBmyfz5m/jAo54vB4ikPmljZbyjANBgkqhkiG9w0BAQsF\r\n" +
                            "ADA5MQswCQYDVQQGEwJVUzEPMA0GA1UEChMGQW1hem9uMRkwFwYDVQQDExBBbWF6\r\n" +
                            "b24gUm9vdCBDQSAxMB4XDTE1MDUyNjAwMDAwMFoXDTM4MDExNzAwMDAwMFowOTEL\r\n" +
                            "MAkGA1UEBhMCVVMxDzANBgNVBAoTBkFtYXpvbjEZMBcGA1UEAxMQQW1hem9uIFJv\r\n" +
                            "b3QgQ0EgMTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALJ4gHHKeNXj\r\n" +
                            "ca9HgFB0fW7Y14h29Jlo91ghYPl0hAEvrAIthtOgQ3pOsqTQNroBvo3bSMgHFzZM\r\n" +
                            "9O6II8c+6zf1tRn4SWiw3te5djgdYZ6k/oI2peVKVuRF4fn9tBb6dNqcmzU5L/qw\r\n" +
                            "IFAGbHrQgLKm+a/sRxmPUDgH3KKHOVj4utWp+UhnMJbulHheb4mjUcAwhmahRWa6\r\n" +
                            "VOujw5H5SNz/0egwLX0tdHA114gk957EWW67c4cX8jJGKLhD+rcdqsq08p8kDi1L\r\n" +
                            "93FcXmn/6pUCyziKrlA4b9v7LWIbxcceVOF34GfID5yHI9Y/QCB/IIDEgEw+OyQm\r\n" +
                            "jgSubJrIqg0CAwEAAaNCMEAwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMC\r\n" +
                            "AYYwHQYDVR0OBBYEFIQYzIU07LwMlJQuCFmcx7IQTgoIMA0GCSqGSIb3DQEBCwUA\r\n" +
                            "A4IBAQCY8jdaQZChGsV2USggNiMOruYou6r4lK5IpDB/G/wkjUu0yKGX9rbxenDI\r\n" +
                            "U5PMCCjjmCXPI6T53iHTfIUJrU6adTrCC2qJeHZERxhlbI1Bjjt/msv0tadQ1wUs\r\n" +
                            "N+gDS63pYaACbvXy8MWy7Vu33PqUXHeeE6V/Uq2V8viTO96LXFvKWlJbYK8U90vv\r\n" +
                            "o/ufQJVtMVT8QtPHRh8jrdkPSHCa2XV4cdFyQzR1bldZwgJcJmApzyMZFo6IQ6XU\r\n" +
                            "5MsI+yMRQ+hDKXJioaldXgjUkK642M4UwtBV8ob2xJNDd2ZhwLnoQdeXeGADbkpy\r\n" +
                            "rqXRfboQnoZsG4q5WTP468SQvvG5\r\n" +
                            "-----END CERTIFICATE-----"));
        } catch (final PbParsingException e) {
            // The PEM text is a constant, so a parse failure is treated as a programming error
            // rather than a runtime condition.
            throw new AssertionError(e);
        }
        // Each certificate is added right after it is parsed. If a later one fails, an
        // AssertionError is thrown and no partial list is returned.
        trustedCertificatesBuilder.add(
                rootCa1Certificate
        );

        // The second certificate follows the same declare, parse and add pattern as the first.
        final CryX509Certificate rootCa2Certificate;
        try {
            rootCa2Certificate =
                    CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\r\n" +
                            "MIIFQTCCAymgAwIBAgITBmyf0pY1hp8KD+WGePhbJruKNzANBgkqhkiG9w0BAQwF\r\n" +
                            "ADA5MQswCQYDVQQGEwJVUzEPMA0GA1UEChMGQW1hem9uMRkwFwYDVQQDExBBbWF6\r\n" +
                            "b24gUm9vdCBDQSAyMB4XDTE1MDUyNjAwMDAwMFoXDTQwMDUyNjAwMDAwMFowOTEL\r\n" +
                            "MAkGA1UEBhMCVVMxDzANBgNVBAoTBkFtYXpvbjEZMBcGA1UEAxMQQW1hem9uIFJv\r\n" +
                            "b3QgQ0EgMjCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK2Wny2cSkxK\r\n" +
                            "gXlRmeyKy2tgURO8TW0G/LAIjd0ZEGrHJgw12MBvIITplLGbhQPDW9tK6Mj4kHbZ\r\n" +
                            "W0/jTOgGNk3Mmqw9DJArktQGGWCsN0R5hYGCrVo34A3MnaZMUnbqQ523BNFQ9lXg\r\n" +
                            "1dKmSYXpN+nKfq5clU1Imj+uIFptiJXZNLhSGkOQsL9sBbm2eLfq0OQ6PBJTYv9K\r\n" +
                            "8nu+NQWpEjTj82R0Yiw9AElaKP4yRLuH3WUnAnE72kr3H9rN9yFVkE8P7K6C4Z9r\r\n" +
                            "2UXTu/Bfh+08LDmG2j/e7HJV63mjrdvdfLC6HM783k81ds8P+HgfajZRRidhW+me\r\n" +
                            "z/CiVX18JYpvL7TFz4QuK/0NURBs+18bvBt+xa47mAExkv8LV/SasrlX6avvDXbR\r\n" +
                            "8O70zoan4G7ptGmh32n2M8ZpLpcTnqWHsFcQgTfJU7O7f/aS0ZzQGPSSbtqDT6Zj\r\n" +
                            "mUyl+17vIWR6IF9sZIUVyzfpYgwLKhbcAS4y2j5L9Z469hdAlO+ekQiG+r5jqFoz\r\n" +
                            "7Mt0Q5X5bGlSNscpb/xVA1wf+5+9R+vnSUeVC06JIglJ4PVhHvG/LopyboBZ/1c6\r\n" +
                            "+XUyo05f7O0oYtlNc/LMgRdg7c3r3NunysV+Ar3yVAhU/bQtCSwXVEqY0VThUWcI\r\n" +
                            "0u1ufm8/0i2BWSlmy5A5lREedCf+3euvAgMBAAGjQjBAMA8GA1UdEwEB/wQFMAMB\r\n" +
                            "Af8wDgYDVR0PAQH/BAQDAgGGMB0GA1UdDgQWBBSwDPBMMPQFWAJI/TPlUq9LhONm\r\n" +
                            "UjANBgkqhkiG9w0BAQwFAAOCAgEAqqiAjw54o+Ci1M3m9Zh6O+oAA7CXDpO8Wqj2\r\n" +
                            "LIxyh6mx/H9z/WNxeKWHWc8w4Q0QshNabYL1auaAn6AFC2jkR2vHat+2/XcycuUY\r\n" +
                            "+gn0oJMsXdKMdYV2ZZAMA3m3MSNjrXiDCYZohMr/+c8mmpJ5581LxedhpxfL86kS\r\n" +
                            "k5Nrp+gvU5LEYFiwzAJRGFuFjWJZY7attN6a+yb3ACfAXVU3dJnJUH/jWS5E4ywl\r\n" +
                            "7uxMMne0nxrpS10gxdr9HIcWxkPo1LsmmkVwXqkLN1PiRnsn/eBG8om3zEK2yygm\r\n" +
                            "btmlyTrIQRNg91CMFa6ybRoVGld45pIq2WWQgj9sAq+uEjonljYE1x2igGOpm/Hl\r\n" +
                            "urR8FLBOybEfdF849lHqm/osohHUqS0nGkWxr7JOcQ3AWEbWaQbLU8uz/mtBzUF+\r\n" +
                            "fUwPfHJ5elnNXkoOrJupmHN5fLT0zLm4BwyydFy4x2+IoZCn9Kr5v2c69BoVYh63\r\n" +
                            "n749sSmvZ6ES8lgQGVMDMBu4Gon2nL2XA46jCfMdiyHxtN/kHNGfZQIG6lzWE7OE\r\n" +
                            "76KlXIx3KadowGuuQNKotOrN8I1LOJwZmhsoVLiJkO/KdYE+HvJkJMcYr07/R54H\r\n" +
                            "9jVlpNMKVv/1F2Rs76giJUmTtt8AF9pYfl3uxRuw0dFfIRDH+fO6AgonB8Xx1sfT\r\n" +
                            "4PsJYGw=\r\n" +
                            "-----END CERTIFICATE-----"));
        } catch (final PbParsingException e) {
            // Same as above: a failure to parse this constant is not expected at run time.
            throw new AssertionError(e);
        }
        // This is the second add, so this certificate is placed after the first one in the list.
        trustedCertificatesBuilder.add(
                rootCa2Certificate
        );

        // The third certificate uses the same pattern again. Its text is shorter than the first
        // two, but it is handled the same way.
        final CryX509Certificate rootCa3Certificate;
        try {
            rootCa3Certificate =
                    CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\r\n" +
                            "MIIBtjCCAVugAwIBAgITBmyf1XSXNmY/Owua2eiedgPySjAKBggqhkjOPQQDAjA5\r\n" +
                            "MQswCQYDVQQGEwJVUzEPMA0GA1UEChMGQW1hem9uMRkwFwYDVQQDExBBbWF6b24g\r\n" +
                            "Um9vdCBDQSAzMB4XDTE1MDUyNjAwMDAwMFoXDTQwMDUyNjAwMDAwMFowOTELMAkG\r\n" +
                            "A1UEBhMCVVMxDzANBgNVBAoTBkFtYXpvbjEZMBcGA1UEAxMQQW1hem9uIFJvb3Qg\r\n" +
                            "Q0EgMzBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABCmXp8ZBf8ANm+gBG1bG8lKl\r\n" +
                            "ui2yEujSLtf6ycXYqm0fc4E7O5hrOXwzpcVOho6AF2hiRVd9RFgdszflZwjrZt6j\r\n" +
                            "QjBAMA8GA1UdEwEB/wQFMAMBAf8wDgYDVR0PAQH/BAQDAgGGMB0GA1UdDgQWBBSr\r\n" +
                            "ttvXBp43rDCGB5Fwx5zEGbF4wDAKBggqhkjOPQQDAgNJADBGAiEA4IWSoxe3jfkr\r\n" +
                            "BqWTrBqYaGFy+uGh0PsceGCmQ5nFuMQCIQCcAu/xlJyzlvnrxir4tiz+OpAUFteM\r\n" +
                            "YyRIHN8wfdVoOw==\r\n" +
                            "-----END CERTIFICATE-----"));
        } catch (final PbParsingException e) {
            // Same as above: a failure to parse this constant is not expected at run time.
            throw new AssertionError(e);
        }
        // This is the third add, keeping the fixed order of the list.
        trustedCertificatesBuilder.add(
                rootCa3Certificate
        );

        // The fourth and last certificate also follows the same pattern and failure handling.
        final CryX509Certificate rootCa4Certificate;
        try {
            rootCa4Certificate =
                    CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\r\n" +
                            "MIIB8jCCAXigAwIBAgITBmyf18G7EEwpQ+Vxe3ssyBrBDjAKBggqhkjOPQQDAzA5\r\n" +
                            "MQswCQYDVQQGEwJVUzEPMA0GA1UEChMGQW1hem9uMRkwFwYDVQQDExBBbWF6b24g\r\n" +
                            "Um9vdCBDQSA0MB4XDTE1MDUyNjAwMDAwMFoXDTQwMDUyNjAwMDAwMFowOTELMAkG\r\n" +
                            "A1UEBhMCVVMxDzANBgNVBAoTBkFtYXpvbjEZMBcGA1UEAxMQQW1hem9uIFJvb3Qg\r\n" +
                            "Q0EgNDB2MBAGByqGSM49AgEGBSuBBAAiA2IABNKrijdPo1MN/sGKe0uoe0ZLY7Bi\r\n" +
                            "9i0b2whxIdIA6GO9mif78DluXeo9pcmBqqNbIJhFXRbb/egQbeOc4OO9X4Ri83Bk\r\n" +
                            "M6DLJC9wuoihKqB1+IGuYgbEgds5bimwHvouXKNCMEAwDwYDVR0TAQH/BAUwAwEB\r\n" +
                            "/zAOBgNVHQ8BAf8EBAMCAYYwHQYDVR0OBBYEFNPsxzplbszh2naaVvuc84ZtV+WB\r\n" +
                            "MAoGCCqGSM49BAMDA2gAMGUCMDqLIfG9fhGt0O9Yli/W651+kI0rz2ZVwyzjKKlw\r\n" +
                            "CkcO8DdZEv8tmZQoTipPNU0zWgIxAOp1AE47xDqUEpHJWEadIRNyp4iciuRMStuW\r\n" +
                            "1KyLa2tJElMzrdfkviT8tQp21KW8EA==\r\n" +
                            "-----END CERTIFICATE-----"));
        } catch (final PbParsingException e) {
            // Same as above: a failure to parse this constant is not expected at run time.
            throw new AssertionError(e);
        }
        // This is the final add, which brings the list to four entries before it is built.
        trustedCertificatesBuilder.add(
                rootCa4Certificate
        );

        // This line is reached only when all four parse. buildNetworkSecurityProfile appends the
        // resulting list to the trusted certificates it was given.
        return
                trustedCertificatesBuilder.build();
    }
}
