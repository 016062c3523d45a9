/*
 * Builds, once when the class loads, a fixed trunk-type SIP provider preset that mainly changes
 * start-up options of the telephony stack rather than pages. The static initializer first derives
 * an initialization builder from the preset builder. It adjusts four areas in order: SIP
 * transport, the SIP user agent, media negotiation via SDP, and telephony media sources. After
 * writing those back it edits the interconnection page and builds INSTANCE. Each nested option is
 * rebuilt from its current value and set back, so anything not named here keeps the value the
 * preset builder started with.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourceSignal;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap;
import de.galberex.xzwo.mns.MnsFlag;
import de.galberex.xzwo.ms.audio.MsAudioDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.telms.TelmsSignalType;

public final class SipProviderSwisscomEnterpriseSipPreset {
    /**
     * Assigned once, as the last statement of the static initializer, and returned as is by
     * getInstance.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // presetBuilder
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                // presetBuilder.name
                TelephonyStackPresetName.newInstance("639B74F9-435D-44D0-8F44-8D69F287BACC"),

                // presetBuilder.title
                "Swisscom Enterprise SIP",

                // presetBuilder.hidden
                false
        );

        // initializationBuilder
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            // initializationBuilder.sipOptions.transportOptions
            {
                // The transport flags are given as DISABLE_UDP alone; they are not merged into the
                // current flags the way the media negotiation flags are further down.
                final SipTransportLayerOptions transportOptions = initializationBuilder.getSipOptions().getTransportOptions().newBuilder()
                        .setFlags(SiptpFlag.DISABLE_UDP)
                        .build();

                // Rebuilds the SIP options from their current value with only the transport
                // options replaced, so other SIP settings carry over.
                initializationBuilder.setSipOptions(
                        initializationBuilder.getSipOptions().newBuilder()
                                .setTransportOptions(transportOptions)
                                .build()
                );
            }

            // sipUserAgentOptionsBuilder
            {
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

                // sipUserAgentOptionsBuilder.mapAddressOutgoingFrom
                {
                    // Both mappings are passed in one call: the first argument covers IRI
                    // addresses, the second telephone numbers.
                    sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                            SipuaMapAddressOutgoingSource.SIPST, // iri->iri
                            SipuaMapAddressOutgoingSource.LOCAL  // tel->sip
                    );
                }

                // sipUserAgentOptionsBuilder.mapAddressOutgoingPai
                {
                    // For P-Asserted-Identity the IRI case uses LOCAL, and the telephone case uses
                    // LOCAL_REDIR_FIRST.
                    sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
                            SipuaMapAddressOutgoingSource.LOCAL,             // iri->iri
                            SipuaMapAddressOutgoingSource.LOCAL_REDIR_FIRST  // tel->sip
                    );
                }

                // sipUserAgentOptionsBuilder.rfc4028MinSessionExpires
                {
                    // The minimum session interval for RFC 4028 session timers is given in
                    // seconds, so 1800 is 30 minutes.
                    sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(1800);
                }

                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }

            // mediaNegotiationViaSdpOptionsBuilder
            {
                final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();

                // mediaNegotiationViaSdpOptionsBuilder.flags
                {
                    // If no flags have been set yet, this starts from the defaults that the
                    // builder's own defaults yield. This way, adding one flag does not lose the
                    // flags those defaults hold.
                    PbFlagSet<MnsFlag> flags = mediaNegotiationViaSdpOptionsBuilder.getFlags().orDefault(
                            MediaNegotiationViaSdpOptions.getFlagsDefault(mediaNegotiationViaSdpOptionsBuilder.getDefaults())
                    );

                    // The flag is only added when it is missing. For example, if the defaults are
                    // {A}, the flags become {A, TENTATIVE_NEGOTIATION} and are stored. If the
                    // defaults already contain it, nothing is set and the field keeps following
                    // the defaults.
                    if (!flags.getKnownFlags().contains(MnsFlag.TENTATIVE_NEGOTIATION)) {
                        // addKnownFlags returns a result that must be assigned back, or the stored
                        // set would lack the new flag.
                        flags = flags.addKnownFlags(MnsFlag.TENTATIVE_NEGOTIATION);

                        mediaNegotiationViaSdpOptionsBuilder.setFlags(flags);
                    }
                }

                initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
            }

            // telephonyOptionsBuilder
            {
                final TelephonyOptions.Builder telephonyOptionsBuilder = initializationBuilder.getTelephonyOptions().newBuilder();

                // telephonyOptionsBuilder.telephonyMediaSources
                {
                    // When no media sources are configured, editing starts from the default
                    // instance, so the two signals below are added to a complete configuration
                    // rather than an empty one.
                    final TelephonyMediaSourcesOptions.Builder telephonyMediaSourcesBuilder = telephonyOptionsBuilder.getTelephonyMediaSources().orElse(TelephonyMediaSourcesOptions.getDefaultInstance()).newBuilder();

                    // telephonyMediaSourcesBuilder.signals
                    {
                        // Only the DIAL and RING entries are put here; other signal types stay as
                        // the current map has them.
                        final TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap.Builder signalsBuilder = telephonyMediaSourcesBuilder.getSignals().newBuilder();

                        // signalsBuilder
                        signalsBuilder.put(
                                // signal.signalType
                                TelmsSignalType.DIAL,

                                // signal
                                TelephonyMediaSourceSignal.Builder.newInstance()
                                        .setMsAudioDefaults(MsAudioDefaults.E180_CH_DIAL)
                                        .build()
                        );

                        // RING gets its own audio defaults, separate from the dial tone above.
                        signalsBuilder.put(
                                TelmsSignalType.RING,
                                TelephonyMediaSourceSignal.Builder.newInstance()
                                        .setMsAudioDefaults(MsAudioDefaults.E180_CH_RINGING)
                                        .build()
                        );

                        // telephonyMediaSourcesBuilder.signals
                        telephonyMediaSourcesBuilder.setSignals(signalsBuilder
                                .build()
                        );
                    }

                    // telephonyOptionsBuilder.telephonyMediaSources
                    telephonyOptionsBuilder.setTelephonyMediaSources(telephonyMediaSourcesBuilder.build());
                }

                // initializationBuilder.telephonyOptions
                initializationBuilder.setTelephonyOptions(telephonyOptionsBuilder.build());
            }

            // presetBuilder.initialization
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        // pagesOptionsBuilder
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // sipInterconnectionPageOptionsBuilder
            {
                // Only the interconnection page is changed; every other page keeps what the preset
                // builder supplied.
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // sipInterconnectionPageOptionsBuilder.type
                {
                    // TRUNK is chosen here, so no registrar or remote domain page is configured
                    // for this preset.
                    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                }

                // sipInterconnectionPageOptionsBuilder.visible
                {
                    // The interconnection page is marked not visible.
                    sipInterconnectionPageOptionsBuilder.setVisible(false);
                }

                // pagesOptionsBuilder.sipInterconnection
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // presetBuilder.pages
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // INSTANCE
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the single shared preset without copying it.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipProviderSwisscomEnterpriseSipPreset() {
    }
}
