/*
 * Defines a SIP system preset carrying only a fixed preset name and product label, with no page
 * settings, built once when the class initializes.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipSystemZoomSelectorPreset {

    public static final String PRODUCT_NAME = "Zoom";

    /**
     * Fixed identifier string; changing it changes the preset's name.
     */
    public static final TelephonyStackPresetName NAME
            = TelephonyStackPresetName.newInstance(
                    "db1a65bc-79a5-4093-9468-2d6131d1d216");

    private static final TelephonyStackPreset INSTANCE
            = TelephonyStackPreset.Builder.newSipSystemInstance(NAME, PRODUCT_NAME).build();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipSystemZoomSelectorPreset() {
        // private to avoid instantiation
    }

}
