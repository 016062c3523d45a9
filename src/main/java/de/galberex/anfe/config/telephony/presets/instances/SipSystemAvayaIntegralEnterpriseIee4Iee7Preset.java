/*
 * Builds one SIP-system TelephonyStackPreset in a static initializer and serves it unchanged
 * through getInstance. Only the pages section is edited. The SIP interconnection page is set to
 * TRUNK, and the SIP registration page ties its AOR user info to the client authentication
 * credentials user name and its AOR host to the registration registrar IRI. Each page builder is
 * derived from the pages builder's current value, built, and set back before the pages are stored
 * on the preset.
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

/**
 * Preset for Avaya Integral Enterprise (IEE4–IEE7).
 */
public final class SipSystemAvayaIntegralEnterpriseIee4Iee7Preset {

    /**
     * Final and static, written once in the block below; getInstance never replaces it.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder;
        presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("D88D49FE-9A1B-42FF-9966-6C43BA598A34"), "Avaya Integral Enterprise (IEE4-IEE7)");

        PagesOptions.Builder pagesOptionsBuilder;
        pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP interconnection
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder;
            // The interconnection builder starts from the value pagesOptionsBuilder holds now, so
            // it must be fetched before setSipInterconnection overwrites that value.
            sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            // SIP registration
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder;
            sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // Only these two registration adjustments are set; no registrar IRI is given on
                // this page.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        // Without this call, the edited pages would be dropped, because presetBuilder.getPages()
        // only provided the starting point.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // The preset is built last, once every page has been written back.
        INSTANCE = presetBuilder.build();
    }


    /**
     * Each call returns the same object built during class initialization.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Not instantiable; the class only provides the static preset.
     */
    private SipSystemAvayaIntegralEnterpriseIee4Iee7Preset() {
    }
}
