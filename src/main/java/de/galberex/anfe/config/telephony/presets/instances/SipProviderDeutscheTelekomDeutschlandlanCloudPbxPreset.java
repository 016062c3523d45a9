package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.DeutscheTelekomNodeBasisPageVariety;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;

/**
 * Preset for Deutsche Telekom DeutschlandLAN Cloud PBX without TLS, the counterpart of
 * {@link SipProviderDeutscheTelekomDeutschlandlanCloudPbxSecurePreset}, built once when the class
 * initializes and shared through getInstance. The Deutsche Telekom node basis page is shown with
 * the Cloud PBX variety; everything else keeps the SIP provider defaults.
 */
public final class SipProviderDeutscheTelekomDeutschlandlanCloudPbxPreset {

    /**
     * These names are kept here, unlike the Secure preset, which takes its names from
     * DeutscheTelekomDeutschlandlanCloudPbxSecureUtils.
     */
    private static final String PRODUCT_NAME = "Deutsche Telekom DeutschlandLAN Cloud PBX";
    private static final String PRODUCT_NAME_SHORT = "DeutschlandLAN Cloud PBX";

    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
                .newSipProviderInstance(TelephonyStackPresetName.newInstance("45501CAF-9A6E-50E6-A500-67ED31A0883B"), PRODUCT_NAME, false)
                .setObjectCommentProposal(PRODUCT_NAME_SHORT);
        // Rebuilt inside out: node basis page options, then pages, then the preset, each set on
        // its parent before that parent is built.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        final DeutscheTelekomNodeBasisPageOptions.Builder nodeBasisPageOptionsBuilder =
                pagesOptionsBuilder.getDeutscheTelekomNodeBasis().newBuilder();
        nodeBasisPageOptionsBuilder.setVisible(true);
        // The same variety as the Secure preset, so the node basis page does not tell the two
        // apart; they differ in the name and product strings given to the builder.
        nodeBasisPageOptionsBuilder.setVariety(DeutscheTelekomNodeBasisPageVariety.DEUTSCHLAND_LAN_CLOUD_PBX);
        pagesOptionsBuilder.setDeutscheTelekomNodeBasis(nodeBasisPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same shared instance on every call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipProviderDeutscheTelekomDeutschlandlanCloudPbxPreset() {
    }
}
