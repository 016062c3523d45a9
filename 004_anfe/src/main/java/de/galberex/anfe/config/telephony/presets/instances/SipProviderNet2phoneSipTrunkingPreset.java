/*
 * Builds a SIP provider preset once in the static initializer and returns it from getInstance. The
 * initialization options are left as newSipProviderInstance supplied them. Four page options are
 * each read from the pages builder, changed through their own builder, built, and set back: remote
 * SIP domain, interconnection, registration, and whitelist. Only after that are the pages built
 * and stored on b. The interconnection is a hidden REGISTRATION whose registrar IRI matches the
 * remote domain. The whitelist is filled from a helper that lists two entries, each flagged as an
 * address with DNS address querying.
 */
package de.galberex.anfe.config.telephony.presets.instances;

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
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;

public final class SipProviderNet2phoneSipTrunkingPreset
{
	/**
	 * Assigned once when the class is initialized and shared by every getInstance caller.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static
	{
		// The identifier is the preset name's hex digits without hyphens, so keep the two
		// matching.
		TelephonyStackPreset.Builder b = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("4A1B5E85-4404-4804-B08C-058DE425758C"), PbIdentifier.newInstance("4A1B5E8544044804B08C058DE425758C"), "net2phone SIP Trunking", true);

		PagesOptions.Builder pagesOptionsBuilder = b.getPages().newBuilder();
		RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
		// The registrar IRI follows the remote SIP domain, and the explicit IRI is the same string
		// the domain helper uses, so edit both when the host changes.
		sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
		sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:siptrunk.net2phone.com");
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		// The AOR host follows the registrar IRI, and the AOR user info follows the client
		// credentials' user name.
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
		// Replaces the whitelist entries with the list built by getWhitelistEntries.
		whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());
		pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

		// Must come after the whitelist is set on pagesOptionsBuilder, or the entries would not be
		// part of the built pages.
		b.setPages(pagesOptionsBuilder.build());

		INSTANCE = b.build();
	}

	public static TelephonyStackPreset getInstance()
	{
		return INSTANCE;
	}

	private static SipDomainOptions getRemoteSipDomainSipDomain()
	{
		SipDomainOptions.Builder b = SipDomainOptions.Builder.newInstance();
		b.setIri("sip:siptrunk.net2phone.com", true);
		return b.build();
	}

	/**
	 * Builds a new two-entry list each time it is called, and it is called only once, from the
	 * static initializer.
	 */
	private static InFilterEntryList getWhitelistEntries()
	{
		// The argument 2 equals the number of entries added below, so keep it in step when entries
		// are added or removed.
		InFilterEntryList.Builder b = InFilterEntryList.Builder.newInstance(2);

		{
			InFilterEntry.Builder eb = InFilterEntry.Builder.newInstance("169.132.196.33");
			// Both entries get the same pair of flags, ADDRESS and DNS_QUERY_ADDRESSES.
			eb.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES);
			b.add(eb.build());
		}

		{
			InFilterEntry.Builder eb = InFilterEntry.Builder.newInstance("206.20.196.19");
			eb.setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES);
			b.add(eb.build());
		}

		// Entries appear in the list in the order they were added, first block first.
		return b.build();
	}

	/**
	 * Private so the preset is reached only through getInstance.
	 */
	private SipProviderNet2phoneSipTrunkingPreset()
	{
	}
}
