/*
 * Builds a SIP provider preset for a trunk interconnection once, during class initialization, and
 * returns it from getInstance. Unlike the other presets here, it changes initialization options by
 * nesting a SIP user agent builder inside the initialization builder. Its page changes cover only
 * the interconnection page and the client authentication page. Each nested builder is built and
 * written back to its parent before the parent itself is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Vodafone SIP Trunk (legacy) preset.
 *
 */
public final class SipProviderVodafoneSipTrunkPreset {

    /**
     * Assigned once, by the static block below.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Uses the three-argument factory with no PbIdentifier, and passes true as the last
        // argument where the other presets pass false.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("D1317138-53EB-4B18-B52B-E2522101F08F"),
                "Vodafone SIP Trunk (Legacy)",
                true);

        {
            final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();

            {
                // User agent options live inside the initialization options. Both builders must be
                // written back, inner first, for the change to reach the preset.
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();

                sipUserAgentOptionsBuilder.setRfc5806Enabled(false);

                initializationOptionsBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }

            presetBuilder.setInitialization(initializationOptionsBuilder.build());
        }

        {
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                        pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // Pins the type to TRUNK and hides the page. The client authentication settings
                // below are scoped to the same type.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder =
                        pagesOptionsBuilder.getClientAuthentication().newBuilder();

                // Client authentication applies to TRUNK interconnections and is shown for them.
                clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
                clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);

                pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
            }

            // Stores the page changes, which must happen before the build below.
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // The single instance that getInstance returns.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipProviderVodafoneSipTrunkPreset() {
    }

}
