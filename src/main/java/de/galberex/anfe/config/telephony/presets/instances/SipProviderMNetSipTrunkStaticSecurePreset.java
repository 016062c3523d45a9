/*
 * Builds one fixed telephony stack preset for a SIP trunk provider that connects over secured
 * transport, and hands it out through a static accessor. The static initializer loads the preset's
 * default initialization and page options, derives a builder from each nested option group,
 * changes a few values and writes each group back, from the innermost level outward.
 * Initialization options (network security, SIP transport, SDP media negotiation, SIP user agent)
 * are finished and stored before the page options (certificates, domains, proxy, asserted address,
 * number rewriting) are started. Two private helpers supply the remote SIP domain and the outgoing
 * number rewrite table; both are called only while the pages are built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SubjectAlternativeNamesPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.TrustedCertificatesPageOptions;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.cry.x509.CryX509San;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.imn.ImnDefaults;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.payload.MnsPayloadFlag;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/**
 * Non-instantiable holder: it has only static state, a static accessor and a private constructor,
 * and its preset is built once, when the class is initialized.
 */
public final class SipProviderMNetSipTrunkStaticSecurePreset {
    /**
     * Assigned exactly once, as the last step of the static initializer, so every call to
     * getInstance returns this same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The provider preset is created with a fixed identifier string and a separate display
        // label; the trailing false is passed through as given. Every later builder in this block
        // is derived from this one.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("2F360807-DFF5-45B4-AB68-AEE1580981C6"),
                "M-net SIP-Trunk Static (secure)", false);
        // Each option group below follows the same cycle: read the current value from its parent,
        // call newBuilder, change it, then build it and set it back on the parent. If the final
        // set call is skipped, the changes are lost.
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization()
                .newBuilder();
        {
            // The network controller options are copied and written back unchanged; the block only
            // keeps the same shape as the other groups.
            NetworkControllerOptions.Builder networkControllerOptionsBuilder = initializationBuilder
                    .getNetworkControllerOptions()
                    .newBuilder();
            {
                // nothing to do
            }
            initializationBuilder.setNetworkControllerOptions(networkControllerOptionsBuilder.build());
        }
        {
            // Subject checks in certificate verification are turned off here. Only the certificate
            // flag is set, and the rest of the security profile keeps the values it had.
            NetworkSecurityProfileOptions.Builder networkSecurityProfileOptionsBuilder = initializationBuilder
                    .getNetworkSecurityProfileOptions()
                    .newBuilder();
            {
                // Disable subject checks in the certificate verification
                networkSecurityProfileOptionsBuilder
                        .setCertificateFlags(InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS);
            }
            initializationBuilder.setNetworkSecurityProfileOptions(networkSecurityProfileOptionsBuilder.build());
        }
        {
            // SIP options contain the transport options, so the transport builder is built and set
            // on the SIP builder first, and only after that is the SIP builder built and stored at
            // the initialization level.
            SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions()
                    .newBuilder();

            SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions()
                    .newBuilder();
            {
                // Switches the SIP transport layer to the STANDARD_SECURE set of defaults. This
                // matches the STANDARD_SECURE defaults chosen for media negotiation below.
                sipTransportOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);
            }
            sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
            initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        }
        {
            // This block sets three things on media negotiation: the secure defaults, a payload
            // flag, and transport IMN options that use provider defaults.
            MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder =
                    initializationBuilder.getMediaNegotiationViaSdpOptions()
                            .newBuilder();
            {
                {
                    // Sets STANDARD_SECURE as the media negotiation defaults on the builder. The
                    // builder is written back into initializationBuilder only later, when the
                    // block ends.
                    mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);
                    // Turns on the flag for mirroring RTP payload types.
                    mediaNegotiationViaSdpOptionsBuilder.setPayloadFlags(MnsPayloadFlag.RTP_MIRROR_PAYLOAD_TYPES);
                    // The transport IMN options are read from the options that
                    // initializationBuilder holds right now, not from the builder changed on the
                    // lines above. If no explicit value is present, orDefault falls back to the
                    // default computed from those options' defaults. The result is then copied and
                    // switched to PROVIDER defaults.
                    ImnOptions transportImnOptions = initializationBuilder
                            .getMediaNegotiationViaSdpOptions().getTransportImnOptions()
                            .orDefault(MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(
                                    initializationBuilder.getMediaNegotiationViaSdpOptions().getDefaults()));
                    // current (or default) transport IMN options, switched to provider defaults
                    transportImnOptions = transportImnOptions.newBuilder()
                            .setDefaults(ImnDefaults.PROVIDER)
                            .build();
                    // Stores the adjusted transport IMN options in the media negotiation builder
                    // so they are included when that builder is built at the end of the block.
                    mediaNegotiationViaSdpOptionsBuilder
                            .setTransportImnOptions(transportImnOptions).build();
                }
            }
            // Here the changed media negotiation options, with defaults, payload flag and
            // transport IMN options, replace the ones held by the initialization builder.
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
        }
        {
            // The user agent keeps all its other values; only the outgoing P-Asserted-Identity
            // mapping and RFC 3262 support change.
            SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions()
                    .newBuilder();
            {
                // Gives two address sources for the outgoing asserted identity, LOCAL first and
                // ROUTE_ASSERTED second, in that order.
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
                        SipuaMapAddressOutgoingSource.LOCAL,
                        SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
                // Turns on RFC 3262, which covers reliable provisional responses acknowledged with
                // PRACK.
                sipUserAgentOptionsBuilder.setRfc3262Enabled(true);
            }
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        // All initialization groups have been written into initializationBuilder by this point. It
        // must be stored on the preset before the preset is built, or the groups above are
        // dropped.
        presetBuilder.setInitialization(initializationBuilder.build());
        // Page options start here. From this point on, every change is made to the pages tree, and
        // the initialization tree is no longer touched.
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages()
                .newBuilder();
        {
            // Only the page's query domain names for new instances change here.
            NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder = pagesOptionsBuilder
                    .getNetworkController().newBuilder();
            {
                // Passes the generic default marker, not a concrete list, so the query domain
                // names follow whatever default applies to them.
                networkControllerPageOptionsBuilder.setNewInstanceQueryDomainNames(PbDefaultable.getDefault());
            }
            pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());
        }
        {
            // The certificate-and-private-key page is both shown and switched on, so the preset
            // expects a local certificate and key.
            CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder =
                    pagesOptionsBuilder.getCertificateAndPrivateKey()
                            .newBuilder();
            {
                certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
                certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
            }
            pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
        }
        {
            // Holds the one subject alternative name the preset fills in: the host name of the
            // provider's SIP proxy, the same host used in the proxy IRI further down.
            SubjectAlternativeNamesPageOptions.Builder subjectAlternativeNamesPageOptionsBuilder =
                    pagesOptionsBuilder.getSubjectAlternativeNames().newBuilder();
            {
                // The initial capacity of 1 fits the single entry added next.
                CryX509SanList.Builder subjectAltNames = CryX509SanList.Builder.newInstance(1);
                subjectAltNames.add(CryX509San.
                        newInstance(IdnaDomainName.newInstance("business10.mnet-voip.de")));
                subjectAlternativeNamesPageOptionsBuilder.setSubjectAltNames(subjectAltNames.build());
            }
            pagesOptionsBuilder.setSubjectAlternativeNames(subjectAlternativeNamesPageOptionsBuilder.build());
        }
        {
            // Switches the trusted certificates page on and fills it with two certificates
            // embedded in this file as PEM text.
            TrustedCertificatesPageOptions.Builder trustedCertificatesPageOptionsBuilder =
                    pagesOptionsBuilder.getTrustedCertificates().newBuilder();
            {
                trustedCertificatesPageOptionsBuilder.setActivated(true);
                // The two certificates are added in source order, one after the other, and each
                // one is parsed inside its own try block.
                CryX509CertificateList.Builder trustedCertificates = CryX509CertificateList.Builder.newInstance();
                {
                    // The PEM text is a compile-time constant, so a parse failure means the
                    // constant is broken; it does not depend on runtime input.
                    try {
                        trustedCertificates.add(
                                CryX509Certificate.newInstance(
                                        CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                                                "MIIF2DCCA8CgAwIBAgIQTKr5yttjb+Af907YWwOGnTANBgkqhkiG9w0BAQwFADCB\n" +
                                                "hTELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G\n" +
                                                "A1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxKzApBgNV\n" +
                                                "BAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTAwMTE5\n" +
                                                "MDAwMDAwWhcNMzgwMTE4MjM1OTU5WjCBhTELMAkGA1UEBhMCR0IxGzAZBgNVBAgT\n" +
                                                "EkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMR\n" +
                                                "Q09NT0RPIENBIExpbWl0ZWQxKzApBgNVBAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNh\n" +
                                                "dGlvbiBBdXRob3JpdHkwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQCR\n" +
                                                "6FSS0gpWsawNJN3Fz0RndJkrN6N9I3AAcbxT38T6KhKPS38QVr2fcHK3YX/JSw8X\n" +
                                                "pz3jsARh7v8Rl8f0hj4K+j5c+ZPmNHrZFGvnnLOFoIJ6dq9xkNfs/Q36nGz637CC\n" +
                                                "9BR++b7Epi9Pf5l/tfxnQ3K9DADWietrLNPtj5gcFKt+5eNu/Nio5JIk2kNrYrhV\n" +
                                                "/erBvGy2i/MOjZrkm2xpmfh4SDBF1a3hDTxFYPwyllEnvGfDyi62a+pGx8cgoLEf\n" +
                                                "Zd5ICLqkTqnyg0Y3hOvozIFIQ2dOciqbXL1MGyiKXCJ7tKuY2e7gUYPDCUZObT6Z\n" +
                                                "+pUX2nwzV0E8jVHtC7ZcryxjGt9XyD+86V3Em69FmeKjWiS0uqlWPc9vqv9JWL7w\n" +
                                                "qP/0uK3pN/u6uPQLOvnoQ0IeidiEyxPx2bvhiWC4jChWrBQdnArncevPDt09qZah\n" +
                                                "SL0896+1DSJMwBGB7FY79tOi4lu3sgQiUpWAk2nojkxl8ZEDLXB0AuqLZxUpaVIC\n" +
                                                "u9ffUGpVRr+goyhhf3DQw6KqLCGqR84onAZFdr+CGCe01a60y1Dma/RMhnEw6abf\n" +
                                                "Fobg2P9A3fvQQoh/ozM6LlweQRGBY84YcWsr7KaKtzFcOmpH4MN5WdYgGq/yapiq\n" +
                                                "crxXStJLnbsQ/LBMQeXtHT1eKJ2czL+zUdqnR+WEUwIDAQABo0IwQDAdBgNVHQ4E\n" +
                                                "FgQUu69+Aj36pvE8hI6t7jiY7NkyMtQwDgYDVR0PAQH/BAQDAgEGMA8GA1UdEwEB\n" +
                                                "/wQFMAMBAf8wDQYJKoZIhvcNAQEMBQADggIBAArx1UaEt65Ru2yyTUEUAJNMnMvl\n" +
                                                "wFTPoCWOAvn9sKIN9SCYPBMtrFaisNZ+EZLpLrqeLppysb0ZRGxhNaKatBYSaVqM\n" +
                                                "4dc+pBroLwP0rmEdEBsqpIt6xf4FpuHA1sj+nq6PK7o9mfjYcwlYRm6mnPTXJ9OV\n" +
                                                "2jeDchzTc+CiR5kDOF3VSXkAKRzH7JsgHAckaVd4sjn8OoSgtZx8jb8uk2Intzna\n" +
                                                "FxiuvTwJaP+EmzzV1gsD41eeFPfR60/IvYcjt7ZJQ3mFXLrrkguhxuhoqEwWsRqZ\n" +
                                                "CuhTLJK7oQkYdQxlqHvLI7cawiiFwxv/0Cti76R7CZGYZ4wUAc1oBmpjIXUDgIiK\n" +
                                                "boHGhfKppC3n9KUkEEeDys30jXlYsQab5xoq2Z0B15R97QNKyvDb6KkBPvVWmcke\n" +
                                                "jkk9u+UJueBPSZI9FoJAzMxZxuY67RIuaTxslbH9qh17f4a+Hg4yRvv7E491f0yL\n" +
                                                "S0Zj/gA0QHDBw7mh3aZw4gSzQbzpgJHqZJx64SIDqZxubw5lT2yHh17zbqD5daWb\n" +
                                                "QOhTsiedSrnAdyGN/4fy3ryM7xfft0kL0fJuMAsaDk527RH89elWsn2/x20Kk4yl\n" +
                                                "0MC2Hb46TpSi125sC8KKfPog88Tk5c0NqMuRkrF8hey1FGlmDoLnzc7ILaZRfyHB\n" +
                                                "NVOFBkpdn627G190\n" +
                                                "-----END CERTIFICATE-----")
                                )
                        );
                    } catch (PbParsingException e) {
                        // An AssertionError is an Error, so Java passes it out of the static
                        // initializer as it is, without wrapping it. After that the class cannot
                        // be initialized, and later uses fail with NoClassDefFoundError.
                        throw new AssertionError(e);
                    }
                    // The second certificate is handled exactly like the first: it is parsed from
                    // constant PEM text and any parse failure becomes an AssertionError.
                    try {
                        trustedCertificates.add(
                                CryX509Certificate.newInstance(
                                        CryPem.newInstanceFromString(
                                                "-----BEGIN CERTIFICATE-----\n" +
                                                        "MIIGDjCCA/agAwIBAgIQNoJef7WkgZN+9tFza7k8pjANBgkqhkiG9w0BAQwFADCB\n" +
                                                        "hTELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G\n" +
                                                        "A1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxKzApBgNV\n" +
                                                        "BAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTQwMjEy\n" +
                                                        "MDAwMDAwWhcNMjkwMjExMjM1OTU5WjCBljELMAkGA1UEBhMCR0IxGzAZBgNVBAgT\n" +
                                                        "EkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMR\n" +
                                                        "Q09NT0RPIENBIExpbWl0ZWQxPDA6BgNVBAMTM0NPTU9ETyBSU0EgT3JnYW5pemF0\n" +
                                                        "aW9uIFZhbGlkYXRpb24gU2VjdXJlIFNlcnZlciBDQTCCASIwDQYJKoZIhvcNAQEB\n" +
                                                        "BQADggEPADCCAQoCggEBALkU2YXyQURX/zBEHtw8RKMXuG4B+KNfwqkhHc5Z9Ozz\n" +
                                                        "iKkJMjyxi2OkPic284/5OGYuB5dBj0um3cNfnnM858ogDU98MgXPwS5IZUqF0B9W\n" +
                                                        "MW2O5cYy1Bu8n32W/JjXT/j0WFb440W+kRiC5Iq+r81SN1GHTx6Xweg6rvn/RuRl\n" +
                                                        "Pz/DR4MvzLhCXi1+91porl1LwKY1IfWGo8hJi5hjYA3JIUjCkjBlRrKGNQRCJX6t\n" +
                                                        "p05LEkAAeohoXG+fo6R4ESGuPQsOvkUUI8/rddf2oPG8RWxevKEy7PNYeEIoCzoB\n" +
                                                        "dvDFoJ7BaXDej0umed/ydrbjDxN8GDuxUWxqIDnOnmkCAwEAAaOCAWUwggFhMB8G\n" +
                                                        "A1UdIwQYMBaAFLuvfgI9+qbxPISOre44mOzZMjLUMB0GA1UdDgQWBBSa8yvaz61P\n" +
                                                        "ti+7KkhIKhK3G0LBJDAOBgNVHQ8BAf8EBAMCAYYwEgYDVR0TAQH/BAgwBgEB/wIB\n" +
                                                        "ADAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwGwYDVR0gBBQwEjAGBgRV\n" +
                                                        "HSAAMAgGBmeBDAECAjBMBgNVHR8ERTBDMEGgP6A9hjtodHRwOi8vY3JsLmNvbW9k\n" +
                                                        "b2NhLmNvbS9DT01PRE9SU0FDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5LmNybDBxBggr\n" +
                                                        "BgEFBQcBAQRlMGMwOwYIKwYBBQUHMAKGL2h0dHA6Ly9jcnQuY29tb2RvY2EuY29t\n" +
                                                        "L0NPTU9ET1JTQUFkZFRydXN0Q0EuY3J0MCQGCCsGAQUFBzABhhhodHRwOi8vb2Nz\n" +
                                                        "cC5jb21vZG9jYS5jb20wDQYJKoZIhvcNAQEMBQADggIBAGmKNmiaHjtlC+B8z6ar\n" +
                                                        "cTuvYaQ/5GQBSRDTHY/i1e1n055bl71CHgf50Ltt9zKVWiIpYvgMnFlWJzagIhIR\n" +
                                                        "+kf0UclZeylKpUg1fMWXZuAnJTsVejJ1SpH7pmue4lP6DYwT+yO4CxIsru3bHUeQ\n" +
                                                        "1dCTaXaROBU01xjqfrxrWN4qOZADRARKVtho5fV8aX6efVRL0NiGq2dmE1deiSoX\n" +
                                                        "rS2uvUAOZu2K/1S0wQHLqeBHuhFhj62uI0gqxiV5iRxBBJXAEepXK9a0l/qx6RVi\n" +
                                                        "7Epxd/3zoZza9msAKcUy5/pO6rMqpxiXHFinQjZf7BTP+HsO993MiBWamlzI8SDH\n" +
                                                        "0YZyoRebrrr+bKgy0QB2SXP3PyeHPLbJLfqqkJDJCgmfyWkfBxmpv966+AuIgkQW\n" +
                                                        "EH8HwIAiX3+8MN66zQd5ZFbY//NPnDC7bh5RS+bNvRfExb/IP46xH4pGtwZDb2It\n" +
                                                        "z1GdRcqK6ROLwMeRvlu2+jdKif7wndoTJiIsBpA+ixOYoBnW3dpKSH89D4mdJHJL\n" +
                                                        "DntE/9Q2toN2I1iLFGy4XfdhbTl27d0SPWuHiJeRvsBGAh52HN22r1xP9QDWnE2p\n" +
                                                        "4J6ijvyxFnlcIdNFgZoMOWxtKNcl0rcRkND23m9e9Pqki2Z3ci+bkEAsUhJg+f+1\n" +
                                                        "cC6JmnkJiYEt7Fx4b4GH8fxV\n" +
                                                        "-----END CERTIFICATE-----"
                                        )
                                )
                        );
                    } catch (PbParsingException e) {
                        throw new AssertionError(e);
                    }
                }
                // The list is built only after both add calls have succeeded, so the page always
                // receives both certificates or class initialization fails.
                trustedCertificatesPageOptionsBuilder.setTrustedCertificates(trustedCertificates.build());
            }
            pagesOptionsBuilder.setTrustedCertificates(trustedCertificatesPageOptionsBuilder.build());
        }
        {
            // The remote SIP domain comes from a helper, so its IRI is kept in one place.
            RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                    pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            {
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            }
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        }
        {
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                // Marks the interconnection as a trunk and hides the page, so that choice cannot
                // be changed from the page. The client authentication settings below depend on
                // this same TRUNK type.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            // Client authentication is both applied and shown only for the TRUNK interconnection
            // type, which is the type this preset fixes above.
            ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder =
                    pagesOptionsBuilder.getClientAuthentication().newBuilder();
            {
                clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
                clientAuthenticationPageOptionsBuilder.
                        setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
            }
            pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
        }
        {
            ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy()
                    .newBuilder();
            {
                // Sets the proxy IRI. The asserted address page below takes its host from this
                // value, because its host auto adjustment is BASED_ON_PROXY_IRI.
                proxyPageOptionsBuilder.setIri("sip:business10.mnet-voip.de");
            }
            pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
        }
        {
            // The asserted address page is shown and switched on. Its user part is labelled for a
            // phone number, and its host follows the proxy.
            AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.
                    getAssertedAddress().newBuilder();
            {
                assertedAddressPageOptionsBuilder.setVisible(true);
                assertedAddressPageOptionsBuilder.setActivated(true);
                // A German label that is shown as the description of the user-info part.
                assertedAddressPageOptionsBuilder.setUserInfoDescription("Rufnummer");
                // When the proxy IRI changes, the host part of the asserted address follows it, so
                // the two do not have to be kept in step by hand.
                assertedAddressPageOptionsBuilder
                        .setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_PROXY_IRI);
            }
            pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
        }
        {
            // The outgoing rewrite table comes from getOutgoingManipulationsRewriteTable, which
            // turns dialed numbers with leading zeros into numbers that begin with a plus sign.
            OutgoingManipulationsPageOptions.Builder outgoingManipulationsPageOptionsBuilder =
                    pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
            {
                outgoingManipulationsPageOptionsBuilder.setRewriteTable(getOutgoingManipulationsRewriteTable());
            }
            pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsPageOptionsBuilder.build());
        }
        // Pages are stored last. Building the preset before this line would leave it with the
        // default pages.
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // Builds the preset from all initialization and page changes made above and publishes it
        // as the single shared instance.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Does not build anything: it returns the preset that was built once during class
     * initialization, and every call returns the same object.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The inner braces have no effect. The method builds a new SipDomainOptions value on every
     * call, but it is called only once, from the static initializer.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        {
            // Gives the remote domain's IRI; the second argument, true, is passed on to setIri as
            // it is.
            return SipDomainOptions.Builder.newInstance()
                    .setIri("sip:business.mnet-voip.de", true)
                    .build();
        }
    }

    /**
     * Builds a two-entry rewrite table for outgoing numbers, turning a leading "00" into "+" and a
     * single leading "0" into "+49". A new table is returned on each call.
     */
    private static TelRewriteTable getOutgoingManipulationsRewriteTable() {
        // The table holds only the rewrite list, which is set near the end of this method.
        TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
        {
            // Capacity 2 fits the two rewrites added below. Their order matters, because every
            // number starting with "00" also starts with "0".
            TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(2);
            {
                // The first entry handles numbers that begin with "00". It is added before the
                // single-zero entry, so if the list is applied in order, international numbers are
                // handled here first.
                TelRewrite.Builder telRewrite0Builder = TelRewrite.Builder.newInstance();
                {
                    // Both entries set the DONE flag, and both apply to any address context.
                    telRewrite0Builder.setFlags(TelRewriteFlag.DONE);
                    telRewrite0Builder.setAddressContexts(TelRewriteAddressContexts.ANY);
                    // Plain matching on the prefix "00".
                    TelMatch.Builder telMatch0Builder = TelMatch.Builder.newInstance();
                    {
                        TelMatchPlain.Builder telMatchPlain0Builder = TelMatchPlain.Builder.newInstance();
                        {
                            telMatchPlain0Builder.setPrefix("00");
                        }
                        telMatch0Builder.setPlain(telMatchPlain0Builder.build());
                    }
                    telRewrite0Builder.setMatch(telMatch0Builder.build());
                    // A single segment rebuilds the number from capture 0. It removes leading
                    // characters from that capture and puts a new prefix in front of it.
                    TelRewriteSegmentList.Builder telRewriteSegmentList0Builder =
                            TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        TelRewriteSegment.Builder telRewriteSegment0Builder = TelRewriteSegment.Builder.newInstance();
                        {
                            // If capture 0 holds the whole matched number, 0049891234 loses its
                            // first 2 characters to give 49891234, and with "+" added in front it
                            // becomes +49891234.
                            telRewriteSegment0Builder.setCapture(0);
                            telRewriteSegment0Builder.setCaptureDelLeading(2);
                            telRewriteSegment0Builder.setPrefix("+");
                        }
                        telRewriteSegmentList0Builder.add(telRewriteSegment0Builder.build());
                    }
                    telRewrite0Builder.setSegments(telRewriteSegmentList0Builder.build());
                    telRewrite0Builder.setType(TelRewriteType.SEGMENTS);
                }
                telRewriteListBuilder.add(telRewrite0Builder.build());
                // The second entry covers the remaining numbers with one leading zero, which are
                // national numbers.
                TelRewrite.Builder telRewrite1Builder = TelRewrite.Builder.newInstance();
                {
                    telRewrite1Builder.setFlags(TelRewriteFlag.DONE);
                    telRewrite1Builder.setAddressContexts(TelRewriteAddressContexts.ANY);
                    TelMatch.Builder telMatch1Builder = TelMatch.Builder.newInstance();
                    {
                        TelMatchPlain.Builder telMatchPlain1Builder = TelMatchPlain.Builder.newInstance();
                        {
                            // A number starting with "00" also matches this "0" prefix, which is
                            // why this entry comes after the "00" entry in the list.
                            telMatchPlain1Builder.setPrefix("0");
                        }
                        telMatch1Builder.setPlain(telMatchPlain1Builder.build());
                    }
                    telRewrite1Builder.setMatch(telMatch1Builder.build());
                    TelRewriteSegmentList.Builder telRewriteSegmentList1Builder =
                            TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        TelRewriteSegment.Builder telRewriteSegment1Builder = TelRewriteSegment.Builder.newInstance();
                        {
                            // If capture 0 holds the whole matched number, 0891234 loses 1 leading
                            // character to give 891234, and with "+49" added in front it becomes
                            // +49891234.
                            telRewriteSegment1Builder.setCapture(0);
                            telRewriteSegment1Builder.setCaptureDelLeading(1);
                            telRewriteSegment1Builder.setPrefix("+49");
                        }
                        telRewriteSegmentList1Builder.add(telRewriteSegment1Builder.build());
                    }
                    telRewrite1Builder.setSegments(telRewriteSegmentList1Builder.build());
                    telRewrite1Builder.setType(TelRewriteType.SEGMENTS);
                }
                telRewriteListBuilder.add(telRewrite1Builder.build());
            }
            // Both entries are in the list by this point, in the order "00" first and then "0".
            telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
        }
        // The built table is passed on to the outgoing manipulations page in the static
        // initializer.
        return telRewriteTableBuilder.build();
    }

    /**
     * Private and empty, so code outside this class cannot create an instance; the preset is
     * reached only through getInstance.
     */
    private SipProviderMNetSipTrunkStaticSecurePreset() {
        // prevent instance creation
    }
}
