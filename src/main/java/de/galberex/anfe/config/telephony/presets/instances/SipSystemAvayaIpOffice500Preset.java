/*
 * Builds one SIP-system TelephonyStackPreset during class initialization and returns it from
 * getInstance. The initialization step turns on one SIP user agent option, the RFC 3311 flag. The
 * pages step sets the interconnection type to TRUNK and chooses the registration page's AOR user
 * info and host auto adjustments. Every nested builder is taken from its parent's current value,
 * edited, built and written back with the matching setter. The inner levels are finished before
 * the outer ones, and the preset is built last.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Preset for Avaya IP Office 500.
 */
public final class SipSystemAvayaIpOffice500Preset {

    /**
     * Assigned once in the static block and shared by every caller.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder;
        presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("AEA7F486-B0E7-44CE-B200-272265D1EEA4"), "Avaya IP Office 500");

        InitializationOptions.Builder initializationBuilder;
        initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            // The user agent builder comes from the current initialization value, and only one of
            // its setters is called here.
            SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            {
                // Passing true switches the RFC 3311 setting on for this preset; no other user
                // agent option is set.
                sipUserAgentOptionsBuilder.setRfc3311Enabled(true);
            }
            // The user agent result must be written back before initializationBuilder.build()
            // runs, or the flag would not reach the preset.
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        // Stores the edited initialization; getInitialization() above only provided the starting
        // value.
        presetBuilder.setInitialization(initializationBuilder.build());

        PagesOptions.Builder pagesOptionsBuilder;
        pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP interconnection
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder;
            sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            }
            // The interconnection page takes effect only through this setter, called before
            // pagesOptionsBuilder is built.
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            // SIP registration
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder;
            sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // The AOR host follows the registrar IRI of the registration page, which this
                // preset does not set itself.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after both setInitialization and setPages, so both edits are in the stored preset.
        INSTANCE = presetBuilder.build();
    }


    /**
     * Returns the prebuilt preset; no per-call work.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Private so the class holds only the static preset.
     */
    private SipSystemAvayaIpOffice500Preset() {
    }
}
