/*
 * Builds one SIP system telephony stack preset when the class is initialized and returns that same
 * object from every getInstance call. The static block edits two option groups in a fixed order.
 * First it edits initialization, where the user agent receives a named defaults set. Then it edits
 * the pages, where it sets the interconnection type and the address-of-record adjustments for
 * registration. Each group is copied into a builder, changed, built and handed back to its parent
 * before the preset itself is built. Options that are not touched keep whatever the seeding
 * builders started from.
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
import de.galberex.xzwo.sipua.SipuaDefaults;

/**
 * Provides pre-configured options for the telephony stack.<br>
 * <br>
 * Pre-configured name: <code>Mitel MiVoice Office 400</code>
 *
 */
public final class SipSystemMitelMivoiceOffice400Preset {
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The preset name wraps a fixed identifier string, and the second argument is the readable
		// name shown in the class comment.
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("EB456A5B-E6EA-41EA-A3A1-34BE8E250F10"), "Mitel MiVoice Office 400");

		/* **************************************************************************************
		 * Initialization
		 */
		final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

			/* **************************************************************************************
			 * SIP User Agent
			 */
			final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
			{
				// Instead of setting single values, the user-agent options switch to a whole named
				// defaults set; this is the only initialization change this preset makes.
				sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.AASTRA_5000);
			}
			initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

		// Initialization has to be written back before the pages are edited and the preset is
		// built, otherwise the user-agent defaults would not reach INSTANCE.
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

		// This hands the rebuilt pages to the preset builder; the build below reads them from
		// there, so the order matters.
		presetBuilder.setPages(pagesOptionsBuilder.build());

		// INSTANCE is final and assigned only here, so it is set exactly once per class load.
		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the single preset built in the static block; every caller shares the same reference.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	private SipSystemMitelMivoiceOffice400Preset() {
		// prevents instantiation from outside this class
	}
}
