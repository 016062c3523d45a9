/*
 * Builds one system preset at class initialization and returns it from getInstance. The
 * initialization options are edited first: the SIP user agent gets a defaults constant, and the
 * media negotiation options get one extra transport flag added to whatever flags they already
 * carry. The pages options follow, with a visible trunk interconnection and the two AOR
 * auto-adjustments on the registration page. Every nested builder is built and written back into
 * its parent, innermost first, before the preset is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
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
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.ImnTransportFlag;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipua.SipuaDefaults;

public final class SipSystemAlcatelLucentOmniPcxEnterprisePreset {
	private final static TelephonyStackPreset INSTANCE;
	static {
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
			TelephonyStackPresetName.newInstance("7CCBE57D-3C2D-4FA4-A3B7-0C741C062A5D"), "Alcatel-Lucent OmniPCX Enterprise (OXE)");
		
		InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
		{
			SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
			// Replaces the SIP user agent's defaults with the SipuaDefaults constant chosen for
			// this system.
			sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.ALCATEL);
			initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
			
			MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
			{
				// If the media negotiation builder holds no transport IMN options, the library's
				// default instance is the starting point, so the flag edit below always has
				// options to derive a builder from.
				ImnOptions transportImnOptions = mediaNegotiationViaSdpOptionsBuilder.getTransportImnOptions().orDefault(ImnOptions.getDefaultInstance());
				ImnOptions.Builder imnOptionsBuilder = transportImnOptions.newBuilder();
				{
					// Flags already set are kept; only when none are set does the base become the
					// default flag set for the builder's current defaults, so adding one flag does
					// not drop the others.
					PbFlagSet<ImnTransportFlag> transportFlags = imnOptionsBuilder.getTransportFlags().orDefault(ImnOptions.getTransportFlagsDefault(imnOptionsBuilder.getDefaults()));
					imnOptionsBuilder.setTransportFlags(transportFlags
						.addKnownFlags(ImnTransportFlag.UDP_RTP_CONSECUTIVE_PORTS));
				}
				// The flag change reaches the preset only through this chain of set calls, from
				// the IMN options into media negotiation, then into initialization, then into the
				// preset builder.
				mediaNegotiationViaSdpOptionsBuilder.setTransportImnOptions(imnOptionsBuilder.build());
			}
			initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
		}
		presetBuilder.setInitialization(initializationBuilder.build());
		
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		{
			SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			// Trunk is preset, and the selector is not hidden, so the registration settings below
			// remain relevant.
			sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
			
			SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
			
			// No registrar IRI is set, so the AOR host follows the registrar IRI however it is
			// entered, and the user part follows the client authentication user name.
			sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
			sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
			
			pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
		}
		presetBuilder.setPages(pagesOptionsBuilder.build());
		
		INSTANCE = presetBuilder.build();
	}
	
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}
	
	private SipSystemAlcatelLucentOmniPcxEnterprisePreset() {
	}
}
