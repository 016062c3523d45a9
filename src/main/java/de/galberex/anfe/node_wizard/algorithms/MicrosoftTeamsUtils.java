/*
 * Assembles the chain of configuration objects that a node wizard creates for a Teams-facing SIP
 * node, adapting each template config and handing most of them to NodeWizardUtils. Each builder
 * takes the wizard's page options, the shared ConfigStatusObjectTable.Builder and a template
 * config, and returns the object it made so that the next step can reference it. The intended
 * order follows the parameters: network controller, security profile, peer whitelist, SIP
 * transport, ICE static mapping, media negotiation, client authentication, user agent, SIP node,
 * connectivity, tenant and finally the telephony node. The static mapping, connectivity and tenant
 * are added to the table builder directly here; the other steps pass it on to NodeWizardUtils.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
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
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeySourceSelection;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.cry.x509.CryX509San;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.map.static_.InMapStaticOptionsHost;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStackFlag;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;
import de.galberex.xzwo.telsip.TelsipDefaults;

/**
 * Stateless holder of static builder methods; the only state is the constant SAN list, built once
 * when the class is loaded.
 */
public final class MicrosoftTeamsUtils {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private MicrosoftTeamsUtils() {
    }

    /**
     * Built eagerly during class initialisation and shared by every security profile this class
     * creates.
     */
    private static final CryX509SanList TRUSTED_SANS = buildTrustedSans();

    /**
     * Collects the DNS names that buildNetworkSecurityProfile installs as trusted SANs; the list
     * order follows the add calls.
     */
    private static CryX509SanList buildTrustedSans() {
        // The 5 passed here equals the number of entries added below.
        CryX509SanList.Builder trustedSans = CryX509SanList.Builder.newInstance(5);
        trustedSans.add(CryX509San.newInstance(IdnaDomainName.newInstance("sip.pstnhub.microsoft.com")));
        trustedSans.add(CryX509San.newInstance(IdnaDomainName.newInstance("sip2.pstnhub.microsoft.com")));
        trustedSans.add(CryX509San.newInstance(IdnaDomainName.newInstance("sip3.pstnhub.microsoft.com")));
        trustedSans.add(CryX509San.newInstance(IdnaDomainName.newInstance("sip.pstnhub.dod.teams.microsoft.us")));
        trustedSans.add(CryX509San.newInstance(IdnaDomainName.newInstance("sip.pstnhub.gov.teams.microsoft.us")));
        return trustedSans.build();
    }

    /**
     * Returns the same shared list instance on every call rather than building a new one.
     */
    public static CryX509SanList getTrustedSans() {
        return TRUSTED_SANS;
    }

