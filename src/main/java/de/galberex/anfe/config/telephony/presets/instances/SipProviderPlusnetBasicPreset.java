package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Preset for Plusnet Basic, built once when the class initializes and shared through getInstance.
 * Apart from the product name it keeps the generic SIP provider
 * defaults; the user enters the provider's addresses and credentials in the wizard.
 */
public final class SipProviderPlusnetBasicPreset {

    /**
     * Set once in the static block; if building throws, class initialization fails and later use
     * throws NoClassDefFoundError.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("651B00FA-85A0-568A-A552-7EDF96F33284"), "Plusnet Basic", false);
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
    private SipProviderPlusnetBasicPreset() {
    }
}
