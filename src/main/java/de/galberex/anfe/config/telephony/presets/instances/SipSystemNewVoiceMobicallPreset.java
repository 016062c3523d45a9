/*
 * Builds one SIP system telephony stack preset when the class is initialized and returns that same
 * object from every getInstance call. Initialization is edited most heavily here. Media
 * negotiation, the user agent and the SIP transport layer each receive a named defaults set, and
 * the transport layer sits one level deeper, inside the SIP options. The pages then get the
 * interconnection type and the address-of-record adjustments for registration. Each builder is
 * seeded from its parent's current value and built, then set back from the innermost level
 * outward. The preset is built last, so every set-back call must come before it.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;

/**
 * Provides pre-configured options for the telephony stack.<br>
 * <br>
 * Pre-configured name: <code>New Voice Mobicall</code>
 *
 */
public final class SipSystemNewVoiceMobicallPreset {
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The preset name wraps a fixed identifier string, and the second argument is the readable
		// name from the class comment.
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("00a19d71-6b2b-481a-a193-e5cc56885e06"), "New Voice Mobicall");

		/* **************************************************************************************
		 * Initialization
		 */
		final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

			/* **************************************************************************************
			 * Media Negotiation via SDP
			 */
			final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
			{
				// Starts media negotiation from the GALBEREX_XCAPI defaults instead of the
				// defaults the builder was created with.
				mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.GALBEREX_XCAPI);
			}
			// The media negotiation options are built and stored in the initialization builder
			// now; the builder is not used again afterwards.
			initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

			/* **************************************************************************************
			 * SIP User Agent
			 */
			final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
			{
				// The user agent is reset to the STANDARD defaults set rather than keeping
				// whatever the seeded builder held.
				sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.STANDARD);
			}
			initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

			/* **************************************************************************************
			 * SIP Options
			 */
			final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();

				/* **************************************************************************************
				 * SIP Transport layer options
				 */
				final SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
				{
					// The transport layer takes the UDP_ONLY defaults set; this is the only change
					// made inside the SIP options.
					sipTransportLayerOptionsBuilder.setDefaults(SiptpDefaults.UDP_ONLY);
				}
				// The transport options have to be put into the SIP options builder before that
				// builder is built below; otherwise the UDP_ONLY setting would not appear in the
				// built SIP options.
				sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());

			// This is the second of three nested hand-backs: transport into SIP options, SIP
			// options into initialization, initialization into the preset.
			initializationBuilder.setSipOptions(sipOptionsBuilder.build());


		// Initialization must be set back before the preset is built, or none of the three
		// defaults sets would reach INSTANCE.
		presetBuilder.setInitialization(initializationBuilder.build());

		/* **************************************************************************************
		 * Pages
		 */
		final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

			/* **************************************************************************************
			 * SIP Interconnection
			 */
			final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			{
				sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
			}
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

			/* **************************************************************************************
			 * SIP Registration
			 */
			final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
			{
				sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
				// The user info part of the address of record follows the client authentication
				// user name, and the host part follows the registrar IRI.
				sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
			}
			pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		// The edited pages reach the preset builder only through this call, which has to come
		// before the final build.
		presetBuilder.setPages(pagesOptionsBuilder.build());

		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the single preset built in the static block; every call returns the same reference.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	private SipSystemNewVoiceMobicallPreset() {
		// prevents instantiation from outside this class
	}
}
