/*
 * Builds, once at class load, the single telephony-stack preset for a SIP system acting as a
 * Direct Routing carrier and hands it out through getInstance. The static initializer starts a
 * preset builder, then edits one wizard page at a time: it derives a page builder from the page
 * options already held by the shared pages builder, changes a few settings and writes the built
 * page back. Two private helpers supply the fixed remote SIP domain and the four-entry address
 * whitelist. Only after every page block has run are the pages stored on the preset and the preset
 * built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodePageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsTenantFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.NameCommentAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.NamePageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerCommentAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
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
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingCarrierUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Holder class only: it keeps no state beyond the one prebuilt preset.
 */
public final class SipSystemMicrosoftTeamsDirectRoutingCarrierPreset {

	/**
	 * Assigned exactly once, in the static block; JVM class initialization makes that single build
	 * visible to every thread without extra locking.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The first argument is the preset's name from the carrier helper; the second is the
		// readable label.
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(MicrosoftTeamsDirectRoutingCarrierUtils.NAME, "Microsoft Teams Direct Routing Carrier");
		// Page edits collect here and reach the preset only through setPages, so that call must
		// stay after the last block.
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		{
			// Each block starts from the page options the pages builder already holds and changes
			// only the settings it names; everything else keeps its inherited value.
			MsTeamsCarrierNodePageOptions.Builder msTeamsCarrierNodePage = pagesOptionsBuilder.getMsTeamsCarrierNode().newBuilder();
			msTeamsCarrierNodePage.setVisible(true);
			pagesOptionsBuilder.setMsTeamsCarrierNode(msTeamsCarrierNodePage.build());
		}
		{
			// New network-controller instances take their comment from the carrier base object's
			// comment, not from a default.
			NetworkControllerPageOptions.Builder networkControllerPage = pagesOptionsBuilder.getNetworkController().newBuilder();
			networkControllerPage.setNewInstanceCommentAutoAdjustment(NetworkControllerCommentAutoAdjustment.BASED_ON_MS_TEAMS_CARRIER_BASE_OBJECT_COMMENT);
			pagesOptionsBuilder.setNetworkController(networkControllerPage.build());
		}
		{
			// The certificate page is shown and turned on, and it defaults to importing an
			// existing certificate with its key.
			CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder.getCertificateAndPrivateKey().newBuilder();
			certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
			certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
			certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);
			// Self-signed and enrollment options are switched off, so import is the only remaining
			// way to supply a certificate here.
			certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
			certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);
			pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
		}
		{
			CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder = pagesOptionsBuilder.getCertificateChain().newBuilder();
			certificateChainPageOptionsBuilder.setVisible(true);
			pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());
		}
		{
			// The transport page is hidden; the transport is instead fixed by the TLS port and
			// trunk settings below.
			SipTransportPageOptions.Builder sipTransportPageOptionsBuilder = pagesOptionsBuilder.getSipTransport().newBuilder();
			sipTransportPageOptionsBuilder.setVisible(false);
			pagesOptionsBuilder.setSipTransport(sipTransportPageOptionsBuilder.build());
		}
		{
			SbcFqdnPageOptions.Builder sbcFqdnPageOptionsBuilder = pagesOptionsBuilder.getSbcFqdn().newBuilder();
			sbcFqdnPageOptionsBuilder.setVisible(true);
			sbcFqdnPageOptionsBuilder.setApply(true);
			pagesOptionsBuilder.setSbcFqdn(sbcFqdnPageOptionsBuilder.build());
		}
		{
			// The tenant FQDN page is set up like the SBC FQDN page above: shown, and its value
			// applied.
			MsTeamsTenantFqdnPageOptions.Builder msTeamsTenantFqdnPageOptionsBuilder = pagesOptionsBuilder.getMsTeamsTenantFqdn().newBuilder();
			msTeamsTenantFqdnPageOptionsBuilder.setVisible(true);
			msTeamsTenantFqdnPageOptionsBuilder.setApply(true);
			pagesOptionsBuilder.setMsTeamsTenantFqdn(msTeamsTenantFqdnPageOptionsBuilder.build());
		}
		{
			// Both transport ports are hard-coded and hidden from the user.
			PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
			portsPageOptionsBuilder.setTransportPortVisible(false);
			portsPageOptionsBuilder.setTransportPort(5066);
			portsPageOptionsBuilder.setTransportTlsPort(5067);
			// The NONE auto-adjustment is chosen, so other pages do not overwrite 5066 and 5067.
			portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.NONE);
			pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
		}
		{
			RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
			// An empty set means no interconnection type shows this page; the domain below is set
			// without user input.
			remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
			remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
			// The fixed IRI is only a starting value: it is adjusted from the SBC FQDN entered on
			// that page.
			remoteSipDomainPageOptionsBuilder.setSipDomainAutoAdjustment(RemoteSipDomainAutoAdjustment.BASED_ON_SBC_FQDN);
			pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
		}
		{
			SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			// The interconnection is forced to TRUNK and its page hidden; the whitelist below is
			// activated for this same type.
			sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
			sipInterconnectionPageOptionsBuilder.setVisible(false);
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
		}
		{
			// Neither the incoming nor the outgoing manipulation page is shown for this preset.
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
			// The whitelist is active for trunks even though the empty visibility sets hide it and
			// its proxy and remote-domain parts from the user.
			whitelistPageOptionsBuilder.setActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
			whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(ImmutableSet.of());
			whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(ImmutableSet.of());
			whitelistPageOptionsBuilder.setRemoteSipDomainVisibleForSipInterconnections(ImmutableSet.of());
			whitelistPageOptionsBuilder.setRemoteSipDomainActivatedForSipInterconnections(ImmutableSet.of());
			whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());
			// RTP is not limited to the peers negotiated in signalling.
			whitelistPageOptionsBuilder.setAllowOnlyNegotiatedPeersForRtp(false);
			pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
		}
		{
			NamePageOptions.Builder namePageOptionsBuilder = pagesOptionsBuilder.getName().newBuilder();
			// Instance comments are numbered automatically and built from part of the tenant FQDN.
			namePageOptionsBuilder.setCommentAutoAdjustment(NameCommentAutoAdjustment.AUTOINCREMENT_AND_BASED_ON_TENANT_FQDN_PART);
			pagesOptionsBuilder.setName(namePageOptionsBuilder.build());
		}
		presetBuilder.setPages(pagesOptionsBuilder.build());
		// Any failure in the builders here surfaces as an initialization error for the class, and
		// later uses of the class fail.
		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the same shared instance on every call.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds a fresh domain option on each call; the static block calls it once.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		return SipDomainOptions.Builder.newInstance()
				.setType(SipDomainType.IRI).setIri(SipsnIri.newInstance("sip:sip.pstnhub.microsoft.com"))
				.build();
	}

	/**
	 * Each entry matches an address range and carries both the ADDRESS and DNS_QUERY_ADDRESSES
	 * flags.
	 */
	private static InFilterEntryList getWhitelistEntries() {
		// The capacity of 4 equals the number of add calls below.
		InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance(4);
		entriesBuilder.add(InFilterEntry.Builder.newInstance("52.112.0.0").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(14).build());
		entriesBuilder.add(InFilterEntry.Builder.newInstance("52.122.0.0").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(15).build());
		// With 21 bits the third octet fixes its top 5 bits, so 64 covers 64 to 71 and, on the
		// next line, 88 covers 88 to 95.
		entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.64.0").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(21).build());
		entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.88.0").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(21).build());
		return entriesBuilder.build();
	}

	/**
	 * Private so that the class cannot be instantiated; callers go through getInstance.
	 */
	private SipSystemMicrosoftTeamsDirectRoutingCarrierPreset() {
	}
}
