/*
 * Builds one SIP-system telephony stack preset during class initialization and returns that same
 * object from getInstance. Only the page options change: the interconnection type and the two
 * registration auto-adjustments. No initialization options are touched, so they remain as the
 * preset builder supplies them.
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

public final class SipSystemUnifyOpenScapeVoicePreset {

    /**
     * Set once, by the last statement of the static block.
     */
    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("B219FB78-83F0-4689-93D1-415449A13112"),
                "Unify OpenScape Voice");

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP Interconnection

            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

            // The type is TRUNK, and the page's visibility is left as the builder holds it.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            // SIP Registration

            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

            // The user part follows the client authentication user name and the host follows the
            // registrar IRI, matching the other presets in this package.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after setPages, so the stored pages are part of INSTANCE.
        INSTANCE = presetBuilder.build();
    }

    private SipSystemUnifyOpenScapeVoicePreset() {
        // prevent instantiation
    }

}
