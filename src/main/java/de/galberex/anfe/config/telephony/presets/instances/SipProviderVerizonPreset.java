/*
 * Builds one SIP provider preset for a trunk interconnection in the static initializer, and
 * getInstance returns that same object. It changes one SIP user agent option in the initialization
 * section and one page. Each section builder is derived from the value the root builder holds,
 * changed, built and stored back before the root is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;

/**
 * Preset for SIP provider Verizon.
 */
public final class SipProviderVerizonPreset
{
    // ===========================
    // Constants
    // ===========================

    private static final TelephonyStackPreset INSTANCE;

    // ===========================
    // Static initializer
    // ===========================

    static
    {
        // Root builder created from a fixed preset name and a display label; this preset passes
        // true as the flag, where the other presets pass false.
        final TelephonyStackPreset.Builder builder =
                TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("D9F00031-F69D-42BF-AC58-F5AA886A3F75"), //$NON-NLS-1$
                        "verizon", true); //$NON-NLS-1$

        // Changes made through this builder take effect only through the setInitialization call
        // further down.
        final InitializationOptions.Builder initialization_builder = builder.getInitialization().newBuilder();

        final SipUserAgentOptions.Builder sipUserAgentOptions_builder =
                initialization_builder.getSipUserAgentOptions().newBuilder();
        // The incoming remote destination mapping gets two sources, TARGET followed by TO.
        sipUserAgentOptions_builder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO);
        // Must be set before initialization_builder is built on the next line, or the mapping
        // change is not part of the preset.
        initialization_builder.setSipUserAgentOptions(sipUserAgentOptions_builder.build());

        builder.setInitialization(initialization_builder.build());

        final PagesOptions.Builder pages_builder = builder.getPages().newBuilder();

        final SipInterconnectionPageOptions.Builder sipInterconnection_builder =
                pages_builder.getSipInterconnection().newBuilder();
        // Fixes the interconnection type to trunk and passes false to setVisible; no other page is
        // changed.
        sipInterconnection_builder.setType(SipInterconnectionType.TRUNK);
        sipInterconnection_builder.setVisible(false);
        pages_builder.setSipInterconnection(sipInterconnection_builder.build());

        builder.setPages(pages_builder.build());

        // Assigned exactly once; only the built preset outlives the initializer.
        INSTANCE = builder.build();
    }

    // ===========================
    // Getters & Setters
    // ===========================

    public static TelephonyStackPreset getInstance()
    {
        // Returns the same preset object on every call.
        return INSTANCE;
    }

    // ===========================
    // Constructors & Finalizer
    // ===========================

    private SipProviderVerizonPreset()
    {
    }
}
