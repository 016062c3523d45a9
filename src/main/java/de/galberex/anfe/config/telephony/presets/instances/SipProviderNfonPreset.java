/*
 * Builds a fixed SIP provider preset once in the static initializer and returns it from
 * getInstance. Only page options are changed: the remote SIP domain, a hidden registration-type
 * interconnection page, and a registration page whose registrar IRI also drives the AOR host. Each
 * page option is copied into a builder, modified, built and set back before the pages and then the
 * preset are built.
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

public final class SipProviderNfonPreset {
	/**
	 * Created once at class initialization and shared by all getInstance callers.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// No initialization options are overridden here, so they stay as this builder factory
		// provides them.
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
				TelephonyStackPresetName.newInstance("58161F53-1063-4403-BC83-D7DA2C704521"),
				"nfon",
				false);
		
		// modify pages options
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		
		RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
		
		SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
				pagesOptionsBuilder.getSipInterconnection().newBuilder();
		
		// Forces registration as the interconnection type and marks the page not visible.
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
		
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
		
		SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
				pagesOptionsBuilder.getSipRegistration().newBuilder();
		
		// Same IRI as the remote SIP domain returned by getRemoteSipDomainSipDomain.
		sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:zreg.nfon.net");
		
		// The AOR user part follows the client authentication user name rather than staying as
		// entered.
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
				SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		
		// The AOR host is taken from the registrar IRI set above.
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
		
		// All three page options must be set before this build, because the pages snapshot is
		// taken here.
		presetBuilder.setPages(pagesOptionsBuilder.build());
		
		INSTANCE = presetBuilder.build();
	}
	
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}
	
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		return SipDomainOptions.Builder.newInstance()
				.setIri("sip:zreg.nfon.net", true)
				.build();
	}

	private SipProviderNfonPreset() {
	}
}
