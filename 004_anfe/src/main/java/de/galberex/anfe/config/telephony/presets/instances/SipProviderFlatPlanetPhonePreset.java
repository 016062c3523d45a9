/*
 * Builds the preset for a SIP provider that registers with one fixed host. In the initialization
 * options it sets the DISABLE_TLS flag on the SIP transport and sets how the user agent maps the
 * incoming destination and the outgoing From address. The pages point the local domain, the remote
 * domain and the registrar at the same host, hide a REGISTRATION interconnection, derive the AoR
 * from the credentials and the registrar, and preload a whitelist with two address ranges. The two
 * private helpers that build the remote domain and the whitelist are called only from the static
 * block, so each runs once, during class initialization.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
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
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderFlatPlanetPhonePreset {

	private SipProviderFlatPlanetPhonePreset() {
		/* intentionally empty */
	}

	private static final TelephonyStackPreset INSTANCE;
	static {
		// The name and identifier share the same hex digits, with and without hyphens, and must be
		// kept matching; the last argument is true here.
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
				TelephonyStackPresetName.newInstance("2E63638D-A998-474C-ABD3-DF87DE681C85"),
				PbIdentifier.newInstance("2E63638DA998474CABD3DF87DE681C85"),
				"Flat Planet Phone",
				true);

		final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

		final NetworkControllerOptions.Builder networkControllerOptionsBuilder = initializationBuilder.getNetworkControllerOptions().newBuilder();
		initializationBuilder.setNetworkControllerOptions(networkControllerOptionsBuilder.build());

		final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
		final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
		// The transport options receive DISABLE_TLS, the only flag passed in this call.
		sipTransportOptionsBuilder.setFlags(SiptpFlag.DISABLE_TLS);
		sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
		initializationBuilder.setSipOptions(sipOptionsBuilder.build());

		final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
		// The destination of an incoming call is mapped from TARGET, then TO, then
		// DIVERSION_FIRST.
		sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
				SipuaMapAddressIncomingSource.TARGET,
				SipuaMapAddressIncomingSource.TO,
				SipuaMapAddressIncomingSource.DIVERSION_FIRST);
		// The outgoing From address is mapped from SIPST and LOCAL, in that order.
		sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
				SipuaMapAddressOutgoingSource.SIPST,
				SipuaMapAddressOutgoingSource.LOCAL);
		initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

		presetBuilder.setInitialization(initializationBuilder.build());

		final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

		// The local domain host is set, and both applying and showing it are limited to
		// REGISTRATION, the type fixed on the interconnection page below.
		final LocalSipDomainPageOptions.Builder localSipDomainPageOptionsBuilder = pagesOptionsBuilder.getLocalSipDomain().newBuilder();
		localSipDomainPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
		localSipDomainPageOptionsBuilder.setHost("sip1.flatplanetphone.net");
		localSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
		pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageOptionsBuilder.build());

		final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		// The helper uses the same host as the local domain and the registrar, so a change of
		// provider host means editing all three strings.
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
		// The registrar IRI is fixed here rather than derived from the domain, and the AoR host is
		// derived from it, so this string also determines the AoR host.
		sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip1.flatplanetphone.net");
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		// The whitelist page starts with the two entries built by getWhitelistEntries.
		final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
		whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());
		pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

		presetBuilder.setPages(pagesOptionsBuilder.build());

		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the shared preset built in the static block.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds the remote domain from a fixed IRI; the second setIri argument is true, as in the
	 * other presets' helpers.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		return SipDomainOptions.Builder.newInstance()
				.setIri("sip:sip1.flatplanetphone.net", true)
				.build();
	}

	/**
	 * The 2 passed to newInstance matches the number of add calls below.
	 */
	private static InFilterEntryList getWhitelistEntries() {
		final InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance(2);

		// With 25 matching bits, only the first 25 of the 32 address bits are compared, which
		// leaves 7 free bits, so the entry covers 2^7 = 128 addresses from the given base. The
		// entry has the ADDRESS and DNS_QUERY_ADDRESSES flags.
		entriesBuilder.add(InFilterEntry.Builder.newInstance("204.145.219.0")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES)
				.setAddressMatchingBits(25)
				.build());

		// With 24 matching bits, 8 bits are left free, so this entry covers 256 addresses, the
		// whole last octet.
		entriesBuilder.add(InFilterEntry.Builder.newInstance("192.159.31.0")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES)
				.setAddressMatchingBits(24)
				.build());

		return (InFilterEntryList) entriesBuilder.build();
	}

}
