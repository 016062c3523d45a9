/*
 * Builds one fixed telephony stack preset for a SIP trunk provider and hands it out as a shared
 * constant. A static initializer fills a TelephonyStackPreset builder in two parts. The first part
 * is the initialization options: transport flags, user agent address mapping and proxy use. The
 * second part is the page options, which fix, show or hide values on the setup pages. Each nested
 * options value is read from its parent builder, turned into its own builder, changed, built and
 * set back, so every child is set before its parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderHtpBusinessFlexSipTrunkSmartPreset {
    /**
     * Assigned once during class initialization and never reassigned, so every caller of
     * getInstance receives this same object.
     */
    private static final TelephonyStackPreset INSTANCE;
    
    static {
        // The name, the display text and the flag given here seed the builder; every later step in
        // this block only adjusts option trees taken from it.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("D1A05031-F19A-48B9-1C58-F4AA776F3F76"),
                "htp Business FleX SIP-Trunk smart", false);
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
        SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
        sipTransportLayerOptionsBuilder.setFlags(SiptpFlag.DISABLE_TLS, SiptpFlag.DISABLE_UDP);
        // Transport options sit two levels down, under SIP options and then initialization, so
        // they are written back from the inside out: transport into SIP options here, then SIP
        // options into initialization.
        sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());
        initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Each mapping takes its sources in the order listed; only the outgoing Pai mapping is
        // given a single source.
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        StandardTransportConnectionOptions.Builder standardTransportConnectionOptionsBuilder = initializationBuilder
                .getStandardTransportConnectionOptions().newBuilder();
        // Proxy use is switched on at initialization level, and the proxy page further down is
        // shown for registration interconnections.
        standardTransportConnectionOptionsBuilder.setProxy(true);
        initializationBuilder.setStandardTransportConnectionOptions(standardTransportConnectionOptionsBuilder.build());
        // Runs only after all three child option sets have been set into initializationBuilder.
        presetBuilder.setInitialization(initializationBuilder.build());
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // Fixes the interconnection type to REGISTRATION and hides this page; the proxy and client
        // authentication pages below are made visible for this same type.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        // Starts from the default SipDomainOptions and uses the one-argument setIri; the value
        // equals the registrar IRI set on the registration page.
        remoteSipDomainPageOptionsBuilder.setSipDomain(SipDomainOptions.getDefaultInstance().newBuilder().setIri("sip:siptrunk.htp.net").build());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:siptrunk.htp.net");
        // The AOR host follows the registrar IRI, which is sip:siptrunk.htp.net here.
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        sipRegistrationPageOptionsBuilder.setVisible(true);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        proxyPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
        proxyPageOptionsBuilder.setOptionsActivated(true);
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
        AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
        assertedAddressPageOptionsBuilder.setVisible(true);
        // The asserted address page is shown and starts activated; its host follows the same
        // registrar IRI as the AOR host.
        assertedAddressPageOptionsBuilder.setActivated(true);
        assertedAddressPageOptionsBuilder.setUserInfoDescription("A phone number from the phone number range");
        assertedAddressPageOptionsBuilder.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
        ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();
        clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
        pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // If any step above throws, class initialization fails with an ExceptionInInitializerError
        // and getInstance cannot be reached.
        INSTANCE = presetBuilder.build();
    }
    
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the class is reached only through getInstance and is never instantiated.
     */
    private SipProviderHtpBusinessFlexSipTrunkSmartPreset() {
        //nothing to do
    }
}
