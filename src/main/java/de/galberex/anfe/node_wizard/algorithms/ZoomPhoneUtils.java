/*
 * Adapts the generic node-wizard build steps to one preset. Each public method adjusts the
 * incoming options object and then delegates to NodeWizardUtils, passing the shared
 * ConfigStatusObjectTable.Builder and NodeWizardMetaData. The adjustments include disabling DNS
 * name queries, adding trusted SANs and root certificates, setting secure SIP transport defaults,
 * choosing media defaults and building routes and domains. The methods chain through their
 * parameters: the controller feeds static mapping and the whitelist, and static mapping feeds
 * mapping. Security profile, mapping and whitelist feed SIP transport; transport and media
 * negotiation feed the user agent; user agent, registrar and load balancing feed the SIP node,
 * which feeds buildNode. Only the whitelist method writes into the table builder itself, replacing
 * the object the generic step produced.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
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
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeySourceSelection;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.cry.x509.CryX509San;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.tel.match.TelMatch;

/**
 * Static helpers only, with no fields, so each call works solely on its arguments and the table
 * builder handed in by the caller.
 */
public class ZoomPhoneUtils {

    /**
     * Takes the DNS options from the incoming config, or the NetworkControllerOptions default when
     * none are set, and turns on setDisableQueryDomainNames. It rebuilds the controller config
     * with them and passes it to the generic builder; every other controller field passes through
     * as given.
     */
    public static PbOptional<NetworkController> buildNetworkController(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            Overwrite<String> newInstanceComment,
            NetworkControllerOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData
    ) {
        // disable querying of domain names on network controller
        final InDnsOptions inDnsOptions =
                newInstanceConfig.getDnsOptions().orDefault( NetworkControllerOptions.getDnsOptionsDefault() )
                        .newBuilder()
                        .setDisableQueryDomainNames( true )
                        .build();
        // From here on the parameter refers to the rebuilt config, so the delegation below sees
        // the disabled domain-name queries rather than the caller's original DNS options.
        newInstanceConfig = // NOPMD AvoidReassigningParameters
                newInstanceConfig.newBuilder()
                        .setDnsOptions( inDnsOptions )
                        .build();

        return NodeWizardUtils.buildNetworkController(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData );
    }

