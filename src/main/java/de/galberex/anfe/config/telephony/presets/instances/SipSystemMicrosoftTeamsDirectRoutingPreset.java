/*
 * Builds, at class load, the single preset for a SIP system that connects directly to the Direct
 * Routing service, and returns it from getInstance. The static block reads each page's options
 * from a shared pages builder, adjusts them through a per-page builder and stores the result
 * again. It covers the same certificate, transport, port, remote-domain, trunk and whitelist
 * settings as the carrier preset, but it has no carrier-node, tenant-FQDN, network-controller or
 * name-page adjustments. Two private helpers supply the fixed remote domain and the whitelist
 * entries, and the preset is built only after all pages are set.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsTransportPortsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainType;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipTransportPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Offers static access only; the one prebuilt preset is its entire state.
 */
public final class SipSystemMicrosoftTeamsDirectRoutingPreset {

	/**
	 * Set once in the static initializer and shared by all callers.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// A SIP-system preset named from the direct-routing helper, with a readable label.
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(MicrosoftTeamsDirectRoutingUtils.NAME, "Microsoft Teams Direct Routing");
		// Every block below writes into this builder, and setPages near the end copies the result
		// onto the preset.
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		{
			// The certificate page is visible and active, and it opens in import mode.
			CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder.getCertificateAndPrivateKey().newBuilder();
			certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
			certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
			certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);
			certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
			// With both self-signed and enrollment disabled, importing is the only way left to
			// supply a certificate.
			certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);
			pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
		}
		{
			CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder = pagesOptionsBuilder.getCertificateChain().newBuilder();
			certificateChainPageOptionsBuilder.setVisible(true);
			pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());
		}
		{
			// The user never picks the transport; it follows from the fixed ports and the trunk
			// type.
			SipTransportPageOptions.Builder sipTransportPageOptionsBuilder = pagesOptionsBuilder.getSipTransport().newBuilder();
			sipTransportPageOptionsBuilder.setVisible(false);
			pagesOptionsBuilder.setSipTransport(sipTransportPageOptionsBuilder.build());
		}
		{
			// The SBC FQDN is shown and applied, and the remote SIP domain below is derived from
			// it.
			SbcFqdnPageOptions.Builder sbcFqdnPageOptionsBuilder = pagesOptionsBuilder.getSbcFqdn().newBuilder();
			sbcFqdnPageOptionsBuilder.setVisible(true);
			sbcFqdnPageOptionsBuilder.setApply(true);
			pagesOptionsBuilder.setSbcFqdn(sbcFqdnPageOptionsBuilder.build());
		}
		{
			// The ports are hidden and fixed at 5066 and 5067.
			PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
			portsPageOptionsBuilder.setTransportPortVisible(false);
			portsPageOptionsBuilder.setTransportPort(5066);
			portsPageOptionsBuilder.setTransportTlsPort(5067);
			// NONE is chosen as the auto-adjustment, so these two port values stay as set here.
			portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.NONE);
			pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
		}
		{
			RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
			// An empty visibility set keeps the remote-domain page hidden for every
			// interconnection type.
			remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
			// The preset IRI serves as the default and is then adjusted from the SBC FQDN.
			remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
			remoteSipDomainPageOptionsBuilder.setSipDomainAutoAdjustment(RemoteSipDomainAutoAdjustment.BASED_ON_SBC_FQDN);
			pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
		}
		{
			SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			// TRUNK is fixed here and matches the type the whitelist is activated for below.
			sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
			sipInterconnectionPageOptionsBuilder.setVisible(false);
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
		}
		{
			// Both manipulation pages are hidden, so their inherited options stay unchanged.
			IncomingManipulationsPageOptions.Builder incomingManipulationsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
			incomingManipulationsBuilder.setVisible(false);
			pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
		}
		{
			OutgoingManipulationsPageOptions.Builder outgoingManipulationsBuilder = pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
			outgoingManipulationsBuilder.setVisible(false);
			pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsBuilder.build());
		}
		{
			WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
			whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
			// The whitelist is hidden but stays active for TRUNK, so its entries apply without
			// being shown.
			whitelistPageOptionsBuilder.setActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
			whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(ImmutableSet.of());
			whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(ImmutableSet.of());
			whitelistPageOptionsBuilder.setRemoteSipDomainVisibleForSipInterconnections(ImmutableSet.of());
			whitelistPageOptionsBuilder.setRemoteSipDomainActivatedForSipInterconnections(ImmutableSet.of());
			whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());
			// RTP peers are not restricted to those negotiated in signalling.
			whitelistPageOptionsBuilder.setAllowOnlyNegotiatedPeersForRtp(false);
			pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
		}
		presetBuilder.setPages(pagesOptionsBuilder.build());
		// An exception here fails class initialization, and later uses of the class fail with it.
		INSTANCE = presetBuilder.build();
	}

	/**
	 * Every call returns the same preset object.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates a new option each time it is called; it is used once, during class initialization.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		return SipDomainOptions.Builder.newInstance()
				.setType(SipDomainType.IRI).setIri(SipsnIri.newInstance("sip:sip.pstnhub.microsoft.com"))
				.build();
	}

	/**
	 * Returns four address-range entries with the same two flags, sized to exactly four.
	 */
	private static InFilterEntryList getWhitelistEntries() {
		InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance(4);
		// Read as prefix lengths, 14 bits spans 52.112 to 52.115 and 15 bits on the next line
		// spans 52.122 to 52.123.
		entriesBuilder.add(InFilterEntry.Builder.newInstance("52.112.0.0").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(14).build());
		entriesBuilder.add(InFilterEntry.Builder.newInstance("52.122.0.0").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(15).build());
		entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.64.0").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(21).build());
		entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.88.0").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(21).build());
		return entriesBuilder.build();
	}

	/**
	 * Private, so the class cannot be instantiated.
	 */
	private SipSystemMicrosoftTeamsDirectRoutingPreset() {
	}
}
