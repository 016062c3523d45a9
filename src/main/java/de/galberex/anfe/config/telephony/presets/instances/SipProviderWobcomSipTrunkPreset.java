/*
 * Builds one provider trunk preset at class initialization and returns it from getInstance. Two
 * option trees are edited in turn, each through a builder taken from the preset builder. First the
 * initialization options receive SIP user agent address mappings. Then the pages options receive a
 * hidden registration interconnection whose registrar IRI and AOR are derived automatically
 * instead of being fixed. Every nested builder is built and written back into its parent before
 * the preset is built, and the result is kept in the shared INSTANCE field.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderWobcomSipTrunkPreset {
	/**
	 * Assigned once by the static initializer below; getInstance hands out this same object on
	 * every call.
	 */
	private final static TelephonyStackPreset INSTANCE;
	static {
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
			TelephonyStackPresetName.newInstance("5281D34B-FC39-4513-95B8-1698C9CD9173"), "WOBCOM SIP-Trunk", false);
		
		// Starts from the initialization options the factory placed in the preset builder; the SIP
		// user agent options inside them are replaced only once their own builder has been built
		// and set back.
		InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
		{
			SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
			// The remote destination of incoming calls is mapped from two sources, TARGET and TO,
			// passed in that order.
			sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
			// The outgoing PPI address is mapped from the LOCAL source.
			sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
			initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
		}
		presetBuilder.setInitialization(initializationBuilder.build());
		
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		{
			SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
			// Registration is the only interconnection type this preset offers, since the type
			// selector is hidden.
			sipInterconnectionPageOptionsBuilder.setVisible(false);
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
			
			SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
			// No registrar IRI is fixed here, unlike the non-trunk provider preset; it is derived
			// from the remote SIP domain, which this preset does not set itself.
			sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
			
			sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
			// The AOR host depends on the derived registrar, so the chain runs from the remote SIP
			// domain to the registrar IRI to the AOR host.
			sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
			
			pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
		}
		presetBuilder.setPages(pagesOptionsBuilder.build());
		
		INSTANCE = presetBuilder.build();
	}
	
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}
	
	private SipProviderWobcomSipTrunkPreset() {
	}
}
