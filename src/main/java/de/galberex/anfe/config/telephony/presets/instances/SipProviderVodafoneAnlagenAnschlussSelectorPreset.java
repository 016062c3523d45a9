/*
 * Holds one SIP provider preset built only from the public NAME and PRODUCT_NAME, with no option
 * group edited, created once at class initialization and returned by getInstance.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderVodafoneAnlagenAnschlussSelectorPreset {

    public static final String PRODUCT_NAME = "Vodafone IP-Anlagen-Anschluss Release 6";

    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("e5c2b006-8660-44d8-a996-1a9d44d6f83d");

    private static final TelephonyStackPreset INSTANCE;
    static {
        // This overload takes no identifier argument, unlike the other provider presets.
        INSTANCE = TelephonyStackPreset.Builder.newSipProviderInstance(NAME, PRODUCT_NAME, false).build();
    }

    public static TelephonyStackPreset getInstance() {
        return SipProviderVodafoneAnlagenAnschlussSelectorPreset.INSTANCE;
    }

    private SipProviderVodafoneAnlagenAnschlussSelectorPreset() {
    }

}
