/*
 * Builds one fixed telephony preset for a registration-based SIP provider account and hands the
 * same object out through getInstance. The static block starts from the provider template of
 * TelephonyStackPreset.Builder, then changes two areas: the SIP user agent's address mapping under
 * the initialization options, and the remote domain, interconnection, registration and proxy
 * pages. Each area follows the same cycle: read the current options, derive a builder, change it,
 * build it, and set it back on its parent. Everything runs once, at class initialization.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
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
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderHfoNgnConnectPreset {

    /**
     * Built once in the static block and shared by every caller of getInstance.
     */
    private static final TelephonyStackPreset INSTANCE;


    static {
        // The identifier repeats the hex digits of the preset name without hyphens, so the two
        // stay paired.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("D880C542-30D4-4A6D-9591-BA641D798485"),
                PbIdentifier.newInstance("D880C54230D44A6D9591BA641D798485"),
                "HFO NGN Connect",
                true);

        // The builder derived from the current initialization options only changes the preset once
        // it is built and set back onto presetBuilder, which happens further down.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Both incoming mappings take the same two sources, TARGET then TO, so the local address
        // and the remote destination are filled from the same request data.
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(
                SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO
        );
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO
        );
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL
        );
        // The user agent builder is nested in the initialization builder, so it must be written
        // back before the initialization is built; otherwise the mapping changes above are lost.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        presetBuilder.setInitialization(initializationBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        // Each page builder starts from the page's current options, so only the settings made here
        // change and the rest come from the provider template.
        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // The interconnection is fixed to REGISTRATION and its page is set not visible, so this
        // preset offers no other interconnection type.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:registrar.hfosip.de");
        // With both auto-adjustments set, the address of record takes its user part from the
        // authentication user name and its host from the registrar IRI set just above.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        final ProxyPageOptions.Builder proxyBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        proxyBuilder.setIri("sip:proxy.hfosip.de");
        pagesOptionsBuilder.setProxy(proxyBuilder.build());

        // All page builders must be written back to pagesOptionsBuilder before this line, since
        // later page changes would not reach the preset.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }


    /**
     * Returns the shared instance without copying it, so every caller gets the same object.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Only the static accessor is meant to be used, so instances of the class cannot be created.
     */
    private SipProviderHfoNgnConnectPreset() {
    }


    /**
     * Builds the remote SIP domain from a fixed IRI with the flag set to true; the registration
     * and proxy IRIs use hosts under the same domain.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:hfosip.de", true).build();
    }
}
