/*
 * Builds one TelephonyStackPreset for a SIP provider and hands it out through getInstance. The
 * static block starts from a provider preset and edits two areas. In the initialization options it
 * sets how the SIP user agent maps incoming and outgoing party addresses. In the page options it
 * fills in the remote-domain hint, fixes the interconnection type, chains the registration fields
 * together and sets a fixed proxy. Each nested part is edited through a builder taken from its
 * current value and set back on its parent before presetBuilder.build() runs.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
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

public final class SipProviderEquadaSipTrunkPreset {

	/**
	 * Private, so the class is never instantiated; callers reach the preset only through the
	 * static getInstance.
	 */
	private SipProviderEquadaSipTrunkPreset() {
		/* intentionally empty */
	}

	/**
	 * Assigned once, in the static block below; Java runs that block once before the class is
	 * first used, so every caller gets this same object.
	 */
	private static final TelephonyStackPreset INSTANCE;
	static {
		// The name and the identifier carry the same hex digits, with and without hyphens, so a
		// change to one needs the same change to the other; the last argument is true here.
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
				TelephonyStackPresetName.newInstance("F0C2EBD6-353D-4F6C-AE44-3049D9B82703"),
				PbIdentifier.newInstance("F0C2EBD6353D4F6CAE443049D9B82703"),
				"equada VOIP-Trunk",
				true);

		// The builder starts from the preset's current initialization options, so any field not
		// set below keeps the value the provider preset already holds.
		final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

		final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
		// For incoming calls the remote party address is mapped from the FROM, PAI and PPI
		// sources, passed in that order.
		sipUserAgentOptionsBuilder.setMapAddressIncomingRemote(
				SipuaMapAddressIncomingSource.FROM,
				SipuaMapAddressIncomingSource.PAI,
				SipuaMapAddressIncomingSource.PPI);
		// The destination of an incoming call is mapped from TARGET, TO and PCPI, again in the
		// order given.
		sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
				SipuaMapAddressIncomingSource.TARGET,
				SipuaMapAddressIncomingSource.TO,
				SipuaMapAddressIncomingSource.PCPI);
		// Outgoing PAI and PPI both take their value from the LOCAL source.
		sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
		sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
		initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

		// Built only after the user agent options were stored in initializationBuilder, so the
		// preset receives those changes.
		presetBuilder.setInitialization(initializationBuilder.build());

		final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

		final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		// Only the description text changes: a German hint showing the expected form of the
		// domain, with a placeholder for an identification number in front of the provider's host.
		remoteSipDomainPageOptionsBuilder.setSipDomainDescription("SIP-Domain/Realm - Muster: \"sip:[Identifikationsnummer].pbx-trunk.net\"");
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
		// The interconnection type is fixed to REGISTRATION and the page is hidden, so the user
		// does not choose the type.
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
		// The three adjustments form a chain. The registrar IRI follows the remote SIP domain, the
		// AoR host follows that registrar IRI, and the AoR user part follows the client
		// authentication user name. The domain and the credentials therefore feed all the
		// registration fields.
		sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
		// The proxy IRI is a fixed host, independent of the domain the user enters, and the
		// proxy's options flag is switched off.
		proxyPageOptionsBuilder.setIri("sip:trunking.pbx-network.de");
		proxyPageOptionsBuilder.setOptionsActivated(false);
		pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

		presetBuilder.setPages(pagesOptionsBuilder.build());

		// The only assignment of INSTANCE; it comes last so that both the initialization and the
		// page changes are included.
		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the preset built in the static block; nothing is built per call.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

}
