/*
 * Builds one SIP system TelephonyStackPreset during class initialization and returns it from
 * getInstance. The only initialization change selects the ASTERISK user agent defaults, passing
 * them through the user agent builder into the initialization builder and on to the preset
 * builder. The page options get a trunk interconnection and registration address-of-record
 * adjustment before the preset is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.SipuaDefaults;

/**
 * The {@link TelephonyStackPreset} instance for Asterisk SIP-Trunk interfaces.
 */
public final class SipSystemAsteriskTrunkPreset {

    /**
     * Assigned once in the static block, so all callers share this reference.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The preset name is a fixed literal, so each run produces the same name.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("EB3F6E44-CD96-4D3E-A09C-073D0FE3D5C9"), "Asterisk (SIP-Trunk)");

        // The user agent options must be built and set into the initialization builder, and that
        // builder built and set into the preset builder, or the defaults never reach the preset.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Only the defaults are chosen. No other user agent setting is changed.
        sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.ASTERISK);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());

        // The page options go through the same get, newBuilder, build, set sequence.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The user part comes from the authentication user name and the host from the registrar
        // IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // A failure in any step above makes class initialization fail.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the class only holds the shared preset.
     */
    private SipSystemAsteriskTrunkPreset() {
    }
}
