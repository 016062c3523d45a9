package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Preset for Optus Evolve Voice, built once when the class initializes and shared through getInstance.
 * Apart from the product name it keeps the generic SIP provider
 * defaults; the user enters the provider's addresses and credentials in the wizard.
 */
public final class SipProviderOptusEvolveVoicePreset {

    /**
     * Set once in the static block; if building throws, class initialization fails and later use
     * throws NoClassDefFoundError.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("9C0D89D6-A079-55DA-B4EA-D4649BFB9DEC"), "Optus Evolve Voice", false);
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same shared instance on every call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Not instantiated; callers use getInstance.
     */
    private SipProviderOptusEvolveVoicePreset() {
    }
}
