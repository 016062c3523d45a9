/*
 * Builds a SIP provider preset in the static initializer and exposes that single object through
 * getInstance. Unlike presets that tune the user agent, this one leaves the initialization options
 * as newSipProviderInstance produced them and changes only pages. Each page option is read from
 * the pages builder, changed through its own builder, built, and set back, and the finished pages
 * are then stored on b. The interconnection is a hidden REGISTRATION. The registrar IRI follows
 * the remote SIP domain, and the AOR fields follow the registrar IRI and credentials.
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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbIdentifier;

public final class SipProviderMyTweakSipTrunkPreset
{
	/**
	 * Set exactly once during class initialization, so every getInstance call returns this same
	 * preset.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static
	{
		// The PbIdentifier holds the same hex digits as the preset name without hyphens, so edit
		// both together.
		TelephonyStackPreset.Builder b = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("C4A0275B-7B65-4F29-AA31-45A539DE3A45"), PbIdentifier.newInstance("C4A0275B7B654F29AA3145A539DE3A45"), "my Tweak SIP Trunk", true);

		PagesOptions.Builder pagesOptionsBuilder = b.getPages().newBuilder();
		RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
		// Hiding the page leaves REGISTRATION as the fixed interconnection type for this preset.
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
		// The registrar IRI follows the remote SIP domain. The explicit IRI below is the same
		// string that the domain helper uses, so both must be updated together when the host
		// changes.
		sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
		sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:mgw1.mytweak.at");
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		// The AOR host is derived from the registrar IRI, which chains it back to the remote SIP
		// domain.
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		b.setPages(pagesOptionsBuilder.build());

		// If building fails, class initialization fails and the class becomes unusable for the
		// rest of the run.
		INSTANCE = b.build();
	}

	public static TelephonyStackPreset getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Returns a newly built domain holding this provider's IRI, the same string as the registrar
	 * IRI above.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain()
	{
		SipDomainOptions.Builder b = SipDomainOptions.Builder.newInstance();
		b.setIri("sip:mgw1.mytweak.at", true);
		return b.build();
	}

	/**
	 * Keeps the class from being instantiated.
	 */
	private SipProviderMyTweakSipTrunkPreset()
	{
	}
}
