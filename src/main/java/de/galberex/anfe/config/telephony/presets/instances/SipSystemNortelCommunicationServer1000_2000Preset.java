/*
 * Builds one SIP-system telephony stack preset during class initialization and returns that same
 * object from getInstance. Only the pages part changes: the interconnection page is set to trunk.
 * The registration page adjusts the address-of-record user part from the client authentication
 * user name and the host part from the registrar IRI. Each page options object comes from
 * pagesOptionsBuilder via newBuilder, is edited, built and set back. After that, pages are built
 * and set on the preset builder, and the preset is built last. Initialization options stay as
 * newSipSystemInstance supplied them.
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
 * "Nortel Communication Server 1000/2000" preset.
 */
public final class SipSystemNortelCommunicationServer1000_2000Preset {

    /**
     * Set once by the static block. Because JVM class initialization finishes before getInstance
     * can run, callers see only the completed preset.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Declared final without a value and assigned in the next block, whose braces only limit
        // scope. Java requires exactly this one assignment before presetBuilder is used.
        final TelephonyStackPreset.Builder presetBuilder;
        {
            presetBuilder =
                    TelephonyStackPreset.Builder.newSipSystemInstance(
                            TelephonyStackPresetName.newInstance("403703EA-C1B7-4EC3-9DB8-A1AA8E207544"),
                            "Nortel Communication Server 1000/2000");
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
                    pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
                }
            }
            // Must follow both page set-backs above. Called earlier, it would build pages without
            // the trunk and registration settings.
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        INSTANCE = presetBuilder.build();
    }

    /**
     * Hands out the single shared preset, so every caller receives the identical object.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipSystemNortelCommunicationServer1000_2000Preset() {
    }
}
