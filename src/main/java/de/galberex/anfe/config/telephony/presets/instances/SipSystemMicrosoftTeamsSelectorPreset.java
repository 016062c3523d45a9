/*
 * Defines a preset that carries only a name and the product name Microsoft Teams, with no page
 * changes. NAME is declared above INSTANCE because static fields initialize in text order;
 * otherwise the builder would receive null.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipSystemMicrosoftTeamsSelectorPreset {
    public static final String PRODUCT_NAME ="Microsoft Teams";

    public static final TelephonyStackPresetName NAME =TelephonyStackPresetName.newInstance("58C34E11-C66E-46B5-92CB-4072B4CC67EF");


    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    private static final TelephonyStackPreset INSTANCE = TelephonyStackPreset.Builder.newSipSystemInstance(
            NAME,
            PRODUCT_NAME
    ).build();

    private SipSystemMicrosoftTeamsSelectorPreset() {
    }
}
