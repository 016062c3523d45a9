/*
 * Builds one SIP provider preset when the class is initialized and returns it from getInstance.
 * Only the page options change. The interconnection is fixed to a hidden TRUNK type, client
 * authentication applies to and is shown for TRUNK only, and the address of record takes its user
 * info from the authentication user name and its host from the registrar IRI. Each section is read
 * from the parent builder, rebuilt and set back before the preset itself is built. No
 * initialization options, registrar IRI or remote domain are set here.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbIdentifier;

public final class SipProviderLevel3VoiceCompletePreset {

	/**
	 * Assigned once, at the end of the static block, and shared by every getInstance call.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// @formatter:off
		final TelephonyStackPreset.Builder presetBuilder =
				TelephonyStackPreset.Builder.newSipProviderInstance(
						TelephonyStackPresetName.newInstance("F003AEAE-C970-44DE-9D6E-25811DA95005"),
						PbIdentifier.newInstance("F003AEAEC97044DE9D6E25811DA95005"),
						"Level 3\u00AE Voice Complete\u00AE",
						false);
		// Pages Options
		{
			final PagesOptions.Builder pagesOptionsBuilder =
					presetBuilder.getPages().newBuilder();
			// SIP Interconnection (Policy)
			{
				final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
						pagesOptionsBuilder.getSipInterconnection().newBuilder();
				// Because the page is also marked not visible, TRUNK is the only interconnection
				// type this preset leaves in effect.
				sipInterconnectionPageOptionsBuilder.setType(
						SipInterconnectionType.TRUNK);
				sipInterconnectionPageOptionsBuilder.setVisible(
						false);
				pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
			}
			// Client Authentication (Policy)
			{
				final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder =
						pagesOptionsBuilder.getClientAuthentication().newBuilder();
				// Authentication is applied and shown only for TRUNK, the same type fixed above,
				// so it covers exactly the one interconnection this preset uses.
				clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(
						SipInterconnectionType.TRUNK);
				clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(
						SipInterconnectionType.TRUNK);
				pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
			}
			// SIP Registration (Policy)
			{
				final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
						pagesOptionsBuilder.getSipRegistration().newBuilder();
				sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
						SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
				// The host comes from the registrar IRI, but this preset sets neither a registrar
				// IRI nor a rule for adjusting it.
				sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
						SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
				pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
			}
			// All three page sections have to be set back before this call, or their changes are
			// lost when the preset is built.
			presetBuilder.setPages(pagesOptionsBuilder.build());
		}
		// The builder holds only page changes, because this preset leaves its initialization
		// section untouched.
		INSTANCE = presetBuilder.build();
		// @formatter:on
	}

	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	private SipProviderLevel3VoiceCompletePreset() {
		// prevent instantiation
	}

}
