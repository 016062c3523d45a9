/*
 * Builds one SIP system telephony stack preset when the class is initialized and returns that same
 * object from every getInstance call. Only the page options change. A builder seeded from the
 * preset builder's pages sets the interconnection type and the two address-of-record adjustments
 * for registration, and each sub-option is built and handed back to its parent. The preset is
 * built last from those edited pages. Initialization is left as the preset builder supplies it.
 */
package de.galberex.anfe.config.telephony.presets.instances;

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
 * Pre-configured name: <code>net Tenor Series Bx</code>
 *
 */
public final class SipSystemNetTenorSeriesBxPreset {
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The preset name wraps a fixed identifier string, and the second argument is the readable
		// name from the class comment.
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("080879E9-0D25-442E-A077-92F63020AD85"), "net Tenor Series Bx");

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

		// The edited pages reach the preset builder only through this call, which therefore has to
		// precede the final build.
		presetBuilder.setPages(pagesOptionsBuilder.build());

		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the preset built once in the static block; repeated calls share that reference.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	private SipSystemNetTenorSeriesBxPreset() {
		// prevents instantiation from outside this class
	}
}
