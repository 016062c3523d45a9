/*
 * Builds a SIP trunk provider preset once in the static initializer and returns that single object
 * from getInstance. Each nested page option is taken from the pages builder, modified through its
 * own builder, built, and set back before the pages are built and stored on b. The interconnection
 * is fixed to TRUNK and hidden. The remote SIP domain comes from a helper, and the registration
 * page sets only how the AOR user info and host are derived.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.InitializationOptions;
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
import de.galberex.pb.PbIdentifier;

public final class SipProviderMyRepublicSipTrunkingPreset
{
	/**
	 * Assigned once during class initialization and shared by every caller of getInstance.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static
	{
		// The identifier repeats the hex digits of the preset name without hyphens, so the two
		// should change together.
		TelephonyStackPreset.Builder b = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("76EBA5C0-E12D-4224-8C0E-834578C639D4"), PbIdentifier.newInstance("76EBA5C0E12D42248C0E834578C639D4"), "MyRepublic SIP Trunking", true);

		InitializationOptions.Builder initializationBuilder = b.getInitialization().newBuilder();
		b.setInitialization(initializationBuilder.build());

		PagesOptions.Builder pagesOptionsBuilder = b.getPages().newBuilder();
		RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		// The helper builds the domain from scratch, so nothing from the default remote domain is
		// carried over.
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
		// TRUNK is chosen here, where the other provider presets shown choose REGISTRATION, and
		// the page is marked not visible.
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
		// The registrar IRI and its auto-adjustment are not set here, so they keep whatever the
		// pages builder already held. Only the AOR user info and AOR host derivations change.
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		// The pages are set on b after the three page builders have been written into
		// pagesOptionsBuilder.
		b.setPages(pagesOptionsBuilder.build());

		INSTANCE = b.build();
	}

	public static TelephonyStackPreset getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Creates a new SipDomainOptions holding only this provider's IRI.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain()
	{
		SipDomainOptions.Builder b = SipDomainOptions.Builder.newInstance();
		b.setIri("sip:sip.myrepublic.com.sg", true);
		return b.build();
	}

	/**
	 * Prevents instantiation, since the preset is reached only through getInstance.
	 */
	private SipProviderMyRepublicSipTrunkingPreset()
	{
	}
}
