/*
 * Builds one SIP-system TelephonyStackPreset aimed at sip:fritz.box and returns that object from
 * getInstance. The initialization step applies a SipuaDefaults constant to the SIP user agent
 * options. The pages step edits four pages in order: the remote SIP domain, the interconnection
 * settings, client authentication and registration. The remote SIP domain gets a domain made by
 * getRemoteSipDomainSipDomain. Interconnection uses REGISTRATION, with REGISTRAR and REGISTRATION
 * as visible types, client authentication is activated, and registration gets a registrar IRI plus
 * AOR adjustments. Each page builder is derived from the pages builder's current value and written
 * back before the pages are built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.SipuaDefaults;

/**
 * Preset for AVM FRITZ!Box.
 */
public final class SipSystemAvmFritzBoxPreset {

    /**
     * Built once on class initialization; getInstance always returns this object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder;
        presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("DA10C7DA-56F8-4B19-8318-09DE820D099C"), "AVM FRITZ!Box");

        InitializationOptions.Builder initializationBuilder;
        initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            {
                // Applies the user agent defaults constant as a whole; no single user agent field
                // is set here.
                sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.AVM);
            }
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        presetBuilder.setInitialization(initializationBuilder.build());

        PagesOptions.Builder pagesOptionsBuilder;
        pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // remote SIP domain
            RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            {
                // The domain comes from a static helper declared further down; static methods can
                // be called before their declaration.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            }
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

            // interconnection
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder;
            sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                // REGISTRATION is also one of the two values passed to setTypesVisible on the next
                // line, so the chosen type is among the visible ones.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setTypesVisible(SipInterconnectionType.REGISTRAR, SipInterconnectionType.REGISTRATION);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            // client authentication
            ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder;
            clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();
            {
                // Activated because the registration page below takes its AOR user info from the
                // client authentication credentials user name.
                clientAuthenticationPageOptionsBuilder.setActivated(true);
            }
            pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());

            // SIP registration
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder;
            sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                // Same literal as the IRI in getRemoteSipDomainSipDomain. The two are written
                // separately, so changing the address means editing both.
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:fritz.box");
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // With the registrar IRI set two lines above, the AOR host adjustment is tied to
                // sip:fritz.box.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // The preset is built last, after the initialization and all four pages have been written
        // back.
        INSTANCE = presetBuilder.build();
    }


    /**
     * Returns the shared preset without building anything.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Builds a new SipDomainOptions with IRI sip:fritz.box and passes true as the second setIri
     * argument. It is called once, from the static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder
                .newInstance().setIri("sip:fritz.box", true)
                .build();
    }


    /**
     * Private so the class only holds the static preset.
     */
    private SipSystemAvmFritzBoxPreset() {
    }
}
