/*
 * Assembles the configuration objects for one telephony node of a fixed secured cloud PBX preset
 * and adds them to a shared ConfigStatusObjectTable.Builder. buildObjects drives the flow: on
 * CREATE_NEW it builds a chain of base objects, from network controller through security profile,
 * mappings, peer whitelist, SIP transport and media negotiation to user agent and plain route,
 * with each result feeding the later steps; on USE_REFERENCE it instead follows object names from
 * an existing node to find that node's user agent and plain route. Either way it then builds an
 * authentication profile, a registration, a SIP node and a node, in that order. Most builders
 * tailor default options and hand off to NodeWizardUtils, while the plain route and the
 * registration are created and added to the builder directly. isSelectableNode recognises nodes
 * made by this preset through the wizard metadata passed to every builder.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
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
import de.galberex.anfe.config.telephony.TelephonyStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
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
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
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

/**
 * Holds only static members, and the builder passed into each method is the only state the methods
 * share.
 */
public final class DeutscheTelekomDeutschlandlanCloudPbxSecureUtils {
    /**
     * Preset identifier written into the wizard metadata of the objects built here;
     * isSelectableNode compares a node's metadata against it with equals, so changing this value
     * would make nodes built with the previous value unselectable.
     */
    public  static final TelephonyStackPresetName NAME          = TelephonyStackPresetName.newInstance("6C4E0A22-73BA-4AED-B8F5-B4FCF34A472D");
    /**
     * Compatibility level recorded next to NAME in the wizard metadata. isSelectableNode checks
     * against its own local minimum of 1 rather than against this constant, so the two are kept
     * separately; for example, raising this to 2 still leaves nodes built at level 1 selectable.
     */
    public  static final PbIntUnsigned                    COMPATIBILITY = PbIntUnsigned.valueOf(1);
    /**
     * Starting text for the comment that CREATE_NEW gives to the shared base objects;
     * proposeUniqueComment derives the final text from it against the current table.
     */
    private static final String                   BASE_OBJECTS_COMMENT    = "Cloud PBX";

    public static final String PRODUCT_NAME       = "Deutsche Telekom DeutschlandLAN Cloud PBX (secure)";
    public static final String PRODUCT_NAME_SHORT = "DeutschlandLAN Cloud PBX (secure)";

