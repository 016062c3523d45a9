/*
 * Builds one fixed telephony stack preset for a SIP trunking provider. It is created once in the
 * static initializer and handed out by getInstance. Starting from the builder's SIP-provider
 * defaults, it overrides initialization options (SIP user agent, transport connection,
 * telephony-via-SIP) and page options (remote SIP domain, interconnection, registration, proxy,
 * whitelist). Every nested setting goes through the same copy, modify, build and set-back
 * sequence, so a child must be built and stored in its parent before the parent itself is built.
 * Two private helpers supply the remote domain and the whitelist entries.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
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
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderNexVortexSipTrunkingPreset {
	/**
	 * Assigned exactly once during class initialization; every getInstance call returns this same
	 * object.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The fixed identifier string names the preset; the display name and the third flag are
		// passed to the builder unchanged.
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
				TelephonyStackPresetName.newInstance("B2479461-B5F2-45DB-B12C-9C7CB4FEE9DC"),
				"nexVortex SIP Trunking",
				true);
		
		// modify initialization
		InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
		
		// Starts from the user agent options already held by the initialization builder, so only
		// the settings changed below differ from the provider defaults.
		SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
		
		// Turns off the user agent's RFC 3323 (SIP privacy) handling.
		sipUserAgentOptionsBuilder.setRfc3323Enabled(false);
		
		// Sets the RFC 4028 session-timer minimum to 120.
		sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(120);
		
		// The incoming remote destination is mapped from the TARGET and TO sources, passed in this
		// order.
		sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
				SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
		
		// The outgoing From address draws on SIPST, LOCAL and ROUTE in the listed order, while the
		// Pai mapping below uses only LOCAL.
		sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
				SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL, SipuaMapAddressOutgoingSource.ROUTE);
		
		sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
		
		// The changes above live only in the local builder until the built options are stored back
		// here; skipping this step would drop them from the preset.
		initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
		
		StandardTransportConnectionOptions.Builder standardTransportConnectionOptionsBuilder =
				initializationBuilder.getStandardTransportConnectionOptions().newBuilder();
		
		// Enables the proxy setting of the standard transport connection and then stores the
		// rebuilt options back, as with the user agent options.
		standardTransportConnectionOptionsBuilder.setProxy(true);
		
		initializationBuilder.setStandardTransportConnectionOptions(standardTransportConnectionOptionsBuilder.build());
		
		TelephonyViaSipOptions.Builder telephonyViaSipOptionsBuilder = initializationBuilder.getTelephonyViaSipOptions().newBuilder();
		
		telephonyViaSipOptionsBuilder.setTweakSpecialOptionsBehavior(true);
		
		initializationBuilder.setTelephonyViaSipOptions(telephonyViaSipOptionsBuilder.build());
		
		// The user agent, transport and telephony-via-SIP options must all be set before this
		// build, because the initialization snapshot is taken here.
		presetBuilder.setInitialization(initializationBuilder.build());
		
		// modify pages options
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		
		RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		
		// Uses the same IRI as the registrar set on the registration page below.
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
		
		SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
				pagesOptionsBuilder.getSipInterconnection().newBuilder();
		
		// Forces registration as the interconnection type and marks the page not visible.
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
		
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
		
		SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
				pagesOptionsBuilder.getSipRegistration().newBuilder();
		
		// The AOR host is derived from this registrar IRI (see the host adjustment below), so
		// changing it also changes that host.
		sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:nexvortex.com");
		
		sipRegistrationPageOptionsBuilder.setAorUserInfoDescription("A phone number from the phone number range");
		
		// NONE leaves the AOR user part unadjusted; the description set above asks for a phone
		// number from the range instead.
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.NONE);
		
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
		
		ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
		
		// Activates the options flag on the proxy page.
		proxyPageOptionsBuilder.setOptionsActivated(true);
		
		pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
		
		WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
		
		// Replaces the whitelist entries with the fixed list from getWhitelistEntries.
		whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());
		
		pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
		
		// The remote domain, interconnection, registration, proxy and whitelist pages must all be
		// set before this build, because the pages snapshot is taken here.
		presetBuilder.setPages(pagesOptionsBuilder.build());
		
		INSTANCE = presetBuilder.build();
	}
	
	/**
	 * Returns the shared preset built in the static initializer; no new object is created per
	 * call.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}
	
	/**
	 * A remote SIP domain holding a single IRI, identical to the registrar IRI used on the
	 * registration page.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		return SipDomainOptions.Builder.newInstance()
				.setIri("sip:nexvortex.com", true)
				.build();
	}

	/**
	 * Whitelist of 16 entries in two groups: the first 13 (four host names and nine IPv4 literals)
	 * carry ADDRESS and DNS_QUERY_ADDRESSES, and the last three host names instead carry
	 * DNS_QUERY_ADDRESSES and DNS_QUERY_SRV plus the SIP DNS SRV prefixes.
	 */
	private static InFilterEntryList getWhitelistEntries() {
		// The 16 passed here equals the number of entries added below (13 plus 3).
		InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance(16);
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("px1.nexvortex.com")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("px2.nexvortex.com")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("px3.nexvortex.com")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("px5.nexvortex.com")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("104.219.163.73")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("104.219.163.84")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("104.219.163.85")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("104.219.162.21")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("104.219.162.22")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("104.219.162.23")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("209.193.79.80")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("66.23.129.253")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("66.23.190.100")
				.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
		
		// From here on, entries use SRV lookups with the SIP prefixes in place of the ADDRESS
		// flag.
		entriesBuilder.add(InFilterEntry.Builder.newInstance("px7.nexvortex.com")
				.setFlags(InFilterEntryFlag.DNS_QUERY_ADDRESSES, InFilterEntryFlag.DNS_QUERY_SRV)
				.addSipDnsSrvPrefixes().build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("px11.nexvortex.com")
				.setFlags(InFilterEntryFlag.DNS_QUERY_ADDRESSES, InFilterEntryFlag.DNS_QUERY_SRV)
				.addSipDnsSrvPrefixes().build());
		
		entriesBuilder.add(InFilterEntry.Builder.newInstance("px15.nexvortex.com")
				.setFlags(InFilterEntryFlag.DNS_QUERY_ADDRESSES, InFilterEntryFlag.DNS_QUERY_SRV)
				.addSipDnsSrvPrefixes().build());
		
		return entriesBuilder.build();
	}

	/**
	 * Private constructor; the class only exposes the static preset.
	 */
	private SipProviderNexVortexSipTrunkingPreset() {
	}
}
