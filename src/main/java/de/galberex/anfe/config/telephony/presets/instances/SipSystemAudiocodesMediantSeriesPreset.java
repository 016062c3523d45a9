/*
 * Builds one SIP system TelephonyStackPreset during class initialization and returns it from
 * getInstance. Its only initialization change is to the network security profile options: it
 * passes the INCLUDE_INSECURE_CIPHER_SUITES stack flag through that profile builder into the
 * initialization builder and on to the preset builder. The page options get a trunk
 * interconnection and registration address-of-record adjustment before the final build.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.ins.stack.InsStackFlag;

/**
 * The {@link TelephonyStackPreset} instance for the AudioCodes
 * Mediant Series.
 *
 * The network security profile includes insecure cipher suites.
 */
public final class SipSystemAudiocodesMediantSeriesPreset {

    /**
     * Assigned once in the static block, so every getInstance call returns the same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The preset name is a fixed literal, so each run produces the same name.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("C48A94E0-C83E-4D7A-ACC9-1F1021FB45DE"), "AudioCodes Mediant Series");

        // The security profile builder starts from the profile the initialization options
        // currently hold. Its changes count only after it is built and set back here and the
        // initialization is set on the preset builder.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        final NetworkSecurityProfileOptions.Builder networkSecurityProfileOptionsBuilder = initializationBuilder.getNetworkSecurityProfileOptions().newBuilder();
        // The flag is passed as the only argument to setFlags. No other profile setting is changed
        // in this preset.
        networkSecurityProfileOptionsBuilder.setFlags(InsStackFlag.INCLUDE_INSECURE_CIPHER_SUITES);
        initializationBuilder.setNetworkSecurityProfileOptions(networkSecurityProfileOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());

        // The page options follow the same build and set-back order, separate from the security
        // change above.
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

        // If any build above throws, class initialization fails and later uses of this class fail
        // too.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so no instances are created and the class only provides the shared preset.
     */
    private SipSystemAudiocodesMediantSeriesPreset() {
    }
}