    /**
     * Extends the private trust options with one wildcard domain SAN and two embedded root
     * certificates. When ACME was selected, it also switches identity to vault mode with an ACME
     * issuance key. It then marks the profile as SET_UP_BELOW, adds DISABLE_SUBJECT_CHECKS to the
     * certificate flags and delegates the finished options.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkSecurityProfileOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData
    ) {
        // This builder collects every change in the method and is only built when passed to
        // NodeWizardUtils at the end, so all setters below land in that one result.
        final NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();

        // Starts from the existing private options, so SANs and certificates already present in
        // the incoming config are kept and the entries below are appended to them.
        final DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder = config
                .getPrivateDigitalIdentityAndTrustOptions()
                .newBuilder();

        // list trusted SANs

        final CryX509SanList.Builder trustedSansBuilder = privateDigitalIdentityAndTrustOptionsBuilder.getTrustedSans()
                .newBuilder();
        // Appended rather than set: an incoming list of n SANs leaves with n+1, the wildcard
        // domain being the last.
        trustedSansBuilder.add( CryX509San.newInstance( IdnaDomainName.newInstance( "*.zoom.us" ) ) );
        privateDigitalIdentityAndTrustOptionsBuilder.setTrustedSans( trustedSansBuilder.build() );

        // list trusted certificates

        final CryX509CertificateList.Builder trustedCertificates =
                privateDigitalIdentityAndTrustOptionsBuilder.getTrustedCertificates().newBuilder();
        // getTrustedCertificates parses two fixed PEM literals on every call and throws
        // AssertionError if either fails, so such a failure surfaces here before any profile is
        // built.
        trustedCertificates.addAll( getTrustedCertificates() );
        privateDigitalIdentityAndTrustOptionsBuilder.setTrustedCertificates( trustedCertificates.build() );

        // for identity and issuance we set the ACME key
        // (only with ACME cert issuance, not set otherwise)
        if ( options.getCertificateAndPrivateKeySourceSelectionPage().getSelection()
                == CertificateAndPrivateKeySourceSelection.ACME ) {

            // Reached only for the ACME selection. The service, account and order identifiers are
            // read with get(), so this branch expects all three wizard pages to hold an identifier
            // at this point.
            final AcmeServicePageOptions acmeServicePage = options.getAcmeServicePage();
            final AcmeAccountPageOptions acmeAccountPage = options.getAcmeAccountPage();
            final AcmeOrderPageOptions acmeOrderPage = options.getAcmeOrderPage();

            // The key combines service, account and order identifiers in exactly that argument
            // order.
            final AcmeCertificateIssuanceKey letsEncryptIssuanceKey =
                    AcmeCertificateIssuanceKey.Builder.newInstance(
                            acmeServicePage.getServiceIdentifier().get(),
                            acmeAccountPage.getAccountIdentifier().get(),
                            acmeOrderPage.getOrderIdentifier().get() )
                            .build();

            // A fresh random PbIdentifier is used as vault identifier, so two wizard runs produce
            // different vault ids. For non-ACME selections, identity mode, issuance key and vault
            // identifier keep whatever the incoming options carried.
            privateDigitalIdentityAndTrustOptionsBuilder.setIdentityMode( CryX509StackIdentityMode.VAULT );
            privateDigitalIdentityAndTrustOptionsBuilder
                    .setIdentityCertificateIssuanceKey( letsEncryptIssuanceKey )
                    .setIdentityVaultIdentifier( PbIdentifier.newRandomInstance() );
        }

        // set up settings

        config.setDigitalIdentityAndTrustSetUp( DigitalIdentityAndTrustSetUp.SET_UP_BELOW )
                .setPrivateDigitalIdentityAndTrustOptions( privateDigitalIdentityAndTrustOptionsBuilder.build() );

        // Falls back to the default flags derived from config.getDefaults() when no explicit flags
        // are set, so the flag added below extends the effective set instead of replacing it with
        // a single flag.
        PbFlagSet<InsStackCertificateFlag> certificateFlags =
                config.getCertificateFlags().orDefault(
                        NetworkSecurityProfileOptions.getCertificateFlagsDefault( config.getDefaults() ) );

        // This disables the hostname matching for the certificates.
        certificateFlags =
                certificateFlags.addKnownFlags( InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS );

        // addKnownFlags returns the extended set, which was assigned back above; this stores that
        // extended set, not the original one.
        config.setCertificateFlags( certificateFlags );

        // The delegated options keep every field of the incoming profile except the trust set-up,
        // private trust options and certificate flags changed above.
        return NodeWizardUtils.buildNetworkSecurityProfile(
                options,
                builder,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData );
    }

    /**
     * Pure pass-through: static mappings get no preset-specific change, and the arguments reach
     * NodeWizardUtils in the same order.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final Overwrite<String> newInstanceComment,
            final NetworkStaticMappingOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData ) {

        // The controller optional is forwarded unchanged, including when it is empty.
        return NodeWizardUtils.buildNetworkStaticMapping(
                options,
                builder,
                networkController,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData );
    }

    /**
     * Pure pass-through to the generic mapping step; the static mapping result from
     * buildNetworkStaticMapping is forwarded as the dependency.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkStaticMapping> networkStaticMapping,
            final Overwrite<String> newInstanceComment,
            final NetworkMappingOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData
    ) {
        return NodeWizardUtils.buildNetworkMapping(
                options,
                builder,
                networkStaticMapping,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData );
    }

    /**
     * Turns the wizard's load-balancing target IRIs into filter entries and lets the generic step
     * create the whitelist. It then swaps those entries into the returned object's config and
     * writes the rebuilt object back into the shared table builder before returning it.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final InNwInterfaceTable interfaceTable,
            final ConfigStatusObjectTable objectTable,
            final Overwrite<String> newInstanceComment,
            final NetworkPeerWhitelistOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData ) {

        // No entries are set on this builder; it is built unchanged for the generic call, and the
        // collected entries are applied to the returned object instead.
        final NetworkPeerWhitelistOptions.Builder config = newInstanceConfig.newBuilder();

        // whitelist the targets (in case they are known beforehand)

        final InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance();
        // Targets without an IRI are skipped, as are IRIs for which InFilterEntry.of yields empty.
        // For example, three targets, one lacking an IRI and one not convertible, give a list with
        // a single entry.
        final SiplbTargetAndNameList targets = options.getSiplbTargets().getTargetList();
        for ( final SiplbTargetAndName target : targets ) {
            if ( target.getIri().isPresent() ) {
                final PbOptional<InFilterEntry> entry = InFilterEntry.of( target.getIri().get() );
                if ( entry.isPresent() ) {
                    entriesBuilder.add( entry.get() );
                }
            }
        }

        // The generic step receives the config without the collected entries; its result is
        // rebuilt below.
        PbOptional<NetworkPeerWhitelist> newObject = NodeWizardUtils.buildNetworkPeerWhitelist(
                options,
                builder,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData );

        // first create the plain object
        // then we replace it with the new config

        final NetworkPeerWhitelistOptions newObjectConfig =
                newObject.get().getConfig().newBuilder()
                        .setEntries( entriesBuilder.build() )
                        .build();
        // setEntries replaces the entry list from the generic object's config rather than
        // appending to it, so only the target entries end up in the returned object, possibly
        // none.
        newObject = PbOptional.of( newObject.get().newBuilder().setConfig( newObjectConfig ).build() );

        // Puts the rebuilt whitelist into the shared table builder so that the table and the
        // returned optional carry the same entries.
        builder.networkPeerWhitelists().replace( newObject.get() );
        return newObject;
    }

    /**
     * Sets the transport-layer defaults to SiptpDefaults.STANDARD_SECURE while keeping the other
     * transport options. It delegates with the given controller, security profile, mapping and
     * whitelist untouched.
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
            final NodeWizardMetaData nodeWizardMetaData ) {

        // set defaults to STANDARD_SECURE

        final SipTransportLayerOptions sipTransportLayerOptions =
                newInstanceConfig.getTransportOptions().newBuilder()
                        .setDefaults( SiptpDefaults.STANDARD_SECURE )
                        .build();
        // Only the transport options are swapped; every other field of the incoming SIP options
        // reaches the generic builder as given.
        final SipOptions config =
                newInstanceConfig.newBuilder()
                        .setTransportOptions( sipTransportLayerOptions )
                        .build();

        return NodeWizardUtils.buildSipTransport(
                options,
                builder,
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                newInstanceComment,
                config,
                nodeWizardMetaData );
    }


    /**
     * Sets the media-negotiation defaults to MnsDefaults.ZOOM_PHONE, overriding whatever defaults
     * the incoming config carried, and keeps all its other fields before delegating.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final PbOptional<NetworkMapping> networkMapping,
            final Overwrite<String> newInstanceComment,
            final MediaNegotiationViaSdpOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData ) {

        final MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();

        // set defaults to ZOOM_PHONE
        config.setDefaults( MnsDefaults.ZOOM_PHONE );

        return NodeWizardUtils.buildMediaNegotiation(
                options,
                builder,
                networkController,
                networkMapping,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData );
    }

    /**
     * Rejects a null config up front, then delegates with two empty optionals in the two positions
     * the generic builder takes after the media negotiation stack.
     */
    public static SipUserAgentStack buildSipUserAgent(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final SipStack sipTransport,
            final MediaNegotiationViaSdpStack mediaNegotiation,
            final Overwrite<String> newInstanceComment,
            final SipUserAgentOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData ) {

        PbArguments.checkNotNull( newInstanceConfig, "newInstanceConfig" );

        return NodeWizardUtils.buildSipUserAgent(
                options,
                builder,
                sipTransport,
                mediaNegotiation,
                PbOptional.empty(),
                PbOptional.empty(),
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData );
    }

