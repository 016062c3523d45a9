/*
 * Builds the preset for a SIP provider using a TRUNK interconnection. The only initialization
 * change is the user agent's RFC 4028 minimum session expiry. The pages set the remote domain
 * through a helper, fix the interconnection type to TRUNK and hide it, and set the AoR derivation
 * rules on the registration page. As in the other presets, each nested part is edited through a
 * builder taken from its current value and set back before the preset is built once in the static
 * block.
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
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbIdentifier;

public final class SipProviderFlowroutePreset {

	private SipProviderFlowroutePreset() {
		/* intentionally empty */
	}

	private static final TelephonyStackPreset INSTANCE;
	static {
		// Here the last argument is false, whereas some presets pass true; the name and the
		// identifier share the same hex digits and must stay in step.
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
				TelephonyStackPresetName.newInstance("2B18E123-BDAF-45CA-AEE3-7BE1F3083700"),
				PbIdentifier.newInstance("2B18E123BDAF45CAAEE37BE1F3083700"),
				"Flowroute SIP Trunking",
				false);

		final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

		final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
		// RFC 4028 session-timer values are in seconds, so the minimum session expiry becomes 1800
		// s, that is 30 minutes.
		sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(1800);
		initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

		presetBuilder.setInitialization(initializationBuilder.build());

		final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

		final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
		// The type is fixed to TRUNK and the page is hidden, so the user cannot switch the
		// interconnection type.
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		// No registrar IRI is set here, so the AoR host follows whatever registrar IRI the page
		// already holds or the user enters.
		final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		presetBuilder.setPages(pagesOptionsBuilder.build());

		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the single preset built in the static block.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds the remote domain from a fixed IRI, passing true as the second setIri argument.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		return SipDomainOptions.Builder.newInstance()
				.setIri("sip:sip.flowroute.com", true)
				.build();
	}

}
