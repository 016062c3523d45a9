/*
 * Builds one system preset at class initialization and returns it from getInstance. Trunk is
 * preset as the interconnection type without hiding it. The registration page receives only the
 * two AOR auto-adjustments, and the remaining settings come from the system preset factory. Each
 * nested builder is built and set into the pages builder, which is set into the preset builder
 * before build.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipSystemAastraIntelligatePreset {
	private final static TelephonyStackPreset INSTANCE;
	static {
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
			TelephonyStackPresetName.newInstance("5BA24471-7278-423D-93D5-5B3228EE95D2"), "Aastra IntelliGate");
		
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		{
			SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			// Trunk is the preset type but the selector is not hidden, so the registration
			// settings below remain relevant.
			sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
			
			SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
			
			// No registrar IRI or registrar adjustment is set here, so the AOR host derived from
			// the registrar IRI depends on however that IRI is set; the user part comes from the
			// client authentication user name.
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
	
	private SipSystemAastraIntelligatePreset() {
	}
}
