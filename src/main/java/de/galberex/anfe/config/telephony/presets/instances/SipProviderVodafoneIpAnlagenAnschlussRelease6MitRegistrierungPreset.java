/*
 * Builds one fixed SIP provider preset for registration mode when the class is initialized and
 * returns that same object from every getInstance call. The initialization options are set back
 * without any change. The page options are then edited one block at a time: each block reads the
 * current page, edits a builder and sets the result back on pagesOptionsBuilder. The incoming
 * manipulations page gets its rewrite table from getRewriteTable, which turns numbers that begin
 * with 00 or 0 into +-prefixed form. The proxy description is set on the SRV proxy address page,
 * and the plain proxy page is given an empty visibility set.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungPreset {
	/**
	 * Assigned exactly once, by the static initializer; every getInstance call returns this
	 * object.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
				TelephonyStackPresetName.newInstance("55190f14-fffb-4ab5-8860-3543e447318d"),
				PbIdentifier.newInstance("55190F14FFFB4AB588603543E447318D"),
				"Vodafone IP-Anlagen-Anschluss Release 6 - Registration Mode",
				false
		);

		// Configure the Init tab.
		final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();

		// Nothing is changed between reading and setting, so the initialization keeps the values
		// the provider builder starts with.
		presetBuilder.setInitialization(initializationOptionsBuilder.build());

		// Configure the pages.
		final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		{
			// Rebuilt and set back without any change to the ports page.
			final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();

			pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
		}
		{
			final RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

			// Scoped to the REGISTRATION type, the same type fixed on the interconnection page
			// further down.
			remoteSipDomainOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
			remoteSipDomainOptionsBuilder.setSipDomain(SipDomainOptions.Builder.newInstance()
					.setIri("sip:entr.fixed.vodafone.de").build());

			pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
		}
		{
			final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

			sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:entr.fixed.vodafone.de");
			// The user info of the address of record follows the client authentication user name,
			// and its host follows the registrar IRI from the previous line.
			sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
			sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

			sipRegistrationPageOptionsBuilder.setFlow(true);

			pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
		}
		{
			final AssertedAddressPageOptions.Builder assertedAddressBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();

			assertedAddressBuilder.setVisible(true);
			assertedAddressBuilder.setActivated(true);

			pagesOptionsBuilder.setAssertedAddress(assertedAddressBuilder.build());
		}
		{
			final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

			// Passes an empty set of interconnection types, so the proxy page is not visible for
			// any type.
			proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

			pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
		}
		{
			final SrvProxyAddressPageOptions.Builder srvProxyPageOptionsBuilder = pagesOptionsBuilder.getSrvProxyAddress().newBuilder();

			// The SRV proxy address page is visible and applied, and it carries the control
			// description.
			srvProxyPageOptionsBuilder.setVisible(true);
			srvProxyPageOptionsBuilder.setControlDescription("VF-SBC (SRV)");
			srvProxyPageOptionsBuilder.setApply(true);

			pagesOptionsBuilder.setSrvProxyAddress(srvProxyPageOptionsBuilder.build());
		}
		{
			final LocalSipDomainPageOptions.Builder localSipDomainPageBuilder = pagesOptionsBuilder.getLocalSipDomain().newBuilder();

			localSipDomainPageBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
			localSipDomainPageBuilder.setHost(SipsnHost.newInstance("entr.fixed.vodafone.de"));

			pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageBuilder.build());
		}
		{
			final IncomingManipulationsPageOptions.Builder incomingRewwritesBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();

			// getRewriteTable builds a new table on each call; it is called only here.
			incomingRewwritesBuilder.setRewriteTable(getRewriteTable());

			pagesOptionsBuilder.setIncomingManipulations(incomingRewwritesBuilder.build());
		}
		{
			final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
			// A fresh, empty entry list is set, so the whitelist starts with no entries.
			final InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance();
			whitelistPageOptionsBuilder.setEntries(entriesBuilder.build());

			// Set to false for RTP peers.
			whitelistPageOptionsBuilder.setAllowOnlyNegotiatedPeersForRtp(false);

			pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
		}
		{
			final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

			// The type is fixed to REGISTRATION and the page is hidden, which matches the scoping
			// used on the other pages.
			sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
			sipInterconnectionPageOptionsBuilder.setVisible(false);

			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
		}
		{
			final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();

			clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
			clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);

			pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
		}
		// This runs only after every page block above has written its result back.
		presetBuilder.setPages(pagesOptionsBuilder.build());

		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the shared object built at class initialization, without making a copy.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	/**
	 * The private constructor prevents instances; only the static members are used.
	 */
	private SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungPreset() {
		super();
	}

	/**
	 * Builds a table with one list of two LEGACY_PREFIX_SUFFIX rewrites, each applied to any
	 * address context and flagged DONE.
	 */
	private static TelRewriteTable getRewriteTable() {
		final TelRewriteTable.Builder tableBuilder = TelRewriteTable.Builder.newInstance();

		{
			{
				final TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();
				{
					{
						// This entry is listed before the single-zero entry because every number
						// that begins with 00 also begins with 0.
						final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();

						prefixSuffixBuilder.setPrefix("00");
						// Worked example: 00441234567 matches the prefix 00, loses its two leading
						// characters to become 441234567, and then gets + added to give
						// +441234567.
						prefixSuffixBuilder.setDelLeading(2);
						prefixSuffixBuilder.setAddPrefix("+");

						final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();
						rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
						rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
						rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
						rewriteBuilder.setFlags(TelRewriteFlag.DONE);

						listBuilder.add(rewriteBuilder.build());
					}
					{
						final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();

						prefixSuffixBuilder.setPrefix("0");
						// Worked example: 0301234567 matches the prefix 0, loses one leading
						// character to become 301234567, and then gets +49 added to give
						// +49301234567.
						prefixSuffixBuilder.setDelLeading(1);
						prefixSuffixBuilder.setAddPrefix("+49");

						final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();
						rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
						rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
						rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
						rewriteBuilder.setFlags(TelRewriteFlag.DONE);

						listBuilder.add(rewriteBuilder.build());
					}
					// Called only after both entries have been added, so the list passed to the
					// table holds both of them in order.
					tableBuilder.setRewrites(listBuilder.build());
				}
			}
		}

		return tableBuilder.build();
	}

}
