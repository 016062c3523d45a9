/*
 * Builds one fixed telephony stack preset for a SIP trunk provider when the class loads, and hands
 * it out through a static getter. The static block starts each options builder from the values the
 * preset builder already holds, changes a few settings, and writes the built result back into its
 * parent. It does this first for the initialization options (user agent and transport) and then
 * for the page options. Three private helpers supply the remote SIP domain, a one-entry address
 * whitelist and an incoming number rewrite table. Each nested builder is built and set on its
 * parent before that parent is built, so the parent's result carries the changes.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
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
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderImplementItSipTrunkPreset {

	/**
	 * The single shared preset. The static block assigns it exactly once, and nothing reassigns it
	 * afterwards.
	 */
	private static final TelephonyStackPreset INSTANCE;
	static {
		// The name and the identifier hold the same 32 hex digits: once in lower case with
		// hyphens, and once in upper case without them.
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("7e603469-475d-4cd2-8ee8-c4a0a93f7fcc"), PbIdentifier.newInstance("7E603469475D4CD28EE8C4A0A93F7FCC"), "Implement-IT SIP Trunk", true);

		// Starts from the initialization options already held by the preset builder, so any
		// setting not touched below keeps its existing value.
		final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();
		
		/* SipUserAgent */
		final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();
		sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET/*first*/, SipuaMapAddressIncomingSource.TO/*fallback*/);
		sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST/*first*/, SipuaMapAddressOutgoingSource.LOCAL/*fallback*/);
		sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE/*first*/, SipuaMapAddressOutgoingSource.ROUTE_ASSERTED/*fallback*/);
		// Both session timer values are 120 seconds, so the interval this side asks for equals the
		// minimum it accepts.
		sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(120);
		sipUserAgentOptionsBuilder.setRfc4028SessionExpires(120);
		// The user agent options are written back before the SIP options are derived, so the
		// initialization builder ends up holding both changes.
		initializationOptionsBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

		/* Sip */
		final SipOptions.Builder sipOptionsBuilder = initializationOptionsBuilder.getSipOptions().newBuilder();
		final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
		// Turns off TCP, TLS, WS, WSS and switching from UDP to TCP for both requests and
		// responses. None of these flags turns off plain UDP.
		sipTransportOptionsBuilder.setFlags(
			SiptpFlag.DISABLE_TCP,
			SiptpFlag.DISABLE_TLS,
			SiptpFlag.DISABLE_UDP_TO_TCP_REQUEST,
			SiptpFlag.DISABLE_UDP_TO_TCP_RESPONSE,
			SiptpFlag.DISABLE_WS,
			SiptpFlag.DISABLE_WSS
		);
		// Both UDP size limits get an explicit value that wraps an empty optional, rather than
		// being left untouched.
		sipTransportOptionsBuilder.setSendUdpMtuCeiling(PbDefaultable.of(PbOptional.empty()));
		sipTransportOptionsBuilder.setSendUdpMaxMessageSize(PbDefaultable.of(PbOptional.empty()));
		// Built from the inside out: transport options go into the SIP options, and those go into
		// the initialization options.
		sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
		initializationOptionsBuilder.setSipOptions(sipOptionsBuilder.build());

		// The initialization options are stored before the pages are derived from the same preset
		// builder.
		presetBuilder.setInitialization(initializationOptionsBuilder.build());

		/* Pages options */
		final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

		/* Page RemoteSipDomain */
		final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		/* Page SipInterconnection */
		final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
		// The interconnection type is fixed to registration, and the page is hidden so the type is
		// not offered for change.
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		/* Page Proxy*/
		final ProxyPageOptions.Builder proxyPageBuilder = pagesOptionsBuilder.getProxy().newBuilder();
		// The proxy settings apply to, and are shown for, only the registration type set on the
		// interconnection page above.
		proxyPageBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
		proxyPageBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
		// The same provider host appears in the proxy, the asserted address, the registrar and the
		// remote domain. Changing the host means editing all four.
		proxyPageBuilder.setIri("sip:sip.trunk-provider.example");
		proxyPageBuilder.setOptionsActivated(true);
		pagesOptionsBuilder.setProxy(proxyPageBuilder.build());

		/* Page AssertedAddress */
		final AssertedAddressPageOptions.Builder assertedAddressPageBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
		// The asserted address page is both shown and switched on, with the provider host filled
		// in.
		assertedAddressPageBuilder.setVisible(true);
		assertedAddressPageBuilder.setActivated(true);
		assertedAddressPageBuilder.setHost("sip.trunk-provider.example");
		pagesOptionsBuilder.setAssertedAddress(assertedAddressPageBuilder.build());

		/* Page Whitelist */
		final WhitelistPageOptions.Builder whitelistPageBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
		whitelistPageBuilder.setEntries(getWhitelistEntries());
		pagesOptionsBuilder.setWhitelist(whitelistPageBuilder.build());

		/* Page IncomingManipulations */
		final IncomingManipulationsPageOptions.Builder incomingRewritesBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
		incomingRewritesBuilder.setRewriteTable(getRewriteTable());
		pagesOptionsBuilder.setIncomingManipulations(incomingRewritesBuilder.build());

		/* Page SipRegistration */
		final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
		sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.trunk-provider.example");
		// The AoR user part comes from the authentication user name and the AoR host from the
		// registrar IRI set just above, so neither needs a separate entry.
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		presetBuilder.setPages(pagesOptionsBuilder.build());

		// Built once here. Every later call to getInstance returns this object.
		INSTANCE = presetBuilder.build();
	}

	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds a whitelist with exactly one entry, which is flagged as an address.
	 */
	private static InFilterEntryList getWhitelistEntries() {
		final InFilterEntryList.Builder builder = InFilterEntryList.Builder.newInstance();

		final InFilterEntry.Builder entryBuilder = InFilterEntry.Builder.newInstance("203.0.113.10");
		entryBuilder.setFlags(InFilterEntryFlag.ADDRESS);

		builder.add(entryBuilder.build());
		
		return builder.build();
	}

	/**
	 * Builds a table whose rewrite list has two prefix rules, kept in the order they are added.
	 * The "00" rule comes before the "0" rule because any number starting with "00" also starts
	 * with "0".
	 */
	private static TelRewriteTable getRewriteTable() {
		final TelRewriteTable.Builder tableBuilder = TelRewriteTable.Builder.newInstance();

		/* Manipulation List */
		{
			final TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();
	
			/* Manipulation 1 */
	
			TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
			// The number of deleted digits matches the prefix length, so only the matched "00" is
			// removed. For example, "0049301234" loses two digits to give "49301234", and adding
			// "+" yields "+49301234".
			prefixSuffixBuilder.setPrefix("00");
			prefixSuffixBuilder.setDelLeading(2);
			prefixSuffixBuilder.setAddPrefix("+");
	
			TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();
			rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
			rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
			rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
			rewriteBuilder.setFlags(TelRewriteFlag.DONE);
	
			listBuilder.add(rewriteBuilder.build());
	
			/* Manipulation 2 */
			prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
			// Deletes the single matched "0" and adds "+49". For example, "0301234" does not start
			// with "00", so this rule gives "301234" and then "+49301234".
			prefixSuffixBuilder.setPrefix("0");
			prefixSuffixBuilder.setDelLeading(1);
			prefixSuffixBuilder.setAddPrefix("+49");
	
			rewriteBuilder = TelRewrite.Builder.newInstance();
			rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
			rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
			rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
			rewriteBuilder.setFlags(TelRewriteFlag.DONE);
	
			listBuilder.add(rewriteBuilder.build());
	
			// The finished two-rule list becomes the table's rewrites. The braces only limit the
			// scope of the list builder.
			tableBuilder.setRewrites(listBuilder.build());
		}

		return tableBuilder.build();
	}

	
	/**
	 * Builds the remote domain from the provider IRI, passing the flag as true.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		final SipDomainOptions sipDomain = SipDomainOptions.Builder.newInstance()
			.setIri("sip:sip.trunk-provider.example", true)
			.build();
		
		return sipDomain;
	}

	/**
	 * The private constructor stops instantiation, so the preset is reached only through
	 * getInstance.
	 */
	private SipProviderImplementItSipTrunkPreset() {

	}

}
