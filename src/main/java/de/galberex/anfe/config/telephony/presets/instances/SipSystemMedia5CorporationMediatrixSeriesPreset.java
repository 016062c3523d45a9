/*
 * Builds one SIP-system telephony stack preset when the class is initialized, and hands out that
 * same object through a static accessor. The static block creates a preset builder from a fixed
 * preset name and a display label. It derives a pages builder from the preset's current pages and
 * adjusts the SIP interconnection and SIP registration page options in nested builders. Each
 * result is written back up before the final build. Initialization options are not touched here,
 * so whatever the preset builder starts with stays in place.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipSystemMedia5CorporationMediatrixSeriesPreset {

    /**
     * Assigned once, in the static block, which the JVM runs a single time per class; every
     * getInstance call returns this same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {

        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("E52951D4-B1EA-419C-A62A-FAF8A4891631"), "media 5 corporation Mediatrix Series");

        // Each nested block follows the same pattern: read the current options, derive a builder
        // with newBuilder, change a few settings, then pass the built result to the matching
        // setter. The result reaches the parent only through that setter call.
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // The interconnection type is fixed to TRUNK; this is the only setting changed on that
            // page.
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                // The address-of-record user info and host auto-adjustments are set separately.
                // The user info follows the client authentication user name, and the host follows
                // the registrar IRI.
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        // Must come before presetBuilder.build() below, since the preset is built from what the
        // builder holds at that moment.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the class only serves the shared instance and is never instantiated.
     */
    private SipSystemMedia5CorporationMediatrixSeriesPreset() { }

}
