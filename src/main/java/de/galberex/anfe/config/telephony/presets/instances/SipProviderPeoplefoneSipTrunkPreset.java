package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Preset for Peoplefone SIP-Trunk, built once when the class initializes and shared through getInstance.
 * Apart from the product name and the trunk interconnection it keeps the generic SIP provider
 * defaults; the user enters the provider's addresses and credentials in the wizard.
 */
public final class SipProviderPeoplefoneSipTrunkPreset {

    /**
     * Set once in the static block; an exception there fails class initialization, and later use
     * throws NoClassDefFoundError.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("36987BE8-4A3F-505E-A114-B081885F0812"), "Peoplefone SIP-Trunk", false);
        // A trunk: the interconnection type is preset to trunk; the page stays visible.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        // Only the interconnection type is changed; the other options of this page stay as
        // getSipInterconnection returned them.
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        // Rebuilt inside out: interconnection page, then pages, then preset, each set on its
        // parent before the parent is built.
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same shared instance on every call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipProviderPeoplefoneSipTrunkPreset() {
    }
}
