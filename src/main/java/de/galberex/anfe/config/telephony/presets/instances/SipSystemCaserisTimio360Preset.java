/*
 * Produces the single shared "Caseris TIMIO360" SIP-system telephony stack preset in a static
 * initializer and exposes it through getInstance. Options are edited through nested builders: each
 * group is taken from its parent builder, changed, rebuilt, and written back into the parent
 * before the parent itself is built. The SIP transport layer gets the TLS, UDP, WS and WSS disable
 * flags. The SIP interconnection page is set to trunk and hidden, and the local SIP domain page is
 * visible and applied for trunk interconnections.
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
     * Set once when the class is initialized and never reassigned, so all callers share this one
     * preset.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * Returns the preset built in the static block; it never creates a new one.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Prevents instances; the class is used only through its static accessor.
     */
    private SipSystemCaserisTimio360Preset() {

    }

    static {
        // The first argument wraps the preset's fixed identifier string and the second is the
        // display name. The SIP-system base supplies the groups edited below.
        final TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder.newSipSystemInstance(
                        TelephonyStackPresetName.newInstance("66284ea4-eecc-4a9d-92af-df9a789e8455"),
                        "Caseris TIMIO360");

        {
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
            {
                final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
                {
                    {
                        final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder
                                .getTransportOptions().newBuilder();
                        // Disables four transports in one call: TLS, UDP, WebSocket and secure
                        // WebSocket.
                        sipTransportOptionsBuilder.setFlags(
                                SiptpFlag.DISABLE_TLS,
                                SiptpFlag.DISABLE_UDP,
                                SiptpFlag.DISABLE_WS,
                                SiptpFlag.DISABLE_WSS);
                        // Writing the rebuilt transport options into the SIP builder here is what
                        // carries the flags into the SIP options built next.
                        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
                    }
                }
                initializationBuilder.setSipOptions(sipOptionsBuilder.build());
            }
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        {
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder
                        .getSipInterconnection().newBuilder();
                // Trunk is fixed as the interconnection type, and the page that would show it is
                // marked not visible.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final LocalSipDomainPageOptions.Builder localSipDomainBuilder = pagesOptionsBuilder
                        .getLocalSipDomain().newBuilder();
                // The local SIP domain page is shown and applied only for the trunk type chosen on
                // the interconnection page, so these must change together with it.
                localSipDomainBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
                localSipDomainBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
                pagesOptionsBuilder.setLocalSipDomain(localSipDomainBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // Must follow both write-backs above. Anything set on the builder afterwards would not
        // appear in INSTANCE.
        INSTANCE = presetBuilder.build();
    }

}
