/*
 * Builds a trunk preset for a SIP provider once, when the class is initialized, and getInstance
 * returns it. The initialization section is filled first: SIP options with their transport options
 * taken and written back, then the user agent's address mappings. These use the same source pairs
 * as the generic preset. The pages come next: a fixed remote SIP domain with a description, a
 * shown and activated asserted address, a hidden TRUNK interconnection, and a proxy. Values chain
 * across sections. The proxy IRI follows the remote SIP domain, and the asserted address host
 * follows the proxy IRI, so a change to the remote domain reaches both.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Preset for GlobalConnect SIP-Trunk.
 */
public final class SipProviderGlobalConnectSipTrunkPreset {
    /**
     * Assigned only once, by the static block, so every getInstance call returns this one object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPresetName presetName = TelephonyStackPresetName.newInstance("16c7bd53-aa18-48a1-957f-4c48aed419a0");
        final String providerName = "GlobalConnect SIP-Trunk";

        // The third argument is true, as in the generic and the second preset, and unlike the
        // first one.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(presetName, providerName, true);

        // initialization

        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        // sip options

        SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();

        SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();

        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());

        initializationBuilder.setSipOptions(sipOptionsBuilder.build());

        // sip user agent

        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

        // The source pairs match the generic preset's, but here they are passed straight to
        // builder overloads instead of being wrapped with newInstance first.
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO
        );

        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL
        );

        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
                SipuaMapAddressOutgoingSource.ROUTE,
                SipuaMapAddressOutgoingSource.ROUTE_ASSERTED
        );

        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        presetBuilder.setInitialization(initializationBuilder.build());

        // Pages

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        // remote sip domain

        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

        // The remote domain comes from the helper below and gets a description. The proxy section
        // further down repeats the same IRI literal and nearly the same description text.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        remoteSipDomainPageOptionsBuilder.setSipDomainDescription("The SIP-Domain starts with a user specific part.");

        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        // asserted address

        AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();

        assertedAddressPageOptionsBuilder.setVisible(true);

        // The host is derived from the proxy IRI, and the proxy IRI is itself adjusted from the
        // remote SIP domain. A domain change therefore passes through the proxy into the asserted
        // host, leaving only the user info for the user, which the description text guides.
        assertedAddressPageOptionsBuilder.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_PROXY_IRI);

        assertedAddressPageOptionsBuilder.setActivated(true);
        assertedAddressPageOptionsBuilder.setUserInfoDescription("A own number e.g.: +4940123456701");

        pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());

        // sip interconnection

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // The type is fixed to TRUNK and the page is hidden, as in the second preset. No SIP
        // registration page is configured in this preset.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        // proxy

        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

        // This literal repeats the remote domain IRI from getRemoteSipDomainSipDomain. The
        // BASED_ON_REMOTE_SIP_DOMAIN adjustment ties the proxy to that domain, so keep the two in
        // step.
        proxyPageOptionsBuilder.setIri("sip:USER.supertel.dk");
        proxyPageOptionsBuilder.setDescription("The SIP-Domain starts with a user specific part");
        proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);

        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /* internals */

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // Uses the one-argument setIri, whereas the first preset in this document passes an extra
        // true.
        return SipDomainOptions.Builder.newInstance().setIri("sip:USER.supertel.dk").build();
    }

    /**
     * The constructor is private, so the class is used only through getInstance.
     */
    private SipProviderGlobalConnectSipTrunkPreset() {
    }
}
