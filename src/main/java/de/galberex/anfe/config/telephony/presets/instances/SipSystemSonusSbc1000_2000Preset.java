/*
 * Builds one SIP-system telephony stack preset during class initialization and hands that same
 * object out through getInstance. Only pages options are changed: SIP interconnection is set to
 * trunk. SIP registration adjusts the address-of-record user part from the client authentication
 * user name and the host part from the registrar IRI. Page edits run in a fixed order: newBuilder,
 * setters, build, set back into pagesOptionsBuilder. After that, pages are built onto the preset
 * builder, whose build comes last. Initialization keeps what newSipSystemInstance set up.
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
 * "Sonus SBC 1000/2000" preset.
 */
public final class SipSystemSonusSbc1000_2000Preset {

    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder;
        {
            // The identifier string differs from those of the other presets shown here; it must
            // remain unique when this preset is copied.
            presetBuilder =
                    TelephonyStackPreset.Builder.newSipSystemInstance(
                            TelephonyStackPresetName.newInstance("CC45CE34-CFD9-41CA-A5B6-DED9E1FDE1E2"),
                            "Sonus SBC 1000/2000");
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
                    // Without this set-back, the registration adjustments made above would never
                    // reach pagesOptionsBuilder.
                    pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
                }
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // Built last, after setPages, so INSTANCE includes both page edits.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Every call returns the identical preset object built in the static block.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipSystemSonusSbc1000_2000Preset() {
    }
}
