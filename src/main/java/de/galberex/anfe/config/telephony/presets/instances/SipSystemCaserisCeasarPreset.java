/*
 * Builds one fixed telephony stack preset for a SIP system, labelled "Caseris CAESAR", once in the
 * static initializer, and hands out that same object through getInstance. Each nested options
 * group is changed the same way. A builder is derived from the group the enclosing builder
 * currently holds, adjusted, built, and stored back into the enclosing builder, innermost first.
 * The preset switches off the TLS, UDP, WS and WSS transports and fixes the SIP interconnection
 * page to a hidden trunk setting. The local SIP domain page is shown and applied for trunks.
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

public final class SipSystemCaserisCeasarPreset {

    /**
     * Assigned exactly once, at the end of the static block. Java class initialization completes
     * that assignment before any caller of getInstance can read it.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * Every call returns the identical shared preset object.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private and empty, so the class only holds the static preset and is never instantiated.
     */
    private SipSystemCaserisCeasarPreset() {

    }

    static {
        // Starts from a SIP-system base preset. Every later step only overrides groups this
        // builder already holds.
        final TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder.newSipSystemInstance(
                        TelephonyStackPresetName.newInstance("ef91959e-b943-4c17-9475-2dcc30b8fe0b"),
                        "Caseris CAESAR");

        {
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
            {
                final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
                {
                    {
                        final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder
                                .getTransportOptions().newBuilder();
                        // Lists the transports to switch off: TLS, UDP, WebSocket and secure
                        // WebSocket.
                        sipTransportOptionsBuilder.setFlags(
                                SiptpFlag.DISABLE_TLS,
                                SiptpFlag.DISABLE_UDP,
                                SiptpFlag.DISABLE_WS,
                                SiptpFlag.DISABLE_WSS);
                        // Must be stored back before the SIP options are built below, or the
                        // transport change would not reach the preset.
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
                // The type and the hidden flag are set together, so the page is not offered while
                // trunk is the fixed choice.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final LocalSipDomainPageOptions.Builder localSipDomainBuilder = pagesOptionsBuilder
                        .getLocalSipDomain().newBuilder();
                // Both visibility and application of the local SIP domain page are keyed to the
                // same trunk type as the interconnection page; changing one without the others
                // would leave them out of step.
                localSipDomainBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
                localSipDomainBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
                pagesOptionsBuilder.setLocalSipDomain(localSipDomainBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // Runs last, after both the initialization and pages groups have been written back. A
        // group set after this call would be missing from INSTANCE.
        INSTANCE = presetBuilder.build();
    }

}
