/*
 * Builds one telephony stack preset for a SIP system when the class loads, and getInstance hands
 * out that same object. The static initializer starts from a SIP system builder. For each nested
 * options object it takes the current value, opens a builder on it, changes a few fields and
 * writes the rebuilt value back, working outward from the innermost level. Here the SDP media
 * setup is cut down to a single audio capability, and the SIP interconnection page is fixed to a
 * trunk and hidden.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.media.MediaSetup;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityG711Alaw;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityList;
import de.galberex.xzwo.media.audio.MediaAudioChannels;
import de.galberex.xzwo.media.audio.MediaAudioFormatG711Alaw;
import de.galberex.xzwo.media.audio.MediaAudioFrameRate;
import de.galberex.xzwo.media.audio.MediaAudioSetup;

/**
 * Has no state besides INSTANCE, and the private constructor keeps it from being instantiated.
 */
public final class SipSystemEnghouseQmsPreset {

	// CHECKSTYLE_OFF: Javadoc
	private SipSystemEnghouseQmsPreset() {

	}

	/**
	 * Assigned exactly once by the static initializer, so every getInstance call sees the same
	 * reference.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The third argument is the display label of the preset.
		final TelephonyStackPreset.Builder builder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("ab2e7bd8-b1c8-41a3-8f1d-c6a1fd95efaf"),
				PbIdentifier.newInstance("AB2E7BD8B1C841A38F1DC6A1FD95EFAF"), "Enghouse QMS");
		{
			final InitializationOptions.Builder initializationBuilder = builder.getInitialization().newBuilder();
			{
				final MediaNegotiationViaSdpOptions.Builder mediaNegotiationOptions = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
				{
					// When no media setup is stored yet, the defaults derived from the negotiation
					// options' own defaults are used, so the audio override below sits on a
					// complete setup instead of an empty one.
					final MediaSetup.Builder mediaSetupBuilder = mediaNegotiationOptions.getMediaSetup().orDefault(MediaNegotiationViaSdpOptions.getMediaSetupDefault(mediaNegotiationOptions.getDefaults())).newBuilder();
					{
						// A fresh audio setup rather than one opened on the existing audio, so
						// audio values from the defaults do not carry over.
						final MediaAudioSetup.Builder audioBuilder = MediaAudioSetup.Builder.newInstance();
						{
							final MediaAudioCapabilityList.Builder capabilitiesBuilder = MediaAudioCapabilityList.Builder.newInstance();
							// The only offered capability is G.711 A-law at a frame rate of 8000
							// with 2 channels, and its last argument is left empty.
							capabilitiesBuilder.add(MediaAudioCapabilityG711Alaw.newInstance(MediaAudioFormatG711Alaw.newInstance(MediaAudioFrameRate.valueOf(8000), MediaAudioChannels.valueOf(2)), PbOptional.empty()));
							audioBuilder.setCapabilities(capabilitiesBuilder.build());
						}
						mediaSetupBuilder.setAudio(audioBuilder.build());
					}
					// Changes reach the outer builder only through these set calls, so each level
					// has to be written back before its parent is built.
					mediaNegotiationOptions.setMediaSetup(mediaSetupBuilder.build());
				}
				initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationOptions.build());
			}

			builder.setInitialization(initializationBuilder.build());
		}
		{
			final PagesOptions.Builder pagesBuilder = builder.getPages().newBuilder();
			{
				final SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
				{
					// Fixes the interconnection to a trunk and hides the page, so the user is
					// never offered the choice.
					sipInterconnectionBuilder.setType(SipInterconnectionType.TRUNK);
					sipInterconnectionBuilder.setVisible(false);
				}
				pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
			}
			builder.setPages(pagesBuilder.build());
		}


		INSTANCE = builder.build();
	}

	/**
	 * Returns the stored reference itself, built once at class load.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

}
