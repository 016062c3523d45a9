/*
 * Builds one fixed UCMA node preset for Skype for Business at class load and hands that same
 * object to every caller of getInstance. The static block copies the preset's page options and
 * swaps in media network controller options that carry the product name as the comment for new
 * instances and an IPv4 network filter. Each rebuilt layer is then written back into its parent
 * before the preset is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.UcmaMediaNetworkControllerPageOptions;
import de.galberex.in.InAddressVersion;

public final class UcmaSkypeForBusinessPreset {

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static final String PRODUCT_NAME = "Skype for Business UCMA";

    /**
     * Assigned once in the static block, which runs during class initialization before getInstance
     * can return it.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder.newUcmaNodeInstance(TelephonyStackPresetName.newInstance("0C218ADB-AA3A-4349-8E05-043D42E098E6"));

        presetBuilder.setComment(PRODUCT_NAME);

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final UcmaMediaNetworkControllerPageOptions.Builder
                ucmaMediaNetworkControllerPageOptionsBuilder = pagesOptionsBuilder.getUcmaMediaNetworkController().newBuilder();

        ucmaMediaNetworkControllerPageOptionsBuilder.setNewInstanceComment(PRODUCT_NAME);

        ucmaMediaNetworkControllerPageOptionsBuilder.setNewInstanceNetworkFilter(
                NetworkFilter.Builder.newInstance().setInterfaceFilter("").setAddressVersion(InAddressVersion.V4).build());

        // The controller options must be set back into the pages builder, and the pages into the
        // preset builder, before building, or the changes above are dropped.
        pagesOptionsBuilder.setUcmaMediaNetworkController(ucmaMediaNetworkControllerPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    private UcmaSkypeForBusinessPreset() {
    }
}
