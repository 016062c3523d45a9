/*
 * Builds one SIP-system TelephonyStackPreset in the static initializer and returns that same
 * object from getInstance. No initialization options are edited here; only the pages section is
 * rebuilt. A pages builder is taken from the preset builder's current pages value. The
 * interconnection page is set to TRUNK, and the registration page gets its AOR user info and host
 * auto adjustments. Each page is built and written back before the pages themselves are set on the
 * preset and the preset is built.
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
 * Preset for Avaya Aura Session Manager.
 */
public final class SipSystemAvayaAuraSessionManagerPreset {

    /**
     * Set once during class initialization and shared by all callers of getInstance.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder;
        presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("8FFE6FD8-E12B-44B3-9727-847CF32FC08F"), "Avaya Aura Session Manager");

        PagesOptions.Builder pagesOptionsBuilder;
        pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP interconnection
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder;
            sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            }
            // A page builder's result only takes effect through this setter, which must run before
            // pagesOptionsBuilder.build() further down.
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            // SIP registration
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder;
            sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // The host adjustment points at the registrar IRI of the registration page, which
                // this preset itself leaves unset.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after setPages, so the stored preset includes the edited pages.
        INSTANCE = presetBuilder.build();
    }


    /**
     * Returns the preset created in the static block without building anything new.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Private constructor; the class only carries the static preset.
     */
    private SipSystemAvayaAuraSessionManagerPreset() {
    }
}
