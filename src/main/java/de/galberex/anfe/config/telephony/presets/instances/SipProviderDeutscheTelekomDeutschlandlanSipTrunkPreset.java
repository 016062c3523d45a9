package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.DeutscheTelekomNodeBasisPageVariety;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.DeutscheTelekomDeutschlandlanSipTrunkUtils;
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;

/**
 * Preset for the Deutsche Telekom product built by DeutscheTelekomDeutschlandlanSipTrunkUtils, built once when the class
 * initializes and shared through getInstance. Name and product names come from
 * DeutscheTelekomDeutschlandlanSipTrunkUtils, so the node wizard run for this preset reaches that algorithm; the
 * Deutsche Telekom node basis page is shown with the variety of this product. Everything else
 * keeps the SIP provider defaults.
 */
public final class SipProviderDeutscheTelekomDeutschlandlanSipTrunkPreset {

    /**
     * Assigned once in the static block; a failure there fails class initialization, so later use
     * of the class throws NoClassDefFoundError.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
                .newSipProviderInstance(DeutscheTelekomDeutschlandlanSipTrunkUtils.NAME, DeutscheTelekomDeutschlandlanSipTrunkUtils.PRODUCT_NAME, false)
                .setObjectCommentProposal(DeutscheTelekomDeutschlandlanSipTrunkUtils.PRODUCT_NAME_SHORT);
        // Rebuilt inside out: node basis page, then pages, then preset, each set on its parent
        // before the parent is built.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        final DeutscheTelekomNodeBasisPageOptions.Builder nodeBasisPageOptionsBuilder =
                pagesOptionsBuilder.getDeutscheTelekomNodeBasis().newBuilder();
        nodeBasisPageOptionsBuilder.setVisible(true);
        // DEUTSCHLAND_LAN, not the Cloud PBX variety that both Cloud PBX presets use, although all
        // three belong to the DeutschlandLAN family.
        nodeBasisPageOptionsBuilder.setVariety(DeutscheTelekomNodeBasisPageVariety.DEUTSCHLAND_LAN);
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

    private SipProviderDeutscheTelekomDeutschlandlanSipTrunkPreset() {
    }
}
