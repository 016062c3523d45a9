/*
 * Assembles the configuration objects for a SIP trunk telephony node in a shared
 * ConfigStatusObjectTable.Builder, with buildObjects as the entry point. Depending on the basis
 * page selection, it either builds a whole new chain or reuses objects found by following an
 * existing node. The new chain runs: network controller, security profile, mappings, peer
 * whitelist, SIP transport, media negotiation, user agent, one or two plain routes and a failover
 * load-balancing stack. The reuse path walks the node through its SIP node, base routes and
 * registrations. Both paths then add an authentication profile, a registration, a SIP node and the
 * node. Later steps take earlier results as arguments, so the call order in buildObjects must be
 * kept.
 */
package de.galberex.anfe.node_wizard.algorithms;

import com.google.common.collect.Sets;

import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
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
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRouteAnynodefeMetaData;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.cry.x509.CryX509San;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.ins.stack.InsStackOpensslSecurityLevel;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnRoute;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.SipuaRfc4028Flags;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationDialogMode;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class DeutscheTelekomCompanyFlexSipTrunkUtils {

    public static final String PRODUCT_NAME = "Deutsche Telekom CompanyFlex SIP-Trunk (1TR119)";
    public static final String PRODUCT_NAME_SHORT = "CompanyFlex SIP-Trunk";

    /**
     * Fixed preset identifier written into every object's wizard metadata through buildMetaData.
     * isSelectableNode compares stored metadata against it with equals, so changing this value
     * makes nodes built with the old value unselectable.
     */
    public static final TelephonyStackPresetName NAME =
            TelephonyStackPresetName.newInstance("A09951CB-ED8D-41EC-B070-4FD75C95635F");

    /**
     * Appended as-is to the plain route comment, so the leading space separates it from the base
     * comment, e.g. base comment "X" becomes "X Primary Connection".
     */
    public static final String PRIMARY_PROXY_COMMENT_SUFFIX = " Primary Connection";
    /**
     * Used only when a secondary proxy IRI is present, giving e.g. "X Secondary Connection" for
     * base comment "X".
     */
    public static final String SECONDARY_PROXY_COMMENT_SUFFIX = " Secondary Connection";

    /**
     * Stored in the wizard metadata next to NAME. isSelectableNode accepts any stored value of 0
     * or more, so this one passes.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

    /**
     * Seed text handed to proposeUniqueComment; the table decides which unique variant is
     * proposed.
     */
    private static final String BASE_OBJECTS_COMMENT = "CompanyFlex";

    /**
     * Empty private constructor; all behaviour is in static methods.
     */
    private DeutscheTelekomCompanyFlexSipTrunkUtils() {
    }

    /**
     * Entry point: mutates builder by adding every object it creates and returns the top telephony
     * stack. interfaceTable is only used when creating new objects, for the peer whitelist.
     * voicemailSpecific is passed through untouched to buildNode.
     */
    public static TelephonyStack buildObjects(
            NodeWizardOptions options,
            InNwInterfaceTable interfaceTable,
            boolean voicemailSpecific,
            ConfigStatusObjectTable.Builder builder) {
        // Checked before anything is added, so a null argument leaves the builder unchanged.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // Built once and shared by every object of this run, so all of them carry the same preset
        // name and compatibility value.
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

        // This page supplies the branch selection, the referenced node name and the extension
        // range used for the registration and the SIP node.
        DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage = options.getDeutscheTelekomNodeBasisPage();

        // Stays empty unless a secondary proxy IRI is given on the CompanyFlex proxy page, so
        // buildLoadBalancingStack may receive only one target.
        PbOptional<SipRoutesPlainRoute> secondaryPlainTransportConnection = PbOptional.empty();
        // Placeholder with a fresh UUID name; it is replaced in both switch branches, and in
        // CREATE_NEW only its default config is passed on as the starting point for the new stack.
        SipLoadBalancingStack loadBalancingTransportConnection = SipLoadBalancingStack.newInstance(CsObjectRecordName.newUuidInstance());
        // Assigned in both branches; it can end up empty only in USE_REFERENCE, when the node, its
        // SIP node or its user agent cannot be resolved.
        PbOptional<SipUserAgentStack> sipUserAgent;
        // Always nothing here, so every object built with it falls back to the comment from the
        // name page; only the base objects use the proposed unique comment.
        Overwrite<String> newInstanceComment = Overwrite.nothing();

        // The selection decides between reusing objects reachable from an existing node and
        // creating a full new set.
        switch (deutscheTelekomNodeBasisPage.getSelection()) {
            case USE_REFERENCE:
                // In this branch the load-balancing stack and user agent are reused, and the new
                // registration is pointed at the load-balancing stack; when none is in the table, a
                // new one is added with the found plain route as its target.
                PbOptional<SipRoutesPlainRoute> referencedPlainTransportConnection = findPlainTransportConnection(options, builder);
                // Never empty: a miss returns a fresh stack with a new UUID name that was not
                // added to the builder.
                loadBalancingTransportConnection = findLoadBalancingTransportConnection(options, builder);
                // Tells a found stack from the fresh placeholder by name. Only a stack already in
                // the builder is present here; the placeholder's UUID name is not.
                if (!builder.sipLoadBalancingStacks().get(loadBalancingTransportConnection.getName()).isPresent()) {
                    // Uses the overload without a SIP transport, since none is built in this
                    // branch. The fresh stack's config is the starting point, and the primary slot
                    // takes the referenced plain route.
                    loadBalancingTransportConnection = buildLoadBalancingStack(
                        options,
                        referencedPlainTransportConnection,
                        PbOptional.empty(),
                        builder,
                        newInstanceComment,
                        loadBalancingTransportConnection.getConfig(),
                        nodeWizardMetaData);
                }
                // Resolved independently of the load-balancing lookup, so it can succeed or fail
                // on its own.
                sipUserAgent = findSipUserAgent(options, builder);
                break;

            case CREATE_NEW:
                // Snapshot of the table before any new objects are added, used for the unique
                // comment proposal and the peer whitelist.
                ConfigStatusObjectTable objectTable = builder.build();
                // Shared by the base objects (security profile, mappings, whitelist, transport,
                // media, user agent, plain routes) so they all carry the same unique comment.
                Overwrite<String> newBaseObjectComment = Overwrite.with(getBaseObjectCommentProposal(objectTable));
                // Built first because the static mapping, peer whitelist, SIP transport and media
                // negotiation all take it. It gets newInstanceComment rather than the shared base
                // comment.
                PbOptional<NetworkController> networkController = buildNetworkController(
                        options,
                        builder,
                        newInstanceComment,
                        NetworkControllerOptions.getDefaultInstance(),
                        nodeWizardMetaData);

                // Gets the base comment and is handed to the SIP transport below; its trust
                // settings are fixed inside buildNetworkSecurityProfile.
                NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
                        options,
                        builder,
                        newBaseObjectComment,
                        NetworkSecurityProfileOptions.getDefaultInstance(),
                        nodeWizardMetaData);

                // Depends on the controller, and in turn feeds buildNetworkMapping, so these two
                // calls must stay in this order.
                PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(
                        options,
                        builder,
                        networkController,
                        newBaseObjectComment,
                        NetworkStaticMappingOptions.getDefaultInstance(),
                        nodeWizardMetaData);

                // Takes the static mapping from the previous step; its result is used by both the
                // SIP transport and media negotiation.
                PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(
                        options,
                        builder,
                        networkStaticMapping,
                        newBaseObjectComment,
                        NetworkMappingOptions.getDefaultInstance(),
                        nodeWizardMetaData);

                // Receives both the live builder and the snapshot taken before this branch added
                // any objects, along with the interface table.
                PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
                        options,
                        builder,
                        networkController,
                        interfaceTable,
                        objectTable,
                        newBaseObjectComment,
                        NetworkPeerWhitelistOptions.getDefaultInstance(),
                        nodeWizardMetaData);

                // Combines controller, security profile, mapping and whitelist. Its name is later
                // written into each plain route as the SIP stack to use.
                SipStack sipTransport = buildSipTransport(
                        options,
                        builder,
                        networkController,
                        networkSecurityProfile,
                        networkMapping,
                        networkPeerWhitelist,
                        newBaseObjectComment,
                        SipOptions.getDefaultInstance(),
                        nodeWizardMetaData);

                // Shares the controller and mapping with the transport; the user agent built next
                // references both this and the transport.
                MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
                        options,
                        builder,
                        networkController,
                        networkMapping,
                        newBaseObjectComment,
                        MediaNegotiationViaSdpOptions.getDefaultInstance(),
                        nodeWizardMetaData);

                // Wrapped in PbOptional so both branches leave sipUserAgent with the same type for
                // buildSipRegistration and buildSipNode.
                sipUserAgent = PbOptional.of(buildSipUserAgent(
                    options,
                    builder,
                    sipTransport,
                    mediaNegotiation,
                    newBaseObjectComment,
                    SipUserAgentOptions.getDefaultInstance(),
                    nodeWizardMetaData));

                // The primary IRI may be empty; buildPlainTransportConnection then falls back to
                // the remote SIP domain. It returns empty only when the resulting IRI cannot be
                // decoded as a SIP IRI.
                PbOptional<SipRoutesPlainRoute> primaryPlainTransportConnection = buildPlainTransportConnection(
                        options,
                        builder,
                        options.getCompanyFlexProxyPage().getPrimaryIri(),
                        sipTransport,
                        newBaseObjectComment,
                        PRIMARY_PROXY_COMMENT_SUFFIX,
                        SipRoutesPlainOptions.getDefaultInstance(),
                        nodeWizardMetaData
                );
                // Without a secondary IRI no second route is built, so the load-balancing stack
                // gets a single target.
                if (options.getCompanyFlexProxyPage().getSecondaryIri().isPresent()) {
                    secondaryPlainTransportConnection = buildPlainTransportConnection(
                        options,
                        builder,
                        options.getCompanyFlexProxyPage().getSecondaryIri(),
                        sipTransport,
                        newBaseObjectComment,
                        SECONDARY_PROXY_COMMENT_SUFFIX,
                        SipRoutesPlainOptions.getDefaultInstance(),
                        nodeWizardMetaData
                    );
                }

                // Must run after both plain routes are built, since the targets reference their
                // names; the primary is added first so it leads the failover sequence.
                loadBalancingTransportConnection = buildLoadBalancingStack(
                    options,
                    primaryPlainTransportConnection,
                    secondaryPlainTransportConnection,
                    builder,
                    sipTransport,
                    newInstanceComment,
                    loadBalancingTransportConnection.getConfig(),
                    nodeWizardMetaData
                );

                // Leaves loadBalancingTransportConnection pointing at the newly added stack for
                // the registration step.
                break;

            default:
                // Any selection value without a branch fails here, so a new enum value needs its
                // own case before it can be used.
                throw new UnimplementedEnumError(deutscheTelekomNodeBasisPage.getSelection());
        }

        // Runs for both branches, so a referenced node still gets a new authentication profile,
        // registration, SIP node and node.
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(
                options,
                builder,
                newInstanceComment,
                SipAuthenticationOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Registration routes through the load-balancing stack, not a plain route directly; for
        // USE_REFERENCE this is the found stack or a newly added one.
        PbOptional<SipUserAgentRegistration> sipRegistration = buildSipRegistration(
                options,
                builder,
                clientAuthenticationProfile,
                loadBalancingTransportConnection,
                sipUserAgent,
                newInstanceComment,
                SipUserAgentRegistrationOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // No registrar is passed, so the SIP node is built with an empty registrar.
        TelephonyViaSipStack sipNode = buildSipNode(
                options,
                builder,
                sipUserAgent,
                PbOptional.empty(),
                sipRegistration,
                newInstanceComment,
                TelephonyViaSipOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // The node references the SIP node by name; this last object becomes the return value.
        TelephonyStack node = buildNode(options, builder, sipNode, voicemailSpecific, newInstanceComment, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

        return node;
    }

    /**
     * True only for nodes whose wizard metadata names this preset; nodes without wizard metadata
     * are never selectable.
     */
    public static boolean isSelectableNode(TelephonyStack node) {
        // A null node fails the check rather than returning false.
        PbArguments.checkNotNull(node, "node");

        // orElse(null) turns a missing wizard entry into null for the check below.
        NodeWizardMetaData nodeWizard =
                node.getAnynodefeMetaData().getNodeWizard().orElse(null);

        if (nodeWizard == null) {
            return false;
        }

        // With a minimum of 0 every stored compatibility value passes, so in effect only the
        // preset name is checked.
        int minimumCompatibility = 0;

        // Preset names are compared by equals, so only the exact identifier in NAME matches.
        return nodeWizard.getPreset().equals(NAME)
            && nodeWizard.getCompatibility().intValue() >= minimumCompatibility;
    }

    /**
     * Proposes a comment based on "CompanyFlex" that is unique within the given table.
     */
    public static String getBaseObjectCommentProposal(ConfigStatusObjectTable objectTable) {
        // The result depends only on the table passed in, which is why buildObjects calls it on a
        // snapshot taken before adding objects.
        return ConfigStatusObjectTableUtils.proposeUniqueComment(BASE_OBJECTS_COMMENT, objectTable);
    }

    public static PbOptional<NetworkController> buildNetworkController(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            Overwrite<String> newInstanceComment,
            NetworkControllerOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Straight delegation with no preset-specific settings; the controller may come back
        // empty.
        return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds the TLS profile: trusts the SAN pattern below and the embedded root certificate, and
     * skips subject checks.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            Overwrite<String> newInstanceComment,
            NetworkSecurityProfileOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {

        // Starts from the caller's config, which buildObjects passes as the default instance, and
        // layers the preset's trust settings on top.
        NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();

        DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder =
            config.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

        // The builder is seeded from the existing list, so earlier entries are kept in front of
        // the added one.
        CryX509SanList.Builder trustedSansBuilder = privateDigitalIdentityAndTrustOptionsBuilder.getTrustedSans().newBuilder();
        // Added to any SANs already in the passed config, not replacing them.
        trustedSansBuilder.add(CryX509San.newInstance(IdnaDomainName.newInstance("*.primary.companyflex.de")));
        privateDigitalIdentityAndTrustOptionsBuilder.setTrustedSans(trustedSansBuilder.build());

        // If no flags were set explicitly, starts from the flags implied by the config defaults so
        // adding a flag does not drop them.
        PbFlagSet<InsStackCertificateFlag> certificateFlags = config.getCertificateFlags().orDefault(NetworkSecurityProfileOptions.getCertificateFlagsDefault(config.getDefaults()));
        // addKnownFlags returns a new set, so the result must be assigned back before it is
        // stored.
        certificateFlags = certificateFlags.addKnownFlags(InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS);
        // Always written explicitly, so the profile no longer follows the defaults' flag set
        // afterwards.
        config.setCertificateFlags(certificateFlags);

        // Pins the OpenSSL security level instead of leaving it to the defaults.
        config.setOpensslSecurityLevel(InsStackOpensslSecurityLevel._80);

        // root CA trusted by this preset
        CryX509CertificateList.Builder trustedCertificates = privateDigitalIdentityAndTrustOptionsBuilder.getTrustedCertificates().newBuilder();
        try {
            // The PEM text is a compile-time constant, so a ParsingException here can only come
            // from editing the literal; it is turned into an AssertionError rather than a checked
            // failure.
            trustedCertificates.add(CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString(
                            "-----BEGIN CERTIFICATE-----\n" +
                            "MIIDwzCCAqugAwIBAgIBATANBgkqhkiG9w0BAQsFADCBgjELMAkGA1UEBhMCREUx\n" +
                            "KzApBgNVBAoMIlQtU3lzdGVtcyBFbnRlcnByaXNlIFNlcnZpY2VzIEdtYkgxHzAd\n" +
                            "BgNVBAsMFlQtU3lzdGVtcyBUcnVzdCBDZW50ZXIxJTAjBgNVBAMMHFQtVGVsZVNl\n" +
                            "YyBHbG9iYWxSb290IENsYXNzIDIwHhcNMDgxMDAxMTA0MDE0WhcNMzMxMDAxMjM1\n" +
                            "OTU5WjCBgjELMAkGA1UEBhMCREUxKzApBgNVBAoMIlQtU3lzdGVtcyBFbnRlcnBy\n" +
                            "aXNlIFNlcnZpY2VzIEdtYkgxHzAdBgNVBAsMFlQtU3lzdGVtcyBUcnVzdCBDZW50\n" +
                            "ZXIxJTAjBgNVBAMMHFQtVGVsZVNlYyBHbG9iYWxSb290IENsYXNzIDIwggEiMA0G\n" +
                            "CSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCqX9obX+hzkeXaXPSi5kfl82hVYAUd\n" +
                            "AqSzm1nzHoqvNK38DcLZSBnuaY/JIPwhqgcZ7bBcrGXHX+0CfHt8LRvWurmAwhiC\n" +
                            "FoT6ZrAIxlQjgeTNuUk/9k9uN0goOA/FvudocP05l03Sx5iRUKrERLMjfTlH6VJi\n" +
                            "1hKTXrcxlkIF+3anHqP1wvzpesVsqXFP6st4vGCvx9702cu+fjOlbpSD8DT6Iavq\n" +
                            "jnKgP6TeMFvvhk1qlVtDRKgQFRzlAVfFmPHmBiiRqiDFt1MmUUOyCxGVWOHAD3bZ\n" +
                            "wI18gfNycJ5v/hqO2V81xrJvNHy+SE/iWjnX2J14np+GPgNeGYtEotXHAgMBAAGj\n" +
                            "QjBAMA8GA1UdEwEB/wQFMAMBAf8wDgYDVR0PAQH/BAQDAgEGMB0GA1UdDgQWBBS/\n" +
                            "WSA2AHmgoCJrjNXyYdK4LMuCSjANBgkqhkiG9w0BAQsFAAOCAQEAMQOiYQsfdOhy\n" +
                            "NsZt+U2e+iKo4YFWz827n+qrkRk4r6p8FU3ztqONpfSO9kSpp+ghla0+AGIWiPAC\n" +
                            "uvxhI+YzmzB6azZie60EI4RYZeLbK4rnJVM3YlNfvNoBYimipidx5joifsFvHZVw\n" +
                            "IEoHNN/q/xWA5brXethbdXwFeilHfkCoMRN3zUA7tFFHei4R40cR3p1m0IvVVGb6\n" +
                            "g1XqfMIpiRvpb7PO4gWEyS8+eIVibslfwXhjdFjASBgMmTnrpMwatXlajRWc2BQN\n" +
                            "9noHV8cigwUtPJslJj0Ys6lDfMjIq2SPDqO/nBudMNva0Bkuqjzx+zOAduTNrRlP\n" +
                            "BSeOE6Fuwg==\n" +
                            "-----END CERTIFICATE-----"
                    )));
        } catch (PbParsingException ex) {
            throw new AssertionError(ex); // not possible
        }
        // Stored after the add, so the list holds any certificates from the passed config plus
        // this one.
        privateDigitalIdentityAndTrustOptionsBuilder.setTrustedCertificates(trustedCertificates.build());

        // SET_UP_BELOW makes the profile use the private trust options built above; without it the
        // trusted SANs and certificate would not apply.
        config.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)
            .setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptionsBuilder.build());

        // Hands the finished config to the shared helper, which creates the profile with the given
        // comment and metadata.
        return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController,
            Overwrite<String> newInstanceComment,
            NetworkStaticMappingOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Straight delegation; an empty controller is passed on to the shared helper as-is.
        return NodeWizardUtils.buildNetworkStaticMapping(
                options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static PbOptional<NetworkMapping> buildNetworkMapping(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkStaticMapping> networkStaticMapping,
            Overwrite<String> newInstanceComment,
            NetworkMappingOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Straight delegation; the static mapping from the previous step is passed through
        // unchanged.
        return NodeWizardUtils.buildNetworkMapping(
                options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController,
            InNwInterfaceTable interfaceTable,
            ConfigStatusObjectTable objectTable,
            Overwrite<String> newInstanceComment,
            NetworkPeerWhitelistOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Straight delegation; objectTable is the snapshot taken before this run added objects,
        // while builder is live.
        return NodeWizardUtils.buildNetworkPeerWhitelist(
                options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Follows node name, then backend SIP node, then its base user agent; returns empty as soon as
     * any link is missing.
     */
    public static PbOptional<SipUserAgentStack> findSipUserAgent(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder) {
        // Both arguments are required; missing objects later in the chain give empty instead of an
        // exception.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage = options.getDeutscheTelekomNodeBasisPage();

        // The node is looked up by the name chosen on the basis page.
        PbOptional<TelephonyStack> node = builder.telephonyStacks().get(deutscheTelekomNodeBasisPage.getNodeName());
        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        // The node's backend stack name is used as the SIP node's name.
        PbOptional<TelephonyViaSipStack> sipNode =
            builder.telephonyViaSipStacks().get(node.get().getConfig().getBackendStackName());

        if (!sipNode.isPresent()) {
            return PbOptional.empty();
        }

        // May still be empty when the SIP node names a user agent that is not in the builder.
        return builder.sipUserAgentStacks().get(sipNode.get().getConfig().getBaseSipUserAgentStackName());
    }

    /**
     * Uses secure standard transport defaults, restricted to explicit flows, with no flow idle
     * limit.
     */
    public static SipStack buildSipTransport(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController,
            NetworkSecurityProfile networkSecurityProfile,
            PbOptional<NetworkMapping> networkMapping,
            PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
            Overwrite<String> newInstanceComment,
            SipOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Only the config is checked here; the other arguments go unchecked to the shared helper.
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        SipOptions.Builder config = newInstanceConfig.newBuilder();
        SipTransportLayerOptions.Builder transportOptions = config.getTransportOptions().newBuilder();
        // Set before the flags are read, because the flag fallback below is derived from these
        // defaults.
        transportOptions.setDefaults(SiptpDefaults.STANDARD_SECURE);

        // Clears the idle time so flows are not closed for inactivity.
        transportOptions.setFlowMaxIdleTime(PbOptional.empty());

        // Falls back to the flags implied by STANDARD_SECURE when none are set; the flag set is
        // only written back when EXPLICIT_FLOWS_ONLY was missing.
        PbFlagSet<SiptpFlag> flags = transportOptions.getFlags().orDefault(SipTransportLayerOptions.getFlagsDefault(transportOptions.getDefaults()));
        // When the flag is already there nothing is written back, so an unset flag set stays unset
        // and keeps following the defaults.
        if (!flags.getKnownFlags().contains(SiptpFlag.EXPLICIT_FLOWS_ONLY)) {
            flags = flags.addKnownFlags(SiptpFlag.EXPLICIT_FLOWS_ONLY);
            transportOptions.setFlags(flags);
        }

        // The rebuilt transport options replace the ones in the config copy before it is handed
        // on.
        config.setTransportOptions(transportOptions.build());
        return NodeWizardUtils.buildSipTransport(
                options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController,
            PbOptional<NetworkMapping> networkMapping,
            Overwrite<String> newInstanceComment,
            MediaNegotiationViaSdpOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Copy of the passed config, so the caller's instance is not changed.
        MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();
        // Chosen defaults for media negotiation, set before the media security switch below.
        config.setDefaults(MnsDefaults.STANDARD_SECURE);

        // Kept in step with setTweakEndToAccessEdgeMediaSecurity in buildSipUserAgent.
        config.setEndToAccessEdgeMediaSecurity(true);

        // Delegates with the adjusted config; controller and mapping are passed through unchanged.
        return NodeWizardUtils.buildMediaNegotiation(
                options, builder, networkController, networkMapping, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            NodeWizardOptions options,
        ConfigStatusObjectTable.Builder builder,
        Overwrite<String> newInstanceComment,
        SipAuthenticationOptions newInstanceConfig,
        NodeWizardMetaData nodeWizardMetaData) {
        // Straight delegation; the profile may come back empty, and the registration then gets no
        // authentication policy.
        return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * No authentication profiles are attached to the user agent; client authentication is applied
     * on the registration instead.
     */
    public static SipUserAgentStack buildSipUserAgent(
        NodeWizardOptions options,
        ConfigStatusObjectTable.Builder builder,
        SipStack sipTransport,
        MediaNegotiationViaSdpStack mediaNegotiation,
        Overwrite<String> newInstanceComment,
        SipUserAgentOptions newInstanceConfig,
        NodeWizardMetaData nodeWizardMetaData) {
        // Only the config is checked; the transport and media stacks go unchecked to the shared
        // helper.
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();

        // address mapping
        config.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO, SipuaMapAddressIncomingSource.PCPI);
        config.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        config.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        config.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);

        // Turns off the SIP UPDATE method, so it is not used on dialogs of this user agent.
        config.setRfc3311Enabled(false);
        // 900 seconds, i.e. 15 minutes minimum session refresh interval.
        config.setRfc4028MinSessionExpires(900);
        // Session timer flag set next to the minimum interval above; both belong to the same
        // session timer setting group.
        config.setRfc4028Flags(SipuaRfc4028Flags.INCOMING_EXPLICIT_REFRESH);
        // This and the two settings further down switch off further SIP extensions by their
        // standard numbers.
        config.setRfc5806Enabled(false);
        // Registration dialog mode chosen for this preset.
        config.setTweakRegistrationDialogMode(SipuaRegistrationDialogMode.REUSE_EARLY);
        // Must stay true together with setEndToAccessEdgeMediaSecurity in buildMediaNegotiation.
        config.setTweakEndToAccessEdgeMediaSecurity(true);
        config.setRfc4916Enabled(false);
        config.setRfc7044Enabled(false);

        // Both authentication profiles are passed as empty to the shared helper.
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
        PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();

        // The transport and media stacks passed in tie the user agent to the objects built just
        // before it.
        return NodeWizardUtils.buildSipUserAgent(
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
     * Walks the base routes of the referenced SIP node and returns the first plain route named by
     * one of their registrations; empty if none match.
     */
    public static PbOptional<SipRoutesPlainRoute> findPlainTransportConnection(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder) {
        // Both arguments are required; every lookup miss below returns empty.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage = options.getDeutscheTelekomNodeBasisPage();

        // Same start as findSipUserAgent: the node named on the basis page.
        PbOptional<TelephonyStack> node = builder.telephonyStacks().get(deutscheTelekomNodeBasisPage.getNodeName());
        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        // The node's backend stack name names the SIP node.
        PbOptional<TelephonyViaSipStack> sipNode =
            builder.telephonyViaSipStacks().get(node.get().getConfig().getBackendStackName());

        if (!sipNode.isPresent()) {
            return PbOptional.empty();
        }

        // Base routes are checked in list order, so the first one that resolves wins.
        TelephonyViaSipRouteList baseRoutes =
            sipNode.get().getConfig().getBaseRoutes();

        for (TelephonyViaSipRoute baseRoute : baseRoutes) {
            // Each base route's route name is looked up as a registration name, matching how
            // buildSipNode links base routes to registrations.
            PbOptional<SipUserAgentRegistration> sipRegistration = builder.sipUserAgentRegistrations().get(baseRoute.getSipRoutesRouteName());

            if (!sipRegistration.isPresent()) {
                // A base route that does not name a registration is skipped instead of ending the
                // search.
                continue;
            }

            // The registration's route name is looked up among plain routes only.
            PbOptional<SipRoutesPlainRoute> result =
                builder.sipRoutesPlainRoutes().get(sipRegistration.get().getConfig().getSipRoutesRouteName());

            if (result.isPresent()) {
                return result;
            }
        }

        // Reached when the node has no base routes or none resolves to a plain route.
        return PbOptional.empty();
    }

    /**
     * Same walk as findPlainTransportConnection but resolves to a load-balancing stack; every miss
     * yields a fresh, unregistered stack with a new UUID name instead of empty.
     */
    public static SipLoadBalancingStack findLoadBalancingTransportConnection(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder) {
        // Both arguments are required; misses return a fresh stack, not empty.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage = options.getDeutscheTelekomNodeBasisPage();

        // Same lookup chain as findPlainTransportConnection, starting from the basis page's node
        // name.
        PbOptional<TelephonyStack> node = builder.telephonyStacks().get(deutscheTelekomNodeBasisPage.getNodeName());
        if (!node.isPresent()) {
            // The fresh stack is not added to the builder, which is how buildObjects tells a miss
            // from a hit.
            return SipLoadBalancingStack.newInstance(CsObjectRecordName.newUuidInstance());
        }

        PbOptional<TelephonyViaSipStack> sipNode =
            builder.telephonyViaSipStacks().get(node.get().getConfig().getBackendStackName());

        if (!sipNode.isPresent()) {
            // The node exists but its backend SIP node is missing; treated like any other miss.
            return SipLoadBalancingStack.newInstance(CsObjectRecordName.newUuidInstance());
        }

        TelephonyViaSipRouteList baseRoutes =
            sipNode.get().getConfig().getBaseRoutes();

        // First match in base route order wins.
        for (TelephonyViaSipRoute baseRoute : baseRoutes) {
            PbOptional<SipUserAgentRegistration> sipRegistration = builder.sipUserAgentRegistrations().get(baseRoute.getSipRoutesRouteName());

            if (!sipRegistration.isPresent()) {
                continue;
            }

            PbOptional<SipLoadBalancingStack> result =
                builder.sipLoadBalancingStacks().get(sipRegistration.get().getConfig().getSipRoutesRouteName());

            if (result.isPresent()) {
                return result.get();
            }
        }

        // No base route led to a load-balancing stack, so another fresh unregistered stack is
        // returned.
        return SipLoadBalancingStack.newInstance(CsObjectRecordName.newUuidInstance());
    }

    /**
     * Builds a failover stack trying its targets in order, and registers it in the builder.
     */
    public static SipLoadBalancingStack buildLoadBalancingStack(
            NodeWizardOptions options,
            PbOptional<SipRoutesPlainRoute> primaryRoute,
            PbOptional<SipRoutesPlainRoute> secondaryRoute,
            ConfigStatusObjectTable.Builder builder,
            SipStack sipTransport,
            Overwrite<String> newInstanceComment,
            SipLoadBalancingOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {

        // All arguments must be non-null, including empty PbOptional values for absent routes.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(primaryRoute, "primaryRoute");
        PbArguments.checkNotNull(secondaryRoute, "secondaryRoute");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipTransport, "sipTransport");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // After the checks, delegates to the private overload that does the building.
        return buildLoadBalancingStack(options, primaryRoute, secondaryRoute, builder, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * The part of the public buildLoadBalancingStack that needs no SIP transport; the USE_REFERENCE
     * branch adds its missing stack through it.
     */
    private static SipLoadBalancingStack buildLoadBalancingStack(
            NodeWizardOptions options,
            PbOptional<SipRoutesPlainRoute> primaryRoute,
            PbOptional<SipRoutesPlainRoute> secondaryRoute,
            ConfigStatusObjectTable.Builder builder,
            Overwrite<String> newInstanceComment,
            SipLoadBalancingOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {

        // Copy of the passed config; the flags set next replace any flags it held with exactly the
        // two failover flags.
        SipLoadBalancingOptions.Builder config = newInstanceConfig.newBuilder();
        // FAILOVER_SEQUENCE keeps the target order, so the primary route is always tried before
        // the secondary.
        config.setFlags(Sets.immutableEnumSet(SiplbFlag.FAILOVER, SiplbFlag.FAILOVER_SEQUENCE));

        // With no routes the targets from the passed config are left unchanged.
        if (primaryRoute.isPresent() || secondaryRoute.isPresent()) {
            // Seeded from the config's existing targets, so new targets are appended after them.
            // Starting from a config without targets, primary plus secondary gives the list
            // primary, secondary; only a secondary gives just that one.
            SiplbTargetList.Builder targets = config.getTargets().newBuilder();
            if (primaryRoute.isPresent()) {
                SiplbTarget.Builder primaryTargetBuilder = SiplbTarget.Builder.newInstance();
                primaryTargetBuilder.setRouteName(primaryRoute.get().getName());
                targets.add(primaryTargetBuilder.build());
            }
            if (secondaryRoute.isPresent()) {
                SiplbTarget.Builder secondaryTargetBuilder = SiplbTarget.Builder.newInstance();
                secondaryTargetBuilder.setRouteName(secondaryRoute.get().getName());
                targets.add(secondaryTargetBuilder.build());
            }
            config.setTargets(targets.build());
        }

        // Marks the stack as built by this wizard preset.
        SipLoadBalancingStackAnynodefeMetaData metaData = SipLoadBalancingStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();

        // Each call gets a new UUID name, so calling twice adds two separate stacks. The comment
        // comes from the override, otherwise from the name page.
        SipLoadBalancingStack result = SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(config.build())
                .setAnynodefeMetaData(metaData)
                .build();

        // Added before returning, so later lookups in the same builder find it by name.
        builder.sipLoadBalancingStacks().add(result);

        return result;
    }

    /**
     * Builds a plain route to the given proxy, or to the remote SIP domain when none is given, and
     * registers it in the builder.
     */
    public static PbOptional<SipRoutesPlainRoute> buildPlainTransportConnection(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<SipsnIri> proxyIri,
            SipStack sipTransport,
            Overwrite<String> newInstanceComment,
            String commentSuffix,
            SipRoutesPlainOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {

        // proxyIri itself is not checked; an empty value is handled below.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipTransport, "sipTransport");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // Supplies the fallback target when no proxy IRI is passed.
        RemoteSipDomainPageOptions remoteSipDomainPage = options.getRemoteSipDomainPage();

        // Copy of the passed config; the routing, stack name and flag settings below are layered
        // on it.
        SipRoutesPlainOptions.Builder config = newInstanceConfig.newBuilder();

        // In buildObjects this covers an empty primary IRI.
        if (!proxyIri.isPresent()) {
            // Only fills in when no proxy IRI was passed; the secondary call always passes one.
            proxyIri = remoteSipDomainPage.getSipDomain().toSipsnIri();
        }

        // Can still be empty here if the remote SIP domain gave no IRI.
        if (proxyIri.isPresent()) {
            // mark the proxy IRI as loose router (lr parameter)
            SipbnSipIri sipIri;
            try {
                // Decoding as a SIP IRI is required to set the loose-routing parameter.
                sipIri = SipbnSipIri.decode(proxyIri.get());
            } catch (PbParsingException e) {
                // An IRI that is not a SIP IRI yields empty and nothing is added to the builder;
                // the primary then gives the load balancer no target for it.
                return PbOptional.empty();
            }
            // From here on the lr-marked IRI is used for the route set, the flow IRI and the
            // OPTIONS IRI alike.
            proxyIri = PbOptional.of(sipIri.newBuilder().setLrParameter(true).encodeToIri());
        }

        if (proxyIri.isPresent()) {
            // Single route built from the lr-marked IRI.
            SipsnRoute route = SipsnRoute.newInstance(proxyIri.get());
            // Capacity 1: the route set holds only the proxy.
            SipdiRouteSet.Builder routeSet = SipdiRouteSet.Builder.newInstance(1);
            routeSet.add(route);
            // Set only when an IRI exists; otherwise the passed config's initial route set is left
            // as it was.
            config.setInitialRouteSet(routeSet.build());
        }

        // Routes always use the given SIP transport, whatever the IRI.
        config.setSipStackName(sipTransport.getName());

        // Starts from an empty set, so any flags in the passed config are replaced.
        PbFlagSet<SiprtPlainFlag> flags = PbFlagSet.getEmptyInstance();

        // Flow and OPTIONS flags are set even if no proxy IRI was found, in which case no flow or
        // OPTIONS IRI is configured.
        flags = flags.addKnownFlags(SiprtPlainFlag.FLOW, SiprtPlainFlag.FLOW_PRIVATE);
        // Same IRI as the route set, so flows go to the proxy itself.
        if (proxyIri.isPresent()) {
            config.setFlowIri(proxyIri.get());
        }

        // Added on top of the flow flags, so the final set holds all four.
        flags = flags.addKnownFlags(SiprtPlainFlag.OPTIONS, SiprtPlainFlag.OPTIONS_FLOW_ADDRESS);
        // OPTIONS are sent to the same IRI as the flow.
        if (proxyIri.isPresent()) {
            config.setOptionsIri(proxyIri.get());
        }

        // Written as a whole, replacing the passed config's flag set.
        config.setFlags(flags);

        // An empty error flag set overrides whatever the passed config held.
        config.setOptionsErrorFlags(PbFlagSet.getEmptyInstance());

        // Marks the route as built by this wizard preset.
        SipRoutesPlainRouteAnynodefeMetaData metaData = SipRoutesPlainRouteAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();

        // The suffix is appended even to an overridden comment, e.g. base comment "X" with the
        // primary suffix gives "X Primary Connection".
        PbOptional<SipRoutesPlainRoute> result = PbOptional.of(SipRoutesPlainRoute.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()) + commentSuffix)
                .setConfig(config.build())
                .setAnynodefeMetaData(metaData)
                .build());

        // Added so the load-balancing stack can target it by name.
        builder.sipRoutesPlainRoutes().add(result.get());

        return result;
    }

    public static PbOptional<SipUserAgentRegistration> buildSipRegistration(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            SipLoadBalancingStack transportConnection,
            PbOptional<SipUserAgentStack> sipUserAgent,
            Overwrite<String> newInstanceComment,
            SipUserAgentRegistrationOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {

        // Every argument must be non-null; absent objects are passed as empty optionals.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");
        PbArguments.checkNotNull(transportConnection, "plainTransportConnection");
        PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // The remote domain page is the AOR fallback; the other two pages supply credentials and
        // explicit AOR or registrar IRIs.
        RemoteSipDomainPageOptions remoteSipDomainPage = options.getRemoteSipDomainPage();
        ClientAuthenticationPageOptions clientAuthenticationPage = options.getClientAuthenticationPage();
        SipRegistrationPageOptions sipRegistrationPage = options.getSipRegistrationPage();

        // Copy of the passed config; the settings below are layered on it.
        SipUserAgentRegistrationOptions.Builder config = newInstanceConfig.newBuilder();
        // 480 seconds, i.e. registrations refresh at least every 8 minutes.
        config.setMaxExpires(480);

        // Without a user agent the config keeps whatever user agent name the passed config had.
        if (sipUserAgent.isPresent()) {
            config.setSipUserAgentStackName(sipUserAgent.get().getName());
        }

        // Same range used for the SIP node's base route match.
        TelMatchExtensionRange extensionRange =
            options.getDeutscheTelekomNodeBasisPage().getExtensionRange();

        StringBuilder uriBuilder = new StringBuilder();
        // Trunk and first extension are joined with no separator. For example, trunk "4930123" and
        // first extension "0" give "sip:49301230@" followed by the fixed host.
        uriBuilder.append("sip:")
            .append(extensionRange.getTrunk())
            .append(extensionRange.getFirstExtension())
            .append("@tel.t-online.de");

        // If the string does not parse, no asserted address is set and no error is raised.
        PbOptional<SipsnIri> iri = SipsnIri.fromString(uriBuilder.toString());
        // The asserted address is only set when the built string parses as an IRI.
        if (iri.isPresent()) {
            config.setAssertedAddress(SipbnAddress.newInstance(iri.get()));
        }

        // An explicit AOR from the registration page has priority.
        PbOptional<SipsnIri> aorIri = sipRegistrationPage.getAorIri();
        // The AOR falls back to the remote SIP domain page when the registration page gives none.
        if (!aorIri.isPresent()) {
            aorIri = remoteSipDomainPage.getSipDomain().toSipsnIri();
        }
        // With no AOR from either page, no address of record is set.
        if (aorIri.isPresent()) {
            SipbnAddress aorAddr = SipbnAddress.newInstance(aorIri.get());
            config.setAddressOfRecordAddress(aorAddr);
        }

        // An explicit registrar IRI is used unchanged and skips the derivation below.
        PbOptional<SipsnIri> domainIri = sipRegistrationPage.getRegistrarIri();
        // Without an explicit registrar, the domain is the AOR with user and password removed,
        // e.g. sip:user@host becomes sip:host.
        if (!domainIri.isPresent() && aorIri.isPresent()) {
            SipbnSipIri sipIri;
            try {
                // The AOR must decode as a SIP IRI to strip user and password.
                sipIri = SipbnSipIri.decode(aorIri.get());
            } catch (PbParsingException e) {
                // An undecodable AOR leaves the domain empty rather than failing.
                sipIri = null;
            }
            // Only a decoded AOR yields a derived domain; otherwise domainIri stays empty.
            if (sipIri != null) {
                domainIri = PbOptional.of(sipIri.newBuilder()
                        .setUser(PbOptional.empty())
                        .setPassword(PbOptional.empty())
                        .encodeToIri());
            }
        }
        // Always written, so an empty result replaces any domain in the passed config.
        config.setDomainIri(domainIri);

        // The registration routes via the load-balancing stack, whose targets are the plain
        // routes.
        config.setSipRoutesRouteName(transportConnection.getName());

        // Without an authentication profile neither policy is set.
        if (clientAuthenticationProfile.isPresent()) {
            SipDialogsClientAuthenticationPolicy.Builder clientAuthenticationPolicyBuilder =
                SipDialogsClientAuthenticationPolicy.Builder.newInstance();

            // Credentials come from the client authentication page, while the profile is
            // referenced by name.
            clientAuthenticationPolicyBuilder.setSipauthCredentials(clientAuthenticationPage.getCredentials());
            clientAuthenticationPolicyBuilder.setSipAuthenticationStackName(clientAuthenticationProfile.get().getName());

            SipDialogsClientAuthenticationPolicy clientAuthenticationPolicy =
                clientAuthenticationPolicyBuilder.build();

            // The same policy answers both server (401) and proxy (407) challenges.
            config.setClientAuthenticationPolicy(clientAuthenticationPolicy);
            config.setClientProxyAuthenticationPolicy(clientAuthenticationPolicy);
        }

        // Marks the registration as built by this wizard preset.
        SipUserAgentRegistrationAnynodefeMetaData metaData = SipUserAgentRegistrationAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();

        // New UUID name each call; buildSipNode uses this name as the base route's target.
        PbOptional<SipUserAgentRegistration> result = PbOptional.of(SipUserAgentRegistration.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(config.build())
                .setAnynodefeMetaData(metaData)
                .build());

        // Added so the SIP node's base route and later lookups can resolve it by name.
        builder.sipUserAgentRegistrations().add(result.get());

        return result;
    }

    /**
     * Creates one base route matching the node's extension range to the registration, or no base
     * routes when there is no registration.
     */
    public static TelephonyViaSipStack buildSipNode(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<SipUserAgentStack> sipUserAgent,
            PbOptional<SipRegistrar> sipRegistrar,
            PbOptional<SipUserAgentRegistration> sipRegistration,
            Overwrite<String> newInstanceComment,
            TelephonyViaSipOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Only these three arguments are checked; the rest go to the shared helper.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(sipRegistration, "sipRegistration");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // Provides the extension range for the base route match.
        DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage = options.getDeutscheTelekomNodeBasisPage();

        // Copy of the passed config; outgoing match handling and base routes are set on it.
        TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();
        // Outgoing calls use the base route without checking the extension match.
        config.setBaseRouteOutgoingIgnoreMatch(true);

        // Default when there is no registration; an empty list replaces any base routes in the
        // passed config.
        TelephonyViaSipRouteList baseTransportConnections = TelephonyViaSipRouteList.getEmptyInstance();
        if (sipRegistration.isPresent()) {

            // Incoming matching uses the same extension range as the registration's asserted
            // address.
            TelMatch match = TelMatch.Builder.newInstance().setExtensionRange(
                    deutscheTelekomNodeBasisPage.getExtensionRange()).build();

            // Capacity 1 for the single base route added next.
            TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder = TelephonyViaSipRouteList.Builder.newInstance(1);
            // The base route names the registration, which is the link
            // findPlainTransportConnection and findLoadBalancingTransportConnection follow back.
            baseTransportConnectionsBuilder.add(TelephonyViaSipRoute.Builder.newInstance().setMatch(match).setSipRoutesRouteName(sipRegistration.get().getName()).build());
            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }
        // Always written, so the list is either the one route or empty.
        config.setBaseRoutes(baseTransportConnections);

        // The name is chosen here and passed to the helper; buildNode then refers to the result by
        // its name.
        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        // No override is given for either domain; the registrar passed in is empty when called
        // from buildObjects.
        Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();

        // Delegates with the adjusted config, user agent, registrar and registration.
        return NodeWizardUtils.buildSipNode(options, builder, sipNodeName, sipUserAgent, sipRegistrar, localSipDomain, remoteSipDomain, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    public static TelephonyStack buildNode(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            TelephonyViaSipStack sipNode,
            boolean voicemailSpecific,
            Overwrite<String> newInstanceComment,
            TelephonyOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Only the SIP node is checked here, since its name is read right away.
        PbArguments.checkNotNull(sipNode, "sipNode");

        // The node takes the SIP node's name as its backend, which findSipUserAgent and the other
        // lookups later read back.
        return NodeWizardUtils.buildNode(
                    options,
                    builder,
                    PbOptional.of(sipNode.getName()),
                    voicemailSpecific,
                    newInstanceComment,
                    newInstanceConfig,
                nodeWizardMetaData);
    }

}