    /**
     * Builds the base routes from the load-balancing stack, if one is given, and picks the remote
     * SIP domain from the wizard page or a fixed fallback literal. The local domain is left as
     * Overwrite.nothing(), and the registrar and user agent pass through unchanged.
     */
    public static TelephonyViaSipStack buildSipNode(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final CsObjectRecordName sipNodeName,
            final PbOptional<SipUserAgentStack> sipUserAgent,
            final PbOptional<SipRegistrar> sipRegistrar,
            final PbOptional<SipLoadBalancingStack> sipLoadBalancingStack,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData ) {

        PbArguments.checkNotNull( options, "options" );
        PbArguments.checkNotNull( sipLoadBalancingStack, "sipRegistration" );
        PbArguments.checkNotNull( newInstanceConfig, "newInstanceConfig" );

        // This builder receives only the base routes below; all other fields of the incoming SIP
        // node options pass through.
        final TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();

        // create base routing

        TelephonyViaSipRouteList baseTransportConnections = TelephonyViaSipRouteList.getEmptyInstance();

        // With a load-balancing stack, one route matches every call via
        // TelMatch.getMatchAlwaysInstance and points at that stack's name. Without one, the empty
        // list from above is kept.
        if ( sipLoadBalancingStack.isPresent() ) {

            final TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder =
                    TelephonyViaSipRouteList.Builder.newInstance( 1 );

            baseTransportConnectionsBuilder.add(
                    TelephonyViaSipRoute.Builder.newInstance()
                            .setMatch( TelMatch.getMatchAlwaysInstance() )
                            .setSipRoutesRouteName( sipLoadBalancingStack.get().getName() )
                            .build() );

            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }
        // Always set, so base routes from the incoming config never survive: the result is either
        // empty or the single catch-all route.
        config.setBaseRoutes( baseTransportConnections );

        // set remote domain name

        Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        // localSipDomain is assigned nowhere below, so the generic builder always receives
        // Overwrite.nothing() for it.
        Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();

        // possible user input for remote SIP domain
        if ( options.getRemoteSipDomainPage().getSipDomain().getIri().isPresent() ) {

            // A present IRI on the remote domain page takes precedence over the fallback; the
            // optional is wrapped as it stands.
            remoteSipDomain = Overwrite.ofNullable( options.getRemoteSipDomainPage().getSipDomain().getIri() );
        }
        // no user input? => set defaults
        else {
            try {
                // Fallback parsed from a fixed literal. If parsing throws PbParsingException, the
                // catch leaves remoteSipDomain as Overwrite.nothing().
                remoteSipDomain = Overwrite.ofNullable( PbOptional.of( SipsnIri.fromUri( "sip:zoom.us" ) ) );
            }
            catch ( final PbParsingException ignored ) {
            }
        }

        // The load-balancing stack is not forwarded here; it only shapes the base routes already
        // stored in config.
        return NodeWizardUtils.buildSipNode(
                options,
                builder,
                sipNodeName,
                sipUserAgent,
                sipRegistrar,
                localSipDomain,
                remoteSipDomain,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData );
    }

