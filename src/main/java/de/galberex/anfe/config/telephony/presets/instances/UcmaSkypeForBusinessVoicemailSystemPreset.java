/*
 * Assembles a UCMA node preset for a Skype for Business voicemail system, building a new object on
 * every call to newInstance. Each nested option is changed the same way: read its current value
 * from the parent builder, open a builder on it, change it, build it and set it back. Inner layers
 * go before outer ones, because a change only reaches the preset once every enclosing layer is
 * rebuilt and set. Initialization gains the HOLD_RECEIVE payload flag and a server configuration
 * that dials voicemail. The pages name new media network controller instances and hide the UCMA
 * endpoints page.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.node_wizard.pages.UcmaEndpointsPageOptions;
import de.galberex.anfe.config.telephony.presets.UcmaMediaNetworkControllerPageOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfiguration;
import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfigurationConfigStore;
import de.galberex.xzwo.mns.payload.MnsPayloadFlag;
import de.galberex.pb.PbFlagSet;

public final class UcmaSkypeForBusinessVoicemailSystemPreset {
    @SuppressWarnings("WeakerAccess")
    public static TelephonyStackPreset newInstance() {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newUcmaNodeInstance(TelephonyStackPresetName.newInstance("8D3DDFA8-70A2-4D90-AE8C-78CAF05E5C60"));
        presetBuilder.setComment(PRODUCT_NAME);

        // Initialization
        {
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

            // Declare the HOLD_RECEIVE payload flag
            {
                final MediaNegotiationViaSdpOptions.Builder ucmaMediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getUcmaMediaNegotiationViaSdpOptions().newBuilder();
                {
                    // When no payload flags are set explicitly, starts from the default flag set
                    // for whatever defaults the SDP builder carries, so adding HOLD_RECEIVE
                    // extends that set rather than leaving a single flag.
                    PbFlagSet<MnsPayloadFlag> payloadFlags = ucmaMediaNegotiationViaSdpOptionsBuilder.getPayloadFlags().orDefault(MediaNegotiationViaSdpOptions.getPayloadFlagsDefault(ucmaMediaNegotiationViaSdpOptionsBuilder.getDefaults()));
                    // addKnownFlags returns the extended set, which is why the variable is
                    // reassigned before being stored.
                    payloadFlags = payloadFlags.addKnownFlags(MnsPayloadFlag.HOLD_RECEIVE);
                    ucmaMediaNegotiationViaSdpOptionsBuilder.setPayloadFlags(payloadFlags);
                }
                initializationBuilder.setUcmaMediaNegotiationViaSdpOptions(ucmaMediaNegotiationViaSdpOptionsBuilder.build());
            }

            // Declare the serverConfiguration parameter:
            // Dial voicemail: true
            // Suppress new voicemail unsolicited NOTIFY event package: false
            {
                final TelephonyViaUcmaOptions.Builder telephonyViaUcmaOptionsBuilder = initializationBuilder.getUcmaTelephonyViaUcmaOptions().newBuilder();
                {
                    // The config store builder starts from the existing config store, so only the
                    // two voicemail switches change and its other settings carry over.
                    final TelephonyViaUcmaServerConfigurationConfigStore configStore = telephonyViaUcmaOptionsBuilder.getServerConfiguration().getConfigStore().newBuilder()
                            .setDialVoicemail(true)
                            .setSuppressVoicemailNotification(false)
                            .build();
                    // The server configuration is likewise rebuilt from its current value, with
                    // only the config store replaced.
                    final TelephonyViaUcmaServerConfiguration serverConfiguration = telephonyViaUcmaOptionsBuilder.getServerConfiguration().newBuilder()
                            .setConfigStore(configStore)
                            .build();
                    telephonyViaUcmaOptionsBuilder.setServerConfiguration(serverConfiguration);
                }
                initializationBuilder.setUcmaTelephonyViaUcmaOptions(telephonyViaUcmaOptionsBuilder.build());
            }

            presetBuilder.setInitialization(initializationBuilder.build());
        }

        // Pages
        {
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            // UCMA media network controller page
            {
                final UcmaMediaNetworkControllerPageOptions.Builder ucmaMediaNetworkControllerPageOptionsBuilder = pagesOptionsBuilder.getUcmaMediaNetworkController().newBuilder();

                ucmaMediaNetworkControllerPageOptionsBuilder.setNewInstanceComment(PRODUCT_NAME);

                pagesOptionsBuilder.setUcmaMediaNetworkController(ucmaMediaNetworkControllerPageOptionsBuilder.build());
            }

            // UCMA endpoints page is hidden
            {
                final UcmaEndpointsPageOptions.Builder ucmaEndpointsBuilder = pagesOptionsBuilder.getUcmaEndpoints().newBuilder();
                // Hiding is done by copying the page options and setting only visibility, leaving
                // their other settings as they were.
                ucmaEndpointsBuilder.setVisible(false);
                pagesOptionsBuilder.setUcmaEndpoints(ucmaEndpointsBuilder.build());
            }

            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        return presetBuilder.build();
    }

    private static final String PRODUCT_NAME = "SfB Voicemail System";

    private UcmaSkypeForBusinessVoicemailSystemPreset() {
    }
}
