/*
 * Defines a fixed, registration-based SIP provider preset, built once in a static block and shared
 * through getInstance. The block starts from the provider template and changes two areas. In the
 * user agent options it enables RFC 3262 handling and sets the outgoing From and
 * P-Asserted-Identity mapping. In the pages it sets the remote domain, a hidden REGISTRATION
 * interconnection, registration and asserted-address pages. Each nested builder is derived from
 * the current options and set back on its parent after building, inner levels before outer ones,
 * so no change is lost.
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
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderHlKommHlPhoneNgProfessional4Preset {

    /**
     * Holds the preset built during class initialization; getInstance returns this same object to
     * every caller.
     */
    private static final TelephonyStackPreset INSTANCE;


    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("0B01C02F-FB1E-4C1D-8DBA-18AF690B35D4"),
                PbIdentifier.newInstance("0B01C02FFB1E4C1D8DBA18AF690B35D4"),
                "HL komm - HL Phone NG - Professional 4",
                true
        );

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Of the three presets shown here, only this one turns this option on; the other two leave
        // it at the template's value.
        sipUserAgentOptionsBuilder.setRfc3262Enabled(true);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL
        );
        // The outgoing PAI takes only ROUTE_ASSERTED, so what it carries depends on the asserted
        // address configured on the AssertedAddress page below.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        // Written back only after the user agent options are stored in initializationBuilder,
        // because building it earlier would drop those changes.
        presetBuilder.setInitialization(initializationBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI is marked for auto-adjustment from the remote SIP domain. It is still
        // given a fixed value, which matches the host that getRemoteSipDomainSipDomain sets, so
        // both routes lead to the same registrar.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sipaccount.hlkomm.net");
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        // The address of record gets its user part from the authentication user name and its host
        // from the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
        // The page is both shown and activated, and its description tells the user which value
        // belongs in the user-info field.
        assertedAddressPageOptionsBuilder.setVisible(true);
        assertedAddressPageOptionsBuilder.setActivated(true);
        assertedAddressPageOptionsBuilder.setUserInfoDescription("A phone number from the phone number range");
        pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after every page has been written back into pagesOptionsBuilder and that result
        // set on presetBuilder.
        INSTANCE = presetBuilder.build();
    }


    /**
     * Returns the shared preset; nothing here makes a copy.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Private so that the class is used only through its static accessor.
     */
    private SipProviderHlKommHlPhoneNgProfessional4Preset() {
    }


    /**
     * Supplies the remote SIP domain for the RemoteSipDomain page, using the same host as the
     * fixed registrar IRI.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:sipaccount.hlkomm.net", true).build();
    }
}
