/*
 * Creates a single SIP-system telephony stack preset in the static initializer and returns the
 * same object from getInstance each time. Changes are limited to page options: the interconnection
 * page uses trunk. The registration page takes the address-of-record user part from the client
 * authentication user name and the host part from the registrar IRI. Each page builder comes from
 * newBuilder, has its setters applied, is built and is set back into pagesOptionsBuilder. The
 * pages builder is then built onto the preset builder before the final build. Initialization
 * options are not touched.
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
 * "ShoreTel / ShoreGear" preset.
 */
public final class SipSystemShoreTelShoreGearPreset {

    /**
     * Assigned a single time by the static block. JVM class initialization ensures getInstance
     * never observes it unset.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder;
        {
            presetBuilder =
                    TelephonyStackPreset.Builder.newSipSystemInstance(
                            TelephonyStackPresetName.newInstance("16E9DFF9-C2D4-4D6F-BECD-4A3F654E859E"),
                            "ShoreTel / ShoreGear");
        }

        // PAGES
        {
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
            {
                // SIP INTERCONNECTION PAGE OPTIONS
                {
                    final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                            pagesOptionsBuilder.getSipInterconnection().newBuilder();
                    {
                        // TRUNK is the interconnection type every preset shown here selects.
                        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                    }
                    pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
                }

                // SIP REGISTRATION PAGE OPTIONS
                {
                    final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                            pagesOptionsBuilder.getSipRegistration().newBuilder();
                    {
                        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                                SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                                SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                    }
                    pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
                }
            }
            // Must run after both page set-backs above, or the built pages would miss the trunk
            // and registration settings.
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the one shared preset; no copy is made here.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipSystemShoreTelShoreGearPreset() {
    }
}
