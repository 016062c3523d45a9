/*
 * Builds the preset for Mitel MiVoice 5000 once, at class initialization, and returns it from
 * getInstance. Besides a TRUNK interconnection and self-adjusting registration address of record,
 * it also changes the initialization section, choosing AASTRA_5000 as the SIP user agent defaults.
 * Initialization and pages are separate nested builders. Each is built and set back on the preset
 * builder before the preset itself is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.SipuaDefaults;

public final class SipSystemMitelMivoice5000Preset {
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder=TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("A53B83B2-DFB2-4122-BDDD-B25D6841A843"),
                "Mitel MiVoice 5000"
        );

        {
            // The user agent options edited inside are only part of the preset once this
            // initialization builder is built and passed to setInitialization below.
            final var initializationBuilder=presetBuilder.getInitialization().newBuilder();

            {
                final var sipUserAgentOptionsBuilder=initializationBuilder.getSipUserAgentOptions().newBuilder();
                // AASTRA_5000 replaces whatever SIP user agent defaults the SIP system builder
                // began with.
                sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.AASTRA_5000);
                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }

            presetBuilder.setInitialization(initializationBuilder.build());
        }

        final var pagesOptionsBuilder=presetBuilder.getPages().newBuilder();

        {
            final var sipInterconnectionPageOptionsBuilder=pagesOptionsBuilder.getSipInterconnection().newBuilder();
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }

        {
            final var sipRegistrationPageOptionsBuilder=pagesOptionsBuilder.getSipRegistration().newBuilder();
            // Registration derives the address-of-record user part from the client authentication
            // user name, and the host from the registrar IRI.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE=presetBuilder.build();
    }

    private SipSystemMitelMivoice5000Preset() {
    }
}
