/*
 * Defines a second SIP system preset whose options are built just like the preceding preset's. The
 * difference is the preset name string and the text label. It is built once during class
 * initialization and shared through getInstance. Transport flags go into SIP options, then
 * initialization options, then page options, then the preset. Each inner builder is built and set
 * back before its parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.siptp.SiptpFlag;

public final class SipSystemCaserisTimio360Preset {

    /**
     * Assigned only in the static block, so every getInstance call returns the same shared preset.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The literal is wrapped by TelephonyStackPresetName.newInstance as this preset's name,
        // and the second argument is its text label.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("66284ea4-eecc-4a9d-92af-df9a789e8455"), "Caseris TIMIO360");

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
            {
                // Derived from the transport options the SIP options builder already holds, so
                // only the flags set on the next line change.
                final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
                sipTransportOptionsBuilder.setFlags(SiptpFlag.DISABLE_TLS, SiptpFlag.DISABLE_UDP);
                // This must come before sipOptionsBuilder.build() below; if it came after, the
                // built SIP options would lack the DISABLE_TLS and DISABLE_UDP flags.
                sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
            }
            initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        }
        // Until this call the edits exist only in local builders. After it, the preset builder
        // holds the new initialization options.
        presetBuilder.setInitialization(initializationBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            // The interconnection type is preset to TRUNK and its page hidden, so this preset's
            // type is not changed through that page.
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            final LocalSipDomainPageOptions.Builder localSipDomainBuilder = pagesOptionsBuilder.getLocalSipDomain().newBuilder();
            // The local SIP domain page is shown and applied only for TRUNK, matching the type
            // fixed on the interconnection page above.
            localSipDomainBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
            localSipDomainBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
            pagesOptionsBuilder.setLocalSipDomain(localSipDomainBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after pages and initialization are set. A failure here or earlier in the block
        // makes class initialization, and so any use of the class, fail.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the object built once during class initialization. It is not rebuilt per call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipSystemCaserisTimio360Preset() {
        // private constructor
    }
}
