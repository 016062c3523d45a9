/*
 * Builds one SIP provider telephony stack preset in the static initializer and returns that same
 * object from getInstance on every call. Every nested setting is changed in the same way: take the
 * options object from its parent, open a builder on it with newBuilder, change some fields, build
 * it, and set the result back on the parent. Inner levels are finished before outer ones.
 * Initialization adjusts the SIP user agent options, and the pages fix the remote SIP domain, hide
 * the interconnection page as a registration type, and set how the registration fields are
 * derived.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * M&K VoiceConnect.
 */
public final class SipProviderMkVoiceConnectPreset
{
	/**
	 * Assigned once when the class is initialized and never reassigned, so all callers of
	 * getInstance share this one object.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static
	{
		// The preset name and the PbIdentifier carry the same hex digits, the second without
		// hyphens, so keep the two matching if either is edited.
		TelephonyStackPreset.Builder b = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("751CFF2C-023A-47A2-B565-963ECB954FE8"), PbIdentifier.newInstance("751CFF2C023A47A2B565963ECB954FE8"), "MK-VoiceConnect", true);

		InitializationOptions.Builder initializationBuilder = b.getInitialization().newBuilder();
		// The user agent options sit one level below initialization, so they must be built and set
		// on initializationBuilder before initializationBuilder itself is built and set on b.
		SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

		// Turns off RFC 3262 support (reliable provisional responses acknowledged with PRACK) for
		// this preset's user agent.
		sipUserAgentOptionsBuilder.setRfc3262Enabled(false);
		sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
		sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
		sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
		sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
		initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

		b.setInitialization(initializationBuilder.build());

		PagesOptions.Builder pagesOptionsBuilder = b.getPages().newBuilder();
		RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		// The domain comes from the helper at the end of the class, and its IRI string is the same
		// one given to the registrar IRI on the registration page.
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
		// REGISTRATION is chosen here and the page is marked not visible, so this choice is fixed
		// by the preset.
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
		// The registrar IRI follows the remote SIP domain. The AOR host then follows the registrar
		// IRI, and the AOR user info follows the client credentials' user name.
		sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
		sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.mk.de");
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		// Set on b only after all three page builders have been written into pagesOptionsBuilder,
		// so that none of their changes is left out of the built pages.
		b.setPages(pagesOptionsBuilder.build());

		// If any step above throws, class initialization fails with ExceptionInInitializerError,
		// and later uses of the class raise NoClassDefFoundError.
		INSTANCE = b.build();
	}

	public static TelephonyStackPreset getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Builds the remote SIP domain fresh from a new SipDomainOptions builder rather than from the
	 * preset's current value.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain()
	{
		SipDomainOptions.Builder b = SipDomainOptions.Builder.newInstance();
		b.setIri("sip:sip.mk.de", true);
		return b.build();
	}

	/**
	 * Private and empty so the class cannot be instantiated and is reached only through
	 * getInstance.
	 */
	private SipProviderMkVoiceConnectPreset()
	{
	}
}
