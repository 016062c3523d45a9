/*
 * Builds one fixed SIP provider preset when the class is initialized and returns it from
 * getInstance. At each level the static block reads a section from its parent builder, turns it
 * into a builder of its own, changes a few settings, builds it and sets it back, and only after
 * that builds the parent. The initialization section tunes the SIP user agent. The page sections
 * set the remote domain from getRemoteSipDomainSipDomain, a hidden registration interconnection,
 * how the registrar and address of record are derived, and an activated asserted-address page.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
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
import de.galberex.xzwo.sipsn.SipsnDeltaSeconds;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderItkConnectSipTrunkPreset {

	/**
	 * Assigned once, at the end of the static block, so every getInstance call returns this same
	 * object.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// @formatter:off
		final TelephonyStackPreset.Builder presetBuilder =
				TelephonyStackPreset.Builder.newSipProviderInstance(
						TelephonyStackPresetName.newInstance("6E01880E-0A43-4A66-9161-37E5B9900BBB"),
						PbIdentifier.newInstance("6E01880E0A434A66916137E5B9900BBB"),
						"ITK Connect (SIP Trunk)",
						true);
		// Initialization Options
		{
			// Derived from the builder's current initialization section; its changes count only
			// once setInitialization puts the built result back.
			final InitializationOptions.Builder initializationBuilder =
					presetBuilder.getInitialization().newBuilder();
			// SIP User Agent
			{
				final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
						initializationBuilder.getSipUserAgentOptions().newBuilder();
				// 120 seconds is above the 90-second floor that RFC 4028 sets for Min-SE.
				sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(SipsnDeltaSeconds.valueOf(120));
				// Turns off RFC 3262 reliable provisional responses (100rel/PRACK) for this user
				// agent.
				sipUserAgentOptionsBuilder.setRfc3262Enabled(false);
				// The two incoming sources are passed to this overload directly, where the other
				// presets wrap them in SipuaMapAddressIncoming.newInstance.
				sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
						SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
				sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
						SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
				sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
						SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
				// Without this call the user-agent changes stay in the local builder and never
				// reach the initialization options.
				initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
			}
			presetBuilder.setInitialization(initializationBuilder.build());
		}
		// Pages Options
		{
			final PagesOptions.Builder pagesOptionsBuilder =
					presetBuilder.getPages().newBuilder();
			// Remote Sip Domain (Policy)
			{
				final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
						pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
				// Uses the domain built by getRemoteSipDomainSipDomain rather than deriving it
				// from the page's current value.
				remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
				pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
			}
			// SIP Interconnection (Policy)
			{
				final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
						pagesOptionsBuilder.getSipInterconnection().newBuilder();
				// The type is fixed to REGISTRATION, and the next call marks the page not visible.
				sipInterconnectionPageOptionsBuilder.setType(
						SipInterconnectionType.REGISTRATION);
				sipInterconnectionPageOptionsBuilder.setVisible(
						false);
				pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
			}
			// SIP Registration (Policy)
			{
				final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
						pagesOptionsBuilder.getSipRegistration().newBuilder();
				sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(
						SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
				// This literal matches the IRI in getRemoteSipDomainSipDomain, so the stored
				// registrar and the remote domain it is adjusted from name the same host.
				sipRegistrationPageOptionsBuilder.setRegistrarIri(
						"sip:89.184.187.124");
				// The address of record takes its user info from the client authentication user
				// name and its host from the registrar IRI set above.
				sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
						SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
				sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
						SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
				pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
			}
			// Asserted Address (Policy)
			{
				final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder =
						pagesOptionsBuilder.getAssertedAddress().newBuilder();
				assertedAddressPageOptionsBuilder.setVisible(
						true);
				assertedAddressPageOptionsBuilder.setActivated(
						true);
				pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
			}
			// Runs only after all four page sections have been set back, so the preset receives
			// every change.
			presetBuilder.setPages(pagesOptionsBuilder.build());
		}
		// Builds the preset from a builder that now holds both the replaced initialization and
		// page sections.
		INSTANCE = presetBuilder.build();
		// @formatter:on
	}

	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts from a new SipDomainOptions builder, not from the preset's current domain, and sets
	 * only the fixed IRI, with true as the second argument.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		return SipDomainOptions.Builder.newInstance()
				.setIri("sip:89.184.187.124", true)
				.build();
	}

	private SipProviderItkConnectSipTrunkPreset() {
		// prevent instantiation
	}

}
