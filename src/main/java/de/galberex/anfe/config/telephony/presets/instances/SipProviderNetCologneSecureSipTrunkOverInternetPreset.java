/*
 * Builds one TelephonyStackPreset for a SIP provider reached with secure defaults in the static
 * initializer and returns it from getInstance. It first fills the initialization options: a
 * transport connection through an outbound proxy, SIP user agent address mapping, secure SIP
 * transport defaults and secure SDP media defaults. It then fills the pages: a trusted certificate
 * list, the remote domain, interconnection, proxy, client authentication and registration. Each
 * section follows the same steps: get the current options, derive a builder, change values, build,
 * and write the result back into the enclosing builder before that builder is itself built. The
 * same host IRI is written in four places, so changing it means changing all four.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionProxyTemplateOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.NodeType;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.TrustedCertificatesPageOptions;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderNetCologneSecureSipTrunkOverInternetPreset {

    /**
     * Assigned exactly once at the end of the static block; if any step there throws, class
     * initialization fails and this field is never read.
     */
    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        /* Begin of building instance. */

        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("698ZE4C0-99B4-4542-AA95-0A2BZ2415DED"),
                "NetCologne Pro Phone SIP TLS", false);

        // The node type is set explicitly on the preset builder before the initialization and
        // pages sections are built.
        presetBuilder.setNodeType(NodeType.SIP);

        // Derived from the preset builder's current initialization options, so parts not set below
        // keep the values the provider builder already holds.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        final StandardTransportConnectionOptions.Builder standardTransportConnectionOptionsBuilder = initializationBuilder.getStandardTransportConnectionOptions()
                .newBuilder();
        // Transport connections go through a proxy whose IRI equals the proxy page and registrar
        // IRIs set later, and the proxy flow option is switched on for it.
        standardTransportConnectionOptionsBuilder.setProxy(true);
        standardTransportConnectionOptionsBuilder.setProxyIri("sip:pbx.sip-trunk.netcologne.de");
        standardTransportConnectionOptionsBuilder.setProxyFlow(true);

        final StandardTransportConnectionProxyTemplateOptions.Builder proxyTemplateOptionsBuilder = standardTransportConnectionOptionsBuilder.getProxyTemplateOptions()
                .newBuilder();
        // An empty flag set is stored as the options error flags, so none of those flags is set in
        // the proxy template.
        proxyTemplateOptionsBuilder.setOptionsErrorFlags(PbFlagSet.getEmptyInstance());
        standardTransportConnectionOptionsBuilder.setProxyTemplateOptions(proxyTemplateOptionsBuilder.build());

        // The proxy template has to be written back before this call, because the connection
        // options are built here and later changes to the template builder would not reach them.
        initializationBuilder.setStandardTransportConnectionOptions(standardTransportConnectionOptionsBuilder.build());

        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions()
                .newBuilder();
        // Standard user agent defaults are applied first, and then two address mappings each take
        // two sources in the order given: TARGET then TO for the incoming remote destination,
        // SIPST then LOCAL for the outgoing From.
        sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.STANDARD);
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET,
                                                                          SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST,
                                                             SipuaMapAddressOutgoingSource.LOCAL);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();

        // Transport options sit inside the SIP options, so they are built and stored on the SIP
        // options builder before that builder is built on the line below the transport section.
        final SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder = sipOptionsBuilder.getTransportOptions()
                .newBuilder();
        // The secure standard transport defaults go together with the secure media defaults below.
        sipTransportLayerOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);
        sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());

        initializationBuilder.setSipOptions(sipOptionsBuilder.build());

        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions()
                .newBuilder();
        // Secure standard defaults for media negotiation, in line with the secure SIP transport
        // defaults above.
        mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);
        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

        // Written back only after all four initialization parts are set; anything changed on the
        // sub-builders after this point would be lost.
        presetBuilder.setInitialization(initializationBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final TrustedCertificatesPageOptions.Builder trustedCertificatesPageOptionsBuilder = pagesOptionsBuilder.getTrustedCertificates()
                .newBuilder();
        // Activates the trusted certificates page; the list it uses is filled below with a single
        // certificate.
        trustedCertificatesPageOptionsBuilder.setActivated(true);

        final CryX509CertificateList.Builder trustedCertificatesBuilder = CryX509CertificateList.Builder.newInstance();

        final CryX509Certificate certificate0;
        // Parsing the PEM text can throw the checked PbParsingException; because the text is
        // constant, a failure is turned into an AssertionError, which aborts class initialization
        // instead of leaving a preset without its certificate.
        try {
            certificate0 = CryX509Certificate.newInstance(CryPem.newInstanceFromString(
                    "-----BEGIN CERTIFICATE-----\r\n" + "MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw\r\n" +
                            "TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh\r\n" +
                            "cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4\r\n" +
                            "WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu\r\n" +
                            "ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY\r\n" +
                            "MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc\r\n" +
                            "h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+\r\n" +
                            "0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U\r\n" +
                            "A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW\r\n" +
                            "T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH\r\n" +
                            "B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC\r\n" +
                            "B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv\r\n" +
                            "KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn\r\n" +
                            "OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn\r\n" +
                            "jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw\r\n" +
                            "qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI\r\n" +
                            "rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV\r\n" +
                            "HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq\r\n" +
                            "hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL\r\n" +
                            "ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ\r\n" +
                            "3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK\r\n" +
                            "NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5\r\n" +
                            "ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur\r\n" +
                            "TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC\r\n" +
                            "jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc\r\n" +
                            "oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq\r\n" +
                            "4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA\r\n" +
                            "mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d\r\n" +
                            "emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=\r\n" +
                            "-----END CERTIFICATE-----\r\n"));
        } catch (PbParsingException e) {
            // The embedded certificate is constant and must always parse.
            throw new AssertionError(e);
        }
        // The list holds only this one certificate; further PEM blocks would each need their own
        // parse-and-add step like the one above.
        trustedCertificatesBuilder.add(certificate0);

        trustedCertificatesPageOptionsBuilder.setTrustedCertificates(trustedCertificatesBuilder.build());
        pagesOptionsBuilder.setTrustedCertificates(trustedCertificatesPageOptionsBuilder.build());

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
                .newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                .newBuilder();
        // Registration is both the selected type and the only type marked visible, and the page
        // itself is hidden, so the preset fixes the interconnection type.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setTypesVisible(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // This IRI must match the proxy IRI in the transport connection options above. Activating
        // options on the proxy page goes together with the empty options error flags set in the
        // proxy template.
        proxyPageOptionsBuilder.setIri("sip:pbx.sip-trunk.netcologne.de");
        proxyPageOptionsBuilder.setOptionsActivated(true);
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication()
                .newBuilder();
        // Client authentication is switched on, and the registration below does not derive its
        // user part from those credentials.
        clientAuthenticationPageOptionsBuilder.setActivated(true);
        pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration()
                .newBuilder();
        // The registrar IRI is the same host as the proxy. No registrar auto adjustment is set
        // here, so this value is given directly.
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:pbx.sip-trunk.netcologne.de");
        // With NONE, the user part of the address of record is not derived from anything. The host
        // part follows the registrar IRI set just above.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.NONE);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after the pages have been set on the preset builder, so INSTANCE holds both the
        // initialization and the pages sections.
        INSTANCE = presetBuilder.build();

        /* End of building instance. */
    }

    /**
     * Supplies the remote SIP domain with the same host as the proxy and registrar; the true flag
     * is passed together with the IRI on the builder.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:pbx.sip-trunk.netcologne.de", true)
                .build();
    }

    /**
     * Private, so the class serves only as the holder of the shared preset.
     */
    private SipProviderNetCologneSecureSipTrunkOverInternetPreset() {
    }
}
