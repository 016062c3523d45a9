/*
 * Creates a single SIP-system telephony stack preset while the class initializes and exposes it
 * through getInstance. Only page options are touched: the SIP interconnection page becomes a
 * trunk. The SIP registration page takes the address-of-record user part from the client
 * authentication user name and the host part from the registrar IRI. Each page builder is obtained
 * with newBuilder, edited, built and set back into pagesOptionsBuilder. That builder is in turn
 * built and set on the preset builder before the preset itself is built. The initialization
 * options from newSipSystemInstance are not changed.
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
 * "Oracle Communications SBC" preset.
 */
public final class SipSystemOracleCommunicationsSbcPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder;
        {
            // The identifier string is different from the one in every other preset shown here;
            // keep it unique when deriving a new preset from this class.
            presetBuilder =
                    TelephonyStackPreset.Builder.newSipSystemInstance(
                            TelephonyStackPresetName.newInstance("84FF3BA8-49E5-4745-A953-CAB0DE85F9AE"),
                            "Oracle Communications SBC");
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
                    // Setting the built page options back is what makes TRUNK part of the preset,
                    // because the edited builder is not read again afterwards.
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

        // Builds the preset only after pages are set, so INSTANCE holds both page edits.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private constructor; the class is only a holder for INSTANCE and is never instantiated.
     */
    private SipSystemOracleCommunicationsSbcPreset() {
    }
}