    /**
     * Pure delegation to NodeWizardUtils, kept so callers can build every step of the chain
     * through this class.
     */
    public static PbOptional<NetworkController> buildNetworkController(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment, NetworkControllerOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Takes the template profile, forces the TLS flags and installs trusted SANs, two fixed
     * trusted certificates and, for the ACME selection, a vault identity, then lets
     * NodeWizardUtils create the object. The template is only read through newBuilder, so the
     * caller's instance is left as it was.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment, NetworkSecurityProfileOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        // All changes go into this builder; nothing is written to newInstanceConfig itself.
        NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();
        // Sets the two flags that switch off the older TLS versions. Whatever flags the template
        // carried are overridden or merged according to setFlags, which is not part of this class.
        config.setFlags(InsStackFlag.DISABLE_TLS_V1, InsStackFlag.DISABLE_TLS_V1_1);
        // Starts from the template's private identity and trust options so settings not touched
        // below are kept.
        DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder = config.getPrivateDigitalIdentityAndTrustOptions().newBuilder();
        // Replaces the trusted SANs with the shared list from buildTrustedSans.
        digitalIdentityAndTrustOptionsBuilder.setTrustedSans(TRUSTED_SANS);
        // Begins from the certificates already trusted in the template, so the two added below are
        // appended to them rather than replacing them.
        CryX509CertificateList.Builder trustedCertificates = digitalIdentityAndTrustOptionsBuilder.getTrustedCertificates().newBuilder();
        CryX509Certificate baltimoreCertificate;
        try {
            // Parses a PEM literal embedded in the source. The text is fixed, so parsing either
            // always succeeds or always fails for a given build.
            baltimoreCertificate = CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n"
                    + "MIIDdzCCAl+gAwIBAgIEAgAAuTANBgkqhkiG9w0BAQUFADBaMQswCQYDVQQGEwJJ\n"
                    + "RTESMBAGA1UEChMJQmFsdGltb3JlMRMwEQYDVQQLEwpDeWJlclRydXN0MSIwIAYD\n"
                    + "VQQDExlCYWx0aW1vcmUgQ3liZXJUcnVzdCBSb290MB4XDTAwMDUxMjE4NDYwMFoX\n"
                    + "DTI1MDUxMjIzNTkwMFowWjELMAkGA1UEBhMCSUUxEjAQBgNVBAoTCUJhbHRpbW9y\n"
                    + "ZTETMBEGA1UECxMKQ3liZXJUcnVzdDEiMCAGA1UEAxMZQmFsdGltb3JlIEN5YmVy\n"
                    + "VHJ1c3QgUm9vdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKMEuyKr\n"
                    + "mD1X6CZymrV51Cni4eiVgLGw41uOKymaZN+hXe2wCQVt2yguzmKiYv60iNoS6zjr\n"
                    + "IZ3AQSsBUnuId9Mcj8e6uYi1agnnc+gRQKfRzMpijS3ljwumUNKoUMMo6vWrJYeK\n"
                    + "mpYcqWe4PwzV9/lSEy/CG9VwcPCPwBLKBsua4dnKM3p31vjsufFoREJIE9LAwqSu\n"
                    + "XmD+tqYF/LTdB1kC1FkYmGP1pWPgkAx9XbIGevOF6uvUA65ehD5f/xXtabz5OTZy\n"
                    + "dc93Uk3zyZAsuT3lySNTPx8kmCFcB5kpvcY67Oduhjprl3RjM71oGDHweI12v/ye\n"
                    + "jl0qhqdNkNwnGjkCAwEAAaNFMEMwHQYDVR0OBBYEFOWdWTCCR1jMrPoIVDaGezq1\n"
                    + "BE3wMBIGA1UdEwEB/wQIMAYBAf8CAQMwDgYDVR0PAQH/BAQDAgEGMA0GCSqGSIb3\n"
                    + "DQEBBQUAA4IBAQCFDF2O5G9RaEIFoN27TyclhAO992T9Ldcw46QQF+vaKSm2eT92\n"
                    + "9hkTI7gQCvlYpNRhcL0EYWoSihfVCr3FvDB81ukMJY2GQE/szKN+OMY3EU/t3Wgx\n"
                    + "jkzSswF07r51XgdIGn9w/xZchMB5hbgF/X++ZRGjD8ACtPhSNzkE1akxehi/oCr0\n"
                    + "Epn3o0WC4zxe9Z2etciefC7IpJ5OCBRLbf1wbWsaY71k5h+3zvDyny67G7fyUIhz\n"
                    + "ksLi4xaNmjICq44Y3ekQEe5+NauQrz4wlHrQMz2nZQ/1/I6eYs9HRCwBXbsdtTLS\n"
                    + "R9I4LtD+gdwyah617jzV/OeBHRnDJELqYzmp\n"
                    + "-----END CERTIFICATE-----"));
        } catch (PbParsingException e) {
            // A parse failure here can only come from the constant itself, so it is rethrown
            // unchecked and callers never have to handle PbParsingException.
            throw new AssertionError(e);
        }
        // Added before the second certificate, so the list keeps the template entries first, then
        // these two in this order.
        trustedCertificates.add(baltimoreCertificate);
        CryX509Certificate digiCertCertificate;
        try {
            digiCertCertificate = CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\r\n"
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
                    + "-----END CERTIFICATE-----"));
        } catch (PbParsingException e) {
            throw new AssertionError(e);
        }
        trustedCertificates.add(digiCertCertificate);
        // Writes the extended list back; without this the additions would stay in the local
        // builder and be lost.
        digitalIdentityAndTrustOptionsBuilder.setTrustedCertificates(trustedCertificates.build());
        // Only the ACME choice on the certificate source page adds an identity here; for any other
        // choice the identity settings stay as the template had them.
        if (options.getCertificateAndPrivateKeySourceSelectionPage().getSelection() == CertificateAndPrivateKeySourceSelection.ACME) {
            AcmeServicePageOptions acmeServicePage = options.getAcmeServicePage();
            AcmeAccountPageOptions acmeAccountPage = options.getAcmeAccountPage();
            AcmeOrderPageOptions acmeOrderPage = options.getAcmeOrderPage();
            // Combines the service, account and order identifiers from the three ACME pages into
            // one issuance key. This assumes each page already holds its identifier.
            AcmeCertificateIssuanceKey letsEncryptIssuanceKey = AcmeCertificateIssuanceKey.Builder.newInstance(
                    acmeServicePage.getServiceIdentifier().get(),
                    acmeAccountPage.getAccountIdentifier().get(),
                    acmeOrderPage.getOrderIdentifier().get()).build();
            // Vault mode is chosen together with the key and vault identifier set next, so the
            // profile obtains its identity certificate through the issuance key.
            digitalIdentityAndTrustOptionsBuilder.setIdentityMode(CryX509StackIdentityMode.VAULT);
            // A fresh random vault identifier is generated on every call, so two profiles built by
            // this method never share a vault identifier.
            digitalIdentityAndTrustOptionsBuilder.setIdentityCertificateIssuanceKey(letsEncryptIssuanceKey).setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());
        }
        // SET_UP_BELOW marks the private options as the ones in force. The built options are set
        // in the same chain so the mode and the data always travel together.
        config.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW).setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptionsBuilder.build());
        // Creation and registration of the profile are left to NodeWizardUtils, which receives the
        // fully adapted config.
        return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Pure delegation; no Teams-specific settings are applied to the whitelist.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, InNwInterfaceTable interfaceTable, ConfigStatusObjectTable objectTable, Overwrite<String> newInstanceComment, NetworkPeerWhitelistOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds the SIP transport from the template with the MICROSOFT_TEAMS transport defaults and
     * the SBC FQDN as override host. No network mapping is used.
     */
    public static SipStack buildSipTransport(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, NetworkSecurityProfile networkSecurityProfile, PbOptional<NetworkPeerWhitelist> networkPeerWhitelist, Overwrite<String> newInstanceComment, SipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        // The FQDN entered on the SBC FQDN page is read here and used as the transport's override
        // host below.
        SbcFqdnPageOptions sbcFqdnPage = options.getSbcFqdnPage();
        SipOptions.Builder config = newInstanceConfig.newBuilder();
        SipTransportLayerOptions.Builder transportOptions = config.getTransportOptions().newBuilder();
        // Defaults are set before the override host so the host set next is the explicit value on
        // top of those defaults.
        transportOptions.setDefaults(SiptpDefaults.MICROSOFT_TEAMS);
        // The FQDN string is converted with SipsnHost.fromString; how malformed input is handled
        // depends on that method.
        transportOptions.setOverrideHost(SipsnHost.fromString(sbcFqdnPage.getSbcFqdn()));
        config.setTransportOptions(transportOptions.build());
        // Passed as empty so the transport is built without a network mapping.
        PbOptional<NetworkMapping> networkMapping = PbOptional.empty();
        // Controller, security profile and whitelist are forwarded unchanged; only the config and
        // the empty mapping come from this method.
        return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Creates the static mapping that buildMediaNegotiation later references by name for ICE, and
     * adds it to the table builder directly instead of going through NodeWizardUtils.
     */
    public static NetworkStaticMapping buildIceNetworkStaticMapping(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment, NetworkStaticMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        SbcFqdnPageOptions sbcFqdnPage = options.getSbcFqdnPage();
        NetworkStaticMappingOptions.Builder config = newInstanceConfig.newBuilder();
        // The host is set only when the FQDN passes InMapStaticOptionsHost.isOk; otherwise the
        // mapping keeps whatever host the template had, and no error is raised.
        if (InMapStaticOptionsHost.isOk(sbcFqdnPage.getSbcFqdn())) {
            config.setHost(InMapStaticOptionsHost.newInstance(sbcFqdnPage.getSbcFqdn()));
        }
        // Each call gets a new UUID-based record name. The comment is the caller's override when
        // one is given, otherwise the comment from the name page.
        NetworkStaticMapping result = NetworkStaticMapping.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(config.build())
                .build();
        // Registering in the shared table builder is what makes the mapping part of the resulting
        // configuration; the returned object is for wiring the next step.
        builder.networkStaticMappings().add(result);
        return result;
    }

    /**
     * Builds SDP media negotiation with the MICROSOFT_TEAMS defaults and points its ICE options at
     * the given static mapping, so the mapping must be built first.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, NetworkStaticMapping iceNetworkStaticMapping, Overwrite<String> newInstanceComment, MediaNegotiationViaSdpOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(iceNetworkStaticMapping, "iceNetworkStaticMapping");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();
        // Must come before initIceOptions below, which derives fresh ICE options from
        // config.getDefaults().
        config.setDefaults(MnsDefaults.MICROSOFT_TEAMS);
        MediaNegotiationNetworkOptions.Builder networkOptions = config.getNetworkOptions().newBuilder();
        // Template ICE options are kept when present. Otherwise initial ones are made from the
        // defaults just set, so either way only the mapping name is changed next.
        IceOptions iceOptions = networkOptions.getIceOptions().orElse(MediaNegotiationNetworkOptions.initIceOptions(config.getDefaults()));
        // Links ICE to the static mapping by its record name; the mapping object itself is not
        // stored.
        iceOptions = iceOptions.newBuilder().setNetworkStaticMappingName(iceNetworkStaticMapping.getName()).build();
        networkOptions.setIceOptions(iceOptions);
        config.setNetworkOptions(networkOptions.build());
        // Empty, so media negotiation is built without a network mapping, as in buildSipTransport.
        PbOptional<NetworkMapping> networkMapping = PbOptional.empty();
        return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Pure delegation; the result may be empty and is passed as is to buildSipUserAgent.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment, SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds the user agent from the transport, media negotiation and optional client
     * authentication, with the MICROSOFT_TEAMS user agent defaults applied to the template.
     */
    public static SipUserAgentStack buildSipUserAgent(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport, MediaNegotiationViaSdpStack mediaNegotiation, PbOptional<SipAuthenticationStack> clientAuthenticationProfile, Overwrite<String> newInstanceComment, SipUserAgentOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();
        config.setDefaults(SipuaDefaults.MICROSOFT_TEAMS);
        // No server authentication profile is used, so an empty one is passed.
        PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();
        return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, serverAuthenticationProfile, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Builds the SIP node on top of the given user agent with the MICROSOFT_TEAMS telephony
     * defaults. No registrar is used, and neither SIP domain is overridden.
     */
    public static TelephonyViaSipStack buildSipNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipUserAgentStack sipUserAgent, CsObjectRecordName sipNodeName, Overwrite<String> newInstanceComment, TelephonyViaSipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        // Overwrite.nothing leaves the local SIP domain to NodeWizardUtils instead of forcing a
        // value; the remote domain below is handled the same way.
        Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
        // Empty, so the node is built without a registrar.
        PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();
        TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();
        // Only the defaults are changed; every other setting comes from the template.
        config.setDefaults(TelsipDefaults.MICROSOFT_TEAMS);
        return NodeWizardUtils.buildSipNode(options, builder, sipNodeName, PbOptional.of(sipUserAgent), sipRegistrar, localSipDomain, remoteSipDomain, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Creates the connectivity object that references the SIP node by name and adds it to the
     * table builder. Unlike the delegating steps, every argument is checked for null first.
     */
    public static MsTeamsConnectivity buildMsTeamsConnectivity(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, TelephonyViaSipStack sipNode, Overwrite<String> newInstanceComment, MsTeamsConnectivityOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipNode, "sipNode");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");
        MsTeamsConnectivityOptions.Builder config = newInstanceConfig.newBuilder();
        // Stores only the node's record name; the link is resolved by name, so the node must be in
        // the same table.
        config.setCloudSipNodeName(sipNode.getName());
        // Wraps the wizard metadata so the object can later be recognised as created by the node
        // wizard.
        MsTeamsConnectivityAnynodefeMetaData metaData = MsTeamsConnectivityAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
        // Same naming and comment rule as the static mapping: a new UUID name, with the caller's
        // comment or else the name page's comment.
        MsTeamsConnectivity result = MsTeamsConnectivity.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(newInstanceComment.orElse(options.getNamePage().getComment())).setConfig(config.build()).setAnynodefeMetaData(metaData).build();
        // Registers the connectivity in the shared table builder before it is returned.
        builder.msTeamsConnectivitys().add(result);
        return result;
    }

    /**
     * Convenience overload for the common case: the connectivity is always present and no media
     * negotiation extension is used.
     */
    public static MsTeamsTenant buildMsTeamsTenant(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, MsTeamsConnectivity msTeamsConnectivity, Overwrite<String> newInstanceComment, MsTeamsTenantOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        // Empty, so the tenant is built with media bypass (mpo) left as the template has it.
        final PbOptional<MediaNegotiationMsTeamsExt> mediaNegotiationMsTeamsExt = PbOptional.empty();
        return buildMsTeamsTenant(options, builder, PbOptional.of(msTeamsConnectivity), mediaNegotiationMsTeamsExt, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Creates the tenant from the template, linking the optional connectivity and optional media
     * negotiation extension by name and setting the FQDN from the SBC FQDN page, then adds it to
     * the table builder.
     */
    public static MsTeamsTenant buildMsTeamsTenant(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<MsTeamsConnectivity> msTeamsConnectivity, PbOptional<MediaNegotiationMsTeamsExt> mediaNegotiationMsTeamsExt, Overwrite<String> newInstanceComment, MsTeamsTenantOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(msTeamsConnectivity, "msTeamsConnectivity");
        PbArguments.checkNotNull(mediaNegotiationMsTeamsExt, "mediaNegotiationMsTeamsExt");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");
        SbcFqdnPageOptions sbcFqdnPage = options.getSbcFqdnPage();
        MsTeamsTenantOptions.Builder config = newInstanceConfig.newBuilder();
        // When absent, the connectivity name stays as in the template rather than being cleared.
        if (msTeamsConnectivity.isPresent()) {
            config.setConnectivityName(msTeamsConnectivity.get().getName());
        }
        // Presence of the extension both turns mpo on and names the extension; when absent,
        // neither setting is touched, so a template with mpo on keeps it.
        if (mediaNegotiationMsTeamsExt.isPresent()) {
            config.setMpo(true);
            config.setMpoMediaNegoatiationMsTeamsExtName(mediaNegotiationMsTeamsExt.get().getName());
        }
        // The FQDN is always taken from the SBC FQDN page, replacing any template value, and
        // unlike buildIceNetworkStaticMapping it is not validated here.
        config.setFqdn(sbcFqdnPage.getSbcFqdn());
        MsTeamsTenantAnynodefeMetaData metaData = MsTeamsTenantAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();
        // New UUID name and the usual comment fallback; the metadata marks the tenant as created
        // by the node wizard.
        MsTeamsTenant result = MsTeamsTenant.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(newInstanceComment.orElse(options.getNamePage().getComment())).setConfig(config.build()).setAnynodefeMetaData(metaData).build();
        builder.msTeamsTenants().add(result);
        return result;
    }

    /**
     * Final step: builds the telephony node linked to the given tenant, with voicemailSpecific and
     * the template passed through to NodeWizardUtils.
     */
    public static TelephonyStack buildNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, MsTeamsTenant msTeamsTenant, boolean voicemailSpecific, Overwrite<String> newInstanceComment, TelephonyOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(msTeamsTenant, "msTeamsTenant");
        // The tenant is linked by its record name, wrapped as present, so the node always refers
        // to a tenant.
        return NodeWizardUtils.buildNode(options, builder, PbOptional.of(msTeamsTenant.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
}
