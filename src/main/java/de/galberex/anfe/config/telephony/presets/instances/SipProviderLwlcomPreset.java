/*
 * Builds one SIP provider preset when the class is initialized and returns it from getInstance.
 * The initialization section sets how the user agent maps addresses. It uses wrapped multi-source
 * objects for the incoming remote destination, outgoing From and P-Asserted-Identity, and a single
 * source for P-Preferred-Identity. The page sections fix a hidden REGISTRATION interconnection,
 * enable authentication for both interconnection types, derive the registrar from a fixed remote
 * domain, hide the proxy page for every type and activate a labelled asserted-address page. Each
 * section is read from its parent builder, rebuilt and set back before the parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncoming;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoing;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderLwlcomPreset {

	/**
	 * Assigned once, at the end of the static block; every getInstance call returns this object.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// @formatter:off
		final TelephonyStackPreset.Builder presetBuilder =
				TelephonyStackPreset.Builder.newSipProviderInstance(
						TelephonyStackPresetName.newInstance("8007d663-90d0-4cfd-9bdd-bab15dd8810e"),
						PbIdentifier.newInstance("8007D66390D04CFD9BDDBAB15DD8810E"),
						"LWLcom",
						true);
		// Initialization Options
		{
			final InitializationOptions.Builder initializationBuilder =
					presetBuilder.getInitialization().newBuilder();
			// SIP User Agent
			{
				final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
						initializationBuilder.getSipUserAgentOptions().newBuilder();
				// Passes a SipuaMapAddressIncoming built from TARGET then TO, where the first
				// preset passes the two sources directly.
				sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
						SipuaMapAddressIncoming.newInstance(
								SipuaMapAddressIncomingSource.TARGET,
								SipuaMapAddressIncomingSource.TO));
				// The outgoing From mapping lists three sources, SIPST, LOCAL and ROUTE_ASSERTED,
				// in that order.
				sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
						SipuaMapAddressOutgoing.newInstance(
								SipuaMapAddressOutgoingSource.SIPST,
								SipuaMapAddressOutgoingSource.LOCAL,
								SipuaMapAddressOutgoingSource.ROUTE_ASSERTED));
				// P-Asserted-Identity gets ROUTE followed by ROUTE_ASSERTED, where the first
				// preset uses ROUTE_ASSERTED alone.
				sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
						SipuaMapAddressOutgoing.newInstance(
								SipuaMapAddressOutgoingSource.ROUTE,
								SipuaMapAddressOutgoingSource.ROUTE_ASSERTED));
				// Uses the single-source overload, with LOCAL only.
				sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(
						SipuaMapAddressOutgoingSource.LOCAL);
				// The mapping changes reach the preset only through this call and the
				// setInitialization that follows.
				initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
			}
			presetBuilder.setInitialization(initializationBuilder.build());
		}
		// Pages Options
		{
			final PagesOptions.Builder pagesOptionsBuilder =
					presetBuilder.getPages().newBuilder();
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
			// Client Authentication (Policy)
			{
				final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder =
						pagesOptionsBuilder.getClientAuthentication().newBuilder();
				// Authentication is applied and shown for both REGISTRATION and TRUNK, even though
				// the interconnection itself is fixed to REGISTRATION above.
				clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(
						SipInterconnectionType.REGISTRATION,
						SipInterconnectionType.TRUNK);
				clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(
						SipInterconnectionType.REGISTRATION,
						SipInterconnectionType.TRUNK);
				pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
			}
			// SIP Registration (Policy)
			{
				final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
						pagesOptionsBuilder.getSipRegistration().newBuilder();
				// No registrar IRI literal is set; it is adjusted from the remote SIP domain that
				// a later section of this block sets.
				sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(
						SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
				sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
						SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
				// The address of record takes its user info from the authentication user name and
				// its host from the registrar IRI derived above.
				sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
						SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
				pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
			}
			// Remote Sip Domain (Policy)
			{
				final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
						pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
				// Derives the domain builder from the remote domain page's current value and then
				// sets only the IRI, using the single-argument setIri.
				final SipDomainOptions.Builder sipDomainOptionsBuilder =
						remoteSipDomainPageOptionsBuilder.getSipDomain().newBuilder();
				sipDomainOptionsBuilder.setIri(
						"sip:voip01.lwlsip.net");
				// Both the domain and the page must be set back in turn, or the new IRI never
				// reaches the page options.
				remoteSipDomainPageOptionsBuilder.setSipDomain(sipDomainOptionsBuilder.build());
				pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
			}
			// Proxy (Policy)
			{
				final ProxyPageOptions.Builder proxyPageOptionsBuilder =
						pagesOptionsBuilder.getProxy().newBuilder();
				// An empty set means the proxy page is listed as visible for no interconnection
				// type.
				proxyPageOptionsBuilder.setVisibleForSipInterconnections(
						ImmutableSet.of());
				pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
			}
			// Asserted Address (Policy)
			{
				final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder =
						pagesOptionsBuilder.getAssertedAddress().newBuilder();
				assertedAddressPageOptionsBuilder.setVisible(
						true);
				assertedAddressPageOptionsBuilder.setActivated(
						true);
				// Sets the text used to describe the user-info part of the asserted address.
				assertedAddressPageOptionsBuilder.setUserInfoDescription(
						"Stammnummer");
				pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
			}
			// All six page sections have been set back at this point, so the preset receives each
			// of them.
			presetBuilder.setPages(pagesOptionsBuilder.build());
		}
		// Builds the preset from a builder that holds both the replaced initialization and page
		// sections.
		INSTANCE = presetBuilder.build();
		// @formatter:on
	}

	/**
	 * Class initialization runs the static block once before first use, so this returns the same
	 * preset each time.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	private SipProviderLwlcomPreset() {
		// prevent instantiation
	}

}
