/*
 * Builds one fixed telephony stack preset for a single SIP provider once, when the class is
 * initialized, and returns that same object from getInstance. The static initializer fills a
 * preset builder in two parts: the initialization options first, then the page options. Two
 * private helpers supply the remote SIP domain and the outgoing number rewrite table. Each nested
 * section is handled the same way: read its current value, open a builder on it, change a few
 * fields, build it, and set it back on the enclosing builder before that builder is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionRegistrationTemplateOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.TrustedCertificatesPageOptions;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;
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
 * Only a holder for the single preset: it has no other state, and the private constructor stops
 * anyone from creating instances.
 */
public final class SipProviderMNetSipTrunkSecurePreset {
    /**
     * Assigned exactly once, at the end of the static initializer. Because it is static final, the
     * JVM's class initialization rules make the finished preset visible to every thread that calls
     * getInstance.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts from a SIP-provider preset builder with a constant name and label. Every later
        // section is read from this builder, or from the initialization builder taken from it, and
        // written back to it.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("F8288E06-1C52-435D-8468-6E0BA69A3D1B"), "M-net SIP-Trunk (secure)", true);
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
        // Uses the secure media negotiation defaults, which pair with the secure SIP transport
        // defaults chosen a few lines below.
        mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);
        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
        SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
        SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
        sipTransportOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);
        // These flags switch off UDP and TCP on top of the secure transport defaults and add
        // EXPLICIT_FLOWS_ONLY. This matches the registration page below, which turns flows on.
        sipTransportOptionsBuilder.setFlags(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP, SiptpFlag.EXPLICIT_FLOWS_ONLY);
        // The transport options sit inside the SIP options, so they must be set back here before
        // the SIP options are built. Otherwise the built SIP options would still hold the old
        // transport value.
        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
        initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Two sources are given for the outgoing From address, in this order. PPI below uses only
        // LOCAL.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
        // PAI takes its source from ROUTE_ASSERTED, unlike From and PPI, which both include LOCAL.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        StandardTransportConnectionOptions.Builder standardTransportConnectionOptionsBuilder = initializationBuilder.getStandardTransportConnectionOptions().newBuilder();
        // Only the maximum expiry in the registration template changes, to 120. Every other
        // template field keeps the value it had in the current options.
        StandardTransportConnectionRegistrationTemplateOptions registrationTemplateOptions = standardTransportConnectionOptionsBuilder.getRegistrationTemplateOptions().newBuilder().setMaxExpires(120).build();
        standardTransportConnectionOptionsBuilder.setRegistrationTemplateOptions(registrationTemplateOptions);
        initializationBuilder.setStandardTransportConnectionOptions(standardTransportConnectionOptionsBuilder.build());
        // The finished initialization section is stored before the page options start. The pages
        // read their own starting value from the preset builder and do not depend on this step.
        presetBuilder.setInitialization(initializationBuilder.build());
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder = pagesOptionsBuilder.getNetworkController().newBuilder();
        // Resets the query-domain-names setting for new network controller instances to its
        // default, instead of keeping what the starting page options held.
        networkControllerPageOptionsBuilder.setNewInstanceQueryDomainNames(PbDefaultable.getDefault());
        pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());
        TrustedCertificatesPageOptions.Builder trustedCertificatesPageOptionsBuilder = pagesOptionsBuilder.getTrustedCertificates().newBuilder();
        // Turns the trusted certificates page on; the two certificates parsed below become its
        // list.
        trustedCertificatesPageOptionsBuilder.setActivated(true);
        CryX509CertificateList.Builder trustedCertificatesBuilder = CryX509CertificateList.Builder.newInstance();


        // One variable is reused for both certificates. Each value is added to the list before the
        // variable is overwritten, so the second parse cannot replace the first entry.
        CryX509Certificate cryX509Certificate;
        try {
            // Parses a constant PEM text into an X.509 certificate. It only fails if the text is
            // changed into something that no longer parses.
            cryX509Certificate = CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\nMIIF2DCCA8CgAwIBAgIQTKr5yttjb+Af907YWwOGnTANBgkqhkiG9w0BAQwFADCB\nhTELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G\nA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxKzApBgNV\nBAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTAwMTE5\nMDAwMDAwWhcNMzgwMTE4MjM1OTU5WjCBhTELMAkGA1UEBhMCR0IxGzAZBgNVBAgT\nEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMR\nQ09NT0RPIENBIExpbWl0ZWQxKzApBgNVBAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNh\ndGlvbiBBdXRob3JpdHkwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQCR\n6FSS0gpWsawNJN3Fz0RndJkrN6N9I3AAcbxT38T6KhKPS38QVr2fcHK3YX/JSw8X\npz3jsARh7v8Rl8f0hj4K+j5c+ZPmNHrZFGvnnLOFoIJ6dq9xkNfs/Q36nGz637CC\n9BR++b7Epi9Pf5l/tfxnQ3K9DADWietrLNPtj5gcFKt+5eNu/Nio5JIk2kNrYrhV\n/erBvGy2i/MOjZrkm2xpmfh4SDBF1a3hDTxFYPwyllEnvGfDyi62a+pGx8cgoLEf\nZd5ICLqkTqnyg0Y3hOvozIFIQ2dOciqbXL1MGyiKXCJ7tKuY2e7gUYPDCUZObT6Z\n+pUX2nwzV0E8jVHtC7ZcryxjGt9XyD+86V3Em69FmeKjWiS0uqlWPc9vqv9JWL7w\nqP/0uK3pN/u6uPQLOvnoQ0IeidiEyxPx2bvhiWC4jChWrBQdnArncevPDt09qZah\nSL0896+1DSJMwBGB7FY79tOi4lu3sgQiUpWAk2nojkxl8ZEDLXB0AuqLZxUpaVIC\nu9ffUGpVRr+goyhhf3DQw6KqLCGqR84onAZFdr+CGCe01a60y1Dma/RMhnEw6abf\nFobg2P9A3fvQQoh/ozM6LlweQRGBY84YcWsr7KaKtzFcOmpH4MN5WdYgGq/yapiq\ncrxXStJLnbsQ/LBMQeXtHT1eKJ2czL+zUdqnR+WEUwIDAQABo0IwQDAdBgNVHQ4E\nFgQUu69+Aj36pvE8hI6t7jiY7NkyMtQwDgYDVR0PAQH/BAQDAgEGMA8GA1UdEwEB\n/wQFMAMBAf8wDQYJKoZIhvcNAQEMBQADggIBAArx1UaEt65Ru2yyTUEUAJNMnMvl\nwFTPoCWOAvn9sKIN9SCYPBMtrFaisNZ+EZLpLrqeLppysb0ZRGxhNaKatBYSaVqM\n4dc+pBroLwP0rmEdEBsqpIt6xf4FpuHA1sj+nq6PK7o9mfjYcwlYRm6mnPTXJ9OV\n2jeDchzTc+CiR5kDOF3VSXkAKRzH7JsgHAckaVd4sjn8OoSgtZx8jb8uk2Intzna\nFxiuvTwJaP+EmzzV1gsD41eeFPfR60/IvYcjt7ZJQ3mFXLrrkguhxuhoqEwWsRqZ\nCuhTLJK7oQkYdQxlqHvLI7cawiiFwxv/0Cti76R7CZGYZ4wUAc1oBmpjIXUDgIiK\nboHGhfKppC3n9KUkEEeDys30jXlYsQab5xoq2Z0B15R97QNKyvDb6KkBPvVWmcke\njkk9u+UJueBPSZI9FoJAzMxZxuY67RIuaTxslbH9qh17f4a+Hg4yRvv7E491f0yL\nS0Zj/gA0QHDBw7mh3aZw4gSzQbzpgJHqZJx64SIDqZxubw5lT2yHh17zbqD5daWb\nQOhTsiedSrnAdyGN/4fy3ryM7xfft0kL0fJuMAsaDk527RH89elWsn2/x20Kk4yl\n0MC2Hb46TpSi125sC8KKfPog88Tk5c0NqMuRkrF8hey1FGlmDoLnzc7ILaZRfyHB\nNVOFBkpdn627G190\n-----END CERTIFICATE-----"));

        } catch (PbParsingException e) {
            // A parse failure here means the built-in constant is broken, so it is turned into an
            // AssertionError. Thrown from a static initializer, this surfaces as
            // ExceptionInInitializerError, and after that the class cannot be used at all.
            throw new AssertionError(e);
        }

        // The certificates go into the list in the order they are parsed: this one first, the next
        // one second.
        trustedCertificatesBuilder.add(cryX509Certificate);

        try {
            cryX509Certificate = CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\nMIIGDjCCA/agAwIBAgIQNoJef7WkgZN+9tFza7k8pjANBgkqhkiG9w0BAQwFADCB\nhTELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G\nA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxKzApBgNV\nBAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTQwMjEy\nMDAwMDAwWhcNMjkwMjExMjM1OTU5WjCBljELMAkGA1UEBhMCR0IxGzAZBgNVBAgT\nEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMR\nQ09NT0RPIENBIExpbWl0ZWQxPDA6BgNVBAMTM0NPTU9ETyBSU0EgT3JnYW5pemF0\naW9uIFZhbGlkYXRpb24gU2VjdXJlIFNlcnZlciBDQTCCASIwDQYJKoZIhvcNAQEB\nBQADggEPADCCAQoCggEBALkU2YXyQURX/zBEHtw8RKMXuG4B+KNfwqkhHc5Z9Ozz\niKkJMjyxi2OkPic284/5OGYuB5dBj0um3cNfnnM858ogDU98MgXPwS5IZUqF0B9W\nMW2O5cYy1Bu8n32W/JjXT/j0WFb440W+kRiC5Iq+r81SN1GHTx6Xweg6rvn/RuRl\nPz/DR4MvzLhCXi1+91porl1LwKY1IfWGo8hJi5hjYA3JIUjCkjBlRrKGNQRCJX6t\np05LEkAAeohoXG+fo6R4ESGuPQsOvkUUI8/rddf2oPG8RWxevKEy7PNYeEIoCzoB\ndvDFoJ7BaXDej0umed/ydrbjDxN8GDuxUWxqIDnOnmkCAwEAAaOCAWUwggFhMB8G\nA1UdIwQYMBaAFLuvfgI9+qbxPISOre44mOzZMjLUMB0GA1UdDgQWBBSa8yvaz61P\nti+7KkhIKhK3G0LBJDAOBgNVHQ8BAf8EBAMCAYYwEgYDVR0TAQH/BAgwBgEB/wIB\nADAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwGwYDVR0gBBQwEjAGBgRV\nHSAAMAgGBmeBDAECAjBMBgNVHR8ERTBDMEGgP6A9hjtodHRwOi8vY3JsLmNvbW9k\nb2NhLmNvbS9DT01PRE9SU0FDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5LmNybDBxBggr\nBgEFBQcBAQRlMGMwOwYIKwYBBQUHMAKGL2h0dHA6Ly9jcnQuY29tb2RvY2EuY29t\nL0NPTU9ET1JTQUFkZFRydXN0Q0EuY3J0MCQGCCsGAQUFBzABhhhodHRwOi8vb2Nz\ncC5jb21vZG9jYS5jb20wDQYJKoZIhvcNAQEMBQADggIBAGmKNmiaHjtlC+B8z6ar\ncTuvYaQ/5GQBSRDTHY/i1e1n055bl71CHgf50Ltt9zKVWiIpYvgMnFlWJzagIhIR\n+kf0UclZeylKpUg1fMWXZuAnJTsVejJ1SpH7pmue4lP6DYwT+yO4CxIsru3bHUeQ\n1dCTaXaROBU01xjqfrxrWN4qOZADRARKVtho5fV8aX6efVRL0NiGq2dmE1deiSoX\nrS2uvUAOZu2K/1S0wQHLqeBHuhFhj62uI0gqxiV5iRxBBJXAEepXK9a0l/qx6RVi\n7Epxd/3zoZza9msAKcUy5/pO6rMqpxiXHFinQjZf7BTP+HsO993MiBWamlzI8SDH\n0YZyoRebrrr+bKgy0QB2SXP3PyeHPLbJLfqqkJDJCgmfyWkfBxmpv966+AuIgkQW\nEH8HwIAiX3+8MN66zQd5ZFbY//NPnDC7bh5RS+bNvRfExb/IP46xH4pGtwZDb2It\nz1GdRcqK6ROLwMeRvlu2+jdKif7wndoTJiIsBpA+ixOYoBnW3dpKSH89D4mdJHJL\nDntE/9Q2toN2I1iLFGy4XfdhbTl27d0SPWuHiJeRvsBGAh52HN22r1xP9QDWnE2p\n4J6ijvyxFnlcIdNFgZoMOWxtKNcl0rcRkND23m9e9Pqki2Z3ci+bkEAsUhJg+f+1\ncC6JmnkJiYEt7Fx4b4GH8fxV\n-----END CERTIFICATE-----"));

        } catch (PbParsingException e) {
            throw new AssertionError(e);
        }

        trustedCertificatesBuilder.add(cryX509Certificate);
        // The list is built only after both adds. Building it earlier would leave out the second
        // certificate.
        trustedCertificatesPageOptionsBuilder.setTrustedCertificates(trustedCertificatesBuilder.build());
        pagesOptionsBuilder.setTrustedCertificates(trustedCertificatesPageOptionsBuilder.build());
        PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
        // Hides the transport port field on the ports page; the page itself stays in the pages
        // options.
        portsPageOptionsBuilder.setTransportPortVisible(false);
        pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        // The remote SIP domain comes from the helper below. The registrar IRI on the registration
        // page is set to adjust itself based on this domain.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // Fixes the interconnection type to registration, and the next line hides the page, so the
        // type cannot be changed there.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI adjusts from the remote SIP domain and starts from the same host IRI
        // the proxy and remote domain use. The AOR host in turn adjusts from this registrar IRI,
        // so a change to the domain feeds through to both.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:business.mnet-voip.de");
        // The user part of the AOR follows the user name in the client authentication credentials,
        // not a separate field.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        // Turns flows on for the registration, in line with the EXPLICIT_FLOWS_ONLY transport flag
        // set above.
        sipRegistrationPageOptionsBuilder.setFlow(true);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // The proxy points to the same host IRI as the registrar and the remote SIP domain. The
        // next line switches off the proxy's OPTIONS setting.
        proxyPageOptionsBuilder.setIri("sip:business.mnet-voip.de");
        proxyPageOptionsBuilder.setOptionsActivated(false);
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
        WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
        // Both sets are empty, so no SIP interconnection type gets the whitelist page as visible
        // or as activated.
        whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
        whitelistPageOptionsBuilder.setActivatedForSipInterconnections(ImmutableSet.of());
        pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
        OutgoingManipulationsPageOptions.Builder outgoingManipulationsPageOptionsBuilder = pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
        // The outgoing manipulations page gets the three-rule rewrite table built by the helper
        // below.
        outgoingManipulationsPageOptionsBuilder.setRewriteTable(getOutgoingManipulationsRewriteTable());
        pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // The preset is built last, after the initialization and page sections have both been set
        // back. Any section set after this line would not reach INSTANCE.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the shared preset built at class initialization. Every call returns the same object,
     * and nothing is rebuilt.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Builds three rewrite rules in a fixed order. Two apply to source addresses and turn national
     * and "00" numbers into "+" form. The third, marked DONE, applies to destination addresses and
     * turns "+" numbers into "00" form. Each rule uses one plain prefix match and a single segment
     * built from capture 0.
     */
    private static TelRewriteTable getOutgoingManipulationsRewriteTable() {
        TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
        // Sized for the three rules added below. The two segment lists are likewise sized 1, for
        // their one segment.
        TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(3);
        TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
        // The rule applies to source addresses only; the empty array means no further contexts are
        // added.
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.SOURCE, new TelRewriteAddressContexts[0]);
        TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
        TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
        // Matches source numbers that start with "00". Read through the segment settings below,
        // "00498912345" loses its two leading characters to give "498912345", then gets "+" in
        // front, giving "+498912345".
        telMatchPlainBuilder.setPrefix("00");
        TelMatchPlain telMatchPlain = telMatchPlainBuilder.build();
        telMatchBuilder.setPlain(telMatchPlain);
        TelMatch telMatch = telMatchBuilder.build();
        telRewriteBuilder.setMatch(telMatch);
        TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
        TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
        telRewriteSegmentBuilder.setCapture(0);
        // The number of characters dropped from the start of capture 0 equals the length of the
        // matched "00" prefix, so the prefix is removed and replaced by "+".
        telRewriteSegmentBuilder.setCaptureDelLeading(2);
        telRewriteSegmentBuilder.setPrefix("+");
        TelRewriteSegment telRewriteSegment = telRewriteSegmentBuilder.build();
        telRewriteSegmentListBuilder.add(telRewriteSegment);
        TelRewriteSegmentList telRewriteSegmentList = telRewriteSegmentListBuilder.build();
        telRewriteBuilder.setSegments(telRewriteSegmentList);
        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
        TelRewrite telRewrite = telRewriteBuilder.build();
        // This rule is added before the "0" rule. A number starting with "00" also starts with
        // "0", and once it is rewritten to start with "+" it no longer matches the "0" prefix.
        telRewriteListBuilder.add(telRewrite);
        telRewriteBuilder = TelRewrite.Builder.newInstance();
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.SOURCE, new TelRewriteAddressContexts[0]);
        telMatchBuilder = TelMatch.Builder.newInstance();
        telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
        // Matches source numbers with a single leading "0". With the settings below, "08912345"
        // loses one character to give "8912345", then gets "+49" in front, giving "+498912345".
        telMatchPlainBuilder.setPrefix("0");
        telMatchPlain = telMatchPlainBuilder.build();
        telMatchBuilder.setPlain(telMatchPlain);
        telMatch = telMatchBuilder.build();
        telRewriteBuilder.setMatch(telMatch);
        telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
        telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
        telRewriteSegmentBuilder.setCapture(0);
        telRewriteSegmentBuilder.setCaptureDelLeading(1);
        // The prefix added here is "+49", compared with a bare "+" in the first rule. The country
        // code is written in only for numbers that had a single "0".
        telRewriteSegmentBuilder.setPrefix("+49");
        telRewriteSegment = telRewriteSegmentBuilder.build();
        telRewriteSegmentListBuilder.add(telRewriteSegment);
        telRewriteSegmentList = telRewriteSegmentListBuilder.build();
        telRewriteBuilder.setSegments(telRewriteSegmentList);
        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
        telRewrite = telRewriteBuilder.build();
        telRewriteListBuilder.add(telRewrite);
        telRewriteBuilder = TelRewrite.Builder.newInstance();
        // Only this third rule carries the DONE flag; the two source rules have no flags set.
        telRewriteBuilder.setFlags(TelRewriteFlag.DONE, new TelRewriteFlag[0]);
        // Unlike the first two rules, this one applies to destination addresses.
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.DESTINATION, new TelRewriteAddressContexts[0]);
        telMatchBuilder = TelMatch.Builder.newInstance();
        telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
        // Matches destination numbers starting with "+". With the settings below, "+498912345"
        // loses the "+" to give "498912345", then gets "00" in front, giving "00498912345". This
        // is the reverse of the first rule.
        telMatchPlainBuilder.setPrefix("+");
        telMatchPlain = telMatchPlainBuilder.build();
        telMatchBuilder.setPlain(telMatchPlain);
        telMatch = telMatchBuilder.build();
        telRewriteBuilder.setMatch(telMatch);
        telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
        telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
        telRewriteSegmentBuilder.setCapture(0);
        telRewriteSegmentBuilder.setCaptureDelLeading(1);
        telRewriteSegmentBuilder.setPrefix("00");
        telRewriteSegment = telRewriteSegmentBuilder.build();
        telRewriteSegmentListBuilder.add(telRewriteSegment);
        telRewriteSegmentList = telRewriteSegmentListBuilder.build();
        telRewriteBuilder.setSegments(telRewriteSegmentList);
        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
        telRewrite = telRewriteBuilder.build();
        telRewriteListBuilder.add(telRewrite);
        // The list holds the three rules in the order they were added, and the table is built from
        // it last.
        TelRewriteList telRewriteList = telRewriteListBuilder.build();
        telRewriteTableBuilder.setRewrites(telRewriteList);
        return telRewriteTableBuilder.build();
    }

    /**
     * Builds the remote SIP domain from the same host IRI used for the registrar and the proxy,
     * passing true as setIri's second argument.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {

        SipDomainOptions.Builder builder = SipDomainOptions.Builder.newInstance();
        builder.setIri("sip:business.mnet-voip.de", true);

        return builder.build();


    }

    /**
     * Private and empty, so the class is only used through its static getInstance method.
     */
    private SipProviderMNetSipTrunkSecurePreset() {
    }
}
