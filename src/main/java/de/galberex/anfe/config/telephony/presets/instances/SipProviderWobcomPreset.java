/*
 * Builds one provider preset once, when the class is initialized, and returns that same object
 * from getInstance. The static initializer starts from the provider preset factory and edits the
 * pages options through nested builders for the remote SIP domain, the interconnection and the
 * registration. Each nested part is built and set back into its parent before the preset itself is
 * built. getRemoteSipDomainSipDomain supplies the domain options and is called only from that
 * initializer.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderWobcomPreset {
	/**
	 * Assigned exactly once by the static initializer, which the JVM runs a single time per class
	 * load, so every caller of getInstance shares this one object.
	 */
	private final static TelephonyStackPreset INSTANCE;
	static {
		// Identifier and display name are fixed literals, so every class load yields a preset with
		// the same name.
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
			TelephonyStackPresetName.newInstance("36BEC0C5-9A2F-4DFA-B532-D30CDF75F154"), "WOBCOM", false);
		
		// Starts from the pages options the preset builder already holds, so settings not touched
		// in this block keep their factory values; the edits reach the preset through setPages at
		// the end of the block.
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		{
			RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
			remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
			pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
			
			SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
			// The interconnection type is fixed to registration and the selector is hidden, so the
			// page offers no other type for this preset.
			sipInterconnectionPageOptionsBuilder.setVisible(false);
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
			
			SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
			// The registrar is fixed here; the AOR host adjustment below derives its value from
			// this IRI.
			sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.wobcom.de");
			
			sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
			// The AOR host follows the registrar IRI set above, while the user part of the AOR is
			// taken from the client authentication user name.
			sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
			
			pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
		}
		presetBuilder.setPages(pagesOptionsBuilder.build());
		
		INSTANCE = presetBuilder.build();
	}
	
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Wraps the same IRI string that is set as the registrar, so the remote domain and the
	 * registrar name one host.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		return SipDomainOptions.Builder.newInstance()
			.setIri("sip:sip.wobcom.de", true)
			.build();
	}
	
	private SipProviderWobcomPreset() {
	}
}
