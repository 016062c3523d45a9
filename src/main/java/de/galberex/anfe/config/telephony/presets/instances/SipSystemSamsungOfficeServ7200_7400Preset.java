/*
 * Assembles one SIP-system telephony stack preset while the class initializes and returns it
 * unchanged from getInstance. Only pages options are edited: the SIP interconnection type is
 * trunk. Registration auto-adjusts the address-of-record user part from the client authentication
 * user name and the host part from the registrar IRI. Every page edit follows the same order:
 * newBuilder, setters, build, set back into pagesOptionsBuilder. Then pages are built and set on
 * the preset builder, and the preset is built last. Initialization options keep what
 * newSipSystemInstance gave the preset builder.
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
 * "Samsung OfficeServ 7200/7400" preset.
 */
public final class SipSystemSamsungOfficeServ7200_7400Preset {

    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder;
        {
            // The identifier string is unique among the presets shown here and must stay unique if
            // this class is copied. The title comes second.
            presetBuilder =
                    TelephonyStackPreset.Builder.newSipSystemInstance(
                            TelephonyStackPresetName.newInstance("C8B726A8-4123-48BE-8749-DCFC884FDAD6"),
                            "Samsung OfficeServ 7200/7400");
        }

        // PAGES
        {
            // Every page edit below goes through this one builder and reaches the preset only
            // through setPages at the end of this block.
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
            {
                // SIP INTERCONNECTION PAGE OPTIONS
                {
                    final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                            pagesOptionsBuilder.getSipInterconnection().newBuilder();
                    {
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
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // Runs after setPages, so the built preset carries both page settings.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that no instances exist; the class only holds INSTANCE.
     */
    private SipSystemSamsungOfficeServ7200_7400Preset() {
    }
}
