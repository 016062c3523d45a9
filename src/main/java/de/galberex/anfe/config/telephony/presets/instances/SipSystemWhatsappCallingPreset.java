/*
 * Builds one immutable telephony stack preset in the static initializer and returns it from
 * getInstance. Each setting follows the same pattern: read the current value from the parent
 * builder, derive a child builder, change a few settings, build the child and store it back in the
 * parent. Children are finished before their parents are built. The initialization part sets
 * secure SIP transport and media defaults, an Opus-only audio setup, UDP media transport flags and
 * a fixed RTP payload map. The pages part decides which configuration pages are hidden, shown,
 * activated or prefilled.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.WhatsappCallingUtils;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.ImnTransportFlag;
import de.galberex.xzwo.media.MediaSetup;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityList;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityOpus;
import de.galberex.xzwo.media.audio.MediaAudioOpus;
import de.galberex.xzwo.media.audio.MediaAudioOpusDefaults;
import de.galberex.xzwo.media.audio.MediaAudioSetup;
import de.galberex.xzwo.media.audio_event.MediaAudioEvent;
import de.galberex.xzwo.media.audio_event.MediaAudioEventSetup;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapability;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapabilityAudio;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapabilityTelephoneEvent;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMap;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMapEntry;
import de.galberex.xzwo.rtp.RtpPayloadType;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;

public final class SipSystemWhatsappCallingPreset {

	/**
	 * Assigned once, at the end of the static block, so every getInstance call returns this same
	 * object.
	 */
	private static final TelephonyStackPreset INSTANCE;

	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	static {
		//////////////////
		// Presets Page //
		//////////////////
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
				WhatsappCallingUtils.NAME,
				WhatsappCallingUtils.OBJECT_INFORMATION_ID,
				"WhatsApp Calling"
		);

		//////////////////////////
		// Initialization Tab //
		//////////////////////////
		{
			// Starts from the initialization options that newSipSystemInstance already holds, so
			// any setting not touched below keeps its value.
			final InitializationOptions.Builder initalizationBuilder = presetBuilder.getInitialization().newBuilder();

			{
				final SipOptions.Builder sipOptionsBuilder = initalizationBuilder.getSipOptions().newBuilder();
				{
					final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();

					// Only the defaults are changed here; the other transport fields keep whatever
					// the inherited options held.
					sipTransportOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);

					// The transport options must be stored back before sipOptionsBuilder is built,
					// or this change is lost.
					sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
				}
				initalizationBuilder.setSipOptions(sipOptionsBuilder.build());
			}

			{
				final MediaNegotiationViaSdpOptions.Builder mediaNegotiationBuilder = initalizationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();

				// Set before the two orDefault calls below, because both derive their fallback
				// from getDefaults(); setting it later would base those fallbacks on the previous
				// defaults.
				mediaNegotiationBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);

				{
					// If no media setup is stored yet, start from the one matching the secure
					// defaults just chosen, not from an empty setup.
					final de.galberex.xzwo.media.MediaSetup.Builder sdpHandlingBuilder = mediaNegotiationBuilder.getMediaSetup().orDefault(
							MediaNegotiationViaSdpOptions.getMediaSetupDefault(mediaNegotiationBuilder.getDefaults())
					).newBuilder();

					{
						// A fresh builder rather than one derived from the existing audio setup,
						// so the audio part of the media setup is replaced as a whole.
						final MediaAudioSetup.Builder mediaAudioSetupBuilder = MediaAudioSetup.Builder.newInstance();
						{
							final MediaAudioCapabilityList.Builder mediaAudioCapabilityListBuilder = MediaAudioCapabilityList.Builder.newInstance();

							{
								// The list's single entry is Opus with the wideband telephony
								// defaults.
								mediaAudioCapabilityListBuilder.add(MediaAudioCapabilityOpus.newInstance(
										PbOptional.empty(),
										MediaAudioOpus.Builder.newInstance().setDefaults(MediaAudioOpusDefaults.WIDEBAND_TELEPHONY).build()
								));
							}

							mediaAudioSetupBuilder.setCapabilities(mediaAudioCapabilityListBuilder.build());
						}
						sdpHandlingBuilder.setAudio(mediaAudioSetupBuilder.build());
					}

					mediaNegotiationBuilder.setMediaSetup(sdpHandlingBuilder.build());
				}

				{
					final ImnOptions.Builder transportImnOptionsBuilder = mediaNegotiationBuilder.getTransportImnOptions().orDefault(
							MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(mediaNegotiationBuilder.getDefaults())
					).newBuilder();

					// Media transport is set to UDP, with RTP on a single port and traffic
					// accepted only from negotiated peers.
					transportImnOptionsBuilder.setTransportFlags(
							ImnTransportFlag.UDP,
							ImnTransportFlag.UDP_RTP_SINGLE_PORT,
							ImnTransportFlag.UDP_NEGOTIATED_PEERS_ONLY
					);

					mediaNegotiationBuilder.setTransportImnOptions(transportImnOptionsBuilder.build());
				}

				{
					// Built from an empty map with two entries: payload type 126 for telephone
					// events and 111 for Opus. Both numbers lie in the dynamic RTP range of 96 to
					// 127.
					final MnsPayloadRtpMap.Builder rtpPayloadTypeMappingBuilder = MnsPayloadRtpMap.Builder.newInstance();
					{
						{
							final de.galberex.xzwo.media.audio_event.MediaAudioEventSetup.Builder mediaAudioEventSetupBuilder = MediaAudioEventSetup.Builder.newInstance();
							{
								// Starts from every known audio event and drops SILENCE, so all
								// other events can be signalled.
								mediaAudioEventSetupBuilder.setEvents(PbFlagSet.allOf(MediaAudioEvent.class).removeKnownFlags(
										MediaAudioEvent.SILENCE
								));
							}
							// newInstance returns a wrapped value that get() unwraps before it
							// enters the map.
							rtpPayloadTypeMappingBuilder.add(MnsPayloadRtpMapEntry.newInstance(
									RtpPayloadType.newInstance(126),
									MnsPayloadRtpCapabilityTelephoneEvent.newInstance(mediaAudioEventSetupBuilder.build()).get()
							));
						}
						// Uses the same Opus capability and defaults as the audio capability list,
						// so the payload type and the offered codec agree.
						rtpPayloadTypeMappingBuilder.add(MnsPayloadRtpMapEntry.newInstance(
								RtpPayloadType.newInstance(111),
								MnsPayloadRtpCapabilityAudio.newInstance(
										MediaAudioCapabilityOpus.newInstance(
												PbOptional.empty(),
												MediaAudioOpus.Builder.newInstance().setDefaults(MediaAudioOpusDefaults.WIDEBAND_TELEPHONY).build()
										)
								).get()
						));
					}
					mediaNegotiationBuilder.setRtpPayloadTypeMapping(rtpPayloadTypeMappingBuilder.build());
				}

				initalizationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationBuilder.build());
			}

			presetBuilder.setInitialization(initalizationBuilder.build());
		}

		//////////////////////
		// Configuration Tab //
		//////////////////////
		{
			// Page settings start from those already in the preset and are changed page by page
			// below.
			final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

			{
				final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
				// The interconnection type is fixed to registration, and hiding the page keeps
				// users from changing it.
				sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
				sipInterconnectionPageOptionsBuilder.setVisible(false);
				pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
			}

			{
				final PortsPageOptions.Builder portsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
				// Both port fields are hidden, so the port values from the preset cannot be
				// edited.
				portsBuilder.setTransportPortVisible(false);
				portsBuilder.setUdpPortRangeVisible(false);
				pagesOptionsBuilder.setPorts(portsBuilder.build());
			}

			{
				final ClientAuthenticationPageOptions.Builder clientAuthenticationBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();

				// Client authentication applies only to registration interconnections, which
				// matches the fixed type chosen above.
				clientAuthenticationBuilder.setApplyForSipInterconnections(ImmutableSet.of(SipInterconnectionType.REGISTRATION));
				clientAuthenticationBuilder.setActivated(true);
				// The page is shown only when the interconnection type is registration.
				clientAuthenticationBuilder.setVisibleForSipInterconnections(ImmutableSet.of(SipInterconnectionType.REGISTRATION)).build();

				pagesOptionsBuilder.setClientAuthentication(clientAuthenticationBuilder.build());
			}

			{
				final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyBuilder = pagesOptionsBuilder.getCertificateAndPrivateKey().newBuilder();
				// Certificate and private key page is switched on and shown.
				certificateAndPrivateKeyBuilder.setActivated(true);
				certificateAndPrivateKeyBuilder.setVisible(true);
				pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyBuilder.build());
			}

			{
				final RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
				// The remote SIP domain is prefilled with a fixed SIP IRI and applies only to
				// registration interconnections.
				remoteSipDomainBuilder.setApplyForSipInterconnections(ImmutableSet.of(SipInterconnectionType.REGISTRATION));
				remoteSipDomainBuilder.setSipDomain(
						SipDomainOptions.Builder.newInstance().setIri(SipsnIri.newInstance("sip:wa.meta.vc")).build()
				);
				pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainBuilder.build());
			}

			{
				final NatTraversalPageOptions.Builder natBuilder = pagesOptionsBuilder.getNatTraversal().newBuilder();

				// NAT traversal is switched on and its page stays visible.
				natBuilder.setActivated(true);
				natBuilder.setVisible(true);

				pagesOptionsBuilder.setNatTraversal(natBuilder.build());
			}

			{
				final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
				// Hidden even though the interconnection type is registration.
				sipRegistrationPageOptionsBuilder.setVisible(false);
				pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
			}

			presetBuilder.setPages(pagesOptionsBuilder.build());
		}

		// Runs after every section above has stored its part in presetBuilder.
		INSTANCE = presetBuilder.build();
	}

	/**
	 * Private so that the class is never instantiated; the preset is reached only through
	 * getInstance.
	 */
	private SipSystemWhatsappCallingPreset() {

	}
}
