/*
 * Builds one system preset at class initialization and returns it from getInstance. The pages
 * options are edited in three steps, each through its own builder that is built and set back
 * before the next: interconnection type, client authentication, registration. Unlike presets that
 * hide the type selector, this one leaves it visible. Client authentication is therefore
 * configured for both interconnection types, and the registration settings chain the registrar IRI
 * and AOR to the remote SIP domain and the credentials.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipSystemAastra800OpenComX320Preset {
	private final static TelephonyStackPreset INSTANCE;
	static {
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
			TelephonyStackPresetName.newInstance("AC559D32-E115-4628-9A0B-9E62EDD35003"), "Aastra 800 / OpenCom X320");
		
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		{
			SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			// Trunk is the preset type, but no setVisible(false) call follows, so the type
			// selector is not hidden.
			sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
			
			ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();
			// Client authentication is switched on and is both applied to and shown for
			// registration and trunk, so credentials are in use whichever type the user keeps.
			clientAuthenticationPageOptionsBuilder.setActivated(true);
			clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
			clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
			pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
			
			SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
			// The registrar IRI follows the remote SIP domain, so the AOR host, which is derived
			// from the registrar IRI below, also traces back to that domain.
			sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
			
			// The AOR user part is taken from the client authentication user name, which the
			// client authentication page above is activated to collect.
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
	
	private SipSystemAastra800OpenComX320Preset() {
	}
}