    /**
     * Requires a non-null SIP node and forwards only its name, wrapped as a present optional, to
     * the generic builder. voicemailSpecific and the remaining arguments are passed through
     * unchanged.
     */
    public static TelephonyStack buildNode(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final TelephonyViaSipStack sipNode,
            final boolean voicemailSpecific,
            final Overwrite<String> newInstanceComment,
            final TelephonyOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData ) {

        PbArguments.checkNotNull( sipNode, "sipNode" );

        return NodeWizardUtils.buildNode(
                options,
                builder,
                PbOptional.of( sipNode.getName() ),
                voicemailSpecific,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData );
    }

    /**
     * Parses two PEM literals into certificates and returns them in a new list. A parse failure of
     * these fixed literals is treated as an impossible state and rethrown as AssertionError,
     * wrapping the parsing exception.
     */
    private static CryX509CertificateList getTrustedCertificates() {
        final CryX509CertificateList.Builder trustedCertificatesBuilder = CryX509CertificateList.Builder.newInstance();

        final CryX509Certificate firstCertificate;
        try {
            firstCertificate = CryX509Certificate.newInstance( CryPem.newInstanceFromString(
                    "-----BEGIN CERTIFICATE-----\r\n"
                            + "MIIDrzCCApegAwIBAgIQCDvgVpBCRrGhdWrJWZHHSjANBgkqhkiG9w0BAQUFADBh\r\n"
                            + "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\r\n"
                            + "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBD\r\n"
                            + "QTAeFw0wNjExMTAwMDAwMDBaFw0zMTExMTAwMDAwMDBaMGExCzAJBgNVBAYTAlVT\r\n"
                            + "MRUwEwYDVQQKEwxEaWdpQ2VydCBJbmMxGTAXBgNVBAsTEHd3dy5kaWdpY2VydC5j\r\n"
                            + "b20xIDAeBgNVBAMTF0RpZ2lDZXJ0IEdsb2JhbCBSb290IENBMIIBIjANBgkqhkiG\r\n"
                            + "9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4jvhEXLeqKTTo1eqUKKPC3eQyaKl7hLOllsB\r\n"
                            + "CSDMAZOnTjC3U/dDxGkAV53ijSLdhwZAAIEJzs4bg7/fzTtxRuLWZscFs3YnFo97\r\n"
                            + "nh6Vfe63SKMI2tavegw5BmV/Sl0fvBf4q77uKNd0f3p4mVmFaG5cIzJLv07A6Fpt\r\n"
                            + "43C/dxC//AH2hdmoRBBYMql1GNXRor5H4idq9Joz+EkIYIvUX7Q6hL+hqkpMfT7P\r\n"
                            + "T19sdl6gSzeRntwi5m3OFBqOasv+zbMUZBfHWymeMr/y7vrTC0LUq7dBMtoM1O/4\r\n"
                            + "gdW7jVg/tRvoSSiicNoxBN33shbyTApOB6jtSj1etX+jkMOvJwIDAQABo2MwYTAO\r\n"
                            + "BgNVHQ8BAf8EBAMCAYYwDwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQUA95QNVbR\r\n"
                            + "TLtm8KPiGxvDl7I90VUwHwYDVR0jBBgwFoAUA95QNVbRTLtm8KPiGxvDl7I90VUw\r\n"
                            + "DQYJKoZIhvcNAQEFBQADggEBAMucN6pIExIK+t1EnE9SsPTfrgT1eXkIoyQY/Esr\r\n"
                            + "hMAtudXH/vTBH1jLuG2cenTnmCmrEbXjcKChzUyImZOMkXDiqw8cvpOp/2PV5Adg\r\n"
                            + "06O/nVsJ8dWO41P0jmP6P6fbtGbfYmbW0W5BjfIttep3Sp+dWOIrWcBAI+0tKIJF\r\n"
                            + "PnlUkiaY4IBIqDfv8NZ5YBberOgOzW6sRBc4L0na4UU+Krk2U886UAb3LujEV0ls\r\n"
                            + "YSEY1QSteDwsOoBrp+uvFRTp2InBuThs4pFsiv9kuXclVzDAGySj4dzp30d8tbQk\r\n"
                            + "CAUw7C29C79Fv1C5qfPrmAESrciIxpg0X40KPMbp1ZWVbd4=\r\n"
                            + "-----END CERTIFICATE-----\r\n"
            ) );
        }
        catch ( final PbParsingException e ) {
            throw new AssertionError( e );
        }
        // Insertion order fixes list order: the first literal becomes index 0, the second index 1.
        trustedCertificatesBuilder.add( firstCertificate );

        final CryX509Certificate secondCertificate;
        try {
            secondCertificate = CryX509Certificate.newInstance( CryPem.newInstanceFromString(
                    "-----BEGIN CERTIFICATE-----\r\n"
                            + "MIIDjjCCAnagAwIBAgIQAzrx5qcRqaC7KGSxHQn65TANBgkqhkiG9w0BAQsFADBh\r\n"
                            + "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\r\n"
                            + "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBH\r\n"
                            + "MjAeFw0xMzA4MDExMjAwMDBaFw0zODAxMTUxMjAwMDBaMGExCzAJBgNVBAYTAlVT\r\n"
                            + "MRUwEwYDVQQKEwxEaWdpQ2VydCBJbmMxGTAXBgNVBAsTEHd3dy5kaWdpY2VydC5j\r\n"
                            + "b20xIDAeBgNVBAMTF0RpZ2lDZXJ0IEdsb2JhbCBSb290IEcyMIIBIjANBgkqhkiG\r\n"
                            + "9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuzfNNNx7a8myaJCtSnX/RrohCgiN9RlUyfuI\r\n"
                            + "2/Ou8jqJkTx65qsGGmvPrC3oXgkkRLpimn7Wo6h+4FR1IAWsULecYxpsMNzaHxmx\r\n"
                            + "1x7e/dfgy5SDN67sH0NO3Xss0r0upS/kqbitOtSZpLYl6ZtrAGCSYP9PIUkY92eQ\r\n"
                            + "q2EGnI/yuum06ZIya7XzV+hdG82MHauVBJVJ8zUtluNJbd134/tJS7SsVQepj5Wz\r\n"
                            + "tCO7TG1F8PapspUwtP1MVYwnSlcUfIKdzXOS0xZKBgyMUNGPHgm+F6HmIcr9g+UQ\r\n"
                            + "vIOlCsRnKPZzFBQ9RnbDhxSJITRNrw9FDKZJobq7nMWxM4MphQIDAQABo0IwQDAP\r\n"
                            + "BgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB/wQEAwIBhjAdBgNVHQ4EFgQUTiJUIBiV\r\n"
                            + "5uNu5g/6+rkS7QYXjzkwDQYJKoZIhvcNAQELBQADggEBAGBnKJRvDkhj6zHd6mcY\r\n"
                            + "1Yl9PMWLSn/pvtsrF9+wX3N3KjITOYFnQoQj8kVnNeyIv/iPsGEMNKSuIEyExtv4\r\n"
                            + "NeF22d+mQrvHRAiGfzZ0JFrabA0UWTW98kndth/Jsw1HKj2ZL7tcu7XUIOGZX1NG\r\n"
                            + "Fdtom/DzMNU+MeKNhJ7jitralj41E6Vf8PlwUHBHQRFXGU7Aj64GxJUTFy8bJZ91\r\n"
                            + "8rGOmaFvE7FBcf6IKshPECBV1/MUReXgRPTqh5Uykw7+U0b6LJ3/iyK5S9kJRaTe\r\n"
                            + "pLiaWN0bfVKfjllDiIGknibVb63dDcY3fe0Dkhvld1927jyNxF1WW6LZZm6zNTfl\r\n"
                            + "MrY=\r\n"
                            + "-----END CERTIFICATE-----\r\n"
            ) );
        }
        catch ( final PbParsingException e ) {
            throw new AssertionError( e );
        }
        trustedCertificatesBuilder.add( secondCertificate );

        return trustedCertificatesBuilder.build();
    }
}
