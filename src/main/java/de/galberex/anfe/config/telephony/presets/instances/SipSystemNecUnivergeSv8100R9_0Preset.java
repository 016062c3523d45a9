/*
 * Builds one SIP system telephony stack preset when the class is initialized and returns that same
 * object from every getInstance call. The static block first edits initialization, where it
 * switches off RFC 4028 support in the user-agent options. It then edits the pages, where it sets
 * the interconnection type and the address-of-record adjustments for registration. Every option
 * group is copied from its parent into a builder, changed, built and set back, from the innermost
 * group outward, and the preset is built last. Options that are not named here keep the values the
 * seeding builders started from.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Provides pre-configured options for the telephony stack.<br>
 * <br>
 * Pre-configured name: <code>NEC UNIVERGE SV8100 R9.0</code>
 *
 */
public final class SipSystemNecUnivergeSv8100R9_0Preset {
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The preset name wraps a fixed identifier string, and the second argument is the readable
		// name from the class comment.
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("66926DDB-E1DA-4DE2-84E0-86E4B7D6AA1B"), "NEC UNIVERGE SV8100 R9.0");

		/* **************************************************************************************
		 * Initialization
		 */
		final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

			/* **************************************************************************************
			 * SIP User Agent
			 */
			final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
			{
				// RFC 4028 defines SIP session timers; this preset turns that support off and
				// changes no other user-agent setting.
				sipUserAgentOptionsBuilder.setRfc4028Enabled(false);
			}
			initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

		// Initialization has to be set back here before the preset build, or the disabled session
		// timer setting would be lost from INSTANCE.
		presetBuilder.setInitialization(initializationBuilder.build());

		/* **************************************************************************************
		 * Pages
		 */
		final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

			/* **************************************************************************************
			 * SIP Interconnection
			 */
			final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			{
				sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
			}
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

			/* **************************************************************************************
			 * SIP Registration
			 */
			final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
			{
				sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
				// The user info part of the address of record follows the client authentication
				// user name, and the host part follows the registrar IRI.
				sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
			}
			pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		// The preset builder holds the edited pages only after this call, so it must stay ahead of
		// the build on the next line.
		presetBuilder.setPages(pagesOptionsBuilder.build());

		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the single preset built in the static block; every caller gets the same reference.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	private SipSystemNecUnivergeSv8100R9_0Preset() {
		// prevents instantiation from outside this class
	}
}
