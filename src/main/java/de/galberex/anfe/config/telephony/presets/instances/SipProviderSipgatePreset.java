package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Preset for sipgate, built once when the class initializes and shared through getInstance.
 * Apart from the product name it keeps the generic SIP provider
 * defaults; the user enters the provider's addresses and credentials in the wizard.
 */
public final class SipProviderSipgatePreset {

    /**
     * Built in the static initializer below, so the preset exists before getInstance is first
     * called. Every caller then shares this one object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The identifier is a fixed literal, so every run builds the same preset name. Each preset
        // in this package uses its own identifier.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("B5D5804F-6892-555B-9A8D-518361A8D41E"), "sipgate", false);
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same shared instance on every call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the shared instance from getInstance is the only way to obtain this preset.
     */
    private SipProviderSipgatePreset() {
    }
}
