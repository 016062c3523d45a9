/*
 * Builds a single SIP provider preset that connects by registration, once at class load, and
 * exposes it through getInstance. The initialization options tune session timers, turn off
 * reliable provisional responses and set address mapping. The page options set the remote SIP
 * domain and the registrar to the same address, hide the interconnection type, and show and
 * activate the asserted address page. Each nested builder is built and set back before its parent,
 * and the preset itself is built last.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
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
import de.galberex.xzwo.sipsn.SipsnDeltaSeconds;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderItkConnectSipTrunkPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {

        // Unlike the other presets in this package, the third argument is true.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("6E01880E-0A43-4A66-9161-37E5B9900BBB"),
                "ITK Connect (SIP Trunk)",
                true
        );

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Sets the RFC 4028 minimum session expiry to 120 seconds; the value is wrapped in
        // SipsnDeltaSeconds and unwrapped with intValue before being stored.
        sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(SipsnDeltaSeconds.valueOf(120).intValue());
        // Disables RFC 3262, the reliable delivery of provisional responses.
        sipUserAgentOptionsBuilder.setRfc3262Enabled(false);
        // Incoming calls map the remote destination from TARGET then TO, not the local address as
        // the trunk presets here do; outgoing Pai is taken from ROUTE_ASSERTED.
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        presetBuilder.setInitialization(initializationBuilder.build());


        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // REGISTRATION here, unlike the trunk presets in this package, and hidden like them.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI is given explicitly and also set to adjust from the remote SIP domain;
        // both carry the same address that getRemoteSipDomainSipDomain returns, so the two values
        // agree.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:89.184.187.124");
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
        // Visible and activated together; the other presets in this package leave this page
        // untouched.
        assertedAddressPageOptionsBuilder.setVisible(true);
        assertedAddressPageOptionsBuilder.setActivated(true);
        pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());


        INSTANCE = presetBuilder.build();

    }

    public static TelephonyStackPreset getInstance() {

        return INSTANCE;

    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {

        // Same address as the registrar IRI set on the registration page, so a change to one
        // should be made to both.
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:89.184.187.124", true)
                .build();

    }


    /**
     * Private so that only the static preset is ever used.
     */
    private SipProviderItkConnectSipTrunkPreset() {

    }

}