    /**
     * Entry point for the preset: it reads the node basis page to choose between reusing and
     * creating base objects, adds every new object to statusObjectTableBuilder as it goes, and
     * returns the node, which is the last object built. distinctVoicemailUser is only passed on to
     * buildNode. The builder is changed in place, and this method removes nothing it added if a
     * later step throws.
     */
    public static TelephonyStack buildObjects(
            final NodeWizardOptions nodeWizardOptions,
            final InNwInterfaceTable interfaceTable,
            final boolean distinctVoicemailUser,
            final ConfigStatusObjectTable.Builder statusObjectTableBuilder) {

        // The three references are checked before any work starts; the boolean needs no check, and
        // nodeWizardOptions is reported under the name "options".
        PbArguments.checkNotNull(nodeWizardOptions, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(statusObjectTableBuilder, "builder");

        // One metadata instance is built and handed to every builder call below, so all objects of
        // one run carry the same NAME and COMPATIBILITY that isSelectableNode later reads back
        // from the node.
        final NodeWizardMetaData wizardMetaData = NodeWizardUtils.buildMetaData(
                     NAME,
                     COMPATIBILITY);

        // The selection on this page picks the branch below, and the node name on the same page is
        // what both find methods resolve in the reuse branch.
        final DeutscheTelekomNodeBasisPageOptions nodeBasisOptions = nodeWizardOptions.getDeutscheTelekomNodeBasisPage();

        // In the reuse branch either value can be empty when a lookup fails; buildSipRegistration
        // then leaves out the user agent name or the route name instead of failing.
        final PbOptional<SipUserAgentStack> sipUserAgent;
        final PbOptional<SipRoutesPlainRoute> plainTransportConnection;

        final Overwrite<String> newInstanceComment;
        {
            // Both branches must assign sipUserAgent, plainTransportConnection and
            // newInstanceComment, because the shared steps after the switch read all three.
            switch (nodeBasisOptions.getSelection()) {
                // Nothing new is built for the base chain here; only names already in the builder
                // are looked up. If the referenced node, its SIP node or its registrations cannot
                // be resolved, the new registration below is created without a user agent name or
                // without a route name.
                case USE_REFERENCE:

                    // reuse the objects of the referenced node
                    sipUserAgent = findSipUserAgent(nodeWizardOptions, statusObjectTableBuilder);
                    // Resolved independently of the user agent, so one of the two lookups can
                    // succeed while the other comes back empty.
                    plainTransportConnection = findPlainTransportConnection(nodeWizardOptions, statusObjectTableBuilder);

                    // With no overwrite, the registration built later takes its comment from the
                    // name page through orElse, the same as in the create branch.
                    newInstanceComment = Overwrite.nothing();
                    break;

                // The braces give this case its own scope for the local base objects, which are
                // only needed to wire the base chain together.
                case CREATE_NEW: {
                    // The snapshot is taken before any object is added, so the proposed comment is
                    // unique only against the objects that existed beforehand.
                    final ConfigStatusObjectTable statusObjectTable = statusObjectTableBuilder.build();
                    // Overwrite.with makes the proposal replace the name page comment on each
                    // object it is passed to; here that is every base object except the network
                    // controller, which receives newInstanceComment.
                    final Overwrite<String> newBaseObjectComment = Overwrite.with(getBaseObjectCommentProposal(statusObjectTable));
                    // Shared base objects get the unique base comment, while per-instance objects
                    // get no overwrite and so fall back to the comment from the name page.
                    newInstanceComment = Overwrite.nothing();

                    // Create new objects
                    final PbOptional<NetworkController> networkController = buildNetworkController(
                            nodeWizardOptions,
                            statusObjectTableBuilder,
                            newInstanceComment,
                            NetworkControllerOptions.getDefaultInstance(),
                            wizardMetaData);
                    // Not optional, unlike most of its neighbours; it carries the trust settings
                    // tailored in buildNetworkSecurityProfile and, within this method, is consumed
                    // only by the SIP transport.
                    final NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
                            nodeWizardOptions,
                            statusObjectTableBuilder,
                            newBaseObjectComment,
                            NetworkSecurityProfileOptions.getDefaultInstance(),
                            wizardMetaData);
                    // The static mapping takes the controller, and the mapping on the next step
                    // takes the static mapping, so the controller, static mapping and mapping
                    // calls must keep this order.
                    final PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(
                            nodeWizardOptions,
                            statusObjectTableBuilder,
                            networkController,
                            newBaseObjectComment,
                            NetworkStaticMappingOptions.getDefaultInstance(),
                            wizardMetaData);
                    final PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(
                            nodeWizardOptions,
                            statusObjectTableBuilder,
                            networkStaticMapping,
                            newBaseObjectComment,
                            NetworkMappingOptions.getDefaultInstance(),
                            wizardMetaData);
                    // Receives both the interface table and the snapshot taken before this branch
                    // added anything, so the objects added by the earlier steps of this branch are
                    // not in the table it gets.
                    final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
                            nodeWizardOptions,
                            statusObjectTableBuilder,
                            networkController,
                            interfaceTable,
                            statusObjectTable,
                            newBaseObjectComment,
                            NetworkPeerWhitelistOptions.getDefaultInstance(),
                            wizardMetaData);
                    // Combines the controller, security profile, mapping and peer whitelist, so it
                    // must follow all four; both the user agent and the plain route are then built
                    // on top of it.
                    final SipStack sipTransport = buildSipTransport(
                            nodeWizardOptions,
                            statusObjectTableBuilder,
                            networkController,
                            networkSecurityProfile,
                            networkMapping,
                            networkPeerWhitelist,
                            newBaseObjectComment,
                            SipOptions.getDefaultInstance(),
                            wizardMetaData);
                    // Shares the controller and mapping with the transport but does not take the
                    // transport as input; the user agent below needs both.
                    final MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
                            nodeWizardOptions,
                            statusObjectTableBuilder,
                            networkController,
                            networkMapping,
                            newBaseObjectComment,
                            MediaNegotiationViaSdpOptions.getDefaultInstance(),
                            wizardMetaData);
                    // Always present in this branch; wrapping it gives the same optional type as
                    // the reuse branch, so the shared steps below need not tell the two cases
                    // apart.
                    sipUserAgent = PbOptional.of(buildSipUserAgent(
                            nodeWizardOptions,
                            statusObjectTableBuilder,
                            sipTransport,
                            mediaNegotiation,
                            newBaseObjectComment,
                            SipUserAgentOptions.getDefaultInstance(),
                            wizardMetaData));
                    // May still be empty when the proxy IRI taken from the wizard pages fails to
                    // decode; the registration is then built without a route name.
                    plainTransportConnection = buildPlainTransportConnection(
                            nodeWizardOptions,
                            statusObjectTableBuilder,
                            sipTransport,
                            newBaseObjectComment,
                            SipRoutesPlainOptions.getDefaultInstance(),
                            wizardMetaData);
                }
                // The break sits after the case block and ends CREATE_NEW.
                break;

                default:
                    // Any selection besides the two handled ones throws, so a new selection value
                    // fails here until a case is added for it.
                    throw new UnimplementedEnumError(nodeBasisOptions.getSelection());
            }
        }
        // These steps run in both branches, so every run of the wizard creates its own
        // authentication profile, registration, SIP node and node.
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(
                nodeWizardOptions,
                statusObjectTableBuilder,
                newInstanceComment,
                SipAuthenticationOptions.getDefaultInstance(),
                wizardMetaData);
        // The registration ties the authentication profile, the plain route and the user agent
        // together by name; since buildSipRegistration always returns a present value, the SIP
        // node below always gets one base route on this path.
        final PbOptional<SipUserAgentRegistration> sipRegistration = buildSipRegistration(
                nodeWizardOptions,
                statusObjectTableBuilder,
                clientAuthenticationProfile,
                plainTransportConnection,
                sipUserAgent,
                newInstanceComment,
                SipUserAgentRegistrationOptions.getDefaultInstance(),
                wizardMetaData);
        // The registrar slot is passed empty, so the only route the SIP node gets from this preset
        // is the one to the registration.
        final TelephonyViaSipStack sipNode = buildSipNode(
                nodeWizardOptions,
                statusObjectTableBuilder,
                sipUserAgent,
                PbOptional.empty(),
                sipRegistration,
                newInstanceComment,
                TelephonyViaSipOptions.getDefaultInstance(),
                wizardMetaData);
        // Built last because it names the SIP node as its backend stack, closing the chain that
        // findSipUserAgent and findPlainTransportConnection later walk in the other direction.
        final TelephonyStack node = buildNode(
                nodeWizardOptions,
                statusObjectTableBuilder,
                sipNode,
                distinctVoicemailUser,
                newInstanceComment,
                TelephonyOptions.getDefaultInstance(),
                wizardMetaData);

        // Only the node is returned; every other object of the run is reachable through the
        // builder the caller passed in.
        return node;
    }

    /**
     * A node qualifies only if the wizard metadata names this preset and records compatibility
     * level 1 or higher. Nodes without wizard metadata are never selectable.
     */
    public static boolean isSelectableNode(final TelephonyStack node) {
        PbArguments.checkNotNull(node, "node");
        final TelephonyStackAnynodefeMetaData anynodefeMetaData = node.getAnynodefeMetaData();
        final PbOptional<NodeWizardMetaData> nodeWizardAnynodefeMetaDataOpt = anynodefeMetaData.getNodeWizard();
        if (!nodeWizardAnynodefeMetaDataOpt.isPresent())
            return false;
        final NodeWizardMetaData nodeWizardAnynodefeMetaData = nodeWizardAnynodefeMetaDataOpt.get();
        // Kept as a local value, separate from COMPATIBILITY. For example, a node tagged with this
        // preset at level 1 or 2 is selectable, while one at level 0, or one tagged with any other
        // preset, is not.
        final int minimumCompatibility = 1;
        return nodeWizardAnynodefeMetaData.getPreset().equals(NAME)
                && nodeWizardAnynodefeMetaData.getCompatibility().intValue() >= minimumCompatibility;
    }

    /**
     * Static utility only; no instances are created.
     */
    private DeutscheTelekomDeutschlandlanCloudPbxSecureUtils() {
    }

    /**
     * The proposal starts from the fixed base comment and is made unique against the given table.
     */
    public static String getBaseObjectCommentProposal(final ConfigStatusObjectTable statusObjectTable) {
        // Called once per CREATE_NEW run, on the snapshot taken before any base object is added.
        return ConfigStatusObjectTableUtils.proposeUniqueComment(BASE_OBJECTS_COMMENT, statusObjectTable);
    }

    /**
     * Passes every argument straight to NodeWizardUtils without tailoring the config; in
     * buildObjects it is the one base object built with newInstanceComment, which is nothing,
     * instead of the base comment proposal.
     */
    public static PbOptional<NetworkController> buildNetworkController(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkControllerOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {
        return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, wizardMetaData);
    }

    /**
     * Builds the security profile from the given config, limiting TLS trust to the single embedded
     * root certificate and the SAN below.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment,
            final NetworkSecurityProfileOptions newInstanceConfig, final NodeWizardMetaData wizardMetaData) {

        // Work starts from the caller's config, so settings already in it survive unless a step
        // below replaces them.
        final NetworkSecurityProfileOptions.Builder optionsBuilder = newInstanceConfig.newBuilder();

        // The private trust options are edited in their own builder and are written back into
        // optionsBuilder only near the end of this method.
        final DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder = optionsBuilder.getPrivateDigitalIdentityAndTrustOptions().newBuilder();
        {
            // Seeded from the SANs already present, so the entry below is added to them rather
            // than replacing them.
            final CryX509SanList.Builder trustedSansBuilder = digitalIdentityAndTrustOptionsBuilder.getTrustedSans().newBuilder();
            {
                // The peer must present this DNS name as a subject alternative name.
                trustedSansBuilder.add(
                        CryX509San.newInstance(
                                IdnaDomainName.newInstance("tel.t-online.de")));
            }
            // Stored before the certificate flags are handled; the trust options builder itself is
            // finished only after the certificate has been added as well.
            digitalIdentityAndTrustOptionsBuilder.setTrustedSans(trustedSansBuilder.build());

            // If no certificate flags are set yet, the defaults for the current defaults selection
            // are taken first, so adding this flag keeps the other default flags.
            PbFlagSet<InsStackCertificateFlag> defaultFlags = optionsBuilder.getCertificateFlags().orDefault(NetworkSecurityProfileOptions.getCertificateFlagsDefault(optionsBuilder.getDefaults()));
            // addKnownFlags returns a new set, which is why the result is reassigned before it is
            // stored.
            defaultFlags = defaultFlags.addKnownFlags(
                    InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS
            );
            // Once written explicitly, the certificate flags no longer follow a later change of
            // the defaults selection.
            optionsBuilder.setCertificateFlags(defaultFlags);

            // Like the SANs, the certificate list starts from the entries already configured and
            // gains one more.
            final CryX509CertificateList.Builder trustedCertificatesBuilder = digitalIdentityAndTrustOptionsBuilder.getTrustedCertificates().newBuilder();
            {
                try {
                    // The PEM is a compile-time constant, so a parse failure is a programming
                    // error and is raised as an AssertionError rather than reported to the caller.
                    trustedCertificatesBuilder.add(CryX509Certificate.newInstance(CryPem.newInstanceFromString("" +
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
                            "-----END CERTIFICATE-----")));

                } catch (PbParsingException e) {
                    throw new AssertionError(e);
                }
            }
            // Writes the extended list back; without this step the added certificate would stay in
            // the local list builder only.
            digitalIdentityAndTrustOptionsBuilder.setTrustedCertificates(trustedCertificatesBuilder.build());
        }

        // Selecting the set-up-below mode makes the private trust options that follow take effect.
        optionsBuilder.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW);
        // Must come after both the SAN and the certificate edits, because the trust options
        // builder is built here and any later edit to it would not reach the config.
        optionsBuilder.setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptionsBuilder.build());

        // The delegate receives the tailored config in place of the one the caller passed in.
        return NodeWizardUtils.buildNetworkSecurityProfile(
                options,
                builder,
                newInstanceComment,
                optionsBuilder.build(),
                wizardMetaData);

    }

    /**
     * Pure pass-through to NodeWizardUtils; the preset adds nothing to the static mapping options.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final Overwrite<String> newInstanceComment,
            final NetworkStaticMappingOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {
        return NodeWizardUtils.buildNetworkStaticMapping(
                options,
                builder,
                networkController,
                newInstanceComment,
                newInstanceConfig,
                wizardMetaData);
    }

    /**
     * Pure pass-through; buildObjects feeds it the static mapping built on the step just before.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkStaticMapping> networkStaticMapping,
            final Overwrite<String> newInstanceComment,
            final NetworkMappingOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {
        return NodeWizardUtils.buildNetworkMapping(
                options,
                builder,
                networkStaticMapping,
                newInstanceComment,
                newInstanceConfig,
                wizardMetaData);
    }

    /**
     * Pure pass-through. objectTable is the snapshot taken in buildObjects before the run, while
     * builder is the live table that receives new objects.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final InNwInterfaceTable interfaceTable,
            final ConfigStatusObjectTable objectTable,
            final Overwrite<String> newInstanceComment,
            final NetworkPeerWhitelistOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {
        return NodeWizardUtils.buildNetworkPeerWhitelist(
                options,
                builder,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                newInstanceConfig,
                wizardMetaData);
    }

    /**
     * Resolves the user agent of the node named on the node basis page by following configured
     * names through the builder: the node, then its backend stack as SIP node, then that SIP
     * node's base user agent name. It adds nothing to the builder.
     */
    public static PbOptional<SipUserAgentStack> findSipUserAgent(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        final DeutscheTelekomNodeBasisPageOptions nodeBasisOptions = options.getDeutscheTelekomNodeBasisPage();

        // Each step of the chain, from node to SIP node to user agent, returns empty as soon as a
        // name does not resolve in the builder.
        final PbOptional<TelephonyStack> node = builder.telephonyStacks().get(nodeBasisOptions.getNodeName());
        if (!node.isPresent())
            return PbOptional.empty();
        final TelephonyOptions nodeOptions = node.get().getConfig();
        // The backend stack name is the link that buildNode sets, from the SIP node's name, on
        // nodes this preset creates.
        final PbOptional<TelephonyViaSipStack> sipNode = builder.telephonyViaSipStacks().get(nodeOptions.getBackendStackName());
        if (!sipNode.isPresent())
            return PbOptional.empty();
        // The result of the last lookup is returned as is, so it is empty when the user agent name
        // does not resolve.
        return builder.sipUserAgentStacks().get(sipNode.get().getConfig().getBaseSipUserAgentStackName());
    }

    /**
     * Tailors the transport options for the secure preset and delegates creation to
     * NodeWizardUtils, passing all network objects through unchanged.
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
            final NodeWizardMetaData wizardMetaData) {
        // Checked before newBuilder is called on it.
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        final SipOptions.Builder optionsBuilder = newInstanceConfig.newBuilder();
        {
            // The transport options are edited in their own builder and written back before the
            // SIP config is built.
            final SipTransportLayerOptions.Builder transportOptionsBuilder = optionsBuilder.getTransportOptions().newBuilder();
            // The defaults are chosen before the flags are read, because the default flag set
            // depends on them.
            transportOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);
            // Clearing the idle time leaves it unset.
            transportOptionsBuilder.setFlowMaxIdleTime(PbOptional.empty());

            // The explicit-flows-only flag is added on top of the default flags for the secure
            // transport defaults. The flags are written back only when they change, so an
            // already-set flag leaves the transport flags untouched.
            PbFlagSet<SiptpFlag> definedSiptpFlags = transportOptionsBuilder.getFlags().orDefault(SipTransportLayerOptions.getFlagsDefault(transportOptionsBuilder.getDefaults()));
            if (!definedSiptpFlags.getKnownFlags().contains(SiptpFlag.EXPLICIT_FLOWS_ONLY)) {
                definedSiptpFlags = definedSiptpFlags.addKnownFlags(SiptpFlag.EXPLICIT_FLOWS_ONLY);
                transportOptionsBuilder.setFlags(definedSiptpFlags);
            }
            // Written back so that the defaults, the idle time and the flags set above all reach
            // the config.
            optionsBuilder.setTransportOptions(transportOptionsBuilder.build());
        }

        return NodeWizardUtils.buildSipTransport(
                options, builder,
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                newInstanceComment,
                optionsBuilder.build(),
                wizardMetaData);
    }

    /**
     * Sets secure media defaults on the caller's config and delegates; unlike buildSipTransport it
     * takes no security profile or peer whitelist.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final PbOptional<NetworkMapping> networkMapping,
            final Overwrite<String> newInstanceComment,
            final MediaNegotiationViaSdpOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {

        final MediaNegotiationViaSdpOptions.Builder optionsBuilder = newInstanceConfig.newBuilder();
        // Uses the secure media defaults, in line with the secure defaults chosen for the SIP
        // transport.
        optionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);
        // End-to-access-edge media security is enabled here and also as a user agent tweak, so
        // both layers share the setting.
        optionsBuilder.setEndToAccessEdgeMediaSecurity(true);

        return NodeWizardUtils.buildMediaNegotiation(
                options,
                builder,
                networkController,
                networkMapping,
                newInstanceComment,
                optionsBuilder.build(),
                wizardMetaData);
    }

    /**
     * Pure pass-through called from the shared steps, so a new profile is built in both branches;
     * when it comes back empty, buildSipRegistration sets no authentication policy.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final SipAuthenticationOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {
        return NodeWizardUtils.buildClientAuthenticationProfile(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                wizardMetaData);
    }

    /**
     * Sets address mapping, session timer and registration tweaks on the caller's config, then
     * delegates with empty client and server authentication profiles.
     */
    public static SipUserAgentStack buildSipUserAgent(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final SipStack sipTransport,
            final MediaNegotiationViaSdpStack mediaNegotiation,
            final Overwrite<String> newInstanceComment,
            final SipUserAgentOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile;
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile;

        final SipUserAgentOptions.Builder optionsBuilder = newInstanceConfig.newBuilder();
        {
            // The listed sources are passed in order, presumably as fallbacks, from first to last.
            optionsBuilder.setMapAddressIncomingRemoteDestination(
                    SipuaMapAddressIncomingSource.TARGET,
                    SipuaMapAddressIncomingSource.TO,
                    SipuaMapAddressIncomingSource.PCPI);
            // The outgoing From address draws on the listed sources in this order.
            optionsBuilder.setMapAddressOutgoingFrom(
                    SipuaMapAddressOutgoingSource.SIPST,
                    SipuaMapAddressOutgoingSource.LOCAL,
                    SipuaMapAddressOutgoingSource.ROUTE);
            // Only the route supplies the outgoing Pai address, and on the next step only the
            // remote side supplies the outgoing To address.
            optionsBuilder.setMapAddressOutgoingPai(
                    SipuaMapAddressOutgoingSource.ROUTE);
            optionsBuilder.setMapAddressOutgoingTo(
                    SipuaMapAddressOutgoingSource.REMOTE);
            optionsBuilder.setRfc3311Enabled(false);
            // The minimum session expiry, 900 seconds, is 15 minutes.
            optionsBuilder.setRfc4028MinSessionExpires(900); // 15 minutes
            // Replaces any session timer flags from the caller's config with this single flag.
            optionsBuilder.setRfc4028Flags(
                    SipuaRfc4028Flags.INCOMING_EXPLICIT_REFRESH
            );
            optionsBuilder.setTweakRegistrationDialogMode(SipuaRegistrationDialogMode.REUSE_EARLY);
            optionsBuilder.setTweakEndToAccessEdgeMediaSecurity(true);

            // The user agent carries no authentication profiles. Client authentication is attached
            // per registration instead.
            clientAuthenticationProfile = PbOptional.empty();
            serverAuthenticationProfile = PbOptional.empty();
        }

        // Both authentication profile arguments are empty here, as set a few lines above.
        return NodeWizardUtils.buildSipUserAgent(
                options,
                builder,
                sipTransport,
                mediaNegotiation,
                clientAuthenticationProfile,
                serverAuthenticationProfile,
                newInstanceComment,
                optionsBuilder.build(),
                wizardMetaData);
    }

    /**
     * Runs the same node and SIP node lookups as findSipUserAgent, then scans the SIP node's base
     * routes for a registration that points at a plain route. Nothing is added to the builder.
     */
    public static PbOptional<SipRoutesPlainRoute> findPlainTransportConnection(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        final DeutscheTelekomNodeBasisPageOptions nodeBasisOptions = options.getDeutscheTelekomNodeBasisPage();

        final PbOptional<TelephonyStack> node = builder.telephonyStacks().get(nodeBasisOptions.getNodeName());
        if (!node.isPresent())
            return PbOptional.empty();
        final TelephonyOptions nodeOptions = node.get().getConfig();
        final PbOptional<TelephonyViaSipStack> sipNode = builder.telephonyViaSipStacks().get(nodeOptions.getBackendStackName());
        if (!sipNode.isPresent())
            return PbOptional.empty();

        // For a SIP node built by buildSipNode this list holds one route, whose name is the
        // registration's name.
        final TelephonyViaSipRouteList baseRouteList = sipNode.get().getConfig().getBaseRoutes();
        for (TelephonyViaSipRoute baseRoute : baseRouteList) {
            // Each base route name of the referenced SIP node is looked up as a registration;
            // routes that do not resolve to a registration are skipped.
            final PbOptional<SipUserAgentRegistration> sipRegistration = builder.sipUserAgentRegistrations().get(baseRoute.getSipRoutesRouteName());
            if (!sipRegistration.isPresent())
                continue;

            final PbOptional<SipRoutesPlainRoute> retVal;
            {
                // The registration names its transport route here; buildSipRegistration writes the
                // plain route's name into this field.
                final PbOptional<CsObjectRecordName> transportConnectionName = sipRegistration.get().getConfig().getSipRoutesRouteName();
                retVal = builder.sipRoutesPlainRoutes().get(transportConnectionName);
            }

            // The first registration whose route name resolves to a plain route decides the
            // result; later base routes are not examined.
            if (retVal.isPresent())
                return retVal;
        }

        // Reached when there are no base routes at all or none of them leads through a
        // registration to a plain route.
        return PbOptional.empty();
    }

    /**
     * Creates the plain route the registration sends through: it derives the proxy IRI from the
     * wizard pages, sets the route set, transport name and flow and OPTIONS settings, and adds the
     * route to the builder under a new name. It returns empty only when the chosen IRI fails to
     * decode.
     */
    public static PbOptional<SipRoutesPlainRoute> buildPlainTransportConnection(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final SipStack sipTransport,
            final Overwrite<String> newInstanceComment,
            final SipRoutesPlainOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {

        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipTransport, "sipTransport");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(wizardMetaData, "nodeWizardMetaData");

        final RemoteSipDomainPageOptions remoteSipDomainOptions = options.getRemoteSipDomainPage();
        final ProxyPageOptions proxyOptions = options.getProxyPage();
        final SipRoutesPlainOptions.Builder optionsBuilder = newInstanceConfig.newBuilder();

        final PbOptional<SipsnIri> proxyIri;
        {
            PbOptional<SipsnIri> pIri = proxyOptions.getIri();
            // The proxy page IRI wins; only when it is absent does the remote SIP domain stand in
            // as the proxy, and if neither yields an IRI the route has no initial route set, flow
            // IRI or OPTIONS IRI.
            if (!pIri.isPresent()) {

                // toSipsnIri yields an optional, so the remote SIP domain may also give no IRI.
                pIri = remoteSipDomainOptions.getSipDomain().toSipsnIri();
            }

            if (pIri.isPresent()) {
                // A proxy IRI that cannot be decoded as a SIP IRI aborts the whole route: nothing
                // is added to the builder and the caller gets an empty result, so the registration
                // is built with no route name.
                final SipbnSipIri sipIri;
                try {
                    sipIri = SipbnSipIri.decode(pIri.get());
                } catch (PbParsingException e) {
                    return PbOptional.empty();
                }
                // The proxy IRI is used as the initial route set, so the loose-routing parameter
                // is set on it; the same rewritten IRI is also used as the flow and OPTIONS target
                // below.
                pIri = PbOptional.of(sipIri.newBuilder()
                        .setLrParameter(true)
                        .encodeToIri());
            }
            // At this point proxyIri is either empty or the decoded IRI re-encoded with loose
            // routing set.
            proxyIri = pIri;
        }

        if (proxyIri.isPresent()) {
            final SipsnRoute route = SipsnRoute.newInstance(proxyIri.get());
            // Sized for one entry, as only the proxy route is added.
            final SipdiRouteSet.Builder routeSetBuilder = SipdiRouteSet.Builder.newInstance(1);
            routeSetBuilder.add(route);
            optionsBuilder.setInitialRouteSet(routeSetBuilder.build());
        }

        // Links the route to the SIP transport by name, so the transport must already exist when
        // this is called.
        optionsBuilder.setSipStackName(sipTransport.getName());

        // The flags start empty rather than from the defaults, so this route carries exactly the
        // flow and OPTIONS flags set here, whether or not a proxy IRI exists.
        PbFlagSet<SiprtPlainFlag> plainFlags = PbFlagSet.getEmptyInstance();

        // Flow handling is enabled together with the FLOW_PRIVATE variant; the flow target is the
        // proxy when one exists.
        plainFlags = plainFlags.addKnownFlags(SiprtPlainFlag.FLOW, SiprtPlainFlag.FLOW_PRIVATE);
        if (proxyIri.isPresent())
            optionsBuilder.setFlowIri(proxyIri.get());

        // OPTIONS is enabled with OPTIONS_DOWN_ONLY, and its target is again the proxy. For
        // example, a proxy IRI p is decoded, gets the loose-routing parameter, and that one
        // rewritten IRI becomes the route set entry, the flow IRI and the OPTIONS IRI.
        plainFlags = plainFlags.addKnownFlags(SiprtPlainFlag.OPTIONS, SiprtPlainFlag.OPTIONS_DOWN_ONLY);
        if (proxyIri.isPresent())
            optionsBuilder.setOptionsIri(proxyIri.get());


        // Written once after both groups of flags are added, replacing any flags carried in the
        // caller's config.
        optionsBuilder.setFlags(plainFlags);

        // Tags the route with this run's wizard metadata, like the objects built through
        // NodeWizardUtils.
        final SipRoutesPlainRouteAnynodefeMetaData anynodefeMetaData =
                SipRoutesPlainRouteAnynodefeMetaData.Builder.newInstance()
                        .setNodeWizard(wizardMetaData)
                        .build();

        // The route gets a fresh UUID name and is added to the builder immediately, so later
        // lookups by name in the same builder find it.
        final PbOptional<SipRoutesPlainRoute> retVal = PbOptional.of(SipRoutesPlainRoute.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(optionsBuilder.build())
                .setAnynodefeMetaData(anynodefeMetaData)
                .build());
        builder.sipRoutesPlainRoutes().add(retVal.get());

        return retVal;
    }

    /**
     * Creates the registration: it sets the expiry cap, user agent, address of record, registrar,
     * transport route and authentication policy from the wizard pages and the given objects, then
     * adds it to the builder under a fresh UUID name. It always returns a present value.
     */
    public static PbOptional<SipUserAgentRegistration> buildSipRegistration(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            final PbOptional<SipRoutesPlainRoute> plainTransportConnection,
            final PbOptional<SipUserAgentStack> sipUserAgent,
            final Overwrite<String> newInstanceComment,
            final SipUserAgentRegistrationOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {

        // Every reference is checked before use; wizardMetaData is reported under the name
        // "nodeWizardMetaData".
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");
        PbArguments.checkNotNull(plainTransportConnection, "plainTransportConnection");
        PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(wizardMetaData, "nodeWizardMetaData");

        final RemoteSipDomainPageOptions remoteSipDomainOptions = options.getRemoteSipDomainPage();
        final ClientAuthenticationPageOptions clientAuthenticationOptions = options.getClientAuthenticationPage();
        final SipRegistrationPageOptions sipRegistrationOptions = options.getSipRegistrationPage();
        final SipUserAgentRegistrationOptions.Builder optionsBuilder = newInstanceConfig.newBuilder();

        // Registrations ask for an expiry of at most 480 seconds.
        optionsBuilder.setMaxExpires(480);

        // Empty only when findSipUserAgent failed in the reuse branch; the stack name then stays
        // as it was in the caller's config.
        if (sipUserAgent.isPresent())
            optionsBuilder.setSipUserAgentStackName(sipUserAgent.get().getName());

        final PbOptional<SipsnIri> aorIri;
        {
            // The registration page's AoR comes first, and the remote SIP domain is the fallback,
            // the same fallback buildPlainTransportConnection uses for the proxy.
            PbOptional<SipsnIri> aIri = sipRegistrationOptions.getAorIri();
            if (!aIri.isPresent()) {

                aIri = remoteSipDomainOptions.getSipDomain().toSipsnIri();
            }
            aorIri = aIri;
        }

        // Without either IRI no address of record is set, and the registrar IRI below stays empty
        // unless the registration page gives one.
        if (aorIri.isPresent()) {
            final SipbnAddress aorAddr = SipbnAddress.newInstance(aorIri.get());
            optionsBuilder.setAddressOfRecordAddress(aorAddr);
        }

        final PbOptional<SipsnIri> domainIri;
        {
            // An explicit registrar IRI from the registration page is taken as is, without being
            // decoded.
            PbOptional<SipsnIri> dIri = sipRegistrationOptions.getRegistrarIri();
            if (!dIri.isPresent()) {
                // With no explicit registrar IRI, the registrar is derived from the
                // address-of-record IRI with user and password removed. For example, an AoR of
                // sip:user@host gives sip:host.
                if (aorIri.isPresent()) {
                    SipbnSipIri sipAddr;
                    try {
                        sipAddr = SipbnSipIri.decode(aorIri.get());
                    } catch (PbParsingException e) {
                        // An address of record that cannot be decoded leaves the registrar IRI
                        // empty instead of failing the registration.
                        sipAddr = null;
                    }
                    if (sipAddr != null)
                        dIri = PbOptional.of(sipAddr
                                .newBuilder()
                                .setUser(PbOptional.empty())
                                .setPassword(PbOptional.empty())
                                .encodeToIri());
                }
            }
            domainIri = dIri;
        }

        // This is set even when the IRI is empty, so an empty value replaces any domain IRI
        // carried in by the new-instance config.
        optionsBuilder.setDomainIri(domainIri);

        // An empty route leaves the route name unset, so the registration is not linked to any
        // plain route.
        if (plainTransportConnection.isPresent())
            optionsBuilder.setSipRoutesRouteName(plainTransportConnection.get().getName());

        // Without a client authentication profile no policy is set, and the page credentials are
        // not used. When a profile exists, the same policy serves both client and proxy
        // authentication challenges.
        if (clientAuthenticationProfile.isPresent()) {
            final SipDialogsClientAuthenticationPolicy.Builder clientAuthenticationPolicyBuilder =
                    SipDialogsClientAuthenticationPolicy.Builder.newInstance();
            // The credentials come from the client authentication page, while the profile only
            // supplies its name.
            clientAuthenticationPolicyBuilder.setSipauthCredentials(
                    clientAuthenticationOptions.getCredentials());
            clientAuthenticationPolicyBuilder.setSipAuthenticationStackName(
                    clientAuthenticationProfile.get().getName());
            final SipDialogsClientAuthenticationPolicy clientAuthenticationPolicy = clientAuthenticationPolicyBuilder.build();
            optionsBuilder.setClientAuthenticationPolicy(clientAuthenticationPolicy);
            optionsBuilder.setClientProxyAuthenticationPolicy(clientAuthenticationPolicy);
        }

        final SipUserAgentRegistrationAnynodefeMetaData anynodefeMetaData =
                SipUserAgentRegistrationAnynodefeMetaData.Builder.newInstance()
                        .setNodeWizard(wizardMetaData)
                        .build();

        // This UUID name is what buildSipNode writes into its base route and what
        // findPlainTransportConnection later looks up.
        final PbOptional<SipUserAgentRegistration> retVal = PbOptional.of(SipUserAgentRegistration.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(optionsBuilder.build())
                .setAnynodefeMetaData(anynodefeMetaData)
                .build());
        // Added before returning, so the registration can be resolved by name in the same builder
        // by later steps.
        builder.sipUserAgentRegistrations().add(retVal.get());

        return retVal;
    }

    /**
     * Builds the SIP node config with at most one base route, pointing at the registration, then
     * delegates with a fresh name and no domain overwrites.
     */
    public static TelephonyViaSipStack buildSipNode(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<SipUserAgentStack> sipUserAgent,
            final PbOptional<SipRegistrar> sipRegistrar,
            final PbOptional<SipUserAgentRegistration> sipRegistration,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {
        // Only these three arguments are checked here; the others go on to NodeWizardUtils as
        // given.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(sipRegistration, "sipRegistration");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final CsObjectRecordName sipNodeName;
        final Overwrite<PbOptional<SipsnIri>> localSipDomain;
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain;
        final DeutscheTelekomNodeBasisPageOptions nodeBasisOptions = options.getDeutscheTelekomNodeBasisPage();
        final TelephonyViaSipOptions.Builder optionsBuilder = newInstanceConfig.newBuilder();

        // Only one base route is created, matching the node's extension range to the
        // registration's route name; without a registration the SIP node gets an empty base route
        // list.
        optionsBuilder.setBaseRouteOutgoingIgnoreMatch(true);
        // The base route list is worked out in this block; the ignore-match flag set just above
        // applies whether the list ends up empty or holding one route.
        final TelephonyViaSipRouteList baseRouteList;
        {
            TelephonyViaSipRouteList bRouteList = TelephonyViaSipRouteList.getEmptyInstance();

            if (sipRegistration.isPresent()) {
                // The match covers the extension range from the node basis page. For example, a
                // registration named R gives the list [route with match on the page's extension
                // range and route name R].
                final TelMatch match = TelMatch.Builder.newInstance()
                        .setExtensionRange(nodeBasisOptions.getExtensionRange())
                        .build();

                final TelephonyViaSipRouteList.Builder baseRouteListBuilder =
                        TelephonyViaSipRouteList.Builder.newInstance(1);
                baseRouteListBuilder.add(TelephonyViaSipRoute.Builder.newInstance()
                        .setMatch(match)
                        .setSipRoutesRouteName(sipRegistration.get().getName())
                        .build());
                bRouteList = baseRouteListBuilder.build();
            }
            baseRouteList = bRouteList;
        }

        // Replaces any base routes in the caller's config, even with an empty list.
        optionsBuilder.setBaseRoutes(baseRouteList);

        // Every call gets a fresh UUID name, so repeated runs never reuse an existing SIP node.
        sipNodeName = CsObjectRecordName.newUuidInstance();
        // Neither SIP domain is overwritten by this preset.
        localSipDomain = Overwrite.nothing();
        remoteSipDomain = Overwrite.nothing();

        return NodeWizardUtils.buildSipNode(
                options,
                builder,
                sipNodeName,
                sipUserAgent,
                sipRegistrar,
                localSipDomain,
                remoteSipDomain,
                newInstanceComment,
                optionsBuilder.build(),
                wizardMetaData);
    }

    /**
     * Hands the SIP node's name to NodeWizardUtils as the node's backend stack; buildObjects calls
     * this last.
     */
    public static TelephonyStack buildNode(
            final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
            final TelephonyViaSipStack sipNode,
            final boolean distinctVoicemailUser,
            final Overwrite<String> newInstanceComment,
            final TelephonyOptions newInstanceConfig,
            final NodeWizardMetaData wizardMetaData) {
        // Checked before getName is called on it.
        PbArguments.checkNotNull(sipNode, "sipNode");
        // The node refers to the SIP node by name as its backend stack, which is the link that the
        // find methods follow.
        return NodeWizardUtils.buildNode(
                options,
                builder,
                PbOptional.of(sipNode.getName()),
                distinctVoicemailUser,
                newInstanceComment,
                newInstanceConfig,
                wizardMetaData);
    }
}
